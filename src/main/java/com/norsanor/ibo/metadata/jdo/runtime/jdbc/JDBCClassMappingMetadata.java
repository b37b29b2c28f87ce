/*
 * Builds the JDBC mapping metadata for one JDO class from its nested "ssibo"/"jdbc" extension: the
 * naming rule, data source, schema and table names, object-id generator, optimistic lock,
 * inheritance column, multi-table keys and key fields. The constructor reads these settings, falls
 * back to the default naming rule and a table name derived from the class name, may add an
 * implicit key column and generator, and then builds one field mapping per field name. The two
 * resolve methods walk up the chain of JDBC superclass metadata, merge inherited mappings with
 * this class's own, and cache the merged arrays after their first call.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOClass;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.JDOField;
import com.norsanor.ibo.metadata.jdo.JDOIdentityType;
import com.norsanor.ibo.metadata.jdo.JDOMetadataUtils;
import com.norsanor.ibo.metadata.jdo.runtime.AbstractClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;
import com.norsanor.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JDBCClassMappingMetadata extends AbstractClassMappingMetadata
        implements JDBCMappingMetadata {

    public final static String EXT_NAMING_RULE = "naming-rule";

    public final static String EXT_DATA_SOURCE = "datasource";

    public final static String EXT_SCHEMA_NAME = "schema-name";

    public final static String EXT_TABLE_NAME = "table-name";

    public final static String EXT_INHERIT_FIELDS = "inherit-fields";

    public final static String EXT_OBJECTID_GENERATOR = "objectid-generator";

    public final static String EXT_OPTIMISTIC_LOCK = "optimistic-lock";

    public final static String EXT_INHERITANCE = "inheritance";

    public final static String EXT_MULTI_TABLE_KEY = "multi-table-key";

    public final static String EXT_KEY_FIELD = "key-field";

    /**
     * Field name to JDBCFieldMappingMetadata for this class's own fields only; replaced wholesale
     * by createFieldMappings.
     */
    private Map fieldMappings;

    private NamingRule namingRule;

    private String dataSourceName;

    private String dbSchemaName;

    private String dbTableName;

    /**
     * Set only by the presence of the inherit-fields extension, whatever its value; stays false
     * when there is no jdbc extension.
     */
    private boolean inheritFields;

    private ObjectIdGeneratorMetadata objectIdGeneratorMetadata;

    private OptimisticLockMetadata optimisticLockMetadata;

    private InheritanceMetadata inheritanceMetadata;

    private List multiTableKeyMetadata = new ArrayList();

    private List keyFieldMetadata = new ArrayList();

    /**
     * Cache flags for the two resolve methods; each is set once its array is built and cleared
     * only when this object is set up again.
     */
    private boolean resolved;

    private boolean resolvedHidden;

    private FieldMappingMetadata[] resolvedFields;

    private HiddenMappingMetadata[] resolvedHiddenMappings;

    JDBCClassMappingMetadata(RuntimeMetadataProvider provider,
            JDOClass jdoClass) throws MetadataException {
        super(provider, jdoClass);
        JDOExtension jdbcExt = jdoClass.getExtension("ssibo",
                "jdbc");

        // Without a jdbc extension the else branch keeps every optional part null and the two key
        // lists empty.
        if (jdbcExt != null) {
            JDOExtension nrExt = jdbcExt.getExtension("ssibo",
                    EXT_NAMING_RULE);

            if (nrExt != null) {
                // The extension value selects the rule, loaded through the provider's class
                // loader, and the rule is initialised with the properties nested in that same
                // extension.
                namingRule = NamingRuleUtilities.getRule(getProvider().getClassLoader(),
                        nrExt.getValue());
                namingRule.init(JDOMetadataUtils.readProperties(nrExt, "ssibo"));
            } else {
                namingRule = NamingRuleUtilities.getDefaultRule(getProvider().getClassLoader());
            }

            dataSourceName = jdbcExt.getExtensionValue("ssibo",
                    EXT_DATA_SOURCE);
            dbSchemaName = jdbcExt.getExtensionValue("ssibo",
                    EXT_SCHEMA_NAME);
            dbTableName = jdbcExt.getExtensionValue("ssibo",
                    EXT_TABLE_NAME);
            // An explicit table-name wins; otherwise the naming rule derives one from the full
            // class name, so dbTableName is never left null here.
            if (dbTableName == null) {
                dbTableName = namingRule.createDBTableName(getFullClassName());
            }

            JDOExtension inheritFieldsExt = jdbcExt.getExtension("ssibo",
                    EXT_INHERIT_FIELDS);

            // Presence alone turns field inheritance on.
            if (inheritFieldsExt != null) {
                inheritFields = true;
            }

            JDOExtension keyGenExt = jdbcExt.getExtension("ssibo",
                    EXT_OBJECTID_GENERATOR);

            if (keyGenExt != null) {
                objectIdGeneratorMetadata = new ObjectIdGeneratorMetadata(this,
                        keyGenExt);
            } else {
                objectIdGeneratorMetadata = null;
            }

            JDOExtension lockExt = jdbcExt.getExtension("ssibo",
                    EXT_OPTIMISTIC_LOCK);

            if (lockExt != null) {
                optimisticLockMetadata = new OptimisticLockMetadata(this,
                        lockExt);
            } else {
                optimisticLockMetadata = null;
            }

            JDOExtension inhExt = jdbcExt.getExtension("ssibo",
                    EXT_INHERITANCE);

            if (inhExt != null) {
                inheritanceMetadata = new InheritanceMetadata(this, inhExt);
            } else {
                inheritanceMetadata = null;
            }

            // Each multi-table-key and key-field extension adds one entry, in the order the
            // extension list returns them.
            JDOExtension[] multiTableKeyExts = jdbcExt.getExtensionList("ssibo",
                    EXT_MULTI_TABLE_KEY);

            for (int i = 0; i < multiTableKeyExts.length; i++) {
                multiTableKeyMetadata.add(new MultiTableKeyMetadata(this,
                        multiTableKeyExts[i]));
            }

            JDOExtension[] keyFieldExts = jdbcExt.getExtensionList("ssibo",
                    EXT_KEY_FIELD);

            for (int i = 0; i < keyFieldExts.length; i++) {
                keyFieldMetadata.add(new KeyFieldMetadata(this, keyFieldExts[i]));
            }
        } else {
            namingRule = NamingRuleUtilities.getDefaultRule(getProvider().getClassLoader());
            dataSourceName = null;
            dbSchemaName = null;
            dbTableName = namingRule.createDBTableName(getFullClassName());
            objectIdGeneratorMetadata = null;
            inheritanceMetadata = null;
            optimisticLockMetadata = null;
        }

        // An implicit key is added only when no generator was configured, identity is DATASTORE,
        // no key-field extension exists, no JDO field is a primary key and there is no
        // persistence-capable superclass; the class then gets a default key field and a default
        // generator, while subclasses rely on their root.
        if (objectIdGeneratorMetadata == null) {
            if ((getIdentityType() == JDOIdentityType.DATASTORE) &&
                    (keyFieldMetadata.size() == 0)) {
                if (!hasPrimaryKeyField()) {
                    if (getPersistenceCapableSuperclass() == null) {
                        keyFieldMetadata.add(new KeyFieldMetadata());
                        objectIdGeneratorMetadata = new ObjectIdGeneratorMetadata();
                    }
                }
            }
        }

        // A generator, configured or default, whose class name is null is dropped, so callers see
        // null instead of a generator they cannot build.
        if (objectIdGeneratorMetadata != null) {
            if (objectIdGeneratorMetadata.getClassName() == null) {
                objectIdGeneratorMetadata = null;
            }
        }

        // Field mappings need the key and naming settings above, so they are built last; the
        // hidden-mapping cache is cleared here because createFieldMappings clears only the field
        // cache.
        createFieldMappings();
        resolvedHidden = false;
        resolvedHiddenMappings = null;
    }

    public String getPersistenceType() {
        return "jdbc";
    }

    /**
     * Returns null for a name that is not one of this class's own fields; inherited fields are
     * reached through getResolvedFieldMappings.
     */
    public FieldMappingMetadata getFieldMappingMetadata(String fieldName)
            throws MetadataException {
        return (FieldMappingMetadata) fieldMappings.get(fieldName);
    }

    public NamingRule getNamingRule() {
        return namingRule;
    }

    public String getDatasourceName() {
        return dataSourceName;
    }

    public String getDBSchemaName() {
        return dbSchemaName;
    }

    public boolean isInheritFields() {
        return inheritFields;
    }

    public String getDBTableName() {
        return dbTableName;
    }

    public ObjectIdGeneratorMetadata getObjectIdGeneratorMetadata() {
        return objectIdGeneratorMetadata;
    }

    public OptimisticLockMetadata getOptimisticLockMetadata() {
        return optimisticLockMetadata;
    }

    public InheritanceMetadata getInheritanceMetadata() {
        return inheritanceMetadata;
    }

    /**
     * Builds a new array on each call, so changes to it do not touch the internal list.
     */
    public MultiTableKeyMetadata[] getMultiTableKeyMetadata() {
        return (MultiTableKeyMetadata[]) multiTableKeyMetadata.toArray(new MultiTableKeyMetadata[multiTableKeyMetadata.size()]);
    }

    public KeyFieldMetadata[] getKeyFieldMetadata() {
        return (KeyFieldMetadata[]) keyFieldMetadata.toArray(new KeyFieldMetadata[keyFieldMetadata.size()]);
    }

    /**
     * Looks only at the primary-key flags in this class's JDO field list; returns false when the
     * class has no JDO metadata.
     */
    public boolean hasPrimaryKeyField() {
        JDOClass jdoClass = getJDOMetadata();

        if (jdoClass != null) {
            JDOField[] jdoFields = jdoClass.getFieldList();

            for (int i = 0; i < jdoFields.length; i++) {
                if (jdoFields[i].isPrimaryKey()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Collects the column names of primary-key fields that have a direct mapping with a non-empty
     * column name; the order follows HashMap iteration. If none are found the search moves to the
     * JDBC superclass, so a subclass without its own key columns whose superclass maps "ID" gets
     * ["ID"], and an empty array comes back only when the whole chain has none.
     */
    public String[] getKeyDBFieldNames() throws MetadataException {
        List keyFieldNames = new ArrayList();
        Iterator it = fieldMappings.keySet().iterator();

        while (it.hasNext()) {
            JDBCFieldMappingMetadata fm = (JDBCFieldMappingMetadata) fieldMappings.get(it.next());

            if (fm.isPrimaryKey()) {
                MappingMetadata mm = fm.getMappingMetadata();

                if (mm instanceof DirectMappingMetadata) {
                    String keyFieldName = ((DirectMappingMetadata) mm).getDBFieldName();

                    if (!StringUtils.isEmpty(keyFieldName)) {
                        keyFieldNames.add(keyFieldName);
                    }
                }

                // itt nem kezeljük a kulcsként megjelölt 1-m-es, m-1, 1-1-es
                // terjesztett kulcsokat
                // de az osztálydefinícióban szereplő többszös kulcsok (ez
                // nem feltétlenül egyezik a ténylegesen szereplőkkel is)
                // visszaadjuk
            }
        }

        if (keyFieldNames.size() == 0) {
            JDBCClassMappingMetadata cm = getSuperJDBCClassMappingMetadata();

            if (cm != null) {
                return cm.getKeyDBFieldNames();
            }
        }

        return (String[]) keyFieldNames.toArray(new String[keyFieldNames.size()]);
    }

    /**
     * Null when there is no superclass metadata or it is not JDBC metadata, which ends the walks
     * in both resolve methods.
     */
    public JDBCClassMappingMetadata getSuperJDBCClassMappingMetadata()
            throws MetadataException {
        ClassMappingMetadata cm = getSuperClassMappingMetadata();

        if (cm instanceof JDBCClassMappingMetadata) {
            return (JDBCClassMappingMetadata) cm;
        }

        return null;
    }

    /**
     * Clears the field cache so the next getResolvedFieldMappings call rebuilds it from the new
     * map; the hidden-mapping cache is left as it is.
     */
    public void createFieldMappings() throws MetadataException {
        fieldMappings = new HashMap();

        String[] fieldNames = getFieldNames();

        for (int i = 0; i < fieldNames.length; i++) {
            JDBCFieldMappingMetadata fmm = new JDBCFieldMappingMetadata(this,
                    fieldNames[i]);

            fieldMappings.put(fieldNames[i], fmm);
        }

        resolved = false;
        resolvedFields = null;
    }

    /**
     * Own fields with mapping metadata come first, then each ancestor's fields going up the chain.
     * Starting from this class, the first class whose inheritFields is set becomes frimBase, and
     * every ancestor field above it is copied with frimBase as owner; primary-key fields are
     * always copied with this class as owner, which overrides the frimBase copy. For C extends B
     * extends A where only B inherits fields, B's fields are added as they are (key fields bound
     * to C) and A's fields are copied onto B.
     */
    public FieldMappingMetadata[] getResolvedFieldMappings()
            throws MetadataException {
        if (resolved) {
            return resolvedFields;
        }

        List fields = new ArrayList();
        Iterator iter = fieldMappings.values().iterator();

        while (iter.hasNext()) {
            JDBCFieldMappingMetadata fm = (JDBCFieldMappingMetadata) iter.next();

            if (fm.getMappingMetadata() != null) {
                fields.add(fm);
            }
        }

        JDBCClassMappingMetadata thisClass = this;
        JDBCClassMappingMetadata frimBase = null;
        JDBCClassMappingMetadata superClass = getSuperJDBCClassMappingMetadata();

        while (superClass != null) {
            // frimBase is decided before the superclass's fields are handled, so the inheriting
            // class itself receives its ancestors' fields but not its own.
            if (thisClass.isInheritFields() && (frimBase == null)) {
                frimBase = thisClass;
            }

            String[] superFieldNames = superClass.getFieldNames();

            if (superFieldNames != null) {
                for (int i = 0; i < superFieldNames.length; i++) {
                    JDBCFieldMappingMetadata fm = (JDBCFieldMappingMetadata) superClass.getFieldMappingMetadata(superFieldNames[i]);

                    JDBCFieldMappingMetadata workFm = null;

                    if (frimBase != null) {
                        workFm = new JDBCFieldMappingMetadata(frimBase, fm);
                    }

                    if (fm.isPrimaryKey()) {
                        workFm = new JDBCFieldMappingMetadata(this, fm);
                    }

                    if (workFm != null) {
                        fm = workFm;
                    }

                    // Fields without mapping metadata are left out of the result, as with this
                    // class's own fields.
                    if ((fm != null) && (fm.getMappingMetadata() != null)) {
                        fields.add(fm);
                    }
                }
            }

            thisClass = superClass;
            superClass = thisClass.getSuperJDBCClassMappingMetadata();
        }

        // The cached array is shared by every later caller.
        resolvedFields = (FieldMappingMetadata[]) fields.toArray(new FieldMappingMetadata[0]);

        resolved = true;

        return resolvedFields;
    }

    /**
     * Gathers the hidden columns (key, inheritance and optimistic-lock columns) of this class and
     * then of each ancestor, using the same frimBase rule as getResolvedFieldMappings; this
     * class's own entries are added with no frimBase.
     */
    public HiddenMappingMetadata[] getResolvedHiddenMappings()
            throws MetadataException {
        if (resolvedHidden) {
            return resolvedHiddenMappings;
        }

        List fields = new ArrayList();

        addHiddenFields(this, null, fields);

        JDBCClassMappingMetadata thisClass = this;
        JDBCClassMappingMetadata frimBase = null;
        JDBCClassMappingMetadata superClass = getSuperJDBCClassMappingMetadata();

        while (superClass != null) {
            if (thisClass.isInheritFields() && (frimBase == null)) {
                frimBase = thisClass;
            }

            addHiddenFields(superClass, frimBase, fields);

            thisClass = superClass;
            superClass = thisClass.getSuperJDBCClassMappingMetadata();
        }

        resolvedHiddenMappings = (HiddenMappingMetadata[]) fields.toArray(new HiddenMappingMetadata[0]);
        resolvedHidden = true;

        return resolvedHiddenMappings;
    }

    /**
     * Key-field columns are always placed in this class's table and owned by md, even when md is
     * an ancestor. Inheritance and lock columns go to md and this table unless frimBase is set, in
     * which case they are owned by frimBase and placed in its table.
     */
    private void addHiddenFields(JDBCClassMappingMetadata md,
            JDBCClassMappingMetadata frimBase, List bag)
            throws MetadataException {
        JDBCClassMappingMetadata thisClass = md;
        JDBCClassMappingMetadata tableClass = this;

        KeyFieldMetadata[] kfmd = md.getKeyFieldMetadata();

        if (kfmd.length != 0) {
            for (int i = 0; i < kfmd.length; i++) {
                KeyFieldMetadata keyField = kfmd[i];
                // The key field supplies both the column name and its SQL type; inheritance and
                // lock mappings below pass no type.
                HiddenMappingMetadata idMapping = new HiddenMappingMetadata(thisClass,
                        tableClass.getDBTableName(), keyField.getDBFieldName(),
                        keyField.getSQLType(), keyField);

                bag.add(idMapping);
            }
        }

        // From here on only the owner and table of the inheritance and lock columns change; the
        // key columns above are already added.
        if (frimBase != null) {
            thisClass = frimBase;
            tableClass = frimBase;
        }

        InheritanceMetadata imd = md.getInheritanceMetadata();

        if (imd != null) {
            HiddenMappingMetadata inhMapping = new HiddenMappingMetadata(thisClass,
                    tableClass.getDBTableName(), imd.getDBFieldName(), imd);
            bag.add(inhMapping);
        }

        OptimisticLockMetadata omd = md.getOptimisticLockMetadata();

        if (omd != null) {
            HiddenMappingMetadata lockMapping = new HiddenMappingMetadata(thisClass,
                    tableClass.getDBTableName(), omd.getDBFieldName(), omd);
            bag.add(lockMapping);
        }
    }
}
