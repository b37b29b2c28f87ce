/*
 * Describes one column of a query result: its field and table names in plain and unique form, its
 * Java and SQL types, whether it is an object attribute, and the navigation stacks that lead to
 * it. The column index stays unset until setColumnIndex is called. The constructor supplies the
 * first stack, and addMappingStack appends further ones.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;

import java.util.LinkedList;
import java.util.List;

public class ResultFieldSegment
{
   /**
    * A value of -1 means no index has been assigned yet.
    */
   private int columnIndex = -1;
   private String fieldName;
   private Class javaType;
   /**
    * Holds one entry per navigation path that reaches this field. getMappingStacks returns this
    * same list, so callers share it and their changes show here.
    */
   private List mappingStacks = new LinkedList();
   private int sqlType;
   private String tableName;
   private String uniqueFieldName;
   private String uniqueTableName;
   private boolean isObjectAttribute;
   
   
   /**
    * Create a new instance of the ResultFieldSegment object.
    */   
   public ResultFieldSegment(String uniqueFieldName, String fieldName, String uniqueTableName, String tableName, IQLNavigation mappingStack, Class javaType, int sqlType, boolean isObjectAttribute)
   {
      this.uniqueFieldName =  uniqueFieldName;
      this.fieldName = fieldName;
      this.uniqueTableName =  uniqueTableName;
      this.tableName = tableName;
      // Added without a null check, unlike in addMappingStack, so a null argument here becomes a
      // list entry.
      this.mappingStacks.add(mappingStack);
      this.javaType = javaType;
      this.sqlType = sqlType;
      this.isObjectAttribute = isObjectAttribute;
   }
   
   public int getColumnIndex()
   {
      return columnIndex;
   }

   public String getFieldName()
   {
      return fieldName;
   }
   
   /**
    * Qualifies by the unique table name rather than the table name: unique table "T1" and field
    * "NAME" give "T1.NAME".
    */
   public String getFullSQLFieldName()
   {
      return new StringBuffer()
         .append(uniqueTableName)
         .append(".")
         .append(fieldName)
         .toString();
   }
   
   public Class getJavaType()
   {
      return javaType;
   }
   
   public int getSQLType()
   {
      return sqlType;
   }
   
   public String getTableName()
   {
      return tableName;
   }

   public String getUniqueFieldName()
   {
      return uniqueFieldName;
   }
   
   public String getUniqueTableName()
   {
      return uniqueTableName;
   }
   
   public List getMappingStacks()
   {
      return mappingStacks;
   }

   public void setColumnIndex(int i)
   {
      columnIndex = i;
   }

   public boolean isObjectAttribute() 
   {
      return isObjectAttribute;
   }
   
   /**
    * Add a further mapping stack; null is ignored.
    */
   public void addMappingStack(IQLNavigation stack)
   {
      if (stack != null)
      {
         mappingStacks.add(stack);
      }
   }
   
   public String toString()
   {
      StringBuffer sb = new StringBuffer();
      // Yields the table name, a space, unique table and field, then the object-attribute flag in
      // parentheses, e.g. "ORDERS T1.ID(false)".
      sb.append(tableName)
        .append(" ")
        .append(uniqueTableName)
        .append(".")
        .append(fieldName)
        .append("(")
        .append(isObjectAttribute)
        .append(")");
      return sb.toString();
   }
}
