/*
 * Drives the plug-in's DSView-facing handlers (management, fault, operation and dialup) the way
 * DSView calls them, all through PluginFixture, so every test shares one plug-in, one PDU on a
 * loopback port and one DSView object. Before each test, outlets 1 to 7 are switched on and outlet
 * 8 off, which gives the power assertions a known starting point. Tests that change other PDU
 * values put them back in finally blocks, because the PDU and plug-in are static and the other
 * test classes read the same values. The power helper reads one outlet by fetching the whole PDU's
 * status map from the fault interface.
 */
package com.valtarex.genericPduPlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DialupManagementInterface;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;
import com.valtarex.dsview.external.nmmapi.NmmManagementInterface;
import com.valtarex.genericPduPlugin.network.PluginAsmpConnection;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.PduStandIn;

/**
 * The handlers as DSView calls them, against the PDU stand-in.
 */
class HandlersTest
{
    /**
     * The PDU shared with the other test classes; a value set here stays set for later tests
     * unless it is written back.
     */
    private static final PduStandIn PDU = PluginFixture.PDU;
    /**
     * Taken from the plug-in's m_OperationInterface field and cast to the concrete operation
     * class, so the tests can call its methods directly.
     */
    private final genericPduPluginOperationInterface m_op =
        (genericPduPluginOperationInterface) PluginFixture.PLUGIN.m_OperationInterface;

    /**
     * Runs before every test: n = 1..7 gets "on" and n = 8 gets "off", so the power-on checks have
     * an off outlet to turn on and the target's outlet 3 starts on.
     */
    @BeforeEach
    void outletsOnButTheLast()
    {
        for (int n = 1; n <= 8; n++) {
            PDU.setValue("outletStatusState[" + n + "]", n < 8 ? "on" : "off");
        }
    }

    /**
     * Looks up the AvctPowerStatus under the key "avctRoot|n,avctPower,n" (outlet 3 gives
     * "avctRoot|3,avctPower,3"). Each call reads the full status from the PDU again, so it shows
     * the latest switch.
     */
    private static String power(int nOutlet) throws DSViewException
    {
        Map status = PluginFixture.PLUGIN.getFaultManagementInterface().getStatusInformation(PluginFixture.pdu());
        return (String) ((Map) status.get("avctRoot|" + nOutlet + ",avctPower," + nOutlet)).get("AvctPowerStatus");
    }

    /**
     * Start and stop switch the operational status between avctNmmActive and avctNmmInactive, and
     * trap delivery depends on that state.
     */
    @Test
    void managementStartsListensForTrapsAndStops() throws Exception
    {
        NmmManagementInterface mgmt = PluginFixture.PLUGIN.getNmmManagementInterface();
        assertEquals("avctNmmActive", mgmt.start().get("AvctNmmOperationalStatus"));
        assertEquals("avctNmmActive", mgmt.getOperationalStatus().get("AvctNmmOperationalStatus"));
        Map trap = new HashMap();
        trap.put("AvctClassification", "avctTrap");
        trap.put("AvctSpecificId", Integer.valueOf(42));
        // deliverNotification returns 1 while the plug-in is started and 0 once it is stopped, so
        // only a started plug-in takes the trap.
        assertEquals(1, PluginFixture.DSVIEW.deliverNotification("avctSnmpTrapFilter", trap));
        // TRACE is filled by the logging handler under this same lock, so it is read while holding
        // it.
        synchronized (PluginFixture.TRACE) {
            assertTrue(PluginFixture.TRACE.contains("[TrapNotificationListener] trap notification: " + trap));
        }
        assertEquals("avctNmmInactive", mgmt.stop().get("AvctNmmOperationalStatus"));
        assertEquals(0, PluginFixture.DSVIEW.deliverNotification("avctSnmpTrapFilter", trap));
        // With null arguments, upgrade leaves the plug-in inactive and consolidate returns an
        // empty map.
        assertEquals("avctNmmInactive", mgmt.upgrade(null).get("AvctNmmOperationalStatus"));
        assertTrue(mgmt.consolidate(null).isEmpty());

        // A setup map without a "dsviewInterface" entry must be refused.
        assertThrows(DSViewException.class, () -> PluginFixture.PLUGIN.setup(new HashMap()));
        // A new add-on that was never set up must refuse start. The finally runs setup on the
        // shared plug-in again, even if the assertion fails, so later tests find it set up.
        try {
            assertThrows(DSViewException.class, () -> new genericPduPluginAddOn().getNmmManagementInterface().start());
        }
        finally {
            PluginFixture.setup();
        }
    }

