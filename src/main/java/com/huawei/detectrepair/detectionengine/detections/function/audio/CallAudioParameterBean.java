/*
 * Turns one audio event's JSON payload into a bean of fourteen integer counters plus a timestamp,
 * and then checks the bean in two ways. integrateBean reads every counter with optInt and copies
 * it through the setters, and it takes the time from the Event. checkParameterOverZero asks
 * whether any counter is positive. checkParameterBeanThreshold asks whether every counter lies in
 * the range 0 to FIELD_MAXIMUM. Neither check looks at mTime. A bean the factory could not fill
 * still comes back non-null with all counters at 0, so it fails the over-zero check and passes the
 * range check.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

import org.json.JSONObject;

/**
 * bean of call audio parameter
 *
 */
public class CallAudioParameterBean {
    private static final String TAG = "CallAudioParameterBean";
    /**
     * JSON keys read one for one by integrateBean; each key feeds the counter of the same name, so
     * adding a counter means adding a key, a field, a read, a setter call, a toString entry and a
     * line in both checks.
     */
    private static final String JSON_KEY_UWMICSTEM = "UWMICSTEM";
    private static final String JSON_KEY_TOP_HANDSET = "TOP_HANDSET";
    private static final String JSON_KEY_TOP_HANDFREE = "TOP_HANDFREE";
    private static final String JSON_KEY_RIGHT_HANDSET = "RIGHT_HANDSET";
    private static final String JSON_KEY_RIGHT_HANDFREE = "RIGHT_HANDFREE";
    private static final String JSON_KEY_LEFT_HANDSET = "LEFT_HANDSET";
    private static final String JSON_KEY_LEFT_HANDFREE = "LEFT_HANDFREE";
    private static final String JSON_KEY_HEAD_HANDSET = "HEAD_HANDSET";
    private static final String JSON_KEY_HEAD_HANDFREE = "HEAD_HANDFREE";
    private static final String JSON_KEY_MIC_ERR = "MIC_ERR";

    /**
     * These four keys follow the same path as the ones above and are checked by the second half of
     * the over-zero test and at the end of the range test.
     */
    private static final String JSON_KEY_TOP_DIS_HANDSET = "TOP_DIS_HANDSET";
    private static final String JSON_KEY_RIGHT_DIS_HANDSET = "RIGHT_DIS_HANDSET";
    private static final String JSON_KEY_LEFT_DIS_HANDSET = "LEFT_DIS_HANDSET";
    private static final String JSON_KEY_HEAD_DIS_HANDSET = "HEAD_DIS_HANDSET";

    /**
     * Inclusive upper bound for every counter in checkParameterValueThreshold: 300 passes and 301
     * fails.
     */
    private static final int FIELD_MAXIMUM = 300;
    /**
     * Used as a strict lower bound in the over-zero checks, where 0 does not count, and as an
     * inclusive lower bound in the range check, where 0 passes and -1 fails.
     */
    private static final int CONSTANT_ZERO = 0;


    /**
     * Holds whatever DateUtil.dateToStamp returned for the event's occurrence time, and stays 0
     * when integrateBean had no inputs or the conversion threw.
     */
    private long mTime;
    /**
     * Counters default to 0 as Java ints, so an unset counter never makes checkParameterOverZero
     * true and always passes the range check.
     */
    private int mUwmicstem;
    private int mTopHandset;
    private int mTopHandfree;
    private int mRightHandset;
    private int mRightHandfree;
    private int mLeftHandset;
    private int mLeftHandfree;
    private int mHeadHandset;
    private int mHeadHandfree;
    private int mMicErr;

    /**
     * The four counters below are handled exactly like the ones above; only their JSON keys
     * differ.
     */
    private int mTopDisHandset;
    private int mRightDisHandset;
    private int mLeftDisHandset;
    private int mHeadDisHandset;

    /**
     * get time
     *
     * @return time
     */
    public long getTime() {
        return mTime;
    }

    /**
     * set time
     *
     * @param time time
     */
    public void setTime(long time) {
        this.mTime = time;
    }

    /**
     * get uwmic stem
     *
     * @return uwmic stem
     */
    public int getUwmicstem() {
        return mUwmicstem;
    }

    /**
     * set uwmic stem
     *
     * @param uwmicstem uwmic stem
     */
    public void setUwmicstem(int uwmicstem) {
        this.mUwmicstem = uwmicstem;
    }

    /**
     * get top handset
     *
     * @return top handset
     */
    public int getTopHandset() {
        return mTopHandset;
    }

