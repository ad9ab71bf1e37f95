/*
 * Pairs an entity map of Avct keys with the NMM that handles the element, and reads those keys on
 * demand, so later changes to the map show up in every getter. Category tests compare AvctCategory
 * with the three constants. Outlet totals add the unit's own AvctSwitchedOutlets or
 * AvctMonitoredOutlets to those of each map in AvctCascades. The merge port is the only state kept
 * outside the map, and it must be set before per-outlet power control. The static getters read
 * SNMP credentials from any entity map.
 */
package com.valtarex.genericPduPlugin.nmms.model;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.services.NmmService;
import com.valtarex.genericPduPlugin.utils.RepositoryHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A DSView element and the NMM that manages it, read from its entity map: a PDU appliance, a
 * cascaded PDU or a target device plugged into outlets.
 */
public class Unit
{
    /**
     * These are the AvctCategory values that decide which is...() test returns true.
     */
    public static final String CATEGORY_APPLIANCE = "avctCategoryAppliance";
    public static final String CATEGORY_PDU = "avctCategoryPdu";
    public static final String CATEGORY_TARGET_DEVICE = "avctCategoryTargetDevice";

    /** SNMPv3 authentication protocols: value to label */
    public static final Map authProtocolsMap = options("MD5", "SHA");
    /** SNMPv3 privacy protocols: value to label */
    public static final Map privProtocolsMap = options("DES", "AES_128", "AES_192", "AES_256");
    /** SNMPv3 security levels: value to label */
    public static final Map securityLevelMap = options("noAuthNoPriv", "authNoPriv", "authPriv");

    private Nmm m_nmm;
    /**
     * Getters read this map live and updateCerts writes into it; the constructors store the map
     * they are given, not a copy of it.
     */
    private Map m_entityMap;
    /**
     * Set only through setMergePortID; it stays null until then, and PowerFeature refuses a unit
     * whose merge port is null.
     */
    private String m_szMergePortID;

    /**
     * Finds the NMM by the map's AvctUnitType.
     */
    public Unit(Map entityMap) throws NmmOperationException
    {
        // The AvctUnitType entry selects the NMM through the NmmService singleton before
        // delegating to the two-argument constructor.
        this(NmmService.getInstance().findNmmByEntityType((String) entityMap.get("AvctUnitType")), entityMap);
    }

    public Unit(Nmm nmm, Map entityMap)
    {
        m_nmm = nmm;
        m_entityMap = entityMap;
    }

    /**
     * Loads the element with that AvctOid from DSView's repository.
     */
    public Unit(Nmm nmm, long lOid) throws NmmOperationException
    {
        m_nmm = nmm;
        try {
            // Repository failures are wrapped together with the oid; a null result is reported
            // separately as a missing element.
            m_entityMap = RepositoryHandler.getInstance().getElement(lOid);
        }
        catch (DSViewException dsve) {
            throw new NmmOperationException("Unable to load element " + lOid, dsve);
        }
        if (m_entityMap == null) {
            throw new NmmOperationException("No element " + lOid);
        }
    }

    private static Map options(String... aszValues)
    {
        // Each value maps to itself as its label, in insertion order; the map is made
        // unmodifiable, so the shared static constants cannot be altered.
        Map map = new LinkedHashMap();
        for (String szValue : aszValues) {
            map.put(szValue, szValue);
        }
        return Collections.unmodifiableMap(map);
    }

    public Nmm getNmm()
    {
        return m_nmm;
    }

    public Map getEntityMap()
    {
        return m_entityMap;
    }

    public Long getOid()
    {
        // The cast is direct, so a present value must be a Long or a ClassCastException follows;
        // an absent key gives null.
        return (Long) m_entityMap.get("AvctOid");
    }

    public String getName()
    {
        return (String) m_entityMap.get("AvctName");
    }

    public String getIpAddress()
    {
        return (String) m_entityMap.get("AvctAddress");
    }

    public String getCategory()
    {
        return (String) m_entityMap.get("AvctCategory");
    }

    public boolean isAppliance()
    {
        return CATEGORY_APPLIANCE.equals(getCategory());
    }

    /**
     * A PDU cascaded behind the appliance.
     */
    public boolean isCascadeDevice()
    {
        return CATEGORY_PDU.equals(getCategory());
    }

    public boolean isTargetDevice()
    {
        return CATEGORY_TARGET_DEVICE.equals(getCategory());
    }

    public boolean isSwitchedPDU()
    {
        // A unit counts as switched only if it is an appliance or a cascade and its own
        // AvctSwitchedOutlets is above zero; cascades are checked separately by
        // hasSwitchedCascade.
        return (isAppliance() || isCascadeDevice()) && count(m_entityMap, "AvctSwitchedOutlets") > 0;
    }

