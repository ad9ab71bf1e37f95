/*
 * Each power method hands its action word ("on", "off", "cycle", "lock" or "unlock") to one
 * private helper. The helper writes that word into the outletControlAction column at the row of
 * the target's merge port, on the PDU unit, through DataFeature.setMibData. The merge port must be
 * set on the target unit before any of these calls.
 */
package com.valtarex.genericPduPlugin.nmms.features;

import com.valtarex.genericPduPlugin.nmms.interfaces.FeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.PowerFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import org.w3c.dom.Element;

/**
 * Switches the outlet a target unit is plugged into, its merge port, through the PDU's
 * outletControlAction object.
 */
public class PowerFeature implements FeatureInterface, PowerFeatureInterface
{
    /**
     * Nothing is read from the feature element, and the feature keeps no state.
     */
    public void init(Nmm nmm, Element featureElement)
    {
    }

    public void powerOn(Unit unit, Unit targetUnit) throws NmmOperationException
    {
        control(unit, targetUnit, "on");
    }

    public void powerOff(Unit unit, Unit targetUnit) throws NmmOperationException
    {
        control(unit, targetUnit, "off");
    }

    public void powerCycle(Unit unit, Unit targetUnit) throws NmmOperationException
    {
        control(unit, targetUnit, "cycle");
    }

    public void powerLock(Unit unit, Unit targetUnit) throws NmmOperationException
    {
        control(unit, targetUnit, "lock");
    }

    public void powerUnlock(Unit unit, Unit targetUnit) throws NmmOperationException
    {
        control(unit, targetUnit, "unlock");
    }

    private void control(Unit unit, Unit targetUnit, String szAction) throws NmmOperationException
    {
        // A target with no merge port fails here, before anything is written; with merge port "4"
        // the write goes to outletControlAction[4].
        if (targetUnit.getMergePortID() == null) {
            throw new NmmOperationException("No outlet for " + targetUnit.getName());
        }
        DataFeature.setMibData(unit, "outletControlAction[" + targetUnit.getMergePortID() + "]", szAction);
    }
}
