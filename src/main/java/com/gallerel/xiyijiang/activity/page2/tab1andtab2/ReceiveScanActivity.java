/*
 * Shows the items of one order fetched by id, lets the user edit each item's services, photos,
 * wash effects and rush status, and then bill the order in one of two modes. initData reads
 * orderId and userId from the Intent and calls loadOrder, whose response fills the shared order
 * field and triggers showClothes. showClothes binds the list adapter, rebuilds the footer's rush
 * checkboxes, loads the customer header and restores the saved rush state. Each edit is sent to
 * the server and mirrored into order.getClothes(), after which the adapter is notified and
 * refreshButtonStates recomputes which billing buttons are enabled through their view tags.
 * Results from the screens it opens arrive in onActivityResult by request code, and every finish
 * call returns the current order to the caller.
 */
package com.gallerel.xiyijiang.activity.page2.tab1andtab2;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.h.e;
import com.a.a.i.c;
import com.a.a.j.d;
import com.dialog.hqbubble.f;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.g;
import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.activity.other.CameraReorderActivity;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AudioBaseBean;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.DryCleanBean;
import com.gallerel.xiyijiang.bean.DryCleanPriceBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.Urls;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.DensityUtils;
import com.gallerel.xiyijiang.utils.MoneyUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.FlowLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.SerivceLinearLayout;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.PriceInputDialog;
import com.gallerel.xiyijiang.widget.imagelook.ClothesImageViewer;
import com.gallerel.xiyijiang.widget.transform.CircleTransform;
import com.gallerel.xiyijiang.widget.transform.RoundedTransform;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements View.OnClickListener only for the two billing buttons and the customer tab; every
 * other click is handled by an anonymous listener.
 */
