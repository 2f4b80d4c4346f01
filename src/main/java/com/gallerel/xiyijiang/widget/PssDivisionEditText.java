/*
 * Sets up its parent DivisionEditText for numeric password entry. The constructors chain to the
 * three-argument one, which sets a numeric password input type and masks the shown digits with
 * PasswordTransformationMethod.
 */
package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

/**
 * Digit password field: a DivisionEditText whose digits show as dots. getPass returns what was
 * typed.
 */
public class PssDivisionEditText extends DivisionEditText {

    public PssDivisionEditText(Context context) {
        this(context, null);
    }

    public PssDivisionEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle gives instances inflated from XML the usual edit-text styling.
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public PssDivisionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public String getPass() {
        // Returns the unmasked digits, since the transformation changes only what is displayed.
        // Returns "" when there is no editable text.
        return getText() == null ? "" : getText().toString();
    }
}
