/*
 * Describes the "virtual" field mapping. On top of the direct mapping read by the superclass, it
 * takes the name, field and transfer-operation values from the ssibo extension and builds a
 * TransferOperationMetadata from the same extension. All values are fixed at construction and
 * exposed through getters.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

public class VirtualMappingMetadata extends DirectMappingMetadata {

    public static final String MAPPING_NAME="virtual";

    public static final String EXT_NAME = "name";
    public static final String EXT_FIELD = "field";
    public static final String EXT_TRANSFER_OPERATION_NAME = "transfer-operation";

    public String getMappingName() {
        return MAPPING_NAME;
    }

    private String name;
    private String field;
    private String transferOpName;
    private TransferOperationMetadata transferOperation;

    public VirtualMappingMetadata(JDBCFieldMappingMetadata parent, JDOExtension mappingExt) throws MetadataException {
        super(parent, mappingExt);
        name = mappingExt.getExtensionValue("ssibo", EXT_NAME);
        field = mappingExt.getExtensionValue("ssibo", EXT_FIELD);
        transferOpName = mappingExt.getExtensionValue("ssibo", EXT_TRANSFER_OPERATION_NAME);
        // Building the transfer operation here means a mapping without a transfer-operation value
        // fails construction with MetadataException, since that constructor rejects a missing
        // class name.
        transferOperation = new TransferOperationMetadata(this, mappingExt);
    }

    public String getName() {
        return name;
    }

    public String getField() {
        return field;
    }

    public String getTransferOpName() {
        return transferOpName;
    }


    public TransferOperationMetadata getTransferOperationMetadata() {
        return transferOperation;
    }
}
