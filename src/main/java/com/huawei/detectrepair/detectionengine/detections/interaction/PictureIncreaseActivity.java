/*
 * Gives DetectFragmentActivity a PictureIncreaseFragment, a title and the module key
 * "PictureIncrease". Unlike the other picture screens, getFragment does no single-manual setup of
 * the repair map or saver.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.PictureIncreaseFragment;

public class PictureIncreaseActivity extends DetectFragmentActivity {
    @Override
    protected CommonStyleBaseFragment getFragment() {
        return new PictureIncreaseFragment();
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_picture_increases_abnormally_title;
    }

    @Override
    String getModuleName() {
        return "PictureIncrease";
    }
}
