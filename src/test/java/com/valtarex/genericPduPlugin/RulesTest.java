/*
 * Checks rules the plug-in relies on that need no reply from the PDU: password and address checks,
 * reading conversions, field and index parsing, property reading, the NMM exception, the built-in
 * NMM parser and service, how Unit classifies an element map, and panel definitions. The static
 * block forces PluginFixture to initialise before any test runs. That builds and sets up the
 * plug-in, and the NMM service lookups, the localized message and the panel definitions below read
 * what that setup provides.
 */
package com.valtarex.genericPduPlugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.genericPduPlugin.controllers.BaseController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.genericPduPlugin.helpers.IndexHelper;
import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.nmms.model.UnitConnection;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.BuiltInNmmParser;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.services.NmmService;
import com.valtarex.genericPduPlugin.utils.PluginProperties;
import com.valtarex.genericPduPlugin.utils.Utils;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The rules the jobs rest on that need no PDU.
 */
class RulesTest
{
    static {
        // Calling any member loads PluginFixture, so its static setup runs before these tests.
        PluginFixture.PLUGIN.getClass();
    }

    /**
     * "Abc12" passes. All lower case fails, three characters are too short, "!" is refused, and
     * seventeen characters are too long.
     */
    @Test
    void baseControllerChecksPasswordsAndAddressesAndConvertsReadings()
    {
        assertTrue(BaseController.isAdvancedPassword("Abc12"));
        assertFalse(BaseController.isAdvancedPassword("abc12"));
        assertFalse(BaseController.isAdvancedPassword("Ab1"));
        assertFalse(BaseController.isAdvancedPassword("Abc12!"));
        assertFalse(BaseController.isAdvancedPassword("Abcdefghijklmno12"));

        assertTrue(BaseController.isValidIPv4Address("192.168.1.254"));
        assertFalse(BaseController.isValidIPv4Address("192.168.1.256"));
        assertFalse(BaseController.isValidIPv4Address("192x168x1x1"));

        // Tenths divide by ten and keep the sign: 252 gives "25.2", 7 gives "0.7" and -5 gives
        // "-0.5". Hundredths divide by a hundred: 5 gives "0.05".
        assertEquals("25.2", BaseController.convertReadingTenths(Long.valueOf(252)));
        assertEquals("0.7", BaseController.convertReadingTenths(Integer.valueOf(7)));
        assertEquals("-25.2", BaseController.convertReadingTenths(Long.valueOf(-252)));
        assertEquals("-0.5", BaseController.convertReadingTenths(Long.valueOf(-5)));
        assertEquals("2.52", BaseController.convertReadingHund(Long.valueOf(252)));
        assertEquals("0.05", BaseController.convertReadingHund(Integer.valueOf(5)));
    }

    /**
     * getFieldInfo splits "Name[index]". "[]" is kept as it is, and "i" or "I" is replaced by the
     * given index, even an empty one. A literal index wins over the argument, and a name without
     * brackets gets an empty index.
     */
    @Test
    void fieldInfoSplitsNameAndIndex()
    {
        assertArrayEquals(new String[] { "Foo", "[]" }, PluginSnmpHelper.getFieldInfo("Foo[]", "1"));
        assertArrayEquals(new String[] { "Foo", "4" }, PluginSnmpHelper.getFieldInfo("Foo[i]", "4"));
        assertArrayEquals(new String[] { "Foo", "" }, PluginSnmpHelper.getFieldInfo("Foo[I]", ""));
        assertArrayEquals(new String[] { "Foo", "3" }, PluginSnmpHelper.getFieldInfo("Foo[3]", "9"));
        assertArrayEquals(new String[] { "Foo", "" }, PluginSnmpHelper.getFieldInfo("Foo", "9"));
    }

    /**
     * Parts are joined with commas in name order. A null part becomes "0", and a string with empty
     * parts such as "1,," yields no index string.
     */
    @Test
    void indexHelperJoinsNamedParts()
    {
        IndexHelper index = new IndexHelper(Arrays.asList("unit", "outlet"), "2,7");
        assertEquals("2,7", index.getIndexString());
        assertEquals("7", index.getValue("outlet"));
        assertEquals("0,5", new IndexHelper(Arrays.asList("a", "b"), Arrays.asList(null, "5")).toString());
        assertNull(new IndexHelper(Arrays.asList("a", "b"), "1,,").getIndexString());
    }

