/*
 * Launches a separate Java process, configured either through setters or from a key=value file
 * read by the constructor that takes a file name. Reading the file makes its directory rootPath,
 * and relative paths are resolved against it; each recognised key sets a field or adds to a list.
 * execute then builds the command from the java executable, VM parameters, boot class path, class
 * path, main class and program arguments, in that order. It starts the process with rootPath as
 * the working directory where the Runtime supports that. java-path and main-class must be set
 * first, or execute throws IllegalStateException.
 */
package com.norsanor.util;

import com.norsanor.io.TextFile;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

public class AppRunner
{
    /**
     * Lines whose trimmed text starts with this are skipped during parsing.
     */
    public static final String COMMENT = "#";
    /**
     * The included file is parsed into this same object in place of the line. Its relative paths
     * still resolve against the first file's directory, because parsing does not change rootPath.
     */
    public static final String KEY_INCLUDE = "include"; // RECURSIVE
    public static final String KEY_JAVA_PATH = "java-path"; // REQUIRED
    public static final String KEY_ADD_PATH = "add-path";
    public static final String KEY_ADD_BOOT_PATH = "add-boot-path";
    public static final String KEY_ADD_ARCHIVES = "add-archives";  // adds every archive in the given directory
    public static final String KEY_MAIN_CLASS = "main-class"; // REQUIRED
    public static final String KEY_VM_PARAM = "vm-param";
    public static final String KEY_USE_CLASSPATH = "use-classpath";
    public static final String KEY_WAIT = "wait";
    public static final String KEY_DEBUG = "debug";
    public static final String KEY_GUI = "gui";

    /**
     * ArchiveFileFilter matches these as a dot plus the extension at the end of a name,
     * case-sensitively, so "lib.JAR" is not picked up.
     */
    public static final String[] ARCHIVE_EXTENSIONS = {"jar", "zip"};

    /**
     * Base for relative paths and the working directory of the launched process. It defaults to
     * the current directory and is replaced by the configuration file's directory when a file is
     * read.
     */
    private File rootPath = new File(System.getProperty("user.dir"));
    private File javaPath;
    private List pathEntries = new ArrayList();
    private List bootPathEntries = new ArrayList();
    private String mainClass;
    private List vmParams = new ArrayList();
    private boolean useClasspath;
    private boolean wait;
    private boolean debug;
    private boolean gui;

    /**
     * Program arguments placed after the main class; unlike the other lists, addArgument keeps
     * duplicates.
     */
    private List arguments = new ArrayList();

    public AppRunner()
    {
    }

    public AppRunner(File rootPath)
    {
        this();
        this.rootPath = rootPath;
    }

    public AppRunner(String configFileName) throws IOException, ParseException
    {
        this();
        configureFromFile(configFileName);
    }

    public File getRootPath()
    {
        return rootPath;
    }

    public void setJavaPath(File javaPath)
    {
        this.javaPath = javaPath;
    }

    public File getJavaPath()
    {
        return javaPath;
    }

    /**
     * Takes the files as given: relative ones are not resolved against rootPath and duplicates are
     * not dropped, unlike addPathEntry.
     */
    public void setPathEntries(File[] files)
    {
        pathEntries.clear();
        pathEntries.addAll(Arrays.asList(files));
    }

    public File[] getPathEntries()
    {
        return (File[])
                pathEntries.toArray(new File[pathEntries.size()]);
    }

    /**
     * Resolves a relative file against rootPath, so "lib/a.jar" with rootPath /app becomes
     * /app/lib/a.jar, and skips a file already listed. File equality compares path strings, so
     * "/app/x/../lib/a.jar" still counts as a new entry.
     */
    public void addPathEntry(File file)
    {
        if (!file.isAbsolute())
            file = new File(rootPath, file.getPath());
        if (!pathEntries.contains(file))
            pathEntries.add(file);
    }

    public void setBootPathEntries(File[] files)
    {
        bootPathEntries.clear();
        bootPathEntries.addAll(Arrays.asList(files));
    }

    public File[] getBootPathEntries()
    {
        return (File[])
                bootPathEntries.toArray(new File[bootPathEntries.size()]);
    }

    /**
     * Same resolution and duplicate rule as addPathEntry, applied to the boot class path list.
     */
    public void addBootPathEntry(File file)
    {
        if (!file.isAbsolute())
            file = new File(rootPath, file.getPath());
        if (!bootPathEntries.contains(file))
            bootPathEntries.add(file);
    }

    public void setMainClass(String fullClassName)
    {
        mainClass = fullClassName;
    }

    public String getMainClass()
    {
        return mainClass;
    }

