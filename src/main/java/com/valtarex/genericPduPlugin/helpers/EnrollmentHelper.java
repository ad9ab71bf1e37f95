/*
 * Carries out enrollment steps against one PDU described by an entity map. The constructor reads
 * the address, name and OID from the map and wraps the map in a Unit, and every operation works
 * from those fields. Security mode and trap destination are delegated to operations of the NMM's
 * Enrollment feature. Certificates are installed or cleared over an ADSAP2 client borrowed from a
 * pool, and afterwards both the ADSAP2 and ASMP pool entries for the address are cleared. The
 * local host is removed from the unit's auth-server MIB table over ASMP. setCertificates returns a
 * certificate and key map that callers can pass back through updateCerts.
 */
package com.valtarex.genericPduPlugin.helpers;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.UtilityService;
import com.valtarex.genericPduPlugin.network.PluginAsmpConnection;
import com.valtarex.genericPduPlugin.nmms.interfaces.EnrollmentFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.EnrollmentOperationInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.utils.GlobalPropertiesInterface;
import com.valtarex.genericPduPlugin.utils.PluginGlobalProperties;
import com.valtarex.genericPduPlugin.utils.PluginProperties;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.protocols.adsap2.Adsap2Client;
import com.valtarex.protocols.adsap2.Adsap2ConnectionPool;
import com.valtarex.protocols.adsap2.Adsap2Key;
import com.valtarex.protocols.adsap2.Adsap2StatusReply;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class EnrollmentHelper implements GlobalPropertiesInterface
{
    private static final String TRACE_CONTEXT = "EnrollmentHelper";

    public static final Integer TRUSTALL_VALUE = new Integer(1);

    public static final Integer SECURE_VALUE = new Integer(2);

    /**
     * m_ipAddress comes from "AvctAddress". It is the ADSAP2 key address, the key used when
     * clearing the pools, and the address named in error messages.
     */
    protected String m_ipAddress, 
                     m_szUnusedAddress = null,
                     m_unitName;

    protected boolean m_bSecure;

    protected DSViewInterface m_dsIface;

    protected Long m_unitOid;

    /**
     * Kept so clearAuthServers can open an ASMP connection from it and getApplianceCert can look
     * up the unit certificate.
     */
    protected Map m_entityMap;

    /**
     * Built from the same entity map. Enrollment operations act on it, and updateCerts changes its
     * certificates.
     */
    protected Unit m_unit;
    
    /**
     * Static and shared by every instance, yet each constructor assigns it again from
     * PluginGlobalProperties.getInstance().
     */
    private static PluginProperties m_glbProps;

    /**
     * Private, so every instance is created from an entity map and has its fields filled.
     */
    private EnrollmentHelper()
    {
    }

    public EnrollmentHelper(DSViewInterface iface, Map entityMap, boolean bSecure) throws NmmOperationException
    {
        m_dsIface = iface;
        // These casts throw ClassCastException if a key holds a value of another type. A missing
        // key leaves the field null.
        m_ipAddress = (String) entityMap.get("AvctAddress");
        m_unitName = (String) entityMap.get("AvctName");
        m_unitOid = (Long) entityMap.get("AvctOid");
        m_bSecure = bSecure;
        m_entityMap = entityMap;
        m_unit = new Unit(entityMap);
        m_glbProps = PluginGlobalProperties.getInstance();
    }

    /**
     * The secure flag defaults to false.
     */
    public EnrollmentHelper(DSViewInterface iface, Map entityMap) throws NmmOperationException
    {
        this(iface, entityMap, false);
    }
    
    public void updateCerts(Map certsMap)
    {
        m_unit.updateCerts(certsMap);
    }

    /**
     * Looks up the "Enrollment" feature on the unit's NMM and its SecureModeOperation, then calls
     * enroll with the flag and the operation's properties. If the feature or the operation is
     * missing, a DSViewException naming the address is thrown.
     */
    public void setSecurityMode(boolean bSecure) throws DSViewException, NmmOperationException
    {
        EnrollmentFeatureInterface efi =
                (EnrollmentFeatureInterface) m_unit.getNmm().getFeatureInterface("Enrollment");

        if (efi != null)
        {
            EnrollmentOperationInterface eoi = efi.getOperation("SecureModeOperation");
            Properties props = efi.getOperationProperties("SecureModeOperation");
            if (eoi != null)
            {
                eoi.enroll(m_unit, bSecure, props);
            }
            else
            {
                throw new DSViewException("Unable to find set security mode for " + m_ipAddress);
            }
        }
        else
        {
            throw new DSViewException("Unable to find Enrollment interface for " + m_ipAddress);
        }
    }
    
    /**
     * Generates a fresh key pair and a certificate for the unit name signed by the utility
     * service. It then connects over ADSAP2 with the DSView global key, the global certificate and
     * the global appliance certificate, and sends the new pair. The map it returns holds the
     * certificate and key under "AvctUnitCertificate" and "AvctUnitCertificatePrivateKey".
     */
    public Map setCertificates() throws DSViewException
    {
        Map retMap = new HashMap();

        DSViewCertHelper certHelper = new DSViewCertHelper();
        X509Certificate x509GlobalDSViewCert = certHelper.getDSViewGlobalCertificate();
        PrivateKey dsviewGlobalPrivateKey = certHelper.getDSViewGlobalPrivateKey();

        UtilityService utilService = m_dsIface.getUtilityService();
        KeyPair keyPair = utilService.generateKeyPair();
        X509Certificate x509ApplianceCertificate = utilService.generateSignedCertificate(
                m_unitName, keyPair, null);
        PrivateKey privateApplianceKey = keyPair.getPrivate();

        boolean bForceAuthServer = true;

        Adsap2Key adsap2Key =
                new Adsap2Key(m_ipAddress, dsviewGlobalPrivateKey, x509GlobalDSViewCert,
                        DSViewCertHelper.getGlobalDSViewApplianceCertificate());

        Adsap2Client adsap2Client = null;
        Adsap2StatusReply reply = null;

        try
        {
            // The -1 never survives, because both branches below overwrite it.
            int nStatus = -1;
            
            // With UseUserNamePassword set, nothing is sent to the unit and the status counts as
            // 0. The newly generated certificate and key are then returned unchanged.
            if (!m_glbProps.getBoolean("UseUserNamePassword", false))
            {
                adsap2Client =
                        (Adsap2Client) Adsap2ConnectionPool.getInstance().borrowObject(adsap2Key);
                reply =
                        adsap2Client.setCertificates(certHelper.getDSViewCertificate(),
                                x509ApplianceCertificate, privateApplianceKey);
                nStatus = reply.getStatus();
            }
            else
            {
                nStatus = 0;
            }

            // 0 = success, 260 = unit is in TrustAll mode
            if (nStatus != 0
                    && nStatus != 260)
            {
                // The DSViewException thrown here is inside the try, so the last catch below
                // catches it again, logs a second message and rethrows it wrapped. For example,
                // status 5 logs "[5]" and the caller gets a wrapped exception.
                Trace.logInfo(TRACE_CONTEXT, "Unable to set certificate. [" + nStatus + "]");
                throw new DSViewException();
            }
            else if (nStatus == 260)
            {
                Trace.logInfo(TRACE_CONTEXT, "Unit [" + m_unitName + "] in TrustAll Mode");

                // In TrustAll mode the unit keeps the global appliance credentials, so those
                // replace the generated pair in the returned map.
                x509ApplianceCertificate = DSViewCertHelper.getGlobalDSViewApplianceCertificate();
                privateApplianceKey = DSViewCertHelper.getGlobalDSViewAppliancePrivateKey();

                bForceAuthServer = false;
            }

            retMap.put("AvctUnitCertificate", x509ApplianceCertificate);
            retMap.put("AvctUnitCertificatePrivateKey", privateApplianceKey);
        }
        catch (IOException ioException)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to set certificate.");
            throw new DSViewException(ioException);
        }
        catch (ExceptionRequestFailed erfException)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to set certificate.");
            throw new DSViewException(erfException);
        }
        catch (Exception e)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to set certificate.");
            throw new DSViewException(e);
        }
        finally
        {
            try
            {
                // Runs even when no client was borrowed. A failure here is only logged, so it
                // cannot replace an exception already propagating from the try.
                Adsap2ConnectionPool.getInstance().returnObject(adsap2Key, adsap2Client);
            }
            catch (Exception e)
            {
                Trace.logError(TRACE_CONTEXT, "Unable to return ADSAP2 Connection to pool");
            }

            // Pool entries for this address are cleared on every exit path, whether the call
            // succeeded or failed.
            Adsap2ConnectionPool.clearByAddress(m_ipAddress);
            AsmpConnectionPool.clearByAddress(m_ipAddress);
        }

        return retMap;
        
    }

    /**
     * Same lookup as setSecurityMode, but for TrapDestinationOperation; bForce is passed as the
     * boolean to enroll.
     */
    public void setTrapDestination(boolean bForce) throws DSViewException, NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "Performing setTrapDestination() of operation.");

        EnrollmentFeatureInterface efi =
                (EnrollmentFeatureInterface) m_unit.getNmm().getFeatureInterface(
                        "Enrollment");

        if (efi != null)
        {
            EnrollmentOperationInterface eoi =
                    efi.getOperation("TrapDestinationOperation");
            Properties props = efi.getOperationProperties("TrapDestinationOperation");
            if (eoi != null)
            {
                eoi.enroll(m_unit, bForce, props);
            }
            else
            {
                throw new DSViewException("Unable to find set trap destination for "
                        + m_ipAddress);
            }
        }
        else
        {
            throw new DSViewException("Unable to find Enrollment interface for "
                    + m_ipAddress);
        }

    }

    /**
     * Authenticates with the DSView system certificate and key rather than the global ones. The
     * appliance certificate comes from getApplianceCert: the unit's own if the map holds one,
     * otherwise the global one. With UseUserNamePassword set, nothing is sent and the method
     * returns normally. Status 260 is accepted as well as 0, and any other status is rethrown
     * wrapped by the last catch.
     */
    public void clearCertificates() throws DSViewException
    {
        DSViewCertHelper certHelper = new DSViewCertHelper();
        X509Certificate dsviewSystemCert = certHelper.getDSViewCertificate();
        PrivateKey dsviewSystemPrivateKey = certHelper.getDSViewPrivateKey();

        boolean bForceAuthServer = true;

        Adsap2Key adsap2Key =
                new Adsap2Key(m_ipAddress, dsviewSystemPrivateKey, dsviewSystemCert,
                        getApplianceCert());

        Adsap2Client adsap2Client = null;
        Adsap2StatusReply reply = null;

        try
        {
            if (!m_glbProps.getBoolean("UseUserNamePassword", false))
            {
                adsap2Client =
                        (Adsap2Client) Adsap2ConnectionPool.getInstance().borrowObject(adsap2Key);
                reply = adsap2Client.clearCertificates();
                // 0 = success, 260 = unit is in TrustAll mode
                if (reply.getStatus() != 0 && reply.getStatus() != 260)
                {
                    Trace.logInfo(TRACE_CONTEXT, "Unable to clear certificate. [" + reply.getStatus() + "]");
                    throw new DSViewException();
                }
            }
        }
        catch (IOException ioException)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to clear certificate.");
            throw new DSViewException(ioException);
        }
        catch (ExceptionRequestFailed erfException)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to clear certificate.");
            throw new DSViewException(erfException);
        }
        catch (Exception e)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to clear certificate.");
            throw new DSViewException(e);
        }
        finally
        {
            try
            {
                Adsap2ConnectionPool.getInstance().returnObject(adsap2Key, adsap2Client);
            }
            catch (Exception e)
            {
                Trace.logError(TRACE_CONTEXT, "Unable to return ADSAP2 Connection to pool");
            }

            Adsap2ConnectionPool.clearByAddress(m_ipAddress);
            AsmpConnectionPool.clearByAddress(m_ipAddress);
        }

    }

    /**
     * Clears out the authorization servers from the PDU's mib. This only clears out an address if it
     * matches the host address of the ASMP connection.
     */
    public void clearAuthServers() throws DSViewException
    {
        // Column used while the MIB major version is below 4; its cells hold IpAddress values.
        String szAddressOid = "dsrAuthServerAddressTableIpAddress";
        
        //type IpAddress
        String szUnusedAddressValue = "0.0.0.0";
        
        //type InetAddress
        String szUnusedIPv6AddressValue = "0:0:0:0:0:0:0:0";

        PluginAsmpConnection conn = new PluginAsmpConnection();
        try
        {
            // The connection is closed in the finally block whatever happens after this point.
            conn.openConnection(m_entityMap);

            String szAuthServerAddress = conn.getHostAddress();
            // Resolved only to decide whether the replacement value is IPv4 or IPv6.
            InetAddress inetA = InetAddress.getByName(szAuthServerAddress);
            
            //Check if they expect IP or InetAddress
            AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
            Integer majorValue = (Integer)ama.get("dsrMibMajorVersion");
            Integer minorValue = (Integer)ama.get("dsrMibMinorVersion");
            
            // For example, major version 4 or higher switches to the InetAddress column, while 3
            // keeps the IpAddress column. A null version ends in the outer catch.
            if(majorValue.intValue() >= 4)
            {
                //new releases of mib use InetAddress instead of IP address
                szAddressOid = "dsrAuthServerAddressTableInetAddress";
            }
            
            // The "[]" suffix reads the whole column as a map from index suffix to value. Each key
            // is appended to the column name to address a single cell when writing.
            MibMap mm = (MibMap)(new AsmpMibAccess(conn.getAsmpSession())).get(szAddressOid + "[]");
            
            Map updateAuthServersMap = new HashMap();

            Iterator iter = mm.entrySet().iterator();
            while(iter.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry)iter.next();
                String szKey = (String)mapEntry.getKey();
                String szIpAddress = mapEntry.getValue().toString();
                Trace.logInfo(TRACE_CONTEXT, "AuthServerAddress["+szKey+"]=[" + szIpAddress+"]");
                if(szIpAddress.equals(szAuthServerAddress))
                {
                    Trace.logInfo(TRACE_CONTEXT, "Found address, clearing...");
                    if(inetA instanceof Inet6Address)
                    {
                        updateAuthServersMap.put(szAddressOid + szKey, szUnusedIPv6AddressValue);
                    }
                    else
                    {
                        if(szAddressOid.equals("dsrAuthServerAddressTableInetAddress"))
                        {
                            updateAuthServersMap.put(szAddressOid + szKey, szUnusedAddressValue);
                        }
                        else
                        {
                            updateAuthServersMap.put(szAddressOid + szKey, new IpAddress(szUnusedAddressValue));
                        }
                    }
                }
            }
            
            // The MIB is written only when at least one entry matched.
            if(updateAuthServersMap.size() > 0)
            {
                Trace.logInfo(TRACE_CONTEXT, "Making ["+updateAuthServersMap.size()+"] changes to the auth server table.");
                (new AsmpMibAccess(conn.getAsmpSession())).set(updateAuthServersMap);
            }
        }
        catch (Exception exception)
        {
            // Every failure, including MIB read errors, is only logged, so this method never
            // throws despite its declaration.
            Trace.logError(TRACE_CONTEXT, "Unable to update authorization server", exception);
        }
        finally
        {
            try
            {
                conn.closeConnection();
            }
            catch (Exception exception)
            {
                Trace.logError(TRACE_CONTEXT, "Failed To Return ASMP Connection", exception);
            }
        }
    }

    public X509Certificate getApplianceCert()
    {        
        // If the key is present but mapped to null, that null is returned rather than the global
        // certificate.
        if (m_entityMap != null)
        {
            // Try to find the unit certificate in the map. If not found use DSView global
            if (m_entityMap.containsKey("AvctUnitCertificate"))
            {
                X509Certificate cert = (X509Certificate) m_entityMap.get("AvctUnitCertificate");
                return cert;
            }
        }

        return DSViewCertHelper.getGlobalDSViewApplianceCertificate();
    }

}
