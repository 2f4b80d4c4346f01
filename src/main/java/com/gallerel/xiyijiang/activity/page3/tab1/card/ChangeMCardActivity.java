/*
 * Shows a member card handed in through the launching Intent and lets the operator move it to
 * another card type fetched from the server. initData fills the source card's balances and
 * discount rates, sets up an empty discount list, then calls loadCards. On success loadCards
 * builds the picker entries and the picker itself. Picking a target card stores its id and refills
 * the discount list from that card's first rule. Submitting posts the source card id, the chosen
 * target id and an optional note. Once the success bubble is dismissed, it posts an
 * UpDataListEvent and closes the screen.
 */
package com.gallerel.xiyijiang.activity.page3.tab1.card;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.dialog.hqbubble.BubbleDialog;
import com.dialog.hqbubble.BubbleInfo;
import com.dialog.hqbubble.BubbleView;
import com.dialog.hqbubble.listener.adapter.BubbleListenerAdapter;
import com.dialog.lemondialog.LemonDialog;
import com.dialog.lemondialog.LemonDialogAction;
import com.dialog.lemondialog.LemonDialogInfo;
import com.dialog.lemondialog.LemonDialogView;
import com.dialog.lemondialog.listener.ActionDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.api.ApiUrls;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.DiscountBean;
import com.gallerel.xiyijiang.bean.HandleCardBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.MCardBeanList;
import com.gallerel.xiyijiang.bean.RuleBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.utils.MoneyUtils;
import com.gallerel.xiyijiang.widget.AutoListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.DiscountDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * State is shared across the async callbacks: cards and handleCards are filled by loadCards and
 * read by the picker, and selectedCardId is set by the picker and read by submitUpgrade.
 */
