/*
 * Shows the first clothing item of an order with its photos and lets the user submit a status
 * change with an optional note. initData reads the order, a status code and a washing mark from
 * the intent, then fills the text views. It adds one inflated thumbnail per named image, and each
 * thumbnail opens the shared image viewer at its own index. The single menu action sends the
 * washing mark, status and note to the server. The screen closes once the success bubble is
 * dismissed.
 */
package com.gallerel.xiyijiang.activity.page1.tab1and2;

import android.graphics.Bitmap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.a_2;
import com.a.a.h.e;
import com.a.a.i.c;
import com.dialog.hqbubble.BubbleController;
import com.dialog.hqbubble.BubbleDialog;
import com.dialog.hqbubble.listener.adapter.BubbleCallback;
import com.dialog.lemondialog.DialogBuilder;
import com.dialog.lemondialog.DialogButton;
import com.dialog.lemondialog.DialogController;
import com.dialog.lemondialog.DialogView;
import com.dialog.lemondialog.listener.ButtonListener;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.utils.DensityUtils;
import com.gallerel.xiyijiang.widget.imagelook.ClothesImageViewer;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GoodsDetailsActivity extends BaseActivity {

    private OrdersBean orders;
    private TextView orderIdText;
    private TextView goodsNameText;
    private TextView phoneText;
    private EditText sendDescEdit;
    /**
     * Status code from the intent, 0 when absent. It is sent unchanged by updateClothesStatus.
     */
    private int status;
    /**
     * Marks the item to update. It is read from the intent and passed to updateClothesStatus when
     * the menu action fires.
     */
    private String washingMark;
    private ClothesImageViewer imageLookHelper;

    private LinearLayout imgScrollLayout;
    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_details;
    }

    @Override
    public void initView() {
        orderIdText = (TextView) findViewById(R.id.tv_goods_orderId);
        goodsNameText = ((TextView) findViewById(R.id.tv_goods_name));
        phoneText = ((TextView) findViewById(R.id.tv_phone));
        sendDescEdit = ((EditText) findViewById(R.id.edit_send_des));
        imgScrollLayout= (LinearLayout)findViewById(R.id.ll_imgscroll);

    }

    @Override
    public void initData() {
        setTitleText("衣物详情");
        orders = (OrdersBean) getIntent().getSerializableExtra("OrdersBean");
        status = getIntent().getIntExtra("status", 0);
        washingMark = getIntent().getStringExtra("washingMark");
        imageLookHelper = new ClothesImageViewer(this);
        // Only the first element of getClothes() is shown and used for the images below.
        goodsNameText.setText("衣服类型:" + orders.getClothes().get(0).getName());
        orderIdText.setText("订单编码:" + orders.getOrderNo());
        phoneText.setText("用户手机:" + orders.getPhone());
        final ClothesBean  clothes = orders.getClothes().get(0);
        // Clears earlier thumbnails so a repeated initData call does not add them twice.
        imgScrollLayout.removeAllViews();
        List<FlawImgBwan> nameAllImg=clothes.getNameAllImg();

        for (int i = 0; i < nameAllImg.size(); i++) {

            View view = View.inflate(this, R.layout.item_img_scorll, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.img_pit);
            TextView   textView = (TextView) view.findViewById(R.id.img_pit_text);
            textView.setText(nameAllImg.get(i).getName());
            // A null image path shows the error drawable directly instead of building a URL from
            // it.
            if(nameAllImg.get(i).getImg()==null){
                imageView.setImageResource(R.mipmap.ic_load_error);
            }else {
                // Decoded at 150 dp square in RGB_565, which takes two bytes per pixel instead of
                // four. The full URL also serves as the request tag.
                Picasso.with(this)
                        .load("https://images.shop.example/"+nameAllImg.get(i).getImg())
                        .resize(DensityUtils.dp2px(this, 150), DensityUtils.dp2px(this, 150))
                        .placeholder(R.mipmap.ic_loading)
                        .error(R.mipmap.ic_load_error)
                        .config(Bitmap.Config.RGB_565)
                        .tag("https://images.shop.example/"+nameAllImg.get(i).getImg())
                        .into(imageView);

            }

            imgScrollLayout.addView(view);
            // Copied into a final local so each listener keeps its own position. For example,
            // tapping the third thumbnail opens the viewer at index 2.
            final int index = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageLookHelper.show(clothes, index);
                }
            });
        }
    }



    @Override
    public void onCreateMenu(Menu menu) {
        // Added at runtime and always shown in the action bar rather than in the overflow menu.
        MenuItem menuItem = menu.add("完成");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                updateClothesStatus(washingMark);
                // Returning false lets normal menu processing continue after the request is
                // started.
                return false;
            }
        });
    }

    /**
     * Builds the status update request from the washing mark and the status. The sendDesc param is
     * added only when the note field is not empty, so a blank note is left out rather than sent as
     * an empty string. The a override shows a success bubble; the b override shows an error dialog
     * with the message from response.d().
     */
    private void updateClothesStatus(String washingMark) {
        String sendDesc = sendDescEdit.getText().toString();


        c postRequest=  (c) ((c) ((c) a_2.b("https://api.shop.example/shopacc/soa/appApi/updateClothesStatus").tag(this))
                .params("washingMark", washingMark, new boolean[0]))
                .params("status", status, new boolean[0]);

        if(sendDesc != null && sendDesc.length() != 0)
        {
            postRequest.params("sendDesc",sendDesc, new boolean[0]);
        }
        postRequest.execute(new ResponseCallback<LzyResponse<java.lang.Void>>(this) {
            @Override
            public void a(e<LzyResponse<java.lang.Void>> response) {
                com.dialog.hqbubble.BubbleUtils.show(GoodsDetailsActivity.this,"操作成功",new BubbleCallback(){
                    @Override
                    public void onDismiss(BubbleDialog bubbleDialog, BubbleController controller) {
                        super.onDismiss(bubbleDialog, controller);
                        // Finishing inside onDismiss keeps the screen open until the bubble is
                        // gone.
                        GoodsDetailsActivity.this.finish();
                    }
                });
            }

            @Override
            public void b(e<LzyResponse<java.lang.Void>> response) {
                DialogBuilder.createError("操作关闭", response.d().getMessage())
                        .setButtons(new DialogButton[]{new DialogButton("关闭", new ButtonListener() {
                            @Override
                            public void onClick(DialogController controller, DialogView view, DialogButton button) {
                                controller.dismiss(null);
                            }
                        })})
                        .show(GoodsDetailsActivity.this);

            }
        });
    }
}
