/*
 * Parses a JDOQL filter string into a compilation unit AST. One shared parser is created on the
 * first call and reinitialized on later calls.
 */
package com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.parser.jdoql.v1_0.ASTCompilationUnit;
import com.norsanor.parser.jdoql.v1_0.JDOQLParser;

import java.io.StringReader;

public class JDOQLParserFactory {
	
	private static JDOQLParser parser = null;
	
	/**
	 * create a new JDOQLParser on the given String
	 * @param filter
	 * @return
	 */
	public static synchronized ASTCompilationUnit parseJDOQL(String filter) {
		try {
			StringReader sr = new StringReader(filter);
			// All calls share this single parser, so the method is synchronized. The parser is
			// built once and then ReInit onto each new reader.
			if(parser == null) {
				parser = new JDOQLParser(sr);
			} else {
				parser.ReInit(sr);
			}
			return parser.CompilationUnit();
		} catch(Exception e) {
			// Any failure during parsing is wrapped into a runtime exception with code IBO#3011.
			throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3011]", e, null);
		}
	}
	
}
