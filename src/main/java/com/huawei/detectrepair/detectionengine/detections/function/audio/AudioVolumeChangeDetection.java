/*
 * Detects application-level volume problems: ringer in silent mode, the music stream at 0,
 * installed apps logged as having set a stream volume within a recent period, and a fault the
 * fault tree reports under the Application tag. The constructor registers a validator on the fault
 * tree; on fault id 816001035 it reads an event id and period from the rule JSON into fields,
 * which checkThirdAppChangeVolume later uses to query the log database. If the validator never
 * ran, both fields stay 0. With detect flag 0 only the two local checks run and a result saver is
 * added for this module; otherwise the database and tree checks follow, and both paths end with
 * updateResult(0).
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.media.AudioManager;

import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.huawei.detectrepair.detectionengine.detections.function.picture.util.PictureLostUtils;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application audio change volume detect.
 */
public class AudioVolumeChangeDetection extends AbstractDetection {
    private static final String TAG = "AudioVolumeChangeDetection";
    private static final String PERIOD = "period";
    private static final String EVENT_ID = "Eventid";
    private static final int AUDIO_STREAM_MUSIC = 3;
    private static final String REGEX = "/";
    private static final String SET_STREAM_VOLUME = "SET_STREAM_VOLUME";
    private static final String TREE_TAG = "Application";
    private static final String REPAIR_SETTING_SOUND = "REPAIR_SETTING_SOUND";
    private static final String REPAIR_SETTING_SOUND_MUSIC = "REPAIR_SETTING_SOUND_MUSIC";
    private static final String DB_PATH = "/data/log/log.db";
    private static final String EMPTY_STRING = "";
    /**
     * Seconds per day; the period is multiplied by this to turn it into seconds for the query's
     * time cutoff.
     */
    private static final int TIME_CONVERSION = 86400;

    private static final String COLUMN_EXTRA_NAME = "extra";
    private static final int EXTRA_LENGTH = 1;
    private static final int INIT_PACKAGES_SIZE = 1;
    private static final int INIT_PACKAGE_LIST_SIZE = 10;

    private static final int INIT_STRING_SIZE = 16;

    /**
     * Milliseconds per second, used to turn the current time into seconds.
     */
    private static final int MS = 1000;
    private IncludeTreeInfoResult mIncludeTreeInfoResult;
    private AudioManager mAudioManager;

    /**
     * Both are filled by isHitFaultId from the rule JSON and stay 0 if it never ran or parsing
     * failed.
     */
    private long mEventId;
    private long mPeriod;

