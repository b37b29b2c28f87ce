/*
 * Describes one database table chosen for class generation, together with the settings for its
 * generated class: class name, object ID type, column pattern, imports and column entries.
 * loadTableDescriptor reads the table metadata through the project's connection and binds any
 * preset column entries to their descriptors by loaded name. The lazy getters call it on demand.
 * Column entries, class name, object ID and pattern get defaults on first read when not set.
 * toString gives the table name, optionally with catalog and schema, and compareTo orders entries
 * by that text.
 */
package com.norsanor.ibo.classgen.db;

import com.norsanor.ibo.classgen.ProjectContext;
import com.norsanor.ibo.classgen.gui.resources.GlobalStrings;
import com.norsanor.jdbc.DatabaseHelper;
import com.norsanor.jdbc.FieldDescriptor;
import com.norsanor.jdbc.TableDescriptor;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class TableDescEntry implements Comparable {
    protected TableDescriptor m_pTableDescriptor;
    protected boolean m_bShowSource = false;

    public static final String STRING_DEFAULT_FIELD_PATTERN = "%";
    /**
     * Allowed object ID kinds; getObjectID defaults to the first.
     */
    public static final String[] ARRAY_STRING_OBJECT_ID_TYPES = new String[] {"datastore", "application", "nondurable"};


    protected String m_pFieldPattern = null;
    protected String m_pClassName = null;
    protected String m_pTableName = null;
    protected String m_pObjectID = null;
    protected List m_pImportList = new LinkedList();
    protected ProjectContext m_pProjectContext = null;
    /**
     * Either preset by a constructor or setter, or built by readFields from the table's columns on
     * first request.
     */
    protected FieldDescEntry[] m_pFieldDescEntries = null;
    /**
     * Catalog and schema from the class-generation configuration; they win over the connection
     * configuration unless both are empty.
     */
    private String catalogFromCGConfig;
    private String schemaFromCGConfig;

    /**
     * Starts with a ready descriptor; the table name stays null, so loadTableDescriptor cannot
     * reload it later.
     */
    public TableDescEntry(TableDescriptor desc, List defaultImportList, ProjectContext ctx) {
        m_pTableDescriptor = desc;
        m_pProjectContext = ctx;
        if( defaultImportList != null){
            m_pImportList.addAll(defaultImportList);
        }
    }

    /**
     * Starts from a table name and optional preset columns; metadata is loaded only when a getter
     * needs it.
     */
    public TableDescEntry(String tableName, List defaultImportList, FieldDescEntry[] entries, ProjectContext ctx) {
        m_pTableName = new String(tableName);
        m_pProjectContext = ctx;
        m_pFieldDescEntries = entries;
        if( defaultImportList != null){
            m_pImportList.addAll(defaultImportList);
        }
    }

    /**
     * Also fixes the class name, catalog and schema, and tries to load the metadata at once; a
     * failure shows only as the descriptor staying null.
     */
    public TableDescEntry(String tableName, String className, String catalogFromCGConfig, String schemaFromCGConfig, List defaultImportList, FieldDescEntry[] entries, ProjectContext ctx) {
        m_pTableName = new String(tableName);
        m_pProjectContext = ctx;
        m_pFieldDescEntries = entries;
        m_pClassName = className;
        this.catalogFromCGConfig = catalogFromCGConfig;
        this.schemaFromCGConfig = schemaFromCGConfig;
        loadTableDescriptor();
        if( defaultImportList != null){
            m_pImportList.addAll(defaultImportList);
        }
    }


    /** Setter for property bShowSource.
     * @param src New value of property bShowSource.
     *
     */
    public void setShowSource(boolean src){
        m_bShowSource = src;
    }

    /** Getter for property bShowSource.
     * @return Value of property bShowSource.
     *
     */
    public boolean isShowSource() {
        return m_bShowSource;
    }

    public boolean loadTableDescriptor(){
        if( m_pProjectContext == null || m_pTableName == null){
            return false;
        }
        // Without an open connection nothing is read and the entry stays unloaded, so later
        // getters try again.
        Connection conn = m_pProjectContext.getConnection();
        if( conn == null){
            return false;
        }
        
        
        String catalog = catalogFromCGConfig;
        String schema = schemaFromCGConfig;
        
        // The connection settings are used only when both configured values are empty; if just one
        // is set, the other is passed as given, possibly null.
        if((catalog == null || catalog.equals("")) && (schema == null || schema.equals(""))){
        	catalog = m_pProjectContext.getParameters().getConnectionConfiguration().getCatalogName();
        	schema = m_pProjectContext.getParameters().getConnectionConfiguration().getSchemaName();

        }
        try{
            m_pTableDescriptor = DatabaseHelper.getTable(conn.getMetaData(),
            		catalog,  // metadata catalog
            		schema,  // metadata schema
            		m_pTableName, // loaded table name
                                                            false);
            if( m_pTableDescriptor == null){
                return false;
            }
            // With no preset entries there is nothing to match; readFields then builds entries
            // on demand.
            if( m_pFieldDescEntries == null){
                return true;
            }
            for( int i = 0; i < m_pFieldDescEntries.length; i++){
                // Binds each preset entry to the column named by its loaded name, so that entry's
                // descriptor-based getters can work.
                m_pFieldDescEntries[i].m_pFieldDescriptor = m_pTableDescriptor.getField(m_pFieldDescEntries[i].getLoadedFieldName());
            }
            return true;
        }
        catch(SQLException e){
            // A failure is reported as warnings and gives false, leaving the descriptor as it was.
            m_pProjectContext.printWarning(GlobalStrings.getMessage("message.cant_read_table"));
            m_pProjectContext.printWarning(e.getMessage());
            if( m_pProjectContext.isDebug()){
                e.printStackTrace();
            }
        }
        return false;
    }

    /** Getter for property pTableDescriptor.
     * @return Value of property pTableDescriptor.
     *
     */
    public TableDescriptor getTableDescriptor() {
        return m_pTableDescriptor;
    }

    /**
     * Loads metadata if needed and returns null when that fails. With m_bShowSource set, the
     * result looks like "ORDERS (<catalog caption> SHOP, <schema caption> PUBLIC)", and the
     * catalog part is left out when the catalog is null.
     */
    public String toString(){
        if( m_pTableDescriptor == null){
            if( !loadTableDescriptor() ){
                return null;
            }
        }

        String catalogName = "";

        if( m_pTableDescriptor.getCatalog() != null){
            catalogName = (new StringBuffer()).append(GlobalStrings.getMessage("label.catalog.caption")).append(" ").append(m_pTableDescriptor.getCatalog()).append(", ").toString();
        }

        if( m_bShowSource){
            return (new StringBuffer()).append(m_pTableDescriptor.getName()).append(" ("). append(catalogName).append(GlobalStrings.getMessage("label.schema.caption")).append(" ").append(m_pTableDescriptor.getSchema()).append(")").toString();
        }
        return m_pTableDescriptor.getName();
    }

    public FieldDescEntry[] getFieldDescEntries(){
        if( m_pFieldDescEntries == null){
            readFields();
        }
        return m_pFieldDescEntries;
    }

    public void setFieldDescEntries(FieldDescEntry[] entries){
        m_pFieldDescEntries = entries;
    }

    /**
     * Builds one entry per column matching the field pattern, where the default "%" is the SQL
     * wildcard for any name. If getFields throws, a warning is printed and the entries stay null,
     * so the next getFieldDescEntries call tries again.
     */
    protected void readFields(){
        if( m_pTableDescriptor == null){
            if( !loadTableDescriptor() ){
                return ;
            }
        }
        try{
            FieldDescriptor[] fields = m_pTableDescriptor.getFields(getFieldPattern());
            m_pFieldDescEntries = new FieldDescEntry[fields.length];
            for( int i = 0; i < fields.length; i++){
                m_pFieldDescEntries[i] = new FieldDescEntry(fields[i]);
            }
        }
        catch(SQLException e){
            m_pProjectContext.printWarning(GlobalStrings.getMessage("message.cant_read_field"));
            m_pProjectContext.printWarning(e.getMessage());
            if( m_pProjectContext.isDebug()){
                e.printStackTrace();
            }
        }
        catch(Exception e){
            m_pProjectContext.printWarning(GlobalStrings.getMessage("message.cant_read_field"));
            m_pProjectContext.printWarning(e.getMessage());
            if( m_pProjectContext.isDebug()){
                e.printStackTrace();
            }
        }

    }

    /** Setter for property sFieldPattern.
     * @param pattern New value of property sFieldPattern.
     *
     */
    public void setFieldPattern(String pattern) {
        m_pFieldPattern = new String(pattern);
    }

    /** Getter for property sFieldPattern.
     * @return Value of property sFieldPattern.
     *
     */
    public String getFieldPattern() {
        // Stores the default so later reads return the same pattern.
        if( m_pFieldPattern == null){
            m_pFieldPattern = STRING_DEFAULT_FIELD_PATTERN;
        }
        return new String(m_pFieldPattern);
    }

    /** Setter for property sClassName.
     * @param name New value of property sClassName.
     *
     */
    public void setClassName(String name) {
        m_pClassName = new String(name);
    }

    /** Getter for property sClassName.
     * @return Value of property sClassName.
     *
     */
    public String getClassName() {
        // Even an explicitly set class name is not returned while the table cannot be loaded; the
        // result is then an empty string.
        if( m_pTableDescriptor == null){
            if( !loadTableDescriptor() ){
                return new String();
            }
        }
        // An empty or missing name is derived from the table's actual name and cached.
        if( m_pClassName == null || m_pClassName.equals("")){
            m_pClassName = constructClassNameFromTableName(m_pTableDescriptor.getName());
        }

        return new String(m_pClassName);
    }

    /** Setter for property sObjectID.
     * @param oid New value of property sObjectID.
     *
     */
    public void setObjectID(String oid) {
        m_pObjectID = new String(oid);
    }

    /** Getter for property sObjectID.
     * @return Value of property sObjectID.
     *
     */
    public String getObjectID() {
        if( m_pObjectID == null){
            m_pObjectID = "datastore";
        }
        return new String(m_pObjectID);
    }

    public static String constructClassNameFromTableName(String tableName){
        String className = new String(tableName);

        // "ORDER_ITEMS" becomes "Order_items"; an empty name makes substring throw.
        className = (new StringBuffer(className.substring(0, 1).toUpperCase())).append(className.substring(1, className.length()).toLowerCase()).toString();

        return className;
    }

    /**
     * toString is null when a table cannot be loaded, so such entries sort before all others, and
     * two of them compare equal.
     */
    public int compareTo(Object o) {
        String thisText = toString();
        String otherText = o.toString();
        if( thisText == null){
            return otherText == null ? 0 : -1;
        }
        if( otherText == null){
            return 1;
        }
        return thisText.compareTo(otherText);
    }

    /** Getter for property importList.
     * @return Value of property importList.
     *
     */
    public List getImportList() {
        // Returns the live list, so additions made by callers change this entry's imports.
        return m_pImportList;
    }


    /**
     * Null for entries built around a ready descriptor.
     */
    public String getLoadedTableName() {
        return m_pTableName;
    }

}
