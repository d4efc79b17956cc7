/*
 * Lazily created singleton that wraps each non-null RequestCallBack in an HttpsBizRunnable and
 * hands it to RequestThreadPoolManager's executor. The queue itself holds no pending requests.
 */
package com.huawei.grs.server.impl;

/**
 * 多线程处理Http.
 *
 */
public final class RequestQueue {
	/**
	 * 单例RequestQueue.
	 */
	private volatile static RequestQueue requestQueue = null;

	/**
	 * 用于同步访问的唯一静态锁对象.
	 */
	private static final byte[] SYNC_LOCK = new byte[0];

	/**
	 * 私有的构造函数.
	 */
	private RequestQueue() {
	}

	public static RequestQueue getInstance() {
		// The volatile field lets threads skip the lock once an instance is published, while the
		// check inside the lock keeps creation to one instance.
		if (requestQueue == null) {
			synchronized (SYNC_LOCK) { // 双重锁定判断
				if (requestQueue == null) {
					requestQueue = new RequestQueue();
				}
			}
		}
		return requestQueue;
	}
	
    /**
     * 增加请求
     * @param requestCallBack
     */
	public void add(RequestCallBack requestCallBack) {
		// A null request is silently dropped and no callback fires.
		if (null != requestCallBack) {
			HttpsBizRunnable httpsBizRunnable = new HttpsBizRunnable(
					requestCallBack);

			RequestThreadPoolManager.getInstance().execute(httpsBizRunnable);
		}
	}
}
