package com.norsanor.ibo.metadata.jdo;

/**
 * The JDO null-value attribute type.
 */
public final class JDONullValue
{
    /**
     * `exception' value for null-value attribute.
     */

    public static final JDONullValue    EXCEPTION = new JDONullValue();

    /**
     * `default' value for null-value attribute.
     */
    public static final JDONullValue    DEFAULT = new JDONullValue();

    /**
     * `none' value for null-value attribute.
     */
    public static final JDONullValue    NONE = new JDONullValue();

    /**
     * Parses text value passed in. If parsing is impossible
     * <code>IllegalArgumentException</code> will be thrown
     * into runtime.
     *
     * @param text A text value representing one of three
     * attribute values.
     *
     * @return A corresponding JDONullValue instance.
     */
    public static JDONullValue parse(String text)
    {
        // Null throws IllegalArgumentException. Text is trimmed, but the match is case-sensitive:
        // " none " gives NONE, while "None" throws.
        if (text != null)
        {
            text = text.trim();
            if (text.equals("exception"))
                return(EXCEPTION);
            else if (text.equals("default"))
                return(DEFAULT);
            else if (text.equals("none"))
                return(NONE);
        }
        throw new IllegalArgumentException(
            "Invalid value for null-value: " + text);
    }

    /**
     * Converts a JDONullValue instance to a string.
     *
     * @param value A JDONullValue instance to convert to a string.
     * @return Text representation of JDONullValue instance.
     */
    public static String toString(JDONullValue value)
    {
        // Instances are compared by identity. The private constructor keeps these three the only
        // ones. A null argument throws instead of returning null.
        if (value == EXCEPTION)
            return("exception");
        else if (value == DEFAULT)
            return("default");
        else if (value == NONE)
            return("none");

        throw new IllegalArgumentException("Unknown null value.");
    }

    /*
     * Converts this object to a string.
     *
     * @return String representation of this JDONullValue instance.
     */
    public String toString()
    {
        return(toString(this));
    }

    private JDONullValue()
    {
    }
}
