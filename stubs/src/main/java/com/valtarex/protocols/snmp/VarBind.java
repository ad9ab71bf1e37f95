// Replacement for the maker's SNMP library, handing on to SNMP4J: the members the plug-in calls.
package com.valtarex.protocols.snmp;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * An object instance by name ("x", "x[3]") and its value, null in a request.
 */
public class VarBind
{
    private final String m_szName;
    private final Object m_value;

    public VarBind(String szName)
    {
        this(szName, null);
    }

    public VarBind(String szName, Object value)
    {
        m_szName = szName;
        m_value = value;
    }

    public String getName()
    {
        return m_szName;
    }

    public Object getValue()
    {
        return m_value;
    }

    VariableBinding toVariableBinding() throws SnmpOperationException
    {
        OID oid = AbstractMibAccess.instance(m_szName);
        return m_value == null ? new VariableBinding(oid)
            : new VariableBinding(oid, AbstractMibAccess.object(m_szName).toVariable(m_value));
    }

    /**
     * Names a received binding "x[index]" when the MIB knows its object, else by its OID.
     */
    static VarBind from(VariableBinding vb)
    {
        MibObject mo = MibXmlLoader.getMibObjectByOid(vb.getOid());
        if (mo == null) {
            return new VarBind(vb.getOid().toDottedString(), vb.getVariable().toString());
        }
        return new VarBind(mo.getName() + "[" + mo.getIndex(vb.getOid()) + "]", mo.toValue(vb.getVariable()));
    }
}
