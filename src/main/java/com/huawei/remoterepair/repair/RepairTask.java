/*
 * Abstract base for one repair action that runs a preprocessor, runs the subclass action only when
 * preprocessing returns "SUPPORT", parses the resulting string into result fields and hands a
 * summary item to RepairResultSaver. The result string is either a plain word ("true", "false",
 * "unsupport", "manual") or JSON text. toAttributes must run before repairResultSaver, because the
 * saver's JSON branches read mErrNo, mResult, mFail, mSucc, mUnsupport and mAssociatedItem, which
 * only toAttributes fills. A lock object guards the isRunning flag, so an overlapping call on the
 * same task returns "false" instead of running twice. performRepair dereferences mPreProcessor
 * without a null check, so each subclass constructor has to assign it, as SetPropTask does.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.db.RepairDbHelperUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.RepairTaskPreProcessor;
import com.huawei.remoterepair.upload.RepairResultSaver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维修任务抽象类
 *
 */
public abstract class RepairTask {
    private static final String TAG = RepairTask.class.getSimpleName();

    protected static final String SPLIT = ",";

    protected static final String COLON = ":";

    protected static final int INVALID_VALUE = -1;

    protected static final int STATE_SWITCH_ON = 1;

    protected static final int STATE_SWITCH_OFF = 0;

    private static final String STRING_ERRNO = "errno";

    // 返回的json格式,包含关联维修项
    private String mFail = "";

    private String mSucc = "";

    private String mUnsupport = "";

    /**
     * Overall result read from JSON that has associated items; the saver uses it as the item
     * result, and the value "succ" triggers a repair-date record.
     */
    private String mResult = "";

    private String mAssociatedItem = "";

    // fail或unsupport时候的错误码
    private String mErrNo = "";

    // 该任务的唯一识别号
    private String mTaskId = "";

    protected Context mContext;

    protected RemoteRepairData mData;

    // 任务预处理器
    protected RepairTaskPreProcessor mPreProcessor;

    /**
     * Zero-length array used only as the monitor for reads and writes of isRunning.
     */
    private final byte[] mLocks = new byte[0];

    /**
     * Set to true before the preprocessor runs and back to false only after the result is saved;
     * if preProcess or the subclass action throws, it stays true and later calls on this task
     * return "false".
     */
    private boolean isRunning = false;

    public RepairTask(Context context, RemoteRepairData data) {
        mContext = context;
        mData = data;
        // The task id is fixed here from the data, so data must not be null.
        this.mTaskId = data.getRepairId();
    }

    public String getFail() {
        return mFail;
    }

    public void setFail(String fail) {
        this.mFail = fail;
    }

    public String getSucc() {
        return mSucc;
    }

    public void setSucc(String succ) {
        this.mSucc = succ;
    }

    public String getUnsupport() {
        return mUnsupport;
    }

