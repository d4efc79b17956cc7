/*
 * Sends data from the calling app to a content provider by invoking a named provider call with a
 * Bundle and reading back a boolean result. Both reportData and sendMessage first confirm, through
 * isAwarenessProvider, that the package serving the fixed authority shares signatures with the
 * package in AWARENESS_PKG_NAME. They then fill in defaults from the calling app's package name,
 * enforce a 100-entry limit and pass the Bundle to callAccessProvider. reportDataCrossUser
 * rewrites the shared uri field, so later calls on the same instance use that uri. Failures are
 * logged and returned as false rather than thrown.
 */
package com.huawei.hiai.awareness.dataaccess;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.content.ContentProviderEx;
import com.huawei.hiai.awareness.dataaccess.message.Message;
import com.huawei.hiai.awareness.dataaccess.message.Session;

import java.util.Objects;

/**
 * Contextual Awareness Agent, third-party can use this agent to report data.
 * <p>Usage: put the code segment as below in your application's code periodically</p>
 * <pre>
 * <code>AwarenessClient awarenessClient = new AwarenessClient(context);</code>
 * <code>DataBean dataBean = new DataBean();</code>
 * <code>awarenessClient.reportData(dataBean);</code>
 * </pre>
 * <p>Remember to use an appropriate certificate to generate your own application package.</p>
 */
public class AwarenessClient {
    private static final Uri CONTENT_URI = Uri.parse("content://com.huawei.hiai.awareness.externalData");

    private static final String DATA_ACCESS_METHOD = "reportData";
    private static final String DATA_CONTENT = "Content";

    private static final String DATA_SOURCE = "source";
    private static final String AWARENESS_PKG_NAME = "com.huawei.hiai";
    private static final String MESSAGE_ACCESS_METHOD = "sendMessage";
    private static final String ACCESS_RESULT = "result";
    private static final String TAG = "AwarenessClient";
    private static final int MAX_SIZ = 100;

    private Context context;
    /**
     * Target of every provider call. It starts at CONTENT_URI, and once reportDataCrossUser
     * replaces it, the new value persists for later calls on this instance.
     */
    private Uri uri = CONTENT_URI;

    /**
     * The constructor of {@code AwarenessClient}
     *
     * @param context context
     */
    public AwarenessClient(Context context) {
        this.context = context;
    }

