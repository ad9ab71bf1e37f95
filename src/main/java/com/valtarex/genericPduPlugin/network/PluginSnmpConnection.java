package com.valtarex.genericPduPlugin.network;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.utils.PluginGlobalProperties;
import com.valtarex.genericPduPlugin.utils.PluginProperties;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.AbstractMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpHelper;
import com.valtarex.protocols.snmp.SnmpMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.SnmpPeer;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Set;

/**
 * The Snmp session for communication to the SNMP agent
 */
public class PluginSnmpConnection implements PluginNetConnection
{
    /**
     * Trace context used by the log calls in this class, though some failure logs use a different
     * context string.
     */
    public static final String TRACE_CONTEXT = "PluginSnmpSession";
    
    	
    /**
     * The Address of the machine we are connecting to using Snmp
     */
	private String m_szAddress;
	
	 /**
     * The community name we are connecting to using
     */
	private String m_community;
  /**
     * The Write community name we are connecting to using
     */
	private String m_writeCommunity;
	/**
	 * The SNMP Peer for communication to the remote node
	 */
	private SnmpPeer m_snmpPeer = null;
	
	private AbstractMibAccess m_amaMibAccess = null;
	
	/**
     * Global plugin properties
     */
       protected static PluginProperties m_glbProps;		
	/**
	 * Constructor; fetches the global plugin properties.
	 */
	public PluginSnmpConnection() 
	{						
        m_glbProps = PluginGlobalProperties.getInstance();
	}
	
	
	/**
	 * Initializes the SNMP Peer and checks for the information SNMP session is
	 * using.
	 * 
	 * @param entityMap
	 * 
	 * @throws UnknownHostException
	 * @throws IOException
	 * @throws Exception
	 * @throws NmmOperationException
	 */
	public void openConnection(Map entityMap) throws UnknownHostException, IOException, Exception, NmmOperationException 
	{
		
		// Does nothing if a peer or MIB access already exists, so a second call with a different
		// map keeps the first address and credentials.
		if (m_snmpPeer == null && m_amaMibAccess == null) 
		{
			// The entity map must hold the target address under the key AvctAddress; without it an
			// UnknownHostException is thrown before anything else is set.
			m_szAddress = (String) entityMap.get("AvctAddress");
			if (m_szAddress == null) 
			{
				Trace.logError(TRACE_CONTEXT, "IP Address not found in entity map.");
				throw new java.net.UnknownHostException();
			}
			
			m_community = Unit.getReadCommunity(entityMap);
            m_writeCommunity = Unit.getWriteCommunity(entityMap);
			
			try
			{
			m_snmpPeer = new SnmpPeer(InetAddress.getByName(m_szAddress));
			// Two retries with a 20000 ms timeout mean one request can block for about 60 seconds
			// before failing.
			m_snmpPeer.setRetryCount(2);
			m_snmpPeer.setTimeout(20000);
			m_snmpPeer.setCommunity(m_community);
      m_snmpPeer.setWriteCommunity(m_writeCommunity);
      
      Trace.logInfo(TRACE_CONTEXT, "openConnection IP Address in entity map: " + m_szAddress);
      // Only logs whether each community is null, never its value.
      Trace.logInfo(TRACE_CONTEXT, "openConnection R Community in entity map: " + (m_community == null ? "null" : "*****"));
      Trace.logInfo(TRACE_CONTEXT, "openConnection W  Community in entity map: " + (m_writeCommunity == null ? "null" : "*****"));
			
			 // Setting the SNMP V3 values in SnmpPeer for V3.
            
                        String snmpVersion = Unit.getSNMPversion(entityMap);
                        // Only the exact text SNMPv3, in any case, selects v3; any other value,
                        // null included, falls back to v1.
                        if("SNMPv3".equalsIgnoreCase(snmpVersion))
                        {
                                updateSNMPv3PeerValues(entityMap);
                        }
                        else
                        {
                                m_snmpPeer.setSnmpVersion(SnmpPeer.enumSNMPversion.v1);
                        }
      
      // Built last, so it wraps the peer only after the version and credentials have been set.
      m_amaMibAccess =  new SnmpMibAccess(m_snmpPeer);
			}catch(Exception ex)
			{
				Trace.logError(TRACE_CONTEXT, "Exception caught", ex);
				Trace.logError(TRACE_CONTEXT, "Failed to create a session for szAddress="+m_szAddress);
				throw new NmmOperationException();
			}
		}
		
		return ;
	}

