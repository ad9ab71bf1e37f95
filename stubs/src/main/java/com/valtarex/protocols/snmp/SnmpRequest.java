// Replacement for the maker's SNMP library, handing on to SNMP4J: the members the plug-in calls.
package com.valtarex.protocols.snmp;

import org.snmp4j.PDU;

/**
 * A GET, GETNEXT or SET of named bindings; carries its response once sent.
 */
public class SnmpRequest
{
    public static final int GET = PDU.GET;
    public static final int GETNEXT = PDU.GETNEXT;
    public static final int SET = PDU.SET;

    private final int m_nType;
    private final VarBindList m_vbList;
    private SnmpResponse m_response;

    public SnmpRequest(int nType, VarBindList vbList)
    {
        m_nType = nType;
        m_vbList = vbList;
    }

    public SnmpResponse getResponse()
    {
        return m_response;
    }

    /**
     * Fills the empty PDU with this request.
     */
    public PDU toPdu(PDU pdu) throws SnmpOperationException
    {
        pdu.setType(m_nType);
        for (VarBind vb : m_vbList) {
            pdu.add(vb.toVariableBinding());
        }
        return pdu;
    }

    /**
     * Keeps the response and returns its error status.
     */
    public int setResponse(PDU response)
    {
        m_response = new SnmpResponse(response);
        return m_response.getErrorStatus();
    }
}
