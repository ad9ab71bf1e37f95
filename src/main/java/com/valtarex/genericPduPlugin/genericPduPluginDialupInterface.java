/*
 * Implements the dial-up callbacks without any modem action: each method only writes its arguments
 * to the trace log. isNetworkUp answers true for every unit.
 */
package com.valtarex.genericPduPlugin;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DialupManagementInterface;
import com.valtarex.lib.debug.Trace;

import java.util.List;
import java.util.Map;

public class genericPduPluginDialupInterface implements DialupManagementInterface
{
    private genericPduPlugin m_genericPduPlugin;

    public genericPduPluginDialupInterface(genericPduPlugin genericPduPlugin) {
        m_genericPduPlugin = genericPduPlugin;
    }

    // only logs the request
    public void disconnectModemSession( Map controllerMap, Map targetMap, Map sessionMap ) throws DSViewException
    {
        // Each map is concatenated into the message, so a null map is logged as "null" rather than
        // causing a failure.
        Trace.logInfo("genericPduPluginDialupInterface:disconnectModemSession","called");
        Trace.logInfo("genericPduPluginDialupInterface:disconnectModemSession","controllerMap = "+controllerMap);
        Trace.logInfo("genericPduPluginDialupInterface:disconnectModemSession","targetMap = "+targetMap);
        Trace.logInfo("genericPduPluginDialupInterface:disconnectModemSession","sessionMap = "+sessionMap);
    }

    /**
     * The same trace-only handling applies here: nothing is dialed, stored or returned.
     */
    public void dialRequestComplete( Map controllerMap, Map targetMap, Map sessionMap ) throws DSViewException
    {
        Trace.logInfo("genericPduPluginDialupInterface:dialRequestComplete","called");
        Trace.logInfo("genericPduPluginDialupInterface:dialRequestComplete","controllerMap = "+controllerMap);
        Trace.logInfo("genericPduPluginDialupInterface:dialRequestComplete","targetMap = "+targetMap);
        Trace.logInfo("genericPduPluginDialupInterface:dialRequestComplete","sessionMap = "+sessionMap);
    }

    /**
     * The dial-back map and unit list are only logged; no unit is updated.
     */
    public void dialbackNumberChanged( Map dialbackMap, List unitList ) throws DSViewException
    {
        Trace.logInfo("genericPduPluginDialupInterface:dialbackNumberChanged","called");
        Trace.logInfo("genericPduPluginDialupInterface:dialRequestComplete","dialbackMap = "+dialbackMap);
        Trace.logInfo("genericPduPluginDialupInterface:dialRequestComplete","unit list = "+unitList);
    }

    // always reports the network as up
    public boolean isNetworkUp( Map unitMap ) throws DSViewException
    {
        Trace.logInfo("genericPduPluginDialupInterface:isNetworkUp","called");
        // The unit map is logged but not inspected.
        Trace.logInfo("genericPduPluginDialupInterface:isNetworkUp","unit map = "+unitMap);
        return true;
    }
}
