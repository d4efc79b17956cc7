/*
 * Turns a list of timed records into a serialized multi-day chart model, returning the result of
 * SomeDaysData.serial. Records are bucketed by calendar day and hour into SomeDaysData, DayData
 * and HourData. init must supply the three serial writers and the RankCreator before process,
 * which installs them as class-level state on those bean types. Subclasses shape the model through
 * configSomeDaysData and configDayData, and can use the label helpers to build axis and subtitle
 * strings in the "(position,label);" form.
 */
package com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.DayData;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.HourData;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.RankCreator;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.SomeDaysData;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.TimingRecord;
import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.serial.SerialWriterInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Abstract data processor
 *
 */

public abstract class AbstractDataProcessor<T extends TimingRecord> {
    private static final String TAG = AbstractDataProcessor.class.getCanonicalName();

    private static final int TIME_BEGIN_INDEX = 0;

    private static final int TIME_BEGIN_INDEX_OFFSET = 1;

    private static final int DATE_COUNT = 1;

    private static final int MIN_HOUR_COUNT = 0;

    private static final int DAY_INDEX_MIN = 1;

    private static final int DAY_INDEX_MAX = 7;

    private static final int HOUR_START_OFFSET = 3;

    private static final String COMMA_DELIMITER = ",";

    private static final String SEMICOLON_SYMBOL = ";";

    private static final String LEFT_BRACKET_DELIMITER = "(";

    private static final String RIGHT_BRACKET_COMMA_DELIMITER = ");";

    private static final String RIGHT_BRACKET_DELIMITER = ")";

    private static final String HOUR_OF_SEPARATION_TITLE = " 00:00~";

    private static final String HOUR_OF_MINUTE_TITLE = " 00:00";

    /**
     * These writers and the creator are set by init; process returns null while any of them is
     * null.
     */
    private SerialWriterInterface mSomemDaySerialWriter;

    private SerialWriterInterface mDaySerialWriter;

    private SerialWriterInterface mHourSerialWriter;

    private RankCreator mCreator;

    /**
     * Initial capacity of the builder in getDayHorizontalLable.
     */
    private static final int BUILDER_MAX_ZISE = 300;

    /**
     * set SomedaysData, DayData, HourData SerialWriter, set RankCreator
     *
     * @param someDaysSerialWriter
     * SomemDaySerialWriter
     * @param dayDataSerialWriter
     * DaySerialWriter
     * @param hourDataSerialWriter
     * HourSerialWriter
     * @param creator
     * RankCreator
     */
    public void init(SerialWriterInterface someDaysSerialWriter,
                     SerialWriterInterface dayDataSerialWriter,
                     SerialWriterInterface hourDataSerialWriter,
                     RankCreator creator) {
        setmCreator(creator);
        setmSomemDaySerialWriter(someDaysSerialWriter);
        setmDaySerialWriter(dayDataSerialWriter);
        setmHourSerialWriter(hourDataSerialWriter);
    }

