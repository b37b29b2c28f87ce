/*
 * Creates metadata exceptions in two ways: directly through the two constructors, or by message id
 * through the create overloads. The overloads fill a missing cause or information array with null
 * and delegate to the four-argument form. That form asks a package-wide factory, built on first
 * use, to make the exception and casts the result back to this type.
 */
package com.norsanor.ibo.metadata;

import com.norsanor.util.ExceptionFactory;
import com.norsanor.util.GenericException;

public class MetadataException extends GenericException
{
   private static ExceptionFactory factory;

   public static MetadataException create(String id)
   {
      // The cast picks the Object[] overload, since a bare null would match both two-argument
      // forms.
      return create(id, (Object[])null);
   }
   
   public static MetadataException create(String id, Object[] information)
   {
      return create(id, null, information);
   }
   
   public static MetadataException create(String id, Throwable cause)
   {
      return create(id, cause, null);
   }

   public static MetadataException create(String id, Throwable cause,
      Object[] information)
   {
      return (MetadataException)getFactory().createException(id, cause, information);
   }

   /**
    * Built on the first create call.
    */
   private static ExceptionFactory getFactory()
   {
      if (factory == null)
      {
         factory = new ExceptionFactory(MetadataException.class,
            "com.norsanor.ibo.metadata");
      }
      return factory;
   }

   public MetadataException(String message)
   {
      super(message);
   }

   public MetadataException(String message, Throwable originalException)
   {
      super(message, originalException);
   }

   private static final long serialVersionUID = -4194842318654222508L;
}
