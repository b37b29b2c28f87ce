/*
 * Translates the filter attached to a join, given as an IQL syntax tree, into filter segments for
 * the SQL layer. A caller first sets the navigation stack, the intermediate query and the
 * outer-join flag through init, then calls compile. The tree is walked recursively: && and ||
 * nodes become a FilterSegmentList joined by the SQL operator the navigation factory supplies, and
 * a comparison node becomes one SQLFilterSegment. A comparison must be field == literal, where the
 * field is an attribute mapping and the top of the navigation stack is a reference mapping. The
 * literal text is converted to the field's Java type so it can be bound as a statement value, and
 * any other shape raises a RuntimeException.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegmentList;
import com.norsanor.ibo.core.services.datastore.jdbc.SQLFilterSegment;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLCompilationUnit;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLLiteral;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOperation;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLTable;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SimpleExpressionFilter;
import com.norsanor.ibo.jdbc.database.AbstractResultSetInfo;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.ReferenceMapping;
import com.norsanor.ibo.mapping.jdbc.impl.AttributeFieldMapping;
import com.norsanor.util.StringUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Locale;

public class IQL2JoinCompiler
{
    /**
     * Navigation stack whose top entry must hold the reference mapping the join follows; it is
     * also passed to the navigation factory to find the table of the compared column.
     */
    private IQLNavigation baseStack;
    private IntermediateQuery iql;
    /**
     * Copied into every SQLFilterSegment this compiler creates, marking it as part of a left outer
     * join.
     */
    private boolean isLeftOuterJoin;
    
    public IQL2JoinCompiler()
    {
        super();
    }
    
    /**
     * Must be called before compile, because evaluation reads all three fields; calling it again
     * lets one instance compile another join.
     */
    public void init(IQLNavigation baseStack, IntermediateQuery iql, boolean isLeftOuterJoin)
    {
        this.baseStack = baseStack;
        this.iql = iql;
        this.isLeftOuterJoin = isLeftOuterJoin;
    }
    
    /**
     * A missing filter gives null, so the caller gets no join condition rather than an exception.
     */
    public FilterSegment compile(IQLCompilationUnit joinFilter)
    {
        if (joinFilter == null)
        {
            return null;
        }
        return evaluateNode(joinFilter);
    }
    
    
    /**
     * Only compilation units and operations are accepted here, so a bare field access or literal
     * reaching this point throws.
     */
    private FilterSegment evaluateNode(IQLNode node)
    {
        if (node == null)
        {
            return null;
        }
        
        if (node instanceof IQLCompilationUnit)
        {
            IQLCompilationUnit cu = (IQLCompilationUnit)node;
            return evaluateCompilationUnit(cu);
        }
        
        if (node instanceof IQLOperation)
        {
            IQLOperation exp = (IQLOperation)node;
            return evaluateOperation(exp);
        }
        
        throw new RuntimeException("unexpected IQL element: "+node.getClass());
    }
    
    private FilterSegment evaluateCompilationUnit(IQLCompilationUnit cu)
    {
        int numChildren = cu.getNumChildren();
        // A compilation unit wraps exactly one expression; zero or several children are rejected.
        if (numChildren != 1)
        {
            throw new RuntimeException("unexpected number of children for compilationUnit: "+numChildren);
        }
        return evaluateNode(cu.getChild(0));
    }
    
    private FilterSegment evaluateOperation(IQLOperation exp)
    {
        // Logical operators are tried first; null means the node is not a non-empty && or ||, and
        // it is then handled as a simple comparison.
        FilterSegment ret = evaluateConditionalExpression(exp);
        
        if (ret != null)
        {
            return ret;
        }
        
        if (exp.getNumChildren() != 2)
        {
            throw new RuntimeException("unexpected: simple operation with other than 2 children");
        }
        
        IQLNode left = exp.getChild(0);
        IQLNode right = exp.getChild(1);
        if (left == null || right == null)
        {
            throw new RuntimeException("unexpected: simple operation with null values are not supported");
        }
        
        // Requiring different node classes on the two sides rejects field-to-field and
        // literal-to-literal comparisons early.
        if (left.getClass().equals(right.getClass()))
        {
            throw new RuntimeException("unexpected: simple operation with unexpected operators (1)");
        }
        
        String operator = exp.getOperator();
        
        if (!"==".equals(operator))
        {
            throw new RuntimeException("unexpected: simple operation with operator ["+operator+"]");
        }
        
        // The top of the navigation stack is the relationship being joined; it becomes the
        // reference mapping of the produced segment.
        Mapping referenceMapping = (Mapping) this.baseStack.peek().getIQLField();
        if (!(referenceMapping instanceof ReferenceMapping))
        {
            throw new RuntimeException("unexpected: simple operation with mapping ["+referenceMapping+"]");
        }
        
        // Only the field-on-left, literal-on-right order is supported: for example a == 5
        // compiles, while 5 == a reaches the exception at the end of this method.
        boolean check = (right instanceof IQLLiteral) && (left instanceof IQLFieldAccess);
        if (check)
        {
            IQLField localMapping = null;
            if (left instanceof IQLFieldAccess)
            {
                localMapping = ((IQLFieldAccess)left).getIQLField();
            }
            if (!(localMapping instanceof AttributeFieldMapping))
            {
                throw new RuntimeException("unexpected: found mapping "+localMapping);
            }
            
            String value = ((IQLLiteral)right).getLiteralAsString();
            AttributeFieldMapping attributeMapping = (AttributeFieldMapping)localMapping;
            
            Class clazz = attributeMapping.getUserFieldType();
            // Converts the literal text to the field's declared Java type, e.g. "42" for an int
            // field yields Integer 42.
            Object o = stringToValue(value, clazz);
            
            // Resolves the SQL table of the attribute's column relative to the current navigation,
            // so the column is qualified by the table the navigation factory assigns for this
            // path.
            SQLTable table = this.iql.getSQLNavigationFactory().lookupEntity(this.baseStack, attributeMapping.getTableName());
            SimpleExpressionFilter sexp = new SimpleExpressionFilter(table, attributeMapping.getTableFieldName());
            
            // The segment carries the column expression, the converted value and its SQL type, so
            // a join strategy can add the value to the statement parameters.
            return new SQLFilterSegment(
                    referenceMapping,
                    sexp,
                    o,
                    attributeMapping.getTableSQLType(), this.isLeftOuterJoin, table);
        }
        throw new RuntimeException("unexpected: simple operation with unexpected operators (1)");
    }
    
    private FilterSegment evaluateConditionalExpression(IQLOperation exp)
    {
        if (exp == null)
        {
            return null;
        }
        
        // Trimmed so an operator with surrounding blanks still matches; an empty operator is
        // treated as not conditional.
        String op = exp.getOperator().trim();
        if (StringUtils.isEmpty(op))
        {
            return null;
        }
        
        boolean check = "&&".equals(op) || "||".equals(op);
        if (!check)
        {
            return null;
        }
        
        int numChildren = exp.getNumChildren();
        if (numChildren == 0)
        {
            return null;
        }
        
        
        // The IQL operator is mapped to its SQL spelling by the navigation factory; null children
        // are skipped, and the list is returned even when every child was skipped.
        FilterSegmentList ret = new FilterSegmentList(iql.getSQLNavigationFactory().getSQLOperator(op).trim());
        for (int i=0; i<numChildren; i++)
        {
            IQLNode child = exp.getChild(i);
            FilterSegment fs = evaluateNode(child);
            if (fs != null)
            {
                ret.addFilterPart(fs);
            }
        }
        
        return ret;
    }
    
    /**
     * Null text stays null; for each numeric and boolean type the wrapper and primitive forms map
     * to the same wrapper object. A malformed number such as "abc" for an int field raises
     * NumberFormatException, while for booleans any text other than true, ignoring case, gives
     * false.
     */
    private Object stringToValue(String strValue, Class userFieldType)
    {
        if (strValue == null)
        {
            return null;
        }
        
        if (userFieldType == null)
        {
            throw new RuntimeException("unexcepected: null user field type");
        }
        
        if (userFieldType.equals(String.class))
        {
            return strValue;
        }
        if (
                userFieldType.equals(Boolean.class)
                ||
                userFieldType.equals(boolean.class)
        )
        {
            return new Boolean(strValue);
        }
        if (
                userFieldType.equals(Byte.class)
                ||
                userFieldType.equals(byte.class)
        )
        {
            return new Byte(strValue);
        }
        if (
                userFieldType.equals(Integer.class)
                ||
                userFieldType.equals(int.class)
        )
        {
            return new Integer(strValue);
        }
        if (
                userFieldType.equals(Long.class)
                ||
                userFieldType.equals(long.class)
        )
        {
            return new Long(strValue);
        }
        if (
                userFieldType.equals(Short.class)
                ||
                userFieldType.equals(short.class)
        )
        {
            return new Short(strValue);
        }
        if (
                userFieldType.equals(Float.class)
                ||
                userFieldType.equals(float.class)
        )
        {
            return new Float(strValue);
        }
        if (
                userFieldType.equals(Double.class)
                ||
                userFieldType.equals(double.class)
        )
        {
            return new Double(strValue);
        }
        
        if (userFieldType.equals(BigInteger.class))
        {
            return new BigInteger(strValue);
        }
        
        if (userFieldType.equals(BigDecimal.class))
        {
            return new BigDecimal(strValue);
        }
        
        if (userFieldType.equals(Locale.class))
        {
            return AbstractResultSetInfo.parseLocale(strValue);
        }
        
        // Types with no conversion above, such as dates, are rejected with the type and value in
        // the message.
        throw new RuntimeException("unexpected: user field type "+userFieldType+"; value= "+strValue);
    }
}
