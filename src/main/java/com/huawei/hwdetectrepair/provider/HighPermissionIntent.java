package com.huawei.hwdetectrepair.provider;

/**
 * One allowlisted screen that the privileged service may open for a caller: an explicit activity,
 * an action, or a case built by id.
 */
public class HighPermissionIntent {
    /**
     * How the intent for an entry is built.
     */
    public enum IntentType {
        TYPE_ACTION,
        TYPE_CLASSNAME,
        TYPE_OTHER
    }

    private final String mActivityName;

    private final String mPackageName;

    private final String mAction;

    private final IntentType mType;

    /**
     * Creates an entry.
     *
     * @param activityName activity class name, or empty
     * @param packageName package of the activity, or empty
     * @param action intent action, or empty
     * @param type how the intent is built
     */
    public HighPermissionIntent(String activityName, String packageName, String action, IntentType type) {
        mActivityName = activityName;
        mPackageName = packageName;
        mAction = action;
        mType = type;
    }

    public String getActivityName() {
        return mActivityName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getAction() {
        return mAction;
    }

    public IntentType getType() {
        return mType;
    }
}
