/*
 * Combines per-item check results into a per-module chart with fault reasons and advice ids.
 * Callers add one Result per check tag with addItemResult, then call makeFinalMap. makeFinalMap
 * walks the module config in order, folds each module's present results with
 * WhiteboxUtil.andResults, records a fault id for the first failing module and derives advice from
 * the failing tags. The network module gets an extra step that forces its signal item to fail when
 * no item in the modules walked so far has failed, or when no signal result was given.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.util.Log;

import com.huawei.detectrepair.detectionengine.detections.function.communication.WhiteboxConst.Result;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.WhiteboxUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Internet subchart.
 */
public class WhiteboxSubChart {
    private static final String TAG = "WhiteboxSubChart";
    private static final String REASON = "reason";
    private static final String SUGGEST = "suggest";
    private static final String DETAIL = "detail";
    private static final String RESULT = "result";

    /**
     * Fault reason ids; addFaultId picks one of these by module name.
     */
    private static final int KEY_NETWORK_ERROR = 804002048;

    private static final int KEY_SETTING_ERROR = 804002050;

    private static final int KEY_COMLINK_ERROR = 804002049;

    /**
     * Advice ids; the suggest list holds each at most once, in the order it was first added.
     */
    private static final int KEY_SIM_ADVICE = 504001014;

    private static final int KEY_AUDIO_ERROR = 816003064;

    private static final int KEY_PROTOCOL_ADVICE = 504002044;

    private static final int KEY_CABLE_ADVICE = 504002045;

    private static final int KEY_ANTENNA_ADVICE = 504002047;

    private static final int KEY_HARDWARE_ADVICE = 504002048;

    private static final int KEY_CALL_NO_LINK_ADVICE = 504002049;
    private static final int KEY_4G_RATIO_ADVICE = 504002050;
    private static final int KEY_SIGNAL_ADVICE = 504002051;

    private static final int KEY_LINK_NO_CALL_ADVICE = 504002052;

    private static final int KEY_SPEED_LIMIT_ADVICE = 504002053;

    private static final int KEY_APN_ADVICE = 504002004;

    private static final int KEY_ARREARS_ADVICE = 504002006;

    private static final int KEY_3A_ALGORITHM_ADVICE = 516003067;

    private static final int KEY_DMA_ADVICE = 516003066;

    private static final int KEY_MIC_ONE_WAY_ADVICE = 516003064;

    private static final int KEY_MIC_BLOCK_ADVICE = 516003063;

    private static final int KEY_2G_RATIO_ADVICE = 504004005;

    private static final int INT_NUM_0 = 0;

    /**
     * Item results by check tag; adding a tag again replaces its earlier result, and tags not
     * named in mConfig never reach the output.
     */
    private Map<String, Result> mResultMap = new LinkedHashMap<>(8);

    /**
     * Module name to check tags; its iteration order sets the output order and decides which
     * failing module supplies the fault id.
     */
    private Map<String, String[]> mConfig;

    public WhiteboxSubChart(Map<String, String[]> cfg) {
        mConfig = cfg;
    }

    /**
     * Returns this so that calls can be chained before makeFinalMap.
     */
    public WhiteboxSubChart addItemResult(String tag, Result itemResult) {
        mResultMap.put(tag, itemResult);
        return this;
    }

