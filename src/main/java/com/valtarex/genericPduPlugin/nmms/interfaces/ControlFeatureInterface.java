/*
 * Lets a caller ask whether an operation name is supported for a unit, then perform that operation
 * by name with a parameter map.
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.Map;

public interface ControlFeatureInterface extends FeatureInterface
{
    public boolean isOperationSupported(String szOperation, Unit unit);

    public void performOperation(Unit unit, String szOperation, Map parameters) throws NmmOperationException;
}
