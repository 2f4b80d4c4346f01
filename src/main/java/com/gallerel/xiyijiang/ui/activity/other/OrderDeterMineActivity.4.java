package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bingoogolapple.photopicker.imageloader.BGAImage;

import com.alibaba.sdk.android.tbrest.utils.StringUtils;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AudioBaseBean;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.CreateTimeBean;
import com.gallerel.xiyijiang.bean.DryCleanPriceBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.WorkerBean;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.config.constant.OrderType;
import com.gallerel.xiyijiang.ui.activity.common.CameraXReorderActivity;
import com.gallerel.xiyijiang.ui.activity.other.hangsign.AllotSignActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.AccountVersionActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.TagSelectorActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab5.AreaActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.OrderUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.utils.permission.EasyPermissions;
import com.gallerel.xiyijiang.utils.print.Printer;
import com.gallerel.xiyijiang.widget.FlowLayout;
import com.gallerel.xiyijiang.widget.LabelView;
import com.gallerel.xiyijiang.widget.RoundImageView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.imagelook.DialogNameView;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Order detail screen. It shows the order's clothes (children drawn joined to their parents), fees
 * and payment state, and the sign, settle and coding actions allowed for the current order and
 * item statuses.
 */
public class OrderDeterMineActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, EasyPermissions.PermissionCallbacks {

    private TextView btnBatchDingMa;
    private ImageView btn_send_notice;
    private CommonAdapter commonAdapter;
    private TextView copyText;
    private DialogNameView dialogView;
    private DialogNameView dialogView1;
    private TextView footMaindanText;
    private RelativeLayout footMiandanLayout;
    private LinearLayout foot_ll;
    private LinearLayout foot_ll_coupon;
    private LinearLayout foot_ll_money;
    private LinearLayout foot_ll_wf_money;
    private LinearLayout foot_ll_yf_money;
    private RelativeLayout foot_rl_activity;
    private RelativeLayout foot_rl_card;
    private RelativeLayout foot_rl_deliver;
    private RelativeLayout foot_rl_discount;
    private RelativeLayout foot_rl_guamenthod;
    private RelativeLayout foot_rl_guazhang;
    private RelativeLayout foot_rl_payment;
    private RelativeLayout foot_rl_status;
    private RelativeLayout foot_rl_status_group;
    private RelativeLayout foot_rl_urgent;
    private TextView foot_tv10;
    private TextView foot_tv11;
    private TextView foot_tv12;
    private TextView foot_tv13;
    private TextView foot_tv14_key;
    private TextView foot_tv14_value;
    private TextView foot_tv15_key;
    private TextView foot_tv15_value;
    private TextView foot_tv16_key;
    private TextView foot_tv16_value;
    private TextView foot_tv17_key;
    private TextView foot_tv17_value;
    private TextView foot_tv18;
    private TextView foot_tv18_key;
    private TextView foot_tv18_value;
    private TextView foot_tv19_key;
    private TextView foot_tv19_value;
    private TextView foot_tv2;
    private TextView foot_tv3;
    private TextView foot_tv4;
    private TextView foot_tv5;
    private TextView foot_tv6;
    private TextView foot_tv7;
    private TextView foot_tv8;
    private TextView foot_tv9;
    private TextView foot_tv_1;
    private TextView foot_tv_10;
    private TextView foot_tv_11;
    private TextView foot_tv_12;
    private TextView foot_tv_13;
    private TextView foot_tv_18;
    private TextView foot_tv_1_lz;
    private TextView foot_tv_2;
    private TextView foot_tv_2_lz;
    private TextView foot_tv_3;
    private TextView foot_tv_3_lz;
    private TextView foot_tv_4;
    private TextView foot_tv_5;
    private TextView foot_tv_6;
    private TextView foot_tv_7;
    private TextView foot_tv_8;
    private TextView foot_tv_9;
    private TextView foot_tv_activity;
    private TextView foot_tv_canvassWay;
    private TextView foot_tv_card;
    private TextView foot_tv_coupon;
    private TextView foot_tv_coupon_content;
    private TextView foot_tv_deliver;
    private TextView foot_tv_discount;
    private TextView foot_tv_guamenthod;
    private TextView foot_tv_guazhang;
    private TextView foot_tv_money;
    private TextView foot_tv_oderprice;
    private TextView foot_tv_overTime;
    private TextView foot_tv_payment;
    private TextView foot_tv_status;
    private TextView foot_tv_status_group;
    private TextView foot_tv_urgent;
    private TextView foot_tv_wf_money;
    private TextView foot_tv_yf_money;
    private TextView foot_tvcanvassWay;
    private TextView gz_tv_money;
    private TextView header_tv_number;
    private View line_money;
    private View line_wf_money;
    private View line_yf_money;
    private LinearLayout ll_pay;
    private LinearLayout ll_top;
    private List<ClothesBean> mClothes;
    private View mOtherContentView;
    private String orderId;
    private OrdersBean ordersBean;
    private PopupWindow otherCodePop;
    private ImageView qrcodeImage;
    private RelativeLayout rl_clothes;
    private RelativeLayout rl_hint;
    private RelativeLayout rl_orderprice;
    private RelativeLayout rl_wlgz;
    private TextView sendAddressText;
    private TextView sendDescText;
    private LinearLayout sendInfoLayout;
    private TextView sendTimeText;
    private LinearLayout showWxQrLayout;
    private TextView tv_qr_code_hint;
    private Button tv_tab_sign_1;
    private Button tv_tab_truepaybalance_1;
    private TextView tv_wlgz;
    private TextView tv_wlgzHint;
    private TextView tv_wlgzTitle;
    private TextView tv_zh_name;
    private ImageView upDownImage;
    private int usedClothesPay;
    private String washMark;
    private ImageView whatXxt;
    private LinearLayout zy_ll;
    /**
     * The selection from the partial-sign dialog. It is replaced whenever a dialog confirms.
     */
    private List<ClothesBean> selectClothesList = new ArrayList<>();
    /**
     * Set to 0 before signing the selected items, starting from the first one.
     */
    int count = 0;
    private boolean isShowButton = true;
    /**
     * Items at status 3 from the current clothes list. Rebuilt on each updateUi call.
     */
    private List<ClothesBean> waitDingMaList = new ArrayList<>();
    /**
     * Parent clothes id to child name, rebuilt on each updateUi call.
     */
    private HashMap<String, String> childWashMap = new HashMap<>();
    private String tag = "";
    /**
     * True when the bottom bar uses the settle and sign layout instead of orderStatusRoute.
     */
    private boolean partOfThe = false;
    /**
     * False whenever settling method 2 disables the sign button.
     */
    private boolean isSignForAll = false;