public class ReceiveScanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Wraps the item list; its inner MoreListView is kept in listView and receives the rush
     * footer.
     */
    private EmptyLayout listLayout;
    /**
     * Recreated on each showClothes call and backed directly by order.getClothes(), so changes to
     * that list show after notifyDataSetChanged.
     */
    private CommonAdapter<ClothesBean> clothesAdapter;
    /**
     * Null until the first loadOrder response; most methods dereference it, so they assume the
     * order has loaded.
     */
    private OrdersBean order;
    private TextView countText;
    /**
     * Taken from the launching Intent and sent with every order request; nothing here changes it.
     */
    private String orderId;
    /**
     * Starts from the Intent and is replaced when a customer is picked (request 21);
     * updateBillingMode sends whatever value it holds then.
     */
    private String userId;
    private TextView nameText;
    private TextView phoneText;
    private TextView balanceText;
    private ImageView headImage;
    /**
     * Opened on a thumbnail click with the item looked up by position and a start index of 0.
     */
    private ClothesImageViewer imageViewer;
    /**
     * Its tag holds a Boolean set by refreshButtonStates, true only when no item has a priced
     * service; onClick reads it to allow quick billing.
     */
    private TextView nextButton;
    /**
     * Its tag is true only when every item has at least one priced service; onClick uses it to
     * gate standard billing.
     */
    private TextView standardButton;
    private MoreListView listView;
    private ImageView urgentImage;
    /**
     * Its visibility is the rush state: the footer toggle and validate both read it rather than a
     * separate flag.
     */
    private LinearLayout urgentLayout;
    /**
     * Holds the rush fee as formatted by MoneyUtils.toYuan, or is empty when there is no fee;
     * updateUrgentFee and validate read it back.
     */
    private TextView urgentText;
    /**
     * Starts false and is set true in the handler that shows 订单加急成功, so the needClean parameter is
     * absent on the first rush update and sent on later ones.
     */
    private boolean needClean;
    /**
     * Holds one CheckBox per item in the same order as order.getClothes(); updateUrgentFee uses
     * box index i as list index i.
     */
    private FlowLayout flowContainer;
    private LinearLayout customerLayout;

    @Override
    public void initView() {
        setTitleText("收衣开单");
        imageViewer = new ClothesImageViewer(this);
        listLayout = (EmptyLayout) findViewById(R.id.lv_order);
        nextButton = (TextView) findViewById(R.id.tv_next);
        standardButton = (TextView) findViewById(R.id.tv_standard);
        countText = (TextView) findViewById(R.id.tv_goods_count);
        customerLayout = (LinearLayout) findViewById(R.id.ll_tab_customer);
        nextButton.setOnClickListener(this);
        standardButton.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.tv_name);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        headImage = (ImageView) findViewById(R.id.img_head);
        listView = listLayout.getListView();
        // The rush controls live in a footer inflated here and added to the list, so they scroll
        // below the last item instead of being fixed on screen.
        View view = LayoutInflater.from(this).inflate(R.layout.foot_urgent, null);
        urgentImage = (ImageView) view.findViewById(R.id.iv_urgent);
        flowContainer = (FlowLayout) view.findViewById(R.id.flow_contain);
        urgentText = (TextView) view.findViewById(R.id.tv_urgent);
        urgentLayout = (LinearLayout) view.findViewById(R.id.ll_urgent);
        listView.addFooterView(view);

        // Toggles rush on or off; the only state it checks is whether urgentLayout is currently
        // gone.
        urgentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (urgentLayout.getVisibility() == View.GONE) {
                    urgentImage.setImageResource(R.mipmap.open_urgent);
                    urgentLayout.setVisibility(View.VISIBLE);
                    if (order != null) {
                        List<ClothesBean> clothes = order.getClothes();
                        // With more than two items the footer may be off screen; switching
                        // stackFromBottom off and then on makes the setter always see a change, so
                        // the list re-anchors at the bottom and the opened panel comes into view.
                        if (clothes != null && clothes.size() > 2) {
                            if (listView.isStackFromBottom()) {
                                listView.setStackFromBottom(false);
                            }
                            listView.setStackFromBottom(true);
                        }
                    }
                    // Clearing the fee before checking the boxes matters: each box that changes
                    // state fires its listener, which calls updateUrgentFee with this empty text,
                    // and that returns at once without sending a request.
                    urgentText.setText("");
                    int childCount = flowContainer.getChildCount();
                    if (childCount != 0) {
                        for (int i = 0; i < childCount; i++) {
                            CheckBox checkBox = (CheckBox) flowContainer.getChildAt(i);
                            checkBox.setChecked(true);
                        }
                    }
                } else {
                    // Turning rush off asks the server to cancel it, then hides the panel whatever
                    // the response turns out to be.
                    cancelUrgent();
                    urgentImage.setImageResource(R.mipmap.close_urgent);
                    urgentLayout.setVisibility(View.GONE);
                }
            }
        });
        // Tapping the fee opens a price dialog prefilled with the current text passed through
        // MoneyUtils.toFen; the confirmed value updates both the field and the server.
        urgentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fee = urgentText.getText().toString();
                Long priceL = MoneyUtils.toFen(fee);
                final PriceInputDialog priceInputDialog = new PriceInputDialog(ReceiveScanActivity.this, R.style
                        .myDialogTheme, "费用", priceL);
                priceInputDialog.show();
                priceInputDialog.setOnPriceConfirmListener(new PriceInputDialog.OnPriceConfirmListener() {
                    @Override
                    public void onConfirm(String price) {
                        try {
                            // The entered value is round-tripped through toFen and toYuan so the
                            // field shows the formatted amount; a result of "0.00" blanks the
                            // field, yet updateUrgentFee still receives "0.00" and cancels rush if
                            // its toFen value is not positive.
                            Long priceL = MoneyUtils.toFen(price);
                            String price2 = MoneyUtils.toYuan(priceL);
                            d.a("price  " + price2);
                            if ("0.00".equals(price2)) {
                                urgentText.setText("");
                            } else {
                                urgentText.setText(price2);
                            }
                            updateUrgentFee(price2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the rush fee and the ids of the checked items to Urls.UPDATE_URGENT, or cancels rush
     * when no box is checked or the amount is not positive.
     */
    private void updateUrgentFee(String price) {
        // An empty fee returns without any request; the footer toggle relies on this to check
        // boxes silently.
        if (TextUtils.isEmpty(price)) return;
        Long priceL = MoneyUtils.toFen(price);

        List<ClothesBean> clothes = order.getClothes();
        List<String> mList = new ArrayList<>();
        // Box i is matched to item i; this holds because addClothesCheckBoxes builds the boxes
        // from order.getClothes() in order and refreshCount rebuilds them after a delete.
        for (int i = 0; i < flowContainer.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) flowContainer.getChildAt(i);
            boolean isCreat = checkBox.isChecked();
            if (isCreat) {
                ClothesBean clothesBean = clothes.get(i);
                String id = clothesBean.getId().get$oid();
                mList.add(id);
            }
        }
        if (mList.size() == 0 || priceL <= 0) {
            cancelUrgent();
            return;
        }
        // Joins the ids with commas and no trailing comma: with the first and third of three items
        // checked, ids A and C give "A,C".
        String clothesId = "";
        for (int i = 0; i < mList.size(); i++) {
            String s = mList.get(i);
            clothesId += s;
            if (i < mList.size() - 1) {
                clothesId += ",";
            }
        }
        // urgentFee is the long from MoneyUtils.toFen, not the text shown in the field.
        c httpRequest = (c) ((c) ((c) ((c) com.a.a.a_2.b(Urls.UPDATE_URGENT).tag(this)).params("orderId", orderId,
                new boolean[0])).params("clothesId", clothesId, new boolean[0])).params("urgentFee", priceL.longValue(),
                new boolean[0]);
        if (needClean) {
            httpRequest.params("needClean", needClean, new boolean[0]);
        }
        httpRequest.execute(new DialogCallback<LzyResponse<OrdersBean>>(this) {
            @Override
            public void a(e<LzyResponse<OrdersBean>> response) {
                needClean = true;
                com.dialog.hqbubble.a_2.a(ReceiveScanActivity.this, "订单加急成功");
            }

            @Override
            public void b(e<LzyResponse<OrdersBean>> response) {
                // This handler shows 订单加急失败 with the message from the response; its close button
                // changes nothing on this screen, so the checkboxes and fee keep the values the
                // server did not take.
                com.dialog.lemondialog.a_2.c("订单加急失败", response.d().getMessage()).a(new b_2[]{new b_2("关闭",
                        new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                        dialog.a(new g.a() {
                            @Override
                            public void a() {

                            }
                        });
                    }
                })}).a(ReceiveScanActivity.this);
            }
        });
    }

    /**
     * Cancels rush for the whole order; only orderId is sent, so the checkbox states play no part.
     */
    private void cancelUrgent() {
        c httpRequest = (c) com.a.a.a_2.b(Urls.CANCEL_URGENT).tag(this);
        ((c) httpRequest.params("orderId", orderId, new boolean[0])).execute(new DialogCallback<LzyResponse<OrdersBean>>(this) {
            @Override
            public void a(e<LzyResponse<OrdersBean>> response) {
                com.dialog.hqbubble.a_2.a(ReceiveScanActivity.this, "取消订单加急");
            }

            @Override
            public void b(e<LzyResponse<OrdersBean>> response) {
                com.dialog.lemondialog.a_2.c("取消订单加急失败", response.d().getMessage()).a(new b_2[]{new b_2("关闭",
                        new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                        dialog.a(new g.a() {
                            @Override
                            public void a() {

                            }
                        });
                    }
                })}).a(ReceiveScanActivity.this);
            }
        });
    }

    @Override
    public void initData() {
        // Pairs with the unregister in onDestroy; while registered, a type-0 UpDataListEvent
        // posted anywhere, including by updateBillingMode here, closes this screen.
        EventBus.getDefault().register(this);
        // Both extras must be read before loadOrder, which sends orderId, and before showClothes
        // passes userId to loadMember.
        orderId = getIntent().getStringExtra("orderId");
        userId = getIntent().getStringExtra("userId");
        loadOrder();
    }

    /**
     * Only type 0 closes the screen; other types, such as the 12 posted from onActivityResult, are
     * ignored here.
     */
    @Subscribe
    public void onEvent(UpDataListEvent event) {
        if (event.getType() == 0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Fetches the order with needDryClean set to true and rebuilds the whole screen from the
     * response; it runs again after settlement returns with request 27.
     */
    private void loadOrder() {
        c httpRequest = (c) ((c) ((c) com.a.a.a_2.b("https://api.laundry.example/soa/appApi/getOrderById").tag(this))
                .params("orderId", orderId, new boolean[0])).params("needDryClean", true, new boolean[0]);
        httpRequest.execute(new DialogCallback<LzyResponse<OrdersBean>>(this, "订单详情获取中...") {
            @Override
            public void a(e<LzyResponse<OrdersBean>> response) {
                // The response replaces the order field outright, discarding any local edits held
                // in the previous object.
                order = response.c().data;
                List<ClothesBean> clothes = order.getClothes();
                for (ClothesBean clothesBean : clothes) {
                    List<DryCleanPriceBean> dryClean = clothesBean.getDryClean();
                    // Items that already have a priced service start collapsed; items without one
                    // keep whatever show flag the bean carried.
                    if (dryClean != null && dryClean.size() > 0) {
                        clothesBean.setShow(false);
                    }
                }
                showClothes();
            }

            @Override
            public void b(e<LzyResponse<OrdersBean>> response) {
                // If the order cannot be loaded, the close button's handler finishes the activity,
                // since the rest of the screen needs order.
                com.dialog.lemondialog.a_2.c("订单详情获取失败", response.d().getMessage()).a(new b_2[]{new b_2("关闭",
                        new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                        dialog.a(new g.a() {
                            @Override
                            public void a() {
                                finish();
                            }
                        });
                    }
                })}).a(ReceiveScanActivity.this);
            }
        });
    }

    /**
     * Builds the list from order.getClothes(); it runs once per loadOrder response and also
     * triggers the customer load and restores the saved rush state.
     */
    private void showClothes() {
        // Button tags must be set before any click reaches onClick, which casts them straight to
        // boolean.
        refreshButtonStates();
        clothesAdapter = new CommonAdapter<ClothesBean>(this, order.getClothes(), R.layout.item_receive_scan_copy) {
            @Override
            public void convert(ViewHolder viewHolder, final ClothesBean clothes, final int position) {
                viewHolder.setText(R.id.tv_cname, clothes.getName());
                String dryCleanName = clothes.getDryCleanName();
                // The hook button appears only when a service name exists; clicking it sends an
                // empty service list, which clears all services from this item.
                if (dryCleanName != null && dryCleanName.length() > 0) {
                    viewHolder.setVisibility(R.id.tv_hook, View.VISIBLE);
                    viewHolder.setText(R.id.tv_dryCleanName, "服务: " + dryCleanName);
                    viewHolder.setVisibility(R.id.tv_dryCleanName, View.VISIBLE);
                } else {
                    viewHolder.setVisibility(R.id.tv_hook, View.GONE);
                    viewHolder.setVisibility(R.id.tv_dryCleanName, View.GONE);
                }
                final SerivceLinearLayout serivceLayout = (SerivceLinearLayout) viewHolder.getView(R.id.sll_serivce);
                viewHolder.setOnClickListener(R.id.tv_hook, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<DryCleanBean> list = new ArrayList<>();
                        // The current show flag is passed so the panel keeps its open or closed
                        // state after the clear; setData here runs before the request returns, so
                        // it shows the data held at click time.
                        updateDryClean(clothes, list, clothes.isShow());
                        if (clothes.isShow()) {
                            serivceLayout.setData(clothes.getDryClean(), clothes.getOrgDryClean());
                        }
                    }
                });
                // The panel follows the bean's show flag on every bind, so an expanded row stays
                // expanded when its view is recycled.
                serivceLayout.setVisibility(clothes.isShow() ? View.VISIBLE : View.GONE);
                if (clothes.isShow()) {
                    serivceLayout.setData(clothes.getDryClean(), clothes.getOrgDryClean());
                }
                viewHolder.setOnClickListener(R.id.rl_price, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggling show and notifying the adapter redraws the row; expanding also
                        // loads the panel with the item's current and original service data.
                        if (clothes.isShow()) {
                            clothes.setShow(false);
                        } else {
                            clothes.setShow(true);
                            serivceLayout.setData(clothes.getDryClean(), clothes.getOrgDryClean());
                            // For the last item the scroll is posted so it runs after the list
                            // lays out the taller row.
                            if (order.getClothes().size() == position + 1) {
                                d.a("---最后一个");
                                listLayout.getListView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Select the last row so it will scroll into view...
                                        listLayout.getListView().setSelection(listLayout.getListView().getBottom());
                                    }
                                });
                            }
                        }
                        clothesAdapter.notifyDataSetChanged();
                    }
                });
                // When the panel is dismissed, the chosen services are saved with show set to
                // true, so the panel stays open after the refresh.
                serivceLayout.setOnDismissClickListener(new SerivceLinearLayout.OnDismissClickListener() {
                    @Override
                    public void onDismiss(List<DryCleanBean> dryCleans) {
                        d.a("---back：" + dryCleans.size());
                        updateDryClean(clothes, dryCleans, true);
                    }
                });

                // Color text comes from the first front image's getC value; an empty value shows
                // 未知 (unknown), and no front image hides the line.
                List<FlawImgBwan> frontImg = clothes.getFrontImg();
                if (frontImg != null && frontImg.size() > 0) {
                    viewHolder.setVisibility(R.id.tv_color_name, View.VISIBLE);
                    FlawImgBwan flawImgBwan = frontImg.get(0);
                    String c = flawImgBwan.getC();
                    if (c != null && c.length() > 0) {
                        viewHolder.setText(R.id.tv_color_name, "颜色: " + c);
                    } else {
                        viewHolder.setText(R.id.tv_color_name, "颜色: " + "未知");
                    }
                } else {
                    viewHolder.setVisibility(R.id.tv_color_name, View.GONE);
                }

                final List<String> washEffect = clothes.getWashEffect();
                FlowLayout flowLayout = (FlowLayout) viewHolder.getView(R.id.flow_washname);
                // Old tags are removed first because the row view may be recycled from another
                // item.
                flowLayout.removeAllViews();
                if (washEffect == null || washEffect.size() == 0) {
                    viewHolder.setVisibility(R.id.ll_goods_washname, View.GONE);
                } else {
                    viewHolder.setVisibility(R.id.ll_goods_washname, View.VISIBLE);
                    // Each effect becomes a tag; clicking one deletes that effect by sending the
                    // item's list without it.
                    for (final String name : washEffect) {
                        View zjlTabView = View.inflate(ReceiveScanActivity.this, R.layout.flow_wash_name, null);
                        TextView tv = (TextView) zjlTabView.findViewById(R.id.tv_name);
                        LinearLayout ll_wash = (LinearLayout) zjlTabView.findViewById(R.id.ll_wash);
                        tv.setText(name);
                        flowLayout.addView(zjlTabView);
                        ll_wash.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateWashEffect(position, clothes.getId().get$oid(), washEffect, name);
                            }
                        });
                    }
                }

                // The thumbnail is hidden when the item has no name images; when shown, it
                // displays the first one.
                if (clothes.getNameAllImg().size() == 0) {
                    viewHolder.setVisibility(R.id.iv_imgscroll, View.GONE);
                } else {
                    viewHolder.setVisibility(R.id.iv_imgscroll, View.VISIBLE);
                }
                // Opens the wash effect editor with request code 7; the edited list returns in
                // onActivityResult and replaces the item's washEffect.
                viewHolder.setOnClickListener(R.id.rl_goods_washingover, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackEvent("验衣页面-【洗后效果】按钮点击量");
                        Intent intent = new Intent(ReceiveScanActivity.this, WashingEffectActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("clothesId", clothes.getId().get$oid());
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("washList", (Serializable) clothes.getWashEffect());
                        startActivityForResult(intent, 7);
                    }
                });
                // Deletion asks for confirmation first; the request then removes the item at the
                // position captured at bind time.
                viewHolder.setOnClickListener(R.id.rl_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackEvent("验衣页面-【删除】按钮点击量");
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        TextView textView = new TextView(mContext);
                        textView.setText("确定删除衣服?");
                        textView.setTextSize(14);
                        textView.setPadding(DensityUtils.dp2px(mContext, 16), DensityUtils.dp2px(mContext, 16), 0, 0);
                        textView.setTextColor(Color.parseColor("#757575"));

                        builder.setNegativeButton("取消", null).setCustomTitle(textView)
                                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteClothes(clothes.getId().get$oid(), position);
                                    }
                                })
                                .show();
                    }
                });
                // Request code 4 passes the item and its position; the returned item goes to
                // updateClothes at that position.
                viewHolder.setOnClickListener(R.id.rl_goods_camera, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackEvent("验衣页面-【拍瑕疵照】按钮点击量");
                        Intent imgIntent = new Intent(ReceiveScanActivity.this, CameraReorderActivity.class);
                        imgIntent.putExtra("clothe", (Serializable) order.getClothes().get(position));
                        imgIntent.putExtra("position", position);
                        startActivityForResult(imgIntent, 4);
                    }
                });
                ImageView iv_imgscroll = (ImageView) viewHolder.getView(R.id.iv_imgscroll);
                List<FlawImgBwan> titleImg = clothes.getNameAllImg();
                if (titleImg != null && titleImg.size() > 0) {
                    FlawImgBwan flawImgBwan = titleImg.get(0);
                    String note = flawImgBwan.getNote();
                    List<AudioBaseBean> audio = flawImgBwan.getAudio();
                    // The red dot marks a first image that has a note or, failing that, audio; it
                    // is hidden otherwise, including when there is no image.
                    if (note != null && note.length() > 0) {
                        viewHolder.setVisibility(R.id.view_red_point, View.VISIBLE);
                    } else if (audio != null && audio.size() > 0) {
                        viewHolder.setVisibility(R.id.view_red_point, View.VISIBLE);
                    } else {
                        viewHolder.setVisibility(R.id.view_red_point, View.GONE);
                    }
                    d.a("--imgimg--------->" + flawImgBwan.getImg());
                    // The thumbnail is decoded at 50dp square in RGB_565, which uses two bytes per
                    // pixel instead of four, and is tagged with its URL.
                    Picasso.with(mContext)
                            .load("https://oss.laundry.example/" + flawImgBwan.getImg())
                            .resize(DensityUtils.dp2px(mContext, 50), DensityUtils.dp2px(mContext, 50))
                            .placeholder(R.mipmap.ic_loading)
                            .error(R.mipmap.ic_load_error)
                            .transform(new RoundedTransform(10))
                            .config(Bitmap.Config.RGB_565)
                            .tag("https://oss.laundry.example/" + flawImgBwan.getImg())
                            .into(iv_imgscroll);
                } else {
                    viewHolder.setVisibility(R.id.view_red_point, View.GONE);
                }
                // The viewer receives the item looked up from order by position at click time, not
                // the bean captured at bind time.
                iv_imgscroll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageViewer.show(order.getClothes().get(position), 0);
                    }
                });
            }
        };
        // refreshCount runs after the adapter is set so the footer checkboxes match the list, and
        // applyUrgentState runs after that so the boxes and fee reflect the loaded order.
        listLayout.setAdapter(clothesAdapter);
        refreshCount();
        loadMember(userId);
        applyUrgentState();
    }

    /**
     * Restores the rush panel from the loaded order: when order.isUrgent() it opens the panel,
     * scrolls as the toggle does and fills the fee if above zero; a non-urgent order leaves the
     * panel as it is.
     */
    private void applyUrgentState() {
        if (order.isUrgent()) {
            urgentImage.setImageResource(R.mipmap.open_urgent);
            urgentLayout.setVisibility(View.VISIBLE);
            if (order != null) {
                List<ClothesBean> clothes = order.getClothes();
                if (clothes != null && clothes.size() > 2) {
                    if (listView.isStackFromBottom()) {
                        listView.setStackFromBottom(false);
                    }
                    listView.setStackFromBottom(true);

                }
            }

            try {
                // A fee of zero leaves the field empty, which validate then reports as a missing
                // price.
                long urgentFee = order.getUrgentFee();
                if (urgentFee > 0) {
                    String format = MoneyUtils.toYuan(Long.valueOf(urgentFee));
                    urgentText.setText(format);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the footer checkboxes, one per item in list order, labelled with the item name and
     * cut to one line about five ems wide.
     */
    private void addClothesCheckBoxes() {
        flowContainer.removeAllViews();
        d.a("width  " + flowContainer.getWidth());
        for (ClothesBean bean : order.getClothes()) {
            String name = bean.getName();
            d.a(" bean.getName()  " + name);
            CheckBox checkBox = new CheckBox(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, DensityUtils.dp2px(this, 10), DensityUtils.dp2px(this, 25), DensityUtils.dp2px(this, 10));
            checkBox.setPadding(DensityUtils.dp2px(this, 5), 0, 0, 0);
            checkBox.setText(name);
            checkBox.setButtonDrawable(getResources().getDrawable(R.drawable.check_box_select));
            checkBox.setEms(5);
            checkBox.setSingleLine();
            checkBox.setEllipsize(TextUtils.TruncateAt.END);
            checkBox.setLayoutParams(lp);
            // In an urgent order each box reflects its own item's flag; in a non-urgent order
            // every box starts checked.
            if (order.isUrgent()) {
                if (bean.isUrgent()) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            } else {
                checkBox.setChecked(true);
            }
            // The listener is attached after setChecked, so the initial state sends nothing; later
            // changes resend the current fee and selection through updateUrgentFee.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String fee = urgentText.getText().toString();
                    updateUrgentFee(fee);
                }
            });
            flowContainer.addView(checkBox);
        }
    }

    /**
     * Fills the customer header; unlike the order calls it uses JsonCallback rather than
     * DialogCallback, so no progress dialog is passed.
     */
    private void loadMember(String userId) {
        c httpRequest = (c) ((c) com.a.a.a_2.b("https://api.laundry.example/soa/appApi/findUserByParam").tag(this))
                .params("userId", userId, new boolean[0]);
        httpRequest.execute(new JsonCallback<LzyResponse<MemberBean>>() {
            @Override
            public void a(e<LzyResponse<MemberBean>> response) {
                MemberBean data = response.c().data;
                String name = data.getName();
                WxInfoBean wxInfo = data.getWxInfo();
                // The account name is preferred; the nickname from wxInfo is used only when the
                // name is empty and wxInfo exists, otherwise the previous text stays.
                if (name != null && name.length() > 0) {
                    nameText.setText(name);
                } else if (wxInfo != null) {
                    String nickName = wxInfo.getNickName();
                    nameText.setText(nickName);
                }
                String phone = data.getPhone();
                if (phone != null && phone.length() > 0) {
                    phoneText.setText(phone);
                }
                if (wxInfo != null) {
                    String avatarUrl = wxInfo.getAvatarUrl();
                    // Only avatars whose URL starts with "http" are loaded, resized to 100 by 100
                    // and cropped to a circle; any exception from the load is swallowed.
                    if (avatarUrl != null && avatarUrl.startsWith("http")) {
                        try {
                            Picasso.with(ReceiveScanActivity.this)
                                    .load(avatarUrl)
                                    .resize(100, 100)
                                    .transform(new CircleTransform()).into(headImage);
                        } catch (Exception e) {
                        }
                    }
                }
                long balance = data.getBalance();
                try {
                    // The balance is shown through MoneyUtils.toYuan; a conversion error is
                    // printed and leaves the previous text.
                    String amount = MoneyUtils.toYuan(Long.valueOf(balance));
                    balanceText.setText(amount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void b(e<LzyResponse<MemberBean>> response) {
                // Unlike the other error dialogs here, the close button's handler finishes the
                // activity directly.
                com.dialog.lemondialog.a_2.c("用户信息获取失败", response.d().getMessage()).a(new b_2[]{new b_2("关闭",
                        new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialog, com.dialog.lemondialog.d builder, b_2
                            button) {
                        finish();
                    }
                })}).a(ReceiveScanActivity.this);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_receive_scan;
    }

    /**
     * Dispatches results by request code: 21 customer picked, 4 item photos edited, 7 wash effects
     * edited, 27 settlement done; code 5 acts only on result code 6.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 21: // 选择或新建顾客后
                if (resultCode == RESULT_OK) {
                    // The new userId is kept so updateBillingMode later sends it.
                    userId = data.getStringExtra("userId");
                    loadMember(userId);
                }
                break;
            case 4: // 编辑衣服信息
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    ClothesBean ordersBean = (ClothesBean) bundle.getSerializable("clothe");
                    int position = bundle.getInt("position");
                    updateClothes(ordersBean, position);
                }
                break;
            case 5:
                if (resultCode == 6) {
                    // Posts UpDataListEvent(12) before finishing; this screen's own onEvent
                    // ignores type 12.
                    EventBus.getDefault().post(new UpDataListEvent(12));
                    finish();
                }
                break;
            case 7: // 洗后效果
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    List<String> washEffect = (List<String>) bundle.getSerializable("washList");
                    int position = bundle.getInt("position");
                    // The returned position indexes the current list, and the returned list
                    // replaces the item's effects wholesale.
                    ClothesBean clothesBean = order.getClothes().get(position);
                    clothesBean.setWashEffect(washEffect);
                    clothesAdapter.notifyDataSetChanged();
                }
                break;
            case 27: // 立即支付
                if (resultCode == RESULT_OK) {
                    // After settlement the order is reloaded, which rebuilds the adapter, the
                    // footer boxes and the button states.
                    loadOrder();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes an item on the server; the local list changes only in the handler that shows 删除成功.
     */
    private void deleteClothes(String clothesId, final int position) {
        c httpRequest = (c) ((c) ((c) com.a.a.a_2.b("https://api.laundry.example/soa/appApi/delClothesById")
                .tag(this)).params("orderId", orderId, new boolean[0])).params("clothesId", clothesId, new boolean[0]);
        httpRequest.execute(new DialogCallback<LzyResponse<Void>>(this) {
            @Override
            public void a(e<LzyResponse<Void>> response) {
                trackEvent("验衣页面-【删除】按钮删除成功");
                com.dialog.hqbubble.a_2.a(ReceiveScanActivity.this, "删除成功");
                // Removing by position shifts the later items up; refreshCount then rebuilds the
                // checkboxes so box i still matches item i, and refreshButtonStates re-evaluates
                // billing for what remains.
                order.getClothes().remove(position);
                clothesAdapter.notifyDataSetChanged();
                refreshCount();
                refreshButtonStates();
            }

            @Override
            public void b(e<LzyResponse<Void>> response) {
                com.dialog.lemondialog.a_2.c("删除失败", response.d().getMessage()).a(new b_2[]{new b_2("关闭",
                        new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                        dialog.a(null);
                    }
                })}).a(ReceiveScanActivity.this);
            }
        });
    }

    /**
     * Replaces the item locally before sending its mark, front and flaw images, and puts the old
     * item back if the update is reported as failed.
     */
    private void updateClothes(ClothesBean currentClothes, final int position) {
        List<ClothesBean> clothes = order.getClothes();
        // The old item is captured before the replace so the error dialog can restore it.
        final ClothesBean oldClothes = clothes.get(position);
        clothes.remove(position);
        clothes.add(position, currentClothes);
        c httpRequest = (c) ((c) ((c) com.a.a.a_2.b("https://api.laundry.example/soa/appApi/updateFixImg").tag(this))
                .params("orderId", orderId, new boolean[0])).params("clothesId", currentClothes.getId().get$oid(),
                new boolean[0]);
        Gson gson = new Gson();
        // Each image list is sent as a JSON array, the literal "[]" when empty.
        if (currentClothes.getMarkImg().size() > 0) {
            httpRequest.params("markImg", gson.toJson(currentClothes.getMarkImg()), new boolean[0]);
        } else {
            httpRequest.params("markImg", "[]", new boolean[0]);
        }
        if (currentClothes.getFrontImg().size() > 0) {
            httpRequest.params("frontImg", gson.toJson(currentClothes.getFrontImg()), new boolean[0]);
        } else {
            httpRequest.params("frontImg", "[]", new boolean[0]);
        }
        if (currentClothes.getFlawImg().size() > 0) {
            httpRequest.params("flawImg", gson.toJson(currentClothes.getFlawImg()), new boolean[0]);
        } else {
            httpRequest.params("flawImg", "[]", new boolean[0]);
        }
        httpRequest.execute(new DialogCallback<LzyResponse<ShopBean>>(this, "衣服信息更新中...") {
            @Override
            public void a(e<LzyResponse<ShopBean>> response) {
                com.dialog.hqbubble.a_2.a(ReceiveScanActivity.this, "更新成功");
                clothesAdapter.notifyDataSetChanged();
            }

            @Override
            public void b(e<LzyResponse<ShopBean>> response) {
                com.dialog.lemondialog.a_2.c("衣服信息更新失败", response.d().getMessage()).a(new b_2[]{new b_2("关闭",
                        new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                        // Restoring runs in the close button's handler of the 衣服信息更新失败 dialog, so
                        // the new item stays in the list until that button is pressed.
                        dialog.a(null);
                        List<ClothesBean> clothes = order.getClothes();
                        clothes.remove(position);
                        clothes.add(position, oldClothes);
                        clothesAdapter.notifyDataSetChanged();
                    }
                })}).a(ReceiveScanActivity.this);
            }
        });
    }

    /**
     * Every call, whether from an error dialog, billing or the event handler, sets RESULT_OK with
     * the current order, which is null if it never loaded.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        //把返回数据存入Intent
        Bundle bundle = new Bundle();
        bundle.putSerializable("ordersBean", order);
        intent.putExtras(bundle);
        //设置返回数据
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Saves the billing mode with the current userId, then continues by mode: 1 opens settlement,
     * any other value ends the flow on this screen.
     */
    private void updateBillingMode(final int mode) {
        c httpRequest = com.a.a.a_2.b("https://api.laundry.example/soa/appApi/updateOrderInfo");
        ((c) ((c) ((c) httpRequest.tag(this)).params("orderId", orderId, new boolean[0])).params("billingMode", mode,
                new boolean[0])).params("userId", userId, new boolean[0]);
        httpRequest.execute(new DialogCallback<LzyResponse<Void>>(this) {
            @Override
            public void a(e<LzyResponse<Void>> response) {
                // Settlement uses request code 27, so returning with RESULT_OK reloads the order
                // here.
                if (mode == 1) { // 标准划价
                    Intent intent = new Intent(ReceiveScanActivity.this, SettleAccountActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("payShow", 1);
                    startActivityForResult(intent, 27);
                } else {
                    // The type-0 event also reaches this activity's own onEvent, which finishes
                    // it; BillingOkActivity is started in the same handler.
                    EventBus.getDefault().post(new UpDataListEvent(0));
                    Intent intent = new Intent(ReceiveScanActivity.this, BillingOkActivity.class);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void b(e<LzyResponse<Void>> response) {
                com.dialog.lemondialog.a_2.c("更新订单失败", response.d().getMessage()).a(new b_2[]{new b_2("关闭",
                        new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                        dialog.a(null);
                    }
                })}).a(ReceiveScanActivity.this);
            }
        });
    }

    /**
     * Saves the item's service list as JSON and, in the handler that does not show 更新失败, mirrors
     * it locally as price entries and applies the show flag.
     */
    private void updateDryClean(final ClothesBean clothes, final List<DryCleanBean> dryCleans, final boolean show) {
        String dryCleanInfo = new Gson().toJson(dryCleans);
        d.a("-dryCleanInfo->" + dryCleanInfo);
        c httpRequest = (c) ((c) ((c) ((c) com.a.a.a_2.b("https://api.laundry.example/soa/appApi/updateClothesDryClean")
                .tag(this)).params("orderId", orderId, new boolean[0])).params("clothesId", clothes.getId().get$oid(),
                new boolean[0])).params("dryCleanInfo", dryCleanInfo, new boolean[0]);
        httpRequest.execute(new DialogCallback<LzyResponse<Void>>(this) {
            @Override
            public void a(e<LzyResponse<Void>> response) {
                d.a("更新衣服洗护方式-------");
                clothes.setShow(show);
                // Each DryCleanBean becomes a DryCleanPriceBean carrying price, name and an IdBean
                // built from getDcpId; an empty input leaves the item with an empty list, which
                // turns standard billing off.
                List<DryCleanPriceBean> dryCleanPriceBeen = new ArrayList<>();
                for (DryCleanBean dryCleanBean : dryCleans) {
                    DryCleanPriceBean dryCleanPriceBean = new DryCleanPriceBean();
                    dryCleanPriceBean.setPrice(dryCleanBean.getPrice());
                    dryCleanPriceBean.setDcName(dryCleanBean.getDcName());
                    dryCleanPriceBean.setId(new IdBean(dryCleanBean.getDcpId()));
                    dryCleanPriceBeen.add(dryCleanPriceBean);
                }
                clothes.setDryClean(dryCleanPriceBeen);
                clothesAdapter.notifyDataSetChanged();
                refreshButtonStates();
            }

            @Override
            public void b(e<LzyResponse<Void>> response) {
                com.dialog.lemondialog.a_2.c("更新失败", response.d().getMessage()).a(new b_2[]{new b_2("关闭",
                        new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                        dialog.a(null);
                    }
                })}).a(ReceiveScanActivity.this);
            }
        });
    }

    /**
     * Deletes one wash effect by sending the remaining effects of the item, comma joined.
     */
    private void updateWashEffect(final int position, String clothesId, final List<String> washEffects, final String
            washName) {
        final List<String> effects = new ArrayList<>();
        effects.addAll(washEffects);
        // List.remove(Object) drops only the first matching name, so with effects [a, b, c]
        // removing b sends "a,c".
        effects.remove(washName);
        String washEffect = DateUtils.join(effects, ",").toString();
        c httpRequest = (c) ((c) ((c) ((c) com.a.a.a_2.b("https://api.laundry.example/soa/appApi/updateClothesWashEffect")
                .tag(this)).params("orderId", orderId, new boolean[0])).params("clothesId", clothesId, new boolean
                [0])).params("washEffect", washEffect, new boolean[0]);
        httpRequest.execute(new DialogCallback<LzyResponse<Void>>(this) {
            @Override
            public void a(e<LzyResponse<Void>> response) {
                com.dialog.hqbubble.a_2.a(ReceiveScanActivity.this, "删除成功", new com.dialog.hqbubble.b.a.a_2() {
                    @Override
                    public void d(f dialog, com.dialog.hqbubble.c hint) {
                        // The local list is replaced only inside the listener passed with the 删除成功
                        // message, so the removed tag stays on screen until that listener runs.
                        order.getClothes().get(position).setWashEffect(effects);
                        clothesAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void b(e<LzyResponse<Void>> response) {
                com.dialog.lemondialog.a_2.c("删除失败", response.d().getMessage()).a(new b_2[]{new b_2("关闭",
                        new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                        dialog.a(null);
                    }
                })}).a(ReceiveScanActivity.this);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // The tag is a Boolean set by refreshButtonStates; true means no item has a priced
                // service.
                boolean isOrderFinish = (boolean) nextButton.getTag();
                if (isOrderFinish) {
                    // validate returns true when the rush input is incomplete, so the flow
                    // continues only on false; quick billing then asks for confirmation first.
                    boolean validate = validate();
                    if (!validate) {
                        showNoPriceDialog();
                    }
                } else {
                    Toast toast = Toast.makeText(this, "已划价的订单不支持快速开单", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case R.id.tv_standard:
                boolean isOrderFinish2 = (boolean) standardButton.getTag();
                // Standard billing needs every item priced and a complete rush input, then saves
                // mode 1.
                if (isOrderFinish2) {
                    boolean validate = validate();
                    if (!validate) {
                        updateBillingMode(1);
                    }
                } else {
                    Toast toast = Toast.makeText(this, "请完成每件衣物的划价", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case R.id.ll_tab_customer:
                // Orders with pathFlag 2 keep their customer; the tab click does nothing for them.
                if (order.getPathFlag() == 2) {
                    break;
                }
                Intent intent = new Intent(this, SelectCustomerActivity.class);
                intent.putExtra("orderId", orderId);
                startActivityForResult(intent, 21);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when something is wrong, after showing a toast; with the rush panel hidden
     * there is nothing to check and it returns false.
     */
    private boolean validate() {
        boolean message = false;
        if (urgentLayout.getVisibility() != View.GONE) {
            if (TextUtils.isEmpty(urgentText.getText().toString())) {
                Toast.makeText(this, "价格不能为空", Toast.LENGTH_SHORT).show();
                message = true;
            } else {
                int count = 0;
                // count only records whether any box is checked; one checked box is enough to
                // pass.
                for (int i = 0; i < flowContainer.getChildCount(); i++) {
                    CheckBox checkBox = (CheckBox) flowContainer.getChildAt(i);
                    boolean isCreat = checkBox.isChecked();
                    if (isCreat) {
                        count = 1;
                    }
                }
                if (count == 0) {
                    Toast.makeText(this, "至少勾选一件加急的衣物", Toast.LENGTH_SHORT).show();
                    message = true;
                }
            }
        }
        return message;
    }

    /**
     * Asks the user to confirm billing without pricing; only the confirm button leads on, calling
     * updateBillingMode(2) from the listener it hands to the dialog.
     */
    private void showNoPriceDialog() {
        new com.dialog.lemondialog.d()
                .a("您确定暂不划价直接开单吗？")
                .b("")
                .a(new b_2[]{new b_2("取消", new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                        dialog.a(null);
                    }
                })})
                .a(new b_2[]{new b_2("确定", -16776961, new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                        dialog.a(new g.a() {
                            @Override
                            public void a() {
                                updateBillingMode(2);
                            }
                        });
                    }
                })})
                .a(this);
    }

    /**
     * Recomputes both button tags and colors. With three items: none priced gives quick on and
     * standard off, one priced gives both off, all three priced gives quick off and standard on;
     * an empty or null list turns both off.
     */
    private void refreshButtonStates() {
        boolean dcPriceFlag = true;
        boolean isOrderFinish = true;
        List<ClothesBean> clothes = order.getClothes();
        if (clothes != null && clothes.size() > 0) {
            for (ClothesBean clothesBean : clothes) {
                List<DryCleanPriceBean> dryCleanPriceBean = clothesBean.getDryClean();
                if (dryCleanPriceBean == null || dryCleanPriceBean.size() == 0) {
                    isOrderFinish = false;
                } else {
                    dcPriceFlag = false;
                }
            }
            // 快速开单仅在没有任何衣物划价时可用
            if (dcPriceFlag) {
                nextButton.setTag(Boolean.valueOf(true));
                nextButton.setBackgroundColor(getResources().getColor(R.color.royalblue));
            } else {
                nextButton.setTag(Boolean.valueOf(false));
                nextButton.setBackgroundColor(getResources().getColor(R.color.btn_scan_next));
            }
            // 标准划价需要每件衣物都已划价
            if (isOrderFinish) {
                standardButton.setTag(Boolean.valueOf(true));
                standardButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            } else {
                standardButton.setTag(Boolean.valueOf(false));
                standardButton.setBackgroundColor(getResources().getColor(R.color.btn_code_gray));
            }
        } else {
            nextButton.setTag(Boolean.valueOf(false));
            standardButton.setTag(Boolean.valueOf(false));
            standardButton.setBackgroundColor(getResources().getColor(R.color.btn_code_gray));
            nextButton.setBackgroundColor(getResources().getColor(R.color.btn_scan_next));
        }
    }

    /**
     * The checkboxes are rebuilt only when there is at least one item. With zero items the count
     * is hidden and the boxes are removed.
     */
    private void refreshCount() {
        // Called from showClothes and after each delete, so the footer always has one box per
        // current item.
        int countClothes = order.getClothes().size();
        if (countClothes == 0) {
            countText.setVisibility(View.GONE);
            flowContainer.removeAllViews();
        } else {
            countText.setVisibility(View.VISIBLE);
            countText.setText("共" + countClothes + "件");
            addClothesCheckBoxes(); // 添加加急衣物CheckBox
        }
    }
}
