/*
 * Shows a member's credit line and lets the user replace it. The member from the "memberBean"
 * intent extra provides the current limit, which is displayed formatted and used to prefill
 * InputDialog2. Confirming the dialog passes its text to submitCreditLine, which sends it with the
 * member's id to ApiUrls.SET_CREDIT_LINE. Success shows a bubble whose callback posts
 * UpDataListEvent(8) and closes the screen. Failure shows the server message in a dialog and
 * leaves the screen open.
 */
package com.gallerel.xiyijiang.activity.page3.tab1.user;

import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.a.a.h.e;
import com.dialog.hqbubble.c;
import com.dialog.hqbubble.f;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.d;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.api.ApiUrls;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.utils.MoneyUtils;
import com.gallerel.xiyijiang.widget.dialog.InputDialog2;

import org.greenrobot.eventbus.EventBus;

public class CreditLineActivity extends BaseActivity {
    private TextView submitButton;
    private TextView creditText;
    private MemberBean memberBean;

    @Override
    public void initViews() {
        setTitleText("信用额度");
        submitButton = (TextView) findViewById(R.id.btn_rechage_submit);
        creditText = (TextView) findViewById(R.id.tv_cred);

    }

    @Override
    public void initData() {
        memberBean = (MemberBean) getIntent().getSerializableExtra("memberBean");
        // Read once, so reopening the dialog after a failed submit still prefills the limit loaded
        // at startup, not the last value typed.
        final long creditLine = memberBean.getCreditLine();
        // A single try covers both the formatting and the listener setup, so if formatting throws,
        // the button is left with no click listener.
        try {
            creditText.setText(MoneyUtils.format(creditLine));
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {try {
                    InputDialog2 dialog = new InputDialog2(CreditLineActivity.this, R.style.myDialogTheme, "请填写信用额度", MoneyUtils.format(creditLine));
                    dialog.show();
                    // Forces the soft keyboard to show with the dialog, so the amount can be typed
                    // straight away.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    dialog.setOnInputConfirmListener(new InputDialog2.OnInputConfirmListener() {
                        @Override
                        public void onConfirm(String money) {
                            submitCreditLine(money);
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

    /**
     * money is the dialog's text, and MoneyUtils.parse converts it into the creditLine string sent
     * to the server. Nothing on screen changes before the server answers, and memberBean keeps the
     * old limit either way.
     */
    private void submitCreditLine(String money) {
        String creditLine = MoneyUtils.parse(money);
        com.a.a.i.c<LzyResponse<Void>> params = com.a.a.a_2.<LzyResponse<Void>>b(ApiUrls.SET_CREDIT_LINE)
                .tag(this)
                .params("userId", memberBean.getUserId().get$oid())
                .params("creditLine", creditLine);
        params.execute(new ResponseCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(e<LzyResponse<Void>> response) {
                com.dialog.hqbubble.a_2.a(CreditLineActivity.this, "设置成功", new com.dialog.hqbubble.b.a.a_2() {
                    @Override
                    public void d(f dialog, c button) {
                        // Runs from the bubble's callback, so the screen closes only after the
                        // bubble has been handled. Other screens receive the event first.
                        EventBus.getDefault().post(new UpDataListEvent(8));
                        CreditLineActivity.this.finish();
                    }
                });
            }

            @Override
            public void onError(e<LzyResponse<Void>> response) {
                com.dialog.lemondialog.a_2.c("设置失败", response.d().getMessage())
                        .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                            @Override
                            public void a(g dialog, d view, b_2 button) {
                                dialog.a(null);
                            }
                        })}).a(CreditLineActivity.this);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_credit_line;
    }
}
