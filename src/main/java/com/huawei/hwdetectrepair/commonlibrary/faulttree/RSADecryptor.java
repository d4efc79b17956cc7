/*
 * Decrypts an RSA-encrypted fault tree archive kept in the app's faulttree data folder and writes
 * the plaintext archive next to it, then reports the outcome to a listener. decryptFileByRSA reads
 * the encrypted zip. decryptFile gets a private key from an asset via getDecodedPri,
 * Base64-decodes it into a PKCS#8 key, and decrypts the data block by block. saveFile then
 * replaces any earlier output. Failures are logged and become null or false results rather than
 * thrown exceptions.
 */
package com.huawei.hwdetectrepair.commonlibrary.faulttree;

import android.content.Context;
import android.util.Base64;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SecurityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSADecryptor {
    private static final String ZIP_FILE_NAME = "FaultTree.zip";

    private static final String ENCODE_PRI_FILE_NAME = "rsa.pri";

    private static final String DECRYPT_ZIP_FILE_NAME = "decryptFaultTree.zip"; // 解密出可以使用的故障树文件

    private static final String TAG = "RSADecryptor";

    private static final String KEY_ALGORITH = "RSA"; // 加密算法

    /**
     * Each ciphertext chunk passed to doFinal is this many bytes, which for RSA must equal the
     * key's modulus length in bytes.
     */
    private static final int MAX_DECRYT_BLOCK = 256; // 解密块的大小
    /**
     * Built once when the class loads, from the application context, so BaseApplication must
     * already hold its context before this class is first touched.
     */
    private static final String DEFAULT_FAULTTREE_DIR = CommonUtils.getAppDataDir(BaseApplication.getAppContext())
            + File.separator + "faulttree";
    private Context mContext; // 上下文

    private DecryptListener mListener;

    /**
     * Holds the result of the most recent save; it is written only after a decryption attempt
     * reaches saveFile.
     */
    private boolean isDecryptSucceed = false;

    public RSADecryptor(Context context) {
        mContext = context;
    }

    /**
     * Runs synchronously on the caller's thread. The listener is called only when the source
     * archive exists and no exception escapes; a missing file or an exception is just logged and
     * the listener never hears back.
     */
    public void decryptFileByRSA(DecryptListener decryptListener) {
        mListener = decryptListener;
        File mFile = new File(DEFAULT_FAULTTREE_DIR + File.separator + ZIP_FILE_NAME);
        if (mFile.exists()) {
            byte[] decodedData;

            try {
                decodedData = decryptFile(mFile);
                // A null decryption result makes saveFile return false, so the listener is told
                // the attempt failed.
                isDecryptSucceed = saveFile(DECRYPT_ZIP_FILE_NAME, decodedData);
                mListener.onDecryptComplete(isDecryptSucceed, DECRYPT_ZIP_FILE_NAME);
            } catch (Exception e) {
                Log.e(TAG, "decrypt file or save file is exception");
            }
        } else {
            Log.i(TAG, "the rar doesn't exist!");
        }
    }

    // get the decode private key content
    private String getDecodedPri() {
        // Stays as the empty initial value if reading or decrypting the key asset fails.
        String mPriString = "";
        InputStream mInputStream = null;

        try {
            mInputStream = mContext.getAssets().open(ENCODE_PRI_FILE_NAME);

            byte[] encodePriByte = toByteArray(mInputStream);

            // The asset holds the key in an encrypted form; SecurityUtils.decryptPri turns it into
            // the Base64 text that decryptFile later decodes.
            byte[] decodePriByte = SecurityUtils.decryptPri(encodePriByte);

            mPriString = new String(decodePriByte, "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "the IOException: ");
        } catch (Exception e) {
            Log.e(TAG, "the Exception: ");
        } finally {
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "InputStream close exception, IOException: ");
                }
            }
        }
        return mPriString;
    }

    // by RSA to decrypt file
    private byte[] decryptFile(File file) {
        InputStream mInputStreamFile = null;
        byte[] mByteArray = null;
        byte[] byteDecryptData = null;
        try {
            mInputStreamFile = new FileInputStream(file);
            mByteArray = toByteArray(mInputStreamFile);

            // get the key PRI
            String mPriKeyString = getDecodedPri();

            PKCS8EncodedKeySpec pkcs8KeySpec = null;

            if (mPriKeyString == null) {
                return null;
            }
            try {
                byte[] keyBytes = Base64.decode(mPriKeyString.getBytes(), Base64.DEFAULT);

                pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
            } catch (Exception e) {
                Log.e(TAG, "the pkcs Exception is ");
            }
            Cipher cipher = null;
            try {
                KeyFactory keyfactory = KeyFactory.getInstance(KEY_ALGORITH);

                Key privateKey = keyfactory.generatePrivate(pkcs8KeySpec);

                // This padding must match the one used when the archive was encrypted; otherwise
                // doFinal fails with BadPaddingException.
                cipher = Cipher.getInstance("RSA/ECB/OAEPWITHSHA1AndMGF1Padding");

                cipher.init(Cipher.DECRYPT_MODE, privateKey);
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "the NoSuchAlgorithmException is ");
            } catch (InvalidKeySpecException e) {
                Log.e(TAG, "the InvalidKeySpecException is ");
            } catch (NoSuchPaddingException e) {
                Log.e(TAG, "the NoSuchPaddingException is ");
            } catch (InvalidKeyException e) {
                Log.e(TAG, "the InvalidKeyException is ");
            }
            // Both the key setup and the file read must have succeeded before decryption starts.
            if (cipher == null || mByteArray == null) {
                return null;
            }
            int inputLen = mByteArray.length;

            int offSet = 0;

            byte[] cache = null;

            int i = 0;

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // Each chunk is decrypted on its own, because doFinal resets the cipher for the
                // next call. For a 600-byte input, offsets 0 and 256 take full 256-byte chunks,
                // offset 512 takes the last 88 bytes, and then the offset reaches 768 and the loop
                // ends.
                while (inputLen - offSet > 0) {
                    if (inputLen - offSet > MAX_DECRYT_BLOCK) {
                        if (cipher != null) {
                            cache = cipher.doFinal(mByteArray, offSet, MAX_DECRYT_BLOCK);
                        }
                    } else {
                        if (cipher != null) {
                            cache = cipher.doFinal(mByteArray, offSet, inputLen - offSet);
                        }
                    }
                    if (cache != null) {
                        out.write(cache, 0, cache.length);
                    }
                    i++;
                    // The offset is computed from the chunk counter, so each pass moves forward
                    // exactly one block.
                    offSet = i * MAX_DECRYT_BLOCK;
                }
                // Reached only if every chunk decrypts. Any exception in the loop leaves
                // byteDecryptData null, so partly decrypted output is never returned.
                byteDecryptData = out.toByteArray();
                out.flush();
            } catch (IllegalBlockSizeException e) {
                Log.e(TAG, "the IllegalBlockSizeException is ");
            } catch (BadPaddingException e) {
                Log.e(TAG, "the BadPaddingException is ");
            } catch (IOException e) {
                Log.e(TAG, "the close IOException is :");
            } finally {
                FileUtil.closeStream(out);
            }

        } catch (FileNotFoundException e) {
            Log.e(TAG, "the FileNotFoundException is :");
        } finally {
            FileUtil.closeStream(mInputStreamFile);
        }
        return byteDecryptData;
    }

    // get encrypt content of byte stream
    private byte[] toByteArray(InputStream input) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Reads in 4 KB pieces until end of stream, so the whole file is held in memory. On an
        // IOException an empty array is returned instead of null.
        byte[] buffer = new byte[4096];
        byte[] byteArray = new byte[0];
        try {
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            byteArray = output.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "the byteArray IOException is :");
        } finally {
            FileUtils.closeFileStreamNotThrow(output);
        }
        return byteArray;
    }

    // save the decode file
    private boolean saveFile(String fileName, byte[] data) {
        boolean isSuccessSave = false;
        if (data == null) {
            return isSuccessSave;
        }
        String filePath = DEFAULT_FAULTTREE_DIR + File.separator + fileName;
        FileOutputStream fos = null;
        File file = new File(filePath);
        // An earlier output file is removed first. If the delete fails, opening the
        // FileOutputStream still truncates the file, so stale bytes are not kept.
        if (file.exists()) {
            if (!file.delete()) {
                Log.i(TAG, "delete failure");
            }
        }
        try {
            fos = new FileOutputStream(file);
            fos.write(data, 0, data.length);
            fos.flush();
            // Success is reported only after the whole array has been written and flushed.
            isSuccessSave = true;
        } catch (IOException e) {
            Log.e(TAG, "the saveFile IOException is :");
        } finally {
            FileUtil.closeStream(fos);
        }
        return isSuccessSave;
    }
}
