package com.norsanor.ibo.refint;

import com.norsanor.ibo.core.services.impl.server.datastore.jdbcrefint.RefIntTableDescription;
import com.norsanor.ibo.refint.config.RefIntAnalyserConfiguration;
import com.norsanor.license.Edition;
import com.norsanor.license.LicenseManager;
import com.norsanor.license.LicenseManagerFactory;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.Tool;
import com.norsanor.tool.ToolConfiguration;
import com.norsanor.tool.ToolContext;
import com.norsanor.util.ClassLoaderFactory;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.event.ChangeListener;

public class RefIntAnalyser
implements Tool {

	/**
	 * Describes one foreign key edge between two table indices. hashCode uses only the primary key
	 * index, which stays consistent with equals because equal containers share it.
	 */
	private class ForeignKeyMappingContainer {
		private Integer fkTableIdx;
		private Integer pkTableIdx;
		private boolean used = false;

		/**
		 * Constructor for ForeignKeyMappingContainer.
		 */
		public ForeignKeyMappingContainer(int newPkTableIdx, int newFkTableIdx) {
			pkTableIdx = new Integer(newPkTableIdx);
			fkTableIdx = new Integer(newFkTableIdx);
		}	

		public ForeignKeyMappingContainer(Integer newPkTableIdx, Integer newFkTableIdx) {
			pkTableIdx = newPkTableIdx;
			fkTableIdx = newFkTableIdx;
		}

		/**
		 * Overrides Object.
		 * @see java.lang.Object#equals(Object).
		 */
		public boolean equals(Object obj) 
		{ 
			if (obj == null) { 
				return false;
			}

			if (obj instanceof RefIntAnalyser.ForeignKeyMappingContainer) {
				ForeignKeyMappingContainer that = (ForeignKeyMappingContainer) obj;
				return pkTableIdx.equals(that.pkTableIdx) && fkTableIdx.equals(that.fkTableIdx);
			}

			return false;
		}

		/**
		 * Method getFkIdx.
		 * @return Integer
		 */
		public Integer getFkIdx() {
			return fkTableIdx;
		}

		/**
		 * Method getPkIdx.
		 * @return Integer
		 */
		public Integer getPkIdx() {
			return pkTableIdx;
		}

		/**
		 * Method hashCode.
		 * @return int
		 */
		public int hashCode() {
			return pkTableIdx.hashCode();
		}

		/**
		 * Method isUsed.
		 * @return boolean
		 */
		public boolean isUsed() {
			return used;
		}

		/**
		 * Method setUsed.
		 * @param b
		 */
		public void setUsed(boolean b) {
			used = b;
		}
		
		
	}

	/**
	 * identity holds the ranking state: 1 = unranked, 2 = source in the current round, 0 = ranked
	 * and removed. Integer.MIN_VALUE in rang means no rank has been assigned.
	 */
	private class TableRelation {
		private int identity;

		private List predecessors = new ArrayList();

		private int rang;
		
		/**
		 * Constructor for TableRelation.
		 */
		public TableRelation() {
			super();
			identity = 1;
			rang = Integer.MIN_VALUE;
			predecessors = new ArrayList();
		}

		
	}

	public static final String TOOL_NAME = "refint";

	private static final boolean DEBUG = false;

	/**
	 * Creates a RefIntAnalyserConfiguration Object with given connection and storing information.
	 * @param params Parameters object provides all information needed to connect the database and for storing the information aquired
	 * @return RefIntAnalyserConfiguration 
	 */
	public static RefIntAnalyserConfiguration createConfiguration(Parameters params) {
		return new RefIntAnalyserConfiguration(params);
	}

	/**
	 * Creates a RefIntAnalyserConfiguration Object with given connection- and storage properties.
	 * @param url database connection url
	 * @param drivername name of the databae driver class 
	 * @param username username used to connect the database
	 * @param password password used to connect the database
	 * @param catalog catalog in the database to investigate. If you set this parameter to null all catalogs will be investigated
	 * @param schema schema in the database to investigate. If you set this parameter to null all schemas will be investigated 
	 * @param destinationPath the path we will write/read our configuration files
	 * @return RefIntAnalyserConfiguration
	 */
	public static RefIntAnalyserConfiguration createConfiguration(String url, String drivername, String username,
			String password, String catalog, String schema, String destinationPath) {

		return new RefIntAnalyserConfiguration(url, drivername, username, password, catalog, schema, destinationPath);
	}

	/**
	 * Creates a RefIntAnalyserConfiguration Object with given connection- and storage properties.
	 * @param url database connection url
	 * @param drivername name of the databae driver class 
	 * @param username username used to connect the database
	 * @param password password used to connect the database
	 * @param catalog catalog in the database to investigate. If you set this parameter to null all catalogs will be investigated
	 * @param schema schema in the database to investigate. If you set this parameter to null all schemas will be investigated 
	 * @param destinationPath the path we will write/read our configuration files
	 * @param useCatalog this flag is used to switch wether we will use the catalog information to qualify the table to be scanned
	 * @param useSchema this flag is used to switch wether we will use the schema information to qualify the table to be scanned
	 * @return RefIntAnalyserConfiguration
	 */
	public static RefIntAnalyserConfiguration createConfiguration(String url, String drivername, String username,
			String password, String catalog, String schema, String destinationPath,
			boolean useCatalog, boolean useSchema) {
		return new RefIntAnalyserConfiguration(url, drivername,username,
				password,catalog,schema,destinationPath,
				useCatalog,useSchema);
	}

	/**
	 * Creates a RefIntAnalyserConfiguration Object with given connection- and storage properties.
	 * @param url database connection url
	 * @param drivername name of the databae driver class 
	 * @param username username used to connect the database
	 * @param password password used to connect the database
	 * @param catalog catalog in the database to investigate. If you set this parameter to null all catalogs will be investigated
	 * @param schema schema in the database to investigate. If you set this parameter to null all schemas will be investigated 
	 * @param dest the path we will write/read our configuration files
	 * @param connectionProperties the connection properties
	 * @param classPath the classpath addition
	 * @param useCatalog this flag is used to switch wether we will use the catalog information to qualify the table to be scanned
	 * @param useSchema this flag is used to switch wether we will use the schema information to qualify the table to be scanned
	 * @return RefIntAnalyserConfiguration
	 */
	public static RefIntAnalyserConfiguration createConfiguration(String url, String drivername, String username,
			String password, String catalog, String schema, String dest,
			Properties connectionProperties, String classPath,
			boolean useCatalog, boolean useSchema) {
		return new RefIntAnalyserConfiguration(url, drivername,username,password,
				catalog,schema,dest,connectionProperties,classPath,
				useCatalog,useSchema);
	}

	/**
	 * Method sendDebugMessage.
	 * @param ctx
	 * @param msg
	 */
	public static void sendDebugMessage(ToolContext ctx, String msg) {
		ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, msg
				));
	}

	/**
	 * Method sendErrorMessage.
	 * @param ctx
	 * @param msg
	 */
	public static void sendErrorMessage(ToolContext ctx, String msg) {
		sendErrorMessage(ctx, msg, null,false);
	}

	/**
	 * Method sendErrorMessage.
	 * @param ctx
	 * @param msg
	 * @param nested
	 */
	public static void sendErrorMessage(ToolContext ctx, String msg, Exception nested) {
		sendErrorMessage(ctx, msg, nested,false);
	}

	/**
	 * Method sendErrorMessage.
	 * @param ctx
	 * @param msg
	 * @param nested
	 * @param forceException
	 */
	public static void sendErrorMessage(ToolContext ctx, String msg, Exception nested, boolean forceException) {
		RefIntAnalyserException ex =new RefIntAnalyserException(msg, nested);
		ctx.sendMessage(new DefaultToolMessage(ToolMessage.ERROR_MESSAGE, ex
				));
		if (forceException) {
			throw ex;
		}
	}

	/**
	 * Method sendInfoMessage.
	 * @param ctx
	 * @param msg
	 */
	public static void sendInfoMessage(ToolContext ctx, String msg) {
		ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, msg
				));
	}

	/**
	 * Method sendMessage.
	 * @param ctx
	 * @param msg
	 */
	public static void sendMessage(ToolContext ctx, String msg) {
		ctx.sendMessage(new DefaultToolMessage(ToolMessage.IMPLICIT_MESSAGE, msg
				));
	}

	/**
	 * Method sendWarningMessage.
	 * @param ctx
	 * @param msg
	 */
	public static void sendWarningMessage(ToolContext ctx, String msg) {
		sendWarningMessage(ctx, msg, null,false);
	}

	/**
	 * Method sendWarningMessage.
	 * @param ctx
	 * @param msg
	 * @param ex
	 */
	public static void sendWarningMessage(ToolContext ctx, String msg, Exception ex) {
		sendWarningMessage(ctx, msg, ex,false);
	}

	/**
	 * Method sendWarningMessage.
	 * @param ctx
	 * @param msg
	 * @param nested
	 * @param forceException
	 */
	public static void sendWarningMessage(ToolContext ctx, String msg, Exception nested, boolean forceException) {
		RefIntAnalyserException ex =new RefIntAnalyserException(msg, nested);
		ctx.sendMessage(new DefaultToolMessage(ToolMessage.WARNING_MESSAGE, ex
				));
		if (forceException) throw ex;
	}

	private Connection con = null;

	private Parameters config;

	private ToolContext m_ctx;

	private List cycleList = new ArrayList();

	private List fkRelationMappingList = new ArrayList();

	private HashSet fkRelations = new HashSet();

	private List fkRelationTableIndex = new ArrayList();

	private List insertSequenceList = new ArrayList();

	private List problemList = new ArrayList();

	private List tableRelationList = new ArrayList();

	private String catalog;

	/**
	 * Constructor for RefIntAnalyser.
	 */
	public RefIntAnalyser() {
		super();
	}

	/**
	 * Analyse the table relations provided by {@link #analyseDB()}
	 * 
	 */
	private void analyse() throws Exception {
		// mapping refTable <--> index
		buildRelationTableIndexAndMapping();
		showIndexTable();
		// buildTableRelationList
		buildTableRelationList();
		showTableRelationList();
		// calculate Range for RelationTableList
		boolean okay = determineRanges();
		showTableRelationList();
		// buildInsertSequence
		buildInsertSequenceList();

		if (!okay) {
			sendWarningMessage(
				m_ctx,
				"The following tables caused problems by cyclical referential integrity constraints.");
			sendWarningMessage(
			    m_ctx,
			    "For further details please read our manual chapter RefIntAnalyzer");
			showProblemList();
		} else {
			sendInfoMessage(m_ctx, "no problems were detected.");
		}

	}

	/**
	 * Clears the relation set and collects foreign key relations. If the driver rejects a cross
	 * reference query with null table names, it falls back to a per table scan. Relations
	 * collected before the failure stay in the set.
	 */
	private void analyseDB() throws Exception {
		sendInfoMessage(m_ctx, "investigating all tables of foreign key relations");
		fkRelations.clear();

		try {
			analysesCrossReferences();
		} catch (Exception ex) {
			// fall back to scanning every table
			analysesAllTables();
		}
	}

	/*
	 * Scans the exported keys of every table, for drivers without cross reference support
	 */
	private void analysesAllTables() throws Exception {
		ResultSet rs = null;
		try {			
			DatabaseMetaData dbmd = getConnection().getMetaData();			
			rs = dbmd.getTables(catalog, config.getSchema(), "%",new String[] { "TABLE" });
			while (rs.next()) {
				String pktable_cat = rs.getString("TABLE_CAT");
				String pktable_schema = rs.getString("TABLE_SCHEM");
				String pktable_name = rs.getString("TABLE_NAME");

				analysesExportedKeys(pktable_cat, pktable_schema, pktable_name);
			}
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ex) {
				// ignore it
			}
		}
	}

	/*
	 * Baseline DatabaseMetaData implementation
	 */
	private void analysesCrossReferences() throws Exception {

		ResultSet rs = null;
		try {
			DatabaseMetaData dbmd = getConnection().getMetaData(); 
			rs = dbmd.getCrossReference(catalog,
					config.getSchema(), null, catalog,
					config.getSchema(),null);
			// The cross reference rows only supply primary key table names. The relations
			// themselves are read through getExportedKeys.
			while (rs.next()) {
				String pktable_cat = rs.getString("PKTABLE_CAT");
				String pktable_schema = rs.getString("PKTABLE_SCHEM");
				String pktable_name = rs.getString("PKTABLE_NAME");

				analysesExportedKeys(pktable_cat, pktable_schema, pktable_name);
			}
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ex) {
				// ignore it
			}
		}
	}

	private void analysesExportedKeys(String _catalog, String _schema,
	        String _table) throws Exception {
		ResultSet rs = null;
		try {
			DatabaseMetaData dbmd = getConnection().getMetaData();
			rs = dbmd.getExportedKeys(_catalog, _schema, _table);

			while (rs.next()) {
				// info: look for java.sql.DatabaseMetaData.Method
				// getExportedKeys(String, String, String)
				String PKTABLE_CAT = rs.getString(1);
				// Columns 1 to 8 follow the fixed result column order of
				// DatabaseMetaData.getExportedKeys.
				String PKTABLE_SCHEM = rs.getString(2);
				String PKTABLE_NAME = rs.getString(3);
				String PKCOLUMN_NAME = rs.getString(4);
				String FKTABLE_CAT = rs.getString(5);
				String FKTABLE_SCHEM = rs.getString(6);
				String FKTABLE_NAME = rs.getString(7);
				String FKCOLUMN_NAME = rs.getString(8);

				// add relation to relationlist
				RefIntForeignKeyRelation fkRel = new RefIntForeignKeyRelation(
				        PKTABLE_CAT, PKTABLE_SCHEM, PKTABLE_NAME, PKCOLUMN_NAME,
				        FKTABLE_CAT, FKTABLE_SCHEM, FKTABLE_NAME, FKCOLUMN_NAME);

				// info: duplicates will be filtered out by the fkRelations
				// HashSet
				fkRelations.add(fkRel);
			}
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ex) {
				// Unlike the two table scans, a failed close here is reported as a warning.
				sendWarningMessage(m_ctx, ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Lists table indices by ascending rank. Within one rank they are in index order. Unranked
	 * tables are left out, and if every table is unranked max_rang stays -1 and the list is empty.
	 */
	private void buildInsertSequenceList() {
		int max_rang = -1;

		// determine highest range/rang
		for (int i = 0; i < tableRelationList.size(); ++i) {
			TableRelation tr = (TableRelation) tableRelationList.get(i);
			if (tr.rang > max_rang) {
				max_rang = tr.rang;
			}
		}

		// add InsertSequence
		for (int i = 0; i <= max_rang; ++i) {
			for (int j = 0; j < tableRelationList.size(); ++j) {
				TableRelation tr2 = (TableRelation) tableRelationList.get(j);
				if (tr2.rang == i) {
					// j is valid as an index into fkRelationTableIndex because
					// buildTableRelationList adds exactly one entry per index, in the same order.
					insertSequenceList.add(new Integer(j));
				}
			}
		}
	}

	private void buildRelationTableIndexAndMapping() {

		/*
		 * processing all tables, determine relations for each tablename
		 */
		for (Iterator iter = this.fkRelations.iterator(); iter.hasNext();) {
			// object to table relation
			Object obj = iter.next();

			if (obj != null) {
				if (obj instanceof RefIntForeignKeyRelation) {
					RefIntForeignKeyRelation relation = (RefIntForeignKeyRelation) obj;

					// get primary and foreign key table name
					RefIntTableDescription pkRefIntTD = relation
					        .getPkRefIntTableDescription();
					RefIntTableDescription fkRefIntTD = relation
					        .getFkRefIntTableDescription();

					// add table index to overall list
					if (!fkRelationTableIndex.contains(pkRefIntTD)) {
						fkRelationTableIndex.add(pkRefIntTD);
					}
					if (!fkRelationTableIndex.contains(fkRefIntTD)) {
						fkRelationTableIndex.add(fkRefIntTD);
					}

					// store a container object containing the informations
					// about the relation
					ForeignKeyMappingContainer fkMC = new ForeignKeyMappingContainer(
					        fkRelationTableIndex.indexOf(pkRefIntTD),
					        fkRelationTableIndex.indexOf(fkRefIntTD));

					// check if boss references are been referred
					if (fkRelationTableIndex.indexOf(pkRefIntTD) == fkRelationTableIndex
					        .indexOf(fkRefIntTD)) {
						/*
						 * boss reference:
						 * PKTABLE=FKTABLE=fkRelationTableIndex(idx)
						 */
						problemList.add(new Integer(fkRelationTableIndex.indexOf(pkRefIntTD)));
						
						StringBuffer buffer = new StringBuffer();
						if (pkRefIntTD.getCatalogName() != null && pkRefIntTD.getCatalogName().length() > 0) {
							buffer.append(pkRefIntTD.getCatalogName() + ".");
						}
						if (pkRefIntTD.getSchemaName() != null && pkRefIntTD.getSchemaName().length() > 0) {
							buffer.append(pkRefIntTD.getSchemaName() + ".");
						}
						buffer.append(pkRefIntTD.getTableName());
						
						sendWarningMessage(
						    m_ctx,
						    "Table "
						            + buffer.toString()
						            + " references itself. Boss references may cause problems, if the entries will not be inserted in the right order.");
					} else {
						fkRelationMappingList.add(fkMC);
					}

					//just for debugging
					sendDebugMessage(m_ctx, pkRefIntTD + ":" + fkMC.getPkIdx()
					        + " <--> " + fkRefIntTD + ":" + fkMC.getFkIdx());
				}
			}
		}
	}

	/**
	 * Creates one TableRelation per indexed table. Its predecessors are the indices of the primary
	 * key tables it references, which must be inserted first.
	 */
	private void buildTableRelationList() {
		// build relation list
		for (int i = 0; i < fkRelationTableIndex.size(); ++i) {

			// build relationships to tables in the tablelist;
			// predecessors are tables on which the table is depending - table
			// must be inserted after the table on which
			// this table relies
			TableRelation tr = new TableRelation();
			tr.identity = 1;
			tr.rang = Integer.MIN_VALUE;
			tableRelationList.add(tr);

			// searching predecessors: look for entry in fkMapperList where
			// FKIdx==currentIdx
			for (int k = 0; k < fkRelationMappingList.size(); ++k) {
				ForeignKeyMappingContainer fkMC = (ForeignKeyMappingContainer) fkRelationMappingList
				        .get(k);
				if (fkMC.getFkIdx().intValue() == i) {

					// there are relations to the tables on which my
					// objects depend; append relation
					tr.predecessors.add(fkMC.getPkIdx());
				}
			}
			// end: searching predecessors
		}
	}

	private final void checkLicense() {
		try {
			LicenseManagerFactory lmf = new LicenseManagerFactory();
			LicenseManager lm = lmf.getLicenseManager();
			lm.validate("ibo.refint", Edition.TYPE_ENTERPRISE);
			
		} catch(Throwable ex ) {
			throw new RuntimeException( "License not valid. Please contact sales@vendor.example [" + ex.getMessage() + "]" );
		}
	}

	/**
	 * close database connection.
	 */
	public void closeConnection() {
		try {
			if (con!=null)
				con.close();
		} catch (Exception e) {
			System.err.println("Connection not closed: " + con);
		}

		// Cleared even if close failed, so the next getConnection opens a fresh connection.
		con = null;
	}

	/**
	 * Creates a ClassLoader instance which is able to load Classes from the configured class path
	 */
	private ClassLoader createClassLoader() {
		Parameters params = this.config;
		List al = new ArrayList();
		al.addAll( Arrays.asList(params.getClassPathSegmentsAsFile()));
		al.addAll(Arrays.asList(params.getClassPathEntries()));
		return ClassLoaderFactory
				.createURLClassLoader(
					m_ctx.getClassLoader(),
					(File[]) al.toArray( new File[]{}));
	}

	/**
	 * Assigns each table a rank by repeatedly taking tables with no remaining predecessors. Rank 0
	 * tables reference nothing, and rank n tables reference only tables of lower rank. Example: if
	 * B references A and C references B, then A gets 0, B gets 1 and C gets 2. Tables in a cycle
	 * never lose all predecessors and keep Integer.MIN_VALUE. Returns false if any table is left
	 * unranked or a self-reference was recorded earlier.
	 */
	private boolean determineRanges() {
		int rangIdx = 0;
		boolean sources = true;

		// reset state of all relations
		for (int i = 0; i < tableRelationList.size(); ++i) {
			TableRelation tr = (TableRelation) tableRelationList.get(i);
			tr.identity = 1;
			tr.rang = Integer.MIN_VALUE;
		}

		while (sources) {
			sources = false;

			// search for all occurrences of relations which have no
			// predecessors
			for (int i = 0; i < tableRelationList.size(); ++i) {
				TableRelation tr = (TableRelation) tableRelationList.get(i);
				// identity 1 means not yet ranked. All sources of this round are marked 2 before
				// any removal, so a table freed by this round's removals gets the next rank, not
				// the current one.
				if (tr.identity > 0 && tr.predecessors.isEmpty()) {
					// tr has no predecessors
					sources = true;
					tr.identity = 2;
					tr.rang = rangIdx;
				}
			}
			++rangIdx;

			// remove the sources found above from the predecessors of all
			// relations
			if (sources) {
				for (int i = 0; i < tableRelationList.size(); ++i) {
					TableRelation tr = (TableRelation) tableRelationList.get(i);
					if (tr.identity == 2) {
						// SRC-Node with range=rangIdx and whose idx==i
						tr.identity = 0;
						Integer idx = new Integer(i);
						// search for appearance of idx in all relations and
						// remove it
						for (int k = 0; k < tableRelationList.size(); ++k) {
							TableRelation tr2 = (TableRelation) tableRelationList.get(k);
							if (tr2.predecessors.contains(idx)) {
								// Predecessor lists are consumed here. The reset loop above
								// restores identity and rang but not predecessors, so the lists
								// have to be rebuilt before ranking again.
								tr2.predecessors.remove(idx);
							}
						}
					}
				}
			}

		}

		// scanning for cyclic relations
		boolean okay = true;
		for (int i = 0; i < tableRelationList.size(); ++i) {
			TableRelation tr = (TableRelation) tableRelationList.get(i);
			if (tr.rang == Integer.MIN_VALUE) {
				okay = false;
				problemList.add(new Integer(i));
			}
		}

		// problemList may already hold self-referencing tables from
		// buildRelationTableIndexAndMapping, so a self-reference alone also makes the result not
		// okay.
		if (!okay || problemList.size() != 0) {
			// View cyclic references
			viewList(problemList);
			// The same list object is stored, so later additions to problemList also show up in
			// cycleList.
			cycleList.add(problemList);
			okay = false;
		}

		return okay;
	}

	/**
	 * Resets all result lists so the same instance can run again. It creates the destination
	 * directory before connecting, so a bad path fails before any database work. The connection is
	 * always closed, whether or not the run succeeds.
	 */
	private void execute() throws Exception {
		
		sendInfoMessage(m_ctx, "execute " + getIdentifyingToolName());
			
		// clear list
		fkRelationTableIndex = new ArrayList();
		fkRelationMappingList = new ArrayList();
		insertSequenceList = new ArrayList();
		cycleList = new ArrayList();
		problemList = new ArrayList();

		fkRelations = new HashSet();
		tableRelationList = new ArrayList();

		File dir =  new File( config.getDestinationPath() );
		if (! dir.exists() ) {
			if (!dir.mkdirs()) {
				throw new IOException( "Could not create destination directory: " + dir );
			}
		}

		try {

			sendInfoMessage(m_ctx, "connecting to database...");
			getConnection();
			sendInfoMessage(m_ctx, "connection established");

			sendInfoMessage(m_ctx,
			                "analysing referenced integrity dependencies...");
			try {
				if (catalog != null) {
					sendInfoMessage(m_ctx, "analyse catalog: " + catalog);
				} else {
					sendInfoMessage(m_ctx, "analyse all catalogs");
				}
				if (config.getSchema() != null) {
					sendInfoMessage(m_ctx, "analyse schema: " + config.getSchema());
				} else {
					sendInfoMessage(m_ctx, "analyse all schemas");
				}
				sendInfoMessage(m_ctx, "start analysing database");
				analyseDB();
				sendInfoMessage(m_ctx, "finished analysing database");
			} catch (Exception ex) {
				sendErrorMessage(m_ctx,
				                "Could not analyse database metadata for foreign key relation detection!");
				sendErrorMessage(m_ctx,
				                "Please check if your database driver provides information about referential integrity");
				throw ex;
			}

			analyse();
			writeConfigFile(); 
		
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				sendInfoMessage(m_ctx, "closing connection...");
				closeConnection();
				sendInfoMessage(m_ctx, "Connection closed");
			} catch (Exception ex) {
				sendErrorMessage(m_ctx, "could not close connection!");
			}

		}
	}

	/**
	 * Returns an JDBCConnection object to work with
	 * @return Connection JDBCConnection to the specified database
	 */
	public Connection getConnection() {
		Parameters params = this.config;
		if (con == null) {

			try {
				Properties p = params.getConnectionProperties();

				if (params.getConnectionUsername() != null)
					p.put("user", params.getConnectionUsername());

				if (params.getConnectionPassword() != null)
					p.put("password", params.getConnectionPassword());

				Driver drv = null;

				drv = (Driver) cLoader.loadClass(
				    params.getConnectionDriverName()).newInstance();

				con = drv.connect(params.getConnectionURL(), p);

				if (con == null) {
					throw new RefIntAnalyserException(
					        "Connection to database not established: url="
					                + params.getConnectionURL(),
					        new NullPointerException());
				}

			} catch (RefIntAnalyserException raex) {
				// Rethrown unchanged so it is not wrapped a second time by the generic handler
				// below.
				throw raex;
			} catch (Exception e) {

				throw new RefIntAnalyserException(
				        "Connection to database not established.", e);
			}

		}
		return con;
	}

	/**
	 * Returns the toolname.
	 * @return String
	 */
	public String getIdentifyingToolName() {
		return "RefIntAnalyzer";
	}

	/**
	 * Maps a list of table indices to their table descriptions, in the given order or reversed.
	 * @return List
	 */
	private List getSequenceList(List idxSequenceList, boolean ascending) {
		List seqList = new ArrayList(idxSequenceList.size());

		if (ascending) {
			for (int i = 0; i < idxSequenceList.size(); i++) {
				int idx = ((Integer) idxSequenceList.get(i)).intValue();
				RefIntTableDescription refIntTableDescription = 
					(RefIntTableDescription) fkRelationTableIndex.get(idx);
				seqList.add(refIntTableDescription);
			}
		}else {
			// Descending order is used for deletes, so referencing tables come before the tables
			// they reference.
			for (int i = idxSequenceList.size()-1; i >=0; i--) {
				int idx = ((Integer) idxSequenceList.get(i)).intValue();
				RefIntTableDescription refIntTableDescription = 
					(RefIntTableDescription) fkRelationTableIndex.get(idx);
				seqList.add(refIntTableDescription);
			}
		}

		return seqList;
	}
	/**
	 * Returns the toolClassLoader.
	 * @return ClassLoader
	 */
	public ClassLoader getToolClassLoader() {
		return cLoader;
	}

	private ClassLoader cLoader;	
	
	/**
	 * Main.
	 */
	public void run() {
		
		// Called outside the try, so a license failure is thrown without an error message being
		// sent to the context.
		checkLicense();
		
		try {
			config.checkParameter(m_ctx);

			execute();
		} catch (Exception e) {
			sendErrorMessage(
				m_ctx,
				"Execution error: [" + e.getClass().getName() + "] " + e.getMessage(),
				e, false);
			// The original exception is not attached as a cause. It reaches the caller only
			// through the error message sent above.
			throw new RuntimeException("RefIntAnalyzer process has failed." );
		} 
	}

	public void setToolContext(ToolContext ctx) {
		m_ctx = ctx;
	}

	private void showIndexTable() {
	}

	/**
	 * Prints each problem table as a numbered, qualified name and omits empty catalog or schema
	 * parts. Example: schema APP with no catalog gives "1. APP.ORDERS".
	 */
	private void showProblemList() {
		sendWarningMessage(m_ctx, "Tables:");

		for (int i = 0; i < problemList.size(); i++) {
			StringBuffer buffer = new StringBuffer();

			buffer.append((i + 1) + ". ");

			int idx = ((Integer) problemList.get(i)).intValue();

			RefIntTableDescription refIntTableDescription = (RefIntTableDescription) fkRelationTableIndex.get(idx);
			
			if (refIntTableDescription.getCatalogName() != null && refIntTableDescription.getCatalogName().length() > 0) {
				buffer.append(refIntTableDescription.getCatalogName() + ".");
			}
			
			if (refIntTableDescription.getSchemaName() != null && refIntTableDescription.getSchemaName().length() > 0) {
				buffer.append(refIntTableDescription.getSchemaName() + ".");
			}
			buffer.append(refIntTableDescription.getTableName());

			sendWarningMessage(m_ctx, buffer.toString());
		}
	}

	private void showTableRelationList() {
	}

	private void viewList(List list) {
	}

	/**
	 * Insert and update use ascending rank and delete uses descending rank. Each stored problem
	 * list is written as its own cycle list.
	 */
	private void writeConfigFile() throws Exception {
		try {
			RefIntAnalyserWriter writer = new RefIntAnalyserWriter(config);
			
			SeqListCnt cnt = new SeqListCnt();
			
			List seqList = getSequenceList(insertSequenceList,true);
			cnt.setInsertSequenceList(seqList);
			// Updates use the same list instance as inserts.
			cnt.setUpdateSequenceList(seqList);
			cnt.setDeleteSequenceList(this.getSequenceList(insertSequenceList,false));
			
			List realCycleList = new ArrayList();
			for (int i=0;i<cycleList.size();i++) {
				realCycleList.add(getSequenceList((List) cycleList.get(i),true));
			}
			
			cnt.setCycleSequenceList(realCycleList);
			
			writer.execute(cnt);

		} catch (Exception ex) {
			sendErrorMessage(m_ctx, "Could not write configfile");
			throw ex;
		}
	}
	/**
	 * @see com.norsanor.tool.Tool#getConfiguration()
	 */
	public ToolConfiguration getConfiguration() {
		// No getter for the ConfigObject this tool is running with
		return null;
	}
	/**
	 * @see com.norsanor.tool.Tool#setConfiguration(ToolConfiguration)
	 */
	public void setConfiguration(ToolConfiguration toolConfiguration) {
	
		// Any ToolConfiguration that is not a Parameters fails here with ClassCastException. The
		// catalog and the class loader are fixed at this point for later runs.
		this.config = (Parameters) toolConfiguration;
		this.catalog = this.config.getCatalog();
		this.cLoader = createClassLoader();
	}
	
	/**
	 * @see com.norsanor.tool.Tool#createParameterObject()
	 */
	public ToolConfiguration createParameterObject() {
		throw new UnsupportedOperationException("not implemented yet");
	}
	/**
	 * @see com.norsanor.tool.Tool#performAction(String)
	 */
	public boolean performAction(String actionCommand) {
		throw new UnsupportedOperationException("not implemented yet");
	}
	
	

	/**
	 * @see com.norsanor.tool.Tool#performActionAndInformChangeListener(String, ChangeListener)
	 */
	public boolean performActionAndInformChangeListener(String actionCommand, ChangeListener changeListener) {
		throw new UnsupportedOperationException("not implemented yet");
	}
	
	

	
	/**
	 * @see com.norsanor.tool.Tool#getToolContext()
	 */
	public ToolContext getToolContext() {
		return m_ctx;
	}
}
