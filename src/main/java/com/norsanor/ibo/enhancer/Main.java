package com.norsanor.ibo.enhancer;

import com.norsanor.ibo.enhancer.ui.EnhancerConfigurationPane;
import com.norsanor.tool.ToolConfiguration;
import com.norsanor.tool.impl.ibo.AbstractTool;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.action.ActionList;
import com.norsanor.ui.swing.dialog.DialogPane;
import com.norsanor.util.Strings;

import javax.swing.Action;
import javax.swing.ImageIcon;

/** Main class of the enhancer. As an extension of a tool implementation it runs from the command
 * line, as a standalone dialog and as a plugin of the tool selection, like the other tools.
 *
 */
public class Main extends AbstractTool {

    /** The tool's name that is used as identifier for the parameter component.
     */
    public static final String TOOL_NAME = "enhancer";

    private ActionList        actionList;
    private EnhancerConfigurationPane configPane;

    /**
     * Command-line entry point. Any exception from internalMain is rethrown as a RuntimeException
     * that carries only its message.
     */
    public static void main(String args[]) {
        Main m = new Main();

        try {
            m.internalMain(args);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getIdentifyingToolName() {
        return TOOL_NAME;
    }

    public ImageIcon getDisplayIcon() {
        return ImageLoader.getImage("com/norsanor/ibo/enhancer/ui/enhancer16.gif");
    }

    public Action[] getActions() {
        ActionList list = getActionList();
        return new Action[]{list.getAction("execute"), list.getAction("configure")};
    }

    /**
     * Created on first use and reused for every later call.
     */
    protected ActionList getActionList() {
        if (actionList == null)
            actionList = new ActionList("com/norsanor/ibo/enhancer/actions", this);
        return actionList;
    }

    public boolean supportsConfigurationPanel() {
        return true;
    }

    public boolean supportsRuntimePanel() {
        return false;
    }

    /**
     * Builds a new pane on each call and keeps only the latest one in configPane.
     */
    public DialogPane getConfigurationPane() {
        configPane = new EnhancerConfigurationPane(this, false);
        return configPane;
    }

    public DialogPane getConfigurationPane(boolean embedded) {
        return new EnhancerConfigurationPane(this, embedded);
    }

    public String getDisplayName() {
        return Strings.getString(this.getClass(), "tool.displayName");
    }

    /**
     * Null matches supportsRuntimePanel returning false.
     */
    public DialogPane getRuntimePane() {
        return null;
    }

    public ToolConfiguration createParameterObject() {
        return new Parameters();
    }

    protected Class getParameterObjectClass() {
        return Parameters.class;
    }

    /**
     * The enhancer has no licence check of its own.
     */
    protected void runLicenseCheck() {
    }

    protected void executeTool() {
        MainCore mc = new MainCore(toolContext, (Parameters) params);
        mc.execute();
    }

}
