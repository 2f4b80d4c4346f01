/*
 * A numeric keypad view that inflates a fixed button layout, keeps the typed text in a buffer, and
 * routes every key through one click handler. Each click first applies backspace or submit. It
 * then asks OnConditions whether input may continue and blocks further keys once one decimal digit
 * exists. Next it appends the pressed digit or point, re-evaluates whether submit is enabled, and
 * reports the new text to OnBackKeyClickListener. setOnConditions must be called before any key is
 * pressed, because the handler throws without it. setType picks plain-number or price mode, which
 * only changes how the point key behaves.
 */
package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.gallerel.xiyijiang.R;

public class KayBoardLinearLayout extends LinearLayout implements View.OnClickListener {

    private Button btn_p;
    /**
     * Defaults to number mode, in which the point key appends nothing.
     */
    private int type = TYPE_NUMBER;
    public final static int TYPE_NUMBER = 1;
    public final static int TYPE_PRICE = 2;
    /**
     * The only store of the typed text; listeners receive it through toString.
     */
    private StringBuffer data;
    private final Context mContext;
    private Button btn_submit;
    private OnBackKeyClickListener onBackKeyClickListener;
    private OnConditions onConditions;

    public KayBoardLinearLayout(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }


    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only relabels the point key, and only if price mode is already set, since it reads type at
     * call time; whether a point can be typed is decided separately in onClick.
     */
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

    public KayBoardLinearLayout(Context context) {
        this(context, null);
    }

    public KayBoardLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs from the three-argument constructor that the other two chain to, so all thirteen keys
     * share this view as their listener before any use.
     */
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
                // Deletion happens before the condition checks, so backspace removes a character
                // even when a later step returns early.
                if (data.length() > 0) data.deleteCharAt(data.length() - 1);
                break;
            case R.id.btn_submit:
                if (onBackKeyClickListener != null) {
                    // Submit hands over the current text without clearing it, and control still
                    // falls through to the checks below.
                    onBackKeyClickListener.onSubmit(data.toString());
                }
                break;
        }
        // A missing OnConditions is treated as a setup error on the first key press.
        if (onConditions == null) {
            throw new RuntimeException("Must implement the interface onConditions");
        } else {
            // Receives the current length; returning false ends the click before appending, before
            // the submit key is re-evaluated and before the listener is told. For example,
            // returning count < 8 stops a ninth character.
            if (!onConditions.onChange(data.length())) {
                return;
            }
        }
        String dataConetnt = data.toString();
        if (dataConetnt.contains(".")) {
            // Counts digits after the point: "12.5" gives 4-1-2=1 and returns, while "12." gives
            // 0, so exactly one decimal digit can still be typed.
            int length = dataConetnt.length() - 1 - dataConetnt.indexOf(".");
            if (length >= 1) {                   //限制一位小数
                return;
            }
        }

        switch (view.getId()) {
            case R.id.btn_0:
                data.append("0");
                break;
            case R.id.btn_1:
                data.append("1");
                break;
            case R.id.btn_2:
                data.append("2");
                break;
            case R.id.btn_3:
                data.append("3");
                break;
            case R.id.btn_4:
                data.append("4");
                break;
            case R.id.btn_5:
                data.append("5");
                break;
            case R.id.btn_6:
                data.append("6");
                break;
            case R.id.btn_7:
                data.append("7");
                break;
            case R.id.btn_8:
                data.append("8");
                break;
            case R.id.btn_9:
                data.append("9");
                break;
            case R.id.btn_p:
                // A point is added only in price mode, on non-empty text without a point, up to
                // seven characters: "1234567" accepts it, "12345678" and the empty buffer do not.
                if (type == TYPE_PRICE) {
                    if (dataConetnt.length() != 0 && !dataConetnt.contains(".") && dataConetnt.length() <= 7) {      //限制最大数只能7位
                        data.append(".");
                    }
                }

                break;
            case R.id.btn_clear:
                break;
            case R.id.btn_submit:
                break;
        }

        // onSubmit decides the submit key's enabled state and background after every click that
        // gets this far.
        if (onConditions.onSubmit(data.length())) {
            btn_submit.setEnabled(true);
            btn_submit.setBackground(this.getResources().getDrawable(R.drawable.bg_keyboardview_yes));
        } else {
            btn_submit.setEnabled(false);
            btn_submit.setBackground(this.getResources().getDrawable(R.drawable.bg_keyboardview_no));
        }

        // Sends the whole current text, not just the key pressed.
        if (onBackKeyClickListener != null) {
            onBackKeyClickListener.onChange(data.toString());
        }

    }

    /**
     * onChange follows each processed key, and onSubmit is fired only by the submit key.
     */
    public interface OnBackKeyClickListener {
        void onChange(String content);

        void onSubmit(String content);
    }

    /**
     * onChange gates input by current length, and onSubmit decides whether the submit key is
     * enabled.
     */
    public interface OnConditions {
        boolean onChange(int count);

        boolean onSubmit(int count);
    }
}
