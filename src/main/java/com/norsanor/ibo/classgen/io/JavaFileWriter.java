/*
 * Generates a plain Java bean source file from a FilesInfoCnt. write works out the package
 * directory under the project's destination path, creates it, and then writes the package header,
 * imports and class through one PrintWriter, in that order. The class body holds a private field
 * plus a getter and setter for each property. Fields and accessors are collected in two separate
 * buffers, so every field declaration comes before the methods. Progress is reported through the
 * ProjectContext.
 */
package com.norsanor.ibo.classgen.io;

import com.norsanor.dev.FieldAccessUtils;
import com.norsanor.dev.TypeNames;
import com.norsanor.ibo.classgen.CGJavaFile;
import com.norsanor.ibo.classgen.CGJavaProperty;
import com.norsanor.ibo.classgen.ClassgenException;
import com.norsanor.ibo.classgen.FilesInfoCnt;
import com.norsanor.ibo.classgen.ProjectContext;
import com.norsanor.ibo.classgen.gui.resources.GlobalStrings;
import com.norsanor.io.FileUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class JavaFileWriter
{
  private ProjectContext ctx;

  public JavaFileWriter( ProjectContext ctx )
  {
    this.ctx = ctx;
  }

  public void write( FilesInfoCnt cnt ) throws Exception
  {
    CGJavaFile jf = cnt.getJavaFile();

    // The class name is later appended straight to outputPath, so the code relies on the corrected
    // path ending in a separator both before and after the package part is added.
    String outputPath = FileUtilities.correctToSystemSeparator(
         ctx.getParameters().getDestinationPath(), true);
    if( jf.getPackageName() != null )
    {
      // Package dots become directory separators: destination out/ with package com.acme gives
      // out/com/acme, which the next call turns into a directory path.
      outputPath =
         new StringBuffer().append(outputPath).
         append(jf.getPackageName().replace('.', '/')).toString();
    }
    outputPath = FileUtilities.correctToSystemSeparator( outputPath, true);

    FileWriter fw = null;
    PrintWriter pw = null;
    try
    {
      File testFile = new File( outputPath );
      // mkdirs also returns false when the directory already exists, so success is judged by
      // exists; a missing directory raises ClassgenException with the localized message followed
      // by the path.
      testFile.mkdirs();
      if( !testFile.exists() )
      {
          throw new ClassgenException( 
             new StringBuffer().append(
               GlobalStrings.getMessage( "error.file_or_directory_not_created" )
             ).append(" ").append( outputPath ).toString() );
      }

      fw = new FileWriter(
        new StringBuffer().append(outputPath).append(jf.getClassName()).append(
        ".java").toString());
      pw = new PrintWriter(fw);

      writePackageHeader(pw, jf);
      writeImports(pw, jf);
      writeClass(pw, jf, cnt.getFields());
      
      ctx.printInfo( 
        new StringBuffer().append( GlobalStrings.getMessage( "message.class_generated" ) ).
          append(" ").append(jf.getClassName()).append(".java").toString() );
    }
    catch (Exception ex)
    {
      // Exceptions pass through unchanged, and the finally block closes the writers in both
      // outcomes.
      throw ex;
    }
    finally
    {
      // Closing pw flushes its text into fw and closes fw as well; fw is then closed a second
      // time, which Closeable permits.
      if (pw != null)
      {
        pw.close();
      }
      if (fw != null)
      {
        fw.close();
      }
    }
  }

  /**
   * Splits one property between two writers: the private field declaration goes to attr, and the
   * getter and setter go to body. The getter name comes from FieldAccessUtils, given the class
   * resolved from the type name, while the setter name depends on the property name alone.
   */
  private void writeProperty( PrintWriter attr, PrintWriter body, CGJavaProperty p) throws Exception
  {
    String pName = p.getPropertyName();
    String pType = p.getPropertyTypeName();
    
    String pGet = FieldAccessUtils.getDefaultGetterMethodName( pName,
      com.norsanor.dev.TypeNames.classForName(pType));
    String pSet = FieldAccessUtils.getDefaultSetterMethodName( pName );
    
    attr.println( new StringBuffer().append(
      "  private ").append(pType).append(" ").append(pName).append(";").
      toString() );
    
    // getter method
    body.println( new StringBuffer().append( "  public ").
      append(pType).append(" ").append(pGet).append("()").toString() );
    body.println( "  {" );
    body.println( new StringBuffer().append( 
      "    return ").append(pName).append(";").toString() );
    body.println( "  }" );
    body.println();

    // setter method
    body.println( new StringBuffer().append( 
      "  public void ").append(pSet).append("(").
      append(pType).append(" ").append(pName).append(")").toString() );
    body.println( "  {" );
    body.println( new StringBuffer().append( 
        "    this.").append(pName).append(" = ").append(pName).append(";").
        toString() );
    body.println( "  }");
  }

  private void writeClass( PrintWriter pw, CGJavaFile jf, 
    CGJavaProperty[] p) throws Exception
  {
    pw.print("public class ");
    pw.println(jf.getClassName());
    pw.println("{");

    int n, size = p.length;
    // With an empty property array, only the class line and its two braces are written.
    if (size != 0)
    {
      StringWriter attr = new StringWriter();
      StringWriter body = new StringWriter();
      PrintWriter attrPW = new PrintWriter(attr);
      PrintWriter bodyPW = new PrintWriter(body);
      for (n = 0; n < size; n++)
      {
        // Each accessor pair is preceded by a blank line, so the methods are separated from one
        // another and from the field block.
        bodyPW.println();
        writeProperty(attrPW, bodyPW, p[n]);
      }
      // All fields are printed first and then all methods, which is why the two buffers are kept
      // apart until the loop ends.
      pw.print(attr.toString());
      pw.print(body.toString());
      // Closing a StringWriter has no effect; the catch only handles the IOException that close
      // declares.
      try
      {
        attr.close();
        body.close();
      }
      catch( Exception e ){}
    }
    pw.println("}");
  }

  private void writeImports( PrintWriter pw, CGJavaFile jf)
  {
    String[] imports = jf.getImports();
    int n, size = imports.length;
    for (n = 0; n < size; n++)
    {
      pw.print("import ");
      pw.print(imports[n]);
      pw.println(";");
    }
    // A blank line follows the imports only when at least one was written, so a file without
    // imports has no gap before the class.
    if (size > 0)
    {
      pw.println();
    }
  }

  private void writePackageHeader(PrintWriter pw, CGJavaFile jf)
  {
    // A null package name leaves out the header, matching write, which then uses the destination
    // directory itself.
    if (jf.getPackageName() != null)
    {
      pw.print("package ");
      pw.print(jf.getPackageName());
      pw.println(";");
      pw.println();
    }
  }
}
