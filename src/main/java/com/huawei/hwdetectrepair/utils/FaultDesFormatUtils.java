/*
 * Turns a SelfDetectResult into the text shown for its fault and the text shown for its advice. On
 * the fault side, formatFaultDes takes the string resource at getFaultDes(), or a built-in text
 * for two fault ids when that string is empty. It then fills any "%1$d" or "%s" placeholder. The
 * values come from the fault extra data or are fixed numbers chosen by fault id, and a trailing
 * "%1$s" is removed at the end. On the advice side, formatAdvicesDes takes the resource at
 * getAdviseDes() and fills its placeholders using the suggestion id and the advice extra data. If
 * that gives nothing, it falls back to a customized advice. All members are static and keep no
 * state between calls.
 */
package com.huawei.hwdetectrepair.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingFormatArgumentException;
import java.util.Optional;

public class FaultDesFormatUtils {
    private static final String TAG = "FaultDesFormatUtils";

    /**
     * Placeholders are found by plain substring search. "%1$s" does not contain "%s", so a
     * description whose only placeholder is "%1$s" takes the last branch of formatFaultDes, and
     * formatDescription then cuts that placeholder off.
     */
    private static final String STRING_VAL_STR_FIRST = "%1$s";

    private static final String STRING_VAL_STR_S = "%s";

    private static final String STRING_VAL_INT_FIRST = "%1$d";

    private static final String STRING_VAL_STR_SECOND = "%2$s";

    /**
     * FAULT_PARAM_SIZE is the least number of fault extra values formatFaultDescriptionStr
     * accepts. ADVICE_PARAM_SIZE is the exact number of advice extra values getCallSetDesc
     * requires.
     */
    private static final int FAULT_PARAM_SIZE = 1;

    private static final int ADVICE_PARAM_SIZE = 2;

    private static final int ADVICE_PARAM_SECOND = 2;

    private static final int ADVICE_PARAM_THIRD = 3;

    private static final int INDEX_FIRST = 0;

    private static final int INDEX_SECOND = 1;

    private static final String EMPTY_STRING = "";

    /**
     * The STRING_FORMAT_PARAMS values that are used here are passed as literal format arguments,
     * not as counts. For example, 2 goes to getHandleData, and 1, 4 and 8 go to the
     * 504001020/504001026 advice.
     */
    private static final int STRING_FORMAT_PARAMS2 = 2;

    private static final int STRING_FORMAT_PARAMS3 = 3;

    private static final int STRING_FORMAT_PARAMS8 = 8;

    private static final int STRING_FORMAT_PARAMS4 = 4;

    /**
     * Fault description ids that getFaultDesWithIntParam routes to one of its three formatting
     * branches.
     */
    private static final String FAULT_804001008 = "804001008";

    private static final String FAULT_804001009 = "804001009";

    private static final String FAULT_804003003 = "804003003";

    private static final String FAULT_804003030 = "804003030";

    private static final String FAULT_804001013 = "804001013";

    private static final String FAULT_804001018 = "804001018";

    private static final String FAULT_804001020 = "804001020";

    private static final String FAULT_804002018 = "804002018";

    private static final String FAULT_804002019 = "804002019";

    private static final String FAULT_804002020 = "804002020";

    private static final String FAULT_804002021 = "804002021";

    private static final String FAULT_804002030 = "804002030";

    private static final String FAULT_804003020 = "804003020";

    private static final String FAULT_804103003 = "804103003";

    private static final String FAULT_804103005 = "804103005";

    private static final String FAULT_804103007 = "804103007";

    private static final String FAULT_804001014 = "804001014";

    private static final String FAULT_804001024 = "804001024";

    private static final String FAULT_804001026 = "804001026";

    private static final String FAULT_804002023 = "804002023";

    private static final String FAULT_804002024 = "804002024";

    private static final String FAULT_804002025 = "804002025";

    private static final String FAULT_804002026 = "804002026";

    private static final String FAULT_804002031 = "804002031";

    private static final String FAULT_804003024 = "804003024";

    private static final String FAULT_804103004 = "804103004";

    private static final String FAULT_804103006 = "804103006";

    private static final String FAULT_804103008 = "804103008";

    /**
     * Suggestion ids compared in getAdvisesWithSuggestion and getAdviseDesString to pick how the
     * advice text is built.
     */
    private static final String ADV_504001020 = "504001020";

    private static final String ADV_504001026 = "504001026";

    private static final String ADV_504003003 = "504003003";

