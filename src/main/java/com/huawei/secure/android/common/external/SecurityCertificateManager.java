/*
 * Holds one process-wide manager with a context and a zip path, and uses them to replace the trust
 * material of four SSL socket factories. updateSecuritCertificate checks the given path, stores it
 * and passes it to a helper. On success it hands the path from getBksPath to each factory's
 * updateX509TrustManager. Any failure along the way yields false.
 */
package com.huawei.secure.android.common.external;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.secure.android.common.ssl.SASFCompatiableSystemCA;
import com.huawei.secure.android.common.ssl.SSFCompatiableSystemCA;
import com.huawei.secure.android.common.ssl.SecureApacheSSLSocketFactory;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.android.common.ssl.c;
import com.huawei.secure.android.common.ssl.e;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

/**
 * Certificate manager class
 */
public class SecurityCertificateManager {
    private static final String TAG = "SecurityCertificate";

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile SecurityCertificateManager sInstance;

    /**
     * Stored by updateSecuritCertificate before the helper call, which reads it from this field.
     */
    private String mBksZipPath;

    private Context mContext;

    private SecurityCertificateManager() {
    }

    private SecurityCertificateManager(Context context) {
        setContext(context);
    }

    /**
     * return SecurityCertificateManager instance
     */
    public static SecurityCertificateManager getInstance(Context context) {
        // Only the first call's context is stored; later calls return the same instance and ignore
        // their argument.
        if (null == sInstance) {
            synchronized (SecurityCertificateManager.class) {
                if (null == sInstance) {
                    sInstance = new SecurityCertificateManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * return the application context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * set the application context
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * get bks zip path
     */
    public String getBksZipPath() {
        return mBksZipPath;
    }

    /**
     * set bks zip path
     */
    public void setBksZipPath(String bksZipPath) {
        mBksZipPath = bksZipPath;
    }

    /**
     * update bks info
     *
     * @param zipPath new bks zip path
     * @return true:update successfully, false:update failed.
     */
    public boolean updateSecuritCertificate(String zipPath) {
        setContext(mContext);
        // The checks run in order: empty path, missing file, then a name not ending in lowercase
        // ".zip" ("a.ZIP" fails). Each returns false before any state changes.
        if (TextUtils.isEmpty(zipPath)) {
            Log.e(TAG, "updateSecuritCertificate: bks path is null");
            return false;
        }
        File file = new File(zipPath);
        if (!file.exists()) {
            Log.e(TAG, "updateSecuritCertificate: file not exists");
            return false;
        }
        String name = file.getName();
        if (!name.endsWith(".zip")) {
            Log.e(TAG, "updateSecuritCertificate: not zip");
            return false;
        }
        Log.i(TAG, "updateSecuritCertificate: has new bks");
        // The path is stored before the helper call, so it stays set even if later steps fail.
        setBksZipPath(zipPath);
        try {
            boolean isUnZipSuccess = c.a(mContext, mBksZipPath);
            // A false result stops here and leaves all four factories unchanged.
            if (!isUnZipSuccess) {
                return false;
            }
            String bksPath = getBksPath();
            // The factories are updated in turn, so if one throws, those before it keep the new
            // material and those after keep the old.
            SecureSSLSocketFactory.getInstance(mContext).updateX509TrustManager(bksPath);
            SSFCompatiableSystemCA.getInstance(mContext).updateX509TrustManager(bksPath);
            SecureApacheSSLSocketFactory.getInstance(null, mContext).updateX509TrustManager(bksPath);
            SASFCompatiableSystemCA.getInstance(null, mContext).updateX509TrustManager(bksPath);
            return true;
        } catch (e securityCommonException) {
            Log.e(TAG, "updateSecuritCertificate: unzip exception : " + "SecurityCommonException");
        } catch (KeyManagementException | CertificateException | NoSuchAlgorithmException | KeyStoreException
            | IOException | IllegalAccessException
            | UnrecoverableKeyException exception) {
            Log.e(TAG, "updateSecuritCertificate: updateX509TrustManager Exception" + exception.getMessage());
        }
        return false;
    }

    /**
     * return bks path
     */
    public String getBksPath() {
        // The path comes from a helper given only the context, not from mBksZipPath.
        return c.b(mContext);
    }
}
