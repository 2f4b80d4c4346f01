package com.gallerel.xiyijiang.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Money conversion between fen (the server's integer amounts) and yuan (what the screens show
 * and the user types).
 */
public class AmountUtils {

    /**
     * 金额为分的格式
     */
    public static final String CURRENCY_FEN_REGEX = "-?[0-9]+";

    /**
     * A yuan amount: digits with at most two decimals.
     */
    private static final String CURRENCY_YUAN_REGEX = "^(([1-9]\\d*)|0)(\\.\\d{0,2})?$";

    private AmountUtils() {
    }

    /**
     * 将分为单位的转换为元（除100）, without trailing zeros: 1250 gives "12.5", 1200 gives "12".
     */
    public static String changeF2Y(long amount) {
        return BigDecimal.valueOf(amount).divide(BigDecimal.valueOf(100)).stripTrailingZeros().toPlainString();
    }

    /**
     * 将分为单位的字符串转换为元. The text must be an integer amount of fen.
     */
    public static String changeF2Y(String amount) {
        if (amount == null || !amount.trim().matches(CURRENCY_FEN_REGEX)) {
            throw new NumberFormatException("金额格式有误: " + amount);
        }
        return changeF2Y(Long.parseLong(amount.trim()));
    }

    /**
     * 分转元，保留两位小数: 1250 gives "12.50", 0 gives "0.00".
     */
    public static String changeF2YAndZero(long amount) {
        return BigDecimal.valueOf(amount).divide(BigDecimal.valueOf(100)).setScale(2, RoundingMode.UNNECESSARY).toPlainString();
    }

    public static String changeF2YAndZero(String amount) {
        if (amount == null || !amount.trim().matches(CURRENCY_FEN_REGEX)) {
            throw new NumberFormatException("金额格式有误: " + amount);
        }
        return changeF2YAndZero(Long.parseLong(amount.trim()));
    }

    /**
     * 将元为单位的转换为分（乘100）: "12.5" gives "1250". Separators and currency signs are dropped
     * first; empty text or text that is no number gives "0" (the callers check the text afterwards).
     */
    public static String changeY2F(String amount) {
        return String.valueOf(changeY2FLong(amount));
    }

    /**
     * 元转分: "12.50" gives 1250. Amounts beyond two decimals are rounded half up.
     */
    public static Long changeY2FLong(String amount) {
        String currency = amount == null ? "" : amount.replaceAll("[$￥¥,\\s]", "");
        if (!currency.matches("-?(\\d+\\.?\\d*|\\.\\d+)")) {
            return 0L;
        }
        return new BigDecimal(currency).multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    /**
     * Whether the text is a yuan amount with at most two decimals.
     */
    public static boolean isNumber(String str) {
        return str != null && str.matches(CURRENCY_YUAN_REGEX);
    }

    /**
     * The quotient a / b as text with two decimals (for aspect ratios): 1920 / 1080 gives "1.78".
     */
    public static String txfloat(int a, int b) {
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return df.format((float) a / b);
    }
}
