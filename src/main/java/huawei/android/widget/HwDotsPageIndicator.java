package huawei.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.android.internal.R;
import com.android.internal.widget.ViewPager;

import huawei.android.widget.loader.ResLoader;
import huawei.android.widget.loader.ResLoaderUtil;

import java.util.Locale;

/**
 * a view, indicating page navigation for ViewPager.
 */
public class HwDotsPageIndicator extends View implements ViewPager.OnPageChangeListener {
    /**
     * the TAG
     */
    public static final String TAG = "HwDotsPageIndicator";

    private static final String EMUI_MASTER_BODY_TWO = "emui_master_body_2_dp";

    private static final String EMUI_GRAY_TWO = "emui_gray_2";

    private static final String DEF_NUMERIC_TOP_MARGIN = "margin_l";

    private static final String DEF_NUMERIC_BOTTOM_MARGIN = "margin_l";

    private static final String DEF_DOT_SIZE = "indicator_default_dot_size";

    private static final String DEF_GAP = "indicator_default_gap";

    private static final String EMUI_GRAY_THREE = "emui_gray_3";

    private static final String EMUI_PRIMARY = "emui_primary";

    private static final String DEF_SELE_DOT_SIZE = "indicator_default_selected_dot_size";

    private static final String DEF_TOP_MARGIN = "margin_m";

    private static final String DEF_BOTTOM_MARGIN = "margin_m";

    private static final float DIVIDER = 2f;

    private static final int AUTO_PLAY_DELAYMILLIS = 5000;

    private static final int MIN_COUNT = 2;

    private Context mContext;

    private int mPageCount;

    private boolean mIsAttached;

    private ViewPager mViewPager;

    private int mCurrentPage;

    // ---------------dots数据--------------- //
    private int mDotDiameter;

    private float mDotRadius;

    private float[] mDotCenterX;

    private float mDotCenterY;

    private int mGap;

    private int mSelectedDotSize;

    private float mSelectedDotX;

    // ---------------数字数据---------------- //
    private float mTextCenterX;

    private float mTextBaseLineY;

    private float mFontHeight;
    private Paint.FontMetrics mFontMetrics;

    private int mUnselectedColour;

    private int mSelectedColour;

    private Paint mUnselectedPaint;

    private Paint mSelectedPaint;

    private Paint mTextPaint;

    private String mTextNum;

    private int mTopMargin;

    private int mBottomMargin;

    private boolean mIsShowAsDot;

    // ---------------AutoPlay---------------- //
    private boolean mIsAutoPlay;

