/*
 * Dialog page that edits where a project file lives, split into a folder field and a base-name
 * field, with the extension iboprj fixed. initPane splits the project's current file into those
 * fields. verifyPane accepts them only when the folder exists as a directory and the name is not
 * blank, and savePane joins them back into the project's file. The Browse button fills the folder
 * field from a folder chooser.
 */
package com.norsanor.ibo.ide.gui;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.tool.Project;
import com.norsanor.ui.UIUtils;
import com.norsanor.ui.swing.dialog.ContextHelp;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.ui.swing.dialog.common.FolderChooserPane;
import com.norsanor.util.Strings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ProjectPathPane extends DefaultDialogPane implements ContextHelp{

	
	private static final long serialVersionUID = 8576490222342322190L;

	private Project project;
	
	public ProjectPathPane(Project project) {
		try {
			this.project = project;
			
			jbInit();
			
			lblDesc.setText(UIUtils.createHTMLText(Strings.getString(getClass(), "lblDesc.text")));
			lblPath.setText(Strings.getString(getClass(), "lblPath.text"));
			btnPath.setText(Strings.getString(getClass(), "btnPath.text"));
			lblName.setText(Strings.getString(getClass(), "lblName.text"));
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

		
	}
	public void initPane() {
		// Requires the project to already have a project file. For /work/demo.iboprj the folder
		// field gets /work and, after the extension is cut at the last dot, the name field gets
		// demo; a.b.iboprj keeps a.b.
		txtPath.setText(project.getProjectFile().getParent());
		String s = project.getProjectFile().getName();
		int pos = s.lastIndexOf('.');
		// The check pos > 0 keeps names that start with a dot whole, so .iboprj stays .iboprj
		// instead of becoming empty.
		if(pos > 0) {
			s = s.substring(0,pos);
		}
		txtName.setText(s);
		lblExt.setText(".iboprj");
	}

	public boolean verifyPane() {
		
		// Both fields are trimmed, as in savePane, so a folder typed as " /work " is checked as
		// /work.
		String pathName = txtPath.getText().trim();
		File path = new File(pathName);
		if(path.exists() && path.isDirectory()) {
			String fileName = txtName.getText().trim();
			if(fileName.length() == 0) {
				return false;
			}
			return true;
		}
		return false;
	}
	public void savePane() {

		String pathName = txtPath.getText().trim();
		String fileName = txtName.getText().trim();
		
		// The file is built from the trimmed fields with the extension always appended; for
		// example, folder /work and name demo give /work/demo.iboprj.
		project.setProjectFile(new File(pathName,fileName + '.' + "iboprj"));
	}

	public void showHelp() {
		Services.getHelpService().showHelp(this,"ide","idehtml_working_with_the_intellibo_ide_htm_setting_up_a_new_project");
	}
	
	
	private GridBagLayout mainLayout = new GridBagLayout();
	private JLabel lblDesc = new JLabel();
	private JLabel lblPath = new JLabel();
	private JTextField txtPath = new JTextField();
	private JButton btnPath = new JButton();
	private JLabel lblName = new JLabel();
	private JTextField txtName = new JTextField();
	private JLabel lblExt = new JLabel();
	private JLabel lblDummy = new JLabel();

	private void jbInit() throws Exception {
       lblDesc.setText("[Desc]");
       this.setLayout(mainLayout);
		lblPath.setText("[Project path]");
		btnPath.setText("[Browse]");
		btnPath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnPath_actionPerformed(e);
			}
		});
		lblName.setText("[Project name]");
		lblExt.setText("[ext]");

		// lblDesc and the bottom filler span both columns. Column 1 holds the Browse button beside
		// the folder field and the extension label beside the name field, and lblDummy's vertical
		// weight keeps the rows at the top.
		this.add(lblDesc,new GridBagConstraints(0,0,2,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,2,10,2),0,0));
		this.add(lblPath, new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,0,2),0,0));
		this.add(txtPath, new GridBagConstraints(0,2,1,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2),0,0));
		this.add(btnPath, new GridBagConstraints(1,2,1,1,0.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2),0,0));
		this.add(lblName, new GridBagConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,2,0,2),0,0));
		this.add(txtName, new GridBagConstraints(0,4,1,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2),0,0));
		this.add(lblExt, new GridBagConstraints(1,4,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2),0,0));
		this.add(lblDummy, new GridBagConstraints(0,5,2,1,1.0,1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
	}
	private void btnPath_actionPerformed(ActionEvent e) {
		// The chooser starts at the folder currently typed. A null result leaves the field
		// unchanged, and a chosen folder is stored as an absolute path.
		File folder = FolderChooserPane.showDialog(this, new File(txtPath.getText()));
		if(folder!=null) {
			txtPath.setText(folder.getAbsolutePath());
		}
	}
}
