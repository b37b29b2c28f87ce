/*
 * Checks a persistence-capable class that uses application identity against its object-id class.
 * runTest reads the identity type from the context metadata and loads the id class through the
 * tool class loader. For a concrete id class it then checks Serializable, no-arg instantiation,
 * equals and hashCode. For every id class it checks that each primary-key field exists and is
 * public, and compares field types only if no error was recorded before. Errors set the inherited
 * wasError flag, which gates that type check and the ok message in tearDown.
 */
package com.norsanor.ibo.verifier.tests.base;

import com.norsanor.ibo.metadata.jdo.JDOIdentityType;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingMetadata;
import com.norsanor.ibo.verifier.VerifierException;
import com.norsanor.ibo.verifier.tests.AbstractTestCase;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Tests application identity.<p> Component tests.
 */
public class ApplicationIdentity extends AbstractTestCase {
  public void runTest()  throws VerifierException{
    // get key class name from meta data
    ClassMappingMetadata jdoClass = ctx.getClassMetadata();
    // Identity types other than application and nondurable get no checks here and reach tearDown
    // without an error.
    JDOIdentityType idType = jdoClass.getIdentityType();

    if (idType == JDOIdentityType.APPLICATION) {
	
      String idClassName = jdoClass.getObjectIdClass();
      // A failed load yields null after printing an error and setting wasError, so every later
      // check is skipped.
      Class idClass = getObjectIdClass(idClassName);

      if (idClass != null) {
        // Abstract id classes skip the serializable, instantiation, equals and hashCode checks but
        // still get the key-field checks.
        if (!Modifier.isAbstract(idClass.getModifiers())) {
          testSerializable(idClass);
	        
          // get a new instance of the object id class
          newObjectIdInstance(idClass);
	        
          // A missing equals or hashCode only prints a warning and leaves wasError unset, so
          // tearDown can still report ok.
          testHasEquals(idClass);
          testHasHashCode(idClass);
        }
	        
        testKeyFields(jdoClass, idClass);
        // Any earlier error suppresses the type comparison, including one from testSerializable or
        // a missing or non-public key field.
        if (!wasError) {
          testKeyFieldTypes(jdoClass, idClass);
        }
      }
    }
    else if (idType == JDOIdentityType.NONDURABLE) {
      ctx.printError("ApplicationIdentity: Identity type 'none' is not supported.");
    }
  } 

  public void tearDown()  throws VerifierException{
    // all fine, if no error occured
    if (!wasError) {
      // The nondurable message and a failed instantiation print errors without setting wasError,
      // so ok may still follow them.
      ctx.printInfo("ApplicationIdentity ...ok");
    } 
  } 
    
  // test, if the key class implements java.lang.Object.equals(),
  // because the method equals() must be implemented in the key class
  private void testHasEquals(Class oidClass) {
    Method m = null;
    try {
      m = oidClass.getMethod("equals", Object.class);
    }
    catch (Exception ex) {}

    // getMethod also finds inherited public methods, so Object as the declaring class means
    // neither the id class nor any of its superclasses overrides equals.
    if (m.getDeclaringClass().equals(Object.class)) {
      ctx.printWarning("ApplicationIdentity: Key class has no equals() method, but is required.");
    }
  } 

  // test, if the key class implements java.lang.Object.hashCode(),
  // because the method hashCode() must be implemented in the key class
  private void testHasHashCode(Class oidClass) {
    Method m = null;
    try {
      m = oidClass.getMethod("hashCode", null);
    }
    catch (Exception ex) {}

    if (m.getDeclaringClass().equals(Object.class)) {
      ctx.printWarning("ApplicationIdentity: Key class has no hashCode() method, but is required.");
    }
  } 

  private void testSerializable(Class idClass) {
    // isAssignableFrom also accepts Serializable inherited through a superclass or superinterface.
    if (!Serializable.class.isAssignableFrom(idClass)) {
      ctx.printError("ApplicationIdentity: Key class " + idClass.getName() + " does not implement java.io.Serializable");
      wasError = true;
    }
  } 

  private void testKeyFieldTypes(ClassMappingMetadata jdoClass, Class idClass) {
    // Fields come from the context, not from the jdoClass argument, and only those flagged as
    // primary key are checked.
    FieldMappingMetadata[] fieldList = ctx.getJDOFields();
  	
    for (int i=0; i<fieldList.length; i++) {
      FieldMappingMetadata jdoField = fieldList[i];

      if (jdoField.isPrimaryKey()) {
        String fieldName = jdoField.getFieldName();
        testFieldType(idClass, fieldName);
      }
    }
	  
  } 

  private void testFieldType(Class idClass, String fieldName) {
    Field pcField = null;
    Field idField = null;
    Class pcClass = ctx.getPCClass();
    
    try {
      // findField tries declared fields, then public fields, then the superclass chain; a failure
      // in either class ends in the catch below.
      pcField = findField(pcClass, fieldName);
      idField = findField(idClass, fieldName);
    }
    catch(Exception ex) {
      ctx.printError("ApplicationIdentity|testFieldType: Key field " + fieldName + " not found in object id class " + idClass.getName() + " [but defined in jdo file (primary-key=true)]", ex);
      wasError = true;
      return;
    }

    // Types are compared by identity, so for example int in one class and Integer in the other
    // count as different.
    if (pcField.getType() != idField.getType()) {
      ctx.printError("ApplicationIdentity: Key field type and persistence capable key field type of field " + fieldName + " are not equal in " + idClass.getName() + " [" + idField.getType() + "] and " + pcClass.getName() + " [" + pcField.getType() + "]");
      wasError = true;
    }
  }

  private void testKeyFields(ClassMappingMetadata jdoClass, Class idClass) {
    FieldMappingMetadata[] fieldList = ctx.getJDOFields();
  	
    for (int i=0; i<fieldList.length; i++) {
      FieldMappingMetadata jdoField = fieldList[i];
      if (jdoField.isPrimaryKey()) {
        String fieldName = jdoField.getFieldName();
        testField(idClass, fieldName);
      }
    }
	  
  } 

  private void testField(Class idClass, String fieldName) {
    Field f = null;

    // if the key field does not exist in the key class that is a fatal error
    try {
      f = findField(idClass, fieldName);
    }
    catch(Exception ex) {
      ctx.printError("ApplicationIdentity|testField: Key field " + fieldName + " not found in object id class " + idClass.getName() + " [but defined in jdo file (primary-key=true)]", ex);
      wasError = true;
      return;
    }

    // The field may be declared in a superclass of the id class, since findField walks the
    // hierarchy.
    if (!Modifier.isPublic(f.getModifiers())){
      ctx.printError("ApplicationIdentity: Key field " + fieldName + " must be public in object id class " + idClass.getName());
      wasError = true;
    }
  } 

  private Object newObjectIdInstance(Class c) {
    try {
      // newInstance needs an accessible no-arg constructor; runTest discards the instance and only
      // the printed error matters.
      return c.newInstance();
    }
    catch(Exception ex) {
      ctx.printError("ApplicationIdentity: Object id instance not created: "+c.getName()+" [maybe missing empty constructor]");
      return null;
    }
  } 

  private Class getObjectIdClass(String className) {
    try {
      return ctx.getToolClassLoader().loadClass(className);
    }
    catch(Exception ex) {
      ctx.printError("ApplicationIdentity: Class for application identity not found: "+className);
      wasError = true;
      return null;
    }
  } 
}
