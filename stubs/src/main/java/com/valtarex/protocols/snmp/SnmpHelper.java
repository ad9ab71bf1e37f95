// Replacement for the maker's SNMP library, handing on to SNMP4J: the members the plug-in calls.
package com.valtarex.protocols.snmp;

/**
 * Single requests to an SnmpPeer; null when the agent does not answer.
 */
public class SnmpHelper
{
    public static SnmpResponse get(VarBindList vbList, SnmpPeer peer)
    {
        return request(new SnmpRequest(SnmpRequest.GET, vbList), peer);
    }

    public static SnmpResponse get(VarBind vb, SnmpPeer peer)
    {
        VarBindList vbList = new VarBindList();
        vbList.add(vb);
        return get(vbList, peer);
    }

    public static SnmpResponse getNext(VarBind vb, SnmpPeer peer)
    {
        VarBindList vbList = new VarBindList();
        vbList.add(vb);
        return request(new SnmpRequest(SnmpRequest.GETNEXT, vbList), peer);
    }

    private static SnmpResponse request(SnmpRequest request, SnmpPeer peer)
    {
        try {
            request.setResponse(peer.send(request.toPdu(peer.createPdu())));
            return request.getResponse();
        }
        catch (SnmpOperationException soe) {
            return null;
        }
    }
}
