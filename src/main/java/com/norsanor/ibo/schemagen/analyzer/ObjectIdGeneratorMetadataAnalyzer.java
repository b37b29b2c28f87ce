/*
 * Turns object id generator metadata into schema information for the sequence table of the two
 * sequence-table generators. For these generators it reads table and column names from the
 * metadata properties. It returns a map from the table name to a VARCHAR name field and an INTEGER
 * id field, and registers one initial record in the record cache. Null metadata, null properties
 * and any other generator class produce an empty map; an unsupported generator also sends a
 * warning to the tool context.
 */
package com.norsanor.ibo.schemagen.analyzer;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ObjectIdGeneratorMetadata;
import com.norsanor.ibo.schemagen.D;
import com.norsanor.ibo.schemagen.cache.RecordCache;
import com.norsanor.ibo.schemagen.core.FieldDescription;
import com.norsanor.ibo.schemagen.core.RecordDescription;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.ToolContext;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This class have the task of preparing the ObjectIdGeneratorMetadata to build
 * the necessary SQL statements to create the sqltables and initialize the values,
 * for the generators <code>SEQUENCE_TABLE_ID_GENERATOR APPLICATION_ID_SEQUENCE_TABLE_ID_GENERATOR</code>.
 */
public class ObjectIdGeneratorMetadataAnalyzer {
    /**
     * Class names are compared exactly, so a subclass or any other generator class falls into the
     * unsupported branch.
     */
    private static final String SEQUENCE_TABLE_ID_GENERATOR = "com.norsanor.ibo.core.services.identity.jdbc.SequenceTable";
    private static final String APPLICATION_ID_SEQUENCE_TABLE_ID_GENERATOR = "com.norsanor.ibo.core.services.identity.jdbc.ApplicationIdSequenceTable";

    private ToolContext context;

    /**
     * Receives the initial sequence-table record as a side effect of the analysis.
     */
    private RecordCache reccache;

    // Properties
    private static final String TABLE_NAME = "table-name";
    /**
     * Property keys read from the generator properties; table-name, id-field, name-field and
     * sequence-name have no defaults.
     */
    private static final String ID_FIELD = "id-field";
    private static final String NAME_FIELD = "name-field";
    private static final String SEQUENCE_NAME = "sequence-name";
    private static final String START_VALUE = "start-value";
    private static final String SCHEMA_NAME = "schema-name";

    public ObjectIdGeneratorMetadataAnalyzer(ToolContext context, RecordCache reccache) {
        this.context = context;
        this.reccache = reccache;
    }

    public Map analyseObjectIdGeneratorMetadata(ObjectIdGeneratorMetadata oidg) {

        if (D.debugIBO_SCHEMAGEN) {
            D.debug("IBO.SCHEMAGEN", "analyseObjectIdGeneratorMetadata: oidg=" + oidg);
        }

        if (oidg == null) {
            return new HashMap();
        }

        // getClassName must not return null here, because equals is called on it.
        String oidgClassName = oidg.getClassName();
        if (oidgClassName.equals(SEQUENCE_TABLE_ID_GENERATOR) || oidgClassName.equals(APPLICATION_ID_SEQUENCE_TABLE_ID_GENERATOR)) {
            if (D.debugIBO_SCHEMAGEN) {
                D.debug("IBO.SCHEMAGEN", "analyseObjectIdGeneratorMetadata: SequenceTable");
            }
            //*** this the SequenceTableIdGenerator ***
            return analyseSequenceTableGenerator(oidg);

        }
        else {
            if (D.debugIBO_SCHEMAGEN) {
                D.debug("IBO.SCHEMAGEN", "analyseObjectIdGeneratorMetadata: foreign ObjectIdGenerators are not yet supported!");
            }
            context.sendMessage(new DefaultToolMessage(ToolMessage.WARNING_MESSAGE, "The object id generator '" + oidgClassName + "' is currently not supported. Please create the necessary SQL statements for yourself."));
            return new HashMap();
        }
    }

    /**
     * Prepares a Map from the sequence table name to its field descriptions and
     * registers the initial record of the sequence table.<br>
     * This implementation depends on the name of the properties.
     */
    private Map analyseSequenceTableGenerator(ObjectIdGeneratorMetadata oidg) {

        if (D.debugIBO_SCHEMAGEN) {
            D.debug("IBO.SCHEMAGEN", "analyseSequenceTableGenerator: before metadata=" + oidg);
        }

        Properties prop = oidg.getProperties();
        if (prop == null) {
            return new HashMap();
        }

        // A missing table, field or sequence property comes through as null and is passed on
        // unchanged as a null name.
        String dbTableName = prop.getProperty(TABLE_NAME);
        String dbIdField = prop.getProperty(ID_FIELD);
        String dbNameField = prop.getProperty(NAME_FIELD);
        String dbSequenceName = prop.getProperty(SEQUENCE_NAME);
        // Without start-value the id column of the initial record is "100".
        String dbStartValue = prop.getProperty(START_VALUE, "100");
        String dbSchemaName = prop.getProperty(SCHEMA_NAME, "");

        Map map = new HashMap();
        List fieldList = new ArrayList();

        FieldDescription fdNameField = new FieldDescription(dbSchemaName, dbTableName, dbNameField, 1, "_SCHEMA_NAME_");
        FieldDescription fdIdField = new FieldDescription(dbSchemaName, dbTableName, dbIdField, 1, "_SCHEMA_ID_");

        RecordDescription rdDesc = new RecordDescription();

        // The record pairs the name column with the sequence name and the id column with the start
        // value. For example, name-field SEQ_NAME, id-field SEQ_ID, sequence-name ORDER_SEQ and no
        // start-value give SEQ_NAME=ORDER_SEQ and SEQ_ID=100.
        rdDesc.add(dbNameField, dbSequenceName);
        rdDesc.add(dbIdField, dbStartValue);
        reccache.addRecord(dbSchemaName, dbTableName, rdDesc);

        fdNameField.setTableName(dbTableName);
        fdNameField.setJdbcType(Types.VARCHAR);

        fdIdField.setTableName(dbTableName);
        fdIdField.setJdbcType(Types.INTEGER);

        fieldList.add(fdNameField);
        fieldList.add(fdIdField);

        // A single-entry map from the sequence table name to its two fields, with the name field
        // first.
        map.put(dbTableName, fieldList);

        if (D.debugIBO_SCHEMAGEN) {
            D.debug("IBO.SCHEMAGEN", "analyseSequenceTableGenerator: TableName=" + dbTableName + "; NameField=" + dbNameField + "; IdField=" + dbIdField);
        }
        if (D.debugIBO_SCHEMAGEN) {
            D.debug("IBO.SCHEMAGEN", "analyseSequenceTableGenerator: after  metadata=" + oidg);
        }

        return map;
    }
}
