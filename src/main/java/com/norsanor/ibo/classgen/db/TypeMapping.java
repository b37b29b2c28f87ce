/*
 * Holds one pairing of a database type name with a Java type name; constructors and setters store
 * copies of the given strings, and getters hand out copies.
 */
package com.norsanor.ibo.classgen.db;

public class TypeMapping {
    protected String m_sDBType = null;
    protected String m_sJavaType = null;

    public TypeMapping(String DBType, String JavaType){
        this.m_sDBType = new String(DBType);
        this.m_sJavaType = new String(JavaType);
    }

    /**
     * Starts with both names empty rather than null.
     */
    public TypeMapping(){
        m_sDBType = new String();
        m_sJavaType = new String();
    }

    public String getDBType(){
        return new String(m_sDBType);
    }

    public String getJavaType(){
        return new String(m_sJavaType);
    }

    public void setDBType(String name){
        m_sDBType = new String(name);
    }


    public void setJavaType(String name) {
        m_sJavaType = new String(name);
    }

}
