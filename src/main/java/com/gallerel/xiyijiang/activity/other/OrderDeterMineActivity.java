/*
 * Shows one laundry order in full: its clothes in a pull-to-refresh list, plus a header with the
 * customer, a footer with fee, payment and date rows, and one bottom action bar picked from the
 * order and payment status. initData reads orderId, payShow and washMark from the launching intent
 * and calls onRefresh, which runs loadOrder. On success loadOrder stores order, rebuilds every
 * view through fillOrderView, and then calls loadMember to fill the customer header. Actions on a
 * single garment either post to the server and reload, or open another screen whose result returns
 * through onActivityResult, keyed by request code. The fields order, member, clothesList and the
 * code popup are shared by all these callbacks, and setting dataChanged makes finish() post an
 * UpDataListEvent so the screen that opened this one can reload.
 */
package com.gallerel.xiyijiang.activity.other;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.h.e;
import com.a.a.i.c;
import com.dialog.hqbubble.f;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.d;
import com.dialog.lemondialog.g;
import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.activity.other.hangsign.AllotSignActivity;
import com.gallerel.xiyijiang.activity.page2.tab1andtab2.ReceiveClothesActivity;
import com.gallerel.xiyijiang.activity.page2.tab1andtab2.SettleAccountActivity;
import com.gallerel.xiyijiang.activity.page2.tab1andtab2.WashingEffectActivity;
import com.gallerel.xiyijiang.activity.page3.tab1.user.MemberDetailActivity;
import com.gallerel.xiyijiang.activity.page3.tab4.ConfirmCompensateActivity;
import com.gallerel.xiyijiang.activity.page3.tab5.AreaActivity;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AudioBaseBean;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.CreateTimeBean;
import com.gallerel.xiyijiang.bean.DryCleanBean;
import com.gallerel.xiyijiang.bean.DryCleanPriceBean;
import com.gallerel.xiyijiang.bean.DryCleanPriceList;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.RemainFeeBean;
import com.gallerel.xiyijiang.bean.ServiceBean;
import com.gallerel.xiyijiang.bean.ServiceBean_Code;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.SubCodeClothesBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.bean.event.UpImgEvent;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.common.ApiUrls;
import com.gallerel.xiyijiang.common.OrderFormatter;
import com.gallerel.xiyijiang.permission.AppSettingsDialog;
import com.gallerel.xiyijiang.permission.PermissionHelper;
import com.gallerel.xiyijiang.popwin.MenuPopupWindow;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.DensityUtils;
import com.gallerel.xiyijiang.utils.MoneyUtils;
import com.gallerel.xiyijiang.utils.PayUtils;
import com.gallerel.xiyijiang.widget.FlowLayout;
import com.gallerel.xiyijiang.widget.LabelView;
import com.gallerel.xiyijiang.widget.RefreshListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.DryCleanDialog;
import com.gallerel.xiyijiang.widget.dialog.WriteOffDialog;
import com.gallerel.xiyijiang.widget.imagelook.ClothesImageViewer;
import com.gallerel.xiyijiang.widget.imagelook.ImageLookView;
import com.gallerel.xiyijiang.widget.transform.CircleTransform;
import com.gallerel.xiyijiang.widget.transform.RoundedTransform;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the swipe listener, so the first load and every pull both go through onRefresh. It also
 * receives the permission callbacks for the phone-call request made by callPhone.
 */
public class OrderDeterMineActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, PermissionHelper.PermissionCallbacks {

    private RelativeLayout clothesLayout;
    private TextView clothesCountText;
    private RelativeLayout orderPriceLayout;
    private RelativeLayout visitFeeLayout;
    private RelativeLayout urgentLayout;
    private TextView visitFeeText;
    private TextView urgentFeeText;
    private TextView orderPriceText;
    private RelativeLayout discountLayout;
    private TextView discountText;
    private RelativeLayout couponLayout;
    private TextView couponText;
    private RelativeLayout activityLayout;
    private TextView activityText;
    private RelativeLayout cardLayout;
    private TextView cardText;
    private RelativeLayout statusLayout;
    private LinearLayout moneyLayout;
    private TextView moneyText;

    private TextView couponContentText;
    private TextView statusText;
    private TextView footValue1;//订单单号
    private TextView footValue2;
    private TextView footValue3;
    private TextView footValue4;
    private TextView footValue5;
    private TextView footValue6;//配送方式
    private TextView footValue7;//结算方式
    private TextView footValue8;
    private TextView footValue9;
    private TextView footValue10;//预计衣物件数
    private TextView footValue11;//账单备注
    private TextView footValue12;//订单备注

    private TextView nameText;
    private TextView phoneText;

    private TextView footLabel1;
    private TextView footLabel2;
    private TextView footLabel3;
    private TextView footLabel4;
    private TextView footLabel5;
    private TextView footLabel6;
    private TextView footLabel7;
    private TextView footLabel8;
    private TextView footLabel9;
    private TextView footLabel10;
    private TextView footLabel11;
    private TextView footLabel12;

    private RelativeLayout paymentLayout;
    private TextView paymentText;
    private RelativeLayout creditLayout;//挂账
    private TextView creditText;
    private RelativeLayout creditMethodLayout;//挂账方式
    private TextView creditMethodText;

    private LinearLayout footLayout;
    private LinearLayout footLine1;
    private LinearLayout footLine2;

    private RelativeLayout statusGroupLayout;
    private TextView statusGroupText;

    private LinearLayout tookaLayout;
    private LinearLayout collectLayout;
    private LinearLayout signLayout;
    private ImageView phoneIcon;
    private ImageView verifyIcon;
    private View lineView;
    private ImageView headImage;
    private LinearLayout headLayout;
    private RelativeLayout phoneLayout;
    /**
     * Image viewer used for garments at status 4 or above; it is shown with no list position, so
     * it cannot report edits back to a row.
     */
    private ClothesImageViewer imageLookDefault;
    /**
     * Image viewer built in selectable mode and used for garments below status 4; it is shown with
     * the row position as well.
     */
    private ClothesImageViewer imageLookSelectable;
    /**
     * Viewer for signature images, used both by the 查看签名 menu entry and by the per-garment
     * signature action in the code popup.
     */
    private ImageLookView imageLookView;

    /**
     * Latest order from the server, replaced on each successful load. It stays null until the
     * first load succeeds, so addMenu hides the menu until then.
     */
    private OrdersBean order;
    /**
     * Customer record filled by loadMember. The head and phone click handlers check it for null
     * because a tap can arrive before the request returns.
     */
    private MemberBean member;
    private SwipeRefreshLayout refreshLayout;
    private RefreshListView orderListView;
    private CommonAdapter clothesAdapter;
    /**
     * Order id passed in by the launching screen. Most requests below send it, and it is forwarded
     * to the settle, hang-tag and edit screens.
     */
    private String orderId;
    /**
     * Wash mark the user came here from, if any. A matching garment is moved to the top of the
     * list and drawn with the highlighted background.
     */
    private String washMark;
    /**
     * Set after a successful status change, wash-mark update, sign or cancel. finish() checks it
     * to decide whether to broadcast a list refresh.
     */
    private boolean dataChanged;
    /**
     * After fillOrderView runs, this is the same list object as order.getClothes(). Sorting it, or
     * clearing the order's list, therefore changes both.
     */
    private List<ClothesBean> clothesList;
    /**
     * Note dialog, built once on the first 订单备注 selection and then reused. updateOrderNote
     * dismisses it after a successful save.
     */
    private AlertDialog noteDialog;
    /**
     * Built lazily on the first menu tap and reused; its items and listener are replaced on every
     * tap.
     */
    private MenuPopupWindow menuPopup;
    /**
     * Read from the intent with a default of 0. When it is 2, the sign button is hidden on
     * status-11 rows and btn_sgin_1 is hidden in the sign-and-send bar.
     */
    private int payShow;

