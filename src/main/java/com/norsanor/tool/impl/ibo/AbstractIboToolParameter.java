/*
 * Holds the shared settings of a command-line or GUI tool, including source, destination and class
 * paths, the message level and flags. It also keeps one mutable ConnectionConfig that all
 * connection getters and setters read and write. Path strings are stored whole and split on the
 * platform path separator only when segments are requested. computeMessageLevel links the verbose
 * command-line option to both the context's message filter and this configuration.
 */
package com.norsanor.tool.impl.ibo;

import com.norsanor.cmdline.CommandLine;
import com.norsanor.cmdline.Option;
import com.norsanor.cmdline.VerboseOption;
import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.ExtendedToolConfiguration;
import com.norsanor.tool.MessageTypeFilter;
import com.norsanor.tool.ParameterFactory;
import com.norsanor.tool.ToolConfiguration;
import com.norsanor.tool.ToolContext;

import java.io.File;
import java.util.Properties;
import java.util.StringTokenizer;

abstract public class AbstractIboToolParameter implements ExtendedToolConfiguration {

	private static final boolean DEBUG = false;

	protected static final String PROJECT_ELEMENT_NAME = "ibo-registry";
	protected static final String TOOLSETTINGS_ELEMENT_NAME = "toolsettings";

	/**
	 * Specifies whether or not the user interface non-interactive or not. Start
	 * parameter for a command line tool.
	 */
	public static final String PARAM__START_GUI = "gui";

	public static final String PARAM__START_NOGUI = "nogui";

	public static final String DEFAULT_CONNECTION_NAME = "__internal__";

	/**
	 * option to allow different verbose levels while running the tool
	 */
	protected static final Option OPTION_VERBOSE = new VerboseOption();

	public void store() {
	}

	/**
	 * Gibt an, ob das Tool ueber eine Grafische Oberflaeche angesprochen wird.
	 * 
	 * @return <code>true</code>, wenn die Grafische Oberflaeche verwenden werden
	 *         soll. Ansonsten ist der Rueckgabewert <code>false</code>.
	 */
	public boolean isUsingGUI() {
		return m_bStartGUI;
	}

	/**
	 * Definiert, ob die Grafische Oberflaeche verwenden werden soll.
	 * 
	 * @param start
	 *            <code>true</code>, wenn die Grafische Oberflaeche verwenden
	 *            werden soll, ansonsten <code>false</code>.
	 */
	public void setUseGUI(boolean start) {
		m_bStartGUI = start;
	}

	/**
	 * The GUI is off unless setUseGUI(true) is called.
	 */
	private boolean m_bStartGUI = false;

	private boolean m_timeMeasure;

	private boolean m_stacktrace;

	private boolean useProjctSourcePathSettings;

	public void setStackTrace(boolean stacktrace) {
		m_stacktrace = stacktrace;
	}

	abstract public void checkParameter(ToolContext ctx);

	public boolean isStackTrace() {
		return m_stacktrace;
	}

	public void setTimeMeasure(boolean timeMeasure) {
		m_timeMeasure = timeMeasure;
	}

	public boolean isTimeMeasure() {
		return m_timeMeasure;
	}

	public void setUseProjectSourcePath(boolean isUsingProjctSourcePathSettings) {
		useProjctSourcePathSettings = isUsingProjctSourcePathSettings;
	}

	public boolean isUsingProjectSourcePath() {
		return useProjctSourcePathSettings;
	}

	public abstract ParameterFactory getParameterFactoryInstance();

	protected File[] toPathSegmentsAsFile(String path) {
		String[] pathSegments = toPathSegments(path);
		File[] pathFiles = new File[pathSegments.length];
		for (int i = 0; i < pathSegments.length; i++) {
			pathFiles[i] = new File(pathSegments[i]);
		}
		return pathFiles;
	}

