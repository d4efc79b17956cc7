/*
 * SAX handler that collects NotifyConfigEntity objects for the TriggerEvent whose id equals the
 * event id given at construction. A matching TriggerEvent start sets mIsSelectedEvent; inside it,
 * each Detection start makes a fresh entity and DetectionCommand, child end tags copy their
 * buffered text into one of the two, and the Detection end tag appends the entity to the caller's
 * list. mStrBuilder is cleared at every start tag, so at an end tag it holds the text since the
 * latest start tag. The list is appended to and never cleared.
 */
package com.huawei.hwdetectrepair.smartnotify.config;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.huawei.hwdetectrepair.commonlibrary.utils.ParseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NotifyConfigParserHandler extends DefaultHandler {
    private static final String TAG = "NotifyConfigParserHandler";

    private static final int STRING_BUILDER_SIZE = 16;
    private static final int LIST_SIZE = 10;
    private static final int XML_INDEX_EVENT_ID = 0;
    private static final int ATTR_INDEX_DETECTION_DEVICE = 0;
    private static final int ATTR_INDEX_DETECTION_PRODUCTION = 1;
    private static final int ATTR_INDEX_DETECTION_EMUI_VERSION = 2;
    private static final String XML_TAG_ID = "id";
    private static final String XML_TAG_EVENT = "TriggerEvent";
    private static final String ATTR_TAG_DETECTION_DEVICE = "deviceType";
    private static final String ATTR_TAG_DETECTION_PRODUCTION = "production";
    private static final String ATTR_TAG_DETECTION_EMUI_VERSION = "emuiVersion";
    private static final String XML_TAG_DETECTION = "Detection";
    private static final String XML_TAG_HANDLETYPE = "HandleType";
    private static final String XML_TAG_SWITCH = "Switch";
    private static final String XML_TAG_FREQUENCY = "Frequency";
    private static final String XML_TAG_MAX_NOTIFY = "MaxNotify";
    private static final String XML_TAG_MODULE = "Module";
    private static final String XML_TAG_NAME = "Name";
    private static final String XML_TAG_TYPE = "Type";
    private static final String XML_TAG_USER_DEFINED = "UserDefined";
    private static final String XML_TAG_FAULT_TYPE = "FaultType";
    private static final String XML_TAG_FAULT_ID = "FaultId";

    /**
     * Caller's list, filled in document order; entities already in it are kept.
     */
    private List<NotifyConfigEntity> mNotifyEntities;
    private NotifyConfigEntity mNotifyEntityTemp = null;
    private DetectionCommand mDetectionCommandTemp = null;
    private StringBuilder mStrBuilder = null;
    private String mEventId = null;
    /**
     * True only between a matching TriggerEvent start and the next TriggerEvent end tag.
     */
    private boolean mIsSelectedEvent = false;

    public NotifyConfigParserHandler(List<NotifyConfigEntity> notifyEntities, String eventId) {
        mNotifyEntities = notifyEntities;
        mStrBuilder = new StringBuilder(STRING_BUILDER_SIZE);
        mEventId = eventId;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (qName == null) {
            mStrBuilder.setLength(0);
            return;
        }
        if (XML_TAG_EVENT.equals(qName)) {
            // Only the first attribute is checked, so the match needs id to come first:
            // <TriggerEvent id="X"> selects when mEventId is "X", but an id placed second is
            // ignored.
            String eventAttr = attributes.getQName(XML_INDEX_EVENT_ID);
            String eventAttrValue = attributes.getValue(XML_INDEX_EVENT_ID);
            if (eventAttr != null && XML_TAG_ID.equals(eventAttr) && eventAttrValue != null
                    && eventAttrValue.equals(mEventId)) {
                mIsSelectedEvent = true;
            }
        }

        if (mIsSelectedEvent && XML_TAG_DETECTION.equals(qName)) {
            parseStartElement(attributes);
        }
        // Clearing at every start makes the buffer hold only the text of the element opened last,
        // not of its parent.
        mStrBuilder.setLength(0);
    }

    private Optional<String[]> parseJsonArray(String jsonStr) {

        if (jsonStr == null) {
            return Optional.empty();
        }

        List<String> list = parseJsonString(jsonStr);
        // The array built from the list is never null, so the Optional is always present once
        // jsonStr is non-null.
        return Optional.ofNullable(list.toArray(new String[list.size()]));
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (qName != null) {
            if (qName.equals(XML_TAG_EVENT)) {
                // Cleared before the check below, so the closing TriggerEvent tag itself is not
                // passed to parseEndElement.
                mIsSelectedEvent = false;
            }
            if (mIsSelectedEvent) {
                parseEndElement(qName);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // A parser may deliver one element's text in several calls, so pieces are appended rather
        // than replacing.
        mStrBuilder.append(ch, start, length);
    }

    private void parseStartElement(Attributes attrbtes) {
        // The new entity is not given initConfigInfo defaults, so a Detection without Switch,
        // Frequency or MaxNotify children keeps 0 and null for them.
        mNotifyEntityTemp = new NotifyConfigEntity();
        mDetectionCommandTemp = new DetectionCommand();

        String deviceType = "";
        String production = "";
        String emuiVersion = "";
        // Attributes are read by position and name together: deviceType in slot 0, production in
        // slot 1, emuiVersion in slot 2; any other order leaves that value as an empty string.
        if (ATTR_TAG_DETECTION_DEVICE.equals(attrbtes.getQName(ATTR_INDEX_DETECTION_DEVICE))) {
            deviceType = attrbtes.getValue(ATTR_INDEX_DETECTION_DEVICE);
        }

        if (ATTR_TAG_DETECTION_PRODUCTION.equals(attrbtes
                .getQName(ATTR_INDEX_DETECTION_PRODUCTION))) {
            production = attrbtes.getValue(ATTR_INDEX_DETECTION_PRODUCTION);
        }

        if (ATTR_TAG_DETECTION_EMUI_VERSION.equals(
                attrbtes.getQName(ATTR_INDEX_DETECTION_EMUI_VERSION))) {
            emuiVersion = attrbtes.getValue(ATTR_INDEX_DETECTION_EMUI_VERSION);
        }
        // The constructor takes device type, then emuiVersion, then production, an order differing
        // from the attribute slots.
        mNotifyEntityTemp.setNotifyDeviceInfo(
                new NotifyDeviceInfo(deviceType, emuiVersion, production));
    }

    private void parseEndElement(String qName) {
        switch (qName) {
            case XML_TAG_NAME:
                mDetectionCommandTemp.setName(mStrBuilder.toString());
                break;
            case XML_TAG_MODULE:
                mDetectionCommandTemp.setModule(mStrBuilder.toString());
                break;
            case XML_TAG_USER_DEFINED:
                mDetectionCommandTemp.setUserDefined(mStrBuilder.toString());
                break;
            case XML_TAG_TYPE:
                mDetectionCommandTemp.setType(mStrBuilder.toString());
                break;
            case XML_TAG_HANDLETYPE:
                mDetectionCommandTemp.setHandleType(mStrBuilder.toString());
                break;
            case XML_TAG_FAULT_TYPE:
                mDetectionCommandTemp.setFaultType(mStrBuilder.toString());
                break;
            case XML_TAG_FAULT_ID:
                // Text such as ["a","b"] becomes {"a","b"}; text that is not a JSON array gives an
                // empty array.
                mDetectionCommandTemp.setFaultId(parseJsonArray(mStrBuilder.toString()).orElse(null));
                break;
            case XML_TAG_SWITCH:
                mNotifyEntityTemp.setSwitch(mStrBuilder.toString());
                break;
            case XML_TAG_FREQUENCY:
                mNotifyEntityTemp.setFrequency(ParseUtils.intValueOf(mStrBuilder.toString()));
                break;
            case XML_TAG_MAX_NOTIFY:
                mNotifyEntityTemp.setMaxNotify(mStrBuilder.toString());
                break;
            case XML_TAG_DETECTION:
                // Children must close before the Detection end tag, since the command is attached
                // and the entity listed only here.
                mNotifyEntityTemp.setDetectionCommand(mDetectionCommandTemp);
                mNotifyEntities.add(mNotifyEntityTemp);
                break;
            default:
                break;
        }
    }

    /**
     * 将json字符串转换为List<String>.
     *
     * @param jsonStr 解析字符串
     * @return 解析成功的列表
     */
    private List<String> parseJsonString(String jsonStr) {
        List<String> strList = new ArrayList<>(LIST_SIZE);
        try {
            // A JSONException at any point is logged and the entries read so far are returned, for
            // example an empty list when the text is not an array.
            JSONArray jsonArray = new JSONArray(jsonStr);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                strList.add(jsonArray.getString(i));
            }

        } catch (JSONException e) {
            Log.e(TAG, "parse json array exception");
        }
        return strList;
    }
}
