package com.huawei.detectrepair.detectionengine.detections.interaction.speaker;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fault advice id
 *
 */
public class FaultBean {
    /**
     * Holds two sets of ids: a generic fault/advice pair set only by the constructor, and three
     * fault/advice pairs (noise, low voice, no voice) filled from JSON.
     */
    private static final String TAG = "FaultBean";
    private static final String SPEAKER_NOISE_FAULT_ID = "SPEAKER_NOISE_FAULT_ID";
    private static final String SPEAKER_NOISE_ADVICE_ID = "SPEAKER_NOISE_ADVICE_ID";
    private static final String SPEAKER_LOW_VOICE_FAULT_ID = "SPEAKER_LOW_VOICE_FAULT_ID";
    private static final String SPEAKER_LOW_VOICE_ADVICE_ID = "SPEAKER_LOW_VOICE_ADVICE_ID";
    private static final String SPEAKER_NO_VOICE_FAULT_ID = "SPEAKER_NO_VOICE_FAULT_ID";
    private static final String SPEAKER_NO_VOICE_ADVICE_ID = "SPEAKER_NO_VOICE_ADVICE_ID";
    /**
     * Stays null for beans built by getFaultBeanByJsonObject, which sets only the six per-symptom
     * ids.
     */
    private String mFaultId;
    private String mAdviceId;
    private String mNoiseFaultId;
    private String mNoiseAdviceId;
    private String mLowVoiceFaultId;
    private String mLowVoiceAdviceId;
    private String mNoVoiceFaultId;
    private String mNoVoiceAdviceId;

    /**
     * Leaves the generic fault and advice ids null.
     */
    public FaultBean() {
        this(null, null);
    }

    public FaultBean(String faultId, String adviceId) {
        mFaultId = faultId;
        mAdviceId = adviceId;
    }

    /**
     * get fault bean object by json object
     *
     * @param jsonObject json object
     * @return fault bean
     */
    public static FaultBean getFaultBeanByJsonObject(JSONObject jsonObject) {
        // Keys are read in a fixed order and the first missing key aborts the rest. If the
        // low-voice fault key is absent, the two noise ids are set and the other four stay null.
        // The exception is only logged, so a bean is always returned, never null.
        FaultBean faultBean = new FaultBean();
        try {
            faultBean.setNoiseFaultId(jsonObject.getString(SPEAKER_NOISE_FAULT_ID));
            faultBean.setNoiseAdviceId(jsonObject.getString(SPEAKER_NOISE_ADVICE_ID));
            faultBean.setLowVoiceFaultId(jsonObject.getString(SPEAKER_LOW_VOICE_FAULT_ID));
            faultBean.setLowVoiceAdviceId(jsonObject.getString(SPEAKER_LOW_VOICE_ADVICE_ID));
            faultBean.setNoVoiceFaultId(jsonObject.getString(SPEAKER_NO_VOICE_FAULT_ID));
            // Keep this order in mind when adding keys: a key placed after one that may be missing
            // is skipped along with it.
            faultBean.setNoVoiceAdviceId(jsonObject.getString(SPEAKER_NO_VOICE_ADVICE_ID));
        } catch (JSONException e) {
            Log.e(TAG, "FaultBean JSONException occurred");
        }
        return faultBean;
    }

    public String getFaultId() {
        return mFaultId;
    }

    public String getAdviceId() {
        return mAdviceId;
    }

    public String getNoiseFaultId() {
        return mNoiseFaultId;
    }

    /**
     * set noise fault id
     *
     * @param noiseFaultId noise fault id
     */
    public void setNoiseFaultId(String noiseFaultId) {
        mNoiseFaultId = noiseFaultId;
    }

    public String getNoiseAdviceId() {
        return mNoiseAdviceId;
    }

    /**
     * set noise advice id
     *
     * @param noiseAdviceId noise advice id
     */
    public void setNoiseAdviceId(String noiseAdviceId) {
        mNoiseAdviceId = noiseAdviceId;
    }

    public String getLowVoiceFaultId() {
        return mLowVoiceFaultId;
    }

    /**
     * set low voice fault id
     *
     * @param lowVoiceFaultId low voice fault id
     */
    public void setLowVoiceFaultId(String lowVoiceFaultId) {
        this.mLowVoiceFaultId = lowVoiceFaultId;
    }

    public String getLowVoiceAdviceId() {
        return mLowVoiceAdviceId;
    }

    /**
     * set low voice advice id
     *
     * @param lowVoiceAdviceId low voice advice id
     */
    public void setLowVoiceAdviceId(String lowVoiceAdviceId) {
        mLowVoiceAdviceId = lowVoiceAdviceId;
    }

    public String getNoVoiceFaultId() {
        return mNoVoiceFaultId;
    }

    /**
     * set no voice fault id
     *
     * @param noVoiceFaultId no voice fault id
     */
    public void setNoVoiceFaultId(String noVoiceFaultId) {
        mNoVoiceFaultId = noVoiceFaultId;
    }

    public String getNoVoiceAdviceId() {
        return mNoVoiceAdviceId;
    }

    /**
     * set no voice advice id
     *
     * @param noVoiceAdviceId no voice advice id
     */
    public void setNoVoiceAdviceId(String noVoiceAdviceId) {
        mNoVoiceAdviceId = noVoiceAdviceId;
    }
}
