/*
 * Disconnecting passes the unit's IP address to AsmpConnectionPool.clearByAddress. The target and
 * session maps are not read, so the call is keyed by address alone.
 */
package com.valtarex.genericPduPlugin.nmms.features;

import com.valtarex.genericPduPlugin.nmms.interfaces.FeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.SessionFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.protocols.asmp.AsmpConnectionPool;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Ends the open management sessions to the unit.
 */
public class SessionFeature implements FeatureInterface, SessionFeatureInterface
{
    /**
     * No state is taken from the feature element.
     */
    public void init(Nmm nmm, Element featureElement)
    {
    }

    public void disconnectSession(Unit unit, Map targetMap, Map sessionMap)
    {
        AsmpConnectionPool.clearByAddress(unit.getIpAddress());
    }
}
