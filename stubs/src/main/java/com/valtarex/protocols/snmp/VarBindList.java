// Replacement for the maker's SNMP library, handing on to SNMP4J: the members the plug-in calls.
package com.valtarex.protocols.snmp;

import java.util.ArrayList;

public class VarBindList extends ArrayList<VarBind>
{
}
