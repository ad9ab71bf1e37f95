package com.valtarex.genericPduPlugin.helpers;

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
    /**
     * Each method appends its own name to this context in the log.
     */
    private static final String TRACE_CONTEXT = "DSViewCertHelper";

    /**
     * Returns the DSView certificate, or null when DSView cannot give it.
     *
     * @return the DSView certificate
     */
    public X509Certificate getDSViewCertificate()
    {
        try {
            // Asks DSView on every call; nothing is cached here, so a later call may return a
            // different value.
            return genericPduPlugin.getDSViewInterface().getUtilityService().getDSViewCertificate();
        }
        catch (Exception e) {
            Trace.logError(TRACE_CONTEXT + ":getDSViewCertificate", "Unable to get the DSView certificate", e);
            return null;
        }
    }

    /**
     * Returns the DSView private key, or null when DSView cannot give it.
     *
     * @return the DSView private key
     */
    public PrivateKey getDSViewPrivateKey()
    {
        try {
            return genericPduPlugin.getDSViewInterface().getUtilityService().getDSViewPrivateKey();
        }
        catch (Exception e) {
            Trace.logError(TRACE_CONTEXT + ":getDSViewPrivateKey", "Unable to get the DSView private key", e);
            return null;
        }
    }

    /**
     * Returns the DSView global certificate, or null when DSView cannot give it.
     *
     * @return the DSView global certificate
     */
    public X509Certificate getDSViewGlobalCertificate()
    {
        try {
            return genericPduPlugin.getDSViewInterface().getUtilityService().getDSViewGlobalCertificate();
        }
        catch (Exception e) {
            Trace.logError(TRACE_CONTEXT + ":getDSViewGlobalCertificate", "Unable to get the DSView global certificate", e);
            return null;
        }
    }

    /**
     * Returns the DSView global private key, or null when DSView cannot give it.
     *
     * @return the DSView global private key
     */
    public PrivateKey getDSViewGlobalPrivateKey()
    {
        try {
            return genericPduPlugin.getDSViewInterface().getUtilityService().getDSViewGlobalPrivateKey();
        }
        catch (Exception e) {
            Trace.logError(TRACE_CONTEXT + ":getDSViewGlobalPrivateKey", "Unable to get the DSView global private key", e);
            return null;
        }
    }

    /**
     * Returns the global appliance certificate, or null when DSView cannot give it.
     *
     * @return the global appliance certificate
     */
    public static X509Certificate getGlobalDSViewApplianceCertificate()
    {
        try {
            // Static, unlike the instance getters, so callers such as EnrollmentHelper use it
            // without an instance.
            return genericPduPlugin.getDSViewInterface().getUtilityService().getGlobalApplianceCertificate();
        }
        catch (Exception e) {
            Trace.logError(TRACE_CONTEXT + ":getGlobalDSViewApplianceCertificate", "Unable to get the global appliance certificate", e);
            return null;
        }
    }

    /**
     * Returns the global appliance private key, or null when DSView cannot give it.
     *
     * @return the global appliance private key
     */
    public static PrivateKey getGlobalDSViewAppliancePrivateKey()
    {
        try {
            return genericPduPlugin.getDSViewInterface().getUtilityService().getGlobalAppliancePrivateKey();
        }
        catch (Exception e) {
            Trace.logError(TRACE_CONTEXT + ":getGlobalDSViewAppliancePrivateKey", "Unable to get the global appliance private key", e);
            return null;
        }
    }
}
