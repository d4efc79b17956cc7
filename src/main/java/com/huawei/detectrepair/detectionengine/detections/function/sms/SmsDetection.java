/*
 * Diagnoses SMS problems and saves a fault, and usually advice, for each one found. startDetection
 * checks that the SMS package is installed and is the default app, then its cache size and the SIM
 * slots. It goes on to the per-slot SMSC address, RCS with recent type=5 rows, privacy users,
 * block-list entries and the app's network policies. Only the SMSC and RCS checks feed resultFlag,
 * which picks the reported result (1 or 0) and sets mIsDetectSuccess for getDetectResult. Platform
 * APIs that may be absent are reached by reflection or guarded with catches, falling back to
 * default values instead of throwing.
 */
package com.huawei.detectrepair.detectionengine.detections.function.sms;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.telephony.CarrierConfigManager;
import android.telephony.HwTelephonyManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.android.telephony.MSimSmsManagerEx;
import com.huawei.android.telephony.SubscriptionManagerEx;
import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.huawei.detectrepair.detectionengine.utils.PrivacyUtil;
import com.huawei.detectrepair.detectionengine.utils.SmsRepairUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;
import com.huawei.internal.telephony.SmsApplicationEx;
import com.huawei.systemmanager.netassistant.HwNetworkManager;
import com.huawei.systemmanager.netassistant.IHwNetworkPolicyManager;
import com.huawei.systemmanager.netassistant.INetworkPolicyManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * Sms Detection
 *
*/

public class SmsDetection extends AbstractDetection {
    private static final String TAG = "SmsDetection";

    public static final String FAULT_ID_DEFAULT_SMS_APP = "849003003";

    private static final String REPAIR_SETTING_DEFAULT_APPS_MMS = "REPAIR_SETTING_DEFAULT_APPS_MMS";

    private static final String FAULT_ID_SIM_RCS = "849003002";

    private static final String FAULT_ID_PRIVACY_USER = "849003008";

    private static final String FAULT_ID_BLOCK_ITEM = "849003010";

    private static final String FAULT_ID_SIM_CARD_NUMBER_EMPTY = "849003001";

    private static final String ADVICE_ID_RCS = "549003002";

    private static final String ADVICE_ID_SIM_CARD_NUMBER_EMPTY = "549003001";

    private static final String ADVICE_ID_DEFAULT_SMS_APP = "549003003";

    private static final String ADVICE_ID_PRIVACY_USER = "549003008";

    private static final String ADVICE_ID_BLOCK_ITEM = "549003010";

    /**
     * Three days in milliseconds: 3 * 24 * 3600 * 1000 = 259,200,000, computed as long because of
     * the L suffix.
     */
    private static final long MILL_SECOND_BEFORE = 3 * 24 * 3600 * 1000L;

    private static final int DEFAULT_LIST_CAPACITY = 1;

    private static final int DEFAULT_STRING_BUILDER_CAPACITY = 5;

    private static final String EMPTY_STRING = "";

    // sms network and data save open fault id and suggestion id
    private static final String FAULT_ID_DATA_SAVE_OPEN = "849003012";

    private static final String FAULT_ID_SMS_NETWORK_DISABLE = "849003011";

    private static final String FAULT_ID_CLEAR_CACHE = "849003013";

    private static final String ADVICE_ID_SMS_NETWORK_DISABLE = "549003011";

    private static final String ADVICE_ID_DATA_SAVE_OPEN = "549003012";

    /**
     * Compared with a strict greater-than against getAppCacheSize for the SMS package, so a size
     * of exactly 100000 raises no fault.
     */
    private static final int MIN_CACHE_SIZE = 100000;

    /**
     * Starts true and is rewritten only when startDetection runs to its end; every early return
     * leaves the previous value.
     */
    private boolean mIsDetectSuccess = true;

    /**
     * Construction
     *
     * @param context Android context
     * @param detectFlag detection flag
     */
    public SmsDetection(Context context, int detectFlag) {
        super(context, detectFlag);
        mModule = "SMSDetection";
    }

