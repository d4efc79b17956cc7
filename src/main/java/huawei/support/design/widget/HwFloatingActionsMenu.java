/*
 * Draws a main floating action button that expands or collapses a column of child
 * HwFloatingActionButtons, each with an optional text label, over a full-size mask view. init
 * reads the XML attributes and creates the main button and the mask. onFinishInflate then moves
 * the main button to the end of the child list, counts the children, creates labels and fills two
 * shared AnimatorSets, one for expand and one for collapse, with icon, mask and staggered
 * per-child animators. toggle starts one of those sets, and their listeners switch mExpanded and
 * child visibility. onMeasure and onLayout read mExpanded, mMaxButtonWidth and mLabelsMargin to
 * stack the buttons upward from the main button, with labels to their left.
 */
package huawei.support.design.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Expand menu which has a button to show menu circle buttons, each with its own menu name.
 */

public class HwFloatingActionsMenu extends ViewGroup {
    private static final String TAG = "HwFloatingActionsMenu";

    /**
     * Largest start delay in milliseconds given to any child animation; collapse delays are
     * derived as this value minus the expand delay.
     */
    private static final int MAX_DELAY_TIME = 100;

    /**
     * Step in milliseconds between the expand start delays of consecutive child buttons.
     */
    private static final int ITEM_INTERVAL_TIME = 50;

    private ColorStateList mBackgroundTint;

    private int mRippleColor;

    private int mIcon;

    private float mElevation;

    private float mPressedTranslationZ;

    private int mButtonSpacing;

    /**
     * 0 puts the button column at the right edge; any other value centres it horizontally in
     * onMeasure and onLayout.
     */
    private int mExpandPosition;

    /**
     * Number of children the measure, layout, label and visibility loops walk; onFinishInflate
     * resets it to the child count, and each created label adds one.
     */
    private int mButtonsCount;

    /**
     * Widest visible button plus right margin and left padding, computed in onMeasure and reused
     * by onLayout to place the label column.
     */
    private int mMaxButtonWidth;

    private int mLabelsStyle;

    /**
     * Gap between the label column and the buttons, recomputed in onMeasure for each visible
     * non-main button, so the last such button's value is the one onLayout uses.
     */
    private int mLabelsMargin;

    private int mLabelsMarginLeftAndRight;

    private int mButtonMarginRight;

    private int mButtonMarginBottom;

    private HwFloatingActionButton mAddButton;

    private boolean mExpanded = false;

    private AnimatorSet mExpandAnimatiorSet;

    private AnimatorSet mCollapseAnimatiorSet;

    private OnFloatingActionsMenuUpdateListener mListener;

    private AnimationSetManager mManager;

    /**
     * Starts one interval below zero so that the first counted button in initChildAnimator brings
     * it to 0.
     */
    private int mExactMaxDelaytime = -ITEM_INTERVAL_TIME;

    private Context mContext;

    private View mMaskBackground;

