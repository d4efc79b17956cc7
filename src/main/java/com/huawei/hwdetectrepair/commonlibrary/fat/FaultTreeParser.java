/*
 * Builds FaultTree models from a DOM parse of a fault-tree XML file. Each tree element must hold
 * an Intermediate-Event, which parseEvent turns into an IntermediateEvent whose gate is parsed by
 * parseGate. parseGate calls parseEvent on each of its children, so the tree is built by mutual
 * recursion down to the leaf events. parse picks out a single tree by id under a named list
 * element, while getTreeList parses every tree in that list and also records the document's
 * version attribute. Both child helpers look only at direct element children, never at deeper
 * descendants.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.AndGate;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.BasicEvent;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Event;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.FaultTree;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Gate;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IntermediateEvent;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.OrGate;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.UndevelopedEvent;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * FaultTreeParser parse Gate directly from xml file
 */
public class FaultTreeParser {
    private static final String TAG = "FaultTreeParser";
    private static final String ELEMENT_ID = "ID";
    private static final String ELEMENT_NAME = "Name";
    private static final String ELEMENT_DETECT_MODE = "DetectMode";
    private static final String ELEMENT_VALUE = "Value";
    private static final String OR_GATE = "Or-Gate";
    private static final String AND_GATE = "And-Gate";
    private static final String BASIC_EVENT = "Basic-Event";
    private static final String TREE_NAME = "Intermediate-Event";
    private static final String EMPTY = "";
    private static final int INIT_LIST_SIZE = 10;
    private static final String USER_DEFINED = "UserDefined";
    private static final String ID_STRING = "id";

    private FaultTreeParser() {
    }

    /**
     * FaultTree parse
     *
     * @param doc      the content of input stream.
     * @param treeName tree name
     * @param id       tree id
     * @return New FaultTree tree
     * @throws FatException exception
     */
    public static FaultTree parse(Document doc, String treeName, String id) throws FatException {
        return parseRoot(doc, treeName, id);
    }

    private static FaultTree parseRoot(Document doc, String treeName, String id) throws FatException {
        if (doc == null) {
            throw new FatException("Tree document does not exist");
        }

        // Only the first direct child of the root with the given list tag is searched.
        Element rootElement = doc.getDocumentElement();
        Optional<Element> optRootChildren = getChildrenByTagName(rootElement, treeName);
        if (!optRootChildren.isPresent()) {
            throw new FatException("Tree tag children does not exist");
        }

        Element target = null;
        Element faultTreeElement = optRootChildren.get();
        List<Element> candidates = getChildren(faultTreeElement);
        if (!NullUtil.isNull(candidates)) {
            // Each candidate's id attribute is compared in full; an element without the attribute
            // has an empty id, and when several match, the last one in document order wins.
            for (Element subEle : candidates) {
                if (subEle.getAttribute(ID_STRING).equals(id)) {
                    target = subEle;
                }
            }
        }
        // An id with no matching element is an error rather than an empty result.
        if (target == null) {
            throw new FatException("Fault tree element does not exist");
        }

        Optional<Element> optIntermediate = getChildrenByTagName(target, TREE_NAME);
        if (!optIntermediate.isPresent()) {
            throw new FatException("RootIntermediate-Event does not exist");
        }
        // The tree wraps the matched element itself, and the parsed root event is attached only
        // when it is an IntermediateEvent.
        FaultTree faultTree = new FaultTree(target);
        Event intermediateEvent = parseEvent(optIntermediate.get());
        if (intermediateEvent instanceof IntermediateEvent) {
            faultTree.setIntermediateEvent((IntermediateEvent) intermediateEvent);
        }
        return faultTree;
    }

