/*
 * Writes analysed table sequences to the configured destination: execute creates the directory if
 * absent, throwing IOException on failure, then passes the container to a ConfigFileWriter built
 * from the same parameters.
 */
package com.norsanor.ibo.refint;

import com.norsanor.ibo.refint.io.ConfigFileWriter;

import java.io.File;
import java.io.IOException;

public class RefIntAnalyserWriter {

	private Parameters config;

	/**
	 * Constructor for RefIntAnalyserWriter.
	 */
	public RefIntAnalyserWriter(Parameters newConfig) {
		super();
		this.config = newConfig; 
	}

	public void execute( SeqListCnt cnt) throws Exception {		
				
		File dir =  new File( config.getDestinationPath() );
		// An existing directory is reused as is.
		if (! dir.exists() ) {
			if (!dir.mkdirs())
				throw new IOException( "Could not create destination directory " + dir );
		}
				

		ConfigFileWriter configFileWriter = new ConfigFileWriter(config);
		configFileWriter.writeXMLFile(cnt);
	}

}