    /**
     * Constructor of HwFloatingActionsMenu.
     *
     * @param context Current context.
     * @param attrs Xml attrs.
     */
    public HwFloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mExpandAnimatiorSet = new AnimatorSet();
        mCollapseAnimatiorSet = new AnimatorSet();
        init(context, attrs);
    }

    public HwFloatingActionsMenu(Context context) {
        this(context, null);
    }

    public HwFloatingActionsMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    /**
     * Reads the dimensions and xml attributes, then creates the child views.
     *
     * @param context Current context.
     * @param attributeSet Xml attrs.
     */
    private void init(Context context, AttributeSet attributeSet) {
        mContext = context;

        // margin_l serves as the labels' side margin and as the default right and bottom margins
        // of the main button; the two public setters can replace the latter.
        mLabelsMarginLeftAndRight = getResources().getDimensionPixelSize(R.dimen.margin_l);
        mButtonMarginRight = mLabelsMarginLeftAndRight;
        mButtonMarginBottom = mLabelsMarginLeftAndRight;
        mButtonSpacing = getResources().getDimensionPixelSize(R.dimen.margin_xl);

        // Attributes must be read before createAddButton, which applies the icon, tint, ripple,
        // elevation and translation values to the new button.
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.HwFloatingActionsMenu, 0, 0);
        mLabelsStyle = a.getResourceId(R.styleable.HwFloatingActionsMenu_fab_labelStyle, 0);
        mExpandPosition = a.getInt(R.styleable.HwFloatingActionsMenu_expandPosition, 0);
        mBackgroundTint = a.getColorStateList(R.styleable.HwFloatingActionsMenu_backgroundTint);
        mRippleColor = a.getColor(R.styleable.HwFloatingActionsMenu_rippleColor, 0);
        mIcon = a.getResourceId(R.styleable.HwFloatingActionsMenu_icon, 0);
        mElevation = a.getDimension(R.styleable.HwFloatingActionsMenu_elevation, 0);
        mPressedTranslationZ = a.getDimension(R.styleable.HwFloatingActionsMenu_pressedTranslationZ, 0);

        // The main button is added before the mask, and onFinishInflate later moves it to the end
        // of the child list.
        createAddButton(context);
        setDrawableBackground(context);
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        this.mListener = listener;
    }

    /**
     * Create the view of menu button.
     *
     * @param context Current context.
     */
    private void createAddButton(Context context) {
        mAddButton = new HwFloatingActionButton(context);
        mAddButton.setImageResource(mIcon);
        mAddButton.setBackgroundTintList(mBackgroundTint);
        mAddButton.setRippleColor(mRippleColor);
        mAddButton.setCompatElevation(mElevation);
        mAddButton.setTranslationZ(mPressedTranslationZ);
        mAddButton.setId(R.id.fab_emui_expand_menu_button);
        mAddButton.setSize(0);

        // A tap on the main button is the only built-in trigger for expanding or collapsing.
        mAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });

        addView(mAddButton, super.generateDefaultLayoutParams());
        // Temporary count; onFinishInflate overwrites it with the real child count once the XML
        // children are attached.
        mButtonsCount++;
    }

    /**
     * Set the menu bg drawable.
     *
     * @param context Current context.
     */
    private void setDrawableBackground(Context context) {
        mMaskBackground = new View(context);
        // MATCH_PARENT matters little, because onLayout always stretches the mask over the whole
        // view.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mMaskBackground, layoutParams);

        Drawable drawable = getResources().getDrawable(R.drawable.emui_fab_background);
        mMaskBackground.setBackground(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first, because both loops below read measured widths and heights.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int menuWidth = 0;
        int labelsWidth = 0;

        int menuHeight = 0;

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        mMaxButtonWidth = 0;
        // First pass: finds the widest button and sums the heights of every visible button,
        // including the main one, while skipping the mask and labels.
        for (int i = 0; i < mButtonsCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            if (child == mMaskBackground || (child instanceof HwTextView)) {
                continue;
            }

            mMaxButtonWidth = Math.max(mMaxButtonWidth,
                    child.getMeasuredWidth() + mButtonMarginRight + child.getPaddingLeft());
            menuHeight += child.getMeasuredHeight();
        }

        for (int i = 0; i < mButtonsCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            if (child == mMaskBackground || (child instanceof HwTextView)) {
                continue;
            }

            // Centres the label gap on each button, for example a margin of 16, a max width of 100
            // and a child width of 60 give 16 - 20 = -4.
            if (child != mAddButton) {
                mLabelsMargin = mLabelsMarginLeftAndRight - (mMaxButtonWidth - child.getMeasuredWidth()) / 2;
            }

            HwTextView label = (HwTextView) child.getTag(R.id.fab_emui_label);
            if (label != null) {
                // When right-aligned, a label may use the screen width left of the button column;
                // when centred, only half of what remains, e.g. a 1080 screen, a 200 column and a
                // margin of 10 allow 870 or 430.
                if (mExpandPosition == 0) {
                    if (screenWidth - mMaxButtonWidth - mLabelsMargin
                            < label.getMeasuredWidth()) {
                        labelsWidth = Math.max(labelsWidth,
                                screenWidth - mMaxButtonWidth - mLabelsMargin + 0);
                        // An over-wide label is capped at the available width minus one side
                        // margin, so its text wraps or clips instead of running off screen.
                        label.setMaxWidth(labelsWidth - mLabelsMarginLeftAndRight);
                    } else {
                        labelsWidth = Math.max(labelsWidth, label.getMeasuredWidth());
                    }
                } else {
                    if ((screenWidth - mMaxButtonWidth) / 2 - mLabelsMargin
                            < label.getMeasuredWidth()) {
                        labelsWidth = Math.max(labelsWidth,
                                (screenWidth - mMaxButtonWidth) / 2 - mLabelsMargin + 0);
                        label.setMaxWidth(labelsWidth - mLabelsMarginLeftAndRight);
                    } else {
                        labelsWidth = Math.max(labelsWidth, label.getMeasuredWidth());
                    }
                }
            }
        }

        // Label width and gap are added only when some visible button has a label.
        menuWidth = mMaxButtonWidth + (labelsWidth > 0 ? mLabelsMargin + labelsWidth : 0);
        menuHeight += mButtonMarginBottom + mAddButton.getPaddingTop();
        // While expanded the view takes the full display size so the mask can cover the screen;
        // otherwise it wraps the button column and labels.
        if (mExpanded) {
            setMeasuredDimension(screenWidth, screenHeight);
        } else {
            setMeasuredDimension(menuWidth, menuHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The mask always spans the whole view; it is only visible while expanded.
        mMaskBackground.layout(0, 0, r - l, b - t);
        final int buttonsHorizontalCenter;
        int addButtonY = b - t - mAddButton.getMeasuredHeight();
        if (mExpandPosition == 0) {
            // Right-aligned: the centre line sits half a main-button width plus the right margin
            // in from the right edge.
            buttonsHorizontalCenter = r - l - mAddButton.getMeasuredWidth() / 2 - mButtonMarginRight;
        } else {
            buttonsHorizontalCenter = (r - l) / 2;
        }

        int addButtonLeft = buttonsHorizontalCenter - mAddButton.getMeasuredWidth() / 2;
        int addButtonTop = addButtonY - mButtonMarginBottom;
        mAddButton.layout(addButtonLeft, addButtonTop, addButtonLeft + mAddButton.getMeasuredWidth(),
                addButtonTop + mAddButton.getMeasuredHeight());

        int labelsLeft = buttonsHorizontalCenter - mMaxButtonWidth / 2;
        // Right edge of every label: half the widest button plus the label gap to the left of the
        // centre line.
        int labelsRight = labelsLeft - mLabelsMargin;

        int nextY = addButtonY - mButtonSpacing - mButtonMarginBottom;

        // Walks children from last to first, skipping the main button, mask and labels, so the
        // last XML button sits directly above the main button and earlier ones stack higher, each
        // separated by mButtonSpacing.
        for (int i = mButtonsCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == mAddButton) {
                continue;
            }

            if (child.getVisibility() == GONE) {
                continue;
            }

            if (child == mMaskBackground || (child instanceof HwTextView)) {
                continue;
            }

            int childX = buttonsHorizontalCenter - child.getMeasuredWidth() / 2;
            int childY = nextY - child.getMeasuredHeight();
            child.layout(childX,
                    childY,
                    childX + child.getMeasuredWidth(),
                    childY + child.getMeasuredHeight());

            HwTextView label = (HwTextView) child.getTag(R.id.fab_emui_label);
            if (label != null) {
                int labelLeft = labelsRight - label.getMeasuredWidth();
                int labelRight = labelsRight;
                // Centres the label vertically on its button, e.g. a 56-pixel button and a
                // 20-pixel label give an offset of 18.
                int labelsOffset = (child.getMeasuredHeight() - label.getMeasuredHeight()) / 2;
                int labelTop = childY + labelsOffset;
                int labelBottom = labelTop + label.getMeasuredHeight();
                // Only the left edge is clamped to 0, so a label that would start off screen is
                // narrowed, not shifted.
                if (labelLeft <= 0) {
                    labelLeft = 0;
                }
                label.layout(labelLeft, labelTop, labelRight, labelBottom);
            }

            nextY = childY - mButtonSpacing;
        }
    }

    /**
     * The new margin takes effect on the next measure and layout pass; the setter does not request
     * one itself.
     */
    public void setmButtonMarginBottom(int mButtonMarginBottom) {
        this.mButtonMarginBottom = mButtonMarginBottom;
    }

    public void setmButtonMarginRight(int mButtonMarginRight) {
        this.mButtonMarginRight = mButtonMarginRight;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Moves the main button behind the XML children in child order, so it draws on top and
        // comes first in the reverse loops of onLayout and initChildAnimator.
        bringChildToFront(mAddButton);
        mButtonsCount = getChildCount();

        // Labels exist only when a label style is set, and they must be created before
        // initChildAnimator, which looks each one up by tag.
        if (mLabelsStyle != 0) {
            createLabels();
        }
        initIconAnimator();
        initBgAnimator();
        initChildAnimator();
        addAnimatiorSetListener();
    }

    /**
     * Load icon animator.
     */
    private void initIconAnimator() {
        // The open and close animators for the main button are added to the shared sets on their
        // own, so they run alongside the other animators.
        AnimatorSet expandOpenAnimatorSet = (AnimatorSet) AnimatorInflater
                .loadAnimator(mContext, R.anim.fab_open_anim);
        AnimatorSet closeIconAniamtorSet = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.anim.fab_close_anim);

        expandOpenAnimatorSet.setTarget(mAddButton);
        closeIconAniamtorSet.setTarget(mAddButton);

        mExpandAnimatiorSet.play(expandOpenAnimatorSet);
        mCollapseAnimatiorSet.play(closeIconAniamtorSet);
    }

    /**
     * Load bg mask animator.
     */
    private void initBgAnimator() {
        AnimatorSet expandBgAnimatorSet = (AnimatorSet) AnimatorInflater
                .loadAnimator(mContext, R.anim.fab_item_label_open_anim);
        AnimatorSet collapseAnimatorSet = (AnimatorSet) AnimatorInflater
                .loadAnimator(mContext, R.anim.fab_item_label_close_anim);

        // The mask starts fully transparent; the expand and collapse animators reuse the label
        // open and close resources for it.
        mMaskBackground.setAlpha(0.f);
        expandBgAnimatorSet.setTarget(mMaskBackground);
        collapseAnimatorSet.setTarget(mMaskBackground);

        mExpandAnimatiorSet.play(expandBgAnimatorSet);
        mCollapseAnimatiorSet.play(collapseAnimatorSet);
    }

    /**
     * Load child view animator
     */
    private void initChildAnimator() {
        // Counts buttons until the cap is reached, giving a top delay of 0 for one button, 50 for
        // two and 100 for three or more.
        for (int i = mButtonsCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == mAddButton) {
                continue;
            }

            if (child instanceof HwFloatingActionButton) {
                mExactMaxDelaytime += ITEM_INTERVAL_TIME;
            }

            if (mExactMaxDelaytime >= MAX_DELAY_TIME) {
                break;
            }
        }

        int delayTime = 0;
        // Each button gets its own manager, so its animators join the shared sets; it starts
        // scaled to 0 and its label starts transparent.
        for (int i = mButtonsCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == mAddButton) {
                continue;
            }

            if (child instanceof HwFloatingActionButton) {
                mManager = new AnimationSetManager(mContext);
                mManager.setDirAnimationsTarget(child);
                child.setScaleX(0.f);
                child.setScaleY(0.f);

                View labelView = (View) child.getTag(R.id.fab_emui_label);
                if (labelView != null) {
                    labelView.setAlpha(0.f);
                    mManager.setLabelAnimationsTarget(labelView);
                }
                // Delays grow by one interval per button from the bottom up and are clamped, e.g.
                // four buttons get 0, 50, 100, 100.
                delayTime = delayTime > mExactMaxDelaytime ? mExactMaxDelaytime : delayTime;
                mManager.setStartDelay(delayTime);
                delayTime += ITEM_INTERVAL_TIME;
            }
        }
    }

    /**
     * Create the label of the childview
     */
    private void createLabels() {
        // Each label is built with a theme wrapped in the label style, and the same style is
        // applied as its text appearance.
        Context context = new ContextThemeWrapper(getContext(), mLabelsStyle);
        for (int i = 0; i < mButtonsCount; i++) {
            View child = getChildAt(i);
            if (child == mMaskBackground || (child instanceof HwTextView)) {
                continue;
            }

            // Any child other than the mask or a label is cast here, so every XML child must be an
            // HwFloatingActionButton.
            HwFloatingActionButton button = (HwFloatingActionButton) child;

            String title = button.getTitle();
            // Skipping buttons that already carry a label tag stops a second call from adding
            // duplicate labels.
            if (button != mAddButton && button.getTag(R.id.fab_emui_label) == null) {
                HwTextView labelView = new HwTextView(context);
                if (title != null) {
                    labelView.setText(title);
                }
                labelView.setTextAppearance(getContext(), mLabelsStyle);

                addView(labelView);
                mButtonsCount++;
                // The tag links a button to its label; measure, layout, animation setup and the
                // visibility listeners all find the label this way.
                button.setTag(R.id.fab_emui_label, labelView);
            }
        }
    }

    public void toggle() {
        if (mExpanded) {
            hide();
        } else {
            show();
        }
    }

    private void show() {
        // Ignored while expanded or while a collapse is still running; mExpanded itself is set by
        // the expand set's start callback.
        if (mExpanded || mCollapseAnimatiorSet.isRunning()) {
            return;
        }
        mExpandAnimatiorSet.start();
        // The listener is told as soon as the animation starts, not when it ends.
        if (mListener != null) {
            mListener.onMenuShow();
        }
    }

    private void hide() {
        // A tap while the expand animation runs is ignored, so the menu cannot collapse halfway
        // through opening.
        if (!mExpanded || mExpandAnimatiorSet.isRunning()) {
            return;
        }
        mCollapseAnimatiorSet.start();
        if (mListener != null) {
            mListener.onMenuHide();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for any non-null event, so the menu consumes every touch that reaches it,
        // including touches on the mask.
        return event != null || super.onTouchEvent(event);
    }

    /**
     * Add Animatior Listener.
     */
    private void addAnimatiorSetListener() {
        mExpandAnimatiorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Makes every child except the main button visible, including the mask and each
                // label, before the staggered animations play.
                mExpanded = true;
                for (int i = 0; i < mButtonsCount; i++) {
                    View labelsView = null;
                    View child = getChildAt(i);
                    if (child != mAddButton) {
                        child.setVisibility(View.VISIBLE);
                        labelsView = (View) child.getTag(R.id.fab_emui_label);
                        if (labelsView != null) {
                            labelsView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        mCollapseAnimatiorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides every child except the main button only after the whole collapse set ends;
                // mExpanded stays true until then, so the view keeps its full-screen size during
                // the animation.
                for (int i = 0; i < mButtonsCount; i++) {
                    View labelsView = null;
                    View child = getChildAt(i);
                    if (child != mAddButton) {
                        child.setVisibility(View.GONE);
                        labelsView = (View) child.getTag(R.id.fab_emui_label);
                        if (labelsView != null) {
                            labelsView.setVisibility(View.GONE);
                        }
                    }
                }
                mExpanded = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Set the props animator of menu child view.
     */
    private class AnimationSetManager {
        private AnimatorSet mExpandDir;

        private AnimatorSet mExpandLabel;

        private AnimatorSet mCollapseDir;

        private AnimatorSet mCollapseLabel;

        public AnimationSetManager(Context context) {
            init(context);
        }

        /**
         * Each manager inflates fresh animator instances, so every button and label gets animators
         * of its own.
         */
        private void init(Context context) {
            mExpandDir = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.anim.fab_item_open_anim);
            mExpandLabel = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.anim.fab_item_label_open_anim);

            mCollapseDir = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.anim.fab_item_close_anim);
            mCollapseLabel = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.anim.fab_item_label_close_anim);
        }

        /**
         * Set the animator props of label.
         *
         * @param labelsView Set the target of label animator.
         */
        private void setLabelAnimationsTarget(View labelsView) {
            mExpandLabel.setTarget(labelsView);
            mCollapseLabel.setTarget(labelsView);
            // Adding a label's animators to the shared sets ties them to the same start and
            // listeners as every other part of the menu.
            mExpandAnimatiorSet.play(mExpandLabel);
            mCollapseAnimatiorSet.play(mCollapseLabel);
        }

        /**
         * Set the animator props of menu button.
         *
         * @param view Target of the button animator.
         */
        private void setDirAnimationsTarget(View view) {
            mExpandDir.setTarget(view);
            mCollapseDir.setTarget(view);
            mExpandAnimatiorSet.play(mExpandDir);
            mCollapseAnimatiorSet.play(mCollapseDir);
        }

        /**
         * Set the delaytime of start animator.
         *
         * @param startDelay Set delay time of start animator.
         */
        private void setStartDelay(long startDelay) {
            mExpandLabel.setStartDelay(startDelay);
            mExpandDir.setStartDelay(startDelay);
            // Collapse reverses the order: a button with expand delay 0 waits 100, and one with
            // delay 100 starts at once.
            mCollapseLabel.setStartDelay(MAX_DELAY_TIME - startDelay);
            mCollapseDir.setStartDelay(MAX_DELAY_TIME - startDelay);
        }
    }

    /**
     * Callback events of expand menu.
     */
    public interface OnFloatingActionsMenuUpdateListener {
        /**
         * Show expand menu.
         */
        void onMenuShow();

        /**
         * Hide expand menu.
         */
        void onMenuHide();
    }
}
