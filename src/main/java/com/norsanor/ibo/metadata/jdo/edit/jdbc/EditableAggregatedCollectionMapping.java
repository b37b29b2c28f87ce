/*
 * Keeps an in-memory "aggregated-collection" mapping: result type, element type, order-by and a
 * list of EditableField entries. readFrom loads them from "ssibo" extensions of a JDOExtendable
 * after the base mapping has read its own values. writeTo writes the same keys back. The field
 * list is created lazily by ensureFields, so clear() can leave it null.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

import java.util.ArrayList;
import java.util.List;

public class EditableAggregatedCollectionMapping extends EditableMapping {
	
	
	private String resultType;
	
	
	private String elementType;
	
	
	private String orderBy;
	
	
	private List fields;
	
	
	public EditableAggregatedCollectionMapping() {
	    this(null);
	}


	public EditableAggregatedCollectionMapping(JDOExtendable jdoExtendable) {
	    super(jdoExtendable);
	}


	public void readFrom(JDOExtendable jdoExtendable) {
	    super.readFrom(jdoExtendable);
	    if (jdoExtendable == null) {
	        return;
	    }
        // Each string comes from the "ssibo" extension with the matching key, with null as the
        // default.
        resultType = readStringValue(
            jdoExtendable, "ssibo", "result-type", null);
        elementType = readStringValue(
            jdoExtendable, "ssibo", "element-type", null);
        orderBy = readStringValue(
            jdoExtendable, "ssibo", "order-by", null);
        ensureFields();
	    // Each "ssibo"/"field" extension becomes one EditableField, appended in the order the
	    // extendable returns them.
	    JDOExtension[] refExts = jdoExtendable.getExtensionList(
            "ssibo", "field");
	    for (int i = 0; i < refExts.length; i++) {
	    	fields.add(new EditableField(refExts[i]));
	    }
	}
	
	
	public void writeTo(JDOExtendable jdoExtendable) {
	    super.writeTo(jdoExtendable);
	    writeStringValue(
            jdoExtendable, "ssibo", "result-type", resultType);
	    writeStringValue(
            jdoExtendable, "ssibo", "element-type", elementType);
	    writeStringValue(
            jdoExtendable, "ssibo", "order-by", orderBy);
	    // Removing every existing field extension first means the target ends with exactly one
	    // extension per list entry, in list order. For example, two fields in memory give two
	    // extensions, whatever was there before.
	    jdoExtendable.removeExtensions("ssibo", "field");
	    ensureFields();
	    for (int i = 0; i < fields.size(); i++) {
	    	EditableField field = (EditableField) fields.get(i);
	    	JDOExtension refExt = jdoExtendable.addExtension("ssibo", "field");
	    	field.writeTo(refExt);
	    }
	}
	
	
    /**
     * Setting fields to null is harmless, because every accessor calls ensureFields before using
     * the list.
     */
    public void clear() {
        resultType = null;
        elementType = null;
        orderBy = null;
	    fields = null;
    }


    public String getMappingName() {
        return "aggregated-collection";
    }


	public void setResultType(String resultType) {
		this.resultType = resultType;
	}


	public String getResultType() {
		return resultType;
	}

	
	public void setElementType(String elementType) {
		this.elementType = elementType;
	}


	public String getElementType() {
		return elementType;
	}


	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}


	public String getOrderBy() {
		return orderBy;
	}

	
	private void ensureFields() {
	    if (fields == null) {
	        fields = new ArrayList();
	    }
	}
	
	
	/**
	 * toArray returns a new array, so reordering it leaves the list unchanged; the EditableField
	 * objects themselves are shared.
	 */
	public EditableField[] getFields() {
	    ensureFields();
	    return (EditableField[]) fields.toArray(new EditableField[fields.size()]);
	}

	
	/** 
	 * Adds a field, replacing an equal one if already present.
	 *
	 */
	public void addField(EditableField value) {
	    if (value == null) {
	        return;
	    }
	    ensureFields();
	    // The match uses equals; indexOf finds the first equal entry, and that entry is replaced
	    // in place, keeping its position.
	    if (fields.contains(value)) {
	        fields.set(fields.indexOf(value), value);
	    } else {
	        fields.add(value);
	    }
	}
	
	
	public void removeField(EditableField value) {
	    if (value == null) {
	        return;
	    }
	    ensureFields();
	    // A missing or null field is ignored. Otherwise List.remove drops the first equal entry.
	    if (!fields.contains(value)) {
	        return;
	    }
	    fields.remove(value);
	}
}
