/*
 * Swing panel that edits one IBO project, with a tree of project nodes on the left and a tab strip
 * of open editor panes on the right. Tree double-clicks and context-menu commands go through
 * performItemAction and performAction to handlers that open metadata, class or SQL files, delete
 * persistence files, or run SQL files through the Ant SQL runner task on a chosen JDBC connection.
 * The editorPanes list and the tabs in tabDetails are kept in step by index: every add or remove
 * of a pane changes both at the same position. Change events from the project, the tab model,
 * metadata models, tools and editor panes all end in fireContentChanged, which notifies the
 * registered ProjectEditorListeners. Opening a persistence file reads its metadata on a worker
 * thread and adds the pane on the event dispatch thread.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.ibo.anttasks.SQLRunnerTask;
import com.norsanor.ibo.anttypes.DBConfig;
import com.norsanor.ibo.ide.ApplicationManager;
import com.norsanor.ibo.ide.editor.nodes.ClassFileNode;
import com.norsanor.ibo.ide.editor.nodes.PersistenceFileNode;
import com.norsanor.ibo.ide.editor.nodes.PluginNode;
import com.norsanor.ibo.ide.editor.nodes.ProjectRootNode;
import com.norsanor.ibo.ide.editor.nodes.SQLFileNode;
import com.norsanor.ibo.ide.gui.ProjectClassPathPane;
import com.norsanor.ibo.ide.gui.ProjectSearchPathPane;
import com.norsanor.ibo.ide.plugin.PluginManager;
import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.ibo.metadata.jdo.AbstractJDOMetadata;
import com.norsanor.ibo.metadata.jdo.JDOMetadataFile;
import com.norsanor.ibo.metadata.jdo.JDOMetadataLoader;
import com.norsanor.ibo.metadata.jdo.JDORoot;
import com.norsanor.logging.LogHelper;
import com.norsanor.plugin.ProjectEditorPlugin;
import com.norsanor.plugin.ibo.ProjectEditorContext;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.dialog.DialogServiceProvider;
import com.norsanor.provider.jdbc.JDBCException;
import com.norsanor.provider.jdbc.impl.ibo.JDBCConnectionComboBoxModel;
import com.norsanor.provider.project.IboProject;
import com.norsanor.tool.Project;
import com.norsanor.tool.Tool;
import com.norsanor.tool.ToolConfiguration;
import com.norsanor.tool.impl.ibo.D;
import com.norsanor.tool.impl.ibo.action.ProviderUsingActionList;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.UIUtils;
import com.norsanor.ui.action.ActionList;
import com.norsanor.ui.action.ActionTarget;
import com.norsanor.ui.logging.io.LoggingOutputStream;
import com.norsanor.ui.swing.InteractiveJTabbedPane;
import com.norsanor.ui.swing.LocatableImageIcon;
import com.norsanor.ui.swing.TreeEntry;
import com.norsanor.ui.swing.TreeEntryCellRenderer;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.ui.swing.dialog.DefaultTabbedPaneModel;
import com.norsanor.ui.swing.dialog.TabbedPane;
import com.norsanor.ui.swing.thread.SwingWorker;
import com.norsanor.util.Strings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.MouseInputAdapter;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Level;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Location;
import org.apache.tools.ant.types.Path;

public class IBOProjectEditor extends JPanel implements ProjectEditor,
		ActionTarget, ChangeListener {
	private static final long serialVersionUID = 833998530803784179L;
	/**
	 * The project being edited; the constructor registers this editor as its change listener, so
	 * project changes reach stateChanged.
	 */
	private IboProject m_project;
	private EventListenerList eventListeners = new EventListenerList();
	/**
	 * Loaded once in the constructor; each plugin gets the shared editor context and, when the
	 * project holds a configuration for the plugin's tool name, that configuration.
	 */
	private ProjectEditorPlugin[] plugins;
	/**
	 * Created on first use by getEditorContext and then reused, so all plugins share one context.
	 */
	private ProjectEditorContext editorContext;
	/**
	 * Open panes in tab order: the entry at index i belongs to tab i of tabDetails. The raw list
	 * holds MetadataEditorPane and EditorPaneContainer objects, so lookups check the type before
	 * casting.
	 */
	private List editorPanes = new ArrayList();
	/**
	 * Filled on the first getActions call and reused afterwards, so actions that plugins add later
	 * are not picked up.
	 */
	private List projectActions;
	/**
	 * Resolves command names such as "refreshProject" to Action objects; built in the constructor
	 * with this editor as target, so a chosen action comes back through performAction.
	 */
	private ActionList actionList;
	private JSplitPane splWorkSpace = new JSplitPane();
	private BorderLayout mainLayout = new BorderLayout();
	private JScrollPane scrProject = new JScrollPane();
	private JTree treProject = new JTree();
	private JPanel pnlWorkSpace = new JPanel();

	/**
	 * Holds the open panes; hidden while none is open and shown again by addEditorPane.
	 */
	JTabbedPane tabDetails = new InteractiveJTabbedPane();
	
	private BorderLayout workSpaceLayout = new BorderLayout();

	/**
	 * JDBC connection chosen last for running SQL files, or null while none is chosen.
	 */
	private String sqlConnectionName;

	/**
	 * The plugins are wired up before the UI is built, because the tree model and the action lists
	 * read them.
	 */
	public IBOProjectEditor(IboProject project) {
		m_project = project;
		m_project.addChangeListener(this);
		plugins = PluginManager.loadProjectPlugins();
		for (int i = 0; i < plugins.length; i++) {
			plugins[i].setProjectEditorContext(getEditorContext());
			ToolConfiguration toolconfig = project
					.getToolConfiguration(plugins[i].getIdentifyingToolName());
			if (toolconfig != null)
				plugins[i].setConfiguration(toolconfig);
		}
		// A change of the selected tab reaches stateChanged and becomes a content-changed event,
		// so listeners can update actions that depend on the current file.
		tabDetails.getModel().addChangeListener(this);
		// Any exception while building the UI is only printed; the panel then stays partly built.
		try {
			jbInit();
			setBorder(BorderFactory.createEtchedBorder());
			pnlWorkSpace.setBackground(SystemColor.desktop);
			// Kept hidden until the first pane is added, so the empty workspace background shows.
			tabDetails.setVisible(false);
			treProject.setModel(createProjectTreeModel());
			// Whether the whole tree starts expanded comes from the application configuration;
			// refreshProject applies the same rule.
			if(ApplicationManager.getApplication().getConfiguration().getEnableAutoExpandAll())
				UIUtils.expandJTree(treProject);
			treProject.setCellRenderer(new TreeEntryCellRenderer());
			treProject.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
			// One click expands or collapses a node, while a double click (below) opens the item
			// behind it.
			treProject.setToggleClickCount(1);
			treProject.addMouseListener(new MouseInputAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						performItemAction();
					}
				}

				public void mousePressed(MouseEvent e) {
					// The popup trigger is checked on both press and release because Swing
					// platforms differ in which of the two events carries it.
					if (e.isPopupTrigger()) {
						showItemContextMenu(e.getPoint());
					}
				}

				public void mouseReleased(MouseEvent e) {
					if (e.isPopupTrigger()) {
						showItemContextMenu(e.getPoint());
					}
				}
			});
			// Actions are looked up from this resource base; this editor is their target, so each
			// runs through performAction.
			actionList = new ProviderUsingActionList(
					"com/norsanor/ibo/ide/editor/resources/actions", this);
			createToolBar();
			// Gives the project tree an initial width of 200 pixels.
			splWorkSpace.setDividerLocation(200);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Project getProject() {
		return m_project;
	}

	/**
	 * Lazily creates the context, passing this editor and the IBO tool logger.
	 */
	public ProjectEditorContext getEditorContext() {
		if (editorContext == null)
			editorContext = new ProjectEditorContextImpl(this, LogHelper
					.getLogger(D.IBO_TOOL));
		return editorContext;
	}

	public JComponent getEditorComponent() {
		return this;
	}

	public String getTitle() {
		return m_project.getProjectFile().getName();
	}

	/**
	 * Asks first about the project, then about open files. For each question, cancel returns false
	 * and keeps the editor open; yes saves, and a failed save also keeps it open; any other answer
	 * goes on without saving. For the files question, yes returns the result of saveAll, which
	 * checks the project again but writes it only if it is still changed.
	 */
	public boolean canClose() {
		if (isProjectChanged()) {
			String msg = Strings.getString(this.getClass(),
					"message.saveProjectQuery");
			msg = MessageFormat.format(msg, getTitle());
			int res = Services.getDialogService().showConfirmDialog(this, msg);
			switch (res) {
			case DialogServiceProvider.RESULT_CANCEL:
				return false;
			case DialogServiceProvider.RESULT_YES:
				if (!saveProject())
					return false;
				break;
			}
		}
		if (isAnyFileChanged()) {
			String msg = Strings.getString(this.getClass(),
					"message.saveFilesQuery");
			msg = MessageFormat.format(msg, getTitle());
			int res = Services.getDialogService().showConfirmDialog(this, msg);
			switch (res) {
			case DialogServiceProvider.RESULT_CANCEL:
				return false;
			case DialogServiceProvider.RESULT_YES:
				return saveAll();
			}
		}
		return true;
	}

	/**
	 * Nothing to release here; canClose handles saving before the editor is closed.
	 */
	public void close() {
	}

	public boolean isProjectChanged() {
		return m_project.isChanged();
	}

	/**
	 * Returns false when no tab is selected, as well as when the current pane is unchanged.
	 */
	public boolean isCurrentFileChanged() {
		EditorPaneContainer editorPane = getCurrentEditorPane();
		if (editorPane != null)
			return editorPane.isChanged();
		else
			return false;
	}

	public boolean isFileOpen() {
		return getCurrentEditorPane() != null;
	}

	public boolean isAnyFileChanged() {
		for (int i = 0; i < editorPanes.size(); i++) {
			EditorPaneContainer editorPane = (EditorPaneContainer) editorPanes
					.get(i);
			if (editorPane.isChanged())
				return true;
		}
		return false;
	}

	/**
	 * Writes only when the project is changed, so an unchanged project counts as saved and returns
	 * true. A write error is shown in a dialog and returns false.
	 */
	public boolean saveProject() {
		try {
			if (isProjectChanged())
				m_project.save();
			return true;
		} catch (IOException ex) {
			Services.getDialogService().showErrorDialog(this,
					Strings.getString(this.getClass(),
							"message.saveProjectError"), ex);
			return false;
		}
	}

	/**
	 * Unlike saveProject, always writes, whether or not the project is changed.
	 */
	public boolean saveProjectAs(File newFile) {
		try {
			m_project.saveAs(newFile);
			return true;
		} catch (IOException ex) {
			Services.getDialogService().showErrorDialog(this,
					Strings.getString(this.getClass(),
							"message.saveProjectError"), ex);
			return false;
		}
	}

	/**
	 * Closing goes through closeEditorPane, so the pane may ask to save and may refuse to close.
	 */
	public boolean closeCurrentFile() {
		EditorPaneContainer editorPane = getCurrentEditorPane();
		if (editorPane != null)
			closeEditorPane(editorPane);
		return false;
	}

	public boolean saveCurrentFile() {
		EditorPaneContainer editorPane = getCurrentEditorPane();
		if (editorPane != null)
			return editorPane.saveFile();
		return false;
	}

	/**
	 * The project is saved first. Panes are saved in tab order, and the loop stops at the first
	 * failure; panes already saved stay saved.
	 */
	public boolean saveAll() {
		if (!saveProject())
			return false;
		for (int i = 0; i < editorPanes.size(); i++) {
			EditorPaneContainer editorPane = (EditorPaneContainer) editorPanes
					.get(i);
			if (!editorPane.saveFile())
				return false;
		}
		return true;
	}

	/**
	 * Returns the model of the open pane for this root path and base name, or null when no such
	 * pane is open.
	 */
	public MetadataModel getEditedMetadataModel(File rootPath, String baseName) {
		MetadataEditorPane editorPane = findEditorPane(rootPath, baseName);
		if (editorPane != null)
			return editorPane.getModel();
		return null;
	}

	public void activate() {
	}

	public void deactivate() {
	}

	/**
	 * Dispatches the command names used by actionList and the context menu. Each handler returns
	 * its own result; an unknown name shows an information dialog and returns false.
	 */
	public boolean performAction(String command) {
		if (command.equals("refreshProject"))
			return refreshProject();
		if (command.equals("editJDBCCache"))
			return editJDBCCache();
		if (command.equals("editProjectProperties"))
			return editProjectProperties();
		if (command.equals("openPersistenceFile"))
			return openPersistenceFile();
		if (command.equals("deletePersistenceFile"))
			return deletePersistenceFile();
		if (command.equals("openClassFile"))
			return openClassFile();
		if (command.equals("openSQLFile"))
			return openSQLFile();
		if (command.equals("useSQLFile"))
			return useSQLFile();
		if (command.equals("runSQLFile"))
			return runSQLFile();
		Services.getDialogService().showInformationDialog(this,
				"Command not implemented: " + command);
		return false;
	}

	public void addProjectEditorListener(ProjectEditorListener l) {
		eventListeners.add(ProjectEditorListener.class, l);
	}

	public void removeProjectEditorListener(ProjectEditorListener l) {
		eventListeners.remove(ProjectEditorListener.class, l);
	}

	/**
	 * Every source listed here leads to the same event; events from any other source are ignored.
	 */
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == m_project) {
			fireContentChanged();
		} else if (e.getSource() == tabDetails.getModel()) {
			fireContentChanged();
		} else if (e.getSource() instanceof MetadataModel) {
			fireContentChanged();
		} else if (e.getSource() instanceof Tool) {
			fireContentChanged();
		} else if (e.getSource() instanceof EditorPaneContainer) {
			fireContentChanged();
		}
	}

	/**
	 * The split pane holds the tree's scroll pane on the left and the workspace panel with the
	 * tabs on the right.
	 */
	private void jbInit() throws Exception {
		this.setLayout(mainLayout);
		pnlWorkSpace.setLayout(workSpaceLayout);
		this.add(splWorkSpace, BorderLayout.CENTER);
		splWorkSpace.add(scrProject, "left");
		splWorkSpace.add(pnlWorkSpace, "right");
		splWorkSpace.setDividerSize(2);
		pnlWorkSpace.add(tabDetails, BorderLayout.CENTER);
		scrProject.getViewport().add(treProject, null);
		// The tree has to be registered with the tooltip manager, or tooltips from its cell
		// renderer never appear.
		ToolTipManager.sharedInstance().registerComponent(treProject);
		// a click on the left half of the tab icon closes the selected file
		tabDetails.addMouseListener(new MouseInputAdapter() {
			public void mouseClicked(MouseEvent e) {
				Component comp = tabDetails.getSelectedComponent();
				// Works only for panes that accept commands, since closing is done by sending them
				// "closeFile".
				if (comp instanceof ActionTarget) {
					
					Icon icon = tabDetails.getIconAt(tabDetails.getSelectedIndex());
					if(icon instanceof LocatableImageIcon) {
						Rectangle originalImageLocation = ((LocatableImageIcon) icon).getImageIconLocation();
						// Only the left half of the icon's area counts. For example, an icon
						// placed at x=10 with width 32 gives a hit area from x=10 up to but not
						// including x=26, at full height.
						Rectangle halfOfTheOriginalImageLocation = new Rectangle(originalImageLocation.x, originalImageLocation.y, originalImageLocation.width/2, originalImageLocation.height);						
						if (halfOfTheOriginalImageLocation.contains(e.getPoint())) {
							((ActionTarget) comp).performAction("closeFile");
						}
					} 
				}
			}
		});
	}

	private void createToolBar() {
	}

	/**
	 * No event object is made when there are no listeners; otherwise a single event is shared by
	 * all of them.
	 */
	private void fireContentChanged() {
		EventListener[] listeners = eventListeners
				.getListeners(ProjectEditorListener.class);
		if (listeners.length != 0) {
			ProjectEditorEvent e = new ProjectEditorEvent(this);
			for (int i = 0; i < listeners.length; i++)
				((ProjectEditorListener) listeners[i]).contentChanged(e);
		}
	}

	/**
	 * The JDBC cache pane works on the project; the result is true only when the dialog ends with
	 * OK.
	 */
	private boolean editJDBCCache() {
		BasicDialog dlg = BasicDialog.create(this, null, BasicDialog.MODE_OK_CANCEL);
		JDBCCachePane pane = new JDBCCachePane(m_project);
		dlg.setUserPane(pane);
		return (dlg.showModal() == BasicDialog.RESULT_OK);
	}

	// opens the Properties dialog
	private boolean editProjectProperties() {
		// The dialog has two tabs, the search path and the class path of the project. Auto-pack is
		// turned off so the fixed 500 by 450 size is kept.
		BasicDialog dlg = BasicDialog.create(this, null, BasicDialog.MODE_OK_CANCEL);
		DefaultTabbedPaneModel tabModel = new DefaultTabbedPaneModel();
		tabModel.addPane(new ProjectSearchPathPane(m_project));
		tabModel.addPane(new ProjectClassPathPane(m_project));
		TabbedPane tabPane = new TabbedPane();
		tabPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
		tabPane.setModel(tabModel);
		dlg.setUserPane(tabPane);
		dlg.setAutoPack(false);
		dlg.setSize(500, 450);
		return (dlg.showModal() == BasicDialog.RESULT_OK);
	}

	// refresh the Project tree
	private boolean refreshProject() {
		// A new model replaces the old one, so the current expansion and selection are lost; full
		// expansion is applied again when the configuration asks for it.
		treProject.setModel(createProjectTreeModel());
		if(ApplicationManager.getApplication().getConfiguration().getEnableAutoExpandAll())
			UIUtils.expandJTree(treProject);
		return true;
	}

	/**
	 * If a pane for the same file path is already open, findSQLPane selects its tab and this
	 * returns true. Otherwise a new pane is added and selected, then registered for change events,
	 * and the method returns false.
	 */
	private boolean openSQLFile() {
		TreeEntry node = getSelectedNode();
		if (node instanceof SQLFileNode) {
			if (findSQLPane(((SQLFileNode) node).getFileName()) != null)
				return true;
			SQLEditorPane sqlPane = new SQLEditorPaneImpl(this,
					((SQLFileNode) node).getFileName());
			addEditorPane((EditorPaneContainer) sqlPane);
			((EditorPaneContainer) sqlPane).addChangeListener(this);
		}
		return false;
	}

	private boolean useSQLFile() {
		TreeEntry node = getSelectedNode();
		if (node instanceof SQLFileNode)
			return useSQLFile(((SQLFileNode) node).getFileName());
		return false;
	}

	private boolean runSQLFile() {
		TreeEntry node = getSelectedNode();
		if (node instanceof SQLFileNode)
			return runSQLFile(((SQLFileNode) node).getFileName());
		return false;
	}

	/**
	 * Asks for the JDBC connection, remembers it for runSQLFile and runs the file on it. Returns
	 * false when the choice is cancelled or the run fails.
	 */
	final boolean useSQLFile(String fileName) {
		JDBCConnectionComboBoxModel model = new JDBCConnectionComboBoxModel();
		// The connection names are copied into an array because the option dialog takes its
		// choices as an array.
		Object[] names = new Object[model.getSize()];
		for (int i = 0; i < names.length; i++)
			names[i] = model.getElementAt(i);
		String name = (String) JOptionPane.showInputDialog(this,
				MessageFormat.format(Strings.getString(getClass(), "message.chooseConnection"),
						new Object[] { new File(fileName).getName() }),
				Strings.getString(getClass(), "title.chooseConnection"),
				JOptionPane.QUESTION_MESSAGE, null, names,
				sqlConnectionName != null ? sqlConnectionName : model.getDefaultName());
		// A null result means the dialog was cancelled.
		if (name == null)
			return false;
		// Remembered before the run, so the choice stays in place even when the run fails.
		sqlConnectionName = name;
		return runSQLFile(fileName, name);
	}

	/**
	 * Runs the file on the connection chosen last; while none is chosen, asks for one first.
	 */
	final boolean runSQLFile(String fileName) {
		// The first run in an editor always asks for a connection; later runs reuse the last
		// choice.
		if (sqlConnectionName == null)
			return useSQLFile(fileName);
		return runSQLFile(fileName, sqlConnectionName);
	}

	/**
	 * Runs the statements of the file with the SQL runner task on the named connection. The
	 * login is completed first when the connection keeps no password. The runner's log goes to
	 * the tool output; the end of the run or its failure is shown in a dialog.
	 */
	private boolean runSQLFile(String fileName, String connectionName) {
		String shortName = new File(fileName).getName();
		try {
			ConnectionConfig config = Services.getJDBCService().getConnectionConfig(connectionName);
			// An unknown name becomes an exception, so it ends in the error dialog below.
			if (config == null)
				throw new JDBCException("Connection not found: " + connectionName);
			// A null result from completing the connection means the login was cancelled; the
			// method returns false without any dialog.
			config = Services.getJDBCService().completeConnection(this, config);
			if (config == null)
				return false;
			// A new Ant project is created for each run and must be initialised before tasks can
			// use it.
			org.apache.tools.ant.Project antProject = new org.apache.tools.ant.Project();
			antProject.init();
			DefaultLogger logger = new DefaultLogger();
			// The stream flushes automatically, and both the output and the error stream of the
			// Ant logger go to the IBO tool log at INFO level.
			PrintStream out = new PrintStream(new LoggingOutputStream(LogHelper.getLogger(D.IBO_TOOL), Level.INFO), true);
			logger.setOutputPrintStream(out);
			logger.setErrorPrintStream(out);
			// Messages below INFO, such as verbose and debug output from Ant, are not logged.
			logger.setMessageOutputLevel(org.apache.tools.ant.Project.MSG_INFO);
			antProject.addBuildListener(logger);

			// A connection without user or password runs with empty ones.
			DBConfig dbConfig = new DBConfig();
			dbConfig.setProject(antProject);
			dbConfig.setDriverClassName(config.getDriverClassName());
			dbConfig.setConnectionURL(config.getUrl());
			dbConfig.setUser(config.getUserName() != null ? config.getUserName() : "");
			dbConfig.setPassword(config.getPassword() != null ? config.getPassword() : "");
			dbConfig.setDatabaseSupportRules(config.getSupportBaseName());
			dbConfig.setDatabaseSupportClassName(config.getSupportDriverClassName());

			// The task is attached to the Ant project and named by hand because it is run
			// directly, not from a build file.
			SQLRunnerTask task = new SQLRunnerTask();
			task.setProject(antProject);
			task.setTaskName("sqlrunner");
			task.addConfiguredDbconfig(dbConfig);
			File[] driverPath = config.getClassPathEntries();
			// A class path is added only when the connection lists driver entries; for example,
			// two jar entries give one path with two elements.
			if (driverPath != null && driverPath.length != 0) {
				Path classPath = new Path(antProject);
				for (int i = 0; i < driverPath.length; i++)
					classPath.createPathElement().setLocation(driverPath[i]);
				task.addClasspath(classPath);
			}
			// The SQL file is passed to the task as its location.
			task.setSource(new Location(fileName));
			// The task runs on the calling thread, so the completion dialog appears only after
			// every statement has run.
			task.execute();
			Services.getDialogService().showInformationDialog(this,
					MessageFormat.format(Strings.getString(getClass(), "message.runSQLFileDone"),
							new Object[] { shortName, connectionName }));
			return true;
		} catch (Exception ex) {
			Services.getDialogService().showErrorDialog(this,
					MessageFormat.format(Strings.getString(getClass(), "message.runSQLFileError"),
							new Object[] { shortName }), ex);
			return false;
		}
	}

	/**
	 * Returns true as soon as opening starts; the metadata itself is loaded in the background by
	 * openEditor.
	 */
	private boolean openPersistenceFile() {
		TreeEntry node = getSelectedNode();
		if (node instanceof PersistenceFileNode) {
			openEditor((PersistenceFileNode) node);
			return true;
		}
		return false;
	}

	/**
	 * The order of steps is: confirm, close any open pane for the file, delete the file, then
	 * remove the tree node. Closing the pane may ask to save, and a refusal stops before the file
	 * is touched. The node is removed only when the delete succeeds; a failed delete shows an
	 * error and returns false.
	 */
	private boolean deletePersistenceFile() {
		TreeEntry node = getSelectedNode();
		if (node instanceof PersistenceFileNode) {
			PersistenceFileNode persNode = (PersistenceFileNode) node;
			int res = Services
					.getDialogService()
					.showConfirmDialog(
							this,
							Strings.getString(this.getClass(),
									"message.deleteMetadataQuery"));
			if (res != DialogServiceProvider.RESULT_YES)
				return false;
			MetadataEditorPane editorPane = findEditorPane(persNode
					.getRootPath(), persNode.getBaseName());
			if (editorPane != null)
				if (!closeEditorPane(editorPane))
					return false;
			if (persNode.getFile().delete()) {
				persNode.remove();
				return true;
			} else {
				Services.getDialogService()
						.showErrorDialog(
								this,
								Strings.getString(this.getClass(),
										"message.deleteMetadataError"));
				return false;
			}
		}
		return false;
	}

	private boolean openClassFile() {
		TreeEntry node = getSelectedNode();
		if (node instanceof ClassFileNode) {
			openEditor((ClassFileNode) node);
			return true;
		}
		return false;
	}

	private ProjectTreeModel createProjectTreeModel() {
		return new ProjectTreeModel(this);
	}

	// opens the appropriate dialog for the selected item (Persistence file,
	// SQL File etc)
	final boolean performItemAction() {
		TreeEntry node = getSelectedNode();
		if (node != null) {
			if (node instanceof ProjectRootNode) {
				return editProjectProperties();
			} else if (node instanceof PersistenceFileNode) {
				return openPersistenceFile();
			} else if (node instanceof ClassFileNode) {
				return openClassFile();
			} else if (node instanceof PluginNode) {
				return ((PluginNode) node).getPlugin().getTool()
						.performAction("execute");
			} else if (node instanceof SQLFileNode) {
				return openSQLFile();
			}
		}
		return false;
	}

	// gets the list of project actions, including those of the plugins
	public Action[] getActions() {
		if (projectActions == null) {
			projectActions = new ArrayList();
			projectActions.add(actionList.getAction("refreshProject"));
			projectActions.add(actionList.getAction("editJDBCCache"));
			projectActions.add(actionList.getAction("editProjectProperties"));
			if (plugins.length != 0) {
				for (int i = 0; i < plugins.length; i++) {
					Action[] actions = plugins[i].getActions();
					if (actions == null || actions.length == 0)
						continue;
					projectActions.add(null);
					for (int j = 0; j < actions.length; j++)
						projectActions.add(actions[j]);
				}
			}
		}
		return (Action[]) projectActions.toArray(new Action[projectActions
				.size()]);
	}

	/**
	 * Built again on every call: the refresh action first, then, when any plugin is loaded, a null
	 * entry followed by each plugin's non-null default action. The null entry is added even if no
	 * plugin has a default action.
	 */
	public Action[] getHotActions() {
		List actions = new ArrayList();
		actions.add(actionList.getAction("refreshProject"));
		if (plugins.length != 0) {
			actions.add(null);
			for (int i = 0; i < plugins.length; i++) {
				Action defaultAction = plugins[i].getDefaultAction();
				if (defaultAction != null) {
					actions.add(defaultAction);
				}
			}
		}
		if (actions.size() > 0) {
			return (Action[]) actions.toArray(new Action[actions.size()]);
		}
		return null;
	}

	public ProjectEditorPlugin[] getPlugins() {
		return plugins;
	}

	/**
	 * The action's tooltip is cleared on the menu item. With indent set, an item without an icon
	 * gets the image from the empty16 resource, so its text lines up with items that have icons.
	 */
	private void addPopupMenuAction(JPopupMenu menu, Action action,
			boolean indent) {
		JMenuItem item = menu.add(action);
		item.setToolTipText(null);
		if ((item.getIcon() == null) && indent)
			item.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/empty16.gif"));
	}

	private void addPopupMenuAction(JPopupMenu menu, String command,
			boolean indent) {
		addPopupMenuAction(menu, actionList.getAction(command), indent);
	}

	/**
	 * The node under the pointer is selected first, so the menu's actions work on it. A click away
	 * from every node clears the selection, and then no menu appears.
	 */
	final void showItemContextMenu(Point pos) {
		TreePath hitPath = treProject.getPathForLocation((int) pos.getX(),
				(int) pos.getY());
		treProject.setSelectionPath(hitPath);
		TreeEntry node = getSelectedNode();
		if (node != null) {

			JPopupMenu menu = new JPopupMenu();
			if (node instanceof ProjectRootNode) {
				addPopupMenuAction(menu, "refreshProject", true);
				addPopupMenuAction(menu, "editProjectProperties", true);
			} else if (node instanceof PersistenceFileNode) {
				addPopupMenuAction(menu, "openPersistenceFile", true);
				addPopupMenuAction(menu, "deletePersistenceFile", true);
			} else if (node instanceof ClassFileNode) {
				addPopupMenuAction(menu, "openClassFile", true);
			} else if (node instanceof SQLFileNode) {
				addPopupMenuAction(menu, "openSQLFile", true);
				addPopupMenuAction(menu, "useSQLFile", true);
				addPopupMenuAction(menu, "runSQLFile", true);

			} else if (node instanceof PluginNode) {
				ProjectEditorPlugin plugin = ((PluginNode) node).getPlugin();
				Action[] pluginActions = plugin.getActions();
				if (pluginActions != null) {
					for (int i = 0; i < pluginActions.length; i++) {
						addPopupMenuAction(menu, pluginActions[i], true);
					}
				}
			}

			// Node types without menu entries, such as a plugin with no actions, produce an empty
			// menu, which is not shown.
			if (menu.getComponentCount() > 0) {
				menu.show(treProject, (int) pos.getX(), (int) pos.getY());
			}
		}

	}

	/**
	 * Assumes that every tree node is a TreeEntry; returns null when nothing is selected.
	 */
	private TreeEntry getSelectedNode() {
		TreePath path = treProject.getSelectionPath();
		if (path != null)
			return (TreeEntry) path.getLastPathComponent();
		return null;
	}

	/**
	 * The pane goes at the end of the list and of the tabs, so both share the index size minus 1.
	 * For example, with two panes open the new one gets index 2. The tab title is the metadata
	 * file name, and the tooltip is its absolute path.
	 */
	private void addEditorPane(MetadataEditorPane editorPane) {
		if (!tabDetails.isVisible()) {
			tabDetails.setVisible(true);
		}
		editorPanes.add(editorPane);
		int index = editorPanes.size() - 1;
		tabDetails.add(editorPane, index);
		tabDetails.setTitleAt(index, editorPane.getModel().getFile().getName());
		tabDetails.setIconAt(index,new LocatableImageIcon(ImageLoader.getImage(
						"com/norsanor/ibo/ide/editor/resources/xjdofile32x16.gif")
						.getImage()));
		tabDetails.setSelectedIndex(index);
		tabDetails.setToolTipTextAt(index, editorPane.getModel().getFile()
				.getAbsolutePath());
		tabDetails.setSelectedIndex(index);
	}

	/**
	 * Same steps as the metadata overload, but the tab's component, caption and tooltip come from
	 * the container.
	 */
	private void addEditorPane(EditorPaneContainer editorPane) {
		if (!tabDetails.isVisible()) {
			tabDetails.setVisible(true);
		}
		editorPanes.add(editorPane);
		int index = editorPanes.size() - 1;
		tabDetails.add(editorPane.getComponent(), index);
		tabDetails.setTitleAt(index, editorPane.getContainerCaption());
		tabDetails.setIconAt(index,new LocatableImageIcon(ImageLoader.getImage(
						"com/norsanor/ibo/ide/editor/resources/xjdofile32x16.gif")
						.getImage()));
		tabDetails.setSelectedIndex(index);
		tabDetails.setToolTipTextAt(index, editorPane.getContainerToolTip());
		tabDetails.setSelectedIndex(index);

	}

	/**
	 * The selected tab index is used as the index into editorPanes; with no selected tab the index
	 * is -1 and the result is null.
	 */
	private EditorPaneContainer getCurrentEditorPane() {
		int idx = tabDetails.getSelectedIndex();
		if (idx >= 0) {
			return (EditorPaneContainer) editorPanes.get(idx);
		}
		return null;
	}

	// looks for sql pane based on it containing the same filepath as the tree
	// node
	private SQLEditorPane findSQLPane(String filePath) {
		for (int i = 0; i < editorPanes.size(); i++) {
			Object o = editorPanes.get(i);
			if ((o != null) && (o instanceof SQLEditorPane)) {
				if (((SQLEditorPane) o).getFileName().equals(filePath)) {
					int index = editorPanes.indexOf(o);
					if (index >= 0)
						tabDetails.setSelectedIndex(index);
					return (SQLEditorPane) o;
				}
			}
		}
		return null;
	}

	// finds the editor pane that match the chose base name
	private MetadataEditorPane findEditorPane(File rootPath, String baseName) {
		for (int i = 0; i < editorPanes.size(); i++) {
			if (editorPanes.get(i) instanceof MetadataEditorPane) {
				MetadataEditorPane editorPane = (MetadataEditorPane) editorPanes
						.get(i);
				MetadataModel model = editorPane.getModel();
				if ((model.getRootPath().equals(rootPath))
						&& (model.getBaseName().equals(baseName)))
					return editorPane;
			}
		}
		return null;
	}

	/**
	 * Also requires the pane's metadata to contain an entry for the class. A metadata error is
	 * logged only when IBO IDE debugging is on, and that pane is then skipped.
	 */
	private MetadataEditorPane findEditorPane(File rootPath, String baseName,
			String fullClassName) {

		for (int i = 0; i < editorPanes.size(); i++) {
			if (!(editorPanes.get(i) instanceof MetadataEditorPane))
				continue;
			MetadataEditorPane editorPane = (MetadataEditorPane) editorPanes
					.get(i);
			MetadataModel model = editorPane.getModel();
			if ((model.getRootPath().equals(rootPath))
					&& (model.getBaseName().equals(baseName))) {
				try {
					if (model.getJDORoot().findClassEntry(fullClassName) != null)
						return editorPane;
				} catch (MetadataException e) {
					if (com.norsanor.ibo.ide.D.debugIBO_IDE)
						com.norsanor.ibo.ide.D.debug(com.norsanor.ibo.ide.D.IBO_IDE,
								"[" + this.getClass().getName()
								+ "] error finding the editor", e);
				}
			}
		}
		return null;
	}

	/**
	 * Selects the tab of the matching open pane; returns null and changes nothing when no pane
	 * matches.
	 */
	final MetadataEditorPane findAndOpenEditorPane(File rootPath,
			String baseName) {
		MetadataEditorPane editorPane = findEditorPane(rootPath, baseName);
		if (editorPane != null) {
			int index = editorPanes.indexOf(editorPane);
			if (index >= 0)
				tabDetails.setSelectedIndex(index);
		}
		return editorPane;
	}

	/**
	 * Loads the metadata for the base name through the project's provider; when none is found a
	 * MetadataException is thrown and no pane is opened.
	 */
	private MetadataEditorPane openEditorPane(File rootPath, String baseName)
			throws MetadataException {
		JDOMetadataFile metadata = (JDOMetadataFile) m_project.getProvider()
				.getMetadataForBaseName(rootPath, baseName);
		if (metadata == null)
			throw new MetadataException("No Metadata found for base name "
					+ baseName);
		return openEditorPane(metadata);
	}

	private MetadataEditorPane openEditorPane(JDOMetadataFile metadata)
			throws MetadataException {
		MetadataModel model = new MetadataModel(metadata);
		return openEditorPane(model);
	}

	/**
	 * The editor listens to the model before the pane is added, so changes to it raise
	 * content-changed events.
	 */
	private MetadataEditorPane openEditorPane(MetadataModel metadataModel) {
		metadataModel.addChangeListener(this);
		MetadataEditorPane editorPane = new MetadataEditorPane(this,
				metadataModel);
		addEditorPane(editorPane);
		return editorPane;
	}

	/**
	 * The pane's change listener is removed together with its list entry and its tab at the same
	 * index. The tab strip is hidden again once the last pane is gone.
	 */
	private void removeEditorPane(EditorPaneContainer editorPane) {
		int index = editorPanes.indexOf(editorPane.getComponent());

		if (index >= 0) {
			editorPane.removeChangeListener(this);
			editorPanes.remove(index);
			tabDetails.remove(index);
			if (index == tabDetails.getSelectedIndex())
				fireContentChanged();
			if (editorPanes.size() == 0)
				tabDetails.setVisible(false);
		}
	}

	/**
	 * A busy indicator runs while the editor is opened. The first worker looks for an open pane
	 * with the same root path and base name, whose tab it then selects. If none is found,
	 * MySwingWorker loads the metadata and adds a pane.
	 */
	private void openEditor(PersistenceFileNode persistenceFileNode) {

		ApplicationManager.startIndeterminateProgressBar(null);

		final File rootPath = persistenceFileNode.getRootPath();
		final String baseName = persistenceFileNode.getBaseName();
		SwingWorker worker = new SwingWorker() {
			public Object construct() {
				return findAndOpenEditorPane(rootPath, baseName);
			}
		};
		worker.start();
		// An already open pane needs no loading, so the indicator is stopped here.
		if (worker.get() != null) {
			if (com.norsanor.ibo.ide.D.debugIBO_IDE)
				com.norsanor.ibo.ide.D.debug(com.norsanor.ibo.ide.D.IBO_IDE,
						"found editor pane for JDO file with basename: "
								+ baseName);
			ApplicationManager.stopIndeterminateProgressBar(null);
			return;
		}

		SwingWorker sw = new MySwingWorker(this, rootPath, baseName);
		sw.start();

	}

	/**
	 * Looks for metadata that holds the class: first among open panes, then among the provider's
	 * metadata files, and finally asks the user to switch to, open or create one.
	 */
	private void openEditor(ClassFileNode classFileNode) {
		File rootPath = classFileNode.getRootPath();
		String fullClassName = classFileNode.getFullClassName();
		String[] searchPath = JDOMetadataLoader.getSearchPath(fullClassName);
		// The last entry of the loader's search path is dropped. The loops below then run up to
		// length minus 1 of the shorter array. For example, a four-entry path keeps three names,
		// the loops check the first two, and the dialog offers all three.
		String[] searchPathCopy = new String[searchPath.length - 1];
		System.arraycopy(searchPath, 0, searchPathCopy, 0, searchPath.length-1);
		searchPath = searchPathCopy;
		
		// With no base names left there is nothing to search or offer, so the method returns
		// silently.
		if (searchPath.length == 0)
			return;
		MetadataEditorPane mdep = null;
		for (int i = 0; i < searchPath.length - 1; i++) {
			mdep = findEditorPane(rootPath, searchPath[i], fullClassName);
			if (mdep != null) {
			int index = editorPanes.indexOf(mdep);
		if (index >= 0) {
				tabDetails.setSelectedIndex(index);
				}
			return;
			} 
		}
			// not found => search in metadata directory something that looks
			// similar!
			try {
				JDOMetadataFile metadata = null;

				for (int i = 0; i < searchPath.length - 1; i++) {
					metadata = (JDOMetadataFile) m_project.getProvider()
							.getMetadataForBaseName(rootPath, searchPath[i]);
					// A metadata file that exists but has no entry for the class is passed over,
					// and the search goes on with the next base name.
					if (metadata != null) {
						try {
							if (metadata.getRoot().findClassEntry(fullClassName) != null) {
								openEditorPane(metadata);
								return;
							}
							else
								metadata = null;
						} catch (MetadataException e) {
							if (com.norsanor.ibo.ide.D.debugIBO_IDE)
								com.norsanor.ibo.ide.D.debug(com.norsanor.ibo.ide.D.IBO_IDE,
										"[" + this.getClass().getName()
										+ "] error finding the editor", e);
						}
					}	
				}
					
			} catch (Exception ex) {
				// A provider error is reported, but the method still goes on to the choice dialog.
				Services.getDialogService().showErrorDialog(this,
						Strings.getString(this.getClass(),
								"message.openMetadataError"), ex);
			} 	

		MetadataAction action = showMetadataActionDialog(fullClassName,
				rootPath, searchPath);

		if (action != null)
			performMetadataAction(fullClassName, action);
	}

	/**
	 * The pane's own canClose may ask to save; a refusal leaves it open and returns false.
	 */
	private boolean closeEditorPane(EditorPaneContainer editorPane) {
		if (!editorPane.canClose())
			return false;
		removeEditorPane(editorPane);
		return true;
	}

	/**
	 * Builds one action for each base name: switch to it when a pane is already open, open it when
	 * the provider finds metadata for it, and create it otherwise. A lookup error is printed and
	 * leads to the create action.
	 */
	private MetadataAction showMetadataActionDialog(String fullClassName,
			File rootPath, String[] searchPath) {
		MetadataAction[] actions = new MetadataAction[searchPath.length];
		for (int i = 0; i < actions.length; i++) {
			MetadataEditorPane editorPane = findEditorPane(rootPath,
					searchPath[i]);
			if (editorPane != null) {
				actions[i] = new MetadataAction(MetadataAction.SWITCH_TO_ACTION,
						rootPath, searchPath[i]);
				continue;
			}
			try {
				JDOMetadataFile metadata = (JDOMetadataFile) m_project
						.getProvider().getMetadataForBaseName(rootPath,
								searchPath[i]);
				if (metadata != null) {
					actions[i] = new MetadataAction(MetadataAction.OPEN_ACTION,
							rootPath, searchPath[i]);
					continue;
				}
			} catch (MetadataException ex) {
				ex.printStackTrace();
			}
			actions[i] = new MetadataAction(MetadataAction.CREATE_ACTION,
					rootPath, searchPath[i]);
		}
		return MetadataActionPane.show(this, fullClassName, actions);
	}

	/**
	 * The caller passes a non-null action; a type that matches no case does nothing.
	 */
	private void performMetadataAction(String fullClassName,
			MetadataAction action) {
		switch (action.getType()) {
		case MetadataAction.SWITCH_TO_ACTION:

			findAndOpenEditorPane(action.getRootPath(), action.getBaseName());
			break;
		case MetadataAction.OPEN_ACTION:
			try {
				openEditorPane(action.getRootPath(), action.getBaseName());
			} catch (MetadataException ex) {
				ex.printStackTrace();
				Services.getDialogService().showErrorDialog(this, ex);
			}
			break;
		case MetadataAction.CREATE_ACTION:
			try {
				JDOMetadataFile metadata = (JDOMetadataFile) m_project
						.getProvider().createMetadata(action.getRootPath(),
								action.getBaseName());
				// The new metadata starts with an empty root holding just one entry, for the class
				// that was asked for.
				JDORoot jdoRoot = AbstractJDOMetadata.createEmptyRoot();
				jdoRoot.addClassEntry(fullClassName);
				metadata.setRoot(jdoRoot);
				MetadataModel model = new MetadataModel(metadata, false);
				// A failed store is reported through the dialog provider found by the name
				// "dialog_service", but the tree is refreshed and the pane opened anyway.
				try {
					metadata.store();
				} catch (IOException e) {
					try {
						String msg = Strings.getString(this.getClass(),
								"message.saveJDOFileError");
						msg = MessageFormat.format(msg, metadata.getFile()
								.getPath());
						((DialogServiceProvider) ProviderManagerFactory
								.getProviderManager().getProvider(
										"dialog_service"))
								.showErrorDialog(this, msg, e);
					} catch (ProviderException e1) {
						e1.printStackTrace();
					}
				}
				// The tree is refreshed so the new file appears before its pane is opened.
				refreshProject();
				openEditorPane(model);
			} catch (MetadataException ex) {
				ex.printStackTrace();
				Services.getDialogService().showErrorDialog(this, ex);
			}
			break;
		}
	}

	/**
	 * Loads persistence metadata off the event dispatch thread for openEditor. It is a static
	 * class that reaches the editor through an explicit reference.
	 */
	private static class MySwingWorker extends SwingWorker {
		private File rootPath;
		private String baseName;
		private final IBOProjectEditor editor;

		public MySwingWorker(IBOProjectEditor editor, File rootPath,
				String baseName) {
			this.editor = editor;
			this.rootPath = rootPath;
			this.baseName = baseName;
		}

		/**
		 * On success the model is returned and the busy indicator is stopped once the pane is
		 * added. On failure the error is shown, the indicator is stopped at once, and the result
		 * is null.
		 */
		public Object construct() {
			try {
				if (com.norsanor.ibo.ide.D.debugIBO_IDE)
					com.norsanor.ibo.ide.D
							.debug(com.norsanor.ibo.ide.D.IBO_IDE,
									"creating new editor pane for JDO file with basename: "
											+ baseName);
				JDOMetadataFile metadata = (JDOMetadataFile) editor.m_project
						.getProvider().getMetadataForBaseName(rootPath, baseName);
				if (metadata == null)
					throw new MetadataException("No Metadata found for base name "
							+ baseName);
				// The file is read here; the pane joins the list and the tabs on the event
				// dispatch thread, which reads them.
				final MetadataModel model = new MetadataModel(metadata);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						editor.openEditorPane(model);
						ApplicationManager.stopIndeterminateProgressBar(null);
					}
				});
				return model;
			} catch (MetadataException ex) {
				if (com.norsanor.ibo.ide.D.debugIBO_IDE)
					com.norsanor.ibo.ide.D.debug(com.norsanor.ibo.ide.D.IBO_IDE, ex.getMessage(), ex);
				Services.getDialogService().showErrorDialog(null, ex);
				ApplicationManager.stopIndeterminateProgressBar(null);
				return null;
			}
		}

	}

}
