package com.norsanor.cmdline;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Command line parser.
 */
public class CommandLine
{
    // command line options
    private List m_options;
    // minimum number of required params
    private int m_minParams;
    // maximum number of required params
    private int m_maxParams;
    // map containing parsed option values
    private Map values;
    // list containing all parsed command line parameters
    private List parameters;
    // resource bundle with for this class
    private ResourceBundle resBundle;

    /**
     * Creates command line parser with no options and any number of command line parameters.
     */
    public CommandLine()
    {
        // No options; any count from zero up to Integer.MAX_VALUE is accepted.
        this(0, Integer.MAX_VALUE);
    }

    /**
     * Creates command line parser with no options and specified number of parameters.
     * @param minParams the minimum number of parameters
     * @param maxParams the maximum number of parameters
     */
    public CommandLine(int minParams, int maxParams)
    {
        this(new ArrayList(), minParams, maxParams);
    }

    /**
     * Creates command line parser with the specified options and number of parameters.
     * @param options the options of the command line
     * @param minParams the minimum number of parameters
     * @param maxParams the maximum number of parameters
     */
    public CommandLine(List options, int minParams, int maxParams)
    {
        // Rules enforced: options not null, 0 <= minParams <= maxParams and maxParams >= 1.
        if (options == null)
            throw new IllegalArgumentException("Invalid option list: 'null'");
        if (minParams < 0)
            throw new IllegalArgumentException("Invalid minimum: " + minParams);
        if (maxParams <= 0)
            throw new IllegalArgumentException("Invalid maximum: " + maxParams);
        if (minParams > maxParams)
            throw new IllegalArgumentException("The minimum must be less than or equal to the maximum");
        // The list is kept by reference, so options added to it later are still matched by parse.
        m_options = options;
        m_minParams = minParams;
        m_maxParams = maxParams;
        values = new HashMap();
        parameters = new ArrayList();
    }

    /**
     * Returns all supported options.
     *
     * @return the supported options
     */
    public List getOptions()
    {
        return m_options;
    }

    /**
     * Parses the command line.
     *
     * @param args the command line
     */
    public void parse(String[] args)
        throws IllegalArgumentException
    {
        parse(new CommandLineIterator(args));
    }

    /**
     * Parses the command line.
     *
     * @param cmdLine the command line iterator
     */
    public void parse(CommandLineIterator cmdLine)
        throws IllegalArgumentException
    {
        // Results of an earlier parse are discarded, so one instance can parse several command
        // lines.
        values.clear();
        parameters.clear();
        while (cmdLine.hasNext())
        {
            String arg = (String)cmdLine.next();
            // Options are tried in list order and the first that accepts the string wins. An empty
            // string is neither option nor parameter and is dropped silently. A lone "-" is a
            // parameter.
            if (CommandLineIterator.isOption(arg))
            {
                boolean parsed = false;
                for (int i = 0; i < m_options.size(); i++)
                {
                    Option option = (Option)m_options.get(i);
                    if (option.accepts(arg))
                    {
                        try
                        {
                            // option.parse may consume further strings from the iterator. The
                            // value is wrapped so a null result still marks the option as set.
                            // Repeating an option overwrites its earlier value.
                            values.put(option, new CMDValue(option.parse(cmdLine)));
                            parsed = true;
                        }
                        catch (IllegalArgumentException ex)
                        {
                            // The option name is prefixed to the message; the text comes from this
                            // class's resource bundle.
                            throw new IllegalArgumentException(getString("option.name") +
                                " " + option.getName() + ": " + ex.getMessage());
                        }
                        break;
                    }
                }
                // An unmatched option aborts the whole parse.
                if (!parsed)
                    throw new IllegalArgumentException(getString("option.unknown") + ": " + arg);
            }
            else if (CommandLineIterator.isParameter(arg))
            {
                parameters.add(arg);
            }
        }
        // The count is checked only after every string is consumed, so an option error is reported
        // before a count error.
        if (parameters.size() < m_minParams || parameters.size() > m_maxParams)
            throw new IllegalArgumentException(getString("param.invalidCount"));
    }

    /**
     * Checks if the specified command line option was specified.
     *
     * @param optionName the name of the option to check
     *
     * @return <code>true</code> if the option was specified
     */
    public boolean isSet(String optionName)
    {
        // The name is given without the "-" prefix; getOptionByName adds it.
        Option option = getOptionByName(optionName);
        if (option != null)
        {
            return isSet(option);
        }
        return false;
    }

    /**
     * Checks if the specified command line option was specified.
     *
     * @param option the option to check
     *
     * @return <code>true</code> if the option was specified
     */
    public boolean isSet(Option option)
    {
        // True even when the option parsed to null, for example a SwitchOption given without a
        // switch.
        return values.containsKey(option);
    }

    /**
     * Returns the value for the specified command line option or null if the option was not specified.
     *
     * @param optionName the name of the option to get the value from
     *
     * @return The value for the command line option.
     */
    public Object getValue(String optionName)
    {
        Option option = getOptionByName(optionName);
        if (option != null)
        {
            return getValue(option);
        }
        return null;
    }

    /**
     * Returns the value for the specified command line option or null if the option was not specified.
     *
     * @param option the option to get the value from
     *
     * @return The value for the command line option.
     */
    public Object getValue(Option option)
    {
        // Returns null both for an unset option and for a set option whose value is null; use
        // isSet to tell them apart.
        CMDValue value = (CMDValue)values.get(option);
        return value != null ? value.getValue() : null;
    }

    /**
     * Returns all unbound command line parameters.
     *
     * @return the command line parameters
     */
    public String[] getParameters()
    {
        // Returns a new array on each call; changing it does not affect the parsed result.
        return (String[])parameters.toArray(new String[parameters.size()]);
    }

