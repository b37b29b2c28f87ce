package com.norsanor.ibo.ide.services.dialog;

import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.provider.dialog.DialogServiceProvider;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.ui.swing.dialog.DialogPane;
import com.norsanor.ui.swing.dialog.WizardPane;
import com.norsanor.ui.swing.dialog.common.ErrorPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;

import javax.swing.JOptionPane;

/**
 * Abstract Dialog Service Provider implementation.
 */
public abstract class AbstractDialogServiceProvider implements DialogServiceProvider {
  
  /** 
   * @see com.norsanor.provider.Provider#getProviderName()
   */
  public String getProviderName() {
    // Must match the key Services.getDialogService looks up, or the provider cannot be found by
    // name.
    return "dialog_service";
  }

  /** 
   * Shows information message.
   * @param parent is a parent
   * @param message is a message to show
   */
  public void showInformationDialog(Component parent, String message) {
    JOptionPane.showMessageDialog(parent, message, GlobalStrings.getString("message.title.information"), JOptionPane.INFORMATION_MESSAGE);
  }

  /** 
   * Shows error message.
   * @param parent is a parent
   * @param message is a message for show
   */
  public void showErrorDialog(Component parent, String message) {
    JOptionPane.showMessageDialog(parent, message, GlobalStrings.getString("message.title.error"), JOptionPane.ERROR_MESSAGE);
  }

  /** 
   * Shows error dialog.
   * @param parent is a parent
   * @param error is a thrown error
   */
  public void showErrorDialog(Component parent, Throwable error) {
    showErrorDialog(parent, (String)null, error);
  }

  /** 
   * Shows error dialog with some customized comment and throwed error.
   * @param parent is a parent
   * @param message is a custome message
   * @param error is a thrown error
   */
  public void showErrorDialog(Component parent, String message, Throwable error) {
    ErrorPane.showDialog(parent, error, null, message);
  }

  /** 
   * Shows confirmation dialog.
   * @param parent is a parent
   * @param message is a confirm message
   * @return 1 for yes, 2 for no or 0 for cancel
   */
  public int showConfirmDialog(Component parent, String message) {
    // CANCEL_OPTION and closing the window (CLOSED_OPTION) both fall to the default branch and map
    // to 0.
    int res = JOptionPane.showConfirmDialog(parent, message, GlobalStrings.getString("message.title.confirmation"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    switch (res) {
      case JOptionPane.YES_OPTION:
        return RESULT_YES;
      case JOptionPane.NO_OPTION:
        return RESULT_NO;
      default:
        return RESULT_CANCEL;
    }
  }

  /** 
   * Returns true if class chooser dialog is available.
   * @return true if class chooser dialog is available
   */
  public boolean isClassChooserAvailable() {
    // The base has no class chooser; DefaultDialogServiceProvider overrides this to return true.
    return false;
  }

  /** 
   * Returns true if table chooser dialog is available.
   * @return true if table chooser dialog is available
   */
  public boolean isTableChooserAvailable() {
    // The base has no table chooser; DefaultDialogServiceProvider overrides this to return true.
    return false;
  }

  /** 
   * Shows input dialog with a message.
   * @param parent parent component
   * @param message message to show
   * @return entered value or <code>null</code>
   */
  public String showInputDialog(Component parent, String message) {
    return JOptionPane.showInputDialog(parent, message);
  }

  /** 
   * Shows input dialog with a message and prompt.
   * @param parent parent component
   * @param message message to show
   * @param defaultValue a default input value
   * @return entered value or <code>null</code>
   */
  public String showInputDialog(Component parent, String message, String defaultValue) {
    return JOptionPane.showInputDialog(parent, message, defaultValue);
  }

  /** 
   * Shows a panel in a dialog.
   * @param parent parent component
   * @param pane panel to show
   * @param options dialog options
   * @return the dialog result, or 0 if there is no panel
   */
  public final int showPane(Component parent, DialogPane pane, int options) {
    if(pane != null) {
      BasicDialog dlg = BasicDialog.create(parent, pane.getTitle(), options);
      // Only a WizardPane is given a reference to its dialog, and it gets it before it is
      // installed as the user pane.
      if(pane instanceof WizardPane ) {
        ((WizardPane)pane).setDialog(dlg);
      }
      dlg.setUserPane(pane);
      // Auto-pack is switched off before the fixed default size is applied.
      dlg.setAutoPack(false);
      dlg.pack();
      dlg.setSize(getDefaultDialogSize());
      return dlg.showModal();
    }
    else return 0;
  }

  /**
   * Default size for every pane dialog: 600 wide, 700 high.
   */
  private Dimension getDefaultDialogSize() {
    return new Dimension(600, 700);
  }

  /** 
   * Shows a panel.
   * @param pane panel to show
   * @param options dialog options
   * @return the dialog result, or 0 if there is no panel
   */
  public int showPane(DialogPane pane, int options) {
    // The cast selects the Component overload; a bare null would be ambiguous between the
    // Component and Image overloads.
    return showPane((Component)null, pane, options);
  }
  
  /** 
   * Shows a panel and specified icon.
   * @param iconImage image's icon
   * @param pane panel to show
   * @param options dialog options
   * @return the dialog result, or 0 if there is no panel
   */
  public int showPane(Image iconImage, DialogPane pane, int options) {
    if(pane != null) {
      // Same steps as the Component overload, but the dialog is built from an icon image with no
      // parent component.
      BasicDialog dlg = BasicDialog.create(iconImage, pane.getTitle(), options);
      if(pane instanceof WizardPane ) {
        ((WizardPane)pane).setDialog(dlg);
      }
      dlg.setUserPane(pane);
      dlg.setAutoPack(false);
      dlg.setSize(getDefaultDialogSize());
      // Unlike the Component overload, no pack() call precedes the sizing here.
      return dlg.showModal();
    }
    else return 0;
  }

}
