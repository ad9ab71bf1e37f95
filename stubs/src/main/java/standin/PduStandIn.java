// Stand-in for a PDU: an SNMP agent (SNMP4J) on 127.0.0.1 serving the plug-in's MIB from a data
// file of initial values, applying the control objects, and answering discovery while unconfigured.
package standin;

import com.valtarex.protocols.snmp.MibObject;
import com.valtarex.protocols.snmp.MibXmlLoader;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * GET and GETNEXT with the read, write or "asmp" community, SET with the write or "asmp"
 * community, and all three as the v3 user (SHA, AES-128, authPriv). An unknown community is not
 * answered; a SET with the read community or to a read-only object is refused.
 */
public class PduStandIn implements CommandResponder
{
    public static final String ASMP_COMMUNITY = "asmp";
    public static final String V3_USER = "pduAdmin";
    public static final String V3_AUTH_PASSWORD = "authPass123";
    public static final String V3_PRIV_PASSWORD = "privPass123";

    private final TreeMap<OID, Variable> m_values = new TreeMap<OID, Variable>();
    private String m_szReadCommunity = "public";
    private String m_szWriteCommunity = "private";
    private boolean m_bConfigured = false;
    private int m_nReboots = 0;
    private Snmp m_snmp;
    private DatagramSocket m_discoverySocket;

