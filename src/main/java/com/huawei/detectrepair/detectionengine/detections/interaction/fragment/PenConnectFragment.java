/*
 * Checks that a stylus is connected over Bluetooth and identifies it by its firmware version, and
 * in one mode also by its serial number. A click disconnects the pen, then after one second starts
 * the reply timer and runs connect. connect hands the listener either mBluetoothDevice, when its
 * name is not PEN_MODEL_NAME, or each bonded device that reports itself connected. Replies reach
 * notifyData: version text containing PEN_CD54 passes, or first triggers a serial-number query
 * when getDetecFlag returns 2. Failures stop the timer and show a dialog that either records a
 * failure and ends detection or resets the screen for another try.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.utils.StylusPenUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * 触控笔连接状态检测
 *
 */
public class PenConnectFragment extends PenDetectionBaseFragment {
    private static final String TAG = "PenConnectFragment";
    private static final String PEN_MODEL_NAME = "M-Pencil";
    private static final long DELAY_TIME_ONE_THROUSANDS_MILLISECOND = 1000;
    private static final String PEN_CD54 = "CD54";
    private static final String INVOKE_JUDGE_DEVICE_CONNECTED = "isConnected";
    private static final int DETECT_STATE_UNDETECT = -1;
    private static final int DETECT_STATE_FAIL = 3;

