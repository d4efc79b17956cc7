/*
 * Holds per-device microphone test settings: a gain, two correlation limit values and a list of
 * microphone entries. jsonToAudioConfig is the factory. It reads a JSON file from a fixed system
 * path and parses the string stored under DFS_mic_config as a second JSON object. It then picks
 * the entry keyed by the uppercased part of the system version before the first hyphen, and builds
 * an instance from that entry's numeric fields and its micContent array. Getters expose the
 * values, and no method shown changes them after construction.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.algorithm.mic;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AudioConfig class
 *
 */
public class AudioConfig {
    private static final String TAG = "AudioConfig";
    /**
     * Fixed path of the settings file; jsonToAudioConfig reads from no other source.
     */
    private static final String MIC_ULTRA_SOUND_CONFIG =
            "/system/emui/base/emcom/noncell/airSensingConfig.json";
    /**
     * JSON keys: DFS_mic_config sits at the top level, and the others sit inside the per-version
     * object.
     */
    private static final String DFS_MIC_CONFIG = "DFS_mic_config";
    private static final String MIC_GAIN = "micGain";
    private static final String CORR_RESULT_THREAD = "corrResultThread";
    private static final String MIC_CONTENT = "micContent";
    private static final String NORMALIZED_CORR_RESULT_THREAD = "normalizedCorrResultThread";
    /**
     * The version string is split on this delimiter and the piece at VERSION_NAME_INDEX chooses
     * the entry, so versions sharing a prefix share settings.
     */
    private static final String DELIMITER = "-";
    private static final int VERSION_NAME_INDEX = 0;
    private List<String> mMicList;
    private double mMicGain;
    private double mCorrResultThread;
    private double mNormalizedCorrResultThread;

    /**
     * AudioConfig AudioConfig constructor
     *
     * @param micGain                    micGain value
     * @param corrResultThread           corrResultThread value
     * @param normalizedCorrResultThread Thread for detecting micQuality
     * @param mMicPortList              mic port list
     */
    public AudioConfig(double micGain, double corrResultThread,
        double normalizedCorrResultThread, List<String> mMicPortList) {
        // The list reference is stored as given, so later changes the caller makes to it show
        // through getMicList.
        this.mMicGain = micGain;
        this.mCorrResultThread = corrResultThread;
        this.mNormalizedCorrResultThread = normalizedCorrResultThread;
        this.mMicList = mMicPortList;
    }

    /**
     * Json to Audio Config Object
     *
     * @return the element with value will be returned when success, otherwise
     *     empty
     */
    public static Optional<AudioConfig> jsonToAudioConfig() {
        AudioConfig audioConfig;
        String path = MIC_ULTRA_SOUND_CONFIG;
        String str = Utils.readFileByChars(path);
        try {
            final JSONObject jsonObject = new JSONObject(str);
            String string = jsonObject.getString(DFS_MIC_CONFIG);
            // The value under DFS_mic_config is itself a JSON string, hence this second parse.
            JSONObject jsonObject1 = new JSONObject(string);
            String versionName = DeviceInfo.getSystemVersion();
            // Without a version no entry can be chosen, so the result is empty.
            if (NullUtil.isNull(versionName)) {
                return Optional.empty();
            }
            String[] versionSplit = versionName.split(DELIMITER);
            if (versionSplit.length == 0) {
                return Optional.empty();
            }
            String versionValue = versionSplit[VERSION_NAME_INDEX];
            Log.i(TAG, "version:" + versionName + " versionPrefix:" + versionValue);
            // Example: a version of xyz-1.0 splits to xyz and looks up key XYZ. An absent key
            // throws JSONException, which also yields an empty result.
            JSONObject jsonObject2 = jsonObject1.getJSONObject(versionValue.toUpperCase(Locale.ROOT));
            double micGain = jsonObject2.getDouble(MIC_GAIN);
            double corrResultThreadGain = jsonObject2.getDouble(CORR_RESULT_THREAD);
            double normalizedCorrResultThreadGain = jsonObject2.getDouble(NORMALIZED_CORR_RESULT_THREAD);
            Log.i(TAG, "micGain:" + micGain + " corrResultThread:" + corrResultThreadGain
                    + " normalizedCorrResultThread:" + normalizedCorrResultThreadGain);
            JSONArray jsonArray = jsonObject2.getJSONArray(MIC_CONTENT);
            // micContent entries are copied in array order; an empty array gives an empty list,
            // not a failure.
            List<String> list = new ArrayList<>(1);

            for (int i = 0; i < jsonArray.length(); i++) {
                String element = jsonArray.getString(i);
                list.add(element);
            }
            audioConfig = new AudioConfig(micGain, corrResultThreadGain,
                    normalizedCorrResultThreadGain, list);
        } catch (JSONException e) {
            // Any missing key or wrong type anywhere in the lookup lands here and yields an empty
            // Optional instead of a partial config.
            Log.e(TAG, "JSONException occurred");
            return Optional.empty();
        }
        // audioConfig is always set when control reaches here.
        return Optional.ofNullable(audioConfig);
    }

    /**
     * get mMicPortList
     *
     * @return List<String>
     */
    public List<String> getMicList() {
        return mMicList;
    }

    /**
     * getMicGain
     *
     * @return mMicGain
     */
    public double getMicGain() {
        return mMicGain;
    }

    /**
     * getCorrResultThread
     *
     * @return mCorrResultThread
     */
    public double getCorrResultThread() {
        return mCorrResultThread;
    }

    /**
     * get thread value of normalized correlation result for mic detection
     *
     * @return thread value of normalized correlation result for mic detection
     */
    public double getNormalizedCorrResultThread() {
        return mNormalizedCorrResultThread;
    }
}