    public void setVMParams(String[] params)
    {
        vmParams.clear();
        vmParams.addAll(Arrays.asList(params));
    }

    public String[] getVMParams()
    {
        return (String[]) vmParams.toArray(new String[vmParams.size()]);
    }

    /**
     * Skips a parameter that is already present, so a file included twice does not repeat its
     * vm-param lines.
     */
    public void addVMParam(String param)
    {
        if (!vmParams.contains(param)) vmParams.add(param);
    }

    public void setUseClasspath(boolean useClasspath)
    {
        this.useClasspath = useClasspath;
    }

    public boolean isUseClasspath()
    {
        return useClasspath;
    }

    public void setWait(boolean wait)
    {
        this.wait = wait;
    }

    public boolean isWait()
    {
        return wait;
    }

    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    public boolean isDebug()
    {
        return debug;
    }

    public void setGui(boolean gui)
    {
        this.gui = gui;
    }

    public boolean isGui()
    {
        return gui;
    }

    public void setArguments(String[] args)
    {
        arguments.clear();
        arguments.addAll(Arrays.asList(args));
    }

    public String[] getArguments()
    {
        return (String[])
                arguments.toArray(new String[arguments.size()]);
    }

    public void addArgument(String argument)
    {
        arguments.add(argument);
    }

    public void execute() throws IllegalStateException, IOException
    {
        List commands = new ArrayList();
        Runtime rtime;

        // getCanonicalPath resolves "." and ".." parts and may throw IOException if that fails.
        if (javaPath == null)
            throw new IllegalStateException("No \"java-path\" specified.");
        commands.add(javaPath.getCanonicalPath());

        for (int i = 0; i < vmParams.size(); i++)
            commands.add(vmParams.get(i));

        // Joins the boot entries with the platform path separator, giving for example
        // "-Xbootclasspath:/a.jar:/b.jar" on Unix. This form replaces the default boot class path
        // instead of adding to it; with no entries, the option is left out.
        if (bootPathEntries.size() > 0)
        {
            String s = "-Xbootclasspath:";
            for (int i = 0; i < bootPathEntries.size(); i++)
            {
                File file = (File) bootPathEntries.get(i);
                if (i > 0)
                    s += File.pathSeparatorChar;
                s += file.getCanonicalPath();
            }
            commands.add(s);
        }

        commands.add("-cp");

        // The class path is ".", then this process's own class path when useClasspath is set and
        // that path is non-empty, then each path entry. Example on Unix: with useClasspath false
        // and entries /app/a.jar and /app/b.jar, it becomes ".:/app/a.jar:/app/b.jar".
        String classPath = ".";
        if (useClasspath) {
            String cpProp = System.getProperty("java.class.path");
            if (cpProp != null && cpProp.length() > 0)
                classPath += File.pathSeparatorChar + cpProp;
        }

        for (int i = 0; i < pathEntries.size(); i++)
        {
            File file = (File) pathEntries.get(i);
            classPath += File.pathSeparatorChar + file.getCanonicalPath();
        }
        commands.add(classPath);

        // Checked only after the class path is built, but still before any process is started.
        if (mainClass == null)
            throw new IllegalStateException("No \"main-class\" specified.");
        commands.add(mainClass);

        commands.addAll(arguments);

        String[] cmdArray = (String[])
                commands.toArray(new String[commands.size()]);

        // When debug is set, the command is shown one token per line: in a dialog when gui is
        // true, on standard output when gui is false.
        if (debug)
        {
            if (gui)
            {
                JOptionPane.showMessageDialog(
                        null, // parent
                        ArrayUtils.toString(cmdArray, "\n") // message
                );
            }
            else
            {
                System.out.println(
                        "About to execute:\n" +
                        ArrayUtils.toString(cmdArray, "\n"));
            }
        }

        // Runs in rootPath via Runtime.exec(String[], String[], File) when available,
        // otherwise without a working directory.
        try
        {
            // Looks up exec(String[], String[], File) reflectively. A null environment lets the
            // child inherit this process's environment.
            Method method = Runtime.class.getMethod("exec",
                    new Class[] {
                        String[].class,
                        String[].class,
                        File.class
                    });
            // The returned Process is not kept, so execute returns as soon as the process has
            // started.
            method.invoke(
                    Runtime.getRuntime(),
                    new Object[] { cmdArray, null, rootPath }
            );
        }
        catch (NoSuchMethodException ex)
        {
            // In this fallback the child runs in this process's current directory instead of
            // rootPath, which changes the directory that the leading "." on the class path refers
            // to.
            rtime = Runtime.getRuntime();
            rtime.exec(cmdArray, null);
        }
        catch (Exception ex)
        {
            // Any other failure is rethrown unchecked, carrying only its toString text. This
            // includes an IOException from exec, which arrives wrapped by the reflective call.
            throw new RuntimeException(ex.toString());
        }
    }

