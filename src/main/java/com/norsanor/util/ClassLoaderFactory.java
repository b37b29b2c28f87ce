package com.norsanor.util;

import com.norsanor.io.FileUtilities;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class ClassLoaderFactory {

   /**
     * Create URLClassLoader given a classPath
     * The URLClassLoader is created with the class loader of this class as parent classloader
     *
     * @param classPath The classpath for the classes to be loaded
     * @return the created class loader
     */
    public static URLClassLoader createURLClassLoader(String classPath) {
        return createURLClassLoader(ClassLoaderFactory.class.getClassLoader(), classPath);
    }

    /**
     * Create URLClassLoader given a classPath
     * The URLClassLoader is created with the specified parent classloader
     *
     * @param parent Parent class loader for URLClassLoader
     * @param classPath The classpath for the classes to be loaded
     * @return the created class loader
     */
    public static URLClassLoader createURLClassLoader(ClassLoader parent, String classPath) {
        return new URLClassLoader(createURLs(classPath),parent);
    }

    /**
     * Create URLClassLoader given a list of paths
     * The URLClassLoader is created with the class loader of this class as parent classloader
     *
     * @param paths The array of paths to convert to URLs for a URLClassLoader
     * @return the created class loader
     */
    public static URLClassLoader createURLClassLoader(File[] paths) {
        return createURLClassLoader(ClassLoaderFactory.class.getClassLoader(), paths);
    }

    /**
     * Create URLClassLoader given an array of paths
     * The URLClassLoader is created with the specified parent classloader
     *
     * @param parent Parent class loader for URLClassLoader
     * @param paths The array of paths to convert to URLs for a URLClassLoader
     * @return the created class loader
     */
    public static URLClassLoader createURLClassLoader(ClassLoader parent, File[] paths) {
        return new URLClassLoader(createURLs(paths),parent);
    }

    /**
     * Create URL array
     *
     * @param classPath The class path to convert to URLs
     * @return the URLs of the class path entries
     */
    private static URL[] createURLs(String classPath) {
        File[] paths = FileUtilities.separateClassPath(classPath);
        return createURLs(paths);
    }

    /**
     * Create URL array
     *
     * @param paths The array of paths to convert to URLs
     * @return the URLs of the paths, null where a path is null
     */
    private static URL[] createURLs(File[] paths) {
        try {
            URL[] classURLs = new URL[paths.length];
            for(int i = 0; i < paths.length;++i) {
                if(paths[i] != null)
                    classURLs[i] = paths[i].toURL();
            }
            return classURLs;
        }
        catch(MalformedURLException ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }
}
