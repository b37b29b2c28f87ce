package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.dev.DevUtils;
import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.TypeCategories;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeUtils;
import com.norsanor.ibo.metadata.types.FieldTypeMetadata;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p/>
 * This class represents a metadata for 1-M association mappings in the JDBC environment.
 * <p/>
 */
public class OneToManyMappingMetadata extends ReferenceMappingMetadata {

    public static final String MAPPING_NAME = "one-to-many";

    public static final String EXT_RESULT_TYPE = "result-type";
    public static final String EXT_ELEMENT_TYPE = "element-type";
    public static final String EXT_REFERENCE = "reference";
    public static final String EXT_KEY_MAPPING = "key-mapping";
    public static final String EXT_MAPPING = "mapping";

    private Class resultType;
    private Class elementType;
    private List references;
    private MappingMetadata keyMapping;

    /**
     * Creates a mapping metadata for a class field
     */
    public OneToManyMappingMetadata(JDBCFieldMappingMetadata fieldMapping) throws MetadataException {
        super(fieldMapping);

        FieldTypeMetadata fieldType = fieldMapping.getTypeMetadata();

        //get type
        String resultTypeName = fieldType.getTypeName();
        // The declared type name is expanded against the owning class mapping and then loaded
        // through the provider.
        Class simpleResultType = fieldMapping.getProvider().loadClass(RuntimeUtils.expandClassName(fieldMapping.getClassMappingMetadata(),resultTypeName));

        //if result is interface - establish convention
        if (simpleResultType.isInterface()) {
            // An interface result type is replaced by a concrete class: Set subtypes get HashSet,
            // other collections get ArrayList, maps get HashMap. An interface that is none of
            // these keeps its own type through the fallback below.
            if (fieldMapping.isCollection()) {
                if (DevUtils.implementsInterface(simpleResultType,Set.class)) {
                    resultType = HashSet.class;
                } else {
                    resultType = ArrayList.class;
                }
            } else if (fieldMapping.isMap()) {
                resultType = HashMap.class;
            }
        }
        // Array metadata overrides any interface choice above: the result becomes the array class
        // of the simple type, e.g. Order gives Order[].
        if (fieldMapping.getArrayMetadata() != null) {
            resultType = Array.newInstance(simpleResultType,0).getClass();
        }

        // A concrete declared type, or an unrecognised interface, is used as is.
        if (resultType == null) {
            resultType = simpleResultType;
        }

        if (elementType == null) {
            elementType = detectElementType(fieldMapping);
        }

        //create all references
        references = new ArrayList();
        // With no extension, references always come from the owning class's key columns.
        createDefaultReferences(fieldMapping,elementType);

        // A key mapping exists only when one is declared through an extension.
        keyMapping = null;
    }



    /**
     * Creates a mapping metadata for a class field from a JDO extension
     */
    public OneToManyMappingMetadata(JDBCFieldMappingMetadata fieldMapping,JDOExtension mappingExt) throws MetadataException {
        super(fieldMapping,mappingExt);

        FieldTypeMetadata fieldType = fieldMapping.getTypeMetadata();

        //get type
        String resultTypeName = mappingExt.getExtensionValue("ssibo",EXT_RESULT_TYPE);
        // A result-type extension takes precedence over the declared field type.
        if (resultTypeName == null) {
            resultTypeName = fieldType.getTypeName();
        }
        Class simpleResultType = fieldMapping.getProvider().loadClass(RuntimeUtils.expandClassName(fieldMapping.getClassMappingMetadata(),resultTypeName));

        //if result is interface - establish convention
        if (simpleResultType.isInterface()) {
            if (fieldMapping.isCollection()) {
                if (DevUtils.implementsInterface(simpleResultType,Set.class)) {
                    resultType = HashSet.class;
                } else {
                    resultType = ArrayList.class;
                }
            } else if (fieldMapping.isMap()) {
                resultType = HashMap.class;
            }
        }
        if (fieldMapping.getArrayMetadata() != null) {
            resultType = Array.newInstance(simpleResultType,0).getClass();
        }

        if (resultType == null) {
            resultType = simpleResultType;
        }


        //get element type
        String elementTypeName = mappingExt.getExtensionValue("ssibo",EXT_ELEMENT_TYPE);
        // An element-type extension takes precedence over detection; detection runs only when no
        // extension gives a type.
        if (elementTypeName != null) {
            elementType = fieldMapping.getProvider().loadClass(RuntimeUtils.expandClassName(fieldMapping.getClassMappingMetadata(),elementTypeName));
        }

        if (elementType == null) {
            elementType = detectElementType(fieldMapping);
        }

        //create all references
        references = new ArrayList();
        // Each reference extension becomes one reference. If none is given, the default references
        // are built, so the list is never left empty.
        JDOExtension [] refExts = mappingExt.getExtensionList("ssibo",EXT_REFERENCE);
        for (int i=0;i < refExts.length;i++) {
            references.add(new OneToManyReferenceMetadata(fieldMapping,elementType,refExts[i]));
        }

        if (references.size() == 0) {
            //create references in default manner
            createDefaultReferences(fieldMapping,elementType);
        }

        //get key mapping
        JDOExtension keyExt = mappingExt.getExtension("ssibo",EXT_KEY_MAPPING);
        // A key mapping is built only for a nested mapping whose value is exactly "direct". Any
        // other value, or no nested mapping, leaves keyMapping null.
        if (keyExt != null) {
            JDOExtension keyExt2 = keyExt.getExtension("ssibo",EXT_MAPPING);
            if (keyExt2 != null) {
                String mappingName = keyExt2.getValue();
                if (mappingName != null && mappingName.equals("direct")) {
                    createDirectMapping(fieldMapping,keyExt2);
                }
            }

        } else {
            keyMapping = null;
        }
    }

