/*
 * Serialises a ProjectContext to an XML file in the generic format that XMLProjectReader reads
 * back. Every group is a "node" element named by its "name" attribute, and every value is an
 * "entry" element with "key" and "value" attributes. writeProject builds the DOM in a fixed order
 * (version, options, project imports, type map, then one node per table) and hands the document to
 * writeDocument. The DocumentBuilder is created once by init and reused for later writes.
 */
package com.norsanor.ibo.classgen.io.xml;

import com.norsanor.ibo.classgen.ProjectContext;
import com.norsanor.ibo.classgen.db.DBToJavaTypeMappingDesc;
import com.norsanor.ibo.classgen.db.FieldDescEntry;
import com.norsanor.ibo.classgen.db.TableDescEntry;
import com.norsanor.xml.DOMWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

public class XMLProjectWriter {

	/**
	 * Root and group elements share the tag "node" and differ only in their "name" attribute.
	 */
	private static final String XML_ROOT_TAG = "node";
	private static final String XML_NODE_TAG = "node";
	private static final String XML_ENTRY_TAG = "entry";
	private static final String XML_KEY_TAG = "key";
	private static final String XML_VALUE_TAG = "value";
	private static final String XML_VERSION_TAG = "version";
	private static final String XML_TYPE_MAPPING_TAG = "type-map";
	private static final String XML_OPTIONS_TAG = "options";
	private static final String XML_TABLE_TAG = "table";
	private static final String XML_IMPORT_TAG = "import";
	private static final String XML_FIELD_TAG = "field";
	private static final String XML_NAME_TAG = "name";
	private static final String XML_CLASS_TAG = "class";
	private static final String XML_CATALOG_TAG = "catalog";
	private static final String XML_SCHEMA_TAG = "schema";
	private static final String XML_FIELD_PATTERN_TAG = "field-pattern";
	private static final String XML_OBJECT_ID_TAG = "object-id";
	private static final String XML_PROPERTY_TAG = "property";
	private static final String XML_PRIMARY_KEY_TAG = "primary-key";
	private static final String XML_SQL_TYPE_TAG = "sql-type";
	private static final String XML_DEFAULT_PACKAGE_TAG = "default-package";
	private static final String XML_CONNECTION_ALIAS_TAG = "connection-alias";
	private static final String XML_RUN_CLASSGEN_TAG = "run";
	private static final String XML_DESTINATION_PATH_TAG = "destination-path";
	/**
	 * Written as the "version" entry; XMLProjectReader does not read it back.
	 */
	private static final String CURRENT_CLASSGEN_VERSION = "3.0";


	protected DocumentBuilder m_pDocumentBuilder = null;
	
	/**
	 * Returns false without rebuilding when a builder already exists, and true when it has just
	 * created one.
	 */
	public boolean init() 
	throws ParserConfigurationException, FactoryConfigurationError {
		if (m_pDocumentBuilder != null) {
			return false;
		}
		m_pDocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		return true;
	}
	
	public void writeProject(ProjectContext ctx) 
	throws IOException, ParserConfigurationException, FactoryConfigurationError {
		if (m_pDocumentBuilder == null) {
			init();
		}
		// The doctype names "node" as the root, with "storage.dtd" as system id and no public id.
		DocumentType type = m_pDocumentBuilder.getDOMImplementation().createDocumentType(
			XML_ROOT_TAG, null, "storage.dtd");
		Document doc = m_pDocumentBuilder.getDOMImplementation().createDocument(
			null, XML_ROOT_TAG, type
		);
		Element root = doc.getDocumentElement();
		root.setAttribute("name", "classgen");
		root.appendChild(createVersionElement(ctx, doc));
		root.appendChild(createOptionsElement(ctx, doc));
		root.appendChild(createImportElement(ctx.getImportList(), doc));
		root.appendChild(createTypeMappingElement(ctx, doc));
		// Objects in the table list that are not TableDescEntry are skipped without notice.
		Iterator it = ctx.getTableDescList().iterator();
		while (it.hasNext()) {
			Object o = it.next();
			if (o instanceof TableDescEntry) {
				root.appendChild(createTableElement((TableDescEntry)o, doc));
			}
		}
		writeDocument(ctx.getXMLFileName(), doc);
	}
	
	/**
	 * The stream is closed in the finally block even when DOMWriter throws, and an existing file
	 * of that name is overwritten.
	 */
	public void writeDocument(String fileName, Document doc) throws IOException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			DOMWriter domWriter = new DOMWriter(out);
			domWriter.write(doc);
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * Items of other types are skipped. The DB type becomes the entry key and the Java type its
	 * value, the pairing that loadMappings reads back.
	 */
	private Element createTypeMappingElement(ProjectContext ctx, Document doc) {
		Element typeMapElement = doc.createElement(XML_NODE_TAG);
		typeMapElement.setAttribute("name", XML_TYPE_MAPPING_TAG);
		Iterator it = ctx.getTypeMappingList().iterator();
		while (it.hasNext()) {
			Object o = it.next();
			if (o instanceof DBToJavaTypeMappingDesc) {
				DBToJavaTypeMappingDesc map = (DBToJavaTypeMappingDesc)o;
				Element mapping = doc.createElement(XML_ENTRY_TAG);
				mapping.setAttribute(XML_KEY_TAG, map.getDBType());
				mapping.setAttribute(XML_VALUE_TAG, map.getJavaType());
				typeMapElement.appendChild(mapping);
			}
		}
		return typeMapElement;
	}
	
