package com.valtarex.genericPduPlugin;

import java.util.ArrayList;

/**
 * The plug-in DSView loads: the generic PDU's base directory, MIB, NMM and properties. The getters
 * return constants because the base constructor calls them before this class is initialised.
 */
public class genericPduPluginAddOn extends genericPduPlugin
{
    public String getPluginBaseDir()
    {
        return "genericPdu/";
    }

    public ArrayList<String> getInternalNmmFiles()
    {
        // Each call builds a new list, so a caller that modifies it does not change what later
        // calls return.
        ArrayList<String> files = new ArrayList<String>();
        files.add("genericPdu.xml");
        return files;
    }

    public String getPluginPropertiesFile()
    {
        return "genericPdu.properties";
    }

    public ArrayList<String> getMibFiles()
    {
        ArrayList<String> files = new ArrayList<String>();
        files.add("genericPdu-mib");
        return files;
    }
}