    /**
     * Detection core function
     */
    @Override
    public void startDetection() {
        // Flag 3 skips detection entirely, without even calling updateResult.
        if (mDetectFlag == 3) {
            return;
        }

        // No sms app installed, do not need detect
        if (!isHaveSms()) {
            // With the SMS package missing, nothing else is checked and -1 is reported.
            updateResult(-1);
            return;
        }

        // Runs before the SIM checks, so this fault is recorded even when all slots later turn out
        // empty.
        if (!isDefaultSmsApp()) {
            saveFaultAndAdvice(FAULT_ID_DEFAULT_SMS_APP, ADVICE_ID_DEFAULT_SMS_APP, 3);
            addFaultRepairResult(FAULT_ID_DEFAULT_SMS_APP, REPAIR_SETTING_DEFAULT_APPS_MMS, 3);
        }
        // The cache check runs only for flag 0, and its fault is saved with no advice ID or level.
        if (mDetectFlag == 0 &&
            DevicesInfoUtils.getAppCacheSize(mContext, SmsRepairUtil.getSmsPkgName()) > MIN_CACHE_SIZE) {
            saveFaultAndAdvice(FAULT_ID_CLEAR_CACHE);
        }
        boolean resultFlag = false;
        // With no active, present SIM the SIM-dependent checks are skipped and 0 is reported;
        // faults saved above remain.
        if (isAllSlotEmpty()) {
            updateResult(0);
            return;
        }
        // The non-short-circuit | makes both isSimCardNumberEmpty and isRcs run, so each saves its
        // own fault even when the other already returned true.
        resultFlag = isSimCardNumberEmpty() | resultFlag;
        resultFlag = isRcs() | resultFlag;
        // The checks from here down save faults but never touch resultFlag, so they cannot turn
        // the result to 1.
        if (isPrivacyUser()) {
            saveFaultAndAdvice(FAULT_ID_PRIVACY_USER, ADVICE_ID_PRIVACY_USER, 3);
        }
        if (hasBlockItem()) {
            saveFaultAndAdvice(FAULT_ID_BLOCK_ITEM, ADVICE_ID_BLOCK_ITEM, 3);
        }
        // A uid of -1 is rejected by isValidContextAndUid, which makes the network check report
        // enabled and the data-saver check report off.
        int uid = DevicesInfoUtils.getUidByPackageName(mContext, SmsRepairUtil.getSmsPkgName());
        if (!isSmsNetworkEnable(mContext, uid)) {
            saveFaultAndAdvice(FAULT_ID_SMS_NETWORK_DISABLE, ADVICE_ID_SMS_NETWORK_DISABLE, 3);
        }
        if (isDataSaveOpen(mContext, uid)) {
            saveFaultAndAdvice(FAULT_ID_DATA_SAVE_OPEN, ADVICE_ID_DATA_SAVE_OPEN, 3);
        }
        if (resultFlag) {
            updateResult(1);
            mIsDetectSuccess = false;
        } else {
            updateResult(0);
            mIsDetectSuccess = true;
        }
    }

    /**
     * The package name from SmsRepairUtil.getSmsPkgName decides whether any SMS check runs.
     */
    private boolean isHaveSms() {
        String smsPkgName = SmsRepairUtil.getSmsPkgName();
        if (Utils.isAppInstalled(mContext, smsPkgName)) {
            return true;
        }
        return false;
    }

    /**
     * Reflects only the last full run of startDetection; it is true before any run.
     */
    public boolean getDetectResult() {
        return mIsDetectSuccess;
    }

    /**
     * Package-private so SmartSmsDetection can reuse it. When the default app cannot be found (the
     * class is missing or the result is null), it returns true, so no fault is raised; otherwise
     * it compares package names exactly.
     */
    boolean isDefaultSmsApp() {
        ComponentName default_pkg = null;
        try { default_pkg = SmsApplicationEx.getDefaultMmsApplication(mContext.getApplicationContext(), false); }
        catch (NoClassDefFoundError e) {
            Log.e(TAG, "NoClassDefFoundError while get default sms application.");
        }
        if (default_pkg == null) {
            return true;
        }
        String pkgName = SmsRepairUtil.getSmsPkgName();
        return pkgName.equals(default_pkg.getPackageName());
    }

