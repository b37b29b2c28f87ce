/*
 * Builds, caches and looks up the per-class JDBC mapping services that a JDO runtime uses to map
 * persistence-capable classes to tables and columns. getClassMapping is the entry point: on a
 * cache miss it calls createClassMappingService, which reads the class's runtime metadata,
 * resolves the superclass mapping first, adds hidden key, lock and inheritance descriptors, and
 * then hands each numbered field to createMapping, which picks one factory method by the exact
 * class of the field's mapping metadata. Finished services go through addClassMapping into
 * classMappings and, for application identity, into oidClass2ClassMappings, and the cached
 * registeredClasses array is cleared. init must run first, because name correction reads
 * configService and key generators are resolved through namingService. All creation and
 * registration run under the classMappings monitor, and hiddenFieldManager hands out field numbers
 * for hidden mappings across every class built here.
 */
package com.norsanor.ibo.mapping.impl;

import com.norsanor.dev.DevUtils;
import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.DatastoreOID;
import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.ObjectIdentityService;
import com.norsanor.ibo.core.services.identity.ObjectIdGenerator;
import com.norsanor.ibo.jdbc.ExchangeOperation;
import com.norsanor.ibo.jdbc.TransferOperation;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.HiddenField;
import com.norsanor.ibo.mapping.LockDescriptor;
import com.norsanor.ibo.mapping.LockProvider;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.ReferenceMapping;
import com.norsanor.ibo.mapping.Restriction;
import com.norsanor.ibo.mapping.jdbc.InheritanceClassProvider;
import com.norsanor.ibo.mapping.jdbc.InheritanceDescriptor;
import com.norsanor.ibo.mapping.jdbc.impl.AggregatedCollectionMapping;
import com.norsanor.ibo.mapping.jdbc.impl.AggregatedMapping;
import com.norsanor.ibo.mapping.jdbc.impl.AttributeCodeMapping;
import com.norsanor.ibo.mapping.jdbc.impl.AttributeEnumMapping;
import com.norsanor.ibo.mapping.jdbc.impl.AttributeFieldMapping;
import com.norsanor.ibo.mapping.jdbc.impl.HiddenMapping;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;
import com.norsanor.ibo.mapping.jdbc.impl.ManyToManyMapping;
import com.norsanor.ibo.mapping.jdbc.impl.MultiSrcFieldMapping;
import com.norsanor.ibo.mapping.jdbc.impl.MultiTableKeyDescriptor;
import com.norsanor.ibo.mapping.jdbc.impl.OneToManyMapping;
import com.norsanor.ibo.mapping.jdbc.impl.OneToOneMapping;
import com.norsanor.ibo.mapping.jdbc.impl.SerializedObjectMapping;
import com.norsanor.ibo.mapping.jdbc.impl.VirtualMapping;
import com.norsanor.ibo.metadata.jdo.FieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.JDOFieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.JDOIdentityType;
import com.norsanor.ibo.metadata.jdo.JDOMetadataUtils;
import com.norsanor.ibo.metadata.jdo.JDONullValue;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.DefaultRuntimeMetadataProvider;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.MapMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.AggregatedCollectionMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.AggregatedMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.CodeMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ConstantRestrictionMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.DirectMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.EnumMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ExchangeOperationMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ExchangeOperationMetadata2;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.FieldMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.FieldReferenceMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.HiddenMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.InheritanceMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.KeyFieldMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ManyToManyMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.MappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.MultiSrcFieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.MultiTableKeyMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ObjectIdGeneratorMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OneToManyMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OneToOneMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OptimisticLockMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ReferenceMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.RestrictionMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SerialMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SimpleReferenceMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.StaticFieldRestrictionMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.TransferOperationMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.VirtualMappingMetadata;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jdo.JDODataStoreException;
import javax.jdo.JDOException;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;

/**
 * Maps each persistence-capable class to exactly one cached ClassMappingService and resolves
 * object ids back to those services; the classMappings map doubles as the lock for every mutation
 * of the three caches below.
 */
public class MappingServiceImpl implements MappingService {
    /**
     * Vendor name passed to readVendorExtensions for both class-level and field-level metadata;
     * the extensions found under it are attached to the class mapping service and to each field
     * mapping.
     */
    private final static String USER_EXTENSION = "ssibouser";
    /**
     * Shared source of hidden field numbers, drawn per class through nextHiddenFieldIndex(cls);
     * every hidden mapping this service creates for a class (aggregated, multi-source, virtual
     * storage, map keys) takes its number from the same sequence for that class.
     */
    private HiddenFieldManager hiddenFieldManager = new HiddenFieldManager();
    /**
     * Key is the persistence-capable Class, value its ClassMappingService; guarded by its own
     * monitor, which getClassMapping, addClassMapping and getRegisteredClasses all take.
     */
    private Map                classMappings   = new HashMap();
    /**
     * Key is an application-identity object id class, value the mapping of the most general
     * registered class that uses it; DatastoreOID is never stored here because datastore ids carry
     * their own class.
     */
    private Map                oidClass2ClassMappings = new HashMap();
    /**
     * Set by init from the naming service; read by both name-correction helpers, so no table or
     * column name can be built before init has run.
     */
    private ConfigurationService configService;
    private NamingService namingService;
    /**
     * Looked up lazily from namingService the first time a class declares an object id generator,
     * then reused for all later classes.
     */
    private ObjectIdentityService oidService;
    /**
     * Snapshot of classMappings keys returned by getRegisteredClasses; null means stale, and
     * addClassMapping resets it to null on every registration.
     */
    private Class[]    registeredClasses = null;


    /**
     * Read from the system property on every call, defaulting to "true"; Boolean.valueOf yields
     * true only for "true" in any case, so e.g. "yes" counts as false. Relationship factories set
     * allowNull to metadata.isAllowNull() && (this flag || field is in the default fetch group).
     */
    private static boolean isAllowNullWithoutDfg() {
        return Boolean.valueOf(System.getProperty("com.norsanor.ibo.ALLOW_LOJ_WITHOUT_DFG", "true")).booleanValue();
    }

    /**
     * Registers a finished mapping service, records it for object-id lookup, clears the
     * registered-classes snapshot and refreshes the new mapping and every registered superclass
     * mapping above it, all under the classMappings lock.
     */
    public void addClassMapping(ClassMappingService cms) throws JDODataStoreException {
        synchronized(classMappings) {
            Class pcc = cms.getPersistenceCapableClass();

            if(D.debugIBO_MAPPING) {
                D.debug("IBO.MAPPING", new StringBuffer().append(this)
                    .append(".add mapping for class=").append(pcc.getName())
                    .toString());
            }
            classMappings.put(pcc, cms);

            Class oidClass = cms.getObjectIdClass();

            if(!oidClass.equals(
                DatastoreOID.class)) {
                ClassMappingService cmsForOid = (ClassMappingService) oidClass2ClassMappings.get(oidClass);

                // Keeps the most general class per object id class: the new mapping replaces the
                // stored one only when none exists or when the new class is the stored class or
                // one of its superclasses. Example: registering Sub then Base with the same id
                // class leaves Base; registering Sub2 afterwards keeps Base, because Sub2 is not
                // assignable from Base.
                if(cmsForOid == null || pcc.isAssignableFrom(cmsForOid.getPersistenceCapableClass())) {
                    oidClass2ClassMappings.put(oidClass, cms);
                }
            }
            registeredClasses = null;

            Class currentClass = pcc;

            // Walks up from the new class: each found mapping is refreshed and the loop moves to
            // its persistence-capable superclass; it stops at the first class with no registered
            // mapping, including a null superclass, which HashMap.get answers with null.
            do {
                cms = (ClassMappingService) classMappings.get(currentClass);

                if(cms != null) {
                    cms.refresh();
                    currentClass = cms.getPersistenceCapableSuperClass();
                }
            } while(cms != null);
        }
    }

    /**
     * No resources are held here, so closing does nothing.
     */
    public void close() { }

