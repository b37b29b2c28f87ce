/*
 * Writes the JDO metadata file for one generated class. write builds the package directory the
 * same way as the Java writer. It then assembles an in-memory JDORoot with one package and one
 * class entry, sets the identity type and table-name extension, adds a direct column mapping for
 * each property, and stores the result through JDOMetadataFile. Any failure, including the
 * missing-directory error, reaches callers wrapped in a ClassgenException that carries the
 * localized write error.
 */
package com.norsanor.ibo.classgen.io;

import com.norsanor.ibo.classgen.CGJavaProperty;
import com.norsanor.ibo.classgen.CGJdoFile;
import com.norsanor.ibo.classgen.ClassgenException;
import com.norsanor.ibo.classgen.FilesInfoCnt;
import com.norsanor.ibo.classgen.ProjectContext;
import com.norsanor.ibo.classgen.gui.resources.GlobalStrings;
import com.norsanor.ibo.metadata.jdo.JDOClass;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.JDOField;
import com.norsanor.ibo.metadata.jdo.JDOIdentityType;
import com.norsanor.ibo.metadata.jdo.JDOMetadataFile;
import com.norsanor.ibo.metadata.jdo.JDOPackage;
import com.norsanor.ibo.metadata.jdo.JDORoot;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SQLType;
import com.norsanor.io.FileUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class JdoFileWriter
{
  private ProjectContext ctx;

  public JdoFileWriter( ProjectContext ctx )
  {
    this.ctx = ctx;
  }

  public void write( FilesInfoCnt cnt ) throws Exception
  {
    CGJdoFile jf = cnt.getJdoFile();
    CGJavaProperty[] p = cnt.getFields();
    
    String outputPath = FileUtilities.correctToSystemSeparator(
         ctx.getParameters().getDestinationPath(), true);
    if( jf.getPackageName() != null )
    {
      outputPath = new StringBuffer().append(outputPath).append(
        jf.getPackageName().replace('.', '/')).toString();
    }
    outputPath = FileUtilities.correctToSystemSeparator( outputPath, true);

    FileWriter fw = null;
    PrintWriter pw = null;
    try
    {
      File testFile = new File( outputPath );
      testFile.mkdirs();
      if( !testFile.exists() )
      {
          throw new ClassgenException( new StringBuffer().append(
             GlobalStrings.getMessage( "error.file_or_directory_not_created" )
             ).append(" ").append( outputPath ).toString() );
      }
            
      // The metadata tree is built from an empty root, so the stored file contains only this one
      // package and class.
      JDORoot jdoRoot = JDOMetadataFile.createEmptyRoot();
      JDOPackage jdoPkg = jdoRoot.addPackageEntry( jf.getPackageName() );
      JDOClass jdoClass = jdoPkg.addClassEntry( jf.getClassName() );
      
      // object id type 1: application identity
      if( jf.getObjectIdType() == 1 )
      {
        // Only application identity records an object-id class name; every other type value, such
        // as 0 or 2, falls back to datastore identity.
        jdoClass.setIdentityType( JDOIdentityType.APPLICATION );
        jdoClass.setObjectIdClass( jf.getObjectIdClassName() );
      }
      else
      {
        jdoClass.setIdentityType( JDOIdentityType.DATASTORE );
      }
      
      // Vendor extensions are nested: a jdbc extension on the class carries the table-name child,
      // and the fields use the same ssibo vendor key.
      JDOExtension jdbcEx = jdoClass.addExtension("ssibo", "jdbc" );
      jdbcEx.addExtension("ssibo", "table-name", jf.getTableName() );
      
      int n, size = p.length;
      // Every property is mapped, in array order, not only the key properties.
      for (n = 0; n < size; n++)
      {
        writeDirectFieldMapping( jdoClass, p[n] );
      }
      
      // The metadata file is identified by the class name and the package directory; store writes
      // the assembled root to it.
      JDOMetadataFile jdoFile = new JDOMetadataFile( jf.getClassName(), new File( outputPath ) );
      jdoFile.setRoot( jdoRoot );
      jdoFile.store();
      
      ctx.printInfo( 
          new StringBuffer().append( GlobalStrings.getMessage( "message.jdo_generated" ) ).
          append(" ").append(jf.getClassName()).append(".jdo").toString() );
    }
    catch (Exception e)
    {
      // Even the ClassgenException thrown above for a missing directory is wrapped again, so
      // callers find the detailed message in the cause.
      throw new ClassgenException( GlobalStrings.getMessage( "error.write_jdo_file" ), e);
    }
    finally
    {
      if (pw != null) pw.close();
      if (fw != null) fw.close();
    }
  }
  
  /**
   * Adds one field entry for the property, placed in the default fetch group and flagged as
   * primary key only when the property is one. Below that entry it nests jdbc, then a direct
   * mapping, then the column name and SQL type; the SQL type is written as the name that SQLType
   * gives for the property's SQL type.
   */
  private void writeDirectFieldMapping( JDOClass jdoClass, CGJavaProperty p ) throws Exception
  {
      JDOField jdoField = jdoClass.addFieldEntry( p.getPropertyName() );
      if( p.isPrimaryKey() )
          jdoField.setPrimaryKey( true );
      jdoField.setDefaultFetchGroup(Boolean.TRUE);
      JDOExtension jdbcEx = jdoField.addExtension("ssibo", "jdbc" );
      JDOExtension mapEx = jdbcEx.addExtension("ssibo", "mapping", "direct" );
      mapEx.addExtension("ssibo", "field-name", p.getFieldName() );
      mapEx.addExtension("ssibo", "sql-type",
        new SQLType( p.getSqlType() ).getName() );
  }
  
}
