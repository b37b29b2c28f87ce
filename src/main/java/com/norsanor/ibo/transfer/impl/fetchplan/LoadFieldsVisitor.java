/*
 * Tracks whether every field access the fetch plan reaches is already loaded: one unloaded field
 * clears isComplete, and nothing in this class sets it back.
 */
package com.norsanor.ibo.transfer.impl.fetchplan;

import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.state.InstanceManager;

public class LoadFieldsVisitor extends AbstractFetchPlanVisitor {

	boolean isComplete = true;

	public boolean isComplete() {
		return isComplete;
	}

	public LoadFieldsVisitor(NamingService namingService) {
		super(namingService);
	}

	protected void select(InstanceManager im, IQLField field, boolean isLoaded, Object value) {
		if (! isLoaded) isComplete = false;
	}

}
