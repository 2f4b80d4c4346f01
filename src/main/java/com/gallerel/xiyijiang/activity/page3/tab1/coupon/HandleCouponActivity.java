/*
 * Lets an operator issue coupons to one member. It shows the member passed in the Intent, loads
 * the configured coupons into a three-column grid and fills a preview card for whichever coupon is
 * tapped. After a confirmation it submits that coupon's id once per requested copy. Control runs
 * from initData to loadCoupons, then to showCouponList unless the server returns an empty list.
 * The grid click handler writes selectedCoupon and resets countText to one; the count dialog,
 * confirmSend and sendCoupons read those two values.
 */
package com.gallerel.xiyijiang.activity.page3.tab1.coupon;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.h.e;
import com.dialog.hqbubble.c;
import com.dialog.hqbubble.f;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.d;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.api.ApiUrls;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.CouponListBean;
import com.gallerel.xiyijiang.bean.CouponsBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.MoneyUtils;
import com.gallerel.xiyijiang.widget.AutoGridView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.InputDialog2;
import com.gallerel.xiyijiang.widget.dialog.ServiceListDialog;
import com.gallerel.xiyijiang.widget.transform.CircleTransform;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements View.OnClickListener so that submitButton and countText share the single onClick
 * switch further down.
 */
public class HandleCouponActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 会员信息
     */
    private ImageView sexImage;
    private TextView nameText;
    private TextView phoneText;
    private TextView wxText;
    private ImageView headImage;

    private LinearLayout startUseFeeLayout;
    private TextView startUseFeeText;
    private View startUseFeeView;

    /**
     * 限领次数
     */
    private LinearLayout limitCountLayout;
    private View limitCountView;
    private TextView limitCountText;

    /**
     * 优惠券信息
     */
    private TextView typeText;
    private TextView couponNameText;
    private TextView dateText;
    private TextView startUseFeeTipText;

    private TextView maxNameText;
    private TextView codeText;
    private TextView dataText;

    private TextView descText;  //优惠券适用描述
    private TextView previewDescText; //显示在优惠券上的文字
    private TextView restrictionsText;

    private LinearLayout couponTabLayout;
    private View couponTabView;

    private LinearLayout scopeLayout;
    private View scopeView;

    private AutoGridView gridView;
    private CommonAdapter<CouponsBean> adapter;
    /**
     * This is the same list instance that the adapter renders, so the setChoose calls in the click
     * handler change what the grid draws after notifyDataSetChanged.
     */
    private List<CouponsBean> couponList;

    /**
     * Read from the "memberBean" Intent extra in initData. Its getters are called without null
     * checks, so the extra must be present.
     */
    private MemberBean member;                           //发放优惠券的用户
    /**
     * Holds the number of copies to send as plain text. sendCoupons parses it with
     * Integer.valueOf, so it must contain a decimal integer when the operator confirms.
     */
    private TextView countText;
    private TextView endTimeText;
    private TextView submitButton;
    /**
     * Stays null until the first grid tap, and confirmSend refuses to continue while it is null.
     * Clearing the previous coupon's flag before setting this one keeps at most one item marked as
     * chosen.
     */
    private CouponsBean selectedCoupon;                 //选中的优惠卷


    @Override
    public int getLayoutId() {
        return R.layout.activity_handle_coupon;
    }

    @Override
    public void initView() {
        setTitleText("会员发券");
        sexImage = (ImageView) findViewById(R.id.img_sex);
        nameText = (TextView) findViewById(R.id.tv_uname);
        phoneText = (TextView) findViewById(R.id.tv_uphone);
        wxText = (TextView) findViewById(R.id.tv_uwx);
        headImage = (ImageView) findViewById(R.id.img_user_head);

        startUseFeeLayout = (LinearLayout) findViewById(R.id.ll_startUseFee);
        startUseFeeText = (TextView) findViewById(R.id.tv_startUseFee);
        startUseFeeView = findViewById(R.id.view_startUseFee);

        limitCountLayout = (LinearLayout) findViewById(R.id.ll_limitCount);
        limitCountText = (TextView) findViewById(R.id.tv_limitCount);
        limitCountView = findViewById(R.id.view_limitCount);

        countText = (TextView) findViewById(R.id.tv_count);
        couponTabView = findViewById(R.id.vie_coupon_tab);
        couponTabLayout = (LinearLayout) findViewById(R.id.ll_coupon_tab);

        descText = (TextView) findViewById(R.id.tv_desc);

        dataText = (TextView) findViewById(R.id.tv_quan_data);
        codeText = (TextView) findViewById(R.id.tv_quan_code);

        endTimeText = (TextView) findViewById(R.id.tv_endTime);

        submitButton = (TextView) findViewById(R.id.btn_rechage_submit);

        gridView = (AutoGridView) findViewById(R.id.agridview_couponlist);
        // Three columns per row, so nine coupons fill three rows.
        gridView.setNumColumns(3);

        typeText = (TextView) findViewById(R.id.tv_lname);
        couponNameText = (TextView) findViewById(R.id.tv_name);
        previewDescText = (TextView) findViewById(R.id.tv_preview_desc);
        dateText = (TextView) findViewById(R.id.tv_date);
        restrictionsText = (TextView) findViewById(R.id.tv_restrictions);
        startUseFeeTipText = (TextView) findViewById(R.id.tv_startuseFee);
        maxNameText = (TextView) findViewById(R.id.tv_maxname);

        scopeLayout = (LinearLayout) findViewById(R.id.ll_scope);
        scopeView = findViewById(R.id.view_scope);
    }

    @Override
    public void initData() {
        // If the extra is missing, this returns null and member.getName() on the next line throws
        // a NullPointerException.
        member = (MemberBean) this.getIntent().getSerializableExtra("memberBean");

        nameText.setText(member.getName());
        phoneText.setText(member.getPhone());
        WxInfoBean wxInfo = member.getWxInfo();
        if (wxInfo != null) {
            wxText.setVisibility(View.VISIBLE);
            wxText.setText("微信：" + member.getWxInfo().getNickName());
            String url = wxInfo.getAvatarUrl();
            // startsWith("http") accepts both http and https URLs. Any exception from Picasso is
            // swallowed so that a bad avatar cannot abort initData, and headImage keeps its layout
            // default.
            if (url != null && url.startsWith("http")) {
                try {
                    Picasso.with(this)
                            .load(url)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(headImage);
                } catch (Exception e) {
                }
            }
        } else {
            wxText.setVisibility(View.GONE);
        }

        int sex = member.getSex();
        sexImage.setVisibility(View.VISIBLE);
        // Value 1 picks the male icon and 2 the female icon. Any other value, 0 included, makes
        // the icon INVISIBLE, so it still takes up its space in the layout.
        switch (sex) {
            case 1:
                sexImage.setImageResource(R.mipmap.ic_member_sex_man);
                break;
            case 2:
                sexImage.setImageResource(R.mipmap.ic_member_sex_woman);
                break;
            case 0:
            default:
                sexImage.setVisibility(View.INVISIBLE);
                break;
        }

        submitButton.setOnClickListener(this);
        countText.setOnClickListener(this);

        // Runs last, after the member header and click listeners are in place, because its
        // callbacks may close the activity or build the grid.
        loadCoupons();
    }

    /**
     * 1、加载优惠券列表
     */
    private void loadCoupons() {
        ((com.a.a.i.b) ((com.a.a.i.b) com.a.a.a_2.a(ApiUrls.COUPON_LIST)
                .tag(this))
                .params("pageSize", "9999", new boolean[0]))
                .execute(new ResponseCallback<LzyResponse<CouponListBean>>(this) {
                    @Override
                    public void onSuccess(e<LzyResponse<CouponListBean>> response) {
                        // Replaces couponList with the server's list. The request sets pageSize to
                        // 9999 so one page carries the list, and no further pages are requested.
                        couponList = response.c().getData().getCouponList();
                        // Only a non-null list of size zero reaches the dialog. A null list falls
                        // through to showCouponList.
                        if (couponList != null && couponList.size() == 0) {
                            // The dialog's single close button passes a callback that calls
                            // finish(), so the screen ends once that callback runs instead of
                            // showing an empty grid.
                            com.dialog.lemondialog.a_2.c("请到管理后台配置优惠券", "")
                                    .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                        @Override
                                        public void a(g dialog, d buttonType, b_2 button) {
                                            dialog.a(new g.a() {
                                                @Override
                                                public void a() {
                                                    finish();
                                                }
                                            });
                                        }
                                    })})
                                    .a(HandleCouponActivity.this);
                        } else {
                            showCouponList();
                        }
                    }

                    @Override
                    public void onError(e<LzyResponse<CouponListBean>> response) {
                        // The message comes from response.d(). Closing this dialog also finishes
                        // the activity, so there is no retry on this screen.
                        com.dialog.lemondialog.a_2.c("优惠券列表获取失败", response.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, d buttonType, b_2 button) {
                                        dialog.a(new g.a() {
                                            @Override
                                            public void a() {
                                                finish();
                                            }
                                        });
                                    }
                                })})
                                .a(HandleCouponActivity.this);
                    }
                });
    }

    /**
     * 2、显示优惠券列表
     */
    private void showCouponList() {
        // Builds each cell from item_coupon_select. The same R.id.tv_type view gets an image
        // resource picked by isChoose and then the coupon name as its text.
        adapter = new CommonAdapter<CouponsBean>(this, couponList, R.layout.item_coupon_select) {
            @Override
            public void convert(ViewHolder helper, final CouponsBean item) {
                if (item.isChoose()) {
                    helper.setImageResource(R.id.tv_type, R.mipmap.ic_coupon_s_true);
                } else {
                    helper.setImageResource(R.id.tv_type, R.mipmap.ic_coupon_s_fasle);
                }
                helper.setText(R.id.tv_type, item.getName());
            }
        };
        gridView.setAdapter(adapter);
        // Every tap rebuilds the whole preview card and the detail rows from the tapped coupon.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (selectedCoupon != null) {
                    selectedCoupon.setChoose(false);
                }

                selectedCoupon = couponList.get(position);
                selectedCoupon.setChoose(true);

                //刷新适配器
                adapter.notifyDataSetChanged();

                // Hidden first. Only the discount and cash branches show it again, and only when
                // startUseFee is above zero.
                startUseFeeTipText.setVisibility(View.GONE);            //隐藏满多少才能用字样

                long startUseFee = selectedCoupon.getStartUseFee();
                int expireType = selectedCoupon.getExpireType();
                // Relative validity. For example, effectiveTime 3 and effectiveDays 30 give "领取后"
                // + "第3天生效" + "领取后的30天有效". The values 0 and 1 use the "当天" and "第二天" wording
                // instead of a number.
                if (expireType == 1) {      //领取后按天数生效
                    StringBuffer sbf = new StringBuffer("领取后");
                    int effectiveTime = selectedCoupon.getEffectiveTime();
                    if (effectiveTime == 0) {
                        sbf.append("当天生效");
                    } else if (effectiveTime == 1) {
                        sbf.append("第二天生效");
                    } else {
                        sbf.append("第" + effectiveTime + "天生效");
                    }
                    sbf.append("领取后的" + selectedCoupon.getEffectiveDays() + "天有效");
                    endTimeText.setText(sbf.toString());
                    dateText.setText(sbf.toString());
                } else {
                    // Fixed validity from createTime to endTime. Any exception while reading or
                    // formatting either date, such as a null date object, makes both views show
                    // the parse-error text instead.
                    try {
                        dateText.setText(DateUtils.formatDate(selectedCoupon.getCreateTime().get$date()) + "～" +
                                DateUtils.formatDate(selectedCoupon.getEndTime().get$date()));
                        endTimeText.setText(DateUtils.formatDate(selectedCoupon.getCreateTime().get$date()) + "～" +
                                DateUtils.formatDate(selectedCoupon.getEndTime().get$date()));
                    } catch (Exception e) {
                        dateText.setText("数据解析异常");
                        endTimeText.setText("数据解析异常");
                    }
                }
                couponNameText.setText(selectedCoupon.getName());

                //标签
                List<String> cardNames = selectedCoupon.getCardName();
                // The card names are joined with commas. A null or empty list shows the "not
                // combinable with member cards" text.
                if (cardNames != null && cardNames.size() > 0) {
                    String cardNamesStr = DateUtils.join(cardNames, ",");
                    restrictionsText.setText("与" + cardNamesStr + "叠加使用");
                } else {
                    restrictionsText.setText("不与会员卡组合使用");
                }

                //优惠券类型判断
                if (selectedCoupon.getType() == 5) {        //折扣券
                    // The chain handles type values 1 to 5. A value outside that range matches no
                    // branch, so typeText, maxNameText, codeText and dataText keep whatever the
                    // previous selection wrote.
                    typeText.setText("折\n扣\n券");
                    couponTabView.setVisibility(View.VISIBLE);
                    couponTabLayout.setVisibility(View.VISIBLE);
                    codeText.setText("折扣率");
                    NumberFormat nf = NumberFormat.getInstance();
                    // Worked example: a discount of 85 shows "0.85" as the rate and "8.5折" on the
                    // card. NumberFormat uses the default locale and drops trailing zeros, so 90
                    // gives "0.9" and "9折".
                    dataText.setText(nf.format(selectedCoupon.getDiscount() / 100.0));
                    maxNameText.setText(nf.format(selectedCoupon.getDiscount() / 10.0) + "折");


                    // Same minimum-spend rule as the cash branch. Failures from formatMoney are
                    // only printed, which leaves the tip visible with its earlier text.
                    if (startUseFee > 0) {
                        try {
                            startUseFeeTipText.setVisibility(View.VISIBLE);         //显示满多少才能用字样
                            startUseFeeTipText.setText("满" + MoneyUtils.formatMoney(startUseFee) + "元可用");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (selectedCoupon.getType() == 1) {          //现金券
                    typeText.setText("现\n金\n券");
                    couponTabView.setVisibility(View.VISIBLE);
                    couponTabLayout.setVisibility(View.VISIBLE);
                    codeText.setText("券金额");
                    try {
                        // Each formatMoney call has its own try block, so a failure here does not
                        // stop the card text below from being set.
                        dataText.setText(MoneyUtils.formatMoney(selectedCoupon.getFee()) + "元");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The span covers only the last character, the appended "元", and draws it
                        // at 0.6 of the normal size.
                        SpannableString ss = new SpannableString(MoneyUtils.formatMoney(selectedCoupon.getFee()) + "元");
                        RelativeSizeSpan span = new RelativeSizeSpan(0.6f);  //缩小"元"字
                        ss.setSpan(span, ss.length() - 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //ss.length()-1到ss.length()之间的字体大小
                        maxNameText.setText(ss);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (startUseFee > 0) {           //满多少才能用
                        try {
                            startUseFeeTipText.setVisibility(View.VISIBLE);         //显示满多少才能用字样
                            startUseFeeTipText.setText("满" + MoneyUtils.formatMoney(startUseFee) + "元可用");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (selectedCoupon.getType() == 4) {      //免配送
                    // Free-delivery and single-item-free coupons carry no amount, so the amount
                    // row and its divider are hidden.
                    maxNameText.setText("免费\n上门");
                    typeText.setText("免\n配\n送");
                    couponTabView.setVisibility(View.GONE);
                    couponTabLayout.setVisibility(View.GONE);
                } else if (selectedCoupon.getType() == 2) {      //单品免单
                    maxNameText.setText("单品\n免单");
                    typeText.setText("单\n品\n免\n单\n券");
                    couponTabView.setVisibility(View.GONE);
                    couponTabLayout.setVisibility(View.GONE);
                } else if (selectedCoupon.getType() == 3) {      //特价券
                    // Special-price coupons show the fee in the amount row but never the
                    // minimum-spend tip.
                    maxNameText.setText("特价券");
                    typeText.setText("特\n价\n券");
                    couponTabView.setVisibility(View.VISIBLE);
                    couponTabLayout.setVisibility(View.VISIBLE);
                    codeText.setText("券金额");
                    try {
                        dataText.setText(MoneyUtils.formatMoney(selectedCoupon.getFee()) + "元");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                descText.setText(selectedCoupon.getDesc());
                previewDescText.setText(selectedCoupon.getDesc());
                // Every new selection resets the count to one copy, even if another number was
                // entered for the previous coupon.
                countText.setText("1");            //默认发放一张

                // The minimum-spend row and its divider appear only for a positive startUseFee.
                // Zero or a negative value hides both.
                if (selectedCoupon.getStartUseFee() > 0) {
                    startUseFeeLayout.setVisibility(View.VISIBLE);
                    startUseFeeView.setVisibility(View.VISIBLE);
                    try {
                        startUseFeeText.setText(MoneyUtils.formatMoney(selectedCoupon.getStartUseFee()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    startUseFeeLayout.setVisibility(View.GONE);
                    startUseFeeView.setVisibility(View.GONE);
                }
                // The claim-limit row appears only for a positive limit. The number becomes text
                // through string concatenation.
                if (selectedCoupon.getLimitCount() > 0) {
                    limitCountLayout.setVisibility(View.VISIBLE);
                    limitCountView.setVisibility(View.VISIBLE);
                    limitCountText.setText(selectedCoupon.getLimitCount() + "");
                } else {
                    limitCountLayout.setVisibility(View.GONE);
                    limitCountView.setVisibility(View.GONE);
                }

                // The scope row is visible only when availableService is non-null. An empty list
                // still shows the row.
                if (selectedCoupon.getAvailableService() == null) {
                    scopeLayout.setVisibility(View.GONE);
                    scopeView.setVisibility(View.GONE);
                } else {
                    scopeLayout.setVisibility(View.VISIBLE);
                    scopeView.setVisibility(View.VISIBLE);
                }
                // A new listener is set on every tap. It reads selectedCoupon when clicked, so the
                // dialog always lists the services of the current selection.
                scopeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ServiceListDialog(HandleCouponActivity.this, R.style.myDialogTheme, selectedCoupon.getAvailableService()).show();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches both views registered in initData. Other ids do nothing.
        switch (v.getId()) {
            case R.id.btn_rechage_submit:
                confirmSend();
                break;
            case R.id.tv_count:
                String countStr = countText.getText().toString();
                // The dialog opens only when countText has text. It is prefilled with that text
                // and shows "张" as its unit.
                if (countStr != null && countStr.length() > 0) {
                    try {
                        final InputDialog2 inputDialog = new InputDialog2(this, R.style.myDialogTheme, "请填写发券数量", countStr, true, "张");
                        inputDialog.show();
                        // Asks the window to keep the soft keyboard open so the number can be
                        // typed straight away.
                        inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        inputDialog.setOnInputConfirmListener(new InputDialog2.OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String result) {
                                // The result is written as returned. It is parsed only later, in
                                // sendCoupons.
                                countText.setText(result);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;


        }
    }

    private void confirmSend() {
        // Guards every later step, since sendCoupons and the dialog text both dereference
        // selectedCoupon.
        if (selectedCoupon == null) {
            Toast.makeText(this, "请选中券类型", Toast.LENGTH_SHORT).show();
            return;
        }

        // The cancel button passes null to dialog.a. The confirm button, drawn in red, passes a
        // callback that calls sendCoupons, so the request starts only from that callback.
        com.dialog.lemondialog.a_2.b("是否确定发放" + selectedCoupon.getName() + "？", "")
                .a(new b_2[]{new b_2("取消", new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialog, d buttonType, b_2 button) {
                        dialog.a(null);
                    }
                })})
                .a(new b_2[]{new b_2("确定", Color.RED, new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialog, d buttonType, b_2 button) {
                        dialog.a(new g.a() {
                            @Override
                            public void a() {
                                sendCoupons();
                            }
                        });
                    }
                })})
                .a(this);
    }

    /**
     * 提交发放优惠券
     */
    private void sendCoupons() {
        // Integer.valueOf throws NumberFormatException for text that is not an integer. A count of
        // zero or less adds no ids.
        int count = Integer.valueOf(countText.getText().toString());
        List<String> couponIdList = new ArrayList<>();
        // The same id is repeated once per copy. For example, a count of 3 yields the list [id,
        // id, id], which is joined as "id,id,id".
        for (int i = 0; i < count; i++) {
            couponIdList.add(selectedCoupon.get_id().get$oid());
        }

        ((com.a.a.i.c) ((com.a.a.i.c) ((com.a.a.i.c) ((com.a.a.i.c) com.a.a.a_2.b(ApiUrls.SEND_COUPON)
                .tag(this))
                .params("userId", member.getUserId().get$oid(), new boolean[0]))
                .params("couponIds", DateUtils.join(couponIdList, ","), new boolean[0]))
                .params("path", 2, new boolean[0]))
                .execute(new ResponseCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(e<LzyResponse<Void>> response) {
                        // The callback handed to the bubble call does three things: it posts an
                        // UpDataListEvent, sets RESULT_OK for the calling screen, and closes this
                        // one.
                        com.dialog.hqbubble.a_2.a(HandleCouponActivity.this, "发券成功", new com.dialog.hqbubble.b.a.a_2() {
                            @Override
                            public void d(f bubbleDialog, c bubbleView) {
                                // Subscribers to UpDataListEvent on the default EventBus receive
                                // the value 8 and can use it to refresh their lists.
                                EventBus.getDefault().post(new UpDataListEvent(8));
                                // 通知上一页面刷新
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(e<LzyResponse<Void>> response) {
                        // Unlike the load failure, closing this dialog passes null and keeps the
                        // activity open. The selection and count stay as they were, so the
                        // operator can confirm again.
                        com.dialog.lemondialog.a_2.c("发券失败", response.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, d buttonType, b_2 button) {
                                        dialog.a(null);
                                    }
                                })})
                                .a(HandleCouponActivity.this);
                    }
                });
    }
}
