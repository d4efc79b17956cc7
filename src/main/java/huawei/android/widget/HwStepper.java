/*
 * Builds a paged guide view whose pages come from an XML resource and whose bottom labels step
 * through those pages. The constructor reads left and right guide text arrays and an XML resource
 * id from styled attributes, then parses that XML into one item per page, each holding image,
 * title and body resource ids. It inflates a layout with a ViewPager, a dots indicator and two
 * clickable label areas, and gives the pager an inner adapter that inflates one scrollable page
 * per item. On each page a one-shot pre-draw listener works out how many body lines fit; if fewer
 * fit than the text has, it truncates the body with ELLIPSIS and shows an icon that toggles
 * between the full and the short text. Page changes reach this class through the indicator and
 * refresh the labels, and label clicks either move one page or call the skip or finish callback.
 */
package huawei.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.internal.R;
import com.android.internal.widget.PagerAdapter;
import com.android.internal.widget.ViewPager;

import huawei.android.widget.loader.ResLoader;
import huawei.android.widget.loader.ResLoaderUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Used in the application guide page.
 *
 * @hide
 */
public class HwStepper extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = "HwStepper";

    /**
     * The expand icon is made this many line heights wide.
     */
    private static final int WIDTH_MULTIPLE = 2;

    /**
     * Both plain labels are capped at this many lines in initLayout.
     */
    private static final int TEXT_MAX_LINES = 2;

    /**
     * A page count at or below this is treated as a single page: no indicator, no arrow stubs
     * inflated, and the left label is hidden.
     */
    private static final int MIN_COUNT = 1;

    /**
     * Passed to refreshText to pick mLeftGuideTexts; any other value, such as REFRESH_RIGHT_TEXT,
     * picks mRightGuideTexts.
     */
    private static final int REFRESH_LEFT_TEXT = 0;

    private static final int REFRESH_RIGHT_TEXT = 1;

    /**
     * Tag and attribute names matched by parseXmlFromResource; other tags and attributes are
     * ignored.
     */
    private static final String XML_HWSTEPPER = "HwStepper";

    private static final String XML_ITEM = "item";

    private static final String XML_SRC = "src";

    private static final String XML_TITLE = "title";

    private static final String XML_TEXT = "text";

    /**
     * Zero serves both as the default for an attribute that is not a resource reference and as the
     * marker for an absent id, so an item id equal to this is skipped or its view hidden.
     */
    private static final int DEFAULT_VALUE = 0;

    /**
     * Appended to the body text when it is cut short to fit.
     */
    private static final char ELLIPSIS = 8230;

    private Context mContext;

    /**
     * Size of the parsed item list, or 0 when parsing returned null; it drives the adapter count
     * and every first-page and last-page test.
     */
    private int mPageCount;

    /**
     * Changed only in onPageSelected; starts at 0 and is read by the click handlers to decide
     * where to move.
     */
    private int mCurrentPage;

    /**
     * Pixel gap kept between the end of truncated text and the expand icon; loaded in
     * initViewPager before any page is drawn.
     */
    private float mDistance;

    private ViewPager mViewPager;

    private HwDotsPageIndicator mIndicator;

    private ViewStub mViewStubLeft;

    private ViewStub mViewStubRight;

    /**
     * Plain labels serve the left side on the first page and the right side on the last page or in
     * a single-page stepper.
     */
    private HwTextView mTextViewLeft;

    private HwTextView mTextViewRight;

    /**
     * Icon labels exist only when the stubs were inflated, which happens only with more than one
     * page; they stay null otherwise.
     */
    private HwTextView mTextViewLeftWithIcon;

    private HwTextView mTextViewRightWithIcon;

    /**
     * Indexed by page number; refreshText sets a label only when isValidGuideTextArray accepts
     * both arrays.
     */
    private CharSequence[] mLeftGuideTexts;

    private CharSequence[] mRightGuideTexts;

    private View mClickLayoutLeft;

    private View mClickLayoutRight;

    /**
     * May be null when the XML could not be read or had no HwStepper tag.
     */
    private List<StepperItem> mItemList;

    private OnStepperClickListener mOnStepperClickListener;

    /**
     * Resource names below are turned into ids at run time through ResLoaderUtil, so the views are
     * looked up by name, not by generated constants.
     */
    private final String ID_STEPPER_VIEWSTUB_LEFT = "stepper_viewstub_left";

    private final String ID_STEPPER_VIEWSTUB_RIGHT = "stepper_viewstub_right";

    private final String ID_STEPPER_VIEWSTUB_LEFT_TEXT = "stepper_viewstub_left_text";

    private final String ID_STEPPER_VIEWSTUB_RIGHT_TEXT = "stepper_viewstub_right_text";

    private final String ID_STEPPER_LEFT = "stepper_left";

    private final String ID_STEPPER_RIGHT = "stepper_right";

    private final String ID_STEPPER_POINT_INDICATOR = "stepper_point_indicator";

    private final String ID_STEPPER_VIEWPAGER = "stepper_viewpager";

    private final String ID_STEPPER_VIEWPAGER_ITEM_IMAGE = "stepper_viewpager_item_image";

    private final String ID_STEPPER_VIEWPAGER_ITEM_IMAGE_EXPAND = "stepper_viewpager_item_image_expand";

    private final String ID_STEPPER_VIEWPAGER_ITEM_TITLE = "stepper_viewpager_item_title";

    private final String ID_STEPPER_VIEWPAGER_ITEM_BODY_TEXT = "stepper_viewpager_item_body_text";

    private final String ID_STEPPER_VIEWPAGER_ITEM_FRAME_LAYOUT = "stepper_viewpager_item_frame_layout";

    private final String ID_STEPPER_LEFTTEXT_LINEARLAYOUT = "stepper_lefttext_linearlayout";

    private final String ID_STEPPER_RIGHTTEXT_LINEARLAYOUT = "stepper_righttext_linearlayout";

    private final String LAYOUT_HW_STEPPER_VIEWPAGER_ITEM = "hw_stepper_view_pager_item";

    private final String LAYOUT_HW_STEPPER = "hw_stepper_layout";

    private final String DRAWABLE_IC_PUBLIC_ARROW_UP = "ic_public_arrow_up";

    private final String DRAWABLE_IC_PUBLIC_ARROW_DOWN = "ic_public_arrow_down";

    private final String DIMEN_STEPPER_TEXT_ARROW_EXPAND_ICON_DISTANCE = "stepper_text_arrow_expand_icon_distance";

    /**
     * construct
     *
     * @param context context
     */
    public HwStepper(Context context) {
        this(context, null);
    }

    /**
     * construct
     *
     * @param context context
     * @param attrs attrs
     */
    public HwStepper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * construct
     *
     * @param context context
     * @param attrs attrs
     * @param defStyle defStyle
     */
    public HwStepper(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * construct
     *
     * @param context context
     * @param attrs attrs
     * @param defStyle defStyle
     * @param defStyleRes defStyleRes
     */
    public HwStepper(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);

        // Both guide text arrays are pulled from the TextView styleable, and the XML id from the
        // ViewStub styleable, at fixed indices.
        TypedArray guideTexts = context.obtainStyledAttributes(attrs, R.styleable.TextView, defStyle,
                defStyleRes);
        mLeftGuideTexts = guideTexts.getTextArray(62);
        mRightGuideTexts = guideTexts.getTextArray(63);

        TypedArray xmlIdArray = context.obtainStyledAttributes(attrs, R.styleable.ViewStub, defStyle,
                defStyleRes);
        int xmlIdResource = xmlIdArray.getResourceId(2, DEFAULT_VALUE);

        guideTexts.recycle();
        xmlIdArray.recycle();

        // Parsing must run first: mPageCount set here decides in initLayout whether the arrow
        // stubs are inflated, and initData needs the views initLayout found.
        mItemList = parseXmlFromResource(context, xmlIdResource);
        if (null == mItemList) {
            mPageCount = 0;
        } else {
            mPageCount = mItemList.size();
        }
        initLayout();
        initData();
    }

    /**
     * Walks the pull-parser events, creating the list on a HwStepper start tag, a new item on each
     * item start tag, and adding that item on the item end tag. Items seen before any HwStepper
     * tag are dropped with a warning, and a later HwStepper tag starts a new list. Any exception
     * is logged and the list built so far is returned, which may be null or partial. Example: a
     * HwStepper tag holding one item with src and title and a second item with only text gives two
     * items, the second with src and title 0.
     */
    private List<StepperItem> parseXmlFromResource(Context context, int id) {
        List<StepperItem> items = null;
        StepperItem item = null;
        try {
            Resources resources = context.getResources();
            XmlResourceParser xml = resources.getXml(id);
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String startTag = xml.getName();

                        if (XML_HWSTEPPER.equals(startTag)) {
                            // new ArrayList by tag HwStepper
                            items = new ArrayList<StepperItem>();
                        }
                        if (XML_ITEM.equals(startTag)) {
                            // new StepperItem by tag item
                            item = new StepperItem();
                            // An item without attributes only triggers a warning; it is still
                            // added at its end tag with all ids 0.
                            int attribjuteCount = xml.getAttributeCount();
                            if (attribjuteCount == 0) {
                                Log.w(TAG, "this item tag has no datas");
                            }

                            for (int i = 0; i < attribjuteCount; i++) {
                                String name = xml.getAttributeName(i);
                                if (XML_SRC.equals(name)) {
                                    // An attribute that is not a resource reference yields
                                    // DEFAULT_VALUE, so the page shows nothing for it.
                                    int value = xml.getAttributeResourceValue(i, DEFAULT_VALUE);
                                    item.setSrcId(value);
                                }
                                if (XML_TITLE.equals(name)) {
                                    int value = xml.getAttributeResourceValue(i, DEFAULT_VALUE);
                                    item.setTitleId(value);
                                }
                                if (XML_TEXT.equals(name)) {
                                    int value = xml.getAttributeResourceValue(i, DEFAULT_VALUE);
                                    item.setTextId(value);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTag = xml.getName();
                        // Adding on the end tag keeps one item per item element, even when its
                        // start tag had no attributes.
                        if (XML_ITEM.equals(endTag)) {
                            if (null != items) {
                                items.add(item);
                            } else {
                                Log.w(TAG, "HwStepper tag had not been found");
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = xml.next();
            }
        } catch (Resources.NotFoundException e) {
            Log.w(TAG, "NotFoundException info, " + e.getMessage());
        } catch (XmlPullParserException e) {
            Log.w(TAG, "XmlPullParserException info, " + e.getMessage());
        } catch (IOException e) {
            Log.w(TAG, "IOException info, " + e.getMessage());
        } catch (Exception e) {
            Log.w(TAG, "Exception info, " + e.getMessage());
        }
        return items;
    }

    /**
     * Set the callback with onStepperSkip() and onStepperFinish() method.
     *
     * @param listener OnStepperClickListener
     */
    public void setOnStepperClickListener(OnStepperClickListener listener) {
        mOnStepperClickListener = listener;
    }

    /**
     * Inflates the stepper layout into this view with a context from ResLoader, then looks up each
     * child by its runtime id; the casts are guarded so a view of the wrong type leaves its field
     * null.
     */
    private void initLayout() {
        final LayoutInflater inflate = (LayoutInflater) ResLoader.getInstance().getContext(mContext)
                .getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        int stepperLayoutId = ResLoaderUtil.getLayoutId(mContext, LAYOUT_HW_STEPPER);
        inflate.inflate(stepperLayoutId, this, true);

        int stepperLefttextLinearlayoutId = ResLoaderUtil.getViewId(mContext, ID_STEPPER_LEFTTEXT_LINEARLAYOUT);
        mClickLayoutLeft = findViewById(stepperLefttextLinearlayoutId);
        // Both label areas report to onClick, which tells them apart by id.
        mClickLayoutLeft.setOnClickListener(this);

        int stepperRighttextLinearlayoutId = ResLoaderUtil.getViewId(mContext, ID_STEPPER_RIGHTTEXT_LINEARLAYOUT);
        mClickLayoutRight = findViewById(stepperRighttextLinearlayoutId);
        mClickLayoutRight.setOnClickListener(this);

        int stepperViewstubLeftId = ResLoaderUtil.getViewId(mContext, ID_STEPPER_VIEWSTUB_LEFT);
        View vsLeft = findViewById(stepperViewstubLeftId);
        if (vsLeft instanceof ViewStub) {
            mViewStubLeft = (ViewStub) vsLeft;
        }
        int viewStubRightId = ResLoaderUtil.getViewId(mContext, ID_STEPPER_VIEWSTUB_RIGHT);
        View vsRight = findViewById(viewStubRightId);
        if (vsRight instanceof ViewStub) {
            mViewStubRight = (ViewStub) vsRight;
        }

        // The arrow stubs are inflated only with more than one page, and the icon labels are
        // looked up only after inflating, since they do not exist before.
        if (MIN_COUNT < mPageCount) {
            mViewStubLeft.inflate();
            mViewStubRight.inflate();

            int viewStubTextViewLeftId = ResLoaderUtil.getViewId(mContext, ID_STEPPER_VIEWSTUB_LEFT_TEXT);
            int viewStubTextViewRightId = ResLoaderUtil.getViewId(mContext, ID_STEPPER_VIEWSTUB_RIGHT_TEXT);
            View leftStepperLayout = findViewById(viewStubTextViewLeftId);
            View rightStepperLayout = findViewById(viewStubTextViewRightId);

            if (leftStepperLayout instanceof HwTextView) {
                mTextViewLeftWithIcon = (HwTextView) leftStepperLayout;
            }
            if (rightStepperLayout instanceof HwTextView) {
                mTextViewRightWithIcon = (HwTextView) rightStepperLayout;
            }
        }

        int tvStepperLeftId = ResLoaderUtil.getViewId(mContext, ID_STEPPER_LEFT);
        View leftTextView = findViewById(tvStepperLeftId);
        if (leftTextView instanceof HwTextView) {
            mTextViewLeft = (HwTextView) leftTextView;
            mTextViewLeft.setMaxLines(TEXT_MAX_LINES);
        }
        int tvStepperRightId = ResLoaderUtil.getViewId(mContext, ID_STEPPER_RIGHT);
        View rightTextView = findViewById(tvStepperRightId);
        if (rightTextView instanceof HwTextView) {
            mTextViewRight = (HwTextView) rightTextView;
            mTextViewRight.setMaxLines(TEXT_MAX_LINES);
        }
        int indicatorId = ResLoaderUtil.getViewId(mContext, ID_STEPPER_POINT_INDICATOR);
        View indicatorView = findViewById(indicatorId);
        if (indicatorView instanceof HwDotsPageIndicator) {
            mIndicator = (HwDotsPageIndicator) indicatorView;
        }
        int viewPagerId = ResLoaderUtil.getViewId(mContext, ID_STEPPER_VIEWPAGER);
        View viewPagerView = findViewById(viewPagerId);
        if (viewPagerView instanceof ViewPager) {
            mViewPager = (ViewPager) viewPagerView;
        }
    }

    /**
     * The adapter must be set on the pager before the indicator is attached to it.
     */
    private void initData() {
        initViewPager();
        initPointIndicator();
    }

    private void initViewPager() {
        if (null == mViewPager) {
            Log.w(TAG, "mViewPager is null");
            return;
        }
        // Loaded before the adapter is set so the pre-draw listeners of new pages can use it.
        mDistance = ResLoaderUtil.getDimensionPixelSize(mContext, DIMEN_STEPPER_TEXT_ARROW_EXPAND_ICON_DISTANCE);
        PagerAdapter pagerAdapter = new StepperInnerPagerAdapter();
        mViewPager.setAdapter(pagerAdapter);
        // Labels for page 0 are set here directly; otherwise they would be set only when a page
        // selection is reported.
        refreshFirstPageGuideText();
    }

    private void refreshFirstPageGuideText() {
        refreshStepperText(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Reported through the indicator, which is registered only with more than one page; it keeps
     * mCurrentPage in step for the click handlers.
     */
    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        refreshStepperText(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void initPointIndicator() {
        if (null == mIndicator) {
            Log.w(TAG, "mIndicator is null");
            return;
        }

        // With zero or one page the indicator is hidden and never bound, so no page changes are
        // reported.
        if (MIN_COUNT >= mPageCount) {
            mIndicator.setVisibility(View.GONE);
        } else {
            mIndicator.setViewPager(mViewPager);
            mIndicator.setOnPageChangeListener(this);
        }
    }

    /**
     * Chooses which label pair shows for the page. With three pages: page 0 shows the plain left
     * label and the right icon label; page 1 shows both icon labels; page 2 shows the left icon
     * label and the plain right label. With one page, only the plain right label stays visible.
     */
    private void refreshStepperText(int currentPage) {
        // The stubs are checked instead of the icon labels; with one or zero pages, only the first
        // branch below runs, and it never touches the icon labels.
        if (null == mTextViewRight || null == mTextViewLeft || null == mViewStubRight || null == mViewStubLeft) {
            Log.w(TAG, "refreshStepperText, mTextViewRight = " + mTextViewRight
                    + ", mTextViewLeft = " + mTextViewLeft
                    + ", mViewStubRight = " + mViewStubRight
                    + ", mViewStubLeft = " + mViewStubLeft);
            return;
        }
        if (currentPage == 0) {
            refreshText(REFRESH_LEFT_TEXT, mTextViewLeft, currentPage);
            // With a single page, the left text is still assigned to the plain label before it is
            // hidden.
            if (MIN_COUNT >= mPageCount) {
                refreshText(REFRESH_RIGHT_TEXT, mTextViewRight, currentPage);
                mTextViewLeft.setVisibility(View.GONE);
            } else {
                mTextViewRightWithIcon.setVisibility(View.VISIBLE);
                mTextViewLeft.setVisibility(View.VISIBLE);
                mTextViewLeftWithIcon.setVisibility(View.GONE);
                mTextViewRight.setVisibility(View.GONE);
                refreshText(REFRESH_RIGHT_TEXT, mTextViewRightWithIcon, currentPage);
            }
        } else if (mPageCount - 1 == currentPage) {
            mTextViewLeftWithIcon.setVisibility(View.VISIBLE);
            mTextViewRight.setVisibility(View.VISIBLE);
            mTextViewRightWithIcon.setVisibility(View.GONE);
            mTextViewLeft.setVisibility(View.GONE);
            refreshText(REFRESH_LEFT_TEXT, mTextViewLeftWithIcon, currentPage);
            refreshText(REFRESH_RIGHT_TEXT, mTextViewRight, currentPage);
        } else {
            mTextViewLeftWithIcon.setVisibility(View.VISIBLE);
            mTextViewRightWithIcon.setVisibility(View.VISIBLE);
            mTextViewLeft.setVisibility(View.GONE);
            mTextViewRight.setVisibility(View.GONE);
            refreshText(REFRESH_LEFT_TEXT, mTextViewLeftWithIcon, currentPage);
            refreshText(REFRESH_RIGHT_TEXT, mTextViewRightWithIcon, currentPage);
        }
    }

    /**
     * Both arrays must be non-null, non-empty and at least mPageCount long. Example: three pages
     * and a left array of two entries fail the check, so no label text is set on any page. With
     * mPageCount 0, any non-empty arrays pass.
     */
    private boolean isValidGuideTextArray() {
        if (null == mLeftGuideTexts || null == mRightGuideTexts) {
            Log.w(TAG, "isValidGuideTextArray, mLeftGuideTexts = " + mLeftGuideTexts
                    + ", mRightGuideTexts = " + mRightGuideTexts);
            return false;
        }
        if (0 == mLeftGuideTexts.length
                || 0 == mRightGuideTexts.length
                || mLeftGuideTexts.length < mPageCount
                || mRightGuideTexts.length < mPageCount) {
            Log.w(TAG, "isValidGuideTextArray, mLeftGuideTexts.length = " + mLeftGuideTexts.length
                    + ", mRightGuideTexts.length = " + mRightGuideTexts.length
                    + ", mPageCount = " + mPageCount);
            return false;
        }
        return true;
    }

    /**
     * Sets the left or right guide text for the page on the given view; if the arrays fail the
     * check or the page is past either array, the view keeps its current text.
     */
    private void refreshText(int refreshType, HwTextView HwTextView, int currentPage) {
        if (null == HwTextView) {
            Log.w(TAG, "refreshText, the textView is null");
            return;
        }
        if (isValidGuideTextArray()
                && currentPage < mLeftGuideTexts.length
                && currentPage < mRightGuideTexts.length) {
            HwTextView.setText(
                    REFRESH_LEFT_TEXT == refreshType
                            ? mLeftGuideTexts[currentPage]
                            : mRightGuideTexts[currentPage]);
        }
    }

    @Override
    public void onClick(View view) {
        // The two ids are resolved on every click and compared with the clicked view's id.
        int id = view.getId();

        int lefttextLinearlayoutId = ResLoaderUtil.getViewId(mContext, ID_STEPPER_LEFTTEXT_LINEARLAYOUT);
        int righttextLinearlayoutId = ResLoaderUtil.getViewId(mContext, ID_STEPPER_RIGHTTEXT_LINEARLAYOUT);

        if (lefttextLinearlayoutId == id) {
            clickStepperLeftText();
        } else if (righttextLinearlayoutId == id) {
            clickStepperRightText();
        }
    }

    /**
     * Page 0 of a multi-page stepper calls onStepperSkip; later pages move back one page with
     * animation. With one page, the left label is hidden, so the click is only logged.
     */
    private void clickStepperLeftText() {
        if (MIN_COUNT >= mPageCount) {
            Log.w(TAG, "while the pagecount is less than two ,the left click view is gone, "
                    + "and can not to be click");
        } else if (0 != mCurrentPage) {
            mViewPager.setCurrentItem(mCurrentPage - 1, true);
        } else {
            if (null != mOnStepperClickListener) {
                mOnStepperClickListener.onStepperSkip();
            }
        }
    }

    /**
     * Moves forward one page with animation unless there is at most one page or this is the last
     * page; in those cases onStepperFinish is called. Example: three pages with mCurrentPage 2
     * calls finish.
     */
    private void clickStepperRightText() {
        if (MIN_COUNT < mPageCount && mCurrentPage != mPageCount - 1) {
            mViewPager.setCurrentItem(mCurrentPage + 1, true);
        } else {
            if (null != mOnStepperClickListener) {
                mOnStepperClickListener.onStepperFinish();
            }
        }
    }

    /**
     * Returns how many body lines fit in the scroll view height left after padding, the image with
     * its margins, the title with its margins (only when not GONE) and the frame layout's margins
     * alone. Example: height 1000, padding 20 and 20, image 400 with margins 10 and 10, title 60
     * with 10 and 10, frame margins 8 and 8 leave 444; a body 600 tall with line height 50 gives 8
     * lines. When everything fits, the body's own line count is returned.
     */
    private int getAllowShowLines(final TextView textViewBody, final TextView textViewTitle, final ImageView image,
            final FrameLayout frameLayout, final ScrollView scrollView) {
        if (null == textViewBody || null == textViewTitle || null == image || null == frameLayout
                || null == scrollView) {
            Log.w(TAG, "text = " + textViewBody
                    + " , title = " + textViewTitle
                    + " , image = " + image
                    + " , frameLayout = " + frameLayout
                    + " ,scrollView = " + scrollView);
            // Zero means no truncation, since the caller acts only on a positive count.
            return 0;
        }
        LinearLayout.LayoutParams layoutTitle = null;
        if (View.GONE != textViewTitle.getVisibility()) {
            if (textViewTitle.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                layoutTitle = (LinearLayout.LayoutParams) textViewTitle.getLayoutParams();
            }
        }
        LinearLayout.LayoutParams layoutImage = null;
        if (image.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            layoutImage = (LinearLayout.LayoutParams) image.getLayoutParams();
        }

        LinearLayout.LayoutParams layoutFrameLayout = null;
        if (frameLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            layoutFrameLayout = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        }

        // layoutParamsTitle's height calculate the top and bottom margins
        float viewTitleHeight = null == layoutTitle
                ? 0
                : textViewTitle.getMeasuredHeight() + layoutTitle.topMargin + layoutTitle.bottomMargin;

        // layoutParamsImage's height calculate the top and bottom margins
        float layoutImageHeight = null == layoutImage
                ? 0
                : image.getMeasuredHeight() + layoutImage.topMargin + layoutImage.bottomMargin;
        // only the top and bottom margins of the frame layout are counted
        float frameLayoutHeight = null == layoutFrameLayout
                ? 0
                : layoutFrameLayout.topMargin + layoutFrameLayout.bottomMargin;

        // scrollViewAllowShowHeight is the allow height to the real text
        float scrollViewAllowShowHeight = scrollView.getMeasuredHeight()
                - scrollView.getPaddingTop()
                - scrollView.getPaddingBottom()
                - (layoutImageHeight + frameLayoutHeight + viewTitleHeight);
        float textHeight = textViewBody.getMeasuredHeight();
        int allowShowLines = textViewBody.getLineCount();

        // when the allowed height is less than the text's height, only the lines that fit are shown
        if (scrollViewAllowShowHeight < textHeight) {
            // The cast drops the fraction, so a partial line is never counted; a negative space
            // gives zero or less, which the caller ignores.
            allowShowLines = (int) (scrollViewAllowShowHeight / textViewBody.getLineHeight());
        }
        return allowShowLines;
    }

    /**
     * Returns the body's line count plus one when its last line is wider than the text width minus
     * the icon width, since the icon then needs a line of its own. Example: width 600 and icon 80
     * leave 520; a last line of 550 adds a line. It needs a laid-out text and the icon width
     * already set.
     */
    private int getContentLines(final TextView text, final ImageView image) {
        if (null == text || null == image) {
            Log.w(TAG, "getContentLines: text = " + text
                    + " , expandIcon = "
                    + image);
            return 0;
        }
        int lines = text.getLineCount();
        float lastLineLength = text.getLayout().getLineWidth(lines - 1);
        float usableWidth = text.getMeasuredWidth() - image.getLayoutParams().width;
        if (lastLineLength > usableWidth) {
            lines++;
        }
        return lines;
    }

    /**
     * Expanded: sets the full line count, restores the full text and shows the up arrow.
     * Collapsed: sums the widths of the first lines allowed, finds a break index that leaves room
     * for the icon, cuts the text there, appends ELLIPSIS and shows the down arrow.
     */
    private void expandText(final boolean isExpand, int lines, String text, TextView textBody, ImageView image) {
        if (null == textBody || null == image) {
            Log.w(TAG, "expandText: textView = " + textBody
                    + " , expandIcon = "
                    + image);
            return;
        }
        if (isExpand) {
            textBody.setLines(lines);
            textBody.setText(text);
            int drawableIdUp = ResLoaderUtil.getDrawableId(mContext, DRAWABLE_IC_PUBLIC_ARROW_UP);
            image.setImageResource(drawableIdUp);
        } else {
            float partTextTotalLength = 0.0f;
            Layout layout = textBody.getLayout();
            for (int i = 0; i < lines; i++) {
                partTextTotalLength += layout.getLineWidth(i);
            }
            float textLastLineLength = layout.getLineWidth(lines - 1);
            int textBreakIndex = getTextBreakIndex(partTextTotalLength, textLastLineLength, textBody, image);
            // The cut ends one character before the break index, leaving one more character of
            // room for the appended ELLIPSIS.
            String textSubIndex = textBody.getText().toString()
                    .substring(0, textBreakIndex - 1);
            String partText = repairTextEndChar(textSubIndex);
            textBody.setLines(lines);
            textBody.setText(partText);
            int drawableIdDown = ResLoaderUtil.getDrawableId(mContext, DRAWABLE_IC_PUBLIC_ARROW_DOWN);
            image.setImageResource(drawableIdDown);
        }
    }

    private int getTextBreakIndex(float partTextTotalLength, float textLastLineLength, TextView text,
            ImageView image) {
        if (null == text || null == image) {
            Log.w(TAG, "getTextBreakIndex, text = "
                    + text + " , expandIcon = "
                    + image);
            return 0;
        }
        int textBreakIndex = 0;
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        int expandIconLeftDistance = text.getMeasuredWidth() - layoutParams.width;
        TextPaint paint = text.getPaint();
        if (textLastLineLength > expandIconLeftDistance) {
            textBreakIndex = paint.breakText(text.getText().toString(), true,
                    partTextTotalLength - textLastLineLength + expandIconLeftDistance - mDistance, null);
        } else {
            // Example: a last line of 300 leaves 520 > 316, so all the allowed text is kept and
            // one character is added to the index. A last line of 510 leaves 520 <= 526, so the
            // next branch trims 510 - 504 = 6 from the total.
            if (expandIconLeftDistance > mDistance + textLastLineLength) {
                textBreakIndex = paint.breakText(text.getText().toString(), true, partTextTotalLength, null) + 1;
            } else {
                float textSubEndBreakLength = textLastLineLength - (expandIconLeftDistance - mDistance);
                textBreakIndex = paint.breakText(text.getText().toString(), true,
                        partTextTotalLength - textSubEndBreakLength, null);
            }
        }
        return textBreakIndex;
    }

    /**
     * A trailing newline is cut off before ELLIPSIS is appended, so the ellipsis does not start a
     * new line. Example: "abc\n" becomes "abc" followed by ELLIPSIS.
     */
    private String repairTextEndChar(String partTextBeforeRepair) {
        String partText;
        if (partTextBeforeRepair.endsWith("\n")) {
            partText = partTextBeforeRepair.substring(0, partTextBeforeRepair.lastIndexOf("\n")) + ELLIPSIS;
        } else {
            partText = partTextBeforeRepair + ELLIPSIS;
        }
        return partText;
    }

    private void scrollToTitleLocation(final ScrollView scrollView, final ImageView image) {
        if (null == scrollView || null == image) {
            Log.w(TAG, "scrollToTitleLocation, scrollView = "
                    + scrollView + " , image = "
                    + image);
            return;
        }
        LinearLayout.LayoutParams layoutImage = null;
        if (image.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            layoutImage = (LinearLayout.LayoutParams) image.getLayoutParams();
        }
        // The target is just below the image, with its margins, so after expanding the view
        // scrolls past the image to the text beneath it.
        final int scrollViewScrollDistance = null == layoutImage
                ? 0
                : image.getMeasuredHeight() + layoutImage.topMargin + layoutImage.bottomMargin;
        // Posted so the scroll runs after the layout pass that follows the line and text changes.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.smoothScrollTo(0, scrollViewScrollDistance);
            }
        });
    }

    /**
     * Holds one page's image, title and body resource ids; each stays 0 when its attribute was
     * absent.
     */
    private class StepperItem {

        private int mSrcId;

        private int mTitleId;

        private int mTextId;

        public int getSrcId() {
            return mSrcId;
        }

        public void setSrcId(int srcId) {
            this.mSrcId = srcId;
        }

        public int getTitleId() {
            return mTitleId;
        }

        public void setTitleId(int titleId) {
            this.mTitleId = titleId;
        }

        public int getTextId() {
            return mTextId;
        }

        public void setTextId(int textId) {
            this.mTextId = textId;
        }
    }

    /**
     * Serves one page per parsed item; every page is a ScrollView inflated from the item layout
     * and added straight to the pager.
     */
    private class StepperInnerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity, as instantiateItem returns the page view itself.
            if (null == view && null == object) {
                return false;
            }
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup group, int position) {
            int layoutPagerItemId = ResLoaderUtil.getLayoutId(mContext, LAYOUT_HW_STEPPER_VIEWPAGER_ITEM);
            View view = LayoutInflater.from(ResLoader.getInstance().getContext(mContext))
                    .inflate(layoutPagerItemId, null);
            ScrollView contentView = null;
            if (view instanceof ScrollView) {
                contentView = (ScrollView) view;
            }
            if (null == contentView) {
                Log.w(TAG, "contentView is null");
            } else {
                int imageViewId = ResLoaderUtil.getViewId(mContext, ID_STEPPER_VIEWPAGER_ITEM_IMAGE);
                ImageView image = (ImageView) contentView.findViewById(imageViewId);
                int imageExpandId = ResLoaderUtil.getViewId(mContext, ID_STEPPER_VIEWPAGER_ITEM_IMAGE_EXPAND);
                final ImageView imageExpandIcon = (ImageView) contentView.findViewById(imageExpandId);
                int titleViewId = ResLoaderUtil.getViewId(mContext, ID_STEPPER_VIEWPAGER_ITEM_TITLE);
                TextView title = (TextView) contentView.findViewById(titleViewId);
                int bodyTextViewId = ResLoaderUtil.getViewId(mContext, ID_STEPPER_VIEWPAGER_ITEM_BODY_TEXT);
                TextView bodyText = (TextView) contentView.findViewById(bodyTextViewId);
                int realtiveLayoutId = ResLoaderUtil.getViewId(mContext, ID_STEPPER_VIEWPAGER_ITEM_FRAME_LAYOUT);
                FrameLayout frameLayout = (FrameLayout) contentView.findViewById(realtiveLayoutId);
                if (null != mItemList) {
                    if (null != mItemList.get(position)
                            && DEFAULT_VALUE != mItemList.get(position).getSrcId()) {
                        // Without a src id, the image keeps whatever the item layout gives it and
                        // stays visible.
                        image.setImageResource(mItemList.get(position).getSrcId());
                    } else {
                        Log.w(TAG, "the resource had not been found by image src");
                    }
                    if (null != mItemList.get(position)
                            && DEFAULT_VALUE != mItemList.get(position).getTitleId()) {
                        title.setText(mItemList.get(position).getTitleId());
                    } else {
                        Log.w(TAG, "the resource had not been found by title");
                        // A missing title is hidden, so getAllowShowLines leaves its height out of
                        // the space used.
                        title.setVisibility(View.GONE);
                    }

                    if (null != mItemList
                            && DEFAULT_VALUE != mItemList.get(position).getTextId()) {
                        bodyText.setText(mItemList.get(position).getTextId());
                    } else {
                        Log.w(TAG, "the resource had not been found by text");
                        bodyText.setVisibility(View.GONE);
                    }
                } else {
                    Log.w(TAG, "the item list by parse xml is null ");
                }
                // Final copies let the pre-draw listener hold this page's views.
                final ImageView image1 = image;
                final TextView title1 = title;
                final TextView text1 = bodyText;
                final ImageView expandIcon1 = imageExpandIcon;
                final FrameLayout frameLayout1 = frameLayout;
                final ScrollView scrollView = contentView;
                // The page is attached before the listener is registered, so the listener fires on
                // this page's first draw.
                group.addView(contentView);
                scrollView.getViewTreeObserver()
                        .addOnPreDrawListener(
                                new CustOnPreDrawListener(image1, title1, text1, expandIcon1, frameLayout1,
                                        scrollView));
            }
            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup group, int position, Object object) {
            View view = (View) object;
            group.removeView(view);
        }
    }

    /**
     * Runs once per page after measuring, deciding whether the body must be truncated and wiring
     * the expand icon; mIsExpand starts false, so each page begins collapsed.
     */
    private class CustOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        private ImageView mImageViewExpandIcon;

        private ImageView mImageView;

        private TextView mTextViewTitle;

        private TextView mTextViewText;

        private FrameLayout mFrameLayout;

        private ScrollView mScrollView;

        private boolean mIsExpand;

        public CustOnPreDrawListener(ImageView imageView, TextView textViewTitle, TextView textViewText,
                ImageView imageViewExpandIcon, FrameLayout frameLayout, ScrollView scrollView) {
            mImageView = imageView;
            mTextViewTitle = textViewTitle;
            mTextViewText = textViewText;
            mImageViewExpandIcon = imageViewExpandIcon;
            mFrameLayout = frameLayout;
            mScrollView = scrollView;
        }

        @Override
        public boolean onPreDraw() {
            // Removed first so the truncation runs only once; measuring again after the text is
            // changed would truncate the short text.
            mScrollView.getViewTreeObserver().removeOnPreDrawListener(this);

            final int allowShowLines = getAllowShowLines(mTextViewText, mTextViewTitle, mImageView, mFrameLayout,
                    mScrollView);
            // Acts only when fewer lines fit than the text has and at least one fits; otherwise
            // the icon keeps its layout visibility and the text stays whole.
            if (allowShowLines < mTextViewText.getLineCount() && allowShowLines > 0) {
                mImageViewExpandIcon.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams layoutImageParams = (FrameLayout.LayoutParams) mImageViewExpandIcon
                        .getLayoutParams();
                // The icon is one line high and WIDTH_MULTIPLE lines wide; this width must be set
                // before getContentLines and the break math read it.
                layoutImageParams.height = mTextViewText.getLineHeight();
                layoutImageParams.width = mTextViewText.getLineHeight() * WIDTH_MULTIPLE;
                mImageViewExpandIcon.setLayoutParams(layoutImageParams);
                // The total line count and the full text are captured before collapsing, because
                // expandText replaces the body with the short text.
                final int totalLines = getContentLines(mTextViewText, mImageViewExpandIcon);
                final String content = mTextViewText.getText().toString();
                expandText(false, allowShowLines, content, mTextViewText, mImageViewExpandIcon);
                mImageViewExpandIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click flips between the stored collapsed count and the full count;
                        // expanding also scrolls the page past the image.
                        if (mIsExpand) {
                            expandText(false, allowShowLines, content, mTextViewText,
                                    mImageViewExpandIcon);
                            mIsExpand = false;
                        } else {
                            expandText(true, totalLines, content, mTextViewText, mImageViewExpandIcon);
                            scrollToTitleLocation(mScrollView, mImageView);
                            mIsExpand = true;
                        }
                    }
                });
            }
            // Returning true lets this frame draw with the changes just made.
            return true;
        }
    }

    /**
     * Callback of skip and finish.
     *
     * @hide
     */
    public interface OnStepperClickListener {
        /**
         * skip.
         */
        void onStepperSkip();

        /**
         * finish.
         */
        void onStepperFinish();
    }
}