    private boolean isAllSlotEmpty() {
        int simSlotCount = TelephonyUtil.getSimCount(mContext);
        boolean isEmpty = true;
        for (int simId = 0; simId < simSlotCount; ++simId) {
            int simState = DetectUtil.getSimState(mContext, simId);
            // A slot counts as occupied only if its subscription is active and the SIM is not
            // absent; a slot count of zero leaves the result true.
            if (DetectUtil.isSubActive(simId) && TelephonyManager.SIM_STATE_ABSENT != simState) {
                isEmpty = false;
            }
        }
        return isEmpty;
    }

    /**
     * Flags each active, present slot that is not a China Telecom card and whose
     * getSmscAddrOnSubscription value is empty, and attaches the flagged slot numbers to both the
     * fault description and the advice.
     */
    public boolean isSimCardNumberEmpty() {
        int simSlotCount = TelephonyUtil.getSimCount(mContext);
        StringBuilder stringBuild = new StringBuilder(DEFAULT_STRING_BUILDER_CAPACITY);
        for (int simId = 0; simId < simSlotCount; ++simId) {
            int simState = DetectUtil.getSimState(mContext, simId);
            String simOperator = getSimOperator(simId);
            boolean isChinaTelecomCard = DetectUtil.isChinaTelcomCard(simOperator);
            if (DetectUtil.isSubActive(simId) && TelephonyManager.SIM_STATE_ABSENT != simState
                && !isChinaTelecomCard
                && TextUtils.isEmpty(MSimSmsManagerEx.getSmscAddrOnSubscription(getSubIdBySlotId(simId)))) {
                // Slot numbers are shown 1-based: if slots 0 and 1 both qualify, the builder holds
                // "1/2/", which is trimmed below to "1/2".
                stringBuild.append(String.valueOf(simId + 1)).append("/");
            }
        }
        String slotInfo = stringBuild.toString();
        if (!TextUtils.isEmpty(slotInfo)) {
            // remove the last '/'
            slotInfo = slotInfo.substring(0, slotInfo.length() - 1);
            List<String> extras = new ArrayList<>(DEFAULT_LIST_CAPACITY);
            extras.add(slotInfo);
            // The same one-element list goes to both the fault description and the advice as extra
            // text, under this detection's module key.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(
                mModule, FAULT_ID_SIM_CARD_NUMBER_EMPTY, extras, 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdviceExtra(
                mModule, FAULT_ID_SIM_CARD_NUMBER_EMPTY, ADVICE_ID_SIM_CARD_NUMBER_EMPTY, extras, 1);
            return true;
        }
        return false;
    }

    /**
    * rcs is open on a CMCC card and sms sending failed in the last three days.
    */
    public boolean isRcs() {
        int simSlotCount = TelephonyUtil.getSimCount(mContext);
        boolean isRcs = false;
        for (int simId = 0; simId < simSlotCount; ++simId) {
            String simOperator = getSimOperator(simId);
            // Stops at the first slot where isCmccCard and isRcsOpen both hold, so the three-day
            // query below runs once, not once per slot.
            if (DetectUtil.isCmccCard(simOperator) && isRcsOpen(simId)) {
                isRcs = true;
                break;
            }
        }
        boolean resultFlag = false;
        // The content query runs only when some slot qualified, so it is skipped on devices
        // without such a card.
        if (isRcs && hasSmsSendFailLatestThreeDays()) {
            saveFaultAndAdvice(FAULT_ID_SIM_RCS, ADVICE_ID_RCS, 1);
            resultFlag = true;
        }
        return resultFlag;
    }

