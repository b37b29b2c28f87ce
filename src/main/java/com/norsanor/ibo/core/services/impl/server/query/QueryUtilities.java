/*
 * Static helpers for the query layer. runtimeCast converts a value to a target numeric, char or
 * AbstractEnum type. navigatePath2 feeds the elements of a dotted path to a PathNavigator.
 * navigatePath4 replays a navigation stack, shortest prefix first, through a PathNavigator3.
 * resolveJavaType resolves a type name through a query's import list. The nested interfaces define
 * the callbacks and part containers used when building SQL, and SQLTableReference renders one
 * table as a FROM item.
 */
package com.norsanor.ibo.core.services.impl.server.query;

import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegment;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.AbstractQuery;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.imports.JavaImport;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLTable;
import com.norsanor.ibo.mapping.impl.AbstractEnum;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.jdo.Query;

public class QueryUtilities {

    /**
     * Returns the input unchanged when either argument is null, when the classes already match, or
     * when no rule below fits the pair. Only Byte, Short, Character, Integer, Long and
     * AbstractEnum targets are ever converted.
     */
    public static Object runtimeCast(Class toClass, Object fromValue)
    {
        if(fromValue == null || toClass == null)
            return fromValue;
        Class fromClass = fromValue.getClass();
        if(fromClass == toClass)
            return fromValue;
        Object toValue = fromValue;
        // A Byte target converts only Character and BigInteger sources, so an Integer 5 stays an
        // Integer. byteValue keeps the low 8 bits: BigInteger 300 becomes byte 44.
        if(toClass == Byte.TYPE || toClass == Byte.class)
        {
            if(fromClass == Character.TYPE || fromClass == Character.class)
                toValue = new Byte((byte)((Character)fromValue).charValue());
            else
            if(fromClass == BigInteger.class)
                toValue = new Byte(((BigInteger)fromValue).byteValue());
        } else
        if(toClass == Short.TYPE || toClass == Short.class)
        {
            if(fromClass == Character.TYPE || fromClass == Character.class)
                toValue = new Short((short)((Character)fromValue).charValue());
            else
            if(fromClass == BigInteger.class)
                toValue = new Short(((BigInteger)fromValue).shortValue());
        } else
        if(toClass == Character.TYPE || toClass == Character.class)
        {
            // The value goes through intValue first. Integer 200 becomes char 200.
            if(fromValue instanceof Number)
                toValue = new Character((char)((Number)fromValue).intValue());
        } else
        if(toClass == Integer.TYPE || toClass == Integer.class)
        {
            // An Integer target narrows any Number except BigDecimal through intValue. Example:
            // Long 5000000000 becomes 705032704.
            if(fromClass == Character.TYPE || fromClass == Character.class)
                toValue = new Integer(((Character)fromValue).charValue());
            else
            if(fromClass == BigDecimal.class)
                ; // BigDecimal values are left unchanged
            else
            if(fromValue instanceof Number)
                toValue = new Integer(((Number)fromValue).intValue());
        } else
        if(toClass == Long.TYPE || toClass == Long.class)
        {
            // A Long target follows the same rules as Integer, with longValue.
            if(fromClass == Character.TYPE || fromClass == Character.class)
                toValue = new Long(((Character)fromValue).charValue());
            else
            if(fromClass == BigDecimal.class)
                ; // BigDecimal values are left unchanged
            else
            if(fromValue instanceof Number)
                toValue = new Long(((Number)fromValue).longValue());
        } else
        if(AbstractEnum.class.isAssignableFrom(toClass))
        {
            // A null result from getCastValue keeps the original value.
            Object retVal = AbstractEnum.getCastValue(fromValue, toClass);
            if(retVal != null)
                toValue = retVal;
        }
        return toValue;
    }

    /**
     * Splits on "." with StringTokenizer, which skips empty elements. Each element goes to
     * handlePathElement, with the flag true only for the last one. A return of -2 gives null, and
     * -1 returns the current mapping stack at once. Example: "a.b.c" makes three calls, flagged
     * false, false and true.
     */
    public static IQLNavigation navigatePath2(String fullPath, PathNavigator navigator)
    {
        if(fullPath == null)
            return null;
        if(navigator == null)
            return null;
        StringTokenizer pathElements = new StringTokenizer(fullPath, ".");
        navigator.init(fullPath);
        IQLNavigation nav = null;
        while(pathElements.hasMoreTokens()) 
        {
            String pathElement = pathElements.nextToken();
            int action = navigator.handlePathElement(pathElement, !pathElements.hasMoreTokens());
            if(action == -2)
                return null;
            // The stack is read after each element that is not stopped, so both an early break and
            // a normal end return the latest stack.
            nav = navigator.getMappingStack();
            if(action == -1)
                return nav;
        }
        // nav is null when the path had no elements, such as "" or ".", or when the navigator
        // returned a null stack.
        if(nav == null)
            return null;
        else
            return nav;
    }

