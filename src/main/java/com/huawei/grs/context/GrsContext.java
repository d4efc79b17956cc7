package com.huawei.grs.context;

import android.content.Context;

/**
 * <b>Description:</b> 上下文类  <br> Grs上下文类
 */
public final class GrsContext {
  /**
   * 实例
   */
  private static volatile GrsContext instance;
  /**
   * private LOCK
   */
  private static final byte[] SYNC_LOCK = new byte[0];
  /**
   * 全局上下文
   */
  private Context applicationContext = null;

  private GrsContext() {

  }

  /**
   * 获取实例
   *
   * @return 实例
   */
  public static GrsContext getInstance() {
    // Double-checked locking. The volatile field makes other threads see a fully built instance,
    // and the lock is taken only while it is still null.
    if (instance == null) {
      synchronized (SYNC_LOCK) {
        if (instance == null) {
          instance = new GrsContext();
        }
      }
    }
    return instance;
  }
  /**
   * 初始化Grs上下文
   *
   * @param context Context 上下文
   */
  public void initContext(Context context) {
    // Only the first non-null context is kept and later calls do nothing. Storing the application
    // context means no Activity is held.
    if (applicationContext == null && context != null) {
      // 取ApplicationContext
      applicationContext = context.getApplicationContext();
    }
  }

  /**
   * get applicationContext
   *
   * @return Context Context
   */
  public Context getApplicationContext() {
    return applicationContext;
  }
}
