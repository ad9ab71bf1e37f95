/*
 * Keeps one process-wide set of lookup tables from id values to Nmm objects. addNmm loads a file
 * through NmmFactory and indexes the result by its aidp, snmp, dsview and nmmApiType ids. The find
 * methods read those tables back and throw NmmOperationException when nothing matches. Each table
 * maps one id value to one Nmm, so a later file with the same id replaces the earlier entry.
 */
package com.valtarex.genericPduPlugin.services;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A service that returns NMMs based on context information about the unit
 */
public class NmmService
{
    private static NmmService thisInstance = null;
    
    /**
     * Keyed by snmp id and read by findNmmBySysObjId.
     */
    private Map m_mapNmmsSysIdType  = Collections.synchronizedMap (new HashMap());
    /**
     * Keyed by aidp id; it is also the source of getIds.
     */
    private Map m_mapNmmsAidpType = Collections.synchronizedMap (new HashMap());
    private Map m_mapNmmsDSviewType   = Collections.synchronizedMap (new HashMap());
    /**
     * Keyed by nmmApiType id and read by findNmmByEntityType.
     */
    private Map m_mapNmmsCreateType   = Collections.synchronizedMap (new HashMap());
    
    private NmmService()
    {
    }
    
    public static NmmService getInstance() {
        if (thisInstance == null) {
            thisInstance = new NmmService();
        }

        return thisInstance;
    }

    public void setBaseDirectory( String dir ) {
        // Changes the static base path in NmmFactory, so it affects every later load made through
        // the factory.
        NmmFactory.setBasePath( dir );
    }

    public void addNmm( String fileName ) throws NmmOperationException {
        Nmm nmm = NmmFactory.createNmm( fileName );
        if( nmm != null ) {
            // Only the first id of each type is indexed, and a null or empty aidp or snmp id
            // leaves the Nmm out of that table.
            if (nmm.getId(Nmm.ID_TYPE_AIDP)!=null && !nmm.getId(Nmm.ID_TYPE_AIDP).toString().equals("")) {
                m_mapNmmsAidpType.put( nmm.getId(Nmm.ID_TYPE_AIDP), nmm );
            }
            // The dsview and nmmApiType ids are stored without the null or empty check used for
            // aidp and snmp.
            m_mapNmmsDSviewType.put( nmm.getId(Nmm.ID_TYPE_DSVIEW), nmm );
            if (nmm.getId(Nmm.ID_TYPE_SNMP)!=null && !nmm.getId(Nmm.ID_TYPE_SNMP).toString().equals("")) {
                m_mapNmmsSysIdType.put( nmm.getId(Nmm.ID_TYPE_SNMP), nmm );
            }
            m_mapNmmsCreateType.put( nmm.getId(Nmm.ID_TYPE_DSVIEW_API), nmm);
        }
    }
    
    public Nmm findNmmByEntityType( String type ) throws NmmOperationException {
        Nmm nmm = (Nmm)m_mapNmmsCreateType.get( type );
        if( nmm == null ) {
            throw new NmmOperationException( "findNmmByEntityType: nmm for type " + type + " not found." );
        }
        return nmm;
    }
    
    public Nmm findNmmByAidpType(String type) throws NmmOperationException {
        Nmm nmm = (Nmm) m_mapNmmsAidpType.get(type);
        if( nmm == null ) {
            throw new NmmOperationException( "findNmmByAidpType: nmm for type " + type + " not found." );
        }
    	return nmm;
    }
    
    public Nmm findNmmBySysObjId(String type) throws NmmOperationException {
        Nmm nmm = (Nmm) m_mapNmmsSysIdType.get(type);
        if( nmm == null ) {
            throw new NmmOperationException( "findNmmBySysObjId: nmm for type " + type + " not found." );
        }
    	return nmm;
    }
    
    public Set getIds(String type) {
    	// Only the aidp type is supported, and it returns the map's live key set, so later addNmm
    	// calls show up in it; any other type gets a new empty set.
    	if(type.equals(Nmm.ID_TYPE_AIDP)) {
    		return m_mapNmmsAidpType.keySet();
    	}
    	
    	return new HashSet();
    }
}
