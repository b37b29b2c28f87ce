/*
 * Holds one key that links a source table and field to a destination table and field, with an
 * optional SQL type and a foreign-key flag, kept in "ssibo" extensions on a JDOExtendable.
 * readFrom fills these from src-table, src-field, dst-table, dst-field, a nested "sql-type"
 * extension and "foreign-key". writeTo writes them back, replacing the SQL type and foreign-key
 * extensions. EditableMultiTableKeyList creates one instance per "multi-table-key" extension.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.JDOMetadataUtils;

public class EditableMultiTableKey extends EditableExtendable {
    
	private String srcTable;
	private String srcField;	
	private String dstTable;
	private String dstField;
	
    private EditableSQLType sqlType;
	/**
	 * True only when set, or when the "foreign-key" extension reads as true.
	 */
	private boolean foreignKey;

    public EditableMultiTableKey() {
        this((JDOExtendable) null);
    }

    public EditableMultiTableKey(JDOExtendable dst) {
        super(dst);
    }

    public void readFrom(JDOExtendable src) {
        super.readFrom(src);
        if (src != null) {
            srcTable = readStringValue(src, "ssibo", "src-table", null);
            srcField = readStringValue(src, "ssibo", "src-field", null);
            dstTable = readStringValue(src, "ssibo", "dst-table", null);
            dstField = readStringValue(src, "ssibo", "dst-field", null);
            
            JDOExtension sqlExt = src.getExtension("ssibo", "sql-type");
    		if (sqlExt != null) {
    			this.sqlType = new EditableSQLType(sqlExt);
    		}
    		// false is passed as the default for a value that does not read as a boolean.
    		foreignKey = JDOMetadataUtils.readBooleanValue(src.getExtensionValue("ssibo", "foreign-key"), false);
        }
    }

    public void writeTo(JDOExtendable dst) {
    	writeStringValue(dst, "ssibo", "src-table", this.srcTable);
        writeStringValue(dst, "ssibo", "src-field", this.srcField);        
    	writeStringValue(dst, "ssibo", "dst-table", this.dstTable);
    	writeStringValue(dst, "ssibo", "dst-field", this.dstField);
    	
    	// Old SQL type extensions are removed first, so a null type leaves none behind and a set
    	// one is not doubled.
    	dst.removeExtensions("ssibo", "sql-type");
        if (sqlType != null) {
            JDOExtension sqlExt = dst.addExtension("ssibo", "sql-type");
            this.sqlType.writeTo(sqlExt);
        }
        // Only true is stored, as the string "true"; false is stored by removing the extension,
        // which readFrom then reads with its default of false.
        if (foreignKey) {
        	dst.setExtensionValue("ssibo", "foreign-key", new Boolean(foreignKey).toString());
        }else{
        	dst.removeExtensions("ssibo", "foreign-key");
        }
    }

    /**
     * Resets every field to its freshly constructed value, so a later writeTo removes the SQL type
     * and foreign-key extensions.
     */
    public void clear() {
    	this.srcTable = null;
    	this.srcField = null;
    	this.dstTable = null;
    	this.dstField = null;
        this.sqlType = null;
        this.foreignKey = false;
    }
    
    public void setSourceTable(String value){
    	srcTable = value;
    }
    
    public String getSourceTable(){
    	return srcTable;
    }
    
    public void setSourceField(String value){
    	srcField = value;
    }
    
    public String getSourceField(){
    	return srcField;
    }
    
    public void setDestinationTable(String value){
    	dstTable = value;
    }
    
    public String getDestinationTable(){
    	return dstTable;
    }
    
    public void setDestinationField(String value){
    	dstField = value;
    }
    
    public String getDestinationField(){
    	return dstField;
    }
    
    /**
     * A null type makes writeTo drop the "sql-type" extension.
     */
    public void setSQLType(EditableSQLType value) {
    	this.sqlType = value;
    }
    
    public EditableSQLType getSQLType() {
    	return this.sqlType;
    }
    
    public void setForeignKey(boolean value) {
    	this.foreignKey = value;
    }
    
    public boolean isForeignKey() {
    	return this.foreignKey;
    }
}