    /**
     * Binds all header, footer and toolbar views and the click handlers that only need member.
     * initData runs afterwards to start the first load.
     */
    @Override
    public void initView() {
        setTitle("订单详情");
        // Registration lets onEvent receive list-refresh and image-update events; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        refreshLayout = findViewById(R.id.refreshLayout);
        orderListView = findViewById(R.id.lv_order);
        // The refresh layout is given to the list view as well as getting this activity as its
        // listener, so a pull calls onRefresh.
        orderListView.setRefreshLayout(refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);

        // Header and footer are added before the lookups below, because most of the fields (every
        // foot_* and header_* id) live inside these two inflated layouts and are found through the
        // list view's header and footer views.
        orderListView.addHeaderView(View.inflate(this, R.layout.item_dete_mine_header, null));
        orderListView.addFooterView(View.inflate(this, R.layout.item_dete_mine_foot, null));

        clothesLayout = findViewById(R.id.rl_clothes);
        clothesCountText = findViewById(R.id.header_tv_number);
        orderPriceLayout = findViewById(R.id.rl_orderprice);
        visitFeeLayout = findViewById(R.id.foot_rl_deliver);
        urgentLayout = findViewById(R.id.foot_rl_urgent);
        visitFeeText = findViewById(R.id.foot_tv_deliver);
        urgentFeeText = findViewById(R.id.foot_tv_urgent);
        orderPriceText = findViewById(R.id.foot_tv_oderprice);
        couponLayout = findViewById(R.id.foot_rl_coupon);
        couponText = findViewById(R.id.foot_tv_coupon);
        discountLayout = findViewById(R.id.foot_rl_discount);
        discountText = findViewById(R.id.foot_tv_discount);
        activityLayout = findViewById(R.id.foot_rl_activity);
        activityText = findViewById(R.id.foot_tv_activity);
        cardLayout = findViewById(R.id.foot_rl_card);
        cardText = findViewById(R.id.foot_tv_card);
        statusLayout = findViewById(R.id.foot_rl_status);
        statusGroupLayout=findViewById(R.id.foot_rl_status_group);
        statusGroupText=findViewById(R.id.foot_tv_status_group);
        statusText = findViewById(R.id.foot_tv_status);
        moneyLayout = findViewById(R.id.foot_ll_money);
        couponContentText = findViewById(R.id.foot_tv_coupon_content);
        moneyText = findViewById(R.id.foot_tv_money);
        nameText = findViewById(R.id.foot_tv_name);
        phoneText = findViewById(R.id.foot_tv_phone);
        paymentLayout=findViewById(R.id.foot_rl_payment);
        paymentText = findViewById(R.id.foot_tv_payment);
        creditLayout = findViewById(R.id.foot_rl_guazhang);
        creditText = findViewById(R.id.foot_tv_guazhang);
        creditMethodLayout = findViewById(R.id.foot_rl_guamenthod);
        creditMethodText = findViewById(R.id.foot_tv_guamenthod);
        footLabel1 = findViewById(R.id.foot_tv1);
        footLabel2 = findViewById(R.id.foot_tv2);
        footLabel3 = findViewById(R.id.foot_tv3);
        footLabel4 = findViewById(R.id.foot_tv4);
        footLabel5 = findViewById(R.id.foot_tv5);
        footLabel6 = findViewById(R.id.foot_tv6);
        footLabel7 = findViewById(R.id.foot_tv7);
        footLabel8 = findViewById(R.id.foot_tv8);
        footLabel9 = findViewById(R.id.foot_tv9);
        footLabel10 = findViewById(R.id.foot_tv10);
        footLabel11 = findViewById(R.id.foot_tv11);
        footLabel12 = findViewById(R.id.foot_tv12);
        footValue1 = findViewById(R.id.foot_tv_1);
        footValue2 = findViewById(R.id.foot_tv_2);
        footValue3 = findViewById(R.id.foot_tv_3);
        footValue4 = findViewById(R.id.foot_tv_4);
        footValue5 = findViewById(R.id.foot_tv_5);
        footValue6 = findViewById(R.id.foot_tv_6);
        footValue7 = findViewById(R.id.foot_tv_7);
        footValue8 = findViewById(R.id.foot_tv_8);
        footValue9 = findViewById(R.id.foot_tv_9);
        footValue10 = findViewById(R.id.foot_tv_10);
        footValue11 = findViewById(R.id.foot_tv_11);
        footValue12 = findViewById(R.id.foot_tv_12);
        footLayout = findViewById(R.id.foot_ll);
        footLine1 = findViewById(R.id.foot_line1);
        footLine2 = findViewById(R.id.foot_line2);
        // Two viewers are kept because the row click picks between them by garment status; see the
        // thumbnail click handler in the adapter.
        imageLookDefault = new ClothesImageViewer(this);
        imageLookSelectable = new ClothesImageViewer(this, true);
        tookaLayout = findViewById(R.id.ll_tooka);
        collectLayout = findViewById(R.id.ll_collect);
        signLayout = findViewById(R.id.ll_sign);
        phoneIcon = findViewById(R.id.iv_phone);
        verifyIcon = findViewById(R.id.iv_verify);
        lineView = findViewById(R.id.view_line);
        lineView.setVisibility(View.VISIBLE);
        headImage = findViewById(R.id.iv_head);
        headLayout = findViewById(R.id.ll_head);
        phoneLayout = findViewById(R.id.rl_phone);
        imageLookView = new ImageLookView(this);
        lineView.setVisibility(View.VISIBLE);
        // Opens the member detail screen for the order's customer. Nothing happens until
        // loadMember has set member.
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (member == null)
                    return;
                Intent intent = new Intent(OrderDeterMineActivity.this, MemberDetailActivity.class);
                intent.putExtra("userId", member.getUserId().get$oid());
                startActivity(intent);
            }
        });
        // Calls the customer only when member has loaded; callPhone then checks the CALL_PHONE
        // permission first.
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (member != null)
                    callPhone(member.getPhone());
            }
        });
    }

    /**
     * Reads the launch extras and starts the first load. payShow defaults to 0 and washMark may be
     * null when the caller does not send them.
     */
    @Override
    public void initData() {
        orderId = getIntent().getStringExtra("orderId");
        payShow = getIntent().getIntExtra("payShow", 0);
        washMark = getIntent().getStringExtra("washMark");
        // setRefreshing(true) does not fire the listener, so onRefresh is called directly. The
        // spinner is turned on by hand so the first load shows progress the same way a pull does.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_determine;
    }

    /**
     * Fetches the order for orderId. On success it rebuilds the screen and then starts the member
     * request. The request is tagged with this activity.
     */
    private void loadOrder() {
        ((c) ((c) com.a.a.a_2.b("https://api.laundry.example/acc/soa/appApi/getOrderById").tag(this))
                .params("orderId", orderId))
                .execute(new JsonCallback<LzyResponse<OrdersBean>>() {
                    // Replaces order, rebuilds the menu and list, and chains loadMember.
                    // loadMember needs the order's user id, so it cannot start before this point.
                    @Override
                    public void onSuccess(e<LzyResponse<OrdersBean>> response) {
                        order = response.c().getData();
                        // The menu is rebuilt because addMenu only attaches its click listener
                        // when order is non-null; on the first load it was built while order was
                        // still null.
                        invalidateOptionsMenu();
                        // The clothes list is reordered in place here, before fillOrderView takes
                        // the same list as clothesList.
                        List<ClothesBean> orderClothes = order.getClothes();

                        //如果订单中只有一件衣服,不移动.如果有多件衣服，需要把washmark相同的放在最上边
                        if (washMark != null && washMark.length() > 0 && orderClothes != null && orderClothes.size() > 1) {
                            // Moves only the first garment whose washing mark equals washMark to
                            // index 0. For example, marks [A, B, C] with washMark C become [C, A,
                            // B]. fillOrderView's parent/child sort runs next and can move that
                            // garment again if it has a pid.
                            for (int i = 0; i < orderClothes.size(); i++) {
                                ClothesBean bean = orderClothes.get(i);
                                if (washMark.equals(bean.getWashingMark())) {
                                    orderClothes.add(0,orderClothes.remove(i));
                                    break;
                                }
                            }
                        }
                        // Rebuilds every section from the new order, including a fresh adapter for
                        // the list.
                        fillOrderView();
                        // Runs after fillOrderView has set the activity, card, coupon and discount
                        // rows. If all four are hidden, the block holding them and its divider are
                        // hidden too, overriding any earlier choice made in fillOrderView.
                        if (activityLayout.getVisibility() == View.GONE && cardLayout.getVisibility() == View.GONE && couponLayout.getVisibility() == View.GONE && discountLayout.getVisibility() == View.GONE) {
                            footLayout.setVisibility(View.GONE);
                            footLine2.setVisibility(View.GONE);
                        }
                        loadMember(order.getUserId().get$oid());
                    }

                    // On a failed load, the 关闭 button's callback finishes the screen, because
                    // nothing here can work without an order.
                    @Override
                    public void onError(e<LzyResponse<OrdersBean>> response) {
                        com.dialog.lemondialog.a_2.c("订单详情获取失败", response.d().getMessage())
                                .a(new b_2[]{
                                        new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g dialog, d lemonDialog, b_2 button) {
                                                dialog.a(new g.a() {
                                                    @Override
                                                    public void a() {
                                                        finish();
                                                    }
                                                });
                                            }
                                        })
                                })
                                .a(OrderDeterMineActivity.this);
                    }

                    // Turns the spinner off once the request finishes, whichever of the two
                    // callbacks ran before it.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Draws the whole screen from order. It first resets the bottom bars through hideFootViews,
     * then sets the footer rows, sorts parents above their attached sub-garments, chooses either
     * the settle bar or showActionButtons, builds a new adapter, and finally fills the fee,
     * payment and credit rows. It runs again on every reload, so rows that can change state
     * between loads are set both ways.
     */
    private void fillOrderView() {
        // Despite its name, realFee holds the order's on-account fee, not getRealFee(). The paid
        // test and the credit rows at the end of this method depend on it.
        long realFee = order.getOnAccountFee();
        int payType = order.getPayType();
        int payFlag = order.getPayFlag();
        // paid decides whether sign buttons are enabled, whether the settle bar can appear, and
        // whether the per-garment price button is shown.
        boolean paid = PayUtils.isPaid(payFlag, realFee);
        // Sub cash type is only passed on to the pay-type text for the status and payment rows.
        int cashType = order.getSubCashType();

        /**
         * 隐藏底部操作区域
         */
        hideFootViews();

        //配送
       String deliverType = OrderFormatter.deliverTypeName(order.getDeliverType());
        // When the formatter returns 其它 for the delivery type, the delivery label and value are
        // hidden rather than showing that placeholder.
        if (deliverType.equals("其它")) {
            footLabel6.setVisibility(View.GONE);
            footValue6.setVisibility(View.GONE);
        } else {
            footLabel6.setVisibility(View.VISIBLE);
            footValue6.setVisibility(View.VISIBLE);
            footValue6.setText(deliverType);
        }
        //结算
        String settling = OrderFormatter.settlingMethodName(order.getSettlingMethod());
        // Same rule for the settling method: a 其它 result hides the row; any other result is
        // written into the row.
        if (settling.equals("其它")) {
            footLabel7.setVisibility(View.GONE);
            footValue7.setVisibility(View.GONE);
        } else {
            footValue7.setText(settling);
        }

        // Rows 8, 9 and 10 start hidden on every rebuild. Row 9 is reopened by the sign-time block
        // below; rows 8 and 10 are reopened only by showActionButtons for statuses 1 and 2.
        footLabel8.setVisibility(View.GONE);
        footValue8.setVisibility(View.GONE);
        footLabel9.setVisibility(View.GONE);
        footValue9.setVisibility(View.GONE);
        footValue10.setVisibility(View.GONE);
        footLabel10.setVisibility(View.GONE);
        // Takes the order's own list, not a copy, so the sort below reorders order.getClothes() as
        // well.
        clothesList = order.getClothes();

        //账单备注
        String billingNote = order.getBillingNote();
        // The billing-note row appears only for a non-empty note. When hidden, both label and
        // value go.
        if (billingNote != null && billingNote.length() > 0) {
            footLabel11.setVisibility(View.VISIBLE);
            footValue11.setText(billingNote);
        } else {
            footLabel11.setVisibility(View.GONE);
            footValue11.setVisibility(View.GONE);
        }
        //订单备注
        String orderNote = order.getOrderNote();
        // The order-note row follows the same rule. updateOrderNote later reopens it locally after
        // a save.
        if (orderNote != null && orderNote.length() > 0) {
            footLabel12.setVisibility(View.VISIBLE);
            footValue12.setText(orderNote);
        } else {
            footLabel12.setVisibility(View.GONE);
            footValue12.setVisibility(View.GONE);
        }

        //衣物列表排序(把编码的放在码的下边)，同时统计已选洗护方式的衣物数
        int dryCleanCount = 0;
        // needSort and mkey are reset for each garment. mkey ends up as the index of the garment
        // whose id equals this garment's pid.
        boolean needSort;
        int mkey;
        // The list changes size and order inside this loop, so the bound is re-read each pass, and
        // the i-- below makes the loop visit the shifted slot again.
        for (int i = 0; i < clothesList.size(); i++) {
            needSort = false;
            mkey = 0;
            ClothesBean mClothes = clothesList.get(i);
            // dryCleanCount counts visits to garments that have at least one dry-clean entry.
            // Later code compares it with clothesList.size() to decide whether every garment has a
            // service.
            List<DryCleanPriceBean> mix = mClothes.getDryClean();
            if (mix != null && mix.size() > 0) {
                dryCleanCount++;
            }
            // Garments without a pid are top-level. Only garments with a pid (attached
            // sub-garments) are moved.
            if (mClothes.getPid() == null) {
                continue;
            }
            // Linear search for the parent by id. A sub-garment whose parent is not in the list
            // keeps needSort false and stays where it is.
            for (int c = 0; c < clothesList.size(); c++) {
                if (mClothes.getPid().get$oid().equals(clothesList.get(c).getId().get$oid())) {
                    mkey = c;
                    needSort = true;
                    break;
                }
            }

            // The goal is for each sub-garment to sit directly after its parent. This lets the
            // connector lines in the adapter join them.
            if (needSort) {
                // A sub-garment after its parent but not adjacent is moved to mkey + 1. For [P, X,
                // C] with C under P: i is 2 and mkey is 0, so C moves to index 1, giving [P, C,
                // X]. Siblings end up reversed: [P, C1, C2] becomes [P, C2, C1].
                if (i > mkey) {
                    if (mkey + 1 != i) {
                        ClothesBean moveBean = clothesList.remove(i);
                        clothesList.add(mkey + 1, moveBean);
                    }
                }
                // A sub-garment before its parent is first inserted after the parent, then its old
                // slot is removed. For [C, P]: adding at index 2 gives [C, P, C], and removing
                // index 0 gives [P, C]. i is stepped back so P, now at i, is visited next.
                if (i < mkey) {
                    clothesList.add(mkey + 1, mClothes);
                    clothesList.remove(i);
                    i--;
                }
            }
        }

        //签收时间
        if (clothesList != null && clothesList.size() > 0) {
            // Collects every non-zero per-garment receive time and finish time, so the earliest of
            // each can be shown.
            List<Long> receiveTimeList = new ArrayList<>();
            List<Long> finishTimeList = new ArrayList<>();
            // Timestamps of 0 are skipped, so a garment with an empty time bean does not pull the
            // minimum down to the epoch.
            for (ClothesBean b : clothesList) {
                CreateTimeBean receiveTime = b.getReceiveClothesTime();
                if (receiveTime != null && receiveTime.get$date() != 0) {
                    receiveTimeList.add(receiveTime.get$date());
                }
                CreateTimeBean finishTime = b.getFinishTime();
                if (finishTime != null && finishTime.get$date() != 0) {
                    finishTimeList.add(finishTime.get$date());
                }
            }

            // Row 9 shows the earliest garment receive time. For receive times [1700, 1500, 1600]
            // it shows the formatted 1500.
            if (receiveTimeList != null && receiveTimeList.size() > 0) {
                //取最小值
                Collections.sort(receiveTimeList);
                footLabel9.setVisibility(View.VISIBLE);
                footValue9.setVisibility(View.VISIBLE);
                footValue9.setText(DateUtils.formatDate(receiveTimeList.get(0)));
            } else if (finishTimeList != null && finishTimeList.size() > 0) {
                Collections.sort(finishTimeList);
                footLabel9.setVisibility(View.VISIBLE);
                footValue9.setVisibility(View.VISIBLE);
                footValue9.setText(DateUtils.formatDate(finishTimeList.get(0)));
            } else {
                // As a last resort the order's own receive time is used. If that bean exists but
                // holds 0, the row stays hidden from the reset above.
                CreateTimeBean time = order.getReceiveClothesTime();
                if (time != null) {
                    long longTime = time.get$date();
                    if (longTime != 0) {
                        footLabel9.setVisibility(View.VISIBLE);
                        footValue9.setVisibility(View.VISIBLE);
                        footValue9.setText(DateUtils.formatDate(longTime));
                    }
                } else {
                    footLabel9.setVisibility(View.GONE);
                    footValue9.setVisibility(View.GONE);
                }
            }
        }

        //未支付且已进入洗衣流程的订单显示结算按钮
        boolean isAstatus=false;
        // The settle bar is considered only for unpaid orders that are not at status 1, 2 or 14;
        // the status bar for those three is handled by showActionButtons.
        if (!paid && order.getStatus()!=2 && order.getStatus()!=1 && order.getStatus()!=14){
            // Any unpaid order at status 4 or above qualifies for the settle bar.
            if (order.getStatus()>=4){
                isAstatus=true;
            }else if(order.getStatus()==3){
                if (null!=clothesList){
                    boolean isSuccess=true;
                    for (ClothesBean clothesBean : clothesList) {
                       List<DryCleanPriceBean> logBeanList = clothesBean.getDryClean();
                       if (logBeanList==null||logBeanList.size()==0){
                           isSuccess=false;
                           break;
                       }
                    }
                  if (isSuccess){
                      isAstatus=true;
                  }
                }else {
                    isAstatus=true;
                }
            }
        }
        com.a.a.j.d.a(dryCleanCount+"-partOfThe-->"+isAstatus);
        // Shows the pay bar with the settle button, and the all-sign button as a disabled display
        // element.
        if (isAstatus) {
            // These are looked up from the activity each time because the bar's visibility was
            // just reset by hideFootViews.
            LinearLayout linearLayout = findViewById(R.id.ll_pay_1);
            Button receiveButton = findViewById(R.id.tv_tab_sign_1);
            Button xffButton = findViewById(R.id.tv_tab_truepaybalance_1);

            linearLayout.setVisibility(View.VISIBLE);
            receiveButton.setVisibility(View.GONE);
            // The all-sign button stays hidden at statuses 16 and 3 and is shown otherwise. Either
            // way it is disabled and grey just below, so its click handler cannot run from this
            // bar.
            if (order.getStatus() == 16||order.getStatus()==3) {
                receiveButton.setVisibility(View.GONE);
            }else
                receiveButton.setVisibility(View.VISIBLE);
            receiveButton.setEnabled(false);
            receiveButton.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
            receiveButton.setTextColor(getResources().getColor(R.color.btn_code_gray));
            receiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSignAllDialog();
                    recordEvent("订单详情-【全部签收】按钮点击量");
                }
            });

            // The settle button is enabled only when dryCleanCount equals the list size, i.e. when
            // every garment visit counted a service.
            if (dryCleanCount!=clothesList.size()){
                xffButton.setEnabled(false);
                xffButton.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
            }else {
                xffButton.setEnabled(true);
                xffButton.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
            }
            // Settlement opens with request code 20; onActivityResult reloads the order on
            // RESULT_OK.
            xffButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(OrderDeterMineActivity.this, SettleAccountActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("flag", true);
                    startActivityForResult(intent, 20);
                }
            });
        } else {
            // Orders that do not qualify for the settle bar get their status-specific bar from
            // showActionButtons.
            com.a.a.j.d.a("-partOfThe-->2");
            showActionButtons(paid);
        }

        /**
         * 添加订单中的衣物列表
         */
        clothesAdapter = new CommonAdapter<ClothesBean>(this, clothesList,
                R.layout.item_receive_scan) {
            // Fills one row. Views are recycled, so every optional part is set visible or hidden
            // on every call, and listeners are replaced each time. position indexes clothesList,
            // which is the order's own list.
            @Override
            public void convert(final ViewHolder holder, final ClothesBean clothes, final int position) {
                String washingMark = clothes.getWashingMark();
                //特殊显示
                if (washMark != null && washMark.length() > 0 && washMark.equals(clothes.getWashingMark())) {
                    // The garment matching washMark gets the highlighted background and all others
                    // get the normal one. Both are set because recycled rows keep their old
                    // background.
                    holder.setBackgroundRes(R.id.rl_conetnt, R.drawable.shape_bg_determine);
                } else {
                    holder.setBackgroundRes(R.id.rl_conetnt, R.drawable.shape_bg_kuan_receive);
                }
                // Only a 9-character wash mark is shown, split into three boxes as 5, 1 and 3
                // characters. For example, 123456789 shows as 12345, 6 and 789. Any other length
                // hides the boxes.
                if (washingMark != null && washingMark.length() == 9) {
                    holder.setVisibility(R.id.ll_washcode, View.VISIBLE);
                    holder.setText(R.id.tv_washcode1, washingMark.substring(0, 5));
                    holder.setText(R.id.tv_washcode2, washingMark.substring(5, 6));
                    holder.setText(R.id.tv_washcode3, washingMark.substring(6, 9));
                } else {
                    holder.setVisibility(R.id.ll_washcode, View.GONE);
                }
                // Every status-dependent control is hidden first; the status branches further down
                // turn on only the ones they need.
                holder.setVisibility(R.id.tv_sign, View.GONE);
                holder.setVisibility(R.id.btn_operation, View.GONE);
                holder.setVisibility(R.id.tv_goods_camera, View.GONE);
                holder.setVisibility(R.id.tv_goods_washingover, View.GONE);
                // The wash-effect entry is disabled by default. Only the status 3 and 4 branches
                // enable it.
                final RelativeLayout rl_goods_washingover = (RelativeLayout) holder.getView(R.id.rl_goods_washingover);
                rl_goods_washingover.setEnabled(false);
                holder.setVisibility(R.id.tv_price, View.GONE);
                holder.setVisibility(R.id.view_line_tab, View.VISIBLE);
                holder.setVisibility(R.id.rl_other_btn, View.VISIBLE);
                //颜色 颜色可能为空 需要判断
                final List<FlawImgBwan> front = clothes.getFrontImg();
                // The color comes from the front images. With no front images the color line is
                // hidden entirely.
                if (front != null && front.size() > 0) {
                    holder.setVisibility(R.id.tv_color_name, View.VISIBLE);
                    String color = null;
                    // Takes the first non-empty color. If none is non-empty, color keeps the last
                    // value seen and the check below prints 未知.
                    for (FlawImgBwan flawImgBwan : front) {
                        color = flawImgBwan.getC();
                        if (!TextUtils.isEmpty(color)) {
                            com.a.a.j.d.a("break   " + color);
                            break;
                        }
                    }
                    if (color != null && color.length() > 0) {
                        holder.setText(R.id.tv_color_name, "颜色: " + color);
                    } else {
                        holder.setText(R.id.tv_color_name, "颜色: " + "未知");
                    }
                } else {
                    holder.setVisibility(R.id.tv_color_name, View.GONE);
                }
                //名称
                if (clothes.isCompensated()){
                    // A compensated garment gets (已赔偿) appended to its name. Only that suffix is
                    // colored red.
                    SpannableString spannableString = new SpannableString(clothes.getName()+"(已赔偿)");
                    // The span starts at the name's length. For a 2-character name the text is 7
                    // characters long and characters 2 to 7 are red.
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), clothes.getName().length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.setSpannableText(R.id.tv_cname,spannableString);
                }else {
                    holder.setText(R.id.tv_cname, clothes.getName());
                }

                //加急
                if (clothes.isUrgent() && clothes.getStatus() < 13) {
                    // The urgent icon is shown only while the garment is below status 13, so
                    // signed garments drop it.
                    holder.setVisibility(R.id.iv_urgent, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.iv_urgent, View.GONE);
                }
                //洗护方案
                String dryCleanName = clothes.getDryCleanName();
                // The back-fee suffix is added only when the flag is set and the amount is above
                // 0. A flagged garment with a 0 fee shows the plain service name.
                boolean hasBackFeeType = clothes.isHasBackFee();
                long backFeeVal = clothes.getBackFee();
                if (dryCleanName != null && dryCleanName.length() > 0) {
                    // MoneyUtils.format is wrapped in try; if it throws, the row keeps whatever
                    // text it had, and the next line still makes it visible.
                    if (hasBackFeeType && backFeeVal > 0) {
                        try {
                            holder.setText(R.id.tv_dryCleanName, "服务: " + dryCleanName + " [后项付费] ¥" + MoneyUtils.format(backFeeVal));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        holder.setText(R.id.tv_dryCleanName, "服务: " + dryCleanName);
                    }
                    holder.setVisibility(R.id.tv_dryCleanName, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.tv_dryCleanName, View.GONE);
                }
                //码线
                if (clothes.getPid() == null && position != clothesList.size() - 1 && clothesList.get(position + 1).getPid() != null) {
                    // A top-level garment followed by a sub-garment draws only the bottom
                    // connector. This relies on the sort above putting sub-garments directly after
                    // their parent.
                    holder.setVisibility(R.id.iv_bottom, View.VISIBLE);
                    holder.setVisibility(R.id.iv_top, View.GONE);
                } else if (clothes.getPid() != null) {
                    holder.setVisibility(R.id.iv_top, View.VISIBLE);
                    holder.setVisibility(R.id.iv_bottom, View.GONE);
                    if (position != clothesList.size() - 1 && clothesList.get(position + 1).getPid() != null) {
                        holder.setVisibility(R.id.iv_bottom, View.VISIBLE);
                    }
                } else {
                    holder.setVisibility(R.id.iv_bottom, View.GONE);
                    holder.setVisibility(R.id.iv_top, View.GONE);
                }

                // The more-actions button opens the code popup above itself and then hides the
                // entries that do not apply to this garment.
                holder.setOnClickListener(R.id.rl_multiple_choice, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This must run first, because it creates a new codePopupView; the lookups
                        // below act on that new view.
                        showOtherCodePopup(clothes);
                        // Adding an attachment code is offered only for top-level garments at
                        // status 4.
                        if (clothes.getStatus() != 4 || clothes.getPid() != null) {
                            codePopupView.findViewById(R.id.tv_other_code).setVisibility(View.GONE);
                        }
                        // Compensation is offered only for top-level garments not yet compensated
                        // and at status 10, 11, 12, 13 or 16.
                        if (!clothes.isCompensated() && (clothes.getStatus() == 10 || clothes.getStatus() == 11 || clothes.getStatus() == 12 || clothes.getStatus() == 13 || clothes.getStatus() == 16)
                                && clothes.getPid() == null) {
                            codePopupView.findViewById(R.id.tv_compensation).setVisibility(View.VISIBLE);
                        } else {
                            codePopupView.findViewById(R.id.tv_compensation).setVisibility(View.GONE);
                        }
                        //获取签名数据
                        List<FlawImgBwan> autoGraph = clothes.getAutograph();
                        // The signature entry is removed when the garment has no autograph images.
                        if (autoGraph == null || autoGraph.size() == 0) {
                            codePopupView.findViewById(R.id.tv_signature).setVisibility(View.GONE);
                        }
                        // The popup is centered horizontally over the tapped view and sits just
                        // above it. For a view at x 300 with width 100 and a popup 200 wide, the
                        // popup's x is 300 + 50 − 100 = 250.
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        // The popup view has not been laid out yet, so it is measured with
                        // unspecified specs to get the width and height used in the offsets.
                        codePopupView.measure(0, 0);
                        // Both offsets use screen coordinates from getLocationOnScreen, matching
                        // the NO_GRAVITY placement.
                        codePopup.showAtLocation(v, Gravity.NO_GRAVITY,
                                location[0] + v.getWidth() / 2 - codePopupView.getMeasuredWidth() / 2,
                                location[1] - codePopupView.getMeasuredHeight());

                        // The activity window is dimmed to 0.7 while the popup is open.
                        WindowManager.LayoutParams params = OrderDeterMineActivity.this.getWindow().getAttributes();
                        //当前activity透明度
                        params.alpha = 0.7f;
                        OrderDeterMineActivity.this.getWindow().setAttributes(params);
                        //监听popup关闭事件
                        codePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            // Closing the popup restores full opacity. Without this listener the
                            // screen would stay dimmed after a dismiss.
                            @Override
                            public void onDismiss() {
                                WindowManager.LayoutParams params = OrderDeterMineActivity.this.getWindow().getAttributes();
                                params.alpha = 1;
                                OrderDeterMineActivity.this.getWindow().setAttributes(params);
                            }
                        });
                    }
                });
                //挂牌
                String hanger = clothes.getHangerCode();
                // hangerType picks the prefix shown before the code: 1 贴牌, 2 挂点, 3 白牌, 4 挂牌.
                final int hangerType = clothes.getHangerType();
                // An empty hanger code hides the line and clears its text so a recycled row does
                // not show an old code.
                if (!TextUtils.isEmpty(hanger)) {
                    holder.setVisibility(R.id.tv_hanger, View.VISIBLE);
                    switch (hangerType) {
                        case 1:
                            holder.setText(R.id.tv_hanger, "贴牌: " + hanger);
                            break;
                        case 2:
                            holder.setText(R.id.tv_hanger, "挂点: " + hanger);
                            break;
                        // White tags split off the last two characters: A1234 is shown as A12, two
                        // spaces, then 3-4.
                        case 3:
                            int len = hanger.length();
                            String codeHead = hanger.substring(0, len - 2);
                            String codeMid = hanger.substring(len - 2, len - 1);
                            String codeTail = hanger.substring(len - 1);
                            holder.setText(R.id.tv_hanger, "白牌: " + codeHead + "  " + codeMid + "-" + codeTail);
                            break;
                        case 4:
                            holder.setText(R.id.tv_hanger, "挂牌: " + hanger);
                            break;
                        default:
                            break;
                    }
                } else {
                    holder.setVisibility(R.id.tv_hanger, View.GONE);
                    holder.setText(R.id.tv_hanger, "");
                }
                //分区
                String region = clothes.getRegion();
                // The shelf region line is shown only when a region is set, and cleared otherwise
                // for recycled rows.
                if (!TextUtils.isEmpty(region)) {
                    holder.setVisibility(R.id.tv_region, View.VISIBLE);
                    holder.setText(R.id.tv_region, "分区: " + region);
                } else {
                    holder.setVisibility(R.id.tv_region, View.GONE);
                    holder.setText(R.id.tv_region, "");
                }
                // The status label is always visible; each status branch below writes its own text
                // into it.
                holder.setVisibility(R.id.tv_tag, View.VISIBLE);
                // labelView and mSignView are used by several status branches below, so they are
                // looked up once.
                final LabelView labelView = (LabelView) holder.getView(R.id.tv_tag);
                final TextView mSignView = (TextView) holder.getView(R.id.tv_sign);
                // The separate sign button opens the single-garment sign dialog. It is only
                // visible at statuses 4 and 10.
                mSignView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSignDialog(clothes);
                    }
                });
                // Status 3 is the stage where camera, wash-effect and service editing are open,
                // and the main button assigns a wash mark.
                if (clothes.getStatus() == 3) {
                    labelView.setText("  " + OrderFormatter.statusOf(clothes.getStatus()).label);
                    holder.setVisibility(R.id.tv_goods_camera, View.VISIBLE);
                    holder.setVisibility(R.id.tv_goods_washingover, View.VISIBLE);
                    rl_goods_washingover.setEnabled(true);
                    // The per-garment service (price) button appears only when the order's billing
                    // mode is 2 and the order is unpaid.
                    if (order.getBillingMode() == 2) {
                        if (paid) {
                            holder.setVisibility(R.id.tv_price, View.GONE);
                        } else {
                            holder.setVisibility(R.id.tv_price, View.VISIBLE);
                        }
                    } else {
                        holder.setVisibility(R.id.tv_price, View.GONE);
                    }

                    // The main button becomes 钉码 (assign code). It is usable only once the garment
                    // has a service.
                    holder.setVisibility(R.id.btn_operation, View.VISIBLE);
                    holder.setText(R.id.btn_operation, "钉  码");
                    // Rows are recycled, so enabled state, text color and background are all set
                    // in both branches.
                    final TextView btnOperation = (TextView) holder.getView(R.id.btn_operation);
                    if (clothes.getDryClean() != null && clothes.getDryClean().size() > 0) {
                        btnOperation.setEnabled(true);
                        holder.setTextColor(R.id.btn_operation, getResources().getColor(R.color.white));
                        holder.setBackgroundRes(R.id.btn_operation, R.drawable.shape_bg_code_blue);
                    } else {
                        btnOperation.setEnabled(false);
                        holder.setTextColor(R.id.btn_operation, getResources().getColor(R.color.btn_code_gray));
                        holder.setBackgroundRes(R.id.btn_operation, R.drawable.shape_bg_code_gray);
                    }
                    // Opens a scanner with request code 1 and this row's position. The scanned
                    // text comes back to onActivityResult and is sent by updateWashingMark.
                    holder.setOnClickListener(R.id.btn_operation, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Class<?> activity;
                            // Devices reporting model SQ51 get their own scanner activity; all
                            // others use ScanCodeActivity.
                            if (Build.MODEL.equals("SQ51")) {
                                activity=SQ51Activity.class;
                            } else {
                                activity=ScanCodeActivity.class;
                            }
                            Intent intent = new Intent(OrderDeterMineActivity.this,activity);
                            intent.putExtra("title", "分配水洗唛");
                            intent.putExtra("position", position);
                            startActivityForResult(intent, 1);
                        }
                    });
                    // Status 3 garments have no more-actions popup.
                    holder.setVisibility(R.id.rl_multiple_choice, View.GONE);
                } else if (clothes.getStatus() == 4) {
                    holder.setVisibility(R.id.btn_operation, View.VISIBLE);
                    labelView.setText(" 已订码");
                    holder.setText(R.id.btn_operation, "挂  牌");
                    holder.setVisibility(R.id.tv_goods_camera, View.VISIBLE);
                    holder.setVisibility(R.id.tv_goods_washingover, View.VISIBLE);
                    rl_goods_washingover.setEnabled(true);
                    holder.setTextColor(R.id.btn_operation, getResources().getColor(R.color.white));
                    holder.setBackgroundRes(R.id.btn_operation, R.drawable.shape_bg_code_blue);
                    // The position, orderId and wash mark go to the tag screen. Its result, keyed
                    // by position, is applied in onActivityResult.
                    holder.setOnClickListener(R.id.btn_operation, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(OrderDeterMineActivity.this, AllotSignActivity.class);
                            intent.putExtra("position", position);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("washingMark", clothes.getWashingMark());
                            startActivityForResult(intent, 9);
                        }
                    });
                    // Signing an item is allowed only once the order is paid. An unpaid order
                    // shows the button greyed and disabled.
                    mSignView.setVisibility(View.VISIBLE);
                    mSignView.setText("签  收");
                    if (paid) {
                        mSignView.setEnabled(true);
                        mSignView.setBackground(getResources().getDrawable(R.drawable.shape_bg_bluesaomiao));
                        mSignView.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        mSignView.setEnabled(false);
                        mSignView.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                        mSignView.setTextColor(getResources().getColor(R.color.btn_code_gray));
                    }
                    // The more-actions popup is available from status 4 on, which is where the
                    // attachment-code entry can appear.
                    holder.setVisibility(R.id.rl_multiple_choice, View.VISIBLE);
                } else if (clothes.getStatus() == 10) {
                    holder.setVisibility(R.id.rl_multiple_choice, View.VISIBLE);
                    labelView.setText("  已挂牌");
                    holder.setVisibility(R.id.btn_operation, View.VISIBLE);
                    holder.setTextColor(R.id.btn_operation, getResources().getColor(R.color.white));
                    holder.setBackgroundRes(R.id.btn_operation, R.drawable.shape_bg_code_blue);
                    holder.setText(R.id.btn_operation, "上架");
                    holder.setOnClickListener(R.id.btn_operation, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(OrderDeterMineActivity.this, AreaActivity.class);
                            intent.putExtra("position", position);
                            intent.putExtra("hangerCode", clothes.getHangerCode());
                            intent.putExtra("hangerType", clothes.getHangerType());
                            startActivityForResult(intent, 10);
                        }
                    });
                    // Same paid-only sign rule as at status 4.
                    mSignView.setVisibility(View.VISIBLE);
                    mSignView.setText("签  收");
                    if (paid) {
                        mSignView.setEnabled(true);
                        mSignView.setBackground(getResources().getDrawable(R.drawable.shape_bg_bluesaomiao));
                        mSignView.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        mSignView.setEnabled(false);
                        mSignView.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                        mSignView.setTextColor(getResources().getColor(R.color.btn_code_gray));
                    }
                } else if (clothes.getStatus() == 11) {
                    holder.setVisibility(R.id.rl_multiple_choice, View.VISIBLE);
                    final TextView operButton = (TextView) holder.getView(R.id.btn_operation);
                    labelView.setText("  已上架");
                    // When payShow is 2 the sign button is hidden. It may still be enabled
                    // underneath, but it cannot be tapped.
                    if (payShow == 2) {
                        operButton.setVisibility(View.GONE);
                    } else {
                        operButton.setVisibility(View.VISIBLE);
                    }
                    // Enabled and blue only when paid; otherwise grey and disabled.
                    if (paid) {
                        operButton.setEnabled(true);
                        operButton.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_blue));
                        operButton.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        operButton.setEnabled(false);
                        operButton.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                        operButton.setTextColor(getResources().getColor(R.color.btn_code_gray));
                    }
                    operButton.setText("签  收");
                    // Opens the same single-garment sign dialog as the separate sign button.
                    operButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showSignDialog(clothes);
                        }
                    });
                } else if (clothes.getStatus() == 13 || clothes.getStatus() == 16) {
                    labelView.setText(" 已签收");
                    holder.setVisibility(R.id.view_line_tab, View.VISIBLE);
                    holder.setVisibility(R.id.rl_other_btn, View.VISIBLE);
                    holder.setVisibility(R.id.tv_goods_camera, View.GONE);
                    holder.setVisibility(R.id.tv_goods_washingover, View.GONE);
                    holder.setVisibility(R.id.tv_price, View.GONE);
                    holder.setVisibility(R.id.rl_multiple_choice, View.VISIBLE);
                } else {
                    labelView.setText("  " + OrderFormatter.statusOf(clothes.getStatus()).label);
                    holder.setVisibility(R.id.rl_multiple_choice, View.GONE);
                }
                //状态小于4时洗护标准可删除
                boolean isenable = true;
                // Wash-effect chips can be deleted only below status 4; from status 4 on, the
                // delete icons are hidden and taps do nothing.
                if (clothes.getStatus() < 4) {
                    isenable = true;
                } else {
                    isenable = false;
                }

                //洗护标准
                final List<String> washEffect = clothes.getWashEffect();
                // The chip container is cleared first because recycled rows would otherwise keep
                // adding chips to the previous garment's chips.
                FlowLayout washFlowLayout = (FlowLayout) holder.getView(R.id.flow_washname);
                //防止重复添加.
                washFlowLayout.removeAllViews();
                // The wash-effect section is hidden when the list is null or empty.
                if (washEffect != null && washEffect.size() != 0) {
                    holder.setVisibility(R.id.ll_goods_washname, View.VISIBLE);
                    // One chip per wash-effect string. Each chip's tap sends the list without that
                    // string through removeWashEffect.
                    for (final String name : washEffect) {
                        View mTextView = View.inflate(OrderDeterMineActivity.this, R.layout.flow_wash_name, null);
                        TextView viewById = mTextView.findViewById(R.id.tv_name);
                        final LinearLayout ll_wash = mTextView.findViewById(R.id.ll_wash);
                        ImageView img_delete = mTextView.findViewById(R.id.img_delete);
                        img_delete.setVisibility(isenable ? View.VISIBLE : View.GONE);
                        viewById.setText(name);
                        washFlowLayout.addView(mTextView);
                        //允许修改衣服标签
                        if (isenable) {
                            // The click passes the whole current list and the tapped name.
                            // removeWashEffect builds the shortened list itself.
                            ll_wash.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    removeWashEffect(position, clothes.getId().get$oid(), washEffect, name);
                                }
                            });
                        } else {
                            ll_wash.setOnClickListener(null);
                        }
                    }
                } else {
                    holder.setVisibility(R.id.ll_goods_washname, View.GONE);
                }

                //图片为空,隐藏红点
                if (clothes.getNameAllImg().size() == 0) {
                    // With no images the thumbnail and the red dot are hidden; otherwise the
                    // thumbnail is shown and the dot is decided below.
                    holder.setVisibility(R.id.iv_imgscroll, View.GONE);
                    holder.setVisibility(R.id.view_red_point, View.GONE);
                } else {
                    holder.setVisibility(R.id.iv_imgscroll, View.VISIBLE);
                }
                //点击进入水洗效果记录界面
                holder.setOnClickListener(R.id.rl_goods_washingover, new View.OnClickListener() {
                    // Opens the wash-effect editor with request code 7, passing this garment's
                    // current effects. The edited list comes back by position.
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(OrderDeterMineActivity.this, WashingEffectActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("clothesId", clothes.getId().get$oid());
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("washList", (Serializable) clothes.getWashEffect());
                        startActivityForResult(intent, 7);
                    }
                });
                //点击进入服务选择dialog
                holder.setOnClickListener(R.id.tv_price, new View.OnClickListener() {
                    // Opens the service picker for this garment. The garment's cid is sent as the
                    // service id used to fetch the price list.
                    @Override
                    public void onClick(View view) {
                        showDryCleanDialog(clothes.getId().get$oid(), position, clothes.getName(), clothes.getDryClean(), clothes.getCid().get$oid());
                    }
                });
                // Opens the photo editor with request code 4. The garment is read from
                // order.getClothes(), which is the same list the adapter uses.
                holder.setOnClickListener(R.id.tv_goods_camera, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OrderDeterMineActivity.this, CameraReorderActivity.class);
                        intent.putExtra("clothe", (Serializable) order.getClothes().get(position));
                        intent.putExtra("position", position);
                        startActivityForResult(intent, 4);
                    }
                });
                // The thumbnail shows the first image. The red dot marks that the first image has
                // a note or an audio clip.
                final ImageView imageView = (ImageView) holder.getView(R.id.iv_imgscroll);
                final List<FlawImgBwan> nameImgs = clothes.getNameAllImg();
                if (nameImgs != null && nameImgs.size() > 0) {
                    final FlawImgBwan image = nameImgs.get(0);
                    String remark = image.getNote();
                    List<AudioBaseBean> audio = image.getAudio();
                    // A note takes priority over audio, but both lead to the dot being shown.
                    if (remark != null && remark.length() > 0) {
                       holder.setVisibility(R.id.view_red_point, View.VISIBLE);
                    } else if (audio != null && audio.size() > 0) {
                       holder.setVisibility(R.id.view_red_point, View.VISIBLE);
                   } else {
                       holder.setVisibility(R.id.view_red_point, View.GONE);
                   }
                    // Images are resized to 64dp square, rounded, decoded as RGB_565 and tagged
                    // with their own address.
                    Picasso.with(OrderDeterMineActivity.this)
                            .load("https://images.laundry.example/" + image.getImg())
                            .resize(DensityUtils.dip2px(OrderDeterMineActivity.this, 64f), DensityUtils.dip2px(OrderDeterMineActivity.this, 64f))
                            .placeholder(R.mipmap.ic_loading)
                            .transform(new RoundedTransform(10))
                            .error(R.mipmap.ic_load_error)
                            .config(Bitmap.Config.RGB_565)
                            .tag("https://images.laundry.example/" + image.getImg())
                            .into(imageView);
                } else {
                    holder.setVisibility(R.id.view_red_point, View.GONE);
                }
                // Garments below status 4 open the selectable viewer with their position so edits
                // can be sent back. Others open the default, view-only viewer.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clothes.getStatus() < 4) {
                            imageLookSelectable.show(clothes, 0, position);
                        } else {
                            imageLookDefault.show(clothes, 0);
                        }
                    }
                });
            }
        };
        // A new adapter is set on every rebuild, so the list always reflects the freshly sorted
        // clothesList.
        orderListView.setAdapter(clothesAdapter);
        /**
         * 服务地址
         */
        String address = order.getAddress();
        // The service address row is hidden when the order has no address.
        if (address == null || address.length() == 0) {
            footLabel4.setVisibility(View.GONE);
            footValue4.setVisibility(View.GONE);
        } else {
            footLabel4.setVisibility(View.VISIBLE);
            footValue4.setVisibility(View.VISIBLE);
            footValue4.setText(address);
        }
        // Concatenating with an empty string turns the order number into text, whatever its type.
        footValue1.setText("" + order.getOrderNo());
        // The appointment rows (2 and 3) appear only when pathFlag is 2. Row 3 is the start date
        // followed by the end time.
        if (2 != order.getPathFlag()) {
            footLabel2.setVisibility(View.GONE);
            footValue2.setVisibility(View.GONE);
            footLabel3.setVisibility(View.GONE);
            footValue3.setVisibility(View.GONE);
        } else {
            footLabel2.setVisibility(View.VISIBLE);
            footValue2.setVisibility(View.VISIBLE);
            footLabel3.setVisibility(View.VISIBLE);
            footValue3.setVisibility(View.VISIBLE);
            // If either time bean is null, the exception is swallowed and the rows stay visible
            // with whatever text they had.
            try {
                footValue2.setText(DateUtils.formatDate(order.getOrderStartTime().get$date()));
                footValue3.setText(DateUtils.formatDate(order.getOrderStartTime().get$date()) + DateUtils.formatTime(order.getOrderEndTime().get$date()));
            } catch (Exception e) {
            }

        }
        // The customer-received time row appears only when the order has that time.
        if (order.getCReceivedTime() == null) {
            footLabel5.setVisibility(View.GONE);
            footValue5.setVisibility(View.GONE);
        } else {
            footLabel5.setVisibility(View.VISIBLE);
            footValue5.setVisibility(View.VISIBLE);
            footValue5.setText(DateUtils.formatDate(order.getCReceivedTime().get$date()));
        }
        String discount = order.getDiscountName();
        // The activity (promotion) name is shown only when it is non-empty and the on-visit fee is
        // 0.
        if (discount != null && discount.length() > 0 && order.getOnVisitFee() == 0) {
            activityLayout.setVisibility(View.VISIBLE);
            activityText.setText(discount);
        } else {
            activityLayout.setVisibility(View.GONE);
        }
        // The order price row is shown only once every garment has a service, i.e. when
        // dryCleanCount equals the list size.
        if (dryCleanCount!=clothesList.size()){
            orderPriceLayout.setVisibility(View.GONE);
        }else {
            orderPriceLayout.setVisibility(View.VISIBLE);
            try {
                orderPriceText.setText("¥ " + MoneyUtils.format(order.getPrice()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A modified visit fee shows the current fee with the original in brackets. An unmodified
        // non-zero original fee is shown alone. Otherwise the row is hidden.
        if (order.isVisitFeeModify()) {
            try {
                visitFeeText.setText("¥ " + MoneyUtils.format(order.getOnVisitFee()) + "(原费用: ¥ " + MoneyUtils.format(order.getOnVisitFeeBak()) + ")");
                visitFeeLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (order.getOnVisitFeeBak() != 0) {
            // When the fee is not modified, only the stored original fee is shown.
            try {
                visitFeeText.setText("¥ " + MoneyUtils.format(order.getOnVisitFeeBak()));
                visitFeeLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            visitFeeLayout.setVisibility(View.GONE);
        }
        // The urgent fee row is shown only for urgent orders.
        if (order.isUrgent()) {
            try {
                urgentFeeText.setText("¥ " + MoneyUtils.format(order.getUrgentFee()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            urgentLayout.setVisibility(View.VISIBLE);
        } else {
            urgentLayout.setVisibility(View.GONE);
        }
        // The coupon row shows the coupon name when there is one.
        String couponName = order.getCouponName();
        if (couponName != null && couponName.length() > 0) {
            couponLayout.setVisibility(View.VISIBLE);
            couponText.setText(couponName);
        } else {
            couponLayout.setVisibility(View.GONE);
        }
        // Any positive discount amount is shown in brackets next to the paid total as 已优惠 plus the
        // amount.
        long discountFee = order.getDiscountMoney();
        if (discountFee > 0) {
            try {
                couponContentText.setVisibility(View.VISIBLE);
                couponContentText.setText("（已优惠 ¥ " + MoneyUtils.format(discountFee) + "）");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            couponContentText.setVisibility(View.GONE);
        }
        // Card discount rates are stored as whole numbers and shown divided by 100 and joined by a
        // slash. For example, [85.0, 90.0] shows as 0.85/0.9.
        List<Double> dryCleanNum = order.getCardDiscount();
        if (dryCleanNum != null && dryCleanNum.size() > 0) {
            discountLayout.setVisibility(View.VISIBLE);
            // NumberFormat drops trailing zeros, so 90.0/100 prints as 0.9 rather than 0.90.
            NumberFormat nf = NumberFormat.getInstance();
            String s = "";
            // The last rate gets no trailing slash; every earlier rate is followed by one.
            for (int i = 0; i < dryCleanNum.size(); i++) {
                if (i == dryCleanNum.size() - 1) {
                    s = s + nf.format(dryCleanNum.get(i) / 100.0);
                } else {
                    s = s + nf.format(dryCleanNum.get(i) / 100.0) + "/";
                }
            }
            discountText.setText(s);
        } else {
            discountLayout.setVisibility(View.GONE);
        }
        statusLayout.setVisibility(View.VISIBLE);
        // The payment block is wrapped in try because MoneyUtils.format is called inside it. On
        // failure the block keeps its earlier texts.
        try {
            // Payment flags 1 and 4 show a settled total only once every garment has a service.
            if ((payFlag==1||payFlag==4)&&dryCleanCount==clothesList.size()){
                // Pay type 7 is split into a cash part and a card part. With realFee 10000, divFee
                // 6000 and on-account 1000, cash is 6000 − 1000 = 5000 and card is 10000 − 6000 =
                // 4000, in the stored units.
                if (payType==7){
                    statusGroupLayout.setVisibility(View.VISIBLE);
                    long osOnA=order.getDivFee()-order.getOnAccountFee();
                    long osCard=order.getRealFee()-order.getDivFee();
                    statusGroupText.setText("现金支付"+"¥ "+MoneyUtils.format(osOnA)+", 会员卡支付"+"¥ "+MoneyUtils.format(osCard));
                }else {
                    statusGroupLayout.setVisibility(View.GONE);
                }

                // Flag 1 shows 已支付 with the pay-type detail, while flag 4 shows only the flag
                // name.
                if (payFlag==1){
                    statusText.setText("已支付（" + OrderFormatter.payTypeDetail(payType, cashType) + "）");
                }else if(payFlag==4){
                    statusText.setText(OrderFormatter.payFlagName(payFlag));
                }
                // Both flags show the discount block and the total from getRealFee().
                footLayout.setVisibility(View.VISIBLE);
                footLine2.setVisibility(View.VISIBLE);
                couponContentText.setVisibility(View.VISIBLE);
                moneyText.setText("¥ " + MoneyUtils.format(order.getRealFee()));
            }else if ((payFlag == 1 && payFlag == 4) || realFee <= 0) {
                statusText.setText(OrderFormatter.payFlagName(payFlag));
                footLayout.setVisibility(View.GONE);
                footLine2.setVisibility(View.GONE);
                moneyText.setText("待结算");
                couponContentText.setVisibility(View.GONE);
            } else {
                // Any remaining case shows the flag name and the real fee, with the discount block
                // visible.
                statusText.setText(OrderFormatter.payFlagName(payFlag));
                footLayout.setVisibility(View.VISIBLE);
                footLine2.setVisibility(View.VISIBLE);
                moneyText.setText("¥ " + MoneyUtils.format(order.getRealFee()));
            }
            // The count is read from order.getClothes(), the same list the adapter shows.
            clothesCountText.setText("(共" + order.getClothes().size() + "件)");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The member card row shows the card name when there is one.
        String cardName = order.getCardName();
        if (cardName != null && cardName.length() > 0) {
            cardLayout.setVisibility(View.VISIBLE);
            cardText.setText(cardName);
        } else {
            cardLayout.setVisibility(View.GONE);
        }
        // For statuses 14, 1 and 2 the whole fee area and clothes count are hidden. This overrides
        // every row set above.
        if (order.getStatus() == 14 || order.getStatus() == 1 || order.getStatus() == 2) {
            orderPriceLayout.setVisibility(View.GONE);
            visitFeeLayout.setVisibility(View.GONE);
            urgentLayout.setVisibility(View.GONE);
            footLine1.setVisibility(View.GONE);
            couponLayout.setVisibility(View.GONE);
            discountLayout.setVisibility(View.GONE);
            activityLayout.setVisibility(View.GONE);
            cardLayout.setVisibility(View.GONE);
            footLine2.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
            moneyLayout.setVisibility(View.GONE);
            clothesLayout.setVisibility(View.GONE);
        } else {
            // The money row is reopened only when every garment has a service. Otherwise its
            // previous visibility is left as is.
            if(dryCleanCount==clothesList.size()){
                moneyLayout.setVisibility(View.VISIBLE);
            }
            clothesLayout.setVisibility(View.VISIBLE);
        }
        //首付，挂账
        if (realFee <= 0) {
            // With no on-account balance, both the first-payment and credit rows are hidden.
            paymentLayout.setVisibility(View.GONE);
            creditLayout.setVisibility(View.GONE);
        } else {
            try {
                // Flag 4 shows how much was paid and how much is still on account.
                if (payFlag==4) {
                    paymentLayout.setVisibility(View.VISIBLE);
                    creditLayout.setVisibility(View.VISIBLE);
                    // The pay type goes in a grey bracketed suffix. The spans below split the text
                    // at the start of that suffix.
                    String temp="（"+OrderFormatter.payTypeDetail(payType,cashType)+"）";
                    // The paid part is the real fee minus the on-account fee. With 10000 and 3000,
                    // the payment row shows the formatted 7000 and the credit row shows 3000.
                    SpannableStringBuilder builder = new SpannableStringBuilder("¥" + MoneyUtils.format(order.getRealFee()-realFee)+temp);
                    // The amount is drawn in the title color from index 0 up to where the suffix
                    // begins; the suffix itself is grey.
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_title)), 0, builder.length() - temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTextGrayLight)), builder.length() - temp.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    paymentText.setText(builder);
                    creditText.setText("¥" + MoneyUtils.format(realFee));
                } else if(payFlag==1){
                    // (已销账) is 5 characters, which is why the spans below split at length − 5.
                    SpannableStringBuilder builder = new SpannableStringBuilder("¥" + MoneyUtils.format(realFee)+"（已销账）");
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_goldcoins)), 0, builder.length() - 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTextGrayLight)), builder.length() - 5, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    creditLayout.setVisibility(View.VISIBLE);
                    creditText.setText(builder);
                    creditMethodLayout.setVisibility(View.VISIBLE);
                    creditMethodText.setText(PayUtils.writeOffTypeName(order.getWriteOffPayType()));

                }else{
                    // Any other flag shows only the outstanding on-account amount.
                    paymentLayout.setVisibility(View.GONE);
                    creditLayout.setVisibility(View.VISIBLE);
                    creditText.setText("¥" + MoneyUtils.format(realFee));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks whether to sign one garment. Confirming calls signClothes at once. The signature link
     * opens SignaturesActivity with this garment and request code 25, whose result uploads the
     * signature and then signs.
     */
    private void showSignDialog(final ClothesBean clothes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderDeterMineActivity.this);
        View view = LayoutInflater.from(OrderDeterMineActivity.this).inflate(R.layout.dialog_sign, null);
        TextView mContent = view.findViewById(R.id.tv_content);
        Button mCancle = view.findViewById(R.id.btn_cancle);
        Button mOk = view.findViewById(R.id.btn_ok);
        TextView mSignEdit = view.findViewById(R.id.tv_sign_edit);

        // The dialog is shown before the listeners are attached. The buttons belong to the
        // inflated view, so they can be wired after show.
        builder.setView(view);
        mContent.setText("是否签收该衣服");
        final AlertDialog dialog = builder.create();
        dialog.show();

        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Confirm signs the garment directly, without a signature image.
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signClothes(clothes);
                dialog.dismiss();
            }
        });
        // The garment travels to the signature screen and is returned in the request-25 result, so
        // onActivityResult knows which garment to sign.
        mSignEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDeterMineActivity.this, SignaturesActivity.class);
                intent.putExtra("clothes", clothes);
                startActivityForResult(intent, 25);
                dialog.dismiss();
            }
        });
    }

    /**
     * Whole-order version of the sign dialog. Confirming sets the order to status 16.
     */
    private void showSignAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderDeterMineActivity.this);
        View view = LayoutInflater.from(OrderDeterMineActivity.this).inflate(R.layout.dialog_sign, null);
        TextView mContent = view.findViewById(R.id.tv_content);
        Button mCancle = view.findViewById(R.id.btn_cancle);
        Button mOk = view.findViewById(R.id.btn_ok);
        TextView mSignEdit = view.findViewById(R.id.tv_sign_edit);

        builder.setView(view);
        mContent.setText("是否全部签收");
        final AlertDialog dialog = builder.create();
        dialog.show();

        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Signing everything means setting the order to status 16. updateOrderStatus then shows
        // the unpaid warning if payment is missing.
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateOrderStatus(16, "全部签收");
                dialog.dismiss();
            }
        });
        // No garment is passed, so the request-25 result carries a null garment and
        // onActivityResult signs the whole order.
        mSignEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDeterMineActivity.this, SignaturesActivity.class);
                startActivityForResult(intent, 25);
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the bottom bar that fits the order status when the settle bar was not chosen; all bars
     * were hidden by hideFootViews beforehand.
     */
    private void showActionButtons(boolean paid) {
        // Status 14 gets no action bar.
        if (order.getStatus() == 14) {
            return;
        }
        // Statuses 1 and 2 show the collect bar. The verify icon marks status 2.
        if (order.getStatus() == 1 || order.getStatus() == 2) {
            collectLayout.setVisibility(View.VISIBLE);
            if (order.getStatus() == 2) {
                verifyIcon.setVisibility(View.VISIBLE);
            } else {
                verifyIcon.setVisibility(View.GONE);
            }
            // The description row (8) is reopened here only when the order has a description.
            if (order.getDesc() == null || order.getDesc().length() <= 0) {
                footLabel8.setVisibility(View.GONE);
                footValue8.setVisibility(View.GONE);
            } else {
                footLabel8.setVisibility(View.VISIBLE);
                footValue8.setVisibility(View.VISIBLE);
                footValue8.setText(order.getDesc());
            }

            // The expected garment count (row 10) is shown with a 件 suffix when the order has it.
            String aboutClothesNum = order.getAboutClothesNum();
            if (aboutClothesNum != null && aboutClothesNum.length() > 0) {
                footValue10.setVisibility(View.VISIBLE);
                footLabel10.setVisibility(View.VISIBLE);
                footValue10.setText(aboutClothesNum + "件");
            }
            // The order's clothes list is emptied. clothesList is the same list and the adapter is
            // built after this call, so no garment rows show for these statuses.
            List<ClothesBean> orderClothes = order.getClothes();
            if (orderClothes != null) {
                orderClothes.clear();
            }
            // Start collecting opens ReceiveClothesActivity and closes this screen.
            Button startClothesButton = collectLayout.findViewById(R.id.btn_startclothes);
            startClothesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recordEvent("上门收件->订单详情页面【开始收衣】按钮");
                    Intent intent = new Intent(OrderDeterMineActivity.this, ReceiveClothesActivity.class);
                    intent.putExtra("orderId", orderId);
                    // The member extras are added inside try: if member has not loaded, the
                    // exception is caught and the intent is sent with only the order id.
                    try {
                        intent.putExtra("userId", member.getUserId().get$oid());
                        intent.putExtra("name", member.getName());
                        intent.putExtra("phone", member.getPhone());
                        WxInfoBean wxInfoBean =member.getWxInfo();
                        if (wxInfoBean != null)
                            intent.putExtra("wxname", wxInfoBean.getNickName());

                    } catch (Exception e) {

                    }
                    // finish() runs right after, so returning from the collect screen does not
                    // come back here.
                    startActivity(intent);
                    finish();
                }
            });
        } else if (order.getStatus() == 16 && !paid) {
            LinearLayout linearLayout = findViewById(R.id.ll_pay_1);
            Button receiveButton = findViewById(R.id.tv_tab_sign_1);
            linearLayout.setVisibility(View.VISIBLE);
            receiveButton.setVisibility(View.GONE);
            Button xffButton = findViewById(R.id.tv_tab_truepaybalance_1);
            xffButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(OrderDeterMineActivity.this, SettleAccountActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("flag", true);
                    startActivityForResult(intent, 20);
                }
            });
        } else if (order.getStatus() == 4 || order.getStatus() == 10 || order.getStatus() == 11) {
            LinearLayout linearLayout = findViewById(R.id.ll_sign_and_send);
            linearLayout.setVisibility(View.VISIBLE);
            Button sgin_send_button = findViewById(R.id.btn_sgin_send);
            Button sgin_button = findViewById(R.id.btn_sgin_1);
            // payShow 2 hides the all-sign button; the loop below may also hide it.
            if (payShow == 2) sgin_button.setVisibility(View.GONE);
            else sgin_button.setVisibility(View.VISIBLE);
            // Any garment still at status 3 (no code yet) hides the all-sign button.
            for (ClothesBean bean : order.getClothes()) {
                if (bean.getStatus() == 3) {
                    sgin_button.setVisibility(View.GONE);
                    break;
                }
            }
            sgin_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordEvent("订单详情-【全部签收】按钮点击量");
                    showSignAllDialog();
                }
            });
            // The send button is always hidden in this branch.
            sgin_send_button.setVisibility(View.GONE);
        } else if (order.getStatus() == 12) {
            signLayout.setVisibility(View.VISIBLE);
            for (ClothesBean bean : order.getClothes()) {
                if (bean.getStatus() == 3) {
                    signLayout.setVisibility(View.GONE);
                    break;
                }
            }
            Button signButton = findViewById(R.id.btn_sign);
            signButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordEvent("订单详情-【全部签收】按钮点击量");
                    showSignAllDialog();
                }
            });
        } else if (order.getStatus() == 13) {
            LinearLayout linearLayout1 = findViewById(R.id.ll_sign_and_send);
            linearLayout1.setVisibility(View.VISIBLE);
            Button sgin_send_button1 = findViewById(R.id.btn_sgin_send);
            Button sgin_button1 = findViewById(R.id.btn_sgin_1);
            sgin_send_button1.setVisibility(View.GONE);
            sgin_button1.setVisibility(View.VISIBLE);
            sgin_button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordEvent("订单详情-【全部签收】按钮点击量");
                    showSignAllDialog();
                }
            });
        }
    }

    /**
     * Hides every bottom bar so that each rebuild starts clean and at most one bar is reopened.
     */
    private void hideFootViews() {
        findViewById(R.id.ll_tooka).setVisibility(View.GONE);
        findViewById(R.id.ll_collect).setVisibility(View.GONE);
        findViewById(R.id.ll_pay_1).setVisibility(View.GONE);
        findViewById(R.id.ll_sign_and_send).setVisibility(View.GONE);
        signLayout.setVisibility(View.GONE);
    }

    /**
     * Replaces the garment at position with the edited copy, then sends its three image lists. If
     * the request fails, the old garment is put back. A null garment does nothing.
     */
    private void updateClothesAt(final ClothesBean clothesInList, final int position) {
        if (clothesInList != null) {
            // Reads the order's own list, which the adapter also shows. The local change is
            // visible as soon as the adapter redraws.
            final List<ClothesBean> clothes = order.getClothes();
            // The old garment is kept so the error path can restore it at the same index.
            final ClothesBean old = clothes.get(position);
            clothes.remove(position);
            clothes.add(position, clothesInList);

            // The request carries the order id and the edited garment's id.
            c request = (c) ((c) ((c) com.a.a.a_2.b("https://api.laundry.example/acc/soa/appApi/updateFixImg").tag(this))
                    .params("orderId", orderId))
                    .params("clothesId", clothesInList.getId().get$oid());
            Gson gson = new Gson();
            // Each image list is sent as JSON, or as an explicit empty array when the list is
            // empty.
            if (clothesInList.getMarkImg().size() > 0) {
                request.params("markImg", gson.toJson(clothesInList.getMarkImg()));
            } else {
                request.params("markImg", "[]");
            }

            if (clothesInList.getFrontImg().size() > 0) {
                request.params("frontImg", gson.toJson(clothesInList.getFrontImg()));
            } else {
                request.params("frontImg", "[]");
            }

            if (clothesInList.getFlawImg().size() > 0) {
                request.params("flawImg", gson.toJson(clothesInList.getFlawImg()));
            } else {
                request.params("flawImg", "[]");
            }

            // The callback takes a progress text for the update.
            request.execute(new ResponseCallback<LzyResponse<ShopBean>>(this, "衣服信息更新中...") {
                @Override
                public void onSuccess(e<LzyResponse<ShopBean>> response) {
                    // After success the order is reloaded from the server, which replaces the
                    // locally edited list.
                    com.dialog.hqbubble.a_2.a(OrderDeterMineActivity.this, "更新成功");
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                    clothesAdapter.notifyDataSetChanged();
                }

                // The restore happens inside the 关闭 button's callback, so the list is put back
                // when that button is tapped.
                @Override
                public void onError(e<LzyResponse<ShopBean>> response) {
                    com.dialog.lemondialog.a_2.c("衣服信息更新失败", response.d().getMessage())
                            .a(new b_2[]{
                                    new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                        @Override
                                        public void a(g dialog, d lemonDialog, b_2 button) {
                                            // Put back the pre-edit garment at the same position.
                                            dialog.a(null);
                                            //出错时数据恢复更改前
                                            List<ClothesBean> clothes = order.getClothes();
                                            clothes.remove(position);
                                            clothes.add(position, old);
                                        }
                                    })
                            })
                            .a(OrderDeterMineActivity.this);
                }
            });
        }
    }

    /**
     * Fetches the customer by user id and fills the header: name, avatar and phone. If the request
     * fails, the screen closes.
     */
    private void loadMember(String userId) {
        ((c) ((c) com.a.a.a_2.b("https://api.laundry.example/acc/soa/appApi/findUserByParam").tag(this))
                .params("userId", userId))
                .execute(new JsonCallback<LzyResponse<MemberBean>>() {
                    // Stores member before filling the views, so the head, phone and menu handlers
                    // can use it from now on.
                    @Override
                    public void onSuccess(e<LzyResponse<MemberBean>> response) {
                        member = response.c().getData();
                        // Name fallback order: the member name, then the WeChat nickname, then
                        // 暂无姓名.
                        String name = member.getName();
                        WxInfoBean mWxInfoBean =member.getWxInfo();
                        if (name != null && name.length() > 0) {
                            nameText.setText(name);
                        } else {
                            if (mWxInfoBean != null) {
                                String wxName = mWxInfoBean.getNickName();
                                if (wxName != null && wxName.length() > 0) {
                                    nameText.setText(wxName);
                                } else {
                                    nameText.setText("暂无姓名");
                                }
                            } else {
                                nameText.setText("暂无姓名");
                            }
                        }
                        // The avatar address stays null when there is no WeChat avatar. Picasso
                        // then shows the head placeholder icon.
                        String url = null;
                        if (mWxInfoBean != null && !TextUtils.isEmpty(mWxInfoBean.getAvatarUrl())) {
                            url = mWxInfoBean.getAvatarUrl();
                        }
                        // The avatar is resized to 56 by 56 and cropped to a circle.
                        Picasso.with(OrderDeterMineActivity.this)
                                .load(url)
                                .resize(56,56)
                                .error(R.mipmap.ic_img_head)
                                .placeholder(R.mipmap.ic_img_head)
                                .transform(new CircleTransform())
                                .into(headImage);

                        // A missing phone hides the phone icon, number and divider.
                        String phone = member.getPhone();
                        if (phone != null && phone.length() > 0) {
                            phoneText.setText(phone);
                            phoneIcon.setVisibility(View.VISIBLE);
                        }else{
                            phoneIcon.setVisibility(View.GONE);
                            phoneText.setVisibility(View.GONE);
                            lineView.setVisibility(View.GONE);
                        }
                    }

                    // Closing the dialog finishes the screen.
                    @Override
                    public void onError(e<LzyResponse<MemberBean>> response) {
                        com.dialog.lemondialog.a_2.c("用户信息获取失败", response.d().getMessage())
                                .a(new b_2[]{
                                        new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g dialog, d lemonDialog, b_2 button) {
                                                finish();
                                            }
                                        })
                                })
                                .a(OrderDeterMineActivity.this);
                    }
                });
    }

    /**
     * Applies results from the screens opened here, keyed by the request code each caller used.
     * Most codes act only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes used here: 1 scanner, 3 compensation, 4 photos, 7 wash effects, 9 hang
        // tag, 10 shelf area, 12 member, 13 address edit, 20 settle, 25 signature.
        switch (requestCode) {
            // The scanned text is sent as the garment's wash mark. position selects the garment in
            // the order's list.
            case 1:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    final String text = bundle.getString("result");
                    int position = bundle.getInt("position");
                    ClothesBean bean = order.getClothes().get(position);
                    updateWashingMark(bean, text);
                }
                break;
            // A confirmed compensation reloads the order.
            case 3:
                if (resultCode == RESULT_OK) {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
                break;
            // The photo screen returns the whole edited garment. updateClothesAt swaps it in and
            // posts the image lists.
            case 4:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    ClothesBean bean = (ClothesBean) bundle.getSerializable("clothe");
                    int position = bundle.getInt("position");
                    //此时保存的数据只是前、后、破损图片的数据，所以传过去后，更新即可
                    updateClothesAt(bean, position);
                }
                break;
            // Wash effects are updated locally without a server reload. The editor screen is
            // expected to have saved them already.
            case 7:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    List<String> list = (List<String>) bundle.getSerializable("washList");
                    int position = bundle.getInt("position");
                    // In the normal flow order.getClothes() and clothesList are the same list, so
                    // both setters reach the same garment.
                    order.getClothes().get(position).setWashEffect(list);
                    clothesList.get(position).setWashEffect(list);
                    clothesAdapter.notifyDataSetChanged();
                }
                break;
            // Tag assignment: type 2 (hang point) reloads from the server. Other types are applied
            // locally as status 10 with the new code and type.
            case 9:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String code = bundle.getString("result");
                    int hangType = bundle.getInt("type");
                    int position = bundle.getInt("position");
                    // Hang-point tags take a full reload.
                    if (hangType == 2) {
                        onRefresh();
                    } else {
                        // Local update so the row switches straight to the 上架 button.
                        ClothesBean clothes = order.getClothes().get(position);
                        clothes.setStatus(10);
                        clothes.setHangerCode(code);
                        clothes.setHangerType(hangType);
                        clothesAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // Shelving is applied locally: status 11 and the chosen region, then the list redraws.
            case 10:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String area = bundle.getString("result");
                    int position = bundle.getInt("position");
                    ClothesBean clothes = order.getClothes().get(position);
                    clothes.setStatus(11);
                    clothes.setRegion(area);
                    clothesAdapter.notifyDataSetChanged();
                }
                break;
            // Only replaces member from a fresh request; no views are redrawn here.
            case 12:
                //刷新会员信息
                if (resultCode == RESULT_OK) {
                    // Reuses the member request with a callback that only stores the result.
                    loadMemberThen(new JsonCallback<LzyResponse<MemberBean>>() {
                        @Override
                        public void onSuccess(e<LzyResponse<MemberBean>> response) {
                            member = response.c().getData();
                        }
                    });
                }
                break;
            // An address edit reloads the order.
            case 13:
                if (resultCode == RESULT_OK) {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
                break;
            // A finished settlement reloads the order. The spinner is not turned on for this
            // reload.
            case 20:
                if (resultCode == RESULT_OK) {
                    onRefresh();
                }
                break;
            // Signature result: with images, they are uploaded first and the sign follows. Without
            // images, the garment, or the whole order when no garment came back, is signed
            // directly.
            case 25:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    final ClothesBean clothes = (ClothesBean) bundle.getSerializable("clothes");
                    // Stored in signImages, then passed on to uploadSignature.
                    signImages = (List) bundle.getSerializable("signImg");
                    // A null or empty image list skips the upload.
                    if (signImages != null && signImages.size() > 0) {
                        uploadSignature(clothes, signImages);
                    } else {
                        if (clothes != null) {
                            signClothes(clothes);
                        } else {
                            updateOrderStatus(16, "全部签收");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Signature images from the latest signature result.
     */
    private List<FlawImgBwan> signImages;

    /**
     * Uploads signature images for one garment, or for the whole order when clothes is null, and
     * then performs the matching sign step.
     */
    private void uploadSignature(final ClothesBean clothes, List<FlawImgBwan> images) {
        Gson gson = new Gson();
        final ClothesBean mClothes = clothes;
        // clothesId is sent only when a single garment is being signed.
        c request = (c) ((c) com.a.a.a_2.b(ApiUrls.UPDATE_AUTOGRAPH).tag(this))
                .params("orderId", orderId);
        // A null garment means the upload belongs to the whole order.
        if (clothes != null) {
            request.params("clothesId", clothes.getId().get$oid());
        }
        // Gson turns the image list into a JSON array; a null result is replaced with an empty
        // array.
        String value = gson.toJson(images);
        com.a.a.j.d.a("value  " + value);
        if (value != null) {
            request.params("autograph", value);
        } else {
            request.params("autograph", "[]");
        }

        // Signing waits for the upload, so the sign step never runs without its signature saved.
        request.execute(new JsonCallback<LzyResponse<Void>>() {
            @Override
            public void onSuccess(e<LzyResponse<Void>> response) {
                // A garment is signed through signClothes; the whole order is moved to status 16.
                if (clothes != null) {
                    signClothes(mClothes);
                } else {
                    updateOrderStatus(16, "全部签收");
                }
            }

            // A failed upload shows 请检查网络 and performs no sign step.
            @Override
            public void onError(e<LzyResponse<Void>> response) {
                com.dialog.hqbubble.a_2.b(OrderDeterMineActivity.this, "请检查网络", new com.dialog.hqbubble.b.a.a_2() {
                    @Override
                    public void d(f dialog, com.dialog.hqbubble.c item) {
                        super.d(dialog, item);
                    }
                });
            }
        });
    }

    /**
     * Cancels the order with a fixed reason. On success it marks the list as changed and closes
     * the screen.
     */
    private void cancelOrder() {
        ((c) ((c) ((c) com.a.a.a_2.b("https://api.laundry.example/acc/soa/appApi/cancelOrder").tag(this))
                .params("orderId", orderId))
                .params("cancelReason", "店员取消订单"))
                .execute(new ResponseCallback<LzyResponse<Void>>(this) {
                    // The close happens in the callback that follows the 取消成功 message.
                    @Override
                    public void onSuccess(e<LzyResponse<Void>> response) {
                        com.dialog.hqbubble.a_2.a(OrderDeterMineActivity.this, "取消成功", new com.dialog.hqbubble.b.a.a_2() {
                            @Override
                            public void d(f dialog, com.dialog.hqbubble.c item) {
                                // Set before finish() so that finish() broadcasts the list
                                // refresh.
                                dataChanged = true;
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(e<LzyResponse<Void>> response) {
                        com.dialog.lemondialog.a_2.c("撤单失败", response.d().getMessage())
                                .a(new b_2[]{
                                        new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g dialog, d lemonDialog, b_2 button) {
                                                dialog.a(null);
                                            }
                                        })
                                })
                                .a(OrderDeterMineActivity.this);
                    }
                });
    }

    /**
     * Sets the order to status and names the action with label in messages. Status 2 moves on to
     * collecting clothes; any other status reloads in place.
     */
    private void updateOrderStatus(final int status, final String label) {
        ((c) ((c) ((c) com.a.a.a_2.b("https://api.laundry.example/acc/soa/appApi/updateOrderStatus").tag(this))
                .params("orderId", orderId))
                .params("status", status))
                .execute(new ResponseCallback<LzyResponse<Void>>(this) {
                    // The order list is marked as changed on success.
                    @Override
                    public void onSuccess(e<LzyResponse<Void>> response) {
                        com.dialog.hqbubble.a_2.a(OrderDeterMineActivity.this, label + "成功", new com.dialog.hqbubble.b.a.a_2() {
                            @Override
                            public void d(f dialog, com.dialog.hqbubble.c item) {
                                super.d(dialog, item);
                                dataChanged = true;
                                // Status 2 (pickup confirmed) opens ReceiveClothesActivity with
                                // the customer's details and closes this screen.
                                if (2 == status) {
                                    Intent intent = new Intent(OrderDeterMineActivity.this, ReceiveClothesActivity.class);
                                    intent.putExtra("orderId", orderId);
                                    // A null member is caught here, so the intent goes out with
                                    // only the order id.
                                    try {
                                        intent.putExtra("userId", member.getUserId().get$oid());
                                        intent.putExtra("name", member.getName());
                                        intent.putExtra("phone", member.getPhone());
                                        WxInfoBean wxInfoBean =member.getWxInfo();
                                        if (wxInfoBean != null)
                                            intent.putExtra("wxname", wxInfoBean.getNickName());

                                    } catch (Exception e) {

                                    }
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // Other statuses reload the order here.
                                    refreshLayout.setRefreshing(true);
                                    onRefresh();
                                    // After signing everything (16), the unpaid warning checks
                                    // order as it stood before the reload returns, since onRefresh
                                    // is asynchronous.
                                    if (status == 16) {
                                        showUnpaidWarning();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(e<LzyResponse<Void>> response) {
                        com.dialog.lemondialog.a_2.c(label + "失败", response.d().getMessage())
                                .a(new b_2[]{
                                        new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g dialog, d lemonDialog, b_2 button) {
                                                dialog.a(null);
                                            }
                                        })
                                })
                                .a(OrderDeterMineActivity.this);
                    }
                });
    }

    /**
     * Sends the scanned wash mark for one garment. The order is identified by order._id rather
     * than orderId.
     */
    private void updateWashingMark(final ClothesBean clothes, final String washingMark) {
        ((c) ((c) ((c) ((c) com.a.a.a_2.b("https://api.laundry.example/acc/soa/appApi/updateWashingMark").tag(this))
                .params("clothesId", clothes.getId().get$oid()))
                .params("orderId", order.get_id().get$oid()))
                .params("washingMark", washingMark))
                .execute(new ResponseCallback<LzyResponse<ShopBean>>(this, "分配水洗唛中...") {
                    // A successful assignment reloads the order so the row moves on from status 3.
                    @Override
                    public void onSuccess(e<LzyResponse<ShopBean>> response) {
                        onRefresh();
                        dataChanged = true;
                    }

                    @Override
                    public void onError(e<LzyResponse<ShopBean>> response) {
                        com.dialog.lemondialog.a_2.c("分配水洗唛失败", response.d().getMessage())
                                .a(new b_2[]{
                                        new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g dialog, d lemonDialog, b_2 button) {
                                                dialog.a(null);
                                            }
                                        })
                                })
                                .a(OrderDeterMineActivity.this);
                    }
                });
    }

    /**
     * Sets one garment to status 13 on the server. On success it updates the row at once and also
     * reloads.
     */
    private void signClothes(final ClothesBean clothes) {
        ((c) ((c) ((c) ((c) com.a.a.a_2.b("https://api.laundry.example/acc/soa/appApi/updateClothesStatus").tag(this))
                .params("orderId", order.get_id().get$oid()))
                .params("clothesId", clothes.getId().get$oid()))
                .params("status", 13))
                .execute(new ResponseCallback<LzyResponse<Void>>(this) {
                    // The local status change redraws the row straight away; the reload that
                    // follows brings the server's version.
                    @Override
                    public void onSuccess(e<LzyResponse<Void>> response) {
                        com.dialog.hqbubble.a_2.a(OrderDeterMineActivity.this, "签收成功");
                        // Mutates the passed garment object. It redraws correctly only if that
                        // object is the one in the adapter's list.
                        clothes.setStatus(13);
                        clothesAdapter.notifyDataSetChanged();
                        dataChanged = true;
                        refreshLayout.setRefreshing(true);
                        onRefresh();
                        showUnpaidWarning();
                    }

                    @Override
                    public void onError(e<LzyResponse<Void>> response) {
                        com.dialog.lemondialog.a_2.c("签收失败", response.d().getMessage())
                                .a(new b_2[]{
                                        new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g dialog, d lemonDialog, b_2 button) {
                                                dialog.a(null);
                                            }
                                        })
                                })
                                .a(OrderDeterMineActivity.this);
                    }
                });
    }

    /**
     * Shows a reminder to finish payment before handing clothes over, using the same paid test as
     * fillOrderView. A paid order shows nothing.
     */
    private void showUnpaidWarning() {
        // As in fillOrderView, the on-account fee goes into the paid test.
        long realFee = order.getOnAccountFee();
        int payFlag = order.getPayFlag();
        boolean paid = PayUtils.isPaid(payFlag, realFee);
        // Read from the current order, which may not yet include the effect of the sign that was
        // just made.
        if (!paid) {
            new d()
                    .a("提示")
                    .b("该订单还没有完成支付，您需要在交付衣服之前完成支付。")
                    .a(new b_2[]{
                            new b_2("我知道了", new com.dialog.lemondialog.b.a() {
                                @Override
                                public void a(g dialog, d lemonDialog, b_2 button) {
                                    dialog.a(null);
                                }
                            })
                    }).a(this);
        }
    }

    /**
     * The one permission callPhone needs for ACTION_CALL.
     */
    private String callPermissions[] = new String[]{
            Manifest.permission.CALL_PHONE
    };

    /**
     * Request code 1 here belongs to the permission flow and is separate from the activity request
     * codes.
     */
    private void requestCallPermission() {
        PermissionHelper.requestPermissions(this, "需要申请权限", 1, callPermissions);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * A permanent denial opens a dialog pointing to app settings. A plain denial does nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial can only be changed in the system settings, so the dialog explains
        // that.
        if (PermissionHelper.isPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setMessage("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限")
                    .setTitle("必需权限")
                    .build()
                    .show();
        } else if (!PermissionHelper.hasPermissions(this, callPermissions)) {

        }
    }

    /**
     * Passes the system result to PermissionHelper, which calls back onPermissionsGranted or
     * onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Dials the number at once when CALL_PHONE is granted; otherwise it only asks for the
     * permission. The granted callback is empty, so the user has to tap again after granting.
     */
    private void callPhone(String phone) {
        if (PermissionHelper.hasPermissions(this, callPermissions)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            // NEW_TASK is set on the dial intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // No call is placed on this path.
            requestCallPermission();
        }
    }

    /**
     * Every exit through finish() tells the opening screen to reload, but only when something
     * changed here.
     */
    @Override
    public void finish() {
        // The event type is 0, which this screen's own onEvent ignores.
        if (dataChanged) {
            EventBus.getDefault().post(new UpDataListEvent(0));
        }
        super.finish();
    }

    /**
     * Pull-to-refresh and every internal reload go through here. Each call starts a new order
     * request.
     */
    @Override
    public synchronized void onRefresh() {
        loadOrder();
    }

    /**
     * Same member request as loadMember, but the caller supplies the callback.
     */
    private void loadMemberThen(JsonCallback<LzyResponse<MemberBean>> callback) {
        ((c) ((c) com.a.a.a_2.b("https://api.laundry.example/acc/soa/appApi/findUserByParam").tag(this))
                .params("userId", order.getUserId().get$oid()))
                .execute(callback);
    }

    /**
     * Another screen can force a reload by posting type 17.
     */
    @Subscribe
    public void onEvent(UpDataListEvent event) {
        // Only type 17 reloads. Type 0, posted by finish() here, is ignored.
        if (event.getType() == 17) {
            onRefresh();
        }
    }

    /**
     * The image viewer can post an edited garment and its position. It is applied through the same
     * path as the photo result.
     */
    @Subscribe
    public void onEvent(UpImgEvent event) {
        if (event != null) {
            updateClothesAt(event.getClothesBean(), event.getPosition());
        }
    }

    /**
     * Unregisters from EventBus, matching the registration in initView.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Recreated on every more-actions tap; submitSubClothes dismisses the latest one.
     */
    private PopupWindow codePopup;
    /**
     * Content of codePopup. The row click handler hides entries on it right after it is created.
     */
    private View codePopupView;
    /**
     * Deletes one wash effect from a garment. The server gets the shortened list and the row
     * changes only after success.
     */
    private void removeWashEffect(final int position, final String clothesId, final List<String> wash, final String remove) {
        // Works on a copy, so the row's list is not changed if the request fails.
        final List<String> list = new ArrayList<>();
        list.addAll(wash);
        list.remove(remove);
        // Only the first occurrence is removed, then the rest are joined with commas. For [a, b,
        // c] with b removed, the server receives a,c.
        String temp = DateUtils.join(list, ",").toString();
        ((c) ((c) ((c) ((c) com.a.a.a_2.b("https://api.laundry.example/acc/soa/appApi/updateClothesWashEffect")
                .tag(this))
                .params("orderId", orderId))
                .params("clothesId",clothesId))
                .params("washEffect", temp))
                .execute(new ResponseCallback<LzyResponse<Void>>(this) {
                    // The local update runs in the callback after the 删除成功 message, not at once.
                    @Override
                    public void onSuccess(e<LzyResponse<Void>> response) {
                        com.dialog.hqbubble.a_2.a(OrderDeterMineActivity.this, "删除成功", new com.dialog.hqbubble.b.a.a_2() {
                            @Override
                            public void d(f dialog, com.dialog.hqbubble.c item) {
                                // Updates the garment at position in the order's list and redraws.
                                List<ClothesBean> clothesBeanList = order.getClothes();
                                ClothesBean bean = clothesBeanList.get(position);
                                bean.setWashEffect(list);
                                clothesAdapter.notifyDataSetChanged();
                            }
                        });

                    }

                    @Override
                    public void onError(e<LzyResponse<Void>> response) {
                        com.dialog.lemondialog.a_2.c("删除失败", response.d().getMessage())
                                .a(new b_2[]{
                                        new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g dialog, d lemonDialog, b_2 button) {
                                                dialog.a(null);
                                            }
                                        })
                                })
                                .a(OrderDeterMineActivity.this);
                    }
                });
    }

    /**
     * Fetches the price list for the garment's service, then opens DryCleanDialog with the
     * garment's current entries preselected. Confirming calls updateDryClean.
     */
    private void showDryCleanDialog(final String clothesId, final int position, final String clothesName, final List<DryCleanPriceBean> dryCleanBean,  String serviceId) {
        ((c) ((c) com.a.a.a_2.b(ApiUrls.DRY_CLEAN_PRICE_LIST).tag(this))
                .params("serviceId",serviceId))
                .execute(new ResponseCallback<LzyResponse<DryCleanPriceList>>(this){
                    // The dialog receives both the current entries and the full list of choices.
                    @Override
                    public void onSuccess(e<LzyResponse<DryCleanPriceList>> response) {
                        DryCleanPriceList dryCleanPriceList = response.c().getData();
                        // The confirm callback passes the dialog itself, so updateDryClean can
                        // close it only on success.
                        DryCleanDialog dryCleanDialog = new DryCleanDialog(OrderDeterMineActivity.this, R.style.myDialogTheme, clothesName, dryCleanBean, dryCleanPriceList.getDryClean(), new DryCleanDialog.OnDryCleanListener() {
                            @Override
                            public void onConfirm(Dialog dialog, List<DryCleanBean> list) {
                                updateDryClean(dialog, clothesId, position, list);
                            }
                        });
                        dryCleanDialog.show();
                    }

                    // A failed price-list fetch closes the whole screen once the dialog has
                    // closed.
                    @Override
                    public void onError(e<LzyResponse<DryCleanPriceList>> response) {
                        com.dialog.lemondialog.a_2.c("洗护方式获取失败", response.d().getMessage())
                                .a(new b_2[]{
                                        new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g dialog, d lemonDialog, b_2 button) {
                                                dialog.a(new g.a() {
                                                    @Override
                                                    public void a() {
                                                        finish();
                                                    }
                                                });
                                            }
                                        })
                                })
                                .a(OrderDeterMineActivity.this);
                    }
                });
    }

    /**
     * Saves the chosen dry-clean entries as a JSON array. On success it closes the picker and
     * reloads, which updates prices and button states.
     */
    private void updateDryClean(final Dialog dialog, final String clothesId, final int position, final List<DryCleanBean> list) {
        Gson gson = new Gson();
        String temp = gson.toJson(list);
        com.a.a.j.d.a("dryCleanInfo--->:" + temp);
        ((c) ((c) ((c) ((c) com.a.a.a_2.b("https://api.laundry.example/acc/soa/appApi/updateClothesDryClean")
                .tag(this))
                .params("orderId", orderId))
                .params("clothesId", clothesId))
                .params("dryCleanInfo", temp))
                .execute(new ResponseCallback<LzyResponse<Void>>(this) {
                    // The picker stays open on error, so the user can retry.
                    @Override
                    public void onSuccess(e<LzyResponse<Void>> response) {
                        dialog.dismiss();
                        onRefresh();
                    }

                    @Override
                    public void onError(e<LzyResponse<Void>> response) {
                        com.dialog.lemondialog.a_2.c("更新失败", response.d().getMessage())
                                .a(new b_2[]{
                                        new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g dialog, d lemonDialog, b_2 button) {
                                                dialog.a(null);
                                            }
                                        })
                                })
                                .a(OrderDeterMineActivity.this);
                    }
                });
    }


    /**
     * Adds the overflow icon. Its listener builds the item list fresh on every tap from the
     * order's status, status log, payment and signatures. The icon stays hidden until order is
     * set.
     */
    @Override
    public void addMenu(Menu menu) {
        com.a.a.j.d.a("------>addMenu");
        // The item has no title and is shown as an icon in the action bar.
        MenuItem more = menu.add("").setIcon(R.mipmap.ic_tab_more);
        more.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        more.setVisible(true);
        // Before the first load there is no order to act on, so the icon is hidden.
        if (order != null) {
            // The click handler reads order at tap time, so it uses the latest loaded order.
            more.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // menuList and iconList are parallel lists; each removal below takes out the
                    // label and its matching drawable together.
                    List<String> menuList = new ArrayList<String>();
                    List<Drawable> iconList = new ArrayList<Drawable>();
                    // The popup is created once and reused for later taps.
                    if (menuPopup == null) {
                        menuPopup = new MenuPopupWindow(OrderDeterMineActivity.this);
                    }
                    // Captured once per tap and used by both the menu filter and the 查看签名 handler.
                    final List<FlawImgBwan> clothesAutograph = order.getAutograph();
                    int status = order.getStatus();
                    Drawable lookSignatur = getResources().getDrawable(R.mipmap.look_signatur);
                    // New orders (status 1 or 2) offer cancel, address and confirm-pickup.
                    if (status == 1 || status == 2) {
                        menuList.add("取消订单");
                        menuList.add("完善地址");
                        menuList.add("确认可揽件");
                        Drawable verify = getResources().getDrawable(R.mipmap.verify_order);
                        Drawable mDrawable = getResources().getDrawable(R.mipmap.complete_address);
                        iconList.add(getResources().getDrawable(R.mipmap.cancel_order));
                        iconList.add(mDrawable);
                        iconList.add(verify);
                        // Once status 2 appears in the log, the address and confirm-pickup entries
                        // are removed, leaving only cancel.
                        List<Integer> logStatuses = order.getStatusLog();
                        for (Integer integer : logStatuses) {
                            if (2 == integer) {
                                menuList.remove("确认可揽件");
                                menuList.remove("完善地址");
                                iconList.remove(verify);
                                iconList.remove(mDrawable);
                            }
                        }
                    } else {
                        // All other statuses offer delete instead of cancel.
                        menuList.add("删除订单");
                        iconList.add(getResources().getDrawable(R.mipmap.cancel_order));
                        // Past status 3, home-delivery orders (deliverType 1) not at status 16
                        // offer address and confirm-delivery.
                        if (status > 3) {
                            if (order.getDeliverType() == 1) {
                                if (status!=16){
                                    menuList.add("完善地址");
                                    menuList.add("确认可送件");
                                    Drawable verify = getResources().getDrawable(R.mipmap.verify_order);
                                    Drawable mDrawable = getResources().getDrawable(R.mipmap.complete_address);
                                    iconList.add(mDrawable);
                                    iconList.add(verify);
                                    // Once status 12 appears in the log, those two delivery
                                    // entries are removed.
                                    List<Integer> logStatuses = order.getStatusLog();
                                    for (Integer integer : logStatuses) {
                                        if (12 == integer) {
                                            menuList.remove("完善地址");
                                            menuList.remove("确认可送件");
                                            iconList.remove(mDrawable);
                                            iconList.remove(verify);
                                        }
                                    }
                                }
                            }
                        }

                        // Write-off is offered when an on-account balance remains and the pay flag
                        // is not 1.
                        long onAccountFee=order.getOnAccountFee();
                        Drawable verify = getResources().getDrawable(R.mipmap.verify_order);
                        // The check uses the raw on-account fee, the same value fillOrderView uses
                        // for the credit rows.
                        if (onAccountFee>0&&order.getPayFlag()!=1){
                            menuList.add("销账");
                            iconList.add(verify);
                        }else {
                            if(menuList.contains("销账")){
                                menuList.remove("销账");
                            }
                            if (iconList.contains(verify)){
                                iconList.remove(verify);
                            }
                        }
                        // 查看签名 is added here and removed just below when the order has no
                        // signatures.
                        menuList.add("查看签名");
                        iconList.add(lookSignatur);
                    }
                    // Statuses 1 and 2 never add the signature entry, so this removal only affects
                    // the other branch.
                    if (clothesAutograph == null || clothesAutograph.size() == 0) {
                        if (menuList.contains("查看签名")) {
                            menuList.remove("查看签名");
                        }
                        if (iconList.contains(lookSignatur)) {
                            iconList.remove(lookSignatur);
                        }
                    }
                    // 订单备注 is always the last entry.
                    menuList.add("订单备注");
                    iconList.add(getResources().getDrawable(R.mipmap.comment));
                    // Dispatches on the label text, so labels here must match the strings added
                    // above.
                    menuPopup.setOnItemSelectListener(new MenuPopupWindow.OnItemSelectListener() {
                        @Override
                        public void onSelect(String content) {
                            switch (content) {
                                case "查看签名":
                                    imageLookView.show(clothesAutograph);
                                    break;
                                // Delete asks for confirmation, and deleteOrder runs only in the
                                // close callback of the red 确定 button.
                                case "删除订单":
                                    recordEvent("订单详情-【标记为测试订单】按钮点击量");
                                    com.dialog.lemondialog.a_2.b("您确定要删除该订单吗？", "")
                                            .a(new b_2[]{
                                                    new b_2("取消", new com.dialog.lemondialog.b.a() {
                                                        @Override
                                                        public void a(g dialog, d lemonDialog, b_2 button) {
                                                            dialog.a(null);
                                                        }
                                                    })
                                            }).a(new b_2[]{
                                            new b_2("确定", Color.RED, new com.dialog.lemondialog.b.a() {
                                                // The delete request is sent only after the dialog
                                                // has closed.
                                                @Override
                                                public void a(g dialog, d lemonDialog, b_2 button) {
                                                    dialog.a(new g.a() {
                                                        @Override
                                                        public void a() {
                                                            deleteOrder();
                                                        }
                                                    });
                                                }
                                            }),
                                    }).a(OrderDeterMineActivity.this);
                                    break;
                                case "取消订单":
                                    recordEvent("订单详情-【订单取消】按钮点击量");
                                    com.dialog.lemondialog.a_2.b("您确定要取消该订单吗？", "")
                                            .a(new b_2[]{
                                                    new b_2("取消", new com.dialog.lemondialog.b.a() {
                                                        @Override
                                                        public void a(g dialog, d lemonDialog, b_2 button) {
                                                            dialog.a(null);
                                                        }
                                                    })
                                            }).a(new b_2[]{
                                            new b_2("确定", Color.RED, new com.dialog.lemondialog.b.a() {
                                                @Override
                                                public void a(g dialog, d lemonDialog, b_2 button) {
                                                    dialog.a(new g.a() {
                                                        @Override
                                                        public void a() {
                                                            cancelOrder();
                                                        }
                                                    });
                                                }
                                            }),
                                    }).a(OrderDeterMineActivity.this);
                                    break;
                                // Address editing opens with request code 13; a successful result
                                // reloads the order.
                                case "完善地址": {
                                    Intent intent = new Intent(OrderDeterMineActivity.this, EditAddressActivity.class);
                                    intent.putExtra("address", order.getActualAddress());
                                    intent.putExtra("userId", order.getUserId().get$oid());
                                    // member must have loaded for this call to work.
                                    intent.putExtra("serviceRegion", member.getServiceRegion());
                                    intent.putExtra("district", order.getDistrict());
                                    intent.putExtra("orderId", orderId);
                                    intent.putExtra("hint", "标记送件");
                                    startActivityForResult(intent, 13);
                                    break;
                                }
                                // Confirming pickup sets status 2, which moves on to the
                                // receive-clothes screen.
                                case "确认可揽件":
                                    recordEvent("订单详情-【揽件标记】按钮点击量");
                                    updateOrderStatus(2, "揽件标记");
                                    break;
                                // Confirming delivery sets status 12.
                                case "确认可送件":
                                    recordEvent("订单详情-【标记送件】按钮点击量");
                                    updateOrderStatus(12, "标记送件");
                                    break;
                                // The write-off dialog shows the formatted on-account fee. Its
                                // callback passes the chosen type on, and the fee argument is not
                                // used.
                                case "销账":
                                    try{
                                        WriteOffDialog writeOffDialog=new WriteOffDialog(OrderDeterMineActivity.this, R.style.myDialogTheme, MoneyUtils.formatPlain(order.getOnAccountFee()));
                                        writeOffDialog.show();
                                        // The listener is attached after show; it is read only
                                        // when the user confirms.
                                        writeOffDialog.setOnWriteOffListener(new WriteOffDialog.OnWriteOffListener() {
                                            @Override
                                            public void onWriteOff(long fee,int type) {
                                                writeOffOnAccount(type);
                                            }
                                        });
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    break;
                                // The note dialog is built once and reused, so the text is cleared
                                // and listeners are replaced on every open.
                                case "订单备注":
                                    View customDialog = LayoutInflater.from(OrderDeterMineActivity.this).inflate(R.layout.custom_dialog, null);
                                    // Only the first inflated view becomes the dialog's content.
                                    // Later inflations are not attached.
                                    if (noteDialog == null) {
                                        noteDialog = new AlertDialog.Builder(OrderDeterMineActivity.this).setView(customDialog).create();
                                    }
                                    // The dialog's views can be looked up only after show, because
                                    // that is when its content view is installed.
                                    noteDialog.show();
                                    TextView title = noteDialog.findViewById(R.id.tv_title);
                                    title.setText("订单备注");
                                    final EditText note = noteDialog.findViewById(R.id.custom_dialog);
                                    note.setHint("请输入备注");
                                    //处理键盘
                                    Button cancel = noteDialog.findViewById(R.id.dialog_cancel);
                                    Button ok = noteDialog.findViewById(R.id.dialog_ok);
                                    // Clears any earlier text, since the dialog is reused.
                                    note.setText("");
                                    final InputMethodManager inputManager = (InputMethodManager) OrderDeterMineActivity.this.
                                            getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // Forces the keyboard open for the note field.
                                    inputManager.showSoftInput(note, 2);
                                    inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(note.getWindowToken(), 0); //隐藏键盘
                                            note.setText("");
                                            noteDialog.dismiss();
                                        }
                                    });
                                    // A non-empty trimmed note is saved, and the dialog stays open
                                    // until updateOrderNote closes it on success. An empty note
                                    // shows a toast and closes the dialog.
                                    ok.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(note.getWindowToken(), 0); //隐藏键盘
                                            String temp = note.getText().toString().trim();
                                            // Whitespace-only input counts as empty after the
                                            // trim.
                                            if (!TextUtils.isEmpty(temp)) {
                                                updateOrderNote(temp);
                                                note.setText("");
                                            } else {
                                                Toast.makeText(OrderDeterMineActivity.this, "备注不能为空", Toast.LENGTH_SHORT).show();
                                                note.setText("");
                                                noteDialog.dismiss();
                                            }
                                        }
                                    });

                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    // Items are set after the listener, just before showing.
                    menuPopup.setItems(menuList, iconList);
                    showMenuPopup(menuPopup);
                    // Returning false does not consume the click.
                    return false;
                }
            });
        } else {
            // The icon stays hidden until invalidateOptionsMenu runs after a load.
            more.setVisible(false);
        }
    }

    /**
     * Saves the order note, then shows it in row 12 without reloading the order.
     */
    private void updateOrderNote(final String data) {
        ((c) ((c) ((c) com.a.a.a_2.b(ApiUrls.UPDATE_ORDER_NOTE).tag(this))
                .params("orderId", orderId))
                .params("orderNote", data))
                .execute(new ResponseCallback<LzyResponse<Void>>(this, "更新备注信息...") {
                    // Reopens both label and value, because they may have been hidden when the
                    // note was empty.
                    @Override
                    public void onSuccess(e<LzyResponse<Void>> response) {
                        com.dialog.hqbubble.a_2.a(OrderDeterMineActivity.this, "更新订单备注成功");
                        footLabel12.setVisibility(View.VISIBLE);
                        footValue12.setVisibility(View.VISIBLE);
                        footValue12.setText(data);
                        noteDialog.dismiss();

                    }

                    @Override
                    public void onError(e<LzyResponse<Void>> response) {
                        Toast.makeText(OrderDeterMineActivity.this, "更新订单备注失败\n" + response.d().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * Writes off the on-account balance with the chosen type. member supplies the user id, so it
     * must have loaded. A success reloads the order.
     */
    private void writeOffOnAccount(final int payType){
        ((c) ((c) ((c) ((c) com.a.a.a_2.b(ApiUrls.WRITE_OFF)
                .tag(this))
                .params("userId",member.getUserId().get$oid()))
                .params("orderId",orderId))
                .params("writeOffType",payType))
                .execute(new ResponseCallback<LzyResponse<RemainFeeBean>>(this){
                    // The reload runs in the callback after the 销账成功 message.
                    @Override
                    public void onSuccess(e<LzyResponse<RemainFeeBean>> response) {
                        com.dialog.hqbubble.a_2.a(OrderDeterMineActivity.this, "销账成功", new com.dialog.hqbubble.b.a.a_2() {
                            @Override
                            public void d(f dialog, com.dialog.hqbubble.c item) {
                                refreshLayout.setRefreshing(true);
                                onRefresh();
                            }
                        });
                    }

                    @Override
                    public void onError(e<LzyResponse<RemainFeeBean>> response) {
                        com.dialog.lemondialog.a_2.c("销账失败", response.d().getMessage())
                                .a(new b_2[]{
                                        new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g dialog, d lemonDialog, b_2 button) {
                                                dialog.a(null);
                                            }
                                        })
                                })
                                .a(OrderDeterMineActivity.this);
                    }
                });
    }

    /**
     * Deletes the order and closes the screen with RESULT_OK.
     */
    private void deleteOrder(){
        ((c) ((c) com.a.a.a_2.b(ApiUrls.DELETE_ORDER).tag(this))
                .params("orderId",orderId))
                .execute(new ResponseCallback<LzyResponse<Void>>(this){
                    @Override
                    public void onSuccess(e<LzyResponse<Void>> response) {
                        com.dialog.hqbubble.a_2.a(OrderDeterMineActivity.this, "删除成功", new com.dialog.hqbubble.b.a() {
                            @Override
                            public void a(f dialog, com.dialog.hqbubble.c item) {

                            }

                            @Override
                            public void b(f dialog, com.dialog.hqbubble.c item) {

                            }

                            @Override
                            public void c(f dialog, com.dialog.hqbubble.c item) {

                            }

                            // Only this callback acts; the other three are left empty.
                            @Override
                            public void d(f dialog, com.dialog.hqbubble.c item) {
                                // -1 is RESULT_OK. The caller learns of the deletion through the
                                // result rather than through dataChanged.
                                setResult(-1);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(e<LzyResponse<Void>> response) {
                        com.dialog.lemondialog.a_2.c("删除订单失败", response.d().getMessage())
                                .a(new b_2[]{
                                        new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g dialog, d lemonDialog, b_2 button) {
                                                dialog.a(new g.a() {
                                                    @Override
                                                    public void a() {

                                                    }
                                                });
                                            }
                                        })
                                })
                                .a(OrderDeterMineActivity.this);
                    }
                });
    }

    /**
     * Builds a new popup for one garment, with entries for adding an attachment code, viewing
     * process times, viewing signatures and starting compensation.
     */
    private void showOtherCodePopup(final ClothesBean clothes) {
        codePopupView = LayoutInflater.from(OrderDeterMineActivity.this).inflate(R.layout.other_code_popwindow, null);
        // Full width, wrapping height and focusable, so it takes touches while open.
        codePopup = new PopupWindow(codePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        codePopup.setContentView(codePopupView);
        // A background is set so that touches outside the popup dismiss it.
        codePopup.setBackgroundDrawable(new BitmapDrawable());
        codePopup.setOutsideTouchable(true);

        TextView code = codePopupView.findViewById(R.id.tv_other_code);
        TextView time = codePopupView.findViewById(R.id.tv_time);
        TextView signature = codePopupView.findViewById(R.id.tv_signature);
        TextView compensation = codePopupView.findViewById(R.id.tv_compensation);
        code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCodeDialog(1, clothes);
            }
        });
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCodeDialog(2, clothes);
            }
        });
        signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(OrderDeterMineActivity.this, "查看签名", Toast.LENGTH_SHORT).show();
                List<FlawImgBwan> autoGraph = clothes.getAutograph();
                if (autoGraph != null && autoGraph.size() != 0) {
                    imageLookView.show(autoGraph);
                }
            }
        });
        // Compensation closes the popup and opens ConfirmCompensateActivity with request code 3,
        // passing the garment and the order's user, date, payment type and order number.
        compensation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first also fires the dismiss listener, which restores the window
                // alpha.
                codePopup.dismiss();
                Intent intent = new Intent(OrderDeterMineActivity.this, ConfirmCompensateActivity.class);
                intent.putExtra("bean",clothes);
                intent.putExtra("userId", order.getUserId().get$oid());
                intent.putExtra("date", order.getCreateTime().get$date());
                intent.putExtra("payType", order.getPayType());
                intent.putExtra("subType", order.getSubCashType());
                intent.putExtra("orderNo",order.getOrderNo());
                intent.putExtra("orderId", order.get_id().get$oid());
                intent.putExtra("compensteType",2);
                startActivityForResult(intent,3);
            }
        });
    }

    /**
     * Type 1 asks for an attachment name and creates a sub-garment. Any other type lists the
     * garment's process times.
     */
    private void showCodeDialog(int type, final ClothesBean clothes) {
        View view = View.inflate(OrderDeterMineActivity.this, R.layout.dialog_other_code, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderDeterMineActivity.this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // The name must be non-empty; an empty name keeps the dialog open and refocuses the field.
        if (type == 1) {
            ((TextView) view.findViewById(R.id.tv_name)).setText("衣物附件名称");
            LinearLayout ll_edit = view.findViewById(R.id.ll_edit);
            final EditText et_other_code = view.findViewById(R.id.et_other_code);
            TextView cancle = view.findViewById(R.id.tv_cancle);
            TextView ok = view.findViewById(R.id.tv_ok);
            ll_edit.setVisibility(View.VISIBLE);


            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            // A valid name starts addSubClothes and closes the dialog. The popup is closed later
            // by submitSubClothes.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = et_other_code.getText().toString();
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(OrderDeterMineActivity.this, "名称不能为空,请重新输入", Toast.LENGTH_SHORT).show();
                        et_other_code.requestFocus();
                        et_other_code.setText("");
                    } else {
                        addSubClothes(name, clothes);
                        dialog.dismiss();
                    }
                }
            });
            // Keeps the keyboard visible when the dialog opens so the name can be typed at once.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        } else {
            // Each time line is hidden when its time bean is missing.
            if (clothes.getName() != null)
                ((TextView) view.findViewById(R.id.tv_name)).setText(clothes.getName());
            LinearLayout ll_time = view.findViewById(R.id.ll_time);
            TextView code_time = view.findViewById(R.id.tv_code_time);
            TextView hang_time = view.findViewById(R.id.tv_mark);
            TextView putaway_time = view.findViewById(R.id.tv_putaway);
            TextView sign_time = view.findViewById(R.id.tv_sign_time);
            ImageView close = view.findViewById(R.id.iv_close);
            ll_time.setVisibility(View.VISIBLE);
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            CreateTimeBean mPressCodeTimeBean = clothes.getPressCodeTime();
            if (mPressCodeTimeBean == null) {
                code_time.setVisibility(View.GONE);
            } else {
                code_time.setText("钉码时间: " + DateUtils.formatDate(mPressCodeTimeBean.get$date()));
            }
            CreateTimeBean mHangBrandTimeBean = clothes.getHangBrandTime();
            if (mHangBrandTimeBean == null) {
                hang_time.setVisibility(View.GONE);
            } else {
                hang_time.setText("挂牌时间: " + DateUtils.formatDate(mHangBrandTimeBean.get$date()));
            }
            CreateTimeBean mOnShelvesTimeBean = clothes.getOnShelvesTime();
            if (mOnShelvesTimeBean == null) {
                putaway_time.setVisibility(View.GONE);
            } else {
                putaway_time.setText("上架时间: " + DateUtils.formatDate(mOnShelvesTimeBean.get$date()));
            }
            // The sign time prefers the garment's receive time and falls back to its finish time;
            // it is hidden when both are missing.
            CreateTimeBean mReceiveClothesTimeBean = clothes.getReceiveClothesTime();
            CreateTimeBean mFinishTimeBean = clothes.getFinishTime();
            if (mReceiveClothesTimeBean == null) {
                if (mFinishTimeBean == null) {
                    sign_time.setVisibility(View.GONE);
                } else {
                    sign_time.setText("签收时间: " + DateUtils.formatDate(mFinishTimeBean.get$date()));
                }
            } else {
                sign_time.setText("签收时间: " + DateUtils.formatDate(mReceiveClothesTimeBean.get$date()));
            }
        }
        // Shown only after the branch has filled its views.
        dialog.show();
    }

    /**
     * Builds an attached sub-garment: it fetches the service by code, takes that service's first
     * dry-clean price, and links the new item to the parent through pId. The result is sent as
     * JSON to submitSubClothes.
     */
    private void addSubClothes(final String clothesName, final ClothesBean clothesBean) {
        ((com.a.a.i.b) com.a.a.a_2.a(ApiUrls.SERVICE_BY_CODE).tag(this))
                .execute(new ResponseCallback<LzyResponse<ServiceBean_Code>>(OrderDeterMineActivity.this) {
                    // Nothing is sent when the response carries no data.
                    @Override
                    public void onSuccess(e<LzyResponse<ServiceBean_Code>> response) {
                        ServiceBean_Code responseData = response.c().getData();
                        // The sub-garment's cId comes from the fetched service, and its name from
                        // the user's input.
                        if (responseData != null) {
                            ServiceBean data = responseData.getService();
                            SubCodeClothesBean rootClothesBean = new SubCodeClothesBean();
                            // Only the first dry-clean price of the service is used.
                            DryCleanPriceBean dryCleanPriceBean = (DryCleanPriceBean) data.getDryCleanPrice().get(0);
                            List<SubCodeClothesBean.DryCleanPriceBean> dryCleanPriceBeanList = new ArrayList<SubCodeClothesBean.DryCleanPriceBean>();
                            SubCodeClothesBean.DryCleanPriceBean bean = rootClothesBean.new DryCleanPriceBean();
                            bean.setDcpId(dryCleanPriceBean.getId());
                            bean.setDcName(dryCleanPriceBean.getName());
                            bean.setPrice(dryCleanPriceBean.getPrice());
                            bean.setType(dryCleanPriceBean.getType());
                            dryCleanPriceBeanList.add(bean);
                            rootClothesBean.setName(clothesName);
                            rootClothesBean.setDryCleanBean(dryCleanPriceBeanList);
                            rootClothesBean.setcId(data.get_id());
                            // The parent's id becomes the pid, which is what fillOrderView's sort
                            // and the connector lines use.
                            rootClothesBean.setpId(clothesBean.getId());
                            // The whole sub-garment is serialized and sent in one parameter.
                            String str = new Gson().toJson(rootClothesBean);
                            submitSubClothes(str);
                        }

                    }

                    @Override
                    public void onError(e<LzyResponse<ServiceBean_Code>> response) {
                        com.dialog.lemondialog.a_2.c("获取服务失败", response.d().getMessage())
                                .a(new b_2[]{
                                        new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g dialog, d lemonDialog, b_2 button) {
                                                dialog.a(null);
                                            }
                                        })
                                })
                                .a(OrderDeterMineActivity.this);
                    }
                });
    }

    /**
     * Adds the sub-garment to the order. On success it reloads, so the new item appears under its
     * parent, and closes the code popup.
     */
    private void submitSubClothes(String str) {
        ((c) ((c) ((c) com.a.a.a_2.b(ApiUrls.SUBMIT_SUB_CLOTHES).tag(this)).params("orderId",orderId)).params("subClothes",str))
                .execute(new ResponseCallback<LzyResponse<ServiceBean>>(OrderDeterMineActivity.this) {
                    // Reload first, then close the popup that started the flow.
                    @Override
                    public void onSuccess(e<LzyResponse<ServiceBean>> response) {
                        onRefresh();
                        codePopup.dismiss();
                    }

                    @Override
                    public void onError(e<LzyResponse<ServiceBean>> response) {
                        com.dialog.lemondialog.a_2.c("获取服务失败", response.d().getMessage())
                                .a(new b_2[]{
                                        new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g dialog, d lemonDialog, b_2 button) {
                                                dialog.a(null);
                                            }
                                        })
                                })
                                .a(OrderDeterMineActivity.this);
                    }
                });
    }

    /**
     * Shows the menu popup at the bottom of the screen and dims the window to 0.4 until it closes.
     */
    private void showMenuPopup(final PopupWindow popup) {
        // A fresh inflation of the activity layout is only used as the anchor argument for
        // showAtLocation.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_order_determine, null);
        popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        //设置背景半透明
        WindowManager.LayoutParams params = OrderDeterMineActivity.this.getWindow().getAttributes();
        //当前activity透明度
        params.alpha = 0.4f;
        // The dim is applied after showing. The dismiss listener below sets it back to full
        // opacity.
        OrderDeterMineActivity.this.getWindow().setAttributes(params);
        //监听popup关闭事件
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Restores alpha 1 when the popup closes, including through outside touches.
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = OrderDeterMineActivity.this.getWindow().getAttributes();
                params.alpha = 1;
                OrderDeterMineActivity.this.getWindow().setAttributes(params);
            }
        });
    }



}
