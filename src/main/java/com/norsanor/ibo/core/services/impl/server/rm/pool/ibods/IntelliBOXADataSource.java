package com.norsanor.ibo.core.services.impl.server.rm.pool.ibods;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.JDOUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * XA data source that pools physical JDBC connections.
 * The configuration for this class must be supplied by an <code>IntelliBOPoolConfiguration</code>
 * instance:
 * <ul>
 * 	<li>the pool is filled up to <I>minimumSize</I> on demand.</li>
 * 	<li>if no connection is available, the pool is increased by at most <I>increaseSize</I>
 *	connections, as long as fewer than <I>maximumSize</I> connections are in use.</li>
 * 	<li>a background thread shrinks the pool by up to <I>shrinkSize</I> unused connections,
 *	unless the shrink frequency is -1.</li>
 * 	<li>connections can be tested with the configured test statement when they are acquired
 *	from or returned to the pool.</li>
 * </ul>
 */
public class IntelliBOXADataSource implements XADataSource, Serializable, Referenceable, ObjectFactory {

	private static final long serialVersionUID = -3896882523480011127L;

	/**
	 * Helper class for shrinking the pool...
	 */
	private static class ShrinkHelper extends Thread {
		private static final int WAIT=0;
		private static final int SHRINK=1;
		private static final int CLOSED=2;
		private final IntelliBOXADataSource owner;
		/**
		 * Read and written only while holding the data source monitor.
		 */
		private int currentState;
		private int minAvailableConnections;
		/**
		 * Used as the monitor for all state changes and the wait/notify between the pool and the
		 * helper.
		 */
		private IntelliBOXADataSource iboXADataSource;
		
		public ShrinkHelper(IntelliBOXADataSource owner, IntelliBOXADataSource dataSource) {
			this.owner=owner;
			currentState=WAIT;
			iboXADataSource=dataSource;
		}
		
		public void run() {
			// The helper holds the data source monitor for its whole life and gives it up only
			// inside wait(). Pool methods synchronized on the data source therefore run only while
			// the helper waits, and shrink() and getConnectionsToShrink() run under that same
			// monitor.
			synchronized (iboXADataSource) {
				if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC", this+" started");
				while ( currentState != CLOSED) {
					try {
						switch ( currentState ) {
							case WAIT:
								if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC", this+" currentState=WAIT");
								if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC", this+" waiting for events.");
								iboXADataSource.wait();
								break;
							case SHRINK:
								if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC", this+" currentState=SHRINK");
								int connectionsToShrink=owner.getConnectionsToShrink();
								if ( connectionsToShrink <= 0 ) {
									currentState=WAIT;
									break;
								}
								// Starts a low-water mark for the available connections in this
								// shrink window. connectionAquiredFromPool() lowers it, so at the
								// end of the window it holds the fewest idle connections seen.
								minAvailableConnections=owner.getAvailableSize();
								
								// wait for the shrink frequency (in ms) or until another event arrives
								long timeout=owner.config.getShrinkFrequency();
								// A frequency of 0 (or any value up to 0 other than -1) skips the
								// wait, so the pool is shrunk at once. A frequency of -1 never
								// reaches this point, because getConnectionsToShrink() returns 0
								// for it.
								if (timeout > 0) {
									if ( D.debugIBO_RM_JDBC )
										D.debug("IBO.RM.JDBC",this+" waiting for events or shrink timeout ("+timeout+"ms).");
									iboXADataSource.wait(timeout);
								}
								
								// if we're still shrinking and the number of available connections never
								// dropped below the number to shrink, then we close some connections
								if ( currentState == SHRINK ) {
									// Shrinks only if at least connectionsToShrink connections
									// stayed idle for the whole window. Example: shrinking by 3
									// was wanted, but acquisitions dropped the available count to
									// 2, so nothing is closed this round.
									if ( minAvailableConnections < connectionsToShrink ) {
										if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC", 
											"not shrinking the pool at this moment: " +
											"wanted to shrink by "+connectionsToShrink+" connections, but the pool meanwhile only contained "+
											minAvailableConnections+" available connections");
									}
									else {
										owner.shrink(connectionsToShrink);
									}
								}
								// The state stays SHRINK after a shrink, so the next pass
								// recomputes and shrinks again after another window. The pool
								// keeps stepping down by at most shrinkSize per window until
								// nothing is left to shrink, then the helper returns to WAIT.
								break;
							case CLOSED:
								if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC", this+" currentState=CLOSED");
								break;
						}
					} catch (InterruptedException ex) {
					}
					
				}				
			}
			if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC", this+" finished");
		}
		
