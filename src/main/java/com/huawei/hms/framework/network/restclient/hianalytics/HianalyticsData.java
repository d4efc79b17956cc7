/*
 * Holds the string constants used as record keys, plus a few value strings and two fixed name
 * lists, for analytics data about network requests. The class only adds public constants to
 * HianalyticsBaseData and has no methods or instance state, so callers use its fields statically.
 * Most constants are snake_case keys, and the two lists are built once and cannot be changed.
 */
package com.huawei.hms.framework.network.restclient.hianalytics;

import com.huawei.hms.framework.common.hianalytics.HianalyticsBaseData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Extending HianalyticsBaseData puts these constants beside what the base class provides; nothing
 * here overrides or adds behaviour.
 */
public class HianalyticsData extends HianalyticsBaseData {
    public static final String API_ID = "api_id";
    public static final String APP_IDLE_MODE = "app_idle_mode";
    public static final String CACHE_CODE = "cache_code";
    public static final String CALL_START_NETWORK_TYPE = "call_start_network_type";
    public static final String CONNECT = "connect";
    public static final String CONNECT_RETRY = "connect_retry";
    public static final String CONNECT_TIME = "connect_time";
    public static final String DATA_SAVER_MODE = "data_saver_mode";
    public static final String DL_FROM = "dl_from";
    public static final String DNS_CACHE = "dns_cache";
    public static final String DNS_DIAG_TEST_TIMESTAMP = "dns_diag_test_timestamp";
    public static final String DNS_SERVER_IPS = "dns_server_ips";
    public static final String DNS_STATUS_CODE = "dns_status_code";
    public static final String DNS_TIME = "dns_time";
    public static final String DNS_TOTAL_TIME = "dns_total_time";
    public static final String DNS_TYPE = "dns_type";
    /**
     * Unlike the snake_case keys around them, these two constants are mixed-case strings, not key
     * names.
     */
    public static final String DNS_TYPE_DNKEEPER = "DNKeeper";
    public static final String DNS_TYPE_LOCAL = "LocalDns";
    public static final String DOMAIN = "domain";
    public static final String DOZE_IDLE_MODE = "doze_idle_mode";
    public static final String ERROR_CODE = "error_code";
    /**
     * EXCEPTION_MESSAGE and MESSAGE hold the same string "message", so any map keyed by these
     * strings treats them as one entry.
     */
    public static final String EXCEPTION_MESSAGE = "message";
    public static final String EXCEPTION_NAME = "exception_name";
    public static final String FAILED_INFO = "failed_info";
    public static final String IF_NAME = "if_name";
    /**
     * This holds a value-style string, "http_execute", placed beside the IF_NAME key.
     */
    public static final String IF_NAME_HTTP_EXECUTE = "http_execute";
    public static final String MESSAGE = "message";
    public static final String ND_DNS_STATUS = "nd_dns_status_code";
    public static final String ND_DNS_TIME = "nd_dns_time";
    public static final String ND_TCP_STATUS = "nd_tcp_status_code";
    public static final String ND_TCP_TIME = "nd_tcp_time";
    public static final String NETDIAG_INFO = "netdiag_info";
    public static final String NETWORK_STATUS = "network_status";
    public static final String NETWORK_TYPE = "network_type";
    public static final String ORIGIN_DOMAIN = "origin_domain";
    public static final String POWER_SAVER_MODE = "power_saver_mode";
    public static final String PROCESS_ID = "process_id";
    public static final String PROTOCOL = "protocol";
    public static final String PROTOCOL_IMPL = "protocol_impl";
    public static final String READ_RETRY = "read_retry";
    public static final String REQUEST_RETRY = "request_retry";
    public static final String REQ_SIZE = "req_size";
    /**
     * REQ_START and REQ_START_TIME are different strings because of the rc_ prefix, so they name
     * separate entries.
     */
    public static final String REQ_START = "rc_req_start_time";
    public static final String REQ_START_TIME = "req_start_time";
    public static final String REQ_START_TRANSFER = "req_start_transfer";
    public static final String REQ_TOTAL_TIME = "req_total_time";
    public static final String RSP_SIZE = "rsp_size";
    public static final String SDK_NAME = "sdk_name";
    public static final String SDK_TYPE = "sdk_type";
    public static final String SDK_VERSION = "sdk_version";
    public static final String SERVER_IP = "server_ip";
    public static final String SSL_TIME = "ssl_time";
    public static final String STACK_TRACE = "stack_trace";
    public static final String SYS_CONTROL_TIMESTAMP = "sys_control_timestamp";
    private static final String TAG = "HianalyticsData";
    public static final String TCP_CONN_TIME = "tcpconn_time";
    public static final String TCP_DIAG_TEST_TIMESTAMP = "tcp_diag_test_timestamp";
    public static final String TCP_STATUS_CODE = "tcp_status_code";
    public static final String TCP_TOTAL_TIME = "tcp_total_time";
    public static final String THREAD_ID = "thread_id";
    public static final String THREAD_NAME = "thread_name";
    public static final String TIME = "time";
    public static final String TOTAL_TIME = "total_time";
    public static final String TRANSACTION_ID = "transaction_id";
    public static final String TTFB = "ttfb";
    public static final String WHITE_LIST = "white_list";
    /**
     * Arrays.asList gives a fixed-size view, and Collections.unmodifiableList wraps it, so add,
     * remove or set on RECORD_LIST throws UnsupportedOperationException; it holds two names.
     */
    public static final List<String> RECORD_LIST = Collections.unmodifiableList(Arrays.asList(new String[]{"device_id", "trace_id"}));
    /**
     * This list is built the same way as RECORD_LIST, so it is also read-only; contains() on it is
     * case-sensitive, so "AWS" would not match "aws".
     */
    public static final List<String> DL_WHITESPACE = Collections.unmodifiableList(Arrays.asList(new String[]{"hwcdn", "qcloud", "Verzion", "aws", "akamai", "bdcdn", "wscdn"}));

}
