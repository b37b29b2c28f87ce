package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.DatastoreOID;
import com.norsanor.ibo.core.services.datastore.jdbc.NamedParameter;
import com.norsanor.ibo.core.services.datastore.jdbc.query.JDOQLFilterManager;
import com.norsanor.ibo.core.services.datastore.jdbc.query.JDOQLFunction;
import com.norsanor.ibo.core.services.datastore.jdbc.query.JDOQLFunctionResult;
import com.norsanor.ibo.core.services.datastore.jdbc.query.JDOQLOperator;
import com.norsanor.ibo.core.services.datastore.jdbc.query.JDOQLParameter;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.JDBCTypeFactory;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingUtils;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryParameter;
import com.norsanor.ibo.core.services.impl.server.query.IQLNavPoint;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.QueryUtilities;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLCastExpression;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLClass;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLCompilationUnit;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLEmbeddedSQL;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLLiteral;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNamedPath;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOperation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLParameter;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLThis;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLUnknown;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLVariable;
import com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0.JDOQLEmbeddedLiteral;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.CollectionMapping;
import com.norsanor.ibo.mapping.DatastoreMapping;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.ReferenceMapping;
import com.norsanor.ibo.mapping.jdbc.InheritanceClassProvider;
import com.norsanor.ibo.mapping.jdbc.InheritanceDescriptor;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;
import com.norsanor.ibo.mapping.jdbc.impl.ManyToManyMapping;
import com.norsanor.ibo.mapping.jdbc.impl.OneToManyMapping;
import com.norsanor.ibo.mapping.jdbc.impl.OneToOneMapping;

import java.util.ArrayList;
import java.util.List;

import javax.jdo.JDOHelper;

/**
 * Compiles the IQL where-tree of one query into the SQL filter part (the user filter). Every value
 * of the query, literal or parameter, is written as "?" and added to the filter part as a
 * NamedParameter in the order of the "?" marks. Navigations through references register their
 * joins with the parent compiler, whose table relations run after this compile. One instance
 * compiles one filter at a time.
 */
public class FilterCompiler {

	private IntermediateQuery m_iq;
	private MappingService m_ms;
	private IQL2SQLCompiler m_parent;
	private IQL2SQLNavigationFactory m_fact;
	private JDOQLFilterManager m_fm;

	public FilterCompiler() {
	}

	/**
	 * Top-level children are joined by AND. Example: "name == 'x' && age > p" gives "t0.NAME = ? AND
	 * t0.AGE > ?" with the literal "x" and the parameter p, in that order.
	 */
	public FilterPart compile(IQLCompilationUnit cUnit, IntermediateQuery iq, ConfigurationService cs,
			QueryParameter[] params, MappingService ms, IQL2SQLCompiler parent) {
		m_iq = iq;
		m_ms = ms;
		m_parent = parent;
		m_fact = iq.getSQLNavigationFactory();
		m_fm = cs.getJDOQLFilterManager();

		FilterPart ret = new FilterPart(true);
		for (int i = 0; i < cUnit.getNumChildren(); i++) {
			FilterPart part = compileCondition(cUnit.getChild(i));
			ret.appendFilter(part);
			ret.addAllParameters(part);
		}
		ret.seal();
		if (D.debugIBO_QUERY) {
			D.debug("IBO.QUERY", this + " compiled filter: " + ret.toSQL() + "; parameters=" + ret.parametersLength());
		}
		return ret;
	}

	/**
	 * The compiled form of one node: its SQL with the values bound by it. For a plain column,
	 * table, field and mapping are kept too, and for a reference or this the navigation of the
	 * object.
	 */
	private static class Operand {
		FilterPart part = new FilterPart(false);
		SQLTable table;
		String field;
		JDBCFieldMapping mapping;
		/** a lone "?" with one bound value */
		boolean value;
		IQLParameter parameter;
		IQLNavigation entity;
		ReferenceMapping reference;

		String toSQL() {
			return part.toSQL();
		}
	}

	/**
	 * A hidden key column bound to a persistent object given as parameter: the object is replaced
	 * by the key field of its datastore id, e.g. 101 for the id "-3=101#".
	 */
	private static class DatastoreKeyParameter extends JDOQLParameter {
		private int fieldNumber;

		DatastoreKeyParameter(String name, String path, int fieldNumber) {
			super(name, path);
			this.fieldNumber = fieldNumber;
		}

