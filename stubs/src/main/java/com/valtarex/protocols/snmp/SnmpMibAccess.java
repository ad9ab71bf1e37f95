// Replacement for the maker's SNMP library, handing on to SNMP4J: the members the plug-in calls.
package com.valtarex.protocols.snmp;

import org.snmp4j.PDU;

/**
 * MIB access through an SnmpPeer.
 */
public class SnmpMibAccess extends AbstractMibAccess
{
    private final SnmpPeer m_peer;

    public SnmpMibAccess(SnmpPeer peer)
    {
        m_peer = peer;
    }

    @Override
    protected PDU createPdu()
    {
        return m_peer.createPdu();
    }

    @Override
    protected PDU send(PDU request) throws SnmpOperationException
    {
        return m_peer.send(request);
    }
}
