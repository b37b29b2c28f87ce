/*
 * Checks that a text component holds a number within the inclusive range from minValue to
 * maxValue, and shows the configured message on failure. getDoubleValue does the parsing; it is
 * static so other code can read a field's value with the same rules.
 */
package com.norsanor.ui.swing.input;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

import javax.swing.JComponent;

public class DoubleInputVerifier extends TextInputVerifier
{
    private double minValue;
    private double maxValue;

    /**
     * The default range runs from 0 to Double.MAX_VALUE, so any negative number is rejected.
     */
    public DoubleInputVerifier()
    {
        this(0, Double.MAX_VALUE);
    }

    public DoubleInputVerifier(double minValue, double maxValue)
    {
        this(null, minValue, maxValue);
    }

    public DoubleInputVerifier(String message, double minValue, double maxValue)
    {
        super(message);

        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * A parse failure, a non-text component and an out-of-range value all end in the catch, so
     * each shows the same message and returns false. Example: with range 1 to 10, "10" passes and
     * "10.5" fails.
     */
    public boolean verify(JComponent input)
    {
        try {
            double value = getDoubleValue(input);
            if (value < minValue) throw new Exception();
            if (value > maxValue) throw new Exception();
            return true;
        } catch (Exception ex)
        {
            showMessage(input);
            return false;
        }
    }

    public static double getDoubleValue(JComponent input) throws ParseException, InputVerificationException
    {
        // Uses the default locale's grouping and decimal signs. In an English locale "1,234.5"
        // gives 1234.5; any trailing text other than white space is rejected.
        NumberFormat nf = NumberFormat.getNumberInstance();
        String text = getText(input);
        ParsePosition pos = new ParsePosition(0);
        Number number = nf.parse(text, pos);
        // A null result means nothing at the start of the text could be parsed, as with empty
        // text. The error offset reports where parsing stopped.
        if (number == null || text.substring(pos.getIndex()).trim().length() != 0)
            throw new ParseException(text, pos.getIndex());
        return number.doubleValue();
    }
}
