/*
 * Groups the string and integer constants used when parsing and reporting remote repair results.
 * In RepairTaskImpl the strings "succ", "fail", "unsupport", "result", "errno" and
 * "associatedItem" serve two purposes: they are JSON keys read with optString, and they are
 * substrings searched for in the raw status text to pick a branch. MANUAL, UNSUPPORT and the
 * success and failure markers are also stored verbatim as a RepairItem result.
 */
package com.huawei.diagnosis.pluginsdk;

/*
 * 远程修复参数常量
 *
 */

public class RepairRemoteParams {
    /**
     * 远程信任命令ID标识
     */
    public static final String REMOTEDIAGNOSIS_UP_TYPE = "1";

    /**
     * 远程信任命令通用类型标识
     */
    public static final String REMOTEDIAGNOSIS_UP_OPERATE = "2";

    /**
     * 远程信任命令ID传参标识
     */
    public static final String REMOTEDIAGNOSTICTYPE = "RemoteDiagnosticType";

    /**
     * 是否人工修复标识
     */
    public static final String MANUAL = "manual";

    /**
     * 是否人工修复传参属性
     */
    public static final String IDERROR = "idError";

    /**
     * 修复调用错误号传参属性
     */
    public static final String STRING_ERRNO = "errno";

    /**
     * 修复结果说明传参属性
     */
    public static final String RESULT = "result";

    /**
     * 业务相关项传参属性
     */
    public static final String ASSOCIATEDITEMS = "associatedItem";

    /**
     * 修复成功标识
     */
    public static final String REPAIR_RESULT_SUCCESS = "succ";

    /**
     * 修复失败标识
     */
    public static final String REPAIR_RESULT_FAILD = "fail";

    /**
     * 不支持检测
     */
    public static final String UNSUPPORT = "unsupport";

    /**
     * 空字符串
     */
    public static final String PROP_NONE = "";

    /**
     * 冒号
     */
    public static final String COLON = ":";

    /**
     * 逗号
     */
    public static final String SPLIT = ",";

    /**
     * 双引号
     */
    public static final String DOUBLE_QUOTES = "\"";

    /**
     * 修复完成
     */
    public static final int REPAIRCOMPLETE = 0x11;

    /**
     * 修复结束
     */
    public static final int FINISHED = 0x22;

    /**
     * 修复常量
     */
    public static final int FLAG_REPAIR_RESULT_MANUAL = 0;

    /**
     * 修复常量
     */
    public static final int FLAG_REPAIR_RESULT_SUCCESS = 1;

    /**
     * 修复常量
     */
    public static final int FLAG_REPAIR_RESULT_PARTIAL = 2;

    /**
     * 修复常量
     */
    public static final int FLAG_REPAIR_RESULT_UNSUPPORT = 3;

    /**
     * 修复常量
     */
    public static final int FLAG_REPAIR_RESULT_FAILD = 4;

    /**
     * Private and empty, so callers can only use the static members.
     */
    private RepairRemoteParams() {
    }
}
