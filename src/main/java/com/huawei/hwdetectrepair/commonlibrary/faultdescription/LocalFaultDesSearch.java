/*
 * Looks up localized fault and advice descriptions, stored as string resources, for numeric fault
 * ids. getLocalFaultDesByIds turns each id into a resource name through formatResId. formatResId
 * picks a prefix from the id's first digit, then may add "_old" (after a service app version check
 * or the getEmuiVersion threshold) and "_device" on non-phone platforms. isUseLocalResId tests the
 * same three conditions, so it returns true exactly when a suffixed name would be chosen. Only the
 * Context given at construction is held; the id lists are fixed statics.
 */
package com.huawei.hwdetectrepair.commonlibrary.faultdescription;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  Get fault description from local
 *
 */
public class LocalFaultDesSearch {
    private static final String TAG = "LocalFaultDesSearch";

    private static final String FAULT_DES_PREFIX = "smfault_";

    private static final String ADVICE_DES_PREFIX = "smadvice_";

    private static final String OLD_DES_SUFFIX = "_old";

    private static final String DEVICE_DES_SUFFIX = "_device";

    /**
     * Ids starting with this digit get FAULT_DES_PREFIX; ids starting with ADVICE_FIRST_LETTER get
     * ADVICE_DES_PREFIX.
     */
    private static final char FAULT_FIRST_LETTER = '8';

    private static final char ADVICE_FIRST_LETTER = '5';

    private static final int INIT_SIZE = 3;

    private static final int DEVICE_DES_IDS_INIT_SIZE = 5;

    private Context mContext;

    /**
     * Ids that get "_old" when the service app is not updated to the checked version code; none of
     * them is in LIIMIT_EMUI_FAULT_ID_LIST.
     */
    private static final List<String> SETTING_TYPE_FAULT_ID_LIST = new ArrayList<String>(INIT_SIZE) {
        {
            add("504004001");
            add("504004003");
            add("531001001");
            add("504004007");
        }
    };

    /**
     * Ids that get "_old" when getEmuiVersion reports a value below 10.1.
     */
    private static final List<String> LIIMIT_EMUI_FAULT_ID_LIST = new ArrayList<String>(INIT_SIZE) {
        {
            add("820001047");
            add("520001047");
        }
    };

    /**
     * Ids that get "_device" on non-phone platforms, appended after any "_old" suffix.
     */
    private static final List<String> DEVICE_DES_ID_LIST = new ArrayList<String>(DEVICE_DES_IDS_INIT_SIZE) {
        {
            add("542003001");
            add("842003001");
            add("542003014");
            add("504002008");
            add("504002006");
        }
    };

    public LocalFaultDesSearch(Context context) {
        mContext = context;
    }

    /**
     *  根据id获取故障描述
     * @param ids 故障或建议id
     * @return 故障描述类
     */
    public List<FaultDetail> getLocalFaultDesByIds(List<String> ids) {
        // The result is a CopyOnWriteArrayList, and a null ids list yields an empty list rather
        // than null.
        List<FaultDetail> faultDetailList = new CopyOnWriteArrayList<>();
        if (ids == null) {
            return faultDetailList;
        }
        // Ids whose resource string is empty or absent are dropped, so the result can be shorter
        // than ids; each entry stores the original id, not the resource name.
        for (String id : ids) {
            String resId = formatResId(id);
            String tempString = CommonUtils.getResString(mContext, resId);
            if (!TextUtils.isEmpty(tempString)) {
                FaultDetail tempFault = new FaultDetail();
                tempFault.setCode(id);
                tempFault.setDetail(tempString);
                faultDetailList.add(tempFault);
            }
        }
        return faultDetailList;
    }

