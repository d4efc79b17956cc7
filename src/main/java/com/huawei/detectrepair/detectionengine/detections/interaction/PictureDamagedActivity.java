/*
 * Hosts the damaged-picture check by giving DetectFragmentActivity a PictureDamagedFragment, under
 * the module key "PictureDamaged". In a single manual run from support, getFragment first loads
 * the repair id map, registers the module and resets the saver to this one item.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.PictureDamagedFragment;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.RepairIdMap;

import java.util.Collections;

public class PictureDamagedActivity extends DetectFragmentActivity {
    @Override
    protected CommonStyleBaseFragment getFragment() {
        // The setup runs before the fragment is built, so the fragment starts with the saver
        // already reset.
        if (isFromSupportSingleManual()) {
            initSelfSingleDetection();
        }
        return new PictureDamagedFragment();
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_sd_card_check;
    }

    private void initSelfSingleDetection() {
        RepairIdMap.initRepairMap(mContext);
        setModule("PictureDamaged");
        resetSaver(Collections.singletonList("PictureDamaged"), this);
    }

    @Override
    String getModuleName() {
        return "PictureDamaged";
    }
}
