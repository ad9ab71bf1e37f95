/*
 * Ends management sessions to a unit; the target and session maps are passed along for
 * implementations that need them.
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.Map;

public interface SessionFeatureInterface extends FeatureInterface
{
    public void disconnectSession(Unit unit, Map targetMap, Map sessionMap) throws NmmOperationException;
}
