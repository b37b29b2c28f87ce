package com.norsanor.cmdline;

import java.util.ResourceBundle;

/**
 * Options with predefined set of parameters.
 */
public class SwitchOption extends SimpleOption
{
    // separator between the option name and switches
    public static final String SEPARATOR = ":";

    // resource bundle for this class
    private ResourceBundle m_resBundle;
    private String[] m_switches;
    private boolean m_mustSpecify;

    /**
     * Creates simple option with single name and non mandatory switch.
     *
     * @param name option name without option prefix
     * @param switches the supported option switches
     */
    public SwitchOption(String name, String[] switches)
    {
        this(new String[] { name }, switches);
    }

    /**
     * Creates simple option with single name.
     *
     * @param name option name without option prefix
     * @param switches the supported option switches
     * @param mustSpecify if <code>true</code> a switch must be meantioned
     */
    public SwitchOption(String name, String[] switches, boolean mustSpecify)
    {
        this(new String[] { name }, switches, mustSpecify);
    }

    /**
     * Creates simple option with multiple names and non mandatory switch.
     *
     * @param names option names without option prefix
     * @param switches the supported option switches
     */
    public SwitchOption(String[] names, String[] switches)
    {
        this(names, switches, false);
    }

    /**
     * Creates simple option with multiple names.
     *
     * @param names option names without option prefix
     * @param switches the supported option switches
     * @param mustSpecify if <code>true</code> a switch must be meantioned
     */
    public SwitchOption(String[] names, String[] switches, boolean mustSpecify)
    {
        super(names);
        // At least one switch is required and none may be null. The array is kept by reference and
        // getSwitches returns that same array.
        if (switches.length == 0)
            throw new IllegalArgumentException("No switch names defined.");
        for (int i = 0; i < switches.length; i++)
        {
            if (switches[i] == null)
                throw new IllegalArgumentException("Invalid switch name 'null'");
        }
        this.m_switches = switches;
        this.m_mustSpecify = mustSpecify;
    }

    /**
     * Checks if the specified command line string matches this option.
     *
     * @param param the command line string to check
     *
     * @return <code>true</code> if the parameter represents this option, <code>false</code> otherwise
     */
    public boolean accepts(String param)
    {
        // "-v:info" is matched as "-v". idx > 0 means a separator at position 0 is not treated as
        // one.
        int idx = param.indexOf(SEPARATOR);
        if (idx > 0)
        {
            param = param.substring(0, idx);
        }
        return super.accepts(param);
    }

    /**
     * Parses specified option.
     *
     * @param cmdLine the command line iterator
     *
     * @return the selected switch or an exception if the switch is unknown. If no switch is given and it is
     * not manadatory this method will return <code>null</code>
     */
    public Object parse(CommandLineIterator cmdLine) throws IllegalArgumentException
    {
        // Relies on CommandLine.parse having just moved the iterator onto this option with next().
        String param = cmdLine.getOption();
        int idx = param.indexOf(SEPARATOR);
        if (idx > 0)
        {
            String sw = param.substring(idx + 1, param.length());
            // "-v:" with nothing after the separator is treated like no switch at all.
            if (sw.length() > 0)
            {
                for (int i = 0; i < m_switches.length; i++)
                {
                    // Exact, case-sensitive match; the stored switch string is returned.
                    if (sw.equals(m_switches[i]))
                    {
                        return m_switches[i];
                    }
                }
                // An unknown switch fails, and the message includes the switch text.
                throw new IllegalArgumentException(getString("switch.invalid") + ": " + sw);
            }
        }
        // A mandatory switch that is missing fails without naming any text.
        if (m_mustSpecify)
        {
            throw new IllegalArgumentException(getString("switch.invalid"));
        }
        // Null still counts as set in CommandLine.
        return null;
    }

    /**
     * Returns all suported switches of this option.
     *
     * @return the supported switches
     */
    public String[] getSwitches()
    {
        return m_switches;
    }

    /**
     * Returns <code>true</code> if this options has to have a valid switch and <code>false</code> otherwise.
     *
     * @return <code>true</code> if this options has to have a valid switch and <code>false</code> otherwise
     */
    public boolean isMustSpecify()
    {
        return m_mustSpecify;
    }

    protected String getString(String key)
    {
        if (m_resBundle == null)
        {
            // The bundle is named after SwitchOption itself, not the runtime class, and loaded on
            // first use.
            m_resBundle = ResourceBundle.getBundle(SwitchOption.class.getName());
        }
        return m_resBundle.getString(key);
    }
}