    private void configureFromFile(String configFileName) throws IOException, ParseException
    {
        configureFromFile(new File(configFileName));
    }

    private void configureFromFile(File configFile) throws IOException, ParseException
    {
        // Makes the file's directory the base for relative paths. For a bare name such as
        // "app.cfg", getParentFile returns null, and new File(null, name) then resolves against
        // the current directory.
        rootPath = configFile.getParentFile();
        parseFile(configFile);
    }

    private void parseFile(File configFile) throws IOException, ParseException
    {
        TextFile textFile = new TextFile(configFile, true);
        String[] lines = textFile.getLines();
        String line;
        int index;
        String key;
        String value;

        for (int i = 0; i < lines.length; i++)
        {
            line = lines[i].trim();
            // Skips blank lines and lines that begin with "#"; a "#" later in a line is kept as
            // part of the value.
            if (line.length() == 0 || line.startsWith(COMMENT)) continue;

            // Splits at the first '=', so a value may itself contain '='. A line with no '=', or
            // with nothing before or after it, is rejected: "main-class=" fails, while
            // "main-class=com.x.Main" gives key "main-class" and value "com.x.Main". The offset
            // given to ParseException is the zero-based line index.
            index = line.indexOf('=');
            if (index <= 0 || index >= (line.length() - 1))
                throw new ParseException("Syntax Error: " + line, i);

            key = line.substring(0, index).trim();
            value = line.substring(index + 1).trim();

            if (StringUtils.isEmpty(value))
                throw new ParseException("Value is missing for key: " + key, i);

            // Keys match exactly and case-sensitively. An unknown key stops parsing with an error,
            // and settings from earlier lines stay in place.
            if (key.equals(KEY_INCLUDE))
            {
                parseFile(getAbsoluteFile(value));
            }
            else if (key.equals(KEY_JAVA_PATH))
            {
                // A later java-path line replaces an earlier one, including one read from an
                // included file.
                javaPath = getAbsoluteFile(value);
            }
            else if (key.equals(KEY_ADD_PATH))
            {
                addPathEntry(getAbsoluteFile(value));
            }
            else if (key.equals(KEY_ADD_BOOT_PATH))
            {
                addBootPathEntry(getAbsoluteFile(value));
            }
            else if (key.equals(KEY_ADD_ARCHIVES))
            {
                // listFiles returns null when the path is not a readable directory. Only direct
                // children are added, in the order listFiles gives them, which is not sorted.
                File path = getAbsoluteFile(value);
                File[] files = path.listFiles(new ArchiveFileFilter());
                if (files == null)
                    throw new ParseException("Not a directory: " + value, i);
                for (int j = 0; j < files.length; j++)
                {
                    addPathEntry(files[j]);
                }
            }
            else if (key.equals(KEY_MAIN_CLASS))
            {
                setMainClass(value);
            }
            else if (key.equals(KEY_VM_PARAM))
            {
                addVMParam(value);
            }
            else if (key.equals(KEY_USE_CLASSPATH))
            {
                // Boolean.valueOf gives true only for "true" in any letter case; "yes" or "1" give
                // false.
                useClasspath = Boolean.valueOf(value).booleanValue();
            }
            else if (key.equals(KEY_WAIT))
            {
                this.wait = Boolean.valueOf(value).booleanValue();
            }
            else if (key.equals(KEY_DEBUG))
            {
                debug = Boolean.valueOf(value).booleanValue();
            }
            else if (key.equals(KEY_GUI))
            {
                gui = Boolean.valueOf(value).booleanValue();
            }
            else
            {
                throw new ParseException("Unknown key: " + key, i);
            }
        }
    }

    /**
     * Resolves against rootPath as it stands at the time of the call; for example, "jre/bin/java"
     * with rootPath /opt/app gives /opt/app/jre/bin/java.
     */
    private File getAbsoluteFile(String fileName)
    {
        File file = new File(fileName);
        return
                file.isAbsolute() ?
                        file :
                        new File(rootPath, fileName);
    }

    /**
     * Selects files for add-archives by name alone.
     */
    private static class ArchiveFileFilter implements FileFilter
    {
        public boolean accept(File file)
        {
            String fileName = file.getName();

            if (file != null) {
                for (int i = 0; i < ARCHIVE_EXTENSIONS.length; i++) {
                    if (fileName.endsWith('.' + ARCHIVE_EXTENSIONS[i])) return true;
                }
            }

            return false;
        }
    }
}
