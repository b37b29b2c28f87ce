package com.norsanor.ibo.metadata.jdo.edit;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.EditableJDOMetadata;
import com.norsanor.ibo.metadata.jdo.JDOMetadataProvider;

import java.io.File;

/**
 * Interface to edit meta data for persistence capable classes in memory.
 * 
 */
public interface EditableMetadataProvider extends JDOMetadataProvider {

	/** 
	 * Creates new meta data, configured with the parameters given.
	 *  
	 * @param location
	 *                 the location of the meta data
	 * @param name
	 *                 the name of the meta data
	 * @return the new meta data instance
	 * @throws MetadataException
	 *                 thrown if an error occurs
	 */
	EditableJDOMetadata createMetadata(File location, String name) throws MetadataException;

	
	/** 
	 * Returns the meta data to manage the persistence capable class with a specified class
	 * name.
	 *
	 * @param location
	 *                 the location of the meta data
	 * @param className
	 *                 the class name of the persistence capable to manage with the returned
	 *                 meta data
	 * @return the meta data for the persistence capable with the given class name
	 * @throws MetadataException
	 *                 thrown if an error occurs
	 */
	EditableJDOMetadata getMetadataForClassName(File location, String className) throws MetadataException;
	

	/** 
	 * Returns the meta data to manage the persistence capable classes with a specified base
	 * name.
	 *
	 * @param location
	 *                 the location of the meta data
	 * @param baseName
	 *                 the base name of the meta data
	 * @return the meta data for the given base name
	 * @throws MetadataException
	 *                 thrown if an error occurs
	 */
	EditableJDOMetadata getMetadataForBaseName(File location, String baseName) throws MetadataException;
}
