/*
 * Holds the table orderings used to sort insert, update and delete statements, kept in one shared
 * instance. getConfiguration creates that instance on its first call. When given a resource name,
 * it runs loadConfig and loadXMLConfiguration, and then loadSequenceList once for each of the
 * INSERT-SEQUENCE, UPDATE-SEQUENCE and DELETE-SEQUENCE elements, turning TABLE children into
 * RefIntTableDescription entries. Callers can then extend the lists with the addHeuristic methods,
 * which parse dotted table names in getTableDescription and splice them into position in
 * addHeuristicSequence. The getters return the live lists, so every change made through them or
 * through the add methods is seen by all users of the shared instance.
 */
package com.norsanor.ibo.conf.impl;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcrefint.RefIntTableDescription;
import com.norsanor.storage.Node;
import com.norsanor.storage.Storage;
import com.norsanor.storage.StorageException;
import com.norsanor.storage.XMLStorage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StatementSorterConfiguration {

    /**
     * Tables in the order their rows are inserted, earlier entries first; an XML load replaces it
     * with a new list.
     */
    private List insertSequenceList = new ArrayList();
    private List deleteSequenceList = new ArrayList();
    private List updateSequenceList = new ArrayList();
    /**
     * The XML load always resets this to an empty list, and no method in this class adds to it.
     */
    private List cyclesSequenceList = new ArrayList();
    private boolean caseSensitiveMode = false;
    /**
     * True only when the file-loading constructor finished without throwing; every fallback
     * instance keeps it false.
     */
    private boolean valid = false;
    
    /**
     * Once set, later getConfiguration calls return this instance whatever file name they pass.
     */
    private static StatementSorterConfiguration config;
    
    private StatementSorterConfiguration() {
        valid = false;
    }

    private StatementSorterConfiguration(String configFile) throws Exception {
        loadConfig(configFile);
        valid = true;
    }

    /**
     * If no instance exists yet, creates an empty one with isValid() false, after which
     * getConfiguration(String) can no longer load a file.
     */
    public static StatementSorterConfiguration getConfiguration() {
        if (config != null) {
            return config;
        }
        
        config = new StatementSorterConfiguration();
        return config;
    }

    /**
     * The first call decides the content. A null name gives an empty, invalid instance. A missing
     * resource or a parse failure logs a warning and also falls back to an empty, invalid
     * instance.
     */
    public static StatementSorterConfiguration getConfiguration(String configFile) {
        if (config == null) {
            if (configFile != null) {
                try {
                    config = new StatementSorterConfiguration(configFile);
                } catch (Exception e) {
                    D.warn("IBO.CONF", new StringBuffer().append("Warning: External configuration file <").append(configFile).append("> : ").append(e.getMessage()).toString());
                    config = new StatementSorterConfiguration();
                }
            } else {
                config = new StatementSorterConfiguration();
            }
        }
        return config;
    }

    /**
     * @return Returns the insertSequenceList.
     */
    public List getInsertSequenceList() {
        return insertSequenceList;
    }

    /**
     * @return Returns the deleteSequenceList.
     */
    public List getDeleteSequenceList() {
        return deleteSequenceList;
    }

    /**
     * @return Returns the updateSequenceList.
     */
    public List getUpdateSequenceList() {
        return updateSequenceList;
    }

    /**
     * @return Returns the cyclesSequenceList.
     */
    public List getCyclesSequenceList() {
        return cyclesSequenceList;
    }

    /**
     * @return Returns the caseSensitiveMode.
     */
    public boolean isCaseSensitiveMode() {
        return caseSensitiveMode;
    }

    /**
     * @return Returns the valid.
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Loads the sequences defined in the config file into lists.
     * 
     * @param configFile
     *            Resource name of the XML configuration file.
     */

    private void loadConfig(String configFile) throws Exception {

        // getConfiguration checks for null before calling the constructor, so this guard only
        // matters for other callers.
        if (configFile == null) {
            return;
        }

        loadXMLConfiguration(configFile);

    }

    private void loadXMLConfiguration(String configFile) throws StorageException, IOException {

        InputStream cgf = null;
        // This stream proves the resource exists and is then handed to the parser.
        cgf = getClass().getResourceAsStream(configFile);
        // Class.getResourceAsStream returns null for a missing resource and resolves a name
        // without a leading slash relative to this class's package.
        if (cgf == null) {
            throw new FileNotFoundException("Configuration file is missing.");
        }

        Storage factory = new XMLStorage();
        Node configRoot;
        try {
            configRoot = factory.load(cgf);
        } finally {
            cgf.close();
        }
        if (D.debugIBO_CORE) {
            D.debug("IBO.CORE", configRoot.getName());
        }

        // The three lists are replaced rather than merged, so anything added to them before the
        // load is dropped.
        Node insert_root = configRoot.getChildNode("INSERT-SEQUENCE");
        insertSequenceList = loadSequenceList(insert_root);

        Node update_root = configRoot.getChildNode("UPDATE-SEQUENCE");
        updateSequenceList = loadSequenceList(update_root);

        Node delete_root = configRoot.getChildNode("DELETE-SEQUENCE");
        deleteSequenceList = loadSequenceList(delete_root);

        cyclesSequenceList = new ArrayList();
    }
    /**
     * Builds one ordered list from a sequence element. Only children named TABLE, in any case,
     * count. Keys are matched case-insensitively, unknown keys are ignored, and entries without a
     * TABLE-NAME are dropped. Example: a TABLE with TABLE-NAME=A and SCHEMA=S adds a description
     * of A in schema S, while one with only CATALOG adds nothing.
     */
    private List loadSequenceList(Node root) throws IOException {
        List seqList = new ArrayList();
        Node[] propList = root.getChildNodes();
        for (int i = 0; i < propList.length; i++) {
            Node p  = propList[i];
            if ("TABLE".equalsIgnoreCase(p.getName())) {
                RefIntTableDescription desc = new RefIntTableDescription();
                String[] tableProps = p.getKeys();
                for (int k = 0; k < tableProps.length; k++) {
                    String key = tableProps[k];
                    String value = p.getValue(key, null);
                    if ("CATALOG".equalsIgnoreCase(key)) {
                        desc.setCatalogName(value);
                    }
                    else if ("SCHEMA".equalsIgnoreCase(key)) {
                        desc.setSchemaName(value);
                    }
                    else if ("TABLE-NAME".equalsIgnoreCase(key)) {
                        desc.setTableName(value);
                    }
                    else if ("TABLE-COLUMN".equalsIgnoreCase(key)) {
                        desc.setColumnName(value);                        
                    }
                }
                if (desc.getTableName() != null) {
                    seqList.add(desc);
                }
                
            }
        }
        return seqList;
    }
    /**
     * Splits on dots and inserts each part at the front, so index 0 is always the table, 1 the
     * schema and 2 the catalog. Example: "c.s.t" gives [t, s, c], and "s.t" gives [t, s].
     */
    private RefIntTableDescription getTableDescription(String tableName) throws HeuristicSequenceException {
      RefIntTableDescription desc = new RefIntTableDescription();
      List tableInfo = new ArrayList();
      StringTokenizer tokenizer = new StringTokenizer(tableName,".");
      while(tokenizer.hasMoreTokens()) {
        tableInfo.add(0,tokenizer.nextToken());
      }
      int size = tableInfo.size();
      // The cases fall through. Three parts set catalog, schema and table; two set schema and
      // table; one sets only the table. Zero parts (an empty name or only dots) or more than three
      // throw.
      switch(size){
        case 3:
          desc.setCatalogName((String) tableInfo.get(2));
        case 2:
          desc.setSchemaName((String) tableInfo.get(1));
        case 1:
          desc.setTableName((String) tableInfo.get(0));
          break;
        default: throw new HeuristicSequenceException("StatementSorterConfiguration getTableDescription("+tableName+") INVALID TABLENAME");
        
      }
      return desc;
    }
    /**
     * Records that table1 must come before table2 for inserts and updates. For deletes the pair is
     * passed reversed, so table2 is placed before table1.
     */
    public void addHeuristicInsertUpdateDeleteSequence(String table1,String table2) throws HeuristicSequenceException {
      this.addHeuristicSequence(this.getInsertSequenceList(),table1,table2);
      this.addHeuristicSequence(this.getUpdateSequenceList(),table1,table2);
      this.addHeuristicSequence(this.getDeleteSequenceList(),table2,table1);
    }
    
    public void addHeuristicInsertSequence(String firstTable,String secondTable) throws HeuristicSequenceException{
      this.addHeuristicSequence(this.getInsertSequenceList(),firstTable,secondTable);
    }
    
    public void addHeuristicUpdateSequence(String firstTable,String secondTable) throws HeuristicSequenceException{
      this.addHeuristicSequence(this.getUpdateSequenceList(),firstTable,secondTable);
    }
    
    public void addHeuristicDeleteSequence(String firstTable,String secondTable) throws HeuristicSequenceException{
      this.addHeuristicSequence(this.getDeleteSequenceList(),firstTable,secondTable);
    }
    /**
     * Places firstTable before secondTable in seqList without moving existing entries. An empty
     * list just receives both; otherwise membership is tested with indexOf, which relies on
     * RefIntTableDescription.equals.
     */
    private void addHeuristicSequence(List seqList,String firstTable,String secondTable) throws HeuristicSequenceException{
      if (firstTable == null || secondTable == null) {
        throw new HeuristicSequenceException("StatementSorterConfiguration addHeuristicInsertSequence("+firstTable+","+secondTable+") TABLENAMES MAY NOT BE NULL");
      }
      RefIntTableDescription desc1 = this.getTableDescription(firstTable);
      RefIntTableDescription desc2 = this.getTableDescription(secondTable);
      if (seqList.isEmpty()) {
        seqList.add(desc1);
        seqList.add(desc2);
      }
      else {
        // try to insert new elements to correct position
        String catalog = ((RefIntTableDescription)(seqList.get(0))).getCatalogName();
        String schema  = ((RefIntTableDescription)(seqList.get(0))).getSchemaName();
        if (desc1.getCatalogName() == null)
          desc1.setCatalogName(catalog);
        if (desc1.getSchemaName() == null)
          desc1.setSchemaName(schema);
        if (desc2.getCatalogName() == null)
          desc2.setCatalogName(catalog);
        if (desc2.getSchemaName() == null)
          desc2.setSchemaName(schema);
          
        int idx1 = seqList.indexOf(desc1);
        int idx2 = seqList.indexOf(desc2);
        // Both tables are known: the existing order is never changed, and if it runs the other way
        // an exception is thrown.
        if (idx1 != -1 && idx2 != -1) {
          if (idx1 > idx2) {
            throw new HeuristicSequenceException("WARNING: StatementSorterConfiguration addHeuristicInsertSequence("+firstTable+","+secondTable+") reversed order defined in config file");
          }
        }
        else if (idx1 != -1 && idx2 == -1) {
          if (idx1+1 < seqList.size()) {
            seqList.add(idx1+1,desc2);
          }
          else {
            seqList.add(desc2);
          }
        }
        else if (idx1 == -1 && idx2 != -1) {
          seqList.add(idx2,desc1);
        }
        else
        if (idx1 == -1 && idx2 == -1) {
          seqList.add(desc1);
          seqList.add(desc2);
        }
      }
    }
    /**
     * Demonstration run on a fresh, unconfigured instance rather than the shared one. It fills
     * each list by hand, adds one pair already in the lists and one new pair, then adds one pair
     * to all three lists, and logs each list when IBO.CONF debugging is on.
     */
    public static void main(String[] args) {
      StatementSorterConfiguration _config = new StatementSorterConfiguration();
      List seqList = _config.getInsertSequenceList();
      if (D.debugIBO_CONF){
        D.debug("IBO.CONF","----------");
        D.debug("IBO.CONF","Insert");
        D.debug("IBO.CONF","----------");
      }
      seqList.add(_config.getTableDescription("100"));
      seqList.add(_config.getTableDescription("110"));
      seqList.add(_config.getTableDescription("120"));
      seqList.add(_config.getTableDescription("200"));
      _config.addHeuristicInsertSequence("110","120");
      _config.addHeuristicInsertSequence("150","160");
      if (D.debugIBO_CONF){
        for (int i = 0;i < seqList.size();i++) {
          D.debug("IBO.CONF",seqList.get(i));
        }
        D.debug("IBO.CONF","----------");
        D.debug("IBO.CONF","Update");
        D.debug("IBO.CONF","----------");
      }
      seqList = _config.getUpdateSequenceList();
      seqList.add(_config.getTableDescription("100"));
      seqList.add(_config.getTableDescription("110"));
      seqList.add(_config.getTableDescription("120"));
      seqList.add(_config.getTableDescription("200"));
      _config.addHeuristicUpdateSequence("110","120");
      _config.addHeuristicUpdateSequence("150","160");
      if (D.debugIBO_CONF){
        for (int i = 0;i < seqList.size();i++) {
          D.debug("IBO.CONF",seqList.get(i));
        }
        D.debug("IBO.CONF","----------");
        D.debug("IBO.CONF","Delete");
        D.debug("IBO.CONF","----------");
      }
      seqList = _config.getDeleteSequenceList();
      // The delete list is filled in reverse table order, matching the reversed pairs passed to
      // addHeuristicDeleteSequence below.
      seqList.add(_config.getTableDescription("200"));
      seqList.add(_config.getTableDescription("120"));
      seqList.add(_config.getTableDescription("110"));
      seqList.add(_config.getTableDescription("100"));
      _config.addHeuristicDeleteSequence("120","110");
      _config.addHeuristicDeleteSequence("160","150");
      if (D.debugIBO_CONF){
        for (int i = 0;i < seqList.size();i++) {
          D.debug("IBO.CONF",seqList.get(i));
        }
        D.debug("IBO.CONF","----------");
        D.debug("IBO.CONF","for insert, update and delete");
        D.debug("IBO.CONF","----------");
      }
      // Adds 180 before 190 in the insert and update lists, and 190 before 180 in the delete list.
      _config.addHeuristicInsertUpdateDeleteSequence("180","190");
      
      seqList = _config.getInsertSequenceList();
      if (D.debugIBO_CONF){
        D.debug("IBO.CONF","----------");
        D.debug("IBO.CONF","Insert");
        D.debug("IBO.CONF","----------");
        for (int i = 0;i < seqList.size();i++) {
          D.debug("IBO.CONF",seqList.get(i));
        }
        D.debug("IBO.CONF","----------");
        D.debug("IBO.CONF","Update");
        D.debug("IBO.CONF","----------");
      }
      seqList = _config.getUpdateSequenceList();
      if (D.debugIBO_CONF){
        for (int i = 0;i < seqList.size();i++) {
          D.debug("IBO.CONF",seqList.get(i));
        }
        D.debug("IBO.CONF","----------");
        D.debug("IBO.CONF","Delete");
        D.debug("IBO.CONF","----------");
      }
      seqList = _config.getDeleteSequenceList();
      if (D.debugIBO_CONF){
        for (int i = 0;i < seqList.size();i++) {
          D.debug("IBO.CONF",seqList.get(i));
        }
      }
      
    }
}
