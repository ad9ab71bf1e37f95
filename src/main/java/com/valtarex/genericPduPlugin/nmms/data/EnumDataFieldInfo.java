package com.valtarex.genericPduPlugin.nmms.data;

import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;

import java.util.Set;

/**
 * A data field whose values are enum symbols.
 */
public class EnumDataFieldInfo extends DataFieldInfo
{
    private Set m_values;

    public EnumDataFieldInfo(String szName, boolean bWriteable, Set values)
    {
        super(szName, bWriteable);
        // The caller's set is kept by reference and returned as is, so later changes to it show
        // through.
        m_values = values;
    }

    /**
     * The enum symbols, in MIB order.
     */
    public Set getValues()
    {
        return m_values;
    }
}