    private void createDirectMapping(JDBCFieldMappingMetadata fieldMapping, JDOExtension mappingExt) throws MetadataException {
        // Without an element type no key mapping is created, and keyMapping stays null.
        if (elementType == null) {
            return;
        }

        // The key column belongs to the element class mapping and is named by that class's naming
        // rule.
        JDBCClassMappingMetadata classMapping = (JDBCClassMappingMetadata) fieldMapping.getProvider().getClassMappingMetadata(elementType);
        NamingRule namingRule = classMapping.getNamingRule();

        String dbTableName = JDBCUtils.getRealValue(classMapping,mappingExt.getExtensionValue("ssibo", "table-name"));

        String dbFieldName = mappingExt.getExtensionValue("ssibo", "field-name");

        if (dbFieldName == null) {
            // The default column is the owning table, the field name and "_KEY", run through the
            // naming rule. With PackageNamingRule, table "COM_X_ORDER" and field "lines" give
            // "COM_X_ORDER_LINES_KEY".
            dbFieldName = namingRule.createDBFieldName(((JDBCClassMappingMetadata)fieldMapping.getClassMappingMetadata()).getDBTableName() + "_" + fieldMapping.getFieldName() + "_KEY");
        }

        SQLTypeMetadata sqlType;
        JDOExtension sqlExt = mappingExt.getExtension("ssibo","sql-type");

        // Without a sql-type extension a default SQLTypeMetadata is used.
        if (sqlExt != null) {
            sqlType = new SQLTypeMetadata(sqlExt);
        } else {
            sqlType = new SQLTypeMetadata();
        }

        keyMapping = new HiddenMappingMetadata(classMapping,dbTableName,dbFieldName,sqlType,null);
    }

    /**
     * Returns name of mapping.
     * @return a mapping name.
     */
    public String getMappingName() {
        return MAPPING_NAME;
    }

    /**
     * Returns a mapped field type
     * @return a field type.
     */
    public Class getResultType() {
        return resultType;
    }

    /**
     * Returns an element type of collection or Map.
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
     * Gets a mapping for a key fields. Mapping is read if mapping was explicitly
     * defined. Detection of keys was not implemented. Different key types
     * require different mapping.
     *
     * @return a MappingMetadata object.
     */
    public MappingMetadata getKeyMapping() {
        return keyMapping;
    }


    /**
     * Tests if mapping is supported by this implementation.
     *
     * @param fieldMapping metadata for class model.
     * @return true if mapping is supported for this type of class model.
     */
    protected boolean isSupported(JDBCFieldMappingMetadata fieldMapping) {
        int typeCategory = fieldMapping.getTypeCategory();
        // These category values do not overlap with the ones accepted by OneToOneMappingMetadata.
        if (typeCategory == TypeCategories.PC_CLASS_ARRAY || typeCategory == TypeCategories.NON_PC_CLASS_ARRAY
                || typeCategory == TypeCategories.COLLECTION || typeCategory == TypeCategories.MAP) {
            return true;
        }
        return false;
    }

    /**
     * Keys come from the owning (1) side class, not from the element class. Each key column gives
     * one reference, so a compound key gives several.
     */
    private void createDefaultReferences(JDBCFieldMappingMetadata fieldMapping,Class _elementType) throws MetadataException {
        //get source key - find mapping - create default
        String [] keyFields = null;

        JDBCClassMappingMetadata cmJDBC = (JDBCClassMappingMetadata) fieldMapping.getClassMappingMetadata();
        keyFields = cmJDBC.getKeyDBFieldNames();

        // A class with no key columns maps to the single column "IBOXFID".
        if (keyFields == null || keyFields.length == 0) {
            //map to default key field
            keyFields = new String[] {"IBOXFID"};
        }

        for (int i=0;i < keyFields.length;i++) {
            String fieldName = keyFields[i];
            // The raw key column names the destination column; the corrected name becomes the
            // source column.
            references.add(new OneToManyReferenceMetadata(fieldMapping,_elementType,fieldName,correctPrimaryKeyFieldName(cmJDBC,fieldName)));
        }
    }
}