    /**
     * getBoolean is true only for "true" in any case, so "yes" reads false, and a missing key
     * gives the default. getInteger falls back to the default for "12a" or a missing key.
     */
    @Test
    void pluginPropertiesReadBooleansAndIntegers() throws Exception
    {
        PluginProperties props = new PluginProperties();
        props.load(new StringReader("on=TRUE\nyes=yes\nn=42\nbad=12a\n"));
        assertTrue(props.getBoolean("on", false));
        assertFalse(props.getBoolean("yes", true));
        assertTrue(props.getBoolean("missing", true));
        assertEquals(42, props.getInteger("n", 0));
        assertEquals(-1, props.getInteger("bad", -1));
        assertEquals(-1, props.getInteger("missing", -1));
    }

    /**
     * A numeric code prefixes the message as "Nmm Error Code(107):parse" and gives the key
     * "nmm.operation.error.107". A resource key instead localizes through DSView's resources, and
     * the coded form has no localized message.
     */
    @Test
    void nmmOperationExceptionPrefixesItsCodeAndLocalizes()
    {
        assertEquals("plain", new NmmOperationException("plain").getMessage());
        NmmOperationException coded = new NmmOperationException("parse", 107);
        assertEquals("Nmm Error Code(107):parse", coded.getMessage());
        assertEquals("nmm.operation.error.107", coded.getErrorCodeString());
        NmmOperationException localized = new NmmOperationException("msg", "error.lowLoad");
        assertTrue(localized.hasLocalizedMessage());
        assertEquals(PluginFixture.DSVIEW.getResource("error.lowLoad"), localized.getLocalizedMessage());
        assertNull(coded.getLocalizedMessage());
    }

