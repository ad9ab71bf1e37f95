// Replacement for the maker's SNMP library, handing on to SNMP4J: the members the plug-in calls.
package com.valtarex.protocols.snmp;

import java.io.IOException;
import java.net.InetAddress;

import org.snmp4j.AbstractTarget;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The agent at an address, reached at the port the system property snmp.port names (default
 * 161): v1 and v2c with a read community for GET and a write community for SET, or v3 through
 * SNMP4J's USM.
 */
public class SnmpPeer
{
    public enum enumSNMPversion { v1, v2c, v3 }

    public enum enumSNMPv3AuthType { MD5, SHA }

    public enum enumSNMPv3PrivType { DES, AES_128, AES_192, AES_256 }

    public enum enumSNMPv3SecurityLevel { noAuthNoPriv, authNoPriv, authPriv }

    static {
        SecurityProtocols.getInstance().addDefaultProtocols();
        SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthSHA());
        SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthMD5());
        SecurityProtocols.getInstance().addPrivacyProtocol(new PrivDES());
    }

    private final InetAddress m_address;
    private int m_nRetries = 1;
    private long m_lTimeout = 5000;
    private String m_szCommunity = "public";
    private String m_szWriteCommunity = "private";
    private enumSNMPversion m_version = enumSNMPversion.v2c;
    private String m_szAuthPassword;
    private enumSNMPv3AuthType m_authType = enumSNMPv3AuthType.SHA;
    private String m_szPrivPassword;
    private enumSNMPv3PrivType m_privType = enumSNMPv3PrivType.AES_128;
    private enumSNMPv3SecurityLevel m_securityLevel = enumSNMPv3SecurityLevel.noAuthNoPriv;
    private String m_szSecurityName;
    private String m_szUserName;

    public SnmpPeer(InetAddress address)
    {
        m_address = address;
    }

    public void setRetryCount(int nRetries)
    {
        m_nRetries = nRetries;
    }

    /**
     * In milliseconds, per try.
     */
    public void setTimeout(int nTimeout)
    {
        m_lTimeout = nTimeout;
    }

    public void setCommunity(String szCommunity)
    {
        m_szCommunity = szCommunity;
    }

    public void setWriteCommunity(String szCommunity)
    {
        m_szWriteCommunity = szCommunity;
    }

    public void setSnmpVersion(enumSNMPversion version)
    {
        m_version = version;
    }

    public void setV3AuthPassword(String szPassword)
    {
        m_szAuthPassword = szPassword;
    }

    public void setV3AuthType(enumSNMPv3AuthType type)
    {
        m_authType = type;
    }

    public void setV3PrivPassword(String szPassword)
    {
        m_szPrivPassword = szPassword;
    }

    public void setV3PrivType(enumSNMPv3PrivType type)
    {
        m_privType = type;
    }

    public void setV3SecurityLevel(enumSNMPv3SecurityLevel level)
    {
        m_securityLevel = level;
    }

    public void setV3SecurityName(String szName)
    {
        m_szSecurityName = szName;
    }

    public void setV3UserName(String szName)
    {
        m_szUserName = szName;
    }

    PDU createPdu()
    {
        switch (m_version) {
            case v1:
                return new PDUv1();
            case v3:
                return new ScopedPDU();
            default:
                return new PDU();
        }
    }

    /**
     * Sends one request over a session of its own and returns the response, whatever its error
     * status; no answer throws.
     */
    PDU send(PDU request) throws SnmpOperationException
    {
        Snmp snmp = null;
        try {
            MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
            dispatcher.addMessageProcessingModel(new MPv1());
            dispatcher.addMessageProcessingModel(new MPv2c());
            snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
            AbstractTarget<UdpAddress> target;
            UdpAddress address = new UdpAddress(m_address, Integer.getInteger("snmp.port", 161));
            if (m_version == enumSNMPversion.v3) {
                USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
                dispatcher.addMessageProcessingModel(new MPv3(usm));
                usm.addUser(new UsmUser(new OctetString(m_szUserName), authProtocol(),
                    password(m_szAuthPassword, authProtocol()), privProtocol(), password(m_szPrivPassword, privProtocol())));
                UserTarget<UdpAddress> userTarget = new UserTarget<UdpAddress>();
                userTarget.setSecurityName(new OctetString(m_szSecurityName));
                userTarget.setSecurityLevel(securityLevel());
                userTarget.setSecurityModel(SecurityModel.SECURITY_MODEL_USM);
                target = userTarget;
            }
            else {
                String szCommunity = request.getType() == PDU.SET ? m_szWriteCommunity : m_szCommunity;
                target = new CommunityTarget<UdpAddress>(address, new OctetString(szCommunity == null ? "" : szCommunity));
                target.setVersion(m_version == enumSNMPversion.v1 ? SnmpConstants.version1 : SnmpConstants.version2c);
            }
            target.setAddress(address);
            target.setRetries(m_nRetries);
            target.setTimeout(m_lTimeout);
            snmp.listen();
            ResponseEvent<UdpAddress> event = snmp.send(request, target);
            PDU response = event.getResponse();
            if (response == null) {
                throw new SnmpOperationException("no answer from " + address);
            }
            return response;
        }
        catch (IOException ioe) {
            throw new SnmpOperationException("request to " + m_address + " failed", ioe);
        }
        finally {
            if (snmp != null) {
                try {
                    snmp.close();
                }
                catch (IOException ioe) {
                    // the session is gone either way
                }
            }
        }
    }

    private OID authProtocol()
    {
        if (m_securityLevel == enumSNMPv3SecurityLevel.noAuthNoPriv) {
            return null;
        }
        return m_authType == enumSNMPv3AuthType.MD5 ? AuthMD5.ID : AuthSHA.ID;
    }

    private OID privProtocol()
    {
        if (m_securityLevel != enumSNMPv3SecurityLevel.authPriv) {
            return null;
        }
        switch (m_privType) {
            case DES:
                return PrivDES.ID;
            case AES_192:
                return PrivAES192.ID;
            case AES_256:
                return PrivAES256.ID;
            default:
                return PrivAES128.ID;
        }
    }

    private static OctetString password(String szPassword, OID protocol)
    {
        return protocol == null || szPassword == null ? null : new OctetString(szPassword);
    }

    private int securityLevel()
    {
        switch (m_securityLevel) {
            case authPriv:
                return SecurityLevel.AUTH_PRIV;
            case authNoPriv:
                return SecurityLevel.AUTH_NOPRIV;
            default:
                return SecurityLevel.NOAUTH_NOPRIV;
        }
    }
}
