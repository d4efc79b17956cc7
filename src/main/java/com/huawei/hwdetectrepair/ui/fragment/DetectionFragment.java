/*
 * Serves as the base fragment for detection screens. When attached, it gets a transaction ID,
 * keeps it in mTransactionId and writes it to the private "count_fault" preferences under
 * "transaction_id". Once its view exists, it reapplies the saved language and asks the bound
 * DmPresenter to load configuration; attachPresenter must therefore be called before
 * onViewCreated, or only an error is logged. Subclasses set the start and end times, which
 * uploadDetectResult and getDataBundle send along with the transaction ID. onDestroy tells the
 * presenter that this UI is gone.
 */
package com.huawei.hwdetectrepair.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.LanguageUtil;
import com.huawei.hwdetectrepair.config.CommitResultEntity;
import com.huawei.hwdetectrepair.config.CommitResultTask;
import com.huawei.hwdetectrepair.ui.DetectionUi;
import com.huawei.hwdetectrepair.ui.presenter.DmPresenter;

public abstract class DetectionFragment extends Fragment implements DetectionUi {
    private static final String TAG = "DetectionFragment";

    private static final String TRANSACTION_ID = "transaction_id";

    private static final String COUNT_FAULT = "count_fault";

    private String mTransactionId;

    /**
     * Package-private and set only through attachPresenter; while it is null, no configuration
     * load is started and no destroy callback is sent.
     */
    DmPresenter mPresenter;

    private String mStartTime;

    private String mEndTime;

    /**
     * 绑定依赖的DmPresenter对象
     *
     * @param mPresenter DmPresenter对象
     */
    public void attachPresenter(DmPresenter mPresenter) {
        this.mPresenter = mPresenter;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An empty result from getDetectNumber leaves the ID null, and that null is still written
        // to preferences by the next line.
        mTransactionId = Utils.getDetectNumber(0).orElse(null);
        saveTransactionId(TRANSACTION_ID, mTransactionId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A ManualFragment subclass skips both the language reapply and the configuration load.
        if (this instanceof ManualFragment) {
            return;
        }
        // The saved language is applied before configuration loading starts.
        changeLanguage();
        if (mPresenter != null) {
            Log.i(TAG, "onViewCreated, start to trigger configuration loading");
            mPresenter.loadConfig();
        } else {
            Log.e(TAG, " mPresenter=null,do not trigger detection");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDetectUiDestroyed(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The saved language is also reapplied on every pause.
        changeLanguage();
    }

    /**
     * @param tag 点击按钮状态标志
     * @param userAdvice 意见建议编写内容
     */
    protected void uploadDetectResult(String tag, String userAdvice) {
        CommitResultEntity entity = new CommitResultEntity();
        entity.setTag(tag);
        entity.setTransId(mTransactionId);
        entity.setOperate("1");
        entity.setType("1");
        entity.setDetectionStartDate(mStartTime);
        entity.setDetectionEndDate(mEndTime);
        if ("iscomment".equalsIgnoreCase(tag) || userAdvice != null) {
            entity.setUseradvice(userAdvice);
        }
        // For "notiscomment", the entity also points at self_test_result.xml in the parameters log
        // directory.
        if ("notiscomment".equalsIgnoreCase(tag)) {
            entity.setFileName("self_test_result.xml");
            entity.setFilePath(ParametersUtils.getLogFileDir()
                    + Constants.SEPARATOR + "self_test_result.xml");
        }
        // The advice is set here whatever the tag is, so a null userAdvice is also written into
        // the entity.
        entity.setUseradvice(userAdvice);
        CommitResultTask task = new CommitResultTask(BaseApplication.getAppContext());
        task.commitResultUpload(entity);
    }

    /**
     * 获取上报数据
     *
     * @return 返回上报数据
     */
    protected Bundle getDataBundle() {
        // Holds the same kind of data that uploadDetectResult puts in its entity, but fixed to the
        // "notiscomment" case: the result file is attached, the advice is null and detect_type is
        // 0.
        Bundle bundle = new Bundle();
        bundle.putString("TransactionId", getTransactionId());
        bundle.putString("type", "1");
        bundle.putString("operate", "1");
        bundle.putString("tag", "notiscomment");
        bundle.putString("filename", "self_test_result.xml");
        bundle.putString("FILE_PATH", ParametersUtils.getLogFileDir()
                + Constants.SEPARATOR + "self_test_result.xml");
        bundle.putString("UserAdvice", null);
        bundle.putInt("detect_type", 0);
        bundle.putString("DetectionDate", getStartTime());
        bundle.putString("DetCloseDate", getEndTime());
        return bundle;
    }

    /**
     * 保存TransactionId
     *
     * @param key 文件TRANSACTION_ID
     * @param value mTransactionId
     */
    public void saveTransactionId(String key, String value) {
        // getContext() needs an attached fragment; onAttach calls this after super.onAttach, so
        // the context is available there. commit() writes synchronously.
        SharedPreferences sharedPreferences =
                getContext().getSharedPreferences(COUNT_FAULT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The language is applied only when both the language and country codes are non-empty.
     * getActivity() must be non-null, so call this only while attached.
     */
    private void changeLanguage() {
        Log.i(TAG, "DetectionFragment changeLanguage");
        SharedPreferences preferences =
                getActivity().getSharedPreferences("languageConfig",
                        Context.MODE_PRIVATE);
        if (null != preferences) {
            String langCode = preferences.getString("langCode", "");
            String countryCode = preferences.getString("countryCode", "");
            if (!TextUtils.isEmpty(langCode) && !TextUtils.isEmpty(countryCode)) {
                LanguageUtil.changeLanguage(getActivity(), langCode, countryCode, null);
            }
        }
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

}
