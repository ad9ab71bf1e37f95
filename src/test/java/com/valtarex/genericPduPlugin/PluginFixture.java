package com.valtarex.genericPduPlugin;

import com.valtarex.dsview.external.nmmapi.DSViewException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import standin.DSViewStandIn;
import standin.HostExample;
import standin.PduStandIn;

/**
 * One PDU stand-in on a free loopback port, one DSView stand-in and the plug-in set up with it,
 * shared by all tests as DSView shares one plug-in.
 */
public final class PluginFixture
{
    public static final PduStandIn PDU;
    public static final DSViewStandIn DSVIEW;
    public static final genericPduPluginAddOn PLUGIN;
    /** Trace lines, as the plug-in's log would hold them. */
    public static final List<String> TRACE = new ArrayList<String>();

    static {
        try {
            int nPort = HostExample.freePort();
            // Set before the plug-in is built and set up, so anything reading snmp.port then sees
            // this port.
            System.setProperty("snmp.port", Integer.toString(nPort));
            PDU = new PduStandIn();
            PDU.start(nPort, 0);
            DSVIEW = new DSViewStandIn();
            PLUGIN = new genericPduPluginAddOn();
            setup();
            // Added after setup so that repository lookups by id find the PDU and the target.
            DSVIEW.addElement(pdu());
            DSVIEW.addElement(HostExample.targetElement(2, "3"));
            // Registered last, so lines logged while the plug-in is built and set up never reach
            // TRACE.
            Logger.getLogger("trace").addHandler(new Handler() {
                public void publish(LogRecord r) {
                    // publish may run on any thread that logs; readers lock TRACE too.
                    synchronized (TRACE) {
                        TRACE.add(r.getMessage());
                    }
                }
                public void flush() {
                }
                public void close() {
                }
            });
        }
        catch (Exception e) {
            // A failure here fails class loading, and every later use of PluginFixture then throws
            // NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Also called by tests to restore the shared PLUGIN after they break its setup.
     */
    public static void setup() throws DSViewException
    {
        Map setup = new HashMap();
        setup.put("dsviewInterface", DSVIEW);
        PLUGIN.setup(setup);
    }

    /** The PDU's entity map, a fresh copy. */
    public static Map pdu()
    {
        return HostExample.pduElement();
    }

    /** A PDU at a loopback address where nothing answers. */
    public static Map deadPdu()
    {
        Map pdu = pdu();
        pdu.put("AvctAddress", "127.0.0.2");
        return pdu;
    }

    /** The target device plugged into outlet 3, stored as element 2. */
    public static Map target()
    {
        return HostExample.targetElement(2, "3");
    }
}
