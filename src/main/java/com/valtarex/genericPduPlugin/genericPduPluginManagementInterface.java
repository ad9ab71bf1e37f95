/*
 * Tracks the NMM lifecycle as a status string that each call reports back under
 * "AvctNmmOperationalStatus". start() needs the DSView interface that the plugin's setup() stores.
 * It creates the Notifications object once, registers its listeners, marks the NMM active and
 * starts trace logging to a file named from the "nmm.id" resource. stop() unregisters the
 * listeners and upgrade() only marks the NMM inactive, while consolidate() returns an empty map.
 */
package com.valtarex.genericPduPlugin;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.NmmManagementInterface;
import com.valtarex.genericPduPlugin.events.Notifications;
import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Map;

public class genericPduPluginManagementInterface implements NmmManagementInterface,
                                                            DSViewConstantsInterface
{
    private genericPduPlugin m_genericPduPlugin;
    /**
     * The NMM starts as inactive; only start() sets it to active.
     */
    private String m_status = "avctNmmInactive";
    private Notifications m_notifications = null;

    public genericPduPluginManagementInterface(genericPduPlugin genericPduPlugin) {
        m_genericPduPlugin = genericPduPlugin;
    }

    public Map getOperationalStatus() throws DSViewException
    {
        Map map = new HashMap();
        map.put("AvctNmmOperationalStatus", m_status);
        return map;
    }

    public Map start() throws DSViewException
    {
        // If setup() has not succeeded, start() fails here, before any listener or status change.
        if(m_genericPduPlugin.getDSViewInterface() == null) {
            throw new DSViewException("Unable to start, NMM not properly setup.  No DSView Interface");
        }

        try {
            // The Notifications object is created once and reused when the NMM is stopped and
            // started again.
            if(m_notifications == null) {
                m_notifications = new Notifications(m_genericPduPlugin.getDSViewInterface());
            }
            // A DSViewException from registration is swallowed, so start() still reports active
            // without listeners.
            m_notifications.registerListeners();
        }
        catch(DSViewException dsve) {
            // failure to register listeners is ignored
        }
        
        m_status = "avctNmmActive";
        Map map = new HashMap();
        map.put( "AvctNmmOperationalStatus", m_status );

        //init the Trace
        String pluginName = genericPduPlugin.getDSViewInterface().getUtilityService().getResource("nmm.id");
        if(pluginName == null) {
            Trace.startLogging("genericPduPlugin.log", null);
        }
        else {
            Trace.startLogging(pluginName + ".log", null);
        }

        return map;
    }

    /**
     * Unregisters the listeners, if start() registered any, and marks the plugin inactive.
     */
    public Map stop() throws DSViewException
    {
        // m_notifications is null if start() never ran or failed before creating it, so stop()
        // skips unregistering in that case.
        if (m_notifications != null) {
            m_notifications.unregisterListeners();
        }

        m_status = "avctNmmInactive";
        Map map = new HashMap();
        map.put( "AvctNmmOperationalStatus", m_status );

        return map;
    }

    public Map upgrade(Map upgradeDataMap)
        throws DSViewException
    {

        // This only changes the status to inactive; upgradeDataMap is not read.
        m_status = "avctNmmInactive";
        Map map = new HashMap();
        map.put( "AvctNmmOperationalStatus", m_status );

        return map;
    }

    public Map consolidate(Map consolidateDataMap)
        throws DSViewException
    {
        // Always returns an empty map; consolidateDataMap is not read.
        return new HashMap();
    }
}