    @Test
    void faultReportsEachOutletsPowerForAUnitOrATrap() throws Exception
    {
        // Outlets 5 to 7 get values other than on and off: the two locked states and the raw
        // integer 9, which is reported as avctUnknown.
        PDU.setValue("outletStatusState[5]", "lockedOn");
        PDU.setValue("outletStatusState[6]", "lockedOff");
        PDU.setValue("outletStatusState[7]", 9);
        FaultManagementInterface fault = PluginFixture.PLUGIN.getFaultManagementInterface();
        Map status = fault.getStatusInformation(PluginFixture.pdu());
        // Nine entries: "avctRoot" plus one entry per outlet, keyed as the lines below show.
        assertEquals(9, status.size());
        assertEquals("avctResponding", ((Map) status.get("avctRoot")).get("AvctOperationalStatus"));
        assertEquals("avctOn", ((Map) status.get("avctRoot|1,avctPower,1")).get("AvctPowerStatus"));
        assertEquals("avctLockedOn", ((Map) status.get("avctRoot|5,avctPower,5")).get("AvctPowerStatus"));
        assertEquals("avctLockedOff", ((Map) status.get("avctRoot|6,avctPower,6")).get("AvctPowerStatus"));
        assertEquals("avctUnknown", ((Map) status.get("avctRoot|7,avctPower,7")).get("AvctPowerStatus"));
        assertEquals("avctOff", ((Map) status.get("avctRoot|8,avctPower,8")).get("AvctPowerStatus"));

        // A trap that carries a specific id, an agent address and the unit yields the same status
        // as the unit itself. The call also copies AvctAgentAddress into the trap's AvctAddress.
        Map trap = new HashMap();
        trap.put("AvctClassification", "avctTrap");
        trap.put("AvctSpecificId", Integer.valueOf(7));
        trap.put("AvctAgentAddress", "127.0.0.1");
        trap.put("AvctUnit", PluginFixture.pdu());
        assertEquals(status, fault.getStatusInformation(trap));
        assertEquals("127.0.0.1", trap.get("AvctAddress"));
        // Without AvctSpecificId the same trap yields an empty map.
        trap.remove("AvctSpecificId");
        assertTrue(fault.getStatusInformation(trap).isEmpty());

        assertThrows(DSViewException.class, () -> fault.getStatusInformation(PluginFixture.deadPdu()));
        assertEquals(1005, assertThrows(DSViewException.class,
            () -> fault.getStatusInformation(PluginFixture.pdu(), new ArrayList())).getErrorCode());
    }

    /**
     * Session information for the PDU starts with an empty AvctList. disconnectSession then ends
     * an ASMP connection opened here, so the next request on it throws.
     */
    @Test
    void faultEndsTheSessionsToThePdu() throws Exception
    {
        FaultManagementInterface fault = PluginFixture.PLUGIN.getFaultManagementInterface();
        assertEquals(Collections.emptyList(), fault.getSessionInformation(PluginFixture.pdu(), null).get("AvctList"));
        PluginAsmpConnection conn = new PluginAsmpConnection();
        conn.openConnection(PluginFixture.pdu());
        VarBindList vbl = new VarBindList();
        vbl.add(new VarBind("dsrMibMajorVersion"));
        // asmpRequest returns 0 when the request succeeds.
        assertEquals(0, conn.asmpRequest(new SnmpRequest(SnmpRequest.GET, vbl)));
        fault.disconnectSession(PluginFixture.pdu(), null, null);
        assertThrows(ExceptionRequestFailed.class, () -> conn.asmpRequest(new SnmpRequest(SnmpRequest.GET, vbl)));
    }

