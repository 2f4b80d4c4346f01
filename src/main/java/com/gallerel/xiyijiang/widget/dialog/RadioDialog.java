/*
 * Builds a titled dialog with one radio button per list item and reports the chosen item through
 * OnPassClickListener. Callers create it with the three-argument constructor, which keeps the
 * title and the context used to build the buttons. They must also call setRadioDatas before
 * showing, because init reads both when onCreate runs. Confirm maps the checked button back to its
 * list item, and the back button just dismisses.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.model.IPickerViewData;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.impi.IRadioData;

import java.util.List;

public class RadioDialog<T> extends Dialog {

    private Context context;
    private RadioGroup radioGroup;
    private String title;
    private TextView tv_title;
    private OnPassClickListener<T> onPassClickListener;
    private List<T> radioDatas;

    public void setRadioDatas(List<T> radioDatas) {
        this.radioDatas = radioDatas;
    }

    public RadioDialog(Context context) {
        super(context);
    }

    public void setOnPassClickListener(OnPassClickListener onClickListener) {
        onPassClickListener = onClickListener;
    }

    public RadioDialog(Context context, int theme) {
        super(context, theme);
    }

    public RadioDialog(Context context, int theme, String title) {
        super(context, theme);
        this.title = title;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_radio);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        init();
    }

    private void init() {
        radioGroup = (RadioGroup) findViewById(R.id.rg);
        tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_true =  findViewById(R.id.tv_true);
        TextView tvBackPay =  findViewById(R.id.tv_back_pay);
        tv_title.setText(title);
        // Only IRadioData items get a button. Each must also be an IPickerViewData or the cast
        // throws, and the button text comes from getPickerViewText.
        for (T t : radioDatas) {
            if (t instanceof IRadioData) {
                RadioButton rb = new RadioButton(context);
                rb.setText(((IPickerViewData) t).getPickerViewText());
                rb.setButtonDrawable(context.getResources().getDrawable(R.drawable.selector_radiocheck));
                radioGroup.addView(rb);
            }
        }

        tvBackPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tv_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checked button's child index is used directly as the index into radioDatas,
                // so it matches only when every item got a button and the group holds no other
                // children. Example: with items A, B and C all IRadioData, checking the second
                // button gives index 1 and passes B. With nothing checked, or the button not found
                // in the group, a toast asks for a choice. The dialog stays open after pass, and
                // onPassClickListener must be set before confirm is clicked.
                int radioButtonId = radioGroup.getCheckedRadioButtonId();
                if (radioButtonId != -1) {
                    int index = radioGroup.indexOfChild(findViewById(radioButtonId));
                    if (index >= 0) {
                        onPassClickListener.pass(radioDatas.get(index));
                    } else {
                        Toast.makeText(getContext(), "请选挂牌方式", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "请选挂牌方式", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public interface OnPassClickListener<T> {
        void pass(T data);
    }

}
