/*
 * Formats the current date as year-month-day digits.
 */
package jalvavio.xtsb.school.frame.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * 今天的日期，与闪屏资源的 showtime 目录名同格式，如 2026-12-16
     */
    public static String getNowTime() {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe;
        // a fixed locale keeps the digits stable.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
