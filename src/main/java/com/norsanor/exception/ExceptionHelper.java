/*
 * Splits an exception id on '#'; when exactly two parts result, the first is the product code and
 * the second an integer code, otherwise the result is "" or 0.
 */
package com.norsanor.exception;

import java.util.StringTokenizer;

public class ExceptionHelper
{

    public static int getExceptionCode(IBOExceptionExtension e)
    {
        StringTokenizer tok = new StringTokenizer(e.getId() == null ? "" : e.getId(), "#");
        if(tok.countTokens() != 2)
        {
            return 0;
        } else
        {
            tok.nextToken();
            String s1 = tok.nextToken();
            // The last character is dropped before parsing, so "ABC#17]" gives 17; a non-numeric
            // rest throws NumberFormatException.
            Integer code = new Integer(s1.substring(0, s1.length() - 1));
            return code.intValue();
        }
    }

    public static String getProductCode(IBOExceptionExtension e)
    {
        StringTokenizer tok = new StringTokenizer(e.getId() == null ? "" : e.getId(), "#");
        if(tok.countTokens() != 2)
        {
            return "";
        } else
        {
            return tok.nextToken();
        }
    }
}