    /**
     * Rebuilds every part of the order detail screen from ordersBean, so ordersBean must be set
     * before this runs. ordersBean.getClothes() must not be null, because the for-each loops below
     * would throw on null. An empty list is fine: no rows are drawn and every clothes-based button
     * stays hidden or disabled. Views are only ever switched to visible or hidden from the order's
     * current state, so calling this again after a refresh redraws the screen from the new data.
     */
    private void updateUi() {
        ShopBean shopBeanTemp = AppUtils.getShopBean(this);
        if (ordersBean.getOrderMark() == 1) {
            rl_hint.setVisibility(View.GONE);
        } else {
            rl_hint.setVisibility(View.VISIBLE);
        }
        // The top block and the QR layout are hidden for statuses 1, 2, 14 and 21.
        if (ordersBean.getStatus() != 21 && ordersBean.getStatus() != 1 && ordersBean.getStatus() != 2 && ordersBean.getStatus() != 14) {
            ll_top.setVisibility(View.VISIBLE);
            showWxQrLayout.setVisibility(View.VISIBLE);
            // Without the QR feature, a warning is shown in the image's place and the hint turns
            // red. When it is on but not yet bound, the hint turns red too.
            if (ordersBean.getIsShowWxQr()) {
                qrcodeImage.setVisibility(View.VISIBLE);
                String wxQr = ordersBean.getWxQr();
                // An empty QR address skips loading, so the image keeps whatever it already had.
                if(!TextUtils.isEmpty(wxQr)){
                    Picasso.with(getApplicationContext()).load(wxQr).tag(ordersBean.getWxQr()).error(getResources().getDrawable(R.mipmap.warning)).into(qrcodeImage);}
                if (ordersBean.getWxMsgHasBinded()) {
                    tv_qr_code_hint.setText("扫码查订单");
                } else {
                    whatXxt.setBackground(getResources().getDrawable(R.mipmap.what_xxt));
                    tv_qr_code_hint.setText("扫码绑消息通");
                    tv_qr_code_hint.setTextColor(getResources().getColor(R.color.red));
                }
            } else {
                whatXxt.setBackground(getResources().getDrawable(R.mipmap.what_xxt));
                tv_qr_code_hint.setText("非包年无短信");
                tv_qr_code_hint.setTextColor(getResources().getColor(R.color.red));
                qrcodeImage.setBackground(getResources().getDrawable(R.mipmap.warning));
            }
        } else {
            ll_top.setVisibility(View.GONE);
            showWxQrLayout.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(ordersBean.getFreeDesc())){
            footMiandanLayout.setVisibility(View.VISIBLE);
            footMaindanText.setText(ordersBean.getFreeDesc());
        }

        if(ordersBean.getOverTime()>0){
           String overTimeString = "(洗好于"+ordersBean.getOverTime()+"天前)";
           // Overdue days are shown three ways. Under 30 the text is plain. From 30 to 60
           // inclusive only the number is red. Over 60 the whole text is red.
           if(ordersBean.getOverTime()<30){
               foot_tv_overTime.setText(overTimeString);
           }else if(ordersBean.getOverTime()>=30&&ordersBean.getOverTime()<=60){
               SpannableString sStr = new SpannableString(overTimeString);
               // The text is "(洗好于" + n + "天前)". The span starts at index 4, just after the
               // 4-character prefix, and ends 3 characters before the end, which leaves out the
               // "天前)" suffix. So only the number is colored. For example, n = 45 gives a
               // 9-character string and a span from 4 to 6, which covers "45".
               sStr.setSpan(new ForegroundColorSpan(Color.RED), 4, overTimeString.length()-3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
               foot_tv_overTime.setText(sStr);
           }else{
               // Once the text color is set to red here, nothing else in this method resets it.
               foot_tv_overTime.setText(overTimeString);
               foot_tv_overTime.setTextColor(getResources().getColor(R.color.red));
           }
        }
        // The send-notice button is shown only for deliverType 2 when overdue tips are on.
        if (ordersBean.getDeliverType()==2) {
            if(ordersBean.getOverTimeOrderTips()==0){
                btn_send_notice.setVisibility(View.GONE);
            }else{
                btn_send_notice.setVisibility(View.VISIBLE);
            }
        }else{
            btn_send_notice.setVisibility(View.GONE);
        }
        // The universal setting runs after the deliverType check above. Values 1 and 2 always hide
        // the notice button, whatever that check decided.
        int universal =(Integer) SPUtils.get(this, "isUniversal", 0);
        if(universal==1||universal==2){
            btn_send_notice.setVisibility(View.GONE);
        }
        long onAccountFee = ordersBean.getOnAccountFee();
        int payType = ordersBean.getPayType();
        int payFlag = ordersBean.getPayFlag();

        // The arrears reminder shows only for a positive on-account fee on an order that is not at
        // payFlag 1.
        if (onAccountFee > 0 && payFlag != 1) {
            zy_ll.setVisibility(View.VISIBLE);
            try {
                gz_tv_money.setText("提醒：订单有欠款，挂账金额：-￥" + AmountUtils.changeF2Y(onAccountFee));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            zy_ll.setVisibility(View.GONE);
        }

        boolean isPayOrder = OrderUtils.isPayOrder(payFlag, onAccountFee);
        int subCashType = ordersBean.getSubCashType();

        setHideTab();
        foot_tvcanvassWay.setVisibility(View.GONE);
        foot_tv_canvassWay.setVisibility(View.GONE);
        String deliver = OrderType.getDeliverType(ordersBean.getDeliverType());

        // At status 2 with pickupWay 1, the pickup-method rows replace the delivery-type row and
        // the address gets the pickup label. Other states show the delivery type unless it maps to
        // "其它".
        if(ordersBean.getStatus() == 2&&ordersBean.getPickupWay()==1){
            foot_tvcanvassWay.setVisibility(View.VISIBLE);
            foot_tv_canvassWay.setVisibility(View.VISIBLE);
            foot_tv6.setVisibility(View.GONE);
            foot_tv_6.setVisibility(View.GONE);
            foot_tvcanvassWay.setText("揽收方式：");
            foot_tv_canvassWay.setText("京东物流取件");
        }else {
            if (deliver.equals("其它")) {
                foot_tv6.setVisibility(View.GONE);
                foot_tv_6.setVisibility(View.GONE);
            } else {
                foot_tv6.setVisibility(View.VISIBLE);
                foot_tv_6.setVisibility(View.VISIBLE);
                if(ordersBean.getPickupWay()==1){//京东物流揽件标识
                    foot_tvcanvassWay.setVisibility(View.VISIBLE);
                    foot_tv_canvassWay.setVisibility(View.VISIBLE);
                    foot_tvcanvassWay.setText("揽收方式：");
                    foot_tv_canvassWay.setText("京东物流取件");
                }
                foot_tv_6.setText(deliver);
            }
        }


        foot_tv4.setVisibility(View.VISIBLE);
        foot_tv_4.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(ordersBean.getAddress())) {
            foot_tv4.setVisibility(View.GONE);
            foot_tv_4.setVisibility(View.GONE);
        } else {
            if(ordersBean.getStatus() == 2&&ordersBean.getPickupWay()==1){
                foot_tv4.setText("揽收地址：");
                foot_tv_4.setText(ordersBean.getAddress());
            }else{
                foot_tv4.setText("上门地址：");
                foot_tv_4.setText(ordersBean.getAddress());
            }

        }


        // Pickup-point orders hide the address unless pathFlag is 6. This runs after the address
        // block, so it overrides it.
        if(ordersBean.isPointOrder())
            if (ordersBean.getPathFlag() != 6) {
                foot_tv4.setVisibility(View.GONE);
                foot_tv_4.setVisibility(View.GONE);
            }

        // 订单来源
        if (ordersBean.getPathFlag() > 0) {
            foot_tv17_key.setVisibility(View.VISIBLE);
            foot_tv17_value.setVisibility(View.VISIBLE);
            foot_tv17_value.setText(OrderUtils.getOrderSource(ordersBean.getPathFlag(), ordersBean.getPointName()));
            // Path flags 3, 4 and 7 also show the third-party product name and amount, each only
            // when present. If the amount cannot be formatted, its raw value is shown.
            if (ordersBean.getPathFlag() == 3
                    || ordersBean.getPathFlag() == 4
                    || ordersBean.getPathFlag() == 7) {
                if (!TextUtils.isEmpty(ordersBean.getThird_product_name())) {
                    foot_tv18_key.setVisibility(View.VISIBLE);
                    foot_tv18_value.setVisibility(View.VISIBLE);
                    foot_tv18_value.setText(ordersBean.getThird_product_name());
                }
                if (ordersBean.getThird_product_real_amount() != null) {
                    foot_tv19_key.setVisibility(View.VISIBLE);
                    foot_tv19_value.setVisibility(View.VISIBLE);
                    try {
                        foot_tv19_value.setText(AmountUtils.changeF2YAndZero(ordersBean.getThird_product_real_amount()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        foot_tv19_value.setText("" + ordersBean.getThird_product_real_amount());
                    }
                }
            }
        }

        if (ordersBean.getSendInfo() != null) {
            sendInfoLayout.setVisibility(View.VISIBLE);
            // Each send-info line is hidden when its value is empty. The copy button appears only
            // together with an address.
            if (!StringUtils.isEmpty(ordersBean.getSendInfo().getSendAddress())) {
                copyText.setVisibility(View.VISIBLE);
                sendAddressText.setText("送件地址：" + ordersBean.getSendInfo().getSendAddress());
            }else {
                sendAddressText.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(ordersBean.getSendInfo().getDesc())) {
                sendDescText.setText("送件信息：" + ordersBean.getSendInfo().getDesc());
            }else {
                sendDescText.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(ordersBean.getSendInfo().getTime_str())) {
                sendTimeText.setText("送件时间：" + ordersBean.getSendInfo().getTime_str());
            }else {
                sendTimeText.setVisibility(View.GONE);
            }
        }else {
            sendInfoLayout.setVisibility(View.GONE);
        }


        rl_wlgz.setVisibility(View.GONE);
        // Parsing the time range can throw. The catch keeps that from stopping the rest of the
        // screen from being drawn. Any setup already done at that point, including a visible
        // rl_wlgz, is kept.
        try {
            // The courier pickup block is shown only while the order status is below 3. A
            // deliverType of 4 shows the courier delivery variant instead.
            if(ordersBean.getPickupWay()==1&&ordersBean.getStatus()<3){
                rl_wlgz.setVisibility(View.VISIBLE);
                tv_wlgzTitle.setText("已下单京东物流");
                // Fewer than two entries in the range, or a null range, skips the hint. The title
                // and the visible block are kept.
                String[] pickupTimeRange = ordersBean.getPickupTimeRange();
                if(pickupTimeRange!=null&&pickupTimeRange.length>1){
                    String startTime = pickupTimeRange[0];
                    String endTime = pickupTimeRange[1];
                    // Each bound must be longer than 15 characters so that substring(11, 16) stays
                    // in range. That slice is characters 11 to 15. For a value laid out as
                    // yyyy-MM-dd HH:mm:ss, it is the HH:mm part. Bounds that are shorter or empty
                    // leave the hint text unchanged.
                    if(!TextUtils.isEmpty(startTime)&&startTime.length()>15&&!TextUtils.isEmpty(endTime)&&endTime.length()>15){
                        startTime = startTime.substring(11, 16);
                        endTime = endTime.substring(11, 16);
                        tv_wlgzHint.setText("物流人员会在"+ToolsUtils.formatMonthDayTime(ToolsUtils.dateToStamp(pickupTimeRange[0]))+" "+startTime+"-"+endTime+"取件，之后送到门店，请您收到衣物后在软件上完成收衣开单");
                    }
                }
            }else if(ordersBean.getDeliverType()==4){
                rl_wlgz.setVisibility(View.VISIBLE);
                tv_wlgzTitle.setText("京东物流送件");
                String[] sendExpressTimeRange = ordersBean.getSendExpressTimeRange();
                if(sendExpressTimeRange!=null&&sendExpressTimeRange.length>1){
                    String startTime = sendExpressTimeRange[0];
                    String endTime = sendExpressTimeRange[1];
                    if(!TextUtils.isEmpty(startTime)&&startTime.length()>15&&!TextUtils.isEmpty(endTime)&&endTime.length()>15){
                        startTime = startTime.substring(11, 16);
                        endTime = endTime.substring(11, 16);
                        tv_wlgzHint.setText("物流人员会在"+ToolsUtils.formatMonthDayTime(ToolsUtils.dateToStamp(sendExpressTimeRange[0]))+" "+startTime+"-"+endTime+"取件，之后送到门店，请您收到衣物后在软件上完成收衣开单");
                    }
                }
            }else {
                rl_wlgz.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_wlgz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        startLogisticsTrackingActivity();
            }
        });

        // 支付方式
        String isImmediatelyPay = OrderType.getIsImmediatelyPay(ordersBean.getSettlingMethod());
        if (isImmediatelyPay.equals("其它")) {
            foot_tv7.setVisibility(View.GONE);
            foot_tv_7.setVisibility(View.GONE);
        } else {
            foot_tv7.setVisibility(View.VISIBLE);
            foot_tv_7.setVisibility(View.VISIBLE);
            foot_tv_7.setText(isImmediatelyPay);
        }
        foot_tv8.setVisibility(View.GONE);
        foot_tv_8.setVisibility(View.GONE);
        foot_tv9.setVisibility(View.GONE);
        foot_tv_9.setVisibility(View.GONE);
        foot_tv_10.setVisibility(View.GONE);
        foot_tv10.setVisibility(View.GONE);

        mClothes = ordersBean.getClothes();

        // Reset here because it is recomputed only inside the status check below. A value left
        // over from an earlier refresh would otherwise decide which bottom buttons are shown.
        partOfThe = false;
        // 订单备注
        String billingNote = ordersBean.getBillingNote();
        if (billingNote != null && billingNote.length() > 0) {
            foot_tv11.setVisibility(View.VISIBLE);
            foot_tv_11.setVisibility(View.VISIBLE);
            foot_tv_11.setText(billingNote);
        } else {
            foot_tv11.setVisibility(View.GONE);
            foot_tv_11.setVisibility(View.GONE);
        }
        // 跟单备注
        String orderNote = ordersBean.getOrderNote();
        if (orderNote != null && orderNote.length() > 0) {
            foot_tv12.setVisibility(View.VISIBLE);
            foot_tv_12.setVisibility(View.VISIBLE);
            foot_tv_12.setText(orderNote);
        } else {
            foot_tv12.setVisibility(View.GONE);
            foot_tv_12.setVisibility(View.GONE);
        }
        // 收件备注
        String gatherNote = ordersBean.getGatherNote();
        if (gatherNote != null && gatherNote.length() > 0) {
            foot_tv13.setVisibility(View.VISIBLE);
            foot_tv_13.setVisibility(View.VISIBLE);
            foot_tv_13.setText(gatherNote);
        } else {
            foot_tv13.setVisibility(View.GONE);
            foot_tv_13.setVisibility(View.GONE);
        }
        // Both collections are cleared before rebuilding. Otherwise a refresh would keep entries
        // from the earlier data.
        waitDingMaList.clear();
        childWashMap.clear();
        for (ClothesBean clothesBean : mClothes) {
            if (clothesBean.getStatus() == 3) {
                waitDingMaList.add(clothesBean);
            }
            if (clothesBean.getPid() != null) {
                // Maps a parent id to a child's name. When a parent has several children, the last
                // child in list order overwrites the others.
                childWashMap.put(clothesBean.getPid().get$oid(), clothesBean.getName());
            }
        }
        // Batch coding needs at least two items waiting at status 3, and is not offered for order
        // status 21. The scanning preference hides it. For a pickup-point order with pointStatus 1
        // it is shown but disabled.
        if (waitDingMaList.size() >= 2 && ordersBean.getStatus() != 21) {
            if ((Boolean) SPUtils.get(OrderDeterMineActivity.this, "scanningMethod", false)) {
                btnBatchDingMa.setVisibility(View.GONE);
            } else {
                btnBatchDingMa.setVisibility(View.VISIBLE);
                if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 1){
                    btnBatchDingMa.setEnabled(false);
                    btnBatchDingMa.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                }else {
                    btnBatchDingMa.setEnabled(true);
                    btnBatchDingMa.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_blue));
                }

            }
        } else {
            btnBatchDingMa.setVisibility(View.GONE);
        }

        // Counts items that are either children or have at least one dry-clean price entry.
        // Comparing this count with mClothes.size() is the test for "every item has a wash plan".
        // It decides whether the order price (1703), the payment breakdown (1858) and the money
        // row (2025) are shown. Moving items later does not change the count.
        int counts = 0;
        for (int i = 0; i < mClothes.size(); i++) {
            ClothesBean bean = mClothes.get(i);
            // A child counts as planned even when its own dry-clean list is empty.
            List<DryCleanPriceBean> dryClean1 = bean.getDryClean();
            if (bean.getPid() != null) {
                counts++;
            } else if (dryClean1 != null && dryClean1.size() > 0) {
                counts++;
            }
        }

        // 子衣物移到其父衣物之后
        for (int i = 0; i < mClothes.size(); i++) {

            ClothesBean bean = mClothes.get(i);
            if (bean.getPid() != null) {
                for (int j = 0; j < mClothes.size(); j++) {
                    // Both ids are read with get$oid(), so every parent and child taking part here
                    // must carry an id.
                    if (bean.getPid().get$oid().equals(mClothes.get(j).getId().get$oid())) {
                        if (i > j) {
                            if (j + 1 == i) {
                                break;
                            }
                            mClothes.remove(i);
                            mClothes.add(j + 1, bean);
                            break;
                        } else if (i < j) {
                            mClothes.add(j + 1, bean);
                            mClothes.remove(i);
                            --i;
                        }
                        break;
                    }
                }
            }
        }
        // 支付时间
        foot_tv18.setVisibility(View.GONE);
        foot_tv_18.setVisibility(View.GONE);
        CreateTimeBean payTime = ordersBean.getPayTime();
        if (payTime != null) {
            foot_tv18.setVisibility(View.VISIBLE);
            foot_tv_18.setVisibility(View.VISIBLE);
            foot_tv_18.setText(ToolsUtils.getData(payTime.get$date()));
        }

        if (mClothes != null && mClothes.size() > 0) {
            List<Long> receiverTimes = new ArrayList<>();
            List<Long> finiishTimes = new ArrayList<>();
            for (ClothesBean clothe : mClothes) {
                CreateTimeBean receiveClothesTime = clothe.getReceiveClothesTime();
                // Timestamps of 0 are skipped. The earliest item receive time wins; without one,
                // the earliest finish time is used; without that, the order's own receive time. If
                // the order's time is present but 0, the row stays hidden from the earlier reset.
                if (receiveClothesTime != null && receiveClothesTime.get$date() != 0) {
                    receiverTimes.add(receiveClothesTime.get$date());
                }

                CreateTimeBean finishTime = clothe.getFinishTime();
                if (finishTime != null && finishTime.get$date() != 0) {
                    finiishTimes.add(finishTime.get$date());
                }
            }
            if (receiverTimes.size() > 0) {
                Collections.sort(receiverTimes);
                foot_tv9.setVisibility(View.VISIBLE);
                foot_tv_9.setVisibility(View.VISIBLE);
                foot_tv_9.setText(ToolsUtils.getData(receiverTimes.get(0)));
            } else if (finiishTimes.size() > 0) {
                Collections.sort(finiishTimes);
                foot_tv9.setVisibility(View.VISIBLE);
                foot_tv_9.setVisibility(View.VISIBLE);
                foot_tv_9.setText(ToolsUtils.getData(finiishTimes.get(0)));
            } else {
                CreateTimeBean receiveClothesTime = ordersBean.getReceiveClothesTime();
                if (receiveClothesTime != null) {
                    long receiveDate = receiveClothesTime.get$date();
                    if (receiveDate != 0) {
                        foot_tv9.setVisibility(View.VISIBLE);
                        foot_tv_9.setVisibility(View.VISIBLE);
                        foot_tv_9.setText(ToolsUtils.getData(receiveDate));
                    }
                } else {
                    foot_tv9.setVisibility(View.GONE);
                    foot_tv_9.setVisibility(View.GONE);
                }
            }
        }