    /**
     * Creates the detection and registers its fault id validator on the fault tree.
     *
     * @param context    context
     * @param detectFlag detectFlag
     * @param instance   fault tree
     */
    public AudioVolumeChangeDetection(Context context, int detectFlag, FaultTreeInstance instance) {
        super(context, detectFlag);
        mModule = "AudioVolumeChange";
        // The three-argument form reports a hit only for 816001035, while the one-argument form
        // always returns false.
        instance.setInterfaceRuleValidator(new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String json, String faultId, String sn) {
                return isHitFaultId(json, faultId);
            }

            @Override
            public boolean validateFault(String s) {
                return false;
            }
        });
        // Tree results under the Application tag are fetched here and read later by
        // checkRuleSmartPaProtect, which allows them to be null.
        this.mIncludeTreeInfoResult = instance.getNormalDetectionResult(TREE_TAG);
    }

    /**
     * Returns true for 816001035 even when parsing fails; a missing key gives an empty string and
     * a NumberFormatException, and if only the period fails, the event id is updated while the
     * period keeps its old value.
     */
    private boolean isHitFaultId(String json, String id) {
        boolean nRet = false;
        if (!"816001035".equals(id)) {
            return nRet;
        }
        nRet = true;
        try {
            JSONObject jsonObject = new JSONObject(json);
            mEventId = Long.parseLong(jsonObject.optString(EVENT_ID));
            mPeriod = Long.parseLong(jsonObject.optString(PERIOD));
        } catch (JSONException exception) {
            Log.e(TAG, "json error");
        } catch (NumberFormatException exception) {
            Log.e(TAG, "number format error");
        }
        return nRet;
    }

    @Override
    public void startDetection() {
        // The saver is registered before the checks so that, with flag 0, the faults they save
        // have a saver for this module.
        initDdtResultSaver();
        initAudioManager();
        detect(isMutingMode(), "816001033", "516001033",
                REPAIR_SETTING_SOUND, 3);
        detect(isMinimumMediaVolume(), "816001034", "516001034",
                REPAIR_SETTING_SOUND_MUSIC, 3);
        // Flag 0 stops after the two local checks, skipping the database and fault tree checks.
        if (mDetectFlag == 0) {
            updateResult(0);
            return;
        }

        checkThirdAppChangeVolume();
        checkRuleSmartPaProtect();
        updateResult(0);
    }

    /**
     * Saves every tree result whose default id is 816001036, with one fault and advice entry per
     * suggestion id.
     */
    private void checkRuleSmartPaProtect() {
        if (NullUtil.isNull(mIncludeTreeInfoResult)) {
            return;
        }
        List<DetectionNormalResult> detectResult = mIncludeTreeInfoResult.getDetectionNormalResults();
        if (NullUtil.isNull(detectResult)) {
            Log.i(TAG, "checking rule smart pa protect,fault tree return empty detect results.");
            return;
        }
        String audioFaultId = "816001036";
        for (DetectionNormalResult result : detectResult) {
            if (audioFaultId.equals(result.getDefaultId())) {
                saveFaultAndAdvices(result);
            }
        }
    }

    private void saveFaultAndAdvices(DetectionNormalResult result) {
        for (String advice : result.getSuggestionIds()) {
            saveFaultAndAdvice(result.getDefaultId(), advice, 3);
        }
    }

    private void checkThirdAppChangeVolume() {
        DbUtil dbUtil = new DbUtil(DB_PATH);
        Set<String> packages = new HashSet<>(INIT_PACKAGE_LIST_SIZE);
        if (!dbUtil.isOpenDb()) {
            return;
        }
        // The cutoff is in seconds: with a period of 7 and a current time of 1,000,000 s, rows
        // last seen at or after 1,000,000 - 7 * 86400 = 395,200 are selected.
        long fluxCurrentTime = System.currentTimeMillis() / MS;
        long fluxLastTime = mPeriod;
        String sql = "select extra from event_info where event_id = ? and last_occurrence_time >= ?";
        String[] params =
                {String.valueOf(mEventId),
                        String.valueOf(fluxCurrentTime - (fluxLastTime * TIME_CONVERSION))};
        try (Cursor cursor = dbUtil.query(sql, params)) {
            if (cursor == null || cursor.getCount() == 0) {
                Log.e(TAG, "empty query result.");
                return;
            }
            // Each row's extra column is JSON whose SET_STREAM_VOLUME value is a package name; the
            // set drops duplicates and keeps only packages that are installed.
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex(COLUMN_EXTRA_NAME);
                String extra = cursor.getString(columnIndex);
                JSONObject extraObject = new JSONObject(extra);
                String pkg = extraObject.optString(SET_STREAM_VOLUME);
                if (Utils.isAppInstalled(mContext, pkg)) {
                    packages.add(pkg);
                }
            }
            // Nothing is saved when no installed package was found.
            if (NullUtil.isNull(packages) || packages.size() == 0) {
                return;
            }
            StringBuilder appBuilder = new StringBuilder(INIT_STRING_SIZE);
            for (String pkg : packages) {
                // App names are joined with "/" and the trailing separator is cut below, so apps A
                // and B give "A/B".
                appBuilder.append(PictureLostUtils.getAppNameByPkg((mContext), pkg)).append(REGEX);
            }
            List<String> extras = new ArrayList<>(EXTRA_LENGTH);
            extras.add(appBuilder.substring(0, appBuilder.length() - REGEX.length()));
            String changeVolumeFaultId = "816001035";
            // Fault, advice, the app list as extra description and the music-volume repair item
            // are all saved under the same fault id.
            saveFaultAndAdvice(changeVolumeFaultId, "516001035", 3);
            addFaultDescExtra(changeVolumeFaultId, extras, 3);
            addFaultRepairResult(changeVolumeFaultId, REPAIR_SETTING_SOUND_MUSIC, 3);
        } catch (JSONException exception) {
            Log.e(TAG, "json error");
            return;
        } catch (SQLException exception) {
            Log.e(TAG, "SQLException occur");
            return;
        } finally {
            dbUtil.closeDb();
        }
    }

    /**
     * A missing audio manager counts as no fault.
     */
    private boolean isMinimumMediaVolume() {
        if (NullUtil.isNull(mAudioManager)) {
            Log.i(TAG, "checking minimum media volume,audio manager is null.");
            return false;
        }
        int mediaVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return mediaVolume == 0;
    }

    private boolean isMutingMode() {
        if (NullUtil.isNull(mAudioManager)) {
            Log.i(TAG, "checking muting mode,audio manager is null.");
            return false;
        }
        // Compares with 0, the value of AudioManager.RINGER_MODE_SILENT.
        int ringMode = AudioUtils.getRingerMode(mAudioManager);
        return ringMode == 0;
    }

    private void initAudioManager() {
        if (mContext == null) {
            return;
        }
        // If the service is not an AudioManager, the field stays null and both local checks report
        // no fault.
        if (mContext.getSystemService(Context.AUDIO_SERVICE) instanceof AudioManager) {
            mAudioManager =
                    Utils.safeTypeConvert(mContext.getSystemService(Context.AUDIO_SERVICE),
                            AudioManager.class).orElse(null);
        }
    }

    /**
     * Only flag 0 registers a saver for this module, which matches the early exit for that flag in
     * startDetection.
     */
    private void initDdtResultSaver() {
        if (mDetectFlag == 0) {
            DetectResultSaverFactory.getDetectResultSaver(0).addResultSaver(
                    Collections.singletonList("AudioVolumeChange"));
        }
    }
}
