/*
 * Builds, in a naming service backed by a map, the mapping metadata the query compilers read.
 * compileJDOQL turns a JDOQL filter over Person into IQL. The constructor first registers the
 * configuration, mapping and fetch-group services under fixed names, then adds the two class
 * mappings. Each class mapping comes from newClass and is filled with attribute, one-to-one or
 * one-to-many field mappings. compileJDOQL runs the JDOQL-to-IQL compiler against that naming
 * service and swaps in its own select part, keeping the rest.
 */
package com.norsanor.ibo.core.services.impl.server.query;

import com.norsanor.ibo.conf.impl.ConfigurationServiceImpl;
import com.norsanor.ibo.core.services.AbstractNamingService;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.JDOQLQueryImpl;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.imports.JavaImportFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPartImpl;
import com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0.JDOQL2IQLCompiler;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.fetchplan.impl.FetchGroupServiceImpl;
import com.norsanor.ibo.mapping.impl.ClassMappingServiceImpl;
import com.norsanor.ibo.mapping.impl.MappingServiceImpl;
import com.norsanor.ibo.mapping.jdbc.impl.AttributeFieldMapping;
import com.norsanor.ibo.mapping.jdbc.impl.OneToManyMapping;
import com.norsanor.ibo.mapping.jdbc.impl.OneToOneMapping;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Two mapped classes for query tests: Person (table PERSON: ID, NAME, AGE, ADDRESS_ID) with a
 * one-to-one reference to Address (table ADDRESS: ID, CITY), registered with the runtime's
 * MappingServiceImpl, and a JDOQL query over Person compiled to IQL the way the runtime does.
 */
public class QueryFixture {

	/**
	 * Public so tests can hand the naming and configuration services to other compilers, as the
	 * SQL filter test does.
	 */
	public final NamingService ns;
	public final MappingServiceImpl ms = new MappingServiceImpl();
	public final ConfigurationServiceImpl cs = new ConfigurationServiceImpl(null);

	public QueryFixture() {
		// The anonymous naming service keeps all its registrations in this map, which
		// getServiceMap returns.
		final Map services = new HashMap();
		ns = new AbstractNamingService(NamingService.CONTEXT_FACTORY, null) {
			protected Map getServiceMap() {
				return services;
			}
		};
		ns.registerService(NamingService.CONTEXT_FACTORY, "MANAGER_CONFIG", cs);
		ns.registerService(NamingService.CONTEXT_FACTORY, "MANAGER_MAPPING", ms);
		ms.init(ns);
		FetchGroupServiceImpl fetchGroups = new FetchGroupServiceImpl();
		fetchGroups.init(ns);
		ns.registerService(NamingService.CONTEXT_FACTORY, "MANAGER_FETCHGROUP", fetchGroups);

		// Address is mapped first. Its residents collection joins ADDRESS.ID to PERSON.ADDRESS_ID,
		// which lets address.residents.isEmpty() compile to a sub-select on PERSON.
		ClassMappingServiceImpl address = newClass(Address.class, "ADDRESS");
		address.addMapping(attribute(Address.class, 0, "id", int.class, "ID", Types.INTEGER, true));
		address.addMapping(attribute(Address.class, 1, "city", String.class, "CITY", Types.VARCHAR, false));
		OneToManyMapping residents = new OneToManyMapping();
		init(residents, Address.class, 2, "residents", java.util.Collection.class);
		residents.setElementType(Person.class);
		residents.setReferences(new OneToManyMapping.OneToManyReference[] {
				residents.createReference("ADDRESS", "ID", "PERSON", "ADDRESS_ID", Types.INTEGER) });
		address.addMapping(residents);
		ms.addClassMapping(address);

		ClassMappingServiceImpl person = newClass(Person.class, "PERSON");
		person.addMapping(attribute(Person.class, 0, "id", int.class, "ID", Types.INTEGER, true));
		person.addMapping(attribute(Person.class, 1, "name", String.class, "NAME", Types.VARCHAR, false));
		person.addMapping(attribute(Person.class, 2, "age", int.class, "AGE", Types.INTEGER, false));
		// The one-to-one reference joins PERSON.ADDRESS_ID to ADDRESS.ID, which the filter tests
		// see as t0.ADDRESS_ID = t1.ID.
		OneToOneMapping ref = new OneToOneMapping();
		init(ref, Person.class, 3, "address", Address.class);
		ref.setReferences(new OneToOneMapping.OneToOneReference[] {
				ref.createReference("PERSON", "ADDRESS_ID", "ADDRESS", "ID", Types.INTEGER) });
		person.addMapping(ref);
		ms.addClassMapping(person);
	}

