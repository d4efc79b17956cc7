/*
 * Declares what a calibration run reports: the CSV import outcome, per-link selection and
 * single-calibration state, missing RGB data, block position, brightness level and the final
 * result array.
 */
package com.huawei.environment;

import com.huawei.environment.entity.ShowPicInfo;

/**
 * Told of each step of an ambient light calibration.
 */
public interface ICalibrationResultCallback {
    void onPostFinalCalibrationResult(int[] result);

    void onPostImportCSVResult(boolean isSuccess);

    void onPostLinkSelectionResult(int currentLink, boolean isSuccess);

    void onPostRGBDataState(boolean isMissing);

    void onUpdateBlockPosition(ShowPicInfo showPicInfo);

    void onUpdateCurrentBrightnessLevel(int brightness);

    void onPostSingleCalibrationState(int currentLink, AmbientLigthConfig.CalibrationSate state, int[] value);
}
