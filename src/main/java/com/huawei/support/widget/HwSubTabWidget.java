package com.huawei.support.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.support.graphic.effect.engine.HwBlurEngine;
import com.huawei.support.widget.hwsubtab.R;

/**
 * HwSubTabWidget is a class which is able to contain more than two subtabs.
 * This class uses HwSubTabViewContainer and views provided by developers to display,
 * and maintains the selection status of the development tab locally. Outside the class,
 * developers can use api to maintain tab subtabs, or register callbacks the monitor tab
 * subtabs selection changes.
 */
public class HwSubTabWidget extends LinearLayout {
    /**
     * Interface definition for a callback to be invoked when a subtab in this enclosing widget
     * is selected or unselected.
     */
    public interface SubTabListener {
        /**
         * Reports that the subtab specified by supplied parameters has been selected. After this
         * method is called, application can perform appropriate actions, such as load or display
         * function which is associated with it.
         *
         * @param subTab    The subtab that was selected.
         * @param transaction Handle of an active fragment transaction.
         */
        void onSubTabSelected(SubTab subTab, FragmentTransaction transaction);

        /**
         * Reports that the subtab specified by supplied parameters has been unselected. After this
         * method is called, application can perform appropriate actions, such as gc(garbage collection)
         * or hide function which is associated with it.
         *
         * @param subTab        The subtab that was unselected.
         * @param transaction   Handle of an active Fragment transaction.
         */
        void onSubTabUnselected(SubTab subTab, FragmentTransaction transaction);

        /**
         * Reports that the subtab specified by supplied parameters has been selected after already being
         * selected without selecting others in the meantime. After this method is called, application
         * can perform appropriate actions, such as forward operation like tab selected action.
         *
         * @param subTab        The subtab that was reselected.
         * @param transaction   Handle of an active Fragment transaction.
         */
        void onSubTabReselected(SubTab subTab, FragmentTransaction transaction);
    }

    /**
     * Click listener that marks the clicked subtab view as selected and selects its SubTab.
     */
    private class SubTabClickListener implements OnClickListener {
        @Override
        public void onClick(final View view) {
            // setClickable only sets this flag. While it is false, tab clicks do nothing and no
            // selection callbacks fire.
            if (!mIsClickable) {
                return;
            }
            int tabCount = mSubTabContentView.getChildCount();
            for (int i = 0; i < tabCount; i++) {
                View child = mSubTabContentView.getChildAt(i);
                // This marks only the clicked child as selected, so the strip's selected state
                // matches the click before the SubTab callbacks run.
                child.setSelected(child == view);
                if (child == view) {
                    int lastPos = mLastPos;
                    // A selection made in code through setSubTabSelected leaves mIsSetSubTab set
                    // and remembers the earlier index in mLastSubTab. The first click after that
                    // consumes the flag.
                    if (mIsSetSubTab && (mLastSubTab != -1)) {
                        lastPos = mLastSubTab;
                    }
                    mIsSetSubTab = false;
                    mLastPos = i;
                    // The indicator animates to the clicked index before select() changes
                    // mSelectedSubTab and calls the listeners.
                    mSubTabContainer.animateToTab(i);
                }
            }
            if (view instanceof SubTabView) {
                SubTabView tabView = (SubTabView) view;
                tabView.getSubTab().select();
            }
        }
    }

    /**
     * A tab view which displays the text of its subtab
     */
    private class SubTabView extends TextView {
        private SubTab mSubTab;

        SubTabView(final Context context, final SubTab subTab) {
            super(context, null, 0);
            mSubTab = subTab;
            this.setGravity(Gravity.CENTER);
            this.setMaxLines(1);
            this.setPadding(mSubTabItemPadding, 0, mSubTabItemPadding, 0);
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSubTabItemTextSize);
            this.setTextColor(mSubTabItemTextColors);
            this.setBackgroundResource(mSubTabItemBg);
            this.setMinWidth(mSubTabItemMinWidth);
            updateInternal();
        }

        public SubTab getSubTab() {
            return mSubTab;
        }

