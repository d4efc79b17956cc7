/*
 * Turns a subclass's chart data into a JSON string and wraps it in an XML node. Subclasses supply
 * the fault id, the name and the chart data. start must run before getXmlNode, because getXmlNode
 * only reads the string that start stored and otherwise sets null text.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;
import com.huawei.hwdetectrepair.commonlibrary.utils.JsonUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

abstract class AbsWhitebox {
    private static final String WHITEBOX_SUB_DATA = "WhiteboxData";
    private static final String ATTRIBUTE_NAME = "name";
    private static final String FAULT_ID_STRING = "fault_id";
    private static final String X_AXIS_LABEL = "x_axis_label";
    private static final String Y_AXIS_LABEL = "y_axis_label";
    private static final String DATA_STRING = "data";
    /**
     * Starts true and changes only through setDetectionStatus; neither start nor getXmlNode reads
     * it.
     */
    private boolean mIsSuccess = true;
    private String mResult;

    public boolean getDetectionStatus() {
        return mIsSuccess;
    }

    public void setDetectionStatus(boolean isSuccess) {
        this.mIsSuccess = isSuccess;
    }

    abstract Map<String, String[]> getResultConfig();

    abstract String getFaultId();

    abstract String getName();

    abstract List getChartData();

    protected void init() {
    }

    public void start() {
        // init runs before any abstract getter, so state that a subclass prepares there is ready
        // when getFaultId and getChartData are called.
        init();
        // LinkedHashMap keeps insertion order, so the JSON keys come out as fault_id,
        // x_axis_label, y_axis_label, then data.
        Map<String, Object> result = new LinkedHashMap<>(8);
        result.put(FAULT_ID_STRING, getFaultId());
        result.put(X_AXIS_LABEL, BaseApplication.getAppContext().getString(R.string.whitebox_start_time));
        result.put(Y_AXIS_LABEL, BaseApplication.getAppContext().getString(R.string.whitebox_times));
        result.put(DATA_STRING, getChartData());
        this.mResult = JsonUtils.mapToJSONObject(result).toString();
    }

    public XmlNode getXmlNode() {
        String name = getName();
        XmlNode childNode = new XmlNode(WHITEBOX_SUB_DATA);
        childNode.setText(mResult);
        childNode.addAttribute(ATTRIBUTE_NAME, name);
        return childNode;
    }
}
