package com.huawei.hwdetectrepair.fielddiagnosis.ui.presenter;

import android.app.Activity;

import com.huawei.detectrepair.detectionengine.listener.LoadDetectActivityListener;
import com.huawei.hwdetectrepair.fielddiagnosis.listener.LoadDetectItemListener;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.IFieldDetectView;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.item.FieldDetectionItem;

import java.util.List;

/**
 * Detect presenter
 */
public interface IFieldDetectPresenter extends LoadDetectItemListener {
    /**
     * attach begin detect activity
     *
     * @param fieldDetectView field detect interface
     */
    void attachDetectUi(IFieldDetectView fieldDetectView);

    /**
     * start single detection
     *
     * @param detectItem TaskDetectId
     */
    void startDetection(String detectItem);

    /**
     * start detection
     *
     * @param detectItems the list of FieldDetectionItem
     */
    void startDetections(List<FieldDetectionItem> detectItems);

    /**
     * load detection items
     */
    void loadDetectItems();

    /**
     * start interaction detection. e.g. Camera, Back key...
     *
     * @param firstItem TaskDetectId
     * @param activity  activity
     * @param listener  DetectActivityListener callback
     */
    void startInteractionDetection(String firstItem, final Activity activity, LoadDetectActivityListener listener);
}
