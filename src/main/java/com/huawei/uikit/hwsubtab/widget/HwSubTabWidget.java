package com.huawei.uikit.hwsubtab.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.huawei.uikit.widget.HwWidgetSafeInsets;

import huawei.widget.effect.engine.HwBlurEngine;
import huawei.widget.hwsubtab.R;

/**
 * A SubTabWidget.It provide HwSubTab add and remove method and animation.
 */
public class HwSubTabWidget extends LinearLayout {
    private static final int INVALID_BLUR_OVERLAY_COLOR = 0xFF000000;
    private static final int DEFAULT_BLUR_TYPE = 4;
    private static final int DICHOTOMY_SIZE = 2;
    private static final String TAG = HwSubTabWidget.class.getSimpleName();

    private HwSubTabViewContainer mSubTabContainer;

    private HwSubTabViewContainer.SlidingTabStrip mSubTabContentView;

    private SubTabClickListener mSubTabClickListener;

    private ImageView mFunctionView;

    private int mSubTabItemPadding;

    private int mSubTabItemMargin;

    private int mSubTabItemTextSize;

    private ColorStateList mSubTabItemTextColors;

    private int mSubTabItemBg;

    private int mSubTabItemMinWidth;

    private Typeface mMedium;
    private Typeface mRegular;

    private HwSubTab mSelectedSubTab;

    private Context mContext;

    // Last checked position.
    private int mLastPos;

    // Whether Clickable.
    private boolean mIsClickable = true;

    private HwWidgetSafeInsets mSafeInsets;

    private HwBlurEngine mBlurEngine = HwBlurEngine.getInstance();

    private boolean mIsBlurEnable = false;

    private boolean mIsConfigChange = false;

    private int mBlurOverlayColor = INVALID_BLUR_OVERLAY_COLOR;

    private int mBlurTypeValue = DEFAULT_BLUR_TYPE;

    private boolean mIsSetSubTab = false;

    private int mLastSubTab = -1;

