package com.norsanor.jdbc;

/**
 * One column of a table as the JDBC DatabaseMetaData reports it.
 */
public class FieldDescriptor
   {
   FieldDescriptor(final String name, final int sqlType, final String typeName, final boolean primaryKey)
      {
      this.m_name = name;
      this.m_sqlType = sqlType;
      this.m_typeName = typeName;
      this.m_primaryKey = primaryKey;
      }

   /**
    * @return the column name as the database stores it
    */
   public String getName()
      {
      return m_name;
      }

   /**
    * @return the type, one of java.sql.Types
    */
   public int getSQLType()
      {
      return m_sqlType;
      }

   /**
    * @return the database's own name of the type, e.g. VARCHAR
    */
   public String getTypeName()
      {
      return m_typeName;
      }

   /**
    * @return whether the column is part of the table's primary key
    */
   public boolean isPrimaryKey()
      {
      return m_primaryKey;
      }

   public String toString()
      {
      return m_name;
      }

   private String m_name;

   private int m_sqlType;

   private String m_typeName;

   private boolean m_primaryKey;
   }
