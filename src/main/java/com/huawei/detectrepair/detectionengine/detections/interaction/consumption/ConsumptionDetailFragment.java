/*
 * Builds the consumption detail page. The host activity, reached through ActivityCallback,
 * supplies the AppConsumption list, and each app becomes a ConsumptionRecord. Its entries are the
 * hours with screen-on drain, newest first, each carrying a percentage and reason labels derived
 * from DubaiAppDetailRearrange. onCreateView sets the title, builds the records in initData and
 * only then hands them to ConsumptionDetailAdapter in initView, while configuration changes
 * reapply the column layout.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.consumption;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.temperature.view.ActivityCallback;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Consumption Detail Page
 */
public class ConsumptionDetailFragment extends Fragment {
    private static final int INIT_SIZE = 10;

    private static final double PERCENT_UNIT = 100.0;

    private List<ConsumptionRecord> recordBeanList;

    private ActivityCallback mActivityCallback;

    private Context mContext;

    private View mView;

    private RecyclerView mConsumptionDetailList;

    private LinearLayout mRootLayout;

    private DubaiAppDetailRearrange powerRearrange;

    @Override
    public void onAttach(Context context) {
        mContext = context;
        // Only a host that implements ActivityCallback sets mActivityCallback. onCreateView and
        // initData use it without a check, so the host must implement it.
        if (mContext instanceof ActivityCallback) {
            mActivityCallback = (ActivityCallback) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on mContext from onAttach, which runs before onCreate.
        powerRearrange = DubaiAppDetailRearrange.getInstance(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_consumption_detail, container, false);
        mActivityCallback.setActionTitle(mContext.getString(R.string.consumption_power_reason));
        // initData must run before initView, because the adapter is built from recordBeanList.
        initData();
        initView();
        return mView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setColumn();
    }

    private void initData() {
        List<AppConsumption> appConsumptionList = mActivityCallback.getApplicationBean();
        // With no data, recordBeanList stays null and the adapter receives null.
        if (NullUtil.isNull(appConsumptionList)) {
            return;
        }
        recordBeanList = new ArrayList<>(INIT_SIZE);
        for (AppConsumption appConsumption : appConsumptionList) {
            List<DetailBean> detailBeans = new ArrayList<>(INIT_SIZE);
            // Keys are hour strings. Hours with a screen-on level of zero get no entry.
            appConsumption.getAppRunning().forEach((date, items) -> {
                int consumption = items.getScreenOnLevel();
                if (consumption == 0) {
                    return;
                }
                DetailBean bean = powerRearrange.countAppDetail(appConsumption.getPkgName(), date);
                // countAppDetail supplies the reason flags, and the power is set to this hour's
                // screen-on level.
                bean.setPower(items.getScreenOnLevel());
                detailBeans.add(bean);
            });

            // date desc Sort
            List<DetailBean> detailBeanResult = detailBeans.stream()
                    .sorted(Comparator.comparing(DetailBean::getDate).reversed())
                    .collect(Collectors.toList());
            initConsumptionData(appConsumption, detailBeanResult);
        }
    }

    private void initConsumptionData(AppConsumption appConsumption, List<DetailBean> detailBeanResult) {
        ConsumptionRecord record = new ConsumptionRecord();
        record.setApkName(appConsumption.getDisplayName(mContext));
        record.setPkgName(appConsumption.getPkgName());
        record.setUseTime(appConsumption.getUseTime());
        List<ConsumptionRecord.PowerConsumption> powerConsumptionList = new ArrayList<>(INIT_SIZE);
        for (DetailBean ddb : detailBeanResult) {
            ConsumptionRecord.PowerConsumption powerConsumption = new ConsumptionRecord.PowerConsumption();
            // Entries with zero power are skipped.
            if (ddb.getPower() == 0) {
                continue;
            }
            // Power is treated as a percentage: 12 becomes 0.12 and is formatted as 12% in the
            // default locale.
            String power = NumberFormat.getPercentInstance().format(ddb.getPower() / PERCENT_UNIT);
            powerConsumption.setPowerConsumption(getString(R.string.normal_power_consumption, power));
            // Reformats the yyyy-MM-dd HH key for display, so hour 14 of a day shows as MM/dd
            // 14:00.
            String timeFormat = DateUtil.dateLongToStr(DateUtil.dateToStamp(ddb.getDate(), "yyyy-MM-dd HH"),
                    "MM/dd HH:00");
            powerConsumption.setTime(timeFormat);
            List<String> list = new ArrayList<>(INIT_SIZE);
            // Labels are added in a fixed order: brightness, CPU, GPS, camera, data traffic, long
            // use time.
            if (ddb.isBrightnessFlag()) {
                list.add(mContext.getString(R.string.screen_highlighting));
            }
            if (ddb.isCpuFlag()) {
                list.add(mContext.getString(R.string.cpu_high_load));
            }
            if (ddb.isGpsFlag()) {
                list.add(mContext.getString(R.string.frequent_use_gps));
            }
            if (ddb.isCameraFlag()) {
                list.add(mContext.getString(R.string.frequent_use_camera));
            }
            if (ddb.isModemFlag()) {
                list.add(mContext.getString(R.string.use_data_traffic_too_much));
            }
            if (ddb.isUseTime()) {
                list.add(mContext.getString(R.string.long_use_time));
            }
            powerConsumption.setPowerConsumptionRecordList(list);
            powerConsumptionList.add(powerConsumption);
        }
        record.setPowerConsumptionList(powerConsumptionList);
        // Each app adds exactly one record, even when it has no power entries; the adapter then
        // shows the row with nothing to expand.
        recordBeanList.add(record);
    }

    private void initView() {
        mRootLayout = mView.findViewById(R.id.root_layout);
        mConsumptionDetailList = mView.findViewById(R.id.consumption_detail_list);
        updateRecyclerViewData();
        setColumn();
    }

    private void setColumn() {
        // Display metrics are read first so that the column layout uses the current display, which
        // matters after a configuration change.
        ColumnUtil.getDisplayMetrics(mContext);
        ColumnUtil.setHwColumnLinearLayout(mContext, mRootLayout, false);
    }

    private void updateRecyclerViewData() {
        mConsumptionDetailList.setLayoutManager(new LinearLayoutManager(mContext));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                mContext, DividerItemDecoration.VERTICAL);
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.recycler_divider);
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable);
        }
        mConsumptionDetailList.addItemDecoration(dividerItemDecoration);
        ConsumptionDetailAdapter mConsumptionDetailAdapter = new ConsumptionDetailAdapter(mContext, recordBeanList);
        mConsumptionDetailList.setAdapter(mConsumptionDetailAdapter);
    }
}
