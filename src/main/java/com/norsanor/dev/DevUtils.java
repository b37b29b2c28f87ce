package com.norsanor.dev;

import com.norsanor.io.FileUtilities;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Utilities for parsng and detecting java code elements.
 */
public final class DevUtils {
    /**
     * The standard extension for Java class files.
     */
    public static final String CLASS_FILE_EXTENSION = "class";
    /**
     * The standard extension for Java source files.
     */
    public static final String JAVA_FILE_EXTENSION = "java";
    /**
     * Package name components separator.
     */
    public static final String PACKAGE_SEPARATOR = ".";
    /**
     * Package name components separator.
     */
    public static final char PACKAGE_SEPARATOR_CHAR = '.';
    /**
     * Inner class name separator. 
     */
    public static final String INNER_CLASS_SEPARATOR = "$";
    /**
     * Inner class name separator. 
     */
    public static final char INNER_CLASS_SEPARATOR_CHAR = '$';
    
    /**
     * Extracts the simple class name from a fully qualified Java class name.
     * For example if you call the method for the java.net.URL you will get
     * <code>URL</code>.
     * @param fullClassName a fully qualified class name
     * @return simple class name
     */
    public static String extractClassName(String fullClassName) {
        // Takes the text after the last dot, e.g. "java.net.URL" gives "URL". A name without a
        // package comes back unchanged.
        if (hasPackage(fullClassName)) {
            return fullClassName.substring(fullClassName.lastIndexOf(PACKAGE_SEPARATOR) + 1);
        }
        else
            return fullClassName;
    }

    /**
     * Extracts a package name from a fully qualified class name.
     * If a class does not belong to any package the method returns null.
     * @param fullClassName
     * @return package name or null
     */
    public static String extractPackageName(String fullClassName) {
        // Takes the text before the last dot, e.g. "java.net.URL" gives "java.net".
        if (hasPackage(fullClassName))
            return fullClassName.substring(0, fullClassName.lastIndexOf(PACKAGE_SEPARATOR));
        else
            return null;
    }

    /**
     * Return true if a fully qualified class name contains a package name.
     * @param fullClassName
     * @return true if a package part is present
     */
    public static boolean hasPackage(String fullClassName) {
        // A dot at index 0 does not count, so ".Foo" is treated as having no package.
        return fullClassName.indexOf(PACKAGE_SEPARATOR) > 0;
    }
    
