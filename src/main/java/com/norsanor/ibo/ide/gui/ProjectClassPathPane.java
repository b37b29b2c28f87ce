/*
 * Dialog page that edits an IboProject's class path with a PathListPane given an archive file
 * filter. The constructor only builds and labels the components. initPane loads the project's
 * class path into the list, and savePane replaces the project's class path with whatever the list
 * holds, so initPane must run first for existing entries to be kept. showHelp opens the same help
 * topic that ProjectPathPane uses.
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

import javax.swing.JLabel;
import javax.swing.filechooser.FileFilter;

public class ProjectClassPathPane extends DefaultDialogPane implements ContextHelp{


	
	private static final long serialVersionUID = 374909773184164235L;

	private IboProject project;
	
	public ProjectClassPathPane(IboProject project) {
		try {
			this.project = project;
			
			jbInit();
			pnlClassPath.setFileFilters(new FileFilter[] {new ArchiveFileFilter()});
			
			lblDesc.setText(UIUtils.createHTMLText(Strings.getString(getClass(), "lblDesc.text")));
			lblPath.setText(Strings.getString(getClass(), "lblPath.text"));
		}
		catch(Exception ex) {
			// Errors are printed and not rethrown, so the pane is still created.
			ex.printStackTrace();
		}

		
	}
	public String getTitle() {
		return Strings.getString(getClass(),"title");
	}
	
	public void initPane() {
		pnlClassPath.setFiles(project.getClassPath());
	}
	
	public void savePane() {
		project.setClassPath(pnlClassPath.getFiles());
	}

	
	public void showHelp() {
		Services.getHelpService().showHelp(this,"ide","idehtml_working_with_the_intellibo_ide_htm_setting_up_a_new_project");
	}
	
	
	private GridBagLayout mainLayout = new GridBagLayout();
	private JLabel lblDesc = new JLabel();
	private PathListPane pnlClassPath = new PathListPane();
	private JLabel lblPath = new JLabel();

	private void jbInit() throws Exception {
       lblDesc.setText("[Desc]");
       this.setLayout(mainLayout);
		lblPath.setText("[Class Path]");

		// Components are added out of row order, but gridy alone decides placement. lblPath (row
		// 1) therefore sits between the description and the list, and only the list, with a
		// vertical weight of 1, grows vertically.
		this.add(lblDesc,new GridBagConstraints(0,0,1,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,2,10,2),0,0));
		this.add(pnlClassPath,new GridBagConstraints(0,2,1,1,1.0,1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2,2,2,2),0,0));
		this.add(lblPath, new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,0,2),0,0));
	}
	
}
