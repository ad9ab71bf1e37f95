/*
 * Lets DSView run control operations on a unit. init collects the operation names listed in the
 * feature's XML, isOperationSupported checks a name against that set, and performOperation carries
 * out the one operation it implements by writing through DataFeature.setMibData.
 */
package com.valtarex.genericPduPlugin.nmms.features;

import com.valtarex.genericPduPlugin.nmms.interfaces.ControlFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.FeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The unit operations that the feature's {@code <operation name="..."/>} elements list;
 * "Reboot" sets the PDU's pduReboot object.
 */
public class ControlFeature implements FeatureInterface, ControlFeatureInterface
{
    private Set<String> m_operations = new HashSet<String>();

    public void init(Nmm nmm, Element featureElement)
    {
        NodeList operations = featureElement.getElementsByTagName("operation");
        for (int i = 0; i < operations.getLength(); i++) {
            // getElementsByTagName also finds nested operation elements; a missing name attribute
            // adds the empty string, and repeated names collapse into one entry.
            m_operations.add(((Element) operations.item(i)).getAttribute("name"));
        }
    }

    public boolean isOperationSupported(String szOperation, Unit unit)
    {
        return m_operations.contains(szOperation);
    }

    public void performOperation(Unit unit, String szOperation, Map parameters) throws NmmOperationException
    {
        // Both checks must pass: an unlisted Reboot and a listed operation other than Reboot both
        // throw, so the XML can switch Reboot off.
        if (!"Reboot".equals(szOperation) || !isOperationSupported(szOperation, unit)) {
            throw new NmmOperationException("Operation " + szOperation + " is not supported");
        }
        DataFeature.setMibData(unit, "pduReboot", "reboot");
    }
}
