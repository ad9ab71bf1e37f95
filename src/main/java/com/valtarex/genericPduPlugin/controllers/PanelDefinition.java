package com.valtarex.genericPduPlugin.controllers;

import com.valtarex.genericPduPlugin.utils.PluginGlobalProperties;
import com.valtarex.genericPduPlugin.utils.PluginProperties;

import java.util.Map;
import java.util.TreeMap;

/**
 * A screen's form properties and the MIB fields behind them, read from the plug-in's global
 * properties: {@code panel.<id>.<formProperty>=<field>} and {@code panel.<id>.bean.<key>=<panelId>}
 * for a table shown under that key.
 */
public class PanelDefinition
{
    private final String m_szName;
    /**
     * TreeMap keeps form properties and table keys in sorted order for any caller that iterates
     * them.
     */
    private final Map m_fields = new TreeMap();
    private final Map m_beans = new TreeMap();

    private PanelDefinition(String szName)
    {
        m_szName = szName;
    }

    /**
     * Returns null for an id the properties do not define.
     */
    public static PanelDefinition getPanelDefinition(String szId)
    {
        PluginProperties props = PluginGlobalProperties.getInstance();
        PanelDefinition panel = new PanelDefinition(szId);
        String szPrefix = "panel." + szId + ".";
        for (String szKey : props.stringPropertyNames()) {
            // Checked first so that bean keys never end up among the form fields.
            if (szKey.startsWith(szPrefix + "bean.")) {
                // Each table key names another panel id, which is resolved by the same lookup; an
                // id that defines nothing is left out rather than stored as null.
                PanelDefinition bean = getPanelDefinition(props.getProperty(szKey));
                if (bean != null) {
                    // 5 is the length of "bean.": for id x, key panel.x.bean.rows leaves "rows".
                    panel.m_beans.put(szKey.substring(szPrefix.length() + 5), bean);
                }
            }
            else if (szKey.startsWith(szPrefix)) {
                panel.m_fields.put(szKey.substring(szPrefix.length()), props.getProperty(szKey));
            }
        }
        return panel.m_fields.isEmpty() && panel.m_beans.isEmpty() ? null : panel;
    }

    /**
     * Form property to MIB field, such as configMonitoredLowLoadThreshold[i].
     */
    public Map getFields()
    {
        return m_fields;
    }

    /**
     * Key to the PanelDefinition of a table.
     */
    public Map getBeans()
    {
        return m_beans;
    }

    public String getName()
    {
        return m_szName;
    }
}
