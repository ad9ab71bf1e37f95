/*
 * Per-outlet power control: each method acts on the outlet of targetUnit through the PDU unit, and
 * it adds lock and unlock to what the PDU-wide interface offers. The implementation here throws
 * NmmOperationException for a target without an outlet.
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

/**
 * Power of the outlet a target unit is plugged into, its merge port.
 */
public interface PowerFeatureInterface extends FeatureInterface
{
    public void powerOn(Unit unit, Unit targetUnit) throws NmmOperationException;

    public void powerOff(Unit unit, Unit targetUnit) throws NmmOperationException;

    public void powerCycle(Unit unit, Unit targetUnit) throws NmmOperationException;

    public void powerLock(Unit unit, Unit targetUnit) throws NmmOperationException;

    public void powerUnlock(Unit unit, Unit targetUnit) throws NmmOperationException;
}
