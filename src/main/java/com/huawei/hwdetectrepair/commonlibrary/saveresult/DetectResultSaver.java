/*
 * Collects diagnostic results per module in one shared instance and turns them into an XML report,
 * plus base64-encoded JSON cache files. Recording methods look up a DdtResult by module name. Most
 * of them first call initModule, which seeds one empty DdtResult for every name from
 * ParametersUtils, and data for a name that was never seeded is dropped. saveResultXmlFile writes
 * every module in one pass, while the saveResultCache overloads write the XML in chunks, each
 * followed by a cache file, and use mStartKey and mIsWriteFile to resume at the module where the
 * previous chunk stopped. Every tag, attribute name and value is mirrored into mXmlStrBuf, whose
 * length decides where a chunk ends, and the XML writers and cache writers open and close the same
 * mFileOutputStream field one after another.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import android.app.job.JobScheduler;
import android.content.Context;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.CommitDetectResultParams;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.entity.RepairParam;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.AdviceItem;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTreeDetails;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTreeNode;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTrees;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.RepairItem;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.xml.XmlNode;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileOpenHelper;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.LockDetection;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.OfflineCacheFileUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * 保存检测结果模块
 */
public class DetectResultSaver {
    /**
     * 属性name
     */
    private static final String ATTRIBUTE_NAME = "name";
    /**
     * 设备类型
     */
    private static final String ATTRIBUTE_DEVICE_TYPE = "devicetype";
    /**
     * 子节点infoItem
     */
    private static final String TAG_INFOITEM = "infoItem";
    /**
     * 子节点feature
     */
    private static final String TAG_FEATURE = "feature";
    /**
     * 子节点xml
     */
    private static final String TAG_XML = "xml";
    /**
     * 修复参数属性名
     */
    private static final String REPAIR_PARAM = "repairparam";
    /**
     * 评论标签
     */
    private static final String TAG_ISCOMMENT = "iscomment";
    /**
     * 非评论标签
     */
    private static final String TAG_NOTISCOMMENT = "notiscomment";
    /**
     * 默认容量：10
     */
    private static final int DEFAULT_CAPACITY = 10;
    /**
     * 故障项最大值：50
     */
    private static final int RESULT_ITEM_MAX = 50;
    /**
     * 起始key
     */
    private static final String STRING_START = "start";
    /**
     * NA常量
     */
    private static final String NOT_SUPPORT = "NA";
    /**
     * 检测项默认对应-1
     */
    private static final int DETECTION_ITEM_NA = -1;
    /**
     * 默认容量：128
     */
    private static final int DEFAULT_SIZE = 128;
    /**
     * 默认检测列表容量：10
     */
    private static final int DEFAULT_LIST_SIZE = 10;
    /**
     * UTF-8 字符集
     */
    private static final String STRING_UTF8 = "UTF-8";
    /**
     * 检测结果PASS
     */
    public static final int LVL_PASS = 0;
    /**
     * 检测结果ERR
     */
    public static final int LVL_ERR = 1;
    /**
     * 检测结果NFF
     */
    public static final int LVL_NFF = 2;
    /**
     * 检测结果INFO
     */
    public static final int LVL_INFO = 3;
    /**
     * 检测结果Unsure
     */
    public static final int LVL_UNSURE = 4;
    /**
     * DetectResultSaver Tag
     */
    private static final String TAG = "DetectResultSaver";
    /**
     * 逗号
     */
    private static final String COMMA_STRING = ", ";
    /**
     * 空格
     */
    private static final String SPECE_STRING = " ";
    /**
     * EMUI前缀
     */
    private static final String EMUI_STR = "EMUI";
    /**
     * 默认key
     */
    public static final String KEY_TPLCD_SN_STATUS = "TpLcdSnStatus";
    /**
     * 默认key
     */
    public static final String KEY_FINGER_PRINT_SN = "FpSn";
    /**
     * 默认key
     */
    public static final String KEY_RAW_TPLCD_SN = "RawTpLcdSn";
    /**
     * 默认key
     */
    public static final String KEY_PEN_SN = "penSN";
    /**
     * 默认key
     */
    public static final String KEY_NV_COUNTER = "nvcounter";
    /**
     * 默认空白
     */
    private static final String EMPTY_STRING = "";
    /**
     * Lazily created by getInstance and shared by the static helpers such as initTestTimes, so
     * every caller of those helpers works on the same result maps.
     */
    private static DetectResultSaver sDetectResultSaver;
    /**
     * Module name to accumulated result, with keys seeded by initModule. Being a
     * ConcurrentHashMap, get with a null key throws NullPointerException, which is why several
     * methods check the item name first. Iteration order is not insertion order, but it stays
     * stable while no keys change, and the chunked save relies on that.
     */
    protected Map<String, DdtResult> mResultSaves = new ConcurrentHashMap<>(DEFAULT_SIZE);
    /**
     * Fault trees per module, kept in insertion order. saveResultItemInner reads them while
     * writing, and they are cleared only after a save has written every module.
     */
    protected Map<String, FaultTrees> mTreeInfos = new LinkedHashMap<>(DEFAULT_SIZE);
    /**
     * Extra name/value pairs, each written as its own info element in the title. They are written
     * only when serial-number upload is supported and the instance is a FieldResultSaver. A
     * repeated key overwrites the earlier value.
     */
    protected Map<String, String> mKeyInfos = new HashMap<>(DEFAULT_SIZE);
    /**
     * Each outer key becomes one title element whose attributes are the inner map's entries. It is
     * written under the same condition as mKeyInfos.
     */
    protected Map<String, Map<String, String>> mKeyTypeInfos = new HashMap<>(DEFAULT_SIZE);
    /**
     * Guards initModule so seeding happens once. resetFieldInit sets it back to false so the next
     * recording call reseeds.
     */
    protected boolean mIsInited = false;
    private String mTpLcdSn;
    private String mBatterySn;
    private String mConfigVersion;
    /**
     * Text mirror of everything the add*Tag and addAttribute helpers write, concatenated without
     * separators. createXml resets it for each new file, and saveResultInner compares its length
     * with 10240 to end a chunk.
     */
    private StringBuffer mXmlStrBuf = new StringBuffer(1000);
    /**
     * Root state written as RootStatus in the title. It stays NA until setRootState is called.
     */
    private String mIsRoot = NOT_SUPPORT;
    /**
     * Counts item elements written for the current module across all four severity maps. The save
     * loops reset it to 0 before each module, so the RESULT_ITEM_MAX cap applies per module.
     */
    private int mCount = 0;
    /**
     * Single stream slot shared by createXml and getCacheStream. Each writer closes it in a
     * finally block before the next writer replaces it.
     */
    private FileOutputStream mFileOutputStream = null;
    private JobScheduler mJobScheduler = null;
    /**
     * Module names written as placeholder testItem elements, with failTimes -1 and totalTimes 0,
     * only during a remote-detection saveResultXmlFile.
     */
    private List<String> mRemoteDiagnosisUnsupportItems = new ArrayList<>(DEFAULT_LIST_SIZE);
    /**
     * True while saverResultItem writes modules. It turns true when the loop reaches mStartKey and
     * false when the buffer limit ends a chunk.
     */
    private boolean mIsWriteFile = false;

    /**
     * "start" means no chunked save is in progress. Any other value is the module key at which the
     * next chunk begins writing.
     */
    private String mStartKey = STRING_START;

    /**
     * Instantiates a new Detect result saver.
     */
    protected DetectResultSaver() {
    }

    /**
     * 获取单例
     *
     * @return DetectResultSaver
     */
    protected static synchronized DetectResultSaver getInstance() {
        // The synchronized method makes the null check and the creation atomic, so threads calling
        // at the same time still get one instance.
        if (sDetectResultSaver == null) {
            sDetectResultSaver = new DetectResultSaver();
        }
        return sDetectResultSaver;
    }

    /**
     * 获取lockDetect的配置文件版本号
     *
     * @param configVersion The configVersion string.
     */
    public void addLockDetectConfigVer(String configVersion) {
        // Stored as given. saveXmlTitle writes it as lockDetectConfig only when LockDetection
        // reports lock detection is active.
        mConfigVersion = configVersion;
    }

    /**
     * 直接设置不支持远程诊断的项
     *
     * @param remoteDiagnosisUnsupportItems 远程诊断不支持的
     */
    public void setRemoteDiagnosisUnsupportItems(List<String> remoteDiagnosisUnsupportItems) {
        // The caller's list is kept by reference, not copied, so later changes to it show up in
        // the next remote save.
        mRemoteDiagnosisUnsupportItems = remoteDiagnosisUnsupportItems;
    }

    /**
     * 初始化，根据数量创建对应的结果保存类，从ParametersUtils中
     * 获取项目数量、名称等参数信息，供测试过程中检测到的结果保存使用
     */
    private void initModule() {
        // Runs once until resetFieldInit clears the flag. Each name from getResultItemArray gets a
        // fresh DdtResult, and a name listed twice ends up as one entry, because the second put
        // replaces the first.
        if (!mIsInited) {
            ParametersUtils.initResultItemArray();
            Log.d(TAG, "ResultItemArray size:" + ParametersUtils.getResultItemArray().size());
            int size = ParametersUtils.getResultItemArray().size();
            // 创建mResultSaves对应的数量的DdtResult
            for (int i = 0; i < size; i++) {
                String module = ParametersUtils.getResultItemArray().get(i);
                DdtResult data = new DdtResult();
                mResultSaves.put(module, data);
            }
            mIsInited = true;
        }
    }

    /**
     * 检查mResultSaves是否存在key值
     *
     * @return 如果存在key值返回false，否则返回true
     */
    public boolean isEmpty() {
        // True before initModule has seeded anything, or after resetFieldInit has cleared the map.
        return mResultSaves.isEmpty();
    }

    /**
     * Remove data interface.
     *
     * @param module the module
     */
    public void removeResult(String module) {
        // After removal, recording calls for this module return silently, because initModule does
        // not reseed while mIsInited stays true.
        if (mResultSaves != null) {
            mResultSaves.remove(module);
        }
    }