       /**
         * Initializes the SNMP Peer and checks for the information SNMP session is
         * using.
         *
         * @param Unit
         *            object
         *
         * @throws UnknownHostException
         * @throws IOException
         * @throws Exception
         * @throws NmmOperationException
         */
        public void openConnection(Unit unit) throws UnknownHostException, IOException, Exception, NmmOperationException
        {
                try
                {
                        // Unlike the map overload, this one always rebuilds the peer, replacing
                        // any earlier connection.
                        m_szAddress = unit.getIpAddress();
                        m_community = unit.getReadCommunity();
                        m_writeCommunity = unit.getWriteCommunity();

                        m_snmpPeer = new SnmpPeer(InetAddress.getByName(m_szAddress));
                        m_snmpPeer.setRetryCount(2);
                        m_snmpPeer.setTimeout(20000);
                        m_snmpPeer.setCommunity(m_community);
                        m_snmpPeer.setWriteCommunity(m_writeCommunity);

                        Trace.logInfo(TRACE_CONTEXT, "openConnection IP Address in entity map: " + m_szAddress);
                        Trace.logInfo(TRACE_CONTEXT, "openConnection R Community in entity map: " + (m_community == null ? "null" : "*****"));
                        Trace.logInfo(TRACE_CONTEXT, "openConnection W  Community in entity map: " + (m_writeCommunity == null ? "null" : "*****"));

                         // Setting the SNMP V3 values in SnmpPeer for V3.

			String snmpVersion = unit.getSNMPversion();
                        if("SNMPv3".equalsIgnoreCase(snmpVersion))
			{
                                Map entityMap = unit.getEntityMap();
                                updateSNMPv3PeerValues(entityMap);
			}
			else
			{
                        	m_snmpPeer.setSnmpVersion(SnmpPeer.enumSNMPversion.v1);
			}                
			// A failed call may leave a new peer in place while the MIB access still belongs to
			// the earlier one.
			m_amaMibAccess =  new SnmpMibAccess(m_snmpPeer);
                        return;
                }
                catch(Exception ex)
                {
                        Trace.logError("ApplianceSnmpSession", "Failed to construct, secure session could not be established");
                        throw new NmmOperationException();
                }
        }
        
    	 /**
	    * {@inheritDoc}
	    **/
	    public void closeConnection() throws UnknownHostException, IOException, Exception
       {
       
       // Only drops the references; nothing is sent to the agent and no socket is closed here.
       if (m_amaMibAccess != null) 
		 {
	        m_amaMibAccess = null;
		 }

			if (m_snmpPeer != null) 
			{
				m_snmpPeer = null;
			}
	    
       }
       
       /**
        * {@inheritDoc}
        *
        * @return A valid IP address for this host
        */
	   public String getHostAddress()
	   {
		   String szIpAddress = "0.0.0.0";
		   try
		   {
			   InetAddress addr = InetAddress.getLocalHost();
			   addr.getAddress();
			   addr.getHostName();
			   // Returns the local machine's address, not the address of the SNMP peer.
			   szIpAddress = addr.getHostAddress();
		   } catch(UnknownHostException unknownHostException) 
		   {
		   } 
		   return szIpAddress;
	   }
           
