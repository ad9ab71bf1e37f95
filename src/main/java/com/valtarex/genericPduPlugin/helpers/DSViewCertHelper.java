package com.valtarex.genericPduPlugin.helpers;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.UtilityService;
import com.valtarex.genericPduPlugin.genericPduPlugin;
import com.valtarex.lib.debug.Trace;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * The DSView server's own and global certificates and keys and the global appliance certificate
 * and key, asked of DSView's utility service; null when DSView cannot give them.
 */
public class DSViewCertHelper
{
    private static final String TRACE_CONTEXT = "DSViewCertHelper";

    private interface Lookup<T>
    {
        T get(UtilityService utilityService) throws DSViewException;
    }

    private static <T> T ask(String szWhat, Lookup<T> lookup)
    {
        try {
            return lookup.get(genericPduPlugin.getDSViewInterface().getUtilityService());
        }
        catch (DSViewException | RuntimeException e) {
            Trace.logError(TRACE_CONTEXT, "Unable to get the " + szWhat, e);
            return null;
        }
    }

    public X509Certificate getDSViewCertificate()
    {
        return ask("DSView certificate", UtilityService::getDSViewCertificate);
    }

    public PrivateKey getDSViewPrivateKey()
    {
        return ask("DSView private key", UtilityService::getDSViewPrivateKey);
    }

    public X509Certificate getDSViewGlobalCertificate()
    {
        return ask("DSView global certificate", UtilityService::getDSViewGlobalCertificate);
    }

    public PrivateKey getDSViewGlobalPrivateKey()
    {
        return ask("DSView global private key", UtilityService::getDSViewGlobalPrivateKey);
    }

    public static X509Certificate getGlobalDSViewApplianceCertificate()
    {
        return ask("global appliance certificate", UtilityService::getGlobalApplianceCertificate);
    }

    public static PrivateKey getGlobalDSViewAppliancePrivateKey()
    {
        return ask("global appliance private key", UtilityService::getGlobalAppliancePrivateKey);
    }
}
