/*
 * Builds the IDE settings dialog page with a General tab (look and feel, language, project tree
 * expansion, a hint) and an Advanced tab (instance, splash and message pane options, and a button
 * that clears the recent project list). The constructor first lays out the components in jbInit,
 * then fills them from the application's configuration and sets localized texts. savePane later
 * copies the controls back into that same configuration. The look-and-feel combo box is also a
 * flag between the two steps: it is disabled when the provider lookup fails, and savePane then
 * leaves the stored look-and-feel untouched.
 */
package com.norsanor.ibo.ide.gui;

import com.norsanor.ibo.ide.Application;
import com.norsanor.ibo.ide.ApplicationManager;
import com.norsanor.ibo.ide.D;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.ui.LookAndFeelProvider;
import com.norsanor.provider.ui.gui.LookAndFeelComboBoxModel;
import com.norsanor.ui.UIUtils;
import com.norsanor.ui.swing.InteractiveJTabbedPane;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.util.Strings;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class IDESettingsPane extends DefaultDialogPane {

	
	private static final long serialVersionUID = 8810254916686959762L;
		
		/**
		 * Every setting is read from this object's getConfiguration() in the constructor and
		 * written back to it by savePane.
		 */
		private Application application;
	/**
	 * Stays null when the provider lookup throws ProviderException; cboLaf is then disabled, so
	 * savePane never reads this field.
	 */
	private LookAndFeelComboBoxModel lafModel;
	/**
	 * Holds the language choice shown in cboLang; savePane turns its selected language code into
	 * the configured locale.
	 */
	private LanguageComboBoxModel langModel;
	
	
	/**
	 * Any exception other than ProviderException stops the remaining setup at the point where it
	 * is thrown. It is printed and not rethrown, so later controls keep the texts and states that
	 * jbInit gave them.
	 */
	public IDESettingsPane(Application application) {
		this.application = application;
		
		try {
			// Must run first, because every later step sets models, selections or texts on
			// components that jbInit has already placed in the panels.
			jbInit();
			
			setBorder(BorderFactory.createEmptyBorder(8,8,0,8));
			pnlGeneral.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));

			try {
				// The provider is looked up by the key "lookandfeelprovider". A ProviderException
				// from this call or from the provider calls that follow skips the rest of this
				// block.
				LookAndFeelProvider lfProvider = (LookAndFeelProvider)ProviderManagerFactory.getProviderManager().getProvider("lookandfeelprovider");
				if(lafModel == null) {
					lafModel = lfProvider.getLookAndFeelComboBoxModel();

				}
				cboLaf.setModel(lafModel);
				cboLaf.setRenderer(lfProvider.getLookAndFeelComboBoxListCellRenderer());
				
				// The model is pointed at the configured class name first, and the combo box then
				// takes the model's resulting selection, so both show the same entry.
				lafModel.setSelectedLookAndFeelClassName(application.getConfiguration().getLookAndFeelClassName());
				cboLaf.setSelectedItem(lafModel.getSelectedItem());
			}
			catch(ProviderException pmex) {
				// savePane checks this disabled state before writing the look-and-feel class name,
				// so a failed lookup leaves the stored value as it was.
				cboLaf.setEnabled(false);
			}
			langModel = new LanguageComboBoxModel();
			cboLang.setModel(langModel);
			cboLang.setRenderer(new LanguageListCellRenderer());
			
			// Only the language part of the stored locale is matched, so a stored de_DE selects
			// the German entry.
			Locale locale = application.getConfiguration().getLocale();
			if(locale != null) {
				langModel.setSelectedLanguage(locale.getLanguage());
			}
			else {
				langModel.setSelectedLanguage(null);
			}
			cboLang.setSelectedItem(langModel.getSelectedItem());
			
			// Indexes 0 and 1 follow the order in which jbInit adds pnlGeneral and pnlAdvanced to
			// tabContainer; reordering those adds swaps the titles.
			tabContainer.setTitleAt(0, Strings.getString(getClass(),"pnlGeneral.title"));
			tabContainer.setTitleAt(1, Strings.getString(getClass(),"pnlAdvanced.title"));
			lblLokkAndFeel.setText(Strings.getString(getClass(), "lblLookAndFeel.text"));
			lblLanguage.setText(Strings.getString(getClass(), "lblLanguage.text"));
			chkEnableConsoleOutputWindow.setSelected(application.getConfiguration().getEnableConsoleOutputWindow());
			chkEnableOutputWindowOnStartup.setSelected(application.getConfiguration().getEnableConsoleOutputWindowOnStartUp());
			chkEnableMessagePanelOnMessage.setSelected(application.getConfiguration().getEnableMessagePaneOnMessage());
			chkEnableAutoExpandAll.setSelected(application.getConfiguration().getEnableAutoExpandAll());

			chkEnableConsoleOutputWindow.setText(Strings.getString(getClass(), "chkEnableStdOut.text"));
			chkEnableOutputWindowOnStartup.setText(Strings.getString(getClass(), "chkEnableMessagePaneOnStartUp.text"));
			chkEnableMessagePanelOnMessage.setText(Strings.getString(getClass(), "chkEnableMessagePanelOnMessage.text"));
			chkEnableAutoExpandAll.setText(Strings.getString(getClass(), "chkEnableAutoExpandAll.text"));

			lblHint.setText(UIUtils.createHTMLText(Strings.getString(getClass(), "lblHint.text")));
			chkRunOnce.setText(Strings.getString(getClass(), "chkRunOnce.label"));
			// The check box labelled by the key chkRunOnce.label is bound directly to the
			// allow-multiple-instances setting. It is read here and written back by savePane in
			// the same sense, with no inversion.
			chkRunOnce.setSelected(application.getConfiguration().getAllowMultipleInstances());
			chkShowSplash.setSelected(application.getConfiguration().getShowSplash());
			chkShowSplash.setText(Strings.getString(getClass(), "chkShowSplash.label"));
			clearProjectButton.setText(Strings.getString(getClass(), "clearProjectButton.label"));
		}
		catch(Exception ex) {
			// Failures are only printed, and the constructor still returns normally.
			ex.printStackTrace();
		}

		
	}
	
	public String getTitle() {
		return Strings.getString(getClass(),"title");
	}
	
	/**
	 * Copies every control's state back into the application's configuration, reversing the reads
	 * in the constructor; super.savePane runs first.
	 */
	public void savePane() {
		super.savePane();

		if(cboLaf.isEnabled()) {
			application.getConfiguration().setLookAndFeelClassName(lafModel.getSelectedLookAndFeelClassName());
		}
		application.getConfiguration().setEnableConsoleOutputWindow(chkEnableConsoleOutputWindow.isSelected());
		application.getConfiguration().setEnableConsoleOutputWindowOnStartUp(chkEnableOutputWindowOnStartup.isSelected());
		application.getConfiguration().setEnableMessagePaneOnMessage(chkEnableMessagePanelOnMessage.isSelected());
		application.getConfiguration().setEnableAutoExpandAll(chkEnableAutoExpandAll.isSelected());
		application.getConfiguration().setAllowMultipleInstances(chkRunOnce.isSelected());
		application.getConfiguration().setShowSplash(chkShowSplash.isSelected());

		// A null code stands for the system-default entry and clears the configured locale.
		// Otherwise a locale with only the language is stored, so a de_DE locale loaded by the
		// constructor is saved back as de with no country.
		String language = langModel.getSelectedLanguage();
		if(language != null) {
			application.getConfiguration().setLocale(new Locale(language, ""));
		}
		else {
			application.getConfiguration().setLocale(null);
		}
	}

	private JTabbedPane tabContainer = new InteractiveJTabbedPane();
	private BorderLayout mainLayout = new BorderLayout();
	private JPanel pnlGeneral = new JPanel();
	private JPanel pnlAdvanced = new JPanel();
	private GridBagLayout generalLayout = new GridBagLayout();
	private JLabel lblLokkAndFeel = new JLabel();
	private JComboBox cboLaf = new JComboBox();
	private JLabel lblLanguage = new JLabel();
	private JComboBox cboLang = new JComboBox();
	/**
	 * Empty label with a vertical weight of 1 in pnlGeneral. It takes up the extra height, so the
	 * settings stay at the top and lblHint sits at the bottom.
	 */
	private JLabel lblGenDummy = new JLabel();
	private JLabel lblHint = new JLabel();
	private JCheckBox chkEnableOutputWindowOnStartup = new JCheckBox();
	private JCheckBox chkEnableConsoleOutputWindow = new JCheckBox();
	private JCheckBox chkEnableMessagePanelOnMessage = new JCheckBox();
	private JCheckBox chkEnableAutoExpandAll = new JCheckBox();
	private JPanel messageSettingsPanel = new JPanel();
	private GridBagLayout messageSettingsPanelLayout = new GridBagLayout();
	private JPanel runOnceSettingsPanel = new JPanel();
	private JCheckBox chkRunOnce = new JCheckBox();
	private JCheckBox chkShowSplash = new JCheckBox();
	private JPanel projectSettingsPanel = new JPanel();
	private JButton clearProjectButton = new JButton("[Clear recent projects list]");
	private GridBagLayout projectSettingsPanelLayout = new GridBagLayout();
	/**
	 * Builds only the component tree and layout. The constructor then applies configuration values
	 * and overwrites most texts set here; the three titled borders get their localized titles here
	 * directly.
	 */
	private void jbInit() throws Exception {
		setLayout(mainLayout);
		pnlGeneral.setLayout(generalLayout);
		pnlAdvanced.setLayout(generalLayout);
		lblLokkAndFeel.setText("[Look and feel]");
		lblLanguage.setText("[Language]");
		chkEnableConsoleOutputWindow.setText("[Enable Console]");
		chkEnableOutputWindowOnStartup.setText("[Enable message pane on startup]");
		chkEnableMessagePanelOnMessage.setText("[Popup message pane on message.]");
		chkEnableAutoExpandAll.setText("[Expand project tree automatically]");
		lblHint.setText("[Hint]");
		chkRunOnce.setText("[Allow multiple application instances]");
		chkShowSplash.setText("[Show splashscreen]");
		
		
		messageSettingsPanel.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(), "pnlMessageSettings.borderTitle")));
		messageSettingsPanel.setLayout(messageSettingsPanelLayout);
		
		
		// The three message check boxes share one column with a horizontal weight of 1 and a WEST
		// anchor, so they stay left-aligned however wide the panel grows.
		messageSettingsPanel.add(chkEnableConsoleOutputWindow, new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2),0,0));
		messageSettingsPanel.add(chkEnableOutputWindowOnStartup, new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2),0,0));
		messageSettingsPanel.add(chkEnableMessagePanelOnMessage, new GridBagConstraints(0,2,1,1,1,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2),0,0));
		
		projectSettingsPanel.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(), "generallProjectSettings.borderTitle")));
		projectSettingsPanel.setLayout(projectSettingsPanelLayout);
		projectSettingsPanel.add(chkEnableAutoExpandAll, new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2),0,0));

		runOnceSettingsPanel.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(), "runOnceSettingsPanel.borderTitle")));
		runOnceSettingsPanel.setLayout(messageSettingsPanelLayout);

		this.add(tabContainer, BorderLayout.CENTER);
		tabContainer.add(pnlGeneral, "[General]");
		tabContainer.add(pnlAdvanced, "[Advanced]");
		pnlGeneral.add(lblLokkAndFeel, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,2,0,2),0,0));
		pnlGeneral.add(cboLaf, new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2),0,0));
		pnlGeneral.add(lblLanguage, new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,2,0,2),0,0));
		pnlGeneral.add(cboLang, new GridBagConstraints(0,3,1,1,1,0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2),0,0));
		// Row 4 is left empty. GridBagLayout gives an empty row no height, so the project panel
		// follows the language combo box directly.
		pnlGeneral.add(projectSettingsPanel, new GridBagConstraints(0,5,1,1,1,0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
		pnlGeneral.add(lblGenDummy, new GridBagConstraints(0,6,1,1,1,1,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
		pnlGeneral.add(lblHint, new GridBagConstraints(0,7,1,1,0,0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2,2,2,2),0,0));
		
		runOnceSettingsPanel.add(chkRunOnce, new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2),0,0));
		runOnceSettingsPanel.add(chkShowSplash, new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2),0,0));
		runOnceSettingsPanel.add(clearProjectButton, new GridBagConstraints(0,2,1,1,1,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2),0,0));
		pnlAdvanced.add(runOnceSettingsPanel, new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
		pnlAdvanced.add(messageSettingsPanel, new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
		// Empty label with a vertical weight of 1 that pushes both titled panels to the top of the
		// Advanced tab.
		pnlAdvanced.add(new JLabel(), new GridBagConstraints(0,2,1,1,1,1,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
		
		// Clearing runs as soon as the button is clicked, independently of savePane. It goes
		// through ApplicationManager.getApplication() rather than the application passed to the
		// constructor.
		clearProjectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The debug line is built only when IBO_IDE debugging is on. getClass() here names
				// the anonymous listener class, not IDESettingsPane.
				if(D.debugIBO_IDE) {
					D.debug(D.IBO_IDE,new StringBuffer().append("[").append(getClass().getName()).append("] clearing recent project list.").toString());

				}
				ApplicationManager.getApplication().getConfiguration().clearRecentProjectList();
			}
		});
	}
}
