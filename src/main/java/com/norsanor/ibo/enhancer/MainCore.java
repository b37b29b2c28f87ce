package com.norsanor.ibo.enhancer;

import com.norsanor.ibo.metadata.jdo.JDOClass;
import com.norsanor.ibo.metadata.jdo.JDOClassPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.JDOMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.DefaultRuntimeMetadataProvider;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;
import com.norsanor.io.FileFinder;
import com.norsanor.io.FileUtilities;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.ToolContext;
import com.norsanor.util.ClassLoaderFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Core of the enhancer. It walks the directories and archives of the source path, enhances the
 * classes that the JDO metadata declares persistence-capable or persistence-aware and writes them
 * to the destination directory. With preserve-image every other file is copied unchanged, so the
 * destination is a complete image of the source path. Classes the metadata does not name are left
 * alone.
 *
 */
public class MainCore {

    private static final String PERSISTENCE_CAPABLE_INTERFACE = "javax.jdo.spi.PersistenceCapable";

    private ToolContext             ctx;
    private Parameters              params;
    private ClassLoader             cLoader;
    private RuntimeMetadataProvider mp;
    private ClassEnhancer           enhancer = new ClassEnhancer();
    private File                    destination;

    /** Names of the classes written enhanced as persistence-capable, tested when test-pc is set. */
    private List capableClasses = new ArrayList();
    private int  awareCount;
    private int  errorCount;

    /**Creates the enhancer core for one run with the given context and parameters.
     *
     */
    public MainCore(ToolContext newCtx, Parameters newParams) {
        super();
        params = newParams;
        ctx    = newCtx;

        // The loader is built first because the metadata provider, supplied or default, is pointed
        // at it.
        cLoader = createClassLoader(new File[0]);
        mp      = params.getMetadataProvider();
        if (mp == null)
            mp = new DefaultRuntimeMetadataProvider(cLoader);
        mp.setClassLoader(cLoader);
    }

    /**
     * Enhances every segment of the source path. Each class that cannot be enhanced is reported
     * and not written; at the end such failures are raised as one EnhancerException.
     */
    public void execute() {
        String dest = params.getDestinationPath();
        if (dest == null || dest.length() == 0)
            dest = Parameters.DEFAULT_OUTPUT_DIRECTORY;
        destination = new File(dest);

        File [] srcPathSegments = params.getSourcePathSegmentsAsFile();
        for (int i = 0; i < srcPathSegments.length; i++) {
            if (! srcPathSegments[i].exists()) {
                error("The source path entry does not exist: " + srcPathSegments[i], null);
            } else if (srcPathSegments[i].getName().endsWith(".zip") || srcPathSegments[i].getName().endsWith(".jar")) {
                executeArchive(srcPathSegments[i]);
            } else {
                executePath(srcPathSegments[i]);
            }
        }
        if (srcPathSegments.length == 0) {
            ctx.sendMessage(new DefaultToolMessage(ToolMessage.WARNING_MESSAGE, "No files found to process. Please check your source path settings."));
        }

        if (params.isTestPC()) {
            testClasses();
        }

        ctx.sendMessage(new DefaultToolMessage(ToolMessage.IMPLICIT_MESSAGE, "Enhanced classes: persistence-capable=" + capableClasses.size()
                + ", persistence-aware=" + awareCount + ", errors=" + errorCount + ", destination=" + destination));
        if (errorCount > 0) {
            throw new EnhancerException(errorCount + " class(es) could not be enhanced.", null);
        }
    }

    /**Processes every file of a directory tree; names are taken relative to the directory.
     */
    private void executePath(File dir) {
        File [] files = FileFinder.findFiles(dir, true);
        for (int i = 0; i < files.length; i++) {
            String name = dir.toURI().relativize(files[i].toURI()).getPath();
            try {
                processEntry(name, readBytes(new FileInputStream(files[i])), files[i]);
            } catch (IOException e) {
                error("Error while reading " + files[i], e);
            }
        }
    }

