/*
 * Shared base for the IBO Ant tasks. It collects a classpath, source filesets or a single source
 * location, and a database configuration from the build file. The setters for
 * classpath/classpathref and dbconfig/dbconfigref refuse the second form when the first is already
 * set. Static helpers adapt ToolContext to the Ant log and turn filesets, paths and the database
 * configuration into the strings and settings that subclasses put into their parameter objects.
 */
package com.norsanor.ibo.anttasks;

import com.norsanor.ibo.anttasks.commons.Strings;
import com.norsanor.ibo.anttypes.DBConfig;
import com.norsanor.license.Edition;
import com.norsanor.license.LicenseManager;
import com.norsanor.license.LicenseManagerFactory;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.MessageFilter;
import com.norsanor.tool.ToolContext;
import com.norsanor.tool.impl.ibo.AbstractIboToolParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Location;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Reference;
import org.apache.tools.ant.types.Resource;

public abstract class IboTask extends Task {

    protected Path classpath = null;
    protected Reference classpathRef = null;
    protected Location source = null;
    /**
     * Raw list in the order the filesets were added; processFileset casts each element to FileSet.
     */
    protected List sourceList = new ArrayList();
    protected DBConfig dbConfig = null;
    protected Reference dbConfigRef = null;

    /**
     * Add a classpath to use.
     * @param path the classpath to add
     */
    public void addClasspath(Path path) {
        // A nested classpath is refused once classpathref is set, mirroring the check in
        // setClasspathRef.
        if (classpathRef != null) {
            throw new BuildException("Please use either a nested classpath element or the classpathref attribute",
                    getLocation());
        }
        // The Path is created on first use against the project, so several nested classpath
        // elements merge into one Path.
        if (classpath == null) {
            classpath = new Path(getProject());
        }
        classpath.add(path);
    }

    /**
     * Set a refid pointing to a classpath.
     * @param classpathRef the reference
     */
    public void setClasspathRef(Reference classpathRef) {
        // Only a non-empty nested classpath blocks the reference; a nested classpath with no
        // entries does not.
        if (classpath != null && classpath.size() > 0) {
            throw new BuildException("Please use either a nested classpath element or the classpathref attribute",
                    getLocation());
        }
        this.classpathRef = classpathRef;
    }

    /**
     * Add a fileset to the input.
     *
     * @param fileSet a Fileset
     */
    public void addFileset(FileSet fileSet) {
        // Filesets accumulate with no checks, so the same fileset added twice is scanned twice.
        sourceList.add(fileSet);
    }

    /**
     * Add a database configuration
     * @param dbConfig configuration to use
     */
    public void addConfiguredDbconfig(DBConfig dbConfig) {
        if (dbConfigRef != null) {
            throw new BuildException("Please use either a nested dbconfig element or the dbconfigref attribute",
                    getLocation());
        }
        // A later nested dbconfig replaces an earlier one.
        this.dbConfig = dbConfig;
    }


    /**
     * @param source must be a single source, no fileset
     */
    public void setSource(Location source) {
        this.source = source;
    }

    /**
     * Set a refid pointing to a dbConfiguration.
     * @param dbConfigReference the reference
     */
    public void setDbConfigRef(Reference dbConfigReference) {
        if (dbConfig != null) {
            throw new BuildException("Please use either a nested dbconfig element or the dbconfigref attribute",
                    getLocation());
        }
        this.dbConfigRef = dbConfigReference;
    }

    /**
     * Returns the first entry whose driver class, URL, support rules and support class name are
     * non-empty and whose user and password are non-null; empty user or password strings still
     * pass. With [null, incomplete, complete] the third entry is chosen, and an empty array or one
     * with no complete entry ends the build with BuildException.
     */
    protected DBConfig selectDBConfig(DBConfig[] configurations) {
        DBConfig conf;
        for (int i = 0; i < configurations.length; i++) {
            conf = configurations[i];
            if (conf != null &&
                    Strings.isNotEmpty(conf.getDriverClassName()) &&
                    Strings.isNotEmpty(conf.getConnectionURL()) &&
                    Strings.isNotEmpty(conf.getDatabaseSupportRules()) &&
                    Strings.isNotEmpty(conf.getDatabaseSupportClassName()) &&
                    conf.getUser() != null &&
                    conf.getPassword() != null) {
                return conf;
            }
        }
        throw new BuildException("Database configuration is missing", getLocation());
    }

    protected boolean checkLicense(String toolId) {
        // Any Throwable raised while creating the manager or validating, errors included, yields
        // false; the result is true only when validate returns normally for the enterprise
        // edition.
        try {
            LicenseManagerFactory lmf = new LicenseManagerFactory();
            LicenseManager lm = lmf.getLicenseManager();
            lm.validate(toolId, Edition.TYPE_ENTERPRISE);
            return true;
        } catch (Throwable ex) {
            // nothing to do here
        }
        return false;
    }

