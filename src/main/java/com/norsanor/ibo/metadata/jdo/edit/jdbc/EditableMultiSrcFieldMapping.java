/*
 * Edits a mapping named "multi-src-field" that ties a list of EditableField entries and an
 * optional exchange operation to one persistent field, stored as "ssibo" extensions on a
 * JDOExtendable. readFrom collects the exchange-operation name, one EditableField per "field"
 * extension, and an EditableExchangeOperation2 built over the same exchange-operation extension.
 * writeTo removes those extensions and rebuilds them from the current state. The field list is
 * created lazily by ensureFields, and every method that touches it calls that first. The
 * persistence modifier is held only in memory and is neither read nor written here.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.FieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

import java.util.ArrayList;
import java.util.List;

public class EditableMultiSrcFieldMapping extends EditableMapping {
    
	private String exchangeOpName;
    private List fields;
    private FieldPersistenceModifier persistenceModifier;
    private EditableExchangeOperation2 exchangeOperation;

    public String getMappingName() {
        return "multi-src-field";
    }

    public EditableMultiSrcFieldMapping() {
        this((JDOExtendable) null);
    }

    public EditableMultiSrcFieldMapping(JDOExtendable src) {
        super(src);
    }

    public void readFrom(JDOExtendable src) {
        super.readFrom(src);        
        if (src != null) {        	
        	exchangeOpName = readStringValue(src, "ssibo", "exchange-operation", null);        		
        	
        	// Fields read here are appended to whatever the list already holds, in the order of
        	// the "field" extensions.
        	ensureFields();
            JDOExtension[] refExts = src.getExtensionList("ssibo", "field");
            for (int i = 0; i < refExts.length; i++) {
            	fields.add(new EditableField(refExts[i]));
            }
            
            // The operation object is built over the same "exchange-operation" extension the name
            // was read from.
            JDOExtension sqlExt = src.getExtension("ssibo", "exchange-operation");	
    		if (sqlExt != null) {
    			this.exchangeOperation = new EditableExchangeOperation2(sqlExt);
    		}            
        }
    }

    public void writeTo(JDOExtendable dst) {
        super.writeTo(dst);

        // Old values are removed first, so the lookup in the operation step below finds only what
        // this call wrote.
        dst.removeExtensions("ssibo", "exchange-operation");
        writeStringValue(dst, "ssibo", "exchange-operation", this.exchangeOpName);
                
        // Each field then becomes a fresh "field" extension, in list order.
        dst.removeExtensions("ssibo", "field");
        ensureFields();
        for (int i = 0; i < fields.size(); i++) {
        	EditableField field = (EditableField)fields.get(i);
        	JDOExtension refExt = dst.addExtension("ssibo", "field");
            field.writeTo(refExt);
        }
        
        // The operation is written into the extension that holds the name, added if no name was
        // written.
        if (exchangeOperation != null) {
            JDOExtension sqlExt = dst.getExtension("ssibo", "exchange-operation");
            if (sqlExt == null) {
                sqlExt = dst.addExtension("ssibo", "exchange-operation");
            }
            this.exchangeOperation.writeTo(sqlExt);
        }
    }

    /**
     * Setting the list to null is enough, since ensureFields recreates an empty one on next use;
     * the persistence modifier is left as it is.
     */
    public void clear() {
        this.fields = null;
        this.exchangeOpName = null;
        this.exchangeOperation = null;
    }

    private void ensureFields() {
        if (fields == null) {
            fields = new ArrayList();
        }
    }

    public EditableField[] getFields() {
        ensureFields();
        // Returns a new array, so changing it does not change the mapping; use addField and
        // removeField for that.
        return (EditableField[]) fields.toArray(new EditableField[fields.size()]);
    }

    public void addField(EditableField value) {
        if (value == null) {
            return;
        }
        ensureFields();
        // contains and indexOf use equals, so an equal entry is replaced at its position and this
        // method never adds a duplicate.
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
        // Only the first entry equal to the value is removed; an absent value changes nothing.
        if (!fields.contains(value)) {
            return;
        }
        fields.remove(value);
    }

    /**
     * Passing null keeps the current modifier, or sets PERSISTENT if none was set yet;
     * getPersistenceModifier returns null until this is first called.
     */
    public void setPersistenceModifier(FieldPersistenceModifier value) {
        if (persistenceModifier == null) {
            persistenceModifier = FieldPersistenceModifier.PERSISTENT;
        }
        if (value != null) {
            this.persistenceModifier = value;
        }
    }

    public FieldPersistenceModifier getPersistenceModifier() {
        return persistenceModifier;
    }

    public void setExchangeOperation(EditableExchangeOperation2 value) {
        this.exchangeOperation = value;
    }
    
    public EditableExchangeOperation2 getExchangeOperationOperation() {
        return exchangeOperation;
    }
}
