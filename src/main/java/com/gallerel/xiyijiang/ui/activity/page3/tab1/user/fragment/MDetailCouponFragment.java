/*
 * Shows one member's coupons as a list inside the member detail screen, opens the coupon screen
 * when a row is tapped, and reports the total coupon count back to the host. getInstance stores
 * the member id, originalMid, name and phone both in fields and in the arguments bundle. initView
 * reads them back and builds the adapter, and onFragmentFirstVisible starts the single POST
 * request. The success callback refills the shared couponList, refreshes the adapter and the empty
 * view, then calls setCouponNum on the host, which must be a MemberDetailActivity for the cast to
 * succeed.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.user.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.CouponsBean;
import com.gallerel.xiyijiang.bean.CouponsList;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.coupon.CouponActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.MemberDetailActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.AutoListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class MDetailCouponFragment extends BaseFragment {

    private AutoListView mAListCoupons;
    /**
     * Backing list shared by the adapter and the item click handler; it is cleared and refilled in
     * place so the adapter keeps the same reference.
     */
    private List<CouponsBean> couponList = new ArrayList<>();
    private CommonAdapter couponAdapter;

    /**
     * The values are also kept in the arguments bundle, so a fragment instance recreated by the
     * system restores all four in initView.
     */
    public static MDetailCouponFragment getInstance(String useId, String originalMid, String name, String phone) {

        MDetailCouponFragment frag = new MDetailCouponFragment();
        frag.useId = useId;
        frag.originalMid = originalMid;
        frag.name = name;
        frag.phone = phone;
        Bundle args = new Bundle();
        args.putString("useId", useId);
        args.putString("originalMid", originalMid);
        args.putString("name", name);
        args.putString("phone", phone);
        frag.setArguments(args);
        return frag;

    }

    private String useId;
    private String originalMid;
    private String name;
    private String phone;
    private LinearLayout ll_empty;

    @Override
    public int onCreateResource() {
        return R.layout.fragment_mdetail_coupon;
    }


    @Override
    public void initView(View view) {
        // Reading the bundle again covers instances the system recreated with the no-argument
        // constructor, where the fields set by getInstance are still null.
        Bundle args = getArguments();
        if (args != null) {
            useId = args.getString("useId");
            originalMid = args.getString("originalMid");
            name = args.getString("name");
            phone = args.getString("phone");
        }
        mAListCoupons = (AutoListView) view.findViewById(R.id.alist_coupons);
        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        // Each row is filled by convert according to the coupon's type code; the start-fee line is
        // hidden first and shown again only by the branches that check it, so a row view filled
        // earlier doesn't keep that line.
        couponAdapter = new CommonAdapter<CouponsBean>(getContext(), couponList, R.layout.item_member_coupon) {
            @Override
            public void convert(ViewHolder helper, CouponsBean mCouponBean) {
                int count = mCouponBean.getCount();
                // The badge appears only for counts above one; a count of 1 or 0 hides it.
                if (count > 1) {
                    helper.setVisibility(R.id.tv_ccount, View.VISIBLE);
                    helper.setText(R.id.tv_ccount, count + "");
                } else {
                    helper.setVisibility(R.id.tv_ccount, View.GONE);
                }
                helper.setText(R.id.tv_name, mCouponBean.getName());
                //隐藏最低免费
                helper.setVisibility(R.id.tv_startuseFee, View.GONE);
                // Types 5, 1 and 3 may show a minimum-spend line, and types 4 and 2 use fixed
                // labels; any other type leaves both name views with whatever text they already
                // held.
                if (mCouponBean.getType() == 5) {
                    //小名
                    helper.setText(R.id.tv_lname, "折\n扣\n券");
                    NumberFormat nf = NumberFormat.getInstance();
                    //大名
                    double discount = mCouponBean.getDiscount();
                    // The discount is divided by ten and formatted with the default NumberFormat,
                    // which drops trailing zeros: 85 gives "8.5折" and 80 gives "8折".
                    String realDiscount = nf.format(discount / 10);
                    helper.setText(R.id.tv_maxname, realDiscount + "折");
                    //最低免费
                    long startFee = mCouponBean.getStartUseFee();
                    if (startFee > 0) {
                        try {
                            helper.setVisibility(R.id.tv_startuseFee, View.VISIBLE);
                            // Exceptions from AmountUtils.changeF2Y are caught and only printed,
                            // so one row's failure does not stop the list from binding.
                            helper.setText(R.id.tv_startuseFee, "满" + AmountUtils.changeF2Y(startFee) + "元可用");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (mCouponBean.getType() == 1) {
                    //小名
                    helper.setText(R.id.tv_lname, "现\n金\n券");
                    //大名
                    long fee = mCouponBean.getFee();
                    try {
                        SpannableString spannableString = new SpannableString(AmountUtils.changeF2Y(fee) + "元");
                        // Only the last character, the trailing "元", is drawn at 0.6 of the normal
                        // text size.
                        spannableString.setSpan(new RelativeSizeSpan(0.6f), spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        helper.setText(R.id.tv_maxname, spannableString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //最低免费
                    long startFee = mCouponBean.getStartUseFee();
                    if (startFee > 0) {
                        try {
                            helper.setVisibility(R.id.tv_startuseFee, View.VISIBLE);
                            helper.setText(R.id.tv_startuseFee, "满" + AmountUtils.changeF2Y(startFee) + "元可用");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (mCouponBean.getType() == 4) {
                    helper.setText(R.id.tv_maxname, "免费\n上门");
                    helper.setText(R.id.tv_lname, "免\n配\n送");
                } else if (mCouponBean.getType() == 2) {
                    helper.setText(R.id.tv_lname, "单\n品\n免\n单");
                    helper.setText(R.id.tv_maxname, "单品\n免单");
                } else if (mCouponBean.getType() == 3) {
                    helper.setText(R.id.tv_lname, "特\n价\n券");
                    helper.setText(R.id.tv_maxname, "特价券");
                    long startFee = mCouponBean.getStartUseFee();
                    if (startFee > 0) {
                        try {
                            helper.setVisibility(R.id.tv_startuseFee, View.VISIBLE);
                            helper.setText(R.id.tv_startuseFee, "满" + AmountUtils.changeF2Y(startFee) + "元可用");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A null or empty description hides the description view.
                if (!TextUtils.isEmpty(mCouponBean.getDesc())) {
                    helper.setVisibility(R.id.tv_desc, View.VISIBLE);
                    helper.setText(R.id.tv_desc, mCouponBean.getDesc());
                } else {
                    helper.setVisibility(R.id.tv_desc, View.GONE);
                }
                // Start and end dates are joined with a full-width tilde; both time objects must
                // be non-null, because get$date is called on each of them.
                helper.setText(R.id.tv_date, ToolsUtils.getDataYMD(mCouponBean.getStartTime().get$date()) + "～" + ToolsUtils.getDataYMD(mCouponBean.getEndTime().get$date()));

            }
        };
        mAListCoupons.setAdapter(couponAdapter);
        mAListCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CouponActivity.class);
                intent.putExtra("userId", useId);
                intent.putExtra("originalMid", originalMid);
                // The tapped coupon's own id is sent as couponId, together with the member data
                // restored in initView.
                intent.putExtra("couponId", couponList.get(position).get_id().get$oid());
                intent.putExtra("name", name);
                intent.putExtra("phone", phone);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // This hook is the only caller of the request shown here, so the list loads when the
        // fragment first becomes visible rather than in initView.
        getCouponListByUserId();

    }

    public void getCouponListByUserId() {
        // Tagging the request with this fragment lets OkGo cancel it by tag.
        PostRequest request = OkGo.post("https://api.laundry.example/acc/soa/appApi/getCouponListByUserId").tag(this);
        request.params("userId", useId);
        request.execute(new JsonCallback<LzyResponse<CouponsList>>() {
            @Override
            public void onSuccess(Response<LzyResponse<CouponsList>> response) {
                // The host is checked before any views are touched, because the reply can arrive
                // after the activity started finishing; isDestroyed exists only from API 17, hence
                // the version check.
                final MemberDetailActivity mActivity = (MemberDetailActivity) getActivity();
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (mActivity.isDestroyed()) {
                        return;
                    }
                }
                // The list is replaced, not appended to, so a null coupon array from the server
                // leaves it empty and shows the empty view.
                couponList.clear();
                List<CouponsBean> tempCouponList = response.body().getData().getCoupons();
                if (tempCouponList != null) {
                    couponList.addAll(tempCouponList);
                }
                couponAdapter.notifyDataSetChanged();
                if (couponList.size() == 0) {
                    ll_empty.setVisibility(View.VISIBLE);
                } else {
                    ll_empty.setVisibility(View.GONE);
                }
                // The total sums each bean's count, so two beans with counts 2 and 1 report 3, not
                // 2.
                int couponNum = 0;
                for (CouponsBean mCouponBean : couponList) {
                    couponNum += mCouponBean.getCount();
                }
                mActivity.setCouponNum(couponNum);
            }

            @Override
            public void onError(Response<LzyResponse<CouponsList>> response) {
                // Without an attached activity there is nowhere to show the dialog.
                if (getActivity() == null) {
                    return;
                }
                HttpErrorException mHttpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // The dialog's confirm button closes the whole host screen, while cancel only
                // dismisses the dialog.
                DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, "优惠券列表获取失败", mHttpErrorException.getInfo(), "关闭",
                        new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                getActivity().finish();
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
    public void onDestroy() {
        OkLogger.i("testMDetailCard:onDestroy");
        super.onDestroy();
    }
}
