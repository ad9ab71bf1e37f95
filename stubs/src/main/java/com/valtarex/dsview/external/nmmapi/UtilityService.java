// Stand-in for the DSView management server's plug-in API: the members the plug-in calls.
package com.valtarex.dsview.external.nmmapi;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * DSView's resource strings, key pairs and certificates.
 */
public interface UtilityService
{
    /**
     * Returns null for a key the plug-in's resources do not hold.
     */
    String getResource(String szKey);

    KeyPair generateKeyPair() throws DSViewException;

    /**
     * A certificate for the subject's public key, signed by DSView; null expiry means one year.
     */
    X509Certificate generateSignedCertificate(String szSubjectName, KeyPair keyPair, Date expiry)
        throws DSViewException;

    X509Certificate getDSViewCertificate() throws DSViewException;

    PrivateKey getDSViewPrivateKey() throws DSViewException;

    X509Certificate getDSViewGlobalCertificate() throws DSViewException;

    PrivateKey getDSViewGlobalPrivateKey() throws DSViewException;

    X509Certificate getGlobalApplianceCertificate() throws DSViewException;

    PrivateKey getGlobalAppliancePrivateKey() throws DSViewException;
}
