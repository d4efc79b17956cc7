/*
 * Creates URLConnection-based request tasks and hands each one this factory, through which the
 * task reads TLS and timeout settings from the wrapped HttpClient. Every getter asks the client
 * again on each call instead of caching, so it returns the client's current values.
 */
package com.huawei.hms.framework.network.restclient.hwhttp.urlconnection;

import com.huawei.hms.framework.network.restclient.hwhttp.ClientConfiguration;
import com.huawei.hms.framework.network.restclient.hwhttp.HttpClient;
import com.huawei.hms.framework.network.restclient.hwhttp.RequestTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class URLConnectionRequestTaskFactory implements RequestTask.Factory {

    private HttpClient httpClient;

    public URLConnectionRequestTaskFactory(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public RequestTask newTask() {
        // Each call builds a fresh task, and all tasks share this factory and its client.
        return new URLConnectionRequestTask(this);
    }

    public SSLSocketFactory getSslSocketFactory() {
        return httpClient.getSslSocketFactory();
    }

    public HostnameVerifier getHostnameVerifier() {
        return httpClient.getHostnameVerifier();

    }

    public  int getConnectTimeout() {
        return httpClient.getConnectTimeout();
    }

    public  ClientConfiguration getClientConfiguration() {
        return httpClient.getClientConfiguration();
    }

    public  int getReadTimeout() {
        return httpClient.getReadTimeout();
    }

}
