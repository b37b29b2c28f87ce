/*
 * Builds the last wizard screen: the project XML file name, the default package, and whether to
 * run generation into a destination directory. The default package and the run flag are written to
 * the project context as soon as the user edits them. The file name and destination path are
 * written only in verifyPane, after the file's directory has been checked or created and the file
 * has been opened for writing once. savePane then copies the stored XML name and the context into
 * the parameters, so it depends on verifyPane having succeeded first. When the run flag is set,
 * verifyPane also makes sure the destination exists as a directory.
 */
package com.norsanor.ibo.classgen.gui;

import com.norsanor.ibo.classgen.ProjectContext;
import com.norsanor.ibo.classgen.gui.resources.GlobalStrings;
import com.norsanor.ibo.classgen.io.filter.XMLFileFilter;
import com.norsanor.ui.UIUtils;
import com.norsanor.ui.swing.dialog.DialogPane;
import com.norsanor.ui.swing.dialog.common.FolderChooserPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeListener;

/**
 * Final wizard screen for choosing the project file, the default package and the destination directory
 */
public class FinishPane implements DialogPane
{
    protected JPanel          m_pContentPane              = null;

    protected ProjectContext  m_pProjectContext           = null;

    protected JTextField      m_pFileNameField            = null;

    protected JTextField      m_pDefaultPackageField      = null;

    /**
     * Its state decides whether the destination controls are usable and whether verifyPane checks
     * the destination.
     */
    protected JCheckBox       m_pRunCheck                 = null;

    protected JTextField      m_pDestinationDirectoryField= null;

    public FinishPane(ProjectContext ctx)
    {
        m_pProjectContext = ctx;
    }

    public String getTitle()
    {
        return null;
    }

    public Icon getIcon()
    {
        return null;
    }

    public JComponent getPaneComponent()
    {
        if (m_pContentPane == null) initPane();
        return m_pContentPane;
    }

    public Dimension getPreferredSize()
    {
        return null;
    }

    public boolean isVisible()
    {
        return true;
    }

    public boolean isEnabled()
    {
        return true;
    }

