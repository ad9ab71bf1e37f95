/*
 * Finds unconfigured units on a subnet and gives one of them its first network settings, using
 * broadcast UDP datagrams that hold java.util.Properties text. discover and setIpConfiguration
 * each build a request and hand it to exchange, which sends one broadcast and collects every
 * answer until the wait ends. The callers then pick out the answers whose command fits. Each
 * exchange opens its own socket, so calls share no state.
 */
package com.valtarex.genericPduPlugin.nmms.features;

import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.genericPduPlugin.nmms.interfaces.FeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.InitialIpConfigFeatureInterface;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Discovery and first configuration of unconfigured units by datagrams sent to the subnet's
 * broadcast address at the port the system property discovery.port names. Requests and answers
 * are property lists: command=discover, answered command=unconfigured with the unit's mac;
 * command=configure with the settings, answered command=configured by the unit with that MAC.
 */
public class InitialIpConfigFeature implements FeatureInterface, InitialIpConfigFeatureInterface
{
    /**
     * Used when the discovery.port system property is unset or not a valid integer, since
     * Integer.getInteger then falls back to this default.
     */
    public static final int DEFAULT_DISCOVERY_PORT = 3211;
    /**
     * Milliseconds for the whole answer window of one exchange, not for each answer.
     */
    private static final int ANSWER_WAIT = 2000;
    /**
     * Only these map entries are copied into a configure request; AvctSubnet is not among them and
     * only chooses the broadcast address.
     */
    private static final String[] SETTINGS = { "AvctMacAddress", "AvctAddress", "AvctSubnetMask",
        "AvctGatewayAddress", "AvctNetworkPrefixLength", "AvctReadCommunity", "AvctWriteCommunity" };

    public void init(Nmm nmm, Element featureElement)
    {
    }

    /**
     * One DiscoveredUnit per answer; empty when none answers in time.
     */
    public List<DiscoveredUnit> discover(Map map) throws NmmOperationException
    {
        List<DiscoveredUnit> units = new ArrayList<DiscoveredUnit>();
        Properties request = new Properties();
        request.setProperty("command", "discover");
        for (Properties answer : exchange(request, map)) {
            // Answers with any other command are skipped, and a missing mac property gives a
            // DiscoveredUnit with a null MAC.
            if ("unconfigured".equals(answer.getProperty("command"))) {
                units.add(new DiscoveredUnit(answer.getProperty("mac")));
            }
        }
        return units;
    }

    /**
     * @throws NmmOperationException when the unit with AvctMacAddress does not confirm
     */
    public void setIpConfiguration(Map map) throws NmmOperationException
    {
        Properties request = new Properties();
        request.setProperty("command", "configure");
        for (String szKey : SETTINGS) {
            // Null entries are left out, and the others are sent as their toString text, because
            // Properties holds only strings.
            if (map.get(szKey) != null) {
                request.setProperty(szKey, map.get(szKey).toString());
            }
        }
        for (Properties answer : exchange(request, map)) {
            // Answers from other units are ignored. The MACs are compared without regard to case,
            // and a missing AvctMacAddress is compared as the text "null".
            if ("configured".equals(answer.getProperty("command"))
                    && String.valueOf(map.get("AvctMacAddress")).equalsIgnoreCase(answer.getProperty("mac"))) {
                return;
            }
        }
        throw new NmmOperationException("Unit " + map.get("AvctMacAddress") + " did not confirm its configuration");
    }

    /**
     * Sends the request to the broadcast address of AvctSubnet/AvctSubnetMask and gathers the
     * answers that come within the wait.
     */
    private List<Properties> exchange(Properties request, Map map) throws NmmOperationException
    {
        List<Properties> answers = new ArrayList<Properties>();
        try (DatagramSocket socket = new DatagramSocket()) {
            StringWriter writer = new StringWriter();
            request.store(writer, null);
            // ISO-8859-1 on both sides maps each byte to exactly one character, the same encoding
            // Properties uses for its stream form.
            byte[] abRequest = writer.toString().getBytes(StandardCharsets.ISO_8859_1);
            socket.setBroadcast(true);
            socket.send(new DatagramPacket(abRequest, abRequest.length,
                broadcast((String) map.get("AvctSubnet"), (String) map.get("AvctSubnetMask")),
                Integer.getInteger("discovery.port", DEFAULT_DISCOVERY_PORT)));
            long lDeadline = System.currentTimeMillis() + ANSWER_WAIT;
            byte[] abAnswer = new byte[4096];
            // The remaining time is recomputed after each answer, so a stream of answers cannot
            // stretch the exchange past ANSWER_WAIT. Stopping once it reaches zero also avoids
            // setSoTimeout(0), which would wait forever.
            for (long lLeft = ANSWER_WAIT; lLeft > 0; lLeft = lDeadline - System.currentTimeMillis()) {
                socket.setSoTimeout((int) lLeft);
                DatagramPacket packet = new DatagramPacket(abAnswer, abAnswer.length);
                try {
                    socket.receive(packet);
                }
                catch (SocketTimeoutException ste) {
                    // Silence until the deadline ends the exchange normally, not as an error.
                    break;
                }
                Properties answer = new Properties();
                // The shared buffer is decoded before the next receive overwrites it; a datagram
                // longer than 4096 bytes is cut short.
                answer.load(new StringReader(new String(abAnswer, 0, packet.getLength(), StandardCharsets.ISO_8859_1)));
                answers.add(answer);
            }
        }
        catch (IOException ioe) {
            // Socket, send, receive and parse failures become communication errors, and any
            // answers gathered so far are dropped.
            throw new NmmCommunicationException(ioe);
        }
        return answers;
    }

    private static InetAddress broadcast(String szSubnet, String szMask) throws IOException
    {
        byte[] abAddress = InetAddress.getByName(szSubnet).getAddress();
        // Only an IPv4 subnet with a mask is changed; otherwise the subnet address itself is the
        // destination.
        if (abAddress.length == 4 && szMask != null) {
            byte[] abMask = InetAddress.getByName(szMask).getAddress();
            for (int i = 0; i < 4; i++) {
                abAddress[i] |= ~abMask[i];
            }
        }
        return InetAddress.getByAddress(abAddress);
    }
}
