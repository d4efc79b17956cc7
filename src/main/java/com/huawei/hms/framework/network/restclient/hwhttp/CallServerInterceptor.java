/*
 * Acts as an interceptor that sends the request itself instead of passing it down the chain. It
 * makes sure the request carries a User-Agent, hands it to the chain's request task for execution,
 * and stamps the returned response with send and receive times.
 */
package com.huawei.hms.framework.network.restclient.hwhttp;

import com.huawei.hms.framework.common.StringUtils;
import com.huawei.hms.framework.network.restclient.Headers;
import com.huawei.hms.framework.network.restclient.Version;
import com.huawei.hms.framework.network.util.ContextUtil;

import java.io.IOException;

public class CallServerInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // The send time is taken before checkHead and execute run, so the recorded span includes
        // header setup as well as the network call.
        long sentRequestMillis = System.currentTimeMillis();
        // The cast assumes the chain is a RealInterceptorChain; any other Chain implementation
        // makes this throw ClassCastException.
        Response response = ((RealInterceptorChain) chain).getRequestTask().execute(checkHead(chain.request()));
        return response.newBuilder().sentRequestAtMillis(sentRequestMillis)
            .receivedResponseAtMillis(System.currentTimeMillis()).build();
    }

    /**
     * Adds a default User-Agent header if the request has none.
     *
     * @param request request
     * @return the request with a User-Agent header
     */
    public Request checkHead(Request request) {
        boolean exist = false;
        Headers headers = request.getHeaders();
        for (int i = 0; i < headers.size(); i++) {
            String name = headers.name(i);
            // Names are compared lower-cased, so both "USER-AGENT" and "User-Agent" count as
            // present; null names are skipped.
            if (name != null && StringUtils.toLowerCase(name).equals("user-agent")) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            return request
                .newBuilder().addHeader("User-Agent", Version.getUserAgent(ContextUtil.getContext()))
                .build();
        }
        return request;
    }
}
