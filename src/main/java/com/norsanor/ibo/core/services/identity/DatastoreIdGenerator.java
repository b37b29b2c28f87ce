/*
 * Generator for datastore identity: it takes the same inputs as the application variant but
 * returns the generated values as a map; the sequence table implementation keys that map by field
 * name.
 */
package com.norsanor.ibo.core.services.identity;

import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Map;
import java.util.Properties;

import javax.jdo.JDODataStoreException;
import javax.jdo.spi.PersistenceCapable;
import javax.transaction.xa.Xid;

public interface DatastoreIdGenerator extends ObjectIdGenerator {

    Map generateObjectId(
        PersistenceCapable object,
        Properties params,
        MappingService _ms,
        ResourceManager _rm,
        TransactionService _ts,
        Xid xid
    ) throws JDODataStoreException;

}
