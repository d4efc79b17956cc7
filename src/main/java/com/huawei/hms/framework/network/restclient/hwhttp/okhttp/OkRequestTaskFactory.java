/*
 * Builds one OkHttpClient per factory by deriving a builder from the shared global client and
 * applying the given HttpClient's hostname verifier, timeouts, ping interval and DNS resolver.
 * Every task the factory creates receives that same client. Because it comes from newBuilder, the
 * new client shares the global client's connection pool and dispatcher.
 */
package com.huawei.hms.framework.network.restclient.hwhttp.okhttp;

import com.huawei.hms.framework.network.restclient.hwhttp.HttpClient;
import com.huawei.hms.framework.network.restclient.hwhttp.RequestTask;
import com.huawei.hms.framework.network.restclient.hwhttp.dns.RCDns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

public class OkRequestTaskFactory implements RequestTask.Factory {
    private OkHttpClient okHttpClient;

    public OkRequestTaskFactory(HttpClient client) {
        OkHttpClient.Builder builder =
                OkHttpClientGlobal.getInstance().getClient().newBuilder()
                        .hostnameVerifier(client.getHostnameVerifier())
                        .connectTimeout(client.getConnectTimeout(), TimeUnit.MILLISECONDS)
                        .readTimeout(client.getReadTimeout(), TimeUnit.MILLISECONDS)
                        .pingInterval(client.getPingInterval(), TimeUnit.MILLISECONDS)
                        .dns(new OkDns(client.getDns()));
        // The TLS socket factory is replaced only when both it and the trust manager are set;
        // otherwise the global client's TLS settings stay in effect.
        if (client.getSslSocketFactory() != null && client.getTrustManager() != null) {
            builder.sslSocketFactory(client.getSslSocketFactory(), client.getTrustManager());
        }
        okHttpClient = builder.build();
    }

    @Override
    public RequestTask newTask() {
        return new OkRequestTask(okHttpClient);
    }

    /**
     * Adapts RCDns to OkHttp's Dns interface, passing lookups straight to the wrapped resolver.
     */
    private class OkDns implements Dns {
        private RCDns rcDns;

        OkDns(RCDns rcDns) {
            this.rcDns = rcDns;
        }

        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            return rcDns.lookup(hostname);
        }

        /**
         * Equality follows the wrapped resolver because OkHttp compares Dns objects when matching
         * pooled connections to an address. Two wrappers around the same RCDns can then share
         * connections.
         */
        @Override
        public boolean equals(Object obj) {
            return (obj instanceof OkDns) && rcDns.equals(((OkDns) obj).rcDns);
        }

        @Override
        public int hashCode() {
            return rcDns.hashCode();
        }
    }
}