	/**
	 * A null path yields an empty array rather than null, so callers can loop without a check.
	 */
	protected String[] toPathSegments(String path) {
		if (path == null) return new String[0];

		// The separator is File.pathSeparator, for example ':' on Unix, and StringTokenizer drops
		// empty segments, so "a::b" gives the two segments "a" and "b".
		StringTokenizer st = new StringTokenizer(path, File.pathSeparator);
		// countTokens is read before any token is consumed, so it gives exactly the array length
		// the loop fills.
		String[] srcPathTokens = new String[st.countTokens()];

		int i = 0;
		while (st.hasMoreTokens()) {
			srcPathTokens[i] = st.nextToken();
			i++;
		}
		return srcPathTokens;
	}

	private String m_srcPath;

	public void setSourcePath(String srcPath) {
		m_srcPath = srcPath;
	}

	public String getSourcePath() {
		return m_srcPath;
	}

	public File[] getSourcePathSegmentsAsFile() {
		return toPathSegmentsAsFile(m_srcPath);
	}

	public String[] getSourcePathSegments() {
		return toPathSegments(m_srcPath);
	}

	abstract public String getEndOfTimeMeasurementMessage(long elapsedTime);

	abstract public String getEndOfRunningMessage();

	private String m_dstPath;

	public void setDestinationPath(String dstPath) {
		m_dstPath = dstPath;
	}

	public String getDestinationPath() {
		return m_dstPath;
	}
	
	/**
	 * By default the level is error until setMessageLevel or computeMessageLevel changes it.
	 */
	private int m_messageLevel = ToolMessage.ERROR_MESSAGE;
	private String m_classPath;
	private ClassLoader m_classLoader;

	public int getMessageLevel() {
		return m_messageLevel;
	}
	
	public void setMessageLevel(int messageLevel) {
		m_messageLevel = messageLevel;
	}
	
	public final void setClassPath(String classPath) {
		m_classPath = classPath;
	}
	
	public final String getClassPath() {
		return m_classPath;
	}
	
	/**
	 * Uses the same splitting as the source path, so a null class path gives an empty array.
	 */
	public final File[] getClassPathSegmentsAsFile() {
		return toPathSegmentsAsFile(m_classPath);
	}
	
	public final String[] getClassPathSegments() {
		return toPathSegments(m_classPath);
	}
	
	public final ClassLoader getClassLoader() {
		return m_classLoader;
	}
	
	public final void setClassLoader(ClassLoader classLoader) {
		m_classLoader = classLoader;
	}

	protected void computeMessageLevel(ToolContext ctx, CommandLine cmdLine, ToolConfiguration config) {
		// Without the verbose option, neither the context filter nor the stored level is changed.
		if (cmdLine.isSet(OPTION_VERBOSE)) {
			//Übergebenes Verbose-Level anwenden
			//Optionsargument holen
			String msgLevel = (String)cmdLine.getValue(OPTION_VERBOSE);
			//Filter zuweisen
			ctx.setMessageFilter(new MessageTypeFilter(
					mapMessageLevelToInt(msgLevel)));
			// The same mapped level goes to the filter and to the configuration, so the two stay
			// in step.
			config.setMessageLevel(mapMessageLevelToInt(msgLevel));
		}
		
	}

	public static int mapMessageLevelToInt(String messageLevel) {
		// Matching is exact and case-sensitive, and a null argument throws NullPointerException.
		// Any unmatched text, such as "warning", "Info" or "verbose", falls through to
		// WARNING_MESSAGE.
		if (messageLevel.equals("info"))
			return ToolMessage.INFO_MESSAGE;
		else if (messageLevel.equals("hint"))
			return ToolMessage.HINT_MESSAGE;
		else if (messageLevel.equals("error"))
			return ToolMessage.ERROR_MESSAGE;
		else if (messageLevel.equals("debug"))
			return ToolMessage.DEBUG_MESSAGE;
		else if (messageLevel.equals("implizit"))
			return ToolMessage.IMPLICIT_MESSAGE;
		return ToolMessage.WARNING_MESSAGE;		
	}