    /**
     * process and transform object
     *
     * @param context
     * context
     * @param list
     * T(TimingRecord)
     * @param days
     * days
     * @return transformed object
     */
    public Object process(Context context, List<T> list, int days) {
        // Returns null without doing anything when init has not supplied all four collaborators,
        // or when the list is null or empty.
        if (mSomemDaySerialWriter == null || mDaySerialWriter == null || mHourSerialWriter == null
                || mCreator == null || list == null || list.isEmpty()) {
            return null;
        }

        SomeDaysData someDaysData = new SomeDaysData(context);
        // setWriter is called on the class, so the writer is shared by every SomeDaysData; a later
        // process call with another writer replaces it.
        SomeDaysData.setWriter(mSomemDaySerialWriter);
        // initData(days) prepares the day entries that records are matched against below.
        someDaysData.initData(days);
        String dayStr = "";
        // dayStr and hourStr live outside the loop, so a record whose formatted time is too short
        // reuses the previous record's values.
        String hourStr = "";
        for (T obj : list) {
            String timeStr = DateUtil.getDateString(obj.getTime(), "yyyy/MM/dd HH:mm:ss");
            int len = timeStr.length();
            // date part: yyyy/MM/dd
            if (len >= 10) {
                dayStr = timeStr.substring(TIME_BEGIN_INDEX, 10);
            }

            // hour part: HH
            if (len >= 13) {
                // Characters 11 and 12 of "yyyy/MM/dd HH:mm:ss" hold the hour; for example, a time
                // of 14:07:33 gives "14" and hour 14.
                hourStr = timeStr.substring(11, 13);
            }

            // A record whose day has no matching DayData is dropped.
            DayData dayData = someDaysData.findByDayStr(dayStr).orElse(null);
            if (dayData != null) {
                try {
                    int hour = Integer.parseInt(hourStr);
                    dayData.addData(hour, obj);
                } catch (NumberFormatException e) {
                    Log.i(TAG, "NumberFormatException ");
                }
            }
        }
        // The subclass hook runs after every record is placed and before the per-day processing.
        configSomeDaysData(someDaysData);

        // The DayData and HourData writers and the creator are also set at class level, before
        // makeRankList and serial run.
        DayData.setWriter(mDaySerialWriter);
        HourData.setWriter(mHourSerialWriter);
        HourData.setCreator(mCreator);
        List<DayData> list1 = someDaysData.getDayDataList();
        if (list1 == null) {
            return null;
        }
        // Each day is configured by the subclass first, and only then does each of its hours build
        // its rank list.
        for (DayData dayData : list1) {
            configDayData(dayData);
            for (HourData hourData : dayData.getHourDataList()) {
                hourData.makeRankList();
            }
        }
        return someDaysData.serial();
    }

    /**
     * the external configSomeDaysData
     *
     * @param someDaysData
     * SomeDaysData(object)
     */
    protected abstract void configSomeDaysData(SomeDaysData someDaysData);

    /**
     * the external configDayData
     *
     * @param dayData
     * dayData(object)
     */
    protected abstract void configDayData(DayData dayData);

    protected void setmSomemDaySerialWriter(SerialWriterInterface writer) {
        this.mSomemDaySerialWriter = writer;
    }

    protected void setmDaySerialWriter(SerialWriterInterface writer) {
        this.mDaySerialWriter = writer;
    }

    protected void setmHourSerialWriter(SerialWriterInterface writer) {
        this.mHourSerialWriter = writer;
    }

    protected void setmCreator(RankCreator creator) {
        this.mCreator = creator;
    }

    /**
     * get horizontalLable
     *
     * @param someDaysData
     * SomeDaysData(object)
     * @return string of horizontalLable
     */
    protected String getHorizontalLable(SomeDaysData someDaysData) {
        // Produces one "(index,label)" pair per day, 1-based, joined by ";" with none after the
        // last; for example, three days give "(1,L1);(2,L2);(3,L3)".
        StringBuilder builder = new StringBuilder();
        int size = someDaysData.getDayDataList().size();
        for (int i = DAY_INDEX_MIN; i <= size; i++) {
            String str = LEFT_BRACKET_DELIMITER + i + COMMA_DELIMITER
                + getLabel(someDaysData.getDayDataList().get(i - 1)) + RIGHT_BRACKET_DELIMITER;
            if (i != size) {
                str = str + SEMICOLON_SYMBOL;
            }
            builder.append(str);
        }
        return builder.toString();
    }

    /**
     * get subTitle
     *
     * @param dayData
     * DayData(object)
     * @return string of SubTitle
     */
    protected String getSubTitle(DayData dayData) {
        // The subtitle spans the day from 00:00 to 00:00 of the next day. The date is parsed, one
        // day (DATE_COUNT) is added, the result is turned into the "yyyy-MM-dd HH:mm:ss" form and
        // reformatted to "yyyy/MM/dd", and a line break and the show_detail string follow.
        Date theDay = DateUtil.stringToDate(dayData.getDate(), "yyyy/MM/dd");
        Date nextDay = DateUtil.addDay(theDay, DATE_COUNT);
        // yyyy-MM-dd HH:mm:ss
        String nextDayStr = DateUtil.dateToString(nextDay);

        String subTitle =
                dayData.getDate() + HOUR_OF_SEPARATION_TITLE
                        + DateUtil.formatDate(nextDayStr, "yyyy-MM-dd HH:mm:ss",
                        "yyyy/MM/dd") + HOUR_OF_MINUTE_TITLE
                        + System.lineSeparator();
        subTitle += dayData.getContext().getString(R.string.show_detail);
        return subTitle;
    }

