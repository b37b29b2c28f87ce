/*
 * Parse tree node for a literal constant: the parser sets the raw text and a TYPE_ code, and the
 * getLiteralAs methods convert that text on every call. getLiteralAsObject picks the conversion
 * from the type code and reads integer text longer than nine characters as Long.
 * asExpressionString renders the resulting object and quotes strings.
 */
package com.norsanor.parser.jdoql.v1_0;

public class ASTLiteral extends SimpleNode {

    public static final int TYPE_INTEGER        = 1;
    public static final int TYPE_FLOATING_POINT = 2;
    public static final int TYPE_BOOLEAN        = 3;
    public static final int TYPE_CHARACTER      = 4;
    public static final int TYPE_STRING         = 5;
    public static final int TYPE_NULL           = 6;
    public static final int TYPE_LONG           = 7;

    /**
     * Nine, the length of "999999999"; integer text longer than this is read as Long.
     */
    private static final int INT_LENGTH = (new String("999999999")).length();

    public ASTLiteral(int id) {
	super(id);
    }

    public ASTLiteral(JDOQLParser p, int id) {
	super(p, id);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setLiteral(String literal) {
	this.literal = literal;
    }

    public String getLiteralAsString() {
	return literal;
    }

    /**
     * Any text other than "true", in any letter case, yields false rather than an error.
     */
    public Boolean getLiteralAsBoolean() {
        if (literal == null) {
            return null;
        }
        return new Boolean(literal);
    }

    /**
     * Only the first character is kept; empty text gives null.
     */
    public Character getLiteralAsCharacter() {
        if (literal == null || literal.length() == 0) {
            return null;
        }
        return new Character(literal.charAt(0));
    }

    /**
     * Malformed text throws NumberFormatException here, and likewise in the Integer and Long
     * getters.
     */
    public Double getLiteralAsDouble() {
        if (literal == null) {
            return null;
        }
        return new Double(literal);
    }

    public Integer getLiteralAsInteger() {
        if (literal == null) {
            return null;
        }
        return new Integer(literal);
    }

    public Long getLiteralAsLong() {
        if (literal == null) {
            return null;
        }
        return new Long(literal);
    }

    /**
     * Null text gives null before the type is checked. TYPE_STRING and any unknown code fall
     * through to the raw string.
     */
    public Object getLiteralAsObject() {
        if (literal == null) {
            return null;
        }
        Object value;
        switch (type) {
            case TYPE_NULL:
                value = null;
                break;
            case TYPE_BOOLEAN:
                value = getLiteralAsBoolean();
                break;
            case TYPE_LONG:
                value = getLiteralAsLong();
                break;
            case TYPE_INTEGER:
                // literals longer than nine characters are treated as long
                if (literal != null && literal.length() > ASTLiteral.INT_LENGTH) {
                    // Stores the new type, so for text such as "1234567890" getType reports
                    // TYPE_LONG after this call.
                    type = TYPE_LONG;
                    value = getLiteralAsLong();
                } else {
                    value = getLiteralAsInteger();
                }
                break;
            case TYPE_FLOATING_POINT:
                value = getLiteralAsDouble();
                break;
            case TYPE_CHARACTER:
                value = getLiteralAsCharacter();
                break;
            default:
               value = getLiteralAsString();
        }
        return value;
    }

    public String toString() {
	return "Literal: type=" + type + "; literal=" + literal;
    }

    /**
     * A string literal abc renders as "abc" in double quotes; a TYPE_NULL literal renders as null,
     * because StringBuffer appends a null object that way.
     */
    public String asExpressionString() {
        StringBuffer sb = new StringBuffer();
        if (getType() == ASTLiteral.TYPE_STRING) {
            sb.append("\"");
        }
        sb.append(getLiteralAsObject());
        if (getType() == ASTLiteral.TYPE_STRING) {
            sb.append("\"");
        }
        return sb.toString();
    }

    private int type;
    private String literal;
}
