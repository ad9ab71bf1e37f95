package com.valtarex.genericPduPlugin.utils;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.genericPduPlugin.network.PluginAsmpConnection;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;

public class PluginUtils {

	public static final String COLUMN_CUSTOMIZED_PREFIX = "column.customized.value.";

	public static final DSViewInterface getDsViewInstance() {
		return NmmAddonContextFactory
				.getNmmAddonContextFactory().getNmmAddonContext().getDSView();
	}
	
	/**
	 * This method is intended for accessing resources which are part of the
	 * NmmAddon. throws a MissingResourceException in case the resource
	 * could not be found.
	 * 
	 * @return the resource string for the given parameter
	 * @param key
	 *            String which defines the resource
	 * @exception MissingResourceException
	 *                the resource string was not found
	 */
	public static String getResource(String key)
		{
			try {
			   	String val = getDsViewInstance().getUtilityService().getResource(key);
			   	return val;
			} 
			catch (Exception ex) {
				// Any failure, including a missing DSView context, surfaces as
				// MissingResourceException carrying the key.
				throw new MissingResourceException("missing resource", "",
					key);
			}
		}

	/**
	 * This method is intended for accessing resources which are part of the
	 * NmmAddon. If the resource can not be found the default value is returned.
	 * Another difference to the getResource(key) method is that the exception
	 * is caught internal and not propagated to the caller
	 * 
	 * @return the resource string for the given parameter or the default value
	 * @param key
	 *            String which defines the resource.
	 * @param defValue
	 *            String which is return if the resource was not found
	 */
	public static String getResource(String key, String defValue)
	{
		try {
		   	String val = getDsViewInstance().getUtilityService()
				.getResource(key);
			// A null lookup result and a thrown exception both yield defValue.
			if(val != null)
			{
				return val;
			}
			else
			{
				return defValue;
			}
		} catch (Exception ex) {
			return defValue;
		}
	}


