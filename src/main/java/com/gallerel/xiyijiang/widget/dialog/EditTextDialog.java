/*
 * A dialog with an optional title, two content lines, up to two text inputs with unit labels, and
 * two buttons, configured through chained setters before it is shown. The setters only store
 * values and listeners in fields. onCreate loads the layout, looks up the views in initView,
 * copies the stored values into them in initData and wires the buttons in setListener, so values
 * set after onCreate has run are not pushed to the views. Both buttons close the dialog through
 * cancel before calling their listener, and confirm passes the trimmed text of both inputs as a
 * DataInfo.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

public class EditTextDialog extends Dialog {

    private TextView tv_title;
    private TextView tv_content1;
    private TextView tv_content2;
    private LinearLayout ll_editTextOne;
    private LinearLayout ll_editTextTwo;
    private EditText ed_one;
    private EditText ed_two;
    private TextView ed_two_unit;
    private Button btn_cancel;
    private Button btn_submit;
    private String title;
    private String content1;
    private String content2;
    private String edit_one_hint;
    private String edit_two_hint;
    private String edit_one_unit_text;
    private String edit_two_unit_text;
    private OnEditTextDialogClickConfirm onCLickConfirm;
    private String leftText;
    private String rightText;
    private OnEditTextDialogClickCancel onCLickCancel;
    private TextView ed_one_unit;
    /**
     * When true, initData switches the first input to plain text input; when false, the input type
     * from the layout is kept.
     */
    private Boolean isChian = false;

    public interface OnEditTextDialogClickConfirm {
        void onConfirmClick(DataInfo dataInfo);
    }

    public interface OnEditTextDialogClickCancel {
        void onCancelClick();
    }

    /**
     * Shared dialog handed out by BuildDialog(context, resId); cancel resets it to null so the
     * next call builds a new one.
     */
    private static EditTextDialog instance;

    private EditTextDialog(Context context) {
        super(context);
    }

    private EditTextDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private EditTextDialog(Context context, boolean flag, DialogInterface.OnCancelListener listener) {
        super(context, flag, listener);
    }

    /**
     * Always builds a new dialog and never stores it in instance, though cancelling it still
     * clears instance. A theme id of 0 makes Dialog use the context's default dialog theme.
     */
    public static EditTextDialog BuildDialog(Context context) {
        return new EditTextDialog(context, 0);
    }

    /**
     * Returns the shared instance while one exists, so the context and resId of later calls are
     * ignored until cancel() clears it or the activity it was built for is finishing or destroyed.
     * A resId of 0 uses the context-only constructor.
     */
    public static EditTextDialog BuildDialog(Context context, int resId) {
        // The owner is checked before the null test so that a dialog left over from a finished or
        // destroyed activity is dropped and rebuilt for the new context rather than reused.
        Activity owner = instance != null ? instance.getOwnerActivity() : null;
        if (owner != null && (owner.isFinishing() || owner.isDestroyed())) {
            instance = null;
        }
        if (instance == null) {
            // Double-checked under the class lock so that two threads passing the first null test
            // don't both build a dialog.
            synchronized (EditTextDialog.class) {
                if (instance == null) {
                    if (resId != 0) {
                        instance = new EditTextDialog(context, resId);
                    } else {
                        instance = new EditTextDialog(context);
                    }
                    // Only an Activity context sets an owner, so a dialog built from any other
                    // context has no owner and is never dropped by the finishing check above.
                    if (context instanceof Activity) {
                        instance.setOwnerActivity((Activity) context);
                    }
                }
            }
        }
        return instance;
    }

    public EditTextDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public EditTextDialog setContent1(String content) {
        content1 = content;
        return this;
    }

    public EditTextDialog setContent2(String content) {
        content2 = content;
        return this;
    }

    public EditTextDialog setOneEdit_hint(String edit_one_hint) {
        this.edit_one_hint = edit_one_hint;
        return this;
    }

    /**
     * Same as the one-argument form, but also sets isChian, which decides in initData whether the
     * first input takes plain text.
     */
    public EditTextDialog setOneEdit_hint(String edit_one_hint, boolean isChian) {
        this.edit_one_hint = edit_one_hint;
        this.isChian = isChian;
        return this;
    }

    public EditTextDialog setOneEdit_unit(String edit_one_unit_text) {
        this.edit_one_unit_text = edit_one_unit_text;
        return this;
    }

    public EditTextDialog setTwoEdit_hint(String edit_two_hint) {
        this.edit_two_hint = edit_two_hint;
        return this;
    }

    public EditTextDialog setTwoEdit_unit(String edit_two_unit_text) {
        this.edit_two_unit_text = edit_two_unit_text;
        return this;
    }

    public EditTextDialog setLeftTextOrOnClick(String leftText, OnEditTextDialogClickCancel listener) {
        this.leftText = leftText;
        onCLickCancel = listener;
        return this;
    }

    public EditTextDialog setRightTextOrOnClick(String rightText, OnEditTextDialogClickConfirm listener) {
        this.rightText = rightText;
        onCLickConfirm = listener;
        return this;
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content1 = (TextView) findViewById(R.id.tv_contentOne);
        tv_content2 = (TextView) findViewById(R.id.tv_contentTwo);
        ll_editTextOne = (LinearLayout) findViewById(R.id.ll_editTextOne);
        ed_one = (EditText) findViewById(R.id.ed_one);
        ed_one_unit = (TextView) findViewById(R.id.ed_one_unit);
        ll_editTextTwo = (LinearLayout) findViewById(R.id.ll_editTextTwo);
        ed_two = (EditText) findViewById(R.id.ed_two);
        ed_two_unit = (TextView) findViewById(R.id.ed_two_unit);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    /**
     * Each view gets its text even when the value is null or empty, but it is only made visible
     * when the value is non-empty; otherwise its visibility stays as the layout defines it. An
     * input row is shown according to its hint alone, so a unit text with no hint stays hidden.
     */
    private void initData() {
        tv_title.setText(title);
        if (!TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.VISIBLE);
        }
        tv_content1.setText(content1);
        if (!TextUtils.isEmpty(content1)) {
            tv_content1.setVisibility(View.VISIBLE);
        }
        tv_content2.setText(content2);
        if (!TextUtils.isEmpty(content2)) {
            tv_content2.setVisibility(View.VISIBLE);
        }
        ed_one.setHint(edit_one_hint);
        ed_one_unit.setText(edit_one_unit_text);
        if (!TextUtils.isEmpty(edit_one_hint)) {
            ll_editTextOne.setVisibility(View.VISIBLE);
        }
        ed_two.setHint(edit_two_hint);
        ed_two_unit.setText(edit_two_unit_text);
        if (!TextUtils.isEmpty(edit_two_hint)) {
            ll_editTextTwo.setVisibility(View.VISIBLE);
        }
        btn_cancel.setText(leftText);
        if (isChian) {
            ed_one.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        if (!TextUtils.isEmpty(leftText)) {
            btn_cancel.setVisibility(View.VISIBLE);
        }
        btn_submit.setText(rightText);
        if (!TextUtils.isEmpty(rightText)) {
            btn_submit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edittext);
        Window mWindow = getWindow();
        // A transparent window background leaves the layout's own drawable as the only visible
        // frame, and the width is then stretched to the full window.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        mWindow.getAttributes().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
        // With both of these off, neither the back key nor a tap outside closes the dialog; only
        // the two buttons do.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel runs before the listener, so the shared instance is already null when the
                // listener runs, and a BuildDialog(context, resId) call made inside the listener
                // gets a new dialog.
                cancel();
                if (null != onCLickCancel) {
                    onCLickCancel.onCancelClick();
                }
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inputs are read after cancel; the views still hold their text because cancel
                // only closes the window. The DataInfo is built only when a confirm listener is
                // set.
                cancel();
                if (null != onCLickConfirm) {
                    DataInfo dataInfo = new DataInfo();
                    dataInfo.setEditInfo1(ed_one.getText().toString().trim());
                    dataInfo.setEditInfo2(ed_two.getText().toString().trim());
                    onCLickConfirm.onConfirmClick(dataInfo);
                }
            }
        });
    }

    /**
     * Carries the two input values out of the dialog; from the confirm button both are trimmed
     * strings, empty rather than null when nothing was typed.
     */
    public static class DataInfo {
        String editInfo1;
        String editInfo2;

        public DataInfo() {
        }

        public String getEditInfo1() {
            return editInfo1;
        }

        public void setEditInfo1(String editInfo1) {
            this.editInfo1 = editInfo1;
        }

        public String getEditInfo2() {
            return editInfo2;
        }

        public void setEditInfo2(String editInfo2) {
            this.editInfo2 = editInfo2;
        }
    }

    /**
     * cancel() clears the shared instance (BuildDialog also drops it once its activity is finishing
     * or destroyed). A plain dismiss() leaves it set, so the next BuildDialog(context, resId) from
     * that activity returns this same dialog.
     */
    @Override
    public void cancel() {
        // super.cancel also dismisses the window, and the shared reference is cleared afterwards.
        super.cancel();
        instance = null;
    }
}
