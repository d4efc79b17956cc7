package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.HwTelephonyManager;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.R;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Platform utils
 *
 */
public class PlatformUtils {
    /**
     * Log tag for this class.
     */
    private static final String TAG = "PlatformUtils";

    /**
     * represent empty string.
     */
    private static final String EMPTY_STRING = "";

    private static final String BLANK_STRING = " ";

    private static final String DUA_PLATFORM = "DUA";

    private static final String DRA_PLATFORM = "DRA";

    private static final String EMUI_8 = "EmotionUI_8.0.0";

    private static final String TABLET = "tablet";

    private static final String TYPE_DEFAULT = "default";

    private static final String PLATE_FORM = "ro.board.platform";

    private static final String RO_HARDWARE = "ro.hardware";

    private static final String CHARACTERISTICS = "ro.build.characteristics";

    private static final int SIZE_OR_LENGTH = 2;

    private static final String PRODUCT_BUILD_INFO = "ro.build.product";

    private static final String PRODUCT_MODEL_INFO = "ro.product.model";

    /**
     * Null until a platform is assigned to it. While it is null every isK3V3-style check and
     * isHisi return false.
     */
    private static Constants.PlatformEnum sProductPlatform = null;

    private static final String PROPERTY_BOARD_NAME = "ro.board.boardname";

    private static final String SYS_VERSION_SETTINGS_KEY = "hwouc_rom_status";

    // field is odm property
    private static final String PRODUCT_USE_BRAND = "hw_sc.product.useBrandCust";

    private static final String PRODUCT_BRAND_TEL = "hw_sc.product.brandCustSvcTel";

    /**
     * Names of the system string resources holding the ODM manufacturer names.
     */
    private static final String STRING_MANUFACTURER_CUST = "manufactureCust";

    private static final String STRING_MANUFACTURER_FULL_CUST = "manufactureFullCust";

    private static final String DEFAULT_PACKAGE_VALUE = "androidhwext";

    private static final String DEFAULT_TYPE_STRING = "string";

    private static final String STRING_UNDERLINE = "_";

    /**
     * Regular expression for string replacing, used to filter chars which are not `^0-9a-zA-Z_-`
     */
    private static final String STR_REPLACE_REGEX = "[^0-9a-zA-Z_-]+";

    /**
     * represent HISI platform.
     */
    public static final String HISILICON = "HISI";

    /**
     * represent MTK platform.
     */
    public static final String MEDIATEK = "MTK";

    /**
     * represent QUALCOMM platform.
     */
    public static final String QUALCOMM = "QUALCOMM";

    /**
     * represent UNKNOWN platform
     */
    public static final String UNKNOWN = "UNKNOWN";

    /**
     * Prefixes matched against the lower-cased chip info by getChipType. They must be lower case
     * because the input is lower-cased first.
     */
    private static final String[] HISI_CHIP_LIST = {"k3", "hi",
            "denver", "kirin", "miamicw", "orlando", "baltimore"};

    private static final String[] QUALCOMM_CHIP_LIST = {"msm",
            "qsc", "titanium", "sdm", "trinket", "qcom","bengal","lahaina","kona"};

    private static final String[] MTK_CHIP_LIST = {"mt"};


    private PlatformUtils() {
    }

    /**
     * judge whether the platform is hisi k3v3 plus.
     *
     * @return return true or false.
     */
    public static boolean isK3V3P() {
        return sProductPlatform == Constants.PlatformEnum.HISIK3V3PLUS;
    }

    /**
     * Judge whether the platform is hisi k3v3.
     *
     * @return return true or false.
     */
    public static boolean isK3V3() {
        return sProductPlatform == Constants.PlatformEnum.HISIK3V3;
    }

    /**
     * Judge whether the platform is hisi v8R2.
     *
     * @return return true or false.
     */
    public static boolean isV8R2() {
        return sProductPlatform == Constants.PlatformEnum.HISIV8R2;
    }

    public static boolean isK3V5() {
        return sProductPlatform == Constants.PlatformEnum.HISIK3V5;
    }

    /**
     * Judge whether the platform is a hisi one.
     *
     * @return true or false
     */
    public static boolean isHisi() {
        if (sProductPlatform == null) {
            // the default is to return false.
            return false;
        }
        // Matches every enum constant whose name contains "HISI", such as HISIK3V3 and HISIV8R2.
        return sProductPlatform.toString().contains(HISILICON);
    }

    /**
     * judge chip type
     * @return hisi,qualcomm,mtk platform
     */
    public static String getChipType() {
        // Lists are tried in the order HISI, MTK, QUALCOMM, and the first prefix match wins. Empty
        // chip info gives UNKNOWN.
        String chipInfo = getChipInfo().toLowerCase(Locale.ENGLISH);

        if (isTargetChip(chipInfo, HISI_CHIP_LIST)) {
            return HISILICON;
        }

        if (isTargetChip(chipInfo, MTK_CHIP_LIST)) {
            return MEDIATEK;
        }

        if (isTargetChip(chipInfo, QUALCOMM_CHIP_LIST)) {
            return QUALCOMM;
        }

        return UNKNOWN;
    }

