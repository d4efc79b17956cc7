/*
 * Loads fault-tree definitions and rule files for a named module, runs every tree through a rule
 * engine, and turns the root causes found into detection results and saved tree details.
 * parseFaultTreeConfig must come first: it parses the tree XML and the rules XML on two threads,
 * then wraps each tree in a Fat and a FatServiceImpl session. isRunFaultTreeSucc then applies one
 * shared RuleEngine to all sessions. After that, the normal or smart-notify handlers call run on
 * each session and map its root causes to description, suggestion and repair ids. Parsed rules,
 * events and text tables are also merged into static collections, so the static lookup methods can
 * map a fault name to texts without an instance.
 */
package com.huawei.hwdetectrepair.commonlibrary.faulttree;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.fat.AlarmRuleParser;
import com.huawei.hwdetectrepair.commonlibrary.fat.CommonPartParser;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.EventDescription;
import com.huawei.hwdetectrepair.commonlibrary.fat.EventDescriptionParser;
import com.huawei.hwdetectrepair.commonlibrary.fat.Fat;
import com.huawei.hwdetectrepair.commonlibrary.fat.FatException;
import com.huawei.hwdetectrepair.commonlibrary.fat.FatRepairDes;
import com.huawei.hwdetectrepair.commonlibrary.fat.FatRepairDesParser;
import com.huawei.hwdetectrepair.commonlibrary.fat.FatServiceImpl;
import com.huawei.hwdetectrepair.commonlibrary.fat.FatSuggestion;
import com.huawei.hwdetectrepair.commonlibrary.fat.FatSuggestionParser;
import com.huawei.hwdetectrepair.commonlibrary.fat.FaultTreeParser;
import com.huawei.hwdetectrepair.commonlibrary.fat.FunctionBundle;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithExtra;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.fat.RuleBundle;
import com.huawei.hwdetectrepair.commonlibrary.fat.RuleEngine;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.CommonPart;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Event;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.EventRule;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.FaultItem;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.FaultTree;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.FaultTreeHistory;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.OrRuleSingle;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Rule;
import com.huawei.hwdetectrepair.commonlibrary.history.database.jank.JankUtil;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTreeDetails;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTreeItem;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTrees;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Per-module parse results live in instance fields that each parseFaultTreeConfig call overwrites,
 * so a run uses the module parsed last. The static collections are only ever added to, so the
 * static lookups see every module parsed so far in the process.
 */
public class FaultTreeInstance {
    private static final String FAULT_TREE_XML = "FaultTrees.xml";
    private static final String FAULT_TREE_RULES_XML = "FaultTreeRules.xml";
    private static final String TAG = "FaultTreeInstance";
    private static final String JSON_FIELD_CALLBACK_CLASS = "callback_class";
    /**
     * A callback class named in a command's user-defined JSON is loaded only when its name starts
     * with this prefix; getValidator returns empty for any other name.
     */
    private static final String PACKAGE_NAME_PREFIX = "com.huawei.detectrepair.detectionengine.detections";

    /**
     * Selectors for getIdByFaultTree, each choosing one static table to search: descriptions here,
     * suggestions below, repair descriptions last.
     */
    private static final int EVENT_DESCRIPTION_TYPE = 1;
    private static final int SUGGESTION_TYPE = 0;
    private static final int REPAIR_DESCRIPTION_TYPE = 2;

    /**
     * An or-rule of this type matches one rule name exactly; or-rules of any other type are
     * matched against a list of names in handleSingleEventRule.
     */
    private static final String SINGLE_RULE_TYPE = "singleRule";
    /**
     * Source database path that isRunFaultTreeSucc hands to the engine, only when jank thresholds
     * are configured.
     */
    private static final String TARGET_DB_PATH = "/data/log/log.db";

    private static final String ZIP_FILE_NAME = "FaultTree.zip";
    /**
     * Subdirectory under DEFAULT_TREE_FILE_DIR that unzipFaultTreeFile fills and getInputStream
     * reads before falling back to assets.
     */
    private static final String DECRYPT_TEMP_FILE_PATH = "temp/";
    /**
     * Both directories are resolved once, at class load, from the application context, so
     * BaseApplication must already hold a context when this class is first used.
     */
    private static final String DEFAULT_TREE_FILE_DIR = CommonUtils.getAppDataDir(BaseApplication.getAppContext()) + "/faulttree";
    private static final String SMART_NOTIFY_TREE_FILE_DIR = CommonUtils.getAppDataDir(BaseApplication.getAppContext()) + "/files/smartnotify_faulttree";
    private static final String SEPARATOR = File.separator;
    /**
     * Trees parsed for the current module by parseFaultTreeXml. The field stays null until a parse
     * succeeds, and it keeps its previous value when the stream cannot be opened or parsing
     * throws.
     */
    private List<FaultTree> mFaultTrees = null;
    /**
     * One session per tree, cleared and refilled by parseFaultTreeConfig and read by the run and
     * result methods. DEFAULT_LIST_SIZE is a compile-time constant, so using it here before its
     * declaration compiles and gives the intended initial capacity.
     */
    private List<FatServiceImpl> mFaultServiceSessions = new CopyOnWriteArrayList<>(new ArrayList<FatServiceImpl>(DEFAULT_LIST_SIZE));
    private Fat mFault;
    /**
     * Scratch copy of one session's root causes. The handlers clear and refill it for each session
     * and then index into it by position.
     */
    private List<FaultItem> mFaultSuggestList = new ArrayList<>(DEFAULT_LIST_SIZE);
    private RuleBundle mRuleBundle;
    private FunctionBundle mFunctionBundle = null;
    /**
     * Common-part configuration for the module. Its threshold list and its database-table list
     * decide what isRunFaultTreeSucc attaches to the engine.
     */
    private CommonPart.CombineCommonPart mCombinePart = null;

    private static final int DEFAULT_BATTERY_CAPACITY = -1;

