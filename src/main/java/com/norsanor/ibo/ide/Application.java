/*
 * Runs the IDE's main window, its set of open project editors with at most one active editor, and
 * the saved desktop configuration. initUserInterface must run first, because createMainWindow is
 * the only place mainFrame is set and most public methods call into it; disposeUserInterface
 * writes the window geometry back to the configuration and then clears the frame. Editors flow
 * through addEditor, setActiveEditor and closeEditor, and each change is reported to registered
 * ApplicationListeners. processCommandLine can then open project files given on the command line.
 */
package com.norsanor.ibo.ide;

import com.norsanor.cmdline.CommandLine;
import com.norsanor.cmdline.DefaultCommandLineHelp;
import com.norsanor.cmdline.ParameterOption;
import com.norsanor.cmdline.SimpleOption;
import com.norsanor.cmdline.SwitchOption;
import com.norsanor.ibo.ide.editor.IBOProjectEditor;
import com.norsanor.ibo.ide.editor.ProjectEditor;
import com.norsanor.ibo.ide.gui.MainFrame;
import com.norsanor.ibo.ide.project.IBOProject;
import com.norsanor.ibo.ide.provider.project.IboIdeProjectServiceProvider;
import com.norsanor.logging.LogHelper;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.project.IboProject;
import com.norsanor.provider.runtime.RuntimeInformationProvider;
import com.norsanor.provider.ui.LookAndFeelProvider;
import com.norsanor.tool.Project;
import com.norsanor.ui.logging.io.LoggingOutputStream;
import com.norsanor.ui.logging.swing.ScrollableTextAreaAppender;
import com.norsanor.util.Strings;
import com.norsanor.util.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.OnlyOnceErrorHandler;

/**
 * Implements ApplicationSupport by delegating window work to mainFrame and keeping editor
 * bookkeeping here.
 */
public class Application  implements ApplicationSupport {
	
	private static final String HELP_OPTION_NAME = "help";
	
	private static final String DEBUG_OPTION_NAME = "debug";
	
	private static final String SOURCE_FILES_OPTION_NAME = "s";
	
	/**
	 * Listeners are stored under the ApplicationListener.class key, and the fire methods read them
	 * back with that same key.
	 */
	private EventListenerList eventListeners = new EventListenerList();
	
	/**
	 * Holds ProjectEditor instances in the order they were added; closeEditor relies on this order
	 * when it picks index 0 as the next active editor.
	 */
	private List editors = new ArrayList();
	
	/**
	 * Holds either null or an element of editors, because setActiveEditor rejects any other value.
	 */
	private ProjectEditor activeEditor;
	
	/**
	 * When true, initUserInterface leaves the default locale and the Swing look and feel
	 * untouched.
	 */
	private boolean embedded;
	
	private MainFrame mainFrame;
	
	private ApplicationConfiguration configuration;
	
	/**
	 * Only the configuration is created here; the window does not exist until initUserInterface
	 * runs.
	 */
	Application(boolean embeddedParam) {
		this.embedded = embeddedParam;
		configuration = new ApplicationConfiguration();
	}
	