        // 判断订单状态改变时，改变订单详情处理按钮
        if (!isPayOrder && ordersBean.getStatus() != 2 && ordersBean.getStatus() != 1 && ordersBean.getStatus() != 14) {
            if (ordersBean.getStatus() >= 4) {
                partOfThe = true;
            } else if (ordersBean.getStatus() == 3) {
                partOfThe = true;
                if (mClothes != null) {
                    for (ClothesBean bean : mClothes) {
                        List<DryCleanPriceBean> dryClean = bean.getDryClean();
                        if (dryClean == null || dryClean.size() == 0) {
                            partOfThe = false;
                            break;
                        }
                    }
                }
            }
        }

        OkLogger.i(counts + "-partOfThe-->" + partOfThe);
        if (partOfThe) {
            ll_pay.setVisibility(View.VISIBLE);
            // The sign-all button is set up disabled and gray, with its listener already attached.
            // Later branches either enable it with other text and a new listener or leave it off.
            // Statuses 16 and 3 hide it.
            tv_tab_sign_1.setText("全部签收");
            tv_tab_sign_1.setVisibility(View.GONE);
            if (ordersBean.getStatus() == 16 || ordersBean.getStatus() == 3) {
                tv_tab_sign_1.setVisibility(View.GONE);
            } else {
                tv_tab_sign_1.setVisibility(View.VISIBLE);
                tv_tab_sign_1.setEnabled(false);
                tv_tab_sign_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
                tv_tab_sign_1.setTextColor(getResources().getColor(R.color.btn_code_gray));
                tv_tab_sign_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintSign();
                        zhuGeTrack("订单详情-【全部签收】按钮点击量");
                    }
                });
            }

            tv_tab_truepaybalance_1.setEnabled(true);
            tv_tab_truepaybalance_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
            tv_tab_truepaybalance_1.setText("立即结算");
            // Status 24 uses the re-order button layout (the else branch). Every other status here
            // uses the settle and partial-sign layout.
            if (ordersBean.getStatus() != 24) {
                boolean isOnlySgin = false;
                // Partial signing is possible as soon as any item is at status 4, 10 or 11. An
                // empty clothes list always turns it off.
                for (ClothesBean clothesBean : ordersBean.getClothes()) {
                    if (clothesBean.getStatus() == 4 || clothesBean.getStatus() == 10 || clothesBean.getStatus() == 11) {
                        isOnlySgin = true;
                        break;
                    }
                }
                if (ordersBean.getClothes().size() == 0) {
                    isOnlySgin = false;
                }
                tv_tab_sign_1.setVisibility(View.VISIBLE);
                isSignForAll = true;
                // For settling method 2, the decision comes only from whether any item has payFlag
                // 1. The loop sets it true at the first paid item, and sets it false only after
                // reaching the last index with none found. The button is disabled here and may be
                // enabled again at 685 when that decision is true.
                if (ordersBean.getSettlingMethod() == 2) {
                    for (int i = 0; i < ordersBean.getClothes().size(); i++) {
                        if (ordersBean.getClothes().get(i).getPayFlag() == 1) {
                            isOnlySgin = true;
                            break;
                        } else {
                            if (i == ordersBean.getClothes().size() - 1) {
                                isOnlySgin = false;
                            }
                        }
                    }
                    tv_tab_sign_1.setEnabled(false);
                    isSignForAll = false;
                    tv_tab_sign_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
                }
                List<ClothesBean> guaPaiBeanList = new ArrayList<>();
                if (usedClothesPay == 1) {
                    // With per-item payment, an item at status 4, 10, 11 or 12 is listed for
                    // signing when any one of these holds: settling method is not 2, the item is
                    // paid, or the item is unpaid with a positive on-account fee. Because && binds
                    // tighter than ||, the first clause is (settling 2 and paid).
                    for (int i = 0; i < mClothes.size(); i++) {
                        if ((mClothes.get(i).getStatus() == 4 || mClothes.get(i).getStatus() == 10 || mClothes.get(i).getStatus() == 11 || mClothes.get(i).getStatus() == 12)
                                && (ordersBean.getSettlingMethod() == 2 && mClothes.get(i).getPayFlag() == 1
                                || ordersBean.getSettlingMethod() != 2
                                || mClothes.get(i).getPayFlag() != 1 && mClothes.get(i).getOnAccountFee() > 0)) {
                            guaPaiBeanList.add(mClothes.get(i));
                        }
                    }
                } else {
                    for (int i = 0; i < mClothes.size(); i++) {
                        if (mClothes.get(i).getStatus() == 4 || mClothes.get(i).getStatus() == 10 || mClothes.get(i).getStatus() == 11 || mClothes.get(i).getStatus() == 12) {
                            guaPaiBeanList.add(mClothes.get(i));
                        }
                    }
                }
                // With nothing to sign, the button stays disabled whatever the checks above
                // decided.
                if (guaPaiBeanList.size() == 0) {
                    isOnlySgin = false;
                }
                if (!isOnlySgin) {
                    tv_tab_sign_1.setEnabled(false);
                    tv_tab_sign_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
                    tv_tab_sign_1.setTextColor(getResources().getColor(R.color.btn_code_gray));
                } else {
                    tv_tab_sign_1.setText("部分签收");
                    tv_tab_sign_1.setEnabled(true);
                    tv_tab_sign_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                    tv_tab_sign_1.setTextColor(getResources().getColor(R.color.white));
                    tv_tab_sign_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isFastClick()) {
                                return;
                            }
                            // Sorts by status from high to low, for example 12, 11, 10, 4. The
                            // sort changes guaPaiBeanList itself each time the button is pressed.
                            Comparator<ClothesBean> comparator = new Comparator<ClothesBean>() {
                                @Override
                                public int compare(ClothesBean s1, ClothesBean s2) {
                                    return s2.getStatus() - s1.getStatus();
                                }
                            };
                            Collections.sort(guaPaiBeanList, comparator);
                            if (ordersBean.getClothes() == null) {
                                return;
                            }
                            DialogUtils.showSiginListDialog(OrderDeterMineActivity.this, ordersBean.getGetCode(), ordersBean.getClothes().size() + "", guaPaiBeanList, ordersBean.getOrderNo(), ordersBean.getCreateTime().get$date(), new DialogUtils.MyDialogSinGinInterface() {
                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void determine(Dialog dialog, List<ClothesBean> datas) {
                                    dialog.dismiss();
                                    // count is reset to 0 before the first selected item is
                                    // signed. signGuaPaiClothes receives only index 0 of the
                                    // selection.
                                    count = 0;
                                    selectClothesList = datas;
                                    signGuaPaiClothes(selectClothesList.get(0));
                                }

                                @Override
                                public void sinGindetermine(Dialog dialog, List<ClothesBean> datas) {
                                    dialog.dismiss();
                                    selectClothesList = datas;
                                    Intent intent = new Intent(OrderDeterMineActivity.this, SignaturesActivity.class);
                                    intent.putExtra("isGuaiPai", true);
                                    // Request code 25 goes with the isGuaiPai flag.
                                    // selectClothesList is set before the activity starts so that
                                    // the selection is ready when it returns.
                                    startActivityForResult(intent, 25);
                                }
                            });
                        }
                    });
                }

                if (usedClothesPay == 1) {
                    tv_tab_truepaybalance_1.setText("继续结算");
                }

                // For a pickup-point order with pointStatus 1, both buttons are taken over. Settle
                // becomes "流转到本店" (pontOperate(2)) and sign becomes "拒收此单". This block runs after
                // the partial-sign setup, so its text, state and listeners replace the earlier
                // ones.
                if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 1) {
                    tv_tab_truepaybalance_1.setVisibility(View.VISIBLE);
                    tv_tab_truepaybalance_1.setEnabled(true);
                    tv_tab_truepaybalance_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                    tv_tab_truepaybalance_1.setText("流转到本店");
                    tv_tab_truepaybalance_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pontOperate(2);
                        }
                    });
                    tv_tab_sign_1.setVisibility(View.VISIBLE);
                    tv_tab_sign_1.setEnabled(true);
                    tv_tab_sign_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                    tv_tab_sign_1.setText("拒收此单");
                    tv_tab_sign_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rejecting asks for confirmation first, and orderCancel runs only on
                            // 确定.
                            DialogUtils.showTitlContentMessageDialog(OrderDeterMineActivity.this, "提示", "请确认已和顾客协商一致，拒收后退款将原路返回至顾客账户，且需要将衣物送回至代收点，是否确认拒收？", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                    orderCancel();
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                } else {
                    tv_tab_truepaybalance_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            washOutPay();
                        }
                    });
                }
            } else {
                tv_tab_truepaybalance_1.setVisibility(View.VISIBLE);
                tv_tab_truepaybalance_1.setText("重新开单");
                tv_tab_truepaybalance_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        orderReOrder();
                    }
                });
                // The re-order layout also shows ll_cancle. A pickup-point order with pointStatus
                // 5 then hides the re-order button.
                findViewById(R.id.ll_cancle).setVisibility(View.VISIBLE);
                ll_pay.setVisibility(View.VISIBLE);

                if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 5){
                    tv_tab_truepaybalance_1.setVisibility(View.GONE);
                }
            }
        } else {
            OkLogger.i("-partOfThe-->2");
            // When partOfThe is false, orderStatusRoute decides the buttons from whether the order
            // is paid.
            orderStatusRoute(isPayOrder);
        }
        // A status of 0, or one not in orderStatusMap, leaves the status row in its earlier state.
        if (ordersBean.getStatus() != 0 && OrderType.orderStatusMap.containsKey(ordersBean.getStatus())) {
            foot_tv14_key.setVisibility(View.VISIBLE);
            foot_tv14_value.setVisibility(View.VISIBLE);
            foot_tv14_value.setText(OrderType.orderStatusMap.get(ordersBean.getStatus()));
        }

        // A pickup-point order with pointStatus 5 hides iv_desc. At status 24 it also overrides
        // the status label set just above.
        if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 5){
            findViewById(R.id.iv_desc).setVisibility(View.GONE);
            if (ordersBean.getStatus() == 24){
                foot_tv14_key.setVisibility(View.VISIBLE);
                foot_tv14_value.setVisibility(View.VISIBLE);
                foot_tv14_value.setText("已收衣");
            }
        }



        WorkerBean billingWorker = ordersBean.getBillingWorker();
        if (billingWorker != null) {
            foot_tv15_key.setVisibility(View.VISIBLE);
            foot_tv15_value.setVisibility(View.VISIBLE);
            String workerInfo = billingWorker.getWorkerName();
            if (!TextUtils.isEmpty(billingWorker.getWorkerPhone())) {
                workerInfo += "-" + billingWorker.getWorkerPhone();
            }
            foot_tv15_value.setText(workerInfo);
        }

        WorkerBean settlementWorker = ordersBean.getSettlementWorker();
        // The settlement worker is shown only at status 22.
        if (settlementWorker != null && ordersBean.getStatus() == 22) {
            foot_tv16_key.setVisibility(View.VISIBLE);
            foot_tv16_value.setVisibility(View.VISIBLE);
            String workerInfo = settlementWorker.getWorkerName();
            if (!TextUtils.isEmpty(settlementWorker.getWorkerPhone())) {
                workerInfo += "-" + settlementWorker.getWorkerPhone();
            }
            foot_tv16_value.setText(workerInfo);
        }


        // The adapter is built over mClothes after the reordering. Positions passed to other
        // screens match this order.
        commonAdapter = new CommonAdapter<ClothesBean>(OrderDeterMineActivity.this, mClothes, R.layout.item_orderdetermine) {
            @Override
            public void convertPosition(ViewHolder helper, ClothesBean item, int position) {
                String itemWshMark = item.getWashingMark();
                if (washMark != null && washMark.length() > 0 && washMark.equals(item.getWashingMark())) {
                    helper.setBackground(R.id.rl_conetnt, R.drawable.shape_bg_determine);
                } else {
                    helper.setBackground(R.id.rl_conetnt, R.drawable.shape_bg_kuan_receive);
                }

                // 显示衣物洗衣码
                if (itemWshMark != null && itemWshMark.length() == 9) {
                    helper.setVisibility(R.id.ll_washcode, View.VISIBLE);
                    helper.setText(R.id.tv_washcode1, itemWshMark.substring(0, 5));
                    helper.setText(R.id.tv_washcode2, itemWshMark.substring(5, 6));
                    helper.setText(R.id.tv_washcode3, itemWshMark.substring(6, 9));
                } else {
                    helper.setVisibility(R.id.ll_washcode, View.GONE);
                }
                // Every optional action view starts hidden. The status branches below turn on only
                // the ones that apply to that item.
                helper.setVisibility(R.id.tv_sign, View.GONE);
                helper.setVisibility(R.id.btn_operation, View.GONE);
                helper.setVisibility(R.id.rl_goods_camera,View.GONE);
                helper.setVisibility(R.id.tv_flaw,View.GONE);
                helper.setVisibility(R.id.rl_flaw, View.GONE);

                if (!isShowButton) {
                    helper.setVisibility(R.id.view_line_tab, View.GONE);
                    helper.setVisibility(R.id.rl_other_btn, View.GONE);
                } else {
                    helper.setVisibility(R.id.view_line_tab, View.VISIBLE);
                    helper.setVisibility(R.id.rl_other_btn, View.VISIBLE);
                }
                // 颜色
                String color = item.getColor();
                if (TextUtils.isEmpty(color)) {
                    helper.setVisibility(R.id.ll_color, View.GONE);
                } else {
                    helper.setVisibility(R.id.ll_color, View.VISIBLE);
                    helper.setText(R.id.tv_color_name, color);
                }

                // 备注描述
                String note = item.getNote();
                if (note != null && note.length() > 0) {
                    helper.setText(R.id.tv_showdescName, note);
                    helper.setVisibility(R.id.ll_showdesc, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.ll_showdesc, View.GONE);
                }

                int compensateType = item.getCompensateType();
                // Compensate types 1 and 3 show the tv_fx marker.
                if (compensateType == 1 || compensateType == 3) {
                    helper.setVisibility(R.id.tv_fx, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.tv_fx, View.GONE);
                }

                // 显示衣物名称
                if (item.isCompensated()) {
                    helper.setVisibility(R.id.ll_backwash, View.VISIBLE);

                    long compensateFee = item.getCompensateFee();
                    int compensateCount = item.getCompensateCount();

                    int compensatePayType = item.getCompensatePayType();
                    String compensateCardName;
                    if (compensatePayType == 1) {
                        compensateCardName = "现金";
                    } else {
                        compensateCardName = item.getCompensateCardName();
                    }

                    try {
                        // A positive compensation fee shows an amount. Otherwise the compensation
                        // count is shown. Pay type 1 is labeled as cash, and any other type uses
                        // the card name.
                        if (compensateFee > 0) {
                            helper.setText(R.id.tv_backwash, "赔偿金额：");
                            helper.setText(R.id.tv_backwashName, "¥" + AmountUtils.changeF2Y(compensateFee) + "（" + compensateCardName + "）");
                        } else {
                            helper.setText(R.id.tv_backwash, "赔偿次数：");
                            helper.setText(R.id.tv_backwashName, compensateCount + "次（" + compensateCardName + "）");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    SpannableString code = new SpannableString(item.getName() + "(已赔偿)");
                    // Only the "(已赔偿)" suffix is red. The span starts at the end of the name.
                    code.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), item.getName().length(), code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    helper.setText(R.id.tv_cname, code);
                } else {
                    helper.setVisibility(R.id.ll_backwash, View.GONE);
                    helper.setText(R.id.tv_cname, item.getName());
                }

                // 急单标识
                if (item.isUrgent() && item.getStatus() < 13){
                    helper.setVisibility(R.id.iv_urgent,View.VISIBLE);
                }else {
                    helper.setVisibility(R.id.iv_urgent,View.GONE);
                }

                helper.setOnClickListener(R.id.btn_operation, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pickup-point orders with pointStatus 1 or 5 are read-only in the rows.
                        // Every row action below returns early for them.
                        if (ordersBean.isPointOrder() && (ordersBean.getPointStatus() == 1 || ordersBean.getPointStatus() == 5)) {
                            return;
                        }
                        Intent intent = new Intent(OrderDeterMineActivity.this, AreaActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("position", position);
                        intent.putExtra("hangerCode", item.getHangerCode());
                        intent.putExtra("hangerType", item.getHangerType());
                        // Request code 10 returns from the area picker with the row position and
                        // the current hanger.
                        startActivityForResult(intent, 10);
                    }
                });
                // 洗衣服务
                String dryCleanName = item.getDryCleanName();
                boolean hasBackFee = item.isHasBackFee();
                long backFee = item.getBackFee();
                if (dryCleanName != null && dryCleanName.length() > 0) {
                    if (hasBackFee && backFee > 0) {
                        try {
                            helper.setText(R.id.tv_dryCleanName, dryCleanName + " [后项付费] ¥" + AmountUtils.changeF2Y(backFee));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        helper.setText(R.id.tv_dryCleanName,dryCleanName);
                    }
                    helper.setVisibility(R.id.ll_dryClean, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.ll_dryClean, View.GONE);
                }

                RelativeLayout rl_conetnt = (RelativeLayout) helper.getView(R.id.rl_conetnt);
                RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rl_conetnt.getLayoutParams();

                View line_bottom2 = (View) helper.getView(R.id.line_bottom2);
                // This check and the one for child rows below both depend on the reordering above.
                // A parent's children must directly follow it, or the joined top and bottom
                // borders will not line up. The checks look only one position ahead.
                if (item.getPid() == null //父衣物
                        && position != mClothes.size() - 1  //不是最后一项
                        && mClothes.get(position + 1).getPid() != null  //与子项相邻
                ) {
                    helper.setVisibility(R.id.iv_bottom, View.VISIBLE);


                    helper.setVisibility(R.id.iv_top, View.GONE);
                    rl_conetnt.setBackground(getResources().getDrawable(R.drawable.bg_white_up_5));
                    line_bottom2.setVisibility(View.VISIBLE);

                } else if (item.getPid() != null) { //子衣物

                    helper.setVisibility(R.id.iv_top, View.VISIBLE);
                    helper.setVisibility(R.id.iv_bottom, View.GONE);
                    line_bottom2.setVisibility(View.GONE);

                    rl_conetnt.setBackground(getResources().getDrawable(R.drawable.bg_white_down_5));
                    // The child row's top margin is set to -0.5dp so that its top edge overlaps
                    // the bottom border of the row above. That row is either the parent or a
                    // sibling, and the overlap stops a double line from showing.
                    rlParams.topMargin = -DisplayUtils.dip2px(OrderDeterMineActivity.this, 0.5f);
                    rl_conetnt.setLayoutParams(rlParams);

                    // A child that is followed by another child keeps both its top and bottom
                    // connectors and gets square corners (bg_white). Only the last child in a
                    // group keeps the rounded bottom.
                    if (position != mClothes.size() - 1 //不是最后一项，且下一项为子项
                            && mClothes.get(position + 1).getPid() != null) {
                        helper.setVisibility(R.id.iv_bottom, View.VISIBLE);
                        line_bottom2.setVisibility(View.VISIBLE);
                        rl_conetnt.setBackground(getResources().getDrawable(R.drawable.bg_white));
                    }
                } else {
                    helper.setVisibility(R.id.iv_bottom, View.GONE);
                    helper.setVisibility(R.id.iv_top, View.GONE);
                    line_bottom2.setVisibility(View.GONE);

                    rl_conetnt.setBackground(getResources().getDrawable(R.drawable.bg_white_5));
                }
                helper.setOnClickListener(R.id.rl_flaw, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flaw editing, photos and the more-actions pop are also blocked when
                        // buttons are hidden or the order is at status 24.
                        if (!isShowButton || ordersBean.getStatus() == 24 || ordersBean.isPointOrder() && (ordersBean.getPointStatus() == 1 || ordersBean.getPointStatus() == 5)) {
                            return;
                        }
                        //衣物瑕疵
                        Intent intent = new Intent(OrderDeterMineActivity.this, TagSelectorActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("clothesId", item.getId().get$oid());
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("flawList", (Serializable) item.getFlaw());
                        startActivityForResult(intent, 19);
                    }
                });
                helper.setOnClickListener(R.id.rl_goods_camera, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isShowButton || ordersBean.getStatus() == 24 || ordersBean.isPointOrder() && (ordersBean.getPointStatus() == 1 || ordersBean.getPointStatus() == 5)) {
                            return;
                        }
                        //拍照
                        if (GApp.clothesImgCapacityFlag){
                            Intent intent = new Intent(OrderDeterMineActivity.this, CameraXReorderActivity.class);
                            intent.putExtra("clothe", (Serializable) ordersBean.getClothes().get(position));
                            intent.putExtra("position", position);
                            intent.putExtra("orderNo", ordersBean.getOrderNo());
                            intent.putExtra("createTime", ordersBean.getCreateTime().get$date());
                            startActivityForResult(intent, 4);
                        }else {
                            DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "瑕疵拍照功能受限", "前往APP软件版本中查看受限详情", "取消", "确认", true, new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                    startActivity(new Intent(OrderDeterMineActivity.this, AccountVersionActivity.class));
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                });

                helper.setOnClickListener(R.id.rl_multiple_choice, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isShowButton || ordersBean.getStatus() == 24 || ordersBean.isPointOrder() && (ordersBean.getPointStatus() == 1 || ordersBean.getPointStatus() == 5)) {
                            return;
                        }
                        // createOtherCode_Pop must run before the findViewById calls on
                        // mOtherContentView, because that view belongs to the pop built here. The
                        // visibility changes below are applied to it.
                        createOtherCode_Pop(item, position);
                        mOtherContentView.findViewById(R.id.tv_color).setVisibility(View.GONE);
                        mOtherContentView.findViewById(R.id.tv_goods_washingover).setVisibility(View.GONE);
                        mOtherContentView.findViewById(R.id.tv_rhangback).setVisibility(View.GONE);
                        // Status 10 and 11 items can be hung back. Only status 11 items not hung
                        // on a point (hangerType 2) also get the shelf-change option.
                        if (item.getStatus() == 11 || item.getStatus() == 10) {
                            mOtherContentView.findViewById(R.id.tv_rhangback).setVisibility(View.VISIBLE);
                            if (item.getStatus() == 11 && item.getHangerType() != 2) {
                                mOtherContentView.findViewById(R.id.clothModifyShangJia).setVisibility(View.VISIBLE);
                            }
                        }
                        if (item.getStatus() == 3 || item.getStatus() == 4) {
                            mOtherContentView.findViewById(R.id.tv_goods_washingover).setVisibility(View.VISIBLE);
                            mOtherContentView.findViewById(R.id.tv_color).setVisibility(View.VISIBLE);
                            TextView clothReWash = (TextView) mOtherContentView.findViewById(R.id.clothReWash);
                            // A rewash is offered only when orderMark is not 0. For status 4, a
                            // reprint is added when both printer switches are on. For status 3,
                            // the rewash entry becomes "扫码" only when both switches are on.
                            if (ordersBean.getOrderMark() == 0) {
                                clothReWash.setVisibility(View.GONE);
                            } else {
                                if (item.getStatus() == 4) {
                                    clothReWash.setVisibility(View.VISIBLE);
                                    if ((Boolean) SPUtils.get(getApplicationContext(), "blueUrlToochPrinterSwitch", false)
                                            && (Boolean) SPUtils.get(getApplicationContext(), "blueToochPrinterSwitch", false) ) {
                                        mOtherContentView.findViewById(R.id.clothRePrinter).setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if ((Boolean) SPUtils.get(getApplicationContext(), "blueUrlToochPrinterSwitch", false)
                                            && (Boolean) SPUtils.get(getApplicationContext(), "blueToochPrinterSwitch", false)) {
                                        clothReWash.setVisibility(View.VISIBLE);
                                        clothReWash.setText("扫码");
                                    }
                                }
                            }
                        }
                        // The other-code entry is kept only for status 4 parent items.
                        if (item.getStatus() != 4 || item.getPid() != null) {
                            mOtherContentView.findViewById(R.id.tv_other_code).setVisibility(View.GONE);
                        }
                        // Compensation is offered only for parent items that have not been
                        // compensated (type 0) and that are at status 10, 11 or 12.
                        if (item.getCompensateType() == 0 && (item.getStatus() == 10 || item.getStatus() == 11 || item.getStatus() == 12)
                                && item.getPid() == null) {
                            mOtherContentView.findViewById(R.id.tv_compensation).setVisibility(View.VISIBLE);
                        } else {
                            mOtherContentView.findViewById(R.id.tv_compensation).setVisibility(View.GONE);
                        }
                        List<FlawImgBwan> autograph = item.getAutograph();
                        if (autograph == null || autograph.size() == 0) {
                            mOtherContentView.findViewById(R.id.tv_signature).setVisibility(View.GONE);
                        }
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        // measure(0, 0) uses UNSPECIFIED in both directions, so the pop content
                        // reports its natural size even before it has been laid out. The offsets
                        // below need that size.
                        mOtherContentView.measure(0, 0);
                        // Centers the pop horizontally on the tapped view and places its bottom
                        // edge at the view's top. For example, a view at x = 100 that is 60 wide,
                        // with a pop 200 wide, gives x = 100 + 30 - 100 = 30.
                        otherCodePop.showAtLocation(v, Gravity.NO_GRAVITY,
                                location[0] + v.getWidth() / 2 - mOtherContentView.getMeasuredWidth() / 2,
                                location[1] - mOtherContentView.getMeasuredHeight());
                        final WindowManager.LayoutParams lp = getWindow().getAttributes();
                        // Dims the activity window to 0.7 while the pop is open. The dismiss
                        // listener below sets it back to 1.0, so any other way of closing the pop
                        // must also go through dismiss.
                        lp.alpha = 0.7f;
                        getWindow().setAttributes(lp);
                        otherCodePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                                lp.alpha = 1.0f;
                                getWindow().setAttributes(lp);
                            }
                        });
                    }
                });

                String hangerCode = item.getHangerCode();

                int hangerType = item.getHangerType();
                int payFlag = item.getPayFlag();
                Long onAccountFee = item.getOnAccountFee();

                // 未结算显示
                if (ordersBean.getUsedClothesPay() == 1) {
                    helper.setVisibility(R.id.tv_payflag, View.VISIBLE);
                    // Per-item payment counts as settled for payFlag 1 or 2, or for 4 when the
                    // item has a positive on-account fee. A null fee counts as unsettled.
                    if (payFlag == 1 || payFlag == 2 || (payFlag == 4 && onAccountFee != null && onAccountFee > 0)) {
                        helper.setText(R.id.tv_payflag, "已结算");
                        helper.setTextColor(R.id.tv_payflag, Color.parseColor("#9C9C9C"));
                    } else {
                        helper.setText(R.id.tv_payflag, "未结算");
                        helper.setTextColor(R.id.tv_payflag, Color.parseColor("#FF0000"));
                    }
                } else {
                    helper.setVisibility(R.id.tv_payflag, View.GONE);
                }
                // A formatting failure in changeF2Y is caught here, so the discount row keeps
                // whatever state it already had.
                try {
                    if (payFlag == 1 || payFlag == 4) {
                        if (usedClothesPay == 1) {
                            // The comparison total includes the back-fee only when the item's
                            // service has one. For example, original 3000 plus back-fee 500
                            // against realPrice 3200 gives 3500 > 3200, so the discounted price is
                            // shown.
                            long total = item.getOriginalPrice();
                            if (dryCleanName != null && dryCleanName.length() > 0 && hasBackFee && backFee > 0) {
                                try {
                                    total = item.getOriginalPrice() + item.getBackFee();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (total > item.getRealPrice()) {
                                helper.setText(R.id.tv_realprice, "优惠后:¥" + AmountUtils.changeF2Y(item.getRealPrice()));
                                helper.setVisibility(R.id.ll_youhui, View.VISIBLE);
                            } else {
                                helper.setVisibility(R.id.ll_youhui, View.GONE);
                            }
                        } else {
                            helper.setVisibility(R.id.ll_youhui, View.GONE);
                        }
                    } else {
                        helper.setVisibility(R.id.ll_youhui, View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(hangerCode)) {
                    helper.setVisibility(R.id.tv_hanger, View.VISIBLE);
                    switch (hangerType) {
                        case 1:
                            helper.setText(R.id.tv_hanger, "贴牌: " + hangerCode);
                            break;
                        case 2:
                            helper.setText(R.id.tv_hanger, "挂点: " + hangerCode);
                            break;
                        case 4:
                            helper.setText(R.id.tv_hanger, "挂牌: " + hangerCode);
                            break;
                        // The white-tag code starts with the order's getCode, followed by a group
                        // part and a final part. The split depends on how many characters come
                        // after the getCode.
                        case 3: // 白牌单独处理

                            StringBuilder stringBuilder = new StringBuilder();
                            String getCode = ordersBean.getGetCode() + "";
                            String size = ordersBean.getClothes().size() + "";

                            // 挂牌的格式
                            int groupLength = getCode.length() + size.length();
                            // This can be negative when hangerCode is shorter than getCode. In
                            // that case neither branch below runs.
                            int diffLength = hangerCode.length() - getCode.length();

                            // If exactly two characters follow the getCode, they are split one and
                            // one. For example, getCode 1234 with hangerCode 123456 gives "1234
                            // 5-6".
                            if (diffLength == 2) {
                                stringBuilder.append(hangerCode.substring(0, getCode.length()));
                                stringBuilder.append("  ");
                                stringBuilder.append(hangerCode.substring(getCode.length(), hangerCode.length() - 1));
                                stringBuilder.append("-");
                                stringBuilder.append(hangerCode.substring(hangerCode.length() - 1));
                            } else {
                                // If more than two characters follow, the group part is as wide as
                                // the digit count of the clothes total, and the rest goes after
                                // the dash. For example, getCode 1234, 12 clothes and hangerCode
                                // 1234123 give "1234  12-3". If fewer than two follow, nothing is
                                // appended and the label shows only the prefix.
                                if (diffLength > 2) {
                                    stringBuilder.append(hangerCode.substring(0, getCode.length()));
                                    stringBuilder.append("  ");
                                    stringBuilder.append(hangerCode.substring(getCode.length(), groupLength));
                                    stringBuilder.append("-");
                                    stringBuilder.append(hangerCode.substring(groupLength));
                                }
                            }
                            helper.setText(R.id.tv_hanger, "白牌: " + stringBuilder.toString());
                            break;
                    }
                } else {
                    helper.setVisibility(R.id.tv_hanger, View.GONE);
                    helper.setText(R.id.tv_hanger, "");
                }


                String region = item.getRegion();
                if (!TextUtils.isEmpty(region)) {
                    helper.setVisibility(R.id.ll_region, View.VISIBLE);
                    helper.setText(R.id.tv_regionName, region);
                } else {
                    helper.setVisibility(R.id.ll_region, View.GONE);
                }
                helper.setVisibility(R.id.tv_tag, View.VISIBLE);
                LabelView tv_tag = (LabelView) helper.getView(R.id.tv_tag);
                TextView tv_sign = (TextView) helper.getView(R.id.tv_sign);
                tv_sign.setEnabled(true);
                tv_sign.setVisibility(View.GONE);
                TextView btn_operation = (TextView) helper.getView(R.id.btn_operation);
                btn_operation.setEnabled(true);
                btn_operation.setVisibility(View.GONE);
                int status = item.getStatus();
                ImageView img_finsh = (ImageView) helper.getView(R.id.img_finsh);
                tv_tag.setVisibility(View.VISIBLE);
                img_finsh.setVisibility(View.GONE);
                if (!isShowButton) {
                    helper.setVisibility(R.id.view_line_tab, View.GONE);
                    helper.setVisibility(R.id.rl_other_btn, View.GONE);
                } else {
                    helper.setVisibility(R.id.view_line_tab, View.VISIBLE);
                    helper.setVisibility(R.id.rl_other_btn, View.VISIBLE);
                }
                if (status == 3 || status == 4) {
                    tv_tag.setBgColor(getResources().getColor(R.color.tag_n));
                } else if (status == 10 || status == 11) {
                    tv_tag.setBgColor(getResources().getColor(R.color.tag_y));
                } else {
                    tv_tag.setBgColor(getResources().getColor(R.color.tag_c));
                }
                if (item.getStatus() == 3) {
                    tv_tag.setText("  " + OrderType.getStutsMode(item.getStatus()).name);
                    helper.setVisibility(R.id.rl_goods_camera,View.VISIBLE);
                    helper.setTextColor(R.id.tv_goods_camera,getResources().getColor(R.color.black));
                    helper.getView(R.id.rl_goods_camera).setEnabled(true);
                    helper.setVisibility(R.id.tv_flaw,View.VISIBLE);
                    helper.setVisibility(R.id.rl_flaw, View.VISIBLE);
                    helper.setTextColor(R.id.tv_flaw,getResources().getColor(R.color.black));
                    helper.getView(R.id.rl_flaw).setEnabled(true);
                    helper.setText(R.id.btn_operation, "上架");
                    helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                    helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_code_gray);
                    helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.white));
                    btn_operation.setEnabled(false);
                    helper.setVisibility(R.id.tv_sign, View.VISIBLE);
                    if ((Boolean) SPUtils.get(getApplicationContext(), "blueUrlToochPrinterSwitch", false)
                            && (Boolean) SPUtils.get(getApplicationContext(), "blueToochPrinterSwitch", false)) {
                        helper.setText(R.id.tv_sign, "打码");
                    } else {
                        helper.setText(R.id.tv_sign, "扫码");
                    }
                    // The sign button for a status 3 item is disabled, and photo and flaw entry
                    // are grayed, in any of these cases: the item has no dry-clean plan, the order
                    // is a pickup-point order with pointStatus 1 or 5, or the order status is 21
                    // or 24. Checking for null first keeps the later size() call safe.
                    if (item.getDryClean() == null || (ordersBean.isPointOrder() && (ordersBean.getPointStatus() == 1 || ordersBean.getPointStatus() == 5))
                            || item.getDryClean().size() <= 0
                            || ordersBean.getStatus() == 21
                            || ordersBean.getStatus() == 24
                    ) {

                        tv_sign.setEnabled(false);
                        helper.setBackground(R.id.tv_sign, R.drawable.shape_bg_code_gray);
                        helper.setTextColor(R.id.tv_sign, getResources().getColor(R.color.white));
                        helper.setTextColor(R.id.tv_flaw,getResources().getColor(R.color.btn_code_gray));
                        helper.setTextColor(R.id.tv_goods_camera,getResources().getColor(R.color.color_B3B3B3));
                        helper.getView(R.id.rl_goods_camera).setEnabled(false);
                        helper.getView(R.id.rl_flaw).setEnabled(false);
                    } else {
                        tv_sign.setEnabled(true);
                        helper.setBackground(R.id.tv_sign, R.drawable.shape_bg_code_blue);
                        helper.setTextColor(R.id.tv_sign, getResources().getColor(R.color.white));
                    }
                    helper.setOnClickListener(R.id.tv_sign, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ordersBean.isPointOrder() && (ordersBean.getPointStatus() == 1 || ordersBean.getPointStatus() == 5)) {
                                return;
                            }
                            // With both printer switches on, a connected port manager is needed
                            // before printing. Without one, the printer-not-connected prompt is
                            // shown with request code 20233.
                            if ((Boolean) SPUtils.get(getApplicationContext(), "blueUrlToochPrinterSwitch", false)
                                    && (Boolean) SPUtils.get(getApplicationContext(), "blueToochPrinterSwitch", false)) {
                                if (Printer.getPortManager() == null) {
                                    showBluetoothPrinterUnConnect(20233);
                                    return;
                                }
                                if (isFastClick()) return;
                                DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "水洗唛打印机已连接\n系统将自动打印该订单水洗唛", "", "取消", "确认打印", true, new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss();
                                        // Reads the item from ordersBean.getClothes() by adapter
                                        // position. So that list must be in the same order as
                                        // mClothes, which is the adapter's data.
                                        getBatchWashingMark(ordersBean.getClothes().get(position), position);
                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });


                            } else {
                                gotoOrderDeterWashMark(position);
                            }
                        }
                    });
                    helper.setVisibility(R.id.rl_multiple_choice, View.VISIBLE);
                } else if (item.getStatus() == 4) {
                    helper.setVisibility(R.id.rl_goods_camera,View.VISIBLE);
                    helper.setTextColor(R.id.tv_goods_camera,getResources().getColor(R.color.black));
                    helper.getView(R.id.rl_goods_camera).setEnabled(true);
                    helper.setVisibility(R.id.tv_flaw,View.VISIBLE);
                    helper.setVisibility(R.id.rl_flaw, View.VISIBLE);
                    helper.setTextColor(R.id.tv_flaw,getResources().getColor(R.color.black));
                    helper.getView(R.id.rl_flaw).setEnabled(true);
                    helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                    tv_tag.setText(" 已钉码");
                    helper.setText(R.id.btn_operation, "上架");
                    helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_code_gray);
                    helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.white));
                    btn_operation.setEnabled(false);
                    if (ordersBean.getStatus() != 24) {
                        tv_sign.setText("挂牌");
                        tv_sign.setVisibility(View.VISIBLE);
                        tv_sign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_blue));
                        tv_sign.setTextColor(getResources().getColor(R.color.white));
                        tv_sign.setEnabled(true);
                    } else {
                        tv_sign.setText("挂牌");
                        tv_sign.setVisibility(View.VISIBLE);
                        tv_sign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                        tv_sign.setTextColor(getResources().getColor(R.color.white));
                        tv_sign.setEnabled(false);
                        helper.setTextColor(R.id.tv_flaw,getResources().getColor(R.color.btn_code_gray));
                        helper.setTextColor(R.id.tv_goods_camera,getResources().getColor(R.color.color_B3B3B3));
                        helper.getView(R.id.rl_goods_camera).setEnabled(false);
                        helper.getView(R.id.rl_flaw).setEnabled(false);
                    }
                    helper.setOnClickListener(R.id.tv_sign, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ordersBean.isPointOrder() && (ordersBean.getPointStatus() == 1 || ordersBean.getPointStatus() == 5)) {
                                return;
                            }
                            Intent intent = new Intent(OrderDeterMineActivity.this, AllotSignActivity.class);
                            intent.putExtra("className", "OrderDeterMineActivity");
                            intent.putExtra("position", position);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("washingMark", item.getWashingMark());
                            // Request code 9 is also used by the status 31 sign button below, so
                            // both paths return through the same code.
                            startActivityForResult(intent, 9);
                        }
                    });
                    helper.setVisibility(R.id.rl_multiple_choice, View.VISIBLE);
                } else if (item.getStatus() == 10) {
                    helper.setVisibility(R.id.rl_multiple_choice, View.VISIBLE);
                    helper.setVisibility(R.id.tv_flaw,View.VISIBLE);
                    helper.setVisibility(R.id.rl_flaw, View.VISIBLE);
                    helper.setTextColor(R.id.tv_flaw,getResources().getColor(R.color.btn_code_gray));
                    helper.getView(R.id.rl_flaw).setEnabled(false);
                    helper.setVisibility(R.id.rl_goods_camera,View.VISIBLE);
                    helper.setTextColor(R.id.tv_goods_camera,getResources().getColor(R.color.color_B3B3B3));
                    helper.getView(R.id.rl_goods_camera).setEnabled(false);
                    tv_tag.setText("  已挂牌");
                    if (ordersBean.getStatus() != 24) {
                        helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                        helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_bluesaomiao);
                        helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.colorAccent));
                        helper.setText(R.id.btn_operation, "上架");
                        btn_operation.setEnabled(true);
                    } else {
                        helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                        helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_code_gray);
                        helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.btn_code_gray));
                        helper.setText(R.id.btn_operation, "上架");
                        btn_operation.setEnabled(false);
                        helper.setTextColor(R.id.tv_flaw,getResources().getColor(R.color.btn_code_gray));
                        helper.setTextColor(R.id.tv_goods_camera,getResources().getColor(R.color.color_B3B3B3));
                        helper.getView(R.id.rl_goods_camera).setEnabled(false);
                        helper.getView(R.id.rl_flaw).setEnabled(false);
                    }
                    tv_sign.setVisibility(View.VISIBLE);
                    tv_sign.setText("挂牌");
                    tv_sign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                    tv_sign.setTextColor(getResources().getColor(R.color.white));
                    tv_sign.setEnabled(false);
                } else if (item.getStatus() == 11) {
                    helper.setVisibility(R.id.rl_multiple_choice, View.VISIBLE);
                    helper.setVisibility(R.id.rl_goods_camera,View.VISIBLE);
                    helper.setTextColor(R.id.tv_goods_camera,getResources().getColor(R.color.color_B3B3B3));
                    helper.getView(R.id.rl_goods_camera).setEnabled(false);
                    helper.setVisibility(R.id.tv_flaw,View.VISIBLE);
                    helper.setVisibility(R.id.rl_flaw, View.VISIBLE);
                    helper.setTextColor(R.id.tv_flaw,getResources().getColor(R.color.btn_code_gray));
                    helper.getView(R.id.rl_flaw).setEnabled(false);
                    helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                    helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_code_gray);
                    helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.white));
                    helper.setText(R.id.btn_operation, "上架");
                    btn_operation.setEnabled(false);
                    tv_tag.setText("  已上架");
                    tv_sign.setVisibility(View.VISIBLE);
                    tv_sign.setText("挂牌");
                    tv_sign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                    tv_sign.setTextColor(getResources().getColor(R.color.white));
                    tv_sign.setEnabled(false);
                } else if (item.getStatus() == 16 || item.getStatus() == 13) {
                    tv_tag.setVisibility(View.GONE);

                    img_finsh.setVisibility(View.VISIBLE);
                    helper.setVisibility(R.id.rl_goods_camera,View.VISIBLE);
                    helper.setTextColor(R.id.tv_goods_camera,getResources().getColor(R.color.color_B3B3B3));
                    helper.getView(R.id.rl_goods_camera).setEnabled(false);
                    helper.setVisibility(R.id.tv_flaw,View.VISIBLE);
                    helper.setVisibility(R.id.rl_flaw, View.VISIBLE);
                    helper.setTextColor(R.id.tv_flaw,getResources().getColor(R.color.btn_code_gray));
                    helper.getView(R.id.rl_flaw).setEnabled(false);
                    helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                    helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_code_gray);
                    helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.white));
                    helper.setText(R.id.btn_operation, "上架");
                    btn_operation.setEnabled(false);
                    tv_sign.setText("挂牌");
                    tv_sign.setEnabled(false);
                    tv_sign.setVisibility(View.VISIBLE);
                    tv_sign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                    tv_sign.setTextColor(getResources().getColor(R.color.white));
                    if (!isShowButton) {
                        helper.setVisibility(R.id.view_line_tab, View.GONE);
                        helper.setVisibility(R.id.rl_other_btn, View.GONE);
                    } else {
                        helper.setVisibility(R.id.view_line_tab, View.VISIBLE);
                        helper.setVisibility(R.id.rl_other_btn, View.VISIBLE);
                    }

                    helper.setVisibility(R.id.rl_multiple_choice, View.VISIBLE);
                } else {
                    tv_tag.setText("  " + OrderType.getStutsMode(item.getStatus()).name);
                    helper.setVisibility(R.id.rl_multiple_choice, View.GONE);
                }
                // The factory statuses 30 and 31 run after the main status chain. With a related
                // factory they replace the buttons set there: 30 is fully disabled, and 31 allows
                // shelving and hanging.
                if (item.getStatus() == 30&& shopBeanTemp.getRelationFactory()) {
                    helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                    helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_code_gray);
                    helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.white));
                    helper.setText(R.id.btn_operation, "上架");
                    btn_operation.setEnabled(false);
                    tv_sign.setText("挂牌");
                    tv_sign.setEnabled(false);
                    tv_sign.setVisibility(View.VISIBLE);
                    tv_sign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                    tv_sign.setTextColor(getResources().getColor(R.color.white));
                } else if (item.getStatus() == 31 && shopBeanTemp.getRelationFactory()) {
                    helper.setVisibility(R.id.btn_operation, View.VISIBLE);
                    helper.setBackground(R.id.btn_operation, R.drawable.shape_bg_bluesaomiao);
                    helper.setTextColor(R.id.btn_operation, getResources().getColor(R.color.colorAccent));
                    helper.setText(R.id.btn_operation, "上架");
                    btn_operation.setEnabled(true);
                    tv_sign.setText("挂牌");
                    tv_sign.setVisibility(View.VISIBLE);
                    tv_sign.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_blue));
                    tv_sign.setTextColor(getResources().getColor(R.color.white));
                    tv_sign.setEnabled(true);
                    tv_sign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(OrderDeterMineActivity.this, AllotSignActivity.class);
                            intent.putExtra("className", "OrderDeterMineActivity");
                            intent.putExtra("position", position);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("washingMark", item.getWashingMark());
                            startActivityForResult(intent, 9);
                        }
                    });
                }

                // 洗涤类型

                boolean isDeleteWash = false;
                // Wash-effect and flaw tags can be deleted only before status 4. From status 4 on,
                // the delete icon is hidden and the click listener is cleared.
                if (item.getStatus() < 4) {
                    isDeleteWash = true;
                }

                List<String> washEffects = item.getWashEffect();
                FlowLayout flow_washname = (FlowLayout) helper.getView(R.id.flow_washname);
                flow_washname.removeAllViews();
                if (washEffects == null || washEffects.size() == 0) {
                    helper.setVisibility(R.id.ll_goods_washname, View.GONE);
                } else {
                    helper.setVisibility(R.id.ll_goods_washname, View.VISIBLE);
                    for (String washName : washEffects) {
                        View view = View.inflate(OrderDeterMineActivity.this, R.layout.order_deter_flow_wash_name, null);
                        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                        RelativeLayout ll_wash = (RelativeLayout) view.findViewById(R.id.ll_wash);
                        ImageView img_delete = (ImageView) view.findViewById(R.id.img_delete);
                        img_delete.setVisibility(isDeleteWash?View.VISIBLE:View.GONE);
                        tv_name.setText(washName);
                        flow_washname.addView(view);
                        if (isDeleteWash){
                            ll_wash.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Type 1 updates the item's wash effects, and type 2 (at 1554)
                                    // updates its flaws. Both pass the full list together with the
                                    // tapped name.
                                    updateWashingEffect(position, item.getId().get$oid(), washEffects, washName, 1);
                                }
                            });
                        }else {
                            ll_wash.setOnClickListener(null);
                        }
                    }
                }

                // 瑕疵类型
                if (item.getNameAllImg().size() == 0){
                    helper.setVisibility(R.id.iv_imgscroll, View.INVISIBLE);
                    helper.setVisibility(R.id.view_red_point, View.GONE);
                }else {
                    helper.setVisibility(R.id.iv_imgscroll, View.VISIBLE);
                }
                List<String> flaws = item.getFlaw();
                FlowLayout flowFlaw = (FlowLayout) helper.getView(R.id.flow_flaw);
                flowFlaw.setVisibility(View.VISIBLE);
                flowFlaw.removeAllViews();
                if (flaws == null || flaws.size() == 0) {
                    helper.setVisibility(R.id.ll_flaw, View.GONE);
                } else {

                    helper.setVisibility(R.id.ll_flaw, View.VISIBLE);
                    for (String flawName : flaws) {
                        View view = View.inflate(OrderDeterMineActivity.this, R.layout.order_deter_flow_wash_name, null);
                        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                        RelativeLayout ll_wash = (RelativeLayout) view.findViewById(R.id.ll_wash);
                        ImageView img_delete = (ImageView) view.findViewById(R.id.img_delete);
                        img_delete.setVisibility(isDeleteWash?View.VISIBLE:View.GONE);
                        tv_name.setText(flawName);
                        flowFlaw.addView(view);

                        if (isDeleteWash){
                            ll_wash.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!isShowButton || ordersBean.getStatus() == 24) {
                                        return;
                                    }
                                    updateWashingEffect(position, item.getId().get$oid(), flaws, flawName, 2);
                                }
                            });
                        }else {
                            ll_wash .setOnClickListener(null);
                        }

                    }
                }
                LinearLayout ll_goods_washname = (LinearLayout) helper.getView(R.id.ll_goods_washname);
                LinearLayout ll_flaw = (LinearLayout) helper.getView(R.id.ll_flaw);
                // The expand/collapse toggle is shown only when there are wash effects or flaws to
                // fold. Both visibilities are decided just above, so this must come after them.
                if (ll_goods_washname.getVisibility() != View.VISIBLE && ll_flaw.getVisibility() != View.VISIBLE) {
                    helper.setVisibility(R.id.tv_stowAndExpand, View.GONE);
                } else {
                    helper.setVisibility(R.id.tv_stowAndExpand, View.VISIBLE);
                }

                helper.setOnClickListener(R.id.tv_stowAndExpand, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isShowButton || ordersBean.getStatus() == 24) {
                            return;
                        }
                        TextView tv_stowAndExpand = (TextView) helper.getView(R.id.tv_stowAndExpand);
                        LinearLayout ll_stowAndExpand = (LinearLayout) helper.getView(R.id.ll_stowAndExpand);
                        if (ll_stowAndExpand.getVisibility() == View.VISIBLE) {
                            helper.setVisibility(R.id.ll_stowAndExpand, View.GONE);
                            tv_stowAndExpand.setText("展开");
                            Drawable mDrawable = getDrawable(R.mipmap.ic_zk);
                            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
                            tv_stowAndExpand.setCompoundDrawables(null, null, mDrawable, null);
                        } else {
                            helper.setVisibility(R.id.ll_stowAndExpand, View.VISIBLE);
                            // The tag is set to true only when expanding. Collapsing leaves the
                            // earlier tag in place.
                            tv_stowAndExpand.setTag(true);
                            tv_stowAndExpand.setText("收起");
                            Drawable mDrawable = getDrawable(R.mipmap.ic_sq);
                            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
                            tv_stowAndExpand.setCompoundDrawables(null, null, mDrawable, null);
                        }

                    }
                });
                RoundImageView iv_imgscroll = (RoundImageView) helper.getView(R.id.iv_imgscroll);
                RoundImageView iv_factory_imgscroll = (RoundImageView) helper.getView(R.id.iv_factory_imgscroll);
                if (item.getFactoryImg().size() > 0) {
                    iv_factory_imgscroll.setVisibility(View.VISIBLE);
                    List<FlawImgBwan> flawImgBwanList = item.getFactoryImg();
                    // The small image is used when present, with the full image as a fallback. The
                    // display size is 64dp.
                    if (StringUtils.isEmpty(flawImgBwanList.get(0).getSmallImg())) {
                        BGAImage.display(iv_factory_imgscroll, R.mipmap.ic_placeimg, "https://img-bucket.example/"+flawImgBwanList.get(0).getImg(), DisplayUtils.dip2px(OrderDeterMineActivity.this, 64));
                    } else {
                        BGAImage.display(iv_factory_imgscroll, R.mipmap.ic_placeimg, "https://img-bucket.example/"+flawImgBwanList.get(0).getSmallImg(), DisplayUtils.dip2px(OrderDeterMineActivity.this, 64));
                    }
                    iv_factory_imgscroll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogView.showFactory(flawImgBwanList, 0, ordersBean.getOrderNo(), ordersBean.getCreateTime().get$date());
                        }
                    });
                }
                List<FlawImgBwan> imgListName = item.getNameAllImg();
                if (imgListName != null && imgListName.size() > 0) {
                    FlawImgBwan imgNameBean = imgListName.get(0);
                   String noto = imgNameBean.getNote();
                   List<AudioBaseBean> audio = imgNameBean.getAudio();
                    // The red dot marks a first name-photo that has a note or any audio.
                    if (!TextUtils.isEmpty(noto)){
                        helper.setVisibility(R.id.view_red_point,View.VISIBLE);
                    }else if (audio != null &&audio.size()>0){
                        helper.setVisibility(R.id.view_red_point,View.VISIBLE);
                    }else {
                        helper.setVisibility(R.id.view_red_point,View.GONE);
                    }
                    if (StringUtils.isEmpty(imgNameBean.getSmallImg())) {
                        BGAImage.display(iv_imgscroll, R.mipmap.ic_placeimg, "https://img-bucket.example/"+imgNameBean.getImg(), DisplayUtils.dip2px(OrderDeterMineActivity.this, 64));
                    } else {
                        BGAImage.display(iv_imgscroll, R.mipmap.ic_placeimg, "https://img-bucket.example/"+imgNameBean.getSmallImg(), DisplayUtils.dip2px(OrderDeterMineActivity.this, 64));
                    }
                }else {
                    helper.setVisibility(R.id.view_red_point,View.GONE);
                }
                iv_imgscroll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // isFile 1 shows only a notice and never opens the photo viewer.
                        if (ordersBean.getIsFile()==1){
                            DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "该衣物已签收超过15个月\n其瑕疵照片已物理删除", "", "", "关闭", false, getResources().getColor(R.color.color333),new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();

                                }
                            });
                        }else{
                            // Items below status 10 open dialogView1, which is also passed the row
                            // position. Later items open dialogView, which is not.
                            if (item.getStatus() < 10) {
                                dialogView1.show(item, 0, position, ordersBean.getOrderNo(), ordersBean.getCreateTime().get$date());
                            } else {
                                dialogView.show(item, 0, ordersBean.getOrderNo(), ordersBean.getCreateTime().get$date());
                            }
                        }
                    }
                });
            }
        };

        foot_tv_1.setText("" + ordersBean.getOrderNo());

        // pathFlag 1 hides both the create time and the appointment window.
        if (ordersBean.getPathFlag() == 1) {
            foot_tv2.setVisibility(View.GONE);
            foot_tv_2.setVisibility(View.GONE);
            foot_tv3.setVisibility(View.GONE);
            foot_tv_3.setVisibility(View.GONE);
        } else {
            foot_tv2.setVisibility(View.VISIBLE);
            foot_tv_2.setVisibility(View.VISIBLE);
            try {
                foot_tv_2.setText(ToolsUtils.getData(ordersBean.getCreateTime().get$date()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ordersBean.getOrderStartTime().get$date() > 0 && ordersBean.getOrderEndTime().get$date() > 0) {
                foot_tv3.setVisibility(View.VISIBLE);
                foot_tv_3.setVisibility(View.VISIBLE);
                // Shows the start's date followed by only the end's time.
                foot_tv_3.setText(ToolsUtils.getData(ordersBean.getOrderStartTime().get$date()) + ToolsUtils.getTime(ordersBean.getOrderEndTime().get$date()));
            } else {
                foot_tv3.setVisibility(View.GONE);
                foot_tv_3.setVisibility(View.GONE);
            }
        }
        if (ordersBean.getCReceivedTime() == null) {
            foot_tv5.setVisibility(View.GONE);
            foot_tv_5.setVisibility(View.GONE);
        } else {
            foot_tv5.setVisibility(View.VISIBLE);
            foot_tv_5.setVisibility(View.VISIBLE);
            foot_tv_5.setText(ToolsUtils.getData(ordersBean.getCReceivedTime().get$date()));
        }

        String discountName = ordersBean.getDiscountName();
        // The discount activity is shown only when the visit fee is 0.
        if (discountName != null && discountName.length() > 0 && ordersBean.getOnVisitFee() == 0) {
            foot_rl_activity.setVisibility(View.VISIBLE);
            foot_tv_activity.setText(discountName);
        } else {
            foot_rl_activity.setVisibility(View.GONE);
        }

        if (counts != mClothes.size()) { // 有未制定洗涤方案的衣物时，不显示订单金额
            rl_orderprice.setVisibility(View.GONE);
        } else {
            rl_orderprice.setVisibility(View.VISIBLE);
            try {
                foot_tv_oderprice.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getPrice()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (ordersBean.isVisitFeeModify()) {
            try {
                int deliverType = ordersBean.getDeliverType();
                // With per-item payment, the changed visit fee is shown only for deliverType 1,
                // and the original amount comes from getOnVisitFeeBackSum. Otherwise the original
                // comes from getOnVisitFeeBak.
                if (usedClothesPay == 1) {
                    if (deliverType == 1) {
                        foot_tv_deliver.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getOnVisitFee()) + "(原费用: ¥ " + AmountUtils.changeF2Y(ordersBean.getOnVisitFeeBackSum()) + ")");
                        foot_rl_deliver.setVisibility(View.VISIBLE);
                    } else {
                        foot_rl_deliver.setVisibility(View.GONE);
                    }
                } else {
                    foot_rl_deliver.setVisibility(View.VISIBLE);
                    foot_tv_deliver.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getOnVisitFee()) + "(原费用: ¥ " + AmountUtils.changeF2Y(ordersBean.getOnVisitFeeBak()) + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (ordersBean.getOnVisitFeeBak() != 0) {
            try {
                foot_tv_deliver.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getOnVisitFeeBak()));
                foot_rl_deliver.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            foot_rl_deliver.setVisibility(View.GONE);
        }

        boolean urgent = ordersBean.isUrgent();
        if (urgent) {
            try {
                foot_tv_urgent.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getUrgentFee()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            foot_rl_urgent.setVisibility(View.VISIBLE);
        } else {
            foot_rl_urgent.setVisibility(View.GONE);
        }
        try {
            List<String> couponNames = ordersBean.getCouponNames();
            if (couponNames != null && couponNames.size() > 0) {
                StringBuffer strCopoun = new StringBuffer();
                foot_ll_coupon.setVisibility(View.VISIBLE);
                // A LinkedHashSet keeps the first time each name appears, in list order. Both sets
                // are built from the same list, so their two iterators walk the names in the same
                // order, and index i lines up between the counting loop and the output loop.
                LinkedHashSet<String> couponNames1 = new LinkedHashSet<>(couponNames);
                LinkedHashSet<String> couponNames2 = new LinkedHashSet<>(couponNames);

                Iterator<String> iterator = couponNames1.iterator();
                Iterator<String> iterator1 = couponNames2.iterator();

                // 每种优惠券的张数
                int[] nameNums = new int[couponNames1.size()];
                int i = 0;
                while (iterator.hasNext()) {
                    nameNums[i] = 0;
                    String name1 = iterator.next();

                    // Counts how many times each distinct name appears in the original list. For
                    // example, [A, B, A] gives nameNums [2, 1].
                    for (int i1 = 0; i1 < couponNames.size(); i1++) {
                        String name2 = couponNames.get(i1);
                        if (name1.equals(name2)) {
                            nameNums[i] += 1;
                        }
                    }
                    i++;
                }
                i = 0;
                while (iterator1.hasNext()) {
                    String name3 = iterator1.next();
                    strCopoun.append(name3 + "x" + nameNums[i] + "、");
                    i++;
                }
                // Drops the trailing "、" separator, so [A, B, A] is shown as "Ax2、Bx1". The list
                // was checked as non-empty, so at least one separator was added and the substring
                // is safe.
                foot_tv_coupon.setText(strCopoun.substring(0, strCopoun.length() - 1));
            } else {
                foot_ll_coupon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long discountMoney = ordersBean.getDiscountMoney();
        if (discountMoney > 0) {
            try {
                foot_tv_coupon_content.setVisibility(View.VISIBLE);
                foot_tv_coupon_content.setText("（已优惠 ¥ " + AmountUtils.changeF2Y(discountMoney) + "）");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            foot_tv_coupon_content.setVisibility(View.GONE);
        }
        long payedFee = ordersBean.getPayedFee();

        if (payedFee > 0) {
            try {
                line_yf_money.setVisibility(View.VISIBLE);
                foot_ll_yf_money.setVisibility(View.VISIBLE);
                foot_tv_yf_money.setText("¥" + AmountUtils.changeF2Y(payedFee));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            foot_ll_yf_money.setVisibility(View.GONE);
            line_yf_money.setVisibility(View.GONE);
        }

        long unPayedFee = ordersBean.getUnPayedFee();
        if (unPayedFee > 0) {
            try {
                foot_ll_wf_money.setVisibility(View.VISIBLE);
                foot_tv_wf_money.setText("¥" + AmountUtils.changeF2Y(unPayedFee));
                line_wf_money.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            foot_ll_wf_money.setVisibility(View.GONE);
            line_wf_money.setVisibility(View.GONE);
        }


        List<Double> cardDiscount = ordersBean.getCardDiscount();
        if (cardDiscount != null && cardDiscount.size() > 0) {
            foot_ll.setVisibility(View.VISIBLE);
            foot_rl_discount.setVisibility(View.VISIBLE);
            String discount = "";
            NumberFormat nf = NumberFormat.getInstance();
            // Each card discount is divided by 100 and formatted, and the values are joined with
            // "/". For example, [85.0, 90.0] becomes "0.85/0.9". NumberFormat uses the default
            // locale, which sets the decimal mark.
            for (int i = 0; i < cardDiscount.size(); i++) {
                if (i == cardDiscount.size() - 1) {
                    discount += nf.format(cardDiscount.get(i) / 100);
                } else {
                    discount += nf.format(cardDiscount.get(i) / 100) + "/";
                }
            }
            foot_tv_discount.setText(discount);
        } else {
            foot_rl_discount.setVisibility(View.GONE);
        }

        foot_rl_status.setVisibility(View.VISIBLE);
        String payTypeStatus = "";

        try {
            // The full payment breakdown is shown only for payFlag 1 or 4, when every clothes item
            // is priced (counts equals the list size), and when usedClothesPay is not 1.
            if ((payFlag == 1 || payFlag == 4) && counts == mClothes.size() && usedClothesPay != 1) {

                if (payType == 7 || payType == 10 || payType == 11 || payType == 12) {
                    // 组合支付
                    foot_rl_status_group.setVisibility(View.VISIBLE);
                    // The divided fee is the part paid outside the card, minus any on-account fee.
                    // The rest of realFee is the card part. For example, realFee 10000, divFee
                    // 6000 and onAccountFee 0 give c1 = 6000 and c2 = 4000, both in the units that
                    // changeF2Y converts.
                    long c1 = ordersBean.getDivFee() - ordersBean.getOnAccountFee(); // 现金支付、支付宝支付、微信支付、支付宝二维码、微信二维码
                    long c2 = ordersBean.getRealFee() - ordersBean.getDivFee(); // 会员卡支付

                    StringBuffer stringBuffer = new StringBuffer();
                    // Pay type 12 has no non-card part to list, so only the card part is printed.
                    if (payType != 12) {
                        if (payType == 7) {
                            if (subCashType == 2) {
                                stringBuffer.append("现金/微信个人码¥");
                            } else if (subCashType == 3) {
                                stringBuffer.append("现金/支付宝个人码¥");
                            } else {
                                stringBuffer.append("现金支付¥");
                            }
                        } else if (payType == 10) {
                            stringBuffer.append("微信二维码支付¥");
                        } else {
                            stringBuffer.append("支付宝二维码支付¥");
                        }
                        stringBuffer.append(AmountUtils.changeF2Y(c1) + ", ");
                    }


                    // Card type 4 is shown as a count of deducted uses (getCardSubCount) instead
                    // of an amount.
                    if (ordersBean.getCardType() == 4) {
                        stringBuffer.append("会员卡抵扣" + ordersBean.getCardSubCount() + "次");
                    } else {
                        stringBuffer.append("会员卡支付¥ " + AmountUtils.changeF2Y(c2));
                    }

                    foot_tv_status_group.setText(stringBuffer.toString());
                } else {
                    foot_rl_status_group.setVisibility(View.GONE);
                }
                // Status 24 takes priority over payFlag. subCashType 1 selects the offline refund
                // label; any other value selects the online one.
                if (ordersBean.getStatus() == 24) { // 按退款方式显示
                    if (subCashType == 1) {
                        foot_tv_status.setText("已退款（线下退款）");
                    } else {
                        foot_tv_status.setText("已退款（在线退款）");
                    }
                } else if (payFlag == 1) {
                    foot_tv_status.setText("已支付(" + OrderType.getNowPayType(payType, subCashType) + ")");
                } else if (payFlag == 4) {
                    foot_tv_status.setText(OrderType.getPayFlag(payFlag));
                }

                foot_ll.setVisibility(View.VISIBLE);
                foot_tv_coupon_content.setVisibility(View.VISIBLE);
                foot_tv_money.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getRealFee()));
            } else {
                if (payFlag == 1 && payFlag == 4 || onAccountFee <= 0) {
                    // With per-item payment, the label is chosen from the on-account fee first,
                    // then from payFlag 1 or 7. The methods come from payWays.
                    if (usedClothesPay == 1) {
                        if (onAccountFee > 0) {
                            foot_tv_status.setText("已挂账");
                            foot_tv_status.setVisibility(View.VISIBLE);
                        } else {
                            if (payFlag == 1) {
                                foot_tv_status.setText("已支付");
                                foot_tv_status.setVisibility(View.VISIBLE);
                            } else if (payFlag == 7) {
                                foot_tv_status.setText("部分支付");
                                foot_tv_status.setVisibility(View.VISIBLE);
                            }
                        }
                        boolean[] payWays = ordersBean.getPayWays();
                        int wayCount = 0;
                        if (payWays != null) {
                            StringBuffer stringBuffer = new StringBuffer();

                            // Positions 0, 1 and 2 of payWays stand for cash, card and WeChat,
                            // joined with commas in that order. Any further entries are ignored.
                            for (int i = 0; i < payWays.length; i++) {
                                if (i == 0) {
                                    if (payWays[0]) {
                                        wayCount++;
                                        stringBuffer.append("现金支付");
                                    }
                                } else if (i == 1) {
                                    if (payWays[1]) {
                                        if (wayCount >= 1) {
                                            stringBuffer.append(",");
                                        }
                                        wayCount++;
                                        stringBuffer.append("会员卡支付");
                                    }
                                } else if (i == 2) {
                                    if (payWays[2]) {
                                        if (wayCount >= 1) {
                                            stringBuffer.append(",");
                                        }
                                        wayCount++;
                                        stringBuffer.append("微信支付");
                                    }
                                }
                            }
                            if (wayCount == 0) { // 代表未选择任何支付方式
                                foot_rl_status_group.setVisibility(View.GONE);
                            } else if (wayCount == 1) {
                                tv_zh_name.setText("支付方式");
                                foot_tv_status_group.setText(stringBuffer.toString());
                            } else {
                                tv_zh_name.setText("支付方式");
                            }
                            foot_rl_status_group.setVisibility(View.VISIBLE);
                            foot_tv_status_group.setText("组合支付(" + stringBuffer.toString() + ")");

                        }
                        foot_tv_money.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getRealFee()));
                    } else {
                        foot_tv_status.setText(OrderType.getPayFlag(payFlag));
                        foot_ll.setVisibility(View.GONE);
                        foot_tv_money.setText("待结算");
                        foot_tv_coupon_content.setVisibility(View.GONE);
                    }
                } else {
                    foot_tv_status.setText("已挂账");
                    foot_ll.setVisibility(View.VISIBLE);
                    foot_tv_money.setText("¥ " + AmountUtils.changeF2Y(ordersBean.getRealFee()));
                }


            }

            // The refund label for a pickup-point order with pointStatus 5 at status 24 is set
            // last, so it replaces any label set above.
            if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 5 && ordersBean.getStatus() ==24) {
                foot_tv_status.setText("已退款");
                foot_tv_status.setVisibility(View.VISIBLE);
            }

            // This is inside the try, so a formatting error above also skips the item count.
            header_tv_number.setText("(共" + ordersBean.getClothes().size() + "件)");

        } catch (Exception e) {
            e.printStackTrace();
        }


        String cardName = ordersBean.getCardName();
        // With per-item payment, all card names are joined with ","; otherwise the single card
        // name is used.
        if (usedClothesPay == 1) {
            List<String> cardNames = ordersBean.getCardNames();
            if (cardNames != null && cardNames.size() > 0) {
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < cardNames.size(); i++) {
                    if (i != cardNames.size() - 1) {
                        stringBuffer.append(cardNames.get(i));
                        stringBuffer.append(",");
                    } else {
                        stringBuffer.append(cardNames.get(i));
                    }
                }
                foot_ll.setVisibility(View.VISIBLE);
                foot_rl_card.setVisibility(View.VISIBLE);
                foot_tv_card.setText(stringBuffer.toString());
            } else {
                foot_rl_card.setVisibility(View.GONE);
            }

        } else {
            if (cardName != null && cardName.length() > 0) {
                foot_rl_card.setVisibility(View.VISIBLE);
                foot_tv_card.setText(cardName);
            } else {
                foot_rl_card.setVisibility(View.GONE);
            }
        }


        // Statuses 14, 1 and 2 hide every money row. This runs after those rows were set up above,
        // so it overrides them.
        if (ordersBean.getStatus() != 14 && ordersBean.getStatus() != 1 && ordersBean.getStatus() != 2) {
            if (counts == mClothes.size()) {
                foot_ll_money.setVisibility(View.VISIBLE);
                line_money.setVisibility(View.VISIBLE);
            }
            rl_clothes.setVisibility(View.VISIBLE);
        } else {
            rl_orderprice.setVisibility(View.GONE);
            foot_rl_deliver.setVisibility(View.GONE);
            foot_rl_urgent.setVisibility(View.GONE);
            foot_ll_coupon.setVisibility(View.GONE);
            foot_rl_discount.setVisibility(View.GONE);
            foot_rl_activity.setVisibility(View.GONE);
            foot_rl_card.setVisibility(View.GONE);
            foot_rl_status.setVisibility(View.GONE);
            foot_ll_money.setVisibility(View.GONE);
            line_money.setVisibility(View.GONE);
            rl_clothes.setVisibility(View.GONE);
        }
        try {
            // The on-account rows depend only on onAccountFee and payFlag. This runs after the
            // status-based hiding above, so it can show foot_rl_guazhang again even for statuses
            // 1, 2 and 14.
            if (onAccountFee > 0) {
                if (payFlag == 4) {
                    foot_rl_payment.setVisibility(View.VISIBLE);
                    foot_rl_guazhang.setVisibility(View.VISIBLE);

                    payTypeStatus = "（" + OrderType.getNowPayType(payType, subCashType) + "）";
                    // The amount shown is realFee minus the on-account part. For example, realFee
                    // 10000 with onAccountFee 3000 shows 7000 converted. The spans color the
                    // amount and the "（payType）" suffix separately, using the suffix length as the
                    // split point.
                    SpannableStringBuilder style = new SpannableStringBuilder("¥" + AmountUtils.changeF2Y(ordersBean.getRealFee() - onAccountFee) + payTypeStatus);
                    style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_title)), 0
                            , style.length() - payTypeStatus.length()
                            , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTextGrayLight))
                            , style.length() - payTypeStatus.length(), style.length()
                            , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    foot_tv_payment.setText(style);
                    foot_tv_guazhang.setText("¥" + AmountUtils.changeF2Y(onAccountFee));
                } else if (payFlag == 1) {
                    SpannableStringBuilder style = new SpannableStringBuilder("¥" + AmountUtils.changeF2Y(onAccountFee) + "（已销账）");
                    // The suffix "（已销账）" is 5 characters long. So length - 5 is the exact point
                    // where the gold amount ends and the gray suffix begins. Any change to the
                    // suffix text must also change this 5.
                    style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_goldcoins)), 0
                            , style.length() - 5
                            , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTextGrayLight))
                            , style.length() - 5, style.length()
                            , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    foot_rl_guazhang.setVisibility(View.VISIBLE);
                    foot_tv_guazhang.setText(style);

                    foot_rl_guamenthod.setVisibility(View.VISIBLE);
                    foot_tv_guamenthod.setText(OrderUtils.getWriteOffPayType(ordersBean.getWriteOffPayType()));
                } else {
                    foot_rl_payment.setVisibility(View.GONE);
                    foot_rl_guazhang.setVisibility(View.VISIBLE);
                    foot_tv_guazhang.setText("¥" + AmountUtils.changeF2Y(onAccountFee));
                }
            } else {
                foot_rl_payment.setVisibility(View.GONE);
                foot_rl_guazhang.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        // The unique code, pickup point and current place are shown for pickup-point orders or
        // shops with a related factory. Each appears only when present, and the current place is
        // left out at status 16.
        if (ordersBean.isPointOrder() || shopBeanTemp.getRelationFactory()) {
            if (!TextUtils.isEmpty(ordersBean.getUniqueCode())) {
                foot_tv_1_lz.setText("数字码：  " + ordersBean.getUniqueCode());
                foot_tv_1_lz.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(ordersBean.getPointName())) {
                foot_tv_2_lz.setText("代收点：  " + ordersBean.getPointName());
                foot_tv_2_lz.setVisibility(View.VISIBLE);
            }
            if (ordersBean.getStatus() != 16 && !TextUtils.isEmpty(ordersBean.getCurrentPlace())) {
                foot_tv_3_lz.setText("当前位置：  " + ordersBean.getCurrentPlace());
                foot_tv_3_lz.setVisibility(View.VISIBLE);

            }
        }
        // 订单短信发送情况
        RelativeLayout orderNoticeLayout = (RelativeLayout) findViewById(R.id.orderNoticeLayout);
        // Message status is shown only from status 3 on. Flags 1 to 4 each map to a colored dot,
        // and any other value maps to the un_deliver image.
        if (ordersBean.getStatus() > 2) {
            orderNoticeLayout.setVisibility(View.VISIBLE);

            ImageView kaidanImage = (ImageView) findViewById(R.id.kaidanImage);
            if (ordersBean.getCreateSmsFlag() == 1) {
                kaidanImage.setBackground(getResources().getDrawable(R.drawable.shape_circle_ffc669));
            } else if (ordersBean.getCreateSmsFlag() == 2) {
                kaidanImage.setBackground(getResources().getDrawable(R.drawable.shape_circle_3fcb8c));
            } else if (ordersBean.getCreateSmsFlag() == 3) {
                kaidanImage.setBackground(getResources().getDrawable(R.drawable.shape_circle_fe5a5a));
            } else if (ordersBean.getCreateSmsFlag() == 4) {
                kaidanImage.setBackground(getResources().getDrawable(R.drawable.shape_circle_d5));
            } else {
                kaidanImage.setBackground(getResources().getDrawable(R.mipmap.un_deliver));
            }

            ImageView washedImage = (ImageView) findViewById(R.id.washedImage);
            TextView washedText = (TextView) findViewById(R.id.washedText);
            washedText.setTextColor(getResources().getColor(R.color.color_333333));
            if (ordersBean.getCodeOnVisitSmsFlag() == 1) {
                washedImage.setBackground(getResources().getDrawable(R.drawable.shape_circle_ffc669));
            } else if (ordersBean.getCodeOnVisitSmsFlag() == 2) {
                washedImage.setBackground(getResources().getDrawable(R.drawable.shape_circle_3fcb8c));
            } else if (ordersBean.getCodeOnVisitSmsFlag() == 3) {
                washedImage.setBackground(getResources().getDrawable(R.drawable.shape_circle_fe5a5a));
            } else if (ordersBean.getCodeOnVisitSmsFlag() == 4) {
                // Flag 4 also grays the washed-message text. It is reset to dark at 2124 on every
                // call, so a refresh with another flag does not keep the gray.
                washedImage.setBackground(getResources().getDrawable(R.drawable.shape_circle_d5));
                washedText.setTextColor(getResources().getColor(R.color.color_999999));
            } else {
                washedImage.setBackground(getResources().getDrawable(R.mipmap.un_deliver));
            }


        } else {
            orderNoticeLayout.setVisibility(View.GONE);
        }
        // In WeChat message mode with create flag 2, the QR image is hidden after the earlier QR
        // setup and the arrow switches to down_grey.
        if ("wechat".equals(ordersBean.getSendMsgMode()) && ordersBean.getCreateSmsFlag() == 2) {
            qrcodeImage.setVisibility(View.GONE);
            upDownImage.setImageDrawable(getResources().getDrawable(R.mipmap.down_grey));
        }

        checkPayError();
    }

}
