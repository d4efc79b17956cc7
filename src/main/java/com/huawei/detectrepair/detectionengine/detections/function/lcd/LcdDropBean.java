package com.huawei.detectrepair.detectionengine.detections.function.lcd;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * LCD Drop Parameter Bean
 *
 */
public class LcdDropBean {
    /**
     * Upper-case keys are read from each drop event and each threshold object. "expand" and "fold"
     * name the two threshold objects in the fault tree JSON.
     */
    public static final String JSON_KEY_MATERIAL = "MATERIAL"; // JSON KEY
    public static final String JSON_KEY_HEIGHT = "HEIGHT"; // JSON KEY
    public static final String JSON_KEY_EXPAND = "expand"; // JSON KEY
    public static final String JSON_KEY_FOLD = "fold"; // JSON KEY
    public static final String EMPTY_STRING = "";
    private static final String JSON_KEY_PITCH = "PITCH"; // JSON KEY
    private static final String JSON_KEY_ROLL = "ROLL"; // JSON KEY
    private static final String JSON_KEY_YAW = "YAW"; // JSON KEY
    private static final String JSON_KEY_INITSPEED = "INITSPEED"; // JSON KEY
    private static final String EQUAL_TAG = "="; // CONNECT STRING=
    private static final String EVENT_TIME = "TIME"; // REPLACE STRING TIME
    private static final String UNIT_CM = "cm";
    /**
     * Devices whose upper-cased product name starts with one of these prefixes match drops without
     * comparing yaw.
     */
    private static final String[] IGNORE_YAW_MODEL_LIST = { "TET", "TAH" }; // device Model
    private static final String TAG = "LcdDropBean";
    private int mHeight;
    private int mPitch;
    private int mRoll;
    private int mYaw;
    private int mMaterial;
    private String mHappenTime;
    private long mOccurrenceTime = 0;
    private int mInitSpeed;

    /**
     * constructor
     *
     * @param jsonObject   jsonObject
     * @param happenTime   time
     * @param occurrenceTime   occurrence time
     * @throws NumberFormatException
     */
    public LcdDropBean(JSONObject jsonObject, String happenTime, long occurrenceTime)
        throws NumberFormatException {
        initialLcdDropBean(jsonObject, happenTime, occurrenceTime);
    }

    /**
     * initial lcdDropBean
     *
     * @param jsonObject   jsonObject
     * @param happenTime   time
     * @param occurrenceTime   occurrence time
     */
    private void initialLcdDropBean(JSONObject jsonObject, String happenTime, long occurrenceTime) {
        // A null object leaves every field at its default, including a null happen time.
        if (NullUtil.isNull(jsonObject)) {
            Log.e(TAG, "initialLcdDropBean bean or jsonObject is null");
            return;
        }
        setHappenTime(happenTime);
        setOccurrenceTime(occurrenceTime);
        // Parsing stops at the first value that is not an integer, and a missing key also fails.
        // Fields parsed before it keep their values, the rest stay 0, and the exception does not
        // leave this method.
        try {
            setMaterial(Integer.parseInt(jsonObject.optString(JSON_KEY_MATERIAL)));
            setHeight(Integer.parseInt(jsonObject.optString(JSON_KEY_HEIGHT)));
            setPitch(Integer.parseInt(jsonObject.optString(JSON_KEY_PITCH)));
            setRoll(Integer.parseInt(jsonObject.optString(JSON_KEY_ROLL)));
            setYaw(Integer.parseInt(jsonObject.optString(JSON_KEY_YAW)));
            setInitSpeed(Integer.parseInt(jsonObject.optString(JSON_KEY_INITSPEED)));
        } catch (NumberFormatException exception) {
            Log.e(TAG, " int parse exception.");
        }
    }

    /**
     * select validate bean list
     *
     * @param validArrayList    valid array list
     * @param bean    LCD drop data bean
     */
    public void selectValidateBeanList(List<LcdDropBean> validArrayList, LcdDropBean bean) {
        // Here bean is the threshold and this is the candidate event. The event is added at most
        // once, because the two yaw branches exclude each other.
        if (NullUtil.isNull(bean) || validArrayList == null) {
            return;
        }
        // An event whose happen time equals that of any listed entry is skipped, so each
        // occurrence time appears once.
        for (LcdDropBean lcdDropBean : validArrayList) {
            if (isSameData(lcdDropBean)) {
                Log.d(TAG, "bean is along to list");
                return;
            }
        }
        // Init speed and material must equal the threshold's, and the event must be at least as
        // high. With a threshold of 50, an event of 80 passes and an event of 30 does not.
        boolean isSameData = bean.getInitSpeed() == getInitSpeed() && bean.getMaterial() == getMaterial()
            && bean.getHeight() <= getHeight();
        if (isSameData && isIgnoreYawField()) {
            validArrayList.add(this);
        }
        if (isSameData && !isIgnoreYawField() && bean.getYaw() == getYaw()) {
            validArrayList.add(this);
        }
    }

    /**
     * judge if the same data
     *
     * @param dropBean   drop bean
     * @return true: the same data
     */
    private boolean isSameData(LcdDropBean dropBean) {
        // Entries compared here must have a non-null happen time.
        if (NullUtil.isNull(dropBean)) {
            return false;
        }
        return dropBean.getHappenTime().equals(getHappenTime());
    }

