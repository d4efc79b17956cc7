/*
 * Holds one app that the thermal list shows: its package name, a cached display label, an
 * optimization status, selection and expanded flags, and a list of ThermalRecord entries. Each
 * record keeps a timestamp, a temperature and its thermal causes. getDetail turns the first record
 * into text: it looks up a thermal degree label for the temperature and formats the time relative
 * to a reference time that the caller passes in. The adapter calls it with one fixed timestamp for
 * every row.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.thermal;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.picture.util.PictureLostUtils;
import com.huawei.detectrepair.detectionengine.detections.function.temperature.DailyThermalDataLoader;
import com.huawei.detectrepair.detectionengine.detections.function.temperature.ThermalConst;
import com.huawei.detectrepair.detectionengine.detections.function.temperature.ThermalSeceRecord;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 异常耗电应用的数据格式，包括应用的状态、包名等信息
 *
 */
public class HeatingApp {
    /**
     * Starting capacity of the StringBuilder in getDetail; the builder grows as needed.
     */
    private static final int CAPACITY = 10;
    /**
     * 应用已经优化
     */
    public static final int COMPLETED = 0;

    /**
     * 应用正在优化
     */
    public static final int RUNNING = 1;
    private boolean mIsOpen = false;

    private String mPkgName;

    private int mStatus;

    /**
     * Callers fill this through addThermalRecord and empty it through clearStatus.
     * getThermalRecord returns this same list, so changes made by callers also change what
     * getDetail shows.
     */
    private List<ThermalRecord> mThermalRecords = new ArrayList<>(1);

    private boolean mIsSelected;

    private String mAppLabel = "";

    /**
     * 获取应用的状态
     *
     * @return 应用的状态
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * 设置应用的状态
     *
     * @param status status 应用状态
     */
    public void setStatus(int status) {
        this.mStatus = status;
    }

    /**
     * 获取应用的包名状态
     *
     * @return 应用包名
     */
    public String getPkgName() {
        return mPkgName;
    }

    /**
     * 设置应用的包名
     *
     * @param pkgName 本应用包名
     */
    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    /**
     * 获取是否为打开状态
     *
     * @return true表示打开状态
     */
    public boolean isOpen() {
        return mIsOpen;
    }

    /**
     * 设置是否为打开状态
     *
     * @param open 是否为打开状态
     */
    public void setOpen(boolean open) {
        mIsOpen = open;
    }

