/*
 * Screen for changing a member card to another card. It shows the current card's recharge balance,
 * bonus balance and discounts from the Intent's MCardBean, then loads the user's candidate cards
 * from the server. Tapping the card row opens a picker over that loaded list. Choosing a card
 * stores its id and fills the discount list with the first rule's discounts. Submitting posts the
 * user id, the current card's id, the chosen card id and an optional note; on success an
 * UpDataListEvent is posted and the screen closes. initData relies on views bound in initUI, and
 * the picker opens only once the card list has arrived.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.card;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AvailableService;
import com.gallerel.xiyijiang.bean.DiscountBean;
import com.gallerel.xiyijiang.bean.HandleCardBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.MCardBeanList;
import com.gallerel.xiyijiang.bean.RuleBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.widget.AutoListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.ServiceDetailDialog;
import com.gallerel.xiyijiang.widget.dialog.SigleCheckDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChangeMCardActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_cardname;
    private TextView tv_rprice;
    private TextView tv_zsprcie;
    private TextView tv_zekou;
    private AutoListView ll_zhekoulist;
    private LinearLayout ll_zs;
    private LinearLayout ll_paytyep;
    private EditText edit_desc;
    private TextView mTvPayType;
    private SigleCheckDialog sigleCheckDialog;

    /**
     * Customer id read from the Intent; it is sent with both the card-list query and the change
     * request.
     */
    private String userId;
    /**
     * Adapter over mDiscountList; refreshing it redraws the discount rows for the chosen target
     * card.
     */
    private CommonAdapter<DiscountBean> ZeKouAdapter;
    /**
     * Card being changed, passed in the Intent; its $oid id goes out as memberCardId.
     */
    private MCardBean mCardBean;
    /**
     * Candidate cards from the server, in the same order as cardItem, so one picker index selects
     * the matching entry in both lists.
     */
    private List<MCardBean> cards;
    /**
     * Id of the chosen target card; it is null until a card is picked, and while null, submit
     * stops with a toast.
     */
    private String cardId;
    private List<HandleCardBean> cardItem;
    /**
     * Backing list of ZeKouAdapter; it is cleared and refilled in place on each pick, so the
     * adapter keeps pointing at the same list object.
     */
    private List<DiscountBean> mDiscountList;

    @Override
    public void initUI() {
        setToolBarTitle("会员卡变更");
        tv_cardname = findViewById(R.id.tv_cardname);
        tv_rprice = findViewById(R.id.tv_prcie);
        tv_zsprcie = findViewById(R.id.tv_zsprcie);
        tv_zekou = findViewById(R.id.tv_zekou);
        ll_zhekoulist = findViewById(R.id.ll_zhekoulist);
        ll_zs = findViewById(R.id.ll_zs);
        ll_paytyep = findViewById(R.id.ll_paytyep);
        mTvPayType = findViewById(R.id.pay_type);
        edit_desc = findViewById(R.id.edit_desc);
        TextView btn_submit = findViewById(R.id.btn_submit);
        ll_paytyep.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    /**
     * 选择会员卡类型
     */
    private void initCustomOptionPicker() {
        // Shows cardItem in a list dialog. The index passed to determine is used for both cardItem
        // and cards, which relies on cardItem having been built from cards in order.
        DialogUtils.showDataBeanListDialog(this, cardItem, "选择会员卡名称", new DialogUtils.MyDialogIdInterface() {
            @Override
            public void cancel(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void determine(Dialog dialog, int id) {
                dialog.dismiss();
                HandleCardBean handleCardBean = cardItem.get(id);
                mTvPayType.setText(handleCardBean.getPickerViewText());
                cardId = handleCardBean.getId();
                // The old discounts are cleared and redrawn first, so a card with no rule or no
                // discounts ends with an empty list rather than the previous card's rows.
                mDiscountList.clear();
                ZeKouAdapter.notifyDataSetChanged();
                List<RuleBean> rules = cards.get(id).getRule();
                if (rules == null || rules.size() <= 0) {
                    return;
                }
                // Only the first rule's discounts are shown; any further rules are not read.
                List<DiscountBean> discountList = rules.get(0).getDiscountList();
                if (discountList == null || discountList.size() <= 0) {
                    return;
                }
                //折扣信息调用方法
                mDiscountList.addAll(discountList);
                ZeKouAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initData() {
        userId = getIntent().getStringExtra("userId");
        mCardBean = (MCardBean) getIntent().getSerializableExtra("MCardBean");
        // mCardBean must be present in the Intent, and the views used here come from initUI, so
        // that method must have run first.
        tv_cardname.setText(mCardBean.getCardName());
        // 充值金额
        long rechargeBalance = mCardBean.getRechargeBalance();
        // 赠送金额
        long giveBalance = mCardBean.getGiveBalance();
        // An exception from the amount conversion is ignored, leaving the balance views as laid
        // out. The bonus row is hidden when the bonus is zero or negative.
        try {
            tv_rprice.setText(AmountUtils.changeF2Y(rechargeBalance));
            if (giveBalance > 0) {
                tv_zsprcie.setText(AmountUtils.changeF2Y(giveBalance));
            } else {
                ll_zs.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {

        }
        // 获取折扣信息
        List<DiscountBean> discountList = mCardBean.getDiscountList();
        if (discountList != null && discountList.size() > 0) {
            // Joins every discount as a fraction, with 、 between entries: discounts 85 and 90
            // become 0.85、0.9 with the default locale's NumberFormat.
            StringBuffer stringBuffer = new StringBuffer();
            int size = discountList.size();
            NumberFormat nf = NumberFormat.getInstance();
            for (int j = 0; j < size; j++) {
                DiscountBean discountBean = discountList.get(j);
                double discount = discountBean.getDiscount() / 100.0;
                stringBuffer.append(nf.format(discount));
                if (j != size - 1) {
                    stringBuffer.append("、");
                }
            }
            tv_zekou.setText(stringBuffer.toString());
        } else {
            tv_zekou.setVisibility(View.GONE);
        }
        mDiscountList = new ArrayList<>();
        // Each row shows the services a discount applies to and the discount as a fraction. Rows
        // are filled from mDiscountList, which starts empty until a card is picked.
        ZeKouAdapter = new CommonAdapter<DiscountBean>(this, mDiscountList, R.layout.item_zekou) {
            @Override
            public void convert(final ViewHolder helper, final DiscountBean item) {
                List<AvailableService> availableService = item.getAvailableService();
                final StringBuffer service = new StringBuffer();
                // Each service is written as its name followed by 全部 (all) or 部分 (part), joined by
                // 、. A discount with no services shows 无 (none).
                if (availableService != null && availableService.size() > 0) {
                    int size = availableService.size();
                    for (int i = 0; i < size; i++) {
                        AvailableService availableServiceBean = availableService.get(i);
                        String name = availableServiceBean.getName();
                        boolean isAll = availableServiceBean.isIsAll();
                        service.append(name);
                        // 0 部分 1 全部
                        if (isAll) {
                            service.append("全部");
                        } else {
                            service.append("部分");
                        }
                        if (i != size - 1) {
                            service.append("、");
                        }
                    }
                } else {
                    service.append("无");
                }
                helper.setText(R.id.tv_myarea, service.toString());
                NumberFormat nf = NumberFormat.getInstance();
                helper.setText(R.id.tv_zhekou, nf.format(item.getDiscount() / 100.0));
                // Only rows that list services get a click handler, which opens a detail dialog
                // for that single discount.
                if (!service.toString().equals("无")) {
                    helper.setOnClickListener(R.id.tv_myarea, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<DiscountBean> discountList = new ArrayList<>();
                            discountList.add(item);
                            ServiceDetailDialog serviceDetailDialog = new ServiceDetailDialog(ChangeMCardActivity.this, R.style.myDialogTheme, discountList);
                            serviceDetailDialog.show();
                        }
                    });
                }
            }
        };
        ll_zhekoulist.setAdapter(ZeKouAdapter);
        // 同类型可变更的会员卡
        getCardsByMidAndType();
    }

    /**
     * 同类型可变更的会员卡
     */
    private void getCardsByMidAndType() {
        // Queries with the customer id and the fixed types value 2,3. The request is tagged with
        // this activity, and DialogCallback is given it as well.
        OkGo.<LzyResponse<MCardBeanList>>get(Urls.URL_getCardsByMidAndType).params("types", "2,3").params("userId", userId).tag(this).execute(new DialogCallback<LzyResponse<MCardBeanList>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<MCardBeanList>> response) {
                cards = response.body().getData().getCards();
                // With no candidate cards, a dialog says there is no target card, and confirming
                // it closes the screen. cardItem stays null, so the picker cannot open.
                if (cards == null || cards.size() == 0) {
                    DialogUtils.showMessageDialog(ChangeMCardActivity.this, R.mipmap.img_error, "暂无可升级的目标卡", "", "关闭", new DialogUtils.MyDialogInterface() {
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
                // Builds picker entries holding each card's name, $oid id and discount, index for
                // index with cards.
                cardItem = new ArrayList<>();
                for (MCardBean bean : cards) {
                    cardItem.add(new HandleCardBean(bean.getName(), bean.get_id().get$oid(), bean.getDiscount()));
                }
            }

            @Override
            public void onError(Response<LzyResponse<MCardBeanList>> response) {
                // A failed load shows the server's error info. Confirming closes the screen, since
                // no card can be chosen.
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(ChangeMCardActivity.this, R.mipmap.img_error, "可变更卡列表获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * 会员卡变更提交
     */
    private void upgradeMemberCard() {
        // The current card's id is added before the selection check, but nothing is sent while
        // cardId is null.
        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", userId);
        httpParams.put("memberCardId", mCardBean.get_id().get$oid());
        if (cardId == null) {
            Toast.makeText(this, "请选择卡类型", Toast.LENGTH_SHORT).show();
            return;
        }
        httpParams.put("cardId", cardId);
        String desc = edit_desc.getText().toString();
        // An empty note is left out of the request rather than sent as an empty string.
        if (desc != null && desc.length() > 0) {
            httpParams.put("desc", desc);
        }
        OkGo.<LzyResponse<Void>>post(Urls.URL_upgradeMemberCard).params(httpParams).execute(new DialogCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // The screen closes only after the success bubble has hidden: the list-refresh
                // event is posted first, then finish runs.
                LemonBubble.showRightAutoHide(ChangeMCardActivity.this, "会员卡升级成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                    @Override
                    public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                        super.alreadyHide(bubbleView, bubbleInfo);
                        EventBus.getDefault().post(new UpDataListEvent(8));
                        finish();
                    }
                });
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // Unlike a failed card-list load, a failed submit keeps the screen open so the
                // user can pick again and retry.
                DialogUtils.showMessageDialog(ChangeMCardActivity.this, R.mipmap.img_error, "会员卡升级失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_mcard;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                upgradeMemberCard();
                break;
            case R.id.ll_paytyep:
                // cardItem is assigned only when the card list has loaded.
                if (cardItem != null) {
                    initCustomOptionPicker();
                }
                break;
            default:
                break;
        }
    }
}
