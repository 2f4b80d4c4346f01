package com.gallerel.xiyijiang.callback;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a price field a valid yuan amount while the user types: at most two decimals, a leading
 * "." becomes "0.", and a leading zero is not followed by another digit.
 */
public class PriceTextWatcher implements TextWatcher {

    private final EditText editText;

    public PriceTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        String fixed = text;
        // 限制小数点后两位
        int dot = fixed.indexOf('.');
        if (dot >= 0 && fixed.length() - 1 - dot > 2) {
            fixed = fixed.substring(0, dot + 3);
        }
        // 以小数点开头时补0
        if (fixed.startsWith(".")) {
            fixed = "0" + fixed;
        }
        // 以0开头时后面只能是小数点
        if (fixed.startsWith("0") && fixed.length() > 1 && fixed.charAt(1) != '.') {
            fixed = fixed.substring(1);
        }
        if (!fixed.equals(text)) {
            editText.setText(fixed);
            editText.setSelection(fixed.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
