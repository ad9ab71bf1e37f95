package com.valtarex.genericPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.DeckController;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.network.PluginAsmpConnection;
import com.valtarex.genericPduPlugin.nmms.data.EnumDataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.genericPduPlugin.utils.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The BaseController is the super class for the controllers in the plugin. This class extends DeckController to allow for the controllers
 * to use the basic functionality such as FormData, ControllerData as well as holds some common methods used by several controllers
 */

public abstract class BaseController extends DeckController
{
	/** The Trace Context */
	final private static String TRACE_CONTEXT = "BaseController";
	
	/** The OID for the system up time in the mib-2 table */
	final private static String MIBII_UPTIME = "mib-2.system.sysUpTime";
	
	/** Card id for an unsupported feature */
	public final String CARD_ID_UNSUPPORTED_FEATURE = "unsupportedFeature";
    
    /**
     * The resource handler which gets messages from the resource file - ErrorMessages
     */
    private static ResourceHandler rh = ResourceHandler.getInstance();
        
    /**
     * This is a public static method that will check a password to see if it is an advanced password type
     * with the following requirements:
     * <ul>
     * <li>have at least one capital letter
     * <li>have at least one number
     * <li>have at least five characters
     * <li>have at most sixteen characters
     * <li>have at least one lower case character
     * <li>contain only letters, digits and hyphens
     * </ul>
     * @param password : the password to be check against
     * @return true if the password meets the requirements, false otherwise
     */
    public static boolean isAdvancedPassword(String password)
    {
    	/** regex for the password requirements */
        Pattern pattern = Pattern.compile("^(?=.*\\d)(?=.*\\p{javaLowerCase})(?=.*\\p{javaUpperCase})([a-zA-Z0-9-]){5,16}$");
        // Uses find(), but the ^ and $ anchors still force the whole password to match. It must be
        // 5 to 16 characters from ASCII letters, digits and '-', with at least one digit, one
        // lower-case letter and one upper-case letter. For example, "Abc12" passes and "abc12"
        // fails.
        return pattern.matcher(password).find();
    }
        
    /**
     * This public static method checks whether a string is an IPv4 address by matching it with
     * the regular expression 
     * @param iPaddress : the ip address
     * @return true if the ip address is valid, false otherwise
     */
    public static boolean isValidIPv4Address(String iPaddress)
    {
    	/** pattern for formatting ip addresses */
        Pattern pattern = Pattern.compile("\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b");
        return pattern.matcher(iPaddress).matches();
    }

	/**
	 * This protected method determines is a given string is in IPv4 or IPv6 address
	 * format and adds an error if it is not. This is used by various cards to
	 * ensure the ip address is valid prior to be entered.
	 * 
	 * @param cd : ControllerData
	 * @param property : The property to check
	 * @param szErrorMessage : The Error message to display if failed
	 */
    protected void checkIpAddress(
        ControllerData cd,String property,String szErrorMessage)
    {
        FormData fd = cd.getCardForm();
        String value = fd.getPropertyValue(property);
        String szCardId = cd.getCardId();
        Trace.logInfo(TRACE_CONTEXT + ":checkIpAddress", 
        		"ip = " + value);
        // an empty address is stored as the default address
        if (value == null || value.equals("")) {
            // The default address is stored in the form and is the value checked below.
            value = "0.0.0.0";
            fd.setPropertyValue(property, value);
        }
        // Any failure adds an error for the property and keeps the user on the same card. A null
        // message is recorded as "".
        if (!Utils.isValidIPv4v6(value)) {
            cd.addError(property, szErrorMessage == null ? "" : szErrorMessage);
            cd.setCardId(szCardId);
        }
    }
    
	/**
	 * This protected method determines if a given string is longer
     * than can be supported. This is used by various cards to
	 * ensure the value will be no longer than can be supported prior to be entered.
	 * 
	 * @param cd : ControllerData
	 * @param property : The property to check
	 * @param szErrorMessage : The Error message to display if failed
	 */
    protected void checkName(
        ControllerData cd,String property,String szErrorMessage)
    {
        FormData fd = cd.getCardForm();
        String value = fd.getPropertyValue(property);
        String szCardId = cd.getCardId();
        Trace.logInfo(TRACE_CONTEXT + ":checkName", 
        		"name = " + value);
        // A null name is rejected, and so is any name longer than 24 characters. An empty string
        // passes.
        if (value==null || value.length() > 24) {
            cd.addError(property, szErrorMessage == null ? "" : szErrorMessage);
            cd.setCardId(szCardId);
        }
    }
    
