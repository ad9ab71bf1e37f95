/*
 * Writes "on", "off" or "cycle" into the PDU's single pduControlAction object through
 * DataFeature.setMibData. Unlike the per-outlet feature, it ignores the target unit and needs no
 * merge port.
 */
package com.valtarex.genericPduPlugin.nmms.features;

import com.valtarex.genericPduPlugin.nmms.interfaces.FeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.PowerPduControlFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import org.w3c.dom.Element;

/**
 * Switches all outlets of the PDU through its pduControlAction object.
 */
public class PowerPduControlFeature implements FeatureInterface, PowerPduControlFeatureInterface
{
    /**
     * No configuration is read from the feature element.
     */
    public void init(Nmm nmm, Element featureElement)
    {
    }

    public void powerOn(Unit unit, Unit targetUnit) throws NmmOperationException
    {
        DataFeature.setMibData(unit, "pduControlAction", "on");
    }

    public void powerOff(Unit unit, Unit targetUnit) throws NmmOperationException
    {
        DataFeature.setMibData(unit, "pduControlAction", "off");
    }

    public void powerCycle(Unit unit, Unit targetUnit) throws NmmOperationException
    {
        DataFeature.setMibData(unit, "pduControlAction", "cycle");
    }
}
