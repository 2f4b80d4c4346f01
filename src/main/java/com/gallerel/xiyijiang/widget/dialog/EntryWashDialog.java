/*
 * A dialog that collects a code of exactly nine characters and hands it to the registered listener
 * when the next button is tapped. A length filter caps the input at nine characters, so the check
 * on the button only has to catch shorter entries, which raise a toast and leave the dialog open.
 * The back key cannot close it; the close button dismisses it. On a valid entry the dialog stays
 * open, and closing it is left to the listener.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;

public class EntryWashDialog extends Dialog {

    private EditText edit_wash;
    private OnPassClickListener onPassClickListener;

    public interface OnPassClickListener {
        void pass(String scanInfo);
    }

    public EntryWashDialog(Context context) {
        super(context);
    }

    public EntryWashDialog(Context context, int theme) {
        super(context,
                theme);
    }

    public void setOnPassClickListener(OnPassClickListener onClickListener) {
        onPassClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_entrywash);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().getAttributes().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
        init();
    }

    private void init() {
        TextView view1=(TextView)findViewById(R.id.tv_title);
        edit_wash = (EditText) findViewById(R.id.edit_wash);
        // With the cap at nine, longer typed or pasted text is cut to nine characters, so the
        // length test below rejects only entries that are too short.
        edit_wash.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        TextView tv_close=(TextView)findViewById(R.id.tv_close);
        TextView tv_next=(TextView)findViewById(R.id.tv_next);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String scanInfo = edit_wash.getText().toString();
                // An eight-character entry fails this test and shows the toast; a nine-character
                // entry goes to the listener unchanged, untrimmed.
                if (scanInfo == null || scanInfo.length() != 9) {
                    Toast.makeText(getContext(), "请输入9位水洗唛", Toast.LENGTH_SHORT).show();
                } else {
                    onPassClickListener.pass(scanInfo);
                }
            }
        });
        setCancelable(false);
    }
}
