/*
 * Holds the catalog, schema, table and column names of one table entry. StatementSorter reads
 * entries like this from a sequence list, joins the table name with any non-null schema and
 * catalog, and matches the result against each statement's table. Equality compares catalog,
 * schema and table but ignores the column, so entries that differ only in column are equal.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcrefint;

public class RefIntTableDescription {

  private String catalogName;
  private String schemaName;
  private String tableName;
  private String columnName;

  public RefIntTableDescription() {
    this(null, null, null, null);
  }

  public RefIntTableDescription(String catalog, String schema,
      String table, String column) {
    catalogName = catalog;
    schemaName = schema;
    tableName = table;
    columnName = column;
  }

  public String getCatalogName() {
    return catalogName;
  }
  public void setCatalogName(String newCatalogName) {
    catalogName = newCatalogName;
  }
  public void setSchemaName(String newSchemaName) {
    schemaName = newSchemaName;
  }
  public String getSchemaName() {
    return schemaName;
  }
  public void setTableName(String newTableName) {
    tableName = newTableName;
  }
  public String getTableName() {
    return tableName;
  }
  public void setColumnName(String newColumnName) {
    columnName = newColumnName;
  }
  public String getColumnName() {
    return columnName;
  }

  public boolean equals(Object obj) {
    if (obj == null)
      return false;
    // Comparing exact classes means a subclass instance never equals a base instance, even when
    // all names match.
    if (obj.getClass() != getClass())
      return false;
    RefIntTableDescription that = (RefIntTableDescription) obj;

    return equalsString(catalogName, that.catalogName) &&
    equalsString(schemaName, that.schemaName) &&
    equalsString(tableName, that.tableName);
  }

  /**
   * Compares two names where null is allowed: two nulls are equal, and null never equals a
   * non-null name.
   */
  private boolean equalsString(String s1, String s2) {
    if (s1 == null && s2 == null)
      return true;

    if (s1 != null)
      return s1.equals(s2);
    else
      return s2 == null;
  }

  public int hashCode() {
    // Hashing uses only the table name, which equals also compares, so equal entries always get
    // the same hash. A null table gives -1.
    return tableName != null ? tableName.hashCode() : -1;
  }

  public String toString() {
    // StringBuffer.append(null) writes "null", so a description built with the no-argument
    // constructor prints as null.null.null:null.
    StringBuffer buf = new StringBuffer();
    buf.append(catalogName).append('.')
    .append(schemaName).append('.')
    .append(tableName).append(':')
    .append(columnName);
    return buf.toString();
  }
}
