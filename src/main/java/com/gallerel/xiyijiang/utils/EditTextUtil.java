/*
 * Input filters for amount fields in an EditText. They clear a lone leading dot, cut a leading 0
 * that is not followed by a dot back to just "0", and trim the fraction to two digits.
 * keepTwoDecimals also checks the value against an upper amount, and highlightText marks the first
 * match of a search string in red.
 */
package com.gallerel.xiyijiang.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 限制输入框只能输入数字且小数点后只能保留两位
 */
public class EditTextUtil {

  private static final String ZERO = "0";
  private static final String POINTER = ".";
  private static final int POINTER_LENGTH = 2;

  /**
   * Overwritten on every call, so they hold only the values of the latest call.
   */
  private static String number;
  private static int curSelection;

  public static void keepTwoDecimals(EditText editText, Long zjMoney) {
    number = editText.getText().toString();

    // When the amount converted by AmountUtils.changeY2FLong exceeds zjMoney, the last character
    // is dropped and a toast is shown; the checks below still run on the text read before that
    // drop.
    Long aLong = AmountUtils.changeY2FLong(number);

    if (aLong.compareTo(zjMoney) > 0) {
      editText.setText(number.substring(0, number.length() - 1));
      editText.setSelection(editText.length());
      ToastUtils.showLong("再减金额不能大于结算金额");
    }

    if (number.length() == 1 && TextUtils.equals(number.substring(0, 1), POINTER)) {
      //首位不能为小数点
      editText.setText("");
      return;
    }

    // "05" and "00" become "0", while "0.5" passes.
    if (number.length() > 1
        && TextUtils.equals(number.substring(0, 1), ZERO)
        && !TextUtils.equals(number.substring(1, 2), POINTER)) {
      //首位为0则第二位必须为小数点
      editText.setText(number.substring(0, 1));
      editText.setSelection(editText.length());
      return;
    }

    // split drops a trailing empty part, so "12." gives one part and is left alone; "1.2.3" gives
    // three parts and is not cut either.
    String[] numbers = number.split("\\.");

    if (numbers.length == 2) {
      int decimalsLength = numbers[1].length();
      if (decimalsLength > POINTER_LENGTH) {
        curSelection = editText.getSelectionEnd();
        // "12.345" becomes "12.34", and the old cursor end is clamped to the shorter text.
        editText.setText(number.substring(0, numbers[0].length() + 1 + POINTER_LENGTH));
        editText.setSelection(
            curSelection > editText.length() ? editText.length() : curSelection);
      }
    }
  }

  /**
   * Applies the same rules as keepTwoDecimals, without the upper-amount check.
   */
  public static void keepZSDecimals(EditText editText) {
    number = editText.getText().toString();

    // A lone dot as the first character is cleared.
    if (number.length() == 1 && TextUtils.equals(number.substring(0, 1), POINTER)) {
      //首位不能为小数点
      editText.setText("");
      return;
    }

    if (number.length() > 1
        && TextUtils.equals(number.substring(0, 1), ZERO)
        && !TextUtils.equals(number.substring(1, 2), POINTER)) {
      //首位为0则第二位必须为小数点
      editText.setText(number.substring(0, 1));
      editText.setSelection(editText.length());
      return;
    }

    String[] numbers = number.split("\\.");

    if (numbers.length == 2) {
      int decimalsLength = numbers[1].length();
      if (decimalsLength > POINTER_LENGTH) {
        curSelection = editText.getSelectionEnd();
        editText.setText(number.substring(0, numbers[0].length() + 1 + POINTER_LENGTH));
        editText.setSelection(
                curSelection > editText.length() ? editText.length() : curSelection);
      }
    }
  }

  /*
   * 将匹配的文字标红显示*/
  public static void highlightText(TextView textView, String searchText) {
    // toString drops any spans already on the text, so an earlier highlight is lost; only the
    // first occurrence is coloured, and a text with no match is left untouched.
    String originalText = textView.getText().toString();
    int startIndex = originalText.indexOf(searchText);
    int endIndex = startIndex + searchText.length();

    if (startIndex >= 0 && endIndex <= originalText.length()) {
      SpannableString spannableString = new SpannableString(originalText);
      ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
      spannableString.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      textView.setText(spannableString);
    }
  }
}
