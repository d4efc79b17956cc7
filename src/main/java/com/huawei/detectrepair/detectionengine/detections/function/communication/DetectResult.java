package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is used to save detect result
 *
 */
public class DetectResult implements Parcelable {
    /**
     * Starting size only; the builder grows as entries are appended in toString.
     */
    private static final int DEFAULT_INITIAL_CAPACITY = 16;

    /**
     * defines the voice singnal strength key in bundle of detct result
     */
    public static final String EXTRA_VOICE_SIGNAL_STRENGTH = "voice_signal_strength";

    /**
     * defines the data singnal strength key in bundle of detct result
     */
    public static final String EXTRA_DATA_SIGNAL_STRENGTH = "data_signal_strength";

    /**
     * defines the call connect duration key in bundle of detct result
     */
    public static final String EXTRA_CALL_CONNECT_DURAITON = "call_connect_duration";

    /**
     * defines the call alerting duration key in bundle of detct result
     */
    public static final String EXTRA_CALL_ALERT_DURAITON = "call_alert_duration";

    /**
     * defines the call holding duration key in bundle of detct result
     */
    public static final String EXTRA_CALL_HOLDING_DURAITON = "call_holding_duration";

    /**
     * defines the call type key in bundle of detct result
     */
    public static final String EXTRA_CALL_TYPE = "call_type";

    /**
     * defines the call sim operator key in bundle of detct result
     */
    public static final String EXTRA_CALL_SIM_OPERATOR = "call_sim_operator";

    /**
     * defines the call state actived key in bundle of detct result
     */
    public static final String EXTRA_CALL_ACTIVED = "call_actived";

    /**
     * defines the call state alerting key in bundle of detct result
     */
    public static final String EXTRA_CALL_ALERTED = "call_alerted";

    /**
     * defines key whether work in lte network in bundle of detct result
     */
    public static final String EXTRA_CALL_ON_LTE_ALLOWED = "call_lte_allowd";

    /**
     * defines key whether port in cs network in bundle of detct result
     */
    public static final String EXTRA_IS_CS_CALL = "cs_call";

    /**
     * defines key whether sim atr is invalid in bundle of detct result
     */
    public static final String EXTRA_SIM_ATR = "sim_atr_invalid";

    /**
     * defines key rat type of voice service  in bundle of detct result
     */
    public static final String EXTRA_VOICE_RAT = "voice_rat";

    /**
     * defines key rat type of data service in bundle of detect result
     */
    public static final String EXTRA_DATA_RAT = "data_rat";

    /**
     * defines the detect result of sim0 state check
     */
    public static final String KEY_SIM0_STATE_CHECK = "sim0_state_check";

    /**
     * defines the detect result of sim1 state check
     */
    public static final String KEY_SIM1_STATE_CHECK = "sim1_state_check";

    /**
     * defines the detect result of sim0 present check
     */
    public static final String KEY_SIM0_PRESENT_CHECK = "sim0_present_check";

    /**
     * defines the detect result of sim1 present check
     */
    public static final String KEY_SIM1_PRESENT_CHECK = "sim1_present_check";

    /**
     * defines the detect result of sim0 service state check
     */
    public static final String KEY_SIM0_SERVICE_STATE_CHECK = "service_state0_check";

    /**
     * defines the detect result of sim1 service state check
     */
    public static final String KEY_SIM1_SERVICE_STATE_CHECK = "service_state1_check";

    /**
     * defines the detect result of sim0 signal strength check
     */
    public static final String KEY_SIM0_SIGNAL_STRENGTH_CHECK = "signal_strength0_check";

    /**
     * defines the detect result of sim1 signal strength check
     */
    public static final String KEY_SIM1_SIGNAL_STRENGTH_CHECK = "signal_strength1_check";

    /**
     * defines the detect result of ps service state check
     */
    public static final String KEY_DATA_SERVICE_STATE_CHECK = "ps_service_state_check";

    /**
     * defines the detect result of ps signal strength check
     */
    public static final String KEY_DATA_SIGNAL_STRENGTH_CHECK = "ps_signal_strength_check";

    /**
     * defines the detect result of data service
     */
    public static final String KEY_DATA_SWITCH_CHECK = "data_switch_check";

    /**
     * defines the detect result of data sub check
     */
    public static final String KEY_DATA_SLOT_CHECK = "data_slot_check";

    /**
     * defines the detect result of airplane mode check
     */
    public static final String KEY_AIRPLANE_MODE_CHECK = "airplane_mode_check";

    /**
     * defines the detect result of lte capacity check
     */
    public static final String KEY_LTE_CAPACITY_CHECK = "lte_capacity_check";

    /**
     * defines the detect result of lte slot check
     */
    public static final String KEY_4G_SLOT_CHECK = "4g_slot_check";

    /**
     * defines the detect result  of preffer network type check
     */
    public static final String KEY_PREF_NETTYPE_CHECK = "pref_nettype_check";

    /**
     * defines the key of extra call info
     */
    public static final String KEY_CALL_NA = "call_extra";

    /**
     * defines the detect result of volte switch check
     */
    public static final String KEY_VOLTE_SWITCH_CHECK = "volte_switch_check";