	/**
	 * Locale and look and feel are set before the frame is built so that its components pick them
	 * up. initMessagePanels and restoreDesktop both need mainFrame, so createMainWindow must come
	 * first. A failed provider registration is only printed.
	 */
	void initUserInterface() {
		if (! isEmbedded()) {
			initLanguage();
			initLookAndFeel();
		}
		createMainWindow();
		initMessagePanels();	
		// Restore desktop
		restoreDesktop();
		try {
			ProviderManagerFactory.getProviderManager().registerProvider(new IboIdeProjectServiceProvider());
		} catch (ProviderException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * saveDesktop reads from the frame, so it must run before dispose. Afterwards mainFrame is
	 * null, and methods such as setVisible or writeMessage would throw NullPointerException.
	 */
	void disposeUserInterface() {	
		// Save desktop configuration
		saveDesktop();
		mainFrame.dispose();
		mainFrame = null;	
	}
	
	public ApplicationConfiguration getConfiguration() {
		return configuration;
	}
	
	public boolean isEmbedded() {
		return embedded;
	}
	
	public void setVisible(boolean visible) {
		mainFrame.setVisible(visible);
		mainFrame.toFront();
	}
	
	public boolean isVisible() {
		return mainFrame.isVisible();
	}
	
	/**
	 * Registers three options: an expert on/off debug switch, help, and a source file parameter. A
	 * parse error prints the exception and the help text, and a set flag stops help from being
	 * printed a second time.
	 */
	public void processCommandLine(String[] args) {
		List options = new ArrayList();
		
		SwitchOption debugOption = new SwitchOption(DEBUG_OPTION_NAME, new String[] { "on", "off" });
		debugOption.setExpert(true);
		options.add(debugOption);
		
		options.add(new SimpleOption(new String[] { HELP_OPTION_NAME } ));		
		options.add(new ParameterOption(SOURCE_FILES_OPTION_NAME, 1, 10));
		
		CommandLine cmdline = new CommandLine(options, 0, 2);
		
		boolean handledHelpAlready = false;
		try {
			cmdline.parse(args);			
		} catch (IllegalArgumentException e) {
			handledHelpAlready = true;
			mainFrame.writeMessage("!", e, true);			
			printHelpOptionsToMessagPane(cmdline);
		}
		
		if (! handledHelpAlready && cmdline.isSet(HELP_OPTION_NAME)) {
			printHelpOptionsToMessagPane(cmdline);
		}
		
		if (cmdline.isSet(DEBUG_OPTION_NAME)) {
			try {
				// The debug console gets its own appender and tab, which are separate from the
				// tool output tab built in initMessagePanels.
				ScrollableTextAreaAppender debugSTAAppender = new ScrollableTextAreaAppender(10f);
							
				// Loading the class by name means a missing D class skips the whole debug console
				// setup through the ClassNotFoundException branch.
				Class.forName("com.norsanor.ibo.ide.D");
				com.norsanor.logging.LogHelper.setDebug(D.IBO_IDE, true);
							
				debugSTAAppender.setLayout(new PatternLayout("[%t] %X{rhost} [%d{HH:mm:ss}] %-5p %40.40c - %m%n"));
				debugSTAAppender.setErrorHandler(new OnlyOnceErrorHandler());
				com.norsanor.logging.LogHelper.getLogger(D.IBO_IDE).addAppender(debugSTAAppender);
				
				mainFrame.addComponentAsTabToMessageTabPane(debugSTAAppender.getVisibleComponent(), Strings.getString(getClass(), "labelDebugConsole.title"));
			} catch (ClassNotFoundException e) {
				if (D.debugIBO_IDE) {
					e.printStackTrace();
				}
			}
		}
			
		if (cmdline.isSet(SOURCE_FILES_OPTION_NAME)) {			
			String[] projectFiles = (String[]) cmdline.getValue(SOURCE_FILES_OPTION_NAME);
			if (projectFiles != null && projectFiles.length != 0) {
				// Files are opened only once the frame is visible. Paths that do not exist are
				// skipped without any message.
				if (isVisible()) {
					for (int i = 0; i < projectFiles.length; i++) {					
						File projectFile = new File(projectFiles[i]);
						if (projectFile.exists()) {
							mainFrame.openProject(projectFile);
						}										
					}
				}
			}
		}
	}
	
	/**
	 * The first element is the topic for every later element; for example, three elements give two
	 * messages under topic helpLines[0]. A single element is written with an empty topic.
	 */
	private void printHelpOptionsToMessagPane(CommandLine cmdline) {
		Object[] helpLines = cmdline.getHelpLineformatedHelp(new DefaultCommandLineHelp(ResourceBundle.getBundle("com/norsanor/ibo/ide/cmdhelp")), false);
		if (helpLines.length != 0) {
			if (helpLines.length > 1) {
				for (int i = 1; i < helpLines.length; i++) {
					mainFrame.writeMessage(helpLines[0], helpLines[i], false);
				}
			} else {
				mainFrame.writeMessage("", helpLines[0], false);
			}			
		}
	}
	
	/**
	 * Messages sent while the frame is hidden are dropped, not queued.
	 */
	public void writeMessage(Object topic, Object message, boolean clearTopic) {
		if (mainFrame.isVisible()) {
			mainFrame.writeMessage(topic, message, clearTopic);
		}
	}
	
	public IboProject createIBOProject() {
		return new IBOProject();
	}
	
	/**
	 * Any IOException from load reaches the caller, and no editor is created here.
	 */
	public IboProject loadIBOProject(File projectFile) throws IOException {
		IboProject project = createIBOProject();
		project.load(projectFile);
		return project;
	}
	
	/**
	 * Only IboProject instances get an editor; any other project, or null, returns null with no
	 * side effects. On success the project file is added to the recent list, editorAdded fires,
	 * and the editor becomes active only if none was active.
	 */
	public ProjectEditor addEditor(Project project) {
		ProjectEditor newEditor = null;
		
		if (project != null) {
			if (project instanceof IboProject) {
				newEditor = new IBOProjectEditor((IboProject) project);
			} 
			
			if (newEditor != null) {
				editors.add(newEditor);
				
				// Add project to the list of recent projects
				if (project != null) {
					getConfiguration().addRecentProjectFile(project.getProjectFile());
				}
			
				fireEditorAdded(newEditor);
			
				if (activeEditor == null) {
					setActiveEditor(newEditor);
				}
			}
		}
		return newEditor;
	}
	
	public void setActiveEditor(ProjectEditor editor) {
		// Ignores editors that are not in the list and repeated activation of the current editor,
		// so listeners never get a no-op event. The old editor is deactivated before the new one
		// is activated.
		if ((editors.contains(editor) || editor == null) && activeEditor != editor) {
			ProjectEditor oldEditor = activeEditor;
			activeEditor = editor;
			
			if (oldEditor != null) {
				oldEditor.deactivate();
			}
			if (activeEditor != null) {
				activeEditor.activate();
			}
			fireEditorActivated(activeEditor, oldEditor);
		}
	}
	
	public ProjectEditor getActiveEditor() {
		return activeEditor;
	}
	
	/**
	 * Linear search comparing project files with equals; returns null when no editor matches.
	 */
	public ProjectEditor getEditor(File projectFile) {
		for (int i = 0; i < editors.size(); i++) {
			ProjectEditor editor = (ProjectEditor) editors.get(i);
			
			if (editor.getProject().getProjectFile().equals(projectFile)) {
				return editor;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns a fresh array, so callers can iterate over it while closeEditor removes editors from
	 * the list.
	 */
	public ProjectEditor[] getEditors() {
		return (ProjectEditor[]) editors.toArray(new ProjectEditor[editors.size()]);
	}
	
	/**
	 * With saveOnClose true, canClose can veto the close; with false the editor closes without
	 * being asked. editorRemoved fires before any editorActivated event for the replacement
	 * editor.
	 */
	public boolean closeEditor(ProjectEditor editor, boolean saveOnClose) {
		if (editors.contains(editor)) {
			if (saveOnClose && ! editor.canClose()) {
				return false;
			}
			editor.close();
			editors.remove(editor);
			
			fireEditorClosed(editor);
			
			if (editor == activeEditor) {
				if (editors.size() > 0) {
					setActiveEditor((ProjectEditor) editors.get(0));
				} else {
					setActiveEditor(null);
				}
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * Stops at the first veto and returns false; editors closed before it stay closed.
	 */
	public boolean closeAllEditors(boolean saveOnClose) {
		ProjectEditor[] editorArray = getEditors();
		
		for (int i = 0; i < editorArray.length; i++) {
			if (! closeEditor(editorArray[i], saveOnClose)) {
				return false;
			}
		}
		
		return true;
	}
	
	public void addApplicationListener(ApplicationListener l) {
		eventListeners.add(ApplicationListener.class, l);
	}
	
	public void removeApplicationListener(ApplicationListener l) {
		eventListeners.remove(ApplicationListener.class, l);
	}
	
	/**
	 * The event object is only built when at least one listener is registered; the same applies to
	 * the other two fire methods.
	 */
	private void fireEditorAdded(ProjectEditor editor) {
		EventListener[] listeners = eventListeners.getListeners(ApplicationListener.class);
		
		if (listeners.length != 0) {
			ApplicationEvent e = new ApplicationEvent(this, editor);
			
			for (int i = 0; i < listeners.length; i++) {
				((ApplicationListener) listeners[i]).editorAdded(e);
			}
		}
	}
	
	private void fireEditorClosed(ProjectEditor editor) {
		EventListener[] listeners = eventListeners.getListeners(ApplicationListener.class);
		
		if (listeners.length != 0) {
			ApplicationEvent e = new ApplicationEvent(this, editor);
			
			for (int i = 0; i < listeners.length; i++) {
				((ApplicationListener) listeners[i]).editorRemoved(e);
			}
		}
	}
	
	private void fireEditorActivated(ProjectEditor newEditor, ProjectEditor oldEditor) {
		EventListener[] listeners = eventListeners.getListeners(ApplicationListener.class);
		
		if (listeners.length != 0) {
			ApplicationEvent e = new ApplicationEvent(this, newEditor, oldEditor);
			
			for (int i = 0; i < listeners.length; i++) {
				((ApplicationListener) listeners[i]).editorActivated(e);
			}
		}	
	}	
	
	private void createMainWindow() {
		mainFrame = new MainFrame(this);		
	}	
	
	/**
	 * Sets up the tool output tab, then log4j configuration through the runtime information
	 * provider, then, if enabled, the console tab that captures standard output.
	 */
	private void initMessagePanels() {
		try {
			Class.forName("com.norsanor.tool.impl.ibo.D");			
			com.norsanor.logging.LogHelper.setDebug(com.norsanor.tool.impl.ibo.D.IBO_TOOL, true);
					
			ScrollableTextAreaAppender tae1 = new ScrollableTextAreaAppender();					
			tae1.setLayout(new PatternLayout("[%d{HH:mm:ss}] %m%n"));
			tae1.setErrorHandler(new OnlyOnceErrorHandler());
			com.norsanor.logging.LogHelper.getLogger(com.norsanor.tool.impl.ibo.D.IBO_TOOL).addAppender(tae1);
			tae1.addAppenderListener(mainFrame);
			mainFrame.addComponentAsTabToMessageTabPane(tae1.getVisibleComponent(), "Tool output");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}  catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// Configure the log4j system
		try {
			com.norsanor.provider.runtime.RuntimeInformationProvider rip = (com.norsanor.provider.runtime.RuntimeInformationProvider) com.norsanor.provider.ProviderManagerFactory.getProviderManager().getProvider("runtimeinformationprovider");
			rip.configureLog4jSystem("/com/norsanor/ibo/ide/log4j.properties");
		} catch (ProviderException e) {}
				
		// Console output window
		if (getConfiguration().getEnableConsoleOutputWindow()) {						
			try {
				Class.forName("com.norsanor.ibo.ide.D");
				com.norsanor.logging.LogHelper.setDebug(D.IBO_IDE_CONSOLE, true);
			
				// The autoflushing stream turns each written line into an INFO log event on the
				// console logger.
				PrintStream idePrintStream = new PrintStream(new LoggingOutputStream(com.norsanor.logging.LogHelper.getLogger(D.IBO_IDE_CONSOLE), Level.INFO), true);
			
				ScrollableTextAreaAppender tae1 = new ScrollableTextAreaAppender();					
				tae1.setLayout(new PatternLayout("[%d{HH:mm:ss}] %m%n"));
				tae1.setErrorHandler(new OnlyOnceErrorHandler());
				com.norsanor.logging.LogHelper.getLogger(D.IBO_IDE_CONSOLE).addAppender(tae1);			
			
				// From here on, standard output and error, including the printStackTrace calls
				// below, go to the console logger rather than the terminal.
				System.setOut(idePrintStream);
				System.setErr(idePrintStream);
			
				mainFrame.addComponentAsTabToMessageTabPane(tae1.getVisibleComponent(), Strings.getString(getClass(), "labelSTDOUTConsole.title"));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing when no locale is configured; otherwise both the default Locale and the
	 * user.language property follow it.
	 */
	private void initLanguage() {
		Locale locale = configuration.getLocale();
		if (locale != null) {
			Locale.setDefault(locale);
			System.setProperty("user.language", locale.getLanguage());
		}		
	}
	
	/**
	 * A configured class name takes priority; if it fails to load, the current look and feel stays
	 * in place with no message. Without a name, the provider's default is used.
	 */
	private void initLookAndFeel() {
		String lfClassName = getConfiguration().getLookAndFeelClassName();
		if (lfClassName != null) {
			try {
				UIManager.setLookAndFeel(lfClassName);
			} catch (ClassNotFoundException e) {
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			} catch (UnsupportedLookAndFeelException e) {				
			}
		} else {
			try {
				LookAndFeelProvider lfProvider = (LookAndFeelProvider) ProviderManagerFactory.getProviderManager().getProvider("lookandfeelprovider");
				lfProvider.initDefaultLookAndFeel();
			} catch (ProviderException e) {				
			}
		}
	}
		
	/**
	 * Any exception ends the restore at that step, so for example a failing setBounds also skips
	 * the divider, pane heights and desktop listener.
	 */
	private void restoreDesktop() {		
		try {
			mainFrame.setBounds(configuration.getMainFrameBounds());
			mainFrame.setCurrentDividerLocation(configuration.getMainScrDividerValue());
			mainFrame.setCurrentMainsSrcBottomHight(configuration.getMainScrBottomHight());
			mainFrame.setCurrentMainsSrcTopHight(configuration.getMainScrTopHight());
									
			if (configuration.getEnableConsoleOutputWindowOnStartUp()) {
				mainFrame.performAction("toggleMessagePane");
			}
			mainFrame.initDesktopListener();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Counterpart of restoreDesktop: stores the same four geometry values so the next start can
	 * restore them.
	 */
	private void saveDesktop() {
		configuration.setMainFrameBounds(mainFrame.getBounds());
		configuration.setMainScrDividerValue(mainFrame.getLastDividerLocation());
		configuration.setMainScrBottomHight(mainFrame.getCurrentMainsSrcBottomHight());
		configuration.setMainScrTopHight(mainFrame.getCurrentMainsSrcTopHight());
	}
	
	/**
	 * Boot and system entries are added as they are, in that order; only project entries are
	 * deduplicated. For example, boot [A] plus project [A, B] gives [A, B]. Project entries are
	 * included only when the active editor's project is an IBOProject.
	 */
	public File[] getCompleteClassPath() {
		List path = new ArrayList();
				
		path.addAll(Arrays.asList(SystemUtils.getBootClassPath()));
		
		// System
		path.addAll(Arrays.asList(SystemUtils.getSystemClassPath()));
		
		// Current Project 
		ProjectEditor editor = getActiveEditor();
		if (editor != null) {
			Project project = editor.getProject();			
			if (project instanceof IBOProject) {							
				File[] projectClassPath = ((IBOProject) project).getFullClassPath();
									
				for (int i = 0; i < projectClassPath.length; i++) {
					File file = projectClassPath[i];
					if (! path.contains(file)) {
						path.add(file);
					}
				}
			}
		}
		
		return (File[]) path.toArray(new File[path.size()]);
	}

	public void startIndeterminateProgressBar(final String statusBarString) {
		mainFrame.setStatusBarIsIndeterminateRunning(true, statusBarString);
	}
	
	public void stopIndeterminateProgressBar(final String statusBarString) {
		mainFrame.setStatusBarIsIndeterminateRunning(false, statusBarString);
	}
	
	/**
	 * Always true, because mainFrame provides an indeterminate status bar.
	 */
	public boolean supportsProgressBar() {
		return true;
	}	
}
