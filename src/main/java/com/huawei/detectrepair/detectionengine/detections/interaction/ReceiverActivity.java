/*
 * Runs the earpiece check through ReceiverFragment under the module key "receiver". hasFeature
 * first checks whether a receiver exists, then prepares the saver. When no receiver exists, it
 * records -1 for the item and returns false.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.ReceiverFragment;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.util.ArrayList;
import java.util.List;

public class ReceiverActivity extends DetectFragmentActivity {
    @Override
    protected int getActionBarTitle() {
        // Quick intelligent detection uses its shared title instead of the earpiece title.
        if (isQuickIntelligentDetection()) {
            return R.string.quick_intelligent_detection_title;
        } else {
            return R.string.dt_mmi_manual_initial_earpiece;
        }
    }

    @Override
    protected CommonStyleBaseFragment getFragment() {
        return new ReceiverFragment();
    }

    @Override
    protected boolean hasFeature() {
        boolean isReceiverExist = AudioUtils.isReceiverExists();
        // The reset runs before the -1 update, so for a missing receiver the update follows a
        // reset to an empty list.
        initSaveResult(isReceiverExist);
        if (!isReceiverExist) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("receiver", -1);
        }
        return isReceiverExist;
    }

    private void initSaveResult(boolean isReceiverExist) {
        // For flag 0 started from the support service, the saver is reset to ["receiver"] when the
        // receiver exists and to an empty list otherwise.
        if (mDetectFlag == 0 && isStartFromSupportService()) {
            List<String> detectionList = new ArrayList<>();
            if (isReceiverExist) {
                detectionList.add("receiver");
            }
            DetectResultSaverFactory.getDetectResultSaver(0).resetResultSaver(detectionList);
        }
    }

    @Override
    String getModuleName() {
        return "receiver";
    }
}
