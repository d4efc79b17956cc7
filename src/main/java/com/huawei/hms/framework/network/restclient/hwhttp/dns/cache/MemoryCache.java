/*
 * Keeps resolved domain results in memory, keyed by host name and capped at 128 entries with
 * least-recently-used eviction. Writes go through update, which keeps an entry that still has IPs
 * unless the new result is newer.
 */
package com.huawei.hms.framework.network.restclient.hwhttp.dns.cache;

import android.text.TextUtils;
import android.util.LruCache;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.restclient.hwhttp.dns.DnsUtil;
import com.huawei.hms.framework.network.restclient.hwhttp.dns.dnresolver.dnkeeper.DomainResult;

import java.util.Map;

class MemoryCache {
    private static final String TAG = "MemoryCache";

    /**
     * Counts entries, since LruCache's default sizeOf is 1 per item, so a 129th distinct host
     * evicts the least recently used one.
     */
    private static final int MAX_ENTRIES = 128;
    private final LruCache<String, DomainResult> cache;

    MemoryCache() {
        cache = new LruCache<>(MAX_ENTRIES);
    }

    /**
     * A null or empty domain gets a fresh empty result, while an unknown domain gets null from
     * LruCache.get.
     */
    protected DomainResult lookup(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return new DomainResult();
        }
        DomainResult domainResult = cache.get(domain);
        return domainResult;
    }

    protected boolean update(String domain, DomainResult domainResult) {
        Logger.v(TAG, "enter DNS Memory Cache update flow");
        // This read also marks the old entry as recently used, even when the put below is skipped.
        DomainResult oldDomain = cache.get(domain);
        // Keep the cached entry if it still has IPs and the new result is not newer
        if (!DnsUtil.isIpListEmpty(oldDomain) && !domainResult.isNewly(oldDomain)) {
            return false;
        }
        Logger.v(TAG, "[DNS Memory Cache]Update one record，host: %s, value: %s", domain, domainResult);
        cache.put(domain, domainResult);
        return true;
    }

    protected boolean delete(String domain) {
        Logger.v(TAG, "[DNS Memory Cache]remove one record，host: %s", domain);
        cache.remove(domain);
        // Returns true whether or not the host was present.
        return true;
    }

    protected void clear() {
        cache.evictAll();
    }

    protected Map<String, DomainResult> getAll() {
        // snapshot returns a copy ordered from least to most recently used, so later cache changes
        // do not alter it.
        return cache.snapshot();
    }
}
