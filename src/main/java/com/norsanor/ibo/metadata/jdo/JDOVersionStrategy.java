package com.norsanor.ibo.metadata.jdo;

/**
 * The JDO version-strategy attribute type.
 */

public final class JDOVersionStrategy
{
    /**
     * These four instances are compared by identity. The private constructor keeps them the only
     * ones.
     */
    public static final JDOVersionStrategy  NONE =
        new JDOVersionStrategy();
    public static final JDOVersionStrategy  STATE_IMAGE =
        new JDOVersionStrategy();
    public static final JDOVersionStrategy  DATE_TIME =
        new JDOVersionStrategy();
    public static final JDOVersionStrategy  VERSION_NUMBER =
        new JDOVersionStrategy();

    /**
     * Parses text value passed in. A <code>null</code> text gives
     * <code>NONE</code>. If parsing is impossible
     * <code>IllegalArgumentException</code> will be thrown
     * into runtime.
     *
     * @param text A text value representing one of four
     * attribute values.
     *
     * @return A corresponding JDOVersionStrategy instance.
     */
    public static JDOVersionStrategy parse(String text)
    {
        // Unlike JDONullValue.parse, a null text is accepted and means NONE.
        if (text == null)
            return(NONE);

        // Text is trimmed, but matching is case-sensitive: " date-time " is accepted, while
        // "Date-Time" throws.
        text = text.trim();
        if (text.equals("none"))
            return(NONE);
        else if (text.equals("state-image"))
            return(STATE_IMAGE);
        else if (text.equals("date-time"))
            return(DATE_TIME);
        else if (text.equals("version-number"))
            return(VERSION_NUMBER);

        throw new IllegalArgumentException("Invalid value for version-strategy: " + text);
    }

    /**
     * Converts type value to a string.
     *
     * @param type A JDOVersionStrategy instance to convert to a string.
     * @return Text representation of JDOVersionStrategy instance.
     */
    public static String toString(JDOVersionStrategy type)
    {
        // Null maps to null here. The instance toString never passes null, so it never returns
        // null.
        if (type == null)
            return(null);

        if (type == NONE)
            return("none");
        else if (type == STATE_IMAGE)
            return("state-image");
        else if (type == DATE_TIME)
            return("date-time");
        else if (type == VERSION_NUMBER)
            return("version-number");

        throw new IllegalArgumentException("Unknown version strategy.");
    }

    /*
     * Converts this object to a string.
     *
     * @return String representation of this JDOVersionStrategy instance.
     */
    public String toString()
    {
        return(toString(this));
    }

    private JDOVersionStrategy()
    {
    }

}
