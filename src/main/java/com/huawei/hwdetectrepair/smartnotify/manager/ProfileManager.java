/*
 * Decides whether a notification described by a personality JSON goes out as NORMAL, CHANGE or
 * CANCEL. The personality must first pass NotifyDeviceInfoManager's device check. Its care
 * policies are then tried in list order; a policy can carry user-profile ("up") conditions read
 * through UserProfileUtils and "sp" conditions resolved through HisRequest.getServerLabel.
 * Evaluation leaves the chosen policy and the presence and match flags of each side in instance
 * fields, and getCarePolicy and getProfileUsage read them, so those two are meaningful only after
 * a decision on the same instance.
 */
package com.huawei.hwdetectrepair.smartnotify.manager;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.HisRequest;
import com.huawei.hwdetectrepair.commonlibrary.utils.JsonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.smartnotify.config.CarePolicy;
import com.huawei.hwdetectrepair.smartnotify.config.NotifyDeviceInfo;
import com.huawei.hwdetectrepair.smartnotify.config.Personality;
import com.huawei.hwdetectrepair.smartnotify.utils.NotificationRightsUtils;
import com.huawei.hwdetectrepair.smartnotify.utils.UserProfileUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * profile manager class
 *
 */
public class ProfileManager {
    private static final String TAG = "ProfileManager";

    private static final String COLON = ":";

    private static final String AND = "and";

    private static final String OR = "or";

    private static final String EQ = "eq";

    private static final String NE = "ne";

    private static final String LT = "lt";

    private static final String LE = "le";

    private static final String GT = "gt";

    private static final String GE = "ge";

    private static final String PERSONALITY = "personality";

    private static final String PROFILE_USAGE_NONE = "0";

    private static final String PROFILE_USAGE_UP = "1";

    private static final String PROFILE_USAGE_SP = "2";

    private static final String PROFILE_USAGE_UP_SP = "3";

    public static final int NORMAL = 0;

    public static final int CHANGE = 1;

    private static final int CANCEL = 2;

    private static final int TWO = 2;

    private Context mContext;

    /**
     * Set only when a decision returns NORMAL or CHANGE from the loop; a CANCEL leaves whatever an
     * earlier call stored.
     */
    private CarePolicy mCarePolicy;

    /**
     * Presence flags start false and match flags start true, so a side with no conditions never
     * blocks a match; reset restores exactly these values.
     */
    private boolean mIsHaveUp = false;

    private boolean mIsHaveSp = false;

    private boolean mIsUpMatch = true;

    private boolean mIsSpMatch = true;

    /**
     * constructor
     *
     * @param context context
     */
    public ProfileManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * getProfileUsage
     *
     * @return String
     */
    public String getProfileUsage() {
        // Example: after a CHANGE from a policy with matching up conditions and no sp conditions,
        // isUseUp is true and isUseSp is false, giving "1"; a fresh instance gives "0".
        if (isUseUp() && isUseSp()) {
            return PROFILE_USAGE_UP_SP;
        }

        if (isUseUp()) {
            return PROFILE_USAGE_UP;
        }

        if (isUseSp()) {
            return PROFILE_USAGE_SP;
        }

        return PROFILE_USAGE_NONE;
    }

    /**
     * get decision result from a json holding a personality object
     *
     * @param json json with a personality object
     * @return int
     */
    public int getDecisionResultForLocal(String json) {
        Optional<Personality> personalityOptional = getPersonality(json);
        // A null string, malformed JSON or a missing "personality" object all fall back to NORMAL
        // rather than CANCEL.
        if (!personalityOptional.isPresent()) {
            return NORMAL;
        }

        Personality personality = personalityOptional.get();
        if (!isNotifyEnableForDevice(personality)) {
            return NORMAL;
        }

        List<CarePolicy> carePolicy = personality.getCarePolicy();
        return getDecisionResult(carePolicy);
    }

    /**
     * get decision result
     *
     * @param carePolicies care policies
     * @return int
     */
    int getDecisionResult(List<CarePolicy> carePolicies) {
        // A list that NullUtil.isNull rejects is cancelled before the region check, so this CANCEL
        // applies to non-China versions too.
        if (NullUtil.isNull(carePolicies)) {
            return CANCEL;
        }

        // Outside the China version, every other policy list yields NORMAL and no policy is
        // stored.
        if (!Utils.isChinaVersion()) {
            return NORMAL;
        }

        for (CarePolicy carePolicy : carePolicies) {
            // A policy with neither complete up nor complete sp conditions is unconditional: it is
            // stored and wins at once, and later policies are never examined, so list order
            // decides the outcome.
            if (!isHaveSp(carePolicy) && !isHaveUp(carePolicy)) {
                mCarePolicy = carePolicy;
                return NORMAL;
            }

            if (isCarePolicyMatch(carePolicy)) {
                mCarePolicy = carePolicy;
                return CHANGE;
            } else {
                // Clears the flags a failed policy set, so they do not carry into the next
                // policy's check or into getProfileUsage.
                reset();
            }
        }

        // This only logs; the result is CANCEL whether or not the setting is on.
        if (!NotificationRightsUtils.isMyHwAppPersonalizedRecommendationOpen(mContext)) {
            Log.i(TAG, "user portrait collection is disabled.");
        }
        return CANCEL;
    }

