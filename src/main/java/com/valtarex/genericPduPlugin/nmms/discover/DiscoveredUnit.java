/*
 * Holds the MAC address taken from a discovery answer's mac property, which is null when the
 * answer has none.
 */
package com.valtarex.genericPduPlugin.nmms.discover;

/**
 * An unconfigured unit that answered discovery.
 */
public class DiscoveredUnit
{
    private String m_szMacAddress;

    public DiscoveredUnit(String szMacAddress)
    {
        m_szMacAddress = szMacAddress;
    }

    public String getMacAddress()
    {
        return m_szMacAddress;
    }
}