    /**
     * returns ro.board.platform, or the hardware info if ro.board.platform is empty.
     */
    public static String getChipInfo() {
        // Falls back to ro.hardware only when ro.board.platform is missing or empty. It may return
        // an empty string if both are unset.
        String platform = SystemPropertiesEx.get(PLATE_FORM, EMPTY_STRING);
        if (TextUtils.isEmpty(platform)) {
            return SystemPropertiesEx.get(RO_HARDWARE, EMPTY_STRING);
        }
        return platform;
    }

    private static boolean isTargetChip(String platfrom, String[] platfromStart) {
        // An empty name never matches, even though an empty prefix would.
        if (TextUtils.isEmpty(platfrom)) {
            return false;
        }
        for (String platformStartStr : platfromStart) {
            if (platfrom.startsWith(platformStartStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * get board name.
     * @return name of board.
     */
    public static String getProductName() {
        if (isK3V3()) {
            // Keeps only the first two underscore-separated parts, lower-cased, e.g. "Aa_Bb_Cc" ->
            // "aa_bb". Fewer than two parts gives "default".
            String board = Utils.readFileByChars("/proc/device-tree/hisi,boardname");
            board = board.trim();
            Log.i(TAG, "productName = " + board);
            String[] productName = board.split("_");
            if (productName == null || productName.length < SIZE_OR_LENGTH) {
                return TYPE_DEFAULT;
            }

            return (productName[0] + "_" + productName[1]).toLowerCase(Locale.ENGLISH);
        }

        if (isV8R2()) {
            // on hisi v8R2 the product name is read from the device tree
            String productname = Utils.readFileByChars("/proc/device-tree/hisi,product_name");
            if (productname == null) {
                return TYPE_DEFAULT;
            } else {
                // keep only a-z, A-Z, 0-9, '_' and '-'.
                String productId = productname.replaceAll(STR_REPLACE_REGEX, "");
                Log.i(TAG, "productName name = " + productId);
                return productId.toLowerCase(Locale.ENGLISH);
            }
        }

        // Same rule as the K3V3 branch, without the log line.
        if (isK3V3P() || isK3V5()) {
            String board = Utils.readFileByChars("/proc/device-tree/hisi,boardname");
            board = board.trim();
            String[] productName = board.split("_");
            if (productName == null || productName.length < SIZE_OR_LENGTH) {
                return TYPE_DEFAULT;
            }

            return (productName[0] + "_" + productName[1]).toLowerCase(Locale.ENGLISH);
        }

        // other platforms read the board name from the ro.board.boardname property.
        String boardName = SystemPropertiesEx.get(PROPERTY_BOARD_NAME);
        String[] splitName = boardName.split("_");
        String name = TYPE_DEFAULT;
        if (splitName.length >= SIZE_OR_LENGTH) {
            name = splitName[0] + "_" + splitName[1];
        }
        return name;
    }

    /**
     * check if the device is a tablet.
     *
     * @return return true or false.
     */
    public static boolean isTablet() {
        // Only the exact value "tablet" counts. A missing property reads as "default".
        String characteristic = SystemPropertiesEx.get(CHARACTERISTICS, TYPE_DEFAULT);
        return TABLET.equals(characteristic);
    }

    /**
     * get appVersionName.
     *
     * @param context Context.
     * @return the version name, or null if it is not found.
     */
    public static String getAppVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();

        PackageInfo pkgInfo = null;
        try {
            // Flags 0 means no extra package data is requested, only the base PackageInfo.
            pkgInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package Name Not Found.");
        }

        String versionName = null;
        if (pkgInfo != null) {
            versionName = pkgInfo.versionName;
        }
        return versionName;
    }

    /**
     * get device type.
     *
     * @return value of ro.build.characteristics.
     */
    public static String getDeviceType() {
        return SystemPropertiesEx.get(CHARACTERISTICS, TYPE_DEFAULT);
    }

    /**
     * get simple product version info from product version info
     * e.g. "AAA BBB-CCC" --> "BBB"
     *
     * @return product info, it is the last blank separated word of the part before the first "-"
     */
    public static String getSimpleProductInfo() {
        // Example: "AAA BBB-CCC" splits on "-" to "AAA BBB", then on blanks to "BBB". An empty
        // property returns "".
        String productInfo = SystemPropertiesEx.get(PRODUCT_MODEL_INFO, EMPTY_STRING);
        if (!TextUtils.isEmpty(productInfo)) {
            String[] arr = productInfo.split("-");
            // Only a value made solely of "-" characters splits to nothing. In that case it is
            // returned unchanged.
            if (arr.length == 0) {
                return productInfo;
            }
            String firstPart = arr[0];
            arr = firstPart.split(BLANK_STRING);
            // An all-blank first part splits to nothing and is returned as is, without
            // upper-casing.
            if (arr.length == 0) {
                return firstPart;
            }
            productInfo = arr[arr.length - 1].toUpperCase(Locale.ROOT);
        }
        return productInfo;
    }

    /**
     * check is Lower Version
     *
     * @return <b>true:</b> if param is lower version
     * <b>false:</b> others
     */
    public static boolean isLowerVersion(String versionStr, int[] newVersion) {
        // Uses the first a.b.c.d run found anywhere in versionStr. If there is no match, the
        // result is false.
        Pattern p = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)");
        Matcher m = p.matcher(versionStr);
        if (m.find()) {
            // The pattern always has 4 groups, so newVersion must have exactly 4 elements. Any
            // other length gives false.
            if (m.groupCount() != newVersion.length) {
                return false;
            }
            for (int i = 0; i < newVersion.length; i++) {
                int value;
                try {
                    // A group too large for an int throws NumberFormatException and yields false.
                    value = Integer.parseInt(m.group(i + 1));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "format version error");
                    return false;
                }
                if (value != newVersion[i]) {
                    return (value < newVersion[i]);
                }
            }
        }
        return false;
    }

    /**
     * judge hisi Platform
     *
     * @return true or false
     */
    public static boolean isHisiPlatform() {
        return HISILICON.equals(getChipType());
    }

    /**
     * judge qualcomm Platform
     *
     * @return true or false
     */
    public static boolean isQcomPlatform() {
        boolean isQcom = false;
        try {
            // The catch covers firmware where this telephony class or method is absent at runtime.
            // Then the result is false.
            isQcom = HwTelephonyManager.getDefault().isQcomPlatform();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "isQcomPlatform error.");
        }
        return isQcom;
    }

