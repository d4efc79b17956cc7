package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helpers used by the history, rule and detection code. Texts default to the pattern
 * "yyyy-MM-dd HH:mm:ss" (the hiview and dubai form); a text that does not parse gives 0, null or
 * false, as each method says.
 */
public class DateUtil {
    /**
     * Start of the date in "yyyy-MM-dd HH:mm:ss".
     */
    public static final int START_IDX = 0;

    /**
     * Start of the time of day in "yyyy-MM-dd HH:mm:ss".
     */
    public static final int START_IDX1 = 11;

    /**
     * End of the date in "yyyy-MM-dd HH:mm:ss".
     */
    public static final int DATE_END_IDX = 10;

    /**
     * End of the date in "yyyyMMddHHmmss".
     */
    public static final int DATE_END_IDX2 = 8;

    /**
     * End of the hour in "yyyy-MM-dd HH:mm:ss".
     */
    public static final int HOUR_END_IDX = 13;

    /**
     * End of the minute in "yyyy-MM-dd HH:mm:ss".
     */
    public static final int DATE_END_MIN = 16;

    /**
     * End of the seconds in "yyyy-MM-dd HH:mm:ss".
     */
    public static final int TIME_END_IDX = 19;

    private static final String TAG = "DateUtil";
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY_PATTERN = "yyyy-MM-dd";
    private static final String HOUR_PATTERN = "yyyy-MM-dd HH";
    private static final String WINDOWS_PATTERN = "yyyyMMddHHmmss";
    private static final String ZERO_TIME = "00:00:00";
    private static final String HOUR_24_TIME = "24:00:00";
    private static final String COLON = ":";
    private static final long SECOND_MS = 1000L;
    private static final long MINUTE_MS = 60 * SECOND_MS;
    private static final long HOUR_MS = 60 * MINUTE_MS;
    private static final long DAY_MS = 24 * HOUR_MS;
    private static final int SECONDS_OF_MINUTE = 60;
    private static final int SECONDS_OF_HOUR = 3600;
    private static final long THREE_SECONDS_MS = 3000L;
    /**
     * Ordered from Sunday, so Calendar.DAY_OF_WEEK minus one indexes it.
     */
    private static final String[] WEEK_DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * Kinds of time window a rule counts alarms in.
     */
    public enum TimeType {
        DAILY_TIME_TYPE, LATEST_TIME_TYPE, DURATION_TIME_TYPE
    }

    private DateUtil() {
    }

