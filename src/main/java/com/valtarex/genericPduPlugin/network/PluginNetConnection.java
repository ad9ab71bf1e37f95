package com.valtarex.genericPduPlugin.network;

import java.util.Map;

/**
 * A management connection to one unit.
 */
public interface PluginNetConnection
{
    /**
     * Opens the connection to the unit at the entity map's AvctAddress.
     */
    void openConnection(Map entityMap) throws Exception;

    /**
     * Releases what openConnection set up; does nothing if nothing is open.
     */
    void closeConnection() throws Exception;

    /**
     * @return this machine's address as the unit sees it
     */
    String getHostAddress();
}
