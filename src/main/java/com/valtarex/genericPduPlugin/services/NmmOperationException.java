/*
 * Exception for failures in loading and finding Nmm objects. It carries an optional resource key
 * with format arguments and an integer error code that defaults to 100. getLocalizedMessage uses
 * the key to look up text through ResourceHandler and formats the arguments into it when there are
 * any. getMessage returns the plain message, with a code prefix whenever the code is not 100. No
 * constructor sets both a key and a code; setErrorCode can change the code later.
 */
package com.valtarex.genericPduPlugin.services;

import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;

public class NmmOperationException extends Exception
{
    /**
     * When null there is no localized message, so getLocalizedMessage returns null and
     * hasLocalizedMessage returns false.
     */
    private String m_szMsgResourceKey;
    private Object[] m_aoMsgArguments;
    /**
     * 100 is the default, and getMessage adds no prefix for it.
     */
    private int m_nErrorCode = 100;

    public NmmOperationException() {
    	super();
    }
    
    public NmmOperationException(String szExceptionMsg, String szMsgResourceKey, Object[] aoMsgArguments, Throwable tException)
    {
        super(szExceptionMsg, tException);
        m_szMsgResourceKey = szMsgResourceKey;
        m_aoMsgArguments = aoMsgArguments;
    }

    public NmmOperationException(String szMsgResourceKey, Object[] aoMsgArguments, Throwable tException)
    {
        this(null, szMsgResourceKey, aoMsgArguments, tException);
    }

    public NmmOperationException(String szExceptionMsg, String szMsgResourceKey, Throwable tException)
    {
        this(szExceptionMsg, szMsgResourceKey, null, tException);
    }

    public NmmOperationException(String szExceptionMsg, Throwable tException)
    {
        this(szExceptionMsg, (String)null, null, tException);
    }

    public NmmOperationException(Throwable tException)
    {
        // Throwable(Throwable) uses the cause's toString as the message, so a wrapped IOException
        // with code 109 reads "Nmm Error Code(109):java.io.IOException: ...".
        super(tException);
    }

    public NmmOperationException(String szMsgResourceKey, Object[] aoMsgArguments)
    {
        this(null, szMsgResourceKey, aoMsgArguments, null);
    }

    public NmmOperationException(String szExceptionMsg)
    {
        super(szExceptionMsg);
    }

    public NmmOperationException(String szExceptionMsg, String szMsgResourceKey)
    {
        this(szExceptionMsg, szMsgResourceKey, (Throwable)null);
    }

    public NmmOperationException(String szExceptionMsg, int nErrorCode) {
        super(szExceptionMsg);
        m_nErrorCode = nErrorCode;
    }

    public NmmOperationException(String szMsg, int nErrorCode, Throwable tException) {
        super(szMsg, tException);
        m_nErrorCode = nErrorCode;
    }

    public NmmOperationException(int nErrorCode) {
        // The message stays null here, so code 5 makes getMessage return "Nmm Error Code(5):null".
        m_nErrorCode = nErrorCode;
    }

    /**
     * Overrides Throwable's version, which would return getMessage; this one returns null unless a
     * resource key was given.
     */
    public String getLocalizedMessage() {
        if (m_szMsgResourceKey == null) {
            return null;
        } else {
            ResourceHandler rh = ResourceHandler.getInstance();
            try {
                // Arguments are formatted in the English locale, so the pattern "File {0} missing"
                // with ["a.xml"] gives "File a.xml missing"; without arguments the resource text
                // is returned as it is.
                if (m_aoMsgArguments != null && m_aoMsgArguments.length > 0) {
                    String szPattern = rh.getResource(m_szMsgResourceKey);
                    MessageFormat mf = new MessageFormat(szPattern, new Locale("en"));
                    return mf.format(m_aoMsgArguments, new StringBuffer(), null).toString();
                } else {
                    return rh.getResource(m_szMsgResourceKey);
                }
            } catch (MissingResourceException mre) {
            	Trace.logError("NmmOperationException:getLocalizedMessage", "No Such Resource: " + m_szMsgResourceKey, mre);
                // A missing key does not propagate; the key and arguments come back between "???"
                // markers, for example "???some.key: [a.xml]???".
                if (m_aoMsgArguments != null && m_aoMsgArguments.length > 0) {
                    return "???" + m_szMsgResourceKey + ": " + Arrays.asList(m_aoMsgArguments) + "???";
                } else {
                    return "???" + m_szMsgResourceKey + "???";
                }
            }
        }
    }

    public String getMessageKey() {
        return m_szMsgResourceKey;
    }

    public Object[] getMessageArguments() {
        return m_aoMsgArguments;
    }

    public boolean hasLocalizedMessage() {
        return m_szMsgResourceKey != null;
    }

    public int getErrorCode() {
        return m_nErrorCode;
    }

    public void setErrorCode(int nErrorCode) {
    	m_nErrorCode = nErrorCode;
    }
    
    public String getErrorCodeString() {
        // For example, code 107 gives "nmm.operation.error.107".
        return "nmm.operation.error." + getErrorCode();
    }

    public String getMessage() {
        // Prefix non-default error codes to the message
        String message = super.getMessage();
        // For example, code 109 with the message "x" gives "Nmm Error Code(109):x".
        if (getErrorCode() != 100) {
            message = "Nmm Error Code(" + getErrorCode() + "):" + message;
        }
        return message;
    }

}
