package com.valtarex.genericPduPlugin;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;

/**
 * The plug-in's ConfigManagementInterface; DSView calls none of its members for this PDU.
 */
public class genericPduPluginConfigInterface implements ConfigManagementInterface
{
    private genericPduPlugin m_genericPduPlugin;

    /**
     * Keeps the owning plug-in given at construction; this class holds no other state.
     */
    public genericPduPluginConfigInterface(genericPduPlugin genericPduPlugin) {
        m_genericPduPlugin = genericPduPlugin;
    }
}
