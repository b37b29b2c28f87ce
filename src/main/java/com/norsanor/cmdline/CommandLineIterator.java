package com.norsanor.cmdline;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Command line stirng array iterator.
 */
public class CommandLineIterator implements Iterator
{
    // command line strings
    private String[] args;
    // current position in command line
    private int pos;

    /**
     * Creates command line iterator for the specified command line array.
     *
     * @param args the command line array
     */
    public CommandLineIterator(String[] args)
    {
        if (args == null)
        {
            throw new IllegalArgumentException("Invalid command line 'null'");
        }
        this.args = args;
        // -1 means before the first element; the first next() moves to index 0.
        pos = -1;
    }

    /**
     * Checks if there is next command line string.
     *
     * @return true if there is next command line string
     */
    public boolean hasNext()
    {
        // False at once for an empty array.
        return pos < args.length - 1;
    }

    /**
     * Returns the next command line string.
     *
     * @return the next command line string
     */
    public Object next() throws NoSuchElementException
    {
        if (hasNext())
        {
            pos++;
            return args[pos];
        }
        throw new NoSuchElementException();
    }

    /**
     * This operation is not supported by this iterator and will throw UnsupportedOperationException.
     *
     * @throws UnsupportedOperationException
     */
    public void remove()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the current command line position.
     *
     * @return the current command line position
     */
    public int getPosition()
    {
        return pos;
    }

    /**
     * Returns length of the command line.
     *
     * @return the length of the command line
     */
    public int getLength()
    {
        return args.length;
    }

    /**
     * Returns the current command line option. This operation does not have any effect on the current position.
     *
     * @return the current command line option if the previous call to next moved to an option, null otherwise
     */
    public String getOption()
    {
        // Needs a prior next(), because it reads args[pos] directly.
        if (isOption(args[pos]))
        {
            return args[pos];
        }
        return null;
    }

    /**
     * Returns the next command line option. This operation moves the current iterator position to the returned option.
     *
     * @return the next command line option if the next string is an option, null otherwise
     */
    public String getNextOption()
    {
        // Looks one element ahead and advances only on a match, so a non-matching string is left
        // for the caller's next().
        if (hasNext() && isOption(args[pos + 1]))
        {
            pos++;
            return args[pos];
        }
        return null;
    }

    /**
     * Returns the current command line parameter. This operation does not have any effect on the current position.
     *
     * @return the current command line parameter if the previous call to next moved to a parameter, null otherwise
     */
    public String getParameter()
    {
        // Needs a prior next(), because it reads args[pos] directly.
        if (isParameter(args[pos]))
        {
            return args[pos];
        }
        return null;
    }

    /**
     * Returns the next command line parameter. This operation moves the current iterator position to the returned parameter.
     *
     * @return the next command line parameter if the next string is a parameter, null otherwise
     */
    public String getNextParameter()
    {
        // Advances only on a match. ParameterOption relies on this to stop before the next option.
        if (hasNext() && isParameter(args[pos + 1]))
        {
            pos++;
            return args[pos];
        }
        return null;
    }

    /**
     * Checks if the specified string array element is an option.
     *
     * @param text the string to check
     *
     * @return <code> true</code> if the specified string Is an option, <code>false</code> otherwis
     */
    public static boolean isOption(String text)
    {
        // Length must exceed 1, so a lone "-" is not an option.
        return text.length() > 1 && text.startsWith(Option.PREFIX);
    }

    /**
     * Checks if the specified string array element Is a parameter.
     *
     * @param text the string to check
     *
     * @return <code> true</code> if the specified string Is an parameter, <code>false</code> otherwis
     */
    public static boolean isParameter(String text)
    {
        // An empty string is neither an option nor a parameter.
        return !isOption(text) && text.length() >= 1;
    }

}
