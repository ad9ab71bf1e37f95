// Stand-in for the DSView management server's plug-in API: the members the plug-in calls.
package com.valtarex.dsview.external.nmmapi;

/**
 * The error DSView and its plug-ins report to each other; the error code is 0 unless given.
 */
public class DSViewException extends Exception
{
    private int m_nErrorCode = 0;

    public DSViewException()
    {
        super();
    }

    public DSViewException(String szMessage)
    {
        super(szMessage);
    }

    public DSViewException(String szMessage, Throwable cause)
    {
        super(szMessage, cause);
    }

    public DSViewException(Throwable cause)
    {
        super(cause);
    }

    public DSViewException(int nErrorCode)
    {
        super("DSView error " + nErrorCode);
        m_nErrorCode = nErrorCode;
    }

    public int getErrorCode()
    {
        return m_nErrorCode;
    }
}
