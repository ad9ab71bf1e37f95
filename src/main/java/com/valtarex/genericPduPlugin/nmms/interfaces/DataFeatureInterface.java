package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.Map;
import java.util.Set;

/**
 * Reads and writes a unit's MIB data by field name: "x", "x[3]" or the column "x[]".
 */
public interface DataFeatureInterface extends FeatureInterface
{
    /**
     * Keyed exactly as asked; a column's value is a map {"[i]": v}.
     */
    public Map get(Unit unit, Set fields) throws NmmOperationException;

    /**
     * Values keyed by field name, in the same forms as get.
     */
    public void set(Unit unit, Map values) throws NmmOperationException;

    /**
     * Null for a field the unit's MIB does not hold.
     */
    public DataFieldInfo getFieldInfo(Unit unit, String field) throws NmmOperationException;
}
