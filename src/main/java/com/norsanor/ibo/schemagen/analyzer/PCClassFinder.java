/*
 * Collects the names of persistence capable classes found on the configured source path. A path
 * segment ending in .zip or .jar is read as an archive, and any other segment is searched as a
 * directory. Each .class file found becomes a class name, which is kept when the metadata provider
 * reports it persistence capable. Directory files pass the optional package and class filters
 * first, while archive entries are not filtered. Results build up in one list, which
 * getPersistenceCapableClassList resets before each run and showPersistenceCapableClassList
 * prints.
 */
package com.norsanor.ibo.schemagen.analyzer;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.runtime.DefaultRuntimeMetadataProvider;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;
import com.norsanor.ibo.schemagen.Parameters;
import com.norsanor.ibo.schemagen.SchemaGeneratorException;
import com.norsanor.io.FileFinder;
import com.norsanor.io.FileUtilities;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.ToolContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PCClassFinder {

    private static final boolean DEBUG_INTERN = false;

    /**
     * Filled by execute; calling execute directly adds to the previous result, while
     * getPersistenceCapableClassList starts a new list.
     */
    private List persistenceCapableList = new ArrayList();

    private Parameters params;

    private ToolContext ctx;

    private RuntimeMetadataProvider mp;

    /**
     * The class loader is used only to build a default metadata provider when none is given.
     */
    public PCClassFinder(Parameters params, ClassLoader cLoader, RuntimeMetadataProvider mp, ToolContext ctx, boolean enableStack) {
        this.params = params;
        this.ctx = ctx;

        if (mp == null) {
            this.mp = new DefaultRuntimeMetadataProvider(cLoader, true);
        }
        else {
            this.mp = mp;
        }

    }

    public List getPersistenceCapableClassList() {
        persistenceCapableList = new ArrayList();
        execute();
        return persistenceCapableList;
    }

    public void showPersistenceCapableClassList() {
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, ""));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "PersistenceCapable Classes"));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "--------------------------"));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, ""));

        // Lists the names left by the most recent run; before any run the list is empty.
        for (int i = 0; i < persistenceCapableList.size(); i++) {
            ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, (String) persistenceCapableList.get(i)));
        }

        ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "--------------------------"));
    }

    /**
     * Execute the tool.
     */
    public void execute() {

        // Segments are handled in order, and a class found in two segments is listed twice.
        String[] srcPathSegments = params.getSourcePathSegments();

        for (int i = 0; i < srcPathSegments.length; i++) {

            // Only the case-sensitive suffix decides, so a segment ending in ".JAR" is searched as
            // a directory.
            if ((srcPathSegments[i].endsWith(".zip")) || (srcPathSegments[i].endsWith(".jar"))) {
                executeArchive(srcPathSegments[i]);
            }
            else {
                executePath(srcPathSegments[i]);
            }
        }
    }

    private void exploreFiles(String srcPath, File[] files) {

        for (int i = 0; i < files.length; i++) {
            if (isValidFile(srcPath, files[i].getPath())) {
                if (files[i].getName().endsWith(".class")) {

                    // Example: source path "classes" and file "classes/com/x/A.class" give
                    // "com/x/A.class", then "com.x.A.class", and removing the six characters of
                    // ".class" leaves "com.x.A".
                    String relName = getRelativeFileName(srcPath, files[i].getPath());

                    String className = relName.replace(File.separatorChar, '.');
                    className = className.substring(0, className.length() - 6);

                    try {
                        if (mp.isClassPersistenceCapable(className)) {
                            persistenceCapableList.add(className);
                        }
                    }
                    catch (MetadataException ex) {
                        throw new SchemaGeneratorException("Could not build class info.", ex);
                    }
                }
            }
        }
    }

    private void exploreFiles(ZipEntry[] entries) {

        for (int i = 0; i < entries.length; i++) {
            if (entries[i].getName().endsWith(".class")) {

                // Zip entry names use '/' as the separator by the zip format, whatever the
                // platform.
                String className = entries[i].getName().replace('/', '.');
                className = className.substring(0, className.length() - 6);

                try {
                    if (mp.isClassPersistenceCapable(className)) {
                        persistenceCapableList.add(className);
                    }
                }
                catch (MetadataException ex) {
                    throw new SchemaGeneratorException("Could not build class info.", ex);
                }
            }
        }
    }

    /**
     * Accepts a file when no filter is set, when its directory matches an included package, or
     * when its path without extension matches an included class; the two filters combine as an OR.
     */
    private boolean isValidFile(String srcPath, String path) {

        boolean usePackageFilter = params.getIncludePackages() != null;
        boolean useClassFilter = params.getIncludeClasses() != null;

        //keine Filterung
        if ((!usePackageFilter) && (!useClassFilter))
            return true;

        if (usePackageFilter) {
            String iPkgSegments[];
            String r;
            // The parent of the relative name is the package directory; a class in the default
            // package has no parent and never passes the package filter.
            r = new File(getRelativeFileName(srcPath, path)).getParent();
            if (r != null) {

                iPkgSegments = params.getIncludePackagesSegments();
                for (int i = 0; i < iPkgSegments.length; i++) {

                    String pkg = iPkgSegments[i].replace('.', File.separatorChar);

                    // Without subpackages the directory must equal the package exactly; with them
                    // both get a trailing separator, so "com/x" matches "com/x/y" but not
                    // "com/xy".
                    if (!params.isIncludeSubPackages()) {
                        if (r.equals(pkg)) {
                            return true;
                        }
                    }
                    else {
                        pkg = new StringBuffer().append(pkg).append(File.separatorChar).toString();
                        String testR = new StringBuffer().append(r).append(File.separatorChar).toString();
                        if (testR.startsWith(pkg)) {
                            return true;
                        }
                    }
                }
            }
        }

        if (useClassFilter) {

            String cls;
            String c;
            String fileName = getRelativeFileName(srcPath, path);

            // Joins directory, separator and file name without extension, to compare with an
            // included class name whose dots are turned into separators.
            c =
                new StringBuffer().append(FileUtilities.extractFilePath(fileName)).append(File.separator).append(FileUtilities.extractFileNameWithoutExtension(fileName)).toString();

            String iClsSegments[] = params.getIncludeClassesSegments();
            for (int i = 0; i < iClsSegments.length; i++) {

                cls = iClsSegments[i].replace('.', File.separatorChar);

                if (c.equals(cls)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void executeArchive(String archive) {

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(archive);
            ZipEntry allFiles[] = FileFinder.findFiles(zipFile);
            exploreFiles(allFiles);
        }
        catch (Exception e) {
            // Any exception while opening or scanning the archive, a metadata error included, is
            // rethrown wrapped; the finally block still closes the archive and ignores close
            // errors.
            throw new SchemaGeneratorException("Error while scanning archive", e);
        }
        finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            }
            catch (Exception e) {}

        }
    }

    private void executePath(String path) {

        // Files keep the segment's own path string, so relative names and filters are computed
        // against it.
        File allFiles[] = FileFinder.findFiles(new File(path), true);
        exploreFiles(path, allFiles);
    }

    private String getRelativeFileName(String srcPath, String path) {
        String relativeFileName;
        // The path must start with srcPath and one separator, which the +1 skips unless srcPath
        // already ends with it, e.g. "src" and "src/com/x/A.class" give "com/x/A.class".
        if (srcPath != null)
            relativeFileName = FileUtilities.correctToSlash(path).substring(srcPath.length() + (FileUtilities.correctToSlash(srcPath).endsWith("/") ? 0 : 1));
        else
            relativeFileName = FileUtilities.correctToSlash(path);

        // The result uses the platform separator, which exploreFiles turns into dots and
        // isValidFile compares against packages converted with File.separatorChar.
        return (FileUtilities.correctToSystemSeparator(relativeFileName));
    }
}
