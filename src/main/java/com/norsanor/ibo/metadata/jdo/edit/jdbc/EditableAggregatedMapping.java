/*
 * Keeps an in-memory "aggregated" mapping: an element type, a list of EditableField entries, and a
 * persistence modifier. readFrom loads the element type and fields from "ssibo" extensions after
 * the base mapping reads its values. writeTo replaces the field extensions with the current list.
 * The list is created lazily by ensureFields. The persistence modifier is held only in memory:
 * readFrom, writeTo and clear do not touch it.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.FieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

import java.util.ArrayList;
import java.util.List;

public class EditableAggregatedMapping extends EditableMapping {
    
    
    private String elementType;
    
    
    private List fields; 
    
    
    /**
     * Starts null, so getPersistenceModifier returns null until setPersistenceModifier has been
     * called once.
     */
    private FieldPersistenceModifier persistenceModifier;


    public String getMappingName() {
        return "aggregated";
    }


    public EditableAggregatedMapping() {
	    this(null);
	}


	public EditableAggregatedMapping(JDOExtendable jdoExtendable) {
	    super(jdoExtendable);
	}


	public void readFrom(JDOExtendable jdoExtendable) {
	    super.readFrom(jdoExtendable);
	    if (jdoExtendable == null) {
	        return;
	    }
        elementType = readStringValue(
            jdoExtendable, "ssibo", "element-type", null);
        // The list is created if needed, then one EditableField is added per "ssibo"/"field"
        // extension, in order.
        ensureFields();
	    JDOExtension[] refExts = jdoExtendable.getExtensionList(
            "ssibo", "field");
	    for (int i = 0; i < refExts.length; i++) {
            fields.add(new EditableField(refExts[i]));
        }
	}
	
	
	public void writeTo(JDOExtendable jdoExtendable) {
	    super.writeTo(jdoExtendable);
	    writeStringValue(
            jdoExtendable, "ssibo", "element-type", elementType);
	    // Old field extensions are removed before the rewrite, so a list of three fields always
	    // yields exactly three extensions.
	    jdoExtendable.removeExtensions("ssibo", "field");
	    ensureFields();
	    for (int i = 0; i < fields.size(); i++) {
	    	EditableField field = (EditableField) fields.get(i);
	    	JDOExtension refExt = jdoExtendable.addExtension("ssibo", "field");
	    	field.writeTo(refExt);
	    }
	}
	
	
    /**
     * Resets only the element type and the field list.
     */
    public void clear() {
        elementType = null;
	    fields = null;
    }


	public void setElementType(String elementType) {
		this.elementType = elementType;
	}


	public String getElementType() {
		return elementType;
	}


	private void ensureFields() {
	    if (fields == null) {
	        fields = new ArrayList();
	    }
	}
	
	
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
	    // The first entry equal to the argument is overwritten at its index; otherwise the
	    // argument is appended at the end.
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
	    if (!fields.contains(value)) {
	        return;
	    }
	    fields.remove(value);
	}


	/** 
	 * Sets the persistence modifier. An unset modifier defaults to PERSISTENT; a null
	 * value keeps the current one.
	 *
	 */
	public void setPersistenceModifier(FieldPersistenceModifier value) {
	    // On a first call with null, the modifier becomes PERSISTENT. On a first call with
	    // TRANSIENT, it becomes PERSISTENT and is then overwritten with TRANSIENT. Later null
	    // calls leave the current value.
	    if (persistenceModifier == null) {
	        persistenceModifier = FieldPersistenceModifier.PERSISTENT;
	    }
	    if (value != null) {
	        persistenceModifier = value;
	    }
	}


	public FieldPersistenceModifier getPersistenceModifier() {
	    return persistenceModifier;
	}
}