         public PluginSnmpConnection(Unit unit)throws NmmOperationException
        {
                try
                {
                        m_szAddress = unit.getIpAddress();
                        // Always uses the read community "public" and sets no write community, so
                        // the write community is logged as null.
                        m_community = "public";

                        m_snmpPeer = new SnmpPeer(InetAddress.getByName(m_szAddress));
                        m_snmpPeer.setRetryCount(2);
                        m_snmpPeer.setTimeout(20000);
                        m_snmpPeer.setCommunity(m_community);

                        Trace.logInfo(TRACE_CONTEXT, "PluginSnmpConnection IP Address in entity map: " + m_szAddress);
                        Trace.logInfo(TRACE_CONTEXT, "PluginSnmpConnection R Community in entity map: " + m_community);
                        Trace.logInfo(TRACE_CONTEXT, "PluginSnmpConnection W  Community in entity map: " + m_writeCommunity);

                         // Setting the SNMP V3 values in SnmpPeer for V3.

			String snmpVersion = unit.getSNMPversion();
                        // With v3, the v3 settings are taken from the unit's entity map and the
                        // community only matters for v1.
                        if("SNMPv3".equalsIgnoreCase(snmpVersion))
			{
                                Map entityMap = unit.getEntityMap();
                                updateSNMPv3PeerValues(entityMap);
			}
			else
			{
                        	m_snmpPeer.setSnmpVersion(SnmpPeer.enumSNMPversion.v1);
			}

                        m_amaMibAccess =  new SnmpMibAccess(m_snmpPeer);
                        return;
                }
                catch(Exception ex)
                {
                        Trace.logError("ApplianceSnmpSession", "Failed to construct, secure session could not be established");
                        throw new NmmOperationException();
                }
        }


	
	/**
	 * Does a get operation using SNMP operation
	 * 
	 * 
	 * @param vbList
	 * 
	 * @return SnmpResponse
	 */
	public SnmpResponse get(VarBindList vbList) 
	{
		SnmpResponse response = null;
		if (m_snmpPeer != null) 
		{
			// Returns null, not an error, when no connection is open; callers must check for it.
			response = SnmpHelper.get(vbList, m_snmpPeer);
		}
		return response;
	}
	
	
	/**
	 * Does a get operation using SNMP operation specific to VarBind class
	 * 
	 * 
	 * @param vb
	 * 
	 * @return SnmpResponse
	 */
	public SnmpResponse get(VarBind vb) 
	{
		SnmpResponse response = null;
		if (m_snmpPeer != null) 
		{
			response = SnmpHelper.get(vb, m_snmpPeer);
		}
		return response;
	}
	
	
	/**
	 * Does a getNext operation using SNMP operation
	 * 
	 * 
	 * @param vb
	 * 
	 * @return SnmpResponse
	 */
	public SnmpResponse getNext(VarBind vb) 
	{
		SnmpResponse response = null;
		if (m_snmpPeer != null) 
		{
			response = SnmpHelper.getNext(vb, m_snmpPeer);
		}
		return response;
	}
	
	
	/**
	 * Gets the values of the given set of object names.
	 * 
	 * @param setOfNames
	 * 
	 * @return MibMap
	 * 
	 * @throws SnmpOperationException
	 */
	public MibMap get(Set setOfNames) throws SnmpOperationException 
	{
		MibMap mibMap = null;
	    if (m_amaMibAccess != null) 
	    {
	        // Returns null when the connection is closed, the same as when no values are found.
	        mibMap = m_amaMibAccess.get(setOfNames);
	    }
	      
	    return mibMap;
	}
	
	    /**
	     * Returns the object given by the object ID.
	     * 
	     * 
	     * @param szObjectName
	     *            The name of the object to retrieve.
	     * 
	     * @return The object, as an Object. Could be String, Integer, Timestamp,
	     *         OctetString, etc.
	     * 
	     * @throws SnmpOperationException If the OID could not be retrieved.
	     */
	    public Object get(String szObjectName) throws SnmpOperationException
	    {
	        Object object = null;
	        if (m_amaMibAccess != null) 
	        {
	          // Returns null when no MIB access exists, so null does not mean the object is
	          // missing on the agent.
	          object = m_amaMibAccess.get(szObjectName);
	        }

	        return object;
	    }
	    /**
	     * Gets the address of the remote peer.
	     * 
	     * 
	     * @return The string representing the IP address of the peer.
	     */
	    public String getAddress() 
	    {
	      return m_szAddress;
	    }
	    
