// Replacement for the maker's ASMP library: a management session carried as SNMPv2c (community "asmp").
package com.valtarex.protocols.asmp;

import com.valtarex.protocols.snmp.AbstractMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;

import org.snmp4j.PDU;

/**
 * MIB access over an ASMP session.
 */
public class AsmpMibAccess extends AbstractMibAccess
{
    private final ThreadAsmpSession m_session;

    public AsmpMibAccess(ThreadAsmpSession session)
    {
        m_session = session;
    }

    @Override
    protected PDU createPdu()
    {
        return new PDU();
    }

    @Override
    protected PDU send(PDU request) throws SnmpOperationException
    {
        if (m_session == null) {
            throw new SnmpOperationException("no ASMP session");
        }
        try {
            return m_session.send(request);
        }
        catch (IOException ioe) {
            throw new SnmpOperationException("ASMP request failed: " + ioe.getMessage(), ioe);
        }
    }
}
