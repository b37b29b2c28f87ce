package com.norsanor.ibo.anttasks;

import com.norsanor.ibo.anttypes.DBConfig;
import com.norsanor.ibo.verifier.MainCore;
import com.norsanor.ibo.verifier.Parameters;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.ToolContext;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.Path;

/**
 * An ANT task delegating to the Verifier, an application 
 * to verify ibo classes against a mapping table database schema.
 * 
 * <pre>
 *  <verifier source="{directory|file}" 
 *            stoponerror="{true|false}"
 *            testdb="{true|false}"
 *           [classpath="{classpath-string}" | classpathref="{classpath-ref-name}"] >
 *    <source>{name-of-schema-script|file-set}</source>
 *    <db-config>{DBConfig}</db-config>
 *  </verifier>
 * </pre>
 * 
 * If stopOnError is set, processing will stop at the first error.
 * 
 * If testdb is set to true, local DB tests will be performed.
 * 
 * @see com.norsanor.ibo.anttypes.DBConfig
 * @see org.apache.tools.ant.types.Path
 */
public class VerifierTask extends IboTask
{
	
	/**
	 * @uml.property  name="stopOnError"
	 */
	private boolean stopOnError = false;
	
	/**
	 * @uml.property  name="testdb"
	 */
	private boolean testdb = false;
	
	/**
	 * @uml.property  name="strict"
	 */
	private boolean strict = false;
	
	
	
	/**
	 * Create a new and empty instance with default configuration
	 */
	public VerifierTask()
	{
	}

	/**
	 * @param stop  The stopOnError to set.
	 * @uml.property  name="stopOnError"
	 */
	public void setStopOnError(boolean stop)
	{
		this.stopOnError = stop;
	}

	/**
	 * @param strict  The strict to set.
	 * @uml.property  name="strict"
	 */
	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	/**
	 * @param testdb  The testdb to set.
	 * @uml.property  name="testdb"
	 */
	public void setTestdb(boolean testdb)
	{
		this.testdb = testdb;
	}
	
	/*
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() throws BuildException
	{
		// Parameters are checked before the verifier is created, so a missing source stops the
		// build before any verification.
		ToolContext ctx = createApplicationContext(this);
		
		Parameters parameters = createParameters(ctx);
		displayParameters(ctx, parameters);
		
		MainCore verifier = new MainCore(ctx, parameters);
			
		verifier.execute();
	}


    /*-------------------------------------------------------------------
     * Parameter Assembly
     *-------------------------------------------------------------------*/

	private Parameters createParameters(ToolContext ctx) throws BuildException
    {
        Parameters parameters = new Parameters();
        
        
        // Only a single source is accepted: filesets alone fail the build, and when both are given
        // the filesets are ignored without a message.
        if (source == null && sourceList.size() > 0) {
            throw new BuildException("Verifier do not yet support FileSets, please use the 'source' parameter", getLocation());
        }
        else if (source != null) {
            parameters.setSourcePath(source.getFileName());
        }
        else
            throw new BuildException("Parameter 'source' is missing ", getLocation());
        
        parameters.setStopAtFirstError(stopOnError);
        // A classpath reference, when present, takes precedence over the classpath attribute.
        parameters.setClassPath(getClasspathAsString((classpathRef == null) ? classpath
                : (Path) classpathRef.getReferencedObject()));
        parameters.setStrict(strict);

        // The DB config is resolved and applied only when testdb is set; otherwise no connection
        // settings reach Parameters.
        if (testdb) {
            parameters.setDBTest(true);
            DBConfig actualDBC = selectDBConfig(new DBConfig[] {
                    (dbConfigRef != null) ? (DBConfig) dbConfigRef.getReferencedObject() : null, dbConfig});
            
            processDBConfiguration(parameters, actualDBC);
        }

        return parameters;
    }
	
	
	
    private void displayParameters(ToolContext ctx, Parameters parameters)
    {
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, "Settings: "));

        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -source        = "	+ parameters.getSourcePath()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -stop on error = " + parameters.isStopAtFirstError()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -strict        = " + parameters.isStrict()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -classpath     = "	+ parameters.getClassPath()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -testdb        = "	+ parameters.isDBTest()));
        
        // Connection settings are printed under the same testdb condition under which they were
        // filled in.
        if (testdb)
            displayConnectionParameters(ctx, parameters);
        
    }
}
