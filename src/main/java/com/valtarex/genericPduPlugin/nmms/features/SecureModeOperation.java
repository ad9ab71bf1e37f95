/*
 * Writes one of two EnrollmentHelper values into the MIB object named by the "object" property:
 * SECURE_VALUE when bSecure is true, TRUSTALL_VALUE otherwise. The object name is read from the
 * properties on every call.
 */
package com.valtarex.genericPduPlugin.nmms.features;

import com.valtarex.genericPduPlugin.helpers.EnrollmentHelper;
import com.valtarex.genericPduPlugin.nmms.interfaces.EnrollmentOperationInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.Properties;

/**
 * Sets the PDU's security mode object, the "object" property, to secure or TrustAll.
 */
public class SecureModeOperation implements EnrollmentOperationInterface
{
    public void enroll(Unit unit, boolean bSecure, Properties properties) throws NmmOperationException
    {
        DataFeature.setMibData(unit, properties.getProperty("object"),
            bSecure ? EnrollmentHelper.SECURE_VALUE : EnrollmentHelper.TRUSTALL_VALUE);
    }
}
