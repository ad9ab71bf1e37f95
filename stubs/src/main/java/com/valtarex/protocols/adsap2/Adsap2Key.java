// Stand-in for the PDU's ADSAP2 certificate service and the maker's client library: a plain replacement.
package com.valtarex.protocols.adsap2;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Objects;

/**
 * A unit's address and the credentials a connection to it is made with.
 */
public class Adsap2Key
{
    private final String m_szAddress;
    private final PrivateKey m_privateKey;
    private final X509Certificate m_certificate;
    private final X509Certificate m_applianceCertificate;

    public Adsap2Key(String szAddress, PrivateKey privateKey, X509Certificate certificate,
        X509Certificate applianceCertificate)
    {
        m_szAddress = szAddress;
        m_privateKey = privateKey;
        m_certificate = certificate;
        m_applianceCertificate = applianceCertificate;
    }

    public String getAddress()
    {
        return m_szAddress;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Adsap2Key)) {
            return false;
        }
        Adsap2Key k = (Adsap2Key) o;
        return Objects.equals(m_szAddress, k.m_szAddress) && Objects.equals(m_privateKey, k.m_privateKey)
            && Objects.equals(m_certificate, k.m_certificate)
            && Objects.equals(m_applianceCertificate, k.m_applianceCertificate);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_szAddress, m_certificate, m_applianceCertificate);
    }
}
