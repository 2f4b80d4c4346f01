/*
 * Runs the screen where the clothes of one order are checked and priced before the order is
 * billed. initData reads the order id, user, merchant and expected clothes count from the intent
 * and loads the order. When the server's clothes list is empty or its size differs from that
 * count, the load is repeated up to three more times; once it matches, updateUi builds the row
 * adapter, the urgent checkboxes and the customer header. Each row edit (service, note, color,
 * flaw, wash effect, photo, delete) is posted to the server and, on success, written into
 * ordersBean before the list is refreshed. mTvStandard's Boolean tag gates billing, which runs
 * ensureOrder, then updateOrderStatus, then the settlement screen, and finish hands ordersBean and
 * merchantId back to the caller.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.imageloader.BGAImage;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AudioBaseBean;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.DryCleanBean;
import com.gallerel.xiyijiang.bean.DryCleanPriceBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.ReceiveBean;
import com.gallerel.xiyijiang.bean.ReceiveBeanInfo;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.common.CameraXReorderActivity;
import com.gallerel.xiyijiang.ui.activity.common.ColorClotheActivity;
import com.gallerel.xiyijiang.ui.activity.common.WashingEffectActivity;
import com.gallerel.xiyijiang.ui.activity.other.pay.SettleAccountActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.TagSelectorActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.AllOrderListActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MoreRequestDialogUtil;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.FlowLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.RoundImageView;
import com.gallerel.xiyijiang.widget.SerivceGrdiViewLayout;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.CustomDialog;
import com.gallerel.xiyijiang.widget.dialog.GatherNoteDialog;
import com.gallerel.xiyijiang.widget.dialog.UrgentKeyboardDialog;
import com.gallerel.xiyijiang.widget.imagelook.DialogNameView;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the click listener for only two views, mTvStandard and ll_tab_customer, both registered
 * in initUI; every other view gets its own anonymous listener.
 */
