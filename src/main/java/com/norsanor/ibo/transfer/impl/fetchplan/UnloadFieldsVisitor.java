/*
 * Gathers, per object id, the set of fields the fetch plan reaches on each instance, whether
 * loaded or not, and exposes them through getRequiredFields.
 */
package com.norsanor.ibo.transfer.impl.fetchplan;

import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.state.InstanceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UnloadFieldsVisitor extends AbstractFetchPlanVisitor {

	private Map requiredFields = new HashMap();

	public UnloadFieldsVisitor(NamingService namingService) {
		super(namingService);
	}

	/**
	 * Candidates with the same object id share one set, and a field reached twice is stored once.
	 */
	protected void select(InstanceManager im, IQLField field, boolean isLoaded, Object value) {
		Object oid = im.getObjectId();
		Set fields = (Set) requiredFields.get(oid);
		if (fields == null) {
			fields = new HashSet();
			requiredFields.put(oid, fields);
		}
		fields.add(field);
	}

	public Map getRequiredFields() {
		return requiredFields;
	}

}
