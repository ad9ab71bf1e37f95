// Stand-in for the DSView management server's plug-in API: the members the plug-in calls.
package com.valtarex.dsview.external.nmmapi;

/**
 * The context a plug-in runs in: the DSView that loaded it.
 */
public class NmmAddonContext
{
    private final DSViewInterface m_dsview;

    NmmAddonContext(DSViewInterface dsview)
    {
        m_dsview = dsview;
    }

    public DSViewInterface getDSView()
    {
        return m_dsview;
    }
}
