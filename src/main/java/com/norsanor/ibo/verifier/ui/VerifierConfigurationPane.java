/*
 * Builds the verifier's tabbed configuration dialog from a tool object: a General tab and an
 * Advanced tab, both given the same parameter object taken from the tool, so they edit shared
 * settings. In non-embedded use the tool's logging component is added below the tabs. showHelp
 * opens a fixed help topic through the help service provider.
 */
package com.norsanor.ibo.verifier.ui;

import com.norsanor.ibo.verifier.Parameters;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.help.HelpServiceProvider;
import com.norsanor.tool.impl.ibo.AbstractTool;
import com.norsanor.ui.swing.RecallingTabbedPane;
import com.norsanor.ui.swing.dialog.DefaultTabbedPaneModel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;

public class VerifierConfigurationPane extends RecallingTabbedPane {
    private static final long serialVersionUID = -6332770608046355871L;

    /**
     * Defaults to the non-embedded form, which includes the logging component.
     */
    public VerifierConfigurationPane(AbstractTool newMain) {
		this(newMain, false);
	}
	
	public VerifierConfigurationPane(AbstractTool newMain, boolean embedded) {
		super();
        if (newMain == null)
            throw new IllegalArgumentException("Main object must not be null.");
        // Both panes need a parameter object, so a missing one is rejected before any UI is built.
        if (newMain.getParams() == null)
            throw new IllegalArgumentException(
                "Main's parameter object must not be null.");
        this.params = newMain.getParams();
        this.main = newMain;
        
        this.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        DefaultTabbedPaneModel model = new DefaultTabbedPaneModel();
        
        // The cast assumes the tool's parameters are a Parameters instance; otherwise a
        // ClassCastException ends construction.
        GeneralPane gp = new GeneralPane((Parameters) params, embedded);
        AdvancedPane ap = new AdvancedPane((Parameters) params, embedded, main.getToolContext());
        
        model.addPane(gp);
        model.addPane(ap);        

        setModel(model);
        if(!embedded)
            getMainPanel().add(main.getAdditionalLoggingComponent(), BorderLayout.SOUTH);
	}
    /**
     * Fixed at 600 by 600 pixels, whatever the content.
     */
    public Dimension getPreferredSize() {
        return new Dimension(600, 600);
    }
	public void showHelp() {
        try {
            ((HelpServiceProvider) ProviderManagerFactory
                    .getProviderManager().getProvider(
                            "helpserviceprovider"))
                    .showHelp(this, "ide", "idehtml_workingwithtools_htm_verifier");
        } catch (ProviderException e) {
            // A lookup failure is only printed, and no help is shown.
            e.printStackTrace();
        }
	}


}
