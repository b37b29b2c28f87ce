package com.norsanor.ibo.schemagen.analyzer;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.AggregatedCollectionMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.AggregatedMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.DirectMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.FieldMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.FieldReferenceMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.HiddenMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ManyToManyMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.MappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.MultiSrcFieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OneToManyMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OneToOneMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ReferenceMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SQLType;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SQLTypeMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SerialMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SimpleReferenceMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.VirtualMappingMetadata;
import com.norsanor.ibo.schemagen.D;
import com.norsanor.ibo.schemagen.cache.TableStructureCache;
import com.norsanor.ibo.schemagen.core.FieldDescription;
import com.norsanor.tool.ToolContext;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns one JDBC field mapping into the columns it needs, as a map from table name to a list of
 * FieldDescription.
 * <ul>
 * <li>direct, code, enum, serial and virtual mappings give one column;</li>
 * <li>aggregated, aggregated-collection and multi-src-field mappings give one column per mapped
 * field;</li>
 * <li>one-to-one, one-to-many and many-to-many mappings give the columns at both ends of each
 * reference (foreign key and lookup table columns) and the map key column, if any.</li>
 * </ul>
 * Reference columns are analysed after the key columns (TableStructureAnalyzer analyses key
 * fields in a first pass, and reference mappings are never key fields). An end already in the
 * table structure cache is left as it is; a missing end is added as a non-key column and, when the
 * reference names no SQL type, takes the type of the other end, e.g. the INTEGER key column of the
 * referenced class. Both ends are registered with TableStructureCache.addRelation, so that
 * resolveRelations can pass a length, precision or scale from one end to the other.
 */
public class FieldMappingMetadataAnalyzer {

    private static final String BYTE_ARRAY = "[B";

    private ClassLoader cLoader;

    private TableStructureCache tccache;

    public FieldMappingMetadataAnalyzer(ClassLoader cLoader, ToolContext context, TableStructureCache tccache) {
        this.cLoader = cLoader;
        this.tccache = tccache;
    }