    /**
     * Runs once; later calls return at the guard. The content pane has a caption row and a
     * stretching lower panel. The file row and the package row sit at the top, with the run and
     * destination grid below them.
     */
    public void initPane()
    {
        if (m_pContentPane != null)
            return;
        m_pContentPane = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        m_pContentPane.setLayout(gridbag);
        JLabel cptLabel = new JLabel(UIUtils.createHTMLText(GlobalStrings.getMessage("wizard.finish.caption")), SwingConstants.LEFT);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.ipadx = 0;
        c.ipady = 0;
        c.insets = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.NORTHWEST;
        gridbag.setConstraints(cptLabel, c);
        m_pContentPane.add(cptLabel);
        JPanel lowerPanel = new JPanel();
        c.gridy = 1;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(lowerPanel, c);
        // Shared by the file-name button and the default values below, which come from its
        // starting directory.
        final JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new XMLFileFilter());
        m_pFileNameField = new JTextField();
        // With no stored name, the default is the chooser's current directory plus separator plus
        // "classgen.xml"; a stored name is shown as is.
        if ((m_pProjectContext.getXMLFileName() == null) || (m_pProjectContext.getXMLFileName().equals("")))
        {
            m_pFileNameField.setText((new StringBuffer()).append(fc.getCurrentDirectory().getAbsolutePath()).append(File.separator).append("classgen.xml").toString());
        } else
        {
            m_pFileNameField.setText(m_pProjectContext.getXMLFileName());
        }
        JButton selectButton = new JButton("...");
        selectButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent event)
            {
                // Cancelling the save dialog, or getting no selected file, leaves the field
                // unchanged.
                if (fc.showSaveDialog(m_pContentPane) != JFileChooser.APPROVE_OPTION)
                {
                    return;
                }
                if (fc.getSelectedFile() == null)
                {
                    return;
                }
                String fileName = fc.getSelectedFile().getAbsolutePath();
                // The suffix check ignores case: "Proj.XML" is kept, while "proj" becomes
                // "proj.xml".
                if (!fileName.toLowerCase().endsWith(".xml"))
                    fileName = fileName.concat(".xml");
                m_pFileNameField.setText(fileName);
            }
        });
        lowerPanel.setLayout(new BorderLayout());
        JPanel lowerNorthPanel = new JPanel(new BorderLayout());
        JPanel packagePanel = new JPanel(new BorderLayout());
        packagePanel.add(new JLabel("      "), BorderLayout.NORTH);
        packagePanel.add(new JLabel((new StringBuffer()).append(GlobalStrings.getMessage("label.default_package")).append("  ").toString()),BorderLayout.WEST);
        packagePanel.add(m_pDefaultPackageField = new JTextField(15), BorderLayout.CENTER);
        // Copies the field's text into the project context on every caret update, so the package
        // needs no separate save step.
        m_pDefaultPackageField.addCaretListener(new CaretListener()
        {
            public void caretUpdate(CaretEvent event)
            {
                m_pProjectContext.setDefaultPackage(m_pDefaultPackageField.getText());
            }
        });
        m_pDefaultPackageField.setText(m_pProjectContext.getDefaultPackage());
        JPanel lowerCenterPanel = new JPanel();
        // Reuses the variable for a new layout, while the constraints object c keeps the values
        // set above (insets, anchor) except where they are overwritten below.
        lowerCenterPanel.setLayout(gridbag = new GridBagLayout());

        m_pDestinationDirectoryField = new JTextField();
        if (m_pProjectContext.getParameters().getDestinationPath() == null || m_pProjectContext.getParameters().getDestinationPath().equals(""))
        {
            m_pDestinationDirectoryField.setText(fc.getCurrentDirectory().getAbsolutePath());
        } else
        {
            m_pDestinationDirectoryField.setText(m_pProjectContext.getParameters().getDestinationPath());
        }
        // Disabled until the run checkbox is selected, as is the folder button below.
        m_pDestinationDirectoryField.setEnabled(false);

        final JButton folderChooserButton = new JButton("...");
        folderChooserButton.setEnabled(false);
        folderChooserButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_pDestinationDirectoryField.setText(FolderChooserPane.showDialog(m_pContentPane).getAbsolutePath());
			}
        });

        m_pRunCheck = new JCheckBox(GlobalStrings.getMessage("label.run_classgen.caption"));
        // One state drives three things: the destination field, the folder button and the
        // context's run flag.
        m_pRunCheck.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				m_pDestinationDirectoryField.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
				folderChooserButton.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
				m_pProjectContext.setRun(e.getStateChange() == ItemEvent.SELECTED);
			}
        });
        // An item event fires only when the state changes. A stored run flag of true enables the
        // destination controls through the listener, while false leaves them disabled as set
        // above.
        m_pRunCheck.setSelected(m_pProjectContext.isRun());

        // Grid rows: 0 holds the checkbox across two columns, 1 the label, 2 the path field and
        // its button, and 3 a filler that takes the spare height so the rows stay at the top.
        c.gridx = 0;
        c.gridy = 0;
        c.weighty = 0.0;
        c.weightx = 0.0;
        c.gridheight = 1;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(m_pRunCheck, c);

        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(m_pDestinationDirectoryField, c);

        JLabel destinationLabel = new JLabel(GlobalStrings.getMessage("label.destination_directory.caption"));
        c.gridy = 1;
        gridbag.setConstraints(destinationLabel, c);

        c.gridx = 1;
        c.gridy = 2;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(folderChooserButton, c);

        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 2;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        JPanel fillerPanel = new JPanel();
        gridbag.setConstraints(fillerPanel, c);

        lowerCenterPanel.add(m_pRunCheck);
        lowerCenterPanel.add(destinationLabel);
        lowerCenterPanel.add(m_pDestinationDirectoryField);
        lowerCenterPanel.add(folderChooserButton);
        lowerCenterPanel.add(fillerPanel);
        lowerNorthPanel.add(packagePanel, BorderLayout.SOUTH);
        lowerNorthPanel.add(m_pFileNameField, BorderLayout.CENTER);
        lowerNorthPanel.add(selectButton, BorderLayout.EAST);
        lowerPanel.add(lowerNorthPanel,BorderLayout.NORTH);
        lowerPanel.add(lowerCenterPanel,BorderLayout.CENTER);
        m_pContentPane.add(lowerPanel);
    }

    /**
     * Returns false and keeps the user on this screen when the user declines to create a
     * directory, the file cannot be opened for writing, or the destination is unusable while the
     * run flag is set.
     */
    public boolean verifyPane()
    {
        try
        {
            // The write check below creates the file if missing and leaves an existing one intact,
            // before any settings are saved. A name without a parent directory skips the directory question.
            File f = new File(m_pFileNameField.getText());
            File d = f.getParentFile();
            if (d != null && !d.exists())
            {
                int returnValue = JOptionPane.showConfirmDialog(m_pContentPane, GlobalStrings.getMessage("message.question.directory.create"), GlobalStrings.getMessage("message.question"), JOptionPane.YES_NO_OPTION);
                // Any answer but No, including closing the dialog, leads to creating the
                // directories.
                switch (returnValue)
                {
                case JOptionPane.NO_OPTION :
                    return false;
                default :
                    d.mkdirs();
                }
            }
            // opening the file for writing checks that the name is usable
            String checkName = m_pFileNameField.getText();
            // The probe uses the same suffixed name that is stored below, so the file that gets
            // created is the one the project will use.
            if (!checkName.toLowerCase().endsWith(".xml"))
                checkName = checkName.concat(".xml");
            new FileWriter(checkName, true).close();
        } catch (IOException e)
        {
            m_pProjectContext.printInfo(GlobalStrings.getMessage("error.file.name.not.correct"));
            JOptionPane.showMessageDialog(m_pContentPane, GlobalStrings.getMessage("error.file.name.not.correct"));
            return false;
        }
        String fileName = m_pFileNameField.getText();
        // The stored name gets the suffix: a name typed as "proj" is stored as "proj.xml".
        if (!fileName.toLowerCase().endsWith(".xml"))
            fileName = fileName.concat(".xml");
        m_pProjectContext.setXMLFileName(fileName);
        // The path is stored even with the run flag off, but it is checked only when the flag is
        // on.
        m_pProjectContext.getParameters().setDestinationPath(m_pDestinationDirectoryField.getText());
        if (m_pProjectContext.isRun()) {
        	File f = new File(m_pProjectContext.getParameters().getDestinationPath());
        	// An existing plain file at the destination path is rejected without asking.
        	if (f.exists() && !f.isDirectory())
        	{
                JOptionPane.showMessageDialog(m_pContentPane, GlobalStrings.getMessage("error.destination_is_not_a_directory"), GlobalStrings.getMessage("label.error.caption"),JOptionPane.ERROR_MESSAGE);
                return false;
        	}
        	if (!f.exists())
        	{
                int returnValue = JOptionPane.showConfirmDialog(m_pContentPane, GlobalStrings.getMessage("message.question.directory.create"), GlobalStrings.getMessage("message.question"), JOptionPane.YES_NO_OPTION);
                switch (returnValue)
                {
                case JOptionPane.NO_OPTION :
                    return false;
                default :
                    // The directory is checked again after mkdirs, since creation can fail without
                    // an exception.
                    f.mkdirs();
                    if (!f.isDirectory()) {
                        JOptionPane.showMessageDialog(m_pContentPane, GlobalStrings.getMessage("error.destination_is_not_a_directory"), GlobalStrings.getMessage("label.error.caption"),JOptionPane.ERROR_MESSAGE);
                    	return false;
                    }
                }
        	}        	
        }
        return true;
    }

    /**
     * Reads the XML name that verifyPane stored, so it assumes verifyPane returned true before it
     * was called.
     */
    public void savePane()
    {
        m_pProjectContext.getParameters().setProjectConfigurationFile(m_pProjectContext.getXMLFileName());
        m_pProjectContext.getParameters().setProjectContext(m_pProjectContext);
    }

    public boolean performAction(ActionEvent event)
    {
        return false;
    }

    public void addChangeListener(ChangeListener listener)
    {
    }

    public void removeChangeListener(ChangeListener listener)
    {
    }

}
