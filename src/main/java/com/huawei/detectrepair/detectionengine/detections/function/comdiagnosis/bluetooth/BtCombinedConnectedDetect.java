/*
 * Builds per-day Bluetooth connection fault records for the last seven days, newest first.
 * getFailCheckData reads each day's events from the shared diagnosis cache. It turns them into a
 * map from phone-side failure info to the matching earphone-side failure info. getFaultResult
 * keeps only pairs with a listed device class that the inference judges a real fault, and turns
 * each kept pair into a BtBoundEntity. init must run first, because getFailCheckData reads mCache;
 * the base class start calls the three in that order.
 */
package com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.bluetooth;

import com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.CombinedDiagnosisCache;
import com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.CombinedDiagnosisUtil;
import com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.entity.BtBoundEntity;
import com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.entity.BtFailInfoEntity;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * the connected device diagnosis.
 *
 */
public class BtCombinedConnectedDetect extends BtCombinedDiagnosis {
    private static final String TAG = "BtCombinedConnectedDetect";
    private static final int BT_MAJOR_CLASS = 5;
    private static final int BT_SUB_CLASS = 20;
    private static final int HCI_HARDWARE_FAIL_CODE = 3;

    /**
     * Shared cache instance set by init; it stays null until init runs, and getFailCheckData
     * depends on it.
     */
    private CombinedDiagnosisCache mCache;

    @Override
    void init() {
        mCache = CombinedDiagnosisCache.getInstance();
    }

    @Override
    Map<String, Map<BtFailInfoEntity, BtFailInfoEntity>> getFailCheckData() {
        // Seven dates, today and the six days before it, newest first; result is a LinkedHashMap,
        // so it keeps this order.
        List<String> orderDateList = getWeekList(DateUtil.getCurrentDateString("yyyy-MM-dd"));
        Map<String, Map<BtFailInfoEntity, BtFailInfoEntity>> result = new LinkedHashMap<>(8);
        BtCombinedDiagnosisFaultInference inference = new BtCombinedDiagnosisFaultInference();
        for (String date : orderDateList) {
            // Each day's bounds are parsed in milliseconds and divided by 1000, so the cache is
            // queried with second-based times.
            long endTime = DateUtil.dateStrToLong(CombinedDiagnosisUtil
                    .getEndTime(date), "yyyy-MM-dd HH:mm:ss")
                    / 1000L;
            long startTime = DateUtil.dateStrToLong(CombinedDiagnosisUtil.getStartTime(date),
                    "yyyy-MM-dd HH:mm:ss") / 1000L;
            // The inference pairs the day's events: each key is a phone-side failure and its value
            // is the matching earphone-side failure.
            Map<BtFailInfoEntity, BtFailInfoEntity> failCheckMap =
                    inference.getDisconnectInfo(mCache.getEventList(startTime, endTime));
            result.put(date, failCheckMap);
        }
        return result;
    }

    @Override
    Map<String, List<BtBoundEntity>> getFaultResult(Map<String,
            Map<BtFailInfoEntity, BtFailInfoEntity>> failCheckDataMap) {
        // The week is recomputed from the current date, so the keys line up with the incoming map
        // only when both calls fall on the same day.
        List<String> orderDateList = getWeekList(DateUtil.getCurrentDateString("yyyy-MM-dd"));
        Map<String, List<BtBoundEntity>> result = new LinkedHashMap<>(8);
        BtCombinedDiagnosisFaultInference inference = new BtCombinedDiagnosisFaultInference();
        for (String date : orderDateList) {
            Map<BtFailInfoEntity, BtFailInfoEntity> detailMap = failCheckDataMap.get(date);
            List<BtBoundEntity> failCheckBeanList = new ArrayList<>(8);
            // A day with no pair map still gets an empty list, so the result keeps a key for each
            // of the seven days.
            if (NullUtil.isNull(detailMap)) {
                result.put(date, failCheckBeanList);
                continue;
            }
            Log.i(TAG, "detailMap size is: " + detailMap.size());
            // A pair survives only if its phone-side device class is listed and the inference
            // calls it a real fault; each survivor becomes one entity, in the map's iteration
            // order.
            failCheckBeanList = detailMap.entrySet()
                    .stream().filter(entry -> isCompatibleDevice(inference, entry))
                    .filter(inference::isRealFault)
                    .map(entry -> setAllInfo(entry, inference))
                    .collect(Collectors.toList());
            result.put(date, failCheckBeanList);
        }
        return result;
    }

