/*
 * Locates root causes of a fault tree from its Mcs cut sets. The tree is mirrored as CauseNodes
 * whose paths join event ids with '/', top event first. A cut set becomes a RootCause when every
 * event path resolves to a node that, along with all its ancestors, reports an error; the
 * RootCause holds those events plus their ancestors. When a cut set fails because some node or
 * ancestor lacks an error, the nearest ancestor whose whole chain to the top is in error is
 * recorded with its depth. After all cut sets, those ancestors become root causes of their own
 * unless an accepted path already covers them.
 */
package com.huawei.faulttreeengine.engine;

import com.huawei.faulttreeengine.model.CutSet;
import com.huawei.faulttreeengine.model.FaultTree;
import com.huawei.faulttreeengine.model.Gate;
import com.huawei.faulttreeengine.model.IntermediateEvent;
import com.huawei.faulttreeengine.model.Mcs;
import com.huawei.faulttreeengine.model.RootCause;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class RootCauseLocator {
    // 拼接path时使用的分隔符
    private static final String FILE_SEPARATOR = "/";
    // 查找父路径时使用的分隔符
    private static final char DIV_OPERATOR = '/';
    private static final String TAG = "RootCauseLocator";
    private static final String DEFAULT_EXCEPTION_MSG = "Fault tree is empty";
    private static final int INIT_LIST_SIZE = 10;
    private static final int DEFAULT_VALUE = -1;

    /**
     * 找出根因路径，把故障树转换为树型数据结构
     *
     * @param visitor 故障树
     * @param mcs     最小割集
     * @return 根因列表
     */
    public List<RootCause> findRootCause(FaultTreeVisitor visitor, Mcs mcs) {
        // A missing visitor, tree or top event throws, whereas a missing Mcs only yields an empty
        // list.
        FaultTree faultTree = visitor == null ? null : visitor.getFaultTree();
        if (faultTree == null || faultTree.getIntermediateEvent() == null) {
            throw new IllegalArgumentException(DEFAULT_EXCEPTION_MSG);
        }
        CauseNode rootNode = parseEvent(faultTree.getIntermediateEvent());
        List<RootCause> rootCauses = new ArrayList<>(INIT_LIST_SIZE);
        if (mcs == null) {
            return rootCauses;
        }

        Map<String, Integer> parentXpathMap = new HashMap<>(INIT_LIST_SIZE);
        List<String> xpathsInRoot = new ArrayList<>(INIT_LIST_SIZE);
        int maxFloorsOfRootParent = 0;

        // Every event of a cut set must resolve and qualify. The first one that does not ends the
        // cut set, and any events collected so far are dropped. Only a resolved but non-qualifying
        // node triggers the ancestor search; an unresolvable path does not.
        for (CutSet cutSet : mcs.getMcsItems()) {
            int rootFlag = 1;
            RootCause rootCause = new RootCause();
            List<String> xpaths = cutSet.getEvents();
            for (String xpath : xpaths) {
                Optional<CauseNode> currentNode = getChildNodeByXpath(rootNode, xpath);
                if (currentNode.isPresent()) {
                    if (isRootCause(currentNode.get())) {
                        rootCause = addEvent(rootCause, currentNode.get());
                    } else {
                        // Depth counts path segments, so a recorded ancestor "T/A" has floor 2.
                        // The largest depth seen bounds the later loop.
                        int floor = isParentError(xpath, rootNode, parentXpathMap);
                        if (floor != DEFAULT_VALUE && floor > maxFloorsOfRootParent) {
                            maxFloorsOfRootParent = floor;
                        }
                        rootFlag = 0;
                        break;
                    }
                } else {
                    rootFlag = 0;
                    break;
                }
            }
            if (rootFlag != 0) {
                // All paths of an accepted cut set are remembered, so later ancestor candidates
                // equal to or above them count as covered.
                rootCauses.add(rootCause);
                for (String xpath : xpaths) {
                    xpathsInRoot.add(xpath);
                }
            }
        }

        if (parentXpathMap.size() > 0) {
            // Deepest floors go first. Once "T/A" is added as a root cause and its path recorded,
            // it covers "T" at floor 1, so the shallower ancestor is not added as well.
            for (int floor = maxFloorsOfRootParent; floor > 0; floor--) {
                findChildRootCause(rootNode, rootCauses, parentXpathMap, xpathsInRoot, floor);
            }
        }

        return rootCauses;
    }

    private void findChildRootCause(CauseNode rootNode, List<RootCause> rootCauses, Map<String, Integer> parentXpathMap,
            List<String> xpathsInRoot, int floor) {
        for (Map.Entry<String, Integer> entry : parentXpathMap.entrySet()) {
            if (floor != entry.getValue()) {
                continue;
            }
            boolean neverMatched = true;
            String parentXpath = entry.getKey();
            for (String pathOfRoot : xpathsInRoot) {
                // Segment-wise prefix test on paths: a/b is treated as already covered by a recorded a/b/c
                // path.
                if (pathOfRoot.equals(parentXpath) || pathOfRoot.startsWith(parentXpath + FILE_SEPARATOR)) {
                    neverMatched = false;
                    break;
                }
            }
            if (neverMatched) {
                // The path resolved when it was recorded, so the lookup finds the node again. The
                // new root cause holds that node and its ancestors, and its path is recorded for
                // the shallower floors that follow.
                CauseNode child = getChildNodeByXpath(rootNode, parentXpath).orElse(null);
                RootCause rootCauseChild = new RootCause();
                rootCauseChild = addEvent(rootCauseChild, child);
                rootCauses.add(rootCauseChild);
                xpathsInRoot.add(parentXpath);
            }
        }
    }

    /**
     * Walks up one path segment per call and returns the depth of the first ancestor that
     * qualifies as a root cause, recording it only the first time its path is seen. Returns -1 for
     * null input, for a path with no '/' past its first character (the top event has no parent),
     * or for an unresolvable path. Example: for "T/A/B" with T and A in error but not B, "T/A"
     * qualifies and 2 is returned.
     */
    private int isParentError(String xpath, CauseNode rootNode, Map<String, Integer> parentXpathMap) {
        if (xpath == null || rootNode == null || parentXpathMap == null) {
            return -1;
        }

        // 找到最后一个'/'所在的位置
        int lastIndex = xpath.lastIndexOf(DIV_OPERATOR);
        if (lastIndex <= 0) {
            return -1;
        }
        String parentXpath = xpath.substring(0, lastIndex);
        Optional<CauseNode> node = getChildNodeByXpath(rootNode, parentXpath);
        if (!node.isPresent()) {
            return -1;
        }
        if (isRootCause(node.get())) {
            int floors = parentXpath.split(FILE_SEPARATOR).length;
            if (!parentXpathMap.containsKey(parentXpath)) {
                parentXpathMap.put(parentXpath, floors);
            }
            return floors;
        }
        return isParentError(parentXpath, rootNode, parentXpathMap);
    }

    /**
     * Adds the node's event and then each ancestor's, bottom up, skipping event ids already
     * present, so ancestors shared by several events of one cut set appear once. A null node
     * leaves the root cause unchanged.
     */
    private RootCause addEvent(RootCause root, CauseNode node) {
        if (node != null) {
            if (root != null && !root.getPaths().contains(node.getEvent().getId())) {
                root.addPath(node.getEvent().getId());
                root.addEvent(node.getEvent());
            }
            if (node.getParent() != null) {
                addEvent(root, node.getParent());
            }
        }
        return root;
    }

    private boolean isRootCause(CauseNode node) {
        // A node qualifies only if it and every ancestor up to the top report an error. One
        // ancestor without an error disqualifies it: with T and B in error but not A, "T/A/B"
        // fails.
        if (node.getEvent().getResult().isError()) {
            CauseNode parentNode = node.getParent();
            if (parentNode == null) {
                return true;
            } else {
                if (parentNode.getEvent().getResult().isError()) {
                    return isRootCause(parentNode);
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Builds the CauseNode mirror from the given event; the node for this event keeps its bare id
     * as path.
     */
    public CauseNode parseEvent(com.huawei.faulttreeengine.model.Event event) {
        CauseNode causeNode = new CauseNode(event);
        parseEvent(event, causeNode);
        return causeNode;
    }

    private CauseNode parseEvent(com.huawei.faulttreeengine.model.Event event, CauseNode causeNode) {
        if (event instanceof IntermediateEvent) {
            IntermediateEvent intermediateEvent = (IntermediateEvent) event;
            Gate gate = intermediateEvent.getGate();
            if (gate == null) {
                return causeNode;
            }
            List<com.huawei.faulttreeengine.model.Event> events = gate.getEvents();
            if (events == null) {
                return causeNode;
            }
            for (com.huawei.faulttreeengine.model.Event eventItem : events) {
                // Each child is attached before recursing, so its path already includes its
                // parent's full path when its own children extend it.
                CauseNode childCauseNode = new CauseNode(eventItem);
                causeNode.addChild(childCauseNode);
                parseEvent(eventItem, childCauseNode);
            }
        }
        return causeNode;
    }

    /**
     * Searches only leaves and the ancestor chains above them, which reaches every node under the
     * start node. The first match in depth-first leaf order wins, so equal paths from sibling
     * events with the same id resolve to the first one.
     */
    private Optional<CauseNode> getChildNodeByXpath(CauseNode node, String xpath) {
        if (xpath == null || node == null) {
            return Optional.empty();
        }
        List<CauseNode> nodes = node.getAllChildNodes();
        for (CauseNode item : nodes) {
            if (item.getPath().equals(xpath)) {
                return Optional.of(item);
            } else {
                CauseNode parent = item.getParent();
                while (parent != null) {
                    if (parent.getPath().equals(xpath)) {
                        return Optional.of(parent);
                    } else {
                        parent = parent.getParent();
                    }
                }
            }
        }

        return Optional.empty();
    }

    /**
     * 故障树节点
     */
    public class CauseNode {
        CauseNode mParent;

        List<CauseNode> mChildrenList = new ArrayList<>(INIT_LIST_SIZE);

        com.huawei.faulttreeengine.model.Event mEvent;

        /**
         * Starts as the event id and is prefixed once with the parent's path when the node is
         * attached; e.g. "B" becomes "T/A/B".
         */
        String mPath;

        CauseNode(com.huawei.faulttreeengine.model.Event event) {
            this.mEvent = event;
            this.mPath = event.getId();
        }

        public String getPath() {
            return mPath;
        }

        public CauseNode getParent() {
            return mParent;
        }

        public com.huawei.faulttreeengine.model.Event getEvent() {
            return mEvent;
        }

        private void setParent(CauseNode parent) {
            this.mParent = parent;
        }

        private void addChild(CauseNode child) {
            mChildrenList.add(child);
            child.setParent(this);
            child.setXpath(this);
        }

        private void setXpath(CauseNode parent) {
            mPath = parent.getPath() + FILE_SEPARATOR + mPath;
        }

        public List<CauseNode> getChildren() {
            return mChildrenList;
        }

        public boolean isHasChildren() {
            return mChildrenList != null && mChildrenList.size() > 0;
        }

        /**
         * Collects only the nodes without children, depth-first, so a node with no children
         * returns a list holding just itself.
         */
        public List<CauseNode> getAllChildNodes() {
            List<CauseNode> list = new ArrayList<>(INIT_LIST_SIZE);
            getAllNode(this, list);
            return list;
        }

        private void getAllNode(CauseNode node, List<CauseNode> leafNodeList) {
            if (node.isHasChildren()) {
                for (CauseNode child : node.getChildren()) {
                    getAllNode(child, leafNodeList);
                }
            } else {
                leafNodeList.add(node);
            }
        }
    }
}
