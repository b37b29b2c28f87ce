/*
 * Builds and runs the IDE's main window: a menu bar, a toolbar, a status bar and a vertical split
 * pane with the active editor on top and a tab pane of message views below. Menu and toolbar
 * actions come from a ProviderUsingActionList that sends command strings back to performAction,
 * which runs the matching project or file operation while the frame shows itself busy. Application
 * events reach AppListener, which moves the per-editor change listener to the newly active editor
 * and then rebuilds the window menu, project menu and toolbar before updateControls re-enables
 * actions. Divider and pane heights are kept in fields that toggleMessages uses and propertyChange
 * updates, but only after initDesktopListener has registered the frame on the split pane.
 */
package com.norsanor.ibo.ide.gui;

import com.norsanor.ibo.ide.Application;
import com.norsanor.ibo.ide.ApplicationEvent;
import com.norsanor.ibo.ide.ApplicationListener;
import com.norsanor.ibo.ide.ApplicationManager;
import com.norsanor.ibo.ide.D;
import com.norsanor.ibo.ide.editor.ProjectEditor;
import com.norsanor.ibo.ide.editor.ProjectEditorEvent;
import com.norsanor.ibo.ide.editor.ProjectEditorListener;
import com.norsanor.ibo.ide.jdbc.JDBCConnectionsPane;
import com.norsanor.ibo.ide.plugin.PluginManager;
import com.norsanor.ibo.ide.project.IBOProject;
import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.ibo.ide.services.Services;
import com.norsanor.license.Edition;
import com.norsanor.license.LicenseException;
import com.norsanor.license.LicenseManager;
import com.norsanor.license.LicenseManagerFactory;
import com.norsanor.logging.LogHelper;
import com.norsanor.plugin.ProjectEditorPlugin;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.dialog.DialogServiceProvider;
import com.norsanor.provider.message.Message;
import com.norsanor.provider.message.MessageListener;
import com.norsanor.provider.message.MessageProvider;
import com.norsanor.provider.project.IboProject;
import com.norsanor.tool.Project;
import com.norsanor.tool.ToolConfiguration;
import com.norsanor.tool.context.DefaultToolContext;
import com.norsanor.tool.impl.ibo.action.ProviderUsingActionList;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.action.ActionList;
import com.norsanor.ui.action.ActionTarget;
import com.norsanor.ui.logging.swing.MessagePane;
import com.norsanor.ui.logging.swing.ScrollableTextAreaAppender;
import com.norsanor.ui.swing.ExtEtchedBorder;
import com.norsanor.ui.swing.InteractiveJTabbedPane;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.ui.swing.dialog.DefaultWizardPaneModel;
import com.norsanor.ui.swing.dialog.DialogPane;
import com.norsanor.ui.swing.dialog.FileDialogCache;
import com.norsanor.ui.swing.dialog.WizardPane;
import com.norsanor.util.Strings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Core window of the IDE, which manages the application defined GUI.
 */
