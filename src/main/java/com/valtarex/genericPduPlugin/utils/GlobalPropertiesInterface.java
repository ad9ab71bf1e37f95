package com.valtarex.genericPduPlugin.utils;

/**
 * Marks a class that reads the plug-in's global properties through PluginGlobalProperties.
 */
public interface GlobalPropertiesInterface
{
}
