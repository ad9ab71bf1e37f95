package com.valtarex.genericPduPlugin;

import com.valtarex.dsview.external.nmmapi.ToolInterface;

/**
 * The plug-in's ToolInterface; DSView calls none of its members for this PDU.
 */
public class genericPduPluginToolInterface implements ToolInterface
{
    private genericPduPlugin m_genericPduPlugin;

    /**
     * Keeps the plug-in that built this interface; the constructor does nothing else.
     */
    public genericPduPluginToolInterface(genericPduPlugin genericPduPlugin) {
        m_genericPduPlugin = genericPduPlugin;
    }
}
