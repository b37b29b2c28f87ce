/*
 * Describes a many-to-many relation: flags, table names, result and element types, ordering,
 * inverse settings, two lists of field references and an optional key mapping, all held in fields
 * and exchanged with a mapping extension. readFrom fills the fields from child extensions. writeTo
 * first lets the base class stamp the mapping name on the extension, then writes each field back,
 * replacing the reference and key-mapping children wholesale. clear restores the defaults readFrom
 * uses for absent values: false for flags and null for strings and the key mapping.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

import java.util.ArrayList;
import java.util.List;

/** Mapping that defines the relation as many-to-many,
 * resolved through source, lookup and destination tables
 * with source and destination references.
 */
public class EditableManyToManyMapping extends EditableMapping {
    private boolean allowNull, cascadeDelete;
    private String resultType, elementType;
    private String dbSourceTable, dbDestinationTable, dbLookupTable;
    /**
     * Raw lists of EditableFieldReference, created lazily by their getters.
     */
    private List sourceReferences, destinationReferences;
    private String orderBy; 
    private boolean m_reverseRelation;
    private String m_inverse;
    /**
     * Optional mapping for the key, stored under a key-mapping child; readFrom only rebuilds it
     * when it is a direct mapping.
     */
    private EditableMapping m_keyMapping;
    
    public EditableManyToManyMapping() {
        this(null);
    }

    public EditableManyToManyMapping(JDOExtendable jdoExtendable) {
        super(jdoExtendable);
    }
    
