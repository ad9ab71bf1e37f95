/*
 * Reads, writes and describes a unit's MIB objects. Each get and set opens its own ASMP connection
 * with open, does its work, and closes it with close in a finally block. Failures other than
 * NmmOperationException are wrapped in NmmCommunicationException. getFieldInfo needs no
 * connection, because it looks the field up in the loaded MIB definitions. setMibData is the
 * shared write path for the features that control the unit, such as ControlFeature.
 */
package com.valtarex.genericPduPlugin.nmms.features;

import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.network.PluginAsmpConnection;
import com.valtarex.genericPduPlugin.nmms.data.EnumDataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.data.FieldName;
import com.valtarex.genericPduPlugin.nmms.interfaces.DataFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.FeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.MibObject;
import com.valtarex.protocols.snmp.MibXmlLoader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * The unit's MIB data over an ASMP connection to the unit, one connection per call.
 */
public class DataFeature implements FeatureInterface, DataFeatureInterface
{
    private static final String TRACE_CONTEXT = "DataFeature";

    public void init(Nmm nmm, Element featureElement)
    {
    }

    public Map get(Unit unit, Set fields) throws NmmOperationException
    {
        // Opened before the try, so a failed open throws straight out, and the finally block never
        // closes a connection that open has already closed.
        PluginAsmpConnection conn = open(unit);
        try {
            // All fields go in one request; each is a String such as "outletStatusLoad[3]" or a
            // plain scalar name.
            MibMap mm = new AsmpMibAccess(conn.getAsmpSession()).get(fields);
            Map data = new HashMap();
            for (Object field : fields) {
                String szField = (String) field;
                // the MIB access keys a scalar as its instance "x[0]"
                data.put(szField, mm.get(szField.contains("[") ? szField : szField + "[0]"));
            }
            return data;
        }
        catch (Exception e) {
            // A failed request or a field that is not a String is reported as a communication
            // error; the finally block still closes the connection.
            throw new NmmCommunicationException(e);
        }
        finally {
            close(conn);
        }
    }

    public void set(Unit unit, Map values) throws NmmOperationException
    {
        PluginAsmpConnection conn = open(unit);
        try {
            PluginSnmpHelper.setMibData(conn, values);
        }
        catch (NmmOperationException noe) {
            throw noe;
        }
        catch (Exception e) {
            throw new NmmCommunicationException(e);
        }
        finally {
            close(conn);
        }
    }

    public DataFieldInfo getFieldInfo(Unit unit, String field)
    {
        // FieldName drops any index, so "outletStatusLoad[3]" and "outletStatusLoad[]" both look
        // up outletStatusLoad; the result is null when the MIB has no such object.
        MibObject mo = MibXmlLoader.getMibObject(new FieldName(field).getName());
        if (mo == null) {
            return null;
        }
        // An object with enum symbols gets the richer EnumDataFieldInfo, so callers can offer its
        // allowed values.
        if (mo.getEnumSymbols() != null) {
            return new EnumDataFieldInfo(mo.getName(), mo.isWritable(), mo.getEnumSymbols());
        }
        return new DataFieldInfo(mo.getName(), mo.isWritable());
    }

    /**
     * Writes one value through the unit's Data feature, for the features that control the unit.
     */
    static void setMibData(Unit unit, String szField, Object value) throws NmmOperationException
    {
        try {
            // Unlike set, this passes the unit itself rather than a connection opened here,
            // wrapping the single value as a one-entry map.
            PluginSnmpHelper.setMibData(unit, Collections.singletonMap(szField, value));
        }
        catch (NmmOperationException noe) {
            throw noe;
        }
        catch (Exception e) {
            throw new NmmCommunicationException(e);
        }
    }

    /**
     * On failure the connection is closed before rethrowing. openAnonymousConnection stores the
     * session before starting it, so closing logs out and stops a session that was created but
     * failed to start. When the address is missing, no session exists and close does nothing.
     */
    static PluginAsmpConnection open(Unit unit) throws NmmOperationException
    {
        PluginAsmpConnection conn = new PluginAsmpConnection();
        try {
            conn.openConnection(unit.getEntityMap());
            return conn;
        }
        catch (Exception e) {
            close(conn);
            throw new NmmCommunicationException(e);
        }
    }

    /**
     * Errors on close are only logged, so they never replace the result or the exception of the
     * call that used the connection.
     */
    static void close(PluginAsmpConnection conn)
    {
        try {
            conn.closeConnection();
        }
        catch (Exception e) {
            Trace.logError(TRACE_CONTEXT, "Failed To Return ASMP Connection", e);
        }
    }
}
