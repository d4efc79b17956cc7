/*
 * Feeds a RecyclerView with a privacy policy made of a title row, the caller's text rows and a
 * closing see-more row. The constructor wraps the given list with a placeholder at each end and
 * works out, from its size, which rows carry the statement and problem links. Each position is its
 * own view type, so onCreateViewHolder picks the layout by position. When a row is bound, listed
 * positions have their format placeholders filled with app, vendor or country values, depending on
 * CountryUtils.isGlobal(). Link rows get a clickable span that opens a web page or calls the
 * contact-us listener, and the PolicyContorl passed in fills the title and see-more rows.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui.policy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryPrivacyRecord;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ServicePackageUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.remotediagnosis.R;
import com.huawei.hwdetectrepair.remotediagnosis.utils.HtmlUtils;
import com.huawei.hwdetectrepair.remotediagnosis.utils.PrivacyPolicyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * PrivacyPolicyAdapter
 *
 */
public class PrivacyPolicyAdapter extends RecyclerView.Adapter {
    private static final String TAG = "PrivacyPolicyAdapter";
    /**
     * Marks a row URL that goes to the contact-us listener instead of a browser; such rows are
     * made clickable even when the adapter itself is not clickable.
     */
    private static final String STRING_CONTACT_US = "contactus";
    /**
     * In global builds, a span whose URL contains this opens the URL given to setContactUsUrl.
     */
    private static final String STRING_QUESTIONS = "questions";
    /**
     * Returned as the top margin when the previous row's text type has no margin rule.
     */
    private static final int TAG_ERROR = -2;
    /**
     * Text type given to the two extra rows that addDate puts at the start and end of mTextViews.
     */
    private static final int PLACE_HOLDER = -1;
    private static final String STRING_MEXICO = "Mexico";
    private static final String STRING_SINGAPORE = "Singapore";
    private static final String STRING_RUSSIA = "Russia";
    private static final String STRING_EUROPE = "Europe";
    private static final long VALUE_SERVICE_VERSION_CODE = 1100000300L;
    /**
     * Wraps the current site code on both sides, so getContactUsUrl matches a whole path segment
     * rather than any substring.
     */
    private static final String FILE_SEPARATOR = "/";
    private static final int LIST_GLOBAL_DOMAIN_INITIAL_NUM = 3;
    private static final int LIST_GLOBAL_INITIAL_NUM = 14;
    private static final int LIST_DOMESTIC_INITIAL_NUM = 4;
    private static final int LIST_INITIAL_NUM = 30;
    /**
     * The INDEX_ constants count positions in mTextViews, where position 0 is the leading
     * placeholder, so the first caller row is at INDEX_ONE.
     */
    private static final int INDEX_FOUR = 4;
    private static final int INDEX_FIVE = 5;
    private static final int INDEX_SIX = 6;
    private static final int INDEX_ONE = 1;
    private static final int INDEX_TWO = 2;
    private static final int INDEX_THREE = 3;
    private static final int INDEX_ELEVEN = 11;
    private static final int INDEX_FIFTEEN = 15;
    private static final int INDEX_SEVENTEEN = 17;
    private static final int INDEX_TWENTY = 20;
    private static final int INDEX_TWENTY_FOUR = 24;
    private static final int INDEX_THIRTY_ONE = 31;
    private static final int INDEX_THIRTY_FIVE = 35;
    private static final int INDEX_THIRTY_SIX = 36;
    private static final int INDEX_THIRTY_NINE = 39;
    private static final int INDEX_FORTY = 40;
    private static final int INDEX_FORTY_TWO = 42;
    private static final int INDEX_FORTY_THREE = 43;
    private static final int INDEX_FORTY_FOUR = 44;
    private static final int INDEX_FORTY_SEVEN = 47;
    private static final int INDEX_FIFTY_FOUR = 54;
    private static final int INDEX_FIFTY_SIX = 56;
    private static final int NUMBER_ZERO = 0;
    private static final int NUMBER_ONE = 1;
    private static final int REPLACE_COUNT_ONE = 1;
    private static final int REPLACE_COUNT_TWO = 2;
    private static final int REPLACE_COUNT_THREE = 3;
    private static final int REPLACE_COUNT_SEVEN = 7;
    private static final int LENGTH_SEVEN = 7;


