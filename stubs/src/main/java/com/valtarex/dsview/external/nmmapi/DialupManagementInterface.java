// Stand-in for the DSView management server's plug-in API: the members the plug-in calls.
package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

public interface DialupManagementInterface
{
    void disconnectModemSession(Map controllerMap, Map targetMap, Map sessionMap) throws DSViewException;

    void dialRequestComplete(Map controllerMap, Map targetMap, Map sessionMap) throws DSViewException;

    void dialbackNumberChanged(Map dialbackMap, List unitList) throws DSViewException;

    boolean isNetworkUp(Map unitMap) throws DSViewException;
}
