package com.huawei.diagnosis.pluginsdk;

import android.content.Context;

/**
 * 自定义fragment来结合化显示需要继承此接口
 *
 */

public interface IFragmentState {
    /**
     * 获取自定义fragment界面最小高度
     *
     * @param context 上下文
     * @return 最小高度
     */
    int getContentMinHeight(Context context);

    /**
     * 设置fragment初始化的状态
     *
     * @param fragmentState 显示状态
     */
    void setInitState(int fragmentState);

    /**
     * 设置检测fragment界面的结果监听器
     *
     * @param resultListener 监听器
     */
    void setDetectResultListener(DetectResultListener resultListener);
}
