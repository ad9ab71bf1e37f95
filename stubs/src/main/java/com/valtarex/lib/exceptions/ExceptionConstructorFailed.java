// Stand-in for the maker's exception library: a plain checked exception.
package com.valtarex.lib.exceptions;

public class ExceptionConstructorFailed extends Exception
{
    public ExceptionConstructorFailed()
    {
        super();
    }

    public ExceptionConstructorFailed(Throwable cause)
    {
        super(cause);
    }
}
