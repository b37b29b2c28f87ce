package com.norsanor.ibo.state;

import com.norsanor.ibo.core.DatastoreOID;

/** A temporary object id, numbered from a shared static counter. */
public class TemporaryObjectId extends DatastoreOID {
   public TemporaryObjectId(Class pcClass) {
      super(pcClass);
      synchronized(TemporaryObjectId.class) {
         // Ids come from one static counter shared by all classes, starting at 0.
         storeIntField(-10, m_nextId++);
      }
   }
   
   private static int m_nextId = 0;
   private static final long serialVersionUID = 3257613974050381398L;
}
