/*
 * Shows one order, passed in as the "bean" extra, with a header summary and a list of its
 * garments, each row showing its flaw photos. Tapping a garment's button opens
 * ConfirmCompensateActivity with request code 3. A RESULT_OK answer marks that garment compensated
 * in the shared order bean and refreshes the list. When the screen closes after at least one such
 * change, finish posts an UpDataListEvent so other screens can reload.
 */
package com.gallerel.xiyijiang.activity.page3.tab4;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.config.OrderFormatter;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.DensityUtils;
import com.gallerel.xiyijiang.utils.MoneyUtils;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.imagelook.ClothesImageViewer;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 发起赔偿即返赔
 */

public class StartCompensateActivity extends BaseActivity
{

    private ListView orderListView;

    /**
     * The adapter is built on this order's clothes list, so changing a bean in that list changes
     * what its row shows.
     */
    private OrdersBean order;

    /**
     * Set only after a successful compensation and read in finish to decide whether to post the
     * refresh event.
     */
    private boolean dataChanged;

    private TextView orderIdView;
    private TextView phoneView;
    private TextView deliverTypeView;
    private TextView statusView;
    private TextView priceView;
    private TextView dateView;
    private TextView countView;

    private CommonAdapter<ClothesBean> clothesAdapter;
    private ClothesImageViewer imageLookHelper;

    @Override
    public int getLayoutId()
    {
        return R.layout.common_listview;
    }

    @Override
    public void initView()
    {
        setTitleText("发起赔返");

        orderListView = (ListView) findViewById(R.id.lv_order);
        // The header is inflated and attached before the adapter is set, which older Android
        // versions require. Its child views are then found through the ListView.
        orderListView.addHeaderView(View.inflate(this, R.layout.item_start_compensate_head, null));
        orderIdView = orderListView.findViewById(R.id.tv_orderid);
        phoneView = orderListView.findViewById(R.id.tv_user_phone);
        deliverTypeView = orderListView.findViewById(R.id.tv_gettype);
        statusView = orderListView.findViewById(R.id.tv_stuts);
        priceView = orderListView.findViewById(R.id.tv_goods_pirce);
        dateView = orderListView.findViewById(R.id.tv_date);
        countView = orderListView.findViewById(R.id.tv_goods_counts);
    }

