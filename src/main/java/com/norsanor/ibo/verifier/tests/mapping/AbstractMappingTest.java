package com.norsanor.ibo.verifier.tests.mapping;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.FieldMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ManyToManyMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OneToManyMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SQLTypeMetadata;
import com.norsanor.ibo.verifier.VerifierException;
import com.norsanor.ibo.verifier.tests.AbstractTestCase;
import com.norsanor.jdbc.DatabaseHelper;
import com.norsanor.jdbc.FieldDescriptor;
import com.norsanor.jdbc.TableDescriptor;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * @see com.norsanor.ibo.verifier.tests.StrictTest
 */
public abstract class AbstractMappingTest extends AbstractTestCase {
  /**
   * Fetched lazily once per test instance, then reused by every table and field lookup.
   */
  private DatabaseMetaData dd;
  /**
   * Gets the metadata of the database.
   * @return database definition metadata
   */
  protected DatabaseMetaData getDatabaseMetaData() {
    // A null connection surfaces as the NullPointerException caught below. Either failure prints
    // an error and then throws a VerifierException, which aborts the calling check.
    if (dd == null) {
      try {
        Connection con = ctx.getConnection();
        dd = con.getMetaData();
      }
      catch(SQLException e) {
  	    ctx.printError("Error while scanning database metadata", e);
	    throw new VerifierException();
      }
      catch(NullPointerException e) {
	    ctx.printError("Error while scanning database metadata. Database connection not available.", e);
	    throw new VerifierException();
      }
    }
	  
    return dd;
  }
  /**
   * For an Collection attribute resolves the content type. For an array attribute resolves the
   * component type.
   * @param pc corresponding fields
   * @param propertyName corresponding field
   * @param fieldMeta corresponding field
   * @return the element type
   */
  protected Class getCollectionElementType(Class pc, String propertyName, JDBCFieldMappingMetadata fieldMeta) {
    // Collection metadata takes precedence over map metadata (value type), which takes precedence
    // over arrays. For an array, only a one-to-many or many-to-many mapping yields an element
    // type; other mappings leave it null and cause the exception below.
    Class elementType=null;
    try {
      if (fieldMeta.getCollectionMetadata() != null)
        elementType = fieldMeta.getCollectionMetadata().getElementType();
      else if (fieldMeta.getMapMetadata() != null)
	elementType = fieldMeta.getMapMetadata().getValueType();
      else if (fieldMeta.getArrayMetadata() != null) {
	if (fieldMeta.getMappingMetadata() instanceof OneToManyMappingMetadata)
	  elementType = ((OneToManyMappingMetadata)fieldMeta.getMappingMetadata()).getElementType();
	else if (fieldMeta.getMappingMetadata() instanceof ManyToManyMappingMetadata)
	  elementType = ((ManyToManyMappingMetadata)fieldMeta.getMappingMetadata()).getElementType();
      }

    }
    catch (Exception e) {
      // Metadata failures and a missing element type throw instead of printing, unlike a failed
      // class load below.
      throw new VerifierException("Error in meta data", e);
    }
	    
    if (elementType == null) {
      throw new VerifierException("Error in meta data, elementType is null", null);
    }
	    
    // load class
    try {
      // The class is reloaded by name through the tool class loader. If loading fails, an error is
      // printed and the class from the metadata is returned.
      elementType = ctx.getToolClassLoader().loadClass(elementType.getName());
    }
    catch(Exception e) {
      ctx.printError("Element type not found: field="+propertyName, e);
    }
	    
    if (elementType == null) {
      ctx.printError("Element type not found: field="+propertyName);
    }
	    
    return elementType;
  }
  /**
   * Tests, if the element type of the field can be resolved.
   * @param testName name of the test
   * @param pcClass corresponding fields
   * @param jdoField corresponding fields
   * @param javaFieldName corresponding fields
   * @return true, if no element type is found
   */
  protected boolean testElementTypeClass(String testName, Class pcClass, JDBCFieldMappingMetadata jdoField, String javaFieldName) {	    
    // As in the other test methods here, true means a problem was found.
    Class realType = getCollectionElementType(pcClass, javaFieldName, jdoField);

    if (realType == null) {
      ctx.printError(testName + ": Error while scanning field metadata (maybe collection element-type missing): "+" ["+pcClass.getName()+"; "+javaFieldName+"]");
      return true;
    }
	    
    return false;
  }
  /**
   * Tests, if the referenced class has persistence metadata.
   * @param testName name of the test
   * @param refClass referenced class
   * @param fieldName corresponding field
   * @return true, if the reference is not persistence capable
   */
  protected boolean testTypeIsRuntimePersistenceCapable(String testName, Class refClass, String fieldName) {
    // A MetadataException is treated like missing metadata: both produce the warning and return
    // true.
    ClassMappingMetadata cmm = null;
    try {
      cmm = ctx.getMetadataProvider().getClassMappingMetadata(refClass);
    }
    catch(MetadataException e) {
    }
    if (cmm == null) {
      ctx.printWarning(testName + ": Reference is not PersistenceCapable: field="+fieldName);
      return true;
    }
	    
    return false;
  }
  /**
   * Tests, if the type of the java field is assignable from the element-type in the jdo file.
   * @param testName name of the test
   * @param pcClass corresponding class
   * @param elementType element type defined in the jdo file
   * @param javaFieldName corresponding field
   * @return true, if an error was found
   */
  protected boolean testElementType(String testName, Class pcClass, Class elementType, String javaFieldName) {	    
    // With no element type there is nothing to compare, so the check passes.
    if (elementType == null)
      return false;

    // get element type of java field via java reflection
    try {
      Class classET = findField(pcClass, javaFieldName).getType();
	    
      // get element type defined in meta data
      if (classET.isInterface()) {
	if (testInterface(classET, elementType)) {
	  ctx.printError(testName + ": Element type of attribute "+javaFieldName+" is not assignable from specified element type in jdo file for class "+pcClass.getName()+" [class:"+classET.getName()+" != jdo:"+elementType.getName()+"]");
	  return true;
	}
      }
      else {
	if (!classET.isAssignableFrom(elementType)) {
	  ctx.printError(testName + ": Element type of attribute "+javaFieldName+" is not assignable from specified element type in jdo file for class "+pcClass.getName()+" [class:"+classET.getName()+" != jdo:"+elementType.getName()+"]");
	  return true;
	}
      }
	      
      
    }
    catch(NoSuchFieldException e) {
      ctx.printError(testName + ": Error while scanning field metadata (no such field): "+e.getMessage()+" ["+pcClass.getName()+"; "+javaFieldName+"]");
      return true;
    }
	    
    return false;
  }
  /**
   * Tests, if the userType implements the interface
   * @param inter interface to test
   * @param userType available class type to test against
   * @return true, if it is not an instance of
   */
  private boolean testInterface(Class inter, Class userType) {
    // Returns false as soon as inter is userType or is reached through userType's interfaces.
    // Recursion only descends into interfaces that extend others, and userType's superclass is
    // searched as well.
    if (inter == userType) {
      return false;
    }
    if (userType.getSuperclass() != null && !testInterface(inter, userType.getSuperclass())) {
      return false;
    }
	    
    Class[] iArray = userType.getInterfaces();
	    
    for (int i=0; i<iArray.length; i++) {
      if (iArray[i] == inter) {
        return false;
      }
      else if (iArray[i].getInterfaces().length != 0 && !testInterface(inter, iArray[i])) {
	return false;
      }
    }
	    
    return true;
  }
  /**
   * Test, if the sql-type of a field mapping matches the type of the field in the database.
   * @param testName name of the test
   * @param pcClass corresponding class
   * @param dbTableName expected object table name
   * @param dbFieldName expected object field name
   * @param mapSQLType defined sql-type
   * @param javaFieldName corresponding class
   */
  protected boolean testSQLType(String testName, Class pcClass, String dbTableName, String dbFieldName, SQLTypeMetadata mapSQLType, String javaFieldName) {
    try {
    TableDescriptor td = DatabaseHelper.getTable(getDatabaseMetaData(), null, null, dbTableName, false);
    FieldDescriptor fd = td == null ? null : td.getField(dbFieldName);
    if (fd == null) {
      ctx.printError(testName + ": Field "+dbFieldName+" not found in table "+dbTableName+" for mapping of attribute "+javaFieldName+" for class "+pcClass.getName());
      return true;
    }
	    
    int sqlType = mapSQLType.getType().getValue();
	    
    // An sql-type of Integer.MAX_VALUE skips the comparison. Any other mismatch is only a warning,
    // and the method still returns false.
    if (sqlType != Integer.MAX_VALUE && sqlType != fd.getSQLType()) {
      ctx.printWarning(testName + ": Field type in jdo (sql-type=?) of field "+dbFieldName+" differ in database in "+dbTableName+" for mapping of attribute "+javaFieldName+" for class "+pcClass.getName()+" [jdo:"+sqlType+" != table:"+fd.getSQLType()+"]");
    }
	    
    return false;
    }
    catch(SQLException e) {
      ctx.printError(testName + ": Error while scanning table or field metadata", e);
      return true;
    }
  }
  /**
   * Test, if a field mapping metadata contains a table and field pair that exists in the database.
   * @param testName name of the test
   * @param pcClass corresponding class
   * @param dbTableName expected object table name
   * @param dbFieldName expected object field name
   * @param javaFieldName corresponding class
   */
  protected boolean testField(String testName, Class pcClass, String dbTableName, String dbFieldName, String javaFieldName) {
    // Returns true for a missing column or a metadata failure.
    try {
    TableDescriptor td = DatabaseHelper.getTable(getDatabaseMetaData(), null, null, dbTableName, false);
    FieldDescriptor fd = td == null ? null : td.getField(dbFieldName);
	    
    if (fd == null) {
      ctx.printError(testName + ": Field "+dbFieldName+" not found in table "+dbTableName+" for mapping of attribute "+javaFieldName+" for class "+pcClass.getName());
      return true;
    }
	    
    return false;
    }
    catch(SQLException e) {
      ctx.printError(testName + ": Error while scanning table or field metadata", e);
      return true;
    }
  }
  /**
   * Test, if a table exists in the database.
   * @param testName name of the test
   * @param pcClass corresponding class
   * @param dbTableName expected object table name
   * @param javaFieldName corresponding class
   */
  protected boolean testTable(String testName, Class pcClass, String dbTableName, String javaFieldName) {
    try {
    TableDescriptor td = DatabaseHelper.getTable(getDatabaseMetaData(), null, null, dbTableName, false);
	    
    if (td == null) {
      ctx.printError(testName + ": Table "+dbTableName+" not found for mapping of attribute "+javaFieldName+" for class "+pcClass.getName());
      return true;
    }
	    
    return false;
    }
    catch(SQLException e) {
      ctx.printError(testName + ": Error while scanning table or field metadata", e);
      return true;
    }
  }

