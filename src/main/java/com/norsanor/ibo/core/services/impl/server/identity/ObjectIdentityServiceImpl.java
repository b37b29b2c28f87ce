/*
 * Builds object ids for persistence-capable instances, using the key generator set in each class's
 * mapping. init must run first, because it takes the mapping service and resource manager from the
 * naming service. applyNewIdentity sets an id only for classes that have a key generator, and only
 * when generateObjectId returns a non-null id. generateObjectId turns the field map from a
 * datastore generator into a DatastoreOID keyed by field number, and uses an application
 * generator's result unchanged. Generators are registered in a map where each one is its own key.
 */
package com.norsanor.ibo.core.services.impl.server.identity;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.DatastoreOID;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.ObjectIdentityService;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.identity.ApplicationIdGenerator;
import com.norsanor.ibo.core.services.identity.DatastoreIdGenerator;
import com.norsanor.ibo.core.services.identity.ObjectIdGenerator;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.state.InstanceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.jdo.JDOUserException;
import javax.jdo.spi.PersistenceCapable;
import javax.transaction.SystemException;
import javax.transaction.xa.Xid;

public class ObjectIdentityServiceImpl implements ObjectIdentityService {

  protected ResourceManager rm;
  protected MappingService ms;
  protected NamingService naming;
  /**
   * Each generator is stored as both key and value. A lookup with any equal prototype therefore
   * returns the bound instance.
   */
  protected Map oidGenerators;

  public ObjectIdentityServiceImpl() {
    super();
    oidGenerators = new HashMap();
  }

  public void applyNewIdentity(InstanceManager oss, TransactionService ts) {

    if (D.debugIBO_OID)
      D.debug("IBO.OID", ".applyNewIdentity: oss="+oss);

    Class _pcClass = oss.getManagedInstance().getClass();
    // Instances of classes with no key generator keep whatever id they already had.
    if (ms.getClassMapping(_pcClass).getKeyGenerator() != null) {
      Object oid =
        generateObjectId((PersistenceCapable)oss.getManagedInstance(), ts);

      // A null result leaves the instance manager's current id unchanged.
      if (oid != null) {
        oss.setObjectId(oid);
      }

    }
  }


  public void bindOIDGenerator(ObjectIdGenerator oidGenerator) {
    // Binding a generator equal to one already bound replaces the stored value in the HashMap.
    oidGenerators.put(oidGenerator, oidGenerator);
    if (D.debugIBO_OID)
      D.debug("IBO.OID", ".bindOIDGenerator: bound generator generator=" + oidGenerator);
  }

  public void close() {
  }

  public void init(NamingService naming) {
    this.naming = naming;
    // The services are fetched by fixed names. The casts fail if a different type is registered
    // under those names.
    ms = (MappingService) naming.getService("MANAGER_MAPPING");
    rm = (ResourceManager) naming.getService("MANAGER_RESOURCE");
  }

  public ObjectIdGenerator lookupOIDGenerator(ObjectIdGenerator protoGen) {
    ObjectIdGenerator oidGen = (ObjectIdGenerator) oidGenerators.get(protoGen);

    // An unknown generator raises JDOUserException; this method never returns null.
    if (oidGen == null)
      throw new JDOUserException(
          "ObjectId Generator not found: generator=" + protoGen);
    else {
      if (D.debugIBO_OID)
        D.debug("IBO.OID", ".lookupOIDGenerator: found generator=" + oidGen);
      return oidGen;
    }

  }

  public PersistenceCapable.ObjectIdFieldManager newObjectIdFieldManager() {
    return new ObjectIdFieldManagerImpl();
  }

  public void releaseAllResources() {
  }

  /**
   * Removing a generator that was never bound has no effect.
   */
  public void unbindOIDGenerator(ObjectIdGenerator protoGen) {
    oidGenerators.remove(protoGen);
  }

  public Object generateObjectId(PersistenceCapable pc, TransactionService ts) {
    Xid xid = null;

    try {
      // The Xid is read before the key generator check, so every call needs a transaction from ts.
      // A SystemException is rethrown as a runtime exception with code IBO#4006.
      xid = ts.getTransaction().getXid();
    } catch (SystemException e) {
      throw ExceptionManager.createRuntimeException("IBO.OID","[IBO#4006]", e, null);
    }

    Object oid = null;

    Class pcClass = ((Object)pc).getClass();
    ClassMappingService cm = ms.getClassMapping(pcClass);

    if (cm.getKeyGenerator() != null) {
      ObjectIdGenerator keyGen = cm.getKeyGenerator().getObjectIdGenerator();
      Properties p = cm.getKeyGenerator().getProperties();

      if (keyGen != null) {
        if (keyGen instanceof DatastoreIdGenerator) {

            if (D.debugIBO_OID)
              D.debug("IBO.OID", this+".generateObjectId pcClass="+pcClass+" dsgenerator="+keyGen);

          // The id is tagged with the mapping's base class rather than pcClass.
          DatastoreOID dOID = new DatastoreOID(cm.getBaseClass());

            Map fields =
              ((DatastoreIdGenerator)keyGen).generateObjectId(pc, p,ms,rm,ts,xid);

            Iterator it = fields.keySet().iterator();

            while (it.hasNext()) {
              String _key = (String)it.next();

              // the key is either an attribute name or a database field name
              Mapping afm = null;
              // Each key is tried first as an attribute name. If that lookup throws, the key is
              // tried as a database field name. Example: for a generated map {"ID"=42} where ID is
              // not an attribute, the mapping for database field ID gives the field number, and 42
              // is stored at that number.
              try {
                afm = cm.getMappingForAttribute(_key);
              } catch (Exception e) {
                afm = cm.getMappingForDatabaseField(_key);
              }

              dOID.setKeyField(afm.getFieldNumber(), fields.get(_key));
            }

            oid = dOID;
        } else if (keyGen instanceof ApplicationIdGenerator) {
          if (D.debugIBO_OID)
            D.debug("IBO.OID", this+".generateObjectId pcClass="+pcClass+" appgenerator="+keyGen);
          // The application generator builds the complete id itself, and it is returned as is.
          oid = ((ApplicationIdGenerator)keyGen).generateObjectId(pc, p,ms,rm,ts,xid);
        } else if (keyGen != null) {
            // A generator that is neither a datastore nor an application generator throws a
            // runtime exception naming its class.
            throw ExceptionManager.createRuntimeException("IBO.OID","[IBO#0028]", "class=" +  (keyGen.getClass().getName()));
        } else {
            throw ExceptionManager.createRuntimeException("IBO.OID","[IBO#0028]", "unknown class");
        }
      }
    }

    // The result is null when the class has no key generator or when getObjectIdGenerator returned
    // null.
    return oid;
  }

}
