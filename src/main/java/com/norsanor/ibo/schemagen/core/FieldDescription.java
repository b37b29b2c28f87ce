/*
 * Describes one database column as gathered from different sources: table and field names, JDBC
 * and database types, size limits, Java mapping data, nullability, cascade and primary-key status,
 * plus a validity flag and a notice text explaining a conflict. Identity is the field name alone,
 * so lists and sets treat two descriptions with the same name as one column;
 * TableStructureConnector relies on this when it merges field lists. The size setters also record
 * whether any size was given explicitly.
 */
package com.norsanor.ibo.schemagen.core;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SQLType;

import java.util.HashSet;
import java.util.Set;

public class FieldDescription implements Cloneable {

	/**
	 * Primary-key status codes stored in primaryKey. TableStructureConnector lets UNKNOWN adopt
	 * the other side's status and turns a NO/YES clash into INDIFFERENT.
	 */
	public static final int PRIMARY_KEY_STATUS_UNKNOWN = 0;
	public static final int PRIMARY_KEY_STATUS_NO = 1;
	public static final int PRIMARY_KEY_STATUS_YES = 2;
	public static final int PRIMARY_KEY_STATUS_INDIFFERENT = 3;
	public static final int PRIMARY_KEY_STATUS_CANDIDATE = 4;
	
	private String fieldName;
	private int jdbcType;
	private String databaseType;
	/**
	 * -1 means no value given. The merge in TableStructureConnector keeps the larger value, so any
	 * real size replaces -1.
	 */
	private int length = -1;
	private int precision = -1;
	private int scale = -1;
	private boolean valid = true;
	/**
	 * Set to true by setLength, setPrecision or setScale with a value other than -1, and never
	 * reset to false by any method here.
	 */
	private boolean specified = false;
	private String advanceNotice;
	
	private String format;
	private String tableName;
	
	private Boolean allowNull;
	private Boolean cascadeDelete;
	private int primaryKey;
	
	private boolean embedded;
	private boolean defaultFetchGroup;
	
	private String attributeName;
	private String javaType;
	private String literalPrefix;
	private String literalSuffix;
	
	private String defaultTableName;
	private String defaultSchemaName;

	/**
	 * Created lazily by getMultiTableKeys, so it stays null until that getter or the setter is
	 * called.
	 */
	private Set multiTableKeys;
	
	public FieldDescription(String defaultSchemaName, String defaultTableName,
				String fieldName, int primaryKey, String attributeName) {

		this.defaultSchemaName = defaultSchemaName;
		this.defaultTableName = defaultTableName;
		this.fieldName = fieldName;
		this.primaryKey = primaryKey;
		this.attributeName = attributeName;
	}

	/**
	 * Assigns the sizes directly rather than through the setters, so specified stays false even
	 * when length, precision or scale are not -1.
	 */
	public FieldDescription(String defaultSchemaName, String defaultTableName, 
				String fieldName, int primaryKey, String attributeName, String javaType,
				int jdbcType, int length, int precision, int scale) {

		this.defaultSchemaName = defaultSchemaName;	
		this.defaultTableName = defaultTableName;			
		this.fieldName = fieldName;
		this.primaryKey = primaryKey;
		this.attributeName = attributeName;
		this.javaType = javaType;
		this.jdbcType = jdbcType;
		this.length = length;
		this.precision = precision;
		this.scale = scale;
	}
	
	public void setFieldName(String newFieldName){
		fieldName = newFieldName;
	}
	public String getFieldName(){
		return fieldName;
	}
	public void setJavaType(String newJavaType){
		javaType = newJavaType;
	}
	public String getJavaType(){
		return javaType;
	}

	public void setJdbcType(int newJdbcType){
		jdbcType = newJdbcType;
	}
	public int getJdbcType(){
		return jdbcType;
	}
	
	public void setDatabaseType(String newDatabaseType){
		databaseType = newDatabaseType;
	}
	public String getDatabaseType(){
		return databaseType;
	}
	
