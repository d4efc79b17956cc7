package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the device status tables of the communication result: a setting, its state (per SIM
 * slot for the SIM-related rows) and a notice. The rows are read from the device when the lists
 * are asked for.
 */
public class StatusItem {
    /**
     * SIM rows hold a state for slots 0 and 1 only.
     */
    private static final int SLOT_COUNT = 2;

    private Context mContext;

    private String mStatusName;

    private String mStatusResult;

    private String mStatusNotice;

    private String[] mSimStatusResults = new String[SLOT_COUNT];

    /**
     * Builds the source of the status rows.
     *
     * @param context context
     * @param faultTree fault tree of the communication detection
     */
    public StatusItem(Context context, FaultTreeInstance faultTree) {
        // This instance only builds the row lists. Its own name, result and notice stay null, and
        // faultTree is not kept.
        mContext = context;
    }

    /**
     * Rows are built through here. The name and notice are resolved from the resource ids at once.
     */
    private StatusItem(Context context, int nameId, int noticeId) {
        mContext = context;
        mStatusName = context.getString(nameId);
        mStatusNotice = context.getString(noticeId);
    }

    /**
     * Rows that do not depend on a SIM: airplane mode and the mobile data switch.
     *
     * @return the rows
     */
    public List<StatusItem> getSimlessStatus() {
        List<StatusItem> items = new ArrayList<>();
        StatusItem airplane = new StatusItem(mContext, R.string.status_airplane_mode, R.string.status_notice_airplane);
        // SIM-free rows fill mStatusResult. The SIM rows leave it null and use mSimStatusResults
        // instead.
        airplane.mStatusResult = onOff(DetectUtil.isAirplaneModeOn(mContext));
        items.add(airplane);
        StatusItem data = new StatusItem(mContext, R.string.status_mobile_data, R.string.status_notice_mobile_data);
        data.mStatusResult = onOff(DetectUtil.isUserDataEnabled(mContext));
        items.add(data);
        return items;
    }

    /**
     * Rows per SIM slot: SIM state, 4G switch and data roaming.
     *
     * @return the rows
     */
    public List<StatusItem> getSimRelateStatus() {
        List<StatusItem> items = new ArrayList<>();
        StatusItem simState = new StatusItem(mContext, R.string.status_sim_state, R.string.status_notice_sim_state);
        StatusItem lte = new StatusItem(mContext, R.string.status_4g_switch, R.string.status_notice_4g_switch);
        StatusItem roaming = new StatusItem(mContext, R.string.status_data_roaming, R.string.status_notice_roaming);
        // Each call reads the device again and returns new row objects.
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            boolean isReady = DetectUtil.isSimStateReady(mContext, slot);
            simState.mSimStatusResults[slot] = mContext.getString(isReady
                    ? R.string.status_normal : R.string.status_abnormal);
            // 4G and roaming are shown empty for a slot whose SIM is not ready, because their
            // switches are read only for a ready SIM.
            lte.mSimStatusResults[slot] = isReady ? onOff(DetectUtil.is4gAbilityOn(slot)) : "";
            roaming.mSimStatusResults[slot] = isReady ? onOff(DetectUtil.isDataRoamingOn(slot)) : "";
        }
        items.add(simState);
        items.add(lte);
        items.add(roaming);
        return items;
    }

    private String onOff(boolean isOn) {
        return mContext.getString(isOn ? R.string.status_on : R.string.status_off);
    }

    public String getStatusNameString() {
        return mStatusName;
    }

    public String getStatusResult() {
        return mStatusResult;
    }

    public String getStatusNotice() {
        return mStatusNotice;
    }

    /**
     * State of this row for a SIM slot.
     *
     * @param subId slot index, 0 or 1
     * @return the state, empty when unknown
     */
    public String getSimStatusResult(int subId) {
        // An out-of-range slot, or a slot never filled (as on the SIM-free rows), gives an empty
        // string rather than an exception.
        if (subId < 0 || subId >= SLOT_COUNT || mSimStatusResults[subId] == null) {
            return "";
        }
        return mSimStatusResults[subId];
    }
}
