/*
 * Collects the statistics for one URL-connection request into a single URLConnRequestFinishedInfo
 * that this listener owns for its whole life. Phase callbacks are invoked as the call proceeds,
 * but only call start, the two body ends and call end or failure record anything. The other hooks
 * are left empty. getRequestFinishedInfo exposes the record built up so far.
 */
package com.huawei.hms.framework.network.restclient.hwhttp.urlconnection;

import com.huawei.hms.framework.network.restclient.Headers;
import com.huawei.hms.framework.network.restclient.hianalytics.RequestFinishedInfo;
import com.huawei.hms.framework.network.restclient.hwhttp.RequestTask;
import com.huawei.hms.framework.network.restclient.hwhttp.Response;

public class URLConnEventListenerImpl {
    private URLConnRequestFinishedInfo requestFinishedInfo = new URLConnRequestFinishedInfo();

    void callStart(String url) {
        requestFinishedInfo.setUrl(url);
        // The start is stamped on both the metrics-time and the metrics-real-time objects, so call
        // end and call failure must stamp both as well.
        requestFinishedInfo.getMetricsTime().setCallStartTime();
        requestFinishedInfo.getMetricsRealTime().setCallStartTime();
    }

    void openConnectionStart(String url) {
    }

    void openConnectionEnd(String schemeLowerCase, String host, String proxyInfo, RequestTask requestTask) {
    }

    void requestHeaderStart() {
    }

    void requestHeaderEnd() {
    }

    void requestBodyStart() {

    }

    void requestBodyEnd(long requestByteCount) {
        requestFinishedInfo.getMetrics().setRequestByteCount(requestByteCount);
    }

    void responseHeaderStart() {

    }

    void responseHeaderEnd(Headers responseHeaders) {
    }

    void responseBodyStart() {

    }

    void responseBodyEnd(long responseByteCount) {
        requestFinishedInfo.getMetrics().setResponseByteCount(responseByteCount);
    }

    void callEnd(Response response) {
        requestFinishedInfo.getMetricsTime().setCallEndTime();
        requestFinishedInfo.getMetricsRealTime().setCallEndTime();
    }

    /**
     * A failed call keeps its exception and still stamps the end times, so failures get durations
     * just as successful calls do.
     */
    void callFailed(Exception ioe) {
        requestFinishedInfo.setException(ioe);
        requestFinishedInfo.getMetricsTime().setCallEndTime();
        requestFinishedInfo.getMetricsRealTime().setCallEndTime();
    }

    public RequestFinishedInfo getRequestFinishedInfo() {
        return requestFinishedInfo;
    }
}
