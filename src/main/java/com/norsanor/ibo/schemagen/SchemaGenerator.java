/*
 * Builds SQL scripts from the table structure of persistence-capable classes and hands them to a
 * SchemaWriter: create (with inserts), select, drop and update scripts. Callers first set the
 * configuration, then the tool context, which picks the class loader and builds the type mapper,
 * writer, metadata provider and table cache, and then call run. execute finds the classes and has
 * an analyzer turn them into a map from table name to field descriptions. It enriches those
 * descriptions in place, then fills one statement array per enabled option before writing. The
 * update option compares the mapping with live JDBC metadata over a lazily opened, cached
 * connection.
 */
package com.norsanor.ibo.schemagen;

import com.norsanor.ibo.metadata.dbsupport.DatabaseTypeMappingInfo;
import com.norsanor.ibo.metadata.jdo.runtime.DefaultRuntimeMetadataProvider;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SQLType;
import com.norsanor.ibo.schemagen.analyzer.PCClassFinder;
import com.norsanor.ibo.schemagen.analyzer.TableStructureAnalyzer;
import com.norsanor.ibo.schemagen.cache.TableStructureCache;
import com.norsanor.ibo.schemagen.core.FieldDescription;
import com.norsanor.ibo.schemagen.core.RecordDescription;
import com.norsanor.ibo.schemagen.io.SchemaWriter;
import com.norsanor.ibo.schemagen.mapping.impl.TypeMapper;
import com.norsanor.jdbc.DatabaseHelper;
import com.norsanor.jdbc.FieldDescriptor;
import com.norsanor.jdbc.TableDescriptor;
import com.norsanor.license.Edition;
import com.norsanor.license.LicenseManager;
import com.norsanor.license.LicenseManagerFactory;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.Tool;
import com.norsanor.tool.ToolConfiguration;
import com.norsanor.tool.ToolContext;
import com.norsanor.util.ClassLoaderFactory;
import com.norsanor.util.CollectionUtils;
import com.norsanor.util.StringUtils;
import com.norsanor.util.VendorProperties;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.event.ChangeListener;

/**
 * All working state lives in instance fields: statement arrays, connection, loader and cache.
 * execute is synchronized so runs on one instance do not overlap. The identifier-case policy
 * further down is static and therefore shared by every instance and by the static helpers.
 */
public class SchemaGenerator implements Tool {

  /**
   * Returned by getIdentifyingToolName.
   */
  public static final String TOOL_NAME = "schemagen";

  private static final boolean DEBUG_PK = false;
  private static final boolean DEBUG_INTERN = false;

  /**
   * Table name mapped to a List of FieldDescription, set by execute from the analyzer; the
   * type-mapping and check steps change these descriptions in place.
   */
  private Map _tableStructure;

  /**
   * Used for the metadata provider, the class finder and analyzer, and for loading the JDBC driver
   * class in getConnection.
   */
  private ClassLoader cLoader;

  /**
   * Opened on demand by getConnection and reused until close sets it back to null.
   */
  private Connection con;

  private Parameters config;

  /**
   * Filled by generateCreateStatements and read by writeCreateSchema, which also writes
   * insertStatements.
   */
  private String[] createStatements;

  private ToolContext ctx;

  private String[] dropStatements;

  private String[] insertStatements;

  private RuntimeMetadataProvider mp;

  /**
   * Result of PCClassFinder; when it is empty, execute stops before any analysis.
   */
  private List persistenceCapableList;

  private SchemaWriter schemaWriter;

  private String[] selectStatements;

  private TypeMapper typeMapper;

  private String[] updateStatements;

  /**
   * Created in setToolContext and handed to the analyzer. Copied primary keys are added to it, and
   * insert generation reads literal affixes from it.
   */
  private TableStructureCache tccache;

  /**
   * Placeholders that a mapped database type name may contain; buildDatabaseTypeInformation
   * substitutes the field's values for them instead of appending a parenthesized suffix.
   */
  private static final String KEY_FORMAT = "$FORMAT";

  private static final String KEY_LENGTH = "$LENGTH";

  private static final String KEY_PRECISION = "$PRECISION";

  private static final String KEY_SCALE = "$SCALE";

