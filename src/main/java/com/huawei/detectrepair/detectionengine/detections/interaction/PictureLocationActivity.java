/*
 * Hosts the picture-location check by giving DetectFragmentActivity a PictureLocationFragment,
 * under the module key "PictureLocation". In a single manual run from support, getFragment first
 * loads the repair id map, registers the module and resets the saver to this one item.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.PictureLocationFragment;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.RepairIdMap;

import java.util.Collections;

public class PictureLocationActivity extends DetectFragmentActivity {
    @Override
    protected CommonStyleBaseFragment getFragment() {
        // The setup runs before the fragment is built, so the fragment starts with the saver
        // already reset.
        if (isFromSupportSingleManual()) {
            initSelfSingleDetection();
        }
        return new PictureLocationFragment();
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_image_location_info_title;
    }

    private void initSelfSingleDetection() {
        RepairIdMap.initRepairMap(mContext);
        setModule("PictureLocation");
        resetSaver(Collections.singletonList("PictureLocation"), this);
    }

    @Override
    String getModuleName() {
        return "PictureLocation";
    }
}
