package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.Map;

/**
 * Power metrics feature of an NMM, fetched by FEATURE_NAME; every method takes the compute unit,
 * target unit and per-request info map.
 */
public interface PowerMetricsFeatureInterface extends FeatureInterface
{
    /**
     * Key for getFeatureInterface; changing it breaks the lookup in PowerMgmtHelper.
     */
    public static final String FEATURE_NAME = "PowerMetrics";

    /**
     * Returns the UPS data properties
     *
     * @param cu - Compute Unit
     * @param tu - Target Unit
     * @param infoMap - additional information for the request
     *
     * @return A map containing the data properties of the unit.
     * */
    public Map getUPSDataProperties(Unit cu, Unit tu, Map infoMap) throws NmmOperationException;

    /**
     * Returns the battery power information for the specified
     * UPS
     *
     * @param cu - Compute Unit
     * @param tu - Target Unit, UPS in this case
     * @param infoMap - additional information for the request
     *
     * @return A map containing battery information for the UPS specified.
     *
     */
    public Map getUPSBatteryPower(Unit cu, Unit tu, Map infoMap) throws NmmOperationException;

    /**
     * Returns the power information for the Input(s)
     * for the specified UPS
     *
     * @param cu - Compute Unit
     * @param tu - Target Unit, UPS in this case
     * @param infoMap - additional information for the request
     *
     * @return A Map mapping the power information for the Input(s)
     *
     */
    public Map getUPSInputPower(Unit cu, Unit tu, Map infoMap) throws NmmOperationException;

    /**
     * Returns the power information for the Output(s)
     * for the specified UPS
     *
     * @param cu - Compute Unit
     * @param tu - Target Unit, UPS in this case
     * @param infoMap - additional information for the request
     *
     * @return A map mapping the power information for the Output(s)
     *
     */
    public Map getUPSOutputPower(Unit cu, Unit tu, Map infoMap) throws NmmOperationException;

    /**
     * Returns the power information for the bypass
     * for the specified UPS
     *
     * @param cu - Compute Unit
     * @param tu - Target Unit, UPS in this case
     * @param infoMap - additional information for the request
     *
     * @return A map including the power information for the bypass
     *
     */
    public Map getUPSBypassPower(Unit cu, Unit tu, Map infoMap) throws NmmOperationException;

    /**
     * Returns the single outlet power for the specified
     * device.  This is for the TD devices.
     *
     * @param cu - Compute Unit
     * @param tu - Target Unit, the td in this case.
     * @param infoMap - additional information for the request
     *
     * @return A map including the power information for the outlet on the
     *          tu.
     *
     */
    public Map getSingleOutletPower(Unit cu, Unit tu, Map infoMap) throws NmmOperationException;

    /**
     * Returns the overall status for the unit provided.
     * @param cu - Compute Unit
     * @param tu - Target Unit, UPS in this case
     * @param infoMap - additional information for the request
     *
     * @return A string representing the overall status of the specified UPS,
     *          or null if it could not be determined.
     *
     */
    public String getUPSStatus(Unit cu, Unit tu, Map infoMap) throws NmmOperationException;

}
