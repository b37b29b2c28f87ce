/*
 * A literal value in a query, kept both as text and as a Java object. The text constructor parses
 * the text according to the type; an integer text longer than nine characters is widened to a
 * long, and the type is changed to TYPE_LONG. The object constructor takes the value as given and
 * only derives its text. String, enum and object types keep the text itself as their value.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public class IQLLiteral extends IQLNode {
	public static final int	TYPE_INTEGER=1;
	public static final int	TYPE_FLOATING_POINT=2;
	public static final int	TYPE_BOOLEAN=3;
	public static final int	TYPE_CHARACTER=4;
	public static final int	TYPE_STRING=5;
	public static final int	TYPE_NULL=6;
	public static final int	TYPE_LONG=7;
	public static final int	TYPE_ENUM=8;
	public static final int	TYPE_OBJECT=9;

	/**
	 * Can change once, in the text constructor, from TYPE_INTEGER to TYPE_LONG.
	 */
	private int		type;
	private String	literalAsString;
	private Object	literalAsObject;

	public IQLLiteral(String literal,int type) {
		this.literalAsString=literal;
        this.type=type;
        // Parsing happens here, so a malformed number makes construction throw
        // NumberFormatException.
        literalAsObject=__getLiteralAsObject();
	}

    public IQLLiteral(Object literal,int type) {
        this.literalAsObject=literal;
        this.type=type;
        // A null value gets the text null; no parsing or type change happens in this constructor.
        if(literal==null) {
            literalAsString="null";
        }
        else {
            literalAsString=literal.toString();
        }
    }

	public int getType() {
		return(type);
	}

	public String getLiteralAsString() {
		return(literalAsString==null?null:literalAsString.toString());
	}

    private Boolean getLiteralAsBoolean() {
		// Gives true only for the text true, in any letter case; every other text gives false.
		return(literalAsString==null?null:new Boolean(literalAsString));
	}

	private Character getLiteralAsCharacter() {
		// Uses only the first character; an empty text gives null.
		return(literalAsString==null||literalAsString.length()==0?null:new Character(literalAsString.charAt(0)));
	}

	private Double getLiteralAsDouble() {
		return(literalAsString==null?null:new Double(literalAsString));
	}

	private Integer getLiteralAsInteger() {
		return(literalAsString==null?null:new Integer(literalAsString));
	}

	private Long getLiteralAsLong() {
		return(literalAsString==null?null:new Long(literalAsString));
	}

    public Object getLiteralAsObject() {
        return(literalAsObject);
    }
    
	private Object __getLiteralAsObject() {
		Object		value;

		if(literalAsString==null) {
			return(null);
		}
        switch(type) {
            case TYPE_BOOLEAN: {
                value=getLiteralAsBoolean();
                break;
            }
            case TYPE_INTEGER: {
                // Length counts every character, including a sign: 123456789 stays an Integer,
                // while 1234567890 and -123456789 each have ten characters and become Longs.
                if(literalAsString!=null&&literalAsString.length()>INT_LENGTH) {
                    type=TYPE_LONG;
                    value=getLiteralAsLong();
                }
                else {
                    value=getLiteralAsInteger();
                }
                break;
            }
            case TYPE_LONG: {
                value=getLiteralAsLong();
                break;
            }
            case TYPE_FLOATING_POINT: {
                value=getLiteralAsDouble();
                break;
            }
            case TYPE_CHARACTER:
            {
                value=getLiteralAsCharacter();
                break;
            }
            case TYPE_NULL:
            {
                value=null;
                break;
            }
            default:
            {
                value=getLiteralAsString();
            }
        }
		return(value);
	}

    /**
     * Nine, the length of the longest all-nines text that fits an int.
     */
    private static final int INT_LENGTH=(new String("999999999")).length();
    
	public String toString() {
		return("iql literal: type="+type+"; literal="+literalAsString);
	}

	public String asExpressionString() {
		StringBuffer sb=new StringBuffer();

		// Only string literals get quotes; a null value prints as null.
		if(getType()==TYPE_STRING) sb.append("\"");
		sb.append(getLiteralAsObject());
		if(getType()==TYPE_STRING) sb.append("\"");
		return(sb.toString());
	}
}
