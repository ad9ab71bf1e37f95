/*
 * Reads the PDU's input readings and status as named MIB fields through
 * PluginSnmpHelper.getMibData on the unit's entity map, and returns them in maps keyed by the
 * names getUPSDataProperties declares. The private read helper rethrows NmmOperationException
 * unchanged and wraps any other failure as NmmCommunicationException. The number helper insists
 * that each value is a Number. The loads of all outlets come from OutletStatusHelper instead, and
 * the battery and bypass methods return null. The cu argument is the PDU queried; tu is used only
 * for the single-outlet load.
 */
package com.valtarex.genericPduPlugin.nmms.features;

import com.valtarex.genericPduPlugin.helpers.OutletLoad;
import com.valtarex.genericPduPlugin.helpers.OutletStatusHelper;
import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.nmms.interfaces.FeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.PowerMetricsFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.UnitConnection;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * The PDU's input power, its outlets' loads and its status, read over the Data feature. Currents
 * come from the PDU in tenths of amps and are given in amps. A PDU has no battery and no bypass.
 */
public class PowerMetricsFeature implements FeatureInterface, PowerMetricsFeatureInterface
{
    /**
     * The feature element is not read and no state is kept.
     */
    public void init(Nmm nmm, Element featureElement)
    {
    }

    /**
     * Each value the feature reports, with its name, unit and kind.
     */
    public Map getUPSDataProperties(Unit cu, Unit tu, Map infoMap)
    {
        // A LinkedHashMap keeps the order of insertion, so callers see input voltage, current and
        // power, then outlet load.
        Map properties = new LinkedHashMap();
        properties.put("inputVoltage", describe("Input voltage", "V", "avctPowerPerInput"));
        properties.put("inputCurrent", describe("Input current", "A", "avctPowerPerInput"));
        properties.put("inputPower", describe("Input power", "W", "avctPowerPerInput"));
        properties.put("outletLoad", describe("Outlet load", "A", "avctPowerPerOutput"));
        return properties;
    }

    /**
     * The kind records whether a value belongs to the input (avctPowerPerInput) or to the outlets
     * (avctPowerPerOutput).
     */
    private static Map describe(String szName, String szUnit, String szKind)
    {
        Map property = new LinkedHashMap();
        property.put("name", szName);
        property.put("unit", szUnit);
        property.put("kind", szKind);
        return property;
    }

    public Map getUPSBatteryPower(Unit cu, Unit tu, Map infoMap)
    {
        return null;
    }

    public Map getUPSInputPower(Unit cu, Unit tu, Map infoMap) throws NmmOperationException
    {
        // All three fields are fetched in one request; a missing or non-numeric value makes number
        // throw, so no partial map is returned.
        Map data = read(cu, "pduInputVoltage", "pduInputCurrent", "pduInputPower");
        Map input = new LinkedHashMap();
        input.put("inputVoltage", number(data.get("pduInputVoltage")));
        // The current arrives in tenths of amps: a reading of 123 becomes 12.3 A.
        input.put("inputCurrent", number(data.get("pduInputCurrent")) / 10.0);
        input.put("inputPower", number(data.get("pduInputPower")));
        return input;
    }

    /**
     * Each outlet's load, keyed by outlet number.
     */
    public Map getUPSOutputPower(Unit cu, Unit tu, Map infoMap) throws NmmOperationException
    {
        // A TreeMap keyed by Integer puts outlet 2 before outlet 10, which a string key would not;
        // a later outlet with the same number replaces an earlier one.
        Map output = new TreeMap();
        for (OutletLoad outlet : OutletStatusHelper.getOutletStatus(cu).values()) {
            output.put(Integer.valueOf(outlet.getOutletNumber()), outlet.getLoad());
        }
        return output;
    }

    public Map getUPSBypassPower(Unit cu, Unit tu, Map infoMap)
    {
        return null;
    }

    /**
     * The load of the outlet the target unit is plugged into.
     */
    public Map getSingleOutletPower(Unit cu, Unit tu, Map infoMap) throws NmmOperationException
    {
        List connections = tu.getUserSideUnitMappings();
        if (connections.isEmpty()) {
            throw new NmmOperationException("No outlet for " + tu.getName());
        }
        // Only the first connection is used, and its user port is the outlet number: "5" reads
        // outletStatusLoad[5], and a reading of 18 gives 1.8 A.
        String szOutlet = ((UnitConnection) connections.get(0)).getUserPort();
        String szField = "outletStatusLoad[" + szOutlet + "]";
        Map outlet = new LinkedHashMap();
        outlet.put("outlet", szOutlet);
        outlet.put("outletLoad", number(read(cu, szField).get(szField)) / 10.0);
        return outlet;
    }

    /**
     * The PDU's pduStatus as "avctNormal", "avctWarning" or "avctAlarm".
     */
    public String getUPSStatus(Unit cu, Unit tu, Map infoMap) throws NmmOperationException
    {
        Object status = read(cu, "pduStatus").get("pduStatus");
        // A non-string reading, or the helper's undefined marker, yields null instead of a status.
        if (!(status instanceof String) || status.equals(PluginSnmpHelper.UN_DEF_STRING)) {
            return null;
        }
        String szStatus = (String) status;
        // The first letter is upper-cased and "avct" is put in front, so "warning" becomes
        // "avctWarning".
        return "avct" + Character.toUpperCase(szStatus.charAt(0)) + szStatus.substring(1);
    }

    private static Map read(Unit cu, String... aszFields) throws NmmOperationException
    {
        try {
            return PluginSnmpHelper.getMibData(cu.getEntityMap(), new ArrayList(Arrays.asList(aszFields)));
        }
        catch (NmmOperationException noe) {
            // Operation exceptions are rethrown as they are, so that only other failures are
            // reported as communication errors.
            throw noe;
        }
        catch (Exception e) {
            throw new NmmCommunicationException(e);
        }
    }

    private static double number(Object value) throws NmmOperationException
    {
        if (!(value instanceof Number)) {
            throw new NmmOperationException("Not a number: " + value);
        }
        return ((Number) value).doubleValue();
    }
}
