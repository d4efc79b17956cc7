/*
 * Country-route variant that takes its country code from the issue_country entry of the routing
 * parameters; route defers entirely to AbsCountryRoute.
 */
package com.huawei.grs.route;

import java.util.Map;

/**
 * 可以获取ISO3166的国家码，即routeType含有issue_country的情况
 *
 */
public class IssueCountryRoute extends AbsCountryRoute implements RouteAlgo {
  /**
   * ISSUE_COUNTRY_POLICY
   */
  public static final String ISSUE_COUNTRY_POLICY = "issue_country";

  @Override
  protected String getCountry(Map<String, String> params) {
    return params.get(ISSUE_COUNTRY_POLICY);
  }

  @Override
  public String route(Map<String, String> params) {
    return super.route(params);
  }
}