		public void setInternalValue(Object value) {
			Object oid = JDOHelper.getObjectId(value);
			super.setInternalValue(oid instanceof DatastoreOID ? ((DatastoreOID) oid).getKeyField(fieldNumber) : value);
		}
	}

	// ------------------------------------------------------------------ conditions

	/**
	 * Compiles a node that must give a truth value. A boolean field alone stands for "field ==
	 * true".
	 */
	private FilterPart compileCondition(IQLNode node) {
		if (node instanceof IQLOperation) {
			return compileOperation((IQLOperation) node);
		}
		if (node instanceof IQLCompilationUnit) {
			return compileLogical(node, "&&");
		}
		if (node instanceof IQLNamedPath) {
			return compileNamedPath((IQLNamedPath) node);
		}
		if (node instanceof IQLEmbeddedSQL) {
			FilterPart ret = new FilterPart(false);
			ret.appendFilter(new MiscFilter(((IQLEmbeddedSQL) node).getSQL()));
			return ret;
		}
		if (node instanceof IQLCastExpression && node.getNumChildren() == 1) {
			return compileCondition(node.getChild(0));
		}
		Operand op = compileValue(node);
		if (op.mapping != null && isBooleanType(op.mapping.getUserFieldType())) {
			return compareOperands(op, "==", literalOperand(Boolean.TRUE));
		}
		throw unsupported(node);
	}

	private FilterPart compileOperation(IQLOperation node) {
		String op = node.getOperator().trim();
		int n = node.getNumChildren();
		if (("&&".equals(op) || "||".equals(op) || "&".equals(op) || "|".equals(op)) && n > 0) {
			return compileLogical(node, op);
		}
		if ("!".equals(op) && n == 1) {
			FilterPart inner = compileCondition(node.getChild(0));
			FilterPart ret = new FilterPart(false);
			ret.appendFilter(new PrefixExpressionFilter(m_fact.getSQLOperator(op).trim(), inner));
			ret.addAllParameters(inner);
			return ret;
		}
		if (isComparison(op) && n == 2) {
			return compileComparison(op, node.getChild(0), node.getChild(1));
		}
		if ("instanceof".equals(op) && n == 2) {
			return compileInstanceof(node);
		}
		if ("isEmpty".equals(op) && n == 1) {
			Operand target = compileValue(node.getChild(0));
			if (target.reference instanceof CollectionMapping) {
				return compileSubSelect(target.entity, target.reference, false);
			}
			throw unsupported(node);
		}
		if (("like".equals(op) || "LIKE".equals(op)) && n == 2) {
			Operand target = compileValue(node.getChild(0));
			Operand pattern = compileValue(node.getChild(1));
			return compareOperands(target, "LIKE", pattern);
		}
		return compileFunction(node, op).part;
	}

	/**
	 * The children joined by AND or OR, e.g. "( t0.AGE > ? OR t1.CITY = ? )".
	 */
	private FilterPart compileLogical(IQLNode node, String op) {
		FilterList list = new FilterList(m_fact.getSQLOperator(op).trim());
		FilterPart ret = new FilterPart(false);
		for (int i = 0; i < node.getNumChildren(); i++) {
			FilterPart part = compileCondition(node.getChild(i));
			list.appendFilter(asSingleFilter(part));
			ret.addAllParameters(part);
		}
		ret.appendFilter(list);
		return ret;
	}

	private boolean isComparison(String op) {
		return "==".equals(op) || "!=".equals(op) || "<".equals(op) || ">".equals(op) || "<=".equals(op)
				|| ">=".equals(op);
	}

