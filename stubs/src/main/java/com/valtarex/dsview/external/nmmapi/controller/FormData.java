// Stand-in for the DSView management server's screen API: plain holders the host fills.
package com.valtarex.dsview.external.nmmapi.controller;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The properties of a form: value, prompt classification ("text", "combo", "checkbox", ...),
 * options map for prompts that list options, and whether a value is required.
 */
public class FormData
{
    private static class Property
    {
        String m_szValue;
        String m_szPromptClassification = "text";
        Map m_mapOptions;
        boolean m_bRequired;
    }

    private final Map<String, Property> m_properties = new LinkedHashMap<String, Property>();

    /**
     * Declares a property as the host's form definition does.
     */
    public void addProperty(String szName, String szPromptClassification, boolean bRequired, boolean bHasOptions)
    {
        Property p = property(szName);
        p.m_szPromptClassification = szPromptClassification;
        p.m_bRequired = bRequired;
        p.m_mapOptions = bHasOptions ? new LinkedHashMap() : null;
    }

    private Property property(String szName)
    {
        Property p = m_properties.get(szName);
        if (p == null) {
            p = new Property();
            m_properties.put(szName, p);
        }
        return p;
    }

    public void setPropertyValue(String szName, String szValue)
    {
        property(szName).m_szValue = szValue;
    }

    public String getPropertyValue(String szName)
    {
        Property p = m_properties.get(szName);
        return p == null ? null : p.m_szValue;
    }

    /**
     * Null for a property whose prompt lists no options.
     */
    public Map getPropertyOptionsMap(String szName)
    {
        Property p = m_properties.get(szName);
        return p == null ? null : p.m_mapOptions;
    }

    public String getPromptClassification(String szName)
    {
        Property p = m_properties.get(szName);
        return p == null ? "text" : p.m_szPromptClassification;
    }

    public boolean isRequired(String szName)
    {
        Property p = m_properties.get(szName);
        return p != null && p.m_bRequired;
    }

    public Set getPropertyNames()
    {
        return m_properties.keySet();
    }
}