    /**
     * Works like the second half of parseRoot but takes the tree element directly; getTreeList
     * uses it for every child of the list element.
     */
    private static FaultTree parseTree(Element faultTreeElement) throws FatException {
        if (faultTreeElement == null) {
            throw new FatException("Tree does not exist");
        }

        Optional<Element> optIntermediate = getChildrenByTagName(faultTreeElement, TREE_NAME);
        if (!optIntermediate.isPresent()) {
            throw new FatException("RootIntermediate-Event does not exist");
        }
        FaultTree faultTree = new FaultTree(faultTreeElement);
        Event intermediateEvent = parseEvent(optIntermediate.get());
        if (intermediateEvent instanceof IntermediateEvent) {
            faultTree.setIntermediateEvent((IntermediateEvent) intermediateEvent);
        }
        return faultTree;
    }

    private static Gate parseGate(Element gateElement) throws FatException {
        Gate gate = null;
        if (gateElement != null) {
            // Any tag other than Or-Gate, including an unknown one, becomes an AndGate.
            if (gateElement.getNodeName().equals(OR_GATE)) {
                gate = new OrGate();
            } else {
                gate = new AndGate();
            }

            List<Element> events = getChildren(gateElement);
            if (!NullUtil.isNull(events)) {
                // Every element child is parsed as an event, so each needs an ID child or the
                // whole parse throws FatException.
                for (Element ele : events) {
                    Event event = parseEvent(ele);
                    gate.addEvent(event);
                }
            }
        }
        return gate;
    }

    private static Event parseEvent(Element eventElement) throws FatException {
        Event event;
        String eventTagName = eventElement.getNodeName();
        // The tag name picks the event type: Intermediate-Event recurses into its gate,
        // Basic-Event is a leaf, and any other tag becomes an UndevelopedEvent.
        if (eventTagName.equals(TREE_NAME)) {
            event = new IntermediateEvent();
            Optional<Element> optOrGate = getChildrenByTagName(eventElement, OR_GATE);
            Optional<Element> optAndGate = getChildrenByTagName(eventElement, AND_GATE);
            // When both gate kinds are present only the Or-Gate is used; with neither, the event
            // keeps no gate and the only effect is an error log.
            if (optOrGate.isPresent()) {
                ((IntermediateEvent)event).setGate(parseGate(optOrGate.get()));
            } else if (optAndGate.isPresent()) {
                ((IntermediateEvent)event).setGate(parseGate(optAndGate.get()));
            } else {
                Log.e(TAG, "GateElement is empty");
            }
        } else if (BASIC_EVENT.equals(eventTagName)) {
            event = new BasicEvent();
        } else {
            event = new UndevelopedEvent();
        }
        // Each field below is the value of the first child node of the first direct child element
        // with that tag, or empty when that element or node is absent. For example, a Name child
        // holding the text Battery gives eventName Battery.
        Optional<Element> optUserDefined = getChildrenByTagName(eventElement, USER_DEFINED);
        String userDefined = optUserDefined.map(Element::getFirstChild)
                .map(Node::getNodeValue).orElse(EMPTY);
        userDefined = !TextUtils.isEmpty(userDefined) ? userDefined : EMPTY;
        Optional<Element> optElementValue = getChildrenByTagName(eventElement, ELEMENT_VALUE);
        String eventValue = optElementValue.map(Element::getFirstChild)
                .map(Node::getNodeValue).orElse(EMPTY);

        Optional<Element> optElementName = getChildrenByTagName(eventElement, ELEMENT_NAME);
        String eventName = optElementName.map(Element::getFirstChild)
                .map(Node::getNodeValue).orElse(EMPTY);

        Optional<Element> optDetectMode = getChildrenByTagName(eventElement, ELEMENT_DETECT_MODE);
        String detectModeValue = optDetectMode.map(Element::getFirstChild)
                .map(Node::getNodeValue).orElse(EMPTY);

        Optional<Element> optElementId = getChildrenByTagName(eventElement, ELEMENT_ID);
        String eventId = optElementId.map(Element::getFirstChild)
                .map(Node::getNodeValue).orElse(EMPTY);
        // ID is the only required field; an empty or absent ID aborts the whole tree parse.
        if (TextUtils.isEmpty(eventId)) {
            // 缺失必须元素，解析失败
            throw new FatException(eventElement.getNodeName() + " missing " + ELEMENT_ID + " element");
        }

        return event.fillEventInfo(eventValue, eventId, eventName, userDefined, detectModeValue);
    }

