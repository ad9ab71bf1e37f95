package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.List;
import java.util.Map;

/**
 * Finds unconfigured units on a subnet and gives one its network settings.
 */
public interface InitialIpConfigFeatureInterface extends FeatureInterface
{
    /**
     * @param map AvctSubnet and AvctSubnetMask
     */
    public List<DiscoveredUnit> discover(Map map) throws NmmOperationException;

    /**
     * @param map the settings and the AvctMacAddress of the unit that takes them
     */
    public void setIpConfiguration(Map map) throws NmmOperationException;
}
