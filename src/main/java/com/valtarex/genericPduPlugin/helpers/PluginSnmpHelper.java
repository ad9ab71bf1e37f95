/*
 * Reads and writes device values through the unit's "Data" feature interface, and most read and
 * write paths first confirm an ASMP connection, turning raw results into maps that panels can
 * show. Reads turn each requested name into a field id with getFieldInfo, fetch all ids in one
 * dfi.get call, and then addVarsToMap, addFieldsToMap or addTableToMap pair each requested key
 * with its result by walking two lists in step, so the id list must keep the same order as the
 * keys. Missing values become "---", numeric strings become Long, and values are translated
 * through the shared ResourceHandler under "data.symbols.<field>.<value>" where a translation
 * exists. Writes go either through the data interface or straight through an ASMP session.
 */
package com.valtarex.genericPduPlugin.helpers;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.genericPduPlugin.network.PluginAsmpConnection;
import com.valtarex.genericPduPlugin.nmms.data.EnumDataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.data.FieldName;
import com.valtarex.genericPduPlugin.nmms.interfaces.DataFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PluginSnmpHelper
{
    /**
     * Context tag passed to Trace by most methods here; the connection-based setMibData logs under
     * its own context instead.
     */
    public static final String TRACE_CONTEXT = "PluginAsmpHelper";

    /**
     * Keys of the map that addFieldsToMap stores for a writeable enumerated field: the current
     * value as text, the raw enum values, and a list of their translations at the same positions.
     */
    public static final String SELECTED_VALUE = "SelectedValue";
    public static final String ENUM_VALUES = "EnumeratedValues";
    public static final String TRANS_VALUES = "TranslatedValues";

    /**
     * Placeholder stored for any requested value or table cell that is absent from the fetched
     * data.
     */
    public static final String UN_DEF_STRING = "---";

    /**
     * Shared handler for the "data.symbols." translations used by every conversion method below.
     */
    private static ResourceHandler rh = ResourceHandler.getInstance();

    /**
     * Reads every field of the panel in one batch and each bean panel as a separate table,
     * returning a map of panel field keys to values plus one table map per bean key; returns null
     * for a null panel.
     */
    @SuppressWarnings("unchecked")
    public static Map getMibData(Map entityMap, PanelDefinition panel, String idx)
        throws UnknownHostException, IOException, Exception
    {
        // The connection check runs before the null test, so an unreachable device throws
        // IOException even when panel is null.
        checkASMPConn(entityMap);
        if (panel != null) {
            try {
                HashMap retData = new HashMap();
                Unit unit = new Unit(entityMap);
                Nmm nmm = unit.getNmm();
                DataFeatureInterface dfi =
                    (DataFeatureInterface) nmm.getFeatureInterface("Data");
                if (dfi == null) {
                    throw new DSViewException("Unable to find data interface for "
                        + unit.getName());
                }
                // The set drops duplicate ids for the request, while varList keeps one entry per
                // panel field so addFieldsToMap can pair it with fields.keySet() by position.
                LinkedHashSet aoFieldIds = new LinkedHashSet();
                Map fields = panel.getFields();
                Iterator iter2 = fields.keySet().iterator();
                ArrayList varList = new ArrayList();
                while (iter2.hasNext()) {
                    String key = (String) iter2.next();
                    String[] values = getFieldInfo((String) fields.get(key), idx);
                    // An "[i]" index is replaced by idx and wrapped in brackets, e.g. "Temp[i]"
                    // with idx "3" becomes "Temp[3]"; a plain name stays unindexed.
                    if (!values[1].equals("")) {
                        aoFieldIds.add(values[0] + "[" + values[1] + "]");
                        varList.add(values[0] + "[" + values[1] + "]");
                    }
                    else {
                        aoFieldIds.add(values[0]);
                        varList.add(values[0]);
                    }
                }
                // With no panel fields nothing is fetched and retData gets no field entries.
                if (!aoFieldIds.isEmpty()) {
                    Map data = dfi.get(unit, aoFieldIds);
                    addFieldsToMap(unit, dfi, panel.getFields(), varList, data, retData);
                }
                // Each bean panel is treated as a table and stored in retData under the bean's
                // key.
                Map beans = panel.getBeans();
                iter2 = beans.keySet().iterator();
                while (iter2.hasNext()) {
                    String key = (String) iter2.next();
                    PanelDefinition beanPanel = (PanelDefinition) beans.get(key);
                    Map beanFields = beanPanel.getFields();
                    Iterator tableIter = beanFields.keySet().iterator();
                    LinkedHashSet tableVars = new LinkedHashSet();
                    varList = new ArrayList();
                    while (tableIter.hasNext()) {
                        String key2 = (String) tableIter.next();
                        // Bean fields get an empty idx and the index is appended without extra
                        // brackets, so "Temp[]" stays "Temp[]" and "Temp[i]" becomes "Temp".
                        String[] values = getFieldInfo((String) beanFields.get(key2), "");
                        if (values[1].equals("")) {
                            tableVars.add(values[0]);
                            varList.add(values[0]);
                        }
                        else {
                            tableVars.add(values[0] + values[1]);
                            varList.add(values[0] + values[1]);
                        }
                    }
                    Map data = dfi.get(unit, tableVars);
                    addTableToMap(unit, key, varList, data, retData);
                }
                return retData;
            }
            catch (NmmOperationException noe) {
                Trace.logError(TRACE_CONTEXT,
                    "Caught NmmOperationException on getting mib data for panel "
                        + panel.getName(), noe);
                throw noe;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
        return null;
    }

    /**
     * This method tests to see if it can connect to the device via ASMP. If it cannot it
     * throws an IOException.
     */
    private static void checkASMPConn(Map entityMap)
        throws NmmOperationException, IOException
    {
        // A fresh Unit is built from the map only for this check; callers build their own Unit
        // afterwards.
        if (!AsmpConnHelper.checkASMPConnection(new Unit(entityMap))) {
            // The exception carries no message, so callers can only tell that the connection check
            // failed.
            throw new IOException();
        }
    }

    /**
     * This method tests to see if it can connect to the device via ASMP. If it cannot it
     * throws an IOException.
     */
    private static void checkASMPConn(Unit unit)
        throws NmmOperationException, IOException
    {
        if (!AsmpConnHelper.checkASMPConnection(unit)) {
            throw new IOException();
        }
    }

    /**
     * This method will return a name-value pair map for the given list of mib variables.
     * It is used when providing only the specific variables to be loaded.
     */
    public static Map getMibData(Map entityMap, ArrayList mibVars)
        throws Exception
    {
        // Connectivity is checked before any ids are built, so an unreachable device fails without
        // touching the data interface.
        checkASMPConn(entityMap);
        LinkedHashSet aoFieldIds = new LinkedHashSet();
        ArrayList varList = new ArrayList();
        Iterator iter = mibVars.iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            // With an empty idx, "Temp[i]" collapses to "Temp" while "Temp[2]" keeps its index as
            // "Temp[2]".
            String[] values = getFieldInfo(key, "");
            if (!values[1].equals("")) {
                aoFieldIds.add(values[0] + "[" + values[1] + "]");
                varList.add(values[0] + "[" + values[1] + "]");
            }
            else {
                aoFieldIds.add(values[0]);
                varList.add(values[0]);
            }
        }
        HashMap retData = new HashMap();
        try {
            Unit unit = new Unit(entityMap);
            Nmm nmm = unit.getNmm();
            DataFeatureInterface dfi =
                (DataFeatureInterface) nmm.getFeatureInterface("Data");
            if (dfi == null) {
                throw new DSViewException("Unable to find data interface for "
                    + unit.getName());
            }
            if (!aoFieldIds.isEmpty()) {
                Map data = dfi.get(unit, aoFieldIds);
                // Results are keyed by the caller's original names from mibVars, not by the ids
                // sent to the device.
                addVarsToMap(mibVars, varList, data, retData);
            }
            return retData;
        }
        catch (NmmOperationException noe) {
            Trace.logError(TRACE_CONTEXT, "Caught NmmOperationException on getMibData.",
                noe);
            throw noe;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Fetches whole columns and returns a map from row index (brackets stripped) to a list of that
     * row's values in request order; returns an empty map when no name qualifies.
     */
    public static Map getMibTableData(Map entityMap, ArrayList mibVars)
        throws Exception
    {
        checkASMPConn(entityMap);
        LinkedHashSet aoFieldIds = new LinkedHashSet();
        ArrayList varList = new ArrayList();
        Iterator iter = mibVars.iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String[] values = getFieldInfo(key, "");
            // Only names written with "[]", "[i]" or no brackets become column requests such as
            // "Temp[]"; a name with a fixed index like "Temp[2]" is left out.
            if (values[1].equals("") || values[1].equals("[]")) {
                aoFieldIds.add(values[0] + "[]");
                varList.add(values[0] + "[]");
            }
        }
        HashMap retData = new HashMap();
        try {
            Unit unit = new Unit(entityMap);
            Nmm nmm = unit.getNmm();
            DataFeatureInterface dfi =
                (DataFeatureInterface) nmm.getFeatureInterface("Data");
            if (dfi == null) {
                throw new DSViewException("Unable to find data interface for "
                    + unit.getName());
            }
            if (!aoFieldIds.isEmpty()) {
                Map data = dfi.get(unit, aoFieldIds);
                // "main" is only a temporary slot in retData; the next line unwraps the table so
                // callers get the row map directly.
                addTableToMap(unit, "main", varList, data, retData);
                return (Map) retData.get("main");
            }
            return retData;
        }
        catch (NmmOperationException noe) {
            Trace.logError(TRACE_CONTEXT, "Caught NmmOperationException on getMibData.",
                noe);
            throw noe;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Walks mibVars and varList in step, so varList must be at least as long as mibVars and built
     * in the same order; e.g. data "42" is stored as Long 42 and "on" stays "on".
     */
    protected static void addVarsToMap(ArrayList mibVars, ArrayList varList, Map data,
        Map retData)
    {
        Iterator iter = mibVars.iterator();
        Iterator iter2 = varList.iterator();
        while (iter.hasNext()) {
            String ampKey = (String) iter.next();
            String dataKey = (String) iter2.next();
            Object obj = data.get(dataKey);
            // Values of types other than the ones tested below get no entry in retData at all.
            if (obj != null) {
                if (obj instanceof String) {
                    try {
                        long lValue = Long.parseLong((String) obj);
                        retData.put(ampKey, new Long(lValue));
                    }
                    catch (Exception e) {
                        retData.put(ampKey, obj);
                    }
                }
                else if (obj instanceof IpAddress) {
                    retData.put(ampKey, obj.toString());
                }
                else if (obj instanceof Integer || obj instanceof Long) {
                    retData.put(ampKey, obj);
                }
                else if (obj instanceof byte[]) {
                    retData.put(ampKey, obj);
                }
            }
            else {
                retData.put(ampKey, UN_DEF_STRING);
            }
        }
    }

    /**
     * Builds display values for panel fields, iterating fields.keySet() again on the assumption
     * that it yields the same order used when aoFields was built from the same map.
     */
    protected static void addFieldsToMap(Unit unit, DataFeatureInterface dfi, Map fields,
        ArrayList aoFields, Map aoValues, Map retData)
        throws NmmOperationException
    {
        Iterator iter = fields.keySet().iterator();
        Iterator iter2 = aoFields.iterator();
        while (iter.hasNext()) {
            String ampKey = (String) iter.next();
            String dataKey = (String) iter2.next();
            Object obj = aoValues.get(dataKey);
            if (obj != null) {
                // Field info is looked up first by the parsed field name and, failing that, by the
                // full data key including its index.
                FieldName fn = new FieldName(dataKey);
                DataFieldInfo df = dfi.getFieldInfo(unit, fn.getName());
                if (df == null)
                    df = dfi.getFieldInfo(unit, dataKey);
                // A writeable enumerated field becomes a map of selected value, raw choices and
                // translated choices instead of a single value.
                if (df instanceof EnumDataFieldInfo && df.isWriteable()) {
                    Set enums = ((EnumDataFieldInfo) df).getValues();
                    HashMap enumMap = new HashMap();
                    enumMap.put(SELECTED_VALUE, obj.toString());
                    ArrayList enumList = new ArrayList();
                    ArrayList transList = new ArrayList();
                    Iterator setIter = enums.iterator();
                    while (setIter.hasNext()) {
                        String key = (String) setIter.next();
                        enumList.add(key);
                        String transValue =
                            rh.getResource("data.symbols." + fn.getName() + "." + key);
                        if (transValue != null) {
                            transList.add(transValue);
                        }
                        else {
                            // An untranslated choice gets a visible marker rather than being
                            // skipped, so the raw and translated lists keep equal length.
                            transList.add(">>>>> " + key + " <<<<<");
                        }
                    }
                    enumMap.put(ENUM_VALUES, enumList);
                    enumMap.put(TRANS_VALUES, transList);
                    retData.put(ampKey, enumMap);
                }
                else if (obj instanceof String) {
                    String transValue =
                        rh.getResource("data.symbols." + fn.getName() + "." + obj);
                    if (transValue != null) {
                        retData.put(ampKey, transValue);
                    }
                    else {
                        try {
                            long lValue = Long.parseLong((String) obj);
                            retData.put(ampKey, new Long(lValue));
                        }
                        catch (Exception e) {
                            retData.put(ampKey, obj);
                        }
                    }
                }
                else if (obj instanceof IpAddress) {
                    retData.put(ampKey, obj.toString());
                }
                else if (obj instanceof Integer || obj instanceof Long) {
                    retData.put(ampKey, obj);
                }
            }
            else {
                retData.put(ampKey, UN_DEF_STRING);
            }
        }
    }

    /**
     * Builds one table under key: rows are the index keys of the first column and each row lists
     * one value per column in aoTableIds order. The TreeMap sorts row keys as strings, so rows
     * "10" and "2" come out as "10" before "2".
     */
    @SuppressWarnings("unchecked")
    protected static void addTableToMap(Unit unit, String key, List aoTableIds,
        Map aoTableValues, Map retData)
        throws NmmOperationException
    {
        TreeMap tableMap = new TreeMap();
        Object[] columns = aoTableIds.toArray();
        Map col1 = (Map) aoTableValues.get(columns[0]);
        // A missing first column yields an empty table rather than an error, since its keys define
        // the rows.
        if (col1 == null) {
            Trace.logInfo(TRACE_CONTEXT,
                "Unabled to find the first column of table data: " + columns[0]);
            retData.put(key, tableMap);
            return;
        }
        Iterator iter = col1.keySet().iterator();
        while (iter.hasNext()) {
            ArrayList values = new ArrayList();
            String idxKey = (String) iter.next();

            for (int i = 0; i < columns.length; i++) {
                FieldName fn = new FieldName((String) columns[i]);
                Map col = (Map) aoTableValues.get(columns[i]);
                // A missing or empty column fills "---" into that position of every row, keeping
                // each row the same length as the column list.
                if (col != null && !col.isEmpty()) {
                    Object value = col.get(idxKey);
                    if (value == null) {
                        values.add(UN_DEF_STRING);
                    }
                    else {
                        // Translation is tried on the text of any value, including byte arrays,
                        // before the type is checked.
                        String transValue =
                            rh.getResource("data.symbols." + fn.getName() + "."
                                + value.toString());
                        if (transValue != null) {
                            values.add(transValue);
                        }
                        else if (value instanceof byte[]) {
                            // Byte arrays are cloned so each row holds its own array rather than
                            // the one in the fetched data.
                            values.add(((byte[]) value).clone());
                        }
                        else {
                            try {
                                long lValue = Long.parseLong(value.toString());
                                values.add(new Long(lValue));
                            }
                            catch (Exception e) {
                                values.add(value.toString());
                            }
                        }
                    }
                }
                else {
                    values.add(UN_DEF_STRING);
                }
            }
            // Row keys are stored without brackets, e.g. "[3]" becomes "3".
            idxKey = idxKey.replace("[", "");
            idxKey = idxKey.replace("]", "");
            tableMap.put(idxKey, values);
        }
        retData.put(key, tableMap);
    }

    /**
     * This will split the dataItem into fieldName and fieldIndex.
     */
    public static String[] getFieldInfo(String dataName, String idx)
    {
        // Splits a name into field name and index: "X[]" gives {"X","[]"}, "X[i]" or "X[I]" gives
        // {"X", idx}, "X[5]" gives {"X","5"}, and "X" gives {"X",""}; a name with "[" must also
        // contain "]", or substring throws.
        String[] values = new String[2];
        // The "[]" test comes first because such names also contain "[" and would otherwise yield
        // an empty index.
        if (dataName.contains("[]")) {
            int openIdx = dataName.indexOf('[');
            values[0] = new String(dataName.substring(0, openIdx));
            values[1] = new String("[]");
        }
        else if (dataName.contains("[")) {
            int openIdx = dataName.indexOf('[');
            int closeIdx = dataName.indexOf(']');
            String idx2 = dataName.substring(openIdx + 1, closeIdx);
            if (idx2.equalsIgnoreCase("i")) {
                values[0] = new String(dataName.substring(0, openIdx));
                values[1] = new String(idx);
            }
            else {
                values[0] = new String(dataName.substring(0, openIdx));
                values[1] = new String(idx2);
            }
        }
        else {
            values[0] = new String(dataName);
            values[1] = new String("");
        }
        return values;
    }

    /**
     * Unlike the data reads, this skips the ASMP check and returns null, rather than throwing,
     * when the unit has no data interface.
     */
    public static DataFieldInfo getDataFieldInfo(Unit unit, String field)
        throws NmmOperationException
    {
        DataFeatureInterface dfi =
            (DataFeatureInterface) unit.getNmm().getFeatureInterface("Data");
        if (dfi == null) {
            Trace.logInfo(TRACE_CONTEXT, "getDataFieldInfo - could not find " + field);
            return null;
        }
        return dfi.getFieldInfo(unit, field);
    }

    /**
     * Sets the given mib values on the unit through its data interface.
     * @param unit Unit
     * @param mibValueMap Map
     * @throws Exception
     */
    public static void setMibData(Unit unit, Map mibValueMap)
        throws Exception
    {
        // The connection check comes first, so an unreachable device throws IOException before any
        // value is sent.
        checkASMPConn(unit);
        try {
            Nmm nmm = unit.getNmm();
            DataFeatureInterface dfi =
                (DataFeatureInterface) nmm.getFeatureInterface("Data");
            if (dfi == null) {
                throw new DSViewException("Unable to find data interface for "
                    + unit.getName());
            }
            // An empty map sends nothing to the device.
            if (!mibValueMap.isEmpty()) {
                dfi.set(unit, mibValueMap);
            }
        }
        catch (NmmOperationException noe) {
            Trace.logError(TRACE_CONTEXT,
                "Caught NmmOperationException on setMibData.", noe);
            throw noe;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public static void setMibData(Map entityMap, Map mibValueMap)
        throws Exception
    {
        // Builds a Unit from the entity map and delegates, so the connection check also applies on
        // this path.
        Unit unit = new Unit(entityMap);
        setMibData(unit, mibValueMap);
    }
    
    /**
     * Creates an AsmpMibAccess object using the supplied PluginAsmpConnection and uses a
     * set to set the mib values.
     * @param conn PluginAsmpConnection
     * @param mibValueMap Map
     * @throws Exception
     */
    public static void setMibData(PluginAsmpConnection conn, Map mibValueMap)
        throws Exception
    {
        // This overload does no ASMP connection check; an empty map returns before the session is
        // used.
        if (mibValueMap.isEmpty()) {
            return;
        }
        try {
            AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
            ama.set(mibValueMap);
        }
        catch (SnmpOperationException soException) {
            Trace.logError("BasicControlSupport:upgradeRipsOperation",
                "got SnmpOperationException:" + soException);
            throw new NmmCommunicationException(soException);
        }
        catch (Exception e) {
            Trace.logError("BasicControlSupport:upgradeRipsOperation", "got Exception:"
                + e);
            throw new NmmOperationException(e);
        }
    }

    /**
     * This method will return the string representation of the MAC addresses of all the
     * ethernet devices on the appliance.
     * @param entityMap Map
     * @return String
     * @throws Exception
     */
    public static String getMacAddress(Map entityMap)
        throws Exception
    {
        // Stays empty, and is returned as is, when no ethernet interface is found or any step
        // fails.
        String maAppliance = "";
        try {
            ArrayList vars = new ArrayList();
            vars.add("IfType[]");
            vars.add("MacAddress[]");
            // Position 0 of each row is IfType and position 1 is MacAddress, matching the request
            // order above.
            Map values = getMibTableData(entityMap, vars);
            Iterator iter = values.values().iterator();
            while (iter.hasNext()) {
                ArrayList al = (ArrayList) iter.next();
                // Matching rows are joined with ", ", e.g. two ethernet rows give "first, second";
                // any exception, including from the connection check, ends the loop and returns
                // what was gathered so far.
                if (((String) al.get(0)).equals("ethernet-csmacd")) {
                    if (maAppliance.length() == 0) {
                        maAppliance += (String) al.get(1);
                    }
                    else {
                        maAppliance += ", " + (String) al.get(1);
                    }
                }
            }
        }
        catch (Exception ex) {}
        return maAppliance;
    }

    public static String getDataSymbol(String mibVar, String enumValue)
    {
        // Returns the translation for the enum value of mibVar, or an empty string when the
        // resource has none.
        String transValue = rh.getResource("data.symbols." + mibVar + "." + enumValue);
        if (transValue == null)
            return "";
        else
            return transValue;
    }
}
