package com.gallerel.xiyijiang.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Day ranges for the "last N days" filters.
 */
public class DateYMDUtils {

    private DateYMDUtils() {
    }

    /**
     * [today, today + offset days] as "yyyy-MM-dd": getStartEndYMD(-7) on 2024-05-10 gives
     * ["2024-05-10", "2024-05-03"].
     */
    public static List<String> getStartEndYMD(int offset) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        List<String> list = new ArrayList<>();
        list.add(format.format(calendar.getTime()));
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        list.add(format.format(calendar.getTime()));
        return list;
    }
}
