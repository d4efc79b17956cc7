package com.huawei.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.content.Context;
import android.os.Looper;

import com.huawei.detectrepair.detectionengine.detections.function.communication.DetectItem;
import com.huawei.detectrepair.detectionengine.detections.function.communication.DetectResult;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the communication detect cases. {@link #get(DetectItem)} picks the case of an item;
 * the caller then runs onCreate, setUp, detect(Looper) and tearDown in that order. A case writes
 * its findings into the DetectResult handed to onCreate.
 */
public abstract class DetectCase {
    private static final String TAG = "DetectCase";

    /**
     * Context of the running detection, set by onCreate.
     */
    protected Context mCtx;

    private DetectResult mDetectResult;

    private int mSlotIndex;

    private int mSubId;

    /**
     * Gives a new case for the item, or null when no case detects it.
     *
     * @param item detect item
     * @return the case, null if the item has none
     */
    public static DetectCase get(DetectItem item) {
        if (item == null) {
            return null;
        }
        DetectCase detectCase;
        // Every call returns a new instance, so cases never share state between items or slots.
        switch (item.getId()) {
            case DetectItem.DETECT_ITEM_RFIC_PDET:
                detectCase = new RfPdetDetectCase();
                break;
            case DetectItem.DETECT_ITEM_USER_SETTINGS:
                detectCase = new UserSettingsCase();
                break;
            case DetectItem.DETECT_ITEM_SIM:
                detectCase = new SimDetectCase();
                break;
            case DetectItem.DETECT_ITEM_PREF_NET_TYPE:
                detectCase = new PrefNetTypeDetectCase();
                break;
            case DetectItem.DETECT_ITEM_SERVICE_STATE:
                detectCase = new ServiceStateDetectCase();
                break;
            case DetectItem.DETECT_ITEM_CALL:
                detectCase = new GsmCallDetectCase();
                break;
            case DetectItem.DETECT_ITEM_VOLTE:
                detectCase = new LteCallDetectCase();
                break;
            case DetectItem.DETECT_ITEM_DATA:
                detectCase = new DataDetectCase();
                break;
            case DetectItem.DETECT_ITEM_IMEINV:
                detectCase = new ImeiNvDetectCase();
                break;
            default:
                Log.w(TAG, "no case for item " + item.getId());
                return null;
        }
        // These ids are set again in onCreate from the result's item, which overrides them when
        // present.
        detectCase.mSlotIndex = item.getSlotIndex();
        detectCase.mSubId = item.getSubId();
        return detectCase;
    }

    /**
     * Binds the case to its context and to the result it fills.
     *
     * @param context context
     * @param detectResult result of this run
     */
    public void onCreate(Context context, DetectResult detectResult) {
        mCtx = context;
        mDetectResult = detectResult;
        // Without a result or its item, the ids set by get are kept.
        if (detectResult != null && detectResult.getDetectItem() != null) {
            mSlotIndex = detectResult.getDetectItem().getSlotIndex();
            mSubId = detectResult.getDetectItem().getSubId();
        }
    }

    /**
     * Prepares the case before detect.
     */
    public void setUp() {
        if (mDetectResult != null) {
            // tearDown measures the spent time from this stamp, so setUp must run before detect
            // and tearDown.
            mDetectResult.setStartTime(System.currentTimeMillis());
        }
    }

    /**
     * Runs the check; steps that need a worker thread post to the looper.
     *
     * @param looper looper of a worker thread
     * @return true when the check ran to its end
     */
    public abstract boolean detect(Looper looper);

    /**
     * Undoes what setUp changed, after detect.
     */
    public void tearDown() {
        if (mDetectResult != null) {
            // The spent time covers everything from setUp to here, detect included.
            mDetectResult.setSpendTime(System.currentTimeMillis() - mDetectResult.getStartTime());
        }
    }

    /**
     * Repairs the failed recoverable checks and stores the recovery results.
     *
     * @param looper looper of a worker thread
     * @return true when recovery ran
     */
    boolean isRecovery(Looper looper) {
        // By default a case has no recovery. Cases with repairable checks override this.
        return false;
    }

    public Context getContext() {
        return mCtx;
    }

    public int getSlotIndex() {
        return mSlotIndex;
    }

    public void setSlotIndex(int slotIndex) {
        mSlotIndex = slotIndex;
    }

    public int getSubId() {
        return mSubId;
    }

    public void setSubId(int subId) {
        mSubId = subId;
    }

    /**
     * Keys of the failed checks that can be repaired.
     *
     * @return failed recoverable keys
     */
    List<String> getRecoverableKey() {
        List<String> keys = new ArrayList<>();
        if (mDetectResult == null) {
            return keys;
        }
        // A key is returned only when it is recoverable and its stored detect result is false.
        for (String key : mDetectResult.getDetailResult().keySet()) {
            if (DetectResult.isRecoverableDetectItem(key) && !mDetectResult.getDetailResult().getBoolean(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * This and the helpers below do nothing when onCreate bound no result, so a case can run
     * without one.
     */
    void putDetectResult(String key, boolean value) {
        if (mDetectResult != null) {
            mDetectResult.putDetectResult(key, value);
        }
    }

    void putRecoveryResult(String key, boolean value) {
        if (mDetectResult != null) {
            mDetectResult.putRecoveryResult(key, value);
        }
    }

    void putDetectExtra(String key, boolean value) {
        if (mDetectResult != null) {
            mDetectResult.getExtras().putBoolean(key, value);
        }
    }

    void putDetectExtra(String key, int value) {
        if (mDetectResult != null) {
            mDetectResult.getExtras().putInt(key, value);
        }
    }

    void putDetectExtra(String key, long value) {
        if (mDetectResult != null) {
            mDetectResult.getExtras().putLong(key, value);
        }
    }

    void putDetectExtra(String key, String value) {
        if (mDetectResult != null) {
            mDetectResult.getExtras().putString(key, value);
        }
    }
}