	/**
	 * This method is responsible to set the utility column values into the cache memory
	 * It also create the value to be used by the DSR Customize Column SystemStatus page
	 * to describe the device type descriptive name
	 * @param mapExtProperties
	 * @param szColumnType
	 * @param szValue
	 */
	public static void setDSRDefinedColumnValue(Map mapExtProperties, String szColumnType, String szValue)
	{
		// Null and the placeholder "---" leave any earlier entry for the column unchanged; other
		// values are stored with the prefix, e.g. "PDU" becomes "column.customized.value.PDU".
		if( (szValue != null) && (!szValue.equals("---")) )
		{
			// format the column for DSR customized column
			mapExtProperties.put(szColumnType, COLUMN_CUSTOMIZED_PREFIX+szValue);
		}
	}
	
	
	/**
	 * This method is responsible to obtain the extended properties values from the MIB internal 
	 * store.  It then communicate throut ASMP to the device to resolve the mep ot the values displayed to the customized column
	 * @param unit
	 * @param extPropMap
	 */
	public static void updateExtProperties(Unit unit, Map extPropMap)
	{
		Map entityMap = unit.getEntityMap();
		Iterator it = extPropMap.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry entry = (Map.Entry)it.next();
			String szMibObjectName = (String)entry.getKey();
			String szMibObjectNameValue = (String)entry.getValue();			
			//check if we have the property already stored
			String szColValue = checkExtProperties(unit, szMibObjectNameValue);
			// Only properties without a stored value are fetched, one MIB object per connection,
			// so each missing entry costs a full open, get and close.
			if(szColValue == null)
			{
				HashSet hsMibObjectName = new HashSet();
				hsMibObjectName.add(szMibObjectName);
				MibMap retMibValuesMap = getMibValues(hsMibObjectName, entityMap);
				
				if(retMibValuesMap != null)
				{
					// store extendedProperties
					saveExtProperties(entityMap, retMibValuesMap, extPropMap);
				}
			}
		}	
	}
	
	/**
	 * This method is responsible to check if the property to be dsplayed aready store in the internal manner.
	 * This is for update in SS Column Data gathering
	 * @param unit
	 * @param szProperty
	 * @return
	 */
	public static String checkExtProperties(Unit unit, String szProperty)
	{
		String szPropertyValue = null;
		Map extensionMap;
		Map map = unit.getEntityMap();
		if(map != null)
		{
			// A missing extension map is treated as empty, so the result is null and the caller
			// fetches the value.
			extensionMap = (Map)map.get("AvctExtendedProperties");
			if( extensionMap == null )
			{
			  extensionMap = new HashMap();
			}
			szPropertyValue =  (String) extensionMap.get(szProperty);
		}
	
		return szPropertyValue;
	}
	
	public static void saveExtProperties(Map entityMap, Map mibMap, Map colMap)
	{
		
		String szCol, szKey, szValue;
		Map extensionMap;
		if(mibMap != null)
		{
			extensionMap = (Map)entityMap.get("AvctExtendedProperties");
			if( extensionMap == null )
			{
			  // A fresh map is only written back through updateMap below; it is never put into
			  // entityMap itself.
			  extensionMap = new HashMap();
			}
			//find the property associate colum name
			Iterator it = mibMap.entrySet().iterator();
			while(it.hasNext())
			{
				Map.Entry entry = (Map.Entry)it.next();
				szKey = (String)entry.getKey();
				szValue = (String)entry.getValue();
				szCol = findColumnExtProperties(szKey, colMap );
				
				if( (szValue != null) && (szCol != null) )
				{
					
					setDSRDefinedColumnValue( extensionMap, szCol, szValue );

					Trace.logInfo("PluginUtils", "executeSave Column = "+szCol);
					// Never empty once setDSRDefinedColumnValue stored a value; when the value was
					// "---" and the map was empty, nothing is written.
					if (!extensionMap.isEmpty()) 
					{
						try 
						{
							
							HashMap updateMap = new HashMap();
							updateMap.put("AvctClassification", "avctUnit");
							updateMap.put("AvctOid", entityMap.get("AvctOid"));
							updateMap.put("AvctExtendedProperties",extensionMap);

							// The repository is updated once per matched MIB entry, each time with
							// the whole extension map.
							RepositoryHandler.getInstance().updateElement(updateMap);
						}
						catch (DSViewException e) 
						{
							Trace.logError("PluginUtils", "executeSave failed to save "+ szCol + " value "
									+ "to the database.");
						}
					}
				}
				
			}
		}
		
	}
	
	/**
	 * Finds the column name mapped to the given MIB object name (the map keys
	 * are compared with an appended "[0]" index).
	 * @param szObjectName
	 * @param mapColums
	 * @return the column name, or null if none matches
	 */
	public static String findColumnExtProperties(String szObjectName, Map mapColums)
	{
		String szKeyCol, szValueCol, szCol = null;
		
		
		Iterator itCol = mapColums.entrySet().iterator();
		while(itCol.hasNext())
		{
			Map.Entry entryCol = (Map.Entry)itCol.next();
			szKeyCol = (String)entryCol.getKey();
			szValueCol = (String)entryCol.getValue();
			// MIB results come back keyed with the scalar index, so "name" in the column map
			// matches "name[0]" ignoring case; with several matches the last one wins.
			if(szObjectName.equalsIgnoreCase(szKeyCol+"[0]"))
			{
				szCol = szValueCol;
			}
		}
	
		return szCol;
	}
	
	
	public static MibMap getMibValues(HashSet mibValueSet, Map entityMap)
	{
		PluginAsmpConnection conn = new PluginAsmpConnection();
		MibMap mibMapTable = null;

		try 
		{
			// A failed open is only logged; the get below still runs and its failure yields null.
			conn.openConnection(entityMap);

		} 
		catch(Exception ex) 
		{
			Trace.logError("apcIpduPlugin", "UnknownHostException called", ex);
		}

		try 
		{
			AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
			// Only SnmpOperationException is caught here; other exceptions from the get propagate
			// after the connection is closed.
			mibMapTable = ama.get(mibValueSet);
		}
		catch(SnmpOperationException soe)
		{
			Trace.logInfo("apcIpduPlugin", "pluginUtils: getMibValues called "+soe.getMessage());
		}
		finally 
		{
			try 
			{
				// Closing runs even when the open failed, and close errors are only logged.
				conn.closeConnection();
			}
			catch (Exception ex) 
			{
				Trace.logError("apcIpduPlugin", "Error closing AMA ", ex);
			}
		} 
		
		// Null when the get failed, which callers treat as nothing to save.
		return mibMapTable;
	}

}
