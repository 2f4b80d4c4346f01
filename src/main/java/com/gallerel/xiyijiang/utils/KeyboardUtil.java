package com.gallerel.xiyijiang.utils;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.widget.EditText;

import com.gallerel.xiyijiang.R;

/**
 * Drives the layout's number keyboard (@id/keyboard_view) for one EditText: digits are typed into
 * it, the delete key goes to the onCancelClick listener (the code field removes its last digit
 * itself) and the confirm key to OnOkClick.
 */
public class KeyboardUtil {

    public interface OnOkClick {
        void onOkClick();

        void OnNumberClick();
    }

    public interface onCancelClick {
        void onCancellClick();
    }

    private final KeyboardView keyboardView;
    private EditText editText;
    private OnOkClick onOkClick;
    private onCancelClick onCancelClick;

    public KeyboardUtil(Activity activity) {
        keyboardView = activity.findViewById(R.id.keyboard_view);
        keyboardView.setKeyboard(new Keyboard(activity, R.xml.keyboard_number));
        keyboardView.setPreviewEnabled(false);
        keyboardView.setEnabled(true);
        keyboardView.setOnKeyboardActionListener(listener);
    }

    /** The EditText the digits go into; the system keyboard stays closed for it. */
    public void attachTo(EditText editText) {
        this.editText = editText;
        editText.setShowSoftInputOnFocus(false);
        KeyBoardUtils.hideKeybord(editText);
    }

    public void setOnOkClick(OnOkClick onOkClick) {
        this.onOkClick = onOkClick;
    }

    public void setOnCancelClick(onCancelClick onCancelClick) {
        this.onCancelClick = onCancelClick;
    }

    private final KeyboardView.OnKeyboardActionListener listener = new OnKeyListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            if (primaryCode == Keyboard.KEYCODE_DONE) {
                if (onOkClick != null) {
                    onOkClick.onOkClick();
                }
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (onCancelClick != null) {
                    onCancelClick.onCancellClick();
                }
            } else if (primaryCode >= '0' && primaryCode <= '9') {
                if (editText != null) {
                    Editable editable = editText.getText();
                    editable.insert(Math.max(editText.getSelectionStart(), 0), Character.toString((char) primaryCode));
                }
                if (onOkClick != null) {
                    onOkClick.OnNumberClick();
                }
            }
        }
    };

    /** The keys alone matter to this and AutoKeyboardUtil: the other keyboard events do nothing. */
    abstract static class OnKeyListener implements KeyboardView.OnKeyboardActionListener {

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    }
}
