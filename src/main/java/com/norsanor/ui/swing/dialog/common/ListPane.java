/*
 * Shows a list of arbitrary objects in a dialog pane and returns the one the user picks. The
 * static showDialog fills in a default title, builds the pane from the item array and optional
 * renderer, places it in an OK/Cancel BasicDialog with help hidden, and returns the selected item
 * after OK, otherwise null. The constructor copies the items into a DefaultListModel shown by a
 * single-selection JList.
 */
package com.norsanor.ui.swing.dialog.common;

import com.norsanor.ui.UIResources;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public class ListPane extends DefaultDialogPane {
    
    private static final long serialVersionUID = 8379462500135901716L;

    public static Object showDialog(Component parent, Object[] items) {
        // Uses the default title and the JList's own renderer.
        return showDialog(parent, null, items);
    }
    
    public static Object showDialog(Component parent, String title, Object[] items) {
        return showDialog(parent, title, items, null);
    }
    
    public static Object showDialog(
      Component parent, 
      String title, 
      Object[] items, 
      ListCellRenderer renderer
    ) {
        if (title == null)
            title = UIResources.getString("listPane.title");
        
        ListPane pane = new ListPane(items, renderer);
        
        BasicDialog dlg = BasicDialog.create(
          parent, 
          title, 
          BasicDialog.MODE_OK_CANCEL
        );
        
        dlg.showAction("help", false);
        
        dlg.setUserPane(pane);
        
        // Cancel gives null, and so does OK with nothing selected, since the selected value is
        // then null.
        if (dlg.showModal() == BasicDialog.RESULT_OK)
            return pane.getSelectedItem();
        else
            return null;
    }
    
    private DefaultListModel model;
    
    /**
     * Creates an empty list pane.
     */
    public ListPane() {
        this(null, null);
    }

    /**
     * Creates a list pane.
     * 
     * @param items  Items to list.
     * @param renderer  Optional cell renderer.
     */
    public ListPane(Object[] items, ListCellRenderer renderer) {
        try {
            jbInit();
            
            // Set some defaults:
            
            setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            
            // Single selection makes getSelectedValue the one chosen item.
            lstItems.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            
            model = new DefaultListModel<>();
            
            // Items are copied in array order; a null array gives an empty list, and later changes
            // to the array do not reach the list.
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    model.addElement(items[i]);
                }
            }
            
            lstItems.setModel(model);
            
            // Without a renderer the JList default renderer is kept.
            if (renderer != null)
                lstItems.setCellRenderer(renderer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Get preferred size.
     * @return Preferred size of this pane.
     */
    public Dimension getPreferredSize() {
        return new Dimension(300, 350);
    }
    
    /**
     * Verify pane.
     * 
     * @return <code>true</code> if an item is selected.
     */
    public boolean verifyPane() {
        // An empty list or no selection makes this false; a selected null element also reads as no
        // selection.
        return lstItems.getSelectedValue() != null;
    }
    
    /**
     * Get selectedItem.
     * 
     * @return The selected item or <code>null</code>.
     */
    public Object getSelectedItem() {
        return lstItems.getSelectedValue();
    }
    
    private BorderLayout mainLayout = new BorderLayout();
    private JScrollPane scrItems = new JScrollPane();
    /**
     * Created by the field initializer before the constructor body, so jbInit can place it in the
     * scroll pane.
     */
    private JList lstItems = new JList<>();

	private void jbInit() throws Exception {
        this.setLayout(mainLayout);
        this.add(scrItems, BorderLayout.CENTER);
        this.scrItems.getViewport().add(lstItems, null);
	}

}
