package com.norsanor.jdbc;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads tables, columns, catalogs and schemas through JDBC DatabaseMetaData. A null or empty
 * catalog or schema does not narrow the search; a null table pattern matches every table.
 */
public class DatabaseHelper
   {
   /** The kinds of tables read: tables and views, no system tables. */
   private static final String[] TABLE_TYPES = { "TABLE", "VIEW" };

   private DatabaseHelper()
      {
      }

   /**
    * @param  metaData     the metadata of an open connection
    * @param  catalog      the catalog, null or empty for any
    * @param  schema       the schema pattern, null or empty for any
    * @param  tablePattern the table name pattern ('%' any run, '_' any one character), null for
    *                      any
    * @param  loadFields   whether to read the columns now; otherwise they are read on demand
    * @return              the tables, a zero length array if none
    */
   public static TableDescriptor[] getTables(final DatabaseMetaData metaData, final String catalog,
         final String schema, final String tablePattern, final boolean loadFields) throws SQLException
      {
      final List tables = new ArrayList();
      final ResultSet rs = metaData.getTables(emptyToNull(catalog), emptyToNull(schema),
            (tablePattern == null) ? "%" : tablePattern, TABLE_TYPES);
      try
         {
         while (rs.next())
            {
            tables.add(new TableDescriptor(metaData, rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"),
                  rs.getString("TABLE_NAME")));
            }
         }
      finally
         {
         rs.close();
         }
      if (loadFields)
         {
         for (int i = 0; i < tables.size(); i++)
            ((TableDescriptor) tables.get(i)).loadFields();
         }
      return (TableDescriptor[]) tables.toArray(new TableDescriptor[tables.size()]);
      }

   /**
    * @return the table of exactly that name, or <code>null</code> if there is none
    */
   public static TableDescriptor getTable(final DatabaseMetaData metaData, final String catalog,
         final String schema, final String table, final boolean loadFields) throws SQLException
      {
      final TableDescriptor[] tables = getTables(metaData, catalog, schema, table, false);
      for (int i = 0; i < tables.length; i++)
         {
         if (tables[i].getName().equals(table))
            {
            if (loadFields)
               tables[i].loadFields();
            return tables[i];
            }
         }
      return null;
      }

   public static String[] getCatalogs(final DatabaseMetaData metaData) throws SQLException
      {
      return readColumn(metaData.getCatalogs(), "TABLE_CAT");
      }

   public static String[] getSchemas(final DatabaseMetaData metaData) throws SQLException
      {
      return readColumn(metaData.getSchemas(), "TABLE_SCHEM");
      }

   private static String[] readColumn(final ResultSet rs, final String column) throws SQLException
      {
      final List values = new ArrayList();
      try
         {
         while (rs.next())
            values.add(rs.getString(column));
         }
      finally
         {
         rs.close();
         }
      return (String[]) values.toArray(new String[values.size()]);
      }

   private static String emptyToNull(final String s)
      {
      return (s == null || s.length() == 0) ? null : s;
      }
   }
