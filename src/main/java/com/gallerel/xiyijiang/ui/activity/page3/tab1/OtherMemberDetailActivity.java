/*
 * Shows a member who belongs to another merchant: profile, debt and balance, member cards, coupons
 * and the member's latest order with its clothes. From here the user can open the debt, edit,
 * recharge and coupon pages, unbind, call the member, or return the member to the calling screen.
 * A refresh starts two independent requests. The member request chains into the card request and
 * then the coupon request, while the order request runs on its own. The member and order callbacks
 * each check whether the other reply has already arrived before showing the xxt icons, so the
 * icons appear whichever reply comes last. Each of the four load failures shows a dialog whose
 * confirm action closes the page, and EventBus events set a flag that onResume uses to reload the
 * member.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AudioBaseBean;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.CouponsBean;
import com.gallerel.xiyijiang.bean.CouponsList;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.MCardBeanList;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.OrderType;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.ReceiveScanActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.card.MCardActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.card.MemberRechargeActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.coupon.CouponActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.ArrearsActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.UpDateMemberActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.gallerel.xiyijiang.widget.AutoListView;
import com.gallerel.xiyijiang.widget.FlowLayout;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.imagelook.DialogNameView;
import com.gallerel.xiyijiang.widget.placeholder.RoundTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 其他商家的会员信息页
 */
