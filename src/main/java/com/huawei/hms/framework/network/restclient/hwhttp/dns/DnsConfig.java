package com.huawei.hms.framework.network.restclient.hwhttp.dns;

/**
 * Dns cache config file
 *
 */
public final class DnsConfig {
    /**
     * Default ttl time
     */
    public static final int DEFAULT_DNS_RESULT_TTL = 10 * 60 * 1000;

    /**
     * Maximum ttl time
     */
    public static final int MAX_DNS_RESULT_TTL = 24 * 60 * 60 * 1000;

    /**
     * Minimum ttl time
     */
    public static final int MIN_DNS_RESULT_TTL = 60 * 1000;

    /**
     * Maximum number of cache entries
     */
    public static final int MAX_CACHE_ENTRIES = 128;

    /**
     * Network connection status change strategy
     */
    @NetworkChangeStrategy
    public static int networkChangeStrategy = NetworkChangeStrategy.ALL_UPDATE;

    /**
     * File cache loading strategy at initialization
     */
    @FileCacheStrategy
    public static int fileCacheStrategy = FileCacheStrategy.OLNY_INIT_LOAD;

    /**
     * Update the maximum number of hosts with invalid cached file IP
     */
    public static int maxNumForBetahUpdate = 5;

    /**
     * Default time to live for dns result
     */
    public static long defaultCacheTtl = DEFAULT_DNS_RESULT_TTL;

    /**
     * Whether to support DNS cache
     */
    public static boolean isSupportDnsCache = true;

    /**
     * Strategies applied when the network connection changes
     */
    public @interface NetworkChangeStrategy {
        /**
         * Dns cache network change clear mode
         */
        int CLEAR_CACHE = 0;

        /**
         * Dns cache network change update mode WiFi connection refresh, 2G/3G/4G
         * connection no refresh
         */
        int ONLY_WIFI_UPDATE = 1;

        /**
         * Dns cache network change update mode WiFi connection refresh, 2G/3G/4G
         * connection status refresh
         */
        int ALL_UPDATE = 2;
    }

    /**
     * Strategies for loading the file cache
     */
    public @interface FileCacheStrategy {
        /**
         * Dns cache file only load once
         */
        int OLNY_INIT_LOAD = 0;

        /**
         * Dns cache file load all the time
         */
        int DISASTER_RECOVERY = 1;
    }

    /**
     * src where dnsinfo comes
     */
    public @interface DnsCache {
        /**
         * union dns
         */
        int DNS_SERVER = 0;

        /**
         * memory cache
         */
        int DNS_CACHE = 1;

        /**
         * dnkeeper and dnsadpter
         */
        int DNS_OTHER = -1;
    }
}