    /**
     * 获取过热详细信息
     *
     * @param context context
     * @return 过热信息
     */
    public String getDetail(Context context, long longTime) {
        // With no records there is nothing to show, and the row's detail text is empty.
        if (mThermalRecords.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder(CAPACITY);
        // Only the first record is formatted. When there is more than one, the text is wrapped in
        // the common_content_wrapper string so the row shows that further records exist.
        if (mThermalRecords.size() > 1) {
            builder.append(context.getString(R.string.common_content_wrapper, (mThermalRecords.get(0)).getDetail(context, longTime)));
        } else {
            builder.append(mThermalRecords.get(0).getDetail(context, longTime));
        }
        return builder.toString();
    }

    /**
     * 该应用是否被选择
     *
     * @return true各自应用被选择
     */
    public boolean isSelect() {
        return mIsSelected;
    }

    /**
     * 设置应用为选中状态
     *
     * @param select 是否选中
     */
    public void setIsSelect(boolean select) {
        this.mIsSelected = select;
    }

    /**
     * getDisplayName
     *
     * @param context Context
     * @return String
     */
    public String getDisplayName(Context context) {
        // A non-empty label is cached, so the package lookup runs at most once per successful
        // result.
        if (!TextUtils.isEmpty(mAppLabel)) {
            return mAppLabel;
        }
        if (TextUtils.isEmpty(mPkgName) || NullUtil.isNull(context)) {
            return "";
        }
        // Packages in ThermalConst.SPECIAL_PACKAGES get an empty name. Nothing is cached for them,
        // so this check runs again on every call.
        if (ThermalConst.SPECIAL_PACKAGES.contains(mPkgName)) {
            return "";
        }
        // If the lookup returns an empty label, the early return above does not fire next time,
        // and the lookup is repeated.
        mAppLabel = PictureLostUtils.getAppNameByPkg(context, mPkgName);
        return mAppLabel;
    }

    /**
     * 增加ThermalRecords
     * @param record ThermalRecord
     */
    public void addThermalRecord(ThermalRecord record) {
        this.mThermalRecords.add(record);
    }

    /**
     * 获取ThermalRecord
     * @return List<ThermalRecord>
     */
    public List<ThermalRecord> getThermalRecord() {
        return mThermalRecords;
    }

    /**
     * 清除状态
     */
    public void clearStatus() {
        mThermalRecords.clear();
    }

    /**
     * 温度记录，包括出现高温应用的时间、温度等
     *
     */
    public static class ThermalRecord {
        private long mTime;
        private int mTemp;
        private List<ThermalSeceRecord.ThermalReason> mThermalCauses = new ArrayList<>(1);

        /**
         * 设置时间
         *
         * @param time time
         */
        public void setTime(long time) {
            this.mTime = time;
        }

        /**
         * 获取时间
         *
         * @param context Context
         * @return String 时间
         */
        public String getTime(Context context, long longTime) {
            return getRelativeTimeStr(context, longTime, mTime);
        }

        /**
         * 设置temper
         *
         * @param temper temp
         */
        public void setTemp(int temper) {
            this.mTemp = temper;
        }

        /**
         * 获取详细异常温度
         *
         * @param context Context
         * @return String
         */
        private String getDetail(Context context, long longTime) {
            // Fills the two placeholders of common_content_wrapper_multi: first the degree label
            // for mTemp, then the relative time string.
            return context.getString(R.string.common_content_wrapper_multi,
                    getThermalDegreeDisplay(context, DailyThermalDataLoader.getThermalDegree(mTemp)),
                    getRelativeTimeStr(context, longTime, mTime));
        }

        private String getThermalDegreeDisplay(Context context, ThermalConst.ThermalDegree thermalDegree) {
            // The degree value is used directly as an index, so R.array.thermal_degree needs an
            // entry for every value getThermalDegree can return.
            String[] degree = context.getResources().getStringArray(R.array.thermal_degree);
            return degree[thermalDegree.getThermalDegree()];
        }

        /**
         * add thermal cause
         * @param reason thermal reason
         */
        public void addThermalCause(ThermalSeceRecord.ThermalReason reason) {
            this.mThermalCauses.add(reason);
        }

        /**
         * get thermal causes code
         * @param context Context
         * @return list of thermal cause code
         */
        public List<String> getThermalCauses(Context context) {
            List<String> list = new ArrayList<>(mThermalCauses.size());
            mThermalCauses.forEach(reason -> list.add(reason.getReadableInfo(context)));
            return list;
        }

        /**
         * Compares calendar days in the device's current UTC offset and picks a day label from
         * R.array.day at dayIndex + 1. That label is a format string that receives the record time
         * as "HH:mm".
         */
        private String getRelativeTimeStr(Context context, long longTime, long time) {
            if (NullUtil.isNull(context)) {
                return "";
            }
            String[] days = context.getResources().getStringArray(R.array.day);
            int dayIndex = 0;
            ZoneOffset zoneOffset = OffsetDateTime.now().getOffset();
            LocalDateTime thisLocalDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(longTime), zoneOffset);
            // Both instants become local wall-clock times. Reading them back with ZoneOffset.UTC
            // and dividing by 86400000 gives local day numbers, so the difference counts calendar
            // days rather than 24-hour spans.
            LocalDateTime localDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(time), zoneOffset);
            // 相差的天数，一天为86400000毫秒
            int diffDay = (int) (localDateTime.toInstant(ZoneOffset.UTC).toEpochMilli() / 86400000L)
                    - (int) (thisLocalDateTime.toInstant(ZoneOffset.UTC).toEpochMilli() / 86400000L);
            // Example: reference time 09:00 today and record time 23:30 yesterday give diffDay -1,
            // dayIndex -1, and so days[0]. A difference of 0, or any value other than -1, leaves
            // dayIndex at 0 and selects days[1].
            if (diffDay == 0 || diffDay == -1) {
                dayIndex = diffDay;
            }
            return String.format(Locale.ROOT, days[dayIndex + 1], DateUtil.dateLongToStr(time, "HH:mm"));
        }
    }
}
