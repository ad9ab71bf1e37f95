/*
 * Builds a UnitStatus for the PDU from OutletStatusHelper's outlet readings. The outlets are first
 * sorted by number. Each then becomes an avctPower ConnectionStatus whose power code comes from
 * the outlet's state word, with a new target-device UnitStatus attached.
 */
package com.valtarex.genericPduPlugin.nmms.features;

import com.valtarex.genericPduPlugin.helpers.OutletLoad;
import com.valtarex.genericPduPlugin.helpers.OutletStatusHelper;
import com.valtarex.genericPduPlugin.nmms.interfaces.FeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.StatusFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.ConnectionStatus;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.UnitStatus;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * The PDU's status: one power connection per outlet, in outlet order.
 */
public class StatusFeature implements FeatureInterface, StatusFeatureInterface
{
    public void init(Nmm nmm, Element featureElement)
    {
    }

    public UnitStatus getStatusInformation(Unit unit) throws NmmOperationException
    {
        UnitStatus status = new UnitStatus(unit.getCategory());
        // Keying by Integer outlet number sorts numerically, so outlet 9 comes before outlet 10
        // whatever order the helper's map gives; a number seen twice keeps the last reading.
        TreeMap<Integer, OutletLoad> outlets = new TreeMap<Integer, OutletLoad>();
        for (OutletLoad outlet : OutletStatusHelper.getOutletStatus(unit).values()) {
            outlets.put(outlet.getOutletNumber(), outlet);
        }
        for (OutletLoad outlet : outlets.values()) {
            // The outlet number serves as both identifiers of the connection.
            String szOutlet = Integer.toString(outlet.getOutletNumber());
            status.addConnectionStatus(new ConnectionStatus(szOutlet, szOutlet, "avctPower",
                getPowerStatus(outlet.getState()), new UnitStatus(Unit.CATEGORY_TARGET_DEVICE)));
        }
        return status;
    }

    private static int getPowerStatus(String szState)
    {
        // Any state word other than the four listed maps to POWER_UNKNOWN.
        switch (szState) {
            case "on":
                return ConnectionStatus.POWER_ON;
            case "off":
                return ConnectionStatus.POWER_OFF;
            case "lockedOn":
                return ConnectionStatus.POWER_LOCKED_ON;
            case "lockedOff":
                return ConnectionStatus.POWER_LOCKED_OFF;
            default:
                return ConnectionStatus.POWER_UNKNOWN;
        }
    }
}
