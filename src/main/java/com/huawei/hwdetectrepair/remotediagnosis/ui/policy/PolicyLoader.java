/*
 * Reads a policy XML asset into a flat list of PolicyTextViewData items. loaderXml opens the asset
 * and passes the stream to parseXml, which sets UTF-8 input and lets parseXmlForWhile walk the
 * pull events. A start tag opens an item typed by its element name, text is appended to the open
 * item, and an end tag adds that item to the list and clears it. A url child replaces the open
 * item with a new one built through clone, so the enclosing end tag adds that one. getTextViewData
 * returns the list from the last load.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui.policy;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Privacy statement xml load data
 *
 */
public class PolicyLoader {
    private static final String URL_STRING = "url";

    private static final String TAG = "PolicyLoader";

    private static final String DEFAULT_CHARSET = "utf-8";

    private static final int LIST_NUM = 20;

    private static final int DEF_VALUE = -1;

    private Context mContext;

    private List<PolicyTextViewData> mTextViewDatas;

    /**
     * Construction method
     *
     * @param context page
     */
    public PolicyLoader(Context context) {
        mContext = context;
    }

    /**
     * Load XML data
     *
     * @param path policy file name
     */
    public void loaderXml(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        AssetManager assetManager = mContext.getAssets();
        InputStream fileInputStream = null;
        // The list is reset before opening, so a missing asset leaves an empty list; an empty path
        // returns earlier and keeps the old value, null if nothing was loaded.
        mTextViewDatas = new ArrayList<>(LIST_NUM);
        try {
            fileInputStream = assetManager.open(path);
            mTextViewDatas = parseXml(fileInputStream);
        } catch (IOException e) {
            Log.e(TAG, "load asset failed.");
        } finally {
            FileUtils.closeFileStreamNotThrow(fileInputStream);
        }
    }

    /**
     * Parse the policy file name
     *
     * @param fileInputStream policy file input stream
     * @return parse the XML data
     */
    private List<PolicyTextViewData> parseXml(InputStream fileInputStream) {
        XmlPullParser parser = XmlInsertUtils.newPullParser();
        // On a parse or read error, this immutable empty list is returned instead of the items
        // parsed so far.
        List<PolicyTextViewData> textViewDatas = Collections.emptyList();
        try {
            parser.setInput(fileInputStream, DEFAULT_CHARSET);
            textViewDatas = parseXmlForWhile(parser);
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "load xml error.");
        }
        return textViewDatas;
    }

    private List<PolicyTextViewData> parseXmlForWhile(XmlPullParser parser) throws XmlPullParserException, IOException {
        int evenType = parser.getEventType();
        PolicyTextViewData item = null;
        List<PolicyTextViewData> textViewDatas = new ArrayList<>(LIST_NUM);
        while (evenType != XmlPullParser.END_DOCUMENT) {
            switch (evenType) {
                case XmlPullParser.START_TAG:
                    // A url tag counts as a link only while an item is open; otherwise it goes to
                    // parseStartTag and gets type -1.
                    if (URL_STRING.equals(parser.getName()) && item != null) {
                        item = parseStartUrlTag(parser, item);
                    } else {
                        // Any other start tag replaces the open item without adding it, so only
                        // the innermost of nested elements is kept, and the outer end tag then
                        // finds item null.
                        item = parseStartTag(parser);
                    }
                    break;
                case XmlPullParser.TEXT:
                    if (item != null) {
                        item = parseTextParse(item, parser);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (URL_STRING.equals(parser.getName()) && item != null) {
                        // The url end tag leaves the item open, so later text and the parent's end
                        // tag still apply to it; continue skips the shared next call, hence the
                        // explicit one here.
                        evenType = parser.next();
                        continue;
                    }
                    // The root's end tag closes no item: the last item's end tag already added it.
                    if (item != null) {
                        textViewDatas.add(item);
                    }
                    item = null;
                    break;
                default:
                    Log.i(TAG, "load xml next.");
                    break;
            }
            evenType = parser.next();
        }
        return textViewDatas;
    }

    /**
     * Set the URL and the URL name, if there is under a URL URL, then can only get directly text
     *
     * @param parser {@link XmlPullParser}
     * @param item policy data
     * @return policy data
     */
    private PolicyTextViewData parseStartUrlTag(XmlPullParser parser, PolicyTextViewData item) {
        // DEF_VALUE (-1) is the type passed in before clone is called with the open item.
        PolicyTextViewData urlTextViewData = new PolicyTextViewData(DEF_VALUE);
        urlTextViewData.clone(item);
        urlTextViewData.setHadUrl(true);
        // Attributes are read by position: the first is taken as the link address and a second,
        // when present, as its name, whatever they are called.
        urlTextViewData.setUrl(parser.getAttributeValue(0));
        if (parser.getAttributeCount() > 1) {
            urlTextViewData.setUrlName(parser.getAttributeValue(1));
        }
        return urlTextViewData;
    }

    /**
     * Start the tag parsing
     *
     * @param parser {@link XmlPullParser}
     * @return policy data
     */
    private PolicyTextViewData parseStartTag(XmlPullParser parser) {
        String name = parser.getName();
        String mode = parser.getAttributeValue(parser.getNamespace(), PolicyEx.MODE);
        int type = -1;
        switch (name) {
            case PolicyEx.FIRST_TITLE:
                type = PolicyEx.FIRST_TITLE_TYPE;
                break;
            case PolicyEx.SECOND_TITLE:
                type = PolicyEx.SECOND_TITLE_TYPE;
                break;
            case PolicyEx.PARAGRAPH:
                type = PolicyEx.PARAGRAPH_TYPE;
                break;
            case PolicyEx.TABLE:
                type = PolicyEx.TABLE_TYPE;
                break;
            case PolicyEx.LINE:
                type = PolicyEx.LINE_TYPE;
                break;
            // Unmatched names, such as the root element or link, leave type -1.
            default:
                break;
        }
        return new PolicyTextViewData(type, mode);
    }

    /**
     * Txt substance parsing
     *
     * @param item policy data
     * @param parser {@link XmlPullParser}
     * @return policy data
     */
    private PolicyTextViewData parseTextParse(PolicyTextViewData item, XmlPullParser parser) {
        // Only the first text after a url tag becomes the link text.
        if (item.isHadUrl() && TextUtils.isEmpty(item.getUrlText())) {
            item.setUrlText(parser.getText());
        }
        if (TextUtils.isEmpty(item.getTextString())) {
            // The first text event is stored even if empty or whitespace; later events are
            // appended only when non-empty.
            item.setTextString(parser.getText());
        } else {
            if (!TextUtils.isEmpty(parser.getText())) {
                item.setTextString(item.getTextString() + parser.getText());
            }
        }
        return item;
    }

    /**
     * Return to parse data list
     *
     * @return policy data view list
     */
    public List<PolicyTextViewData> getTextViewData() {
        // Null until loaderXml runs with a non-empty path.
        return mTextViewDatas;
    }
}