    /**
     * Writes command line help to the given output stream using the provided command line option helper.
     * Options which are expert (see {@link com.norsanor.cmdline.Option#isExpert Option.isExpert} will nor be printed.
     *
     * @param helpProvider the command line option helper
     * @param helpOutput the output stream where the help will be writen
     */
    public void writeHelp(CommandLineHelp helpProvider, OutputStream helpOutput)
    {
        // Expert options are left out.
        writeHelp(helpProvider, helpOutput, false);
    }
    
    /**
     * Returns command line help using the provided command line option helper.
     *
     * @param helpProvider the command line option helper
     * @param expert if false, expert options are left out
     */
    public Object[] getHelpLineformatedHelp(CommandLineHelp helpProvider, boolean expert)
    {
    	// Builds the same lines as writeHelp but leaves out the trailing getHelp text. Padding
    	// example: descriptions "-h" and "-verbose" give maxLen 8, so "-h" gets 8 spaces and
    	// "-verbose" gets 2, and every help text starts in column 12.
    	ArrayList optionHelpLines = new ArrayList();
        optionHelpLines.add(getString("usage.name") + ": " + helpProvider.getUsageHelp());
        if (m_options.size() > 0)
        {
        	optionHelpLines.add(getString("options.name") + ":");
            List opDescr = new ArrayList(m_options.size());
            List opHelp = new ArrayList(m_options.size());
            int maxLen = 0;
            for (int i = 0; i < m_options.size(); i++)
            {
                Option op = (Option)m_options.get(i);
                if (expert || !op.isExpert())
                {
                    opDescr.add(helpProvider.getOptionDescription(op));
                    opHelp.add(helpProvider.getOptionHelp(op));
                    // maxLen covers only the options that are shown, so hidden expert options do
                    // not widen the column.
                    maxLen = Math.max(maxLen, helpProvider.getOptionDescription(op).length());
                }
            }
            for (int i = 0; i < opDescr.size(); i++)
            {
            	StringBuffer sb = new StringBuffer();
                String sDescr = (String)opDescr.get(i);
                String sHelp = (String)opHelp.get(i);
                int len = sDescr.length();
                sb.append("  " + sDescr);
                for (int j = 0; j < maxLen - len + 2; j++)
                {
                	sb.append(" ");
                }
                optionHelpLines.add(sb.append(sHelp).toString());
            }
        }
        return optionHelpLines.toArray();
    }    
    
    /**
     * Writes command line help to the given output stream using the provided command line option helper.
     *
     * @param helpProvider the command line option helper
     * @param helpOutput the output stream where the help will be writen
     * @param expert if false, expert options are left out
     */
    public void writeHelp(CommandLineHelp helpProvider, OutputStream helpOutput, boolean expert)
    {
        // The stream is flushed but never closed, so the caller keeps ownership of it.
        PrintWriter pw = new PrintWriter(helpOutput);
        pw.println(getString("usage.name") + ": " + helpProvider.getUsageHelp());
        if (m_options.size() > 0)
        {
            pw.println(getString("options.name") + ":");
            List opDescr = new ArrayList(m_options.size());
            List opHelp = new ArrayList(m_options.size());
            int maxLen = 0;
            for (int i = 0; i < m_options.size(); i++)
            {
                Option op = (Option)m_options.get(i);
                if (expert || !op.isExpert())
                {
                    opDescr.add(helpProvider.getOptionDescription(op));
                    opHelp.add(helpProvider.getOptionHelp(op));
                    maxLen = Math.max(maxLen, helpProvider.getOptionDescription(op).length());
                }
            }
            for (int i = 0; i < opDescr.size(); i++)
            {
                String sDescr = (String)opDescr.get(i);
                String sHelp = (String)opHelp.get(i);
                int len = sDescr.length();
                pw.print("  " + sDescr);
                for (int j = 0; j < maxLen - len + 2; j++)
                {
                    pw.print(" ");
                }
                pw.println(sHelp);
            }
        }
        // The general help is printed only when the helper returns a non-null text.
        String s = helpProvider.getHelp();
        if (s != null)
        {
            pw.println(s);
        }
        pw.flush();
    }

    /**
     * Returns string, representation of the parsed command line.
     *
     * @return the Command line string
     */
    public String toString()
    {
        // Options are listed in HashMap order, which is unspecified.
        String s = "Parsed option values: " + values.size();
        for (Iterator it = values.keySet().iterator(); it.hasNext();)
        {
            Option option = (Option)it.next();
            s += ("\n" + option.getName() + " " + ((CMDValue)values.get(option)).getValue());
        }
        s += ("\nParsed unbound parameters: " + parameters.size());
        for (int i = 0; i < parameters.size(); i++)
        {
            s += ("\n" + parameters.get(i));
        }
        return s;
    }


    /**
     * Holder that lets a null option value be stored while the key still marks the option as set.
     */
    private static final class CMDValue
    {
        private Object m_value;

        private CMDValue(Object cmdValue)
        {
            m_value = cmdValue;
        }

        public Object getValue()
        {
            return m_value;
        }

    }

    private Option getOptionByName(String optionName)
    {
        // accepts expects the prefixed form, so the prefix is added before matching.
        optionName = Option.PREFIX + optionName;
        for (int i = 0; i < m_options.size(); i++)
        {
            Option option = (Option)m_options.get(i);
            if (option.accepts(optionName))
            {
                return option;
            }
        }
        return null;
    }

    /**
     * The bundle is loaded on first use and named after the runtime class, so a subclass looks up
     * its own bundle. A missing key throws MissingResourceException.
     */
    private String getString(String key)
    {
        if (resBundle == null)
        {
            resBundle = ResourceBundle.getBundle(getClass().getName());
        }
        return resBundle.getString(key);
    }

}
