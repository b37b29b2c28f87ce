/*
 * Option that consumes the plain arguments following it and returns them as a String array. parse
 * pulls them from the shared CommandLineIterator and advances its position, so CommandLine does
 * not also record them as unbound parameters. The count bounds are checked at construction and
 * again after collection.
 */
package com.norsanor.cmdline;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Command line option followed by parameters. Parsing this option will return the parameters
 * as a string array.
 */
public class ParameterOption extends SimpleOption
{

    // resource bundle for this class
    private ResourceBundle m_resBundle;
    private int m_minCount;
    private int m_maxCount;

    public ParameterOption(String name)
    {
        this(new String[] { name });
    }

    public ParameterOption(String name, int minCount, int maxCount)
    {
        this(new String[] { name }, minCount, maxCount);
    }

    public ParameterOption(String[] names)
    {
        // Defaults to exactly one required parameter.
        this(names, 1, 1);
    }

    public ParameterOption(String[] names, int minCount, int maxCount)
    {
        super(names);
        // The bounds must satisfy 0 <= min <= max with max at least 1.
        if (minCount < 0)
            throw new IllegalArgumentException("Invalid minimum: " + minCount);
        if (maxCount <= 0)
            throw new IllegalArgumentException("Invalid maximum: " + maxCount);
        if (minCount > maxCount)
            throw new IllegalArgumentException("The minimum must be less than or equal to the maximum");
        m_minCount = minCount;
        m_maxCount = maxCount;
    }

    public Object parse(CommandLineIterator cmdLine) throws IllegalArgumentException
    {
        List params = new ArrayList();

        // Collection stops at the maximum or at the first option or empty argument, because
        // getNextParameter advances only over plain arguments. With max 2 and the args -f a b c, a
        // and b are taken and c is left for CommandLine.
        for (String param; params.size() < m_maxCount && (param = cmdLine.getNextParameter()) != null; )
        {
            params.add(param);
        }

        // With min 1 and -f followed directly by another option, nothing is collected, so this
        // throws with text from this class's bundle.
        if (params.size() < m_minCount || params.size() > m_maxCount)
            throw new IllegalArgumentException(
                getString("param.invalidCount"));

        return params.toArray(new String[params.size()]);
    }

    public int getMinCount()
    {
        return m_minCount;
    }

    public int getMaxCount()
    {
        return m_maxCount;
    }

    /**
     * The bundle is named after ParameterOption itself, not the runtime class.
     */
    protected String getString(String key)
    {
        if (m_resBundle == null)
        {
            m_resBundle = ResourceBundle.getBundle(ParameterOption.class.getName());
        }
        return m_resBundle.getString(key);
    }
}
