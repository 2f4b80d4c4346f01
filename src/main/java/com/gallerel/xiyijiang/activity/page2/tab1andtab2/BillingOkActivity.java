/*
 * Shows the outcome of a newly created order and finalizes it. initData reads the orderId extra,
 * and getOrderById fetches the order, fills the order fields through showOrderInfo and starts
 * getUserInfo for the member's name and phone. An order with status 0, 1 or 2 is moved to status 3
 * by updateOrderStatus before the list-refresh event is posted and VoiceService is started. Status
 * 3 triggers those two effects directly, and any other status shows an error dialog. Every exit
 * path calls the overridden finish(), which first saves a non-empty note from the note box, so the
 * buttons and all error dialogs pass through that save.
 */
package com.gallerel.xiyijiang.activity.page2.tab1andtab2;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.d;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.activity.home.MainActivity;
import com.gallerel.xiyijiang.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.common.ApiUrls;
import com.gallerel.xiyijiang.common.OrderFormatter;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.service.VoiceService;
import com.gallerel.xiyijiang.utils.MoneyUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 开单成功页：显示订单和会员信息，关闭时更新开单备注
 */

public class BillingOkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once from the launching intent in initData. It is the key for every request in this
     * class and is passed on to the detail screen.
     */
    private String orderId;
    /**
     * Filled by getOrderById. showOrderInfo reads it without a null check, so it is only called
     * after this holds a non-null order.
     */
    private OrdersBean order;
    /**
     * Filled by getUserInfo. Only its name and phone are displayed.
     */
    private MemberBean member;

    /**
     * Value views. Each is paired with a label view below, and the show/hide logic toggles both of
     * a pair together.
     */
    private TextView orderCodeView;
    private TextView memberNameView;
    private TextView memberPhoneView;
    private TextView itemCountView;
    private TextView moneyView;
    private TextView orderMoneyView;
    private TextView discountsView;
    private TextView styleView;
    private TextView payStatusView;
    private TextView statusView;
    private TextView nowPayView;
    private TextView creditMoneyView;
    private TextView deliveryView;
    private TextView urgentView;

    private TextView codeLabel;
    private TextView nameLabel;
    private TextView phoneLabel;
    private TextView numberLabel;
    private TextView moneyLabel;
    private TextView orderMoneyLabel;
    private TextView discountsLabel;
    private TextView statusLabel;
    private TextView styleLabel;
    private TextView payStatusLabel;
    private TextView nowPayLabel;
    private TextView creditMoneyLabel;
    private TextView deliveryLabel;
    private TextView urgentLabel;

    private TextView closeButton;
    private TextView detailButton;

    /**
     * Read in finish(). Non-empty text is sent to the server before the activity actually closes.
     */
    private EditText billingNoteEdit;      //备注编辑框

    @Override
    public void initView() {
        orderCodeView = (TextView)findViewById(R.id.billingok_code);
        memberNameView = (TextView)findViewById(R.id.billingok_name);
        memberPhoneView = (TextView)findViewById(R.id.billingok_phone);
        itemCountView = (TextView)findViewById(R.id.billingok_number);
        moneyView = (TextView)findViewById(R.id.billingok_money);
        discountsView = (TextView)findViewById(R.id.billingok_discounts);
        payStatusView = (TextView)findViewById(R.id.billingok_pay_status);
        statusView = (TextView)findViewById(R.id.billingok_status);
        styleView = (TextView)findViewById(R.id.billingok_style);
        nowPayView = (TextView)findViewById(R.id.billingok_nowpay);
        creditMoneyView = (TextView)findViewById(R.id.billingok_guamoney);

        codeLabel = (TextView)findViewById(R.id.billingok_tv_code);
        nameLabel = (TextView)findViewById(R.id.billingok_tv_name);
        phoneLabel = (TextView)findViewById(R.id.billingok_tv_phone);
        numberLabel = (TextView)findViewById(R.id.billingok_tv_number);
        moneyLabel = (TextView)findViewById(R.id.billingok_tv_money);
        discountsLabel = (TextView)findViewById(R.id.billingok_tv_discounts);
        payStatusLabel = (TextView)findViewById(R.id.billingok_tv_pay_status);
        statusLabel = (TextView)findViewById(R.id.billingok_tv_status);
        styleLabel = (TextView)findViewById(R.id.billingok_tv_style);
        nowPayLabel = (TextView)findViewById(R.id.billingok_tv_nowpay);
        creditMoneyLabel = (TextView)findViewById(R.id.billingok_tv_guamoney);

        closeButton = (TextView)findViewById(R.id.billingok_close);
        detailButton = (TextView)findViewById(R.id.billingok_detail);

        orderMoneyLabel = (TextView)findViewById(R.id.billingok_tv_order_money);
        deliveryLabel = (TextView)findViewById(R.id.billingok_tv_delivery);
        orderMoneyView = (TextView)findViewById(R.id.billingok_order_money);
        deliveryView = (TextView)findViewById(R.id.billingok_delivery);

        billingNoteEdit = (EditText)findViewById(R.id.edit_billingnote);
        urgentLabel = (TextView)findViewById(R.id.billingok_tv_urgent);
        urgentView = (TextView)findViewById(R.id.billingok_urgent);

        // Both buttons share this activity as their listener, and onClick tells them apart by view
        // id.
        closeButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        setTitleText("开单成功");
        // Must be read before getOrderById, which sends it as its only parameter.
        orderId = getIntent().getStringExtra("orderId");
        getOrderById();
    }

    //更新订单状态
    private void updateOrderStatus() {
        // Sends orderId with status 3. It is only called from getOrderById when the fetched status
        // is 0, 1 or 2, and it moves the order into the state that the status-3 branch there
        // handles without a request.
        com.a.a.a_2.<LzyResponse<Void>>b("https://api.laundry.example/acc/soa/appApi/updateOrderStatus")
                .tag(this)
                .params("orderId", orderId)
                .params("status", 3)
                .execute(new ResponseCallback<LzyResponse<Void>>(this) {
                    // Mirrors the status-3 branch of getOrderById. It posts UpDataListEvent(0) for
                    // list screens and starts VoiceService with a 'voice' extra.
                    @Override
                    public void a(com.a.a.h.e<LzyResponse<Void>> e) {
                        //更新开单页面
                        EventBus.getDefault().post(new UpDataListEvent(0));
                        Intent intent = new Intent(BillingOkActivity.this , VoiceService.class);
                        intent.putExtra("voice", "开单成功");
                        startService(intent);
                    }
                    // The close button hands dialog.a a callback that calls finish(). That goes
                    // through the override below, so a typed note is still saved.
                    @Override
                    public void b(com.a.a.h.e<LzyResponse<Void>> e) {
                        com.dialog.lemondialog.a_2.c("开单失败", e.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, d lemonDialog, b_2 button) {
                                        dialog.a(new g.a() {
                                            @Override
                                            public void a() {
                                                finish();
                                            }
                                        });
                                    }
                                })})
                                .a(BillingOkActivity.this);
                    }
                });
    }

    /**
     * Loads the order and drives the rest of the screen from it. If getData yields null, no view
     * is filled, no member lookup runs and no status step happens.
     */
    private void getOrderById() {
        com.a.a.a_2.<LzyResponse<OrdersBean>>b("https://api.laundry.example/acc/soa/appApi/getOrderById")
                .tag(this)
                .params("orderId", orderId)
                .execute(new ResponseCallback<LzyResponse<OrdersBean>>(this) {
                    @Override
                    public void a(com.a.a.h.e<LzyResponse<OrdersBean>> e) {
                        order = e.c().getData();
                        if (order != null) {
                            showOrderInfo();         //显示信息
                            // The member lookup is started before the status step below and does
                            // not wait for it.
                            String userId = order.getUserId().get$oid();
                            getUserInfo(userId);    //获取用户信息
                            // For example, status 1 leads to updateOrderStatus, whose callback
                            // posts the event and starts the voice service. Status 3 does the same
                            // without a request. Status 4 shows showStatusErrorDialog.
                            if (order.getStatus() == 0
                                    || order.getStatus() == 1
                                    || order.getStatus() == 2) {
                                updateOrderStatus();
                            } else if (order.getStatus() == 3) {
                                EventBus.getDefault().post(new UpDataListEvent(0));
                                Intent intent = new Intent(BillingOkActivity.this , VoiceService.class);
                                intent.putExtra("voice", "开单成功");
                                startService(intent);
                            } else {
                                showStatusErrorDialog();
                            }
                        }
                    }
                    @Override
                    public void b(com.a.a.h.e<LzyResponse<OrdersBean>> e) {
                        // Same close pattern as the other dialogs: finish() runs through the
                        // note-saving override.
                        com.dialog.lemondialog.a_2.c("订单详情获取失败", e.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, d lemonDialog, b_2 button) {
                                        dialog.a(new g.a() {
                                            @Override
                                            public void a() {
                                                finish();
                                            }
                                        });
                                    }
                                })})
                                .a(BillingOkActivity.this);
                    }
                });
    }

    //订单状态异常
    private void showStatusErrorDialog() {
        // Reached only for statuses outside 0 to 3. Closing it ends the screen through finish(),
        // so the note box is still read and saved.
        com.dialog.lemondialog.a_2.c("开单失败", "订单状态异常")
                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialog, d lemonDialog, b_2 button) {
                        dialog.a(new g.a() {
                            @Override
                            public void a() {
                                finish();
                            }
                        });
                    }
                })})
                .a(BillingOkActivity.this);
    }

    //显示订单信息
    private void showOrderInfo() {
        // An order number of 0 is treated as absent and hides both the code and its label.
        if (order.getOrderNo() == 0L) {
            orderCodeView.setVisibility(View.GONE);
            codeLabel.setVisibility(View.GONE);
        } else {
            codeLabel.setVisibility(View.VISIBLE);
            orderCodeView.setVisibility(View.VISIBLE);
            orderCodeView.setText(""+order.getOrderNo());
        }
        //件数
        if (order.getClothes() != null && order.getClothes().size() > 0) {
            // For example, three entries in the clothes list show "3件". A null or empty list hides
            // the count row.
            itemCountView.setText("" + order.getClothes().size() + "件");
            itemCountView.setVisibility(View.VISIBLE);
            numberLabel.setVisibility(View.VISIBLE);
        } else {
            itemCountView.setVisibility(View.GONE);
            numberLabel.setVisibility(View.GONE);
        }
        styleView.setVisibility(View.VISIBLE);
        styleLabel.setVisibility(View.VISIBLE);
        // In billing mode 2 only the style text and the detail button text are set. None of the
        // status, payment, discount or money rows below are touched, so they keep the visibility
        // they had in the layout.
        if (order.getBillingMode() == 2) {
            styleView.setText("洗后结算");
            detailButton.setText("划价钉码");
        } else {
            if (order.getSettlingMethod() == 1) {        // 即时结算
                styleView.setText("现在结算");
            } else {        // 洗后结算
                styleView.setText("洗后结算");
            }
            detailButton.setText("马上钉码");
            statusView.setVisibility(View.VISIBLE);
            statusLabel.setVisibility(View.VISIBLE);
            //显示订单状态
            int orderStatus = order.getPayFlag();
            // orderStatus holds the pay flag, not the order status used in getOrderById.
            statusView.setText(OrderFormatter.getPayFlagText(orderStatus));
            //获取订单支付信息
            int cashType = order.getSubCashType();
            // The pay-type row is shown only when the settling method is 1 and the pay flag is
            // neither 0 nor 2. For example, flag 1 with method 1 shows the text getPayTypeText
            // builds from payType and subCashType.
            if (orderStatus == 0 || orderStatus == 2 || order.getSettlingMethod() != 1) {
                payStatusLabel.setVisibility(View.GONE);
            } else {
                payStatusLabel.setVisibility(View.VISIBLE);
                payStatusView.setVisibility(View.VISIBLE);
                payStatusView.setText(OrderFormatter.getPayTypeText(order.getPayType(), cashType));
            }
            //优惠金额
            long discount = order.getDiscountMoney();
            // Only a positive discount shows the row; zero or a negative value hides it. If
            // formatting throws, the views are left unchanged and only the stack trace is printed.
            if (discount > 0) {        //有优惠
                try {
                    discountsView.setText("¥" + MoneyUtils.format(discount));
                    discountsView.setVisibility(View.VISIBLE);
                    discountsLabel.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                discountsView.setVisibility(View.GONE);
                discountsLabel.setVisibility(View.GONE);
            }
            //实付款：最终付款。如果不是即时结算，就显示待结算
            try {
                // Everything from here to the on-account rows shares one try. A failing format
                // call skips all the remaining rows of this block.
                moneyView.setVisibility(View.VISIBLE);
                moneyLabel.setVisibility(View.VISIBLE);
                if (order.getSettlingMethod() == 1) {
                    moneyView.setText("¥"+MoneyUtils.format(order.getRealFee()));
                } else {
                    moneyView.setText("待结算");
                }
                // The original price, on-visit fee and urgent rows are only updated for settling
                // method 2, and each hides when its amount is zero.
                if (order.getSettlingMethod() == 2) {
                    //原价金额
                    long oPrice = order.getPrice();
                    if (oPrice != 0) {
                        orderMoneyView.setText("¥" + MoneyUtils.format(oPrice));
                        orderMoneyLabel.setVisibility(View.VISIBLE);
                        orderMoneyView.setVisibility(View.VISIBLE);
                    } else {
                        orderMoneyView.setVisibility(View.GONE);
                        orderMoneyLabel.setVisibility(View.GONE);
                    }
                    long devliveryFee = order.getOnVisitFee();
                    if (devliveryFee != 0) {
                        deliveryView.setText("¥" + MoneyUtils.format(devliveryFee));
                        deliveryLabel.setVisibility(View.VISIBLE);
                        deliveryView.setVisibility(View.VISIBLE);
                    } else {
                        deliveryView.setVisibility(View.GONE);
                        deliveryLabel.setVisibility(View.GONE);
                    }
                    //加急，界面上显示加急和加急费用
                    boolean isUrgent = order.isUrgent();
                    long uFee = order.getUrgentFee();
                    // The urgent row needs both the urgent flag and a positive fee. An urgent
                    // order with fee 0 hides it.
                    if (isUrgent && uFee > 0) {
                        urgentView.setText("¥" + MoneyUtils.format(uFee));
                        urgentView.setVisibility(View.VISIBLE);
                        urgentLabel.setVisibility(View.VISIBLE);
                    } else {
                        urgentView.setVisibility(View.GONE);
                        urgentLabel.setVisibility(View.GONE);
                    }
                }
                long remainFee = order.getOnAccountFee();            //挂账金额
                if (remainFee > 0) {
                    // For example, realFee 5000 with on-account 2000 shows 3000 as paid now and
                    // 2000 as on account. With 5000 and 5000, nPay is 0: the now-pay row is left
                    // untouched and only the on-account row is shown.
                    long nPay = order.getRealFee() - remainFee;    //计算现付金额
                    if (nPay > 0) {
                        nowPayLabel.setVisibility(View.VISIBLE);
                        nowPayView.setVisibility(View.VISIBLE);
                        nowPayView.setText("¥"+MoneyUtils.format(nPay));
                    }
                    creditMoneyLabel.setVisibility(View.VISIBLE);
                    creditMoneyView.setVisibility(View.VISIBLE);
                    creditMoneyView.setText("¥"+MoneyUtils.format(remainFee));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //获取用户信息
    private void getUserInfo(final String userId) {
        // Looks up the member by the id taken from the order. Unlike the other failures here,
        // closing this error dialog starts MainActivity before finishing.
        com.a.a.a_2.<LzyResponse<MemberBean>>b("https://api.laundry.example/acc/soa/appApi/findUserByParam")
                .tag(this)
                .params("userId", userId)
                .execute(new ResponseCallback<LzyResponse<MemberBean>>(this) {
                    @Override
                    public void a(com.a.a.h.e<LzyResponse<MemberBean>> e) {
                        // A null member leaves the name and phone rows as laid out.
                        member = e.c().getData();
                        if (member != null) {
                            String name = member.getName();
                            // A null or empty name hides both the name and its label; the phone
                            // below is handled the same way.
                            if (name != null && name.length() > 0) {
                                memberNameView.setText(name);
                                memberNameView.setVisibility(View.VISIBLE);
                                nameLabel.setVisibility(View.VISIBLE);
                            } else {
                                memberNameView.setVisibility(View.GONE);
                                nameLabel.setVisibility(View.GONE);
                            }
                            String phone = member.getPhone();
                            if (phone != null && phone.length() > 0) {
                                memberPhoneView.setText(phone);
                                memberPhoneView.setVisibility(View.VISIBLE);
                                phoneLabel.setVisibility(View.VISIBLE);
                            } else {
                                memberPhoneView.setVisibility(View.GONE);
                                phoneLabel.setVisibility(View.GONE);
                            }
                        }
                    }
                    @Override
                    public void b(com.a.a.h.e<LzyResponse<MemberBean>> e) {
                        com.dialog.lemondialog.a_2.c("用户信息获取失败", e.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, d lemonDialog, b_2 button) {
                                        dialog.a(new g.a() {
                                            @Override
                                            public void a() {
                                                // MainActivity is started before finish(), and
                                                // finish() still saves the note first.
                                                Intent intent = new Intent(BillingOkActivity.this, MainActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                    }
                                })})
                                .a(BillingOkActivity.this);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_billingok;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, because both buttons share this listener.
        switch (v.getId()) {
            case R.id.billingok_close:
                finish();
                break;
            case R.id.billingok_detail:
                // Opens OrderDeterMineActivity with orderId and payShow 1, then sets result code
                // 6. setResult must come before finish() so the caller receives it.
                Intent intent = new Intent(BillingOkActivity.this, OrderDeterMineActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("payShow", 1);
                startActivity(intent);
                this.setResult(6);
                finish();
                break;
            default:
                break;
        }
    }

    //更新开单备注
    private void updateBillingNote(String note) {
        // Sends the note and ends the activity in both callbacks through super.finish(), skipping
        // the override. Calling this.finish() there would read the note box again and send the
        // same note a second time.
        com.a.a.a_2.<LzyResponse<Void>>b(ApiUrls.UPDATE_BILLING_NOTE)
                .tag(this)
                .params("orderId", orderId)
                .params("billingNote", note)
                .execute(new ResponseCallback<LzyResponse<Void>>(this, "更新备注信息...") {
                    @Override
                    public void a(com.a.a.h.e<LzyResponse<Void>> e) {
                        // Only this branch posts UpDataListEvent(16). The b branch shows a toast
                        // with the error message and closes without posting.
                        EventBus.getDefault().post(new UpDataListEvent(16));
                        BillingOkActivity.super.finish();
                    }
                    @Override
                    public void b(com.a.a.h.e<LzyResponse<Void>> e) {
                        Toast.makeText(BillingOkActivity.this, "更新开单备注失败\n"+e.d().getMessage(), Toast.LENGTH_SHORT).show();
                        BillingOkActivity.super.finish();
                    }
                });
    }

    @Override
    public void finish() {
        //取得备注，有效就更新备注
        String note = billingNoteEdit.getText().toString();
        if (note != null && note.length() > 0) {    //有效的就更新备注
            updateBillingNote(note);
        } else {
            EventBus.getDefault().post(new UpDataListEvent(16));
            super.finish();
        }
    }
}
