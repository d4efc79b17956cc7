/*
 * Loads a whitelist of self-detection fault entries from XML and keeps only the detection results
 * it lists. Each kept result is rebuilt with the matching entry's handle type, handle action and
 * click-more value. The list is read on first use from a config file in the app data directory,
 * falling back to the bundled asset of the same name. It is then cached for the life of the single
 * instance. Read and parse errors are logged and yield an empty list, so filter then returns
 * nothing and isInWhitelist returns false.
 */
package com.huawei.hwdetectrepair.trustlist;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.WhitelistItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class of self detect filter
 */
public class SelfDetectFilter {
    private static final String TAG = "SelfDetectFilter";

    private static final String WHITELIST_FOLDER = "config";

    private static final String WHITELIST_FILENAME = "SelfServiceDetectList.xml";

    private static final int LIST_SIZE = 10;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile SelfDetectFilter sInstance;

    /**
     * Null until getWhitelist first loads it and never reloaded afterwards, so later changes to
     * the file on disk are not seen by this instance.
     */
    private List<WhitelistItem> mWhiteItems;

    private String mAppDirectory;

    private Context mContext;

    private SelfDetectFilter(Context context) {
        // Only the application context is kept, so a passed Activity is not retained by the
        // singleton.
        mContext = context.getApplicationContext();
        mAppDirectory = CommonUtils.getAppDataDir(context);
    }