    /**Processes every entry of a zip or jar file.
     */
    private void executeArchive(File file) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            ZipEntry [] entries = FileFinder.findFiles(zipFile);
            for (int i = 0; i < entries.length; i++) {
                if (! entries[i].isDirectory()) {
                    processEntry(entries[i].getName(), readBytes(zipFile.getInputStream(entries[i])), null);
                }
            }
        } catch (IOException e) {
            error("Error while reading archive " + file, e);
        } finally {
            try {
                if (zipFile != null)
                    zipFile.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Writes the enhanced form of a selected class, or an unchanged copy of anything else when the
     * image is to be preserved. A class that fails is reported and not written at all.
     *
     * @param name -- path of the entry relative to its source path segment, with '/' separators
     * @param content -- bytes of the entry
     * @param source -- the file read, or null for an archive entry
     */
    private void processEntry(String name, byte[] content, File source) throws IOException {
        byte[] result = null;
        // module-info, package-info and multi-release entries (META-INF/...) hold no class to
        // enhance; a '-' cannot occur in a class name.
        if (name.endsWith(".class") && name.indexOf('-') < 0) {
            String className = name.substring(0, name.length() - 6).replace('/', '.');
            if (isIncluded(className)) {
                try {
                    result = enhance(className, content);
                } catch (Throwable e) {
                    error("Class not enhanced: " + className + ": " + e.getMessage(), e);
                    return;
                }
            }
        }
        if (result != null) {
            write(name, result);
        } else if (params.isPreserveImage()) {
            File target = new File(destination, name);
            // Enhancing in place leaves the other files where they are.
            if (source == null || ! source.getCanonicalFile().equals(target.getCanonicalFile()))
                write(name, content);
        }
    }

    /**
     * Returns the enhanced bytes, or null for a class the metadata does not declare
     * persistence-capable or persistence-aware and for one that is enhanced already.
     */
    private byte[] enhance(String className, byte[] content) throws Exception {
        Class cls = cLoader.loadClass(className);
        JDOMetadata metadata = mp.getMetadata(cls);
        JDOClass jdoClass = (metadata == null) ? null : metadata.getRoot().findClassEntry(className);
        if (jdoClass == null)
            return null;

        JDOClassPersistenceModifier modifier = jdoClass.getPersistenceModifier();
        if (Class.forName(PERSISTENCE_CAPABLE_INTERFACE, false, cLoader).isAssignableFrom(cls)) {
            ctx.sendMessage(new DefaultToolMessage(ToolMessage.WARNING_MESSAGE, "Class is enhanced already, left unchanged: " + className));
            return null;
        }
        if (modifier == null || modifier == JDOClassPersistenceModifier.PERSISTENCE_CAPABLE) {
            byte[] result = enhancer.enhanceClass(params, content, true, cLoader, true, mp);
            capableClasses.add(className);
            ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "Enhanced persistence-capable class: " + className));
            return result;
        }
        if (modifier == JDOClassPersistenceModifier.PERSISTENCE_AWARE) {
            byte[] result = enhancer.enhanceClass(params, content, false, cLoader, true, mp);
            awareCount++;
            ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "Enhanced persistence-aware class: " + className));
            return result;
        }
        return null;
    }

    /**
     * Without filters every class is included. Otherwise a class must lie directly in one of the
     * packages or be one of the classes named.
     */
    private boolean isIncluded(String className) {
        if (params.getIncludePackages() == null && params.getIncludeClasses() == null)
            return true;
        int dot = className.lastIndexOf('.');
        String packageName = (dot < 0) ? "" : className.substring(0, dot);
        return Arrays.asList(params.getIncludePackagesSegments()).contains(packageName)
            || Arrays.asList(params.getIncludeClassesSegments()).contains(className);
    }

    /**
     * Loads and initialises each persistence-capable class written by this run from the
     * destination, which runs the JVM's verifier on it, and checks that it implements
     * PersistenceCapable.
     */
    private void testClasses() {
        ClassLoader testLoader = createClassLoader(new File[] {destination});

        for (int i = 0; i < capableClasses.size(); i++) {
            String className = (String) capableClasses.get(i);
            try {
                Class cls = Class.forName(className, true, testLoader);
                if (! Class.forName(PERSISTENCE_CAPABLE_INTERFACE, false, testLoader).isAssignableFrom(cls)) {
                    error("Enhanced class is not persistence-capable: " + className, null);
                } else {
                    ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "Tested persistence-capable class: " + className));
                }
            } catch (Throwable e) {
                error("Enhanced class could not be loaded: " + className + ": " + e, e);
            }
        }
    }

    private void write(String name, byte[] content) throws IOException {
        File target = new File(destination, name);
        target.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(target);
        try {
            out.write(content);
        } finally {
            out.close();
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtilities.copyBytes(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private void error(String text, Throwable e) {
        errorCount++;
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.ERROR_MESSAGE, text));
        if (e != null && params.isStackTrace()) {
            ctx.sendMessage(new DefaultToolMessage(ToolMessage.ERROR_MESSAGE, e, true));
        }
    }

    /**Creates a class loader over the given entries, then the source path and the class path.
     * The context's class loader is the parent if there is one.
     */
    private ClassLoader createClassLoader(File[] head) {
        List al = new ArrayList(Arrays.asList(head));
        al.addAll(Arrays.asList(params.getSourcePathSegmentsAsFile()));
        al.addAll(Arrays.asList(params.getClassPathSegmentsAsFile()));

        if (ctx.getClassLoader() != null) {
            return ClassLoaderFactory.createURLClassLoader(ctx.getClassLoader(), (File[]) al.toArray(new File[0]));
        }
        return ClassLoaderFactory.createURLClassLoader(this.getClass().getClassLoader(), (File[]) al.toArray(new File[0]));
    }

}
