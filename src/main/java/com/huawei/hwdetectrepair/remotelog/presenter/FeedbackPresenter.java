package com.huawei.hwdetectrepair.remotelog.presenter;

import android.content.Intent;

import com.huawei.hwdetectrepair.remotelog.bean.DeviceInfo;

import java.util.List;

/**
 * 远程日志主要功能接口
 */
public interface FeedbackPresenter {
    /**
     * 进入远程日志，初始化状态
     *
     * @param intent intent数据
     */
    void onCreate(Intent intent);

    /**
     * newIntent
     *
     * @param intent intent
     */
    void onNewIntent(Intent intent);

    /**
     * 开始远程日志
     */
    void startFeedback();

    /**
     * 多机位收集日志
     *
     * @param collectList 收集列表
     */
    void collectMultiLog(List<DeviceInfo> collectList);

    /**
     * 多机位上传日志
     *
     * @param uploadList 多机位上传列表
     */
    void uploadMultiLog(List<DeviceInfo> uploadList);

    /**
     * 点击隧道
     *
     * @param isConnected isConnected
     * @param isLogPrapared isLogPrapared
     */
    void onHiViewTunnelClick(boolean isConnected, boolean isLogPrapared);

    /**
     * 点击重新打开远程日志
     */
    void tryAgain();

    /**
     * 退出远程日志页面，关闭远程日志与隧道之间的通信
     */
    void closeFeedbackMode();

    /**
     * 去日志列表页面
     */
    void toLogViewActivity();

    /**
     * onBackPressed
     */
    void onBackPressed();

    /**
     * onDestroy
     */
    void onDestroy();

    /**
     * onResume
     */
    void onResume();
}
