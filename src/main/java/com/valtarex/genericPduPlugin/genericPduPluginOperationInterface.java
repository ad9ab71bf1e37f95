/*
 * Answers which operations an element supports and carries out reboot, power and threshold
 * operations by building Unit objects from the controller and target maps handed in by the caller.
 * The Unit's kind picks the path. Appliances use the "Control" feature for reboot and the
 * "PowerPduControl" feature through performPmdPower. Target outlets use the "Power" feature
 * through performTargetPower, or SNMP writes through performThresholdsOperation.
 * performOperationWithStatus dispatches first and passes anything it does not handle to
 * performOperation. NmmOperationException from these paths is rethrown as DSViewException, so
 * callers see a single exception type.
 */
package com.valtarex.genericPduPlugin;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.helpers.PowerMgmtHelper;
import com.valtarex.genericPduPlugin.nmms.interfaces.ControlFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.PowerFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.PowerPduControlFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.ConnectionPath;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.UnitConnection;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class genericPduPluginOperationInterface
  implements OperationInterface, DSViewConstantsInterface
{
  public static final String TRACE_CONTEXT = "genericPduPluginOperationInterface";
  public static final String SERIAL_PORT_TYPE_SPC = "3";
  public static final String POWER_OFF_ENUM = "off";
  public static final String POWER_ON_ENUM = "on";
  /**
   * The PMD ids are accepted as they are, and performOperation also maps avctPowerOn, avctPowerOff
   * and avctPowerCycle onto them when both units are appliances.
   */
  public static final String POWER_ON_PMD = "genericPduPowerOn";
  public static final String POWER_OFF_PMD = "genericPduPowerOff";
  public static final String POWER_CYCLE_PMD = "genericPduPowerCycle";
  
  /**
   * isOperationSupportedByElement matches this id ignoring case, while performOperationWithStatus
   * compares it with equals, so callers must pass the exact spelling to reach the threshold path.
   */
  public static final String OPERATION_MULTI_THRESHOLDS = "multiThresholds";
  
  /**
   * Set once by the constructor and never reassigned in this class.
   */
  private genericPduPlugin m_myAddOnNmm = null;
  
  /**
   * Constructor
   */
  public genericPduPluginOperationInterface(
      genericPduPlugin genericPduPlugin)
  {
    m_myAddOnNmm = genericPduPlugin;
  }

  /**
   * 
   * isOperationSupported - no operation is supported without an element
   */
  public  boolean isOperationSupported(String szOperationId) throws DSViewException
  {
    Trace.logInfo(TRACE_CONTEXT, "isOperationSupported called");
    // Returns false for every id without element context, so support is decided only by
    // isOperationSupportedByElement.
    return false;
  }

  /*
   * This function is called to check whether a given element requires a particular Operation 
   * (non-Javadoc)
   * @see com.valtarex.dsview.external.nmmapi.OperationInterface#isOperationSupportedByElement(java.lang.String, java.util.Map)
   */
  public  boolean isOperationSupportedByElement(String szOperationId, Map entityMap) throws DSViewException
  {
    Trace.logInfo(TRACE_CONTEXT, "isOperationSupportedByElement called");
    // Delete and resync are accepted for any element before the map is parsed, so these two ids
    // can never raise the wrapped NmmOperationException.
    if( szOperationId.equals("avctDelete") || 
        szOperationId.equals("avctResync") )
    {
      return true;
    }
    else
    {
      try
      {
        // This Unit is built with a null NMM only to classify the element. Appliances are rebuilt
        // with the one-argument constructor before getNmm() is used to look up the Control
        // feature.
        Unit unit = new Unit(null, entityMap);
        if( unit.isAppliance() )
        {
          unit = new Unit(entityMap);
          if( szOperationId.equals("avctReboot") ) {
            ControlFeatureInterface cfi = ((ControlFeatureInterface) unit.getNmm().getFeatureInterface("Control"));
            // Reboot support is left to the Control feature, queried with its own "Reboot" id
            // instead of "avctReboot".
            return cfi.isOperationSupported("Reboot", unit);
          } else if( unit.isSwitchedPDU() && ( szOperationId.equals(POWER_OFF_PMD) ||
              szOperationId.equals(POWER_ON_PMD) || szOperationId.equals(POWER_CYCLE_PMD) ) ) {
            return true;
          } else if (unit.isSwitchedPDU() && (
              szOperationId.equals("avctPowerOn") ||
              szOperationId.equals("avctPowerOff") ||
              szOperationId.equals("avctPowerCycle") ) ) {
            return true;
          } else if (unit.hasSwitchedCascade() && (
              szOperationId.equals("avctPowerOn") ||
              szOperationId.equals("avctPowerOff") ||
              szOperationId.equals("avctPowerCycle") ) ) {
            return true;
          } else if( szOperationId.equals("avctDataMonitoring") ) {
            return true;
          } else {
            return false;
          }
        }
        else if( unit.isCascadeDevice() )
        {
          // Cascade devices get the same switched-PDU and monitoring rules as appliances, but no
          // reboot and no switched-cascade check.
          if( unit.isSwitchedPDU() && ( szOperationId.equals(POWER_OFF_PMD) ||
              szOperationId.equals(POWER_ON_PMD) || szOperationId.equals(POWER_CYCLE_PMD) ) ) {
            return true;
          } else if (unit.isSwitchedPDU() && (
              szOperationId.equals("avctPowerOn") ||
              szOperationId.equals("avctPowerOff") ||
              szOperationId.equals("avctPowerCycle") ) ) {
            return true;
          } else if( szOperationId.equals("avctDataMonitoring") ) {
            return true;
          } else {
            return false;
          }
        }
        else if( unit.isTargetDevice() )
        {
          // Outlet rules: power needs a switched outlet, while monitoring and multiThresholds need
          // a monitored outlet. For example, an outlet that is monitored but not switched gives
          // true for avctDataMonitoring and false for avctPowerOn.
          if( unit.isSwitchedOutlet() && ( 
              szOperationId.equals("avctPowerOn") ||
              szOperationId.equals("avctPowerOff") ||
              szOperationId.equals("avctPowerCycle") ) )
          {
              return true;
          }
          else if( szOperationId.equals("avctDataMonitoring") &&
              unit.isMonitoredOutlet() )
          {
            return true;
          }
          else if (szOperationId.equalsIgnoreCase(OPERATION_MULTI_THRESHOLDS) &&
              unit.isMonitoredOutlet() )
            {
              return true;
            }
          else {
            return false;
          }
        }
        // Units that are neither appliance, cascade device nor target support nothing beyond
        // delete and resync.
        return false;
        
      } catch( NmmOperationException noe) {
        throw new DSViewException("Unable to check operation", noe);
      }
    }
  }

  /**
   * performOperation - performs reboot and power operations on appliances and targets
   * 
   *  errors are reported by throwing an exception
   *  for the caller to process the error
   */
  public  void performOperation(Map controllerMap, Map targetMap,
      String szOperationId) throws DSViewException
  {
    Trace.logInfo(TRACE_CONTEXT, "performOperation called");

    String szClassification = (String) controllerMap.get("AvctClassification");
    if( szClassification == null ) {
      // A controller map without AvctClassification fails with error code 1001 before any Unit is
      // built.
      throw new DSViewException(1001);
    }
    
    try {
      Unit cUnit = new Unit(controllerMap);
      // The target Unit is built with the controller's NMM, so both units resolve features through
      // the same instance.
      Unit tUnit = new Unit(cUnit.getNmm(), targetMap); 
      
      // test for built in operations
      if( szClassification.equals("avctUnit") && cUnit.isAppliance() && tUnit.isAppliance() ) {
        if( szOperationId.equals("avctReboot") ) {
          ControlFeatureInterface cfi = ((ControlFeatureInterface) cUnit.getNmm().getFeatureInterface("Control"));
          cfi.performOperation(cUnit, "Reboot", null);
          return;
        } else if( szOperationId.equals(POWER_ON_PMD) || szOperationId.equals(POWER_OFF_PMD) || szOperationId.equals(POWER_CYCLE_PMD)) {
          performPmdPower(controllerMap, targetMap, szOperationId);
          return;
        } else if( szOperationId.equals("avctPowerOn") ) {
          performPmdPower(controllerMap, targetMap, POWER_ON_PMD);
          return;
        } else if( szOperationId.equals("avctPowerOff") ) {
          performPmdPower(controllerMap, targetMap, POWER_OFF_PMD);
          return;
        } else if( szOperationId.equals("avctPowerCycle") ) {
          performPmdPower(controllerMap, targetMap, POWER_CYCLE_PMD);
          return;
        }
      }
      else if( tUnit.isTargetDevice() )
      { 
        // test for PDU target operations
        if( szOperationId.equals("avctPowerOn") ||
            szOperationId.equals("avctPowerOff") ||
            szOperationId.equals("avctPowerCycle") )
        {
          performTargetPower(controllerMap, targetMap, szOperationId);
          return;
        }

      }
    } catch (NmmOperationException noe) {
      throw new DSViewException("Unable to check operation", noe);
    }
  }
  
  public void performTargetPower(Map controllerMap, Map targetMap, String szOperationId) throws DSViewException
  {
    try {
      Unit unit = new Unit(controllerMap);
      // The target is rebuilt from its AvctOid instead of from the map. A value that is not a Long
      // throws ClassCastException, which this method does not wrap.
      Unit targetUnit = new Unit(unit.getNmm(), ((Long)targetMap.get("AvctOid")).longValue());
      
      // A missing connection list aborts the call. An empty list passes this check and is handled
      // by the catch below.
      ArrayList conns = (ArrayList)targetMap.get("AvctAConnections");
      if (conns == null)
        throw new DSViewException("performPower:Unable to build connection path");
      
      // use the port of the first connection for the target unit
      try
      {
        // Only the first connection's AvctIdentifier becomes the merge port. If it cannot be read,
        // for example from an empty list, the error is logged and power proceeds without a merge
        // port.
        Map m = (Map)conns.get(0);
        String portId = (String) m.get("AvctIdentifier");
        targetUnit.setMergePortID(portId);
      }
      catch(Exception e)
      {
        Trace.logError("genericPduPluginOperationInterface", "Fetch sockets port failed ", e);
      }
      
      // The ConnectionPath is built from the target map but not kept. If its constructor throws,
      // the call stops before the Power feature is reached.
      new ConnectionPath(unit.getNmm(), targetMap);
      PowerFeatureInterface pfi = ((PowerFeatureInterface) unit.getNmm().getFeatureInterface("Power"));
      // Ids that match none of these branches do nothing and return normally.
      if( szOperationId.equals("avctPowerOn") ) {
        pfi.powerOn(unit, targetUnit);
      } else if( szOperationId.equals("avctPowerOff") ) {
        pfi.powerOff(unit, targetUnit);
      } else if( szOperationId.equals("avctPowerCycle") ) {
        pfi.powerCycle(unit, targetUnit);
      } else if( szOperationId.equals("avctPowerLock") ) {
        pfi.powerLock(unit, targetUnit);
      } else if( szOperationId.equals("avctPowerUnlock") ) {
        pfi.powerUnlock(unit, targetUnit);
      }
    } catch( NmmOperationException noe) {
      throw new DSViewException("Unable to check operation", noe);
    }
  }
  
  /**
   * performOperationWithStatus - performs threshold and power operations
   *  this function never returns null but will throw an exception with error code 
   *  for the caller to process the error
   */
  public  Map performOperationWithStatus(Map controllerMap, Map targetMap,
      Map infoMap, String szOperationId) throws DSViewException
  {
    Trace.logInfo(TRACE_CONTEXT, "performOperationWithStatus( " + szOperationId + ") called");
    
    try {
      Unit cUnit = new Unit(controllerMap);
      Unit tUnit = new Unit(cUnit.getNmm(), targetMap); 
    
      // Threshold updates apply only to target devices. Any other unit with the multiThresholds id
      // falls through to the checks below.
      if( tUnit.isTargetDevice() )
      {
        if( szOperationId.equals(OPERATION_MULTI_THRESHOLDS) )
        {
          return performThresholdsOperation( controllerMap, targetMap, infoMap );
        }
      }
      
      // test for PMD power operations against an appliance; the others go to performOperation
      if( cUnit.getCategory().contains("avctCategoryAppliance") && ( szOperationId.equals(POWER_ON_PMD) ||
          szOperationId.equals(POWER_OFF_PMD) || szOperationId.equals(POWER_CYCLE_PMD) ) ) {
        return performPmdPower(controllerMap, targetMap, szOperationId);
      }
      
      // The remaining ids, including PMD ids whose controller category lacks the appliance entry,
      // are passed to performOperation.
      performOperation(controllerMap, targetMap, szOperationId); 

    } catch( NmmOperationException noe ) {
      throw new DSViewException("Unable to check operation", noe);
    } 
    // An empty map stands for success, so callers never receive null.
    return Collections.EMPTY_MAP;
  }
  
  public Map performPmdPower(Map controllerMap, Map targetMap, String szOperationId) throws DSViewException
  {
    try {
      Unit cUnit = new Unit(controllerMap);
      Unit tUnit = new Unit(cUnit.getNmm(), targetMap);
      
      PowerPduControlFeatureInterface pfi = ((PowerPduControlFeatureInterface) cUnit.getNmm().getFeatureInterface("PowerPduControl"));
      // When the NMM has no PowerPduControl feature, the call does nothing and still returns the
      // empty map as if it had succeeded.
      if( pfi != null ) {
        if( szOperationId.equals(POWER_ON_PMD) ) {
          pfi.powerOn(cUnit, tUnit);
        } else if( szOperationId.equals(POWER_OFF_PMD) ) {
          pfi.powerOff(cUnit, tUnit);
        } else if( szOperationId.equals(POWER_CYCLE_PMD) ) {
          pfi.powerCycle(cUnit, tUnit);
        } 
      }
    } catch( NmmOperationException noe ) {
      throw new DSViewException("Unable to perform performCascadePower", noe);
    } catch( Exception ue ) {
      // Every other exception, runtime ones included, is wrapped as well, so callers only ever see
      // DSViewException from this method.
      throw new DSViewException("UnkonwnException", ue);
    }
    return Collections.EMPTY_MAP;    
  }
  
  
  public Map performThresholdsOperation(Map controllerMap, 
      Map targetMap, 
      Map infoMap) throws DSViewException
  {
      ResourceHandler rh = ResourceHandler.getInstance();
      String szMultipleValues;
      // Kept as "No Name" in the failure log when the error happens before the target's name is
      // read.
      String name = "No Name";
      
      try {
        // This resource text is what the form sends when a field has no single value. Values equal
        // to it, ignoring case, are left unwritten below.
        szMultipleValues = rh.getResource("form.thresholds.multiplevalues");
      } 
      catch (Throwable t1)
      {
          Trace.logError("genericPduPluginOperationInterface", "populateCardMulti" + " form.thresholds.multiplevalues", t1);
          szMultipleValues = "<multiple values>";
      }
    
      try 
      {
        Unit cu = new Unit(controllerMap);
        Unit tu = new Unit(cu.getNmm(), targetMap);
        name = tu.getName();
        List conns = tu.getUserSideUnitMappings();
        UnitConnection uc = (UnitConnection)conns.get(0);
        // The MIB index is the user port of the first user-side mapping. For example, user port 4
        // yields keys like "configPowerOnTime[4]". An empty mapping list throws and is reported
        // through the catch below.
        String idx = ""+uc.getUserPort();
        
        // The form values sit under avctOperationData. If that entry is absent, the iterator call
        // fails and surfaces as a DSViewException.
        Map newDataMap = (Map)infoMap.get("avctOperationData");
        
        String powerOnTime = null;
        String powerOffTime = null;
        String rebootDuration = null; 
        String lowLoadThreshold = null; 
        String nearOverloadThreshold = null;
        String overloadThreshold = null;
        
        Iterator keyIter = newDataMap.keySet().iterator();
        String key = null;
        // Keys are matched ignoring case and values are taken through toString. Unknown keys are
        // ignored, and if two keys differ only in case, the one iterated last wins.
        while(keyIter.hasNext() )
        {
            key = (String) keyIter.next();
            
            if (key.equalsIgnoreCase("powerOnTime")) {
              powerOnTime = newDataMap.get(key).toString();
            } else if (key.equalsIgnoreCase("powerOffTime")) {
              powerOffTime = newDataMap.get(key).toString();
            } else if (key.equalsIgnoreCase("rebootDuration")) {
              rebootDuration = newDataMap.get(key).toString();   
            } else if (key.equalsIgnoreCase("monitoredLowLoadThreshold")) {
              lowLoadThreshold = newDataMap.get(key).toString();       
            } else if (key.equalsIgnoreCase("monitoredNearOverloadThreshold")) {
              nearOverloadThreshold = newDataMap.get(key).toString();      
            } else if (key.equalsIgnoreCase("monitoredOverloadThreshold")) {
              overloadThreshold = newDataMap.get(key).toString();      
            } 
        }
        
        // The TreeMap keeps the MIB names sorted, so setMibData receives them in a stable order.
        TreeMap mibValues = new TreeMap();
        
        // The timing values are written only when the controller has switched outlets. They are
        // parsed as Long, so text such as "5s" throws NumberFormatException and the whole update
        // fails before any SNMP write.
        if (cu.getTotalNumSwitchedOutlets() > 0)
        {
         if (powerOnTime != null &&  !powerOnTime.equalsIgnoreCase(szMultipleValues)) {
           mibValues.put("configPowerOnTime["+idx+"]", new Long(powerOnTime));
           }
        
         if (powerOffTime != null &&  !powerOffTime.equalsIgnoreCase(szMultipleValues)) {
           mibValues.put("configPowerOffTime["+idx+"]", new Long(powerOffTime));
           }
        
         if (rebootDuration != null &&  !rebootDuration.equalsIgnoreCase(szMultipleValues)) {
           mibValues.put("configRebootDuration["+idx+"]", new Long(rebootDuration));
           }
        }
        
        // Threshold values are written only when the controller has monitored outlets. Unlike the
        // timing values, they are passed on as strings without parsing.
        if (cu.getTotalNumMonitoredOutlets() > 0)
        {
         if (lowLoadThreshold != null && !lowLoadThreshold.equalsIgnoreCase(szMultipleValues)) {
           mibValues.put("configMonitoredLowLoadThreshold["+idx+"]", lowLoadThreshold);
           }
        
         if (nearOverloadThreshold != null &&  !nearOverloadThreshold.equalsIgnoreCase(szMultipleValues)) {
           mibValues.put("configMonitoredNearOverloadThreshold["+idx+"]", nearOverloadThreshold);
           }
          
         if (overloadThreshold != null &&  !overloadThreshold.equalsIgnoreCase(szMultipleValues)) {
           mibValues.put("configMonitoredOverloadThreshold["+idx+"]", overloadThreshold);
           }
        
        }
        
        // With nothing to write, for example every field holding the multiple-values text, no SNMP
        // request is sent and the call still succeeds.
        if( !mibValues.isEmpty() )
           PluginSnmpHelper.setMibData(cu, mibValues);
        
      } 
      catch (Exception ex) 
      {
        Trace.logError("genericPduPluginOperationInterface", 
            "performThresholdsOperation Failed setting unit " + name, ex);
  
        // Parse, lookup and SNMP failures alike are logged with the unit name and rethrown. A
        // failure here means none of the values were written, because the values are sent in a
        // single call.
        throw new DSViewException(ex);
      }
      
      return Collections.EMPTY_MAP;
  }

  private Map testPduPower(Map controllerMap, Map targetMap) {
    try 
    {
      Unit cu = new Unit(controllerMap);
      Unit tu = new Unit(cu.getNmm(), targetMap);
      // The target is rebuilt from its oid before PowerMgmtHelper reads the PDU power. An NMM
      // failure is logged and yields an empty map instead of an exception.
      tu = new Unit(cu.getNmm(), tu.getOid());

      HashMap infoMap = new HashMap();
      PowerMgmtHelper pmh = new PowerMgmtHelper(cu, tu, infoMap);
      return pmh.getPduPower();
    } 
    catch (NmmOperationException noe) 
    {
      Trace.logError("genericPduPluginOperationInterface", "testPduPower NMM operation Exception", noe);
    }
    
    return Collections.EMPTY_MAP;
  }
  
  /**
   * Reports are not provided; always returns null.
   * 
   * @param reportParams the report parameters
   */
  public String getReportData(Map<String, String> reportParams)
  {
    // Callers must handle the null, since no report text is ever produced.
    return null;
 }

  
}
