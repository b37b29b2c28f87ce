package com.norsanor.jdbc;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One table as the JDBC DatabaseMetaData reports it. Its columns are either read with the table
 * (see DatabaseHelper.getTables) or later through the DatabaseMetaData kept here, so that
 * connection must still be open then.
 */
public class TableDescriptor
   {
   TableDescriptor(final DatabaseMetaData metaData, final String catalog, final String schema, final String name)
      {
      this.m_metaData = metaData;
      this.m_catalog = catalog;
      this.m_schema = schema;
      this.m_name = name;
      }

   public String getName()
      {
      return m_name;
      }

   public String getCatalog()
      {
      return m_catalog;
      }

   public String getSchema()
      {
      return m_schema;
      }

   /**
    * @return the columns read with the table, or <code>null</code> if they were not read
    */
   public FieldDescriptor[] getFields()
      {
      return m_fields;
      }

   /**
    * Reads the columns whose names match the pattern (JDBC pattern: '%' any run, '_' any one
    * character) from the database.
    *
    * @param  columnPattern the pattern, null for all columns
    * @return               the columns in their order in the table
    */
   public FieldDescriptor[] getFields(final String columnPattern) throws SQLException
      {
      final Set primaryKeys = getPrimaryKeyNames();
      final List fields = new ArrayList();
      final ResultSet rs = m_metaData.getColumns(m_catalog, m_schema, m_name, columnPattern);
      try
         {
         while (rs.next())
            {
            // The table name is a pattern as well, so columns of similar named tables are skipped.
            if (!m_name.equals(rs.getString("TABLE_NAME"))
                  || (m_schema != null && !m_schema.equals(rs.getString("TABLE_SCHEM"))))
               continue;
            final String column = rs.getString("COLUMN_NAME");
            fields.add(new FieldDescriptor(column, rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME"),
                  primaryKeys.contains(column)));
            }
         }
      finally
         {
         rs.close();
         }
      return (FieldDescriptor[]) fields.toArray(new FieldDescriptor[fields.size()]);
      }

   /**
    * @param  column the exact column name
    * @return        the column, or <code>null</code> if the table has none of that name
    */
   public FieldDescriptor getField(final String column) throws SQLException
      {
      final FieldDescriptor[] fields = (m_fields != null) ? m_fields : getFields(column);
      for (int i = 0; i < fields.length; i++)
         {
         if (fields[i].getName().equals(column))
            return fields[i];
         }
      return null;
      }

   /**
    * Reads all columns now, so getFields() returns them.
    */
   void loadFields() throws SQLException
      {
      m_fields = getFields("%");
      }

   private Set getPrimaryKeyNames() throws SQLException
      {
      if (m_primaryKeys == null)
         {
         final Set names = new HashSet();
         final ResultSet rs = m_metaData.getPrimaryKeys(m_catalog, m_schema, m_name);
         try
            {
            while (rs.next())
               names.add(rs.getString("COLUMN_NAME"));
            }
         finally
            {
            rs.close();
            }
         m_primaryKeys = names;
         }
      return m_primaryKeys;
      }

   public String toString()
      {
      return m_name;
      }

   private DatabaseMetaData m_metaData;

   private String m_catalog;

   private String m_schema;

   private String m_name;

   private FieldDescriptor[] m_fields;

   private Set m_primaryKeys;
   }