    /**
     * A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.ENGLISH
     * keeps names and digits independent of the device locale. Non-lenient parsing rejects day 30
     * of February instead of rolling it into March.
     */
    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setLenient(false);
        return format;
    }

    /**
     * Parses a text, or gives null when it does not match the pattern.
     */
    public static Date stringToDate(String date, String pattern) {
        if (TextUtils.isEmpty(date) || TextUtils.isEmpty(pattern)) {
            return null;
        }
        try {
            // parse(String) may stop before the end of the text, so trailing characters after a
            // full match are accepted.
            return format(pattern).parse(date);
        } catch (ParseException e) {
            Log.e(TAG, "parse date failed");
            return null;
        }
    }

    public static Date stringToDate(String date) {
        return stringToDate(date, DEFAULT_PATTERN);
    }

    public static Date string2Date(String date, String pattern) {
        return stringToDate(date, pattern);
    }

    public static String dateToString(Date date, String pattern) {
        return date == null ? null : format(pattern).format(date);
    }

    public static String dateToString(Date date) {
        return dateToString(date, DEFAULT_PATTERN);
    }

    public static String date2String(Date date, String pattern) {
        return dateToString(date, pattern);
    }

    public static String newDateToString(LocalDateTime dateTime, String pattern) {
        return dateTime == null ? null : dateTime.format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
    }

    /**
     * Milliseconds since the epoch, or 0 when the text does not parse.
     */
    public static long dateStr2Lng(String date, String pattern) {
        Date parsed = stringToDate(date, pattern);
        // 0 also stands for failure, so callers test for a positive result.
        return parsed == null ? 0L : parsed.getTime();
    }

    public static long dateStr2Lng(String date) {
        return dateStr2Lng(date, DEFAULT_PATTERN);
    }

    public static long dateStrToLong(String date, String pattern) {
        return dateStr2Lng(date, pattern);
    }

    public static long dateToStamp(String date, String pattern) {
        return dateStr2Lng(date, pattern);
    }

    /**
     * A day "yyyy-MM-dd" or a full time; the day form gives its start.
     */
    public static long dateToStamp(String date) {
        // A ten-character day text gives local midnight of that day.
        return dateStr2Lng(date, date != null && date.length() == DATE_END_IDX ? DAY_PATTERN : DEFAULT_PATTERN);
    }

    public static String dateLng2Str(long time, String pattern) {
        // Formats in the device's default time zone.
        return format(pattern).format(new Date(time));
    }

    public static String dateLongToStr(long time, String pattern) {
        return dateLng2Str(time, pattern);
    }

    public static String getDateString(long time, String pattern) {
        return dateLng2Str(time, pattern);
    }

    public static String getDateString(long time) {
        return dateLng2Str(time, DEFAULT_PATTERN);
    }

    /**
     * Rewrites a text from one pattern to another; a text that does not parse is returned as it
     * was.
     */
    public static String formatDate(String date, String fromPattern, String toPattern) {
        Date parsed = stringToDate(date, fromPattern);
        return parsed == null ? date : dateToString(parsed, toPattern);
    }

    public static String formatTime(String date, String fromPattern, String toPattern) {
        return formatDate(date, fromPattern, toPattern);
    }

    public static String dateStrToPattern(String date, String fromPattern, String toPattern) {
        return formatDate(date, fromPattern, toPattern);
    }

    /**
     * Renders a time of the given zone offset (e.g. "+08:00") in the device's zone.
     */
    public static String convertZone(String date, String pattern, String zoneOffset) {
        SimpleDateFormat source = format(pattern);
        // An offset that TimeZone cannot read yields GMT. Example: 08:00 at "+08:00" on a UTC
        // device comes out as 00:00 on the same day.
        source.setTimeZone(TimeZone.getTimeZone("GMT" + zoneOffset));
        try {
            // The output formatter keeps the default zone. A null text lands in the
            // NullPointerException branch and is returned as given.
            return format(pattern).format(source.parse(date));
        } catch (ParseException | NullPointerException e) {
            Log.e(TAG, "convertZone failed");
            return date;
        }
    }

    public static String getCurrentDateString(String pattern) {
        return dateLng2Str(System.currentTimeMillis(), pattern);
    }

    public static String getCurrentDateString() {
        return getCurrentDateString(DEFAULT_PATTERN);
    }

    public static String getNewCurrentDateString(String pattern) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
    }

    public static String getNewCurrentDateString() {
        return getNewCurrentDateString(DEFAULT_PATTERN);
    }

    private static Calendar dayStart(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        // Steps back by calendar days before clearing the time, so the result is local midnight
        // even across a daylight-saving change. A negative count moves forward.
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Start (00:00:00) of the day that lies the given number of days back.
     */
    public static String getDaysAgoStart(int days, String pattern) {
        return dateToString(dayStart(days).getTime(), pattern);
    }

    /**
     * The time the given number of days before now.
     */
    public static String getDaysAgo(int days, String pattern) {
        return dateToString(getDaysAgoDate(days), pattern);
    }

    public static String getDaysAgo(int days) {
        return getDaysAgo(days, DEFAULT_PATTERN);
    }

    public static Date getDaysAgoDate(int days) {
        // Exactly days × 24 h back. The long constant makes the product long, so it cannot
        // overflow int.
        return new Date(System.currentTimeMillis() - days * DAY_MS);
    }

    /**
     * Start of the day at the given day offset from today (0 today, -1 yesterday), in ms.
     */
    public static long getDailyStartTime(long dayOffset) {
        // The sign flips here: offset -1 becomes one day ago.
        return dayStart((int) -dayOffset).getTimeInMillis();
    }

    /**
     * Last millisecond of the day at the given day offset from today.
     */
    public static long getDailyEndTime(long dayOffset) {
        // Example: offset 0 gives 23:59:59.999 of today on a 24-hour day.
        return getDailyStartTime(dayOffset) + DAY_MS - 1;
    }

    /**
     * The day at the given offset from today as "yyyy-MM-dd".
     */
    public static String getDateFormate(long dayOffset) {
        return dateLng2Str(getDailyStartTime(dayOffset), DAY_PATTERN);
    }

    /**
     * Day of week (Calendar.SUNDAY = 1 .. SATURDAY = 7) of the day at the given offset.
     */
    public static int getDayOfWeek(int dayOffset) {
        // dayStart counts days back, hence the negated offset.
        return dayStart(-dayOffset).get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Start of the day the given number of days back, in seconds, as the hiview DB stores times.
     */
    public static String getHiviewDbStartTimestamp(int days) {
        // Dividing by 1000 drops the milliseconds, which are zero at midnight.
        return String.valueOf(dayStart(days).getTimeInMillis() / SECOND_MS);
    }

    /**
     * Start of the day that lies the given number of days before a "yyyy-MM-dd" day, in seconds.
     */
    public static String getHiviewDbStartTimestampWithDate(String date, int days) {
        // The days are subtracted as whole 24-hour spans from the day's local midnight.
        return String.valueOf((dateToStamp(date) - days * DAY_MS) / SECOND_MS);
    }

    /**
     * The date some days before a date, both in the given pattern.
     */
    public static String getDateBefore(int days, String date, String pattern) {
        return getDayOffsetWithDate(date, -days, pattern);
    }

    /**
     * The date a number of days after (or, negative, before) a date, both in the given pattern.
     */
    public static String getDayOffsetWithDate(String date, int days, String pattern) {
        Date parsed = stringToDate(date, pattern);
        // A text that does not parse is returned unchanged.
        return parsed == null ? date : dateToString(addDay(parsed, days), pattern);
    }

    public static Date addDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date addHour(Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }

    /**
     * The time one hour later, so that an hourly record is filed under the hour it closes.
     */
    public static String dateAddHour(String date, String pattern) {
        Date parsed = stringToDate(date, pattern);
        return parsed == null ? date : dateToString(addHour(parsed, 1), pattern);
    }

    /**
     * The hour text "yyyy-MM-dd HH" of a time in the given pattern.
     */
    public static String getHourString(String date, String pattern) {
        return formatDate(date, pattern, HOUR_PATTERN);
    }

    /**
     * The hour span "HH:00-HH+1:00" of an hour text in the given pattern.
     */
    public static String getHourRange(String date, String pattern) {
        Date parsed = stringToDate(date, pattern);
        if (parsed == null) {
            return "";
        }
        // The hour after 23 wraps, so an hour text at 23 gives "23:00-00:00".
        return dateToString(parsed, "HH:00") + "-" + dateToString(addHour(parsed, 1), "HH:00");
    }

    /**
     * True when time a is later than time b, both "yyyy-MM-dd HH:mm:ss".
     */
    public static boolean isAfter(String first, String second) {
        return isAfter(first, second, DEFAULT_PATTERN);
    }

    /**
     * True when time a is later than time b, both in the given pattern.
     */
    public static boolean isAfter(String first, String second, String pattern) {
        Date firstDate = stringToDate(first, pattern);
        Date secondDate = stringToDate(second, pattern);
        // Equal times, or a text that does not parse, give false.
        return firstDate != null && secondDate != null && firstDate.after(secondDate);
    }

    /**
     * True when end lies at least the given number of hours after start ("yyyy-MM-dd HH:mm:ss").
     */
    public static boolean isAfterCertainHours(String start, String end, int hours) {
        Date startDate = stringToDate(start);
        Date endDate = stringToDate(end);
        if (startDate == null || endDate == null) {
            // A time that does not parse counts as far enough apart.
            return true;
        }
        // Inclusive: start 10:00 and end 12:00 with hours 2 gives true.
        return endDate.getTime() - startDate.getTime() >= hours * HOUR_MS;
    }

    /**
     * True when earlier lies less than the given number of days before later (both in ms).
     */
    public static boolean isAfterInCertainDays(long later, long earlier, int days) {
        // Strict: times exactly days × 24 h apart give false.
        return later - earlier < days * DAY_MS;
    }

    /**
     * True when the time lies within the last days (counted from today's start back).
     */
    public static boolean isDateValid(String date, int days, String pattern) {
        long time = dateStr2Lng(date, pattern);
        // getDailyStartTime(-days) is local midnight days back, so days 0 means since today's
        // start. The test time > 0 drops texts that fail to parse. Future times also pass.
        return time > 0 && time >= getDailyStartTime(-days);
    }

    /**
     * True when the period [start, end] ("yyyy-MM-dd HH:mm:ss") touches the day "yyyy-MM-dd" or
     * the hour "yyyy-MM-dd HH" that query names.
     */
    public static boolean isDurationRange(String query, String start, String end) {
        return isDurationRange(query, dateStr2Lng(start), dateStr2Lng(end));
    }

    public static boolean isDurationRange(String query, long start, long end) {
        if (TextUtils.isEmpty(query)) {
            return false;
        }
        // Any query of 13 or more characters is read as an hour. Only its "yyyy-MM-dd HH" head is
        // used, so minutes and seconds are ignored.
        boolean isHour = query.length() >= HOUR_END_IDX;
        long begin = isHour ? dateStr2Lng(query.substring(0, HOUR_END_IDX), HOUR_PATTERN)
                : dateStr2Lng(query, DAY_PATTERN);
        if (begin == 0L) {
            return false;
        }
        long finish = begin + (isHour ? HOUR_MS : DAY_MS);
        // Tests the overlap of [start, end] with [begin, finish). Math.max lets an end before the
        // start, such as a 0 from an end that did not parse, still count the start alone. Example:
        // hour 10 with start 09:30 and end 10:15 gives true.
        return start < finish && Math.max(start, end) >= begin;
    }

    public static boolean isToday(String date) {
        if (date == null || date.length() < DATE_END_IDX) {
            return false;
        }
        // Compares the first ten characters with today's date in the device's zone.
        return getCurrentDateString(DAY_PATTERN).equals(date.substring(START_IDX, DATE_END_IDX));
    }

    /**
     * True for a compact "yyyyMMddHHmmss" time rather than "yyyy-MM-dd HH:mm:ss".
     */
    public static boolean isWindowsDate(String date) {
        // The text must be exactly fourteen digits, the length of "yyyyMMddHHmmss".
        return date != null && date.length() == WINDOWS_PATTERN.length() && TextUtils.isDigitsOnly(date);
    }

    /**
     * A midnight time "yyyy-MM-dd 00:00:00" becomes "previous day 24:00:00", so that it closes the
     * day before.
     */
    public static String zeroTo24(String date, String pattern) {
        // The text check comes first, so only midnight texts are parsed. The result is always
        // "yyyy-MM-dd 24:00:00", whatever the pattern. Example: the midnight that opens a day
        // becomes the previous day at 24:00:00.
        if (date == null || !date.endsWith(ZERO_TIME)) {
            return date;
        }
        Date parsed = stringToDate(date, pattern);
        if (parsed == null) {
            return date;
        }
        return dateToString(addDay(parsed, -1), DAY_PATTERN) + " " + HOUR_24_TIME;
    }

    public static String getDateStringAfterCertainSecond(String date, long millis) {
        Date parsed = stringToDate(date);
        // millis is in milliseconds, so 3000 adds three seconds. The result always uses the
        // default pattern.
        return parsed == null ? date : dateLng2Str(parsed.getTime() + millis, DEFAULT_PATTERN);
    }

    public static String getDateStringAfterThreeSecond(String date) {
        return getDateStringAfterCertainSecond(date, THREE_SECONDS_MS);
    }

    /**
     * Whole days between two times in ms (first minus second).
     */
    public static double getDayDiff(long first, long second) {
        // The result is fractional: 36 hours apart gives 1.5. It is negative when first is
        // earlier.
        return (first - second) / (double) DAY_MS;
    }

    /**
     * Compares two dates, a null date being the earliest.
     */
    public static int compareDate(Date first, Date second) {
        if (first == null || second == null) {
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        return first.compareTo(second);
    }

    /**
     * Short week-day name of a date in the given pattern, in brackets.
     */
    public static String dateToWeek(String date, String pattern, Context context) {
        Date parsed = stringToDate(date, pattern);
        if (parsed == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        // DAY_OF_WEEK runs from 1 to 7. The names are English whatever the context.
        return "(" + WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1] + ")";
    }

    public static String dateToWeek(String date, Context context) {
        return dateToWeek(date, DAY_PATTERN, context);
    }

    /**
     * A duration in ms as "Hh Mmin".
     */
    public static String getDurationDes(long millis) {
        long hours = millis / HOUR_MS;
        long minutes = (millis % HOUR_MS) / MINUTE_MS;
        // Seconds are dropped: 5,400,000 ms gives "1h 30min", and 59,000 ms gives "0min".
        return hours > 0 ? hours + "h " + minutes + "min" : minutes + "min";
    }

    /**
     * A duration in ms in hours.
     */
    public static float convertToHour(long millis) {
        return millis / (float) HOUR_MS;
    }

    /**
     * Seconds in hours, with one decimal.
     */
    public static String secondToHour(long seconds) {
        // Example: 5400 gives "1.5".
        return String.format(Locale.ENGLISH, "%.1f", seconds / (double) SECONDS_OF_HOUR);
    }

    /**
     * A use time "HH:mm:ss" in seconds; a text that does not parse gives 0.
     */
    public static long useTimeStr2Long(String useTime) {
        if (TextUtils.isEmpty(useTime)) {
            return 0L;
        }
        long seconds = 0L;
        try {
            for (String part : useTime.split(COLON)) {
                // Each part multiplies the total so far by 60, so "01:02:03" gives 3723 and
                // "02:03" gives 123. An empty part, as in "1::2", fails to parse and gives 0.
                seconds = seconds * SECONDS_OF_MINUTE + Long.parseLong(part.trim());
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "useTimeStr2Long failed");
            return 0L;
        }
        return seconds;
    }

    /**
     * Seconds as a use time "HH:mm:ss".
     */
    public static String useTimeLong2Str(int seconds) {
        // Example: 3723 gives "01:02:03". Hours above 99 simply widen the first field.
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / SECONDS_OF_HOUR,
                (seconds % SECONDS_OF_HOUR) / SECONDS_OF_MINUTE, seconds % SECONDS_OF_MINUTE);
    }
}
