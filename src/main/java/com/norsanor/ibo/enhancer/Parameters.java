/*
 * Holds the enhancer's settings and builds them from either command-line arguments
 * (fromCommandLine) or a Properties object (initFromProperties); getParametersAsProperties writes
 * part of them back under the same keys. Both builders fill a new object from
 * newToolConfigurationObject rather than changing the instance they are called on, so the caller
 * must use the returned configuration. The include-package and include-class strings are stored as
 * given and split into segments only when a segment getter is called. Unset values get defaults on
 * the getter side, for example the target bytecode version becomes "2.0" on its first read.
 */
package com.norsanor.ibo.enhancer;

import com.norsanor.cmdline.CommandLine;
import com.norsanor.cmdline.DefaultCommandLineHelp;
import com.norsanor.cmdline.HelpOption;
import com.norsanor.cmdline.Option;
import com.norsanor.cmdline.ParameterOption;
import com.norsanor.cmdline.SimpleOption;
import com.norsanor.cmdline.SwitchOption;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;
import com.norsanor.tool.ParameterFactory;
import com.norsanor.tool.ToolConfiguration;
import com.norsanor.tool.ToolContext;
import com.norsanor.tool.ToolParameter;
import com.norsanor.tool.impl.ibo.AbstractIboToolParameter;

import java.io.File;
import java.util.Properties;
import java.util.ResourceBundle;

public class Parameters extends AbstractIboToolParameter {

  public static final String DEFAULT_OUTPUT_DIRECTORY = "enhanced";

  public Parameters(Properties p) {
  }

  public Parameters() {
  }

  public void checkParameter(ToolContext context) throws EnhancerException {

  }
  
  public static final Option OPTION_HELP = new HelpOption();
  /**
   * Names of the options registered in fromCommandLine; the ParameterOption ones take exactly one
   * value each, the two SwitchOption ones take "yes" or "no".
   */
  public static final String PARAM__TEST_PC = "testpc";
  public static final String PARAM__IMAGE = "image";
  public static final String PARAM__SOURCE_PATH = "s";
  public static final String PARAM__DESTINATION_PATH = "d";
  public static final String PARAM__CLASS_PATH = "cp";
  public static final String X_PARAM__HELP = "X";
  public static final String PARAM__TARGET = "target";
  public static final String PARAM__INCLUDE_PACKAGE = "ipackage";
  public static final String PARAM__INCLUDE_CLASS = "iclass";

  /**
   * Keys for the properties form; the include keys are read by initFromProperties, and the
   * literals "test-pc" and "preserve-image" used there and in getParametersAsProperties have the
   * same text as KEY_TEST_PC and KEY_IMAGE.
   */
  public static final String KEY_INCLUDE_PACKAGE = "include-packages";
  public static final String KEY_INCLUDE_CLASS = "include-classes";
  
  public static final String KEY_TEST_PC = "test-pc";
  public static final String KEY_IMAGE = "preserve-image";
  
  public static final String KEY_TARGET_VERSION = "target-version";
  public static final String TARGET_BYTECODE_VERSION_1_0 = "1.0";
  public static final String TARGET_BYTECODE_VERSION_2_0 = "2.0";
  
  
  private String includePackages;
  private String includeClasses;

