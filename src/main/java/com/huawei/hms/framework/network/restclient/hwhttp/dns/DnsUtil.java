package com.huawei.hms.framework.network.restclient.hwhttp.dns;

import android.text.TextUtils;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.common.Utils;
import com.huawei.hms.framework.network.restclient.hwhttp.dns.cache.CacheManager;
import com.huawei.hms.framework.network.restclient.hwhttp.dns.dnresolver.DNResolverManager;
import com.huawei.hms.framework.network.restclient.hwhttp.dns.dnresolver.dnkeeper.DNKeeper;
import com.huawei.hms.framework.network.restclient.hwhttp.dns.dnresolver.dnkeeper.DomainResult;
import com.huawei.hms.framework.network.restclient.hwhttp.dns.dnstask.TaskManager;
import com.huawei.hms.framework.network.util.ErrorCodeUtil;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DnsUtil {
    public static final int DEFAULT_DNS_TIMEOUT = 10000;

    public static final int MAX_DNS_TIMEOUT = 15000;

    private static final String TAG = "DnsUtil";

    private static int dnsTimeout = DEFAULT_DNS_TIMEOUT;

    public static int getDnstime() {
        return dnsTimeout;
    }

    public static void setDnstime(int setTimeout) {
        // Values outside 1..MAX_DNS_TIMEOUT are ignored and the previous timeout stays, e.g. 0 or
        // 20000 leaves 10000.
        if (setTimeout > 0 && setTimeout <= MAX_DNS_TIMEOUT) {
            dnsTimeout = setTimeout;
        }
    }

    /**
     * convert the ip from String to Internet Address
     *
     * @param ipList String
     * @return List
     */
    public static List<InetAddress> convertAddress(List<String> ipList) {
        if (ipList == null || ipList.isEmpty()) {
            return new ArrayList<>();
        }

        // Entries that fail to parse are logged and skipped, so the result can be shorter than the
        // input, or empty.
        List<InetAddress> result = new ArrayList<>(ipList.size());
        for (String ip : ipList) {
            try {
                result.add(InetAddress.getByName(ip));
            } catch (UnknownHostException e) {
                Logger.w(TAG, "convertAddress failed, ip:" + ip);
            }
        }
        return result;
    }

    /**
     * convert network address to domain result
     *
     * @param addresses address
     * @return DomainResult
     */
    public static DomainResult convertAddress(InetAddress[] addresses) {
        DomainResult result = new DomainResult();
        if (addresses != null && addresses.length > 0) {
            for (InetAddress address : addresses) {
                // Every address gets the same defaultCacheTtl; the record type is "A" for IPv4 and
                // "AAAA" for anything else.
                result.addAddress(new DomainResult.Address.Builder().ttl(DnsConfig.defaultCacheTtl)
                    .value(address.getHostAddress()).type(isIPv4(address) ? "A" : "AAAA").build());
            }
        }
        return result;
    }

    /**
     * Gets the list of IP by host
     *
     * @param host host
     * @return List
     * @throws UnknownHostException Unknown Host Exception
     */
    public static List<InetAddress> getIPListByHost(String host) throws UnknownHostException {
        List<InetAddress> dnsList = new ArrayList<>();
        if (TextUtils.isEmpty(host)) {
            return dnsList;
        }
        // With the cache disabled, resolution goes straight to localDnsLookup below.
        if (DNManager.getInstance().isEnableDnsCache()) {
            // get ip from memory cache
            DomainResult domainResult = CacheManager.lookup(host);

            // get ip from dnkeeper or localdns when ip is not in memory cache
            // or cache is timeout
            if (!isInvalidDnsResult(domainResult)) {
                Logger.v(TAG, "Memory Cache host:" + host);
                DNManager.getInstance().setDnsCache(host, DnsConfig.DnsCache.DNS_CACHE);
                // A cache hit is still returned at once; for source 4 a lazy update is also
                // started.
                if (DNManager.getInstance().getResolverSource(host) == 4) {
                    DNResolverManager.dnsLazyUpdate(host, "dns_lazy_update");
                }
            } else {
                Logger.v(TAG, "LocalDNS or DNKeeper host: " + host);
                DNManager.getInstance().setDnsCache(host, DnsConfig.DnsCache.DNS_SERVER);
                domainResult =
                    DNResolverManager.queryHostSync(host, DNManager.getInstance().getResolverSource(host));
            }
            if (!isIpListEmpty(domainResult)) {
                List<String> filterList = ipFilter(domainResult);
                // The first IP is stored before conversion, so it may be an entry that
                // convertAddress then drops.
                saveIp(filterList, host);
                dnsList = convertAddress(filterList);
                // If every IP fails conversion, fall through to the local lookup rather than
                // return an empty list.
                if (!dnsList.isEmpty()) {
                    return dnsList;
                }
            }
        }
        return localDnsLookup(host);
    }

    private static void saveIp(List<String> localDNSResult, String host) {
        // remember the first resolved ip for this host
        if (localDNSResult != null && localDNSResult.size() > 0) {
            DNManager.DnsFail dns = new DNManager.DnsFail();
            dns.setIp(localDNSResult.get(0));
            DNManager.getInstance().addDns(host, dns);
        }
    }

    /**
     * Record the business result, including whether it is successful and
     * exception information
     *
     * @param ttlTime time of the request
     * @param host host
     * @param object object
     * @param <T> T
     */
    public static <T> void doRespone(long ttlTime, String host, T object) {
        Logger.v(TAG, "enter DnsUtil.doRespone");

        if (!DNManager.getInstance().isEnableDnsCache()) {
            return;
        }
        if (TextUtils.isEmpty(host) || object == null) {
            Logger.w(TAG, "invalid parameter");
            return;
        }
        DNKeeper dm = DNManager.getInstance().getDNKeeper();
        // Objects that are neither IOException nor Integer leave code at 0 and are treated as
        // success.
        int code = 0;
        if (object instanceof IOException) {
            code = ErrorCodeUtil.getErrorCode((IOException) object);
        } else if (object instanceof Integer) {
            code = ErrorCodeUtil.getErrorCode(((Integer) object).intValue());
        }
        // Read before dnsStateChage switches the source, so the removeDns check below uses the
        // source the failed request ran with.
        int resourceState = DNManager.getInstance().getResolverSource(host);
        // switch the resolve source after a failure
        if (dm != null && code != 0) {
            dnsStateChage(ttlTime, host);
        }
        if (code != 0) {
            // delete the ip from memory cache
            CacheManager.removeInvalidIP(host);
            if (dm != null) {
                if (resourceState == 5) {
                    dm.removeDns(host);
                }
                DNManager.DnsFail dnsFail = DNManager.getInstance().getDns(host);
                if (dnsFail != null) {
                    dnsFail.setCode(code);
                }
            }
        } else {
            // On success the stored failure record for the host is dropped.
            DNManager.getInstance().deleteDns(host);
        }
    }

    /**
     * Judge whether the dns list is empty
     *
     * @param domainResult domainResult
     * @return true means empty
     */
    public static boolean isIpListEmpty(DomainResult domainResult) {
        return domainResult == null || domainResult.isEmpty();
    }

    /**
     * Judge whether the dns is invalid
     *
     * @param domainResult domainResult
     * @return true means invalid
     */
    public static boolean isInvalidDnsResult(DomainResult domainResult) {
        return domainResult == null || domainResult.isTimeOut();
    }

    public static boolean isIPv4(InetAddress address) {
        if (address instanceof Inet4Address) {
            return true;
        }
        return false;
    }

    /**
     * A host name rather than a literal address makes getByName do a lookup; any failure returns
     * false.
     */
    public static boolean isIPv4(String address) {
        try {
            InetAddress inetAddress = InetAddress.getByName(address);
            return inetAddress instanceof Inet4Address;
        } catch (UnknownHostException | SecurityException e) {
            Logger.w(TAG, "Get Address from literal IP failed, Address:" + address);
            return false;
        }
    }

    private static List<String> ipFilter(DomainResult domainResult) {
        List<String> ipList = domainResult.getIpList();
        removeDuplicate(ipList);
        return ipList;
    }

    /**
     * Deduplicates in place, keeping the first occurrence order, e.g. [a, b, a, c] becomes [a, b,
     * c]. The caller's list is changed.
     */
    private static <T> void removeDuplicate(List<T> filterlist) {
        if (filterlist == null) {
            return;
        }
        // deduplication
        Set<T> sets = new LinkedHashSet<>(filterlist.size());
        sets.addAll(filterlist);
        filterlist.clear();
        filterlist.addAll(sets);
    }

    /**
     * Update the status of the resolution source
     *
     * @param ttlTime time of the request
     * @param host host
     */
    private static void dnsStateChage(long ttlTime, String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        DnsInfo dnsInfo = DNManager.getInstance().getResolverDnsInfo(host);
        if (dnsInfo != null) {
            // If the state of dnsInfo was updated after the request,
            // no status switching is performed
            if (dnsInfo.getStateUpdateTime() > ttlTime) {
                return;
            }
        } else {
            // No stored info yet; the switch below still starts from the current resolver source.
            dnsInfo = new DnsInfo();
        }
        int sourceState = DNManager.getInstance().getResolverSource(host);
        // next resolve source: 4 -> 5, 5 -> 6 on disaster recovery, otherwise 4
        int targetState = 4;
        switch (sourceState) {
            case 4:
                targetState = 5;
                break;
            case 5:
                if (DnsConfig.fileCacheStrategy == DnsConfig.FileCacheStrategy.DISASTER_RECOVERY) {
                    targetState = 6;
                }
                break;
            default:
                break;
        }
        dnsInfo.setState(targetState);
        // Later failures of requests started before this time are ignored by the check above, so
        // one burst of failures switches the source only once.
        dnsInfo.setStateUpdateTime(Utils.getCurrentTime(true));
        DNManager.getInstance().setResolverSource(host, dnsInfo);
        Logger.v(TAG, "Switch resolve source, from: %s, to: %s", sourceState, dnsInfo.getState());
    }

    /**
     * localdns lookup
     *
     * @param host host
     * @return resolved address
     * @throws UnknownHostException UnknownHostException
     */
    public static List<InetAddress> localDnsLookup(String host) throws UnknownHostException {
        // Marked as a server result even when reached after a cache hit whose IPs could not be
        // used.
        DNManager.getInstance().setDnsCache(host, DnsConfig.DnsCache.DNS_SERVER);
        return TaskManager.getInstance().localDnslookup(host);
    }
}
