// Stand-in for the DSView management server's plug-in API: the members the plug-in calls.
package com.valtarex.dsview.external.nmmapi;

/**
 * Hands out the context of the DSView in use, which the host sets when it starts.
 */
public class NmmAddonContextFactory
{
    private static final NmmAddonContextFactory m_factory = new NmmAddonContextFactory();
    private volatile NmmAddonContext m_context = new NmmAddonContext(null);

    public static NmmAddonContextFactory getNmmAddonContextFactory()
    {
        return m_factory;
    }

    public NmmAddonContext getNmmAddonContext()
    {
        return m_context;
    }

    public void setDSView(DSViewInterface dsview)
    {
        m_context = new NmmAddonContext(dsview);
    }
}
