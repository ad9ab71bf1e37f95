// Stand-in for the DSView management server's plug-in API: the members the plug-in calls.
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

public interface OperationInterface
{
    boolean isOperationSupported(String szOperationId) throws DSViewException;

    boolean isOperationSupportedByElement(String szOperationId, Map entityMap) throws DSViewException;

    void performOperation(Map controllerMap, Map targetMap, String szOperationId) throws DSViewException;

    Map performOperationWithStatus(Map controllerMap, Map targetMap, Map infoMap, String szOperationId)
        throws DSViewException;

    String getReportData(Map<String, String> reportParams);
}
