/*
 * Moves an existing card's balance onto a member. It loads the configured old-card types from the
 * server, offers them in an options picker, and submits the chosen type with a card number,
 * amounts and an optional end date. initData wires listeners onto the views that initView looked
 * up, so it relies on initView having run first; it then starts loadCardTypes. Only that load's
 * list handler builds cardTypes and the picker, so the type row does nothing until the load
 * returns. An empty type list or a failed load shows a dialog whose close button finishes the
 * screen.
 */
package com.gallerel.xiyijiang.activity.page3.tab1.card;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.h.c;
import com.a.a.h.e;
import com.dialog.hqbubble.f;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.d;
import com.dialog.lemondialog.g;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.api.ApiUrls;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HandleCardBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.OldCardTypesBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.utils.MoneyUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MigrationCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Member passed in through the intent extra "memberBean". Its user id is the only member data
     * the submit request sends.
     */
    private MemberBean memberBean;
    private EditText cardNoEdit, rechargeFeeEdit, giveFeeEdit;
    private TextView selectDateText, payTypeText, submitButton, discountText;
    private LinearLayout payTypeLayout, discountLayout;
    private DatePickerDialog datePickerDialog;
    private com.bigkoo.pickerview.a_2 optionsPicker;
    /**
     * Single-level picker entries built from the server list. This stays null until the load's
     * list handler runs, and the picker's selected position indexes into it.
     */
    private List<HandleCardBean> cardTypes;
    /**
     * Id of the picked card type. It stays null until the picker reports a selection, and
     * submitTransfer treats null as "no type chosen".
     */
    private String cardTypeId;
    private View discountLine;


    @Override
    public void initView() {
        setTitleText("原卡迁移");
        cardNoEdit = ((EditText) findViewById(R.id.edit_cardid));
        rechargeFeeEdit = ((EditText) findViewById(R.id.edit_rprice));
        giveFeeEdit = ((EditText) findViewById(R.id.edit_gprice));
        discountLayout = ((LinearLayout) findViewById(R.id.ll_zhekou));
        discountText = ((TextView) findViewById(R.id.tv_zhekou));
        discountLine = findViewById(R.id.view_zekou);
        selectDateText = ((TextView) findViewById(R.id.tv_selectDate));
        submitButton = ((TextView) findViewById(R.id.btn_submit));
        payTypeLayout = ((LinearLayout) findViewById(R.id.ll_paytyep));
        payTypeText = ((TextView) findViewById(R.id.pay_type));
    }

    @Override
    public void initData() {
        // submitTransfer dereferences memberBean without a check, so the launching intent must
        // carry this extra.
        memberBean = (MemberBean) getIntent().getSerializableExtra("memberBean");

        Calendar calendar = Calendar.getInstance();
        // The dialog is built once and opens on today's date.
        datePickerDialog = new DatePickerDialog(MigrationCardActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence month + 1, and %02d pads to two digits:
                // month 2, day 5 becomes "-03-05". This text is what submitTransfer later sends as
                // endTime.
                selectDateText.setText(year + "-" + String.format("%02d", month + 1) + "-" + String.format("%02d", dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        selectDateText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        payTypeLayout.setOnClickListener(this);

        // The load starts only after the listeners are set, so its dialogs can call finish() on a
        // fully set-up screen.
        loadCardTypes();
    }

    private void initPicker() {
        optionsPicker = new com.bigkoo.pickerview.a_2.a(this, new com.bigkoo.pickerview.a_2.b() {
            @Override
            public void a(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                HandleCardBean handleCardBean = cardTypes.get(options1);
                String tx = handleCardBean.getPickerViewText();
                payTypeText.setText(tx);
                cardTypeId = handleCardBean.getId();
                double discount = handleCardBean.getDiscount();
                // The discount row is shown only for values strictly between 0 and 100. Dividing
                // by 10 gives the displayed figure: 85 shows "8.5折" and 80 shows "8折", because
                // NumberFormat drops a zero fraction. A value of 0 or 100 hides the row and its
                // divider together.
                if (discount > 0 && discount < 100) {
                    NumberFormat numberFormat = NumberFormat.getInstance();
                    discountText.setText(numberFormat.format(discount / 10) + "折");
                    discountLayout.setVisibility(View.VISIBLE);
                    discountLine.setVisibility(View.VISIBLE);
                } else {
                    discountLayout.setVisibility(View.GONE);
                    discountLine.setVisibility(View.GONE);
                }

            }
        })
                .a(R.layout.pickerview_custom_options, new com.bigkoo.pickerview.b.a() {
                    @Override
                    public void a(View v) {
                        TextView tvFinish = (TextView) v.findViewById(R.id.tv_finish);
                        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        // The finish and cancel buttons share the g() call; only finish makes the
                        // a() call before it.
                        tvFinish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                optionsPicker.a();
                                optionsPicker.g();
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                optionsPicker.g();
                            }
                        });

                    }
                })
                .a(true)
                .a();
        // This must be the same cardTypes list that the selection callback indexes by position.
        optionsPicker.a(cardTypes);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_migration_card;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_paytyep:
                // the picker exists only after the card types are loaded
                if (optionsPicker != null) {
                    optionsPicker.e();
                }
                break;
            case R.id.btn_submit:
                submitTransfer();
                break;
            case R.id.tv_selectDate:
                datePickerDialog.show();
                break;
        }
    }

    private void loadCardTypes() {
        com.a.a.a_2.a(ApiUrls.OLD_CARD_TYPES_URL)
                .execute(new ResponseCallback<LzyResponse<OldCardTypesBean>>(this) {
                    @Override
                    public void a(e<LzyResponse<OldCardTypesBean>> response) {
                        List<OldCardTypesBean.OldCardTypes> list = response.c().getData().getList();
                        // Without card types the migration cannot proceed, so the dialog asks for
                        // types to be configured on the server side, and its close button finishes
                        // the activity.
                        if (list == null || list.size() == 0) {
                            com.dialog.lemondialog.a_2.c("请到后台配置老卡转移类型", "").a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                @Override
                                public void a(g dialog, d controller, b_2 button) {
                                    dialog.a(new g.a() {
                                        @Override
                                        public void a() {
                                            finish();
                                        }
                                    });
                                }
                            })}).a(MigrationCardActivity.this);
                        } else {
                            // A fresh list is built on each load. The id is the $oid string of the
                            // type's _id, which becomes cardTypeId once that type is picked.
                            cardTypes = new ArrayList<>();
                            for (OldCardTypesBean.OldCardTypes oldCardTypes : list) {
                                cardTypes.add(new HandleCardBean(oldCardTypes.getName(), oldCardTypes.get_id().get$oid(), oldCardTypes.getDiscount()));
                            }
                            // The picker is created only now because it reads cardTypes, which was
                            // filled just above.
                            initPicker();
                        }
                    }

                    @Override
                    public void b(e<LzyResponse<OldCardTypesBean>> response) {
                        // The other handler shows the message from response.d(), and closing that
                        // dialog also finishes the screen.
                        com.dialog.lemondialog.a_2.c("老卡类型加载失败", response.d().getMessage()).a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                            @Override
                            public void a(g dialog, d controller, b_2 button) {
                                dialog.a(new g.a() {
                                    @Override
                                    public void a() {
                                        finish();
                                    }
                                });
                            }
                        })}).a(MigrationCardActivity.this);
                    }
                });
    }

    /**
     * Builds the request params step by step and returns with a toast at the first missing field.
     * Fields are checked in this order: card type, card number, recharge amount. The gift amount
     * and end date are optional.
     */
    private void submitTransfer() {
        c params = new c();
        // userId is added before any validation, so memberBean must be non-null even when the form
        // is incomplete.
        params.put("userId", memberBean.getUserId().get$oid());

        if (cardTypeId == null) {
            Toast.makeText(this, "请选择卡类型", Toast.LENGTH_SHORT).show();
            return;
        }
        params.put("cardId", cardTypeId);

        String cardNo = cardNoEdit.getText().toString();
        // getText().toString() yields a string, so an empty field is the case that triggers this
        // toast.
        if (cardNo == null || cardNo.length() == 0) {
            Toast.makeText(this, "请填写有效卡号", Toast.LENGTH_SHORT).show();
            return;
        }
        params.put("cardNo", cardNo);

        String balanceString = rechargeFeeEdit.getText().toString();
        if (balanceString == null || balanceString.length() <= 0) {
            Toast.makeText(this, "请填写有效充值金额", Toast.LENGTH_SHORT).show();
            return;
        }
        // The parsed amount is converted with longValue() before it is sent.
        params.put("rechargeFee", MoneyUtils.parseAmount(balanceString).longValue());

        String giveString = giveFeeEdit.getText().toString();
        if (giveString != null && giveString.length() > 0) {
            params.put("giveFee", MoneyUtils.parseAmount(giveString).longValue());
        } else {
            // An empty gift field still sends giveFee as 0 rather than leaving the key out.
            params.put("giveFee", 0);
        }

        String endTime = selectDateText.getText().toString();
        // endTime is sent only after a date has been picked and the text is non-empty.
        if (endTime != null && endTime.length() > 0) {
            params.put("endTime", endTime);
        }

        ((com.a.a.i.c) com.a.a.a_2.b("https://api.cleaners.example/acc/soa/appApi/transferOldCardBalance").params(params))
                .execute(new ResponseCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void a(e<LzyResponse<Void>> response) {
                        // The event post and finish() run inside the bubble's d callback, not
                        // right when the handler is called.
                        com.dialog.hqbubble.a_2.a(MigrationCardActivity.this, "迁移成功", new com.dialog.hqbubble.b.a.a_2() {
                            @Override
                            public void d(f bubbleDialog, com.dialog.hqbubble.c bubbleController) {
                                super.d(bubbleDialog, bubbleController);
                                // The event is posted before finish() so its subscribers receive
                                // it while this screen is closing.
                                EventBus.getDefault().post(new UpDataListEvent(8));
                                finish();
                            }
                        });
                    }

                    @Override
                    public void b(e<LzyResponse<Void>> response) {
                        // Shows the server's message. Unlike the load-failure dialogs, no finish()
                        // is requested here, so the filled form stays open for another try.
                        com.dialog.lemondialog.a_2.c("迁移失败", response.d().getMessage()).a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                            @Override
                            public void a(g dialog, d controller, b_2 button) {
                                dialog.a(null);
                            }
                        })}).a(MigrationCardActivity.this);
                    }
                });
    }
}
