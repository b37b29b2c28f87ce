/*
 * Shared state for one classgen run. The class loader, tool context and Parameters are fixed at
 * construction; the database connection, table descriptions, type mappings, imports, names and
 * flags are filled in by setters as the run goes on. The destination folder is stored on the
 * Parameters object, so both always see the same value. printError never returns: it wraps the
 * message in ClassgenException and throws it.
 */
package com.norsanor.ibo.classgen;

import com.norsanor.ibo.classgen.db.DBToJavaTypeMappingDesc;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.ToolContext;
import com.norsanor.tool.impl.ibo.D;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ProjectContext {

    public ProjectContext(ClassLoader cLoader, ToolContext ctx, Parameters params) {
        m_ctx = ctx;
        m_cLoader = cLoader;
        m_params = params;
    }

    public Parameters getParameters() {
        return m_params;
    }

    public void printImplicit(String msg) {
        D.info(D.IBO_TOOL, new DefaultToolMessage(ToolMessage.IMPLICIT_MESSAGE, msg));
    }

    public void printError(String msg) {
        printError(msg, null);
    }

    /**
     * Builds the exception first so the same object is both passed to D.error and thrown; callers
     * must not expect control to come back.
     */
    public void printError(String msg, Exception nested) {
        ClassgenException ge = new ClassgenException(msg, nested);
        D.error(D.IBO_TOOL, new DefaultToolMessage(ToolMessage.ERROR_MESSAGE, ge));
        throw ge;
    }

    public void printWarning(String msg) {
        D.warn(D.IBO_TOOL, new DefaultToolMessage(ToolMessage.WARNING_MESSAGE, msg));
    }

    public void printInfo(String msg) {
        D.info(D.IBO_TOOL, new DefaultToolMessage(ToolMessage.INFO_MESSAGE, msg));
    }

    public ClassLoader getToolClassLoader() {
        return m_cLoader;
    }

    public void setConnection(Connection con) {
        m_con = con;
    }

    public Connection getConnection() {
        return m_con;
    }

    public List getTableDescList() {
        return m_pTableDescList;
    }

    public void setTableDescList(List l) {
        m_pTableDescList = l;
    }

    public void setTypeMappingList(List l) {
        m_pTypeMappingList = l;
    }

    public List getTypeMappingList() {
        return m_pTypeMappingList;
    }

    public void setImportList(List l) {
        m_pImportList = l;
    }

    public List getImportList() {
        return m_pImportList;
    }

    public void setConnectionName(String dbName) {
        m_sConnectionName = dbName;
    }

    public String getConnectionName() {
        return m_sConnectionName;
    }
    
    /**
     * Collects the distinct database type names from the mapping list in first-seen order,
     * skipping entries that are not DBToJavaTypeMappingDesc. For example, mappings for VARCHAR,
     * INTEGER, VARCHAR give [VARCHAR, INTEGER]. The contains check makes this quadratic in the
     * list length.
     */
    public List getDatabaseTypes() {
        List /*<String>*/ l = new LinkedList();
        Iterator it = getTypeMappingList().iterator();
        while(it.hasNext()) {
            Object o = it.next();
            if(o instanceof DBToJavaTypeMappingDesc)
            {
                String dbType = ((DBToJavaTypeMappingDesc)o).getDBType();
                if(!l.contains(dbType)) l.add(dbType);
            }
        }
        
        return l;
    }

    private Set allSupportedDatabaseTypes = new HashSet();

    public Set getAllSupportedDatabaseTypes() {
        return allSupportedDatabaseTypes;
    }

    public void setAllSupportedDatabaseTypes(Set allSupportedDatabaseTypes) {
        this.allSupportedDatabaseTypes = allSupportedDatabaseTypes;
    }

    /**
     * Null leaves the name unset, as when no project file was given.
     */
    public void setXMLFileName(String fileName) {
        m_sXMLFileName = fileName;
    }

    public String getXMLFileName() {
        // Returns a new String equal to the stored name, or null while unset.
        if (m_sXMLFileName == null) return null;
        return new String(m_sXMLFileName);
    }

    /**
     * new String(null) throws NullPointerException, so a null package fails here.
     */
    public void setDefaultPackage(String defPackage) {
        m_sDefaultPackage = new String(defPackage);
    }

    public String getDefaultPackage() {
        return new String(m_sDefaultPackage);
    }

    public boolean isDebug() {
        return m_bDebug;
    }

    public void setDebug(boolean deb) {
        m_bDebug = deb;
    }

    /**
     * Reads through to Parameters, so a context built with null params fails here.
     */
    public String getDestinationFolder() {
        return getParameters().getDestinationPath() ;
    }

    public void setDestinationFolder(String folder) {
        getParameters().setDestinationPath(folder);
    }

    public boolean isRun() {
        return m_bRun;
    }

    public void setRun(boolean run) {
        m_bRun = run;
    }

    public ToolContext getToolContext() {
        return m_ctx;
    }

    public void setDefaultConfigLoaded(boolean loaded) {
    	m_bDefaultConfigLoaded = loaded;
    }

    public boolean isDefaultConfigLoaded() {
        return m_bDefaultConfigLoaded;
    }

    private ClassLoader m_cLoader;
    private ToolContext m_ctx;
    private Parameters m_params;
    private Connection m_con = null;
    /**
     * The lists start empty, so their getters return non-null until a setter passes null.
     */
    private List m_pTableDescList = new LinkedList();
    private List m_pTypeMappingList = new LinkedList();
    private List m_pImportList = new LinkedList();
    private String m_sConnectionName;
    private String m_sXMLFileName;
    /**
     * Package returned by getDefaultPackage until setDefaultPackage replaces it.
     */
    private String m_sDefaultPackage = "com.norsanor";
    private boolean m_bDebug = false;
    private boolean m_bRun = false;
    /**
     * Starts true, matching the starting value of Parameters.defaultDBConnectionLoaded.
     */
    private boolean m_bDefaultConfigLoaded = true;
}
