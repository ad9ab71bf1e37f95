// Stand-in for the maker's network library: an IPv4 address value as SNMP carries it.
package com.valtarex.lib.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IpAddress
{
    private final InetAddress m_address;

    /**
     * Takes a literal address only; a host name is not looked up.
     */
    public IpAddress(String szAddress)
    {
        try {
            if (!szAddress.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
                throw new UnknownHostException(szAddress);
            }
            m_address = InetAddress.getByName(szAddress);
        }
        catch (UnknownHostException e) {
            throw new IllegalArgumentException("not an IPv4 address: " + szAddress);
        }
    }

    public IpAddress(byte[] abAddress) throws UnknownHostException
    {
        m_address = InetAddress.getByAddress(abAddress);
    }

    public byte[] getBytes()
    {
        return m_address.getAddress();
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof IpAddress && m_address.equals(((IpAddress) o).m_address);
    }

    @Override
    public int hashCode()
    {
        return m_address.hashCode();
    }

    @Override
    public String toString()
    {
        return m_address.getHostAddress();
    }
}
