/*
 * Carries the state for checking one persistent class at a time against its JDBC mapping metadata,
 * and sends error, warning and info messages tagged with that class name. init switches to new
 * metadata and clears the cached class and field list, which are otherwise loaded lazily once. The
 * database connection is opened lazily from the Parameters settings through the given class loader
 * and stays open until close. printError throws instead of only reporting when stop-at-first-error
 * is set or the caller forces it.
 */
package com.norsanor.ibo.verifier;

import com.norsanor.ibo.metadata.jdo.JDOFieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.ToolContext;

import java.sql.Connection;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Provides access to the connection and support to force an Exception.
 */
public class TestContext {
	private JDBCClassMappingMetadata m_cmm;
	private JDBCFieldMappingMetadata[] m_jdoFields;
	private Class m_pcClass;
	private RuntimeMetadataProvider m_mp;
	private ClassLoader m_cLoader;
	private ToolContext m_ctx;
	private Parameters m_params;
	private Connection m_con;

	private static final boolean DEBUG = false;

	public TestContext(RuntimeMetadataProvider mp, ClassLoader cLoader,
			ToolContext ctx, Parameters params) {
		m_ctx = ctx;
		m_cLoader = cLoader;
		m_params = params;
		m_mp = mp;
	}

	/**
	 * The connection is created once and reused. The user and password are put into the Properties
	 * object returned by getConnectionProperties. The driver class is loaded from the tool class
	 * loader and asked to connect directly. With no driver name, or when connect returns null, an
	 * error is reported; that throws only under stop-at-first-error, otherwise null is returned
	 * and the next call tries again.
	 */
	public Connection getConnection() {
		if (m_con == null) {
			try {
				Properties p = m_params.getConnectionProperties();

				if (m_params.getConnectionUsername() != null) {
					p.put("user", m_params.getConnectionUsername());
				}
				if (m_params.getConnectionPassword() != null) {
					p.put("password", m_params.getConnectionPassword());
				}
				Driver drv = null;
				String connDriverName = m_params.getConnectionDriverName();
				if (connDriverName != null) {
					drv = (Driver) m_cLoader.loadClass(connDriverName)
							.newInstance();
				}
				if (drv != null) {
					m_con = drv.connect(m_params.getConnectionURL(), p);
				}
				if (m_con == null) {
					printError("Connection to database not established: url="
							+ m_params.getConnectionURL());
				}
			} catch (VerifierException e) {
				// Already reported by printError; rethrown as is.
				throw e;
			} catch (Exception e) {
				// Other failures are reported and then always thrown wrapped, whatever the stop
				// setting.
				printError("Connection to database not established", e);
				throw new VerifierException("Connection to database not established", e);
			}
		}
		return m_con;
	}

	public void close() {
		try {
			if (m_con != null) {
				m_con.close();
			}
		} catch (Exception e) {
			System.err.println("Connection not closed: " + m_con);
		}
		// Cleared even when closing fails, so the next getConnection opens a fresh connection.
		m_con = null;
	}

	public boolean isDBTest() {
		return m_params.isDBTest();
	}

	public Class getPCClass() {
		// With no metadata the name is "unknown", so loading fails and VerifierException is
		// thrown.
		if (m_pcClass == null) {
			try {
				m_pcClass = getToolClassLoader().loadClass(getPCClassName());
			} catch (Exception e) {
				throw new VerifierException("Class could not be loaded: "
						+ getPCClassName(), e);
			}
		}
		return m_pcClass;
	}

	public String getPCClassName() {
		if (m_cmm != null) {
			return m_cmm.getFullClassName();
		} else {
			return "unknown";
		}
	}

	public com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata[] getJDOFields() {
		if (m_jdoFields == null) {
			try {
				List al = new ArrayList();
				// Only PERSISTENT fields are kept, in the order getFieldNames returns; without
				// metadata the resulting NullPointerException is wrapped as VerifierException.
				String[] fieldList = m_cmm.getFieldNames(new JDOFieldPersistenceModifier[] { JDOFieldPersistenceModifier.PERSISTENT });
				for (int i = 0; i < fieldList.length; i++) {
					al.add(m_cmm.getFieldMappingMetadata(fieldList[i]));
				}
				m_jdoFields = (JDBCFieldMappingMetadata[]) al
						.toArray(new JDBCFieldMappingMetadata[0]);
			} catch (VerifierException e) {
				throw e;
			} catch (Exception e) {
				throw new VerifierException("Error while loading field metadata", e);
			}
		}
		return m_jdoFields;
	}

	public JDBCClassMappingMetadata getClassMetadata() {
		return m_cmm;
	}

	/**
	 * Changes the class metadata which continuous to use the same context
	 * 
	 * @param cmm
	 *            the new meta data
	 */
	public void setClassMetadata(JDBCClassMappingMetadata cmm) {
		// Unlike init, this keeps any class and field list already cached for the earlier
		// metadata.
		m_cmm = cmm;
	}

	public void init(JDBCClassMappingMetadata cmm) {
		m_cmm = cmm;
		m_jdoFields = null;
		m_pcClass = null;
	}

	public void printError(String msg) {
		printError(msg, null, false);
	}

	public void printError(String msg, Exception nested) {
		printError(msg, nested, false);
	}

	public void printError(String msg, Exception nested, boolean forceException) {
		// Messages read like "[com.example.Foo] msg"; the exception is built even when only
		// reported so the stack-trace setting can show it.
		VerifierException ge = new VerifierException("[" + getPCClassName() + "] "
				+ msg, nested);
		m_ctx
				.sendMessage(new DefaultToolMessage(ToolMessage.ERROR_MESSAGE, ge,
						m_params.isStackTrace()));
		if (m_params.isStopAtFirstError() || forceException) {
			throw ge;
		}
	}

	public void printWarning(String msg) {
		printWarning(msg, null);
	}

	public void printWarning(String msg, Exception nested) {
		VerifierException ge = new VerifierException("[" + getPCClassName() + "] "
				+ msg, nested);
		m_ctx.sendMessage(new DefaultToolMessage(ToolMessage.WARNING_MESSAGE, ge,
				m_params.isStackTrace()));
	}

	public void printInfo(String msg) {
		m_ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE,
				"[" + getPCClassName() + "] " + msg, m_params.isStackTrace()));
	}

	public void printInfoWithoutClassName(String msg) {
		m_ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, msg,
				m_params.isStackTrace()));
	}

	public ClassLoader getToolClassLoader() {
		return m_cLoader;
	}

	public RuntimeMetadataProvider getMetadataProvider() {
		return m_mp;
	}
}