    /**
     * Output holds one entry per module, made of result and detail (item tag to Result ordinal),
     * followed by reason and suggest. itemResult collects ordinals across all modules processed so
     * far, and handleNetworkModule inspects that list.
     */
    public Map<String, Object> makeFinalMap() {
        List<Integer> faultId = new ArrayList<>(8);
        Set<Integer> adviceId = new LinkedHashSet<>(8);
        Map<String, Object> finalMap = new LinkedHashMap<>(8);
        List<Integer> itemResult = new ArrayList<>(8);
        mConfig.forEach((moduleName, moduleChecks) -> {
            Map<String, Object> moduleResult = new LinkedHashMap<>(8);
            Map<String, Integer> itemsDetail = new LinkedHashMap<>(8);
            // Items with no stored result are left out of detail and skipped in the fold; a module
            // with no results at all keeps the NOT_SUPPORT seed.
            Result result = Arrays.stream(moduleChecks).map(l -> {
                Result itemRes = mResultMap.get(l);
                if (!NullUtil.isNull(itemRes)) {
                    itemsDetail.put(l, itemRes.ordinal());
                    itemResult.add(itemRes.ordinal());
                }
                return itemRes;
            }).filter(Objects::nonNull).reduce(Result.NOT_SUPPORT,
                    (l, r) -> WhiteboxUtil.andResults(Arrays.asList(l, r)));
            // Advice uses the first recorded fault id, not this module's id. If comlink failed
            // first and setting fails later, the id stays the comlink one, so the setting tags
            // produce no advice from either helper.
            if (result == Result.FAIL) {
                addFaultId(faultId, moduleName);
                addAudioAndComLinkAdviceId(getFaultId(faultId), adviceId, itemsDetail);
                addAuxAdviceId(getFaultId(faultId), adviceId, itemsDetail);
            }
            boolean networkNotDetail = "network".equals(moduleName);
            // A FAIL from the network step overrides the folded result; a PASS leaves the folded
            // result as it is.
            if (networkNotDetail) {
                Result handleResult = handleNetworkModule(itemResult, faultId, adviceId, itemsDetail);
                if (handleResult == Result.FAIL) {
                    result = handleResult;
                }
            }
            moduleResult.put(RESULT, result.ordinal());
            moduleResult.put(DETAIL, itemsDetail);
            finalMap.put(moduleName, moduleResult);
        });
        finalMap.put(REASON, faultId);
        finalMap.put(SUGGEST, new ArrayList<>(adviceId));
        return finalMap;
    }

    // Marks the signal item as failed when no item failed at all or no signal result is present.
    private Result handleNetworkModule(List<Integer> itemResult, List<Integer> faultId, Set<Integer> adviceId,
        Map<String, Integer> itemsDetail) {
        // itemResult spans every module walked up to and including network, so this branch fires
        // only when no item anywhere failed. It is also the only path in this method that requests
        // the network fault id.
        if (!itemResult.contains(Result.FAIL.ordinal())) {
            itemsDetail.put("signal", Result.FAIL.ordinal());
            addFaultId(faultId, "network");
            addAuxAdviceId(getFaultId(faultId), adviceId, itemsDetail);
            return Result.FAIL;
        }

        // Reached when some item failed but no signal result was given; the missing signal is
        // stored as failed and advice is added under the first fault id already recorded.
        if (!itemsDetail.containsKey("signal")) {
            itemsDetail.put("signal", Result.FAIL.ordinal());
            addAuxAdviceId(getFaultId(faultId), adviceId, itemsDetail);
            return Result.FAIL;
        }
        return Result.PASS;
    }

