/*
 * Turns a subclass's repair status string into a RepairResult. performRepair first asks preprocess
 * and runs performRepairTaskResult only when the answer is SUPPORT; otherwise the preprocess
 * answer becomes the status. toAttributes then parses the status as JSON into shared fields.
 * fillRepairResult reads those fields to build one RepairItem, records successful repairs in the
 * repair database and appends the item to mRepairResult.
 */
package com.huawei.diagnosis.pluginsdk;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.db.RepairDbHelperUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RepairTaskImpl extends RepairTask {
    public static final String SUPPORT = "SUPPORT";

    private static final String TAG = "RepairTaskImpl";

    /**
     * 修复结果
     */
    private RepairResult mRepairResult = new RepairResult();

    /**
     * 任务结果
     */
    private String mResult;

    /**
     * 修复失败项
     */
    private String mFail;

    /**
     * 修复成功项
     */
    private String mSucc;

    /**
     * 不支持项
     */
    private String mUnsupport;

    /**
     * 错误号
     */
    private String mErrNo;

    /**
     * 业务相关项
     */
    private String mAssociatedItem;

    /**
     * 修复的预处理方法
     *
     * @return 返回预处理的结果
     */
    protected abstract String preprocess();

    /**
     * 执行修复，获取修复结果
     *
     * @return 返回修复结果
     */
    protected abstract String performRepairTaskResult();

    /**
     * 修复方法
     *
     * @return 修复结果
     */
    @Override
    public RepairResult performRepair() {
        String strStatus;
        String performResult = preprocess();
        // preprocess must not return null, because its answer is compared with equals here.
        if (performResult.equals(SUPPORT)) {
            strStatus = performRepairTaskResult();
        } else {
            strStatus = performResult;
        }
        // toAttributes must run first, because fillRepairResult reads the fields it sets. Fields
        // keep values from an earlier call when a later status does not overwrite them.
        toAttributes(strStatus);
        fillRepairResult(strStatus);
        // The same RepairResult is returned each time, so a second call adds a second RepairItem
        // to it.
        return mRepairResult;
    }

    /**
     * 修复填充结果
     *
     * @param strRepairStatus 填充结果
     */
    protected void fillRepairResult(String strRepairStatus) {
        if (NullUtil.isNull(strRepairStatus)) {
            return;
        }
        // mData comes from RepairTask.init, so init must run before performRepair.
        mRepairResult.setTaskName(String.valueOf(mData.getDataName()));
        mRepairResult.setTaskId(mTaskId);
        mRepairResult.setStatus(strRepairStatus);
        RepairItem repairItem = new RepairItem();
        repairItem.setRepairId(mTaskId);
        // Exact strings are checked first: "true" means success and is saved to the database,
        // "false" means failure, and "unsupport" or "manual" is copied as the result. Substring
        // checks on JSON text are tried only after these.
        if (String.valueOf(true).equals(strRepairStatus)) {  //都是非业务项时
            repairItem.setRepairResult(RepairRemoteParams.REPAIR_RESULT_SUCCESS);
            saveRepairDateToDb();
        } else if (String.valueOf(false).equals(strRepairStatus)) {
            repairItem.setRepairResult(RepairRemoteParams.REPAIR_RESULT_FAILD);
        } else if (RepairRemoteParams.UNSUPPORT.equals(strRepairStatus)) {
            repairItem.setRepairResult(RepairRemoteParams.UNSUPPORT);
        } else if (RepairRemoteParams.MANUAL.equals(strRepairStatus)) { //非业务项需要人工处理
            repairItem.setRepairResult(RepairRemoteParams.MANUAL);
        } else if ((strRepairStatus.contains(RepairRemoteParams.REPAIR_RESULT_FAILD))
                && (!strRepairStatus.contains(RepairRemoteParams.ASSOCIATEDITEMS))) {
            // Reached for text that contains fail but not associatedItem. For example, with
            // {"result":"fail","errno":"5"}, toAttributes set mErrNo to 5, so the item gets result
            // fail and error number 5.
            repairItem.setRepairResult(RepairRemoteParams.REPAIR_RESULT_FAILD);
            repairItem.setErrorNo(mErrNo);
        } else if (strRepairStatus.contains(RepairRemoteParams.UNSUPPORT)
                && (!strRepairStatus.contains(RepairRemoteParams.ASSOCIATEDITEMS))) {
            repairItem.setRepairResult(RepairRemoteParams.UNSUPPORT);
            repairItem.setErrorNo(mErrNo);
        } else if (strRepairStatus.contains(RepairRemoteParams.ASSOCIATEDITEMS)) { // 业务相关
            // For associated-item JSON, the item takes mResult and the three lists verbatim;
            // optString gives an empty string for any key that was absent.
            repairItem.setRepairResult(mResult);
            repairItem.setFailAssociatedItems(mFail);
            repairItem.setSuccessAssociatedItems(mSucc);
            repairItem.setUnsupportAssociatedItems(mUnsupport);
            repairItem.setAssociatedItems(mAssociatedItem);
            // Only a result of succ is written to the database here, for example
            // {"associatedItem":"x","result":"succ"}.
            if (RepairRemoteParams.REPAIR_RESULT_SUCCESS.equals(mResult)) {
                saveRepairDateToDb();
            }
            //其他异常情况
        } else {
            // Any other status still appends an item, and that item carries only the task id.
            Log.i(TAG, "other");
        }
        mRepairResult.getRepairItems().add(repairItem);
    }

    /**
     * 修复错误处理
     *
     * @param result 错误填充至结果中
     */
    private void toAttributes(String result) {
        // A null status changes nothing. The branch order below mirrors fillRepairResult, so both
        // pick the same case for the same text.
        if (result == null) {
            return;
        }
        // 业务相关项
        if (result.contains(RepairRemoteParams.ASSOCIATEDITEMS)) {
            try {
                // A parse failure is only logged and leaves the fields as they were.
                JSONObject jsonObject = new JSONObject(result);
                mFail = jsonObject.optString(RepairRemoteParams.REPAIR_RESULT_FAILD);
                mSucc = jsonObject.optString(RepairRemoteParams.REPAIR_RESULT_SUCCESS);
                mUnsupport = jsonObject.optString(RepairRemoteParams.UNSUPPORT);
                mResult = jsonObject.optString(RepairRemoteParams.RESULT);
                mAssociatedItem = jsonObject.optString(RepairRemoteParams.ASSOCIATEDITEMS);
                mErrNo = jsonObject.optString(RepairRemoteParams.STRING_ERRNO);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException error");
            }
        } else if ((result.contains(RepairRemoteParams.REPAIR_RESULT_FAILD))
                && (!result.contains(RepairRemoteParams.ASSOCIATEDITEMS))) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                mResult = jsonObject.optString(RepairRemoteParams.RESULT);
                mErrNo = jsonObject.optString(RepairRemoteParams.STRING_ERRNO);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException ERROR");
            }

        } else if (result.contains(RepairRemoteParams.UNSUPPORT)
                && (!result.contains(RepairRemoteParams.ASSOCIATEDITEMS))) {
            //不支持
            try {
                JSONObject jsonObject = new JSONObject(result);
                mResult = jsonObject.optString(RepairRemoteParams.RESULT);
                mErrNo = jsonObject.optString(RepairRemoteParams.STRING_ERRNO);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException ERROR");
            }
        } else {
            Log.e(TAG, "record error");
        }
    }

    /**
     * 修复结束后记录项更新至数据库
     */
    private void saveRepairDateToDb() {
        // When the task id is already recorded, the stored date is updated; otherwise a new row is
        // inserted. Both use the current date string, and a null id list counts as not recorded.
        List<String> list = RepairDbHelperUtil.getInstance().queryRepairId();
        if (list != null && list.contains(mTaskId)) {
            RepairDbHelperUtil.getInstance().upDateRepairData(mTaskId, DateUtil.getCurrentDateString());
        } else {
            RepairDbHelperUtil.getInstance().insertRepairData(mTaskId, DateUtil.getCurrentDateString());
        }
    }
}
