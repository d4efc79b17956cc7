/*
 * A header showing a result icon, a title and a restart button, inflated from fault_header_view.
 * The constructors chain into init(), which binds the three child views and then lays them out
 * through refreshView(). A configuration change repeats that layout step. Callers then set either
 * a fault count or the normal state, and control the restart button's listener and visibility.
 */
package com.huawei.hwdetectrepair.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.hwdetectrepair.R;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

public class FaultHeaderView extends LinearLayout {

    private TextView mTextView;
    private HwButton mRestartBtn;
    private ImageView mImageView;

    public FaultHeaderView(Context context) {
        this(context, null);
    }

    public FaultHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaultHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 导入布局
        inflate(getContext(), R.layout.fault_header_view, this);
        mImageView = findViewById(R.id.img);
        mTextView = findViewById(R.id.fault_title_tv);
        mRestartBtn = findViewById(R.id.restart_btn);
        // refreshView must run after the findViewById calls, because it works on mTextView and
        // mRestartBtn.
        refreshView();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshView();
    }

    /**
     * 根据点分辨率或相关配置调整view
     */
    public void refreshView() {
        ColumnUtil.getDisplayMetrics(getContext());
        // 设置文字对齐方式
        ColumnUtil.setHwColumnLinearLayout(mTextView, false);
        // 设置按钮宽度
        ColumnUtil.setSingleButtonWidth(mRestartBtn);
    }

    /**
     * 设置异常数目
     *
     * @param count 异常数
     */
    public void setCount(int count) {
        // A count of zero shows the normal icon; any other count shows the faulty one.
        if (count == 0) {
            mImageView.setImageResource(R.drawable.detect_result_ic_normal);
        } else {
            mImageView.setImageResource(R.drawable.detect_result_ic_faulty);
        }
        // count is both the quantity that selects the plural form and the format argument, so 3
        // picks the form for 3 and inserts 3 into it.
        String repair = mTextView.getResources()
                .getQuantityString(R.plurals.self_there_are, count, count);
        mTextView.setText(repair);
    }

    /**
     * 无故障
     */
    public void setResultNormal() {
        mImageView.setImageResource(R.drawable.detect_result_ic_normal);
        mTextView.setText(R.string.self_finish_normal);
    }

    public void setRestartClickListener(final OnClickListener onClickListener) {
        mRestartBtn.setOnClickListener(onClickListener);
    }

    public void setShowRestartButton(boolean isShowRestart) {
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the header does
        // not shift when the button is hidden.
        mRestartBtn.setVisibility(isShowRestart ? VISIBLE : INVISIBLE);
    }
}
