/*
 * When the result saver asks for extra XML content, this listener turns each non-null
 * DetectionResult into a DetectItemResultNode and writes it straight into the given serializer.
 * Results are written in list order. The DetectResultSaver passed to the constructor is not
 * stored. An IOException while writing one result is logged and the loop moves on to the next one.
 */
package com.huawei.hwdetectrepair.taskmanageradapter.saveresult;

import com.huawei.diagnosis.pluginsdk.DetectionResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.taskmanager.xmlresult.node.DetectItemResultNode;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 用来把测试结果列表序列化到结果XML中
 */
public class OnAddDetectionResultListListener implements DetectResultSaver.OnAddExtraXmlResultListener {

    private static final String TAG = "OnAddDetectionResultListListener";

    /**
     * Kept as the caller's list. A null or empty list writes nothing.
     */
    private List<DetectionResult> mDetectionResultList;

    public OnAddDetectionResultListListener(List<DetectionResult> detectionResultList, DetectResultSaver detectResultSaver) {
        this.mDetectionResultList = detectionResultList;
    }

    @Override
    public void onAddExtraResult(XmlSerializer serializer) {
        Log.e(TAG, "mDetectionResultList:" + NullUtil.isNull(mDetectionResultList));
        if (!NullUtil.isNull(mDetectionResultList)) {
            Log.i(TAG, "size:" + mDetectionResultList.size());
            for (DetectionResult result : mDetectionResultList) {
                Log.i(TAG, "RESULT:" + result);
                if (result == null) {
                    continue;
                }

                try {
                    // adapt() fills the node's attributes and children before serial() writes it
                    // out, so the two calls must stay in this order.
                    XmlNode detectItemResultNode = new DetectItemResultNode(result);
                    detectItemResultNode.adapt();
                    detectItemResultNode.serial(serializer);
                } catch (IOException e) {
                    // The exception is swallowed so that one failing result does not stop the
                    // remaining results from being written.
                    Log.i(TAG, "onAddExtraResult, IOException");
                }

            }

        }
    }
}
