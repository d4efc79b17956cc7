/*
 * Shows the heating-app detail screen. On attach it copies the app list from
 * DailyThermalDataLoader into mLists. On view creation it sets the action title through the host's
 * ActivityCallback and wires a divided RecyclerView to a ThermalDetailAdapter over that same list.
 * Column layout is applied to the root once the view is built and again on each configuration
 * change.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.thermal;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.temperature.DailyThermalDataLoader;
import com.huawei.detectrepair.detectionengine.detections.function.temperature.view.ActivityCallback;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;

import java.util.ArrayList;
import java.util.List;

public class ThermalDetailFragment extends Fragment {
    private static final String TAG = "ThermalDetectionFragment";
    private RecyclerView mThermalDetailList;
    private List<HeatingApp> mLists = new ArrayList<>();
    private Context mContext;
    private ActivityCallback mActivityCallback;
    private View mView;
    private LinearLayout mRootLayout;

    @Override
    public void onAttach(Context context) {
        mContext = context;
        // The host is kept as ActivityCallback only if it implements it; onCreateView calls
        // mActivityCallback without a null check, so the host must implement the interface.
        if (context instanceof ActivityCallback) {
            mActivityCallback = (ActivityCallback) context;
        }
        super.onAttach(context);
        // Clearing before adding means a second attach replaces the entries instead of appending
        // duplicates.
        mLists.clear();
        mLists.addAll(DailyThermalDataLoader.getInstance().getThermalAppDetailList(mContext, -2));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_thermal_detail, container, false);
        mActivityCallback.setActionTitle(mContext.getString(R.string.temperature_cause));
        // initView must run after mView is inflated, because it looks up child views in it.
        initView();
        return mView;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // A new width or orientation needs the column layout recomputed for the root layout.
        setColumn();
    }

    private void initView() {
        mRootLayout = mView.findViewById(R.id.root_layout);
        mThermalDetailList = mView.findViewById(R.id.thermal_detail_list);
        updateHeatingApplicationRecyclerViewData();
        // setColumn runs after mRootLayout is found, since it lays out that view.
        setColumn();
    }

    private void setColumn() {
        // Display metrics are queried through ColumnUtil before the column layout is applied to
        // the root.
        ColumnUtil.getDisplayMetrics(mContext);
        ColumnUtil.setHwColumnLinearLayout(mContext, mRootLayout, false);
    }

    private void updateHeatingApplicationRecyclerViewData() {
        mThermalDetailList.setLayoutManager(new LinearLayoutManager(mContext));
        DividerItemDecoration decor = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        decor.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.recycler_divider));
        mThermalDetailList.addItemDecoration(decor);
        // The adapter is given mLists itself, the list filled in onAttach.
        ThermalDetailAdapter mAdapter = new ThermalDetailAdapter(mContext, mLists);
        mThermalDetailList.setAdapter(mAdapter);
    }

}