    /**
     * Country-specific company, address, organization and domain used by the global replacements;
     * when it is null, replaceGlobalString leaves every row's text as it is.
     */
    private final CountryPrivacyRecord mCountryPrivacy;
    /**
     * Positions whose text holds format placeholders in global builds; each one needs a case in
     * getReplaceCountAndArgs that returns a nonzero count, or the row keeps its raw text.
     */
    private static final List<Integer> GLOBAL_POSITION_LIST = new ArrayList<Integer>(LIST_GLOBAL_INITIAL_NUM) {
        {
            add(INDEX_ONE);
            add(INDEX_ELEVEN);
            add(INDEX_FIFTEEN);
            add(INDEX_SEVENTEEN);
            add(INDEX_TWENTY);
            add(INDEX_TWENTY_FOUR);
            add(INDEX_THIRTY_ONE);
            add(INDEX_THIRTY_FIVE);
            add(INDEX_THIRTY_SIX);
            add(INDEX_FORTY);
            add(INDEX_FORTY_TWO);
            add(INDEX_FORTY_THREE);
            add(INDEX_FORTY_FOUR);
            add(INDEX_FORTY_SEVEN);
        }
    };

    /**
     * Maps the privacy record's domain to the string that replaces the placeholder at position 24;
     * a domain missing from this map leaves that row unformatted.
     */
    private static final Map<String, Integer> GLOBAL_DOMAIN_MAP = new HashMap<String, Integer>(LIST_GLOBAL_DOMAIN_INITIAL_NUM) {
        {
            put(STRING_EUROPE, R.string.rd_policy_global_domain_europe);
            put(STRING_SINGAPORE, R.string.rd_policy_global_domain_singapore);
            put(STRING_MEXICO, R.string.rd_policy_global_domain_singapore);
            put(STRING_RUSSIA, R.string.rd_policy_global_domain_russia);
        }
    };


    /**
     * Positions whose text holds format placeholders in non-global builds; each is handled by a
     * case in replaceDomesticString.
     */
    private static final List<Integer> DOMESTIC_POSITION_LIST = new ArrayList<Integer>(LIST_DOMESTIC_INITIAL_NUM) {
        {
            add(INDEX_ONE);
            add(INDEX_TWO);
            add(INDEX_THREE);
            add(INDEX_THIRTY_NINE);
            add(INDEX_FIFTY_FOUR);
            add(INDEX_FIFTY_SIX);
        }
    };

    /**
     * Supplies the title and see-more content, reports whether see-more has been opened, and
     * builds the link suffixes for the statement and problem rows.
     */
    private PolicyContorl mControl;
    /**
     * Holds the caller's rows between two placeholders, so adapter positions equal list indexes in
     * this list.
     */
    private List<PolicyTextViewData> mTextViews = new ArrayList<>(LIST_INITIAL_NUM);
    /**
     * When false, only rows whose URL contains the contact-us marker get a clickable span.
     */
    private boolean mIsClickAble;
    /**
     * Index of the trailing placeholder, which is displayed as the see-more row.
     */
    private int mListViewLastIndex;
    private int mPrivateStatementUrlIndex;
    private int mPrivateProblemUrlIndex;
    private Context mContext;
    private OnItemClickListener mItemClickListener;
    private OnContactUsClickListener mContactUsClickListener;
    private PrivacyPolicyUtil mPolicyUtilUtil;
    private String vendorFullName;
    private String vendorShortName;
    /**
     * Destination for global spans whose URL contains the questions marker; if it is empty when a
     * span is tapped, nothing is opened.
     */
    private String mContactUsUrl;

