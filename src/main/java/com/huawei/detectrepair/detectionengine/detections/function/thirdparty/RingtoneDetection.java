/*
 * Detects whether notification sounds have been changed away from the ringtones the system offers:
 * the default notification sound, the SMS sound of each active SIM slot, and the notification
 * channels of third-party apps named in a fault-tree rule. initRingtoneDetection must run first,
 * because it stores the listener and resolver and fills the cache of system ringtone titles and
 * the default notification URI that every later check compares against. startRingtoneDetection
 * registers an inner validator with the fault tree so that rules for fault 847003002 reach
 * checkAppRingtone, then runs the system and SMS checks. Every check appends AppResult entries to
 * one shared list, which finishTest writes to the result saver before getStatusDetection reports
 * the outcome.
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.huawei.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.huawei.detectrepair.detectionengine.utils.ThirdPartyUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.huawei.systemmanager.notificationmanager.IHwNotificationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ringtone modified detection for app and system
 *
 */
public class RingtoneDetection {
    private static final String TAG = "RingtoneDetection";

    /**
     * Fault-tree node evaluated in startRingtoneDetection; its rules reach this class only while
     * mInterfaceRuleValidator is registered.
     */
    private static final String TREE_TAG = "Application";

    /**
     * Delimiters used by getRingtoneTitle: when a title contains both characters, only the text
     * between the first '(' and the first ')' is kept for comparison.
     */
    private static final String DEFAULT_RINGTONE_TAG_START = "(";

    private static final String DEFAULT_RINGTONE_TAG_ENDS = ")";

    /**
     * settings key of message ringtone for slot 1
     */
    private static final String MESSAGE_RINGTONE_URI = "message";

    /**
     * settings key of message ringtone for slot 2
     */
    private static final String MESSAGE_RINGTONE_URI_SUB1 = "messageSub1";

    /**
     * slot 1
     */
    private static final int SLOT_1 = 0;

    /**
     * slot 2
     */
    private static final int SLOT_2 = 1;

    /**
     * Pkg name list in codeRules
     */
    private static final String JSON_PKG_NAMES = "pkgNames";

    /**
     * Pkg name in codeRules
     */
    private static final String JSON_PKG_NAME = "pkgName";

    /**
     * Notified through setTestOver; it stays null until initRingtoneDetection sets it, so that
     * method has to run before startRingtoneDetection.
     */
    private TaskListenerInterface mListener = null;

    private Context mContext;

    /**
     * Set in initRingtoneDetection and used only to read the SMS ringtone settings.
     */
    private ContentResolver mResolver;

    /**
     * detect result
     */
    private int mResult;

    /**
     * Chooses which result saver receives the findings in saveResult.
     */
    private int mDetectFlag;

    /**
     * Test item name under which saveResult stores each fault and the overall result; fixed by the
     * constructor.
     */
    private String mModule;

    /**
     * May be null, in which case the third-party app channel check is skipped and only the system
     * and SMS checks run.
     */
    private FaultTreeInstance mFaultTreeInstance;

    /**
     * Shared accumulator: the channel, system and SMS checks append to it and saveResult reads it
     * back. initRingtoneDetection clears it so a repeated run starts empty.
     */
    private List<AppResult> mFoundAbnormalList;

    /**
     * Titles of all notification ringtones the system offers; a sound whose title is in this list
     * counts as unmodified. initRingtoneDetection does not clear it, so a second init adds the
     * titles again, which leaves contains() results unchanged.
     */
    private List<String> mSystemRingtoneTitleList;

    /**
     * 初始化system ringtone alert cache list, 初始化异常结果list
     */
    private static final int RINGTONE_LIST_INIT_SIZE = 40;

    /**
     * Initial capacity for the abnormal list and for the package list built in checkAppRingtone.
     */
    private static final int ABNORMAL_LIST_INIT_SIZE = 16;

    /**
     * minimum duration of a modified app ringtone, in millisecond
     */
    private static final int APP_RINGTONE_THRESHOLD = 5000;

    /**
     * URI of the default notification sound; startRingtoneDetection aborts while it is null, so
     * the compareTo call in isAppRingtoneModified always has a value to compare with.
     */
    private Uri mDefaultRingtoneUri;

