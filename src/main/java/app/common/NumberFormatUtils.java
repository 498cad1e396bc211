/*
 * Formats counts and amounts for display, shortening large values by dividing by ten thousand and
 * always rounding down.
 */
package app.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import qsbk.app.core.R;

public class NumberFormatUtils {
    public static String formatBalance(long balance){
        if (balance >= 1000000) {
            DecimalFormat df = new DecimalFormat("#");
            df.setRoundingMode(RoundingMode.DOWN);
            // 1,234,567 becomes 123.4567, and the "#" pattern truncates it to "123" followed by
            // the localized ten-thousand suffix. Values below one million are printed in full.
            return df.format(balance/10000.0) + AppRuntime.getString(R.string.ten_thousand);
        } else {
            return String.valueOf(balance);
        }
    }

    public static String formatCoupon(long coupon){
        return formatNum(coupon, AppRuntime.getString(R.string.ten_thousand));
    }

    public static String formatDecimal(double num){
        DecimalFormat df = new DecimalFormat("#.#");
        // Keeps at most one decimal and truncates, so 3.99 becomes "3.9".
        df.setRoundingMode(RoundingMode.DOWN);
        return df.format(num);
    }

    public static String formatGuardNum(long num){
        if (num >= 1000000) {
            DecimalFormat df = new DecimalFormat("#.0");
            df.setRoundingMode(RoundingMode.DOWN);
            // 1,234,567 gives "123.4W". The "#.0" pattern keeps one decimal, even when it is zero.
            return df.format(num/10000.0)+"W";
        } else {
            return String.valueOf(num);
        }
    }

    public static String formatNum(long num){
        return formatNum(num,"W");
    }

    //结尾需要两位小数
    public static String formatResultMoney(long resultWithdraw) {
        // Treats the input as hundredths: 12345 becomes "123.45". A long divided by 100 never has
        // more than two decimals, so setScale(2) needs no rounding mode.
        return BigDecimal.valueOf(resultWithdraw).divide(new BigDecimal(100)).setScale(2).toString();
    }

    public static String formatNum(long num, String wan) {
        if (num >= 10000) {
            // 12,345 gives "1.2" and 123,456 gives "12" before the suffix; values below 10000 are
            // printed in full.
            DecimalFormat df = num >= 100000 ? new DecimalFormat("#") : new DecimalFormat("#.0");
            df.setRoundingMode(RoundingMode.DOWN);
            return df.format(num/10000.0)+wan;
        } else {
            return String.valueOf(num);
        }
    }
}
