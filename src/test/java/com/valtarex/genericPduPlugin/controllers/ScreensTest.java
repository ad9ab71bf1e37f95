/*
 * Drives AvctAddUnitDiscExtController the way the wizard and card screens would. It covers the
 * add-unit wizard's IP-address card, its found-units card against a second, unconfigured PDU
 * started for this class, and an outlet thresholds card populated from and saved to the shared
 * PDU. The two helpers build a FormData and ControllerData for one card and give them to a new
 * controller. Each test then sets form values, calls an execute, populate or check method, and
 * inspects the card id, the errors or the PDU's values. Writes to the shared PDU are undone in
 * finally blocks because other test classes read the same values.
 */
package com.valtarex.genericPduPlugin.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.PluginFixture;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostExample;
import standin.PduStandIn;

/**
 * The add-unit wizard and the card controller base as DSView's screens drive them.
 */
class ScreensTest
{
    /**
     * Shared PDU from PluginFixture, also used by EnrollmentTest, so any value changed here is
     * restored before the test ends.
     */
    private static final PduStandIn PDU = PluginFixture.PDU;
    /**
     * Property names of the IP-address card; wizard() adds one form property for each and
     * registers the list as that card's properties.
     */
    private static final List<String> IP_CARD = Arrays.asList("AvctAddress", "AvctSubnetMask", "AvctGateway",
        "AvctPrefixLength", "AvctReadCommunity", "AvctWriteCommunity", "AvctSNMPversion", "AvctUserName",
        "AvctAuthPassword", "AvctPrivPassword", "AvctAuthProtocol", "AvctPrivProtocol", "AvctSecurityLevel", "assignIP");
    /**
     * Second PDU for the wizard to discover and configure; it is started once for the class and
     * stopped in stopIt.
     */
    private static PduStandIn s_unconfigured;

    @BeforeAll
    static void startAnUnconfiguredPdu() throws Exception
    {
        s_unconfigured = new PduStandIn();
        // The discovery port is picked first so the same number is given to the PDU and published
        // as the discovery.port system property.
        int nDiscoveryPort = HostExample.freePort();
        s_unconfigured.start(HostExample.freePort(), nDiscoveryPort);
        System.setProperty("discovery.port", Integer.toString(nDiscoveryPort));
    }

    @AfterAll
    static void stopIt() throws Exception
    {
        s_unconfigured.stop();
    }

    /**
     * Builds a wizard controller on the given card. populateCard runs only for the IP-address
     * card, so its defaults are filled before the address, mask and gateway are typed over them.
     * The found-units test calls populateCard itself, after it has had a chance to change the aux
     * data.
     */
    private static AvctAddUnitDiscExtController wizard(String szCard, String szAddress, String szMask, String szGateway)
    {
        FormData fd = new FormData();
        for (String szProperty : IP_CARD) {
            // Protocol and security-level fields become combos with options and the rest text; the
            // third argument is false only for assignIP, AvctGateway and AvctSubnetMask.
            boolean bOptions = szProperty.endsWith("Protocol") || szProperty.equals("AvctSecurityLevel");
            fd.addProperty(szProperty, bOptions ? "combo" : "text",
                !szProperty.equals("assignIP") && !szProperty.equals("AvctGateway") && !szProperty.equals("AvctSubnetMask"),
                bOptions);
        }
        fd.addProperty("foundUnitsList", "list", true, true);
        ControllerData cd = new ControllerData(AvctAddUnitDiscExtController.DECKID, szCard, "addUnitIpAddress", fd);
        cd.setCardProperties(AvctAddUnitDiscExtController.CARDID_IPADDR, IP_CARD);
        cd.setCardProperties(AvctAddUnitDiscExtController.CARDID_FOUND_UNITS, Arrays.asList("foundUnitsList"));
        // The unit type is genericPdu; the found-units test replaces it to see the wizard refuse
        // another type.
        cd.getAuxDataMap().put("AvctUnitType", "genericPdu");
        AvctAddUnitDiscExtController controller = new AvctAddUnitDiscExtController();
        controller.setControllerData(cd);
        if (szCard.equals(AvctAddUnitDiscExtController.CARDID_IPADDR)) {
            controller.populateCard();
        }
        // assignIP is true so the address, mask and gateway given here are the values checked and
        // later applied.
        fd.setPropertyValue("assignIP", "true");
        fd.setPropertyValue("AvctAddress", szAddress);
        fd.setPropertyValue("AvctSubnetMask", szMask);
        fd.setPropertyValue("AvctGateway", szGateway);
        return controller;
    }

