// Stand-in for the DSView management server's plug-in API: the members the plug-in calls.
package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

public interface FaultManagementInterface
{
    List getConfigurableTraps(Map controllerMap);

    void configureTraps(Map controllerMap, List trapConfigList);

    Map getStatusInformation(Map entityMap) throws DSViewException;

    Map getStatusInformation(Map entityMap, List connList) throws DSViewException;

    Map getSessionInformation(Map controllerMap, Map entityMap) throws DSViewException;

    void disconnectSession(Map controllerMap, Map targetMap, Map sessionMap) throws DSViewException;
}
