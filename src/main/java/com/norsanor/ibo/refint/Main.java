/*
 * Tool entry point for the referential integrity analyzer. It plugs into the AbstractTool
 * framework with a runtime pane but no configuration pane, and it supplies Parameters as its
 * configuration type. On execution it hands the tool context and parameters to a RefIntAnalyser
 * and runs it. A license check for the enterprise edition is exposed through runLicenseCheck, and
 * main starts the same flow from the command line through internalMain.
 */
package com.norsanor.ibo.refint;

import com.norsanor.ibo.refint.ui.ConfigPane;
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

public class Main extends AbstractTool {

    public static final String TOOL_NAME = "refint";

    public Main() {
    }
    
    @Override
    public DialogPane getConfigurationPane(boolean embedded) {
    	return null;
    }
    
    @Override
    public DialogPane getConfigurationPane() {
    	return null;
    }    


	@Override
	public DialogPane getRuntimePane() {
		return new ConfigPane(this);
	}

	@Override
	public boolean supportsConfigurationPanel() {
		return false;
	}

	@Override
	public boolean supportsRuntimePanel() {
		return true;
	}
	
	public String getDisplayName() {
		return "Referential Integrity Analyzer";
	}

    
    
	public static void main(String[] args) {
		Main m = new Main();
		try {
			m.internalMain(args);
		} catch (Exception e) {
			// Only the message is kept; the original exception is not attached as the cause.
			throw new RuntimeException(e.getMessage());
		}
	}    
    
    private final void checkLicense() {
        try {
            LicenseManagerFactory lmf = new LicenseManagerFactory();
            LicenseManager lm = lmf.getLicenseManager();
            lm.validate("ibo.refint", Edition.TYPE_ENTERPRISE);
        } catch (Throwable ex) {
            throw new RuntimeException("License not valid. Please contact sales@licensing.example [" + ex.getMessage() + "]");
        }
    }

	public String getIdentifyingToolName() {
		return TOOL_NAME;
	}

	public ImageIcon getDisplayIcon() {
		return ImageLoader.getImage("com/norsanor/ibo/refint/ui/refint16.gif");
	}

	public Action[] getActions() {
		ActionList list = getActionList();
		return new Action[] {
			list.getAction("execute")
		};
	}
	
	private ActionList actionList;
	protected ActionList getActionList() {
		// Created on first use and then reused for every later call.
		if (actionList == null) {
			actionList = new ActionList("com/norsanor/ibo/refint/actions", this);
		}
		return actionList;
	}
	
	protected void executeTool() {
		RefIntAnalyser refint = new RefIntAnalyser();
		refint.setToolContext(this.toolContext);
		refint.setConfiguration(params);
        // The start message is sent before run, so it comes ahead of anything the run itself
        // reports.
        RefIntAnalyser.sendMessage(toolContext, "Referential Analyser process has been started...");
		refint.run();
	}
	
	protected void runLicenseCheck() {
		checkLicense();
	}
	
	public ToolConfiguration createParameterObject() {
		return new Parameters();
	}

    protected Class getParameterObjectClass() {
        return Parameters.class;
    }
}
