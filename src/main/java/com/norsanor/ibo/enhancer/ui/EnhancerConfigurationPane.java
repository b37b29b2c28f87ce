/*
 * Tabbed settings pane for the enhancer: it checks that a Main and its parameters exist, then
 * shows a GeneralPane tab followed by an AdvancedPane tab, both editing the same Parameters object
 * with the same tool context.
 */
package com.norsanor.ibo.enhancer.ui;

import com.norsanor.ibo.enhancer.Main;
import com.norsanor.ibo.enhancer.Parameters;
import com.norsanor.ui.swing.RecallingTabbedPane;
import com.norsanor.ui.swing.dialog.DefaultTabbedPaneModel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class EnhancerConfigurationPane extends RecallingTabbedPane {

  private static final long serialVersionUID = 8261700669522979416L;

  /**
   * Throws IllegalArgumentException when Main or its parameters are null.
   */
  public EnhancerConfigurationPane(Main newMain, boolean embedded) {
    if (newMain == null) {
      throw new IllegalArgumentException("Main object must not be null.");
    }
    if (newMain.getParams() == null) {
      throw new IllegalArgumentException("Main's parameter object must not be null.");
    }
    params = newMain.getParams();
    main = newMain;

    setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    DefaultTabbedPaneModel model = new DefaultTabbedPaneModel();
    GeneralPane gp = new GeneralPane((Parameters) params, embedded, main.getToolContext());
    model.addPane(gp);
    AdvancedPane ap = new AdvancedPane((Parameters) params, embedded, main.getToolContext());
    model.addPane(ap);
    setModel(model);

    // Outside the project settings dialog, Main's logging component is placed below the tabs.
    if (!embedded) {
      getMainPanel().add(main.getAdditionalLoggingComponent(), BorderLayout.SOUTH);
    }
  }

  public void showHelp() {
  }

}
