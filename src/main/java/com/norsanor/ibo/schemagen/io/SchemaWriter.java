/*
 * Writes arrays of generated SQL statements to fixed-name files (create.sql, update.sql, drop.sql,
 * select.sql) under the destination path from Parameters, and reports progress through the
 * ToolContext. Each public write method follows the same sequence: it skips the work when no
 * destination is set, makes sure the directory exists, announces an overwrite, hands off to a
 * private writeSchema overload and then announces creation. Any failure, directory creation
 * included, is wrapped in a SchemaGeneratorException that names the target file.
 */
package com.norsanor.ibo.schemagen.io;

import com.norsanor.ibo.schemagen.Parameters;
import com.norsanor.ibo.schemagen.SchemaGeneratorException;
import com.norsanor.io.FileUtilities;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.ToolContext;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class SchemaWriter {

	private final static boolean DEBUG = false;

	/**
	 * These file names are appended to the destination path, and each write replaces the earlier
	 * file of that name.
	 */
	private final String CREATE_SCHEMA = "create.sql";

	private final String UPDATE_SCHEMA = "update.sql";

	private final String DROP_SCHEMA = "drop.sql";

	private final String SELECT_SCHEMA = "select.sql";
	
	private Parameters params;

	private ToolContext ctx;

	public SchemaWriter(Parameters params, ToolContext ctx) {
		this.params = params;
		this.ctx = ctx;
	}
	
	/**
	 * Writes the create statements followed by the constraint statements into one file. With the
	 * destination "out" on a Unix system, the target is out/create.sql.
	 */
	public void writeCreateSchema(String create[], String constraints[]) throws SchemaGeneratorException {
		File schemaFile = null;
		try {
			// A null destination makes the call a silent no-op: nothing is written and no message
			// is sent.
			if (params.getDestinationPath() == null) {
				return;
			}
			final String path = params.getDestinationPath() + File.separatorChar + CREATE_SCHEMA;

			// The parent of the built path is the destination directory itself. It is created when
			// it is missing or when that name is not a directory.
			final String tmpStr = new File(path).getParent();
			File tmpDir = new File(tmpStr);
			if (!tmpDir.exists() || !tmpDir.isDirectory()) {
				FileUtilities.makeDirs(tmpStr);
			}
			schemaFile = new File(path);
			// This only informs; the file is still overwritten.
			if (schemaFile.exists() && schemaFile.isFile()) {
				ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "overwrite file "
						+ schemaFile));
			}
			writeSchema(create, constraints, schemaFile);
			ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "file " + schemaFile
					+ " was created!"));
		} 
		catch (Exception ex) {
			// If the failure happens before schemaFile is assigned, for example during directory
			// creation, the message shows null as the file name.
			throw new SchemaGeneratorException("could not write file " + schemaFile, ex);
		}
	}
	
	/**
	 * Follows the same sequence as writeCreateSchema, with a single statement array and select.sql
	 * as the target.
	 */
	public void writeSelectSchema(String select[]) throws SchemaGeneratorException {
		File schemaFile = null;
		try {
			if (params.getDestinationPath() == null) {
				return;
			}
			final String path = params.getDestinationPath() + File.separatorChar + SELECT_SCHEMA;

			final String tmpStr = new File(path).getParent();
			File tmpDir = new File(tmpStr);
			if (!tmpDir.exists() || !tmpDir.isDirectory()) {
				FileUtilities.makeDirs(tmpStr);
			}
			schemaFile = new File(path);
			if (schemaFile.exists() && schemaFile.isFile()) {
				ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "overwrite file "
						+ schemaFile));
			}
			writeSchema(select, schemaFile);
			ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "file " + schemaFile
					+ " was created!"));
		} 
		catch (Exception ex) {
			throw new SchemaGeneratorException("could not write file " + schemaFile, ex);
		}
	}
	
	public void writeDropSchema(String drop[]) throws SchemaGeneratorException {
		File schemaFile = null;
		try {
			if (params.getDestinationPath() == null) {
				return;
			}
			final String path = params.getDestinationPath() + File.separatorChar + DROP_SCHEMA;

			final String tmpStr = new File(path).getParent();
			File tmpDir = new File(tmpStr);
			if (!tmpDir.exists() || !tmpDir.isDirectory()) {
				FileUtilities.makeDirs(tmpStr);
			}
			schemaFile = new File(path);
			if (schemaFile.exists() && schemaFile.isFile()) {
				ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "overwrite file "
						+ schemaFile));
			}
			writeSchema(drop, schemaFile);
			ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "file " + schemaFile
					+ " was created!"));
		} catch (Exception ex) {
			throw new SchemaGeneratorException("could not write file " + schemaFile, ex);
		}
	}
	
	/**
	 * Follows the same sequence, targeting update.sql.
	 */
	public void writeUpdateSchema(String update[]) throws SchemaGeneratorException {
		File schemaFile = null;
		try {
			if (params.getDestinationPath() == null) {
				return;
			}
			final String path = params.getDestinationPath() + File.separatorChar + UPDATE_SCHEMA;
	
			final String tmpStr = new File(path).getParent();
			File tmpDir;
			tmpDir = new File(tmpStr);
			if (!tmpDir.exists() || !tmpDir.isDirectory()) {
				FileUtilities.makeDirs(tmpStr);
			}
			schemaFile = new File(path);
			if (schemaFile.exists() && schemaFile.isFile()) {
				ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "overwrite file "
						+ schemaFile));
			}
			writeSchema(update, schemaFile);
			ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "file " + schemaFile
					+ " was created!"));
		} 
		catch (Exception ex) {
			throw new SchemaGeneratorException("could not write file " + schemaFile, ex);
		}
	}

	/**
	 * FileWriter truncates any existing file. Null entries are skipped, and every other entry
	 * becomes one line.
	 */
	private void writeSchema(String create[], File schemaFile) throws IOException {
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new BufferedWriter(new FileWriter(schemaFile)));
			for (int i = 0; i < create.length; i++) {
				if (create[i] != null) {
					pw.println(create[i]);
				}
			}
			// PrintWriter does not throw on write failures, so after flushing the buffer,
			// checkError is the only way to detect one; a detected error is turned into an
			// IOException.
			pw.flush();
			if (pw.checkError()) {
				throw new IOException("error writing file " + schemaFile);
			}
		} finally {
			// Closing in finally releases the file even when an entry or the error check throws.
			if (pw != null) {
				pw.close();
			}
		}
	}

	private void writeSchema(String create[], String constraints[], File schemaFile) throws IOException {
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new BufferedWriter(new FileWriter(schemaFile)));
			for (int i = 0; i < create.length; i++) {
				if (create[i] != null) {
					pw.println(create[i]);
				}
			}
			// A blank line separates the create statements from the constraint statements.
			pw.println();
			for (int i = 0; i < constraints.length; i++) {
				if (constraints[i] != null) {
					pw.println(constraints[i]);
				}
			}
			pw.flush();
			if (pw.checkError()) {
				throw new IOException("error writing file " + schemaFile);
			}
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
}
