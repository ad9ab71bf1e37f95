/*
 * Runs a ViewServer wizard deck that finds unconfigured units on a subnet and gives one of them an
 * IP configuration, through the InitialIpConfig feature of the NMM that matches the unit type.
 * populateCard dispatches on the deck and card ids. The IP address card gets SNMP defaults and
 * protocol options, the found-units card runs discovery and lists MAC addresses, and the config
 * card sends the entered settings to the unit. The executeNext handlers validate the current card
 * and choose the next card id, so the normal order is IP address, found units, configuration; an
 * empty discovery leads to the unsuccessful card instead. Discovery and configuration read what
 * earlier cards entered from the deck form held in ControllerData.
 */
package com.valtarex.genericPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.genericPduPlugin.nmms.interfaces.InitialIpConfigFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.services.NmmService;
import com.valtarex.genericPduPlugin.utils.Utils;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a ViewServer controller.
 *
 */
public class AvctAddUnitDiscExtController extends BaseController {
    /**
     * Short class name, passed as the context tag to every Trace call in this class.
     */
    private final String TRACE_CONTEXT = getShortClassName(this);

    // ''''''''''''''''''''''''''''',''''''''',''''''''''''''''''''''''''
    // I D   C O N S T A N T S   F O R   T H I S   P L U G I N
    // ''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''
    //
    public static final String FORMID_IPADDR = "addUnitIpAddress";

    /**
     * Card ids of this deck. populateCard compares them with cd.getCardId(), and the handlers pass
     * them to setCardId to move the wizard.
     */
    public static final String CARDID_IPADDR = "ipAddress";
    public static final String CARDID_FOUND_UNITS = "addUnitFoundUnits";
    public static final String CARDID_CONFIG = "addUnitConfigUnit";
    public static final String CARDID_UNSUCCESSFUL = "addUnitUnsuccessful";
    /**
     * populateCard checks this deck id in every branch, so cards of other decks are left
     * untouched.
     */
    public static final String DECKID = "avctAddUnitDiscoverExtension";

    /**
     * Names of properties on the deck form. SNMP_VERSION holds the radio value "SNMPv1" or
     * "SNMPv3", which cleanupValidation reads.
     */
    private final String IP_ADDRESS = "AvctAddress";
    private final String SUBNET_MASK = "AvctSubnetMask";
    private final String GATEWAY = "AvctGateway";
    private static final String READ_COMMUNITY = "AvctReadCommunity";
    private static final String WRITE_COMMUNITY = "AvctWriteCommunity";
    private final String SNMP_VERSION = "AvctSNMPversion";

    public static final String USERNAME = "AvctUserName";
    public static final String AUTH_PASSWORD = "AvctAuthPassword";
    public static final String PRIV_PASSWORD = "AvctPrivPassword";
    public static final String AUTH_PROTOCOL = "AvctAuthProtocol";
    public static final String PRIV_PROTOCOL = "AvctPrivProtocol";
    public static final String SECURITY_LEVEL = "AvctSecurityLevel";
    private final String PREFIX_LENGTH = "AvctPrefixLength";

    /**
     * The options of this property are the discovered MAC addresses, each used as both key and
     * label. Its selected value is read back as the MAC in setConfiguration.
     */
    private final String FOUND_UNITS_LIST = "foundUnitsList";

    /**
     * Fields whose validation errors cleanupValidation discards when SNMPv3 is selected.
     */
    private static final List<String> snmpv1Properties = new ArrayList<String>();

    static {
        snmpv1Properties.add(READ_COMMUNITY);
        snmpv1Properties.add(WRITE_COMMUNITY);
    }

    /**
     * Fields whose validation errors cleanupValidation discards when SNMPv1 is selected.
     */
    private static final List<String> snmpv3Properties = new ArrayList<String>();

    static {
        snmpv3Properties.add(USERNAME);
        snmpv3Properties.add(AUTH_PASSWORD);
        snmpv3Properties.add(PRIV_PASSWORD);
        snmpv3Properties.add(AUTH_PROTOCOL);
        snmpv3Properties.add(PRIV_PROTOCOL);
        snmpv3Properties.add(SECURITY_LEVEL);
    }

