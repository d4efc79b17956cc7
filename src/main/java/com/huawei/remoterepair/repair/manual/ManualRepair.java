/*
 * Base for repairs that fix a problem by opening a system or app screen. Subclasses supply
 * createIntent and getPackageName, and may change getRequestCode, isSupport or cmdActivityResult.
 * getIntent checks the package against the MutualSettingUtil whitelist, builds the intent,
 * restricts it to that package, and adds the new task flag for the default request code. repair
 * then launches the intent only if an activity resolves, and results come back through
 * onActivityResult.
 */
package com.huawei.remoterepair.repair.manual;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.remoterepair.repairutil.MutualSettingUtil;

import java.util.List;

/**
 * 【前台】手动修复的抽象类<br>
 *
 *
 */
public abstract class ManualRepair {
    private static final String TAG = "ManualRepair";
    private static final int DEFAULT_REQUEST_CODE = -1;

    /**
     * request code 0
     */
    protected static final int REQUEST_CODE_JUMP_TO_APPGALLERY_PROTOCOL = 0;

    /**
     * Starts as the application context and is replaced by the caller's application context on
     * each repair call; package queries and subclass intent building use it.
     */
    Context mContext = BaseApplication.getAppContext();

    /**
     * 拉起系统界面，进行手动修复
     *
     * @param context 上下文
     */
    public void repair(Context context) {
        if (context == null) {
            return;
        }

        mContext = context.getApplicationContext();

        // The caller's context, not the application context, launches the intent, so an Activity
        // caller can receive a result.
        startAction(context, getIntent());
    }

    public void repair(Context context, String packName) {
        if (context == null) {
            return;
        }

        mContext = context.getApplicationContext();

        startAction(context, getIntent(packName));
    }

    private void startAction(Context context, Intent intent) {
        // Launches only when the query finds a matching activity; otherwise the call does nothing.
        if (isActivityExist(intent)) {
            try {
                // With the default code -1 no result comes back, since Android returns results
                // only for non-negative request codes.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, getRequestCode());
                } else {
                    context.startActivity(intent);
                }
            } catch (ActivityNotFoundException exception) {
                Log.e(TAG, "ActivityNotFoundException");
            }
        }
    }

    /**
     * onActivityResult
     *
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: AppStoreAutoUpdateManualRepair uses code 0, so only a result for request 0
        // reaches its cmdActivityResult.
        if (requestCode == getRequestCode()) {
            cmdActivityResult(resultCode, data);
        }
    }

    /**
     * 处理拉起界面的返回结果
     *
     * @param resultCode resultCode
     * @param data data
     */
    protected void cmdActivityResult(int resultCode, Intent data) {
    }

    /**
     * 判断当前机型是否支持该手动修复
     *
     * @return true 支持 false 不支持
     */
    public boolean isSupport() {
        return MutualSettingUtil.isActivityExist(mContext, getIntent());
    }

    /**
     * 获取拉起对应系统界面所需的Intent
     *
     * @return Intent Intent对象
     */
    public Intent getIntent() {
        // A package outside the whitelist, or a null createIntent result, yields a bare Intent
        // rather than null, so callers never receive null.
        if (!MutualSettingUtil.isMeetWhiteList(getPackageName())) {
            Log.e(TAG, "packageName is not meet whiteList !");
            return new Intent();
        }

        Intent intent = createIntent();
        if (intent == null) {
            return new Intent();
        }

        intent.setPackage(getPackageName());

        // Only the default code adds FLAG_ACTIVITY_NEW_TASK; subclasses with their own code launch
        // in the caller's task, since a new task would cancel the pending result at once.
        if (getRequestCode() == DEFAULT_REQUEST_CODE) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    public Intent getIntent(String packName) {
        if (!MutualSettingUtil.isMeetWhiteList(getPackageName())) {
            Log.e(TAG, "packageName is not meet whiteList !");
            return new Intent();
        }

        Intent intent = createIntent(packName);
        if (intent == null) {
            return new Intent();
        }

        intent.setPackage(getPackageName());

        if (getRequestCode() == DEFAULT_REQUEST_CODE) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Returns a bare Intent by default; only subclasses that override it, such as AppUpdateRepair,
     * give repair(Context, String) a real target.
     */
    protected Intent createIntent(String packName) {
        return new Intent();
    }

    /**
     * 创建对应Intent
     *
     * @return Intent
     */
    abstract Intent createIntent();

    /**
     * 获取包名
     *
     * @return 包名
     */
    abstract String getPackageName();

    protected int getRequestCode() {
        return DEFAULT_REQUEST_CODE;
    }

    /**
     * 判断手动修复任务是否存在
     *
     * @param addition 附加intent信息
     * @return 存在true,反之false
     */
    boolean isActivityExist(Intent addition) {
        // MATCH_DEFAULT_ONLY limits matches to activities that accept the default category, the
        // same ones an implicit startActivity can reach.
        List<ResolveInfo> activityList = queryIntentActivities(addition, PackageManager.MATCH_DEFAULT_ONLY);
        return !NullUtil.isNull(activityList);
    }

    /**
     * 根据intent查询系统对应界面列表
     *
     * @param intent intent
     * @param flags flag
     * @return List<ResolveInfo>
     */
    List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        PackageManager packageManager = mContext.getPackageManager();
        return packageManager.queryIntentActivities(intent, flags);
    }
}
