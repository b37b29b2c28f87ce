/*
 * Rejects any insert that would push the text past maxLength, with a beep, rather than cutting it
 * short. For example, with a limit of 5, a length of 4 and an insert of "ab", the total is 6, so
 * nothing is inserted.
 */
package com.norsanor.ui.swing;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class FixedDocument extends PlainDocument {

    private static final long serialVersionUID = -5449276678938070317L;
    private int maxLength;
    
    public FixedDocument(int length) {
        maxLength = length;
    }
    
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException{
        if (str != null && getLength() + str.length() > maxLength) {
            Toolkit.getDefaultToolkit().beep();
            str = "";
        }
        super.insertString(offset, str, attr);
    }

}