    /**
     * Reads a single secure setting shared by all slots, so slotId matters only for the
     * carrier-config fallback; -1 is both the default when unset and the trigger for that
     * fallback.
     */
    private boolean isRcsOpen(int slotId) {
        final String huaweiRcsSwitcher = "huawei_rcs_switcher";
        final int huaweiRcsSwitcherStatusNull = -1;
        final int huaweiRcsSwitcherStatusOpen = 1;
        int result = Settings.Secure.getInt(
            mContext.getContentResolver(), huaweiRcsSwitcher, huaweiRcsSwitcherStatusNull);
        if (result == huaweiRcsSwitcherStatusNull) {
            int fromConfig = getFromConfig(huaweiRcsSwitcher, slotId);
            return (fromConfig == huaweiRcsSwitcherStatusOpen);
        }
        return (result == huaweiRcsSwitcherStatusOpen);
    }

    /**
     * Returns -1 on SDK M or lower, when the service is missing or is not a CarrierConfigManager,
     * after a SecurityException, with no bundle, or when the value is absent or not an integer
     * (Integer.parseInt also throws NumberFormatException on null).
     */
    private int getFromConfig(String key, int slotId) {
        final String keyCarrierConfig = "carrier_config";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Object manager = mContext.getSystemService(keyCarrierConfig);
            if (manager == null) {
                return -1;
            }
            if (manager instanceof CarrierConfigManager) {
                CarrierConfigManager carrierConfigManager = (CarrierConfigManager) manager;
                PersistableBundle pBundle = null;
                try {
                    pBundle = carrierConfigManager.getConfigForSubId(getSubIdBySlotId(slotId));
                }
                catch (SecurityException e) {
                    Log.e(TAG, "getConfig error, SecurityException.");
                }
                if (pBundle == null) {
                    return -1;
                } else {
                    String value = pBundle.getString(key);
                    int result;
                    try {
                        result = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        result = -1;
                        Log.i(TAG, "NumberFormatException, value:"+value);
                    }
                    return result;
                }
            }
        }
        return -1;
    }

    /**
     * get sub id by slot id
     *
     * @param slotId slot id
     * @return sub id
     */
    private int getSubIdBySlotId(int slotId) {
        // Uses the slot index itself as the sub id when the extension class or method is missing
        // or returns no ids; otherwise it takes the first id.
        int[] subId = null;
        try {
            subId = SubscriptionManagerEx.getSubId(slotId);
        }
        catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get sub id array error.");
        }
        if (subId == null || subId.length <= 0) {
            return slotId;
        }
        return subId[0];
    }

    private boolean hasSmsSendFailLatestThreeDays() {
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://rcsim/chat");
            // An unresolvable URI returns false before any query; the finally block then sees a
            // null cursor and does nothing.
            if (!ProviderUtil.isUriValid(mContext, uri)) {
                return false;
            }
            String[] projection = new String[] {"date"};
            String selection = "type=5";
            cursor = mContext.getContentResolver().query(uri, projection, selection, null, null);
            if (cursor == null) {
                Log.e(TAG, "cursor is null");
                return false;
            }

            Date dateNow = new Date();
            long msgDateUtcMilliSecond = dateNow.getTime() - MILL_SECOND_BEFORE;
            while (cursor.moveToNext()) {
                String date = cursor.getString(0);
                long msgDateUtc;
                try {
                    msgDateUtc = Long.parseLong(date);
                    if (msgDateUtc > msgDateUtcMilliSecond && msgDateUtc < dateNow.getTime()) {
                        // have sms send failed in last three days
                        return true;
                    }
                }catch (NumberFormatException e) {
                    Log.e(TAG, "NumberFormatException");
                }

            }
            return false;
        }
        finally{
            // Closes the cursor on every exit, including the early return from inside the loop.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns EMPTY_STRING when the extension API is missing, so callers always get a non-null
     * operator string.
     */
    private String getSimOperator(int simSlot) {
        String mccMnc = EMPTY_STRING;
        try {
            mccMnc = HwTelephonyManager.getSimOperator(simSlot);
        }
        catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get sim operator error.");
        }
        return mccMnc;
    }

    private boolean isPrivacyUser() {
        return PrivacyUtil.isExitPrivacyUser(mContext);
    }

    public boolean hasBlockItem() {
        final String androidOsServiceManager = "android.os.ServiceManager";
        final String getService = "getService";
        final String harassmentInterceptionService =
            "com.huawei.harassmentinterception.service.HarassmentInterceptionService";
        final String androidAppIharassmentinterceptionserviceStub = 
            "com.huawei.harassmentinterception.service.IHarassmentInterceptionService$Stub";
        final String as_Interface = "asInterface";
        final String queryPhoneNumberBlockItem = "queryPhoneNumberBlockItem";
        // Reaches the block-list service by reflection: ServiceManager.getService yields the
        // binder, the Stub's asInterface wraps it, and queryPhoneNumberBlockItem is called with no
        // arguments. Only a non-empty String[] counts; any other result, or a missing class, gives
        // false.
        try {
            Class<?> cls = CompatUtils.getClass(androidOsServiceManager).orElse(null);
            if (cls == null) {
                return false;
            }
            Class<?> cStub = CompatUtils.getClass(androidAppIharassmentinterceptionserviceStub).orElse(null);
            if (cStub == null) {
                return false;
            }
            Object obj = CompatUtils.invokeMethod(getService, cls, new Object[] {harassmentInterceptionService});
            Object result = CompatUtils.invokeMethod(as_Interface, cStub, new Object[] {obj});
            Object blockItems = CompatUtils.invokeMethod(queryPhoneNumberBlockItem, result, (Object[]) null);
            if (blockItems instanceof String[]) {
                String[] items = (String[]) blockItems;
                if (items.length > 0) {
                    return true;
                }
            }
        }
        catch (UnsupportedOperationException e) {
            Log.e(TAG, "query block item error");
        }
        return false;
    }

    /**
     * is sms default network statue enable
     *
     * @param context  context
     * @param uid uid of the sms app
     * @return is sms network enable
     */
    public boolean isSmsNetworkEnable(Context context, int uid) {
        // With no context or a uid of -1 the check reports enabled, so no network fault is saved.
        if (!isValidContextAndUid(context, uid)) {
            return true;
        }

        int policy = POLICY_NONE;
        // Newer platforms query the policy manager directly; older ones call getHwUidPolicy by
        // reflection and keep POLICY_NONE when the result is not an Integer.
        if (CommonUtils.isSupportNewVersion()) {
            IHwNetworkPolicyManager mgr = HwNetworkManager.getHwNetworkPolicyManager(context);
            if (mgr == null) {
                return true;
            }
            policy = mgr.getHwUidPolicy(uid);
        } else {
            Optional<Object> policyResult = getMethodResult(context, METHOD_NAME_GET_HW_UID_POLICY, new Object[]{uid});
            Object o = policyResult.orElse(null);
            if (o instanceof Integer) {
                policy = ((Integer) o).intValue();
            }
        }

        // Only policy 1 (restrict mobile) or 3 (restrict mobile and Wi-Fi) counts as disabled; for
        // example POLICY_NONE (0) returns true.
        return !((policy == POLICY_HW_RESTRICT_MOBILE) || (policy == POLICY_HW_RESTRICT_MOBILE_AND_WIFI));
    }

    /**
     * is data save open
     *
     * @param context  context
     * @param uid uid of the sms app
     * @return is data save open
     */
    public boolean isDataSaveOpen(Context context, int uid) {
        // Invalid input reports data saver as off, so no fault is saved.
        if (!isValidContextAndUid(context, uid)) {
            return false;
        }

        int policy = POLICY_NONE;
        if (CommonUtils.isSupportNewVersion()) {
            INetworkPolicyManager mgr = HwNetworkManager.getNetworkPolicyManager(context);
            if (mgr == null) {
                return false;
            }
            // Data saver counts only when background restriction is on globally; after that, the
            // app is exempt only if its policy equals POLICY_ALLOW_METERED_BACKGROUND.
            if (!mgr.getRestrictBackground()) {
                return false;
            }
            policy = mgr.getUidPolicy(uid);
        } else {
            Optional<Object> backgroundResult = getMethodResult(context, GET_RESTRICT_BACKGROUND, null);
            Object bgType = backgroundResult.orElse(null);
            if (!(bgType instanceof Boolean) || !((Boolean) bgType).booleanValue()) {
                return false;
            }
            Optional<Object> policyResult = getMethodResult(context, METHOD_NAME_GET_UID_POLICY, new Object[]{uid});
            Object objPolicy = policyResult.orElse(null);
            if (objPolicy instanceof Integer) {
                policy = ((Integer) objPolicy).intValue();
            } else {
                // On the reflection path, a missing or non-Integer policy is treated as allowed,
                // making the result false.
                policy = POLICY_ALLOW_METERED_BACKGROUND;
            }
        }

        // Any other policy, including POLICY_NONE, counts as restricted: with restriction on and
        // policy 0 the result is true, and with policy 4 it is false.
        return !(policy == POLICY_ALLOW_METERED_BACKGROUND);
    }

    /**
     * Calls HwNetworkPolicyManager.from(context) reflectively, then invokes methodName on that
     * instance. It returns empty when the class or instance is missing, when the call yields null,
     * or after an UnsupportedOperationException.
     */
    private Optional<Object> getMethodResult(Context context, String methodName, Object[] params) {
        try {
            Class<?> cls = CompatUtils.getClass(HW_NETWORK_POLICY_MANAGER).orElse(null);
            if (cls == null) {
                return Optional.empty();
            }
            Object obj = CompatUtils.invokeMethod(METHOD_NAME_FROM, cls, new Object[] {context});
            if (obj == null) {
                return Optional.empty();
            }
            return Optional.ofNullable(CompatUtils.invokeMethod(methodName, obj, params));
        }
        catch (UnsupportedOperationException e) {
            Log.e(TAG, "get method result error");
            return Optional.empty();
        }
    }

    private boolean isValidContextAndUid(Context context, int uid) {
        final int initialUid = -1;
        // -1 is the only uid rejected; every other value, including other negatives, passes.
        return !((context == null) || (uid == initialUid));
    }

    /**
     * Policy values compared against the getHwUidPolicy and getUidPolicy results above.
     */
    private static final int POLICY_HW_RESTRICT_MOBILE_AND_WIFI = 3;

    private static final int POLICY_ALLOW_METERED_BACKGROUND = 4;
    
    private static final int POLICY_HW_RESTRICT_MOBILE = 1;

    private static final int INITIAL_UID = -1;

    private static final String GET_SERVICE = "getService";

    private static final String HARASSMENT_INTERCEPTION_SERVICE =
        "com.huawei.harassmentinterception.service.HarassmentInterceptionService";

    private static final String ANDROID_OS_SERVICE_MANAGER = "android.os.ServiceManager";

    private static final String ANDROID_APP_IHARASSMENTINTERCEPTIONSERVICE_STUB =
        "com.huawei.harassmentinterception.service.IHarassmentInterceptionService$Stub";

    private static final String AS_INTERFACE = "asInterface";

    private static final String QUERY_PHONE_NUMBER_BLOCK_ITEM = "queryPhoneNumberBlockItem";

    /**
     * Class and method names that getMethodResult resolves reflectively on the older platform
     * path.
     */
    private static final String HW_NETWORK_POLICY_MANAGER = "android.net.HwNetworkPolicyManager";

    private static final String METHOD_NAME_FROM = "from";

    private static final String METHOD_NAME_GET_HW_UID_POLICY = "getHwUidPolicy";

    private static final String GET_RESTRICT_BACKGROUND = "getRestrictBackground";

    private static final String METHOD_NAME_GET_UID_POLICY = "getUidPolicy";

    private static final int POLICY_NONE = 0x0;
}
