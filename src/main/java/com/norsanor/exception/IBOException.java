/*
 * Unchecked exception that can carry an id string, from which a product code and an integer error
 * code are parsed on each call. Only the two-argument constructor sets the id, so the other
 * constructors leave the lookups at "" and 0.
 */
package com.norsanor.exception;

import java.util.StringTokenizer;

public class IBOException extends RuntimeException implements IBOExceptionExtension {

    private static final long serialVersionUID = 9091103614146700800L;
	private String id;

    public IBOException(String msg) {
        super(msg);
    }
    
    public IBOException(String id, String msg) {
        super(msg);
        this.id = id;
    }

    public IBOException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public String getId() {
        return id;
    }

    public String getProductCode()
    {
        StringTokenizer tok = new StringTokenizer(id == null ? "" : id, "#");
        if(tok.countTokens() != 2)
        {
            return "";
        } else
        {
            return tok.nextToken();
        }
    }

    public int getErrorCode()
    {
        // '[' and ']' also split here, so "ABC#[17]" yields the tokens "ABC" and "17" and the code
        // 17; a non-numeric second token throws NumberFormatException.
        StringTokenizer tok = new StringTokenizer(id == null ? "" : id, "#[]");
        if(tok.countTokens() != 2)
        {
            return 0;
        } else
        {
            tok.nextToken();
            Integer code = new Integer(tok.nextToken());
            return code.intValue();
        }
    }
}