  /**
   * Test, if a field mapping metadata contains a table and field pair that exists in the detabase.
   * @param testName name of the test
   * @param fields fields to test
   */
  protected boolean testFields(String testName, FieldMetadata[] fields) {
    // only if running dbtests
    if (!ctx.isDBTest()) {
      // Without database tests the check passes without touching the database. With them, a null
      // array fails, and the loop stops at the first missing column, so later fields go unchecked.
      return false;
    }
    if (fields == null) {
      return true;
    }
    for (int i=0; i<fields.length; i++) {
      FieldMetadata field = fields[i];
      try {
      TableDescriptor td = DatabaseHelper.getTable(getDatabaseMetaData(), null, null, field.getDbTableName(), false);
      FieldDescriptor fd = td == null ? null : td.getField(field.getDbFieldName());
	    
      if (fd == null) {
	ctx.printError(testName + ": Field "+field.getDbFieldName()+" not found in table "+field.getDbTableName()+" for field mapping "+field.getFieldName());
	return true;
      }
      }
      catch(SQLException e) {
	ctx.printError(testName + ": Error while scanning table or field metadata", e);
	return true;
      }
    }
	    
    return false;
  }
  /**
   * Test, if a class name exists in the classpath.
   * @param testName name of the test
   * @param pcClass corresponding class
   * @param className expected class
   * @param javaFieldName corresponding class
   */
  protected boolean testClass(String testName, Class pcClass, String className, String javaFieldName) {
    // A null class name fails without printing anything.
    if (className == null)
      return true;
    try {
      // Passing true for initialize runs the class's static initializers as part of this check.
      Class.forName(className, true, ctx.getToolClassLoader());
	    
      return false;
    }
    catch(Exception e) {
      ctx.printError(testName + ": expected class could not be found: "+e.getMessage()+" ["+pcClass.getName()+"; "+className+"]");
      return true;
    }
  }

}