    /**
     * defines detect result of phone type check
     */
    public static final String KEY_PHONE_TYPE_CHECK = "phone_type_check";

    /**
     * defines detect result of read imei nv check
     */
    public static final String KEY_IMEI_NV_CHECK = "imei_nv_check";

    /**
     * defines detect result of call check
     */
    public static final String KEY_CALL_CHECK = "call_check";

    /**
     * defines detect result of load webpage
     */
    public static final String KEY_WEB_LOAD_CHECK = "http_check";

    /**
     * defines detect result of APN settings
     */
    public static final String KEY_APN_SETTINGS_CHECK = "apn_settings_check";

    /**
     * defines detect result of lte card check
     */
    public static final String KEY_LTE_CARD_CHECK = "lte_card_check";

    /**
     * defines detect result of RF pdet check
     */
    public static final String KEY_RF_PDET_CHECK = "rf_pdet_check";

    /**
     * defines the key web load allowed in bundle of detct result
     */
    public static final String EXTRA_WEB_LOAD_ALLOWED = "web_load_allowed";

    private static final String LOG_NAME_SUCCESS = "Success:";

    private static final String LOG_NAME_ERROR = " Error:";

    /**
     * Android unmarshals this type through CREATOR; it rebuilds each instance with the Parcel
     * constructor below.
     */
    public static final Creator<DetectResult> CREATOR = new Creator<DetectResult>() {
        @Override
        public DetectResult createFromParcel(Parcel in) {
            return new DetectResult(in);
        }

        @Override
        public DetectResult[] newArray(int size) {
            return new DetectResult[size];
        }
    };

    private static final String LOG_NAME_SPEND_TIME = "SpendTime:";
    private static final String LEFT_BRACKET = "[";
    private static final String RIGHT_BRACKET = "]=";
    private static final String LOG_NAME_DETAIL_RESULT = "DetailResult:";
    private static final String LOG_NAME_RECOVERY_RESULT = "RecoveryResult:";
    private static final String LOG_NAME_EXTRAS = "mExtras:";
    private static final String LOG_NAME_MS = "ms";
    /**
     * the bundle for save detect result
     */
    private Bundle mDetailResult;

    /**
     * the bundle for save fix result
     */
    private Bundle mRecoveryResult;

    /**
     * the bundle for save extra info
     */
    private Bundle mExtras;

    /**
     * judge detect has run completed
     */
    boolean mIsRunFinish;

    /**
     * whether detect has run with error
     */
    boolean mIsRunError;

    /**
     * save detect item
     */
    public DetectItem mItem;
    /**
     * Both stay 0 until set. The spend time is printed with an "ms" suffix in toString.
     */
    private long mStartTime = 0;
    private long mSpendTime = 0;

    /**
     * this function is constructor without detect item
     *
     */
    public DetectResult() {
        // mItem stays null here, so getCategory, equals, hashCode and toString throw
        // NullPointerException until an item is assigned.
        mDetailResult = new Bundle();
        mExtras = new Bundle();
        mRecoveryResult = new Bundle();
    }


    /**
     * The read order must match writeToParcel exactly: three bundles, two int flags, two longs,
     * then the item. Reordering either side corrupts every later field.
     */
    DetectResult(Parcel in) {
        mDetailResult = in.readBundle();
        mRecoveryResult = in.readBundle();
        mExtras = in.readBundle();
        // Flags travel as ints; only 1 reads back as true.
        mIsRunFinish = in.readInt() == 1;
        mIsRunError = in.readInt() == 1;
        mStartTime = in.readLong();
        mSpendTime = in.readLong();
        // DetectItem's class loader is passed so the nested Parcelable can be instantiated on the
        // receiving side.
        mItem = in.readParcelable(DetectItem.class.getClassLoader());
    }

    /**
     * this function is constructor
     *
     * @param item detect item
     */
    public DetectResult(DetectItem item) {
        this.mItem = item;
        mDetailResult = new Bundle();
        mExtras = new Bundle();
        mRecoveryResult = new Bundle();
    }

    /**
     * get detect item
     *
     * @return Detect Item
     */
    public DetectItem getDetectItem() {
        return mItem;
    }

    /**
     * get detect result
     *
     * @return detect result
     */
    public Bundle getDetailResult() {
        // This returns the live bundle, so a caller's changes alter this result directly. The same
        // holds for getExtras and getRecoveryResult.
        return mDetailResult;
    }

    /**
     * get extra info
     *
     * @return extra info bundle
     */
    public Bundle getExtras() {
        return mExtras;
    }

    /**
     * get recovery result
     *
     * @return recovery result
     */
    public Bundle getRecoveryResult() {
        return mRecoveryResult;
    }

    /**
     * save detect result
     *
     * @param key   result key
     * @param value detect result
     */
    public void putDetectResult(String key, boolean value) {
        // Both public constructors make this bundle non-null. A null bundle can only come from an
        // instance read from a Parcel, and then the value is silently dropped.
        if (mDetailResult != null) {
            mDetailResult.putBoolean(key, value);
        }
    }

