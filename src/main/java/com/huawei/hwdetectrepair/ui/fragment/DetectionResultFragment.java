/*
 * Shows the outcome of a detection run as three sections (faulty, not detected and normal), built
 * from the DetectionRecord list passed in the arguments under "recordList". adjustmentData sorts
 * the records into the three lists by status and indexes them by name in mResultMap. initView then
 * builds a header and one section for each non-empty list, each backed by a ResultDetectionAdapter
 * that shares one name-to-icon map. The not-detected section launches a quick detection for those
 * items. When it returns, onActivityResult copies the new statuses onto the same record objects
 * through mResultMap, re-sorts and rebuilds the views. setColumn reapplies column widths after
 * view setup and on every configuration change.
 */
package com.huawei.hwdetectrepair.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.activity.IntelligentDetectResultActivity;
import com.huawei.hwdetectrepair.activity.QuickIntelligentDetectionActivity;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CollectionUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.FullRecyclerView;
import com.huawei.hwdetectrepair.proxy.quick.QuickDetectionAppStoreProxy;
import com.huawei.hwdetectrepair.records.DetectionRecord;
import com.huawei.hwdetectrepair.ui.DoubleClickHelper;
import com.huawei.hwdetectrepair.ui.adapter.ResultDetectionAdapter;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DetectionResultFragment extends FinishBaseFragment {
    private static final String TAG = "DetectionResultFragment";

    private static final String RECORD_LIST = "recordList";

    private static final int LIST_SIZE = 10;

    private static final int REQUEST_CODE_UN_DETECT = 0;

    /**
     * Maps record names to drawable IDs and is shared by all three adapters; addData clears and
     * refills it each time the data is sorted.
     */
    private Map<String, Integer> mItemIconMap = new HashMap<>(LIST_SIZE);
    private ResultDetectionAdapter mErrorAdapter;

    private ResultDetectionAdapter mUnDetectAdapter;

    private ResultDetectionAdapter mNormalAdapter;

    private List<DetectionRecord> mErrorList = new ArrayList<>(LIST_SIZE);

    private List<DetectionRecord> mUnDetectList = new ArrayList<>(LIST_SIZE);

    private List<DetectionRecord> mNormalList = new ArrayList<>(LIST_SIZE);

    /**
     * Master list of records; the three sub-lists and mResultMap hold these same objects, so a
     * setStatus call through the map changes what the next sort sees.
     */
    private List<DetectionRecord> mRecordList = new ArrayList<>(LIST_SIZE);

    private Context mContext;

    private HwColumnLinearLayout mRestartColumnLayout;

    private HwColumnLinearLayout mRepairColumnLayout;

    private HwButton mRestartBtn;

    private HwButton mViewSolutionBtn;

    private HwButton mDetectBtn;

    /**
     * Keyed by record name; if two records share a name, the later one wins.
     */
    private Map<String, DetectionRecord> mResultMap = CollectionUtils.map();

    /**
     * Filters repeated taps on the detect button.
     */
    private DoubleClickHelper mDoubleClickHelper = new DoubleClickHelper();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.result_detection_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // Only an ArrayList is accepted; anything else keeps the empty default list, so every
        // section is built empty.
        if (bundle.containsKey(RECORD_LIST) && bundle.getSerializable(RECORD_LIST) instanceof ArrayList) {
            mRecordList = (ArrayList) bundle.getSerializable(RECORD_LIST);

        }

        if (mRecordList == null){
            return;
        }
        adjustmentData(mRecordList);
        initView(view);
    }

    private void adjustmentData(List<DetectionRecord> recordList) {
        mResultMap.clear();
        mErrorList.clear();
        mUnDetectList.clear();
        mNormalList.clear();
        for (DetectionRecord record : recordList) {
            mResultMap.put(record.getName(), record);
            int status = record.getStatus();
            // Example: statuses [-1, 3, 0, 5] put the first and last records in the not-detected
            // list, the second in the faulty list and the third in the normal list.
            if (status == -1 || status == 5) {
                mUnDetectList.add(record);
            } else if (status == 3) {
                mErrorList.add(record);
            } else {
                mNormalList.add(record);
            }

        }
        // Icons are refilled after every sort, including the sort that follows a re-detection.
        addData();
    }

    private void initView(View view) {
        if (view == null) {
            return;
        }
        // initHeadView runs before setColumn because setColumn uses mRestartBtn and
        // mRestartColumnLayout, which are assigned there.
        initTitle();
        initHeadView(view);
        initErrorView(view);
        initUnDetectView(view);
        initNormalView(view);
        setColumn();
    }

    private void initTitle() {
        if (getActivity() != null) {
            ViewUtils.initActionBar(getActivity().getActionBar(),
                    R.string.self_detect_title_result);
        }
    }

    private void initErrorView(View view) {

        // With no faulty records the section is left as the layout declares it, and
        // mViewSolutionBtn and mRepairColumnLayout stay unset when setColumn later reads them.
        if (NullUtil.isNull(mErrorList)) {
            return;
        }
        View errorLayout = view.findViewById(R.id.layout_error);
        mViewSolutionBtn = (HwButton) errorLayout.findViewById(R.id.tv_need_repair);
        mRepairColumnLayout = (HwColumnLinearLayout) errorLayout.findViewById(R.id.layout_column_repair);
        errorLayout.setVisibility(View.VISIBLE);
        TextView titleTextView = (TextView) errorLayout.findViewById(R.id.tv_title);
        String errorCount = getResources().getString(R.string.manual_initial_faulty);
        titleTextView.setText(errorCount.toUpperCase(Locale.ROOT));
        FullRecyclerView recyclerView = errorLayout.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The error adapter is the only one created with true as its last argument.
        mErrorAdapter = new ResultDetectionAdapter(mItemIconMap, mErrorList, mContext, true);

        recyclerView.setAdapter(mErrorAdapter);
        mRepairColumnLayout.setVisibility(View.VISIBLE);
        mViewSolutionBtn.setText(R.string.self_fix_check_solution);
        mViewSolutionBtn.setOnClickListener(v -> {
            Activity activity = getActivity();
            // The solution button acts only when the host activity is an
            // IntelligentDetectResultActivity.
            if (activity instanceof IntelligentDetectResultActivity) {
                ((IntelligentDetectResultActivity) activity).skipResultCheckFragment();
            }
        });
    }

    private void initUnDetectView(View view) {
        View unDetectView = view.findViewById(R.id.layout_un_detect);
        // This section is hidden explicitly when empty, so the rebuild after a re-detection hides
        // it once every item has been detected.
        if (NullUtil.isNull(mUnDetectList)) {
            unDetectView.setVisibility(View.GONE);
            return;
        }
        unDetectView.setVisibility(View.VISIBLE);
        TextView titleTextView = (TextView) unDetectView.findViewById(R.id.tv_title);
        String noDetectCount = mContext.getResources().getString(R.string.manual_initial_no);
        titleTextView.setText(noDetectCount.toUpperCase(Locale.ROOT));
        FullRecyclerView recyclerView = unDetectView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mUnDetectAdapter = new ResultDetectionAdapter(mItemIconMap, mUnDetectList, mContext, false);
        recyclerView.setAdapter(mUnDetectAdapter);
        HwColumnLinearLayout column = unDetectView.findViewById(R.id.layout_column_repair);
        column.setVisibility(View.VISIBLE);
        mDetectBtn = (HwButton) unDetectView.findViewById(R.id.tv_need_repair);
        mDetectBtn.setText(R.string.immediate_detecet);
        mDetectBtn.setOnClickListener(v -> {
            if (!mDoubleClickHelper.isCanClick(v)) {
                return;
            }
            String[] tags = new String[mUnDetectList.size()];
            for (int i = 0; i < mUnDetectList.size(); i++) {
                String name = mUnDetectList.get(i).getName();
                if ("charging_mmi".equals(name)) {
                    name = "charging";
                }
                tags[i] = name;
            }
            // The intent receives a new list copied from mUnDetectList, so the clear in
            // adjustmentData does not empty the list that was handed over.
            Intent intent = QuickIntelligentDetectionActivity.createIntent(getContext(), new ArrayList<>(mUnDetectList));
            // A null intent means nothing is launched and the click is ignored.
            if (intent == null) {
                return;
            }
            // The result comes back to onActivityResult under REQUEST_CODE_UN_DETECT.
            startActivityForResult(intent, REQUEST_CODE_UN_DETECT);
        });

    }

    private void initNormalView(View view) {
        View normalView = view.findViewById(R.id.layout_normal);
        if (NullUtil.isNull(mNormalList)) {
            return;
        }
        normalView.setVisibility(View.VISIBLE);
        TextView titleTextView = (TextView) normalView.findViewById(R.id.tv_title);

        String normalString = mContext.getResources().getString(R.string.manual_initial_normal);

        titleTextView.setText(normalString.toUpperCase(Locale.ROOT));
        FullRecyclerView recyclerView = normalView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mNormalAdapter = new ResultDetectionAdapter(mItemIconMap, mNormalList, mContext, false);
        recyclerView.setAdapter(mNormalAdapter);

    }

    private void initHeadView(View view) {
        LinearLayout layoutHead = (LinearLayout) view.findViewById(R.id.layout_head);
        ImageView imageView = (ImageView) layoutHead.findViewById(R.id.id_icon);
        TextView textView = (TextView) layoutHead.findViewById(R.id.count_problem);
        mRestartBtn = (HwButton) layoutHead.findViewById(R.id.btn_restart);
        mRestartColumnLayout = (HwColumnLinearLayout) layoutHead.findViewById(R.id.layout_column_restart);

        // Example: 2 faulty records give the bad icon and the plural string chosen and filled with
        // 2; 0 gives the good icon and the normal text.
        if (mErrorList.size() > 0) {
            imageView.setImageResource(R.drawable.icon_bad_list_test);
            textView.setText(mContext.getResources()
                    .getQuantityString(R.plurals.self_finish_fault, mErrorList.size(), mErrorList.size()));
        } else {
            imageView.setImageResource(R.drawable.icon_good_list_test);
            textView.setText(mContext.getResources()
                    .getString(R.string.dt_mmi_manual_finish_normal));
        }

        mRestartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Starts a fresh quick detection and finishes the current activity, so the new
                    // run replaces this results screen.
                    getActivity().startActivity(new Intent(
                        getActivity(), QuickIntelligentDetectionActivity.class));
                    getActivity().finish();
                } catch (ActivityNotFoundException exception) {
                    Log.e(TAG, "startActivity_error");
                }
            }
        });

    }

    /**
     * The keys match the record names used in this file, such as "charging_mmi" and "charge";
     * names without an entry have no icon in this map.
     */
    private void addData() {
        mItemIconMap.clear();
        mItemIconMap.put("call", R.drawable.icon_list_call);
        mItemIconMap.put("system_performance", R.drawable.icon_list_system);
        mItemIconMap.put("gravity", R.drawable.icon_list_gravity);
        mItemIconMap.put("charge", R.drawable.icon_list_charge);
        mItemIconMap.put("bluetooth", R.drawable.icon_list_bluetooth);
        mItemIconMap.put("wifi", R.drawable.icon_list_wifi);
        mItemIconMap.put("proximity", R.drawable.icon_list_distance);
        mItemIconMap.put("keyboard", R.drawable.icon_list_key);
        mItemIconMap.put("finger_print", R.drawable.icon_list_fingerprint);
        mItemIconMap.put("micro_phone", R.drawable.ic_microphone_gray);
        mItemIconMap.put("nfc", R.drawable.icon_list_nfc);
        mItemIconMap.put("loud_speaker", R.drawable.ic_speaker_gray);
        mItemIconMap.put("telephone_receiver", R.drawable.ic_receiver_gray);
        mItemIconMap.put("finger_touch", R.drawable.icon_list_fingertouch_quick);
        mItemIconMap.put("flash_light", R.drawable.ic_flash_light_gray);
        mItemIconMap.put("front_camera", R.drawable.ic_frontcamera_gray);
        mItemIconMap.put("rear_camera", R.drawable.ic_rearcamera_gray);
        mItemIconMap.put("vibrator", R.drawable.icon_list_vibrator);
        mItemIconMap.put("light", R.drawable.icon_list_light);
        mItemIconMap.put("charging_mmi", R.drawable.icon_list_charging);
        mItemIconMap.put("volume", R.drawable.ic_icon_list_volume);
        mItemIconMap.put("battery_cover", R.drawable.icon_list_battery_cover);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setColumn();
    }

    private void setColumn() {
        // getView() must be non-null here, so this is only valid once the view has been created.
        ColumnUtil.getDisplayMetrics(mContext);
        ColumnUtil.setHwColumnLinearLayout(mContext,
                getView().findViewById(R.id.scrollView), false);
        ColumnUtil.setHwColumnLinearLayout(mContext, mRepairColumnLayout, false);
        ColumnUtil.setHwColumnLinearLayout(mContext, mRestartColumnLayout, false);
        ColumnUtil.setSingleButtonWidth(mRestartBtn);
        // These buttons are null when their section was skipped, and they are passed through as
        // they are.
        ColumnUtil.setSingleButtonWidth(mViewSolutionBtn, true);
        ColumnUtil.setSingleButtonWidth(mDetectBtn, true);
        // Each adapter exists only if its section was built, so each refresh is guarded.
        if (mErrorAdapter != null) {
            mErrorAdapter.notifyDataSetChanged();
        }
        if (mUnDetectAdapter != null) {
            mUnDetectAdapter.notifyDataSetChanged();
        }
        if (mNormalAdapter != null) {
            mNormalAdapter.notifyDataSetChanged();
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_UN_DETECT) {
            List<DetectionRecord> result = QuickDetectionAppStoreProxy.getDetectResult(data);
            // Statuses are copied by name onto the records already shown; returned names that are
            // not in mResultMap are ignored.
            for (DetectionRecord record : result) {
                DetectionRecord shownRecord = mResultMap.get(record.getName());
                if (shownRecord != null) {
                    shownRecord.setStatus(record.getStatus());
                }
            }
            // A faulty "charging_mmi" (status 3) also marks "charge" as faulty, so both land in
            // the faulty list after the re-sort.
            if (mResultMap.get("charging_mmi") != null
                    && mResultMap.get("charging_mmi").getStatus() == 3) {
                DetectionRecord chargeRecord = mResultMap.get("charge");
                if (chargeRecord != null) {
                    chargeRecord.setStatus(3);
                }
            }
            // The records were updated in place, so re-sorting mRecordList and rebuilding the view
            // updates all three sections.
            adjustmentData(mRecordList);
            initView(getView());
        }
    }
}
