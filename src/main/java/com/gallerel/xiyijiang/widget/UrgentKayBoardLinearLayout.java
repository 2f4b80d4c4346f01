/*
 * Custom number pad that builds the input text in a buffer and reports it through
 * OnBackKeyClickListener. Every click goes through onClick: submit and clear act first, then a
 * length limit from OnConditions and a one-decimal rule decide whether the key is appended. After
 * that, the submit button is enabled once the text is non-empty, and onChange reports the text.
 * setOnConditions must be called before any key is pressed, because onClick throws without it.
 * setType should come before showPiont, which relabels the point key only for the price type.
 */
package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.gallerel.xiyijiang.R;

public class UrgentKayBoardLinearLayout extends LinearLayout implements View.OnClickListener {

    /**
     * The text typed so far. Only onClick changes it.
     */
    private StringBuffer data;
    private Button btn_submit;
    private Button btn_p;
    private final Context mContext;
    /**
     * 该键盘类型
     */
    private int type = TYPE_NUMBER;
    /**
     * 数字类型
     */
    public static final int TYPE_NUMBER = 1;
    /**
     * 价格类型：可输入一位小数
     */
    public static final int TYPE_PRICE = 2;

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only labels the key "."; whether a point is actually appended is decided in onClick by type.
     */
    public void showPiont() {
        if (type == TYPE_PRICE) {
            btn_p.setText(".");
        }
    }

    /**
     * onChange returns the length at which further keys are ignored.
     */
    public interface OnConditions {
        int onChange();
    }

    private OnConditions onConditions;

    public void setOnConditions(OnConditions onConditions) {
        this.onConditions = onConditions;
    }

    public interface OnBackKeyClickListener {

        void onSubmit(String text);

        void onChange(String text);
    }

    private UrgentKayBoardLinearLayout.OnBackKeyClickListener onBackKeyClickListener;


    public void setOnBackKeyClickListener(UrgentKayBoardLinearLayout.OnBackKeyClickListener onBackKeyClickListener) {
        this.onBackKeyClickListener = onBackKeyClickListener;
    }

    public UrgentKayBoardLinearLayout(Context context) {
        this(context, null);
    }

    public UrgentKayBoardLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UrgentKayBoardLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();

    }


    private void init() {
        View.inflate(mContext, R.layout.ll_keyboard, this);
        data = new StringBuffer();
        Button btn_1 = findViewById(R.id.btn_1);
        Button btn_2 = findViewById(R.id.btn_2);
        Button btn_3 = findViewById(R.id.btn_3);
        Button btn_4 = findViewById(R.id.btn_4);
        Button btn_5 = findViewById(R.id.btn_5);
        Button btn_6 = findViewById(R.id.btn_6);
        Button btn_7 = findViewById(R.id.btn_7);
        Button btn_8 = findViewById(R.id.btn_8);
        Button btn_9 = findViewById(R.id.btn_9);
        Button btn_0 = findViewById(R.id.btn_0);
        btn_p = findViewById(R.id.btn_p);
        ImageButton btn_clear = findViewById(R.id.btn_clear);
        btn_submit = findViewById(R.id.btn_submit);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (onBackKeyClickListener != null) {
                    onBackKeyClickListener.onSubmit(data.toString());
                }
                break;
            case R.id.btn_clear:
                if (data.length() > 0)
                    data.deleteCharAt(data.length() - 1);
                break;
        }
        //控制长度
        int length;
        // Checked on every click, including submit and clear, so a missing OnConditions throws a
        // RuntimeException for those keys too.
        if (onConditions != null) {
            length = onConditions.onChange();
        } else {
            throw new RuntimeException("Must implement the interface onConditions");
        }

        // Once the text reaches the limit, the click ends here without calling onChange. For
        // example, with a limit of 4 and text "1234", digit keys do nothing. A clear first
        // shortens the text to "123" and then continues, which is how deletions get reported.
        if (length == data.length()) return;
        //计算小数位数。
        String dataConetnt = data.toString();
        if (dataConetnt.contains(".")) {
            // Counts the characters after the point. For "12.5" this is 4 - 1 - 2 = 1, so no more
            // input is taken. For "12." it is 0, so one more digit is allowed.
            int lenght = dataConetnt.length() - 1 - dataConetnt.indexOf(".");
            if (lenght >= 1) {
                return;
            }
        }
        switch (v.getId()) {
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
            case R.id.btn_0:
                data.append("0");
                break;
            case R.id.btn_p:
                // Uses the text as it was before this click. A point is appended only for the
                // price type, after at least one and at most seven characters, and only once. For
                // example, "1234567" becomes "1234567.", but "12345678" stays unchanged.
                if (type == TYPE_PRICE && dataConetnt.length() != 0 && !dataConetnt.contains(".") && dataConetnt.length() <= 7) {
                    data.append(".");
                }
                break;
        }

        // Until the text first becomes non-empty, clicks on an empty buffer report nothing. After
        // that the tag is "ok", and every click that gets this far reaches onChange, even when the
        // text is empty.
        if (data.length() == 0 && !"ok".equals(btn_submit.getTag())) return;
        // The tag records that the submit button has been enabled; nothing here sets it back.
        if (!"ok".equals(btn_submit.getTag())) {
            btn_submit.setEnabled(true);
            btn_submit.setTag("ok");
            btn_submit.setBackground(getResources().getDrawable(R.drawable.bg_keyboardview_yes));
        }

        if (onBackKeyClickListener != null) {
            onBackKeyClickListener.onChange(data.toString());
        }


    }
}
