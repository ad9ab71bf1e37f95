package com.valtarex.genericPduPlugin.services;

import com.valtarex.genericPduPlugin.nmms.interfaces.FeatureInterface;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds the ids and feature implementations parsed from one NMM XML file; ids are filled only from
 * inside this package.
 */
public class Nmm
{
    private static final String TRACE_CONTEXT = "Nmm";

    /** Stores feature names */
    private Set m_setFeatures = new HashSet();

    /** Stores feature names / feature implementations */
    private HashMap m_hmFeatureInterfaces = new HashMap();

    /** Stores Id Type / set of Ids */
    private HashMap m_hmIds = new HashMap();
    
    /* NMM Identifier types */
    public static final String ID_TYPE_DSVIEW = "dsview";
    public static final String ID_TYPE_AIDP = "aidp";
    public static final String ID_TYPE_SNMP = "snmp";
    public static final String ID_TYPE_MIGRATION_SNMP = "snmpToMigrate";
    public static final String ID_TYPE_PRODUCT_FAMILY = "productFamily";
    public static final String ID_TYPE_DEDICATED_CLI = "dedicatedCLI";
    public static final String ID_TYPE_UNIQUE_ID = "uniqueId";
    /* Id type to store NMM Network API type */
    public static final String ID_TYPE_DSVIEW_API = "nmmApiType";
    /** Id type to store links from NMM XML to bin files */
    public static final String ID_TYPE_FIRMWARE_FILE = "firmwareFile";
    /** Id type to store links from NMM XML to configuration files */
    public static final String ID_TYPE_CONFIG_FILE = "configFile";
    /** Id type to store links from NMM XML to user DB files */
    public static final String ID_TYPE_USERDB_FILE = "userdbFile";
    /** Id type to store links from NMM XML to Config Template files */
    public static final String ID_TYPE_CONFIG_TEMPLATE = "configTemplateFile";
    /** Id type to store whether or not this nmm supports virtual media connections */
    public static final String ID_TYPE_VM_SUPPORT = "vmSupported";
    /** Id type to store the keyboard mouse port type */
    public static final String ID_TYPE_KM_PORT = "kmPort";
    /** Id type to store the video port type */
    public static final String ID_TYPE_VIDEO_PORT = "videoPort";
    /** Id type to store the virtual media port type */
    public static final String ID_TYPE_VM_PORT = "vmPort";

    /**
     * Checks if this feature is supported.
     */
    public boolean isFeatureSupported(String szFeature)
    {
        // Filled together with the feature map in addFeatureInterface, so both always hold the
        // same names.
        return m_setFeatures.contains(szFeature);
    }

    /**
     * Gets the FeatureInterface associated with a given feature.
     */
    public FeatureInterface getFeatureInterface(String szFeature)
    {
        return (FeatureInterface)m_hmFeatureInterfaces.get(szFeature);
    }

    /**
     * Returns the set of Ids associated with a given Id Type.
     * 
     * @param szIdType The Id type, which can be defined by the caller
     * 
     * @return a set of Strings if a valid Id Type was passed.
     * If an id type was not found, a null object is returned.
     */
    public Set getIds(String szIdType)
    {
        return (Set)m_hmIds.get(szIdType);
    }

    /**
     * Returns all the different id types (not ids) for this nmm.
     * 
     * @return an unmodifiable set containing the different types of ids
     */
    public Set getIdTypes()
    {
        return Collections.unmodifiableSet(m_hmIds.keySet());
    }

    /**
     * Returns first available Id of the type passed in.
     * 
     * @param szIdType The Id type, which can be defined by the caller
     * 
     * @return a String, if a valid Id Type was passed.
     * If an id type was not found, a null object is returned.
     */
    public String getId(String szIdType)
    {
        Set setIds = getIds(szIdType);
        if (setIds == null)
        {
            return null;
        }
        Iterator iter = setIds.iterator();
        // The id sets keep insertion order, so this is the first id of that type in document
        // order.
        return iter.hasNext() ? (String)iter.next() : null;
    }

    /**
     * Returns a collection of all possible ids.  This collection
     * is a Map of set objects (for String ids) with the keys being 
     * the id types.
     *
     * @return An unmodifyable map of Sets, where the keys are the id 
     * types and each set contains 1 or more String objects each 
     * representing a unique id.
     */
    public Map getAllIds() {
        // The map is read-only but the Sets inside it are the live ones and can still be changed
        // through it.
        return Collections.unmodifiableMap(m_hmIds);
    }
    
    /**
     * Adds an Id to this Nmm object.
     * 
     * @param szIdType The profile-defined Id type
     * @param szId The profile-defined Id
     */
    void addId(String szIdType, String szId)
    {
        // Duplicate ids of one type are stored once; their first position is kept.
        Set set = (Set)m_hmIds.get(szIdType);
        if (set == null)
        {
            set = new LinkedHashSet();
            m_hmIds.put(szIdType, set);
        }
        set.add(szId);
    }

    /**
     * Adds a new feature interface mapping.
     */
    void addFeatureInterface(String szFeatureName, FeatureInterface feature)
    {
        // A second feature with the same name replaces the earlier implementation.
        m_hmFeatureInterfaces.put(szFeatureName, feature);
        m_setFeatures.add(szFeatureName);
    }

    public String toString()
    {
        String szString = "Unique ID[" + getId(Nmm.ID_TYPE_UNIQUE_ID) + "]";

        return szString;
    }

    public int hashCode()
    {
        // Throws NullPointerException when no unique id exists; BuiltInNmmParser always adds one.
        String szHashData = getId(Nmm.ID_TYPE_UNIQUE_ID);
        return szHashData.hashCode();
    }

    public boolean isNmmDisabled()
    {
        return false;
    }

    public boolean isNmmReady() { return true; }
}
