/*
 * Wraps a JDOColumn so every setter writes through to it at once and then fires a property-change
 * event. The event carries the value read before the write and the new value. writeTo copies all
 * ten attributes from the wrapped column onto another column. EditableColumnList uses it to refill
 * a container with fresh entries.
 */
package com.norsanor.ibo.metadata.jdo.edit;

import com.norsanor.ibo.metadata.jdo.JDOColumn;
import com.norsanor.ibo.metadata.jdo.JDOJDBCType;

public class EditableJDOColumn extends EditableObject {
	private JDOColumn jdoColumn;
	public EditableJDOColumn(JDOColumn jdoColumn) {
		this.jdoColumn = jdoColumn;
	}
	public void setName(String name) {
		// The old value must be read before the write, or the event would report the new value
		// twice.
		String oldValue = getName();
		jdoColumn.setName(name);
		firePropertyChange("name", oldValue, name);
	}
	public String getName() {
		return jdoColumn.getName();
	}
	public void setTarget(String target) {
		String oldValue = getTarget();
		jdoColumn.setTarget(target);
		firePropertyChange("target", oldValue, target);
	}
	public String getTarget() {
		return jdoColumn.getTarget();
	}
	public void setTargetField(String targetField) {
		String oldValue = getTargetField();
		jdoColumn.setTargetField(targetField);
		firePropertyChange("targetField", oldValue, targetField);
	}
	public String getTargetField() {
		return jdoColumn.getTargetField();
	}
	public void setJdbcType(JDOJDBCType jdbcType) {
		JDOJDBCType oldValue = getJdbcType();
		jdoColumn.setJdbcType(jdbcType);
		firePropertyChange("jdbcType", oldValue, jdbcType);
	}
	public JDOJDBCType getJdbcType() {
		// Returns null when no JDBC type is set, so an unset type is told apart from a set one.
		if (jdoColumn.hasJdbcType()) {
			return jdoColumn.getJdbcType();
		}
		return null;
	}
	public void setSqlType(int sqlType) {
		int oldValue = getSqlType();
		jdoColumn.setSqlType(sqlType);
		// The int values are boxed to Integer because the event takes objects. For example, going
		// from length 10 to 20 fires Integer 10 to Integer 20.
		firePropertyChange("sqlType", new Integer(oldValue), new Integer(sqlType));
	}
	public int getSqlType() {
		return jdoColumn.getSqlType();
	}
	public void setLength(int length) {
		int oldValue = getLength();
		jdoColumn.setLength(length);
		firePropertyChange("length", new Integer(oldValue), new Integer(length));
	}
	public int getLength() {
		return jdoColumn.getLength();
	}
	public void setScale(int scale) {
		int oldValue = getScale();
		jdoColumn.setScale(scale);
		firePropertyChange("scale", new Integer(oldValue), new Integer(scale));
	}
	public int getScale() {
		return jdoColumn.getScale();
	}
	public void setAllowsNull(Boolean allowsNull) {
		Boolean oldValue = getAllowsNull();
		jdoColumn.setAllowsNull(allowsNull);
		firePropertyChange("allowsNull", oldValue, allowsNull);
	}
	public Boolean getAllowsNull() {
		return jdoColumn.getAllowsNull();
	}
	public void setDefaultValue(String defaultValue) {
		String oldValue = getDefaultValue();
		jdoColumn.setDefaultValue(defaultValue);
		firePropertyChange("defaultValue", oldValue, defaultValue);
	}
	public String getDefaultValue() {
		return jdoColumn.getDefaultValue();
	}
	public void setInsertValue(String insertValue) {
		String oldValue = getInsertValue();
		jdoColumn.setInsertValue(insertValue);
		firePropertyChange("insertValue", oldValue, insertValue);
	}
	public String getInsertValue() {
		return jdoColumn.getInsertValue();
	}
	/**
	 * Reads from the wrapped column, not from any local state. Every setter edit is already there,
	 * because setters write through.
	 */
	public void writeTo(JDOColumn jdoObj) {
		jdoObj.setName(jdoColumn.getName());
		jdoObj.setTarget(jdoColumn.getTarget());
		jdoObj.setTargetField(jdoColumn.getTargetField());
		jdoObj.setJdbcType(jdoColumn.getJdbcType());
		jdoObj.setSqlType(jdoColumn.getSqlType());
		jdoObj.setLength(jdoColumn.getLength());
		jdoObj.setScale(jdoColumn.getScale());
		jdoObj.setAllowsNull(jdoColumn.getAllowsNull());
		jdoObj.setDefaultValue(jdoColumn.getDefaultValue());
		jdoObj.setInsertValue(jdoColumn.getInsertValue());
	}
}
