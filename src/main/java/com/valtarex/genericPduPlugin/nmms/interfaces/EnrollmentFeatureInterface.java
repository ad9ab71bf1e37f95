package com.valtarex.genericPduPlugin.nmms.interfaces;

import java.util.Properties;

/**
 * The enrollment operations of an NMM, by name.
 */
public interface EnrollmentFeatureInterface extends FeatureInterface
{
    /**
     * Null for an operation the NMM does not list.
     */
    public EnrollmentOperationInterface getOperation(String szName);

    /**
     * Properties of the named operation's element; null for a name the NMM does not list.
     */
    public Properties getOperationProperties(String szName);
}
