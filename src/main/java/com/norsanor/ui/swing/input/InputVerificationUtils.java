/*
 * Static helpers that run the input verifiers set on components and write locale-formatted values
 * back into text components. The setters use the same default-locale number and date formats that
 * the verifier classes parse, so a value written here reads back through them.
 */
package com.norsanor.ui.swing.input;

import java.awt.Component;
import java.awt.Container;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class InputVerificationUtils
{
    /**
     * A component with no verifier counts as valid.
     */
    public static boolean verifyComponent(JComponent component)
    {
        InputVerifier verifier = component.getInputVerifier();
        if (verifier != null)
        {
            if (!verifier.verify(component))
                return false;
        }

        return true;
    }

    /**
     * Walks the component tree depth first. It checks each child's own verifier before descending
     * into that child and stops at the first failure. The container passed in is not itself
     * checked.
     */
    public static boolean verifyChildren(Container container)
    {
        for (int i = 0; i < container.getComponentCount(); i++)
        {
            Component component = container.getComponent(i);
            if (component instanceof JComponent)
            {
                if (!verifyComponent((JComponent) component))
                    return false;
            }
            // A JComponent is also a Container, so every JComponent child is both verified and
            // searched.
            if (component instanceof Container)
            {
                if (!verifyChildren((Container) component))
                    return false;
            }
        }

        return true;
    }

    public static void setText(JComponent input, String text)
            throws InputVerificationException
    {
        // Null text clears the field instead of being passed on.
        if (text == null)
            text = "";

        if (input instanceof JTextComponent)
            ((JTextComponent) input).setText(text);
        else
            throw new InputVerificationException("Unsupported component.");
    }

    public static void setIntValue(JComponent input, int value)
            throws InputVerificationException
    {
        NumberFormat nf = NumberFormat.getNumberInstance();
        setText(input, nf.format(value));
    }

    public static void setDoubleValue(JComponent input, double value,
            int fractionDigits)
            throws InputVerificationException
    {
        NumberFormat nf = NumberFormat.getNumberInstance();
        // Setting both the minimum and the maximum to fractionDigits rounds or pads to exactly
        // that many places. With 2 digits in an English locale, 3.14159 becomes "3.14" and 2
        // becomes "2.00".
        nf.setMinimumFractionDigits(fractionDigits);
        nf.setMaximumFractionDigits(fractionDigits);
        setText(input, nf.format(value));
    }

    public static void setDate(JComponent input, Date date)
            throws InputVerificationException
    {
        // A null date writes the current date.
        if (date == null)
            date = new Date();

        DateFormat df = DateFormat.getDateInstance();
        setText(input, df.format(date));
    }
}
