package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text for an amount in yuan: digits with at most one decimal point and two decimals. A
 * point typed first becomes "0.".
 */
public class MoneyEditText extends AppCompatEditText {

    public MoneyEditText(Context context) {
        this(context, null);
    }

    public MoneyEditText(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public MoneyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setFilters(new InputFilter[]{new MoneyFilter()});
    }

    private static class MoneyFilter implements InputFilter {
        private static final int DECIMALS = 2;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            if (result.isEmpty()) {
                return null;
            }
            if (result.equals(".")) {
                return "0.";
            }
            if (!result.matches("\\d*(\\.\\d{0," + DECIMALS + "})?")) {
                // Rejects the new characters; a deletion that leaves an invalid text is kept.
                return end > start ? "" : null;
            }
            return null;
        }
    }
}
