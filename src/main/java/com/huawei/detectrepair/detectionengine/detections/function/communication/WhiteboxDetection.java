package com.huawei.detectrepair.detectionengine.detections.function.communication;

import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Start communication and audio detection's items.
 *
 */
public class WhiteboxDetection {

    private static final String WHITEBOX_DATA_NODE = "WhiteboxData";

    /**
     * Starts true and is only ever set to false. Once any whitebox fails, it stays false for this
     * object, across both start methods.
     */
    private boolean mIsSuccess = true;

    /**
     * Start 3A communication detection, add detection's items and save detection result information.
     *
     * @param chartId chart id
     */
    public void startCommunicationDetection(String chartId) {
        // The order of adding here sets the order of child nodes under WhiteboxData.
        List<AbsWhitebox> valueList = new ArrayList<>(WhiteboxConst.INT_SIZE_8);
        valueList.add(new WhiteboxCallDrop());
        valueList.add(new WhiteboxLostSignal());
        valueList.add(new WhiteboxSlowInternet());
        valueList.add(new WhiteboxWeakSignal());
        startDetection(chartId, valueList);
    }

    /**
     * Start 3A audio detection, add detection's items and save detection result information.
     *
     * @param chartId chart id
     */
    public void startAudioDetection(String chartId) {
        List<AbsWhitebox> valueList = new ArrayList<>(WhiteboxConst.INT_SIZE_8);
        valueList.add(new WhiteboxNoDelivery());
        startDetection(chartId, valueList);
    }

    /**
     * Get detection result status.
     *
     * @return detection sign of success
     */
    public boolean isSuccess() {
        return mIsSuccess;
    }


    private void startDetection(String chartId, List<AbsWhitebox> valueList) {
        XmlNode whiteboxDataChartXmlNode = new XmlNode(WHITEBOX_DATA_NODE);
        // begin whitebox detection
        DetectResultSaverFactory.getDetectResultSaver(Utils.getDetectionFlag());
        for (AbsWhitebox whitebox : valueList) {
            whitebox.start();
            // The status is read only after start(), so it reflects this run.
            if (!whitebox.getDetectionStatus()) {
                mIsSuccess = false;
            }
            whiteboxDataChartXmlNode.addChild(whitebox.getXmlNode());
        }
        // The whole chart is added once, after every whitebox has run.
        DetectResultSaverFactory.getDetectResultSaver(Utils.getDetectionFlag())
                .addExtraChart(chartId, whiteboxDataChartXmlNode);
    }
}
