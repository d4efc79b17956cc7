package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.R;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;

import java.util.List;

/**
 * view method.
 *
 */
public class ViewUtils {
    private static final String TAG = "ViewUtils";

    private static final int VIEW_MARGIN_ZERO = 0;

    private static final int DEFAULT_LENGTH = 0;

    private static final float DEFAULT_MAX_SCALE_SIZE = 1.45f;

    private static final String LCD_DENSITY = "ro.sf.lcd_density";

    private static final int DEFAULT_DENSITY = 160;

    private static final String FONT_SCALE = "font_scale";

    private static final double VALUE = 0.4d;

    private static final int STATUS_BAR_HEIGHT = 24;

    private static final String STATUS_BAR_HEIGHT_NAME = "status_bar_height";

    private static final String DEFAULT_TYPE_ID = "dimen";

    private static final String DEFAULT_PACKAGE_VALUE = "android";

    private static final int ACTIONBAR_HEIGHT = 48;

    private static final int ACTIONBAR_HEIGHT_NEW = 56;

    private static final double SHORT_SIDE_RULE_PORTRAIT_RATIO = 0.5d;

    private static final double TOP_PERCENT = 0.4d;

    private static final float SCALE_SIZE = 1.75f;

    private static final double VALUE_HALF = 0.5d;

    private static final int MARGIN_START = -8;

    private static final int IMAGE_VIEW_DEFAULT_WIDTH = 72;

    private static final int IMAGE_VIEW_SHORT_WIDTH = 120;

    private static final int IMAGE_VIEW_LONG_WIDTH = 160;

    private static final int VALUE_SIDE = 600;

    private static final float LARGE_FONT_SCALE = 1.45f;

    private static final float FONT_SCALE_1 = 1.75f;

    private static final float FONT_SCALE_2 = 2.0f;

    private static final float FONT_SCALE_3 = 3.2f;

    private static final int DP_VALUE_FORTY_EIGHT = 48;

    private static final int DP_VALUE_FIFTY_SIX = 56;

    private static final int DP_VALUE_EIGHT = 8;

    private static final int BUTTON_MARGIN_FOUR = 4;

    private static final int BUTTON_SIZE_TWO = 2;

    private static final int DEFAULT_PROGRESS_NUMBER_TEXT_SIZE = 72;

    private static final int SCALE_DEFAULT_FONT_SIZE = 16;

    private static final int NUMBER_VALUE_TWO = 2;

    private static final int DENSITY_DEFAULT = 3;

    private static final int MARGINS_0 = 8;

    private static final int MARGINS_1 = 16;

    private static final int MARGINS_2 = 20;

    private static final int MARGINS_3 = 24;

    private static final int ROUND_DEFAULT_TEXT_SIZE = 12;

    private static final int ROUND_BUTTON_WIDTH = 136;

    private ViewUtils() {
    }

    /**
     * get the maximum width of buttons.
     *
     * @param buttons button list
     * @return button max width
     */
    private static int getButtonMaxWidth(final List<? extends TextView> buttons) {
        int buttonMaxWidth;

        if (buttons == null || buttons.isEmpty()) {
            return DEFAULT_LENGTH;
        }

        // the minimum width of the button
        for (TextView button : buttons) {
            if (button != null) {
                button.setMinWidth(DEFAULT_LENGTH);
            }
        }

        buttonMaxWidth = DEFAULT_LENGTH;
        for (TextView button : buttons) {
            if (button == null || button.getVisibility() != View.VISIBLE) {
                continue;
            }

            // redo the measurement and place the maximum width of the value
            button.measure(buttonMaxWidth, DEFAULT_LENGTH);
            final int buttonWidth = button.getMeasuredWidth();
            if (buttonWidth > buttonMaxWidth) {
                buttonMaxWidth = buttonWidth;
            }

            // A declared width larger than the measured one wins; MATCH_PARENT (-1) and
            // WRAP_CONTENT (-2) are negative and never do.
            if (buttonMaxWidth < button.getLayoutParams().width) {
                buttonMaxWidth = button.getLayoutParams().width;
            }
        }

        return buttonMaxWidth;
    }

