/*
 * Splits an ordering clause such as "name ascending, age descending" into one QueryOrderElement
 * per comma-separated part, each split at its first blank into field and mode. execute stores the
 * resulting array in the field and returns it; a null clause gives an empty array. Modes are not
 * checked here, only later in getSQLOrderMode.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.exception.ExceptionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class QueryOrderParser {

	private QueryOrderElement[] elements;
	
	private QueryOrderElement[] buildElementList(String queryOrder) {
		List	elemList = new ArrayList();
		// StringTokenizer skips empty tokens, so "a ascending,,b descending" gives two elements
		// and an empty string gives none.
		StringTokenizer	elemST = new StringTokenizer(queryOrder, ",");
		
		while (elemST.hasMoreTokens()) {
			elemList.add(createQueryOrderElement(elemST.nextToken().trim()));
		}
		QueryOrderElement[]	elemArray = new QueryOrderElement[elemList.size()];
		return (QueryOrderElement[]) elemList.toArray(elemArray);
	}
	
	private QueryOrderElement createQueryOrderElement(String element) {
		element = element.trim();
		// A part with no blank, such as "name", throws IBO#3026; extra blanks, as in "name
		// descending", are removed by the trims.
		int idx = element.indexOf(' ');
		if (idx == -1) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY",
					"[IBO#3026]", null);
		}
		return new QueryOrderElement(element.substring(0, idx).trim(),
				element.substring(idx).trim(), false);
	}
	
	public QueryOrderElement[] execute(String queryOrder) {
		
		if (queryOrder != null) {
			elements = buildElementList(queryOrder);
		} else {
			elements = new QueryOrderElement[0];
		}
		return elements;
	}
}
