// Replacement for the maker's SNMP library, handing on to SNMP4J: the members the plug-in calls.
package com.valtarex.protocols.snmp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.snmp4j.smi.OID;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads MIB XML, {@code <mib><object name oid type access><enum symbol value/></object></mib>},
 * into the registry the MIB access classes read.
 */
public class MibXmlLoader
{
    private static final Map<String, MibObject> m_byName = new ConcurrentHashMap<String, MibObject>();
    private static final TreeMap<OID, MibObject> m_byOid = new TreeMap<OID, MibObject>();

    public static void loadMib(InputStream is) throws IOException
    {
        if (is == null) {
            throw new IOException("no MIB stream");
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
            NodeList objects = root.getElementsByTagName("object");
            for (int i = 0; i < objects.getLength(); i++) {
                Element e = (Element) objects.item(i);
                MibObject mo = new MibObject(e.getAttribute("name"), new OID(e.getAttribute("oid")),
                    e.getAttribute("type"), e.getAttribute("access"));
                NodeList enums = e.getElementsByTagName("enum");
                for (int j = 0; j < enums.getLength(); j++) {
                    Element en = (Element) enums.item(j);
                    mo.addEnum(en.getAttribute("symbol"), Integer.parseInt(en.getAttribute("value")));
                }
                m_byName.put(mo.getName(), mo);
                synchronized (m_byOid) {
                    m_byOid.put(mo.getOid(), mo);
                }
            }
        }
        catch (Exception e) {
            throw new IOException("bad MIB XML: " + e.getMessage(), e);
        }
        finally {
            is.close();
        }
    }

    /**
     * The object of that name without index, or null.
     */
    public static MibObject getMibObject(String szName)
    {
        return m_byName.get(szName);
    }

    /**
     * The object an instance OID belongs to, or null.
     */
    public static MibObject getMibObjectByOid(OID oid)
    {
        synchronized (m_byOid) {
            Map.Entry<OID, MibObject> e = m_byOid.floorEntry(oid);
            return e != null && oid.startsWith(e.getKey()) ? e.getValue() : null;
        }
    }
}
