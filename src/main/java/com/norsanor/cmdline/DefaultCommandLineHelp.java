/*
 * Builds command line help text from a ResourceBundle, using fixed keys and per-option keys formed
 * by appending the option's primary name, such as cmdline.option.verbose. A missing key falls back
 * to a default through getString rather than throwing, so an incomplete bundle still produces
 * help. An option description starts with the prefix and primary name, then adds the switch list
 * or parameter placeholders depending on the option's type.
 */
package com.norsanor.cmdline;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Default command line helper.
 */
public class DefaultCommandLineHelp implements CommandLineHelp
{
    public static final String USAGE_KEY = "cmdline.usage";
    public static final String OPTION_KEY = "cmdline.option";
    public static final String OPTION_PARAMS_KEY = "cmdline.option.params";
    public static final String HELP_KEY = "cmdline.help";

    // resource bundle with help data
    private ResourceBundle resBundle;

    /**
     * Creates default command line helper using the specified resource bundle with help data.
     *
     * @param resBundle the resource bundle with help data
     */
    public DefaultCommandLineHelp(ResourceBundle resBundle)
    {
        this.resBundle = resBundle;
    }

    public String getUsageHelp()
    {
        return getString(USAGE_KEY, "");
    }

    public String getOptionDescription(Option option)
    {
        if (option instanceof SwitchOption)
        {
            String s = Option.PREFIX + option.getName();
            String[] switches = ((SwitchOption)option).getSwitches();
            if (switches.length != 0)
            {
                // For example, VerboseOption renders as -v[:info|hint|warning|error], with
                // switches joined by | inside the brackets.
                s += "[" + SwitchOption.SEPARATOR;
                for (int i = 0; i < switches.length; i++)
                {
                    if (i > 0)
                    {
                        s += "|";
                    }
                    s += switches[i];
                }
                s += "]";
            }
            return s;
        }
        else if (option instanceof ParameterOption)
        {
            String s = Option.PREFIX + option.getName();
            int count = ((ParameterOption)option).getMaxCount();
            // A comma-separated bundle entry replaces the generic placeholders regardless of the
            // max count, so the value src,dst on an option named copy gives -copy <src> <dst>.
            String p = getString(OPTION_PARAMS_KEY + "." +  option.getName(), null);
            if (p != null) {
              StringTokenizer st = new StringTokenizer(p, ",");
              while (st.hasMoreTokens()) {
                s += " <" + st.nextToken() + ">";
              }
            }
            else {
              // Without such an entry, one <param> is emitted per allowed parameter, so a maximum
              // of 2 gives -name <param> <param>.
              for (int i = 0; i < count; i++)
              {
                  s += " <param>";
              }
            }
            return s;
        }
        else if (option == null)
        {
            // instanceof is false for null, so a null option falls through both typed branches to
            // here.
            throw new IllegalArgumentException("Option must nut null.");
        }
        else
        {
            return Option.PREFIX + option.getName();
        }
    }

    public String getOptionHelp(Option option)
    {
        return getString(OPTION_KEY + "." + option.getName(), "");
    }

    public String getHelp()
    {
        // The null default lets CommandLine.writeHelp skip the trailing help line when the key is
        // absent.
        return getString(HELP_KEY, null);
    }

    private String getString(String key, String defaultValue)
    {
        try {
            // An absent key raises MissingResourceException, which is mapped to the caller's
            // default.
            return resBundle.getString(key);
        }catch (MissingResourceException ex) {
            return defaultValue;
        }
    }

}