    @Test
    void ipAddressCardChecksTheSettingsBeforeDiscovery()
    {
        // Valid IPv4 settings with the defaults left alone pass Next with no errors and move the
        // wizard to the found-units card.
        AvctAddUnitDiscExtController controller = wizard(AvctAddUnitDiscExtController.CARDID_IPADDR, "127.0.0.1", "255.0.0.0", "127.0.0.254");
        ControllerData cd = controller.getControllerData();
        FormData fd = cd.getCardForm();
        // Defaults filled by populateCard in wizard(): read community public, prefix length 64,
        // SNMPv1, and an authPriv option for the security level.
        assertEquals("public", fd.getPropertyValue("AvctReadCommunity"));
        assertEquals("64", fd.getPropertyValue("AvctPrefixLength"));
        assertEquals("SNMPv1", fd.getPropertyValue("AvctSNMPversion"));
        assertTrue(fd.getPropertyOptionsMap("AvctSecurityLevel").containsKey("authPriv"));
        controller.executeNextOnIpAddress();
        assertEquals(0, cd.getErrorCount());
        assertEquals(AvctAddUnitDiscExtController.CARDID_FOUND_UNITS, cd.getCardId());

        // Each row holds the address, mask and gateway, the field expected to carry the error, and
        // the part of the message's resource key. The first mask has only three octets and the
        // gateway ends in x. The IPv6 row has no mask, so its error lands on the prefix length,
        // set below to 129, one more than the largest IPv6 prefix of 128.
        String[][] bad = { { "127.0.0.1", "255.0.0", "127.0.0.254", "AvctSubnetMask", "subnet" },
            { "127.0.0.1", "255.0.0.0", "127.0.0.x", "AvctGateway", "gateway" },
            { "fe80::10", null, "fe80::1", "AvctPrefixLength", "prefixLength" } };
        for (String[] settings : bad) {
            controller = wizard(AvctAddUnitDiscExtController.CARDID_IPADDR, settings[0], settings[1], settings[2]);
            cd = controller.getControllerData();
            cd.getCardForm().setPropertyValue("AvctPrefixLength", "129");
            controller.executeNextOnIpAddress();
            // A failed check keeps the wizard on the IP-address card, and that field's error list
            // holds exactly the one localized message.
            assertEquals(AvctAddUnitDiscExtController.CARDID_IPADDR, cd.getCardId());
            assertEquals(Arrays.asList(PluginFixture.DSVIEW.getResource("form.addUnitIpAddress." + settings[4] + ".invalid.label")),
                cd.getErrors(settings[3]));
        }

        controller = wizard(AvctAddUnitDiscExtController.CARDID_IPADDR, "127.0.0.1", "255.0.0.0", "127.0.0.254");
        // SNMPv3 with no user name must fail on AvctUserName and keep the wizard on the IP-address
        // card.
        controller.getControllerData().getCardForm().setPropertyValue("AvctSNMPversion", "SNMPv3");
        controller.executeNextOnIpAddress();
        assertEquals(AvctAddUnitDiscExtController.CARDID_IPADDR, controller.getControllerData().getCardId());
        assertTrue(controller.getControllerData().getErrors("AvctUserName").size() > 0);

        // Back is expected to land on whatever next card id was set, here start.
        controller.getControllerData().setNextCardId("start");
        controller.executeBack();
        assertEquals("start", controller.getControllerData().getCardId());
    }

