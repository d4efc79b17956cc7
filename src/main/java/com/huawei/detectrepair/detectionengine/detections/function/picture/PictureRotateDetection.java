package com.huawei.detectrepair.detectionengine.detections.function.picture;

import android.content.Context;
import android.provider.Settings;

import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;

/**
 * view gallery for mark seniors, detect and show result if always rotate and auto rotate on
 *
 *
 */
public class PictureRotateDetection extends AbstractDetection {
    private static final String AUTO_ROTATE = "accelerometer_rotation";

    private static final String FAULT_ID_AUTO_ROTATE = "849002025";

    private static final String ADVICE_ID_AUTO_ROTATE = "549002025";

    private static final String FAULT_ID_ALWAYS_ROTATE = "849002026";

    private static final String ADVICE_ID_ALWAYS_ROTATE = "549002026";

    private static final String MODULE = "GalleryRotate";

    private static final int DEFAULT_VALUE_ONE = 1;

    private static final int DEFAULT_VALUE_ZERO = 0;

    /**
     * constructor.
     *
     * @param context the context
     * @param detectFlag the detect flag
     */
    public PictureRotateDetection(Context context, int detectFlag) {
        super(context, detectFlag);
        this.mModule = MODULE;
        this.mDetectFlag = detectFlag;
    }

    @Override
    public void startDetection() {
        // Only flag 1 runs. Exactly one of the two faults is always saved, depending on the
        // auto-rotate setting.
        if (this.mDetectFlag != 1) {
            return;
        }
        if (this.isAutoRotate()) {
            this.saveFaultAndAdvice(FAULT_ID_AUTO_ROTATE, ADVICE_ID_AUTO_ROTATE, 3);
        } else {
            this.saveFaultAndAdvice(FAULT_ID_ALWAYS_ROTATE, ADVICE_ID_ALWAYS_ROTATE, 3);
        }
        this.updateResult(0);
    }

    /**
     * Checks whether auto rotation is switched on.
     *
     * @return boolean
     */
    private boolean isAutoRotate() {
        // A missing setting defaults to 1, so it counts as auto-rotate on. Any value above 0 is
        // on.
        int autoRotate = Settings.System.getInt(this.mContext.getContentResolver(), AUTO_ROTATE, DEFAULT_VALUE_ONE);

        return autoRotate > DEFAULT_VALUE_ZERO;
    }
}
