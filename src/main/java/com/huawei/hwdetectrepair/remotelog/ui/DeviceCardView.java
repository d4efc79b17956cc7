/*
 * Shows devices as a vertical list of radio-button rows. setDeviceList rebuilds every row and maps
 * each row's button to its DeviceInfo. A click looks up the clicked device, checks only the
 * buttons whose device ID matches it, and writes the same flag back into each DeviceInfo, so
 * holders of the list see the selection.
 */
package com.huawei.hwdetectrepair.remotelog.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.remotelog.R;
import com.huawei.hwdetectrepair.remotelog.bean.DeviceInfo;
import com.huawei.hwdetectrepair.remotelog.utils.DeviceInfoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 展示多机位设备列表
 */
public class DeviceCardView extends LinearLayout {
    private static final int DEFAULT_SIZE = 4;

    private Context mContext;

    /**
     * Filled by setDeviceList; dealWithClick uses it to find the clicked device and to reach every
     * other row.
     */
    private Map<RadioButton, DeviceInfo> mButtonMap = new HashMap<>(DEFAULT_SIZE);

    public DeviceCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        setOrientation(VERTICAL);
    }


    /**
     * 设置设备列表
     *
     * @param deviceList 设备列表
     */
    public void setDeviceList(List<DeviceInfo> deviceList) {
        // Clearing the views and the map together keeps the map in step with the rows shown. An
        // empty list leaves the card empty.
        removeAllViews();
        mButtonMap.clear();

        for (int i = 0; i < deviceList.size(); i++) {
            final View deviceView = View.inflate(mContext, R.layout.device_item_layout, null);

            View lineView = deviceView.findViewById(R.id.divider_line);
            // The last row hides its divider. With three devices, rows 0 and 1 show it and row 2
            // does not. INVISIBLE still keeps the divider's space.
            lineView.setVisibility(i == deviceList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
            ColumnUtil.getDisplayMetrics(mContext);

            ColumnUtil.setHwColumnListDividerLayout(lineView, false);

            DeviceInfo info = deviceList.get(i);
            RadioButton radioButton = deviceView.findViewById(R.id.radio);
            mButtonMap.put(radioButton, info);
            int drawable = DeviceInfoUtils.getDeviceDrawable(info.getDeviceType());
            ((ImageView) deviceView.findViewById(R.id.img_this_device)).setImageResource(drawable);
            ((TextView) deviceView.findViewById(R.id.tv_device)).setText(info.getDeviceName());
            // The initial check state comes from each DeviceInfo, so several rows or none may
            // start checked until the first click.
            radioButton.setChecked(info.isSelected());
            radioButton.setTag(info);
            radioButton.setOnClickListener(view -> dealWithClick(radioButton));
            addView(deviceView);
        }
    }

    /**
     * dealWithClick
     *
     * @param radioButton 点击的按钮
     */
    private void dealWithClick(RadioButton radioButton) {
        DeviceInfo deviceInfo = mButtonMap.getOrDefault(radioButton, null);
        if (deviceInfo == null) {
            return;
        }

        String selectedId = deviceInfo.getDeviceId();
        for (Map.Entry<RadioButton, DeviceInfo> entry : mButtonMap.entrySet()) {
            RadioButton button = entry.getKey();
            DeviceInfo info = entry.getValue();
            // Matches by device ID, not by object, so entries that share an ID are checked
            // together.
            boolean isSame = info.getDeviceId().equals(selectedId);
            button.setChecked(isSame);
            info.setSelected(isSame);
        }
    }
}
