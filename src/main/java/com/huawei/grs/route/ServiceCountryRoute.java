/*
 * Country-route variant that reads its country code from the ser_country parameter and otherwise
 * relies on AbsCountryRoute for routing.
 */
package com.huawei.grs.route;

import java.util.Map;

/**
 * 可以获取服务国家码，即routeType含有ser_country的情况
 *
 */
public class ServiceCountryRoute extends AbsCountryRoute implements RouteAlgo {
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
   * A missing ser_country key yields null here, whatever AbsCountryRoute then does with it.
   */
  @Override
  protected String getCountry(Map<String, String> params) {
    return params.get(SER_COUNTRY_POLICY);
  }

  @Override
  public String route(Map<String, String> params) {
    return super.route(params);
  }
}