    public boolean hasSwitchedCascade()
    {
        // Returns true at the first cascade map with a positive switched count; with no cascades
        // the result is false.
        for (Map cascade : getCascades()) {
            if (count(cascade, "AvctSwitchedOutlets") > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A target device plugged into a switched outlet.
     */
    public boolean isSwitchedOutlet()
    {
        return isTargetDevice() && count(m_entityMap, "AvctSwitchedOutlets") > 0;
    }

    /**
     * A target device plugged into a monitored outlet.
     */
    public boolean isMonitoredOutlet()
    {
        return isTargetDevice() && count(m_entityMap, "AvctMonitoredOutlets") > 0;
    }

    /**
     * The switched outlets of this PDU and its cascades.
     */
    public int getTotalNumSwitchedOutlets()
    {
        return total("AvctSwitchedOutlets");
    }

    /**
     * The monitored outlets of this PDU and its cascades.
     */
    public int getTotalNumMonitoredOutlets()
    {
        return total("AvctMonitoredOutlets");
    }

    private int total(String szKey)
    {
        // Adds the unit's own count to each cascade's: 8 switched outlets plus cascades of 8 and
        // 16 gives 32.
        int n = count(m_entityMap, szKey);
        for (Map cascade : getCascades()) {
            n += count(cascade, szKey);
        }
        return n;
    }

    private static int count(Map map, String szKey)
    {
        // A missing key counts as zero; a present value must be an Integer.
        Integer n = (Integer) map.get(szKey);
        return n == null ? 0 : n.intValue();
    }

    private List<Map> getCascades()
    {
        // A missing AvctCascades becomes an empty list, so callers can loop without a null check.
        List<Map> cascades = (List<Map>) m_entityMap.get("AvctCascades");
        return cascades == null ? Collections.<Map>emptyList() : cascades;
    }

    /**
     * One UnitConnection per map of AvctAConnections, its port the map's AvctIdentifier.
     */
    public List getUserSideUnitMappings()
    {
        List<UnitConnection> connections = new ArrayList<UnitConnection>();
        // Without AvctAConnections the result is an empty list, which ConnectionPath and
        // getSingleOutletPower treat as having no outlet.
        List<Map> conns = (List<Map>) m_entityMap.get("AvctAConnections");
        if (conns != null) {
            for (Map conn : conns) {
                // An entry without AvctIdentifier yields a connection whose user port is null.
                connections.add(new UnitConnection((String) conn.get("AvctIdentifier")));
            }
        }
        return connections;
    }

    /**
     * The outlet this target unit is powered through.
     */
    public void setMergePortID(String szPortID)
    {
        m_szMergePortID = szPortID;
    }

    public String getMergePortID()
    {
        return m_szMergePortID;
    }

    /**
     * Stores the certificates, such as AvctUnitCertificate, in the entity map.
     */
    public void updateCerts(Map certsMap)
    {
        // Entries with keys already present overwrite the earlier values in the shared entity map.
        m_entityMap.putAll(certsMap);
    }

    public String getReadCommunity()
    {
        // Delegates to the static form, which also serves callers that hold only a raw entity map.
        return getReadCommunity(m_entityMap);
    }

    public String getWriteCommunity()
    {
        return getWriteCommunity(m_entityMap);
    }

    public String getSNMPversion()
    {
        return getSNMPversion(m_entityMap);
    }

    public static String getReadCommunity(Map entityMap)
    {
        return (String) entityMap.get("AvctReadCommunity");
    }

    public static String getWriteCommunity(Map entityMap)
    {
        return (String) entityMap.get("AvctWriteCommunity");
    }

    /**
     * "SNMPv1" or "SNMPv3".
     */
    public static String getSNMPversion(Map entityMap)
    {
        return (String) entityMap.get("AvctSNMPversion");
    }

    public static String getUserName(Map entityMap)
    {
        return (String) entityMap.get("AvctUserName");
    }

    public static String getAuthPassword(Map entityMap)
    {
        return (String) entityMap.get("AvctAuthPassword");
    }

    public static String getAuthProtocol(Map entityMap)
    {
        return (String) entityMap.get("AvctAuthProtocol");
    }

    public static String getPrivPassword(Map entityMap)
    {
        return (String) entityMap.get("AvctPrivPassword");
    }

    public static String getPrivProtocol(Map entityMap)
    {
        return (String) entityMap.get("AvctPrivProtocol");
    }

    public static String getSecurityLevel(Map entityMap)
    {
        return (String) entityMap.get("AvctSecurityLevel");
    }
}