    /**
     * Loads the plug-in's MIB and the initial values.
     */
    public PduStandIn() throws IOException
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        MibXmlLoader.loadMib(loader.getResourceAsStream("genericPdu/mibs/genericPdu-mib.xml"));
        Properties initial = new Properties();
        try (InputStream is = loader.getResourceAsStream("standin/pdu-values.properties")) {
            initial.load(is);
        }
        for (String szKey : initial.stringPropertyNames()) {
            String szName = szKey.replaceAll("\\[.*", "");
            String[] aszRange = szKey.contains("[") ? szKey.replaceAll(".*\\[|\\]", "").split("-") : new String[] { "0" };
            int nLast = Integer.parseInt(aszRange[aszRange.length - 1]);
            for (int n = Integer.parseInt(aszRange[0]); n <= nLast; n++) {
                setValue(szName + "[" + n + "]", initial.getProperty(szKey));
            }
        }
    }

    /**
     * Answers SNMP on 127.0.0.1 at nPort and, when nDiscoveryPort is not 0, discovery datagrams
     * at that port on every address, since they come as broadcasts.
     */
    public synchronized void start(int nPort, int nDiscoveryPort) throws IOException
    {
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        SecurityProtocols.getInstance().addDefaultProtocols();
        SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthSHA());
        USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
        usm.addUser(new UsmUser(new OctetString(V3_USER), AuthSHA.ID, new OctetString(V3_AUTH_PASSWORD),
            PrivAES128.ID, new OctetString(V3_PRIV_PASSWORD)));
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        m_snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getLoopbackAddress(), nPort)));
        m_snmp.addCommandResponder(this);
        m_snmp.listen();
        if (nDiscoveryPort != 0) {
            m_discoverySocket = new DatagramSocket(nDiscoveryPort);
            Thread discovery = new Thread(this::answerDiscovery, "PduStandIn discovery");
            discovery.setDaemon(true);
            discovery.start();
        }
    }

    public synchronized void stop() throws IOException
    {
        if (m_snmp != null) {
            m_snmp.close();
        }
        if (m_discoverySocket != null) {
            m_discoverySocket.close();
        }
    }

    /**
     * Sets an instance, "name[index]" or "name", as the PDU itself would.
     */
    public synchronized void setValue(String szInstance, Object value)
    {
        MibObject mo = object(szInstance);
        try {
            m_values.put(oid(szInstance), mo.toVariable(value));
        }
        catch (SnmpOperationException soe) {
            throw new IllegalArgumentException(soe.getMessage(), soe);
        }
    }

    public synchronized Object getValue(String szInstance)
    {
        return object(szInstance).toValue(m_values.get(oid(szInstance)));
    }

    public synchronized int getRebootCount()
    {
        return m_nReboots;
    }

    private static MibObject object(String szInstance)
    {
        MibObject mo = MibXmlLoader.getMibObject(szInstance.replaceAll("\\[.*", ""));
        if (mo == null) {
            throw new IllegalArgumentException("no such object: " + szInstance);
        }
        return mo;
    }

    private static OID oid(String szInstance)
    {
        String szIndex = szInstance.contains("[") ? szInstance.replaceAll(".*\\[|\\]", "") : "0";
        return new OID(object(szInstance).getOid()).append(szIndex);
    }

    public void processPdu(CommandResponderEvent event)
    {
        PDU request = event.getPDU();
        if (request == null) {
            return;
        }
        boolean bV1 = event.getMessageProcessingModel() == MessageProcessingModel.MPv1;
        if (event.getSecurityModel() != SecurityModel.SECURITY_MODEL_USM) {
            String szCommunity = new String(event.getSecurityName(), StandardCharsets.ISO_8859_1);
            boolean bWriter = szCommunity.equals(m_szWriteCommunity) || szCommunity.equals(ASMP_COMMUNITY);
            if (!bWriter && !szCommunity.equals(m_szReadCommunity)) {
                event.setProcessed(true);
                return;
            }
            if (request.getType() == PDU.SET && !bWriter) {
                respond(event, error(request, bV1 ? PDU.noSuchName : PDU.noAccess, 1));
                return;
            }
        }
        respond(event, answer(request, bV1));
    }

    private synchronized PDU answer(PDU request, boolean bV1)
    {
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        response.setErrorStatus(PDU.noError);
        response.setErrorIndex(0);
        for (int i = 0; i < response.size(); i++) {
            VariableBinding vb = response.get(i);
            if (request.getType() == PDU.GET) {
                Variable value = m_values.get(vb.getOid());
                if (value == null && bV1) {
                    return error(request, PDU.noSuchName, i + 1);
                }
                // Every missing instance gets noSuchInstance, even when the OID names no object
                // the agent has at all; a standard SNMPv2 agent answers noSuchObject in that case.
                vb.setVariable(value == null ? Null.noSuchInstance : value);
            }
            else if (request.getType() == PDU.GETNEXT) {
                Map.Entry<OID, Variable> next = m_values.higherEntry(vb.getOid());
                if (next == null && bV1) {
                    return error(request, PDU.noSuchName, i + 1);
                }
                vb.setOid(next == null ? vb.getOid() : next.getKey());
                vb.setVariable(next == null ? Null.endOfMibView : next.getValue());
            }
            else if (request.getType() == PDU.SET) {
                MibObject mo = MibXmlLoader.getMibObjectByOid(vb.getOid());
                Variable old = m_values.get(vb.getOid());
                if (mo == null || old == null || !mo.isWritable()) {
                    return error(request, bV1 ? PDU.noSuchName : PDU.notWritable, i + 1);
                }
                if (old.getSyntax() != vb.getVariable().getSyntax()) {
                    return error(request, bV1 ? PDU.badValue : PDU.wrongType, i + 1);
                }
            }
        }
        if (request.getType() == PDU.SET) {
            for (VariableBinding vb : response.getVariableBindings()) {
                m_values.put(vb.getOid(), vb.getVariable());
                control(MibXmlLoader.getMibObjectByOid(vb.getOid()), vb.getOid());
            }
        }
        return response;
    }

    private static PDU error(PDU request, int nStatus, int nIndex)
    {
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        response.setErrorStatus(nStatus);
        response.setErrorIndex(nIndex);
        return response;
    }

    private void respond(CommandResponderEvent event, PDU response)
    {
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
                event.getStateReference(), new StatusInformation());
        }
        catch (MessageException me) {
            System.err.println("PduStandIn: unable to answer: " + me.getMessage());
        }
        event.setProcessed(true);
    }

    /**
     * Applies a written control object to the outlets' states.
     */
    private void control(MibObject mo, OID instance)
    {
        String szIndex = mo.getIndex(instance);
        String szAction = String.valueOf(getValue(mo.getName() + "[" + szIndex + "]"));
        if (mo.getName().equals("outletControlAction")) {
            switchOutlet(szIndex, szAction);
        }
        else if (mo.getName().equals("pduControlAction")) {
            for (int n = 1; n <= 8; n++) {
                switchOutlet(Integer.toString(n), szAction);
            }
        }
        else if (mo.getName().equals("pduReboot") && szAction.equals("reboot")) {
            m_nReboots++;
            setValue("pduReboot", "idle");
        }
    }

    private void switchOutlet(String szOutlet, String szAction)
    {
        String szState = "outletStatusState[" + szOutlet + "]";
        String szOld = (String) getValue(szState);
        boolean bLocked = szOld.startsWith("locked");
        String szNew = szOld;
        if ((szAction.equals("on") || szAction.equals("cycle")) && !bLocked) {
            szNew = "on";
        }
        else if (szAction.equals("off") && !bLocked) {
            szNew = "off";
        }
        else if (szAction.equals("lock") && !bLocked) {
            szNew = szOld.equals("on") ? "lockedOn" : "lockedOff";
        }
        else if (szAction.equals("unlock") && bLocked) {
            szNew = szOld.equals("lockedOn") ? "on" : "off";
        }
        setValue(szState, szNew);
    }

    private void answerDiscovery()
    {
        byte[] abIn = new byte[4096];
        while (!m_discoverySocket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(abIn, abIn.length);
                m_discoverySocket.receive(packet);
                Properties request = new Properties();
                request.load(new StringReader(new String(abIn, 0, packet.getLength(), StandardCharsets.ISO_8859_1)));
                Properties answer = discoveryAnswer(request);
                if (answer != null) {
                    StringWriter writer = new StringWriter();
                    answer.store(writer, null);
                    byte[] abOut = writer.toString().getBytes(StandardCharsets.ISO_8859_1);
                    m_discoverySocket.send(new DatagramPacket(abOut, abOut.length, packet.getSocketAddress()));
                }
            }
            catch (IOException | RuntimeException e) {
                // closed by stop(), or one bad datagram
            }
        }
    }

    private synchronized Properties discoveryAnswer(Properties request)
    {
        String szMac = (String) getValue("MacAddress[1]");
        Properties answer = new Properties();
        answer.setProperty("mac", szMac);
        if (m_bConfigured) {
            return null;
        }
        if ("discover".equals(request.getProperty("command"))) {
            answer.setProperty("command", "unconfigured");
            return answer;
        }
        if ("configure".equals(request.getProperty("command")) && szMac.equalsIgnoreCase(request.getProperty("AvctMacAddress"))) {
            String szAddress = request.getProperty("AvctAddress", "0.0.0.0");
            setValue("netIpAddress", szAddress);
            if (szAddress.indexOf(':') < 0) {
                // an IPv6 configuration uses the prefix length, not a mask
                setValue("netSubnetMask", request.getProperty("AvctSubnetMask", "0.0.0.0"));
            }
            setValue("netGateway", request.getProperty("AvctGatewayAddress", "0.0.0.0"));
            setValue("netPrefixLength", request.getProperty("AvctNetworkPrefixLength", "0"));
            m_szReadCommunity = request.getProperty("AvctReadCommunity", m_szReadCommunity);
            m_szWriteCommunity = request.getProperty("AvctWriteCommunity", m_szWriteCommunity);
            m_bConfigured = true;
            answer.setProperty("command", "configured");
            return answer;
        }
        return null;
    }

    /**
     * Runs the stand-in: {@code PduStandIn <snmp port> [<discovery port>]}.
     */
    public static void main(String[] args) throws Exception
    {
        PduStandIn pdu = new PduStandIn();
        pdu.start(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("PDU stand-in answering SNMP on 127.0.0.1:" + args[0]);
        Thread.currentThread().join();
    }
}
