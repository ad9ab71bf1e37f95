// Replacement for the maker's SNMP library, handing on to SNMP4J: the members the plug-in calls.
package com.valtarex.protocols.snmp;

/**
 * An SNMP request that failed: an error status, a timeout or an unknown object name.
 */
public class SnmpOperationException extends Exception
{
    public SnmpOperationException(String szMessage)
    {
        super(szMessage);
    }

    public SnmpOperationException(String szMessage, Throwable cause)
    {
        super(szMessage, cause);
    }
}
