/*
 * Sets the ring, music or alarm stream volume to a fixed fraction of that stream's maximum, where
 * the fraction is picked by the requested state, and returns "true" once the stream is at that
 * level. The repair id is turned into a field name through ParseRepairTask, and that name selects
 * the stream type in mStreamTypeMap; the state selects a tenths factor in mPercentMap.
 * performRepairTaskResult must run before the helpers because it assigns the mAudioManager they
 * all use. The field must be one of the three map keys and the state 0 to 2, since each helper
 * unboxes the map lookups.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.media.AudioManager;

import com.huawei.remoterepair.parsetask.ParseRepairTask;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * repair audio the task
 *
 */
public class AudioRepairTask extends RepairTask {
    private static final String TAG = "AudioRepairTask";
    private static final int DEFAULT_MAP_SIZE = 64;

    // Volume status: low,middle,high
    private static final int VOLUME_LOW = 0;
    private static final int VOLUME_MID = 1;
    private static final int VOLUME_HIG = 2;

    // Calculate the percentage of the current volume
    private static final int VOLUME_30_PERCENT = 3;
    private static final int VOLUME_50_PERCENT = 5;
    private static final int VOLUME_90_PERCENT = 9;
    /**
     * Divisor for the factors above, so 3, 5 and 9 stand for 30%, 50% and 90% of the maximum.
     */
    private static final int VOLUME_100_PERCENT = 10;

    private Map<String, Integer> mStreamTypeMap;
    private Map<Integer, Integer> mPercentMap;
    private AudioManager mAudioManager;
    private ParseRepairTask mParseRepairTask;

    public AudioRepairTask(Context context, RemoteRepairData data) {
        super(context, data);

        mPreProcessor = new SuperSavePreProcessor(data, context);

        initMap();
    }

    private void initMap() {
        mStreamTypeMap = new HashMap<String, Integer>(DEFAULT_MAP_SIZE);
        mStreamTypeMap.put("REPAIR_SETTING_SOUND", AudioManager.STREAM_RING);
        mStreamTypeMap.put("REPAIR_SETTING_SOUND_MUSIC", AudioManager.STREAM_MUSIC);
        mStreamTypeMap.put("REPAIR_SETTING_SOUND_ALARM", AudioManager.STREAM_ALARM);

        mPercentMap = new HashMap<Integer, Integer>(DEFAULT_MAP_SIZE);
        mPercentMap.put(VOLUME_LOW, VOLUME_30_PERCENT);
        mPercentMap.put(VOLUME_MID, VOLUME_50_PERCENT);
        mPercentMap.put(VOLUME_HIG, VOLUME_90_PERCENT);

        // Shared ParseRepairTask instance, used to turn the repair id into the field name that
        // keys mStreamTypeMap.
        mParseRepairTask = ParseRepairTask.getInstances();
    }

    @Override
    protected String performRepairTaskResult() {
        // If the audio service is missing or is not an AudioManager, mAudioManager stays null and
        // the task reports failure.
        Object audioManagerObj = mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManagerObj instanceof AudioManager) {
            mAudioManager = (AudioManager) audioManagerObj;
        }
        if (mAudioManager == null) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
        }
        String field = mParseRepairTask.getFieldName(mData.getRepairId());
        // Locale.ENGLISH keeps the upper-casing independent of the device locale, so the result
        // matches the map keys.
        field = field.toUpperCase(Locale.ENGLISH);

        int newVolume = getNewVolume(field);
        int streamVolume = getStreamVolume(field);
        // The volume is written only when the target differs from the current level, and then read
        // back to confirm that the write took effect.
        if (getNewVolume(field) != getStreamVolume(field)) {
            setStreamVolume(field);
            if (getNewVolume(field) == getStreamVolume(field)) {
                return String.valueOf(true);
            } else {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
            }
        }
        return String.valueOf(true);
    }

    /**
     * get the new value of the volume
     *
     * @param field String
     * @return int
     */
    private int getNewVolume(String field) {
        int streamType = mStreamTypeMap.get(field);
        int percent = mPercentMap.get(Integer.valueOf(mData.getState()));
        // Integer division truncates the result: with a maximum of 15 and state 1 it gives 15 * 5
        // / 10 = 7; with a maximum of 7 and state 0 it gives 21 / 10 = 2.
        return (mAudioManager.getStreamMaxVolume(streamType) * percent) / VOLUME_100_PERCENT;
    }

    /**
     * set the value for the volume
     *
     * @param field String
     */
    private void setStreamVolume(String field) {
        int streamType = mStreamTypeMap.get(field);
        int percent = mPercentMap.get(Integer.valueOf(mData.getState()));
        // Uses the same formula as getNewVolume, so the check after the write compares against
        // exactly the value written here.
        int streamVolume = (mAudioManager.getStreamMaxVolume(streamType) * percent) / VOLUME_100_PERCENT;
        mAudioManager.setStreamVolume(streamType,
                streamVolume, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * get the value for the volume
     *
     * @param field String
     * @return int
     */
    private int getStreamVolume(String field) {
        int streamType = mStreamTypeMap.get(field);
        return mAudioManager.getStreamVolume(streamType);
    }
}