    /**
     * Get whitelist instance
     *
     * @param context Context of application
     * @return whitelist instance
     */
    public static SelfDetectFilter getInstance(Context context) {
        // The context from the first call builds the instance; later calls ignore their context.
        if (sInstance == null) {
            synchronized (SelfDetectFilter.class) {
                if (sInstance == null) {
                    sInstance = new SelfDetectFilter(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Get whitelist
     *
     * @return loaded whitelist
     */
    private List<WhitelistItem> getWhitelist() {
        if (mWhiteItems == null) {
            mWhiteItems = loadWhitelist();
        }
        return mWhiteItems;
    }

    /**
     * Search whitelist by id
     *
     * @param faultId Fault id
     * @return true if found in whitelist
     */
    public boolean isInWhitelist(String faultId) {
        List<WhitelistItem> whitelist = getWhitelist();
        for (WhitelistItem item : whitelist) {
            // Linear scan that returns on the first entry whose fault description id equals
            // faultId; an empty whitelist gives false.
            if (item.getFaultDescriptionId().equals(faultId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keep only items in whitelist, add handle type info and handle action
     *
     * @param selfDetectResults detect results to filter
     * @return detect results with action replaced
     */
    public List<SelfDetectResult> filter(List<SelfDetectResult> selfDetectResults) {
        List<WhitelistItem> whitelist = getWhitelist();
        // Output order follows the input results, not the whitelist, and a result matching no
        // entry is dropped.
        List<SelfDetectResult> resultWithHAddedResults = new ArrayList<>(LIST_SIZE);
        for (SelfDetectResult result : selfDetectResults) {
            String originFaultId = result.getFaultDescriptionId();
            for (WhitelistItem whitelistItem : whitelist) {
                // Only the first whitelist entry with this id is used because of the break below;
                // later duplicates are ignored.
                if (originFaultId.equals(whitelistItem.getId())) {
                    // Handle fields come from the whitelist entry, while the name, suggestion,
                    // repair and extra data are copied from the original result, which is left as
                    // it was.
                    SelfDetectResult resultWithHA =
                        new SelfDetectResult(whitelistItem.getHandleType(), whitelistItem.getHandleAction(),
                            whitelistItem.getClickMore(), originFaultId);
                    resultWithHA.setName(result.getName());
                    resultWithHA.setSelfDetectResultData(result.getSuggestionId(), result.getRepairId(),
                        result.getFaultExtraData(), result.getAdviceExtraData());
                    resultWithHAddedResults.add(resultWithHA);
                    break;
                }
            }
        }
        return resultWithHAddedResults;
    }

    /**
     * Load whitelist file
     *
     * @return loaded whitelist
     */
    private List<WhitelistItem> loadWhitelist() {
        InputStream is = null;
        List<WhitelistItem> list = null;
        try {
            // The on-disk copy under the app data directory's config folder takes priority over
            // the asset bundled with the app.
            String path = mAppDirectory + File.separator + WHITELIST_FOLDER + File.separator + WHITELIST_FILENAME;
            File file = new File(path);
            if (file.exists()) {
                is = new FileInputStream(file);
                Log.i(TAG, "get whitelist file from disk.");
            } else {
                is = mContext.getAssets().open(WHITELIST_FILENAME);
                Log.i(TAG, "get whitelist file from assets.");
            }

            list = parseWhiteListFromStream(is);
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "parse configuration exception");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "whitelist file not found in the disk.");
        } catch (IOException e) {
            Log.e(TAG, "IO exception");
        } catch (SAXException e) {
            Log.e(TAG, "SAX exception");
        } finally {
            // Runs on both success and failure; is is still null here if opening the file or asset
            // threw.
            FileUtil.closeStream(is);
        }

        // Any caught failure leaves list null, and an empty list is cached in its place, so later
        // calls do not retry loading.
        if (list == null) {
            list = new ArrayList<>(LIST_SIZE);
        }
        return list;
    }

    /**
     * Parse whilelist file from stream
     *
     * @param is Whitelist input stream
     * @return List of whitelist items
     * @throws ParserConfigurationException Exception when configuration failed
     * @throws IOException Exception when IO operation failed
     * @throws SAXException Exception when sax parsing failed
     */
    private List<WhitelistItem> parseWhiteListFromStream(InputStream is)
        throws ParserConfigurationException, IOException, SAXException {
        List<WhitelistItem> list = new ArrayList<>(LIST_SIZE);
        Document doc = XmlInsertUtils.parse(is);
        Element rootElem = doc.getDocumentElement();
        NodeList childNodes = rootElem.getChildNodes();
        int count = childNodes.getLength();
        // Only direct element children of the root are read, and text and comment nodes between
        // them are skipped. Each complete child element becomes one item, so a root with three
        // complete entries and one missing HandleType returns three items.
        for (int i = 0; i < count; i++) {
            Node node = childNodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element childElem = Utils.safeTypeConvert(node, Element.class).orElse(null);
                // if is null, do not add to list
                if (childElem != null) {
                    WhitelistItem item = generateWhitelistItem(childElem).orElse(null);
                    if (item != null) {
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Use an element to generate whitelist item
     *
     * @param childElem Element which contains fields of whitelist item
     * @return optional of whitelist item
     */
    private Optional<WhitelistItem> generateWhitelistItem(Element childElem) {
        // All four child tags must be present; if any is missing, only this entry is skipped and
        // the rest of the load continues.
        Element idElem = getChildByTagName(childElem, "ID").orElse(null);
        Element handleTypeElem = getChildByTagName(childElem, "HandleType").orElse(null);
        Element handleActionElem = getChildByTagName(childElem, "HandleAction").orElse(null);
        Element clickMoreElem = getChildByTagName(childElem, "ClickMore").orElse(null);
        if (idElem == null || handleTypeElem == null || handleActionElem == null || clickMoreElem == null) {
            return Optional.empty();
        }
        // Each value is the node value of the tag's first child, normally its text node; for
        // example <ID>X</ID> gives X.
        WhitelistItem whitelistItem =
            new WhitelistItem(idElem.getFirstChild().getNodeValue(),
                handleTypeElem.getFirstChild().getNodeValue(), handleActionElem.getFirstChild().getNodeValue(),
                clickMoreElem.getFirstChild().getNodeValue());
        return Optional.ofNullable(whitelistItem);
    }

    private Optional<Element> getChildByTagName(Element element, String tagName) {
        // Searches only direct children and returns the first element with the exact tag name, so
        // nested elements of the same name are not found.
        Node childNode = element.getFirstChild();
        while (childNode != null) {
            if (childNode.getNodeType() == Node.ELEMENT_NODE && tagName.equals(childNode.getNodeName())) {
                Element childElement = Utils.safeTypeConvert(childNode, Element.class).orElse(null);
                return Optional.ofNullable(childElement);
            }
            childNode = childNode.getNextSibling();
        }
        return Optional.empty();
    }
}
