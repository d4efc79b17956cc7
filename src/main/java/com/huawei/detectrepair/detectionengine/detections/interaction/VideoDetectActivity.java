/*
 * Video playback detection screen that hosts a VideoDetectFragment under the video detection title
 * and reports under the module name VideoPlay.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.VideoDetectFragment;

public class VideoDetectActivity extends DetectFragmentActivity {

    /**
     * A new fragment instance is created on each call.
     */
    @Override
    protected CommonStyleBaseFragment getFragment() {
        return new VideoDetectFragment();
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_video_detection_title;
    }

    @Override
    String getModuleName() {
        return "VideoPlay";
    }
}
