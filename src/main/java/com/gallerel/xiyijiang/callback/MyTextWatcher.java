/*
 * Debounced search trigger for a text field. Each non-empty edit restarts a 500 ms CountDownTimer,
 * and only when it finishes with the text unchanged is the trimmed text passed to SearchData.load.
 * Clearing the field cancels any pending timer and calls load with an empty string at once.
 * onTextChanged fires the optional SearchDataChanged hook and disables an optional
 * SwipeRefreshLayout on every keystroke.
 */
package com.gallerel.xiyijiang.callback;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MyTextWatcher implements TextWatcher {

    /**
     * The latest non-empty text; a finishing timer compares its own captured text with this field,
     * so a stale timer never loads.
     */
    private String input = "";
    private SearchData searchData;
    private SwipeRefreshLayout refreshLayout;
    private SearchDataChanged searchDataChanged;

    /**
     * At most one timer is pending, because each afterTextChanged cancels the previous timer
     * before starting a new one.
     */
    private CountDownTimer countDownTimer;

    private MyTextWatcher() {

    }

    public MyTextWatcher(SearchData searchData) {
        this.searchData = searchData;
    }

    public MyTextWatcher(SearchData searchData, SwipeRefreshLayout refreshLayout) {
        this.searchData = searchData;
        this.refreshLayout = refreshLayout;

    }

    public MyTextWatcher(SearchData searchData, SearchDataChanged searchDataChanged) {
        this.searchData = searchData;
        this.searchDataChanged = searchDataChanged;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (searchDataChanged != null) {
            searchDataChanged.changed();
        }
        if (refreshLayout != null) {
            // This class never turns refreshing back on.
            refreshLayout.setEnabled(false);/*输入时禁用下拉刷新*/
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        final String newText = s.toString();
        // Example: typing "a" then "b" within 500 ms starts a timer for "a", cancels it on "b",
        // and load("ab") runs once, 500 ms after the last key.
        if (newText != null && newText.length() > 0) {
            input = newText;
            if (countDownTimer != null) {
                countDownTimer.cancel();//取消上一次计时
                countDownTimer = null;
            }
            // 500ms 内没有新的输入才触发搜索
            countDownTimer = new CountDownTimer(500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (input.equals(newText)) {
                        if (searchData != null) {
                            // Only the query is trimmed; the comparison above uses the untrimmed
                            // text, so typing a trailing space restarts the wait.
                            searchData.load(newText.trim());
                        }
                    }
                }
            };
            countDownTimer.start();
        } else {//输入框为空时取消计时
            if (countDownTimer != null) {
                countDownTimer.cancel();//取消计时
                countDownTimer = null;
            }
            // Empty input loads with an empty query immediately, without the 500 ms delay.
            searchData.load("");//重新加载全部数据
        }
    }

    public interface SearchData {
        void load(String newString);
    }

    public interface SearchDataChanged {
        void changed();
    }
}
