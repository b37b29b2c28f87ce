/*
 * Base for verifiers that read a text component's text. getText is the shared entry point; it
 * throws InputVerificationException for any other component type, and the subclasses' verify
 * methods treat that as a failure.
 */
package com.norsanor.ui.swing.input;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public abstract class TextInputVerifier extends MessageInputVerifier
{
    public TextInputVerifier()
    {
        this(null);
    }

    public TextInputVerifier(String message)
    {
        super(message);
    }

    public static String getText(JComponent input) throws InputVerificationException
    {
        if (input instanceof JTextComponent)
            return ((JTextComponent) input).getText();
        else
            throw new InputVerificationException("Unsupported component.");
    }
}
