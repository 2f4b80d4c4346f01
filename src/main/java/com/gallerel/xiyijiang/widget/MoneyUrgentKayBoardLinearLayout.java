/*
 * A money-entry keypad view built on the same keyboard layout as the plain keypad, keeping the
 * typed text in a buffer and handling every key in one click handler. Each click applies backspace
 * or submit, then stops if the text already has the length OnConditions returns. Otherwise it
 * works out the character the key adds and applies amount rules: at most six whole digits, one
 * point, at most two decimal digits. In price mode, a point typed on empty text becomes "0.". The
 * submit key is enabled whenever the text is non-empty, and the new text goes to
 * OnBackKeyClickListener. setOnConditions must be set before any key press.
 */
package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.gallerel.xiyijiang.R;

public class MoneyUrgentKayBoardLinearLayout extends LinearLayout implements View.OnClickListener {

    private Button btn_p;
    private int type = TYPE_NUMBER;
    public final static int TYPE_NUMBER = 1;
    public final static int TYPE_PRICE = 2;
    private StringBuffer data;
    private final Context mContext;
    private Button btn_submit;
    private OnBackKeyClickListener onBackKeyClickListener;
    private OnConditions onConditions;

    public MoneyUrgentKayBoardLinearLayout(Context context, AttributeSet attrs,
                                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }


    public void setType(int type) {
        this.type = type;
    }

    public void showPiont() {
        if (type == TYPE_PRICE) {
            btn_p.setText(".");
        }

    }

    public void setOnConditions(OnConditions onConditions) {
        this.onConditions = onConditions;
    }

    public void setOnBackKeyClickListener(OnBackKeyClickListener onBackKeyClickListener) {
        this.onBackKeyClickListener = onBackKeyClickListener;
    }

    public MoneyUrgentKayBoardLinearLayout(Context context) {
        this(context, null);
    }

    public MoneyUrgentKayBoardLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        inflate(mContext, R.layout.ll_keyboard, this);
        data = new StringBuffer();
        Button btn_1 = (Button) findViewById(R.id.btn_1);
        Button btn_2 = (Button) findViewById(R.id.btn_2);
        Button btn_3 = (Button) findViewById(R.id.btn_3);
        Button btn_4 = (Button) findViewById(R.id.btn_4);
        Button btn_5 = (Button) findViewById(R.id.btn_5);
        Button btn_6 = (Button) findViewById(R.id.btn_6);
        Button btn_7 = (Button) findViewById(R.id.btn_7);
        Button btn_8 = (Button) findViewById(R.id.btn_8);
        Button btn_9 = (Button) findViewById(R.id.btn_9);
        Button btn_0 = (Button) findViewById(R.id.btn_0);
        btn_p = (Button) findViewById(R.id.btn_p);
        ImageButton btn_clear = (ImageButton) findViewById(R.id.btn_clear);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        btn_p.setOnClickListener(this);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);
        btn_6.setOnClickListener(this);
        btn_7.setOnClickListener(this);
        btn_8.setOnClickListener(this);
        btn_9.setOnClickListener(this);
        btn_0.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_clear:
                // Deletion precedes the length check, so backspace works even at the limit; the
                // shorter text then passes the check and the submit key is refreshed.
                if (data.length() > 0) data.deleteCharAt(data.length() - 1);
                break;
            case R.id.btn_submit:
                if (onBackKeyClickListener != null) {
                    onBackKeyClickListener.onSubmit(data.toString());
                }
                break;
        }
        if (onConditions == null) {
            throw new RuntimeException("Must implement the interface onConditions");
        } else {
            // Compared by equality as the maximum length: with a limit of 8, "12345.67" ignores
            // every further key.
            int length = onConditions.onChange();
            int inputDataLength = data.length();
            if (length == inputDataLength) {
                return;
            }
        }
        String dataConetnt = data.toString();

        // Stays empty for clear, for submit and for a point in number mode, so the later append
        // leaves the text unchanged while the button and listener are still refreshed.
        String append = "";
        switch (view.getId()) {
            case R.id.btn_0:
                append = "0";
                break;
            case R.id.btn_1:
                append = "1";
                break;
            case R.id.btn_2:
                append = "2";
                break;
            case R.id.btn_3:
                append = "3";
                break;
            case R.id.btn_4:
                append = "4";
                break;
            case R.id.btn_5:
                append = "5";
                break;
            case R.id.btn_6:
                append = "6";
                break;
            case R.id.btn_7:
                append = "7";
                break;
            case R.id.btn_8:
                append = "8";
                break;
            case R.id.btn_9:
                append = "9";
                break;
            case R.id.btn_p:
                if (type == TYPE_PRICE) {

                    // Unlike the plain keypad, a point is allowed on empty text and is expanded to
                    // "0." below.
                    if (!dataConetnt.contains(".") && dataConetnt.length() <= 7) {      //限制最大数只能7位
                        append = ".";
                    }
                }

                break;
            case R.id.btn_clear:
                break;
            case R.id.btn_submit:
                break;
        }
        // Example: empty text plus the point key gives "0.", so the amount never starts with a
        // bare point.
        if (dataConetnt.length() == 0 && append.equals(".")) {
            append = "0.";
        }

        boolean isInput;
        // split drops trailing empty strings, so "123." and "" both give one part and count as
        // whole-number text.
        if (dataConetnt.split("\\.").length == 1) {
            String dotValue = dataConetnt.split("\\.")[0];
            isInput = true;
            // Only a six-digit whole part with no point blocks, and only non-point keys: "123456"
            // rejects "7" but accepts ".", while "123456." has length 7 and still takes digits.
            if (dotValue.length() == 6 && !append.equals(".")) {
                if (dataConetnt.length() == 6) {
                    isInput = false;
                }
            }
        } else {
            isInput = true;
        }

        // Two parts means at least one decimal digit; at two decimals, as in "12.34", every key is
        // ignored.
        if (dataConetnt.split("\\.").length > 1) {
            String dotRightValue = dataConetnt.split("\\.")[1];
            if (dotRightValue.length() == 2) {
                isInput = false;
            }
        }
        if (isInput) {
            data.append(append);
        }
        // The "ok" tag marks the enabled state so repeated keystrokes don't reload the drawable;
        // the disabled branch runs on every click while the text is empty.
        if (data.length() > 0) {
            //防止重复设置按钮状态
            if (!"ok".equals(btn_submit.getTag())) {
                btn_submit.setEnabled(true);
                btn_submit.setTag("ok");
                btn_submit.setBackground(this.getResources().getDrawable(R.drawable.bg_keyboardview_yes));
            }
        } else {
            btn_submit.setEnabled(false);
            btn_submit.setTag("nook");
            btn_submit.setBackground(this.getResources().getDrawable(R.drawable.bg_keyboardview_no));
        }
        if (onBackKeyClickListener != null) {
            onBackKeyClickListener.onChange(data.toString());
        }

    }

    public void setOnBackKeyClickListener(UrgentKayBoardLinearLayout.OnBackKeyClickListener listener) {
    }


    /**
     * onChange follows each processed key, and onSubmit is fired only by the submit key.
     */
    public interface OnBackKeyClickListener {
        void onChange(String content);

        void onSubmit(String content);
    }

    /**
     * onChange returns the maximum number of characters the text may reach.
     */
    public interface OnConditions {
        int onChange();
    }
}
