package com.norsanor.ibo.mapping.jdbc;

import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.jdbc.impl.ClassNameInheritanceClassProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Is part of the JDBCClassMapping descriptor. describes how an inheritance structure with an inheritance field looks like
 * the field specifies all sub class ids that map to the sub class mappings specified with this interface
 * ID Provider can be provided optionally
 * 
 *
 */
public class InheritanceDescriptor {
	
	private ClassMappingService cms;
	
	/**
	 * field name - get returns a default field name if not specified
	 */
	public String getFieldName() {
		// Without a set name, the inheritance column is called IBOXFCLASSTYPE.
		if (fieldName == null) return "IBOXFCLASSTYPE";
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	private String fieldName;

	/**
	 * the inheritance field lies in the table specified
	 * if no table name is set, the default table of the class mapping service is returned
	 * 
	 * @return the table name
	 */
	public String getTableName() {
		// When no table name was set, setClassMappingService must have been called first, or cms
		// is still null here.
		if (tableName == null) return cms.getDefaultTable();
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	private String tableName;

	/**
	 * add a sub class given the class and the value of the root inheritance table field
	 * 
	 * @param c class
	 * @param id Object as inheritance ID in the database, if null it is taken as the full qualified class name
	 * @see InheritanceDescriptor
	 */
	public void addSubClass(Class c, Object id) {
		// A null id becomes the fully qualified class name, e.g. class a.B is stored as "a.B".
		// Adding the same class again replaces its earlier id.
		if (id == null) id = c.getName();
		subClasses.put(c, id);
	}
	
	/**
	 * array of all sub class class
	 * 
	 * @return the sub classes
	 */
	public Class[] getSubClasses() {
		// Order follows the HashMap, not the order of addSubClass calls.
		return (Class[]) subClasses.keySet().toArray(new Class[0]);
	}
	
	/**
	 * map of all sub class to id descriptions. class as key, id of Object as value
	 * @return Map of subclasses to id Object
	 */
	public Map getSubClassDescriptions() {
		// Returns the backing map itself, so changes made through it change this descriptor.
		return subClasses;
	}

	/**
	 * give CMS reference (done internally by CMS)
	 * 
	 * @param cms
	 */
	public void setClassMappingService(ClassMappingService cms) {
		this.cms = cms;
	}
	
	
	public InheritanceClassProvider getInheritanceClassProvider() {
		return classProvider;
	}
	public void setInheritanceClassProvider(InheritanceClassProvider classProvider) {
		this.classProvider = classProvider;
	}
	
	private Map subClasses = new HashMap();

	// specialized methods which can be used to determine id per class

	private InheritanceClassProvider classProvider = new ClassNameInheritanceClassProvider();
}
