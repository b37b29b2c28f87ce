/*
 * Supplies the text CommandLine prints as help: the usage line, each option's description and
 * help, and the trailing help.
 */
package com.norsanor.cmdline;

/**
 * Command line helper.
 */
public interface CommandLineHelp
{
    public String getUsageHelp();

    public String getOptionDescription(Option option);

    public String getOptionHelp(Option option);

    public String getHelp();
}
