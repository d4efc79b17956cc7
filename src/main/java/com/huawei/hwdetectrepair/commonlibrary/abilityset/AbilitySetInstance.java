/*
 * Loads the Ability elements of the AbilitySet.xml asset into a map from each id to a JSON string
 * of its other attributes, and records the root element's version attribute. A lazily created
 * singleton holds the context weakly. The asset is parsed when getAbilityMap finds the map empty,
 * which includes the first call and the first call after resetAbilitySet clears it. If the context
 * has been collected, or the asset cannot be opened or parsed, the map stays empty.
 * isContainAbilities answers whether every requested id is a key.
 */
package com.huawei.hwdetectrepair.commonlibrary.abilityset;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * parse interface ability set xml<br>
 *
 */
public class AbilitySetInstance {

    private static final String TAG = "AbilitySetInstance";

    private static final int INIT_CAPACITY = 32;
    private static final String ABILITY_NODE_NAME = "Ability";
    private static final String ABILITY_SET_XML = "AbilitySet.xml";

    // attribute
    private static final String ATTR_ID = "id";
    private static final String ATTR_VERSION = "version";
    private static final String ATTR_DESCRIPTION = "description";
    private static final String ATTR_DEPEND_ENV = "dependEnv";
    private static final String ATTR_INTERFACE_TYPE = "interfaceType";
    private static final String ATTR_METHOD = "method";
    private static final String ATTR_EXTRA_INFO = "extraInfo";
    private static final String ATTR_OTHER = "other";

    private String mVersion;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile AbilitySetInstance sAbilitySetInstance;
    private WeakReference<Context> mContextReference;
    private HashMap<String, String> mAbilityMap = new HashMap<String, String>(INIT_CAPACITY);

    private AbilitySetInstance(Context context) {
        mContextReference = new WeakReference<>(context);
    }

    /**
     * get interface ability set instance<br>
     *
     * @param context Context
     * @return AbilitySetInstance
     */
    public static AbilitySetInstance getInstance(Context context) {
        // Only the context passed on the first call is kept; later calls return the same instance
        // and ignore theirs.
        if (sAbilitySetInstance == null) {
            synchronized (AbilitySetInstance.class) {
                if (sAbilitySetInstance == null) {
                    sAbilitySetInstance = new AbilitySetInstance(context);
                }
            }
        }
        return sAbilitySetInstance;
    }

    /**
     * get all interface ability<br>
     *
     * @return HashMap map
     */
    public HashMap<String, String> getAbilityMap() {
        // An asset with no Ability elements leaves the map empty, so it is reopened and parsed on
        // every call.
        if (mAbilityMap.isEmpty()) {
            InputStream input = getInputStream();
            parseXml(input);
        }
        return mAbilityMap;
    }

    /**
     * get ability set version<br>
     *
     * @return String version
     */
    public String getVersion() {
        // Null until a parse succeeds.
        return mVersion;
    }

    /**
     * reset abilityset<br>
     *
     */
    public void resetAbilitySet() {
        // The next getAbilityMap re-reads the asset; mVersion keeps its old value until then.
        mAbilityMap.clear();
    }

    /**
     * determine whether the ability set is include all ability list<br>
     *
     * @param abilityIds abilityid list
     * @return boolean
     */
    public boolean isContainAbilities(ArrayList<String> abilityIds) {
        if (NullUtil.isNull(abilityIds)) {
            return false;
        }
        // make sure mAbilityMap is not null
        if (NullUtil.isNull(mAbilityMap)) {
            getAbilityMap();
        }
        // determine all ability is include in ability set
        for (String id : abilityIds) {
            // The first id that is not a key ends the check with false.
            if (!mAbilityMap.containsKey(id)) {
                // getAbilityMap doesn't contain ability id
                return false;
            }
        }
        return true;
    }

    private InputStream getInputStream() {
        Context context = mContextReference.get();
        if (context == null) {
            // A null stream makes parseXml return without touching the map.
            return null;
        }
        InputStream input = null;
        try {
            input = context.getAssets().open(ABILITY_SET_XML);
        } catch (IOException ex) {
            // open intefaceabilityset fail
            Log.e(TAG, "open abilityset fail");
        }
        return input;
    }

    private void parseXml(InputStream input) {
        // get input stream from AbilitySet.xml
        if (input == null) {
            return;
        }
        if (mContextReference.get() == null) {
            return;
        }
        try {
            Document doc = XmlInsertUtils.parse(input);
            Element rootNode = doc.getDocumentElement();
            if (rootNode == null) {
                // root node null
                Log.e(TAG, "get root document null");
                return;
            }
            // DOM getAttribute returns an empty string for an absent attribute, so mVersion
            // becomes "" rather than null.
            mVersion = rootNode.getAttribute(ATTR_VERSION);
            // Clearing before the walk drops entries from an earlier parse, so the map reflects
            // only this document.
            mAbilityMap.clear();
            iterateParseNode(rootNode);
        } catch (ParserConfigurationException | IOException | SAXException ex) {
            // parse xmlfile fail
            Log.e(TAG, "parse ablility xml fail");
        }
    }

    private void iterateParseNode(Element element) {
        // Elements other than Ability are walked as containers, with their child elements searched
        // in document order. An Ability element is a leaf, so any Ability nested inside another is
        // never reached.
        if (!ABILITY_NODE_NAME.equals(element.getNodeName())) {
            for (Node ele = element.getFirstChild(); ele != null; ele = ele.getNextSibling()) {
                if (ele.getNodeType() == Node.ELEMENT_NODE && ele instanceof Element) {
                    // this element is Element
                    iterateParseNode((Element) ele);
                }
            }
        } else {
            // Absent attributes come back as empty strings, so an Ability without an id is stored
            // under the key "".
            String id = element.getAttribute(ATTR_ID);
            String description = element.getAttribute(ATTR_DESCRIPTION);
            String dependEnv = element.getAttribute(ATTR_DEPEND_ENV);
            String interfaceType = element.getAttribute(ATTR_INTERFACE_TYPE);
            String method = element.getAttribute(ATTR_METHOD);
            String extraInfo = element.getAttribute(ATTR_EXTRA_INFO);
            String other = element.getAttribute(ATTR_OTHER);

            // Only these six attributes are copied, and the id becomes the key. For example, an
            // Ability with id "A1" and method "get" maps "A1" to a JSON object with method "get"
            // and the other five keys set to "" when absent.
            JSONObject result = new JSONObject();
            try {
                result.put(ATTR_DESCRIPTION, description);
                result.put(ATTR_DEPEND_ENV, dependEnv);
                result.put(ATTR_INTERFACE_TYPE, interfaceType);
                result.put(ATTR_METHOD, method);
                result.put(ATTR_EXTRA_INFO, extraInfo);
                result.put(ATTR_OTHER, other);
            } catch (JSONException ex) {
                Log.e(TAG, "json put error");
            }
            // A repeated id overwrites the earlier entry, so the last Ability with that id wins.
            mAbilityMap.put(id, result.toString());
        }
    }
}
