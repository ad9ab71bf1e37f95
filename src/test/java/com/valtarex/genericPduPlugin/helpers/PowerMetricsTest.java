/*
 * Checks the maps PowerMgmtHelper builds from a Unit: PDU-wide input power, per-outlet output and
 * status, a target's load on its outlet, and empty maps when the PDU does not answer or the NMM
 * lacks the power feature.
 */
package com.valtarex.genericPduPlugin.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.genericPduPlugin.PluginFixture;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.BuiltInNmmParser;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/**
 * PDU and outlet power through the PowerMetrics feature.
 */
class PowerMetricsTest
{
    @Test
    void pduPowerHasInputOutputAndStatus() throws Exception
    {
        Unit pdu = new Unit(PluginFixture.pdu());
        // The input assertions below line up as 230 V times 9.6 A, which is 2208 W; output holds
        // eight outlets keyed by number, with outlet 3 at 2.5.
        Map power = new PowerMgmtHelper(pdu, pdu, null).getPduPower();
        assertEquals("avctData", power.get("AvctClassification"));
        Map properties = (Map) power.get("AvctDataPropertyInfo");
        assertEquals("V", ((Map) properties.get("inputVoltage")).get("unit"));
        Map overall = (Map) ((Map) power.get("AvctPowerInfo")).get("avctPowerOverall");
        Map input = (Map) overall.get("avctPowerPerInput");
        assertEquals(230.0, input.get("inputVoltage"));
        assertEquals(9.6, input.get("inputCurrent"));
        assertEquals(2208.0, input.get("inputPower"));
        Map output = (Map) overall.get("avctPowerPerOutput");
        assertEquals(8, output.size());
        assertEquals(2.5, output.get(3));
        assertEquals("avctNormal", overall.get("avctPowerPduStatus"));
        // This PDU reports no battery or bypass, and those keys are left out of the overall map
        // entirely.
        assertFalse(overall.containsKey("avctPowerBattery"));
        assertFalse(overall.containsKey("avctPowerPerBypass"));
    }

    @Test
    void targetPowerIsItsOutletsLoad() throws Exception
    {
        Unit pdu = new Unit(PluginFixture.pdu());
        // The target shares the PDU's NMM; its power is the load on outlet 3, the same 2.5 seen in
        // the PDU's output map.
        Unit target = new Unit(pdu.getNmm(), PluginFixture.target());
        Map outlet = (Map) ((Map) new PowerMgmtHelper(pdu, target, null).getTdPower().get("AvctPowerInfo")).get("avctPowerOverall");
        assertEquals("3", outlet.get("outlet"));
        assertEquals(2.5, outlet.get("outletLoad"));
    }

    @Test
    void noAnswerOrNoFeatureGivesAnEmptyMap() throws Exception
    {
        Unit dead = new Unit(PluginFixture.deadPdu());
        assertTrue(new PowerMgmtHelper(dead, dead, null).getPduPower().isEmpty());
        // An empty nmm element gives a unit on the answering PDU but without the power feature, so
        // both PDU and target power come back empty.
        Unit noFeature = new Unit(new BuiltInNmmParser(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
            new ByteArrayInputStream("<nmm/>".getBytes("UTF-8"))).getDocumentElement()).getNmm(), PluginFixture.pdu());
        assertTrue(new PowerMgmtHelper(noFeature, noFeature, null).getPduPower().isEmpty());
        assertTrue(new PowerMgmtHelper(noFeature, noFeature, null).getTdPower().isEmpty());
    }
}
