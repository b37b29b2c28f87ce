package com.norsanor.ibo.anttasks;

import com.norsanor.ibo.anttypes.DBConfig;

import java.io.File;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.taskdefs.SQLExec;
import org.apache.tools.ant.types.FileSet;

/**
 * A simple delegate task to run a number of SQL scripts on a database
 * specified in an embedded DBConfig element. 
 * 
 * <pre>
 *  <sqlrunner 
 * 		  		[classpath="{classpath-string}" | classpathref="{classpath-ref-name}"] >
 *    <source>{name-of-schema-script|file-set}</source>
 *    <db-config>{DBConfig}</db-config>
 *  </sqlrunner>
 * </pre>
 * 
 * @see com.norsanor.ibo.anttypes.DBConfig
 * @see org.apache.tools.ant.types.Path
 */
public class SQLRunnerTask extends IboTask
{
    // Attributes of SQLExec
    private String encoding;
    
    private boolean expandProperties = false;

    
	/**
	 * Create a new and empty instance with default configuration
	 */
	public SQLRunnerTask()
	{
	}

	/*
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() throws BuildException
	{
		// A new SQLExec is built on every execute and reused for each script, so all scripts share
		// the same connection settings and fixed attributes.
		SQLExec sqlTask = new SQLExec();
		
        // Basic Task Setup
        sqlTask.setProject(getProject());
        // Copying the owning target, location, name and type makes SQLExec's log lines and build
        // errors appear under this task.
        sqlTask.setOwningTarget(getOwningTarget());
        sqlTask.setLocation(getLocation());
        sqlTask.setTaskName(getTaskName());
        sqlTask.setTaskType(getTaskType());

        // Path Setup (as defined in element)
        sqlTask.setClasspath(classpath);        
        sqlTask.setClasspathRef(classpathRef);

        // Fixed Attributes
        sqlTask.setPrint(true);
        // A failing statement is reported and the run goes on with the next one, and with
        // autocommit each statement is committed on its own, so a later failure does not undo
        // earlier statements.
        sqlTask.setOnerror((SQLExec.OnError)SQLExec.OnError.getInstance(SQLExec.OnError.class, "continue"));
        sqlTask.setAutocommit(true);
        sqlTask.setCaching(false);
        
        // Dynamic Attributes
        if (encoding != null) sqlTask.setEncoding(encoding);
        sqlTask.setExpandProperties(expandProperties);
        
        // Process Configuration
        DBConfig actualDBC = selectDBConfig(
        		new DBConfig[] { dbConfigRef != null ? (DBConfig) dbConfigRef.getReferencedObject() : null, dbConfig });
        
        sqlTask.setDriver(actualDBC.getDriverClassName());
        sqlTask.setUrl(actualDBC.getConnectionURL());
        sqlTask.setUserid(actualDBC.getUser());
        sqlTask.setPassword(actualDBC.getPassword());
        
        // A single source takes precedence; the file sets are read only when source is null.
        if (source != null)
        {
        	sqlTask.setSrc(new File(source.getFileName()));
        	sqlTask.execute();
        }
        else if (sourceList != null)
        {
        	// A non-null but empty list of file sets runs nothing and raises no error.
        	boolean found = false;
        	Iterator filesetI = sourceList.iterator();
        	while (filesetI.hasNext())
			{
        		FileSet fileset = (FileSet) filesetI.next();
        		DirectoryScanner ds = fileset.getDirectoryScanner(getProject());
        		
        		File baseDir = ds.getBasedir();
        		
        		// Included file names are relative to the scanner's base directory and run in the
        		// order of this array.
        		String [] files = ds.getIncludedFiles();
        		for (int i=0; i<files.length; i++)
				{
					File sqlFile = new File(baseDir, files[i]);
					// Entries that are not on disk are skipped without a message. SQLExec keeps
					// its connection closed after an execute, so each script is a transaction of
					// a single execute on one connection.
					if (sqlFile.exists())
					{
						sqlTask.createTransaction().setSrc(sqlFile);
						found = true;
					}
				}
			}
        	if (found)
        		sqlTask.execute();
        }
        else
        {
        	throw new BuildException("Please specifiy either an SQL " + 
        			"source file or a file set", getLocation());
        }		
	}

	
	/**
	 * @return Returns the encoding.
	 */
	public String getEncoding()
	{
		return encoding;
	}

	/**
	 * @param encoding The encoding to set.
	 */
	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	
	/**
	 * @return Returns the expandProperties.
	 */
	public boolean isExpandProperties()
	{
		return expandProperties;
	}

	/**
	 * @param expandProperties The expandProperties to set.
	 */
	public void setExpandProperties(boolean expandProperties)
	{
		this.expandProperties = expandProperties;
	}
}