    /**
     * Collects the stack and each successive pop() down to size 0, inserting at the front so the
     * shortest prefix comes first. For a three-element stack a.b.c, handleStack sees a, then a.b,
     * then a.b.c.
     */
    public static void navigatePath4(IQLNavigation nav, PathNavigator3 navigator, IQLFactory factory, boolean noAllowNull)
    {
        if(nav == null)
            return;
        if(navigator == null)
            return;
        navigator.init3();
        List navigations = new LinkedList();
        for(IQLNavigation work = nav; work != null && work.size() > 0; work = work.pop())
        {
            navigations.add(0, work);
        }

        Iterator iter = navigations.iterator();
        while(iter.hasNext()) 
        {
            IQLNavigation stack = (IQLNavigation)iter.next();
            IQLNavigation newNav = null;
            // Runs when noAllowNull is set and the stack allows null. If the top element is a
            // field access, a replacement navigation is built from the popped parent, the field,
            // the field's successor class, the element's own allowNull flag and the stack name.
            // Any other stack is handed on unchanged.
            if(noAllowNull && stack.isAllowNull())
            {
                newNav = stack;
                IQLNavigationElement elem = stack.safePeek();
                if(elem instanceof IQLFieldAccess)
                {
                    IQLField f = stack.peek().getIQLField();
                    newNav = factory.getNavigation(stack.pop(), f, f.getSuccessorClass(), elem.isAllowNull(), stack.getName());
                }
            } else
            {
                newNav = stack;
            }
            navigator.handleStack(newNav);
        }
    }

    public static Class resolveJavaType(Query query, String typeName)
    {
        List imports;
        // A null query or one that is not an AbstractQuery resolves against an empty import list,
        // so the result is then always null.
        if(query != null && (query instanceof AbstractQuery))
            imports = ((AbstractQuery)query).getQueryImports();
        else
            imports = Collections.EMPTY_LIST;
        return resolveJavaType(imports, typeName);
    }

    /**
     * Everything from the first "[]" onward is dropped, and at most one array level is applied, so
     * "Foo[][]" resolves to the one-dimensional Foo[] class. Imports are tried in order and the
     * first non-null match wins; the result is null when none matches. A null typeName throws
     * NullPointerException.
     */
    public static Class resolveJavaType(List imports, String typeName)
    {
        boolean isArray = false;
        int idx = typeName.indexOf("[]");
        if(idx != -1)
        {
            isArray = true;
            typeName = typeName.substring(0, idx);
        }
        Class result = null;
        for(Iterator it = imports.iterator(); it.hasNext();)
        {
            JavaImport javaImport = (JavaImport)it.next();
            result = javaImport.resolve(typeName);
            if(result != null)
                if(isArray)
                    return Array.newInstance(result, 0).getClass();
                else
                    return result;
        }

        return null;
    }

    /**
     * The FROM text is fixed at construction as the table name, one space, then the table id.
     */
    public static class SQLTableReference
        implements FromPart
    {

        private String value;

        public String toString()
        {
            return value;
        }

        public SQLTableReference(SQLTable v)
        {
            value = (new StringBuffer()).append(v.getTableName()).append(" ").append(v.getTableId()).toString();
        }
    }

    public static interface SelectPart
    {

        public abstract void selectNavigation(SQLSelectKey sqlselectkey);
    }

    /**
     * Marker type with no methods. FromPartContainer collects its instances.
     */
    public static interface FromPart
    {
    }

    public static interface FromPartContainer
    {

        public abstract void addFromPart(FromPart fromPart);

        public abstract Object[] getFromParts();
    }

    public static interface FilterPartContainer
    {

        public abstract FilterSegment[] getFilterParts();

        public abstract void addFilterPart(FilterSegment filterSegment);
    }

    public static interface PathNavigator3
    {

        public abstract void init3();

        public abstract void handleStack(IQLNavigation iqlnavigation);
    }

    /**
     * Return codes for handlePathElement as navigatePath2 reads them: STOP abandons the path,
     * BREAK ends it early with the current stack, and any other value, DEFAULT included,
     * continues.
     */
    public static interface PathNavigator
    {

        public static final int STOP = -2;
        public static final int BREAK = -1;
        public static final int DEFAULT = 0;

        public abstract void init(String s);

        public abstract int handlePathElement(String s, boolean flag);

        public abstract IQLNavigation getMappingStack();
    }
}
