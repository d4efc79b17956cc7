/*
 * Turns security chip event history into a result for the Security_chip_test item: 1 is a fault, 0
 * is a pass, and -1 means detection is not supported. startDetection returns -1 when the EMUI SDK
 * level is below 23. Otherwise queryRecords loads the last QUERY_DAYS days of one event id as
 * SecurityChipRecord objects, and getRecordResult sorts them newest first and scans their
 * categories and error codes. When that scan finds a supported initialized record but no fault
 * before it, a second query looks for a flash fault subtype. saveResult stores the outcome in
 * mResult and writes it to the result saver chosen by mDetectFlag. mErrorCodeStrBuilder and
 * mLatestInitialTime keep their values across calls on the same instance.
 */
package com.huawei.detectrepair.detectionengine.detections.function.securitychip;

import android.content.Context;

import com.huawei.android.os.BuildEx;
import com.huawei.detectrepair.detectionengine.detections.function.securitychip.model.SecurityChipRecord;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Check security chip state
 */
public class SecurityChipDetection {
    private static final String TAG = "SecurityChipDetection";
    private static final String EMPTY_STRING = "";
    /**
     * look-back window before the latest initial record when searching security flash faults
     *      30s =  30*1000 ms=30000L
     */
    private static final long TIME_THIRTY_SECONDS = 30000L;
    /**
     *  query the security chip records of the last 30 days
     */
    private static final int QUERY_DAYS = 30;
    /**
     * initial capacity of the record list
     */
    private static final int COUNT_RECORD_DEFAULT = 20;

    /**
     * security chip category
     */
    private static final int CATEGORY_INITIALIZED = 0;
    /**
     * getRecordResult acts only on these two categories and skips records of any other category.
     */
    private static final int CATEGORY_FAULT = 6;

    /**
     * init detect error code: normal
     */
    private static final long ERROR_CODE_INIT_NORMAL = -352321536L;

    /**
     * security fault Special Event Id
     * security fault Subtype
     */
    private static final int EVENT_ID_SECURITY_FLASH = 901002004;
    /**
     * A flash fault event counts only when its param JSON holds this SUBTYPE value.
     */
    private static final String JSON_KEY_SUBTYPE = "SUBTYPE";
    private static final String JSON_VALUE_SUBTYPE = "EXC_SECFLASH_SW";

    /**
     *  init detect error code: NXP security chip
     */
    private static final long ERROR_CODE_CHIP_NXP = -369098746L;

    /**
     * init detect error codes: not support detect
     */
    private static final long ERROR_CODE_NO_CHIP_05 = -369098747L;
    private static final long ERROR_CODE_NO_CHIP_10 = -369098736L;

    /**
     * find security chip event Id
     */
    private static final int EVENT_ID_SECURITY_WEAVER = 940010001;

    /**
     * result
     */
    private int mResult = -1;

    /**
     * mContext is used for both event queries, and mDetectFlag picks the result saver for every
     * write.
     */
    private Context mContext;
    private int mDetectFlag;

    /**
     * search records result
     * security chip test item name
     * collect error code
     */
    private List<SecurityChipRecord> mSecurityChipRecordList;
    /**
     * mModuleName is the key under which the result, the fault advice and the error codes are
     * saved.
     */
    private String mModuleName = "Security_chip_test";
    /**
     * Holds fault error codes, each followed by a space, filled by getRecordResult and attached to
     * the saved result only when the result is 1.
     */
    private StringBuilder mErrorCodeStrBuilder = new StringBuilder(10);
    /**
     * Newest occurrence time in ms among initialized records with a supported error code. 0 means
     * none was seen, and the value is not reset between calls.
     */
    private long mLatestInitialTime = 0L;