    @Override
    public void initLayout() {
        mBtnOperate.setText(R.string.pen_connected);
        mTvOperate.setText(R.string.pen_connect_operate);
        mTvRemark.setText(R.string.pen_connect_remark);
        mIvGuide.setImageResource(R.drawable.ic_pen_connect);
        // With detection flag 2, an ignore button is shown that ends detection with state -1.
        if (mPenDetectionListener.getDetecFlag() == 2) {
            mBtnIgnore.setVisibility(View.VISIBLE);
            mBtnIgnore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPenDetectionListener.completeDetection(DETECT_STATE_UNDETECT);
                }
            });
        }
    }

    @Override
    public void notifyData(byte[] data) {
        if (data == null) {
            Log.e(TAG, "notifyData length is unavailable");
            showDialog();
            return;
        }
        if (data.length < 3) {
            Log.e(TAG, "notifyData length is unavailable");
            showDialog();
            return;
        }
        // Replies whose first byte is not 44, or whose third byte is 127, are dropped without a
        // dialog, and the timer keeps running.
        if (data[0] != 44 || data[2] == 127) {
            mIsClickBtn = false;
            return;
        }
        // data[1] selects the reply: 6 for the firmware version and 4 for the serial number.
        // data[3] holds the payload length, which is checked later.
        if (data[1] == 6 && data.length > 3) {
            parsePenFirmwareVersion(data);
        } else if (data[1] == 4 && data.length > 3) {
            parsePenSn(data);
        } else {
            Log.i(TAG, "notify other");
        }
        mIsClickBtn = false;
    }

    @Override
    public void onClick() {
        // Clicks are ignored while mIsClickBtn is set; it is cleared after each handled reply and
        // in showDialog.
        if (mIsClickBtn) {
            return;
        }
        mIsLoading = true;
        mTvOperate.setText(R.string.self_result_checking);
        mTvRemark.setVisibility(View.GONE);
        mBtnLl.setVisibility(View.GONE);
        // The one-second delay separates the disconnect from the timer start and connect, which
        // both run on this thread's looper.
        StylusPenUtil.disconnect();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPenNotifyTimer();
                connect();
            }
        }, DELAY_TIME_ONE_THROUSANDS_MILLISECOND);
    }

    @Override
    public void notifyTimeout() {
        // The base handling runs first; after a pass nothing more happens, otherwise the dialog
        // offers a retry or a failure.
        super.notifyTimeout();
        if (mIsDetectionPass) {
            return;
        }
        showDialog();
    }

    @Override
    public void fragmentPowerKeyDown() {
        // The power key has no effect here beyond a log entry.
        Log.i(TAG, "powerKeyDown");
    }

    private void connect() {
        // A known device whose name is not PEN_MODEL_NAME is used directly and the bonded list is
        // skipped. A null device, or one with that name, falls through to the search.
        if (!NullUtil.isNull(mBluetoothDevice) && !PEN_MODEL_NAME.equals(mBluetoothDevice.getName())) {
            mPenDetectionListener.onMacRead(mBluetoothDevice.getAddress(), mBluetoothDevice);
            return;
        }
        Set<BluetoothDevice> setDevice =
            BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        if (setDevice == null) {
            showDialog();
            return;
        }
        if (setDevice.isEmpty()) {
            Log.i(TAG, "not bonded devices ");
            showDialog();
            return;
        }
        Log.i(TAG, "set count = " + setDevice.size());
        boolean isFind = false;
        for (BluetoothDevice device : setDevice) {
            // isConnected is called by reflection, and only a Boolean true result counts; anything
            // else skips the device.
            Object ret = CompatUtils.invokeMethod(INVOKE_JUDGE_DEVICE_CONNECTED, device, null);
            if (ret instanceof Boolean && (boolean) ret && !NullUtil.isNull(device)
                && !NullUtil.isNull(device.getAddress())) {
                // The loop does not stop at the first match, so every connected bonded device is
                // passed to onMacRead.
                isFind = true;
                mPenDetectionListener.onMacRead(device.getAddress(), device);
            }
        }
        if (!isFind) {
            showDialog();
        }
    }

    private void parsePenFirmwareVersion(byte[] data) {
        if (!isPayloadLengthValid(data)) {
            Log.e(TAG, "notifyData length is unavailable");
            showDialog();
            return;
        }
        // The payload starts at byte 4 and its length comes from data[3], already bounded by
        // isPayloadLengthValid, so wrap stays inside the array.
        ByteBuffer buffer = ByteBuffer.wrap(data, 4, (int) data[3]);
        String version = StandardCharsets.UTF_8.decode(buffer).toString();
        if (version.isEmpty()) {
            showDialog();
            return;
        }
        // Versions without PEN_CD54 are reported as unsupported and the screen is reset; no
        // failure is recorded.
        if (version.contains(PEN_CD54)) {
            cancelPenNotifyTimer();
            // Flag 2 adds a serial-number query with a restarted timer, and its reply finishes the
            // check through parsePenSn.
            if (mPenDetectionListener.getDetecFlag() == 2) {
                startPenNotifyTimer();
                mCurrentInstruction = StylusPenUtil.DATA_QUERY_SN;
                StylusPenUtil.writeData(StylusPenUtil.DATA_QUERY_SN);
            } else {
                detectSuccess();
            }
        } else {
            showUnsupportDialog();
            resetTipsView();
        }
    }

    private boolean isPayloadLengthValid(byte[] data) {
        int length = data[3];
        // data[3] is a signed byte, so values above 127 read as negative and are rejected. For
        // example, a length of 5 needs at least 9 bytes in data.
        return length >= 0 && length <= data.length - 4;
    }

    private void parsePenSn(byte[] data) {
        if (!isPayloadLengthValid(data)) {
            Log.e(TAG, "notifyData length is unavailable");
            showDialog();
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data, 4, (int) data[3]);
        // The serial text is trimmed before it is checked and saved.
        String sn = String.valueOf(StandardCharsets.UTF_8.decode(buffer)).trim();
        if (NullUtil.isNull(sn)) {
            showDialog();
            return;
        }
        mPenDetectionListener.savePenSn(sn);
        detectSuccess();
    }

    /**
     * The dialog is built once and reused. The pen_connected button records result 1 for the
     * connect item and completes with state 3; the pen_disconnected button only restores the
     * prompt so the user can click again.
     */
    private void showDialog() {
        mIsClickBtn = false;
        cancelPenNotifyTimer();
        if (!NullUtil.isNull(mDialog)) {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        } else {
            mDialog = new AlertDialog.Builder(mContext).setMessage(R.string.pen_connect_dialog_msg)
                .setNegativeButton(R.string.pen_connected, (dialog, which) -> {
                    mDialog.dismiss();
                    mPenDetectionListener.saveDdtResultSaver("850001001",
                        "550001001", 1);
                    mPenDetectionListener.completeDetection(DETECT_STATE_FAIL);
                })
                .setNeutralButton(R.string.pen_disconnected, (dialog, which) -> {
                    mDialog.dismiss();
                    resetTipsView();
                })
                .create();
            mDialog.show();
        }
    }

    /**
     * Undoes the checking text and the hidden controls that onClick set.
     */
    private void resetTipsView() {
        mTvOperate.setText(R.string.pen_connect_operate);
        mTvRemark.setVisibility(View.VISIBLE);
        mBtnLl.setVisibility(View.VISIBLE);
        mIsLoading = false;
    }

    private void detectSuccess() {
        // The pass is marked first so that a later notifyTimeout returns early.
        mIsDetectionPass = true;
        mPenDetectionListener.replaceFragment();
    }

    @Override
    public void setRemoteDetectionName() {
        mRemoteDetectionName = "pen_bluetooth";
    }
}
