/*
 * Resolves a domain by running a local lookup and, if needed, a dnkeeper lookup on a shared
 * executor, each waited on with its own timeout. call() waits up to 2 s for the local lookup,
 * falls back to dnkeeper for up to 10 s when no IPs came back, then waits once more on the
 * still-running local future. The two future fields are shared with the inner callables, so
 * whichever lookup returns IPs cancels the other. Before each wait the resolver source for the
 * domain is recorded in DNManager.
 */
package com.huawei.hms.framework.network.restclient.hwhttp.dns.dnresolver;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.restclient.hwhttp.dns.DNManager;
import com.huawei.hms.framework.network.restclient.hwhttp.dns.DnsUtil;
import com.huawei.hms.framework.network.restclient.hwhttp.dns.dnresolver.dnkeeper.DomainResult;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class DnsCallable implements Callable {
    private static final String TAG = "DnsCallable";
    private String domain;
    private ExecutorService lookupThreadPool;
    private static final int LOOKUP_TIMEOUT = 2 * 1000;
    private static final int DNKEEPER_TIMEOUT = 10 * 1000;
    /**
     * Kept as fields so the inner callables can cancel each other; futurednkeeper stays null until
     * the fallback is submitted.
     */
    private Future<DomainResult> futureLocal = null;
    private Future<DomainResult> futurednkeeper = null;

    public DnsCallable(String domain, ExecutorService lookupThreadPool) {
        this.domain = domain;
        this.lookupThreadPool = lookupThreadPool;
    }

    @Override
    public DomainResult call() {
        Logger.v(TAG, "DnsCallable call");
        DomainResult result = new DomainResult();
        futureLocal = lookupThreadPool.submit(new LocalCallable(domain));
        try {
            Logger.i(TAG, "query from local domain: " + domain);
            DNManager.getInstance().setResolverSource(domain, 4);
            // A timeout here does not cancel the local future, so the lookup keeps running and can
            // be waited on again below.
            result = futureLocal.get(LOOKUP_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Logger.w(TAG, "query failed LOOKUP_TIMEOUT", e);
        }

        // Also taken when the local wait threw, since result then still holds the freshly created
        // DomainResult.
        if (DnsUtil.isIpListEmpty(result)) {
            Logger.i(TAG, "query from dnkeeper domain: " + domain);
            futurednkeeper = lookupThreadPool.submit(new DnkeeperCallable(domain));
            try {
                DNManager.getInstance().setResolverSource(domain, 5);
                result = futurednkeeper.get(DNKEEPER_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                Logger.w(TAG, "query from dnkeeper failed", e);
            }
        }

        // Both lookups came back empty so far: wait once more on the local lookup
        if (DnsUtil.isIpListEmpty(result)) {
            DNManager.getInstance().setResolverSource(domain, 4);
            try {
                // Throws and is caught if dnkeeper already cancelled this future after finding
                // IPs.
                result = futureLocal.get(DnsUtil.getDnstime(), TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                Logger.w(TAG, "query failed CANCEL_TIMEOUT", e);
                futureLocal.cancel(true);
            }
            if (null != futurednkeeper) {
                futurednkeeper.cancel(true);
            }
        }
        return result;
    }

    private class LocalCallable implements Callable {
        private String domain;

        public LocalCallable(String domain) {
            this.domain = domain;
        }

        @Override
        public DomainResult call() {
            Logger.v(TAG, "localCallable call");
            DomainResult result = Dns.LOCAL_DNS.lookup(domain);
            // futurednkeeper can still be null when the local lookup finishes before the fallback
            // starts.
            if (!DnsUtil.isIpListEmpty(result) && null != futurednkeeper) {
                futurednkeeper.cancel(true);
            }
            return result;
        }
    }

    private class DnkeeperCallable implements Callable {
        private String domain;

        public DnkeeperCallable(String domain) {
            this.domain = domain;
        }

        @Override
        public DomainResult call() {
            Logger.v(TAG, "dnkeeperCallable call");
            DomainResult result = Dns.DNKEEPER.lookup(domain);
            if (!DnsUtil.isIpListEmpty(result)) {
                // futureLocal is always assigned before this callable is submitted, so no null
                // check is needed.
                futureLocal.cancel(true);
            }
            return result;
        }
    }
}