    private static final String ADV_516001003 = "516001003";

    private static final String ADV_516002003 = "516002003";

    private static final String ADV_516003005 = "516003005";

    private static final String ADV_516003006 = "516003006";

    private static final String ADV_516003007 = "516003007";

    private static final String ADV_518001001 = "518001001";

    private static final String ADV_518003001 = "518003001";

    private static final String ADV_530001001 = "530001001";

    private static final String ADV_530001006 = "530001006";

    private static final String ADV_530001007 = "530001007";

    private static final String ADV_530001009 = "530001009";

    private static final String ADV_530001025 = "530001025";

    private static final String ADV_542001001 = "542001001";

    private static final String ADV_542002003 = "542002003";

    private static final String ADV_544001001 = "544001001";

    private static final String ADV_544002001 = "544002001";

    private static final String ADV_545001001 = "545001001";

    private static final String ADV_545002002 = "545002002";

    private static final String ADV_545003002 = "545003002";

    private static final String ADV_545004002 = "545004002";

    private static final String ADV_545005002 = "545005002";

    private static final String ADV_545006005 = "545006005";

    private static final String ADV_547001025 = "547001025";

    private static final String ADV_547001054 = "547001054";

    private static final String ADV_547001085 = "547001085";

    private static final String ADV_547001086 = "547001086";

    private static final String ADV_547001087 = "547001087";

    private static final String ADV_547001088 = "547001088";

    private static final String ADV_547001089 = "547001089";

    private static final String ADV_547001090 = "547001090";

    private static final String ADV_547001091 = "547001091";

    private static final String ADV_548001006 = "548001006";

    private static final String ADV_548001020 = "548001020";

    /**
     * Fault description ids compared in getFaultDesWithStringParam.
     */
    private static final String FAULT_847001025 = "847001025";

    private static final String FAULT_847001054 = "847001054";

    private static final String FAULT_847001085 = "847001085";

    private static final String FAULT_847001086 = "847001086";

    private static final String FAULT_847001087 = "847001087";

    private static final String FAULT_847001088 = "847001088";

    private static final String FAULT_847001089 = "847001089";

    private static final String FAULT_847001090 = "847001090";

    private static final String FAULT_847001091 = "847001091";

    /**
     * Suggestion ids for which formatStabilityCustomerAdvice returns an empty string without
     * looking up any advice.
     */
    private static final String[] DEFAULT_SELF_RELIABILITY = new String[] {
            "501000019",
            "501000020",
            "501000021",
            "501000025",
            "501000027",
            "501000028",
            "501000029",
            "501000030",
            "501000031",
            "501000032",
            "501000033",
            "501000034",
            "501000035",
            "501000036",
            "501000037",
            "501000038",
            "501000039",
            "501000041",
            "501003005",
            "501000042"
    };

    private FaultDesFormatUtils() {
    }

