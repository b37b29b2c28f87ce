package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

/**
 * EditableVirtualMapping.java
 *
 */

public class EditableVirtualMapping extends EditableDirectMapping {

	private String name;

	private String field;

	/**
	 * Name of a transfer operation kept only as text; transferOperation holds the one being
	 * edited.
	 */
	private String transferOpName;

	private EditableTransferOperation transferOperation;

	/**
	 * Default constructor.
	 *
	 */
	public EditableVirtualMapping() {
		this(null);
	}

	/**
	 * Creates a new instance for given model.
	 *
	 * @param jdoExtendable The model.
	 */
	public EditableVirtualMapping(JDOExtendable jdoExtendable) {
		super(jdoExtendable);
	}

	/**
	 * The transfer-operation key is read twice. It is read as a plain string into transferOpName,
	 * and as an extension that, if present, becomes the editable transferOperation. Without such
	 * an extension the previous transferOperation is kept.
	 */
	public void readFrom(JDOExtendable jdoExtendable) {
		super.readFrom(jdoExtendable);
		// --------------------------------------------------------------------
		if(jdoExtendable != null) {
			name = readStringValue(jdoExtendable, "ssibo", "name", null);
			field = readStringValue(jdoExtendable, "ssibo", "field", null);
			transferOpName = readStringValue(jdoExtendable, "ssibo", "transfer-operation", null);

			JDOExtension sqlExt = jdoExtendable.getExtension("ssibo", "transfer-operation");
			if(sqlExt != null) {
				transferOperation = new EditableTransferOperation(sqlExt);
			}
		}
	}

	public void writeTo(JDOExtendable jdoExtendable) {
		super.writeTo(jdoExtendable);
		// --------------------------------------------------------------------
		writeStringValue(jdoExtendable, "ssibo", "name", name);
		writeStringValue(jdoExtendable, "ssibo", "field", field);
		jdoExtendable.removeExtensions("ssibo", "transfer-operation");
		writeStringValue(jdoExtendable, "ssibo", "transfer-operation", transferOpName);

		// An editable operation writes into the transfer-operation extension that holds the name.
		// It is added only when no name was written.
		if(transferOperation != null) {
			JDOExtension sqlExt = jdoExtendable.getExtension("ssibo", "transfer-operation");
			if(sqlExt == null) {
				sqlExt = jdoExtendable.addExtension("ssibo", "transfer-operation");
			}
			transferOperation.writeTo(sqlExt);
		}
	}

	public void clear() {
		// The superclass fields are cleared first, then the four fields declared here.
		super.clear();
		name = null;
		field = null;
		transferOpName = null;
		transferOperation = null;
	}

	/**
	 * Returns the name.
	 *
	 * @return The name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the name of the field being mapped to.
	 *
	 * @return The name of the field being mapped to
	 */
	public String getField() {
		return field;
	}

	/**
	 * Returns the name of the transfer operation being not edited.
	 *
	 * @return The name of the transfer operation being not edited
	 */
	public String getTransferOpName() {
		return transferOpName;
	}

	/** Updates the name.
	 *
	 * @param value The new name
	 */
	public void setName(String value) {
		name = value;
	}

	/** Updates the name of the field being mapped to.
	 *
	 * @param value The new field name
	 */
	public void setField(String value) {
		field = value;
	}

	/** Updates the name of the transfer operation being not edited.
	 *
	 * @param value The new transfer operation name.
	 */
	public void setTransferOpName(String value) {
		transferOpName = value;
	}

	/**
	 * Updates the transfer operation being edited.
	 *
	 * @param value The new editable transfer operation.
	 */
	public void setTransferOperation(EditableTransferOperation value) {
		transferOperation = value;
	}

	/**
	 * Returns the transfer operation being edited.
	 *
	 * @return The editable transfer operation.
	 */
	public EditableTransferOperation getTransferOperation() {
		return transferOperation;
	}
}