	/**
	 * Starts as a config named DEFAULT_CONNECTION_NAME, while connectionAliasName stays null until
	 * it is set, even though the config has a name.
	 */
	protected ConnectionConfig cfg=new ConnectionConfig(DEFAULT_CONNECTION_NAME);
	protected String connectionAliasName;
	
	// =========================================
	// SETTER
	// =========================================
	public void setConnectionAliasName(String connectionAliasName) {
		this.connectionAliasName = connectionAliasName;
	}
	
	public void setConnectionConfiguration(ConnectionConfig config) {
		// This replaces the whole config, so values set earlier through the individual connection
		// setters are not carried over, and the alias becomes the new config's name.
		cfg=config;
		setConnectionAliasName(cfg.getName());
	}
	
	/**
	 * Each of these setters writes into whichever cfg is current, so calling them before
	 * setConnectionConfiguration loses their values.
	 */
	public void setConnectionCatalog(String catalog) {
		cfg.setCatalogName(catalog);
	}
	public void setConnectionDriverName(String connectionDriverName) {
		cfg.setDriverClassName(connectionDriverName);
	}
	public void setConnectionPassword(String connectionPassword) {
		cfg.setPassword(connectionPassword);
	}
	public void setConnectionProperties(Properties connectionProperties) {
		cfg.setProperties(connectionProperties);
	}
	public void setConnectionSchema(String schema) {
		cfg.setSchemaName(schema);
	}
	public void setConnectionURL(String connectionURL) {
		cfg.setUrl(connectionURL);
	}
	public void setConnectionUsername(String connectionUsername) {
		cfg.setUserName(connectionUsername);
	}
	public void setConnectionUseSchemaName(boolean value) {
		cfg.setUseSchemaName(value);
	}
	public void setConnectionUseCatalogName(boolean value) {
		cfg.setUseCatalogName(value);
	}
	/**
	 * These entries live in the connection config and are separate from the m_classPath string and
	 * its segments.
	 */
	public void setClassPathEntries(File[] classPathEntries) {
		cfg.setClassPathEntries(classPathEntries);
	}
	public void setShortDescription(String shortDescription) {
		cfg.setShortDescription(shortDescription);
	}
	public void setSupportBaseName(String supportBaseName) {
		cfg.setSupportBaseName(supportBaseName);
	}

	// =========================================
	// GETTER
	// =========================================
	public String getConnectionAliasName() {
		// This can differ from cfg's name if setConnectionAliasName was called after
		// setConnectionConfiguration.
		return connectionAliasName;
	}

	public String getConnectionCatalog() {
		return cfg.getCatalogName();
	}
	
	public ConnectionConfig getConnectionConfiguration() {
		return cfg;
	}

	public String getConnectionDriverName() {
		return cfg.getDriverClassName();
	}
	public String getConnectionPassword() {
		return cfg.getPassword();
	}
	public Properties getConnectionProperties() {
		return cfg.getProperties();
	}
	public String getConnectionSchema() {
		return cfg.getSchemaName();
	}
	public String getConnectionURL() {
		return cfg.getUrl();
	}
	public String getConnectionUsername() {
		return cfg.getUserName();
	}
	public boolean getConnectionUseSchemaName() {
		return cfg.isUseSchemaName();
	}
	public boolean getConnectionUseCatalogName() {
		return cfg.isUseCatalogName();
	}
	public File[] getClassPathEntries() {
		// A null array is replaced in the config itself by an empty one, so this getter can change
		// cfg and callers get an empty array rather than null.
		if (cfg.getClassPathEntries()==null) {
			cfg.setClassPathEntries(new File[0]);
		}
		return cfg.getClassPathEntries();
	}
	public String getShortDescription() {
		return cfg.getShortDescription();
	}
	public String getSupportBaseName() {
		return cfg.getSupportBaseName();
	}

}