    /**
     * This method is called by the ViewServer to populate (or refresh) the card.
     *
     */
    @Override
    public void populateCard() {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");

        ControllerData cd = getControllerData();
        FormData fd = cd.getDeckForm();

        String deckID = cd.getDeckId();
        String cardID = cd.getCardId();
        cd.getFormId();

        // Check if we're in the correct card
        if(deckID.equals(DECKID) && cardID.equals(CARDID_IPADDR)
                ) {
            Trace.logInfo(TRACE_CONTEXT, "Populating the page: " + CARDID_IPADDR);
            
            // Defaults are written each time this card is populated: communities "public" and
            // "private", prefix length 64 and SNMPv1. Any value the form held before is replaced.
            fd.setPropertyValue(READ_COMMUNITY, "public" );
            fd.setPropertyValue(WRITE_COMMUNITY, "private");    
            fd.setPropertyValue(PREFIX_LENGTH, "64");
            fd.setPropertyValue(SNMP_VERSION, "SNMPv1");
            // The maps returned by getPropertyOptionsMap are filled in place with the entries of
            // Unit's static maps. Keys already present are overwritten, not duplicated.
            Map OptionsMap = fd.getPropertyOptionsMap(AUTH_PROTOCOL);
            OptionsMap.putAll(Unit.authProtocolsMap);

            OptionsMap = fd.getPropertyOptionsMap(PRIV_PROTOCOL);
            OptionsMap.putAll(Unit.privProtocolsMap);

            OptionsMap = fd.getPropertyOptionsMap(SECURITY_LEVEL);
            OptionsMap.putAll(Unit.securityLevelMap);
            
        } else if(deckID.equals(DECKID) && cardID.equals(CARDID_FOUND_UNITS)) {
            Trace.logInfo(TRACE_CONTEXT, "Populating the page: " + CARDID_FOUND_UNITS);
            // Discovery runs while this card is being populated, so the list reflects the address
            // and mask entered on the previous card.
            findAppliances();
                     
        } else if(deckID.equals(DECKID) && cardID.equals(CARDID_CONFIG)) {
            Trace.logInfo(TRACE_CONTEXT, "Populating the page: " + CARDID_CONFIG);
            // The configuration is applied while the config card is populated, not in a Next
            // handler.
            setConfiguration();
        }
    }

    /**
     * Looks up the NMM for the unit type in aux data "AvctUnitType", checks that it offers
     * InitialIpConfig, and discovers units using the entered address and mask. Each found MAC goes
     * into the found-units list. Every failure is logged and returns without changing the card.
     */
    private void findAppliances() {
        Trace.logInfo(TRACE_CONTEXT, "Entered findAppliances.");

        ControllerData cd = getControllerData();
        FormData fd = cd.getDeckForm();
        String modelType = (String)cd.getAuxDataMap().get("AvctUnitType");
        Trace.logInfo(TRACE_CONTEXT, "findAppliances: modelType = " + modelType);
        String ipAddress = fd.getPropertyValue(IP_ADDRESS);
        String subnetMask = fd.getPropertyValue(SUBNET_MASK);
        Trace.logInfo(TRACE_CONTEXT, "findAppliances: ip = " + ipAddress + "  subnet mask = " + subnetMask);
        
        // Cleared before the NMM lookup, so a rerun drops MACs from an earlier discovery and every
        // early return below leaves the list empty.
        fd.getPropertyOptionsMap(FOUND_UNITS_LIST).clear();
        
        Nmm nmm;
        try {
            nmm = NmmService.getInstance().findNmmByEntityType(modelType);
            if (nmm == null) {
                Trace.logInfo(TRACE_CONTEXT, "findAppliances - findNmmByEntityType returned null nmm: modelType = " + modelType);
                return;
            }
         } catch(NmmOperationException noe) {
            Trace.logError(TRACE_CONTEXT, "findAppliances - Trying to get NMM by Entity Type = " + modelType + ":  " + noe);
            // The error goes to handleException and the card id stays as it is.
            handleException(noe);
            return;
         }

         // An NMM without this feature ends discovery quietly; the found-units card is shown with
         // an empty list.
         if (!nmm.isFeatureSupported("InitialIpConfig"))
         {
            Trace.logInfo(TRACE_CONTEXT, "findAppliances: Feature InitialIpConfig is not supported by nmm.");
            return;
         }
   
         InitialIpConfigFeatureInterface feature = (InitialIpConfigFeatureInterface)nmm.getFeatureInterface("InitialIpConfig");
         Map map = new HashMap();
   
         map.put("AvctSubnet", ipAddress);
         map.put("AvctSubnetMask", subnetMask);    
   
         Trace.logInfo(TRACE_CONTEXT, "findAppliances: Starting unconfigured ip address feature discovery.");
         List<DiscoveredUnit> duList = null;
         try {
            duList = feature.discover(map);
            // Zero discovered units switches the wizard to the unsuccessful card instead of
            // showing an empty list.
            if (duList.size() <= 0) {
                // go to final card, notify user that there were no unconfigured appliances found
                cd.setCardId(CARDID_UNSUCCESSFUL);
                return;
            }     
         } catch(NmmOperationException noe) {
            Trace.logError(TRACE_CONTEXT, "findAppliances - attempted to discover:  " + noe);
            handleException(noe);
            return;
         }
         
         String macAddress;
         for (DiscoveredUnit du : duList) {
            macAddress = du.getMacAddress();
            // A MAC reported more than once collapses into a single option, because the MAC is the
            // key.
            fd.getPropertyOptionsMap(FOUND_UNITS_LIST).put(macAddress, macAddress); 
         }

      }

