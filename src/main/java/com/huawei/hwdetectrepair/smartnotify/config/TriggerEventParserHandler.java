package com.huawei.hwdetectrepair.smartnotify.config;

import com.huawei.hwdetectrepair.commonlibrary.utils.ParseUtils;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that adds one TriggerEventEntity per TriggerEvent element of NotifyRules.xml, from its
 * id, faultLevel and updateCycle (hours between config updates) attributes.
 */
public class TriggerEventParserHandler extends DefaultHandler {
    private static final String XML_TAG_EVENT = "TriggerEvent";
    private static final String ATTR_TAG_ID = "id";
    private static final String ATTR_TAG_FAULT_LEVEL = "faultLevel";
    private static final String ATTR_TAG_UPDATE_CYCLE = "updateCycle";

    private List<TriggerEventEntity> mTriggerEvents;

    public TriggerEventParserHandler(List<TriggerEventEntity> triggerEvents) {
        mTriggerEvents = triggerEvents;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Only qName is compared and localName is ignored. Every other element is skipped.
        if (!XML_TAG_EVENT.equals(qName)) {
            return;
        }
        TriggerEventEntity entity = new TriggerEventEntity();
        // A missing id or faultLevel is stored as null.
        entity.setId(attributes.getValue(ATTR_TAG_ID));
        entity.setFaultLevel(attributes.getValue(ATTR_TAG_FAULT_LEVEL));
        String updateCycle = attributes.getValue(ATTR_TAG_UPDATE_CYCLE);
        // A missing updateCycle leaves the entity's default; a present one is parsed by
        // ParseUtils.
        if (updateCycle != null) {
            entity.setUpdateCycle(ParseUtils.intValueOf(updateCycle));
        }
        // Every TriggerEvent is added, even one without an id, in document order, to the caller's
        // list.
        mTriggerEvents.add(entity);
    }
}
