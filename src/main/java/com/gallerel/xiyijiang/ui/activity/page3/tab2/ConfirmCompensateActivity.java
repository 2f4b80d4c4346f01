/*
 * Lets staff settle a garment on an order by rewashing it, compensating for it, or both, and sends
 * that choice to the server. initData fills the header from the launching intent's extras and its
 * ClothesBean, then getMemberCards loads the customer's cards into cardItem behind a leading cash
 * entry. The options picker built in initUI indexes into that same list to set handleCardBean,
 * which decides how compensation is paid. Tapping one of three rows sets compensateType and shows
 * or hides the amount area. btn_next then calls compensateOrder, directly for compensation only or
 * after a confirm dialog otherwise, and a successful post returns RESULT_OK with the item's list
 * position and closes the screen.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.HandleCardBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.MCardBeanList;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.PriceTextWatcher;
import com.gallerel.xiyijiang.config.constant.OrderType;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.LabelView;
import com.gallerel.xiyijiang.widget.dialog.NotifyDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

public class ConfirmCompensateActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvOrderId, mTvDate;
    private EditText mEditPrice, mEditDes;
    private OptionsPickerView pvCustomOptions;
    private LinearLayout ll_check1, ll_check2, ll_check3, ll_comensate_type, ll_v2;
    private ImageView img_check1, img_check2, img_check3;
    private TextView mBtnNext;
    private TextView tv_c_name, tv_comensate_type, tv_c_hint, tv_se, tv_area;
    private LabelView tv_tag;
    /**
     * orderId is the value posted as "orderId"; orderNo below is only shown in the header.
     */
    private String orderId;
    private int payType;
    private long orderNo;
    private ClothesBean bean;
    private String userId;
    /**
     * List position from the launching intent, handed back unchanged in the result so the caller
     * knows which row was settled.
     */
    private int position;
    /**
     * Current payment source for compensation: set to the cash entry when cards load, replaced by
     * each picker selection, and read by compensateOrder for its type, id and name.
     */
    private HandleCardBean handleCardBean;
    /**
     * Picker rows in order: cash first, then each member card except type 6, so a picker index
     * maps straight to an entry here.
     */
    private List<HandleCardBean> cardItem;
    /**
     * These three codes are posted as "compensateType": 1 for compensate plus rewash, 2 for
     * compensate only, 3 for rewash only.
     */
    public int compensateType_CompensateAndRewash = 1;
    public int compensateType_Compensate = 2;
    public int compensateType_Rewash = 3;
    private int compensateType;

    @Override
    public void initUI() {
        setToolBarTitle("");
        // Rewash is the starting choice, so submitting before any row is tapped posts only the
        // order id, clothes id and type 3.
        compensateType = compensateType_Rewash;
        cardItem = new ArrayList<>();
        tv_tag = (LabelView) findViewById(R.id.tv_tag);
        tv_comensate_type = (TextView) findViewById(R.id.tv_comensate_type);
        ll_v2 = (LinearLayout) findViewById(R.id.ll_v2);
        img_check1 = (ImageView) findViewById(R.id.img_check1);
        img_check2 = (ImageView) findViewById(R.id.img_check2);
        img_check3 = (ImageView) findViewById(R.id.img_check3);
        ll_check1 = (LinearLayout) findViewById(R.id.ll_check1);
        ll_check2 = (LinearLayout) findViewById(R.id.ll_check2);
        ll_check3 = (LinearLayout) findViewById(R.id.ll_check3);
        ll_comensate_type = (LinearLayout) findViewById(R.id.ll_comensate_type);
        ll_check1.setOnClickListener(this);
        ll_check2.setOnClickListener(this);
        ll_check3.setOnClickListener(this);
        ll_comensate_type.setOnClickListener(this);
        tv_comensate_type.setOnClickListener(this);
        mTvOrderId = (TextView) findViewById(R.id.tv_orderid);
        tv_c_name = (TextView) findViewById(R.id.tv_c_name);
        tv_c_hint = (TextView) findViewById(R.id.tv_c_hint);
        tv_se = (TextView) findViewById(R.id.tv_se);
        tv_area = (TextView) findViewById(R.id.tv_area);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mEditPrice = (EditText) findViewById(R.id.edit_price);
        mEditDes = (EditText) findViewById(R.id.edit_des);
        mBtnNext = (TextView) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compensation only goes straight to the request; both rewash choices first show a
                // dialog about the garment's status change and post only on confirm.
                if (compensateType == compensateType_Compensate) {
                    compensateOrder();
                } else {
                    NotifyDialog.BuildDialog(ConfirmCompensateActivity.this, R.style.MyDialogStyle)
                            .setTitle("提示")
                            .setContent2("返洗衣物状态会更新成为“已钉码”，重新洗好后可再次挂牌")
                            .setLeftTextOrOnClick("取消", null)
                            .setRightTextOrOnClick("确定", new NotifyDialog.OnDialogClickConfirm() {
                                @Override
                                public void onConfirmClick() {
                                    compensateOrder();
                                }
                            }).show();

                }
            }
        });
        // 初始化选项选择器
        initCustomOptionPicker();
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        position = intent.getIntExtra("position", 0);
        long date = intent.getLongExtra("date", 0);
        payType = intent.getIntExtra("payType", 0);
        orderId = intent.getStringExtra("orderId");
        orderNo = intent.getLongExtra("orderNo", 0);
        bean = (ClothesBean) intent.getSerializableExtra("bean");
        String getCode = intent.getStringExtra("getCode");
        // The count is turned into a string so its digit count can be used to split the type-3 tag
        // code.
        String size = "" + intent.getIntExtra("size", 0);

        mTvOrderId.setText("订单编号: " + orderNo);
        mTvDate.setText("开单时间: " + ToolsUtils.getData(date));
        mEditPrice.addTextChangedListener(new PriceTextWatcher(mEditPrice));
        tv_c_name.setText(bean.getName());

        String hangerCode = bean.getHangerCode();
        int hangerType = bean.getHangerType();
        if (!TextUtils.isEmpty(hangerCode)) {
            tv_c_hint.setVisibility(View.VISIBLE);
            // hangerType picks the label prefix; any value other than 1 to 4 leaves tv_c_hint
            // visible with no text set here.
            switch (hangerType) {
                case 1:
                    tv_c_hint.setText("贴牌: " + hangerCode);
                    break;
                case 2:
                    tv_c_hint.setText("挂点: " + hangerCode);
                    break;
                case 3:
                    // Splits the code into pickup code, a middle part and a last part. With
                    // getCode "A12" and size 5, getLen is 3, sizeLen 1 and end 4.
                    StringBuilder str_range = new StringBuilder();
                    int getLen = getCode.length();
                    int sizeLen = size.length();
                    int end = getLen + sizeLen;
                    int len = hangerCode.length() - getCode.length();
                    // Exactly two characters after the pickup code: the middle is everything but
                    // the last character, e.g. "A1251" gives "A12  5-1", and size is not used.
                    if (len == 2) {
                        str_range.append(hangerCode.substring(0, getLen));
                        str_range.append("  ");
                        str_range.append(hangerCode.substring(getLen, hangerCode.length() - 1));
                        str_range.append("-");
                        str_range.append(hangerCode.substring(hangerCode.length() - 1));
                    } else if (len > 2) {
                        str_range.append(hangerCode.substring(0, getLen));
                        str_range.append("  ");
                        str_range.append(hangerCode.substring(getLen, end));
                        str_range.append("-");
                        str_range.append(hangerCode.substring(end));
                    }
                    tv_c_hint.setText("白牌: " + str_range.toString());
                    break;
                case 4:
                    tv_c_hint.setText("挂牌: " + hangerCode);
                    break;
            }
        }
        String dryCleanName = bean.getDryCleanName();
        boolean hasBackFee = bean.isHasBackFee();
        long backFee = bean.getBackFee();
        if (dryCleanName != null && dryCleanName.length() > 0) {
            if (hasBackFee && backFee > 0) {
                // backFee is passed to AmountUtils.changeF2Y; if that throws, tv_se keeps its
                // layout text but is still made visible below.
                try {
                    tv_se.setText("服务: " + dryCleanName + " [后项付费] ¥" + AmountUtils.changeF2Y(backFee));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                tv_se.setText("服务: " + dryCleanName);
            }
            tv_se.setVisibility(View.VISIBLE);
        }
        String region = bean.getRegion();
        if (!TextUtils.isEmpty(region)) {
            tv_area.setVisibility(View.VISIBLE);
            tv_area.setText("分区: " + region);
        }
        // The status label comes from OrderType's mapping of the garment status, padded with two
        // spaces.
        tv_tag.setText("  " + OrderType.getStutsMode(bean.getStatus()).name);
        // Loaded last; the picker has nothing to offer until this request succeeds.
        getMemberCards();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_confirm_compensate;
    }

    /**
     * Requests are tagged with this activity so OkGo can match them to it; the DialogCallback ties
     * the request to this screen.
     */
    private void getMemberCards() {
        GetRequest request = OkGo.<LzyResponse<MCardBeanList>>get(Urls.URL_getMemberCards)
                .tag(ConfirmCompensateActivity.this).params("userId", userId);
        request.execute(new DialogCallback<LzyResponse<MCardBeanList>>(ConfirmCompensateActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<MCardBeanList>> response) {
                List<MCardBean> cards = response.body().getData().getCards();
                List<String> options1Items = new ArrayList<>();
                // The cash entry has a null id and type 0, which compensateOrder turns into
                // rechargeType 1 and no cardType or cardName fields.
                handleCardBean = new HandleCardBean("现金", null, 0);
                cardItem.add(handleCardBean);
                for (MCardBean cardBean : cards) {
                    // Type 6 cards are never offered as a payment source.
                    if (cardBean.getCardType() != 6) {
                        cardItem.add(new HandleCardBean(cardBean.getCardName(), cardBean.get_id().get$oid(), cardBean.getCardType()));
                    }
                }
            }

            @Override
            public void onError(Response<LzyResponse<MCardBeanList>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // On failure, the dialog's determine button closes the whole screen, while cancel
                // only closes the dialog and leaves cardItem as it was.
                DialogUtils.showMessageDialog(ConfirmCompensateActivity.this, R.mipmap.img_error, "会员卡列表获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        ConfirmCompensateActivity.this.finish();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    private void compensateOrder() {
        HttpParams httpParams = new HttpParams();
        // Rewash alone skips validation and card fields; only the three common parameters below
        // are sent.
        if (compensateType != compensateType_Rewash) {
            String price = mEditPrice.getText().toString();
            String feeInFen = AmountUtils.changeY2F(price);
            // Card type 4 takes the input as a count rather than money, so only the messages
            // differ here and the value is sent as subCount below.
            if (handleCardBean.getType() == 4) {
                if (price == null || price.length() == 0) {
                    Toast.makeText(ConfirmCompensateActivity.this, "请输入有效赔偿次数", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The zero check compares the output of AmountUtils.changeY2F with "0", for counts
                // as well as amounts.
                if (feeInFen.equals("0")) {
                    Toast.makeText(ConfirmCompensateActivity.this, "赔偿次数需大于0", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                if (price == null || price.length() == 0) {
                    Toast.makeText(ConfirmCompensateActivity.this, "请输入有效赔偿金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (feeInFen.equals("0")) {
                    Toast.makeText(ConfirmCompensateActivity.this, "赔偿金额需大于0", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            int cardType = handleCardBean.getType();
            String cardId = handleCardBean.getId();
            // A null id means the cash entry, giving rechargeType 1; any card gives 2.
            int rechargeType = handleCardBean.getId() == null ? 1 : 2;

            httpParams.put("cardId", cardId);//==0-现金acc  gt 0 有 cardID
            httpParams.put("rechargeType", rechargeType);
            // Cash has type 0, so cardType and cardName are only sent for a real card.
            if (cardType != 0) {
                httpParams.put("cardType", cardType);
                httpParams.put("cardName", handleCardBean.getPickerViewText());
            }
            if (cardType == 4) {
                httpParams.put("subCount", price);//赔偿次数
            } else {
                httpParams.put("fee", AmountUtils.changeY2F(price));//收费 分
            }
            httpParams.put("desc", mEditDes.getText().toString());//备注
        }
        httpParams.put("orderId", orderId);
        httpParams.put("clothesId", bean.getId().get$oid());
        // Sent for every choice so the server can tell rewash, compensation, or both apart.
        httpParams.put("compensateType", compensateType);

        // The POST carries the parameters built above and reports through the same dialog-style
        // callback as the card list.
        PostRequest request = OkGo.<LzyResponse<Void>>post("https://api.laundry.example/acc/soa/appApi/compensateOrder")
                .tag(ConfirmCompensateActivity.this).params(httpParams);
        request.execute(new DialogCallback<LzyResponse<Void>>(ConfirmCompensateActivity.this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // The result is set only once the success bubble has hidden, and then the activity
                // finishes.
                LemonBubble.showRightAutoHide(ConfirmCompensateActivity.this, "返赔成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                    @Override
                    public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        ConfirmCompensateActivity.this.finish();
                    }
                });
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // A failed post only shows the error; the screen stays open with its inputs, so
                // the user can submit again.
                DialogUtils.showMessageDialog(ConfirmCompensateActivity.this, R.mipmap.img_error, "返赔失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
    public void onClick(View v) {
        // The payment row opens the picker and returns early, so the check icons and
        // compensateType stay as they are.
        if (v.getId() == R.id.ll_comensate_type || v.getId() == R.id.tv_comensate_type) {
            pvCustomOptions.show();
            return;
        }
        // All three icons are cleared first, then the tapped row's icon is checked, keeping
        // exactly one marked.
        img_check1.setImageResource(R.mipmap.icon_uncheck);
        img_check2.setImageResource(R.mipmap.icon_uncheck);
        img_check3.setImageResource(R.mipmap.icon_uncheck);
        switch (v.getId()) {
            case R.id.ll_check1:
                img_check1.setImageResource(R.mipmap.icon_check);
                compensateType = compensateType_Rewash;
                // INVISIBLE hides the amount and payment area for rewash while keeping its layout
                // space, so rows below do not move.
                ll_v2.setVisibility(View.INVISIBLE);
                break;
            case R.id.ll_check2:
                compensateType = compensateType_CompensateAndRewash;
                img_check2.setImageResource(R.mipmap.icon_check);
                ll_v2.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_check3:
                img_check3.setImageResource(R.mipmap.icon_check);
                compensateType = compensateType_Compensate;
                ll_v2.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initCustomOptionPicker() {//条件选择器初始化，自定义布局
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 indexes cardItem directly, which relies on cash being at index 0
                // followed by the cards in load order.
                handleCardBean = cardItem.get(options1);
                tv_comensate_type.setText("赔偿方式:" + handleCardBean.getPickerViewText());
                // The field is cleared because switching between count and money changes what the
                // number means.
                mEditPrice.setText("");
                // Type 4 allows whole numbers only; other sources allow a decimal amount.
                if (handleCardBean.getType() == 4) {
                    mEditPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
                    mEditPrice.setHint("请输入赔偿次数");
                } else {
                    mEditPrice.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                    mEditPrice.setHint("请输入赔偿金额");
                }
            }
        })

                .setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        final TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);

                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData passes the current wheel position to the
                                // OnOptionsSelectListener above, then the picker closes; cancel
                                // below closes it without selecting.
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                            }
                        });

                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomOptions.dismiss();
                            }
                        });

                    }


                })

                .isDialog(true)
                .build();

        // The picker gets the same cardItem object that getMemberCards fills later, and the select
        // listener reads entries back from it by index.
        pvCustomOptions.setPicker(cardItem);

    }

}
