package android.app.mtm.iaware;

/**
 * Stand-in for the vendor framework's filter of start-up settings: the policies and show flags that
 * a query of the multi-task service keeps (null keeps all).
 */
public class HwAppStartupSettingFilter {
    private int[] mPolicy;

    private int[] mShow;

    public HwAppStartupSettingFilter setPolicy(int[] policy) {
        mPolicy = policy;
        return this;
    }

    public HwAppStartupSettingFilter setShow(int[] show) {
        mShow = show;
        return this;
    }

    public int[] getPolicy() {
        return mPolicy;
    }

    public int[] getShow() {
        return mShow;
    }
}
