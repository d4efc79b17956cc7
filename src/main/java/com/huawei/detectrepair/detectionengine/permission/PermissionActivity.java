/*
 * Shows a dialog that cannot be cancelled and steps one at a time through the permissions that
 * PermissionUtils reports as denied for a task. Each allow or deny choice is saved through
 * PermissionUtils, and the outcome is reported to a static PermissionManager callback. A static
 * request method stores that callback and starts the activity with the task name as an extra, and
 * onCreate then loads the list for that name. Each allow reuses the same dialog view for the next
 * entry. The first deny, or an allow on the last entry, reports the result and dismisses the
 * dialog, and dismissing the dialog finishes the activity.
 */
package com.huawei.detectrepair.detectionengine.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.permission.PermissionParamsItem;
import com.huawei.hwdetectrepair.commonlibrary.permission.PermissionUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.LockDetection;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

public class PermissionActivity extends BaseActivity {
    /**
     * Separator for the position counter, giving text such as "2 / 3".
     */
    private static final String SPLIT = " / ";
    private static final String TASK_NAME_FLAG = "taskName";
    /**
     * The same value is passed for all three gesture navigation arguments whenever the window
     * gains focus.
     */
    private static final int GESTURE_NAV_MODE_FORCE_DISABLE = 2;
    private static final String TAG = "PermissionActivity";
    private PermissionUtils permissionUtils;
    private List<PermissionParamsItem> permissions;
    /**
     * Index of the permission on screen. Each button press moves it forward, and
     * setPermissionStatus reads it, so a status must be saved before the index is incremented.
     */
    private int curIndex = 0;
    private int maxIndex;
    private String mTaskId;

    /**
     * Static, so it is shared by every instance and replaced by each request call. It is checked
     * for null before each use.
     */
    private static PermissionManager sPermissionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is shown over the lock screen only when lock detection is on or the
        // detection flag equals 2.
        if (LockDetection.getIsLockDetection() || Utils.getDetectionFlag() == 2) {
            CommonUtils.activityShowWhenLocked(this);
        }
        DetectHelper.setStatusBarStatus(this, 65536);
        // If the extra is absent, mTaskId stays null and null is passed to
        // getDeniedPermissionInfo.
        if (getIntent() != null && getIntent().hasExtra(TASK_NAME_FLAG)) {
            mTaskId = getIntent().getStringExtra(TASK_NAME_FLAG);
        }
        permissionUtils = PermissionUtils.getInstance(this);
        permissions = permissionUtils.getDeniedPermissionInfo(mTaskId);
        // With nothing to ask, the callback reports granted on the current thread and the activity
        // closes without inflating a dialog.
        if (NullUtil.isNull(permissions)) {
            if (!NullUtil.isNull(sPermissionManager)) {
                sPermissionManager.callback(mTaskId, true);
            }
            finishAndRemoveTask();
            return;
        }
        maxIndex = permissions.size();
        View dialogView = getLayoutInflater().inflate(R.layout.app_permissions_dialog, null);
        // curIndex is still 0 here, so this shows the first denied permission.
        if (curIndex >= 0 && curIndex < maxIndex) {
            refreshDialog(dialogView, permissions.get(curIndex));
        }
        createDialog(dialogView);
    }

    private void createDialog(final View dialogView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        // The listener is null here because the real one is attached to the button after show() at
        // the end of this method. The builder's default handling would dismiss the dialog on every
        // press, which would end the walk after one entry.
        builder.setPositiveButton(getResources().getString(R.string.permission_allow), null);
        builder.setNegativeButton(getResources().getString(R.string.permission_deny),
                (dialog, which) -> {
                    // The status is saved before curIndex moves, so it applies to the permission
                    // that was shown. Remaining entries are not asked after a deny.
                    setPermissionStatus(false);
                    curIndex += 1;
                    if (!NullUtil.isNull(sPermissionManager)) {
                        new Thread(() -> sPermissionManager.callback(mTaskId, false)).start();
                    }
                    dismissDialog(dialog);
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Back presses cannot dismiss the dialog, so only the two buttons end it.
        dialog.setCancelable(false);
        // getButton returns the button only after show(), which is why this listener is set after
        // the dialog is displayed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
            setPermissionStatus(true);
            curIndex += 1;
            // With 3 permissions, the third allow moves curIndex to 3. No refresh happens, the
            // callback reports granted on a new thread, and the dialog closes.
            if (curIndex < maxIndex) {
                refreshDialog(dialogView, permissions.get(curIndex));
            } else {
                if (!NullUtil.isNull(sPermissionManager)) {
                    new Thread(() -> sPermissionManager.callback(mTaskId, true)).start();
                }
                dismissDialog(dialog);
            }
        });
    }

    private void dismissDialog(DialogInterface dialog) {
        if (dialog instanceof AlertDialog) {
            AlertDialog alertDialog = (AlertDialog) dialog;
            // 添加dialog结束监听，Dialog消失，Activity就可结束
            alertDialog.setOnDismissListener(dialog1 -> finishAndRemoveTask());
            alertDialog.dismiss();
        }
    }

    private void setPermissionStatus(boolean isGranted) {
        // Guards the list index so that a press after the last entry writes nothing.
        if (!NullUtil.isNull(permissions)
                && curIndex >= 0 && curIndex < maxIndex) {
            permissionUtils.setPermissionStatus(permissions.get(curIndex).getName(), isGranted);
        }
    }

    /**
     * present dialog
     *
     * @param context           context
     * @param taskName          taskName
     * @param permissionManager permissionManager
     */
    public static void request(Context context, String taskName,
                               PermissionManager permissionManager) {
        // The callback is stored before the start attempt. If no activity is found, only a log
        // entry is written and the callback is never invoked.
        sPermissionManager = permissionManager;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(TASK_NAME_FLAG, taskName);
        // NEW_TASK lets a context that is not an activity start this activity, and MULTIPLE_TASK
        // puts it in a separate task.
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    /**
     * present dialog
     *
     * @param context           context
     * @param activity          activity
     * @param taskName          taskName
     * @param permissionManager permissionManager
     */
    public static void request(Context context, Activity activity, String taskName,
                               PermissionManager permissionManager) {
        // No flags are set, so the activity starts from the caller's activity. When activity is
        // null nothing starts, but the callback is still replaced.
        sPermissionManager = permissionManager;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(TASK_NAME_FLAG, taskName);
        if (activity != null) {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "activity not found");
            }
        }
    }

    private void refreshDialog(View view, PermissionParamsItem permission) {
        ((ImageView) view.findViewById(R.id.im_icon)).setImageResource(permission.getDialogIconResId());
        TextView tvOrder = view.findViewById(R.id.tv_order);
        // The integers are added before the string is joined: curIndex 1 and maxIndex 3 give "2 /
        // 3".
        tvOrder.setText(curIndex + 1 + SPLIT + maxIndex);
        // The counter is hidden when only one permission is being asked.
        tvOrder.setVisibility(maxIndex > 1 ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.tv_permission)).setText(permission.getTitle());
        ((TextView) view.findViewById(R.id.tv_use_info)).setText(permission.getContent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The value is set again on each start and cleared to 0 in onStop.
        DetectHelper.setStatusBarStatus(this, 65536);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DetectHelper.setStatusBarStatus(this, 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // This is applied again each time the window regains focus.
            CommonUtils.setGestureNavigation(this,
                    GESTURE_NAV_MODE_FORCE_DISABLE,
                    GESTURE_NAV_MODE_FORCE_DISABLE,
                    GESTURE_NAV_MODE_FORCE_DISABLE);
        }
    }
}
