// Stand-in for the DSView management server: the services a plug-in is handed, in memory.
package standin;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.DSViewListener;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.dsview.external.nmmapi.NotificationService;
import com.valtarex.dsview.external.nmmapi.RepositoryService;
import com.valtarex.dsview.external.nmmapi.UtilityService;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Resource strings from the plug-in's genericPdu/properties/resources.properties, an element
 * repository, a notification service, and key pairs and certificates signed by the stand-in's own
 * CA, which is DSView's own certificate. Building one makes it the DSView in use.
 */
public class DSViewStandIn implements DSViewInterface, UtilityService, RepositoryService, NotificationService
{
    private static final AtomicLong m_serial = new AtomicLong(System.currentTimeMillis());

    private final Properties m_resources = new Properties();
    private final Map<Long, Map> m_elements = new HashMap<Long, Map>();
    private final Map<String, Object[]> m_listeners = new LinkedHashMap<String, Object[]>();
    private int m_nNextFilterId = 1;

    public DSViewStandIn() throws IOException
    {
        try (InputStream is = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream("genericPdu/properties/resources.properties")) {
            m_resources.load(is);
        }
        NmmAddonContextFactory.getNmmAddonContextFactory().setDSView(this);
    }

    public UtilityService getUtilityService()
    {
        return this;
    }

    public RepositoryService getRepositoryService()
    {
        return this;
    }

    public NotificationService getNotificationService()
    {
        return this;
    }

    public String getResource(String szKey)
    {
        return m_resources.getProperty(szKey);
    }

    // ---- repository

    /**
     * Stores an element under its AvctOid.
     */
    public synchronized void addElement(Map element)
    {
        m_elements.put((Long) element.get("AvctOid"), element);
    }

    public synchronized Map getElement(Long oid)
    {
        return m_elements.get(oid);
    }

    public synchronized void updateElement(Map elementMap) throws DSViewException
    {
        Map element = m_elements.get(elementMap.get("AvctOid"));
        if (element == null) {
            throw new DSViewException("No element " + elementMap.get("AvctOid"));
        }
        element.putAll(elementMap);
    }

    // ---- notifications

    public synchronized String register(Map filterMap, DSViewListener listener)
    {
        String szId = "filter" + m_nNextFilterId++;
        m_listeners.put(szId, new Object[] { filterMap.get("AvctClassification"), listener });
        return szId;
    }

    public synchronized void unregister(String szFilterId)
    {
        m_listeners.remove(szFilterId);
    }

    /**
     * Hands the notification to each listener registered for that classification, such as
     * "avctSnmpTrapFilter"; returns how many there were.
     */
    public int deliverNotification(String szClassification, Map notification)
    {
        Object[][] listeners;
        synchronized (this) {
            listeners = m_listeners.values().toArray(new Object[0][]);
        }
        int n = 0;
        for (Object[] listener : listeners) {
            if (szClassification.equals(listener[0])) {
                ((DSViewListener) listener[1]).notificationReceived(notification);
                n++;
            }
        }
        return n;
    }

    // ---- keys and certificates

    /**
     * DSView's own CA and the global certificates, made once per run.
     */
    private static class Certificates
    {
        static final KeyPair CA = newKeyPair();
        static final X509Certificate CA_CERT = sign("CN=DSView", CA, null);
        static final KeyPair GLOBAL = newKeyPair();
        static final X509Certificate GLOBAL_CERT = sign("CN=DSView global", GLOBAL, null);
        static final KeyPair APPLIANCE = newKeyPair();
        static final X509Certificate APPLIANCE_CERT = sign("CN=Global appliance", APPLIANCE, null);
    }

    private static KeyPair newKeyPair()
    {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        }
        catch (GeneralSecurityException gse) {
            throw new IllegalStateException(gse);
        }
    }

    /**
     * Signs with the CA's key, or self-signs the CA itself.
     */
    private static X509Certificate sign(String szSubject, KeyPair keyPair, Date expiry)
    {
        try {
            boolean bCa = keyPair == Certificates.CA;
            KeyPair signer = bCa ? keyPair : Certificates.CA;
            Date now = new Date();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(bCa ? szSubject : "CN=DSView"),
                BigInteger.valueOf(m_serial.incrementAndGet()), now,
                expiry != null ? expiry : new Date(now.getTime() + 365L * 24 * 3600 * 1000), new X500Name(szSubject),
                keyPair.getPublic());
            return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate())));
        }
        catch (GeneralSecurityException | OperatorCreationException e) {
            throw new IllegalStateException(e);
        }
    }

    public KeyPair generateKeyPair()
    {
        return newKeyPair();
    }

    public X509Certificate generateSignedCertificate(String szSubjectName, KeyPair keyPair, Date expiry)
    {
        return sign("CN=" + szSubjectName, keyPair, expiry);
    }

    public X509Certificate getDSViewCertificate()
    {
        return Certificates.CA_CERT;
    }

    public PrivateKey getDSViewPrivateKey()
    {
        return Certificates.CA.getPrivate();
    }

    public X509Certificate getDSViewGlobalCertificate()
    {
        return Certificates.GLOBAL_CERT;
    }

    public PrivateKey getDSViewGlobalPrivateKey()
    {
        return Certificates.GLOBAL.getPrivate();
    }

    public X509Certificate getGlobalApplianceCertificate()
    {
        return Certificates.APPLIANCE_CERT;
    }

    public PrivateKey getGlobalAppliancePrivateKey()
    {
        return Certificates.APPLIANCE.getPrivate();
    }
}
