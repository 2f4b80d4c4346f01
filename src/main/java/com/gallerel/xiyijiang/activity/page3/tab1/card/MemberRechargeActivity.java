/*
 * Runs a screen for topping up a member card. It reads a user id, a card and a caller type from
 * the launching intent, fetches the card's details, then fetches that card's recharge rules and
 * shows them in a three-column grid with the first rule selected. Choosing a rule fills the
 * recharge amount, the gift amount, the discount list and the usable-service line; the user can
 * still edit both amounts by tapping them and picks a payment type from a picker. Submitting
 * checks the rule, payment type and amount, asks for confirmation and then sends the recharge
 * request. The state these steps share is selectedRule, rechargeType, memberCard and discountList,
 * which backs discountAdapter.
 */
package com.gallerel.xiyijiang.activity.page3.tab1.card;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.gallerel.xiyijiang.bean.DiscountBean;
import com.gallerel.xiyijiang.bean.HandleCardBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCCardBean;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.RuleBean;
import com.gallerel.xiyijiang.bean.RulesListBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.service.VoiceService;
import com.gallerel.xiyijiang.utils.MoneyUtils;
import com.gallerel.xiyijiang.utils.SignUtils;
import com.gallerel.xiyijiang.widget.AutoGridView;
import com.gallerel.xiyijiang.widget.AutoListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.DiscountDialog;
import com.gallerel.xiyijiang.widget.dialog.InputDialog2;
import com.gallerel.xiyijiang.widget.dialog.RechargeSuccessDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MemberRechargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Payment-type picker built in initPickerView from payTypeItems; the payment row's click
     * handler calls into it.
     */
    private com.bigkoo.pickerview.a_2 pickerView;

    private AutoGridView packageGridView;
    /**
     * Taken from the "userId" intent extra and sent with the card-detail, rule-list and recharge
     * requests, and folded into the recharge signature.
     */
    private String userId;
    private TextView giveAmountText, submitButton, payTypeText, rechargeAmountText, cardNameText, balanceText;
    private LinearLayout giveLayout, payTypeLayout;
    private View giveDivider;
    /**
     * Payment code sent as "rechargeType". It starts at 1, the code of the first picker item, and
     * is overwritten with the picked item's code.
     */
    private int rechargeType = 1;
    /**
     * The order of this list is the picker's option order, so the picker callback uses its option
     * index straight into this list.
     */
    private List<HandleCardBean> payTypeItems;

    /**
     * Starts as the card passed in the intent and is replaced by the card from the detail
     * response. Its _id is sent as cardId for detail and recharge, its getCardId() is sent for the
     * rule list, and it is returned as the result when fromType is 1.
     */
    private MCardBean memberCard;
    /**
     * Null until the rule list loads and one rule is chosen; selectRule and the grid click handler
     * clear the old rule's select flag before setting the new one's.
     */
    private RuleBean selectedRule;
    private AutoListView discountListView;
    /**
     * Backing list of discountAdapter. It is cleared and refilled in place on each rule choice so
     * the adapter keeps the same list reference.
     */
    private List<DiscountBean> discountList;
    private TextView areaText;
    private View areaDivider;
    private LinearLayout areaLayout;
    private CommonAdapter<DiscountBean> discountAdapter;
    /**
     * The "type" intent extra, 0 when absent; the value 1 makes a successful recharge return the
     * card as the activity result instead of posting a list event.
     */
    private int fromType;
    private TextView hintText;

    /**
     * Binds the views and makes the two amount labels editable through an input dialog; initData
     * relies on the fields bound here.
     */
    @Override
    public void initView() {
        setTitleText("会员卡充值");
        packageGridView = (AutoGridView) findViewById(R.id.agridview_packagelist);
        rechargeAmountText = (TextView) findViewById(R.id.tv_rprice);
        cardNameText = (TextView) findViewById(R.id.tv_user_cardname);
        balanceText = (TextView) findViewById(R.id.tv_user_balance);
        giveAmountText = (TextView) findViewById(R.id.tv_gprice);
        giveLayout = (LinearLayout) findViewById(R.id.ll_zengsong);
        giveDivider = findViewById(R.id.view_zengsong);
        payTypeLayout = (LinearLayout) findViewById(R.id.ll_paytyep);
        payTypeText = (TextView) findViewById(R.id.pay_type);
        submitButton = (TextView) findViewById(R.id.btn_rechage_submit);
        discountListView = (AutoListView) findViewById(R.id.ll_zhekoulist);
        areaText = (TextView) findViewById(R.id.tv_zfanwei);
        areaDivider = findViewById(R.id.view_zview);
        areaLayout = (LinearLayout) findViewById(R.id.ll_zview);
        hintText = (TextView) findViewById(R.id.hintmenoy);

        // Rule grid shows three rules per row.
        packageGridView.setNumColumns(3);

        // Tapping the amount opens a dialog prefilled with the current amount; nothing opens while
        // the label is still empty, so edits only work once a rule has filled it.
        rechargeAmountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Strips the currency sign so the dialog shows just the number, e.g. "¥50" becomes
                // "50".
                String input = rechargeAmountText.getText().toString().replace("¥", "");
                if (input != null && input.length() > 0) {
                    try {
                        final InputDialog2 inputDialog = new InputDialog2(MemberRechargeActivity.this, R.style.myDialogTheme, "请填写充值金额", input);
                        inputDialog.show();
                        // Keeps the soft keyboard showing so the amount can be typed at once.
                        inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        inputDialog.setOnInputConfirmListener(new InputDialog2.OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                // The confirmed text is written back unchecked with the sign
                                // re-added; submitRecharge parses and validates it later.
                                rechargeAmountText.setText("¥" + text);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // Same editing flow for the gift amount. When a rule has no gift the row is hidden, but
        // the label still holds a formatted zero.
        giveAmountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String input = giveAmountText.getText().toString().replace("¥", "");
                if (input != null && input.length() > 0) {
                    try {
                        final InputDialog2 inputDialog = new InputDialog2(MemberRechargeActivity.this, R.style.myDialogTheme, "请填写赠送金额", input);
                        inputDialog.show();
                        inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        inputDialog.setOnInputConfirmListener(new InputDialog2.OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                giveAmountText.setText("¥" + text);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Reads the intent extras, sets up payment options, the picker, click listeners and the
     * discount list adapter, then starts the card-detail request that leads to the rule list.
     */
    @Override
    public void initData() {
        fromType = getIntent().getIntExtra("type", 0);
        userId = getIntent().getStringExtra("userId");
        // Must be non-null with an _id, because the detail request below reads its id straight
        // away.
        memberCard = (MCardBean) getIntent().getSerializableExtra("MCardBean");
        payTypeItems = new ArrayList<>();
        // Payment codes offered are 1, 3 and 4; the picker writes the chosen code into
        // rechargeType.
        payTypeItems.add(new HandleCardBean("现金收款", 1));
        payTypeItems.add(new HandleCardBean("支付宝收款", 3));
        payTypeItems.add(new HandleCardBean("微信收款", 4));
        initPickerView();

        areaText.setOnClickListener(this);
        payTypeLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        discountList = new ArrayList<>();
        // Each discount row shows its usable services and its rate.
        discountAdapter = new CommonAdapter<DiscountBean>(MemberRechargeActivity.this, discountList, R.layout.item_zekou) {
            @Override
            public void convert(ViewHolder viewHolder, final DiscountBean item) {
                // Builds a summary such as "A全部、B部分" from services A (all) and B (partial), joined
                // by "、" with none after the last; an empty or null list gives "无".
                List<DiscountBean.AvailableServiceBean> services = item.getAvailableService();
                StringBuffer stringBuffer = new StringBuffer();
                if (services != null && services.size() > 0) {
                    int count = services.size();
                    for (int i = 0; i < count; i++) {
                        DiscountBean.AvailableServiceBean serviceBean = services.get(i);
                        String serviceName = serviceBean.getName();
                        boolean available = serviceBean.isIsAll();
                        stringBuffer.append(serviceName);
                        if (available) {
                            stringBuffer.append("全部");
                        } else {
                            stringBuffer.append("部分");
                        }
                        if (i != count - 1) {
                            stringBuffer.append("、");
                        }
                    }
                } else {
                    stringBuffer.append("无");
                }
                viewHolder.setText(R.id.tv_myarea, stringBuffer.toString());
                // Discount is stored as a whole number and divided by 100 for display, e.g. 85
                // becomes 0.85 and 100 becomes 1.
                viewHolder.setText(R.id.tv_zhekou, NumberFormat.getInstance().format(item.getDiscount() / 100.0));
                // Only rows that list services get a tap handler, and it opens DiscountDialog with
                // just this one entry.
                if (!stringBuffer.toString().equals("无")) {
                    viewHolder.setOnClickListener(R.id.tv_myarea, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<DiscountBean> list = new ArrayList<>();
                            list.add(item);
                            new DiscountDialog(MemberRechargeActivity.this, R.style.myDialogTheme, list).show();
                        }
                    });
                }
            }
        };
        discountListView.setAdapter(discountAdapter);

        // Starts the load chain: card detail first, then the rule list from its handler.
        loadMemberCard(memberCard.get_id().get$oid());
    }

    /**
     * Requests the card detail for this user and card. Handler a replaces memberCard, shows the
     * card name and, only when the recharge balance is positive, the balance and renewal-start
     * hint, then calls loadRules; handler b shows the server message in a dialog.
     */
    public void loadMemberCard(String cardId) {
        com.a.a.a_2.<LzyResponse<MCCardBean>>a(ApiUrls.MEMBER_CARD_DETAIL)
                .tag(this)
                .params("userId", userId)
                .params("cardId", cardId)
                .execute(new ResponseCallback<LzyResponse<MCCardBean>>(this) {
                    @Override
                    public void a(e<LzyResponse<MCCardBean>> response) {
                        // Later steps read the card from this response, including getCardId() in
                        // loadRules and the services in selectRule.
                        memberCard = response.c().data.getCard();
                        cardNameText.setText(memberCard.getCardName());
                        // With a zero or negative balance the balance and hint views keep whatever
                        // the layout sets.
                        if (memberCard.getRechargeBalance() > 0) {
                            try {
                                balanceText.setText(MoneyUtils.formatMoney(memberCard.getRechargeBalance()));
                                hintText.setText("提示：续费起点金额" + MoneyUtils.formatMoney(memberCard.getRenewStartFee()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Rules are fetched only after the detail arrives, since loadRules reads
                        // the card just stored.
                        loadRules();
                    }

                    @Override
                    public void b(e<LzyResponse<MCCardBean>> response) {
                        // The close button on this failure dialog passes null and leaves the
                        // activity open, unlike the rule and recharge failures.
                        com.dialog.lemondialog.a_2.c("会员卡详情获取失败", response.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, d button02, b_2 buttonInfo) {
                                        dialog.a((g.a) null);
                                    }
                                })}).a(MemberRechargeActivity.this);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_recharge;
    }

    /**
     * Handles the three views registered in initData: payment row, submit button and service-range
     * text.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_paytyep:
                pickerView.e();
                break;
            case R.id.btn_rechage_submit:
                submitRecharge();
                break;
            // Builds the dialog from the card's own discount and services, not from the selected
            // rule's discount list.
            case R.id.tv_zfanwei:
                List<DiscountBean> list = new ArrayList<>();
                DiscountBean item = new DiscountBean();
                item.setDiscount(memberCard.getDiscount());
                item.setAvailableService(memberCard.getAvailableService());
                list.add(item);
                new DiscountDialog(MemberRechargeActivity.this, R.style.myDialogTheme, list).show();
                break;
        }
    }

    /**
     * Checks in order: a rule is chosen, a payment code is set, the amount parses above zero. Each
     * failure shows a toast and stops.
     */
    private void submitRecharge() {
        if (selectedRule == null) {
            Toast.makeText(MemberRechargeActivity.this, "请选择充值规则", Toast.LENGTH_SHORT).show();
            return;
        }
        if (rechargeType == 0) {
            Toast.makeText(MemberRechargeActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
            return;
        }

        // Reads the label text with its "¥" prefix and hands it to parseMoney.
        String rechargeFee = rechargeAmountText.getText().toString();
        final long rechargeAmount = MoneyUtils.parseMoney(rechargeFee);
        if (rechargeAmount <= 0) {
            Toast.makeText(MemberRechargeActivity.this, "请填写有效充值金额", Toast.LENGTH_SHORT).show();
            return;
        }
        // The gift amount is not range-checked; whatever parseMoney returns is shown and sent.
        String giveFee = giveAmountText.getText().toString();
        final long giveAmount = MoneyUtils.parseMoney(giveFee);
        StringBuffer stringBuffer = new StringBuffer();
        // Uses the raw label text, so a label of "¥100" gives "充值金额¥100元".
        stringBuffer.append("是否进行充值\n充值金额" + rechargeFee + "元");
        // The gift part is added only when the parsed gift is above zero.
        if (giveAmount > 0) {
            stringBuffer.append("，赠送金额" + giveFee + "元");
        }
        com.dialog.lemondialog.a_2.b(stringBuffer.toString(), "")
                .a(new b_2[]{new b_2("取消", new com.dialog.lemondialog.b.a() {
                            @Override
                            public void a(g dialog, d view, b_2 action) {
                                dialog.a((g.a) null);
                            }
                        }
                )})
                .a(new b_2[]{new b_2("确定", -65536, new com.dialog.lemondialog.b.a() {
                            @Override
                            public void a(g dialog, d view, b_2 action) {
                                // The recharge call sits in the g.a callback handed to dialog.a
                                // here, while cancel hands it null.
                                dialog.a(new g.a() {
                                    @Override
                                    public void a() {
                                        recharge(rechargeAmount, giveAmount);
                                    }
                                });
                            }
                        }
                )}).a(this);
    }

    /**
     * Sends the recharge with the parsed amounts, the card's _id, the selected rule's id, the
     * payment code and a fixed rechargePath of "1"; callers must have a selected rule, which
     * submitRecharge checks.
     */
    private void recharge(long rechargeAmount, long giveAmount) {
        com.a.a.a_2.<LzyResponse<Void>>b("https://api.shop.example/soa/appApi/recharge")
                .tag(this)
                // Signature over salt, user id and recharge fee
                .params("sign", SignUtils.sign("SIGN_SALT_PLACEHOLDER" + userId + rechargeAmount))
                .params("userId", userId)
                .params("cardId", memberCard.get_id().get$oid())
                .params("fee", rechargeAmount)
                .params("giveFee", giveAmount)
                .params("ruleId", selectedRule.get_id().get$oid())
                .params("rechargeType", rechargeType)
                .params("rechargePath", "1")
                .execute(new ResponseCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void a(e<LzyResponse<Void>> response) {
                        // Handler a starts VoiceService with the success text as the "voice"
                        // extra, then shows a bubble whose callback picks the exit path by
                        // fromType.
                        Intent mIntent = new Intent(MemberRechargeActivity.this, VoiceService.class);
                        mIntent.putExtra("voice", "充值成功");
                        startService(mIntent);
                        com.dialog.hqbubble.a_2.a(MemberRechargeActivity.this, "充值成功", new com.dialog.hqbubble.b.a.a_2() {
                            @Override
                            public void d(f dialog, c button) {
                                // For fromType 1, a success dialog's confirm button returns the
                                // card object from loadMemberCard under "MCardBean" with RESULT_OK
                                // and closes the screen.
                                if (fromType == 1) {
                                    final RechargeSuccessDialog successDialog = new RechargeSuccessDialog(MemberRechargeActivity.this, R.style.myDialogTheme);
                                    successDialog.setOnConfirmClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            successDialog.dismiss();
                                            Intent intent = new Intent();
                                            intent.putExtra("MCardBean", memberCard);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    });
                                    successDialog.show();
                                } else {
                                    // Other callers get an UpDataListEvent(8) posted on the
                                    // default EventBus for its subscribers, and the screen closes.
                                    EventBus.getDefault().post(new UpDataListEvent(8));
                                    finish();
                                }
                            }
                        });


                    }

                    @Override
                    public void b(e<LzyResponse<Void>> response) {
                        // Closing this failure dialog finishes the activity through the callback
                        // passed to dialog.a.
                        com.dialog.lemondialog.a_2.c("充值失败", response.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, d button02, b_2 buttonInfo) {
                                        dialog.a(new g.a() {
                                            @Override
                                            public void a() {
                                                finish();
                                            }
                                        });
                                    }
                                })}).a(MemberRechargeActivity.this);
                    }
                });
    }

    /**
     * Fetches the rules for memberCard.getCardId(), builds the grid adapter and click handler over
     * the returned list, and selects the first rule; on failure, closing the dialog finishes the
     * activity.
     */
    private void loadRules() {
        com.a.a.a_2.<LzyResponse<RulesListBean>>a(ApiUrls.RECHARGE_RULE_LIST)
                .tag(this)
                .params("userId", userId)
                .params("cardId", memberCard.getCardId().get$oid())
                .execute(new ResponseCallback<LzyResponse<RulesListBean>>(this, "充值规则获取...") {
                    @Override
                    public void a(e<LzyResponse<RulesListBean>> response) {
                        // The adapter and the click handler share this list, so a grid position
                        // indexes straight into it.
                        final List<RuleBean> rules = response.c().getData().getRule();
                        final CommonAdapter<RuleBean> adapter = new CommonAdapter<RuleBean>(MemberRechargeActivity.this, rules, R.layout.item_recharge_rule) {
                            @Override
                            public void convert(ViewHolder viewHolder, RuleBean item) {
                                // The select flag set by selectRule and the click handler drives
                                // the highlighted or plain style.
                                if (item.isSelect()) {
                                    viewHolder.setBackgroundRes(R.id.ll_background, R.drawable.shape_getcode_btn_pressed_min);
                                    viewHolder.setTextColor(R.id.tv_type_1, getResources().getColor(R.color.white));
                                    viewHolder.setTextColor(R.id.tv_type_2, getResources().getColor(R.color.white));
                                } else {
                                    viewHolder.setBackgroundRes(R.id.ll_background, R.drawable.shape_getcode_btn_noselect);
                                    viewHolder.setTextColor(R.id.tv_type_1, getResources().getColor(R.color.colorAccent));
                                    viewHolder.setTextColor(R.id.tv_type_2, getResources().getColor(R.color.colorAccent));
                                }
                                try {
                                    // First label reads "充" plus the amount. The second joins gift
                                    // and rates with no separator between them, e.g. gift present
                                    // and discounts 85 and 90 give "赠送<amount>折扣率：0.85、0.9".
                                    viewHolder.setText(R.id.tv_type_1, "充" + MoneyUtils.formatMoney(item.getRechargeFee()));
                                    StringBuffer stringBuffer = new StringBuffer();
                                    long giveFee = item.getGiveFee();
                                    if (giveFee > 0) {
                                        stringBuffer.append("赠送" + MoneyUtils.formatMoney(giveFee));
                                    }
                                    List<DiscountBean> list = item.getDiscountList();
                                    if (list != null && list.size() > 0) {
                                        int count = list.size();
                                        NumberFormat format = NumberFormat.getInstance();
                                        stringBuffer.append("折扣率：");
                                        for (int i = 0; i < count; i++) {
                                            stringBuffer.append(format.format(list.get(i).getDiscount() / 100.0));
                                            if (i != count - 1) {
                                                stringBuffer.append("、");
                                            }
                                        }
                                    }
                                    viewHolder.setText(R.id.tv_type_2, stringBuffer.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        packageGridView.setAdapter(adapter);
                        // Does the same work as selectRule for the tapped rule: moves the select
                        // flag, refreshes both lists, updates the service row and refills the
                        // amount labels.
                        packageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (selectedRule != null) {
                                    selectedRule.setSelect(false);
                                }
                                selectedRule = rules.get(position);
                                selectedRule.setSelect(true);
                                adapter.notifyDataSetChanged();
                                List<DiscountBean> discountList = selectedRule.getDiscountList();
                                // Cleared in place rather than replaced, so discountAdapter still
                                // sees the list it was built with.
                                MemberRechargeActivity.this.discountList.clear();
                                if (discountList != null && discountList.size() > 0) {
                                    MemberRechargeActivity.this.discountList.addAll(discountList);
                                }
                                discountAdapter.notifyDataSetChanged();

                                // The service row comes from the card's services, not the rule's;
                                // with none, the row and its divider are hidden.
                                List<DiscountBean.AvailableServiceBean> services = memberCard.getAvailableService();
                                if (services != null && services.size() > 0) {
                                    StringBuffer stringBuffer = new StringBuffer();
                                    int count = services.size();
                                    for (int i = 0; i < count; i++) {
                                        DiscountBean.AvailableServiceBean serviceBean = services.get(i);
                                        String serviceName = serviceBean.getName();
                                        boolean available = serviceBean.isIsAll();
                                        stringBuffer.append(serviceName);
                                        if (available) {
                                            stringBuffer.append("全部");
                                        } else {
                                            stringBuffer.append("部分");
                                        }
                                        if (i != count - 1) {
                                            stringBuffer.append("、");
                                        }
                                    }
                                    areaDivider.setVisibility(View.VISIBLE);
                                    areaLayout.setVisibility(View.VISIBLE);
                                    areaText.setText(stringBuffer.toString());
                                } else {
                                    areaDivider.setVisibility(View.GONE);
                                    areaLayout.setVisibility(View.GONE);
                                }

                                try {
                                    // Overwrites any amount typed into the label with the rule's
                                    // fee.
                                    rechargeAmountText.setText("¥" + MoneyUtils.formatMoney(selectedRule.getRechargeFee()));

                                    long giveAmount = selectedRule.getGiveFee();

                                    StringBuffer stringBuffer = new StringBuffer();
                                    stringBuffer.append("充值金额：" + MoneyUtils.formatMoney(selectedRule.getRechargeFee()));

                                    if (giveAmount > 0) {
                                        giveLayout.setVisibility(View.VISIBLE);
                                        giveDivider.setVisibility(View.VISIBLE);
                                        giveAmountText.setText("¥" + MoneyUtils.formatMoney(giveAmount));
                                        stringBuffer.append(" 赠送金额：" + MoneyUtils.formatMoney(giveAmount));
                                    } else {
                                        giveAmountText.setText("¥" + MoneyUtils.formatMoney(0L));
                                        giveLayout.setVisibility(View.GONE);
                                        giveDivider.setVisibility(View.GONE);
                                    }

                                    // Collects each service name once, skipping a name already
                                    // present in the text so far, followed by 全部 or 部分 and a
                                    // trailing "、".
                                    StringBuffer availableSb = new StringBuffer();
                                    if (discountList != null && discountList.size() > 0) {
                                        stringBuffer.append(" 折扣率：");
                                        int discountCount = discountList.size();
                                        NumberFormat discountFormat = NumberFormat.getInstance();
                                        for (int i = 0; i < discountCount; i++) {
                                            DiscountBean discountBean = discountList.get(i);
                                            stringBuffer.append(discountFormat.format(discountBean.getDiscount() / 100.0));
                                            if (i != discountCount - 1) {
                                                stringBuffer.append("、");
                                            }

                                            List<DiscountBean.AvailableServiceBean> available = discountBean.getAvailableService();
                                            if (available != null && available.size() > 0) {
                                                for (DiscountBean.AvailableServiceBean serviceBean : available) {
                                                    if (!availableSb.toString().contains(serviceBean.getName())) {
                                                        availableSb.append(serviceBean.getName());
                                                        if (serviceBean.isIsAll()) {
                                                            availableSb.append("全部、");
                                                        } else {
                                                            availableSb.append("部分、");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        // Select the first rule by default
                        if (rules != null && rules.size() > 0) {
                            // With an empty or null rule list nothing is selected, selectedRule
                            // stays null and submitting prompts for a rule.
                            selectRule(adapter, rules.get(0));
                        }
                    }

                    @Override
                    public void b(e<LzyResponse<RulesListBean>> response) {
                        // Closing this dialog finishes the activity, so the screen is not left
                        // without rules.
                        com.dialog.lemondialog.a_2.c("获取充值规则失败", response.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, d button02, b_2 buttonInfo) {
                                        dialog.a(new g.a() {
                                            @Override
                                            public void a() {
                                                finish();
                                            }
                                        });
                                    }
                                })}).a(MemberRechargeActivity.this);
                    }
                });
    }


    /*
   * 初始化支付选择器
   * */
    private void initPickerView() {
        // The selection callback treats options1 as an index into payTypeItems, setting the label
        // text and rechargeType from the same item.
        pickerView = new com.bigkoo.pickerview.a_2.a(this, new com.bigkoo.pickerview.a_2.b() {
            @Override
            public void a(int options1, int options2, int options3, View view) {
                String tx = payTypeItems.get(options1).getPickerViewText();
                payTypeText.setText(tx);
                rechargeType = payTypeItems.get(options1).getType();
            }
        })
                .a(R.layout.pickerview_custom_options, new com.bigkoo.pickerview.b.a() {
                    @Override
                    public void a(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView ivCancel = (TextView) v.findViewById(R.id.tv_cancel);

                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickerView.a();
                                pickerView.g();
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickerView.g();
                            }
                        });
                    }
                })
                .a(true)
                .a();
        // Feeds the picker the same list the callback indexes, keeping option positions and list
        // positions aligned.
        pickerView.a(payTypeItems);
    }

    /**
     * Marks ruleBean as the only selected rule, copies its discounts into the shared list, shows
     * or hides the service row from the card's services, and refills the amount and gift labels
     * from the rule.
     */
    private void selectRule(CommonAdapter<RuleBean> adapter, RuleBean ruleBean) {
        if (selectedRule != null) {
            selectedRule.setSelect(false);
        }
        selectedRule = ruleBean;
        selectedRule.setSelect(true);
        adapter.notifyDataSetChanged();
        List<DiscountBean> discountList = selectedRule.getDiscountList();
        this.discountList.clear();
        if (discountList != null && discountList.size() > 0) {
            this.discountList.addAll(discountList);
        }
        discountAdapter.notifyDataSetChanged();

        // The service row reflects the card, so it is the same whichever rule is chosen.
        List<DiscountBean.AvailableServiceBean> services = memberCard.getAvailableService();
        if (services != null && services.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            int count = services.size();
            for (int i = 0; i < count; i++) {
                DiscountBean.AvailableServiceBean serviceBean = services.get(i);
                String serviceName = serviceBean.getName();
                boolean available = serviceBean.isIsAll();
                stringBuffer.append(serviceName);
                if (available) {
                    stringBuffer.append("全部");
                } else {
                    stringBuffer.append("部分");
                }
                if (i != count - 1) {
                    stringBuffer.append("、");
                }
            }
            areaDivider.setVisibility(View.VISIBLE);
            areaLayout.setVisibility(View.VISIBLE);
            areaText.setText(stringBuffer.toString());
        } else {
            areaDivider.setVisibility(View.GONE);
            areaLayout.setVisibility(View.GONE);
        }
        try {
            // Each selection replaces any manual edit of the amount label with the rule's fee.
            rechargeAmountText.setText("¥" + MoneyUtils.formatMoney(selectedRule.getRechargeFee()));
            long giveAmount = selectedRule.getGiveFee();
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("充值金额：" + MoneyUtils.formatMoney(selectedRule.getRechargeFee()));
            // A positive gift shows the gift row with the amount; otherwise the row and divider
            // are hidden and the label is set to a formatted zero.
            if (giveAmount > 0) {
                giveLayout.setVisibility(View.VISIBLE);
                giveDivider.setVisibility(View.VISIBLE);
                giveAmountText.setText("¥" + MoneyUtils.formatMoney(giveAmount));
                stringBuffer.append(" 赠送金额：" + MoneyUtils.formatMoney(giveAmount));
            } else {
                giveAmountText.setText("¥" + MoneyUtils.formatMoney(0L));
                giveLayout.setVisibility(View.GONE);
                giveDivider.setVisibility(View.GONE);
            }
            // Gathers each usable service name across the rule's discounts once, by substring
            // check on the text built so far, each followed by 全部 or 部分 and "、".
            StringBuffer availableSb = new StringBuffer();
            if (discountList != null && discountList.size() > 0) {
                stringBuffer.append(" 折扣率：");
                int discountCount = discountList.size();
                NumberFormat discountFormat = NumberFormat.getInstance();
                for (int i = 0; i < discountCount; i++) {
                    DiscountBean discountBean = discountList.get(i);
                    stringBuffer.append(discountFormat.format(discountBean.getDiscount() / 100.0));
                    if (i != discountCount - 1) {
                        stringBuffer.append("、");
                    }
                    List<DiscountBean.AvailableServiceBean> available = discountBean.getAvailableService();
                    if (available != null && available.size() > 0) {
                        for (DiscountBean.AvailableServiceBean serviceBean : available) {
                            if (!availableSb.toString().contains(serviceBean.getName())) {
                                availableSb.append(serviceBean.getName());
                                if (serviceBean.isIsAll()) {
                                    availableSb.append("全部、");
                                } else {
                                    availableSb.append("部分、");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