	/**
	 * This protected method determines is a given string is in a valid range
     * check delay value is between 1-7200. This is used by various cards to
	 * ensure the value will be inside that range prior to be entered.
	 * 
	 * @param cd : ControllerData
	 * @param property : The property to check
	 * @param szErrorMessage : The Error message to display if failed
	 */
    protected void checkPowerOnOffDelay(ControllerData cd, String property, String szErrorMessage) {
        FormData fd = cd.getCardForm();

        String value = fd.getPropertyValue(property);
        String szCardId = cd.getCardId();
        Trace.logInfo(TRACE_CONTEXT+":checkPowerOnOffDuration", "Delay = " + value);

        int nValue = 0;
        if (value != null && value.length() != 0) {
            // Non-numeric, null or empty text stays 0 and then fails the range test.
            try {
                nValue = Integer.parseInt(value);
            }
            catch (NumberFormatException nfe) {
            }
        }
        // The accepted range is 1 to 7200 inclusive.
        if (nValue < 1 || nValue > 7200) {            
        	cd.addError(property, szErrorMessage == null ? "" : szErrorMessage);
            cd.setCardId(szCardId);
        }
    }
    
	/**
	 * This protected method determines is a given string is in a valid range
     * check delay value is between 5-60. This is used by various cards to
	 * ensure the value will be inside that range prior to be entered.
	 * 
	 * @param cd : ControllerData
	 * @param property : The property to check
	 * @param szErrorMessage : The Error message to display if failed
	 */
    protected void checkRebootDuration(ControllerData cd, String property, String szErrorMessage) {
        FormData fd = cd.getCardForm();

        String value = fd.getPropertyValue(property);
        String szCardId = cd.getCardId();
        Trace.logInfo(TRACE_CONTEXT+":checkRebootDuration", "RebootDuration = " + value);

        int nValue = 0;
        String szMultipleValues = ResourceHandler.getInstance().getResource("form.thresholds.multiplevalues");
        // The localized "multiple values" placeholder skips all validation, so a save covering
        // several items with differing values can go through.
        if (value != null && value.equalsIgnoreCase(szMultipleValues)) {
            //we need to allow the save
            return;
        }
        if (value != null && value.length() != 0) 
        {
            try {
                nValue = Integer.parseInt(value);
            }
            catch (NumberFormatException nfe) {
            }
        }
        // The accepted range is 5 to 60 inclusive, and null is always rejected. Empty or
        // non-numeric text stays 0 and is rejected too.
        if (value == null || nValue < 5 || nValue > 60) {
        	cd.addError(property, szErrorMessage == null ? "" : szErrorMessage);
            cd.setCardId(szCardId);
        }

    }

	/**
	 * This protected method reverses the given IP address to be viewable by the
	 * user
	 * 
	 * @param fd : The formData object of the current card
	 * @param szProperty : The property to reverse the ip address of
	 */
    protected void reverseIpAddress(FormData fd,String szProperty)
    {
        String szValue = fd.getPropertyValue(szProperty);

        /** The string value for an empty IP address */
        String szEmptyIp = "0.0.0.0";
        if (szValue == null 
            || szEmptyIp.equals(szValue)) {             
            szValue = "";
        }
        // The property is always written back, so a null value becomes "".
        fd.setPropertyValue(szProperty,szValue);
    }
    /**
     * This static method creates the print version of the class name without the package inforamtion 
     * @param obj : object of the class you want the name of
     * @return the classname without the package
     */
    public static String getShortClassName(Object obj){
    	/** the whole classname */
    	String className = obj.getClass().getName();
    	// The check is "> 0" rather than ">= 0", so a name with no package is returned unchanged.
    	// For example, "a.b.Foo" becomes "Foo".
    	if (className.lastIndexOf('.') > 0) {
    		className = className.substring(className.lastIndexOf('.') + 1);
    	}
    	return className;
    }
    
    /**
     * The populates the form data object with the values from the mib for the card.
     * This will get the panel definition for the current card and selection 
     */
    public void populateCard()
    {
    	/** The controllerData of the current card */
        ControllerData cd = getControllerData();
        cd.getCardForm();
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getFormId());
        