    /**
     * judge device can ignore yaw field
     *
     * @return true if the product name starts with one of the ignored models
     */
    private static boolean isIgnoreYawField() {
        // Evaluated on every call. The name is upper-cased with the default locale before the
        // prefix match.
        String productName = Utils.getRoProductName().toUpperCase(Locale.getDefault());
        for (String model : IGNORE_YAW_MODEL_LIST) {
            if (productName.startsWith(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * restore data string
     *
     * @param context context
     * @param resultList   result list
     * @param count  count
     */
    public void restoreResultString(Context context, List<String> resultList, int count) {
        // Appends nine positional entries: status, count, time and height with unit, then HEIGHT,
        // PITCH, ROLL, YAW and TIME as key=value. A height of 80 yields "80cm" and "HEIGHT=80".
        String heightString = JSON_KEY_HEIGHT + EQUAL_TAG + getHeight();
        String pitchString = JSON_KEY_PITCH + EQUAL_TAG + getPitch();
        String rollString = JSON_KEY_ROLL + EQUAL_TAG + getRoll();
        String yawString = JSON_KEY_YAW + EQUAL_TAG + getYaw();
        String timeString = EVENT_TIME + EQUAL_TAG + getHappenTime();
        // Init speed 1 selects the expanded label; any other value selects the folded one.
        resultList.add(getLcdStatusString(getInitSpeed() == 1, context));
        resultList.add(EMPTY_STRING + count);
        resultList.add(getHappenTime());
        resultList.add(getHeight() + UNIT_CM);
        resultList.add(heightString);
        resultList.add(pitchString);
        resultList.add(rollString);
        resultList.add(yawString);
        resultList.add(timeString);
    }

    /**
     * get LCD screen status
     *
     * @param isExpand true is expand
     * @return localized text of the screen status
     */
    private String getLcdStatusString(boolean isExpand, Context context) {
        Log.d(TAG, "getLcdStatusString isExpand=" + isExpand);
        if (isExpand) {
            return context.getResources()
                .getString(R.string.dt_mmi_auto_dropdetection_screen_expand);
        } else {
            return context.getResources()
                .getString(R.string.dt_mmi_auto_dropdetection_screen_folded);
        }
    }

    /**
     * get height
     *
     * @return height
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * set height
     *
     * @param height height
     */
    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * get pitch
     *
     * @return pitch
     */
    public int getPitch() {
        return mPitch;
    }

    /**
     * set pitch
     *
     * @param pitch pitch
     */
    public void setPitch(int pitch) {
        mPitch = pitch;
    }

    /**
     * get roll
     *
     * @return roll
     */
    public int getRoll() {
        return mRoll;
    }

    /**
     * set roll
     *
     * @param roll roll
     */
    public void setRoll(int roll) {
        mRoll = roll;
    }

    /**
     * get yaw
     *
     * @return yaw
     */
    public int getYaw() {
        return mYaw;
    }

    /**
     * set yaw
     *
     * @param yaw yaw
     */
    public void setYaw(int yaw) {
        mYaw = yaw;
    }

    public int getMaterial() {
        return mMaterial;
    }

    public void setMaterial(int material) {
        mMaterial = material;
    }

    public String getHappenTime() {
        return mHappenTime;
    }

    public void setHappenTime(String happenTime) {
        mHappenTime = happenTime;
    }

    public long getOccurrenceTime() {
        return mOccurrenceTime;
    }

    public void setOccurrenceTime(long occurrenceTime) {
        mOccurrenceTime = occurrenceTime;
    }

    public int getInitSpeed() {
        return mInitSpeed;
    }

    public void setInitSpeed(int initSpeed) {
        mInitSpeed = initSpeed;
    }

    @Override
    public String toString() {
        return "LcdDropBean{" + "mHeight=" + mHeight + ", mPitch=" + mPitch + ", mRoll=" + mRoll + ", mYaw=" + mYaw
            + ", mMaterial=" + mMaterial + ", mHappenTime=" + mHappenTime + ", mOccurrenceTime=" + mOccurrenceTime
            + ", mInitSpeed=" + mInitSpeed + '}';
    }

    /**
     * query drop bean from list
     *
     * @param validArrayList    valid array list
     * @param bean  LCD drop data bean
     */
    public void queryDropBeanList(List<LcdDropBean> validArrayList, LcdDropBean bean) {
        // Works like selectValidateBeanList, but only material and, where not ignored, yaw must
        // match. Height and init speed are not compared.
        if (NullUtil.isNull(bean) || validArrayList == null) {
            return;
        }
        for (LcdDropBean lcdDropBean : validArrayList) {
            if (isSameData(lcdDropBean)) {
                Log.d(TAG, "the same HappenTime");
                return;
            }
        }
        if (bean.getMaterial() == getMaterial() && isIgnoreYawField()) {
            validArrayList.add(this);
        }
        if (bean.getMaterial() == getMaterial() && !isIgnoreYawField() && bean.getYaw() == getYaw()) {
            validArrayList.add(this);
        }
    }
}
