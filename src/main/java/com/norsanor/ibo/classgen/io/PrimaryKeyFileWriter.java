/*
 * Generates the application-identity key class for a table. write returns at once when the
 * FilesInfoCnt has no primary key file; otherwise it creates the package directory and writes the
 * header, imports and class through one PrintWriter. writeClass emits a public field for each key
 * property, then a no-arg constructor, an optional all-keys constructor, a String-parsing
 * constructor, equals, hashCode and toString. Each of these walks the full property array and uses
 * only entries whose isPrimaryKey is true. The generated toString builds its text with
 * StringOidHelper.addKeyField, and the String constructor reads it with
 * StringOidHelper.fromString, finding each key by property name.
 */
package com.norsanor.ibo.classgen.io;

import com.norsanor.dev.TypeNames;
import com.norsanor.ibo.classgen.CGJavaProperty;
import com.norsanor.ibo.classgen.CGPrimaryKeyFile;
import com.norsanor.ibo.classgen.ClassgenException;
import com.norsanor.ibo.classgen.FilesInfoCnt;
import com.norsanor.ibo.classgen.ProjectContext;
import com.norsanor.ibo.classgen.gui.resources.GlobalStrings;
import com.norsanor.io.FileUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class PrimaryKeyFileWriter
{
  /**
   * Simple class name used in the generated throws clause and throw statements; it resolves
   * because DEFAULT_IMPORTS imports javax.jdo.JDOFatalUserException.
   */
  private static final String STRING_WRONG_ARGUMENT_EXEPTION =
	  "JDOFatalUserException";
  
  /**
   * Imported into every generated key class after the description's own imports, because the
   * generated toString, String constructor and throws clause name these types without
   * qualification.
   */
  private static final String[] DEFAULT_IMPORTS = {
      "com.norsanor.ibo.core.StringOidHelper",
      "java.util.Map",
      "javax.jdo.JDOFatalUserException"
  };

  private ProjectContext ctx;

  public PrimaryKeyFileWriter( ProjectContext ctx )
  {
    this.ctx = ctx;
  }

  public void write( FilesInfoCnt cnt ) throws Exception
  {
    CGPrimaryKeyFile pf = cnt.getPrimaryKeyFile();
    // A container without a primary key file description produces no key class, and this is not
    // treated as an error.
    if( pf == null )
    	return; // Do nothing

    String outputPath = FileUtilities.correctToSystemSeparator(
         ctx.getParameters().getDestinationPath(), true);
    if( pf.getPackageName() != null )
    {
      outputPath =
         new StringBuffer().append(outputPath).
         append(pf.getPackageName().replace('.', '/')).toString();
    }
    // The class name is appended directly to this path below, so it must end in a separator, as it
    // does for the Java bean writer.
    outputPath = FileUtilities.correctToSystemSeparator( outputPath, true);

    FileWriter fw = null;
    PrintWriter pw = null;
    try
    {
      File testFile = new File( outputPath );
      testFile.mkdirs();
      if( !testFile.exists() )
      {
          throw new ClassgenException( 
             new StringBuffer().append(
               GlobalStrings.getMessage( "error.file_or_directory_not_created" )
             ).append(" ").append( outputPath ).toString() );
      }

      fw = new FileWriter(
        new StringBuffer().append(outputPath).append(pf.getClassName()).append(
        ".java").toString());
      pw = new PrintWriter(fw);

      writePackageHeader(pw, pf);
      writeImports(pw, pf);
      writeClass(pw, pf, cnt.getFields());
      
      ctx.printInfo( 
        new StringBuffer().append( GlobalStrings.getMessage( "message.class_generated" ) ).
          append(" ").append(pf.getClassName()).append(".java").toString() );
    }
    catch (Exception ex)
    {
      throw ex;
    }
    finally
    {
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
   * Key fields are declared public and get no accessors, unlike the private fields of the bean
   * writer; only the field line is produced.
   */
  private void writeProperty( PrintWriter attr, 
	CGJavaProperty p) throws Exception
  {
    String pName = p.getPropertyName();
    String pType = p.getPropertyTypeName();
    
    attr.println( new StringBuffer().append(
      "  public ").append(pType).append(" ").append(pName).append(";").
      toString() );
  }
  
  private void writeClass( PrintWriter pw, CGPrimaryKeyFile pf, 
    CGJavaProperty[] p) throws Exception
  {
    pw.print("public class ");
    pw.print(pf.getClassName());
    pw.println(" implements java.io.Serializable");
    pw.println("{");

    int n, size = p.length;
    // Only key properties contribute fields, so a non-empty array with no key properties still
    // prints the empty buffer, which gives a blank line.
    if (size != 0)
    {
      StringWriter attr = new StringWriter();
      PrintWriter attrPW = new PrintWriter(attr);
      for (n = 0; n < size; n++)
      {
    	if( p[n].isPrimaryKey() )
        	writeProperty(attrPW, p[n]);
      }
      // println adds a blank line between the field block and the default constructor.
      pw.println(attr.toString());
      try
      {
        attr.close();
      }
      catch( Exception e ){}
    }
    // The no-arg constructor is written in every case, ahead of the optional all-keys constructor.
    writeDefaultConstructor( pw, pf );
    
    // Search for last primary key field. 
    int lastPrimaryKeyField = -1;    
    // Counting stops at two keys because only the case of exactly one matters; in that case
    // lastPrimaryKeyField holds the index of that single key.
    int primaryKeyCount = 0;
    for( n=0; n<p.length; n++ )
    {
      if( p[n].isPrimaryKey() )
      {
        primaryKeyCount++;
        lastPrimaryKeyField = n;
        if( primaryKeyCount > 1 )
          break; // two keys in cycle - not an important reason to continue searching
      }
    }
    
    // With exactly one key of type String, the all-keys constructor would have the signature
    // (String) and clash with the String-parsing constructor, so it is left out. For example, keys
    // {id:String} skip it, while keys {id:int} or {a:String, b:String} keep it.
    boolean noDefaultConstructor = primaryKeyCount == 1
    		&& p[lastPrimaryKeyField].getPropertyTypeName().equals( "String" );
    	
    	
    if( !noDefaultConstructor )
    {
      pw.println();
      writeCustomConstructor( pw, pf, p );
    }
    
    pw.println();
    writeApplicationIdentityConstructor( pw, pf, p );
    
    pw.println();
    writeEquals( pw, pf, p );
    
    pw.println();
    writeHashCode( pw, pf, p );
    
    pw.println();
    writeToStringMethod( pw, pf, p );
    pw.println("}");
  }
  
  /**
   * The generated body adds up the hash codes of the keys in property order. A primitive key is
   * boxed through its wrapper's constructor, so int id gives new java.lang.Integer(id).hashCode();
   * any other type calls its own hashCode.
   */
  private void writeHashCode( PrintWriter pw, CGPrimaryKeyFile pf, CGJavaProperty[] p )throws Exception
  {
    pw.println("  public int hashCode()");
    pw.println("  {");
    
    pw.println( "    return" );
    
    int n;
    int size = p.length;
    boolean isFirst = true;
    for( n=0; n<size; n++ )
    {
      if( p[n].isPrimaryKey() )
      {
        String pName = p[n].getPropertyName();
        String pType = p[n].getPropertyTypeName();
        // " +" goes before every key except the first and ends the previous line, so the last term
        // is followed directly by the semicolon.
        if( ! isFirst )
          pw.println(" +");
        if( com.norsanor.dev.TypeNames.isPrimitive( pType ) )
          pw.print( new StringBuffer().append(
        		  "      new ").append(
        			com.norsanor.dev.TypeNames.getPrimitiveWrapper( pType ).
        			getName() ).append( "(" ).append( pName ).append(").hashCode()").toString() );
        else
          pw.print( new StringBuffer().append("      ").append(
        		  pName ).append( ".hashCode()").toString() );
        
        if( isFirst ) isFirst = false;
      }
    }
    pw.println(";");
    
    pw.println("  }");    
  }
  
  /**
   * The generated equals casts obj after an instanceof check and joins one comparison per key with
   * && inside an if that returns true; a failed check or comparison falls through to return false.
   */
  private void writeEquals( PrintWriter pw, CGPrimaryKeyFile pf, CGJavaProperty[] p )
  {
    pw.println("  public boolean equals(Object obj)");
    pw.println("  {");    
    pw.println( new StringBuffer().append(
      "    if (obj instanceof ").append(pf.getClassName()).append(")").toString() );
    pw.println("    {");    
    
    pw.println( new StringBuffer().append(
      "      ").append( pf.getClassName() ).append( " other = (" ).
      append( pf.getClassName() ).append(")obj;").toString() );
    
    pw.println("      if (");
    
    int n;
    int size = p.length;
    boolean isFirst = true;
    for( n=0; n<size; n++ )
    {
      if( p[n].isPrimaryKey() )
      {
        if( ! isFirst )
          pw.println(" && ");
        writeFieldCompare( pw, p[n].getPropertyTypeName(),
         p[n].getPropertyName() );
        if( isFirst ) isFirst = false;
      }
    }
    pw.println();
    pw.println("       ) return true;");
    
    pw.println("    }");    
    pw.println("    return false;");    

    pw.println("  }");
  }
  
  /**
   * Primitives are compared with ==, and every other type with equals called on this object's
   * value: int id gives (this.id == other.id), and String name gives
   * (this.name.equals(other.name)).
   */
  private void writeFieldCompare( PrintWriter pw, String typeName,
    String propertyName )
  {
    pw.print("          ");
    if( com.norsanor.dev.TypeNames.isPrimitive( typeName ) )
      pw.print( new StringBuffer().append("(this.").append( propertyName ).append(
        " == other.").append( propertyName ).append(")").toString() );
    else
      pw.print( new StringBuffer().append("(this.").append( propertyName ).append(
        ".equals(other.").append( propertyName ).append("))").toString() );
  }
  
  /**
   * The generated toString registers each key under its quoted property name, in property order,
   * with helper.addKeyField(\"id\", id), and returns helper.toString(). spaceBefore grows by two
   * spaces for the body and shrinks back for the closing brace.
   */
  private void writeToStringMethod(
    PrintWriter pw, CGPrimaryKeyFile pf, CGJavaProperty[] p )
  {
    String spaceBefore = "  ";
    
    pw.println( 
      new StringBuffer().append( spaceBefore ).append(
        "public String toString()").toString() );
    
    pw.println( 
      new StringBuffer().append( spaceBefore ).append(
        "{").toString() );
    
    spaceBefore = spaceBefore.concat( "  ");
    
    pw.println( 
      new StringBuffer().append( spaceBefore ).append(
        "StringOidHelper helper = new StringOidHelper();").toString() );

    pw.println();
    
    for( int n=0; n<p.length; n++ )
    {
      if( p[n].isPrimaryKey() )
      {
        pw.print( 
          new StringBuffer().append( spaceBefore ).append(
            "helper.addKeyField(").toString() );
        pw.print( new StringBuffer().append(
            "\"" ).append( p[n].getPropertyName() ).append(
              "\", ").toString() );
        pw.print( p[n].getPropertyName() );
        pw.println( ");" );
      }
    }
    pw.println( 
      new StringBuffer().append( spaceBefore ).append(
        "return helper.toString();").toString() );
    
    spaceBefore = spaceBefore.substring( 0, spaceBefore.length()-2 );

    pw.println( 
      new StringBuffer().append( spaceBefore ).append(
        "}").toString() );
  }
  
  private void writeDefaultConstructor( PrintWriter pw, CGPrimaryKeyFile pf)
  {
    pw.println( new StringBuffer().append( 
      "  public ").append(pf.getClassName()).append("()").toString() );
    pw.println("  {");
    pw.println("  }");
  }
  
  /**
   * The generated constructor parses s with StringOidHelper. It throws JDOFatalUserException
   * naming any missing key, then turns each map value, always a String, back into the key's type:
   * a String key takes it as it is, BigDecimal and BigInteger through their String constructor, and
   * any other type (a primitive through its wrapper) through its static valueOf(String), as the
   * wrappers, the java.sql date and time types and enums have.
   */
  private void writeApplicationIdentityConstructor( 
    PrintWriter pw, CGPrimaryKeyFile pf, CGJavaProperty[] p )
  {
    String spaceBefore = "  ";
    
    pw.println( new StringBuffer().append( spaceBefore ).append(
      "public ").append(pf.getClassName()).append(
        "( String s )").append(" throws ").append(
     STRING_WRONG_ARGUMENT_EXEPTION ).toString() );
    
    pw.println( new StringBuffer().append( spaceBefore ).append(
      "{").toString() );
    
    // Body lines are indented four spaces; the same string is used for the if blocks, and the
    // throw adds two more spaces.
    spaceBefore = spaceBefore.concat( "  ");
    
    pw.println( 
      new StringBuffer().append( spaceBefore ).append(
        "StringOidHelper helper = new StringOidHelper();").toString() );
    pw.println();
    
    pw.println( 
      new StringBuffer().append( spaceBefore ).append(
        "Map map = helper.fromString(s);").toString() );
    
    for( int n=0; n<p.length; n++ )
    {
      if( p[n].isPrimaryKey() )
      {
        pw.println();
        // The key's presence is checked before any conversion. GlobalStrings.getMessage runs now,
        // so the caption in the generated message is in the generator's language, not the one used
        // at run time.
        pw.println( new StringBuffer().append( spaceBefore ).append(
          "if (!map.containsKey( \"").append( p[n].getPropertyName() ).append(
            "\" ) )").toString() );
        pw.println( 
          new StringBuffer().append( spaceBefore ).append("{").toString() );
        pw.println( 
          new StringBuffer().append( spaceBefore ).append(
          "  ").append( "throw new ").append(
            STRING_WRONG_ARGUMENT_EXEPTION ).append(
          "( \"").append( p[n].getPropertyName() ) .append(
          "\" + \" - ").append( GlobalStrings.getMessage( "label.key_missed.caption" )).
          append("\" );").toString() );
        pw.println(
          new StringBuffer().append( spaceBefore ).append("}").toString() );
        
        String pType = p[n].getPropertyTypeName();
        String value = new StringBuffer().append( "(String) map.get(\"" ).append(
          p[n].getPropertyName() ).append( "\")" ).toString();
        // endsWith also matches qualified names such as java.math.BigDecimal. For int id the
        // assignment becomes id = java.lang.Integer.valueOf((String) map.get(\"id\")).
        if( pType.endsWith( "BigDecimal" ) || pType.endsWith( "BigInteger" ) )
          value = new StringBuffer().append( "new " ).append( pType ).append( "(" ).append(
            value ).append( ")" ).toString();
        else if( !pType.equals( "String" ) )
          value = new StringBuffer().append( TypeNames.isPrimitive( pType ) ?
            TypeNames.getPrimitiveWrapper( pType ).getName() : pType ).append(
            ".valueOf(" ).append( value ).append( ")" ).toString();
        pw.println( new StringBuffer().append( spaceBefore ).
          append( p[n].getPropertyName() ).append( " = " ).append( value ).append(
          ";" ).toString() );
      }
    }
    pw.println();
    
    // Removing the two added spaces lines up the closing brace with the signature.
    spaceBefore = spaceBefore.substring( 0, spaceBefore.length()-2 );

    pw.println( 
      new StringBuffer().append( spaceBefore ).append(
        "}").toString() );
  }
  
  /**
   * Parameters and assignments both list the key properties in array order, so keys a:int and
   * b:String give the constructor (int a, String b), whose body sets this.a and then this.b.
   */
  private void writeCustomConstructor( 
    PrintWriter pw, CGPrimaryKeyFile pf, CGJavaProperty[] p)
  {
    int n, size = p.length;
    pw.print( new StringBuffer().append( 
      "  public ").append(pf.getClassName()).append("(").toString() );
    boolean isFirst = true;
    for( n=0; n<size; n++ )
    {
      if( p[n].isPrimaryKey() )
      {
        if( ! isFirst )
          pw.print( ", " );
        pw.print( new StringBuffer().append(
          p[n].getPropertyTypeName() ).append( " " ).append(
          p[n].getPropertyName() ).toString() );
        
        if( isFirst ) isFirst = false;
      }
    }
    pw.println(")");
    pw.println("  {");
    for( n=0; n<size; n++ )
    {
      if( p[n].isPrimaryKey() )
      {
        pw.println( new StringBuffer().append(
          "    this.").append(p[n].getPropertyName()).append(" = ").append(
          p[n].getPropertyName()).append(";").toString() );
      }
    }
    pw.println("  }");

  }
  
  /**
   * The description's imports come first, followed by a blank line when there are any; the three
   * default imports and a closing blank line are always written.
   */
  private void writeImports( PrintWriter pw, CGPrimaryKeyFile pf)
  {
    String[] imports = pf.getImports();
    int n, size = imports.length;
    for (n = 0; n < size; n++)
    {
      pw.print("import ");
      pw.print(imports[n]);
      pw.println(";");
    }
    if (size > 0)
    {
      pw.println();
    }
    
    size = DEFAULT_IMPORTS.length;
    for( n=0; n<size; n++ )
    {
      pw.print("import ");
      pw.print(DEFAULT_IMPORTS[n]);
      pw.println(";");
    }
    pw.println();
  }

  private void writePackageHeader(PrintWriter pw, CGPrimaryKeyFile jf)
  {
    // Without a package name the header is skipped, matching write, which then places the key
    // class directly in the destination directory.
    if (jf.getPackageName() != null)
    {
      pw.print("package ");
      pw.print(jf.getPackageName());
      pw.println(";");
      pw.println();
    }
  }
}