  /**
   * Each messaging helper wraps its text in a DefaultToolMessage of one ToolMessage kind and sends
   * it through the given context. Debug, info and implicit messages are sent without a stack
   * trace.
   */
  public void sendDebugMessage(ToolContext ctx, String msg) {
    ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, msg, false));
  }

  public void sendErrorMessage(ToolContext ctx, String msg) {
    sendErrorMessage(ctx, msg, null, false, false);
  }

  /**
   * Overload for a nested cause. The flag only controls whether the stack trace is shown; this
   * form never throws.
   */
  public void sendErrorMessage(ToolContext ctx, String msg, Exception nested, boolean stacktrace) {
    sendErrorMessage(ctx, msg, nested, false, stacktrace);
  }

  /**
   * The message is wrapped in a SchemaGeneratorException so the nested cause travels with it. That
   * same exception is thrown only when forceException is true, and only after it has been sent.
   */
  public void sendErrorMessage(ToolContext ctx, String msg, Exception nested,
      boolean forceException, boolean stacktrace) {
    SchemaGeneratorException ex = new SchemaGeneratorException(msg, nested);
    ctx.sendMessage(new DefaultToolMessage(ToolMessage.ERROR_MESSAGE, ex, stacktrace));
    if (forceException) {
      throw ex;
    }
  }

  public void sendInfoMessage(ToolContext ctx, String msg) {
    ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, msg, false));
  }

  public void sendMessage(ToolContext ctx, String msg) {
    ctx.sendMessage(new DefaultToolMessage(ToolMessage.IMPLICIT_MESSAGE, msg, false));
  }

  public void sendWarningMessage(ToolContext ctx, String msg) {
    sendWarningMessage(ctx, msg, null, false, false);
  }

  /**
   * Same pattern as the error overloads, but sent as a warning message.
   */
  public void sendWarningMessage(ToolContext ctx, String msg, Exception nested, boolean stacktrace) {
    sendWarningMessage(ctx, msg, nested, false, stacktrace);
  }

  public void sendWarningMessage(ToolContext ctx, String msg, Exception nested,
      boolean forceException, boolean stacktrace) {
    SchemaGeneratorException ex = new SchemaGeneratorException(msg, nested);
    ctx.sendMessage(new DefaultToolMessage(ToolMessage.WARNING_MESSAGE, ex, stacktrace));
    if (forceException) {
      throw ex;
    }
  }

  /**
   * Validates the enterprise edition for the "ibo.schemagen" key. Any Throwable, including errors,
   * is turned into a RuntimeException whose message keeps the original text.
   */
  private final void checkLicense() {
    try {
      LicenseManagerFactory lmf = new LicenseManagerFactory();
      LicenseManager lm = lmf.getLicenseManager();
      lm.validate("ibo.schemagen", Edition.TYPE_ENTERPRISE);
    } catch (Throwable ex) {
      throw new RuntimeException("License not valid. Please contact sales@vendor.example ["
          + ex.getMessage() + "]");
    }
  }

  /**
   * Removes "table|field" keys whose table part is in tableList, so fields of a table that is
   * created or dropped as a whole are not scripted a second time. Example: "orders|id" is removed
   * when "orders" is in the list. Removal goes through the iterator, so the list can be changed
   * while it is being walked.
   */
  private void cleanFieldLists(List fieldList, List tableList) {
    Iterator iter = fieldList.iterator();
    while (iter.hasNext()) {
      String fieldName = (String) iter.next();
      String tableName = fieldName.substring(0, fieldName.indexOf('|'));
      if (tableList.contains(tableName)) {
        iter.remove();
      }
    }
  }

  /**
   * Never throws: a failure is printed and con is nulled anyway, so the next getConnection opens a
   * fresh connection.
   */
  public void close() {

    try {
      if (con != null) {
        con.close();
      }
    } catch (Exception e) {
      System.err.println("Connection not closed: " + con);
    }

    con = null;

  }

  /**
   * For each primary key field of the default table, checks whether any key field of the current
   * table already lists it as a multi-table key. If none does, it clones the field and retargets
   * the clone to the current table. The copies are registered in tccache under the current table
   * name; nothing is added to tableStructure here.
   */
  private void copyPrimaryKeysOfDefaultTableToCurrentTable(Map tableStructure, String defaultTableName, String tableName) {

    Map map = new HashMap();
    List pkFieldList = new ArrayList();
    List dfl = getPrimaryKeyFields(tableStructure, defaultTableName);
    List fieldList = getPrimaryKeyFields(tableStructure, tableName);

    // check primary keys which might be already there as multi table keys
    for (int i = 0; i < dfl.size(); i++) {
      FieldDescription fd = (FieldDescription) dfl.get(i);
      // Qualified key text, e.g. "person.id", which is looked up in each current key field's set
      // of multi-table keys.
      String pkString = fd.getTableName() + "." + fd.getFieldName();
      boolean isMapped = false;
      for (int k = 0; k < fieldList.size(); k++) {
        Set pks = ((FieldDescription) fieldList.get(k)).getMultiTableKeys();
        // isMapped is overwritten for each inner field and the loop stops at the first hit, so one
        // listing in any key field is enough to skip the copy.
        isMapped = pks.contains(pkString);
        if (isMapped) {
          break;
        }
      }

      if (!isMapped) {
        try {
          // Cloning leaves the default table's own description unchanged. If cloning fails, the
          // error is printed and only that key is skipped.
          FieldDescription newPk = (FieldDescription) fd.clone();
          if (!tableName.equals(newPk.getDefaultTableName())) {
          }
          newPk.setTableName(tableName);
          pkFieldList.add(newPk);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }

    }
    // Holds only the current table, so addFields receives just this batch of copies.
    map.put(tableName, pkFieldList);

    tccache.addFields(map);

  }

  /**
   * Diagnostic only: prints to standard error every key field of the default table that reports
   * itself as not valid, with its names, types and key value. Nothing in the structure is changed.
   */
  private void checkInvalidPrimaryKeys(Map tableStructure, String defaultTableName, String tableName) {

    List dfl = getPrimaryKeyFields(tableStructure, defaultTableName);
    getPrimaryKeyFields(tableStructure, tableName);

    // report invalid primary keys of the default table
    for (int i = 0; i < dfl.size(); i++) {
      FieldDescription fd = (FieldDescription) dfl.get(i);
      if (!fd.isValid()) {
        int pk = fd.getPrimaryKey();
        System.err.println("check invalid key " + fd.getAttributeName() + " / " + fd.getTableName()
            + " / " + fd.getFieldName() + " / " + fd.getJavaType() + " / " + fd.getJdbcType()
            + " / " + fd.getDatabaseType() + " / " + pk);
      }
    }

  }

  /**
   * Builds a URL class loader over the source path segments, the class path segments and the class
   * path entries, in that order, so earlier entries are searched first.
   */
  private ClassLoader createClassLoader() {

    List al = new ArrayList();
    al.addAll(Arrays.asList(config.getSourcePathSegmentsAsFile()));
    al.addAll(Arrays.asList(config.getClassPathSegmentsAsFile()));
    al.addAll(Arrays.asList(config.getClassPathEntries()));

    // Parent loader preference: the context's loader, then the configuration's loader, then the
    // loader of this class.
    ClassLoader cl = ctx.getClassLoader();
    if (cl == null && config != null) {
      cl = config.getClassLoader();
    }
    if (cl == null) {
      cl = getClass().getClassLoader();
    }

    return ClassLoaderFactory.createURLClassLoader(cl, (File[]) al
        .toArray(new File[0]));

  }

  /**
   * Walks every field of every table. Each field whose default table is set and differs from its
   * own table triggers a key copy from that default table. A table with several such fields
   * therefore triggers the copy once per field.
   */
  private void distributePrimaryKeys(Map tableStructure) {
    Iterator keyIter = tableStructure.keySet().iterator();
    while (keyIter.hasNext()) {
      String tableName = (String) keyIter.next();
      List fieldList = (List) tableStructure.get(tableName);
      for (int i = 0; i < fieldList.size(); i++) {
        FieldDescription fd = (FieldDescription) fieldList.get(i);
        String defaultTableName = fd.getDefaultTableName();
        if (defaultTableName != null && !defaultTableName.equals(tableName)) {
          copyPrimaryKeysOfDefaultTableToCurrentTable(tableStructure, defaultTableName, tableName);
        }
      }
    }
  }

  /**
   * Resets scale to 0 whenever precision is below scale. Example: precision 5 and scale 7 becomes
   * scale 0. Precision -1 with scale 2 also becomes 0, while -1 and -1 stay unchanged. Runs after
   * type mapping, so mapped defaults are checked too.
   */
  private void checkDatabaseFields(Map tableStructure) {
    Iterator keyIter = tableStructure.keySet().iterator();
    while (keyIter.hasNext()) {
      String tableName = (String) keyIter.next();
      List fieldList = (List) tableStructure.get(tableName);
      for (int i = 0; i < fieldList.size(); i++) {
        FieldDescription fd = (FieldDescription) fieldList.get(i);
        if (fd.getPrecision() < fd.getScale()) {
          fd.setScale(0);
        }
      }
    }
  }

  /**
   * Same walk as distributePrimaryKeys, but it only reports invalid keys of each differing default
   * table and changes nothing.
   */
  private void checkPrimaryKeys(Map tableStructure) {
    Iterator keyIter = tableStructure.keySet().iterator();
    while (keyIter.hasNext()) {
      String tableName = (String) keyIter.next();
      List fieldList = (List) tableStructure.get(tableName);
      for (int i = 0; i < fieldList.size(); i++) {
        FieldDescription fd = (FieldDescription) fieldList.get(i);
        String defaultTableName = fd.getDefaultTableName();
        if (defaultTableName != null && !defaultTableName.equals(tableName)) {
          checkInvalidPrimaryKeys(tableStructure, defaultTableName, tableName);
        }
      }
    }
  }

  /**
   * Fixed order: find classes, analyze, map types, distribute keys, check precision and scale,
   * check name lengths, generate the enabled statement kinds, then write them. Generation reads
   * the values that the earlier steps fill in.
   */
  private synchronized void execute() {

    sendInfoMessage(ctx, "SchemaGen execution has started");

    PCClassFinder pcClassFinder = new PCClassFinder(config, cLoader, mp, ctx, config
        .isStackTrace());
    persistenceCapableList = pcClassFinder.getPersistenceCapableClassList();

    if (persistenceCapableList.size() == 0) {
      sendInfoMessage(ctx, "No classes found. Nothing to do. Exiting.");
      return;
    }

    // The analyzer gets the shared tccache, so the descriptions it caches are the ones later
    // consulted for keys and inserts.
    TableStructureAnalyzer tsAnalyzer = new TableStructureAnalyzer(ctx, cLoader, mp,
        persistenceCapableList, config.isStackTrace(), tccache);
    _tableStructure = tsAnalyzer.getTableStructure();
    Map _recordMap = tsAnalyzer.getRecords();
    Map _schemaMap = tsAnalyzer.getRecordSchemas();
    // Record schemas and table schemas are merged into one table-to-schema map. Because putAll
    // overwrites, a table present in both keeps the value from getSchemas.
    _schemaMap.putAll(tsAnalyzer.getSchemas());

    sendInfoMessage(ctx, "SchemaGen generate table structure");

    // Must run before the other steps: it fills length, precision, scale, format, literal affixes
    // and the database type name, which the key copies, the scale check and every statement
    // builder read.
    generateTypeMapping(_tableStructure);

    distributePrimaryKeys(_tableStructure);

    checkDatabaseFields(_tableStructure);

    checkDatabaseConstraints(_tableStructure);

    if (config.isCreate()) {
      sendInfoMessage(ctx, "SchemaGen generate create statements");
      generateCreateStatements(_tableStructure, _schemaMap);
    }

    // Inserts depend on the create option because writeCreateSchema writes them together with the
    // create statements.
    if (config.isCreate()) {
      sendInfoMessage(ctx, "SchemaGen generate insert statements");
      generateInsertStatements(_recordMap, _schemaMap);
    }

    if (config.isSelect()) {
      sendInfoMessage(ctx, "SchemaGen generate select statements");
      generateSelectStatements(_tableStructure, _schemaMap);
    }

    if (config.isDrop()) {
      sendInfoMessage(ctx, "SchemaGen generate drop statements");
      generateDropStatements(_tableStructure, _schemaMap);
    }

    if (config.isUpdate()) {
      sendInfoMessage(ctx, "SchemaGen generate update statements");
      generateUpdateStatements(_tableStructure, _schemaMap);
    }

    // Writing starts only after every enabled generator has run. Each write method reports an
    // error and writes nothing when its array is empty.
    sendInfoMessage(ctx, "SchemaGen write script files");

    if (config.isCreate()) {
      writeCreateSchema();
    }

    if (config.isSelect()) {
      writeSelectSchema();
    }

    if (config.isDrop()) {
      writeDropSchema();
    }

    if (config.isUpdate()) {
      writeUpdateSchema();
    }

    sendInfoMessage(ctx, "SchemaGen execution finished");

  }

  /**
   * Active only when the configuration asks for a database test. Compares every table and column
   * name against the maximum lengths in the JDBC DatabaseMetaData and sends a warning for each
   * name that is too long.
   */
  private void checkDatabaseConstraints(Map tableStructure) {

    if (!config.isTestDb())
      return;

    // Opens or reuses the cached connection without closing it, so a later update run reuses the
    // same one.
    Connection conn = getConnection();
    if (conn == null)
      return;

    try {
      DatabaseMetaData dmd = conn.getMetaData();
      int maxTableLength = dmd.getMaxTableNameLength();
      int maxColumnLength = dmd.getMaxColumnNameLength();

      Iterator tableIter = tableStructure.keySet().iterator();
      while (tableIter.hasNext()) {
        String tableName = (String) tableIter.next();
        if (tableName.length() > maxTableLength) {
          sendWarningMessage(ctx, "Table name length exceeds maximum table name length of "
              + maxTableLength + " chars: " + tableName);
        }
        Iterator fieldIter = ((List) tableStructure.get(tableName)).iterator();
        while (fieldIter.hasNext()) {
          FieldDescription fd = (FieldDescription) fieldIter.next();
          String fieldName = fd.getFieldName();
          if (fieldName.length() > maxColumnLength) {
            sendWarningMessage(ctx,
                "column name length exceeds maximum column name length of " + maxColumnLength
                    + "chars : " + fieldName);
          }
        }
      }
    } catch (Exception ex) {
      // Metadata failures are printed and swallowed; the run goes on without the length check.
      ex.printStackTrace();
    }

  }

  /**
   * One CREATE TABLE per table with fields, in sorted name order. Key columns come first, then the
   * other columns, then an optional primary key clause. The array has one slot per map key, so
   * each table skipped as empty leaves a null slot at the end.
   */
  private void generateCreateStatements(Map tableStructure, Map schemaMap) {

    String createStatementPattern = "CREATE TABLE {0} ({1}{2});";
    createStatements = new String[tableStructure.size()];
    int idx = 0;

    List sortedKeys = new ArrayList(tableStructure.keySet());
    // Sorting makes the output order independent of the map's iteration order.
    Collections.sort(sortedKeys, new StringComparator());

    Iterator keyIter = sortedKeys.iterator();
    while (keyIter.hasNext()) {
      boolean needPrimaryKeyConstraint = false;
      String tableName = (String) keyIter.next();
      String schemaName = (String) schemaMap.get(tableName);
      List fields = (List) tableStructure.get(tableName);
      if (fields == null || fields.size() == 0) {
        continue;
      }

      StringBuffer fieldBuffer = new StringBuffer();
      StringBuffer pkFieldBuffer = new StringBuffer();
      // Key columns use buildDatabaseTypeInformation, which honours the $ placeholders; non-key
      // columns below append the plain type and suffix instead.
      List pkFieldList = getPrimaryKeyFields(tableStructure, tableName);
      if (pkFieldList.size() != 0) {
        needPrimaryKeyConstraint = true;
      }

      // gather primary keys and determine primary key string
      for (int i = 0; i < pkFieldList.size(); i++) {
        FieldDescription fd = (FieldDescription) pkFieldList.get(i);
        // add primary key fields to the primary keys constraint
        if (fd.getPrimaryKey() == 2) {
          needPrimaryKeyConstraint = true;
          if (pkFieldBuffer.length() > 0) {
            pkFieldBuffer.append(typeMapper.getPrimaryKeyConstraints().getColumnSeparator());
          }
          pkFieldBuffer.append(fd.getFieldName());
        }

        fieldBuffer.append(fd.getFieldName());
        fieldBuffer.append(" ");
        fieldBuffer.append(buildDatabaseTypeInformation(fd));

        // When the mapper requires it, every key column gets the mapper's key extension appended
        // after its type.
        if (typeMapper.needsNotNullPrimaryKeys()) {
          fieldBuffer.append(" ").append(typeMapper.getPrimaryKeyExtension());
        }
        if (i + 1 < pkFieldList.size()) {
          fieldBuffer.append(", ");
        }
      }

      // build the remaining fields
      List fieldList = getNonPrimaryKeyFields(tableStructure, tableName);
      // A separator between the key and non-key sections is needed only when both sections are
      // non-empty.
      if (!pkFieldList.isEmpty() && !fieldList.isEmpty()) {
        fieldBuffer.append(", ");
      }
      for (int i = 0; i < fieldList.size(); i++) {
        FieldDescription fd = (FieldDescription) fieldList.get(i);
        fieldBuffer.append(fd.getFieldName());
        fieldBuffer.append(" ");
        fieldBuffer.append(fd.getDatabaseType());
        // Suffix precedence: length, then precision with an optional scale, then format. Example:
        // length 40 gives VARCHAR(40); length -1, precision 10 and scale 2 give DECIMAL(10,2); a
        // scale of -1 gives DECIMAL(10).
        if (fd.getLength() != -1) {
          fieldBuffer.append("(");
          fieldBuffer.append(fd.getLength());
          fieldBuffer.append(")");
        } else if (fd.getPrecision() != -1) {
          fieldBuffer.append("(");
          fieldBuffer.append(fd.getPrecision());
          if (fd.getScale() != -1) {
            fieldBuffer.append(",");
            fieldBuffer.append(fd.getScale());
          }
          fieldBuffer.append(")");
        } else if (fd.getFormat() != null) {
          fieldBuffer.append("(");
          fieldBuffer.append(fd.getFormat());
          fieldBuffer.append(")");
        }

        if (i + 1 < fieldList.size()) {
          fieldBuffer.append(", ");
        }
      }

      // create primary key contraint
      String nameDef = "(NAME)";
      String pkConstraint = "";
      if (needPrimaryKeyConstraint) {
        // The meta syntax is cut around its column-definition marker and the collected key column
        // names take its place. For example, if the syntax were "PRIMARY KEY (COLS)" with marker
        // "COLS" and columns A and B, the clause would be ", PRIMARY KEY (A" + separator + "B)".
        String pkSyntax = typeMapper.getPrimaryKeyConstraints().getMetaSyntax();
        String colDef = typeMapper.getPrimaryKeyConstraints().getColumnDefinition();
        int colDefPos = pkSyntax.indexOf(colDef);
        int nameDefPos = pkSyntax.indexOf(nameDef);
        pkConstraint = ", " + pkSyntax.substring(0, colDefPos) + pkFieldBuffer.toString()
            + pkSyntax.substring(colDefPos + colDef.length());
        if (nameDefPos != -1) {
          // The constraint name combines the output index with the table's first character.
          // Example: table "orders" written third gives PK_2_o. It is inserted near the position
          // of the "(NAME)" marker found in the meta syntax.
          String constraintName = "PK_" + idx + "_" + tableName.substring(0, 1);
          pkConstraint = pkConstraint.substring(0, nameDefPos + 1) + " " + constraintName + " "
              + pkConstraint.substring(nameDefPos + colDef.length());
        }
      }

      // The table part is qualified with its schema and passed through the identifier-case policy.
      // The three arguments fill the table, column and constraint slots of the pattern.
      createStatements[idx] = MessageFormat.format(createStatementPattern,
          getCorrectedStatementStringForTable(schemaName, tableName), fieldBuffer.toString(),
          pkConstraint);
      idx++;
    }
  }

  /**
   * Same sorting, skipping and sizing rules as the create statements, emitting one DROP TABLE per
   * table that has fields.
   */
  private void generateDropStatements(Map tableStructure, Map schemaMap) {

    String dropStatementPattern = "DROP TABLE {0};";
    dropStatements = new String[tableStructure.size()];
    int idx = 0;

    List sortedKeys = new ArrayList(tableStructure.keySet());
    Collections.sort(sortedKeys, new StringComparator());

    Iterator keyIter = sortedKeys.iterator();
    while (keyIter.hasNext()) {
      String tableName = (String) keyIter.next();
      String schemaName = (String) schemaMap.get(tableName);
      List fields = (List) tableStructure.get(tableName);
      if (fields == null || fields.size() == 0) {
        continue;
      }
      dropStatements[idx] = MessageFormat.format(dropStatementPattern,
          getCorrectedStatementStringForTable(schemaName, tableName));
      idx++;
    }
  }

  /**
   * Builds one INSERT per record, with columns and values in the record's field order. Each value
   * is wrapped in the literal prefix and suffix of the matching cached field description; when
   * that description or an affix is missing, the value goes in as is.
   */
  private void generateInsertStatements(Map recordMap, Map schemaMap) {

    String insertStatementPattern = "INSERT INTO {0} ({1}) VALUES ({2});";
    List iStmt = new LinkedList();

    Iterator keyIter = recordMap.keySet().iterator();
    while (keyIter.hasNext()) {
      String tableName = (String) keyIter.next();
      String schemaName = (String) schemaMap.get(tableName);
      List recordList = (List) recordMap.get(tableName);

      for (int i = 0; i < recordList.size(); i++) {
        StringBuffer fieldBuffer = new StringBuffer();
        StringBuffer valueBuffer = new StringBuffer();

        RecordDescription rd = (RecordDescription) recordList.get(i);
        for (Iterator iter = rd.getFieldNames().iterator(); iter.hasNext();) {
          String fieldName = (String) iter.next();
          String value = rd.getValue(fieldName);
          fieldBuffer.append(fieldName);

          // Looked up in tccache by table and field name; the affixes on it were filled by
          // generateTypeMapping.
          FieldDescription fd = tccache.getField("", tableName, fieldName);
          if (fd != null && fd.getLiteralPrefix() != null) {
            valueBuffer.append(fd.getLiteralPrefix());
          }
          // The record value is appended verbatim. Example: if prefix and suffix were both a
          // single quote, value abc becomes 'abc'.
          valueBuffer.append(value);
          if (fd != null && fd.getLiteralSuffix() != null) {
            valueBuffer.append(fd.getLiteralSuffix());
          }

          if (iter.hasNext()) {
            fieldBuffer.append(", ");
            valueBuffer.append(", ");
          }
        }

        iStmt.add(MessageFormat.format(insertStatementPattern,
            getCorrectedStatementStringForTable(schemaName, tableName), fieldBuffer.toString(),
            valueBuffer.toString()));

      }
    }

    // The HashSet removes duplicate statements, but it also discards insertion order, so inserts
    // are written in no defined order.
    HashSet iStmtSet = new HashSet(iStmt);
    insertStatements = (String[]) iStmtSet.toArray(new String[0]);

  }

  /**
   * Same rules as the drop statements, emitting one SELECT * per table that has fields.
   */
  private void generateSelectStatements(Map tableStructure, Map schemaMap) {

    String selectStatementPattern = "SELECT * FROM {0};";
    selectStatements = new String[tableStructure.size()];
    int idx = 0;

    List sortedKeys = new ArrayList(tableStructure.keySet());
    Collections.sort(sortedKeys, new StringComparator());

    Iterator keyIter = sortedKeys.iterator();
    while (keyIter.hasNext()) {
      String tableName = (String) keyIter.next();
      String schemaName = (String) schemaMap.get(tableName);
      List fields = (List) tableStructure.get(tableName);
      if (fields == null || fields.size() == 0) {
        continue;
      }
      selectStatements[idx] = MessageFormat.format(selectStatementPattern,
          getCorrectedStatementStringForTable(schemaName, tableName));
      idx++;
    }
  }

  /**
   * For each field, the JDBC type code is turned into an SQL type name via SQLType and, together
   * with the Java type, asked of the mapper. A field with no mapping keeps its current values.
   */
  private void generateTypeMapping(Map tableStructure) {
    Iterator keyIter = tableStructure.keySet().iterator();
    while (keyIter.hasNext()) {
      String tableName = (String) keyIter.next();
      List fieldList = (List) tableStructure.get(tableName);
      for (int i = 0; i < fieldList.size(); i++) {
        FieldDescription fd = (FieldDescription) fieldList.get(i);
        DatabaseTypeMappingInfo dm = typeMapper.getDatabaseTypeMapping(fd.getJavaType(), SQLType
            .getSQLTypeName(fd.getJdbcType()));
        if (dm != null) {
          updateFieldDescription(fd, dm);
        }
      }
    }
  }

  /**
   * Compares the mapping with the live database and builds ALTER/CREATE/DROP scripts. Adds are
   * emitted first; removes and type changes are emitted only when safe-update-only is off. Names
   * are compared lower-cased, and fields are keyed as "table|field".
   */
  private void generateUpdateStatements(Map tableStructure, Map schemaMap) {

    // Starting from an empty array means a missing connection or any exception below leaves
    // updateStatements empty rather than null, because the only reassignment is the last step of
    // the try.
    updateStatements = new String[0];
    getConnection();
    if (con == null) {
      return;
    }

    Map mappingTableMap = new HashMap();
    Map mappingFieldMap = new HashMap();
    Map databaseTableMap = new HashMap();
    Map databaseFieldMap = new HashMap();

    List databaseTables = new ArrayList();
    List databaseFields = new ArrayList();
    List mappingTables = new ArrayList();
    List mappingFields = new ArrayList();

    try {
      DatabaseMetaData dmd = con.getMetaData();
      String schema = config.getConnectionSchema();
      String catalog = config.getConnectionCatalog();
      String pattern = "%";

      // Reads tables for the configured catalog and schema; the "%" pattern is the JDBC wildcard
      // that matches every table name.
      TableDescriptor[] td = DatabaseHelper.getTables(dmd, catalog, schema, pattern, true);
      if (td != null) {
        for (int i = 0; i < td.length; i++) {
          TableDescriptor tdesc = td[i];
          // Lower-casing the keys makes the later comparison with the mapping case-insensitive.
          databaseTableMap.put(tdesc.getName().toLowerCase().intern(), tdesc);
          FieldDescriptor[] fd = tdesc.getFields();
          if (fd != null) {
            for (int j = 0; j < fd.length; j++) {
              FieldDescriptor fdesc = fd[j];
              databaseFieldMap.put(tdesc.getName().toLowerCase() + "|"
                  + fdesc.getName().toLowerCase().intern(), fdesc);
            }
          }
        }
      }

      // The connection is no longer needed. The maps and the td array hold everything the drop and
      // remove-field scripts use.
      close();

      Iterator iter = tableStructure.keySet().iterator();
      while (iter.hasNext()) {
        Object o = iter.next();
        Iterator mappingIter = ((List) tableStructure.get(o)).iterator();
        while (mappingIter.hasNext()) {
          FieldDescription fdesc = (FieldDescription) mappingIter.next();
          // Only the keys of mappingTableMap are used, so it does not matter which field
          // description ends up stored for a table.
          mappingTableMap.put(fdesc.getTableName().toLowerCase().intern(), fdesc);
          mappingFieldMap.put(fdesc.getTableName().toLowerCase() + "|"
              + fdesc.getFieldName().toLowerCase().intern(), fdesc);
        }
      }

      iter = mappingTableMap.keySet().iterator();
      while (iter.hasNext()) {
        mappingTables.add(iter.next().toString());
      }

      iter = mappingFieldMap.keySet().iterator();
      while (iter.hasNext()) {
        mappingFields.add(iter.next().toString());
      }

      iter = databaseTableMap.keySet().iterator();
      while (iter.hasNext()) {
        databaseTables.add(iter.next().toString());
      }

      iter = databaseFieldMap.keySet().iterator();
      while (iter.hasNext()) {
        databaseFields.add(iter.next().toString());
      }

      List allTables = CollectionUtils.or(databaseTables, mappingTables);
      List allFields = CollectionUtils.or(databaseFields, mappingFields);

      // get tables which has to be added
      List addTables = CollectionUtils.and(allTables, mappingTables);
      // get fields which has to be added
      List addFields = CollectionUtils.and(allFields, mappingFields);

      // get tables which has to be removed
      List removeTables = CollectionUtils.and(allTables, databaseTables);
      // get fields which has to be removed
      List removeFields = CollectionUtils.and(allFields, databaseFields);

      // drop tables present on both sides and fields of tables that are added or removed as a whole
      xor(addTables, removeTables);
      // Fields of tables being added or removed whole are covered by the CREATE or DROP TABLE and
      // are removed from the field lists.
      cleanFieldLists(addFields, addTables);
      cleanFieldLists(removeFields, removeTables);
      // Candidates for a type change are fields present on both sides. The loop below removes
      // those whose database type name matches the mapped type ignoring case, e.g. VARCHAR against
      // varchar; INTEGER against BIGINT stays. Length and precision are not compared.
      List changeFields = CollectionUtils.and(mappingFields, databaseFields);

      iter = changeFields.iterator();

      while (iter.hasNext()) {
        String elem = (String) iter.next();
        FieldDescription mappingField = (FieldDescription) mappingFieldMap.get(elem);
        FieldDescriptor databaseField = (FieldDescriptor) databaseFieldMap.get(elem);
        if (mappingField.getDatabaseType().equalsIgnoreCase(databaseField.getTypeName())) {
          iter.remove();
        }
      }

      // After this, a field key present in both lists is in neither. Example: add {a|x, b|y} and
      // remove {b|y, c|z} become {a|x} and {c|z}.
      xor(addFields, removeFields);

      List scripts = new ArrayList();

      // process adds

      iter = addTables.iterator();
      // Added tables are scripted before added fields. Every helper returns null when it cannot
      // build a script, and null results are simply not added.
      while (iter.hasNext()) {
        String tableName = (String) iter.next();
        String schemaName = getSchemaName(schemaMap, tableName);
        String script = getCreateTableScript(schemaName, tableName, tableStructure);
        if (script != null) {
          scripts.add(script);
        }
      }

      iter = addFields.iterator();
      while (iter.hasNext()) {
        String item = (String) iter.next();
        int idx = item.indexOf('|');
        String tableName = item.substring(0, idx);
        String fieldName = item.substring(idx + 1);
        String schemaName = getSchemaName(schemaMap, tableName);
        String script = getAddFieldScript(schemaName, tableName, fieldName, tableStructure);
        if (script != null) {
          scripts.add(script);
        }
      }

      // Safe-update-only mode keeps the script additive: no drops and no type changes are emitted.
      if (!config.isSafeUpdateOnly()) {
        // process removes

        iter = removeTables.iterator();
        while (iter.hasNext()) {
          String tableName = (String) iter.next();
          String schemaName = getSchemaName(schemaMap, tableName);
          // A drop is produced only for a table that appears in the fetched descriptors.
          String script = getDropTableScript(schemaName, tableName, td);
          if (script != null) {
            scripts.add(script);
          }
        }

        iter = removeFields.iterator();
        while (iter.hasNext()) {
          String item = (String) iter.next();
          int idx = item.indexOf('|');
          String tableName = item.substring(0, idx);
          String fieldName = item.substring(idx + 1);
          String schemaName = getSchemaName(schemaMap, tableName);
          String script = getRemoveFieldScript(schemaName, tableName, fieldName, td);
          if (script != null) {
            scripts.add(script);
          }
        }

        // process changes

        iter = changeFields.iterator();
        while (iter.hasNext()) {
          String item = (String) iter.next();
          int idx = item.indexOf('|');
          String tableName = item.substring(0, idx);
          String fieldName = item.substring(idx + 1);
          String schemaName = getSchemaName(schemaMap, tableName);
          String script = getChangeFieldScript(schemaName, tableName, fieldName, tableStructure);
          if (script != null) {
            scripts.add(script);
          }
        }
      }

      updateStatements = new String[scripts.size()];
      // Sizing the array beforehand lets toArray fill it directly.
      updateStatements = (String[]) scripts.toArray(updateStatements);

    } catch (Exception ex) {
      // Reported with the exception's class name; updateStatements keeps the empty array set at
      // the start.
      sendErrorMessage(ctx, "Execution error: [" + ex.getClass().getName() + "] " + ex.getMessage(),
          ex, config.isStackTrace());
    }
  }

  /**
   * Linear scan returning the schema of the first key whose lower-cased form equals the given
   * name. Tables differing only in case resolve in map iteration order, and null is returned when
   * nothing matches.
   */
  private String getSchemaName(Map schemaMap, String lowerTableName) {
    Iterator iter = schemaMap.keySet().iterator();
    while (iter.hasNext()) {
      Object key = iter.next();
      if (key != null && key.toString().toLowerCase().equals(lowerTableName)) {
        return (String) schemaMap.get(key);
      }
    }
    return null;
  }

  /**
   * Returns null, after a warning, when the mapper says the database cannot add columns. Otherwise
   * it fills the mapper's ADDFIELD template with the qualified table and the column definition.
   */
  private String getAddFieldScript(String aSchemaName, String aTableName, String aFieldName,
      Map tableStructure) {

    if (!typeMapper.supportsAddColumn()) {
      sendWarningMessage(ctx,
          "Your database doesn't seem to support adding of database fields (ALTER TABLE ADD COLUMN)");
      return null;
    }

    String fieldDefinitionStatementPattern = typeMapper.getSqlTemplate("ADDFIELD");

    String definition = getFieldDefinition(aTableName, aFieldName, tableStructure);
    if (definition == null) {
      return null;
    }

    Iterator keyIter = tableStructure.keySet().iterator();
    while (keyIter.hasNext()) {
      String tableName = (String) keyIter.next();
      // Maps the lower-cased name back to the original-case key so the statement keeps the
      // mapping's spelling before case correction.
      if (tableName.toLowerCase().equals(aTableName)) {
        return MessageFormat.format(fieldDefinitionStatementPattern, getCorrectedStatementStringForTable(aSchemaName, tableName),
            definition);
      }
    }

    return null;
  }

  /**
   * Same flow as getAddFieldScript, but using the CHANGEFIELD template and the mapper's
   * modify-column support flag.
   */
  private String getChangeFieldScript(String aSchemaName, String aTableName, String aFieldName,
      Map tableStructure) {

    if (!typeMapper.supportsModifyColumn()) {
      sendWarningMessage(
          ctx,
          "Your database doesn't seem to support changing the type of database fields (ALTER TABLE MODIFY COLUMN)");
      return null;
    }

    String changeFieldStatementPattern = typeMapper.getSqlTemplate("CHANGEFIELD");

    String definition = getFieldDefinition(aTableName, aFieldName, tableStructure);
    if (definition == null) {
      return null;
    }

    Iterator keyIter = tableStructure.keySet().iterator();
    while (keyIter.hasNext()) {
      String tableName = (String) keyIter.next();
      if (tableName.toLowerCase().equals(aTableName)) {
        return MessageFormat.format(changeFieldStatementPattern, getCorrectedStatementStringForTable(aSchemaName, tableName), definition);
      }
    }

    return null;
  }

  /**
   * Lazily opens and caches a connection from the configured properties, user and password. If the
   * driver returns null, an error message is sent and null is returned. If opening throws, an
   * error is sent and a SchemaGeneratorException is thrown.
   */
  public Connection getConnection() {
    if (con == null) {
      try {
        Parameters params = config;
        Properties p = params.getConnectionProperties();
        if (params.getConnectionUsername() != null) {
          p.put("user", params.getConnectionUsername());
        }
        if (params.getConnectionPassword() != null) {
          p.put("password", params.getConnectionPassword());
        }

        // read connection driver
        Driver drv = null;
        // The driver class is loaded through cLoader so a driver on the configured class path can
        // be used. Under the JDBC Driver contract, connect returns null when the driver does not
        // accept the URL.
        drv = (Driver) cLoader.loadClass(params.getConnectionDriverName()).newInstance();
        con = drv.connect(params.getConnectionURL(), p);
        if (con == null) {
          sendErrorMessage(ctx, "Connection to database not established: url="
              + params.getConnectionURL());
        }

      } catch (Exception e) {
        sendErrorMessage(ctx, "Connection to database not established", e, config.isStackTrace());
        throw new SchemaGeneratorException("Connection to database not established", e);
      }
    }

    return con;

  }

  /**
   * Builds the create statement for one table, given its lower-cased name. It follows the same
   * column layout as generateCreateStatements but has no constraint-name splice. Returns null when
   * no table key matches.
   */
  private String getCreateTableScript(String aSchemaName, String aTableName, Map tableStructure) {

    String createStatementPattern = "CREATE TABLE {0} ({1}{2});";

    Iterator keyIter = tableStructure.keySet().iterator();
    while (keyIter.hasNext()) {
      String tableName = (String) keyIter.next();
      if (!tableName.toLowerCase().equals(aTableName)) {
        continue;
      }
      boolean needPrimaryKeyConstraint = false;

      StringBuffer fieldBuffer = new StringBuffer();
      StringBuffer pkFieldBuffer = new StringBuffer();
      List pkFieldList = getPrimaryKeyFields(tableStructure, tableName);
      if (pkFieldList.size() != 0) {
        needPrimaryKeyConstraint = true;
      }

      // gather primary keys and determine primary key string
      for (int i = 0; i < pkFieldList.size(); i++) {
        FieldDescription fd = (FieldDescription) pkFieldList.get(i);
        // add primary key fields to the primary keys constraint
        if (fd.getPrimaryKey() == 2) {
          needPrimaryKeyConstraint = true;
          if (pkFieldBuffer.length() > 0) {
            pkFieldBuffer.append(typeMapper.getPrimaryKeyConstraints().getColumnSeparator());
          }
          pkFieldBuffer.append(fd.getFieldName());
        }

        fieldBuffer.append(fd.getFieldName());
        fieldBuffer.append(" ");
        fieldBuffer.append(buildDatabaseTypeInformation(fd));

        if (typeMapper.needsNotNullPrimaryKeys()) {
          fieldBuffer.append(" ").append(typeMapper.getPrimaryKeyExtension());
        }
        if (i + 1 < pkFieldList.size()) {
          fieldBuffer.append(", ");
        }
      }

      // build the remaining fields
      List fieldList = getNonPrimaryKeyFields(tableStructure, tableName);
      if (!pkFieldList.isEmpty() && !fieldList.isEmpty()) {
        fieldBuffer.append(", ");
      }
      for (int i = 0; i < fieldList.size(); i++) {
        FieldDescription fd = (FieldDescription) fieldList.get(i);
        fieldBuffer.append(fd.getFieldName());
        fieldBuffer.append(" ");
        fieldBuffer.append(fd.getDatabaseType());
        if (fd.getLength() != -1) {
          fieldBuffer.append("(");
          fieldBuffer.append(fd.getLength());
          fieldBuffer.append(")");
        } else if (fd.getPrecision() != -1) {
          fieldBuffer.append("(");
          fieldBuffer.append(fd.getPrecision());
          if (fd.getScale() != -1) {
            fieldBuffer.append(",");
            fieldBuffer.append(fd.getScale());
          }
          fieldBuffer.append(")");
        } else if (fd.getFormat() != null) {
          fieldBuffer.append("(");
          fieldBuffer.append(fd.getFormat());
          fieldBuffer.append(")");
        }

        if (i + 1 < fieldList.size()) {
          fieldBuffer.append(", ");
        }
      }

      // create primary key contraint
      String pkConstraint = "";
      if (needPrimaryKeyConstraint) {
        String pkSyntax = typeMapper.getPrimaryKeyConstraints().getMetaSyntax();
        String colDef = typeMapper.getPrimaryKeyConstraints().getColumnDefinition();
        int colDefPos = pkSyntax.indexOf(colDef);
        pkConstraint = ", " + pkSyntax.substring(0, colDefPos) + pkFieldBuffer.toString()
            + pkSyntax.substring(colDefPos + colDef.length());
      }

      return MessageFormat.format(createStatementPattern, getCorrectedStatementStringForTable(aSchemaName, tableName),
          fieldBuffer.toString(), pkConstraint);
    }

    return null;
  }

  /**
   * Emits DROP TABLE only when a fetched descriptor has the given lower-cased name. The
   * lower-cased name itself goes into the statement, so under the preserve-case policy the
   * statement is lower case.
   */
  private String getDropTableScript(String aSchemaName, String aTableName,
      TableDescriptor[] descriptors) {

    if (descriptors == null) {
      return null;
    }

    String dropStatementPattern = "DROP TABLE {0};";

    for (int i = 0; i < descriptors.length; i++) {

      TableDescriptor td = descriptors[i];
      if (td.getName().toLowerCase().equals(aTableName)) {
        return MessageFormat.format(dropStatementPattern, getCorrectedStatementStringForTable(aSchemaName, aTableName));
      }
    }

    return null;
  }

  /**
   * Builds the "{0} {1}" pair for one lower-cased column of one table. The first part is the
   * column with its type suffix. The second part is a primary key clause when the column is a key
   * field, and empty otherwise. Returns null when the table is not in the map.
   */
  private String getFieldDefinition(String aTableName, String aFieldName, Map tableStructure) {

    String fieldDefinitionStatementPattern = "{0} {1}";

    Iterator keyIter = tableStructure.keySet().iterator();
    while (keyIter.hasNext()) {
      String tableName = (String) keyIter.next();
      if (!tableName.toLowerCase().equals(aTableName)) {
        continue;
      }
      boolean needPrimaryKeyConstraint = false;

      StringBuffer fieldBuffer = new StringBuffer();
      StringBuffer pkFieldBuffer = new StringBuffer();
      List pkFieldList = getPrimaryKeyFields(tableStructure, tableName);

      // gather primary keys and determine primary key string
      for (int i = 0; i < pkFieldList.size(); i++) {
        FieldDescription fd = (FieldDescription) pkFieldList.get(i);
        // add primary key fields to the primary keys constraint
        if (fd.getFieldName().toLowerCase().equals(aFieldName)) {
          // Only a matching key column adds to the key clause, so the clause names at most this
          // one column.
          if (fd.getPrimaryKey() == 2) {
            needPrimaryKeyConstraint = true;

            if (pkFieldBuffer.length() > 0) {
              pkFieldBuffer.append(typeMapper.getPrimaryKeyConstraints().getColumnSeparator());
            }

            pkFieldBuffer.append(fd.getFieldName());
          }

          fieldBuffer.append(fd.getFieldName());
          fieldBuffer.append(" ");
          fieldBuffer.append(fd.getDatabaseType());
          if (fd.getLength() != -1) {
            fieldBuffer.append("(");
            fieldBuffer.append(fd.getLength());
            fieldBuffer.append(")");
          } else if (fd.getPrecision() != -1) {
            fieldBuffer.append("(");
            fieldBuffer.append(fd.getPrecision());
            if (fd.getScale() != -1) {
              fieldBuffer.append(",");
              fieldBuffer.append(fd.getScale());
            }
            fieldBuffer.append(")");
          } else if (fd.getFormat() != null) {
            fieldBuffer.append("(");
            fieldBuffer.append(fd.getFormat());
            fieldBuffer.append(")");
          }
          if (typeMapper.needsNotNullPrimaryKeys()) {
            fieldBuffer.append(" ").append(typeMapper.getPrimaryKeyExtension());
          }

          if (i + 1 < pkFieldList.size() && fieldBuffer.length() > 0) {
            fieldBuffer.append(", ");
          }
        }
      }

      // build the remaining fields
      List fieldList = getNonPrimaryKeyFields(tableStructure, tableName);

      if (!pkFieldList.isEmpty() && !fieldList.isEmpty() && fieldBuffer.length() > 0) {
        fieldBuffer.append(", ");
      }

      for (int i = 0; i < fieldList.size(); i++) {
        FieldDescription fd = (FieldDescription) fieldList.get(i);
        // A field is either a key or a non-key field, so at most one of the two loops appends a
        // definition for a given column name.
        if (fd.getFieldName().toLowerCase().equals(aFieldName)) {

          if (fieldBuffer.length() > 0) {
            fieldBuffer.append(", ");
          }
          fieldBuffer.append(fd.getFieldName());

          if (fieldBuffer.length() > 0) {
            fieldBuffer.append(" ");
          }
          fieldBuffer.append(fd.getDatabaseType());
          if (fd.getLength() != -1) {
            fieldBuffer.append("(");
            fieldBuffer.append(fd.getLength());
            fieldBuffer.append(")");
          } else if (fd.getPrecision() != -1) {
            fieldBuffer.append("(");
            fieldBuffer.append(fd.getPrecision());
            if (fd.getScale() != -1) {
              fieldBuffer.append(",");
              fieldBuffer.append(fd.getScale());
            }
            fieldBuffer.append(")");
          } else if (fd.getFormat() != null) {
            fieldBuffer.append("(");
            fieldBuffer.append(fd.getFormat());
            fieldBuffer.append(")");
          }

        }
      }

      // create primary key contraint
      String pkConstraint = "";
      if (needPrimaryKeyConstraint) {
        String pkSyntax = typeMapper.getPrimaryKeyConstraints().getMetaSyntax();
        String colDef = typeMapper.getPrimaryKeyConstraints().getColumnDefinition();
        int colDefPos = pkSyntax.indexOf(colDef);
        pkConstraint = pkSyntax.substring(0, colDefPos) + pkFieldBuffer.toString()
            + pkSyntax.substring(colDefPos + colDef.length());
      }

      return MessageFormat.format(fieldDefinitionStatementPattern, fieldBuffer.toString(),
          pkConstraint);
    }

    return null;
  }

  /**
   * Keeps the fields whose key value is not 2, in their original order. Unlike
   * getPrimaryKeyFields, it has no null check, so tableName must be present in the map.
   */
  private List getNonPrimaryKeyFields(Map tableStructure, String tableName) {

    List nonPkFieldList = new ArrayList();
    List fieldList = (List) tableStructure.get(tableName);
    for (int i = 0; i < fieldList.size(); i++) {
      FieldDescription fd = (FieldDescription) fieldList.get(i);
      if (fd.getPrimaryKey() != 2) {
        nonPkFieldList.add(fd);
      }
    }

    return nonPkFieldList;

  }

  /**
   * Keeps the fields whose key value is 2, in their original order. An absent table yields an
   * empty list.
   */
  private List getPrimaryKeyFields(Map tableStructure, String tableName) {

    List pkFieldList = new ArrayList();
    List fieldList = (List) tableStructure.get(tableName);
    if (fieldList != null) {
      for (int i = 0; i < fieldList.size(); i++) {
        FieldDescription fd = (FieldDescription) fieldList.get(i);
        if (fd.getPrimaryKey() == 2) {
          pkFieldList.add(fd);
        }
      }
    }
    return pkFieldList;
  }

  /**
   * Returns null when no descriptors were fetched, or after a warning when dropping columns is
   * unsupported. Otherwise it fills the DROPFIELD template with the qualified lower-cased table
   * and the column name spelled as the database reports it.
   */
  private String getRemoveFieldScript(String aSchemaName, String aTableName, String aFieldName,
      TableDescriptor[] td) {

    try {

      if (td == null) {
        return null;
      }

      if (!typeMapper.supportsDropColumn()) {
        sendWarningMessage(ctx,
            "Your database doesn't seem to support removing of database fields (ALTER TABLE DROP COLUMN)");
        return null;
      }

      String removeFieldStatementPattern = typeMapper.getSqlTemplate("DROPFIELD");

      for (int i = 0; i < td.length; i++) {

        String tableName = td[i].getName();

        if (tableName.toLowerCase().equals(aTableName)) {
          FieldDescriptor[] fd = td[i].getFields();
          for (int j = 0; j < fd.length; j++) {
            String fieldName = fd[j].getName();
            if (fieldName.toLowerCase().equals(aFieldName)) {
              return MessageFormat.format(removeFieldStatementPattern,
                  getCorrectedStatementStringForTable(aSchemaName, aTableName), fieldName);
            }
          }
        }
      }

      // Also returns null when the table or column is not found among the descriptors.
      return null;
    } catch (Exception e) {
      sendErrorMessage(ctx, "Execution error: [" + e.getClass().getName() + "] " + e.getMessage(),
          e, config.isStackTrace());
    }
    return null;
  }

  /**
   * Prints the banner from VendorProperties, then checks parameters, applies the identifier-case
   * policy and executes. Runtime exceptions are rethrown to the caller; with stack traces enabled,
   * they are first printed and sent as an error message.
   */
  public void run() {
    Properties p = new VendorProperties();

    ctx.sendMessage(new DefaultToolMessage(ToolMessage.IMPLICIT_MESSAGE, "Acme intelliBO Schemagen"));
    ctx.sendMessage(new DefaultToolMessage(ToolMessage.IMPLICIT_MESSAGE, "   Vendor:  " + p.get("VendorName")));
    ctx.sendMessage(new DefaultToolMessage(ToolMessage.IMPLICIT_MESSAGE, "   Version: "
        + p.get("VersionNumber")));
    ctx.sendMessage(new DefaultToolMessage(ToolMessage.IMPLICIT_MESSAGE, "   Edition: " + p.get("Edition")));

    if (config == null) {
      // This resolves to the four-argument overload, whose last flag is the stack-trace flag, so
      // nothing is thrown here and the method returns.
      sendErrorMessage(ctx, "Configuration object not set.", null, true);
      return;
    }

    try {
      config.checkParameter(ctx);
      init(ctx);
      execute();
    } catch (RuntimeException e) {
      if (config.isStackTrace()) {
        e.printStackTrace();
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.ERROR_MESSAGE, e, config.isStackTrace()));
      }
      throw e;
    }
  }

  /**
   * Requires setConfiguration to have been called, because config is used right away. The project
   * loader is used only when the configuration asks for it and the context provides one; otherwise
   * createClassLoader builds one. A metadata provider is created from that loader when the
   * configuration supplies none.
   */
  public void setToolContext(ToolContext ctx) {
    this.ctx = ctx;
    config.checkParameter(ctx);

    if (config.isUsingProjectSourcePath() && ctx.getClassLoader() != null) {
      this.cLoader = this.ctx.getClassLoader();
    } else {
      this.cLoader = createClassLoader();
    }

    typeMapper = new TypeMapper(config, ctx);
    schemaWriter = new SchemaWriter(config, ctx);
    mp = config.getMetadataProvider();

    if (mp == null) {
      mp = new DefaultRuntimeMetadataProvider(cLoader, true);
    }

    this.tccache = new TableStructureCache(ctx);
  }

  /**
   * Copies mapping values only into unset slots (-1 or null), so explicit field values win. The
   * database type name is always replaced by the mapped one.
   */
  private void updateFieldDescription(FieldDescription fd, DatabaseTypeMappingInfo dm) {
    if (fd.getLength() == -1) {
      fd.setLength(dm.getLength());
    }
    if (fd.getPrecision() == -1) {
      fd.setPrecision(dm.getPrecision());
    }
    if (fd.getScale() == -1) {
      fd.setScale(dm.getScale());
    }
    if (fd.getFormat() == null) {
      fd.setFormat(dm.getDatabaseFormat());
    }
    if (fd.getLiteralPrefix() == null) {
      fd.setLiteralPrefix(dm.getLiteralPrefix());
    }
    if (fd.getLiteralSuffix() == null) {
      fd.setLiteralSuffix(dm.getLiteralSuffix());
    }
    fd.setDatabaseType(dm.getDatabaseTypeName());
  }

  /**
   * An empty array produces an error message and no file. The caller invokes this only under the
   * same option that filled the array.
   */
  private void writeCreateSchema() {
    if (createStatements.length == 0) {
      sendErrorMessage(ctx, "Missing create statements! Please check your settings!");
    } else {
      schemaWriter.writeCreateSchema(createStatements, insertStatements);
    }
  }

  private void writeDropSchema() {
    if (dropStatements.length == 0) {
      sendErrorMessage(ctx, "Missing drop statements! Please check your settings!");
    } else {
      schemaWriter.writeDropSchema(dropStatements);
    }
  }

  private void writeSelectSchema() {
    if (selectStatements.length == 0) {
      sendErrorMessage(ctx, "Missing select statements! Please check your settings!");
    } else {
      schemaWriter.writeSelectSchema(selectStatements);
    }
  }

  private void writeUpdateSchema() {
    if (updateStatements.length == 0) {
      sendErrorMessage(ctx, "Missing update statements! Please check your settings!");
    } else {
      schemaWriter.writeUpdateSchema(updateStatements);
    }
  }

  /**
   * Removes from both collections every element found in either one that is also in the other.
   * Example: {a,b} and {b,c} become {a} and {c}. The second pass finds nothing left to remove
   * after the first, because shared elements are already gone from both.
   */
  private void xor(Collection c1, Collection c2) {

    Iterator iter = c1.iterator();
    while (iter.hasNext()) {
      Object key = iter.next();
      if (c2.contains(key)) {
        iter.remove();
        c2.remove(key);
      }
    }

    iter = c2.iterator();
    while (iter.hasNext()) {
      Object key = iter.next();
      if (c1.contains(key)) {
        iter.remove();
        c1.remove(key);
      }
    }

  }

  /**
   * Returns the database type plus its size part. Without placeholders, "(length)",
   * "(precision[,scale])" or "(format)" is appended, with length winning. With placeholders, the
   * placeholder of the chosen branch is replaced instead. Example: "DECIMAL($PRECISION,$SCALE)"
   * with precision 10 and scale 2 gives DECIMAL(10,2). A null field or type gives "".
   */
  private String buildDatabaseTypeInformation(FieldDescription fd) {

    if (fd == null) {
      return "";
    }

    StringBuffer ret = new StringBuffer();

    String dbtype = fd.getDatabaseType();
    if (dbtype == null) {
      return "";
    }

    boolean needFormat = dbtype.indexOf(KEY_FORMAT) != -1;
    boolean needLength = dbtype.indexOf(KEY_LENGTH) != -1;
    boolean needPrecision = dbtype.indexOf(KEY_PRECISION) != -1;
    boolean needScale = dbtype.indexOf(KEY_SCALE) != -1;

    boolean needReplace = needFormat || needLength || needPrecision || needScale;

    // The plain type is appended up front only in the non-placeholder case; in the placeholder
    // case the edited type is appended at the end instead.
    if (!needReplace) {
      ret.append(dbtype);
    }

    if (fd.getLength() != -1) {
      if (needReplace) {
        dbtype = StringUtils.replace(dbtype, KEY_LENGTH, Integer.toString(fd.getLength()));
      } else {
        // no format
        ret.append("(");
        ret.append(fd.getLength());
        ret.append(")");
      }
    } else if (fd.getPrecision() != -1) {
      if (needReplace) {
        dbtype = StringUtils.replace(dbtype, KEY_PRECISION, Integer.toString(fd.getPrecision()));
      } else {
        // no format
        ret.append("(");
        ret.append(fd.getPrecision());
      }

      if (fd.getScale() != -1) {
        if (needReplace) {
          dbtype = StringUtils.replace(dbtype, KEY_SCALE, Integer.toString(fd.getScale()));
        } else {
          ret.append(",");
          ret.append(fd.getScale());
        }
      }

      if (!needReplace) {
        // no format
        ret.append(")");
      }
    } else if (fd.getFormat() != null) {
      if (needReplace) {
        dbtype = StringUtils.replace(dbtype, KEY_FORMAT, fd.getFormat());
      } else {
        // no format
        ret.append("(");
        ret.append(fd.getFormat());
        ret.append(")");
      }
    }

    if (needReplace) {
      ret.append(dbtype);
    }

    return ret.toString();

  }

  // 0 = preserve case, 1 = lower case, 2 = upper case
  private static int correctionPolicy = 0;

  /**
   * Copies the configured identifier case into the static policy used by correct. The value is
   * shared, so the last init on any instance applies to every instance.
   */
  private void init(ToolContext ctx) {
    correctionPolicy = config.getIdCase();
  }

  /**
   * Applies the policy: 0 returns the input unchanged, 1 lower-cases it, 2 upper-cases it.
   * Example: "Orders" becomes "orders" under 1 and "ORDERS" under 2. Null input and any other
   * policy value throw a RuntimeException.
   */
  public static String correct(String input) {
    if (input == null) {
      throw new RuntimeException("value to correct is null");
    }
    switch (correctionPolicy) {
      case 0:
        return input;

      case 1:
        return input.toLowerCase();

      case 2:
        return input.toUpperCase();

      default:
        throw new RuntimeException("Invalid correction policy value - " + correctionPolicy);

    }

  }

  /**
   * Joins schema and table with '.' through StringUtils.concat, then applies the case policy.
   * Returns null only when both parts are null.
   */
  public static String getCorrectedStatementStringForTable(String schema, String tableName) {

    if (schema == null && tableName == null) {
      return null;
    }

    String realTable = StringUtils.concat(new String[] { schema, tableName }, '.');

    return correct(realTable);

  }

  /**
   * Orders strings by String.compareTo with nulls sorted last. Example: ["b", null, "a"] sorts to
   * ["a", "b", null].
   */
  private class StringComparator implements Comparator {

    public int compare(Object o1, Object o2) {

      if (o1 == null && o2 == null) {
        return 0;
      }

      if (o1 == null) {
        return 1;
      }

      if (o2 == null) {
        return -1;
      }

      String s1 = (String) o1;
      String s2 = (String) o2;
      return s1.compareTo(s2);
    }

    /**
     * Every instance is equal to every other, so the constant hash code stays consistent with
     * equals.
     */
    public boolean equals(Object object) {
      return object != null && object instanceof StringComparator;
    }

    public int hashCode() {
      return -1;
    }

  }

  /**
   * Returns null rather than the configuration set through setConfiguration.
   */
  public ToolConfiguration getConfiguration() {
    return null;
  }

  /**
   * The configuration must be a Parameters instance; anything else fails the cast with a
   * ClassCastException.
   */
  public void setConfiguration(ToolConfiguration toolConfiguration) {
    this.config = (Parameters) toolConfiguration;
  }

  public String getIdentifyingToolName() {
    return TOOL_NAME;
  }

  /**
   * These three action entry points always throw UnsupportedOperationException.
   */
  public ToolConfiguration createParameterObject() {

    throw new UnsupportedOperationException("not implemented yet");
  }

  public boolean performAction(String actionCommand) {

    throw new UnsupportedOperationException("not implemented yet");
  }

  public boolean performActionAndInformChangeListener(String actionCommand,
      ChangeListener changeListener) {

    throw new UnsupportedOperationException("not implemented yet");
  }

  /**
   * Returns the context set by setToolContext, or null before that call.
   */
  public ToolContext getToolContext() {

    return ctx;
  }

}