	private FilterPart compileComparison(String op, IQLNode left, IQLNode right) {
		Operand lhs = compileValue(left);
		Operand rhs = compileValue(right);

		boolean lhsNull = lhs.part.isNullOperation();
		boolean rhsNull = rhs.part.isNullOperation();
		if (rhsNull && !lhsNull && ("==".equals(op) || "!=".equals(op))) {
			return compileNullCheck(lhs, "==".equals(op));
		}
		if (lhsNull && !rhsNull && ("==".equals(op) || "!=".equals(op))) {
			return compileNullCheck(rhs, "==".equals(op));
		}
		if (lhs.entity != null || rhs.entity != null) {
			if (!("==".equals(op) || "!=".equals(op))) {
				throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3029]", "operator=" + op);
			}
			if (lhs.entity != null && rhs.parameter != null) {
				return compileKeyComparison(lhs, rhs.parameter, "==".equals(op));
			}
			if (rhs.entity != null && lhs.parameter != null) {
				return compileKeyComparison(rhs, lhs.parameter, "==".equals(op));
			}
			throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3029]", "operator=" + op
					+ "; expression=" + left.asExpressionString() + " " + op + " " + right.asExpressionString());
		}
		return compareOperands(lhs, op, rhs);
	}

	/**
	 * Both terms joined by the operator; a lone value compared with a plain column takes the
	 * column's types.
	 */
	private FilterPart compareOperands(Operand lhs, String op, Operand rhs) {
		adaptValue(rhs, lhs.mapping);
		adaptValue(lhs, rhs.mapping);
		FilterPart ret = new FilterPart(false);
		ret.appendFilter(new SimpleExpressionFilter(lhs.toSQL() + m_fact.getSQLOperator(op) + rhs.toSQL()));
		ret.addAllParameters(lhs.part);
		ret.addAllParameters(rhs.part);
		return ret;
	}

	/**
	 * "x == null" gives "t0.X IS NULL", a computed term "( a + b ) IS NULL". A reference is null
	 * when its foreign key columns are null or, when the key is on the other side, when no row
	 * points back.
	 */
	private FilterPart compileNullCheck(Operand op, boolean isNull) {
		String sqlOp = m_fact.getSQLOperator(isNull ? "ISNULL" : "ISNOTNULL").trim();
		FilterPart ret = new FilterPart(false);
		if (op.table != null) {
			ret.appendFilter(new SimpleExpressionFilter(op.table, op.field, sqlOp, false, isAliasing()));
			return ret;
		}
		if (op.reference != null) {
			if (op.reference instanceof OneToOneMapping && !op.reference.isInverseRelation()) {
				IQLNavigation owner = op.entity.pop();
				navigate(owner, null);
				IQLNavPoint np = ownerNavPoint(owner);
				FilterList list = new FilterList(m_fact.getSQLOperator("&&").trim());
				OneToOneMapping.OneToOneReference[] ra = ((OneToOneMapping) op.reference).getReferences();
				for (int i = 0; i < ra.length; i++) {
					SQLTable table = m_fact.lookupEntity(np, ownerTable(np, ra[i].getFromTable()));
					list.appendFilter(new SimpleExpressionFilter(table, ra[i].getFromField(), sqlOp, false, isAliasing()));
				}
				ret.appendFilter(list);
				return ret;
			}
			return compileSubSelect(op.entity, op.reference, !isNull);
		}
		if (op.entity != null) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3029]", "operator=" + sqlOp + "; expression=this");
		}
		ret.appendFilter(new PostfixExpressionFilter(" " + sqlOp, op.part));
		ret.addAllParameters(op.part);
		return ret;
	}

	/**
	 * Compares the object with a persistent object given as parameter: each key column with the
	 * matching key field of the parameter, read through the parameter path "p.&lt;keyField&gt;", or
	 * for a hidden key (datastore identity) from the datastore id of p. Example: "owner == p"
	 * gives "t0.OWNER_ID = ?" bound to p.id.
	 */
	private FilterPart compileKeyComparison(Operand entity, IQLParameter param, boolean equal) {
		List tables = new ArrayList();
		List fields = new ArrayList();
		List keys = new ArrayList();
		List sqlTypes = new ArrayList();
		if (entity.reference == null) {
			IQLNavPoint np = ownerNavPoint(entity.entity);
			ClassMappingService cms = np.getCMS();
			DatastoreMapping[] pks = cms.getMappingsForPrimaryKey();
			for (int i = 0; i < pks.length; i++) {
				JDBCFieldMapping pk = keyField(pks[i]);
				String[] tf = MappingUtils.calculateRealTableAndField(pk.getTableName(), pk.getTableFieldName(), m_ms, cms, false);
				tables.add(m_fact.lookupEntity(np, tf[0]));
				fields.add(tf[1]);
				keys.add(pk);
				sqlTypes.add(new Integer(pk.getTableSQLType()));
			}
		} else if (entity.reference instanceof OneToOneMapping && !entity.reference.isInverseRelation()) {
			navigate(entity.entity.pop(), null);
			IQLNavPoint np = ownerNavPoint(entity.entity.pop());
			ClassMappingService target = m_ms.getClassMapping(entity.reference.getSuccessorClass());
			OneToOneMapping.OneToOneReference[] ra = ((OneToOneMapping) entity.reference).getReferences();
			for (int i = 0; i < ra.length; i++) {
				Mapping pk = null;
				try {
					pk = target.getMappingForDatabaseField(ra[i].getToTable(), ra[i].getToField());
				} catch (RuntimeException ex) {
					pk = null;
				}
				if (pk == null) {
					throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3017]",
							"mapping=" + entity.reference.getClass().getName());
				}
				tables.add(m_fact.lookupEntity(np, ownerTable(np, ra[i].getFromTable())));
				fields.add(ra[i].getFromField());
				keys.add(keyField(pk));
				sqlTypes.add(new Integer(ra[i].getSQLType()));
			}
		} else {
			throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3017]",
					"mapping=" + entity.reference.getClass().getName());
		}

		FilterList list = new FilterList(m_fact.getSQLOperator("&&").trim());
		FilterPart ret = new FilterPart(false);
		for (int i = 0; i < keys.size(); i++) {
			JDBCFieldMapping key = (JDBCFieldMapping) keys.get(i);
			JDOQLParameter p = key.isHidden() ? new DatastoreKeyParameter(param.getName(), param.getPath(), key.getFieldNumber())
					: new JDOQLParameter(param.getName(), param.getPath() + "." + key.getFieldName());
			p.setMapping(key);
			p.setTargetType(key.getUserFieldType());
			p.setSQLType(((Integer) sqlTypes.get(i)).intValue());
			list.appendFilter(new SimpleExpressionFilter((SQLTable) tables.get(i), (String) fields.get(i),
					m_fact.getSQLOperator("==").trim(), true, isAliasing()));
			ret.addParameter(p);
		}
		if (equal) {
			ret.appendFilter(list);
		} else {
			ret.appendFilter(new PrefixExpressionFilter(m_fact.getSQLOperator("!").trim(), list));
		}
		return ret;
	}

	/**
	 * Only key fields stored in a column of their own can be compared with a parameter.
	 */
	private JDBCFieldMapping keyField(Mapping m) {
		if (!(m instanceof JDBCFieldMapping)) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3017]", "mapping=" + D.getClassName(m));
		}
		return (JDBCFieldMapping) m;
	}

	/**
	 * "items.isEmpty()" and a null check on a reference whose key is held by the other side. The
	 * result is "t0.ID NOT IN ( SELECT r0.ORDER_ID FROM ITEM r0 WHERE r0.ORDER_ID = t0.ID )", with
	 * IN instead of NOT IN when rows must exist.
	 */
	private FilterPart compileSubSelect(IQLNavigation nav, ReferenceMapping m, boolean exists) {
		List ownerTables = new ArrayList();
		List ownerFields = new ArrayList();
		List subFields = new ArrayList();
		String subTable = null;
		if (m instanceof OneToManyMapping) {
			OneToManyMapping.OneToManyReference[] ra = ((OneToManyMapping) m).getReferences();
			for (int i = 0; i < ra.length; i++) {
				ownerTables.add(ra[i].getFromTable());
				ownerFields.add(ra[i].getFromField());
				subTable = ra[i].getToTable();
				subFields.add(ra[i].getToField());
			}
		} else if (m instanceof ManyToManyMapping) {
			ManyToManyMapping.ManyToManyReference ref = ((ManyToManyMapping) m).getReference();
			ManyToManyMapping.FieldReference[] fr = ref.getSourceFieldReferences();
			subTable = ref.getLookupTable();
			for (int i = 0; i < fr.length; i++) {
				ownerTables.add(ref.getSourceTable());
				ownerFields.add(fr[i].getSourceField());
				subFields.add(fr[i].getDestinationField());
			}
		} else if (m instanceof OneToOneMapping) {
			OneToOneMapping.OneToOneReference[] ra = ((OneToOneMapping) m).getReferences();
			for (int i = 0; i < ra.length; i++) {
				ownerTables.add(ra[i].getFromTable());
				ownerFields.add(ra[i].getFromField());
				subTable = ra[i].getToTable();
				subFields.add(ra[i].getToField());
			}
		}
		if (subTable == null) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3017]", "mapping=" + D.getClassName(m));
		}

		IQLNavigation owner = nav.pop();
		navigate(owner, null);
		IQLNavPoint np = ownerNavPoint(owner);
		SQLTable sub = new SQLTable(np, subTable, m_iq.getShortNameForNavigation(nav));
		SubSelectFilter select = new SubSelectFilter();
		select.addSelectPart(sub.getTableId() + "." + subFields.get(0));
		select.addFromPart(sub);
		String left = null;
		for (int i = 0; i < ownerFields.size(); i++) {
			SQLTable table = m_fact.lookupEntity(np, ownerTable(np, (String) ownerTables.get(i)));
			if (left == null) {
				left = column(table, (String) ownerFields.get(i));
			}
			if (!isAliasing()) {
				// without aliases the outer table is named by its table name
				table = new SQLTable(np, table.getTableName(), table.getTableName());
			}
			select.addWherePart(new SQLJoin(sub, (String) subFields.get(i), table, (String) ownerFields.get(i)));
		}
		select.seal();
		FilterPart ret = new FilterPart(false);
		ret.appendFilter(new ComplexExpressionFilter(left, exists ? "IN" : m_fact.getSQLOperator("!").trim() + " IN", select));
		return ret;
	}

	/**
	 * "x instanceof C" tests the inheritance type column of x against the ids of C and its
	 * subclasses. Without a type column the answer follows from the declared class alone.
	 */
	private FilterPart compileInstanceof(IQLOperation node) {
		IQLNode right = node.getChild(1);
		if (!(right instanceof IQLClass)) {
			throw unsupported(node);
		}
		Class testClass = ((IQLClass) right).getClazz();
		Operand target = compileValue(node.getChild(0));
		if (target.entity == null || target.reference instanceof CollectionMapping) {
			throw unsupported(node);
		}
		if (target.reference != null) {
			navigate(target.entity, null);
		}
		IQLNavPoint np = m_fact.getNavPoint(m_fact.getJoinKeyForSelectedNavigation(target.entity), true);
		ClassMappingService cms = np.getCMS();
		InheritanceDescriptor ihd = cms.getInheritanceDescriptor();
		FilterPart ret = new FilterPart(false);
		if (ihd == null) {
			boolean always = testClass.isAssignableFrom(cms.getPersistenceCapableClass());
			ret.appendFilter(new MiscFilter(always ? "1 = 1" : "1 = 0"));
			return ret;
		}
		InheritanceClassProvider provider = ihd.getInheritanceClassProvider();
		JDBCFieldMapping typeMapping = (JDBCFieldMapping) cms.getInheritanceTypeMapping();
		SQLTable table = m_fact.lookupEntity(np, ihd.getTableName());
		Class[] classes = m_ms.getClassMapping(testClass).getSubClasses(true, true);
		FilterList list = new FilterList(m_fact.getSQLOperator("||").trim());
		for (int i = 0; i < classes.length; i++) {
			Object id = provider.getIdForClass(classes[i]);
			list.appendFilter(new SimpleExpressionFilter(table, ihd.getFieldName(), m_fact.getSQLOperator("==").trim(), true, isAliasing()));
			ret.addParameter(new JDOQLEmbeddedLiteral(id, typeMapping != null ? typeMapping.getTableSQLType()
					: provider.getSQLType(), id == null ? null : id.getClass()));
		}
		if (classes.length == 0) {
			list.appendFilter(new MiscFilter("1 = 0"));
		}
		ret.appendFilter(list);
		return ret;
	}

	/**
	 * "items.contains(v)": the joins to the variable v are written into this part of the filter,
	 * so they hold only where the binding holds.
	 */
	private FilterPart compileNamedPath(IQLNamedPath node) {
		IQLNavigation nav = node.getNavigation();
		FilterPart ret = new FilterPart(false);
		if (nav == null) {
			return ret;
		}
		VariableJoinContainer container = new VariableJoinContainer();
		IQLVariableJoinNavigator navi = new IQLVariableJoinNavigator(m_iq, m_ms, container);
		QueryUtilities.navigatePath4(nav, navi, getFactory(), false);
		IQLNavPoint np = m_fact.getNavPoint(m_fact.getJoinKeyForSelectedNavigation(nav), false);
		if (np != null) {
			np.setVariable(true);
		}
		container.synchronize(ret);
		return ret;
	}

	// ------------------------------------------------------------------ values

	private Operand compileValue(IQLNode node) {
		if (node instanceof IQLLiteral) {
			IQLLiteral lit = (IQLLiteral) node;
			if (lit.getType() == IQLLiteral.TYPE_NULL) {
				Operand ret = new Operand();
				ret.part.appendFilter(new MiscFilter("?"));
				ret.part.addParameter(new JDOQLEmbeddedLiteral(null, Integer.MAX_VALUE, null));
				ret.value = true;
				return ret;
			}
			return literalOperand(lit.getLiteralAsObject());
		}
		if (node instanceof IQLParameter) {
			return parameterOperand((IQLParameter) node);
		}
		if (node instanceof IQLFieldAccess) {
			return fieldOperand((IQLFieldAccess) node);
		}
		if (node instanceof IQLThis) {
			Operand ret = new Operand();
			ret.entity = m_iq.getIQL().getFromPart().getBaseNavigation();
			return ret;
		}
		if (node instanceof IQLCastExpression && node.getNumChildren() == 1) {
			return compileValue(node.getChild(0));
		}
		if (node instanceof IQLEmbeddedSQL) {
			Operand ret = new Operand();
			ret.part.appendFilter(new MiscFilter(((IQLEmbeddedSQL) node).getSQL()));
			return ret;
		}
		if (node instanceof IQLUnknown) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3032]", " class="
					+ D.getClassName(m_iq.getIQL().getFromPart().getBaseClass()) + "; field=" + ((IQLUnknown) node).getName());
		}
		if (node instanceof IQLOperation) {
			IQLOperation oper = (IQLOperation) node;
			String op = oper.getOperator().trim();
			if (isArithmetic(op)) {
				return compileArithmetic(oper, op);
			}
			if (isComparison(op) || "&&".equals(op) || "||".equals(op) || "!".equals(op)) {
				Operand ret = new Operand();
				ret.part = compileCondition(node);
				return ret;
			}
			return compileFunction(oper, op);
		}
		throw unsupported(node);
	}

	private Operand literalOperand(Object value) {
		Operand ret = new Operand();
		ret.part.appendFilter(new MiscFilter("?"));
		Class javaType = value == null ? null : value.getClass();
		ret.part.addParameter(new JDOQLEmbeddedLiteral(value, JDBCTypeFactory.getInstance().getSQLType(javaType), javaType));
		ret.value = true;
		return ret;
	}

	/**
	 * "p" is bound by name; "p.a.b" also carries its path, which is followed on the parameter
	 * value when the query runs.
	 */
	private Operand parameterOperand(IQLParameter param) {
		String path = param.getPath();
		JDOQLParameter p = new JDOQLParameter(param.getName(), path != null && path.indexOf('.') != -1 ? path : null);
		if (p.getPath() == null) {
			p.setTargetType(param.getSuccessorClass());
			p.setSQLType(JDBCTypeFactory.getInstance().getSQLType(param.getSuccessorClass()));
		}
		Operand ret = new Operand();
		ret.part.appendFilter(new MiscFilter("?"));
		ret.part.addParameter(p);
		ret.value = true;
		ret.parameter = param;
		return ret;
	}

	/**
	 * A value field gives its column, e.g. "t1.CITY" for address.city, after the joins along the
	 * path are registered. A reference or collection gives the navigation of the object; its
	 * joins are left to the operation that uses it.
	 */
	private Operand fieldOperand(IQLFieldAccess fa) {
		IQLNavigation nav = navigationOf(fa);
		Mapping m = (Mapping) fa.getIQLField();
		Operand ret = new Operand();
		if (m instanceof ReferenceMapping) {
			ret.entity = nav;
			ret.reference = (ReferenceMapping) m;
			return ret;
		}
		if (!(m instanceof JDBCFieldMapping)) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3017]", "mapping=" + D.getClassName(m));
		}
		navigate(nav, fa.getCastMap());
		IQLNavPoint np = ownerNavPoint(nav.pop());
		ClassMappingService cms = np.getCMS();
		JDBCFieldMapping jm = (JDBCFieldMapping) m;
		try {
			Mapping local = cms.getMappingForFieldNumber(m.getFieldNumber());
			if (local instanceof JDBCFieldMapping && m.getFieldName().equals(local.getFieldName())) {
				jm = (JDBCFieldMapping) local;
			}
		} catch (RuntimeException ex) {
			// the field is not one of this class (e.g. an attribute of an embedded object)
		}
		String[] tf = MappingUtils.calculateRealTableAndField(jm.getTableName(), jm.getTableFieldName(), m_ms, cms, false);
		ret.table = m_fact.lookupEntity(np, tf[0]);
		ret.field = tf[1];
		ret.mapping = jm;
		ret.part.appendFilter(new MiscFilter(column(ret.table, ret.field)));
		return ret;
	}

	private boolean isArithmetic(String op) {
		return "+".equals(op) || "-".equals(op) || "*".equals(op) || "/".equals(op);
	}

	/**
	 * "a + b" gives "( t0.A + t0.B )", "-a" gives "( - t0.A )". The filter manager may name
	 * another SQL spelling of an operator; SQL-92 spells them as JDOQL does.
	 */
	private Operand compileArithmetic(IQLOperation node, String op) {
		JDOQLOperator sqlOp = m_fm.getOperator(op);
		String text = sqlOp != null ? sqlOp.getSQLOperator() : op;
		Operand ret = new Operand();
		StringBuffer sb = new StringBuffer("( ");
		if (node.getNumChildren() == 1 && "-".equals(op)) {
			Operand arg = compileValue(node.getChild(0));
			sb.append(text).append(" ").append(arg.toSQL());
			ret.part.addAllParameters(arg.part);
		} else if (node.getNumChildren() >= 2) {
			for (int i = 0; i < node.getNumChildren(); i++) {
				Operand arg = compileValue(node.getChild(i));
				if (i > 0) {
					sb.append(" ").append(text).append(" ");
				}
				sb.append(arg.toSQL());
				ret.part.addAllParameters(arg.part);
			}
		} else {
			throw unsupported(node);
		}
		sb.append(" )");
		ret.part.appendFilter(new MiscFilter(sb.toString()));
		return ret;
	}

	/**
	 * Functions of the filter manager: "name.startsWith(x)" (also endsWith, contains, pattern)
	 * with the target first and the argument as its value, and "upper(x)", "lower(x)" with the
	 * argument only. The SQL is the function's, e.g. "t0.NAME like ?" bound to "x%".
	 */
	private Operand compileFunction(IQLOperation node, String name) {
		JDOQLFunction fn = m_fm.getFunction(name);
		if (fn == null) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3029]", "operator=" + name);
		}
		Operand ret = new Operand();
		if (node.getNumChildren() == 1) {
			Operand arg = compileValue(node.getChild(0));
			IQLNavPoint np = arg.table != null ? arg.table.getNavPoint() : ownerNavPoint(m_iq.getIQL().getFromPart().getBaseNavigation());
			List args = new ArrayList();
			args.add(arg.toSQL());
			JDOQLFunctionResult fr = fn.prepareFunction(m_fm, np.getCMS(), arg.toSQL(), np, args);
			ret.part.appendFilter(new MiscFilter(fr.getSQLString()));
			ret.part.addAllParameters(arg.part);
			addAll(ret.part, fr.getQueryParameters());
			return ret;
		}
		if (node.getNumChildren() != 2) {
			throw unsupported(node);
		}
		Operand target = compileValue(node.getChild(0));
		if (target.reference != null) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3017]", "mapping=" + D.getClassName(target.reference));
		}
		Operand arg = compileValue(node.getChild(1));
		if (!arg.value) {
			throw unsupported(node);
		}
		List args = new ArrayList();
		args.add(target.toSQL());
		NamedParameter value = arg.part.getFirstParameter();
		args.add(value instanceof JDOQLParameter ? (Object) value : value.getValue());
		IQLNavPoint np = target.table != null ? target.table.getNavPoint() : ownerNavPoint(m_iq.getIQL().getFromPart().getBaseNavigation());
		JDOQLFunctionResult fr = fn.prepareFunction(m_fm, np.getCMS(), target.toSQL(), np, args);
		ret.part.addAllParameters(target.part);
		ret.part.appendFilter(new MiscFilter(fr.getSQLString()));
		addAll(ret.part, fr.getQueryParameters());
		return ret;
	}

	private void addAll(FilterPart part, List params) {
		if (params == null) {
			return;
		}
		for (int i = 0; i < params.size(); i++) {
			part.addParameter((NamedParameter) params.get(i));
		}
	}

	/**
	 * A lone value compared with a column takes the column's types: a parameter converts through
	 * the mapping when bound, a literal is converted here, e.g. literal 5 for a long column is
	 * bound as Long 5 with the column's SQL type.
	 */
	private void adaptValue(Operand op, JDBCFieldMapping m) {
		if (!op.value || m == null || op.part.parametersLength() != 1) {
			return;
		}
		NamedParameter p = op.part.getFirstParameter();
		if (p instanceof JDOQLParameter) {
			JDOQLParameter jp = (JDOQLParameter) p;
			jp.setMapping(m);
			jp.setTargetType(m.getUserFieldType());
			jp.setSQLType(m.getTableSQLType());
		} else if (p instanceof JDOQLEmbeddedLiteral && ((JDOQLEmbeddedLiteral) p).getJavaType() != null) {
			Object value = QueryUtilities.runtimeCast(m.getUserFieldType(), p.getValue());
			value = m.convertToDataStore(value);
			op.part.replaceFirstParameter(new JDOQLEmbeddedLiteral(value, m.getTableSQLType(), m.getUserFieldType()));
		}
	}

	// ------------------------------------------------------------------ navigation

	/**
	 * The navigation of a field access as the IQL compiler built it; a field access made later
	 * (e.g. when frim candidates are split) is rebuilt from its chain of children.
	 */
	private IQLNavigation navigationOf(IQLNode node) {
		if (node instanceof IQLParameter) {
			return getFactory().getNavigation((IQLParameter) node);
		}
		if (node instanceof IQLVariable) {
			return getFactory().getNavigation((IQLVariable) node);
		}
		if (!(node instanceof IQLFieldAccess)) {
			throw unsupported(node);
		}
		IQLFieldAccess fa = (IQLFieldAccess) node;
		if (fa.getNavigation() != null) {
			return fa.getNavigation();
		}
		IQLNavigation parent = fa.getNumChildren() == 1 ? navigationOf(fa.getChild(0))
				: m_iq.getIQL().getFromPart().getBaseNavigation();
		return getFactory().getNavigation(parent, fa.getIQLField(), fa.getSuccessorClass(), fa.isAllowNull(), null);
	}

	/**
	 * Registers the joins of every reference on the path.
	 */
	private void navigate(IQLNavigation nav, java.util.Map castMap) {
		if (nav == null || nav.size() == 0) {
			return;
		}
		IQLNavigationPathJoinNavigator navi = new IQLNavigationPathJoinNavigator(m_iq, castMap, m_parent);
		QueryUtilities.navigatePath4(nav, navi, getFactory(), false);
	}

	/**
	 * The navigation point of the object reached by the navigation, where its columns are found.
	 */
	private IQLNavPoint ownerNavPoint(IQLNavigation owner) {
		return m_fact.getNavPoint(m_fact.getJoinKeyForSelectedNavigation(owner), true);
	}

	/**
	 * A class that inherits fields keeps them all in its default table.
	 */
	private String ownerTable(IQLNavPoint np, String table) {
		ClassMappingService cms = np.getCMS();
		if (cms != null && cms.isInheritFields()) {
			return cms.getDefaultTable();
		}
		return table;
	}

	/**
	 * "t0.NAME", or "NAME" when the query runs without table aliases (bulk delete and update).
	 */
	private String column(SQLTable table, String field) {
		String id = table.getTableId();
		return isAliasing() ? id + "." + field : field;
	}

	private boolean isAliasing() {
		return m_iq.getIQL().getContext().getAliasing();
	}

	private IQLFactory getFactory() {
		return m_iq.getIQL().getFactory();
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * A part of several AND-joined filters is kept together in parentheses inside a list.
	 */
	private Filter asSingleFilter(FilterPart part) {
		if (part.filterCount() == 1) {
			return part.getFilters()[0];
		}
		if (part.filterCount() == 0) {
			return null;
		}
		return new SubExpressionFilter(part);
	}

	private boolean isBooleanType(Class c) {
		return Boolean.class.equals(c) || Boolean.TYPE.equals(c);
	}

	private RuntimeException unsupported(IQLNode node) {
		return ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3029]", "expression=" + node.asExpressionString());
	}
}
