/*
 * Serialises a SeqListCnt to an XML file named fkrelations.xml in the configured destination
 * directory. writeXMLFile stores the container in a field, then builds a tree under a "fkrelation"
 * root with version 1.0 and adds INSERT-SEQUENCE, UPDATE-SEQUENCE, DELETE-SEQUENCE and
 * CYCLES-SEQUENCE sections in that order. The private helpers read that field, so they work only
 * after writeXMLFile has set it. Each table entry becomes a TABLE node whose catalog and schema
 * appear only when the Parameters flags allow.
 */
package com.norsanor.ibo.refint.io;

import com.norsanor.ibo.core.services.impl.server.datastore.jdbcrefint.RefIntConstants;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcrefint.RefIntTableDescription;
import com.norsanor.ibo.refint.Parameters;
import com.norsanor.ibo.refint.SeqListCnt;
import com.norsanor.io.FileUtilities;
import com.norsanor.storage.Node;
import com.norsanor.storage.Storage;
import com.norsanor.storage.StorageException;
import com.norsanor.storage.XMLStorage;

import java.util.List;

public class ConfigFileWriter implements RefIntConstants {
    /**
     * Set on each writeXMLFile call; the section helpers read it instead of taking it as an
     * argument.
     */
    private SeqListCnt cnt;
    private Parameters config;
    
    public ConfigFileWriter(Parameters newConfig) {
        this.config = newConfig;
    }
    
    /**
     * Example: a cycle list [[A, B], [], null] yields one CYCLE node with two TABLE children;
     * empty and null inner lists produce nothing.
     */
    private void createCyclesSection(Node cyclesSectionRoot) {
        java.util.List cycleList = cnt.getCycleSequenceList();
        
        if(cycleList != null && cycleList.size() > 0) {
            for(int i=0; i < cycleList.size(); i++) {
                java.util.List list = (java.util.List) cycleList.get(i);
                if(list != null && list.size() > 0) {
                    Node cycleSection = cyclesSectionRoot.addNode("CYCLE");
                    createSection(cycleSection,list);
                }
            }
        }
    } //createCyclesSection
    
    private Node createCyclesSectionRoot(Node refIntRoot) {
        return refIntRoot.addNode("CYCLES-SEQUENCE");
    } //createCyclesSectionRoot
    
    private void createDeleteSection(Node deleteSectionRoot) {
        createSection(deleteSectionRoot,cnt.getDeleteSequenceList());
    }
    
    private Node createDeleteSectionRoot(Node refIntRoot) {
        return refIntRoot.addNode("DELETE-SEQUENCE");
    } // createDeleteSectionRoot
    
    private void createInsertSection(Node insertSectionRoot) {
        createSection(insertSectionRoot,cnt.getInsertSequenceList());
    } // createInsertSection
    
    private Node createInsertSectionRoot(Node refIntRoot) {
        return refIntRoot.addNode("INSERT-SEQUENCE");
    }
    
    private Node createRefIntRoot(Storage xmlStorage) throws StorageException {
        Node root = xmlStorage.createRoot("fkrelation");
        root.putValue("version","1.0");
        return root;
    }
    
    private void createSection(Node root,List sequenceList) {
        // A null list leaves the section node without TABLE children.
        if(sequenceList == null) return;
        String catalogName;
        String schemaName;
        String tableName;
        String columnName;
        Node table_root;
        RefIntTableDescription tableDesc;        
        
        for(int i=0; i < sequenceList.size(); i++) {
            tableDesc = (RefIntTableDescription) sequenceList.get(i);
            catalogName = tableDesc.getCatalogName();
            schemaName = tableDesc.getSchemaName();
            tableName = tableDesc.getTableName();
            columnName = tableDesc.getColumnName();
            
            // Entries with a null or empty table name are skipped, so every TABLE node carries a
            // TABLE-NAME value.
            if(tableDesc != null && tableName != null && tableName.length() > 0) {
                table_root = root.addNode("TABLE");
                // Catalog is written only if inclusion is enabled in Parameters and the name is
                // non-empty; schema follows the same rule with its own flag.
                if(config.isIncludeCatalog() && catalogName != null && catalogName.length() != 0)
                    table_root.putValue("CATALOG",catalogName);
                if(config.isIncludeSchema() && schemaName != null && schemaName.length() != 0)
                    table_root.putValue("SCHEMA",schemaName);
                table_root.putValue("TABLE-NAME",tableName);
                // Column is optional; entries with a null or empty column name get no TABLE-COLUMN
                // value.
                if(columnName != null && columnName.length() != 0)
                    table_root.putValue("TABLE-COLUMN",columnName);
            }
        }
    } //createSection
    
    private void createUpdateSection(Node updateSectionRoot) {
        createSection(updateSectionRoot,cnt.getUpdateSequenceList());
    } // createUpdateSection
    
    private Node createUpdateSectionRoot(Node refIntRoot) {
        return refIntRoot.addNode("UPDATE-SEQUENCE");
    } // createUpdateSectionRoot
    
    public void writeXMLFile(SeqListCnt cnt) throws Exception {
        Storage xmlStorage;
        Node cyclesSectionRoot;
        Node deleteSectionRoot;
        Node insertSectionRoot;
        Node refIntRoot;
        Node updateSectionRoot;
        java.io.FileOutputStream fout = null;
        
        this.cnt = cnt;
                
        String outputPath = FileUtilities.correctToSystemSeparator(config.getDestinationPath(),true);

        try {
            xmlStorage = new XMLStorage();
            refIntRoot = createRefIntRoot(xmlStorage);
            // Section roots are added even when their lists are null or empty, so the file always
            // contains all four sections.
            insertSectionRoot = createInsertSectionRoot(refIntRoot);
            createInsertSection(insertSectionRoot);
            updateSectionRoot = createUpdateSectionRoot(refIntRoot);
            createUpdateSection(updateSectionRoot);
            deleteSectionRoot = createDeleteSectionRoot(refIntRoot);
            createDeleteSection(deleteSectionRoot);
            cyclesSectionRoot = createCyclesSectionRoot(refIntRoot);
            createCyclesSection(cyclesSectionRoot);

            // The file name is appended directly to the path returned by correctToSystemSeparator,
            // with no separator added here; an existing file of that name is overwritten.
            fout = new java.io.FileOutputStream(new StringBuffer().append(outputPath). 
                 append("fkrelations.xml").toString());
            xmlStorage.store(fout,refIntRoot);
        } catch(Exception ex) {
            // The stack trace is printed and the same exception is rethrown to the caller.
            ex.printStackTrace();
            throw ex;
        } finally {
            // Closes the stream whether storing succeeded or failed; a failure while closing
            // propagates from writeXMLFile.
            if(fout != null) fout.close();
        }
    } // writeXMLFile
} // class ConfigFileWriter
