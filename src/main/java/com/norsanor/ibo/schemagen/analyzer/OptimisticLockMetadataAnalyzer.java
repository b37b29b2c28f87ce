/*
 * Sets a field description's Java and JDBC types from the lock provider class named in optimistic
 * lock metadata. The provider is loaded through the given class loader and created with its
 * no-argument constructor. A class that is not a LockProvider leaves the description unchanged.
 * Errors in loading or instantiating are not thrown but sent to the tool context as an error
 * message, with or without stack trace as configured.
 */
package com.norsanor.ibo.schemagen.analyzer;

import com.norsanor.ibo.mapping.LockProvider;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OptimisticLockMetadata;
import com.norsanor.ibo.schemagen.D;
import com.norsanor.ibo.schemagen.SchemaGeneratorException;
import com.norsanor.ibo.schemagen.core.FieldDescription;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.ToolContext;

public class OptimisticLockMetadataAnalyzer {
    
    private ClassLoader cLoader;
    private ToolContext context;
    /**
     * Passed into each error message to decide whether its stack trace is shown.
     */
    private boolean isStack;
    
    public OptimisticLockMetadataAnalyzer(ClassLoader cLoader, ToolContext context, boolean enableStackTrace) {
        this.cLoader = cLoader;
        this.context = context;
        isStack = enableStackTrace;
        
    }

    public void analyseMetadata(FieldDescription desc, OptimisticLockMetadata opLock) {

        if (desc == null) {
            return;
        }
        if (opLock == null) {
            return;
        }
        
        String providerName = opLock.getProviderName();
        // Without a provider name the field keeps its current types.
        if (providerName != null) {
            try {
                Class providerClass = cLoader.loadClass(providerName);
                Object obj = providerClass.newInstance();
                // A class of the wrong type is ignored without any message, unlike a load failure,
                // which is reported.
                if (obj != null && obj instanceof LockProvider) {
                    LockProvider provider = (LockProvider)obj;
                    desc.setJavaType(provider.getJavaType().getName());
                    desc.setJdbcType(provider.getSQLType());
                }
            } 
            catch (Exception ex) {
                if (D.debugIBO_SCHEMAGEN) {
                    D.debug("IBO.SCHEMAGEN", "analyseMetadata: could not load OptimisticLockClassProvider", ex);
                }
                SchemaGeneratorException se = new SchemaGeneratorException("Error while analysing optimistic lock metadata", ex);
                // gebe die Msg aus ...
                context.sendMessage(new DefaultToolMessage(ToolMessage.ERROR_MESSAGE, se, isStack));
            } 
        } 
                
    }

}
