// Replacement for the maker's SNMP library, handing on to SNMP4J: the members the plug-in calls.
package com.valtarex.protocols.snmp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.snmp4j.PDU;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * Reads and writes MIB objects by name: "x" is instance x.0, "x[3]" instance 3 and "x[]" the
 * whole column, walked with GETNEXT into a MibMap {"[1]": v, ...}.
 */
public abstract class AbstractMibAccess
{
    /**
     * An empty request PDU of the version this access speaks.
     */
    protected abstract PDU createPdu();

    /**
     * Sends the request and returns the response, whatever its error status; no answer throws.
     */
    protected abstract PDU send(PDU request) throws SnmpOperationException;

    private PDU request(PDU request) throws SnmpOperationException
    {
        PDU response = send(request);
        if (response.getErrorStatus() != PDU.noError) {
            throw new SnmpOperationException(response.getErrorStatusText());
        }
        return response;
    }

    public Object get(String szObjectName) throws SnmpOperationException
    {
        return get(Collections.singleton(szObjectName)).get(key(szObjectName));
    }

    /**
     * Keys the answer "x[0]", "x[3]" and, for a column "x[]", the column's MibMap.
     */
    public MibMap get(Set setOfNames) throws SnmpOperationException
    {
        MibMap result = new MibMap();
        PDU request = createPdu();
        request.setType(PDU.GET);
        List<String> keys = new ArrayList<String>();
        for (Object o : setOfNames) {
            String szName = (String) o;
            if (szName.endsWith("[]")) {
                result.put(szName, walk(object(szName)));
            }
            else {
                keys.add(key(szName));
                request.add(new VariableBinding(instance(szName)));
            }
        }
        if (request.size() > 0) {
            PDU response = request(request);
            for (int i = 0; i < response.size() && i < keys.size(); i++) {
                result.put(keys.get(i), object(keys.get(i)).toValue(response.get(i).getVariable()));
            }
        }
        return result;
    }

    /**
     * Writes all values in one SET, each converted by its object's MIB type.
     */
    public void set(Map mibValues) throws SnmpOperationException
    {
        PDU request = createPdu();
        request.setType(PDU.SET);
        for (Object o : mibValues.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            String szName = (String) e.getKey();
            request.add(new VariableBinding(instance(szName), object(szName).toVariable(e.getValue())));
        }
        request(request);
    }

    private MibMap walk(MibObject mo) throws SnmpOperationException
    {
        MibMap column = new MibMap();
        OID oid = mo.getOid();
        while (true) {
            PDU request = createPdu();
            request.setType(PDU.GETNEXT);
            request.add(new VariableBinding(oid));
            PDU response;
            try {
                response = request(request);
            }
            catch (SnmpOperationException soe) {
                // a v1 agent ends a walk with noSuchName
                if (soe.getMessage().contains("No such name")) {
                    break;
                }
                throw soe;
            }
            VariableBinding vb = response.get(0);
            if (vb.getVariable().isException() || !vb.getOid().startsWith(mo.getOid())
                    || vb.getOid().compareTo(oid) <= 0) {
                break;
            }
            oid = vb.getOid();
            column.put("[" + mo.getIndex(oid) + "]", mo.toValue(vb.getVariable()));
        }
        return column;
    }

    static String key(String szName)
    {
        return szName.contains("[") ? szName : szName + "[0]";
    }

    static MibObject object(String szName) throws SnmpOperationException
    {
        int nBracket = szName.indexOf('[');
        String szObject = nBracket < 0 ? szName : szName.substring(0, nBracket);
        MibObject mo = MibXmlLoader.getMibObject(szObject);
        if (mo == null) {
            throw new SnmpOperationException("unknown MIB object " + szObject);
        }
        return mo;
    }

    static OID instance(String szName) throws SnmpOperationException
    {
        String szKey = key(szName);
        String szIndex = szKey.substring(szKey.indexOf('[') + 1, szKey.indexOf(']'));
        try {
            return new OID(object(szName).getOid()).append(szIndex);
        }
        catch (RuntimeException re) {
            throw new SnmpOperationException("bad index in " + szName, re);
        }
    }
}
