// Stand-in for the PDU's ADSAP2 certificate service and the maker's client library: a plain replacement.
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;

import java.io.IOException;
import java.net.InetAddress;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The certificate service of the unit at the key's address. It keeps the certificates set per
 * address, and refuses them with 260 while the unit's dsrSecurityMode is trustAll.
 */
public class Adsap2Client
{
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_TRUSTALL = 260;

    private static final Map<String, Map<String, Object>> m_held = new ConcurrentHashMap<String, Map<String, Object>>();

    private final Adsap2Key m_key;

    Adsap2Client(Adsap2Key key)
    {
        m_key = key;
    }

    public Adsap2StatusReply setCertificates(X509Certificate dsviewCertificate, X509Certificate applianceCertificate,
        PrivateKey appliancePrivateKey) throws IOException, ExceptionRequestFailed
    {
        if (isTrustAll()) {
            return new Adsap2StatusReply(STATUS_TRUSTALL);
        }
        Map<String, Object> certificates = new HashMap<String, Object>();
        certificates.put("dsviewCertificate", dsviewCertificate);
        certificates.put("applianceCertificate", applianceCertificate);
        certificates.put("appliancePrivateKey", appliancePrivateKey);
        m_held.put(m_key.getAddress(), certificates);
        return new Adsap2StatusReply(STATUS_SUCCESS);
    }

    public Adsap2StatusReply clearCertificates() throws IOException, ExceptionRequestFailed
    {
        m_held.remove(m_key.getAddress());
        return new Adsap2StatusReply(STATUS_SUCCESS);
    }

    /**
     * The certificates the unit at that address holds, or null.
     */
    public static Map<String, Object> getHeldCertificates(String szAddress)
    {
        return m_held.get(szAddress);
    }

    private boolean isTrustAll() throws IOException, ExceptionRequestFailed
    {
        ThreadAsmpSession session = new ThreadAsmpSession(InetAddress.getByName(m_key.getAddress()), false, 5000);
        try {
            session.startSession();
            return "trustAll".equals(new AsmpMibAccess(session).get("dsrSecurityMode"));
        }
        catch (com.valtarex.protocols.snmp.SnmpOperationException soe) {
            throw new ExceptionRequestFailed("unable to read the security mode", soe);
        }
        finally {
            session.stopThread();
        }
    }
}
