package com.huawei.hms.ml.scan;

/**
 * Stand-in for the scan kit's decoding options: photo mode looks harder for a code in one still
 * image than in a camera frame.
 */
public class HmsScanAnalyzerOptions {
    private final boolean mIsPhotoMode;

    private HmsScanAnalyzerOptions(boolean isPhotoMode) {
        mIsPhotoMode = isPhotoMode;
    }

    public boolean isPhotoMode() {
        return mIsPhotoMode;
    }

    /**
     * Builds the options.
     */
    public static class Creator {
        private boolean mIsPhotoMode;

        public Creator setPhotoMode(boolean isPhotoMode) {
            mIsPhotoMode = isPhotoMode;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(mIsPhotoMode);
        }
    }
}
