package com.norsanor.ui.swing.editor;

import java.awt.Font;

import javax.swing.JEditorPane;

/**
 * Text editor for source files. It hosts an editor kit such as <code>XMLEditorKit</code> and
 * shows the text in a monospaced font.
 */
public class SyntaxEditorPane extends JEditorPane {

    private static final long serialVersionUID = -2094826573164539815L;

    public SyntaxEditorPane() {
        setFont(new Font("monospaced", Font.PLAIN, 12));
    }
}