    /**
     * Returns null for a mapping that is not a JDBC mapping or has no mapping metadata (a
     * transactional field), otherwise a map of table name to new columns, which may be empty. The
     * inheritance maps are not needed: every column lands in the table the metadata names, and
     * TableStructureAnalyzer copies inherited columns into the tables of the frim children itself.
     */
    public Map analyseFieldMappingMetadata(FieldMappingMetadata fm, Map frimChildren, Map nonFrimChildren, RuntimeMetadataProvider mp) throws MetadataException {
        if (!(fm instanceof JDBCFieldMappingMetadata)) {
            return null;
        }
        JDBCFieldMappingMetadata jfm = (JDBCFieldMappingMetadata) fm;
        MappingMetadata md = jfm.getMappingMetadata();
        if (md == null) {
            return null;
        }
        JDBCClassMappingMetadata cm = (JDBCClassMappingMetadata) jfm.getClassMappingMetadata();
        String schemaName = cm.getDBSchemaName();
        Map fts = new HashMap();

        if (md instanceof DirectMappingMetadata) {
            analyseDirectMapping(fts, schemaName, cm.getDBTableName(), jfm, (DirectMappingMetadata) md);
        }
        else if (md instanceof OneToOneMappingMetadata) {
            OneToOneMappingMetadata oto = (OneToOneMappingMetadata) md;
            analyseReferences(fts, jfm, oto, oto.getReferenceMetadata(), schemaName, getSchemaName(mp, oto.getElementType()));
        }
        else if (md instanceof OneToManyMappingMetadata) {
            OneToManyMappingMetadata otm = (OneToManyMappingMetadata) md;
            String dstSchemaName = getSchemaName(mp, otm.getElementType());
            analyseReferences(fts, jfm, otm, otm.getReferenceMetadata(), schemaName, dstSchemaName);
            analyseKeyMapping(fts, jfm, otm.getKeyMapping(), dstSchemaName);
        }
        else if (md instanceof ManyToManyMappingMetadata) {
            ManyToManyMappingMetadata mtm = (ManyToManyMappingMetadata) md;
            String dstSchemaName = getSchemaName(mp, mtm.getElementType());
            // source table -> lookup table, then lookup table -> destination table; the lookup
            // table lies in the schema of the owning class, as at runtime
            FieldReferenceMetadata[] refs = mtm.getSourceReferences();
            for (int i = 0; i < refs.length; i++) {
                analyseRelation(fts, jfm, mtm, schemaName, mtm.getDBSourceTable(), refs[i].getDBSourceField(),
                    schemaName, mtm.getDBLookupTable(), refs[i].getDBDestinationField(), refs[i].getSQLType());
            }
            refs = mtm.getDestinationReferences();
            for (int i = 0; i < refs.length; i++) {
                analyseRelation(fts, jfm, mtm, schemaName, mtm.getDBLookupTable(), refs[i].getDBSourceField(),
                    dstSchemaName, mtm.getDBDestinationTable(), refs[i].getDBDestinationField(), refs[i].getSQLType());
            }
            analyseKeyMapping(fts, jfm, mtm.getKeyMapping(), dstSchemaName);
        }
        else if (md instanceof AggregatedMappingMetadata) {
            AggregatedMappingMetadata amd = (AggregatedMappingMetadata) md;
            analyseFields(fts, schemaName, cm.getDBTableName(), jfm, amd.getFieldMetadata(), amd.getElementType());
        }
        else if (md instanceof AggregatedCollectionMappingMetadata) {
            AggregatedCollectionMappingMetadata acmd = (AggregatedCollectionMappingMetadata) md;
            analyseFields(fts, schemaName, cm.getDBTableName(), jfm, acmd.getFieldMetadata(), acmd.getElementType());
        }
        else if (md instanceof MultiSrcFieldMappingMetadata) {
            // the exchange operation decides the values, so only the SQL types are known
            analyseFields(fts, schemaName, cm.getDBTableName(), jfm, ((MultiSrcFieldMappingMetadata) md).getFieldMetadata(), null);
        }

        if (D.debugIBO_SCHEMAGEN) {
            D.debug("IBO.SCHEMAGEN", "analyseFieldMappingMetadata: " + cm.getFullClassName() + "." + jfm.getFieldName()
                + " (" + md.getMappingName() + ") -> " + fts);
        }
        return fts;
    }

    /**
     * One column in the mapping's table. A serial mapping stores the serialized value as bytes,
     * in a BLOB unless the metadata names another SQL type, as the runtime does. A virtual
     * mapping stores what the transfer operation makes of the map shared by the virtual fields,
     * so only its SQL type is known.
     */
    private void analyseDirectMapping(Map fts, String schemaName, String defaultTableName, JDBCFieldMappingMetadata fm,
            DirectMappingMetadata dm) {
        SQLTypeMetadata sqlType = dm.getSQLType();
        int jdbcType = sqlType.getType().getValue();
        String javaType;
        if (dm instanceof SerialMappingMetadata) {
            javaType = BYTE_ARRAY;
            if (jdbcType == SQLType.UNDEFINED) {
                jdbcType = Types.BLOB;
            }
        }
        else if (dm instanceof VirtualMappingMetadata) {
            javaType = null;
        }
        else {
            javaType = getFieldType(fm);
        }
        FieldDescription fd = createField(schemaName, defaultTableName, dm.getDBTableName(), dm.getDBFieldName(),
            getPrimaryKeyStatus(fm.isPrimaryKey()), fm.getFieldName());
        setType(fd, javaType, jdbcType, sqlType);
        fd.setDefaultFetchGroup(fm.isDefaultFetchGroup());
        addField(fts, fd, schemaName);
    }

