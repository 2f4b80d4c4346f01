/*
 * Debits a member card. initData shows the card passed as the MCardBean extra, with its recharge
 * and gift balances and its discount rates, and wires the submit button to confirmCharge.
 * confirmCharge rejects empty input and opens AmountInputDialog with the card balance and the
 * entered amount; only its confirm callback calls charge. charge parses the amount and sends it
 * negated as the fee, with a signature over userId and that fee. On success it posts
 * UpDataListEvent(8) and finishes; on error it shows the response message in a dialog.
 */
package com.gallerel.xiyijiang.activity.page3.tab1.card;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.DiscountBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.utils.MoneyUtils;
import com.gallerel.xiyijiang.utils.SignUtils;
import com.gallerel.xiyijiang.widget.dialog.AmountInputDialog;

import java.text.NumberFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 会员卡扣款
 */
public class AutoChargeActivity extends BaseActivity {

    private TextView cardNameView;
    private TextView rechargePriceView;
    private TextView givePriceView;
    private EditText priceEdit;
    private EditText descEdit;
    private Button submitButton;
    private LinearLayout giveLayout;
    private LinearLayout discountLayout;
    private TextView discountView;
    private String userId;
    /**
     * Read once in initData from the Intent. It later supplies the balance shown in the confirm
     * dialog and the card id sent with the debit.
     */
    private MCardBean card;

    @Override
    public int getLayoutId() {
        return R.layout.activity_auto_charge;
    }

    @Override
    public void initView() {
        setTitleText("会员卡扣款");
        cardNameView = (TextView) findViewById(R.id.tv_cardName);
        rechargePriceView = (TextView) findViewById(R.id.tv_rprice);
        givePriceView = (TextView) findViewById(R.id.tv_gprice);
        priceEdit = (EditText) findViewById(R.id.edit_kprice);
        descEdit = (EditText) findViewById(R.id.edit_desc);
        submitButton = (Button) findViewById(R.id.btn_chage_submit);
        giveLayout = (LinearLayout) findViewById(R.id.ll_zengsong);
        discountLayout = (LinearLayout) findViewById(R.id.ll_zekou);
        discountView = (TextView) findViewById(R.id.tv_zekou);
    }

    @Override
    public void initData() {
        userId = getIntent().getStringExtra("userId");
        card = (MCardBean) getIntent().getSerializableExtra("MCardBean");
        cardNameView.setText(card.getCardName());
        long r = card.getRechargeBalance();
        long g = card.getGiveBalance();
        try {
            rechargePriceView.setText(MoneyUtils.formatAmount(r));
            // A gift balance of zero or less hides the gift row instead of showing an amount.
            if (g > 0) {
                givePriceView.setText(MoneyUtils.formatAmount(g));
            }else{
                giveLayout.setVisibility(View.GONE);
            }
            List<DiscountBean> discounts = card.getDiscountList();
            if (discounts != null && discounts.size() > 0) {
                StringBuffer str = new StringBuffer();
                int size = discounts.size();
                NumberFormat nf = NumberFormat.getInstance();
                for (int i = 0; i < size; i++) {
                    DiscountBean d = discounts.get(i);
                    // getDiscount is divided by 100.0 and then formatted, so a stored 85 is shown
                    // as 0.85. The values are joined with "、", with none after the last.
                    str.append(nf.format(d.getDiscount() / 100.0));
                    if (i != (size - 1)) {
                        str.append("、");
                    }
                }
                discountView.setText(str.toString());
            } else {
                discountLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCharge();
            }
        });

    }

    private void confirmCharge() {
        // Final, so the dialog callback charges the text that was present when submit was pressed,
        // even if the field changes while the dialog is open.
        final String amount = priceEdit.getText().toString();
        if (amount == null || amount.length() == 0) {
            Toast.makeText(this, "请输入有效金额", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            AmountInputDialog dialog = new AmountInputDialog(this, R.style.myDialogTheme);
            dialog.setOnConfirmListener(new AmountInputDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    charge(amount);
                }
            });
            dialog.show();
            // The dialog shows card.getBalance(), not the recharge or gift balance displayed on
            // this screen.
            dialog.setBalance(MoneyUtils.formatAmount(card.getBalance()));
            dialog.setAmount(amount);
        }catch (Exception e){
        }
    }

    private void charge(String amount) {
        // m is negated both where it enters the signed string and where it is sent as fee, so the
        // two values always agree. Entering 10 and parsing it to m sends fee -m.
        long m = MoneyUtils.parseAmount(amount);
        // 签名由固定盐、用户ID和扣款金额（负数）拼接而成
        com.a.a.i.c<LzyResponse<Void>> request = com.a.a.a_2.<LzyResponse<Void>>b("https://api.laundry.example/acc/soa/appApi/sub")
                .params("sign", SignUtils.sign("SIGN_SALT_PLACEHOLDER" + userId + (-m)))
                .params("userId", userId)
                .params("cardId", card.get_id().get$oid())
                .params("fee", (-m))
                .params("note",descEdit.getText().toString());
        request.execute(new ResponseCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(e<LzyResponse<Void>> response) {
                com.dialog.hqbubble.a_2.a(AutoChargeActivity.this, "扣款成功", new com.dialog.hqbubble.b.a.a_2() {
                    @Override
                    public void d(f dialog, c bubbleView) {
                        super.d(dialog, bubbleView);
                        // Runs inside the bubble callback's d override, after the superclass call
                        // and just before finish, so listeners only hear of the debit once this
                        // step is reached.
                        EventBus.getDefault().post(new UpDataListEvent(8));
                        finish();
                    }
                });
            }

            @Override
            public  void onError(e<LzyResponse<Void>> response) {
                // The error dialog has a fixed title and uses response.d().getMessage() as its
                // body. Its single "关闭" button calls dialog.a(null).
                com.dialog.lemondialog.a_2.c("扣款失败", response.d().getMessage())
                        .a(new b_2[]{
                                new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, d view, b_2 tag) {
                                        dialog.a(null);
                                    }
                                })
                        })
                        .a(AutoChargeActivity.this);
            }
        });
    }
}
