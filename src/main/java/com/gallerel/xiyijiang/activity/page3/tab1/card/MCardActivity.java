/*
 * Shows one member card's details and lets staff act on it. initData reads userId and cardId from
 * the launching intent and calls loadCardDetail. Its response handler stores the card in the card
 * field and calls bindCardInfo, which fills in balances, discount rates, service scopes,
 * first-recharge info and the background for the card type. Button taps open the recharge,
 * auto-charge, filling-money and change-card screens with the loaded card, and the stop-card
 * button collects a remark before refundCard sends the refund. An UpDataListEvent of type 8 only
 * flags refreshPending, the reload itself runs in onResume, and a successful refund posts that
 * same event type before closing the screen.
 */
package com.gallerel.xiyijiang.activity.page3.tab1.card;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.h.c;
import com.a.a.h.e;
import com.a.a.i.b;
import com.dialog.hqbubble.f;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.d;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.activity.page3.tab1.card.cardnote.MCardNoteActivity;
import com.gallerel.xiyijiang.config.ApiUrls;
import com.gallerel.xiyijiang.config.OrderFormatter;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.DiscountBean;
import com.gallerel.xiyijiang.bean.FirstRechargeInfo;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.MCardDeatailBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.MoneyUtils;
import com.gallerel.xiyijiang.widget.dialog.DiscountDialog;
import com.gallerel.xiyijiang.widget.dialog.RemarkDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registers with EventBus in initView and unregisters in onDestroy, so onEvent is reached only
 * while the activity exists.
 */
public class MCardActivity extends BaseActivity implements View.OnClickListener {

    private TextView fillingMoneyButton;
    private TextView autoChargeButton;
    private TextView rechargeButton;
    private TextView cardName;
    private TextView userBalance;
    private TextView scope;
    private TextView discountCard;
    private TextView discountRechargePrice;
    private TextView discountGivePrice;
    private TextView createTime;
    private TextView firstRechargePrice;
    private TextView firstGivePrice;
    private TextView firstPayType;
    /**
     * Card from the most recent detail request. It stays null until the first request returns, so
     * taps before then pass a null card to the next screens and make refundCard return early.
     */
    private MCardBean card;
    private LinearLayout background;
    private LinearLayout giveLayout;
    private TextView serviceScope;
    private TextView updateButton;
    private TextView stopCardButton;
    /**
     * Both are read from the launching intent in initData and sent with every detail request.
     * cardId also goes to the transaction-record screen, while refundCard takes its id from the
     * loaded card instead.
     */
    private String userId;
    private String cardId;
    /**
     * Set by onEvent and cleared in onResume, so several update events arriving while another
     * screen is on top lead to a single reload when this one comes back.
     */
    private boolean refreshPending;


    @Override
    public void initView() {
        setToolbarTitle("会员卡详情");
        EventBus.getDefault().register(this);
        background = (LinearLayout) findViewById(R.id.ll_background);
        fillingMoneyButton = (TextView) findViewById(R.id.tv_filling_money);
        autoChargeButton = (TextView) findViewById(R.id.tv_auto_charge);
        rechargeButton = (TextView) findViewById(R.id.tv_recharger);
        cardName = (TextView) findViewById(R.id.tv_cardname);
        userBalance = (TextView) findViewById(R.id.tv_user_balance);
        scope= (TextView) findViewById(R.id.tv_scope);
        discountCard = (TextView) findViewById(R.id.tv_d_card);
        discountRechargePrice = (TextView) findViewById(R.id.tv_d_rprice);
        discountGivePrice = (TextView) findViewById(R.id.tv_d_gprice);
        createTime = (TextView) findViewById(R.id.tv_createTime);
        firstRechargePrice = (TextView) findViewById(R.id.tv_crpirce);
        firstGivePrice = (TextView) findViewById(R.id.tv_cgpirce);
        firstPayType = (TextView) findViewById(R.id.tv_paytype);
        giveLayout = (LinearLayout) findViewById(R.id.ll_zengsong);
        serviceScope = (TextView) findViewById(R.id.tv_fanwei);
        updateButton = (TextView) findViewById(R.id.tv_update);
        stopCardButton = (TextView) findViewById(R.id.tv_stopcard);

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_mcard;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        cardId = intent.getStringExtra("cardId");

        // When the card lists available services, bindCardInfo later replaces the listener set
        // here on the service-scope view with its own.
        autoChargeButton.setOnClickListener(this);
        fillingMoneyButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        serviceScope.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        stopCardButton.setOnClickListener(this);


        // The first render waits for this request; until it returns, the views show only their
        // layout defaults.
        loadCardDetail();
    }

