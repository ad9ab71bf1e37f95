// Replacement for the maker's SNMP library, handing on to SNMP4J: the members the plug-in calls.
package com.valtarex.protocols.snmp;

import org.snmp4j.PDU;

/**
 * An agent's answer: error status (0 for none), error index and the bindings it returned.
 */
public class SnmpResponse
{
    private final int m_nErrorStatus;
    private final int m_nErrorIndex;
    private final VarBindList m_vbList = new VarBindList();

    SnmpResponse(PDU response)
    {
        m_nErrorStatus = response.getErrorStatus();
        m_nErrorIndex = response.getErrorIndex();
        for (int i = 0; i < response.size(); i++) {
            m_vbList.add(VarBind.from(response.get(i)));
        }
    }

    public int getErrorStatus()
    {
        return m_nErrorStatus;
    }

    public int getErrorIndex()
    {
        return m_nErrorIndex;
    }

    public VarBindList getVarBindList()
    {
        return m_vbList;
    }
}
