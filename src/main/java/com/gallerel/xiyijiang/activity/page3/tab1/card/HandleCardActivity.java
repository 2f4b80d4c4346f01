/*
 * Lets staff open a membership card for the member passed in the intent. It shows the member's
 * profile, requests the card list from the server, and then has the user pick a card, one of that
 * card's recharge rules and a payment type. Picking a card rebuilds the rule grid through
 * showRules. Picking a rule, by a tap or by the automatic first pick in selectRule, fills the
 * price, gift, discount and usage-scope views. The choices live in selectedCard, selectedRule and
 * rechargeType, plus the select flags on the beans; submitting checks them, asks for confirmation
 * and posts the recharge through doRecharge.
 */
package com.gallerel.xiyijiang.activity.page3.tab1.card;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.MCardBeanList;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.RuleBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.utils.MoneyUtils;
import com.gallerel.xiyijiang.utils.SignUtils;
import com.gallerel.xiyijiang.widget.AutoGridView;
import com.gallerel.xiyijiang.widget.AutoListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.DiscountDialog;
import com.gallerel.xiyijiang.widget.dialog.InputDialog2;
import com.gallerel.xiyijiang.widget.image.CircleTransform;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 办理会员卡界面
 */

public class HandleCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Card-face background. The card click handler switches it between two images based on the
     * card type.
     */
    private LinearLayout cardBackLayout;
    /**
     * Gift row and its divider (giveView). Both are hidden whenever the selected rule's gift is
     * not above zero.
     */
    private LinearLayout giveLayout;
    private ImageView sexImage;
    private TextView nameText;
    private TextView phoneText;
    private TextView wxText;
    private ImageView headImage;
    private AutoGridView cardGrid;
    private AutoGridView ruleGrid;
    private LinearLayout payTypeLayout;
    private TextView payTypeText;
    /**
     * Shows ¥ followed by the formatted recharge fee. It is also where submitRecharge reads the
     * fee from, so an amount confirmed in the input dialog replaces the rule's fee in the request.
     */
    private TextView rechargePriceText;
    /**
     * Shows ¥ followed by the gift amount. doRecharge parses it and sends it as giveFee, so an
     * edited gift is what reaches the server.
     */
    private TextView givePriceText;
    private TextView cardNameText;
    private TextView ruleText;
    /**
     * Usage-scope line that starts with 使用范围：. It is first written from the card's services, then
     * overwritten with the union of the discounts' services when the rule has discounts.
     */
    private TextView scopeHintText;
    private View giveView;
    private TextView submitButton;
    private AutoListView discountListView;
    private TextView scopeText;
    private View discountZoneView;
    private LinearLayout discountZoneLayout;
    /**
     * Discounts of the selected rule, shown in discountListView. On each rule pick the list is
     * cleared and refilled in place, and then discountAdapter is notified.
     */
    private List<DiscountBean> discounts;
    private CommonAdapter<DiscountBean> discountAdapter;
    /**
     * Card whose select flag is set. The previous card's flag is cleared before a new one is set,
     * so one card is highlighted at a time. It stays null until a card is tapped, and
     * submitRecharge refuses that case.
     */
    private MCardBean selectedCard;
    /**
     * Selected rule of the selected card. It is set by a tap or by the automatic pick of the first
     * rule. It is reset to null when the chosen card has no rules.
     */
    private RuleBean selectedRule;
    private com.bigkoo.pickerview.a_2 payTypePicker;
    /**
     * Rows of the payment picker. Each entry pairs a label with the type code that is sent as
     * rechargeType.
     */
    private List<HandleCardBean> payTypes;
    /**
     * Member taken from the intent extra memberBean. Its user id is both sent and signed in
     * doRecharge.
     */
    private MemberBean member;
    private List<MCardBean> cards;
    /**
     * Payment type code. It starts at 1, the same code as the cash entry, and the picker's
     * selection replaces it.
     */
    private int rechargeType = 1;

    @Override
    public void initViews() {
        setTitleText("会员办卡");

        sexImage = (ImageView) findViewById(R.id.img_sex);
        nameText = (TextView) findViewById(R.id.tv_uname);
        phoneText = (TextView) findViewById(R.id.tv_uphone);
        wxText = (TextView) findViewById(R.id.tv_uwx);
        headImage = (ImageView) findViewById(R.id.img_user_head);
        cardGrid = (AutoGridView) findViewById(R.id.agridview_cardlist);
        ruleGrid = (AutoGridView) findViewById(R.id.agridview_packagelist);
        payTypeLayout = (LinearLayout) findViewById(R.id.ll_paytyep);
        payTypeText = (TextView) findViewById(R.id.pay_type);
        rechargePriceText = (TextView) findViewById(R.id.tv_rprice);
        givePriceText = (TextView) findViewById(R.id.tv_gprice);
        cardNameText = (TextView) findViewById(R.id.tv_cardname);
        ruleText = (TextView) findViewById(R.id.tv_rule);
        scopeHintText = (TextView) findViewById(R.id.tv_noknown);
        giveLayout = (LinearLayout) findViewById(R.id.ll_zengsong);
        giveView = findViewById(R.id.view_zengsong);
        submitButton = (TextView) findViewById(R.id.btn_rechage_submit);
        discountListView = (AutoListView) findViewById(R.id.ll_zhekoulist);
        scopeText = (TextView) findViewById(R.id.tv_zfanwei);
        discountZoneView = findViewById(R.id.view_zview);
        discountZoneLayout = (LinearLayout) findViewById(R.id.ll_zview);
        // Both grids place two items in each row.
        cardGrid.setNumColumns(2);
        ruleGrid.setNumColumns(2);
        cardBackLayout = (LinearLayout) findViewById(R.id.ll_cardbacek);
    }

    @Override
    public void initData() {
        // The extra has to be present, because the next line uses member without a null check.
        member = (MemberBean) getIntent().getSerializableExtra("memberBean");
        nameText.setText(member.getName());
        phoneText.setText(member.getPhone());
        WxInfoBean wxInfo = member.getWxInfo();
        // The WeChat nickname line and the avatar appear only for members that have WeChat info.
        // For other members the nickname line is removed with GONE.
        if(wxInfo != null) {
            wxText.setVisibility(View.VISIBLE);
            wxText.setText("微信：" + member.getWxInfo().getNickName());
            String avatarUrl = wxInfo.getAvatarUrl();
            // Only URLs that start with http are loaded. Picasso scales the image to 100 by 100
            // and crops it round with CircleTransform. Any exception while setting up the load is
            // swallowed, so the layout's default head image stays.
            if(avatarUrl != null && avatarUrl.startsWith("http")) {
                try {
                    Picasso.with(this)
                            .load(avatarUrl)
                            .resize(100, 100)
                            .transform(new CircleTransform())
                            .into(headImage);
                } catch (Exception e) {
                }
            }
        } else {
            wxText.setVisibility(View.GONE);
        }

        int sex = member.getSex();
        sexImage.setVisibility(View.VISIBLE);
        // A value of 1 shows the male icon and 2 the female icon. Any other value hides the icon
        // with INVISIBLE, which keeps its space in the row.
        switch (sex) {
            case 1:
                sexImage.setImageResource(R.mipmap.ic_member_sex_man);
                break;
            case 2:
                sexImage.setImageResource(R.mipmap.ic_member_sex_woman);
                break;
            default:
                sexImage.setVisibility(View.INVISIBLE);
                break;
        }
        // The second argument of each entry is the code sent as rechargeType: 1 for cash, 5 for
        // Alipay, 6 for WeChat. The list order is the picker's row order, so the picker's row
        // index points straight into this list.
        payTypes = new ArrayList<>();
        payTypes.add(new HandleCardBean("现金收款", 1));
        payTypes.add(new HandleCardBean("支付宝收款", 5));
        payTypes.add(new HandleCardBean("微信收款", 6));

        // initPicker hands payTypes to the picker, so the list has to be filled before this call.
        initPicker();

        submitButton.setOnClickListener(this);
        payTypeLayout.setOnClickListener(this);
        scopeText.setOnClickListener(this);
        rechargePriceText.setOnClickListener(this);
        givePriceText.setOnClickListener(this);
        // Starts the card request. The card grid and its click handling are built in the request's
        // callback.
        loadCards();

        discounts = new ArrayList<>();
        discountAdapter = new CommonAdapter<DiscountBean>(this, discounts, R.layout.item_zekou) {
            @Override
            public void convert(ViewHolder holder, final DiscountBean discount) {
                // Builds the scope text from each service's name followed by 全部 when isAll is true
                // and 部分 otherwise, joined with 、. Services A (all) and B (partial) give A全部、B部分.
                // A missing or empty list gives 无.
                List<DiscountBean.AvailableServiceBean> availableService = discount.getAvailableService();
                StringBuffer serviceBuffer = new StringBuffer();
                if(availableService != null && availableService.size() > 0) {
                    int size = availableService.size();
                    for (int i = 0; i < size; i++) {
                        DiscountBean.AvailableServiceBean bean = availableService.get(i);
                        String name = bean.getName();
                        boolean isAll = bean.isIsAll();
                        serviceBuffer.append(name);
                        if(isAll ) {
                            serviceBuffer.append("全部");
                        } else {
                            serviceBuffer.append("部分");
                        }
                        if(i != size - 1) {
                            serviceBuffer.append("、");
                        }
                    }
                } else {
                    serviceBuffer.append("无");
                }
                holder.setText(R.id.tv_myarea, serviceBuffer.toString());
                // getDiscount is divided by 100 and printed with the default NumberFormat, so 85
                // shows as 0.85 and 90 shows as 0.9.
                holder.setText(R.id.tv_zhekou, NumberFormat.getInstance().format((double)discount.getDiscount() / 100.00));

                // The scope text is clickable only when some service exists. A tap opens
                // DiscountDialog with a one-item list that holds just this discount.
                if(!serviceBuffer.toString().equals("无")) {
                    holder.setOnClickListener(R.id.tv_myarea, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<DiscountBean> dis = new ArrayList<>();
                            dis.add(discount);
                            DiscountDialog dialog = new DiscountDialog(HandleCardActivity.this, R.style.myDialogTheme, dis);
                            dialog.show();
                        }
                    });
                }
            }
        };
        discountListView.setAdapter(discountAdapter);
    }

    private void loadCards() {
        // Requests the card list at ApiUrls.MEMBER_CARD_LIST, tagged with this activity. The
        // ResponseCallback below handles the reply.
        com.a.a.a_2.<LzyResponse<MCardBeanList>>a(ApiUrls.MEMBER_CARD_LIST)
                .tag(this)
                .execute(new ResponseCallback<LzyResponse<MCardBeanList>>(this) {
                    @Override
                    public void a(com.a.a.h.e<LzyResponse<MCardBeanList>> response) {
                        // This list is the data of the card grid, so the position from an item
                        // click indexes straight into it.
                        cards = response.c().getData().getCards();
                        // An empty list leaves nothing to sell. A dialog tells the user to set up
                        // cards in the admin back end, and the callback of its close button
                        // finishes the activity.
                        if(cards != null && cards.size() == 0) {
                            com.dialog.lemondialog.a_2.c("请到管理后台配置会员卡", "")
                                    .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                        @Override
                                        public void a(g hqDialog, d viewType, b_2 button) {
                                            hqDialog.a(new g.a() {
                                                @Override
                                                public void a() {
                                                    HandleCardActivity.this.finish();
                                                }
                                            });
                                        }
                                    })})
                                    .a(HandleCardActivity.this);
                        } else {
                            // Each cell shows 售 on a highlighted circle when the card is on sale
                            // and 停 on a grey circle otherwise. The card image is the selected or
                            // unselected one, chosen from the bean's select flag.
                            final CommonAdapter<MCardBean> adapter = new CommonAdapter<MCardBean>(HandleCardActivity.this, cards, R.layout.item_card_select) {
                                @Override
                                public void convert(ViewHolder holder, MCardBean item) {
                                    holder.setText(R.id.tv_ccount, item.isOnSale() ? "售" : "停");
                                    holder.setBackgroundRes(R.id.tv_ccount, item.isOnSale() ? R.drawable.shape_circle_msg : R.drawable.shape_circle_allgrey);
                                    if(item.isSelect()) {
                                        holder.setBackgroundRes(R.id.tv_type, R.mipmap.ic_card_s_true);
                                    } else {
                                        holder.setBackgroundRes(R.id.tv_type, R.mipmap.ic_card_s_fasle);
                                    }
                                    holder.setText(R.id.tv_type, item.getName());
                                }
                            };
                            cardGrid.setAdapter(adapter);

                            cardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // The old card's flag is cleared before the new one is set, so
                                    // only one cell is highlighted. notifyDataSetChanged then
                                    // redraws the cells from those flags.
                                    if(selectedCard != null) {
                                        selectedCard.setSelect(false);
                                    }
                                    selectedCard = cards.get(i);
                                    selectedCard.setSelect(true);
                                    adapter.notifyDataSetChanged();
                                    // Type 1 gets one card-face image, and every other type gets
                                    // the second image.
                                    if(selectedCard.getType() == 1) {
                                        cardBackLayout.setBackgroundResource(R.mipmap.ic_member_zhuzhi);
                                    } else {
                                        cardBackLayout.setBackgroundResource(R.mipmap.ic_member_zekou);
                                    }
                                    // Rebuilds the rule grid for the newly chosen card and selects
                                    // that card's first rule.
                                    showRules();
                                }
                            });
                        }
                    }

                    @Override
                    public void b(com.a.a.h.e<LzyResponse<MCardBeanList>> response) {
                        // When the list request fails, the message from the response is shown.
                        // Closing the dialog finishes the activity, because no card can be chosen
                        // without the list.
                        com.dialog.lemondialog.a_2.c("会员卡列表获取失败", response.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g hqDialog, d viewType, b_2 button) {
                                        hqDialog.a(new g.a() {
                                            @Override
                                            public void a() {
                                                HandleCardActivity.this.finish();
                                            }
                                        });
                                    }
                                })})
                                .a(HandleCardActivity.this);
                    }
                });
    }

    private void showRules() {
        // Rules of the selected card. The click listener and the automatic first pick below both
        // index into this same list.
        final List<RuleBean> rules = selectedCard.getRule();
        // The selected rule gets the pressed background and white text. The other rules get the
        // plain background and accent-colour text.
        final CommonAdapter<RuleBean> ruleAdapter = new CommonAdapter<RuleBean>(HandleCardActivity.this, rules, R.layout.item_recharge_rule) {
            @Override
            public void convert(ViewHolder holder, RuleBean item) {
                if(item.isSelect()) {
                    holder.setBackgroundRes(R.id.ll_background, R.drawable.shape_getcode_btn_pressed_min);
                    holder.setTextColor(R.id.tv_type_1, getResources().getColor(R.color.white));
                    holder.setTextColor(R.id.tv_type_2, getResources().getColor(R.color.white));
                } else {
                    holder.setBackgroundRes(R.id.ll_background, R.drawable.shape_getcode_btn_noselect);
                    holder.setTextColor(R.id.tv_type_1, getResources().getColor(R.color.colorAccent));
                    holder.setTextColor(R.id.tv_type_2, getResources().getColor(R.color.colorAccent));
                }
                try {
                    // The first line reads 充 plus the formatted recharge fee. The second line gets
                    // 赠送 and the gift when it is above zero, then 折扣率： and each discount over 100
                    // joined with 、. For example, a gift of 0 with discounts 80 and 95 gives
                    // 折扣率：0.8、0.95.
                    holder.setText(R.id.tv_type_1, "充" + MoneyUtils.format(item.getRechargeFee()));
                    StringBuffer buffer = new StringBuffer();
                    long giveFee = item.getGiveFee();
                    if(giveFee > 0) {
                        buffer.append("赠送" + MoneyUtils.format(giveFee));
                    }
                    List<DiscountBean> discounts = item.getDiscountList();
                    if(discounts != null && discounts.size() > 0) {
                        int size = discounts.size();
                        NumberFormat instance = NumberFormat.getInstance();
                        buffer.append("折扣率：");
                        for (int i = 0; i < size; i++) {
                            DiscountBean discountBean = discounts.get(i);
                            double discount = (double)discountBean.getDiscount() / 100.00;
                            buffer.append(instance.format(discount));
                            if(i != size - 1) {
                                buffer.append("、");
                            }
                        }
                    }
                    holder.setText(R.id.tv_type_2, buffer.toString());
                } catch (Exception e) {
                    // A formatting failure is only logged, so the rest of the grid still draws.
                    e.printStackTrace();
                }
            }
        };
        ruleGrid.setAdapter(ruleAdapter);

        // A tap runs the same steps as selectRule for the tapped rule. It moves the select flag,
        // reloads the discount list, and then refreshes the scope, price, gift and summary views.
        ruleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(selectedRule != null) {
                    selectedRule.setSelect(false);
                }
                selectedRule = rules.get(i);
                selectedRule.setSelect(true);
                ruleAdapter.notifyDataSetChanged();
                List<DiscountBean> discounts = selectedRule.getDiscountList();
                HandleCardActivity.this.discounts.clear();
                if(discounts != null && discounts.size() > 0) {
                    HandleCardActivity.this.discounts.addAll(discounts);
                }
                discountAdapter.notifyDataSetChanged();
                // The discount zone's scope comes from the card's own services, not from the rule.
                // With no services, the zone and its divider are hidden.
                List<DiscountBean.AvailableServiceBean> availableService = selectedCard.getAvailableService();
                if(availableService != null && availableService.size() > 0) {
                    StringBuffer serviceBuffer = new StringBuffer();
                    int size = availableService.size();
                    for (int j = 0; j < size; j++) {
                        DiscountBean.AvailableServiceBean bean = availableService.get(j);
                        String name = bean.getName();
                        boolean isAll = bean.isIsAll();
                        serviceBuffer.append(name);
                        if(isAll) {
                            serviceBuffer.append("全部");
                        } else {
                            serviceBuffer.append("部分");
                        }
                        if(j != size - 1) {
                            serviceBuffer.append("、");
                        }
                    }
                    discountZoneView.setVisibility(View.VISIBLE);
                    discountZoneLayout.setVisibility(View.VISIBLE);
                    scopeText.setText(serviceBuffer.toString());
                    scopeHintText.setText("使用范围：" + serviceBuffer.toString());
                } else {
                    discountZoneView.setVisibility(View.GONE);
                    discountZoneLayout.setVisibility(View.GONE);
                }
                try {
                    // The editable price views are reset from the rule on every pick. Any amount
                    // typed into the input dialogs before the pick is replaced.
                    rechargePriceText.setText("¥" + MoneyUtils.format(selectedRule.getRechargeFee()));
                    long giveFee = selectedRule.getGiveFee();
                    StringBuffer hintBuffer = new StringBuffer();
                    hintBuffer.append("充值金额：" + MoneyUtils.format(selectedRule.getRechargeFee()));
                    // The gift text is written even when the gift is zero. That way doRecharge
                    // still has a value to parse while the gift row is hidden.
                    if(giveFee > 0) {
                        giveLayout.setVisibility(View.VISIBLE);
                        giveView.setVisibility(View.VISIBLE);
                        givePriceText.setText("¥" + MoneyUtils.format(giveFee));
                        hintBuffer.append(" 赠送金额：" + MoneyUtils.format(giveFee));
                    } else {
                        givePriceText.setText("¥" + MoneyUtils.format(giveFee));
                        giveLayout.setVisibility(View.GONE);
                        giveView.setVisibility(View.GONE);
                    }
                    StringBuffer scopeBuffer = new StringBuffer();
                    // When the rule has discounts, scopeBuffer collects each discount's services,
                    // each name followed by 全部、 or 部分、. The result replaces the card-based scope
                    // hint.
                    if(discounts != null && discounts.size() > 0) {
                        hintBuffer.append(" 折扣率：");
                        int size = discounts.size();
                        NumberFormat instance = NumberFormat.getInstance();
                        for (int j = 0; j < size; j++) {
                            DiscountBean discountBean = discounts.get(j);
                            double discount = (double)discountBean.getDiscount() / 100.00;
                            hintBuffer.append(instance.format(discount));
                            if(j != size - 1) {
                                hintBuffer.append("、");
                            }
                            List<DiscountBean.AvailableServiceBean> bean = discountBean.getAvailableService();
                            if(bean != null && bean.size() > 0) {
                                for (DiscountBean.AvailableServiceBean b : bean) {
                                    // A name already in the buffer is skipped. A service listed by
                                    // two discounts therefore appears once, with the
                                    // all-or-partial flag of the first discount that lists it.
                                    if(!scopeBuffer.toString().contains(b.getName())) {
                                        scopeBuffer.append(b.getName());
                                        if(b.isIsAll()) {
                                            scopeBuffer.append("全部、");
                                        } else {
                                            scopeBuffer.append("部分、");
                                        }
                                    }
                                }
                            }
                        }
                        String s = scopeBuffer.toString();
                        // strip the trailing separator, if any service was collected
                        if(s.length() > 0) {
                            // Every entry ends with the single character 、, so dropping one
                            // character removes only the final separator. For example, A全部、B部分、
                            // becomes A全部、B部分.
                            scopeHintText.setText("使用范围：" + s.substring(0, s.length() - 1));
                        }
                    }
                    // The summary reads 充值金额： with the fee, then 赠送金额： when the gift is positive,
                    // then 折扣率： and the discount fractions.
                    ruleText.setText(hintBuffer.toString());
                    cardNameText.setText(selectedCard.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A card that has rules gets its first rule selected at once. For a card without rules the
        // old selection is dropped, so submitRecharge asks for a rule instead of sending one that
        // belongs to the previous card.
        if(rules != null && rules.size() > 0) {
            selectRule(ruleAdapter, rules.get(0));
        } else if(selectedRule != null) {
            selectedRule.setSelect(false);
            selectedRule = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_handle_card;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_rprice:
                // The shown text with ¥ removed becomes the starting value of the input dialog.
                // The dialog opens only when some text is left, and a rule pick is what fills that
                // text.
                String rechage = rechargePriceText.getText().toString().replace("¥", "");
                if(rechage != null && rechage.length() > 0) {
                    try {
                        InputDialog2 dialog2 = new InputDialog2(this, R.style.myDialogTheme, "请填写充值金额", rechage);
                        dialog2.show();
                        Window window = dialog2.getWindow();
                        // This is called after show(), once the dialog window exists. It keeps the
                        // soft keyboard visible for entering the number.
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        dialog2.setOnInputConfirmListener(new InputDialog2.OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String numString) {
                                // The confirmed number is written back with ¥ in front.
                                // submitRecharge later parses the fee from this view.
                                rechargePriceText.setText("¥" + numString);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.tv_gprice:
                String give = givePriceText.getText().toString().replace("¥", "");
                if(give != null && give.length() > 0) {
                    try {
                        InputDialog2 dialog2 = new InputDialog2(this, R.style.myDialogTheme, "请填写赠送金额", give);
                        dialog2.show();
                        Window window = dialog2.getWindow();
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        dialog2.setOnInputConfirmListener(new InputDialog2.OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String numString) {
                                // The gift confirmed here is what doRecharge parses and sends as
                                // giveFee.
                                givePriceText.setText("¥" + numString);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.ll_paytyep:
                // Opens the payment-type picker that initPicker built.
                payTypePicker.e();
                break;
            case R.id.btn_rechage_submit:
                submitRecharge();
                break;
            case R.id.tv_zfanwei:
                // Wraps the card's own discount and services in a new DiscountBean. This lets
                // DiscountDialog show the card-level scope in the same form as a rule's discount.
                if(selectedCard != null) {
                    List<DiscountBean> dis = new ArrayList<>();
                    DiscountBean bean = new DiscountBean();
                    bean.setDiscount(selectedCard.getDiscount());
                    bean.setAvailableService(selectedCard.getAvailableService());
                    dis.add(bean);
                    DiscountDialog dialog2 = new DiscountDialog(this, R.style.myDialogTheme, dis);
                    dialog2.show();
                }
                break;
        }
    }


    /**
     * Runs its checks in the order card, rule, payment type, amount, and the first check that
     * fails shows its toast. The confirmation dialog opens only when every check passes.
     */
    private void submitRecharge() {
        if(selectedCard == null) {
            Toast.makeText(HandleCardActivity.this, "请选择卡类型", Toast.LENGTH_SHORT).show();
        } else if(selectedRule == null) {
            Toast.makeText(HandleCardActivity.this, "请选择充值规则", Toast.LENGTH_SHORT).show();
        } else if(rechargeType == 0) {
            Toast.makeText(HandleCardActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
        } else {
            // The fee is parsed from the price view's text, so an amount edited through the dialog
            // is used in place of the rule's fee. A result of zero or less is rejected.
            final long fee = MoneyUtils.parse(rechargePriceText.getText().toString());
            if(fee <= 0) {
                Toast.makeText(HandleCardActivity.this, "请填写有效充值金额", Toast.LENGTH_SHORT).show();
            } else {
                // The cancel button's handler passes null to hqDialog.a. The confirm button passes
                // a callback that runs doRecharge with the fee parsed above.
                com.dialog.lemondialog.a_2.b("是否确定办理" + selectedCard.getName() + "？", "")
                        .a(new b_2[]{new b_2("取消", new com.dialog.lemondialog.b.a() {
                            @Override
                            public void a(g hqDialog, d viewType, b_2 button) {
                                hqDialog.a(null);
                            }
                        })})
                        .a(new b_2[]{new b_2("确定", Color.RED, new com.dialog.lemondialog.b.a() {
                            @Override
                            public void a(g hqDialog, d viewType, b_2 button) {
                                hqDialog.a(new g.a() {
                                    @Override
                                    public void a() {
                                        doRecharge(fee);
                                    }
                                });
                            }
                        })})
                        .a(HandleCardActivity.this);
            }
        }
    }
    /**
     * Builds the payment picker from the layout pickerview_custom_options and loads payTypes as
     * its rows.
     */
    private void initPicker() {

        payTypePicker = new com.bigkoo.pickerview.a_2.a(this, new com.bigkoo.pickerview.a_2.b() {
            @Override
            public void a(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = payTypes.get(options1).getPickerViewText();
                // options1 is the row index into payTypes. The row's label is shown here, and its
                // code becomes rechargeType.
                payTypeText.setText(tx);
                rechargeType = payTypes.get(options1).getType();


            }
        }).a(R.layout.pickerview_custom_options, new com.bigkoo.pickerview.b.a() {
            @Override
            public void a(View v) {
                // The layout's finish and cancel views each get their own click listener. Only the
                // finish listener calls payTypePicker.a() before g().
                final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payTypePicker.a();
                        payTypePicker.g();
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payTypePicker.g();
                    }
                });
            }
        }).a(true).a();
        payTypePicker.a(payTypes);
    }

    /**
     * Sends the card-opening request with the member, card, rule, payment code, fee and gift. The
     * fee is the amount that submitRecharge already checked. The gift is parsed here from
     * givePriceText, so an edited gift is included. rechargePath is always sent as 1 from this
     * screen.
     */
    private void doRecharge(final long fee) {
        final long give = MoneyUtils.parse(givePriceText.getText().toString());
        // The sign parameter is built from a fixed prefix followed by the member's user id and the
        // fee. These are the same two values sent as userId and fee.
        com.a.a.a_2.<LzyResponse<Void>>b("https://api.shop.example/acc/soa/appApi/getMemberCard")
                .tag(this)
                .params("sign", SignUtils.sign("SIGN_SALT_PLACEHOLDER" + member.getUserId().get$oid() + fee))
                .params("userId", member.getUserId().get$oid())
                .params("cardId", selectedCard.get_id().get$oid())
                .params("fee", fee)
                .params("giveFee", give)
                .params("ruleId", selectedRule.get_id().get$oid())
                .params("rechargeType", rechargeType)
                .params("rechargePath", "1")
                .execute(new ResponseCallback<LzyResponse<Void>>(HandleCardActivity.this) {
                    @Override
                    public void a(com.a.a.h.e<LzyResponse<Void>> response) {
                        // On success a bubble shows 办卡成功. Its callback posts UpDataListEvent(8) on
                        // the default EventBus, records the tracking event, sets RESULT_OK and
                        // finishes. Listeners and the caller hear of the new card only after that
                        // callback runs.
                        com.dialog.hqbubble.a_2.a(HandleCardActivity.this, "办卡成功", new com.dialog.hqbubble.b.a.a_2() {
                            @Override
                            public void d(f dialog, c bubble) {
                                EventBus.getDefault().post(new UpDataListEvent(8));
                                HandleCardActivity.this.trackEvent("办卡成功-【提交】按钮点击量");
                                HandleCardActivity.this.setResult(RESULT_OK);
                                HandleCardActivity.this.finish();
                            }
                        });

                    }

                    @Override
                    public void b(com.a.a.h.e<LzyResponse<Void>> response) {
                        // On failure the server message is shown, and the close callback does
                        // nothing. The screen stays open with its selections in place for another
                        // try.
                        com.dialog.lemondialog.a_2.c("办卡失败", response.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g hqDialog, d viewType, b_2 button) {
                                        hqDialog.a(new g.a() {
                                            @Override
                                            public void a() {

                                            }
                                        });
                                    }
                                })})
                                .a(HandleCardActivity.this);
                    }
                });
    }

    /**
     * Marks bean as the selected rule and updates every view that depends on it. showRules calls
     * it for the first rule, and the rule-grid listener repeats these steps for a tapped rule.
     * selectedCard must already be set, because its services and name are read here.
     */
    private void selectRule(CommonAdapter<RuleBean> ruleAdapter, RuleBean bean) {
        if(selectedRule != null) {
            selectedRule.setSelect(false);
        }
        selectedRule = bean;
        selectedRule.setSelect(true);
        ruleAdapter.notifyDataSetChanged();
        // The rule's discounts replace the contents of the shared discounts field. A null or empty
        // list leaves the field empty, and the list view shows no rows.
        List<DiscountBean> discounts = selectedRule.getDiscountList();
        HandleCardActivity.this.discounts.clear();
        if(discounts != null && discounts.size() > 0) {
            HandleCardActivity.this.discounts.addAll(discounts);
        }
        discountAdapter.notifyDataSetChanged();
        List<DiscountBean.AvailableServiceBean> availableService = selectedCard.getAvailableService();
        // The discount zone lists the card's services joined the same way as the discount rows,
        // for example A全部、B部分. The hint line gets the same text after 使用范围：.
        if(availableService != null && availableService.size() > 0) {
            StringBuffer serviceBuffer = new StringBuffer();
            int size = availableService.size();
            for (int j = 0; j < size; j++) {
                DiscountBean.AvailableServiceBean ser = availableService.get(j);
                String name = ser.getName();
                boolean isAll = ser.isIsAll();
                serviceBuffer.append(name);
                if(isAll) {
                    serviceBuffer.append("全部");
                } else {
                    serviceBuffer.append("部分");
                }
                if(j != size - 1) {
                    serviceBuffer.append("、");
                }
            }
            discountZoneView.setVisibility(View.VISIBLE);
            discountZoneLayout.setVisibility(View.VISIBLE);
            scopeText.setText(serviceBuffer.toString());
            scopeHintText.setText("使用范围：" + serviceBuffer.toString());
        } else {
            discountZoneView.setVisibility(View.GONE);
            discountZoneLayout.setVisibility(View.GONE);
        }
        try {
            // Resets both editable price views to the rule's amounts.
            rechargePriceText.setText("¥" + MoneyUtils.format(selectedRule.getRechargeFee()));
            long giveFee = selectedRule.getGiveFee();
            StringBuffer hintBuffer = new StringBuffer();
            hintBuffer.append("充值金额：" + MoneyUtils.format(selectedRule.getRechargeFee()));
            if(giveFee > 0) {
                giveLayout.setVisibility(View.VISIBLE);
                giveView.setVisibility(View.VISIBLE);
                givePriceText.setText("¥" + MoneyUtils.format(giveFee));
                hintBuffer.append(" 赠送金额：" + MoneyUtils.format(giveFee));
            } else {
                givePriceText.setText("¥" + MoneyUtils.format(giveFee));
                giveLayout.setVisibility(View.GONE);
                giveView.setVisibility(View.GONE);
            }
            StringBuffer scopeBuffer = new StringBuffer();
            // Here discounts is the rule's local list, not the field. When it has entries, the
            // summary gets 折扣率： and each discount over 100; for example, 75 and 88 give 0.75、0.88.
            if(discounts != null && discounts.size() > 0) {
                hintBuffer.append(" 折扣率：");
                int size = discounts.size();
                NumberFormat instance = NumberFormat.getInstance();
                for (int j = 0; j < size; j++) {
                    DiscountBean discountBean = discounts.get(j);
                    double discount = (double)discountBean.getDiscount() / 100.00;
                    hintBuffer.append(instance.format(discount));
                    if(j != size - 1) {
                        hintBuffer.append("、");
                    }
                    List<DiscountBean.AvailableServiceBean> ser = discountBean.getAvailableService();
                    if(ser != null && ser.size() > 0) {
                        for (DiscountBean.AvailableServiceBean b : ser) {
                            // Names already collected are skipped, so each service appears once in
                            // the combined scope.
                            if(!scopeBuffer.toString().contains(b.getName())) {
                                scopeBuffer.append(b.getName());
                                if(b.isIsAll()) {
                                    scopeBuffer.append("全部、");
                                } else {
                                    scopeBuffer.append("部分、");
                                }
                            }
                        }
                    }
                }
                String s = scopeBuffer.toString();
                // strip the trailing separator, if any service was collected
                if(s.length() > 0) {
                    // The last character is always the separator 、, so cutting it turns A全部、B部分、
                    // into A全部、B部分.
                    scopeHintText.setText("使用范围：" + s.substring(0, s.length() - 1));
                }
            }
            ruleText.setText(hintBuffer.toString());
            cardNameText.setText(selectedCard.getName());
        } catch (Exception e) {
            // An exception here stops the remaining view updates for this pick. It is only logged,
            // and the selection made above stays in place.
            e.printStackTrace();
        }
    }
}
