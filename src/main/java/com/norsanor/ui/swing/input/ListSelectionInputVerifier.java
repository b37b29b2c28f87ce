/*
 * Accepts a JList only when it has a selection. A component that is not a list, or a list with
 * nothing selected (selected index -1), is rejected with the configured message.
 */
package com.norsanor.ui.swing.input;

import javax.swing.JComponent;
import javax.swing.JList;

public class ListSelectionInputVerifier extends MessageInputVerifier
{
    public ListSelectionInputVerifier()
    {
        this(null);
    }

    public ListSelectionInputVerifier(String message)
    {
        super(message);
    }

    public boolean verify(JComponent input)
    {
        try {
            if (!(input instanceof JList)) throw new Exception();
            if (((JList) input).getSelectedIndex() < 0) throw new Exception();
            return true;
        } catch (Exception ex)
        {
            showMessage(input);
            return false;
        }
    }
}