    /**
     * Init RingtoneDetection
     *
     * @param context context
     * @param detectFlag detect flag
     * @param tree tree instance
     **/
    public RingtoneDetection(Context context, int detectFlag, FaultTreeInstance tree) {
        // Only stores the arguments and allocates the lists; the resolver, listener and ringtone
        // cache are left to initRingtoneDetection.
        this.mFaultTreeInstance = tree;
        this.mContext = context;
        this.mDetectFlag = detectFlag;
        this.mModule = "AutoPlayRingtones";
        mFoundAbnormalList = new ArrayList<>(ABNORMAL_LIST_INIT_SIZE);
        mSystemRingtoneTitleList = new ArrayList<>(RINGTONE_LIST_INIT_SIZE);
    }

    /**
     * Init RingtoneDetection, get TaskListenerInterface, init fields
     **/
    public void initRingtoneDetection(TaskListenerInterface lis) {
        mListener = lis;
        mResolver = mContext.getContentResolver();
        mFoundAbnormalList.clear();
        // Fills mDefaultRingtoneUri and mSystemRingtoneTitleList, which startRingtoneDetection
        // checks before doing anything else.
        getSystemRingtoneInfo();
    }

    /**
     * Handed to the fault tree only for the duration of startRingtoneDetection. Only fault id
     * 847003002 is evaluated, by passing its code rule to checkAppRingtone; any other id, and the
     * one-argument form, report no fault.
     */
    private InterfaceRuleValidator mInterfaceRuleValidator = new InterfaceRuleValidatorWithFaultId() {
        @Override
        public boolean validateFault(String codeRule) {
            return false;
        }

        @Override
        public boolean validateFault(String codeRule, String faultId, String extra) {
            if ("847003002".equals(faultId)) {
                return checkAppRingtone(codeRule);
            }
            return false;
        }
    };

    /**
     * Start detection
     */
    public void startRingtoneDetection() {
        // ringtone detection should called after check init
        if (NullUtil.isNull(mSystemRingtoneTitleList)) {
            // The listener is still told the test is over, so the parent task is not left waiting
            // even when no check runs.
            Log.e(TAG, "get system ringtone list error!");
            setTestOver(true);
            return;
        }
        Log.d(TAG, "system notification ringtone titles:" + mSystemRingtoneTitleList.toString());

        if (mDefaultRingtoneUri == null) {
            Log.e(TAG, "get system default ringtone uri error!");
            setTestOver(true);
            return;
        }

        /*
         * Get app ringtone check callback so be registered before
         * getNormalDetectionResult(TREE_TAG)
         */
        if (mFaultTreeInstance != null) {
            // Set, evaluate, then clear: the validator has to be in place while the Application
            // node is evaluated, and it is removed afterwards so that later tree evaluations do
            // not call back into this object.
            mFaultTreeInstance.setInterfaceRuleValidator(mInterfaceRuleValidator);
            mFaultTreeInstance.getNormalDetectionResult(TREE_TAG);
            mFaultTreeInstance.setInterfaceRuleValidator(null);
        }

        // system ringtone check
        systemRingtoneCheck();

        // sms ringtone check
        smsRingtoneCheck();

        // Completion is signalled here, but the findings are written only when finishTest is
        // called.
        setTestOver(true);
    }

