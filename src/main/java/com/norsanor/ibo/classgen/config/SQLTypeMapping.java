/*
 * Pairs an SQL type code, boxed so it can key ProjectConfiguration's type map, with the Java type
 * name it maps to.
 */
package com.norsanor.ibo.classgen.config;

public class SQLTypeMapping {
    private Integer m_sqlTypeInteger;
    private String m_javaType;

    public SQLTypeMapping(int type, String javaType) {
        this.m_javaType = javaType;
        this.m_sqlTypeInteger = new Integer(type);
    }

    public Integer getSQLTypeAsInteger() {
        return this.m_sqlTypeInteger;
    }

    public String getJavaType() {
        return this.m_javaType;
    }
}
