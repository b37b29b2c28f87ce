/*
 * CommandLine passes each argument starting with PREFIX to accepts, then calls parse on the first
 * option that accepts it and stores the returned value.
 */
package com.norsanor.cmdline;

/**
 * Command line input option.
 */
public interface Option
{

    public static final String PREFIX = "-";

    public String getName();

    public String[] getNames();

    public boolean isExpert();

    public boolean accepts(String s);

    public Object parse(CommandLineIterator cmdLine) throws IllegalArgumentException;

}
