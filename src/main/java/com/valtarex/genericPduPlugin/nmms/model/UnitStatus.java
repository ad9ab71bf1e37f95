/*
 * Holds a category fixed at construction and a list of connection statuses that
 * addConnectionStatus appends to. getConnectionStatusList returns the live list itself, in the
 * order the statuses were added.
 */
package com.valtarex.genericPduPlugin.nmms.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A unit's category and the status of each of its connections.
 */
public class UnitStatus
{
    private String m_szCategory;
    private List<ConnectionStatus> m_connectionStatusList = new ArrayList<ConnectionStatus>();

    public UnitStatus(String szCategory)
    {
        m_szCategory = szCategory;
    }

    public String getCategory()
    {
        return m_szCategory;
    }

    public List<ConnectionStatus> getConnectionStatusList()
    {
        return m_connectionStatusList;
    }

    public void addConnectionStatus(ConnectionStatus cs)
    {
        m_connectionStatusList.add(cs);
    }
}
