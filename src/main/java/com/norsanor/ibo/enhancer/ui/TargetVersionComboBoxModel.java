/*
 * Combo box model offering the JDO target bytecode versions 1.0 and 2.0 and holding the current
 * selection, which starts out null.
 */
package com.norsanor.ibo.enhancer.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class TargetVersionComboBoxModel extends AbstractListModel implements ComboBoxModel {

  private static final long serialVersionUID = 2025891299521825520L;

  private List m_targets = new ArrayList();

  private TargetVersionComboBoxItem selectedFilter;

  public TargetVersionComboBoxModel() {
    m_targets.add(new TargetVersionComboBoxItem("1.0"));
    m_targets.add(new TargetVersionComboBoxItem("2.0"));
  }

  public int getSize() {
    return m_targets.size();
  }

  public Object getElementAt(int index) {
    return m_targets.get(index);
  }

  /**
   * A non-null item must be a TargetVersionComboBoxItem or the cast throws; the -1,-1 range tells
   * listeners such as the combo box that the selection changed.
   */
  public void setSelectedItem(Object item) {
    selectedFilter = (TargetVersionComboBoxItem) item;
    fireContentsChanged(this, -1, -1);
  }

  public Object getSelectedItem() {
    return selectedFilter;
  }
}
