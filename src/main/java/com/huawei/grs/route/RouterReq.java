/*
 * Holds the app name and the three country codes of one query and turns the codes into the
 * parameter map that Route reads.
 */
package com.huawei.grs.route;

import com.huawei.grs.util.GrsLogC;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>Description:</b> 路由请求类  <br>
 *  * 请求报文设置对应国家码
 *
 */
public class RouterReq {
  /**
   * ser_country
   */
  public static final String SER_COUNTRY_POLICY = "ser_country";
  /**
   * reg_country
   */
  public static final String REG_COUNTRY_POLICY = "reg_country";

  /**
   * issue_country
   */
  public static final String ISSUE_COUNTRY_POLICY = "issue_country";
  /**
   * 服务国家码
   */
  private String serCountry;
  /**
   * 注册国家码
   */
  private String regCountry;
  /**
   * ISO3166 国家码
   */
  private String issueCountry;
  /**
   * 应用名称
   */
  private String appName;
  /**
   * 获取注册国
   *
   * @return 返回注册国
   */
  public String getRegCountry() {
    return regCountry;
  }
  /**
   * 获取服务国
   *
   * @return 返回
   */
  public String getSerCountry() {
    return serCountry;
  }

  /**
   * Arguments are stored as given; only the country codes reach toRouteParams, while the app name
   * is just kept and logged.
   */
  public RouterReq(String mAppName, String regCountry, String serCountry,
      String issueCountry) {
    // 应用名称
    this.appName = mAppName;
    // 注册国家码
    this.regCountry = regCountry;
    // 服务国家码
    this.serCountry = serCountry;
    // ISO3166 国家码
    this.issueCountry = issueCountry;
    GrsLogC.i("RouterReq appName " + this.appName, true);
  }

  /**
   * 设置路由参数
   *
   * @return 路由参数
   */
  public Map<String, String> toRouteParams() {
    // A new HashMap is built per call, keyed by the same policy names Route checks, so a null code
    // is stored as a null value and treated as absent by getRouteType.
    Map<String, String> params = new HashMap<String, String>();
    params.put(REG_COUNTRY_POLICY, this.regCountry);
    params.put(SER_COUNTRY_POLICY, this.serCountry);
    params.put(ISSUE_COUNTRY_POLICY, this.issueCountry);
    return params;
  }
}
