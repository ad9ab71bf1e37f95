// Stand-in for the DSView management server's plug-in API: the members the plug-in calls.
package com.valtarex.dsview.external.nmmapi;

/**
 * A plug-in handler DSView asks for; it calls none of its members here.
 */
public interface ConfigManagementInterface
{
}
