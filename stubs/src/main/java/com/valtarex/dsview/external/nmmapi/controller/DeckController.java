// Stand-in for the DSView management server's screen API: plain holders the host fills.
package com.valtarex.dsview.external.nmmapi.controller;

/**
 * A card controller: the host sets its ControllerData, then calls populateCard or an execute method.
 */
public abstract class DeckController
{
    private ControllerData m_controllerData;

    public ControllerData getControllerData()
    {
        return m_controllerData;
    }

    public void setControllerData(ControllerData cd)
    {
        m_controllerData = cd;
    }

    public abstract void populateCard();
}