    /**
     * Only the first failing module's id is kept: once the list holds an entry, later calls add
     * nothing. Module names outside the four cases also add nothing.
     */
    private void addFaultId(List<Integer> faultId, String moduleName) {
        if (faultId.size() == 0) {
            switch (moduleName) {
                case "network":
                    faultId.add(KEY_NETWORK_ERROR);
                    break;
                case "setting":
                    faultId.add(KEY_SETTING_ERROR);
                    break;
                case "comlink":
                    faultId.add(KEY_COMLINK_ERROR);
                    break;
                case "audio":
                    faultId.add(KEY_AUDIO_ERROR);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the first stored fault id, or 0 when NullUtil treats the list as null. 0 matches no
     * fault key, so the advice helpers then add nothing and addAuxAdviceId only logs.
     */
    private int getFaultId(List<Integer> faultId) {
        if (!NullUtil.isNull(faultId)) {
            return faultId.get(INT_NUM_0);
        }
        return INT_NUM_0;
    }

    /**
     * Returns the tags whose stored ordinal equals FAIL, in detail order.
     */
    private List<String> getErrorList(Map<String, Integer> itemsDetail) {
        return itemsDetail.entrySet().stream().filter(n -> n.getValue() == Result.FAIL.ordinal())
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }

    private boolean ifAnyContains(List<String> errorList, List<String> checkItems) {
        for (String check : checkItems) {
            if (errorList.contains(check)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs only for the audio or comlink fault id. The mic_block, mic_single, dma and algorithm
     * tags each map to one advice id, and the comlink tags are checked after them.
     */
    private void addAudioAndComLinkAdviceId(int faultId, Set<Integer> adviceId, Map<String, Integer> itemsDetail) {
        if ((faultId == KEY_AUDIO_ERROR) || (faultId == KEY_COMLINK_ERROR)) {
            List<String> errorList = getErrorList(itemsDetail);
            if (errorList.contains("mic_block")) {
                adviceId.add(KEY_MIC_BLOCK_ADVICE);
            }
            if (errorList.contains("mic_single")) {
                adviceId.add(KEY_MIC_ONE_WAY_ADVICE);
            }
            if (errorList.contains("dma")) {
                adviceId.add(KEY_DMA_ADVICE);
            }
            if (errorList.contains("algorithm")) {
                adviceId.add(KEY_3A_ALGORITHM_ADVICE);
            }
            addCommLinkAdviceId(errorList, adviceId);
        }
    }

    /**
     * Any of the eight hardware tags yields a single hardware advice id, and a failing sim adds
     * both the SIM and the APN advice ids.
     */
    private void addCommLinkAdviceId(List<String> errorList, Set<Integer> adviceId) {
        if (ifAnyContains(errorList, Arrays.asList("xo", "rfic", "pd", "pa", "uplink", "lna", "asm", "dcdc"))) {
            adviceId.add(KEY_HARDWARE_ADVICE);
        }
        if (ifAnyContains(errorList, Arrays.asList("antenna1", "antenna2"))) {
            adviceId.add(KEY_ANTENNA_ADVICE);
        }
        if (errorList.contains("cable")) {
            adviceId.add(KEY_CABLE_ADVICE);
        }
        if (errorList.contains("sim")) {
            adviceId.add(KEY_SIM_ADVICE);
            adviceId.add(KEY_APN_ADVICE);
        }
        if (errorList.contains("protocol")) {
            adviceId.add(KEY_PROTOCOL_ADVICE);
        }
    }

    /**
     * Setting advice is added only while no advice exists yet. Network advice is added when none
     * exists or, if some does, when the detail has a signal entry. Any other fault id, including
     * comlink and audio, only logs a warning.
     */
    private void addAuxAdviceId(int faultId, Set<Integer> adviceId, Map<String, Integer> itemsDetail) {
        List<String> errorList = getErrorList(itemsDetail);
        if ((faultId == KEY_SETTING_ERROR) && adviceId.isEmpty()) {
            addUserSettingsAdviceId(errorList, adviceId);
        } else if ((faultId == KEY_NETWORK_ERROR) && adviceId.isEmpty()) {
            addNetworkAdviceId(errorList, adviceId);
        } else if ((faultId == KEY_NETWORK_ERROR) && !adviceId.isEmpty()
                && itemsDetail.containsKey("signal")) {
            addNetworkAdviceId(errorList, adviceId);
        } else {
            Log.w(TAG, "not advice id");
        }
    }

    private void addUserSettingsAdviceId(List<String> errorList, Set<Integer> adviceId) {
        if (errorList.contains("ratio2g")) {
            adviceId.add(KEY_2G_RATIO_ADVICE);
        }
        if (errorList.contains("arrears")) {
            adviceId.add(KEY_ARREARS_ADVICE);
        }
    }

    /**
     * A failing register tag adds two advice ids; each of the other tags adds one.
     */
    private void addNetworkAdviceId(List<String> errorList, Set<Integer> adviceId) {
        if (errorList.contains("register")) {
            adviceId.add(KEY_CALL_NO_LINK_ADVICE);
            adviceId.add(KEY_LINK_NO_CALL_ADVICE);
        }
        if (errorList.contains("ratio4g")) {
            adviceId.add(KEY_4G_RATIO_ADVICE);
        }
        if (errorList.contains("speed_limit")) {
            adviceId.add(KEY_SPEED_LIMIT_ADVICE);
        }
        if (errorList.contains("signal")) {
            adviceId.add(KEY_SIGNAL_ADVICE);
        }
    }
}