        // Put data into form
        /** Loads the selected or default index to populate mib info */
        String idx = getSelectedItemIndex(cd);
        // A null index is passed on as "", which the helper treats as "no table index".
        if (idx == null) {            
            idx = "";
        }
        // load data
        populateCard(idx, panel);
    }
    
    /**
     * The populates the form data object with the values from the mib for the card.
     * This will get the panel definition for the current card using the form id.
     * @param idx : The currently selected item, outlet, connector, etc selected
     */
    public void populateCard(String idx)
    {
    	/** The controllerData of the current card */
        ControllerData cd = getControllerData();
        cd.getCardForm();
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getFormId());
        
        populateCard(idx, panel);
    }
    
    /**
     * The populates the form data object with the values from the mib for the card.
     * @param idx : The currently selected item, outlet, connector, etc selected
     * @param panel : The panel definition for the current selection of form
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void populateCard(String idx, PanelDefinition panel)
    {
    	/** The controllerData of the current card */
        ControllerData cd = getControllerData();
        /** The formdate of the current card */
        FormData fd = cd.getCardForm();        
         
        // Any failure while reading or mapping the values, including in subclass hooks, switches
        // to the general error card through handleException.
        try {
        	/** retrieve all of the mib information objects from the agent */
            Map mibValues = PluginSnmpHelper.getMibData(
                cd.getControllerEntityMap(),panel,idx);
            // If no values come back, the form is left as it was, and no hook runs.
            if (mibValues != null) {
            	// allow extended plugins to manipulate the data before it is sent to the form data object
                mibValues = manipulateDataBeforeDisplay(cd, fd, idx, mibValues);
                //send the mib info to the form
                mibDataToForm(mibValues,fd);
                //allow plugins to hide and disable certain fields instead of removing them in the mibDataToForm
                hideFormFields(cd, fd, idx, mibValues);
            }
        }
        catch (Exception exception) {
        	// handle general exceptions
            handleException(exception);
        }
    }
    
    /**
     * This is a convenience method to allow manipulation of the form
     * before the data is displayed.
     * This method should be implemented by the subclass
     * @param cd - the current card's controller data
     * @param fd - the form data object for the current card
     * @param idx - the index of the data
     * @param mibValues - map of all values retrieved from the agent
     * @return mibValues map of all values from the agent
     */
    public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String idx, Map mibValues) {
        // return the data unchanged
        return mibValues;
    }
    
    /**
     * This method transfers the mibData to the forms prompts 
     * @param data : The data to transfer
     * @param fd : The form data object for with the given data 
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected void mibDataToForm(Map data,FormData fd)
    {
        // The loop walks the form's properties, not the fetched keys. Values that have no matching
        // form field are ignored.
        for (Iterator i = fd.getPropertyNames().iterator(); i.hasNext(); )
        {
            /** The name of the property */
            String szPropertyName = (String) i.next();
            if (data.containsKey(szPropertyName))
            {
                /**
                 * Gets the value object from the data map to be transfered to
                 * the form data object
                 */
                Object valueObj = data.get(szPropertyName);

                if (valueObj instanceof String) {
                    fd.setPropertyValue(szPropertyName, (String) valueObj);
                }
                else if (valueObj instanceof Long || valueObj instanceof Integer) {
                	//Long and integers shouldn't apply any mapping
                    fd.setPropertyValue(szPropertyName, valueObj.toString());
                }
                else if (valueObj instanceof ArrayList) {
                	//array lists are not transferred to the form
                }
                else if (valueObj instanceof HashMap) {
                    /**
                     * A HashMap is returned from the snmp page refresh
                     * SelectedValue, EnumeratedValues, TranslatedValues
                     */
                    /** The type of the prompt */
                    String promptType = fd.getPromptClassification(szPropertyName);
                    /** The value from the hash map selected object */
                    String value = (String) ((HashMap) valueObj).get("SelectedValue");
                    /** The Enumerated values from the hashMap object */
                    ArrayList symbols = (ArrayList) ((HashMap) valueObj).get("EnumeratedValues");
                    /** The translated values from the hashMap object */
                    ArrayList translatedValues = (ArrayList) ((HashMap) valueObj).get("TranslatedValues");
                    // Combo options are filled only when the prompt already has an options map and
                    // both the symbol list and the translation list are present.
                    if (promptType.equalsIgnoreCase("combo")
                        && fd.getPropertyOptionsMap(szPropertyName) != null
                        && symbols != null
                        && translatedValues != null) {
                        fd.setPropertyValue(szPropertyName, value);
                        /** Temporary map holding the translated values and their symbols */
                        Map newMap = new TreeMap();
                        // Symbols and translations are paired by position, so the translation list
                        // must be at least as long as the symbol list. The TreeMap orders the
                        // options by symbol.
                        for (Iterator iEnum = symbols.iterator(), iString = translatedValues.iterator(); iEnum.hasNext(); ) {
                            /** enum symbol */
                            String key = (String) iEnum.next();

                            /** translated value */
                            String trans = (String) iString.next();

                            newMap.put(key, trans);
                        }
                        // New options are merged into the existing options map, not substituted
                        // for it. Earlier entries with other keys remain.
                        fd.getPropertyOptionsMap(szPropertyName).putAll(newMap);

                    }
                    // NOTE: here is where we can set the value for the checkbox when
                    // using a mib with an enum symbol.
                    else if (
                        promptType.equalsIgnoreCase("checkbox") && symbols != null) {
                        // For checkbox with symbols we will not store the value, but
                        // true or false depending on the enum symbol
                        /** if the value is enabled, yes or true */
                        boolean enabled =
                            value.equalsIgnoreCase("enabled")
                                || value.equalsIgnoreCase("true")
                                || value.equalsIgnoreCase("yes");
                        /** if the value is disabled, no or false */
                        boolean disabled =
                            value.equalsIgnoreCase("disabled")
                                || value.equalsIgnoreCase("false")
                                || value.equalsIgnoreCase("no");

                        // If the value is none of the recognized on or off words, the checkbox
                        // property keeps whatever value it had.
                        if (enabled) {
                            fd.setPropertyValue(szPropertyName, "true");
                        } else if (disabled) {
                            fd.setPropertyValue(szPropertyName, "false");
                        }

                    } else {
                        // for checkbox, (for the non-symbol value) we will just
                        // store true, false generated by the
                        // form
                        fd.setPropertyValue(szPropertyName, value);
                    }
                }
                else if (valueObj instanceof TreeMap) {
                    /** The Map of the form data object prompt */
                    Map mapListData = fd.getPropertyOptionsMap(szPropertyName);
                    // Option maps are merged into the prompt's existing options in the same way as
                    // the combo case.
                    mapListData.putAll((Map) valueObj);
                }
            }
        }
    }
    
    /**
     * Allows plugins to remove/disable portions of a form.
     * This method should be implemented by the subclass.
     * @param cd - the current card's ControllerData
     * @param fd - the FormData for the current card
     * @param index - index into mib table
     * @param mibValues - all values read from agent
     */
    public void hideFormFields(ControllerData cd, FormData fd, String index, Map mibValues) {
    }

    /**
     * Saves the form data object to the mib for the current card and selected outlet
     */
    public void executeSave()
    {
    	/** the controllerData of the current card */
        ControllerData cd = getControllerData();
        /** the form data object for the current card */
        FormData fd = cd.getCardForm();
        /** The panel definition of the current card */
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getFormId());
        
        //figure out what outlet or connector is currently selected
        String idx = getSelectedItemIndex(cd);
        if (idx == null) {           
            idx = "";
        }
        
        // validate user input
        cd.performDefaultCardValidation();
        
        // perform additional validation for extended plugins
        performAdditionalValidation(cd, fd);
        
        // if the data is valid then continue
        if (cd.getErrorCount() == 0) {        	
            // The set map is built only when no validation errors were recorded, so invalid input
            // never reaches the agent.
            Map mibValueMap = formDataToMibValues(cd.getTargetEntityMap(), panel, fd,idx);
            //allow plugins to manipulate the data before it is sent to the agent.
            mibValueMap = manipulateDataBeforeSet(cd, fd, idx, mibValueMap);
            try {
            	//send the data to the agent
                PluginSnmpHelper.setMibData(cd.getTargetEntityMap(),mibValueMap);
            } catch (Exception exc) {
            	// A failed set is logged and then shown on the general error card. Values already
            	// written are not rolled back here.
            	Trace.logError("BaseController", "execute card failed to load.");
                handleException(exc);
            }    	
        }
    }
    
    /**
     * Called after ControllerData.performDefaultCardValidation when saving.
     * Override this method to perform additional validation if needed.
     * This should only be used for tests that cannot be declared in properties
     * @param cd the ControllerData for the current card
     * @param fd the form data object for the current card
     */
    public void performAdditionalValidation(ControllerData cd, FormData fd) { 
    }
    
    /**
     * Called before the mib values are sent to the agent. Override this method to
     * perform additional operations if needed, like string to integer
     * conversions, timezone adjustments, etc.
     * @param cd The ControllerData for the active deck
     * @param fd The form data object for the current card
     * @param idx The index of the data
     * @param mibValueMap The mib value-data map which will be sent to the
     *            target entity
     * @return the mib value-data map after manipulating it
     */
    public Map manipulateDataBeforeSet(ControllerData cd, FormData fd, String idx, Map mibValueMap) {
        return mibValueMap;
    }
    
	/**
     * Returns the long status value at given oid
     * 
     * @param conn
     *            - Plugin snmp connection
     * 
     * @param statusOid
     *            - Object identifier for the MIB status
     * 
     * @return Long value of status
     * 
     * @throws SnmpOperationException - the exception
     */
    private Long getLongStatus(PluginAsmpConnection conn,String statusOid)
        throws SnmpOperationException
    {
        /** The value returned by the mib */
        Object returnObj;
        /** sets up the ASMP class for future gets and sets */
        AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
        returnObj = ama.get(statusOid);
        Trace.logInfo("BasicControlSupport:getLongStatus", 
        		"returning = " + returnObj);
        // The agent value is cast to Long, so a non-Long result raises a ClassCastException.
        return (Long) returnObj;
    }
    
    /**
     * Important:  The fields in the form data must match the property name in the mib for the 
     * selected unit type as defined in the resource file
     * @param entityMap The entity map (NMM)
     * @param currentPanel The current PanelDefinition
     * @param fd The FormData object
     * @param index The index of the corresponding outlet/connector
     * @return returns a map with property, value pairs of the contents from the form data
     */
    public static Map formDataToMibValues(
        Map entityMap,
        PanelDefinition currentPanel,
        FormData fd, String index)
    {
    	/** map of form data fields to mib object definitions */
        HashMap map = new LinkedHashMap();
    	// With no panel definition, there is nothing to map, and an empty map is returned.
    	if(currentPanel == null){
    		return map;
    	}
        Unit unit = null;
        try {
        	//map of all entity data
            unit = new Unit(entityMap);
            // The LinkedHashMap above keeps the form's property order for the values sent to the
            // agent.
            for (Iterator iter = fd.getPropertyNames().iterator(); iter.hasNext();) {
                //Because we are iterating through all the fields in form data...
                //there is no guarantee that the data is in the current page
            	String szProperty = (String) iter.next();
                
                //get the prompt classification to set the value of the mib object
                String promptClassification = fd.getPromptClassification(szProperty);

                //get the value of the form data field
                String dataValue = fd.getPropertyValue(szProperty);
                //get the field name from the panel definition
                String dataName = (String)currentPanel.getFields().get(szProperty);

                //only look at fields specificed in the panel definition
                if (dataName != null) {
                    //get the name and index to query the mib and set the data
                    String[] values = PluginSnmpHelper.getFieldInfo(dataName, index);
                    // The field is looked up first by its plain name. If that fails, it is looked
                    // up as a table column with the "[]" suffix.
                    DataFieldInfo dfinfo = PluginSnmpHelper.getDataFieldInfo (unit, values[0]);
                    //if the data field is not found with the index, try to regular query expression
                    if (dfinfo == null){
                    	dfinfo = PluginSnmpHelper.getDataFieldInfo (unit, values[0] + "[]");
                    }
                    if (dfinfo != null) {
                        if (promptClassification.equalsIgnoreCase("checkbox")) {
                        	//if this is a check box with enumerated type then set the value different
                            if (dfinfo instanceof EnumDataFieldInfo && dataValue != null)
                            {
                                // The form's true/false is mapped back to the enum's own symbol,
                                // preferring enabled, then yes, then true. If none of those exist,
                                // the value is left as "true". The false branch below mirrors this
                                // with disabled, no and false.
                                if (dataValue.equalsIgnoreCase("true")) {
                                    Set symSet = ((EnumDataFieldInfo) dfinfo).getValues();
                                    if (symSet.contains("enabled"))
                                        dataValue = "enabled";
                                    else if (symSet.contains("yes"))
                                        dataValue = "yes";
                                    else if (symSet.contains("true"))
                                        dataValue = "true";
                                }
                                else if (dataValue.equalsIgnoreCase("false")) {
                                    Set symSet = ((EnumDataFieldInfo) dfinfo).getValues();
                                    if (symSet.contains("disabled"))
                                        dataValue = "disabled";
                                    else if (symSet.contains("no"))
                                        dataValue = "no";
                                    else if (symSet.contains("false"))
                                        dataValue = "false";
                                }
                            }
                        }
                        //if the data field is a combo type of Enum type but the data value is "" then set the value to null
                        if (promptClassification.equalsIgnoreCase("combo") 
                        		&& dfinfo instanceof EnumDataFieldInfo
                        		&& dataValue != null && dataValue.equals("")){
                        	//if there is no value in this case set the value to null
                        	dataValue = null;
                        }
                        // Only writable fields with a value are sent. "---" is the combo's "no
                        // selection" entry and is never sent.
                        if (dfinfo.isWriteable() && dataValue != null && !dataValue.equals("---")) {
                        	//since we got the data item from the panel def we know it is proper to 
                        	//place this item in the map
                        	// and the data value is not null or equal to "---" which is the value of the combo box prompt type
                            if (values[1].equalsIgnoreCase("")) {
                            	//if no index then we put in the data in without the index brackets
                                map.put(values[0], dataValue);
                            } else {
                            	//if we were provided an index we put it in the index brackets
                                map.put(values[0] + "[" + values[1] + "]",
                                        dataValue);
                            }
                        }
                    }
                }
            }
        } catch (NmmOperationException e) {
        	//we will just continue on here as nothing should happen
        }
        return map;
    }

	/**
	 * This public method to simplify getting the DSViewInterface from the
	 * deckController class
	 * 
	 * @return dSViewInterface : The DSViewInterface object
	 */
    public final DSViewInterface getDsViewInstance()
    {
        return NmmAddonContextFactory.getNmmAddonContextFactory()
        	.getNmmAddonContext().getDSView();
    }
    
    /**
     * Gets the data symbol for the given mib variable and value
     * @param cardName the card/prompt name
     * @param dataValue current value to translate
     * @return the data string value
     */
    public static String getDataSymbol(String cardName, String dataValue)
    {
        return PluginSnmpHelper.getDataSymbol(cardName, dataValue);
    }
    
    
    /**
     * Exception handler, displays the error page with the offending exception
     * message. Throw a DSViewException to be displayed as an error message
     * 
     * @param exception the offending exception
     */
    protected void handleException(Exception exception)
    {
        ControllerData cd = getControllerData();
        // The card is switched to the error page before any message lookup, so the page changes
        // even if a lookup fails.
        cd.setCardId("errorGeneral");
        FormData fd = cd.getDeckForm();
        String errorMessage;
        
        try {
            // Host, I/O and NMM communication failures get the communications message. Everything
            // else gets the generic message.
            if (exception instanceof UnknownHostException ||
                exception instanceof IOException ||
                exception instanceof NmmCommunicationException) {

                String junk = getDsViewInstance().getUtilityService().getResource("form.errorGeneral.communicationserror.label");
                errorMessage = getDsViewInstance().getUtilityService().getResource("form.errorGeneral.communications.label");
                fd.setPropertyValue("junk", junk);
            } else {
                errorMessage = getDsViewInstance().getUtilityService().getResource("form.errorGeneral.generic.label");
            }
            fd.setPropertyValue("errorMessage", errorMessage);
            // The DSViewException is thrown and caught right here. This prints the stack trace
            // with the original cause, and handleException always returns normally.
            throw new DSViewException(errorMessage, exception);
        }
        catch (DSViewException dsvex) {
        	//print the stack trace and continue execution
            dsvex.printStackTrace();
        }
    }
        
  
	/**
	 * This protected method hides the prompt by replacing the prompt with the
	 * label "HIDE_PROMPT"
	 * 
	 * @param fd : The FormData
	 * @param szProperty : The property or field name in the FormData
	 *            form.szProperty.caption
	 */
    protected void hidePrompt(FormData fd, String szProperty)
    {
        /** The property to show the hidden prompt */
        final String szHidePrompt = "HIDE_PROMPT";
        
        /** the options in the form data object */
        Map mapOptions = fd.getPropertyOptionsMap(szProperty);
        
        /** if there are options then set the hide prompt property into it */
        if (mapOptions != null) {
            // If the prompt has an options map, the hide marker is added as an option and the
            // current value is kept. Otherwise the value itself is replaced by the marker.
            mapOptions.put(szHidePrompt, szHidePrompt);
        } else {	/** if no options the just set the property of the fd */
            fd.setPropertyValue(szProperty, szHidePrompt);
        }
    }

    /**
     * This protected method hides the prompt by replacing the prompt with the
     * label "HIDE_PROMPT_AND_SECTION_LABEL"
     * 
     * @param fd : The FormData of the current card
     * @param szProperty : The property or field name in the FormData
     *            form.szProperty.caption
     */
    protected void hidePromptAndSectionLabel(FormData fd, String szProperty)
    {
        /** The property to show the hidden prompt */
        final String szHidePrompt = "HIDE_PROMPT_AND_SECTION_LABEL";
        
        /** the options in the form data object */
        Map mapOptions = fd.getPropertyOptionsMap(szProperty);
        
        /** if there are options then set the hide prompt property into it */
        if (mapOptions != null) {
            // The same rule applies as in hidePrompt, but with the marker that also hides the
            // section label.
            mapOptions.put(szHidePrompt, szHidePrompt);
        } else {	/** if no options the just set the property of the fd */
            fd.setPropertyValue(szProperty, szHidePrompt);
        }
    }
    
    /**
     * This static method gets the mib version as reported by the agent
     * @param conn : the connection to the agent
     * @return the version number as reported by the agent in the form of MibMajorVersion.MibMinorVersion
     * @throws NmmOperationException : exception for operations from the NMM
     */
    public static String getMibVersion(PluginAsmpConnection conn) throws NmmOperationException
    {
    	/** the mib attributes for the major and minor version */
    	final String szMinor = "dsrMibMinorVersion";
        final String szMajor = "dsrMibMajorVersion";

        /** a temporary set to use when calling the snmp get */
        HashSet mibValueSet = new HashSet();
        
        //add the oIDs to the set
        mibValueSet.add(szMajor);
        // Both version objects are read in one request. The result keys carry a "[0]" scalar
        // instance suffix.
        mibValueSet.add(szMinor);
        
        /** sets up the ASMP class for future gets and sets */
        AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
       
        try {
        	/** map of attributes from the agent */
            MibMap map=ama.get(mibValueSet);
            
            /** the mib reported minor version */
            Integer nMinorVersion = (Integer) map.get("dsrMibMinorVersion[0]");
            /** the mib reported major version */
            Integer nMajorVersion = (Integer) map.get("dsrMibMajorVersion[0]");

            // The result has the form major.minor, for example "3.1".
            return nMajorVersion + "." + nMinorVersion;
        } catch (SnmpOperationException soe) {
            Trace.logError("apcIpduPlugin", "BaseController getMibVersion called", soe);
            // SNMP failures are logged and rethrown as NmmOperationException, so callers deal with
            // only one exception type.
            throw new NmmOperationException(soe);
        }
    }
    
	/**
	 * This protected method does the work to check the load threshold values
	 * of the current card. This assures they are valid values before
	 * they are set into the agent.
	 * 
	 * @param cd : The Controller Data for the current controller
	 * @param nMaxLoad : The highest allowed overload threshold
	 */
    protected void checkThreshold(ControllerData cd,int nMaxLoad) {
    	/** The formdate of the current card */
        FormData fd = cd.getCardForm();
        /** The panel definition of the current card */
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getFormId());

        //figure out what outlet or connector is currently selected
        String idx = getSelectedItemIndex(cd);
        if (idx == null) {          
            idx = "";
        }

        // validate user input
        cd.performDefaultCardValidation();

        // if the data is valid then continue
        if (cd.getErrorCount() == 0) {
            // The values are collected before the threshold checks but are sent only if none of
            // the checks fail.
            Map mibValueMap = formDataToMibValues(cd.getTargetEntityMap(),
            		panel, fd,idx);
            String szErrorMessage="";
            String szCardId = cd.getCardId();
            // parseInt throws NumberFormatException on empty or non-numeric text.
            int nLowLoad = Integer.parseInt(fd.getPropertyValue("lowLoadThreshold"));
            int nNearOverLoad = Integer.parseInt(fd.getPropertyValue("nearOverLoadThreshold"));
            int nOverLoad = Integer.parseInt(fd.getPropertyValue("overLoadThreshold"));
    
                // All the checks below run independently, and every failure is reported. The rules
                // are 0 <= low < nearOver <= over <= nMaxLoad. For example, with a maximum of 100,
                // the values 10, 80, 90 pass, while 10, 95, 90 fail both the overload rule and the
                // near-overload rule.
                if (nOverLoad < nNearOverLoad ) {
                	szErrorMessage = rh.getResource("error.overload");                	                	
                    cd.addError("overLoadThreshold", szErrorMessage == null ? "" : szErrorMessage);
                    cd.setCardId(szCardId);                	
                }
                if (nOverLoad > nMaxLoad) {                
                	szErrorMessage = rh.getResource("error.overloadMax");                	                	
                    cd.addError("overLoadThreshold", szErrorMessage == null ? "" : szErrorMessage);
                    cd.setCardId(szCardId);                	
                }                
                if (!(nLowLoad < nNearOverLoad && nNearOverLoad <= nOverLoad)) {
                	szErrorMessage = rh.getResource("error.nearOverload");                	                	
                    cd.addError("nearOverLoadThreshold", szErrorMessage == null ? "" : szErrorMessage);
                    cd.setCardId(szCardId);                	
                }
                if (nLowLoad >= nNearOverLoad) {
                	szErrorMessage = rh.getResource("error.lowLoad");                	                	
                    cd.addError("lowLoadThreshold", szErrorMessage == null ? "" : szErrorMessage);
                    cd.setCardId(szCardId);                	
                }
                if (nLowLoad < 0) {
                	szErrorMessage = rh.getResource("error.lowLoadMin");                	                	
                    cd.addError("lowLoadThreshold", szErrorMessage == null ? "" : szErrorMessage);
                    cd.setCardId(szCardId);                	
                }
            
            // Any threshold error skips the set, and the user stays on the same card.
            if (cd.getErrorCount() > 0) {
                return;                
            } else {
                // if the data is valid then continue
                try {
                    PluginSnmpHelper.setMibData(cd.getTargetEntityMap(),mibValueMap);
                } catch (Exception exc) {
                    handleException(exc);
                }
            }
        }
    }
    
    /**
	 * This method gets the currently selected index for the deck
	 * portion of the screen.
	 * 
	 * @param cd : ControllerData for the current controller
	 * 
	 * @return idx : The currently selected outlet or connector index
	 */
    public String getSelectedItemIndex(ControllerData cd) {
        final List indices = cd.getTargetResourceList();
        String index = "";
        try {
            // The last target resource is taken as the selected outlet or connector. An empty or
            // null list falls through to "".
            index = (String) indices.get(indices.size() - 1);
        } catch (Exception e) {            
        }
        if(index==null){
            index="";
        }
        return index;
    }
    
	/**
	 * This public method gets the string resouce for a given string value.
	 * 
	 * @param szResource : The resource key to get
	 * 
	 * @return szResourceValue : The string value from the resource
	 */
    public String getResourceStringValue(String szResource) {
        /** The string value from the resource bundle */
        String szResourceValue = "";

        try {
            // If the lookup fails, the failure is logged and "" is returned, so callers never
            // receive an exception from here.
            szResourceValue = getDsViewInstance().getUtilityService().getResource(szResource);
        } catch (DSViewException ex) {
            Trace.logError("BaseController",
                    "Unable to get resource string: " + szResource, ex);
        }
        return szResourceValue;
    }

	/**
	 * This public method splits a mibIndex e.g. 0.0 apart into
	 * "0" and "0"
	 * 
	 * @param mibIndex : the index in the form of #.#.. 
	 * 
	 * @return al : The parts of the index
	 */
    public ArrayList<String> splitMibIndex(String mibIndex) {
		
    	/** an array to hold each part of the index */
    	ArrayList<String> al = new ArrayList<String>();
		
		// A string with no dot becomes a one-element list as given, including "".
		if (mibIndex.indexOf(".") < 0) {
			al.add(mibIndex);
			return al;
		}
		
		// For example, "1.3" splits into ["1", "3"]. StringTokenizer skips empty parts, so "1..3"
		// gives the same result.
		StringTokenizer st = new StringTokenizer(mibIndex, ".");
		while (st.hasMoreTokens()) {
			al.add(st.nextToken());
		}
		return al;
	}

	/**
	 * This public static method converts a given reading to tenths of a number e.g.
	 * given 252 - changes to 25.2
	 * 
	 * @param value : the value to convert to tenth format
	 * 
	 * @return tempStr : The value in tenths format
	 */
    public static String convertReadingTenths(final Integer value) {
    	// A null Integer fails on unboxing. Non-null values are widened and formatted by the Long
    	// version.
    	return convertReadingTenths(new Long(value));
    }
    
    /**
	 * This public static method converts a given reading to tenths of a number e.g.
	 * given 252 - changes to 25.2
	 * 
	 * @param value : the value to convert to tenth format
	 * 
	 * @return tempStr : The value in tenths format
	 */
    public static String convertReadingTenths(final Long value) {
		/** The long value to convert */
		final long i = value;
		/** The decimal place of the tenths place */
		final long decimal = Math.abs(i % 10L);
		/** The temporary string */
		final String tempStr = (i < 0 ? "-" : "") + Math.abs(i / 10L) + "." + decimal;
		// The last digit becomes the tenths digit. For example, 252 gives "25.2", -252 gives
		// "-25.2" and -5 gives "-0.5".
		return tempStr;
	}

	/**
	 * This public static method converts a given reading to hundredths of a number e.g.
	 * given 252 - changes to 2.52
	 * 
	 * @param value : the value to convert to hundredths format
	 * 
	 * @return tempStr : The value in hundredths format
	 */
	public static String convertReadingHund(final Integer value) {
    	// A null Integer fails on unboxing. Non-null values are formatted by the Long version.
    	return convertReadingHund(new Long(value));
    }
    
	/**
	 * This public static method converts a given reading to hundredths of a number e.g.
	 * given 252 - changes to 2.52
	 * 
	 * @param value : the value to convert to hundredths format
	 * 
	 * @return reading : The value in hundredths format
	 */
    public static String convertReadingHund(final Long value) {
		
    	// The value is divided as a float and then rounded half-up to two decimals. For example,
    	// 252 gives "2.52" and 5 gives "0.05".
    	BigDecimal bd = new BigDecimal(value.floatValue() / 100.0);
		
		/** The temporary string */
		final String reading = bd.setScale(2, RoundingMode.HALF_UP).toPlainString();

		return reading;
	}
    
    
}
