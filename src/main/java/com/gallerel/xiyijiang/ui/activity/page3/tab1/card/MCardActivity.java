/*
 * Shows one member card's details and lets the user act on it. initData reads the customer id,
 * card id, original merchant id and a selection flag from the launching Intent, then
 * getMemberCardById fetches the card. On success the card is stored in mCardBean, and upUi fills
 * the views, choosing the background, labels and visible controls by card type. onClick opens
 * follow-up screens (auto charge, top-up, renewal, discount change) after permission checks, or
 * starts the remark-edit and refund requests, which post an UpDataListEvent of type 8 when they
 * succeed. That event only sets a flag; the card is reloaded on the next onResume, and the
 * EventBus registration made in initUI is released in onDestroy.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.card;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.MCardDeatailBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.card.cardnote.MCardNoteActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.dialog.EditTextDialog;
import com.gallerel.xiyijiang.widget.dialog.ReturnCardDialog;
import com.gallerel.xiyijiang.widget.dialog.ServiceDetailDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity is its own click listener; onClick dispatches by view id for the buttons registered
 * in initUI and initData.
 */
public class MCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the Intent extra "isSelectCustomer", defaulting to false when absent; it is only
     * forwarded to MemberRechargeActivity when renewing.
     */
    private boolean isSelectCustomer;
    private TextView mTvFillingMoney, mTvAutoCharge, mTvScope, tv_recharger, tv_fanwei;
    private ImageView desc_modify;
    private TextView mTvCardName;
    private TextView mTvUserBalance;
    //套餐名字
    private TextView mTvDCard;
    private TextView mTvDPrcie, mTvDPriceTitile;
    //再送、次卡赠送
    private TextView mTvGPrcie;
    private TextView mTvCreateTime;
    private TextView tv_bshop;
    private TextView tv_channel;
    /**
     * Card returned by the detail request. It stays null until the first successful load, which is
     * why the menu and several click handlers check it before use.
     */
    private MCardBean mCardBean;
    /**
     * Card id from the launching Intent, sent with the detail request and passed to
     * MCardNoteActivity; the remark, refund and renewal calls use mCardBean.get_id() instead.
     */
    private String cardId;
    private LinearLayout ll_desc;
    /**
     * 赠送金额
     */
    private LinearLayout ll_zengsong;
    private LinearLayout mLiBackGround;
    private TextView tv_update;
    private TextView tv_stopcard;
    /**
     * Set by onEvent when a type 8 event arrives and cleared in onResume just before reloading, so
     * several events before one resume cause a single request.
     */
    private boolean isEventBus;
    /**
     * Intent extra that is passed unchanged to the auto-charge, top-up and renewal screens and
     * sent as a refund parameter.
     */
    private String originalMid;
    private TextView tv_desc;

    /**
     * Customer id from the Intent, sent with every request in this class and forwarded to each
     * follow-up screen.
     */
    private String userId;


    @Override
    public void initUI() {
        setToolBarTitle("会员卡详情");

        // Registering here is paired with the unregister in onDestroy; onEvent can be called from
        // this point on.
        EventBus.getDefault().register(this);
        mTvDPriceTitile = (TextView) findViewById(R.id.tv_d_rprice_titile);
        mLiBackGround = (LinearLayout) findViewById(R.id.ll_background);
        mTvFillingMoney = (TextView) findViewById(R.id.tv_filling_money);
        mTvAutoCharge = (TextView) findViewById(R.id.tv_auto_charge);
        tv_recharger = (TextView) findViewById(R.id.tv_recharger);

        mTvCardName = (TextView) findViewById(R.id.tv_cardname);
        mTvUserBalance = (TextView) findViewById(R.id.tv_user_balance);
        mTvScope = (TextView) findViewById(R.id.tv_scope);
        mTvDCard = (TextView) findViewById(R.id.tv_d_card);
        mTvDPrcie = (TextView) findViewById(R.id.tv_d_rprice);
        mTvGPrcie = (TextView) findViewById(R.id.tv_d_gprice);
        mTvCreateTime = (TextView) findViewById(R.id.tv_createTime);
        tv_bshop = (TextView) findViewById(R.id.tv_bshop);
        tv_channel = (TextView) findViewById(R.id.tv_channel);
        ll_zengsong = (LinearLayout) findViewById(R.id.ll_zengsong);
        tv_fanwei = (TextView) findViewById(R.id.tv_fanwei);
        tv_update = (TextView) findViewById(R.id.tv_update);
        tv_stopcard = (TextView) findViewById(R.id.tv_stopcard);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        ll_desc = findViewById(R.id.ll_desc);
        desc_modify = findViewById(R.id.desc_modify);
        // Only the remark-edit icon is wired here; the other buttons get their listeners in
        // initData, after the Intent extras are read.
        desc_modify.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // These extras must be supplied by the caller; the detail request below depends on userId
        // and cardId.
        userId = getIntent().getStringExtra("userId");
        originalMid = getIntent().getStringExtra("originalMid");
        cardId = getIntent().getStringExtra("cardId");
        isSelectCustomer = getIntent().getBooleanExtra("isSelectCustomer", false);
        mTvAutoCharge.setOnClickListener(this);
        mTvFillingMoney.setOnClickListener(this);
        tv_recharger.setOnClickListener(this);
        // onClick has no case for tv_fanwei, so until upUi replaces this listener a tap falls into
        // the default branch and does nothing.
        tv_fanwei.setOnClickListener(this);
        tv_update.setOnClickListener(this);
        tv_stopcard.setOnClickListener(this);
        // The load starts last, but the buttons are already active before mCardBean arrives, which
        // is why the handlers guard against a null card.
        getMemberCardById();
    }



    /**
     * 加载会员卡详情
     */
    private void getMemberCardById() {
        // The request is tagged with this activity, and DialogCallback is built with it as the
        // context for the request.
        GetRequest<LzyResponse<MCardDeatailBean>> request = OkGo.<LzyResponse<MCardDeatailBean>>get(Urls.URL_getMemberCardById).tag(this);
        //请求参数
        request.params("userId", userId);
        request.params("cardId", cardId);
        request.execute(new DialogCallback<LzyResponse<MCardDeatailBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<MCardDeatailBean>> response) {
                // The response can arrive after the user has left the screen; views of a finishing
                // activity are not touched.
                if (MCardActivity.this == null || MCardActivity.this.isFinishing()) {
                    return;
                }
                // Activity.isDestroyed only exists from API 17 (JELLY_BEAN_MR1), so the check is
                // skipped on older devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (MCardActivity.this.isDestroyed()) {
                        return;
                    }
                }
                mCardBean = response.body().getData().getCard();
                // The stored merchant id defaults to an empty string when absent. It is compared
                // with the id of the merchant that owns the card.
                String currentMerchantId = (String) SPUtils.get(MCardActivity.this, "merchantId", "");
                // If the stored id is "A" and the card belongs to merchant "B", the refund button
                // is hidden. This code only ever hides it and never shows it again on a later
                // reload.
                if (!currentMerchantId.equals(mCardBean.getMerchantId().get$oid())) {
                    tv_stopcard.setVisibility(View.GONE);
                }
                OkLogger.i("--->mi:" + currentMerchantId + "mCardBean.getMerchantId().get$oid():" + mCardBean.getMerchantId().get$oid());
                // upUi reads mCardBean throughout, so it must run after the assignment above.
                upUi();


            }

            @Override
            public void onError(Response<LzyResponse<MCardDeatailBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // Confirming closes the dialog and finishes the screen, since there is no card to
                // show. Cancelling only dismisses it, leaving the views empty and mCardBean as it
                // was.
                DialogUtils.showMessageDialog(MCardActivity.this, R.mipmap.img_error,
                        "会员卡详情获取失败", httpErrorException.getInfo(),
                        "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                MCardActivity.this.finish();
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
     * 更新UI
     */
    private void upUi() {

        // Discount groups are appended to tv_fanwei further down. Clearing first keeps a reload
        // after an event from adding a second copy of every group.
        tv_fanwei.setText("");
        tv_bshop.setText(mCardBean.getOriginalShopName());
        tv_channel.setText(mCardBean.getGetPath());
        // The branches are tested in order, so a prepaid card with exactly this name gets its own
        // background before the generic type 1 branch is reached.
        if (mCardBean.getCardType() == MCardBean.card_type_prePaid && "洗衣储值卡".equals(mCardBean.getCardName())) {
            mLiBackGround.setBackgroundResource(R.mipmap.ic_member_chuzhi_58zs);
        } else if (mCardBean.getCardType() == 1) {
            mLiBackGround.setBackgroundResource(R.mipmap.ic_member_chuzhi);
        } else if (mCardBean.getCardType() == 2 || mCardBean.getCardType() == 3) {
            // The discount-change button is shown only for types 2 and 3; its tap opens
            // ChangeMCardActivity in onClick.
            tv_update.setVisibility(View.VISIBLE);
            mLiBackGround.setBackgroundResource(R.mipmap.ic_member_zekou);
        } else if (mCardBean.getCardType() == 4) {
            //处理次卡样式
            mTvDPriceTitile.setText("剩余次数    ");
            // Count cards show the remaining count in the amount slot, for example 3 remaining
            // gives "3次".
            mTvDPrcie.setText(mCardBean.getRemainCount() + "次");
            mLiBackGround.setBackgroundResource(R.mipmap.ic_member_ci);
        }else if(mCardBean.getCardType() == 5){
            //隐藏使用范围
            findViewById(R.id.fanWeiLayout).setVisibility(View.GONE);
            mLiBackGround.setBackgroundResource(R.mipmap.ic_member_chuzhi);
            mTvFillingMoney.setVisibility(View.GONE);
            mTvAutoCharge.setVisibility(View.GONE);
            tv_recharger.setText("续费");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(100,0,100,0);
            tv_recharger.setLayoutParams(layoutParams);
        }else {
            mLiBackGround.setBackgroundResource(R.mipmap.ic_member_chuzhi);
        }
        // Card-level services become a one-line summary. Each name gets a whole or partial marker,
        // and entries are joined with "、"; for example, A with isAll true and B with false give
        // "A全部、B部分".
        final List<AvailableService> availableService = mCardBean.getAvailableService();
        if (availableService != null && availableService.size() > 0) {
            final StringBuffer service = new StringBuffer();
            int size = availableService.size();
            for (int j = 0; j < size; j++) {
                AvailableService availableServiceBean = availableService.get(j);
                String name = availableServiceBean.getName();
                boolean isAll = availableServiceBean.isIsAll();
                service.append(name);
                if (isAll) {
                    service.append("全部");
                } else {
                    service.append("部分");
                }
                if (j != size - 1) {
                    service.append("、");
                }
            }

            tv_fanwei.setText(service.toString());
            // This replaces the listener set in initData and opens the dialog with the card-level
            // discount and the full service list.
            tv_fanwei.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getSelectionStart and getSelectionEnd both return -1 when the TextView has
                    // no selection, so the dialog opens only in that state.
                    if (tv_fanwei.getSelectionStart() == -1 && tv_fanwei.getSelectionEnd() == -1) {
                        showServiceDetailDialog(mCardBean.getDiscount(), availableService);
                    }
                }
            });
            //使用范围赋值
            mTvScope.setText("使用范围：" + service.toString());
        }

        // The creation time is formatted with ToolsUtils.getDataYMD from the date field of
        // createTime.
        mTvCreateTime.setText(ToolsUtils.getDataYMD(mCardBean.getCreateTime().get$date()));
        String desc = mCardBean.getCarDesc();
        // A null or empty remark becomes an empty string. The remark row is always visible, so it
        // can be edited through the icon even when empty.
        desc = TextUtils.isEmpty(desc) ? "" : desc;
        ll_desc.setVisibility(View.VISIBLE);
        tv_desc.setText(desc);
        // The jiangXin card hides refunds, shows its extra layouts and reports its balance plus
        // the one-time and cycle giving balances. Other cards use the recharge and give balances
        // instead.
        if(mCardBean.getCardType() == MCardBean.card_type_jiangXin){
            tv_stopcard.setVisibility(View.GONE);
            //匠心卡的显示样式以及内容赋值处理
            findViewById(R.id.cardTypeLayout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.cardType)).setText(mCardBean.getCardName());
            //会员卡标题
            mTvCardName.setText("匠心洗护卡•" + mCardBean.getCardName());
            mTvDCard.setText("匠心洗护卡");
            //会员卡剩余金额
            findViewById(R.id.cardMoneyLayout).setVisibility(View.VISIBLE);
            // An exception during amount conversion skips the rest of these fields, but the
            // validity info after the try is still filled.
            try {
                //剩余金额
                ((TextView)findViewById(R.id.cardMoney)).setText(AmountUtils.changeF2Y(mCardBean.getBalance())+"元");
                //首赠金额
                mTvDPriceTitile.setText("首赠余额    ");
                mTvDPrcie.setText(AmountUtils.changeF2Y(mCardBean.getOneGivingBalance())+"元");
                //再赠金额
                ((TextView)findViewById(R.id.zengsongTitle)).setText("再赠余额    ");
                mTvGPrcie.setText(AmountUtils.changeF2Y(mCardBean.getCycleGivingBalance())+"元");
                //文案赠余额
                mTvUserBalance.setText("首赠余额：" + AmountUtils.changeF2Y(mCardBean.getOneGivingBalance()) + "元" +"  再赠余额："+AmountUtils.changeF2Y(mCardBean.getCycleGivingBalance())+"元");
            } catch (Exception e) {
                e.printStackTrace();
            }
            //到期时间
            findViewById(R.id.validity_info_layout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tv_validity_info)).setText(mCardBean.getValidityInfo());
        }else {
            // For other cards, the header and the package row both show the card name.
            mTvCardName.setText(mCardBean.getCardName());
            //套餐名字
            mTvDCard.setText(mCardBean.getCardName());
            try {
                //充值金额
                long rechargeFee = mCardBean.getRechargeBalance();
                mTvDPrcie.setText(AmountUtils.changeF2Y(rechargeFee));
                long reSengFee = mCardBean.getGiveBalance();
                if (reSengFee > 0) {
                    ll_zengsong.setVisibility(View.VISIBLE);
                    mTvGPrcie.setText(AmountUtils.changeF2Y(reSengFee));
                } else {
                    ll_zengsong.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //处理会员卡使用范围
            try {
                // This second pass builds the balance summary for mTvUserBalance and the discount
                // scope for mTvScope and tv_fanwei.
                long giveFee = mCardBean.getGiveBalance();
                final StringBuffer stringBuffer = new StringBuffer();
                final StringBuffer discountBuffer = new StringBuffer();
                final StringBuffer serviceBuffer = new StringBuffer();
                // When this branch runs for a count card, it overwrites the recharge amount
                // written into mTvDPrcie just above with the remaining count.
                if (mCardBean.getCardType() == 4) {
                    //次卡显示剩余次数
                    mTvDPrcie.setText(mCardBean.getRemainCount() + "次");
                    stringBuffer.append("剩余次数：" + mCardBean.getRemainCount());
                } else {
                    // The summary starts with the recharge balance, adds the give balance only
                    // when positive, then the discount rates joined with "、".
                    stringBuffer.append("充值余额：" + AmountUtils.changeF2Y(mCardBean.getRechargeBalance()));
                    //判断是否有赠送金额
                    if (giveFee > 0) {
                        stringBuffer.append("   赠送余额：" + AmountUtils.changeF2Y(giveFee));
                    }
                    // Discounts are processed only for non-count cards; a null or empty list
                    // leaves tv_fanwei empty and mTvScope as set earlier.
                    final List<DiscountBean> discountList = mCardBean.getDiscountList();
                    if (discountList != null && discountList.size() > 0) {
                        //折扣列表需要显示
                        stringBuffer.append(" 折扣率：");
                        discountBuffer.append("使用范围：");
                        int size = discountList.size();
                        // Each stored discount is divided by 100 and formatted with the
                        // default-locale NumberFormat, which drops trailing zeros: 85 gives "0.85"
                        // and 80 gives "0.8" with a dot decimal separator.
                        NumberFormat nf = NumberFormat.getInstance();
                        for (int j = 0; j < size; j++) {
                            DiscountBean discountBean = discountList.get(j);
                            // Declared final so the ClickableSpan below can capture this group's
                            // own discount.
                            final double discount = discountBean.getDiscount();
                            stringBuffer.append(nf.format(discount / 100.0));
                            if (j != size - 1) {
                                stringBuffer.append("、");
                            }
                            //范围赋值
                            final List<AvailableService> serviceList = discountBean.getAvailableService();
                            StringBuffer groupScope = new StringBuffer("[");
                            if (serviceList != null && serviceList.size() > 0) {
                                final int s = serviceList.size();
                                for (int m = 0; m < s; m++) {
                                    AvailableService bean = serviceList.get(m);
                                    // The substring check keeps a service that was already named
                                    // under an earlier discount from being repeated in mTvScope.
                                    // Each clickable group still lists it.
                                    if (!discountBuffer.toString().contains(bean.getName())) {
                                        // A separator is added only once something follows the
                                        // "使用范围：" prefix, so the list never starts with one.
                                        if (discountBuffer.length() > "使用范围：".length()) {
                                            discountBuffer.append("、");
                                        }
                                        discountBuffer.append(bean.getName());
                                        if (bean.isIsAll()) {
                                            discountBuffer.append("全部");
                                        } else {
                                            discountBuffer.append("部分");
                                        }
                                    }
                                    //用于点击添加弹框时的显示
                                    groupScope.append(bean.getName());
                                    if (bean.isIsAll()) {
                                        groupScope.append("全部");
                                    } else {
                                        groupScope.append("部分");
                                    }
                                }
                            }
                            // For example, discount 80 with A (all) and B (partial) produces
                            // "[A全部B部分/0.8]".
                            groupScope.append("/" + nf.format(discount / 100.0) + "]");
                            SpannableString clickString = new SpannableString(groupScope.toString());
                            // The span covers the whole group text, so tapping anywhere in it
                            // opens the dialog for just this discount and its service list.
                            clickString.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    showServiceDetailDialog(discount, serviceList);
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    // Only the underline is removed; the rest of the link styling
                                    // comes from the default drawing state.
                                    ds.setUnderlineText(false); //去掉点击时的下划线
                                }
                            }, 0, clickString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // append keeps the span and adds to the existing text, which is why
                            // upUi clears tv_fanwei at the start.
                            tv_fanwei.append(clickString);
                        }
                        // Without LinkMovementMethod, taps on ClickableSpan text are not delivered
                        // to the spans.
                        tv_fanwei.setMovementMethod(LinkMovementMethod.getInstance());
                        //拼装使用范围
                        mTvScope.setText(discountBuffer.toString());
                    }
                }
                // Written even when a discount failed partway, showing whatever was built before
                // the exception.
                mTvUserBalance.setText(stringBuffer.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 折扣服务范围弹框显示
     */

    private void showServiceDetailDialog(double d, List<AvailableService> beanList) {
        // Wraps a single discount and its services into a one-element DiscountBean list, the form
        // ServiceDetailDialog is built from.
        List<DiscountBean> discountList = new ArrayList<>();
        DiscountBean discountBean = new DiscountBean();
        discountBean.setDiscount(d);
        discountBean.setAvailableService(beanList);
        discountList.add(discountBean);
        ServiceDetailDialog serviceDetailDialog = new ServiceDetailDialog(MCardActivity.this, R.style.myDialogTheme
                , discountList);
        serviceDetailDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mcard;
    }

    @Override
    public void addMenu(Menu menu) {
        // The transaction-record item is always shown in the action bar rather than in the
        // overflow menu.
        MenuItem action = menu.add("").setTitle("交易记录");
        action.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        action.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Taps are ignored until the card has loaded; the listener returns false in both
                // paths.
                if (mCardBean == null) {
                    return false;
                }
                Intent intent = new Intent(MCardActivity.this, MCardNoteActivity.class);
                // The record screen gets the loaded card's type together with the Intent's cardId
                // and userId.
                intent.putExtra("cardType", mCardBean.getCardType());
                intent.putExtra("cardId", cardId);
                intent.putExtra("userId", userId);
                startActivity(intent);
                return false;
            }
        });
    }

    /**
     * 从新加载数据
     */
    @Subscribe
    public void onEvent(UpDataListEvent upDataListEvent) {
        // Only type 8 events are acted on; other types are ignored. The reload itself is deferred
        // to onResume.
        if (upDataListEvent.getType() == 8) {
            isEventBus = true;
            OkLogger.i("更新会员卡详情");

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isEventBus) {
            // The flag is cleared before the request, so a new event arriving during the load
            // triggers another reload on the next resume.
            isEventBus = false;
            getMemberCardById();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.desc_modify:
                // The cancel button has no listener. Confirming sends the second field's text,
                // which may be empty, as the new remark.
                EditTextDialog.BuildDialog(this, R.style.MyDialogStyle)
                        .setTitle("修改会员卡备注")
                        .setTwoEdit_hint("请输入会员卡备注")
                        .setLeftTextOrOnClick("取消", null)
                        .setRightTextOrOnClick("确定", new EditTextDialog.OnEditTextDialogClickConfirm() {
                            @Override
                            public void onConfirmClick(EditTextDialog.DataInfo dataInfo) {

                                upgradeMemberCard(dataInfo.getEditInfo2());
                            }
                        })
                        .show();
                break;
            case R.id.tv_auto_charge:
                //自动充值
                if (!ToolsUtils.getPermissions(this, "app_deduction_member_card_fee")) {
                    Toast.makeText(this, "抱歉您无该操作权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent autoCharge = new Intent(this, AutoChargeActivity.class);
                autoCharge.putExtra("originalMid", originalMid);
                autoCharge.putExtra("userId", userId);
                // The current card object is passed as the "MCardBean" extra, which requires
                // MCardBean to be Serializable or Parcelable.
                autoCharge.putExtra("MCardBean", mCardBean);
                startActivity(autoCharge);
                break;
            case R.id.tv_filling_money:
                //充值金额
                if (!ToolsUtils.getPermissions(this, "app_supplement_member_card_fee")) {
                    Toast.makeText(this, "抱歉您无该操作权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent fillingmoney = new Intent(this, FillingMoneyActivity.class);
                fillingmoney.putExtra("originalMid", originalMid);
                fillingmoney.putExtra("userId", userId);
                fillingmoney.putExtra("MCardBean", mCardBean);
                startActivity(fillingmoney);
                break;
            case R.id.tv_recharger://续费
                //匠心卡暂不允许续费
                if(mCardBean != null && mCardBean.getCardType() == 5){
                    DialogUtils.showMessageDialog(this, R.mipmap.img_error,
                            "温馨提示", "匠心卡续费功能预计8月开放", "",
                            "关闭", false, getResources().getColor(R.color.color333), new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                }else if (mCardBean != null) {
                    Intent memberRenewIntent = new Intent(this, MemberRechargeActivity.class);
                    memberRenewIntent.putExtra("isSelectCustomer", isSelectCustomer);
                    memberRenewIntent.putExtra("originalMid", originalMid);
                    memberRenewIntent.putExtra("userId", userId);
                    // Renewal passes the card record's own id from get_id(), not the cardId extra.
                    memberRenewIntent.putExtra("mCardId", mCardBean.get_id().get$oid());
                    startActivity(memberRenewIntent);
                }
                break;
            case R.id.tv_stopcard:
                //退卡
                if (!ToolsUtils.getPermissions(this, "app_refund_member_card")) {
                    Toast.makeText(this, "抱歉您无该操作权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
                //有冻结金额时禁止退卡
                if (mCardBean != null && mCardBean.getFrozenBalance() > 0) {
                    Toast.makeText(this, "会员卡有冻结金额，不允许退卡!", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // showDialog declares throws Exception, so failures while building the
                        // dialog are printed here instead of propagating.
                        showDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.tv_update:
                //修改折扣率
                if (!ToolsUtils.getPermissions(this, "app_deduction_member_card_discount_rate")) {
                    Toast.makeText(this, "抱歉您无该操作权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This button is only made visible for card types 2 and 3, in upUi.
                Intent changeCard = new Intent(this, ChangeMCardActivity.class);
                changeCard.putExtra("userId", userId);
                changeCard.putExtra("MCardBean", mCardBean);
                startActivity(changeCard);
                break;

            default:
                break;
        }
    }

    /**
     * Kept as a field so the anonymous button callbacks can close the same dialog instance.
     */
    ReturnCardDialog returnCardDialog;

    /**
     * The dialog content shows the card balance converted with AmountUtils.changeF2Y. The first
     * field takes the refund amount and the second the refund remark.
     */
    private void showDialog() throws Exception {
        returnCardDialog = ReturnCardDialog.BuildDialog(this, R.style.MyDialogStyle);
        returnCardDialog.setTitle("退卡备注")
                .setContent1("退卡后，会员卡余额将清零，请慎重操作。")
                .setContent2("卡内充值余额：" + AmountUtils.changeF2Y(mCardBean.getBalance()))
                .setOneEdit_hint("退款金额")
                .setTwoEdit_hint("退卡备注")
                .setLeftTextOrOnClick("取消", new ReturnCardDialog.OnEditTextDialogClickCancel() {
                    @Override
                    public void onCancelClick() {
                        returnCardDialog.cancel();
                    }
                })
                .setRightTextOrOnClick("确定", new ReturnCardDialog.OnEditTextDialogClickConfirm() {
                    @Override
                    public void onConfirmClick(ReturnCardDialog.DataInfo dataInfo) {
                        // Only emptiness is checked here; the amount is converted with
                        // AmountUtils.changeY2F in refundMemberCard.
                        if (TextUtils.isEmpty(dataInfo.getEditInfo1())) {
                            Toast.makeText(MCardActivity.this, "退款金额不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The dialog is closed before the refund request starts, so a failure is
                        // reported in a separate message dialog.
                        returnCardDialog.cancel();
                        //退款
                        refundMemberCard(dataInfo.getEditInfo1(), dataInfo.getEditInfo2());
                    }
                });
        returnCardDialog.show();
    }

    /**
     * 编辑会员卡
     */
    private void upgradeMemberCard(String desc) {
        // The update sends both the card record id and the card id, together with the new remark
        // as carDesc.
        HttpParams params = new HttpParams();
        params.put("userId", userId);
        params.put("memberCardId", mCardBean.get_id().get$oid());
        params.put("cardId", mCardBean.getCardId().get$oid());
        params.put("carDesc", desc);
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post(Urls.URL_upgradeMemberCard).params(params);
        request.execute(new DialogCallback<LzyResponse<Void>>(this) {

            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                //更新界面
                tv_desc.setText(desc);
                LemonBubble.showRightAutoHide(MCardActivity.this, "更新卡备注信息成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                    @Override
                    public void alreadyHide(LemonBubbleView lemonBubbleView, LemonBubbleInfo lemonBubbleInfo) {
                        super.alreadyHide(lemonBubbleView, lemonBubbleInfo);
                        // The event is posted only after the success bubble hides; it sets
                        // isEventBus here, so the card reloads on the next onResume.
                        EventBus.getDefault().post(new UpDataListEvent(8));
                    }
                });
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                // On failure the remark view keeps its old text; the dialog only shows the error
                // info.
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(MCardActivity.this, R.mipmap.img_error,
                        "更新卡备注信息失败", httpErrorException.getInfo(),
                        "关闭", new DialogUtils.MyDialogInterface() {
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
     * 退款
     */
    private void refundMemberCard(String price, String desc) {
        HttpParams params = new HttpParams();
        params.put("userId", userId);
        // The refund identifies the card by its record id from get_id(), sent under the "cardId"
        // key, unlike the detail request, which uses the Intent's cardId.
        params.put("cardId", mCardBean.get_id().get$oid());
        params.put("refundDesc", desc);
        // The entered amount text is converted with AmountUtils.changeY2F before it is sent.
        params.put("refundFee", AmountUtils.changeY2F(price));
        params.put("originalMid", originalMid);
        PostRequest<LzyResponse<Void>> request = OkGo.<LzyResponse<Void>>post(Urls.URL_refundMemberCard).params(params);
        request.execute(new DialogCallback<LzyResponse<Void>>(this) {

            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                LemonBubble.showRightAutoHide(MCardActivity.this, "退卡成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                    @Override
                    public void alreadyHide(LemonBubbleView lemonBubbleView, LemonBubbleInfo lemonBubbleInfo) {
                        super.alreadyHide(lemonBubbleView, lemonBubbleInfo);
                        // The event is posted before finish, and this activity is still registered
                        // at that point, so onEvent here receives it as well.
                        EventBus.getDefault().post(new UpDataListEvent(8));
                        MCardActivity.this.finish();
                    }
                });
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(MCardActivity.this, R.mipmap.img_error,
                        "退卡失败", httpErrorException.getInfo(),
                        "关闭", new DialogUtils.MyDialogInterface() {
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
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching an activity that is
        // being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
