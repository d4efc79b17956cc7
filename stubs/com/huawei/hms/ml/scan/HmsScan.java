package com.huawei.hms.ml.scan;

/**
 * Stand-in for the scan kit's result of one decoded code: the text it holds.
 */
public class HmsScan {
    /**
     * Every code format the decoder knows.
     */
    public static final int ALL_SCAN_TYPE = 0;

    private final String mOriginalValue;

    public HmsScan(String originalValue) {
        mOriginalValue = originalValue;
    }

    public String getOriginalValue() {
        return mOriginalValue;
    }
}
