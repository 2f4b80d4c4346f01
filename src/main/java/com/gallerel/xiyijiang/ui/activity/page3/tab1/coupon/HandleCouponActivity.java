/*
 * Lets staff issue a coupon to one member. The member arrives as a serialized intent extra and
 * fills the header. The coupon list is fetched and filtered into the grid. Picking a grid item
 * marks it selected and fetches its server detail, and only then is the preview redrawn from both
 * the list entry and the detail. The submit button asks for confirmation and posts the chosen
 * coupon id once per unit of the count shown in tv_count; on success the screen reports RESULT_OK
 * and closes.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.coupon;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AvailableService;
import com.gallerel.xiyijiang.bean.CouponListBean;
import com.gallerel.xiyijiang.bean.CouponsBean;
import com.gallerel.xiyijiang.bean.CreateTimeBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.AutoGridView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.CreditLineDialog;
import com.gallerel.xiyijiang.widget.dialog.ServiceItemDetailDialog;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

//会员发券
public class HandleCouponActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Source data for the restrictions dialog; that dialog is offered only while this map holds at
     * least one entry.
     */
    private Map<String, List<String>> listMap;
    private CommonAdapter<CouponsBean> commonAdapter;
    /**
     * Filtered coupons shared by the grid adapter and the item click handler, so a grid position
     * indexes straight into this list.
     */
    private List<CouponsBean> couponList;
    private AutoGridView mAutoCList;
    /**
     * Member read from the intent in initData; its merchant and user ids are sent with the issue
     * request.
     */
    private MemberBean memberBean;
    /**
     * Entry from couponList currently selected in the grid; null until the first tap, which gates
     * both the restrictions dialog and submitting.
     */
    private CouponsBean mCouponBean;
    private TextView mTvName;
    private TextView mTvPhone;
    private TextView mTvWx;
    private ImageView mImgUserHandd;
    private LinearLayout ll_startUseFee;
    private TextView tv_startUseFee;
    private View view_startUseFee;
    private LinearLayout ll_limitCount;
    private TextView tv_limitCount;
    private View view_limitCount;
    private TextView tv_count;


    private View mViewCouponTab;
    private LinearLayout mLlCouponTab;
    private TextView mTvDesc;
    private TextView mTvQuanData;
    private TextView mTvQuanCode;
    private TextView mTvEndTime;


    private TextView mTvPreviewLName;
    private TextView mTvPreviewName;
    private TextView mTvPreviewDesc;
    private TextView mTvPreviewDate;
    private TextView mTvRestrictions;
    private LinearLayout ll_scope;
    private View view_scope;
    private TextView tv_startuseFee;
    private TextView tv_maxname;
    /**
     * Detail response for the selected coupon, used only for the card names it may stack with and
     * its available services.
     */
    private CouponsBean mCouponBeanDetails;
    private ImageView mImgSex;

    /**
     * Only finds views and wires the restrictions text; no data is loaded here, and initData reads
     * the fields assigned here.
     */
    @Override
    public void initUI() {
        setToolBarTitle("会员发券");
        mImgSex = (ImageView) findViewById(R.id.img_sex);
        mTvName = (TextView) findViewById(R.id.tv_uname);
        mTvPhone = (TextView) findViewById(R.id.tv_uphone);
        mTvWx = (TextView) findViewById(R.id.tv_uwx);
        mImgUserHandd = (ImageView) findViewById(R.id.img_user_head);

        ll_startUseFee = findViewById(R.id.ll_startUseFee);
        tv_startUseFee = findViewById(R.id.tv_startUseFee);
        view_startUseFee = findViewById(R.id.view_startUseFee);
        ll_limitCount = findViewById(R.id.ll_limitCount);
        tv_limitCount = findViewById(R.id.tv_limitCount);
        view_limitCount = findViewById(R.id.view_limitCount);
        tv_count = findViewById(R.id.tv_count);

        mViewCouponTab = findViewById(R.id.vie_coupon_tab);
        mLlCouponTab = findViewById(R.id.ll_coupon_tab);
        mTvDesc = findViewById(R.id.tv_desc);
        mTvQuanData = findViewById(R.id.tv_quan_data);
        mTvQuanCode = (TextView) findViewById(R.id.tv_quan_code);
        mTvEndTime = findViewById(R.id.tv_endTime);
        mBtnRechageSubmit = (TextView) findViewById(R.id.btn_rechage_submit);

        mAutoCList = (AutoGridView) findViewById(R.id.agridview_couponlist);
        // The coupon picker is laid out as a three-column grid.
        mAutoCList.setNumColumns(3);

        mTvPreviewLName = findViewById(R.id.tv_lname);
        mTvPreviewName = findViewById(R.id.tv_name);
        mTvPreviewDesc = findViewById(R.id.tv_preview_desc);
        mTvPreviewDate = findViewById(R.id.tv_date);
        mTvRestrictions = findViewById(R.id.tv_restrictions);
        tv_startuseFee = (TextView) findViewById(R.id.tv_startuseFee);
        tv_maxname = (TextView) findViewById(R.id.tv_maxname);

        ll_scope = findViewById(R.id.ll_scope);
        view_scope = findViewById(R.id.view_scope);
        mTvRestrictions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing describes restrictions until a coupon is picked, so the tap stops with a
                // short prompt.
                if (mCouponBean==null){
                    Toast.makeText(HandleCouponActivity.this,"请选中券类型",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both dialog buttons only dismiss; the dialog is informational and changes no
                // state.
                if (listMap!=null && listMap.size()!=0) {
                    DialogUtils.showDJQListDialog(HandleCouponActivity.this, listMap, new DialogUtils.MyDialogInterface() {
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
            }
        });
    }

    /**
     * Requires the "memberBean" extra to be present, since its fields are read without a null
     * check.
     */
    @Override
    public void initData() {
        memberBean = (MemberBean) getIntent().getSerializableExtra("memberBean");
        mTvName.setText(memberBean.getName());
        mTvPhone.setText(memberBean.getPhone());
        WxInfoBean wxInfo = memberBean.getWxInfo();
        // The WeChat line and avatar are shown only when the member has WeChat info; otherwise the
        // line is removed from layout with GONE.
        if (wxInfo != null) {
            mTvWx.setVisibility(View.VISIBLE);
            mTvWx.setText("微信：" + memberBean.getWxInfo().getNickName());
            String avatarUrl = wxInfo.getAvatarUrl();
            if (avatarUrl != null) {
                // Only URLs beginning with "http" are loaded, resized to 100 by 100 and cropped to
                // a circle; any load error is swallowed and the head view keeps its layout
                // default.
                if (avatarUrl.startsWith("http")) {
                    try {
                        Picasso.with(this).load(avatarUrl).resize(100, 100).transform(new CircleTransform()).
                                into(mImgUserHandd);
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            mTvWx.setVisibility(View.GONE);
        }

        // Values 1 and 2 choose the male or female icon; any other value hides the icon with
        // INVISIBLE, which keeps its space in the row.
        int sex = memberBean.getSex();
        mImgSex.setVisibility(View.VISIBLE);
        switch (sex) {
            default:
                mImgSex.setVisibility(View.INVISIBLE);
                break;
            case 1://男
                mImgSex.setImageResource(R.mipmap.ic_member_sex_man);
                break;
            case 2://女
                mImgSex.setImageResource(R.mipmap.ic_member_sex_woman);
                break;
        }

        // Listeners are attached before the list is requested, but submitting is blocked until a
        // coupon is selected.
        mBtnRechageSubmit.setOnClickListener(this);
        tv_count.setOnClickListener(this);
        getCouponList();
    }

    /**
     * Formats epoch milliseconds as day-month-year in the default time zone; the result is used
     * only for logging, not for the expiry comparison.
     */
    private String getDate(long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    // 获取优惠券列表
    private void getCouponList() {
        // Requests a page size of 9999 so the whole list arrives in one request, then filters it
        // and builds the grid.
        OkGo.<LzyResponse<CouponListBean>>get(Urls.URL_getCouponList)
                .tag(this)
                .params("pageSize", "9999")
                .execute(new DialogCallback<LzyResponse<CouponListBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<CouponListBean>> response) {
                        couponList = response.body().getData().getCouponList();
                        // An empty list leaves nothing to pick, so the dialog's confirm button
                        // closes the screen.
                        if (couponList == null || couponList.size() == 0) {
                            DialogUtils.showMessageDialog(HandleCouponActivity.this, R.mipmap.img_error, "请到管理后台配置优惠券", "",
                                    "关闭", new DialogUtils.MyDialogInterface() {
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
                            List<CouponsBean> coupons = new ArrayList<>();
                            // The expiry test compares raw milliseconds against the current time;
                            // the formatted dates only feed the log line.
                            long nowMillis = System.currentTimeMillis();
                            String cTime = getDate(nowMillis);
                            for (int i = 0; i < couponList.size(); i++) {
                                CouponsBean couponsBean = couponList.get(i);
                                CreateTimeBean endtime = couponsBean.getEndTime();
                                // A coupon with an end time is kept only while that time is still
                                // in the future, e.g. one ending yesterday is dropped and one
                                // ending tomorrow stays.
                                if (endtime != null) {
                                    long time = couponsBean.getEndTime().get$date();
                                    String qTime = getDate(time);
                                    OkLogger.i("券时间:" + qTime + ",当前时间:" + cTime);
                                    if (time > nowMillis) {
                                        coupons.add(couponsBean);
                                    }
                                } else {
                                    // A coupon without an end time is kept unless vipCardCoupon is
                                    // exactly the string "true"; null or any other value keeps it.
                                    String vipCardCoupon = couponList.get(i).getVipCardCoupon();
                                    if (!"true".equals(vipCardCoupon)) {
                                        coupons.add(couponsBean);
                                    }
                                }
                            }

                            // The filtered result replaces the contents of the same list object,
                            // so couponList itself now holds only the kept coupons.
                            couponList.clear();
                            couponList.addAll(coupons);

                            upUi();
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<CouponListBean>> response) {
                        // Failing to load the list leaves nothing to issue, so the dialog's
                        // confirm button closes the screen.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(HandleCouponActivity.this, R.mipmap.img_error, "优惠券列表获取失败", httpErrorException.getInfo(),
                                "关闭", new DialogUtils.MyDialogInterface() {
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
     * Builds the adapter over couponList and wires selection; called only after filtering, so
     * positions match the filtered list.
     */
    private void upUi() {
        commonAdapter = new CommonAdapter<CouponsBean>(this, couponList, R.layout.item_card_select) {
            @Override
            public void convert(ViewHolder helper, CouponsBean item) {
                // The background reflects each bean's choose flag, which the click handler below
                // keeps true for at most one item.
                if (item.isChoose()) {
                    helper.setBackground(R.id.tv_type, R.mipmap.ic_coupon_s_true);
                } else {
                    helper.setBackground(R.id.tv_type, R.mipmap.ic_coupon_s_fasle);
                }
                helper.setText(R.id.tv_type, item.getName());
            }
        };
        mAutoCList.setAdapter(commonAdapter);
        mAutoCList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clears the previous item's flag before flagging the new one, then redraws so
                // exactly one cell looks selected before the detail is fetched.
                if (mCouponBean != null)
                    mCouponBean.setChoose(false);
                mCouponBean = couponList.get(i);
                mCouponBean.setChoose(true);
                commonAdapter.notifyDataSetChanged();

                // 请求所选券的详情
                getMerchantCouponById(mCouponBean.get_id().get$oid());
            }
        });

    }

    //根据券id获取券信息
    private void getMerchantCouponById(String couponId) {
        // Fetches the full coupon by id; showDetails runs only after this succeeds because it
        // reads mCouponBeanDetails.
        OkGo.<LzyResponse<CouponsBean>>get(Urls.URL_coupon_getMerchantCouponById)
                .tag(this)
                .params("couponId", couponId)
                .execute(new DialogCallback<LzyResponse<CouponsBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<CouponsBean>> response) {
                        // Detail is stored before showDetails so its card names and services refer
                        // to the coupon just tapped.
                        mCouponBeanDetails = response.body().getData();
                        showDetails();
                    }

                    @Override
                    public void onError(Response<LzyResponse<CouponsBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // A detail failure closes the screen from the dialog's confirm button, as
                        // the list failure does.
                        DialogUtils.showMessageDialog(HandleCouponActivity.this, R.mipmap.img_error, "会员卡规则失败", httpErrorException.getInfo(),
                                "关闭", new DialogUtils.MyDialogInterface() {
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
     * Fills the preview from the list entry for name, type, amounts, dates and limits, and from
     * the detail response for stacking cards and services.
     */
    private void showDetails() {
        // Hidden first so a minimum-spend line from an earlier selection does not remain when the
        // new coupon sets none.
        tv_startuseFee.setVisibility(View.GONE);
        long startUseFee = mCouponBean.getStartUseFee();
        // Expire type 1 is described relative to receipt: effectiveTime 0 gives same-day start, 1
        // the next day, otherwise the N-th day; effectiveTime 3 with effectiveDays 30 reads
        // "领取后第3天生效领取后的30天有效".
        if (mCouponBean.getExpireType() == 1) {
            StringBuffer stringBuffer = new StringBuffer("领取后");
            int effectiveTime = mCouponBean.getEffectiveTime();
            if (effectiveTime == 0) {
                stringBuffer.append("当天生效");
            } else if (effectiveTime == 1) {
                stringBuffer.append("第二天生效");
            } else {
                stringBuffer.append("第" + effectiveTime + "天生效");
            }
            int effectiveDays = mCouponBean.getEffectiveDays();
            stringBuffer.append("领取后的" + effectiveDays + "天有效");
            mTvEndTime.setText(stringBuffer.toString());
            mTvPreviewDate.setText(stringBuffer.toString());
        } else {
            try {
                // Other expire types show a fixed start–end range; a missing start or end time
                // lands in the catch and both views show the parse-error text.
                mTvPreviewDate.setText(ToolsUtils.getData(mCouponBean.getStartTime().get$date()) + "～" + ToolsUtils.getData(mCouponBean.getEndTime().get$date()));
                mTvEndTime.setText(ToolsUtils.getData(mCouponBean.getStartTime().get$date()) + "～" + ToolsUtils.getData(mCouponBean.getEndTime().get$date()));
            } catch (Exception e) {
                mTvPreviewDate.setText("数据解析异常");
                mTvEndTime.setText("数据解析异常");
            }
        }
        mTvPreviewName.setText(mCouponBean.getName());
        // With card names the text joins them with commas as stackable cards; null or empty says
        // the coupon is not combined with member cards.
        List<String> cardName = mCouponBeanDetails.getCardName();
        if (cardName != null && cardName.size() > 0) {
            mTvRestrictions.setText("与" + ToolsUtils.listToString(cardName, ",") + "叠加使用");
        } else {
            mTvRestrictions.setText("不与会员卡组合使用");
        }

        // Type 5 is shown as a discount coupon: a discount of 85 renders 0.85 as the rate and
        // "8.5折" as the headline.
        if (mCouponBean.getType() == 5) {
            mTvPreviewLName.setText("折\n扣\n券");
            mViewCouponTab.setVisibility(View.VISIBLE);
            mLlCouponTab.setVisibility(View.VISIBLE);
            mTvQuanCode.setText("折扣率");
            NumberFormat nf = NumberFormat.getInstance();
            mTvQuanData.setText(nf.format(mCouponBean.getDiscount() / 100.0));
            tv_maxname.setText(nf.format(mCouponBean.getDiscount() / 10.0) + "折");
            if (startUseFee > 0) {
                try {
                    tv_startuseFee.setVisibility(View.VISIBLE);
                    tv_startuseFee.setText("满" + AmountUtils.changeF2Y(startUseFee) + "元可用");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (mCouponBean.getType() == 1) {
            // Type 1 is shown as a cash coupon with its fee as the amount.
            mTvPreviewLName.setText("现\n金\n券");
            mViewCouponTab.setVisibility(View.VISIBLE);
            mLlCouponTab.setVisibility(View.VISIBLE);
            mTvQuanCode.setText("券金额");
            try {
                mTvQuanData.setText(AmountUtils.changeF2Y(mCouponBean.getFee()) + "元");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The last character, "元", is shrunk to 60 percent so the number dominates the
                // headline.
                SpannableString spannableString = new SpannableString(AmountUtils.changeF2Y(mCouponBean.getFee()) + "元");
                spannableString.setSpan(new RelativeSizeSpan(0.6f), spannableString.length() - 1,
                        spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_maxname.setText(spannableString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The minimum-spend line is shown under the headline only for types 5 and 1, and only
            // when startUseFee is above zero.
            if (startUseFee > 0) {
                try {
                    tv_startuseFee.setVisibility(View.VISIBLE);
                    tv_startuseFee.setText("满" + AmountUtils.changeF2Y(startUseFee) + "元可用");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (mCouponBean.getType() == 4) {
            // Types 4 and 2 carry no amount, so the amount row and its divider are removed from
            // layout.
            tv_maxname.setText("免费\n上门");
            mTvPreviewLName.setText("免\n配\n送");
            mViewCouponTab.setVisibility(View.GONE);
            mLlCouponTab.setVisibility(View.GONE);
        } else if (mCouponBean.getType() == 2) {
            tv_maxname.setText("单品\n免单");
            mTvPreviewLName.setText("单\n品\n免\n单\n券");
            mViewCouponTab.setVisibility(View.GONE);
            mLlCouponTab.setVisibility(View.GONE);
        } else if (mCouponBean.getType() == 3) {
            // Type 3 shows its fee in the amount row but keeps a fixed headline; a type outside 1
            // to 5 matches no branch and leaves these views as the last selection set them.
            tv_maxname.setText("特价券");
            mTvPreviewLName.setText("特\n价\n券");
            mViewCouponTab.setVisibility(View.VISIBLE);
            mLlCouponTab.setVisibility(View.VISIBLE);
            mTvQuanCode.setText("券金额");
            try {
                mTvQuanData.setText(AmountUtils.changeF2Y(mCouponBean.getFee()) + "元");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mTvDesc.setText(mCouponBean.getDesc());
        mTvPreviewDesc.setText(mCouponBean.getDesc());

        // Each new selection resets the issue count to one, which also keeps tv_count non-empty
        // for the count dialog.
        tv_count.setText("1");

        // The minimum-spend row appears only for a positive startUseFee; zero or negative removes
        // it and its divider.
        if (mCouponBean.getStartUseFee() > 0) {
            ll_startUseFee.setVisibility(View.VISIBLE);
            view_startUseFee.setVisibility(View.VISIBLE);
            try {
                tv_startUseFee.setText(AmountUtils.changeF2Y(mCouponBean.getStartUseFee()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ll_startUseFee.setVisibility(View.GONE);
            view_startUseFee.setVisibility(View.GONE);
        }
        // The per-member limit row likewise appears only for a positive limitCount.
        if (mCouponBean.getLimitCount() > 0) {
            ll_limitCount.setVisibility(View.VISIBLE);
            view_limitCount.setVisibility(View.VISIBLE);
            tv_limitCount.setText("" + mCouponBean.getLimitCount());
        } else {
            ll_limitCount.setVisibility(View.GONE);
            view_limitCount.setVisibility(View.GONE);
        }
        List<AvailableService> availableService = mCouponBeanDetails.getAvailableService();
        // The service scope row shows whenever the list is non-null, even if it is empty.
        if (availableService != null) {
            ll_scope.setVisibility(View.VISIBLE);
            view_scope.setVisibility(View.VISIBLE);
        } else {
            ll_scope.setVisibility(View.GONE);
            view_scope.setVisibility(View.GONE);
        }
        // The listener is replaced on every selection so the dialog always shows the services of
        // the latest detail.
        ll_scope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceItemDetailDialog serviceItemDetailDialog = new ServiceItemDetailDialog(HandleCouponActivity.this,
                        R.style.myDialogTheme, availableService);
                serviceItemDetailDialog.show();
            }
        });

    }


    /**
     * Submit view, assigned in initUI; tapping it starts the confirm-and-issue flow.
     */
    private TextView mBtnRechageSubmit;

    /**
     * Layout inflated for this screen.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_handle_coupon;
    }

    /**
     * Routes the submit view to the confirmation step and the count view to the quantity dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_rechage_submit:
                hintIsHandleCard();
                break;
            case R.id.tv_count:
                String countText = tv_count.getText().toString();
                // The dialog opens only when there is a current value to prefill.
                if (countText != null && countText.length() > 0) {
                    try {
                        CreditLineDialog creditLineDialog = new CreditLineDialog(HandleCouponActivity.this, R.style.myDialogTheme,
                                "请填写发券数量", countText, true, "张");
                        creditLineDialog.show();
                        // Forces the soft keyboard to show so the quantity can be typed at once.
                        creditLineDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        creditLineDialog.setOnClickListener(new CreditLineDialog.OnClickListener() {
                            @Override
                            public void backCredLint(String price) {
                                // The returned string is written back as-is; handleCoupon parses
                                // it later.
                                tv_count.setText(price);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Asks for confirmation before issuing, and stops early with a prompt when no coupon is
     * selected.
     */
    private void hintIsHandleCard() {
        if (mCouponBean == null) {
            Toast.makeText(this,"请选中券类型",Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the confirm button calls handleCoupon; cancel just closes the dialog.
        DialogUtils.showMessageDialog(this, R.mipmap.img_error, "是否确定发放" + mCouponBean.getName() + "？", "",
                "取消", "确定", true, new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        handleCoupon();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Sends one request that issues the selected coupon count times to the member.
     */
    private void handleCoupon() {
        String count = tv_count.getText().toString();
        // The count must be an integer string; a value of 0 builds an empty id list and sends an
        // empty string.
        int icount = Integer.valueOf(count);
        List<String> couponIds = new ArrayList<>();
        // The same id is repeated once per coupon to issue, e.g. a count of 3 yields "id,id,id"
        // after joining.
        for (int i = 0; i < icount; i++) {
            couponIds.add(mCouponBean.get_id().get$oid());
        }

        // Targets the member's merchant and user ids from memberBean, with path set to 2.
        OkGo.<LzyResponse<Void>>post(Urls.URL_sendMerchantActivityCoupon)
                .tag(this)
                .params("originalMid", memberBean.getMerchantId().get$oid())
                .params("userId", memberBean.getUserId().get$oid())
                .params("couponIds", ToolsUtils.listToString(couponIds, ","))
                .params("path", 2)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // The event post, RESULT_OK and finish wait until the success bubble has
                        // hidden, so the message is seen before the screen closes.
                        LemonBubble.showRightAutoHide(HandleCouponActivity.this, "发券成功",
                                new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                                EventBus.getDefault().post(new UpDataListEvent(8));
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        // On failure the dialog only dismisses and the screen stays, keeping the
                        // selection and count for another attempt.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(HandleCouponActivity.this, R.mipmap.img_error,
                                "发券失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
