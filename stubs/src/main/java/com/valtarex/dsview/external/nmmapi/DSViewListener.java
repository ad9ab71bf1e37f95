// Stand-in for the DSView management server's plug-in API: the members the plug-in calls.
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/**
 * Receives the notifications that match the filter it was registered with.
 */
public interface DSViewListener
{
    void notificationReceived(Map notification);
}
