/*
 * Builds the password-entry variant of the shared member-card payment layout from the fee and
 * member in its arguments, hiding the order-number line. Submit checks that exactly six characters
 * were typed, then hands the password to the hosting CardPayTabActivity. That activity must be the
 * fragment's host for the cast to work. The edit field is kept so the activity can later clear it
 * through finishError.
 */
package com.gallerel.xiyijiang.ui.activity.other.pay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.ui.activity.other.pay.CardPayTabActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.TutorialActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;

/**
 * 会员卡支付：密码支付. The member types the card's 6-digit payment password; the server checks
 * it (forceFlag false). CardPayTabActivity calls finishError when the payment was not made, which
 * clears the password for another try.
 */
public class PassWordFragment extends BaseFragment {

    /**
     * Set in initView and null until the view exists, which finishError guards against.
     */
    private EditText edit_pay_pwd;

    /**
     * Unlike AutoRechargeFragment, it takes no order number, since that line is hidden here.
     */
    public static Fragment newInstance(long realFee, MemberBean memberBean) {
        PassWordFragment fragment = new PassWordFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("realFee", realFee);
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
        // Read once here; the fee is only displayed, never sent by this fragment.
        long realFee = getArguments().getLong("realFee");
        MemberBean memberBean = (MemberBean) getArguments().getSerializable("memberBean");
        TextView tv_pay_fee = view.findViewById(R.id.tv_pay_fee);
        TextView tv_pay_balance = view.findViewById(R.id.tv_pay_balance);
        Button btn_pay_submit = view.findViewById(R.id.btn_pay_submit);
        edit_pay_pwd = view.findViewById(R.id.edit_pay_pwd);
        view.findViewById(R.id.tv_pay_order_no).setVisibility(View.GONE);
        // Caps typing at six characters, while the click handler still checks for exactly six.
        edit_pay_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        tv_pay_fee.setText("应付金额：¥" + AmountUtils.changeF2Y(realFee));
        if (memberBean != null) {
            tv_pay_balance.setText("会员余额：¥" + AmountUtils.changeF2Y(memberBean.getBalance()));
        }
        btn_pay_submit.setText("确认支付");
        // help for a member who has no password or forgot it: the store's official account (TutorialActivity)
        view.findViewById(R.id.tv_pwd_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TutorialActivity.class));
            }
        });
        btn_pay_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so surrounding spaces do not count. For example, "12345 " becomes
                // five characters and is refused with the toast.
                String pwd = edit_pay_pwd.getText().toString().trim();
                if (pwd.length() != 6) {
                    Toast.makeText(getActivity(), "请输入6位支付密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                ((CardPayTabActivity) getActivity()).memberCancel(pwd, false);
            }
        });
    }

    /**
     * The payment was cancelled or refused: the password is cleared for a new entry.
     */
    public void finishError() {
        // May be called before the view is created, in which case there is nothing to clear.
        if (edit_pay_pwd != null) {
            edit_pay_pwd.setText("");
        }
    }
}
