/*
 * A shared holder: getInstance returns one static instance, and callers set and read its map of
 * days and its support flag, so values stay from one use to the next until replaced. Each day
 * entry keeps call counts by route, fault counts by kind, and lists of decoded error records for
 * mic, rec and speaker faults.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Voice-call sound faults (BSD) per day, from the CHR database. Each enum's ordinal is the digit
 * field of the BSD error code that HandleBsdErrorRecord decodes.
 */
public class BsdInfo {
    /**
     * The instance is made when the class loads, and its map stays null until setBsdErrMap is
     * called, so readers must handle null.
     */
    private static final BsdInfo INSTANCE = new BsdInfo();

    /**
     * Kept by reference exactly as passed to setBsdErrMap.
     */
    private Map<String, BsdInfoOneDay> mBsdErrMap;
    private boolean mIsSupport;

    /**
     * Abnormal phenomenon
     */
    public enum BsdPhenoEnum { NULL }

    /**
     * Error position
     */
    public enum BsdPosEnum { NULL, MIC_IN, SPK_OUT, EC_REF, CODEC, CODE_IN, CODE_OUT, LINE_IN, LINE_OUT }

    /**
     * Error level
     */
    public enum BsdErrorEnum { NULL, WARNING, ERROR }

    /**
     * Error cause
     */
    public enum BsdCauseEnum { NULL }

    /**
     * Call mode, as the CHR call table names it
     */
    public enum CallModeEnum { HEADSET, HEADPHONES, SPEAKER, BLUETOOTH }

    public static BsdInfo getInstance() {
        return INSTANCE;
    }

    public Map<String, BsdInfoOneDay> getBsdErrMap() {
        return mBsdErrMap;
    }

    public void setBsdErrMap(Map<String, BsdInfoOneDay> bsdErrMap) {
        mBsdErrMap = bsdErrMap;
    }

    public boolean isSupport() {
        return mIsSupport;
    }

    public void setSupport(boolean isSupport) {
        mIsSupport = isSupport;
    }

    /**
     * The calls and sound faults of one day.
     */
    public static class BsdInfoOneDay {
        /**
         * All counts start at zero, and nothing ties the counts per route to mTimesOfCalling, so
         * their sum need not match it.
         */
        private int mTimesOfCalling;
        private int mTimesOfRecCalling;
        private int mTimesOfEarphoneCalling;
        private int mTimesOfSpeakerCalling;
        private int mTimesOfBtCalling;
        /**
         * The fault counts are set on their own and are not taken from the sizes of the error
         * lists.
         */
        private int mTimesOfMicErr;
        private int mTimesOfRecErr;
        private int mTimesOfSpeakerErr;
        private int mTimesOfProtocolErr;
        /**
         * The three lists start empty and have no setters, so callers fill them through the
         * getters, which return the live lists. Protocol errors have only a count and no list.
         */
        private List<BsdErrorDesc> mMicErrList = new ArrayList<>();
        private List<BsdErrorDesc> mRecErrList = new ArrayList<>();
        private List<BsdErrorDesc> mSpeakerErrList = new ArrayList<>();

        public int getTimesOfCalling() {
            return mTimesOfCalling;
        }

        public void setTimesOfCalling(int times) {
            mTimesOfCalling = times;
        }

        public int getTimesOfRecCalling() {
            return mTimesOfRecCalling;
        }

        public void setTimesOfRecCalling(int times) {
            mTimesOfRecCalling = times;
        }

        public int getTimesOfEarphoneCalling() {
            return mTimesOfEarphoneCalling;
        }

        public void setTimesOfEarphoneCalling(int times) {
            mTimesOfEarphoneCalling = times;
        }

        public int getTimesOfSpeakerCalling() {
            return mTimesOfSpeakerCalling;
        }

        public void setTimesOfSpeakerCalling(int times) {
            mTimesOfSpeakerCalling = times;
        }

        public int getTimesOfBtCalling() {
            return mTimesOfBtCalling;
        }

        public void setTimesOfBtCalling(int times) {
            mTimesOfBtCalling = times;
        }

        public int getTimesOfMicErr() {
            return mTimesOfMicErr;
        }

        public void setTimesOfMicErr(int times) {
            mTimesOfMicErr = times;
        }

        public int getTimesOfRecErr() {
            return mTimesOfRecErr;
        }

        public void setTimesOfRecErr(int times) {
            mTimesOfRecErr = times;
        }

        public int getTimesOfSpeakerErr() {
            return mTimesOfSpeakerErr;
        }

        public void setTimesOfSpeakerErr(int times) {
            mTimesOfSpeakerErr = times;
        }

        public int getTimesOfProtocolErr() {
            return mTimesOfProtocolErr;
        }

        public void setTimesOfProtocolErr(int times) {
            mTimesOfProtocolErr = times;
        }

        public List<BsdErrorDesc> getMicErrList() {
            return mMicErrList;
        }

        public List<BsdErrorDesc> getRecErrList() {
            return mRecErrList;
        }

        public List<BsdErrorDesc> getSpeakerErrList() {
            return mSpeakerErrList;
        }
    }

    /**
     * One decoded BSD error record.
     */
    public static class BsdErrorDesc {
        /**
         * mCode, phenomenon, level and cause have no getters here; only the count and the position
         * are read back.
         */
        private int mCode;
        private int mCount;
        /**
         * The enum fields are Java null until set, and each enum's NULL constant is a separate
         * value with ordinal 0.
         */
        private BsdPhenoEnum mPhenomenon;
        /**
         * BsdPosEnum has nine constants with ordinals 0 (NULL) to 8 (LINE_OUT); for example,
         * ordinal 2 is SPK_OUT.
         */
        private BsdPosEnum mPosition;
        private BsdErrorEnum mLvl;
        private BsdCauseEnum mCause;

        public void setCode(int code) {
            mCode = code;
        }

        public int getCount() {
            return mCount;
        }

        public void setCount(int count) {
            mCount = count;
        }

        public void setPhenomenon(BsdPhenoEnum phenomenon) {
            mPhenomenon = phenomenon;
        }

        public BsdPosEnum getPosition() {
            return mPosition;
        }

        public void setPosition(BsdPosEnum position) {
            mPosition = position;
        }

        public void setLvl(BsdErrorEnum lvl) {
            mLvl = lvl;
        }

        public void setCause(BsdCauseEnum cause) {
            mCause = cause;
        }
    }
}
