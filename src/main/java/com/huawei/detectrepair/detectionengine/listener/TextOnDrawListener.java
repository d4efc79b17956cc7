package com.huawei.detectrepair.detectionengine.listener;

import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * OnDrawListener that aligns the text by its line count
 *
 */
public class TextOnDrawListener implements ViewTreeObserver.OnDrawListener
{
    private static final String TAG = "TextOnDrawListener";

    private static final int SINGLE_LINE = 1;

    private ViewTreeObserver mViewTreeObserver;

    private TextView mTextView;

    private boolean mIsRemove;

    /**
     * Constructors
     *
     * @param textView textview
     * @param isRemove is remove
     */
    public TextOnDrawListener(TextView textView, boolean isRemove)
    {
        // With a null view nothing is registered and onDraw only logs.
        if (textView != null)
        {
            mTextView = textView;
            mIsRemove = isRemove;
            mViewTreeObserver = textView.getViewTreeObserver();
            mViewTreeObserver.addOnDrawListener(this);
        }
    }

    @Override
    public void onDraw()
    {
        if (mTextView == null)
        {
            Log.e(TAG, "textview is null");
            return;
        }
        // Text wrapping to two or more lines is start-aligned; one line, or none before layout, is
        // centered.
        if (mTextView.getLineCount() > SINGLE_LINE)
        {
            mTextView.setGravity(Gravity.START);
        }
        else
        {
            mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // With isRemove the alignment runs only once, on the first draw. A draw listener cannot be
        // removed while the draw is dispatched, so the removal is posted to run after it.
        if (mIsRemove)
        {
            mTextView.post(this::removeListener);
        }
    }

    /**
     * remove listener
     */
    public void removeListener()
    {
        // removeOnDrawListener throws on an observer that is no longer alive.
        if (mViewTreeObserver != null && mTextView != null && mViewTreeObserver.isAlive())
        {
            mViewTreeObserver.removeOnDrawListener(this);
        }
    }
}