    private void loadCardDetail() {
        // Each call builds a fresh request tagged with this activity and carrying both ids. The
        // same method serves the first load and every reload triggered from onResume.
        b<LzyResponse<MCardDeatailBean>> request = com.a.a.a_2.<LzyResponse<MCardDeatailBean>>a(ApiUrls.CARD_DETAIL)
                .tag(this)
                .params("userId", userId)
                .params("cardId", cardId);
        request.execute(new ResponseCallback<LzyResponse<MCardDeatailBean>>(this) {
            @Override
            public void a(e<LzyResponse<MCardDeatailBean>> response) {
                card = response.c().getData().getCard();
                bindCardInfo();
            }

            @Override
            public void b(e<LzyResponse<MCardDeatailBean>> response) {
                com.dialog.lemondialog.a_2.c("会员卡详情获取失败", response.d().getMessage())
                        .a(new b_2[]{
                                new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, d holder, b_2 action) {
                                        dialog.a(new g.a() {
                                            @Override
                                            public void a() {
                                                finish();
                                            }
                                        });
                                    }
                                })
                        })
                        .a(MCardActivity.this);


            }
        });


    }

    /**
     * Fills every view from card and runs again on each reload. The first part handles card-level
     * services and balances. The second part, in its own try block, builds the balance line and
     * one clickable entry per discount; an exception there skips only the remaining steps of that
     * block.
     */
    private void bindCardInfo() {
        // Cleared first because discount entries are appended to this view further down; without
        // this, each reload would add another copy of every entry.
        serviceScope.setText("");
        cardName.setText(card.getCardName());
        discountCard.setText(card.getCardName());
        final List<DiscountBean.AvailableServiceBean> services = card.getAvailableService();
        // With services A (all) and B (partial), the text becomes A全部、B部分, with the separator
        // placed only between entries and never after the last one.
        if (services != null && services.size() > 0) {
            StringBuffer sb = new StringBuffer();
            int size = services.size();
            for (int i = 0; i < size; i++) {
                DiscountBean.AvailableServiceBean serviceBean = services.get(i);
                String name = serviceBean.getName();
                boolean all = serviceBean.isIsAll();
                sb.append(name);
                if (all) {
                    sb.append("全部");
                } else {
                    sb.append("部分");
                }
                if (i != size - 1) {
                    sb.append("、");
                }
            }
            serviceScope.setText(sb.toString());
            serviceScope.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // LinkMovementMethod selects a span it is handling, so this dialog opens only
                    // for taps that miss the discount entries appended later; a tap on an entry
                    // opens that entry's own dialog instead.
                    if (serviceScope.getSelectionStart() == -1 && serviceScope.getSelectionEnd() == -1) {
                        showDiscountDialog(card.getDiscount(), services);
                    }
                }
            });
            scope.setText("使用范围："+sb.toString());
        }
        createTime.setText(DateUtils.formatDate(card.getCreateTime().get$date()));
        try {
            long rechargeBalance = card.getRechargeBalance();
            discountRechargePrice.setText(MoneyUtils.formatMoney(rechargeBalance));
            long giveBalance = card.getGiveBalance();
            // The gift row is shown only for a positive gift balance; zero or a negative value
            // hides the row completely.
            if (giveBalance > 0) {
                giveLayout.setVisibility(View.VISIBLE);
                discountGivePrice.setText(MoneyUtils.formatMoney(giveBalance));
            } else {
                giveLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset to hidden on every bind so that a reload after the card type changes doesn't leave
        // the button showing.
        updateButton.setVisibility(View.GONE);
        if (card.getCardType() == 1) {
            background.setBackgroundResource(R.mipmap.ic_member_zhuzhi);
        } else if (card.getCardType() == 2 ||
                card.getCardType() == 3) {
            // Card types 2 and 3 are the only ones that show the change-card button. Every other
            // type leaves it hidden by the line above.
            updateButton.setVisibility(View.VISIBLE);
            background.setBackgroundResource(R.mipmap.ic_member_zekou);
        } else {
            background.setBackgroundResource(R.mipmap.ic_member_zhuzhi);
        }

        // The balance line is built in this order: 充值余额 with the recharge balance, then 赠送余额 with
        // the gift balance if it is positive, then 折扣率 followed by each rate when discounts exist.
        try {
            long giveBalance = card.getGiveBalance();
            final StringBuffer sb = new StringBuffer();
            final StringBuffer sb2 = new StringBuffer();
            sb.append("充值余额：" + MoneyUtils.formatMoney(card.getRechargeBalance()));
            if (giveBalance > 0) {
                sb.append("   赠送余额：" + MoneyUtils.formatMoney(giveBalance));
            }
            List<DiscountBean> discountList = card.getDiscountList();
            if (discountList != null
                    && discountList.size() > 0) {
                sb.append(" 折扣率：");
                sb2.append("使用范围：");
                final int size = discountList.size();

                for (int i = 0; i < size; i++) {
                    DiscountBean discount = discountList.get(i);

                    // The rate is divided by 100 before formatting. For example, 85 shows as 0.85
                    // in a locale that uses a dot for decimals, and several rates are joined with
                    // 、.
                    final double d = discount.getDiscount();
                    final List<DiscountBean.AvailableServiceBean> serviceList = discount.getAvailableService();

                    NumberFormat numberFormat = NumberFormat.getInstance();
                    sb.append(numberFormat.format(d / 100));
                    if (i != size - 1) {
                        sb.append("、");
                    }

                    StringBuffer sb3 = new StringBuffer();
                    sb3.append('[');

                    // Merges the services of all discounts into sb2. A service is skipped when its
                    // name already occurs anywhere in the text built so far, so a service offered
                    // by two discounts appears once, carrying the 全部 or 部分 flag of the first
                    // discount that lists it.
                    if (serviceList != null && serviceList.size() > 0) {
                        int len = serviceList.size();
                        for (int j = 0; j < len; j++) {
                            DiscountBean.AvailableServiceBean service = serviceList.get(j);
                            if (!sb2.toString().contains(service.getName())) {
                                // A length greater than the prefix means an entry already follows
                                // it, which keeps the separator between entries only.
                                if (sb2.length() > "使用范围：".length()) {
                                    sb2.append("、");
                                }
                                sb2.append(service.getName());
                                boolean all = service.isIsAll();
                                if (all) {
                                    sb2.append("全部");
                                } else {
                                    sb2.append("部分");
                                }
                            }

                            // sb3 lists this discount's services with no separator between them.
                            // For example, services A (all) and B (partial) at rate 85 become
                            // [A全部B部分/0.85].
                            sb3.append(service.getName());
                            boolean all = service.isIsAll();
                            if (all) {
                                sb3.append("全部");
                            } else {
                                sb3.append("部分");
                            }

                        }
                    }

                    sb3.append("/" + numberFormat.format(d / 100) + "]");

                    // Each discount is shown as a clickable entry that opens its detail dialog
                    SpannableString spannableString = new SpannableString(sb3.toString());

                    // The span captures this discount's own d and serviceList, so each entry opens
                    // a dialog for its own discount only. The underline is turned off, while super
                    // still applies the link colour.
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            showDiscountDialog(d, serviceList);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    };
                    spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    serviceScope.append(spannableString);

                }
                // Required for the spans to receive taps; without a movement method, the
                // ClickableSpan onClick never runs.
                serviceScope.setMovementMethod(LinkMovementMethod.getInstance());
                // When discounts exist, this replaces the scope text built from the card-level
                // services with the merged list from all discounts.
                scope.setText(sb2.toString());
            }

            userBalance.setText(sb.toString());

            FirstRechargeInfo firstRechargeInfo = card.getFirstRechargeInfo();
            // When the card has no first-recharge info these views are left untouched, so after a
            // reload they keep whatever they showed before.
            if (firstRechargeInfo != null) {
                firstRechargePrice.setText(MoneyUtils.formatMoney(firstRechargeInfo.getFirstRechargeFee()));
                firstGivePrice.setText(MoneyUtils.formatMoney(firstRechargeInfo.getFirstGiveFee()));
                firstGivePrice.setText(MoneyUtils.formatMoney(firstRechargeInfo.getFirstGiveFee()));
                firstPayType.setText(OrderFormatter.formatPayType(firstRechargeInfo.getFirstRechargeType()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Wraps one rate and its services into a single-item DiscountBean list, which is the form
     * DiscountDialog takes, and shows it with myDialogTheme.
     */
    private void showDiscountDialog(double discount, List<DiscountBean.AvailableServiceBean> serviceBeen) {
        List<DiscountBean> list = new ArrayList<>();
        DiscountBean discountBean = new DiscountBean();
        discountBean.setDiscount(discount);
        discountBean.setAvailableService(serviceBeen);
        list.add(discountBean);
        DiscountDialog discountDialog = new DiscountDialog(MCardActivity.this, R.style.myDialogTheme, list);
        discountDialog.show();
    }

    @Subscribe
    public void onEvent(UpDataListEvent event) {
        // Only type 8 concerns this screen; events of any other type are ignored.
        if (event.getType() == 8) {
            refreshPending = true;
            com.a.a.j.d.a("更新会员卡详情");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so an event that arrives during the request flags
        // another reload for the next resume instead of being lost.
        if (refreshPending) {
            refreshPending = false;
            loadCardDetail();
        }
    }

    /**
     * Every screen launched here receives userId and the whole card under MCardBean, as the card
     * stands at the time of the tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_stopcard:
                // The refund request is sent only from the confirm listener, using the remark text
                // the dialog passes back.
                RemarkDialog removeCardDialog = new RemarkDialog(this, R.style.myDialogTheme, "退卡后，会员卡余额将清零，请慎重操作。", "退卡备注");
                removeCardDialog.show();
                removeCardDialog.setOnConfirmListener(new RemarkDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(String content) {
                        // 请求退卡
                        refundCard(content);
                    }
                });
                break;
            case R.id.tv_filling_money:
                Intent fillingMoneyIntent = new Intent(MCardActivity.this, FillingMoneyActivity.class);
                fillingMoneyIntent.putExtra("userId", userId);
                fillingMoneyIntent.putExtra("MCardBean", card);
                startActivity(fillingMoneyIntent);
                break;
            case R.id.tv_auto_charge:
                Intent autoIntent = new Intent(MCardActivity.this, AutoChargeActivity.class);
                autoIntent.putExtra("userId", userId);
                autoIntent.putExtra("MCardBean", card);
                startActivity(autoIntent);
                break;
            case R.id.tv_recharger:
                Intent rintent = new Intent(MCardActivity.this, MemberRechargeActivity.class);
                rintent.putExtra("userId", userId);
                rintent.putExtra("MCardBean", card);
                startActivity(rintent);
                break;
            case R.id.tv_update:
                Intent changeCardIntent = new Intent(MCardActivity.this, ChangeMCardActivity.class);
                changeCardIntent.putExtra("userId", userId);
                changeCardIntent.putExtra("MCardBean", card);
                startActivity(changeCardIntent);
                break;
        }
    }

    /**
     * Sends userId, the id taken from the loaded card, and the remark. It returns at once when no
     * card has loaded, because the id comes from the card field rather than from the intent.
     */
    private void refundCard(String remark) {
        if (card == null) {
            return;
        }
        c params = new c();
        params.put("userId", userId);
        params.put("cardId", card.get_id().get$oid());
        params.put("refundDesc", remark);
        com.a.a.i.c refolder = com.a.a.a_2.b(ApiUrls.CARD_REFUND).params(params);
        refolder.execute(new ResponseCallback<LzyResponse<Void>>(this) {
            @Override
            public void a(e<LzyResponse<Void>> response) {
                com.dialog.hqbubble.a_2.a(MCardActivity.this, "退卡成功", new com.dialog.hqbubble.b.a.a_2() {
                    @Override
                    public void d(f dialog, com.dialog.hqbubble.c info) {
                        super.d(dialog, info);
                        EventBus.getDefault().post(new UpDataListEvent(8));
                        finish();
                    }
                });
            }

            @Override
            public void b(e<LzyResponse<Void>> response) {
                com.dialog.lemondialog.a_2.c("退卡失败", response.d().getMessage())
                        .a(new b_2[]{
                                new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, d holder, b_2 action) {
                                        // Passes null instead of a finishing callback, so after a
                                        // failed refund the detail screen stays open and the user
                                        // can try again.
                                        dialog.a(null);
                                    }
                                })
                        })
                        .a(MCardActivity.this);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Pairs with the register call in initView; without it, the bus would keep a reference to
        // this finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void addMenuItems(Menu menu) {
        MenuItem item = menu.add("").setTitle("交易记录");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The record screen gets its ids from the launching intent rather than the loaded
                // card, so it can be opened before the detail request has returned.
                Intent intent = new Intent(MCardActivity.this, MCardNoteActivity.class);
                intent.putExtra("cardId", cardId);
                intent.putExtra("userId", userId);
                startActivity(intent);
                return false;
            }
        });
    }


}