	    public AbstractMibAccess getMibAccess() 
	    {
	      return m_amaMibAccess;
	    }

	    /**
	     * Cleans up the session.
	     */
	    public void cleanup() 
	    {
	      // Same as closeConnection: the references are dropped and nothing is sent to the agent.
	      if (m_amaMibAccess != null) 
	      {
	        m_amaMibAccess = null;
	        }
	
	      if (m_snmpPeer != null) 
	      {
	        m_snmpPeer = null;
	      }
	    }
	    
	    // Updating the SNMPPeer values for SNMPV3 support
        private void updateSNMPv3PeerValues(Map entityMap)
        {
			//Setting the snmp version
			m_snmpPeer.setSnmpVersion(SnmpPeer.enumSNMPversion.v3);

			//Setting the auth password.
			m_snmpPeer.setV3AuthPassword(Unit.getAuthPassword(entityMap));

			//Setting the auth type
			String authProtocol = Unit.getAuthProtocol(entityMap);
			// Protocol names match in any case; any other value leaves the peer's earlier auth
			// type unchanged.
			if("SHA".equalsIgnoreCase(authProtocol))
			{
				m_snmpPeer.setV3AuthType(SnmpPeer.enumSNMPv3AuthType.SHA);
			}
			else if("MD5".equalsIgnoreCase(authProtocol))
			{
				m_snmpPeer.setV3AuthType(SnmpPeer.enumSNMPv3AuthType.MD5);
			}


			//Setting the Priv password.
			m_snmpPeer.setV3PrivPassword(Unit.getPrivPassword(entityMap));

			//setting the Priv Algorithm
			String privProtocol = Unit.getPrivProtocol(entityMap);

			// An unknown privacy name, null included, leaves the peer's privacy type unchanged.
			if("DES".equalsIgnoreCase(privProtocol))
			{
				m_snmpPeer.setV3PrivType(SnmpPeer.enumSNMPv3PrivType.DES);
			}
			else if("AES_128".equalsIgnoreCase(privProtocol))
			{
				m_snmpPeer.setV3PrivType(SnmpPeer.enumSNMPv3PrivType.AES_128);
			}
			else if("AES_192".equalsIgnoreCase(privProtocol))
			{
				m_snmpPeer.setV3PrivType(SnmpPeer.enumSNMPv3PrivType.AES_192);
			}
			else if("AES_256".equalsIgnoreCase(privProtocol))
			{
				m_snmpPeer.setV3PrivType(SnmpPeer.enumSNMPv3PrivType.AES_256);
			}



			//Setting the security Level
			String securityLevel = Unit.getSecurityLevel(entityMap);
			// An unknown level leaves the peer's default security level in place.
			if("authNoPriv".equalsIgnoreCase(securityLevel))
			{
				m_snmpPeer.setV3SecurityLevel(SnmpPeer.enumSNMPv3SecurityLevel.authNoPriv);
			}
			else if("authPriv".equalsIgnoreCase(securityLevel))
			{
				m_snmpPeer.setV3SecurityLevel(SnmpPeer.enumSNMPv3SecurityLevel.authPriv);
			}
			else if("noAuthNoPriv".equalsIgnoreCase(securityLevel))
			{
				m_snmpPeer.setV3SecurityLevel(SnmpPeer.enumSNMPv3SecurityLevel.noAuthNoPriv);
			}


			//Setting the security name
			m_snmpPeer.setV3SecurityName(Unit.getUserName(entityMap));

			//Setting the user name
			m_snmpPeer.setV3UserName(Unit.getUserName(entityMap));
        }

}
