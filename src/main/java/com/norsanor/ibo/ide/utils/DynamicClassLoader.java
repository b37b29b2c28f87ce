package com.norsanor.ibo.ide.utils;

import com.norsanor.util.ClassPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Custom Class Loader for IBO Solutions application. Using for creating tool objects from user's classes nearby with compiler output.<br>
 * <b>CAUTION!</b>: <code>DynamicClassLoader</code> is intended especially for internal use in IBO Solutions specifically from within IDE.
 */
public class DynamicClassLoader extends ClassLoader {

    /**
     * List of class paths to search classes at.
     */
    protected ClassPath classpath;
    /**
     * Debug flag.
     */
    private boolean DEBUG = false;

    /**
     * Constructor initilizes default class path only.<br>
     * <code>DynamicClassLoader</code> is intended for use inside IBO Solutions only.
     */
    public DynamicClassLoader() {
        this(new ClassPath());
    }

    /**
     * Constructor initilizes <code>classpath</code> list.<br>
     * <code>DynamicClassLoader</code> is intended for use inside IBO Solutions only.
     * @param classpath is a list of class path to search classes with
     */
    public DynamicClassLoader(ClassPath classpath) {
        this.classpath = classpath;
    }

    /**
     * <code>loadClass</code> method loads a class based on the name and resolves it if desired.
     * The standard parent delegation is used first, then the custom classpath.
     * @param className the name of a class
     * @param resolveIt is flag whether resolve class if loaded
     * @return a loaded class or <code>null</code>
     * @see com.norsanor.ibo.ide.utils.DynamicClassLoader#loadClass(java.lang.String)
     */
    public synchronized Class loadClass(String className, boolean resolveIt) {
        try {
            if (DEBUG)
                System.out.println("loadClass: " + className + " resolveit: " + resolveIt);
            // super.loadClass asks the parent loader first and calls findClass below only when the
            // parent fails.
            Class theClass = super.loadClass(className, resolveIt);
            if (theClass == null && DEBUG)
                System.out.println("class is null");
            return theClass;
        }
        catch (Exception ex) {
            // Any Exception, including ClassNotFoundException, becomes a null result instead of
            // being thrown, so callers must check for null.
            if (DEBUG)
                ex.printStackTrace();
        }
        return null;
    }

    /**
     * Calls loadClass with resolveit false.
     * @param className the name of a class
     * @return a loaded class or <code>null</code>
     * @see com.norsanor.ibo.ide.utils.DynamicClassLoader#loadClass( String, boolean)
     */
    public Class loadClass(String className) {
        Class theClass = null;
        try {
            // ClassLoader.loadClass(String) calls the two-argument override above, so failures
            // already arrive here as null.
            theClass = super.loadClass(className);
        }
        catch (Exception ex) {
            if (DEBUG)
                ex.printStackTrace();
        }
        return theClass;
    }

    /**
     * The method should be run with synchronization of a loadClass method since <code>classpath</code> list is not guarded.
     * @param className name of a class to load
     * @return a found class
     * @throws java.lang.ClassNotFoundException if no class found
     */
    protected Class findClass(String className) throws ClassNotFoundException {
        if (DEBUG)
            System.out.println("findClass: " + className);
        // Only the custom classpath is searched here; no class file means ClassNotFoundException.
        File classfile = classpath.findClassFile(className);
        if (classfile == null)
            throw new ClassNotFoundException(className);
        Class Result = null;
        try {
            FileInputStream fin = new FileInputStream(classfile);
            // The whole file is read into one buffer sized by available(). An empty file is
            // treated as not found.
            byte buff[];
            try {
                int size = fin.available();
                if (size == 0)
                    throw new ClassNotFoundException(className);
                buff = new byte[size];
                fin.read(buff);
            } finally {
                fin.close();
            }
            // defineClass throws if className does not match the name recorded inside the class
            // file.
            Result = defineClass(className, buff, 0, buff.length);
        }
        catch (IOException exp) {
            // I/O failures are reported as ClassNotFoundException that carries only the I/O
            // message.
            throw new ClassNotFoundException(exp.getMessage());
        }
        if (DEBUG)
            System.out.println("class found: " + Result.getName());
        return Result;
    }

    /**
     * Method works as <code>ClassLoader.getResource</code> method. The method checks the system resources first
     * and then the custom classpath and looks for a resource in the path. If two resources with the same name are in the path, the first will be returned.
     * If no resource found the method returns <code>null</code>.
     * @param name name of a resource to find
     * @return a found resource or null
     */
    public URL getResource(String name) {
        try {
            if (DEBUG)
                System.out.println("getResource: " + name);
            // System resources win, so a resource of the same name on the JVM class path hides the
            // classpath copy.
            URL resurl = ClassLoader.getSystemResource(name);
            if (resurl != null)
                return resurl;
            try {
				// Anything thrown here other than MalformedURLException reaches the outer
				// Throwable handler and yields null.
				resurl = classpath.findFile(name).toURL();
			} catch (MalformedURLException e) {
				if (DEBUG) {
					e.printStackTrace();
				}
			}
            if (DEBUG)
                System.out.println("res url:" + resurl);
            return resurl;
        }
        catch (Throwable exp) {
            if (DEBUG)
                exp.printStackTrace();
        }
        return null;
    }

    public String toString() {
        // Returns the dumped search path, not the loader's identity.
        return classpath.dumpClasspath();
    }
}
