/*
 * Registers and unregisters a listener for SNMP trap notifications with the DSView notification
 * service. The filter id that registration returns is kept in a field, and that field decides
 * whether register or unregister does any work. registerListeners and unregisterListeners only
 * touch the trap filter.
 */
package com.valtarex.genericPduPlugin.events;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.DSViewListener;

import java.util.HashMap;
import java.util.Map;

public class Notifications
{
    private DSViewInterface m_dsviewInterface;
    /**
     * Filter id returned by the notification service. Null means no trap listener is currently
     * registered, and both register and unregister check it.
     */
    private String m_szSnmpTrapsFilterId;
    private String m_szSyslogFilterId;
    private String m_szServerPropertiesFilterId;
    private String m_szEvent;
    private String m_szUnitType;
        
    public Notifications(DSViewInterface dsviewInterface)
    {
        m_dsviewInterface = dsviewInterface;
    }

    public void registerListeners() throws DSViewException
    {
        registerNotificationsSnmpTraps();
    }

    public void unregisterListeners() throws DSViewException
    {
        unregisterNotificationsSnmpTraps();
    }

    private void registerNotificationsSnmpTraps() throws DSViewException
    {
        // Registering only while no id is held stops repeated calls from adding a second listener.
        if (m_szSnmpTrapsFilterId == null)
        {
            DSViewListener listener = new TrapNotificationListener(m_dsviewInterface);
            Map registrationMap = new HashMap();
            // Selects notifications classified as SNMP trap filter events; the
            // TrapNotificationListener receives them.
            registrationMap.put("AvctClassification", "avctSnmpTrapFilter");
            m_szSnmpTrapsFilterId = m_dsviewInterface.getNotificationService().register(registrationMap, listener);
        }
    }

    private void unregisterNotificationsSnmpTraps() throws DSViewException
    {
        if (m_szSnmpTrapsFilterId != null)
        {
            m_dsviewInterface.getNotificationService().unregister(m_szSnmpTrapsFilterId);
            // Clearing the id lets a later registerListeners call register again.
            m_szSnmpTrapsFilterId = null;
        }
    }

    public void registerNotificationsSyslog() throws DSViewException
    {
        if (m_szSyslogFilterId == null)
        {
        }
    }

    public void unregisterNotificationsSyslog() throws DSViewException
    {
        if (m_szSyslogFilterId != null)
        {
        }
    }

    public void registerNotificationsServerProperties() throws DSViewException
    {
        if (m_szServerPropertiesFilterId == null)
        {
        }
    }

    public void unregisterNotificationsServerChanges() throws DSViewException
    {
        if (m_szServerPropertiesFilterId != null)
        {
            m_dsviewInterface.getNotificationService().unregister(m_szServerPropertiesFilterId);
            m_szServerPropertiesFilterId = null;
        }
    }
}
