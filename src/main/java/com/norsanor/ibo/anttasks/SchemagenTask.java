package com.norsanor.ibo.anttasks;

import com.norsanor.ibo.anttasks.commons.Strings;
import com.norsanor.ibo.anttypes.DBConfig;
import com.norsanor.ibo.schemagen.Parameters;
import com.norsanor.ibo.schemagen.SchemaGenerator;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.ToolContext;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Location;
import org.apache.tools.ant.types.Path;

/**
 * An ANT task delegating to Schemagen, an application 
 * for the creation of SQL schemas out of IBO classes.
 * 
 * <pre>
 *  <schemagen destination="{directory|file}" 
 * 		  packagefilter="{regular expression leading to a set of packages}"
 * 		  		create="{true|false}" 
 * 		  		drop="{true|false}"
 * 		  		select="{true|false}" 
 * 		  		update="{false|true}"
 * 		  		safeupdateonly="{true|false}"
 * 		  		testdb="{true|false}"
 * 		  		case="{default|upper|lower}" 
 * 		  	 [classpath="{classpath-string}" | classpathref="{classpath-ref-name}"] >
 *    <source>{name-of-schema-script|file-set}</source>
 *    <db-config>{DBConfig}</db-config>
 *  </schemagen>
 * </pre>
 * 
 * @see com.norsanor.ibo.anttypes.DBConfig
 * @see org.apache.tools.ant.types.Path
 */
public class SchemagenTask extends IboTask
{
	/**
	 * @uml.property  name="destination"
	 */
	private Location destination = null;
	/**
	 * @uml.property  name="ipackage"
	 */
	private String ipackage = null;
	/**
	 * @uml.property  name="iClass"
	 */
	private String iClass = null;
	
	/**
	 * @uml.property  name="create"
	 */
	private boolean create = true;
	/**
	 * @uml.property  name="drop"
	 */
	private boolean drop = true;
	/**
	 * @uml.property  name="select"
	 */
	private boolean select = true;
	/**
	 * @uml.property  name="update"
	 */
	private boolean update = false;
	/**
	 * @uml.property  name="safeupdateonly"
	 */
	private boolean safeupdateonly = true;
	/**
	 * @uml.property  name="testdb"
	 */
	private boolean testdb = false;
	
	/**
	 * @uml.property  name="caseMode"
	 */
	private String caseMode = "default";
	
	
	
	/**
	 * Create a new and empty instance with default configuration
	 */
	public SchemagenTask ()
	{
	}

	
	
	/**
	 * @param changecase  The changecase to set.
	 * @uml.property  name="case"
	 */
	public void setCase(String changecase)
	{
		// Stored as given; it is turned into a case level only when the parameters are assembled.
		this.caseMode = changecase;
	}

	/**
	 * @param create  The create to set.
	 * @uml.property  name="create"
	 */
	public void setCreate(boolean create)
	{
		this.create = create;
	}

	/**
	 * @param destination  The destination to set.
	 * @uml.property  name="destination"
	 */
	public void setDestination(Location destination)
	{
		// Only the file name of this Location is read later, as the destination path.
		this.destination = destination;
	}

	/**
	 * @param drop  The drop to set.
	 * @uml.property  name="drop"
	 */
	public void setDrop(boolean drop)
	{
		this.drop = drop;
	}

	/**
	 * @param ipackage  The ipackage to set.
	 * @uml.property  name="ipackage"
	 */
	public void setPackageFilter(String ipackage)
	{
		this.ipackage = ipackage;
	}

	/**
	 * @param iClass  The iClass to set.
	 * @uml.property  name="iClass"
	 */
	public void setClassFilter(String iClass)
	{
		this.iClass = iClass;
	}


	/**
	 * @param safeupdateonly  The safeupdateonly to set.
	 * @uml.property  name="safeupdateonly"
	 */
	public void setSafeupdateonly(boolean safeupdateonly)
	{
		this.safeupdateonly = safeupdateonly;
	}

	/**
	 * @param select  The select to set.
	 * @uml.property  name="select"
	 */
	public void setSelect(boolean select)
	{
		this.select = select;
	}

	/**
	 * @param testdb  The testdb to set.
	 * @uml.property  name="testdb"
	 */
	public void setTestdb(boolean testdb)
	{
		this.testdb = testdb;
	}