  /**
   * Registers every option, parses args once, then copies each option that is set onto a new
   * Parameters; options that are not given leave that object's defaults in place.
   */
  public ToolConfiguration fromCommandLine(String[] args, ToolContext ctx) {
    CommandLine cmdLine = new CommandLine(0, Integer.MAX_VALUE);
    cmdLine.getOptions().add(new ParameterOption(PARAM__SOURCE_PATH, 1, 1));
    cmdLine.getOptions().add(OPTION_VERBOSE);
    cmdLine.getOptions().add(OPTION_HELP);
    cmdLine.getOptions().add(new ParameterOption(PARAM__DESTINATION_PATH, 1, 1));
    cmdLine.getOptions().add(new ParameterOption(PARAM__CLASS_PATH, 1, 1));
    cmdLine.getOptions().add(new ParameterOption(PARAM__INCLUDE_PACKAGE, 1, 1));
    
    cmdLine.getOptions().add(new ParameterOption(PARAM__INCLUDE_CLASS, 1, 1));
    
    cmdLine.getOptions().add(new ParameterOption(PARAM__TARGET, 1, 1));
    
    cmdLine.getOptions().add(new SwitchOption(PARAM__TEST_PC, new String[] { "yes", "no" }));
    cmdLine.getOptions().add(new SwitchOption(PARAM__IMAGE, new String[] { "yes", "no" }));
    cmdLine.getOptions().add(new SimpleOption("gui"));
    cmdLine.getOptions().add(new SimpleOption("nogui"));
    cmdLine.getOptions().add(new SimpleOption(X_PARAM__HELP));
    SimpleOption opt = new SimpleOption("Xstacktrace");
    opt.setExpert(true);
    cmdLine.getOptions().add(opt);
    opt = new SimpleOption("Xtime");
    opt.setExpert(true);
    cmdLine.getOptions().add(opt);
    cmdLine.parse(args);

    // Help wins over every other option: the help text is printed to System.out and null is
    // returned instead of a configuration, so callers must treat null as "nothing to run"; the X
    // option only selects the extended help variant.
    if (cmdLine.isSet(OPTION_HELP)) {
      boolean xHelp = cmdLine.isSet(X_PARAM__HELP);
      cmdLine.writeHelp(new DefaultCommandLineHelp(ResourceBundle.getBundle(
          "com.norsanor.ibo.enhancer.cmdhelp")), System.out, xHelp);
      return null;
    }
    
    Parameters params = (Parameters) newToolConfigurationObject();
    if (cmdLine.isSet("Xstacktrace")) {
      params.setStackTrace(true);
    }
    if (cmdLine.isSet("Xtime")) {
      params.setTimeMeasure(true);
    }
    // A bare switch (null value) or "yes" in any letter case turns the test on, and any other
    // value such as "No" turns it off; without the option the field keeps its default of true.
    if (cmdLine.isSet(PARAM__TEST_PC)) {
      String testPC = (String) cmdLine.getValue(PARAM__TEST_PC);
      if (testPC == null) {
        params.setTestPC(true);
      } else if (testPC.equalsIgnoreCase("yes")) {
        params.setTestPC(true);
      } else {
        params.setTestPC(false);
      }
    }
    // Same outcome as the test-pc block with the test inverted: null or "yes" gives true, and any
    // other value such as "no" gives false.
    if (cmdLine.isSet(PARAM__IMAGE)) {
      String preserveImage = (String) cmdLine.getValue(PARAM__IMAGE);
      if (preserveImage != null && !preserveImage.equalsIgnoreCase("yes")) {
        params.setPreserveImage(false);
      } else {
        params.setPreserveImage(true);
      }
    }
    // Options declared with ParameterOption(name, 1, 1) return a String[], and only element 0 is
    // used.
    if (cmdLine.isSet(PARAM__SOURCE_PATH)) {
      String[] dirs = (String[]) cmdLine.getValue(PARAM__SOURCE_PATH);
      params.setSourcePath(dirs[0]);
    }
    if (cmdLine.isSet(PARAM__DESTINATION_PATH)) {
      String[] dirs = (String[]) cmdLine.getValue(PARAM__DESTINATION_PATH);
      params.setDestinationPath(dirs[0]);
    }
    if (cmdLine.isSet(PARAM__CLASS_PATH)) {
      String[] dirs = (String[]) cmdLine.getValue(PARAM__CLASS_PATH);
      params.setClassPath(dirs[0]);
    }
    // The version string is stored verbatim; it is not compared with TARGET_BYTECODE_VERSION_1_0
    // or _2_0 here.
    if (cmdLine.isSet(PARAM__TARGET)) {
      String[] tBC = (String[]) cmdLine.getValue(PARAM__TARGET);
      params.setTargetBytecodeVersion(tBC[0]);
    }
    if (cmdLine.isSet(PARAM__INCLUDE_PACKAGE)) {
      String[] dirs = (String[]) cmdLine.getValue(PARAM__INCLUDE_PACKAGE);
      params.setIncludePackages(dirs[0]);
    }
    if (cmdLine.isSet(PARAM__INCLUDE_CLASS)) {
      String[] dirs = (String[]) cmdLine.getValue(PARAM__INCLUDE_CLASS);
      params.setIncludeClasses(dirs[0]);
    }
    computeMessageLevel(ctx, cmdLine, params);
    if (cmdLine.isSet("gui")) {
      params.setUseGUI(true);
    }
    return params;
  }

  /**
   * Both builders cast this result to Parameters, so an override must keep returning a Parameters
   * or a subclass of it.
   */
  public ToolConfiguration newToolConfigurationObject() {
    return new Parameters();
  }

  public void setTargetBytecodeVersion(String tBC) {
    this.m_targetBytecode = tBC;
  }
  
  /**
   * Lazily fills in "2.0" and stores it, so a null set through setTargetBytecodeVersion reads back
   * as "2.0".
   */
  public String getTargetBytecodeVersion() {
    if (this.m_targetBytecode == null) {
      m_targetBytecode = TARGET_BYTECODE_VERSION_2_0;
    }
    return this.m_targetBytecode;
  }

  /**
   * Defaults to true for objects from the constructors, but initFromProperties sets it to false
   * when the "test-pc" key is missing; preserveImage below behaves the same way.
   */
  private boolean testPC = true;
  
  private boolean preserveImage = true;

  private RuntimeMetadataProvider metaProvider;

  private String m_targetBytecode;

  public void setPreserveImage(boolean b) {
    this.preserveImage = b;
  }
  
  public boolean isPreserveImage() {
    return this.preserveImage;
  }
  