	public void setPrimaryKey(int newPrimaryKey){
		primaryKey = newPrimaryKey;
	}
	public int getPrimaryKey(){
		return primaryKey;
	}
	/**
	 * Passing -1 stores -1 but leaves specified unchanged, so a field that was once specified
	 * stays specified.
	 */
	public void setLength(int newLength){
		length = newLength;
		if (length != -1){
			specified = true;
		}
	}
	public int getLength(){
		return length;
	}
	public void setPrecision(int newPrecision){ 
		precision = newPrecision;
		if (precision != -1){
			specified = true;
		}
	}
	public int getPrecision(){
		return precision;
	}
	public void setScale(int newScale){
		scale = newScale;
		if (scale != -1){
			specified = true;
		}
	}
	public int getScale(){
		return scale;
	}
	public void setValid(boolean newValid){
		valid = newValid;
	}
	public boolean isValid(){
		return valid;
	}
	public boolean isSpecified(){
		return specified;
	}
	public void setAdvanceNotice(String newAdvanceNotice){
		advanceNotice = newAdvanceNotice;
	}
	public String getAdvanceNotice(){
		return advanceNotice;
	}
	public void setFormat(String newFormat){
		format = newFormat;
	}
	public String getFormat(){
		return format;
	}
	public void setTableName(String newTableName){
		tableName = newTableName;
	}
	public String getTableName(){
		return tableName;
	}
	public void setAllowNull(Boolean newAllowNull){
		allowNull = newAllowNull;
	}
	public Boolean getAllowNull(){
		return allowNull;
	}
	public void setCascadeDelete(Boolean newCascadeDelete){
		cascadeDelete = newCascadeDelete;
	}
	public Boolean getCascadeDelete(){
		return cascadeDelete;
	}
	public void setEmbedded(boolean newEmbedded){
		embedded = newEmbedded;
	}
	public boolean isEmbedded(){
		return embedded;
	}
	public void setDefaultFetchGroup(boolean newDefaultFetchGroup){
		defaultFetchGroup = newDefaultFetchGroup;
	}
	public boolean isDefaultFetchGroup(){
		return defaultFetchGroup;
	}

	/**
	 * Only fieldName is compared, and the classes must match exactly, so a subclass instance never
	 * equals a FieldDescription. Two descriptions with null names are equal; a null name never
	 * equals a non-null one.
	 */
	public boolean equals(Object obj) {
		if(obj == null){
			return false;
		}else if(obj.getClass() == getClass()){
			FieldDescription that = (FieldDescription)obj;
			if(this.fieldName == null && that.fieldName == null){
				return true;
			}else if(this.fieldName == null){
				return false;
			}else if(that.fieldName == null){
				return false;
			}
			return that.getFieldName().equals(this.getFieldName());
		}
		return false;
	}
	
	/**
	 * Hashes fieldName alone, matching equals, with 0 for a null name.
	 */
	public int hashCode() {
		if(fieldName == null){
			return 0;
		}
		return fieldName.hashCode();
	}
	
	/**
	 * Object.clone copies fields shallowly, so the clone shares the same multiTableKeys set and
	 * other referenced objects with the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	public void setAttributeName(String newAttributeName){
		attributeName = newAttributeName;
	}
	
	public String getAttributeName(){
		return attributeName;
	}

	/**
	 * @param literalPrefix The literalPrefix to set.
	 */
	public void setLiteralPrefix(String literalPrefix) {
		this.literalPrefix = literalPrefix;
	}

	/**
	 * @return Returns the literalPrefix.
	 */
	public String getLiteralPrefix() {
		return literalPrefix;
	}

	/**
	 * @param literalSuffix The literalSuffix to set.
	 */
	public void setLiteralSuffix(String literalSuffix) {
		this.literalSuffix = literalSuffix;
	}

	/**
	 * @return Returns the literalSuffix.
	 */
	public String getLiteralSuffix() {
		return literalSuffix;
	}

	/**
	 * @return Returns the defaultTableName.
	 */
	public String getDefaultTableName() {
		return defaultTableName;
	}
	
	/**
	 * @return Returns the defaultSchemaName.
	 */
	public String getDefaultSchemaName() {
		return defaultSchemaName;
	}
	
	/**
	 * @param map set of multi table identifier
	 */
	public void setMultiTableKeys(HashSet map) {
		multiTableKeys = map;
	}
	
	/**
	 * @return Returns the multiTableKeys.
	 */
	public Set getMultiTableKeys() {
		// The created set is stored, so later calls return the same instance and additions to it
		// are kept.
		if (multiTableKeys == null) multiTableKeys = new HashSet();
		return multiTableKeys;
	}
    
	public String toString() {
        // Builds "attribute: table.field / dbType / sqlTypeName / format / precision / scale /
        // length", with jdbcType turned into a name by SQLType. Null strings print as "null", so
        // an unset entry reads, for example, "name: null.NAME / null / ... / -1 / -1 / -1".
        return new StringBuffer().append(attributeName).append(": ").
                                  append(tableName).
                                  append(".").
                                  append(fieldName).
                                  append(" / ").
                                  append(databaseType).
                                  append(" / ").
                                  append(SQLType.getSQLTypeName(jdbcType)).
                                  append(" / ").
                                  append(format).
                                  append(" / ").
                                  append(precision).
                                  append(" / ").
                                  append(scale).
                                  append(" / ").
                                  append(length).
                                  toString();
    }
}