	/**
	 * @param update  The update to set.
	 * @uml.property  name="update"
	 */
	public void setUpdate(boolean update)
	{
		this.update = update;
	}




	/*
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() throws BuildException
	{
		// Parameters are built and checked before anything is printed or generated, so a missing
		// source or destination fails the build before the generator is created.
		ToolContext ctx = createApplicationContext(this);
		
		Parameters parameters = createParameters(ctx);
		displayParameters(ctx, parameters);
		
		// Both the configuration and the tool context are set before run is called.
		SchemaGenerator schemagen = new SchemaGenerator();
		
		schemagen.setConfiguration(parameters);
		schemagen.setToolContext(ctx);
			
		schemagen.run();
	}

    /*-------------------------------------------------------------------
     * Parameter Assembly
     *-------------------------------------------------------------------*/
    
	private Parameters createParameters(ToolContext ctx) throws BuildException
    {
        Parameters parameters = new Parameters();       

        // When both a fileset and source are given, the filesets win and source is only reported
        // as ignored; giving neither is a build error.
        if (sourceList.size() > 0 && source != null)
            ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, "A fileset is given, parameter 'source' will be ignored"));
        else if (sourceList.size() == 0 && source == null)
            throw new BuildException("No Sources found, please provide at least one fileset with files to enhance", getLocation());
        
        String sourcePath = null;
        if (sourceList.size() > 0) {
            // Warns the user that partial includes or excludes in the filesets are not honoured.
            ctx.sendMessage(new DefaultToolMessage(ToolMessage.WARNING_MESSAGE, "Partial includes or excludes in filesets will be ignored."));
            sourcePath = processFileset(sourceList);
        }
        else
            sourcePath = source.getFileName();
        parameters.setSourcePath(sourcePath);

        // A destination is required; without it the build fails before the classpath or the DB
        // config are read.
        if (destination != null) {
            parameters.setDestinationPath(destination.getFileName());
        }
        else
            throw new BuildException("No destination specified.", getLocation());

        // A classpath reference, when present, takes precedence over the classpath attribute.
        parameters.setClassPath(getClasspathAsString((classpathRef == null) ? classpath
                : (Path) classpathRef.getReferencedObject()));
        // The package and class filters are passed on only when Strings.isNotEmpty accepts them.
        if (Strings.isNotEmpty(ipackage))
            parameters.setIncludePackages(ipackage);
        if (Strings.isNotEmpty(iClass))
            parameters.setIncludeClasses(iClass);
        // The flags are always copied, so the field defaults apply when an attribute is absent:
        // create, drop, select and safe update only on, update and test DB off.
        parameters.setCreate(create);
        parameters.setDrop(drop);
        parameters.setSelect(select);
        parameters.setUpdate(update);
        parameters.setSafeUpdateOnly(safeupdateonly);
        parameters.setCaseLevel(Parameters.mapCaseModeToInt(caseMode));
        parameters.setTestDb(testdb);

        // The referenced DB config comes before the inline db-config in the candidate array; a
        // missing reference is passed as null.
        DBConfig actualDBC = selectDBConfig(new DBConfig[] {
                (dbConfigRef != null) ? (DBConfig) dbConfigRef.getReferencedObject() : null, dbConfig});

        processDBConfiguration(parameters, actualDBC);

        return parameters;
    }
	
	
	
    /**
     * Prints the settings as read back from Parameters, not from the task fields, followed by the
     * connection settings.
     */
    protected static void displayParameters(ToolContext ctx, Parameters parameters)
    {
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, "Settings: "));

        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -source         = " + parameters.getSourcePath()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -classes        = " + parameters.getIncludeClasses()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -destination    = " + parameters.getDestinationPath()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -classpath      = " + parameters.getClassPath()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -ipackage       = " + parameters.getIncludePackages()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -create         = " + parameters.isCreate()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -drop           = " + parameters.isDrop()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -select         = " + parameters.isSelect()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -update         = " + parameters.isUpdate()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -safeupdateonly = " + parameters.isSafeUpdateOnly()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -case           = " + parameters.getCaseLevel()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -testdb         = " + parameters.isTestDb()));

        displayConnectionParameters(ctx, parameters);
    }
}
