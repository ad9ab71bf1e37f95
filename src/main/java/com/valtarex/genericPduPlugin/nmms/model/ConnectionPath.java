package com.valtarex.genericPduPlugin.nmms.model;

import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.List;

/**
 * The outlets a target unit is plugged into, from its map's AvctAConnections.
 */
public class ConnectionPath
{
    private Nmm m_nmm;
    private List<UnitConnection> m_connections;

    /**
     * @throws NmmOperationException when the target has no connection
     */
    public ConnectionPath(Nmm nmm, java.util.Map targetMap) throws NmmOperationException
    {
        m_nmm = nmm;
        // The connections are read once, from a Unit built over the target map.
        m_connections = new Unit(nmm, targetMap).getUserSideUnitMappings();
        if (m_connections.isEmpty()) {
            throw new NmmOperationException("No connection path for " + targetMap.get("AvctName"));
        }
    }

    /**
     * Never empty, since construction fails otherwise.
     */
    public List<UnitConnection> getConnections()
    {
        return m_connections;
    }
}