    /**
     * Construct a HwSubTab.
     * The constructor of HwSubTabWidget. Definitions used by XML files.
     * About the XML File Configuration Properties display instructions,
     * see R.Styeable.HwSubTab attribute
     *
     * @param context Runtime environment (usually Activity or Service)
     * @param attrs   XML layout file in user-defined attributes
     */
    public HwSubTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwSubTabBarStyle);
    }

    /**
     * Construct a HwSubTab.
     * The constructor of HwSubTabWidget. Definitions used by code.
     * About the XML File Configuration Properties display instructions,
     * see R.Styeable.HwSubTab attribute
     *
     * @param context Runtime environment (usually Activity or Service)
     * @param attrs   AttributeSet
     * @param defStyleAttr int
     */
    public HwSubTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        mSafeInsets = new HwWidgetSafeInsets(this);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mSubTabView = inflater.inflate(R.layout.hwsubtab_content, this, true);

        mSubTabContainer = (HwSubTabViewContainer) mSubTabView.findViewById(R.id.hwSubTabViewContainer);
        mFunctionView = (ImageView) mSubTabView.findViewById(R.id.hwsubtab_function_icon);
        mSubTabContentView = mSubTabContainer.getTabStrip();
        this.setOrientation(HORIZONTAL);
        mMedium = Typeface.create("HwChinese-medium", Typeface.NORMAL);
        mRegular = Typeface.create("sans-serif", Typeface.NORMAL);

        mSubTabContentView.setSelectedIndicatorMargin(getResources().getDimensionPixelSize(R.dimen.hwsubtab_margin));

        TypedArray a = context.obtainStyledAttributes(attrs,
            R.styleable.HwSubTabWidget, defStyleAttr,
            R.style.Widget_Emui_HwSubTabBar);

        int defaultIndicatorHeight = getResources().getDimensionPixelOffset(R.dimen.hwsubtab_indicator_height);
        int indicatorHeight = a.getDimensionPixelOffset(R.styleable.HwSubTabWidget_hwSubTabIndicatorHeight,
            defaultIndicatorHeight);
        mSubTabContentView.setSelectedIndicatorHeight(indicatorHeight);

        int defaultIndicatorPadding = 0;
        int indicatorPadding = a.getDimensionPixelOffset(R.styleable.HwSubTabWidget_hwSubTabIndicatorPadding,
            defaultIndicatorPadding);
        mSubTabContentView.setSelectedIndicatorPadding(indicatorPadding);

        int defaultIndicatorColor = ContextCompat.getColor(context, R.color.hwsubtab_emui_accent);
        mSubTabContentView.setSelectedIndicatorColor(a.getColor(R.styleable.HwSubTabWidget_hwSubTabIndicatorColor,
            defaultIndicatorColor));

        int defaultItemPadding = getResources().getDimensionPixelOffset(R.dimen.hwsubtab_padding);
        mSubTabItemPadding = a.getDimensionPixelOffset(R.styleable.HwSubTabWidget_hwSubTabItemPadding,
            defaultItemPadding);

        int defaultItemMargin = getResources().getDimensionPixelOffset(R.dimen.hwsubtab_item_margin);
        mSubTabItemMargin = a.getDimensionPixelOffset(R.styleable.HwSubTabWidget_hwSubTabItemMargin,
            defaultItemMargin);
        mSubTabContainer.setSubTabItemMargin(mSubTabItemMargin);

        int defaultBg = R.drawable.hwsubtab_item_bg;
        mSubTabItemBg = a.getResourceId(R.styleable.HwSubTabWidget_hwSubTabItemBg, defaultBg);

        int defaultMinWidth = 0;
        mSubTabItemMinWidth = a.getDimensionPixelOffset(R.styleable.HwSubTabWidget_hwSubTabItemMinWidth,
            defaultMinWidth);

        int defaultTextSize = getResources().getDimensionPixelSize(R.dimen.hwsubtab_text_size);
        mSubTabItemTextSize = a.getDimensionPixelSize(R.styleable.HwSubTabWidget_hwSubTabItemTextSize,
            defaultTextSize);

        mSubTabItemTextColors = a.getColorStateList(R.styleable.HwSubTabWidget_hwSubTabItemTextColor);

        mBlurTypeValue = a.getInteger(R.styleable.HwSubTabWidget_hwSubTabBlurType, DEFAULT_BLUR_TYPE);
        mBlurOverlayColor =
            a.getColor(R.styleable.HwSubTabWidget_hwSubTabBlurColor, INVALID_BLUR_OVERLAY_COLOR);

        a.recycle();

    }

    /**
     * The constructor of HwSubTabWidget. Definitions used by code.
     * About the XML File Configuration Properties display instructions,
     * see R.Styeable.HwSubTab attribute
     *
     * @param context Runtime environment (usually Activity or Service)
     */
    public HwSubTabWidget(Context context) {
        this(context, null);
    }

    /**
     * Add a HwSubTab at the specified position and select it if necessary.
     *
     * @param subTab   Subtab instance will be added
     * @param position The new position of this HwSubTab.
     * @param setSelected The setSelected parameter determines whether the current position will be selected.
     */
    public void addSubTab(HwSubTab subTab, int position, boolean setSelected) {
        SubTabView subTabView = null;
        subTabView = createSubTabView(subTab);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMarginStart(mSubTabItemMargin);
        lp.setMarginEnd(mSubTabItemMargin);
        subTabView.setLayoutParams(lp);
        mSubTabContentView.addView(subTabView, position, lp);
        // Tabs after the insert point move up by one. The loop starts at position + 1, because the
        // new tab's position was set just before.
        subTab.setPosition(position);
        updateSubTabPosition(position, getSubTabCount(), true);
        if (setSelected) {
            subTab.select();
            subTabView.setSelected(true);
            // mLastPos is set after select() so the click handler's last-index tracking starts
            // from the added tab.
            mLastPos = position;
        }
    }

    /**
     * Add a HwSubTab at the end and select it if necessary.
     *
     * @see #addSubTab(HwSubTab, int, boolean)
     * @param subTab      Subtab instance will be added
     * @param setSelected The setSelected parameter
     */
    public void addSubTab(HwSubTab subTab, boolean setSelected) {
        SubTabView subTabView = null;
        subTabView = createSubTabView(subTab);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        subTabView.setLayoutParams(lp);
        lp.setMarginStart(mSubTabItemMargin);
        lp.setMarginEnd(mSubTabItemMargin);
        mSubTabContentView.addView(subTabView, lp);
        // Appended tabs take the last index, so no renumbering of other tabs is needed.
        subTab.setPosition(getSubTabCount() - 1);
        if (setSelected) {
            subTab.select();
            subTabView.setSelected(true);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        ApplicationInfo info = mContext.getApplicationInfo();
        // Apps targeting API 18 or lower keep the plain superclass state, so no selected position
        // is saved or restored for them.
        if (info.targetSdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return super.onSaveInstanceState();
        } else {
            int selectedPos = getSelectedSubTabPostion();
            Parcelable superState = super.onSaveInstanceState();
            SavedState savedState = new SavedState(superState);
            savedState.setSavedPosition(selectedPos);
            return savedState;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        ApplicationInfo info = mContext.getApplicationInfo();
        if (info.targetSdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            super.onRestoreInstanceState(state);
        } else {
            // State that is not a SavedState goes to the superclass unchanged.
            if (!(state instanceof SavedState)) {
                super.onRestoreInstanceState(state);
            } else {
                SavedState savedState = (SavedState) state;
                super.onRestoreInstanceState(savedState.getSuperState());
                int position = savedState.getSavedPosition();
                // A saved position is applied only if it is still within range, because the tabs
                // may have been rebuilt with a different count before the restore.
                if (position >= 0 && position < getSubTabCount()) {
                    getSubTabAt(position).select();
                    SubTabView sub = (SubTabView) mSubTabContentView.getChildAt(position);
                    sub.setSelected(true);
                    mLastPos = position;
                }
            }
        }
    }

    private static class SavedState extends BaseSavedState {
        /**
         * Constructor of HwSubTab SavedState
         *
         * @param superState Superclass objects
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Constructor of HwSubTab SavedState
         *
         * @param in Save all the values to write to the Parcel object in this
         *                   order.
         */
        SavedState(Parcel in) {
            super(in);
            // The read order must match writeToParcel: the superclass state first, then the
            // position.
            mSavedPosition = in.readInt();
        }

        private int mSavedPosition;

        /**
         * DescriptionSet Position
         *
         * @param position A position saved for state recovery
         */
        public void setSavedPosition(int position) {
            mSavedPosition = position;
        }

        /**
         * Description Get the position
         *
         * @return A position saved for state recovery
         */
        public int getSavedPosition() {
            return mSavedPosition;
        }

        /**
         * Flatten this object in to a Parcel.
         *
         * @param out The Parcel in which the object should be written.
         * @param flags Additional flags about how the object should be written.
         *              May be 0 or {@link Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mSavedPosition);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Whether clickable
     * @param clickable Whether clickable
     */
    @Override
    public void setClickable(boolean clickable) {
        // Only tab clicks are disabled; the View's own clickable flag is not changed.
        mIsClickable = clickable;
    }

    /**
     * Description  Return the current selected SUBTAB.
     *
     * @return HwSubTab
     */
    public HwSubTab getSelectedSubTab() {
        return mSelectedSubTab;
    }

    /**
     * Description get the  current selected Subtab Position.
     *
     * @return int position
     */
    public int getSelectedSubTabPostion() {
        // This is a linear search by identity, and it returns -1 when nothing is selected.
        int subTabCount = getSubTabCount();
        for (int i = 0; i < subTabCount; i++) {
            if (mSelectedSubTab == getSubTabAt(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Description Given the subtab at the specified position.
     *
     * @param position Subtab Position
     */
    public void setSubTabSelected(int position) {
        final HwSubTab subTab = getSubTabAt(position);

        // The strip is scrolled at once only when nothing valid is selected yet, for example on
        // the first selection or after the selected tab was removed. In every other case the strip
        // keeps its current scroll.
        if ((mSelectedSubTab == null || mSelectedSubTab.getPosition() == HwSubTab.INVALID_POSITION)
            && subTab != null) {
            if(subTab.getPosition() != HwSubTab.INVALID_POSITION) {
                mSubTabContainer.setScrollPosition(subTab.getPosition(), 0);
            }
        }

        // This path updates state and text styling only. No HwSubTabListener callbacks run and no
        // FragmentTransaction is made.
        mSelectedSubTab = subTab;
        setSubTabSelectedInner(position);

        // Only a real change of position arms the one-time override that the next click reads.
        if (position != mLastPos) {
            mLastSubTab = mLastPos;
            mIsSetSubTab = true;
        }
        mLastPos = position;
    }

    /**
     * Description update subtab position.
     *
     * @param start, current subtab's start position.
     * @param subTabCount  subtab count.
     * @param increase direction, ture:increas, false:decrease.
     */
    public void updateSubTabPosition(int start, int subTabCount, boolean increase) {
        if (increase) {
            for (int i = start + 1; i < subTabCount; i++) {
                HwSubTab subTab = this.getSubTabAt(i);
                if (subTab != null) {
                    subTab.setPosition(i);
                }
            }
        } else {
            //update position;
            for (int i = start; i < subTabCount; i++) {
                HwSubTab subTab = this.getSubTabAt(i);
                if (subTab != null) {
                    subTab.setPosition(i);
                }
            }
        }
    }

    /**
     * Children are cast to TextView, so the strip must hold only SubTabViews. The selected tab
     * gets the medium typeface and all others the regular one.
     */
    private void setSubTabSelectedInner(int position) {
        final int subTabCount = mSubTabContentView.getChildCount();
        for (int i = 0; i < subTabCount; i++) {
            TextView tv = (TextView) mSubTabContentView.getChildAt(i);
            final boolean selected = i == position;
            if (i == position) {
                tv.setTypeface(mMedium);
            } else {
                tv.setTypeface(mRegular);
            }
            tv.setSelected(selected);
        }
    }

    /**
     * Description get the Subtab with the specified position
     *
     * @param position int
     * @return Subtab
     */
    public HwSubTab getSubTabAt(int position) {
        final View view = mSubTabContentView.getChildAt(position);
        if (view != null) {
            return ((SubTabView) view).getSubTab();
        }
        return null;
    }

    /**
     * Description the getSubTabCount
     *
     * @return int
     */
    public int getSubTabCount() {
        return mSubTabContentView.getChildCount();
    }

    /**
     * Description create new one HwSubTab
     *
     * @return HwSubTab
     */
    public HwSubTab newSubTab() {
        return new HwSubTab(this);
    }

    /**
     * Description create new one HwSubTab
     *
     * @param text CharSequence
     * @return HwSubTab
     */
    public HwSubTab newSubTab(CharSequence text) {
        return new HwSubTab(this, text);
    }

    /**
     * Description create new one HwSubTab ,Specify the click event listener,and HwSubTab Info
     *
     * @param text CharSequence
     * @param callback HwSubTabListener LISTENER Patterns
     * @param tag Object TAG Patterns
     * @return HwSubTab
     */
    public HwSubTab newSubTab(CharSequence text, HwSubTabListener callback, Object tag) {
        return new HwSubTab(this, text, callback, tag);
    }

    /**
     * Description Remove the given HwSubTab.
     *
     * @param subTab HwSubTab
     */
    public void removeSubTab(HwSubTab subTab) {
        // This relies on the tab's stored position. A tab that is not in this widget has
        // INVALID_POSITION, which becomes -1 here.
        removeSubTabAt(subTab.getPosition());
    }

    /**
     * Description Remove the Subtab with the specified position
     *
     * @param position Position of the Subtab to be removed
     */
    public void removeSubTabAt(int position) {
        if (mSubTabContentView == null) {
            return;
        }
        // The removed tab is marked invalid before its view goes away, so it no longer reports a
        // position in this widget.
        final HwSubTab selectedTab = getSubTabAt(position);
        if (selectedTab != null) {
            selectedTab.setPosition(HwSubTab.INVALID_POSITION);
        }
        mSubTabContentView.removeViewAt(position);

        // With no tabs left the selection is cleared first. The comparison below then skips
        // reselection, because the removed tab no longer equals mSelectedSubTab.
        if (getSubTabCount() == 0) {
            mSelectedSubTab = null;
        }

        // Every tab from the removed index to the end moves down by one, so positions are
        // renumbered starting at that index itself.
        updateSubTabPosition(position, getSubTabCount(), false);

        if (selectedTab == mSelectedSubTab) {
            // When the selected tab is removed, the one before it is selected. If index 0 or 1 was
            // removed, index 0 is selected. If no tab is left, getSubTabAt returns null and the
            // selection is cleared.
            int preNum = position - 1;
            selectSubTab(getSubTabAt(preNum <= 0 ? 0 : preNum));
        }
    }

    /**
     * Description Remove all subtabs from the subtab widget,and deselect the current selection.
     */
    public void removeAllSubTabs() {
        if (mSubTabContentView == null) {
            return;
        }
        mSubTabContentView.removeAllViews();

        mSelectedSubTab = null;
    }

    /**
     * Description Selects SUBTAB.
     *
     * @param subTab Subtab object.<br/>
     */
    public void selectSubTab(HwSubTab subTab) {
        // A FragmentTransaction is offered only when the context is a FragmentActivity; otherwise
        // the callbacks receive null.
        FragmentTransaction trans = null;
        if (mContext instanceof FragmentActivity) {
            trans = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction().disallowAddToBackStack();
        }

        // Same first-selection scroll rule as in setSubTabSelected: snap only when no valid
        // selection exists yet.
        if ((mSelectedSubTab == null || mSelectedSubTab.getPosition() == HwSubTab.INVALID_POSITION) && subTab != null) {
            if (subTab.getPosition() != HwSubTab.INVALID_POSITION) {
                mSubTabContainer.setScrollPosition(subTab.getPosition(), 0);
            }
        }

        if (mSelectedSubTab == subTab) {
            if (mSelectedSubTab != null && mSelectedSubTab.getCallback() != null) {
                mSelectedSubTab.getCallback().onSubTabReselected(mSelectedSubTab, trans);
            }
        } else {
            final int newPosition = subTab != null ? subTab.getPosition() : HwSubTab.INVALID_POSITION;
            // Text styling and selected state are updated before the unselect and select
            // callbacks, so listeners already see the new visual state.
            setSubTabSelectedInner(newPosition);

            // Set the unselected state on the current selection prior to updating.
            if (mSelectedSubTab != null && mSelectedSubTab.getCallback() != null) {
                mSelectedSubTab.getCallback().onSubTabUnselected(mSelectedSubTab, trans);
            }

            mSelectedSubTab = subTab;
            if (mSelectedSubTab != null && mSelectedSubTab.getCallback() != null) {
                mSelectedSubTab.getCallback().onSubTabSelected(mSelectedSubTab, trans);
            }
        }

        // The transaction is committed only if a callback queued an operation, so an empty
        // transaction is never committed.
        if (trans != null && !trans.isEmpty()) {
            trans.commit();
        }
    }

    /**
     * Description following the subtab data refresh
     *
     * @param position int
     */
    public void updateSubTab(int position) {
        SubTabView subTabView = (SubTabView) mSubTabContentView.getChildAt(position);
        if (subTabView != null) {
            subTabView.update();
        }
    }

    /**
     * Create the nested subtab of subtab view
     *
     * @param subTab HwSubTab data information
     * @return the created subtab view
     */
    private SubTabView createSubTabView(HwSubTab subTab) {
        SubTabView subTabView = new SubTabView(getContext(), subTab);
        subTabView.setFocusable(true);
        // One click listener is created lazily and shared by all tab views.
        if (null == mSubTabClickListener) {
            mSubTabClickListener = new SubTabClickListener();
        }
        subTabView.setOnClickListener(mSubTabClickListener);
        return subTabView;
    }

    /************************* Using the animation interface  ********************************/

    /**
     * Set the subtab scrolling offsets. This method set the current position and the list of subtabs that have
     * been scrolled to the left or right.
     * <li>
     * For example:The method will be invoked from
     * {@link ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)}.
     *
     * @param position     Current location.
     * @param positionOffset SubTabBar current scrolling percentage in the process.
     */
    public void setSubTabScrollingOffsets(int position, float positionOffset) {
        mSubTabContainer.setScrollPosition(position, positionOffset);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The padding at attach time is recorded as the original padding, so that the safe insets
        // are added on top of it.
        mSafeInsets.updateOriginPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // The padding given by the caller is recorded as the original padding for the safe-inset
        // calculation.
        mSafeInsets.updateOriginPadding(left, top, right, bottom);
    }

    @android.annotation.SuppressLint("NewApi")
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        mSafeInsets.updateWindowInsets(insets);
        return super.onApplyWindowInsets(insets);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mIsConfigChange = true;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // After a configuration change the strip is scrolled back to the selected tab during the
        // next layout, when the new sizes are known. The flag is then cleared.
        if (mIsConfigChange) {
            if (mSelectedSubTab != null && mSelectedSubTab.getPosition() != HwSubTab.INVALID_POSITION) {
                setSubTabScrollingOffsets(mSelectedSubTab.getPosition(), 0);
            }
            mIsConfigChange = false;
        }

        // Safe insets are applied on every layout pass, after the children are placed.
        mSafeInsets.applyDisplaySafeInsets(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Widths and paddings from the previous even spread are reset first. Otherwise the natural
        // tab widths below would include that earlier stretching and the layout could never shrink
        // back.
        int subTabCount = mSubTabContentView.getChildCount();
        for (int i = 0; i < subTabCount; i++) {
            View subTabView = mSubTabContentView.getChildAt(i);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) subTabView.getLayoutParams();
            param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            subTabView.setPadding(mSubTabItemPadding, 0, mSubTabItemPadding, 0);
        }

        final int hMargin = getPaddingLeft() + getPaddingRight();
        // Integer.MIN_VALUE is passed as the child dimension, so the strip is measured under this
        // widget's own spec minus its horizontal padding.
        int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, hMargin, Integer.MIN_VALUE);
        mSubTabContentView.measure(childWidthSpec, heightMeasureSpec);
        mSubTabContainer.measure(childWidthSpec, heightMeasureSpec);
        // This width is read before super.onMeasure because it is the strip's natural width,
        // measured without the even-spread stretching.
        int tabsWidth = mSubTabContentView.getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int screenWidth = width / DICHOTOMY_SIZE;
        // When the tabs take less than half the width, spread them evenly over that half.
        if (tabsWidth < screenWidth && subTabCount > 0) {
            // Each tab gets an equal share of the half width after the gaps between neighbours are
            // taken out, and each gap is two item margins. Example: a half of 500 with 3 tabs and
            // a margin of 10 leaves (500 - 2*20) / 3 = 153.
            int avgTabWidth = (screenWidth - (subTabCount - 1) * (mSubTabItemMargin * DICHOTOMY_SIZE)) / subTabCount;
            boolean isBlBreak = false;
            for (int i = 0; i < subTabCount; i++) {
                View subTabView = mSubTabContentView.getChildAt(i);
                // If any tab is already wider than the equal share, all tabs keep their natural
                // widths. The padding and WRAP_CONTENT reset at the top of this method have
                // already been measured, so the layout stays natural.
                if (subTabView == null || subTabView.getMeasuredWidth() > avgTabWidth) {
                    isBlBreak = true;
                    break;
                }
            }

            if (isBlBreak) {
                return;
            }

            for (int i = 0; i < subTabCount; i++) {
                View subTabView = mSubTabContentView.getChildAt(i);
                int subTabViewWidth = subTabView.getMeasuredWidth();
                if (subTabViewWidth < avgTabWidth) {
                    // Splitting the spare space evenly between both sides keeps the text centred
                    // inside the widened tab.
                    int padding = (avgTabWidth - subTabViewWidth) / 2;
                    subTabView.setPadding(padding, 0, padding, 0);
                }
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) subTabView.getLayoutParams();
                if (i == subTabCount - 1) {
                    // The last tab takes whatever the integer division left over, so the widths
                    // and gaps add up to exactly the half width. Example: 500 - 40 - 2*153 = 154.
                    param.width = screenWidth - (subTabCount - 1) * (mSubTabItemMargin * DICHOTOMY_SIZE) - (subTabCount - 1) * avgTabWidth;
                } else {
                    param.width = avgTabWidth;
                }
            }

            // The widths and paddings changed after the first pass, so the children have to be
            // measured again.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * Gets the strip that holds the HwSubTab views.
     *
     * @return Return the SlidingTabStrip of the HwSubTabViewContainer.
     */
    public HwSubTabViewContainer.SlidingTabStrip getSubTabContentView() {
        return mSubTabContentView;
    }


    /**
     * The function adds HwSubTab Function Menu.
     *
     * @param image HwSubTab Right Menu Image Resource.
     * @param clickListener The response function of HwSubTab Right Menu Click Action.
     */
    public void addFunctionMenu(int image, View.OnClickListener clickListener) {
        if (mFunctionView != null) {
            mFunctionView.setVisibility(View.VISIBLE);
            mFunctionView.setImageResource(image);
            mFunctionView.setBackgroundResource(mSubTabItemBg);
            mFunctionView.setOnClickListener(clickListener);
        }
    }

    /**
     * Blur Drawer.
     * @param canvas The canvas on which to background will be drawn
     */
    @Override
    public void draw(Canvas canvas) {
        // When blur is shown, the blurred background is drawn in place of the normal background,
        // and only the children are drawn over it.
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
        if (visibility == View.VISIBLE) {
            // The view is registered as a blur target each time the window becomes visible, and
            // removed when it is hidden. Blur type and color set later take effect at the next
            // visibility change.
            mBlurEngine.addBlurTargetView(this, mBlurEngine.fromTypeValue(mBlurTypeValue));
            mBlurEngine.setTargetViewBlurEnable(this, isBlurEnable());

            // The overlay color is applied only when it differs from the opaque-black value, which
            // marks it as unset.
            if (mBlurOverlayColor != INVALID_BLUR_OVERLAY_COLOR) {
                mBlurEngine.setTargetViewOverlayColor(this, mBlurOverlayColor);
            }
        } else {
            mBlurEngine.removeBlurTargetView(this);
        }
    }

    /**
     * Determine whether Blur is enable
     * @return Blur is enable or not
     */
    public boolean isBlurEnable() {
        return mIsBlurEnable;
    }

    /**
     * Set whether Blur is enable
     * @param blurEnable Blur is enable or not
     */
    public void setBlurEnable(boolean blurEnable) {
        mIsBlurEnable = blurEnable;
        // Unlike color and type, enabling or disabling blur is passed to the engine at once.
        mBlurEngine.setTargetViewBlurEnable(this, isBlurEnable());
    }

    /**
     * Set blur background color
     * @param color Blur background color
     */
    public void setBlurColor(int color) {
        // This only stores the color, and it is applied when the window next becomes visible.
        mBlurOverlayColor = color;
    }

    /**
     * Set blur type
     * @param typeValue Blur type
     */
    public void setBlurType(int typeValue) {
        mBlurTypeValue = typeValue;
    }

    /**
     * A SubTabView
     */
    private class SubTabView extends TextView {
        private HwSubTab mSubTab;

        /**
         * Creates the view showing the given HwSubTab.
         *
         * @param context A Context.
         * @param subTab A HwSubTab.
         */
        SubTabView(Context context, HwSubTab subTab) {
            super(context, null, 0);
            mSubTab = subTab;
            this.setGravity(Gravity.CENTER);
            this.setMaxLines(1);
            this.setPadding(mSubTabItemPadding, 0, mSubTabItemPadding, 0);

            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSubTabItemTextSize);
            this.setTextColor(mSubTabItemTextColors);
            this.setBackgroundResource(mSubTabItemBg);
            this.setMinWidth(mSubTabItemMinWidth);
            update();
        }

        /**
         * Return the {@link HwSubTab}
         * @return the {@link HwSubTab}
         */
        public HwSubTab getSubTab() {
            return mSubTab;
        }

        /**
         * Update Subtab View
         */
        public void update() {
            final HwSubTab subTab = mSubTab;
            final CharSequence text = subTab.getText();
            // A tab with empty text is hidden (GONE), but it still keeps its index in the strip.
            if (!TextUtils.isEmpty(text)) {
                this.setText(text);
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(GONE);
                setText(null);
            }
            // -1 means no id was set, so the view keeps its own id.
            if (subTab.getSubTabId() != -1) {
                this.setId(subTab.getSubTabId());
            }
        }
    }

    /*
     * Set the HwSubTabListener event for the click events of the subtab
     */
    private class SubTabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (!mIsClickable) {
                return;
            }
            int childCount = mSubTabContentView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View item = mSubTabContentView.getChildAt(i);
                final boolean selected = item == v;
                item.setSelected(selected);
                if (item == v) {
                    int lastIndex = mLastPos;
                    // After a programmatic setSubTabSelected, the index selected before that call
                    // is used instead of mLastPos. The flag is then cleared, so this only applies
                    // to the first click after such a call.
                    if (mIsSetSubTab && mLastSubTab != -1) {
                        lastIndex = mLastSubTab;
                    }
                    mIsSetSubTab = false;
                    mLastPos = i;
                    // Children are marked selected here, before select() runs, so the indicator
                    // animation and the selected states update together.
                    mSubTabContainer.animateToTab(i);

                }
            }
            // Listener callbacks are sent through select() and not on their own. A click on the
            // tab that is already selected therefore reaches onSubTabReselected.
            if (v instanceof SubTabView) {
                ((SubTabView) v).getSubTab().select();
            }
        }
    }
}
