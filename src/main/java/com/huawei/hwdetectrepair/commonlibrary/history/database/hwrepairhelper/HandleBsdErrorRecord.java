/*
 * Builds a map from day to BsdInfoOneDay out of the call and BSD rows that ObtainChr reads from
 * its database. The constructor asks ObtainChr to load the rows and records whether BSD is
 * supported. It then makes one entry per call day and adds that day's call counts by call mode.
 * Last, it decodes each BSD error code and adds the Error-level ones to the mic, rec, speaker or
 * network totals of days that already have an entry. The singleton keeps the result built for the
 * first days value it was given.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hwrepairhelper;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.model.BsdInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandleBsdErrorRecord {
    private static final String TAG = "HandleBsdErrorRecord";

    private static final int BSD_INFO_ONE_DAY_MAP_DEFAULT_SIZE = 30;

    /**
     * Decimal divisors used to pick digits out of an error code: 100 takes two digits, 10000 skips
     * four digits, and 10 takes one digit.
     */
    private static final int TWO_BIT = 100;

    private static final int FOUR_BIT = 10000;

    private static final int ONE_BIT = 10;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile HandleBsdErrorRecord sHandleBsdErrorRecord;

    // Whether BSD is supported
    private boolean mIsSupport = false;

    // Used to save the data from the Chr database for HealthModel analysis
    // Key is the date
    private Map<String, BsdInfo.BsdInfoOneDay> mBsdErrMap;


    /**
     * Runs the whole aggregation synchronously. Because the constructor is public, a caller can
     * also build a separate instance that reloads the data.
     */
    public HandleBsdErrorRecord(int days) {
        mBsdErrMap = new HashMap<>(BSD_INFO_ONE_DAY_MAP_DEFAULT_SIZE);
        handleBsdErrorRecord(days);
    }

    /**
     * Get singleton object of HandleBsdErrorRecord class
     *
     * @return HandleBsdErrorRecord singleton instance
     */
    public static HandleBsdErrorRecord getInstance(int days) {
        // Once an instance exists, the days argument is ignored.
        if (sHandleBsdErrorRecord == null) {
            synchronized (HandleBsdErrorRecord.class) {
                if (sHandleBsdErrorRecord == null) {
                    sHandleBsdErrorRecord = new HandleBsdErrorRecord(days);
                }
            }
        }
        return sHandleBsdErrorRecord;
    }

    public boolean isSupport() {
        return mIsSupport;
    }

    public Map<String, BsdInfo.BsdInfoOneDay> getBsdErrMap() {
        return mBsdErrMap;
    }

    private void handleBsdErrorRecord(int days) {
        ObtainChr.getInstance().obtainBsdEvent(days);
        // Count the calls of each day by call mode
        mIsSupport = ObtainChr.getInstance().isSupportBsd();
        if (!mIsSupport || (mBsdErrMap == null)) {
            return;
        }
        // This list belongs to the ObtainChr singleton and is emptied at the start of each
        // obtainBsdEvent run.
        List<CallTableRecord> callList = ObtainChr.getInstance().getCallList();
        for (CallTableRecord record : callList) {
            if (record == null) {
                continue;
            }
            // The trimmed call time stamp is the day key. dealMore only matches BSD rows whose
            // trimmed time stamp is exactly equal to it.
            String dateTime = record.getTimeStamp();
            if (!mBsdErrMap.containsKey(dateTime)) {
                mBsdErrMap.put(dateTime, new BsdInfo.BsdInfoOneDay());
            }
            addTimesByCallMode(mBsdErrMap.get(dateTime), record);
        }
        // BSD rows are handled after the call rows because dealMore only files errors under days
        // that already have an entry.
        List<BsdEventRecord> recordList = ObtainChr.getInstance().getBsdList();
        dealMore(recordList);
    }

    private void dealMore(List<BsdEventRecord> recordList) {
        for (BsdEventRecord bsdEventRecord : recordList) {
            if (bsdEventRecord == null) {
                continue;
            }
            String dateTime = bsdEventRecord.getTimeStamp();
            BsdErrorDecoder decoder = new BsdErrorDecoder(bsdEventRecord.getErrorCode());
            // Only a level digit that maps to ERROR counts. Codes whose level is out of range keep
            // the NULL level and are skipped.
            if (!decoder.isError()) {
                // Only the Error level treated as an exception
                continue;
            }
            // Errors on a day with no counted call are dropped.
            if (!mBsdErrMap.containsKey(dateTime)) {
                continue;
            }
            BsdInfo.BsdErrorDesc bsdErrorDesc = new BsdInfo.BsdErrorDesc();
            bsdErrorDesc.setCount(bsdEventRecord.getCount());
            bsdErrorDesc.setPhenomenon(decoder.getPhenomenon());
            bsdErrorDesc.setPosition(decoder.getPosition());
            bsdErrorDesc.setLvl(decoder.getLvl());
            bsdErrorDesc.setCause(decoder.getCause());
            bsdErrorDesc.setCode(bsdEventRecord.getErrorCode());
            dealTempBsdInfo(bsdEventRecord, decoder, bsdErrorDesc);
        }
    }

    /**
     * Decodes a BSD error code
     *
     */
    class BsdErrorDecoder {
        // Abnormal phenomenon
        private BsdInfo.BsdPhenoEnum mPhenomenon;
        // Error position(mic/speaker)
        private BsdInfo.BsdPosEnum mPosition;
        // Error level
        private BsdInfo.BsdErrorEnum mLevel;
        // Error cause
        private BsdInfo.BsdCauseEnum mCause;

        /**
         * Every field starts at NULL, so a digit group past the end of its enum leaves that field
         * as NULL.
         */
        BsdErrorDecoder(int errorCode) {
            mPhenomenon = BsdInfo.BsdPhenoEnum.NULL;
            mPosition = BsdInfo.BsdPosEnum.NULL;
            mLevel = BsdInfo.BsdErrorEnum.NULL;
            mCause = BsdInfo.BsdCauseEnum.NULL;
            decode(errorCode);
        }

        /**
         * Worked example: code 1020304 gives phenomenon index 1020304 % 100 = 4, position index
         * (1020304 / 100) % 100 = 3, level index (1020304 / 10000) % 10 = 2 and cause index
         * 1020304 / 100000 = 10. Each index is used only if it is below its enum's length.
         */
        private void decode(int code) {
            int tmp;
            //0-1,Phenomenon
            tmp = code % TWO_BIT;
            if (tmp < BsdInfo.BsdPhenoEnum.values().length) {
                mPhenomenon = BsdInfo.BsdPhenoEnum.values()[tmp];
            }
            //2-3,Position
            tmp = (code / TWO_BIT) % TWO_BIT;
            if (tmp < BsdInfo.BsdPosEnum.values().length) {
                mPosition = BsdInfo.BsdPosEnum.values()[tmp];
            }
            //4,Level
            tmp = (code / FOUR_BIT) % ONE_BIT;
            if (tmp < BsdInfo.BsdErrorEnum.values().length) {
                mLevel = BsdInfo.BsdErrorEnum.values()[tmp];
            }
            //5+,Cause
            tmp = (code / 100000);
            if (tmp < BsdInfo.BsdCauseEnum.values().length) {
                mCause = BsdInfo.BsdCauseEnum.values()[tmp];
            }
        }

        BsdInfo.BsdPhenoEnum getPhenomenon() {
            return mPhenomenon;
        }

        public BsdInfo.BsdPosEnum getPosition() {
            return mPosition;
        }

        BsdInfo.BsdErrorEnum getLvl() {
            return mLevel;
        }

        public BsdInfo.BsdCauseEnum getCause() {
            return mCause;
        }

        public boolean isError() {
            return mLevel == BsdInfo.BsdErrorEnum.ERROR;
        }

        /**
         * Besides MIC_IN and EC_REF, the CODEC, LINE_OUT and CODE_IN positions also count as mic
         * errors.
         */
        boolean isMicError() {
            boolean posMic = (mPosition == BsdInfo.BsdPosEnum.MIC_IN) || (mPosition == BsdInfo.BsdPosEnum.EC_REF);
            boolean posRec = (mPosition == BsdInfo.BsdPosEnum.CODEC) || (mPosition == BsdInfo.BsdPosEnum.LINE_OUT) || (
                    mPosition == BsdInfo.BsdPosEnum.CODE_IN);
            return posMic || posRec;
        }

        boolean isRecError() {
            return mPosition == BsdInfo.BsdPosEnum.SPK_OUT || mPosition == BsdInfo.BsdPosEnum.CODE_OUT
                    || mPosition == BsdInfo.BsdPosEnum.LINE_IN;
        }

        boolean isSpeakerError() {
            return mPosition == BsdInfo.BsdPosEnum.SPK_OUT || mPosition == BsdInfo.BsdPosEnum.CODE_OUT
                    || mPosition == BsdInfo.BsdPosEnum.LINE_IN;
        }

        boolean isNetworkError() {
            return false;
        }
    }

    /**
     * add the error to the counts and lists of its day
     *
     * @param record the event record
     * @param decoder the decoder
     * @param bsdErrorDesc the bsd error description
     */
    private void dealTempBsdInfo(BsdEventRecord record, BsdErrorDecoder decoder, BsdInfo.BsdErrorDesc bsdErrorDesc) {
        if (record == null) {
            return;
        }
        if (decoder == null) {
            return;
        }
        // The entry exists because dealMore checks containsKey before calling this method.
        BsdInfo.BsdInfoOneDay mixinfo = mBsdErrMap.get(record.getTimeStamp());
        // Branches are tried in order, so a position is added to the first category that matches.
        // A position matching none of them is only logged.
        if (decoder.isMicError()) {
            // mic
            mixinfo.setTimesOfMicErr(mixinfo.getTimesOfMicErr() + record.getCount());
            (mixinfo.getMicErrList()).add(bsdErrorDesc);
        } else if (decoder.isRecError()) {
            // rec error
            mixinfo.setTimesOfRecErr(mixinfo.getTimesOfRecErr() + record.getCount());
            (mixinfo.getRecErrList()).add(bsdErrorDesc);
        } else if (decoder.isSpeakerError()) {
            // spk
            mixinfo.setTimesOfSpeakerErr(mixinfo.getTimesOfSpeakerErr() + record.getCount());
            (mixinfo.getSpeakerErrList()).add(bsdErrorDesc);
        } else if (decoder.isNetworkError()) {
            // network protocol
            mixinfo.setTimesOfProtocolErr(mixinfo.getTimesOfProtocolErr() + record.getCount());
        } else {
            Log.w(TAG, "handleBsdErrorRecord,unknown pos");
        }
    }

    /**
     * Adds the record's count to the counter for its call mode on the given day.
     */
    private void addTimesByCallMode(BsdInfo.BsdInfoOneDay tmpObj, CallTableRecord record) {
        if (tmpObj == null) {
            return;
        }
        if (record == null) {
            return;
        }
        BsdInfo.CallModeEnum callModeEnum;
        try {
           // The mode string must equal an enum constant name exactly. Unknown modes are skipped
           // without changing any counter.
           callModeEnum =  BsdInfo.CallModeEnum.valueOf(record.getCallMode());
        } catch (IllegalArgumentException e) {
            return;
        }
        switch (callModeEnum) {
            // HEADSET calls are added to the rec calling count, and HEADPHONES calls to the
            // earphone calling count.
            case HEADSET:
                tmpObj.setTimesOfRecCalling(tmpObj.getTimesOfRecCalling() + record.getCount());
                break;
            case HEADPHONES:
                tmpObj.setTimesOfEarphoneCalling(tmpObj.getTimesOfEarphoneCalling() + record.getCount());
                break;
            case SPEAKER:
                tmpObj.setTimesOfSpeakerCalling(tmpObj.getTimesOfSpeakerCalling() + record.getCount());
                break;
            case BLUETOOTH:
                tmpObj.setTimesOfBtCalling(tmpObj.getTimesOfBtCalling() + record.getCount());
                break;
            default:
        }
    }
}
