/*
 * Formats and parses times in the device's local time zone for display, mostly through shared
 * fixed-pattern formatters held on the class. Millisecond-based helpers funnel into getTime with a
 * chosen formatter, and the current-time helpers feed System.currentTimeMillis into them.
 * Friendlier labels are built separately: getFormatDate names a timestamp today, yesterday or the
 * day before, getFormatHourMinute prefixes a morning, noon or afternoon word, and getCountDownTime
 * pads a count of seconds into HH:mm:ss.
 */
package com.framework.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateTimeUtil {
    /**
     * Shared formatters take the default time zone and locale when the class loads;
     * DATE_FORMAT_MONTH yields a two-digit month and day followed by 月 and 日.
     */
    public static final SimpleDateFormat DATE_MONTH_DATE = new SimpleDateFormat("MM-dd");
    public static final SimpleDateFormat DATE_FORMAT_MONTH = new SimpleDateFormat("MM月dd日");
    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat TIME_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat YMDH_FORMAT_DATE = new SimpleDateFormat("yyyyMMddHH");
    public static final SimpleDateFormat MINUTE_FORMAT_DATE = new SimpleDateFormat("yyyyMMddHHmm");
    public static final SimpleDateFormat EVENT_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    /**
     * 时间格式
     */
    public static String getEventTime() {
        return EVENT_FORMAT_DATE.format(new Date(System.currentTimeMillis()));
    }

    public static String getMinute() {
        return MINUTE_FORMAT_DATE.format(new Date(System.currentTimeMillis()));
    }


    /**
     * 将时间格式化成某个 格式
     *
     * @param milliseconds
     * @return
     */
    public static String getTime(long milliseconds) {
        // Zero is treated as no time set and gives an empty string rather than the epoch.
        if (milliseconds == 0) {
            return "";
        }
        return TIME_FORMAT_DATE.format(new Date(milliseconds));
    }

    public static String getTime(long milliseconds, SimpleDateFormat mformat) {
        return mformat.format(new Date(milliseconds));
    }

    /**
     * 将时间格式化成日期
     *
     * @param milliseconds
     * @return
     */
    public static String getDate(long milliseconds) {
        // Same zero guard as getTime(long), checked before the date-only formatter is applied.
        if (milliseconds == 0) {
            return "";
        }
        return getTime(milliseconds, DATE_FORMAT_DATE);
    }

    // 获取当前年份
    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * yyyyMMddHH
     */
    public static String getYearMonthDayHour() {
        return getTime(System.currentTimeMillis(), YMDH_FORMAT_DATE);
    }


    // 获取当前系统时间
    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    // 获取当前系统时间
    public static String getCurrentTimeInString() {
        // Gives only the yyyy-MM-dd date of now, with no time part.
        return getDate(getCurrentTimeInLong());
    }

    // 获取当前系统时间
    public static String getCurrentTimeInString(SimpleDateFormat mSimpleDateFormat) {
        return getTime(getCurrentTimeInLong(), mSimpleDateFormat);
    }

    public static String formatDate(String str, String pattern) {

        // A new formatter is built per call because the pattern is supplied by the caller.
        SimpleDateFormat formater = new SimpleDateFormat(pattern);
        try {

            // Parsing and re-formatting with the same pattern normalises the text, so a month
            // written as 1 comes back as 01; on ParseException the input is returned unchanged.
            Date date = formater.parse(str);
            str = formater.format(date);
        } catch (ParseException e) {
        }
        return str;
    }

    public static String getFormatHourMinute(long millisecond) {
        String timeStr;
        try {
            DateFormat df = new SimpleDateFormat("HH:mm");
            Date date = new Date(millisecond);
            String time = df.format(date);
            // Local hour in the range 0 to 23.
            int curHour = date.getHours();
            // Hours 0 to 10 count as morning, 14 to 23 as afternoon, and 11 to 13 as noon, so a
            // time of 13:59 is prefixed with 中午.
            if (curHour < 11) {
                timeStr = "上午" + time;
            } else if (curHour > 13) {
                timeStr = "下午" + time;
            } else {
                timeStr = "中午" + time;
            }
        } catch (Exception e) {
            timeStr = String.valueOf(millisecond);
        }
        return timeStr;
    }

    public static String getFormatDate(long millisecond) {
        String timeStr;
        try {
            Calendar cal = Calendar.getInstance();
            int curYear = cal.get(Calendar.YEAR);
            int curMonth = cal.get(Calendar.MONTH);
            int curDay = cal.get(Calendar.DAY_OF_MONTH);

            // A fresh Calendar moved back a day lets Calendar handle month and year rollover, so
            // on the first of a month yesterday is the last day of the previous month.
            cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            int lastYear = cal.get(Calendar.YEAR);
            int lastMonth = cal.get(Calendar.MONTH);
            int lastDay = cal.get(Calendar.DAY_OF_MONTH);

            cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -2);
            int beforeYear = cal.get(Calendar.YEAR);
            int beforeMonth = cal.get(Calendar.MONTH);
            int beforeDay = cal.get(Calendar.DAY_OF_MONTH);

            Date date = new Date(millisecond);
            // Date.getYear counts from 1900, and getMonth is zero-based like Calendar.MONTH, so
            // the month values compare directly.
            int year = date.getYear() + 1900;
            int month = date.getMonth();
            int day = date.getDate();
            Log.e("cjlcjl", "month=" + month);
            Log.e("cjlcjl", "day=" + day);
            Log.e("cjlcjl", "curMonth=" + curMonth);
            Log.e("cjlcjl", "curDay=" + curDay);

            if (curYear == year && curMonth == month && curDay == day) {
                timeStr = "今天";
            } else if (lastYear == year && lastMonth == month && lastDay == day) {
                timeStr = "昨天";
            } else if (beforeYear == year && beforeMonth == month && beforeDay == day) {
                timeStr = "前天";
            } else {
                // Anything older than two days, or in the future, falls back to the month and day
                // label.
                timeStr = getTime(millisecond, DATE_FORMAT_MONTH);
            }
        } catch (Exception e) {
            timeStr = millisecond + "";
        }
        return timeStr;
    }

    public static String getCountDownTime(long second) {
        // For 3725 seconds: h is 1, m is (3725 - 3600) / 60 = 2, s is 5, giving 01:02:05.
        int h = (int) (second / (60 * 60));
        int m = (int) ((second - h * 60 * 60) / 60);
        int s = (int) (second % 60);
        String str;
        // Only values below ten are padded; a count of 100 hours or more prints every digit.
        if (h >= 10) {
            str = h + "";
        } else {
            str = "0" + h;
        }
        str = str + ":";

        if (m >= 10) {
            str = str + m + "";
        } else {
            str = str + "0" + m;
        }
        str = str + ":";

        if (s >= 10) {
            str = str + s + "";
        } else {
            str = str + "0" + s;
        }

        return str;
    }

    public static long getSecond(String timeStamp) {
        Date date = new Date();
        long time = 0;
        try {
            // The date is parsed as local midnight, so the result is the milliseconds elapsed
            // since the start of that day; a ParseException leaves it at 0.
            Date timeDate = DATE_FORMAT_DATE.parse(timeStamp);
            time = (date.getTime() - timeDate.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
}
