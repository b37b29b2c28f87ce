/*
 * Pairs a primary-key side and a foreign-key side, each a RefIntTableDescription holding catalog,
 * schema, table and column names. Flat getters and setters read or write those descriptions in
 * place. Equality compares both sides, while the hash uses only the primary-key side, so equal
 * relations always hash alike.
 */
package com.norsanor.ibo.refint;

import com.norsanor.ibo.core.services.impl.server.datastore.jdbcrefint.RefIntTableDescription;

public class RefIntForeignKeyRelation {
    /**
     * Foreign-key side of the relation; toString prints it after the "<-->" separator.
     */
    private RefIntTableDescription fkRefIntTD;
    private RefIntTableDescription pkRefIntTD;

    public RefIntForeignKeyRelation() {
    }

    /**
     * Table-level relation: both column names are passed as null to the full constructor.
     */
    public RefIntForeignKeyRelation(String pkCat,String pkSchema,String pkTable,
     String fkCat,String fkSchema,String fkTable) {
        this(pkCat,pkSchema,pkTable,null,fkCat,fkSchema,fkTable,null);
    }
    
    public RefIntForeignKeyRelation(String pkCat,String pkSchema,String pkTable,String pkColumn,
     String fkCat,String fkSchema,String fkTable,String fkColumn) {
     pkRefIntTD = new RefIntTableDescription(pkCat,pkSchema,pkTable,pkColumn);
     fkRefIntTD = new RefIntTableDescription(fkCat,fkSchema,fkTable,fkColumn);
    }    

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        // Null and objects of other types give false; for a relation, the result is true only if
        // the primary-key and foreign-key descriptions are each equal by
        // RefIntTableDescription.equals.
        if(obj instanceof RefIntForeignKeyRelation) {
            RefIntForeignKeyRelation that = (RefIntForeignKeyRelation)obj;
            return this.pkRefIntTD.equals(that.getPkRefIntTableDescription()) && 
             this.fkRefIntTD.equals(that.getFkRefIntTableDescription());
        }
        return false;
    }

    public String getFkColumnName() {
        return fkRefIntTD.getColumnName();
    }

    public RefIntTableDescription getFkRefIntTableDescription() {
        return fkRefIntTD;
    }

    public String getFkTableCatalog() {
        return fkRefIntTD.getCatalogName();
    }

    public String getFkTableName() {
        return fkRefIntTD.getTableName();
    }

    public String getFkTableSchema() {
        return fkRefIntTD.getSchemaName();
    }

    public String getPkColumnName() {
        return pkRefIntTD.getColumnName();
    }

    /**
     * Returns the held description itself, so changes made through it show up in this relation.
     */
    public RefIntTableDescription getPkRefIntTableDescription() {
        return pkRefIntTD;
    }

    public String getPkTableCatalog() {
        return pkRefIntTD.getCatalogName();
    }

    public String getPkTableName() {
        return pkRefIntTD.getTableName();
    }

    public String getPkTableSchema() {
        return pkRefIntTD.getSchemaName();
    }

    @Override
    public int hashCode() {
        // Only the primary-key side is hashed, which stays consistent with equals because equal
        // relations share an equal primary-key description; relations differing only on the
        // foreign-key side collide.
        return pkRefIntTD.hashCode();
    }
    
    public void setFkColumnName(String newFkColumnName) {
        fkRefIntTD.setColumnName(newFkColumnName);
    }

    public void setFkTableCatalog(String newFkTableCatalog) {
        fkRefIntTD.setCatalogName(newFkTableCatalog);
    }

    public void setFkTableName(String newFkTableName) {
        fkRefIntTD.setTableName(newFkTableName);
    }

    public void setFkTableSchema(String newFkTableSchema) {
        fkRefIntTD.setSchemaName(newFkTableSchema);
    }

    public void setPkColumnName(String newPkColumnName) {
        // Mutates the primary-key description and so changes hashCode; a relation held in a
        // hash-based collection should not be changed this way while it is there.
        pkRefIntTD.setColumnName(newPkColumnName);
    }

    public void setPkTableCatalog(String newPkTableCatalog) {
        pkRefIntTD.setCatalogName(newPkTableCatalog);
    }

    public void setPkTableName(String newPkTableName) {
        pkRefIntTD.setTableName(newPkTableName);
    }

    public void setPkTableSchema(String newPkTableSchema) {
        pkRefIntTD.setSchemaName(newPkTableSchema);
    }

    @Override
    public String toString() {
        // Example: descriptions rendering as "A" and "B" give "A<-->B".
        return new StringBuffer().append(pkRefIntTD.toString()).
         append("<-->").append(fkRefIntTD.toString()).toString();
    }
}
