/*
 * One enrollment step on a unit, driven by a flag and a set of properties such as "object".
 */
package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.Properties;

public interface EnrollmentOperationInterface
{
    public void enroll(Unit unit, boolean bFlag, Properties properties) throws NmmOperationException;
}
