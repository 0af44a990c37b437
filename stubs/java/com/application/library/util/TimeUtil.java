/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * formats epoch-millisecond times for display.
 */
package com.application.library.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    private static Calendar calendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    /** 0 for today, 1 for yesterday, 2 for anything earlier. */
    private static int daysAgo(long time) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long start = today.getTimeInMillis();
        if (time >= start) {
            return 0;
        }
        return time >= start - DAY ? 1 : 2;
    }

    private static boolean sameYear(long time) {
        return calendar(time).get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    /** A publish time: "HH:mm" today, "昨天 HH:mm", "MM-dd HH:mm" this year, else "yyyy-MM-dd". */
    public static String formatTimeRuleOne(Context context, long time) {
        int days = daysAgo(time);
        if (days == 0) {
            return format("HH:mm", time);
        } else if (days == 1) {
            return "昨天 " + format("HH:mm", time);
        } else if (sameYear(time)) {
            return format("MM-dd HH:mm", time);
        }
        return format("yyyy-MM-dd", time);
    }

    /** A relative time: "刚刚", "5分钟前", "3小时前", "2天前", else the date. */
    public static String formatTimeRuleTwo(Context context, long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        } else if (sameYear(time)) {
            return format("M月d日", time);
        }
        return format("yyyy年M月d日", time);
    }

    /** Friend-circle style: "刚刚", "5分钟前", "3小时前", "昨天", else the date. */
    public static String formatCircleTime(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (daysAgo(time) == 0) {
            return diff / HOUR + "小时前";
        } else if (daysAgo(time) == 1) {
            return "昨天";
        } else if (sameYear(time)) {
            return format("M月d日", time);
        }
        return format("yyyy年M月d日", time);
    }

    /** The day of a daily listening list, e.g. "5月3日 星期五". */
    public static String formatEverydayTime(long time) {
        return format("M月d日 EEEE", time);
    }

    /** A date as "yyyy-MM-dd". */
    public static String formatDate(Context context, long time) {
        return format("yyyy-MM-dd", time);
    }

    /** The zodiac sign of a date given as text in the pattern; "" when it cannot be read. */
    public static String getConstellation(Context context, String date, String pattern) {
        Date parsed;
        try {
            parsed = new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
        } catch (ParseException | RuntimeException e) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The sign that starts in each month, and the day it starts on.
        String[] signs = {"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
                "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] startDays = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        return day >= startDays[month] ? signs[month] : signs[(month + 11) % 12];
    }

    public static String getYearFromTime(long time) {
        return format("yyyy", time);
    }

    public static String getMonthFromTime(long time) {
        return format("M", time);
    }

    /** The time of day, "HH:mm". */
    public static String getShareTime(long time) {
        return format("HH:mm", time);
    }
}
