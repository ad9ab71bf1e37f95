/*
 * Opens one connection to the PDU and reads the object named by the "object" property over ASMP.
 * It writes the connection's host address as an IpAddress only when forced, when the read gives
 * null, or when the value reads 0.0.0.0. Once opened, the connection is closed in the finally
 * block, whether or not a write happened.
 */
package com.valtarex.genericPduPlugin.nmms.features;

import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.network.PluginAsmpConnection;
import com.valtarex.genericPduPlugin.nmms.interfaces.EnrollmentOperationInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.protocols.asmp.AsmpMibAccess;

import java.util.Collections;
import java.util.Properties;

/**
 * Sets the PDU's trap destination, the "object" property, to this machine's address as the PDU
 * sees it, when forced or while it is unset (0.0.0.0).
 */
public class TrapDestinationOperation implements EnrollmentOperationInterface
{
    public void enroll(Unit unit, boolean bForce, Properties properties) throws NmmOperationException
    {
        String szObject = properties.getProperty("object");
        PluginAsmpConnection conn = DataFeature.open(unit);
        try {
            Object current = new AsmpMibAccess(conn.getAsmpSession()).get(szObject);
            if (bForce || current == null || current.toString().equals("0.0.0.0")) {
                PluginSnmpHelper.setMibData(conn, Collections.singletonMap(szObject, new IpAddress(conn.getHostAddress())));
            }
        }
        catch (NmmOperationException noe) {
            // Operation exceptions pass through unchanged; any other failure of the read or the
            // write becomes an NmmCommunicationException.
            throw noe;
        }
        catch (Exception e) {
            throw new NmmCommunicationException(e);
        }
        finally {
            DataFeature.close(conn);
        }
    }
}