    /**
     * One column per mapped field, typed by the field of the same name in the element class if
     * there is one.
     */
    private void analyseFields(Map fts, String schemaName, String defaultTableName, JDBCFieldMappingMetadata fm,
            FieldMetadata[] fields, Class elementType) {
        for (int i = 0; i < fields.length; i++) {
            FieldMetadata fmd = fields[i];
            String javaType = null;
            if (elementType != null) {
                javaType = getFieldType(elementType, fmd.getFieldName());
            }
            FieldDescription fd = createField(schemaName, defaultTableName, fmd.getDbTableName(), fmd.getDbFieldName(),
                getPrimaryKeyStatus(fm.isPrimaryKey()), fm.getFieldName());
            setType(fd, javaType, fmd.getSQLType().getType().getValue(), fmd.getSQLType());
            fd.setDefaultFetchGroup(fm.isDefaultFetchGroup());
            addField(fts, fd, schemaName);
        }
    }

    /**
     * Source ends lie in the tables of the owning class, destination ends in those of the
     * referenced class.
     */
    private void analyseReferences(Map fts, JDBCFieldMappingMetadata fm, ReferenceMappingMetadata rm,
            SimpleReferenceMetadata[] refs, String srcSchemaName, String dstSchemaName) {
        for (int i = 0; i < refs.length; i++) {
            SimpleReferenceMetadata ref = refs[i];
            analyseRelation(fts, fm, rm, srcSchemaName, ref.getDBSourceTable(), ref.getDBSourceField(),
                dstSchemaName, ref.getDBDestinationTable(), ref.getDBDestinationField(), ref.getSQLType());
        }
    }

    /**
     * Adds the missing ends of one reference and registers the pair as a relation. When both ends
     * are missing, the source end is added with the type of the reference and the destination
     * end takes it over.
     */
    private void analyseRelation(Map fts, JDBCFieldMappingMetadata fm, ReferenceMappingMetadata rm,
            String srcSchemaName, String srcTable, String srcField,
            String dstSchemaName, String dstTable, String dstField, SQLTypeMetadata sqlType) {
        FieldDescription src = findField(fts, srcSchemaName, srcTable, srcField);
        FieldDescription dst = findField(fts, dstSchemaName, dstTable, dstField);
        if (src == null) {
            src = createReferenceField(fm, rm, srcSchemaName, srcTable, srcField, sqlType, dst);
            addField(fts, src, srcSchemaName);
        }
        if (dst == null) {
            dst = createReferenceField(fm, rm, dstSchemaName, dstTable, dstField, sqlType, src);
            addField(fts, dst, dstSchemaName);
        }
        tccache.addRelation(src, dst);
    }

    /**
     * A reference column is no key column of its table, and its default table is its own table,
     * so SchemaGenerator does not copy the key of the owning class into the referenced table.
     */
    private FieldDescription createReferenceField(JDBCFieldMappingMetadata fm, ReferenceMappingMetadata rm,
            String schemaName, String tableName, String fieldName, SQLTypeMetadata sqlType, FieldDescription other) {
        FieldDescription fd = createField(schemaName, tableName, tableName, fieldName,
            FieldDescription.PRIMARY_KEY_STATUS_NO, fm.getFieldName());
        if (sqlType.getType().getValue() == SQLType.UNDEFINED && other != null) {
            fd.setJavaType(other.getJavaType());
            fd.setJdbcType(other.getJdbcType());
            fd.setLength(other.getLength());
            fd.setPrecision(other.getPrecision());
            fd.setScale(other.getScale());
            fd.setFormat(other.getFormat());
        }
        else {
            setType(fd, null, sqlType.getType().getValue(), sqlType);
        }
        fd.setAllowNull(Boolean.valueOf(rm.isAllowNull()));
        fd.setCascadeDelete(Boolean.valueOf(rm.isCascadeDelete()));
        return fd;
    }

    /**
     * The key column of a map, stored in the table of the element class and typed by the key type
     * of the map.
     */
    private void analyseKeyMapping(Map fts, JDBCFieldMappingMetadata fm, MappingMetadata km, String schemaName) {
        if (!(km instanceof HiddenMappingMetadata)) {
            return;
        }
        HiddenMappingMetadata hmd = (HiddenMappingMetadata) km;
        String javaType = null;
        if (fm.getMapMetadata() != null) {
            javaType = fm.getMapMetadata().getKeyType().getName();
        }
        FieldDescription fd = createField(schemaName, hmd.getDBTableName(), hmd.getDBTableName(), hmd.getDBFieldName(),
            FieldDescription.PRIMARY_KEY_STATUS_NO, fm.getFieldName());
        setType(fd, javaType, hmd.getSQLType().getType().getValue(), hmd.getSQLType());
        addField(fts, fd, schemaName);
    }

