package com.valtarex.genericPduPlugin.utils;

import java.io.IOException;

/**
 * The plug-in's global properties, loaded once when the plug-in is built.
 */
public class PluginGlobalProperties
{
    private static PluginProperties m_properties = new PluginProperties();

    private PluginGlobalProperties()
    {
    }

    /**
     * Loads szFile from szPath on the class path; szPath must end with "/".
     */
    public static void init(String szPath, String szFile) throws IOException
    {
        // Loads into a fresh object and swaps it in only on success, so a failed load keeps the
        // previous properties.
        PluginProperties properties = new PluginProperties();
        properties.load(szPath, szFile);
        m_properties = properties;
    }

    /**
     * Empty until init has run.
     */
    public static PluginProperties getInstance()
    {
        return m_properties;
    }
}
