/*
 * Holds one route's data during a test: on/off measurements and raw recorded buffers appended
 * while the route runs, and a pass verdict that AudioTestDetectResultSaver writes afterwards.
 */
package com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest;

import java.util.ArrayList;

/**
 * Route results.
 *
 */
public class RouteResult {
    private ArrayList<Float> mOnOffDatas = new ArrayList<>(16);
    private boolean mIsOnOffResultPass = false;
    private ArrayList<byte[]> mOriginAudioData = new ArrayList<>(16);

    /**
     * Returns the live list, so callers that modify it change this route's data.
     */
    public ArrayList<Float> getOnOffData() {
        return mOnOffDatas;
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate data across loops.
     */
    public void setOnOffData(ArrayList<Float> onOffData) {
        mOnOffDatas.addAll(onOffData);
    }

    public boolean isOnOffResultPass() {
        return mIsOnOffResultPass;
    }

    public void setOnOffResult(boolean isOnOffResultPass) {
        mIsOnOffResultPass = isOnOffResultPass;
    }

    public ArrayList<byte[]> getOriginAudioData() {
        return mOriginAudioData;
    }

    public void setOriginAudioData(byte[] originAudioData) {
        mOriginAudioData.add(originAudioData);
    }
}
