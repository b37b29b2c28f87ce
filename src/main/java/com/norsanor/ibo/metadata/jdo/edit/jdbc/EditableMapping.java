package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Base of the JDBC mapping kinds. The kind name is the value of the "mapping" extension, and the
 * static table turns that name back into a class.
 */
public abstract class EditableMapping extends EditableExtendable {
    /**
     * Name-to-class table, built once on first use.
     */
    private static Map mappingClassMap;
    /**
     * Each class is loaded at most once and reused.
     */
    static Class directMappingClass, serialMappingClass; 
    static Class codeMappingClass, enumMappingClass;
    static Class oneToOneMappingClass, oneToManyMappingClass;
    static Class manyToManyMappingClass, aggregatedMappingClass;
    
    public EditableMapping() {
        this(null);
    }
    
    public EditableMapping(JDOExtendable jdoExtendable) {
        super(jdoExtendable);
    }
    
    /**
     * Stores only the kind name; subclasses call this and then add their own settings. The target
     * must be a JDOExtension, as it is cast to one.
     */
    public void writeTo(JDOExtendable jdoExtendable) {
        JDOExtension mappingExt = (JDOExtension) jdoExtendable;

        mappingExt.setValue(this.getMappingName());
    }
    
    public abstract String getMappingName(); 
    
    /**
     * The order follows HashMap iteration and is therefore unspecified.
     */
    public static String[] getMappingNames() {
        Set keySet = getMappingClassMap().keySet();

        return (String[]) keySet.toArray(new String[keySet.size()]);
    }
    
    /**
     * An unknown name gives null. Each registered class needs a public no-argument constructor; if
     * creating it fails, the trace is printed and null is returned.
     */
    public static EditableMapping createEditableMapping(String mappingName) {
        Class theClass = (Class) getMappingClassMap().get(mappingName);
        if (theClass != null) {
            try {
                return (EditableMapping) theClass.newInstance();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }
    
    /**
     * The extension's value picks the kind, then readFrom fills the new object from the same
     * extension. A null extension or unknown name gives null.
     */
    public static EditableMapping createEditableMapping(JDOExtendable jdoExtendable) {
        if (jdoExtendable != null) {
            JDOExtension mappingExt;
            
            mappingExt = (JDOExtension) jdoExtendable;
            String mappingName = mappingExt.getValue();
            
            EditableMapping mapping;
            mapping = EditableMapping.createEditableMapping(mappingName);
            if (mapping != null) {    
                mapping.readFrom(jdoExtendable);
                
                return mapping;
            }
        }

        return null;
    }

    /**
     * Registers eight names: direct, serial, code, enum, one-to-one, one-to-many, many-to-many and
     * aggregated.
     */
    private static Map getMappingClassMap() {
        if (mappingClassMap == null) {
            mappingClassMap = new HashMap();
            mappingClassMap.put(
                    "direct", 
                    (directMappingClass == null) 
                        ? (directMappingClass = loadClass("com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableDirectMapping"))
                        : directMappingClass);
            mappingClassMap.put(
                    "serial", 
                    (serialMappingClass == null) 
                        ? (serialMappingClass = loadClass("com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableSerialMapping"))
                        : serialMappingClass);
            
            mappingClassMap.put(
                    "code", 
                    (codeMappingClass == null) 
                        ? (codeMappingClass = loadClass("com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableCodeMapping"))
                        : codeMappingClass);
            mappingClassMap.put(
                    "enum", 
                    (enumMappingClass == null) 
                        ? (enumMappingClass = loadClass("com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableEnumMapping"))
                        : enumMappingClass);

            mappingClassMap.put(
                    "one-to-one", 
                    (oneToOneMappingClass == null) 
                        ? (oneToOneMappingClass = loadClass("com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableOneToOneMapping"))
                        : oneToOneMappingClass);
            mappingClassMap.put(
                    "one-to-many", 
                    (oneToManyMappingClass == null) 
                        ? (oneToManyMappingClass = loadClass("com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableOneToManyMapping"))
                        : oneToManyMappingClass);
            mappingClassMap.put(
                    "many-to-many", 
                    (manyToManyMappingClass == null) 
                        ? (manyToManyMappingClass = loadClass("com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableManyToManyMapping"))
                        : manyToManyMappingClass);
            mappingClassMap.put(
                    "aggregated", 
                    (aggregatedMappingClass == null) 
                        ? (aggregatedMappingClass = loadClass("com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableAggregatedMapping"))
                        : aggregatedMappingClass);
        }

        return mappingClassMap;
    }

    /**
     * A missing class becomes NoClassDefFoundError, an Error, so it passes the catch blocks for
     * Exception. The first lookup in the table then fails.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
