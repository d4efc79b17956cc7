/*
 * Maps each HMAC choice to the algorithm name given to the JCA. Both constants resolve to the same
 * name, HmacSHA256.
 */
package com.huawei.hwdetectrepair.commonlibrary.connection.signature;

/**
 * Hmac算法
 *
 */
public enum HmacAlg {
    /**
     * 使用HmacSHA256加密算法
     */
    HMAC_SHA256("HmacSHA256"),

    /**
     * 默认算法
     */
    DEFAULT_ALG("HmacSHA256");

    private String mName;

    HmacAlg(String name) {
        this.mName = name;
    }

    /**
     * 获取加密算法名称
     *
     * @return 算法名称
     */
    public String getName() {
        return mName;
    }
}
