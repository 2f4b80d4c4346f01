/*
 * A write-off dialog that asks for a method and an amount. init() fills a three-entry option list,
 * builds a wheel picker from that list, and binds the buttons. Choosing an entry in the picker
 * shows its text in tv_fs and stores its type in writeOffType. On confirm, the edited price is
 * checked and converted to a long with AmountUtils.changeY2FLong. The listener then receives that
 * amount together with the stored type. Every failed check shows a toast and leaves the dialog
 * open.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.HandleCardBean;
import com.gallerel.xiyijiang.utils.AmountUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Write-off dialog. The user picks one of three fixed methods and then confirms the price in the
 * price field, which starts out with the price given to the constructor.
 */
public class AeeearDialog extends Dialog {

    private OnDismissClickListener onDismissClickListener;
    private OnPassClickListener onPassClickListener;
    /**
     * Holds the constructor's initial price for the input field. It is replaced by the field's
     * text each time confirm is pressed with a method already chosen.
     */
    private String price;
    /**
     * Stays 0 until a picker entry is confirmed. After that it holds 1, 2 or 3, the type of the
     * chosen entry.
     */
    private int writeOffType;
    /**
     * The picker's rows. A picker index maps straight to an entry here, so the order of the adds
     * sets which row gives which type.
     */
    private List<HandleCardBean> cardItem;
    private OptionsPickerView pvCustomOptions;
    private TextView tv_fs;

    public AeeearDialog(Context context) {
        super(context);
    }

    public AeeearDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public AeeearDialog(Context context, int themeResId,String price) {
        super(context, themeResId);
        this.price = price;
    }

    public void setOnDismissClickListener(OnDismissClickListener onClickListener) {
        this.onDismissClickListener = onClickListener;
    }

    public void setOnPassClickListener(OnPassClickListener onClickListener) {
        this.onPassClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_aeeear);
        init();
    }

    private void init() {
        // The list must be filled before initCustomOptionPicker() runs, because setPicker() reads
        // it.
        cardItem = new ArrayList<HandleCardBean>();
        cardItem.add(new HandleCardBean("现金收款", 1));
        cardItem.add(new HandleCardBean("支付宝收款", 2));
        cardItem.add(new HandleCardBean("微信收款", 3));

        initCustomOptionPicker();

        final EditText edit_price = (EditText) findViewById(R.id.edit_price);
        // tv_fs is assigned only after the picker is built, but the select callback reads it only
        // after a user confirms a choice, so it is set by then.
        tv_fs = (TextView) findViewById(R.id.tv_fs);
        TextView tv_true = (TextView) findViewById(R.id.tv_true);
        TextView tvBackPay = (TextView) findViewById(R.id.tv_back_pay);
        // Pre-fills the field with the constructor's price. With the shorter constructors, price
        // is unset here.
        edit_price.setText(price);
        tv_fs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pvCustomOptions.show();
            }
        });
        tvBackPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 means no method has been picked, since all three picker entries carry types 1
                // to 3.
                if (writeOffType == 0) {
                    Toast.makeText(getContext(), "请选择销账方式", Toast.LENGTH_SHORT).show();
                } else {
                    price = edit_price.getText().toString();
                    // Empty text gets the "valid amount" toast. Text that converts to 0 or less,
                    // for example "0", gets the "must be greater than 0" toast.
                    if (price != null && price.length() > 0) {
                        long priceInFen = AmountUtils.changeY2FLong(price);
                        if (priceInFen > 0) {
                            onPassClickListener.pass(priceInFen, writeOffType);
                            dismiss();
                        } else {
                            Toast.makeText(getContext(), "请填写金额必须大于0", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), "请填写有效金额", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * Builds the picker with a custom layout whose own finish and cancel views replace the
     * library's buttons.
     */
    private void initCustomOptionPicker() {//条件选择器初始化，自定义布局
        pvCustomOptions = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                tv_fs.setText(cardItem.get(options1).getPickerViewText());
                // The picked row also becomes the write-off type, so the confirm check at the top
                // only passes after this has run once.
                writeOffType = cardItem.get(options1).getType();
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends the wheel's current selection to the select listener above
                                // before closing. Cancel closes without it, so neither tv_fs nor
                                // writeOffType changes.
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

        pvCustomOptions.setPicker(cardItem);
    }

    /**
     * Receives the converted amount and the chosen type, which is 1, 2 or 3.
     */
    public interface OnPassClickListener {
        void pass(long price, int writeOffType);
    }

    public interface OnDismissClickListener {
        void dismss();
    }

}
