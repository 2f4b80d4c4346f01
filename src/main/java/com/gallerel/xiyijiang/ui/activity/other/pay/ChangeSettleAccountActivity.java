/*
 * Drives pre-settlement of one order: it lists the order's unsettled clothes, lets staff settle
 * all of them or a picked subset, edit fees, and then opens a payment or billing screen. Startup
 * is a chain of requests. loadShopActivity puts a default delivery type in saBean, then
 * getOrderById(INIT_ORDER) fills ordersBean, starts selectArrearage and builds the list in
 * updateUi. Checking a delivery radio can then fire updateOrder(SETTLE_ORDER) and a refetch that
 * sets the delivery row. The handlers share mClothes, seletClothesList, isAllPay, isPs and the
 * footer rows' visibility, and each recomputes the total with the same summing loop.
 */
package com.gallerel.xiyijiang.ui.activity.other.pay;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.imageloader.BGAImage;

import com.alibaba.sdk.android.tbrest.utils.StringUtils;
import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.CancelDocInfo;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.CreateTimeBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.SABean;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.ShopBeanSwitch;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.BillingOkActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.ArrearsActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MoreRequestDialogUtil;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.gallerel.xiyijiang.widget.AutoListView;
import com.gallerel.xiyijiang.widget.RoundImageView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.EditTextDialog;
import com.gallerel.xiyijiang.widget.dialog.NotifyDialog;
import com.gallerel.xiyijiang.widget.imagelook.DialogNameView;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算界面
 */