    /**
     * Collects the address settings, the chosen MAC and the community strings from the deck form
     * and passes them to setIpConfiguration of the matching NMM's InitialIpConfig feature. The NMM
     * lookup and feature check match findAppliances; on any failure nothing is sent.
     */
    private void setConfiguration() {
        Trace.logInfo(TRACE_CONTEXT, "Entered setConfiguration.");
        
        ControllerData cd = getControllerData();
        FormData fd = cd.getDeckForm();
        String modelType = (String)cd.getAuxDataMap().get("AvctUnitType");
        Trace.logInfo(TRACE_CONTEXT, "setConfiguration: modelType = " + modelType);
        String ipAddress = fd.getPropertyValue(IP_ADDRESS);
        String subnetMask = fd.getPropertyValue(SUBNET_MASK);
        String gateway = fd.getPropertyValue(GATEWAY);
        String prefixLength = fd.getPropertyValue(PREFIX_LENGTH);
        // The selected entry of the found-units list, which is a MAC because the options are keyed
        // by MAC.
        String macAddress = fd.getPropertyValue(FOUND_UNITS_LIST);
        String readCommunity = fd.getPropertyValue(READ_COMMUNITY);
        String writeCommunity = fd.getPropertyValue(WRITE_COMMUNITY);
        Trace.logInfo(TRACE_CONTEXT, "setConfiguration: ip = " + ipAddress + "  subnet mask = " + subnetMask + " gateway = " + gateway + 
                "  prefix length = " + prefixLength + " macAddress = " + macAddress);
        
        Nmm nmm;
        try {
            nmm = NmmService.getInstance().findNmmByEntityType(modelType);
            if (nmm == null) {
                Trace.logInfo(TRACE_CONTEXT, "setConfiguration - findNmmByEntityType returned null nmm: modelType = " + modelType);
                return;
            }
         } catch(NmmOperationException noe) {
             Trace.logError(TRACE_CONTEXT, "setConfiguration - Trying to get NMM by Entity Type = " + modelType + ":  " + noe);
             handleException(noe);
             return;
         }

         if (!nmm.isFeatureSupported("InitialIpConfig"))
         {
             Trace.logInfo(TRACE_CONTEXT, "setConfiguration: Feature InitialIpConfig is not supported by nmm.");
             return;
         }
   
         InitialIpConfigFeatureInterface feature = (InitialIpConfigFeatureInterface)nmm.getFeatureInterface("InitialIpConfig");
         Map map = new HashMap();
   
         // The IP address is sent both as AvctSubnet and as AvctAddress. The gateway and prefix
         // length go under keys that differ from their form property names.
         map.put("AvctSubnet", ipAddress);
         map.put("AvctAddress", ipAddress);
         map.put("AvctSubnetMask", subnetMask);
         map.put("AvctGatewayAddress", gateway);
         map.put("AvctNetworkPrefixLength", prefixLength);
         map.put("AvctMacAddress", macAddress);
         
         // Only the community strings are added; none of the SNMPv3 properties are read in this
         // method.
         map.put("AvctReadCommunity", readCommunity);
         map.put("AvctWriteCommunity", writeCommunity);
   
         Trace.logInfo(TRACE_CONTEXT, "setConfiguration: Starting unconfigured ip address feature set configuration.");
         try {
            // On success the card id is left unchanged.
            feature.setIpConfiguration(map);
         } catch(NmmOperationException noe) {
            Trace.logError(TRACE_CONTEXT, "setConfiguration - attempted to set configuration:  " + noe);
            handleException(noe);
            return;
         }
    }