    /**
     * Records the default notification URI and the non-empty title of each row the
     * notification-type RingtoneManager cursor returns. If either caught exception occurs, the
     * titles added before the failure are kept, and the cursor is closed in every case.
     */
    private void getSystemRingtoneInfo() {
        Cursor cursor = null;
        String title;
        try {
            // Assigned before the cursor is read, so the URI is available even if listing the
            // titles fails.
            mDefaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            RingtoneManager ringtoneManager = new RingtoneManager(mContext);
            ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
            cursor = ringtoneManager.getCursor();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    if (!TextUtils.isEmpty(title)) {
                        mSystemRingtoneTitleList.add(title);
                    }
                }
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException while RingtoneManager set type.");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException while get cursor from RingtoneManager.");
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * check app ringtone for FALUTID_APP_RINGTONE
     */
    public boolean checkAppRingtone(String codeRule) {
        // Expects a rule such as {"pkgNames":[{"pkgName":"a"},{"pkgName":"b"}]} and keeps only the
        // installed packages. If "a" is installed and "b" is not, only "a" is checked. An empty
        // rule, a missing key or an empty array gives false; a JSONException partway through keeps
        // the packages collected before it.
        if (TextUtils.isEmpty(codeRule)) {
            return false;
        }

        List<String> appPkgList = new ArrayList<>(ABNORMAL_LIST_INIT_SIZE);
        try {
            // get app pkg list from fault tree
            JSONObject jsonObj = new JSONObject(codeRule);
            if (!jsonObj.has(JSON_PKG_NAMES)) {
                return false;
            }

            JSONArray jsonArray = jsonObj.getJSONArray(JSON_PKG_NAMES);
            int pkgCount = jsonArray.length();
            if (pkgCount <= 0) {
                return false;
            }

            for (int i = 0; i < pkgCount; ++i) {
                String appPkg = jsonArray.getJSONObject(i).getString(JSON_PKG_NAME);
                if (ThirdPartyUtil.isPkgInstalled(mContext, appPkg)) {
                    appPkgList.add(appPkg);
                } else {
                    Log.d(TAG, "app not installed:" + appPkg);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "checkAppRingtone JSONException");
        }

        if (appPkgList.size() <= 0) {
            Log.d(TAG, "none third party app installed in FaultTree codeRule json object.");
            return false;
        }

        return isAppListRingtoneModified(appPkgList);
    }

    /**check third party app ringtone modified
     *1. for EMUI9.0 +, check all notification channel of each app
     *2. below EMUI9.0, app ringtone is not checked
     * */
    public boolean isAppListRingtoneModified(List<String> pkgList) {
        if (NullUtil.isNull(pkgList)) {
            return false;
        }

        // Below EMUI 9.0 no channel is inspected and false is returned for the whole list.
        if (CommonUtils.getEmuiVersion() < 9.0) {
            Log.d(TAG, "can't check app ringtone below EMUI9.0");
            return false;
        }

        // The loop does not stop at the first hit, so the modified channels of every package get
        // recorded in the abnormal list.
        boolean result = false;
        for (String appPkg : pkgList) {
            if (isNotificationChannelRingtoneModified(appPkg)) {
                result = true;
            }
        }
        return result;
    }

    /**
     check third party app Notification Channels modified
     *1. a app include one or more notification channels. every channel has its own ringtone.
     *2. for fault 847003002, add app/channel extra info */
    private boolean isNotificationChannelRingtoneModified(String appPkg) {
        // The resolved app name becomes the extra shown in the findings, and an empty name skips
        // the app. Apps with notifications disabled are skipped, and the channels are read with
        // the app's uid. A remote, lookup or missing-class error ends the check with false.
        String appName = ThirdPartyUtil.getAppNameByPkgName(mContext, appPkg);
        if (TextUtils.isEmpty(appName)) {
            Log.e(TAG, "can't get app name from pkgName:" + appPkg + ", while check notification channel.");
            return false;
        }

        boolean result = false;
        PackageManager pm = mContext.getPackageManager();
        Log.d(TAG, "start detect channel of: " + appName);
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(appPkg, 0);
            IHwNotificationManager hwNotificationManager = HwNotificationManagerEx.getNotificationManager();
            if (!hwNotificationManager.areNotificationsEnabledForPackage(appPkg, appInfo.uid)) {
                Log.d(TAG, appName + " notification disabled.");
                return false;
            }

            List<NotificationChannel> channleList = hwNotificationManager.getNotificationChannelsForPackage(
                appPkg, appInfo.uid, false);
            // The display name, not the package, is passed as the second argument, so it is the
            // name that ends up in the fault and advice extras.
            result = isRingtoneModifyInChannels(channleList, appName);
        } catch (RemoteException ex) {
            Log.e(TAG, "RemoteException while check notification channel.");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException while check notification channel.");
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "NoClassDefFoundError while check notification channel.");
        }

