package com.valtarex.genericPduPlugin.helpers;

import com.valtarex.genericPduPlugin.nmms.interfaces.PowerMetricsFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.lib.debug.Trace;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the nested result maps for power requests by querying the PowerMetrics feature of the
 * compute unit's NMM.
 */
public class PowerMgmtHelper
{
    public final static String TRACE_CONTEXT = "PowerMgmtHelper";

    /**
     * Compute unit; its NMM supplies the power metrics feature, so it must be non-null before
     * either getter is called.
     */
    protected Unit    m_cu;
    /**
     * Target unit whose power is read; passed through unchanged to every feature call.
     */
    protected Unit    m_tu;
    protected Map     m_infoMap;

    /**
     * PowerMgmt constructor - creates the PowerMgmtHelper object
     */
    public PowerMgmtHelper(Unit cu, Unit tu, Map infoMap)
    {
        m_cu = cu;
        m_tu = tu;

        // A null info map is replaced by an empty one, so every feature call always receives a
        // non-null map.
        if ( infoMap == null )
            m_infoMap = new HashMap();
        else
            m_infoMap = infoMap;
    }

    /**
     * Retrieves Pdu power information from the PDU
     *
     * @return Contains result from call. Map will contain following structure:
     *
     * key            value
     * -----------    -----------
     * AvctClassification = "avctData"
     * AvctDataPropertyInfo = data properties of the unit
     * AvctPowerInfo:
     * -- avctPowerOverall:
     *    -- avctPowerBattery
     *    -- avctPowerPerInput
     *    -- avctPowerPerOutput
     *    -- avctPowerPerBypass
     *    -- avctPowerPduStatus
     *
     * An empty map is returned on error.
     * */
    @SuppressWarnings("unchecked")
    public Map getPduPower()
    {
        // Looked up on every call rather than cached, so a feature that becomes available later is
        // picked up.
        PowerMetricsFeatureInterface pmi = (PowerMetricsFeatureInterface)m_cu.getNmm().
                                                  getFeatureInterface(PowerMetricsFeatureInterface.FEATURE_NAME);

        // Without the feature there is nothing to query; the caller gets the shared empty map.
        if ( pmi != null )
        {
            try
            {
                // Setting up the data map, to be returned back to the DM.
                Map dataMap        = new HashMap();

                Map inputData      = null;
                Map outputData     = null;
                Map bypassData     = null;
                Map overallDataMap = null;
                Map propMap        = null;
                HashMap powerInfo  = null;

                // Adding the classification.
                dataMap.put("AvctClassification", "avctData");

                // adding the data information to the datamap
                propMap = pmi.getUPSDataProperties(m_cu, m_tu, m_infoMap);
                // Stored even when null, unlike the power sections below, so this key is always
                // present on success.
                dataMap.put("AvctDataPropertyInfo", propMap);

                // now adding the avctPowerInformation
                overallDataMap = new HashMap();
                powerInfo = new HashMap();
                // powerInfo is linked into the result before it is filled, so later puts show up
                // in dataMap without re-inserting it.
                overallDataMap.put("avctPowerOverall", powerInfo);
                dataMap.put("AvctPowerInfo", overallDataMap);

                // Now adding the battery data.
                Map batteryData = pmi.getUPSBatteryPower(m_cu, m_tu, m_infoMap);
                // Null sections are left out rather than stored, so callers must treat a missing
                // key as "no data".
                if ( batteryData != null )
                    powerInfo.put("avctPowerBattery", batteryData);

                // Now adding the per input data.
                inputData = pmi.getUPSInputPower(m_cu, m_tu, m_infoMap);
                if ( inputData != null )
                    powerInfo.put("avctPowerPerInput", inputData);

                // Now adding the per output data.
                outputData = pmi.getUPSOutputPower(m_cu, m_tu, m_infoMap);
                if ( outputData != null )
                   powerInfo.put("avctPowerPerOutput", outputData);

                // Now adding the bypass power data
                bypassData = pmi.getUPSBypassPower(m_cu, m_tu, m_infoMap);
                if ( bypassData != null )
                    powerInfo.put("avctPowerPerBypass", bypassData);

                // add status
                String upsStatus = pmi.getUPSStatus(m_cu, m_tu, m_infoMap);
                // The status key is always present on success: a null status becomes "avctError".
                if ( upsStatus != null )
                    powerInfo.put("avctPowerPduStatus", upsStatus);
                else
                    powerInfo.put("avctPowerPduStatus", "avctError");


                // Any exception from a feature call, including an NMM operation failure, drops all
                // partial data and ends in the empty map below.
                return dataMap;
            } catch (Exception e)
            {
                Trace.logError(TRACE_CONTEXT, "getPduPower:  Error encountered retrieving user server access information.", e);
                e.printStackTrace();
            }
        }
        else
        {
            Trace.logInfo(TRACE_CONTEXT, "getPduPower:  Error could not find the powerMetricinterface.");
        }

        // Collections.EMPTY_MAP is immutable; callers must not put into the result on the error
        // path.
        return Collections.EMPTY_MAP;
    }

    /**
     * Retrieves Td power information from the PDU
     *
     * @return Contains result from call. Map will contain following structure:
     *
     * key            value
     * -----------    -----------
     * AvctClassification = "avctData"
     * AvctDataPropertyInfo = data properties of the unit
     * AvctPowerInfo:
     * -- avctPowerOverall = single outlet power of the td
     *
     * An empty map is returned on error.
     * */
    @SuppressWarnings("unchecked")
    public Map getTdPower()
    {
        PowerMetricsFeatureInterface pmi = (PowerMetricsFeatureInterface)m_cu.getNmm().
                                                  getFeatureInterface(PowerMetricsFeatureInterface.FEATURE_NAME);

        if ( pmi != null )
        {
            try
            {
                // Setting up the data map, to be returned back to the DM.
                Map dataMap        = new HashMap();

                Map outputData     = null;
                Map propMap        = null;
                HashMap powerInfo  = null;

                // Adding the classification.
                dataMap.put("AvctClassification", "avctData");

                // adding the data information to the datamap
                propMap = pmi.getUPSDataProperties(m_cu, m_tu, m_infoMap);
                dataMap.put("AvctDataPropertyInfo", propMap);

                // now adding the avctPowerInformation
                powerInfo = new HashMap();
                // Unlike getPduPower, there is no "avctPowerOverall" wrapper map here: the outlet
                // data sits directly under AvctPowerInfo.
                dataMap.put("AvctPowerInfo", powerInfo);

                // Now adding the single outlet data.
                outputData = pmi.getSingleOutletPower(m_cu, m_tu, m_infoMap);
                // With no outlet data, AvctPowerInfo is an empty map rather than absent.
                if ( outputData != null )
                   powerInfo.put("avctPowerOverall", outputData);


                // As in getPduPower, a failure in either feature call discards the partial map and
                // the empty immutable map is returned.
                return dataMap;
            } catch (Exception e)
            {
                // The log text names getPduPower although this is getTdPower.
                Trace.logError(TRACE_CONTEXT, "getPduPower:  Error encountered retrieving user server access information.", e);
                e.printStackTrace();
            }
        }
        else
        {
            Trace.logInfo(TRACE_CONTEXT, "getPduPower:  Error could not find the powerMetricinterface.");
        }

        return Collections.EMPTY_MAP;
    }
}