		public void connectionAquiredFromPool() {
			synchronized (iboXADataSource) {
				if (currentState == SHRINK) {
					int currentAvailableConnections=owner.getAvailableSize();
					if (minAvailableConnections > currentAvailableConnections) minAvailableConnections=currentAvailableConnections;
				}
			}		
		}
		
		/**
		 * Only a return seen in WAIT starts a shrink window. Returns during a running window do
		 * not wake the timed wait.
		 */
		public void connectionReturnedToPool() {
			synchronized (iboXADataSource) {
				if (currentState == WAIT) {
					if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC", this+" got event: connectionReturnedToPool");
					currentState=SHRINK;				
					iboXADataSource.notify();
				}
			}		
		}
		
		/**
		 * Notifies in every state, so the helper also wakes from a timed wait in SHRINK and leaves
		 * the loop.
		 */
		public void poolClosed() {
			synchronized (iboXADataSource) {				
				if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC", this+" got event: poolClosed");
				currentState=CLOSED;				
				iboXADataSource.notify();
			}		
		}
	}
	

	private LinkedList availableConnections=new LinkedList();
	private boolean closed=false;
	private IntelliBOPoolConfiguration config=null;
	/**
	 * passed to each IntelliBOXAConnection created by this data source.
	 */
	private boolean connectionClose=true;
	/**
	 * passed to each IntelliBOXAConnection created by this data source.
	 */
	private boolean connectionCommit=true;
	private boolean connectionRollback=true;
	private boolean connectionRollbackPriorPool=true;
	/**
	 * transaction isolation level set at each new physical connection.
	 * If it is -1, <i>Connection.setTransactionIsolation</i> is not called.
	 */
	private int connectionTransactionIsolationLevel=-1;
	/**
	 * Transient fields are not serialized. The driver is recreated on demand, and the helper is
	 * started again on first use.
	 */
	private transient ClassLoader classLoader;
	private transient Driver driver;
	/**
	 * class name of the JDBC driver for this XADataSource. The driver is instantiated
	 * with the class loader of this data source.
	 */
	private String driverName;	
	private transient ShrinkHelper shrinkHelper=null;

	private transient PrintWriter logWriter=null;
	/**
	 * properties passed to the JDBC driver when a physical connection is opened,
	 * including the user and password.
	 */
	private Properties properties=new Properties();
	/**
	 * url passed to the JDBC driver. 
	 * @see java.sql.Driver#connect(java.lang.String, java.util.Properties)
	 */
	private String url; 
	private Set usedConnections=new HashSet();
	/**
	 * counts the acquisitions until the next connection test.
	 * To activate connection testing, set the <i>config.testOnAquireFrequency</i>
	 * to a value > 0. If a connection fails the test, getXAConnection() tries the
	 * next one.
	 */
	private int testOnAquireCounter=0;
	/**
	 * counts the returns until the next connection test.
	 * To activate connection testing, set the <i>config.testOnReturnFrequency</i>
	 * to a value > 0. If a connection fails the test, it is closed and not put back
	 * into the pool.
	 */
	private int testOnReturnCounter=0;

	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> creates an unconfigured data source.
	 */
	public IntelliBOXADataSource() {
		if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC", this+": <init>");
	}

	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> constructor to create an IntelliBOXADataSource 
	 * instance with the supplied paremeters.
	 * @param _driverName class name of the JDBC driver, instantiated with the given class loader.
	 * @param url url passed to the JDBC driver.
	 * @param user this parameter overwrites the user property in the properties parameter, 
	 * if it is not <code>null</code>.
	 * @param password this parameter overwrites the password property in the properties 
	 * parameter, if it is not <code>null</code>.
	 * @param props these properties are passed to the JDBC driver. No parsing is done.
	 * @param connectionTransactionIsolationLevel isolation level for new connections, -1 to keep the driver's default
	 * @param classLoader class loader used to instantiate the driver
	 * @param connectionCommit ignored if <code>null</code>
	 * @param connectionRollback ignored if <code>null</code>
	 * @param connectionClose ignored if <code>null</code>
	 * @param connectionRollbackPriorPool ignored if <code>null</code>
	 * @throws Exception if the driver name or url is null or the driver could not be instantiated.
	 */
	public IntelliBOXADataSource(
		String _driverName,
		String url,
		String user,
		String password,
		Properties props,
		int connectionTransactionIsolationLevel,
		ClassLoader classLoader,
		Boolean connectionCommit,
		Boolean connectionRollback,
		Boolean connectionClose,
		Boolean connectionRollbackPriorPool)
		throws Exception {
		
		// Both operands are evaluated, since | does not short-circuit. That has no effect here
		// because the operands only compare.
		if (_driverName==null | url==null) throw new Exception("IntelliBOXADataSource.<init>: _driverName or url must not be null.");
		if (props==null) props=new Properties();
		this.url=url;
		// The caller's Properties object itself receives user and password and becomes the driver
		// properties. A null props is replaced by an empty one.
		if (user != null) props.put("user", user);
		if (password != null) props.put("password", password);
		this.connectionTransactionIsolationLevel=connectionTransactionIsolationLevel;
		this.properties = props;
		// Each null Boolean keeps the field's default of true.
		if (connectionCommit != null) this.connectionCommit = connectionCommit.booleanValue();
		if (connectionClose != null) this.connectionClose = connectionClose.booleanValue();
		if (connectionRollback != null) this.connectionRollback = connectionRollback.booleanValue();
		if (connectionRollbackPriorPool != null) this.connectionRollbackPriorPool = connectionRollbackPriorPool.booleanValue();
		this.classLoader = classLoader;
		this.driverName = _driverName;
		this.driver = (Driver)JDOUtilities.newInstance(this.classLoader, null, _driverName);
	}

	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> get the shrink helper instance, starting it on first use.
	 * @return the shrink helper instance
	 */
	private ShrinkHelper getShrinkHelper() {
		if (shrinkHelper == null) {
			shrinkHelper = new ShrinkHelper(this,this);
			// A daemon thread, so a pool that is never closed does not keep the JVM alive.
			shrinkHelper.setDaemon(true);
			shrinkHelper.start();
		}
		return shrinkHelper;
	}

	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> instantiates the driver for this XADataSource, if a driver name is set.
	 */
	private void checkDriverExists() {
		if (driverName != null) {
			try {
				driver = (Driver)JDOUtilities.newInstance(this.classLoader, null, driverName);
			} catch (Exception ex) {
				if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC","XADataSource.checkDriverExists failed",ex);
				throw new RuntimeException("Unable to instantiate driver " + driverName);
			}
		}
	}

	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> check if closed
	 * @throws a runtime exception if the data source was closed before.
	 */
	private void checkIfClosed() {
		// Guards almost every public method, so a closed data source cannot be configured or used
		// again.
		if (closed) throw ExceptionManager.createRuntimeException("IBO.RM.JDBC", "[IBO#1031]", "IntelliBOXADataSource");
	}

	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> close all pooled connections!
	 */
	public synchronized void close() {
		// If the helper was never started, this starts it only to close it. It finishes as soon as
		// it gets the monitor, because the state is already CLOSED.
		getShrinkHelper().poolClosed();

		if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC","XADataSource.close: Closing handler");
		List allConnections = new ArrayList();

		if (usedConnections != null)
			allConnections.addAll(usedConnections);

		if (availableConnections != null)
			allConnections.addAll(availableConnections);

		// Used connections are closed as well, so connections still handed out stop working after
		// close(). Failures on single connections are ignored so the rest are still closed.
		for (Iterator it = allConnections.iterator(); it.hasNext();) {
			try {
				IntelliBOXAConnection con = (IntelliBOXAConnection) it.next();
				con.physicallyCloseConnection();
			} catch (Exception ignored) {
			}
		}
        
		if (usedConnections != null)
			usedConnections.clear();

		if (availableConnections != null)
			availableConnections.clear();

		// Set last. From here on, checkIfClosed() makes most public methods throw, while the size
		// getters keep working.
		closed = true;
	}

	/**
	 * internal method to check the pool for whether it makes sense to shrink
	 * it. It returns the size of the pool, by that it should be reduced
	 * @return number of connections to shrink, i.e. this method returns
	 * >0 if it is sure that the pool should be reduced.<br>
	 * This method does not removed any connections from the pool.
	 * It returns 0 if the pool should not be shrinked.
	 */
	private int getConnectionsToShrink() {
		
		if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC",
		"checking whether it is possible to shrink the pool: "+
		"available connections="+availableConnections.size()+", "+
		"used connections="+usedConnections.size()+" (total="+getTotalSize()+"), "+
		"shrink size="+config.getShrinkSize()+", "+
		"shrink frequency="+config.getShrinkFrequency()+", "+
		"initial size="+config.getMinimumSize());
		
		int connectionsToShrink=0;
		// Example: 6 available and 4 used (total 10), minimum 3, shrinkSize 5. 10-3=7 is capped to
		// 5 by shrinkSize and stays 5 because 6 are available.
		if (config.getShrinkFrequency() != -1) {
			if (availableConnections.size() > 0) {
				connectionsToShrink=getTotalSize()-config.getMinimumSize();
				if (connectionsToShrink > config.getShrinkSize()) connectionsToShrink=config.getShrinkSize();
				if (connectionsToShrink > availableConnections.size()) connectionsToShrink=availableConnections.size();
			}
		}
		if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC","the pool could be shrinked by "+connectionsToShrink+" connections");

		return connectionsToShrink;
	}
	/**
	 * internal helper method to physically shrink the pool.
	 * It does not double check whether such action is necessary!
	 * It only removes available connections, not used ones.
	 * @param connectionsToShrink number of connections to shrink
	 */
	private void shrink(int connectionsToShrink) {
		if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC","pool will be shrinked by "+connectionsToShrink+" connections.");
		for (int i=0; i < connectionsToShrink; i++) {
			// Both acquisition and shrinking take from the head of the list, and returned
			// connections are appended at the tail.
			IntelliBOXAConnection con=(IntelliBOXAConnection)availableConnections.removeFirst();
			con.physicallyCloseConnection();
		}
		if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC","finished shrinking.");
		if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC",dumpString());
	}

	public synchronized String dumpString() {
		checkIfClosed();
		StringBuffer result=new StringBuffer();
		result.append(getClass().getName()+" pool information"+"\n");
		result.append("\tconnections total: "+getTotalSize()+"\n");
		result.append("\tused connections: "+usedConnections.size()+"\n");
		result.append("\tavailable connections: "+availableConnections.size());
		return result.toString();
	}

	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> internal method to open a physical connection to the database.
	 * @return an SQL connection
	 * @throws SQLException if the connection could not be established.
	 */
	protected Connection createConnection() throws SQLException {
		
		Connection con=null;
		try {
			// Driver is transient, so it is instantiated again from driverName when it is missing,
			// for example after deserialization.
			if (driver == null) {
				checkDriverExists();
			}
			con=driver.connect(url,properties);
			// By the JDBC Driver contract, connect() returns null when the driver does not accept
			// the url, so this is turned into an exception.
			if ( con==null ) {
				// the password is masked so it does not end up in logs
				Properties shownProperties=(Properties)properties.clone();
				if (shownProperties.get("password") != null) shownProperties.put("password", "****");
				throw new SQLException("Connection not established for url="+url+"; properties="+shownProperties);
			}
			// -1 keeps the driver's default isolation level.
			if (connectionTransactionIsolationLevel != -1) {
				try {
					con.setTransactionIsolation(connectionTransactionIsolationLevel);
				} catch (SQLException isolationEx) {
					try {con.close();} catch (SQLException ignored) {}
					throw isolationEx;
				}
			}		
			if ( D.publicLogIBO_RM_JDBC ) D.info("IBO.RM.JDBC","connection (open) con="+con);
			return con;
		} catch (SQLException ex) {
			if ( D.debugIBO_RM_JDBC )	D.debug("IBO.RM.JDBC", "Error while physically create connection", ex);
			throw ex;
		}
	}

	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> 
	 * @return the driver's class name
	 */
	public String getDriverName() {
		return driverName;
	}
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> implements {@link javax.sql.CommonDataSource#getLoginTimeout()}. 
	 * @return always 0, a login timeout is not supported.
	 */
	public int getLoginTimeout() throws SQLException {
		checkIfClosed();
		return 0;
	}
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> implements {@link javax.sql.CommonDataSource#getLogWriter()}. 
	 * @return log writer
	 * @see #setLogWriter(java.io.PrintWriter)
	 */
	public PrintWriter getLogWriter() throws SQLException {
		checkIfClosed();
		return logWriter;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return driver.getParentLogger();
	}
	/**
	 * <i>com.norsanor.ibo.core.services.impl.server.rm.pool.ibods</i> 
	 * Creates a new data source from a reference created by {@link #getReference()}.
	 * @return the new data source, or <code>null</code> if <code>obj</code> is no reference.
	 */
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
		checkIfClosed();
		if (obj instanceof Reference) {
			// Expects the StringRefAddr named iboDSProp written by getReference(), holding a
			// Properties text with keys prefixed by this class name.
			StringRefAddr addr=(StringRefAddr)((Reference)obj).get("iboDSProp");
			ByteArrayInputStream inputStream=new ByteArrayInputStream(((String)addr.getContent()).getBytes());
			Properties props=new Properties();
			props.load(inputStream);
			IntelliBOXADataSource result = new IntelliBOXADataSource();

			String driverNameProp = (String)props.get(IntelliBOXADataSource.class.getName()+".driverName");
			if (driverNameProp != null) result.setDriverName(driverNameProp);

			String urlProp = (String)props.get(IntelliBOXADataSource.class.getName()+".url");
			if (urlProp != null) result.setUrl(urlProp);

			String userProp = (String)props.get(IntelliBOXADataSource.class.getName()+".user");
			if (userProp != null) result.setUser(userProp);

			String passwordProp = (String)props.get(IntelliBOXADataSource.class.getName()+".password");
			if (passwordProp != null) result.setPassword(passwordProp);

			String closeProp = (String)props.get(IntelliBOXADataSource.class.getName()+".connectionClose");
			if (closeProp != null) result.setConnectionClose(closeProp.equalsIgnoreCase("true"));

			String commitProp = (String)props.get(IntelliBOXADataSource.class.getName()+".connectionCommit");
			if (commitProp != null) result.setConnectionCommit(commitProp.equalsIgnoreCase("true"));

			String rollbackProp = (String)props.get(IntelliBOXADataSource.class.getName()+".connectionRollback");
			if (rollbackProp != null) result.setConnectionRollback(rollbackProp.equalsIgnoreCase("true"));

			String rollbackPriorPoolProp = (String)props.get(IntelliBOXADataSource.class.getName()+".connectionRollbackPriorPool");
			if (rollbackPriorPoolProp != null) result.setConnectionRollbackPriorPool(rollbackPriorPoolProp.equalsIgnoreCase("true"));

			IntelliBOPoolConfiguration config = new IntelliBOPoolConfiguration();

			String increaseSizeProp = (String) props.get(IntelliBOXADataSource.class.getName()+".increaseSize");
			// Number values must parse as integers, or the Integer constructor throws
			// NumberFormatException out of this method.
			if (increaseSizeProp != null) config.setIncreaseSize(new Integer(increaseSizeProp));

			String minimumSizeProp = (String) props.get(IntelliBOXADataSource.class.getName()+".minimumSize");
			if (minimumSizeProp != null) config.setMinimumSize(new Integer(minimumSizeProp));

			String loginDelayProp = (String) props.get(IntelliBOXADataSource.class.getName()+".loginDelay");
			if (loginDelayProp != null) config.setLoginDelay(new Integer(loginDelayProp));

			String maximumSizeProp = (String) props.get(IntelliBOXADataSource.class.getName()+".maximumSize");
			if (maximumSizeProp != null) config.setMaximumSize(new Integer(maximumSizeProp));

			String shrinkSizeProp = (String) props.get(IntelliBOXADataSource.class.getName()+".shrinkSize");
			if (shrinkSizeProp != null) config.setShrinkSize(new Integer(shrinkSizeProp));

			String shrinkDelayProp = (String) props.get(IntelliBOXADataSource.class.getName()+".shrinkDelay");
			// The key shrinkDelay carries the shrink frequency, the same key getReference()
			// writes.
			if (shrinkDelayProp != null) config.setShrinkFrequency(new Integer(shrinkDelayProp));

			// The settings in the reference are copied into a fresh default configuration, so
			// anything not listed here keeps its default.
			result.setPoolConfiguration(config);

			return result;
		}
		else {
			return null;
		}
	}

	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i>
	 * @return the password for this data source
	 */
	public String getPassword() {
		checkIfClosed();
		return (String) properties.get("password");
	}

	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i>
	 * @return the pool configuration of this data source.
	 * @see #setPoolConfiguration(IntelliBOPoolConfiguration)
	 */
	public final IntelliBOPoolConfiguration getPoolConfiguration() {
		checkIfClosed();
		return config;
	}

	/**
	 * <i>com.norsanor.ibo.core.services.impl.server.rm.pool.ibods</i> 
	 * Retrieves a reference to this factory.
	 * This reference can be bound to a Java naming service.
	 * Configurations applied at the data source are transfered to a new data source upon deserialization.
	 */
	public Reference getReference() throws NamingException {
       
		checkIfClosed();
		try {

			Properties props=new Properties();
			
			// Entries are written only for values set, and the reading side leaves missing ones at
			// their defaults.
			if (driverName != null) props.put(IntelliBOXADataSource.class.getName() + ".driverName", driverName);
			if (url != null) props.put(IntelliBOXADataSource.class.getName()+".url", url);
			if (properties != null) {
				if (properties.get("user") != null) props.put(IntelliBOXADataSource.class.getName()+".user", properties.get("user"));
				if (properties.get("password") != null) props.put(IntelliBOXADataSource.class.getName()+".password", properties.get("password"));
			}
			props.put(IntelliBOXADataSource.class.getName()+".connectionClose", connectionClose ? "true" : "false");
			props.put(IntelliBOXADataSource.class.getName()+".connectionCommit", connectionCommit ? "true" : "false");
			props.put(IntelliBOXADataSource.class.getName()+".connectionRollback", connectionRollback ? "true" : "false");
			props.put(IntelliBOXADataSource.class.getName()+".connectionRollbackPriorPool", connectionRollbackPriorPool ? "true" : "false");
			// Requires a pool configuration; a null config makes this throw, and the exception is
			// turned into the NamingException below.
			props.put(IntelliBOXADataSource.class.getName()+".increaseSize", config.getIncreaseSize()+"");
			props.put(IntelliBOXADataSource.class.getName()+".minimumSize", config.getMinimumSize()+"");
			props.put(IntelliBOXADataSource.class.getName()+".loginDelay", config.getLoginDelay()+"");
			props.put(IntelliBOXADataSource.class.getName()+".maximumSize", config.getMaximumSize()+"");
			props.put(IntelliBOXADataSource.class.getName()+".shrinkSize", config.getShrinkSize()+"");
			props.put(IntelliBOXADataSource.class.getName()+".shrinkDelay", config.getShrinkFrequency()+"");

			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			props.store(bos,"intelliBO properties");
			// This class is named as its own factory, so naming services call getObjectInstance()
			// on an instance of it to rebuild the data source.
			return new Reference(IntelliBOXADataSource.class.getName(),
				new StringRefAddr("iboDSProp",bos.toString()),
				IntelliBOXADataSource.class.getName(),null);
			
		} catch (Exception ex) {
			ex.printStackTrace();
           throw new NamingException("Failed to enlist properties in Context, reason: "+ ex.getMessage());
		}        
	}

	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i>
	 * The url is not interpreted at the data source, it is passed to the JDBC driver.
	 * @return the JDBC url
	 */
	public String getUrl() {
		checkIfClosed();
		return url;
	}
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i>
	 * @return the user name for this data source
	 */
	public String getUser() {
		checkIfClosed();
		return (String) properties.get("user");
	}
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> idem to 
	 * <code>iboXADataSource.getXAConnection(null, null);</code>
	 * @return an XA connection from this data source
	 */
	public XAConnection getXAConnection() throws SQLException {
		checkIfClosed();
		return getXAConnection(null, null);
	}
	/**
	 * <i>com.norsanor.ibo.core.services.impl.server.rm.pool.ibods</i>
	 * Takes a connection from the pool. The pool is filled up to its minimum size
	 * and increased if no connection is available. If testing on acquire is activated,
	 * connections that fail the test are skipped.
	 * @return a pooled connection from this data source
	 * @throws SQLException if no healthy connection could be acquired or the pool cannot be increased.
	 */
	public synchronized XAConnection getXAConnection(String user, String password) throws SQLException {
		checkIfClosed();
		IntelliBOXAConnection result = null;

		// Each pass uses up one pooled connection, and one that fails testOnAquire() is already
		// physically closed and dropped. Tries are therefore limited to every currently available
		// connection plus one. Example: 2 available gives 3 tries.
		int maxTries=availableConnections.size()+1;
		do {
			--maxTries;
			if (maxTries < 0) throw new SQLException("could not aquire at least one healthy connection. giving up...");
				
			// do we need to initialize?
			int currentSize = getTotalSize();
			if (currentSize < config.getMinimumSize()) {
				if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC","getXAConnection: inreasing pool from "+currentSize+" to "+config.getMinimumSize()+" connections.");
				// New connections are created while the monitor is held, including the loginDelay
				// sleeps. Other callers and the shrink helper block until this returns.
				availableConnections.addAll(
					createConnections(
						config.getMinimumSize() - currentSize,
						config.getLoginDelay(),
						config.isSynchronizeJdbcDriver(),
						user,
						password));
			}
	
			if (availableConnections.size() == 0) {
				if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC","getXAConnection: no pooled connections available");
				// Example: maximum 10, used 8, increaseSize 5 gives 2 new connections. With 10 or
				// more used the request fails.
				int diff = config.getMaximumSize() - usedConnections.size();
				if (diff <= 0) {
					throw new SQLException("Could not re-use connection or increase pool, so failed to open connection");
				}
				int newElements=diff>config.getIncreaseSize()?config.getIncreaseSize():diff;
				availableConnections.addAll(
					createConnections(
						newElements,
						config.getLoginDelay(),
						config.isSynchronizeJdbcDriver(),
						user,
						password));
				if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC","getXAConnection: Pool increased by "+newElements);
				if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC",this.dumpString());
			}
	
			result = (IntelliBOXAConnection) availableConnections.removeFirst();
		} while (testOnAquire(result) == false);

		// A connection counts as used only after it passed the test, so a failed one never enters
		// usedConnections.
		usedConnections.add(result);
		if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC","getXAConnection: Re-using connection; result="+result);
		
		// Lowers the helper's low-water mark if a shrink window is running.
		getShrinkHelper().connectionAquiredFromPool();
		
		return result;
	}

	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> private function to create a set of 
	 * n database connections within this data source.
	 * @param size the number of connections to create
	 * @param waitTime the time in ms to wait before each physical connection is created.
	 * @param synchronizeJdbcCalls if true, each connection is wrapped in a SynchronizedJDBCConnectionWrapper.
	 * @param user not used
	 * @param password not used
	 * @return the created connections
	 * @throws SQLException if a connection could not be created. Connections created before are closed.
	 */
	private Collection createConnections(
		int size,
		int waitTime,
		boolean synchronizeJdbcCalls,
		String user,
		String password)
		throws SQLException {
		
		if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC","XADataSource.createConnections size="+size);
		IntelliBOXAConnection[] result = new IntelliBOXAConnection[size];

		try {

			for (int i = 0; i < size; i++) {
				// Sleeps before every connection, including the first. Interrupts are ignored and
				// the batch continues.
				if (waitTime > 0) {
					try {
						Thread.sleep(waitTime);
					} catch (InterruptedException ignored) {
					}
				}
				Connection con;
				con = createConnection();
				// With synchronizeJdbcCalls the wrapped connection is what IntelliBOXAConnection
				// holds.
				if (synchronizeJdbcCalls) {
					con=new SynchronizedJDBCConnectionWrapper(con);
				}
				result[i] = new IntelliBOXAConnection(con, this, connectionCommit, connectionClose, connectionRollback, connectionRollbackPriorPool);
			}

		} catch (SQLException ex) {
			// On failure the connections created so far are closed, so a failed batch adds nothing
			// to the pool.
			for (int i = 0; i < size; i++) {
				if (result[i] != null) {
					try {
						result[i].con.physicallyCloseConnection();
					} catch (Exception ignored) {
					}
				}
			}

			throw ex;
		}
        
		// The fixed-size list is only passed to addAll() by the callers.
		return Arrays.asList(result);
	}
	
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i>
	 * @return the connectionClose flag passed to new connections
	 */
	public boolean isConnectionClose() {
		checkIfClosed();
		return connectionClose;
	}
	
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i>
	 * @return the connectionCommit flag passed to new connections
	 */
	public boolean isConnectionCommit() {
		checkIfClosed();
		return connectionCommit;
	}
	
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i>
	 * @return the connectionRollback flag passed to new connections
	 */
	public boolean isConnectionRollback() {
		checkIfClosed();
		return connectionRollback;
	}
	
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i>
	 * @return the connectionRollbackPriorPool flag passed to new connections
	 */
	public boolean isConnectionRollbackPriorPool() {
		checkIfClosed();
		return connectionRollbackPriorPool;
	}
	
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i>
	 * @return the number of available connections in the pool
	 */
	public int getAvailableSize() {
		return availableConnections.size();
	}

	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i>
	 * @return the number of used connections
	 */
	public int getUsedSize() {
		return usedConnections.size();
	}
	
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i>
	 * @return the number of used and available connections
	 */
	public int getTotalSize() {
		return usedConnections.size()+availableConnections.size();
	}
	
	/**
	 * <i>com.norsanor.ibo.core.services.impl.server.rm.pool.ibods</i> Put Connection back to the pool.
	 * If testing on return is activated and the connection fails the test, it is not put back.
	 * @param con IntelliBOXAConnection
	 */
	final synchronized void putConnectionBackToPool(IntelliBOXAConnection con) {
		if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC",
			"XADataSource.putConnectionBackToPool: connection "+con.con+
			" from wrapper "+con+" is put back into pool");
		// Removed from the used set before the test. A connection that fails is closed by
		// testConnection() and is in neither collection, which lowers the total.
		usedConnections.remove(con);
		if (testOnReturn(con)) {
			availableConnections.add(con);
			// Only a connection actually put back can start a shrink window.
			getShrinkHelper().connectionReturnedToPool();
		}
	}
  
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i>
	 * configure the connection pool.
	 * @param connectionClose flag passed to connections created afterwards.
	 */
	public void setConnectionClose(boolean connectionClose) {
		checkIfClosed();
		this.connectionClose=connectionClose;
	}
	
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> 
	 * configure the connection pool.
	 * @param connectionCommit flag passed to connections created afterwards.
	 */
	public void setConnectionCommit(boolean connectionCommit) {
		checkIfClosed();
		this.connectionCommit=connectionCommit;
	}
	
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> 
	 * configure the connection pool.
	 * @param connectionRollback flag passed to connections created afterwards.
	 */
	public void setConnectionRollback(boolean connectionRollback) {
		checkIfClosed();
		this.connectionRollback=connectionRollback;
	}
	
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i>
	 * configure the connection pool.
	 * @param connectionRollbackPriorPool flag passed to connections created afterwards.
	 */
	public void setConnectionRollbackPriorPool(boolean connectionRollbackPriorPool) {
		checkIfClosed();
		this.connectionRollbackPriorPool=connectionRollbackPriorPool;
	}
	
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> sets the driver's class name and instantiates the driver.
	 */
	public void setDriverName(String driverName) {
		checkIfClosed();
		this.driverName = driverName;
		// Instantiates the driver right away, so a wrong class name fails here with a
		// RuntimeException rather than at the first connection.
		checkDriverExists();
	}
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> implements {@link javax.sql.CommonDataSource#setLoginTimeout(int)}. 
	 * nop implementation!
	 */
	public void setLoginTimeout(int seconds) throws SQLException {
		checkIfClosed();
		// not supported...
	}
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> implements {@link javax.sql.CommonDataSource#setLogWriter(java.io.PrintWriter)}.
	 * @see #getLogWriter()
	 */
	public void setLogWriter(PrintWriter writer) throws SQLException {
		checkIfClosed();
		logWriter=writer;
	}
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> sets the <i>password</i> property passed to the JDBC driver.
	 * @param password password to be set for the data source.
	 */
	public void setPassword(String password) {
		checkIfClosed();
		properties.put("password", password);
	}
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> 
	 * changes the pool configuration.
	 * @param config the config; <code>null</code> sets a default configuration
	 * @see #getPoolConfiguration()
	 */
	public final void setPoolConfiguration(IntelliBOPoolConfiguration config) {
		checkIfClosed();
		// A null configuration falls back to a default configuration, so config is never null
		// after this call.
		if (config == null) config = new IntelliBOPoolConfiguration();
		this.config = config;
		if ( D.debugIBO_RM_JDBC ) D.debug("IBO.RM.JDBC","XADataSource.setPoolConfiguration: Pool configuration has changed");
	}
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> sets the url passed to the JDBC driver.
	 */
	public void setUrl(String url) {
		checkIfClosed();
		this.url = url;
	}
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> sets the <i>user</i> property passed to the JDBC driver.
	 * @param user user to be set for the data source
	 */
	public void setUser(String user) {
		checkIfClosed();
		properties.put("user", user);
	}
	
	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i> 
	 * tests a connection taken from the pool every <i>testOnAquireFrequency</i> acquisitions.
	 * @return true if the connection was not tested or the test succeeded.
	 */
	private boolean testOnAquire(IntelliBOXAConnection xaConn) {
		boolean result=true;
		if (config.getTestOnAquireFrequency()>0) {
			// Tests the first acquisition and then every N-th. Example: frequency 3 tests the 1st,
			// 4th and 7th acquisition.
			if (testOnAquireCounter == 0 ) {
				testOnAquireCounter = config.getTestOnAquireFrequency();
				result=testConnection(xaConn);
			}
			if (result == false) {
				// After a failure the counter is 0 again, so the next connection, the retry in
				// getXAConnection(), is tested too.
				testOnAquireCounter = 0;
			}
			else
				testOnAquireCounter--;
		}
		return result;
	}

	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i>
	 * tests a connection returned to the pool every <i>testOnReturnFrequency</i> returns.
	 * @return true if the connection was not tested or the test succeeded.
	 */
	private boolean testOnReturn(IntelliBOXAConnection xaConn) {
		boolean result=true;
		if (config.getTestOnReturnFrequency()>0) {
			// Same schedule as on acquire. After a failed test, the next return is tested as well.
			if (testOnReturnCounter == 0 ) {
				testOnReturnCounter = config.getTestOnReturnFrequency();
				result=testConnection(xaConn);
			}
			if (result == false) {
				testOnReturnCounter = 0;
			}
			else
				testOnReturnCounter--;
		}
		return result;
	}

	/**
	 * <i>com.norsanor.ibo.rm.jdbc</i>
	 * executes the configured test statement; a connection failing the test is physically closed.
	 * @return true if connection works well with the database server.
	 */
	private boolean testConnection(IntelliBOXAConnection xaConn) {

		String queryString=config.getTestStatement();
		boolean result=true;

		// Without a test statement every connection passes, so testing only logs a warning.
		if (queryString==null || queryString.length()==0) {
			if ( D.publicLogIBO_RM_JDBC ) 
				D.warn("IBO.RM.JDBC","connection testing is activated but no test statement is given.");
		}
		else {
			Statement stmt=null;
			try {
				Connection con=xaConn.getConnection();
				stmt=con.createStatement();
				stmt.execute(queryString);	
			}
			catch (SQLException e) {
				if ( D.publicLogIBO_RM_JDBC ) D.warn("IBO.RM.JDBC","an exception was caught while checking connection",e);
				result=false;
			}
			finally {
				if (stmt != null) try {stmt.close();} catch(SQLException e) {
					if ( D.publicLogIBO_RM_JDBC ) D.warn("IBO.RM.JDBC","cannot close statement");}
				// A connection failing the test is closed here. The callers rely on this and just
				// drop it.
				if (result == false)
					try {xaConn.physicallyCloseConnection();} catch(Exception e) {
						if ( D.publicLogIBO_RM_JDBC ) D.warn("IBO.RM.JDBC","cannot close connection");}
			}
		}
		return result;
	}
    
}
