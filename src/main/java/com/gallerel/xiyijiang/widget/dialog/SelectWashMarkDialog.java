/*
 * Lets the user pick one clothes item by its washing mark. Each item with a nine-character mark
 * becomes a radio button, and checking one passes that item to the listener and dismisses the
 * dialog. The cancel button dismisses without a callback, and touches outside the dialog do not
 * close it.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.ClothesBean;

import java.util.List;

public class SelectWashMarkDialog extends Dialog {

    private OnClickDissmsListener onClickDissmsListener;
    private RadioGroup rg_paytype;
    private TextView btn_dete_cancel;
    private List<ClothesBean> washList;
    private Context mContext;


    public SelectWashMarkDialog(Context context, int theme, List<ClothesBean> washList,
                                OnClickDissmsListener onClickDissmsListener) {
        super(context, theme);
        this.mContext = context;
        this.washList = washList;
        this.onClickDissmsListener = onClickDissmsListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_washmark);
        setCanceledOnTouchOutside(false);
        init();
    }

    private void init() {
        btn_dete_cancel = findViewById(R.id.btn_dete_cancel);
        rg_paytype = findViewById(R.id.rg_paytype);
        for (ClothesBean wash : washList) {
            String washingMark = wash.getWashingMark();
            // Only marks of exactly nine characters are shown. They are split 5-1-3 with spaces,
            // so 123456789 reads as " 12345 6 789".
            if (washingMark != null && washingMark.length() == 9) {
                RadioButton radioButton = new RadioButton(mContext);
                radioButton.setText(" " + washingMark.substring(0, 5) + " " + washingMark.substring(5, 6) + " " +
                        washingMark.substring(6, 9));
                radioButton.setTextColor(mContext.getResources().getColor(R.color.color_title));
                // Items without a valid mark get no button, so keep the item on its button
                radioButton.setTag(wash);
                rg_paytype.addView(radioButton);
            }
        }
        rg_paytype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The id reported by RadioGroup is resolved back to the button, and then to the
                // item stored in its tag. If no button is found, no item is passed on.
                RadioButton rb = findViewById(i);
                ClothesBean selected = rb != null ? (ClothesBean) rb.getTag() : null;
                // Dismissal happens only when a listener was given; without one, checking a button
                // leaves the dialog open.
                if (onClickDissmsListener != null) {
                    if (selected != null) {
                       onClickDissmsListener.dissms(selected);
                    }
                    dismiss();
                }
            }
        });

        btn_dete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Called with the item whose mark button was checked, before the dialog is dismissed.
     */
    public interface OnClickDissmsListener {
        void dissms(ClothesBean clothesBean);
    }
}
