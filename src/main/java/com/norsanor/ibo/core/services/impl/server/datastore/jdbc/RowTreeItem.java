package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;

/**
 * The RowTreeItem class is used to construct a tree structure (translation
 * tree) which translates the given database field values to a business
 * data representation.
 */
public class RowTreeItem
{
   /**
    * Equality and hash code depend on this mapping alone, so it must not be null.
    */
   private IQLField m_fieldMapping;
   private Object m_value;
   private ResultSetUtilities.RawResultRow m_subMappings;
   
   /**
    * Create a new instance of the RowTreeItem.
    */
   public RowTreeItem(IQLField fieldMapping, Object value)
   {
      m_fieldMapping = fieldMapping;
      m_value = value;
   }
   
   /**
    * Add a subnode to the translation tree.
    * 
    * @param fieldMapping the field mapping of the subnode
    * @param item the tree item to be added to the sub items
    * 
    */
   public void addSubMapping(IQLField fieldMapping, RowTreeItem item)
   {
      // Sub mappings are created on first use, so leaf nodes carry no row.
      if (m_subMappings == null)
      {
         m_subMappings = new ResultSetUtilities.RawResultRow();
      }
      m_subMappings.put(fieldMapping, item);
   }
   
   /**
    * Return the sub mappings as raw result row object.
    * 
    * @return the sub mappings
    */
   public ResultSetUtilities.RawResultRow getSubMappings()
   {
      // Never returns null; asking a leaf node for its sub mappings gives it an empty row from
      // then on.
      if (m_subMappings == null)
      {
         m_subMappings = new ResultSetUtilities.RawResultRow();
      }
      return m_subMappings;
   }
   
   /**
    * Return the value of this node.
    * 
    * @return the value
    */
   public Object getValue()
   {
      return m_value;
   }
   
   /**
    * Set the value of this tree node.
    * 
    * @param value the value to be set
    */
   public void setValue(Object value)
   {
      m_value = value;
   }
   
   /**
    * @see Object#hashCode()
    */
   public int hashCode()
   {
      // Two items with the same field mapping are equal even when their values differ.
      return m_fieldMapping.hashCode();
   }

   /**
    * @see Object#equals(Object)
    */
   public boolean equals(Object o)
   {
      if (!(o instanceof RowTreeItem))
      {
         return false;
      }
      
      RowTreeItem other = (RowTreeItem)o;
      return m_fieldMapping.equals(other.m_fieldMapping);
   }
   
   /**
    * @see Object#toString()
    */
   public String toString()
   {
      return new StringBuffer()
         .append("rti=[value=")
         .append(m_value)
         .append("]")
         .toString();
   }
}
