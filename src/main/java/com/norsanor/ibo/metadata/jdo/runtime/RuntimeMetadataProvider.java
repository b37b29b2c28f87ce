package com.norsanor.ibo.metadata.jdo.runtime;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOMetadata;
import com.norsanor.ibo.metadata.jdo.JDOMetadataProvider;

/**
 * Each lookup comes in two forms, one taking a name and one taking a Class object.
 */
public interface RuntimeMetadataProvider extends JDOMetadataProvider
{

	/**
	 * Loads a class by name.
	 * 
	 * @param className
	 *            The class name.
	 * @return The class.
	 * @throws MetadataException
	 */
	public Class loadClass(final String className) throws MetadataException;

	/**
	 * Loads a JDO metadata file given a base name (or resource name).
	 * 
	 * @param baseName
	 *            The base name.
	 * @return The metadata.
	 * @throws MetadataException
	 */
	public JDOMetadata getMetadata(final String baseName) throws MetadataException;

	/**
	 * Loads the JDO metadata for a class.
	 * 
	 * @param theClass
	 *            The class.
	 * @return The metadata.
	 * @throws MetadataException
	 */
	public JDOMetadata getMetadata(final Class theClass) throws MetadataException;

	/**
	 * Checks whether a class is persistence capable.
	 * 
	 * @param className
	 *            The class name.
	 * @return Persistence capable or not.
	 * @throws MetadataException
	 */
	public boolean isClassPersistenceCapable(String className) throws MetadataException;

	/**
	 * Checks whether a class is persistence capable.
	 * 
	 * @param theClass
	 *            The class.
	 * @return Persistence capable or not.
	 * @throws MetadataException
	 */
	public boolean isClassPersistenceCapable(Class theClass) throws MetadataException;

	/**
	 * Returns the class mapping metadata for a class name.
	 * 
	 * @param className
	 *            The class name.
	 * @return The class mapping metadata.
	 * @throws MetadataException
	 */
	public ClassMappingMetadata getClassMappingMetadata(String className) throws MetadataException;

	/**
	 * Returns the class mapping metadata for a class.
	 * 
	 * @param theClass
	 *            The class.
	 * @return The class mapping metadata.
	 * @throws MetadataException
	 */
	public ClassMappingMetadata getClassMappingMetadata(Class theClass) throws MetadataException;

	/**
	 * @param classLoader
	 *            The classloader.
	 */
	public abstract void setClassLoader(final ClassLoader classLoader);

	/**
	 * @return The classloader.
	 */
	public abstract ClassLoader getClassLoader();
}