    /**
     * Runs the default card validation. Any error keeps the wizard on the found-units card;
     * otherwise it moves to the config card, whose population triggers setConfiguration.
     */
    public void executeNextOnAddUnitFoundUnits() {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: executeNextOnAddUnitFoundUnits");
        ControllerData cd = getControllerData();
        cd.getCardForm();

        // call default form data validation
        cd.performDefaultCardValidation();

        // check if we had any errors
        if(cd.getErrorCount() != 0) {
            Trace.logInfo(TRACE_CONTEXT, "executeNextOnAddUnitFoundUnits: form data errors");
            cd.setCardId(CARDID_FOUND_UNITS);
            return;
        }
        cd.setCardId(CARDID_CONFIG); 
    }

    /**
     * Validates the IP address card, drops errors on fields of the SNMP version not chosen, and
     * then, when an address is to be assigned, checks the IPv4 or IPv6 fields according to the
     * form of the entered address.
     */
    public void executeNextOnIpAddress() {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: executeNextOnIpAddress");
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        // call default form data validation
        cd.performDefaultCardValidation();

        // cleanupValidation runs before the error count is checked again, so errors only on the
        // other version's fields do not block the card. For example, with SNMPv1 chosen and only
        // an AvctUserName error, that error is removed and the wizard proceeds.
        if (cd.getErrorCount() > 0) {
           cleanupValidation(cd, fd);
        }
        
        // check if we had any errors
        if(cd.getErrorCount() != 0) {
            Trace.logInfo(TRACE_CONTEXT, "executeNextOnIpAddress: form data errors");
            cd.setCardId(CARDID_IPADDR);
            return;
        }
        
        // Boolean.parseBoolean treats a missing value, or anything but "true" in any case, as
        // false, which leads to the default transition.
        boolean assignIP = Boolean.parseBoolean(fd.getPropertyValue("assignIP"));
        if (assignIP) {
           // An address accepted by isValidIPv4Address takes the IPv4 checks. Anything else, IPv6
           // included, goes to validateForIPv6, which does not check the address itself.
           if(isValidIPv4Address(fd.getPropertyValue(IP_ADDRESS))) {
              if (!validateForIPv4() ) {
                 // The validator has already added the error and reset the card to the IP address
                 // card, so nothing more is done here.
                 return;
              }
           } else {
              if (!validateForIPv6() ) {
                 return;
              }
           }
           Trace.logInfo(TRACE_CONTEXT, "executeNextOnIpAddress: going to card " + CARDID_FOUND_UNITS);
           cd.setCardId(CARDID_FOUND_UNITS);
        } else {
           // Without address assignment, the deck's default transition chooses the next card.
           cd.performDefaultCardTransition();           
        }
        return;
        
    }

    /**
     * Removes every recorded error on the property group that the selected SNMP version does not
     * use. Any version value other than "SNMPv1" or "SNMPv3" leaves all errors in place.
     */
    private void cleanupValidation(ControllerData cd, FormData fd) {
       String radioButtonValue = fd.getPropertyValue(SNMP_VERSION);
       
       if ("SNMPv1".equals(radioButtonValue)) {
          for (String szProperty : snmpv3Properties) {
             List<String> lstErrors = cd.getErrors(szProperty);
             for (String er : lstErrors) {
                cd.removeError(szProperty, er);
             }
          }
          
       } else if ("SNMPv3".equals(radioButtonValue)) {
          for (String szProperty : snmpv1Properties) {
             List<String> lstErrors = cd.getErrors(szProperty);
             for (String er : lstErrors) {
                cd.removeError(szProperty, er);
             }
          }
       }
    }
    
