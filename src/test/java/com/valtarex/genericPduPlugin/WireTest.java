/*
 * Runs the plug-in against the PDU over the network: loading the add-on and its setup failures,
 * SNMPv1 and SNMPv3 reads, a refused write, ASMP connections, the SNMP helper's list, panel and
 * table reads and writes, per-outlet status, and extended properties stored in DSView. Every test
 * uses PluginFixture's shared PDU and DSView. Any PDU value a test changes is written back within
 * the test or in a finally, so other test classes still read the values they expect.
 */
package com.valtarex.genericPduPlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.genericPduPlugin.controllers.BaseController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.genericPduPlugin.helpers.OutletLoad;
import com.valtarex.genericPduPlugin.helpers.OutletStatusHelper;
import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.network.PluginAsmpConnection;
import com.valtarex.genericPduPlugin.network.PluginSnmpConnection;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.services.NmmService;
import com.valtarex.genericPduPlugin.utils.PluginGlobalProperties;
import com.valtarex.genericPduPlugin.utils.PluginUtils;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.PduStandIn;

/**
 * Loading the plug-in and talking to the PDU stand-in over SNMP and ASMP.
 */
class WireTest
{
    /**
     * The PDU shared through PluginFixture; values written here persist for all test classes.
     */
    private static final PduStandIn PDU = PluginFixture.PDU;

    /**
     * Building an add-on loads the MIB data, the global properties and the NMM, and the three
     * assertions read one of each.
     */
    @Test
    void pluginLoadsItsMibPropertiesAndNmm() throws Exception
    {
        new genericPduPluginAddOn();
        assertNotNull(PluginSnmpHelper.getDataFieldInfo(new Unit(PluginFixture.pdu()), "outletStatusState[]"));
        assertFalse(PluginGlobalProperties.getInstance().getBoolean("UseUserNamePassword", true));
        assertTrue(NmmService.getInstance().findNmmByEntityType("genericPdu").isFeatureSupported("Status"));

        assertThrows(DSViewException.class, () -> PluginFixture.PLUGIN.setup(new HashMap()));
        // Overrides getInternalNmmFiles to name a file that does not exist, so setup must fail
        // while loading the NMM.
        genericPduPluginAddOn missingNmm = new genericPduPluginAddOn() {
            public java.util.ArrayList<String> getInternalNmmFiles() {
                return new ArrayList<String>(Arrays.asList("missing.xml"));
            }
        };
        Map setup = new HashMap();
        setup.put("dsviewInterface", PluginFixture.DSVIEW);
        assertThrows(DSViewException.class, () -> missingNmm.setup(setup));
        // Sets up the shared plug-in again, so getDSViewInterface returns the fixture's DSView for
        // later tests.
        PluginFixture.setup();
        assertEquals(PluginFixture.DSVIEW, genericPduPlugin.getDSViewInterface());
    }

    @Test
    void snmpConnectionReadsWithCommunitiesOrAsV3User() throws Exception
    {
        PluginSnmpConnection conn = new PluginSnmpConnection();
        conn.openConnection(PluginFixture.pdu());
        // A single name returns its value. A set returns a MibMap, in which the scalar without an
        // index is keyed "dsrMibMinorVersion[0]" and the whole column "IfType[]" is a map keyed
        // "[n]".
        assertEquals(4, conn.get("dsrMibMajorVersion"));
        MibMap mm = conn.get(new HashSet(Arrays.asList("outletStatusName[3]", "dsrMibMinorVersion", "IfType[]")));
        assertEquals("Database", mm.get("outletStatusName[3]"));
        assertEquals(1, mm.get("dsrMibMinorVersion[0]"));
        assertEquals("softwareLoopback", ((Map) mm.get("IfType[]")).get("[2]"));
        // getNext from outletStatusName[3] lands on the next row, outletStatusName[4].
        SnmpResponse next = conn.getNext(new VarBind("outletStatusName[3]"));
        assertEquals("outletStatusName[4]", next.getVarBindList().get(0).getName());
        assertEquals("Storage", next.getVarBindList().get(0).getValue());
        // After closeConnection, get returns null instead of throwing.
        conn.closeConnection();
        assertEquals(null, conn.get("dsrMibMajorVersion"));

        // The SNMPv3 settings use the PDU's own user and passwords, with authPriv security, and
        // the connection is opened from a Unit.
        Map v3 = PluginFixture.pdu();
        v3.put("AvctSNMPversion", "SNMPv3");
        v3.put("AvctUserName", PduStandIn.V3_USER);
        v3.put("AvctAuthProtocol", "SHA");
        v3.put("AvctAuthPassword", PduStandIn.V3_AUTH_PASSWORD);
        v3.put("AvctPrivProtocol", "AES_128");
        v3.put("AvctPrivPassword", PduStandIn.V3_PRIV_PASSWORD);
        v3.put("AvctSecurityLevel", "authPriv");
        PluginSnmpConnection v3conn = new PluginSnmpConnection();
        v3conn.openConnection(new Unit(v3));
        assertEquals("Web server 1", v3conn.get("outletStatusName[1]"));
    }

