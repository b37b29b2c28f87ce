package com.norsanor.cache.conf;

import java.io.Serializable;

/**
 * Per-class cache settings: separate read and write ObjectReferences and the CloneMethod used to
 * copy instances of the described class.
 */
public interface ClassDescriptor extends Serializable {

  /**
   * @return the Class which is described
   */
  public Class getClassName();

  /**
   * @return the Read Reference
   */
  public ObjectReference getReadReference();

  /**
   * @param readRef the Read Reference
   */
  public void setReadReference(ObjectReference readRef);

  /**
   * @return the Write Reference
   */
  public ObjectReference getWriteReference();

  /**
   * @param writeRef the Write Reference
   */
  public void setWriteReference(ObjectReference writeRef);

  /**
   * @param cloneMethod the CloneMethod to use when cloning instances of the described Class
   */
  public void setCloneMethod(CloneMethod cloneMethod);

  /**
   * @return the CloneMethod to use when cloning instances of the described Class
   */
  public CloneMethod getCloneMethod();
}
