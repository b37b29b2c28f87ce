package com.norsanor.util;

import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class ClassPath {

    /** Creates new ClassPath with default classpath ("\\")
     */
    public ClassPath() {
        this(DEFAULT_CLASSPATH);
    }
    /** Creates new ClassPath with specified classpath
     * @param classpath the path to set for the ClassPath
     */
    public ClassPath(String classpath) {
        setClasspath(classpath);
    }
    /** Adds the specified string to the end of the current classpath
     * @param pathString the classpath to add
     * @return true if the classpath were correct, false otherwise
     */
    public boolean addToClasspath(String pathString) {
        boolean correctSyntax = true;
        //first template
        if(pathString.indexOf(File.pathSeparator) < 0 && new File(pathString).isDirectory()
                && !classpathVector.contains(new File(pathString))) { //make sure the classpath don't already contain the template pathString
            classpathVector.add(new File(pathString));
        }
        //and then the actual class path
        StringTokenizer st = new StringTokenizer(pathString,File.pathSeparator); //one for each new path specified
        while(st.hasMoreElements()) { //add each element to the classpath (not containing classpath already)
            String partPath = (String)st.nextElement();
            File partPathFile = new File(partPath);
            if(partPathFile.isDirectory()) {
                if(!classpathVector.contains(partPathFile)) { //make sure the classpath don't already contain this
                    classpathVector.add(partPathFile);
                }
                else {
                    if(DEBUG) System.err.println(partPath + " is already part of the classpath "+
                                                 "and is therefor not added to this classpath again...");
                }
            }
            else {
                if(DEBUG) System.err.println(partPath + " is not a directory and can therefor "+
                                             "not be added to this classpath...");
                correctSyntax = false;
            }
        }
        return correctSyntax;
    }
    /** Sets this classpath to the specified string
     * @param classpath the string containing the new classpath
     * @return the resulting classpath (if classpath contains files they are
     * excluded from the resulting classpath)
     */
    public String setClasspath(String classpath) {
        classpathVector.clear();

        StringTokenizer st = new StringTokenizer(classpath,File.pathSeparator); //one for each new path specified
        while(st.hasMoreElements()) { //add each element to the classpath (not containing classpath already)
            String partPath = (String)st.nextElement();
            File partPathFile = new File(partPath);
            if(partPathFile.isDirectory()) {
                if(!classpathVector.contains(partPathFile)) { //make sure the classpath don't already contain this
                    classpathVector.add(partPathFile);
                }
                else {
                    if(DEBUG) System.err.println(partPath + " is already part of the classpath "+
                                                 "and is therefor not added to this classpath again...");
                }
            }
            else {
                if(DEBUG) System.err.println(partPath + " is not a directory and can therefor "+
                                             "not be added to this classpath...");
            }
        }
        return dumpClasspath();
    }
    /**
     * Dumps the current classpath to a string.
     *
     * @return A string representing the current classpath.
     */
     public String dumpClasspath() {
        StringBuffer classpath = new StringBuffer();
        Enumeration e = classpathVector.elements();
        while(e.hasMoreElements()) {
            classpath.append(e.nextElement().toString());
            if(e.hasMoreElements()) classpath.append(File.pathSeparator);
        }
        return classpath.toString();
    }
    /** Finds and checks the existence of the classfile. The classfile name can contain
     * a packageprefix.
     * @param fileName the specific classfile to search for on the classpath
     * @return a file object if this classfile can be found on the classpath, null otherwise
     */
    public File findClassFile(String fileName) {
        //replace all . with file-separators
        String classFileName = fileName.replace('.',File.separatorChar);
        //must always end with .class to be classfile.
        classFileName += ".class";
        return findFile(classFileName);
    }
    /**
     * Find the specified file on the classpath and return its File object
     * @param fileName the name of the file to find.
     *
     * @return the file object for the found file, null if it is not found.
     */
    public File findFile(String fileName) {
        Enumeration e = classpathVector.elements();
        File checkedFile;
        File foundFile = null;
        while(e.hasMoreElements() && foundFile == null) {
            checkedFile = new File((File)e.nextElement(),fileName);
            if(checkedFile.exists() && checkedFile.isFile() && checkedFile.canRead())
                foundFile = checkedFile;
        }
        if(foundFile == null && DEBUG) System.err.println("ClassPath is unable to locate file: "+fileName);
        return foundFile;
    }

    protected Vector classpathVector = new Vector();
    private static boolean DEBUG = false;

    protected static final String DEFAULT_CLASSPATH = "\\";
}
