// The example: DSView's part and no more. It starts the PDU stand-in, builds the DSView stand-in
// with one PDU and one target device, loads and starts the plug-in, prints the PDU's outlet
// statuses, switches the target's outlet off, prints them again and stops.
package standin;

import com.valtarex.dsview.external.nmmapi.NmmAddOnInterface;
import com.valtarex.genericPduPlugin.genericPduPluginAddOn;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HostExample
{
    /**
     * The PDU's entity map, an appliance of 8 switched and monitored outlets at 127.0.0.1.
     */
    public static Map pduElement()
    {
        Map pdu = new HashMap();
        pdu.put("AvctClassification", "avctUnit");
        pdu.put("AvctOid", Long.valueOf(1));
        pdu.put("AvctName", "PDU-1");
        pdu.put("AvctAddress", "127.0.0.1");
        pdu.put("AvctUnitType", "genericPdu");
        pdu.put("AvctCategory", "avctCategoryAppliance");
        pdu.put("AvctReadCommunity", "public");
        pdu.put("AvctWriteCommunity", "private");
        pdu.put("AvctSNMPversion", "SNMPv1");
        pdu.put("AvctSwitchedOutlets", Integer.valueOf(8));
        pdu.put("AvctMonitoredOutlets", Integer.valueOf(8));
        return pdu;
    }

    /**
     * A target device plugged into the outlet given.
     */
    public static Map targetElement(long lOid, String szOutlet)
    {
        Map target = new HashMap();
        target.put("AvctClassification", "avctUnit");
        target.put("AvctOid", Long.valueOf(lOid));
        target.put("AvctName", "Server on outlet " + szOutlet);
        target.put("AvctUnitType", "genericPdu");
        target.put("AvctCategory", "avctCategoryTargetDevice");
        target.put("AvctSwitchedOutlets", Integer.valueOf(1));
        target.put("AvctMonitoredOutlets", Integer.valueOf(1));
        List connections = new ArrayList();
        Map connection = new HashMap();
        connection.put("AvctIdentifier", szOutlet);
        connections.add(connection);
        target.put("AvctAConnections", connections);
        return target;
    }

    /**
     * A UDP port nothing listens on now.
     */
    public static int freePort() throws Exception
    {
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static void main(String[] args) throws Exception
    {
        int nPort = freePort();
        System.setProperty("snmp.port", Integer.toString(nPort));
        PduStandIn pdu = new PduStandIn();
        pdu.start(nPort, 0);
        try {
            DSViewStandIn dsview = new DSViewStandIn();
            Map pduMap = pduElement();
            Map target = targetElement(2, "3");
            dsview.addElement(pduMap);
            dsview.addElement(target);

            NmmAddOnInterface plugin = new genericPduPluginAddOn();
            Map setup = new HashMap();
            setup.put("dsviewInterface", dsview);
            plugin.setup(setup);
            plugin.getNmmManagementInterface().start();

            System.out.println("PDU status:");
            print(plugin.getFaultManagementInterface().getStatusInformation(pduMap));
            plugin.getOperationInterface().performOperation(pduMap, target, "avctPowerOff");
            System.out.println("PDU status after switching off outlet 3:");
            print(plugin.getFaultManagementInterface().getStatusInformation(pduMap));

            plugin.getNmmManagementInterface().stop();
        }
        finally {
            pdu.stop();
        }
    }

    private static void print(Map status)
    {
        for (Object o : new TreeMap(status).entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            System.out.println("  " + entry.getKey() + " = " + ((Map) entry.getValue()).get("AvctPowerStatus"));
        }
    }
}