public class ChangeSettleAccountActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private ImageView img_icon;
    private ImageView img_head;
    private ImageView iv_memberSign;//年卡会员标识
    private RadioGroup rg_paytype;
    private RadioButton rb2_paytype;
    private RadioButton rb1_paytype;
    private RelativeLayout rlxiaozhang;
    private TextView tv_money;
    private TextView tv_cancel;
    private TextView tv_order_number;
    private TextView tv_CReceivedTime;
    private TextView tv_delivery;
    private TextView tv_settlement;
    private TextView tv_clother_number;
    private TextView tv_order_money;
    private TextView tv_activity;
    private TextView tv_next_pay;

    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_balance;
    private TextView settle_account_tv_clothe;
    private TextView settle_account_tv_pay_money;
    private TextView tv_group_type_one;
    private TextView tv_group_type_two;

    private RadioGroup rg_delivertype;
    private RadioButton rb1_delivertype;
    private RadioButton rb2_delivertype;

    /**
     * The two footer rows matter beyond display. detail_ll_foot holds the delivery fee and
     * detail_ll_foot_urgent the urgent fee, and throughout this class their visibility decides
     * whether those fees enter a total, reach the pay screens or trigger updataDelivery.
     */
    private LinearLayout detail_ll_foot;
    private LinearLayout detail_ll_foot_urgent;
    private View mFoot;
    private TextView mDetail_tv_delivery;
    private TextView mDetail_tv_real_delivery;
    private RelativeLayout rl_expense;
    private LinearLayout mDetail_ll_delivery;

    private TextView detail_tv_urgent;
    private TextView detail_tv_real_urgent;
    /**
     * Filled by selectArrearage. The pay screens receive it as an extra, and both updateOrder and
     * updataDelivery stop before opening a pay screen while it is still null.
     */
    private MemberBean memberBean;

    /**
     * Created empty in initData. loadShopActivity sets its delivery type, and the INIT_ORDER
     * branch falls back to its settling method and delivery type when the order holds 0 for
     * either.
     */
    private SABean saBean;//商铺配置信息
    private CheckBox select_iv;

    /**
     * Footer ticks. select_ps toggles isPs and is shown only in partial mode. select_jj is hidden
     * by the paytype listener in both modes, so the urgent fee is never switched off by a tick.
     */
    private ImageView select_ps;
    private ImageView select_jj;

    private LinearLayout ll_consequent;

    /**
     * The clothes rows with their header and footer. Tapping rl_expense collapses or expands the
     * whole list.
     */
    private AutoListView lv_detail;
    private CommonAdapter<ClothesBean> mCommonAdapter;
    /**
     * Shared loading dialog. Most request paths show it before posting, and their callbacks
     * dismiss it, so a new path that ends a request must dismiss it too.
     */
    private MoreRequestDialogUtil mMoreRequestDialogUtil;
    /**
     * Read from the "orderId" extra in initData. It is sent with every order request made here and
     * forwarded to the next screens.
     */
    private String mOrderId;
    /**
     * Set from the member in selectArrearage and dialled by cellPhone.
     */
    private String phone;
    private String name;
    /**
     * Passed to EasyPermissions, both to test for and to request the call permission.
     */
    private String[] callPerssiom = {"android.permission.CALL_PHONE"};
    /**
     * Read from the "flag" extra. When true, the INIT_ORDER labels show wash-after settlement,
     * payment() enforces back-fee amounts and always takes the UPDATE_ORDER path, and the flag is
     * forwarded to the pay screens.
     */
    private boolean programSource;//程序来源

    /**
     * dialogView1 is built with the extra true argument and opens for items whose status is below
     * 10, also receiving the row position. dialogView opens for every other item.
     */
    private DialogNameView dialogView;//衣物图片浏览
    private DialogNameView dialogView1;
    /**
     * Lets the SETTLE_ORDER branch write a full-list total only on its first response. It is
     * cleared right after that first total.
     */
    private boolean isFirst = true;

    /**
     * Clothes still to settle, appended in updateUi from ordersBean.getClothes() by the payFlag
     * rule there. It is the adapter's data, and row positions index straight into it.
     */
    private List<ClothesBean> mClothes = new ArrayList<>();
    /**
     * Clothes picked in partial mode. A row tap adds the item or removes it by matching
     * getId().get$oid(), and check-all replaces the list with every entry of mClothes. Partial
     * totals and ChangePaySelectActivity read it.
     */
    private List<ClothesBean> seletClothesList = new ArrayList<>();
    /**
     * True in full-settlement mode. The rb1_paytype branch sets it and rb2_paytype clears it. It
     * picks which list payment() validates, which pay activity opens and which clothes list goes
     * with it.
     */
    private boolean isAllPay = true;
    /**
     * Copied from the order in updateUi. A value of 1 keeps the urgent footer hidden even on an
     * urgent order, so no total adds the urgent fee.
     */
    private int paydUrgentFee = 0;//加急费是否已支付
    /**
     * Whether the delivery fee joins partial-mode totals. select_ps toggles it, check-all sets it
     * when the delivery row shows, and rb2_paytype clears it. In the UPDATE_ORDER path it also
     * decides whether updataDelivery runs before the pay screen opens.
     */
    private boolean isPs = true;
    /**
     * Null until the INIT_ORDER response arrives. The delivery listener and payment() return early
     * while it is null.
     */
    private OrdersBean ordersBean;
    /**
     * merchantId and userId are taken from the order in INIT_ORDER and sent by selectArrearage, so
     * the member lookup can only run after the order loads. userId is also forwarded to the pay
     * screens and posted by updateOrder.
     */
    private String merchantId;
    private String userId;
    /**
     * 365*24*60*60 is evaluated in int as 31,536,000. Multiplying by the long literal 1000l
     * promotes the product to long, giving 31,536,000,000 ms with no int overflow.
     * isPictureRecovery compares an order's age against it.
     */
    long year = 365 * 24 * 60 * 60 * 1000l;


    @Override
    public int getLayoutId() {
        return R.layout.activity_change_settle_account;
    }

    /**
     * Binds the views and registers with EventBus, which onDestroy undoes. It adds a header with
     * the check-all box and back-fee hint, and a footer with the delivery and urgent rows, to
     * lv_detail.
     */
    @Override
    public void initUI() {
        setToolBarTitle("预结算");
        EventBus.getDefault().register(this);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_group_type_one = (TextView) findViewById(R.id.tv_group_type_one);
        tv_group_type_two = (TextView) findViewById(R.id.tv_group_type_two);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        img_head = (ImageView) findViewById(R.id.img_head);
        iv_memberSign = (ImageView) findViewById(R.id.iv_memberSign);

        rg_paytype = (RadioGroup) findViewById(R.id.rg_paytype);
        rb2_paytype = (RadioButton) findViewById(R.id.rb2_paytype);
        rb1_paytype = (RadioButton) findViewById(R.id.rb1_paytype);

        rlxiaozhang = (RelativeLayout) findViewById(R.id.settle_account_rl);
        tv_money = (TextView) findViewById(R.id.settle_account_tv_money);
        tv_cancel = (TextView) findViewById(R.id.settle_account_tv_cancel);
        tv_order_number = (TextView) findViewById(R.id.settle_account_tv_order_number);
        tv_CReceivedTime = (TextView) findViewById(R.id.settle_account_tv_CReceivedTime);
        tv_delivery = (TextView) findViewById(R.id.settle_account_tv_delivery);
        tv_settlement = (TextView) findViewById(R.id.settle_account_tv_settlement);
        tv_clother_number = (TextView) findViewById(R.id.settle_account_tv_clother_number);
        tv_order_money = (TextView) findViewById(R.id.settle_account_tv_order_money);
        tv_activity = (TextView) findViewById(R.id.settle_account_tv_activity);
        tv_next_pay = (TextView) findViewById(R.id.tv_next_pay);

        settle_account_tv_clothe = (TextView) findViewById(R.id.settle_account_tv_clothe);
        // Full settlement is the starting label. The paytype listener rewrites it when the mode
        // changes.
        settle_account_tv_clothe.setText("结算衣物:全部结算");
        settle_account_tv_pay_money = (TextView) findViewById(R.id.settle_account_tv_pay_money);

        rg_delivertype = (RadioGroup) findViewById(R.id.rg_delivertype);
        rb1_delivertype = (RadioButton) findViewById(R.id.rb1_delivertype);
        rb2_delivertype = (RadioButton) findViewById(R.id.rb2_delivertype);

        rl_expense = (RelativeLayout) findViewById(R.id.rl_expense);
        img_icon = (ImageView) findViewById(R.id.img_icon);
        lv_detail = (AutoListView) findViewById(R.id.lv_detail);

        tv_cancel.setOnClickListener(this);
        tv_next_pay.setOnClickListener(this);
        rl_expense.setOnClickListener(this);

        // Inflated with no parent and added as a list header, so the check-all box and the hint
        // row scroll with the clothes rows.
        View header = LayoutInflater.from(this).inflate(R.layout.item_change_pay_detail_header, null);
        ll_consequent = header.findViewById(R.id.ll_consequent);
        select_iv = header.findViewById(R.id.select_iv);
        ll_consequent.setOnClickListener(this);
        lv_detail.addHeaderView(header);

        // The footer is shared by both fee rows. Their visibility is set from the order in
        // updateUi and in the SETTLE_ORDER branch.
        mFoot = LayoutInflater.from(this).inflate(R.layout.item_change_detail_foot, null);
        detail_ll_foot = mFoot.findViewById(R.id.detail_ll_foot);
        mDetail_tv_delivery = mFoot.findViewById(R.id.detail_tv_delivery);
        mDetail_ll_delivery = (LinearLayout) mFoot.findViewById(R.id.detail_ll_delivery);
        mDetail_tv_real_delivery = mFoot.findViewById(R.id.detail_tv_real_delivery);
        select_ps = mFoot.findViewById(R.id.select_ps);
        select_jj = mFoot.findViewById(R.id.select_jj);


        // Toggles whether the delivery fee counts in the partial total and swaps the tick image.
        // Both branches recompute over seletClothesList and differ only in adding the delivery
        // label's amount.
        select_ps.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isPs) {
                            select_ps.setImageResource(R.mipmap.xz_bk_sure);
                            isPs = true;
                            // An empty selection shows 0 at once. Urgent and delivery fees are not
                            // added when nothing is picked.
                            if (seletClothesList.size() == 0) {
                                settle_account_tv_pay_money.setText("结算金额: ¥" + "0");
                            } else {
                                try {
                                    // A clothes entry adds its price only when it has dry-clean
                                    // entries, using realFee when present and originalPrice
                                    // otherwise. Its back fee is added regardless. Example:
                                    // realFee 1500 plus (no realFee, originalPrice 2000, backFee
                                    // 300) gives 3800. A visible urgent row with 500 makes 4300,
                                    // and a delivery label parsing to 600 makes 4900.
                                    long count = 0;
                                    for (ClothesBean clothesInfo : seletClothesList) {
                                        if (clothesInfo.getDryClean() != null && clothesInfo.getDryClean().size() > 0) {
                                            if (clothesInfo.getRealFee() != null) {
                                                count += clothesInfo.getRealFee();
                                            } else {
                                                count += clothesInfo.getOriginalPrice();
                                            }
                                        }
                                        long backFee = clothesInfo.getBackFee();
                                        if (backFee != 0) {
                                            count += backFee;
                                        }
                                    }
                                    // The urgent fee counts only while its footer row shows.
                                    // updateUi decides that from isUrgent and paydUrgentFee.
                                    if (detail_ll_foot_urgent.getVisibility() == View.VISIBLE) {
                                        count += ordersBean.getUrgentFee();
                                    }
                                    if (detail_ll_foot.getVisibility() == View.VISIBLE) {
                                        // The delivery fee is read back from the label text with
                                        // the ¥ stripped. That label is the only place an edited
                                        // fee is kept, and editDelivery writes it.
                                        String onVisitFee = mDetail_tv_real_delivery.getText().toString().replace("¥", "");
                                        count += AmountUtils.changeY2FLong(onVisitFee);
                                    }
                                    // A zero sum leaves the label untouched, so it keeps the last
                                    // non-zero total it showed.
                                    if (count != 0) {
                                        try {
                                            settle_account_tv_pay_money.setText("结算金额: ¥" + AmountUtils.changeF2Y(count));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            // Off branch: the same sum with the delivery fee left out.
                            select_ps.setImageResource(R.mipmap.xz_bk_nomal);
                            isPs = false;
                            if (seletClothesList.size() == 0) {
                                settle_account_tv_pay_money.setText("结算金额: ¥" + "0");
                            } else {
                                try {
                                    long count = 0;
                                    for (ClothesBean clothesInfo : seletClothesList) {
                                        if (clothesInfo.getDryClean() != null && clothesInfo.getDryClean().size() > 0) {
                                            if (clothesInfo.getRealFee() != null) {
                                                count += clothesInfo.getRealFee();
                                            } else {
                                                count += clothesInfo.getOriginalPrice();
                                            }
                                        }
                                        long backFee = clothesInfo.getBackFee();
                                        if (backFee != 0) {
                                            count += backFee;
                                        }
                                    }
                                    if (detail_ll_foot_urgent.getVisibility() == View.VISIBLE) {
                                        count += ordersBean.getUrgentFee();
                                    }
                                    if (count != 0) {
                                        try {
                                            settle_account_tv_pay_money.setText("结算金额: ¥" + AmountUtils.changeF2Y(count));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
        );

        // Shown here at start-up. The rb1_paytype branch hides it again for full mode, and
        // rb2_paytype shows it.
        select_iv.setVisibility(View.VISIBLE);
        select_iv.setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Check-all marks every row, replaces the selection with all of mClothes
                        // and totals that list. If the delivery row shows, isPs turns on so the
                        // delivery fee is included.
                        if (isChecked) {
                            if (detail_ll_foot.getVisibility() == View.VISIBLE) {
                                select_ps.setImageResource(R.mipmap.xz_bk_sure);
                                isPs = true;
                            }
                            for (ClothesBean clothesBean : mClothes) {
                                clothesBean.setSelect(true);
                            }
                            seletClothesList.clear();
                            // addAll copies references, so the entries in seletClothesList are the
                            // same ClothesBean objects held in mClothes. A field change made
                            // through either list is seen through the other.
                            seletClothesList.addAll(mClothes);
                            select_iv.setButtonDrawable(R.mipmap.xz_bk_sure);

                            try {
                                long count = 0;
                                for (ClothesBean clothesInfo : mClothes) {
                                    if (clothesInfo.getDryClean() != null && clothesInfo.getDryClean().size() > 0) {
                                        if (clothesInfo.getRealFee() != null) {
                                            count += clothesInfo.getRealFee();
                                        } else {
                                            count += clothesInfo.getOriginalPrice();
                                        }
                                    }
                                    long backFee = clothesInfo.getBackFee();
                                    if (backFee != 0) {
                                        count += backFee;
                                    }
                                }
                                if (detail_ll_foot_urgent.getVisibility() == View.VISIBLE) {
                                    count += ordersBean.getUrgentFee();
                                }

                                // Delivery is added whenever its row shows. For that case isPs was
                                // just set above, so this matches later partial totals.
                                if (detail_ll_foot.getVisibility() == View.VISIBLE) {
                                    String onVisitFee = mDetail_tv_real_delivery.getText().toString().replace("¥", "");
                                    count += AmountUtils.changeY2FLong(onVisitFee);
                                }
                                if (count != 0) {
                                    try {
                                        settle_account_tv_pay_money.setText("结算金额: ¥" + AmountUtils.changeF2Y(count));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Uncheck-all clears every mark and the whole selection, and turns
                            // isPs off when the delivery row shows. It shows 0 without summing
                            // anything.
                            if (detail_ll_foot.getVisibility() == View.VISIBLE) {
                                select_ps.setImageResource(R.mipmap.xz_bk_nomal);
                                isPs = false;
                            }
                            for (ClothesBean clothesBean : mClothes) {
                                clothesBean.setSelect(false);
                            }
                            seletClothesList.clear();
                            select_iv.setButtonDrawable(R.mipmap.xz_bk_nomal);
                            settle_account_tv_pay_money.setText("结算金额: ¥" + "0");
                        }
                        // Redraws every row so each tick follows its item's isSelect.
                        mCommonAdapter.notifyDataSetChanged();
                    }
                }
        );

        // Taps on the delivery row go through onClick to editDelivery.
        mDetail_ll_delivery.setOnClickListener(this);

        // Bound after the listeners above are set. Those listeners read this row only when tapped,
        // by which time it is assigned.
        detail_ll_foot_urgent = mFoot.findViewById(R.id.detail_ll_foot_urgent);
        detail_tv_urgent = mFoot.findViewById(R.id.detail_tv_urgent);
        detail_tv_real_urgent = mFoot.findViewById(R.id.detail_tv_real_urgent);
        // Added only once every footer view has been bound.
        lv_detail.addFooterView(mFoot);

        // Two image viewers. Row image taps pick one by the item's status.
        dialogView = new DialogNameView(this);
        dialogView1 = new DialogNameView(this, true);
    }

    /**
     * Registered in initData before any data loads. The later setChecked calls in getOrderById and
     * updateUi therefore run these listeners whenever they change the checked button.
     */
    private void initDelivertype() {
        rg_delivertype.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            switch (checkedId) {
                case R.id.rb1_delivertype:
                    // Ignores checks made before the order exists, so no update is posted without
                    // an order.
                    if (ordersBean == null) {
                        return;
                    }
                    // Stores the choice on the order, which updateOrder sends as deliverType. This
                    // includes the case where the value came from the shop default in INIT_ORDER,
                    // since that path also checks a radio.
                    ordersBean.setDeliverType(1);
                    break;
                case R.id.rb2_delivertype:
                    if (ordersBean == null) {
                        return;
                    }
                    ordersBean.setDeliverType(2);
                    break;
            }
            int deliverType = ordersBean.getDeliverType();
            if (deliverType == 1) {
                tv_delivery.setText("交付方式: 上门送件");
            } else if (deliverType == 2) {
                tv_delivery.setText("交付方式: 门店自取");
            }
            // Posts the new delivery type with SETTLE_ORDER. updateOrder then refetches the order,
            // so the delivery row and its two fees follow the new choice.
            mMoreRequestDialogUtil.show();
            updateOrder(DETERMINETYPE.SETTLE_ORDER);
        });
        rg_paytype.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            switch (checkedId) {
                // Full mode totals every row of mClothes whatever is selected. The delivery fee
                // counts whenever its row shows, with no isPs gate.
                case R.id.rb1_paytype:
                    settle_account_tv_clothe.setText("结算衣物:全部结算");
                    try {
                        long count = 0;
                        for (ClothesBean clothesInfo : mClothes) {
                            if (clothesInfo.getDryClean() != null && clothesInfo.getDryClean().size() > 0) {
                                if (clothesInfo.getRealFee() != null) {
                                    count += clothesInfo.getRealFee();
                                } else {
                                    count += clothesInfo.getOriginalPrice();
                                }
                            }
                            long backFee = clothesInfo.getBackFee();
                            if (backFee != 0) {
                                count += backFee;
                            }
                        }
                        if (detail_ll_foot_urgent.getVisibility() == View.VISIBLE) {
                            count += ordersBean.getUrgentFee();
                        }
                        if (detail_ll_foot.getVisibility() == View.VISIBLE) {
                            String onVisitFee = mDetail_tv_real_delivery.getText().toString().replace("¥", "");
                            count += AmountUtils.changeY2FLong(onVisitFee);
                        }
                        if (count != 0) {
                            try {
                                settle_account_tv_pay_money.setText("结算金额: ¥" + AmountUtils.changeF2Y(count));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mCommonAdapter.notifyDataSetChanged();
                    select_iv.setVisibility(View.GONE);
                    select_jj.setVisibility(View.GONE);
                    select_ps.setVisibility(View.GONE);
                    // The adapter reads this flag when drawing rows. In full mode it hides each
                    // row's tick and edit icon.
                    isAllPay = true;
                    break;
                // Partial mode totals the current selection, which survives switching modes.
                // Urgent fees, and delivery fees when isPs is on, are added only when something is
                // picked.
                case R.id.rb2_paytype:
                    settle_account_tv_clothe.setText("结算衣物:部分结算");
                    try {
                        long count = 0;
                        try {
                            // This partial-mode sum adds backFee, like the other totals on this
                            // screen.
                            for (ClothesBean clothesInfo : seletClothesList) {
                                if (clothesInfo.getDryClean() != null && clothesInfo.getDryClean().size() > 0) {
                                    if (clothesInfo.getRealFee() != null) {
                                        count += clothesInfo.getRealFee();
                                    } else {
                                        count += clothesInfo.getOriginalPrice();
                                    }
                                }
                                long backFee = clothesInfo.getBackFee();
                                if (backFee != 0) {
                                    count += backFee;
                                }
                            }
                            if (seletClothesList.size() == 0) {
                                settle_account_tv_pay_money.setText("结算金额: ¥" + "0");
                            } else {
                                if (detail_ll_foot_urgent.getVisibility() == View.VISIBLE) {
                                    count += ordersBean.getUrgentFee();
                                }
                                //配送费用
                                if (detail_ll_foot.getVisibility() == View.VISIBLE) {
                                    if (isPs) {
                                        String onVisitFee = mDetail_tv_real_delivery.getText().toString().replace("¥", "");
                                        count += AmountUtils.changeY2FLong(onVisitFee);
                                    }
                                }
                                if (count != 0) {
                                    try {
                                        settle_account_tv_pay_money.setText("结算金额: ¥" + AmountUtils.changeF2Y(count));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    select_iv.setVisibility(View.VISIBLE);

                    select_jj.setVisibility(View.INVISIBLE);
                    // Partial mode shows the delivery tick but keeps the urgent one invisible. A
                    // visible urgent fee is therefore added to every non-empty partial total.
                    select_ps.setVisibility(View.VISIBLE);
                    isAllPay = false;
                    mCommonAdapter.notifyDataSetChanged();
                    // Partial mode leaves the delivery fee out until select_ps or check-all turns
                    // it on. The total above was computed before this line reset the flag.
                    isPs = false;
                    break;
            }
        });
    }


    /**
     * 将所有衣物的后项费用都设为0
     */
    private void setAllClothesBakInfoZero() {
        // Posts only the order id. On success it clears hasBackFee and backFee on every entry of
        // ordersBean.getClothes() and redraws the rows. A failure dialog's confirm button also
        // closes the screen.
        PostRequest<LzyResponse<Void>> post = OkGo.post(Urls.URL_order_setAllClothesBakInfoZero);
        post.tag(this).params("orderId", mOrderId);
        post.execute(new JsonCallback<LzyResponse<Void>>() {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                for (ClothesBean clothe : ordersBean.getClothes()) {
                    clothe.setHasBackFee(false);
                    clothe.setBackFee(0);
                }
                mCommonAdapter.notifyDataSetChanged();
                mMoreRequestDialogUtil.dismiss();
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                mMoreRequestDialogUtil.dismiss();
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(ChangeSettleAccountActivity.this, R.mipmap.img_error, "订单详情获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
        });
    }

    @Override
    public void initData() {
        // A fresh SABean is created for each launch, then the order id and source flag are read
        // from the launching intent. The loading dialog shown below stays up through the start-up
        // chain until a later callback dismisses it.
        saBean = new SABean();
        mOrderId = getIntent().getStringExtra("orderId");
        programSource = getIntent().getBooleanExtra("flag", false);
        mMoreRequestDialogUtil = MoreRequestDialogUtil.getInstance(this);
        mMoreRequestDialogUtil.setHint("数据加载中...");
        mMoreRequestDialogUtil.show();
        // Listeners go in first so that the programmatic radio checks made once data arrives fire
        // them.
        initDelivertype();
        // Shop info loads first. Its success callback starts the order fetch.
        loadShopActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settle_account_tv_cancel:
                // Opens the arrears screen with request code 17. onActivityResult reloads the
                // member, and with it the debt row, when that screen returns RESULT_OK.
                Intent arrearsIntent = new Intent(ChangeSettleAccountActivity.this, ArrearsActivity.class);
                arrearsIntent.putExtra("memberBean", memberBean);
                startActivityForResult(arrearsIntent, 17);
                break;
            case R.id.tv_next_pay:
                // Returns at once when isFastClick reports a repeat tap, so the pay chain is not
                // started twice.
                if (isFastClick()) {
                    return;
                }
                // Partial mode needs at least one picked item. Full mode skips this check.
                if (isAllPay == false && seletClothesList.size() == 0) {
                    ToastUtils.showLong("请选择结算的衣物");
                    return;
                }
                payment();
                break;
            case R.id.rl_expense:
                expendFeeShowOrHide();
                break;
            case R.id.ll_consequent:
                hintConsequent();
                break;
            case R.id.detail_ll_delivery:
                editDelivery();
                break;

        }
    }

    //去付款
    private void payment() {
        // Validates the order before starting the pay chain. Both settling method and delivery
        // type must be non-zero, and with programSource set no checked item may carry a back-fee
        // flag with a zero amount.
        if (ordersBean == null) {
            return;
        }
        // 0 means unset. INIT_ORDER writes 1 back to the order only when no usable method was
        // found, so a 1 or 2 taken from saBean still leaves 0 here.
        int settlingMethod = ordersBean.getSettlingMethod();
        if (settlingMethod == 0) {
            Toast.makeText(this, "请选择结算方式", Toast.LENGTH_SHORT).show();
            return;
        }
        int deliverType = ordersBean.getDeliverType();
        if (deliverType == 0) {
            Toast.makeText(this, "请选择交付方式", Toast.LENGTH_SHORT).show();
            return;
        }
        List<ClothesBean> cuntClothesList = new ArrayList<>();
        if (isAllPay) {
            // Full mode checks ordersBean.getClothes(), the whole order list rather than the
            // filtered mClothes. Partial mode checks only the picked items.
            cuntClothesList = ordersBean.getClothes();
        } else {
            cuntClothesList = seletClothesList;
        }
        for (ClothesBean clothe : cuntClothesList) {
            boolean hasBackFee = clothe.isHasBackFee();
            long backFee = clothe.getBackFee();
            // Example: hasBackFee true with backFee 0 stops payment only when programSource is
            // true. With backFee 1200 the item passes either way.
            if (hasBackFee && backFee == 0 && programSource) {
                Toast.makeText(this, "请设置后项付费", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The updateOrder or updataDelivery callbacks dismiss this dialog.
        mMoreRequestDialogUtil.show();
        //程序来源开单界面
        if (programSource) {
            // From the order-creation flow the UPDATE_ORDER path runs whatever the settling method
            // is.
            updateOrder(DETERMINETYPE.UPDATE_ORDER);
            return;
        }
        //判断付款方式
        if (settlingMethod == 1) {//开单即结算
            updateOrder(DETERMINETYPE.UPDATE_ORDER);
        } else if (settlingMethod == 2) {//洗后结算
            updateOrder(DETERMINETYPE.AFTER_ORDER);
        }
    }


    //修改交付费用
    private void editDelivery() {
        // Opens an amount dialog. On confirm, the typed text becomes the delivery label and the
        // settlement total is recomputed locally. Nothing is posted here; updataDelivery sends the
        // label's value during payment.
        String deliveryText = mDetail_tv_delivery.getText().toString();
        EditTextDialog editTextDialog = EditTextDialog.BuildDialog(this, R.style.MyDialogStyle);
        editTextDialog.setTitle("修改运费")
                .setOneEdit_hint("请输入金额")
                .setLeftTextOrOnClick("取消", new EditTextDialog.OnEditTextDialogClickCancel() {
                    @Override
                    public void onCancelClick() {

                    }
                })
                .setRightTextOrOnClick("确定", new EditTextDialog.OnEditTextDialogClickConfirm() {
                    @Override
                    public void onConfirmClick(EditTextDialog.DataInfo info) {
                        String price = info.getEditInfo1();
                        // Whatever is typed is stored with a ¥ prefix. The totals and
                        // updataDelivery later strip that prefix and parse the rest, so the label
                        // is the fee's only store.
                        mDetail_tv_real_delivery.setText("¥" + price);
                        String onVisitFee = mDetail_tv_real_delivery.getText().toString().replace("¥", "");
                        long deliveryFee = AmountUtils.changeY2FLong(onVisitFee);
                        List<ClothesBean> cuntClothesList = new ArrayList<>();
                            try {
                                // Recomputes with the new fee, over the listed clothes in full mode
                                // and the selection in partial mode. The fee is added whenever the
                                // footer shows.
                                if (isAllPay) {
                                    cuntClothesList = mClothes;
                                } else {
                                    cuntClothesList = seletClothesList;
                                }
                                long count = 0;
                                for (ClothesBean clothesInfo : cuntClothesList) {
                                    if (clothesInfo.getDryClean() != null && clothesInfo.getDryClean().size() > 0) {
                                        if (clothesInfo.getRealFee() != null) {
                                            count += clothesInfo.getRealFee();
                                        } else {
                                            count += clothesInfo.getOriginalPrice();
                                        }
                                    }
                                    long backFee = clothesInfo.getBackFee();
                                    if (backFee != 0) {
                                        count += backFee;
                                    }
                                }
                                if (detail_ll_foot_urgent.getVisibility() == View.VISIBLE) {
                                    count += ordersBean.getUrgentFee();
                                }
                                if (detail_ll_foot.getVisibility() == View.VISIBLE) {
                                    count += deliveryFee;
                                }
                                if (count != 0) {
                                    try {
                                        settle_account_tv_pay_money.setText("结算金额: ¥" + AmountUtils.changeF2Y(count));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        OkLogger.i("---onActivityResult----：" + requestCode);
        // Result codes 31 and 32 are handled whatever the request code. Each posts an
        // UpDataListEvent, type 0 or 17, then closes this screen.
        if (resultCode == 31) {//非洗后结算 从支付界面跳转到这里-完成
            EventBus.getDefault().post(new UpDataListEvent(0));
            finish();
            return;
        } else if (resultCode == 32) {//洗后结算
            OkLogger.i("---洗后结算第一次");
            EventBus.getDefault().post(new UpDataListEvent(17));
            finish();
            return;
        }
        //欠款
        if (requestCode == 17 && resultCode == RESULT_OK) {
            mMoreRequestDialogUtil.show();
            selectArrearage(DETERMINETYPE.INIT_ORDER);
        }
        // The parent handler runs after this screen's own checks, and only when neither result
        // code closed the screen.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 查询用户信息及欠款
     */
    private void selectArrearage(DETERMINETYPE whichLook) {
        // Fetches the member by the order's userId and originalMid. It fills the badge, group
        // tags, name, phone, avatar, balance and debt row. A null member or a failed call shows an
        // error dialog whose confirm closes the screen.
        PostRequest<LzyResponse<MemberBean>> post = OkGo.post("https://api.laundry.example/acc/soa/appApi/findUserByParam");
        post.tag(this);
        post.params("userId", userId);
        post.params("originalMid", merchantId);
        post.execute(new JsonCallback<LzyResponse<MemberBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<MemberBean>> response) {
                // The dialog is dismissed before the null check, so both outcomes release it.
                memberBean = response.body().getData();
                mMoreRequestDialogUtil.dismiss();
                if (memberBean != null) {
                    // The annual-card badge shows only when getAnnualcard() is 1.
                    if (memberBean.getAnnualcard() == 1) {//是否年卡会员
                        iv_memberSign.setVisibility(View.VISIBLE);
                    } else {
                        iv_memberSign.setVisibility(View.GONE);
                    }
                    // Example: group type 1 picks the 有价值 icon and label, and 2 the 高价值 pair. Any
                    // other value keeps the 非活跃 default. The drawable goes to the left of the
                    // first tag.
                    int defaultGroupType = memberBean.getDefaultGroupType();
                    String groupName = memberBean.getGroupName();
                    int group_type_iamge = R.mipmap.ic_member_fhy;
                    String groupType = "非活跃客户";
                    if (defaultGroupType == 1) {
                        group_type_iamge = R.mipmap.icon_member_yjz;
                        groupType = "有价值客户";
                    } else if (defaultGroupType == 2) {
                        group_type_iamge = R.mipmap.icon_member_gjz;
                        groupType = "高价值客户";
                    }
                    Drawable dra = getResources().getDrawable(group_type_iamge);
                    //要让Drawable有效，必须设置Bounds
                    dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
                    tv_group_type_one.setCompoundDrawables(dra, null, null, null);
                    tv_group_type_one.setText(groupType);
                    tv_group_type_one.setVisibility(View.VISIBLE);
                    // The second tag is only ever made visible, and only when the member has a
                    // group name.
                    if (!TextUtils.isEmpty(groupName)) {
                        tv_group_type_two.setText(groupName);
                        tv_group_type_two.setVisibility(View.VISIBLE);
                    }

                    String mName = "暂无姓名";
                    name = memberBean.getName();
                    WxInfoBean wxInfo = memberBean.getWxInfo();
                    // A non-blank name is shown as is. A null, empty or single-space name falls
                    // back to the wxInfo nickname, and without one to the 暂无姓名 placeholder.
                    if (!TextUtils.isEmpty(name) && !" ".equals(name)) {
                        mName = name;
                    } else if (wxInfo != null && !TextUtils.isEmpty(wxInfo.getNickName())) {
                        mName = wxInfo.getNickName();
                    }
                    tv_name.setText(mName);
                    phone = memberBean.getPhone();
                    if (phone != null && phone.length() > 0) {
                        tv_phone.setText(phone);
                    } else {
                        tv_phone.setText("");
                    }
                    // The wxInfo avatar loads only for URLs starting with http, resized to 100×100
                    // and passed through CircleTransform. Without wxInfo the default head image is
                    // set. A failing URL check leaves the view as it was.
                    if (wxInfo != null) {
                        String avatarUrl = wxInfo.getAvatarUrl();
                        if (avatarUrl != null && avatarUrl.startsWith("http")) {
                            try {
                                // Any exception from the Picasso call is swallowed, so a bad
                                // avatar never blocks the rest of the member display.
                                Picasso.with(ChangeSettleAccountActivity.this).load(avatarUrl).resize(100, 100).transform(new CircleTransform()).into(img_head);
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        img_head.setImageResource(R.mipmap.ic_img_head);
                    }
                    long balance = memberBean.getBalance();
                    try {
                        // Balance uses changeF2YAndZero, unlike the other amounts here, which use
                        // changeF2Y.
                        tv_balance.setText(AmountUtils.changeF2YAndZero(balance));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    long debtFee = memberBean.getDebtFee();
                    // A zero debt hides the arrears row. Otherwise the amount is shown with a
                    // leading minus sign.
                    if (debtFee == 0) {
                        rlxiaozhang.setVisibility(View.GONE);
                    } else {
                        rlxiaozhang.setVisibility(View.VISIBLE);
                        try {
                            tv_money.setText("- ¥" + AmountUtils.changeF2Y(debtFee));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A successful response with no member data gets the 无该用户 dialog; confirming
                    // it closes the screen.
                    HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                    DialogUtils.showMessageDialog(ChangeSettleAccountActivity.this, R.mipmap.img_error, "无该用户", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
                mMoreRequestDialogUtil.dismiss();
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(ChangeSettleAccountActivity.this, R.mipmap.img_error, "用户信息获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
        });

    }

    /**
     * 拨打电话
     */
    private void cellPhone() {
        // Places the call directly with ACTION_CALL when CALL_PHONE is held. Otherwise it hands
        // off to requestEasyPermissions, and the call is not placed in this pass.
        if (EasyPermissions.hasPermissions(this, callPerssiom)) {
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
            // NEW_TASK lets the dialler start as its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            requestEasyPermissions();
        }
    }

    private void requestEasyPermissions() {
        // Shows the explanation banner first, then requests with request code 1. EasyPermissions
        // reports back through onPermissionsGranted or onPermissionsDenied, via
        // onRequestPermissionsResult.
        ToolsUtils.showTopDialog(this, "使用【拨打电话】权限说明：", "为了实现拔打联系人电话，需要访问您的【拨打电话】权限，您如果拒绝开启，将无法使用上述功能。");
        EasyPermissions.requestPermissions(this, "请允许使用拨打电话权限，以便呼叫联系人。", 1, callPerssiom);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Once a permission is permanently denied, only the app settings screen can grant it, so
        // this dialog leads there.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限").setTitle("必需权限").build().show();
        } else {
            EasyPermissions.hasPermissions(this, callPerssiom);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OkLogger.i("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        // Forwards the system result to EasyPermissions, which dispatches it to the
        // PermissionCallbacks methods of this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 加载店铺信息
     */
    private void loadShopActivity() {
        // Fetches the merchant profile with no order parameters. On success it caches the profile,
        // sets the discount line and delivery options, then starts getOrderById(INIT_ORDER). The
        // order is therefore read only after saBean holds its delivery default.
        PostRequest<LzyResponse<ShopBean>> post = OkGo.post("https://api.laundry.example/acc/soa/appApi/getMerchantInfoById");
        post.tag(this);
        post.execute(new JsonCallback<LzyResponse<ShopBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<ShopBean>> response) {
                ShopBean shopBean = response.body().getData();
                Gson gson = new Gson();
                // Gson serialises the whole profile, stored through SPUtils under "shopData". The
                // sale QR code gets its own key, but only when present.
                String json = gson.toJson(shopBean);
                SPUtils.put(ChangeSettleAccountActivity.this, "shopData", json);
                if (shopBean.getExclusiveSaleQrCode() != null) {
                    SPUtils.put(ChangeSettleAccountActivity.this, "exclusiveSaleQrCode", shopBean.getExclusiveSaleQrCode());
                }
                // The discount line shows only when both rule times exist and the current time
                // lies between them, inclusive at both ends. Otherwise it is blanked.
                long currentTime = System.currentTimeMillis();
                ShopBean.DiscountRuleBean discountRule = shopBean.getDiscountRule();
                if (discountRule != null) {
                    ShopBean.UpdateTimeBean startTime = discountRule.getStartTime();
                    ShopBean.UpdateTimeBean endTime = discountRule.getEndTime();
                    if (startTime != null && endTime != null) {
                        //当前时间是否在活动时间内
                        if (currentTime >= startTime.get$date() && currentTime <= endTime.get$date()) {
                            // Example: count 5 and price 5050 read as 满5件 and 满50元. The integer
                            // division by 100 drops the remainder of 50.
                            tv_activity.setText("*门店活动: 满" + discountRule.getCount() + "件免配送费   满" + discountRule.getPrice() / 100 + "元免配送费");
                        } else {
                            tv_activity.setText("");
                        }
                    } else {
                        tv_activity.setText("");
                    }
                } else {
                    tv_activity.setText("");
                }
                //交接方式
                ShopBean.HandoverBean handover = shopBean.getHandover();
                // Without a handover block saBean keeps delivery type 0 and both radios keep their
                // layout visibility.
                if (handover != null) {
                    //门店自取
                    ShopBeanSwitch atShop = handover.getAtShop();
                    //上门送件
                    ShopBeanSwitch onVisit = handover.getOnVisit();
                    // Once handover exists, both switch objects are read without null checks.
                    boolean shopOn = atShop.isOn();
                    boolean visitOn = onVisit.isOn();
                    boolean shopDefaultX = atShop.isDefaultX();
                    boolean visitDefaultX = onVisit.isDefaultX();

                    // Example: visit on and shop off gives default 1, showing only the visit
                    // radio. Shop on and visit off gives 2 with only the shop radio. With both or
                    // neither on, the shop default flag wins, then the visit flag, else 0, and
                    // both radios show.
                    if (visitOn && !shopOn) {
                        saBean.setDeliverType(1);
                        rb1_delivertype.setVisibility(View.VISIBLE);
                        rb2_delivertype.setVisibility(View.GONE);
                    } else if (shopOn && !visitOn) {
                        saBean.setDeliverType(2);
                        rb1_delivertype.setVisibility(View.GONE);
                        rb2_delivertype.setVisibility(View.VISIBLE);
                    } else {
                        if (shopDefaultX) {
                            saBean.setDeliverType(2);
                        } else if (visitDefaultX) {
                            saBean.setDeliverType(1);
                        } else {
                            saBean.setDeliverType(0);
                        }
                        rb1_delivertype.setVisibility(View.VISIBLE);
                        rb2_delivertype.setVisibility(View.VISIBLE);
                    }
                }
                //加载完店铺信息再加载订单详情
                getOrderById(DETERMINETYPE.INIT_ORDER);
            }

            @Override
            public void onError(Response<LzyResponse<ShopBean>> response) {
                // Failure shows a dialog but does not finish. The order is never fetched, so
                // ordersBean stays null and payment() returns at once.
                mMoreRequestDialogUtil.dismiss();
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(ChangeSettleAccountActivity.this, R.mipmap.img_error, "店铺信息获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Fetches the order and acts by type. INIT_ORDER sets up the whole screen and SETTLE_ORDER
     * refreshes only the delivery fees. In this class the method is called only with those two
     * types, and every type then reaches the shared recomputation after the switch.
     */
    private void getOrderById(DETERMINETYPE type) {
        PostRequest<LzyResponse<OrdersBean>> post = OkGo.post("https://api.laundry.example/acc/soa/appApi/getBaseOrderById");
        post.tag(this);
        post.params("orderId", mOrderId);
        post.execute(new JsonCallback<LzyResponse<OrdersBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                switch (type) {
                    case INIT_ORDER:
                        ordersBean = response.body().getData();
                        // userId and merchantId must be set here, before selectArrearage below
                        // reads them.
                        userId = ordersBean.getUserId().get$oid();
                        merchantId = ordersBean.getOriginalMid(ChangeSettleAccountActivity.this);
                        int settlingMethod = ordersBean.getSettlingMethod();
                        OkLogger.i("settlingMethod" + settlingMethod);
                        //订单未设置结算方式时取默认配置
                        if (settlingMethod == 0) {
                            // The shop default in saBean replaces an unset method, but only for
                            // choosing the labels below.
                            settlingMethod = saBean.getSettlingMethod();
                        }
                        // From the order-creation flow the labels show wash-after settlement and
                        // 去结算, whatever the method value is.
                        if (programSource) {
                            tv_next_pay.setText("去结算");
                            tv_settlement.setText("结算方式: 洗后结算");
                        } else {
                            if (settlingMethod == 1) {//开单即结算
                                tv_settlement.setText("结算方式: 现在结算");
                                tv_next_pay.setText("去结算");
                            } else if (settlingMethod == 2) {
                                tv_settlement.setText("结算方式: 洗后结算");
                                tv_next_pay.setText("去开单");
                            } else {//其他情况默认开单即结算
                                // Only this branch writes a method back to the order. An unknown
                                // value, or 0 left after the fallback, becomes 1 so that payment()
                                // will not stop on it.
                                ordersBean.setSettlingMethod(1);
                                tv_settlement.setText("结算方式: 现在结算");
                                tv_next_pay.setText("去结算");
                            }
                        }

                        int deliverType = ordersBean.getDeliverType();
                        //订单未设置交付方式时取店铺配置
                        if (deliverType == 0) {
                            // An unset type takes the shop default. The radio listener later
                            // stores whichever radio gets checked onto the order.
                            deliverType = saBean.getDeliverType();
                        }
                        // setChecked runs initDelivertype's listener when it changes the checked
                        // button, which posts updateOrder(SETTLE_ORDER). A type still 0 checks
                        // nothing and sets no delivery label, and payment() later asks for a
                        // choice.
                        if (deliverType == 1) {//上门送件
                            tv_delivery.setVisibility(View.VISIBLE);
                            tv_delivery.setText("交付方式: 上门送件");
                            rb1_delivertype.setChecked(true);
                        } else if (deliverType == 2) {//门店自取
                            tv_delivery.setVisibility(View.VISIBLE);
                            tv_delivery.setText("交付方式: 门店自取");
                            rb2_delivertype.setChecked(true);
                        }
                        //查询欠款
                        selectArrearage(DETERMINETYPE.INIT_ORDER);

                        // updateUi runs synchronously, before any callback from the requests
                        // posted above. mCommonAdapter therefore exists when the SETTLE_ORDER
                        // branch redraws.
                        updateUi();
                        break;
                    case SETTLE_ORDER:
                        // Only the two visit fees are copied from the fresh order. Everything else
                        // on ordersBean, including the delivery type just set, is kept.
                        OrdersBean ordersBeanTemp = response.body().getData();
                        ordersBean.setOnVisitFeeBak(ordersBeanTemp.getOnVisitFeeBak());
                        ordersBean.setOnVisitFee(ordersBeanTemp.getOnVisitFee());
                        long onVisitFeeBak = ordersBean.getOnVisitFeeBak();
                        long onVisitFee = ordersBean.getOnVisitFee();
                        // Example: onVisitFeeBak 800 and onVisitFee 500 show the row with 800 as
                        // the listed fee and 500 in the real-delivery label that totals read back.
                        // onVisitFeeBak 0 hides the row, so the delivery fee stops counting.
                        if (onVisitFeeBak != 0) {
                            detail_ll_foot.setVisibility(View.VISIBLE);
                            try {
                                mDetail_tv_delivery.setText("¥" + AmountUtils.changeF2Y(onVisitFeeBak));
                                mDetail_tv_real_delivery.setText("¥" + AmountUtils.changeF2Y(onVisitFee));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            detail_ll_foot.setVisibility(View.GONE);
                        }
                        mCommonAdapter.notifyDataSetChanged();
                        mMoreRequestDialogUtil.dismiss();
                        // Only the first SETTLE_ORDER response writes a total over every row in
                        // mClothes. Later delivery changes rely on the recomputation after the
                        // switch.
                        if (isFirst) {
                            try {
                                long count = 0;
                                for (ClothesBean clothesInfo : mClothes) {
                                    if (clothesInfo.getDryClean() != null && clothesInfo.getDryClean().size() > 0) {
                                        if (clothesInfo.getRealFee() != null) {
                                            count += clothesInfo.getRealFee();
                                        } else {
                                            count += clothesInfo.getOriginalPrice();
                                        }
                                    }
                                    long backFee = clothesInfo.getBackFee();
                                    if (backFee != 0) {
                                        count += backFee;
                                    }
                                }
                                if (detail_ll_foot_urgent.getVisibility() == View.VISIBLE) {
                                    count += ordersBean.getUrgentFee();
                                }
                                if (detail_ll_foot.getVisibility() == View.VISIBLE) {
                                    String onVisitFees = mDetail_tv_real_delivery.getText().toString().replace("¥", "");
                                    count += AmountUtils.changeY2FLong(onVisitFees);
                                }
                                if (count != 0) {
                                    try {
                                        settle_account_tv_pay_money.setText("结算金额: ¥" + AmountUtils.changeF2Y(count));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            isFirst = false;
                        }
                        break;
                    // Neither of these types has its own handling here. Both go straight to the
                    // shared recomputation below.
                    case UPDATE_ORDER:

                        break;
                    case AFTER_ORDER:

                        break;
                }
                // Runs after every branch above, INIT_ORDER included. It adds the prices and back
                // fees of the selected clothes, plus the urgent fee and, with isPs on, the delivery
                // fee when their footers show. It writes the label only when that sum is non-zero,
                // so with nothing selected the amount set by the branch above is kept.
                try {
                    long count = 0;
                    for (ClothesBean clothesInfo : seletClothesList) {
                        if (clothesInfo.getDryClean() != null && clothesInfo.getDryClean().size() > 0) {
                            if (clothesInfo.getRealFee() != null) {
                                count += clothesInfo.getRealFee();
                            } else {
                                count += clothesInfo.getOriginalPrice();
                            }
                        }
                        long backFee = clothesInfo.getBackFee();
                        if (backFee != 0) {
                            count += backFee;
                        }
                    }
                    if (seletClothesList.size() != 0) {
                        if (detail_ll_foot_urgent.getVisibility() == View.VISIBLE) {
                            count += ordersBean.getUrgentFee();
                        }
                        if (detail_ll_foot.getVisibility() == View.VISIBLE && isPs) {
                            String visitFee = mDetail_tv_real_delivery.getText().toString().replace("¥", "");
                            count += AmountUtils.changeY2FLong(visitFee);
                        }
                    }
                    if (count != 0) {
                        try {
                            settle_account_tv_pay_money.setText("结算金额: ¥" + AmountUtils.changeF2Y(count));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<LzyResponse<OrdersBean>> response) {
                mMoreRequestDialogUtil.dismiss();
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // Confirm closes the screen, and cancel only closes the dialog.
                DialogUtils.showMessageDialog(ChangeSettleAccountActivity.this, R.mipmap.img_error, "订单详情获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        finish();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * 更新上门费（送件费）
     */
    private void updataDelivery(String onVisitFee, DETERMINETYPE type) {
        // Saves the delivery fee from the label, then continues the pay chain that updateOrder
        // started. UPDATE_ORDER opens a pay screen, while AFTER_ORDER opens BillingOkActivity and
        // closes this one. The ¥ prefix is stripped before changeY2F converts the text.
        onVisitFee = onVisitFee.replace("¥", "");
        HttpParams httpParams = new HttpParams();
        httpParams.put("orderId", mOrderId);
        httpParams.put("onVisitFee", AmountUtils.changeY2F(onVisitFee));
        PostRequest<LzyResponse<OrdersBean>> post = OkGo.post(Urls.URL_setOnVisitFee);
        post.tag(ChangeSettleAccountActivity.this);
        post.params(httpParams);
        post.execute(new JsonCallback<LzyResponse<OrdersBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                mMoreRequestDialogUtil.dismiss();
                if (type == DETERMINETYPE.UPDATE_ORDER) {
                    // With no member loaded, it returns right after dismissing the dialog, with no
                    // message shown.
                    if (memberBean == null) {
                        return;
                    }
                    // The whole-order pay screen opens when usedClothesPay is not 1 and either
                    // full mode is on or every row is picked. Example: with 3 rows and
                    // usedClothesPay 0, picking all 3 opens PaySelectActivity and picking 2 opens
                    // ChangePaySelectActivity. usedClothesPay 1 always opens
                    // ChangePaySelectActivity.
                    if ((isAllPay && ordersBean.getUsedClothesPay() != 1) || (ordersBean.getUsedClothesPay() != 1 && mClothes.size() == seletClothesList.size())) {
                        Intent payIntent = new Intent(ChangeSettleAccountActivity.this, PaySelectActivity.class);
                        payIntent.putExtra("memberBean", memberBean);
                        payIntent.putExtra("orderId", mOrderId);
                        payIntent.putExtra("userId", userId);
                        payIntent.putExtra("orderNo", ordersBean.getOrderNo());
                        payIntent.putExtra("flag", programSource);
                        // Request code 30. The pay screen's result codes 31 and 32 are handled in
                        // onActivityResult.
                        startActivityForResult(payIntent, 30);
                    } else {
                        //结算衣服
                        Intent payIntent = new Intent(ChangeSettleAccountActivity.this, ChangePaySelectActivity.class);
                        // This per-item path forwards the clothes list plus the urgent and
                        // delivery fees whenever their rows show. The delivery extras are the two
                        // label texts with ¥ stripped. It passes no usedClothesPay extra.
                        payIntent.putExtra("memberBean", memberBean);
                        if (isAllPay) {
                            payIntent.putExtra("seletClothesList", (Serializable) mClothes);
                        } else {
                            payIntent.putExtra("seletClothesList", (Serializable) seletClothesList);
                        }
                        //加急费用
                        if (detail_ll_foot_urgent.getVisibility() == View.VISIBLE) {
                            payIntent.putExtra("urgentFee", ordersBean.getUrgentFee());
                            payIntent.putExtra("hasurgentFee", true);
                        }
                        //配送费用
                        if (detail_ll_foot.getVisibility() == View.VISIBLE) {
                            payIntent.putExtra("hasonVisitFee", true);
                            payIntent.putExtra("onVisitFee", mDetail_tv_real_delivery.getText().toString().replace("¥", ""));
                            payIntent.putExtra("yuanonVisitFee", mDetail_tv_delivery.getText().toString().replace("¥", ""));
                        }
                        payIntent.putExtra("orderId", mOrderId);
                        payIntent.putExtra("userId", userId);
                        payIntent.putExtra("orderNo", ordersBean.getOrderNo());
                        payIntent.putExtra("flag", programSource);
                        startActivityForResult(payIntent, 30);
                    }
                } else if (type == DETERMINETYPE.AFTER_ORDER) {
                    // For wash-after settlement the billing screen opens and this screen finishes,
                    // without waiting for a result.
                    Intent payIntent = new Intent(ChangeSettleAccountActivity.this, BillingOkActivity.class);
                    payIntent.putExtra("orderId", mOrderId);
                    startActivity(payIntent);
                    finish();
                }
            }

            @Override
            public void onError(Response<LzyResponse<OrdersBean>> response) {
                mMoreRequestDialogUtil.dismiss();
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(ChangeSettleAccountActivity.this, R.mipmap.img_error, "更新配送费用失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Builds the screen from ordersBean once. It filters unsettled clothes into mClothes, writes a
     * first total, creates the adapter, fills the header lines and order amount, and sets both
     * footer rows. It then checks a pay-type radio, which fires rg_paytype's listener when the
     * check changes.
     */
    private void updateUi() {
        int payFlag;
        long onAccountFee;
        List<ClothesBean> clothes = ordersBean.getClothes();
        paydUrgentFee = ordersBean.getPaydUrgentFee();
        // Example: payFlag 1 or 2 is left out. payFlag 4 with onAccountFee 300 is left out, but
        // with onAccountFee 0 it is kept, and payFlag 0 or 3 is kept.
        for (int i = 0; i < clothes.size(); i++) {
            payFlag = clothes.get(i).getPayFlag();
            onAccountFee = clothes.get(i).getOnAccountFee();
            if (payFlag != 1 && payFlag != 2 && !(payFlag == 4 && onAccountFee > 0)) {
                mClothes.add(clothes.get(i));
            }
        }
        // The first total counts item prices only, with no back, urgent or delivery fees. The
        // paytype listener and the SETTLE_ORDER response later overwrite it.
        try {
            long count = 0;
            for (ClothesBean clothesInfo : mClothes) {
                if (clothesInfo.getDryClean() != null && clothesInfo.getDryClean().size() > 0) {
                    if (clothesInfo.getRealFee() != null) {
                        count += clothesInfo.getRealFee();
                    } else {
                        count += clothesInfo.getOriginalPrice();
                    }
                }
            }
            if (count != 0) {
                try {
                    settle_account_tv_pay_money.setText("结算金额: ¥" + AmountUtils.changeF2Y(count));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each row is drawn from the item plus the screen's isAllPay and footer state. The click
        // handlers below capture the item and its position at bind time.
        mCommonAdapter = new CommonAdapter<ClothesBean>(ChangeSettleAccountActivity.this, mClothes, R.layout.item_change_detail) {
            @Override
            public void convertPosition(ViewHolder helper, ClothesBean item, int position) {

                helper.setText(R.id.detail_tv_name, item.getName());
                if (isAllPay) {
                    helper.setVisibility(R.id.select_iv, View.GONE);
                } else {
                    helper.setVisibility(R.id.select_iv, View.VISIBLE);
                }

                // isSelect is read from the item, so the selection survives redraws and mode
                // switches.
                if (item.isSelect) {
                    helper.setImageResource(R.id.select_iv, R.mipmap.xz_bk_sure);
                } else {
                    helper.setImageResource(R.id.select_iv, R.mipmap.xz_bk_nomal);
                }
                // Rows are striped by position, even white and odd blue. With both footer rows
                // hidden, the last row takes shape_corner_down when odd or shape_corner_down_white
                // when even. Example: with 3 rows and no footers the backgrounds are white, blue,
                // then corner-down white.
                if (detail_ll_foot.getVisibility() != View.VISIBLE && detail_ll_foot_urgent.getVisibility() != View.VISIBLE) {
                    if (position != 0 && position % 2 != 0) {
                        if (position != 0 && position % 2 != 0) {
                            if (position == mClothes.size() - 1) {
                                helper.setBackground(R.id.item, R.drawable.shape_corner_down);
                            } else {
                                helper.setBackground(R.id.item, R.drawable.bg_blue);
                            }
                        }
                    } else {
                        if (position == mClothes.size() - 1) {
                            helper.setBackground(R.id.item, R.drawable.shape_corner_down_white);
                        } else {
                            helper.setBackground(R.id.item, R.drawable.bg_white);
                        }
                    }
                } else {
                    // With a footer row showing, rows only alternate white and blue and no row
                    // gets the rounded background.
                    if (position == 0 || position % 2 == 0) {
                        helper.setBackground(R.id.item, R.drawable.bg_white);
                    } else {
                        if (position == 0 || position % 2 == 0) {

                        } else {
                            helper.setBackground(R.id.item, R.drawable.bg_blue);
                        }

                    }
                }
                //编辑
                if (isAllPay) {
                    // The edit icon shows only in partial mode, and only on picked rows.
                    helper.setVisibility(R.id.bianji_iv, View.INVISIBLE);
                } else {
                    if (item.isSelect) {
                        helper.setVisibility(R.id.bianji_iv, View.VISIBLE);
                    } else {
                        helper.setVisibility(R.id.bianji_iv, View.INVISIBLE);
                    }
                }
                try {
                    // The real-price text shows realFee when set and originalPrice otherwise. The
                    // price text always shows originalPrice.
                    long originalPrice = item.getOriginalPrice();
                    Long realPrice = item.getRealFee();
                    if (realPrice == null) {
                        helper.setText(R.id.detail_tv_real_price, AmountUtils.changeF2Y(originalPrice));
                    } else {
                        helper.setText(R.id.detail_tv_real_price, AmountUtils.changeF2Y(realPrice));
                    }
                    helper.setText(R.id.detail_tv_price, AmountUtils.changeF2Y(originalPrice));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ImageView detail_iv_edit = (ImageView) helper.getView(R.id.detail_iv_edit);

                ImageView detail_iv = (ImageView) helper.getView(R.id.detail_iv);
                TextView detail_tv = (TextView) helper.getView(R.id.detail_tv);

                boolean hasBackFee = item.isHasBackFee();
                long backFee = item.getBackFee();
                // With a back fee, the tick is on and the tag is "ok", and the edit icon shows.
                // The text is the amount, or the 有后项费用 placeholder while the amount is 0. The
                // tick's click handler reads this tag.
                if (hasBackFee) {
                    detail_iv.setTag("ok");
                    detail_iv.setImageResource(R.mipmap.xuanzhongyuan);
                    if (backFee != 0) {
                        try {
                            helper.setText(R.id.detail_tv, AmountUtils.changeF2Y(backFee));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        helper.setText(R.id.detail_tv, "有后项费用");
                    }
                    detail_iv_edit.setVisibility(View.VISIBLE);
                } else {
                    detail_iv.setTag("no");
                    helper.setText(R.id.detail_tv, "有后项费用");
                    detail_iv.setImageResource(R.mipmap.xuan_nomal);
                    detail_iv_edit.setVisibility(View.GONE);
                }

                RoundImageView iv_imgscroll = (RoundImageView) helper.getView(R.id.iv_imgscroll);
                List<FlawImgBwan> imgListName = item.getNameAllImg();
                // Only the first image is shown: its small variant when that is non-empty,
                // otherwise the full image, at 64dp.
                if (imgListName != null && imgListName.size() > 0) {
                    helper.setVisibility(R.id.iv_imgscroll, View.VISIBLE);
                    FlawImgBwan imgNameBean = imgListName.get(0);
                    if (StringUtils.isEmpty(imgNameBean.getSmallImg())) {
                        BGAImage.display(iv_imgscroll, R.mipmap.ic_placeimg, "https://oss.laundry.example/" + imgNameBean.getImg(), DisplayUtils.dip2px(ChangeSettleAccountActivity.this, 64));
                    } else {
                        BGAImage.display(iv_imgscroll, R.mipmap.ic_placeimg, "https://oss.laundry.example/" + imgNameBean.getSmallImg(), DisplayUtils.dip2px(ChangeSettleAccountActivity.this, 64));
                    }

                } else {
                    helper.setVisibility(R.id.iv_imgscroll, View.GONE);
                }
                // The activity is the context-menu listener. The menu is opened by the tap handler
                // below, only when the pictures count as recovered.
                iv_imgscroll.setOnCreateContextMenuListener(ChangeSettleAccountActivity.this);
                iv_imgscroll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isPictureRecovery()) {
                            iv_imgscroll.showContextMenu();
                        } else {
                            // Unrecovered pictures open a viewer: dialogView1 with the row
                            // position for status below 10, and dialogView otherwise.
                            if (item.getStatus() < 10) {
                                dialogView1.show(item, 0, position, ordersBean.getOrderNo(), ordersBean.getCreateTime().get$date());
                            } else {
                                dialogView.show(item, 0, ordersBean.getOrderNo(), ordersBean.getCreateTime().get$date());
                            }
                        }
                    }
                });
                //图片长按事件
                iv_imgscroll.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Consuming the long press keeps it from opening the context menu, so taps
                        // are the only way to reach it.
                        return true;
                    }
                });

                // The row tick toggles the item in seletClothesList, recomputes the partial total
                // and redraws every row.
                helper.setOnClickListener(
                        R.id.select_iv,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (item.isSelect) {
                                    mClothes.get(position).setSelect(false);
                                    String id = item.getId().get$oid();
                                    // Removes by id rather than by object reference, and stops at
                                    // the first match.
                                    for (int i = 0; i < seletClothesList.size(); i++) {
                                        if (seletClothesList.get(i).getId().get$oid().equals(id)) {
                                            seletClothesList.remove(i);
                                            break;
                                        }
                                    }

                                    // Removing the last pick shows 0. Otherwise the remaining
                                    // picks are summed.
                                    long count = 0;
                                    if (seletClothesList.size() == 0) {
                                        settle_account_tv_pay_money.setText("结算金额: ¥" + "0");
                                    } else {
                                        for (ClothesBean clothesInfo : seletClothesList) {
                                            if (clothesInfo.getDryClean() != null && clothesInfo.getDryClean().size() > 0) {
                                                if (clothesInfo.getRealFee() != null) {
                                                    count += clothesInfo.getRealFee();
                                                } else {
                                                    count += clothesInfo.getOriginalPrice();
                                                }
                                            }
                                            long backFee = clothesInfo.getBackFee();
                                            if (backFee != 0) {
                                                count += backFee;
                                            }
                                        }
                                        if (detail_ll_foot_urgent.getVisibility() == View.VISIBLE) {
                                            count += ordersBean.getUrgentFee();
                                        }
                                        // Here the delivery fee depends on isPs alone, not on
                                        // whether the delivery row shows.
                                        if (isPs) {
                                            String onVisitFee = mDetail_tv_real_delivery.getText().toString().replace("¥", "");
                                            count += AmountUtils.changeY2FLong(onVisitFee);
                                        }
                                        if (count != 0) {
                                            try {
                                                settle_account_tv_pay_money.setText("结算金额: ¥" + AmountUtils.changeF2Y(count));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                } else {
                                    // Adds without a duplicate check. The isSelect flag set below
                                    // sends the next tap on this row to the remove path.
                                    seletClothesList.add(item);
                                    long count = 0;
                                    for (ClothesBean clothesInfo : seletClothesList) {
                                        if (clothesInfo.getDryClean() != null && clothesInfo.getDryClean().size() > 0) {
                                            if (clothesInfo.getRealFee() != null) {
                                                count += clothesInfo.getRealFee();
                                            } else {
                                                count += clothesInfo.getOriginalPrice();
                                            }
                                        }
                                        long backFee = clothesInfo.getBackFee();
                                        if (backFee != 0) {
                                            count += backFee;
                                        }
                                    }
                                    if (detail_ll_foot_urgent.getVisibility() == View.VISIBLE) {
                                        count += ordersBean.getUrgentFee();
                                    }
                                    if (isPs) {
                                        String onVisitFee = mDetail_tv_real_delivery.getText().toString().replace("¥", "");
                                        count += AmountUtils.changeY2FLong(onVisitFee);
                                    }
                                    if (count != 0) {
                                        try {
                                            settle_account_tv_pay_money.setText("结算金额: ¥" + AmountUtils.changeF2Y(count));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    mClothes.get(position).setSelect(true);
                                }
                                mCommonAdapter.notifyDataSetChanged();
                            }
                        }
                );
                helper.setOnClickListener(
                        R.id.ll_bianji,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Price edits are allowed only on picked rows in partial mode. The
                                // confirmed amount goes through changeY2FLong to setClothePrice.
                                if (!item.isSelect) {
                                    return;
                                }
                                if (!isAllPay) {
                                    EditTextDialog editTextDialog = EditTextDialog.BuildDialog(ChangeSettleAccountActivity.this, R.style.MyDialogStyle);
                                    editTextDialog.setTitle("修改实付金额")
                                            .setOneEdit_hint("请输入金额")
                                            .setLeftTextOrOnClick("取消", new EditTextDialog.OnEditTextDialogClickCancel() {
                                                @Override
                                                public void onCancelClick() {

                                                }
                                            })
                                            .setRightTextOrOnClick("确定", new EditTextDialog.OnEditTextDialogClickConfirm() {
                                                @Override
                                                public void onConfirmClick(EditTextDialog.DataInfo info) {
                                                    String price = info.getEditInfo1();
                                                    setClothePrice(item.getId().get$oid(), AmountUtils.changeY2FLong(price), position);
                                                }
                                            })
                                            .show();
                                }
                            }
                        }
                );


                //有后项费用
                helper.setOnClickListener(
                        R.id.ll_detail_iv,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The direction comes from the tag set at bind time, not from the
                                // item. The image and tag change before signPay answers, and the
                                // next redraw rebuilds them from the item.
                                if (detail_iv.getTag().equals("ok")) {
                                    //取消后项费用
                                    detail_iv.setImageResource(R.drawable.detail_select);
                                    detail_iv.setTag("no");
                                    detail_iv_edit.setVisibility(View.GONE);
                                    mMoreRequestDialogUtil.show();
                                    // Clearing sends hasBackFee false with an amount of 0.
                                    signPay(item.getId().get$oid(), false, 0, position);

                                } else {
                                    detail_iv.setImageResource(R.drawable.detail_select_ok);
                                    detail_iv.setTag("ok");
                                    // This warning compares the order's own settling method, as
                                    // the detail_ll handler below does.
                                    if (ordersBean.getSettlingMethod() != 2) {
                                        Toast.makeText(mContext, "结算方式将自动调整为洗后结算", Toast.LENGTH_SHORT).show();
                                    }
                                    detail_iv_edit.setVisibility(View.VISIBLE);
                                    mMoreRequestDialogUtil.show();
                                    // Setting sends hasBackFee true with amount 0. The amount
                                    // itself is entered later through a detail_ll tap.
                                    signPay(item.getId().get$oid(), true, 0, position);
                                }
                            }
                        }
                );
                helper.setOnClickListener(
                        R.id.detail_ll,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OkLogger.i("--->detail_ll后项付费金额-->");
                                // hasBackFee was read when the row was bound. Without a back fee,
                                // the tap flags one with amount 0; with one, it asks for the
                                // amount.
                                if (!hasBackFee) {
                                    detail_iv.setImageResource(R.drawable.detail_select_ok);
                                    detail_iv.setTag("ok");
                                    if (ordersBean.getSettlingMethod() != 2) {
                                        Toast.makeText(mContext, "结算方式将自动调整为洗后结算", Toast.LENGTH_SHORT).show();
                                    }
                                    detail_iv_edit.setVisibility(View.VISIBLE);
                                    mMoreRequestDialogUtil.show();
                                    signPay(item.getId().get$oid(), true, 0, position);

                                } else {
                                    //弹框输入后项付费金额
                                    OkLogger.i("--->后项付费金额-->");
                                    String deliveryText = detail_tv.getText().toString();
                                    EditTextDialog editTextDialog = EditTextDialog.BuildDialog(ChangeSettleAccountActivity.this, R.style.MyDialogStyle);
                                    editTextDialog.setTitle("后项付费金额")
                                            .setOneEdit_hint("请输入金额")
                                            .setLeftTextOrOnClick("取消", new EditTextDialog.OnEditTextDialogClickCancel() {
                                                @Override
                                                public void onCancelClick() {

                                                }
                                            })
                                            .setRightTextOrOnClick("确定", new EditTextDialog.OnEditTextDialogClickConfirm() {
                                                @Override
                                                public void onConfirmClick(EditTextDialog.DataInfo info) {
                                                    String price = info.getEditInfo1();
                                                    mMoreRequestDialogUtil.show();
                                                    // Sends the typed amount, converted by
                                                    // changeY2FLong, with hasBackFee kept true.
                                                    signPay(item.getId().get$oid(), true, AmountUtils.changeY2FLong(price), position);
                                                }
                                            }).show();

                                }
                            }
                        }
                );

            }
        };
        // From here on the header lines, order amount and footers are filled for the loaded order.
        lv_detail.setAdapter(mCommonAdapter);
        tv_order_number.setText("订单编号: " + ordersBean.getOrderNo());
        CreateTimeBean cReceivedTimeBean = ordersBean.getCreateTime();
        if (cReceivedTimeBean != null) {
            tv_CReceivedTime.setText("开单时间: " + ToolsUtils.getData(cReceivedTimeBean.get$date()));
        } else {
            tv_CReceivedTime.setVisibility(View.GONE);
        }
        int size = mClothes.size();
        tv_clother_number.setText("衣物数量: " + size + "件");
        // The order amount differs from the settlement totals: it uses originalPrice even when
        // realFee is set, adds every back fee, and adds the listed fee onVisitFeeBak rather than
        // the real one. Its footer checks read visibility as it stands before the lines below set
        // it for this order.
        long count = 0;
        for (ClothesBean clothesInfo : mClothes) {
            if (clothesInfo.getDryClean() != null && clothesInfo.getDryClean().size() > 0) {
                if (clothesInfo.getOriginalPrice() != 0) {
                    count += clothesInfo.getOriginalPrice();
                }
            }
            long backFee = clothesInfo.getBackFee();
            if (backFee != 0) {
                count += backFee;
            }
        }
        if (detail_ll_foot_urgent.getVisibility() == View.VISIBLE) {
            count += ordersBean.getUrgentFee();
        }
        if (detail_ll_foot.getVisibility() == View.VISIBLE) {
            count += ordersBean.getOnVisitFeeBak();
        }
        if (count != 0) {
            try {
                tv_order_money.setText("订单金额: ¥" + AmountUtils.changeF2Y(count));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        long onVisitFeeBak = ordersBean.getOnVisitFeeBak();
        long onVisitFee = ordersBean.getOnVisitFee();
        // A non-zero listed fee shows the delivery row with both labels. The real-delivery label
        // becomes the value that totals, payment and updataDelivery read.
        if (onVisitFeeBak != 0) {
            detail_ll_foot.setVisibility(View.VISIBLE);
            try {
                mDetail_tv_delivery.setText("¥" + AmountUtils.changeF2Y(onVisitFeeBak));
                mDetail_tv_real_delivery.setText("¥" + AmountUtils.changeF2Y(onVisitFee));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            detail_ll_foot.setVisibility(View.GONE);
        }
        //加急
        boolean urgent = ordersBean.isUrgent();
        long urgentFee = ordersBean.getUrgentFee();

        // The urgent row shows only for an urgent order whose urgent fee is not yet paid, meaning
        // paydUrgentFee is not 1. Both labels show the same urgentFee.
        if (urgent && paydUrgentFee != 1) {
            detail_ll_foot_urgent.setVisibility(View.VISIBLE);
            try {
                detail_tv_urgent.setText("¥" + AmountUtils.changeF2Y(urgentFee));
                detail_tv_real_urgent.setText("¥" + AmountUtils.changeF2Y(urgentFee));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            detail_ll_foot_urgent.setVisibility(View.GONE);
        }

        // usedClothesPay 1 forces partial mode and hides the full-mode choice. Otherwise full mode
        // is checked and both choices stay available.
        if (ordersBean.getUsedClothesPay() == 1) {
            rb2_paytype.setChecked(true);
            rb1_paytype.setVisibility(View.GONE);
            rb2_paytype.setVisibility(View.VISIBLE);
        } else {
            rb1_paytype.setChecked(true);
            rb1_paytype.setVisibility(View.VISIBLE);
            rb2_paytype.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断衣物图片是否已回收
     */
    public boolean isPictureRecovery() {
        // Because && binds tighter than ||, pictures count as recovered when the order is older
        // than year and has no fixImgTime, or whenever fixing is 1. Example: created 400 days ago
        // with no fix time gives true. Created 400 days ago with a fix time and fixing 0 gives
        // false.
        boolean isPrecovery = false;
        long currentTime = System.currentTimeMillis();
        long createTime = ordersBean.getCreateTime().get$date();
        int fixing = ordersBean.getFixing();
        if ((currentTime - createTime) > year && ordersBean.getFixImgTime() == null || fixing == 1) {
            isPrecovery = true;
        }
        return isPrecovery;
    }

    /**
     * 修改订单
     */
    private void updateOrder(DETERMINETYPE type) {
        // Posts the settling method, delivery type, employee id from SPUtils, userId and
        // originalMid, then continues by type. SETTLE_ORDER refetches the order. UPDATE_ORDER
        // saves the delivery fee or opens a pay screen. AFTER_ORDER saves the fee or opens
        // BillingOkActivity.
        PostRequest<LzyResponse<Void>> post = OkGo.post("https://api.laundry.example/acc/soa/appApi/updateOrderInfo");
        post.tag(this).params("orderId", mOrderId);
        post.params("settlingMethod", ordersBean.getSettlingMethod());
        post.params("deliverType", ordersBean.getDeliverType());
        post.params("workerId", (String) SPUtils.get(this, "employeeId", ""));
        post.params("userId", userId);
        post.params("originalMid", ordersBean.getOriginalMid(this));
        post.execute(new JsonCallback<LzyResponse<Void>>() {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                if (type == DETERMINETYPE.SETTLE_ORDER) {

                    // The dialog stays up until the SETTLE_ORDER branch of getOrderById dismisses
                    // it.
                    getOrderById(DETERMINETYPE.SETTLE_ORDER);

                } else if (type == DETERMINETYPE.UPDATE_ORDER) {
                    // The delivery fee is saved first only when its row shows and isPs is on.
                    // updataDelivery then opens the pay screen itself.
                    if (detail_ll_foot.getVisibility() == View.VISIBLE && isPs) {
                        String onVisitFee = mDetail_tv_real_delivery.getText().toString();
                        updataDelivery(onVisitFee, type);
                    } else {
                        mMoreRequestDialogUtil.dismiss();
                        // Without a member there is nothing to forward, so the user is told data
                        // is still loading.
                        if (memberBean == null) {
                            Toast.makeText(ChangeSettleAccountActivity.this, "数据加载中...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Same screen choice as in updataDelivery: the whole-order screen for full
                        // mode or a full selection, unless usedClothesPay is 1.
                        if ((isAllPay && ordersBean.getUsedClothesPay() != 1) || (ordersBean.getUsedClothesPay() != 1 && mClothes.size() == seletClothesList.size())) {
                            Intent payIntent = new Intent(ChangeSettleAccountActivity.this, PaySelectActivity.class);
                            payIntent.putExtra("memberBean", memberBean);
                            payIntent.putExtra("orderId", mOrderId);
                            payIntent.putExtra("userId", userId);
                            payIntent.putExtra("orderNo", ordersBean.getOrderNo());
                            payIntent.putExtra("flag", programSource);
                            startActivityForResult(payIntent, 30);
                        } else {
                            //结算衣服
                            Intent payIntent = new Intent(ChangeSettleAccountActivity.this, ChangePaySelectActivity.class);
                            payIntent.putExtra("memberBean", memberBean);
                            if (isAllPay) {
                                payIntent.putExtra("seletClothesList", (Serializable) mClothes);
                            } else {
                                payIntent.putExtra("seletClothesList", (Serializable) seletClothesList);
                            }
                            payIntent.putExtra("orderId", mOrderId);
                            //加急费用
                            if (detail_ll_foot_urgent.getVisibility() == View.VISIBLE) {
                                payIntent.putExtra("urgentFee", ordersBean.getUrgentFee());
                                payIntent.putExtra("hasurgentFee", true);
                            }
                            // This path forwards usedClothesPay but no delivery extras, since it
                            // runs only when the delivery fee is not being saved.
                            payIntent.putExtra("usedClothesPay", ordersBean.getUsedClothesPay());
                            payIntent.putExtra("userId", userId);
                            payIntent.putExtra("orderNo", ordersBean.getOrderNo());
                            payIntent.putExtra("flag", programSource);
                            startActivityForResult(payIntent, 30);
                        }
                    }
                } else if (type == DETERMINETYPE.AFTER_ORDER) {
                    // Wash-after saves the delivery fee whenever its row shows, with no isPs
                    // check.
                    if (detail_ll_foot.getVisibility() == View.VISIBLE) {
                        String onVisitFee = mDetail_tv_real_delivery.getText().toString();
                        updataDelivery(onVisitFee, type);
                    } else {
                        mMoreRequestDialogUtil.dismiss();
                        Intent payIntent = new Intent(ChangeSettleAccountActivity.this, BillingOkActivity.class);
                        payIntent.putExtra("orderId", mOrderId);
                        startActivity(payIntent);
                        finish();
                    }
                }
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                mMoreRequestDialogUtil.dismiss();
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(ChangeSettleAccountActivity.this, R.mipmap.img_error, "更新订单失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Posts a JSON body with the order id, clothes id and new real price. On success it stores the
     * price on the row and on any matching picked entry, then recomputes the partial total.
     */
    private void setClothePrice(String clothesId, long price, int position) {
        JSONObject body = new JSONObject();
        try {
            body.put("orderId", mOrderId);
            body.put("clothesId", clothesId);
            body.put("price", price);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This request uses DialogCallback rather than the shared loading dialog.
        PostRequest<LzyResponse<CancelDocInfo>> post = OkGo.post("https://gw.laundry.example/order/acc/soa/clothes/setClothePrice");
        post.tag(this).upJson(body);
        post.execute(new DialogCallback<LzyResponse<CancelDocInfo>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<CancelDocInfo>> response) {
                mClothes.get(position).setRealFee(price);
                mCommonAdapter.notifyDataSetChanged();
                // Matches picked entries by id and updates each one that matches.
                for (int i = 0; i < seletClothesList.size(); i++) {
                    if (mClothes.get(position).getId().get$oid().equals(seletClothesList.get(i).getId().get$oid())) {
                        seletClothesList.get(i).setRealFee(price);

                    }
                }
                if (seletClothesList.size() == 0) {
                    settle_account_tv_pay_money.setText("结算金额: ¥" + "0");
                } else {
                    try {
                        long count = 0;
                        for (ClothesBean clothesInfo : seletClothesList) {
                            if (clothesInfo.getDryClean() != null && clothesInfo.getDryClean().size() > 0) {
                                if (clothesInfo.getRealFee() != null) {
                                    count += clothesInfo.getRealFee();
                                } else {
                                    count += clothesInfo.getOriginalPrice();
                                }
                            }
                            long backFee = clothesInfo.getBackFee();
                            if (backFee != 0) {
                                count += backFee;
                            }
                        }
                        if (detail_ll_foot_urgent.getVisibility() == View.VISIBLE) {
                            count += ordersBean.getUrgentFee();
                        }
                        // Here the delivery fee counts whenever its row shows, with no isPs check.
                        if (detail_ll_foot.getVisibility() == View.VISIBLE) {
                            String onVisitFee = mDetail_tv_real_delivery.getText().toString().replace("¥", "");
                            count += AmountUtils.changeY2FLong(onVisitFee);
                        }
                        if (count != 0) {
                            try {
                                settle_account_tv_pay_money.setText("结算金额: ¥" + AmountUtils.changeF2Y(count));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Response<LzyResponse<CancelDocInfo>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // Confirm also closes the screen.
                DialogUtils.showMessageDialog(ChangeSettleAccountActivity.this, R.mipmap.img_error, "实付金额修改失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
        });

    }

    /**
     * 给衣服设置有后项费用
     *
     * @param cid        衣服的id
     * @param hasBackFee 是否有后项费用
     */
    private void signPay(String cid, boolean hasBackFee, long backFee, int position) {
        // Posts the order id, clothes id, flag and amount. On success it mirrors the flag and
        // amount onto the row at position in mClothes and redraws, which also rebuilds that row's
        // tick from the item.
        PostRequest<LzyResponse<Void>> post = OkGo.post(Urls.URL_setClothesBakInfo);
        post.tag(this)
                .params("orderId", mOrderId)
                .params("cid", cid)
                .params("hasBackFee", hasBackFee);
        post.params("backFee", backFee);
        post.execute(new JsonCallback<LzyResponse<Void>>() {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                mClothes.get(position).setHasBackFee(hasBackFee);
                mClothes.get(position).setBackFee(backFee);
                mCommonAdapter.notifyDataSetChanged();
                mMoreRequestDialogUtil.dismiss();
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                mMoreRequestDialogUtil.dismiss();
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(ChangeSettleAccountActivity.this, R.mipmap.img_error, "更新订单失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the subscriber registered in initUI before the activity is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(UpDataListEvent upDataListEvent) {
        // UpDataListEvent types 16 and 25 close this screen, and other types are ignored.
        if (upDataListEvent.getType() == 16 || upDataListEvent.getType() == 25) {
            finish();
        }
    }

    //查看后项费用定义
    private void hintConsequent() {
        // Shows the back-fee explanation from resources, with a single button that only dismisses
        // the dialog.
        NotifyDialog notifyDialog = NotifyDialog.BuildDialog(this, R.style.MyDialogStyle);
        notifyDialog.setTitle("后项付费")
                .setContent1(getResources().getString(R.string.settleaccount_str))
                .setRightTextOrOnClick("我知道了", null)
                .show();
    }

    /**
     * 展开或收起费用明细
     */
    private void expendFeeShowOrHide() {
        // Toggles the clothes list and flips the arrow icon to match.
        if (lv_detail.getVisibility() == View.GONE) {
            lv_detail.setVisibility(View.VISIBLE);
            img_icon.setImageResource(R.mipmap.up);
        } else {
            lv_detail.setVisibility(View.GONE);
            img_icon.setImageResource(R.mipmap.down);
        }
    }

    /**
     * Tells a request's callback what to do next: INIT_ORDER for the first load, SETTLE_ORDER
     * after a delivery change, UPDATE_ORDER for the pay-now path and AFTER_ORDER for wash-after
     * settlement.
     */
    enum DETERMINETYPE {
        INIT_ORDER,
        SETTLE_ORDER,
        UPDATE_ORDER,
        AFTER_ORDER,
    }
}