        private void updateInternal() {
            CharSequence text = mSubTab.getText();
            // A tab with null or empty text is GONE, so it takes no room in the strip. It still
            // counts toward getSubTabCount and keeps its index.
            final boolean showText = !TextUtils.isEmpty(text);
            if (showText) {
                this.setText(text);
                this.setVisibility(VISIBLE);
            } else {
                this.setVisibility(GONE);
                this.setText(null);
            }

            int id = mSubTab.getSubTabId();
            // -1 means no id was assigned, and the view then keeps its existing id.
            if (id != -1) {
                this.setId(id);
            }
        }

        /**
         * update layout
         */
        public void update() {
            updateInternal();
        }
    }

    /**
     * A SubTab is a basic navigation unit. Each tab has a position, a label, a listener and a tag
     */
    public class SubTab {
        public static final int INVALID_POSITION = -1;
        private CharSequence mText;
        private SubTabListener mCallback;
        private Object mTag;
        private int mPosition = INVALID_POSITION;
        private int mSubTabId = -1;

        public SubTab(final CharSequence text, final SubTabListener callback, final Object tag) {
            this.mText = text;
            this.mCallback = callback;
            this.mTag = tag;
        }

        public SubTab() {
            this(null, null, null);
        }

        public SubTab(final CharSequence text) {
            this(text, null, null);
        }

        public SubTab(final CharSequence text, final SubTabListener listener) {
            this(text, listener, null);
        }

        public SubTab(final CharSequence text, final Object tag) {
            this(text, null, tag);
        }

        /**
         * @return subtab select listener
         */
        public SubTabListener getCallback() {
            return mCallback;
        }

        /**
         * @return subtab position
         */
        public int getPosition() {
            return mPosition;
        }

        /**
         * @return subtab text
         */
        public CharSequence getText() {
            return mText;
        }

        /**
         * Select current SubTab
         */
        public void select() {
            HwSubTabWidget.this.selectSubTab(SubTab.this);
        }

        /**
         * Set current SubTab position
         * @param position subtab position
         */
        public void setPosition(final int position) {
            this.mPosition = position;
        }

        /**
         * Set the select listener which will be trigger when subtab is be selected
         * @param callback SubTab listener
         * @return SubTab
         */
        public SubTab setSubTabListener(final SubTabListener callback) {
            this.mCallback = callback;
            return this;
        }

        /**
         * Set SubTab text
         * @param resId SubTab String id
         * @return SubTab
         */
        public SubTab setText(final int resId) {
            return setText(HwSubTabWidget.this.getContext().getResources().getText(resId));
        }

        /**
         * Set SubTab text
         * @param text SubTab displayed string
         * @return SubTab
         */
        public SubTab setText(final CharSequence text) {
            this.mText = text;
            // A negative position means the tab is not in the widget, either not yet added or
            // already removed. In that case only the stored text changes and no view is refreshed.
            if (this.mPosition >= 0) {
                HwSubTabWidget.this.updateSubTab(mPosition);
            }
            return this;
        }

        /**
         * Set the tag which associated with the current subtab.
         * @param tagObj The tag obj to set.
         * @return SubTab
         */
        public SubTab setTag(final Object tagObj) {
            this.mTag = tagObj;
            return (this);
        }

        /**
         * Get the tag which associated with the current tab.
         * @return SubTab tag obj
         */
        public Object getTag() {
            return mTag;
        }

        public void setSubTabId(int id) {
            this.mSubTabId = id;
        }

        public int getSubTabId() {
            return mSubTabId;
        }
    }

    private static class SavedState extends BaseSavedState {
        private int mSavedPosition;
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };

        SavedState(final Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel source) {
            super(source);
            mSavedPosition = source.readInt();
        }

        public void setSavedPosition(int savedPosition) {
            this.mSavedPosition = savedPosition;
        }

        public int getSavedPosition() {
            return mSavedPosition;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mSavedPosition);
        }
    }

    private static final String TAG = "HwSubTabWidget";
    private static final int DICHOTOMY_SIZE = 2;
    private int mLastPos;
    private ColorStateList mSubTabItemTextColors;
    private int mSubTabItemTextSize;
    private int mSubTabItemPadding;
    private int mSubTabItemMinWidth;
    private int mSubTabItemMargin;
    private int mSubTabItemBg;
    private ImageView mFunctionView;
    private SubTabClickListener mSubTabClickListener;
    private boolean mIsClickable = true;
    private Typeface mRegular;
    private Typeface mMedium;
    private HwSubTabViewContainer mSubTabContainer;
    private HwSubTabViewContainer.SlidingTabStrip mSubTabContentView;
    private SubTab mSelectedSubTab;
    private HwWidgetSafeInsets mSafeInsets;
    private HwBlurEngine mBlurEngine;
    private boolean mIsBlurEnable;
    private boolean mIsConfigChange;
    private Context mContext;
    private int mBlurOverlayColor;
    private int mBlurTypeValue;
    private static final int DEFAULT_BLUR_TYPE = 4;
    private static final int INVALID_BLUR_OVERLAY_COLOR = Color.BLACK;
    private boolean mIsSetSubTab;
    private int mLastSubTab;

    public HwSubTabWidget(final Context context) {
        this(context, null);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwSubTabBarStyle);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIsClickable = true;
        mBlurEngine = HwBlurEngine.getInstance();
        mIsBlurEnable = false;
        mIsConfigChange = false;
        mBlurOverlayColor = INVALID_BLUR_OVERLAY_COLOR;
        // These defaults hold until the styled attributes below override them. DEFAULT_BLUR_TYPE
        // is used when the attribute is absent.
        mBlurTypeValue = DEFAULT_BLUR_TYPE;
        mIsSetSubTab = false;
        mLastSubTab = -1;
        mContext = context;
        mSafeInsets = new HwWidgetSafeInsets(this);
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This inflates directly into this layout. The container and icon below are looked up from
        // the inflated content.
        View view = inflate.inflate(R.layout.hwsubtab_content, this, true);
        mSubTabContainer = (HwSubTabViewContainer) view.findViewById(R.id.hwSubTabViewContainer);
        mFunctionView = (ImageView) view.findViewById(R.id.hwsubtab_function_icon);
        mSubTabContentView = mSubTabContainer.getTabStrip();
        this.setOrientation(HORIZONTAL);
        mMedium = Typeface.create("HwChinese-medium", Typeface.NORMAL);
        mRegular = Typeface.create("sans-serif", Typeface.NORMAL);
        int margin = getResources().getDimensionPixelSize(R.dimen.hwsubtab_margin);
        // The indicator margin comes from a fixed dimension and is not read from the style.
        mSubTabContentView.setSelectedIndicatorMargin(margin);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HwSubTabWidget, defStyle,
                R.style.Widget_Emui_HwSubTabBar);
        int indicatorHeightDefault = getResources().getDimensionPixelOffset(R.dimen.hwsubtab_indicator_height);
        mSubTabContentView.setSelectedIndicatorHeight(ta.getDimensionPixelOffset(
                R.styleable.HwSubTabWidget_hwSubTabIndicatorHeight, indicatorHeightDefault));
        mSubTabContentView.setSelectedIndicatorPadding(ta.getDimensionPixelOffset(
                R.styleable.HwSubTabWidget_hwSubTabIndicatorPadding, 0));
        int indicatorColorDefault = ContextCompat.getColor(context, R.color.hwsubtab_emui_accent);
        mSubTabContentView.setSelectedIndicatorColor(ta.getColor(
                R.styleable.HwSubTabWidget_hwSubTabIndicatorColor, indicatorColorDefault));
        int itemPaddingDefault = getResources().getDimensionPixelOffset(R.dimen.hwsubtab_padding);
        mSubTabItemPadding = ta.getDimensionPixelOffset(R.styleable.HwSubTabWidget_hwSubTabItemPadding, itemPaddingDefault);
        int marginDefault = getResources().getDimensionPixelOffset(R.dimen.hwsubtab_item_margin);
        mSubTabItemMargin = ta.getDimensionPixelOffset(R.styleable.HwSubTabWidget_hwSubTabItemMargin, marginDefault);
        mSubTabContainer.setSubTabItemMargin(mSubTabItemMargin);
        mSubTabItemBg = ta.getResourceId(R.styleable.HwSubTabWidget_hwSubTabItemBg, R.drawable.hwsubtab_item_bg);
        mSubTabItemMinWidth = ta.getDimensionPixelOffset(R.styleable.HwSubTabWidget_hwSubTabItemMinWidth, 0);
        int textSizeDefault = getResources().getDimensionPixelSize(R.dimen.hwsubtab_text_size);
        mSubTabItemTextSize = ta.getDimensionPixelSize(R.styleable.HwSubTabWidget_hwSubTabItemTextSize,
                textSizeDefault);
        mSubTabItemTextColors = ta.getColorStateList(R.styleable.HwSubTabWidget_hwSubTabItemTextColor);
        mBlurTypeValue = ta.getInteger(R.styleable.HwSubTabWidget_hwSubTabBlurType, DEFAULT_BLUR_TYPE);
        mBlurOverlayColor = ta.getColor(R.styleable.HwSubTabWidget_hwSubTabBlurColor, INVALID_BLUR_OVERLAY_COLOR);
        ta.recycle();
    }

    /**
     * Add a tab to the layout and select it if requested.
     * Note: new subtab is added at the end
     *
     * @param subTab to be added
     * @param setSelect represent whether add selected tab or not
     */
    public void addSubTab(final SubTab subTab, final boolean setSelect) {
        // The position must be set before select() runs, because selectSubTab reads it to scroll
        // the strip and to mark the matching child as selected.
        final SubTabView subTabView = createSubTabView(subTab);
        final LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        subTabView.setLayoutParams(lp);
        lp.leftMargin = mSubTabItemMargin;
        lp.rightMargin = mSubTabItemMargin;
        mSubTabContentView.addView(subTabView, lp);
        // The new view is already in the strip, so the last index is count - 1. This overload
        // leaves mLastPos unchanged, unlike the positional overload.
        subTab.setPosition(getSubTabCount() - 1);
        if (setSelect) {
            subTab.select();
            subTabView.setSelected(true);
        }
    }

    /**
     * Add a tab to the layout in particular position and select it if requested.
     *
     * @param subTab         to be added
     * @param position      to add
     * @param needSetSelect represent whether add selected tab or not
     */
    public void addSubTab(final SubTab subTab, final int position, final boolean needSetSelect) {
        final SubTabView subTabView = createSubTabView(subTab);
        final LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.leftMargin = mSubTabItemMargin;
        lp.rightMargin = mSubTabItemMargin;
        subTabView.setLayoutParams(lp);
        // Adding at an index shifts every later view one place to the right. Their SubTab
        // positions are renumbered below so that position always matches the child index.
        mSubTabContentView.addView(subTabView, position, lp);
        subTab.setPosition(position);
        // Renumbering starts at position + 1 because the inserted tab's position was set on the
        // line above.
        updateSubTabPosition(position, getSubTabCount(), true);
        if (needSetSelect) {
            subTab.select();
            subTabView.setSelected(true);
            // mLastPos is updated here so that a later click treats this tab as the previous
            // selection.
            mLastPos = position;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState;
        // Apps targeting API 18 or lower keep the plain superclass state. Only newer targets save
        // and restore the selected index through SavedState.
        if (mContext.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            superState = super.onSaveInstanceState();
        } else {
            // This is -1 when nothing is selected. Restore then skips the index because it fails
            // the range check.
            int position = getSelectedSubTabPostion();
            Parcelable parcelable = super.onSaveInstanceState();
            SavedState savedState = new SavedState(parcelable);
            savedState.setSavedPosition(position);
            superState = savedState;
        }
        return superState;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        if (mContext.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            super.onRestoreInstanceState(state);
            return;
        }
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            int position = savedState.getSavedPosition();
            // The saved index may no longer exist if tabs were rebuilt with fewer entries, so
            // out-of-range values are ignored.
            if (position >= 0 && position < getSubTabCount()) {
                SubTab subTab = getSubTabAt(position);
                if (subTab != null) {
                    subTab.select();
                }
                View obj = mSubTabContentView.getChildAt(position);
                SubTabView subTabView = obj instanceof SubTabView ? (SubTabView) obj : null;
                if (subTabView != null) {
                    subTabView.setSelected(true);
                }
                mLastPos = position;
            }
        }
    }

    /**
     * Set whether the subTab could be clicked or not.
     *
     * @param clickable subTab clickable or not
     */
    @Override
    public void setClickable(final boolean clickable) {
        mIsClickable = clickable;
    }

    /**
     * Get the currently selected SubTab.
     *
     * @return The currently selected tab.
     */
    public SubTab getSelectedSubTab() {
        return mSelectedSubTab;
    }

    /**
     * Get the currently selected SubTab Position.
     *
     * @return The currently selected tab Position.
     */
    public int getSelectedSubTabPostion() {
        int selectedPosition = -1;
        int activePosition = getSubTabCount();
        for (int i = 0; i < activePosition; i++) {
            // This compares references, not contents. The result is the child index holding the
            // same SubTab object, or -1.
            if (getSelectedSubTab() == getSubTabAt(i)) {
                selectedPosition = i;
                break;
            }
        }
        return selectedPosition;
    }

    /**
     * Give the Subtab a chance to set its selected state if necessary.
     *
     * @param position The subTab contains this tab view
     */
    public void setSubTabSelected(final int position) {
        SubTab newTab = getSubTabAt(position);
        SubTab oldTab = mSelectedSubTab;
        // When nothing was selected before, or the old tab has been removed (position -1), the
        // strip jumps straight to the new tab with a 0 offset instead of scrolling from a stale
        // place.
        if ((oldTab == null || oldTab.getPosition() == -1)
                && newTab != null && newTab.getPosition() != -1) {
            mSubTabContainer.setScrollPosition(newTab.getPosition(), 0.f);
        }
        mSelectedSubTab = getSubTabAt(position);
        setSubTabSelectedInner(position);
        // A change made in code is recorded so that the next click handler can see which index was
        // selected before it.
        if (mLastPos != position) {
            mLastSubTab = mLastPos;
            mIsSetSubTab = true;
        }
        mLastPos = position;
    }

    /**
     * Update the position per time
     *
     * @param position position of which did the add or remove operation
     * @param count    the SubTab count
     * @param isAdd    represent add or remove operation
     */
    public void updateSubTabPosition(final int position, final int count, final boolean isAdd) {
        if (isAdd) {
            // After an insert, the tabs after the new one moved up by one. For example, inserting
            // at 1 among 4 tabs renumbers indices 2 to 4.
            for (int i = position + 1; i < count; i++) {
                SubTab obj = getSubTabAt(i);
                if (obj != null) {
                    obj.setPosition(i);
                }
            }
        } else {
            // After a removal, the view that was at position + 1 now sits at position, so
            // renumbering starts at position itself.
            for (int i = position; i < count; i++) {
                SubTab obj = getSubTabAt(i);
                if (obj != null) {
                    obj.setPosition(i);
                }
            }
        }
    }

    /**
     * Give the Subtab a chance to set its selected state if necessary.
     *
     * @param position The position which needs to be selected.
     */
    private void setSubTabSelectedInner(final int position) {
        final int count = mSubTabContentView.getChildCount();
        for (int i = 0; i < count; i++) {
            // Every child is cast to TextView. The strip must only hold views created by
            // createSubTabView.
            TextView child = (TextView) mSubTabContentView.getChildAt(i);
            final boolean isSelected = i == position;
            // The selected tab uses the medium typeface and all others the regular one. This is
            // reapplied on every selection change.
            child.setTypeface(i == position ? mMedium : mRegular);
            child.setSelected(isSelected);
        }
    }

    /**
     * Get the subtab at the specified index
     *
     * @param index SubTab index
     * @return SubTab obj
     */
    public SubTab getSubTabAt(final int index) {
        View view = mSubTabContentView.getChildAt(index);
        // The cast assumes every strip child is a SubTabView. An index outside the strip returns
        // null.
        return view != null ? ((SubTabView) view).getSubTab() : null;
    }

    /**
     * get the SubTab count
     *
     * @return SubTab count
     */
    public int getSubTabCount() {
        return mSubTabContentView.getChildCount();
    }

    /**
     * Create a new SubTab.
     *
     * @return SubTab
     */
    public SubTab newSubTab() {
        return new SubTab();
    }

    /**
     * Create a new SubTab with displayed string.
     *
     * @param text subtab displayed string
     * @return SubTab subTab with text
     */
    public SubTab newSubTab(final CharSequence text) {
        return new SubTab(text);
    }

    /**
     * Create a new subtab with the specify text, callback and tag.
     *
     * @param text     The displayed string
     * @param callback The callback which will be invoked when subtab selection status changed
     * @param tag      The own tag
     * @return SubTab
     */
    public SubTab newSubTab(final CharSequence text, final SubTabListener callback, final Object tag) {
        return new SubTab(text, callback, tag);
    }

    /**
     * Remove a tab from the layout.
     *
     * @param subTab The subTab to be removed.
     */
    public void removeSubTab(final SubTab subTab) {
        // A tab that was already removed has position -1. That value is passed on to
        // removeSubTabAt unchanged.
        removeSubTabAt(subTab.getPosition());
    }

    /**
     * Remove a tab from the layout with the specify position.
     *
     * @param position The position of subTab needs to be removed.
     */
    public void removeSubTabAt(final int position) {
        if (mSubTabContentView == null) {
            return;
        }
        SubTab obj = getSubTabAt(position);
        if (obj != null) {
            // The removed SubTab is marked -1 before its view goes, so setText on it will no
            // longer try to refresh a view.
            obj.setPosition(-1);
        }
        mSubTabContentView.removeViewAt(position);
        if (getSubTabCount() == 0) {
            mSelectedSubTab = null;
        }
        updateSubTabPosition(position, getSubTabCount(), false);
        // If the selected tab was removed, a neighbour is selected. Removing index 3 selects index
        // 2, while removing index 1 or 0 selects index 0. The old tab gets onSubTabUnselected
        // first, because it is still mSelectedSubTab.
        if (obj == mSelectedSubTab) {
            if (position - 1 > 0) {
                selectSubTab(getSubTabAt(position - 1));
            } else {
                selectSubTab(getSubTabAt(0));
            }
        }
    }

    /**
     * Remove all tabs from the layout
     */
    public void removeAllSubTabs() {
        if (mSubTabContentView == null) {
            return;
        }
        mSubTabContentView.removeAllViews();
        // The SubTab objects keep their old positions here; only the views and the selection are
        // dropped.
        mSelectedSubTab = null;
    }

    /**
     * Select the specified tab.
     *
     * @param subTab Tab to select
     */
    public void selectSubTab(final SubTab subTab) {
        // Begin a transaction even if we have no work to do so that our listeners
        // will always run exactly once per public call.
        FragmentTransaction trans = null;
        // A transaction exists only when the widget's context is a FragmentActivity. Otherwise the
        // listeners receive null.
        if (mContext instanceof FragmentActivity) {
            trans = ((FragmentActivity) mContext).getSupportFragmentManager()
                    .beginTransaction().disallowAddToBackStack();
        }
        // With no live selection there is nothing to animate from, so the strip snaps directly to
        // the target tab.
        if (mSelectedSubTab == null || mSelectedSubTab.getPosition() == -1) {
            if (subTab != null && subTab.getPosition() != -1) {
                mSubTabContainer.setScrollPosition(subTab.getPosition(), 0.f);
            }
        }
        if (mSelectedSubTab == subTab) {
            if (mSelectedSubTab != null && mSelectedSubTab.getCallback() != null) {
                // A subtab without a listener is selected, reselected or unselected without any
                // callback.
                mSelectedSubTab.getCallback().onSubTabReselected(mSelectedSubTab, trans);
            }
        } else {
            final int position = subTab != null ? subTab.getPosition() : -1;
            // Views are updated before the listeners run, so the callbacks see the new visual
            // state. Passing null clears every tab, because -1 matches no index.
            setSubTabSelectedInner(position);
            if (mSelectedSubTab != null && mSelectedSubTab.getCallback() != null) {
                // Unselect always fires for the old tab before select fires for the new one, and
                // both share the same transaction.
                mSelectedSubTab.getCallback().onSubTabUnselected(mSelectedSubTab, trans);
            }

            mSelectedSubTab = subTab;
            if (mSelectedSubTab != null && mSelectedSubTab.getCallback() != null) {
                mSelectedSubTab.getCallback().onSubTabSelected(mSelectedSubTab, trans);
            }
        }
        // An empty transaction is not committed, so listeners that add no fragment work cause no
        // commit.
        if (trans != null && !trans.isEmpty()) {
            trans.commit();
        }
    }

    /**
     * If the subtab content or text is changed, this api need to be called to update the subtab
     * content and force it to be redrawn.
     *
     * @param position Subtab position
     */
    public void updateSubTab(final int position) {
        // The cast assumes a SubTabView at that index. An out-of-range position is silently
        // ignored.
        final SubTabView subTabView = (SubTabView) mSubTabContentView.getChildAt(position);
        if (subTabView != null) {
            subTabView.update();
        }
    }

    /**
     * Build a new subtabview with the specify subtab.
     *
     * @param subTab subtab
     * @return SubTabView new subtabview
     */
    private SubTabView createSubTabView(final SubTab subTab) {
        final SubTabView subTabView = new SubTabView(getContext(), subTab);
        subTabView.setFocusable(true);
        // One click listener instance is shared by all tab views. It is created lazily when the
        // first tab is added.
        if (mSubTabClickListener == null) {
            mSubTabClickListener = new SubTabClickListener();
        }
        subTabView.setOnClickListener(mSubTabClickListener);
        return subTabView;
    }

    /**
     * Set the subtab scrolling offsets which is used in tab swiping
     *
     * @param position The position of currently scrolling tab
     * @param offset   The offsets of tab swiping
     */
    public void setSubTabScrollingOffsets(final int position, final float offset) {
        mSubTabContainer.setScrollPosition(position, offset);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This records the padding set at attach time as the base that the safe-inset padding is
        // added to.
        mSafeInsets.updateOriginPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void setPadding(final int left, final int top, final int right, final int bottom) {
        super.setPadding(left, top, right, bottom);
        // Every padding change is also stored as the origin padding. Otherwise the next safe-inset
        // pass would restore old values.
        mSafeInsets.updateOriginPadding(left, top, right, bottom);
    }

    @Override
    public WindowInsets onApplyWindowInsets(final WindowInsets insets) {
        mSafeInsets.updateWindowInsets(insets);
        return super.onApplyWindowInsets(insets);
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
            // The actual re-scroll waits for onLayout, when the tab widths for the new
            // configuration are known.
            mIsConfigChange = true;
    }

    @SuppressWarnings("PMD.ExcessiveParameterList")
    @Override
    public void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        if (mIsConfigChange) {
            // After a configuration change, the indicator is snapped back under the selected tab
            // using the new layout. The flag is then cleared so this runs once.
            if (mSelectedSubTab != null && mSelectedSubTab.getPosition() != -1) {
                setSubTabScrollingOffsets(mSelectedSubTab.getPosition(), 0.0f);
            }
            mIsConfigChange = false;
        }
        // This runs on every layout so that padding follows the current display cutout and window
        // insets.
        mSafeInsets.applyDisplaySafeInsets(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int tempWidth = 0;
        final int count = mSubTabContentView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mSubTabContentView.getChildAt(i);
            ((LayoutParams) child.getLayoutParams()).width = LayoutParams.WRAP_CONTENT;
            child.setPadding(mSubTabItemPadding, 0, mSubTabItemPadding, 0);
        }
        int paddingWidth = getPaddingLeft() + getPaddingRight();
        tempWidth = getChildMeasureSpec(widthMeasureSpec, paddingWidth, MeasureSpec.AT_MOST);
        mSubTabContentView.measure(tempWidth, heightMeasureSpec);
        mSubTabContainer.measure(tempWidth, heightMeasureSpec);
        int totalWidth = mSubTabContentView.getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // Tabs are spread evenly only when their total natural width is under half of the widget's
        // measured width.
        measuredWidth = measuredWidth / DICHOTOMY_SIZE;
        if (totalWidth < measuredWidth && count > 0) {
            // Each tab gets an equal share after subtracting the margins between tabs. For
            // example, with half-width 500, 3 tabs and a margin of 10, the share is (500 - 2 * 20)
            // / 3 = 153.
            int averageMeasureWidth = (measuredWidth - (count - 1) * (mSubTabItemMargin + mSubTabItemMargin)) / count;
            for (int i = 0; i < count; i++) {
                View item = mSubTabContentView.getChildAt(i);
                // If any tab is already wider than the share, the natural layout from the first
                // super.onMeasure is kept unchanged.
                if (item == null || item.getMeasuredWidth() > averageMeasureWidth) {
                    return;
                }
            }
            for (int i = 0; i < count; i++) {
                View item = mSubTabContentView.getChildAt(i);
                int itemWidth = item.getMeasuredWidth();
                if (itemWidth < averageMeasureWidth) {
                    // Narrower tabs are centred by splitting the spare width into equal left and
                    // right padding. For example, (153 - 93) / 2 = 30 on each side.
                    int itemPadding = (averageMeasureWidth - itemWidth) / DICHOTOMY_SIZE;
                    item.setPadding(itemPadding, 0, itemPadding, 0);
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item.getLayoutParams();
                if (i == count - 1) {
                    // The last tab absorbs the rounding remainder. With the numbers above it gets
                    // 500 - 2 * (20 + 153) = 154, so the widths add up exactly.
                    layoutParams.width = measuredWidth - (count - 1) * (mSubTabItemMargin + mSubTabItemMargin
                            + averageMeasureWidth);
                } else {
                    layoutParams.width = averageMeasureWidth;
                }
            }
            // The widget is measured again so the new widths and padding take effect in this pass.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Get subtab content view
     *
     * @return subTab content view
     */
    public HwSubTabViewContainer.SlidingTabStrip getSubTabContentView() {
        return mSubTabContentView;
    }

    /**
     * Add a function menu which has the image icon and click listener.
     *
     * @param image    The id of image icon that displays in subtab
     * @param listener The listener that used to deal with the click action
     */
    public void addFunctionMenu(final int image, final OnClickListener listener) {
        if (mFunctionView != null) {
            mFunctionView.setVisibility(VISIBLE);
            mFunctionView.setImageResource(image);
            // The function icon reuses the tab item background, so it gives the same pressed
            // feedback.
            mFunctionView.setBackgroundResource(mSubTabItemBg);
            mFunctionView.setOnClickListener(listener);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // While blur is shown, the engine paints the blurred backdrop in place of this view's own
        // background. dispatchDraw then draws only the children on top of it.
        if (mBlurEngine.isShowHwBlur(this)) {
            mBlurEngine.draw(canvas, this);
            super.dispatchDraw(canvas);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            // The view is registered with the blur engine only while its window is visible and is
            // unregistered otherwise. Type and color changes made by setBlurType or setBlurColor
            // take effect the next time the window becomes visible.
            mBlurEngine.addBlurTargetView(this, mBlurEngine.fromTypeValue(mBlurTypeValue));
            mBlurEngine.setTargetViewBlurEnable(this, isBlurEnable());
            // Black is the "no overlay" marker, so an overlay color of exactly opaque black is
            // never applied.
            if (mBlurOverlayColor != INVALID_BLUR_OVERLAY_COLOR) {
                mBlurEngine.setTargetViewOverlayColor(this, mBlurOverlayColor);
            }
        } else {
            mBlurEngine.removeBlurTargetView(this);
        }
    }

    /**
     * Whether background blur is enabled for this widget.
     *
     * @return true, background blur is enabled
     */
    public boolean isBlurEnable() {
        return mIsBlurEnable;
    }

    /**
     * Set whether background blur is enabled for this widget.
     *
     * @param isBlurEnable setting whether background blur is enabled.
     */
    public void setBlurEnable(boolean isBlurEnable) {
        this.mIsBlurEnable = isBlurEnable;
        // This takes effect immediately only if the view is currently registered with the engine.
        // It is also reapplied whenever the window becomes visible.
        mBlurEngine.setTargetViewBlurEnable(this, isBlurEnable());
    }

    /**
     * Blur view is drawn with an overlay when this value is not INVALID_BLUR_OVERLAY_COLOR.
     *
     * @param blurColor Background blur color
     */
    public void setBlurColor(int blurColor) {
        // Stored only. The color is passed to the blur engine the next time the window becomes
        // visible.
        this.mBlurOverlayColor = blurColor;
    }

    /**
     * Set the background blur type.
     *
     * @param blurTypeId Blur type value
     */
    public void setBlurType(int blurTypeId) {
        // Stored only. The type is used when the view is next registered with the blur engine.
        this.mBlurTypeValue = blurTypeId;
    }
}
