/*
 * Starts the IDE: it installs the look and feel and creates the application. Unless another
 * instance takes over, it then shows the splash, applies patches, reveals the window and handles
 * the arguments. Later launches reach it through the RunOnce listener started last.
 */
package com.norsanor.ibo.ide;

import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.ui.LookAndFeelProvider;
import com.norsanor.ui.swing.SplashScreen;
import com.norsanor.util.RunOnce;

public class Main {

	public static void main(String[] args) {		
		
		//TODO: rethink this
		
	    try {
			LookAndFeelProvider lfProvider = (LookAndFeelProvider)
			ProviderManagerFactory.getProviderManager().
				getProvider("lookandfeelprovider");
			
			// A provider failure is only printed, and startup goes on.
			lfProvider.initDefaultLookAndFeel();
		} catch (ProviderException e) {
			e.printStackTrace();
		}
		
		// create the new application instance
		ApplicationManager.init();
		
		RunOnce runOnce = new RunOnce();
		// The configuration comes from the application, so init must run first;
		// findRunningInstance is consulted only when multiple instances are disallowed.
		if (!ApplicationManager.getApplication().getConfiguration().getAllowMultipleInstances() && 
				runOnce.findRunningInstance(args)) {
			// if running instance has been found, exit the application 
			System.exit(0);
			return;
		}
		
		if (ApplicationManager.getApplication().getConfiguration().getShowSplash()) {
			SplashScreen.show(GlobalStrings.createVersionImage(), 2000);
		}
		
		// check patches that are needed.
		PatchManager pm = new PatchManager();
		pm.applyPatches();
					
		SplashScreen.hide();
		ApplicationManager.getApplication().setVisible(true);		

		ApplicationManager.getApplication().processCommandLine(args);
		
		runOnce.startListener(new InstanceListener());
	}
	
	private static class InstanceListener implements RunOnce.ListenerTask {
		/**
		 * Each later request brings the window back and processes its arguments like the initial
		 * command line.
		 */
		public void execute(String args[]) {
			ApplicationManager.getApplication().setVisible(true);
			ApplicationManager.getApplication().processCommandLine(args);
		}
	}
}