    /**
     * Which operations are offered depends on the element map passed in, not only on the operation
     * name.
     */
    @Test
    void operationsSupportedFollowTheElement() throws Exception
    {
        Map pdu = PluginFixture.pdu();
        // The PDU element supports these four operations but not multiThresholds. The element-less
        // isOperationSupported answers false even for avctReboot.
        for (String szOp : new String[] { "avctReboot", "genericPduPowerCycle", "avctPowerOff", "avctDataMonitoring" }) {
            assertTrue(m_op.isOperationSupportedByElement(szOp, pdu), szOp);
        }
        assertFalse(m_op.isOperationSupportedByElement("multiThresholds", pdu));
        assertFalse(m_op.isOperationSupported("avctReboot"));
        // avctResync is supported even for an empty element map.
        assertTrue(m_op.isOperationSupportedByElement("avctResync", new HashMap()));

        // A cascade (category avctCategoryPdu with 4 switched outlets) supports outlet power
        // operations but not avctReboot.
        Map cascade = new HashMap();
        cascade.put("AvctCategory", "avctCategoryPdu");
        cascade.put("AvctSwitchedOutlets", Integer.valueOf(4));
        assertTrue(m_op.isOperationSupportedByElement("genericPduPowerOn", cascade));
        assertFalse(m_op.isOperationSupportedByElement("avctReboot", cascade));

        // The target sits on outlet 3. With no switched outlets it loses power operations but
        // keeps data monitoring, which goes only once its monitored outlets are also set to 0.
        Map target = PluginFixture.target();
        assertTrue(m_op.isOperationSupportedByElement("avctPowerCycle", target));
        assertTrue(m_op.isOperationSupportedByElement("multiThresholds", target));
        target.put("AvctSwitchedOutlets", Integer.valueOf(0));
        assertFalse(m_op.isOperationSupportedByElement("avctPowerOn", target));
        assertTrue(m_op.isOperationSupportedByElement("avctDataMonitoring", target));
        target.put("AvctMonitoredOutlets", Integer.valueOf(0));
        assertFalse(m_op.isOperationSupportedByElement("avctDataMonitoring", target));
    }

    @Test
    void operationsRebootAndSwitchThePduAndATargetsOutlet() throws Exception
    {
        Map pdu = PluginFixture.pdu();
        // Read first because other tests also reboot the shared PDU; each reboot call must add
        // exactly one.
        int nReboots = PDU.getRebootCount();
        m_op.performOperation(pdu, pdu, "avctReboot");
        assertEquals(nReboots + 1, PDU.getRebootCount());
        m_op.performOperationWithStatus(pdu, pdu, null, "avctReboot");
        assertEquals(nReboots + 2, PDU.getRebootCount());

        // PDU-wide power operations switch every outlet: after genericPduPowerOff outlet 1 reads
        // off, and after genericPduPowerOn outlet 8, off since setup, reads on.
        m_op.performOperation(pdu, pdu, "genericPduPowerOff");
        assertEquals("avctOff", power(1));
        m_op.performOperation(pdu, pdu, "genericPduPowerOn");
        assertEquals("avctOn", power(8));
        // avctPowerOff against the PDU itself also turns outlets off, and the power cycle brings
        // outlet 4 back on.
        m_op.performOperation(pdu, pdu, "avctPowerOff");
        assertEquals("avctOff", power(4));
        m_op.performOperationWithStatus(pdu, pdu, null, "genericPduPowerCycle");
        assertEquals("avctOn", power(4));

        // Against the target only its outlet 3 switches; outlet 2 stays on.
        m_op.performOperation(pdu, PluginFixture.target(), "avctPowerOff");
        assertEquals("avctOff", power(3));
        assertEquals("avctOn", power(2));
        m_op.performOperationWithStatus(pdu, PluginFixture.target(), null, "avctPowerOn");
        assertEquals("avctOn", power(3));
        m_op.performOperation(pdu, PluginFixture.target(), "avctPowerOff");
        m_op.performOperation(pdu, PluginFixture.target(), "avctPowerOn");
        assertEquals("avctOn", power(3));
        // Locking holds outlet 3 at avctLockedOn, so a PDU-wide power off leaves it alone. After
        // unlocking it reads avctOn again.
        m_op.performTargetPower(pdu, PluginFixture.target(), "avctPowerLock");
        assertEquals("avctLockedOn", power(3));
        m_op.performOperation(pdu, pdu, "genericPduPowerOff");
        assertEquals("avctLockedOn", power(3));
        m_op.performTargetPower(pdu, PluginFixture.target(), "avctPowerUnlock");
        assertEquals("avctOn", power(3));

        // Without AvctClassification, the first element is refused with error code 1001.
        Map unclassified = PluginFixture.pdu();
        unclassified.remove("AvctClassification");
        assertEquals(1001, assertThrows(DSViewException.class,
            () -> m_op.performOperation(unclassified, pdu, "avctReboot")).getErrorCode());
    }

