/*
 * Accepts a text component when the start of its text parses as a date in the default locale's
 * default date style. Otherwise it shows the configured message and rejects the input.
 */
package com.norsanor.ui.swing.input;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JComponent;

public class DateInputVerifier extends TextInputVerifier
{
    public DateInputVerifier()
    {
        this(null);
    }

    public DateInputVerifier(String message)
    {
        super(message);
    }

    public boolean verify(JComponent input)
    {
        try {
            getDate(input);
            return true;
        }
        catch (Exception ex)
        {
            showMessage(input);
            return false;
        }
    }

    /**
     * Also throws InputVerificationException for a component that is not a text component; verify
     * catches both exceptions and treats them the same way.
     */
    public static Date getDate(JComponent input) throws ParseException, InputVerificationException
    {
        DateFormat df = DateFormat.getDateInstance();
        return df.parse(getText(input));
    }
}
