package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.TypeCategories;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeUtils;
import com.norsanor.ibo.metadata.types.FieldTypeMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * This class represents a metadata for 1-1 association mappings in the JDBC environment.
 * <p/>
 */
public class OneToOneMappingMetadata extends ReferenceMappingMetadata {

    public static final String MAPPING_NAME = "one-to-one";

    public static final String EXT_ELEMENT_TYPE = "element-type";
    public static final String EXT_REFERENCE = "reference";

    private Class elementType;
    private List references;

    /**
     * Creates a mapping metadata for a class field
     */
    public OneToOneMappingMetadata(JDBCFieldMappingMetadata fieldMapping) throws MetadataException {
        super(fieldMapping);
        FieldTypeMetadata fieldType = fieldMapping.getTypeMetadata();

        //get type
        String elementTypeName = fieldType.getTypeName();
        // The element type is the declared field type, loaded through the provider after name
        // expansion.
        elementType = fieldMapping.getProvider().loadClass(RuntimeUtils.expandClassName(fieldMapping.getClassMappingMetadata(),elementTypeName));

        //create all references
        references = new ArrayList();
        createDefaultReferences(fieldMapping,elementType);
    }



    /**
     * Creates a mapping metadata for a class field from a JDO extension
     */
    public OneToOneMappingMetadata(JDBCFieldMappingMetadata fieldMapping,JDOExtension mappingExt) throws MetadataException {
        super(fieldMapping,mappingExt);

        FieldTypeMetadata fieldType = fieldMapping.getTypeMetadata();

        //get type
        String elementTypeName = mappingExt.getExtensionValue("ssibo",EXT_ELEMENT_TYPE);
        // An element-type extension takes precedence over the declared field type.
        if (elementTypeName != null) {
            elementType = fieldMapping.getProvider().loadClass(RuntimeUtils.expandClassName(fieldMapping.getClassMappingMetadata(),elementTypeName));
        } else {
            elementTypeName = fieldType.getTypeName();
            elementType = fieldMapping.getProvider().loadClass(RuntimeUtils.expandClassName(fieldMapping.getClassMappingMetadata(),elementTypeName));
        }

        //create all references
        references = new ArrayList();
        // The reverse flag from the superclass is passed to every reference, both declared and
        // default.
        JDOExtension [] refExts = mappingExt.getExtensionList("ssibo",EXT_REFERENCE);
        for (int i=0;i < refExts.length;i++) {
            references.add(new OneToOneReferenceMetadata(fieldMapping,elementType,refExts[i],isReverseRelation()));
        }

        // With no reference extensions, the default references are built, so the list is never
        // empty.
        if (references.size() == 0) {
            //create references in default manner
            createDefaultReferences(fieldMapping,elementType);
        }
    }

    /**
     * Returns name of mapping.
     * @return a mapping name.
     */
    public String getMappingName() {
        return MAPPING_NAME;
    }

    /**
     * Returns an element type
     * @return a collection element.
     */
    public Class getElementType() {
        return elementType;
    }

    /**
     * Returns all references for this mapping. If mapping is associated with container
     * (simple field) contains just one reference. If it is associated with collection
     * contains just one reference for one id field (no compound primary keys).
     *
     * @return a metadata for reference mapping.
     */
    public SimpleReferenceMetadata[] getReferenceMetadata() {
        return (SimpleReferenceMetadata[]) references.toArray(new SimpleReferenceMetadata[references.size()]);
    }

    /**
     * Tests if mapping is supported by this implementation.
     *
     * @param fieldMapping metadata for class model.
     * @return true if mapping is supported for this type of class model.
     */
    protected boolean isSupported(JDBCFieldMappingMetadata fieldMapping) {
        int typeCategory = fieldMapping.getTypeCategory();
        // Only these categories are accepted; they do not overlap with the one-to-many categories.
        if (typeCategory == TypeCategories.PC_CLASS || typeCategory == TypeCategories.NON_PC_CLASS) {
            return true;
        }
        return false;
    }

    private void createDefaultReferences(JDBCFieldMappingMetadata fieldMapping,Class _elementType) throws MetadataException {
        //get source key - find mapping - create default
        String [] keyFields = null;
        // Keys come from the referenced class for a forward relation and from the owning class for
        // a reverse one.
        ClassMappingMetadata cm = fieldMapping.getProvider().getClassMappingMetadata(_elementType);
        JDBCClassMappingMetadata cmJDBC = null;
        // If the element class has no JDBC mapping, cmJDBC stays null and the default "IBOXFID"
        // column is used. That null cmJDBC is still passed to correctPrimaryKeyFieldName below.
        if (cm instanceof JDBCClassMappingMetadata) {
            if (!isReverseRelation()) {
                cmJDBC = (JDBCClassMappingMetadata) cm;
            } else {
                cmJDBC = (JDBCClassMappingMetadata) fieldMapping.getClassMappingMetadata();
            }
            keyFields = cmJDBC.getKeyDBFieldNames();
        }

        if (keyFields == null || keyFields.length == 0) {
            //map to default key field
            keyFields = new String[] {"IBOXFID"};
        }

        // Each key column gives one reference, so a compound key gives several references.
        for (int i=0;i < keyFields.length;i++) {
            String fieldName = keyFields[i];
            //correct name - name of field in this class (parent) if it is reverse relation
            //if field is mapped then map it to the field
            references.add(new OneToOneReferenceMetadata(fieldMapping,_elementType,fieldName,isReverseRelation(),correctPrimaryKeyFieldName(cmJDBC,fieldName)));
        }
    }
}