    @Override
    public void initData()
    {
        Intent intent = getIntent();

        imageLookHelper = new ClothesImageViewer(this);

        order = (OrdersBean) intent.getSerializableExtra("bean");
        orderIdView.setText("订单编号:  " + order.getOrderNo());
        // Builds the phone text with the contact name in full-width brackets when present. A phone
        // of null with contact "A" gives "（A）", and both null give an empty label.
        StringBuffer sb = new StringBuffer();
        String string = order.getPhone();
        if (string != null)
        {
            sb.append(string);
        }
        string = order.getContact();
        if (string != null && string.length() > 0)
        {
            sb.append("（" + string + "）");
        }
        phoneView.setText("用户手机: " + sb.toString());
        deliverTypeView.setText("取衣方式:  " + OrderFormatter.getDeliverType(order.getDeliverType()));
        statusView.setText("状        态:  " + OrderFormatter.getStatus(order.getStatus()).name);

        // The price string is parsed as a Long. If parsing fails, the exception is caught and
        // logged, and the view keeps its layout text instead of crashing the screen.
        try
        {
            priceView.setText("订单总额:  " + MoneyUtils.formatPrice(Long.valueOf(order.getPrice())) + "元");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        dateView.setText("开单时间:  " + DateUtils.formatDateTime(order.getCreateTime().get$date()));
        // A null clothes list shows "共0件".
        countView.setText("共" + (order.getClothes() == null ? 0 : order.getClothes().size()) + "件");

        clothesAdapter = new CommonAdapter<ClothesBean>(this, order.getClothes(), R.layout.item_goods_list)
        {

            @Override
            public void convert(ViewHolder holder, final ClothesBean clothes, final int position)
            {

                LinearLayout layout = (LinearLayout) holder.getView(R.id.ll_imgscroll);
                // Rows are recycled, so thumbnails from the row's previous garment are cleared
                // before this garment's are added.
                layout.removeAllViews();
                List<FlawImgBwan> imgBeanList = clothes.getNameAllImg();
                for (int i = 0; i < imgBeanList.size(); i++)
                {
                    // A per-iteration copy lets each thumbnail's click open the viewer at its own
                    // image.
                    final int imageIndex = i;

                    View view = View.inflate(StartCompensateActivity.this,
                            R.layout.item_img_scorll, null);
                    ImageView imageView = view.findViewById(R.id.img_pit);
                    TextView textView = view.findViewById(R.id.img_pit_text);

                    textView.setText(imgBeanList.get(i).getName());

                    // A photo entry without an image path shows the error icon and makes no
                    // network request. Otherwise the image is loaded at 150dp square in RGB_565,
                    // tagged with its own URL.
                    if (imgBeanList.get(i).getImg() == null)
                    {
                        imageView.setImageResource(R.mipmap.ic_load_error);
                    } else
                    {
                        Picasso.with(context)
                                .load("https://images.laundry.example/" + imgBeanList.get(i).getImg())
                                .resize(DensityUtils.dp2px(context, 150.0F), DensityUtils.dp2px(context, 150.0F))
                                .placeholder(R.mipmap.ic_loading)
                                .error(R.mipmap.ic_load_error)
                                .config(Bitmap.Config.RGB_565)
                                .tag("https://images.laundry.example/" + imgBeanList.get(i).getImg())
                                .into(imageView);
                    }

                    layout.addView(view);

                    imageView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            imageLookHelper.show(clothes, imageIndex);
                        }
                    });
                }

                holder.setText(R.id.tv_goods_name, clothes.getName() + ":" + clothes.getDryCleanName());

                // The button's layout background is remembered on first bind so a reused row can
                // get it back.
                View nextButton = holder.getView(R.id.btn_next);
                if (nextButton.getTag(R.id.btn_next) == null)
                {
                    nextButton.setTag(R.id.btn_next, nextButton.getBackground());
                }

                // Both branches set text, background and listener. A recycled row may come from a
                // garment in the other state, so setting only one branch would leave stale state
                // behind.
                if (clothes.isCompensated())
                {
                    holder.setText(R.id.btn_next, "已赔偿");
                    holder.setBackgroundRes(R.id.btn_next, R.drawable.shape_bg_no_next);
                    // Clearing the listener keeps a compensated garment from being compensated
                    // twice from this list.
                    holder.setOnClickListener(R.id.btn_next, (View.OnClickListener) null);

                } else
                {
                    holder.setText(R.id.btn_next, "赔返");
                    // Restores the background saved on first bind, replacing the grey one a
                    // recycled compensated row might carry.
                    nextButton.setBackgroundDrawable((android.graphics.drawable.Drawable) nextButton.getTag(R.id.btn_next));
                    holder.setOnClickListener(R.id.btn_next, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // These extras match the keys ConfirmCompensateActivity reads. This
                            // screen always sends 2 under "compensteType", and position is the
                            // adapter index used to find the bean again on return.
                            Intent intent = new Intent(StartCompensateActivity.this,
                                    ConfirmCompensateActivity.class);
                            intent.putExtra("bean", clothes);
                            intent.putExtra("userId", order.getUserId().get$oid());
                            intent.putExtra("position", position);
                            intent.putExtra("date", order.getCreateTime().get$date());
                            intent.putExtra("payType", order.getPayType());
                            intent.putExtra("subType", order.getSubCashType());
                            intent.putExtra("orderNo", order.getOrderNo());
                            intent.putExtra("orderId", order.get_id().get$oid());
                            intent.putExtra("compensteType", 2);
                            // Request code 3 is the only case onActivityResult handles.
                            startActivityForResult(intent, 3);
                        }
                    });
                }
            }
        };

        orderListView.setAdapter(clothesAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // 返赔申请
            case 3:
                if (resultCode == Activity.RESULT_OK)
                {
                    Bundle bundle = data.getExtras();
                    // The returned position indexes the same list the adapter shows. Setting the
                    // flag on that bean and calling notifyDataSetChanged redraws the row as "已赔偿".
                    int position = bundle.getInt("position");

                    // 更新衣物列表项状态
                    ClothesBean clothes = order.getClothes().get(position);
                    clothes.setCompensated(true);
                    clothesAdapter.notifyDataSetChanged();

                    dataChanged = true;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void finish()
    {
        // The event is posted at most once per close, however many garments were compensated, and
        // only if at least one was. The value 5 is passed as-is.
        if (dataChanged)
        {
            EventBus.getDefault().post(new UpDataListEvent(5));
        }

        super.finish();
    }
}
