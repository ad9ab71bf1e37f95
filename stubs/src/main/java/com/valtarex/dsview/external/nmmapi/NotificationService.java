// Stand-in for the DSView management server's plug-in API: the members the plug-in calls.
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

public interface NotificationService
{
    /**
     * Returns the id that unregisters the listener.
     */
    String register(Map filterMap, DSViewListener listener) throws DSViewException;

    void unregister(String szFilterId) throws DSViewException;
}
