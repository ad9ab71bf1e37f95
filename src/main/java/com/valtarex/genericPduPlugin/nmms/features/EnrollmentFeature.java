/*
 * Holds the enrollment operations named in the feature's XML and the name/value properties given
 * for each. init builds both maps once. getOperation and getOperationProperties then look entries
 * up by the same operation name, and both return null for a name the XML did not list.
 */
package com.valtarex.genericPduPlugin.nmms.features;

import com.valtarex.genericPduPlugin.nmms.interfaces.EnrollmentFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.EnrollmentOperationInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.FeatureInterface;
import com.valtarex.genericPduPlugin.services.Nmm;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The enrollment operations the feature's {@code <operation name="..."><property name value/>}
 * elements list: SecureModeOperation and TrapDestinationOperation.
 */
public class EnrollmentFeature implements FeatureInterface, EnrollmentFeatureInterface
{
    /**
     * Only SecureModeOperation and TrapDestinationOperation get an instance; other names never
     * enter this map, so getOperation returns null for them.
     */
    private Map<String, EnrollmentOperationInterface> m_operations = new HashMap<String, EnrollmentOperationInterface>();
    private Map<String, Properties> m_properties = new HashMap<String, Properties>();

    public void init(Nmm nmm, Element featureElement)
    {
        NodeList operations = featureElement.getElementsByTagName("operation");
        for (int i = 0; i < operations.getLength(); i++) {
            Element operation = (Element) operations.item(i);
            String szName = operation.getAttribute("name");
            if (szName.equals("SecureModeOperation")) {
                m_operations.put(szName, new SecureModeOperation());
            }
            else if (szName.equals("TrapDestinationOperation")) {
                m_operations.put(szName, new TrapDestinationOperation());
            }
            // Properties are stored for every operation element, known or not, so an unknown name
            // still has properties while its operation is null; a repeated property name keeps its
            // last value.
            Properties properties = new Properties();
            NodeList propertyList = operation.getElementsByTagName("property");
            for (int j = 0; j < propertyList.getLength(); j++) {
                Element property = (Element) propertyList.item(j);
                properties.setProperty(property.getAttribute("name"), property.getAttribute("value"));
            }
            // A repeated operation name replaces the earlier properties, and for the two known
            // names it replaces the earlier operation instance too.
            m_properties.put(szName, properties);
        }
    }

    public EnrollmentOperationInterface getOperation(String szName)
    {
        return m_operations.get(szName);
    }

    public Properties getOperationProperties(String szName)
    {
        return m_properties.get(szName);
    }
}
