/*
 * Groups checks for why an incoming call rings silently. Each check is a private boolean method
 * tagged with @Detect, which holds the fault and advice IDs, plus a repair ID for do-not-disturb.
 * A method returns true when its cause is present: do-not-disturb, a non-normal ringer mode, the
 * flip-to-mute motion enabled, a missing default ringtone for a SIM, contacts whose
 * custom_ringtone is "-1", or game do-not-disturb with games listed. The methods share only
 * mContext and the constants, and isRingtoneNone asks getRingtone for each card.
 */
package com.huawei.detectrepair.detectionengine.detections.function.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.detectrepair.detectionengine.detections.function.CommonDetectUtil;
import com.huawei.detectrepair.detectionengine.detections.function.Detect;
import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;

import java.util.List;
import java.util.Optional;

public class IncomingNoSoundDetection extends AbstractDetection {
    private static final Uri HWMOTIONS_CONTENT_URI = Uri.parse(
        "content://com.huawei.providers.motions/hwmotions");
    private static final Uri CONTACTS_URI = ContactsContract.Contacts.CONTENT_URI;
    private static final String ENABLE = "enable";
    private static final String SELECTION_ONE = "name = ?";
    private static final String MOTION_FLIP_MUTE_CALL = "motion_flip_mute_call";
    private static final String MINUS_ONE = "-1";
    private static final String CUST_RINGTONE = "custom_ringtone";
    private static final String SELECTION_TWO = "custom_ringtone = ?";
    private static final int SIM_1 = 0;
    private static final int SIM_2 = 1;
    private static final int TWO = 2;

    // 游戏免打扰模式设置项
    private static final String GAME_DND_MODE = "game_dnd_mode";

    /**
     * 构造方法
     *
     * @param context Context
     * @param flag    flag
     */
    public IncomingNoSoundDetection(Context context, int flag) {
        super(context, flag);
        mModule = "INCOMING_NO_SOUND";
    }

    /**
     * 1. 免打扰功能是否开启
     * @return boolean
     */
    @Detect(adviceId = "549004001", faultId = "849004001", repairId = "REPAIR_SETTING_NOT_DISTURB")
    private boolean isOpenNotDisturb() {
        return CommonDetectUtil.isOpenNotDisturb(mContext);
    }

    /**
     * 2. 静音或振动模式
     * @return boolean
     */
    @Detect(adviceId = "549004005", faultId = "849004005")
    private boolean isSilentOrVibrate() {
        // If the service is missing or is not an AudioManager, the check reports no fault.
        Object object = mContext.getSystemService(Context.AUDIO_SERVICE);
        if (object instanceof AudioManager) {
            AudioManager audioManager = (AudioManager) object;
            // Vibrate and silent both differ from RINGER_MODE_NORMAL, so either one counts as a
            // fault.
            return AudioUtils.getRingerMode(audioManager) != AudioManager.RINGER_MODE_NORMAL;
        }
        return false;
    }

    /**
     * 3. 是否开启倒扣静音功能
     * @return boolean
     */
    @Detect(adviceId = "549004006", faultId = "849004006")
    private boolean isFlipMuteEnabled() {
        ContentResolver resolver = mContext.getContentResolver();
        String[] projections = {ENABLE};
        String[] arguments = {MOTION_FLIP_MUTE_CALL};
        boolean isFlipMute = false;
        // An invalid provider URI skips the query and reports no fault.
        if (!ProviderUtil.isUriValid(mContext, HWMOTIONS_CONTENT_URI)) {
            return false;
        }
        // Reads the enable column of the first hwmotions row whose name is motion_flip_mute_call.
        // Only a value of exactly 1 counts, and a null cursor or no row leaves the result false.
        // The try-with-resources block closes the cursor.
        try (Cursor cursor = resolver.query(HWMOTIONS_CONTENT_URI, projections, SELECTION_ONE,
            arguments, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                isFlipMute = cursor.getInt(0) == 1;
            }
        }
        return isFlipMute;
    }

    /**
     * 4.1 来电铃声为静音
     * @return boolean
     */
    @Detect(adviceId = "549004007", faultId = "849004007")
    private boolean isRingtoneNone() {
        int simCount = TelephonyUtil.getSimCount(mContext);
        // Stops at the first card without a ringtone. With a SIM count of 0 the loop never runs
        // and the result is false. Card indexes above 1 always get an empty Optional, so a count
        // of 3 would report a fault at card 2.
        for (int card = 0; card < simCount; card++ ) {
            if (!getRingtone(card).isPresent()) {
                return true;
            }
        }
        return false;
    }
    /**
     * A null URI from RingtoneManager becomes an empty Optional, which the caller treats as no
     * ringtone.
     */
    private Optional<Uri> getRingtone(int card) {
        if (card == SIM_1) {
            return Optional.ofNullable(RingtoneManager.getActualDefaultRingtoneUri(mContext,
                RingtoneManager.TYPE_RINGTONE));
        } else if (card == SIM_2) {
            // 副卡来电铃声类型
            return Optional.ofNullable(RingtoneManager.getActualDefaultRingtoneUri(mContext, 8));
        }
        return Optional.empty();
    }

    /**
     * 5,联系人铃声是否为无
     * @return boolean
     */
    @Detect(adviceId = "549004008", faultId = "849004008")
    private boolean isCustomRingtoneNone() {
        ContentResolver resolver = mContext.getContentResolver();
        String[] projections = {CUST_RINGTONE};
        String[] arguments = {MINUS_ONE};
        boolean isCustomRingtoneNone = false;
        // Counts contacts whose custom_ringtone equals "-1". A single match is enough to report
        // the fault, while a null cursor gives false.
        try (Cursor cursor = resolver.query(CONTACTS_URI,projections, SELECTION_TWO,
            arguments,null)) {
            if (cursor != null) {
                isCustomRingtoneNone = cursor.getCount() > 0;
            }
        }
        return isCustomRingtoneNone;
    }

    /**
     * 检测是否开启游戏免打扰模式
     * @return boolean
     */
    @Detect(adviceId = "549004009", faultId = "849004009")
    private boolean isGameDoNotDisturbEnabled() {
        boolean isGameDoNotDisturbEnabled = false;
        if (CommonUtils.isSupportNewVersion()) {
            // With a default of 2, a missing setting is never read as 1. A fault needs an explicit
            // value of 1 plus a game list that NullUtil does not treat as null. Without
            // isSupportNewVersion the check always returns false.
            int gameNotDisturbStatus = Settings.Secure.getInt(mContext.getContentResolver(),
                GAME_DND_MODE, 2);
            List<String> gameNames = ActivityManagerEx.getGameList();
            // 游戏免打扰模式开启且游戏列表不为空，则为故障
            if (gameNotDisturbStatus == 1 && !NullUtil.isNull(gameNames)) {
                isGameDoNotDisturbEnabled = true;
            }
        }
        return isGameDoNotDisturbEnabled;
    }
}
