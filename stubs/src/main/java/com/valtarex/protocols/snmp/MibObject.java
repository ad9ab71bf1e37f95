// Replacement for the maker's SNMP library, handing on to SNMP4J: the members the plug-in calls.
package com.valtarex.protocols.snmp;

import com.valtarex.lib.net.IpAddress;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;

/**
 * One object of a loaded MIB: name, OID, type, access and, for an enumerated INTEGER, its symbols.
 */
public class MibObject
{
    private final String m_szName;
    private final OID m_oid;
    private final String m_szType;
    private final String m_szAccess;
    private final Map<String, Integer> m_enums = new LinkedHashMap<String, Integer>();

    MibObject(String szName, OID oid, String szType, String szAccess)
    {
        m_szName = szName;
        m_oid = oid;
        m_szType = szType;
        m_szAccess = szAccess;
    }

    void addEnum(String szSymbol, int nValue)
    {
        m_enums.put(szSymbol, nValue);
    }

    public String getName()
    {
        return m_szName;
    }

    public OID getOid()
    {
        return m_oid;
    }

    /**
     * The index of one of this object's instances: "3" for x.3.
     */
    public String getIndex(OID instance)
    {
        return new OID(instance.getValue(), m_oid.size(), instance.size() - m_oid.size()).toDottedString();
    }

    public boolean isWritable()
    {
        return m_szAccess.equals("read-write") || m_szAccess.equals("write-only");
    }

    /**
     * The enum symbols, or null when the object is not an enumerated INTEGER.
     */
    public Set<String> getEnumSymbols()
    {
        return m_enums.isEmpty() ? null : m_enums.keySet();
    }

    /**
     * Converts a String, Integer, Long or IpAddress value to this object's SNMP type; an enum
     * symbol becomes its number.
     */
    public Variable toVariable(Object value) throws SnmpOperationException
    {
        String szValue = value.toString().trim();
        try {
            switch (m_szType) {
                case "INTEGER":
                case "Integer32":
                    Integer nEnum = m_enums.get(szValue);
                    return new Integer32(nEnum != null ? nEnum : Integer.parseInt(szValue));
                case "Gauge32":
                    return new Gauge32(Long.parseLong(szValue));
                case "Unsigned32":
                    return new UnsignedInteger32(Long.parseLong(szValue));
                case "Counter32":
                    return new Counter32(Long.parseLong(szValue));
                case "TimeTicks":
                    return new TimeTicks(Long.parseLong(szValue));
                case "IpAddress":
                    return new org.snmp4j.smi.IpAddress(new IpAddress(szValue).getBytes());
                case "InetAddress":
                    return new OctetString(InetAddress.getByName(szValue).getAddress());
                case "PhysAddress":
                    return szValue.isEmpty() ? new OctetString() : OctetString.fromHexString(szValue, ':');
                default:
                    return new OctetString(szValue);
            }
        }
        catch (IllegalArgumentException | UnknownHostException e) {
            throw new SnmpOperationException("bad value for " + m_szName + ": " + szValue, e);
        }
    }

    /**
     * Converts a received value: an enum to its symbol, other INTEGERs to Integer, counters and
     * gauges to Long, strings to String, IpAddress to IpAddress; null for an SNMP exception value.
     */
    public Object toValue(Variable var)
    {
        if (var == null || var.isException()) {
            return null;
        }
        try {
            switch (m_szType) {
                case "INTEGER":
                case "Integer32":
                    int n = var.toInt();
                    for (Map.Entry<String, Integer> e : m_enums.entrySet()) {
                        if (e.getValue() == n) {
                            return e.getKey();
                        }
                    }
                    return Integer.valueOf(n);
                case "Gauge32":
                case "Unsigned32":
                case "Counter32":
                case "TimeTicks":
                    return Long.valueOf(var.toLong());
                case "IpAddress":
                    return new IpAddress(((org.snmp4j.smi.IpAddress) var).toByteArray());
                case "InetAddress":
                    return InetAddress.getByAddress(((OctetString) var).getValue()).getHostAddress();
                case "PhysAddress":
                    return ((OctetString) var).toHexString(':');
                default:
                    return var.toString();
            }
        }
        catch (UnknownHostException | ClassCastException e) {
            return var.toString();
        }
    }
}
