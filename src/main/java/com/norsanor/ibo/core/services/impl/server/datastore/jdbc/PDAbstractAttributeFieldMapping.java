package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;
import com.norsanor.ibo.state.InstanceManager;

/**
 * Mapping Part of the DatabaseDatastore pertaining to an AttributeFieldMapping
 */
public abstract class PDAbstractAttributeFieldMapping extends AbstractMappingPartDatabase {

    /**
     * Retrieve the value for a specific mapping.
     *
     * @param m Mapping we want to retrieve value for.
     * @param im InstanceManager related to the object associated with the mapping.
     * @return Value from the object related to mapping, m.
     */
    protected Object getCurrentValue(JDBCFieldMapping m, InstanceManager im) {
        // The value is read by the mapping's field number from the managed instance.
        return im.getField(m.getFieldNumber(), false);
    }

    /**
     * Gets the exchange operator if one is mapped and returns the result.
     * Otherwise, it returns the in value.
     *
     * @param m Mapping associated with value.
     * @param in Look for an exchange operator on the mapping using this as in value.
     * @return The transformed value if an operator is found, in otherwise.
     */
    protected Object executeExOp(JDBCFieldMapping m, Object in) {
        // With no exchange operation the value is passed to the database unchanged.
        if (m.getExchangeOperation() != null) {
            return m.getExchangeOperation().toDatabase(in);
        }
        else {
            return in;
        }
    }

}
