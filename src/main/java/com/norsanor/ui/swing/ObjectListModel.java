/*
 * A list model that also carries out the add, edit, delete and remove-all actions that
 * ObjectList's buttons trigger.
 */
package com.norsanor.ui.swing;

import javax.swing.ListModel;

public interface ObjectListModel extends ListModel {
    public void add();
    public void edit(Object obj);
    public void delete(Object obj);
    public void deleteAll();
}