    /**
     * Method of get Element by Tag Name
     *
     * @param element Parent Element, maybe null
     * @param tagName Child node name, maybe null
     * @return Element if it is not null, Empty Optional otherwise
     */
    public static Optional<Element> getChildrenByTagName(Element element, String tagName) {
        // A null element or tag name yields an empty Optional with a warning instead of an
        // exception.
        if (element == null || tagName == null) {
            Log.w(TAG, "getChildrenByTagName input is null");
            return Optional.empty();
        }

        List<Element> children = new ArrayList<>(INIT_LIST_SIZE);
        boolean findChild = false;
        // Text, comment and other non-element nodes are skipped. All matches are collected, but
        // only the first in document order is returned.
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (tagName.equals(node.getNodeName())) {
                children.add((Element) node);
                findChild = true;
            }
        }
        if (findChild) {
            return Optional.of(children.get(0));
        } else {
            return Optional.empty();
        }
    }

    /**
     * get Children
     *
     * @param element Element, may be null
     * @return List of element if it is not null, otherwise EMPTY list
     */
    public static List<Element> getChildren(Element element) {
        // A null element gives an empty list, never null, and the result keeps document order.
        List<Element> children = new ArrayList<>(INIT_LIST_SIZE);
        if (element == null) {
            return children;
        }
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (node instanceof Element) {
                children.add((Element) node);
            }
        }
        return children;
    }

    /**
     * get FaultTreeList from xml
     *
     * @param inputStream xml file stream
     * @param treeName    tag name of the tree list
     * @param context     context used to store the fault tree version
     * @return List of fault tree
     * @throws ParserConfigurationException ParserConfigurationException
     * @throws SAXException SAX EXCEPTION
     * @throws IOException Failed to read the XML file
     * @throws FatException exception
     */
    public static List<FaultTree> getTreeList(InputStream inputStream, String treeName, Context context)
            throws ParserConfigurationException, SAXException, IOException, FatException {
        FaultTree faultTree;
        List<FaultTree> treeList = new ArrayList<>(INIT_LIST_SIZE);

        // The whole stream is parsed into a DOM before any tree is read.
        Document doc = XmlInsertUtils.parse(inputStream);
        Element rootElement = doc.getDocumentElement();
        if (rootElement == null) {
            Log.e(TAG, "getDocumentElement returns null, abort fault tree parse!");
            return treeList;
        }
        NamedNodeMap nodeMap = rootElement.getAttributes();
        // When the root has attributes, the value of the attribute at index 0 is stored as the
        // fault tree version for this context, before the tree list is looked up.
        if (nodeMap.getLength() > 0) {
            Log.d(TAG, "NamedNodeMap is not null");
            FaultTreeInstance.getInstance(context).setFaultTreeVersion(nodeMap.item(0).getNodeValue());
        }

        Optional<Element> optTreeTypeListEle = getChildrenByTagName(rootElement, treeName);
        // A missing list element or an empty list returns an empty result, not an error.
        if (!optTreeTypeListEle.isPresent()) {
            return treeList;
        }
        Element treeTypeListEle = optTreeTypeListEle.get();
        List<Element> treelistEle = getChildren(treeTypeListEle);
        if (NullUtil.isNull(treelistEle)) {
            return treeList;
        }
        // A FatException from any one tree propagates and discards the trees already parsed.
        for (Element ele : treelistEle) {
            faultTree = parseTree(ele);
            if (faultTree != null) {
                treeList.add(faultTree);
            }
        }
        return treeList;
    }
}
