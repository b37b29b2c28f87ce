/*
 * Reads a named field or bean property from an object for the in-memory query matchers. getContent
 * picks the route: a persistent PersistenceCapable goes through getContentByJDO, which turns the
 * field name into a Mapping using the client system of the owning PersistenceManagerImpl and reads
 * the value from the state service's instance manager. Any other object is read by field
 * reflection. getContentByJavaBeans instead calls a "get" accessor built from the property name.
 * Most failures end in null after optional debug logging, but bean lookups throw RuntimeException
 * and JDOUserException from the mapping route is rethrown.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.D;
import com.norsanor.ibo.client.PersistenceManagerImpl;
import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.services.ClientSystem;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.state.InstanceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.jdo.JDOHelper;
import javax.jdo.JDOUserException;
import javax.jdo.PersistenceManager;
import javax.jdo.spi.PersistenceCapable;

/**
 * Reflection utilities (JDO / Java Beans / Reflection)
 * @internal 
 */
public class ReflectionUtils {
    
    /**
     * Calls the no-argument accessor derived from the property, so "name" invokes getName() and
     * returns its result as is.
     */
    public static Object getContentByJavaBeans(Object o,String property) {
        if (o == null) {
            return null;
        }
        String methodName=getAccessorMethodName(property);
        try {
            Method m=o.getClass().getMethod(methodName,null);
            Object ret=null;
            if (m==null) {
                if (D.debugIBO_CORE) {
                    D.debug("IBO.CORE",instance+": no method found for "+methodName);
                }
            } else {
                ret=m.invoke(o,null);
            }
            return ret;
        } catch (Exception ex) {
            if (D.debugIBO_CORE) {
                D.error("IBO.CORE",instance+": o is "+o+", method is "+methodName,ex);
            }
            // Any failure, whether a missing accessor or an exception thrown by the getter itself,
            // becomes this RuntimeException naming the accessor, and the cause is not attached.
            throw new RuntimeException("method for "+methodName+" not found");
        }
    }
    
    /**
     * Used only as the prefix of debug and error messages.
     */
    private static final String instance=new String("ReflectionUtils");
    public static Object getContent(Object o,String fieldName) {
        if (o == null) {
            return null;
        }
        Object ret=null;
        // Only objects that are both PersistenceCapable and persistent take the JDO route, so
        // transient instances are read directly from their fields.
        if ((o instanceof PersistenceCapable) && (JDOHelper.isPersistent(o))) {
            ret=getContentByJDO(o,fieldName);
        } else {
            ret=getContentByReflection(o,fieldName);
        }
        if (D.debugIBO_CORE) {
            D.info("IBO.CORE",instance+": "+fieldName+" => "+ret);
        }
        return ret;
    }
    
    /**
     * Returns null when JDOUtilities.findField finds no field or when reading it throws, for
     * example an IllegalAccessException.
     */
    public static Object getContentByReflection(Object o,String fieldName) {
        try {
            if (o == null) {
                return null;
            }
            Class c=o.getClass();
            Field f=JDOUtilities.findField(c,fieldName);
            if (f == null) {
                return null;
            }
            return f.get(o);
        } catch (Exception ex) {
            if (D.debugIBO_CORE) {
                D.error("IBO.CORE",instance+": "+ex.getMessage(),ex);
            }
            return null;
        }
    }
    
    public static Object getContentByJDO(Object o,String fieldName) {
        PersistenceCapable pc=(PersistenceCapable) o;
        PersistenceManager pm=pc.jdoGetPersistenceManager();
        // The client system can only be reached through PersistenceManagerImpl, so a missing
        // manager or a manager of another type falls back to reflection.
        if (pm == null) {
            return getContentByReflection(o,fieldName);
        }
        if (!(pm instanceof PersistenceManagerImpl)) {
            return getContentByReflection(o,fieldName);
        }
        PersistenceManagerImpl pmi=(PersistenceManagerImpl) pm;
        ClientSystem cs=pmi.getClientSystem();
        
        // An attribute name the class mapping does not know yields null rather than an exception.
        Mapping am=cs.getMappingService().getClassMapping(pc).getMappingForAttribute(fieldName);
        if (am == null) {
            return null;
        }
        return getContentByJDO(o,am);
    }
    
    public static Object getContentByJDO(Object o,Mapping mapping) {
        try {
            if (o == null) {
                return null;
            }
            if (mapping == null) {
                return null;
            }
            
            PersistenceCapable pc=JDOUtilities.castToPersistenceCapable(o);
            PersistenceManager pm=pc.jdoGetPersistenceManager();
            // A transient instance has no managed state, so its value is read by reflection using
            // the mapping's field name.
            if (!pc.jdoIsPersistent()) {
                return getContentByReflection(o,mapping.getFieldName());
            }
            
            PersistenceManagerImpl pmi=(PersistenceManagerImpl) pm;
            ClientSystem cs=pmi.getClientSystem();
            
            Class c1=mapping.getContainerClass();
            Class c2=pc.getClass();
            
            // The mapping must belong to the instance's class or one of its supertypes. A mapping
            // declared on Person can read an Employee that extends Person, but a mapping of an
            // unrelated class yields null.
            boolean check1=c1.isAssignableFrom(c2);
            
            if (check1) {
                int fieldId=mapping.getFieldNumber();
                InstanceManager oss=cs.getStateService().getInstanceManager(pc.jdoGetObjectId());
                return oss.getField(fieldId,true);
            }
            return null;
        } catch (JDOUserException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (Exception ex) {
            if (D.debugIBO_CORE) {
                D.error("IBO.CORE",instance+": "+ex.getMessage(),ex);
            }
            return null;
        }
    }
    
    /**
     * An empty property makes substring(0,1) throw StringIndexOutOfBoundsException, and
     * getContentByJavaBeans does not catch it because this call sits before its try.
     */
    private static String getAccessorMethodName(String property) {
        StringBuffer ret=new StringBuffer();
        ret.append("get");
        ret.append(property.substring(0,1).toUpperCase());
        ret.append(property.substring(1));
        return ret.toString();
    }
}
