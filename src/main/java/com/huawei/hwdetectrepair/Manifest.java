/*
 * Groups permission name strings as constants so callers can refer to a field instead of repeating
 * the literal.
 */
package com.huawei.hwdetectrepair;

/**
 * Declared final so it cannot be subclassed; its only member is the nested constants class.
 */
public final class Manifest {
    /**
     * Each value is a compile-time constant String, so classes that use it get the literal copied
     * in at build time, and changing a value means rebuilding them. Six of the nine names start
     * with com.huawei.hwdetectrepair; the three others use different prefixes, so don't assume a
     * common prefix when matching them.
     */
    public static final class permission {
        /**
         * 动态注册广播的自己定义权限
         */
        public static final String BROADCAST_ACCESS = "com.huawei.hwdetectrepair.BROADCAST_ACCESS";

        /**
         * 动态注册启动页面的权限
         */
        public static final String ACTIVITY_ACCESS = "com.huawei.hwdetectrepair.ACTIVITY_ACCESS";

        /**
         * hicure 的权限
         */
        public static final String NOTIFY_HICURE_RESULT =
                "huawei.permission.NOTIFY_HICURE_RESULT";

        /**
         * push权限
         */
        public static final String PROCESS_PUSH_MSG =
                "com.huawei.hwdetectrepair.permission.PROCESS_PUSH_MSG";

        /**
         * 保护provider组件的权限
         */
        public static final String PUSH_WRITE_PROVIDER = "com.huawei.hwdetectrepair.permission.PUSH_WRITE_PROVIDER";

        /**
         * 启动权限
         */
        public static final String REMOTE_START =
                "com.huawei.hwdetectrepair.permission.REMOTE_START";

        /**
         * NAT类型上报权限.
         */
        public static final String REPLY_NAT = "com.huawei.pushagent.permission.REPLY_NAT";

        /**
         * 动态注册广播使用的权限
         */
        public static final String MY_BROADCAST = "com.huawei.ddtTest.permission.MY_BROADCAST";

        /**
         * push provider 访问权限
         */
        public static final String PUSH_PROVIDER = "com.huawei.hwdetectrepair.permission.PUSH_PROVIDER";
    }
}
