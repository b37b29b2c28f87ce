package com.norsanor.ibo.core.services.impl.server.datastore.jdbcrefint;

import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.impl.StatementSorterConfiguration;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.CachedStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The StatementSorter uses a configured table sequence to determine the
 * right sequence of executing the ins/upd/del-Statements.
 *
 * It is used internally by a datastore implementation during the
 * prepare-commit process, when all ModificationItems have been transformed into
 * real statements.
 */
public class StatementSorter  {

  /**
   * False by default, so table names match ignoring case.
   */
  private boolean caseSensitiveMode = false;

  /**
   * Each list holds RefIntTableDescription entries in execution order. None is null after init.
   */
  private List insertSequenceList, deleteSequenceList, updateSequenceList;


  public StatementSorter() {
    init(null, null, null, false);
  }

  public StatementSorter(
      StatementSorterConfiguration config) {
    if (config == null)
      throw new NullPointerException("StatementSorterConfiguration may not be null!");

    init(config.getInsertSequenceList(), config.getDeleteSequenceList(),
        config.getUpdateSequenceList(), config.isCaseSensitiveMode());
  }

  private void init(List insertSequenceList, List deleteSequenceList, List updateSequenceList,
      boolean _caseSensitiveMode) {

    // A null list becomes empty, so sorting with it returns the statements in their input order.
    if (insertSequenceList != null)
      this.insertSequenceList = insertSequenceList;
    else
      this.insertSequenceList = new ArrayList();

    if (deleteSequenceList != null)
      this.deleteSequenceList = deleteSequenceList;
    else
      this.deleteSequenceList = new ArrayList();

    if (updateSequenceList != null)
      this.updateSequenceList = updateSequenceList;
    else
      this.updateSequenceList = new ArrayList();

    setCaseSensitiveMode(_caseSensitiveMode);
  }

