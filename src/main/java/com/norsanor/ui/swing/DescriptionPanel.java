/*
 * A white panel with an icon at the left spanning two rows, a bold caption at the top right and a
 * description below it that takes the remaining space, laid out with GridBagLayout. The caption
 * and description setters store the plain string and show it on their labels wrapped in HTML font
 * markup. The getters return the stored plain strings.
 */
package com.norsanor.ui.swing;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DescriptionPanel extends JPanel {

    private static final long serialVersionUID = 7786389564980477710L;

    /**
     * jbInit builds the layout with its own placeholder texts, which the following lines replace.
     * If it throws, the stack trace is printed and the constructor returns normally.
     */
    public DescriptionPanel() {
        try {
            jbInit();
            lblIcon.setText(null);
            setCaption("Caption");
            setDescription("Description");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIcon(Icon icon) {
        lblIcon.setIcon(icon);
    }

    public Icon getIcon() {
        return lblIcon.getIcon();
    }

    private String caption;

    /**
     * The caption is inserted into the HTML as-is, so any markup characters in it are read by the
     * label as HTML.
     */
    public void setCaption(String caption) {
        this.caption = caption;
        lblCaption.setText("<html><font face=\"sans-serif\" size=\"-1\" color=\"#000000\"><b>" + this.caption
                + "</b></font></html>");
    }

    public String getCaption() {
        return this.caption;
    }

    private String description;

    public void setDescription(String description) {
        this.description = description;
        lblDescription.setText("<html><font face=\"sans-serif\" size=\"-1\" color=\"#000000\">" + this.description
                + "</font></html>");
    }

    public String getDescription() {
        return description;
    }

    /**
     * These initializers run before the constructor body, so jbInit can use the labels even though
     * they are declared later in the class.
     */
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JLabel lblDescription = new JLabel();
    private JLabel lblCaption = new JLabel();
    private JLabel lblIcon = new JLabel();

    private void jbInit() throws Exception {
        lblDescription.setText("<html><font face=\"Sans-serif\" size=\"-1\"><b>Description</b></font></html>");
        lblDescription.setVerticalAlignment(SwingConstants.TOP);
        setLayout(gridBagLayout1);
        lblCaption.setText("Caption");
        lblIcon.setText("Image");
        setBackground(Color.white);
        // The description sits at column 1, row 1 with weight 1.0 both ways, so it takes the extra
        // space. The caption, at column 1, row 0, stretches only horizontally. The icon, in column
        // 0, spans both rows, is anchored to the top and does not stretch.
        add(lblDescription, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
        add(lblCaption, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
        add(lblIcon, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
    }
}