        return result;
    }

    /**
     * Checks each channel whose importance is not IMPORTANCE_NONE and adds one 847003002 finding
     * per modified channel. An app with two modified channels therefore yields two entries, each
     * carrying the app and channel names as both fault and advice extras.
     */
    private boolean isRingtoneModifyInChannels(List<NotificationChannel> channelList, String appPkg) {
        if (NullUtil.isNull(channelList)) {
            return false;
        }

        boolean result = false;
        for (NotificationChannel channel : channelList) {
            // ignore channel with IMPORTANCE_NONE
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                continue;
            }

            // Falls back to an empty name so the extras never receive null.
            String channelName = "";
            if (channel.getName() != null) {
                channelName = channel.getName().toString();
            }
            Log.d(TAG, "detect channel:" + channelName);

            if (isAppRingtoneModified(channel.getSound())) {
                // Level 3; saveResult raises the overall result only for level 1, so this finding
                // is saved without changing mResult.
                AppResult result1 = new AppResult("847003002", "547003002", 3);
                result1.addFaultExtra(appPkg);
                result1.addFaultExtra(channelName);
                result1.addAdviceExtra(appPkg);
                result1.addAdviceExtra(channelName);
                mFoundAbnormalList.add(result1);
                Log.d(TAG, "add ringtone modified fault for app:" + appPkg + ", channel:" + channelName);

                result = true;
            }
        }

        return result;
    }

    /**
     check ringtone modified
     *this is for third party app use
     *1. get ringtone title, without filename.
     *2. compare title with system default ringtone titles.
     *3. check app custom ringtone duration. if under 5 seconds, consider it as not modified.
     * */
    private boolean isAppRingtoneModified(Uri soundUri) {
        // A sound counts as modified only if it passes these filters in order: it is not null, it
        // is not the default notification URI, it has a title that is not in the system list, and
        // it lasts at least APP_RINGTONE_THRESHOLD ms. A custom sound titled "Beep" that lasts
        // 1200 ms is unmodified, and one that lasts 8000 ms is modified. The duration test comes
        // last, so a MediaPlayer is prepared only for sounds that pass the other filters.
        if (soundUri == null) {
            return false;
        }

        if (soundUri.compareTo(mDefaultRingtoneUri) == 0) {
            Log.d(TAG, "ringtone uri equals system default. isn't modified.");
            return false;
        }

        String ringtoneTitle = getRingtoneTitle(soundUri);
        if (TextUtils.isEmpty(ringtoneTitle)) {
            Log.d(TAG, "ringtone has no title. isn't modified.");
            return false;
        }

        Log.d(TAG, "get ringtone title:" + ringtoneTitle);
        if (mSystemRingtoneTitleList.contains(ringtoneTitle)) {
            Log.d(TAG, "find ringtone in system default list. isn't modified.");
            return false;
        }

        // getRingtoneDuration returns 0 when the sound cannot be read, so an unreadable sound also
        // counts as unmodified.
        if (getRingtoneDuration(soundUri) < APP_RINGTONE_THRESHOLD) {
            Log.d(TAG, "ringtone duration less than 5 seconds. isn't modified.");
            return false;
        }

        return true;
    }

    /**
     check ringtone modified
     */
    private boolean isSystemRingtoneModified(Uri soundUri) {
        // Like isAppRingtoneModified but without the default-URI comparison, since
        // systemRingtoneCheck passes that very URI. Any non-zero duration counts here, while 0,
        // which is also what a failed read returns, means there is no ringtone.
        if (soundUri == null) {
            return false;
        }

        String ringtoneTitle = getRingtoneTitle(soundUri);
        if (TextUtils.isEmpty(ringtoneTitle)) {
            return false;
        }

        Log.d(TAG, "get ringtone title:" + ringtoneTitle);
        if (mSystemRingtoneTitleList.contains(ringtoneTitle)) {
            Log.d(TAG, "find ringtone in system default list. isn't modified.");
            return false;
        }

        if (getRingtoneDuration(soundUri) == 0) {
            Log.d(TAG, "none ringtone duration, no ringtone. isn't modified.");
            return false;
        }

        return true;
    }

    /**
     * system ringtone check
     * */
    private void systemRingtoneCheck() {
        // system media default ringtone check
        Log.d(TAG, "system default ringtone detect...");
        // The title of the default URI is compared after getRingtoneTitle strips any parenthesised
        // wrapper around it.
        if (isSystemRingtoneModified(mDefaultRingtoneUri)) {
            mFoundAbnormalList.add(new AppResult("847003001", "547003001", 3));
            Log.d(TAG, "add system ringtone modified fault.");
        }
    }

    /**
     * SMS ringtone check for each active sim
     * */
    private void smsRingtoneCheck() {
        // A Wi-Fi-only device has no SIM slots to check.
        if (DetectUtil.isWifiOnly(mContext)) {
            Log.d(TAG, "this is WiFi only device.");
            return;
        }

        Log.d(TAG, "sms ringtone detect...");
        int slotCount = TelephonyUtil.getSimCount(mContext);
        // Slots that are inactive or whose SIM is absent are skipped; each remaining slot is
        // checked on its own.
        for (int slot = 0; slot < slotCount; ++slot) {
            int simStatus = DetectUtil.getSimState(mContext, slot);
            if (!DetectUtil.isSubActive(slot) || simStatus == TelephonyManager.SIM_STATE_ABSENT) {
                continue;
            }

            checkSmsSlotRingtone(slot);
        }
    }

    /**
     * A missing or empty setting means no SMS sound is set for the slot. Otherwise slot 0 maps to
     * fault 847003003 and every other slot to 847003004.
     */
    private void checkSmsSlotRingtone(int slot) {
        String msgRingtoneUri = getRingtoneUriFromDatabase(slot);
        if (TextUtils.isEmpty(msgRingtoneUri)) {
            Log.d(TAG, "sms " + slot + " ringtone uri not exist!");
            return;
        }

        if (isSystemRingtoneModified(Uri.parse(msgRingtoneUri))) {
            if (slot == SLOT_1) {
                mFoundAbnormalList.add(new AppResult("847003003", "547003003", 3));
                Log.d(TAG, "add sms slot 0 ringtone modified fault.");
            } else {
                mFoundAbnormalList.add(new AppResult("847003004", "547003004", 3));
                Log.d(TAG, "add sms slot 1 ringtone modified fault.");
            }
        }
    }

    /**
     * get of ringtone uri from settings table
     */
    private String getRingtoneUriFromDatabase(int slot) {
        // Slot 1 reads the "messageSub1" setting and every other slot reads "message".
        String uriName;
        if (slot == SLOT_2) {
            uriName = MESSAGE_RINGTONE_URI_SUB1;
        } else {
            uriName = MESSAGE_RINGTONE_URI;
        }
        return Settings.System.getString(mResolver, uriName);
    }

    /**
     * get ringtone duration, in millisecond
     */
    private int getRingtoneDuration(Uri alertUri) {
        // Prepares a MediaPlayer synchronously on the URI to read its length in ms. Each caught
        // exception yields 0, which both callers treat as unmodified, and the player is released
        // in finally whether or not a duration was read.
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(mContext, alertUri);
            mediaPlayer.prepare();
            return mediaPlayer.getDuration();
        } catch (IOException e) {
            Log.e(TAG, "IOException when get ringtone duration.");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException when get ringtone duration.");
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException when get ringtone duration.");
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException when get ringtone duration.");
        } finally {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
        return 0;
    }

    /**
     get ringtone title without path and filename
     */
    private String getRingtoneTitle(Uri alertUri) {
        // Returns an empty string when no Ringtone can be created for the URI, and callers then
        // treat the sound as unmodified.
        Ringtone ringtone = RingtoneManager.getRingtone(mContext, alertUri);
        if (ringtone == null) {
            return "";
        }
        String ringtoneTitle = ringtone.getTitle(mContext);
        if (!TextUtils.isEmpty(ringtoneTitle) && ringtoneTitle.contains(DEFAULT_RINGTONE_TAG_START) && ringtoneTitle
                .contains(DEFAULT_RINGTONE_TAG_ENDS)) {
            // Keeps the text between the first '(' and the first ')': "Default (Chime)" becomes
            // "Chime", which can then match an entry of the system title list.
            ringtoneTitle = ringtoneTitle
                    .substring(ringtoneTitle.indexOf(DEFAULT_RINGTONE_TAG_START) + 1, ringtoneTitle.indexOf(
                            DEFAULT_RINGTONE_TAG_ENDS));
        }
        return ringtoneTitle;
    }

    /**
     add abnormal result to saver
     */
    private void saveResult() {
        // if none abnormal result in mFoundAbnormalList, set result to 0
        mResult = 0;
        if (NullUtil.isNull(mFoundAbnormalList)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(mModule, mResult);
            return;
        }

        for (AppResult appResult : mFoundAbnormalList) {
            String faultId = appResult.getFaultId();
            String adviceId = appResult.getAdviceId();
            int level = appResult.getLevel();
            if (level == 1) {
                mResult = 1;
            }

            ResultItem resultItem = new ResultItem(faultId);
            resultItem.setAdviceId(adviceId);
            resultItem.setLevel(level);

            String repairId = appResult.getRepairId();
            if (!NullUtil.isNull(repairId)) {
                resultItem.addRepairAdvice(repairId, "");
            }

            List<String> faultExtras = appResult.getFaultExtras();
            if (!NullUtil.isNull(faultExtras)) {
                resultItem.setFaultExtraParas(faultExtras);
            }

            List<String> adviceExtras = appResult.getAdviceExtras();
            if (!NullUtil.isNull(adviceExtras)) {
                resultItem.addAdviceExtra(adviceId, adviceExtras);
            }

            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, resultItem);
        }

        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
    }

    /**
     Detection complete, tell parent task
    */
    private void setTestOver(boolean ret) {
        // Every call in this class passes true, including the early aborts in
        // startRingtoneDetection.
        mListener.onTestComplete(ret);
    }

    /**
     save detection result
     */
    public void finishTest() {
        // Saves whatever the abnormal list holds, so it has findings only after
        // startRingtoneDetection has run.
        saveResult();
    }

    /**
     get detect result
    */
    public int getStatusDetection() {
        // Set by saveResult, so it is meaningful only after finishTest.
        return mResult;
    }
}