    /**
     *  根据FaultType的ID组建出对应FaultType的资源ID
     *
     * @param faultId 故障或建议id
     * @return 资源id
     */
    private String formatResId(String faultId) {
        if (faultId == null) {
            Log.w(TAG, "resId is null");
            return "";
        }
        StringBuilder tempFaultBuilder = null;
        // Reading charAt(0) requires a non-empty id. Example: "820001047" gives
        // "smfault_820001047" and "504004001" gives "smadvice_504004001"; any other first digit
        // leaves the builder empty, so the name is empty or only a suffix.
        switch (faultId.charAt(0)) {
            case FAULT_FIRST_LETTER:
                tempFaultBuilder = new StringBuilder(FAULT_DES_PREFIX.length() + faultId.length());
                tempFaultBuilder.append(FAULT_DES_PREFIX).append(faultId);
                break;
            case ADVICE_FIRST_LETTER:
                tempFaultBuilder = new StringBuilder(ADVICE_DES_PREFIX.length() + faultId.length());
                tempFaultBuilder.append(ADVICE_DES_PREFIX).append(faultId);
                break;
            default:
                tempFaultBuilder = new StringBuilder(0);
                break;
        }
        // The version-based "_old" suffix is applied before the device check; with the current
        // lists no id gets both.
        StringBuilder resId = formatCompatibleResId(faultId, tempFaultBuilder);

        // 非手机设备对指定的ID使用设备专用的描述资源
        if (!PlatformUtils.isPhone() && DEVICE_DES_ID_LIST.contains(faultId)) {
            // Example: on a non-phone platform "542003001" becomes "smadvice_542003001_device".
            return formatResIdByDeviceType(resId).toString();
        }

        return resId.toString();
    }

    private StringBuilder formatResIdByDeviceType(StringBuilder builder) {
        // Returns a new builder holding the input plus "_device"; the input builder is left as it
        // was.
        StringBuilder tempFaultBuilder = new StringBuilder(DEVICE_DES_SUFFIX.length() + builder.length());
        tempFaultBuilder.append(builder).append(DEVICE_DES_SUFFIX);
        return tempFaultBuilder;
    }

    private StringBuilder formatCompatibleResId(String faultId, StringBuilder builder) {
        // Both checks start from the original builder, so if an id were in both lists the second
        // result would replace the first rather than add a second suffix.
        StringBuilder resId = builder;

        // 某些场景对端更新了但本地未更新，则使用old版本的描述
        if (SETTING_TYPE_FAULT_ID_LIST.contains(faultId)) {
            resId = formatResIdByServiceVersion(builder);
        }

        if (LIIMIT_EMUI_FAULT_ID_LIST.contains(faultId)) {
            resId = formatResIdByEmuiVersion(builder);
        }
        return resId;
    }

    private StringBuilder formatResIdByEmuiVersion(StringBuilder builder) {
        StringBuilder resIdBuilder = builder;

        // 某些场景emui版本不满足，则使用old版本的描述
        double emuiVerson = CommonUtils.getEmuiVersion();
        // Example: a version of 9.1 turns "smfault_820001047" into "smfault_820001047_old"; 10.1
        // and above keep the name unchanged.
        if (emuiVerson < 10.1) {
            Log.d(TAG, "emuiVerson is " + emuiVerson);
            StringBuilder tempFaultBuilder = new StringBuilder(OLD_DES_SUFFIX.length() + builder.length());
            tempFaultBuilder.append(builder).append(OLD_DES_SUFFIX);
            resIdBuilder = tempFaultBuilder;
        }
        return resIdBuilder;
    }

    private StringBuilder formatResIdByServiceVersion(StringBuilder builder) {
        StringBuilder resIdBuilder = builder;
        // 某些场景对端更新了但本地未更新，则使用old版本的描述
        if (!CommonUtils.isServiceAppUpdatedByVersionCode(mContext, 100005600L)) {
            StringBuilder tempFaultBuilder = new StringBuilder(OLD_DES_SUFFIX.length() + builder.length());
            tempFaultBuilder.append(builder).append(OLD_DES_SUFFIX);
            resIdBuilder = tempFaultBuilder;
        }
        return resIdBuilder;
    }

    /**
     * 是否使用本地资源
     *
     * @param faultId 故障ID
     * @return true 使用本地资源，false 不使用本地资源
     */
    public boolean isUseLocalResId(String faultId) {
        // 某些场景对端未更新到支持的版本，则使用本地描述
        boolean unBatteryUseElectric = SETTING_TYPE_FAULT_ID_LIST.contains(faultId)
                && !CommonUtils.isServiceAppUpdatedByVersionCode(mContext, 100005600L);

        // 某些场景的emui版本不支持该功能
        boolean emuiUseLocal = LIIMIT_EMUI_FAULT_ID_LIST.contains(faultId)
                && CommonUtils.getEmuiVersion() < 10.1;

        // 非手机设备对指定的ID使用本地资源
        boolean isAbroadUseLocal = !PlatformUtils.isPhone() && DEVICE_DES_ID_LIST.contains(faultId);

        // A null id is in none of the lists, so it gives false.
        return unBatteryUseElectric || emuiUseLocal || isAbroadUseLocal;
    }
}
