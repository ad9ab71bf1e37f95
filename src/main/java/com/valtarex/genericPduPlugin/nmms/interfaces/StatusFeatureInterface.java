/*
 * Reports a unit's current status as a UnitStatus of connection statuses, or throws
 * NmmOperationException when it cannot be read.
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.UnitStatus;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

public interface StatusFeatureInterface extends FeatureInterface
{
    public UnitStatus getStatusInformation(Unit unit) throws NmmOperationException;
}
