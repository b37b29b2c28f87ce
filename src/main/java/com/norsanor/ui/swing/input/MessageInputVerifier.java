/*
 * Base for verifiers that tell the user in a dialog why input was rejected. The message is
 * optional: when it is null, showMessage does nothing and the verifier rejects silently.
 */
package com.norsanor.ui.swing.input;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

public abstract class MessageInputVerifier extends InputVerifier
{
    /**
     * Client property key; a String stored under this key on a component becomes the dialog title.
     */
    public static final String FIELD_NAME = "InputVerification.fieldName";

    private String message;

    public MessageInputVerifier(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    protected void showMessage(JComponent input)
    {
        if (message != null)
        {
            String title = (String) input.getClientProperty(FIELD_NAME);
            if (title != null)
            {
                // Without that property, the dialog uses JOptionPane's default title.
                JOptionPane.showMessageDialog(
                        input, message, title, JOptionPane.INFORMATION_MESSAGE);
            } else
            {
                JOptionPane.showMessageDialog(input, message);
            }
        }
    }
}
