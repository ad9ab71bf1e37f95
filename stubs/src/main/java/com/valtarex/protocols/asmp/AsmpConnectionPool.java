// Replacement for the maker's ASMP library: a management session carried as SNMPv2c (community "asmp").
package com.valtarex.protocols.asmp;

import java.util.ArrayList;
import java.util.List;

/**
 * The open sessions, so those to one address can be ended together.
 */
public class AsmpConnectionPool
{
    private static final List<ThreadAsmpSession> m_sessions = new ArrayList<ThreadAsmpSession>();

    static synchronized void add(ThreadAsmpSession session)
    {
        m_sessions.add(session);
    }

    static synchronized void remove(ThreadAsmpSession session)
    {
        m_sessions.remove(session);
    }

    /**
     * Ends every open session to that address.
     */
    public static void clearByAddress(String szAddress)
    {
        List<ThreadAsmpSession> ended = new ArrayList<ThreadAsmpSession>();
        synchronized (AsmpConnectionPool.class) {
            for (ThreadAsmpSession session : m_sessions) {
                if (session.getAddress().getHostAddress().equals(szAddress)) {
                    ended.add(session);
                }
            }
        }
        for (ThreadAsmpSession session : ended) {
            session.stopThread();
        }
    }
}
