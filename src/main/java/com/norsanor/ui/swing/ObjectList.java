/*
 * A panel with a single-selection list and Add, Edit, Remove and Remove All buttons. Each button
 * hands its action to the ObjectListModel, which performs the change. Button captions are
 * placeholders set in jbInit and then replaced with strings looked up for this class.
 */
package com.norsanor.ui.swing;

import com.norsanor.ui.UIUtils;
import com.norsanor.util.Strings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public class ObjectList extends JPanel {

	private static final long serialVersionUID = 1832646077817613903L;

	public ObjectList() {
		super();
		// The steps run in order inside one try block, so if one throws, the stack trace is
		// printed and the later steps are skipped. For example, a failed lookup leaves the
		// remaining buttons with their bracketed placeholder captions.
		try {
			jbInit();
			setModel(new DefaultObjectListModel());
			btnAdd.setText(Strings.getString(getClass(), "btnAdd.text"));
			btnEdit.setText(Strings.getString(getClass(), "btnEdit.text"));
			btnDelete.setText(Strings.getString(getClass(), "btnDelete.text"));
			btnRemoveAll.setText(Strings.getString(getClass(), "btnRemoveAll.text"));
		} catch (Exception e) {
            e.printStackTrace();
		}
	}
	
	public void setModel(ObjectListModel model) {
		lstObjects.setModel(model);
	}
	public ObjectListModel getModel() {
		// The cast holds because setModel only accepts an ObjectListModel.
		return (ObjectListModel)lstObjects.getModel();
	}
	public void setRenderer(ListCellRenderer renderer) {
		lstObjects.setCellRenderer(renderer);
	}
	/**
	 * Also passes the state to UIUtils.enableChildComponents so that the list and buttons follow
	 * the panel.
	 */
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		UIUtils.enableChildComponents(this, b);
	}
    private GridBagLayout mainLayout = new GridBagLayout();
    private JScrollPane scrObjects = new JScrollPane();
    private JList lstObjects = new JList();
    private JButton btnAdd = new JButton();
    private JButton btnEdit = new JButton();
    private JButton btnDelete = new JButton();
    private JButton btnRemoveAll = new JButton();

    private void jbInit() throws Exception{
        this.setLayout(mainLayout);
        btnAdd.setText("[Add]");
        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnAdd_actionPerformed(e);
            }
        });
        btnEdit.setText("[Edit]");
        btnEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnEdit_actionPerformed(e);
            }
        });
        btnDelete.setText("[Remove]");
        btnDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnDelete_actionPerformed(e);
            }
        });
        btnRemoveAll.setText("[Remove All]");
        btnRemoveAll.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                btnRemoveAll_actionPerformed(e);
            }
        });
        lstObjects.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The list spans all four rows of column 0 and is the only cell with weight, so it takes
        // all extra space. The buttons are stacked in column 1.
        this.add(scrObjects, new GridBagConstraints(0, 0, 1, 4, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 2), 0, 0));
        this.add(btnAdd, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 0), 0, 0));
        this.add(btnEdit, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
        this.add(btnDelete, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
        // The last button is anchored NORTH, so any spare vertical space in its cell falls below
        // it.
        this.add(btnRemoveAll, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 0), 0, 0));
        scrObjects.getViewport().add(lstObjects, null);
    }

    private void btnAdd_actionPerformed(ActionEvent e) {
        getModel().add();
    }

    private void btnEdit_actionPerformed(ActionEvent e) {
        // Edit and Remove do nothing when no row is selected.
        Object selected = lstObjects.getSelectedValue();
        if (selected != null) getModel().edit(selected);
    }

    private void btnDelete_actionPerformed(ActionEvent e) {
        Object selected = lstObjects.getSelectedValue();
        if (selected != null) getModel().delete(selected);
    }

    private void btnRemoveAll_actionPerformed(ActionEvent e) {
        getModel().deleteAll();
    }
}