public class OtherMemberDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Debt row; tapping it opens ArrearsActivity with the loaded member object as an extra.
     */
    private LinearLayout arrearsLayout;
    private AutoListView cardsList;
    private AutoListView couponsList;
    private TextView nameText;
    private TextView phoneText;
    private TextView memberNumText;
    private TextView shopNameText;
    private TextView wxText;
    private TextView addressText;
    private TextView arrearsText;
    private TextView creditLineText;
    private TextView couponCountText;
    private TextView cardCountText;
    private FlowLayout flowLayout;
    private ImageView editImage;
    private ImageView unbindImage;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Merchant id from the launching intent; sent as originalMid when loading the member and
     * returned by the select-order button, while unbind sends a stored id instead.
     */
    private String merchantId;
    /**
     * Id of the member that every request on this page loads, read once from the intent in
     * initData.
     */
    private String userId;
    /**
     * Member from the last successful member request; null until then, and onClick ignores every
     * tap while it is null.
     */
    private MemberBean member;
    private RadioGroup memberDetailGroup;
    private RadioButton cardTabButton;
    private RadioButton orderTabButton;
    private LinearLayout cardsLayout;
    private Button selectCustomerButton;
    private Button selectOrderButton;
    private LinearLayout contentLayout;
    private RelativeLayout clothesLayout;
    private LinearLayout ordersLayout;
    private TextView orderNumberText;
    private TextView orderTimeText;
    private TextView clothesCountText;
    private TextView clothesMoneyText;
    private AutoListView clothesOrderList;
    /**
     * Orders from the latest order request, at most one because that request asks for a page of
     * size 1; the order tab reads it to decide whether the order section may show.
     */
    private List<OrdersBean> orders;
    private String orderId;
    /**
     * Shop name passed in by the caller, shown at once so the header is not empty before the
     * member reply.
     */
    private String originalShopName;
    private TextView fixedPhoneText;
    private LinearLayout addressLayout;
    private LinearLayout lineLayout;
    private LinearLayout phoneLayout;
    private LinearLayout dlineLayout;
    private LinearLayout descLayout;
    private TextView descText;
    private TextView memberTimeText;
    private View memberTimeLine;
    private LinearLayout tabLayout;
    private ImageView xxtImage;
    private ImageView unbindXxtImage;
    private DialogNameView imageViewer;
    /**
     * The order whose clothes are listed; its being non-null also tells loadMember that the order
     * reply has already been handled.
     */
    private OrdersBean currentOrder;
    /**
     * Kept in a field so removeWashEffect can redraw the clothes list after a deletion succeeds.
     */
    private CommonAdapter clothesAdapter;
    /**
     * Set only by a type 8 event and cleared in onResume right before the single reload it
     * triggers.
     */
    private boolean needsRefresh;//是否需要刷新数据
    /**
     * Permission set checked before dialing and requested with request code 1 when it is missing.
     */
    private String[] callPermissions = new String[]{Manifest.permission.CALL_PHONE};

    /**
     * Looks up every view this page uses and registers the page on EventBus; initData and all
     * callbacks rely on these references, and onDestroy removes the registration.
     */
    @Override
    public void initUI() {
        setToolBarTitle("会员详情");
        EventBus.getDefault().register(this);
        arrearsLayout = (LinearLayout) findViewById(R.id.ll_arrears);
        cardsList = (AutoListView) findViewById(R.id.alist_cards);
        couponsList = (AutoListView) findViewById(R.id.alist_coupons);
        nameText = (TextView) findViewById(R.id.tv_uname);
        phoneText = (TextView) findViewById(R.id.tv_uphone);
        memberNumText = (TextView) findViewById(R.id.tv_member_num);
        shopNameText = (TextView) findViewById(R.id.tv_shopname);
        wxText = (TextView) findViewById(R.id.tv_uwx);
        addressText = (TextView) findViewById(R.id.tv_address);
        arrearsText = (TextView) findViewById(R.id.tv_arrears);
        creditLineText = (TextView) findViewById(R.id.tv_credline);
        couponCountText = (TextView) findViewById(R.id.tv_coupon_size);
        cardCountText = (TextView) findViewById(R.id.tv_card_size);
        flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
        editImage = (ImageView) findViewById(R.id.img_edit);
        unbindImage = (ImageView) findViewById(R.id.img_unbind);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        memberDetailGroup = (RadioGroup) findViewById(R.id.member_detail_rg);
        cardTabButton = (RadioButton) findViewById(R.id.member_detail_rb1);
        orderTabButton = (RadioButton) findViewById(R.id.member_detail_rb2);
        cardsLayout = (LinearLayout) findViewById(R.id.ll_cards);
        selectCustomerButton = (Button) findViewById(R.id.select_customer);
        selectOrderButton = (Button) findViewById(R.id.select_order);
        contentLayout = (LinearLayout) findViewById(R.id.ll_conetnt);
        clothesLayout = (RelativeLayout) findViewById(R.id.rl_clothes);
        ordersLayout = (LinearLayout) findViewById(R.id.ll_orders);
        orderNumberText = (TextView) findViewById(R.id.tv_order_number);
        orderTimeText = (TextView) findViewById(R.id.tv_order_time);
        clothesCountText = (TextView) findViewById(R.id.tv_clothes_number);
        clothesMoneyText = (TextView) findViewById(R.id.tv_clothes_money);
        clothesOrderList = (AutoListView) findViewById(R.id.lv_clothes_order);
        fixedPhoneText = (TextView) findViewById(R.id.tv_zuoji);
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        lineLayout = (LinearLayout) findViewById(R.id.ll_line);
        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
        dlineLayout = (LinearLayout) findViewById(R.id.ll_dline);
        descLayout = (LinearLayout) findViewById(R.id.ll_desc);
        descText = (TextView) findViewById(R.id.tv_desc);
        memberTimeText = (TextView) findViewById(R.id.tv_member_time);
        memberTimeLine = findViewById(R.id.memberTimeLine);
        tabLayout = (LinearLayout) findViewById(R.id.ll_tabbull);
        xxtImage = (ImageView) findViewById(R.id.img_xxt);
        unbindXxtImage = (ImageView) findViewById(R.id.img_unbind_xxt);
    }

    /**
     * Reads the intent extras, wires the click and refresh listeners, starts the first load and
     * sets up the switch between the card tab and the order tab.
     */
    @Override
    public void initData() {
        merchantId = getIntent().getStringExtra("merchantId");
        userId = getIntent().getStringExtra("userId");
        orderId = getIntent().getStringExtra("orderId");
        originalShopName = getIntent().getStringExtra("originalShopName");
        // The layout's shop name text stays when the caller passes no name.
        if (originalShopName != null) {
            shopNameText.setText(originalShopName);
        }
        arrearsLayout.setOnClickListener(this);
        editImage.setOnClickListener(this);
        unbindImage.setOnClickListener(this);
        selectCustomerButton.setOnClickListener(this);
        selectOrderButton.setOnClickListener(this);
        unbindXxtImage.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // The first load runs the same path as a pull-to-refresh, so both member and order data
        // are requested here.
        onRefresh();
        // The viewer is only used by the clothes image click handler, which can fire only after an
        // order has been drawn.
        imageViewer = new DialogNameView(this);
        memberDetailGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each branch shows one section, hides the other and moves the white text and
                // selected background to the tapped button.
                switch (i) {
                    case R.id.member_detail_rb1:
                        cardsLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                        cardTabButton.setTextColor(getResources().getColor(R.color.white));
                        cardTabButton.setBackground(getResources().getDrawable(R.drawable.edit_dialog_bg_ok));
                        orderTabButton.setTextColor(getResources().getColor(R.color.member_detail_rb));
                        orderTabButton.setBackground(null);
                        break;
                    case R.id.member_detail_rb2:
                        cardsLayout.setVisibility(View.GONE);
                        // The order section appears only when the latest order request returned at
                        // least one order; with none, the order tab shows an empty area.
                        if (orders != null && orders.size() > 0) {
                            contentLayout.setVisibility(View.VISIBLE);
                        } else {
                            contentLayout.setVisibility(View.GONE);
                        }
                        orderTabButton.setTextColor(getResources().getColor(R.color.white));
                        orderTabButton.setBackground(getResources().getDrawable(R.drawable.edit_dialog_bg_ok));
                        cardTabButton.setTextColor(getResources().getColor(R.color.member_detail_rb));
                        cardTabButton.setBackground(null);
                        break;
                }
            }
        });
    }

    /**
     * Starts both loads in parallel; only the member request's onFinish stops the refresh spinner,
     * so the spinner does not wait for the order reply.
     */
    @Override
    public void onRefresh() {
        loadMember();
        loadLatestOrder();
    }

    /**
     * 获取其他商家订单信息
     */
    private void loadLatestOrder() {
        // Requests the member's orders across status values 1 to 15 with pageSize 1 and sortType
        // 1, so at most one order comes back and it becomes currentOrder.
        OkGo.<LzyResponse<OrderListBean>>post("https://api.laundry.example/acc/soa/appApi/getOrderListByStatus")
                .tag(this)
                .params("status", "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15")
                .params("userId", userId)
                .params("pageSize", 1)
                .params("sortType", 1)
                .execute(new JsonCallback<LzyResponse<OrderListBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<OrderListBean>> response) {
                        // orders is replaced on every reply, so the tab listener always sees the
                        // most recent result.
                        orders = response.body().getData().getOrders();
                        if (orders != null && orders.size() > 0) {
                            currentOrder = orders.get(0);
                            showOrderInfo();
                        } else {
                            // With no order the whole order section stays hidden and currentOrder
                            // keeps any earlier value.
                            contentLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<OrderListBean>> response) {
                        // The error text comes from HttpExceptionUtils; the dialog's determine
                        // action closes the page, cancel only dismisses it.
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(
                                OtherMemberDetailActivity.this,
                                R.mipmap.img_error,
                                "订单信息获取失败",
                                exception.getInfo(),
                                "关闭",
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
                });
    }

    /**
     * 展示订单详细信息
     */
    private void showOrderInfo() {
        // Fills the order header and builds the clothes adapter from currentOrder, which
        // loadLatestOrder sets just before calling this.
        ordersLayout.setVisibility(View.VISIBLE);
        clothesLayout.setVisibility(View.VISIBLE);
        orderNumberText.setText("订单: "+currentOrder.getOrderNo());
        // Create time is optional; without it the time text keeps whatever it showed before.
        if (currentOrder.getCreateTime() != null) {
            orderTimeText.setText(DateUtils.formatDateTime(currentOrder.getCreateTime().get$date()));
        }
        // The count is the size of the clothes list, for example three clothes give (共3件).
        clothesCountText.setText("(共" + currentOrder.getClothes().size() + "件" + ")");
        try {
            clothesMoneyText.setText("¥" + AmountUtils.changeF2Y((currentOrder.getPrice())));
            // Mirrors the check in loadMember so the icons show once both the order and a member
            // with a non-empty openid are present; placed after the price formatting inside the
            // try, it is skipped if that formatting throws.
            if (member != null && !TextUtils.isEmpty(member.getOpenid())) {
                xxtImage.setVisibility(View.VISIBLE);
                unbindXxtImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is rebuilt on every order load and stored so a later wash-effect deletion
        // can call notifyDataSetChanged on it.
        clothesAdapter=new CommonAdapter<ClothesBean>(OtherMemberDetailActivity.this, currentOrder.getClothes(), R.layout.recently_order_item) {
            @Override
            public void convertPosition(ViewHolder holder, final ClothesBean clothes, final int position) {
                /**衣服颜色*/
                List<FlawImgBwan> frontImg = clothes.getFrontImg();
                // Color comes from the first front image only; an empty color shows as 未知, and no
                // front images hides the color text entirely.
                if (frontImg != null && frontImg.size() > 0) {
                    holder.setVisibility(R.id.tv_color_name, View.VISIBLE);
                    String color = frontImg.get(0).getC();
                    if (color != null && color.length() > 0) {
                        holder.setText(R.id.tv_color_name, "颜色: " + color);
                    } else {
                        holder.setText(R.id.tv_color_name, "颜色: " + "未知");
                    }
                } else {
                    holder.setVisibility(R.id.tv_color_name, View.GONE);
                }

                /**是否已赔偿*/
                if (clothes.isCompensated()) {
                    // The red span starts where the name ends, so only the suffix is colored; with
                    // a two-character name the span runs from index 2 to the end of the string.
                    SpannableString span = new SpannableString(clothes.getName() + "(已赔偿)");
                    span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), clothes.getName().length(), span.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_cname, span);
                } else {
                    holder.setText(R.id.tv_cname, clothes.getName());
                }

                /**服务类型*/
                String serviceName = clothes.getDryCleanName();
                if (serviceName != null && serviceName.length() > 0) {
                    holder.setText(R.id.tv_dryCleanName, "服务: " + serviceName);
                    holder.setVisibility(R.id.tv_dryCleanName, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.tv_dryCleanName, View.GONE);
                }

                /**如果item颜色名称和服务类型均没有，则隐藏整个横条*/
                if (holder.getView(R.id.tv_color_name).getVisibility() == View.GONE && holder.getView(R.id.tv_dryCleanName).getVisibility() == View.GONE) {
                    holder.setVisibility(R.id.recently_ll, View.GONE);
                } else {
                    holder.setVisibility(R.id.recently_ll, View.VISIBLE);
                }
                holder.setVisibility(R.id.tv_tag, View.VISIBLE);
                holder.setVisibility(R.id.tv_tag_1, View.VISIBLE);

                // Statuses 4, 10, 11 and 13/16 get custom labels. Status 3 and every other value
                // use the name from OrderType.
                if (clothes.getStatus() == 3) {
                    holder.setText(R.id.tv_tag, "  " + OrderType.getStutsMode(clothes.getStatus()).name);
                } else if (clothes.getStatus() == 4) {
                    holder.setText(R.id.tv_tag, " 已钉码");
                } else if (clothes.getStatus() == 10) {
                    holder.setText(R.id.tv_tag, "  挂牌 " + clothes.getHangerCode() + "");
                } else if (clothes.getStatus() == 11) {
                    holder.setText(R.id.tv_tag, "  " + clothes.getRegion() + "-" + clothes.getHangerCode() + "");
                } else if (clothes.getStatus() == 16 || clothes.getStatus() == 13) {
                    holder.setText(R.id.tv_tag, " 已签收");
                } else {
                    holder.setText(R.id.tv_tag, "  " + OrderType.getStutsMode(clothes.getStatus()).name);
                }
                // Deletion flag is 1 when the clothes status is below 4 and 0 otherwise; status 3
                // shows a delete icon on each wash effect, status 4 does not.
                int allowDeleteWe = 0;
                /**允许删除洗护效果*/
                if (clothes.getStatus() < 4) {
                    allowDeleteWe = 1;
                }


                /**洗护效果*/
                final List<String> washEffect = clothes.getWashEffect();
                final int finalAllowDeleteWe = allowDeleteWe;
                FlowLayout layout = (FlowLayout) holder.getView(R.id.flow_washname);
                // List rows are recycled, so the flow layout is emptied before this item's chips
                // are added, otherwise chips from an earlier item would stay.
                layout.removeAllViews();
                if (washEffect != null && washEffect.size() != 0) {
                    holder.setVisibility(R.id.ll_goods_washname, View.VISIBLE);
                    for (final String washName : washEffect) {
                        // Each wash effect gets its own inflated chip holding the name and a
                        // delete icon.
                        View view = View.inflate(OtherMemberDetailActivity.this, R.layout.flow_wash_name, null);
                        TextView tv = (TextView) view.findViewById(R.id.tv_name);
                        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_wash);
                        ImageView img = (ImageView) view.findViewById(R.id.img_delete);
                        img.setVisibility(finalAllowDeleteWe != 0 ? View.VISIBLE : View.GONE);
                        tv.setText(washName);
                        layout.addView(view);
                        // With deletion off the listener is cleared, so a recycled chip cannot
                        // keep a delete action belonging to another item.
                        if (finalAllowDeleteWe != 0) {
                            ll.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Passes the row position and the whole effect list so
                                    // removeWashEffect can build the reduced list and later update
                                    // this same clothes item.
                                    removeWashEffect(position,clothes.getId().get$oid(),washEffect,washName);
                                }
                            });
                        } else {
                            ll.setOnClickListener(null);
                        }
                    }
                } else {
                    holder.setVisibility(R.id.ll_goods_washname, View.GONE);
                }

                // The image slot is hidden when the clothes carry no images at all.
                if (clothes.getNameAllImg().size() == 0) {//衣服图片，瑕疵图片
                    holder.setVisibility(R.id.iv_imgscroll, View.GONE);
                } else {
                    holder.setVisibility(R.id.iv_imgscroll, View.VISIBLE);
                }
                ImageView imageView = (ImageView) holder.getView(R.id.iv_imgscroll);
                List<FlawImgBwan> itemImgList = clothes.getNameAllImg();
                if (itemImgList != null && itemImgList.size() > 0) {
                    FlawImgBwan flawImgBwan = itemImgList.get(0);
                    String note = flawImgBwan.getNote();
                    List<AudioBaseBean> audio = flawImgBwan.getAudio();
                    // The red dot marks that the first image has a note or at least one audio
                    // entry.
                    if (note != null && note.length() > 0) {
                        holder.setVisibility(R.id.view_red_point, View.VISIBLE);
                    } else if (audio != null && audio.size() > 0) {
                        holder.setVisibility(R.id.view_red_point, View.VISIBLE);
                    } else {
                        holder.setVisibility(R.id.view_red_point, View.GONE);
                    }
                    // Loads the first image scaled to a 64dp square with rounded corners and
                    // RGB_565 pixels; the tag equals the request path, so Picasso can pause or
                    // cancel requests by that tag.
                    Picasso.with(mContext).load("https://images.laundry.example/" + flawImgBwan.getImg()).resize(DisplayUtils.dip2px(mContext, 64), DisplayUtils.dip2px(mContext, 64))
                            .placeholder(R.mipmap.ic_loading)
                            .transform(new RoundTransform(10))
                            .error(R.mipmap.ic_load_error).config(Bitmap.Config.RGB_565).tag("https://images.laundry.example/" + flawImgBwan.getImg()).into(imageView);
                }

                // Opens the viewer on the clothes at this row starting at image 0, and only when
                // the order has a create time, since the viewer takes that time.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentOrder.getCreateTime() != null) {
                            imageViewer.show(currentOrder.getClothes().get(position), 0, currentOrder.getOrderNo(), currentOrder.getCreateTime().get$date());
                        }
                    }
                });
            }
        };
        clothesOrderList.setAdapter(clothesAdapter);
    }

    /**
     * Each branch reads the member, so the null check below makes every button wait for the member
     * reply.
     */
    @Override
    public void onClick(View v) {
        // Every button does nothing until the member request has returned.
        if (member == null) {
            return;
        }
        member.getPhone();
        switch (v.getId()) {
            case R.id.ll_arrears:
                Intent arrearsIntent = new Intent(this, ArrearsActivity.class);
                // Passing the whole member through an Intent extra means MemberBean has to be
                // storable in a Bundle.
                arrearsIntent.putExtra("memberBean", this.member);
                this.startActivity(arrearsIntent);
                break;
            case R.id.img_edit:
                Intent updateIntent = new Intent(this, UpDateMemberActivity.class);
                updateIntent.putExtra("memberBean", this.member);
                this.startActivity(updateIntent);
                break;
            case R.id.img_unbind:
                // Type 1 and type 2 pick the dialog text in showUnbindDialog and the request path
                // in unbind.
                showUnbindDialog(1);
                break;
            case R.id.img_unbind_xxt:
                showUnbindDialog(2);
                break;
            case R.id.select_customer:
                // Finishes without setting a result, so the caller receives the default cancelled
                // result.
                finish();
                break;
            case R.id.select_order:
                // Returns this member to the calling screen: userId, name, phone and merchantId
                // always, and wxname only when the member has wx info.
                Intent intent = new Intent();
                intent.putExtra("userId", userId);
                intent.putExtra("name",member.getName());
                intent.putExtra("phone",member.getPhone());
                intent.putExtra("merchantId",merchantId);

                WxInfoBean wxInfoBean = member.getWxInfo();
                if(wxInfoBean!=null){
                    String wxName=wxInfoBean.getNickName();
                    intent.putExtra("wxname",wxName);
                }
                // RESULT_OK together with these extras is what the caller reads once this page
                // finishes.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * 通过用户ID，获取用户信息
     */
    private void loadMember() {
        // Fetches the member by userId and originalMid; on success it draws the profile and starts
        // the card request, which in turn starts the coupon request.
        PostRequest<LzyResponse<MemberBean>> request = OkGo.<LzyResponse<MemberBean>>post("https://api.laundry.example/acc/soa/appApi/findUserByParam")
                .tag(this)
                .params("userId", userId)
                .params("originalMid", merchantId);
        request.execute(new DialogCallback<LzyResponse<MemberBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<MemberBean>> response) {
                member = response.body().getData();
                showMemberInfo();
                // Mirrors showOrderInfo: the icons show only when the order has already arrived
                // and the member has a non-empty openid, so whichever reply comes second shows
                // them.
                if (currentOrder != null && !TextUtils.isEmpty(member.getOpenid())) {
                    xxtImage.setVisibility(View.VISIBLE);
                    unbindXxtImage.setVisibility(View.VISIBLE);
                }
                //加载会员卡列表
                loadCards();
            }

            @Override
            public void onError(Response<LzyResponse<MemberBean>> response) {
                // On failure the card and coupon requests never start, and the dialog's determine
                // action closes the page.
                HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(
                        OtherMemberDetailActivity.this,
                        R.mipmap.img_error,
                        "用户信息获取失败",
                        exception.getInfo(),
                        "关闭",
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

            @Override
            public void onFinish() {
                // onFinish runs after success or error, so the refresh spinner stops once the
                // member reply is handled either way.
                super.onFinish();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 获取用户的会员卡
     */
    private void loadCards() {
        // Loads the member's cards by userId; the success handler draws the list and then starts
        // the coupon request, so coupons never load when this fails.
        GetRequest<LzyResponse<MCardBeanList>> request = OkGo.<LzyResponse<MCardBeanList>>get(Urls.URL_getMemberCards)
                .tag(this)
                .params("userId", userId)
                ;
        request.execute(new DialogCallback<LzyResponse<MCardBeanList>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<MCardBeanList>> response) {
                final List<MCardBean> cards = response.body().getData().getCards();
                // The header shows the number of cards, for example four cards give （4）.
                cardCountText.setText("（" + cards.size() + "）");
                cardsList.setAdapter(new CommonAdapter<MCardBean>(OtherMemberDetailActivity.this, cards, R.layout.item_member_card) {
                    @Override
                    public void convert(ViewHolder holder, final MCardBean bean) {
                        // jiangXin cards get a name prefix and the 续费 label; every other type gets
                        // the plain name and the 充值 label.
                        if (bean.getCardType() == MCardBean.card_type_jiangXin) {
                            holder.setText(R.id.tv_cardname, "匠心洗护卡•" + bean.getCardName());
                            holder.setText(R.id.tv_recharge_card, "续费");
                        } else {
                            holder.setText(R.id.tv_cardname, bean.getCardName());
                            holder.setText(R.id.tv_recharge_card, "充值");
                        }
                            // Background pair by card type: type 1 and any unlisted type share one
                            // pair, types 2 and 3 share a second, type 4 has its own.
                            if(bean.getCardType()==1){
                                holder.setBackground(R.id.ll_background, R.mipmap.ic_item_member_cleft);
                                holder.setBackground(R.id.ll_rbackground, R.mipmap.ic_item_member_cright);
                            }else if(bean.getCardType()==2||bean.getCardType()==3){
                                holder.setBackground(R.id.ll_background, R.mipmap.ic_item_member_cgleft);
                                holder.setBackground(R.id.ll_rbackground, R.mipmap.ic_item_member_cgright);
                            }else if(bean.getCardType()==4){
                                holder.setBackground(R.id.ll_background, R.mipmap.ic_item_member_cikaleft);
                                holder.setBackground(R.id.ll_rbackground, R.mipmap.ic_item_member_cikaright);
                            }else{
                                holder.setBackground(R.id.ll_background, R.mipmap.ic_item_member_cleft);
                                holder.setBackground(R.id.ll_rbackground, R.mipmap.ic_item_member_cright);
                            }
                        // If amount formatting throws, the stack trace is printed and the hint
                        // keeps the text the recycled row had before.
                        try {
                            StringBuffer sb = new StringBuffer();
                            // Type 4 cards show counts: the remaining count always, the frozen
                            // count only above zero; other types show the formatted balance and
                            // the frozen balance only above zero.
                            if (bean.getCardType() == 4) {
                                sb.append("剩余次数：" + bean.getRemainCount());
                                long frozenCount = bean.getFrozenCount();
                                if (frozenCount > 0) {
                                    sb.append("  冻结次数：" + frozenCount);
                                }
                            } else {
                                sb.append("卡余额：" + AmountUtils.changeF2Y(bean.getBalance()));
                                long frozenBalance = bean.getFrozenBalance();
                                if (frozenBalance > 0) {
                                    sb.append("  冻结金额：" + AmountUtils.changeF2Y(frozenBalance));
                                }
                            }
                            holder.setText(R.id.tv_cardhint, sb.toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        holder.setOnClickListener(R.id.tv_recharge_card, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // jiangXin cards only get an informational dialog here; other
                                // cards open MemberRechargeActivity with the member's ids and this
                                // card's id.
                                if (bean.getCardType() == MCardBean.card_type_jiangXin) {
                                    DialogUtils.showMessageDialog(OtherMemberDetailActivity.this, R.mipmap.img_fail,
                                            "温馨提示",
                                            "匠心卡续费功能预计8月开放", "",
                                            "关闭", false, getResources().getColor(R.color.color333),
                                            new DialogUtils.MyDialogInterface() {
                                                @Override
                                                public void determine(Dialog dialog) {
                                                    dialog.dismiss();

                                                }

                                                @Override
                                                public void cancel(Dialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            });
                                } else {
                                    Intent intent = new Intent(OtherMemberDetailActivity.this, MemberRechargeActivity.class);
                                    // Ids are taken from the loaded member object rather than from
                                    // the userId and merchantId fields.
                                    intent.putExtra("userId", member.getUserId().get$oid());
                                    intent.putExtra("originalMid", member.getMerchantId().get$oid());
                                    intent.putExtra("mCardId", bean.get_id().get$oid());
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                });
                // Tapping a card opens its detail page; the card is found by the tapped position
                // in the list captured from this reply.
                cardsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(OtherMemberDetailActivity.this, MCardActivity.class);
                        intent.putExtra("userId", member.getUserId().get$oid());
                        intent.putExtra("originalMid", member.getMerchantId().get$oid());
                        intent.putExtra("cardId", cards.get(position).get_id().get$oid());
                        startActivity(intent);
                    }
                });

                // Coupons are requested only after the card list has been drawn.
                loadCoupons();
            }

            @Override
            public void onError(Response<LzyResponse<MCardBeanList>> response) {
                HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(
                        OtherMemberDetailActivity.this,
                        R.mipmap.img_error,
                        "会员卡列表获取失败",
                        exception.getInfo(),
                        "关闭",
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
        });
    }

    /**
     * 加载优惠券列表
     */
    private void loadCoupons() {
        // Fetches the coupons by userId; this is started only from the card success handler.
        OkGo.<LzyResponse<CouponsList>>post("https://api.laundry.example/acc/soa/appApi/getCouponListByUserId")
                .tag(this)
                .params("userId", userId)
                .execute(new JsonCallback<LzyResponse<CouponsList>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<CouponsList>> response) {
                        final List<CouponsBean> coupons = response.body().getData().getCoupons();
                        // The header shows the sum of every coupon's count rather than the number
                        // of rows, so counts 2 and 1 give （3）.
                        int totalCount = 0;
                        for (CouponsBean coupon : coupons) {
                            totalCount += coupon.getCount();
                        }
                        couponCountText.setText("（" + totalCount + "）");
                        couponsList.setAdapter(new CommonAdapter<CouponsBean>(OtherMemberDetailActivity.this, coupons, R.layout.item_member_coupon) {
                            @Override
                            public void convert(ViewHolder holder, final CouponsBean bean) {
                                int count = bean.getCount();
                                // The row badge appears only for counts above 1, so a count of 2
                                // shows 2 and a count of 1 shows no badge.
                                if (count > 1) {
                                    holder.setVisibility(R.id.tv_ccount, View.VISIBLE);
                                    holder.setText(R.id.tv_ccount, count + "");
                                } else {
                                    holder.setVisibility(R.id.tv_ccount, View.GONE);
                                }
                                holder.setText(R.id.tv_name, bean.getName());
                                // The minimum-spend text is hidden first and shown again only by
                                // types with a positive minimum, so a recycled row does not keep
                                // an old label.
                                holder.setVisibility(R.id.tv_startuseFee, View.GONE);
                                // Type 5 shows the discount value divided by 10 followed by 折, so
                                // a discount of 80 shows 8折.
                                if (bean.getType() == 5) {
                                    holder.setText(R.id.tv_lname, "折\n扣\n券");//1现金，2单品，3特价，4免配送，5折扣
                                    holder.setText(R.id.tv_maxname, NumberFormat.getInstance().format(bean.getDiscount() / 10) + "折");
                                    long startUseFee = bean.getStartUseFee();
                                    if (startUseFee > 0) {
                                        try {
                                            holder.setVisibility(R.id.tv_startuseFee, View.VISIBLE);
                                            holder.setText(R.id.tv_startuseFee, "满" + AmountUtils.changeF2Y(startUseFee) + "元可用");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (bean.getType() == 1) {
                                    holder.setText(R.id.tv_lname, "现\n金\n券");
                                    try {
                                        // The span covers only the last character, the 元 suffix,
                                        // and draws it at 60% of the normal size.
                                        SpannableString ss = new SpannableString(AmountUtils.changeF2Y(bean.getFee()) + "元");
                                        ss.setSpan(new RelativeSizeSpan(0.6f), ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        holder.setText(R.id.tv_maxname, ss);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    long startUseFee = bean.getStartUseFee();
                                    if (startUseFee > 0) {
                                        try {
                                            holder.setVisibility(R.id.tv_startuseFee, View.VISIBLE);
                                            holder.setText(R.id.tv_startuseFee, "满" + AmountUtils.changeF2Y(startUseFee) + "元可用");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (bean.getType() == 4) {
                                    // Types 4 and 2 show fixed labels and never show a minimum
                                    // spend.
                                    holder.setText(R.id.tv_maxname, "免费\n上门");
                                    holder.setText(R.id.tv_lname, "免\n配\n送");
                                } else if (bean.getType() == 2) {
                                    holder.setText(R.id.tv_lname, "单\n品\n免\n单");
                                    holder.setText(R.id.tv_maxname, "单品\n免单");
                                } else if (bean.getType() == 3) {
                                    holder.setText(R.id.tv_lname, "特\n价\n券");
                                    holder.setText(R.id.tv_maxname, "特价券");
                                    long startUseFee = bean.getStartUseFee();
                                    if (startUseFee > 0) {
                                        try {
                                            holder.setVisibility(R.id.tv_startuseFee, View.VISIBLE);
                                            holder.setText(R.id.tv_startuseFee, "满" + AmountUtils.changeF2Y(startUseFee) + "元可用");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Validity runs from the coupon's create time to its end time,
                                // each formatted with DateUtils.formatDate.
                                holder.setText(R.id.tv_desc, bean.getDesc());
                                holder.setText(R.id.tv_date, "有效期：" + DateUtils.formatDate(bean.getCreateTime().get$date()) + "～" + DateUtils.formatDate(bean.getEndTime().get$date()));
                            }
                        });
                        // Coupon taps open CouponActivity with ids from the loaded member, the
                        // tapped coupon's id, and the member's name and phone.
                        couponsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(OtherMemberDetailActivity.this, CouponActivity.class);
                                intent.putExtra("userId", member.getUserId().get$oid());
                                intent.putExtra("originalMid", member.getMerchantId().get$oid());
                                intent.putExtra("couponId", coupons.get(position).get_id().get$oid());
                                intent.putExtra("name", member.getName());
                                intent.putExtra("phone", member.getPhone());
                                startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onError(Response<LzyResponse<CouponsList>> response) {
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(
                                OtherMemberDetailActivity.this,
                                R.mipmap.img_error,
                                "优惠券列表获取失败",
                                exception.getInfo(),
                                "关闭",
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
                });
    }


    /**
     * Asks for the call permission with request code 1; the outcome comes back through
     * onRequestPermissionsResult.
     */
    private void requestCallPermission() {
        // 动态申请拨打电话权限
        EasyPermissions.requestPermissions(this, "需要申请权限", 1, callPermissions);
    }


    /**
     * A grant does not place the call by itself; the user has to tap the phone number again.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * When the refusal is permanent, only the system settings can grant it, so a dialog leading
     * there is shown.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限")
                    .setTitle("必需权限")
                    .build()
                    .show();
        } else {
            // 申请权限被拒绝
            EasyPermissions.hasPermissions(this, callPermissions);
        }
    }

    // 应用申请权限后，会回调本方法，在此方法中，应当调用EasyPermissions的onRequestPermissionsResult静态方法
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OkLogger.e("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        // Forwards the result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 显示会员信息
     */
    private void showMemberInfo() {
        // Address is the full-address text with every 其它 removed, followed by getAddress.
        String address = member.getAllAddress().replace("其它", "") + member.getAddress();
        // Falls back to getFixPhone when getFixedPhone is empty.
        String fixedPhone = member.getFixedPhone();
        if (TextUtils.isEmpty(fixedPhone)) {
            fixedPhone = member.getFixPhone();
        }
        // Rows are made visible first and hidden again below when their value is empty, so a
        // refresh can bring back a row an earlier reply hid.
        addressLayout.setVisibility(View.VISIBLE);
        lineLayout.setVisibility(View.VISIBLE);
        phoneLayout.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        // Membership time prefers the import time and falls back to the create time.
        if (member.getImportTime() != null) {
            memberTimeText.setText(DateUtils.formatDateTime(member.getImportTime().get$date()));
        } else {
            memberTimeText.setText(DateUtils.formatDateTime(member.getCreateTime().get$date()));
        }

        // The line under the member time follows the fixed-phone row, shown and hidden together
        // with it.
        if (!TextUtils.isEmpty(fixedPhone)) {
            phoneLayout.setVisibility(View.VISIBLE);
            fixedPhoneText.setTextColor(getResources().getColor(R.color.color_title));
            fixedPhoneText.setText(fixedPhone);
            memberTimeLine.setVisibility(View.VISIBLE);
        } else {
            memberTimeLine.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(address)) {
            lineLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.VISIBLE);
            addressText.setTextColor(getResources().getColor(R.color.color_title));
            addressText.setText(address);
        } else {
            lineLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
        }
        // The note is trimmed before the empty check, so a note made only of spaces hides the row.
        String desc = member.getNote();
        if (!TextUtils.isEmpty(desc)) {
            desc = desc.trim();
        }
        if (!TextUtils.isEmpty(desc)) {
            descLayout.setVisibility(View.VISIBLE);
            dlineLayout.setVisibility(View.VISIBLE);
            descText.setTextColor(getResources().getColor(R.color.color_title));
            descText.setText(desc);
        } else {
            descLayout.setVisibility(View.GONE);
            dlineLayout.setVisibility(View.GONE);
        }

        nameText.setText(member.getName());
        final String phone = member.getPhone();
        // The call listener is attached only for a non-empty phone; it dials at once when the
        // permission is held and otherwise only requests it.
        if (phone != null && phone.length() > 0) {
            phoneText.setText(phone);
            phoneText.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("MissingPermission")
                @Override
                public void onClick(View v) {
                    //接打电话权限
                    if (EasyPermissions.hasPermissions(OtherMemberDetailActivity.this, callPermissions)) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        requestCallPermission();
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(member.getMemberNum())) {
            memberNumText.setText("编号：" + member.getMemberNum());
        }

        WxInfoBean wxInfo = member.getWxInfo();
        // The wx icon shows when wx info exists or isBindWx is 1; the nickname text needs the wx
        // info, and the unbind icon also needs a non-empty phone.
        if (wxInfo != null || member.getIsBindWx() == 1) {
            findViewById(R.id.img_wx).setVisibility(View.VISIBLE);
            if (wxInfo != null) {
                wxText.setVisibility(View.VISIBLE);
                wxText.setText("微信：" + wxInfo.getNickName());
            } else {
                wxText.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(member.getPhone())) {
                unbindImage.setVisibility(View.GONE);
            } else {
                unbindImage.setVisibility(View.VISIBLE);
            }
        } else {
            wxText.setVisibility(View.GONE);
            unbindImage.setVisibility(View.GONE);
        }
        // A zero debt is shown as formatted; any other value gets a leading minus sign.
        long arrears = member.getDebtFee();
        if (arrears == 0) {
            try {
                arrearsText.setText(AmountUtils.changeF2Y(arrears));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                arrearsText.setText("-" + AmountUtils.changeF2Y(arrears));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The credit line text shows the member's balance.
        long creditLine = member.getBalance();
        try {
            creditLineText.setText(AmountUtils.changeF2Y(creditLine));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_other_member_detail;
    }

    /**
     * Removes the EventBus registration made in initUI so no event reaches a destroyed page.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Type 8 only marks the page stale so onResume reloads it; type 9 closes the page; other
     * types, including the 7 this page posts after unbinding, are ignored.
     */
    @Subscribe
    public void onEvent(UpDataListEvent event) {
        if (event.getType() == 8) {
            needsRefresh = true;
            OkLogger.e("更新会员详情");
        }else if(event.getType()==9){
            OkLogger.e("结束会员详情");
            finish();
        }
    }

    /**
     * Reloads the member at most once per type 8 event: the flag is cleared first, and the latest
     * order is not reloaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Every resume of this page empties ReceiveScanActivity's shared static map.
        if (ReceiveScanActivity.fristLoadMap != null) {
            ReceiveScanActivity.fristLoadMap.clear();
        }
        if (needsRefresh) {
            needsRefresh = false;
            loadMember();
        }
    }

    /**
     * 删除衣服洗护效果
     */
    private void removeWashEffect(final int position,final String clothesId, final List<String> washEffect, final String washName) {
        // Works on a copy so the adapter's list stays unchanged until the server confirms; remove
        // drops only the first entry equal to washName.
        final List<String> data = new ArrayList<>();
        data.addAll(washEffect);
        data.remove(washName);
        // The remaining effects are joined with commas, so removing B from A, B, C sends A,C.
        String refreshWashEffect = DateUtils.join(data, ",").toString();
        // Sends the order id from currentOrder, the clothes id, the complete new effect list and
        // updateFlag 1.
        OkGo.<LzyResponse<Void>>post("https://api.laundry.example/acc/soa/appApi/updateClothesWashEffect")
                .tag(this)
                .params("orderId", currentOrder.get_id().get$oid())
                .params("clothesId", clothesId)
                .params("washEffect", refreshWashEffect)
                .params("updateFlag", 1)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        LemonBubble.showRightAutoHide(OtherMemberDetailActivity.this, "删除成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                                // The local list is swapped in only after the success bubble
                                // hides, then the adapter redraws; position must still point at
                                // the same clothes item in currentOrder.
                                currentOrder.getClothes().get(position).setWashEffect(data);
                                clothesAdapter.notifyDataSetChanged();
                            }
                        });

                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        // On failure the shown list is left unchanged and the dialog only
                        // dismisses itself.
                        DialogUtils.showMessageDialog(
                                OtherMemberDetailActivity.this,
                                R.mipmap.img_error,
                                "删除失败",
                                exception.getInfo(),
                                "关闭",
                                new DialogUtils.MyDialogInterface() {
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
     * Reuses the sign dialog layout with its edit field hidden, sets the question by type, and
     * calls unbind only from the OK button.
     */
    private void showUnbindDialog(final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_sign, null);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        Button btnCancle = (Button) view.findViewById(R.id.btn_cancle);
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        view.findViewById(R.id.tv_sign_edit).setVisibility(View.GONE);
        builder.setView(view);
        if (type == 1) {
            tvContent.setText("是否解除该会员的小程序？");
        } else {
            tvContent.setText("是否解除该会员的消息通？");
        }
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes right away while the unbind request runs in the background.
                unbind(type);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 1为解绑小程序，2为解绑消息通
     *
     * @param type 1为解绑小程序，2为解绑消息通
     */
    private void unbind(final int type) {
        // Type 1 uses URL_unbindMemrberWxInfo and any other value uses URL_unbindWxMsgUser.
        String path;
        if (type == 1) {
            path = Urls.URL_unbindMemrberWxInfo;
        } else {
            path = Urls.URL_unbindWxMsgUser;
        }
        // This local merchantId comes from SPUtils and shadows the field read from the intent, so
        // the unbind request sends the stored merchant id, not the merchant this page was opened
        // for.
        String merchantId = (String) SPUtils.get(this, "merchantId", "");
        OkGo.<LzyResponse<Void>>post(path)
                .tag(this)
                .params("merchantId", merchantId)
                .params("userId", userId)
                .execute(new DialogCallback<LzyResponse<Void>>(OtherMemberDetailActivity.this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        LemonBubble.showRightAutoHide(OtherMemberDetailActivity.this, "解绑成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                                // After the bubble hides, event 7 is posted for other pages and
                                // this page closes.
                                EventBus.getDefault().post(new UpDataListEvent(7));
                                finish();
                            }
                        });

                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        // On failure the page stays open and the dialog only dismisses itself.
                        DialogUtils.showMessageDialog(OtherMemberDetailActivity.this, R.mipmap.img_error, "失败", exception.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
}
