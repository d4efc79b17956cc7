package android.app.mtm.iaware;

import java.util.Arrays;

/**
 * Stand-in for the vendor framework's start-up setting of one app, as the multi-task (iAware)
 * service keeps it: per kind of start-up, a policy, who modified it, and whether it is shown.
 */
public class HwAppStartupSetting {
    private static final int UNSET = -1;

    private final String mPackageName;

    private final int[] mPolicy;

    private final int[] mModifier;

    private final int[] mShow;

    public HwAppStartupSetting(String packageName, int[] policy, int[] modifier, int[] show) {
        mPackageName = packageName;
        mPolicy = policy == null ? new int[0] : Arrays.copyOf(policy, policy.length);
        mModifier = modifier == null ? new int[0] : Arrays.copyOf(modifier, modifier.length);
        mShow = show == null ? new int[0] : Arrays.copyOf(show, show.length);
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * The policy of one kind of start-up; -1 when that kind is not set.
     */
    public int getPolicy(int type) {
        return type >= 0 && type < mPolicy.length ? mPolicy[type] : UNSET;
    }
}
