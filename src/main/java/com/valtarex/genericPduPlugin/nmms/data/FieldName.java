package com.valtarex.genericPduPlugin.nmms.data;

/**
 * A data field reference such as "outletStatusLoad[3]" or "outletStatusLoad[]".
 */
public class FieldName
{
    private String m_szField;

    public FieldName(String szField)
    {
        m_szField = szField;
    }

    /**
     * The field without its index: "outletStatusLoad".
     */
    public String getName()
    {
        // With no '[' the whole text is the name; a null field throws NullPointerException here.
        int nBracket = m_szField.indexOf('[');
        return nBracket < 0 ? m_szField : m_szField.substring(0, nBracket);
    }
}
