package android.securitydiagnose;

/**
 * Stand-in for the vendor framework's security diagnosis manager, which asks the device's trusted
 * environment for the root and integrity status. Off a device there is no such environment: every
 * status is unknown (-1), which matches no condition the callers test for.
 */
public class HwSecurityDiagnoseManager {
    private static final int STATUS_UNKNOWN = -1;

    private static final HwSecurityDiagnoseManager INSTANCE = new HwSecurityDiagnoseManager();

    private HwSecurityDiagnoseManager() {
    }

    public static HwSecurityDiagnoseManager getInstance() {
        return INSTANCE;
    }

    public int getRootStatusSync() {
        return STATUS_UNKNOWN;
    }

    public int getStpStatusByCategory(int category, boolean isInDetail, boolean isNeedPolicy,
        StpExtraStatusInfo info) {
        return STATUS_UNKNOWN;
    }

    /**
     * Receives the detailed status text of a category.
     */
    public static class StpExtraStatusInfo {
        private final StringBuffer mBuffer = new StringBuffer();

        public StringBuffer getStpExtraStatusBuffer() {
            return mBuffer;
        }
    }
}