    @Test
    void snmpConnectionRefusesAReadCommunityWriteAndAMissingAddress() throws Exception
    {
        Map pdu = PluginFixture.pdu();
        // "public" as the write community makes the set throw, and the PDU keeps its value of 5.
        pdu.put("AvctWriteCommunity", "public");
        PluginSnmpConnection conn = new PluginSnmpConnection();
        conn.openConnection(pdu);
        assertThrows(SnmpOperationException.class,
            () -> conn.getMibAccess().set(Collections.singletonMap("configPowerOnTime[1]", "7")));
        assertEquals(5, conn.get("configPowerOnTime[1]"));

        // Without AvctAddress, openConnection throws UnknownHostException.
        Map noAddress = PluginFixture.pdu();
        noAddress.remove("AvctAddress");
        assertThrows(UnknownHostException.class, () -> new PluginSnmpConnection().openConnection(noAddress));
    }

    @Test
    void asmpConnectionOpensRequestsAndCloses() throws Exception
    {
        PluginAsmpConnection conn = new PluginAsmpConnection();
        assertFalse(conn.isConnected());
        conn.openConnection(PluginFixture.pdu());
        assertTrue(conn.isConnected());
        assertEquals("127.0.0.1", conn.getHostAddress());
        VarBindList vbl = new VarBindList();
        vbl.add(new VarBind("outletStatusBank[5]"));
        SnmpRequest request = new SnmpRequest(SnmpRequest.GET, vbl);
        // 0 means the request succeeded, and the reply is attached to the request. getMibVersion
        // joins the major and minor numbers, 4 and 1, as "4.1".
        assertEquals(0, conn.asmpRequest(request));
        assertEquals("B", request.getResponse().getVarBindList().get(0).getValue());
        assertEquals("4.1", BaseController.getMibVersion(conn));
        // After closing, isConnected is false and a request throws ExceptionRequestFailed.
        conn.closeConnection();
        assertFalse(conn.isConnected());
        assertThrows(ExceptionRequestFailed.class, () -> conn.asmpRequest(request));
    }