    /**
     * Looks in the table structure cache first, then among the columns of this analysis.
     */
    private FieldDescription findField(Map fts, String schemaName, String tableName, String fieldName) {
        FieldDescription fd = tccache.getField(schemaName, tableName, fieldName);
        if (fd != null) {
            return fd;
        }
        List fields = (List) fts.get(tableName);
        if (fields != null) {
            for (Iterator iter = fields.iterator(); iter.hasNext();) {
                FieldDescription item = (FieldDescription) iter.next();
                if (fieldName.equals(item.getFieldName())) {
                    return item;
                }
            }
        }
        return null;
    }

    private FieldDescription createField(String schemaName, String defaultTableName, String tableName, String fieldName,
            int primaryKey, String attributeName) {
        FieldDescription fd = new FieldDescription(schemaName, defaultTableName, fieldName, primaryKey, attributeName);
        fd.setTableName(tableName);
        return fd;
    }

    /**
     * The setters mark the column as specified when the metadata gives a length, precision or
     * scale.
     */
    private void setType(FieldDescription fd, String javaType, int jdbcType, SQLTypeMetadata sqlType) {
        fd.setJavaType(javaType);
        fd.setJdbcType(jdbcType);
        fd.setLength(sqlType.getLength());
        fd.setPrecision(sqlType.getPrecision());
        fd.setScale(sqlType.getScale());
        fd.setFormat(sqlType.getFormat());
    }

    private void addField(Map fts, FieldDescription fd, String schemaName) {
        List fields = (List) fts.get(fd.getTableName());
        if (fields == null) {
            fields = new ArrayList();
            fts.put(fd.getTableName(), fields);
        }
        fields.add(fd);
        tccache.initSchemaMapping(fd.getTableName(), schemaName);
    }

    /**
     * Status 2 marks a key column and 1 any other, as for the hidden mappings.
     */
    private int getPrimaryKeyStatus(boolean isPk) {
        if (isPk) {
            return FieldDescription.PRIMARY_KEY_STATUS_YES;
        }
        return FieldDescription.PRIMARY_KEY_STATUS_NO;
    }

    /**
     * The Java type of a mapped field as Class.getName() gives it ("int", "java.lang.String",
     * "[B"), which are the names the type mappings of the database support use. The field may be
     * declared in a superclass of the mapped class. Without the class the type name of the
     * metadata is used.
     */
    private String getFieldType(JDBCFieldMappingMetadata fm) {
        String javaType = null;
        try {
            Class c = Class.forName(fm.getClassMappingMetadata().getFullClassName(), false, cLoader);
            javaType = getFieldType(c, fm.getFieldName());
        }
        catch (ClassNotFoundException ex) {
            if (D.debugIBO_SCHEMAGEN) {
                D.debug("IBO.SCHEMAGEN", "class of field " + fm.getFieldName() + " could not be loaded.", ex);
            }
        }
        if (javaType == null) {
            javaType = fm.getTypeMetadata().getTypeName();
        }
        return javaType;
    }

    private String getFieldType(Class c, String fieldName) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(fieldName).getType().getName();
            }
            catch (NoSuchFieldException ex) {
                // look in the superclass
            }
        }
        return null;
    }

    private String getSchemaName(RuntimeMetadataProvider mp, Class type) throws MetadataException {
        if (type == null) {
            return null;
        }
        ClassMappingMetadata cmm = mp.getClassMappingMetadata(type);
        if (cmm instanceof JDBCClassMappingMetadata) {
            return ((JDBCClassMappingMetadata) cmm).getDBSchemaName();
        }
        return null;
    }
}
