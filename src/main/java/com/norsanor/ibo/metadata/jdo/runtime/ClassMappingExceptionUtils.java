/*
 * Builds MetadataException instances whose first substitution argument is always the mapped
 * class's full name, so that messages about a class mapping name the class the same way. The three
 * shorter overloads pass null for the missing cause or arguments and delegate to the four-argument
 * form.
 */
package com.norsanor.ibo.metadata.jdo.runtime;

import com.norsanor.ibo.metadata.MetadataException;

/**
 * A set of static utility methods that allow consistent messages to be generated for issues regarding class mappings.
 * 
 *
 */
public class ClassMappingExceptionUtils {
    //=====================================================================
    // static methods
    //=====================================================================
    
    public static MetadataException create(ClassMappingMetadata classMapping, String id) {
        return create(classMapping, id, null, null);
    }
    
    
    public static MetadataException create(ClassMappingMetadata classMapping, String id, Object[] arguments) {
        return create(classMapping, id, null, arguments);
    }
    
    
    public static MetadataException create(ClassMappingMetadata classMapping, String id, Throwable source) {
        return create(classMapping, id, source, null);
    }
    
    
    public static MetadataException create(ClassMappingMetadata classMapping, String id, Throwable ex, Object[] arguments) {
        // classMapping must not be null, because its full class name is read before anything else.
        Object[] defArgs = new Object[] { classMapping.getFullClassName() };
        
        // join substitution arguments together
        Object[] args = defArgs;
        // Caller arguments are placed after the class name, so every placeholder in the message
        // shifts by one. For example, the arguments {"price"} become {fullClassName, "price"}.
        // Null or empty arguments leave only the class name.
        if(arguments != null && arguments.length != 0) {
            args = new Object[defArgs.length + arguments.length];
            System.arraycopy(defArgs, 0, args, 0, defArgs.length);
            System.arraycopy(arguments, 0, args, defArgs.length, arguments.length);
            return MetadataException.create(id, ex, args);
        }
            
        return MetadataException.create(id, ex, args);
    }
    
        
}