    /**
     * Report data to huawei's contextual awareness agent
     * If current account of the device is not owner, reportDataCrossUser can be called to report data
     *
     * @param dataBean data need to report
     */
    public boolean reportDataCrossUser(DataBean dataBean) {
        // Any Throwable from these calls, errors included, is logged and turned into false.
        try {
            int userId = ActivityManagerEx.getCurrentUser();
            // The provider check still resolves CONTENT_URI, while the call itself goes to this
            // adjusted uri.
            uri = ContentProviderEx.maybeAddUserId(CONTENT_URI, userId);
            LogUtil.info(TAG, "uerId is " + userId + " and uri is " + uri);
            return reportData(dataBean);
        } catch (Throwable e) {
            LogUtil.error(TAG, "reportDataCrossUser exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * Report data to huawei's contextual awareness agent
     *
     * @param dataBean data need to report
     */
    public boolean reportData(DataBean dataBean) {
        if (dataBean == null || context == null) {
            LogUtil.error(TAG, "dataBean is null");
            return false;
        }

        if (!isAwarenessProvider()) {
            return false;
        }

        String source = dataBean.getStringContent(DATA_SOURCE);
        if (TextUtils.isEmpty(source)) {
            // getStringContent returns an empty string when the key is absent or not a String, so
            // a non-string source is overwritten with the calling package name.
            dataBean.setContent(DATA_SOURCE, context.getPackageName());
        }

        // Content size is checked after source may have been added, so 100 caller keys without a
        // source become 101 and are rejected. The header count excludes Content, which is added
        // next.
        if (dataBean.getContentSize() > MAX_SIZ || dataBean.getHeaderSize() > MAX_SIZ) {
            LogUtil.error(TAG, "Bundle is too big");
            return false;
        }

        // Content is stored in the caller's own bundle, so reporting the same DataBean again
        // counts it as a header entry.
        dataBean.getBundle().putString(DATA_CONTENT, dataBean.getContent());
        return callAccessProvider(DATA_ACCESS_METHOD, dataBean.getBundle());
    }

    /**
     * Send message
     *
     * @param message message
     */
    public boolean sendMessage(Message message) {
        if (message == null || context == null) {
            LogUtil.error(TAG, "message is null");
            return false;
        }

        // Because of short-circuiting, checkMessage, which may fill in the session's package name,
        // runs only after the provider is verified.
        if (!isAwarenessProvider() || !checkMessage(message)) {
            return false;
        }

        // The version and package name must be set before serializing, since only the JSON strings
        // are sent.
        message.getSession().setMessageVersion("1.1");
        String session = message.getSession().toJsonString();
        String content = message.getContent().toJsonString();
        if (TextUtils.isEmpty(session) || TextUtils.isEmpty(content)) {
            return false;
        }

        Bundle bundle = new Bundle();
        bundle.putString("session", session);
        bundle.putString("content", content);
        return callAccessProvider(MESSAGE_ACCESS_METHOD, bundle);
    }

    private boolean checkMessage(Message message) {
        if (message.getSession() == null || message.getContent() == null) {
            LogUtil.error(TAG, "Invalid message");
            return false;
        }
        Session session = message.getSession();
        String packageName = session.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            session.setPackageName(context.getPackageName());
        }

        if (message.getContent().getContentKeySize() > MAX_SIZ) {
            LogUtil.error(TAG, "Content is too big");
            return false;
        }
        return true;
    }

    private boolean callAccessProvider(String method, Bundle bundle) {
        LogUtil.info(TAG, "callAccessProvider");
        // Try-with-resources closes the client on every path. An unstable client surfaces a dying
        // provider as an exception, which like the NullPointerException from a uri without an
        // authority ends in false.
        try (ContentProviderClient contentProviderClient = context.getContentResolver()
                .acquireUnstableContentProviderClient(Objects.requireNonNull(uri.getAuthority()))) {
            if (contentProviderClient == null) {
                LogUtil.error(TAG, "contentProviderClient is null");
                return false;
            }
            Bundle extras = contentProviderClient.call(method, null, bundle);
            if (extras == null) {
                LogUtil.error(TAG, "result is null");
                return false;
            }
            // A missing result key counts as failure.
            return extras.getBoolean(ACCESS_RESULT, false);
        } catch (Exception e) {
            LogUtil.error(TAG, "call provider exception");
            return false;
        }
    }

    private boolean isAwarenessProvider() {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            LogUtil.error(TAG, "pkgManager == null");
            return false;
        }
        boolean isSameSign = false;
        ProviderInfo awarenessProviderInfo =
                packageManager.resolveContentProvider(CONTENT_URI.getAuthority(), 0);
        // No provider registered for the authority, or one without application info, yields false.
        if (awarenessProviderInfo == null || awarenessProviderInfo.applicationInfo == null) {
            LogUtil.info(TAG, "isAwarenessProvider " + isSameSign);
            return false;
        }
        String pkgName = awarenessProviderInfo.applicationInfo.packageName;
        LogUtil.info(TAG, "pkgName " + pkgName);
        // Only SIGNATURE_MATCH passes. Any other result, such as for a package that is not
        // installed, yields false.
        int signature = packageManager.checkSignatures(AWARENESS_PKG_NAME, pkgName);
        if (signature == PackageManager.SIGNATURE_MATCH) {
            isSameSign = true;
        }
        LogUtil.info(TAG, "isAwarenessProvider " + isSameSign);
        return isSameSign;
    }
}
