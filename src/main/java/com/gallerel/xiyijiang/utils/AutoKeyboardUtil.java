package com.gallerel.xiyijiang.utils;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.widget.NumberKeyBoardView;

/**
 * The on-screen number keyboard of the code inputs (hanger codes, 6-digit passwords). It types
 * into one EditText: a digit is added only while isContiune(new length) allows it, and the
 * confirm key hands the text to onSuccess once isNext(length) says it is complete. The confirm
 * key is drawn active while the input is complete.
 * The keyboard is the layout's NumberKeyBoardView @id/keyboard_view; a screen without one gets a
 * keyboard added at the bottom of its window.
 */
public abstract class AutoKeyboardUtil {

    private final Activity activity;
    private final EditText editText;
    private final NumberKeyBoardView mKeyboardView;

    /**
     * @param hideSystemKeyboard when true, tapping the EditText does not open the system keyboard
     */
    public AutoKeyboardUtil(Activity activity, EditText editText, boolean hideSystemKeyboard) {
        this.activity = activity;
        this.editText = editText;
        this.mKeyboardView = findOrAddKeyboardView(activity);
        if (hideSystemKeyboard) {
            editText.setShowSoftInputOnFocus(false);
        }
        mKeyboardView.setKeyboard(new Keyboard(activity, R.xml.keyboard_number));
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setEnabled(true);
        mKeyboardView.setOnKeyboardActionListener(listener);
        setFlagNext(isNext(editText.getText().length()));
    }

    /** Whether the input may grow to this length. */
    public abstract boolean isContiune(int length);

    /** Whether an input of this length is complete. */
    public abstract boolean isNext(int length);

    /** The confirm key was pressed on a complete input. */
    public abstract void onSuccess(String data);

    public NumberKeyBoardView getmKeyboardView() {
        return mKeyboardView;
    }

    public void showKeyboard() {
        KeyBoardUtils.hideKeybord(editText);
        mKeyboardView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        mKeyboardView.setVisibility(View.GONE);
    }

    /** Draws the confirm key active (true) or grey (false). */
    public void setFlagNext(boolean flag) {
        mKeyboardView.setFlag(flag);
        mKeyboardView.invalidate();
    }

    private static NumberKeyBoardView findOrAddKeyboardView(Activity activity) {
        View view = activity.findViewById(R.id.keyboard_view);
        if (view instanceof NumberKeyBoardView) {
            return (NumberKeyBoardView) view;
        }
        NumberKeyBoardView keyboardView = new NumberKeyBoardView(activity, null);
        keyboardView.setId(R.id.keyboard_view);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(keyboardView, params);
        return keyboardView;
    }

    private final KeyboardView.OnKeyboardActionListener listener = new KeyboardUtil.OnKeyListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = editText.getText();
            int start = Math.max(editText.getSelectionStart(), 0);
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (editable.length() > 0 && start > 0) {
                    editable.delete(start - 1, start);
                }
            } else if (primaryCode == Keyboard.KEYCODE_DONE) {
                if (isNext(editable.length())) {
                    onSuccess(editable.toString());
                }
                return;
            } else if (primaryCode >= '0' && primaryCode <= '9') {
                if (isContiune(editable.length() + 1)) {
                    editable.insert(start, Character.toString((char) primaryCode));
                }
            }
            setFlagNext(isNext(editText.getText().length()));
        }
    };
}
