/*
 * Runs the pre-settlement screen for one laundry order: it loads the store's delivery settings and
 * the order, shows the customer, the per-item prices with deferred ("back") fees and the delivery
 * and urgent fees, and lets staff choose settling method, delivery type and a full or partial
 * waiver. Control starts at initData, passes through loadShopActivity into
 * getOrderById(INIT_ORDER), which fills ordersBean and then calls memberShow and updateUi. User
 * changes go through updateOrder, which posts the settling method and delivery type and then, by
 * DETERMINETYPE, refreshes fees, sends the edited delivery fee through updataDelivery, or opens
 * the payment or billing screen. Waived orders go computeOrderRealFee, then upOrderRealFee, then
 * cashPay for a full waiver or payment selection for a partial one. ordersBean is shared by most
 * handlers and is set by the INIT_ORDER response, and most requests show the shared loading dialog
 * and dismiss it in their callbacks.
 */
package com.gallerel.xiyijiang.ui.activity.other.pay;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.dialog.lemondialog.LemonHello;
import com.dialog.lemondialog.LemonHelloAction;
import com.dialog.lemondialog.LemonHelloInfo;
import com.dialog.lemondialog.LemonHelloView;
import com.dialog.lemondialog.interfaces.LemonHelloActionDelegate;
import com.google.android.material.tabs.TabLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.CreateTimeBean;
import com.gallerel.xiyijiang.bean.DryCleanPriceBean;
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
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.ReceiveClothesActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.ReceiveScanActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.ArrearsActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.MoreRequestDialogUtil;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.gallerel.xiyijiang.widget.AutoListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.EditTextDialog;
import com.gallerel.xiyijiang.widget.dialog.NotifyDialog;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click listener for the header, footer, tab-free buttons and waiver toggles, and
 * receives EasyPermissions results for the call permission.
 */
