/*
 * Implements an OkHttp Call whose execute only opens, or reuses, a pooled connection to the
 * request's host and sends no request. It builds an Address from the client's settings and lets
 * OkHttp's internal StreamAllocation connect through a minimal interceptor chain. It then releases
 * the allocation and returns a made-up 200 response. A volatile cancel flag, set by cancel(), is
 * checked before and after connecting.
 */
package com.huawei.hms.framework.network.restclient.hwhttp.okhttp;

import com.huawei.hms.framework.common.Logger;

import java.io.IOException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.EventListener;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RouteException;
import okhttp3.internal.connection.StreamAllocation;
import okhttp3.internal.http.HttpCodec;
import okhttp3.internal.http.RealInterceptorChain;
import okhttp3.internal.http1.Http1Codec;

import okio.Timeout;

/**
 * Call that only establishes a connection to the request's host and returns a synthetic response.
 */
public class OnlyConnectCall implements Call {
    private static final String TAG = "OnlyConnectCall";

    private OkHttpClient client;

    private Request request;

    /**
     * Volatile so that a cancel() from another thread is seen by the thread running execute(). It
     * is only checked between steps and does not interrupt a connect already in progress.
     */
    private volatile boolean canceled;

    public OnlyConnectCall(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    /**
     * Mirrors the client's settings so the Address matches what a normal call to the same host
     * would build, letting the pool reuse this connection. TLS fields are set only for https URLs
     * and left null for http.
     */
    private Address createAddress(HttpUrl url) {
        final SSLSocketFactory sslSocketFactory;
        final HostnameVerifier hostnameVerifier;
        final CertificatePinner certificatePinner;
        if (url.isHttps()) {
            sslSocketFactory = client.sslSocketFactory();
            hostnameVerifier = client.hostnameVerifier();
            certificatePinner = client.certificatePinner();
        } else {
            sslSocketFactory = null;
            hostnameVerifier = null;
            certificatePinner = null;
        }
        return new Address(
                url.host(),
                url.port(),
                client.dns(),
                client.socketFactory(),
                sslSocketFactory,
                hostnameVerifier,
                certificatePinner,
                client.proxyAuthenticator(),
                client.proxy(),
                client.protocols(),
                client.connectionSpecs(),
                client.proxySelector());
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public Response execute() throws IOException {
        EventListener eventListener = client.eventListenerFactory().create(this);
        if (eventListener != null) {
            eventListener.callStart(this);
        }
        try {
            // The chain has no interceptors, connection or codec. It only carries the request,
            // this call, the listener and the timeouts into newStream.
            RealInterceptorChain chain =
                    new RealInterceptorChain(
                            null,
                            null,
                            null,
                            null,
                            0,
                            request(),
                            this,
                            eventListener,
                            client.connectTimeoutMillis(),
                            client.readTimeoutMillis(),
                            client.writeTimeoutMillis());

            Address address = createAddress(request().url());
            StreamAllocation streamAllocation =
                    new StreamAllocation(
                            client.connectionPool(),
                            address,
                            this,
                            chain.eventListener(),
                            null,
                            client.connectionAttemptDelay());

            // Same rule as OkHttp's connect step: pooled connections get the slower health check
            // for any method but GET, so "POST" gives true.
            boolean doExtensiveHealthChecks = !chain.request().method().equals("GET");
            if (canceled) {
                throw new IOException("Canceled");
            }
            // Connects or reuses a pooled connection; if every route fails it throws
            // RouteException, which is handled below.
            HttpCodec codec = streamAllocation.newStream(client, chain, doExtensiveHealthChecks);
            if (canceled) {
                streamAllocation.cancel();
                throw new IOException("Canceled");
            }
            // For HTTP/1 this flushes the connection's sink; nothing has been written to it.
            if (codec instanceof Http1Codec) {
                codec.finishRequest();
            }
            // Releasing the allocation lets the connection go back to the pool as idle.
            streamAllocation.release();
            if (eventListener != null) {
                eventListener.responseBodyStart(this);
            }
            // Any exception from finishing the stream is logged and swallowed, so a connection
            // that was made still counts as success.
            try {
                streamAllocation.streamFinished(false, codec, 0L, null);
            } catch (Exception exception) {
                Logger.w(TAG, "for okhttp 3.12, throw Exception, this may not bug", exception);
            }
            if (canceled) {
                streamAllocation.cancel();
                throw new IOException("Canceled");
            }
        } catch (RouteException e) {
            // Rethrows the underlying IOException of the first failed route, as a normal call
            // would show it.
            throw e.getFirstConnectException();
        }
        // The response is built locally: protocol is always HTTP_2, code 200, empty headers and a
        // plain-text body, whatever the server supports.
        Response mock =
                new Response.Builder()
                        .request(request)
                        .protocol(Protocol.HTTP_2)
                        .code(200)
                        .headers(new Headers.Builder().build())
                        .message("connect success")
                        .body(
                                ResponseBody.create(
                                        MediaType.get("text/plain; charset=UTF-8"),
                                        "connect success"))
                        .build();
        return mock;
    }

    @Override
    public void enqueue(Callback responseCallback) {}

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public synchronized boolean isExecuted() {
        return false;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public Call clone() {
        return null;
    }

    @Override
    public Timeout timeout() {
        return null;
    }
}
