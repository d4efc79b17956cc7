package com.huawei.detectrepair.detectionengine.detections.function.temperature.view;

import androidx.fragment.app.Fragment;

import com.huawei.detectrepair.detectionengine.detections.interaction.consumption.AppConsumption;

import java.util.List;

/**
 * 提供页面交互接口
 */
public interface ActivityCallback {
    /**
     * 跳转界面
     *
     * @param fragment 要展示的fragment
     */
    void changeFragment(Fragment fragment);

    /**
     * 返回优化的应用信息
     *
     * @return 优化的应用信息
     */
    List<AppConsumption> getApplicationBean();

    /**
     * 保存优化的应用信息
     *
     * @param applications 应用数据
     */
    void saveApplicationBean(List<AppConsumption> applications);

    /**
     * 设置标题
     *
     * @param title 标题
     */
    void setActionTitle(String title);

    /**
     * 关闭页面
     */
    void activityFinish();

    /**
     * 回调结果
     */
    void callBackResult();

    /**
     * 启动其他服务
     */
    void startOtherService();

    /**
     * 公共上报相关逻辑
     *
     * @param item      用户操作
     * @param eventType 事件类型
     */
    void commonUpload(String item, String eventType);
}