    /**
     * judge DRA Platform
     *
     * @return true or false
     */
    public static boolean isDraPlatform() {
        // if ro.build.product which represent product is startwith DRA or DUA
        // and the original EMUI version is EmotionUI_8.0.0,
        // the device return to support platfrom
        if ((SystemPropertiesEx.get(PRODUCT_BUILD_INFO, EMPTY_STRING).startsWith(DRA_PLATFORM)
                || SystemPropertiesEx.get(PRODUCT_BUILD_INFO, EMPTY_STRING).startsWith(DUA_PLATFORM))
                && EMUI_8.equals(CommonUtils.getOriginalEmuiVersionStr())) {
            // The product property is read once for each prefix. Both reads use "" when it is
            // unset.
            return true;
        }
        return false;
    }

    /**
     * judge has new system software version available based on update status value from settings
     *
     * @return true or false.
     */
    public static boolean hasNewSystemSoftwareVersion(Context context) {
        if (context == null) {
            return false;
        }
        // check whether has new version existed
        int status = Settings.Global.getInt(context.getContentResolver(), SYS_VERSION_SETTINGS_KEY, 0);
        return status != 0;
    }

    /**
     * judge isWatch
     *
     * @return true:watch other not
     */
    public static boolean isWatch() {
        // Needs BaseApplication's context to be set before the first call.
        return BaseApplication.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
    }

    /**
     * judge isPhone
     *
     * @return true if the device is neither a tablet nor a watch
     */
    public static boolean isPhone() {
        // Any device that is neither a tablet nor a watch counts as a phone, including unknown
        // types.
        return !isTablet() && !isWatch();
    }

    /**
     * check is odm device.
     *
     * @return return true or false.
     */
    public static boolean isOdmDevice() {
        // False when the property is absent.
        return SystemPropertiesEx.getBoolean(PRODUCT_USE_BRAND, false);
    }

    /**
     * Get manufacturer's short name, from system resources on odm devices, else from app resources.
     *
     * @return manufacturer's short name
     */
    public static String getVendorShortName(Context context) {
        if (context == null) {
            return EMPTY_STRING;
        }
        // On ODM devices this can return "" if the system string is not defined.
        return isOdmDevice() ? getSystemString(context, STRING_MANUFACTURER_CUST)
                : context.getString(R.string.manufacture);
    }

    /**
     * Get manufacturer's full Name, from system resources on odm devices, else from app resources.
     *
     * @return manufacturer's full Name
     */
    public static String getVendorFullName(Context context) {
        if (context == null) {
            return EMPTY_STRING;
        }
        return isOdmDevice() ? getSystemString(context, STRING_MANUFACTURER_FULL_CUST)
                : context.getString(R.string.manufacture_full);
    }

    /**
     * Get manufacturer's tel.
     *
     * @return manufacturer's tel
     */
    public static String getOdmTel() {
        return SystemPropertiesEx.get(PRODUCT_BRAND_TEL, EMPTY_STRING);
    }

    private static String getSystemString(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return EMPTY_STRING;
        }
        Resources resources = Resources.getSystem();
        // getIdentifier returns 0 when no such string exists in the package. That case returns "".
        int id = resources.getIdentifier(name, DEFAULT_TYPE_STRING, DEFAULT_PACKAGE_VALUE);
        if (id <= 0) {
            return EMPTY_STRING;
        }
        // The id comes from system resources but is read through the given context.
        return context.getString(id);
    }
}
