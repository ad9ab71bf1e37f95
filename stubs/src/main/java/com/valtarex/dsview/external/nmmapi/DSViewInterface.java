// Stand-in for the DSView management server's plug-in API: the members the plug-in calls.
package com.valtarex.dsview.external.nmmapi;

/**
 * What DSView hands a plug-in in setup(): its services.
 */
public interface DSViewInterface
{
    UtilityService getUtilityService() throws DSViewException;

    RepositoryService getRepositoryService() throws DSViewException;

    NotificationService getNotificationService() throws DSViewException;
}
