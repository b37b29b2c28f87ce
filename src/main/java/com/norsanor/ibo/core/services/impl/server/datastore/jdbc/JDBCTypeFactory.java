/*
 * The mapping table is filled once, when the class loads: the static field creates the only
 * instance, and its constructor writes every entry before getSQLType can read any of them.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that maps a Java class to the java.sql.Types code used to bind a value of that class.
 * An unknown or null class gives Integer.MAX_VALUE, the "SQL type unknown" marker, so the value is
 * bound untyped.
 */
public final class JDBCTypeFactory
{
    private JDBCTypeFactory()
    {
        super();
        // Instance field initializers run right after super(), so m_types already holds an empty
        // HashMap when these puts run.
        m_types.put(String.class, new Integer(Types.VARCHAR));
        m_types.put(Character.class, new Integer(Types.CHAR));
        // Primitive classes such as int.class are separate keys from their wrappers, so both are
        // registered and give the same code.
        m_types.put(Character.TYPE, new Integer(Types.CHAR));
        m_types.put(Boolean.class, new Integer(Types.BIT));
        m_types.put(Boolean.TYPE, new Integer(Types.BIT));
        m_types.put(Byte.class, new Integer(Types.TINYINT));
        m_types.put(Byte.TYPE, new Integer(Types.TINYINT));
        m_types.put(Short.class, new Integer(Types.SMALLINT));
        m_types.put(Short.TYPE, new Integer(Types.SMALLINT));
        m_types.put(Integer.class, new Integer(Types.INTEGER));
        m_types.put(Integer.TYPE, new Integer(Types.INTEGER));
        m_types.put(Long.class, new Integer(Types.BIGINT));
        m_types.put(Long.TYPE, new Integer(Types.BIGINT));
        m_types.put(Float.class, new Integer(Types.REAL));
        m_types.put(Float.TYPE, new Integer(Types.REAL));
        m_types.put(Double.class, new Integer(Types.DOUBLE));
        m_types.put(Double.TYPE, new Integer(Types.DOUBLE));
        m_types.put(BigDecimal.class, new Integer(Types.DECIMAL));
        m_types.put(BigInteger.class, new Integer(Types.NUMERIC));
        // A plain java.util.Date is bound as TIMESTAMP, so its time of day is kept.
        m_types.put(java.util.Date.class, new Integer(Types.TIMESTAMP));
        m_types.put(java.sql.Date.class, new Integer(Types.DATE));
        m_types.put(java.sql.Time.class, new Integer(Types.TIME));
        m_types.put(java.sql.Timestamp.class, new Integer(Types.TIMESTAMP));
        m_types.put(byte[].class, new Integer(Types.VARBINARY));
        m_types.put(java.sql.Blob.class, new Integer(Types.BLOB));
        m_types.put(java.sql.Clob.class, new Integer(Types.CLOB));
    }

    public static JDBCTypeFactory getInstance()
    {
        return factory;
    }

    /**
     * Created during class initialization, so getInstance never returns null.
     */
    private static JDBCTypeFactory factory = new JDBCTypeFactory();

    /**
     * Example: String gives Types.VARCHAR, int and Integer give Types.INTEGER.
     */
    public int getSQLType(Class javaType)
    {
        if (javaType == null)
        {
            return Integer.MAX_VALUE;
        }
        // The lookup matches the exact class only: a subclass or an interface implementation, such
        // as a driver's own Blob class, is not found and gives Integer.MAX_VALUE.
        Integer type = (Integer) m_types.get(javaType);
        if (type == null)
        {
            return Integer.MAX_VALUE;
        }
        return type.intValue();
    }

    /**
     * Maps a Class to an Integer Types code; it is written only in the constructor.
     */
    private Map m_types = new HashMap();
}
