/*
 * Chooses which indicator animation the mic auto-detect view shows for a type code, stopping any
 * running animation first.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.mic;

import android.content.Context;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.view.AutoDetectView;

public class MicAutoDetectView extends AutoDetectView {
    // Current class name
    private static final String TAG = "MicAutoDetectView";

    public MicAutoDetectView(Context context) {
        super(context);
    }

    public void setCurrentAnimation(int animationType) {
        stopAnimation();
        // Codes 0 and 1 show the bottom animation, 2 and 3 the top one. Any other code makes the
        // mic_detect_layout_rl_indicate_all_phone view visible instead.
        switch (animationType) {
            case 0:
            case 1:
                showBottomAnimation();
                break;
            case 2:
            case 3:
                showTopAnimation();
                break;
            default:
                findViewById(R.id.mic_detect_layout_rl_indicate_all_phone).setVisibility(View.VISIBLE);
        }
    }
}