    /**
     * getCarePolicy
     *
     * @return CarePolicy
     */
    public CarePolicy getCarePolicy() {
        return mCarePolicy;
    }

    /**
     * get Personality object
     *
     * @param json json
     * @return Personality
     */
    private Optional<Personality> getPersonality(String json) {
        if (json == null) {
            return Optional.empty();
        }

        Optional<Personality> optional;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getJSONObject throws JSONException when the key is absent or is not an object, and
            // the catch turns that into an empty Optional.
            JSONObject personalityObject = jsonObject.getJSONObject(PERSONALITY);
            optional = JsonUtils.fromJson(personalityObject, Personality.class);
        } catch (JSONException e) {
            optional = Optional.empty();
        }
        return optional;
    }

    /**
     * isNotifyEnableForDevice
     *
     * @param personality Personality
     * @return boolean
     */
    private boolean isNotifyEnableForDevice(Personality personality) {
        if (personality == null) {
            return false;
        }

        String deviceType = personality.getDeviceType();
        String emuiVersion = personality.getEmuiVersion();
        String production = personality.getProduction();
        NotifyDeviceInfo notifyDeviceInfo = new NotifyDeviceInfo(deviceType, emuiVersion, production);
        return NotifyDeviceInfoManager.getInstance(mContext).isNotifyEnableForDevice(notifyDeviceInfo);
    }

    /**
     * whether list is empty
     *
     * @param list list
     * @return boolean
     */
    private boolean isListEmpty(List<String> list) {
        if (NullUtil.isNull(list)) {
            return true;
        }

        // A single entry that NullUtil.isNull rejects makes the whole list count as empty, so that
        // side of the policy is treated as having no conditions.
        for (String str : list) {
            if (NullUtil.isNull(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * whether contain up
     *
     * @param carePolicy carePolicy
     * @return boolean
     */
    private boolean isHaveUp(CarePolicy carePolicy) {
        List<String> upKey = carePolicy.getUpKey();
        List<String> upValue = carePolicy.getUpValue();
        return !isListEmpty(upKey) && !isListEmpty(upValue);
    }

    /**
     * whether carePolicy contains sp
     *
     * @param carePolicy carePolicy
     * @return boolean
     */
    private boolean isHaveSp(CarePolicy carePolicy) {
        List<String> spKey = carePolicy.getSpKey();
        List<String> spValue = carePolicy.getSpValue();
        return !isListEmpty(spKey) && !isListEmpty(spValue);
    }

    /**
     * reset all status
     */
    private void reset() {
        mIsHaveUp = false;
        mIsHaveSp = false;
        mIsUpMatch = true;
        mIsSpMatch = true;
    }

    /**
     * whether carePlicy matches up and sp
     *
     * @param carePolicy carePolicy
     * @return boolean
     */
    private boolean isCarePolicyMatch(CarePolicy carePolicy) {
        // A side without conditions leaves its match flag untouched, which is true after
        // construction or reset, so a policy with only sp conditions is decided by isSpMatch
        // alone.
        if (isHaveUp(carePolicy)) {
            mIsHaveUp = true;
            mIsUpMatch = isUpMatch(carePolicy);
        }

        if (isHaveSp(carePolicy)) {
            mIsHaveSp = true;
            mIsSpMatch = isSpMatch(carePolicy);
        }

        return mIsUpMatch && mIsSpMatch;
    }

    /**
     * 带上UP
     *
     * @return boolean
     */
    private boolean isUseUp() {
        return mIsHaveUp && mIsUpMatch;
    }

    /**
     * 带SP
     *
     * @return boolean
     */
    private boolean isUseSp() {
        return mIsHaveSp && mIsSpMatch;
    }

    /**
     * whether up match
     *
     * @param carePolicy carePolicy
     * @return boolean
     */
    private boolean isUpMatch(CarePolicy carePolicy) {
        boolean result = false;
        List<String> upKeys = carePolicy.getUpKey();
        List<String> upValues = carePolicy.getUpValue();
        // Keys and values pair up by index, so unequal sizes fail the whole side; a join other
        // than "and" or "or", null included, fails it too.
        if (NullUtil.isNull(upKeys) || NullUtil.isNull(upValues) || upKeys.size() != upValues.size()) {
            return result;
        }

        String upJoin = carePolicy.getUpJoin();
        int loops = upKeys.size();
        if (!AND.equals(upJoin) && !OR.equals(upJoin)) {
            return result;
        }

        boolean isMatch = false;
        for (int i = 0; i < loops; i++) {
            String upValue = upValues.get(i);
            // Each value has the form "operator:target", e.g. "ge:30"; a value with no colon or
            // with two, such as "ge:10:20", fails the side.
            String[] upValueInfo = upValue.split(COLON);
            if (upValueInfo.length != TWO) {
                return result;
            }

            String key = upKeys.get(i);
            String value = UserProfileUtils.getUserProfileValue(mContext, key);
            // A key with no stored user-profile value fails the whole side at once, even under an
            // "or" join.
            if (NullUtil.isNull(value)) {
                return result;
            }

            // Results fold left to right. Example: keys ["age","level"], values ["ge:30","eq:2"]
            // and profile values "35" and "1" give true for the first and false for the second, so
            // "and" yields false and "or" yields true. Every key is still read under "or".
            if (i == 0) {
                isMatch = isMatch(value, upValueInfo[1], upValueInfo[0]);
            } else {
                boolean result1 = isMatch(value, upValueInfo[1], upValueInfo[0]);
                if (AND.equals(upJoin)) {
                    isMatch = isMatch && result1;
                } else {
                    isMatch = isMatch || result1;
                }
            }
        }

        result = isMatch;
        return result;
    }

    /**
     * Converts JSON array text into strings, keeping their order; malformed text throws
     * JSONException to the caller.
     */
    private List<String> fromJsonArray(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<String> ret = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            String item = array.getString(i);
            ret.add(item);
        }
        return ret;
    }

    /**
     * whether sp match
     *
     * @param carePolicy carePolicy
     * @return boolean
     */
    private boolean isSpMatch(CarePolicy carePolicy) {
        boolean result = false;
        List<String> spKeys = carePolicy.getSpKey();
        List<String> spValues = carePolicy.getSpValue();
        if (NullUtil.isNull(spKeys) || NullUtil.isNull(spValues) || spKeys.size() != spValues.size()) {
            return result;
        }
        // The keys go out as one JSON array, e.g. ["k1","k2"], and the reply is parsed as a JSON
        // array of the labels that apply.
        String spKeyJson = (new JSONArray(spKeys)).toString();
        String serverLabel = HisRequest.getServerLabel(spKeyJson);
        Log.d(TAG, "serverLabel: " + serverLabel);
        List<String> serverLabels;
        try {
            serverLabels = fromJsonArray(serverLabel);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException");
            return false;
        }
        String[] targetLabeValues = new String[spKeys.size()];
        // For each key, the compared value is the key itself when the server listed it and ""
        // otherwise. With keys ["k1","k2"] and reply ["k1"] the values become ["k1",""], so
        // "eq:k1" passes for the first key and fails for the second.
        for (int i = 0; i < spKeys.size(); i++) {
            if (serverLabels.contains(spKeys.get(i))) {
                targetLabeValues[i] = spKeys.get(i);
            } else {
                targetLabeValues[i] = "";
            }
        }
        List<String> spLableValues = Arrays.asList(targetLabeValues);

        String spJoin = carePolicy.getSpJoin();
        int loops = spKeys.size();
        if (!AND.equals(spJoin) && !OR.equals(spJoin)) {
            return result;
        }

        boolean isMatch = false;
        // Uses the same operator:target format and left-to-right fold as isUpMatch, but an
        // unlisted label compares as "" instead of failing the side.
        for (int i = 0; i < loops; i++) {
            String spValue = spValues.get(i);
            String[] spValueInfo = spValue.split(COLON);
            if (spValueInfo.length != TWO) {
                return result;
            }

            String curSpValue = spLableValues.get(i);
            if (i == 0) {
                isMatch = isMatch(curSpValue, spValueInfo[1], spValueInfo[0]);
            } else {
                boolean result1 = isMatch(curSpValue, spValueInfo[1], spValueInfo[0]);
                if (AND.equals(spJoin)) {
                    isMatch = isMatch && result1;
                } else {
                    isMatch = isMatch || result1;
                }
            }
        }

        result = isMatch;
        return result;
    }

    /**
     * Compares left against right with the named operator; any null argument or an unknown
     * operator gives false.
     */
    private boolean isMatch(String left, String right, String operator) {
        boolean result = false;
        if (left == null || right == null || operator == null) {
            return result;
        }

        int compared = 0;
        try {
            // When both strings parse as numbers, BigDecimal comparison ignores scale, so "1.0" eq
            // "1" is true and "10" gt "9" is true.
            compared = (new BigDecimal(left)).compareTo(new BigDecimal(right));
        } catch (NumberFormatException e1) {
            // If either side is not numeric, including "", the comparison falls back to
            // lexicographic String order, where "10" lt "9" is true.
            compared = left.compareTo(right);
        }

        switch (operator) {
            case EQ:
                result = (compared == 0);
                break;
            case NE:
                result = (compared != 0);
                break;
            case LT:
                result = (compared < 0);
                break;
            case LE:
                result = (compared <= 0);
                break;
            case GT:
                result = (compared > 0);
                break;
            case GE:
                result = (compared >= 0);
                break;
            default:
                return false;
        }

        return result;
    }
}