    /**
     * Parses the XML text and returns its root element.
     */
    private static Element xml(String szXml) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(szXml.getBytes("UTF-8"))).getDocumentElement();
    }

    /**
     * A dsview id "x" produces a unique id of "x" followed by "|" and a fixed domain suffix, and
     * the listed feature becomes supported.
     */
    @Test
    void nmmParserAndServiceRejectWhatTheyCannotUse() throws Exception
    {
        Nmm nmm = new BuiltInNmmParser(xml("<nmm><ids><id type='dsview'>x</id></ids><features>"
            + "<feature name='Data' class='com.valtarex.genericPduPlugin.nmms.features.DataFeature'/></features></nmm>")).getNmm();
        assertEquals("x|builtin.valtarex.com", nmm.getId(Nmm.ID_TYPE_UNIQUE_ID));
        assertTrue(nmm.isFeatureSupported("Data"));

        // Each document must fail construction: a wrong root, an unknown child, an id type
        // containing a space, a class that does not exist, the Data feature class listed under the
        // name Status, and an empty feature name.
        for (String szBad : new String[] { "<nms/>", "<nmm><other/></nmm>", "<nmm><ids><id type='a b'>x</id></ids></nmm>",
                "<nmm><features><feature name='Data' class='no.such.Feature'/></features></nmm>",
                "<nmm><features><feature name='Status' class='com.valtarex.genericPduPlugin.nmms.features.DataFeature'/></features></nmm>",
                "<nmm><features><feature name='' class='x'/></features></nmm>" }) {
            assertThrows(ExceptionConstructorFailed.class, () -> new BuiltInNmmParser(xml(szBad)), szBad);
        }

        // After setup the service finds genericPdu by entity and AIDP type and has no SNMP ids.
        // Unknown lookups and a missing NMM file throw NmmOperationException.
        NmmService ns = NmmService.getInstance();
        assertEquals("genericPdu", ns.findNmmByEntityType("genericPdu").getId(Nmm.ID_TYPE_DSVIEW));
        assertTrue(ns.getIds(Nmm.ID_TYPE_AIDP).contains("genericPdu"));
        assertTrue(ns.getIds(Nmm.ID_TYPE_SNMP).isEmpty());
        assertThrows(NmmOperationException.class, () -> ns.findNmmByEntityType("other"));
        assertThrows(NmmOperationException.class, () -> ns.findNmmByAidpType("other"));
        assertThrows(NmmOperationException.class, () -> ns.findNmmBySysObjId("1.3.6"));
        assertThrows(NmmOperationException.class, () -> ns.addNmm("missing.xml"));
    }

    /**
     * The appliance has no switched outlets of its own, but one cascade with 4 switched and 2
     * monitored outlets. So it is not a switched PDU, yet it has a switched cascade, and both
     * totals include the cascade's outlets.
     */
    @Test
    void unitClassifiesItsElementAndReadsSnmpSettings() throws Exception
    {
        Map pdu = PluginFixture.pdu();
        Map cascade = new HashMap();
        cascade.put("AvctSwitchedOutlets", Integer.valueOf(4));
        cascade.put("AvctMonitoredOutlets", Integer.valueOf(2));
        pdu.put("AvctCascades", Arrays.asList(cascade));
        pdu.put("AvctSwitchedOutlets", Integer.valueOf(0));
        Unit unit = new Unit(pdu);
        assertTrue(unit.isAppliance());
        assertFalse(unit.isSwitchedPDU());
        assertTrue(unit.hasSwitchedCascade());
        assertEquals(4, unit.getTotalNumSwitchedOutlets());
        assertEquals(10, unit.getTotalNumMonitoredOutlets());
        assertEquals("public", unit.getReadCommunity());
        assertEquals("private", unit.getWriteCommunity());
        assertEquals("SNMPv1", unit.getSNMPversion());

        // With a null first argument and AvctCategory avctCategoryPdu, the map is read as a
        // cascade device, and its 4 switched outlets make it a switched PDU.
        cascade.put("AvctCategory", "avctCategoryPdu");
        Unit cascaded = new Unit(null, cascade);
        assertTrue(cascaded.isCascadeDevice());
        assertTrue(cascaded.isSwitchedPDU());

        // A target with 0 switched outlets is not switched but is still monitored, and it is not
        // an appliance. Its first mapping names user port "3".
        Map targetMap = PluginFixture.target();
        targetMap.put("AvctSwitchedOutlets", Integer.valueOf(0));
        Unit target = new Unit(null, targetMap);
        assertTrue(target.isTargetDevice());
        assertFalse(target.isSwitchedOutlet());
        assertTrue(target.isMonitoredOutlet());
        assertFalse(target.isAppliance());
        List mappings = target.getUserSideUnitMappings();
        assertEquals("3", ((UnitConnection) mappings.get(0)).getUserPort());

        // The static SNMPv3 getters read each value straight from its map key.
        Map v3 = new HashMap();
        v3.put("AvctUserName", "u");
        v3.put("AvctAuthPassword", "a");
        v3.put("AvctAuthProtocol", "SHA");
        v3.put("AvctPrivPassword", "p");
        v3.put("AvctPrivProtocol", "AES_128");
        v3.put("AvctSecurityLevel", "authPriv");
        assertEquals(Arrays.asList("u", "a", "SHA", "p", "AES_128", "authPriv"), Arrays.asList(Unit.getUserName(v3),
            Unit.getAuthPassword(v3), Unit.getAuthProtocol(v3), Unit.getPrivPassword(v3), Unit.getPrivProtocol(v3),
            Unit.getSecurityLevel(v3)));
        assertTrue(Unit.privProtocolsMap.containsKey("AES_128"));
    }

    @Test
    void addressesAreIpv4OrIpv6Literals()
    {
        assertTrue(Utils.isValidIPv4v6("10.0.0.1"));
        assertTrue(Utils.isValidIPv4v6("fe80::1"));
        assertTrue(Utils.isValidIPv4v6("::1"));
        assertFalse(Utils.isValidIPv4v6(null));
        assertFalse(Utils.isValidIPv4v6(""));
        assertFalse(Utils.isValidIPv4v6("localhost"));
        assertFalse(Utils.isValidIPv4v6("300.1.1.1"));
        assertFalse(Utils.isValidIPv4v6("1:2:3"));
    }

    /**
     * The thresholds panel maps display names to MIB fields with an "[i]" index and has no nested
     * beans. The outlets panel nests a table definition under "outletList". An unknown name
     * returns null.
     */
    @Test
    void panelDefinitionsComeFromTheGlobalProperties()
    {
        PanelDefinition thresholds = PanelDefinition.getPanelDefinition("thresholds");
        assertEquals("thresholds", thresholds.getName());
        assertEquals("configMonitoredLowLoadThreshold[i]", thresholds.getFields().get("lowLoadThreshold"));
        assertTrue(thresholds.getBeans().isEmpty());
        PanelDefinition table = (PanelDefinition) PanelDefinition.getPanelDefinition("outlets").getBeans().get("outletList");
        assertEquals("outletStatusName[]", table.getFields().get("outletName"));
        assertNull(PanelDefinition.getPanelDefinition("nothing"));
    }
}
