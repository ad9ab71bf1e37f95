package com.valtarex.genericPduPlugin.nmms.model;

/**
 * What the unit's MIB says of a data field.
 */
public class DataFieldInfo
{
    private String m_szName;
    private boolean m_bWriteable;

    /**
     * Both values are stored as given and never checked, so the name may be null.
     */
    public DataFieldInfo(String szName, boolean bWriteable)
    {
        m_szName = szName;
        m_bWriteable = bWriteable;
    }

    public String getName()
    {
        return m_szName;
    }

    public boolean isWriteable()
    {
        return m_bWriteable;
    }
}
