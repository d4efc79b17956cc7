/*
 * Callbacks a picture-selection flow provides: preparation, handling the chosen media path,
 * attaching the damaged-picture view and saving results.
 */
package com.huawei.detectrepair.detectionengine.detections.function.picture;

import com.huawei.detectrepair.detectionengine.detections.interaction.view.PictureDamagedView;

public interface PictureSelectInterface {
    void selectBeforeJob();

    void processSelectResult(String sourceMediaPath);

    void setView(PictureDamagedView damagedView);

    void saveDdtResultSaver();
}