    /**
     * set top handset
     *
     * @param topHandset top handset
     */
    public void setTopHandset(int topHandset) {
        this.mTopHandset = topHandset;
    }

    /**
     * get top handfree
     *
     * @return top handfree
     */
    public int getTopHandfree() {
        return mTopHandfree;
    }

    /**
     * set top handfree
     *
     * @param topHandfree top handfree
     */
    public void setTopHandfree(int topHandfree) {
        this.mTopHandfree = topHandfree;
    }

    /**
     * get right handset
     *
     * @return right handset
     */
    public int getRightHandset() {
        return mRightHandset;
    }

    /**
     * set right handset
     *
     * @param rightHandset right handset
     */
    public void setRightHandset(int rightHandset) {
        this.mRightHandset = rightHandset;
    }

    /**
     * get right handfree
     *
     * @return right handfree
     */
    public int getRightHandfree() {
        return mRightHandfree;
    }

    /**
     * set right handfree
     *
     * @param rightHandfree right handfree
     */
    public void setRightHandfree(int rightHandfree) {
        this.mRightHandfree = rightHandfree;
    }

    /**
     * get left handset
     *
     * @return left handset
     */
    public int getLeftHandset() {
        return mLeftHandset;
    }

    /**
     * set left handset
     *
     * @param leftHandset left handset
     */
    public void setLeftHandset(int leftHandset) {
        this.mLeftHandset = leftHandset;
    }

    /**
     * get left handfree
     *
     * @return left handfree
     */
    public int getLeftHandfree() {
        return mLeftHandfree;
    }

    /**
     * set left handfree
     *
     * @param leftHandfree left handfree
     */
    public void setLeftHandfree(int leftHandfree) {
        this.mLeftHandfree = leftHandfree;
    }

    /**
     * get head handset
     *
     * @return head handset
     */
    public int getHeadHandset() {
        return mHeadHandset;
    }

    /**
     * set head handset
     *
     * @param headHandset head handset
     */
    public void setHeadHandset(int headHandset) {
        this.mHeadHandset = headHandset;
    }

    /**
     * get head handfree
     *
     * @return head handfree
     */
    public int getHeadHandfree() {
        return mHeadHandfree;
    }

    /**
     * set head handfree
     *
     * @param headHandfree head handfree
     */
    public void setHeadHandfree(int headHandfree) {
        this.mHeadHandfree = headHandfree;
    }

    /**
     * get mic error
     *
     * @return mic error
     */
    public int getMicErr() {
        return mMicErr;
    }

    /**
     * set mic error
     *
     * @param micErr mic error
     */
    public void setMicErr(int micErr) {
        this.mMicErr = micErr;
    }

    /**
     * get top dis handset
     *
     * @return top dis handset
     */
    public int getTopDisHandset() {
        return mTopDisHandset;
    }

    /**
     * set top dis handset
     *
     * @param topDisHandset top dis handset
     */
    public void setTopDisHandset(int topDisHandset) {
        this.mTopDisHandset = topDisHandset;
    }

    /**
     * get right dis handset
     *
     * @return right dis handset
     */
    public int getRightDisHandset() {
        return mRightDisHandset;
    }

    /**
     * set right dis handset
     *
     * @param rightDisHandset right dis handset
     */
    public void setRightDisHandset(int rightDisHandset) {
        this.mRightDisHandset = rightDisHandset;
    }

    /**
     * get left dis handset
     *
     * @return left dis handset
     */
    public int getLeftDisHandset() {
        return mLeftDisHandset;
    }

    /**
     * set left dis handset
     *
     * @param leftDisHandset left dis handset
     */
    public void setLeftDisHandset(int leftDisHandset) {
        this.mLeftDisHandset = leftDisHandset;
    }

    /**
     * get head dis handset
     *
     * @return head dis handset
     */
    public int getHeadDisHandset() {
        return mHeadDisHandset;
    }

