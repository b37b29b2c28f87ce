/*
 * Reads a project file through XMLStorage into a ProjectContext, filling imports, type mappings,
 * options and tables in that order. The storage is created on the first load and then reused. Each
 * loader reads one named child node of the root, and a missing value falls back to a default
 * instead of failing. Tables carry their own imports and field lists, which are read from their
 * nested nodes in the same way.
 */
package com.norsanor.ibo.classgen.io.xml;

import com.norsanor.ibo.classgen.ProjectContext;
import com.norsanor.ibo.classgen.db.DBToJavaTypeMappingDesc;
import com.norsanor.ibo.classgen.db.FieldDescEntry;
import com.norsanor.ibo.classgen.db.TableDescEntry;
import com.norsanor.ibo.classgen.gui.resources.GlobalStrings;
import com.norsanor.storage.Node;
import com.norsanor.storage.StorageException;
import com.norsanor.storage.XMLStorage;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class XMLProjectReader {

	
	private static final String XML_TYPE_MAPPING_TAG = "type-map";
	private static final String XML_OPTIONS_TAG = "options";
	private static final String XML_TABLE_TAG = "table";
	private static final String XML_IMPORT_TAG = "import";
	private static final String XML_FIELD_TAG = "field";
	private static final String XML_NAME_TAG = "name";
	private static final String XML_CLASS_TAG = "class";
	private static final String XML_CATALOG_TAG = "catalog";
	private static final String XML_SCHEMA_TAG = "schema";
	private static final String XML_PROPERTY_TAG = "property";
	private static final String XML_PRIMARY_KEY_TAG = "primary-key";
	private static final String XML_SQL_TYPE_TAG = "sql-type";
	private static final String XML_DEFAULT_PACKAGE_TAG = "default-package";
	private static final String XML_CONNECTION_ALIAS_TAG = "connection-alias";
	private static final String XML_RUN_CLASSGEN_TAG = "run";
	private static final String XML_DESTINATION_PATH_TAG = "destination-path";
	
	protected XMLStorage m_pXMLStorage = null; 
	
	public void init() throws StorageException {
		m_pXMLStorage = new XMLStorage();
	}
	
	/**
	 * When the storage returns no root node, the context is left unchanged; a failed load surfaces
	 * as StorageException.
	 */
	public void loadProjectContext(File file, ProjectContext projectContext) throws StorageException {
		if (m_pXMLStorage == null) {
			init();
		}
		Node root = m_pXMLStorage.load(file);
		List l = null;
		if (root != null) {
			l = new LinkedList();  
			loadImports(root, l);
			projectContext.setImportList(l);
			loadMappings(root, projectContext);
			loadOptions(root, projectContext);
			loadTables(root, projectContext);
		}
	}
	
	/**
	 * A destination path already set on the parameters is kept; the file's path fills it only when
	 * it is null or empty.
	 */
	private void loadOptions(Node root, ProjectContext projectContext) {
		Node optionNode = root.getChildNode(XML_OPTIONS_TAG);
		if (optionNode != null) {
			projectContext.setDefaultPackage(
				optionNode.getValue(
					XML_DEFAULT_PACKAGE_TAG,
					GlobalStrings.getString("text.default_package")
				)
			);
			projectContext.setConnectionName(
				optionNode.getValue(XML_CONNECTION_ALIAS_TAG, "")
			);
			// Boolean.valueOf gives true only for "true" in any case, so a missing or misspelt run
			// value turns running off.
			projectContext.setRun(
				Boolean.valueOf(optionNode.getValue(XML_RUN_CLASSGEN_TAG,"false"))
			);
			if (
				projectContext.getParameters().getDestinationPath() == null
				|| projectContext.getParameters().getDestinationPath().equals("")
			) {
				projectContext.getParameters().setDestinationPath(
					optionNode.getValue(XML_DESTINATION_PATH_TAG, "")
				);
			}
		}
	}
	
	/**
	 * A table with no field nodes yields an empty array rather than null, so callers can always
	 * iterate the result.
	 */
	private FieldDescEntry[] loadFields(Node root, ProjectContext projectContext) {
		Node[] fieldNodes = root.getChildNodes(XML_FIELD_TAG);
		if (fieldNodes == null) {
			fieldNodes = new Node[0];
		}
		FieldDescEntry[] entries = new FieldDescEntry[fieldNodes.length];
		for (int i = 0; i < fieldNodes.length; i++) {
			FieldDescEntry entry = new FieldDescEntry(
				fieldNodes[i].getValue(XML_NAME_TAG, "")
			);
			entry.setPrimaryKey(
				Boolean.valueOf(
					fieldNodes[i].getValue(XML_PRIMARY_KEY_TAG, "false")
				)
			);
			entry.setPropertyName(
				fieldNodes[i].getValue(XML_PROPERTY_TAG, "")
			);
			entry.setSQLType(fieldNodes[i].getValue(XML_SQL_TYPE_TAG, ""));
			entries[i] = entry;
		}
		return entries;
	}
	
	/**
	 * With no table nodes, the existing table list is left as it is. Otherwise the list is cleared
	 * and rebuilt, and nameless entries are reported as warnings and skipped, so a file with three
	 * tables, one of them nameless, gives two entries.
	 */
	private void loadTables(Node root, ProjectContext projectContext) {
		Node[] tableNodes = root.getChildNodes(XML_TABLE_TAG);
		if (tableNodes == null) {
			return;
		}
		if (projectContext.getTableDescList() == null) {
			projectContext.setTableDescList(new LinkedList());
		} else {
			projectContext.getTableDescList().clear();
		}
		for (int i = 0; i < tableNodes.length; i++) {
			List importList = new LinkedList();
			loadImports(tableNodes[i], importList);
			if (tableNodes[i].getValue("name", "").equals("")) {
				projectContext.printWarning(
					GlobalStrings.getMessage("error.wrong_configuration_file_table_entry")
				);
			} else {
				TableDescEntry entry = new TableDescEntry(
					tableNodes[i].getValue(XML_NAME_TAG, ""), 
					tableNodes[i].getValue(XML_CLASS_TAG, ""),
					tableNodes[i].getValue(XML_CATALOG_TAG, ""), 
					tableNodes[i].getValue(XML_SCHEMA_TAG, ""),
					importList,
					loadFields(tableNodes[i], projectContext), 
					projectContext
				);
				projectContext.getTableDescList().add(entry);
			}	
		}
	}
	
	/**
	 * Each key of the type-map node becomes a database type and its value the Java type. The list
	 * is replaced even when the node is missing, which leaves an empty mapping.
	 */
	private void loadMappings(Node root, ProjectContext projectContext) {
		List l = new LinkedList();
		Node mappingNode = root.getChildNode(XML_TYPE_MAPPING_TAG);
		if (mappingNode != null) {
			String[] keys = mappingNode.getKeys();
			for(int i = 0; i < keys.length; i++) {
				DBToJavaTypeMappingDesc desc = new DBToJavaTypeMappingDesc(
					keys[i],
					mappingNode.getValue(keys[i], "")
				);
				l.add(desc);
			}
		}
		projectContext.setTypeMappingList(l);
	}

	/**
	 * Only the keys of the import node are collected, in the order the storage returns them, and
	 * values are ignored. Both callers pass their own non-null list, so the returned reference is
	 * the list they gave.
	 */
	private List loadImports(Node root, List importList) {
		if (importList == null) {
			importList = new LinkedList();
		}
		Node importNode = root.getChildNode(XML_IMPORT_TAG);
		if (importNode != null) {
			String[] keys = importNode.getKeys();
			for (int i = 0; i < keys.length; i++) {
				importList.add(keys[i]);
			}
		}
		return importList;
	}

}
