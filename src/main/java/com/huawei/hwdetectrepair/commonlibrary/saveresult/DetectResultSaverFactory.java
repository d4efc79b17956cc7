package com.huawei.hwdetectrepair.commonlibrary.saveresult;

/**
 * Detect Result Saver factory class
 */
public class DetectResultSaverFactory {
    private DetectResultSaverFactory() {
    }

    /**
     * Create an instance of DetectResultSaver based on the detection Type and return it.
     *
     * @param detectType detect Type
     * @return DetectResultSaver
     */
    public static DetectResultSaver getDetectResultSaver(int detectType) {
        DetectResultSaver detectResultSaver;
        switch (detectType) {
            case DdtResultSaver.SELF_DETECTION_TYPE:
                detectResultSaver = SelfResultSaver.getSelfSaverInstance();
                break;
            case DdtResultSaver.REMOTE_DETECTION_TYPE:
                detectResultSaver = RemoteResultSaver.getRemoteInstance();
                break;
            case DdtResultSaver.SIDE_DETECTION_TYPE:
                detectResultSaver = FieldResultSaver.getFieldResultInstance();
                break;
            case 3:
                detectResultSaver = SmartNotifyResultSaver.getSmartNotifyResultInstance();
                break;
            default:
                detectResultSaver = DetectResultSaver.getInstance();
        }
        return detectResultSaver;
    }
}