    /**
     * Returns the fault description for the result with its placeholders filled or removed. A
     * missing resource yields an empty string, or the customized fault text for the two ids
     * handled in getCustomizedFault.
     */
    public static String formatFaultDes(SelfDetectResult detectResult, Context context) {
        String faultStrRes = getFaultDescription(context, detectResult);
        // The "%1$d" check comes first, so a text holding both "%1$d" and "%s" is treated as an
        // int template.
        if (faultStrRes.contains(STRING_VAL_INT_FIRST)) {
            try {
                faultStrRes = getFaultDesWithIntParam(faultStrRes, detectResult, context);
            } catch (MissingFormatArgumentException ex) {
                Log.e(TAG, "MissingFormatArgumentException");
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, "IllegalArgumentException");
            }
        } else if (faultStrRes.contains(STRING_VAL_STR_S)) {
            // Without extra data there is no string value to insert, so the template is returned
            // with only a trailing "%1$s" stripped.
            if (NullUtil.isNull(detectResult.getFaultExtraData())) {
                return formatDescription(faultStrRes);
            }
            faultStrRes = getFaultDesWithStringParam(faultStrRes, detectResult);
        } else {
            return formatDescription(faultStrRes);
        }
        return formatDescription(faultStrRes);
    }

    /**
     * Fills the "%s" placeholder with the first fault extra value for the listed ids, using
     * English locale rules. Any other id gets the template back unchanged.
     */
    private static String getFaultDesWithStringParam(String faultStrRes, SelfDetectResult detectResult) {
        String id = detectResult.getFaultDescriptionId();
        switch (id) {
            case FAULT_847001025:
            case FAULT_847001054:
            case FAULT_847001085:
            case FAULT_847001087:
            case FAULT_847001088:
            case FAULT_847001089:
            case FAULT_847001090:
            case FAULT_847001091:
                String param = detectResult.getFaultExtraData().get(0);
                return String.format(Locale.ENGLISH, faultStrRes, param);
            default:
                return faultStrRes;
        }
    }

    /**
     * Picks the int argument by fault id. The first group parses it from the fault extra data. The
     * second group passes the constant 2, and the third group passes the constant 1. Unlisted ids
     * keep the template as is.
     */
    private static String getFaultDesWithIntParam(String faultStrRes, SelfDetectResult detectResult, Context context)
            throws IllegalArgumentException {
        String id = detectResult.getFaultDescriptionId();
        switch (id) {
            case FAULT_804003003:
            case FAULT_804003030:
            case FAULT_804001008:
            case FAULT_804001009:
                return formatFaultDescriptionStr(context, detectResult, faultStrRes);
            case FAULT_804003024:
            case FAULT_804002031:
            case FAULT_804103008:
            case FAULT_804103006:
            case FAULT_804103004:
            case FAULT_804002026:
            case FAULT_804002025:
            case FAULT_804002024:
            case FAULT_804002023:
            case FAULT_804001026:
            case FAULT_804001024:
            case FAULT_804001014:
                // Both this call and the one below re-read the resource from getFaultDes() instead
                // of using faultStrRes, so the fixed number is the only value inserted.
                return getHandleData(detectResult, STRING_FORMAT_PARAMS2, context);
            case FAULT_804103007:
            case FAULT_804103005:
            case FAULT_804103003:
            case FAULT_804003020:
            case FAULT_804002030:
            case FAULT_804002021:
            case FAULT_804002020:
            case FAULT_804002019:
            case FAULT_804002018:
            case FAULT_804001020:
            case FAULT_804001018:
            case FAULT_804001013:
                return getHandleData(detectResult, INDEX_SECOND, context);
            default:
                return faultStrRes;
        }
    }

    /**
     * Removes a placeholder only when it is the very end of the text. For example, "Fault: %1$s"
     * becomes "Fault: ", while "%1$s found" is left alone.
     */
    private static String formatDescription(String faultStrRes) {
        if (faultStrRes.endsWith(STRING_VAL_STR_FIRST)) {
            int pos = faultStrRes.lastIndexOf(STRING_VAL_STR_FIRST);
            if (pos >= 0) {
                faultStrRes = faultStrRes.substring(0, pos);
            }
        }
        return faultStrRes;
    }

    /**
     * Formats the fault description resource with the single int given as result. If the raw text
     * ends in "%2$s", an empty string is supplied for it so that placeholder disappears instead of
     * raising a missing-argument error.
     */
    public static String getHandleData(SelfDetectResult detectResult, int result, Context context) {
        if (context.getString(detectResult.getFaultDes()).endsWith(STRING_VAL_STR_SECOND)) {
            return context.getString(detectResult.getFaultDes(), result, EMPTY_STRING);
        }
        return context.getString(detectResult.getFaultDes(), result);
    }

    /**
     * Formats the fault description with ints parsed from the fault extra data. Too few values or
     * a non-numeric value returns the unformatted template instead of throwing.
     */
    private static String formatFaultDescriptionStr(Context context, SelfDetectResult detectResult, String faultStrRes) {
        List<String> faultParameters = detectResult.getFaultExtraData();
        if (faultParameters == null || faultParameters.size() < FAULT_PARAM_SIZE) {
            Log.e(TAG, "fault parameters data error.");
            return faultStrRes;
        }
        try {
            int faultDes = detectResult.getFaultDes();
            // This trailing "%2$s" check runs before the 804001009 branch, so even that id then
            // gets only the first value plus an empty string.
            if (context.getString(faultDes).endsWith(STRING_VAL_STR_SECOND)) {
                return context.getString(
                        faultDes, Integer.parseInt(faultParameters.get(INDEX_FIRST)), EMPTY_STRING);
            }

            if (FAULT_804001009.equals(detectResult.getFaultDescriptionId())) {
                if (faultParameters.size() <= INDEX_SECOND) {
                    Log.e(TAG, "fault parameters data error.");
                    return faultStrRes;
                }
                // 804001009 takes two ints. For example, extra data ["30", "5"] yields
                // getString(faultDes, 30, 5).
                return context.getString(faultDes, Integer.parseInt(faultParameters.get(INDEX_FIRST)),
                        Integer.parseInt(faultParameters.get(INDEX_SECOND)));
            } else {
                return context.getString(faultDes, Integer.parseInt(faultParameters.get(INDEX_FIRST)));
            }
        } catch (NumberFormatException ex) {
            Log.e(TAG, "formatFaultDescriptionStr number ex");
            return faultStrRes;
        }
    }

    /**
     * Returns an empty string for a null result. When the advice resource cannot be found, the
     * text falls back to getCustomizedAdvice.
     */
    public static String formatAdvicesDes(SelfDetectResult detectResult, Context context) {
        if (detectResult == null) {
            return EMPTY_STRING;
        }
        String advicesStrRes = EMPTY_STRING;
        try {
            advicesStrRes = context.getString(detectResult.getAdviseDes());
        } catch (Resources.NotFoundException ex) {
            Log.e(TAG, "data error!");
        }

        // Only templates with a "%1$d" or "%1$s" placeholder are reworked, and only when a
        // suggestion id exists. Otherwise the resource text is returned as read, placeholders
        // included.
        if (advicesStrRes.contains(STRING_VAL_INT_FIRST) || advicesStrRes.contains(STRING_VAL_STR_FIRST)) {
            if (detectResult.getSuggestionId() != null) {
                // An empty Optional becomes null here, and TextUtils.isEmpty treats that as empty,
                // so the customized advice is used.
                advicesStrRes = getAdvisesWithSuggestion(detectResult, context).orElse(null);
            }
        }

        return TextUtils.isEmpty(advicesStrRes) ? getCustomizedAdvice(context, detectResult) : advicesStrRes;
    }

    /**
     * Gives no advice for a missing suggestion id or one listed in DEFAULT_SELF_RELIABILITY.
     * Otherwise it defers to formatAdvicesDes.
     */
    public static String formatStabilityCustomerAdvice(SelfDetectResult detectResult, Context context) {
        if (detectResult == null || TextUtils.isEmpty(detectResult.getSuggestionId())) {
            return EMPTY_STRING;
        }
        if (Arrays.asList(DEFAULT_SELF_RELIABILITY).contains(detectResult.getSuggestionId())) {
            return EMPTY_STRING;
        }
        return formatAdvicesDes(detectResult, context);
    }

    /**
     * Starts from the text chosen by getOrderString, then overrides it for three suggestion groups
     * with a formatted version. Any other id keeps that starting text, which is empty for ids that
     * getAdviseDesString does not list.
     */
    private static Optional<String> getAdvisesWithSuggestion(SelfDetectResult detectResult, Context context) {
        String advicesStrRes = getOrderString(context, detectResult);
        String suggestionsId = detectResult.getSuggestionId();
        switch (suggestionsId) {
            case ADV_547001089:
                // 547001089 is also listed in getAdviseDesString, but this override replaces that
                // unformatted text with one filled with 1 and 2.
                advicesStrRes = context.getString(detectResult.getAdviseDes(), INDEX_SECOND, STRING_FORMAT_PARAMS2);
                break;
            case ADV_504003003:
                // A failed lookup yields null, which the caller turns into the customized advice
                // fallback.
                advicesStrRes = getCallSetDesc(context, detectResult).orElse(null);
                break;
            case ADV_504001026:
            case ADV_504001020:
                // The advice is filled with the fixed values 1, 4 and 8, not with extra data.
                advicesStrRes = context.getString(
                        detectResult.getAdviseDes(), INDEX_SECOND, STRING_FORMAT_PARAMS4, STRING_FORMAT_PARAMS8);
                break;
            default:
                break;
        }
        return Optional.ofNullable(advicesStrRes);
    }

    /**
     * Needs exactly two advice extra values. Otherwise it logs and returns empty.
     */
    private static Optional<String> getCallSetDesc(Context context, SelfDetectResult detectResult) {
        if (context == null || detectResult == null) {
            return Optional.empty();
        }

        List<String> advicesParameters = detectResult.getAdviceExtraData();
        if (advicesParameters == null || advicesParameters.size() != ADVICE_PARAM_SIZE) {
            Log.d(TAG, "advices params data error.");
            return Optional.empty();
        }

        return getAdviseFromRes(context, detectResult, advicesParameters);
    }

    private static Optional<String> getAdviseFromRes(
            Context context, SelfDetectResult detectResult, List<String> advicesParameters) {
        if (advicesParameters.size() > INDEX_FIRST && advicesParameters.size() > INDEX_SECOND) {
            try {
                // Both values must parse as ints, for example ["3", "10"] gives
                // getString(adviseDes, 3, 10). A parse failure is logged and ends in the empty
                // Optional below.
                return Optional.ofNullable(context.getString(detectResult.getAdviseDes(),
                        Integer.parseInt(advicesParameters.get(INDEX_FIRST)),
                        Integer.parseInt(advicesParameters.get(INDEX_SECOND))));
            } catch (NumberFormatException ex) {
                Log.e(TAG, "getCallSetDesc number error");
            }
        }
        return Optional.empty();
    }

    /**
     * Guards the lookup so that a null context, result or suggestion id yields an empty string.
     */
    private static String getOrderString(Context context, SelfDetectResult detectResult) {
        if (context != null && detectResult != null && detectResult.getSuggestionId() != null) {
            return getAdviseDesString(context, detectResult, EMPTY_STRING);
        }
        return EMPTY_STRING;
    }

    /**
     * advicesStrRes is the default returned for ids not in the switch. getOrderString passes an
     * empty string for it.
     */
    private static String getAdviseDesString(Context context, SelfDetectResult detectResult, String advicesStrRes) {
        String suggestionsId = detectResult.getSuggestionId();
        switch (suggestionsId) {
            case ADV_548001020:
            case ADV_547001090:
            case ADV_547001089:
            case ADV_547001086:
            case ADV_547001054:
            case ADV_547001025:
            case ADV_518003001:
            case ADV_518001001:
                // This returns the raw resource text with its placeholders unfilled.
                // getAdvisesWithSuggestion formats only 547001089 from this group.
                advicesStrRes = context.getString(detectResult.getAdviseDes());
                break;
            case ADV_530001025:
            case ADV_530001009:
            case ADV_530001007:
            case ADV_530001006:
                // These four suggestion ids all share the one advice_530001029 text.
                advicesStrRes = context.getString(R.string.advice_530001029);
                break;
            case ADV_530001001:
                advicesStrRes = EMPTY_STRING;
                break;
            default:
                break;
        }
        return advicesStrRes;
    }

    /**
     * Supplies advice for the two charging fault ids whose resource text may be empty. Any other
     * id, or a null argument, gives an empty string.
     */
    private static String getCustomizedAdvice(Context context, SelfDetectResult result) {
        String advice = EMPTY_STRING;
        if (context == null || result == null) {
            return advice;
        }

        String faultId = result.getFaultDescriptionId();
        if (faultId == null) {
            return advice;
        }
        switch (faultId) {
            case "820001091":
            case "820001094":
                // The ODM variant of the wired-charging advice is chosen when PlatformUtils
                // reports an ODM device.
                advice = context.getString(
                    PlatformUtils.isOdmDevice() ? R.string.dt_mmi_charging_wired_advice_odm :
                        R.string.dt_mmi_charging_wired_advice);
                break;
            default:
                break;
        }
        return advice;
    }

    /**
     * Reads the fault description resource. A missing resource or an empty text falls back to
     * getCustomizedFault.
     */
    private static String getFaultDescription(Context context, SelfDetectResult result) {
        String faultDescription = EMPTY_STRING;
        if (result == null) {
            return faultDescription;
        }
        try {
            faultDescription = context.getString(result.getFaultDes());
        } catch (Resources.NotFoundException ex) {
            Log.e(TAG, "data error!");
        }
        return TextUtils.isEmpty(faultDescription)
                ? getCustomizedFault(context, result) : faultDescription;
    }

    private static String getCustomizedFault(Context context, SelfDetectResult result) {
        String faultDescription = EMPTY_STRING;
        if (context == null || result == null) {
            return faultDescription;
        }
        String faultId = result.getFaultDescriptionId();
        if (faultId == null) {
            return faultDescription;
        }
        // The shared "feature faulty" text is read once and passed as the format argument to both
        // charging result strings.
        String commonFeatureFaulty = context.getString(R.string.dt_common_feature_faulty);
        switch (faultId) {
            case "820001091":
                faultDescription = context.getString(R.string.dt_mmi_charging_result,
                        commonFeatureFaulty);
                break;
            case "820001094":
                faultDescription = context.getString(R.string.dt_mmi_charging_quick_result, commonFeatureFaulty);
                break;
            default:
                Log.d(TAG, "other faultid");
                break;
        }
        return faultDescription;
    }
}
