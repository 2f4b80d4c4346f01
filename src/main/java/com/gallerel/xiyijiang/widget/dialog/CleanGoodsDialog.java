/*
 * Lets the user pick one of the area letters A to E, leaving out the letter given to rmove, and
 * reports the chosen letter. In onCreate, init removes that letter from the list and labels the
 * RadioGroup children in order with the remaining letters plus "区". On submit, the checked
 * button's first character is sent to OnSubmitClickListener, so rmove has to be called before the
 * dialog is first shown.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择区域
 */
public class CleanGoodsDialog extends Dialog implements View.OnClickListener {

    private Button mBtnSubmit;
    private Button mBtnCancel;
    private RadioGroup mRG;
    public OnSubmitClickListener onSubmitClickListener;
    private String rmoveString;

    public void setOnSubmitClickListener(OnSubmitClickListener onSubmitClickListener) {
        this.onSubmitClickListener = onSubmitClickListener;
    }

    public CleanGoodsDialog(Context context) {
        super(context);
    }

    public CleanGoodsDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * If the value is null or not one of A to E, List.remove(Object) removes nothing and the
     * labels start from A.
     */
    public void rmove(String area){
        this.rmoveString=area;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_clean_goods);

        init();
    }

    private void init() {
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mRG = (RadioGroup) findViewById(R.id.rg_area);
        List<String>datas=new ArrayList<>();
        datas.add("A");
        datas.add("B");
        datas.add("C");
        datas.add("D");
        datas.add("E");
        // Example: rmove("B") leaves [A, C, D, E], and the children are labelled A区, C区, D区, E区.
        datas.remove(rmoveString);
        for (int i = 0;i<mRG.getChildCount();i++) {
            RadioButton rbutn = (RadioButton) mRG.getChildAt(i);
            rbutn.setText(datas.get(i)+"区");
        }

        mBtnCancel.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_submit:
                int checkedRadioButtonId = mRG.getCheckedRadioButtonId();
                OkLogger.i("---"+checkedRadioButtonId);
                // Only rb_1 to rb_4 are accepted; with nothing checked, the id is -1 and a toast
                // asks the user to pick an area.
                switch (checkedRadioButtonId) {
                    case R.id.rb_1:
                    case R.id.rb_2:
                    case R.id.rb_3:
                    case R.id.rb_4:
                        RadioButton rbtn = (RadioButton) findViewById(checkedRadioButtonId);
                        // Drops the "区" suffix, so "C区" becomes "C".
                        String region = rbtn.getText().toString().substring(0, 1);
                        // The submit listener must be set by now, since it is called with no null
                        // check, before the dialog is dismissed.
                        onSubmitClickListener.onClick(rbtn,region);
                        dismiss();
                        break;
                    default:
                        Toast.makeText(getContext(), "请选择区域", Toast.LENGTH_SHORT).show();
                        break;
                }

                break;
        }
    }

    public interface OnSubmitClickListener {
        void onClick(RadioButton view,String region);
    }
}
