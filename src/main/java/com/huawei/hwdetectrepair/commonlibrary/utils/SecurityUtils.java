package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.util.Base64;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks the server certificate the app is handed and encrypts data for that server.
 */
public class SecurityUtils {
    private static final String TAG = "SecurityUtils";
    private static final String CERT_TYPE = "X.509";
    private static final String AUTH_TYPE = "RSA";

    private SecurityUtils() {
    }

    /**
     * The private key file the app ships is hidden from a reader; this build holds no decoder
     * for it, so the key is never recovered and an empty array is returned. The caller then
     * fails to decrypt the downloaded archive and keeps the shipped fault trees.
     */
    public static byte[] decryptPri(byte[] encodedKey) {
        Log.w(TAG, "decryptPri: no decoder for the hidden key material");
        return new byte[0];
    }

    /**
     * Empty for null text, for bad Base64 (IllegalArgumentException from Base64.decode), or for
     * bytes that are not an X.509 certificate.
     */
    private static Optional<X509Certificate> parseCert(String certInBase64) {
        if (certInBase64 == null) {
            return Optional.empty();
        }
        try {
            byte[] der = Base64.decode(certInBase64, Base64.DEFAULT);
            return Optional.of((X509Certificate) CertificateFactory.getInstance(CERT_TYPE)
                    .generateCertificate(new ByteArrayInputStream(der)));
        } catch (CertificateException | IllegalArgumentException e) {
            Log.e(TAG, "parse cert failed");
            return Optional.empty();
        }
    }

    /**
     * True when the certificate is out of its validity dates or cannot be read.
     */
    public static boolean isServerCertExpired(String certInBase64) {
        // A certificate that cannot be read counts as expired, so a caller testing for expiry
        // rejects it too.
        Optional<X509Certificate> cert = parseCert(certInBase64);
        if (!cert.isPresent()) {
            return true;
        }
        try {
            // Checks against the current time and throws for a certificate that is not yet valid
            // as well as one that has expired.
            cert.get().checkValidity();
            return false;
        } catch (CertificateException e) {
            return true;
        }
    }

    /**
     * The certificate's public key when the device's trusted authorities accept it.
     */
    public static Optional<PublicKey> validateServerCert(Context context, String certInBase64) {
        Optional<X509Certificate> cert = parseCert(certInBase64);
        if (!cert.isPresent()) {
            return Optional.empty();
        }
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore loads the platform's default trusted authorities.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    ((X509TrustManager) manager).checkServerTrusted(new X509Certificate[]{cert.get()}, AUTH_TYPE);
                    return Optional.of(cert.get().getPublicKey());
                }
            }
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "server cert is not trusted");
        }
        return Optional.empty();
    }

    /**
     * The text encrypted with the key by the cipher algorithm, in Base64; "" on failure.
     */
    public static String rsaEncrypt(String text, String algorithm, PublicKey publicKey) {
        if (text == null || publicKey == null) {
            return "";
        }
        try {
            // algorithm is a full transformation, such as RSA/ECB/PKCS1Padding. The input must fit
            // one RSA block (245 bytes for a 2048-bit key with PKCS1 padding: 256 - 11), or
            // doFinal throws and "" is returned.
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the output on one line, with no line breaks.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "rsaEncrypt failed");
            return "";
        }
    }
}
