package com.valtarex.genericPduPlugin.nmms.model;

/**
 * A user-side mapping of a unit: the outlet it is plugged into.
 */
public class UnitConnection
{
    private String m_szUserPort;

    public UnitConnection(String szUserPort)
    {
        // The port may be null; Unit passes the map's AvctIdentifier through unchecked.
        m_szUserPort = szUserPort;
    }

    /**
     * The outlet number, the connection's AvctIdentifier.
     */
    public String getUserPort()
    {
        return m_szUserPort;
    }
}
