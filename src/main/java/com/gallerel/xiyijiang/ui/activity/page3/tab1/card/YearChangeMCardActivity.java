/*
 * Screen for switching a customer's yearly membership plan (card type 6) to another card. On start
 * it reads the current plan and ids from the intent, fills the labels, then fetches the cards this
 * user may switch to. Tapping the picker row lists those cards. Submit first asks the server to
 * validate the chosen card and entered amount, and only on success builds payment parameters and
 * opens TabPayActivity. When that screen returns RESULT_OK under request code 30, this one passes
 * RESULT_OK back and closes.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.card;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.DiscountBean;
import com.gallerel.xiyijiang.bean.HandleCardBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.MCardBeanList;
import com.gallerel.xiyijiang.bean.RuleBean;
import com.gallerel.xiyijiang.bean.YearMCCardBean;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.pay.TabPayActivity;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.widget.MoneyEditText;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class YearChangeMCardActivity extends BaseActivity implements View.OnClickListener {
    private String userId;
    private LinearLayout ll_paytyep;
    /**
     * Stays null until a card is confirmed in the picker; submitUpgrade checks it before sending
     * anything.
     */
    private HandleCardBean selectedCard;
    /**
     * Built from mCards one for one and in the same order, so a picker position indexes both
     * lists.
     */
    private List<HandleCardBean> handleCards;
    private List<MCardBean> mCards;
    private TextView pay_type, cardNameText, realPriceText, balanceText, giftTitleText;
    private MoneyEditText edit_desc;
    /**
     * Read from the intent and sent to payment both as originalMid in the params and as the
     * merchantId extra.
     */
    private String originalMid;
    private YearMCCardBean yearMCard;
    private boolean isSelectCustomer;

    private CommonAdapter<DiscountBean> mAdapter;

    /**
     * Holds the discount entries of the most recently picked card's first rule; each pick with a
     * non-empty list replaces its contents.
     */
    private ArrayList<DiscountBean> mList;

    @Override
    public void initUI() {
        setToolBarTitle("更换会员权益计划");

        cardNameText = (TextView) findViewById(R.id.tv_cardName);
        realPriceText = (TextView) findViewById(R.id.tv_rprice);
        giftTitleText = (TextView) findViewById(R.id.zengsongTitle);
        balanceText = (TextView) findViewById(R.id.tv_user_balance);
        pay_type = (TextView) findViewById(R.id.pay_type);
        edit_desc = (MoneyEditText) findViewById(R.id.edit_desc);
        ll_paytyep = (LinearLayout) findViewById(R.id.ll_paytyep);

        ((TextView) findViewById(R.id.btn_submit)).setOnClickListener(this);
        ll_paytyep.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mList = new ArrayList<DiscountBean>();
        userId = getIntent().getStringExtra("userId");
        yearMCard = (YearMCCardBean) getIntent().getSerializableExtra("MCardBean");
        originalMid = getIntent().getStringExtra("originalMid");
        userId = getIntent().getStringExtra("userId");
        isSelectCustomer = getIntent().getBooleanExtra("isSelectCustomer", false);
        // Any exception here, such as a missing MCardBean extra leaving yearMCard null, is printed
        // and the labels keep their layout text; the card list is still requested afterwards.
        try {
            cardNameText.setText(yearMCard.getCardName());
            realPriceText.setText(AmountUtils.changeF2Y(yearMCard.getNowFee()) + "元");

            // A cycleGiveType of 0 selects the quarterly-release wording; every other value
            // selects the monthly one.
            if (yearMCard.getCycleGiveType() == 0) {
                giftTitleText.setText(AmountUtils.changeF2Y(yearMCard.getFreeze_consume_gold()) + "元 (分季解冻当期有效)");
            } else {
                giftTitleText.setText(AmountUtils.changeF2Y(yearMCard.getFreeze_consume_gold()) + "元 (分月解冻当期有效)");
            }

            // Prefills the editable amount with the plan's basic fee; submitUpgrade and
            // startPayment both read whatever text is there at submit time.
            edit_desc.setText(AmountUtils.changeF2Y(yearMCard.getBasicFee()));
            // Dividing by 10.0 keeps the fraction, so a stored discount of 85 shows as "8.5折".
            double discount = yearMCard.getDiscount() / 10.0;
            balanceText.setText(discount + "折");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //升级卡类型
        loadUpgradeCards();
    }

    /**
     * Requests the cards of type "6" for this user; tag(this) attaches the request to this
     * activity so it can be cancelled by that tag.
     */
    private void loadUpgradeCards() {
        //获取此客户 可变更的卡列表
        OkGo.<LzyResponse<MCardBeanList>>get(Urls.URL_getCardsByMidAndType)
                .params("types", "6")
                .params("userId", userId)
                .tag(this)
                .execute(new DialogCallback<LzyResponse<MCardBeanList>>(YearChangeMCardActivity.this) {

            @Override
            public void onSuccess(Response<LzyResponse<MCardBeanList>> response) {
                mCards = response.body().getData().getCards();
                // Only a missing or empty list triggers this dialog. Confirming closes the screen.
                // Cancelling keeps the screen open with handleCards left null.
                if (mCards == null || mCards.size() == 0) {
                    DialogUtils.showMessageDialog(YearChangeMCardActivity.this, R.mipmap.img_fail, "暂无可升级的目标卡", "", "关闭", new DialogUtils.MyDialogInterface() {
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
                    return;
                }
                // Each MCardBean becomes a HandleCardBean carrying its name, object id, discount,
                // one-time giving balance and recharge fee.
                handleCards = new ArrayList<HandleCardBean>();
                for (MCardBean cardBean : mCards) {
                    HandleCardBean handleCard = new HandleCardBean(cardBean.getName(), cardBean.get_id().get$oid(),
                            cardBean.getDiscount(), cardBean.getOneGivingBalance(), cardBean.getRechargeFee());
                    handleCards.add(handleCard);
                }

            }

            @Override
            public void onError(Response<LzyResponse<MCardBeanList>> response) {
                // On failure the dialog shows the server's info text; confirming closes the
                // screen, while cancelling leaves it open with handleCards null, so the picker row
                // does nothing.
                HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(YearChangeMCardActivity.this, R.mipmap.img_error, "可变更卡列表获取失败", exception.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * 升级会员权益计划
     */
    private void submitUpgrade() {
        // The amount is converted before the selection check, so an empty selection still stops
        // here with only a toast.
        String addFee = AmountUtils.changeY2F(edit_desc.getText().toString());
        if (selectedCard == null) {
            Toast.makeText(this, "请选择卡类型", Toast.LENGTH_SHORT).show();
            return;
        }
        // merchantId and employeeId come from SPUtils and fall back to an empty string when
        // nothing is stored.
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("merchantId", (String) SPUtils.get(YearChangeMCardActivity.this, "merchantId", ""));
        params.put("cardId", selectedCard.getId());
        params.put("addFee", addFee);
        params.put("employeeId", (String) SPUtils.get(this, "employeeId", ""));
        JSONObject jsonObject = new JSONObject(params);
        // This call only validates the plan change; its response body is not read, and success is
        // the only path that reaches startPayment.
        OkGo.<LzyResponse<Void>>post("https://gw.merchant.example/merchant/acc/soa/PMCard/mina/svip/validateCardPlan").tag(this).upJson(jsonObject).execute(new DialogCallback<LzyResponse<Void>>(YearChangeMCardActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                startPayment();

            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                // Both buttons just dismiss, keeping the screen and the current selection so the
                // user can change the amount or card and submit again.
                DialogUtils.showMessageDialog(YearChangeMCardActivity.this, R.mipmap.img_error, "会员卡变更失败", exception.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * Called only from the validation success callback, by which point selectedCard is set;
     * yearMCard must also be non-null here.
     */
    private void startPayment() {
        String addFee = AmountUtils.changeY2F(edit_desc.getText().toString());
        // The target card's one-time giving balance is used as the fee and is also part of the
        // sign.
        long goldNum = selectedCard.getOneGivingBalance();
        HttpParams params = new HttpParams();
        params.put("userId", userId);
        // The sign is MD5Utils.encode of the constant followed by userId and goldNum as text; for
        // userId "u1" and goldNum 500 the constant is followed by "u1500".
        params.put("sign", MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + userId + goldNum));
        // cardId identifies the plan being replaced and newCardId the chosen target.
        params.put("cardId", yearMCard.getPMCardId());
        params.put("newCardId", selectedCard.getId());
        params.put("fee", goldNum);
        params.put("addFee", addFee);
        // No gift, rule or recharge count applies to a plan switch; cardType 6 matches the types
        // filter used when loading cards.
        params.put("giveFee", 0);
        params.put("ruleId", "");
        params.put("rechargeCount", "");
        params.put("cardType", 6);
        params.put("rechargePath", "1");
        params.put("cardName", yearMCard.getCardName());
        params.put("originalMid", originalMid);
        Intent intent = new Intent(YearChangeMCardActivity.this, TabPayActivity.class);
        intent.putExtra("httpParams", params);
        intent.putExtra("isGZ", 2);
        intent.putExtra("merchantId", originalMid);
        intent.putExtra("userId", userId);
        // Both URL extras point to the same plan-replacement endpoint.
        intent.putExtra("httpUrl", Urls.URL_newpay_svipReplacePlan);
        intent.putExtra("httpUrlWZ", Urls.URL_newpay_svipReplacePlan);
        // Request code 30 is the one onActivityResult checks.
        startActivityForResult(intent, 30);

    }

    /**
     * 选择卡类型
     */
    private void showCardPicker() {
        // Reached only when handleCards is non-null, since onClick checks it first.
        DialogUtils.showDataBeanListDialog(this, handleCards, "选择会员卡名称", new DialogUtils.MyDialogIdInterface() {
            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void determine(Dialog dialog, int position) {
                dialog.dismiss();
                // The same position is valid for mCards because both lists were filled in the same
                // loop.
                selectedCard = handleCards.get(position);
                pay_type.setText(selectedCard.getPickerViewText());
                //打折附加费
                List<RuleBean> rules = mCards.get(position).getRule();
                if (rules != null && rules.size() > 0) {
                    List<DiscountBean> discountBeans = rules.get(0).getDiscountList();
                    if (discountBeans != null && discountBeans.size() > 0) {
                        mList.clear();
                        mList.addAll(discountBeans);
                        // The list view is refreshed only when an adapter has been set.
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled payment, is ignored and this screen stays open.
        if (requestCode == 30 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_paytyep:
                // handleCards is assigned only when the card list has loaded.
                if (handleCards != null) {
                    showCardPicker();
                }
                break;
            case R.id.btn_submit:
                submitUpgrade();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_year_change_mcard;
    }
}
