/*
 * Clears the cache of each package in the request's associated items and reports per-package
 * results as JSON. performRepairTaskResult first rejects a null list, which fails with 199202000,
 * and the Dra platform, which is unsupported. getRepairResult then classifies each package.
 * Packages that are not installed, or any package when no StorageStatsManager is available, are
 * unsupported; packages with no cache count as successes; the rest are deleted asynchronously
 * through PackageManagerEx or a reflected deleteApplicationCacheFiles. A CountDownLatch sized to
 * the list is counted down once per finished package, and the caller waits up to 30 seconds before
 * the buffers are serialized.
 */
package com.huawei.remoterepair.repair;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;

import com.huawei.android.content.pm.IPackageDataObserverEx;
import com.huawei.android.content.pm.PackageManagerEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.AppInstalledSingle;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Clear application caches.
 *
 */
public class ClearCatchAppTask extends RepairTask {
    private static final String TAG = ClearCatchAppTask.class.getSimpleName();
    private static final int DEFAULT_BUFFER_SIZE = 128;
    private static final long TIME_OUT = 30L;
    private static final String DELETE_APPLICATION_CACHE_FILES = "deleteApplicationCacheFiles";
    private StringBuffer mSucc = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mFail = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);

    /**
     * ClearCatchAppTask
     * @param context Context
     * @param data RemoteRepairData
     */
    public ClearCatchAppTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    /**
     * Repair the application clear application cache
     *
     * @return the repair result as json
     */
    @Override
    protected String performRepairTaskResult() {
        List<String> packageNameList = mData.getAssociatedItems();
        if (NullUtil.isNull(packageNameList)) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199202000");
        }
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }
        // The stats manager is used only as a null check here; when it is missing, every package
        // is reported unsupported.
        Object object = mContext.getSystemService(Context.STORAGE_STATS_SERVICE);
        StorageStatsManager mStorageStatsManager = null;
        if (object instanceof StorageStatsManager) {
            mStorageStatsManager = (StorageStatsManager) object;
        }
        getRepairResult(packageNameList, mStorageStatsManager);
        return RepairResultToJsonUtil.generateToJson(mFail.toString(), mSucc.toString(),
            mUnsupport.toString());
    }

    private void getRepairResult(List<String> packageNameList, final StorageStatsManager mStorageStatsManager) {
        final PackageManager packageManager = mContext.getPackageManager();
        AppInstalledSingle appInstallSingle = AppInstalledSingle.getInstance();
        appInstallSingle.clearList();
        // The latch starts at the list size, so every package path must count down exactly once
        // for await to return before its timeout.
        final CountDownLatch countDownLatch = new CountDownLatch(packageNameList.size());
        for (final String packageName : packageNameList) {
            // Not-installed packages and a missing stats manager both give "pkg:147202000" in the
            // unsupported buffer.
            if (!appInstallSingle.isAppInstalled(mContext, packageName) || mStorageStatsManager == null) {
                if (mUnsupport.length() > 0) {
                    mUnsupport = mUnsupport.append(",");
                }
                mUnsupport = mUnsupport.append(packageName).append(":").append(
                    "147202000");
                countDownLatch.countDown();
                continue;
            }
            long cacheSize = DevicesInfoUtils.getAppCacheSize(mContext, packageName);
            // Only a positive cache size triggers a delete; a size of zero or less is recorded as
            // success without clearing anything.
            if (cacheSize > 0) {
                repairClear(packageManager, countDownLatch, packageName);
            } else {
                appendSuccessResult(packageName);
                countDownLatch.countDown();
            }
        }
        try {
            // Waits at most 30 seconds. After a timeout or an interrupt, the JSON is built from
            // whatever the callbacks have appended so far.
            countDownLatch.await(TIME_OUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        }
    }

    private void repairClear(final PackageManager packageManager, final CountDownLatch countDownLatch,
                             final String packageName) {
        // When CompareVersionUtil.isLowerVersion("8.1.0") is false, the PackageManagerEx wrapper
        // is used; otherwise the hidden PackageManager method is called by reflection.
        if (!CompareVersionUtil.isLowerVersion("8.1.0")) {
            repairClearCatchF(packageManager, countDownLatch, packageName);
        } else {
            repairClearCatch(packageManager, countDownLatch, packageName);
        }
    }

    private void appendSuccessResult(final String packageName) {
        if (mSucc.length() > 0) {
            mSucc = mSucc.append(",");
        }
        mSucc = mSucc.append(packageName);
    }

    private void repairClearCatchF(PackageManager packageManager,
                                   final CountDownLatch countDownLatch, final String packageName) {
        // The callback records the outcome under the package name it reports, which shadows the
        // outer parameter, and then releases one latch count.
        IPackageDataObserverEx mClearCacheObserver = new IPackageDataObserverEx() {
            public void onRemoveCompleted(String packageName, boolean succeeded) {
                appendResultJsonAfterRemove(succeeded, packageName);
                countDownLatch.countDown();
            }
        };
        PackageManagerEx.deleteApplicationCacheFiles(packageManager, packageName, mClearCacheObserver);
    }

    private void repairClearCatch(PackageManager packageManager,
                                  final CountDownLatch countDownLatch, final String packageName) {
        try {
            // getMethod only finds a public method with the exact (String, IPackageDataObserver)
            // signature; otherwise NoSuchMethodException is thrown.
            Method deleteApplicationCacheFiles = packageManager.getClass().getMethod(DELETE_APPLICATION_CACHE_FILES,
                String.class, IPackageDataObserver.class);
            IPackageDataObserver mClearCacheObserver = new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) {
                    appendResultJsonAfterRemove(succeeded, packageName);
                    countDownLatch.countDown();
                }
            };
            deleteApplicationCacheFiles.invoke(packageManager, packageName, mClearCacheObserver);
        } catch (IllegalAccessException e1) {
            Log.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e1) {
            Log.e(TAG, "InvocationTargetException");
        } catch (NoSuchMethodException e1) {
            Log.e(TAG, "NoSuchMethodException");
        }
    }

    /**
     * Success adds the bare package name; failure adds "pkg:199201000", each comma-separated.
     */
    private void appendResultJsonAfterRemove(final boolean succeeded, final String packageName) {
        if (succeeded) {
            if (mSucc.length() > 0) {
                mSucc = mSucc.append(",");
            }
            mSucc = mSucc.append(packageName);
        } else {
            if (mFail.length() > 0) {
                mFail = mFail.append(",");
            }
            mFail = mFail.append(packageName).append(":").append("199201000");
        }
    }
}
