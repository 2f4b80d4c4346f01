/*
 * Records a compensation payment for one garment of an order and reports the result back to the
 * screen that opened it. Order fields and the garment bean arrive as intent extras, and initData
 * writes them into views that initView must already have bound. loadMemberCards fills the payment
 * menu with a cash entry followed by the user's cards. submitCompensate checks the amount, sends
 * the compensation request with the selected payment entry, and on success returns the garment's
 * list position with RESULT_OK.
 */
package com.gallerel.xiyijiang.activity.page3.tab4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.h.e;
import com.dialog.hqbubble.c;
import com.dialog.hqbubble.f;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.d;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.PriceTextWatcher;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.config.ApiUrls;
import com.gallerel.xiyijiang.config.OrderFormatter;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.MCardBeanList;
import com.gallerel.xiyijiang.bean.MenuBean;
import com.gallerel.xiyijiang.popwin.PullDownRulesMenu;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.MoneyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 衣物返赔
 */

public class ConfirmCompensateActivity extends BaseActivity
{

    private TextView orderIdView;
    private TextView goodsTypeView;
    private TextView statusView;
    private TextView payTypeView;
    private TextView dateView;
    private PullDownRulesMenu payTypeMenu;
    private EditText priceEdit;
    private EditText descEdit;
    private TextView nextButton;

    /**
     * Shown to the user only; the request identifies the order by orderId instead.
     */
    private long orderNo;
    private String orderId;
    private ClothesBean clothesBean;
    /**
     * payType and subType only build the payment label; they are not sent with the compensation.
     */
    private int payType;
    private int subType;
    /**
     * Index of the garment in the caller's list, handed back unchanged so the caller knows which
     * row to mark as compensated.
     */
    private int position;
    private String userId;
    /**
     * Sent as-is in the request; the caller sets it, and a missing extra leaves it 0.
     */
    private int compensateType;


    @Override
    public int getLayoutId()
    {
        return R.layout.activity_confirm_compensate;
    }

