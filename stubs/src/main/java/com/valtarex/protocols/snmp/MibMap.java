// Replacement for the maker's SNMP library, handing on to SNMP4J: the members the plug-in calls.
package com.valtarex.protocols.snmp;

import java.util.LinkedHashMap;

/**
 * Values keyed by "name[index]", or for a walked column by "[index]", in the order they came.
 */
public class MibMap extends LinkedHashMap<String, Object>
{
}
