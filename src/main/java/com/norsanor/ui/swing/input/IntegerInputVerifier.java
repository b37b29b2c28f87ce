/*
 * Checks that a text component holds a whole number within the inclusive range from minValue to
 * maxValue, and shows the configured message on failure. getIntValue does the parsing; it is
 * static so other code can read a field's value with the same rules.
 */
package com.norsanor.ui.swing.input;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

import javax.swing.JComponent;

public class IntegerInputVerifier extends TextInputVerifier
{
    private int minValue;
    private int maxValue;

    /**
     * The default range covers every int, so only text that does not parse, or falls outside the
     * int range, fails.
     */
    public IntegerInputVerifier()
    {
        this(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public IntegerInputVerifier(int minValue, int maxValue)
    {
        this(null, minValue, maxValue);
    }

    public IntegerInputVerifier(String message, int minValue, int maxValue)
    {
        super(message);

        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Every failure path ends in the catch, whether it comes from parsing, a non-text component or
     * a range check; each shows the message and returns false.
     */
    public boolean verify(JComponent input)
    {
        try {
            int value = getIntValue(input);
            if (value < minValue) throw new Exception();
            if (value > maxValue) throw new Exception();
            return true;
        } catch (Exception ex)
        {
            showMessage(input);
            return false;
        }
    }

    public static int getIntValue(JComponent input) throws ParseException, InputVerificationException
    {
        NumberFormat nf = NumberFormat.getNumberInstance();
        // Parsing stops at the decimal separator, so "12.7" leaves text unparsed and is
        // rejected; only trailing white space may follow the number.
        nf.setParseIntegerOnly(true);
        String text = getText(input);
        ParsePosition pos = new ParsePosition(0);
        Number number = nf.parse(text, pos);
        // A null result means there were no digits at the start of the text, as with empty text.
        if (number == null || text.substring(pos.getIndex()).trim().length() != 0)
            throw new ParseException(text, pos.getIndex());
        // The value is range-checked as a double before narrowing. Parsing "3000000000" gives a
        // Long whose intValue would wrap to a negative number, so such text is rejected here
        // instead.
        double d = number.doubleValue();
        if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE)
            throw new ParseException(text, 0);
        return number.intValue();
    }
}
