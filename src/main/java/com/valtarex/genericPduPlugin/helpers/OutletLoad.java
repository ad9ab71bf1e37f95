/*
 * Carries one outlet's report as a value object that the constructor sets once and the getters
 * only read; nothing changes it afterwards.
 */
package com.valtarex.genericPduPlugin.helpers;

/**
 * One outlet as the PDU reports it; the load is in amps.
 */
public class OutletLoad
{
    /**
     * The outlet number exactly as passed in; no range check is made here.
     */
    private int m_nOutletNumber;
    private String m_szName;
    private String m_szState;
    private String m_szPhase;
    private String m_szBank;
    /**
     * A boxed Double that may be null; using a null load in arithmetic throws NullPointerException
     * on unboxing.
     */
    private Double m_load;

    public OutletLoad(int nOutletNumber, String szName, String szState, String szPhase, String szBank, Double load)
    {
        m_nOutletNumber = nOutletNumber;
        m_szName = szName;
        m_szState = szState;
        m_szPhase = szPhase;
        m_szBank = szBank;
        m_load = load;
    }

    public int getOutletNumber()
    {
        return m_nOutletNumber;
    }

    public String getName()
    {
        return m_szName;
    }

    public String getState()
    {
        return m_szState;
    }

    public String getPhase()
    {
        return m_szPhase;
    }

    public String getBank()
    {
        return m_szBank;
    }

    public Double getLoad()
    {
        return m_load;
    }
}
