/*
 * Process-wide store of request values keyed by message id, held in a ConcurrentHashMap behind a
 * lazily created singleton. Writes, removal and clearing are serialized on a private lock, while
 * lookups read the map without it.
 */
package com.huawei.grs.logic.event.mgr;

import android.text.TextUtils;

import com.huawei.grs.util.GrsLogC;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Grs超时管理事件
 *
 */
public class GrsTimeOutManager {
  /**
   * 消息超时事件等待Map
   */
  private Map<String, String> timeOutMap;
  /**
   * 私有对象锁
   */
  private byte[] lock;

  private GrsTimeOutManager() {
    this.timeOutMap = new ConcurrentHashMap<String, String>();
    this.lock = new byte[0];
  }
  /**
   * single instance
   *
   * @return GrsTimeOutManager
   */
  public static GrsTimeOutManager getInstance() {
    // The holder class is initialized on the first call, so the instance is created lazily and
    // only once under the JVM's class-initialization rules.
    return GrsTimeOutManagerInstance.instance;
  }

  /**
   * 保存id请求参数
   *
   * @param id
   * @param value
   */
  public void addTimeOutEvent(String id, String value) {
    // ConcurrentHashMap rejects null keys and values, so a null id or value throws
    // NullPointerException here.
    synchronized (lock) {
      timeOutMap.put(id, value);
    }
  }

  /**
   * 根据id获取对应请求参数
   *
   * @param id 消息id
   * @return 对应请求参数
   */
  public String getTimeOutValue(String id) {
    // Returns the empty string for an empty id or an unknown id, so callers cannot tell those
    // apart from a stored empty value.
    String msgValue = "";
    if (TextUtils.isEmpty(id)) {
      GrsLogC.d("getTimeOutValue id is null.", false);
      return msgValue;
    }
    if (timeOutMap == null) {
      return msgValue;
    }

    if (timeOutMap.containsKey(id)) {
      msgValue = timeOutMap.get(id);
    } else {
      GrsLogC.d("getTimeOutValue is not exist.", false);
    }
    return msgValue;
  }

  /**
   * 根据id删除结果
   *
   * @param id 消息id
   */
  public void removeTimeOutId(String id) {
    if (timeOutMap == null) {
      GrsLogC.d("removeTimeOutId msgMap is null.", false);
      return;
    }

    if (TextUtils.isEmpty(id)) {
      GrsLogC.d("removeTimeOutId id is null. ", false);
      return;
    }

    // When a SecurityManager is installed, a denied check throws SecurityException and the entry
    // is not removed.
    this.check("removeKeyPermission");
    synchronized (lock) {
      timeOutMap.remove(id);
    }
  }

  private void check(String directive) {
    // 取安全设置
    SecurityManager sma = System.getSecurityManager();
    if (sma != null) {
      // 安全访问检查
      sma.checkSecurityAccess(directive);
    }
  }

  public void removeAllTimeOutEvent() {
    synchronized (lock) {
      timeOutMap.clear();
    }
  }

  /**
   * GrsTimeoutInstance
   */
  private static class GrsTimeOutManagerInstance {
    static GrsTimeOutManager instance = new GrsTimeOutManager();
  }
}
