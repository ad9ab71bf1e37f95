/*
 * PDU-wide power control with only on, off and cycle. The targetUnit parameter keeps the
 * per-outlet signature, even where an implementation ignores it.
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

/**
 * Power of all outlets of a PDU at once.
 */
public interface PowerPduControlFeatureInterface extends FeatureInterface
{
    public void powerOn(Unit unit, Unit targetUnit) throws NmmOperationException;

    public void powerOff(Unit unit, Unit targetUnit) throws NmmOperationException;

    public void powerCycle(Unit unit, Unit targetUnit) throws NmmOperationException;
}
