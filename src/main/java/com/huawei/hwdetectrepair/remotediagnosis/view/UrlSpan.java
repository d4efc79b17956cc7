/*
 * A link span drawn in the theme's link color without an underline, whose clicks go with the
 * stored URL to a LinkClickListener instead of opening the link itself.
 */
package com.huawei.hwdetectrepair.remotediagnosis.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;

/**
 * Click to jump link
 *
 */
public class UrlSpan extends URLSpan {
    private LinkClickListener mListener;
    private String mUrl;
    private int mColorValue;

    public UrlSpan(Context context,String url, LinkClickListener listener) {
        super(url);
        this.mUrl = url;
        this.mListener = listener;
        getColor(context);
    }

    private void getColor(Context context) {
        // With a null context no color is resolved and mColorValue keeps its default of 0.
        if (context == null) {
            return;
        }
        TypedValue colorValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.textColorLink, colorValue, true);
        int colorId = colorValue.resourceId;
        mColorValue = context.getResources().getColor(colorId);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // The superclass sets an underline and its own link color first; these two calls replace
        // both.
        ds.setUnderlineText(false);
        ds.setColor(mColorValue);
    }

    @Override
    public void onClick(View widget) {
        // super.onClick is never called, so clicking does nothing without a listener.
        if (mListener != null) {
            mListener.onClick(widget, mUrl);
        }
    }
}
