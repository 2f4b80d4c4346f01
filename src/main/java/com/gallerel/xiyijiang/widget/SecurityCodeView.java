/*
 * Digits typed into a hidden, transparent EditText are moved out of it after each edit and
 * appended to the content buffer, which is the only record of the code. showContent copies that
 * buffer into the four box TextViews, one character per box. Deletion comes from the EditText's
 * key listener or from a direct call to onKeyDelete, and both trim the same buffer. The listener
 * hears inputComplete after an edit that leaves the buffer full, and deleteContent after each
 * removal.
 */
package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Four boxes for a four-digit code. Digits typed into the transparent editText (a keyboard is
 * attached to it from outside) move one by one into the boxes. Filling the last box calls
 * inputComplete; onKeyDelete clears the last filled box and calls deleteContent.
 */
public class SecurityCodeView extends RelativeLayout {
    /**
     * COUNT sizes the box array, the EditText's length filter and the full-buffer check, so all
     * three change together.
     */
    private static final int COUNT = 4;

    public EditText editText;
    private final TextView[] cells = new TextView[COUNT];
    /**
     * The digits entered so far; the copy loop in afterTextChanged never lets it grow past COUNT.
     */
    private final StringBuilder content = new StringBuilder();
    private InputCompleteListener inputCompleteListener;

    public SecurityCodeView(Context context) {
        this(context, null);
    }

    public SecurityCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecurityCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts the dp sizes below to pixels; at density 2.0 a box is 112 px tall with 12 px
        // side margins and a 2 px stroke, and the stroke never drops below 1 px.
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < COUNT; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.BLACK);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            GradientDrawable box = new GradientDrawable();
            box.setColor(Color.WHITE);
            box.setStroke((int) Math.max(1, density), Color.GRAY);
            box.setCornerRadius(4 * density);
            cell.setBackground(box);
            // Width 0 with weight 1 splits the row width equally among the four boxes.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (56 * density), 1f);
            int margin = (int) (6 * density);
            lp.setMargins(margin, 0, margin, 0);
            row.addView(cell, lp);
            cells[i] = cell;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        LayoutParams editParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (56 * density));
        // Added after the row, so the RelativeLayout draws the EditText over the boxes at the same
        // 56 dp height and it takes the taps and key input.
        addView(editText, editParams);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // s.clear() below fires this callback again with empty text; returning here ends
                // that second pass.
                if (s.length() == 0) {
                    return;
                }
                String typed = s.toString();
                // Emptying the field keeps the length filter from ever blocking typing, since each
                // digit arrives as a fresh one-character edit.
                s.clear();
                // Copies only until the buffer is full and drops the rest; with "12" stored and
                // "345" pasted, the buffer becomes "1234" and "5" is lost.
                for (int i = 0; i < typed.length() && content.length() < COUNT; i++) {
                    content.append(typed.charAt(i));
                }
                showContent();
                // With the buffer already full, any further digit appends nothing but still
                // reaches this check, so inputComplete is called again.
                if (content.length() == COUNT && inputCompleteListener != null) {
                    inputCompleteListener.inputComplete();
                }
            }
        });
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down counts, so one press removes one digit; the matching key-up
                // returns false and is left to the EditText.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    onKeyDelete();
                    return true;
                }
                return false;
            }
        });
    }

    private void showContent() {
        for (int i = 0; i < COUNT; i++) {
            // Boxes past the buffer's length are blanked; with "12" stored the boxes read 1, 2,
            // empty, empty.
            cells[i].setText(i < content.length() ? String.valueOf(content.charAt(i)) : "");
        }
    }

    /**
     * Clears the last filled box. Returns false when all boxes were already empty.
     */
    public boolean onKeyDelete() {
        if (content.length() == 0) {
            return false;
        }
        // Removes the newest digit; deleteContent is then called with true on every successful
        // removal.
        content.deleteCharAt(content.length() - 1);
        showContent();
        if (inputCompleteListener != null) {
            inputCompleteListener.deleteContent(true);
        }
        return true;
    }

    /**
     * The digits entered so far.
     */
    public String getEditContent() {
        return content.toString();
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent(boolean isDelete);
    }
}