    /**
     * Only stores its arguments; nothing is queried until startDetection runs.
     */
    public SecurityChipDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
    }

    /**
     * Returns the same value that saveResult stored, so the caller and the saver always agree.
     */
    public int startDetection() {
        Log.d(TAG, "SecurityChipDetection start");
        // Older platforms are reported as unsupported (-1) without reading any history.
        if (BuildEx.VERSION.EMUI_SDK_INT < 23) {
            saveResult(-1);
            return mResult;
        }
        // query records
        mSecurityChipRecordList = new ArrayList<>(COUNT_RECORD_DEFAULT);
        // The list must exist before this call, because queryRecords returns early when it is
        // null.
        queryRecords();
        // With no valid records there is nothing to judge, so the item passes.
        if (NullUtil.isNull(mSecurityChipRecordList)) {
            Log.d(TAG, "mSecurityChipRecordList is empty, detect pass");
            saveResult(0);
            return mResult;
        }

        checkRecords();
        return mResult;
    }

    /**
     * Query security chip events of the last QUERY_DAYS days and keep the valid ones.
     */
    private void queryRecords() {
        // The window starts at the beginning of the day QUERY_DAYS days ago, given as text in the
        // format the event query expects.
        String start = DateUtil.getDaysAgoStart(QUERY_DAYS, "yyyy-MM-dd HH:mm:ss");
        List<Event> eventList = ObtainEvent.getEventList(mContext, EVENT_ID_SECURITY_WEAVER, start);
        if (NullUtil.isNull(eventList) || mSecurityChipRecordList == null) {
            return;
        }
        for(Event event : eventList){
            SecurityChipRecord securityChipRecord = new SecurityChipRecord(event);
            // Records left with a default category, error code or time by SecurityChipRecord are
            // dropped here.
            if (isRecordInvalid(securityChipRecord)) {
                continue;
            }
            mSecurityChipRecordList.add(securityChipRecord);
        }
    }

    private void checkRecords() {
        saveResult(getRecordResult(mSecurityChipRecordList));
    }

    /**
     * Public so it can be called with any list, which it sorts in place. Records are scanned
     * newest first. A fault record sets isChipFault and clears isInitFail; a supported initialized
     * record sets isInitFail. The result is 1 once both flags are true. For example, fault(t=300)
     * then init(t=200) gives 1, while init(t=300) then fault(t=200) leaves isInitFail false and
     * goes on to the flash fault check.
     */
    public int getRecordResult(List<SecurityChipRecord> securityChipRecordList) {
        if (NullUtil.isNull(securityChipRecordList)) {
            return 0;
        }

        // sort by time: Desc
        sortByTimeDesc(securityChipRecordList);

        boolean isInitFail = false;
        boolean isChipFault = false;

        for (SecurityChipRecord securityChipRecord : securityChipRecordList) {
            int category = securityChipRecord.getCategory();
            long errorCode = securityChipRecord.getErrorCode();

            if (category != CATEGORY_FAULT && category != CATEGORY_INITIALIZED) {
                continue;
            }

            if (category == CATEGORY_FAULT) {
                // security chip fault, collect errorCode
                isChipFault = true;
                isInitFail = false;
                // Appends the code only when its decimal text is not already in the builder, so
                // repeated faults add it once.
                if (!mErrorCodeStrBuilder.toString().contains(String.valueOf(errorCode))) {
                    mErrorCodeStrBuilder.append(errorCode).append(" ");
                }
            } else {
                // Initialized record
                if (errorCode == ERROR_CODE_NO_CHIP_05 || errorCode == ERROR_CODE_NO_CHIP_10) {
                    // An unsupported error code ends the scan with -1, even if newer fault records
                    // were already seen.
                    Log.d(TAG, "do not support detect:" + errorCode);
                    return -1;
                } else if (errorCode == ERROR_CODE_INIT_NORMAL || errorCode == ERROR_CODE_CHIP_NXP) {
                    // support detect, update latest initial time
                    isInitFail = true;
                    if (securityChipRecord.getOccurrenceTime() > mLatestInitialTime) {
                        mLatestInitialTime = securityChipRecord.getOccurrenceTime();
                    }
                    Log.d(TAG, "getRecordResult:mLatestInitialTime= " + mLatestInitialTime);
                }
            }

            // Checked after every record, so an older supported initialized record that follows a
            // fault returns 1 at once.
            if (isInitFail && isChipFault) {
                return 1;
            }
        }

        if (isInitFail && isChipFault) {
            return 1;
        }

        // 0 means no supported initialized record was seen in this call or in any earlier call on
        // this instance.
        if (mLatestInitialTime == 0) {
            // support detect, but no initial records
            return 0;
        }

        // look for security flash faults from TIME_THIRTY_SECONDS before the latest initial record
        if (isSecurityFlashFaultExist(mLatestInitialTime - TIME_THIRTY_SECONDS)) {
            // The search starts 30 s before the latest initial record; for example, an initial
            // time of 1,000,000 ms searches from 970,000 ms up to now.
            Log.d(TAG, "isSecurityFlashFaultExist is true");
            // judge security fault exist
            return 1;
        } else {
            Log.d(TAG, "isSecurityFlashFaultExist is false");
            return 0;
        }
    }

    /**
     * get security fault event from timeStamp to current time
     * match sub type
     */
    private boolean isSecurityFlashFaultExist(Long timeMillis) {
        // Converts the ms value to a date string for the query and returns true at the first event
        // whose SUBTYPE matches. Events with no param JSON are skipped. optString returns "" for a
        // missing key, so equals never sees null.
        String timeStamp = DateUtil.getDateString(timeMillis);
        List<Event> eventList = ObtainEvent.getEventList(mContext, EVENT_ID_SECURITY_FLASH, timeStamp);
        if (NullUtil.isNull(eventList)) {
            return false;
        }

        for (Event event : eventList) {
            JSONObject jsonObject = event.getParamJson().orElse(null);
            if (jsonObject == null) {
                continue;
            }
            String subType = jsonObject.optString(JSON_KEY_SUBTYPE);
            if (subType.equals(JSON_VALUE_SUBTYPE)) {
                return  true;
            }
        }
        return false;
    }

    /**
     * Stays 0 until getRecordResult has processed a supported initialized record.
     */
    public long getLatestInitialTime() {
        return mLatestInitialTime;
    }

    /**
     * save result
     * test item: Security_chip_test
     *
     * @param result test result
     */
    private void saveResult(int result) {
        // Maps 1 to fault and advice ids at level 1, with the collected error codes trimmed and
        // added as extra text. Maps -1 to other ids at level 3. Any other value, such as 0, leaves
        // faultId empty, so only the test item result is written.
        mResult = result;
        String faultId = EMPTY_STRING;
        String adviceId = EMPTY_STRING;
        int level = 1;

        switch (mResult) {
            case 1:
                faultId = "845007001";
                adviceId = "545007001";
                level = 1;
                if (mErrorCodeStrBuilder != null && mErrorCodeStrBuilder.length() != 0) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addExtraStr(mModuleName, mErrorCodeStrBuilder.toString().trim());
                }
                break;
            case -1:
                faultId = "845007002";
                adviceId = "545007002";
                level = 3;
                break;
            default:
                level = 3;
                break;
        }

        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModuleName, mResult);
        // An empty faultId marks the pass path, which adds no fault advice.
        if (NullUtil.isNull(faultId)) {
            // success, no faultId
            return;
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModuleName, faultId, adviceId,
                level);
    }

    /**
     * A record is invalid when it is null or still holds any SecurityChipRecord default: category
     * -1, error code -1 or time 0.
     */
    public boolean isRecordInvalid(SecurityChipRecord securityChipRecord) {
        return securityChipRecord == null ? true :
                (securityChipRecord.getCategory() == -1
                || securityChipRecord.getErrorCode() == -1
                || securityChipRecord.getOccurrenceTime() == 0);
    }

    /**
     * Sorts in place, newest first; does nothing for a null or empty list.
     */
    public void sortByTimeDesc(List<SecurityChipRecord> securityChipRecordList) {
        if (NullUtil.isNull(securityChipRecordList)) {
            return;
        }

        securityChipRecordList.sort(new Comparator<SecurityChipRecord>(){
            @Override
            public int compare(SecurityChipRecord s1, SecurityChipRecord s2) {
                // A null entry compares equal to anything, so it stays where the sort leaves it
                // instead of throwing.
                if (s1 == null || s2 == null) {
                    return 0;
                }
                // The arguments are swapped so that later times sort first.
                return Long.compare(s2.getOccurrenceTime(), s1.getOccurrenceTime());
            }
        });
    }
}