    /**
     * set control width.
     *
     * @param buttons button list
     */
    public static void setButtonMinWidth(final List<? extends TextView> buttons) {
        if (buttons == null || buttons.isEmpty()) {
            return;
        }

        int maxWidth = getButtonMaxWidth(buttons);

        // The width is 0 when every button is null or not VISIBLE, and then nothing is changed.
        if (maxWidth > DEFAULT_LENGTH) {
            for (TextView button : buttons) {
                if (button == null || button.getVisibility() != View.VISIBLE) {
                    continue;
                }

                final ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
                layoutParams.width = maxWidth;
                button.measure(maxWidth, DEFAULT_LENGTH);
                button.setLayoutParams(layoutParams);
                button.requestLayout();
                // The minimum width keeps the shared width even if the layout is later redone from
                // the text size alone.
                button.setMinWidth(maxWidth);
            }
        }
    }

    /**
     * adjust button layout.
     *
     * @param context   context
     * @param layoutBtn button linearlayout
     * @param btnPass   positive button
     * @param btnFail   negative button
     */
    public static void adaptButtons(Context context, LinearLayout layoutBtn, TextView btnPass, TextView btnFail) {
        if (context == null || layoutBtn == null || btnPass == null || btnFail == null) {
            return;
        }
        int positiveBtnWidth;
        int negativeBtnWidth;

        btnPass.measure(DEFAULT_LENGTH, DEFAULT_LENGTH);
        btnFail.measure(DEFAULT_LENGTH, DEFAULT_LENGTH);
        TextPaint paint = new TextPaint();
        // The text size is the button dimension times the system font scale. When the setting is
        // missing the scale is 0, so both text widths come out 0.
        paint.setTextSize((context.getResources().getDimension(R.dimen.emui_text_size_button1 ))
                * getScaleSize(context));
        positiveBtnWidth = (int) paint.measureText(btnPass.getText().toString());
        negativeBtnWidth = (int) paint.measureText(btnFail.getText().toString());
        int maxWidth = Math.max(positiveBtnWidth, negativeBtnWidth);

        layoutBtn.measure(DEFAULT_LENGTH, DEFAULT_LENGTH);
        // The check uses the layout's declared width, not its measured one. Example: texts of 100
        // px and 140 px plus 4 dp (12 px at 3x density) give a threshold of 292 px. A MATCH_PARENT
        // (-1) width never exceeds it, so the buttons are always stacked.
        boolean isBtnSmall = layoutBtn.getLayoutParams().width > (maxWidth * BUTTON_SIZE_TWO)
                + Utils.dip2px(context, BUTTON_MARGIN_FOUR);
        if (!isBtnSmall) {
            drawVerticalButtons(context, layoutBtn, btnPass, btnFail);
        }
    }

