package com.gallerel.xiyijiang.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the lists and the date picker dialogs.
 */
public class DateUtils {

    private static final long ONE_MINUTE = 60;
    private static final long ONE_HOUR = 3600;
    private static final long ONE_DAY = 86400;
    private static final long ONE_MONTH = 2592000;
    private static final long ONE_YEAR = 31104000;

    private DateUtils() {
    }

    /**
     * How long ago the time was: "5分钟前" within the hour, "2小时10分钟前" within the day, then
     * "昨天8点30分", "前天8点30分", "N天前", "N个月前" and "N年前".
     */
    public static String fromToday(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        long time = date.getTime() / 1000;
        long now = System.currentTimeMillis() / 1000;
        long ago = Math.max(0, now - time);
        String clock = calendar.get(Calendar.HOUR_OF_DAY) + "点" + calendar.get(Calendar.MINUTE) + "分";
        if (ago < ONE_HOUR) {
            return ago / ONE_MINUTE + "分钟前";
        } else if (ago < ONE_DAY) {
            return ago / ONE_HOUR + "小时" + (ago % ONE_HOUR / ONE_MINUTE) + "分钟前";
        } else if (ago < ONE_DAY * 2) {
            return "昨天" + clock;
        } else if (ago < ONE_DAY * 3) {
            return "前天" + clock;
        } else if (ago < ONE_MONTH) {
            return ago / ONE_DAY + "天前";
        } else if (ago < ONE_YEAR) {
            return ago / ONE_MONTH + "个月前";
        }
        return ago / ONE_YEAR + "年前";
    }

    /**
     * The DatePicker inside a dialog's view tree, or null.
     */
    public static DatePicker findDatePicker(ViewGroup group) {
        if (group == null) {
            return null;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof DatePicker) {
                return (DatePicker) child;
            } else if (child instanceof ViewGroup) {
                DatePicker result = findDatePicker((ViewGroup) child);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss". */
    public static String getNowTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** Start of a time window: "MM月dd日 HH:mm". */
    public static String formatStartTime(long time) {
        return new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(new Date(time));
    }

    /** End of a time window, to follow formatStartTime: "-HH:mm". */
    public static String formatEndTime(long time) {
        return "-" + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * Whole calendar days from the time (ms) to today: yesterday gives 1, today 0.
     */
    public static int differenceDay(long time) {
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(time);
        clearTime(from);
        Calendar today = Calendar.getInstance();
        clearTime(today);
        return (int) ((today.getTimeInMillis() - from.getTimeInMillis()) / (ONE_DAY * 1000));
    }

    /**
     * Same for a "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") text; 0 when it does not parse.
     */
    public static int differenceDay(String time) {
        if (time == null) {
            return 0;
        }
        String pattern = time.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return differenceDay(new SimpleDateFormat(pattern, Locale.CHINA).parse(time.trim()).getTime());
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The day of a time (ms): "yyyy-MM-dd". */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /** Day and clock of a time (ms): "yyyy-MM-dd HH:mm". */
    public static String formatDateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /** The items' texts with the separator between them; "" for null or empty. */
    public static String join(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            boolean first = true;
            for (Object item : items) {
                if (!first) {
                    sb.append(separator);
                }
                sb.append(item);
                first = false;
            }
        }
        return sb.toString();
    }

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }
}
