package com.norsanor.util;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Describe the environment of a Java program execution. 
 * This is the starting point of a Java execution. This class manages information
 * for
 * <ul>
 * <li> JAR files that are relevant for the execution, and 
 * <li> execution info like the main class and a parent class loader
 * </ul>
 * From this information the <code>RuntimeEnvironment</code> can prepare 
 * <code>ClassLoader</code> objects and manage the execution of the Java code.
 */
public class RuntimeEnvironment {
	private File m_homePath;
	private String m_mainClassName;
	private List m_fileList;
	private ClassLoader m_parentClassLoader;
	
	public RuntimeEnvironment() {
		this(null);
	}
	
	public RuntimeEnvironment(String mainClassName) {
		// The home path is the current working directory, and relative file names added later are
		// resolved against it.
		this(System.getProperty("user.dir"), mainClassName);
	}
	
	public RuntimeEnvironment(String homePathName, String mainClassName) {
		this(new File(homePathName), mainClassName);
	}
	
	public RuntimeEnvironment(File homePath, String mainClassName) {
		m_homePath = homePath;
		m_mainClassName = mainClassName;
		m_fileList = new ArrayList();
		// By default the new class loader delegates to the loader that loaded this class.
		m_parentClassLoader = getClass().getClassLoader();
	}


	public File getHomePath() {
		return m_homePath;
	}

	public String getMainClassName() {
		return m_mainClassName;
	}

	public void addFile(String fileName) {
		addFile(new File(fileName));
	}

	public void addFile(File file) {
		// Relative paths are resolved against m_homePath, not the working directory. Duplicates
		// are ignored, so the order of first addition is kept.
		if ( ! file.isAbsolute() )
			file = new File(m_homePath, file.getPath());

		if ( ! m_fileList.contains(file) )
			m_fileList.add(file);
	}

	public void addArchives(String pathName) {
		addArchives(new File(pathName));
	}

	public void addArchives(File path) {
		if ( ! path.isAbsolute() )
			path = new File(m_homePath, path.getPath());
		 
		// The match is case sensitive, so ".JAR" files are skipped. A missing or unreadable
		// directory makes listFiles return null and adds nothing. The order of the listed files is
		// not specified.
		File [] files = path.listFiles(new ArchiveFilter());
		if ( files != null ) {
			for ( int i = 0; i < files.length; i++ ) {
				addFile(files[i]);		
			}
		}
	}
	 
	public File [] getFiles() {
		return (File []) m_fileList.toArray(new File [m_fileList.size()]);
	}

	public String [] getFileNames() {
		File [] files = getFiles();
		String [] fileNames = new String [files.length];
		for ( int i = 0; i < fileNames.length; i++ ) {
			fileNames[i] = files[i].getPath();
		}
		return fileNames;
	}
	
	public String getAllFileNames() {
		StringBuffer buf = new StringBuffer();
		String [] fileNames = getFileNames();
		for ( int i = 0; i < fileNames.length; i++ ) {		
			// The separator goes only between entries, never before the first or after the last.
			if ( i > 0 ) 
				buf.append(java.io.File.pathSeparator);
			buf.append(fileNames[i]);
		}

		return buf.toString();
	}
	
	public void setParentClassLoader(ClassLoader parentClassLoader) {
		m_parentClassLoader = parentClassLoader;
	}
	
	public ClassLoader getParentClassLoader() {
		return m_parentClassLoader;
	}
	
	public ClassLoader createClassLoader() {
		// Each call builds a loader from the files currently listed, so files added later are only
		// seen by later calls.
		return ClassLoaderFactory.createURLClassLoader(m_parentClassLoader, getFiles());
	}
	
	public Class loadMainClass() throws ClassNotFoundException {
		return createClassLoader().loadClass(m_mainClassName);
	}

	public void execute(String [] args) throws ClassNotFoundException, 
			NoSuchMethodException, 
			InvocationTargetException,
			IllegalAccessException {
		Class clazz = loadMainClass();
		 
		// getMethod finds only public methods, and invoking with a null target requires main to be
		// static.
		Method mainMethod = clazz.getMethod("main", String[].class);
		// args is wrapped in an Object array so the whole String array arrives as the single main
		// parameter.
		mainMethod.invoke(null, new Object [] { args });
	}
	
	public String toString() {
		String s = "";
		s += "homePath " + m_homePath + "\n";
		s += "mainClassName: " + m_mainClassName + "\n";
		s += "parentClassLoader: " + m_parentClassLoader + "\n";
		s += "files: "+ getAllFileNames();
		return s;
	}
	
	private class ArchiveFilter implements FileFilter {
		public boolean accept(File file) {
			return file.getPath().endsWith(".jar");
		}
	}
}
