// Stand-in for the PDU's ADSAP2 certificate service and the maker's client library: a plain replacement.
package com.valtarex.protocols.adsap2;

/**
 * The unit's status: 0 success, 260 the unit is in TrustAll mode.
 */
public class Adsap2StatusReply
{
    private final int m_nStatus;

    Adsap2StatusReply(int nStatus)
    {
        m_nStatus = nStatus;
    }

    public int getStatus()
    {
        return m_nStatus;
    }
}
