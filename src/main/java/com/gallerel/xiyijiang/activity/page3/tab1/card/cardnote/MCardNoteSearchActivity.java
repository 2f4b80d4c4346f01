/*
 * Date-range filter screen for MCardNoteActivity. The user picks one of six record categories plus
 * a start and end date, and Search returns them with RESULT_OK. A single DatePickerDialog serves
 * both date rows, and the selectingStart flag set by the row tap decides which text its callback
 * writes. Both dates start as today.
 */
package com.gallerel.xiyijiang.activity.page3.tab1.card.cardnote;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;

import java.util.Calendar;

public class MCardNoteSearchActivity extends BaseActivity implements View.OnClickListener {

    private final String[] tabTitles = {"全部分类", "补款记录", "扣款记录", "充值记录", "订单支付", "订单赔返"};
    private DatePickerDialog datePickerDialog;
    /**
     * Set on each row tap just before the dialog is shown, then read in onDateSet. It starts
     * false, so a pick with no prior row tap would write the end date.
     */
    private boolean selectingStart;
    private TabLayout tabLayout;
    private LinearLayout startLayout, endLayout;
    private TextView startTimeText, endTimeText, searchButton;

    @Override
    public void initView() {
        setTitleText("按照日期查询");
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        startLayout = (LinearLayout) findViewById(R.id.ll_start);
        endLayout = (LinearLayout) findViewById(R.id.ll_end);
        startTimeText = (TextView) findViewById(R.id.tv_start);
        endTimeText = (TextView) findViewById(R.id.tv_end);
        searchButton = (TextView) findViewById(R.id.btn_search);

        // Tabs are added in the same order as MCardNoteActivity's titles, so a tab position here
        // equals a pager position there.
        for (String tabTitle : tabTitles) {
            TabLayout.Tab tab = tabLayout.newTab().setText(tabTitle);
            tabLayout.addTab(tab);
        }
    }

    @Override
    public void initData() {
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // The month is zero-based and so is shifted by one; month 2, day 5 gives "-03-05". Both
        // texts use the same format the callback writes.
        startTimeText.setText(year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth));
        endTimeText.setText(year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth));

        // The dialog is built once with today's date and reused for both rows.
        datePickerDialog = new DatePickerDialog(MCardNoteSearchActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (selectingStart) {
                    startTimeText.setText(year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", dayOfMonth));
                } else {
                    endTimeText.setText(year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", dayOfMonth));
                }
            }
        }, year, monthOfYear, dayOfMonth);

        startLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        endLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mcard_note_search;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_start:
                selectingStart = true;
                // The isShowing check avoids calling show() again on a dialog that is already
                // open.
                if (!datePickerDialog.isShowing()) {
                    datePickerDialog.show();
                }
                break;
            case R.id.ll_end:
                selectingStart = false;
                if (!datePickerDialog.isShowing()) {
                    datePickerDialog.show();
                }
                break;
            case R.id.btn_search:
                Intent intent = new Intent();
                // TabLayout selects the first tab added, so the position here is between 0 and 5
                // and never -1.
                intent.putExtra("index", tabLayout.getSelectedTabPosition());
                // The dates are returned as the displayed strings, padded year-month-day text, not
                // parsed values.
                intent.putExtra("startTime", startTimeText.getText().toString());
                intent.putExtra("endTime", endTimeText.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }

    }
}
