/*
 * Country-route variant that reads its country code from the reg_country parameter; route itself
 * adds nothing to the AbsCountryRoute behaviour.
 */
package com.huawei.grs.route;

import java.util.Map;

/**
 * 可以获取注册国家码，即routeType含有reg_country的情况
 *
 */
public class RegisterCountryRoute extends AbsCountryRoute implements RouteAlgo {
  /**
   * reg_country
   */
  public static final String REG_COUNTRY_POLICY = "reg_country";

  @Override
  protected String getCountry(Map<String, String> params) {
    return params.get(REG_COUNTRY_POLICY);
  }

  @Override
  public String route(Map<String, String> params) {
    return super.route(params);
  }
}
