// Stand-in for the maker's exception library: a plain checked exception.
package com.valtarex.lib.exceptions;

public class ExceptionRequestFailed extends Exception
{
    public ExceptionRequestFailed()
    {
        super();
    }

    public ExceptionRequestFailed(String szMessage)
    {
        super(szMessage);
    }

    public ExceptionRequestFailed(String szMessage, Throwable cause)
    {
        super(szMessage, cause);
    }
}