    @Test
    void foundUnitsAreDiscoveredAndTheChosenOneConfigured() throws Exception
    {
        AvctAddUnitDiscExtController controller = wizard(AvctAddUnitDiscExtController.CARDID_FOUND_UNITS, "127.0.0.1", "255.0.0.0", "127.0.0.254");
        ControllerData cd = controller.getControllerData();
        // Any unit type but genericPdu sends populateCard to errorGeneral and leaves the
        // found-units list without options.
        cd.getAuxDataMap().put("AvctUnitType", "other");
        controller.populateCard();
        assertEquals("errorGeneral", cd.getCardId());
        assertTrue(cd.getDeckForm().getPropertyOptionsMap("foundUnitsList").isEmpty());

        // With the right type, populateCard discovers the unconfigured PDU and lists it keyed and
        // labelled by its first MAC address.
        controller = wizard(AvctAddUnitDiscExtController.CARDID_FOUND_UNITS, "127.0.0.1", "255.0.0.0", "127.0.0.254");
        cd = controller.getControllerData();
        FormData fd = cd.getDeckForm();
        controller.populateCard();
        assertEquals(AvctAddUnitDiscExtController.CARDID_FOUND_UNITS, cd.getCardId());
        String szMac = (String) s_unconfigured.getValue("MacAddress[1]");
        assertEquals(szMac, fd.getPropertyOptionsMap("foundUnitsList").get(szMac));

        // Next with nothing chosen stays on the card; the required error it adds is then removed
        // so the following steps are judged alone.
        controller.executeNextOnAddUnitFoundUnits();
        assertEquals(AvctAddUnitDiscExtController.CARDID_FOUND_UNITS, cd.getCardId());
        cd.removeError("foundUnitsList", "required");
        // A MAC that no discovered unit has leads, after Next and populateCard, to errorGeneral.
        fd.setPropertyValue("foundUnitsList", "00:00:00:00:00:99");
        controller.executeNextOnAddUnitFoundUnits();
        controller.populateCard();
        assertEquals("errorGeneral", cd.getCardId());

        fd.setPropertyValue("foundUnitsList", szMac);
        // The card is reset by hand because the previous step left the wizard on errorGeneral.
        cd.setCardId(AvctAddUnitDiscExtController.CARDID_FOUND_UNITS);
        controller.executeNextOnAddUnitFoundUnits();
        // Choosing the discovered MAC moves to the config card, and populateCard there writes the
        // wizard's address, mask and gateway into the PDU.
        assertEquals(AvctAddUnitDiscExtController.CARDID_CONFIG, cd.getCardId());
        controller.populateCard();
        assertEquals(AvctAddUnitDiscExtController.CARDID_CONFIG, cd.getCardId());
        assertEquals("127.0.0.1", s_unconfigured.getValue("netIpAddress").toString());
        assertEquals("255.0.0.0", s_unconfigured.getValue("netSubnetMask").toString());
        assertEquals("127.0.0.254", s_unconfigured.getValue("netGateway").toString());

        // Once the PDU has taken its new settings, populating the found-units card again is
        // expected to end on the unsuccessful card.
        cd.setCardId(AvctAddUnitDiscExtController.CARDID_FOUND_UNITS);
        controller.populateCard();
        assertEquals(AvctAddUnitDiscExtController.CARDID_UNSUCCESSFUL, cd.getCardId());
    }

    /**
     * Builds a controller on an outlet thresholds card whose controller and target entity are both
     * the given PDU map and whose targets are outlets 2 and 4. Values fill the six text fields in
     * order, and fields past the values given are set to null. Called with no values, it leaves
     * every field for populateCard to fill.
     */
    private static AvctAddUnitDiscExtController thresholdsCard(Map pdu, String... aszValues)
    {
        FormData fd = new FormData();
        String[] aszFields = { "lowLoadThreshold", "nearOverLoadThreshold", "overLoadThreshold", "powerOnTime",
            "powerOffTime", "rebootDuration" };
        for (int i = 0; i < aszFields.length; i++) {
            fd.addProperty(aszFields[i], "text", true, false);
            fd.setPropertyValue(aszFields[i], i < aszValues.length ? aszValues[i] : null);
        }
        fd.addProperty("powerOnState", "combo", false, true);
        fd.addProperty("alarm", "checkbox", false, false);
        ControllerData cd = new ControllerData("outletDeck", "thresholdsCard", "thresholds", fd);
        cd.setControllerEntityMap(pdu);
        cd.setTargetEntityMap(pdu);
        cd.setTargetResourceList(Arrays.asList("2", "4"));
        AvctAddUnitDiscExtController controller = new AvctAddUnitDiscExtController();
        controller.setControllerData(cd);
        return controller;
    }

    @Test
    void cardsArePopulatedFromAndSavedToThePdu()
    {
        AvctAddUnitDiscExtController controller = thresholdsCard(PluginFixture.pdu());
        FormData fd = controller.getControllerData().getCardForm();
        // Populating for outlet 4 reads near-overload 12, reboot duration 10, power-on state
        // lastState with its label, and the alarm as the string true.
        controller.populateCard("4");
        assertEquals("12", fd.getPropertyValue("nearOverLoadThreshold"));
        assertEquals("10", fd.getPropertyValue("rebootDuration"));
        assertEquals("lastState", fd.getPropertyValue("powerOnState"));
        assertEquals("Last state", fd.getPropertyOptionsMap("powerOnState").get("lastState"));
        assertEquals("true", fd.getPropertyValue("alarm"));

        fd.setPropertyValue("lowLoadThreshold", "3");
        fd.setPropertyValue("powerOnState", "off");
        // The checkbox takes the strings true and false; false reaches the PDU as disabled, as the
        // assertions below expect.
        fd.setPropertyValue("alarm", "false");
        try {
            controller.executeSave();
            assertEquals(3, PDU.getValue("configMonitoredLowLoadThreshold[4]"));
            assertEquals("off", PDU.getValue("configOutletPowerOnState[4]"));
            assertEquals("disabled", PDU.getValue("configOutletAlarm[4]"));
            // Outlet 2, though also in the target list, still reads its low-load threshold of 1
            // after the save.
            assertEquals(1, PDU.getValue("configMonitoredLowLoadThreshold[2]"));
        }
        finally {
            // Restores outlet 4 to the values the other tests expect.
            PDU.setValue("configMonitoredLowLoadThreshold[4]", 1);
            PDU.setValue("configOutletPowerOnState[4]", "lastState");
            PDU.setValue("configOutletAlarm[4]", "enabled");
        }

        // A PDU that does not answer sends populateCard to errorGeneral and puts the
        // communications message in the deck form's errorMessage.
        controller = thresholdsCard(PluginFixture.deadPdu());
        controller.populateCard("4");
        assertEquals("errorGeneral", controller.getControllerData().getCardId());
        assertEquals(PluginFixture.DSVIEW.getResource("form.errorGeneral.communications.label"),
            controller.getControllerData().getDeckForm().getPropertyValue("errorMessage"));
    }

