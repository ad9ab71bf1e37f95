/*
 * Tells whether a unit answers over ASMP by opening a connection from its entity map, reading one
 * MIB object as a probe and closing the connection again.
 */
package com.valtarex.genericPduPlugin.helpers;

import com.valtarex.genericPduPlugin.network.PluginAsmpConnection;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;

public class AsmpConnHelper
{
    private static final String TRACE_CONTEXT = "AsmpConnHelper";

    /**
     * Opens a connection to the unit, reads its MIB major version and closes; false on any failure.
     */
    public static boolean checkASMPConnection(Unit unit)
    {
        PluginAsmpConnection conn = new PluginAsmpConnection();
        try {
            conn.openConnection(unit.getEntityMap());
            // The value read is thrown away; only whether the read throws matters.
            new AsmpMibAccess(conn.getAsmpSession()).get("dsrMibMajorVersion");
            return true;
        }
        catch (Exception e) {
            Trace.logError(TRACE_CONTEXT, "no ASMP connection to " + unit.getIpAddress(), e);
            return false;
        }
        finally {
            // Runs on success and failure alike; a close error is only logged, so it cannot change
            // the returned answer.
            try {
                conn.closeConnection();
            }
            catch (Exception e) {
                Trace.logError(TRACE_CONTEXT, "Failed To Return ASMP Connection", e);
            }
        }
    }
}