    private Handler mAutoPlayHandler;

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mViewPager == null || mViewPager.getAdapter() == null) {
                Log.w(TAG, "Runnable, mViewPager=" + mViewPager);
                return;
            }

            // Two pages is necessary for scrolling
            if (MIN_COUNT > mViewPager.getAdapter().getCount()) {
                Log.w(TAG, "the page count is less than two");
                return;
            }

            int current = mViewPager.getCurrentItem();
            // From the last page it jumps back to page 0 without animation. Every other step
            // scrolls smoothly.
            if (current == mViewPager.getAdapter().getCount() - 1) {
                current = 0;
                mViewPager.setCurrentItem(current, false);
            } else {
                current++;
                mViewPager.setCurrentItem(current, true);
            }

            // The runnable reposts itself only while mIsAutoPlay is set. The early returns above
            // do not repost, so the loop ends until startAutoPlay is called again.
            if (mIsAutoPlay) {
                mAutoPlayHandler.postDelayed(mRunnable, AUTO_PLAY_DELAYMILLIS);
            }
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener;

    /**
     * Create a new HwDotsPageIndicator view with the default theme.
     * @param context the application environment
     */
    public HwDotsPageIndicator(Context context) {
        this(context, null);
    }

    /**
     * Create a new HwDotsPageIndicator instance.
     * @param context the application environment
     * @param attrs a collection of attributes
     */
    public HwDotsPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Create a new HwDotsPageIndicator instance.
     * @param context the application environment
     * @param attrs a collection of attributes
     * @param defStyleAttr style to apply to this widget
     */
    public HwDotsPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * constructor with all arg.
     * @param context the application environment
     * @param attrs a collection of attributes
     * @param defStyleAttr style to apply to this widget
     * @param defStyleRes style to apply
     */
    public HwDotsPageIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        ResLoader resLoader = ResLoader.getInstance();
        Resources.Theme theme = resLoader.getTheme(mContext);
        // If no theme is returned, every attribute keeps its field default. mIsShowAsDot then
        // stays false, so the view falls back to the numeric "n/total" mode, even though the
        // attribute default is true.
        if (theme != null) {
            // The values are read by fixed index from these styleables. Each colour falls back to
            // a theme colour from ResLoaderUtil when the attribute is absent.
            TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.ViewFlipper, defStyleAttr, defStyleRes);
            mIsAutoPlay = a.getBoolean(1, false);
            a.recycle();

            a = theme.obtainStyledAttributes(attrs, R.styleable.ProgressBar, defStyleAttr, defStyleRes);
            mUnselectedColour = a.getColor(20,
                    ResLoaderUtil.getColor(mContext, EMUI_GRAY_THREE));
            mSelectedColour = a.getColor(16,
                    ResLoaderUtil.getColor(mContext, EMUI_PRIMARY));
            a.recycle();

            a = theme.obtainStyledAttributes(attrs, R.styleable.RatingBar, defStyleAttr, defStyleRes);
            mIsShowAsDot = a.getBoolean(3, true);
            a.recycle();
        }

        // This must run after the attributes are read, because it branches on mIsShowAsDot and
        // mIsAutoPlay and copies the colours into the paints.
        initData();
    }

    private void initData() {
        // The display mode is fixed here. Only the paints for the chosen mode are created, so
        // every later draw and position step must branch on the same flag.
        if (mIsShowAsDot) {
            initDotsParam();
        } else {
            initNumericParam();
        }

        if (mIsAutoPlay) {
            initHandle();
        }

        addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            /**
             * Called when the view is attached to a window.
             * @param view {@link android.view.View} which is attached to a window
             */
            @Override
            public void onViewAttachedToWindow(View view) {
                mIsAttached = true;
                if (mIsAutoPlay) {
                    startAutoPlay();
                }
            }

            /**
             * Called when the view is detached from a window.
             * @param view {@link android.view.View} which is detached from a window
             */
            @Override
            public void onViewDetachedFromWindow(View view) {
                mIsAttached = false;
                // stopAutoPlay also clears mIsAutoPlay. A later reattach therefore does not resume
                // auto play unless startAutoPlay is called again.
                if (mIsAutoPlay) {
                    stopAutoPlay();
                }
            }
        });
    }

    private void initNumericParam() {
        int textSize = ResLoaderUtil.getDimensionPixelSize(mContext, EMUI_MASTER_BODY_TWO);
        int textColor = ResLoaderUtil.getColor(mContext, EMUI_GRAY_TWO);
        mTopMargin = ResLoaderUtil.getDimensionPixelSize(mContext, DEF_NUMERIC_TOP_MARGIN);
        mBottomMargin = ResLoaderUtil.getDimensionPixelSize(mContext, DEF_NUMERIC_BOTTOM_MARGIN);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 拿到FontMetrics对象
        mFontMetrics = mTextPaint.getFontMetrics();
        // top is negative, so bottom - top covers the full glyph extent around the baseline.
        mFontHeight = mFontMetrics.bottom - mFontMetrics.top;
    }

    private void initDotsParam() {
        mDotDiameter = ResLoaderUtil.getDimensionPixelSize(mContext, DEF_DOT_SIZE);
        mGap = ResLoaderUtil.getDimensionPixelSize(mContext, DEF_GAP);
        mSelectedDotSize = ResLoaderUtil.getDimensionPixelSize(mContext, DEF_SELE_DOT_SIZE);
        mTopMargin = ResLoaderUtil.getDimensionPixelSize(mContext, DEF_TOP_MARGIN);
        mBottomMargin = ResLoaderUtil.getDimensionPixelSize(mContext, DEF_BOTTOM_MARGIN);
        mDotRadius = mDotDiameter / DIVIDER;

        mUnselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mUnselectedPaint.setColor(mUnselectedColour);

        mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedPaint.setColor(mSelectedColour);
    }

    private void initHandle() {
        // The no-argument Handler binds to the calling thread's Looper, so auto play must be
        // started from a thread that has one.
        mAutoPlayHandler = new Handler();
    }

    /**
     * set viewpager object.
     * @param viewPager viewpager object
     */
    public void setViewPager(ViewPager viewPager) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            Log.w(TAG, "setViewPage, viewPager = " + viewPager);
            return;
        }

        mViewPager = viewPager;
        setPageCount(mViewPager.getAdapter().getCount());
        // Any change to the adapter's data recounts the pages and recomputes positions, which
        // reallocates the dot array.
        viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                setPageCount(mViewPager.getAdapter().getCount());
            }
        });

        // This replaces any listener already on the pager. Callers that need page events should
        // register through this class's setOnPageChangeListener, which forwards every callback.
        viewPager.setOnPageChangeListener(this);
        setCurrentPageImmediate();
    }

    /**
     * public method： when page change,auto switch.
     */
    public void startAutoPlay() {
        mIsAutoPlay = true;
        if (mAutoPlayHandler == null) {
            initHandle();
        }

        // Removing the pending run first keeps repeated startAutoPlay calls from stacking several
        // runnables, which would advance pages faster than every 5 seconds.
        mAutoPlayHandler.removeCallbacks(mRunnable);
        mAutoPlayHandler.postDelayed(mRunnable, AUTO_PLAY_DELAYMILLIS);
    }

    /**
     * public method： stop auto play.
     */
    public void stopAutoPlay() {
        mIsAutoPlay = false;
        if (mAutoPlayHandler != null) {
            mAutoPlayHandler.removeCallbacks(mRunnable);
        }

        mAutoPlayHandler = null;
    }

    /**
     * public method： set page change listener.
     * @param onPageChangeListener listener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        mPageChangeListener = onPageChangeListener;
    }

    /**
     * interface method
     * @param position page index
     * @param positionOffset float value from 0 to 1
     * @param positionOffsetPixels value ofpositionOffset in pixels
     * @see ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * interface method
     * @param position page index
     * @see ViewPager.OnPageChangeListener#onPageSelected(int)
     */
    @Override
    public void onPageSelected(int position) {
        // While detached, the selection is only re-read from the pager without a redraw. While
        // attached, setSelectedPage also invalidates.
        if (mIsAttached) {
            setSelectedPage(position);
        } else {
            setCurrentPageImmediate();
        }

        if (mPageChangeListener != null) {
            mPageChangeListener.onPageSelected(position);
        }
    }

    /**
     * interface method
     * @param state new scroll state
     * @see ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    private void setPageCount(int pageCount) {
        mPageCount = pageCount;
        calculatePositions();
        requestLayout();
        invalidate();
    }

    private void calculatePositions() {
        if (mIsShowAsDot) {
            calculateDotPositions();
        } else {
            calculateNumPosition();
        }
    }

    private void calculateDotPositions() {
        int pLeft = getPaddingLeft();
        int pTop = getPaddingTop();
        int pRight = getWidth() - getPaddingRight();

        int desireW = getDesiredWidth();
        // This centres the whole dot row in the content area and then moves right by half the
        // selected size, so the first centre leaves room for the larger selected dot. Example:
        // width 100, no padding, diameter 6, gap 4, selected 10, 3 pages gives desired width 30.
        // The start is 35 + 5 = 40, and the centres are 40, 50 and 60.
        float dotCenterStartX = (pLeft + (pRight - pLeft - desireW) / DIVIDER) + (mSelectedDotSize / DIVIDER);

        // The array is reallocated on each pass so that its length always equals mPageCount, the
        // loop bound used when drawing.
        mDotCenterX = new float[mPageCount];
        for (int i = 0; i < mPageCount; i++) {
            mDotCenterX[i] = dotCenterStartX + i * (mDotDiameter + mGap);
        }

        // The centre sits halfway down the content height used by getDesiredHeight: the selected
        // dot size plus both margins.
        mDotCenterY = pTop + (mSelectedDotSize + mTopMargin + mBottomMargin) / DIVIDER;
        setCurrentPageImmediate();
    }

    private void calculateNumPosition() {
        int pLeft = getPaddingLeft();
        int pRight = getWidth() - getPaddingRight();
        mTextCenterX = pLeft + (pRight - pLeft) / DIVIDER;

        /**
         * DrawText 给定坐标指的是文字的左下角，如果要居中必须要有一半字体的偏移。
         * mFontHeight / DIVIDER：表示半个字体的距离（在内容内）
         * mFontMetrics.bottom：表示字体底部离基线的距离，因为基线在字体内，所以最终要向上移动mFontMetrics.bottom的距离
         */
        int pTop = getPaddingTop();
        // Example: top padding 0, margins 16 + 16, font height 20, bottom 5. The block middle is
        // at 26 and the baseline at 26 + 10 - 5 = 31, so the glyphs span 16..36 and are centred on
        // 26.
        mTextBaseLineY = pTop + (mFontHeight + mTopMargin + mBottomMargin) / DIVIDER + mFontHeight / DIVIDER
                - mFontMetrics.bottom;

        setCurrentPageImmediate();
    }

    private void setCurrentPageImmediate() {
        mCurrentPage = (mViewPager != null) ? mViewPager.getCurrentItem() : 0;
        if (!mIsShowAsDot) {
            if (isRtlLocale()) {
                // Under RTL the order is reversed. With 5 pages and index 1 selected, this gives
                // "5/2" instead of "2/5".
                mTextNum = String.valueOf(mPageCount) + "/" + String.valueOf(mCurrentPage + 1);
            } else {
                mTextNum = String.valueOf(mCurrentPage + 1) + "/" + String.valueOf(mPageCount);
            }
        } else if (mPageCount > 0) {
            // Under RTL the dot row is mirrored. With 5 pages and page index 1 selected, dot index
            // 3 is highlighted. This requires mDotCenterX to already hold mPageCount entries,
            // which calculateDotPositions guarantees by filling the array before it calls this
            // method.
            mSelectedDotX = isRtlLocale() ? mDotCenterX[mPageCount - 1 - mCurrentPage] : mDotCenterX[mCurrentPage];
        }
    }

    /**
     * Measure the view and its content to determine the measured width and
     * the measured height. This method is invoked by measure(int, int) and
     * should be overridden by subclasses to provide accurate and efficient
     * measurement of their contents.
     * @param widthMeasureSpec Horizontal space requirements as imposed by the parent.
     * The requirements are encoded with View.MeasureSpec.
     * @param heightMeasureSpec Vertical space requirements as imposed by the parent.
     * The requirements are encoded with View.MeasureSpec.
     * @see View#measure(int, int)
     * @see View#setMeasuredDimension(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int suggestedHeight = getDesiredHeight();
        int finalHeight;
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.EXACTLY:
                finalHeight = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST clamps the desired height to the parent's limit.
                finalHeight = Math.min(suggestedHeight, MeasureSpec.getSize(heightMeasureSpec));
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                finalHeight = suggestedHeight;
                break;
        }
        setMeasuredDimension(widthMeasureSpec, finalHeight);
        // getWidth() reflects the last layout, so this pass may use a stale width. onSizeChanged
        // recomputes once the new size is known.
        calculatePositions();
    }

    /**
     * This is called during layout when the size of this view has changed. If
     * you were just added to the view hierarchy, you're called with the old
     * values of 0.
     * @param w Current width of this view.
     * @param h Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        setMeasuredDimension(w, h);
        // Positions depend on getWidth(), so they must be recomputed once the final size is known.
        calculatePositions();
    }

    private int getDesiredHeight() {
        int dotHeightWithoutPading = mTopMargin + mBottomMargin
                + (mIsShowAsDot ? mSelectedDotSize : (int) (0.5f + mFontHeight));
        return getPaddingTop() + dotHeightWithoutPading + getPaddingBottom();
    }

    private int getDesiredWidth() {
        // The row width is N dots, plus N-1 gaps, plus the extra width of the selected dot over a
        // plain one. With the numbers above this is 18 + 8 + 4 = 30.
        return mPageCount * mDotDiameter + (mSelectedDotSize - mDotDiameter) + (mPageCount - 1) * mGap;
    }

    /**
     * Implement this to do your drawing.
     * @param canvas the canvas on which the background will be drawn
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mIsShowAsDot) {
            drawUnselected(canvas);
            drawSelected(canvas);
        } else {
            drawNumText(canvas);
        }
    }

    private void drawNumText(Canvas canvas) {
        if (canvas == null) {
            Log.w(TAG, "drawNumText, the canvas is null.");
            return;
        }

        canvas.drawText(mTextNum, mTextCenterX, mTextBaseLineY, mTextPaint);
    }

    private void drawUnselected(Canvas canvas) {
        if (canvas == null) {
            Log.w(TAG, "drawUnselected, the canvas is null.");
            return;
        }

        for (int i = 0; i < mPageCount; i++) {
            canvas.drawCircle(mDotCenterX[i], mDotCenterY, mDotRadius, mUnselectedPaint);
        }
    }

    private void drawSelected(Canvas canvas) {
        if (canvas == null) {
            Log.w(TAG, "drawSelected, the canvas is null.");
            return;
        }

        canvas.drawCircle(mSelectedDotX, mDotCenterY, mSelectedDotSize / DIVIDER, mSelectedPaint);
    }

    private void setSelectedPage(int currentPage) {
        // A repeated selection or an empty indicator is ignored, so no redraw happens.
        if (currentPage == mCurrentPage || mPageCount == 0) {
            Log.w(TAG,
                    "setSelectedPage : mCurrentPage = " + mCurrentPage + ", now = " + currentPage + ", mPageCount = "
                            + mPageCount);
            return;
        }

        mCurrentPage = currentPage;

        // This re-reads the current item from the pager, so the argument mainly serves the
        // equality check above.
        setCurrentPageImmediate();
        invalidate();
    }


    private boolean isRtlLocale() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
