package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.util.StringUtils;

/**
 * EditableSQLType.java
 *
 */

public class EditableSQLType extends EditableExtendable {

	/**
	 * The type name is held as the extension's own value, not as a separate ssibo entry.
	 */
	private String type;

	private Integer length;

	private Integer precision;

	private Integer scale;

	private String format;

	/**
	 * Default constructor.
	 *
	 */
	public EditableSQLType() {
		this(null);
	}

	/**
	 * Creates a new instance for given model.
	 *
	 * @param jdoExtendable The model.
	 */
	public EditableSQLType(JDOExtendable jdoExtendable) {
		super(jdoExtendable);
	}

	/**
	 * Reads the type from the extension's value, and length, precision, scale and format from its
	 * ssibo entries. A null model leaves every field unchanged. A model that is not a JDOExtension
	 * fails the cast.
	 */
	public void readFrom(JDOExtendable jdoExtendable) {
		super.readFrom(jdoExtendable);
		// --------------------------------------------------------------------
		if(jdoExtendable != null) {
			type = ((JDOExtension)jdoExtendable).getValue();

			length = readIntegerValue(jdoExtendable, "ssibo", "length", null);
			precision = readIntegerValue(jdoExtendable, "ssibo", "precision", null);
			scale = readIntegerValue(jdoExtendable, "ssibo", "scale", null);
			format = readStringValue(jdoExtendable, "ssibo", "format", null);
		}
	}

	public void writeTo(JDOExtendable jdoExtendable) {
		// An empty type is stored as null, so the extension never carries an empty string as its
		// value.
		if(!StringUtils.isEmpty(type)) {
			((JDOExtension)jdoExtendable).setValue(type);
		}
		else {
			((JDOExtension)jdoExtendable).setValue(null);
		}
		// --------------------------------------------------------------------
		writeIntegerValue(jdoExtendable, "ssibo", "length", length);
		writeIntegerValue(jdoExtendable, "ssibo", "precision", precision);
		writeIntegerValue(jdoExtendable, "ssibo", "scale", scale);
		writeStringValue(jdoExtendable, "ssibo", "format", format);
	}

	/**
	 * Resets the five fields declared here to null, so a later writeTo writes a null type.
	 */
	public void clear() {
		type = null;
		length = null;
		precision = null;
		scale = null;
		format = null;
	}

	/**
	 * Updates the format.
	 *
	 * @param value The new format.
	 */
	public void setFormat(String value) {
		format = value;
	}

	/**
	 * Returns the format.
	 *
	 * @return The format.
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * Updates the length.
	 *
	 * @param value The new length.
	 */
	public void setLength(Integer value) {
		length = value;
	}

	/**
	 * Returns the length.
	 *
	 * @return The length.
	 */
	public Integer getLength() {
		return length;
	}

	/**
	 * Updates the precision.
	 *
	 * @param value The new precision.
	 */
	public void setPrecision(Integer value) {
		precision = value;
	}

	/**
	 * Returns the precision.
	 *
	 * @return The precision.
	 */
	public Integer getPrecision() {
		return precision;
	}

	/**
	 * Updates the scale.
	 *
	 * @param value The new scale.
	 */
	public void setScale(Integer value) {
		scale = value;
	}

	/**
	 * Returns the scale.
	 *
	 * @return The scale.
	 */
	public Integer getScale() {
		return scale;
	}

	/**
	 * Updates the type.
	 *
	 * @param value The new type.
	 */
	public void setType(String value) {
		type = value;
	}

	/**
	 * Returns the type.
	 *
	 * @return The type.
	 */
	public String getType() {
		return type;
	}

}