    @Test
    void thresholdsAreCheckedBeforeTheyAreWritten()
    {
        // Each row gives low, near-overload and overload thresholds and the field expected to get
        // the error; the maximum passed is 16. The rows are refused for low equal to near-overload
        // (12 and 12), overload below near-overload (10 under 12), overload above the maximum (20
        // over 16) and a negative low (-1).
        String[][] refused = { { "12", "12", "16", "lowLoadThreshold" }, { "2", "12", "10", "overLoadThreshold" },
            { "2", "12", "20", "overLoadThreshold" }, { "-1", "12", "16", "lowLoadThreshold" } };
        for (String[] values : refused) {
            AvctAddUnitDiscExtController controller = thresholdsCard(PluginFixture.pdu(), values[0], values[1], values[2], "5", "5", "10");
            controller.checkThreshold(controller.getControllerData(), 16);
            assertTrue(controller.getControllerData().getErrors(values[3]).size() > 0, Arrays.toString(values));
            // A refused set must not reach the PDU, so outlet 4's near-overload stays at 12.
            assertEquals(12, PDU.getValue("configMonitoredNearOverloadThreshold[4]"));
        }
        // The values 2, 10 and 14 rise in order and stay within 16, so checkThreshold adds no
        // error and writes them to outlet 4 itself.
        AvctAddUnitDiscExtController controller = thresholdsCard(PluginFixture.pdu(), "2", "10", "14", "5", "5", "10");
        try {
            controller.checkThreshold(controller.getControllerData(), 16);
            assertEquals(0, controller.getControllerData().getErrorCount());
            assertEquals(10, PDU.getValue("configMonitoredNearOverloadThreshold[4]"));
            assertEquals(14, PDU.getValue("configMonitoredOverloadThreshold[4]"));
        }
        finally {
            // Puts back outlet 4's thresholds of 1, 12 and 16 that the other tests rely on.
            PDU.setValue("configMonitoredLowLoadThreshold[4]", 1);
            PDU.setValue("configMonitoredNearOverloadThreshold[4]", 12);
            PDU.setValue("configMonitoredOverloadThreshold[4]", 16);
        }
    }

    @Test
    void fieldChecksAddTheirErrors()
    {
        AvctAddUnitDiscExtController controller = thresholdsCard(PluginFixture.pdu());
        ControllerData cd = controller.getControllerData();
        FormData fd = cd.getCardForm();
        // Each case gives the field, the value typed in, and how many errors the check should add.
        // Blank values add none and the IPv6 address passes the IP check. A 25-character name
        // fails. A delay of 0 or text fails, while 7200 passes. A reboot duration of 4 or text
        // fails, while 60 and the <multiple values> placeholder pass.
        String[][] cases = { { "ip", "10.0.0.300", "1" }, { "ip", "fe80::2", "0" }, { "ip", "", "0" },
            { "name", "a name of twenty-five chrs", "1" }, { "name", "", "0" }, { "delay", "0", "1" }, { "delay", "7200", "0" }, { "delay", "soon", "1" },
            { "reboot", "4", "1" }, { "reboot", "<multiple values>", "0" }, { "reboot", "60", "0" }, { "reboot", "soon", "1" } };
        for (String[] check : cases) {
            fd.setPropertyValue(check[0], check[1]);
            // Errors build up across cases on one ControllerData, so each case is measured as the
            // rise from the count before its check.
            int nBefore = cd.getErrorCount();
            if (check[0].equals("ip")) {
                controller.checkIpAddress(cd, "ip", "bad address");
            }
            else if (check[0].equals("name")) {
                controller.checkName(cd, "name", null);
            }
            else if (check[0].equals("delay")) {
                controller.checkPowerOnOffDelay(cd, "delay", "bad delay");
            }
            else {
                controller.checkRebootDuration(cd, "reboot", "bad duration");
            }
            assertEquals(Integer.parseInt(check[2]), cd.getErrorCount() - nBefore, Arrays.toString(check));
        }
        assertEquals("0.0.0.0", fd.getPropertyValue("ip"));
    }
}