    @Test
    void thresholdsAreWrittenForTheTargetsOutlet() throws Exception
    {
        // Threshold input keyed by field name. Entries holding "<multiple values>" are not
        // written, so the PDU keeps its old values (12 near overload, 5 power off). The
        // capitalised MonitoredOverloadThreshold key still reaches
        // configMonitoredOverloadThreshold[3].
        Map data = new HashMap();
        data.put("monitoredLowLoadThreshold", "2");
        data.put("monitoredNearOverloadThreshold", "<multiple values>");
        data.put("MonitoredOverloadThreshold", "15");
        data.put("powerOnTime", "7");
        data.put("powerOffTime", "<multiple values>");
        data.put("rebootDuration", "20");
        Map info = new HashMap();
        info.put("avctOperationData", data);
        try {
            assertTrue(m_op.performOperationWithStatus(PluginFixture.pdu(), PluginFixture.target(), info, "multiThresholds").isEmpty());
            // Every write goes to index 3, the target's outlet, while outlet 2 keeps its low-load
            // value of 1.
            assertEquals(2, PDU.getValue("configMonitoredLowLoadThreshold[3]"));
            assertEquals(12, PDU.getValue("configMonitoredNearOverloadThreshold[3]"));
            assertEquals(15, PDU.getValue("configMonitoredOverloadThreshold[3]"));
            assertEquals(7, PDU.getValue("configPowerOnTime[3]"));
            assertEquals(5, PDU.getValue("configPowerOffTime[3]"));
            assertEquals(20, PDU.getValue("configRebootDuration[3]"));
            assertEquals(1, PDU.getValue("configMonitoredLowLoadThreshold[2]"));

            // The non-numeric "soon" makes the operation fail, and powerOnTime stays 7 rather than
            // becoming 9.
            data.put("powerOffTime", "soon");
            data.put("powerOnTime", "9");
            assertThrows(DSViewException.class,
                () -> m_op.performOperationWithStatus(PluginFixture.pdu(), PluginFixture.target(), info, "multiThresholds"));
            assertEquals(7, PDU.getValue("configPowerOnTime[3]"));
        }
        finally {
            // Puts back the values the operation changed, so the shared PDU again shows what other
            // tests expect, such as overload 16 for outlet 2 in the panel read.
            PDU.setValue("configMonitoredLowLoadThreshold[3]", 1);
            PDU.setValue("configMonitoredOverloadThreshold[3]", 16);
            PDU.setValue("configPowerOnTime[3]", 5);
            PDU.setValue("configRebootDuration[3]", 10);
        }
    }

    /**
     * Each dialup call logs "[genericPduPluginDialupInterface:<call>] called" to the trace logger,
     * and isNetworkUp answers true for the PDU.
     */
    @Test
    void dialupTracesEachCall() throws Exception
    {
        DialupManagementInterface dialup = PluginFixture.PLUGIN.getDialupManagementInterface();
        dialup.disconnectModemSession(null, null, null);
        dialup.dialRequestComplete(null, null, null);
        dialup.dialbackNumberChanged(null, null);
        assertTrue(dialup.isNetworkUp(PluginFixture.pdu()));
        List<String> expected = new ArrayList<String>();
        for (String szCall : new String[] { "disconnectModemSession", "dialRequestComplete", "dialbackNumberChanged", "isNetworkUp" }) {
            expected.add("[genericPduPluginDialupInterface:" + szCall + "] called");
        }
        // Taken under the same lock the trace handler uses.
        synchronized (PluginFixture.TRACE) {
            assertTrue(PluginFixture.TRACE.containsAll(expected));
        }
    }
}
