/*
 * Signals that a component cannot be read or written as input, for example a component that is not
 * a text component.
 */
package com.norsanor.ui.swing.input;

public class InputVerificationException extends Exception
{
    private static final long serialVersionUID = 2729983787344016860L;

    public InputVerificationException()
    {
        super();
    }

    public InputVerificationException(String message)
    {
        super(message);
    }
}
