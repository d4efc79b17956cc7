/*
 * Resolves one service's address map from its ServiceInfo and the caller's country parameters.
 * getAddress returns the whole address map for a no_route service; otherwise getRouteContryGroup
 * picks a country-route class from the service's routeBy value, asks it for a country group, and
 * getAddress looks that group up in the ServiceInfo. A routeBy containing ">" lists fallback
 * types, and getRouteType picks the first one that has a non-empty parameter.
 */
package com.huawei.grs.route;

import android.text.TextUtils;

import com.huawei.grs.config.ServiceInfo;
import com.huawei.grs.util.GrsLogC;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <b>Description:</b> 路由类  <br>
 * 解析地址信息
 *
 */
public class Route {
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
   * no_route
   */
  public static final String NO_ROUTE_POLICY = "no_route";
  /**
   * ROUTE_BY_TYPE_SET
   */
  public static final Set<String> ROUTE_BY_TYPE_SET = Collections.unmodifiableSet(
      new HashSet<String>() {
        private static final long serialVersionUID = -5601289263249416904L;

        {
          // no_route is left out, so it is never chosen from a ">" list.
          add(Route.SER_COUNTRY_POLICY);
          add(Route.REG_COUNTRY_POLICY);
          add(Route.ISSUE_COUNTRY_POLICY);
        }
      });
  /**
   * 路由类型符
   */
  public static final String ROUTE_TYPE_SPLIT = ">";
  private final ServiceInfo serviceInfo;

  public Route(ServiceInfo serviceInfo) {
    this.serviceInfo = serviceInfo;
  }

  /**
   * 加载服务的最终地址
   *
   * @param params params
   * @return 服务地址
   */
  public Map<String, String> getAddress(Map<String, String> params) {
    // 初始化用户返回对象
    Map<String, String> strMap = new HashMap<String, String>();
    // 判断是否为空
    if (serviceInfo == null) {
      // A null ServiceInfo yields an empty map, not null.
      GrsLogC.e("serviceInfo null.", false);
      return strMap;
    }

    // Only an exact no_route value bypasses country routing; a no_route inside a ">" list does
    // not.
    if (NO_ROUTE_POLICY.equals(serviceInfo.getRouteBy())) {
      GrsLogC.i("getAddress(Map<String, String> params) NO_ROUTE_POLICY.", false);
      strMap = serviceInfo.getAddress();
      return strMap;
    }

    // 根据条件获取对应的key值
    String countryGroup = getRouteContryGroup(params);
    // countryGroup can be null when no route type applies, and whatever ServiceInfo returns, null
    // included, is passed straight back.
    Map<String, String> addresses = serviceInfo.getAddress(countryGroup);
    if (addresses == null) {
      GrsLogC.d("getAddress addresses is null.", false);
    }
    strMap = addresses;
    return strMap;
  }

  /**
   * 根据用户传入条件获取地址
   *
   * @param params params
   * @return 服务地址
   */
  public String getRouteContryGroup(Map<String, String> params) {
    if (serviceInfo == null) {
      GrsLogC.e("getRouteContryGroup serviceInfo null.", false);
      return "";
    }
    String routeByType = serviceInfo.getRouteBy();
    // Example: routeBy "ser_country>reg_country" with an empty ser_country and reg_country "CN"
    // becomes "reg_country"; if no listed type has a value it becomes "" and routing ends with
    // null below.
    if (!TextUtils.isEmpty(routeByType) && routeByType.indexOf(this.ROUTE_TYPE_SPLIT) != -1) {
      routeByType = this.getRouteType(routeByType, params);
    }
    RouteAlgo router = null;
    // 根据routeBy @{route类型，可以是”ser_country/reg_country/issue_country/no_route
    // 根据route类型来获取国家码
    if (REG_COUNTRY_POLICY.equals(routeByType)) {
      router = new RegisterCountryRoute();
    } else if (SER_COUNTRY_POLICY.equals(routeByType)) {
      router = new ServiceCountryRoute();

    } else if (ISSUE_COUNTRY_POLICY.equals(routeByType)) {
      router = new IssueCountryRoute();
    } else {
      // Any other routeBy, including null, empty or an unmatched list, returns null rather than
      // the empty string used for a null ServiceInfo.
      GrsLogC.w("getRouteContryGroup router is null.", false);
      return null;
    }
    // 获取key值
    String servingCountryGroup = router.route(params);
    if (servingCountryGroup == null) {
      GrsLogC.w("getRouteContryGroup servingCountryGroup is null.", false);
      return null;
    }
    return servingCountryGroup;
  }


  /**
   * 请求的route类型
   *
   * @param routeBy route类型，可以是”ser_country/reg_country/issue_country/no_route
   * @param params params
   * @return 返回路由类型
   */
  private String getRouteType(String routeBy, Map<String, String> params) {
    String routeType = "";
    // 判断是含>分割符
    if (routeBy.contains(this.ROUTE_TYPE_SPLIT)) {
      String[] groupRoute = routeBy
          .split(this.ROUTE_TYPE_SPLIT);
      // Order in the routeBy string is the priority order; the loop stops at the first routable
      // type whose parameter is non-empty, and entries outside ROUTE_BY_TYPE_SET are skipped.
      for (int i = 0; i < groupRoute.length; i++) {
        // 是否在范围内
        if (ROUTE_BY_TYPE_SET.contains(groupRoute[i])) {
          // Check is exist
          if (!TextUtils.isEmpty(params.get(groupRoute[i]))) {
            routeType = groupRoute[i];
            break;
          }
        }
      }
    }
    return routeType;
  }
}
