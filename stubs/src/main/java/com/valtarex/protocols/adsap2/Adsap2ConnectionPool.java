// Stand-in for the PDU's ADSAP2 certificate service and the maker's client library: a plain replacement.
package com.valtarex.protocols.adsap2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Idle clients per key.
 */
public class Adsap2ConnectionPool
{
    private static final Adsap2ConnectionPool m_pool = new Adsap2ConnectionPool();

    private final Map<Adsap2Key, List<Adsap2Client>> m_idle = new HashMap<Adsap2Key, List<Adsap2Client>>();

    public static Adsap2ConnectionPool getInstance()
    {
        return m_pool;
    }

    public synchronized Object borrowObject(Adsap2Key key) throws Exception
    {
        List<Adsap2Client> idle = m_idle.get(key);
        return idle == null || idle.isEmpty() ? new Adsap2Client(key) : idle.remove(0);
    }

    /**
     * A null client is ignored.
     */
    public synchronized void returnObject(Adsap2Key key, Object client) throws Exception
    {
        if (client != null) {
            m_idle.computeIfAbsent(key, k -> new ArrayList<Adsap2Client>()).add((Adsap2Client) client);
        }
    }

    public static void clearByAddress(String szAddress)
    {
        synchronized (m_pool) {
            m_pool.m_idle.keySet().removeIf(key -> key.getAddress().equals(szAddress));
        }
    }
}