public class ChangeMCardActivity extends BaseActivity implements View.OnClickListener {
    private MCardBean memberCard;
    private TextView cardNameView;
    private TextView priceView;
    private TextView giftPriceView;
    private TextView discountView;
    private LinearLayout payTypeLayout;
    private LinearLayout giftLayout;
    private OptionsPickerView pickerView;
    private List<HandleCardBean> handleCards;
    private TextView payTypeView;
    private EditText descInput;
    /**
     * Stays null until the operator confirms a target in the picker, and submitUpgrade refuses to
     * send while it is null.
     */
    private String selectedCardId;
    private String userId;
    /**
     * Index-aligned with handleCards: both are built in one loop over the server response, so a
     * picker position selects the matching MCardBean here.
     */
    private List<MCardBean> cards;
    private AutoListView discountListView;
    /**
     * The adapter holds this exact list instance, so it must be cleared and refilled in place
     * rather than reassigned, or the adapter would keep showing the old entries.
     */
    private List<DiscountBean> discountList;
    private CommonAdapter<DiscountBean> discountAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_mcard;
    }

    @Override
    public void initView() {
        this.initTitle("会员卡变更");
        cardNameView = (TextView) this.findViewById(R.id.tv_cardname);
        priceView = (TextView) this.findViewById(R.id.tv_prcie);
        giftPriceView = (TextView) this.findViewById(R.id.tv_zsprcie);
        discountView = (TextView) this.findViewById(R.id.tv_zekou);
        discountListView = (AutoListView) this.findViewById(R.id.ll_zhekoulist);
        giftLayout = (LinearLayout) this.findViewById(R.id.ll_zs);
        payTypeLayout = (LinearLayout) this.findViewById(R.id.ll_paytyep);
        payTypeView = (TextView) this.findViewById(R.id.pay_type);
        descInput = (EditText) this.findViewById(R.id.edit_desc);
        TextView submitButton = (TextView) this.findViewById(R.id.btn_submit);
        payTypeLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Both extras are read without null checks; memberCard is dereferenced straight away, so
        // the launching screen must supply a MCardBean.
        userId = this.getIntent().getStringExtra("userId");
        memberCard = (MCardBean) getIntent().getSerializableExtra("MCardBean");
        cardNameView.setText(memberCard.getCardName());
        long price = memberCard.getRechargeBalance();
        long giveBalance = memberCard.getGiveBalance();
        try {
            String returnPrice = MoneyUtils.formatMoney(price);
            priceView.setText(returnPrice);
            // The gift amount row is shown only for a positive give balance; zero or negative
            // hides the whole row.
            if (giveBalance > 0) {
                String returnGivePrice = MoneyUtils.formatMoney(giveBalance);
                giftPriceView.setText(returnGivePrice);
            } else {
                giftLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        // This local shadows the field of the same name and holds the source card's own discounts,
        // not the target card's.
        List<DiscountBean> discountList = memberCard.getDiscountList();
        if (discountList != null && discountList.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            int num = discountList.size();
            NumberFormat numberFormat = NumberFormat.getInstance();
            for (int i = 0; i < num; i++) {
                DiscountBean bean = discountList.get(i);
                double discount = bean.getDiscount();
                // Stored values are hundredths of the rate; for example, 85 becomes 0.85 and is
                // printed by NumberFormat as "0.85", while 90 prints as "0.9".
                discount = discount / 100;
                stringBuffer.append(numberFormat.format(discount));
                // The separator goes between entries only, so [85, 90] renders as "0.85、0.9" with
                // no trailing mark.
                if (i != (num - 1)) {
                    stringBuffer.append("、");
                }
            }
            discountView.setText(stringBuffer.toString());
        } else {
            discountView.setVisibility(View.GONE);
        }
        this.discountList = new ArrayList<>();
        // Each row shows one target-card discount: the services it covers and its rate, built the
        // same way as the source card's summary above.
        discountAdapter = new CommonAdapter<DiscountBean>(this, this.discountList, R.layout.item_zekou) {
            @Override
            public void convert(ViewHolder holder, final DiscountBean discount) {
                List<DiscountBean.AvailableServiceBean> availableService = discount.getAvailableService();
                StringBuffer areaBuffer = new StringBuffer();
                if (availableService != null && availableService.size() > 0) {
                    for (int i = 0, size = availableService.size(); i < size; i++) {
                        DiscountBean.AvailableServiceBean serviceBean = availableService.get(i);
                        String name = serviceBean.getName();
                        boolean all = serviceBean.isIsAll();
                        areaBuffer.append(name);
                        // Each service name is suffixed with the whole-or-part marker, e.g. a
                        // service named A with isIsAll true becomes "A全部".
                        if (all) {
                            areaBuffer.append("全部");
                        } else {
                            areaBuffer.append("部分");
                        }
                        if (i != (size - 1)) {
                            areaBuffer.append("、");
                        }
                    }
                } else {
                    // With no services the row reads "无", and the check below uses that exact text
                    // to skip attaching a click listener.
                    areaBuffer.append("无");
                }
                holder.setText(R.id.tv_myarea, areaBuffer.toString());
                NumberFormat numberFormat = NumberFormat.getInstance();
                // Dividing by 100.0 forces floating-point division, so an int or long rate of 85
                // still gives 0.85 rather than 0.
                holder.setText(R.id.tv_zhekou, numberFormat.format(discount.getDiscount() / 100.0));
                if (!areaBuffer.toString().equals("无")) {
                    holder.setOnClickListener(R.id.tv_myarea, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<DiscountBean> list = new ArrayList<>();
                            list.add(discount);
                            // The dialog is given a one-element list holding only the tapped row's
                            // discount.
                            DiscountDialog dialog = new DiscountDialog(ChangeMCardActivity.this, R.style.myDialogTheme, list);
                            dialog.show();
                        }
                    });
                }

            }
        };
        discountListView.setAdapter(discountAdapter);
        // Called last so the adapter is already attached before any picker selection can refill
        // discountList.
        loadCards();
    }

    /**
     * 初始化目标卡选择器
     */
    private void showPickerView() {
        // Runs only from loadCards' success path, so pickerView stays null until the target list
        // has arrived; onClick guards on that.
        pickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                HandleCardBean cardBean = handleCards.get(options1);
                String pickerViewText = cardBean.getPickerViewText();
                payTypeView.setText(pickerViewText);
                selectedCardId = cardBean.getId();
                // This local again shadows the field; it is the selected target card, not the card
                // being changed.
                MCardBean memberCard = cards.get(options1);
                List<RuleBean> rule = memberCard.getRule();
                // Cleared first so choosing a different target replaces the previous discounts; a
                // target with no rules or no discounts leaves the list empty.
                ChangeMCardActivity.this.discountList.clear();
                if (rule != null && rule.size() > 0) {
                    // Only the first rule's discounts are shown; any further rules on the target
                    // card are ignored here.
                    RuleBean ruleBean = rule.get(0);
                    List<DiscountBean> discountList = ruleBean.getDiscountList();

                    if (discountList != null && discountList.size() > 0) {
                        ChangeMCardActivity.this.discountList.addAll(discountList);
                    }

                }
                discountAdapter.notifyDataSetChanged();

            }
        })

                .setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);

                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickerView.a();
                                pickerView.g();
                            }
                        });

                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickerView.g();
                            }
                        });

                    }
                })

                .a(true)
                .build();
        // Only one level of options is supplied, which is why only options1 is read in the
        // selection handler.
        pickerView.setPicker(handleCards);//一级数据


    }

    /**
     * 获取可升级卡类型
     */
    private void loadCards() {

        // Asks for cards of types "2,3" belonging to userId; the request is tagged with this
        // activity.
        GetRequest getRequest = OkGo.get(ApiUrls.GET_CHANGEABLE_CARDS);
        ((GetRequest) ((GetRequest) ((GetRequest) getRequest.params("types", "2,3", new boolean[0])).params("userId",
                userId, new boolean[0])).tag(this)).execute(new ResponseCallback<LzyResponse<MCardBeanList>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<MCardBeanList>> response) {
                cards = response.body().getData().getCards();
                // An empty or missing list shows an error and finishes the screen once the dialog
                // has hidden. The early return means the picker is never built.
                if (cards == null || cards.size() == 0) {
                    LemonDialog.errorDialog("暂无可升级的目标卡", "")
                            .addActions(new LemonDialogAction[]{new LemonDialogAction("关闭", new ActionDelegate() {
                                @Override
                                public void onClick(LemonDialogView dialog, LemonDialogInfo helper, LemonDialogAction menu) {
                                    dialog.hide(new LemonDialogView.HideListener() {
                                        @Override
                                        public void onHidden() {
                                            ChangeMCardActivity.this.finish();
                                        }
                                    });
                                }
                            })})
                            .show(ChangeMCardActivity.this);

                    return;
                }
                // Each entry carries the card name, its $oid as id and its discount. Its id is
                // what the picker later copies into selectedCardId.
                handleCards = new ArrayList<>();
                for (int i = 0, size = cards.size(); i < size; i++) {
                    MCardBean card = cards.get(i);
                    handleCards.add(new HandleCardBean(card.getName(), card.get_id().get$oid
                            (), card.getDiscount()));
                }
                showPickerView();
            }

            @Override
            public void onError(Response<LzyResponse<MCardBeanList>> response) {
                // A failed fetch also closes the screen after the dialog hides, since there is
                // nothing to choose from.
                LemonDialog.errorDialog("可变更卡列表获取失败", response.getException().getMessage())
                        .addActions(new LemonDialogAction[]{new LemonDialogAction("关闭", new ActionDelegate() {
                            @Override
                            public void onClick(LemonDialogView dialog, LemonDialogInfo helper, LemonDialogAction menu) {
                                dialog.hide(new LemonDialogView.HideListener() {
                                    @Override
                                    public void onHidden() {
                                        ChangeMCardActivity.this.finish();
                                    }
                                });
                            }
                        })})
                        .show(ChangeMCardActivity.this);

            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_paytyep:
                // the picker only exists once the card list has been loaded
                if (pickerView != null) {
                    pickerView.e();
                }
                break;
            case R.id.btn_submit:
                submitUpgrade();
                break;
        }

    }

    /**
     * userId and the source card's $oid go in every request; cardId is required and desc is
     * optional.
     */
    private void submitUpgrade() {
        HttpParams params = new HttpParams();
        params.put("userId", userId, new boolean[0]);
        params.put("memberCardId", memberCard.get_id().get$oid(), new boolean[0]);
        // Without a chosen target only a toast is shown and no request is sent.
        if (selectedCardId == null) {
            Toast.makeText(this, "请选择卡类型", Toast.LENGTH_SHORT).show();
        } else {
            params.put("cardId", selectedCardId, new boolean[0]);
            String descStr = descInput.getText().toString();
            // An empty note is left out of the parameters entirely rather than sent as an empty
            // string.
            if (descStr != null && descStr.length() > 0) {
                params.put("desc", descStr, new boolean[0]);
            }
            PostRequest postRequest = OkGo.post(ApiUrls.CHANGE_MEMBER_CARD);
            ((PostRequest) postRequest.params(params)).execute(new ResponseCallback<LzyResponse<Void>>(this) {
                @Override
                public void onSuccess(Response<LzyResponse<Void>> response) {

                    // The refresh event and finish run only after the bubble is dismissed, so the
                    // operator sees the confirmation before leaving.
                    BubbleDialog.showSuccess(ChangeMCardActivity.this, "会员卡升级成功", new BubbleListenerAdapter() {
                        @Override
                        public void onDismissed(final BubbleView dialog, BubbleInfo bubble) {
                            super.onDismissed(dialog, bubble);
                            // Posts an UpDataListEvent carrying code 8 on the default EventBus
                            // before finishing, so subscribers get it while this activity still
                            // exists.
                            EventBus.getDefault().post(new UpDataListEvent(8));
                            ChangeMCardActivity.this.finish();
                        }
                    });
                }

                @Override
                public void onError(Response<LzyResponse<Void>> response) {
                    LemonDialog.errorDialog("会员卡升级失败", response.getException().getMessage())
                            .addActions(new LemonDialogAction[]{new LemonDialogAction("关闭", new ActionDelegate() {
                                @Override
                                public void onClick(LemonDialogView dialog, LemonDialogInfo helper, LemonDialogAction menu) {
                                    // On failure only the dialog closes; the screen stays open
                                    // with the selection and note intact, so the operator can
                                    // submit again.
                                    dialog.hide(null);
                                }
                            })})
                            .show(ChangeMCardActivity.this);
                }
            });

        }

    }
}
