/*
 * Holds an editable copy of an inheritance mapping stored as "ssibo" extensions: a table name, a
 * field name, a provider and a list of subclasses. Each subclass is stored as a "subclass"
 * extension whose value is the class name and whose nested "id" extension holds an optional id.
 * readFrom appends the subclasses it finds, and writeTo rebuilds all subclass extensions from the
 * list. The inherited readFrom, writeTo and clear of EditablePropertyExtendable are called before
 * this class's own steps, and getExcludeKeys names the four keys this class handles itself.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

import java.util.ArrayList;
import java.util.List;

public class EditableInheritance extends EditablePropertyExtendable
{
    /**
     * One subclass entry. Both setters store null for a null or empty string, so writeTo skips an
     * entry whose class name is blank.
     */
    public static class Subclass
    {
        private String className;
        private String id;
                
        public void setClassName(String value)
        {
            if ((value == null) || (value.length() == 0))
                className = null;
            else
                className = value;
        }
        public String getClassName()
        {
            return className;
        }
        public void setId(String value)
        {
            if ((value == null) || (value.length() == 0))
                id = null;
            else
                id = value;
        }
        public String getId()
        {
            return id;
        }
    }
    private String tableName;
    private String fieldName;
    private String provider;
    private List subclasses;
    private String[] excludeKeys;
    
    // ---------------------------------------------------------------------------------------------------------------
    public EditableInheritance()
    {
        this(null);
    }

    // ---------------------------------------------------------------------------------------------------------------
    public EditableInheritance(JDOExtendable jdoExtendable)
    {
        super(jdoExtendable);
    }

    // --------------------------------------------------------------------------------------------
    @Override
    public void readFrom(JDOExtendable jdoExtendable)
    {
        super.readFrom(jdoExtendable);
        if (jdoExtendable != null)
        {
            // These values are read directly, not through readStringValue, so a stored empty
            // string is kept here and only dropped when writeTo treats it as absent.
            tableName = jdoExtendable.getExtensionValue("ssibo","table-name");
            fieldName = jdoExtendable.getExtensionValue("ssibo","field-name");
            provider = jdoExtendable.getExtensionValue("ssibo","provider");
            
            JDOExtension[] exts = jdoExtendable.getExtensionList("ssibo","subclass");
            for (int i = 0; i < exts.length; i++)
            {
                String className = exts[i].getValue();
                // Subclass extensions with no value are skipped, just as writeTo skips entries
                // without a class name.
                if (className != null)
                {
                    Subclass subclass = new Subclass();
                    subclass.setClassName(className);
                    subclass.setId(exts[i].getExtensionValue("ssibo","id"));
                    // Entries are appended to the current list; clear is what empties it.
                    getSubclasses().add(subclass);
                }
            }
        }
    }

    // --------------------------------------------------------------------------------------------
    @Override
    public void writeTo(JDOExtendable jdoExtendable)
    {
        super.writeTo(jdoExtendable);

        // Each of the three keys is set when non-empty and removed otherwise, so a null or ""
        // value deletes the key from the target.
        if ((tableName != null) && (tableName.length() > 0))
            jdoExtendable.setExtensionValue("ssibo","table-name",tableName);
        else
            jdoExtendable.removeExtensions("ssibo","table-name");
      
        if ((fieldName != null) && (fieldName.length() > 0))
            jdoExtendable.setExtensionValue("ssibo","field-name",fieldName);
        else
            jdoExtendable.removeExtensions("ssibo","field-name");
      
        if ((provider != null) && (provider.length() > 0))
            jdoExtendable.setExtensionValue("ssibo","provider",provider);
        else
            jdoExtendable.removeExtensions("ssibo","provider");
      
        // All old "subclass" extensions are removed, then one is added per entry that has a class
        // name, in list order. For example, entries ("A", "1"), (null, "2") and ("B", null)
        // produce "A" with id "1" and "B" with no id.
        jdoExtendable.removeExtensions("ssibo","subclass");
        List list = getSubclasses();
        for (int i = 0; i < list.size(); i++)
        {
            Subclass subclass = (Subclass) list.get(i);
            String className = subclass.getClassName();
            if (className != null)
            {
                JDOExtension subExt = jdoExtendable.addExtension("ssibo","subclass",className);
                String id = subclass.getId();
                if (id != null)
                    subExt.setExtensionValue("ssibo", "id", id);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    @Override
    public void clear()
    {
        super.clear();
        // Only the subclass list is emptied here. Table, field and provider keep their values
        // until readFrom assigns them from a non-null source.
        getSubclasses().clear();
    }

    // --------------------------------------------------------------------------------------------
    public void setTableName(String value)
    {
        tableName = value;
    }

    // --------------------------------------------------------------------------------------------
    public String getTableName()
    {
        return tableName;
    }

    // --------------------------------------------------------------------------------------------
    public void setFieldName(String value)
    {
        fieldName = value;
    }

    // --------------------------------------------------------------------------------------------
    public String getFieldName()
    {
        return fieldName;
    }

    // --------------------------------------------------------------------------------------------
    public void setProvider(String value)
    {
        provider = value;
    }

    // --------------------------------------------------------------------------------------------
    public String getProvider()
    {
        return provider;
    }

    // --------------------------------------------------------------------------------------------
    public List getSubclasses()
    {
        // The list is created on first use rather than in a field initializer. readFrom runs from
        // the superclass constructor before initializers, so an initializer would replace the
        // entries just read with a new list.
        if (subclasses == null)
        {
            subclasses = new ArrayList();
        }
        return subclasses;
    }

    // --------------------------------------------------------------------------------------------
    protected String[] getExcludeKeys()
    {
        // The array is built once and cached; its four keys are the ones readFrom and writeTo
        // handle directly.
        if (excludeKeys == null)
        {
            excludeKeys = new String[] {"table-name","field-name","provider","subclass"};
        }
        return excludeKeys;
    }
}