public class ReceiveScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Maps a clothes position in the list to true once that position's main service has been
     * auto-selected and posted by the first-load pass in convertPosition. It is static and keyed
     * by index, not by clothes id, so a position marked once stays marked for later instances of
     * this screen in the same process, and nothing in this class removes entries.
     */
    public static HashMap<Integer,Boolean> fristLoadMap = new HashMap<Integer,Boolean>();


    /**
     * Wrapper holding the clothes list; the inner ListView is kept in listview, and the urgent
     * footer is attached to that.
     */
    private EmptyLayout mListView;
    private CommonAdapter commonAdapter;
    /**
     * mTvStandard is the billing button. Its tag holds a Boolean set by checkStuts or by the
     * first-load pass; while the tag is null a click does nothing, and false only shows a toast.
     */
    private TextView mTvStandard, mTvClothesSize;
    //会员相关
    private ImageView img_head, iv_memberSign;
    /**
     * Customer header views, all filled by loadUserData after updateUi has run.
     */
    private TextView tv_name, tv_balance, tv_group_type_one, tv_group_type_two, tv_phone;

    //订单相关
    private OrdersBean ordersBean;
    /**
     * Inner ListView of mListView; its stack-from-bottom mode is switched on when the urgent panel
     * opens with more than two clothes.
     */
    private MoreListView listview;

    /**
     * ll_urgent's visibility is the on/off state of urgent handling on this screen: iv_urgent's
     * click handler and UrgentStatus both read it instead of a separate flag.
     */
    private LinearLayout ll_urgent, ll_tab_customer;
    private ImageView iv_urgent;
    /**
     * Holds one CheckBox per clothes, in the same order as ordersBean.getClothes().
     * updateUrgentOrder relies on child index i meaning clothes i, so the boxes must be rebuilt
     * (upDataClothe) whenever the list changes.
     */
    private FlowLayout flow_contain;
    /**
     * Shows the urgent fee in display form; "0" stands for no fee and is what turning urgent on
     * writes.
     */
    private TextView tv_urgent;

    /**
     * Comes from the intent and is sent with every request as the order key; it is never
     * reassigned.
     */
    private String orderId;
    /**
     * Both start from the intent; the customer picker result (request code 21) can replace them,
     * and loadUserData and ensureOrder send the current values.
     */
    private String userId;
    private String merchantId;

    /**
     * Set by loadUserData, possibly to null, and passed to the settlement screen by
     * updateOrderStatus.
     */
    private MemberBean memberBean;

    /**
     * Photo viewer for a row's images, created once and reused by every thumbnail tap.
     */
    private DialogNameView dialogView = null;
    /**
     * One progress dialog shared by the billing chain: ensureOrder shows it, and it is dismissed
     * in ensureOrder's error path, in both paths of updateOrderStatus, and when loadUserData gets
     * no member.
     */
    private MoreRequestDialogUtil mMoreRequestDialogUtil;

    /**
     * Counts reloads made because the clothes count did not match. It is reset only here in
     * initUI, so the reload after settlement (request code 27) starts from whatever count earlier
     * retries left.
     */
    private int queryCount = 0;//重新获取订单详情的次数
    /**
     * Expected clothes count from the intent, default 0. With 0 the check in loadOrderDetails can
     * never pass, because an empty list and a non-empty list both fail it, so a missing extra ends
     * in the error dialog after the retries.
     */
    private int clothSize = 0;//衣物数量
    /**
     * Stays false until the first successful urgent post on this screen; after that every urgent
     * post also sends needClean=true.
     */
    private boolean hasFirstUrgent;//是否设置了第一次加急

    /**
     * Finds the views, attaches the urgent footer to the inner list and installs the urgent toggle
     * and fee handlers. No data is loaded here; initData starts the order request.
     */
    @Override
    public void initUI() {
        setToolBarTitle("收衣开单");
        // Resetting here gives each new screen the full set of three retries.
        queryCount = 0;
        // The dialog helper is obtained from MoreRequestDialogUtil.getInstance with this activity
        // as its context.
        mMoreRequestDialogUtil = MoreRequestDialogUtil.getInstance(this);
        dialogView = new DialogNameView(this);
        mListView = findViewById(R.id.lv_order);
        mTvStandard = findViewById(R.id.tv_standard);
        mTvClothesSize = findViewById(R.id.tv_goods_count);
        ll_tab_customer = findViewById(R.id.ll_tab_customer);
        mTvStandard.setOnClickListener(this);
        ll_tab_customer.setOnClickListener(this);

        //会员相关
        tv_name = findViewById(R.id.tv_name);
        tv_group_type_one = findViewById(R.id.tv_group_type_one);
        tv_group_type_two = findViewById(R.id.tv_group_type_two);
        tv_phone = findViewById(R.id.tv_phone);
        tv_balance = findViewById(R.id.tv_balance);
        img_head = findViewById(R.id.img_head);
        iv_memberSign = findViewById(R.id.iv_memberSign);

        //加急标志
        listview = mListView.getListView();
        // The footer is inflated without a parent and added with addFooterView, so it scrolls as
        // the last entry of the clothes list instead of staying fixed.
        View v = LayoutInflater.from(this).inflate(R.layout.foot_urgent, null);
        iv_urgent = v.findViewById(R.id.iv_urgent);
        flow_contain = v.findViewById(R.id.flow_contain);
        tv_urgent = v.findViewById(R.id.tv_urgent);
        ll_urgent = v.findViewById(R.id.ll_urgent);
        listview.addFooterView(v);
        // Toggles urgent handling. Opening it resets the fee to "0", checks every clothes box and
        // posts the urgent state; closing it asks the server to clear urgent state and hides the
        // panel.
        iv_urgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) return;
                // GONE means urgent is off, so this branch turns it on.
                if (ll_urgent.getVisibility() == View.GONE) {
                    iv_urgent.setImageResource(R.mipmap.open_urgent);
                    ll_urgent.setVisibility(View.VISIBLE);
                    if (ordersBean != null) {
                        List<ClothesBean> clothes = ordersBean.getClothes();
                        // With more than two clothes the list is switched to stack from the bottom
                        // so the newly opened footer ends up in view; when the mode is already on
                        // it is first cleared so that setting it again takes effect.
                        if (clothes != null && clothes.size() > 2) {
                            if (listview.isStackFromBottom()) {
                                listview.setStackFromBottom(false);
                            }
                            listview.setStackFromBottom(true);
                        }
                    }
                    // The fee starts at "0". Every box that setChecked(true) actually changes
                    // fires its own listener from addUrgentItem, which calls updateUrgentOrder
                    // itself, so turning urgent on can send one request per newly checked box
                    // before the request made just below.
                    tv_urgent.setText("0");
                    int childCount = flow_contain.getChildCount();
                    if(0!=childCount){
                        for (int i = 0; i < childCount; i++) {
                            CheckBox childAt = (CheckBox) flow_contain.getChildAt(i);
                            childAt.setChecked(true);
                        }
                    }
                    // Posts the order as urgent for every checked clothes with the "0" fee just
                    // written.
                    updateUrgentOrder(tv_urgent.getText().toString());
                } else {
                    // Only the server state is cleared; the checkboxes keep their checked state,
                    // and the fee label keeps its text until urgent is turned on again.
                    clearUrgentOrder();
                    iv_urgent.setImageResource(R.mipmap.close_urgent);
                    ll_urgent.setVisibility(View.GONE);
                }
            }
        });

        // Opens the amount keyboard with the current fee, then shows the entered amount and posts
        // it with the current checkbox selection.
        tv_urgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) return;
                String price = tv_urgent.getText().toString();
                // The label text is converted with AmountUtils.changeY2FLong so the keyboard
                // dialog starts from the current fee.
                Long fee = AmountUtils.changeY2FLong(price);
                UrgentKeyboardDialog urgentKeyboardDialog = new UrgentKeyboardDialog(ReceiveScanActivity.this, R.style.myDialogTheme, "费用", fee);
                urgentKeyboardDialog.show();
                urgentKeyboardDialog.setOnBackKeyClickListener(new UrgentKeyboardDialog.OnBackKeyClickListener() {
                    @Override
                    public void onSubmit(String data) {
                        // Any exception from parsing the entry or from updateUrgentOrder is
                        // printed and dropped, leaving the label as it was set so far.
                        try {
                            Long amount = AmountUtils.changeY2FLong(data);
                            // The entry is parsed and formatted back, so the label always shows
                            // the formatted form of what was typed.
                            String price = AmountUtils.changeF2YAndZero(amount);
                            // A zero amount is shown as "0", matching the value written when
                            // urgent is turned on. updateUrgentOrder still receives "0.00" in that
                            // case, which it parses like "0".
                            if ("0.00".equals(price)) {
                                tv_urgent.setText("0");
                            } else {
                                tv_urgent.setText(price);
                            }
                            updateUrgentOrder(price);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    /**
     * Sends the urgent fee and the ids of all checked clothes. Needs ordersBean to be loaded and
     * the boxes in flow_contain to line up with its clothes list. An empty price string sends
     * nothing; with no box checked it clears urgent state instead of posting.
     */
    private void updateUrgentOrder(String price) {
        if (TextUtils.isEmpty(price)) return;
        // The display-form price is converted with AmountUtils.changeY2FLong into the urgentFee
        // value posted to the server.
        Long urgentFee = AmountUtils.changeY2FLong(price);
        List<ClothesBean> clothes = ordersBean.getClothes();
        List<String> clothesId = new ArrayList<>();
        clothesId.clear();
        // Box i maps to clothes i. Example: three clothes with boxes 0 and 2 checked give the ids
        // of the first and third clothes.
        for (int i = 0; i < flow_contain.getChildCount(); i++) {
            CheckBox childAt = (CheckBox) flow_contain.getChildAt(i);
            if (childAt.isChecked()) {
                clothesId.add(clothes.get(i).getId().get$oid());
            }
        }
        //没有就取消订单加急
        if (clothesId.size() == 0) {
            clearUrgentOrder();
            return;
        }

        // Joins the ids with commas and no trailing comma. Example: ids "a1", "b2", "c3" become
        // "a1,b2,c3"; a single id is sent alone.
        String str = "";
        for (int i = 0; i < clothesId.size(); i++) {
            str = str + clothesId.get(i);
            if (i < clothesId.size() - 1) {
                str = str + ",";
            }
        }
        PostRequest<LzyResponse<OrdersBean>> request = OkGo.<LzyResponse<OrdersBean>>post(Urls.URL_setOrderUrgent)
                .tag(this)
                .params("orderId", orderId)
                .params("clothesId", str)
                .params("urgentFee", urgentFee);
        // needClean is only added once a previous urgent post on this screen has succeeded; the
        // first post omits the parameter.
        if (hasFirstUrgent)
            request.params("needClean", hasFirstUrgent);
        request.execute(new DialogCallback<LzyResponse<OrdersBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                // Marks that a first urgent post succeeded, so every later post carries needClean.
                hasFirstUrgent = true;
                LemonBubble.showRightAutoHide(ReceiveScanActivity.this, "订单加急成功");
            }

            @Override
            public void onError(Response<LzyResponse<OrdersBean>> response) {
                // Failures only report through ToolsUtils; the checkboxes and fee label keep what
                // the user set.
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                ToolsUtils.httpOnErrorPublicMethod(ReceiveScanActivity.this, "订单加急失败", httpErrorException);
            }
        });
    }

    /**
     * Posts only the order id to clear urgent state on the server. The caller decides what happens
     * to the local panel, and failures are only reported.
     */
    private void clearUrgentOrder() {
        ((PostRequest) OkGo.post(Urls.URL_clearOrderUrgentInfo).tag(this)
                .params("orderId", orderId))
                .execute(new DialogCallback<LzyResponse<OrdersBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                        LemonBubble.showRightAutoHide(ReceiveScanActivity.this, "取消订单加急");
                    }

                    @Override
                    public void onError(Response<LzyResponse<OrdersBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        ToolsUtils.httpOnErrorPublicMethod(ReceiveScanActivity.this, "取消订单加急失败", httpErrorException);
                    }
                });
    }

    @Override
    public void initData() {
        // Registers for UpDataListEvent before anything else; onDestroy unregisters, and the two
        // calls must stay paired.
        EventBus.getDefault().register(this);
        orderId = getIntent().getStringExtra("orderId");
        userId = getIntent().getStringExtra("userId");
        merchantId = getIntent().getStringExtra("merchantId");
        // clothSize defaults to 0 when the extra is missing, which makes every load fail the count
        // check in loadOrderDetails.
        clothSize = getIntent().getIntExtra("clothSize", 0);
        OkLogger.i("merchantId--->" + merchantId);
        // Starts the order load; updateUi and everything built from ordersBean only run once this
        // succeeds with the expected clothes count.
        loadOrderDetails();
    }

    /**
     * Closes the screen for event types 0 and 25 only; the overridden finish still returns
     * ordersBean to the caller.
     */
    @Subscribe
    public void onEvent(UpDataListEvent event) {
        if (event.getType() == 0||event.getType()==25) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base class is torn down, matching the register call in initData.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 读取当前订单的详情
     */
    private void loadOrderDetails() {
        // Fetches the order with needDryClean=true, so each clothes arrives with its available
        // services (orgDryClean) and its chosen ones (dryClean). On success with the expected
        // clothes count it splits out each clothes' main service and calls updateUi; otherwise it
        // retries or closes the screen.
        OkGo.<LzyResponse<OrdersBean>>post("https://api.laundry.example/soa/appApi/getBaseOrderById").tag(this)
                .params("orderId", orderId)
                .params("needDryClean", true)
                .execute(new DialogCallback<LzyResponse<OrdersBean>>(this, "订单详情获取中...") {
                    @Override
                    public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                        // Replaces the whole order; any earlier adapter still refers to the old
                        // clothes list until updateUi builds a new one.
                        ordersBean = response.body().data;
                        //比较衣服的数量是否一致，不一致则延迟一秒重新获取，超过3次提示重新开单
                        List<ClothesBean> clothes = ordersBean.getClothes();
                        // Example: the intent says 3 clothes and the server returns 2, so this
                        // branch runs. A null or empty list also lands here even when clothSize is
                        // 0.
                        if (clothes == null || clothes.size() == 0 || clothes.size() != clothSize) {
                            // queryCount reaches 3 only after three retries, so the order is
                            // requested at most four times before this dialog; its button closes
                            // the screen through finish.
                            if (queryCount >= 3) {
                                DialogUtils.showMessageDialog(ReceiveScanActivity.this, R.mipmap.img_error, "衣物信息异常，请重新开单", "", "关闭", new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss();
                                        finish();
                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                // The retry blocks the callback's thread for one second before
                                // starting a fresh request; each retry nests inside the previous
                                // success callback.
                                queryCount++;
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                loadOrderDetails();
                            }
                        } else {
                            //********************************************干洗与普通的逻辑**********************************************
                            for (ClothesBean clothesBean : clothes) {
                                List<DryCleanPriceBean> orgDryCleans = clothesBean.getOrgDryClean();
                                List<DryCleanPriceBean> dryClean = clothesBean.getDryClean();
                                if (null != orgDryCleans && orgDryCleans.size() > 0) {
                                    for (DryCleanPriceBean orgDryCleanPriceBean : orgDryCleans) {
                                        if (orgDryCleanPriceBean.isMainDry()) {
                                            DryCleanPriceBean mainDryCleanPriceBean = orgDryCleanPriceBean;
                                            if (null != dryClean && dryClean.size() > 0) {
                                                for (DryCleanPriceBean dryCleanPriceBean : dryClean) {
                                                    if (orgDryCleanPriceBean.getId().get$oid().equals(dryCleanPriceBean.getDcpId().get$oid())) {
                                                        mainDryCleanPriceBean.setCheck(true);
                                                        mainDryCleanPriceBean.setTprice(dryCleanPriceBean.getPrice());
                                                        // Removing from the list being walked is followed at
                                                        // once by break, so the for-each iterator is never
                                                        // advanced after the change.
                                                        dryClean.remove(dryCleanPriceBean);
                                                        break;
                                                    }
                                                }
                                            }
                                            // Same here: the break right after remove keeps the
                                            // outer loop from continuing over a modified list.
                                            orgDryCleans.remove(orgDryCleanPriceBean);
                                            clothesBean.setMainDryCleanPriceBean(mainDryCleanPriceBean);
                                            break;
                                        }
                                    }
                                }
                            }

                            // Reached only when the clothes count matched; the list, checkboxes
                            // and customer header are built from this point on.
                            updateUi();
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<OrdersBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // Code 503 shows a toast and closes the screen at once; any other error
                        // shows a dialog whose button closes it.
                        if (httpErrorException.getCode() == 503) {
                            ToastUtils.showLong("网络连接不稳定，请重试。");
                            finish();
                        } else {
                            DialogUtils.showMessageDialog(ReceiveScanActivity.this, R.mipmap.img_error, "订单详情获取失败",
                                    httpErrorException.getInfo(), "关闭",
                                    new DialogUtils.MyDialogInterface() {
                                        @Override
                                        public void determine(Dialog dialog) {
                                            dialog.dismiss();
                                            finish();
                                        }

                                        @Override
                                        public void cancel(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Sets the billing button state first, then binds the adapter to ordersBean's own clothes
     * list, so later edits to that list appear after notifyDataSetChanged. It then builds the
     * count label and urgent boxes, starts the customer load, and applies the server's urgent
     * state. setUrgentUI runs after upDataClothe, so the boxes exist before the urgent panel is
     * shown.
     */
    private void updateUi() {
        OkLogger.i("updateUi=======");
        checkStuts();
        commonAdapter = new CommonAdapter<ClothesBean>(this, ordersBean.getClothes(), R.layout.item_receive_scan_copy) {


            @Override
            public void convertPosition(ViewHolder helper, final ClothesBean clothesBean, final int position) {
                OkLogger.i("convertPosition==当前position=" + position + " helper.getPosition()=" + helper.getPosition());
                helper.setText(R.id.tv_cname, clothesBean.getName());//衣物名称

                // The service-name line is hidden when the name is null or empty, since recycled
                // row views would otherwise keep text from another clothes.
                String dryCleanName = clothesBean.getDryCleanName();
                if (null != dryCleanName && dryCleanName.length() > 0) {
                    helper.setText(R.id.tv_dryCleanName, "服务: " + dryCleanName);
                    helper.setVisibility(R.id.tv_dryCleanName, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.tv_dryCleanName, View.GONE);
                }

                String note = clothesBean.getNote();
                if (null != note && note.length() > 0) {
                    helper.setText(R.id.tv_showdesc, "备注: " + note);
                    helper.setVisibility(R.id.tv_showdesc, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.tv_showdesc, View.GONE);
                }

                // The note dialog posts the entered text through updateClothesNote for this
                // clothes and position.
                helper.setOnClickListener(R.id.tv_desc, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isFastClick()) return;
                        GatherNoteDialog gatherNoteDialog = new GatherNoteDialog(ReceiveScanActivity.this, R.style.myDialogTheme, "衣服备注", "最多输入20个字");
                        gatherNoteDialog.show();
                        gatherNoteDialog.setOnClickListener(new GatherNoteDialog.OnClickListener() {
                            @Override
                            public void backCredLint(String eContent) {
                                updateClothesNote(clothesBean.getId().get$oid(), eContent, position);
                            }
                        });
                    }
                });

                /**********************服务绑定 start*************************************/
                final LinearLayout ll_select_service1 = (LinearLayout) helper.getView(R.id.ll_select_service1);
                // References to the main-service row views of this item, handed to
                // bindViewServiceHolder below.
                final ImageView img_select_service1 = (ImageView) helper.getView(R.id.img_select_service1);
                final TextView tv_service_name1 = (TextView) helper.getView(R.id.tv_service_name1);
                final TextView tv_service_price1 = (TextView) helper.getView(R.id.tv_service_price1);
                final ImageView img_origin1 = (ImageView) helper.getView(R.id.img_origin1);
                final SerivceGrdiViewLayout sll_serivce = (SerivceGrdiViewLayout) helper.getView(R.id.sll_serivce);
                // First-load pass. It runs inside every row bind but scans the whole clothes list,
                // and fristLoadMap lets each index through only once, so normally the first bound
                // row does all the work. Every clothes with a main service gets it checked and its
                // choice posted in one batch. Example: three clothes where index 1 has no main
                // service; all three indices are marked, but the batch holds only indices 0 and 2.
                List<ReceiveBean> receiveBeans = new ArrayList<>();
                List<ReceiveBeanInfo> receiveBeanInfos = new ArrayList<>();
                for (int i = 0; i < ordersBean.getClothes().size(); i++) {
                    if(fristLoadMap.get(i)==null){
                        fristLoadMap.put(i,true);
                        if (ordersBean.getClothes().get(i).getMainDryCleanPriceBean() != null) {
                            ordersBean.getClothes().get(i).getMainDryCleanPriceBean().setCheck(true);
                            // A Tprice of 0 means no price was taken from dryClean in
                            // loadOrderDetails, so the list price is used.
                            if (ordersBean.getClothes().get(i).getMainDryCleanPriceBean().getTprice() == 0) {
                                ordersBean.getClothes().get(i).getMainDryCleanPriceBean().setTprice(
                                        ordersBean.getClothes().get(i).getMainDryCleanPriceBean().getPrice()
                                );
                            }
                            // The button is made usable right away because every clothes with a
                            // main service now has it checked; checkStuts recomputes this after
                            // the batch succeeds.
                            mTvStandard.setTag(true);
                            mTvStandard.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                            DryCleanBean dryCleanBean = new DryCleanBean(
                                    ordersBean.getClothes().get(i).getMainDryCleanPriceBean().getId().get$oid(),
                                    ordersBean.getClothes().get(i).getMainDryCleanPriceBean().getName(),
                                    ordersBean.getClothes().get(i).getMainDryCleanPriceBean().getTprice(),
                                    ordersBean.getClothes().get(i).getMainDryCleanPriceBean().getType());

                            ClothesBean clothesBean1 = ordersBean.getClothes().get(i);
                            // The clothes' own extra services go with it: the service grids are not filled yet.
                            List<DryCleanBean> dryCleanBeans = new ArrayList<>();
                            if (null != clothesBean1.getDryClean()) {
                                for (DryCleanPriceBean dcpb : clothesBean1.getDryClean()) {
                                    // Takes dcpId when present and falls back to id. Entries
                                    // rebuilt by updateClothesDryCleans carry the service id only
                                    // in their id field, so both kinds of entry resolve to an id.
                                    dryCleanBeans.add(new DryCleanBean((dcpb.getDcpId() != null ? dcpb.getDcpId() : dcpb.getId()).get$oid(), dcpb.getDcName(), dcpb.getPrice(), dcpb.getType()));
                                }
                            }
                            // The main service is added last and the same object is kept as
                            // dryCleanBean, so the success handler in updateClothesDryCleans can
                            // remove it from the list and keep only extras.
                            dryCleanBeans.add(dryCleanBean);
                            // Each clothes' service list becomes a JSON string inside its
                            // ReceiveBean, so the posted batch is JSON whose dryCleanInfo values
                            // are themselves JSON strings.
                            String dryCleanInfo = new Gson().toJson(dryCleanBeans);
                            ReceiveBean receiveBean = new ReceiveBean();
                            receiveBean.setClothesId(clothesBean1.getId().get$oid());
                            receiveBean.setDryCleanInfo(dryCleanInfo);
                            receiveBeans.add(receiveBean);

                            ReceiveBeanInfo receiveBeanInfo = new ReceiveBeanInfo();
                            receiveBeanInfo.setClothesBean(clothesBean1);
                            receiveBeanInfo.setDryCleanBean(dryCleanBean);
                            receiveBeanInfo.setDryCleanBeans(dryCleanBeans);
                            receiveBeanInfos.add(receiveBeanInfo);
                        }
                    }
                }
                // Nothing is posted when the pass found no new clothes, which is the case on every
                // bind after the first.
                if (receiveBeans.size() > 0) {
                    String dryCleanInfo = new Gson().toJson(receiveBeans);
                    updateClothesDryCleans(dryCleanInfo, receiveBeanInfos);
                }

                //绑定基础服务
                final DryCleanPriceBean mainDryCleanPriceBean = clothesBean.getMainDryCleanPriceBean();
                if (null != mainDryCleanPriceBean) {
                    bindViewServiceHolder(clothesBean, sll_serivce, ll_select_service1, img_select_service1, mainDryCleanPriceBean, tv_service_name1, tv_service_price1, img_origin1, position);
                }

                //绑定按钮
                final TextView tv_more = (TextView) helper.getView(R.id.tv_more);
                // The "more" control only appears when the clothes has extra services to offer;
                // INVISIBLE keeps its space so the row layout does not shift.
                final List<DryCleanPriceBean> orgDryClean = clothesBean.getOrgDryClean();
                if (null != orgDryClean && orgDryClean.size() > 0) {
                    tv_more.setVisibility(View.VISIBLE);
                    // Whether the extra grid is open is kept on the clothes bean, so it survives
                    // row recycling and refreshes.
                    if (clothesBean.isShow()) {
                        sll_serivce.setVisibility(View.VISIBLE);
                    } else {
                        sll_serivce.setVisibility(View.GONE);
                    }
                    // Filled while closed too: the main service's handlers read the extras from it.
                    sll_serivce.setViewData(clothesBean.getDryClean(), clothesBean.getOrgDryClean(), position);

                    tv_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isFastClick()) return;
                            // Flips the bean's flag and the grid visibility together; reopening
                            // fills the grid again from the bean's lists.
                            if (clothesBean.isShow()) {
                                clothesBean.setShow(false);
                                sll_serivce.setVisibility(View.GONE);

                            } else {
                                clothesBean.setShow(true);
                                sll_serivce.setVisibility(View.VISIBLE);
                                sll_serivce.setViewData(clothesBean.getDryClean(), clothesBean.getOrgDryClean(), position);

                            }
                        }
                    });
                } else {
                    // Clears the listener so a recycled row cannot open another clothes' grid.
                    tv_more.setVisibility(View.INVISIBLE);
                    tv_more.setOnClickListener(null);
                    sll_serivce.setVisibility(View.GONE);
                }


                /**********************服务绑定 end*************************************/

                //衣服颜色选择
                helper.setOnClickListener(R.id.rl_price, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isFastClick()) return;
                        // Opens the color picker with request code 28; onActivityResult writes the
                        // returned color into the clothes at the returned position.
                        Intent intent = new Intent(ReceiveScanActivity.this, ColorClotheActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("clothesId", clothesBean.getId().get$oid());
                        intent.putExtra("orderId", orderId);
                        startActivityForResult(intent, 28);
                    }
                });

                //选择服务回调
                sll_serivce.setOnDismissClickListener(new SerivceGrdiViewLayout.OnDismissClickListener() {
                    @Override
                    public void onBack(List<DryCleanBean> dryClean) {
                        OkLogger.i("---back：" + dryClean.size());

                        //需要加上主服务
                        DryCleanBean dryCleanBean = null;
                        if (null != mainDryCleanPriceBean && mainDryCleanPriceBean.isCheck()) {
                            dryCleanBean = new DryCleanBean(
                                    mainDryCleanPriceBean.getId().get$oid(),
                                    mainDryCleanPriceBean.getName(),
                                    mainDryCleanPriceBean.getTprice(),
                                    mainDryCleanPriceBean.getType());
                        }

                        List<ReceiveBean> receiveBeans = new ArrayList<>();
                        List<ReceiveBeanInfo> receiveBeanInfos = new ArrayList<>();

                        if (null != dryCleanBean) {
                            // This adds to the list the grid handed over, and
                            // updateClothesDryCleans later removes the same object from it on
                            // success.
                            dryClean.add(dryCleanBean);
                        }
                        Gson gson = new Gson();
                        String dryCleanInfo = gson.toJson(dryClean);
                        ReceiveBean receiveBean = new ReceiveBean();
                        receiveBean.setClothesId(clothesBean.getId().get$oid());
                        receiveBean.setDryCleanInfo(dryCleanInfo);
                        receiveBeans.add(receiveBean);

                        ReceiveBeanInfo receiveBeanInfo = new ReceiveBeanInfo();
                        receiveBeanInfo.setClothesBean(clothesBean);
                        receiveBeanInfo.setDryCleanBean(dryCleanBean);
                        receiveBeanInfo.setDryCleanBeans(dryClean);
                        receiveBeanInfos.add(receiveBeanInfo);

                        if (receiveBeans.size() > 0) {
                            String dryCleanInfos = gson.toJson(receiveBeans);
                            updateClothesDryCleans(dryCleanInfos, receiveBeanInfos);
                        }


                    }

                });
                // Empty or null color hides the color line.
                String color = clothesBean.getColor();
                if (TextUtils.isEmpty(color)) {
                    helper.setVisibility(R.id.tv_color_name, View.GONE);
                } else {
                    helper.setVisibility(R.id.tv_color_name, View.VISIBLE);
                    helper.setText(R.id.tv_color_name, "颜色: " + color);
                }


                //瑕疵
                final List<String> flaws = clothesBean.getFlaw();
                FlowLayout flowFlaw = (FlowLayout) helper.getView(R.id.flow_flaw);
                // Tags are cleared before being added again, since each bind would otherwise
                // append another copy to a recycled row.
                flowFlaw.removeAllViews();
                if (null != flaws) {
                    if (flaws.size() == 0) {
                        helper.setVisibility(R.id.ll_flaw, View.GONE);
                    } else {
                        helper.setVisibility(R.id.ll_flaw, View.VISIBLE);
                        for (final String flawName : flaws) {
                            View view = View.inflate(ReceiveScanActivity.this, R.layout.flow_wash_name, null);
                            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                            LinearLayout ll_wash = (LinearLayout) view.findViewById(R.id.ll_wash);
                            tv_name.setText(flawName);
                            flowFlaw.addView(view);
                            ll_wash.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Sends the current list minus this one flaw; the local list
                                    // changes only after the server accepts it.
                                    updateWashingEffect(position, clothesBean.getId().get$oid(), flaws, flawName, 2);
                                }
                            });
                        }
                    }
                } else {
                    helper.setVisibility(R.id.ll_flaw, View.GONE);
                }

                helper.setOnClickListener(R.id.rl_flaw, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFastClick()) return;
                        // Opens the flaw selector with request code 19 and the current flaws; the
                        // returned list is posted in onActivityResult.
                        Intent intent = new Intent(ReceiveScanActivity.this, TagSelectorActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("clothesId", clothesBean.getId().get$oid());
                        intent.putExtra("flawList", (Serializable) clothesBean.getFlaw());
                        startActivityForResult(intent, 19);
                    }
                });

                //洗后效果

                final List<String> washEffects = clothesBean.getWashEffect();
                FlowLayout flow_washname = (FlowLayout) helper.getView(R.id.flow_washname);
                flow_washname.removeAllViews();
                if (null != washEffects) {
                    if (washEffects.size() == 0) {
                        helper.setVisibility(R.id.ll_goods_washname, View.GONE);
                    } else {
                        helper.setVisibility(R.id.ll_goods_washname, View.VISIBLE);
                        for (final String washName : washEffects) {
                            View view = View.inflate(ReceiveScanActivity.this, R.layout.flow_wash_name, null);
                            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                            LinearLayout ll_wash = (LinearLayout) view.findViewById(R.id.ll_wash);
                            tv_name.setText(washName);
                            flow_washname.addView(view);
                            ll_wash.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    updateWashingEffect(position, clothesBean.getId().get$oid(), washEffects, washName, 1);
                                }
                            });
                        }
                    }
                } else {
                    helper.setVisibility(R.id.ll_goods_washname, View.GONE);
                }

                // The thumbnail is hidden when the clothes has no images.
                if (clothesBean.getNameAllImg().size() == 0) {
                    helper.setVisibility(R.id.iv_imgscroll, View.GONE);
                } else {
                    helper.setVisibility(R.id.iv_imgscroll, View.VISIBLE);
                }


                // Opens the wash-effect editor with request code 7; onActivityResult copies the
                // returned list into the clothes.
                helper.setOnClickListener(R.id.rl_goods_washingover, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFastClick()) return;
                        zhuGeTrack("验衣页面-【洗后效果】按钮点击量");//诸葛io统计
                        Intent intent = new Intent(ReceiveScanActivity.this, WashingEffectActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("clothesId", clothesBean.getId().get$oid());
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("washList", (Serializable) clothesBean.getWashEffect());
                        startActivityForResult(intent, 7);
                    }
                });

                helper.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFastClick()) return;
                        zhuGeTrack("验衣页面-【删除】按钮点击量");//诸葛io统计
                        // Deletion happens only after the dialog's delete button is pressed,
                        // through deleteCloth with this clothes' id and position.
                        DialogUtils.showMessageDialog((Activity) mContext, R.mipmap.img_error, "确定删除衣服？", "", "取消", "删除", true, new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                deleteCloth(clothesBean.getId().get$oid(), position);
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });

                // Photos need GApp.clothesImgCapacityFlag; without it a dialog offers a page
                // opened with the stored merchantId and pMid values instead.
                helper.setOnClickListener(R.id.rl_goods_camera, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFastClick()) return;
                        if (GApp.clothesImgCapacityFlag) {

                            Intent intent = new Intent(ReceiveScanActivity.this, CameraXReorderActivity.class);
                            OkLogger.i("--->info1" + ordersBean.getClothes().get(position).toString());
                            // The bean is read from ordersBean at the bound position, and the
                            // camera screen returns it with request code 4 for updateImg.
                            intent.putExtra("clothe", (Serializable) ordersBean.getClothes().get(position));
                            intent.putExtra("position", position);
                            intent.putExtra("orderNo", ordersBean.getOrderNo());
                            intent.putExtra("createTime", ordersBean.getCreateTime().get$date());
                            startActivityForResult(intent, 4);
                        } else {
                            //弹窗提示拍照功能受限
                            DialogUtils.showMessageDialog(ReceiveScanActivity.this, R.mipmap.img_error, "瑕疵拍照功能受限", "前往APP软件版本中查看受限详情", "取消", "确认", true, new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                    openWx("popularEditionPage/communication/blemishBuy?type=blemish&mId=" + SPUtils.get(GApp.getgApp(), "merchantId", "") + "&pMid="
                                            + SPUtils.get(GApp.getgApp(), "pMid", ""));

                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }

                    }
                });
                // Shows the first image, preferring its small version, at 64 dp; the red dot
                // appears when that first image has a note or audio.
                final RoundImageView iv_imgscroll = (RoundImageView) helper.getView(R.id.iv_imgscroll);
                final List<FlawImgBwan> imgListName = clothesBean.getNameAllImg();
                if (null != imgListName && imgListName.size() > 0) {
                    FlawImgBwan imgNameBean = imgListName.get(0);
                    String noto = imgNameBean.getNote();
                    List<AudioBaseBean> audio = imgNameBean.getAudio();
                    if (null != noto && noto.length() > 0) {
                        helper.setVisibility(R.id.view_red_point, View.VISIBLE);
                    } else if (null != audio && audio.size() > 0) {
                        helper.setVisibility(R.id.view_red_point, View.VISIBLE);
                    } else {
                        helper.setVisibility(R.id.view_red_point, View.GONE);
                    }
                    OkLogger.i("--imgimg--------->" + imgNameBean.getImg());
                    if (TextUtils.isEmpty(imgNameBean.getSmallImg())) {
                        BGAImage.display(iv_imgscroll, R.mipmap.ic_loading, "https://files.laundry.example/" + imgNameBean.getImg(), DisplayUtils.dip2px(mContext, 64));
                    } else {
                        BGAImage.display(iv_imgscroll, R.mipmap.ic_loading, "https://files.laundry.example/" + imgNameBean.getSmallImg(), DisplayUtils.dip2px(mContext, 64));
                    }
                } else {
                    helper.setVisibility(R.id.view_red_point, View.GONE);
                }
                // The viewer always opens at image 0 of the clothes read from ordersBean at the
                // bound position.
                iv_imgscroll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFastClick()) return;
                        dialogView.show(ordersBean.getClothes().get(position), 0, ordersBean.getOrderNo(), ordersBean.getCreateTime().get$date());
                    }
                });
            }
        };
        // The adapter is set before upDataClothe, which reads the same clothes list to build the
        // count label and checkboxes.
        mListView.setAdapter(commonAdapter);
        upDataClothe();
        loadUserData();
        setUrgentUI();
    }

    /**
     * Fills the main-service row and wires its clicks. Services with isFix() true show the list
     * price and no origin icon; others show the origin icon, an empty price while the list price
     * is 0, and Tprice once checked. Title and select icon call onFloatBack, which toggles at list
     * price. Price, row and origin icon call onClickBack, which for non-fix services asks for a
     * price.
     */
    private void bindViewServiceHolder(final ClothesBean clothesBean, final SerivceGrdiViewLayout serivceGrdiViewLayout, LinearLayout ll_select_service, ImageView img_select_service,
                                       final DryCleanPriceBean mainDryCleanPriceBean, TextView title1, TextView price1, ImageView img_origin, final int position) {
        try {
            OkLogger.i("bindViewServiceHolder mainDryCleanPriceBean===:" + mainDryCleanPriceBean.toString() + " position==" + position);
            String name = mainDryCleanPriceBean.getName();
            String price = "";
            // A list price of 0 leaves the price text empty instead of formatting it.
            if (mainDryCleanPriceBean.getPrice() != 0) {
                price = AmountUtils.changeF2Y(mainDryCleanPriceBean.getPrice());
            }

            if (mainDryCleanPriceBean.isFix()) {
                img_origin.setVisibility(View.INVISIBLE);
                title1.setText(name);
                price1.setText(price);


            } else {
                // Example: a non-fix service at list price 0 with any name shows its name, an
                // empty price and the origin icon; with a non-zero list price it shows that price.
                if (mainDryCleanPriceBean.getPrice() == 0 && name.equals("其它") == false) {
                    img_origin.setVisibility(View.VISIBLE);
                    title1.setText(name);
                    price1.setText("");
                } else if (mainDryCleanPriceBean.getPrice() == 0) {
                    title1.setText(name);
                    price1.setText("");
                    img_origin.setVisibility(View.VISIBLE);
                } else {
                    title1.setText(name);
                    price1.setText(price);
                    img_origin.setVisibility(View.VISIBLE);
                    ll_select_service.setOnClickListener(null);
                }

                // A checked non-fix service shows the price chosen for it. Example: list price 0
                // and a typed amount stored as Tprice shows that amount.
                if (mainDryCleanPriceBean.isCheck()) {
                    price1.setText(AmountUtils.changeF2Y(mainDryCleanPriceBean.getTprice()));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            OkLogger.i("Exception:" + e.toString());

        }

        // Checked services are drawn in the accent color with the selected icons; unchecked ones
        // in the title color with the unselected icons.
        if (mainDryCleanPriceBean.isCheck()) {
            title1.setTextColor(getResources().getColor(R.color.colorAccent));
            price1.setTextColor(getResources().getColor(R.color.colorAccent));
            img_select_service.setImageResource(R.mipmap.ic_selectbase);
            img_origin.setImageResource(R.mipmap.ic_serivce_baseselect);
        } else {
            price1.setTextColor(getResources().getColor(R.color.color_title));
            title1.setTextColor(getResources().getColor(R.color.color_title));
            img_origin.setImageResource(R.mipmap.ic_serivce_unselect);
            img_select_service.setImageResource(R.mipmap.ic_noselectserivce);
        }


        title1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFloatBack(clothesBean, serivceGrdiViewLayout, mainDryCleanPriceBean, position);
            }
        });

        img_select_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFloatBack(clothesBean, serivceGrdiViewLayout, mainDryCleanPriceBean, position);
            }
        });

        price1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickBack(clothesBean, serivceGrdiViewLayout, mainDryCleanPriceBean, position);
            }
        });

        // This listener replaces the null listener that the non-zero-price branch above may have
        // set, so the row always reacts to clicks.
        ll_select_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickBack(clothesBean, serivceGrdiViewLayout, mainDryCleanPriceBean, position);
            }
        });

        img_origin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickBack(clothesBean, serivceGrdiViewLayout, mainDryCleanPriceBean, position);
            }
        });

    }

    /**
     * Toggles the main service, resetting Tprice to the list price when checking it, then posts
     * the service list read from the grid plus the main service if now checked. The local flag
     * changes before the post, and updateClothesDryCleans's error path only reports.
     */
    private void onFloatBack(final ClothesBean clothesBean, final SerivceGrdiViewLayout serivceGrdiViewLayout, final DryCleanPriceBean item, final int position) {
        if (isFastClick()) return;
        if (null != item) {
            OkLogger.i("---onFloatBack item：" + item.toString());
        }
        DryCleanBean dryCleanBean = null;
        if (item.isCheck()) {
            item.setCheck(false);
        } else {
            item.setCheck(true);
            item.setTprice(item.getPrice());
            dryCleanBean = new DryCleanBean(
                    item.getId().get$oid(),
                    item.getName(),
                    item.getTprice(),
                    item.getType());
        }
        // getDryClean(position) supplies the row's current extras, filled by setViewData even
        // while the grid is closed.
        List<DryCleanBean> dryClean = serivceGrdiViewLayout.getDryClean(position);
        List<ReceiveBean> receiveBeans = new ArrayList<>();
        List<ReceiveBeanInfo> receiveBeanInfos = new ArrayList<>();
        // When unchecking, dryCleanBean stays null, so only the extras are sent and the success
        // handler leaves the main service bean as it is.
        if (null != dryCleanBean) {
            dryClean.add(dryCleanBean);
        }
        Gson gson = new Gson();
        String dryCleanInfo = gson.toJson(dryClean);
        ReceiveBean receiveBean = new ReceiveBean();
        receiveBean.setClothesId(clothesBean.getId().get$oid());
        receiveBean.setDryCleanInfo(dryCleanInfo);
        receiveBeans.add(receiveBean);

        ReceiveBeanInfo receiveBeanInfo = new ReceiveBeanInfo();
        receiveBeanInfo.setClothesBean(clothesBean);
        receiveBeanInfo.setDryCleanBean(dryCleanBean);
        receiveBeanInfo.setDryCleanBeans(dryClean);
        receiveBeanInfos.add(receiveBeanInfo);

        if (receiveBeans.size() > 0) {
            String dryCleanInfos = gson.toJson(receiveBeans);
            updateClothesDryCleans(dryCleanInfos, receiveBeanInfos);
        }


    }

    /**
     * 选中服务回调
     */
    private void onClickBack(final ClothesBean clothesBean, final SerivceGrdiViewLayout serivceGrdiViewLayout, final DryCleanPriceBean dryCleanPriceBean, final int position) {
        // Handles taps on the main service's price, row and origin icon. Services with isFix()
        // true toggle at list price. For other services, a checked one is unchecked and posted,
        // then a price keyboard opens; an unchecked one named "其它" opens a dialog for name and
        // price; any other unchecked one is first posted without it, then the keyboard opens.
        // Dismissing a dialog without submitting leaves the service unchecked.
        OkLogger.i("onClickBack dryCleanPriceBean==" + dryCleanPriceBean.toString() + " position==" + position);

        if (isFastClick()) return;


        // isFix() services take the list price with no entry, the same as onFloatBack.
        if (dryCleanPriceBean.isFix()) {

            DryCleanBean dryCleanBean = null;
            if (dryCleanPriceBean.isCheck()) {
                dryCleanPriceBean.setCheck(false);
            } else {
                dryCleanPriceBean.setCheck(true);
                dryCleanPriceBean.setTprice(dryCleanPriceBean.getPrice());
                dryCleanBean = new DryCleanBean(
                        dryCleanPriceBean.getId().get$oid(),
                        dryCleanPriceBean.getName(),
                        dryCleanPriceBean.getTprice(),
                        dryCleanPriceBean.getType());
            }
            List<DryCleanBean> dryClean = serivceGrdiViewLayout.getDryClean(position);

            List<ReceiveBean> receiveBeans = new ArrayList<>();
            List<ReceiveBeanInfo> receiveBeanInfos = new ArrayList<>();
            if (null != dryCleanBean) {
                dryClean.add(dryCleanBean);


            }
            Gson gson = new Gson();
            String dryCleanInfo = gson.toJson(dryClean);
            ReceiveBean receiveBean = new ReceiveBean();
            receiveBean.setClothesId(clothesBean.getId().get$oid());
            receiveBean.setDryCleanInfo(dryCleanInfo);
            receiveBeans.add(receiveBean);

            ReceiveBeanInfo receiveBeanInfo = new ReceiveBeanInfo();
            receiveBeanInfo.setClothesBean(clothesBean);
            receiveBeanInfo.setDryCleanBean(dryCleanBean);
            receiveBeanInfo.setDryCleanBeans(dryClean);
            receiveBeanInfos.add(receiveBeanInfo);

            if (receiveBeans.size() > 0) {
                String dryCleanInfos = gson.toJson(receiveBeans);
                updateClothesDryCleans(dryCleanInfos, receiveBeanInfos);
            }
        } else {
            // Tapping a checked non-fix service first removes it on the server, so a new price is
            // entered as a fresh selection.
            if (dryCleanPriceBean.isCheck()) {
                dryCleanPriceBean.setCheck(false);

                //提交
                List<DryCleanBean> dryClean = serivceGrdiViewLayout.getDryClean(position);
                List<ReceiveBean> receiveBeans = new ArrayList<>();
                List<ReceiveBeanInfo> receiveBeanInfos = new ArrayList<>();
                Gson gson = new Gson();
                String dryCleanInfo = gson.toJson(dryClean);
                ReceiveBean receiveBean = new ReceiveBean();
                receiveBean.setClothesId(clothesBean.getId().get$oid());
                receiveBean.setDryCleanInfo(dryCleanInfo);
                receiveBeans.add(receiveBean);
                ReceiveBeanInfo receiveBeanInfo = new ReceiveBeanInfo();
                receiveBeanInfo.setClothesBean(clothesBean);
                receiveBeanInfo.setDryCleanBeans(dryClean);
                receiveBeanInfos.add(receiveBeanInfo);
                if (receiveBeans.size() > 0) {
                    String dryCleanInfos = gson.toJson(receiveBeans);
                    updateClothesDryCleans(dryCleanInfos, receiveBeanInfos);
                }

                // The keyboard starts at 0 instead of the current Tprice.
                final UrgentKeyboardDialog urgentKeyboardDialog = new UrgentKeyboardDialog(this, R.style.myDialogTheme, dryCleanPriceBean.getName(), 0l);
                urgentKeyboardDialog.show();
                urgentKeyboardDialog.setOnBackKeyClickListener(new UrgentKeyboardDialog.OnBackKeyClickListener() {
                    @Override
                    public void onSubmit(String data) {
                        OkLogger.i("urgentKeyboardDialog==item" + dryCleanPriceBean.toString());
                        // The typed text becomes Tprice, and the service is checked again before a
                        // second post with the extras plus this service.
                        dryCleanPriceBean.setTprice(AmountUtils.changeY2FLong(data));
                        dryCleanPriceBean.setCheck(true);

                        DryCleanBean dryCleanBean = new DryCleanBean(
                                dryCleanPriceBean.getId().get$oid(),
                                dryCleanPriceBean.getName(),
                                dryCleanPriceBean.getTprice(),
                                dryCleanPriceBean.getType());
                        List<DryCleanBean> dryClean = serivceGrdiViewLayout.getDryClean(position);
                        List<ReceiveBean> receiveBeans = new ArrayList<>();
                        List<ReceiveBeanInfo> receiveBeanInfos = new ArrayList<>();
                        dryClean.add(dryCleanBean);

                        Gson gson = new Gson();
                        String dryCleanInfo = gson.toJson(dryClean);
                        ReceiveBean receiveBean = new ReceiveBean();
                        receiveBean.setClothesId(clothesBean.getId().get$oid());
                        receiveBean.setDryCleanInfo(dryCleanInfo);
                        receiveBeans.add(receiveBean);

                        ReceiveBeanInfo receiveBeanInfo = new ReceiveBeanInfo();
                        receiveBeanInfo.setClothesBean(clothesBean);
                        receiveBeanInfo.setDryCleanBean(dryCleanBean);
                        receiveBeanInfo.setDryCleanBeans(dryClean);
                        receiveBeanInfos.add(receiveBeanInfo);

                        if (receiveBeans.size() > 0) {
                            String dryCleanInfos = gson.toJson(receiveBeans);
                            updateClothesDryCleans(dryCleanInfos, receiveBeanInfos);
                        }
                    }
                });


            } else {
                //"其它"服务需要另外填写服务名称和价格
                String name = dryCleanPriceBean.getName();
                // Only the exact name "其它" takes this path.
                if ("其它".equals(name)) {//其它
                    CustomDialog customDialog = new CustomDialog(ReceiveScanActivity.this);
                    customDialog.setOnClickListener(new CustomDialog.OnClickListener() {
                        @Override
                        public void backCredLint(String eContent, String price) {
                            OkLogger.i("CustomDialog==item" + dryCleanPriceBean.toString());
                            // The typed name replaces the service name on the local bean, so later
                            // taps no longer match "其它" and go through the keyboard instead.
                            dryCleanPriceBean.setTprice(AmountUtils.changeY2FLong(price));
                            dryCleanPriceBean.setCheck(true);
                            dryCleanPriceBean.setName(eContent);

                            DryCleanBean dryCleanBean = new DryCleanBean(
                                    dryCleanPriceBean.getId().get$oid(),
                                    dryCleanPriceBean.getName(),
                                    dryCleanPriceBean.getTprice(),
                                    dryCleanPriceBean.getType());
                            List<DryCleanBean> dryClean = serivceGrdiViewLayout.getDryClean(position);
                            List<ReceiveBean> receiveBeans = new ArrayList<>();
                            List<ReceiveBeanInfo> receiveBeanInfos = new ArrayList<>();
                            dryClean.add(dryCleanBean);

                            Gson gson = new Gson();
                            String dryCleanInfo = gson.toJson(dryClean);
                            ReceiveBean receiveBean = new ReceiveBean();
                            receiveBean.setClothesId(clothesBean.getId().get$oid());
                            receiveBean.setDryCleanInfo(dryCleanInfo);
                            receiveBeans.add(receiveBean);

                            ReceiveBeanInfo receiveBeanInfo = new ReceiveBeanInfo();
                            receiveBeanInfo.setClothesBean(clothesBean);
                            receiveBeanInfo.setDryCleanBean(dryCleanBean);
                            receiveBeanInfo.setDryCleanBeans(dryClean);
                            receiveBeanInfos.add(receiveBeanInfo);

                            if (receiveBeans.size() > 0) {
                                String dryCleanInfos = gson.toJson(receiveBeans);
                                updateClothesDryCleans(dryCleanInfos, receiveBeanInfos);

                            }


                        }
                    });
                    customDialog.show();

                } else {
                    // The service is posted as unselected before the keyboard opens; only a submit
                    // adds it back with a price.
                    List<DryCleanBean> dryClean = serivceGrdiViewLayout.getDryClean(position);

                    List<ReceiveBean> receiveBeans = new ArrayList<>();
                    List<ReceiveBeanInfo> receiveBeanInfos = new ArrayList<>();
                    Gson gson = new Gson();
                    String dryCleanInfo = gson.toJson(dryClean);
                    ReceiveBean receiveBean = new ReceiveBean();
                    receiveBean.setClothesId(clothesBean.getId().get$oid());
                    receiveBean.setDryCleanInfo(dryCleanInfo);
                    receiveBeans.add(receiveBean);
                    ReceiveBeanInfo receiveBeanInfo = new ReceiveBeanInfo();
                    receiveBeanInfo.setClothesBean(clothesBean);
                    receiveBeanInfo.setDryCleanBeans(dryClean);
                    receiveBeanInfos.add(receiveBeanInfo);
                    if (receiveBeans.size() > 0) {
                        String dryCleanInfos = gson.toJson(receiveBeans);
                        updateClothesDryCleans(dryCleanInfos, receiveBeanInfos);
                    }
                    final UrgentKeyboardDialog urgentKeyboardDialog = new UrgentKeyboardDialog(this, R.style.myDialogTheme, dryCleanPriceBean.getName(), 0l);
                    urgentKeyboardDialog.show();
                    urgentKeyboardDialog.setOnBackKeyClickListener(new UrgentKeyboardDialog.OnBackKeyClickListener() {
                        @Override
                        public void onSubmit(String data) {
                            OkLogger.i("urgentKeyboardDialog==item" + dryCleanPriceBean.toString());
                            dryCleanPriceBean.setTprice(AmountUtils.changeY2FLong(data));
                            dryCleanPriceBean.setCheck(true);
                            DryCleanBean dryCleanBean = new DryCleanBean(
                                    dryCleanPriceBean.getId().get$oid(),
                                    dryCleanPriceBean.getName(),
                                    dryCleanPriceBean.getTprice(),
                                    dryCleanPriceBean.getType());
                            List<DryCleanBean> dryClean = serivceGrdiViewLayout.getDryClean(position);
                            List<ReceiveBean> receiveBeans = new ArrayList<>();
                            List<ReceiveBeanInfo> receiveBeanInfos = new ArrayList<>();
                            dryClean.add(dryCleanBean);

                            Gson gson = new Gson();
                            String dryCleanInfo = gson.toJson(dryClean);
                            ReceiveBean receiveBean = new ReceiveBean();
                            receiveBean.setClothesId(clothesBean.getId().get$oid());
                            receiveBean.setDryCleanInfo(dryCleanInfo);
                            receiveBeans.add(receiveBean);
                            ReceiveBeanInfo receiveBeanInfo = new ReceiveBeanInfo();
                            receiveBeanInfo.setClothesBean(clothesBean);
                            receiveBeanInfo.setDryCleanBean(dryCleanBean);
                            receiveBeanInfo.setDryCleanBeans(dryClean);
                            receiveBeanInfos.add(receiveBeanInfo);
                            if (receiveBeans.size() > 0) {
                                String dryCleanInfos = gson.toJson(receiveBeans);
                                updateClothesDryCleans(dryCleanInfos, receiveBeanInfos);
                            }
                        }
                    });


                }

            }
        }


    }

    /**
     * Posts the note through JsonCallback, without the progress dialog the other requests use.
     * Only a success writes the note into the clothes at the given position and redraws the list.
     */
    private void updateClothesNote(String clothesId, final String note, final int postion) {
        ((PostRequest) OkGo.post("https://api.laundry.example/soa/appApi/updateClothesNote").tag(this)
                .params("clothesId", clothesId)
                .params("orderId", orderId)
                .params("note", note))
                .execute(new JsonCallback<LzyResponse<Void>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        ordersBean.getClothes().get(postion).setNote(note);
                        commonAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        ToolsUtils.httpOnErrorPublicMethod(ReceiveScanActivity.this, "衣物备注失败", httpErrorException);
                    }
                });
    }

    /**
     * Applies the loaded order's urgent state: an urgent order opens the panel and shows its fee
     * when the fee is above 0. A non-urgent order leaves the panel as initUI left it.
     */
    private void setUrgentUI() {
        if (ordersBean.isUrgent()) {
            iv_urgent.setImageResource(R.mipmap.open_urgent);
            ll_urgent.setVisibility(View.VISIBLE);
            if (ordersBean != null) {
                List<ClothesBean> clothes = ordersBean.getClothes();
                if (clothes != null && clothes.size() > 2) {
                    if (listview.isStackFromBottom()) {
                        listview.setStackFromBottom(false);
                    }
                    listview.setStackFromBottom(true);
                }
            }
            // Only a positive fee replaces the label, so a zero fee keeps the label's existing
            // text.
            try {
                long urgentFee = ordersBean.getUrgentFee();
                if (urgentFee > 0) {
                    String price = AmountUtils.changeF2YAndZero(urgentFee);
                    tv_urgent.setText(price);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Rebuilds one checkbox per clothes, in list order. On an urgent order each box follows its
     * clothes' urgent flag; otherwise every box starts checked, so turning urgent on covers all
     * clothes by default. The width read here is only logged.
     */
    private void addUrgentItem() {
        flow_contain.removeAllViews();
        int width = flow_contain.getWidth();
        OkLogger.i("width  " + width);
        for (ClothesBean bean : ordersBean.getClothes()) {
            String name = bean.getName();
            OkLogger.i(" bean.getName()  " + name);
            final CheckBox checkBox = new CheckBox(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins of 10 dp above and below and 25 dp on the right space the boxes inside the
            // FlowLayout.
            params.setMargins(0, DisplayUtils.dip2px(this, 10), DisplayUtils.dip2px(this, 25), DisplayUtils.dip2px(this, 10));
            checkBox.setPadding(DisplayUtils.dip2px(this, 5), 0, 0, 0);
            checkBox.setText(name);
            checkBox.setButtonDrawable(getResources().getDrawable(R.drawable.check_box_select));
            // Names are kept to one line about five characters wide and cut with an ellipsis.
            checkBox.setEms(5);
            checkBox.setSingleLine();
            checkBox.setEllipsize(TextUtils.TruncateAt.END);
            checkBox.setLayoutParams(params);
            if (ordersBean.isUrgent()) {

                if (bean.isUrgent()) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            } else {
                checkBox.setChecked(true);
            }

            // The listener is attached after setChecked, so building the boxes sends no requests;
            // later toggles post the current selection with the label's fee.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String price = tv_urgent.getText().toString();
                    updateUrgentOrder(price);
                }
            });
            flow_contain.addView(checkBox);
        }
    }

    /**
     * 更新用户信息
     */
    private void loadUserData() {
        // Loads the customer by userId and merchant. With data it fills the header and writes the
        // user id, contact and phone into ordersBean, so finish returns them; with no data it
        // shows a dialog whose button closes the screen.
        PostRequest<LzyResponse<MemberBean>> post = OkGo.post("https://api.laundry.example/soa/appApi/findUserByParam");
        post.tag(this)
                .params("userId", userId)
                .params("originalMid", merchantId)
                .execute(new JsonCallback<LzyResponse<MemberBean>>() {
                    @Override
                    public void onSuccess(final Response<LzyResponse<MemberBean>> response) {
                        memberBean = response.body().data;
                        /**********--------更新会员信息--------------------------**********/
                        if (memberBean != null) {
                            //是否显示年卡标志
                            if (memberBean.getAnnualcard() == 1) {
                                iv_memberSign.setVisibility(View.VISIBLE);
                            } else {
                                iv_memberSign.setVisibility(View.GONE);
                            }


                            int defaultGroupType = memberBean.getDefaultGroupType();
                            String groupName = memberBean.getGroupName();
                            int group_type_iamge = R.mipmap.ic_member_fhy;
                            String groupType = "非活跃客户";
                            // Values 1 and 2 pick their own icon and label; any other value keeps
                            // the default icon and label.
                            if (defaultGroupType == 1) {
                                group_type_iamge = R.mipmap.icon_member_yjz;
                                groupType = "有价值客户";
                            } else if (defaultGroupType == 2) {
                                group_type_iamge = R.mipmap.icon_member_gjz;
                                groupType = "高价值客户";
                            }
                            // setCompoundDrawables draws using the drawable's bounds, so the
                            // bounds are set to its minimum size or the icon would not show.
                            Drawable dra = getResources().getDrawable(group_type_iamge);
                            dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
                            tv_group_type_one.setCompoundDrawables(dra, null, null, null);
                            tv_group_type_one.setText(groupType);
                            tv_group_type_one.setVisibility(View.VISIBLE);

                            if (!TextUtils.isEmpty(groupName)) {
                                tv_group_type_two.setText(groupName);
                                tv_group_type_two.setVisibility(View.VISIBLE);
                            }

                            ordersBean.setUserId(new IdBean(userId));
                            //会员信息
                            String mName = "暂无姓名";
                            String contact = "";
                            // Contact is cleared first. The member name wins unless it is empty or
                            // a single space, then the WeChat nickname; with neither, the header
                            // shows the default label and contact stays empty.
                            ordersBean.setContact("");
                            String name = memberBean.getName();
                            WxInfoBean wxInfo = memberBean.getWxInfo();
                            if ((!TextUtils.isEmpty(name)) && !" ".equals(name)) {
                                mName = name;
                                contact = name;
                            } else if (wxInfo != null && (!TextUtils.isEmpty(wxInfo.getNickName()))) {
                                mName = wxInfo.getNickName();
                                contact = mName;
                            }
                            ordersBean.setContact(contact);
                            tv_name.setText(mName);
                            String phone = memberBean.getPhone();
                            // A missing phone is stored as an empty string on the order.
                            if (null != phone && phone.length() > 0) {
                                tv_phone.setText(phone);
                                ordersBean.setPhone(phone);
                            } else {
                                tv_phone.setText("");
                                ordersBean.setPhone("");
                            }


                            // The avatar loads only for URLs starting with "http", cut to 100 by
                            // 100 and made round; load errors are ignored. With no wxInfo the
                            // default head image is shown.
                            if (null != wxInfo) {
                                String avatarUrl = wxInfo.getAvatarUrl();
                                if (avatarUrl != null && avatarUrl.startsWith("http")) {
                                    try {
                                        Picasso.with(ReceiveScanActivity.this).load(avatarUrl).resize(100, 100).transform(new CircleTransform()).into(img_head);
                                    } catch (Exception e) {
                                        //头像加载失败时忽略
                                    }
                                }
                            } else {
                                img_head.setImageResource(R.mipmap.ic_img_head);
                            }
                            long balance = memberBean.getBalance();
                            try {
                                tv_balance.setText(AmountUtils.changeF2YAndZero(balance));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Dismisses the shared progress dialog in case the billing chain
                            // showed it.
                            mMoreRequestDialogUtil.dismiss();
                            HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                            DialogUtils.showMessageDialog(ReceiveScanActivity.this, R.mipmap.img_error, "无该用户", httpErrorException.getInfo(), "关闭",
                                    new DialogUtils.MyDialogInterface() {
                                        @Override
                                        public void determine(Dialog dialog) {
                                            dialog.dismiss();
                                            finish();
                                        }

                                        @Override
                                        public void cancel(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                        }


                    }

                    @Override
                    public void onError(Response<LzyResponse<MemberBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // Code 503 shows a toast and closes the screen; any other error shows a
                        // dialog whose button closes it.
                        if (httpErrorException.getCode() == 503) {
                            ToastUtils.showLong("网络连接不稳定，请重试。");
                            finish();
                        } else {
                            DialogUtils.showMessageDialog(ReceiveScanActivity.this, R.mipmap.img_error, "用户信息获取失败", httpErrorException.getInfo(), "关闭",
                                    new DialogUtils.MyDialogInterface() {
                                        @Override
                                        public void determine(Dialog dialog) {
                                            dialog.dismiss();
                                            finish();
                                        }

                                        @Override
                                        public void cancel(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_receive_scan;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 7://洗后效果
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // Only the local clothes is updated here; no request is sent from this screen
                    // for wash effects returned this way.
                    List<String> washEffectLisr = (List<String>) bundle.getSerializable("washList");
                    int position = bundle.getInt("position");
                    ordersBean.getClothes().get(position).setWashEffect(washEffectLisr);
                    commonAdapter.notifyDataSetChanged();
                }
                break;
            case 5:
                if (resultCode == 6) {//关闭收货页面
                    // Posts UpDataListEvent(12) before closing the screen.
                    EventBus.getDefault().post(new UpDataListEvent(12));
                    finish();
                }
                break;
            case 4://拍照
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    ClothesBean clothesInfo = (ClothesBean) bundle.getSerializable("clothe");
                    int position = bundle.getInt("position");
                    // updateImg swaps in the returned bean and sends its image lists.
                    updateImg(clothesInfo, position);
                }
                break;
            case 19://瑕疵
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    List<String> flaws = (List<String>) bundle.getSerializable("flawList");
                    int position = bundle.getInt("position");
                    String clothesId = bundle.getString("clothesId");
                    // The whole returned flaw list is posted, with no entry removed since str is
                    // null.
                    updateWashingEffect(position, clothesId, flaws, null, 2);
                }
                break;
            case 21://会员
                if (resultCode == RESULT_OK) {
                    // The new customer replaces userId and merchantId, the merchant is also set on
                    // the order, and the header is loaded again.
                    userId = data.getStringExtra("userId");
                    merchantId = data.getStringExtra("merchantId");
                    ordersBean.setOriginalMid(merchantId);
                    loadUserData();
                }
                break;
            case 27://预开单支付
                if (resultCode == RESULT_OK) {
                    // The order is loaded again after settlement returns; queryCount is not reset
                    // for this load.
                    loadOrderDetails();
                }
                break;
            case 28://颜色
                if (resultCode == RESULT_OK) {
                    final Bundle bundle = data.getExtras();
                    String color = bundle.getString("color");
                    final int position = bundle.getInt("position");
                    // The color is set only locally from the returned extras.
                    ordersBean.getClothes().get(position).setColor(color);
                    commonAdapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Deletes a clothes on the server, then removes it locally by position and rebuilds the count,
     * checkboxes and billing button. Example: deleting index 1 of three leaves two clothes, the
     * label "共2件", and two boxes built from the remaining list.
     */
    private void deleteCloth(String clothesId, final int position) {
        OkGo.<LzyResponse<Void>>post("https://api.laundry.example/soa/appApi/delClothesById").tag(this)
                .params("orderId", orderId)
                .params("clothesId", clothesId)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        zhuGeTrack("验衣页面-【删除】按钮删除成功");//诸葛io统计
                        LemonBubble.showRightAutoHide(ReceiveScanActivity.this, "删除成功");
                        ordersBean.getClothes().remove(position);
                        commonAdapter.notifyDataSetChanged();
                        upDataClothe();
                        checkStuts();
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        ToolsUtils.httpOnErrorPublicMethod(ReceiveScanActivity.this, "删除失败", httpErrorException);
                    }
                });
    }

    /**
     * 照片数据刷新
     */
    private void updateImg(final ClothesBean clothesBean, final int position) {
        // Swaps the camera screen's bean into the list at once and posts its mark, front and flaw
        // image lists.
        if (ordersBean == null) {
            return;
        }
        final List<ClothesBean> clothes = ordersBean.getClothes();
        final ClothesBean oldbean = clothes.get(position);
        OkLogger.i("c--->1" + oldbean.toString());
        OkLogger.i("c--->2" + clothesBean.toString());
        // The bean returned by the camera screen keeps the main service Tprice of the bean it
        // replaces, when it has a main service. The list entry is swapped before the request
        // answers.
        if (clothesBean.getMainDryCleanPriceBean() != null)
            clothesBean.getMainDryCleanPriceBean().setTprice(oldbean.getMainDryCleanPriceBean().getTprice());
        clothes.remove(position);
        clothes.add(position, clothesBean);
        // Each empty image list is sent as "[]", so the server always receives an explicit list
        // for all three fields.
        PostRequest<LzyResponse<ShopBean>> post = (PostRequest) OkGo.post("https://api.laundry.example/soa/appApi/updateFixImg").tag(this)
                .params("orderId", orderId)
                .params("clothesId", clothesBean.getId().get$oid());
        Gson gson = new Gson();
        if (clothesBean.getMarkImg().size() > 0) {
            post.params("markImg", gson.toJson(clothesBean.getMarkImg()));
        } else {
            post.params("markImg", "[]");
        }
        if (clothesBean.getFrontImg().size() > 0) {
            post.params("frontImg", gson.toJson(clothesBean.getFrontImg()));
        } else {
            post.params("frontImg", "[]");
        }
        if (clothesBean.getFlawImg().size() > 0) {
            post.params("flawImg", gson.toJson(clothesBean.getFlawImg()));
        } else {
            post.params("flawImg", "[]");
        }
        post.execute(new DialogCallback<LzyResponse<ShopBean>>(this, "衣服信息更新中...") {
            @Override
            public void onSuccess(Response<LzyResponse<ShopBean>> response) {
                LemonBubble.showRightAutoHide(ReceiveScanActivity.this, "更新成功");
                // On success the list is only redrawn, since the new bean is already in place.
                commonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<LzyResponse<ShopBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // On 503 the old bean is put back at once. On other errors it is put back only
                // when the dialog's button is pressed.
                if (httpErrorException.getCode() == 503) {
                    ToastUtils.showLong("网络连接不稳定，请重试。");
                    List<ClothesBean> clothes = ordersBean.getClothes();
                    clothes.remove(position);
                    clothes.add(position, oldbean);
                    commonAdapter.notifyDataSetChanged();
                } else {
                    DialogUtils.showMessageDialog(ReceiveScanActivity.this, R.mipmap.img_error, "衣服信息更新失败",
                            httpErrorException.getInfo(), "关闭",
                            new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                    List<ClothesBean> clothes = ordersBean.getClothes();
                                    clothes.remove(position);
                                    clothes.add(position, oldbean);
                                    commonAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });
    }

    @Override
    public void finish() {
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ordersBean", ordersBean);
        bundle.putString("merchantId", merchantId);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }

    /**
     * Posts billing with mode 1 for the current order, user and merchant, and on success moves to
     * updateOrderStatus. The shared progress dialog stays up until updateOrderStatus finishes.
     */
    private void ensureOrder() {
        mMoreRequestDialogUtil.show();
        PostRequest<LzyResponse<Void>> billing = OkGo.post("https://api.laundry.example/soa/appApi/billing");
        billing.tag(this)
                .params("orderId", orderId)
                .params("billingMode", 1)
                .params("userId", userId)
                .params("originalMid", merchantId).execute(new DialogCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                updateOrderStatus();
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                mMoreRequestDialogUtil.dismiss();
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                ToolsUtils.httpOnErrorPublicMethod(ReceiveScanActivity.this, "更新订单失败", httpErrorException);
            }
        });
    }

    /**
     * Sets the order status to 21 and on success opens settlement with request code 27. The error
     * text "订单已开单" is matched exactly and leads to the all-orders list; code 503 shows a toast and
     * closes the screen.
     */
    private void updateOrderStatus() {
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post("https://api.laundry.example/soa/appApi/updateOrderStatus").tag(this)
                .params("orderId", orderId)
                .params("status", 21);
        request.execute(new DialogCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                mMoreRequestDialogUtil.dismiss();
                Intent intent = new Intent(ReceiveScanActivity.this, SettleAccountActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("payShow", 1);
                intent.putExtra("memberBean", memberBean);
                startActivityForResult(intent, 27);
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                mMoreRequestDialogUtil.dismiss();
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                if (httpErrorException.getCode() == 503) {
                    ToastUtils.showLong("网络连接不稳定，请重试。");
                    finish();
                } else {
                    if ("订单已开单".equals(httpErrorException.getInfo())) {
                        DialogUtils.showMessageDialog(ReceiveScanActivity.this, R.mipmap.img_error, "重复开单", "请到全部订单检查该订单", "我知道了", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                Intent intent = new Intent(ReceiveScanActivity.this, AllOrderListActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }else{
                        DialogUtils.showMessageDialog(ReceiveScanActivity.this, R.mipmap.img_error, "预开单失败",
                                httpErrorException.getInfo(), "关闭",
                                new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss();
                                        finish();
                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Posts one batch of per-clothes service lists. On success each clothes in the batch gets a
     * new dryClean list built from its posted services minus the main service, and when a main
     * service was posted its Tprice, name and id are copied into the clothes' main service bean.
     * The list and billing button are then refreshed.
     */
    private void updateClothesDryCleans(final String dryCleanInfos, final List<ReceiveBeanInfo> receiveBeanInfos) {
        OkGo.<LzyResponse<Void>>post("https://api.laundry.example/soa/appApi/updateClothesDryCleans").tag(this)
                .params("orderId", orderId)
                .params("dryCleanInfos", dryCleanInfos)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // Each clothes in the batch is given a list of its own extra services.
                        for (int i = 0; i < receiveBeanInfos.size(); i++) {
                            List<DryCleanPriceBean> dryCleanPriceBeen = new ArrayList<>();
                            dryCleanPriceBeen.clear();
                            ReceiveBeanInfo receiveBeanInfo = receiveBeanInfos.get(i);
                            ClothesBean clothesBean = receiveBeanInfo.getClothesBean();
                            DryCleanBean dryCleanBean = receiveBeanInfo.getDryCleanBean();
                            List<DryCleanBean> dryCleanBeans = receiveBeanInfo.getDryCleanBeans();
                            if (dryCleanBean != null) {
                                // Removes the main service entry from the very list that was
                                // posted, the caller's list object, so only extras remain.
                                dryCleanBeans.remove(dryCleanBean);
                            }
                            for (DryCleanBean dcb : dryCleanBeans) {
                                DryCleanPriceBean dryCleanPriceBean = new DryCleanPriceBean();
                                dryCleanPriceBean.setPrice(dcb.getPrice());
                                dryCleanPriceBean.setDcName(dcb.getDcName());
                                // The rebuilt entries keep the service id in their id field, which
                                // is why the first-load pass falls back to getId when dcpId is
                                // null.
                                dryCleanPriceBean.setId(new IdBean(dcb.getDcpId()));
                                dryCleanPriceBeen.add(dryCleanPriceBean);
                            }
                            clothesBean.setDryClean(dryCleanPriceBeen);
                            // dryCleanBean is only ever built from the main service bean, so a
                            // non-null value means getMainDryCleanPriceBean() is present.
                            if (null != dryCleanBean) {
                                DryCleanPriceBean dryCleanPriceBean = clothesBean.getMainDryCleanPriceBean();
                                dryCleanPriceBean.setTprice(dryCleanBean.getPrice());
                                dryCleanPriceBean.setName(dryCleanBean.getDcName());
                                dryCleanPriceBean.setId(new IdBean(dryCleanBean.getDcpId()));
                            }
                        }
                        commonAdapter.notifyDataSetChanged();
                        checkStuts();
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        ToolsUtils.httpOnErrorPublicMethod(ReceiveScanActivity.this, "更新失败", httpErrorException);
                    }
                });
    }


    /**
     * Posts a flaw or wash-effect list with one entry removed: the list is copied, the first match
     * of str is dropped, and the rest is joined with commas. Example: ["A","B","A"] with str "A"
     * sends "B,A". A null str sends the list unchanged, and an empty result sends "".
     */
    private void updateWashingEffect(final int position, final String clothesId, final List<String> objects, final String str, final int type) {
        OkLogger.i("updateWashingEffect---->" + position);
        final List<String> strList = new ArrayList<>();
        strList.clear();
        strList.addAll(objects);
        if (!TextUtils.isEmpty(str)) {
            strList.remove(str);
        }
        final String newStr = ToolsUtils.listToString(strList, ",");
        OkLogger.i("newStr-->" + newStr);
        final PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post("https://api.laundry.example/soa/appApi/updateClothesWashEffect").tag(this)
                .params("orderId", orderId)
                .params("clothesId", clothesId)
                .params("updateFlag", type);
        // Type 1 sends washEffect and type 2 sends flaw; any other type sends only updateFlag.
        switch (type) {
            case 1://洗后效果
                request.params("washEffect", newStr);
                break;
            case 2://瑕疵
                request.params("flaw", newStr);
                break;
        }
        request.execute(new DialogCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // The local list is replaced only after the success bubble hides, so the row shows
                // the old tags until then.
                LemonBubble.showRightAutoHide(ReceiveScanActivity.this, "更新成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                    @Override
                    public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                        switch (type) {
                            case 1://洗后效果
                                ordersBean.getClothes().get(position).setWashEffect(strList);
                                break;
                            case 2://瑕疵
                                ordersBean.getClothes().get(position).setFlaw(strList);
                                break;
                        }
                        commonAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                ToolsUtils.httpOnErrorPublicMethod(ReceiveScanActivity.this, "删除失败", httpErrorException);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The billing button does nothing until its tag is set, shows a toast while any clothes is
        // unpriced, and otherwise checks the urgent selection before ensureOrder. The customer tab
        // opens the picker with request code 21 unless the order's path flag is 2.
        switch (view.getId()) {
            case R.id.tv_standard:
                if (isFastClick()) return;
                if (mTvStandard == null) {
                    return;
                }
                if (mTvStandard.getTag() == null) {
                    return;
                }
                boolean stag = (boolean) mTvStandard.getTag();
                if (!stag) {
                    Toast toast = Toast.makeText(this, "请完成每件衣物的划价", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    if (UrgentStatus()) return;
                    ensureOrder();
                }
                break;

            case R.id.ll_tab_customer:

                if (isFastClick()) return;
                if(this.ordersBean.getPathFlag()!=2){
                    Intent intent = new Intent(this, SelectCustomerActivity.class);
                    intent.putExtra("orderId", orderId);
                    startActivityForResult(intent, 21);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Returns true, and so blocks billing, only when the urgent panel is open and no clothes box
     * is checked; it also writes "0" into an empty fee label.
     */
    private boolean UrgentStatus() {
        if (ll_urgent.getVisibility() == View.GONE) {
            return false;
        }

        String price = tv_urgent.getText().toString();
        if (TextUtils.isEmpty(price)) {
            tv_urgent.setText("0");
        }

        boolean flag = false;
        for (int i = 0; i < flow_contain.getChildCount(); i++) {
            CheckBox childAt = (CheckBox) flow_contain.getChildAt(i);
            if (childAt.isChecked()) {
                flag = true;
            }
        }
        if (!flag) {
            Toast.makeText(this, "至少勾选一件加急的衣物", Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * A clothes counts as unpriced only when it has a main service that is unchecked and no chosen
     * extras; clothes without a main service always count as priced. Example: A with its main
     * service checked and B unchecked with one extra gives true; if B has no extras, false. A null
     * or empty list gives false.
     */
    private void checkStuts() {
        boolean isStandard = true;
        List<ClothesBean> clothes = ordersBean.getClothes();
        if (clothes != null && clothes.size() > 0) {
            for (ClothesBean clothesBean : clothes) {
                List<DryCleanPriceBean> dryClean = clothesBean.getDryClean();
                DryCleanPriceBean mainDryCleanPriceBean = clothesBean.getMainDryCleanPriceBean();
                if (mainDryCleanPriceBean != null && !mainDryCleanPriceBean.isCheck()) {
                    if (dryClean == null || dryClean.size() == 0) {
                        isStandard = false;
                    }
                }
            }

            if (isStandard) {
                mTvStandard.setTag(true);
                mTvStandard.setBackgroundColor(getResources().getColor(R.color.colorAccent));

            } else {
                mTvStandard.setTag(false);
                mTvStandard.setBackgroundColor(getResources().getColor(R.color.btn_code_gray));

            }
        } else {
            mTvStandard.setTag(false);
            mTvStandard.setBackgroundColor(getResources().getColor(R.color.btn_code_gray));
        }
    }

    /**
     * Checkboxes are rebuilt when clothes remain, and removed when none do.
     */
    private void upDataClothe() {
        // Example: three clothes show "共3件" and three checkboxes.
        int size = ordersBean.getClothes().size();
        if (size == 0) {
            mTvClothesSize.setVisibility(View.GONE);
            flow_contain.removeAllViews();
        } else {
            mTvClothesSize.setVisibility(View.VISIBLE);
            mTvClothesSize.setText("共" + size + "件");
            addUrgentItem();
        }
    }
}