  public void setTestPC(boolean b) {
    this.testPC = b;
  }
  
  public boolean isTestPC() {
    return this.testPC;
  }

  public void setIncludePackages(String includePackages) {
    this.includePackages = includePackages;
  }

  public String getIncludePackages() {
    return includePackages;
  }

  /**
   * Splits the stored string with the inherited toPathSegments, then in each returned segment
   * replaces File.pathSeparatorChar (':' on Unix, ';' on Windows) with '.', writing into the same
   * array that is returned.
   */
  public String[] getIncludePackagesSegments() {
    String[] result = toPathSegments(includePackages);
    for (int i = 0; i < result.length; i++) {
      result[i] = result[i].replace(File.pathSeparatorChar, '.');
    }
    return result;
  }

  public File[] getIncludePackagesSegmentsAsFile() {
    return toPathSegmentsAsFile(includePackages);
  }

  public void setIncludeClasses(String includeClasses) {
    this.includeClasses = includeClasses;
  }

  public String getIncludeClasses() {
    return includeClasses;
  }

  public String[] getIncludeClassesSegments() {
    return toPathSegments(includeClasses);
  }

  public File[] getIncludeClassesSegmentsAsFile() {
    return toPathSegmentsAsFile(includeClasses);
  }
  
  public void setMetadataProvider(RuntimeMetadataProvider prov) {
    this.metaProvider = prov;
  }
  
  public RuntimeMetadataProvider getMetadataProvider() {
    return metaProvider;
  }

  /**
   * The three paths are written only when non-null and non-empty, while the four flag values are
   * always written; stack-trace, target-version and the include lists are not written, so
   * initFromProperties gives them its defaults when reading this output back.
   */
  public Properties getParametersAsProperties() {
    Properties props = new Properties();
    // store all relevant properties
    String s = getDestinationPath();
    if (s != null && s.length() != 0) {
      props.setProperty("dest-path", s);
    }
    s = getSourcePath();
    if (s != null && s.length() != 0) {
      props.setProperty("source-path", s);
    }
    s = getClassPath();
    if (s != null && s.length() != 0) {
      props.setProperty("class-path", s);
    }
    props.setProperty("preserve-image", String.valueOf(isPreserveImage()));
    props.setProperty("time-measure", String.valueOf(isTimeMeasure()));
    props.setProperty("message-level", String.valueOf(getMessageLevel()));
    props.setProperty("test-pc", String.valueOf(isTestPC()));
    return props;
  }
  
  public ToolParameter[] getToolParameters() {
    return null;
  }

  /**
   * Null properties return a fresh object with constructor defaults (testPC and preserveImage
   * true), but a non-null set with missing boolean keys yields false for each of them, the paths
   * default to "", and the include lists stay null.
   */
  public ToolConfiguration initFromProperties(Properties properties) {
    Parameters params = (Parameters) newToolConfigurationObject();
    if (properties == null) {
      return params;
    }
    params.setStackTrace(Boolean.valueOf(properties.getProperty("stack-trace",
        Boolean.FALSE.toString())));
    params.setTimeMeasure(Boolean.valueOf(properties.getProperty("time-measure",
        Boolean.FALSE.toString())));
    params.setTestPC(Boolean.valueOf(properties.getProperty("test-pc",
        Boolean.FALSE.toString())));
    params.setPreserveImage(Boolean
        .valueOf(properties.getProperty("preserve-image", Boolean.FALSE.toString())));
    params.setSourcePath(properties.getProperty("source-path", ""));
    params.setDestinationPath(properties.getProperty("dest-path", ""));
    params.setClassPath(properties.getProperty("class-path", ""));
    params.setIncludePackages(properties.getProperty(KEY_INCLUDE_PACKAGE));
    params.setIncludeClasses(properties.getProperty(KEY_INCLUDE_CLASS));
    // A missing key makes parseInt(null) throw, and so does a value such as "abc"; either case
    // falls back to a message level of 1000.
    try {
      params.setMessageLevel(Integer.parseInt(properties.getProperty("message-level", null)));
    } catch (Exception ex) {
      params.setMessageLevel(1000);
    }
    return params;
  }

  public ParameterFactory getParameterFactoryInstance() {
    // fromUserRepository ignores ctx, and checkParameterType accepts Parameters and its subclasses
    // but returns false for null.
    return new ParameterFactory() {
      public ToolConfiguration fromUserRepository(ToolContext ctx) {
        // always a fresh object
        return new Parameters();
      }

      public boolean checkParameterType(Object toCheck) {
        return toCheck instanceof Parameters;
      }
    };
  }

  /**
   * For timeTaken 250 this returns "Enhance time (all): ms=250".
   */
  public String getEndOfTimeMeasurementMessage(long timeTaken) {
    return new StringBuffer().append("Enhance time (all): ms=").append(timeTaken).toString();
  }

  public String getEndOfRunningMessage() {
    return "Enhancer finished.";
  }
}
