/*
 * Hosts the picture-deletion check by giving DetectFragmentActivity a PictureDeleteFragment, under
 * the module key "GalleryDelete" rather than the class name. In a single manual run from support,
 * getFragment first loads the repair id map, registers the module and resets the saver to this one
 * item.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.PictureDeleteFragment;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.RepairIdMap;

import java.util.Collections;

public class PictureDeleteActivity extends DetectFragmentActivity {
    @Override
    protected CommonStyleBaseFragment getFragment() {
        // The setup runs before the fragment is built, so the fragment starts with the saver
        // already reset.
        if (isFromSupportSingleManual()) {
            initSelfSingleDetection();
        }
        return new PictureDeleteFragment();
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.pic_can_not_be_deleted;
    }

    private void initSelfSingleDetection() {
        RepairIdMap.initRepairMap(mContext);
        setModule("GalleryDelete");
        resetSaver(Collections.singletonList("GalleryDelete"), this);
    }

    @Override
    String getModuleName() {
        return "GalleryDelete";
    }
}
