/*
 * Reads the fee, order number and member from its arguments in initView and fills the shared
 * member-card payment layout with them, hiding the password field and its help link. The only
 * action is the submit button, which hands control to the hosting CardPayTabActivity. The fragment
 * must live inside that activity, or the cast fails.
 */
package com.gallerel.xiyijiang.ui.activity.other.pay.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.ui.activity.other.pay.CardPayTabActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;

/**
 * 会员卡支付：手工扣款. The clerk deducts the order fee from the member's card without the
 * member's password (forceFlag true); a short balance is settled by CardPayTabActivity's pay flow
 * (recharge or cash for the rest).
 */
public class AutoRechargeFragment extends BaseFragment {

    private long realFee;

    /**
     * Arguments travel in a Bundle so they survive the fragment being recreated; memberBean must
     * be Serializable and may be null.
     */
    public static Fragment newInstance(long realFee, long orderNo, MemberBean memberBean) {
        AutoRechargeFragment fragment = new AutoRechargeFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("realFee", realFee);
        bundle.putLong("orderNo", orderNo);
        bundle.putSerializable("memberBean", memberBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int onCreateResource() {
        return R.layout.fragment_member_card_pay;
    }

    @Override
    public void initView(View view) {
        realFee = getArguments().getLong("realFee");
        long orderNo = getArguments().getLong("orderNo");
        // May be null, in which case the balance line keeps the layout's own text.
        MemberBean memberBean = (MemberBean) getArguments().getSerializable("memberBean");
        TextView tv_pay_fee = view.findViewById(R.id.tv_pay_fee);
        TextView tv_pay_balance = view.findViewById(R.id.tv_pay_balance);
        TextView tv_pay_order_no = view.findViewById(R.id.tv_pay_order_no);
        Button btn_pay_submit = view.findViewById(R.id.btn_pay_submit);
        // The layout is shared with PassWordFragment, and these two views are hidden because no
        // password is taken here.
        view.findViewById(R.id.edit_pay_pwd).setVisibility(View.GONE);
        view.findViewById(R.id.tv_pwd_problem).setVisibility(View.GONE);
        // Amounts are held as long values and turned into the displayed figure by
        // AmountUtils.changeF2Y, for the fee and the balance alike.
        tv_pay_fee.setText("应付金额：¥" + AmountUtils.changeF2Y(realFee));
        if (memberBean != null) {
            tv_pay_balance.setText("会员余额：¥" + AmountUtils.changeF2Y(memberBean.getBalance()));
        }
        tv_pay_order_no.setText("订单号：" + orderNo);
        btn_pay_submit.setText("确认扣款");
        btn_pay_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No password: the deduction is forced by the clerk.
                ((CardPayTabActivity) getActivity()).memberCancel("", true);
            }
        });
    }
}
