/*
 * Reads a class's inheritance settings from an "ssibo" extension. These settings are the table and
 * column that hold the type value, the class that provides that type value, extra properties, and
 * the list of known subclasses. The provider id is resolved to a class name through
 * InheritanceUtilities. Each subclass entry becomes a SubClassMetadata, and a single invalid entry
 * aborts the whole constructor.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.JDOMetadataUtils;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingExceptionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class InheritanceMetadata
{
  // EXTENSIONS
  public static final String EXT_TABLE_NAME= "table-name";
  public static final String EXT_FIELD_NAME= "field-name";
  public static final String EXT_PROVIDER= "provider";
  public static final String EXT_SUBCLASS= "subclass";
  public static final String DEFAULT_FIELD_NAME= "IBOXTYPE";
  private String dbTableName;
  private String dbFieldName;
  private List subClassMetadata;
  private String providerName;
  private Properties properties;

  /**
   * One subclass entry; the class name comes from the extension's own value and the id from a
   * nested "id" extension.
   */
  public static class SubClassMetadata
  {
    // EXTENSIONS
    public static final String EXT_ID= "id";
    private String className;
    private String id;

    public SubClassMetadata( JDBCClassMappingMetadata classMapping, JDOExtension extension) throws MetadataException {
      this.className= extension.getValue();
      // A subclass entry without a class name is rejected, while a missing id is allowed and
      // leaves id null.
      if( this.className==null) {
        throw ClassMappingExceptionUtils.create( classMapping, "[MDEX#12020]");
      }
      this.id= extension.getExtensionValue( "ssibo", EXT_ID);
    }

    public String getClassName() {
      return this.className;
    }

    public String getId() {
      return this.id;
    }
  }


  public InheritanceMetadata( JDBCClassMappingMetadata classMapping, JDOExtension extension) throws MetadataException {
    super();
    this.subClassMetadata= new ArrayList();
    // TABLE NAME
    this.dbTableName= JDBCUtils.getRealValue( classMapping, extension.getExtensionValue( "ssibo", EXT_TABLE_NAME));
    // The column name defaults to IBOXTYPE when no field-name extension is given.
    this.dbFieldName= extension.getExtensionValue( "ssibo", EXT_FIELD_NAME);
    if( this.dbFieldName==null) {
      this.dbFieldName= DEFAULT_FIELD_NAME;
    }
    this.providerName= extension.getExtensionValue( "ssibo", EXT_PROVIDER);
    // A missing provider resolves to the default provider class. An id that is not registered is
    // kept as it is, so it can also be a class name.
    this.providerName= InheritanceUtilities.getProviderClassName( this.providerName);
    // Properties
    this.properties= JDOMetadataUtils.readProperties( extension, "ssibo",
        new String[] { EXT_TABLE_NAME,
                       EXT_FIELD_NAME,
                       EXT_PROVIDER,
                       EXT_SUBCLASS});

    final JDOExtension[] subExtensions= extension.getExtensionList( "ssibo", EXT_SUBCLASS);
    for( int i= 0; i<subExtensions.length; ++i) {
      this.subClassMetadata.add( new SubClassMetadata( classMapping, subExtensions[i]));
    }
  }

  public String getDBTableName() {
    return this.dbTableName;
  }

  public String getDBFieldName() {
    return this.dbFieldName;
  }

  /**
   * Returns a new array on each call, so callers cannot change the internal list through it.
   */
  public SubClassMetadata[] getSubClassMetadata() {
    return ( SubClassMetadata[]) this.subClassMetadata.toArray( new SubClassMetadata[ this.subClassMetadata.size()]);
  }

  public String getProviderName() {
    return this.providerName;
  }

  public Properties getProperties() {
    return this.properties;
  }
}