public class MainFrame extends JFrame 
   implements ActionTarget, PropertyChangeListener, ScrollableTextAreaAppender.AppenderListener, MessageListener {
	private static final long serialVersionUID = -2714332696949464489L;
	/**
	 * Holds the most recently constructed frame, so other code can reach it through getMainFrame;
	 * it stays null until a constructor has run.
	 */
	private static MainFrame mainFrame; 
	
    public static MainFrame getMainFrame(){
    	return mainFrame;
    }
    
    
	/**
	 * The order of steps matters: the listeners must exist before they are registered or attached
	 * to menu items, the action list must exist before createMenuBar, createToolBar and
	 * buildToolBar look actions up, and updateControls runs last because it needs both the actions
	 * and the application's editors.
	 */
	public MainFrame(Application application) {
		// Set first, so getMainFrame returns this frame even if a later setup step throws.
		MainFrame.mainFrame = this;
		
		// Closing is handled in processWindowEvent, which calls exitApplication instead of letting
		// Swing hide or dispose the frame.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		// This WaitPane is the glass pane that setBusy shows and hides.
		setGlassPane(new WaitPane());

		// Each listener is created once and reused, so every rebuild of the menus attaches the
		// same instance rather than a new one.
		appListener = new AppListener(this);
		editorChangeListener = new EditorChangeListener(this);
		activateEditorListener = new ActivateEditorListener(this);
		openRecentProjectListener = new OpenRecentProjectListener(this);
		executeToolListener = new ExecuteToolListener();
		
		// Only appListener is registered with the application; editorChangeListener is attached to
		// whichever editor is active in AppListener.editorActivated.
		application.addApplicationListener(appListener);
		
		// Registers the file dialog under PROJECT_FILE_DIALOG_NAME with the project file filter;
		// openProject and saveProjectAs open their dialogs through this name.
		FileDialogCache.registerDialog(
			PROJECT_FILE_DIALOG_NAME, 
			new FileFilter [] { new ProjectFileFilter() },
			null);
		
		// Any exception during GUI setup is printed, and the constructor still returns, leaving
		// the frame only partly built.
		try {
         // Puts the split pane in the centre of the content pane and adds the message pane as the
         // first tab of the lower pane.
         jbInit();
			
			setIconImage(ImageLoader.getImage(GlobalStrings.getString("application.icon")).getImage());
			
			// The ActionList based on the ActionTarget creates the Actions
			// for the menu and the toolbar, dispatched to performAction(String command)
			actions = new ProviderUsingActionList("com/norsanor/ibo/ide/resources/actions", this);
			
		      // Building the menus reads the application's active editor, editors and recent
		      // files, so ApplicationManager must already return an application here.
		      createMenuBar();
			createToolBar();
			
			// Fills the toolbar created by the previous call; without createToolBar first, the
			// toolBar field would still be null.
			buildToolBar();
         
			statusLabel = new JLabel(
				GlobalStrings.getString("application.productName") + 
				" " + GlobalStrings.getVersionShort() +
				"   " + GlobalStrings.getString("application.copyright"));
			statusLabel.setBorder(
				BorderFactory.createBevelBorder(
					BevelBorder.RAISED,
					SystemColor.controlLtHighlight,
					UIManager.getColor("Panel.background"),
					SystemColor.controlShadow,
					UIManager.getColor("Panel.background")));
         
         progressBar.setIndeterminate(true);
         progressBar.setString("Progress..");
         progressBar.setStringPainted(true);
         progressBar.setBorder(
            BorderFactory.createBevelBorder(
               BevelBorder.RAISED,
               SystemColor.controlLtHighlight,
               UIManager.getColor("Panel.background"),
               SystemColor.controlShadow,
               UIManager.getColor("Panel.background")));
         
         // The preferred size of 70 by 11 pixels keeps the bar small in the east slot of the
         // status panel, leaving the centre to the status label.
         progressBar.setPreferredSize(new Dimension(70, 11));
         
			statusPanel.setLayout(statusBarLayout);
			statusPanel.add(statusLabel, BorderLayout.CENTER);
         statusPanel.add(progressBar, BorderLayout.EAST);
         
         // Stops the animation and hides the text that was switched on above, so the bar starts
         // idle until someone calls setStatusBarIsIndeterminateRunning(true).
         setStatusBarIsIndeterminateRunning(false);
         
			getContentPane().add(statusPanel, java.awt.BorderLayout.SOUTH);
			
			createEditorContainer();
			
			scrMain.setTopComponent(editorContainer);
			// The message tab pane starts hidden; the first call to toggleMessages, writeMessage
			// or appenderActionPerformed shows it.
			messagePanesHolderTabPane.setVisible(false);
   	    messagePanesHolderTabPane.setTabPlacement(SwingConstants.BOTTOM);
         scrMain.setBottomComponent(messagePanesHolderTabPane);
			
			setSize(600, 450);
			
			// Sets the title and enables or disables the file actions according to the editors
			// that exist at this point.
			updateControls();
			validate();
	          // Subscribes this frame to the configuration-change topic, so onMessage runs when a
	          // message is published there; without a message provider nothing is subscribed.
	          try {
		            com.norsanor.provider.ProviderManager pm = 
		            	com.norsanor.provider.ProviderManagerFactory.getProviderManager();
		            MessageProvider mp = (MessageProvider) pm.getProvider("messageprovider");
		            if (mp != null) {
			           	mp.createSubscriber(mp.createTopic("ibo/tool/configuration/hasChanged")).setMessageListener(this);
		            }
	          } catch (ProviderException pe) {
	          	pe.printStackTrace();
	          }
         } catch(Exception e) {
            e.printStackTrace();
         }
		}
	/**
	 * Marks the active editor's project as changed and refreshes the controls; with no active
	 * editor the message is ignored. The project is cast to IBOProject, so the active editor is
	 * expected to hold one.
	 */
	public void onMessage(Message message) {
		ProjectEditor editor = ApplicationManager.getApplication().getActiveEditor();
		if (editor != null) {
			((IBOProject)editor.getProject()).setChanged(true);
			updateControls();
		}			
	}
	/**
	 * @return Returns the currentDividerLocation.
	 */
	public int getCurrentDividerLocation() {
		// Returns the divider location saved when toggleMessages last hid the message pane, or the
		// value from the setter; it is 0 until either has happened.
		return currentDividerLocationIntValue;
	}


	/**
	 * @return Returns the last used DividerLocation before it was maybe hidden 
	 * for restoring it late, if the messagePanesHolderTabPane will be shown again.
	 */
	public int getLastDividerLocation() {
		// In a vertical split the right component is the bottom one, here the message tab pane;
		// while it is visible the live divider location is returned, otherwise the value saved on
		// hiding.
		if (scrMain.getRightComponent().isVisible())
			return scrMain.getDividerLocation();
		
		return currentDividerLocationIntValue;
	}
	/**
	 * 
	 * @param newDividerLocation The current divider Location now.
	 */
	public void setCurrentDividerLocation(int newDividerLocation) {
		currentDividerLocationIntValue = newDividerLocation;
	}
	/**
	 * Every command runs between setBusy(true) and setBusy(false), and the finally block hides the
	 * wait pane even after an exception or an early return. Known commands return true, for
	 * example "saveAll" calls saveAll() and returns true; any other string shows an information
	 * dialog naming the command and returns false.
	 */
	public boolean performAction(String command) {
		setBusy(true);
		
		try{
			
			if (command.equals("newProject")){
				newProject();
				return true;
			}else if (command.equals("openProject")){
				openProject();
				return true;
			}else if (command.equals("closeProject")){
				closeProject();
				return true;
			}else if (command.equals("closeCurrentFile")){
				closeCurrentFile();
				return true;
			}else if (command.equals("saveProject")){
				saveProject();
				return true;
			}else if (command.equals("saveProjectAs")){
				saveProjectAs();
				return true;
			}else if (command.equals("saveCurrentFile")){
				saveCurrentFile();
				return true;
			}else if (command.equals("saveAll")){
				saveAll();
				return true;
			}else if (command.equals("exitApplication")){
				exitApplication();
				return true;
			}else if (command.equals("toggleMessagePane")){
				toggleMessages();
				return true;
			}else if (command.equals("editJDBCConnections")){
				editJDBCConnections();
				return true;
			}
			
			else if (command.equals("editIDEOptions")){
				editIDEOptions();
				return true;
         } else if (command.equals("helpEnvironment")) {
            showHelp("ide");
            return true;
         } else if (command.equals("helpUserGuide")) {
            showHelp("userguide");
            return true;
         } else if (command.equals("licensing")) {
            AboutPane.showDialog(this, 1);
            return true;
         } else if (command.equals("about")) {
            AboutPane.showDialog(this);
            return true;
         } else {
			     // If the dialog provider cannot be obtained, the ProviderException is caught and
			     // the command still returns false without showing anything.
			     try {
	               DialogServiceProvider ds = (DialogServiceProvider) ProviderManagerFactory.getProviderManager().getProvider("dialog_service");
	               ds.showInformationDialog(this, "Command not implemented: " + command);
			      }catch(ProviderException e){
			         if (D.debugIBO_IDE)
			            D.debug(D.IBO_IDE, "[" + this.getClass().getName() + "] ", e);
			      }
					return false;
         }
		}finally{
			setBusy(false);
		}
	}

   /**
    * Opens a project file and makes its editor active, which raises the editor-activated event
    * that AppListener handles. The license is checked first; a failed check returns false with
    * nothing opened.
    */
   public boolean openProject(File projectFile) {
   	if (!checkLicense()) {
   		return false;
   	}
      try {
         setBusy(true);

         try {
            ProjectEditor editor = null;
            
            // An editor already open for the same file is reused, so a project file is never
            // loaded into a second editor here.
            editor = getApplication().getEditor(projectFile);
            if (editor == null) {
               IboProject project = getApplication().loadIBOProject(projectFile);
               editor = getApplication().addEditor(project);
            }
            getApplication().setActiveEditor(editor);
            return true;
         } catch (Exception ex) {
            try {
               DialogServiceProvider ds = (DialogServiceProvider) ProviderManagerFactory.getProviderManager().getProvider("dialog_service");
               ds.showErrorDialog(this, Strings.getString(this.getClass(), "message.openError"), ex);
		      }catch(ProviderException e){
		         if (D.debugIBO_IDE)
		            D.debug(D.IBO_IDE, "[" + this.getClass().getName() + "] ", e);
		      }
            if (D.debugIBO_IDE)
               D.debug(D.IBO_IDE, "[" + this.getClass().getName() + "] ", ex);
            return false;
         }
      } finally {
         setBusy(false);
      }
   }

   /**
    * Shows or hides the wait glass pane and disables the menu bar while busy; it keeps no count,
    * so each call simply sets the current state.
    */
   public void setBusy(boolean busy) {
      getGlassPane().setVisible(busy);
      menuBar.setEnabled(!busy);
   }

   /**
    * Reveals the message tab pane if it is hidden before writing, so a written message is never
    * left in an invisible pane; clearTopic is passed on unchanged to the message pane.
    */
   public void writeMessage(Object topic, Object message, 
                            boolean clearTopic)
   {
      if (!messagePanesHolderTabPane.isVisible())
         toggleMessages();

      messagePane.writeMessage(topic, message, clearTopic);
   }
   
   /**
    * Called when an appender reports output; it only makes the message tab pane visible.
    */
   public void appenderActionPerformed() {
      if (!messagePanesHolderTabPane.isVisible())
         toggleMessages();
   }
   
   /**
    * Adds a tab to the lower pane of the split; returns false instead of throwing if the add
    * fails.
    */
   public boolean addComponentAsTabToMessageTabPane(Component comp, String title){
   	try {
   		messagePanesHolderTabPane.add(comp, title);
   		return true;
   	}
   	catch (Exception e){
   		return false;
   	}
   }

   /**
    * The event is processed by JFrame first; a closing request then goes to exitApplication, and
    * since the default close operation does nothing, the frame stays shown unless the application
    * closes it.
    */
   protected void processWindowEvent(WindowEvent e) {
      super.processWindowEvent(e);
      
      if (e.getID() == WindowEvent.WINDOW_CLOSING)
         exitApplication();
   }

   /**
    * Field initializers run before the constructor body, so these components, declared below the
    * constructor, already exist when it and jbInit use them.
    */
   private JPanel statusPanel = new JPanel();
   private BorderLayout statusBarLayout = new BorderLayout();
   private JProgressBar progressBar = new JProgressBar();
   
   private JPanel editorContainer;
   /**
    * Lower half of the split pane; the message pane is its first tab and other views can be added
    * with addComponentAsTabToMessageTabPane.
    */
   private JTabbedPane messagePanesHolderTabPane = new InteractiveJTabbedPane();
   private MessagePane messagePane = new MessagePane();
   private BorderLayout mainLayout = new BorderLayout();
   
   /**
    * Lays out the content pane with the split pane in the centre; the menu, toolbar and status bar
    * are added later by the constructor. The divider is only 2 pixels thick.
    */
   private void jbInit() throws Exception {
      getContentPane().setLayout(mainLayout);
      
      
      scrMain.setOrientation(JSplitPane.VERTICAL_SPLIT);
      scrMain.setDividerSize(2);
      getContentPane().add(scrMain, java.awt.BorderLayout.CENTER);
      // The messages written through writeMessage have the first tab.
      addComponentAsTabToMessageTabPane(messagePane, Strings.getString(getClass(), "messagePane.title"));
   }
   
	/**
	 * Adds the action for a command to a menu without tooltips; when indent is true and the action
	 * has no icon, an empty icon is set so the item's text lines up with items that have icons.
	 * The help entries pass false and keep no icon.
	 */
	private void addMenuAction(JMenu menu, String command, boolean indent) {
		Action action = actions.getAction(command);
		JMenuItem item = menu.add(action);
		item.setToolTipText(null);		
		if (item.getIcon() == null && indent)
			item.setIcon(ImageLoader.getImage(GlobalStrings.getString("icon.empty")));
	}


	/**
	 * Menu texts and mnemonics come from the menus resource bundle; each mnemonic is the first
	 * character of its entry, so every mnemonic entry must be non-empty or charAt(0) throws.
	 */
	private void createMenuBar() {
		ResourceBundle resBundle = ResourceBundle.getBundle("com/norsanor/ibo/ide/resources/menus");
		menuBar = new JMenuBar();
		
		fileMenu = new JMenu();
		fileMenu.setText(resBundle.getString("file.text"));
		fileMenu.setMnemonic(resBundle.getString("file.mnemonic").charAt(0));
		menuBar.add(fileMenu);
			addMenuAction(fileMenu, "newProject", true);
			fileMenu.addSeparator();
			addMenuAction(fileMenu, "openProject", true);
			
			// The recent projects submenu gets the empty icon for alignment and is filled by
			// buildRecentProjectsMenu, which is called again each time an editor is added.
			recentProjectsMenu = new JMenu(resBundle.getString("recentProjects.text"));
			recentProjectsMenu.setMnemonic(resBundle.getString("recentProjects.mnemonic").charAt(0));
			recentProjectsMenu.setIcon(ImageLoader.getImage(GlobalStrings.getString("icon.empty")));
			fileMenu.add(recentProjectsMenu);
			buildRecentProjectsMenu();
			
			fileMenu.addSeparator();
			addMenuAction(fileMenu, "closeProject", true);
			addMenuAction(fileMenu, "closeCurrentFile", true);
			fileMenu.addSeparator();
			addMenuAction(fileMenu, "saveProject", true);
			addMenuAction(fileMenu, "saveProjectAs", true);
			addMenuAction(fileMenu, "saveCurrentFile", true);
			addMenuAction(fileMenu, "saveAll", true);
			fileMenu.addSeparator();
			addMenuAction(fileMenu, "exitApplication", true);
		
		projectMenu = new JMenu();
		projectMenu.setText(resBundle.getString("project.text"));
		projectMenu.setMnemonic(resBundle.getString("project.mnemonic").charAt(0));
		menuBar.add(projectMenu);
			buildProjectMenu();

		viewMenu = new JMenu();
		viewMenu.setText(resBundle.getString("view.text"));
		viewMenu.setMnemonic(resBundle.getString("view.mnemonic").charAt(0));
		addMenuAction(viewMenu, "toggleMessagePane", true);
		menuBar.add(viewMenu);

		toolsMenu = new JMenu();
		toolsMenu.setText(resBundle.getString("tools.text"));
		toolsMenu.setMnemonic(resBundle.getString("tools.mnemonic").charAt(0));
		menuBar.add(toolsMenu);
			buildToolsMenu();
		
		extrasMenu = new JMenu();
		extrasMenu.setText(resBundle.getString("extras.text"));
		extrasMenu.setMnemonic(resBundle.getString("extras.mnemonic").charAt(0));
		menuBar.add(extrasMenu);
			addMenuAction(extrasMenu, "editJDBCConnections", true);
			addMenuAction(extrasMenu, "editIDEOptions", true);
		
		windowMenu = new JMenu();
		windowMenu.setText(resBundle.getString("window.text"));
		windowMenu.setMnemonic(resBundle.getString("window.mnemonic").charAt(0));
		menuBar.add(windowMenu);
			buildWindowMenu();
		
		helpMenu = new JMenu();
		helpMenu.setText(resBundle.getString("help.text"));
		helpMenu.setMnemonic(resBundle.getString("help.mnemonic").charAt(0));
		menuBar.add(helpMenu);
			addMenuAction(helpMenu, "helpEnvironment", false);
			addMenuAction(helpMenu, "helpUserGuide", false);
			helpMenu.addSeparator();
			addMenuAction(helpMenu, "licensing", true);
			addMenuAction(helpMenu, "about", false);
		
		setJMenuBar(menuBar);
	}

	/**
	 * Rebuilds the project menu from the active editor's actions; a null entry becomes a
	 * separator, so actions [save, null, build] give save, a separator, build. With no active
	 * editor the menu is left empty and disabled.
	 */
	private void buildProjectMenu() {
		projectMenu.removeAll();
		ProjectEditor editor = getApplication().getActiveEditor();
		if (editor != null) {
			projectMenu.setEnabled(true);
			Action[] tmpActions = editor.getActions();
			for (int i = 0; i < tmpActions.length; i++) {
				if (tmpActions[i] != null) {
					JMenuItem item = new JMenuItem(tmpActions[i]);
					item.setToolTipText(null);
					if (item.getIcon() == null)
						item.setIcon(ImageLoader.getImage(GlobalStrings.getString("icon.empty")));
					projectMenu.add(item);
				}
				else
					projectMenu.addSeparator();
			}
		} else
			projectMenu.setEnabled(false);
	}
	
	/**
	 * Loads the application plugins on each call and makes one item per plugin, storing the plugin
	 * under the "tools" client property that ExecuteToolListener reads back. With no plugins the
	 * menu is disabled.
	 */
	private void buildToolsMenu() {
		toolsMenu.removeAll();
		ProjectEditorPlugin [] tools = PluginManager.loadApplicationPlugins();
		if (tools.length != 0) {
			toolsMenu.setEnabled(true);
			for (int i = 0; i < tools.length; i++) {
				JMenuItem item = new JMenuItem(tools[i].getDisplayName(), tools[i].getDisplayIcon());
				item.putClientProperty("tools", tools[i]);
				item.addActionListener(executeToolListener);
				toolsMenu.add(item);
			}
		}
		else
			toolsMenu.setEnabled(false);
	}

	/**
	 * Rebuilds the window menu with one radio item per open editor, storing the editor under the
	 * "editor" client property for ActivateEditorListener. No ButtonGroup is used; the selection
	 * marks are correct because each activation rebuilds the menu and marks only the active
	 * editor.
	 */
	private void buildWindowMenu() {
		windowMenu.removeAll();
		ProjectEditor editors [] = getApplication().getEditors();
		if (editors.length != 0) {
			windowMenu.setEnabled(true);
			for (int i = 0; i < editors.length; i++) {
				JMenuItem item = new JRadioButtonMenuItem(editors[i].getTitle());
				item.putClientProperty("editor", editors[i]);
				item.setSelected(editors[i] == getApplication().getActiveEditor());
				item.addActionListener(activateEditorListener);
				windowMenu.add(item);
			}
		} else
			windowMenu.setEnabled(false);		
	}

	/**
	 * Lists the recent project files from the application configuration by absolute path, storing
	 * each File under "projectFile" for OpenRecentProjectListener; an empty list disables the
	 * submenu.
	 */
	private void buildRecentProjectsMenu() {
		recentProjectsMenu.removeAll();
		File files [] = getApplication().getConfiguration().getRecentProjectFiles();
		if (files.length != 0) {
			recentProjectsMenu.setEnabled(true);
			for (int i = 0; i < files.length; i++) {
				JMenuItem item = new JMenuItem(files[i].getAbsolutePath());
				item.putClientProperty("projectFile", files[i]);
				item.addActionListener(openRecentProjectListener);
				recentProjectsMenu.add(item);
			}
		} else
			recentProjectsMenu.setEnabled(false);		
	}
	
	
	/**
	 * Buttons do not take focus when clicked, so pressing a toolbar button leaves keyboard focus
	 * where it was.
	 */
	private void addToolBarAction(Action action) {
		JButton btn = toolBar.add(action);
		btn.setRequestFocusEnabled(false);
	}
	
	private void addToolBarAction(String command) {
		addToolBarAction(actions.getAction(command));
	}
	
	/**
	 * The toolbar is fixed in the north of the content pane, uses rollover buttons and has no
	 * border.
	 */
	private void createToolBar() {
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		toolBar.setBorder(BorderFactory.createEmptyBorder());
		getContentPane().add(toolBar, java.awt.BorderLayout.NORTH);
	}
	
	/**
	 * Rebuilds the toolbar in a fixed order: five file actions, the active editor's hot actions,
	 * help and about, then the message pane toggle. removeAll first drops the hot actions of the
	 * previously active editor; a separator opens the editor section only when the editor has at
	 * least one hot action, and null entries inside it become separators.
	 */
	private void buildToolBar() {
		toolBar.removeAll();
		addToolBarAction("newProject");
		addToolBarAction("openProject");
		addToolBarAction("closeProject");
		addToolBarAction("saveCurrentFile");
		addToolBarAction("saveAll");
		
		ProjectEditor editor = getApplication().getActiveEditor();
		if (editor != null) {
			Action[] tmpActions = editor.getHotActions();
			if (tmpActions != null && tmpActions.length != 0) {
				toolBar.addSeparator();
				for (int i = 0; i < tmpActions.length; i++) {
					if (tmpActions[i] != null) {
						addToolBarAction(tmpActions[i]);
					}
					else
						toolBar.addSeparator();
				}
			}
		}
		
		toolBar.addSeparator();
		addToolBarAction("helpEnvironment");
		addToolBarAction("about");

		toolBar.addSeparator();
		addToolBarAction("toggleMessagePane");
	}
	
   /**
    * The desktop colour shows through while no editor component is in the container.
    */
   private void createEditorContainer(){
   	editorContainer = new JPanel();
      editorContainer.setLayout(new BorderLayout());
      editorContainer.setBackground(SystemColor.desktop);
   }
   
   /**
    * Replaces the container's content with the active editor's component, or leaves it empty;
    * revalidate and repaint are needed because the container is already showing when its children
    * change.
    */
   private void showActiveEditor(){
   	editorContainer.removeAll();
   	ProjectEditor editor = getApplication().getActiveEditor();
   	if (editor != null){
   		editorContainer.add(editor.getEditorComponent(), BorderLayout.CENTER);
   	}
   	editorContainer.revalidate();
   	editorContainer.repaint();
   }
   
   /**
    * Sets the title to the application title, followed by " - " and the editor title when an
    * editor is active, and enables each file action from the active editor's state.
    */
   private void updateControls() {
		ProjectEditor editor = getApplication().getActiveEditor();
		String s = GlobalStrings.getString("application.title");
		if (editor != null)
			s += " - " + editor.getTitle();
		setTitle(s);
		
		boolean projectChanged = editor != null && editor.isProjectChanged();
		boolean currentFileChanged = editor != null && editor.isCurrentFileChanged();
		boolean fileOpen = editor != null && editor.isFileOpen();
		boolean anythingChanged = projectChanged || currentFileChanged;
		// If the active editor has nothing unsaved, every open editor is scanned, so "saveAll"
		// stays enabled when another editor has a changed file; for example a clean active editor
		// and a second editor with an edited file give saveProject disabled and saveAll enabled.
		if (!anythingChanged) {
			ProjectEditor editors [] = getApplication().getEditors();
			for (int i = 0; i < editors.length; i++)
				if (editors[i].isAnyFileChanged()) {
					anythingChanged = true;
					break;
				}
		}
		
		actions.getAction("closeProject").setEnabled(editor != null);
		actions.getAction("closeCurrentFile").setEnabled(fileOpen);
		actions.getAction("saveProject").setEnabled(projectChanged);
		actions.getAction("saveProjectAs").setEnabled(editor != null);
		actions.getAction("saveCurrentFile").setEnabled(currentFileChanged);
		actions.getAction("saveAll").setEnabled(anythingChanged);
	}

	/**
	 * Creates a new project and lets three wizard pages edit that same object in turn: path,
	 * search path and class path. Only a FINISH or OK result adds an editor for it and makes that
	 * editor active; any other result drops the project.
	 */
	private void newProject() {
   	if (!checkLicense()) {
   		return;
   	}
      IboProject project = getApplication().createIBOProject();
      
      BasicDialog dlg = BasicDialog.create(this, null, BasicDialog.MODE_WIZARD);
      List panes = new ArrayList();
      panes.add(new ProjectPathPane(project));
      panes.add(new ProjectSearchPathPane(project));
      panes.add(new ProjectClassPathPane(project));
      DefaultWizardPaneModel wizardModel = new DefaultWizardPaneModel(panes);
      wizardModel.setIcon(ImageLoader.getImage("com/norsanor/ibo/ide/resources/newprjwz.gif"));
      
      WizardPane wizardPane = new WizardPane(dlg);
      wizardPane.setTitle(Strings.getString(this.getClass(), "title.newProject"));
   	wizardPane.setBorder(
   		BorderFactory.createCompoundBorder(
   			new ExtEtchedBorder(false, false, true, false),
   			BorderFactory.createEmptyBorder(8, 8, 0, 8)));
      wizardPane.setModel(wizardModel);
      dlg.setUserPane(wizardPane);
      dlg.setAutoPack(true);
      dlg.setSize(600, 420);
      
      int dlgResult = dlg.showModal();
      if (dlgResult == BasicDialog.RESULT_FINISH || dlgResult == BasicDialog.RESULT_OK) {
         ProjectEditor editor = getApplication().addEditor(project);
         getApplication().setActiveEditor(editor);
      }
	}

	/**
	 * A cancelled file dialog returns null and nothing is opened; a chosen file goes through
	 * openProject(File), which checks the license again.
	 */
	private void openProject() {
   	if (!checkLicense()) {
   		return;
   	}
      File file = FileDialogCache.showFileOpenDialog(PROJECT_FILE_DIALOG_NAME, this);
      if (file != null)
      	openProject(file);
	}

	/**
	 * Closes only the active editor; with no active editor nothing happens.
	 */
	private void closeProject() {
		ProjectEditor editor = getApplication().getActiveEditor();
		if (editor != null)
			getApplication().closeEditor(editor, true);		
		
	}

	private void saveProject() {
		ProjectEditor editor = getApplication().getActiveEditor();
		if (editor != null)
			editor.saveProject();		
	}

	/**
	 * The save dialog starts in the directory of the active project's current file; a cancelled
	 * dialog returns null and nothing is saved.
	 */
	private void saveProjectAs() {
		ProjectEditor editor = getApplication().getActiveEditor();
		if (editor != null) {
			Project project = editor.getProject();
         File file = FileDialogCache.showSaveDialog(
         	PROJECT_FILE_DIALOG_NAME, 
         	this, project.getProjectFile().getParentFile());
         if (file != null)
     			editor.saveProjectAs(file);		
		}		
	}

	public void closeCurrentFile() {
		ProjectEditor editor = getApplication().getActiveEditor();
		if (editor != null)
			editor.closeCurrentFile();		
	}

	public void saveCurrentFile() {
		ProjectEditor editor = getApplication().getActiveEditor();
		if (editor != null)
			editor.saveCurrentFile();		
	}

	/**
	 * Saves in every open editor, not only the active one.
	 */
	public void saveAll() {
		ProjectEditor editors [] = getApplication().getEditors();
		for (int i = 0; i < editors.length; i++)
			editors[i].saveAll();		
	}

	private Application getApplication() {
		return ApplicationManager.getApplication();
	}

	private void exitApplication() {
		ApplicationManager.close(true);
	}

	/**
	 * Hiding stores the divider location, hides the lower component and switches the toggle icon
	 * to the hidden image. Showing switches to the activated icon and defers the rest with
	 * invokeLater: the lower component becomes visible, the heights recorded by propertyChange are
	 * applied to both halves, and the divider is placed at the editor container's height plus the
	 * divider size, for example 300 + 2 = 302.
	 */
	private void toggleMessages() {
	   try {
	      if (messagePanesHolderTabPane.isVisible()) {
	         actions.getAction("toggleMessagePane").putValue("SmallIcon", 
	         	ImageLoader.getImage("com/norsanor/ibo/ide/resources/hidemessages16.gif"));

	         currentDividerLocationIntValue = scrMain.getDividerLocation();
	         scrMain.getBottomComponent().setVisible(false);
            SwingUtilities.invokeLater(
               new Runnable() {
                  public Runnable init(PropertyChangeListener p) {
                     return this;
                  }
                  public void run(){
                  }
               }.init(this));
	      }
	      else {
	         actions.getAction("toggleMessagePane").putValue("SmallIcon", 
	         	ImageLoader.getImage("com/norsanor/ibo/ide/resources/hidemessages_activated16.gif"));
	         
            SwingUtilities.invokeLater(
               new Runnable() {
            public void run(){
               
               if (D.debugIBO_IDE)
                  D.debug(D.IBO_IDE, "[" + this.getClass().getName() + "] " + "visib" + currentMainsSrcBottomHight + ":" + currentMainsSrcTopHight);
                  scrMain.getRightComponent().setVisible(true);
                     scrMain.repaint();
                     // restore the last known heights of both split components
                     scrMain.getRightComponent().setSize(scrMain.getRightComponent().getWidth(), currentMainsSrcBottomHight);
                     scrMain.getLeftComponent().setSize(scrMain.getLeftComponent().getWidth(), currentMainsSrcTopHight);
                     scrMain.getRightComponent().getPreferredSize().setSize(scrMain.getRightComponent().getWidth(),currentMainsSrcBottomHight);
                     scrMain.getLeftComponent().getPreferredSize().setSize(scrMain.getLeftComponent().getWidth(),currentMainsSrcTopHight);
                     scrMain.getRightComponent().getMinimumSize().setSize(scrMain.getRightComponent().getWidth(),currentMainsSrcBottomHight);
                     scrMain.getLeftComponent().getMinimumSize().setSize(scrMain.getLeftComponent().getWidth(),currentMainsSrcTopHight);
                     editorContainer.getMinimumSize().setSize(editorContainer.getWidth(), currentMainsSrcTopHight);
                     editorContainer.getPreferredSize().setSize(editorContainer.getWidth(), currentMainsSrcTopHight);
                     messagePanesHolderTabPane.getMinimumSize().setSize(messagePanesHolderTabPane.getWidth(), currentMainsSrcBottomHight);
                     messagePanesHolderTabPane.getPreferredSize().setSize(messagePanesHolderTabPane.getWidth(), currentMainsSrcBottomHight);
                     messagePanesHolderTabPane.repaint();
                     messagePanesHolderTabPane.revalidate();
                     editorContainer.revalidate();
                     editorContainer.repaint();
                     scrMain.getRightComponent().repaint();
                     scrMain.getLeftComponent().repaint();
                     // Setting Explicit Divider after Validation
                     scrMain.setDividerLocation(editorContainer.getHeight() + scrMain.getDividerSize());
                     scrMain.revalidate();
                     scrMain.repaint();
                     
                } 
      });
	      }
	
	      
	   } catch (Exception e) {
	      // Exceptions while toggling are caught here, so a failed toggle never reaches
	      // performAction's caller.
	      if (D.debugIBO_IDE)
	         D.debug(D.IBO_IDE, "Exception in toggle messages of MainFrame: ", e);
	   }
	}

   /**
    * Each value starts at 0; the heights change only in propertyChange while the message pane is
    * visible or through their setters, and the divider location when the pane is hidden or through
    * its setter.
    */
   private int currentDividerLocationIntValue = 0;
   private int currentMainsSrcTopHight = 0;
   private int currentMainsSrcBottomHight = 0;

	private void editJDBCConnections() {
		JDBCConnectionsPane.showDialog(this);
	}
	
   /**
    * Shows the IDE settings pane in a modal OK/Cancel dialog; the dialog result is not inspected
    * here.
    */
   private void editIDEOptions() {
      BasicDialog dlg = BasicDialog.create(this, null, BasicDialog.MODE_OK_CANCEL);
      dlg.setUserPane(new IDESettingsPane(getApplication()));
      dlg.setAutoPack(true);
      dlg.setSize(350, 400);
      dlg.showModal();
   }
   
   /**
    * performAction passes the help set names "ide" and "userguide".
    */
   private void showHelp(String helpSetName) {
      Services.getHelpService().showHelp(this, helpSetName);
   }
   
   /**
    * Validates the "ibo.ide" license for the enterprise edition. A LicenseException shows an error
    * dialog, then the about dialog, and returns false, so newProject and both openProject methods
    * stop before doing anything; other exceptions are not caught here.
    */
   private boolean checkLicense() {
   	try {
			LicenseManagerFactory lmf = new LicenseManagerFactory();
			LicenseManager lm = lmf.getLicenseManager();
			lm.validate("ibo.ide", Edition.TYPE_ENTERPRISE);			
	   	return true;
		} catch (LicenseException ex) {
			Services.getDialogService().showErrorDialog(this, Strings.getString(getClass(), "message.invalidLicense"), ex);
			AboutPane.showDialog(this, 1);
			return false;
		}
   }
   /**
    * Name shared by the registration in the constructor and by the open and save dialogs.
    */
   private static String PROJECT_FILE_DIALOG_NAME = "iboide.projectDialog";
   /**
    * Vertical split pane: editorContainer is the top component and messagePanesHolderTabPane the
    * bottom one.
    */
   private JSplitPane scrMain = new JSplitPane();
   /**
    * Created in the constructor; updateControls, the menu builders and toggleMessages look actions
    * up by command name in it.
    */
   private ActionList actions;
   private JToolBar toolBar;
   private JMenuBar menuBar;
      private JMenu fileMenu;
         private JMenu recentProjectsMenu;
      private JMenu projectMenu;
      private JMenu viewMenu;
      private JMenu toolsMenu;
      private JMenu extrasMenu;
      private JMenu windowMenu;
      private JMenu helpMenu;

   private JLabel statusLabel;

   private AppListener appListener;
   private EditorChangeListener editorChangeListener;
   private ActivateEditorListener activateEditorListener;
   private OpenRecentProjectListener openRecentProjectListener;
   private ExecuteToolListener executeToolListener;

   /**
    * Keeps the frame's menus, toolbar and editor area in step with the application's editor
    * events; it holds an explicit frame reference because the class is static.
    */
   private static class AppListener implements ApplicationListener {
      private MainFrame mainWindow;

      public AppListener(MainFrame mainWindow) {
         this.mainWindow = mainWindow;
      }

      public void editorAdded(ApplicationEvent e) {
			mainWindow.buildRecentProjectsMenu();
      }
      
      /**
       * Removal needs no work here; the window menu and controls are refreshed on the next
       * activation event.
       */
      public void editorRemoved(ApplicationEvent e) {
		}
		
		/**
		 * Moves editorChangeListener from the old editor to the new one, so only the active
		 * editor's content changes refresh the controls. The editor area, menus and toolbar are
		 * then rebuilt, and updateControls runs last so the action states match the new editor.
		 */
		public void editorActivated(ApplicationEvent e) {
			ProjectEditor oldEditor = e.getOldEditor();
			if (oldEditor != null)
				oldEditor.removeProjectEditorListener(mainWindow.editorChangeListener);
			ProjectEditor newEditor = e.getEditor();
			if (newEditor != null)
				newEditor.addProjectEditorListener(mainWindow.editorChangeListener);
			
      	mainWindow.showActiveEditor();
			mainWindow.buildWindowMenu();
			mainWindow.buildProjectMenu();
			mainWindow.buildToolBar();
			mainWindow.updateControls();
		}

   }
   
	/**
	 * Refreshes the action states and the window menu whenever the active editor reports a content
	 * change.
	 */
	private static class EditorChangeListener implements ProjectEditorListener {
		private MainFrame mainWindow;

		public EditorChangeListener(MainFrame mainWindow) {
			this.mainWindow = mainWindow;
		}

		public void contentChanged(ProjectEditorEvent e) {
			mainWindow.updateControls();
			mainWindow.buildWindowMenu();
		}

	}
   
	private static class ActivateEditorListener implements ActionListener {
		private MainFrame mainWindow;

		public ActivateEditorListener(MainFrame mainWindow) {
			this.mainWindow = mainWindow;
		}

		/**
		 * Reads the editor stored on the clicked radio item; activating it raises the event that
		 * AppListener handles, which also rebuilds this menu.
		 */
		public void actionPerformed(ActionEvent e) {
			ProjectEditor editor = (ProjectEditor) ((JComponent) e.getSource()).getClientProperty("editor");
			mainWindow.getApplication().setActiveEditor(editor);
		}
		
	}
	
	private static class OpenRecentProjectListener implements ActionListener {
		private MainFrame mainWindow;

		public OpenRecentProjectListener(MainFrame mainWindow) {
			this.mainWindow = mainWindow;
		}

		/**
		 * Opens the File stored on the clicked item through openProject(File), which checks the
		 * license and reuses an editor already open for that file.
		 */
		public void actionPerformed(ActionEvent e) {
			File projectFile = (File) ((JComponent) e.getSource()).getClientProperty("projectFile");
			mainWindow.openProject(projectFile);
		}
		
	}
	
	/**
	 * Runs a plugin chosen from the tools menu in three steps: prepare its configuration and
	 * context, show its runtime pane, and on confirmation store the configuration and send the
	 * "execute" command.
	 */
	private static class ExecuteToolListener implements ActionListener {		
		
		public ExecuteToolListener() {
		}
		
		public void actionPerformed(ActionEvent e) {
			ToolConfiguration toolConfig;
			
			JComponent c = (JComponent) e.getSource();
			ProjectEditorPlugin tool = (ProjectEditorPlugin) c.getClientProperty("tools");
			ProjectEditor pe = ApplicationManager.getApplication().getActiveEditor();
			// With an active editor, only IBOProject projects are handled; the tool gets the
			// configuration stored under its identifying name, or a new one that is then saved in
			// the project, plus the editor's context.
			if (pe != null){
				if (!(pe.getProject() instanceof IBOProject)){
					return; // only ibo projects
				}
				try {
					toolConfig = ((IboProject)pe.getProject()).getToolConfiguration(tool.getIdentifyingToolName());
					if (toolConfig != null){
						tool.setConfiguration(toolConfig);
					}
					else {
						toolConfig = tool.createParameterObject();
						tool.setConfiguration(toolConfig);
						((IboProject)pe.getProject()).setPluginProperties(tool.getIdentifyingToolName(), toolConfig);
					}
					tool.setProjectEditorContext(pe.getEditorContext());
				} catch (Exception ex) {
					ex.printStackTrace();
					return;
				}
			}
			else {
				// Without an active editor the tool gets a new configuration on each run, so
				// nothing is kept between runs.
				toolConfig = tool.createParameterObject();
				tool.setConfiguration(toolConfig);
				// Without a project the tool writes to the tool log, which the "Tool output" tab shows.
				tool.setToolContext(new DefaultToolContext(LogHelper.getLogger(com.norsanor.tool.impl.ibo.D.IBO_TOOL)));
			}
			
			try {
				DialogPane dlgPane = tool.getRuntimePane();
				int retValue = 0;
				// A wizard pane counts as confirmed only on FINISH, and the tool is then told not
				// to use its GUI before execution; any other pane is shown as OK/Cancel and counts
				// as confirmed only on OK. In both cases the configuration is stored before
				// "execute".
				if (dlgPane instanceof WizardPane){
					retValue = ((DialogServiceProvider)ProviderManagerFactory.getProviderManager().getProvider("dialog_service")).showPane(dlgPane, BasicDialog.MODE_WIZARD);
					if (retValue == BasicDialog.RESULT_FINISH){
						D.info(D.IBO_IDE, "Config Panel Result FINISH");
						toolConfig.store();
						tool.getConfiguration().setUseGUI(false);
						tool.performAction("execute");
					}
				}
				else {
					retValue = ((DialogServiceProvider)ProviderManagerFactory.getProviderManager().getProvider("dialog_service")).showPane(dlgPane, BasicDialog.MODE_OK_CANCEL);
					if (retValue == BasicDialog.RESULT_OK){
						D.info(D.IBO_IDE,"Config Panel Result OK");
						toolConfig.store();
						tool.performAction("execute");
					}
				}
			}
			catch (Exception ex){
				ex.printStackTrace();
			}

		}
		
	}
	/**
    * Sets the status bar progress to indeterminate running or stopped,
    * showing the default progress text.
    * @param statusBarShallRun whether the progress bar runs or not
    */
   public void setStatusBarIsIndeterminateRunning(boolean statusBarShallRun){
   	// Passing null selects the default progress text.
   	setStatusBarIsIndeterminateRunning(statusBarShallRun, null);
   }
   /**
    * Sets the status bar progress to indeterminate running or stopped.
    * @param statusBarShallRun whether the progress bar runs or not
    * @param statusBarString is the String to be shown at this time, or null for the default text.
    */
   public void setStatusBarIsIndeterminateRunning(boolean statusBarShallRun, String statusBarString){
   	// The text is set in both cases, but painting and animation follow the flag, so false hides
   	// the text and stops the animation.
   	if (statusBarString != null) {
	   	this.progressBar.setString(statusBarString);
   	} else {
   		progressBar.setString("Progress...");
   	}
   	
   	this.progressBar.setStringPainted(statusBarShallRun);
   	this.progressBar.setIndeterminate(statusBarShallRun);
   }

	/**
	 * @return Gets the last known High of the Split Panel Right Component.
	 */
	public int getCurrentMainsSrcBottomHight() {
		return currentMainsSrcBottomHight;
	}


	/**
	 * @param currentMainsSrcBottomHight Sets the last known High of the Split Panel Right Component.
	 */
	public void setCurrentMainsSrcBottomHight(int currentMainsSrcBottomHight) {
		// The value is overwritten by propertyChange on the next divider move while the message
		// pane is visible.
		this.currentMainsSrcBottomHight = currentMainsSrcBottomHight;
	}


	/**
	 * @return Gets the last known High of the Split Panel Left Component.
	 */
	public int getCurrentMainsSrcTopHight() {
		return currentMainsSrcTopHight;
	}


	/**
	 * @param currentMainsSrcTopHight Sets the last known High of the Split Panel Left Component.
	 */
	public void setCurrentMainsSrcTopHight(int currentMainsSrcTopHight) {
		// The value is overwritten by propertyChange on the next divider move while the message
		// pane is visible.
		this.currentMainsSrcTopHight = currentMainsSrcTopHight;
	}


   /**
    * Reacts only to "dividerLocation" changes and reads the heights in a later event so they
    * reflect the layout after the move. They are recorded only while the message pane is visible,
    * so heights taken while it is hidden never replace the saved ones that toggleMessages
    * restores.
    */
   public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equals("dividerLocation")){
            SwingUtilities.invokeLater(
                  new Runnable() {
                       public void run(){
                       if (messagePanesHolderTabPane.isVisible()) {
                       if (D.debugIBO_IDE)
                          D.debug(D.IBO_IDE, "[" + this.getClass().getName() + "] " + scrMain.getRightComponent().getHeight() + ":" + scrMain.getLeftComponent().getHeight());

                          currentMainsSrcBottomHight = MainFrame.this.scrMain.getRightComponent().getHeight();
                          currentMainsSrcTopHight = MainFrame.this.scrMain.getLeftComponent().getHeight();
                       }
                       
                  } 
            });
      
      
      
      }
   }


   /** 
    * Registers this frame as PropertyChangeListener of the main split pane
    * which holds the messagePanesHolderTabPane.
    */
   public void initDesktopListener() {
      // The constructor does not call this, so heights are recorded only after someone calls it.
      // The frame is passed through init and added as a listener for all of the split pane's
      // property changes, which propertyChange then filters.
      SwingUtilities.invokeLater(
            new Runnable() {
                 Object parent = null;
                    public Runnable init(Object p) {
                    parent = p;
                    return this;
                 }
                 public void run(){
                    MainFrame.this.scrMain.addPropertyChangeListener((PropertyChangeListener) parent);
                 }
            }.init(this));

   }



}
