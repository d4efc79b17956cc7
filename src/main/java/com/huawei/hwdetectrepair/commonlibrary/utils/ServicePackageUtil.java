/*
 * Builds the package names, intent action strings, deep-link URIs and content-provider URIs that
 * point at one of two service apps. The app is chosen on every call by
 * PlatformUtils.isOdmDevice(). On an ODM device the support-app package, scheme, provider host and
 * permission are used; otherwise the phone-service ones are. No result is cached, so each getter
 * re-reads that flag. Every value comes from a constant template whose %s placeholders are filled
 * by String.format with Locale.ENGLISH, and URI results then go through Uri.parse.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.net.Uri;

import java.util.Locale;

public class ServicePackageUtil {

    private static final String PHONE_SERVICE_PACKAGE = "com.huawei.phoneservice";

    private static final String SUPPORT_APP_PACKAGE = "com.fd.supportapp";

    private static final String PHONE_SERVICE_SCHEME = "hwphoneservice";

    private static final String SUPPORT_APP_SCHEME = "fdsupportapp";

    private static final String SMART_PROVIDER = "smart_provider";

    /**
     * The %s takes the package name, so with the phone-service package this becomes
     * "com.huawei.phoneservice.MORE_SERVICE".
     */
    private static final String SERVICE_ACTION_MORE = "%s.MORE_SERVICE";

    private static final String URI_EXTERNAL_APP = "%s://externalapp/service";

    /**
     * The first %s is the scheme; check item and check id are inserted as given with no URL
     * encoding, so callers must pass values that need no escaping in a query string.
     */
    private static final String URI_SERVICE_REPAIR = "%s://dispatchapp/repair?checkitem=%s&checkId=%s";

    private static final String URI_OTHER_SERVICES_MORE = "%s://dispatchapp/otherservices";

    private static final String URI_OTHER_SERVICES = "%s://dispatchapp/otherservices?checkitem=%s&repair=%s";

    private static final String URI_HARD_WARE_MORE = "%s://dispatchapp/hardwaremore";

    private static final String URI_HOT_LINE = "%s://dispatchapp/hotline";

    /**
     * Only the scheme and the fault code vary; the business category and the "from" marker are
     * fixed in the template.
     */
    private static final String URI_REPAIR_PAGE =
        "%s://dispatchapp/repair-center?businessCategories=2001&faultCode=%s&from=detect_repair";

    private static final String SERVICE_PUSH_NOTIFICATION = "%s.connection.PushNotificationService";

    private static final String FD_SMART_PROVIDER = "fd_smart_provider";

    private static final String FD_SMART_PERMISSION = "com.fd.supportapp.SMART_NOTIFY_ACCESS";

    private static final String SMART_PERMISSION = "com.huawei.hwdetectrepair.SMART_NOTIFY_ACCESS";

    /**
     * The provider templates take the authority from getProviderHost, not the deep-link scheme.
     */
    private static final String PROVIDER_PRIVACY_STATE = "content://%s/privicestate";

    private static final String PROVIDER_OOBE_PRIVACY_STATE = "content://%s/oobeprivacestate";

    private static final String PROVIDER_SITE_INFO_STATE = "content://%s/siteinfostate";

    /**
     * The second %s becomes the final path segment, filled from the insnName argument.
     */
    private static final String PROVIDER_HI_CARE_STATE = "content://%s/hicarestate/%s";

    private static final String PROVIDER_SMART_ABILITY_SET = "content://%s/smartabilityset";

    private ServicePackageUtil() {
    }

    public static String getPackageName() {
        // The same ODM test drives getScheme, getProviderHost and getSmartPermission, so all four
        // values always refer to the same app.
        return PlatformUtils.isOdmDevice() ? SUPPORT_APP_PACKAGE : PHONE_SERVICE_PACKAGE;
    }

    public static String getMoreServiceAction() {
        return String.format(Locale.ENGLISH, SERVICE_ACTION_MORE, getPackageName());
    }

    public static String getPushNotificationService() {
        return String.format(Locale.ENGLISH, SERVICE_PUSH_NOTIFICATION, getPackageName());
    }

    public static Uri getExternalAppUri() {
        return Uri.parse(String.format(Locale.ENGLISH, URI_EXTERNAL_APP, getScheme()));
    }

    public static Uri getHotLineUri() {
        return Uri.parse(String.format(Locale.ENGLISH, URI_HOT_LINE, getScheme()));
    }

    public static Uri getServiceRepairUri(String checkItem, String checkId) {
        return Uri.parse(String.format(Locale.ENGLISH, URI_SERVICE_REPAIR, getScheme(), checkItem, checkId));
    }

    public static Uri getOtherServiceUri() {
        return Uri.parse(String.format(Locale.ENGLISH, URI_OTHER_SERVICES_MORE, getScheme()));
    }

    /**
     * Unlike the no-argument overload, this one adds the checkitem and repair query parameters to
     * the otherservices path.
     */
    public static Uri getOtherServiceUri(String checkItem, String repair) {
        return Uri.parse(String.format(Locale.ENGLISH, URI_OTHER_SERVICES, getScheme(), checkItem, repair));
    }

    public static Uri getHardWareMoreUri() {
        return Uri.parse(String.format(Locale.ENGLISH, URI_HARD_WARE_MORE, getScheme()));
    }

    public static Uri getRepairPageUri(String faultCode) {
        return Uri.parse(String.format(Locale.ENGLISH, URI_REPAIR_PAGE, getScheme(), faultCode));
    }

    public static Uri getPrivacyStateUri() {
        return Uri.parse(String.format(Locale.ENGLISH, PROVIDER_PRIVACY_STATE, getProviderHost()));
    }

    public static Uri getOobePrivacyStateUri() {
        return Uri.parse(String.format(Locale.ENGLISH, PROVIDER_OOBE_PRIVACY_STATE, getProviderHost()));
    }

    public static Uri getSiteInfoStateUri() {
        return Uri.parse(String.format(Locale.ENGLISH, PROVIDER_SITE_INFO_STATE, getProviderHost()));
    }

    public static Uri getHiCareStateUri(String insnName) {
        return Uri.parse(String.format(Locale.ENGLISH, PROVIDER_HI_CARE_STATE, getProviderHost(), insnName));
    }

    public static Uri getSmartAbilitySetUri() {
        return Uri.parse(String.format(Locale.ENGLISH, PROVIDER_SMART_ABILITY_SET, getProviderHost()));
    }

    public static String getSmartPermission() {
        // Pairs with getProviderHost: the permission name switches on the same flag as the
        // provider authority.
        return PlatformUtils.isOdmDevice() ? FD_SMART_PERMISSION : SMART_PERMISSION;
    }

    private static String getScheme() {
        return PlatformUtils.isOdmDevice() ? SUPPORT_APP_SCHEME : PHONE_SERVICE_SCHEME;
    }

    private static String getProviderHost() {
        return PlatformUtils.isOdmDevice() ? FD_SMART_PROVIDER : SMART_PROVIDER;
    }

    public static Uri getCompleteUri(String uriTypeStr) {
        // uriTypeStr must hold at most one format specifier, which receives the provider host. A
        // second specifier makes String.format throw for the missing argument, and a literal
        // percent sign must be written as %%.
        return Uri.parse(String.format(Locale.ENGLISH, uriTypeStr, getProviderHost()));
    }
}
