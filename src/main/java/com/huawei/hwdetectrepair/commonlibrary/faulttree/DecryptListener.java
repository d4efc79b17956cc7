package com.huawei.hwdetectrepair.commonlibrary.faulttree;

/**
 * Receives the outcome of a decryption: a success flag and the decrypted text.
 */
public interface DecryptListener {
    /**
     * 解密完成
     * @param isSuc 是否成功
     * @param dataStr 解密后的数据
     */
    void onDecryptComplete(boolean isSuc, String dataStr);
}
