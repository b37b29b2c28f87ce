/*
 * Plugs the schema generator into the host tool framework by supplying its name, icon, actions,
 * configuration panes and parameter class. The framework calls runLicenseCheck, which demands an
 * enterprise-edition license, and executeTool, which hands the stored params and toolContext to a
 * new SchemaGenerator and runs it directly. main builds an instance and starts it through
 * internalMain.
 */
package com.norsanor.ibo.schemagen;

import com.norsanor.ibo.schemagen.ui.SchemaGenConfigurationPane;
import com.norsanor.license.Edition;
import com.norsanor.license.LicenseManager;
import com.norsanor.license.LicenseManagerFactory;
import com.norsanor.tool.ToolConfiguration;
import com.norsanor.tool.impl.ibo.AbstractTool;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.action.ActionList;
import com.norsanor.ui.swing.dialog.DialogPane;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class Main extends AbstractTool
{
  public static final String TOOL_NAME = "schemagen";
  private ActionList actionList;
  private SchemaGenConfigurationPane configPane;

  public static void main(String[] args)
  {
    Main m = new Main();
    try {
      m.internalMain(args);
    }
    catch (Exception e)
    {
      // Only the message is carried over; the original exception is not attached as the cause.
      throw new RuntimeException(e.getMessage());
    }
  }

  private void checkLicense()
  {
    try {
      LicenseManagerFactory lmf = new LicenseManagerFactory();
      LicenseManager lm = lmf.getLicenseManager();
      lm.validate("ibo.schemagen", Edition.TYPE_ENTERPRISE);
    }
    catch (Throwable ex) {
      throw new RuntimeException("License not valid. Please contact sales@vendor.example [" + ex.getMessage() + "]");
    }
  }

  public String getIdentifyingToolName()
  {
    return "schemagen";
  }

  public ImageIcon getDisplayIcon() {
    return ImageLoader.getImage("com/norsanor/ibo/schemagen/ui/schemagen16.gif");
  }

  public Action[] getActions() {
    ActionList list = getActionList();

    Action[] actions = { 
      list.getAction("execute"), 
      list.getAction("configure") };

    return actions;
  }

  protected ActionList getActionList()
  {
    // Built lazily on first use, then reused, so getActions returns the same action objects each
    // time.
    if (this.actionList == null)
    {
      this.actionList = new ActionList("com/norsanor/ibo/schemagen/actions", this);
    }
    return this.actionList;
  }

  public boolean supportsConfigurationPanel()
  {
    return true;
  }

  public DialogPane getConfigurationPane() {
    // Every call builds a new non-embedded pane and replaces the one kept in the field.
    this.configPane = new SchemaGenConfigurationPane(this, false);
    return this.configPane;
  }

  public boolean supportsRuntimePanel()
  {
    return false;
  }

  public ToolConfiguration createParameterObject()
  {
    return new Parameters();
  }

  protected Class getParameterObjectClass()
  {
    return Parameters.class;
  }

  protected void runLicenseCheck()
  {
    checkLicense();
  }

  /**
   * Works on the current params, so any configuration saved before this call is what the generator
   * sees.
   */
  protected void executeTool()
  {
    SchemaGenerator schemagen = new SchemaGenerator();
    schemagen.setConfiguration(this.params);
    schemagen.setToolContext(this.toolContext);
    schemagen.run();
  }

  public DialogPane getConfigurationPane(boolean embedded) {
    return new SchemaGenConfigurationPane(this, embedded);
  }

  public DialogPane getRuntimePane()
  {
    return null;
  }

  public String getDisplayName()
  {
    return "Schema Generator";
  }
}
