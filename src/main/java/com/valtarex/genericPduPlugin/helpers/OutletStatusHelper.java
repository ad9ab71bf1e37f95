/*
 * Reads the outlet status table from a unit through SNMP and builds a map from outlet number, as a
 * string, to OutletLoad. The order of the column names below fixes each row's positions: 0 index,
 * 1 name, 2 state, 3 phase, 4 bank, 5 load.
 */
package com.valtarex.genericPduPlugin.helpers;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OutletStatusHelper {
  public static HashMap<String,OutletLoad> getOutletStatus(Unit unit) throws NmmOperationException{
    HashMap<String,OutletLoad> outletInfoList = new HashMap<String,OutletLoad>();
    ArrayList vars = new ArrayList();
    vars.add("outletStatusIndex[]");
    vars.add("outletStatusName[]");
    vars.add("outletStatusState[]");
    vars.add("outletStatusPhase[]");
    vars.add("outletStatusBank[]");
    vars.add("outletStatusLoad[]");
    try {
      Map outlets = PluginSnmpHelper.getMibTableData(unit.getEntityMap(), vars);
      
      for (Iterator<ArrayList> dataIter = outlets.values().iterator(); dataIter.hasNext();) {
        ArrayList dl = dataIter.next();
        // the load is reported in tenths
        Double load = Double.valueOf(((Long)dl.get(5)).longValue());
        // For example, a raw value of 125 becomes 12.5.
        load = load / 10.0;
        OutletLoad oi = new OutletLoad(((Long)dl.get(0)).intValue(),
                                       dl.get(1).toString(),
                                       dl.get(2).toString(),
                                       dl.get(3).toString(),
                                       dl.get(4).toString(),
                                       load);
        // Rows that share an outlet number keep only the last one read.
        outletInfoList.put(oi.getOutletNumber()+"", oi);
      }
    } catch (Exception ex) {
      // Any failure, including a bad cast of a cell, discards the partial map and is rethrown as
      // NmmOperationException.
      Trace.logError("getStatusInformation:getOutletStatus", "Error reading outlet status...", ex);
      throw new NmmOperationException(ex.getMessage(), ex);
    }
    
    return outletInfoList;
  }
}