    /**
     * Checks the subnet mask and then the gateway with isValidIPv4Address. The first failure adds
     * a localized error on that field, keeps the wizard on the IP address card and returns false.
     * The prefix length is not checked on this path.
     */
    private boolean validateForIPv4() {
       Trace.logInfo(TRACE_CONTEXT, "Entered method: validateForIPv4");
       ControllerData cd = getControllerData();
       FormData fd = cd.getCardForm();
       
       // Validate subnet mask and gateway for IPv4 address
       if (!isValidIPv4Address(fd.getPropertyValue(SUBNET_MASK))) {
          // create the error
          String errorMessage = "";
          try {
             Trace.logInfo(TRACE_CONTEXT, "executeNextOnIpAddress: Invalid Subnet Mask.");
             // The resource key is built here, for example
             // "form.addUnitIpAddress.subnet.invalid.label". If the lookup throws, the error is
             // still added with an empty message, so validation still fails.
             errorMessage = getDsViewInstance().getUtilityService().getResource("form." + FORMID_IPADDR + ".subnet.invalid.label");
          } catch (DSViewException ex) {
             Trace.logError(TRACE_CONTEXT, "executeNextOnIpAddress: exception: " + ex);
          }

          // report the error and stay on the card
          cd.addError(SUBNET_MASK, errorMessage);
          cd.setCardId(CARDID_IPADDR);
          return false;       
       }

       if (!isValidIPv4Address(fd.getPropertyValue(GATEWAY))) {
          // create the error
          String errorMessage = "";
          try {
             Trace.logInfo(TRACE_CONTEXT, "executeNextOnIpAddress: Invalid Gateway.");
             errorMessage = getDsViewInstance().getUtilityService().getResource("form." + FORMID_IPADDR + ".gateway.invalid.label");
          } catch (DSViewException ex) {
             Trace.logError(TRACE_CONTEXT, "executeNextOnIpAddress: exception: " + ex);
          }

          // report the error and stay on the card
          cd.addError(GATEWAY, errorMessage);
          cd.setCardId(CARDID_IPADDR);
          return false;       
       }

       return true;
       
    }

    /**
     * Checks the gateway with Utils.isValidIPv4v6 and then requires an integer prefix length from
     * 0 to 128 inclusive. For example, "64" passes, while "129" or "abc" adds the prefixLength
     * error and returns false. The subnet mask is not checked on this path.
     */
    private boolean validateForIPv6() {
       Trace.logInfo(TRACE_CONTEXT, "Entered method: validateForIPv6");
       ControllerData cd = getControllerData();
       FormData fd = cd.getCardForm();

       if (!Utils.isValidIPv4v6(fd.getPropertyValue(GATEWAY))) {
          // create the error
          String errorMessage = "";
          try {
             Trace.logInfo(TRACE_CONTEXT, "executeNextOnIpAddress: Invalid Gateway.");
             errorMessage = getDsViewInstance().getUtilityService().getResource("form." + FORMID_IPADDR + ".gateway.invalid.label");
          } catch (DSViewException ex) {
             Trace.logError(TRACE_CONTEXT, "executeNextOnIpAddress: exception: " + ex);
          }

          // report the error and stay on the card
          cd.addError(GATEWAY, errorMessage);
          cd.setCardId(CARDID_IPADDR);
          return false;       
       }

       int prefixLength;
       try {
          prefixLength = Integer.parseInt(fd.getPropertyValue(PREFIX_LENGTH));
       } catch (NumberFormatException nfe) {
          // create the error
          String errorMessage = "";
          try {
            Trace.logInfo(TRACE_CONTEXT, "executeNextOnIpAddress: Invalid Prefix Length.");
            errorMessage = getDsViewInstance().getUtilityService().getResource("form." + FORMID_IPADDR + ".prefixLength.invalid.label");
          } catch (DSViewException ex) {
             Trace.logError(TRACE_CONTEXT, "executeNextOnIpAddress: exception: " + ex);
          }

          // report the error and stay on the card
          cd.addError(PREFIX_LENGTH, errorMessage);
          cd.setCardId(CARDID_IPADDR);
          return false;
       }
       // 128 is the bit length of an IPv6 address, so both ends of the range are allowed.
       if ((prefixLength < 0) || (prefixLength > 128)) {
          // create the error
          String errorMessage = "";
          try {
            Trace.logInfo(TRACE_CONTEXT, "executeNextOnIpAddress: Invalid Prefix Length.");
            errorMessage = getDsViewInstance().getUtilityService().getResource("form." + FORMID_IPADDR + ".prefixLength.invalid.label");
          } catch (DSViewException ex) {
             Trace.logError(TRACE_CONTEXT, "executeNextOnIpAddress: exception: " + ex);
          }

          // report the error and stay on the card
          cd.addError(PREFIX_LENGTH, errorMessage);
          cd.setCardId(CARDID_IPADDR);
          return false;
       }
       
       return true;
    }
   
   /**
    * Goes back through the deck's default transition without running any validation.
    */
   public void executeBack() {
      ControllerData cd = getControllerData();
      cd.performDefaultCardTransition();
      return;
   }

    /**
     * Returns false, reporting this controller as not stateless.
     */
    public boolean isStateless() {
       return false;
   }

}