    /**
     * get label string
     *
     * @param dayData
     * DayData(object)
     * @return string
     */
    public static String getLabel(DayData dayData) {
        // The label is the date from DateUtil.START_IDX onward followed by the weekday name; a
        // null day, a null date or an unparsable date gives an empty string.
        if (dayData == null) {
            return "";
        }
        String getDateStr = dayData.getDate();
        if (getDateStr == null) {
            return "";
        }
        String result = "";
        // A date shorter than START_IDX leaves the prefix empty.
        if (getDateStr.length() >= DateUtil.START_IDX) {
            result = getDateStr.substring(DateUtil.START_IDX);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        try {
            Date theDay = dateFormat.parse(getDateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(theDay.getTime());
            String[] weekDays = dayData.getContext().getResources().
                getStringArray(com.huawei.hwdetectrepair.commonlibrary.R.array.week_name);
            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives an
            // index of 0 to 6 into week_name; for example, a Monday (2) picks weekDays[1].
            int selIndex = calendar.get(Calendar.DAY_OF_WEEK);
            if (selIndex >= DAY_INDEX_MIN && selIndex <= DAY_INDEX_MAX) {
                selIndex -= DAY_INDEX_MIN;
                return result + weekDays[selIndex];
            }
        } catch (ParseException ignored) {
        }
        return "";
    }

    /**
     * Get day horizontal lable string
     *
     * @param context
     * context
     * @return day horizontal lable string
     */
    protected String getDayHorizontalLable(Context context) {
        // Builds 24 tick entries, each with position i as a float ("1.0") followed by the text i.
        // Hours 1, 6, 12 and 18 add a line break and a time-of-day string, and hour 24 shows 0
        // with midnight2 and, being last, has no trailing ";". For example, i=2 gives "(2.0,2);".
        StringBuilder horizontalLable = new StringBuilder(BUILDER_MAX_ZISE);
        for (int i = 1; i <= 24; i++) {
            if (i == 1) {
                horizontalLable.append( LEFT_BRACKET_DELIMITER + (float) i + COMMA_DELIMITER
                        + i + System.lineSeparator() + context.getString(R.string.midnight1)
                        + RIGHT_BRACKET_COMMA_DELIMITER);
            } else if (i == HOUR_START_OFFSET * 2) {
                horizontalLable.append(LEFT_BRACKET_DELIMITER + (float) i + COMMA_DELIMITER
                        + i + System.lineSeparator() + context.getString(R.string.morning)
                        + RIGHT_BRACKET_COMMA_DELIMITER);
            } else if (i == HOUR_START_OFFSET * 4) {
                horizontalLable.append(LEFT_BRACKET_DELIMITER + (float) i + COMMA_DELIMITER
                        + i + System.lineSeparator() + context.getString(R.string.noon)
                        + RIGHT_BRACKET_COMMA_DELIMITER);
            } else if (i == HOUR_START_OFFSET * 6) {
                horizontalLable.append(LEFT_BRACKET_DELIMITER + (float) i + COMMA_DELIMITER
                        + i + System.lineSeparator() + context.getString(R.string.night)
                        + RIGHT_BRACKET_COMMA_DELIMITER);
            } else {
                if (i == 24) {
                    horizontalLable.append(LEFT_BRACKET_DELIMITER + (float) i + COMMA_DELIMITER
                            + MIN_HOUR_COUNT + System.lineSeparator()
                            + context.getString(R.string.midnight2) + RIGHT_BRACKET_DELIMITER);
                    break;
                }

                horizontalLable.append(LEFT_BRACKET_DELIMITER + (float) i + COMMA_DELIMITER
                        + i + RIGHT_BRACKET_COMMA_DELIMITER);
            }
        }
        return horizontalLable.toString();
    }
}
