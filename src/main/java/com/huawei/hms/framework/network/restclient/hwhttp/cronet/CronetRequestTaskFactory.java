/*
 * Builds one process-wide Cronet engine with QUIC, HTTP/2 and network quality estimation turned
 * on, seeded with per-host QUIC hints from CronetNegotiateManager, and hands out CronetRequestTask
 * objects tied to that engine and to this factory. The engine is built once, in the private
 * constructor reached through getInstance. If the context is null or the build throws, the engine
 * stays null and isAvailable reports false. A request-finished listener running on its own
 * single-thread executor is attached to the engine and exposed through getCronetEventListener.
 */
package com.huawei.hms.framework.network.restclient.hwhttp.cronet;

import android.content.Context;

import com.huawei.hms.framework.common.ExecutorsUtils;
import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.common.StringUtils;
import com.huawei.hms.framework.network.restclient.hwhttp.HttpClient;
import com.huawei.hms.framework.network.restclient.hwhttp.RequestTask;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

import org.chromium.net.CronetEngine;
import org.chromium.net.ExperimentalCronetEngine;
import org.json.JSONException;
import org.json.JSONObject;

public class      CronetRequestTaskFactory implements RequestTask.Factory {
    private static final String TAG = "CronetRequestTaskFactor";

    private static final String REQUEST_THREAD_NAME = "Cronet_Request";

    private static final String REQUEST_LISTENER_THREAD_NAME = "Cronet_RequestListener";

    private static volatile CronetRequestTaskFactory instance = null;

    private CronetEngine cronetEngine = null;

    private CronetEventListener cronetEventListener;

    private HttpClient httpClient;

    private Executor networkQualityExecutor;

    /**
     * singleton instance.
     *
     * @param context Context
     * @return CronetRequestTaskFactory instance.
     */
    public static CronetRequestTaskFactory getInstance(Context context) {
        // Double-checked locking: the volatile field lets later callers skip the lock, and the
        // second check stops two racing threads from each building an engine. Contexts passed
        // after the first call are ignored.
        if (instance == null) {
            synchronized (CronetRequestTaskFactory.class) {
                if (instance == null) {
                    instance = new CronetRequestTaskFactory(context);
                }
            }
        }
        return instance;
    }

    private void buildCronetEngine(Context context) {
        try {
            ExperimentalCronetEngine.Builder builder = new ExperimentalCronetEngine.Builder(context)
                .enableQuic(true)
                .enableHttp2(true)
                .enableNetworkQualityEstimator(true);
            // Each hint gives a host, its port and its alternate port, so that host is registered
            // for QUIC before any request is made.
            Iterator<Map.Entry<String, QuicHint>> iter = CronetNegotiateManager.getInstance()
                .getQuicHints().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, QuicHint> entry = iter.next();
                Logger.i(TAG, "the host of using quic is %s", entry.getKey());
                builder.addQuicHint(entry.getKey(), entry.getValue().getPort(),
                    entry.getValue().getAlternatePort());
            }
            try {
                // Produces the options string {"QUIC":{"connection_options":...}}; if JSON
                // building fails, it is only logged and the engine is still built without these
                // options.
                JSONObject tmpObj = new JSONObject().put("connection_options", "STMP");
                builder.setExperimentalOptions(new JSONObject().put("QUIC", tmpObj).toString());
            } catch (JSONException e) {
                Logger.e(TAG, "set QUIC options failed, exception:", e.getClass().getSimpleName());
            }
            synchronized (this) {
                cronetEngine = builder.build();
                networkQualityExecutor = ExecutorsUtils.newSingleThreadExecutor(REQUEST_LISTENER_THREAD_NAME);
                cronetEventListener = new CronetEventListener(networkQualityExecutor);
                // Only an experimental engine offers addRequestFinishedListener, so on other
                // engine types the listener is created but never attached.
                if (cronetEngine instanceof ExperimentalCronetEngine) {
                    ((ExperimentalCronetEngine) cronetEngine).addRequestFinishedListener(cronetEventListener);
                }
            }
        } catch (Throwable cee) {
            // Catching Throwable also covers errors such as a failure to load native code, and
            // resetting the field makes isAvailable return false.
            cronetEngine = null;
            Logger.i(TAG, "build CronetEngine failed, the reason:" + StringUtils.anonymizeMessage(cee.getMessage()));
        }
    }

    public boolean isAvailable() {
        return this.cronetEngine != null;
    }

    private CronetRequestTaskFactory(Context context) {
        // Returning early leaves the engine, executor and listener all null.
        if (context == null) {
            Logger.w(TAG, "the context is null," +
                "and the CronetRequestTaskFactory cann't been Initialized!");
            return;
        }
        buildCronetEngine(context);
    }

    @Override
    public RequestTask newTask() {
        // When the build failed, the engine passed here is null, so callers should check
        // isAvailable first.
        return new CronetRequestTask(cronetEngine, this);
    }

    public int getConnectTimeout() {
        return httpClient.getConnectTimeout();
    }

    public int getReadTimeout() {
        return httpClient.getReadTimeout();
    }

    /**
     * This is null if the constructor returned early or the build failed before the listener was
     * created.
     */
    public CronetEventListener getCronetEventListener() {
        return cronetEventListener;
    }
}
