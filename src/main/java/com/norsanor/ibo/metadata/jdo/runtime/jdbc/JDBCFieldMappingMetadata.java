/*
 * Builds the JDBC-side mapping metadata for one field of a persistent class. Construction runs
 * init, which checks that a collection, map or array field carries only its own kind of container
 * metadata and fills in a default container description. For PERSISTENT fields, init also reads
 * the read-only flag and exchange operation from the "jdbc" extension under the "ssibo" vendor.
 * The column mapping itself is built lazily on the first getMappingMetadata call, either from a
 * named mapping extension or by a default chosen from the field's type category. The second
 * constructor rebinds an existing field to another class mapping and retargets table names in the
 * mapping it produces.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.JDOFieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.TypeCategories;
import com.norsanor.ibo.metadata.jdo.runtime.AbstractFieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.ArrayMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.CollectionMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingExceptionUtils;
import com.norsanor.ibo.metadata.jdo.runtime.MapMetadata;
import java.util.Locale;

public class JDBCFieldMappingMetadata extends AbstractFieldMappingMetadata
    implements JDBCMappingMetadata {
    
    /**
     * jdbc/read-only
     */
    public static final String EXT_READONLY = "read-only";
    
    /**
     * jdbc/exchange-operation
     */
    public static final String EXT_EXCHANGE_OPERATION = "exchange-operation";
    
    /**
     * jdbc/mapping
     */
    public static final String EXT_MAPPING = "mapping";
    
    /**
     * Set by init only for PERSISTENT fields, and false when the jdbc extension or its read-only
     * value is absent, because Boolean.valueOf yields true only for the text "true", ignoring
     * case.
     */
    private boolean readOnly;
    /**
     * Null unless a PERSISTENT field's jdbc extension contains a nested exchange-operation
     * extension.
     */
    private ExchangeOperationMetadata exchangeOperationMetadata;
    /**
     * Cache filled by getMappingMetadata; it stays null for non-PERSISTENT fields, so each call
     * for those rebuilds and returns null again.
     */
    private MappingMetadata mappingMetadata;
    
    /**
     * Reads the persistence modifier, type category and JDO metadata through inherited getters, so
     * both constructors call it right after super. Fields with modifier NONE skip every step and
     * keep their default values.
     */
    private void init() throws MetadataException {
        if ( getPersistenceModifier() == JDOFieldPersistenceModifier.NONE ) {
            return;
        }
        // populate default values
        // collection category
        if ( getTypeCategory() == TypeCategories.COLLECTION ) {
            // A collection field may carry only collection metadata; map or array metadata is
            // rejected before any default is filled in.
            if ( getMapMetadata() != null ) {
                throw FieldMappingExceptionUtils.create(this, "[MDEX#13006]");
            }
            if ( getArrayMetadata() != null ) {
                throw FieldMappingExceptionUtils.create(this, "[MDEX#13007]");
            }
            // The default element type is Object, so createDefaultMappingMetadata can always read
            // an element type for a collection field.
            if ( getCollectionMetadata() == null ) {
                setCollectionMetadata(new CollectionMetadata(Object.class, true));
            }
        }
        // map category
        if ( getTypeCategory() == TypeCategories.MAP ) {
            // A map field may carry only map metadata; collection or array metadata is rejected
            // first.
            if ( getCollectionMetadata() != null ) {
                throw FieldMappingExceptionUtils.create(this, "[MDEX#13005]");
            }
            if ( getArrayMetadata() != null ) {
                throw FieldMappingExceptionUtils.create(this, "[MDEX#13007]");
            }
            // The default key and value types are both Object, so the default mapping's value-type
            // check always has a type to test.
            if ( getMapMetadata() == null ) {                
                setMapMetadata(new MapMetadata(Object.class, true, Object.class, true));
            }
        }
        // array categories
        if ( getTypeCategory() == TypeCategories.SIMPLE_ARRAY ||
             getTypeCategory() == TypeCategories.PC_CLASS_ARRAY ||
             getTypeCategory() == TypeCategories.NON_PC_CLASS_ARRAY ||
             getTypeCategory() == TypeCategories.LOB_ARRAY ) {
            // All four array categories share one rule: no collection or map metadata is allowed,
            // and ArrayMetadata is defaulted when none is given.
            if ( getCollectionMetadata() != null ) {
                throw FieldMappingExceptionUtils.create(this, "[MDEX#13005]");
            }
            if ( getMapMetadata() != null ) {
                throw FieldMappingExceptionUtils.create(this, "[MDEX#13006]");
            }
            if ( getArrayMetadata() == null ) {
                setArrayMetadata(new ArrayMetadata(true));
            }
        }
        
        // populate JDBC metadata
        if ( getPersistenceModifier() == JDOFieldPersistenceModifier.PERSISTENT ) {
            JDOExtension jdbcExt = null;
            
            // Without JDO metadata no extension is looked up, and the field takes the default
            // branch below.
            if ( getJDOMetadata() != null ) {
                jdbcExt = getJDOMetadata().getExtension("ssibo", JDBCMappingMetadata.PERSISTENCE_TYPE);
            }
            if ( jdbcExt != null ) {
                readOnly = Boolean.valueOf(jdbcExt.getExtensionValue("ssibo", EXT_READONLY)).booleanValue();
                
                // The exchange-operation extension is looked up inside the jdbc extension, not at
                // the field's top level.
                JDOExtension exOpExt = jdbcExt.getExtension("ssibo", EXT_EXCHANGE_OPERATION);
                
                if ( exOpExt != null ) {
                    exchangeOperationMetadata = new ExchangeOperationMetadata(this, exOpExt);
                } else {
                    exchangeOperationMetadata = null;
                }
            } else {
                readOnly = false;
                exchangeOperationMetadata = null;
            }
        }
    }
    
    /** Creates a new instance of JDBCFieldMappingMetadata
     */
    JDBCFieldMappingMetadata(JDBCClassMappingMetadata classMapping, String fieldName) throws MetadataException {
        super(classMapping, fieldName);
        // Runs before any mapping is created, so the container defaults exist when the lazy
        // default mapping inspects them.
        init();
    }
    
    JDBCFieldMappingMetadata(JDBCClassMappingMetadata classMapping, JDBCFieldMappingMetadata fieldMapping) throws MetadataException {
        // The copy is first built against the source field's own class mapping and name, so init
        // sees the same field as the original.
        super(fieldMapping.getClassMappingMetadata(), fieldMapping.getFieldName());
        init();

        // The old table name must be read before setClassMappingMetadata swaps the owner;
        // afterwards only the new name is reachable.
        String oldTableName = ((JDBCClassMappingMetadata) getClassMappingMetadata()).getDBTableName();
        setClassMappingMetadata(classMapping);
        String newTableName = ((JDBCClassMappingMetadata) getClassMappingMetadata()).getDBTableName();

        // This call builds the mapping now, with the new class mapping already set, and the
        // branches below adjust the result in place.
        MappingMetadata md = getMappingMetadata();
        // Only a direct mapping of a primary-key field is rewritten; it moves to the new table and
        // possibly to a multi-table key's paired column.
        if ( md instanceof DirectMappingMetadata
             && fieldMapping.isPrimaryKey() ) {
            handleDirectMappingMetadata((DirectMappingMetadata) md, (JDBCClassMappingMetadata) getClassMappingMetadata(), oldTableName, newTableName);
        }
        if ( md instanceof OneToOneMappingMetadata ) {
            OneToOneMappingMetadata mapping = (OneToOneMappingMetadata) md;
            boolean isReverse = mapping.isReverseRelation();
            SimpleReferenceMetadata[] references = mapping.getReferenceMetadata();
            if ( references != null ) {
                for ( int i = 0; i < references.length; i++ ) {
                    SimpleReferenceMetadata ref = references[i];
                    // For a reverse one-to-one, only references whose source was the old table
                    // move. For example, with old table T1 and new table T2, a reference sourced
                    // at T3 stays. A forward one-to-one moves every reference's source to the new
                    // table.
                    if ( isReverse ) {                
                        if ( oldTableName.equals(ref.dbSourceTable) ) {
                            ref.dbSourceTable = newTableName;
                        }
                    } else {
                        ref.dbSourceTable = newTableName;
                    }                    
                }
            }
        }
        // Every one-to-many reference is retargeted to the new table, whatever its previous source
        // was.
        if ( md instanceof OneToManyMappingMetadata ) {
            OneToManyMappingMetadata mapping = (OneToManyMappingMetadata) md;
            SimpleReferenceMetadata[] references = mapping.getReferenceMetadata();
            if ( references != null ) {
                for ( int i = 0; i < references.length; i++ ) {
                    SimpleReferenceMetadata ref = references[i];
                    ref.dbSourceTable = newTableName;
                }
            }
        }
    }
    
    public String getPersistenceType() {
        return JDBCMappingMetadata.PERSISTENCE_TYPE;
    }
    
    public boolean isReadOnly() {
        return readOnly;
    }
    
    public ExchangeOperationMetadata getExchangeOperationMetadata() {
        return exchangeOperationMetadata;
    }
    
    /**
     * Built once and cached; a null result for a non-PERSISTENT field is not cached.
     */
    public MappingMetadata getMappingMetadata() throws MetadataException {
        if ( mappingMetadata == null ) {
            mappingMetadata = createMappingMetadata();
        }
        return mappingMetadata;
    }
    
    /**
     * An explicit mapping extension nested in the jdbc extension wins. Without JDO metadata,
     * without a jdbc extension, or without a mapping extension, the type category decides.
     * Non-PERSISTENT fields get no mapping.
     */
    private MappingMetadata createMappingMetadata() throws MetadataException {
        if ( getPersistenceModifier() == JDOFieldPersistenceModifier.PERSISTENT ) {
            JDOExtension jdbcExt = null;
            if ( getJDOMetadata() != null ) {
                jdbcExt = getJDOMetadata().getExtension("ssibo", JDBCMappingMetadata.PERSISTENCE_TYPE);
            }
            if ( jdbcExt != null ) {
                JDOExtension mappingExt = jdbcExt.getExtension("ssibo", EXT_MAPPING);
                
                if ( mappingExt != null ) {
                    return createSpecifiedMappingMetadata(mappingExt);
                } else {
                    return createDefaultMappingMetadata();
                }
                
            } else {
                return createDefaultMappingMetadata();
            }
        }
        
        return null;
    }
    
    private MappingMetadata createSpecifiedMappingMetadata(JDOExtension mappingExt) throws MetadataException {
        // The mapping kind is the extension's own value, compared case-sensitively. For example,
        // "Direct" matches no branch and ends in the unknown-name error, which carries that value.
        String mappingName = mappingExt.getValue();
        if ( mappingName == null ) {
            throw FieldMappingExceptionUtils.create(this, "[MDEX#13000]");
        }
        if ( mappingName.equals("direct") ) {
            return new DirectMappingMetadata(this, mappingExt);
        }
        if ( mappingName.equals("code") ) {
            return new CodeMappingMetadata(this, mappingExt);
        }
        if ( mappingName.equals("enum") ) {
            return new EnumMappingMetadata(this, mappingExt);
        }
        if ( mappingName.equals("aggregated") ) {
            return new AggregatedMappingMetadata(this, mappingExt);
        }
        if ( mappingName.equals("aggregated-collection") ) {
            return new AggregatedCollectionMappingMetadata(this, mappingExt);
        }
        if ( mappingName.equals("serial") ) {
            return new SerialMappingMetadata(this, mappingExt);
        }
        if ( mappingName.equals("one-to-one") ) {
            return new OneToOneMappingMetadata(this, mappingExt);
        }
        if ( mappingName.equals("one-to-many") ) {
            return new OneToManyMappingMetadata(this, mappingExt);
        }
        if ( mappingName.equals("many-to-many") ) {
            return new ManyToManyMappingMetadata(this, mappingExt);
        }
        if ( mappingName.equals("virtual") ) {
            return new VirtualMappingMetadata(this, mappingExt);
        }
        if ( mappingName.equals("multi-src-field") ) {
            return new MultiSrcFieldMappingMetadata(this, mappingExt);
        }
        throw FieldMappingExceptionUtils.create(this, "[MDEX#13001]", new Object[]{mappingName});
    }
    
    private MappingMetadata createDefaultMappingMetadata() throws MetadataException {
        // Example: a java.util.Locale field is categorised SIMPLE, yet it is mapped serialized
        // rather than direct, because the check below runs before the switch.
        int category = getTypeCategory();
        
        // a Locale is stored serialized
        if ( category == TypeCategories.SIMPLE ) {
            if ( getTypeMetadata().getTypeName().equals(Locale.class.getName()) ) {
                return new SerialMappingMetadata(this);
            }
        }
                
        switch ( category ) {
            case TypeCategories.SIMPLE:
            case TypeCategories.LOB:
            case TypeCategories.LOB_ARRAY:
                return new DirectMappingMetadata(this);
                
            case TypeCategories.SIMPLE_ARRAY:
            case TypeCategories.NON_PC_CLASS:
            case TypeCategories.NON_PC_CLASS_ARRAY:
                return new SerialMappingMetadata(this);
                
            case TypeCategories.PC_CLASS:
                return new OneToOneMappingMetadata(this);
                
            case TypeCategories.PC_CLASS_ARRAY:
                return new OneToManyMappingMetadata(this);
                
            // A collection maps one-to-many only when the provider reports its element type as
            // persistence capable. That type is Object when init supplied the default.
            case TypeCategories.COLLECTION:
                if ( getProvider().isClassPersistenceCapable(getCollectionMetadata().getElementType()) ) {
                    return new OneToManyMappingMetadata(this);
                } else {
                    return new SerialMappingMetadata(this);
                }
                
            case TypeCategories.MAP:
                // Only the map's value type is tested; the key type plays no part in the choice.
                if ( getProvider().isClassPersistenceCapable(getMapMetadata().getValueType()) ) {
                    return new OneToManyMappingMetadata(this);
                } else {
                    return new SerialMappingMetadata(this);
                }
                
            default:
                // The error message carries the category's name followed by its number in
                // parentheses.
                throw FieldMappingExceptionUtils.create(this, "[MDEX#13002]", new Object[]{TypeCategories.toString(category) + " (" + category + ")"});
        }
    }

    /**
     * Moves a primary-key direct mapping to the new table, then searches the target class's
     * multi-table keys for one that joins the old and new tables. If the column is one end of such
     * a key, it is swapped for the other end and takes the key's SQL type. Example: for key T1.ID
     * to T2.PID, old table T1 and new table T2, column ID becomes PID.
     */
    private void handleDirectMappingMetadata(DirectMappingMetadata md, JDBCClassMappingMetadata classMapping, String oldTableName, String newTableName) {
        md.setDBTableName(newTableName);
        // Captured once, so every key is compared against the original column name even after an
        // earlier key renamed it; a later matching key overwrites an earlier one.
        String fieldName = md.getDBFieldName();

        MultiTableKeyMetadata[] mtkMetadata = classMapping.getMultiTableKeyMetadata();

        if (mtkMetadata != null) {
            for (int i = 0; i < mtkMetadata.length; i++) {
                MultiTableKeyMetadata mtk = mtkMetadata[i];

                // Both checks must pass: one end of the key touches the old table, and one end
                // touches the new table.
                boolean match = true;

                if (oldTableName.equals(mtk.getDBSourceTable()) || oldTableName.equals(mtk.getDBDestinationTable())) {
                } else {
                    match = false;
                }

                if (match) {
                    if (newTableName.equals(mtk.getDBSourceTable()) || newTableName.equals(mtk.getDBDestinationTable())) {
                    } else {
                        match = false;
                    }
                }

                if (match) {
                    boolean matchSourceField = fieldName.equals(mtk.getDBSourceField());
                    boolean matchDestinationField = fieldName.equals(mtk.getDBDestinationField());

                    if (matchSourceField) {
                        md.setDBFieldName(mtk.getDBDestinationField());
                        md.setSQLType(mtk.getSQLType());
                    }

                    // If a key's source and destination fields both equal the column, this second
                    // rename runs last and leaves the source field in place.
                    if (matchDestinationField) {
                        md.setDBFieldName(mtk.getDBSourceField());
                        md.setSQLType(mtk.getSQLType());
                    }
                }
            }
        }
    }
}