    public void setUnsupport(String unsupport) {
        this.mUnsupport = unsupport;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    
    /**
     * 获取关联项输出
     * 
     * @return 关联项输出结果
     */
    public String getAssociatedItem() {
        return mAssociatedItem;
    }

    public void setAssociatedItem(String associatedItem) {
        this.mAssociatedItem = associatedItem;
    }

    /**
     * 解析返回维修结果
     * 
     * @param recordDetails 维修结果详情
     */
    private void toAttributes(String recordDetails) {
        // Fields are not cleared on entry, so any branch that parses nothing keeps values from an
        // earlier call.
        if (recordDetails == null) {
            return;
        }
        // Matching is by substring on the raw text, so a key or a value containing the word
        // selects the branch; with "associatedItem" present, every result field is read.
        if (recordDetails.contains("associatedItem")) { // 含有关联项
            try {
                JSONObject jsonObject = new JSONObject(recordDetails);
                mFail = jsonObject.optString("fail");
                mSucc = jsonObject.optString("succ");
                mUnsupport = jsonObject.optString("unsupport");
                mResult = jsonObject.optString("result");
                mAssociatedItem = jsonObject.optString("associatedItem");
                mErrNo = jsonObject.optString(STRING_ERRNO);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException error");
            }
        } else if (recordDetails.contains("fail")
            && !recordDetails.contains("associatedItem")) {
            // Example: {"result":"fail","errno":"199201000"} contains "fail", so only mResult
            // becomes "fail" and mErrNo becomes "199201000"; the other fields are left as they
            // were.
            try {
                JSONObject jsonObject = new JSONObject(recordDetails);
                mResult = jsonObject.optString("result");
                mErrNo = jsonObject.optString(STRING_ERRNO);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException ERROR");
            }
        } else if (recordDetails.contains("unsupport")
            && !recordDetails.contains("associatedItem")) {
            // The plain word "unsupport" also reaches this branch; it is not JSON, so the
            // JSONException is logged and nothing changes.
            try {
                JSONObject jsonObject = new JSONObject(recordDetails);
                mResult = jsonObject.optString("result");
                mErrNo = jsonObject.optString(STRING_ERRNO);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException ERROR");
            }
        } else {
            // Plain "true", "false" and "manual" results end up here and are only logged;
            // repairResultSaver still classifies them by exact match.
            Log.e(TAG, "record error");
        }
    }

    /**
     * 执行维修
     * 
     * @return 维修结果
     */
    public String performRepair() {
        String result;
        // Check and set happen under one lock, so only one caller passes while a run is in
        // progress.
        synchronized (mLocks) {
            if (isRunning) {
                Log.i(TAG, "has already been scheduled");
                // A rejected call returns "false" without saving anything.
                return String.valueOf(false);
            }
            isRunning = true;
        }

        // When the preprocessor returns anything other than "SUPPORT", that string itself becomes
        // the result that is parsed, saved and returned.
        result = mPreProcessor.preProcess();

        if (result.equals("SUPPORT")) {
            // 如果预处理结果为支持，则执行维修项对应的维修动作，处理后再往下走，否则直接跳出执行结束操作
            result = performRepairTaskResult();
        }
        // 解析整理结果为实体类, 结果为JSON结构
        toAttributes(result);
        // 保存结果
        repairResultSaver(result);
        synchronized (mLocks) {
            isRunning = false;
        }
        return result;
    }

    /**
     * 保存结果
     * 
     * @param recordDetails 维修结果详情
     */
    public void repairResultSaver(String recordDetails) {
        RepairResultSaver.RepairItem item = new RepairResultSaver.RepairItem();
        // 设置唯一识别号
        item.setRepairId(mData.getRepairId());
        item.setRepair("");
        if (recordDetails != null) {
            // Exact words are tested before substrings, so the plain result "unsupport" is
            // classified here and never reaches the JSON branches below.
            if (String.valueOf(true).equals(recordDetails)) {
                item.setResult("succ");
                saveRepairDateToDb();
            } else if (String.valueOf(false).equals(recordDetails)) {
                item.setResult("fail");
            } else if ("unsupport".equals(recordDetails)) { // 不支持
                item.setResult("unsupport");
            } else if ("manual".equals(recordDetails)) {
                item.setResult("manual");
            } else if (recordDetails.contains("fail")
                && !recordDetails.contains("associatedItem")) {
                // JSON without associated items that contains "fail" anywhere is classed as fail,
                // even if it also contains "unsupport"; errno comes from the preceding
                // toAttributes call.
                item.setResult("fail");
                item.setErrno(mErrNo);
            } else if (recordDetails.contains("unsupport")
                && !recordDetails.contains("associatedItem")) {
                item.setResult("unsupport");
                item.setErrno(mErrNo);
            } else if (recordDetails.contains("associatedItem")) {
                // For JSON with associated items, the item copies every parsed field, and a "succ"
                // overall result also records the repair date.
                item.setResult(mResult);
                item.setFail(mFail);
                item.setAssociatedItems(mAssociatedItem);
                item.setSucc(mSucc);
                item.setUnsupport(mUnsupport);
                if (mResult.equals("succ")) {
                    saveRepairDateToDb();
                }
                // 这两类维修项的关联项不显示succ
                if (mData.getType() == 94 || mData.getType() == 89) {
                    item.setSucc("");
                }
            } else {
                Log.e(TAG, "recordDetails not find");
            }
        } else {
            Log.e(TAG, "recordDetails error");
        }
        // 设置维修结果
        RepairResultSaver.RepairResult result = new RepairResultSaver.RepairResult();
        result.addItem(item);
        // getDataName is a string resource id; 0 means none, and the key name is then left unset.
        if (mData.getDataName() != 0) {
            result.setItemKeyName(mContext.getResources().getString(mData.getDataName()));
        }
        // The result is stored under the repair id, the same id that saveRepairDateToDb uses.
        RepairResultSaver.getInstance().addItem(mData.getRepairId(), result);
    }

    private void saveRepairDateToDb() {
        // Updates the row when the repair id is already stored and inserts one otherwise, in both
        // cases with the current date string; it is called only on success results.
        List<String> repairId = RepairDbHelperUtil.getInstance().queryRepairId();
        if (repairId != null && repairId.contains(mData.getRepairId())) {
            RepairDbHelperUtil.getInstance().upDateRepairData(mData.getRepairId(), DateUtil.getCurrentDateString());
        } else {
            RepairDbHelperUtil.getInstance().insertRepairData(mData.getRepairId(), DateUtil.getCurrentDateString());
        }
    }

    /*
     * 获取任务的唯一标识
     */
    public String getTaskId() {
        return mTaskId;
    }

    public RemoteRepairData getData() {
        return mData;
    }

    /**
     * 执行维修任务
     * 
     * @return 维修结果
     */
    protected abstract String performRepairTaskResult();
}
