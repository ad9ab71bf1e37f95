// Stand-in for the DSView management server's plug-in API: the members the plug-in calls.
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/**
 * DSView's element store, elements being entity maps keyed by AvctOid.
 */
public interface RepositoryService
{
    /**
     * Returns the element with that AvctOid, or null.
     */
    Map getElement(Long oid) throws DSViewException;

    /**
     * Merges the given map into the element named by its AvctOid.
     */
    void updateElement(Map elementMap) throws DSViewException;
}
