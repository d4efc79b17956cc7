package com.huawei.uikit.hwsubtab.widget;

/**
 * A representation of a subTab for users to interact with.
 * See {@link HwSubTabWidget#addSubTab} or {@link HwSubTabWidget#addSubTab}.
 * and {@link HwSubTabWidget#removeSubTab}or {@link HwSubTabWidget#removeSubTabAt}
 */
public class HwSubTab {
    /**
     * Invalid position. Indicates that this subTab does not currently belong to a
     * HwSubTabWidget.
     */
    public static final int INVALID_POSITION = -1;

    /**
     * Fixed at construction. select, setText(int) and the view refresh all call through it, so
     * those calls need a non-null widget.
     */
    private final HwSubTabWidget mSubTabWidget;

    private CharSequence mText;
    /**
     * Starts at INVALID_POSITION (-1). Only the widget is meant to set it, and any value of 0 or
     * more counts as attached.
     */
    private int mPosition = -1;
    private HwSubTabListener mCallback;
    private Object mTag;

    /**
     * Stays -1 until setSubTabId is called. Nothing in this class reads it.
     */
    private int mSubTabId = -1;

    /**
     * create HwSubTab.
     *
     * @param subTabWidget the widget that shows this tab
     */
    public HwSubTab(HwSubTabWidget subTabWidget) {
        // Every constructor ends in the four-argument one, so text, listener and tag default to
        // null.
        this(subTabWidget, null, null, null);
    }

    /**
     * create HwSubTab,Specify the displayed CharSequence.
     *
     * @param subTabWidget the widget that shows this tab
     * @param text CharSequence
     */
    public HwSubTab(HwSubTabWidget subTabWidget, CharSequence text) {
        this(subTabWidget, text, null, null);
    }

    /**
     * create HwSubTab,Specify the displayed CharSequence,and click event listener
     *
     * @param subTabWidget the widget that shows this tab
     * @param text     displayed CharSequence
     * @param listener subTab selected event listeners(LISTENER PatternS)
     */
    public HwSubTab(HwSubTabWidget subTabWidget, CharSequence text, HwSubTabListener listener) {
        this(subTabWidget, text, listener, null);
    }

    /**
     * create HwSubTab,Specify the displayed CharSequence,and click event listener
     *
     * @param subTabWidget the widget that shows this tab
     * @param text displayed CharSequence
     * @param tag  any HwSubTab information(TAG PatternS)
     */
    public HwSubTab(HwSubTabWidget subTabWidget, CharSequence text, Object tag) {
        this(subTabWidget, text, null, tag);
    }

    /**
     * create HwSubTab,Specify the click event listener,and HwSubTab Info
     *
     * @param subTabWidget the widget that shows this tab
     * @param text     displayed CharSequence
     * @param listener subTab selected event listeners
     * @param tag      any HwSubTab information
     */
    public HwSubTab(HwSubTabWidget subTabWidget, CharSequence text, HwSubTabListener listener, Object tag) {
        mSubTabWidget = subTabWidget;
        mText = text;
        mCallback = listener;
        mTag = tag;
    }

    /**
     * Return the callback for this HwSubTab.
     *
     * @return HwSubTabListener
     */
    public HwSubTabListener getCallback() {
        return mCallback;
    }

    /**
     * Return the position of this HwSubTab , or {@link #INVALID_POSITION} if they have no position.
     *
     * @return int
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * Return the text of this HwSubTab.
     *
     * @return CharSequence
     */
    public CharSequence getText() {
        return mText;
    }

    /**
     * Select this Subtab.
     */
    public void select() {
        // Selection state and the listener calls live in the widget; this tab only passes itself
        // along.
        mSubTabWidget.selectSubTab(this);
    }

    /**
     * <p>Tab for internal use ONLY.
     * This method is called by HwSubTabWidget internals only</p>
     *
     * @param position int
     */
    public void setPosition(int position) {
        // Does not refresh the view. setText uses this value to decide whether to ask the widget
        // for an update.
        this.mPosition = position;
    }

    /**
     * Set the SubtabListener associated with this HwSubTab. It will be called when
     * the selected state of the Subtab changes.
     *
     * @param listener HwSubTabListener
     * @return This object, meant to be used in method chains.
     */
    public HwSubTab setSubTabListener(HwSubTabListener listener) {
        // Only stores the listener. The view is not refreshed and no callback fires here.
        this.mCallback = listener;
        return this;
    }

    /**
     * Set the text from a string resource.
     *
     * @param value string resource id
     * @return This object, meant to be used in method chains.
     */
    public HwSubTab setText(int value) {
        // The id is resolved through the widget's context, and an unknown id makes Resources throw
        // Resources.NotFoundException.
        return setText(mSubTabWidget.getContext().getResources().getText(value));
    }

    /**
     * Set the text.
     *
     * @param text displayed CharSequence
     * @return This object, meant to be used in method chains.
     */
    public HwSubTab setText(CharSequence text) {
        this.mText = text;
        // A tab that is not attached to a widget only stores the new text, and its view is
        // refreshed once the tab has a valid position.
        if (this.mPosition >= 0) {
            mSubTabWidget.updateSubTab(this.mPosition);
        }
        return this;
    }

    /**
     * Description  Tag
     *
     * @param tag Object
     * @return HwSubTab
     */
    public HwSubTab setTag(Object tag) {
        mTag = tag;
        return this;
    }

    /**
     * Description  Tag
     *
     * @return Object
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * Description set SubTabId
     *
     * @param subTabId subTabId
     */
    public void setSubTabId(int subTabId) {
        this.mSubTabId = subTabId;
    }

    /**
     * Description get SubTabId
     *
     * @return mSubTabId
     */
    public int getSubTabId() {
        return mSubTabId;
    }
}
