/*
 * Reads the transfer-operation class name and its properties from a mapping's JDO extension, under
 * the ssibo vendor key, into the fields inherited from ExchangeOperationMetadata.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.JDOMetadataUtils;

public class TransferOperationMetadata extends ExchangeOperationMetadata {

    public TransferOperationMetadata(VirtualMappingMetadata parent, JDOExtension jdoExt) throws MetadataException {
        className = jdoExt.getExtensionValue("ssibo", VirtualMappingMetadata.EXT_TRANSFER_OPERATION_NAME);
        // Construction fails with MetadataException when the extension lacks the
        // transfer-operation value, so every instance that is built carries a class name.
        if (className == null) {
            throw new MetadataException("No classname found for a ExchangeOperationMetadata2");
        }
        properties = JDOMetadataUtils.readProperties(jdoExt, "ssibo", new String[] {VirtualMappingMetadata.EXT_TRANSFER_OPERATION_NAME});
    }
}
