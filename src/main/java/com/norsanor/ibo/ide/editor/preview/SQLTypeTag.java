/*
 * Template tag that prints the type of a SQLTypeMetadata held in the page attribute named by its
 * name property. Integer.MAX_VALUE prints as auto; any other value prints its SQL type name, or
 * the raw number when no name is known.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SQLType;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SQLTypeMetadata;
import com.norsanor.sdp.AbstractTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

import java.io.PrintWriter;

/**
 * Prints the SQL type name of the SQL type metadata stored in the named page attribute.
 * 
 */
public class SQLTypeTag extends AbstractTag {

	public void execute() throws SDPException {
		PageContext ctx = getPageContext();
		PrintWriter out = ctx.getWriter();

		String name = getProperty("name", null);
		// A missing name property or a missing attribute fails the tag with an SDPException.
		if (name == null)
			throw new SDPException("No name property specified.");

		SQLTypeMetadata sqlType = (SQLTypeMetadata) ctx.getAttribute(name);
		if (sqlType == null)
			throw new SDPException("SQL type not found.");

		int typeValue = sqlType.getType().getValue();
		if (typeValue == Integer.MAX_VALUE)
			out.print("auto");
		else {
			String typeName = SQLType.getSQLTypeName(typeValue);
			if (typeName != null)
				out.print(typeName);
			else
				out.print(typeValue);
		}

		out.flush();
	}
}
