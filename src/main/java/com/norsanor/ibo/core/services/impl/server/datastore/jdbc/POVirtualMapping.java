/*
 * Fills a virtual field whose value is held in a Map that belongs to another storage mapping of
 * the same object. createIQL finds the storage's select key by popping the navigation and adding
 * the storage mapping, loads the storage value through that mapping's own part object if it is not
 * yet present, and turns a non-Map value into a Map with the transfer operation. The entry under
 * the virtual mapping's key is then written to the object's Java field and recorded as the
 * navigation's value.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLResultSet;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.jdbc.TransferOperation;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.jdbc.impl.VirtualMapping;
import com.norsanor.ibo.state.InstanceManager;

import java.lang.reflect.Field;
import java.util.Map;

public class POVirtualMapping implements MappingPartObject {
	public POVirtualMapping() {
	}

	public void createFromDatastore(InstanceManager oss, SQLSelectKey navKey,
			JDBCServiceProvider provider, SQLResultSet resultSet) {
	}

	public void createIQL(InstanceManager oss, SQLSelectKey navKey,
			JDBCServiceProvider provider, SQLResultSet resultSet) {
		Mapping storage = null;
		try {
			VirtualMapping vm = (VirtualMapping) ((IQLFieldAccess) navKey
					.getNavigation().safePeek()).getIQLField();
			storage = vm.getStorage();
			// Without a storage mapping the virtual field cannot be resolved, so the value is left
			// unset.
			if (storage == null) {
				return;
			}
			Map container = null;
			IQLNavigation localNav = resultSet.getIql().getFactory()
					.getNavigation(navKey.getNavigation().pop(), storage, false);
			SQLSelectKey xselectKey = resultSet.getNavigationFactory()
					.getSelectKey(localNav);
			Object dbContainer = resultSet.getValueIQL(xselectKey);
			MappingFactory factory = MappingFactory.getInstance();
			// The storage value is loaded on demand in the same order as elsewhere,
			// createFromDatastore before createIQL, then read back from the result set.
			if (dbContainer == null) {
				MappingPartObject mpo = factory
						.getMappingPartObject(storage);
				mpo.createFromDatastore(oss, xselectKey, provider, resultSet);
				mpo.createIQL(oss, xselectKey, provider, resultSet);
				dbContainer = resultSet.getValueIQL(xselectKey);
				if (D.debugIBO_DATASTORE_JDBC)
					D.debug("IBO.DATASTORE.JDBC", " got value " + dbContainer);
			}
			if (dbContainer instanceof Map) {
				container = (Map) dbContainer;
			} else {
				// A non-Map value needs the transfer operation; the converted Map replaces it in
				// the result set and in the object's storage field, so later lookups skip the
				// conversion.
				TransferOperation transfer = vm.getTransferOperation();
				if (D.debugIBO_DATASTORE_JDBC)
					D.debug("IBO.DATASTORE.JDBC", " got transferoperation "
							+ transfer);

				if (transfer != null) {
					Map transferred = transfer.fromDatabase(dbContainer);
					resultSet.setValueIQL(xselectKey, transferred);
					setCurrentValue(oss, storage, transferred);
					container = transferred;
				}
			}
			// With no Map available, for example a non-Map value and no transfer operation, the
			// virtual field stays unset.
			if (container == null)
				return;
			if (D.debugIBO_DATASTORE_JDBC)
				D.debug("IBO.DATASTORE.JDBC", " container is " + container);
			Object ret = container.get(vm.getField());
			Object parent = oss.getManagedInstance();
			// A null entry is not written to the object's field but is still recorded as the
			// navigation value.
			if (ret != null) {
				Field field = JDOUtilities.findField(parent.getClass(), vm
						.getFieldName());
				field.set(parent, ret);
			}
			if (D.debugIBO_DATASTORE_JDBC)
				D.debug("IBO.DATASTORE.JDBC", " field is " + ret);
			resultSet.setValueIQL(navKey, ret);
		} catch (Exception e) {
			// Every failure is rethrown as IBO#2018 with the storage mapping's text.
			throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC",
					"[IBO#2018]", e, storage.toString());
		}
	}

	/**
	 * Returns quietly when the mapping or the instance manager is null; errors from setField are
	 * swallowed and logged only when debugging is on.
	 */
	protected void setCurrentValue(InstanceManager oss, Mapping m, Object o) {
		try {
			if (m == null)
				return;
			if (oss == null)
				return;
			oss.setField(m.getFieldNumber(), o, false);
		} catch (Exception ex) {
			if (D.debugIBO_DATASTORE_JDBC)
				D.debug("IBO.DATASTORE.JDBC", ex.getMessage());
		}
	}
}
