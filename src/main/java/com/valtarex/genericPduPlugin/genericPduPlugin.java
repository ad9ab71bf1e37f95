/*
 * Abstract base for a DSView add-on plugin that subclasses complete by naming a base directory,
 * MIB files, internal NMM files and an optional properties file. The constructor builds the
 * interface objects, each holding a reference back to this plugin. It also stores the base
 * directory in a static field, loads MIBs from "<base>mibs/" and reads properties from
 * "<base>properties/". Later, setup() receives the DSView interface and keeps it in a static field
 * that other classes read through getDSViewInterface(). It then creates the resource and
 * repository handlers and registers each internal NMM from "<base>xml/nmms/" with the NmmService
 * singleton.
 */
package com.valtarex.genericPduPlugin;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.DialupManagementInterface;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddOnInterface;
import com.valtarex.dsview.external.nmmapi.NmmManagementInterface;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.dsview.external.nmmapi.ToolInterface;
import com.valtarex.dsview.external.nmmapi.WebRequestInterface;
import com.valtarex.genericPduPlugin.helpers.PluginMibLoader;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.services.NmmService;
import com.valtarex.genericPduPlugin.utils.PluginGlobalProperties;
import com.valtarex.genericPduPlugin.utils.RepositoryHandler;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class genericPduPlugin implements NmmAddOnInterface
{
    /**
     * Static, so every instance and every caller of getDSViewInterface() share the one value; it
     * stays null until setup() succeeds.
     */
    protected static DSViewInterface m_dsview;
    protected NmmManagementInterface m_NmmMgmt;
    protected FaultManagementInterface m_FaultManagement;
    protected ConfigManagementInterface m_ConfigManagement;
    protected DialupManagementInterface m_dialupManagement;
    protected OperationInterface m_OperationInterface;
    protected ToolInterface m_Viewer;
    protected WebRequestInterface m_webRequest;
    /**
     * Static and overwritten by each constructed instance, so with several instances the last one
     * constructed wins.
     */
    protected static String m_pluginBaseDir = null;

    /**
     * This runs before any subclass constructor body, so the overridden getters it calls must not
     * depend on subclass instance fields.
     */
    public genericPduPlugin()
    {
        initilizeDSViewNmmInterfaces();
        m_pluginBaseDir = getPluginBaseDir();
        
        // try to load the mibs
        try {
            // The path is built by plain concatenation, which is why getPluginBaseDir() must end
            // in "/"; for example, base "/opt/p/" gives "/opt/p/mibs/".
            PluginMibLoader.setMibPath(getPluginBaseDir() + "mibs/");
            List<String> mibFiles = getMibFiles();
            // An IOException from any MIB stops the remaining files from loading; it is only
            // logged, so construction still completes.
            for (String mibFile: mibFiles) {
                PluginMibLoader.loadMib(mibFile);
            }
        }
        catch (IOException ioe) {
            Trace.logInfo("genericPduPlugin", "got IOException when trying to load mibs");
        }

        // try to init globalProperties
        try {
            // A null properties file name skips property initialisation entirely.
            if(getPluginPropertiesFile() != null)
                PluginGlobalProperties.init(getPluginBaseDir() +  "properties/", getPluginPropertiesFile());
        }
        catch ( java.io.IOException ioe ) {
            Trace.logInfo("genericPduPlugin", "got IOException when trying to PluginGlobalProperties");
        }
    }

    protected void initilizeDSViewNmmInterfaces() {
        m_NmmMgmt = new genericPduPluginManagementInterface(this);
        m_FaultManagement = new genericPduPluginFaultManagementInterface(this);
        m_ConfigManagement = new genericPduPluginConfigInterface(this);
        m_dialupManagement = new genericPduPluginDialupInterface(this);
        m_OperationInterface = new genericPduPluginOperationInterface(this);
        m_Viewer = new genericPduPluginToolInterface(this);
    }

    // This should return the base directory for the plugin
    // Be sure you end it with "/"!
    abstract public String getPluginBaseDir();
    // NMM files loaded from "<base dir>xml/nmms/"
    abstract public ArrayList<String> getInternalNmmFiles();
    // This is the name of the properties file for the plugin
    abstract public String getPluginPropertiesFile();

    /**
     * Requires setupMap to hold the DSView interface under "dsviewInterface"; if it is absent,
     * nothing below runs and the caller gets a DSViewException.
     */
    public void setup( Map setupMap ) throws DSViewException
    {
        m_dsview = (DSViewInterface)setupMap.get( "dsviewInterface" );
        if( m_dsview == null ) {
            throw new DSViewException();
        }
        // The resource and repository handlers are created from the DSView services before the
        // internal NMMs are loaded.
        ResourceHandler.createHandler(m_dsview.getUtilityService());
        RepositoryHandler.createHandler(m_dsview.getRepositoryService());

        loadInternalNmms();
    }

    /**
     * The NmmService singleton gets the base directory before any file is added, so each NMM name
     * resolves under "<base>xml/nmms/". The first failure stops the loop, and the original cause
     * is not passed on to the caller.
     */
    protected void loadInternalNmms() throws DSViewException
    {
        try {
            // add internal NMMs
            NmmService ns = NmmService.getInstance();
            ns.setBaseDirectory(getPluginBaseDir() + "xml/nmms/");
            List<String> nmmFiles = getInternalNmmFiles();
            for (String nmmFile: nmmFiles) {
                ns.addNmm(nmmFile);
            }
        }
        catch (NmmOperationException noe) {
            Trace.logInfo("genericPduPlugin:", "got IOException when trying to load nmms");
            throw new DSViewException("Unable to load all internal NMMs");
        }
    }

    // get any mib files needed by the plugin, loaded from "<base dir>mibs/"
    abstract public ArrayList<String> getMibFiles();

    /**
     * Returns null before setup() has run or if setup() failed.
     */
    public static DSViewInterface getDSViewInterface() {
        return m_dsview;
    }

    /**
     * Returns null until at least one instance has been constructed.
     */
    public static String getStaticPluginBaseDir() {
        return m_pluginBaseDir;
    }


    public NmmManagementInterface getNmmManagementInterface()
        throws DSViewException {
        return m_NmmMgmt;
    }

    public FaultManagementInterface getFaultManagementInterface()
        throws DSViewException {
        return m_FaultManagement;
    }

    public ConfigManagementInterface getConfigManagementInterface()
        throws DSViewException {
        return m_ConfigManagement;
    }

    public DialupManagementInterface getDialupManagementInterface()
        throws DSViewException {
        return m_dialupManagement;
    }

    public OperationInterface getOperationInterface()
        throws DSViewException {
        return m_OperationInterface;
    }

    public ToolInterface getToolInterface()
        throws DSViewException {
        return m_Viewer;
    }
     
    public WebRequestInterface getWebRequestInterface()
        throws DSViewException {
        return m_webRequest;
    }
}
