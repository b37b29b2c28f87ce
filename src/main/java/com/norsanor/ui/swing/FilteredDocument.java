/*
 * Keeps only the inserted characters that occur in the allowed string and passes the rest to
 * FixedDocument. The length limit therefore applies to the filtered text. For example, with
 * NUMBERS allowed, inserting "a1b2" stores "12" and counts as two characters.
 */
package com.norsanor.ui.swing;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class FilteredDocument extends FixedDocument {

    private static final long serialVersionUID = -8621108747850752246L;
    
    public static final String UPPERCASE_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final String LOWERCASE_LETTERS = "abcdefghijklmnopqrstuvwxyz";
    public static final String LETTERS = UPPERCASE_LETTERS + LOWERCASE_LETTERS;
    public static final String NUMBERS = "0123456789";
    private String allowed;

    public FilteredDocument(int length, String allowed) {
        super(length);
        this.allowed = allowed;
    }

    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        String buf = "";
        char[] chars = str.toCharArray();
        for (int i=0; i<chars.length; i++) {
            if (allowed.indexOf(new String(chars, i, 1)) >= 0) {
                buf = buf + chars[i];
            }
        }
        super.insertString(offset, buf, attr);
    }

}
