/*
 * Shows the result page when self-detection found no fault: a header in its normal state and a
 * question view asking whether the problem was solved. The detect class is read from the arguments
 * in onCreate. It sets the screen-reader title and whether a restart is offered. The inherited
 * mFrom value changes behaviour: 1 may show a restart button, and 2 closes the activity after
 * either answer. In any other case, "unsolved" calls startOtherService.
 */
package com.huawei.hwdetectrepair.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.view.QuestionView;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.hwdetectrepair.ui.FaultHeaderView;
import com.huawei.hwdetectrepair.utils.TitleUtils;

/**
 * <自检未发现故障时显示fragment>
 */
public class NoFaultFragment extends FinishBaseFragment {
    private FaultHeaderView mFaultHeaderView;

    private QuestionView mQuestionView;

    private String mDetectClass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            // Stays null when the argument is absent; it is passed as is to the title and restart
            // helpers.
            if (args.containsKey("detectClass")) {
                mDetectClass = args.getString("detectClass");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity title is set only in screen-reader mode, using a custom title when the
        // detect class has one.
        if (ScreenReaderUtil.getScreenReaderMode(getActivity())) {
            getActivity().setTitle(TitleUtils.isCustomTitle(mDetectClass) ? TitleUtils.getTitleResId(
                getActivity(), mDetectClass) : R.string.self_detect_title_result);
        }
        return inflater.inflate(R.layout.no_fault_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setRingBorder();
        // 显示查看结果页面，结果正常
        mFaultHeaderView = view.findViewById(R.id.header_view);
        mFaultHeaderView.setResultNormal();
        mQuestionView = view.findViewById(R.id.question_view);
        mQuestionView.setClickEvent(new ClickEventImpl());
        setRestartView();
        setColumnModify();
    }

    private void setRestartView() {
        //限制不同页面的Restart按钮的显隐
        if (mFrom == 1) {
            // Whether restart shows depends on the detect class; the click restarts that same
            // class.
            mFaultHeaderView.setShowRestartButton(DetectHelper.isNeedRestartDetect(mDetectClass));
            mFaultHeaderView.setRestartClickListener(view -> restartDetection(mDetectClass));
        } else {
            mFaultHeaderView.setShowRestartButton(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setColumnModify();
    }

    private void setRingBorder() {
        BorderUiUtils.setActionBarPadding(getActivity());
    }

    /**
     * Refreshes display metrics first so the header and buttons are laid out for the current
     * screen size.
     */
    private void setColumnModify() {
        ColumnUtil.getDisplayMetrics(getActivity());
        mFaultHeaderView.refreshView();
        mQuestionView.refreshButton();
    }

    private class ClickEventImpl implements QuestionView.ClickEvent {
        @Override
        public void clickResolveItem() {
            // Both answers report status first and then decide whether to close or continue.
            upLoadStatus("iscomment", "solved");
            if (mFrom == 2) {
                getActivity().finish();
            }
        }

        @Override
        public void clickUnResolveItem() {
            upLoadStatus("iscomment", "unsolved");
            if (mFrom == 2) {
                getActivity().finish();
            } else {
                startOtherService();
            }
        }
    }
}