public class SettleAccountActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private long lasttime;
    private TabLayout mTabLayout;
    private RelativeLayout rlxiaozhang, rl_expense, settle_account_rl_activity;

    private LinearLayout ll_consequent;

    private String userId;
    private String mOrderId;
    private String phone;
    private String name;
    /**
     * The one permission checked and requested through EasyPermissions.
     */
    private String[] callPerssiom = new String[]{Manifest.permission.CALL_PHONE};
    private String merchantId;
    private AutoListView lv_detail;
    private TextView tv_name, tv_phone, tv_balance, tv_money, tv_cancel, tv_delivery, tv_next_pay,
            tv_order_number, tv_order_money, tv_activity, tv_clother_number, tv_group_type_one,
            tv_group_type_two, tv_CReceivedTime, tv_settlement;
    private View mFoot;
    private TextView mDetail_tv_delivery, mDetail_tv_real_delivery, detail_tv_urgent,
            detail_tv_real_urgent, radioButtonFree, radioButtonPartFree,partFreeImage;

    private LinearLayout mDetail_ll_delivery, detail_ll_foot, detail_ll_foot_urgent, freeLayout;
    private ImageView img_head, img_icon, iv_memberSign;
    private CommonAdapter<ClothesBean> mCommonAdapter;
    /**
     * Holds the store-default delivery type computed in loadShopActivity; the INIT_ORDER branch
     * falls back on it when the order's own value is 0.
     */
    private SABean saBean;
    /**
     * Set in updateUi to the order's clothes list; signPay indexes it with the adapter position,
     * so it must be the list the adapter was built from.
     */
    private List<ClothesBean> mClothes;
    /**
     * Labels of the two tabs, index 0 settle now and index 1 settle after washing; onTabSelected
     * matches the selected tab by comparing its text to the second label's literal, so both must
     * change together.
     */
    private final String[] str = new String[]{"现在结算", "洗后结算"};
    private MoreRequestDialogUtil mMoreRequestDialogUtil;
    /**
     * Stays null until the INIT_ORDER response; a SETTLE_ORDER response copies only the delivery
     * fee fields into it, so local choices of settling method and delivery type survive refreshes.
     */
    private OrdersBean ordersBean;
    private RadioGroup rg_delivertype;
    private RadioButton rb1_delivertype, rb2_delivertype;
    private MemberBean memberBean;
    /**
     * Full-waiver flag; with isPartFree it decides whether a pay-now update goes on to
     * computeOrderRealFee instead of straight to payment selection.
     */
    private boolean isFree = false;
    /**
     * Partial-waiver flag; when true, updateOrder requires a nonzero amount in partFreeImage
     * before sending anything.
     */
    private boolean isPartFree = false;
    /**
     * Read from the "flag" extra; when true the tabs are hidden, the settlement label always reads
     * after washing, gotoPayment always takes the UPDATE_ORDER path and cashSuccess returns result
     * 32 instead of opening the billing screen.
     */
    private boolean programSource;
    /**
     * Amount still to collect under a partial waiver, parsed by AmountUtils.changeY2FLong from
     * partFreeImage's text in updateOrder and later sent as the fee to upOrderRealFee.
     */
    private long partFreeMoney;
    /**
     * The two toggle TextViews treat which of these two drawables sits on their left as their
     * on/off state, and onClick compares them by identity, so the same instances must be reused
     * everywhere.
     */
    private Drawable drawableDefalt;
    private Drawable drawableSelected;
    /**
     * Display text of the server-computed real fee before the waiver, filled by
     * computeOrderRealFee and passed to payment selection on the partial-waiver path.
     */
    String initialRealFee;

    @Override
    public int getLayoutId() {
        return R.layout.activity_settle_account;
    }

    /**
     * Binds the views, adds both tabs, attaches the list header and footer and prepares the waiver
     * toggles; listeners that read ordersBean are attached later in initData.
     */
    @Override
    public void initUI() {
        setToolBarTitle("预结算");
        // Paired with the unregister in onDestroy; onEvent closes this screen for event types 16
        // and 25.
        EventBus.getDefault().register(this);
        tv_name = findViewById(R.id.tv_name);
        tv_group_type_one = findViewById(R.id.tv_group_type_one);
        tv_group_type_two = findViewById(R.id.tv_group_type_two);
        tv_phone = findViewById(R.id.tv_phone);
        tv_balance = findViewById(R.id.tv_balance);

        img_head = findViewById(R.id.img_head);
        iv_memberSign = findViewById(R.id.iv_memberSign);
        rlxiaozhang = findViewById(R.id.settle_account_rl);
        tv_money = findViewById(R.id.settle_account_tv_money);
        tv_cancel = findViewById(R.id.settle_account_tv_cancel);

        tv_order_number = findViewById(R.id.settle_account_tv_order_number);
        tv_CReceivedTime = findViewById(R.id.settle_account_tv_CReceivedTime);
        tv_delivery = findViewById(R.id.settle_account_tv_delivery);
        tv_settlement = findViewById(R.id.settle_account_tv_settlement);
        tv_clother_number = findViewById(R.id.settle_account_tv_clother_number);
        tv_order_money = findViewById(R.id.settle_account_tv_order_money);

        tv_activity = findViewById(R.id.settle_account_tv_activity);

        tv_next_pay = findViewById(R.id.tv_next_pay);
        mTabLayout = findViewById(R.id.tabLayout);

        rg_delivertype = (RadioGroup) findViewById(R.id.rg_delivertype);
        rb1_delivertype = (RadioButton) findViewById(R.id.rb1_delivertype);
        rb2_delivertype = (RadioButton) findViewById(R.id.rb2_delivertype);
        //展开隐藏
        rl_expense = findViewById(R.id.rl_expense);
        img_icon = findViewById(R.id.img_icon);
        //详情
        lv_detail = findViewById(R.id.lv_detail);
        settle_account_rl_activity = findViewById(R.id.settle_account_rl_activity);

        // The tabs are added before initData attaches the selection listener, so the automatic
        // selection of the first added tab does not reach onTabSelected while ordersBean is still
        // null.
        mTabLayout.addTab(mTabLayout.newTab().setText(str[0]));
        mTabLayout.addTab(mTabLayout.newTab().setText(str[1]));


        tv_cancel.setOnClickListener(this);
        tv_next_pay.setOnClickListener(this);
        rl_expense.setOnClickListener(this);

        // Header inflated without a parent; its ll_consequent row opens the explanation of back
        // fees.
        View header = LayoutInflater.from(this).inflate(R.layout.item_detail_header, null);
        ll_consequent = header.findViewById(R.id.ll_consequent);
        ll_consequent.setOnClickListener(this);
        lv_detail.addHeaderView(header);
        // The footer carries the delivery-fee row and the urgent-fee row; their views are kept in
        // fields because updateUi and the SETTLE_ORDER response show, hide and rewrite them.
        mFoot = LayoutInflater.from(this).inflate(R.layout.item_detail_foot, null);
        detail_ll_foot = mFoot.findViewById(R.id.detail_ll_foot);
        mDetail_tv_delivery = mFoot.findViewById(R.id.detail_tv_delivery);
        mDetail_ll_delivery = mFoot.findViewById(R.id.detail_ll_delivery);
        mDetail_tv_real_delivery = mFoot.findViewById(R.id.detail_tv_real_delivery);
        mDetail_ll_delivery.setOnClickListener(this);

        detail_ll_foot_urgent = mFoot.findViewById(R.id.detail_ll_foot_urgent);
        detail_tv_urgent = mFoot.findViewById(R.id.detail_tv_urgent);
        detail_tv_real_urgent = mFoot.findViewById(R.id.detail_tv_real_urgent);
        lv_detail.addFooterView(mFoot);

        // freeLayout holds the two waiver toggles and the amount field; these are plain TextViews
        // that the code drives like radio buttons.
        freeLayout = (LinearLayout) findViewById(R.id.freeLayout);
        radioButtonFree = (TextView) findViewById(R.id.radioButtonFree);
        radioButtonPartFree = (TextView) findViewById(R.id.radioButtonPartFree);
        partFreeImage = findViewById(R.id.partFreeImage);

        drawableDefalt = getResources().getDrawable(R.drawable.detail_select);
        drawableSelected = getResources().getDrawable(R.drawable.detail_select_ok);

        // 这一步必须要做,否则不会显示.
        drawableDefalt.setBounds(0, 0, drawableDefalt.getMinimumWidth(), drawableDefalt.getMinimumHeight());
        // setCompoundDrawables draws nothing unless the drawable has bounds, so both get bounds
        // from their minimum size once here.
        drawableSelected.setBounds(0, 0, drawableSelected.getMinimumWidth(), drawableSelected.getMinimumHeight());

        // Both waiver toggles start in the off state, matching isFree and isPartFree being false.
        radioButtonFree.setCompoundDrawables(drawableDefalt, null, null, null);
        radioButtonPartFree.setCompoundDrawables(drawableDefalt, null, null, null);

        radioButtonFree.setOnClickListener(this);
        radioButtonPartFree.setOnClickListener(this);
        // partFreeImage works as an amount field: tapping it opens an input dialog and the
        // confirmed text is shown on it as typed. Nothing is checked here; updateOrder later
        // rejects empty text or an amount that parses to 0.
        partFreeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextDialog.BuildDialog(SettleAccountActivity.this, R.style.MyDialogStyle).setTitle("还需收取金额")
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
                                partFreeImage.setText(price);
                            }
                        }).show();
            }
        });
    }

    /**
     * Records the chosen delivery type (1 home delivery, 2 store pickup) in ordersBean, updates
     * the label, and posts updateOrder(SETTLE_ORDER), whose success reloads the order to refresh
     * delivery fees. setChecked in the INIT_ORDER branch also runs this listener whenever it
     * changes the checked button, so opening the screen already performs one update round trip.
     */
    private void initDelivertype() {
        rg_delivertype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb1_delivertype:
                        // A check change before the first order load has nothing to update, so it
                        // is ignored.
                        if (ordersBean == null) return;
                        ordersBean.setDeliverType(1);//上门送件
                        break;
                    case R.id.rb2_delivertype:
                        if (ordersBean == null) return;
                        ordersBean.setDeliverType(2);//门店自取
                        break;
                }
                int DeliverType = ordersBean.getDeliverType();
                if (DeliverType == 1) {
                    tv_delivery.setText("交付方式: " + "上门送件");
                } else if (DeliverType == 2) {
                    tv_delivery.setText("交付方式: " + "门店自取");
                }
                // Dismissed by the SETTLE_ORDER branch of getOrderById or by an error callback
                // along the way.
                mMoreRequestDialogUtil.show();
                updateOrder(DETERMINETYPE.SETTLE_ORDER);
            }
        });
    }

    /**
     * Only selection is handled: choosing after-wash sets method 2 and hides the waiver panel;
     * choosing now clears any back fees, sets method 1 and, for pathFlag 3, 4 or 7, shows the
     * waiver panel with full waiver preselected. The change stays local in ordersBean until the
     * next updateOrder sends settlingMethod.
     */
    private void initTabLayout() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                OkLogger.i("--->onTabSelected" + tab.getText());
                // Compares against the label text, which equals str[1].
                if (("洗后结算").equals(tab.getText())) {
                    ordersBean.setSettlingMethod(2);
                    tv_next_pay.setText("去开单");
                    tv_settlement.setText("结算方式: " + "洗后结算");
                    freeLayout.setVisibility(View.GONE);
                } else {
                    // Back fees are cleared before switching to settle now; the clearing request
                    // is asynchronous, so the method and labels change before its response
                    // arrives.
                    clearConsequentPaid();

                    ordersBean.setSettlingMethod(1);
                    tv_next_pay.setText("去结算");
                    tv_settlement.setText("结算方式: " + "现在结算");
                    // The same pathFlag values for which the INIT_ORDER branch forces home
                    // delivery and removes the after-wash tab.
                    if (ordersBean.getPathFlag() == 3 || ordersBean.getPathFlag() == 4 || ordersBean.getPathFlag() == 7) {
                        freeLayoutVisible();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Shows the waiver panel with full waiver selected: full toggle on, partial toggle off, amount
     * field hidden, isFree set.
     */
    private void freeLayoutVisible() {
        freeLayout.setVisibility(View.VISIBLE);
        radioButtonFree.setCompoundDrawables(drawableSelected, null, null, null);
        radioButtonPartFree.setCompoundDrawables(drawableDefalt, null, null, null);
        partFreeImage.setVisibility(View.GONE);
        isFree = true;
    }

    /*
      描述：切换为现在结算时  清除所有衣物的后项付费
    */
    private void clearConsequentPaid() {
        OkLogger.i("----> 清除后项付费");
        // Stops at the first item with a back fee and clears all items in one request; if no item
        // has one, no request is made and no dialog is shown.
        for (ClothesBean clothe : ordersBean.getClothes()) {
            boolean hasBackFee = clothe.isHasBackFee();
            if (hasBackFee) {
                OkLogger.i("----> 清除");
                mMoreRequestDialogUtil.show();
                setAllClothesBakInfoZero();
                return;
            }
        }
    }

    //网络请求：清除所有衣物的后项付费
    private void setAllClothesBakInfoZero() {
        // One request zeroes the back fee of every item in the order. On success the local items
        // are updated to match and the list rebinds; on a 503 the screen shows a toast and closes,
        // and on any other error a dialog whose confirm button closes the screen.
        OkGo.<LzyResponse<Void>>post(Urls.URL_order_setAllClothesBakInfoZero)
                .tag(this)
                .params("orderId", mOrderId)
                .execute(new JsonCallback<LzyResponse<Void>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // Local items change only after the server accepted the change, so the
                        // list never shows a state the server rejected.
                        for (ClothesBean clothe : ordersBean.getClothes()) {
                            clothe.setHasBackFee(false);
                            clothe.setBackFee(0L);
                        }
                        mCommonAdapter.notifyDataSetChanged();
                        mMoreRequestDialogUtil.dismiss();
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        mMoreRequestDialogUtil.dismiss();
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        if (httpErrorException.getCode() == 503) {
                            ToastUtils.showLong("网络连接不稳定，请重试。");
                            finish();
                            return;
                        }
                        DialogUtils.showMessageDialog(SettleAccountActivity.this, R.mipmap.img_error, "订单详情获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
        // The order of steps matters: extras are read and the loading dialog is set up first, then
        // the tab and delivery listeners are attached, and only then does loadShopActivity start
        // the order load, so those listeners are in place when INIT_ORDER selects a tab and checks
        // a delivery button.
        saBean = new SABean();

        mOrderId = getIntent().getStringExtra("orderId");
        // The "flag" extra sets programSource.
        programSource = getIntent().getBooleanExtra("flag", false);
        // The member passed in may be null; memberShow catches the resulting failure, and the
        // payment paths check for null before navigating.
        memberBean = (MemberBean) getIntent().getSerializableExtra("memberBean");
        // One loading dialog shared by most requests in this screen; every show needs a matching
        // dismiss in a later callback.
        mMoreRequestDialogUtil = MoreRequestDialogUtil.getInstance(this);
        mMoreRequestDialogUtil.setHint("数据加载中...");

        // Hiding the tabs leaves settling method handling to the INIT_ORDER branch, which only
        // relabels for this case.
        if (programSource) {
            mTabLayout.setVisibility(View.GONE);
        }

        // The INIT_ORDER success branch does not dismiss this; its setChecked call triggers the
        // delivery-type listener, whose SETTLE_ORDER round trip dismisses it.
        mMoreRequestDialogUtil.show();

        initTabLayout();
        initDelivertype();

        loadShopActivity();


    }

    @Override
    public void onClick(View v) {
        // Routes taps from the views registered in initUI and from the list footer and header.
        switch (v.getId()) {
            case R.id.ll_consequent://描述：后项付费说明
                hintConsequent();
                break;
            case R.id.settle_account_tv_cancel://欠款
                // Opens the arrears screen with request code 17; a RESULT_OK return reloads the
                // member in onActivityResult.
                Intent arrearsIntent = new Intent(this, ArrearsActivity.class);
                arrearsIntent.putExtra("memberBean", memberBean);
                startActivityForResult(arrearsIntent, 17);
                break;
            case R.id.rl_expense://描述：展开隐藏
                expendFeeShowOrHide();
                break;
            case R.id.tv_next_pay://描述：继续支付
                // Drops a tap that BaseActivity's isFastClick reports as too soon after the
                // previous one.
                if (isFastClick()) return;
                payment();
                break;
            case R.id.detail_ll_delivery://描述：修改配送费用
                editDelivery();
                break;
            // Both flags are cleared first, so at most one of them is true afterwards. If partial
            // was off it becomes on, full is turned off and the amount field appears; if it was on
            // it turns off and both flags stay false. Example: full on, tap partial, gives isFree
            // false and isPartFree true.
            case R.id.radioButtonPartFree:
                isFree = false;
                isPartFree = false;
                if(radioButtonPartFree.getCompoundDrawables()[0] == drawableDefalt){
                    radioButtonPartFree.setCompoundDrawables(drawableSelected, null, null, null);
                    radioButtonFree.setCompoundDrawables(drawableDefalt, null, null, null);
                    partFreeImage.setVisibility(View.VISIBLE);
                    isPartFree = true;
                }else {
                    radioButtonPartFree.setCompoundDrawables(drawableDefalt, null, null, null);
                    partFreeImage.setVisibility(View.GONE);
                }
                break;
            // Mirror of the partial toggle: turning full on turns partial off and hides the amount
            // field; turning it off leaves no waiver selected.
            case R.id.radioButtonFree:
                isFree = false;
                isPartFree = false;
                if(radioButtonFree.getCompoundDrawables()[0] == drawableDefalt){
                    radioButtonFree.setCompoundDrawables(drawableSelected, null, null, null);
                    radioButtonPartFree.setCompoundDrawables(drawableDefalt, null, null, null);
                    partFreeImage.setVisibility(View.GONE);
                    isFree = true;
                }else {
                    radioButtonFree.setCompoundDrawables(drawableDefalt, null, null, null);
                }
                break;
            default:
                break;
        }
    }

    private void payment() {
        // Validates before any request: a settling method and delivery type must be chosen (0
        // means unset), and each item is then checked in list order.
        if (ordersBean == null) return;
        int SettlingMethod = ordersBean.getSettlingMethod();
        if (SettlingMethod == 0) {
            // 0表示未选择
            Toast.makeText(this, "请选择结算方式", Toast.LENGTH_SHORT).show();
            return;
        }
        int DeliverType = ordersBean.getDeliverType();
        if (DeliverType == 0) {
            // 0表示未选择
            Toast.makeText(this, "请选择交付方式", Toast.LENGTH_SHORT).show();
            return;
        }

        List<ClothesBean> clothes = ordersBean.getClothes();
        for (ClothesBean clothe : clothes) {
            // When programSource is set, an item marked as having a back fee but with amount 0
            // stops payment until an amount is entered.
            boolean hasBackFee = clothe.isHasBackFee();
            long backFee = clothe.getBackFee();
            //如果 后项付费勾选  且 金额为“0”
            if (hasBackFee && backFee == 0 && programSource) {
                Toast.makeText(this, "请设置后项付费", Toast.LENGTH_SHORT).show();
                return;
            }
            List<DryCleanPriceBean> dryClean = clothe.getDryClean();
            // Real price per item is the sum of its dryClean prices minus the cdDisFee and
            // cpDisFee discounts. Example: prices 1500 and 500 with discounts 1500 and 500 give 0,
            // which opens the dialog; a negative result does not.
            long realPrice = 0;
            if (dryClean != null && dryClean.size() > 0) {
                for (DryCleanPriceBean dryCleanPriceBean : dryClean) {
                    realPrice += dryCleanPriceBean.getPrice();
                }
            }

            long cdDisFee = clothe.getCdDisFee();
            long cpDisFee = clothe.getCpDisFee();
            long dis = 0;
            // Skipping zero discounts does not change the sum; the total discount is always the
            // plain sum of both.
            if (cdDisFee != 0) {
                dis += cdDisFee;
            }
            if (cpDisFee != 0) {
                dis += cpDisFee;
            }

            // Only the first item whose real price is exactly zero triggers the dialog, and the
            // method returns, so gotoPayment runs only from the dialog's continue button.
            if (realPrice - dis == 0) {
                // Confirm continues settling with the captured method; cancel returns to the
                // clothes-receiving screen to redo the order.
                DialogUtils.showMessageDialog(this, R.mipmap.img_error, "部分衣物实付价格为零", "", "重新开单", "继续结算", true, new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        gotoPayment(SettlingMethod);
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        // Clears the shared static map of ReceiveScanActivity before the receiving
                        // screen is reopened.
                        if (ReceiveScanActivity.fristLoadMap != null) {
                            ReceiveScanActivity.fristLoadMap.clear();
                        }
                        Intent intent = new Intent(SettleAccountActivity.this, ReceiveClothesActivity.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, if ReceiveClothesActivity is already in
                        // the back stack, the activities above it are closed and that instance is
                        // brought forward.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Failures reading member fields are swallowed; the receiving screen still
                        // starts with whatever extras were set before the failure.
                        try {
                            //将相关信息放置到Intent  再跳回收衣详情
                            intent.putExtra("userId", memberBean.getUserId().get$oid());
                            intent.putExtra("name", memberBean.getName());
                            intent.putExtra("phone", memberBean.getPhone());
                            intent.putExtra("merchantId", memberBean.getMerchantId().get$oid());
                            WxInfoBean wxInfo = memberBean.getWxInfo();
                            if (wxInfo != null) {
                                intent.putExtra("wxname", wxInfo.getNickName());
                            }
                        } catch (Exception e) {
                        }
                        startActivity(intent);
                        finish();
                        dialog.dismiss();
                    }
                });
                return;
            }

        }
        // 去结算
        gotoPayment(SettlingMethod);
    }

    private void gotoPayment(int SettlingMethod) {
        // Shown here and dismissed by updateOrder's own early return, its callbacks, or the later
        // requests they start.
        mMoreRequestDialogUtil.show();
        // A programSource order always takes the pay-now update, whatever method is chosen.
        if (programSource) {
            updateOrder(DETERMINETYPE.UPDATE_ORDER);
            return;
        }
        // Method 1 goes to payment selection and method 2 to the billing-complete screen.
        if (SettlingMethod == 1) {
            // 现在结算
            updateOrder(DETERMINETYPE.UPDATE_ORDER);
        } else if (SettlingMethod == 2) {
            // 洗后结算
            updateOrder(DETERMINETYPE.AFTER_ORDER);
        }
    }

    private void editDelivery() {
        // Prompts for a new delivery fee and writes the confirmed text, prefixed by the currency
        // sign, into the actual-fee view. Nothing is sent now; updateOrder later reads that view
        // and passes its text to updataDelivery.
        String detail_tv_delivery = mDetail_tv_delivery.getText().toString();
        EditTextDialog.BuildDialog(this, R.style.MyDialogStyle).setTitle("修改运费")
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
                        mDetail_tv_real_delivery.setText("¥" + price);
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes 31 and 32 are checked before the request code, so any child returning them
        // closes this screen after posting UpDataListEvent 0 or 17. RESULT_OK from the arrears
        // screen (request 17) reloads the member instead.
        OkLogger.i("---onActivityResult----：" + requestCode);
        if (resultCode == 31) {
            EventBus.getDefault().post(new UpDataListEvent(0));
            finish();
            return;
        } else if (resultCode == 32) {
            OkLogger.i("---洗后结算第一次");
            EventBus.getDefault().post(new UpDataListEvent(17));
            finish();
            return;
        } else if (requestCode == 17 && resultCode == RESULT_OK) {
            mMoreRequestDialogUtil.show();
            selectArrearage(DETERMINETYPE.INIT_ORDER);
        }


        // Reached only when the screen stays open; the 31 and 32 branches return before it.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /*
       描述：会员信息、小账   是否展示
   */
    private void memberShow() {
        // Fills the customer header from memberBean. Everything runs inside one try, so a failure
        // at any step, including a null memberBean, skips the later steps and is only logged.
        try {
            //1、根据是否是“会员” 展示    头部会员标签
            boolean annualcard = memberBean.getAnnualcard() == 1;
            if (annualcard) {
                iv_memberSign.setVisibility(View.VISIBLE);
            } else {
                iv_memberSign.setVisibility(View.GONE);
            }
            //2、会员标签
            int defaultTag = memberBean.getDefaultGroupType();
            // defaultGroupType 1 and 2 pick their own icon and label; any other value keeps the
            // default icon and label.
            String groupName = memberBean.getGroupName();
            //默认显示：非活跃客户
            int dra_integer = R.mipmap.ic_member_fhy;
            // Any defaultGroupType other than 1 or 2 keeps this default.
            String mTag = "非活跃客户";
            if (defaultTag == 1) {
                dra_integer = R.mipmap.icon_member_yjz;
                mTag = "有价值客户";
            } else if (defaultTag == 2) {
                dra_integer = R.mipmap.icon_member_gjz;
                mTag = "高价值客户";
            }
            Drawable dra = getResources().getDrawable(dra_integer);
            dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
            tv_group_type_one.setCompoundDrawables(dra, null, null, null);
            tv_group_type_one.setText(mTag);
            tv_group_type_one.setVisibility(View.VISIBLE);

            // The second tag appears only for a non-empty groupName; this method never hides it
            // again.
            if (!TextUtils.isEmpty(groupName)) {
                tv_group_type_two.setText(groupName);
                tv_group_type_two.setVisibility(View.VISIBLE);
            }
            //3、description:名称为空时   显示微信昵称
            String mName = "暂无姓名";
            // Also stores name in the field for later use.
            name = memberBean.getName();
            WxInfoBean wxInfo = memberBean.getWxInfo();
            // A name that is empty or a single space falls back to the nickname from wxInfo, and
            // to the default text when that is missing too.
            if (TextUtils.isEmpty(name) || " ".equals(name)) {
                if (wxInfo != null && !TextUtils.isEmpty(wxInfo.getNickName())) {
                    mName = wxInfo.getNickName();
                }
            } else {
                mName = name;
            }
            tv_name.setText(mName);
            //4、电话
            phone = memberBean.getPhone();
            if (phone != null && phone.length() > 0) {
                tv_phone.setText(phone);
            } else {
                tv_phone.setText("");
            }
            //5、头像
            if (wxInfo != null) {
                // The avatar is loaded only for a URL starting with "http", resized to 100 by 100
                // and cropped round; the default head image is set only when wxInfo is null, so a
                // present wxInfo with no usable URL leaves the image as it was.
                String avatarUrl = wxInfo.getAvatarUrl();
                if (avatarUrl != null && avatarUrl.startsWith("http")) {
                    try {
                        Picasso.with(this).load(avatarUrl).resize(100, 100).transform(new CircleTransform()).into(img_head);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                img_head.setImageResource(R.mipmap.ic_img_head);
            }
            //6、余额
            long balance = memberBean.getBalance();
            // Balance text comes from AmountUtils.changeF2YAndZero; a conversion failure leaves
            // the old text.
            try {
                tv_balance.setText(AmountUtils.changeF2YAndZero(balance));
            } catch (Exception e) {
                e.printStackTrace();
            }
            //7、小账
            long debtFee = memberBean.getDebtFee();
            // A debtFee of 0 hides the arrears row; any other value shows it as a negative amount.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
        描述：    通过userId查询用户   数据
    */
    private void selectArrearage(final DETERMINETYPE OperationType) {
        // Reloads the member by the userId and merchantId taken from the order in INIT_ORDER, so
        // it only works after that load. On success the new member replaces memberBean and is
        // redrawn; empty data shows a dialog whose confirm closes the screen, and a 503 closes the
        // screen after a toast.
        OkGo.<LzyResponse<MemberBean>>post("https://api.laundry.example/xyjacc/soa/appApi/findUserByParam")
                .tag(this)
                .params("userId", userId)
                .params("originalMid", merchantId)
                .execute(new JsonCallback<LzyResponse<MemberBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<MemberBean>> response) {
                        // Dismissed first so every branch below leaves the dialog closed.
                        mMoreRequestDialogUtil.dismiss();
                        memberBean = response.body().data;
                        if (memberBean != null) {
                            // Keeps the launching intent's memberBean extra in step with the
                            // refreshed member.
                            getIntent().putExtra("memberBean", memberBean);
                            memberShow();
                        } else {
                            HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                            DialogUtils.showMessageDialog(SettleAccountActivity.this, R.mipmap.img_error, "无该用户", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
                        if (httpErrorException.getCode() == 503) {
                            ToastUtils.showLong("网络连接不稳定，请重试。");
                            finish();
                            return;
                        }
                        DialogUtils.showMessageDialog(SettleAccountActivity.this, R.mipmap.img_error, "用户信息获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * 描述：拨打顾客的电话
     */
    private void cellPhone() {
        boolean has = EasyPermissions.hasPermissions(this, callPerssiom);
        if (has) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            requestEasyPermissions();
        }
    }

    private void requestEasyPermissions() {
        ToolsUtils.showTopDialog(this, "使用【拨打电话】权限说明：", "为了实现拔打联系人电话，需要访问您的【拨打电话】权限，您如果拒绝开启，将无法使用上述功能。");
        EasyPermissions.requestPermissions(this, "请允许使用拨打电话权限，以便呼叫联系人。", 1, callPerssiom);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial can only be undone in system settings, so the dialog leads there.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限").setTitle("必需权限").build().show();
        } else {
            EasyPermissions.hasPermissions(this, callPerssiom);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the raw result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OkLogger.i("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        //将结果转发给EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    //配送的方式
    private void loadShopActivity() {
        //门店活动信息
        ShopBean shopBean = AppUtils.getShopBean(this);
        // Reads the stored store configuration; the discount banner appears only when the current
        // time lies within the rule's start and end, both ends included.
        long currentTime = System.currentTimeMillis();
        ShopBean.DiscountRuleBean discountRule = shopBean.getDiscountRule();
        if (discountRule != null) {
            ShopBean.UpdateTimeBean startTime = discountRule.getStartTime();
            ShopBean.UpdateTimeBean endTime = discountRule.getEndTime();
            if (startTime != null && endTime != null) {
                if (currentTime >= startTime.get$date() && currentTime <= endTime.get$date()) {
                    // The price is shown by integer division by 100, so 2550 is shown as 25.
                    tv_activity.setText("*门店活动: 满" + discountRule.getCount() + "件免配送费   满" + discountRule.getPrice() / 100 + "元免配送费");
                    settle_account_rl_activity.setVisibility(View.VISIBLE);
                }
            }
        }

        //交付方式
        ShopBean.HandoverBean handover = shopBean.getHandover();
        // Store pickup is the default when the store has no handover settings.
        if (handover != null) {
            ShopBeanSwitch atShop = handover.getAtShop();
            ShopBeanSwitch onVisit = handover.getOnVisit();
            // Both switches are read without null checks whenever a handover object exists.
            boolean atShopIson = atShop.isOn();
            boolean atVisitIson = onVisit.isOn();
            boolean atShopIsDefaultX = atShop.isDefaultX();
            boolean atVisitIsDefaultX = onVisit.isDefaultX();
            // With only home delivery on, or only store pickup on, that type becomes the default
            // and the other button is hidden; with both on or both off, the home-delivery switch's
            // default flag decides and both buttons stay visible.
            if (atVisitIson && !atShopIson) {
                saBean.setDeliverType(1);//上门
                rb1_delivertype.setVisibility(View.VISIBLE);
                rb2_delivertype.setVisibility(View.GONE);
            } else if (atShopIson && !atVisitIson) {
                saBean.setDeliverType(2);//门店自取
                rb1_delivertype.setVisibility(View.GONE);
                rb2_delivertype.setVisibility(View.VISIBLE);
            } else {
                //是否默认选择
                if (atVisitIsDefaultX) {
                    // The home-delivery default flag alone decides; the store-pickup default flag
                    // read above is not consulted.
                    saBean.setDeliverType(1);//上门
                } else {
                    saBean.setDeliverType(2);//门店自取
                }
                rb1_delivertype.setVisibility(View.VISIBLE);
                rb2_delivertype.setVisibility(View.VISIBLE);
            }
        } else {
            saBean.setDeliverType(2);//门店自取
        }

        // Started last so the default delivery type in saBean is set before the INIT_ORDER branch
        // falls back on it.
        getOrderById(DETERMINETYPE.INIT_ORDER);

    }

    /*
      描述：针对订单  获取订单基本信息
   */
    private void getOrderById(final DETERMINETYPE OPERATION_TYPE) {
        // One endpoint serves two purposes: INIT_ORDER builds the whole screen from the order,
        // while SETTLE_ORDER copies only the delivery fees into the existing ordersBean and
        // refreshes the footer. Errors dismiss the dialog; a 503 closes the screen after a toast,
        // and other errors show a dialog whose confirm closes it.
        OkGo.<LzyResponse<OrdersBean>>post("https://api.laundry.example/xyjacc/soa/appApi/getBaseOrderById")
                .tag(this)
                .params("orderId", mOrderId)
                .execute(new JsonCallback<LzyResponse<OrdersBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                        switch (OPERATION_TYPE) {
                            case INIT_ORDER:
                                // From here on ordersBean is non-null, which the tab, delivery and
                                // payment handlers rely on.
                                ordersBean = response.body().getData();
                                // userId and merchantId are used later by updateOrder,
                                // selectArrearage, cashPay and the payment screen.
                                userId = ordersBean.getUserId().get$oid();
                                merchantId = ordersBean.getOriginalMid(SettleAccountActivity.this);

                                int SettlingMethod = ordersBean.getSettlingMethod();
                                OkLogger.i("settlingMethod" + SettlingMethod);
                                // A settling method of 0 means unset, so the local value falls
                                // back to saBean; this fallback is not written into ordersBean
                                // here.
                                if (SettlingMethod == 0) {
                                    SettlingMethod = saBean.getSettlingMethod();
                                }

                                // Choice of tab: programSource only relabels; method 1 selects tab
                                // 0; method 2 or pickupWay 1 selects tab 1; anything else, such as
                                // 0 from both sources, writes method 1 and selects tab 0. Tab 0 is
                                // already selected from initUI, so its select() only reaches the
                                // empty onTabReselected.
                                if (programSource) {
                                    tv_next_pay.setText("去结算");
                                    tv_settlement.setText("结算方式: " + "洗后结算");
                                } else if (SettlingMethod == 1) {
                                    tv_settlement.setText("结算方式: " + "现在结算");
                                    mTabLayout.getTabAt(0).select();
                                    tv_next_pay.setText("去结算");
                                } else if (SettlingMethod == 2 || ordersBean.getPickupWay() == 1) {
                                    // Selecting tab 1 runs onTabSelected, which writes method 2
                                    // into ordersBean and hides the waiver panel.
                                    tv_settlement.setText("结算方式: " + "洗后结算");
                                    mTabLayout.getTabAt(1).select();
                                    tv_next_pay.setText("去开单");
                                } else {
                                    // Written here directly because selecting the already selected
                                    // tab 0 would not run onTabSelected.
                                    ordersBean.setSettlingMethod(1);
                                    tv_settlement.setText("结算方式: " + "现在结算");
                                    mTabLayout.getTabAt(0).select();

                                    tv_next_pay.setText("去结算");
                                }
                                //是否展现：交付方式
                                int DeliverType = ordersBean.getDeliverType();
                                //0未选择时，使用门店默认的交付方式
                                if(DeliverType ==0){
                                    // Like the settling method, the fallback stays local; it
                                    // reaches ordersBean only when the setChecked below fires the
                                    // delivery listener.
                                    DeliverType =  saBean.getDeliverType();
                                }
                                // For pathFlag 3, 4 or 7 only home delivery is offered, the waiver
                                // panel opens with full waiver selected and the after-wash tab is
                                // removed.
                                if (ordersBean.getPathFlag() == 3 || ordersBean.getPathFlag() == 4 || ordersBean.getPathFlag() == 7) {
                                    rb1_delivertype.setVisibility(View.VISIBLE);
                                    rb1_delivertype.setChecked(true);
                                    rb2_delivertype.setVisibility(View.GONE);
                                    freeLayoutVisible();
                                    mTabLayout.removeTabAt(1);
                                } else {
                                    if (DeliverType == 1) {
                                        tv_delivery.setVisibility(View.VISIBLE);
                                        tv_delivery.setText("交付方式: " + "上门送件");
                                        rb1_delivertype.setChecked(true);
                                    } else {
                                        tv_delivery.setVisibility(View.VISIBLE);
                                        tv_delivery.setText("交付方式: " + "门店自取");
                                        rb2_delivertype.setChecked(true);
                                    }
                                }

                                // memberShow runs with the intent's member here; selectArrearage
                                // later refreshes it.
                                memberShow();

                                updateUi();
                                break;
                            case SETTLE_ORDER:
                                // Only the two delivery fee fields are copied, so the settling
                                // method and delivery type chosen on screen are kept.
                                OrdersBean ordersBeanTemp = response.body().getData();
                                ordersBean.setOnVisitFeeBak(ordersBeanTemp.getOnVisitFeeBak());
                                ordersBean.setOnVisitFee(ordersBeanTemp.getOnVisitFee());
                                final long mTempOnVisitFeeBak = ordersBean.getOnVisitFeeBak();
                                final long mTempOnVisitFee = ordersBean.getOnVisitFee();
                                // The footer row appears only when the base delivery fee is
                                // nonzero, showing the base fee and the actual fee side by side.
                                if (mTempOnVisitFeeBak != 0) {
                                    detail_ll_foot.setVisibility(View.VISIBLE);
                                    try {
                                        mDetail_tv_delivery.setText("¥" + AmountUtils.changeF2Y(mTempOnVisitFeeBak));
                                        mDetail_tv_real_delivery.setText("¥" + AmountUtils.changeF2Y(mTempOnVisitFee));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    detail_ll_foot.setVisibility(View.GONE);
                                }
                                // Ends the show started by the delivery listener, and on first
                                // open the one from initData.
                                mMoreRequestDialogUtil.dismiss();
                                // Relies on updateUi having created the adapter during INIT_ORDER.
                                mCommonAdapter.notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<OrdersBean>> response) {
                        mMoreRequestDialogUtil.dismiss();
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        if (httpErrorException.getCode() == 503) {
                            ToastUtils.showLong("网络连接不稳定，请重试。");
                            finish();
                            return;
                        }
                        DialogUtils.showMessageDialog(SettleAccountActivity.this, R.mipmap.img_error, "订单详情获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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



    /*
       更新运费
    */
    private void updataDelivery(String OnVisitFee, final DETERMINETYPE updateType) {

        // Converts the fee text with AmountUtils.changeY2F and posts it. On success the pay-now
        // path opens payment selection with request code 30 (or the waiver computation), and the
        // after-wash path opens the billing-complete screen and closes this one, as in
        // updateOrder's branch without a delivery fee.
        OkGo.<LzyResponse<OrdersBean>>post(Urls.URL_setOnVisitFee)
                .tag(this)
                .params("orderId", mOrderId)
                .params("onVisitFee", AmountUtils.changeY2F(OnVisitFee))
                .execute(new JsonCallback<LzyResponse<OrdersBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                        mMoreRequestDialogUtil.dismiss();
                        // The shared dialog is closed first; computeOrderRealFee and
                        // upOrderRealFee show their own progress through DialogCallback.
                        if (updateType == DETERMINETYPE.UPDATE_ORDER) {
                            if (memberBean == null) return;

                            // With a waiver selected, payment selection is reached only after the
                            // real fee has been computed and overridden.
                            if (isFree || isPartFree) {//部分、全部免单
                                computeOrderRealFee();
                                return;
                            }

                            Intent intent = new Intent(SettleAccountActivity.this, PaySelectActivity.class);
                            intent.putExtra("memberBean", memberBean);
                            intent.putExtra("orderId", mOrderId);
                            intent.putExtra("userId", userId);
                            intent.putExtra("orderNo", ordersBean.getOrderNo());
                            intent.putExtra("flag", programSource);
                            startActivityForResult(intent, 30);
                        } else if (updateType == DETERMINETYPE.AFTER_ORDER) {
                            Intent intent = new Intent(SettleAccountActivity.this, BillingOkActivity.class);
                            intent.putExtra("memberBean", memberBean);
                            intent.putExtra("orderId", mOrderId);
                            startActivity(intent);

                            finish();
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<OrdersBean>> response) {
                        mMoreRequestDialogUtil.dismiss();
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        ToolsUtils.httpOnErrorPublicMethod(SettleAccountActivity.this, "更新配送费用失败", httpErrorException);
                    }

                });

    }

    /*
        描述：         展示订单衣物明细、运费和加急费用
    */
    private void updateUi() {
        // Builds the item list. Each row shows the sum of its dryClean prices, that sum minus both
        // discounts, and its back-fee state; tapping the mark or the row goes through signPay,
        // which updates mClothes and rebinds.
        mClothes = ordersBean.getClothes();
        mCommonAdapter = new CommonAdapter<ClothesBean>(this, mClothes, R.layout.item_detail) {

            @Override
            public void convertPosition(ViewHolder helper, final ClothesBean item, final int position) {
                // Example: dryClean prices 2000 and 500 with discounts 300 and 0 show 2500 and
                // 2200, both converted by changeF2Y.
                helper.setText(R.id.detail_tv_name, item.getName());
                try {
                    List<DryCleanPriceBean> dryClean = item.getDryClean();
                    long mPrice = 0;
                    if (dryClean != null && dryClean.size() > 0) {
                        for (DryCleanPriceBean dryCleanPriceBean : dryClean) {
                            mPrice += dryCleanPriceBean.getPrice();
                        }
                    }
                    helper.setText(R.id.detail_tv_price, AmountUtils.changeF2Y(mPrice));
                    long cdDisFee = item.getCdDisFee();
                    long cpDisFee = item.getCpDisFee();
                    long dis = 0;
                    if (cdDisFee != 0) {
                        dis += cdDisFee;
                    }
                    if (cpDisFee != 0) {
                        dis += cpDisFee;
                    }
                    helper.setText(R.id.detail_tv_real_price, AmountUtils.changeF2Y(mPrice - dis));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Captured as final so the click listeners below can change this row's views
                // directly.
                final ImageView detail_iv_edit = (ImageView) helper.getView(R.id.detail_iv_edit);
                final ImageView detail_iv = (ImageView) helper.getView(R.id.detail_iv);
                final TextView detail_tv = (TextView) helper.getView(R.id.detail_tv);

                // Captured at bind time; it stays current because signPay's success rebinds every
                // row.
                final boolean mTempHasBackFee = item.isHasBackFee();
                long mBackFee = item.getBackFee();

                if (mTempHasBackFee) {
                    // The tag "ok" or "no" holds the row's back-fee state for the mark's click
                    // handler.
                    detail_iv.setTag("ok");
                    detail_iv.setImageResource(R.drawable.detail_select_ok);
                    if (mBackFee != 0) {
                        try {
                            helper.setText(R.id.detail_tv, AmountUtils.changeF2Y(mBackFee));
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
                    detail_iv.setImageResource(R.drawable.detail_select);
                    detail_iv_edit.setVisibility(View.GONE);
                }
                // Tapping the mark flips it immediately, then sends the change; unmarking sends
                // hasBackFee false with amount 0, and marking sends true with amount 0.
                helper.setOnClickListener(R.id.ll_detail_iv, new View.OnClickListener() {
                    //描述：后项付费标记
                    @Override
                    public void onClick(View v) {
                        // Reads the tag rather than mTempHasBackFee, so a second tap before the
                        // rebind sees the flipped state.
                        if (detail_iv.getTag().equals("ok")) {
                            detail_iv.setImageResource(R.drawable.detail_select);
                            detail_iv.setTag("no");
                            detail_iv_edit.setVisibility(View.GONE);
                            mMoreRequestDialogUtil.show();
                            //取消后项付费
                            signPay(item.getId().get$oid(), false, 0, position);
                        } else {
                            detail_iv.setImageResource(R.drawable.detail_select_ok);
                            detail_iv.setTag("ok");

                            // A back fee moves the order to after-wash: selecting tab 1 writes
                            // method 2 through onTabSelected and hides the waiver panel.
                            if (ordersBean.getSettlingMethod() != 2) {
                                mTabLayout.getTabAt(1).select();
                                Toast.makeText(mContext, "结算方式将自动调整为洗后结算", Toast.LENGTH_SHORT).show();
                            }
                            detail_iv_edit.setVisibility(View.VISIBLE);
                            mMoreRequestDialogUtil.show();
                            //增加后项付费
                            signPay(item.getId().get$oid(), true, 0, position);
                        }
                    }
                });
                // Tapping the row body marks an unmarked item just as the mark does; on an already
                // marked item it asks for the amount and sends it with hasBackFee true.
                helper.setOnClickListener(R.id.detail_ll, new View.OnClickListener() {
                    //描述：后项付费金额,点击外部  自动点击标志和编辑
                    @Override
                    public void onClick(View v) {
                        OkLogger.i("--->detail_ll后项付费金额-->");
                        if (!mTempHasBackFee) {
                            detail_iv.setImageResource(R.drawable.detail_select_ok);
                            detail_iv.setTag("ok");
                            if (ordersBean.getSettlingMethod() != 2) {
                                mTabLayout.getTabAt(1).select();
                                Toast.makeText(mContext, "结算方式将自动调整为洗后结算", Toast.LENGTH_SHORT).show();
                            }
                            detail_iv_edit.setVisibility(View.VISIBLE);
                            mMoreRequestDialogUtil.show();
                            signPay(item.getId().get$oid(), true, 0, position);
                        } else {
                            OkLogger.i("--->后项付费金额-->");
                            String detail_tv_string = detail_tv.getText().toString();
                            EditTextDialog.BuildDialog(SettleAccountActivity.this, R.style.MyDialogStyle).setTitle("后项付费金额")
                                    .setOneEdit_hint("请输入金额")
                                    .setLeftTextOrOnClick("取消", new EditTextDialog.OnEditTextDialogClickCancel() {
                                        @Override
                                        public void onCancelClick() {

                                        }
                                    })
                                    .setRightTextOrOnClick("确定", new EditTextDialog.OnEditTextDialogClickConfirm() {
                                        @Override
                                        public void onConfirmClick(EditTextDialog.DataInfo info) {
                                            // The typed amount is converted with
                                            // AmountUtils.changeY2FLong before being sent.
                                            String price = info.getEditInfo1();
                                            mMoreRequestDialogUtil.show();
                                            //设置后项付费金额
                                            signPay(item.getId().get$oid(), true, AmountUtils.changeY2FLong(price), position);
                                        }
                                    }).show();
                        }
                    }
                });
            }
        };

        // Order details shown above the list: number, creation time, item count and total.
        lv_detail.setAdapter(mCommonAdapter);
        //订单编号
        tv_order_number.setText("订单编号: " + ordersBean.getOrderNo());
        //开单时间
        CreateTimeBean cReceivedTimeBean = ordersBean.getCreateTime();
        // Without a creation time the row is hidden rather than left blank.
        if (cReceivedTimeBean != null) {
            final long cReceivedDate = cReceivedTimeBean.get$date();
            tv_CReceivedTime.setText("开单时间: " + ToolsUtils.getData(cReceivedDate));
        } else {
            tv_CReceivedTime.setVisibility(View.GONE);
        }
        //衣物数量
        int size = mClothes.size();
        // Counts every item, including those without dryClean prices.
        tv_clother_number.setText("衣物数量: " + size + "件");
        //订单金额
        long price = 0;
        // The total adds getClothePrice only for items with at least one dryClean entry; a total
        // of 0 leaves the label as the layout set it.
        for (ClothesBean clothesInfo : mClothes) {
            if (clothesInfo.getDryClean() != null && clothesInfo.getDryClean().size() > 0) {
                price = price + clothesInfo.getClothePrice();
            }
        }
        if (price != 0) {
            try {
                tv_order_money.setText("订单金额: ¥" + AmountUtils.changeF2Y(price));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Footer delivery row, decided the same way as in the SETTLE_ORDER branch.
        final long mOnVisitFeeBak = ordersBean.getOnVisitFeeBak();
        final long mOnVisitFee = ordersBean.getOnVisitFee();
        if (mOnVisitFeeBak != 0) {
            //上门取送费用
            detail_ll_foot.setVisibility(View.VISIBLE);
            try {
                mDetail_tv_delivery.setText("¥" + AmountUtils.changeF2Y(mOnVisitFeeBak));
                mDetail_tv_real_delivery.setText("¥" + AmountUtils.changeF2Y(mOnVisitFee));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            detail_ll_foot.setVisibility(View.GONE);
        }

        //加急费用
        boolean urgent = ordersBean.isUrgent();
        // When urgent, the same urgent fee fills both the original and the actual column.
        final long mUrgentFee = ordersBean.getUrgentFee();
        if (urgent) {
            detail_ll_foot_urgent.setVisibility(View.VISIBLE);
            try {
                detail_tv_urgent.setText("¥" + AmountUtils.changeF2Y(mUrgentFee));
                detail_tv_real_urgent.setText("¥" + AmountUtils.changeF2Y(mUrgentFee));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            detail_ll_foot_urgent.setVisibility(View.GONE);
        }
    }


    /**
     * 更新订单
     */

    private void updateOrder(final DETERMINETYPE type) {
        // Checked first for every update type, including the delivery refresh: with partial waiver
        // selected, empty text or text that parses to 0 cancels the update and closes the dialog
        // the caller showed. Example: "0" parses to 0 and is rejected.
        if(isPartFree){
            String partFreeMoneyString = partFreeImage.getText().toString();
            if(TextUtils.isEmpty(partFreeMoneyString)){
                mMoreRequestDialogUtil.dismiss();
                ToastUtils.showShortSafe("勾选了部分免单，需要输入收取金额");
                return;
            }
            // The parsed amount is kept for computeOrderRealFee to send later.
            partFreeMoney = AmountUtils.changeY2FLong(partFreeMoneyString);
            if(partFreeMoney == 0){
                mMoreRequestDialogUtil.dismiss();
                ToastUtils.showShortSafe("勾选了部分免单，收取金额不能为0");
                return;
            }
        }

        String updateOrderUrl = "https://api.laundry.example/xyjacc/soa/appApi/updateOrderInfo";
        // Sends the order's current settling method and delivery type, the employee id from
        // SharedPreferences (empty text if none is stored), the user and the merchant; the success
        // branch depends on the type passed in.
        PostRequest<LzyResponse<Void>> postRequest = OkGo.post(updateOrderUrl);
        postRequest.tag(this)
                .params("orderId", mOrderId);
        postRequest.params("settlingMethod", ordersBean.getSettlingMethod());
        postRequest.params("deliverType", ordersBean.getDeliverType());
        postRequest.params("workerId", (String) SPUtils.get(this, "employeeId", ""));
        postRequest.params("userId", userId);
        //originalMid 商户id
        postRequest.params("originalMid", ordersBean.getOriginalMid(this));

        postRequest.execute(new JsonCallback<LzyResponse<Void>>() {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // After a delivery type change, the order is reloaded to pick up the fees the
                // server now applies.
                if (type == DETERMINETYPE.SETTLE_ORDER) {
                    getOrderById(DETERMINETYPE.SETTLE_ORDER);
                } else if (type == DETERMINETYPE.UPDATE_ORDER) {
                    // When the delivery row is visible, its actual-fee text, possibly edited
                    // through editDelivery, is sent through updataDelivery before moving on.
                    if (detail_ll_foot.getVisibility() == View.VISIBLE) {
                        String tvRealDelivery = mDetail_tv_real_delivery.getText().toString();
                        updataDelivery(tvRealDelivery, type);
                    } else {
                        mMoreRequestDialogUtil.dismiss();
                        // Without a member the payment screen cannot be opened, so only a toast is
                        // shown.
                        if (memberBean == null) {
                            Toast.makeText(SettleAccountActivity.this, "数据加载中...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (isFree || isPartFree) {//部分、全部免单
                            computeOrderRealFee();
                            return;
                        }

                        Intent intent = new Intent(SettleAccountActivity.this, PaySelectActivity.class);
                        intent.putExtra("memberBean", memberBean);
                        intent.putExtra("orderId", mOrderId);
                        intent.putExtra("userId", userId);
                        intent.putExtra("orderNo", ordersBean.getOrderNo());
                        intent.putExtra("flag", programSource);
                        startActivityForResult(intent, 30);
                    }
                } else if (type == DETERMINETYPE.AFTER_ORDER) {
                    // After-wash path: the same delivery fee step, then the billing-complete
                    // screen, and this screen closes.
                    if (detail_ll_foot.getVisibility() == View.VISIBLE) {
                        String tvRealDelivery = mDetail_tv_real_delivery.getText().toString();
                        updataDelivery(tvRealDelivery, type);
                    } else {
                        mMoreRequestDialogUtil.dismiss();
                        Intent intent = new Intent(SettleAccountActivity.this, BillingOkActivity.class);
                        intent.putExtra("memberBean", memberBean);
                        intent.putExtra("orderId", mOrderId);
                        startActivity(intent);

                        finish();
                    }
                }
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                mMoreRequestDialogUtil.dismiss();
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                ToolsUtils.httpOnErrorPublicMethod(SettleAccountActivity.this, "更新订单失败", httpErrorException);
            }
        });
    }


    /**
     * 描述：设置衣物是否包含后项付费及其金额
     */
    private void signPay(String cid, final boolean hasBackFee, final long backFee, final int position) {
        // Sets one item's back-fee flag and amount on the server. On success the same values go
        // into mClothes at the adapter position and the list rebinds; on error the local list is
        // unchanged, while the row's mark and tag keep the state the click set until the next
        // rebind.
        PostRequest<LzyResponse<Void>> postRequest = OkGo.post(Urls.URL_setClothesBakInfo);
        postRequest.tag(this)
                .params("orderId", mOrderId)
                .params("cid", cid)
                .params("hasBackFee", hasBackFee);


        // Amount 0 is sent both when unmarking and when marking without an amount yet.
        postRequest.params("backFee", backFee);
        postRequest.execute(new JsonCallback<LzyResponse<Void>>() {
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
                ToolsUtils.httpOnErrorPublicMethod(SettleAccountActivity.this, "更新订单失败", httpErrorException);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistered here to pair with the register in initUI.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(UpDataListEvent upDataListEvent) {
        // Only types 16 and 25 close this screen; the types 0 and 17 this class posts itself are
        // ignored here.
        if (upDataListEvent.getType() == 16 || upDataListEvent.getType() == 25) {
            finish();
        }
    }

    /**
     * 描述：后项付费说明
     */
    private void hintConsequent() {
        NotifyDialog.BuildDialog(this, R.style.MyDialogStyle).setTitle("后项付费")
                .setContent1(getResources().getString(R.string.settleaccount_str))
                .setRightTextOrOnClick("我知道了", null)
                .show();
    }

    /**
     * 描述：展开隐藏具体的费用
     */
    private void expendFeeShowOrHide() {
        // Toggles the fee list, with the up icon while it is shown and the down icon while it is
        // hidden.
        if (lv_detail.getVisibility() == View.GONE) {
            lv_detail.setVisibility(View.VISIBLE);
            img_icon.setImageResource(R.mipmap.up);
        } else {
            lv_detail.setVisibility(View.GONE);
            img_icon.setImageResource(R.mipmap.down);
        }

    }


    private void upOrderRealFee(final long fee) {
        // Overrides the order's real fee. The signature is the MD5 of a fixed prefix followed by
        // the order id and fee, so those two params must match what was hashed. On success a full
        // waiver goes to cashPay; a partial one opens payment selection with the amount, the
        // original real fee text and the returned order, request code 30.
        OkGo.<LzyResponse<OrdersBean>>post(Urls.URL_getModifyOrderRealFee)
                .tag(this)
                .params("sign", MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + mOrderId + fee))
                .params("orderId", mOrderId)
                .params("fee", fee)
                .execute(new DialogCallback<LzyResponse<OrdersBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                        // The local ordersBean from the response hides the field of the same name
                        // inside this callback.
                        OrdersBean ordersBean = response.body().getData();
                        if(isFree){
                            cashPay();
                        }else {
                            Intent intent = new Intent(SettleAccountActivity.this, PaySelectActivity.class);
                            intent.putExtra("memberBean", memberBean);
                            intent.putExtra("orderId", mOrderId);
                            intent.putExtra("userId", userId);
                            intent.putExtra("orderNo", ordersBean.getOrderNo());
                            intent.putExtra("flag", programSource);
                            intent.putExtra("partFreeMoney",fee);
                            intent.putExtra("initialRealFee",initialRealFee);
                            intent.putExtra("ordersBean",ordersBean);
                            startActivityForResult(intent, 30);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<OrdersBean>> response) {
                        mMoreRequestDialogUtil.dismiss();
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        ToolsUtils.httpOnErrorPublicMethod(SettleAccountActivity.this, "更新实付金额信息失败", httpErrorException);
                    }
                });
    }


    //计算   订单实际价格  实付金额
    private synchronized void computeOrderRealFee() {
        // Asks the server for the order's real fee, stores its display text, then overrides it
        // with 0 for a full waiver or with partFreeMoney for a partial one. The synchronized lock
        // is held only while the request is queued, not until the response arrives.
        OkLogger.i("---计算金额：---》");
        PostRequest<LzyResponse<OrdersBean>> request = OkGo.<LzyResponse<OrdersBean>>post(Urls.URL_order_computeOrderRealFee)
                .tag(this)
                .params("orderId", mOrderId);

        request.execute(new DialogCallback<LzyResponse<OrdersBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                OrdersBean ordersBean = response.body().getData();
                try {
                    // Example: a real fee of 5000 with partFreeMoney 2000 stores 5000 converted
                    // for display and sends 2000.
                    initialRealFee = AmountUtils.changeF2Y(ordersBean.getRealFee());
                    // If the conversion above throws, neither override is sent; the failure is
                    // only logged.
                    if(isFree){
                        upOrderRealFee(0);
                    }else {
                        upOrderRealFee(partFreeMoney);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Response<LzyResponse<OrdersBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                ToolsUtils.httpOnErrorPublicMethod(SettleAccountActivity.this, "计算订单金额失败", httpErrorException);
            }
        });

    }

    //免单支付
    private void cashPay() {
        //现金支付
        HttpParams params = new HttpParams();
        // Settles a fully waived order through the cash payment request, with the signature being
        // the MD5 of a fixed prefix, userId and mOrderId.
        String sign = MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + userId + mOrderId);
        params.put("sign", sign);
        params.put("userId", userId);//用户id
        params.put("orderId", mOrderId);//订单id
        // Payment channel and cash category codes as labelled; their values are fixed here.
        params.put("payType", 4);//支付渠道
        params.put("subCashType", 1);//现金类别

        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post(Urls.URL_newpay_cashPayWash)
                .tag(this)
                .params(params);

        request.execute(new DialogCallback<LzyResponse<Void>>(this, "支付中...") {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {

                // cashSuccess runs only after the success bubble has hidden itself.
                LemonBubble.showRightAutoHide(SettleAccountActivity.this, "支付成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                    @Override
                    public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                        cashSuccess();
                    }
                });


            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                //判断出现错误信息
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                String mHint = httpErrorException.getInfo();
                OkLogger.i("-返回错误-------->onError:" + mHint);
                // An error whose message starts with either "already paid" text is treated as a
                // success once the user confirms the dialog; any other error goes to the shared
                // error handler.
                if ((!TextUtils.isEmpty(mHint) && mHint.startsWith("订单已支付")) || (!TextUtils.isEmpty(mHint) && mHint.startsWith("订单已经支付"))) {
                    LemonHello.getInformationHello(mHint, "")
                            .setContentFontSize(14)
                            .addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, final LemonHelloAction helloAction) {
                                    helloView.hide(new LemonHelloView.HideEndBack() {
                                        @Override
                                        public void back() {
                                            cashSuccess();
                                        }
                                    });
                                }
                            })).show(SettleAccountActivity.this);
                } else {
                    ToolsUtils.httpOnErrorPublicMethod(SettleAccountActivity.this, "支付失败", httpErrorException);
                }

            }
        });
    }

    private void cashSuccess(){
        // For programSource, the caller gets result 32, whose handler in onActivityResult posts
        // UpDataListEvent 17 and closes; otherwise the billing-complete screen opens with the
        // member's id.
        Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
        if (programSource) {
            OkLogger.i("-支付成功--》洗后结算");
            EventBus.getDefault().post(new UpDataListEvent(0));
            setResult(32);
            finish();
        } else {
            //结账成功 跳转到结账成功页面
            Intent intent = new Intent(this, BillingOkActivity.class);
            // The user id extra becomes empty text when the member's id value is null.
            intent.putExtra("orderId", mOrderId);
            intent.putExtra("memberBean", memberBean);
            intent.putExtra("mUserId", (memberBean.getUserId().get$oid() == null) ? "" : memberBean.getUserId().get$oid());
            startActivity(intent);
            finish();
        }
    }

    /**
     * Selects what a request's success does: INIT_ORDER builds the screen, SETTLE_ORDER refreshes
     * delivery fees after a delivery change, UPDATE_ORDER continues to payment, and AFTER_ORDER
     * finishes an after-wash order.
     */
    enum DETERMINETYPE {
        INIT_ORDER,
        SETTLE_ORDER,
        UPDATE_ORDER,
        AFTER_ORDER
    }
}