    /**
     * draw vertical buttons.
     *
     * @param context   context
     * @param layoutBtn button linearlayout
     * @param btnPass   positive button
     * @param btnFail   negative button
     */
    public static void drawVerticalButtons(Context context, LinearLayout layoutBtn,
        TextView btnPass, TextView btnFail) {
        if (context == null || layoutBtn == null || btnPass == null || btnFail == null) {
            return;
        }

        // the linear layout of determine and cancel buttons is arranged vertically
        layoutBtn.setOrientation(LinearLayout.VERTICAL);
        // bottom margin between the two stacked buttons
        final ViewGroup.LayoutParams layoutParams = btnPass.getLayoutParams();
        // Only btnPass gets the bottom margin, which leaves a gap to btnFail below it.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) layoutParams;
            margin.setMargins(DEFAULT_LENGTH, DEFAULT_LENGTH, DEFAULT_LENGTH, context.getResources()
                    .getDimensionPixelSize(R.dimen.rr_button_margin_bottom));
            btnPass.setLayoutParams(margin);
        }
    }

    /**
     * draw horizontal buttons.
     *
     * @param layoutBtn button linearlayout
     * @param btnPass   positive button
     * @param btnFail   negative button
     */
    public static void drawHorizontalButtons(LinearLayout layoutBtn, TextView btnPass, TextView btnFail) {
        if (layoutBtn == null || btnPass == null || btnFail == null) {
            return;
        }

        // already the horizontal arrangement, return directly
        if (layoutBtn.getOrientation() == LinearLayout.HORIZONTAL) {
            return;
        }

        // the linear layout of confirm and cancel buttons is arranged horizontally
        layoutBtn.setOrientation(LinearLayout.HORIZONTAL);
        final ViewGroup.LayoutParams layoutParams = btnPass.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) layoutParams;
            margin.setMargins(DEFAULT_LENGTH, DEFAULT_LENGTH, DEFAULT_LENGTH, DEFAULT_LENGTH);
            btnPass.setLayoutParams(margin);
        }
        // set the button background
        btnFail.setBackground(new HwButton(layoutBtn.getContext()).getBackground());
    }

    /**
     * set Actionbar Title and back Icon.
     *
     * @param actionBar ActionBar
     * @param title     string
     */
    public static void initActionBar(ActionBar actionBar, CharSequence title) {
        if (actionBar == null || title == null) {
            Log.d(TAG, "mActionBar or title is null.");
            return;
        }
        // show the back arrow
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);
    }

    /**
     * set Actionbar Title and back Icon.
     *
     * @param actionBar ActionBar
     * @param resId     string Id
     */
    public static void initActionBar(ActionBar actionBar, int resId) {
        if (actionBar == null) {
            Log.d(TAG, "mActionBar is null.");
            return;
        }
        // show the back arrow
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(resId);
    }

    /**
     * the height of the status bar is obtained.
     *
     * @param activity activity
     * @return Height of the status bar
     */
    public static int getStatusBarHeight(Activity activity) {
        // The fallback 72 is returned as raw pixels, not converted from dp.
        if (activity == null) {
            // default height 72.
            return IMAGE_VIEW_DEFAULT_WIDTH;
        }
        // 24 dp is used whenever the framework dimen is missing or resolves to 0.
        int statusBarHeight = Utils.dip2px(activity.getApplicationContext(), STATUS_BAR_HEIGHT);
        // gets the system status bar height
        Resources resources = activity.getResources();

        if (resources != null) {
            int resourceId = resources.getIdentifier(STATUS_BAR_HEIGHT_NAME, DEFAULT_TYPE_ID,
                DEFAULT_PACKAGE_VALUE);
            // getIdentifier returns 0 when the dimen does not exist.
            if (resourceId > DEFAULT_LENGTH) {
                int sizeByResId = resources.getDimensionPixelSize(resourceId);
                statusBarHeight = sizeByResId != DEFAULT_LENGTH
                    ? sizeByResId : statusBarHeight;
            }
        }
        return statusBarHeight;
    }

    /**
     * get ActionBar to show the height.
     *
     * @param activity activity
     * @return Height of ActionBar
     */
    public static int getActionBarHeight(Activity activity) {
        int actionbarDpHeight = getActionbarDpHeight();
        if (activity == null) {
            // default height, three times the dp height
            return actionbarDpHeight * DENSITY_DEFAULT;
        }

        int actionBarHeight = Utils.dip2px(activity.getApplicationContext(), actionbarDpHeight);
        ActionBar actionBar = activity.getActionBar();

        if (actionBar != null) {
            // getHeight is 0 before the first layout pass, so the dp-based height is used then.
            return actionBar.getHeight() != 0 ? actionBar.getHeight() : actionBarHeight;
        }

        // the measured height of the fit window
        Window rootWindow = activity.getWindow();
        if (rootWindow != null && rootWindow.findViewById(android.R.id.content) != null) {
            // The content view's top sits below any bar drawn in the window. It is 0 before layout
            // or when there is no bar, and then the dp-based height is kept.
            final int top = rootWindow.findViewById(android.R.id.content).getTop();
            actionBarHeight = top != DEFAULT_LENGTH ? top : actionBarHeight;
        }

        return actionBarHeight;
    }

    /**
     * get the sum of ActionBar's height and statusBar.
     *
     * @param activity activity
     * @return height
     */
    public static int getActionAndStatusBarHeight(Activity activity) {
        return getStatusBarHeight(activity) + getActionBarHeight(activity);
    }

    /**
     * Get color value by attribute id.
     *
     * @param context context Context
     * @param attrId  Attribute id
     * @return Color value
     */
    public static int getColorByAttrId(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        // The color comes from typedValue.resourceId, so the attribute must reference a color
        // resource and context must not be null.
        context.getTheme().resolveAttribute(attrId, typedValue, true);

        int colorId = typedValue.resourceId;
        return context.getResources().getColor(colorId);
    }

    /**
     * Get the short side used for layout.
     *
     * @param context context
     * @return integer
     */
    public static int getShortSide(Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (HwFoldScreenManagerEx.isFoldable()) {
            // On foldables the short side is always derived from the height via the
            // FoldScreenUtils ratio, whatever the orientation.
            return (int) (displayMetrics.heightPixels * FoldScreenUtils.WIDTH_HEIGHT_RADIO_TAHITI);
        }
        // Example: a 1080x2340 portrait screen gives min(1170, 1080) = 1080; in landscape
        // (2340x1080) it gives min(540, 2340) = 540.
        return (int) Math.min(displayMetrics.heightPixels * VALUE_HALF, displayMetrics.widthPixels);
    }

    /**
     * Set the empty page layout.
     *
     * @param activity activity
     * @param text     Description Text
     * @param image    Image display
     * @param isLarge  keep the default image size
     */
    public static void setEmptyPage(Activity activity, View text, View image, final boolean isLarge) {
        if (activity == null || text == null || image == null) {
            Log.d(TAG, "activity or view is null.");
            return;
        }

        RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams(image.getLayoutParams());
        int screenWidth = Utils.getScreenWidth(activity);
        int screenHeight = Utils.getScreenHeight(activity);
        int shortSide = Math.min(screenHeight, screenWidth);
        int shortDpValue = Utils.dip2px(activity, IMAGE_VIEW_SHORT_WIDTH);
        int longDpValue = Utils.dip2px(activity, IMAGE_VIEW_LONG_WIDTH);
        int width = Utils.dip2px(activity, IMAGE_VIEW_DEFAULT_WIDTH);
        int height;

        // With isLarge the image keeps the size from its own layout params, and 72 dp is used only
        // in the offset math below.
        if (isLarge) {
            height = width;
        } else {
            // The image is 160 dp when the short side exceeds 600 dp, otherwise 120 dp.
            int selectWidth = shortSide > Utils.dip2px(activity, VALUE_SIDE) ? longDpValue : shortDpValue;
            layoutParams.width = selectWidth;
            layoutParams.height = selectWidth;
            width = selectWidth;
            height = selectWidth;
        }

        // set image center
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
            RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
            RelativeLayout.TRUE);
        image.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(text.getLayoutParams());
        textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
            RelativeLayout.TRUE);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
            RelativeLayout.TRUE);
        // get the screen length
        Configuration mConfiguration = activity.getResources().getConfiguration();
        // the length of the displayed area
        int windowHeight = Utils.getScreenHeight(activity) - getStatusBarHeight(activity);
        final int actionbarPx = Utils.dip2px(activity.getApplicationContext(), getActionbarDpHeight());
        int imageSize;
        // landscape
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE && !FoldScreenUtils.isSupportLandscape()) {
            // center the image vertically
            imageSize = (int) (windowHeight * VALUE_HALF - width * VALUE_HALF - actionbarPx);
        } else {
            // place the image center at 40 percent of the window height
            imageSize = (int) (windowHeight * TOP_PERCENT - height * VALUE_HALF - actionbarPx);
        }
        // The offset goes on the text's top margin; the image stays aligned to the parent top with
        // no margin set here.
        textParams.topMargin = imageSize;
        text.setLayoutParams(textParams);
    }

    /**
     * get get actionbar height.
     *
     * @return get actionbar height
     */
    private static int getActionbarDpHeight() {
        int actionbarDpHeight;
        // Toolbars are 56 dp on EMUI 10 and above, 48 dp before.
        if (CommonUtils.isEmuiAbove10x()) {
            // new ui Toolbar height
            actionbarDpHeight = ACTIONBAR_HEIGHT_NEW;
        } else {
            actionbarDpHeight = ACTIONBAR_HEIGHT;
        }
        return actionbarDpHeight;
    }

    public static void configHwToolbar(final ActionBar actionBar, final Toolbar toolBar) {
        if (actionBar == null || toolBar == null) {
            return;
        }
        // Below API 28 the action bar is left as is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // HwToolbar is only used from API 28 on
            return;
        } else {
            // A plain Toolbar is left unchanged on API 28 and above.
            if (toolBar instanceof HwToolbar) {
                ActionBarEx.setStartIcon(actionBar, (HwToolbar) toolBar, false, null, null);
            }
        }
    }

    /**
     * Set the color of the toolbar text.
     *
     * @param toolbar toolbar.
     * @param color   color.
     */
    public static void setToolbarTextColor(Toolbar toolbar, final int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // HwToolbar is only used from API 28 on
            toolbar.setTitleTextColor(color);
            return;
        } else {
            if (toolbar instanceof HwToolbar) {
                // The title view is found as child 0 of child 1 of the icon layout. getChildAt
                // yields null for a missing level, and the instanceof check then skips it.
                final View firstLay = ((HwToolbar) toolbar).getIconLayout();
                final View secondLay = ViewUtils.getChildAt(firstLay, 1);
                final View view = ViewUtils.getChildAt(secondLay, 0);
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(color);
                }
            }
        }
    }

    /**
     * Returns null when the view is not a ViewGroup. ViewGroup.getChildAt also returns null for an
     * out-of-range index.
     */
    private static View getChildAt(View viewObj, int index) {
        if (viewObj instanceof ViewGroup) {
            return ((ViewGroup) viewObj).getChildAt(index);
        }
        return null;
    }

    /**
     * Set start margin of the HwToolbar.
     *
     * @param context Context
     * @param toolbar HwToolbar.
     */
    public static void setHwToolbarMarginStart(Context context, Toolbar toolbar) {
        // Only phones get the negative margins.
        if (!PlatformUtils.isPhone()) {
            return;
        }
        if (toolbar == null) {
            return;
        }
        // New LinearLayout params replace the toolbar's existing ones, so earlier margins and
        // weight are dropped.
        final LinearLayout.LayoutParams locParamsToolBar = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
            .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Left, top, right and bottom margins.
        final int startMargin = Utils.dip2px(context, MARGIN_START);
        final int endMargin = Utils.dip2px(context, MARGIN_START);
        locParamsToolBar.setMargins(startMargin, 0, endMargin, 0);
        toolbar.setLayoutParams(locParamsToolBar);
    }

    /**
     * set a minimum height: 40 percent of the screen height minus the action and status bar height.
     *
     * @param activity activity
     * @param view     View
     */
    public static void setFourSixDivisionHeight(Activity activity, View view, final boolean isNoMarginTop) {
        if (activity == null || view == null) {
            return;
        }

        // Example: a 2340 px screen with an 80 px status bar and a 168 px action bar gives 936 -
        // 248 = 688.
        int valueHeight = (int) (Utils.getScreenHeight(activity) * VALUE
            - getActionAndStatusBarHeight(activity));
        view.setMinimumHeight(valueHeight);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) layoutParams;
            // With isNoMarginTop the existing top margin is kept unchanged.
            if (!isNoMarginTop) {
                layoutParams1.topMargin = getActionBarHeight(activity);
            }
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * set activity.
     *
     * @param activity    activity
     * @param mainView    View
     * @param buttonsView View
     */
    public static void setTopViewMarginBottom(Activity activity, View mainView, View buttonsView) {
        if (activity == null || mainView == null || buttonsView == null) {
            return;
        }

        mainView.measure(DEFAULT_LENGTH, DEFAULT_LENGTH);
        buttonsView.measure(DEFAULT_LENGTH, DEFAULT_LENGTH);

        ViewGroup.LayoutParams layoutParams = mainView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lyParams = (ViewGroup.MarginLayoutParams) layoutParams;
            // The main view ends 48 dp above the measured height of the buttons area.
            lyParams.bottomMargin = buttonsView.getMeasuredHeight() + Utils.dip2px(activity,
                DP_VALUE_FORTY_EIGHT);
            mainView.setLayoutParams(layoutParams);
        }
    }

    /**
     * adjust top view.
     *
     * @param activity         context
     * @param framesView       frames view
     * @param nameText         name view
     * @param descriptionsText descriptions view
     */
    public static void adaptTopView(Activity activity,
        View framesView, View nameText, View descriptionsText) {
        if (activity == null || framesView == null || nameText == null) {
            return;
        }

        framesView.measure(DEFAULT_LENGTH, DEFAULT_LENGTH);
        nameText.measure(DEFAULT_LENGTH, DEFAULT_LENGTH);
        descriptionsText.measure(DEFAULT_LENGTH, DEFAULT_LENGTH);

        int noMeasureHeight =
            nameText.getMeasuredHeight() + descriptionsText.getMeasuredHeight() + Utils.dip2px(activity,
                DP_VALUE_EIGHT);
        int extraSpace = framesView.getMeasuredHeight() - noMeasureHeight;

        int defaultHeight = Utils.dip2px(activity, DP_VALUE_FIFTY_SIX);
        // Example: with 56 dp at 3x (168 px), the name text gets a 56 dp top margin only when the
        // frame has 336 px or less to spare beyond the texts and the 8 dp gap.
        if (extraSpace > defaultHeight * 2) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = nameText.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lyParams = (ViewGroup.MarginLayoutParams) layoutParams;
            lyParams.topMargin = defaultHeight;
            nameText.setLayoutParams(layoutParams);
        }
    }

    /**
     * Ipad Turns to land.
     *
     * @param context context
     * @return is landscape std pad
     */
    public static boolean isTabletLandscape(final Context context) {
        if (context == null) {
            return false;
        }
        return PlatformUtils.isTablet()
            && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Get isDensityScaled.
     *
     * @param context context
     * @return if is Scaled
     */
    public static boolean isDensityScaled(final Context context) {
        if (context == null) {
            return false;
        }
        // The lcd_density property is the device's base density, 160 when absent. A higher current
        // dpi means the display size was raised.
        int systemDensity = SystemPropertiesEx.getInt(LCD_DENSITY, DEFAULT_DENSITY);
        int currentDensity = context.getResources().getDisplayMetrics().densityDpi;

        return currentDensity > systemDensity;
    }

    /**
     * Use the interface of the horizontal screen.
     *
     * @param context Context
     * @return is use land layout
     */
    public static boolean isUseLandscapeLayout(final Context context) {
        if (context == null) {
            return false;
        }
        return PlatformUtils.isTablet() && (isScaled(context) || isDensityScaled(context));
    }

    /**
     * resize the title textview.
     *
     * @param context Context
     * @param titleTv Title textview
     */
    public static void updateLandscapeTextSize(final Context context, final TextView titleTv,
                                               final boolean isProgressBar) {
        if (context == null || titleTv == null) {
            return;
        }

        // only pad effective, landscape view exceeds maximum size
        if (!isTabletLandscape(context) || !isDensityScaled(context)) {
            return;
        }

        int systemDensity = SystemPropertiesEx.getInt(LCD_DENSITY, DEFAULT_DENSITY);
        int currentDensity = context.getResources().getDisplayMetrics().densityDpi;
        int currentFontSize;

        // the number percentage
        if (isProgressBar) {
            // Sizes shrink by base/current density with integer division. Example: 72 * 480 / 560
            // = 61 dp.
            currentFontSize = DEFAULT_PROGRESS_NUMBER_TEXT_SIZE * (systemDensity) / (currentDensity);
        } else {
            currentFontSize = SCALE_DEFAULT_FONT_SIZE * (systemDensity) / (currentDensity);
        }
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, currentFontSize);
    }

    /**
     * set button textSize.
     *
     * @param context Context
     * @param button  Button
     */
    public static void updateButtonTextSize(final Context context, final HwButton button) {
        if (context == null || button == null) {
            return;
        }
        if (!isScaled(context)) {
            return;
        }

        SpannableString span = new SpannableString(button.getText());
        AbsoluteSizeSpan absoluteSizeSpan;

        if (getScaleSize(context) > LARGE_FONT_SCALE) {
            // Above 1.45 the text is fixed at 23 dp, about 16 * 1.45. Otherwise it is 16 px, since
            // the second argument selects dip.
            absoluteSizeSpan = new AbsoluteSizeSpan(23, true);
        } else {
            absoluteSizeSpan = new AbsoluteSizeSpan(16, false);
        }
        span.setSpan(absoluteSizeSpan, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button.setText(span);
    }

    /**
     * Obtain short sides (horizontal landscape scene).
     *
     * @param context context
     * @return pad in landscape orientation has short side size
     */
    public static int getTabletLandscapeShortSide(Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        // Example: 2560x1600 at density 2 gives (2560 - 192) * 0.4 = 947, capped by the 1600 px
        // height.
        int screenWidth = displayMetrics.widthPixels - 2 * Utils.dip2px(context, DP_VALUE_FORTY_EIGHT);
        return (int) Math.min(screenWidth * VALUE, screenHeight);
    }

    /**
     * Obtain short sides (horizontal landscape scene) based on screen size.
     *
     * @param context context
     * @return pad in landscape orientation has short side size
     */
    public static int getTabletLandscapeShortSideNew(Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        // Example: 2560x1600 gives 1600 * 0.5 = 800.
        return (int) (Math.min(screenHeight, screenWidth) * VALUE_HALF);
    }

    /**
     * is support Landscape.
     *
     * @return true if support landscape
     */
    public static boolean isSupportLandscape() {
        return FoldScreenUtils.isSupportLandscape() || PlatformUtils.isTablet();
    }

    /**
     * is support Landscape.
     *
     * @param screenOrientation screen orientation
     * @return true if support landscape
     */
    public static boolean isSupportLandscape(int screenOrientation) {
        // This is true only when landscape is supported and the current orientation is not
        // landscape.
        return (FoldScreenUtils.isSupportLandscape() || PlatformUtils.isTablet())
            && screenOrientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * check font is over change.
     *
     * @param context context
     * @return if over change true,else false
     */
    public static boolean isScaled(Context context) {
        // Scaled means a system font scale of 1.75 or more. A missing setting reads as 0 and is
        // never scaled.
        return getScaleSize(context) >= SCALE_SIZE;
    }

    private static float getScaleSize(Context context) {
        try {
            // This reads the font_scale system setting. When it is absent the method returns 0,
            // which makes every scale comparison false.
            return Settings.System.getFloat(context.getContentResolver(), FONT_SCALE);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "get size error");
            return 0;
        }
    }

    /**
     * resize textview text size.
     *
     * @param context context
     * @param view    view
     */
    public static void updateTextScale(final Context context, final TextView view) {
        updateTextScale(context, view, SCALE_DEFAULT_FONT_SIZE);
    }

    /**
     * resize textview text size.
     */
    public static void updateTextScale(final Context context, final TextView view, float textSize) {
        if (view == null || context == null) {
            return;
        }
        if (!isScaled(context)) {
            return;
        }
        if (getScaleSize(context) > LARGE_FONT_SCALE) {
            // The size is fixed in dp so the system font scale is not applied again. Example: 16 *
            // 1.45 = 23.2 dp.
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize * LARGE_FONT_SCALE);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    /**
     * update listView Layout.
     */
    public static void updateListViewLayout(final Activity activity
        , final View listView, final boolean isHasView) {
        if (activity == null || listView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lyParams = (LinearLayout.LayoutParams) layoutParams;
            // With isHasView the bottom margin equals the action bar height; all other margins are
            // reset to 0.
            lyParams.setMargins(VIEW_MARGIN_ZERO, VIEW_MARGIN_ZERO, VIEW_MARGIN_ZERO,
                isHasView ? getActionBarHeight(activity) : VIEW_MARGIN_ZERO);
            listView.setLayoutParams(lyParams);
        }
    }

    /**
     * update editText hint.
     */
    public static void setEditTextHintSize(final Context context, final EditText editText) {
        if (!isScaled(context) || editText == null) {
            return;
        }
        // A null hint becomes empty and then returns below.
        String hintString = editText.getHint() == null ? "" : editText.getHint().toString();
        if (TextUtils.isEmpty(hintString)) {
            return;
        }
        SpannableString span = new SpannableString(hintString);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(23, true);

        span.setSpan(absoluteSizeSpan, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The hint is set from an immutable SpannedString copy of the span.
        CharSequence charSequence = new SpannedString(span);
        editText.setHint(charSequence);
    }

    /**
     * update button text size.
     */
    public static void updateButtonSize(Context context, Button btn) {
        final TextPaint textPaint = btn.getPaint();
        // This changes the button's own paint just to measure the text; setTextSize below then
        // sets the final size.
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.emui_text_size_subtitle2));

        int textWidth = (int) textPaint.measureText(btn.getText().toString());
        // textWidth is in pixels and is compared with 136 directly.
        if (textWidth > ROUND_BUTTON_WIDTH) {
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ROUND_DEFAULT_TEXT_SIZE);
        } else {
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SCALE_DEFAULT_FONT_SIZE);
        }
    }

    /**
     * update margins for layout.
     *
     * @param context context
     * @param layout  layout
     */
    public static void updateLayoutMargins(Context context, LinearLayout layout) {
        if (context == null || layout == null) {
            return;
        }
        float scale = context.getResources().getConfiguration().fontScale;
        int leftRightMargins;
        // The comparison is exact: only 1.75, 2.0 and 3.2 map to 16, 20 and 24 dp. Any other
        // scale, in-between values included, gets 8 dp.
        if (scale == FONT_SCALE_1) {
            leftRightMargins = MARGINS_1;
        } else if (scale == FONT_SCALE_2) {
            leftRightMargins = MARGINS_2;
        } else if (scale == FONT_SCALE_3) {
            leftRightMargins = MARGINS_3;
        } else {
            leftRightMargins = MARGINS_0;
        }

        // Fresh params replace the layout's own. The chosen value is applied to the top and bottom
        // margins only, and any side margins and weight are dropped.
        LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.bottomMargin = Utils.dip2px(context, leftRightMargins);
        linearLayout.topMargin = Utils.dip2px(context, leftRightMargins);
        layout.setLayoutParams(linearLayout);
    }
}
