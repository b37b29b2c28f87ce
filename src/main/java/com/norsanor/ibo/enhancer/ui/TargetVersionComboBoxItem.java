package com.norsanor.ibo.enhancer.ui;

/**
 * One entry of the target version list; its text is the JDO version itself ("1.0" or "2.0"), which
 * is what the configuration stores.
 */
public class TargetVersionComboBoxItem {

  private String m_version;

  public TargetVersionComboBoxItem(String version) {
    m_version = version;
  }

  /**
   * Items for the same version are equal, so a freshly built selection matches the list entry.
   */
  public boolean equals(Object obj) {
    return obj instanceof TargetVersionComboBoxItem
        && String.valueOf(m_version).equals(String.valueOf(((TargetVersionComboBoxItem) obj).m_version));
  }

  public int hashCode() {
    return String.valueOf(m_version).hashCode();
  }

  public String toString() {
    return m_version;
  }
}
