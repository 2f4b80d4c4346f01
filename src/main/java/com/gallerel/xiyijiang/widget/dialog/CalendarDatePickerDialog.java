/*
 * Shows a full-width dialog with five wheels for year, month, day, hour and minute, and reports
 * the chosen values to a MyDialogInterface. The constructor sets up the window and shows the
 * dialog at once, so onCreate builds the wheels right after construction. Each wheel's change
 * listener writes into the onSelectDialog* fields, and those fields are what the confirm button
 * passes on. Changing the year or month recomputes the day range with getMonthLastDay and resets
 * the day to 1.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

import java.lang.reflect.Field;
import java.util.Calendar;

public class CalendarDatePickerDialog extends Dialog {
    Context context;
    private MyDialogInterface myDialogInterface;

    /**
     * Ends by calling show(), so creating an instance already displays it and runs onCreate;
     * callers should not call show() again.
     */
    public CalendarDatePickerDialog(Context context, MyDialogInterface myDialogInterface) {
        super(context);
        this.context = context;
        this.myDialogInterface = myDialogInterface;
        final Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.horizontalMargin = 0;
        win.setAttributes(lp);
        // Gives the decor view a half-transparent black fill, which dims what lies behind the
        // full-width picker.
        win.getDecorView().setBackgroundColor(Color.parseColor("#80000000"));
        win.setAttributes(lp);
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_calendar_datepicker);
        // Touching outside the window cancels the dialog without calling either listener method.
        setCanceledOnTouchOutside(true);
        final NumberPicker year_pick = (NumberPicker) findViewById(R.id.year_pick);
        final NumberPicker month_pick = (NumberPicker) findViewById(R.id.month_pick);
        final NumberPicker day_pick = (NumberPicker) findViewById(R.id.day_pick);
        final NumberPicker hour_pick = (NumberPicker) findViewById(R.id.hour_pick);
        final NumberPicker munite_pick = (NumberPicker) findViewById(R.id.munite_pick);

        // Blocking descendant focus stops each wheel's inner text field from taking focus, so
        // tapping a value scrolls the wheel instead of opening an input field.
        year_pick.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        month_pick.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        day_pick.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hour_pick.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        munite_pick.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Tapping this frame only dismisses the dialog; closeButton is called solely from the
        // cancel text.
        FrameLayout fragment = (FrameLayout) findViewById(R.id.fragment);
        fragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialogInterface.closeButton(CalendarDatePickerDialog.this);
                dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the tracked values but does not dismiss; the listener gets this dialog
                // and decides whether to close it.
                myDialogInterface.determine(CalendarDatePickerDialog.this, onSelectDialogYear, onSelectDialogMoth, onSelectDialogDay, onSelectDialogHour, onSelectDialogMunite);
            }
        });
        // The selection is seeded from the current time, so confirming without touching any wheel
        // returns "now".
        Calendar calendar = Calendar.getInstance();
        //当前年
        int year = calendar.get(Calendar.YEAR);
        //当前月
        int month = calendar.get(Calendar.MONTH);
        //当月第几天
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        //当前小时
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        //初始化当前日期
        onSelectDialogYear = year;
        // Calendar.MONTH is zero-based, while the stored selection and the month wheel both use 1
        // to 12.
        onSelectDialogMoth = month + 1;
        onSelectDialogDay = day;
        onSelectDialogHour = hour;
        onSelectDialogMunite = minute;
        //设置 年
        year_pick.setMinValue(1900);
        // The upper bound is the current year, so no future year can be picked.
        year_pick.setMaxValue(year);
        year_pick.setValue(year);
        year_pick.setWrapSelectorWheel(false);

        //设置 月
        month_pick.setMinValue(1);
        month_pick.setMaxValue(12);
        month_pick.setValue(month + 1);
        month_pick.setWrapSelectorWheel(false);
        //设置 日
        int monthLastDay = getMonthLastDay(onSelectDialogYear, onSelectDialogMoth);
        day_pick.setMinValue(1);
        day_pick.setMaxValue(monthLastDay);
        day_pick.setValue(day);
        day_pick.setWrapSelectorWheel(false);
        //设置 时
        hour_pick.setMinValue(0);
        hour_pick.setMaxValue(23);
        // Unlike the other wheels, the hour wheel keeps NumberPicker's default wrapping, so 23 can
        // roll over to 0.
        hour_pick.setValue(hour);
        //设置 分钟
        munite_pick.setMinValue(0);
        munite_pick.setMaxValue(59);
        munite_pick.setValue(minute);
        munite_pick.setWrapSelectorWheel(false);
        // A year change recomputes the month length and resets both the day wheel and the stored
        // day to 1, so a day such as 29 in February cannot carry into a year where February has
        // only 28 days.
        year_pick.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onSelectDialogYear = newVal;
                int monthLastDay = getMonthLastDay(newVal, onSelectDialogMoth);
                day_pick.setMinValue(1);
                day_pick.setMaxValue(monthLastDay);
                day_pick.setValue(1);
                onSelectDialogDay = 1;
            }
        });
        // Same reset as for the year: moving from month 1, day 31 to month 4 gives a range of 1 to
        // 30 with day 1 selected.
        month_pick.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onSelectDialogMoth = newVal;
                int monthLastDay = getMonthLastDay(onSelectDialogYear, newVal);
                day_pick.setMinValue(1);
                day_pick.setMaxValue(monthLastDay);
                day_pick.setValue(1);
                onSelectDialogDay = 1;
            }
        });
        day_pick.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onSelectDialogDay = newVal;
            }
        });
        hour_pick.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onSelectDialogHour = newVal;
            }
        });
        munite_pick.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onSelectDialogMunite = newVal;
            }
        });
        setNumberPickerDividerColor(year_pick);
        setNumberPickerDividerColor(month_pick);
        setNumberPickerDividerColor(day_pick);
        setNumberPickerDividerColor(hour_pick);
        setNumberPickerDividerColor(munite_pick);
    }

    //通过反射设置NumberPicker的分割线高度
    private void setNumberPickerDividerColor(NumberPicker numberPicker) {
        // Scans NumberPicker's declared fields by name and stops at the first match; if no such
        // field exists, the picker keeps its default divider, and a failing set only prints the
        // stack trace.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDividerHeight")) {
                pf.setAccessible(true);
                try {
                    // The value is in pixels, as the field holds a raw pixel height.
                    pf.set(numberPicker, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Takes a 1-based month and returns how many days it has in the given year.
     */
    public static int getMonthLastDay(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // Converts to Calendar's zero-based month; the day is set to 1 next so the roll starts
        // from a day that exists in every month.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);/*把日期设置为当月第一天*/
        // roll changes only the DATE field and wraps inside the month, so one step back from day 1
        // lands on the month's last day, not the previous month; month 4 gives 30.
        calendar.roll(Calendar.DATE, -1);/*日期回滚一天，也就是最后一天*/
        int maxDate = calendar.get(Calendar.DATE);
        return maxDate;
    }

    //选中年
    private int onSelectDialogYear;
    //选中月
    private int onSelectDialogMoth;
    //选中日
    private int onSelectDialogDay;
    //选中小时
    private int onSelectDialogHour;
    //选中分钟
    private int onSelectDialogMunite;

    /**
     * determine receives a 1-based month and a 24-hour hour.
     */
    public interface MyDialogInterface<T> {
        void determine(Dialog dialog, int year, int month, int day, int hour, int munite);

        void closeButton(Dialog dialog);
    }

}