    static ToolContext createApplicationContext(final Task task) {
        // The context provides no class loader and no message filter: setMessageFilter discards
        // its argument and getMessageFilter returns null.
        ToolContext ctx = new ToolContext() {
            public ClassLoader getClassLoader() {
                return null;
            }

            public void setMessageFilter(MessageFilter filter) {
                // do nothing
            }

            public MessageFilter getMessageFilter() {
                return null;
            }

            public void sendMessage(ToolMessage message) {
                // Null messages are dropped without logging.
                if (message == null) {
                    return;
                }
                int level = translateMessageLevel(message.getType());
                // A message that is also a Throwable is logged with its localized text and stack
                // trace; any other message is logged through toString.
                if (message instanceof Throwable) {
                    Throwable t = (Throwable) message;
                    task.log(t.getLocalizedMessage(), t, level);
                } else {
                    task.log(message.toString(), level);
                }
            }

            // maps tool message types to Ant log levels
            private int translateMessageLevel(final int type) {
                // The results are Ant log levels: 0 error, 1 warning, 2 info and 3 verbose. Debug
                // and info messages therefore both appear only in verbose runs, and unknown types
                // fall back to info.
                if (type == ToolMessage.DEBUG_MESSAGE) {
                    return 3;
                }
                if (type == ToolMessage.ERROR_MESSAGE) {
                    return 0;
                }
                if (type == ToolMessage.HINT_MESSAGE) {
                    return 2;
                }
                if (type == ToolMessage.IMPLICIT_MESSAGE) {
                    return 2;
                }
                if (type == ToolMessage.INFO_MESSAGE) {
                    return 3;
                }
                if (type == ToolMessage.WARNING_MESSAGE) {
                    return 1;
                }
                return 2;
            }
        };
        return ctx;
    }

    static String getClasspathAsString(Path classpath) {
        // Null means no classpath at all and is passed through unchanged; an empty Path gives "".
        if (classpath == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        Iterator classpathI = classpath.iterator();
        Resource resource;
        while (classpathI.hasNext()) {
            resource = (Resource) classpathI.next();
            // Every entry is followed by the separator, so two jars give "a.jar:b.jar:" on Unix,
            // ending in a trailing separator.
            sb.append(resource.toString()).append(File.pathSeparator);
        }
        return sb.toString();
    }

    static String processFileset(List fileset) throws BuildException {
        StringBuffer retValue = new StringBuffer();
        Iterator it = fileset.iterator();
        while (it.hasNext()) {
            FileSet fs = (FileSet) it.next();
            // test if there are classfiles, if so we need the directory!
            if (includesClassFiles(fs)) {
                String directory = fs.getDir(fs.getProject()).toString();
                retValue.append(directory).append(File.pathSeparator);
            }
            // test if there are jar or zip files, if so we need the archive!
            String archives = extractJavaArchives(fs);
            if (Strings.isNotEmpty(archives)) {
                retValue.append(archives);
            }
        }
        return retValue.toString();
    }

    static boolean includesClassFiles(FileSet fs) {
        // extractJavaArchives scans the directory again, so each fileset is scanned twice per
        // processFileset call.
        String[] files = fs.getDirectoryScanner(fs.getProject()).getIncludedFiles();
        for (int i = 0; i < files.length; i++) {
            // The suffix match is case-sensitive, so "A.CLASS" does not count, and the loop stops
            // at the first match.
            if (files[i].endsWith(".class")) {
                return true;
            }
        }
        return false;
    }

    static String extractJavaArchives(FileSet fs) {
        StringBuffer retValue = new StringBuffer();
        String[] files = fs.getDirectoryScanner(fs.getProject()).getIncludedFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].endsWith(".jar") || files[i].endsWith(".zip")) {
                // Archives are added as absolute paths, each followed by the separator, so the
                // result can be appended directly after the directory entry.
                retValue.append(new File(fs.getDir(), files[i]).getAbsolutePath()).append(File.pathSeparator);
            }
        }
        return retValue.toString();
    }

    static void processDBConfiguration(AbstractIboToolParameter parameter, DBConfig dbConfig) {
        // The alias is the same fixed name for every task.
        parameter.setConnectionAliasName("__internal__");
        parameter.setConnectionDriverName(dbConfig.getDriverClassName());
        parameter.setConnectionURL(dbConfig.getConnectionURL());
        parameter.setConnectionUsername(dbConfig.getUser());
        parameter.setConnectionPassword(dbConfig.getPassword());
        // Catalog and schema are set only when non-empty, leaving the parameter's own values
        // otherwise.
        if (Strings.isNotEmpty(dbConfig.getCatalog())) {
            parameter.setConnectionCatalog(dbConfig.getCatalog());
        }
        if (Strings.isNotEmpty(dbConfig.getSchema())) {
            parameter.setConnectionSchema(dbConfig.getSchema());
        }
        parameter.setSupportBaseName(dbConfig.getDatabaseSupportRules());
    }

    static void displayConnectionParameters(ToolContext ctx, AbstractIboToolParameter param) {
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -connection details:"));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, "     -driver      = " + param.getConnectionDriverName()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, "     -username    = " + param.getConnectionUsername()));
        // The password itself is never printed; a fixed mask is logged in its place.
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, "     -password    = *****"));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, "     -schema      = " + param.getConnectionSchema()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, "     -catalog     = " + param.getConnectionCatalog()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, "     -rules       = " + param.getSupportBaseName()));
    }
}