	/**
	 * Each class mapping shares ms and cs and uses object-id type 1 with Integer ids, matching the
	 * int ID key columns.
	 */
	private ClassMappingServiceImpl newClass(Class pcc, String table) {
		ClassMappingServiceImpl cms = new ClassMappingServiceImpl();
		cms.init(ms, cs);
		cms.setPersistenceCapableClass(pcc);
		cms.setDefaultTable(table);
		cms.setObjectIdType(1);
		cms.setObjectIdClass(Integer.class);
		return cms;
	}

	/**
	 * Sets the properties every mapping kind shares. The number is the field's index within its
	 * class, from 0 in declaration order, as Person's id, name, age, address take 0 to 3.
	 */
	private static void init(Mapping m, Class container, int number, String name, Class type) {
		m.setFieldNumber(number);
		m.setFieldName(name);
		m.setUserFieldType(type);
		m.setClassFieldType(type);
		m.setContainerClass(container);
	}

	private static AttributeFieldMapping attribute(Class container, int number, String name, Class type,
			String column, int sqlType, boolean pk) {
		AttributeFieldMapping m = new AttributeFieldMapping();
		init(m, container, number, name, type);
		// The table comes from the container, so this helper fits only Person and Address; any
		// other class would get ADDRESS.
		m.setTableName(container == Person.class ? "PERSON" : "ADDRESS");
		m.setTableFieldName(column);
		m.setTableSQLType(sqlType);
		m.setPrimaryKey(pk);
		return m;
	}

	/**
	 * Parses the filter and compiles it to IQL as JDOQL2IQLCompiler does for a JDOQL query over
	 * Person; the select part fetches no fetch group, only the keys.
	 */
	public IQLQuery compileJDOQL(String filter, String parameters) {
		return compileJDOQL(filter, parameters, null);
	}

	/**
	 * Parameters and variables are each declared only when not null.
	 */
	public IQLQuery compileJDOQL(String filter, String parameters, String variables) {
		JDOQLQueryImpl query = new JDOQLQueryImpl(cs.getQueryConfiguration());
		query.getQueryConfiguration().setUseFetchGroup(0);
		query.setClass(Person.class);
		query.setFilter(filter);
		if (parameters != null) {
			query.declareParameters(parameters);
		}
		if (variables != null) {
			query.declareVariables(variables);
		}
		// Person and Address are imported next to the default imports, so a filter or declaration
		// such as Address p can name them without a package.
		List imports = new ArrayList();
		imports.add(JavaImportFactory.getInstance().createImport(Person.class));
		imports.add(JavaImportFactory.getInstance().createImport(Address.class));
		imports.addAll(JavaImportFactory.getInstance().getDefaultImportDeclarations());
		query.setQueryImports(imports);
		JDOQL2IQLCompiler compiler = new JDOQL2IQLCompiler();
		compiler.init(ns);
		IQLQuery iql = compiler.compile(query, null);
		// The compiled IQL is rebuilt with a fresh select part that has an empty list and -1,
		// keeping its from, where and order parts and its context.
		return new IQLQuery(iql.getFactory(), iql.getFromPart(),
				new IQLSelectPartImpl(iql.getFactory(), null, new LinkedList(), -1), iql.getWherePart(),
				iql.getOrderByPart(), iql.getContext());
	}
}