  /**
   * Sorts the insert statements and returns them as a
   * sorted and ready to execute array.
   *
   * If sorting fails, the stack trace is printed and null is returned.
   *
   * @param insertStatements the used statements.
   * @return an array of sorted statements, or null on failure.
   */
  public CachedStatement[] sortInsertStatements(CachedStatement[] insertStatements) {
    // Unlike delete and update, any exception here is caught and null is returned, so callers must
    // check for null on inserts only.
    try {
      List sortedList = sortCachedStatements(insertStatements, insertSequenceList);

      // An array of exactly the right size is filled by toArray and returned.
      CachedStatement[] stmts = new CachedStatement[sortedList.size()];
      stmts =(CachedStatement[])sortedList.toArray(stmts);

      return stmts;

    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  public CachedStatement[] sortDeleteStatements(CachedStatement[] deleteStatements) {

    List sortedList = sortCachedStatements(deleteStatements, deleteSequenceList);

    CachedStatement[] stmts = new CachedStatement[sortedList.size()];
    stmts =(CachedStatement[])sortedList.toArray(stmts);

    return stmts;
  }

  public CachedStatement[] sortUpdateStatements(CachedStatement[] updateStatements) {

    List sortedList = sortCachedStatements(updateStatements, updateSequenceList);

    CachedStatement[] stmts = new CachedStatement[sortedList.size()];
    stmts =(CachedStatement[])sortedList.toArray(stmts);

    return stmts;
  }

  /**
   * Sets the case sensitive mode. true means, that the matching
   * of tablenames must be case sensitive.
   *
   * @param flag the new caseSensitiveMode.
   */
  public void setCaseSensitiveMode(boolean flag) {
    caseSensitiveMode = flag;
  }

  /**
   * Returns the current case sensitive mode. true means, that the matching
   * of tablenames is case sensitive.
   *
   * @return true if the case sensitive mode is set.
   */
  public boolean isCaseSensitive() {
    return caseSensitiveMode;
  }

  /**
   * Groups statements by the sequence order: for each entry in turn, matching statements are taken
   * in input order, then the unmatched ones follow in input order. Null or empty statements give a
   * new empty list. With a null or empty sequence the copy is returned unchanged, keeping null
   * elements and statements with a null table. Otherwise those are dropped.
   */
  public List sortCachedStatements(CachedStatement[] statements, List sequenceList) {
    if (D.debugIBO_DATASTORE_JDBC)
      D.debug("IBO.DATASTORE.JDBC", this + ".sortCachedStatements() statements="+(statements!=null?String.valueOf(statements.length):"null"));

    if (D.debugIBO_DATASTORE_JDBC)
      D.debug("IBO.DATASTORE.JDBC", this + ".sortCachedStatements() seqList="+(sequenceList!=null?String.valueOf(sequenceList.size()):"null"));

    if (statements == null || statements.length == 0)
      return new ArrayList();

    // Copied because Arrays.asList writes through to the array, and matched slots are set to null
    // below, which would otherwise alter the caller's array.
    List idxStatementList = new ArrayList(Arrays.asList(statements));

    if (sequenceList == null || sequenceList.size() == 0)
      return idxStatementList;

    ArrayList sortedArray = new ArrayList(idxStatementList.size());

    for (int i = 0; i < sequenceList.size(); i++) {
      if (D.debugIBO_DATASTORE_JDBC)
        D.debug("IBO.DATASTORE.JDBC", this+":Step 1");

      String tableName = ((RefIntTableDescription)sequenceList.get(i)).getTableName();

      if (D.debugIBO_DATASTORE_JDBC)
        D.debug("IBO.DATASTORE.JDBC", this + ".sortCachedStatements() tableName="+tableName);

      // The name is built as catalog.schema.table, e.g. catalog C, schema S, table T gives
      // "C.S.T". Schema S alone gives "S.T".
      String schemaName = ((RefIntTableDescription)sequenceList.get(i)).getSchemaName();
      if (schemaName != null)
        tableName = new StringBuffer().append(schemaName).append(".").append(tableName).toString();

      String catalogName = ((RefIntTableDescription)sequenceList.get(i)).getCatalogName();
      if (catalogName != null)
        tableName = new StringBuffer().append(catalogName).append(".").append(tableName).toString();

      // A matched statement is nulled, so each statement is emitted once, under the first sequence
      // entry it matches.
      for (int k = 0; k < idxStatementList.size(); k++) {
        CachedStatement jdbcStmt = (CachedStatement)idxStatementList.get(k);

        if (jdbcStmt != null) {
          if (D.debugIBO_DATASTORE_JDBC)
            D.debug("IBO.DATASTORE.JDBC", this+":Step 2");

          String stmtTableName = null;
          if (jdbcStmt != null)
            stmtTableName = jdbcStmt.getTable();

          if (D.debugIBO_DATASTORE_JDBC)
            D.debug("IBO.DATASTORE.JDBC", this + ".sortCachedStatements() stmtTableName="+stmtTableName);

          if (D.debugIBO_DATASTORE_JDBC)
            D.debug("IBO.DATASTORE.JDBC", this+":Step 3");

          if (stmtTableName != null) {
            if (D.debugIBO_DATASTORE_JDBC)
              D.debug("IBO.DATASTORE.JDBC", this+":Step 4");

            // The whole qualified name is compared, so a statement whose getTable() lacks the
            // schema prefix does not match an entry that has a schema.
            if (((!caseSensitiveMode) && (tableName.equalsIgnoreCase(stmtTableName))) ||
                (caseSensitiveMode && (tableName.equals(stmtTableName)))) {

              if (D.debugIBO_DATASTORE_JDBC)
                D.debug("IBO.DATASTORE.JDBC", this+":Step 5");

              sortedArray.add(idxStatementList.get(k));

              if (D.debugIBO_DATASTORE_JDBC)
                D.debug("IBO.DATASTORE.JDBC", this+":Step 6");

              // mark as already sorted
              idxStatementList.set(k, null);
            }
          }
        }
      }
    }
    if (D.debugIBO_DATASTORE_JDBC)
      D.debug("IBO.DATASTORE.JDBC", this+":Step 7");


    // append the statements whose table is not in the sequence
    for (int k = 0; k < idxStatementList.size(); k++) {
      CachedStatement jdbcStmt = (CachedStatement)idxStatementList.get(k);

      if (jdbcStmt != null) {
        String stmtTableName = null;

        stmtTableName = jdbcStmt.getTable();

        if (stmtTableName != null) {
          sortedArray.add(idxStatementList.get(k));
        }
      }
    }

    idxStatementList = null;

    return sortedArray;
  }
}
