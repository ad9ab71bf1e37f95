/*
 * Answers DSView status requests for PDU units by asking the unit's NMM "Status" feature and
 * flattening the result into a map keyed by connection path. Keys start at "avctRoot" and append
 * "|port,type,id" for each hop. A PDU target adds one entry for itself and one for each cascaded
 * outlet, while any other target adds a single entry. Unit requests build the unit from the entity
 * map itself. Trap requests first fill a missing "AvctAddress" from the agent address and then
 * build the unit from the nested "AvctUnit" map. Session disconnects go to the NMM "Session"
 * feature; session listing and trap configuration return nothing useful.
 */
package com.valtarex.genericPduPlugin;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.SessionFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.StatusFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.ConnectionStatus;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.UnitStatus;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class genericPduPluginFaultManagementInterface implements FaultManagementInterface,
																DSViewConstantsInterface
{
	public static final String TRACE_CONTEXT = "genericPduPluginFaultManagementInterface";
    private genericPduPlugin m_genericPduPlugin;
    private static int m_StatusCounter = 0;

    /**
     * No trap is offered for configuration; callers receive null, not an empty list.
     */
    public List getConfigurableTraps( Map controllerMap )
	{
		return null;
	}
	
	/**
	 * Intentionally empty, so any trap configuration passed in is discarded.
	 */
	public void configureTraps( Map controllerMap, List trapConfigList )
	{
	}
	
    public genericPduPluginFaultManagementInterface(genericPduPlugin genericPduPlugin) {
        m_genericPduPlugin = genericPduPlugin;
    }

    /**
     * The classification selects the branch: "avctUnit" and "avctTrap" fill the map, while any
     * other value returns it empty. Failures are logged and rethrown as DSViewException with the
     * original exception as cause.
     */
    public Map getStatusInformation( Map entityMap ) throws DSViewException
    {
        Map mapStatusData = new HashMap();		// this will be the outlet status map returned
        List outlets = Collections.EMPTY_LIST;
        // The classification must be present, because a null value throws NullPointerException at
        // the equals check below, outside the try blocks.
        String szClassification = (String)entityMap.get( "AvctClassification" );
		Integer nSpecificId = (Integer)entityMap.get( "AvctSpecificId" );
        
		if( szClassification.equals("avctUnit"))
		{
			try
			{
				// get the unit Status if it's a request for some Unit
				Unit unit = new Unit(entityMap);
				StatusFeatureInterface sfi = (StatusFeatureInterface)unit.getNmm().getFeatureInterface("Status");
				UnitStatus unitStatus = sfi.getStatusInformation(unit);

				// setup data in statusMap as required by DSView
				mapStatusData.put("avctRoot", buildStatusMap("avctResponding", null, "avctOn"));
				for(ConnectionStatus cs : unitStatus.getConnectionStatusList())
				{
					UnitStatus tgtStatus = cs.getTargetStatus();
					// The category is compared case-insensitively; a null category throws, and the
					// generic catch turns that into a DSViewException.
					if(tgtStatus.getCategory().equalsIgnoreCase("avctCategoryPdu"))
					{
						// PDU with possible out connectors
						addPduStatus(cs, mapStatusData);
					}
					else
					{
						// for each connector add map with its status
						addSingleLevelOutlet(cs, mapStatusData);
					}
				}
			}
			catch(NmmOperationException noe)
			{
				Trace.logError(TRACE_CONTEXT, "getStatusInformation - sfi", noe);
				throw new DSViewException(noe.getMessage(), noe);
			}
			catch(Exception e)
			{
                // This catches runtime failures such as a missing map value or a failed cast, and
                // wraps them the same way as NMM errors.
                Trace.logError(TRACE_CONTEXT, "getStatusInformation - getMibData", e);
                throw new DSViewException(e.getMessage(), e);
			}
		}
		else if( szClassification.equals("avctTrap"))
		{
        	    // A trap with no specific id produces an empty status map.
        	    if (nSpecificId != null)
            {
                String ipAddress = (String)entityMap.get("AvctAddress");
                if (ipAddress == null) // fall back to the agent address
                {
                    ipAddress = (String)entityMap.get("AvctAgentAddress");
                    // This writes the fallback into the caller's entityMap, so the change is
                    // visible after the call returns.
                    entityMap.put("AvctAddress", ipAddress);
                }
				try
				{
					// get the Unit from the entityMap
					Map unitMap = (Map)entityMap.get("AvctUnit");
					// The unit comes from the nested "AvctUnit" map rather than from the trap
					// entity map.
					Unit unit = new Unit(unitMap);
					StatusFeatureInterface sfi = (StatusFeatureInterface)unit.getNmm().getFeatureInterface("Status");
					UnitStatus unitStatus = sfi.getStatusInformation(unit);

					// setup data in statusMap as required by DSView
					mapStatusData.put("avctRoot", buildStatusMap("avctResponding", null, "avctOn"));
					for(ConnectionStatus cs : unitStatus.getConnectionStatusList())
					{
						UnitStatus tgtStatus = cs.getTargetStatus();
						if(tgtStatus.getCategory().equalsIgnoreCase("avctCategoryPdu"))
						{
							// PDU with possible out connectors
							addPduStatus(cs, mapStatusData);
						}
						else
						{
							// for each connector add map with its status
							addSingleLevelOutlet(cs, mapStatusData);
						}
					}
				}
				catch(NmmOperationException noe)
				{
					Trace.logError(TRACE_CONTEXT, "getStatusInformation - sfi", noe);
					throw new DSViewException(noe.getMessage(), noe);
				}
				catch(Exception e)
				{
					Trace.logError(TRACE_CONTEXT, "getStatusInformation - getMibData", e);
					throw new DSViewException(e.getMessage(), e);
				}
            }
		}
         return mapStatusData;
    }

    protected void addSingleLevelOutlet(ConnectionStatus cs, Map statusMap)
    {
    	// for each connector, add map with its status
    	UnitStatus tgtStatus = cs.getTargetStatus();
    	// Example: port 3, connection type X and id 7 give the key "avctRoot|3,X,7", whose power
    	// status comes from that connection.
    	statusMap.put("avctRoot" + "|" + cs.getPort() + "," +
    			cs.getConnectionType() +  "," + cs.getConnectionID(),
    			buildStatusMap("avctResponding", null, cs.getPowerStatusString()));
    }
    
    /**
     * The PDU's own entry is always marked "avctOn". For example, PDU port 2, type X, id 1 with a
     * cascaded outlet at port 5, type Y, id 4 gives "avctRoot|2,X,1" and "avctRoot|2,X,1|5,Y,4".
     */
    protected void addPduStatus(ConnectionStatus cs, Map statusMap)
    {
		// add the map for first level connection itself first
    	statusMap.put("avctRoot" + "|" + cs.getPort() + "," +
    			cs.getConnectionType() +  "," + cs.getConnectionID(),
    			buildStatusMap("avctResponding", null, "avctOn"));
    	
    	// then add any cascaded outlets of the target status
    	UnitStatus cascadeStatus = cs.getTargetStatus();
    	for(ConnectionStatus tgtCs : cascadeStatus.getConnectionStatusList())
    	{
    		statusMap.put("avctRoot" + "|" + cs.getPort() + "," +
        			cs.getConnectionType() +  "," + cs.getConnectionID() + "|" +
        			tgtCs.getPort() + "," + tgtCs.getConnectionType() + "," + tgtCs.getConnectionID(),
        			buildStatusMap("avctResponding", null, tgtCs.getPowerStatusString()));
    	}
    }
    
    /**
     * Every caller here passes null for the session status map, so "avctSessionStatus" is always
     * stored as null.
     */
    protected Map buildStatusMap( String szOperationalStatus, Map mapSessionStatusByType, String szPowerStatus )
    {
        Map map = new HashMap();
        map.put( "AvctOperationalStatus", szOperationalStatus );
        map.put("avctSessionStatus", mapSessionStatusByType);
        map.put( "AvctPowerStatus", szPowerStatus );
        return map;
    }

    /**
     * Always returns an empty session list under "AvctList", without querying the device.
     */
    public Map getSessionInformation( Map controllerMap, Map entityMap ) throws DSViewException
    {
        Map sessionData = new HashMap();
        List listSessions = new ArrayList();
        sessionData.put( "AvctList", listSessions );
        return sessionData;
    }
    
    /**
     * The unit is built from controllerMap; targetMap is not used, and null is passed as the
     * Session feature's second argument.
     */
    public void disconnectSession(Map controllerMap, Map targetMap, Map sessionMap)
        throws DSViewException
    {
		try
		{
			Unit unit = new Unit(controllerMap);
			SessionFeatureInterface sfi = (SessionFeatureInterface)unit.getNmm().getFeatureInterface("Session");
			sfi.disconnectSession(unit, null, sessionMap);
		}
		catch( NmmOperationException noe )
		{
			Trace.logError( TRACE_CONTEXT, "disconnectSession - sfi", noe );
			throw new DSViewException( noe.getMessage(), noe );
		}
    }
    
	public Map getStatusInformation(Map entityMap, List connList) throws DSViewException
	{
		// not supported
		throw new DSViewException(1005);
	}

}
