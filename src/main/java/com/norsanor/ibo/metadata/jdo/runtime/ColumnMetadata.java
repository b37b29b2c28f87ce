/*
 * Holds the settings of one mapped column: its name, target and target field, JDBC type, optional
 * SQL type code, length and scale, nullability, and default and insert values. It is built either
 * from a parsed JDOColumn or directly from explicit values. Values are exposed only through
 * getters and no setters exist, so an instance does not change after construction. Unset numeric
 * settings and nullability are kept as null rather than zero or false, so callers can tell "not
 * specified" apart from a real value.
 */
package com.norsanor.ibo.metadata.jdo.runtime;

import com.norsanor.ibo.metadata.jdo.JDOColumn;
import com.norsanor.ibo.metadata.jdo.JDOJDBCType;

public class ColumnMetadata implements IndexableMetadata {
    //=====================================================================
    // constructors
    //=====================================================================
    
    public ColumnMetadata(JDOColumn column) {
        this.name = column.getName();
        this.target = column.getTarget();
        this.targetField = column.getTargetField();
        this.jdbcType = column.getJdbcType();
        // The has-checks keep an unset SQL type, length or scale as null. Boxing the int getter
        // directly would turn an absent value into a number that looks the same as a real setting.
        if(column.hasSqlType())
            this.sqlType = new Integer(column.getSqlType());
        else
            this.sqlType = null;
        if(column.hasLength())
            this.length = new Integer(column.getLength());
        else
            this.length = null;
        if(column.hasScale())
            this.scale = new Integer(column.getScale());
        else
            this.scale = null;
        // Copied as a Boolean, so null means the column gave no nullability setting.
        this.allowsNull = column.getAllowsNull();
        this.defaultValue = column.getDefaultValue();
        this.insertValue = column.getInsertValue();
    }
    
    
    /**
     * Builds a column from explicit values without a JDOColumn. Pass null for any setting that is
     * not specified, including sqlType, length, scale and allowsNull; the getters then report it
     * as null.
     */
    public ColumnMetadata(String name, String target, String targetField, JDOJDBCType jdbcType, Integer sqlType,
            Integer length, Integer scale, Boolean allowsNull, String defaultValue, String insertValue) {
        this.name = name;
        this.target = target;
        this.targetField = targetField;
        this.jdbcType = jdbcType;
        this.sqlType = sqlType;
        this.length = length;
        this.scale = scale;
        this.allowsNull = allowsNull;
        this.defaultValue = defaultValue;
        this.insertValue = insertValue;
    }
    
    
    
    //=====================================================================
    // public instance methods
    //=====================================================================
    
    public String toString() {
        // Nulls print as "null". For example, a column named ID with only a length of 10 gives
        // "name: ID, target: null, targetField: null, jdbcType: null, sqlType: null, length: 10,
        // scale: null, allowsNull: null, defaultValue: null, insertValue: null".
        return new StringBuffer()
            .append("name: ").append(getName())
            .append(", target: ").append(getTarget())
            .append(", targetField: ").append(getTargetField())
            .append(", ").append("jdbcType: ").append(getJdbcType())
            .append(", sqlType: ").append(getSqlType()).append(", length: ").append(getLength())
            .append(", ").append("scale: ").append(getScale())
            .append(", allowsNull: ").append(getAllowsNull())
            .append(", defaultValue: ").append(getDefaultValue())
            .append(", ").append("insertValue: ").append(getInsertValue())
            .toString();
    }
    
    
    //=====================================================================
    // accessors
    //=====================================================================
    
    /**
     * Name of column.
     */
    public String getName() {
        return name;
    }
    
    
    /**
     * Target field name.  May be null.
     */
    public String getTarget() {
        return target;
    }
    
    /**
     * Reference target field name.  May be null.
     */
    public String getTargetField() {
        return targetField;
    }
    
    /**
     * JDBC type name.  May be null.
     */
    public JDOJDBCType getJdbcType() {
        return jdbcType;
    }
    
    /**
     * SQL type code.  May be null.
     */
    public Integer getSqlType() {
        return sqlType;
    }
    
    
    /**
     * SQL type length.  May be null.
     */
    public Integer getLength() {
        return length;
    }
    
    /**
     * SQL type scale.  May be null.
     */

    public Integer getScale() {
        return scale;
    }
    
    
    /**
     * Returns true if the column value may be null.  Returns null if not specified.
     */
    public Boolean getAllowsNull() {
        return allowsNull;
    }
    
    
    /**
     * Default column value.  May be null.
     */
    public String getDefaultValue() {
        return defaultValue;
    }
    
    
    /**
     * Insert column value.  Must be null in the case of a reference.
     */
    public String getInsertValue() {
        return insertValue;
    }
    

    
    
    //=====================================================================
    // instance variables
    //=====================================================================
    
    private String name;
    private String target;
    private String targetField;
    private JDOJDBCType jdbcType;
    /**
     * These use wrapper types rather than primitives so that null can stand for a setting that was
     * never given.
     */
    private Integer sqlType;
    private Integer length;
    private Integer scale;
    private Boolean allowsNull;
    private String defaultValue;
    private String insertValue;
    
    
}
