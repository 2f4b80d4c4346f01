/*
 * Lets the user pick a date range and a record category, then hands both back to the calling
 * screen as an activity result. initUI builds the category tabs from one of two title arrays,
 * chosen by the "cardType" extra. initData sets both date labels to today and builds a single
 * DatePickerDialog that both date rows share. onClick sets isPickingStart before opening that
 * dialog, so the date-set callback knows which label to write. The search button packs the
 * selected tab position and both label texts into the result and finishes. initData writes into
 * views that initUI looks up, so it relies on initUI having run first.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.card.cardnote;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;

import java.util.Calendar;

public class MCardNoteSearchActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_start, ll_end;
    private TextView tv_start, tv_end, btn_search;
    private TabLayout tabLayout;
    private DatePickerDialog datePickerDialog;
    /**
     * Written by onClick just before the shared dialog opens and read in onDateSet: true sends the
     * chosen date to tv_start, false to tv_end.
     */
    private boolean isPickingStart;
    private final String[] mTitlesAll = {"全部分类", "补款记录", "扣款记录", "充值记录", "订单支付", "订单赔返", "订单退款"};
    private final String[] mTitlesCiKa = {"全部分类", "充值记录", "订单支付"};
    private String[] mTitles;

    @Override
    public void initUI() {
        setToolBarTitle("按照日期查询");
        tabLayout = findViewById(R.id.tabLayout);
        ll_start = findViewById(R.id.ll_start);
        ll_end = findViewById(R.id.ll_end);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
        btn_search = (TextView) findViewById(R.id.btn_search);

        // Only 4 selects the shorter list; any other value, including the default 0 when the extra
        // is absent, selects the full list. The "index" returned on search is a position in
        // whichever array was chosen here.
        int cardType = getIntent().getIntExtra("cardType", 0);
        if (cardType == 4) {
            mTitles = mTitlesCiKa;
        } else {
            mTitles = mTitlesAll;
        }

        for (String titls : mTitles) {
            TabLayout.Tab tab = tabLayout.newTab().setText(titls);
            tabLayout.addTab(tab);
        }
    }

    @Override
    public void initData() {
        Calendar c = Calendar.getInstance();
        int myYear = c.get(Calendar.YEAR);
        int myMonth = c.get(Calendar.MONTH);
        int myDay = c.get(Calendar.DATE);

        // Calendar.MONTH counts from zero, hence the +1, and %02d pads single digits, so month
        // index 2 with day 5 gives "03" and "05". The same yyyy-MM-dd form is used in onDateSet,
        // so both labels always share one format.
        tv_start.setText(myYear + "-" + String.format("%02d", myMonth + 1) + "-" + String.format("%02d", myDay));
        tv_end.setText(myYear + "-" + String.format("%02d", myMonth + 1) + "-" + String.format("%02d", myDay));

        // The dialog starts on today's date and is created once, so the start and end rows open
        // the same instance.
        datePickerDialog = new DatePickerDialog(MCardNoteSearchActivity.this, DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int sYear, int sMonth, int dayOfMonth) {
                        if (isPickingStart) {
                            tv_start.setText(sYear + "-" + String.format("%02d", sMonth + 1) + "-" + String.format("%02d", dayOfMonth));
                        } else {
                            tv_end.setText(sYear + "-" + String.format("%02d", sMonth + 1) + "-" + String.format("%02d", dayOfMonth));
                        }
                    }
                }, myYear, myMonth, myDay);

        ll_start.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        ll_end.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mcard_note_search;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_start:
                //选择开始时间
                isPickingStart = true;
                // A second tap while the dialog is open does not show it again, but the flag above
                // has already been changed.
                if (datePickerDialog.isShowing()) {
                    return;
                } else {
                    datePickerDialog.show();
                }
                break;
            case R.id.ll_end:
                //选择结束时间
                isPickingStart = false;
                if (datePickerDialog.isShowing()) {
                    return;
                } else {
                    datePickerDialog.show();
                }
                break;
            case R.id.btn_search:
                //快速搜索
                Intent intent = new Intent();
                // The result carries the tab position plus both dates exactly as the labels show
                // them, with no ordering check between start and end.
                intent.putExtra("index", tabLayout.getSelectedTabPosition());
                intent.putExtra("startTime", tv_start.getText().toString());
                intent.putExtra("endTime", tv_end.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