    /**
     * Returns the components of a package name. For example, if package name is
     * java.lang.util then result array will be [java, lang, util].
     * @param fullClassName
     * @return package path components
     */
    public static String[] getPath(String fullClassName) {
        // Splits on dots with no empty components, e.g. "a.b..c" gives [a, b, c]. The input is not
        // checked for being a legal name.
        List path = new ArrayList();
        StringTokenizer st = new StringTokenizer(fullClassName, PACKAGE_SEPARATOR);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.length() > 0)
                path.add(token);
        }
        
        return (String[]) path.toArray(new String[path.size()]);
    }

    /**
     * Determines if a class or any super-class implements an interface,
     * comparing by the interface's full name.
     */
    public static boolean implementsInterface(Class theClass, Class intf) {
        return implementsInterface(theClass, intf.getName());
    }       

    /**
     * Determines if a class or interface or any super-class implements an interface.
     * Interface-to-interface inheritance is not honoured.
     */    
    public static boolean implementsInterface(Class theClass, String fullIntfName) {
        // An interface is taken to implement itself when its own name matches.
        if (theClass.isInterface() && theClass.getName().equals(fullIntfName))
            return true;
        
        // Only interfaces declared directly on each class in the superclass chain are compared.
        // Super-interfaces of those interfaces are not visited.
        Class[] interfaces = theClass.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            if (fullIntfName.equals(interfaces[i].getName()))
                return true;
        }
        
        Class superclass = theClass.getSuperclass();
        if (superclass != null) {
            return implementsInterface(superclass, fullIntfName);
        }
        else
            return false;
    }
    
    /**
     * Creates an array type of 1 dimension.
     */
    public static Class createArrayType(Class elementType) {
        // A one-element array is built only to obtain its class; the instance is discarded.
        return Array.newInstance(elementType, 1).getClass();
    }
    
    /**
     * Creates an array type of a given dimension (greater than 1).
     */
    public static Class createArrayType(Class elementType, int dimension) {
        // Zero-length arrays at every level keep allocation minimal. A dimension of 0 makes
        // Array.newInstance throw IllegalArgumentException, and a dimension of 3 for String gives
        // String[][][].
        int[] dim = new int[dimension];
        return Array.newInstance(elementType, dim).getClass();
    }
    
    /**
     * Determines if this class is a subclass of specified superclass.
     */
    public static boolean extendsClass(Class theClass, Class superclass) {
        return extendsClass(theClass, superclass.getName());
    }
    
    /**
     * Determines if this class is a subclass of specified superclass.
     */
    public static boolean extendsClass(Class theClass, String fullSuperclassName) {
        // The search starts at the superclass, so a class never extends itself. Interfaces and
        // primitives have no superclass and give false.
        Class superclass = theClass.getSuperclass();
        while (superclass != null) {
            if (fullSuperclassName.equals(superclass.getName()))
                return true;
            superclass = superclass.getSuperclass();
        }
        return false;
    }
    
    /**
     * Returns true if this is a legal Java identifier.
     */
    public static boolean isJavaIdentifier(String identifier) {
        // Only the characters are checked, so keywords such as "class" pass. Null and empty
        // strings fail.
        if ((identifier == null) || (identifier.length() == 0))
            return false;
        
        for (int i = 0; i < identifier.length(); i++) {
            char ch = identifier.charAt(i);
            if (i == 0) {
                if (!Character.isJavaIdentifierStart(ch)) {
                    return false;
                }
            }
            else {
                if (!Character.isJavaIdentifierPart(ch)) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Checks if a string is a legal JAVA package name. Specify singleName=true
     * if you want to check just package component name.
     */
    public static boolean isJavaPackageName(String packageName, boolean singleName) {
        if (packageName == null)
            return false;
        
        // These checks run before tokenizing because StringTokenizer silently drops empty
        // components, e.g. "a..b" would otherwise split into two valid identifiers.
        if (packageName.startsWith(PACKAGE_SEPARATOR) || packageName.endsWith(PACKAGE_SEPARATOR))
            return false; // leading or traling period is not allowed
        if (packageName.indexOf("..") >= 0)
            return false; // dots may not go subsequently
        
        // With singleName, the whole string must be one identifier, so any dot makes it fail.
        if (singleName)
            return isJavaIdentifier(packageName);
        
        StringTokenizer st = new StringTokenizer(packageName, PACKAGE_SEPARATOR);
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            if (!isJavaIdentifier(tok))
                return false;
        }
        
        return true;
    }
    
    /**
     * A simple checking for JVM language conformance. The method is not reliable.
     */
    public static boolean isJavaClassName(String fullClassName) {
        // A name without a package only needs its simple name to be a legal identifier.
        String packageName = extractPackageName(fullClassName);
        if ((packageName != null) && !isJavaPackageName(packageName, false))
            return false;
        
        String className = extractClassName(fullClassName);
        return isJavaIdentifier(className);
    }

    /**
     * Determines if a path may be a java class. All files with .class
     * extension are considered to be java class files. This is not very reliable
     * test.
     * The file path is relative and is equal to package path plus java class name
     * plus .class extension. Examples:<br>
     * "test.class"<br>
     * "java/lang/String.class"
     * @param relFilePath a relative path to java class file
     * @return true or false    
     */
    public static boolean isJavaClassFileName(String relFilePath) {
        return convertToClassName(relFilePath) != null;
    }
    
    /**
     * Converts a relative path to java class file name to java class name.
     * Only paths to files with .class extension are always considered to be java class files.
     * The file path is relative and is equal to package path plus java class name
     * plus .class extension. Examples:<br>
     * "test.class"<br>
     * "java/lang/String.class"
     * @param relFilePath a relative path to java class file
     * @return Java class name or null if name is invalid
     */
    public static String convertToClassName(String relFilePath) {
        // Cuts off a trailing ".class", matched case-insensitively, so "java/lang/String.class"
        // gives "java.lang.String" and "Test.CLASS" gives "Test". A path that does not end with
        // it gives null.
        String ext = "." + DevUtils.CLASS_FILE_EXTENSION;
        int idx = relFilePath.length() - ext.length();
        if (idx < 0 || !relFilePath.regionMatches(true, idx, ext, 0, ext.length()))
            return null;
        
        String sPath = relFilePath.substring(0, idx);
        String cPath = FileUtilities.correctToSystemSeparator(sPath);
        String fcn = cPath.replace(File.separatorChar, '.');
        // Returns null if the dotted result is not a legal class name, e.g. for "1abc.class".
        return isJavaClassName(fcn) ? fcn : null;
    }
    
    /**
     * Returns true if a given full class name represents an innerclass.
     * The '$' symbol is used as inner class name separator.
     * If the symbol is not present then false is returned.
     * If the symbol is detected at the start or at the end then false is returned.
     */
    public static boolean isInnerClassName(String fullClassName) {
        // "Outer$Inner" is an inner class name. "$Outer" and "Outer$" are not, because the
        // separator must have text on both sides.
        int idx = fullClassName.indexOf(INNER_CLASS_SEPARATOR);
        return (idx > 0) && (idx < (fullClassName.length() - 1));
    }
    
    /**
     * Only static access is allowed. No instantiation is possible.
     */
    private DevUtils()    {
    }

}
