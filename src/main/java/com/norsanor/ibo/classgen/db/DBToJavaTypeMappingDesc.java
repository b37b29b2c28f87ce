package com.norsanor.ibo.classgen.db;

/**
 * Pairs a database type name with a Java type name. Ordering and cloning both work from the "db ->
 * java" text form.
 */
public class DBToJavaTypeMappingDesc implements Cloneable, Comparable {
    /** holds value of property sJavaType. */
    protected String m_sJavaType;

    /** holds value of property sDBType. */
    protected String m_sDBType;

    public DBToJavaTypeMappingDesc() {
        this("","");
    }

    /**
     * Both arguments must be non-null, since new String throws NullPointerException on null.
     */
    public DBToJavaTypeMappingDesc(String dbType, String javaType) {
        m_sJavaType = new String(javaType);
        m_sDBType = new String(dbType);
    }
    /** Setter for property sJavaType.
     * @param type New value of property sJavaType.
     *
     */
    public void setJavaType(String type){
        m_sJavaType = new String(type);
    }

    /** Getter for property sJavaType.
     * @return Value of property sJavaType.
     *
     */
    public String getJavaType() {
        return new String(m_sJavaType);
    }
    /** Setter for property sDBType.
     * @param type New value of property sDBType.
     *
     */
    public void setDBType(String type){
        m_sDBType = new String(type);
    }

    /** Getter for property sDBType.
     * @return Value of property sDBType.
     *
     */
    public String getDBType() {
        return new String(m_sDBType);
    }

    public String toString(){
        return (new StringBuffer(m_sDBType)).append(" -> ").append(m_sJavaType).toString();
    }
    /**
     * Builds the copy through the setters instead of super.clone, so the copy holds its own string
     * instances.
     */
    public Object clone(){
        DBToJavaTypeMappingDesc desc = new DBToJavaTypeMappingDesc();
        desc.setDBType(m_sDBType);
        desc.setJavaType(m_sJavaType);
        return desc;
    }

    /**
     * Compares the toString text, so mappings sort by database type first and Java type second.
     * The other object is compared through its own toString.
     */
    public int compareTo(Object o) {
        return toString().compareTo(o.toString());
    }
}
