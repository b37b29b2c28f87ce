/*
 * Builds the import objects that resolve type names in queries, through one eagerly created shared
 * instance. The default list holds the eight primitive types, java.lang.*, javax.jdo.*, and
 * finally the shared empty import for names given in full. Text declarations are parsed by
 * createImport(String), which makes a package import when the declaration holds a '*' and a
 * single-class import otherwise; createImports splits a semicolon-separated list and sends each
 * part through it.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.imports;

import com.norsanor.exception.ExceptionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class JavaImportFactory
{
	/**
	 * Private so that the single instance in the static field is the only factory.
	 */
	private JavaImportFactory()
	{
		List importDeclarations = new ArrayList();
		importDeclarations.add(createImport(byte.class));
		importDeclarations.add(createImport(short.class));
		importDeclarations.add(createImport(int.class));
		importDeclarations.add(createImport(long.class));
		importDeclarations.add(createImport(float.class));
		importDeclarations.add(createImport(double.class));
		importDeclarations.add(createImport(boolean.class));
		importDeclarations.add(createImport(char.class));
		importDeclarations.add(createImport("import java.lang.*"));
		importDeclarations.add(createImport("import javax.jdo.*"));
		importDeclarations.add(createImport());
		// The list is unmodifiable because every caller of getDefaultImportDeclarations receives
		// the same list.
		defaultJDOImports = Collections.unmodifiableList(importDeclarations);		
	}
	
	public static JavaImportFactory getInstance()
	{
		return instance;
	}
	
	/**
	 * 
	 * @param fullImportDeclarations - semicolon separated java import declarations 
	 * @return List	- list of java imports created according import declarations
	 */
	public List createImports(String fullImportDeclarations)
	{
		List imports = new ArrayList();
		
		// For example "import java.util.*; import java.sql.Date" gives a package import and a
		// single-class import, in that order; StringTokenizer skips empty tokens between
		// consecutive semicolons.
		StringTokenizer st = new StringTokenizer(fullImportDeclarations, ";");
		while (st.hasMoreTokens())
		{
			String fullImportDeclaration = st.nextToken();
			imports.add(createImport(fullImportDeclaration));
		}  
		
		return imports;
	}
	
	/**
	 * 
	 * @param fullImportDeclaration
	 * @return JavaImport - java import created according import declaration
	 */
	public JavaImport createImport(String fullImportDeclaration)
	{
		// Splits the trimmed declaration at its first space: the part before must be exactly
		// "import", and the trimmed rest is the imported name; a declaration with no space is
		// rejected.
		fullImportDeclaration = fullImportDeclaration.trim();
		
		int idx = fullImportDeclaration.indexOf(' ');

		String importDeclaration = fullImportDeclaration.substring(idx + 1).trim();
		
		if (idx == -1 || !"import".equals(fullImportDeclaration.substring(0, idx).trim()) || importDeclaration == null) 
		{
			throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3011]", 
				new StringBuffer()
					.append("invalid import declaration: ").append(fullImportDeclaration)
					.toString()
			);		
		}
		
		// The '*' check runs on the whole declaration, so "import java.lang.*" becomes a package
		// import for "java.lang.*".
		idx = fullImportDeclaration.indexOf('*');
		if (idx != -1)
		{
			return new PackageImport(importDeclaration);
		}
		else
		{
			return new FullQualifiedImport(importDeclaration);
		}
	}

	public JavaImport createImport(Class importedClass)
	{
		return new FullQualifiedImport(importedClass);
	}
	
	/**
	 * Returns the one shared EmptyImport rather than a new object.
	 */
	public JavaImport createImport()
	{
		return EMPTY_IMPORT;
	}
	
	public List getDefaultImportDeclarations()
	{
		return defaultJDOImports;
	}
	
	private List defaultJDOImports;
	
	/**
	 * Declared before instance, so it is already set when the constructor runs and adds it to the
	 * default list.
	 */
	private static final JavaImport EMPTY_IMPORT = new EmptyImport();
	
	private static final JavaImportFactory instance = new JavaImportFactory();
}
