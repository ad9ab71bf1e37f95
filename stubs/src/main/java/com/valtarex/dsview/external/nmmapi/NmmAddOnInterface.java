// Stand-in for the DSView management server's plug-in API: the members the plug-in calls.
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/**
 * A plug-in as DSView loads it: setup() with "dsviewInterface", then its handlers.
 */
public interface NmmAddOnInterface
{
    void setup(Map setupMap) throws DSViewException;

    NmmManagementInterface getNmmManagementInterface() throws DSViewException;

    FaultManagementInterface getFaultManagementInterface() throws DSViewException;

    ConfigManagementInterface getConfigManagementInterface() throws DSViewException;

    DialupManagementInterface getDialupManagementInterface() throws DSViewException;

    OperationInterface getOperationInterface() throws DSViewException;

    ToolInterface getToolInterface() throws DSViewException;

    WebRequestInterface getWebRequestInterface() throws DSViewException;
}