    /**
     * PrivacyPolicyAdapter
     *
     * @param list list
     * @param mContext mContext
     * @param clickable clickable
     * @param controller controller
     */
    public PrivacyPolicyAdapter(List<PolicyTextViewData> list, Context mContext, boolean clickable,
                                PolicyContorl controller) {
        // Wraps the list first, because every index below is derived from the wrapped size.
        addDate(list);
        // For example, 50 caller rows give a size of 52, so the last index is 51 and the statement
        // link row is 50.
        mListViewLastIndex = mTextViews.size() - 1;
        mPrivateStatementUrlIndex = mListViewLastIndex - 1;
        // With 50 caller rows, the problem link row is 45 in global builds and 48 otherwise.
        if (CountryUtils.isGlobal()) {
            mPrivateProblemUrlIndex = mListViewLastIndex - 6;
        } else {
            mPrivateProblemUrlIndex = mListViewLastIndex - 3;
        }

        this.mContext = mContext;
        mIsClickAble = clickable;
        mControl = controller;
        mPolicyUtilUtil = new PrivacyPolicyUtil(mContext);
        mCountryPrivacy = CountryUtils.getCountryPrivacy(this.mContext);
        vendorShortName = PlatformUtils.getVendorShortName(mContext);
        vendorFullName = PlatformUtils.getVendorFullName(mContext);
    }

    /**
     * Adds the caller's rows in order between two placeholder rows; the caller's list itself is
     * not changed.
     */
    private void addDate(List<PolicyTextViewData> list) {
        mTextViews.add(new PolicyTextViewData(PLACE_HOLDER));
        mTextViews.addAll(list);
        mTextViews.add(new PolicyTextViewData(PLACE_HOLDER));
    }

    /**
     * Returning the position makes every row its own view type, so views are never reused across
     * positions and onCreateViewHolder can treat the view type as the position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        View view;
        // Position 0 is the leading placeholder, shown with the title layout.
        if (viewType == 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.private_title, parent, false);
            return new PrivatePolicyTitleViewHolder(view);
        } else if (viewType == mListViewLastIndex) {
            view = LayoutInflater.from(mContext).inflate(R.layout.private_seemore, parent, false);
            return new PrivatePolicySeeMoreViewHolder(view);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.privacy_item, parent, false);
            // Only global builds make the whole row clickable; viewType equals the position, so
            // the listener receives the row's position.
            if (CountryUtils.isGlobal()) {
                view.setOnClickListener(clickedView -> {
                    // The listener is looked up when the row is tapped, so one set after the view
                    // was created still receives taps.
                    if (mItemClickListener == null) {
                        return;
                    }
                    mItemClickListener.onItemClick(clickedView, viewType);
                });
            }
            // The row's text type is read here, at creation time, because the view type identifies
            // the row.
            return new PolivacyViewHolder(view, mTextViews.get(viewType).getTextViewType());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof PrivatePolicyTitleViewHolder) {
            setTitleView((PrivatePolicyTitleViewHolder) viewHolder);
        } else if (viewHolder instanceof PrivatePolicySeeMoreViewHolder) {
            setSeeMoreView((PrivatePolicySeeMoreViewHolder) viewHolder);
        } else if (viewHolder instanceof PolivacyViewHolder) {
            final PolicyTextViewData policyTextView = mTextViews.get(position);
            // The formatted text is written back into the shared data object, so it stays in
            // mTextViews for later binds.
            if (CountryUtils.isGlobal() && GLOBAL_POSITION_LIST.contains(position)) {
                replaceGlobalString(position, policyTextView);
            }
            if (!CountryUtils.isGlobal() && DOMESTIC_POSITION_LIST.contains(position)) {
                replaceDomesticString(position, policyTextView);
            }
            PolivacyViewHolder holder = (PolivacyViewHolder) viewHolder;
            setTextViewMargin(holder.mView, position);
            // setTextAppearance applies the style's text attributes, so for the first caller row
            // the bold typeface is set after it so that the bold is kept.
            if (position == INDEX_ONE) {
                holder.setViewStyle(policyTextView.getTextViewType());
                holder.mView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            } else {
                holder.mView.setTypeface(Typeface.DEFAULT);
                holder.setViewStyle(policyTextView.getTextViewType());
            }

            // A row gets a span only when it has a URL and either the adapter is clickable or the
            // URL is a contact-us link; any other row is shown as plain text.
            if (policyTextView.isHadUrl() && (mIsClickAble || policyTextView.getUrl().contains(STRING_CONTACT_US))) {
                setClickAction(holder, policyTextView);
            } else {
                String string;
                // Until see-more is opened, the problem and statement rows have their link text
                // appended by the controller; once it is opened, all plain rows show their text
                // unchanged.
                if (!mControl.hadOpenSeeMore()) {
                    if (position == mPrivateProblemUrlIndex) {
                        string = mControl.addPrivacyProblemUrlString(policyTextView.getTextString(),
                                policyTextView.getUrl(), policyTextView.getUrlText());
                    } else if (position == mPrivateStatementUrlIndex) {
                        string = mControl.addUrlString(policyTextView.getTextString(),
                                policyTextView.getUrl());
                    } else {
                        string = policyTextView.getTextString();
                    }
                } else {
                    string = policyTextView.getTextString();
                }

                holder.mView.setText(string);
            }
        } else {
            Log.i(TAG, "holder error");
        }
    }

    @Override
    public int getItemCount() {
        return mTextViews.size();
    }

    /**
     * setOnItemClickListener
     *
     * @param listener listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Once a listener is set, later calls are ignored; a null argument leaves the field free
        // for the next call.
        if (mItemClickListener == null) {
            mItemClickListener = listener;
        }
    }

    /**
     * setContactUsClickListener
     *
     * @param listener listener
     */
    public void setContactUsClickListener(OnContactUsClickListener listener) {
        // Same rule as setOnItemClickListener: the first non-null listener is kept.
        if (mContactUsClickListener == null) {
            mContactUsClickListener = listener;
        }
    }