    /**
     * 调字符串初始化检测次数
     *
     * @param moduleName 模组名
     */
    public static void initTestTimes(String moduleName) {
        // Counts one more run, then resets the fail count to -1 unless it is currently -3, so a
        // stored -3 survives repeated runs. Example: testTimes 0 and failTimes 0 become testTimes
        // 1 and failTimes -1.
        getInstance().updateTimesOfTestItem(moduleName);
        if (getInstance().getTimesOfFailItem(moduleName) != -3) {
            getInstance().setTimesOfFailItem(moduleName, -1);
        }
    }

    /**
     * 检测项检测次数自增
     *
     * @param item 检测的item
     */
    public void updateTimesOfTestItem(String item) {
        // A null item is refused before the map lookup, which would throw on a ConcurrentHashMap.
        if (item == null) {
            Log.e(TAG, "updateTimesOfTestItem input is null");
            return;
        }
        // 初始化系统
        initModule();
        // 更新检测次数
        DdtResult data = mResultSaves.get(item);
        // Unseeded modules are ignored. The put stores back the same instance that was just
        // changed.
        if (data != null) {
            data.setTestTimes(data.getTestTimes() + 1);
            mResultSaves.put(item, data);
        }
    }

    /**
     * 返回检测的总次数
     *
     * @param item 检测的item
     * @return 总次数
     */
    private int getTimesOfTestItem(String item) {
        // 初始化
        initModule();
        // 初始化结果信息
        DdtResult data = mResultSaves.get(item);
        // An unknown module reports 0, the same as a module that has not been tested.
        if (data != null) {
            return data.getTestTimes();
        }
        return 0;
    }

    /**
     * 故障检测项失败次数自增
     *
     * @param item 检测的item.
     */
    public void updateTimesOfFailItem(String item) {
        if (item == null) {
            Log.w(TAG, "updateTimesOfFailItem input is null");
            return;
        }
        // 初始化系统
        initModule();
        // 更新失败次数
        DdtResult data = mResultSaves.get(item);
        // Adds one to whatever value is stored, including the negative values set elsewhere.
        // Example: after initTestTimes stores -1, one failure brings the count to 0.
        if (data != null) {
            data.setFailTimes(data.getFailTimes() + 1);
            mResultSaves.put(item, data);
        }
    }

    /**
     * 设置失败的次数
     *
     * @param item 检测的item.
     * @param imes 失败次数
     */
    public void setTimesOfFailItem(String item, int imes) {
        // Stores the raw value with no range check, so the negative codes from
        // updateResultOfTestItem land here unchanged.
        if (item == null) {
            Log.w(TAG, "setTimesOfFailItem input is null");
            return;
        }
        // 初始化系统
        initModule();
        DdtResult data = mResultSaves.get(item);
        if (data != null) {
            data.setFailTimes(imes);
            mResultSaves.put(item, data);
        }
    }

    /**
     * 返回检测的失败总次数
     *
     * @param item 检测的item
     * @return 总次数 times
     */
    public int getTimesOfFailItem(String item) {
        // 初始化系统
        initModule();
        // 初始化结果信息
        DdtResult data = mResultSaves.get(item);
        // Returns 0 for an unknown module, which getResultOfTestItem then reads as no failures.
        if (data != null) {
            return data.getFailTimes();
        }
        return 0;
    }

    /**
     * 记录检测结果
     *
     * @param item      检测的item
     * @param result    检测的结果
     * @param isAddTime 是否增加检测次数
     */
    public void updateResultOfTestItem(String item, int result, boolean isAddTime) {
        // 更新检测次数
        if (isAddTime) {
            // The run count is raised before the fail count is derived, so for result 1 the fail
            // count includes the current run.
            updateTimesOfTestItem(item);
        }
        // 记录失败次数(结果为1时失败次数等于检测次数)
        if (result == -4
                || result == -3
                || result == -1
                || result == 0) {
            // Results -4, -3, -1 and 0 are stored directly as the fail count. Result 1 is handled
            // below, and any other value leaves the fail count untouched.
            setTimesOfFailItem(item, result);
        } else if (result == 1) {
            // Fail count becomes equal to the run count. Example: on the third run with result 1,
            // failTimes becomes 3, and getResultOfTestItem then returns 1.
            setTimesOfFailItem(item, getTimesOfTestItem(item));
        }
    }

    /**
     * 记录检测结果
     *
     * @param item   检测的item
     * @param result 检测的结果
     */
    public void updateResultOfTestItem(String item, int result) {
        // The shorthand always counts the call as a new run.
        updateResultOfTestItem(item, result, true);
    }

