/*
 * Builds a six-page setup wizard over one shared ProjectContext. When asked to show it, the wizard
 * runs modally and then writes the project to XML, optionally starting a generator run. initFrame
 * sets the look and feel, registers an action listener service provider, and builds the pages in a
 * fixed list: connection, type mapping, imports, table select, field select and finish. It wraps
 * that list in a WizardPane. With showingFrame true, the pane sits inside a BasicDialog owned by
 * an off-screen frame, and showFrame runs at once. With false, no dialog exists and the pane is
 * reached through getRuntimePane.
 */
package com.norsanor.ibo.classgen.gui;

import com.norsanor.ibo.classgen.Main;
import com.norsanor.ibo.classgen.Parameters;
import com.norsanor.ibo.classgen.ProjectContext;
import com.norsanor.ibo.classgen.gui.resources.GlobalStrings;
import com.norsanor.ibo.classgen.io.xml.XMLProjectWriter;
import com.norsanor.ibo.classgen.services.ActionListenerServiceProvider;
import com.norsanor.ibo.classgen.services.Services;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.ui.LookAndFeelProvider;
import com.norsanor.tool.context.DefaultToolContext;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.ui.swing.dialog.DefaultWizardPaneModel;
import com.norsanor.ui.swing.dialog.DialogPane;
import com.norsanor.ui.swing.dialog.WizardPane;

import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

public class CGWizard {

	/**
	 * initFrame must run before showFrame, because showFrame relies on the basicDialog and
	 * ownerFrame fields that initFrame fills in.
	 */
	public CGWizard(ProjectContext projectContext, Parameters parameters, boolean showingFrame) {
		super();
		this.projectContext = projectContext;
		this.parameters = parameters;
		initFrame(showingFrame);
		
		if(showingFrame) {
			showFrame();
		}
	}

	/**
	 * In embedded mode (showingFrame false) this is the only way to reach the wizard, since no
	 * dialog is created around it.
	 */
	public DialogPane getRuntimePane() {
		return wizardPane;
	}
	
	private void initFrame(boolean showingFrame) {
		
		try {
			
			// Any ProviderException is only printed. In that case initDefaultLookAndFeel is
			// skipped, the current look and feel stays in place, and the wizard is still built.
			LookAndFeelProvider laf = (LookAndFeelProvider) ProviderManagerFactory.getProviderManager().getProvider("lookandfeelprovider");
			laf.initDefaultLookAndFeel();
		} catch (ProviderException e1) {
			e1.printStackTrace();
		}
		
		Services.registerServiceProvider(new ActionListenerServiceProvider());

		// Every page gets the same ProjectContext, and TableSelectPane also receives the
		// Parameters. The list order is the order handed to DefaultWizardPaneModel.
		ArrayList panels = new ArrayList();
		
		panels.add(new ConnectionDialogPane(projectContext));
		panels.add(new TypeMappingPane(projectContext));
		panels.add(new ImportsPane(projectContext));
		panels.add(new TableSelectPane(projectContext, parameters));
		panels.add(new FieldSelectPane(projectContext));
		panels.add(new FinishPane(projectContext));

		DefaultWizardPaneModel model = new DefaultWizardPaneModel(panels);
		model.setIcon(ImageLoader.getImage(GlobalStrings.getString("wizard.image")));
		
		if(showingFrame) {
			// invisible off-screen owner frame, gives the dialog a taskbar entry and icon
			JFrame dummyFrame = new JFrame();
			
			dummyFrame.setTitle(GlobalStrings.getMessage("wizard.caption"));
			dummyFrame.setBounds(-3000, -3000, 0, 0);
			dummyFrame.setIconImage(ImageLoader.getImage(GlobalStrings.getString("wizard.icon")).getImage());
			dummyFrame.setVisible(true);
    		
			// The literal 3 here is the same value showFrame compares the showModal result against
			// when deciding whether to write the project.
			BasicDialog dlg = BasicDialog.create(dummyFrame, GlobalStrings.getMessage("wizard.caption"), 3);
			// Auto-pack is turned off so the explicit 800 by 600 size set next stays in force.
			dlg.setAutoPack(false);
			dlg.setSize(new Dimension(800, 600));
			dlg.setAutoCenter(true);
			wizardPane = new WizardPane(dlg);
			dlg.setUserPane(wizardPane);
			dlg.showAction("help", false);

			basicDialog = dlg;
			ownerFrame = dummyFrame;
		
		} else {
			// In this branch basicDialog and ownerFrame stay null, and the constructor never calls
			// showFrame.
			wizardPane = new WizardPane(null);
		}
		// Both modes get the same model and border. The border has an etched line on the bottom
		// side only (the flags are top, left, bottom, right) plus 8 pixels of padding on every
		// side.
		wizardPane.setModel(model);
		wizardPane.setBorder(BorderFactory.createCompoundBorder(
				new ExtEtchedBorder(false, false, true, false),
				BorderFactory.createEmptyBorder(8,8,8,8)));
		
	}
	