    private void setClickAction(PolivacyViewHolder holder, PolicyTextViewData policyTextView) {
        SpannableString spannableString;
        String string = policyTextView.getTextString();
        spannableString = new SpannableString(string);
        // The last occurrence is used, so the span lands on the final match when the link text
        // appears more than once.
        int urlIndex = string.lastIndexOf(policyTextView.getUrlText());
        // If the link text is absent (-1), no span is added and the plain text is shown.
        if (urlIndex < 0) {
            holder.mView.setText(string);
            return;
        }
        // The span covers urlIndex up to urlIndex plus the link length; for example, "See Privacy
        // Statement" with link "Privacy Statement" gives 4 to 21.
        spannableString.setSpan(new PrivatePolicyUrlClick(policyTextView),
                urlIndex, urlIndex + policyTextView.getUrlText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                urlIndex, urlIndex + policyTextView.getUrlText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.mView.setText(spannableString);
        // Without LinkMovementMethod, taps would not reach the ClickableSpan.
        holder.mView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Formats a non-global row's text in place with vendor names, the app title, a phone number or
     * the statement link text, depending on the position.
     */
    private void replaceDomesticString(int position, PolicyTextViewData policyTextView) {
        Resources resources = mContext.getResources();
        String appString = resources.getString(R.string.rd_diagnostic_analysis_title);
        String[] replaceStringArray = new String[REPLACE_COUNT_TWO];
        switch (position) {
            case INDEX_ONE:
                replaceStringArray[NUMBER_ZERO] = appString;
                replaceStringArray[NUMBER_ONE] = vendorFullName;
                // The text for position 1 receives four arguments in order: the app title, the
                // full vendor name, then the short vendor name twice.
                policyTextView.setTextString(String.format(Locale.ROOT,
                        policyTextView.getTextString(), appString, vendorFullName, vendorShortName, vendorShortName));
                break;
            case INDEX_TWO:
            case INDEX_THREE:
                policyTextView.setTextString(String.format(Locale.ROOT,
                        policyTextView.getTextString(), vendorShortName));
                break;
            case INDEX_THIRTY_NINE:
                replaceStringArray[NUMBER_ZERO] = appString;
                replaceStringArray[NUMBER_ONE] = resources.getString(R.string.rd_common_exit);
                policyTextView.setTextString(String.format(Locale.ROOT,
                        policyTextView.getTextString(), appString, replaceStringArray[NUMBER_ONE]));
                break;
            case INDEX_FIFTY_FOUR:
                // Only mode 2 rows at position 54 receive the ODM phone number; rows in any other
                // mode keep their text.
                if (policyTextView.getMode() == 2) {
                    replaceStringArray[NUMBER_ZERO] = PlatformUtils.getOdmTel();
                    policyTextView.setTextString(String.format(Locale.ROOT,
                            policyTextView.getTextString(), replaceStringArray[NUMBER_ZERO]));
                }
                break;
            case INDEX_FIFTY_SIX:
                // Mode 2 rows at position 56 are left unformatted and keep their current link
                // text.
                if (policyTextView.getMode() == 2) {
                    return;
                }
                String defStatementPrivacy = resources.getString(R.string.rd_common_statment_privacy);
                replaceStringArray[NUMBER_ZERO] = defStatementPrivacy;
                policyTextView.setTextString(String.format(Locale.ROOT,
                        policyTextView.getTextString(), defStatementPrivacy));
                // The inserted statement text becomes the link text, so setClickAction's
                // lastIndexOf finds it and turns it into a span.
                policyTextView.setUrlText(defStatementPrivacy);
                break;
            default:
                break;
        }
    }

    /**
     * Formats a global row in place, passing as many arguments as getReplaceCountAndArgs reports
     * it has filled.
     */
    private void replaceGlobalString(int position, PolicyTextViewData policyTextView) {
        if (mCountryPrivacy == null) {
            return;
        }
        Resources resources = mContext.getResources();
        // Seven slots is enough for the largest case, position 36.
        String[] replaceStringArray = new String[LENGTH_SEVEN];

        int replaceCount = getReplaceCountAndArgs(position, resources, replaceStringArray, policyTextView);
        switch (replaceCount) {
            case REPLACE_COUNT_ONE:
                policyTextView.setTextString(String.format(Locale.ROOT,
                        policyTextView.getTextString(), replaceStringArray[NUMBER_ZERO]));
                break;
            case REPLACE_COUNT_TWO:
                policyTextView.setTextString(String.format(Locale.ROOT,
                        policyTextView.getTextString(), replaceStringArray[NUMBER_ZERO], replaceStringArray[NUMBER_ONE]));
                break;
            case REPLACE_COUNT_THREE:
                policyTextView.setTextString(String.format(Locale.ROOT,
                        policyTextView.getTextString(),
                        replaceStringArray[NUMBER_ZERO], replaceStringArray[NUMBER_ONE], replaceStringArray[INDEX_TWO])
                );
                break;
            case REPLACE_COUNT_SEVEN:
                policyTextView.setTextString(String.format(Locale.ROOT,
                        policyTextView.getTextString(),
                        replaceStringArray[NUMBER_ZERO], replaceStringArray[NUMBER_ONE], replaceStringArray[INDEX_TWO],
                        replaceStringArray[INDEX_THREE], replaceStringArray[INDEX_FOUR],
                        replaceStringArray[INDEX_FIVE], replaceStringArray[INDEX_SIX])
                );
                break;
            // A count of zero, as for position 42 or an unmapped domain at position 24, ends here
            // and the text is left as it was.
            default:
                Log.i(TAG, "replace string erro");
                break;
        }
    }

    /**
     * Fills replaceStringArray from slot 0 upward for the given position and returns how many
     * slots are used; a position without a case returns 0.
     */
    private int getReplaceCountAndArgs(int position, Resources resources,
                                       String[] replaceStringArray, PolicyTextViewData policyTextView) {
        int replaceCount = 0;
        switch (position) {
            case INDEX_ONE:
                replaceStringArray[NUMBER_ZERO] = resources.getString(R.string.rd_diagnostic_analysis_title);
                replaceStringArray[NUMBER_ONE] = mCountryPrivacy.getCompany();
                replaceCount = REPLACE_COUNT_TWO;
                break;
            case INDEX_ELEVEN:
            case INDEX_FIFTEEN:
            case INDEX_SEVENTEEN:
            case INDEX_TWENTY:
                replaceStringArray[NUMBER_ZERO] = resources.getString(R.string.rd_diagnostic_analysis_title);
                replaceCount = REPLACE_COUNT_ONE;
                break;
            case INDEX_TWENTY_FOUR:
                replaceCount = replaceStringTwentyFour(resources, replaceStringArray);
                break;
            case INDEX_THIRTY_ONE:
                replaceCount = replaceStringThirtyOne(resources, replaceStringArray);
                break;
            case INDEX_THIRTY_FIVE:
                replaceStringArray[NUMBER_ZERO] = resources.getString(R.string.rd_diagnostic_analysis_title);
                replaceStringArray[NUMBER_ONE] = resources.getString(R.string.rd_menu_feedback_log);
                replaceCount = REPLACE_COUNT_TWO;
                break;
            case INDEX_THIRTY_SIX:
                replaceCount = replaceIndexThirtySix(resources, replaceStringArray);
                break;
            case INDEX_FORTY:
                replaceStringArray[NUMBER_ZERO] = resources.getString(R.string.rd_diagnostic_analysis_title);
                replaceStringArray[NUMBER_ONE] = resources.getString(R.string.rd_common_exit);
                replaceCount = REPLACE_COUNT_TWO;
                break;
            case INDEX_FORTY_TWO:
                break;
            case INDEX_FORTY_THREE:
                replaceStringArray[NUMBER_ZERO] = mCountryPrivacy.getAddress();
                replaceCount = REPLACE_COUNT_ONE;
                break;
            case INDEX_FORTY_FOUR:
                replaceStringArray[NUMBER_ZERO] = mCountryPrivacy.getOrganization();
                replaceCount = REPLACE_COUNT_ONE;
                break;
            case INDEX_FORTY_SEVEN:
                replaceCount = replaceStringFortySeven(resources, replaceStringArray, policyTextView);
                break;
            default:
                break;
        }
        return replaceCount;
    }

    private int replaceStringTwentyFour(Resources resources, String[] replaceStringArray) {
        int replaceCount = 0;
        // The domain string is looked up in the map twice, once to test and once to read; an
        // absent domain leaves the count at 0.
        if (GLOBAL_DOMAIN_MAP.containsKey(mCountryPrivacy.getDomain())) {
            replaceCount = REPLACE_COUNT_ONE;
            replaceStringArray[NUMBER_ZERO]
                    = resources.getString(GLOBAL_DOMAIN_MAP.get(mCountryPrivacy.getDomain()));
        }
        return replaceCount;
    }

    /**
     * Sets the link text to the statement string as well as formatting with it, so the inserted
     * words become the clickable span.
     */
    private int replaceStringFortySeven(Resources resources,
                                        String[] replaceStringArray, PolicyTextViewData policyTextView) {
        replaceStringArray[NUMBER_ZERO] = resources.getString(R.string.rd_diagnostic_analysis_title);
        String defStatementPrivacy = resources.getString(R.string.rd_common_statment_privacy);
        replaceStringArray[NUMBER_ONE] = defStatementPrivacy;
        policyTextView.setUrlText(defStatementPrivacy);
        return REPLACE_COUNT_TWO;
    }

    /**
     * The app title fills the first and third placeholders, with the feedback log view string
     * between them.
     */
    private int replaceStringThirtyOne(Resources resources,
                                       String[] replaceStringArray) {
        replaceStringArray[NUMBER_ZERO] = resources.getString(R.string.rd_diagnostic_analysis_title);
        replaceStringArray[NUMBER_ONE] = resources.getString(R.string.rd_diagnostic_analysis_feedback_log_view);
        replaceStringArray[INDEX_TWO] = resources.getString(R.string.rd_diagnostic_analysis_title);
        return REPLACE_COUNT_THREE;
    }

    /**
     * Seven arguments: the app title, the service app's program name, three copies of the
     * auto-initial string, then the app title twice more.
     */
    private int replaceIndexThirtySix(Resources resources,
                                      String[] replaceStringArray) {
        replaceStringArray[NUMBER_ZERO] = resources.getString(R.string.rd_diagnostic_analysis_title);
        replaceStringArray[NUMBER_ONE] =
                CommonUtils.getProgramNameByPackageName(mContext, ServicePackageUtil.getPackageName());
        String autoInitialString = resources.getString(R.string.rd_auto_initial_smart);
        replaceStringArray[INDEX_TWO] = autoInitialString;
        replaceStringArray[INDEX_THREE] = autoInitialString;
        replaceStringArray[INDEX_FOUR] = autoInitialString;
        String mainTitle = resources.getString(R.string.rd_diagnostic_analysis_title);
        replaceStringArray[INDEX_FIVE] = mainTitle;
        replaceStringArray[INDEX_SIX] = mainTitle;
        return REPLACE_COUNT_SEVEN;
    }

    private void setTitleView(PrivatePolicyTitleViewHolder titleViewHolder) {
        mControl.setTitleView(titleViewHolder.mTitleView, titleViewHolder.mtitleDateView);
    }

    private void setSeeMoreView(PrivatePolicySeeMoreViewHolder policySeeMoreViewHolder) {
        mControl.setSeeMoreView(policySeeMoreViewHolder.mSeeMore);
    }

    /**
     * Only RelativeLayout params are changed; the top margin comes from getMarginTopValue and the
     * other three margins are set to zero.
     */
    private void setTextViewMargin(TextView textView, int position) {
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;

            layoutParams.setMargins(NUMBER_ZERO, getMarginTopValue(position), NUMBER_ZERO, NUMBER_ZERO);
            textView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Chooses the top margin from the current row's text type and, failing that, from the previous
     * row's text type; position 0 has no previous row and gets 0.
     */
    private int getMarginTopValue(int position) {
        int previewPostion = position - NUMBER_ONE;
        if (previewPostion < NUMBER_ZERO) {
            return NUMBER_ZERO;
        }
        PolicyTextViewData preViewData = mTextViews.get(previewPostion);
        PolicyTextViewData nowViewData = mTextViews.get(position);
        // A row of text type 0 always gets the L margin, whatever comes before it.
        if (nowViewData.getTextViewType() == 0) {
            return dp2px(mContext.getResources().getDimension(R.dimen.private_policy_margin_L));
        }
        // Otherwise the previous row's type decides: 0 gives M, 1, 2 and 5 give S, and 4 gives XS.
        switch (preViewData.getTextViewType()) {
            case 0:
                return dp2px(mContext.getResources().getDimension(R.dimen.private_policy_margin_M));
            case 1:
            case 2:
            case 5:
                return dp2px(mContext.getResources().getDimension(R.dimen.private_policy_margin_S));
            case 4:
                return dp2px(mContext.getResources().getDimension(R.dimen.private_policy_margin_XS));
            default:
                Log.i(TAG, "Tag no found");
                return TAG_ERROR;
        }
    }

    /**
     * getDimension already returns a float, so this only truncates it to an int, for example 12.7
     * becomes 12.
     */
    private int dp2px(float dimension) {
        return (int) dimension;
    }

    /**
     * Returns 0 when the context is null, the package name is empty or the package is not
     * installed; otherwise it returns the installed version code.
     */
    private long getServiceAppVersionCode(Context context, String packageName) {
        long versionCode = 0;
        if (context == null) {
            Log.e(TAG, "context is null");
            return versionCode;
        }
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "packageName is null");
            return versionCode;
        }
        try {
            Context appContext = context.getApplicationContext();
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // getLongVersionCode exists from API 28; older releases only have the int versionCode
            // field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException error) {
            Log.e(TAG, "nameNotFoundException");
        }

        return versionCode;
    }

    /**
     * OnItemClickListener
     *
     */
    public interface OnItemClickListener {
        /**
         * onItemClick
         *
         * @param view view
         * @param postion pos
         */
        void onItemClick(View view, int postion);
    }

    /**
     * OnContactUsClickListener
     *
     */
    public interface OnContactUsClickListener {
        /**
         * onContactUsClick
         *
         * @param view view
         */
        void onContactUsClick(View view);
    }

    /**
     * Holds the single text view of a caller row and applies its style by text type.
     */
    private class PolivacyViewHolder extends RecyclerView.ViewHolder {
        private TextView mView;
        private int mType;

        private PolivacyViewHolder(View view, int type) {
            super(view);
            mType = type;
            initView();
        }

        private void initView() {
            // mView is found only when the root is a ViewGroup; otherwise it stays null.
            if (itemView == null) {
                return;
            }
            if (itemView instanceof ViewGroup) {
                mView = itemView.findViewById(R.id.policy_view);
            }
        }

        /**
         * Text types 0, 1, 2, 4 and 5 each map to one style; any other value is logged and the
         * current appearance is kept.
         */
        private void setViewStyle(int type) {
            switch (type) {
                case 0:
                    mView.setTextAppearance(R.style.privatcy_first_tile);
                    break;
                case 1:
                    mView.setTextAppearance(R.style.privatcy_second_title);
                    break;
                case 2:
                    mView.setTextAppearance(R.style.privatcy_paragraph);
                    break;
                case 4:
                    mView.setTextAppearance(R.style.privatcy_line);
                    break;
                case 5:
                    mView.setTextAppearance(R.style.privatcy_link);
                    break;
                default:
                    Log.w(TAG, "type error");
                    break;
            }
        }
    }

    /**
     * Holds the title and update-date views that setTitleView passes to the controller.
     */
    class PrivatePolicyTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitleView;
        private TextView mtitleDateView;

        private PrivatePolicyTitleViewHolder(View view) {
            super(view);
            mTitleView = view.findViewById(R.id.privacy_title_view);
            mtitleDateView = view.findViewById(R.id.updata_data);
        }
    }

