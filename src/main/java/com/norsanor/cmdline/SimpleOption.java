package com.norsanor.cmdline;

import java.util.ResourceBundle;

/**
 * Simple command line option. Parsing this option will return boolean value <code>true</code>,
 * not taking into account if there was an exception.
 */
public class SimpleOption implements Option
{
    // option names
    private String[] names;
    // is this option a reserved for experts
    private boolean expert;
    // resource bundle for this class
    private ResourceBundle resBundle;

    /**
     * Creates simple option with single option name.
     *
     * @param name option name without option prefix
     */
    public SimpleOption(String name)
    {
        this(new String[] { name });
    }

    /**
     * Creates simple option with multiple names.
     *
     * @param names option names without option prefix
     */
    public SimpleOption(String[] names)
    {
        // At least one non-null name is required; names[0] becomes the primary name. The array is
        // kept by reference.
        if (names.length == 0)
            throw new IllegalArgumentException("No option names defined.");
        for (int i = 0; i < names.length; i++)
        {
            if (names[i] == null)
                throw new IllegalArgumentException("Invalid option name 'null'");
        }
        this.names = names;
    }

    /**
     * Sets the option expert status. This status may be used by command line help utility functions.
     *
     * @param expert true if the option is to be used by experinced users
     */
    public void setExpert(boolean expert)
    {
        this.expert = expert;
    }

    /**
     * Returns the option expert status. This status may be used by command line help utility functions.
     *
     * @return true if option is reserved for experinced users
     */
    public boolean isExpert()
    {
        return expert;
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
        // Strips the prefix by length without checking for it. Callers pass strings that passed
        // isOption or had the prefix added. Example: "-help" becomes "help". Matching is exact and
        // case-sensitive.
        param = param.substring(Option.PREFIX.length(), param.length());
        for (int i = 0; i < names.length; i++)
        {
            if (param.equals(names[i]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses this option.
     *
     * @param cmdLine the command line iterator
     */
    public Object parse(CommandLineIterator cmdLine) throws IllegalArgumentException
    {
        // Consumes no further strings; being present is the whole value.
        return Boolean.TRUE;
    }

    /**
     * Returns this option name.
     *
     * @return the primary option name
     */
    public String getName()
    {
        // The first constructor name is the primary name used in help keys and messages.
        return names[0];
    }

    /**
     * Returns all names of this option.
     *
     * @return all option names
     */
    public String[] getNames()
    {
        return names;
    }

    private String getString(String key)
    {
        if (resBundle == null)
        {
            // The bundle is named after SimpleOption itself, not the runtime class, and loaded on
            // first use.
            resBundle = ResourceBundle.getBundle(SimpleOption.class.getName());
        }
        return resBundle.getString(key);
    }
}
