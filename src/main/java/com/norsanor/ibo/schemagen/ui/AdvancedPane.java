/*
 * Dialog pane for advanced schema generator settings: message filter level, JDBC connection alias,
 * alter-table and safe-update flags, case level and stack trace output. The constructor builds the
 * layout in jbInit, then replaces the placeholder texts with localized strings and installs the
 * combo box models. initPane copies values from the shared Parameters object into the controls and
 * only then attaches listeners. After that, each change runs reactOnModelChanges, which fires a
 * state change and writes every control back through savePane. verifyPane refuses to proceed until
 * a connection is chosen.
 */
package com.norsanor.ibo.schemagen.ui;

import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.ibo.schemagen.D;
import com.norsanor.ibo.schemagen.Parameters;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.dialog.DialogServiceProvider;
import com.norsanor.provider.jdbc.JDBCServiceProvider;
import com.norsanor.provider.jdbc.impl.ibo.JDBCConnectionComboBoxModel;
import com.norsanor.tool.MessageTypeFilter;
import com.norsanor.tool.message.MessageFilterComboBoxModel;
import com.norsanor.tool.message.MessageFilterListCellRenderer;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.util.StringUtils;
import com.norsanor.util.Strings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class AdvancedPane extends DefaultDialogPane {
	private static final long serialVersionUID = -6062179512294610031L;

	/**
	 * Shared settings read by initPane and written by savePane; both dereference it, so it must be
	 * non-null before they run.
	 */
	private Parameters configuration;

	private MessageFilterComboBoxModel messageModel;

	/**
	 * Model behind cboConn; initPane looks up the stored alias by name in it and listens to it for
	 * list changes.
	 */
	private JDBCConnectionComboBoxModel connModel;

	private CaseComboBoxModel caseModel;

	public AdvancedPane() {
		this(null);
	}

	public AdvancedPane(Parameters configuration) {
		this.configuration = configuration;

		// jbInit must run first because it sets the layouts and adds the components that the
		// following lines relabel with localized strings keyed by this class.
		try {
			jbInit();
			setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

			pnlMessage.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(), "pnlMessages.title")));
			lblMessageFilter.setText(Strings.getString(getClass(), "lblMessageFilter.text"));

			pnlDatabase.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(), "pnlDatabase.title")));
			lblConnection.setText(Strings.getString(getClass(), "lblConnection.text"));

			pnlSchemaEvolution.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(),
					"pnlSchemaEvolution.title")));

			// The models are created here rather than in initPane, so initPane can select items in
			// them and attach listeners.
			messageModel = new MessageFilterComboBoxModel();
			cboMessageFilter.setModel(messageModel);
			cboMessageFilter.setRenderer(new MessageFilterListCellRenderer());

			connModel = new JDBCConnectionComboBoxModel();
			cboConn.setModel(connModel);

			chkGenerateAlterTableScrips.setText(Strings.getString(getClass(), "lblSchemaEvolution.update"));
			chkSafeUpdateOnly.setText(Strings.getString(getClass(), "lblSafeUpdateOnly"));

			pnlSyntax.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(), "pnlSyntax.title")));
			pnlSpecial.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(), "pnlSpecial.title")));

			lblCase.setText(Strings.getString(getClass(), "lblCase.text"));
			chkStacktrace.setText(Strings.getString(getClass(), "lblStacktrace.text"));

			caseModel = new CaseComboBoxModel();
			cboCase.setModel(caseModel);

		} catch (Exception e) {
			// A failure here is only printed, so the pane may be left with placeholder labels or
			// without its models.
			e.printStackTrace();
		}
	}

	public String getTitle() {
		return Strings.getString(getClass(), "title");
	}

	/**
	 * Runs for every control change once initPane has wired the listeners, so configuration stays
	 * current without a separate save step; listeners notified by fireStateChanged run before the
	 * new values are saved.
	 */
	protected final void reactOnModelChanges() {
		fireStateChanged();
		savePane();
	}

	public void initPane() {
		if (D.debugIBO_SCHEMAGEN)
			D.debug("IBO.SCHEMAGEN", "init adv pane schemagen. db alias= " + configuration.getConnectionAliasName());

		// Initial values are set before any listener exists, so filling the controls triggers
		// neither reactOnModelChanges nor a save.
		messageModel.setSelectedItem(new MessageTypeFilter(configuration.getMessageLevel()));

		// use the name because it is independent of any given connection
		cboConn.setSelectedIndex(connModel.indexOfName(configuration.getConnectionAliasName()));

		chkGenerateAlterTableScrips.setSelected(configuration.isUpdate());
		chkSafeUpdateOnly.setSelected(configuration.isSafeUpdateOnly());

		// A new CaseItem is built from the stored level, and the combo box selects the model entry
		// equal to it.
		cboCase.setSelectedItem(new CaseItem(configuration.getCaseLevel()));
		chkStacktrace.setSelected(configuration.isStackTrace());

		// One shared listener for the checkboxes and the case combo, whose action events fire on
		// clicks and selection changes.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reactOnModelChanges();
			}
		};

		// Reacts to any change in a watched list model, including entries added to or removed from
		// the connection list.
		ListDataListener ldl = new ListDataListener() {
			public void intervalAdded(ListDataEvent event) {
				if (D.debugIBO_SCHEMAGEN)
					D.debug("IBO.SCHEMAGEN", "conz add");

				reactOnModelChanges();
			}

			public void intervalRemoved(ListDataEvent event) {
				if (D.debugIBO_SCHEMAGEN)
					D.debug("IBO.SCHEMAGEN", "conz rem");

				reactOnModelChanges();
			}

			public void contentsChanged(ListDataEvent event) {
				if (D.debugIBO_SCHEMAGEN)
					D.debug("IBO.SCHEMAGEN", "conz ch");

				reactOnModelChanges();
			}
		};

		messageModel.addListDataListener(ldl);
		// Listens to the connection model itself, so changes to the connection list after the pane
		// opens also save the current selection.
		cboConn.getModel().addListDataListener(ldl);

		chkGenerateAlterTableScrips.addActionListener(al);
		chkSafeUpdateOnly.addActionListener(al);
		chkStacktrace.addActionListener(al);
		cboCase.addActionListener(al);
	}

	/**
	 * Returns false and shows an information dialog while no connection is selected (index -1). If
	 * the dialog provider cannot be obtained, the error is printed and the pane still reports
	 * invalid.
	 */
	public boolean verifyPane() {
		if (cboConn.getSelectedIndex() < 0) {
			try {
				((DialogServiceProvider) ProviderManagerFactory.getProviderManager().getProvider("dialog_service"))
						.showInformationDialog(this, Strings.getString(getClass(), "message.selectConnection"));
			} catch (ProviderException e) {
				e.printStackTrace();
			}
			return false;
		}

		return true;
	}

	/**
	 * Copies every control into configuration, not only the one that changed.
	 */
	public void savePane() {
		configuration.setMessageLevel(((MessageTypeFilter) cboMessageFilter.getSelectedItem()).getTypeLimit());

		String dbConnection = (String) cboConn.getSelectedItem();
		if (D.debugIBO_SCHEMAGEN)
			D.debug("IBO.SCHEMAGEN", "saving pane, dbalias = " + dbConnection);

		// The alias is stored even when empty or null. The connection configuration below is
		// replaced only when a non-empty alias resolves to a config, so otherwise the previous one
		// is kept.
		configuration.setConnectionAliasName(dbConnection);

		try {
			if (!StringUtils.isEmpty(dbConnection)) {
				ConnectionConfig config = ((JDBCServiceProvider) ProviderManagerFactory.getProviderManager()
						.getProvider("jdbc-service")).getConnectionConfig(dbConnection);

				if (config != null) {
					configuration.setConnectionConfiguration(config);
				}
			}
		} catch (ProviderException e) {
			// A missing JDBC provider is only logged when debugging is on; the remaining settings
			// are still saved.
			if (D.debugIBO_SCHEMAGEN)
				D.debug("IBO.SCHEMAGEN", "Error initilizing the JDBC sub system", e);
		}

		configuration.setUpdate(chkGenerateAlterTableScrips.isSelected());
		configuration.setSafeUpdateOnly(chkSafeUpdateOnly.isSelected());
		// The selected item is cast to CaseItem, matching the entries that CaseComboBoxModel
		// supplies.
		configuration.setCaseLevel(((CaseItem) cboCase.getSelectedItem()).getValue());
		configuration.setStackTrace(chkStacktrace.isSelected());
	}

	/**
	 * Field initializers run before the constructor body, so these components already exist when
	 * the constructor calls jbInit even though they are declared after it.
	 */
	private GridBagLayout mainLayout = new GridBagLayout();

	private JPanel pnlMessage = new JPanel();

	private GridBagLayout messageLayout = new GridBagLayout();

	private JLabel lblMessageFilter = new JLabel();

	private JComboBox cboMessageFilter = new JComboBox();

	/**
	 * Empty filler in the last row that absorbs spare vertical space.
	 */
	private JLabel lblDummy = new JLabel();

	private JPanel pnlDatabase = new JPanel();

	private GridBagLayout checkDBLayout = new GridBagLayout();

	private JLabel lblConnection = new JLabel();

	private JComboBox cboConn = new JComboBox();

	private JPanel pnlSchemaEvolution = new JPanel();

	private GridBagLayout schemaEvolutionLayout = new GridBagLayout();

	private JCheckBox chkGenerateAlterTableScrips = new JCheckBox();

	private JCheckBox chkSafeUpdateOnly = new JCheckBox();

	private JPanel pnlSyntax = new JPanel();

	private GridBagLayout syntaxLayout = new GridBagLayout();

	private JComboBox cboCase = new JComboBox();

	private JLabel lblCase = new JLabel();

	private JPanel pnlSpecial = new JPanel();

	private GridBagLayout specialLayout = new GridBagLayout();

	private JCheckBox chkStacktrace = new JCheckBox();

	/**
	 * Builds a single-column GridBag layout; the bracketed texts are placeholders that the
	 * constructor replaces with localized strings.
	 */
	private void jbInit() throws Exception {
		setLayout(mainLayout);
		pnlMessage.setLayout(messageLayout);
		lblMessageFilter.setText("[Message filter]");
		pnlDatabase.setLayout(checkDBLayout);
		lblConnection.setText("[Connection]");

		chkStacktrace.setText("[Enable Stacktrace]");

		lblCase.setText("[Case]");
		pnlSpecial.setLayout(specialLayout);
		pnlSyntax.setLayout(syntaxLayout);

		pnlSchemaEvolution.setLayout(schemaEvolutionLayout);
		chkGenerateAlterTableScrips.setText("[Generate alter table scripts]");
		chkSafeUpdateOnly.setText("[Safe update scripts only]");

		// Each label gets weightx 0 and no fill while its combo gets weightx 1 with horizontal
		// fill, so the combo takes all extra width.
		add(pnlMessage, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		pnlMessage.add(lblMessageFilter, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		pnlMessage.add(cboMessageFilter, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

		add(pnlDatabase, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		pnlDatabase.add(lblConnection, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		pnlDatabase.add(cboConn, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

		// Row numbers leave gaps; only their order matters, since rows without components take no
		// space.
		add(pnlSchemaEvolution, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		pnlSchemaEvolution.add(chkGenerateAlterTableScrips, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		pnlSchemaEvolution.add(chkSafeUpdateOnly, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

		add(pnlSchemaEvolution, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

		add(pnlSyntax, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		pnlSyntax.add(lblCase, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		pnlSyntax.add(cboCase, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

		add(pnlSpecial, new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		pnlSpecial.add(chkStacktrace, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		// weighty 1.0 with BOTH fill gives the filler all extra height, which keeps the panels
		// packed at the top.
		add(lblDummy, new GridBagConstraints(0, 8, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
	}
}