    class PrivatePolicySeeMoreViewHolder extends RecyclerView.ViewHolder {
        private TextView mSeeMore;

        private PrivatePolicySeeMoreViewHolder(View view) {
            super(view);
            mSeeMore = view.findViewById(R.id.see_more_text);
        }
    }

    /**
     * Handles taps on a row's link text and sets how that text is drawn, based on the row's URL
     * and the build type.
     */
    private class PrivatePolicyUrlClick extends ClickableSpan {
        private static final String URL_NAME = "private_paper";

        private PolicyTextViewData mPolicyTextView;

        private PrivatePolicyUrlClick(PolicyTextViewData policyTextView) {
            mPolicyTextView = policyTextView;
        }

        @Override
        public void onClick(View view) {
            if (mPolicyTextView.getUrl() == null) {
                return;
            }
            // Contact-us links go to the listener set by setContactUsClickListener instead of
            // opening a page.
            if (mPolicyTextView.getUrl().contains(STRING_CONTACT_US)) {
                mContactUsClickListener.onContactUsClick(view);
                return;
            }
            String url;
            // The destination is chosen by this branch, not taken from the row's own URL, which is
            // only tested for markers.
            if (!CountryUtils.isGlobal()) {
                if (URL_NAME.equals(mPolicyTextView.getUrlName())) {
                    url = getContactUsUrl();
                } else {
                    url = HtmlUtils.getConsumerUrL(mContext);
                }
            } else {
                if (mPolicyTextView.getUrl().contains(STRING_QUESTIONS)) {
                    url = mContactUsUrl;
                } else {
                    url = HtmlUtils.getConsumerUrL(mContext);
                }
            }
            // An empty URL opens nothing; a device with no app to handle the view intent only logs
            // the failure.
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException error) {
                    Log.e(TAG, "activity not found");
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            // With a null URL the default ClickableSpan look from super is kept, including the
            // underline.
            if (mPolicyTextView.getUrl() == null) {
                return;
            }
            // In startup guide mode, links other than contact-us are drawn in the primary text
            // color, so they look like body text.
            if (mPolicyUtilUtil.isStartupGuideMode(mContext)
                    && !mPolicyTextView.getUrl().contains(STRING_CONTACT_US)) {
                textPaint.setColor(ViewUtils.getColorByAttrId(mContext, android.R.attr.textColorPrimary));
            } else {
                textPaint.setColor(ViewUtils.getColorByAttrId(mContext, android.R.attr.textColorLink));
            }
            textPaint.setUnderlineText(false);
        }
    }

    /**
     * Picks the consumer URL whose path contains the current site as a segment; for example, site
     * "xx" matches any entry containing "/xx/".
     */
    private String getContactUsUrl() {
        String[] urlArray = mContext.getResources().getStringArray(R.array.consumer_urls);
        String currentSite = FILE_SEPARATOR + HtmlUtils.getSite() + FILE_SEPARATOR;
        String url = urlArray[NUMBER_ZERO];
        // The loop does not stop early, so the last matching entry wins; if none matches, the
        // first entry is returned.
        for (String urlStr : urlArray) {
            if (urlStr.contains(currentSite)) {
                url = urlStr;
            }
        }
        return url;
    }

    /**
     * setContactUsUrl
     *
     * @param url url
     */
    public void setContactUsUrl(String url) {
        mContactUsUrl = url;
    }
}