    /**
     * Binds the views that initData fills, so it has to run first. The next button only triggers
     * submitCompensate, which does all the checks.
     */
    @Override
    public void initView()
    {
        setTitleText("确定赔返");
        orderIdView = (TextView) findViewById(R.id.tv_orderid);
        goodsTypeView = (TextView) findViewById(R.id.tv_goods_type);
        statusView = (TextView) findViewById(R.id.tv_goods_stuts);
        payTypeView = (TextView) findViewById(R.id.tv_order_paytype);
        dateView = (TextView) findViewById(R.id.tv_date);
        payTypeMenu = (PullDownRulesMenu) findViewById(R.id.tvPullDownMenu_pay_type);
        priceEdit = (EditText) findViewById(R.id.edit_price);
        descEdit = (EditText) findViewById(R.id.edit_des);
        nextButton = (TextView) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                submitCompensate();
            }
        });
    }

    @Override
    public void initData()
    {

        Intent intent = getIntent();
        // Every key must match the caller's putExtra keys exactly, including the "compensteType"
        // spelling read below. Missing int and long extras fall back to 0.
        userId = intent.getStringExtra("userId");
        position = intent.getIntExtra("position", 0);
        long date = intent.getLongExtra("date", 0);
        payType = intent.getIntExtra("payType", 0);
        subType = intent.getIntExtra("subType", 0);
        orderId = intent.getStringExtra("orderId");
        orderNo = intent.getLongExtra("orderNo", 0);
        // The garment bean is read without a check: its name and status are used here, and its id
        // is used when submitting.
        clothesBean = (ClothesBean) intent.getSerializableExtra("bean");
        compensateType = intent.getIntExtra("compensteType", 0);

        orderIdView.setText("订单编号:  " + orderNo);
        goodsTypeView.setText("衣物类型:  " + clothesBean.getName());
        statusView.setText("状        态:  " + OrderFormatter.getStatus(clothesBean.getStatus()).name);
        payTypeView.setText("支        付:  " + OrderFormatter.getPayType(payType, subType));
        dateView.setText("开单时间:  " + DateUtils.formatDateTime(date));

        //价格输入框监听
        priceEdit.addTextChangedListener(new PriceTextWatcher(priceEdit));
        // Until this load succeeds, the payment menu has no entries to select from.
        loadMemberCards();
    }

    private void submitCompensate()
    {
        // An empty amount and an amount whose formatted value is exactly "0" each stop the flow
        // with a toast. Only a nonzero amount reaches the request.
        String priceString = priceEdit.getText().toString();

        if (priceString == null || priceString.length() == 0)
        {
            Toast.makeText(this, "请输入赔偿金额", Toast.LENGTH_SHORT).show();
        } else if (MoneyUtils.format(priceString).equals("0"))
        {
            Toast.makeText(this, "赔偿金额需大于0", Toast.LENGTH_SHORT).show();
        } else
        {
            // The cash entry is built with a null id, so the id alone picks the recharge type.
            // Choosing "现金" sends a null cardId and 1; choosing a card sends its id and 2.
            String cardId = payTypeMenu.getSelectMenuBean().getId();
            int rechargeType = cardId == null ? 1 : 2;

            // The fee sent is the same formatted string that was checked against "0". The
            // description may be empty. The request is tagged with this activity.
            com.a.a.a_2
                    .<LzyResponse<Void>>b("https://api.laundry.example/acc/soa/appApi/compensateOrder")
                    .tag(this)
                    .params("orderId", orderId)
                    .params("clothesId", clothesBean.getId().get$oid())
                    .params("compensateType", compensateType)
                    .params("cardId", cardId)
                    .params("rechargeType", rechargeType)
                    .params("fee", MoneyUtils.format(priceString))
                    .params("desc", descEdit.getText().toString())
                    .execute(new ResponseCallback<LzyResponse<Void>>(this)
                    {
                        @Override
                        public void onSuccess(e<LzyResponse<Void>> response)
                        {

                            // The result is set only inside the bubble's callback, so the caller
                            // is not told of success until that callback runs.
                            com.dialog.hqbubble.a_2.a(ConfirmCompensateActivity.this, "返赔成功", new com.dialog.hqbubble.b.a.a_2()
                            {
                                @Override
                                public void d(f dialog, c bubble)
                                {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    // The caller reads this back under the same "position" key.
                                    bundle.putInt("position", position);
                                    intent.putExtras(bundle);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onError(e<LzyResponse<Void>> response)
                        {
                            // On failure the dialog's close button does not finish the activity.
                            // The user stays on the form with the entered amount and can submit
                            // again.
                            com.dialog.lemondialog.a_2.c("返赔失败", response.d().getMessage())
                                    .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a()
                                    {
                                        @Override
                                        public void a(g dialog, d holder, b_2 button)
                                        {
                                            dialog.a(null);
                                        }
                                    })})
                                    .a(ConfirmCompensateActivity.this);
                        }
                    });
        }
    }

    /**
     * Builds the payment choices with cash first, then one entry per returned card, each keyed by
     * its card id. For example, a user with two cards gets three entries.
     */
    private void loadMemberCards()
    {

        com.a.a.a_2
                .<LzyResponse<MCardBeanList>>a(ApiUrls.MEMBER_CARD_LIST)
                .tag(this)
                .params("userId", userId)
                .execute(new ResponseCallback<LzyResponse<MCardBeanList>>(this)
                {
                    @Override
                    public void onSuccess(e<LzyResponse<MCardBeanList>> response)
                    {
                        List<MCardBean> cards = response.c().getData().getCards();

                        List<MenuBean> data = new ArrayList<>();
                        data.add(new MenuBean(null, "现金"));
                        for (MCardBean card : cards)
                        {
                            data.add(new MenuBean(card.get_id().get$oid(), card.getCardName()));
                        }
                        // Index 0 is always the cash entry, so cash is selected by default.
                        payTypeMenu.setData(data.get(0), data);
                    }

                    @Override
                    public void onError(e<LzyResponse<MCardBeanList>> response)
                    {
                        // Unlike a failed submit, closing this dialog finishes the activity
                        // through the dialog's callback, because no payment choice can be made
                        // without the card list.
                        com.dialog.lemondialog.a_2.c("会员卡列表获取失败", response.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a()
                                {
                                    @Override
                                    public void a(g dialog, d holder, b_2 button)
                                    {
                                        dialog.a(new g.a()
                                        {
                                            @Override
                                            public void a()
                                            {
                                                finish();
                                            }
                                        });
                                    }
                                })})
                                .a(ConfirmCompensateActivity.this);
                    }
                });
    }
}