    /**
     * Builds a collection mapping whose element columns are stored as hidden mappings on the
     * owning class pc. Each sub-field not marked NOT_PERSISTENT gets a fresh hidden field number
     * of pc, is added to the collection's element mapping list and is also registered on cm, so
     * the owning class service knows the hidden columns as its own fields.
     */
    private AbstractAggregatedCollectionMapping createAggregatedCollectionMapping(Class pc, ClassMappingService cm, JDBCClassMappingMetadata jdoClass, JDBCFieldMappingMetadata fieldMeta) throws Exception {
        AggregatedCollectionMapping map = new AggregatedCollectionMapping();
        AggregatedCollectionMappingMetadata mapXml = (AggregatedCollectionMappingMetadata) fieldMeta.getMappingMetadata();
        FieldMetadata[] fields = mapXml.getFieldMetadata();

        map.setPrimaryKey(fieldMeta.isPrimaryKey());
        map.setDefaultFetchGroup(fieldMeta.isDefaultFetchGroup());
        map.setFieldName(fieldMeta.getFieldName());
        map.setReadOnly(fieldMeta.isReadOnly());
        map.setOrdering(mapXml.getOrderBy());

        // Element class comes from collection, map-value or array metadata;
        // getCollectionElementType throws IBO#0021 when none of these yields a type.
        Class elementType = getCollectionElementType(pc, map.getFieldName(), fieldMeta);

        map.setElementType(elementType);

        // An explicit result type in the mapping metadata wins; otherwise the declared type of the
        // Java field named by the mapping is reflected from pc.
        if(mapXml.getResultType() != null) {
            map.setUserFieldType(mapXml.getResultType());
        } else {
            map.setUserFieldType(getResultType(pc, map.getFieldName()));
        }
        if(fields != null) {
            for(int i = 0; i < fields.length; i++) {
                FieldMetadata fmd = fields[i];

                if(fmd.getPersistenceModifier() != FieldPersistenceModifier.NOT_PERSISTENT) {
                    JDBCFieldMapping hfm = new HiddenMapping();

                    // The hidden mapping's field name is the database column name exactly as
                    // given, while its table field name is the case-corrected form of the same
                    // column.
                    hfm.setFieldName(fmd.getDbFieldName());
                    hfm.setFieldNumber(hiddenFieldManager.nextHiddenFieldIndex(pc));
                    // Each element column is typed as the collection's element class, not by its
                    // column type; the SQL type is kept separately on the next lines.
                    hfm.setUserFieldType(elementType);
                    hfm.setTableSQLType(fmd.getSQLType().getType().getValue());
                    hfm.setTableFieldName(getCorrectedStatementStringForColumn(fmd.getDbFieldName()));
                    hfm.setTableName(getCorrectedStatementStringForTable(jdoClass.getDBSchemaName(), fmd.getDbTableName()));
                    hfm.setContainerClass(pc);

                    if(D.debugIBO_MAPPING) {
                        D.debug("IBO.MAPPING", new StringBuffer()
                            .append(this)
                            .append(" AggregatedCollectionMapping.buildElementMappings(): class=")
                            .append(elementType.getName())
                            .append("; field=").append(hfm.getFieldNumber())
                            .toString());
                    }
                    map.getElementMappings().add(hfm);
                    cm.addMapping(hfm);
                }
            }

            if(D.debugIBO_MAPPING) {
                Iterator iter = map.getElementMappings().iterator();

                while(iter.hasNext()) {
                    AttributeFieldMapping hfm = (AttributeFieldMapping) iter.next();

                    D.debug("IBO.MAPPING", new StringBuffer()
                        .append(this)
                        .append(" mapping: ").append(hfm.getFieldNumber()).
                            append(" / ").append(hfm.getTableName()).
                            append(" / ").append(hfm.getTableFieldName()).
                            toString());
                }
            }
        }
        if(D.debugIBO_MAPPING) {
            D.debug("IBO.MAPPING", new StringBuffer()
                .append(this)
                .append("  done")
                .toString());
        }
        return map;
    }

    /**
     * Builds a mapping for an embedded object whose persistent sub-fields become hidden mappings
     * on pc. Each hidden mapping copies primary-key, fetch-group and read-only flags from the
     * outer field, takes its own Java field name from the sub-field, and reflects its type from
     * the element class, so every named sub-field must exist on elementType or getResultType
     * throws IBO#0023.
     */
    private AggregatedMapping createAggregatedMapping(Class pc, ClassMappingService cm, JDBCClassMappingMetadata jdoClass, JDBCFieldMappingMetadata fieldMeta) throws Exception {
        AggregatedMapping map = new AggregatedMapping();
        AggregatedMappingMetadata mapXml = (AggregatedMappingMetadata) fieldMeta.getMappingMetadata();
        Class elementType = mapXml.getElementType();
        FieldMetadata[] fields = mapXml.getFieldMetadata();

        map.setPrimaryKey(fieldMeta.isPrimaryKey());
        map.setDefaultFetchGroup(fieldMeta.isDefaultFetchGroup());
        map.setFieldName(fieldMeta.getFieldName());
        map.setReadOnly(fieldMeta.isReadOnly());
        map.setElementType(elementType);
        if(fields != null) {
            for(int i = 0; i < fields.length; i++) {
                FieldMetadata fmd = fields[i];

                if(fmd.getPersistenceModifier() != FieldPersistenceModifier.NOT_PERSISTENT) {
                    JDBCFieldMapping hfm = new HiddenMapping();

                    hfm.setFieldNumber(hiddenFieldManager.nextHiddenFieldIndex(pc));
                    hfm.setPrimaryKey(fieldMeta.isPrimaryKey());
                    hfm.setDefaultFetchGroup(fieldMeta.isDefaultFetchGroup());
                    hfm.setFieldName(fmd.getFieldName());
                    hfm.setReadOnly(fieldMeta.isReadOnly());
                    hfm.setContainerClass(pc);

                    String tableName = fmd.getDbTableName();

                    // A sub-field without its own table leaves the hidden mapping's table name
                    // unset instead of qualifying a null name.
                    if(tableName != null) {
                        hfm.setTableName(getCorrectedStatementStringForTable(jdoClass.getDBSchemaName(), tableName));
                    }
                    hfm.setTableFieldName(getCorrectedStatementStringForColumn(fmd.getDbFieldName()));
                    hfm.setTableSQLType(fmd.getSQLType().getType().getValue());
                    hfm.setClassFieldType(getResultType(elementType, hfm.getFieldName()));
                    hfm.setUserFieldType(getResultType(elementType, hfm.getFieldName()));
                    map.getAttributeMappings().add(hfm);
                    cm.addMapping(hfm);
                }
            }
        }
        return map;
    }

