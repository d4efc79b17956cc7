package com.huawei.hwdetectrepair.commonlibrary.connection.callback;

/**
 * 泛型回调
 *
 * @param <T> T
 * @param <R> R
 */
public interface GenericCallback<T, R> {
    /**
     * 具体处理方案
     *
     * @param content input
     * @return result
     */
    R satisfied(T content);
}