    /**
     * 获取OneItem检测结果
     *
     * @param item 检测的item
     * @return 1: 失败次数等于检测次数, -3: 失败次数为-3, 0: 部分失败, 其他情况-1
     */
    public int getResultOfTestItem(String item) {
        // 返回测试次数
        int testTimes = getTimesOfTestItem(item);
        // Both counts are read through initModule, so modules not yet seeded report 0 for each.
        int failTimes = getTimesOfFailItem(item);

        // Checks run in order. With test 3 and fail 3 the result is 1. A fail count of -3 gives
        // -3. Test 3 with fail 1 gives 0. Test 3 with fail 0 or -1, or test 0 with fail 0, falls
        // through to -1.
        if (failTimes == testTimes && testTimes > 0) {
            return 1;
        } else if (failTimes == -3) {
            return -3;
        } else if (failTimes < testTimes && testTimes > 0 && failTimes > 0) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 已有检测次数返回true,否则返回false.
     *
     * @param item String 模組名
     * @return Boolean, getTestTimes为0表示初始状态,没有检测数
     */
    public boolean hasTestResult(String item) {
        // 初始化结果信息
        DdtResult data = mResultSaves.get(item);
        // No initModule here, so before seeding, or for unknown modules, the result is false.
        return data != null && data.getTestTimes() != 0;
    }

    /**
     * 添加附加值.
     *
     * @param item       item
     * @param extraValue 值
     */
    public void addExtraStr(String item, String extraValue) {
        // 初始化系统
        initModule();
        DdtResult data = mResultSaves.get(item);
        if (data == null) {
            return;
        }
        // A null extraValue is ignored. Otherwise the new text is joined to the existing text with
        // one space. Example: "a" then "b" gives "a b", and appending an empty string to "a" gives
        // "a ".
        if (extraValue != null) {
            String strExtra = EMPTY_STRING;
            if (!data.getExtraStr().isEmpty()) {
                strExtra = data.getExtraStr() + SPECE_STRING;
            }
            strExtra += extraValue;
            data.setExtraStr(strExtra);
            mResultSaves.put(item, data);
        }
    }

    /**
     * 添加根节点状态
     *
     * @param state root状态
     */
    public void setRootState(String state) {
        mIsRoot = state;
    }

    /**
     * 返回当前Root状态信息
     *
     * @return root状态
     */
    public String getRootState() {
        return mIsRoot;
    }

    /**
     * Add profile usage.
     *
     * @param item     item
     * @param key      key
     * @param updateEx updateEx
     */
    public void setProfileUsage(String item, String key, String updateEx) {
        // Unlike most recorders, this does not call initModule, so calls made before seeding are
        // dropped. A null key is ignored.
        DdtResult data = mResultSaves.get(item);
        if (data == null) {
            return;
        }
        if (key != null) {
            data.addProfileUsage(key, updateEx);
        }
    }

    /**
     * Add pushed xiao yi.
     *
     * @param item               item
     * @param pushedXiaoYiResult pushedXiaoYiResult
     */
    public void setPushedXiaoYi(String item, String pushedXiaoYiResult) {
        // Also skips initModule, so calls made before seeding are dropped. A null result string is
        // ignored.
        DdtResult data = mResultSaves.get(item);
        if (data == null) {
            return;
        }
        if (pushedXiaoYiResult != null) {
            data.addPushedXiaoYi(pushedXiaoYiResult);
        }
    }

    /**
     * 移除故障项,防止重复添加.
     *
     * @param module  the module
     * @param faultId the fault id
     */
    public void removeFault(String module, String faultId) {
        // A null fault id is refused before the lookup. No initModule call is made, so nothing
        // changes before seeding.
        String itemId = faultId;
        if (itemId == null) {
            Log.e(TAG, "remove. faultId is null");
            return;
        }

        DdtResult data = mResultSaves.get(module);
        if (data == null) {
            return;
        }
        data.removeFault(faultId);
    }

    /**
     * Add fault advice.
     *
     * @param module   the module
     * @param faultId  the fault id
     * @param adviceId the advice id
     * @param level    the level
     */
    public void addFaultAdvice(String module, String faultId, String adviceId, int level) {
        // The fault id is checked before seeding. A null adviceId is stored as an empty string
        // through replaceNull, and the level is passed through without a range check.
        if (faultId == null) {
            Log.e(TAG, "module = " + module + " faultId is null");
            return;
        }

        // 初始化系统
        initModule();
        DdtResult data = mResultSaves.get(module);
        if (data == null) {
            return;
        }
        data.addFaultAdvice(faultId, replaceNull(adviceId), level);
        mResultSaves.put(module, data);
    }

    /**
     * Add fault advice str.
     *
     * @param module   the module
     * @param faultId  the fault id
     * @param adviceId the advice id
     * @param level    the level
     */
    public void addFaultAdviceStr(String module, String faultId, String adviceId, int level) {
        // Accepts only levels LVL_PASS to LVL_INFO, so LVL_UNSURE (4) and negative levels are
        // rejected, and so is a null module, fault or advice id. All of these checks run before
        // initModule.
        if (level > LVL_INFO || level < LVL_PASS
                || NullUtil.isNull(module) || NullUtil.isNull(faultId) || NullUtil.isNull(adviceId)) {
            return;
        }
        // 初始化系统
        initModule();
        DdtResult data = mResultSaves.get(module);
        if (data == null) {
            return;
        }
        data.addFaultAdvice(level, faultId, adviceId, false, false);
        mResultSaves.put(module, data);
    }

    /**
     * Add fault advice extra.
     *
     * @param moduleName  the moduleName
     * @param faultItemId the fault item id
     * @param adviceItemId the advice item id
     * @param strParas     the str paras
     * @param level        the level
     */
    public void addFaultAdviceExtra(String moduleName, String faultItemId, String adviceItemId, List<String> strParas,
                                    int level) {
        // 初始化系统
        initModule();
        // The module lookup runs before the argument checks, so an unknown module returns even
        // when the other arguments are fine.
        DdtResult item = mResultSaves.get(moduleName);
        if (item == null) {
            return;
        }
        if (faultItemId == null || adviceItemId == null || strParas == null) {
            return;
        }
        item.addFaultAdviceExtra(faultItemId, adviceItemId, strParas, level);
        mResultSaves.put(moduleName, item);
    }

    /**
     * Add fault id.
     *
     * @param moduleName  the moduleName
     * @param faultItemId the fault item id
     * @param level       the level
     */
    public void addFaultId(String moduleName, String faultItemId, int level) {
        // 初始化系统
        initModule();
        // Null fault id and unknown module both return without recording.
        DdtResult item = mResultSaves.get(moduleName);
        if (faultItemId == null || item == null) {
            return;
        }
        item.addFaultId(faultItemId, level);
        mResultSaves.put(moduleName, item);
    }

    /**
     * Contain fault in map.
     *
     * @param moduleName  the module name
     * @param faultItemId the fault item id
     * @return boolean boolean
     */
    public boolean containsFault(String moduleName, String faultItemId) {
        // Reports false both for a null fault id and for a module that was never seeded.
        if (faultItemId == null) {
            return false;
        }
        // 初始化系统
        initModule();
        // 初始化结果信息
        DdtResult item = mResultSaves.get(moduleName);
        if (item == null) {
            return false;
        }
        return item.containFaultInMap(faultItemId);
    }

    /**
     * Add fault desc extra.
     *
     * @param moduleName     the moduleName
     * @param faultItemId    the fault item id
     * @param strParas    the str paras
     * @param level          the level
     */
    public void addFaultDescExtra(String moduleName, String faultItemId,
                                  List<String> strParas, int level) {
        // The null checks run before initModule, so rejected calls do not trigger seeding.
        if (faultItemId == null || strParas == null) {
            return;
        }
        // 初始化
        initModule();
        DdtResult item = mResultSaves.get(moduleName);
        if (item == null) {
            return;
        }

        item.addFaultDescExtra(faultItemId, strParas, level);
        mResultSaves.put(moduleName, item);
    }

    /**
     * Add fault adv desc extra.
     *
     * @param moduleName     the moduleName
     * @param faultItemId    the fault item id
     * @param adviceItemId   the advice item id
     * @param strParas    the str paras
     * @param level          the level
     */
    public void addFaultAdvidDescExtra(String moduleName, String faultItemId,
                                       String adviceItemId, List<String> strParas, int level) {
        // 初始化系统
        initModule();
        DdtResult item = mResultSaves.get(moduleName);
        if (item == null) {
            return;
        }
        if (faultItemId == null || strParas == null) {
            return;
        }

        // Records the advice first and then the description parameters, both under the same fault
        // id and level. The adviceItemId is passed as received, without replaceNull.
        item.addFaultAdvice(faultItemId, adviceItemId, level);
        item.addFaultDescExtra(faultItemId, strParas, level);
        mResultSaves.put(moduleName, item);
    }

    /**
     * Add fault repair result.
     *
     * @param moduleName     the moduleName
     * @param faultItemId    the fault item id
     * @param repairItemId   the repair item id
     * @param repairResultId the repair result item id
     * @param level          the level
     */
    public void addFaultRepairResult(String moduleName, String faultItemId, String repairItemId,
                                     String repairResultId, int level) {
        // 初始化系统
        initModule();
        DdtResult item = mResultSaves.get(moduleName);
        if (item == null) {
            return;
        }
        if (faultItemId == null || repairItemId == null) {
            return;
        }

        // A null repairItemId rejects the call, while a null repairResultId is stored as an empty
        // string.
        item.addFaultRepairResult(faultItemId, repairItemId, replaceNull(repairResultId), level);
        mResultSaves.put(moduleName, item);
    }

    /**
     * Add repair param.
     *
     * @param moduleName the moduleName
     * @param faultItemId  the fault item id
     * @param param      the param
     * @param level      the level
     */
    public void addRepairParam(String moduleName, String faultItemId, RepairParam param, int level) {
        // 初始化系统
        initModule();

        // Argument checks come after seeding but before the lookup, so a rejected call still
        // initializes the map.
        if (faultItemId == null || param == null) {
            return;
        }

        DdtResult item = mResultSaves.get(moduleName);
        if (item == null) {
            return;
        }

        item.addRepairParam(faultItemId, param, level);
        mResultSaves.put(moduleName, item);
    }

    /**
     * Add fault repair desc.
     *
     * @param moduleName   the moduleName
     * @param faultItemId  the fault item id
     * @param repairItemId the repair item id
     * @param repairInfo   the repair info
     * @param level        the level
     */
    public void addFaultRepairDesc(String moduleName, String faultItemId,
                                   String repairItemId, String repairInfo, int level) {
        // 初始化系统
        initModule();
        // Unknown module is logged and dropped.
        DdtResult item = mResultSaves.get(moduleName);
        if (item == null) {
            Log.e(TAG, "mResultSavers is null");
            return;
        }

        // The fault and repair ids are required, while a null repairInfo is stored as an empty
        // string.
        if (faultItemId == null || repairItemId == null) {
            Log.e(TAG, "module = " + moduleName + " parameter is null");
            return;
        }

        item.addFaultRepairDesc(faultItemId, repairItemId, replaceNull(repairInfo), level);
        mResultSaves.put(moduleName, item);
    }

    /**
     * Put fault item.
     *
     * @param module    the module
     * @param resultItem the result item
     */
    public void addFaultItem(String module, ResultItem resultItem) {
        // 初始化系统
        initModule();
        // The DdtResult is changed in place, so no put back into the map is needed.
        DdtResult item = mResultSaves.get(module);
        if (item == null || resultItem == null) {
            return;
        }

        item.addFaultItem(resultItem);
    }

    /**
     * 获取保存的全部故障项结果信息
     *
     * @return Map map
     */
    public Map<String, DdtResult> getDdtResult() {
        // Returns the live map rather than a copy. ConcurrentHashMap iterators do not throw
        // ConcurrentModificationException when the map changes during iteration.
        return mResultSaves;
    }

    /**
     * Add chart.
     *
     * @param module the module
     * @param chart  the chart
     */
    public void addChart(String module, DdtChart chart) {
        // Calls for modules that were never seeded are dropped. This overload takes DdtChart, and
        // the next one takes DdtChartOther.
        initModule();
        if (mResultSaves.containsKey(module)) {
            mResultSaves.get(module).addChart(chart);
        }
    }

    /**
     * Add chart.
     *
     * @param module the module
     * @param chart  the chart
     */
    public void addChart(String module, DdtChartOther chart) {
        // 初始化系统
        initModule();
        // Same flow as the DdtChart overload. saveCharItem writes the DdtChartOther list returned
        // by getChartOthers.
        if (mResultSaves.containsKey(module)) {
            mResultSaves.get(module).addChart(chart);
        }
    }

    /**
     * Add extra chart.
     *
     * @param module the module
     * @param node   the node
     */
    public void addExtraChart(String module, XmlNode node) {
        // No initModule here, so nothing is stored until another call has seeded the map.
        if (mResultSaves.containsKey(module)) {
            mResultSaves.get(module).addExtraChart(node);
        }
    }

    /**
     * Prepares a fresh XML file and serializer. It deletes any existing file, resets the text
     * buffer, creates the file, opens mFileOutputStream on it and writes the XML declaration. An
     * empty Optional tells the caller to skip the save.
     */
    private Optional<XmlSerializer> createXml(String filePath) {
        File xmlFile = new File(filePath);
        Utils.deleteFiles(xmlFile);
        mXmlStrBuf = new StringBuffer(1000);
        // If the delete did not take effect, the old file is left alone and the save is abandoned.
        if (xmlFile.exists()) {
            Log.e(TAG, "xml file is exists");
            return Optional.empty();
        }

        XmlSerializer xmlSerializer = Xml.newSerializer();
        try {
            boolean createNewFileRes = xmlFile.createNewFile();
            if (!createNewFileRes) {
                Log.e(TAG, "create error!");
                return Optional.empty();
            }

            // The stream goes into the shared field so the caller's finally block can close it
            // after the document is written.
            mFileOutputStream = new FileOutputStream(xmlFile);
            xmlSerializer.setOutput(mFileOutputStream, STRING_UTF8);
            // The encoding given to setOutput is used for the declaration, which also declares the
            // document standalone.
            xmlSerializer.startDocument(null, true);
        } catch (FileNotFoundException exception) {
            Log.e(TAG, "can't create FileOutputStream");
            return Optional.empty();
        } catch (IOException exception) {
            Log.e(TAG, "ERROR CODE : xmlFile createNewFile exception");
            return Optional.empty();
        }

        return Optional.ofNullable(xmlSerializer);
    }

    /**
     * Writes one item element per ResultItem. mCount is shared across the four severity maps of
     * one module. Example: 40 ERR items and 20 NFF items give all 40 ERR and the first 10 NFF. The
     * 51st item raises mCount past 50 and breaks, and every later map breaks on its first entry.
     */
    private void saveDetectItem(XmlSerializer xmlSerializer,
                                Map<String, ResultItem> items) throws IOException {
        for (Map.Entry<String, ResultItem> tmpHashMap : items.entrySet()) {
            mCount++;
            if (mCount > RESULT_ITEM_MAX) {
                // 去掉故障项
                break;
            }
            // Entries with a null value are skipped, but they have already been counted toward the
            // cap.
            if (NullUtil.isNull(tmpHashMap.getValue())) {
                continue;
            }
            if (NullUtil.isNull(tmpHashMap)) {
                Log.d(TAG, "item is null");
                return;
            }
            ResultItem info = tmpHashMap.getValue();
            if (NullUtil.isNull(info)) {
                Log.d(TAG, "item is null -> key: " + tmpHashMap.getKey());
                return;
            }
            // 故障项信息
            addStartTag(xmlSerializer, "item");
            // All attributes must be written before addEndTag. XmlPull permits attributes only
            // directly after startTag.
            addAttribute(xmlSerializer, "faultid", info.getFaultItemId());
            addAttribute(xmlSerializer, "fault", info.getFaultItemName());
            addAttribute(xmlSerializer, "faultpara", info.getFaultExtraParasStr());
            addAttribute(xmlSerializer, "adviceid", info.getAdviceIdStr());
            addAttribute(xmlSerializer, "advice", info.getAdviceStr());
            addAttribute(xmlSerializer, "advicepara", info.getAdviceParasStr());
            addAttribute(xmlSerializer, "repairid", info.getRepairIdStr());
            addAttribute(xmlSerializer, "repairresult", info.getRepairResultStr());
            // The numeric level is turned into text by string concatenation.
            addAttribute(xmlSerializer, "level", "" + info.getLevel());

            // The optional attributes are written only when present, so readers must treat
            // profile_usage, ddt_extra_string and repairparam as absent by default.
            if (info.getProfileUsage() != null) {
                addAttribute(xmlSerializer, "profile_usage", info.getProfileUsage());
            }
            if (info.getPushedXiaoYi() != null) {
                addAttribute(xmlSerializer, "ddt_extra_string", info.getPushedXiaoYi());
            }
            RepairParam repairParam = info.getRepairParam();
            if (repairParam != null) {
                // The repair parameter is written as whatever RepairParam.toString returns.
                String paraStr = repairParam.toString();
                addAttribute(xmlSerializer, REPAIR_PARAM, paraStr);
            }
            // 故障项信息结束
            addEndTag(xmlSerializer, "item");
        }
    }

    /**
     * Writes a single empty element carrying one value attribute. A null value is written as an
     * empty string.
     */
    private void addInfo(XmlSerializer xmlSerializer, String infoName,
                         String infoValue) throws IOException {
        addStartTag(xmlSerializer, infoName);
        addAttribute(xmlSerializer, "value", replaceNull(infoValue));
        addEndTag(xmlSerializer, infoName);
    }

    /**
     * Each map entry becomes an attribute of one element. The order follows the map's keySet.
     */
    private void addAttributeInfo(XmlSerializer xmlSerializer, String infoName,
                                  Map<String, String> infoValue) throws IOException {
        addStartTag(xmlSerializer, infoName);
        for (String key : infoValue.keySet()) {
            addAttribute(xmlSerializer, key, infoValue.get(key));
        }
        addEndTag(xmlSerializer, infoName);
    }

    /**
     * Writes the device and run summary elements that follow the result start tag. Several
     * elements appear only under conditions: snInfo, the serial-number group, the country code,
     * faultTreeVersion and lockDetectConfig.
     */
    private void saveXmlTitle(XmlSerializer xmlSerializer, long totalTime,
                              long totalTimes, Context context, DetectionType type) throws IOException {
        addInfo(xmlSerializer, "platform", PlatformUtils.getChipType());
        addInfo(xmlSerializer, "boardName", Utils.getProductNameToLower());
        String serialnumber = DeviceInfo.getShaSerialNumber(type);
        // The hashed serial number is written only when a context exists and the hash is
        // non-empty.
        if (context != null && !TextUtils.isEmpty(serialnumber)) {
            addInfo(xmlSerializer, "snInfo", serialnumber);
        }
        // The serial-number group is written only by a FieldResultSaver instance and only where
        // upload is supported, so a plain DetectResultSaver never emits it.
        if (CountryUtils.isSnUploadSupported(context) && this instanceof FieldResultSaver) {
            addInfo(xmlSerializer, "TpLcdSN", mTpLcdSn);
            addInfo(xmlSerializer, "BatterySN", mBatterySn);
            addInfo(xmlSerializer, "BoardSN", DevicesInfoUtils.getIsbnOrSn(0));
            for (Map.Entry<String, String> tmpInfo : mKeyInfos.entrySet()) {
                addInfo(xmlSerializer, tmpInfo.getKey(), tmpInfo.getValue());
            }
            for (Map.Entry<String, Map<String, String>> tmpInfo : mKeyTypeInfos.entrySet()) {
                addAttributeInfo(xmlSerializer, tmpInfo.getKey(), tmpInfo.getValue());
            }
        }
        addInfo(xmlSerializer, "TotalRamSize", DevicesInfoUtils.getTotalRam(context));
        addInfo(xmlSerializer, "TotalRomSize", DevicesInfoUtils.getTotalRom(context));
        // Null until addCalibrationAllResult is called, in which case addInfo writes an empty
        // value.
        addInfo(xmlSerializer, "CalibrationAllResult", mCalibrationAllResult);
        addInfo(xmlSerializer, "detectType", type.toString());
        addInfo(xmlSerializer, "productName", Build.PRODUCT);
        addInfo(xmlSerializer, "buildNumber", DeviceInfo.getSystemVersionEx());
        addInfo(xmlSerializer, "RootStatus", String.valueOf(mIsRoot));
        addInfo(xmlSerializer, "uiVersion", DeviceInfo.getSystemUiVersion());
        // Without a context, appVersion is written as an empty string.
        String appVersionName = "";
        if (context != null) {
            appVersionName = PlatformUtils.getAppVersionName(context);
        }
        addInfo(xmlSerializer, "appVersion", appVersionName);
        // Country code goes only into self-detection and smart-notify reports. The buffer is
        // passed along with the serializer.
        if (type == DetectionType.SELF_DETECTION_TYPE || type == DetectionType.SMART_NOTIFY_TYPE) {
            CountryUtils.addCountryCode(context, xmlSerializer, mXmlStrBuf);
        }
        addInfo(xmlSerializer, "testDurationTime", String.valueOf(totalTime));
        addInfo(xmlSerializer, "totalTime", String.valueOf(totalTimes));
        // Written only when a version exists, with every occurrence of EMUI_STR removed from it.
        if (!TextUtils.isEmpty(FaultTreeInstance.getInstance(context).getFaultTreeVersion())) {
            String faultTreeVersion = FaultTreeInstance.getInstance(context).getFaultTreeVersion();
            addInfo(xmlSerializer, "faultTreeVersion", faultTreeVersion.replace(EMUI_STR, EMPTY_STRING));
        }
        addInfo(xmlSerializer, "repairMode", String.valueOf(CommonUtils.isRepairMode()));
        addInfo(xmlSerializer, "testMode", TestModeUtil.getTestMode());
        // The config version set by addLockDetectConfigVer is written only while lock detection is
        // active.
        if (LockDetection.getIsLockDetection()) {
            addInfo(xmlSerializer, "lockDetectConfig", mConfigVersion);
        }
    }

    /**
     * Writes the attributes of the enclosing testItem element. It must run immediately after that
     * start tag and before saveFaultTrees opens any child element.
     */
    private void saveItemTile(XmlSerializer xmlSerializer, String resultItem,
                              DdtResult result) throws IOException {
        addAttribute(xmlSerializer, "itemKeyName", resultItem);
        addAttribute(xmlSerializer, "failTimes", "" + result.getFailTimes());
        addAttribute(xmlSerializer, "totalTimes", "" + result.getTestTimes());
        addAttribute(xmlSerializer, "extraString", result.getExtraStr());
    }

    /**
     * Save extra data.
     *
     * @param xmlSerializer the xmlSerializer
     * @param result        the result
     * @throws IOException the io exception
     */
    private void saveExtraData(XmlSerializer xmlSerializer, DdtResult result) throws IOException {
        // Each XmlNode writes itself into the serializer. A null list is logged and skipped.
        List<XmlNode> extraChart = result.getExtraCharts();
        if (extraChart == null) {
            Log.w(TAG, "saveExtraData, data is null");
            return;
        }

        for (XmlNode node : extraChart) {
            node.serial(xmlSerializer);
        }
    }

    /**
     * Writes a chartData element only when the DdtChartOther list is non-null, with one entry per
     * chart written by the chart itself.
     */
    private void saveCharItem(XmlSerializer xmlSerializer, DdtResult result) throws IOException {
        // 非空判断
        if (NullUtil.isNull(result.getChartOthers())) {
            Log.w(TAG, "char data is null");
            return;
        }

        // 保存检测结果（图表部分）
        addStartTag(xmlSerializer, "chartData");
        for (DdtChartOther chart : result.getChartOthers()) {
            chart.writeChartData(xmlSerializer);
        }
        // 图表部分结束
        addEndTag(xmlSerializer, "chartData");
    }

    /**
     * Each non-null map value becomes an attribute of the open infoItem element. toastStr collects
     * every value followed by ", ", and a null value adds the text "null".
     */
    private void saveTestItem(XmlSerializer xmlSerializer, Map<String, String> item,
                              StringBuilder toastStr) throws IOException {
        // 非空判断
        if (NullUtil.isNull(item)) {
            // 项目信息为空
            Log.w(TAG, "item is null");
            return;
        }
        // 保存检测结果
        for (Map.Entry<String, String> tmpHashMap : item.entrySet()) {
            toastStr.append(tmpHashMap.getValue()).append(COMMA_STRING);
            if (tmpHashMap.getValue() != null) {
                addAttribute(xmlSerializer, tmpHashMap.getKey(), tmpHashMap.getValue());
            }
        }
    }

    /**
     * Add dev info.
     *
     * @param tpLcdSn  the tpLcdSn
     * @param batterySn the batterySn
     */
    public void addDeviceSn(String tpLcdSn, String batterySn) {
        // Both values are written as TpLcdSN and BatterySN in the serial-number group of the
        // title.
        mTpLcdSn = tpLcdSn;
        mBatterySn = batterySn;
    }

    /**
     * 添加key值对
     *
     * @param propertyKey   属性key
     * @param propertyValue 属性value
     */
    public void addKeyInfo(String propertyKey, String propertyValue) {
        // HashMap storage means the info elements come out in no fixed order, and a repeated key
        // replaces the earlier value.
        mKeyInfos.put(propertyKey, propertyValue);
    }

    /**
     * 添加附加属性
     *
     * @param propertyKey   属性key
     * @param attributeInfo 属性attribute
     */
    public void addKeyTypeInfo(String propertyKey, Map<String, String> attributeInfo) {
        // The attribute map is kept by reference and read when the title is written.
        mKeyTypeInfos.put(propertyKey, attributeInfo);
    }

    /**
     * Written as CalibrationAllResult in every report title.
     */
    private String mCalibrationAllResult;

    /**
     * 添加校准结果
     *
     * @param calibrationAllResult 校准结果
     */
    public void addCalibrationAllResult(String calibrationAllResult) {
        mCalibrationAllResult = calibrationAllResult;
    }

    /**
     * Writes one infoItem element per entry of the map from ParametersUtils, after all testItem
     * elements. A null map writes nothing.
     */
    private void saveInfoItems(XmlSerializer xmlSerializer) throws IOException {
        Map<Integer, Map<String, String>> infoItemsMap = ParametersUtils.getInfoItemsMap();
        if (NullUtil.isNull(infoItemsMap)) {
            Log.d(TAG, "Test item info data is null");
            return;
        }

        int size = infoItemsMap.size();
        StringBuilder toastStr;
        // Keys are read as 0 to size-1, so the map is expected to be numbered from 0 without gaps.
        // Example: keys {0, 2} write key 0, then an empty infoItem for missing index 1, and key 2
        // is not reached.
        for (int i = 0; i < size; i++) {
            toastStr = new StringBuilder(DEFAULT_SIZE);

            // InfoItem
            addStartTag(xmlSerializer, TAG_INFOITEM);
            Map<String, String> element = infoItemsMap.get(i);
            // 检测信息
            saveTestItem(xmlSerializer, element, toastStr);
            // InfoItem结束
            addEndTag(xmlSerializer, TAG_INFOITEM);
        }

        if (NullUtil.isNull(infoItemsMap)) {
            // 项目信息为空
            Log.w(TAG, "Test item info data is null");
        }
    }

    /**
     * Writes this module's fault trees inside the open testItem. Nothing is written when the
     * module has no FaultTrees or its details list is null or empty.
     */
    private void saveFaultTrees(XmlSerializer xmlSerializer, String module) throws IOException {
        FaultTrees faultTree = mTreeInfos.get(module);
        if (faultTree == null) {
            Log.w(TAG, "faultTrees is null,module is " + module);
            return;
        }

        if (faultTree.getFaultTreeDetailsList() == null || faultTree.getFaultTreeDetailsList().size() == 0) {
            Log.w(TAG, "faultTrees details is null or empty,module is " + module);
            return;
        }
        int size = faultTree.getFaultTreeDetailsList().size();
        addStartTag(xmlSerializer, "faultTrees");

        for (int i = 0; i < size; i++) {
            FaultTreeDetails faultTreeDetails = faultTree.getFaultTreeDetailsList().get(i);
            addStartTag(xmlSerializer, "faultTreeDetails");

            addStartTag(xmlSerializer, "item");
            // Each details entry opens with one item element carrying its result and treeId,
            // followed by one node element per fault tree node.
            addAttribute(xmlSerializer, "result", faultTreeDetails.getFaultTreeItem().getResult());
            addAttribute(xmlSerializer, "treeId", faultTreeDetails.getFaultTreeItem()
                    .getTreeId());
            addEndTag(xmlSerializer, "item");

            List<FaultTreeNode> nodes = faultTree.getFaultTreeDetailsList().get(i).getFaultTreeNodeList();
            if (nodes != null && nodes.size() > 0) {
                int sizeNode = nodes.size();
                FaultTreeNode faultTreeNode;
                for (int j = 0; j < sizeNode; j++) {
                    faultTreeNode = nodes.get(j);
                    addStartTag(xmlSerializer, "node");
                    addAttribute(xmlSerializer, "name", faultTreeNode.getName());
                    addAttribute(xmlSerializer, "id", faultTreeNode.getId());
                    addEndTag(xmlSerializer, "node");
                }
            }
            addEndTag(xmlSerializer, "faultTreeDetails");
        }

        addEndTag(xmlSerializer, "faultTrees");
    }

    /**
     * Save result xml file.
     *
     * @param outputFilePath 储存路径
     * @param totalTime       测试时长
     * @param totalTimes       总时长
     * @param context        应用的context
     * @param type           测试类型
     */
    public void saveResultXmlFile(String outputFilePath, long totalTime, long totalTimes,
                                  Context context, DetectionType type) {
        // Writes a complete report in one pass, with no chunking. The steps are the start tags for
        // the type, the title, each module, the remote placeholders, the info items and then the
        // end tags, ended and flushed. A null path is ignored.
        if (NullUtil.isNull(outputFilePath)) {
            return;
        }

        XmlSerializer xmlSerializer = createXml(outputFilePath).orElse(null);
        if (xmlSerializer == null) {
            Log.w(TAG, "save resilt error");
            return;
        }
        try {
            saveStartTag(xmlSerializer, type);

            //保存检测结果（title部分）
            saveXmlTitle(xmlSerializer, totalTime, totalTimes, context, type);

            // With an empty result map the method returns here. The finally block still closes the
            // stream, but endDocument is not reached.
            if (NullUtil.isNull(mResultSaves)) {
                // 结果信息为空
                return;
            }
            for (Map.Entry<String, DdtResult> tmpHashMap : mResultSaves.entrySet()) {
                String resultItem = tmpHashMap.getKey();
                // 检测结果（单项）获取
                DdtResult result = tmpHashMap.getValue();
                // Resetting per module keeps the RESULT_ITEM_MAX cap from spilling over into the
                // next module.
                mCount = 0;
                saveResultItemInner(xmlSerializer, resultItem, result);
            }

            // Remote reports also list the unsupported items as placeholder testItem elements
            // after the real modules.
            if (type == DetectionType.REMOTE_DETECTION_TYPE) {
                setDdtResultData(xmlSerializer);
            }

            // 保存检测项目结果信息
            saveInfoItems(xmlSerializer);

            // Xml文件结尾
            saveEndTag(xmlSerializer, type);
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            // Trees are cleared only after a full write. When an exception skips this line, they
            // remain for the next save.
            mTreeInfos.clear();
            Log.d(TAG, "xml write tail success");
        } catch (IOException e) {
            Log.e(TAG, "saveResultXmlFile IOException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "saveResultXmlFile IllegalArgumentException");
        } catch (IllegalStateException | ConcurrentModificationException e) {
            Log.e(TAG, "saveResultXmlFile IllegalStateException or ConcurrentModificationException");
        } finally {
            // Closes the stream opened by createXml on every path out of the try block.
            FileUtil.closeStream(mFileOutputStream);
        }

    }

    /**
     * Each placeholder uses a new DdtResult with failTimes -1 and testTimes 0, written through the
     * same path as a real module.
     */
    private void setDdtResultData(XmlSerializer xmlSerializer) {
        for (String key : mRemoteDiagnosisUnsupportItems) {
            DdtResult result = new DdtResult();
            result.setFailTimes(-1);
            result.setTestTimes(0);
            saveResultItemInner(xmlSerializer, key, result);
        }
    }

    /**
     * Writes one chunk of the report. It stops before the first module reached once the buffer
     * holds more than 10240 characters, and records that module in mStartKey. Modules before
     * mStartKey are passed over by saverResultItem, so each call continues where the previous one
     * stopped.
     */
    private void saveResultInner(String outputFilePath, long totalTime, long totalTimes,
                                 Context context, DetectionType type) {
        if (NullUtil.isNull(outputFilePath) || NullUtil.isNull(mResultSaves)) {
            return;
        }

        Optional<XmlSerializer> optionalXmlSerializer = createXml(outputFilePath);
        if (!optionalXmlSerializer.isPresent()) {
            return;
        }

        XmlSerializer xmlSerializer = optionalXmlSerializer.get();
        try {
            // result 开头
            addStartTag(xmlSerializer, "result");
            // 保存检测结果（title部分）
            saveXmlTitle(xmlSerializer, totalTime, totalTimes, context, type);

            if (NullUtil.isNull(mResultSaves)) {
                // Ddt故障信息为空
                Log.e(TAG, "no data in mResultSaver");
                return;
            }

            // Example: the title plus modules A and B bring the buffer to 10300 characters. At C
            // the loop stops, sets mIsWriteFile false and stores C. The next call skips A and B
            // and writes from C on.
            for (Map.Entry<String, DdtResult> tmpHashMap : mResultSaves.entrySet()) {
                String resultItem = tmpHashMap.getKey();
                DdtResult result = tmpHashMap.getValue();
                //如果xml长度大于10240时，不写
                if (mXmlStrBuf.length() > 10240) {
                    // 不再写入文件
                    mIsWriteFile = false;
                    // 记录下次开始写入的项
                    mStartKey = resultItem;
                    // 结束循环
                    break;
                }
                // 保存检测项目信息（单个部位）
                mCount = 0;
                // The count is reset for every module, even ones saverResultItem skips, so a
                // resumed chunk starts each module at 0.
                saverResultItem(xmlSerializer, resultItem, result);
            }

            // 保存检测项目结果信息提示信息
            saveInfoItems(xmlSerializer);

            // result 结尾
            addEndTag(xmlSerializer, "result");
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            // Trees are cleared only when the chunk reached the end of the map. After a cut-off,
            // later chunks still need them.
            if (mIsWriteFile) {
                mTreeInfos.clear();
            }
        } catch (IOException e) {
            Log.e(TAG, "error creating xml file IOException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "error creating xml file IllegalArgumentException");
        } catch (IllegalStateException | ConcurrentModificationException e) {
            Log.e(TAG, "error creating xml file IllegalStateException or ConcurrentModificationException");
        } finally {
            File xmlFile = new File(outputFilePath);
            FileUtil.closeStream(mFileOutputStream);
        }
    }

    /**
     * Writing starts at the module whose key equals mStartKey and continues for every later module
     * until saveResultInner ends the chunk.
     */
    private void saverResultItem(XmlSerializer xmlSerializer,
                                 String resultItem, DdtResult result) {
        // 保存测试结果开始位置
        if (mIsWriteFile == false && mStartKey.equals(resultItem)) {
            mIsWriteFile = true;
        }

        // 保存写入文件标志
        if (mIsWriteFile) {
            // 调用保存方法处理
            saveResultItemInner(xmlSerializer, resultItem, result);
        }
    }

    /**
     * Writes one testItem element. Its exceptions are logged here instead of being passed up, so
     * the save loop goes on to the next module.
     */
    private void saveResultItemInner(XmlSerializer xmlSerializer,
                                     String resultItem, DdtResult result) {
        try {
            addStartTag(xmlSerializer, "testItem");
            saveItemTile(xmlSerializer, resultItem, result);

            Log.d(TAG, "saveFaultTrees module is " + resultItem);
            saveFaultTrees(xmlSerializer, resultItem);

            // Severity maps are written ERR, NFF, INFO and then PASS. Because the item cap is
            // shared, this order decides what survives: ERR items are kept first and PASS items
            // are dropped first.
            addStartTag(xmlSerializer, "repairAdv");
            Map<String, ResultItem> errItems = result.getErrFaultAdvice();

            if (!NullUtil.isNull(errItems)) {
                saveDetectItem(xmlSerializer, errItems);
            }
            Map<String, ResultItem> nffItems = result.getNffFaultAdvice();
            if (!NullUtil.isNull(nffItems)) {
                saveDetectItem(xmlSerializer, nffItems);
            }

            Map<String, ResultItem> infoItems = result.getInfoFaultAdvice();
            if (!NullUtil.isNull(infoItems)) {
                saveDetectItem(xmlSerializer, infoItems);
            }

            Map<String, ResultItem> passItems = result.getPassFaultAdvice();
            if (!NullUtil.isNull(passItems)) {
                saveDetectItem(xmlSerializer, passItems);
            }
            addEndTag(xmlSerializer, "repairAdv");
            // 图表
            saveCharItem(xmlSerializer, result);
            // 额外数据
            saveExtraData(xmlSerializer, result);

            addEndTag(xmlSerializer, "testItem");
        } catch (IOException e) {
            Log.e(TAG, "error creating xml file IOException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "error creating xml file IllegalArgumentException");
        } catch (IllegalStateException e) {
            Log.e(TAG, "error creating xml file IllegalStateException");
        }
    }

    /**
     * Save result cache.
     *
     * @param xmlData        the xml data
     * @param outputFilePath the output file path
     * @param startTime      the start time
     * @param context        the context
     * @param type           the detect type
     */
    public void saveResultCache(CommitDetectResultParams xmlData, String outputFilePath, long startTime, Context context,
                                DetectionType type) {
        // Drives the chunked save. The first key sets mStartKey and writes the first chunk plus a
        // cache file. Later keys write another chunk only when the previous chunk stopped at that
        // key. Example: keys A to E with a cut at C log at B, write the second chunk at C, and log
        // at D and E once that chunk fits.
        try {
            // 遍历信息（缓存方式）
            for (Map.Entry<String, DdtResult> tmpHashMap : mResultSaves.entrySet()) {
                String resultItem = tmpHashMap.getKey();
                if (STRING_START.equals(mStartKey)) {
                    mStartKey = tmpHashMap.getKey();
                    // test 初始化
                    saveResultInner(outputFilePath, startTime, xmlData.getTotalTime(), context, type);
                    // 每条写完缓存文件
                    saveResultCacheFile(xmlData, context);
                } else if (mIsWriteFile == false && mStartKey.equals(resultItem)) {
                    // test 初始化
                    saveResultInner(outputFilePath, startTime, xmlData.getTotalTime(), context, type);
                    // 每条写完缓存文件
                    saveResultCacheFile(xmlData, context);
                } else {
                    Log.e(TAG, "saveResultCache");
                }
            }

            // Restoring the sentinel and the flag lets the next run start again from the first
            // module.
            mStartKey = STRING_START;
            // 不再写入文件
            mIsWriteFile = false;

            // After all chunks are cached, OfflineCacheFileUtils.setJobInfo is called with the
            // context, type and mJobScheduler.
            OfflineCacheFileUtils.setJobInfo(context, type, mJobScheduler);
        } catch (ConcurrentModificationException exception) {
            Log.e(TAG, "saveResultCache exception");
        }
    }

    /**
     * Save result cache.
     *
     * @param paramsBundle the bundle data
     * @param outputFilePath the output file path
     * @param startTime      the start time
     * @param context        the context
     * @param type           the detect type
     */
    void saveResultCache(Bundle paramsBundle, String outputFilePath, long startTime, Context context,
                         DetectionType type) {
        // Same chunking loop as the CommitDetectResultParams overload. It runs while holding the
        // class lock and builds each cache file from the Bundle.
        Log.d(TAG, "saveResultCache(Bundle");
        synchronized (DetectResultSaver.class) {
            for (Map.Entry<String, DdtResult> tmpHashMap : mResultSaves.entrySet()) {
                String resultItem = tmpHashMap.getKey();
                Log.d(TAG, "saveResultCache mStartKey:" + mStartKey);
                // Read again for every key. A null or unreadable bundle gives 0.
                long totalTime = getBundleTotalTime(paramsBundle);
                if (STRING_START.equals(mStartKey)) {
                    mStartKey = tmpHashMap.getKey();
                    // test 初始化
                    saveResultInner(outputFilePath, startTime, totalTime, context, type);
                    // 每条写完缓存文件
                    saveResultCacheFile(paramsBundle, context, type);
                } else if (mIsWriteFile == false && mStartKey.equals(resultItem)) {
                    // test 初始化
                    saveResultInner(outputFilePath, startTime, totalTime, context, type);
                    // 每条写完缓存文件
                    saveResultCacheFile(paramsBundle, context, type);
                } else {
                    Log.e(TAG, "saveResultCache");
                }
            }
        }

        mStartKey = STRING_START;
        // 不再写入文件
        mIsWriteFile = false;

        OfflineCacheFileUtils.setJobInfo(context, type, mJobScheduler);
    }

    /**
     * A BadParcelableException while the bundle unparcels is logged and treated as a total time of
     * 0.
     */
    private long getBundleTotalTime(Bundle paramsBundle) {
        long totalTime = 0;
        try {
            if (paramsBundle != null) {
                totalTime = paramsBundle.getLong("totalTime", 0);
            }
        } catch (BadParcelableException exception) {
            Log.i(TAG, "The BadParcelable is Illegal");
        }
        return totalTime;
    }

    /**
     * Save result cache file.
     *
     * @param xmlData xmlData
     */
    private void saveResultCacheFile(CommitDetectResultParams xmlData, Context context) {
        // Turns the finished XML chunk into a cache file by building JSON, base64-encoding it and
        // writing it as UTF-8 bytes. It then prunes the cache directory through
        // deleteOldCacheFileToFiveFiles.
        if (xmlData == null) {
            Log.e(TAG, "CommitDetectResultParams is null");
            return;
        }

        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }

        int detectType = xmlData.getDetectType();
        // For detect types 3 and 0, nothing is cached unless CountryUtils.isSameUrl agrees.
        if ((detectType == 3 || detectType == 0)
                && !CountryUtils.isSameUrl(context)) {
            Log.e(TAG, "cust and site aren't same");
            return;
        }

        // This replaces mFileOutputStream, so it must run after saveResultInner has closed the XML
        // stream.
        getCacheStream(context, detectType);
        // The JSON embeds the text read from xmlData's upload file path.
        String resultJsonStr = getResultJson(xmlData, context).toString();
        String content = Utils.getBase64EncodeString(resultJsonStr);

        try {
            if (mFileOutputStream != null && content != null) {
                byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
                mFileOutputStream.write(bytes);
            }
        } catch (IOException exception) {
            Log.e(TAG, "write cache file failed");
        } finally {
            // The cache stream is closed even when the write fails, so the next chunk opens a
            // fresh one.
            if (mFileOutputStream != null) {
                FileUtil.closeStream(mFileOutputStream);
            }
        }

        String dirPath = OfflineCacheFileUtils.getCacheDir(context, detectType);
        OfflineCacheFileUtils.deleteOldCacheFileToFiveFiles(dirPath);
    }

    /**
     * Save result cache file.
     *
     * @param bundle bundle
     */
    private void saveResultCacheFile(Bundle bundle, Context context, DetectionType type) {
        if (bundle == null) {
            Log.e(TAG, "data is null");
            return;
        }

        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }

        // Bundle.getInt returns 0 when detect_type is absent, which also triggers the URL check
        // below.
        int detectType = bundle.getInt("detect_type");
        if ((detectType == 3 || detectType == 0)
                && !CountryUtils.isSameUrl(context)) {
            Log.e(TAG, "cust and site aren't same");
            return;
        }

        // Opens a new cache file in the directory for this detect type, reusing the shared stream
        // field.
        getCacheStream(context, detectType);
        String resultJsonStr = getResultJson(bundle, type).toString();
        String content = Utils.getBase64EncodeString(resultJsonStr);

        try {
            if (mFileOutputStream != null && content != null) {
                byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
                mFileOutputStream.write(bytes);
            }
        } catch (IOException exception) {
            Log.e(TAG, "write cache file failed");
        } finally {
            FileUtil.closeStream(mFileOutputStream);
        }

        String dirPath = OfflineCacheFileUtils.getCacheDir(context, detectType);
        OfflineCacheFileUtils.deleteOldCacheFileToFiveFiles(dirPath);
    }

    /**
     * Builds the cache JSON from the bundle. Missing string extras become empty strings, and the
     * tag value picks between a file-based result and a UserAdvice text.
     */
    private JSONObject getResultJson(Bundle bundle, DetectionType type) {
        JSONObject jsonObj = new JSONObject();
        if (bundle == null) {
            Log.e(TAG, "Bundle data is null.");
            return jsonObj;
        }

        String transactionId = bundle.getString("TransactionId", EMPTY_STRING);
        String sn = DeviceInfo.getShaSerialNumber(type);
        String sptype = bundle.getString("type", EMPTY_STRING);
        String operate = bundle.getString("operate", EMPTY_STRING);
        String product = Build.PRODUCT;
        String version = DeviceInfo.getSystemVersionEx();
        String startTime = bundle.getString("DetectionDate", EMPTY_STRING);
        String closeTime = bundle.getString("DetCloseDate", EMPTY_STRING);
        String createTime = DateUtil.getCurrentDateString();

        try {
            // The transaction id is stored only in its encrypted form.
            jsonObj.put("TransactionId", Utils.encryptTransactionId(transactionId));
            jsonObj.put("Sn", sn);
            jsonObj.put("type", sptype);
            jsonObj.put("operate", operate);
            jsonObj.put("Product", product);
            jsonObj.put("Version", version);
            jsonObj.put("CreateDate", createTime);
            jsonObj.put("DetectionDate", startTime);
            jsonObj.put("DetCloseDate", closeTime);

            String tag = bundle.getString("tag", EMPTY_STRING);
            if (TAG_NOTISCOMMENT.equals(tag)) {
                handleTagIsNotisComment(bundle, jsonObj, operate);
            } else if (TAG_ISCOMMENT.equals(tag)) {
                // With org.json, putting a null value removes the key, so a missing UserAdvice
                // simply leaves the field out.
                jsonObj.put("UserAdvice", bundle.getString("UserAdvice"));
            } else {
                Log.e(TAG, "error tag");
            }
        } catch (JSONException exception) {
            Log.e(TAG, "can not form data");
        }

        return jsonObj;
    }

    /**
     * Reads the result file named by FILE_PATH. Its content is stored as DetResults when operate
     * is "1" and as RepairResults when operate is "2", and any other value adds neither.
     */
    private void handleTagIsNotisComment(Bundle bundle, JSONObject jsonObj, String operate) throws JSONException {
        if (bundle != null && jsonObj != null) {
            String fileName = bundle.getString("filename", EMPTY_STRING);
            String filePath = bundle.getString("FILE_PATH", EMPTY_STRING);
            String result = FileOpenHelper.readFile(filePath);
            JSONObject jsonDet = new JSONObject();
            jsonDet.put("filename", fileName);
            jsonDet.put("result", result);
            if ("1".equals(operate)) {
                jsonObj.put("DetResults", jsonDet);
            } else if ("2".equals(operate)) {
                jsonObj.put("RepairResults", jsonDet);
            } else {
                Log.e(TAG, "error operate");
            }
        }
    }

    /**
     * Gets cache stream.
     *
     * @param context    the context
     * @param detectType the detectType
     */
    private void getCacheStream(Context context, int detectType) {
        // Creates the cache directory and file when needed, then opens a stream on the file.
        // Failures are only logged. FileOutputStream truncates an existing file of the same name.
        String cacheDirPath = OfflineCacheFileUtils.getCacheDir(context, detectType);
        File cacheDir = new File(cacheDirPath);
        String cacheFileName = OfflineCacheFileUtils.getCacheFileName(cacheDirPath, detectType);
        File cacheFile = new File(cacheFileName);

        Log.d(TAG, "cacheFileName = " + cacheFileName);

        try {
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                Log.e(TAG, "make cache dir failed!");
            }
            if (!cacheFile.createNewFile()) {
                Log.e(TAG, "create error!");
            }
        } catch (IOException exception) {
            Log.e(TAG, "ERROR CODE : cacheFile createNewFile exception");
        }

        try {
            mFileOutputStream = new FileOutputStream(cacheFile);
        } catch (FileNotFoundException exception) {
            Log.e(TAG, "can't create FileOutputStream");
        }
    }

    /**
     * Builds the cache JSON from upload parameters. Operate "1" stores DetResults with detection
     * dates, and "2" stores RepairResults with repair dates. The hashed serial number is added
     * only when a context exists and CountryUtils.isGlobal returns false.
     */
    private JSONObject getResultJson(CommitDetectResultParams resultParams, Context context) {
        String uploadFileName = resultParams.getFileName();
        String uploadfilePath = resultParams.getUploadFilePath();
        String result = FileOpenHelper.readFile(uploadfilePath);
        String tempSn = DeviceInfo.getShaSerialNumber();
        JSONObject jsonObj = new JSONObject();
        String type = resultParams.getOperate();

        try {
            JSONObject jsonDet = new JSONObject();
            jsonDet.put("filename", uploadFileName);
            jsonDet.put("result", result);
            if ("1".equals(type)) {
                jsonObj.put("DetResults", jsonDet);
                jsonObj.put("DetectionDate", resultParams.getStartTime());
                jsonObj.put("DetCloseDate", resultParams.getCloseTime());
            } else if ("2".equals(type)) {
                jsonObj.put("RepairResults", jsonDet);
                jsonObj.put("RepairDate", resultParams.getStartTime());
                jsonObj.put("RepCloseDate", resultParams.getCloseTime());
            } else {
                Log.e(TAG, "error type");
            }
            String product = Build.PRODUCT;
            String transactionId = Utils.encryptTransactionId(resultParams.getTransId());
            jsonObj.put("Product", product);
            jsonObj.put("Version", DeviceInfo.getSystemVersionEx());
            String spType = resultParams.getType();
            jsonObj.put("type", spType);
            jsonObj.put("operate", type);
            String createTime = DateUtil.getCurrentDateString();
            jsonObj.put("CreateDate", createTime);
            jsonObj.put("TransactionId", transactionId);

            int detectType = resultParams.getDetectType();
            //管控SN
            if (context != null && !CountryUtils.isGlobal(context, detectType)) {
                jsonObj.put("Sn", tempSn);
            }
            // Detect type 3 also carries the fault code and handle type.
            if (detectType == 3) {
                jsonObj.put("faultCode", resultParams.getFaultCode());
                jsonObj.put("handleType", resultParams.getHandleType());
            }
        } catch (JSONException exception) {
            Log.e(TAG, "can not form json");
        }
        return jsonObj;
    }

    /**
     * 自主诊断获取结果
     *
     * @return List list
     */
    public List<SelfDetectResult> getSelfDetectionResult() {
        // Flattens every module into one SelfDetectResult per fault id, in ERR, NFF, INFO and then
        // PASS order within each module. It does not call initModule.
        List<SelfDetectResult> detectResults = new ArrayList<>(DEFAULT_SIZE);

        for (Map.Entry<String, DdtResult> tmpHashMap : mResultSaves.entrySet()) {
            DdtResult item = tmpHashMap.getValue();

            addFaultToDetectResult(detectResults, item.getErrFaultAdvice(), tmpHashMap.getKey());
            addFaultToDetectResult(detectResults, item.getNffFaultAdvice(), tmpHashMap.getKey());
            addFaultToDetectResult(detectResults, item.getInfoFaultAdvice(), tmpHashMap.getKey());
            addFaultToDetectResult(detectResults, item.getPassFaultAdvice(), tmpHashMap.getKey());
        }

        return detectResults;
    }

    private void addFaultToDetectResult(List<SelfDetectResult> detectResults,
                                        Map<String, ResultItem> faultAdvice, String moduleName) {
        if (faultAdvice == null) {
            return;
        }

        for (Map.Entry<String, ResultItem> tmpHashMap : faultAdvice.entrySet()) {
            addFaultToDetectResult(detectResults, tmpHashMap, moduleName);
        }
    }

    /**
     * Builds one entry. Repair ids come from the item's repair advice map, and only when that
     * yields none is the id from RepairIdMap used. Example: repair keys r1 and r2 give [r1, r2],
     * and an empty map gives [mapped id].
     */
    private void addFaultToDetectResult(List<SelfDetectResult> detectResults,
                                        Map.Entry<String, ResultItem> tmpHashMap, String moduleName) {
        SelfDetectResult detResult = new SelfDetectResult();
        detResult.setName(moduleName);

        String faultItemId = tmpHashMap.getKey();
        ResultItem resultItem = tmpHashMap.getValue();
        detResult.setFaultDescriptionId(faultItemId);

        Map<String, RepairItem> repair = resultItem.getRepairAdvice();
        if (repair != null) {
            for (Map.Entry<String, RepairItem> repairHashMap : repair.entrySet()) {
                setSelfDetectResultRepairId(detResult, repairHashMap.getKey());
            }
        }

        // The mapped id is looked up every time, but setRepairIdData uses it only when the list is
        // still empty.
        String repairId = RepairIdMap.getRepairId(faultItemId);
        setRepairId(detResult);
        setRepairIdData(detResult, repairId);

        setSuggestionId(detResult, resultItem);

        // The entry is added before its extra data is set. The list holds the same object, so the
        // later setters still show up in the list.
        detectResults.add(detResult);
        addExtraData(detResult, resultItem);
        addAdviceExtraData(detResult, faultItemId, resultItem);
    }

    /**
     * Null or empty repair keys are skipped. The list is created on first use.
     */
    private void setSelfDetectResultRepairId(SelfDetectResult detResult, String repairId) {
        if (repairId != null && repairId.length() > 0) {
            if (detResult.getRepairId() == null) {
                detResult.setRepairId(new ArrayList<String>(DEFAULT_SIZE));
            }
            detResult.getRepairId().add(repairId);
        }
    }

    /**
     * Makes sure the list exists, so setRepairIdData can read its size even when no repair keys
     * were found.
     */
    private void setRepairId(SelfDetectResult detResult) {
        if (detResult.getRepairId() == null) {
            detResult.setRepairId(new ArrayList<String>(DEFAULT_SIZE));
        }
    }

    /**
     * The fallback id is added only when no repair advice key was added before.
     */
    private void setRepairIdData(SelfDetectResult detResult, String repairId) {
        if (detResult.getRepairId().size() == 0) {
            // 确定故障根原因（故障维修id）
            detResult.getRepairId().add(repairId);
        }
    }

    /**
     * The suggestion id is left unset when the item has no advice.
     */
    private void setSuggestionId(SelfDetectResult detResult, ResultItem resultItem) {
        AdviceItem adviceItem = resultItem.getAdvice();
        if (adviceItem != null) {
            detResult.setSuggestionId(adviceItem.getAdviceId());
        }
    }

    /**
     * Fault parameters are copied onto the entry only when the item has them.
     */
    private void addExtraData(SelfDetectResult detResult, ResultItem resultItem) {
        List<String> extraData = resultItem.getFaultExtraParas();
        if (extraData != null) {
            detResult.setFaultExtraData(extraData);
        }
    }

    private void addAdviceExtraData(SelfDetectResult detResult, String faultItemId, ResultItem resultItem) {
        List<String> extraData = resultItem.getAdviceParas();
        if (extraData != null) {
            detResult.setAdviceExtraData(extraData);
        }
    }

    /**
     * 彻底清除这个检测项目的所有检测结果
     *
     * @param moduleName 模组名
     */
    public void clearModuleResult(String moduleName) {
        // 初始化系统
        initModule();
        // Resets a seeded module by replacing its DdtResult, which drops its counts, faults and
        // charts. Unknown modules are not added, and its fault trees in mTreeInfos are left in
        // place.
        DdtResult saveItem = mResultSaves.get(moduleName);
        if (saveItem == null) {
            Log.e(TAG, "mResultSavers is null");
            return;
        }
        DdtResult ddtResult = new DdtResult();
        mResultSaves.put(moduleName, ddtResult);
    }

    /**
     * 存储故障树结果
     *
     * @param module     模组名
     * @param faultTrees 故障树结果
     */
    public void addFaultTreeDetails(String module, FaultTrees faultTrees) {
        // Replaces any trees already stored for the module.
        mTreeInfos.put(module, faultTrees);
    }

    /**
     * 存储故障树结果
     *
     * @param module     模组名
     * @param faultTrees 故障树结果
     */
    public void addSmartNotifyFaultTreeDetails(String module, FaultTrees faultTrees) {
        // Merges trees. The new details are appended to the stored list, which changes that list
        // in place, and then duplicates by treeId are removed, keeping the first. Example: stored
        // [t1, t2] plus new [t2, t3] gives [t1, t2, t3], with the stored t2 kept.
        FaultTrees faultTreesForSmart = mTreeInfos.get(module);
        if (faultTreesForSmart != null) {
            faultTreesForSmart.getFaultTreeDetailsList().addAll(faultTrees.getFaultTreeDetailsList());
            mTreeInfos.put(module, getDiffFaultTreeDetails(faultTreesForSmart));
        } else {
            mTreeInfos.put(module, faultTrees);
        }
    }

    /**
     * 故障树节点id去重
     *
     * @param faultTreesForSmart 去重的故障树结果
     * @return FaultTrees FaultTrees
     */
    private FaultTrees getDiffFaultTreeDetails(FaultTrees faultTreesForSmart) {
        // The HashSet keeps the first details object for each treeId and preserves list order. The
        // new list is set on the result only when at least one entry remains.
        List<FaultTreeDetails> detailsList = new ArrayList<>(DEFAULT_SIZE);
        FaultTrees newFaultTree = new FaultTrees();
        Set<String> treeIdsSet = new HashSet<>(DEFAULT_SIZE);
        for (FaultTreeDetails details : faultTreesForSmart.getFaultTreeDetailsList()) {
            if (!treeIdsSet.contains(details.getFaultTreeItem().getTreeId())) {
                treeIdsSet.add(details.getFaultTreeItem().getTreeId());
                detailsList.add(details);
            }
        }

        if (detailsList.size() > 0) {
            newFaultTree.setFaultTreeDetailsList(detailsList);
        }

        return newFaultTree;
    }

    /**
     * 获取故障描述列表
     *
     * @param item 模组名
     * @return ArrayList FaultId
     */
    public ArrayList<String> getFaultIds(String item) {
        // Collects fault ids in ERR, INFO, NFF and then PASS order, which differs from the XML
        // order. A null or empty name, or an unknown module, gives an empty list.
        ArrayList<String> list = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (item == null || item.length() == 0) {
            return list;
        }
        DdtResult result = mResultSaves.get(item);
        if (result == null) {
            return list;
        }
        Map<String, ResultItem> err = result.getErrFaultAdvice();
        getFaultIds(list, err);
        Map<String, ResultItem> info = result.getInfoFaultAdvice();
        getFaultIds(list, info);
        Map<String, ResultItem> nff = result.getNffFaultAdvice();
        getFaultIds(list, nff);
        Map<String, ResultItem> pass = result.getPassFaultAdvice();
        getFaultIds(list, pass);
        return list;
    }

    /**
     * Null or empty ids are skipped. An id present in two severity maps is listed twice.
     */
    private void getFaultIds(List<String> list,
                             Map<String, ResultItem> err) {
        if (err == null) {
            return;
        }
        for (Map.Entry<String, ResultItem> tmpHashMap : err
                .entrySet()) {
            String faultId = tmpHashMap.getKey();
            if (faultId != null && faultId.length() > 0) {
                list.add(faultId);
            }
        }
    }

    /**
     * reset field init
     */
    public void resetFieldInit() {
        // Clears only the per-module results and the seeding flag. Trees, key infos, serial
        // numbers and the root state are kept.
        mIsInited = false;
        mResultSaves.clear();
    }

    /**
     * Each helper writes to the serializer and appends the same text to mXmlStrBuf, and
     * saveResultInner measures that buffer. Example: tag "item" plus attribute level "1" add 4 + 5
     * + 1 = 10 characters.
     */
    private void addStartTag(XmlSerializer xmlSerializer, String tag) throws IOException {
        xmlSerializer.startTag(null, tag);
        // write buffer here
        mXmlStrBuf.append(tag);
    }

    /**
     * StringBuffer.append writes "null" for a null value, so null attributes still count toward
     * the chunk limit.
     */
    private void addAttribute(XmlSerializer xmlSerializer, String key,
                              String value) throws IOException {
        xmlSerializer.attribute(null, key, value);
        mXmlStrBuf.append(key).append(value);
    }

    /**
     * Closing tags are counted again, so every element adds its name to the buffer twice.
     */
    private void addEndTag(XmlSerializer xmlSerializer, String tag) throws IOException {
        xmlSerializer.endTag(null, tag);
        // write buffer here
        mXmlStrBuf.append(tag);
    }

    /**
     * Remote reports are wrapped in xml and feature elements, and the feature element gets an
     * empty name attribute. The devicetype attribute must follow the result start tag directly,
     * before the title adds any child.
     */
    private void saveStartTag(XmlSerializer xmlSerializer, DetectionType detectionType) throws IOException {
        boolean isRemoteDetection = detectionType == DetectionType.REMOTE_DETECTION_TYPE;
        if (isRemoteDetection) {
            addStartTag(xmlSerializer, TAG_XML);
            addStartTag(xmlSerializer, TAG_FEATURE);
            addAttribute(xmlSerializer, ATTRIBUTE_NAME, EMPTY_STRING);
        }
        // result start
        addStartTag(xmlSerializer, "result");

        if (isRemoteDetection) {
            addAttribute(xmlSerializer, ATTRIBUTE_DEVICE_TYPE, DevicesInfoUtils.getDeviceType());
        }
    }

    /**
     * Closes the elements in the reverse order of saveStartTag, so both methods must be given the
     * same type.
     */
    private void saveEndTag(XmlSerializer xmlSerializer, DetectionType detectionType) throws IOException {
        addEndTag(xmlSerializer, "result");
        boolean isRemoteDetection = detectionType == DetectionType.REMOTE_DETECTION_TYPE;
        if (isRemoteDetection) {
            addEndTag(xmlSerializer, TAG_FEATURE);
            addEndTag(xmlSerializer, TAG_XML);
        }
    }

    /**
     * Gets model current fail result.
     *
     * @param moduleName the module name
     * @return the model current fail result
     */
    public int getModelCurrentFailResult(String moduleName) {
        // Derives a status from the recorded faults. In order of checks: tested with ERR faults
        // gives the run count, NFF faults give -3, tested with PASS faults gives 0, and INFO
        // faults give failTimes. Tested with nothing recorded gives 0, never tested gives -1, and
        // an unknown module gives 0.
        DdtResult mResultSaver = mResultSaves.get(moduleName);
        if (mResultSaver == null) {
            Log.e(TAG, "mResultSavers is null");
            return 0;
        }
        int count = mResultSaver.getTestTimes();
        if (mResultSaver.getErrFaultAdvice().size() > 0 && count > 0) {
            return count;
        } else if (mResultSaver.getNffFaultAdvice().size() > 0) {
            return -3;
        } else if (mResultSaver.getPassFaultAdvice().size() > 0 && count > 0) {
            return 0;
        } else if (mResultSaver.getInfoFaultAdvice().size() > 0) {
            return mResultSaver.getFailTimes();
        } else if (mResultSaver.getPassFaultAdvice().size() == 0 && count > 0) {
            return 0;
        } else if (count == 0) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Maps null to an empty string and returns any other value unchanged.
     */
    private String replaceNull(String replaceString) {
        String returnString = replaceString;
        if (replaceString == null) {
            returnString = EMPTY_STRING;
        }
        return returnString;
    }

    /**
     * Add result saver.
     *
     * @param moduleArrayPara the module array para
     */
    public void addResultSaver(List<String> moduleArrayPara) {
    }

    /**
     * Reset result saver
     *
     * @param moduleArrayPara data
     */
    public void resetResultSaver(List<String> moduleArrayPara) {
    }

    /**
     * 检测类型
     */
    public enum DetectionType {
        /**
         * SELF_DETECTION_TYPE    =   0      自主诊断
         * REMOTE_DETECTION_TYPE  =   1      远程诊断
         * SIDE_DETECTION_TYPE    =   2
         * SMART_NOTIFY_TYPE      =   3      智能预测
         * REMOTE_REPAIR_TYPE     =   4      远程维修
         */
        SELF_DETECTION_TYPE, REMOTE_DETECTION_TYPE, SIDE_DETECTION_TYPE, SMART_NOTIFY_TYPE, REMOTE_REPAIR_TYPE,
        /**
         * toString is not overridden, so the constant name, such as SELF_DETECTION_REPAIR_TYPE, is
         * what saveXmlTitle writes as detectType.
         */
        SELF_DETECTION_REPAIR_TYPE
    }

    /**
     * Writes more results into the result XML while it is being saved.
     */
    public interface OnAddExtraXmlResultListener {
        /**
         * Adds the extra results.
         *
         * @param serializer serializer of the result XML
         */
        void onAddExtraResult(XmlSerializer serializer);
    }
}
