/*
 * Turns SIM-related self-detection results into one blocking dialog and drives the repair action
 * the user picks from it. checkItem picks the matching result and stores it with the transaction
 * id and its fault id. It then dispatches to a show*Dialog method that builds the text through
 * getCommaString and wires buttons to settings, the repair task manager or the caller's Handler.
 * One shared instance holds the current dialog, its kind in mType and the Context and Handler last
 * passed to getInstance. reCreateDialog uses mType to rebuild the same dialog after a
 * configuration change.
 */
package com.huawei.hwdetectrepair.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.activity.HowToUnlockSimActivity;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.remoterepair.parsetask.RepairDiagnosisData;
import com.huawei.remoterepair.repair.RepairTaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckSimUtils {
    private static final String TAG = "CheckSimUtils";

    private static final String REPAIR_ID_AIR_MODE = "804001001";

    private static final String REPAIR_ID_SIM_ABSENT = "804001002";

    private static final String REPAIR_ID_SIM_DISABLED = "804001004";

    private static final String REPAIR_ID_SIM_1_DISABLED = "804001018";

    private static final String REPAIR_ID_SIM_1_LOCKED = "804001020";

    private static final String REPAIR_ID_SIM_2_DISABLED = "804001024";

    private static final String REPAIR_ID_SIM_2_LOCKED = "804001026";

    private static final String TASK_ID_SIM = "sim";

    private static final String PIN = "PIN";

    private static final int INVALID_ID = -1;

    private static final int SIM_1 = 1;

    private static final int SIM_2 = 2;

    private static final int PASS_NUM_FOUR = 4;

    private static final int PASS_NUM_EIGHT = 8;

    private static final int LIST_SIZE = 10;

    /**
     * Process-wide instance; getInstance rebinds its Context and Handler on every call and
     * onDestroy clears them, so the latest caller owns the dialog.
     */
    private static CheckSimUtils sCheckSimUtils = null;

    private Context mContext;

    private AlertDialog mDialog;

    private Handler mHandler;

    /**
     * Fault description id of the chosen result; getCommaString and getRepairData read it to pick
     * the SIM slot number and whether to attach a package.
     */
    private String mCurrentId;

    private String mTransactionId;

    private SelfDetectResult mSelfDetectResult;

    /**
     * One of the TYPE_* values, set at the start of each show*Dialog so reCreateDialog can rebuild
     * the same kind of dialog.
     */
    private int mType;

    private static final int TYPE_NO_SIM = 0;

    private static final int TYPE_SIM_DISABLED = 1;

    private static final int TYPE_SIM_NOT_READY = 2;

    private static final int TYPE_SIM_LOCK = 3;

    private static final int TYPE_AIR_MODE = 4;

    /**
     * Sent to mHandler when the user leaves a dialog through a button that should end the calling
     * screen.
     */
    private static final int MSG_NOTIFY_FINISH_ACTIVITY = 1001;

    private CheckSimUtils(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public static synchronized CheckSimUtils getInstance(Context context, Handler handler) {
        if (sCheckSimUtils == null) {
            sCheckSimUtils = new CheckSimUtils(context, handler);
        } else {
            sCheckSimUtils.mContext = context;
            sCheckSimUtils.mHandler = handler;
        }
        return sCheckSimUtils;
    }

    /**
     * Safe to call with no dialog; every show*Dialog calls it first so an older dialog is closed
     * before mDialog is replaced.
     */
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Shows only when the Context is an Activity that is not finishing; with any other Context the
     * dialog is created but never shown.
     */
    public void showDialog() {
        if (mDialog == null) {
            return;
        }
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing()) {
                return;
            }
            mDialog.show();
        }
    }

    /**
     * Drops the Context, dialog and Handler so the shared instance keeps no reference to a
     * destroyed screen; getInstance must be called again before the next check.
     */
    public void onDestroy() {
        dismissDialog();
        mContext = null;
        mDialog = null;
        mHandler = null;
    }

    /**
     * Returns true only when Context, Handler and a non-empty list are present and no dialog is
     * already showing, so a second check cannot stack dialogs.
     */
    private boolean isResultListEmpty(List<SelfDetectResult> resultList) {
        if (mContext == null || mHandler == null || resultList == null || resultList.isEmpty()) {
            Log.e(TAG, "checkItem: mContext mHandler or resultList is null !");
            return false;
        }
        if (mDialog != null && mDialog.isShowing()) {
            Log.i(TAG, "checkItem: mContext isShowing !");
            return false;
        }
        return true;
    }

    /**
     * Stores the result's fault id in mCurrentId and returns false; it returns true only for a
     * null result, which leaves mCurrentId unchanged.
     */
    private boolean getCurrentId(SelfDetectResult selfDetectResult) {
        if (selfDetectResult != null) {
            mCurrentId = selfDetectResult.getFaultDescriptionId();
            Log.i(TAG, "checkItem: mCurrentId : " + mCurrentId);
        } else {
            Log.i(TAG, "checkItem: result is not match ! return true !");
            return true;
        }
        return false;
    }

    /**
     * Returns false when inputs are missing, no SIM result matches or a dialog is opened for a
     * known fault, and true only in the default branch. Example: a list holding one result with id
     * 804001020 opens the unlock dialog and returns false.
     */
    public boolean checkItem(List<SelfDetectResult> selfDetectResultList, String transactionId) {
        List<SelfDetectResult> resultList = selfDetectResultList;
        mSelfDetectResult = getResult(selfDetectResultList);
        mTransactionId = transactionId;
        boolean check = false;
        if (!isResultListEmpty(resultList)) {
            Log.e(TAG, "result is null");
            return false;
        }
        if (mSelfDetectResult == null) {
            Log.e(TAG, "result is null");
            return false;
        }
        check = getCurrentId(mSelfDetectResult);
        // Both slot-specific and generic disabled ids share the disabled dialog, and both locked
        // ids share the unlock dialog; the slot number is added later from mCurrentId in
        // getCommaString.
        switch (mCurrentId) {
            case REPAIR_ID_AIR_MODE:
                showAirPlaneDialog();
                break;
            case REPAIR_ID_SIM_ABSENT:
                showNoSimDialog();
                break;
            case REPAIR_ID_SIM_DISABLED:
            case REPAIR_ID_SIM_1_DISABLED:
            case REPAIR_ID_SIM_2_DISABLED:
                showSimDisabledDialog();
                break;
            case REPAIR_ID_SIM_1_LOCKED:
            case REPAIR_ID_SIM_2_LOCKED:
                showSimUnlockDialog();
                break;
            default:
                Log.i(TAG, "checkItem: check sim is ok !");
                check = true;
                break;
        }
        // Clears the stored "sim" module result only after a dispatch; the early returns above
        // leave it in place.
        DetectResultSaverFactory.getDetectResultSaver(0).clearModuleResult(TASK_ID_SIM);
        return check;
    }

    /**
     * Lists the seven SIM fault ids this class can handle and returns the result whose fault id is
     * among them.
     */
    private SelfDetectResult getResult(List<SelfDetectResult> selfDetectResultList) {
        List<SelfDetectResult> resultList = selfDetectResultList;
        SelfDetectResult selfDetectResult = null;
        List<String> repairIdList = new ArrayList<>(LIST_SIZE);
        repairIdList.add(REPAIR_ID_AIR_MODE);
        repairIdList.add(REPAIR_ID_SIM_ABSENT);
        repairIdList.add(REPAIR_ID_SIM_DISABLED);
        repairIdList.add(REPAIR_ID_SIM_1_DISABLED);
        repairIdList.add(REPAIR_ID_SIM_2_DISABLED);
        repairIdList.add(REPAIR_ID_SIM_1_LOCKED);
        repairIdList.add(REPAIR_ID_SIM_2_LOCKED);

        selfDetectResult = comparisonId(resultList, repairIdList);
        return selfDetectResult;
    }

    /**
     * Scans the whole list without stopping, so when several results match the last one wins.
     * Example: results with ids 804001002 then 804001020 give the 804001020 result.
     */
    private SelfDetectResult comparisonId(List<SelfDetectResult> selfDetectResultList, List<String> repairIdList) {
        if (selfDetectResultList == null) {
            return null;
        }
        SelfDetectResult selfDetectResult = null;
        for (SelfDetectResult result : selfDetectResultList) {
            String id = result.getFaultDescriptionId();
            if (repairIdList.contains(id)) {
                selfDetectResult = result;
            }
        }
        return selfDetectResult;
    }

    /**
     * Parses the result's handle action as JSON and opens the activity named by its "package" and
     * "activity" keys; if either is empty nothing starts, and a missing activity is only logged.
     */
    private void gotoSettings(SelfDetectResult selfDetectResult) {
        Intent intent;
        if (selfDetectResult.getHandleAction() != null) {
            String action = selfDetectResult.getHandleAction();
            Log.i(TAG, "gotoSettings: action : " + action);
            Map<String, String> maps = JsonUtil.parseJson(action);
            String packageName = maps.get("package");
            String activityName = maps.get("activity");
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)) {
                try {
                    intent = new Intent();
                    intent.setClassName(packageName, activityName);
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "activity not found");
                }
            }
        } else {
            Log.i(TAG, "gotoSettings: HandlerAction is null !");
        }
    }

    /**
     * Yields an empty string when there is no handle action, otherwise the "package" value from
     * the parsed JSON.
     */
    private String getPackageName(SelfDetectResult selfDetectResult) {
        String packageName = "";
        if (selfDetectResult.getHandleAction() != null) {
            Map<String, String> maps = JsonUtil.parseJson(selfDetectResult.getHandleAction());
            packageName = maps.get("package");
        }
        return packageName;
    }

    /**
     * Broadcasts a reboot request that only receivers holding the REBOOT permission receive.
     */
    private void reBoot() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_REBOOT);
        intent.putExtra("nowait", 1);
        intent.putExtra("interval", 1);
        intent.putExtra("window", 0);
        mContext.sendBroadcast(intent, "android.permission.REBOOT");
    }

    /**
     * Informational dialog for a missing SIM; its single button posts the finish message and
     * closes the dialog.
     */
    private void showNoSimDialog() {
        mType = TYPE_NO_SIM;
        if (mContext == null || mSelfDetectResult == null) {
            Log.e(TAG, "mContext or mSelfDetectResult is null");
        }
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(getCommaString(mSelfDetectResult))
                .setNeutralButton(R.string.self_pre_sim_check_btn_ok, (dialog, which) -> {
                    sendEmptyMessage(MSG_NOTIFY_FINISH_ACTIVITY);
                    dismissDialog();
                });
        mDialog = builder.create();
        setDialogKeyListener(mDialog);
        showDialog();
    }

    /**
     * Skips the message when onDestroy has already cleared the Handler.
     */
    private void sendEmptyMessage(int what) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(what);
        }
    }

    /**
     * Uses a custom layout holding the message text and a link that opens the unlock guide; unlike
     * some other dialogs it returns early when the Context or result is missing.
     */
    private void showSimUnlockDialog() {
        mType = TYPE_SIM_LOCK;
        if (mContext == null || mSelfDetectResult == null) {
            Log.e(TAG, "mContext or mSelfDetectResult is null");
            return;
        }
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View customView = LayoutInflater.from(mContext).inflate(R.layout.dialog_sim_check_link, null, false);
        TextView linkBtn = (TextView) customView.findViewById(R.id.link_btn);
        linkBtn.setText(R.string.self_pre_sim_check_btn_how);
        linkBtn.setOnClickListener(view -> howToUnlockSim(mSelfDetectResult));

        TextView contentText = (TextView) customView.findViewById(R.id.content_text);
        contentText.setText(getCommaString(mSelfDetectResult));

        // Closes the dialog, asks the caller to finish, then opens the settings screen named in
        // the result's handle action.
        builder.setNeutralButton(R.string.self_pre_sim_check_btn_unlock, (dialog, which) -> {
                    dismissDialog();
                    sendEmptyMessage(MSG_NOTIFY_FINISH_ACTIVITY);
                    gotoSettings(mSelfDetectResult);
                })
                .setView(customView);
        mDialog = builder.create();
        setDialogKeyListener(mDialog);
        showDialog();
    }

    /**
     * Opens the guide only when the result has a non-empty suggestion id.
     */
    private void howToUnlockSim(SelfDetectResult selfDetectResult) {
        if (selfDetectResult.getSuggestionId() == null) {
            return;
        }
        if ("".equals(selfDetectResult.getSuggestionId())) {
            return;
        }

        try {
            Intent intent = new Intent(mContext, HowToUnlockSimActivity.class);
            // Formats the result's advice resource with slot 1 and the lengths 4 and 8, then
            // passes the text under the "PIN" extra.
            intent.putExtra(PIN, mContext
                    .getString(selfDetectResult.getAdviseDes(), SIM_1, PASS_NUM_FOUR, PASS_NUM_EIGHT));
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
    }

    /**
     * Dialog for a disabled SIM; its button hands the result's repair ids to the repair task
     * manager with the current transaction id and Handler.
     */
    private void showSimDisabledDialog() {
        mType = TYPE_SIM_DISABLED;
        if (mContext == null || mSelfDetectResult == null || mTransactionId == null) {
            Log.e(TAG, "mContext mSelfDetectResult or mTransactionId is null");
        }
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(getCommaString(mSelfDetectResult))
                .setNeutralButton(R.string.self_pre_sim_check_btn_restart, (dialog, which) -> RepairTaskManager.getInstance().startDiagnosisRepair(
                        getRepairData(mSelfDetectResult), mTransactionId, 0, mHandler));
        mDialog = builder.create();
        setDialogKeyListener(mDialog);
        showDialog();
    }

    /**
     * Offers a reboot button; it is one of the kinds reCreateDialog can rebuild through
     * TYPE_SIM_NOT_READY.
     */
    private void showSimNotReadyDialog() {
        mType = TYPE_SIM_NOT_READY;
        if (mContext == null || mSelfDetectResult == null) {
            Log.e(TAG, "mContext mSelfDetectResult is null");
        }
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(getCommaString(mSelfDetectResult))
                .setNeutralButton(R.string.self_pre_sim_check_btn_reboot, (dialog, which) -> {
                    dismissDialog();
                    reBoot();
                });
        mDialog = builder.create();
        setDialogKeyListener(mDialog);
        showDialog();
    }

    /**
     * Custom layout with a switch image; tapping it shows the off state and starts the repair
     * task, while the cancel button asks the caller to finish.
     */
    private void showAirPlaneDialog() {
        mType = TYPE_AIR_MODE;
        if (mContext == null || mSelfDetectResult == null || mTransactionId == null) {
            Log.e(TAG, "mContext mSelfDetectResult or mTransactionId is null");
            return;
        }
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View customView = LayoutInflater.from(mContext).inflate(R.layout.dialog_sim_check_airplane, null, false);

        ImageView switchBtn = (ImageView) customView.findViewById(R.id.switch_btn);
        // The image changes before the repair starts, so the switch reads as off whatever the
        // repair outcome.
        switchBtn.setOnClickListener(view -> {
            switchBtn.setImageResource(R.drawable.btn_switch_off);
            RepairTaskManager.getInstance()
                    .startDiagnosisRepair(getRepairData(mSelfDetectResult), mTransactionId, 0, mHandler);
        });

        TextView contentText = (TextView) customView.findViewById(R.id.content_text);
        contentText.setText(getCommaString(mSelfDetectResult));

        builder.setNeutralButton(R.string.dt_mmi_alert_dialog_cancel, (dialog, which) -> {
                    sendEmptyMessage(MSG_NOTIFY_FINISH_ACTIVITY);
                    dismissDialog();
                })
                .setView(customView);
        mDialog = builder.create();
        setDialogKeyListener(mDialog);
        showDialog();
    }

    /**
     * Consumes the Back key so these dialogs can be closed only through their buttons; every other
     * key goes on to default handling.
     */
    private void setDialogKeyListener(AlertDialog dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds the dialog message from the fault and advice strings mapped by FaultMap; it yields an
     * empty string when the result, either id or the fault string mapping is missing.
     */
    private String getCommaString(SelfDetectResult selfDetectResult) {
        String faultName;
        String advice = "";
        String tempStr = "";
        if (selfDetectResult == null) {
            return tempStr;
        }
        if (selfDetectResult.getFaultDescriptionId() == null || selfDetectResult.getSuggestionId() == null) {
            return tempStr;
        }
        int faultNameId = FaultMap.getFaultRes(selfDetectResult.getFaultDescriptionId());
        int suggestionId = FaultMap.getAdviceRes(selfDetectResult.getSuggestionId());
        if (faultNameId == INVALID_ID) {
            return tempStr;
        }
        // An unmapped suggestion leaves the advice empty; for a locked slot the mapped advice is
        // replaced by the fixed lock text.
        if (suggestionId != INVALID_ID) {
            advice = getStringById(suggestionId);
            if ((REPAIR_ID_SIM_1_LOCKED.equals(mCurrentId)) || (REPAIR_ID_SIM_2_LOCKED.equals(mCurrentId))) {
                advice = getStringById(R.string.self_pre_sim_check_content_lock);
            }
        }
        // Slot-specific ids fill the fault string as (slot, advice). Example: 804001024 formats
        // with 2 and the advice, while 804001001 formats with the advice alone.
        if (REPAIR_ID_SIM_1_DISABLED.equals(mCurrentId) || REPAIR_ID_SIM_1_LOCKED.equals(mCurrentId)) {
            faultName = String.format(getStringById(faultNameId), SIM_1, advice);
        } else if (REPAIR_ID_SIM_2_DISABLED.equals(mCurrentId) || REPAIR_ID_SIM_2_LOCKED.equals(mCurrentId)) {
            faultName = String.format(getStringById(faultNameId), SIM_2, advice);
        } else {
            faultName = String.format(getStringById(faultNameId), advice);
        }
        return faultName;
    }

    /**
     * Needs a live Context; callers reach it only after the show* methods have used mContext.
     */
    private String getStringById(int strId) {
        return mContext.getResources().getString(strId);
    }

    /**
     * Builds one repair entry per repair id of the result, attaching the handle-action package as
     * an associated item. It is left out for the air-mode fault or when the package is empty; with
     * no repair ids the list is empty.
     */
    private List<RepairDiagnosisData> getRepairData(SelfDetectResult selfDetectResult) {
        List<String> list;
        List<RepairDiagnosisData> rtnList = new ArrayList<>(LIST_SIZE);
        if (selfDetectResult.getRepairId() != null) {
            for (String repairID : selfDetectResult.getRepairId()) {
                Log.i(TAG, "getRepairData: repairID " + repairID);
                RepairDiagnosisData diagnosisData = new RepairDiagnosisData(repairID);
                String repairPkg = getPackageName(selfDetectResult);
                Log.i(TAG, "getRepairData: repair package : " + repairPkg);
                // The package is read again for each repair id, but it always comes from the same
                // result, so every entry gets the same package.
                if (!"".equals(repairPkg) && !REPAIR_ID_AIR_MODE.equals(mCurrentId)) {
                    list = new ArrayList<>(LIST_SIZE);
                    list.add(repairPkg);
                    diagnosisData.setAssociatedItems(list);
                } else {
                    Log.i(TAG, "getRepairData: repair package is null !");
                }
                rtnList.add(diagnosisData);
            }
        } else {
            Log.i(TAG, "getRepairData: RepairID is null !");
        }
        return rtnList;
    }

    /**
     * Called after a configuration change so a visible dialog is rebuilt with the new layout; a
     * hidden or absent dialog is left alone.
     */
    public void updateDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            reCreateDialog();
            Log.i(TAG, "configuration changed, start update dialog size.");
        }
    }

    private void reCreateDialog() {
        if (mDialog == null || !mDialog.isShowing()) {
            return;
        }
        mDialog.dismiss();
        // Each show*Dialog rebuilds from the stored result and transaction id, so the new dialog
        // keeps the same message and actions as the one just dismissed.
        switch (mType) {
            case TYPE_NO_SIM:
                showNoSimDialog();
                break;
            case TYPE_SIM_DISABLED:
                showSimDisabledDialog();
                break;
            case TYPE_SIM_NOT_READY:
                showSimNotReadyDialog();
                break;
            case TYPE_SIM_LOCK:
                showSimUnlockDialog();
                break;
            case TYPE_AIR_MODE:
                showAirPlaneDialog();
                break;
            default:
                Log.e(TAG, "invalid type");
                break;
        }
    }
}
