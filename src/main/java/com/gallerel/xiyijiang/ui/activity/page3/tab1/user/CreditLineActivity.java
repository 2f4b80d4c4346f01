/*
 * Shows a member's current credit line, read from the MemberBean passed in the Intent, and opens
 * CreditLineDialog to enter a new one. The dialog opens pre-filled with the current amount,
 * formatted through AmountUtils.changeF2YAndZero. The value the dialog returns goes to
 * setMemberCreditLine.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.user;

import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.widget.dialog.CreditLineDialog;

/*
 * Describe:会员信用额度页面
 */
public class CreditLineActivity extends BaseActivity {

    private TextView mBtnRechage;
    private TextView mTvCred;
    private MemberBean memberBean;

    @Override
    public void initUI() {
        setToolBarTitle("信用额度");
        mBtnRechage = findViewById(R.id.btn_rechage_submit);
        mTvCred = findViewById(R.id.tv_cred);
    }

    @Override
    public void initData() {
        memberBean = (MemberBean) getIntent().getSerializableExtra("memberBean");
        // memberBean must be present in the Intent, because getCreditLine is called on it without
        // a null check.
        long creditLine = memberBean.getCreditLine();
        // The click listener is set inside the same try as the formatting, so if formatting
        // throws, the button gets no listener.
        try {
            mTvCred.setText(AmountUtils.changeF2YAndZero(creditLine));

            //点击修改信用额度
            mBtnRechage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The dialog is pre-filled with the same formatted value shown in mTvCred.
                        // creditLine is captured from initData and is not re-read on later clicks.
                        CreditLineDialog creditLineDialog = new CreditLineDialog(CreditLineActivity.this, R.style.myDialogTheme, "请填写信用额度", AmountUtils.changeF2YAndZero(creditLine));
                        creditLineDialog.show();
                        // The soft-input mode is set on the dialog's window after show(), so the
                        // keyboard appears at once for entering the amount.
                        creditLineDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        creditLineDialog.setOnClickListener(new CreditLineDialog.OnClickListener() {
                            @Override
                            public void backCredLint(String price) {
                                setMemberCreditLine(price);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_credit_line;
    }

    private void setMemberCreditLine(String price) {
    }
}
