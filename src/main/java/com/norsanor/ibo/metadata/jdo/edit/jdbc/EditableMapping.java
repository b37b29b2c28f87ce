/*
 * Base for field mapping kinds and a registry that turns a mapping name into an instance. Each
 * mapping is stored in a JDOExtension whose value is its name: writeTo stamps getMappingName()
 * there. createEditableMapping(JDOExtendable) reads that value back, looks up the class in a
 * lazily built name-to-class map, creates it through its no-argument constructor and lets it
 * readFrom the same extension.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class EditableMapping extends EditableExtendable {
    /**
     * Name-to-class table, filled on first use by getMappingClassMap.
     */
    private static Map mappingClassMap;
    
    public EditableMapping() {
        this(null);
    }
    
    public EditableMapping(JDOExtendable jdoExtendable) {
        super(jdoExtendable);
    }
    
    public void writeTo(JDOExtendable jdoExtendable) {
        // The cast requires the target to be a JDOExtension; any other JDOExtendable throws
        // ClassCastException.
        JDOExtension mappingExt = (JDOExtension) jdoExtendable;

        mappingExt.setValue(this.getMappingName());
    }
    
    public abstract String getMappingName(); 
    
    public static String[] getMappingNames() {
        Set keySet = getMappingClassMap().keySet();

        // Names come out in HashMap iteration order, not in the order they were registered.
        return (String[]) keySet.toArray(new String[keySet.size()]);
    }
    
    public static EditableMapping createEditableMapping(String mappingName) {
        // An unknown or null name finds no class, and the method returns null.
        Class theClass = (Class) getMappingClassMap().get(mappingName);
        if (theClass != null) {
            try {
                return (EditableMapping) theClass.newInstance();
            }
            catch (Exception ex) {
                // A failed instantiation is printed and ends in a null result, the same as an
                // unknown name.
                ex.printStackTrace();
            }
        }

        return null;
    }
    
    public static EditableMapping createEditableMapping(JDOExtendable jdoExtendable) {
        if (jdoExtendable != null) {
            JDOExtension mappingExt;
            
            mappingExt = (JDOExtension) jdoExtendable;
            // This is the name stamped by writeTo; for example, "many-to-many" selects
            // EditableManyToManyMapping.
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

    private static Map getMappingClassMap() {
        // Eight kinds are registered; a mapping's getMappingName must return its key here, or a
        // written mapping of that kind cannot be rebuilt.
        if (mappingClassMap == null) {
            mappingClassMap = new HashMap();
            mappingClassMap.put(
                    "direct", 
                    EditableDirectMapping.class);
            mappingClassMap.put(
                    "serial", 
                    EditableSerialMapping.class);
            
            mappingClassMap.put(
                    "code", 
                    EditableCodeMapping.class);
            mappingClassMap.put(
                    "enum", 
                    EditableEnumMapping.class);

            mappingClassMap.put(
                    "one-to-one", 
                    EditableOneToOneMapping.class);
            mappingClassMap.put(
                    "one-to-many", 
                    EditableOneToManyMapping.class);
            mappingClassMap.put(
                    "many-to-many", 
                    EditableManyToManyMapping.class);
            mappingClassMap.put(
                    "aggregated", 
                    EditableAggregatedMapping.class);
        }

        return mappingClassMap;
    }
}