	private Element createEntryElement(String key, String value, Document doc) {
		Element entryElement = doc.createElement(XML_ENTRY_TAG);
		entryElement.setAttribute(XML_KEY_TAG, key);
		entryElement.setAttribute(XML_VALUE_TAG, value);
		return entryElement;
	}
	
	private Element createFieldElement(FieldDescEntry field, Document doc) {
		Element fieldElement = doc.createElement(XML_NODE_TAG);
		fieldElement.setAttribute("name", XML_FIELD_TAG);
		fieldElement.appendChild(
			createEntryElement(XML_NAME_TAG, field.getFieldDescriptor().getName(), doc)
		);
		fieldElement.appendChild(
			createEntryElement(XML_PROPERTY_TAG, field.getPropertyName(), doc)
		);
		// Stored as "true" or "false", which the reader turns back into a flag with
		// Boolean.valueOf.
		fieldElement.appendChild(
			createEntryElement(
				XML_PRIMARY_KEY_TAG, 
				new Boolean(field.isPrimaryKey()).toString(), 
				doc
			)
		);
		fieldElement.appendChild(
			createEntryElement(
				XML_SQL_TYPE_TAG, 
				field.getSQLType(), 
				doc
			)
		);
		return fieldElement;
	}
	
	/**
	 * Catalog and schema are written only when non-empty. The reader then supplies "" for a
	 * missing one, so an absent value and an empty value read back the same.
	 */
	private Element createTableElement(TableDescEntry entry, Document doc) {
		Element tableElement = doc.createElement(XML_NODE_TAG);
		tableElement.setAttribute("name", XML_TABLE_TAG);
		tableElement.appendChild(createEntryElement(XML_NAME_TAG, entry.getTableDescriptor().getName(), doc));
		tableElement.appendChild(createEntryElement(XML_CLASS_TAG, entry.getClassName(), doc));
		String catalog = entry.getTableDescriptor().getCatalog();
		if (catalog != null && !catalog.equals("")) {
			tableElement.appendChild(createEntryElement(XML_CATALOG_TAG, catalog, doc));
		}
		String schema = entry.getTableDescriptor().getSchema();
		if (schema != null && !schema.equals("")) {
			tableElement.appendChild(createEntryElement(XML_SCHEMA_TAG, schema, doc));
		}
		// XMLProjectReader reads neither "field-pattern" nor "object-id", so these two entries do
		// not affect a reload.
		tableElement.appendChild(createEntryElement(XML_FIELD_PATTERN_TAG, entry.getFieldPattern(), doc));
		tableElement.appendChild(createEntryElement(XML_OBJECT_ID_TAG, entry.getObjectID(), doc));
		tableElement.appendChild(createImportElement(entry.getImportList(), doc));
		for (int i = 0; i < entry.getFieldDescEntries().length; i++) {
			tableElement.appendChild(createFieldElement(entry.getFieldDescEntries()[i], doc));
		}
		return tableElement;
	}

	/**
	 * Entries go in the order default package, connection alias, run flag, destination path. The
	 * reader looks each one up by key, so it does not depend on this order.
	 */
	private Element createOptionsElement(ProjectContext ctx, Document doc) {
		Element optionsElement = doc.createElement(XML_NODE_TAG);
		optionsElement.setAttribute("name", XML_OPTIONS_TAG);
		optionsElement.appendChild(
			createEntryElement(XML_DEFAULT_PACKAGE_TAG, ctx.getDefaultPackage(), doc)
		);
		optionsElement.appendChild(createConnectionAlias(ctx, doc));
		optionsElement.appendChild(createRunElement(ctx, doc));
		optionsElement.appendChild(createOutputPathElement(ctx, doc));
		return optionsElement;
	}
	
	/**
	 * Written as held in the parameters; on reload it is used only if the parameters have no path
	 * yet.
	 */
	private Element createOutputPathElement(ProjectContext ctx, Document doc) {
		return 
			createEntryElement(
				XML_DESTINATION_PATH_TAG, ctx.getParameters().getDestinationPath(), doc
		);
	}
	/**
	 * String.valueOf on the flag gives "true" or "false", the forms the reader's Boolean.valueOf
	 * accepts.
	 */
	private Element createRunElement(ProjectContext ctx, Document doc) {
		return 
			createEntryElement(
				XML_RUN_CLASSGEN_TAG, String.valueOf(ctx.isRun()), doc
		);
	}
	
	private Element createVersionElement(ProjectContext ctx, Document doc) {
		return createEntryElement(XML_VERSION_TAG, CURRENT_CLASSGEN_VERSION, doc);
	}

	private Element createConnectionAlias(ProjectContext ctx, Document doc) {
		return  
			createEntryElement(XML_CONNECTION_ALIAS_TAG, ctx.getConnectionName(), doc);
	}
	
	/**
	 * Each import becomes an entry with only a "key" attribute holding the item's string form,
	 * since the reader collects keys alone. An empty list still writes an empty import node, which
	 * reads back as an empty list.
	 */
	private Element createImportElement(List importList, Document doc) {
		Element importElement = doc.createElement(XML_NODE_TAG);
		importElement.setAttribute("name", XML_IMPORT_TAG);
		Element entryElement = null;
		Iterator it = importList.iterator();
		while (it.hasNext()) {
			entryElement = doc.createElement(XML_ENTRY_TAG);
			entryElement.setAttribute(XML_KEY_TAG, it.next().toString());
			importElement.appendChild(entryElement);
		}
		return importElement;
	}
	
}
