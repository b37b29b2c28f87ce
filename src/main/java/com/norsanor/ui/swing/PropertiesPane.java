/*
 * Edits a PropertiesPaneModel in a single-selection table with Add, Remove and Remove All buttons.
 * One listener sends every button click to buttonAction, which tells the buttons apart by event
 * source. updateControls sets which buttons are enabled from the selection and the row count.
 */
package com.norsanor.ui.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PropertiesPane extends JPanel {
	
	private static final long serialVersionUID = 6802491637622749425L;
	
	private PropertiesPaneModel model;

	public PropertiesPane() {
		this(new DefaultPropertiesPaneModel());
	}

	/**
	 * Errors during setup are printed and swallowed. A failure skips the rest of the wiring,
	 * including the listeners and the first updateControls call.
	 */
	public PropertiesPane(PropertiesPaneModel model) {
		super();
		try {
			jbInit();
			setModel(model);
			// Renders String cells with ReadOnlyTableCellRenderer.
			tblProperties.setDefaultRenderer(String.class, new ReadOnlyTableCellRenderer());
			tblProperties.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			tblProperties.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateControls();
				}
				
			});
			ActionListener buttonListener= new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					buttonAction(e);
				}
			};
			btnAdd.addActionListener(buttonListener);
			btnRemove.addActionListener(buttonListener);
			btnRemoveAll.addActionListener(buttonListener);
			updateControls();
		} catch(Exception ex) {
            ex.printStackTrace();
		}
	}
	
	/**
	 * Replaces the table's model and recomputes the button states against the new model.
	 */
	public void setModel(PropertiesPaneModel newModel) {
		model= newModel;
		tblProperties.setModel(model);
		updateControls();
	}
	public PropertiesPaneModel getModel() {
		return model;
	}
    private GridBagLayout mainLayout = new GridBagLayout();
    private JScrollPane scrProperties = new JScrollPane();
    private JTable tblProperties = new JTable();
    private JButton btnAdd = new JButton();
    private JButton btnRemove = new JButton();
    private JButton btnRemoveAll = new JButton();

    private void jbInit() throws Exception{
        this.setLayout(mainLayout);
        btnAdd.setText("Add");
        btnRemove.setText("Remove");
        btnRemoveAll.setText("Remove All");
        this.add(scrProperties, new GridBagConstraints(0, 0, 1, 3, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 2), 0, 0));
        this.add(btnAdd, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 0), 0, 0));
        this.add(btnRemove, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
        this.add(btnRemoveAll, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 0), 0, 0));
        scrProperties.getViewport().add(tblProperties, null);
    }

	/**
	 * Remove needs a selected row, and Remove All needs at least one row in the model.
	 */
	private void updateControls() {
		btnRemove.setEnabled(tblProperties.getSelectedRow() >= 0);
		// Evaluated only at construction, in setModel and on selection changes.
		btnRemoveAll.setEnabled(model.getRowCount() > 0);
	}

	/**
	 * @param e
	 */
	private void buttonAction(ActionEvent e) {
		// After Add, the row index returned by the model is selected, which also enables Remove. A
		// negative index leaves the selection as it was.
		if (e.getSource() == btnAdd) {
			int index= model.add();
			if (index >= 0) tblProperties.setRowSelectionInterval(index, index);
		} else if (e.getSource() == btnRemove) {
			// Remove acts on the selected table row, read at click time.
			int index= tblProperties.getSelectedRow();
			if (index >= 0) model.remove(index);
		} else if (e.getSource() == btnRemoveAll) model.removeAll();
	}
}