	/**
	 * The conditions short-circuit left to right, so if isUsingGUI is false the dialog is never
	 * shown. The project is written only when showModal returns 3. In every case the off-screen
	 * owner frame is disposed at the end if it exists.
	 */
	private void showFrame() {
		
		if(parameters.isUsingGUI() &&
			basicDialog != null &&
				basicDialog.showModal() == 3) {
		
			XMLProjectWriter writer = new XMLProjectWriter();
		
			try {
				
				// The project is written before isRun is checked, so a write failure jumps to the
				// catch blocks before any message or run.
				writer.writeProject(projectContext);
				if(projectContext.isRun()) {
					JOptionPane.showMessageDialog(basicDialog,
							GlobalStrings.getMessage("message.all_done_and_run"),
							GlobalStrings.getMessage("label.information.caption"),
							JOptionPane.INFORMATION_MESSAGE);

					// The run reuses this wizard's Parameters. It takes its class path from the
					// context's parameters, turns the GUI flag off, and points at the XML file
					// just written, so Main starts from the saved project.
					Main classgenMain = new Main();
			
					DefaultToolContext ctx = new DefaultToolContext();
				
					parameters.setClassPath(projectContext.getParameters().getClassPath());
					parameters.setUseGUI(false);
					parameters.setProjectConfigurationFile(projectContext.getXMLFileName());
					classgenMain.setToolContext(ctx);
					classgenMain.setConfiguration(parameters);
					classgenMain.run();
					
				} else {
					JOptionPane.showMessageDialog(basicDialog,
							GlobalStrings.getMessage("message.all_done"),
							GlobalStrings.getMessage("label.information.caption"),
							JOptionPane.INFORMATION_MESSAGE);
				}
			
			} catch (ParserConfigurationException exep) {
				projectContext.printError(GlobalStrings.getMessage("error.write.xml.projectfile"), exep);
			} catch (FactoryConfigurationError error) {
				projectContext.printError(GlobalStrings.getMessage("error.write.xml.projectfile") + ": " + error.getMessage());
			} catch (IOException exep) {
				projectContext.printError(GlobalStrings.getMessage("error.write.xml.projectfile"), exep);
			} catch (Exception exep) {
				exep.printStackTrace();
				projectContext.printError(GlobalStrings.getMessage("error.write.xml.projectfile"), exep);
			}
			// The dialog is disposed only on this finish path, after a write attempt.
			basicDialog.dispose();
		}
		if(ownerFrame != null) {
			ownerFrame.dispose();
		}
	}
	
	private WizardPane wizardPane;
	private ProjectContext projectContext;
	private Parameters parameters;
	/**
	 * ownerFrame and basicDialog are set only when the wizard was built with showingFrame true.
	 */
	private JFrame ownerFrame;
	
	private BasicDialog basicDialog;	
	
}