    @Override
    public void readFrom(JDOExtendable jdoExtendable) {
        // Base reading runs first; everything below applies only when an extension was given.
        super.readFrom(jdoExtendable);
        if (jdoExtendable != null) {
            // Flags absent from the extension read as false and strings as null.
            this.allowNull = this.readBooleanValue(
                    jdoExtendable, 
                    "ssibo", "allow-null", 
                    false);
            this.cascadeDelete = this.readBooleanValue(
                    jdoExtendable, 
                    "ssibo", "cascade-delete", 
                    false);
            this.m_inverse = this.readStringValue(
                    jdoExtendable, 
                    "ssibo", "inverse", 
                    null);
            this.m_reverseRelation = this.readBooleanValue(
                    jdoExtendable, 
                    "ssibo", "reverse-relation", 
                    false);
            
            this.dbSourceTable = this.readStringValue(
                    jdoExtendable, 
                    "ssibo", "src-table", 
                    null);
            this.dbLookupTable = this.readStringValue(
                    jdoExtendable, 
                    "ssibo", "lookup-table", 
                    null);
            this.dbDestinationTable = this.readStringValue(
                    jdoExtendable, 
                    "ssibo", "dst-table", 
                    null);
            this.resultType = this.readStringValue(
                    jdoExtendable, 
                    "ssibo", "result-type", 
                    null);
            this.elementType = this.readStringValue(
                    jdoExtendable, 
                    "ssibo", "element-type", 
                    null);
            this.orderBy = this.readStringValue(
                    jdoExtendable, 
                    "ssibo", "order-by", 
                    null);

            // Reference children are appended in extension order, source ones to the source list
            // and destination ones to the destination list.
            JDOExtension[] refExts = jdoExtendable.getExtensionList(
                    "ssibo", "src-reference");
            for (int i = 0; i < refExts.length; ++i) {
                this.getSourceReferences().add(new EditableFieldReference(refExts[i]));
            }

            refExts = jdoExtendable.getExtensionList(
                    "ssibo", "dst-reference");
            for (int i = 0; i < refExts.length; ++i) {
                this.getDestinationReferences().add(new EditableFieldReference(refExts[i]));
            }

            // Reset first, so any path below that does not build a direct mapping leaves the key
            // mapping unset.
            m_keyMapping = null;
            JDOExtension keyExt = jdoExtendable.getExtension(
                "ssibo", "key-mapping");

            if (keyExt != null)
            {
                // The key mapping is nested as key-mapping, then mapping, and the inner
                // extension's value names its kind; writeTo produces the same layout.
                JDOExtension mappingExt = 
                    keyExt.getExtension("ssibo", "mapping");

                if (mappingExt != null)
                {
                    String mappingName = mappingExt.getValue();
                    if (null != mappingName)
                    {
                        // Any exception thrown while building the mapping is caught here, and the
                        // key mapping stays null.
                        try
                        {
                            // only direct key mappings are supported
                            if (mappingName.equals("direct"))
                            {
                                EditableMapping m = new EditableDirectMapping(mappingExt);
                                if (null != m)
                                    m_keyMapping = m;
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
            else
                m_keyMapping = null;
        }
    }
    
    @Override
    public void writeTo(JDOExtendable jdoExtendable) {
        // The base writeTo sets the extension's value to "many-to-many", which
        // createEditableMapping later uses to pick this class.
        super.writeTo(jdoExtendable);
        
        // The final argument matches the false default used when the same flag is read.
        this.writeBooleanValue(
                jdoExtendable, 
                "ssibo", "allow-null", 
                this.allowNull, 
                false);
        this.writeBooleanValue(
                jdoExtendable, 
                "ssibo", "cascade-delete", 
                this.cascadeDelete, 
                false);
        
        this.writeStringValue(
                jdoExtendable, 
                "ssibo", "src-table", 
                this.dbSourceTable);
        this.writeStringValue(
                jdoExtendable, 
                "ssibo", "lookup-table", 
                this.dbLookupTable);
        this.writeStringValue(
                jdoExtendable, 
                "ssibo", "dst-table", 
                this.dbDestinationTable);
        this.writeStringValue(
                jdoExtendable, 
                "ssibo", "result-type", 
                this.resultType);
        this.writeStringValue(
                jdoExtendable, 
                "ssibo", "element-type", 
                this.elementType);
        this.writeStringValue(
                jdoExtendable, 
                "ssibo", "order-by", 
                this.orderBy);
        this.writeStringValue(
                jdoExtendable, 
                "ssibo", "inverse", 
                this.m_inverse);
        this.writeBooleanValue(
                jdoExtendable, 
                "ssibo", "reverse-relation", 
                this.m_reverseRelation, 
                false);
        
        // Old reference children are removed before the current list is written, so the extension
        // holds exactly the list's entries in list order; the cast requires each element to be an
        // EditableFieldReference.
        jdoExtendable.removeExtensions(
                "ssibo", "src-reference");
        List list = this.getSourceReferences();
        for (int i = 0; i < list.size(); ++i) {
            EditableFieldReference ref = (EditableFieldReference) list.get(i);
            JDOExtension refExt = jdoExtendable.addExtension(
                    "ssibo", "src-reference");

            ref.writeTo(refExt);
        }

        jdoExtendable.removeExtensions(
                "ssibo", "dst-reference");
        list = this.getDestinationReferences();
        for (int i = 0; i < list.size(); ++i) {
            EditableFieldReference ref = (EditableFieldReference) list.get(i);
            JDOExtension refExt = jdoExtendable.addExtension(
                    "ssibo", "dst-reference");

            ref.writeTo(refExt);
        }

        // Any previous key-mapping child is removed first; with no key mapping set none is
        // written, and readFrom reads that back as null.
        jdoExtendable.removeExtensions(
                "ssibo", "key-mapping");
        if (null != m_keyMapping)
        {
            JDOExtension keyMappingExt = 
                jdoExtendable.addExtension("ssibo", "key-mapping");

            // The mapping writes its own kind name into this inner extension, so a direct mapping
            // survives a write and read; a key mapping of another kind is written, but readFrom
            // returns null for it.
            JDOExtension mappingExt = 
                keyMappingExt.addExtension("ssibo", "mapping");

            m_keyMapping.writeTo(mappingExt);
        }

    }    
    @Override
    public void clear() {
        // Every field goes back to the value readFrom uses when the extension lacks it; the lists
        // are emptied rather than replaced, so callers holding them see the clearing.
        this.allowNull = false;
        this.cascadeDelete = false;
        
        this.dbSourceTable = null;
        this.dbLookupTable = null;
        this.dbDestinationTable = null;
        this.resultType = null;
        this.elementType = null;
        this.orderBy = null;
        this.getSourceReferences().clear();
        this.getDestinationReferences().clear();
        
        this.m_inverse = null;
        this.m_reverseRelation = false;
        this.m_keyMapping = null;
    }
    
    public String getMappingName() {
        // Must equal this class's key in the EditableMapping registry, or createEditableMapping
        // cannot rebuild it.
        return "many-to-many";
    }
    
    public void setAllowNull(boolean allowNull) {
        this.allowNull = allowNull;
    }
    
    public boolean isAllowNull() {
        return this.allowNull;
    }
    
    public void setCascadeDelete(boolean cascadeDelete) {
        this.cascadeDelete = cascadeDelete;
    }
    
    public boolean isCascadeDelete() {
        return this.cascadeDelete;
    }
    
    public void setDBSourceTable(String dbSourceTable) {
        this.dbSourceTable = dbSourceTable;
    }
    
    public String getDBSourceTable() {
        return this.dbSourceTable;
    }
    
    public void setDBLookupTable(String dbLookupTable) {
        this.dbLookupTable = dbLookupTable;
    }
    
    public String getDBLookupTable() {
        return this.dbLookupTable;
    }

    public void setDBDestinationTable(String dbDestinationTable) {
        this.dbDestinationTable = dbDestinationTable;
    }
    
    public String getDBDestinationTable() {
        return this.dbDestinationTable;
    }
    
    public void setResultType(String resultType) {
        this.resultType = resultType;
    }
    
    public String getResultType() {
        return this.resultType;
    }
    
    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public String getElementType() {
        return this.elementType;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
    
    public String getOrderBy() {
        return this.orderBy;
    }
    
    /**
     * The returned list is the live one: adding to it changes what writeTo emits.
     */
    public List getSourceReferences() {
        if (this.sourceReferences == null) {
            this.sourceReferences = new ArrayList();
        }

        return this.sourceReferences;
    }

    public List getDestinationReferences() {
        if (this.destinationReferences == null) {
            this.destinationReferences = new ArrayList();
        }

        return this.destinationReferences;
    }
    
    public void setReverseRelation(boolean reverseRelation) {
        m_reverseRelation = reverseRelation;
    }
    
    public boolean isReverseRelation() {
        return m_reverseRelation;
    }
    
    public void setInverse(String inverse) {
        m_inverse = inverse;
    }
    
    /**
     * Returns the stored inverse string, or null when it is unset.
     */
    public String isInverse() {
        return m_inverse;
    }

    public void setKeyMapping(EditableMapping keyMapping) {
        m_keyMapping = keyMapping;
    }
    
    public EditableMapping getKeyMapping() {
        return m_keyMapping;
    }
}
