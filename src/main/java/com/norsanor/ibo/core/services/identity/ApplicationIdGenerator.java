/*
 * Generator for application identity: from the persistent object, its properties, the mapping,
 * resource and transaction services and the transaction id, it produces the object id, failing
 * with a datastore exception.
 */
package com.norsanor.ibo.core.services.identity;

import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Properties;

import javax.jdo.JDODataStoreException;
import javax.jdo.spi.PersistenceCapable;
import javax.transaction.xa.Xid;

public interface ApplicationIdGenerator extends ObjectIdGenerator {

    Object generateObjectId(
        PersistenceCapable object,
        Properties params,
        MappingService _ms,
        ResourceManager _rm,
        TransactionService _ts,
        Xid xid
    ) throws JDODataStoreException;

}
