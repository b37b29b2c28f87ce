/*
 * Turns inheritance metadata into an InheritanceDescriptor, and copies a provider's Java type name
 * and SQL type onto a field description when the metadata names a provider class. The provider is
 * created through the supplied class loader. It is initialised with the descriptor and the
 * metadata properties before any type is read from it. Each subclass listed in the metadata is
 * loaded and registered with its id. Failures to load or instantiate a class surface as
 * SchemaGeneratorException carrying the class name.
 */
package com.norsanor.ibo.schemagen.analyzer;

import com.norsanor.ibo.mapping.jdbc.InheritanceClassProvider;
import com.norsanor.ibo.mapping.jdbc.InheritanceDescriptor;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.InheritanceMetadata;
import com.norsanor.ibo.schemagen.SchemaGeneratorException;
import com.norsanor.ibo.schemagen.core.FieldDescription;
import com.norsanor.tool.ToolContext;

public class InheritanceMetadataAnalyzer {
    
    /**
     * Used both to create the provider instance and to look up subclasses, so classes outside the
     * tool's own classpath can still be resolved.
     */
    private ClassLoader cLoader;
    
    public InheritanceMetadataAnalyzer(ClassLoader cLoader, ToolContext context) {
        this.cLoader = cLoader;
    }
    
    /**
     * Returns null only for null metadata; otherwise it returns a descriptor whose provider stays
     * unset when no provider name is given.
     */
    private InheritanceDescriptor createInheritanceDescriptor(InheritanceMetadata md)  {        
        InheritanceDescriptor value = null;
        if (md != null) {        
            value = new InheritanceDescriptor();            
            String providerName = md.getProviderName();
            if(providerName != null) {
                // create the InheritanceProvider and inject the values
                InheritanceClassProvider ip = (InheritanceClassProvider)saveNewInstance(providerName);
                // init runs before the provider is stored, so the provider has seen the descriptor
                // and properties before anything queries it.
                ip.init(value, md.getProperties());
                value.setInheritanceClassProvider(ip);
            }            
            value.setTableName(md.getDBTableName());
            value.setFieldName(md.getDBFieldName());
            InheritanceMetadata.SubClassMetadata scMD[] = md.getSubClassMetadata();
            // Expects a non-null array; each subclass is loaded and initialised, so one missing
            // class aborts the whole descriptor.
            for (int i = 0; i < scMD.length; i++) {
                value.addSubClass(saveClassForName(scMD[i].getClassName()), scMD[i].getId());
            } 
        }
        return value;
    }
    
    private Object saveNewInstance(String cName) {
        try {
            // Uses the no-argument constructor; a missing class, an inaccessible constructor or an
            // exception from the constructor is wrapped with the class name.
            return cLoader.loadClass(cName).newInstance();
        } catch (Exception e) {
            throw new SchemaGeneratorException("[IBO#2003] class="+cName,e);
        }
    }
    
    private Class saveClassForName(String cName) {
        try {
            // Passing true initialises the class, which runs its static initialisers.
            return Class.forName(cName, true, cLoader);
        } catch (Exception e) {
            throw new SchemaGeneratorException("[IBO#2020] class="+cName,e);
        }
    }
    
    /**
     * Because the InheritanceClassProvider is available an InheritanceDescriptor is
     * build up right here and then set the JavaType and JdbcType on the pas 
     * FieldDescription.<br>
     * @param desc  the bases FieldDescription
     * @param imd   a InheritanceMetadata-Object, containing all the information necessary 
     *              to build up the inheritance-structure and the field-modifier/-value.
     */
    public void analyseMetadata(FieldDescription desc, InheritanceMetadata imd) {
        if (desc == null) {
            return;
        }
        if (imd == null) {
            return;
        }
        // The full descriptor is built even though only its provider is used here, so a subclass
        // that cannot be loaded still throws.
        InheritanceDescriptor value = createInheritanceDescriptor(imd);
        InheritanceClassProvider ip = value.getInheritanceClassProvider();
        // Without a provider the field description keeps whatever types it already had.
        if (ip != null) {
            desc.setJavaType(ip.getJavaType().getName());
            desc.setJdbcType(ip.getSQLType());
        }
    }
}
