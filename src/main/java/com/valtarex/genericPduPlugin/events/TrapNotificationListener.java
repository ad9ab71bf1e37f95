/*
 * Receives SNMP trap notifications from DSView as a listener and records each one in the trace
 * log.
 */
package com.valtarex.genericPduPlugin.events;

import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.DSViewListener;
import com.valtarex.lib.debug.Trace;

import java.util.Map;

/**
 * Traces each SNMP trap notification DSView passes on.
 */
public class TrapNotificationListener implements DSViewListener
{
    private static final String TRACE_CONTEXT = "TrapNotificationListener";
    private DSViewInterface m_dsviewInterface;

    public TrapNotificationListener(DSViewInterface dsviewInterface)
    {
        m_dsviewInterface = dsviewInterface;
    }

    public void notificationReceived(Map notification)
    {
        // The whole map is written through its toString at info level; the notification is not
        // stored, changed or forwarded.
        Trace.logInfo(TRACE_CONTEXT, "trap notification: " + notification);
    }
}
