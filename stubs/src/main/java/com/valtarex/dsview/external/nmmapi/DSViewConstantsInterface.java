// Stand-in for the DSView management server's plug-in API: the members the plug-in calls.
package com.valtarex.dsview.external.nmmapi;

/**
 * Marks a handler as using DSView's constant names.
 */
public interface DSViewConstantsInterface
{
}
