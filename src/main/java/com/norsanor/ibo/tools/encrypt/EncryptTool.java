/*
 * Reads command-line options, picks a SecurityProvider and prints the encoding of the text given
 * with -text. The provider is either created by reflection from the class named by -p or, without
 * -p, is the BasicSecurityProvider. All options must be registered before parse is called, because
 * the later isSet and getValue calls only see registered options. If parsing fails, the tool
 * prints the help text and exits with status 0; with -help it prints the help text only.
 */
package com.norsanor.ibo.tools.encrypt;

import com.norsanor.cmdline.CommandLine;
import com.norsanor.cmdline.DefaultCommandLineHelp;
import com.norsanor.cmdline.ParameterOption;
import com.norsanor.cmdline.SimpleOption;
import com.norsanor.ibo.security.SecurityProvider;
import com.norsanor.ibo.security.impl.BasicSecurityProvider;

import java.util.ResourceBundle;

public class EncryptTool {
    private static final String PROVIDER_PARAM = "p";
    private static final String TEXT_PARAM = "text";
    private static final String HELP_PARAM = "help";
    private static final String HELP_PARAM2 = "h";

    public static void main(String[] args) {
        CommandLine cmdLine = new CommandLine();
        // The help option is registered under two names, "help" and "h".
        cmdLine.getOptions().add(new SimpleOption(new String[] {HELP_PARAM, HELP_PARAM2}));//$NON-NLS-1$
        cmdLine.getOptions().add(new ParameterOption(PROVIDER_PARAM,1,1)); 
        cmdLine.getOptions().add(new ParameterOption(TEXT_PARAM,1,1)); 
        
        try {
            // An IllegalArgumentException from parsing prints the help text and ends the JVM with
            // status 0, so the checks below only run on a command line that parsed.
            cmdLine.parse(args);
        } catch (IllegalArgumentException ex) {
            writeHelp(cmdLine);
            System.exit(0);
        }
        
        if (cmdLine.isSet(HELP_PARAM)) {
            writeHelp(cmdLine);
        } else {
            SecurityProvider sp = null;
            if (cmdLine.isSet(PROVIDER_PARAM)) {
                // The option value is cast to String[], and only its first element is used as the
                // class name.
                String[] p = (String[]) cmdLine.getValue(PROVIDER_PARAM);
                try {
                    // The named class must implement SecurityProvider and have an accessible
                    // no-argument constructor. A failure is printed and the tool ends without encoding.
                    sp = (SecurityProvider) Class.forName(p[0]).newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } 
            } else {
                sp = new BasicSecurityProvider();
            }
            if (cmdLine.isSet(TEXT_PARAM)) {
                String[] txt = (String[]) cmdLine.getValue(TEXT_PARAM);
                // Only the first -text value is encoded, and the result is printed to standard
                // output.
                System.out.println("Encoded Text: "+sp.encode(txt[0]));
            } else {
                // A missing -text is only reported on standard output; main still returns
                // normally.
                System.out.println("Parameter -text is missing");
            }
        }
    }

    private static void writeHelp(CommandLine cmdLine) {
        // The help text comes from the cmdhelp resource bundle for the default locale and is
        // written to System.out.
        cmdLine.writeHelp(new DefaultCommandLineHelp(
                ResourceBundle
                        .getBundle("com.norsanor.ibo.tools.encrypt.cmdhelp")), //$NON-NLS-1$
                System.out);

    }

}