    /**
     * Matches when any entry of the inference's device class list has both the same major class
     * and the same sub class as the phone-side info; an empty list matches nothing.
     */
    private boolean isCompatibleDevice(BtCombinedDiagnosisFaultInference inference,
                                       Map.Entry<BtFailInfoEntity, BtFailInfoEntity> entry) {
        Log.i(TAG, "entry key is: " + entry.getKey().getMajorClass()
                + " value is: " + entry.getKey().getSubClass());
        return inference.getDeviceClassList().stream()
                .anyMatch(deviceClass -> deviceClass.getMajorClass() == entry.getKey().getMajorClass()
                        && deviceClass.getSubClass() == entry.getKey().getSubClass());
    }

    /**
     * Copies the inferred bound, bound id, conclusions and possible-problem flag onto a new
     * entity, taking fault time and device name from the phone side. eventIdInference fills the
     * four fault and advice ids that the base class later counts and checks.
     */
    private BtBoundEntity setAllInfo(Map.Entry<BtFailInfoEntity, BtFailInfoEntity> entry,
                                     BtCombinedDiagnosisFaultInference inference) {
        BtBoundEntity boundEntity = new BtBoundEntity();
        boundEntity.setBound(inference.getBoundInfo(entry.getKey(), entry.getValue()));
        boundEntity.setFaultTime(entry.getKey().getAclDisconnectTime());
        boundEntity.setDeviceName(entry.getKey().getDeviceName());
        boundEntity.setBoundId(inference.getBoundId(entry.getKey(), entry.getValue()));
        boundEntity.setConclusionList(inference.getConclusion(entry.getKey(), entry.getValue()));
        boundEntity.setPossible(inference.isPossibleProblem(entry.getKey(), entry.getValue()));
        eventIdInference(entry, inference, boundEntity);
        // Get the distribution point of connection failure reason.
        boundEntity.setConclusionList(inference.getConclusion(entry.getKey(), entry.getValue()));
        boundEntity.setPhoneFail(entry.getKey());
        boundEntity.setEarphoneFailList(entry.getValue());
        return boundEntity;
    }

    private void eventIdInference(Map.Entry<BtFailInfoEntity, BtFailInfoEntity> entry,
                                  BtCombinedDiagnosisFaultInference inference,
                                  BtBoundEntity boundEntity) {
        // A side counts as a hardware failure when its disconnect reason equals
        // HCI_HARDWARE_FAIL_CODE.
        boolean isPhoneHardWare = entry.getKey().getDisconnectReason() == HCI_HARDWARE_FAIL_CODE;
        boolean isEarphoneHardWare = entry.getValue().getDisconnectReason() == HCI_HARDWARE_FAIL_CODE;
        if (!isPhoneHardWare && !isEarphoneHardWare) {
            // if this fail info is software fail, all the fault Id and advice Id will not empty.
            boundEntity.setPhoneFaultId(inference.getPhoneFaultId(entry.getKey()));
            boundEntity.setPhoneAdviceId(inference.getPhoneAdviceId(entry.getKey()));
            // The earphone side picks the HCI or non-HCI lookup according to its own isHciCode
            // flag.
            boundEntity.setEarphoneFaultId(entry.getValue().isHciCode()
                    ? inference.getEarphoneHciFaultId(entry.getValue()) :
                    inference.getEarphoneNonHciFaultId(entry.getValue()));
            boundEntity.setEarphoneAdviceId(entry.getValue().isHciCode()
                    ? inference.getEarphoneHciAdviceId(entry.getValue()) :
                    inference.getEarphoneNonHciAdviceId(entry.getValue()));
        } else {
            // if this fail info is hardware fail, only the corresponding fault Id and advice Id need to be set,
            // other will set empty.
            boundEntity.setPhoneFaultId(isPhoneHardWare
                    ? inference.getPhoneFaultId(entry.getKey()) : "");
            boundEntity.setPhoneAdviceId(isPhoneHardWare
                    ? inference.getPhoneAdviceId(entry.getKey()) : "");
            boundEntity.setEarphoneFaultId(isEarphoneHardWare
                    ? inference.getEarphoneHciFaultId(entry.getValue()) : "");
            boundEntity.setEarphoneAdviceId(isEarphoneHardWare
                    ? inference.getEarphoneHciAdviceId(entry.getValue()) : "");
        }
    }

    /**
     * Offsets 0 down to -6 days from the given date, each formatted as yyyy-MM-dd.
     */
    private List<String> getWeekList(String date) {
        List<String> orderDateList = new ArrayList<>(8);
        for (int i = 0; i < 7; ++i) {
            orderDateList.add(DateUtil.getDayOffsetWithDate(date, -i, "yyyy-MM-dd"));
        }
        return orderDateList;
    }
}