    @Test
    void snmpHelperReadsListsPanelsAndTablesAndWrites() throws Exception
    {
        // Values come back keyed by the names asked for, and outletStatusLoad[3] arrives as the
        // Long 25.
        Map data = PluginSnmpHelper.getMibData(PluginFixture.pdu(),
            new ArrayList(Arrays.asList("outletStatusName[2]", "dsrMibMajorVersion", "outletStatusLoad[3]")));
        assertEquals("Web server 2", data.get("outletStatusName[2]"));
        assertEquals(4, data.get("dsrMibMajorVersion"));
        assertEquals(25L, data.get("outletStatusLoad[3]"));

        // Reads the thresholds panel for outlet "2", with results keyed by the panel's names. The
        // enum field powerOnState comes back as a map holding the selected value, the enum values
        // and their translated labels.
        Map panel = PluginSnmpHelper.getMibData(PluginFixture.pdu(), PanelDefinition.getPanelDefinition("thresholds"), "2");
        assertEquals(16, panel.get("overLoadThreshold"));
        Map powerOnState = (Map) panel.get("powerOnState");
        assertEquals("lastState", powerOnState.get(PluginSnmpHelper.SELECTED_VALUE));
        assertEquals(Arrays.asList("on", "off", "lastState"), powerOnState.get(PluginSnmpHelper.ENUM_VALUES));
        assertEquals(Arrays.asList("On", "Off", "Last state"), powerOnState.get(PluginSnmpHelper.TRANS_VALUES));
        // With an empty index, the nested outlet table gives one entry for each of the 8 outlets,
        // keyed by outlet number. Each entry is a list that starts with the load and the name.
        Map outlets = (Map) PluginSnmpHelper.getMibData(PluginFixture.pdu(), PanelDefinition.getPanelDefinition("outlets"), "")
            .get("outletList");
        assertEquals(8, outlets.size());
        assertEquals(Arrays.asList(25L, "Database"), ((List) outlets.get("3")).subList(0, 2));

        // Rows are keyed by outlet index. Row 4 holds only the name and the bank, so the
        // fixed-index outletStatusLoad[2] adds nothing to it.
        Map table = PluginSnmpHelper.getMibTableData(PluginFixture.pdu(),
            new ArrayList(Arrays.asList("outletStatusName", "outletStatusBank[]", "outletStatusLoad[2]")));
        assertEquals(Arrays.asList("Storage", "A"), table.get("4"));

        // The write reaches the PDU and is then set back to 5 for the other tests.
        PluginSnmpHelper.setMibData(PluginFixture.pdu(), Collections.singletonMap("configPowerOffTime[6]", "9"));
        assertEquals(9, PDU.getValue("configPowerOffTime[6]"));
        PDU.setValue("configPowerOffTime[6]", 5);

        // Several MAC addresses are joined with ", ".
        assertEquals("00:16:3e:5a:01:01, 00:16:3e:5a:01:02", PluginSnmpHelper.getMacAddress(PluginFixture.pdu()));
        // Reading from deadPdu, where nothing answers, throws IOException.
        assertThrows(IOException.class,
            () -> PluginSnmpHelper.getMibData(PluginFixture.deadPdu(), new ArrayList(Arrays.asList("dsrMibMajorVersion"))));
    }

    @Test
    void outletStatusGivesEachOutletWithItsLoadInAmps() throws Exception
    {
        // The outlets are keyed by outlet number as text. The raw load of 25 read earlier for
        // outlet 3 is reported as 2.5, so the load is in tenths.
        Map<String, OutletLoad> outlets = OutletStatusHelper.getOutletStatus(new Unit(PluginFixture.pdu()));
        assertEquals(8, outlets.size());
        OutletLoad outlet = outlets.get("3");
        assertEquals(3, outlet.getOutletNumber());
        assertEquals("Database", outlet.getName());
        assertEquals("L1", outlet.getPhase());
        assertEquals("A", outlet.getBank());
        assertEquals(2.5, outlet.getLoad());
        assertEquals("L2", outlets.get("8").getPhase());
        // The unreachable PDU fails here as NmmOperationException, not as an IOException.
        assertThrows(NmmOperationException.class, () -> OutletStatusHelper.getOutletStatus(new Unit(PluginFixture.deadPdu())));
    }

    @Test
    void extendedPropertiesAreFetchedOnceAndStored() throws Exception
    {
        // Maps the PDU value pduStatus to the column pduStatusColumn. The value is stored under
        // element 1's AvctExtendedProperties with COLUMN_CUSTOMIZED_PREFIX in front.
        Map columns = Collections.singletonMap("pduStatus", "pduStatusColumn");
        PluginUtils.updateExtProperties(new Unit(PluginFixture.pdu()), columns);
        Map stored = (Map) PluginFixture.DSVIEW.getElement(1L).get("AvctExtendedProperties");
        assertEquals(PluginUtils.COLUMN_CUSTOMIZED_PREFIX + "normal", stored.get("pduStatusColumn"));

        // After the PDU switches to "alarm", updating through a Unit built from element 1 still
        // leaves "normal" stored, and checkExtProperties returns that stored value.
        PDU.setValue("pduStatus", "alarm");
        try {
            Unit unit = new Unit(NmmService.getInstance().findNmmByEntityType("genericPdu"), 1L);
            PluginUtils.updateExtProperties(unit, columns);
            assertEquals(PluginUtils.COLUMN_CUSTOMIZED_PREFIX + "normal", stored.get("pduStatusColumn"));
            assertEquals(PluginUtils.COLUMN_CUSTOMIZED_PREFIX + "normal", PluginUtils.checkExtProperties(unit, "pduStatusColumn"));
        }
        finally {
            // Sets pduStatus back to "normal" even if an assertion failed.
            PDU.setValue("pduStatus", "normal");
        }
    }
}