    /*
     * event description
     */
    private EventDescription mEventDescription;
    /*
     * solution
     */
    private FatSuggestion mFaultSuggestion;
    private FatRepairDes mFaultRepairDes;
    private Context mContext;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile FaultTreeInstance sFaultTreeInstance;
    /**
     * These lists are shared by all instances and created lazily by
     * initialDescRepairSuggestionList. Each parsed module appends one entry to each list, and
     * nothing here removes entries.
     */
    private static List<FatRepairDes> sStaticFatRepairDesList;
    private static List<FatSuggestion> sStaticFatSuggestionList;
    private static List<EventDescription> sStaticEventDescriptionList;
    private String mExtraInfo;
    /**
     * Copied into the engine when isRunFaultTreeSucc builds it, so it must be set before that call
     * to have any effect.
     */
    private InterfaceRuleValidator mInterfaceRuleValidator;
    /**
     * Each successful session's visitor log is appended to this text in handleFatServiceSessions;
     * nothing in this class resets it.
     */
    private String mFaultLog = "";
    private List<FaultTreeHistory> mFaultTreeHistoryList = new ArrayList<>(DEFAULT_LIST_SIZE);
    private String mFaultTreeVersion = "";
    private static final int THREAD_POOL_SIZE = 2;
    private static final int DEFAULT_LIST_SIZE = 10;
    /**
     * Every event of every parsed tree, appended by setAllEventList and searched in insertion
     * order by getEventId.
     */
    private static List<Event> sAllEventList = new CopyOnWriteArrayList<>(new ArrayList<Event>(DEFAULT_LIST_SIZE));
    /**
     * Both maps are merged from each RuleBundle by setRuleBundle, so a later module's entry
     * replaces an earlier one with the same key.
     */
    private static Map<String, Rule> sRuleMap;
    private static Map<String, EventRule> sEventRuleMap;

    public FaultTreeInstance(Context context) {
        mContext = context;
    }

    /**
     * get a singleton instance
     *
     * @param context context
     * @return a singleton instance
     */
    public static FaultTreeInstance getInstance(Context context) {
        // The context from the first call is kept; later calls return the same instance and ignore
        // their argument. The public constructor can still create separate instances, which share
        // all the static state.
        if (sFaultTreeInstance == null) {
            synchronized (FaultTreeInstance.class) {
                if (sFaultTreeInstance == null) {
                    sFaultTreeInstance = new FaultTreeInstance(context);
                }
            }
        }
        return sFaultTreeInstance;
    }

    public String getFaultTreeVersion() {
        return mFaultTreeVersion;
    }

    public void setFaultTreeVersion(String faultTreeVersion) {
        mFaultTreeVersion = faultTreeVersion;
    }

    public void setExtraInfo(String extraInfo) {
        mExtraInfo = extraInfo;
    }

    /**
     * Unzips the fault tree archive into the temp directory and deletes the archive.
     */
    public void unzipFaultTreeFile() {
        // Once the archive is extracted into faulttree/temp/ it is deleted, so later calls do
        // nothing until a new archive appears. From then on, getInputStream serves the extracted
        // files instead of the bundled assets.
        File file = new File(DEFAULT_TREE_FILE_DIR + SEPARATOR + ZIP_FILE_NAME);
        if (file.exists()) {
            ZipUtils.upZipFile(file, DEFAULT_TREE_FILE_DIR + SEPARATOR + DECRYPT_TEMP_FILE_PATH);
            deleteFile(file);
        }
    }

    private void deleteFile(File file) {
        try {
            // File.delete reports failure by returning false rather than throwing, so the boolean
            // result and the SecurityException are logged separately.
            if (!file.delete()) {
                Log.e(TAG, "delete file failure");
            }
        } catch (SecurityException e) {
            Log.e(TAG, "delete file error");
        }
    }

