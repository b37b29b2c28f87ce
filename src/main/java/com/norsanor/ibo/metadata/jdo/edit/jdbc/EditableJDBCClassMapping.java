/*
 * Edits a JDO class's JDBC mapping, stored under a single "ssibo" "jdbc" extension on the class.
 * It keeps no copies: getters read the jdbc extension on every call, and setters write into it at
 * once and report the change through the inherited firePropertyChange. The jdbc extension is
 * looked up once in the constructor. forceJDBCExtension creates it only when a setter has a value
 * to store, and clearing a value removes just that child, leaving the jdbc extension in place.
 * Naming rule, object id generator, optimistic lock and inheritance live in nested child
 * extensions written by their Editable wrappers, while key fields and multi-table keys are written
 * straight into the jdbc extension.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOClass;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.edit.EditableJDOClass;

public class EditableJDBCClassMapping extends EditableJDOClass
{
    /**
     * The class's cached "jdbc" extension, or null while the class has none; in that case every
     * getter returns null or a list object built without a source.
     */
    private JDOExtension jdbcExtension;
    
    // ---------------------------------------------------------------------------------------------------------------
    public EditableJDBCClassMapping(JDOClass jdoClass)
    {
        super(jdoClass);
        // The extension is looked up only here. If the class has none yet, the first setter that
        // stores a value adds it.
        jdbcExtension = getJDOClass().getExtension("ssibo", "jdbc");                                   
    }

    // ---------------------------------------------------------------------------------------------------------------
    public void setDatasource(String value)
    {
        // The old value is read before any change so the event can report it.
        String oldValue = getDatasource();


        // A null or empty value removes the datasource key. When the class has no jdbc extension
        // at all, nothing changes and no event is fired.
        if ((value != null) && (value.length() > 0))
        {
            // we need the extension,even if we didn't have before
            forceJDBCExtension();
            jdbcExtension.setExtensionValue("ssibo", "datasource", value); 
            firePropertyChange("datasource",oldValue,value);
        }
        else if (jdbcExtension != null)
        {
            JDOExtension ext = jdbcExtension.getExtension("ssibo", "datasource");
            if (ext != null)               
                jdbcExtension.removeExtension(ext);
            // The event call is made even when no datasource child existed; for example, clearing
            // an unset datasource reports null as both old and new value.
            firePropertyChange("datasource",oldValue,value);
        }
    }
    
    
    // ---------------------------------------------------------------------------------------------------------------
    public String getDatasource()
    {
        if (jdbcExtension != null)
            return jdbcExtension.getExtensionValue("ssibo", "datasource"); 
        return null;
    }
    
    // ---------------------------------------------------------------------------------------------------------------
    public void setInheritFields(Boolean value)
    {
        Boolean oldValue = getInheritFields();

        // Only Boolean.TRUE is stored; FALSE and null both remove the key. After this setter,
        // getInheritFields therefore returns TRUE or null, never FALSE.
        if ((value != null) && value.equals(Boolean.TRUE))
        {
            // we need the extension,even if we didn't have before
            forceJDBCExtension();
            jdbcExtension.setExtensionValue("ssibo", "inherit-fields", value.toString());
            firePropertyChange("inheritFields",oldValue,value);
        }
        else if (jdbcExtension != null)
        {
            JDOExtension ext = jdbcExtension.getExtension("ssibo", "inherit-fields");
            if (ext != null)               
                jdbcExtension.removeExtension(ext);
            firePropertyChange("inheritFields",oldValue,value);
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    public void setTableName(String value)
    {
        String oldValue = getTableName();

        // Same rule as setDatasource: a non-empty name is stored, while null or empty removes it
        // only if the jdbc extension exists.
        if ((value != null) && (value.length() > 0))
        {
            // we need the extension,even if we didn't have before
            forceJDBCExtension();
            jdbcExtension.setExtensionValue("ssibo", "table-name", value); 
            firePropertyChange("tableName",oldValue,value);
        }
        else if (jdbcExtension != null)
        {
            JDOExtension ext = jdbcExtension.getExtension("ssibo", "table-name");
            if (ext != null)               
                jdbcExtension.removeExtension(ext);
            firePropertyChange("tableName",oldValue,value);
        }
    }
    
    // ---------------------------------------------------------------------------------------------------------------
    public String getTableName()
    {
        if (jdbcExtension != null)
            return jdbcExtension.getExtensionValue("ssibo", "table-name"); 
        return null;
    }

    // ---------------------------------------------------------------------------------------------------------------
    public Boolean getInheritFields()
    {
        if (jdbcExtension != null)
        {
            // The comparison is exact and case-sensitive: "true" gives TRUE, but "TRUE" or "false"
            // gives FALSE. A missing key gives null.
            String _value = jdbcExtension.getExtensionValue("ssibo", "inherit-fields");
            if (_value != null)
            {
                if (_value.equals("true"))
                    return Boolean.TRUE;
                else
                    return Boolean.FALSE;
            }
        }
        return null;
    }
    
    // --------------------------------------------------------------------------------------------
    public void setSchemaName(String value)
    {
        String oldValue = getSchemaName();

        // The schema name follows the datasource rule: stored when non-empty, otherwise removed if
        // the jdbc extension exists.
        if ((value != null) && (value.length() > 0))
        {
            // force the jdbc extension to be there
            forceJDBCExtension();

            jdbcExtension.setExtensionValue("ssibo", "schema-name", value); 
            firePropertyChange("schemaName",oldValue,value);
        }
        else if (jdbcExtension != null)
        {
            JDOExtension ext = jdbcExtension.getExtension("ssibo", "schema-name");
            if (ext != null)               
                jdbcExtension.removeExtension(ext);
            firePropertyChange("schemaName",oldValue,value);
        }
    }

    // --------------------------------------------------------------------------------------------
    public String getSchemaName()
    {
        if (jdbcExtension != null)
            return jdbcExtension.getExtensionValue("ssibo", "schema-name"); 
        return null;
    }
 
    // --------------------------------------------------------------------------------------------
    public void setNamingRule(EditableNamingRule value)
    {
        if (value != null)
        {
            forceJDBCExtension();
            // An existing "naming-rule" child is reused and written into by value.writeTo, so
            // repeated calls keep a single child.
            JDOExtension ext = jdbcExtension.getExtension("ssibo","naming-rule");
            if (ext == null)
                ext = jdbcExtension.addExtension("ssibo","naming-rule");
            value.writeTo(ext);
            // The event carries null as both old and new value, so listeners must call
            // getNamingRule to see what changed.
            firePropertyChange("namingRule",null,null);
        }
        else if (jdbcExtension != null)
        {
            JDOExtension ext = jdbcExtension.getExtension("ssibo","naming-rule");
            if (ext != null)
                jdbcExtension.removeExtension(ext);
            firePropertyChange("namingRule",null,null);
        }

    }

    // --------------------------------------------------------------------------------------------
    public EditableNamingRule getNamingRule()
    {
        // Returns null when either the jdbc extension or its "naming-rule" child is missing.
        if (jdbcExtension != null)
        {
            JDOExtension ext = jdbcExtension.getExtension("ssibo","naming-rule");
            if (ext != null)
                return new EditableNamingRule(ext);
        }
        return null;
    }

    // --------------------------------------------------------------------------------------------
    public void setObjectIdGenerator(EditableObjectIdGenerator value)
    {
        if (value != null)
        {
            forceJDBCExtension();
            // Same pattern as setNamingRule, for the "objectid-generator" child: reuse or add it,
            // write the value into it, and fire an event with null old and new values.
            JDOExtension ext = jdbcExtension.getExtension("ssibo","objectid-generator");
            if (ext == null)
                ext = jdbcExtension.addExtension("ssibo","objectid-generator");
            value.writeTo(ext);
            firePropertyChange("objectIdGenerator",null,null);
        }
        else if (jdbcExtension != null)
        {
            JDOExtension ext = jdbcExtension.getExtension("ssibo","objectid-generator");
            if (ext != null)
                jdbcExtension.removeExtension(ext);
            firePropertyChange("objectIdGenerator",null,null);
        }

    }

    // --------------------------------------------------------------------------------------------
    public EditableObjectIdGenerator getObjectIdGenerator()
    {
        if (jdbcExtension != null)
        {
            JDOExtension ext = jdbcExtension.getExtension("ssibo","objectid-generator");
            if (ext != null)
                return new EditableObjectIdGenerator(ext);
        }
        return null;
    }
 
    
    // --------------------------------------------------------------------------------------------
    public void setOptimisticLock(EditableOptimisticLock value)
    {
        if (value != null)
        {
            forceJDBCExtension();
            JDOExtension ext = jdbcExtension.getExtension("ssibo","optimistic-lock");
            if (ext == null)
                ext = jdbcExtension.addExtension("ssibo","optimistic-lock");
            value.writeTo(ext);
            firePropertyChange("optimisticLock",null,null);
        }
        else if (jdbcExtension != null)
        {
            // Passing null removes the "optimistic-lock" child. With no jdbc extension at all it
            // does nothing and fires no event.
            JDOExtension ext = jdbcExtension.getExtension("ssibo","optimistic-lock");
            if (ext != null)
                jdbcExtension.removeExtension(ext);
            firePropertyChange("optimisticLock",null,null);
        }

    }

    // --------------------------------------------------------------------------------------------
    public EditableOptimisticLock getOptimisticLock()
    {
        if (jdbcExtension != null)
        {
            JDOExtension ext = jdbcExtension.getExtension("ssibo","optimistic-lock");
            if (ext != null)
                return new EditableOptimisticLock(ext);
        }
        return null;
    }
 
    
    // --------------------------------------------------------------------------------------------
    public void setInheritance(EditableInheritance value)
    {
        if (value != null)
        {
            forceJDBCExtension();
            // EditableInheritance.writeTo replaces all "subclass" extensions of the reused child
            // and sets or removes its table, field and provider keys.
            JDOExtension ext = jdbcExtension.getExtension("ssibo","inheritance");
            if (ext == null)
                ext = jdbcExtension.addExtension("ssibo","inheritance");
            value.writeTo(ext);
            firePropertyChange("inheritance",null,null);
        }
        else if (jdbcExtension != null)
        {
            JDOExtension ext = jdbcExtension.getExtension("ssibo","inheritance");
            if (ext != null)
                jdbcExtension.removeExtension(ext);
            firePropertyChange("inheritance",null,null);
        }

    }

    // --------------------------------------------------------------------------------------------
    public EditableInheritance getInheritance()
    {
        if (jdbcExtension != null)
        {
            // A new EditableInheritance copies the child's values into its own fields. Changes to
            // the returned object reach the class only when it is passed back to setInheritance.
            JDOExtension ext = jdbcExtension.getExtension("ssibo","inheritance");
            if (ext != null)
                return new EditableInheritance(ext);
        }
        return null;
    }
 
    
    // --------------------------------------------------------------------------------------------
    public void setMultiTableKeys(EditableMultiTableKeyList value)
    {
        if (value != null)
        {
            forceJDBCExtension();
            // The list object writes its entries directly into the jdbc extension, not into a
            // child of its own.
            value.writeTo(jdbcExtension);
            firePropertyChange("multiTableKeys",null,null);
        }
        else if (jdbcExtension != null)
        {
            // Null removes every "multi-table-key" child of the jdbc extension.
            jdbcExtension.removeExtensions("ssibo","multi-table-key");
            firePropertyChange("multiTableKeys",null,null);
        }

    }

    // --------------------------------------------------------------------------------------------
    public EditableMultiTableKeyList getMultiTableKeys()
    {
        if (jdbcExtension != null)
        {
            // Without a jdbc extension, a list object built without a source is returned instead
            // of null, so callers need no null check.
            return new EditableMultiTableKeyList(jdbcExtension);
        }
        return new EditableMultiTableKeyList();
    }

    // ---------------------------------------------------------------------------------------------------------------
    public void setKeyFields(EditableKeyFieldList value)
    {
        if (value != null)
        {
            forceJDBCExtension();
            value.writeTo(jdbcExtension);
            firePropertyChange("keyFields",null,null);
        }
        else if (jdbcExtension != null)
        {
            // Null removes every "key-field" child of the jdbc extension.
            jdbcExtension.removeExtensions("ssibo","key-field");
            firePropertyChange("keyFields",null,null);
        }

    }

    // --------------------------------------------------------------------------------------------
    public EditableKeyFieldList getKeyFields()
    {
        if (jdbcExtension != null)
        {
            return new EditableKeyFieldList(jdbcExtension);
        }
        return new EditableKeyFieldList();
    }

    // --------------------------------------------------------------------------------------------
    private void forceJDBCExtension()
    {
        // Adds the jdbc extension at most once and caches it for all later setters. A failure
        // while adding is thrown with its cause.
        if (jdbcExtension == null)
        {
            try
            {
                // The extension is added to the wrapped class itself, so it stays there even after
                // later setters remove all its children.
                jdbcExtension = getJDOClass().addExtension("ssibo", "jdbc");
            }
            catch (Exception ex)
            {
                // IllegalStateException is unchecked, so the setters that call this method pass
                // the failure on without declaring it.
                throw new IllegalStateException("Cannot add the jdbc extension to the class", ex);
            }
        }
    }

}
