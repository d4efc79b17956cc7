/*
 * Base for remote-log presenters. It holds the context, view, model, a database manager and
 * SharedPreferences that subclasses share, and leaves every FeedbackPresenter method for them to
 * implement.
 */
package com.huawei.hwdetectrepair.remotelog.presenter.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hwdetectrepair.remotelog.database.DatabaseManager;
import com.huawei.hwdetectrepair.remotelog.model.FeedbackModel;
import com.huawei.hwdetectrepair.remotelog.presenter.FeedbackPresenter;
import com.huawei.hwdetectrepair.remotelog.view.FeedbackView;

/**
 * 日志处理抽象类
 */
abstract class FeedbackPresnterAbstract implements FeedbackPresenter {
    static final String KEY_IDEBUG = "idebug";

    /**
     * 关闭调试模式
     */
    static final int CLOSE_DEBUG = 0;

    static final String KEY_SHOW_BUTTON = "show_button";

    /**
     * 显示搜集日志按钮
     */
    static final int BUTTON_SHOW = 1;

    Context mContext;

    FeedbackView mFeedbackView;

    FeedbackModel mFeedbackModel;

    DatabaseManager mDatabaseManager;

    /**
     * Not assigned by the constructor, so it stays null until something else sets it.
     */
    SharedPreferences mSharedPreferences;

    FeedbackPresnterAbstract(Context context, FeedbackView feedbackView, FeedbackModel model) {
        mContext = context;
        mFeedbackView = feedbackView;
        mFeedbackModel = model;
        // Each presenter instance creates its own DatabaseManager here instead of receiving one
        // from outside.
        mDatabaseManager = new DatabaseManager(true);
    }
}
