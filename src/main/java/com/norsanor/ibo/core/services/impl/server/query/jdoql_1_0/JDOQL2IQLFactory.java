/*
 * Extends IQLFactory for JDOQL by resolving dotted attribute paths against the mapping service,
 * starting from the from part's base navigation. Each resolved path is cached per factory in
 * m_keys. The constructor indexes query parameters by name. It registers each variable name with a
 * null navigation until storeVariable binds one. A path token equal to a variable name jumps to
 * that variable's navigation instead of being looked up as an attribute.
 */
package com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0;

import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.AbstractQuery;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryParameter;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryVariable;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class JDOQL2IQLFactory extends IQLFactory {
	public JDOQL2IQLFactory(MappingService mappingService, AbstractQuery query) {
		// The base class is read from query here, so query must be non-null.
		super(query.getBaseClass());

		this.mappingService = mappingService;
		if (query != null && query.getQueryConfiguration() != null)
			super.setLookupNavigations(query.getQueryConfiguration().isLookupNavigations());

		QueryParameter[] params = query.getQueryParameters();
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				QueryParameter qp = params[i];
				parameters.put(qp.getParameterName(), qp);
			}
		}

		QueryVariable[] vars = query.getQueryVariables();
		if (vars != null) {
			for (int i = 0; i < vars.length; i++) {
				QueryVariable qv = vars[i];
				// A null value makes containsKey match the variable name while no navigation is
				// bound to it yet.
				namedMappingsFQ.put(qv.getVariableName(), null);
			}
		}
	}

	/**
	 * For "a.b", "a" is looked up in the class mapping of the base navigation's successor class,
	 * then "b" in the class mapping of the successor of "a". Any exception makes the whole path
	 * return null, and nothing is cached. A null path returns null.
	 */
	public IQLNavigation resolveNavigation(String path, boolean unique) {
		if (path == null)
			return null;

		// look up
		IQLNavigation navigation = (IQLNavigation) m_keys.get(path);

		// The cache key is the path alone, so a hit returns whatever the first call built,
		// whatever unique flag it used.
		if (navigation == null) {
			navigation = iqlFromPart.getBaseNavigation();
			StringTokenizer t = new StringTokenizer(path, ".", false);

			// we have a path..
			while (t.hasMoreElements()) {

				String token = t.nextToken();

				if (namedMappingsFQ.containsKey(token)) {
					// The variable's navigation may still be null; the next token then fails on
					// getSuccessorClass, and the path gives null.
					navigation = (IQLNavigation) namedMappingsFQ.get(token);
					continue;
				}

				try {
					ClassMappingService cms = mappingService.getClassMapping(navigation.getSuccessorClass());
					IQLField am = cms.getMappingForAttribute(token);
					navigation = getNavigation(navigation, am, unique);
				} catch (Exception e) {
					// invalid mapping: expression was not found in the mapping tables
					return null;
				}
			}
		}

		// store into the lookup
		m_keys.put(path, navigation);

		return navigation;
	}

	/**
	 * Maps a path string to its resolved navigation; entries are never removed for the life of the
	 * factory.
	 */
	private Map m_keys = new HashMap();

	/**
	 * The navigation is normalised through checkNavigation; a null name or a null result leaves
	 * the variable unbound.
	 */
	public void storeVariable(String name, IQLNavigation navigation) {
		IQLNavigation stack = checkNavigation(navigation);
		if (name == null)
			return;
		if (stack == null)
			return;
		namedMappingsFQ.put(name, stack);
	}

	private MappingService mappingService;
}
