/*
 * Builds the usage-limit label for a time-limited card from a period type and a use count.
 */
package com.gallerel.xiyijiang.utils;

/**
 * 工具
 */
public class CardUtils {

    /**
     * Private constructor, since only static members are used.
     */
    private CardUtils() {
    }

    ///时限卡周期类型 1-日  2-周  3-月  4-年
    public static final int timeCard_periodType_day = 1;
    public static final int timeCard_periodType_week = 2;
    public static final int timeCard_periodType_month = 3;
    public static final int timeCard_periodType_year = 4;

    /**
     * 显示时限卡的使用次数
     * */
    public static String getCardPeriodType(int periodTime, int periodType) {
        // Types 1 to 4 map to the day, week, month or year prefix, and the count is appended with
        // 次: (3, 2) gives "每周限使用3次". An unknown type adds no prefix and gives just "3次".
        StringBuffer stringBuffer = new StringBuffer();
        switch (periodType) {
            case timeCard_periodType_day:
                stringBuffer.append("每日限使用");
                break;
            case timeCard_periodType_week:
                stringBuffer.append("每周限使用");
                break;
            case timeCard_periodType_month:
                stringBuffer.append("每个月限使用");
                break;
            case timeCard_periodType_year:
                stringBuffer.append("每年限使用");
                break;
        }
        stringBuffer.append(periodTime + "次");

        return stringBuffer.toString();
    }
}
