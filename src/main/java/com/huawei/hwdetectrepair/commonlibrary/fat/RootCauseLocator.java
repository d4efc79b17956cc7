/*
 * Locates root causes by checking minimal cut sets against a tree of CauseNode objects built from
 * the fault tree. Node paths are event ids joined by "/" from the top event down, the same form
 * McsParser writes, so each cut-set entry is found by exact path. A cut set is accepted only when
 * every node on each of its paths has an error result, with all of that node's ancestors in error
 * too. When a path fails, its deepest all-error ancestor is recorded along with its depth. After
 * all cut sets are checked, the recorded ancestors are added deepest first, and any ancestor
 * already covered by an accepted path is skipped.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import com.huawei.hwdetectrepair.commonlibrary.fat.model.CutSet;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Event;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.FaultTree;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Gate;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IntermediateEvent;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Mcs;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.RootCause;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class RootCauseLocator {
    private static final String TAG = "RootCauseLocator";

    private static final String DEFAULT_EXCEPTION_MSG = "Fault tree is empty";

    /**
     * The same slash appears twice, as a char for lastIndexOf and as a string for split and
     * concatenation.
     */
    private static final char DIV_OPERATOR = '/';

    private static final String FILE_SEPARATOR = "/";

    private static final int INIT_LIST_SIZE = 10;

    /**
     * Returned by isParentError when no ancestor was recorded.
     */
    private static final int DEFAULT_VALUE = -1;

    /**
     * Find the root cause based on the minimum cut set of the fault tree.
     *
     * @param faultTreeVisitor Fault tree access interface
     * @param mcs Minimum cut set
     * @return Root cause
     */
    public List<RootCause> findRootCause(FaultTreeVisitor faultTreeVisitor, Mcs mcs) {
        CauseNode root;
        List<String> rootPathList;
        FaultTree faultTree = faultTreeVisitor == null ? null : faultTreeVisitor.getFaultTree();
        if (faultTree == null || faultTree.getIntermediateEvent() == null) {
            throw new IllegalArgumentException(DEFAULT_EXCEPTION_MSG);
        }
        // Construct fault tree
        root = parseEvent(faultTree.getIntermediateEvent());
        List<RootCause> rootCauseList = new ArrayList<>(INIT_LIST_SIZE);
        // The tree has already been checked and built by this point, so a null mcs still throws on
        // a missing tree but otherwise yields an empty list.
        if (mcs == null) {
            return rootCauseList;
        }
        // Parent node depth
        int maxDepth = 0;
        // Maps an ancestor path to its number of path segments, for example "T/G" to 2; maxDepth
        // holds the largest depth seen.
        Map<String, Integer> parentDepthMap = new HashMap<>(INIT_LIST_SIZE);
        List<String> rootPathListAll = new ArrayList<>(INIT_LIST_SIZE);
        // Find root cause
        for (CutSet cutSet : mcs.getMcsItems()) {
            boolean isCutSet = true;
            // Collects nodes from each path of this cut set, and is thrown away if a later path of
            // the same set fails.
            RootCause rootCause = new RootCause();
            rootPathList = cutSet.getEvents();
            for (String path : rootPathList) {
                Optional<CauseNode> causeNode = getChildNodeByXpath(root, path);
                if (causeNode.isPresent()) {
                    if (isRootCause(causeNode.get())) {
                        rootCause = addEvent(rootCause, causeNode.get());
                    } else {
                        // Only the first failing path of a cut set is traced upward, because the
                        // loop breaks right after.
                        int parentDepth = isParentError(path, root, parentDepthMap);
                        if (parentDepth != DEFAULT_VALUE) {
                            if (parentDepth > maxDepth) {
                                maxDepth = parentDepth;
                            }
                        }
                        isCutSet = false;
                        break;
                    }
                    continue;
                }
                // A path that is not in the tree rejects the cut set without recording any
                // ancestor.
                isCutSet = false;
                break;
            }
            if (isCutSet) {
                rootCauseList.add(rootCause);
                for (String path : rootPathList) {
                    rootPathListAll.add(path);
                }
            }
        }

        // Going from the deepest level to 1 adds a deeper ancestor first, so a shallower one above
        // it is then skipped as covered. With {"T/G": 2, "T": 1}, "T/G" is added and "T" is not.
        if (parentDepthMap.size() > 0) {
            while (maxDepth > 0) {
                findChildRootCause(root, rootCauseList, parentDepthMap, rootPathListAll, maxDepth);
                maxDepth = maxDepth - 1;
            }
        }
        return rootCauseList;
    }

    /**
     * Adds each recorded ancestor of exactly depth maxDepth as a root cause of its own, unless its
     * path equals or lies above a path already in rootPathListAll. Every path added is appended
     * there as well. Ancestors of equal depth are visited in HashMap order.
     */
    private void findChildRootCause(CauseNode root, List<RootCause> rootCauseList,
                                    Map<String, Integer> parentDepthMap, List<String> rootPathListAll, int maxDepth) {
        for (Map.Entry<String, Integer> entry : parentDepthMap.entrySet()) {
            if (maxDepth != entry.getValue()) {
                continue;
            }
            boolean isRoot = true;
            String path = entry.getKey();
            for (String rootPath : rootPathListAll) {
                // The path is covered if it equals rootPath or is an ancestor of it.
                if (rootPath.equals(path) || rootPath.startsWith(path + FILE_SEPARATOR)) {
                    isRoot = false;
                    break;
                }
            }
            if (isRoot) {
                rootCauseList.add(addEvent(new RootCause(), getChildNodeByXpath(root, path).orElse(null)));
                rootPathListAll.add(path);
            }
        }
    }

    /**
     * Walks up from the parent of path to the nearest ancestor whose whole chain to the top is in
     * error, stores it unless already present, and returns its depth. Returns -1 when there is no
     * slash past index 0 or a parent path is not found. For "T/G/A" with T and G in error, it
     * records "T/G" with depth 2.
     */
    private int isParentError(String path, CauseNode root, Map<String, Integer> parentDepthMap) {
        int contentCount = DEFAULT_VALUE;
        if (path == null || root == null || parentDepthMap == null) {
            return contentCount;
        }
        // Locate parent path
        int indexOf = path.lastIndexOf(DIV_OPERATOR);
        if (indexOf <= 0) {
            return DEFAULT_VALUE;
        }
        String parentPath = path.substring(0, indexOf);
        // Reverse query parent node
        Optional<CauseNode> node = getChildNodeByXpath(root, parentPath);
        if (node.isPresent()) {
            if (isRootCause(node.get())) {
                // Parent node count
                contentCount = parentPath.split(FILE_SEPARATOR).length;
                if (!parentDepthMap.containsKey(parentPath)) {
                    parentDepthMap.put(parentPath, contentCount);
                }
            } else {
                contentCount = isParentError(parentPath, root, parentDepthMap);
            }
        }
        return contentCount;
    }

    /**
     * Adds the node's event, then each ancestor's event up to the top, skipping any id already in
     * the RootCause's paths. Ids are compared rather than full paths, and a null node leaves
     * rootCause unchanged.
     */
    private RootCause addEvent(RootCause rootCause, CauseNode causeNode) {
        if (causeNode != null) {
            if (rootCause != null) {
                boolean isInRootCause = rootCause.getPaths().contains(causeNode.getEvent().getId());
                if (!isInRootCause) {
                    rootCause.addPath(causeNode.getEvent().getId());
                    rootCause.addEvent(causeNode.getEvent());
                }
            }
            if (causeNode.getParent() != null) {
                addEvent(rootCause, causeNode.getParent());
            }
        }
        return rootCause;
    }

    /**
     * True only when this node and every ancestor up to the top have an error result; the first
     * non-error node found on the way up gives false.
     */
    private boolean isRootCause(CauseNode causeNode) {
        if (causeNode.getEvent().getResult().isError()) {
            CauseNode parentNode = causeNode.getParent();
            if (parentNode != null) {
                if (parentNode.getEvent().getResult().isError()) {
                    return isRootCause(parentNode);
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Construct faultTree
     *
     * @param event Event
     * @return CauseNode
     */
    public CauseNode parseEvent(Event event) {
        CauseNode causeNode = new CauseNode(event);
        parseEvent(event, causeNode);
        return causeNode;
    }

    private CauseNode parseEvent(Event event, CauseNode causeNode) {
        if (event instanceof IntermediateEvent) {
            IntermediateEvent interEvent = (IntermediateEvent) event;
            Gate gate = interEvent.getGate();
            if (gate == null) {
                return causeNode;
            }
            List<Event> eventList = gate.getEvents();
            if (eventList != null) {
                for (Event child : eventList) {
                    CauseNode node = new CauseNode(child);
                    // The child is attached before its own children are parsed, so its path
                    // already carries the parent prefix when its children copy it. Swapping these
                    // calls would leave deeper paths without the upper ids.
                    causeNode.addChild(node);
                    parseEvent(child, node);
                }
            }
        }
        return causeNode;
    }

    /**
     * Finds a node by exact path, walking from each leaf under root up through its ancestors. The
     * first match in leaf order wins, so siblings that share an id resolve to the first. A null
     * path or root gives empty.
     */
    private Optional<CauseNode> getChildNodeByXpath(CauseNode root, String xpath) {
        if (xpath == null || root == null) {
            return Optional.empty();
        }
        for (CauseNode causeNode : root.getAllChildNodes()) {
            if (causeNode.getPath().equals(xpath)) {
                return Optional.of(causeNode);
            }
            CauseNode parent = causeNode.getParent();
            while (parent != null) {
                if (parent.getPath().equals(xpath)) {
                    return Optional.of(parent);
                }
                parent = parent.getParent();
            }
        }
        return Optional.empty();
    }

    /**
     * Cause Node
     */
    public class CauseNode {
        /**
         * Null only for the top node.
         */
        CauseNode mParent;

        List<CauseNode> mChildrenList = new ArrayList<>(INIT_LIST_SIZE);

        Event mEvent;

        // Event ids from the root down to this node, joined by "/"
        String mPath;

        CauseNode(Event event) {
            mEvent = event;
            // Starts as the bare id; addChild later prefixes it with the parent's path.
            mPath = event.getId();
        }

        public String getPath() {
            return mPath;
        }

        public CauseNode getParent() {
            return mParent;
        }

        public Event getEvent() {
            return mEvent;
        }

        private void setParent(CauseNode parent) {
            mParent = parent;
        }

        private void addChild(CauseNode child) {
            mChildrenList.add(child);
            child.setParent(this);
            child.setXpath(this);
        }

        /**
         * Prepends the parent's full path, so child "A" under "T/G" becomes "T/G/A"; a second call
         * would add the prefix again.
         */
        private void setXpath(CauseNode parent) {
            String parentPath = parent.getPath();
            mPath = parentPath + FILE_SEPARATOR + mPath;
        }

        public List<CauseNode> getChildren() {
            return mChildrenList;
        }

        public boolean isHasChildren() {
            return mChildrenList != null && mChildrenList.size() > 0;
        }

        /**
         * Collects only the leaves under this node, depth first; a node without children returns a
         * list holding just itself.
         */
        public List<CauseNode> getAllChildNodes() {
            List<CauseNode> resultCauseNode = new ArrayList<>(INIT_LIST_SIZE);
            getAllNode(this, resultCauseNode);
            return resultCauseNode;
        }

        private void getAllNode(CauseNode causeNode, List<CauseNode> resultCauseNode) {
            if (causeNode.isHasChildren()) {
                for (CauseNode node : causeNode.getChildren()) {
                    getAllNode(node, resultCauseNode);
                }
            } else {
                resultCauseNode.add(causeNode);
            }
        }
    }
}
