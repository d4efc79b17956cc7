/*
 * Shows the outcome of a SIM detection as a single-row list. The arguments Bundle is read key by
 * key into one SimDetectRecord. That record is wrapped in a list and handed to
 * SimDetectResultAdapter inside the layout's RecyclerView, after the action bar gets the result
 * title. A configuration change only asks the adapter to refresh its views; the record is not
 * rebuilt.
 */
package com.huawei.hwdetectrepair.ui.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.records.SimDetectRecord;
import com.huawei.hwdetectrepair.ui.adapter.SimDetectResultAdapter;

import java.util.ArrayList;

public class SimDetectResultFragment extends Fragment {
    private static final int COLLECTION_DEFAULT_LENGTH = 16;
    private static final String TAG = "SimDetectResultFragment";
    private static final String TITLE = "Title";
    private static final String CONTENT = "Content";
    private static final String FAULT_ID = "faultID";
    private static final String FAULT_NAME = "faultname";
    private static final String REPAIR_ID = "repairIDs";
    private static final String TRANSACTION_ID = "transactionid";
    private static final String SMART_HAND_TYPE = "SMART_Handtype";
    private static final String EXTRA = "extra";
    private static final String IGNORE_MAX_COUNT = "ignore_max_count";
    /**
     * Set in onAttach and used to build the layout manager and the adapter.
     */
    private Context mContext;
    /**
     * Stays null when the view had no activity or no arguments, which onConfigurationChanged
     * checks for.
     */
    private SimDetectResultAdapter mSimDetectResultAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.result_detection_fragment, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "viewCreated in SimDetectResultFragment");
        FragmentActivity activity = getActivity();
        // Without an activity, neither the action bar nor the list is set up.
        if (activity == null) {
            Log.d(TAG, "No activity is associated with fragment");
            return;
        }
        ViewUtils.initActionBar(activity.getActionBar(), R.string.self_detect_title_result);
        BorderUiUtils.setActionBarPadding(activity);
        Bundle bundleExtras = getArguments();
        // With no arguments the action bar is set, but the list is left without an adapter.
        if (bundleExtras == null) {
            Log.d(TAG, "bundleExtras is null in SimDetectResultFragment");
            return;
        }
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // The list's own size does not depend on its contents, so RecyclerView can skip
        // re-measuring itself when they change.
        recyclerView.setHasFixedSize(true);
        focus(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        ArrayList<SimDetectRecord> simDetectRecords = packageData(bundleExtras);
        mSimDetectResultAdapter = new SimDetectResultAdapter(mContext, simDetectRecords);
        recyclerView.setAdapter(mSimDetectResultAdapter);
    }

    private void focus(RecyclerView recyclerView) {
        // Nested scrolling is turned off so the list does not pass scrolls to a scrolling parent;
        // nothing else happens here.
        recyclerView.setNestedScrollingEnabled(false);
    }

    private ArrayList<SimDetectRecord> packageData(Bundle bundleExtras) {
        // Bundle.getString returns null for a missing key, so absent fields reach the record as
        // null instead of failing.
        String title = bundleExtras.getString(TITLE);
        String content = bundleExtras.getString(CONTENT);
        String faultId = bundleExtras.getString(FAULT_ID);
        String faultName = bundleExtras.getString(FAULT_NAME);
        ArrayList<String> repairIds = bundleExtras.getStringArrayList(REPAIR_ID);
        String transactionid = bundleExtras.getString(TRANSACTION_ID);
        String smartHandType = bundleExtras.getString(SMART_HAND_TYPE);
        String extra = bundleExtras.getString(EXTRA);
        String ignoreMaxCount = bundleExtras.getString(IGNORE_MAX_COUNT);
        // The title is passed to the constructor and then set again through its setter.
        SimDetectRecord simDetectRecord = new SimDetectRecord(title);
        simDetectRecord.setTitle(title);
        simDetectRecord.setContent(content);
        simDetectRecord.setFaultId(faultId);
        simDetectRecord.setFaultName(faultName);
        simDetectRecord.setRepairIds(repairIds);
        simDetectRecord.setTransactionId(transactionid);
        simDetectRecord.setSmartHandType(smartHandType);
        simDetectRecord.setExtra(extra);
        simDetectRecord.setIgnoreMaxCount(ignoreMaxCount);
        // The list holds exactly one record; 16 is only its initial capacity.
        ArrayList<SimDetectRecord> listSimDetectRecords = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        listSimDetectRecords.add(simDetectRecord);
        String stringBuilder =
        "title:" + title + "content:" + content
            + "faultId:" + faultId + "faultName:" + faultName
                + "repairIds:" + repairIds + "smartHandType:" + smartHandType
                + "extra:" + extra + "ignoreMaxCount:" + ignoreMaxCount;
        // Logged at debug level; the transaction id is not part of this message.
        Log.d(TAG, stringBuilder);
        return listSimDetectRecords;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mSimDetectResultAdapter != null) {
            // Refreshes the existing adapter's views for the new configuration without rebuilding
            // the record.
            mSimDetectResultAdapter.updateAdapterView();
        }
    }
}
