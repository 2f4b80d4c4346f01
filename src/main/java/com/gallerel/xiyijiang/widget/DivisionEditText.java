package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.regex.Pattern;

/**
 * Edit text for codes typed digit by digit (wash marks, hanger codes). Every change is reported,
 * without blanks, to OnChangeFinshText. With setSizeBack(n) the field takes at most n characters,
 * and reaching n reports the complete code to OnAfterFinshText.
 */
public class DivisionEditText extends AppCompatEditText {
    private static final Pattern BLANK = Pattern.compile("\\s+");

    private int sizeBack;
    private OnChangeFinshText onChangeFinshText;
    private OnAfterFinshText onAfterFinshText;

    public DivisionEditText(Context context) {
        this(context, null);
    }

    public DivisionEditText(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public DivisionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = replaceBlank(s.toString());
                if (onChangeFinshText != null) {
                    onChangeFinshText.back(text);
                }
                if (sizeBack > 0 && text.length() == sizeBack && onAfterFinshText != null) {
                    onAfterFinshText.back(text);
                }
            }
        });
    }

    /**
     * The code length: input stops there and a complete code is reported.
     */
    public void setSizeBack(int sizeBack) {
        this.sizeBack = sizeBack;
        setFilters(sizeBack > 0 ? new InputFilter[]{new InputFilter.LengthFilter(sizeBack)} : new InputFilter[0]);
    }

    public int getSizeBack() {
        return sizeBack;
    }

    public void setOnChangeFinshText(OnChangeFinshText onChangeFinshText) {
        this.onChangeFinshText = onChangeFinshText;
    }

    public void setOnAfterFinshText(OnAfterFinshText onAfterFinshText) {
        this.onAfterFinshText = onAfterFinshText;
    }

    /**
     * The text without blanks, tabs and line breaks; null gives "".
     */
    public String replaceBlank(String str) {
        if (str == null) {
            return "";
        }
        return BLANK.matcher(str).replaceAll("");
    }

    public interface OnChangeFinshText {
        void back(String s);
    }

    public interface OnAfterFinshText {
        void back(String s);
    }
}
