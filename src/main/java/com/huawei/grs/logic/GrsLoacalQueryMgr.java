/*
 * Builds a service address result for one application from locally loaded GRS configuration and
 * hands it to a callback. startLoacalQuery checks its arguments, records the application context
 * in the GrsContext singleton, then queryLocalGrs loads configuration through ResourceMgr,
 * resolves each of the application's services through Route using country parameters from
 * RouterReq, and collects the addresses into a JSON object keyed by service name. Failures end the
 * query with one of the three negative codes; success delivers the JSON text followed by an
 * underscore and an expiry time in milliseconds.
 */
package com.huawei.grs.logic;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.grs.config.ServiceInfo;
import com.huawei.grs.config.manager.ResourceMgr;
import com.huawei.grs.context.GrsContext;
import com.huawei.grs.route.Route;
import com.huawei.grs.route.RouterReq;
import com.huawei.grs.util.GrsLogC;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>Description:</b> 本地GRS查询类 <br>
 */
public class GrsLoacalQueryMgr {
  /**
   * 加载配置失败
   */
  public static final int LOAD_DATA_CONFIG_FAIL = -601;
  /**
   * 业务不存在
   */
  public static final int APP_SERVICE_NOT_EXIST = -602;
  /**
   * 暂不支持
   */
  public static final int NOT_SUPPORT = -603;
  /**
   * 应用名称
   */
  private String mAppName;
  /**
   * 保存注册国家码
   */
  private String mRegCountry;
  /**
   * 保存服务国家码
   */
  private String mSerCountry;
  /**
   * ISO3166 国家码
   */
  private String mIssueCountry;

  /**
   * Private, so instances are only built through the four-argument constructor that supplies the
   * app name and country codes.
   */
  private GrsLoacalQueryMgr() {

  }
  /**
   * GrsLoacalQueryMgr
   *
   * appName 应用名
   * regCountry 注册国家码
   * serCountry 服务国家码
   * issueCountry ISO3166 国家码
   */
  public GrsLoacalQueryMgr(String appName, String regCountry, String serCountry,
      String issueCountry) {
    // The four values are kept as given, null included, and later become the RouterReq used for
    // every service lookup.
    mAppName = appName;
    mRegCountry = regCountry;
    mSerCountry = serCountry;
    mIssueCountry = issueCountry;
  }

  /**
   * startLoacalQuery
   *
   * @param context Context
   * @param iLocalQueryGrsCallBack 包括 ILocalQueryGrsCallBack
   */
  public void startLoacalQuery(Context context,
      final ILocalQueryGrsCallBack iLocalQueryGrsCallBack) {
    // Both null checks only log and return, so the caller gets no callback at all in these cases.
    if (iLocalQueryGrsCallBack == null) {
      // 参数异常
      GrsLogC.e("GrsLoacalQueryMgr startLoacalQuery iLocalQueryGrsCallBack is null.", false);
      return;
    }
    if (context == null) {
      // 参数context异常
      GrsLogC.e("GrsLoacalQueryMgr startLoacalQuery context is null.", false);
      return;
    }
    // Grs上下文类 Grs上下文类
    GrsContext.getInstance().initContext(context);
    // 查询本地GRS
    queryLocalGrs(iLocalQueryGrsCallBack);
  }


  /**
   * 查询本地GRS
   *
   * @param iLocalQueryGrsCallBack  包括 ILocalQueryGrsCallBack
   */
  private void queryLocalGrs(
      final ILocalQueryGrsCallBack iLocalQueryGrsCallBack) {
    if (iLocalQueryGrsCallBack == null) {
      // 参数异常
      GrsLogC.e("queryLocalGrs iLocalQueryGrsCallBack is null.", false);
      return;
    }
    // A fresh ResourceMgr is made per query; if its load status is false the query stops with
    // LOAD_DATA_CONFIG_FAIL before any routing.
    ResourceMgr resourceMgr = new ResourceMgr();
    // 将所有配置加载到当前类实例中
    boolean isLoadDataSuccess = resourceMgr.isLoadDataSuccess();
    GrsLogC.i("isLoadDataSuccess " + isLoadDataSuccess, false);
    if (isLoadDataSuccess) {
      GrsLogC.i("queryLocalGrs  LoadData success.", false);
    } else {
      // 本地加载配置失败
      iLocalQueryGrsCallBack.onLocalQueryGrsFail(LOAD_DATA_CONFIG_FAIL);
      return;
    }
    // 创建RouterReq对象
    RouterReq req = new RouterReq(mAppName, mRegCountry, mSerCountry, mIssueCountry);
    // 获取业务名列表
    List<String> serviceNames = resourceMgr.getApplicationServiceList(mAppName);
    // Check service exist
    if (serviceNames == null || serviceNames.size() == 0) {
      GrsLogC.e("serviceNames is null.", false);
      iLocalQueryGrsCallBack.onLocalQueryGrsFail(APP_SERVICE_NOT_EXIST);
      return;
    }
    GrsLogC.i("serviceNames size " + serviceNames.size(), false);
    JSONObject jObjectService = new JSONObject();
    for (String serviceName : serviceNames) {
      // 获取服务配置内容
      ServiceInfo serviceInfo = resourceMgr.getApplicationServiceInfo(mAppName, serviceName);
      Route route = new Route(serviceInfo);
      // 取回地址
      Map<String, String> xMap = route.getAddress(req.toRouteParams());
      // A service whose route yields a null or empty address map is skipped rather than failing
      // the whole query.
      if (xMap == null || xMap.isEmpty()) {
        GrsLogC.e("xMap is null.", false);
        continue;
      }

      // The service entry is put only after all its addresses are copied, so a JSONException drops
      // that one service entirely and the loop moves on to the next.
      JSONObject jObjectAddress = new JSONObject();
      try {
        Iterator<Map.Entry<String, String>> its = xMap.entrySet().iterator();
        while (its.hasNext()) {
          Map.Entry<String, String> entry = its.next();
          jObjectAddress.put(entry.getKey(), entry.getValue());
        }
        jObjectService.put(serviceName, jObjectAddress);
      } catch (JSONException e) {
        GrsLogC.e("queryLocalGrs JSONException: ", e, false);
      }
    }
    // 没有可用的服务地址
    if (jObjectService.length() == 0) {
      // Reached when every service was skipped, either for an empty address map or a JSON error.
      GrsLogC.e("queryLocalGrs jObjectService is null.", false);
      iLocalQueryGrsCallBack.onLocalQueryGrsFail(NOT_SUPPORT);
      return;
    }
    String serviceResult = jObjectService.toString();
    if (TextUtils.isEmpty(serviceResult)) {
      GrsLogC.e("queryLocalGrs serviceResult is null.", false);
      iLocalQueryGrsCallBack.onLocalQueryGrsFail(NOT_SUPPORT);
      return;
    }
    GrsLogC.e("queryLocalGrs serviceResult is not null.", false);
    GrsLogC.i("queryLocalGrs serviceResult  " + serviceResult, true);
    long currtTime = System.currentTimeMillis();

    long cacheControl = resourceMgr.getApplicationCacheControl(mAppName);

    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append(serviceResult);
    stringBuffer.append("_");
    // The result has the form JSON + "_" + expiry; with currtTime 1000 and cacheControl 60 the
    // suffix is 1000 + 60 * 1000 = 61000, so cacheControl is taken as seconds and the expiry as
    // epoch milliseconds.
    stringBuffer.append(String.valueOf(currtTime + cacheControl * 1000));

    iLocalQueryGrsCallBack.onLocalQueryGrsSuccess(stringBuffer.toString());
  }

}
