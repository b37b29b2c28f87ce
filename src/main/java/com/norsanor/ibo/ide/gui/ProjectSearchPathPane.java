/*
 * Dialog pane for editing a project's search path as a list of files. initPane fills the list from
 * the project, verifyPane accepts any non-empty list, and savePane writes the list back to the
 * project. The constructor first builds the layout with placeholder label text, then replaces that
 * text with localized strings.
 */
package com.norsanor.ibo.ide.gui;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.provider.project.IboProject;
import com.norsanor.tool.impl.ibo.ui.swing.PathListPane;
import com.norsanor.ui.UIUtils;
import com.norsanor.ui.swing.dialog.ContextHelp;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.util.Strings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JLabel;

public class ProjectSearchPathPane extends DefaultDialogPane implements ContextHelp {
	
	private static final long serialVersionUID = 2822956705171276673L;
	private IboProject project;

	public ProjectSearchPathPane(IboProject project) {
		super();
		this.project = project;
		// jbInit sets placeholder label text, so it has to run before the localized text is
		// applied, or it would overwrite that text; any failure is only printed.
		try {
			jbInit();
			lblDesc.setText(UIUtils.createHTMLText(Strings.getString(getClass(), "lblDesc.text")));
			lblPath.setText(Strings.getString(getClass(), "lblPath.text"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getTitle() {
		return Strings.getString(getClass(), "title");
	}

	public void initPane() {
		pnlSearchPath.setAddFileEnabled(false);
		pnlSearchPath.setFiles(project.getSearchPath());
		// When the project has no search path yet, the list gets one entry: the folder that
		// contains the project file.
		if (pnlSearchPath.getFileCount() == 0) {
			pnlSearchPath.setFiles(new File[] {project.getProjectFile().getParentFile()});
		}
	}

	public boolean verifyPane() {
		if (pnlSearchPath.getFileCount() == 0) {
			return false;
		}
		return true;
	}

	public void savePane() {
		project.setSearchPath(pnlSearchPath.getFiles());
	}
	
	public void showHelp() {
		Services.getHelpService().showHelp(this, "ide", "idehtml_working_with_the_intellibo_ide_htm_setting_up_a_new_project");		
	}

	private GridBagLayout mainLayout = new GridBagLayout();
	private JLabel lblDesc = new JLabel();
	private PathListPane pnlSearchPath = new PathListPane();
	private JLabel lblPath = new JLabel();
	
	private void jbInit() throws Exception {
		lblDesc.setText("[Desc]");
		this.setLayout(mainLayout);
		lblPath.setText("[Search Path]");
		// Grid rows are description at 0, path label at 1, and the list from row 2; only the list
		// has vertical weight, so it takes all extra height.
		this.add(lblDesc,   new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 10, 2), 0, 0));
		this.add(pnlSearchPath,      new GridBagConstraints(0, 2, 1, 2, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		this.add(lblPath,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0));
	}
}