    /**
     * set head dis handset
     *
     * @param headDisHandset head dis handset
     */
    public void setHeadDisHandset(int headDisHandset) {
        this.mHeadDisHandset = headDisHandset;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order; a new field has to be appended here by hand to
        // show up in logs.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CallAudioParameterBean{");
        stringBuilder.append("mTime=").append(mTime);
        stringBuilder.append(", mUwmicstem=").append(mUwmicstem);
        stringBuilder.append(", mTopHandset=").append(mTopHandset);
        stringBuilder.append(", mTopHandfree=").append(mTopHandfree);
        stringBuilder.append(", mRightHandset=").append(mRightHandset);
        stringBuilder.append(", mRightHandfree=").append(mRightHandfree);
        stringBuilder.append(", mLeftHandset=").append(mLeftHandset);
        stringBuilder.append(", mLeftHandfree=").append(mLeftHandfree);
        stringBuilder.append(", mHeadHandset=").append(mHeadHandset);
        stringBuilder.append(", mHeadHandfree=").append(mHeadHandfree);
        stringBuilder.append(", mMicErr=").append(mMicErr);
        stringBuilder.append(", mTopDisHandset=").append(mTopDisHandset);
        stringBuilder.append(", mRightDisHandset=").append(mRightDisHandset);
        stringBuilder.append(", mLeftDisHandset=").append(mLeftDisHandset);
        stringBuilder.append(", mHeadDisHandset=").append(mHeadDisHandset);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    /**
     * change json object to parameter bean
     *
     * @param jsonObject json object
     * @param event      event
     * @return parameter bean
     */
    public static CallAudioParameterBean integrateBean(JSONObject jsonObject, Event event) {
        // The bean is created before any input check, so null inputs still yield a non-null bean
        // with time 0 and all counters 0.
        CallAudioParameterBean parameterBean = new CallAudioParameterBean();
        // Both the payload and the event are needed; if either is null, nothing is read and the
        // empty bean is returned.
        if (jsonObject != null && event != null) {
            String time = event.getOccurrenceTime();
            // optInt gives 0 when a key is missing or its value cannot be read as a number, so a
            // payload that lacks a key is treated the same as one that reports 0.
            int uwmicstem = jsonObject.optInt(JSON_KEY_UWMICSTEM);
            int topHandset = jsonObject.optInt(JSON_KEY_TOP_HANDSET);
            int topHandFree = jsonObject.optInt(JSON_KEY_TOP_HANDFREE);
            int rightHandSet = jsonObject.optInt(JSON_KEY_RIGHT_HANDSET);
            int rightHandFree = jsonObject.optInt(JSON_KEY_RIGHT_HANDFREE);
            int leftHandset = jsonObject.optInt(JSON_KEY_LEFT_HANDSET);
            int leftHandFree = jsonObject.optInt(JSON_KEY_LEFT_HANDFREE);
            int headHandSet = jsonObject.optInt(JSON_KEY_HEAD_HANDSET);
            int headHandFree = jsonObject.optInt(JSON_KEY_HEAD_HANDFREE);
            int micErr = jsonObject.optInt(JSON_KEY_MIC_ERR);
            int topDisHandset = jsonObject.optInt(JSON_KEY_TOP_DIS_HANDSET);
            int rightDisHandset = jsonObject.optInt(JSON_KEY_RIGHT_DIS_HANDSET);
            int leftDisHandset = jsonObject.optInt(JSON_KEY_LEFT_DIS_HANDSET);
            int headDisHandset = jsonObject.optInt(JSON_KEY_HEAD_DIS_HANDSET);
            // All reads are done before this block, so only the calls inside it can throw the
            // caught NumberFormatException.
            try {
                // The time is set first: if dateToStamp throws NumberFormatException, the setters
                // below never run and every counter keeps its default 0, even though the values
                // were read successfully.
                parameterBean.setTime(DateUtil.dateToStamp(time));
                parameterBean.setUwmicstem(uwmicstem);
                parameterBean.setTopHandset(topHandset);
                parameterBean.setTopHandfree(topHandFree);
                parameterBean.setRightHandset(rightHandSet);
                parameterBean.setRightHandfree(rightHandFree);
                parameterBean.setLeftHandset(leftHandset);
                parameterBean.setLeftHandfree(leftHandFree);
                parameterBean.setHeadHandset(headHandSet);
                parameterBean.setHeadHandfree(headHandFree);
                parameterBean.setMicErr(micErr);
                parameterBean.setTopDisHandset(topDisHandset);
                parameterBean.setRightDisHandset(rightDisHandset);
                parameterBean.setLeftDisHandset(leftDisHandset);
                parameterBean.setHeadDisHandset(headDisHandset);
            } catch (NumberFormatException error) {
                // The failure is only logged; the partly filled bean is still returned, and
                // callers cannot tell it apart from a payload whose counters were all zero.
                Log.e(TAG, "CallAudioParameterBean error");
            }
        }
        return parameterBean;
    }

    /**
     * check whether parameter is over zero
     *
     * @param parameterBean parameter bean
     * @return true if parameter over zero; false if not
     */
    public static boolean checkParameterOverZero(CallAudioParameterBean parameterBean) {
        // A null bean counts as having no positive counter.
        if (parameterBean == null) {
            return false;
        }
        // Returns at the first counter that is above 0; order affects only how many getters run,
        // not the result. For example, if TopHandfree is 2 and all others are 0, the method
        // returns at the third test.
        if (parameterBean.getUwmicstem() > CONSTANT_ZERO) {
            return true;
        }
        if (parameterBean.getTopHandset() > CONSTANT_ZERO) {
            return true;
        }
        if (parameterBean.getTopHandfree() > CONSTANT_ZERO) {
            return true;
        }
        if (parameterBean.getRightHandset() > CONSTANT_ZERO) {
            return true;
        }
        if (parameterBean.getRightHandfree() > CONSTANT_ZERO) {
            return true;
        }
        if (parameterBean.getLeftHandset() > CONSTANT_ZERO) {
            return true;
        }
        if (parameterBean.getLeftHandfree() > CONSTANT_ZERO) {
            return true;
        }
        // The remaining seven counters are tested in the helper below, so together the two methods
        // cover all fourteen counters.
        if (checkParameterOverZeroSecond(parameterBean)) {
            return true;
        }

        return false;
    }

    /**
     * Expects a non-null bean; its only caller rejects null before reaching this point.
     */
    private static boolean checkParameterOverZeroSecond(CallAudioParameterBean parameterBean) {
        if (parameterBean.getHeadHandset() > CONSTANT_ZERO) {
            return true;
        }
        if (parameterBean.getHeadHandfree() > CONSTANT_ZERO) {
            return true;
        }
        if (parameterBean.getMicErr() > CONSTANT_ZERO) {
            return true;
        }
        if (parameterBean.getTopDisHandset() > CONSTANT_ZERO) {
            return true;
        }
        if (parameterBean.getRightDisHandset() > CONSTANT_ZERO) {
            return true;
        }
        if (parameterBean.getLeftDisHandset() > CONSTANT_ZERO) {
            return true;
        }
        // The last counter decides the result directly: true if it is positive, false if every
        // counter is 0 or negative.
        return parameterBean.getHeadDisHandset() > CONSTANT_ZERO;
    }

    /**
     * check whether parameters overstep threshold
     *
     * @param parameterBean parameter bean
     * @return true if parameter not overstep threshold; false if overstep threshold
     */
    public static boolean checkParameterBeanThreshold(CallAudioParameterBean parameterBean) {
        // A null bean fails the range check, giving the same answer as a bean with an out-of-range
        // counter.
        if (parameterBean == null) {
            return false;
        }
        // The helper returns true when a value is out of range, so a true result here means the
        // bean fails and the method stops at the first bad counter.
        if (checkParameterValueThreshold(parameterBean.getUwmicstem())) {
            return false;
        }
        if (checkParameterValueThreshold(parameterBean.getTopHandset())) {
            return false;
        }
        if (checkParameterValueThreshold(parameterBean.getTopHandfree())) {
            return false;
        }
        if (checkParameterValueThreshold(parameterBean.getRightHandset())) {
            return false;
        }
        if (checkParameterValueThreshold(parameterBean.getRightHandfree())) {
            return false;
        }
        if (checkParameterValueThreshold(parameterBean.getLeftHandset())) {
            return false;
        }
        if (checkParameterValueThreshold(parameterBean.getLeftHandfree())) {
            return false;
        }
        if (checkParameterValueThreshold(parameterBean.getHeadHandset())) {
            return false;
        }
        if (checkParameterValueThreshold(parameterBean.getHeadHandfree())) {
            return false;
        }
        if (checkParameterValueThreshold(parameterBean.getMicErr())) {
            return false;
        }
        if (checkParameterValueThreshold(parameterBean.getTopDisHandset())) {
            return false;
        }
        if (checkParameterValueThreshold(parameterBean.getRightDisHandset())) {
            return false;
        }
        if (checkParameterValueThreshold(parameterBean.getLeftDisHandset())) {
            return false;
        }
        // The result is negated, so the method returns true only when all fourteen counters lie
        // between 0 and 300. For example, HeadDisHandset = 301 with all others in range returns
        // false.
        return !checkParameterValueThreshold(parameterBean.getHeadDisHandset());
    }

    /**
     * True when the value lies outside the closed range [0, 300]: -1 and 301 give true, while 0
     * and 300 give false.
     */
    private static boolean checkParameterValueThreshold(int paramValue) {
        return paramValue < CONSTANT_ZERO || paramValue > FIELD_MAXIMUM;
    }
}
