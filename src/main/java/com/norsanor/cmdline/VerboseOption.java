package com.norsanor.cmdline;

/**
 * Verbose option whose parse method will return String indicating verbose level:
 * "info" - maximum verbose
 * "hint" - some verbose
 * "warning" - not much verbose
 * "error" - never verbose
 */
public class VerboseOption extends SwitchOption
{
  public static final String INFO = "info";
  public static final String HINT = "hint";
  public static final String WARNING = "warning";
  public static final String ERROR = "error";

  /**
   * Order here is the order shown in help output.
   */
  public static final String[] SWITCHES = new String[] { INFO, HINT, WARNING, ERROR };

  public VerboseOption()
  {
    // The switch is optional, so a bare -v parses to null but still counts as set.
    super(new String[] { "v", "verbose" }, SWITCHES);
  }

}
