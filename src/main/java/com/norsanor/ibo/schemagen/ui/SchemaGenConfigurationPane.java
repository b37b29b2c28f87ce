/*
 * Builds the schema generator's tabbed configuration pane. The constructor rejects a null Main or
 * null parameters, then puts a General and an Advanced tab, both editing the same parameters
 * object, into a tab model. Unless the pane is embedded, Main's logging component is added below
 * the tabs. showHelp asks the provider manager for the help service and opens the schema generator
 * topic.
 */
package com.norsanor.ibo.schemagen.ui;

import com.norsanor.ibo.schemagen.Main;
import com.norsanor.ibo.schemagen.Parameters;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.help.HelpServiceProvider;
import com.norsanor.ui.swing.RecallingTabbedPane;
import com.norsanor.ui.swing.dialog.DefaultTabbedPaneModel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class SchemaGenConfigurationPane extends RecallingTabbedPane {
	private static final long serialVersionUID = -5637814246234267079L;
	
	public SchemaGenConfigurationPane(Main newMain, boolean embedded){
		if(newMain == null){
			throw new IllegalArgumentException("Main object must not be null.");
		}
		if(newMain.getParams() == null){
			throw new IllegalArgumentException("Main's parameter object must not be null.");
		}
		
		main = newMain;
		params = newMain.getParams();
		
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4)); 
	    DefaultTabbedPaneModel model = new DefaultTabbedPaneModel();
	    // Both panes receive the same object, so changes saved in one are visible to the other.
	    model.addPane(new GeneralPane((Parameters)params));
	    model.addPane(new AdvancedPane((Parameters)params));
	    setModel(model);
	    
	    if(!embedded){
	        getMainPanel().add(main.getAdditionalLoggingComponent(), BorderLayout.SOUTH);
	    }
	}

	public void showHelp() {
		try {
			((HelpServiceProvider)ProviderManagerFactory.
					getProviderManager().
					getProvider("helpserviceprovider")).
					showHelp(this, "ide", "idehtml_workingwithtools_htm_schema_generator");
		}
		catch (ProviderException e) {
			// A missing or failing help provider only prints the trace, and no help is shown.
			e.printStackTrace();
		}

	}
}
