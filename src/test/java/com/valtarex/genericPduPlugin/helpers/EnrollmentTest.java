package com.valtarex.genericPduPlugin.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.genericPduPlugin.PluginFixture;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.BuiltInNmmParser;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.utils.PluginGlobalProperties;
import com.valtarex.protocols.adsap2.Adsap2Client;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

import standin.DSViewStandIn;
import standin.PduStandIn;

/**
 * Enrollment of the PDU stand-in through EnrollmentHelper.
 */
class EnrollmentTest
{
    private static final PduStandIn PDU = PluginFixture.PDU;
    private static final DSViewStandIn DSVIEW = PluginFixture.DSVIEW;

    @Test
    void securityModeAndTrapDestinationAreSetThroughTheNmm() throws Exception
    {
        EnrollmentHelper helper = new EnrollmentHelper(DSVIEW, PluginFixture.pdu());
        try {
            // false and true map to the PDU's trustAll and secure security modes.
            helper.setSecurityMode(false);
            assertEquals("trustAll", PDU.getValue("dsrSecurityMode"));
            helper.setSecurityMode(true);
            assertEquals("secure", PDU.getValue("dsrSecurityMode"));

            helper.setTrapDestination(false);
            assertEquals("127.0.0.1", PDU.getValue("dsrTrapDestinationAddress").toString());
            PDU.setValue("dsrTrapDestinationAddress", "10.1.1.1");
            helper.setTrapDestination(false);
            assertEquals("10.1.1.1", PDU.getValue("dsrTrapDestinationAddress").toString());
            helper.setTrapDestination(true);
            assertEquals("127.0.0.1", PDU.getValue("dsrTrapDestinationAddress").toString());
        }
        finally {
            PDU.setValue("dsrTrapDestinationAddress", "0.0.0.0");
        }

        // An NMM parsed from XML that holds only an id element; a helper whose unit is built on it
        // must throw DSViewException from both enrollment calls.
        Nmm dataOnly = new BuiltInNmmParser(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
            new ByteArrayInputStream("<nmm><ids><id type='dsview'>d</id></ids></nmm>".getBytes("UTF-8"))).getDocumentElement()).getNmm();
        EnrollmentHelper noEnrollment = new EnrollmentHelper(DSVIEW, PluginFixture.pdu()) {
            {
                // The instance initializer runs after the EnrollmentHelper constructor, so
                // m_entityMap is already set when m_unit is replaced.
                m_unit = new Unit(dataOnly, m_entityMap);
            }
        };
        assertThrows(DSViewException.class, () -> noEnrollment.setSecurityMode(true));
        assertThrows(DSViewException.class, () -> noEnrollment.setTrapDestination(true));
    }

    @Test
    void certificatesAreSetAndCleared() throws Exception
    {
        EnrollmentHelper helper = new EnrollmentHelper(DSVIEW, PluginFixture.pdu());
        // In secure mode setCertificates issues a certificate for CN=PDU-1 signed with DSView's
        // certificate. It hands that certificate, its key and DSView's certificate to Adsap2Client
        // for 127.0.0.1.
        Map result = helper.setCertificates();
        X509Certificate cert = (X509Certificate) result.get("AvctUnitCertificate");
        cert.verify(DSVIEW.getDSViewCertificate().getPublicKey());
        assertEquals("CN=PDU-1", cert.getSubjectX500Principal().getName());
        Map held = Adsap2Client.getHeldCertificates("127.0.0.1");
        assertSame(cert, held.get("applianceCertificate"));
        assertSame(result.get("AvctUnitCertificatePrivateKey"), held.get("appliancePrivateKey"));
        assertSame(DSVIEW.getDSViewCertificate(), held.get("dsviewCertificate"));

        helper.clearCertificates();
        assertNull(Adsap2Client.getHeldCertificates("127.0.0.1"));

        // In trustAll mode the global appliance certificate and key come back unchanged and
        // nothing is held for the address.
        PDU.setValue("dsrSecurityMode", "trustAll");
        try {
            result = helper.setCertificates();
            assertSame(DSVIEW.getGlobalApplianceCertificate(), result.get("AvctUnitCertificate"));
            assertSame(DSVIEW.getGlobalAppliancePrivateKey(), result.get("AvctUnitCertificatePrivateKey"));
            assertNull(Adsap2Client.getHeldCertificates("127.0.0.1"));
        }
        finally {
            PDU.setValue("dsrSecurityMode", "secure");
        }

        // With UseUserNamePassword true a separate certificate is still issued and signed, but
        // Adsap2Client holds nothing for the address.
        PluginGlobalProperties.getInstance().setProperty("UseUserNamePassword", "true");
        try {
            result = helper.setCertificates();
            assertNotEquals(DSVIEW.getGlobalApplianceCertificate(), result.get("AvctUnitCertificate"));
            ((X509Certificate) result.get("AvctUnitCertificate")).verify(DSVIEW.getDSViewCertificate().getPublicKey());
            assertNull(Adsap2Client.getHeldCertificates("127.0.0.1"));
        }
        finally {
            PluginGlobalProperties.getInstance().setProperty("UseUserNamePassword", "false");
        }
    }

    @Test
    void authServersHoldingThisMachineAreBlanked() throws Exception
    {
        EnrollmentHelper helper = new EnrollmentHelper(DSVIEW, PluginFixture.pdu());
        try {
            // With dsrMibMajorVersion 4, only the Inet address in row 1 is blanked, because only
            // that row held 127.0.0.1. Row 2 and the older IpAddress column are left. With version
            // 3 the IpAddress column is blanked instead.
            helper.clearAuthServers();
            assertEquals("0.0.0.0", PDU.getValue("dsrAuthServerAddressTableInetAddress[1]"));
            assertEquals("10.20.30.40", PDU.getValue("dsrAuthServerAddressTableInetAddress[2]"));
            assertEquals("127.0.0.1", PDU.getValue("dsrAuthServerAddressTableIpAddress[1]").toString());

            PDU.setValue("dsrMibMajorVersion", 3);
            helper.clearAuthServers();
            assertEquals("0.0.0.0", PDU.getValue("dsrAuthServerAddressTableIpAddress[1]").toString());
            assertEquals("10.20.30.40", PDU.getValue("dsrAuthServerAddressTableIpAddress[2]").toString());
        }
        finally {
            PDU.setValue("dsrMibMajorVersion", 4);
            PDU.setValue("dsrAuthServerAddressTableInetAddress[1]", "127.0.0.1");
            PDU.setValue("dsrAuthServerAddressTableIpAddress[1]", "127.0.0.1");
        }
    }

    @Test
    void applianceCertificateComesFromTheUnitOrDSView() throws Exception
    {
        EnrollmentHelper helper = new EnrollmentHelper(DSVIEW, PluginFixture.pdu());
        // Without a unit certificate the helper gives DSView's global appliance certificate; after
        // updateCerts with AvctUnitCertificate it returns that one.
        assertSame(DSVIEW.getGlobalApplianceCertificate(), helper.getApplianceCert());
        X509Certificate own = DSVIEW.generateSignedCertificate("PDU-1", DSVIEW.generateKeyPair(), null);
        helper.updateCerts(Collections.singletonMap("AvctUnitCertificate", own));
        assertSame(own, helper.getApplianceCert());
    }
}