    /**
     * Creates the mapping service for one class in a fixed order: load metadata, resolve the
     * superclass mapping, default table, hidden descriptors, key generator, multi-table keys,
     * object id class, data source, provider, user extensions, and finally one mapping per
     * numbered field. The service is returned unregistered; getClassMapping registers it
     * afterwards.
     */
    private ClassMappingService createClassMappingService(Class pc) {
        ClassMappingServiceImpl cm = new ClassMappingServiceImpl();

        cm.init(this, configService);
        cm.setPersistenceCapableClass(pc);

        RuntimeMetadataProvider mp = new DefaultRuntimeMetadataProvider(pc.getClassLoader());
        JDBCClassMappingMetadata classNode = null;

        try {
            // A metadata load failure is wrapped as IBO#0014 with the class name and cause
            // message; a class with no metadata at all fails with IBO#0015 just below.
            classNode = (JDBCClassMappingMetadata) mp.getClassMappingMetadata(pc);
        } catch(Exception e) {
            throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0014]", e,
                new StringBuffer().append("class=").append(pc.getName()).append("; msg=").append(e.getMessage()).toString());
        }
        if(classNode == null) {
            throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0015]", new StringBuffer().append("class=").append(pc.getName()).toString());
        }

        try {
            if(classNode.getPersistenceCapableSuperclass() != null) {
                Class superClass = JDOUtilities.classForName(pc.getClassLoader(), null, classNode.getPersistenceCapableSuperclass());

                // Ensures the superclass mapping is created and registered before this class, so
                // the superclass refresh in addClassMapping finds it; within getClassMapping the
                // classMappings lock is already held and is simply re-entered.
                getClassMapping(superClass);
                cm.setPersistenceCapableSuperClass(superClass);
            }

            String schemaName = classNode.getDBSchemaName();

            cm.setDefaultTable(getCorrectedStatementStringForTable(schemaName, classNode.getDBTableName()));

            // Counts hidden primary-key columns in metadata order, so the first gets index 0, the
            // second 1, and each receives a distinct field number in createHiddenPrimaryKey.
            int pkIdx = 0;
            HiddenMappingMetadata[] hmds = classNode.getResolvedHiddenMappings();

            if(hmds != null) {
                for(int i = 0; i < hmds.length; i++) {
                    HiddenMappingMetadata hmd = hmds[i];

                    // Each hidden mapping is routed by its intention; an intention other than
                    // inheritance, optimistic lock or primary key is skipped without error.
                    switch(hmd.getIntention()) {
                        case HiddenMappingMetadata.INT_INHERITANCE:
                            cm.setInheritanceDescriptor(createInheritanceDescriptor(classNode, hmd));
                            break;
                        case HiddenMappingMetadata.INT_OPTIMISTIC_LOCK:
                            cm.setLockDescriptor(createOptimisticLockDescriptor(classNode, hmd));
                            break;
                        case HiddenMappingMetadata.INT_PK:
                            createHiddenPrimaryKey(cm, classNode, hmd, pkIdx);
                            pkIdx++;
                            break;
                        default:
                            if(D.debugIBO_MAPPING) {
                                D.debug("IBO.MAPPING", new StringBuffer()
                                    .append("found unknown hidden mapping metadata ")
                                    .append(hmd)
                                    .toString());
                            }
                            break;
                    }
                }
            }
            cm.setKeyGenerator(createKeyGeneratorDescriptor(classNode));
            createMultiTableKeyMappings(cm, classNode);
            // The object id class depends only on the metadata identity type; createKeyClass also
            // records the matching id type code on cm.
            cm.setObjectIdClass(createKeyClass(pc, classNode, cm));
            cm.setDataSourceName(classNode.getDatasourceName());
            createDataStoreServiceProvider(cm, classNode);
            cm.setUserExtensions(JDOMetadataUtils.readVendorExtensions(classNode.getJDOMetadata(), USER_EXTENSION));
            cm.setInheritFields(classNode.isInheritFields());

            // Rebuilds the JDO absolute field numbering: walking from pc up the
            // persistence-capable superclass chain, each class's own field names are numbered
            // after the total count of managed fields in all its superclasses. Example: Base
            // declares a, b and Sub extends it with c; for Sub the inherited count is 2 so c gets
            // 2, then Base with no superclass gives a 0 and b 1, and Sub's inherited field count
            // is recorded as 2.
            Map number2NameMap = new HashMap();
            Map name2MetadataMap = new HashMap();
            Class superClass = null;
            Class thisClass = pc;

            while(thisClass != null) {
                int jdoInheritedFieldCount = 0;

                superClass = JDOImplHelper.getInstance().getPersistenceCapableSuperclass(thisClass);

                // A superclass that does not implement PersistenceCapable contributes no inherited
                // fields, so numbering for thisClass starts at 0.
                if(superClass != null && DevUtils.implementsInterface(superClass,
                    PersistenceCapable.class)) {
                    jdoInheritedFieldCount = getManagedSuperFields(superClass);
                }
                // Only the count for pc itself is stored on the service; the counts for its
                // superclasses serve only to number their fields here.
                if(thisClass == pc) {
                    cm.setInheritedFieldCount(jdoInheritedFieldCount);
                }

                String[] fieldNames = JDOImplHelper.getInstance().getFieldNames(thisClass);

                for(int i = 0; i < fieldNames.length; i++) {
                    number2NameMap.put(new Integer(jdoInheritedFieldCount + i), fieldNames[i]);
                }
                thisClass = superClass;
            }
            // Indexes field metadata by name, first from the resolved mapped fields and then from
            // transactional fields; a transactional entry with the same name overwrites the
            // resolved one, and such fields usually carry no mapping metadata, which makes
            // createMapping build a TransactionalMapping.
            FieldMappingMetadata[] fields = classNode.getResolvedFieldMappings();

            for(int i = 0; i < fields.length; i++) {
                FieldMappingMetadata jdoField = fields[i];

                name2MetadataMap.put(jdoField.getFieldName(), jdoField);
            }

            String[] fieldList = classNode.getFieldNames(new JDOFieldPersistenceModifier[] { JDOFieldPersistenceModifier.TRANSACTIONAL });

            for(int i = 0; i < fieldList.length; i++) {
                FieldMappingMetadata jdoField = classNode.getFieldMappingMetadata(fieldList[i]);

                name2MetadataMap.put(jdoField.getFieldName(), jdoField);
            }

            // Sorting the Integer keys makes mappings get added to cm in ascending absolute field
            // number, from the topmost superclass fields down to pc's own.
            List fieldNumbers = new ArrayList(number2NameMap.keySet());

            Collections.sort(fieldNumbers);

            Iterator it = fieldNumbers.iterator();

            while(it.hasNext()) {
                Integer key = (Integer) it.next();
                String fieldName = (String) number2NameMap.get(key);
                FieldMappingMetadata jdoField = (FieldMappingMetadata) name2MetadataMap.get(fieldName);

                if(D.debugIBO_MAPPING) {
                    D.debug("IBO.MAPPING", new StringBuffer()
                        .append(this)
                        .append(".create mapping for field name=").append(fieldName)
                        .toString());
                }
                // A numbered field without metadata under its name gets no mapping at all.
                if((key != null) && (jdoField != null)) {
                    // createMapping leaves container class and field number unset; they are filled
                    // in here from pc and the computed absolute number, overwriting anything a
                    // factory may have assigned.
                    Mapping mapping = createMapping(pc, classNode, (JDBCFieldMappingMetadata) jdoField, cm);

                    mapping.setContainerClass(pc);
                    mapping.setFieldNumber(key.intValue());
                    cm.addMapping(mapping);
                }
            }
            return cm;
        } catch(Exception e) {
            throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0016]", e, pc.getName());
        }
    }

    /**
     * Reads the "ssibo"/"provider" class extension. With it present, a named provider class is
     * loaded through the system class loader, and a nested "statement-provider-class" extension is
     * loaded the same way and stored under DSP_STATEMENT_PROVIDER in the provider properties.
     * Without the extension, no properties are set and the provider class is set to null; with the
     * extension but no value, the properties are still set and the class stays null.
     */
    private void createDataStoreServiceProvider(ClassMappingServiceImpl cms, JDBCClassMappingMetadata jdoClass) {
        Class dataStoreProviderClass = null;
        JDOExtension extProvider = jdoClass.getJDOMetadata().getExtension("ssibo", "provider");

        if(extProvider != null) {
            String dataStoreProviderClassName = extProvider.getValue();

            if(dataStoreProviderClassName != null) {
                dataStoreProviderClass = JDOUtilities.classForName(configService.getSystemClassLoader(), null, dataStoreProviderClassName);
            }

            Properties p = new Properties();
            JDOExtension extStmtPC = extProvider.getExtension("ssibo", "statement-provider-class");

            if(extStmtPC != null) {
                p.put("DSP_STATEMENT_PROVIDER", JDOUtilities.classForName(configService.getSystemClassLoader(), null, extStmtPC.getValue()));
            }
            cms.setDataStoreServiceProviderProperties(p);
        }
        cms.setDataStoreServiceProvider(dataStoreProviderClass);
    }

    /**
     * Maps one column to an enumerated Java field through the enum factory and enum class names
     * from metadata; both class and user field types are the declared type of pc's field.
     */
    private AttributeEnumMapping createEnumMapping(Class pc, JDBCClassMappingMetadata jdoClass, JDBCFieldMappingMetadata fieldMeta) throws Exception {
        AttributeEnumMapping map = new AttributeEnumMapping();
        EnumMappingMetadata mapXml = (EnumMappingMetadata) fieldMeta.getMappingMetadata();

        map.setPrimaryKey(fieldMeta.isPrimaryKey());
        map.setDefaultFetchGroup(fieldMeta.isDefaultFetchGroup());
        map.setFieldName(fieldMeta.getFieldName());
        map.setExchangeOperation(newExchangeOperation(fieldMeta));
        map.setReadOnly(fieldMeta.isReadOnly());
        map.setEnumFactoryName(mapXml.getEnumFactoryName());
        map.setEnumClassName(mapXml.getEnumClassName());
        map.setTableName(getCorrectedStatementStringForTable(jdoClass.getDBSchemaName(), mapXml.getDBTableName()));
        map.setTableFieldName(getCorrectedStatementStringForColumn(mapXml.getDBFieldName()));
        map.setTableSQLType(mapXml.getSQLType().getType().getValue());
        map.setClassFieldType(getResultType(pc, map.getFieldName()));
        map.setUserFieldType(getResultType(pc, map.getFieldName()));
        return map;
    }

    /**
     * Maps one column through a table of codes; every key/value pair of the metadata Properties is
     * copied into the mapping, in the hash order of keySet, and an empty table adds no codes.
     */
    private AttributeCodeMapping createFieldCodeMapping(Class pc, JDBCClassMappingMetadata jdoClass, JDBCFieldMappingMetadata fieldMeta) throws Exception {
        AttributeCodeMapping map = new AttributeCodeMapping();
        CodeMappingMetadata mapXml = (CodeMappingMetadata) fieldMeta.getMappingMetadata();

        map.setPrimaryKey(fieldMeta.isPrimaryKey());
        map.setDefaultFetchGroup(fieldMeta.isDefaultFetchGroup());
        map.setFieldName(fieldMeta.getFieldName());
        map.setExchangeOperation(newExchangeOperation(fieldMeta));
        map.setReadOnly(fieldMeta.isReadOnly());

        Properties fcList = mapXml.getCodes();
        Iterator itCodes = fcList.keySet().iterator();

        while(itCodes.hasNext()) {
            Object key = itCodes.next();

            map.addFieldCode(key, fcList.get(key));
        }
        map.setTableName(getCorrectedStatementStringForTable(jdoClass.getDBSchemaName(), mapXml.getDBTableName()));
        map.setTableFieldName(getCorrectedStatementStringForColumn(mapXml.getDBFieldName()));
        map.setTableSQLType(mapXml.getSQLType().getType().getValue());
        map.setClassFieldType(getResultType(pc, map.getFieldName()));
        map.setUserFieldType(getResultType(pc, map.getFieldName()));
        return map;
    }

    /**
     * Maps one Java field directly to one column; the optional exchange operation comes from the
     * field's exchange metadata and is null when none is declared.
     */
    private AttributeFieldMapping createFieldMapping(Class pc, JDBCClassMappingMetadata jdoClass, JDBCFieldMappingMetadata fieldMeta) throws Exception {
        AttributeFieldMapping map = new AttributeFieldMapping();
        DirectMappingMetadata mapXml = (DirectMappingMetadata) fieldMeta.getMappingMetadata();

        map.setPrimaryKey(fieldMeta.isPrimaryKey());
        map.setDefaultFetchGroup(fieldMeta.isDefaultFetchGroup());
        map.setFieldName(fieldMeta.getFieldName());
        map.setExchangeOperation(newExchangeOperation(fieldMeta));
        map.setReadOnly(fieldMeta.isReadOnly());
        map.setTableName(getCorrectedStatementStringForTable(jdoClass.getDBSchemaName(), mapXml.getDBTableName()));
        map.setTableFieldName(getCorrectedStatementStringForColumn(mapXml.getDBFieldName()));
        map.setTableSQLType(mapXml.getSQLType().getType().getValue());
        map.setClassFieldType(getResultType(pc, map.getFieldName()));
        map.setUserFieldType(getResultType(pc, map.getFieldName()));
        if(D.debugIBO_MAPPING) {
            D.debug("IBO.MAPPING", new StringBuffer()
                .append(this)
                .append(".createFieldMapping(): class=").append(pc.getName())
                .append("; field=").append(map.getFieldName())
                .append("; defaultFetchGroup=").append(map.isDefaultFetchGroup())
                .toString());
        }
        return map;
    }

    /**
     * Builds the mapping for the key of a map-valued relationship when the key is stored as a
     * column in the element's table. The mapping belongs to the element class: its field number
     * comes from elementType's hidden sequence, its schema from the element's metadata, and its
     * name joins owner class name and field, e.g. "Order" and "lines" give "Order__lines". The
     * callers register it on the element's mapping service. Error messages name pc even though
     * elementType's metadata is the one loaded.
     */
    private Mapping createHiddenMapKeyMapping(Class pc, JDBCClassMappingMetadata jdoClass, JDBCFieldMappingMetadata fieldMeta, Mapping map, Class elementType, MappingMetadata md) throws JDOException {
        RuntimeMetadataProvider mp = new DefaultRuntimeMetadataProvider(pc.getClassLoader());
        JDBCClassMappingMetadata classNode = null;

        try {
            classNode = (JDBCClassMappingMetadata) mp.getClassMappingMetadata(elementType);
        } catch(Exception e) {
            throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0014]", e,
                new StringBuffer().append("class=").append(pc.getName()).append("; msg=").append(e.getMessage()).toString());
        }

        if(classNode == null) {
            throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0015]", new StringBuffer().append("class=").append(pc.getName()).toString());
        }

        AttributeFieldMapping keyMap = new AttributeFieldMapping();
        HiddenMappingMetadata keyMapXml = (HiddenMappingMetadata) md;
        MapMetadata mapData = fieldMeta.getMapMetadata();

        keyMap.setPrimaryKey(false);
        keyMap.setDefaultFetchGroup(false);
        keyMap.setFieldName(new StringBuffer().append(jdoClass.getClassName()).append("__").append(fieldMeta.getFieldName()).toString());
        keyMap.setFieldNumber(hiddenFieldManager.nextHiddenFieldIndex(elementType));
        keyMap.setContainerClass(elementType);
        keyMap.setTableName(getCorrectedStatementStringForTable(classNode.getDBSchemaName(), keyMapXml.getDBTableName()));
        keyMap.setTableFieldName(getCorrectedStatementStringForColumn(keyMapXml.getDBFieldName()));
        keyMap.setTableSQLType(keyMapXml.getSQLType().getType().getValue());

        // Key column types come from the map metadata's declared key type, since the key has no
        // Java field to reflect.
        keyMap.setClassFieldType(mapData.getKeyType());
        keyMap.setUserFieldType(mapData.getKeyType());

        if(D.debugIBO_MAPPING) {
            D.debug("IBO.MAPPING", new StringBuffer()
                .append(this)
                .append(".createFieldMapping(): class=").append(pc.getName())
                .append("; field=").append(map.getFieldName())
                .append("; defaultFetchGroup=").append(map.isDefaultFetchGroup())
                .toString());
        }
        return keyMap;
    }

    /**
     * Adds one hidden primary-key column to the class mapping; a null descriptor or one with
     * another intention is ignored. The field number counts down from HiddenField.KEY by idx, so
     * idx 0 gets KEY and idx 1 gets KEY - 1, and the Java-side name wraps the key column, e.g.
     * column ID becomes "__hidden__ID__". An index that does not pass the HiddenField.MANAGED
     * comparison fails with IBO#0016.
     */
    private void createHiddenPrimaryKey(ClassMappingService cms, JDBCClassMappingMetadata jdoClass, HiddenMappingMetadata hmd, int idx) {
        if(hmd == null) {
            return;
        }
        if(hmd.getIntention() != HiddenMappingMetadata.INT_PK) {
            return;
        }

        HiddenMapping keyMapping;

        if(idx > HiddenField.MANAGED) {
            KeyFieldMetadata kfMeta = (KeyFieldMetadata) hmd.getData();

            if(D.debugIBO_MAPPING) {
                D.debug("IBO.MAPPING", new StringBuffer()
                    .append(this)
                    .append(".init hidden key field name=").append(kfMeta.getDBFieldName())
                    .toString());
            }

            keyMapping = new HiddenMapping();
            keyMapping.setTableName(getCorrectedStatementStringForTable(jdoClass.getDBSchemaName(), hmd.getDBTableName()));
            keyMapping.setTableFieldName(getCorrectedStatementStringForColumn(hmd.getDBFieldName()));
            keyMapping.setTableSQLType(kfMeta.getSQLType().getType().getValue());
            // SQL type INTEGER and the Integer.MAX_VALUE code both give the key primitive int
            // class and user types; for any other SQL type those types stay unset.
            switch(keyMapping.getTableSQLType()) {
                case java.sql.Types.INTEGER:
                case Integer.MAX_VALUE:
                    keyMapping.setClassFieldType(Integer.TYPE);
                    keyMapping.setUserFieldType(Integer.TYPE);
                    break;
                default:
                    if(D.debugIBO_MAPPING) {
                        D.debug("IBO.MAPPING", new StringBuffer()
                            .append(this)
                            .append(".init hidden key field table sql type=")
                            .append(keyMapping.getTableSQLType())
                            .toString());
                    }
            }
            keyMapping.setFieldNumber(HiddenField.KEY - idx);
            keyMapping.setPrimaryKey(true);
            keyMapping.setFieldName(new StringBuffer().append("__hidden__").append(kfMeta.getDBFieldName()).append("__").toString());
            keyMapping.setContainerClass(cms.getPersistenceCapableClass());
            cms.addMapping(keyMapping);
        } else {
            throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0016]",
                new StringBuffer().append("maximum number of hidden key fields suceeded ").append(HiddenField.KEY - HiddenField.MANAGED).toString());
        }
    }

    /**
     * Builds the inheritance descriptor from hidden metadata: table and column names, every listed
     * subclass with its id, and an optional provider. The provider is created by saveNewInstance
     * and initialised with the finished descriptor and the metadata properties before it is
     * attached. Null is returned when the descriptor is null, has another intention or carries no
     * inheritance data.
     */
    private InheritanceDescriptor createInheritanceDescriptor(JDBCClassMappingMetadata jdoClass, HiddenMappingMetadata hmd) {
        if(hmd == null) {
            return null;
        }
        if(hmd.getIntention() != HiddenMappingMetadata.INT_INHERITANCE) {
            return null;
        }

        InheritanceDescriptor value = null;
        InheritanceMetadata md = (InheritanceMetadata) hmd.getData();

        if(md != null) {
            value = new InheritanceDescriptor();
            value.setTableName(getCorrectedStatementStringForTable(jdoClass.getDBSchemaName(), hmd.getDBTableName()));
            value.setFieldName(getCorrectedStatementStringForColumn(hmd.getDBFieldName()));

            InheritanceMetadata.SubClassMetadata[] scMD = md.getSubClassMetadata();

            for(int i = 0; i < scMD.length; i++) {
                // Subclasses are loaded here by name, and getClassMapping later builds a mapping
                // for each one right after this class is registered.
                value.addSubClass(JDOUtilities.classForName(null, null, scMD[i].getClassName()), scMD[i].getId());
            }

            String providerName = md.getProviderName();

            if(providerName != null) {
                InheritanceClassProvider ip = (InheritanceClassProvider) saveNewInstance(providerName);

                ip.init(value, md.getProperties());
                value.setInheritanceClassProvider(ip);
            }
        }
        return value;
    }

    /**
     * APPLICATION identity loads the id class named in metadata and sets id type 1; DATASTORE
     * identity uses DatastoreOID and sets type 2; any other identity type fails with IBO#2019.
     */
    private Class createKeyClass(Class pc, ClassMappingMetadata classNode, ClassMappingServiceImpl cm) throws Exception {
        Class keyClass = null;
        JDOIdentityType iType = classNode.getIdentityType();

        if(iType == JDOIdentityType.APPLICATION) {
            keyClass = JDOUtilities.classForName(null, pc, classNode.getObjectIdClass());
            cm.setObjectIdType(1);
        } else if(iType == JDOIdentityType.DATASTORE) {
            keyClass = DatastoreOID.class;
            cm.setObjectIdType(2);
        } else {
            throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#2019]", new StringBuffer().append("type=").append(iType).toString());
        }
        return keyClass;
    }

    /**
     * Returns null when the class declares no object id generator. Otherwise a prototype generator
     * is instantiated and initialised from the metadata properties; if the identity service
     * returns a generator for it, that instance is used, and if the lookup throws, the prototype
     * is bound to the service and used itself. The same Properties object is kept in the
     * descriptor.
     */
    private ClassMappingService.KeyGeneratorDescriptor createKeyGeneratorDescriptor(JDBCClassMappingMetadata sjdoClass) throws Exception {
        KeyGeneratorDescriptorImpl keyGenD = null;

        if(sjdoClass.getObjectIdGeneratorMetadata() != null) {
            if(oidService == null) {
                oidService = (ObjectIdentityService) namingService.getService("SERVICE_OBJECTIDENTITY");
            }

            ObjectIdGeneratorMetadata sjdoKey = sjdoClass.getObjectIdGeneratorMetadata();
            Properties p = sjdoKey.getProperties();
            ObjectIdGenerator protoGen = (ObjectIdGenerator) saveNewInstance(sjdoKey.getClassName());

            protoGen.init(p);
            try {
                ObjectIdGenerator oidGen = oidService.lookupOIDGenerator(protoGen);

                keyGenD = new KeyGeneratorDescriptorImpl(p, oidGen);
            } catch(Exception e) {
                oidService.bindOIDGenerator(protoGen);
                keyGenD = new KeyGeneratorDescriptorImpl(p, protoGen);
            }
        }
        return keyGenD;
    }

    /**
     * Builds a many-to-many relationship through a lookup table. Source and lookup tables are
     * qualified with the owner's schema, the destination table with the element class's schema,
     * and each source and destination reference adds a corrected column pair with its SQL type.
     * Map keys stored as hidden columns, if any, are registered on the element class; restrictions
     * are attached last.
     */
    private ManyToManyMapping createManyToManyMapping(Class pc, JDBCClassMappingMetadata jdoClass, JDBCFieldMappingMetadata fieldMeta, ClassMappingService current) throws Exception {
        ManyToManyMapping map = new ManyToManyMapping();
        ManyToManyMappingMetadata mapXml = (ManyToManyMappingMetadata) fieldMeta.getMappingMetadata();

        map.setPrimaryKey(fieldMeta.isPrimaryKey());
        map.setDefaultFetchGroup(fieldMeta.isDefaultFetchGroup());
        map.setFieldName(fieldMeta.getFieldName());
        map.setCascadeDelete(mapXml.isCascadeDelete());
        map.setOrdering(mapXml.getOrderBy());
        map.setReadOnly(fieldMeta.isReadOnly());
        initInverseRelationship(mapXml, map);
        map.setAllowNull(mapXml.isAllowNull() && (isAllowNullWithoutDfg() || fieldMeta.isDefaultFetchGroup()));

        Class elementType = getCollectionElementType(pc, map.getFieldName(), fieldMeta);
        String srcSchema = jdoClass.getDBSchemaName();
        String lookupSchema = jdoClass.getDBSchemaName();
        String dstSchema = null;

        map.setElementType(elementType);

        // The destination schema stays null, leaving the table unqualified, when the element class
        // has no metadata or no schema name.
        String schemaName = getSchemaName(pc, elementType);
        if(schemaName != null) {
            dstSchema = schemaName;
        }

        ManyToManyMapping.ManyToManyReference mtmRef = map.createReference(
            getCorrectedStatementStringForTable(srcSchema, mapXml.getDBSourceTable()),
            getCorrectedStatementStringForTable(lookupSchema, mapXml.getDBLookupTable()),
            getCorrectedStatementStringForTable(dstSchema, mapXml.getDBDestinationTable()));

        FieldReferenceMetadata[] srcRef = mapXml.getSourceReferences();

        for(int i = 0; i < srcRef.length; i++) {
            mtmRef.addSourceFieldReference(
                getCorrectedStatementStringForColumn(srcRef[i].getDBSourceField()),
                getCorrectedStatementStringForColumn(srcRef[i].getDBDestinationField()),
                srcRef[i].getSQLType().getType().getValue());
        }

        FieldReferenceMetadata[] dstRef = mapXml.getDestinationReferences();

        for(int i = 0; i < dstRef.length; i++) {
            mtmRef.addDestinationFieldReference(
                getCorrectedStatementStringForColumn(dstRef[i].getDBSourceField()),
                getCorrectedStatementStringForColumn(dstRef[i].getDBDestinationField()),
                dstRef[i].getSQLType().getType().getValue());
        }

        map.setReference(mtmRef);
        map.setElementType(elementType);
        if(mapXml.getResultType() != null) {
            map.setUserFieldType(mapXml.getResultType());
        } else {
            map.setUserFieldType(getResultType(pc, map.getFieldName()));
        }

        MappingMetadata md = mapXml.getKeyMapping();

        Mapping keyMap = null;

        if((md != null) && (md.getClass() == HiddenMappingMetadata.class)) {
            keyMap = createHiddenMapKeyMapping(pc, jdoClass, fieldMeta, map,
                elementType, md);
        }

        if(keyMap != null) {
            map.setKeyMapping(keyMap);

            ClassMappingService cms = null;

            // When the element is pc itself, its service is still being built and not yet in
            // classMappings, so calling getClassMapping would start building a second one; the
            // service under construction is used instead.
            if(pc.equals(elementType)) {
                cms = current;
            } else {
                cms = getClassMapping(elementType);
            }
            cms.addMapping(keyMap);
        }

        // No restrictions, or an empty list, yield null rather than an empty array.
        Restriction[] restrictions = initRestriction(mapXml.getRestrictions());

        map.setRestriction(restrictions);
        return map;
    }

    /**
     * Chooses the factory by the exact runtime class of the mapping metadata (getClass() ==), so a
     * subclass of any listed metadata class matches none and fails with IBO#0018. Missing metadata
     * means a transactional field with no column. Any failure, including IBO#0018, is wrapped as
     * IBO#0019 with class and field; null-value handling is applied after the try on every
     * returned mapping.
     */
    private Mapping createMapping(Class pc, JDBCClassMappingMetadata jdoClass, JDBCFieldMappingMetadata fieldNode, ClassMappingService current) throws Exception {
        Mapping mapping = null;

        if(D.debugIBO_MAPPING) {
            D.debug("IBO.MAPPING", new StringBuffer()
                .append(this)
                .append(".createMapping() mappingMetadata=")
                .append(fieldNode.getMappingMetadata())
                .toString());
        }
        try {
            if(fieldNode.getMappingMetadata() == null) {
                mapping = createTransactionalMapping(pc, fieldNode);
            } else if(fieldNode.getMappingMetadata().getClass() == DirectMappingMetadata.class) {
                mapping = createFieldMapping(pc, jdoClass, fieldNode);
            } else if(fieldNode.getMappingMetadata().getClass() == EnumMappingMetadata.class) {
                mapping = createEnumMapping(pc, jdoClass, fieldNode);
            } else if(fieldNode.getMappingMetadata().getClass() == AggregatedMappingMetadata.class) {
                mapping = createAggregatedMapping(pc, current, jdoClass, fieldNode);
            } else if(fieldNode.getMappingMetadata().getClass() == AggregatedCollectionMappingMetadata.class) {
                mapping = createAggregatedCollectionMapping(pc, current, jdoClass, fieldNode);
            } else if(fieldNode.getMappingMetadata().getClass() == VirtualMappingMetadata.class) {
                mapping = createVirtualMapping(pc, current, jdoClass, fieldNode);
            } else if(fieldNode.getMappingMetadata().getClass() == MultiSrcFieldMappingMetadata.class) {
                mapping = createMultiSrcFieldMapping(pc, current, jdoClass, fieldNode);
            } else if(fieldNode.getMappingMetadata().getClass() == CodeMappingMetadata.class) {
                mapping = createFieldCodeMapping(pc, jdoClass, fieldNode);
            } else if(fieldNode.getMappingMetadata().getClass() == OneToOneMappingMetadata.class) {
                mapping = createOneToOneMapping(pc, jdoClass, fieldNode);
            } else if(fieldNode.getMappingMetadata().getClass() == OneToManyMappingMetadata.class) {
                mapping = createOneToManyMapping(pc, jdoClass, fieldNode, current);
            } else if(fieldNode.getMappingMetadata().getClass() == ManyToManyMappingMetadata.class) {
                mapping = createManyToManyMapping(pc, jdoClass, fieldNode, current);
            } else if(fieldNode.getMappingMetadata().getClass() == SerialMappingMetadata.class) {
                mapping = createSerializedObjectMapping(pc, jdoClass, fieldNode);
            } else {
                throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0018]",
                    new StringBuffer().append("class=").append(pc.getName()).append("; field=").append(fieldNode.getFieldName()).append("; mapping=").append(fieldNode.getMappingMetadata()).toString());
            }
            // User extensions are read only when the field has JDO metadata; otherwise the mapping
            // keeps whatever extensions it had by default.
            if(fieldNode.getJDOMetadata() != null) {
                mapping.setUserExtensions(
                    JDOMetadataUtils.readVendorExtensions(fieldNode.getJDOMetadata(), USER_EXTENSION));
            }
        } catch(Exception e) {
            throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0019]", e,
                new StringBuffer().append("class=").append(pc.getName()).append("; field=").append(fieldNode.getFieldName()).toString());
        }

        initNullValueHandling(fieldNode, mapping);
        return mapping;
    }

    /**
     * Builds one logical field read from several columns: each persistent sub-field becomes a
     * hidden mapping on pc typed as Object, listed on the mapping and registered on cm. Its
     * exchange operation comes from the mapping metadata's own exchange description rather than
     * from the field's, and the logical field itself is typed Object.
     */
    private MultiSrcFieldMapping createMultiSrcFieldMapping(Class pc, ClassMappingService cm, JDBCClassMappingMetadata jdoClass, JDBCFieldMappingMetadata fieldMeta) throws Exception {
        MultiSrcFieldMapping map = new MultiSrcFieldMapping();
        MultiSrcFieldMappingMetadata mapXml = (MultiSrcFieldMappingMetadata) fieldMeta.getMappingMetadata();

        map.setExchangeOperation(newExchangeOperation2(fieldMeta.getFieldName(), mapXml));

        FieldMetadata[] fields = mapXml.getFieldMetadata();

        map.setPrimaryKey(fieldMeta.isPrimaryKey());
        map.setDefaultFetchGroup(fieldMeta.isDefaultFetchGroup());
        map.setFieldName(fieldMeta.getFieldName());
        map.setReadOnly(fieldMeta.isReadOnly());
        map.setUserFieldType(Object.class);
        if(fields != null) {
            for(int i = 0; i < fields.length; i++) {
                FieldMetadata fmd = fields[i];

                if(fmd.getPersistenceModifier() != FieldPersistenceModifier.NOT_PERSISTENT) {
                    HiddenMapping hfm = new HiddenMapping();

                    hfm.setFieldNumber(hiddenFieldManager.nextHiddenFieldIndex(pc));
                    hfm.setPrimaryKey(fieldMeta.isPrimaryKey());
                    hfm.setDefaultFetchGroup(fieldMeta.isDefaultFetchGroup());
                    hfm.setFieldName(fmd.getFieldName());
                    hfm.setReadOnly(fieldMeta.isReadOnly());
                    hfm.setContainerClass(pc);

                    String tableName = fmd.getDbTableName();

                    if(tableName != null) {
                        hfm.setTableName(getCorrectedStatementStringForTable(jdoClass.getDBSchemaName(), tableName));
                    }

                    hfm.setTableFieldName(getCorrectedStatementStringForColumn(fmd.getDbFieldName()));
                    hfm.setTableSQLType(fmd.getSQLType().getType().getValue());
                    hfm.setUserFieldType(
                        Object.class);
                    map.getFieldMappings().add(hfm);
                    cm.addMapping(hfm);
                }
            }
        }
        return map;
    }

    /**
     * Adds one descriptor per multi-table key entry, with both source and destination tables
     * qualified by the class's own schema; the metadata array must be non-null, and an empty one
     * adds nothing.
     */
    private void createMultiTableKeyMappings(ClassMappingService cms, JDBCClassMappingMetadata jdoClass) {
        MultiTableKeyMetadata[] ktMeta = jdoClass.getMultiTableKeyMetadata();

        for(int i = 0; i < ktMeta.length; i++) {
            MultiTableKeyDescriptor mtKD = new MultiTableKeyDescriptor();

            mtKD.setSrcTableName(getCorrectedStatementStringForTable(jdoClass.getDBSchemaName(), ktMeta[i].getDBSourceTable()));
            mtKD.setDstTableName(getCorrectedStatementStringForTable(jdoClass.getDBSchemaName(), ktMeta[i].getDBDestinationTable()));
            mtKD.setSrcFieldName(getCorrectedStatementStringForColumn(ktMeta[i].getDBSourceField()));
            mtKD.setDstFieldName(getCorrectedStatementStringForColumn(ktMeta[i].getDBDestinationField()));
            mtKD.setSQLType(ktMeta[i].getSQLType().getType().getValue());
            mtKD.setForeignKey(ktMeta[i].isForeignKey());
            cms.addMultiTableKeyDescriptor(mtKD);
        }
    }

    /**
     * Builds a one-to-many relationship from simple column references. The destination schema is
     * the element class's schema; for an inverse relation the two schemas are swapped before any
     * name is qualified. Map keys stored as hidden columns on the element are handled as in the
     * many-to-many case, and restrictions are attached last.
     */
    private OneToManyMapping createOneToManyMapping(Class pc, JDBCClassMappingMetadata jdoClass, JDBCFieldMappingMetadata fieldMeta, ClassMappingService current) throws Exception {
        OneToManyMapping map = new OneToManyMapping();
        OneToManyMappingMetadata mapXml = (OneToManyMappingMetadata) fieldMeta.getMappingMetadata();

        map.setPrimaryKey(fieldMeta.isPrimaryKey());
        map.setDefaultFetchGroup(fieldMeta.isDefaultFetchGroup());
        map.setFieldName(fieldMeta.getFieldName());
        map.setCascadeDelete(mapXml.isCascadeDelete());
        map.setOrdering(mapXml.getOrderBy());
        map.setReadOnly(fieldMeta.isReadOnly());
        initInverseRelationship(mapXml, map);
        map.setAllowNull(mapXml.isAllowNull() && (isAllowNullWithoutDfg() || fieldMeta.isDefaultFetchGroup()));

        String srcSchema = jdoClass.getDBSchemaName();
        String dstSchema = null;

        Class elementType = getCollectionElementType(pc, map.getFieldName(), fieldMeta);

        map.setElementType(elementType);

        String schemaName = getSchemaName(pc, elementType);
        if(schemaName != null) {
            dstSchema = schemaName;
        }
        // Example: owner schema S1 and element schema S2 give source tables qualified with S1 and
        // destination tables with S2; with the inverse flag set, sources use S2 and destinations
        // S1. A null element schema then leaves the source tables unqualified.
        if(map.isInverseRelation()) {
            String tmpSchema = srcSchema;

            srcSchema = dstSchema;
            dstSchema = tmpSchema;
        }

        SimpleReferenceMetadata[] ref = mapXml.getReferenceMetadata();
        OneToManyMapping.OneToManyReference[] otmRef = new OneToManyMapping.OneToManyReference[ref.length];

        for(int i = 0; i < ref.length; i++) {
            otmRef[i] = map.createReference(
                getCorrectedStatementStringForTable(srcSchema, ref[i].getDBSourceTable()),
                getCorrectedStatementStringForColumn(ref[i].getDBSourceField()),
                getCorrectedStatementStringForTable(dstSchema, ref[i].getDBDestinationTable()),
                getCorrectedStatementStringForColumn(ref[i].getDBDestinationField()),
                ref[i].getSQLType().getType().getValue());
        }
        map.setReferences(otmRef);
        if(mapXml.getResultType() != null) {
            map.setUserFieldType(mapXml.getResultType());
        } else {
            map.setUserFieldType(getResultType(pc, map.getFieldName()));
        }

        MappingMetadata md = mapXml.getKeyMapping();

        Mapping keyMap = null;

        if((md != null) && (md.getClass() == HiddenMappingMetadata.class)) {
            keyMap = createHiddenMapKeyMapping(pc, jdoClass, fieldMeta, map,
                elementType, md);
        }

        if(keyMap != null) {
            map.setKeyMapping(keyMap);

            ClassMappingService cms = null;

            if(pc.equals(elementType)) {
                cms = current;
            } else {
                cms = getClassMapping(elementType);
            }
            cms.addMapping(keyMap);
        }

        Restriction[] restrictions = initRestriction(mapXml.getRestrictions());

        map.setRestriction(restrictions);
        return map;
    }

    /**
     * Builds a one-to-one reference. The target type is the metadata element type when given, else
     * the declared type of the field; the class field type is always the declared type, so the two
     * can differ when the field is declared as a supertype or interface. Schema handling and the
     * inverse swap match the one-to-many case.
     */
    private OneToOneMapping createOneToOneMapping(Class pc, JDBCClassMappingMetadata jdoClass, JDBCFieldMappingMetadata fieldMeta) throws Exception {
        OneToOneMapping map = new OneToOneMapping();
        OneToOneMappingMetadata mapXml = (OneToOneMappingMetadata) fieldMeta.getMappingMetadata();

        map.setPrimaryKey(fieldMeta.isPrimaryKey());
        map.setDefaultFetchGroup(fieldMeta.isDefaultFetchGroup());
        map.setFieldName(fieldMeta.getFieldName());
        map.setCascadeDelete(mapXml.isCascadeDelete());
        map.setOrdering(mapXml.getOrderBy());
        map.setReadOnly(fieldMeta.isReadOnly());
        initInverseRelationship(mapXml, map);
        map.setAllowNull(mapXml.isAllowNull() && (isAllowNullWithoutDfg() || fieldMeta.isDefaultFetchGroup()));

        String srcSchema = jdoClass.getDBSchemaName();
        String dstSchema = null;
        Class userFieldType = null;

        if(mapXml.getElementType() != null) {
            userFieldType = mapXml.getElementType();
        } else {
            userFieldType = getResultType(pc, map.getFieldName());
        }
        String schemaName = getSchemaName(pc, userFieldType);
        if(schemaName != null) {
            dstSchema = schemaName;
        }
        if(map.isInverseRelation()) {
            String tmpSchema = srcSchema;

            srcSchema = dstSchema;
            dstSchema = tmpSchema;
        }

        SimpleReferenceMetadata[] ref = mapXml.getReferenceMetadata();
        OneToOneMapping.OneToOneReference[] otoRef = new OneToOneMapping.OneToOneReference[ref.length];

        for(int i = 0; i < ref.length; i++) {
            otoRef[i] = map.createReference(
                getCorrectedStatementStringForTable(srcSchema, ref[i].getDBSourceTable()),
                getCorrectedStatementStringForColumn(ref[i].getDBSourceField()),
                getCorrectedStatementStringForTable(dstSchema, ref[i].getDBDestinationTable()),
                getCorrectedStatementStringForColumn(ref[i].getDBDestinationField()),
                ref[i].getSQLType().getType().getValue());
        }
        map.setReferences(otoRef);
        map.setClassFieldType(getResultType(pc, map.getFieldName()));
        map.setUserFieldType(userFieldType);

        Restriction[] restrictions = initRestriction(mapXml.getRestrictions());

        map.setRestriction(restrictions);
        return map;
    }

    /**
     * Builds the optimistic-lock descriptor from hidden metadata; null is returned for a null
     * descriptor, another intention or missing lock data. An optional lock provider is
     * instantiated and initialised with the metadata properties, and any failure there becomes
     * IBO#0017 naming the class.
     */
    private LockDescriptor createOptimisticLockDescriptor(JDBCClassMappingMetadata jdoClass, HiddenMappingMetadata hmd) {
        if(hmd == null) {
            return null;
        }
        if(hmd.getIntention() != HiddenMappingMetadata.INT_OPTIMISTIC_LOCK) {
            return null;
        }

        LockDescriptor value = null;
        OptimisticLockMetadata olmd = (OptimisticLockMetadata) hmd.getData();

        if(olmd != null) {
            value = new LockDescriptor();

            String providerName = olmd.getProviderName();

            if(providerName != null) {
                try {
                    LockProvider lp = (LockProvider) JDOUtilities.newInstance(null, null, providerName);

                    lp.init(olmd.getProperties());
                    value.setLockProvider(lp);
                } catch(Exception e) {
                    throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0017]", e,
                        new StringBuffer().append("class=").append(jdoClass.getClassName()).toString());
                }
            }

            value.setTableName(getCorrectedStatementStringForTable(jdoClass.getDBSchemaName(), hmd.getDBTableName()));
            value.setFieldName(getCorrectedStatementStringForColumn(hmd.getDBFieldName()));
        }
        return value;
    }

    /**
     * Maps a field to a single column holding the serialised object; unlike the other column
     * mappings, no class or user field type is reflected here, only the SQL type.
     */
    private SerializedObjectMapping createSerializedObjectMapping(Class pc, JDBCClassMappingMetadata jdoClass, JDBCFieldMappingMetadata fieldMeta) throws Exception {
        SerializedObjectMapping map = new SerializedObjectMapping();
        SerialMappingMetadata mapXml = (SerialMappingMetadata) fieldMeta.getMappingMetadata();

        map.setPrimaryKey(fieldMeta.isPrimaryKey());
        map.setDefaultFetchGroup(fieldMeta.isDefaultFetchGroup());
        map.setFieldName(fieldMeta.getFieldName());
        map.setExchangeOperation(newExchangeOperation(fieldMeta));
        map.setReadOnly(fieldMeta.isReadOnly());
        map.setTableName(getCorrectedStatementStringForTable(jdoClass.getDBSchemaName(), mapXml.getDBTableName()));
        map.setTableFieldName(getCorrectedStatementStringForColumn(mapXml.getDBFieldName()));
        map.setSQLType(mapXml.getSQLType().getType().getValue());
        if(D.debugIBO_MAPPING) {
            D.debug("IBO.MAPPING", new StringBuffer()
                .append(this)
                .append(".createSerializedObjectMapping(): class=").append(pc.getName())
                .append("; field=").append(map.getFieldName())
                .append("; defaultFetchGroup=").append(map.isDefaultFetchGroup())
                .toString());
        }
        return map;
    }

    /**
     * Builds a mapping for a field with no column; it carries only flags and the declared field
     * type.
     */
    private TransactionalMapping createTransactionalMapping(Class pc, JDBCFieldMappingMetadata fieldMeta) throws Exception {
        TransactionalMapping map = new TransactionalMapping();

        map.setPrimaryKey(fieldMeta.isPrimaryKey());
        map.setDefaultFetchGroup(fieldMeta.isDefaultFetchGroup());
        map.setFieldName(fieldMeta.getFieldName());
        map.setReadOnly(fieldMeta.isReadOnly());
        map.setClassFieldType(getResultType(pc, map.getFieldName()));
        map.setUserFieldType(getResultType(pc, map.getFieldName()));
        if(D.debugIBO_MAPPING) {
            D.debug("IBO.MAPPING", new StringBuffer()
                .append(this)
                .append(".createTransactionalMapping(): class=").append(pc.getName())
                .append("; field=").append(map.getFieldName())
                .append("; defaultFetchGroup=").append(map.isDefaultFetchGroup())
                .toString());
        }
        return map;
    }

    /**
     * Builds a virtual field that reads and writes through a shared storage mapping named by the
     * metadata. The first virtual field with a given name finds no mapping under it and creates a
     * hidden storage mapping typed HashMap and registers it on cm; later virtual fields with the
     * same name reuse that storage. A lookup that throws, including a ClassCastException when the
     * name belongs to a non-hidden mapping, is treated as not found.
     */
    private VirtualMapping createVirtualMapping(Class pc, ClassMappingService cm, JDBCClassMappingMetadata jdoClass, JDBCFieldMappingMetadata fieldMeta) throws Exception {
        VirtualMapping map = new VirtualMapping();
        VirtualMappingMetadata mapXml = (VirtualMappingMetadata) fieldMeta.getMappingMetadata();

        map.setPrimaryKey(fieldMeta.isPrimaryKey());
        map.setDefaultFetchGroup(fieldMeta.isDefaultFetchGroup());
        map.setFieldName(fieldMeta.getFieldName());
        map.setReadOnly(fieldMeta.isReadOnly());

        String name = mapXml.getName();

        map.setName(name);
        map.setField(mapXml.getField());
        map.setTransferOperation(newTransferOperation(fieldMeta.getFieldName(), mapXml));

        String tableName = getCorrectedStatementStringForTable(jdoClass.getDBSchemaName(), mapXml.getDBTableName());

        map.setTableName(tableName);

        String tableFieldName = getCorrectedStatementStringForColumn(mapXml.getDBFieldName());

        map.setTableFieldName(tableFieldName);

        int tableSQLType = mapXml.getSQLType().getType().getValue();

        map.setSQLType(tableSQLType);
        map.setClassFieldType(getResultType(pc, map.getFieldName()));
        map.setUserFieldType(getResultType(pc, map.getFieldName()));

        HiddenMapping m;

        try {
            m = (HiddenMapping) cm.getMappingForAttribute(name);
        } catch(Exception ex) {
            m = null;
        }
        if(m == null) {
            m = new HiddenMapping();
            m.setFieldNumber(hiddenFieldManager.nextHiddenFieldIndex(pc));
            m.setPrimaryKey(false);
            m.setDefaultFetchGroup(false);
            m.setFieldName(name);
            m.setReadOnly(fieldMeta.isReadOnly());
            m.setTableName(tableName);
            m.setTableFieldName(getCorrectedStatementStringForColumn(tableFieldName));
            m.setTableSQLType(tableSQLType);
            m.setClassFieldType(HashMap.class);
            m.setUserFieldType(HashMap.class);
            m.setContainerClass(pc);
            if(D.debugIBO_MAPPING_JDBC) {
                D.debug("IBO.MAPPING.JDBC", new StringBuffer()
                    .append(this)
                    .append(" .buildStorageMapping(): field=").append(m.getFieldName())
                    .append("; defaultFetchGroup=").append(m.isDefaultFetchGroup())
                    .toString());
            }
            cm.addMapping(m);
            if(D.debugIBO_MAPPING_JDBC) {
                D.debug("IBO.MAPPING.JDBC", new StringBuffer()
                    .append(this)
                    .append(" call to VirtualMapping.done")
                    .toString());
            }
        }
        map.setStorage(m);
        return map;
    }

    public ClassMappingService getClassMapping(Class pcc) throws JDODataStoreException {
        ClassMappingService cms = null;

        synchronized(classMappings) {
            cms = (ClassMappingService) classMappings.get(pcc);
        }

        // Before creation, after registration, every subclass listed in the inheritance descriptor
        // is built and registered too; a subclass already cached is rebuilt and its entry
        // replaced.
        if(cms == null) {
            // The first read takes the lock and is repeated under it before creation. Creation runs
            // under the classMappings lock, which addClassMapping also takes. Java monitors are
            // reentrant, so the nested superclass lookup in createClassMappingService and the
            // addClassMapping call do not block this thread.
            synchronized(classMappings) {
                cms = (ClassMappingService) classMappings.get(pcc);
                if(cms != null) {
                    return cms;
                }
                JDOUtilities.classForName(null, null, pcc.getName());

                if(D.debugIBO_MAPPING) {
                    D.debug("IBO.MAPPING", new StringBuffer()
                        .append(this)
                        .append(".create mapping for class=").append(pcc.getName())
                        .toString());
                }

                cms = createClassMappingService(pcc);

                addClassMapping(cms);

                // Subclass creation resolves its superclass through getClassMapping, which now
                // finds this freshly registered class in the cache.
                InheritanceDescriptor ihd = cms.getInheritanceDescriptor();

                if(ihd != null) {
                    Class[] subClasses = ihd.getSubClasses();

                    for(int i = 0; i < subClasses.length; i++) {
                        ClassMappingService subClassCms = createClassMappingService(subClasses[i]);

                        addClassMapping(subClassCms);
                    }
                }
            }
        }
        return cms;
    }

    /**
     * Resolves by the instance's runtime class, so a subclass instance gets the subclass mapping,
     * created on demand.
     */
    public ClassMappingService getClassMapping(PersistenceCapable pc) throws JDODataStoreException {
        return getClassMapping(pc.getClass());
    }

    /**
     * Finds the mapping for an object id. A DatastoreOID names its class directly and is looked up
     * in classMappings, returning null if that class has no mapping yet. Any other id is matched
     * by its exact class against oidClass2ClassMappings, so an id whose class is only a subclass
     * of a registered id class fails with IBO#0012 showing class and id.
     */
    public ClassMappingService getClassMappingForObjectId(Object oid) throws JDODataStoreException {
        Class oidClass = oid.getClass();

        if(oidClass.equals(DatastoreOID.class)) {
            return (ClassMappingService) classMappings.get(((DatastoreOID) oid).getPCClass());
        }

        ClassMappingService cms = (ClassMappingService) oidClass2ClassMappings.get(oidClass);

        if(cms == null) {
            throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0012]", new StringBuffer()
                .append(oidClass.getName())
                .append("(").append(oid).append(")")
                .toString());
        }
        return cms;
    }

    /**
     * Takes the element type from collection metadata first, then the map value type, then, for
     * arrays, the element type declared by one-to-many or many-to-many metadata. A found type is
     * reloaded by name through JDOUtilities.classForName; no type at all fails with IBO#0021.
     */
    private Class getCollectionElementType(Class pc, String propertyName, JDBCFieldMappingMetadata fieldMeta) throws Exception {
        Class elementType = null;

        if(fieldMeta.getCollectionMetadata() != null) {
            elementType = fieldMeta.getCollectionMetadata().getElementType();
        } else if(fieldMeta.getMapMetadata() != null) {
            elementType = fieldMeta.getMapMetadata().getValueType();
        } else if(fieldMeta.getArrayMetadata() != null) {
            if(fieldMeta.getMappingMetadata() instanceof OneToManyMappingMetadata) {
                elementType = ((OneToManyMappingMetadata) fieldMeta.getMappingMetadata()).getElementType();
            } else if(fieldMeta.getMappingMetadata() instanceof ManyToManyMappingMetadata) {
                elementType = ((ManyToManyMappingMetadata) fieldMeta.getMappingMetadata()).getElementType();
            }
        }
        if(elementType != null) {
            elementType = JDOUtilities.classForName(null, null, elementType.getName());
        }
        if(elementType == null) {
            throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0021]", new StringBuffer()
                .append("field=").append(propertyName)
                .append("; class=").append(pc.getName())
                .toString());
        }
        return elementType;
    }

    /**
     * Applies the configured case policy to a column name: lowercase, uppercase or unchanged.
     * Under either case policy a null name fails on dereference; only the unchanged policy passes
     * it through.
     */
    private String getCorrectedStatementStringForColumn(String name) {
        if(configService.getStatementCorrectionPolicy() == ConfigurationService.SCP_LOWERCASE) {
            return name.toLowerCase();
        } else if(configService.getStatementCorrectionPolicy() == ConfigurationService.SCP_UPPERCASE) {
            return name.toUpperCase();
        } else {
            return name;
        }
    }

    /**
     * Prefixes a non-empty schema with a dot and then applies the case policy to the whole string.
     * Example: schema "Sales" and table "Orders" under the lowercase policy give "sales.orders"; a
     * null or empty schema yields just the corrected table name.
     */
    private String getCorrectedStatementStringForTable(String schema, String name) {
        String result = name;

        if(schema != null && schema.length() > 0) {
            result = new StringBuffer().append(schema).append(".").append(result).toString();
        }
        if(configService.getStatementCorrectionPolicy() == ConfigurationService.SCP_LOWERCASE) {
            return result.toLowerCase();
        } else if(configService.getStatementCorrectionPolicy() == ConfigurationService.SCP_UPPERCASE) {
            return result.toUpperCase();
        } else {
            return result;
        }
    }

    /**
     * Counts managed fields of c plus, recursively, of each superclass that implements
     * PersistenceCapable, stopping at the first that does not. Example: A with 2 fields and B
     * extends A with 3 fields give 3 + 2 = 5 for B.
     */
    private int getManagedSuperFields(Class c) {
        if(c == null) {
            return 0;
        }

        int count = JDOImplHelper.getInstance().getFieldNames(c).length;
        Class superClass = c.getSuperclass();

        if(superClass != null && DevUtils.implementsInterface(superClass,
            PersistenceCapable.class)) {
            return count + getManagedSuperFields(superClass);
        } else {
            return count;
        }
    }

    /**
     * Method getRegisteredClasses
     *
     * @return   an array containing all persistence capable classes for which a ClassMappingService is already created.
     */
    public Class[] getRegisteredClasses() {
        // The snapshot is read without the lock; when it is stale it is rebuilt from the key set
        // under the lock and cached until the next addClassMapping. Callers receive the cached
        // array itself.
        Class[] result = registeredClasses;

        if(result == null) {
            synchronized(classMappings) {
                result = (Class[]) classMappings.keySet().toArray(new Class[classMappings.keySet().size()]);
                registeredClasses = result;
            }
        }
        return result;
    }

    /**
     * Returns the declared Java type of the named field as found by JDOUtilities.findField on c; a
     * missing field fails with IBO#0023 naming class and field.
     */
    private Class getResultType(Class c, String fieldName) {
        Field f = JDOUtilities.findField(c, fieldName);

        if(f == null) {
            throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0023]", new StringBuffer()
                .append("class=").append(c.getName()).append("; field=").append(fieldName)
                .toString());
        }
        return f.getType();
    }

    /**
     * Reads the schema of the element class's metadata through a provider bound to the element's
     * class loader. A null element type, missing metadata or a missing schema all give null; a
     * load failure becomes IBO#0014 naming pc.
     */
    private String getSchemaName(Class pc, Class elementType) throws JDOException {
        String dstSchema = null;

        if(elementType != null) {
            RuntimeMetadataProvider mp = new DefaultRuntimeMetadataProvider(elementType.getClassLoader());
            JDBCClassMappingMetadata classNode = null;

            try {
                classNode = (JDBCClassMappingMetadata) mp.getClassMappingMetadata(elementType);
                if(classNode != null) {
                    String schema = classNode.getDBSchemaName();

                    if(schema != null) {
                        dstSchema = schema;
                    }
                } else {
                    return null;
                }
            } catch(Exception e) {
                throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0014]", e,
                    new StringBuffer().append("class=").append(pc.getName()).append("; msg=").append(e.getMessage()).toString());
            }
        }
        return dstSchema;
    }

    /**
     * Must be called before any mapping is created: it fetches the configuration service under
     * "MANAGER_CONFIG" and keeps the naming service for the later object id service lookup.
     */
    public void init(NamingService namingService) {
        if(D.debugIBO_MAPPING) {
            D.debug("IBO.MAPPING", new StringBuffer()
                .append(this)
                .append(".init hashCode=").append(this.hashCode())
                .toString());
        }
        configService = (ConfigurationService) namingService.getService("MANAGER_CONFIG");
        this.namingService = namingService;
    }

    /**
     * Copies the inverse field name and the reverse flag; that flag is what one-to-one and
     * one-to-many read as isInverseRelation to swap source and destination schemas.
     */
    private void initInverseRelationship(ReferenceMappingMetadata mapXml, ReferenceMapping map) {
        map.setInverseField(mapXml.getInverse());
        map.setInverseRelation(mapXml.isReverseRelation());
    }

    /**
     * Null value EXCEPTION sets policy 1 and DEFAULT sets policy 2; a null or any other value
     * leaves the mapping's policy unchanged.
     */
    private void initNullValueHandling(JDBCFieldMappingMetadata jdoField, Mapping m) {
        JDONullValue nullValue = jdoField.getNullValue();

        if(nullValue != null) {
            if(nullValue == JDONullValue.EXCEPTION) {
                m.setNullValuePolicy(1);
            } else if(nullValue == JDONullValue.DEFAULT) {
                m.setNullValuePolicy(2);
            }
        }
    }

    /**
     * Returns null when the field declares no exchange operation; otherwise it instantiates the
     * named class and initialises it with its properties, turning any failure into IBO#0022 with
     * the field name.
     */
    private ExchangeOperation newExchangeOperation(JDBCFieldMappingMetadata fieldMapping) {
        ExchangeOperation exOp = null;
        ExchangeOperationMetadata sjdoExOp = fieldMapping.getExchangeOperationMetadata();

        if(sjdoExOp != null) {
            try {
                String className = sjdoExOp.getClassName();

                exOp = (ExchangeOperation) JDOUtilities.newInstance(null, null, className);
                exOp.init(sjdoExOp.getProperties());
            } catch(Exception e) {
                throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0022]", e,
                    new StringBuffer().append("field=").append(fieldMapping.getFieldName()).toString());
            }
        }
        return exOp;
    }

    /**
     * Same as newExchangeOperation, but reads the exchange description attached to multi-source
     * mapping metadata.
     */
    private ExchangeOperation newExchangeOperation2(String fieldName, MultiSrcFieldMappingMetadata mapXml) {
        ExchangeOperation exOp = null;
        ExchangeOperationMetadata2 sjdoExOp = mapXml.getExchangeOperationMetadata();

        if(sjdoExOp != null) {
            try {
                String className = sjdoExOp.getClassName();

                exOp = (ExchangeOperation) JDOUtilities.newInstance(null, null, className);
                exOp.init(sjdoExOp.getProperties());
            } catch(Exception e) {
                throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0022]", e,
                    new StringBuffer().append("field=").append(fieldName).toString());
            }
        }
        return exOp;
    }

    /**
     * Builds the virtual mapping's transfer operation the same way: null without metadata,
     * IBO#0022 with the field name on failure.
     */
    private TransferOperation newTransferOperation(String fieldName, VirtualMappingMetadata mapXml) {
        TransferOperation exOp = null;
        TransferOperationMetadata sjdoExOp = mapXml.getTransferOperationMetadata();

        if(sjdoExOp != null) {
            try {
                String className = sjdoExOp.getClassName();

                exOp = (TransferOperation) JDOUtilities.newInstance(null, null, className);
                exOp.init(sjdoExOp.getProperties());
            } catch(Exception e) {
                throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0022]", e,
                    new StringBuffer().append("field=").append(fieldName).toString());
            }
        }
        return exOp;
    }

    /**
     * No resources are held here, so releasing does nothing.
     */
    public void releaseAllResources() { }

    /**
     * Instantiates a class by name and wraps any failure as IBO#2003 naming the class.
     */
    private Object saveNewInstance(String cName) {
        try {
            return JDOUtilities.newInstance(null, null, cName);
        } catch(Exception e) {
            throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#2003]", e,
                new StringBuffer().append("class=").append(cName).toString());
        }
    }

    /**
     * Converts restriction metadata into runtime restrictions: constant and static-field
     * restrictions copy field and value, null entries are skipped, and any other type throws a
     * plain RuntimeException. A null or empty input returns null, but an input made only of null
     * entries returns an empty array.
     */
    private Restriction[] initRestriction(RestrictionMetadata[] restrictions) {
        if(restrictions == null) {
            return null;
        }
        if(restrictions.length == 0) {
            return null;
        }

        List data = new ArrayList();

        for(int i = 0; i < restrictions.length; i++) {
            RestrictionMetadata restrict = restrictions[i];

            if(restrict != null) {
                if(restrict instanceof ConstantRestrictionMetadata) {
                    ConstantRestrictionMetadata crm = (ConstantRestrictionMetadata) restrict;
                    ConstantRestriction rest = new ConstantRestriction();

                    rest.setField(crm.getField());
                    rest.setValue(crm.getValue());
                    data.add(rest);
                } else if(restrict instanceof StaticFieldRestrictionMetadata) {
                    StaticFieldRestrictionMetadata crm = (StaticFieldRestrictionMetadata) restrict;
                    StaticFieldRestriction rest = new StaticFieldRestriction();

                    rest.setField(crm.getField());
                    rest.setValue(crm.getValue());
                    data.add(rest);
                } else {
                    throw new RuntimeException("unsupported restriction type: " + restrict.getRestrictionName());
                }
            }
        }
        return (Restriction[]) data.toArray(new Restriction[0]);
    }

    /**
     * Holds the generator chosen in createKeyGeneratorDescriptor together with the metadata
     * properties it was initialised from; both references are returned as given, without copies.
     */
    private static final class KeyGeneratorDescriptorImpl implements ClassMappingService.KeyGeneratorDescriptor {
        private ObjectIdGenerator oidGen;
        private Properties        p;

        KeyGeneratorDescriptorImpl(Properties p, ObjectIdGenerator oidGen) {
            this.p = p;
            this.oidGen = oidGen;
        }

        public ObjectIdGenerator getObjectIdGenerator() {
            return oidGen;
        }

        public Properties getProperties() {
            return p;
        }
    }
}