    /**
     * save recovery result
     *
     * @param key   recovery key
     * @param value recovery result
     */
    public void putRecoveryResult(String key, boolean value) {
        if (mRecoveryResult != null) {
            mRecoveryResult.putBoolean(key, value);
        }
    }


    /**
     * set whether detect has completed and whether it has error
     *
     * @param finish   : true if detect completed, false otherwise
     * @param hasError : true if detect has error, false otherwise
     */
    public void setRunResult(boolean finish, boolean hasError) {
        // getRunResult exposes only the finish flag. The error flag is read only by toString and
        // parceling.
        mIsRunFinish = finish;
        mIsRunError = hasError;
    }

    /**
     * get whether detect has completed
     *
     * @return true if detect completed
     */
    public boolean getRunResult() {
        return mIsRunFinish;
    }

    /**
     * set detect start time
     *
     * @param start :detect start time
     */
    public void setStartTime(long start) {
        this.mStartTime = start;
    }

    /**
     * get detect start time
     *
     * @return detect start time
     */
    public long getStartTime() {
        return mStartTime;
    }

    /**
     * set detect  spend time
     *
     * @param time detect spent time
     */
    public void setSpendTime(long time) {
        this.mSpendTime = time;
    }

    /**
     * get detect category
     *
     * @return detect category
     */
    public String getCategory() {
        // Throws NullPointerException when the result was built without an item.
        return mItem.getCategory();
    }

    /**
     * check the detection support recovery or not
     *
     * @param key the detection key
     * @return true if support recovery ,false otherwise
     */
    public static boolean isRecoverableDetectItem(String key) {
        // Only these six keys count as recoverable. A null key throws NullPointerException at
        // key.equals.
        String[] recoverableItems = {
                DetectResult.KEY_AIRPLANE_MODE_CHECK,
                DetectResult.KEY_LTE_CAPACITY_CHECK,
                DetectResult.KEY_PREF_NETTYPE_CHECK,
                DetectResult.KEY_DATA_SWITCH_CHECK,
                DetectResult.KEY_DATA_SLOT_CHECK,
                DetectResult.KEY_APN_SETTINGS_CHECK
        };
        for (int i = 0; i < recoverableItems.length; i++) {
            if (key.equals(recoverableItems[i])) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        // 0 means the parceled contents carry no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null destination writes nothing.
        if (dest == null) {
            return;
        }
        dest.writeBundle(mDetailResult);
        dest.writeBundle(mRecoveryResult);
        dest.writeBundle(mExtras);
        dest.writeInt(mIsRunFinish ? 1 : 0);
        dest.writeInt(mIsRunError ? 1 : 0);
        dest.writeLong(mStartTime);
        dest.writeLong(mSpendTime);
        dest.writeParcelable(mItem, 0);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends on the item alone, so two results for the same item are equal whatever
        // their bundles, flags or times. A null obj fails instanceof and returns false.
        if (obj instanceof DetectResult) {
            DetectResult result = (DetectResult) obj;
            if ((mItem.equals(result.mItem))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals, which compares only mItem.
        return this.mItem.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder resultBuilder = new StringBuilder(DEFAULT_INITIAL_CAPACITY);
        String lineSeparator = System.lineSeparator();
        // build detail result
        if (mDetailResult != null && mDetailResult.size() != 0) {
            resultBuilder.append(LOG_NAME_DETAIL_RESULT).append(lineSeparator);
            for (String key : mDetailResult.keySet()) {
                // Entries print as "[key]=value;", for example "[airplane_mode_check]=true;". A
                // non-boolean value stored here prints as false because of the getBoolean default.
                resultBuilder.append(LEFT_BRACKET).append(key).append(RIGHT_BRACKET).append(
                        mDetailResult.getBoolean(key, false)).append(";");
            }
        }
        // build recovery result
        if (mRecoveryResult != null && mRecoveryResult.size() != 0) {
            resultBuilder.append(LOG_NAME_RECOVERY_RESULT).append(lineSeparator);
            for (String key : mRecoveryResult.keySet()) {
                resultBuilder.append(LEFT_BRACKET).append(key).append(RIGHT_BRACKET).append(
                        mRecoveryResult.getBoolean(key, false)).append(";");
            }
        }
        // build extra info
        if (mExtras != null && mExtras.size() != 0) {
            resultBuilder.append(LOG_NAME_EXTRAS).append(lineSeparator);
            for (String key : mExtras.keySet()) {
                // Extras can hold any value type, so they are read with get() and printed as text.
                resultBuilder.append(LEFT_BRACKET).append(key).append(RIGHT_BRACKET)
                        .append(mExtras.get(key)).append(";");
            }
        }
        // Layout: the item, then "Success:true Error:false", then "SpendTime:120ms", then each
        // non-empty section. A null or empty bundle prints no section.
        return mItem.toString() + lineSeparator + LOG_NAME_SUCCESS + mIsRunFinish + LOG_NAME_ERROR
                + mIsRunError + lineSeparator + LOG_NAME_SPEND_TIME + mSpendTime + LOG_NAME_MS
                + lineSeparator + resultBuilder.toString();
    }
}