    /**
     * get fault tree Input Stream.
     *
     * @param context  context
     * @param filePath which file Path will be parsed.
     * @return fault tree Input Stream.
     */
    public static InputStream getInputStream(Context context, String filePath) {
        // An extracted copy is preferred: FaultTrees.xml resolves to the app data dir plus
        // /faulttree/temp/FaultTrees.xml, and the asset of the same name is opened only when that
        // file is absent. Returns null when neither opens, and the caller owns and must close the
        // stream.
        File file = new File(DEFAULT_TREE_FILE_DIR + SEPARATOR + DECRYPT_TEMP_FILE_PATH + filePath);
        InputStream is = null;
        if (file.exists()) {
            try {
                is = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "exception in getInputStream");
            }
        } else {
            try {
                is = context.getAssets().open(filePath);
            } catch (IOException e) {
                Log.e(TAG, "IOException");
            }
        }
        return is;
    }

    /**
     * get fault tree Input Stream of smart notify.
     *
     * @param context  context
     * @param filePath which file Path will be parsed.
     * @return fault tree Input Stream.
     */
    public static InputStream getNotifyInputStream(Context context, String filePath) {
        // Unlike getInputStream, this reads straight from the smart-notify directory with no temp
        // subfolder. The asset fallback adds a Notify prefix, so FaultTreeRules.xml falls back to
        // the asset NotifyFaultTreeRules.xml.
        File file = new File(SMART_NOTIFY_TREE_FILE_DIR + SEPARATOR + filePath);
        InputStream is = null;
        if (file.exists()) {
            try {
                is = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "exception in getNotifyInputStream");
            }
        } else {
            try {
                is = context.getAssets().open("Notify" + filePath);
            } catch (IOException e) {
                Log.e(TAG, "IOException");
            }
        }
        return is;
    }

    /**
     * Reads the class name under callback_class from the command's user-defined JSON and
     * instantiates that class reflectively. The object is returned only when it implements
     * InterfaceRuleValidatorWithFaultId; every other case yields empty.
     */
    private Optional<InterfaceRuleValidatorWithFaultId> getValidator(DetectionCommand commandData) {
        String userDefined = commandData.getUserDefined();
        String callbackClassName = null;
        if (!NullUtil.isNull(userDefined)) {
            try {
                // getString throws when the key is missing, which leaves the name null and leads
                // to the empty result below.
                callbackClassName = new JSONObject(userDefined).getString(JSON_FIELD_CALLBACK_CLASS);
            } catch (JSONException e) {
                Log.e(TAG, "getValidator JSONException");
            }
        }
        if (callbackClassName == null || !callbackClassName.startsWith(PACKAGE_NAME_PREFIX)) {
            return Optional.empty();
        }
        try {
            // The class needs a public constructor that takes a Context; it receives this
            // instance's stored context.
            Object obj = Class.forName(callbackClassName).getConstructor(Context.class).newInstance(mContext);
            // Extra info is bound only when setExtraInfo supplied a non-empty value, and this
            // happens before the type check that decides whether the object is returned.
            if (obj instanceof InterfaceRuleValidatorWithExtra && !NullUtil.isNull(mExtraInfo)) {
                ((InterfaceRuleValidatorWithExtra) obj).bindExtraInfo(mExtraInfo);
            }
            // A class that loads but does not implement InterfaceRuleValidatorWithFaultId falls
            // through to the empty result.
            if (obj instanceof InterfaceRuleValidatorWithFaultId) {
                Log.i(TAG, "obj create instance ok.");
                return Optional.ofNullable((InterfaceRuleValidatorWithFaultId) obj);
            }
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Log.e(TAG, "getValidator:ClassNotFoundException or NoSuchMethodException");
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
            Log.e(TAG, "getValidator:IllegalAccessException or InstantiationException or InvocationTargetException");
        }
        return Optional.empty();
    }

    /**
     * To obtain the smart notify detection result.
     *
     * @param listDetComm list of detection command data.
     * @return return smart notify detection results.
     */
    public List<DetectionResult> getSmartNotifyDetectionResult(List<DetectionCommand> listDetComm) {
        // Each command is processed independently: parse the notify config for its module, run the
        // trees, then collect results from sessions whose fault id equals the command name.
        // Results from all commands are gathered into one list, while tree details are saved per
        // command under its fault type.
        List<DetectionResult> results = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (NullUtil.isNull(listDetComm)) {
            Log.w(TAG, "listDetComm is null or empty");
            return results;
        }
        InterfaceRuleValidatorWithFaultId firstValidator = null;
        for (DetectionCommand commandData : listDetComm) {
            if (commandData == null) {
                continue;
            }
            // getValidator.
            firstValidator = getValidator(commandData).orElse(null);
            if (firstValidator != null) {
                // set validator.
                setInterfaceRuleValidator(firstValidator);
            }
            String module = commandData.getModule();
            // Reparsing for each command rebuilds the session list, so the sessions handled below
            // belong only to this command's module.
            parseFaultTreeConfig(module, FaultTreeType.NOTIFY);
            // The literal 3 is passed as the detection flag here, and the same value selects the
            // result saver below.
            if (!isRunFaultTreeSucc(module, 3)) {
                if (firstValidator != null) {
                    setInterfaceRuleValidator(null);
                }
                continue;
            }
            if (firstValidator != null) {
                // clear validator.
                setInterfaceRuleValidator(null);
            }
            // Only sessions whose fault id equals the command name contribute results and details.
            String faultId = commandData.getName();
            List<FaultTreeDetails> faultTreeDetails = new ArrayList<>(DEFAULT_LIST_SIZE);
            handleSmartNotifySingleFatResult(faultId, faultTreeDetails, results);
            FaultTrees treesList = new FaultTrees();
            // save detector details.
            treesList.setFaultTreeDetailsList(faultTreeDetails);
            Log.d(TAG, "smart notify module : " + commandData.getFaultType());
            Log.d(TAG, "smart notify faultTreeDetails size : " + faultTreeDetails.size());
            // The details list is saved even when no session matched, in which case it is empty.
            DetectResultSaverFactory.getDetectResultSaver(3)
                    .addSmartNotifyFaultTreeDetails(commandData.getFaultType(), treesList);
        }
        return results;
    }

    /**
     * Filters sessions by fault id and handles each match. Results and details are appended to the
     * caller's lists rather than returned.
     */
    private void handleSmartNotifySingleFatResult(String faultId, List<FaultTreeDetails> faultTreeDetails, List<DetectionResult> results) {
        if (faultId == null || faultTreeDetails == null || results == null) {
            Log.w(TAG, "input params of handleSingleFatResult is null");
            return;
        }
        if (NullUtil.isNull(mFaultServiceSessions)) {
            Log.w(TAG, "mFatServiceSessions is empty");
            return;
        }
        for (FatServiceImpl serviceImpl : mFaultServiceSessions) {
            if (serviceImpl == null) {
                continue;
            }
            String serviceFlag = serviceImpl.getFaultId();
            if (faultId.equals(serviceFlag)) {
                handleSmartNotifySingleFatServiceImpl(serviceImpl, faultTreeDetails, results);
            }
        }
    }

    private void handleSmartNotifySingleFatServiceImpl(FatServiceImpl serviceImpl, List<FaultTreeDetails> faultTreeDetails, List<DetectionResult> results) {
        if (serviceImpl == null || faultTreeDetails == null || results == null) {
            Log.w(TAG, "input params of handleSingleFatServiceImpl is null");
            return;
        }
        // run is called after runRules has been applied in isRunFaultTreeSucc; status and root
        // causes are read only after it returns.
        serviceImpl.run();
        // A failed session is still recorded, with its tree id and the result false, so the saved
        // details cover every tree that ran.
        if (!serviceImpl.getStatus()) {
            FaultTreeDetails details = new FaultTreeDetails();
            FaultTreeItem item = new FaultTreeItem();
            item.setTreeId(serviceImpl.getFaultTreeVisitor().getFaultTree().getId());
            item.setResult(Boolean.FALSE.toString());
            details.setFaultTreeItem(item);
            faultTreeDetails.add(details);
        }
        if (serviceImpl.getStatus() && serviceImpl.getRootCauseList() != null) {
            if (mFaultSuggestList == null) {
                return;
            }
            mFaultSuggestList.clear();
            mFaultSuggestList.addAll(serviceImpl.getRootCauseList());
            int suggestListSize = mFaultSuggestList.size();
            // A successful session with an empty root-cause list is recorded the same way as a
            // failure, with the result false.
            if (suggestListSize == 0) {
                // add fat item within tree id bug of null suggestion
                FaultTreeDetails details = new FaultTreeDetails();
                FaultTreeItem item = new FaultTreeItem();
                item.setTreeId(serviceImpl.getFaultTreeVisitor().getFaultTree().getId());
                item.setResult(Boolean.FALSE.toString());
                details.setFaultTreeItem(item);
                faultTreeDetails.add(details);
            }
            handleSmartNotifyFatSuggestList(suggestListSize, serviceImpl, faultTreeDetails, results);
        }
    }

    /**
     * Builds one DetectionResult for each root cause that has at least one suggestion id and an
     * event description, taking the first element of each. Items missing either of these are
     * skipped without a result or a details entry.
     */
    private void handleSmartNotifyFatSuggestList(int size, FatServiceImpl serviceImpl, List<FaultTreeDetails> faultTreeDetails,
                                                 List<DetectionResult> results) {
        if (serviceImpl == null || faultTreeDetails == null || results == null) {
            Log.w(TAG, "input params of handleFatSuggestList is null");
            return;
        }
        if (mFaultSuggestList == null) {
            Log.w(TAG, "mFatSuggestList in handleFatSuggestList is null");
            return;
        }
        Set<String> treeIdSet = new HashSet<>();
        for (int i = 0; i < size; i++) {
            FaultItem faultItem = mFaultSuggestList.get(i);
            if (faultItem == null) {
                Log.w(TAG, "faultItem in mFaultSuggestList is null");
                continue;
            }
            String id = faultItem.getFaultItemId();
            String userDefined = faultItem.getUserDefined();
            List<String> resolutionSuggestions = faultItem.getResolutionSuggestions();
            if (resolutionSuggestions == null || resolutionSuggestions.isEmpty()) {
                continue;
            }
            String suggestionId = resolutionSuggestions.get(0);
            if (mEventDescription == null || mEventDescription.getDescription(id) == null) {
                continue;
            }
            String description = mEventDescription.getDescription(id).get(0);
            DetectionResult detectionResult = new DetectionResult();
            detectionResult.setFaultDescriptionId(description);
            detectionResult.setSuggestionId(suggestionId);
            // Repair ids and the item's user-defined attribute are attached only when repair
            // descriptions exist for the item id.
            if (mFaultRepairDes != null && mFaultRepairDes.getRepairDes(id) != null) {
                detectionResult.setRepairId(mFaultRepairDes.getRepairDes(id));
                detectionResult.setFaultCustomAttribute(userDefined);
            }
            results.add(detectionResult);
            // Each distinct tree id gets one details entry. For items from trees A, A and B, the
            // loop adds three results but only two details entries.
            if (!treeIdSet.contains(mFaultSuggestList.get(i).getTreeId())) {
                treeIdSet.add(mFaultSuggestList.get(i).getTreeId());
                FaultTreeDetails details = new FaultTreeDetails();
                FaultTreeItem item = new FaultTreeItem();
                item.setTreeId(mFaultSuggestList.get(i).getTreeId());
                item.setResult(String.valueOf(serviceImpl.getStatus()));
                details.setFaultTreeItem(item);
                details.setFaultTreeNodeList(serviceImpl.getFaultTreeNodes());
                faultTreeDetails.add(details);
            }
        }
    }

    /**
     * Maps in two steps: the fault name becomes a rule name through AlarmRuleParser and sRuleMap,
     * and the rule name becomes an event id through the event rules. The event id then selects
     * texts from the static table chosen by type; an unknown type returns the empty list.
     */
    private static List<String> getIdByFaultTree(int type, String faultName) {
        String ruleName = getEventName(faultName).orElse(null);
        if (ruleName == null) {
            Log.w(TAG, "Suggestions rule name is null");
            return Collections.emptyList();
        }
        String eventId = getEventId(ruleName).orElse(null);
        if (eventId == null) {
            Log.w(TAG, "Suggestions event Id is null");
            return Collections.emptyList();
        }
        List<String> resolutionSuggestions = Collections.emptyList();
        switch (type) {
            case SUGGESTION_TYPE:
                resolutionSuggestions = doForSuggestionType(eventId, resolutionSuggestions);
                break;
            case EVENT_DESCRIPTION_TYPE:
                resolutionSuggestions = doForEventDescriptionType(eventId, resolutionSuggestions);
                break;
            case REPAIR_DESCRIPTION_TYPE:
                resolutionSuggestions = doForRepairDescriptionType(eventId, resolutionSuggestions);
                break;
            default:
                break;
        }
        return resolutionSuggestions;
    }

    /**
     * Returns the first non-null list in insertion order, so a module parsed earlier wins on a
     * shared event id. If every table returns null the result is null, and with no tables the
     * passed-in empty list comes back. This requires a prior parse to have created the static
     * list.
     */
    private static List<String> doForRepairDescriptionType(String eventId, List<String> resolutionSuggestions) {
        for (FatRepairDes fatRepairDes : sStaticFatRepairDesList) {
            resolutionSuggestions = fatRepairDes.getRepairDes(eventId);
            if (resolutionSuggestions != null) {
                break;
            }
        }
        return resolutionSuggestions;
    }

    /**
     * Same first-match search over the description tables, with the same null and empty outcomes
     * as the repair search.
     */
    private static List<String> doForEventDescriptionType(String eventId, List<String> resolutionSuggestions) {
        for (EventDescription eventDes : sStaticEventDescriptionList) {
            resolutionSuggestions = eventDes.getDescription(eventId);
            if (resolutionSuggestions != null) {
                break;
            }
        }
        return resolutionSuggestions;
    }

    /**
     * Same first-match search over the suggestion tables; the list that comes back holds
     * suggestion ids for the event.
     */
    private static List<String> doForSuggestionType(String eventId, List<String> resolutionSuggestions) {
        for (FatSuggestion fatSuggestions : sStaticFatSuggestionList) {
            resolutionSuggestions = fatSuggestions.getResolutionSuggestion(eventId);
            if (resolutionSuggestions != null) {
                break;
            }
        }
        return resolutionSuggestions;
    }

    /**
     * According to the prediction tool to give the fault class name, get the rectification scheme.
     *
     * @param ruleName fault class name.
     * @return Repair scheme.
     */
    public static Optional<String> getResolutionSuggestion(String ruleName) {
        // Only the first suggestion id is returned; the isNull check guards the lookup's empty
        // result before indexing.
        List<String> resolutionSuggestions = getIdByFaultTree(SUGGESTION_TYPE, ruleName);
        if (NullUtil.isNull(resolutionSuggestions)) {
            Log.w(TAG, "resolutionSuggestions size is null or size is 0");
            return Optional.empty();
        }
        return Optional.ofNullable(resolutionSuggestions.get(0));
    }

    /**
     * According to the prediction tool to give the fault class name, get the error description.
     *
     * @param ruleName fault class name.
     * @return error description.
     */
    public static Optional<String> getEventDescription(String ruleName) {
        // Only the first description id is returned, after the same emptiness guard as
        // getResolutionSuggestion.
        List<String> resolutionSuggestions = getIdByFaultTree(EVENT_DESCRIPTION_TYPE, ruleName);
        if (NullUtil.isNull(resolutionSuggestions)) {
            Log.w(TAG, "eventDescription size is null");
            return Optional.empty();
        }
        return Optional.ofNullable(resolutionSuggestions.get(0));
    }

    /**
     * get root cause of event.
     *
     * @param eventId which event
     * @return cause of event
     */
    public static List<String> getRepairDescriptionsByEventId(String eventId) {
        // Same first-match search as doForRepairDescriptionType, but it skips null tables and
        // takes an event id directly instead of mapping from a fault name.
        List<String> desList = Collections.emptyList();
        for (FatRepairDes fatRepairDes : sStaticFatRepairDesList) {
            if (fatRepairDes == null) {
                continue;
            }
            desList = fatRepairDes.getRepairDes(eventId);
            if (desList != null) {
                break;
            }
        }
        return desList;
    }

    /**
     * Events are appended, not replaced, so reparsing a module adds its events again; getEventId
     * stops at the first match, so the earliest entry decides.
     */
    private static void setAllEventList(List<FatServiceImpl> faultServiceSessions) {
        for (FatServiceImpl fatServiceImpl : faultServiceSessions) {
            if (fatServiceImpl == null) {
                continue;
            }
            sAllEventList.addAll(fatServiceImpl.getFaultTreeVisitor().getAllEventList());
        }
    }

    /**
     * Creates the static maps on first use, then merges this bundle into them, with the new
     * bundle's entries overwriting equal keys.
     */
    private static void setRuleBundle(RuleBundle ruleBundle) {
        if (sRuleMap == null) {
            sRuleMap = new HashMap<>(DEFAULT_LIST_SIZE);
        }
        if (sEventRuleMap == null) {
            sEventRuleMap = new HashMap<>(DEFAULT_LIST_SIZE);
        }
        sRuleMap.putAll(ruleBundle.getRuleMap());
        sEventRuleMap.putAll(ruleBundle.getEventRuleMap());
    }

    /**
     * Scans events in insertion order and returns the first event whose event rule names ruleName.
     * Events with no entry in sEventRuleMap are skipped, and no match yields empty.
     */
    private static Optional<String> getEventId(String ruleName) {
        Optional<String> eventId = Optional.empty();
        for (Event event : sAllEventList) {
            if (event == null) {
                continue;
            }
            EventRule eventRule = sEventRuleMap.get(event.getId());
            if (eventRule == null) {
                continue;
            }
            eventId = handleSingleEventRule(eventRule, event, ruleName);
            if (eventId.isPresent()) {
                break;
            }
        }
        return eventId;
    }

    /**
     * For a singleRule or-rule named R1, only the rule name R1 matches; for any other type with
     * names [R1, R2], either name matches. The first matching or-rule ends the loop with the
     * event's own id, and no match yields empty.
     */
    private static Optional<String> handleSingleEventRule(EventRule eventRule, Event event, String ruleName) {
        String eventId = null;
        List<OrRuleSingle> orRuleSinglesList = eventRule.getRuleList();
        for (OrRuleSingle orRuleSingle : orRuleSinglesList) {
            if (orRuleSingle == null) {
                continue;
            }
            if (SINGLE_RULE_TYPE.equals(orRuleSingle.getType())) {
                if (!ruleName.equals(orRuleSingle.getRuleName())) {
                    continue;
                }
                eventId = event.getId();
            } else {
                List<String> ruleNameList = orRuleSingle.getRuleNames();
                if (ruleNameList == null || !ruleNameList.contains(ruleName)) {
                    continue;
                }
                eventId = event.getId();
            }
            // Reached only after a match, because every non-matching or-rule continues the loop.
            break;
        }
        return Optional.ofNullable(eventId);
    }

    /**
     * Delegates to AlarmRuleParser with the merged static rule map, which a parse must already
     * have filled.
     */
    private static Optional<String> getEventName(String faultName) {
        return AlarmRuleParser.getAllEventNames(faultName, sRuleMap);
    }

    /**
     * Normal root cause detection
     *
     * @param module Root Cause Detection Module Name
     * @return Fault Tree Detection Results
     */
    public IncludeTreeInfoResult getNormalDetectionResult(String module) {
        // Uses the sessions and bundles left by the last parseFaultTreeConfig call, which must
        // precede this one. When no trees are loaded, it returns a result with neither the fault
        // trees nor the normal results set.
        IncludeTreeInfoResult treeInfoResult = new IncludeTreeInfoResult();
        if (!isRunFaultTreeSucc(module, Utils.getDetectionFlag())) {
            return treeInfoResult;
        }
        // mFunctionBundle is non-null here, because the rules parse that runs alongside every tree
        // parse creates a new one. Its event map is released after the rules ran and before the
        // results are read.
        mFunctionBundle.releaseEventMap();
        List<DetectionNormalResult> resultList = new ArrayList<>(DEFAULT_LIST_SIZE);
        // FaultTrees is attached only when sessions exist, whereas the normal result list is
        // always attached, possibly empty.
        if (mFaultServiceSessions.size() != 0) {
            Log.d(TAG, "size = " + mFaultServiceSessions.size());
            List<FaultTreeDetails> faultTreeDetails = new ArrayList<>(DEFAULT_LIST_SIZE);
            handleFatServiceSessions(module, faultTreeDetails, resultList);
            Log.d(TAG, "module = " + module + "the end faultTreeDetails size ==" + faultTreeDetails.size());
            FaultTrees treesList = new FaultTrees();
            treesList.setFaultTreeDetailsList(faultTreeDetails);
            treeInfoResult.setFaultTrees(treesList);
        }
        treeInfoResult.setDetectionNormalResults(resultList);
        return treeInfoResult;
    }

    /**
     * Normal-mode counterpart of the smart-notify handlers, applied to every session rather than
     * filtered by fault id. Failed sessions and successful sessions with no root causes each add a
     * details entry with the result false.
     */
    private void handleFatServiceSessions(String module, List<FaultTreeDetails> faultTreeDetails, List<DetectionNormalResult> resultList) {
        if (faultTreeDetails == null || resultList == null) {
            Log.w(TAG, "params of handleFatServiceSessions is null");
            return;
        }
        for (FatServiceImpl fatServiceImpl : mFaultServiceSessions) {
            if (fatServiceImpl == null) {
                continue;
            }
            // run rule engine
            fatServiceImpl.run();
            if (!fatServiceImpl.getStatus()) {
                FaultTreeDetails details = new FaultTreeDetails();
                FaultTreeItem item = new FaultTreeItem();
                item.setTreeId(fatServiceImpl.getFaultTreeVisitor().getFaultTree().getId());
                item.setResult(Boolean.FALSE.toString());
                details.setFaultTreeItem(item);
                faultTreeDetails.add(details);
            }
            if (fatServiceImpl.getStatus() && fatServiceImpl.getRootCauseList() != null) {
                Log.d(TAG, "module = " + module + " getRootcauselist = " + fatServiceImpl.getRootCauseList().size());
                mFaultSuggestList.clear();
                mFaultSuggestList.addAll(fatServiceImpl.getRootCauseList());
                int suggestListSize = mFaultSuggestList.size();
                if (suggestListSize == 0) {
                    // add fat item within tree id bug of null suggestion
                    FaultTreeDetails details = new FaultTreeDetails();
                    FaultTreeItem item = new FaultTreeItem();
                    item.setTreeId(fatServiceImpl.getFaultTreeVisitor().getFaultTree().getId());
                    item.setResult(Boolean.FALSE.toString());
                    details.setFaultTreeItem(item);
                    faultTreeDetails.add(details);
                }
                Log.d(TAG, "module = " + module + " faultTreeDetails size = " + faultTreeDetails.size());
                handleFatSuggestList(suggestListSize, fatServiceImpl, faultTreeDetails, resultList);
                // Log text and history are gathered only for sessions that succeeded with a
                // root-cause list, and they accumulate across calls on this instance.
                mFaultLog += fatServiceImpl.getFaultTreeVisitor().toLog();
                FaultTreeHistory faultTreeHistory = fatServiceImpl.getFaultTreeVisitor().getHistory();
                if (faultTreeHistory != null) {
                    mFaultTreeHistoryList.add(faultTreeHistory);
                }
            }
        }
    }

    /**
     * Creates one DetectionNormalResult for each item that has an event description and a non-null
     * suggestion list. Each result carries the full suggestion list, tree id and type, the first
     * description as default id, repair ids when present, the status and the node list.
     */
    private void handleFatSuggestList(int size, FatServiceImpl fatServiceImpl, List<FaultTreeDetails> tree, List<DetectionNormalResult> resultList) {
        if (fatServiceImpl == null || tree == null || resultList == null) {
            Log.w(TAG, "params of handleFatSuggestList is null");
            return;
        }
        Set<String> treeIdSet = new HashSet<>();
        for (int i = 0; i < size; i++) {
            // Items are read by index from the shared scratch list, so size must not exceed what
            // handleFatServiceSessions has just copied into it.
            String treeId = mFaultSuggestList.get(i).getTreeId();
            String faultName = mFaultSuggestList.get(i).getTreeType();
            String id = mFaultSuggestList.get(i).getFaultItemId();
            List<String> suggestionIds = mFaultSuggestList.get(i).getResolutionSuggestions();
            String defaultId = "";
            if (mEventDescription != null && mEventDescription.getDescription(id) != null && suggestionIds != null) {
                defaultId = mEventDescription.getDescription(id).get(0);
                DetectionNormalResult normalResult = new DetectionNormalResult();
                normalResult.setTreeId(treeId);
                normalResult.setTreeType(faultName);
                normalResult.setDefaultId(defaultId);
                normalResult.setSuggestionIds(suggestionIds);
                if (fatServiceImpl.getFaultTreeVisitor() != null && fatServiceImpl.getFaultTreeVisitor().getEventMap() != null) {
                    Log.d(TAG, "event map size = " + fatServiceImpl.getFaultTreeVisitor().getEventMap().size());
                }
                if (mFaultRepairDes != null && mFaultRepairDes.getRepairDes(id) != null) {
                    normalResult.setRepairIds(mFaultRepairDes.getRepairDes(id));
                }
                normalResult.setResult(fatServiceImpl.getStatus());
                normalResult.setUserDefined(mFaultSuggestList.get(i).getUserDefined());
                normalResult.setFaultTreeNodeList(fatServiceImpl.getFaultTreeNodes());
                resultList.add(normalResult);
                // Each distinct tree id gets one details entry, as in the smart-notify path, while
                // every qualifying item still produces a result.
                if (!treeIdSet.contains(treeId)) {
                    treeIdSet.add(treeId);
                    FaultTreeDetails details = new FaultTreeDetails();
                    FaultTreeItem item = new FaultTreeItem();
                    item.setTreeId(treeId);
                    item.setResult(String.valueOf(fatServiceImpl.getStatus()));
                    details.setFaultTreeItem(item);
                    details.setFaultTreeNodeList(fatServiceImpl.getFaultTreeNodes());
                    tree.add(details);
                }
            }
        }
    }

    public String getFaultLog() {
        return mFaultLog;
    }

    /**
     * set interface rule validator implement.
     *
     * @param interfaceRuleValidator InterfaceRuleValidator.
     */
    public void setInterfaceRuleValidator(InterfaceRuleValidator interfaceRuleValidator) {
        // The value stays in effect for every later isRunFaultTreeSucc call until it is replaced
        // or set to null.
        mInterfaceRuleValidator = interfaceRuleValidator;
    }

    /**
     * Run the fault tree in the xml corresponding to the module name.
     *
     * @param module        module name for looking fault tree.
     * @param detectionFlag detection flag passed to the rule engine.
     * @return true if the fault trees were run, false if no tree was given.
     */
    public boolean isRunFaultTreeSucc(String module, int detectionFlag) {
        // Only an absent or empty tree list returns false; once trees exist, the method returns
        // true whatever the rules find.
        if (mFaultTrees == null || mFaultTrees.size() == 0) {
            Log.w(TAG, "runFaulttree No given tree , module " + " " + module + ", mTreels:" + mFaultTrees);
            return false;
        }
        // A new engine is built on each call and shared by every session of the current module.
        RuleEngine engine = new RuleEngine(mRuleBundle, mFunctionBundle, detectionFlag);
        engine.setInterfaceRuleValidator(mInterfaceRuleValidator);
        CommonPart commonPart = new CommonPart();
        // Device CPU name, RAM size, resolution and design battery capacity are passed as strings
        // to choose thresholds, with DEFAULT_BATTERY_CAPACITY given as the default argument. The
        // jank database is then created from TARGET_DB_PATH.
        if (mCombinePart != null && mCombinePart.getThresholdHiviewList() != null
                && mCombinePart.getThresholdHiviewList().size() > 0) {
            commonPart.setCombineCommon(mCombinePart);
            commonPart.isPerformanceSetThreshold(JankUtil.getDeviceCpuName(), JankUtil.getDeviceRamSize(mContext) + "",
                    JankUtil.getDeviceResolution(mContext) + "", String.valueOf(CommonUtils.getBatteryCapacityDesign(DEFAULT_BATTERY_CAPACITY)));
            engine.setCommonPart(commonPart);
            engine.isSuccessCreateJankDb(TARGET_DB_PATH);
        }
        // The same CommonPart object is reused here. When both lists are present, the engine
        // receives it twice, and both the jank database and the copied tables are prepared.
        if (mCombinePart != null && mCombinePart.getDefDbTableCommonList() != null
                && mCombinePart.getDefDbTableCommonList().size() > 0) {
            commonPart.setCombineCommon(mCombinePart);
            engine.setCommonPart(commonPart);
            engine.copyDbAndCreateTable();
        }
        // Every session evaluates its rules with the same engine; results are read later, when the
        // handlers call run on each session.
        for (FatServiceImpl fatServiceImpl : mFaultServiceSessions) {
            fatServiceImpl.runRules(engine);
        }
        return true;
    }

    /**
     * Runs on a pool thread during parseFaultTreeConfig. On an unopened stream or a parse error,
     * mFaultTrees keeps its previous value.
     */
    private void parseFaultTreeXml(String module, FaultTreeType treeType) {
        InputStream istream;
        if (treeType == FaultTreeType.NOTIFY) {
            istream = getNotifyInputStream(mContext, FAULT_TREE_XML);
        } else {
            istream = getInputStream(mContext, FAULT_TREE_XML);
        }
        try {
            if (istream != null) {
                mFaultTrees = FaultTreeParser.getTreeList(istream, module, mContext);
            }
        } catch (FatException | ParserConfigurationException | SAXException | IOException e) {
            Log.e(TAG, "FATException or ParserConfigurationException or SAXException or IOException");
        }
        // The stream is closed after the parse, whether it succeeded or threw.
        FileUtil.closeStream(istream);
    }

    /**
     * Opens the same rules file six times, because each parser consumes its own stream; a null
     * stream skips only the part that stream feeds.
     */
    private void parseFaultTreeRuleXml(String module, FaultTreeType treeType) {
        InputStream istreamAlarm;
        InputStream istreamEvent;
        InputStream istreamSuggestion;
        InputStream istreamEventDesc;
        InputStream istreamRepair;
        InputStream istreamCommon;
        if (treeType == FaultTreeType.NOTIFY) {
            istreamAlarm = getNotifyInputStream(mContext, FAULT_TREE_RULES_XML);
            istreamEvent = getNotifyInputStream(mContext, FAULT_TREE_RULES_XML);
            istreamSuggestion = getNotifyInputStream(mContext, FAULT_TREE_RULES_XML);
            istreamEventDesc = getNotifyInputStream(mContext, FAULT_TREE_RULES_XML);
            istreamRepair = getNotifyInputStream(mContext, FAULT_TREE_RULES_XML);
            istreamCommon = getNotifyInputStream(mContext, FAULT_TREE_RULES_XML);
        } else {
            istreamAlarm = getInputStream(mContext, FAULT_TREE_RULES_XML);
            istreamEvent = getInputStream(mContext, FAULT_TREE_RULES_XML);
            istreamSuggestion = getInputStream(mContext, FAULT_TREE_RULES_XML);
            istreamEventDesc = getInputStream(mContext, FAULT_TREE_RULES_XML);
            istreamRepair = getInputStream(mContext, FAULT_TREE_RULES_XML);
            istreamCommon = getInputStream(mContext, FAULT_TREE_RULES_XML);
        }
        // The static tables must exist before initialFatDescRepairSuggestionList appends to them.
        initialDescRepairSuggestionList();
        if (istreamEvent != null) {
            // The bundle is built only when the event stream opened; otherwise mRuleBundle keeps
            // the previous module's bundle, and the static maps are left unchanged.
            mRuleBundle = new RuleBundle(istreamAlarm, istreamEvent, module);
            setRuleBundle(mRuleBundle);
        }
        initialFatDescRepairSuggestionList(module, istreamSuggestion, istreamEventDesc, istreamRepair);
        //function
        mFunctionBundle = new FunctionBundle(mContext);
        if (istreamCommon != null) {
            // mCombinePart is replaced only when this stream opened; otherwise the previous
            // module's common part remains.
            mCombinePart = CommonPartParser.getPerformanceCommon(istreamCommon, module);
        }
        // All six streams are closed here, after every parser has finished reading.
        FileUtil.closeStream(istreamAlarm);
        FileUtil.closeStream(istreamEvent);
        FileUtil.closeStream(istreamSuggestion);
        FileUtil.closeStream(istreamEventDesc);
        FileUtil.closeStream(istreamRepair);
        FileUtil.closeStream(istreamCommon);
    }

    /**
     * Each available stream yields a table that is stored in an instance field, for the current
     * run's result mapping, and also appended to its static list, for the static lookups.
     */
    private void initialFatDescRepairSuggestionList(String module, InputStream istreamSuggestion, InputStream istreamEventDesc,
                                                    InputStream istreamRepair) {
        if (istreamSuggestion != null) {
            mFaultSuggestion = new FatSuggestion();
            mFaultSuggestion.setFaultItemsList(FatSuggestionParser.getEventSolutionList(istreamSuggestion, module));
            sStaticFatSuggestionList.add(mFaultSuggestion);
        }
        if (istreamRepair != null) {
            mFaultRepairDes = new FatRepairDes();
            mFaultRepairDes.setFaultItemsList(FatRepairDesParser.getRepairDescList(istreamRepair, module));
            sStaticFatRepairDesList.add(mFaultRepairDes);
        }
        if (istreamEventDesc != null) {
            mEventDescription = new EventDescription();
            mEventDescription.setFaultItemsList(EventDescriptionParser.getEventDescriptionList(istreamEventDesc, module));
            sStaticEventDescriptionList.add(mEventDescription);
        }
    }

    /**
     * Creates each static table list on first use only, so later parses keep appending to the same
     * lists.
     */
    private void initialDescRepairSuggestionList() {
        if (sStaticEventDescriptionList == null) {
            sStaticEventDescriptionList = new CopyOnWriteArrayList<>(new ArrayList<EventDescription>(DEFAULT_LIST_SIZE));
        }
        if (sStaticFatRepairDesList == null) {
            sStaticFatRepairDesList = new CopyOnWriteArrayList<>(new ArrayList<FatRepairDes>(DEFAULT_LIST_SIZE));
        }
        if (sStaticFatSuggestionList == null) {
            sStaticFatSuggestionList = new CopyOnWriteArrayList<>(new ArrayList<FatSuggestion>(DEFAULT_LIST_SIZE));
        }
    }

    /**
     * Fault tree type
     */
    public enum FaultTreeType {
        /**
         * normal tree and smart notify tree
         */
        DEFAULT, NOTIFY
    }

    /**
     * Parse the fault tree in the xml corresponding to the module name.
     *
     * @param module   module name for looking fault tree.
     * @param treeType tree type for differentiating normal tree and smart notify tree.
     */
    public void parseFaultTreeConfig(String module, FaultTreeType treeType) {
        // A two-thread pool and a latch of two let the tree parse and the rules parse overlap.
        // await blocks until both tasks count down, so Fat construction sees this call's
        // mFaultTrees, mRuleBundle and mFaultSuggestion. A new pool is created per call and shut
        // down in finally.
        ExecutorService executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        CountDownLatch countDownLatch = new CountDownLatch(THREAD_POOL_SIZE);
        executorService.execute(() -> {
            // tree xml
            parseFaultTreeXml(module, treeType);
            countDownLatch.countDown();
        });
        executorService.execute(() -> {
            // tree rule xml
            parseFaultTreeRuleXml(module, treeType);
            countDownLatch.countDown();
        });
        try {
            countDownLatch.await();
            // With no trees, the previous sessions are not cleared, and a following
            // isRunFaultTreeSucc returns false because mFaultTrees is empty or null.
            if (NullUtil.isNull(mFaultTrees)) {
                Log.e(TAG, "No tree for tag: " + module);
            } else {
                // Each tree adds one session to the shared list that isRunFaultTreeSucc and the
                // result handlers walk. Entries from earlier calls are removed first. Each Fat receives
                // the suggestions parsed for this module, and mFault ends up holding the one built
                // for the last tree.
                mFaultServiceSessions.clear();
                for (FaultTree faultTree : mFaultTrees) {
                    mFault = new Fat(module, faultTree, mRuleBundle, mFaultSuggestion);
                    FatServiceImpl fatServiceImpl = new FatServiceImpl(mFault);
                    mFaultServiceSessions.add(fatServiceImpl);
                }
                // Every session's events are appended to the static event list, which makes them
                // reachable through getEventId and the static lookups.
                setAllEventList(mFaultServiceSessions);
            }
        } catch (InterruptedException e) {
            // If interrupted while waiting, the sessions are not rebuilt and the previous ones
            // remain in place.
            Log.e(TAG, "createAllLocation InterruptedException");
        } finally {
            executorService.shutdown();
        }
    }
}
