/*
 * Merges two maps of table structures, each mapping a key to a list of FieldDescription, into the
 * first map, and records a schema name for each table in a third map. Keys found only in the
 * second map are copied over with their lists. For keys found in both, the lists are merged field
 * by field, and a field present in both is reconciled into the first map's entry, where conflicts
 * mark it invalid and attach a notice. The first map and its lists are changed in place and also
 * returned.
 */
package com.norsanor.ibo.schemagen.core;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TableStructureConnector {

	private static final boolean DEBUG = false;
	
	/**
	 * schemaMap may be null, in which case no schema names are recorded.
	 */
	public static Map connectTableStructures(Map mts, Map fts, Map schemaMap){
		
		Set keyMTS = mts.keySet();
		Set keyFTS = fts.keySet();
		
		Iterator iterFTS = keyFTS.iterator();
		while(iterFTS.hasNext()) {
			String ftsKey = (String)iterFTS.next();
			if(!keyMTS.contains(ftsKey)){
				List items = (List)fts.get(ftsKey);
				mts.put(ftsKey, items);
				
				if (items != null) {
					Iterator itemIter = items.iterator();
					while (itemIter.hasNext()) {
						Object o1 = itemIter.next();
						if (!(o1 instanceof FieldDescription)) {
							System.out.println(new StringBuffer().append("expected a FieldDescription, but got a ").
											append(o1.getClass()).toString());
						}
						FieldDescription fd = (FieldDescription)o1;
						updateSchemaMap(schemaMap, fd.getTableName(), fd.getDefaultSchemaName());
					}
				}
				
			} else {				
				List newList = compareFieldList((List)mts.get(ftsKey), 
												(List)fts.get(ftsKey), schemaMap);
				mts.put(ftsKey, newList);
			}
		}
		
		return mts;
	}
	
	
	/**
	 * contains and indexOf use FieldDescription.equals, so fields match by field name only. New
	 * fields are appended in ftsList order to mtsList itself, which must therefore be modifiable.
	 */
	private static List compareFieldList(List mtsList, List ftsList, Map schemaMap){
		for(int i=0; i<ftsList.size(); i++){
			FieldDescription fd = (FieldDescription)ftsList.get(i);
			if(!mtsList.contains(fd)){			
				mtsList.add(fd);										
			}else{			
				updateFieldDescriptions((FieldDescription)mtsList.get(mtsList.indexOf(fd)), fd);
			}
			updateSchemaMap(schemaMap, fd.getTableName(), fd.getDefaultSchemaName());
		}
		return mtsList;
	}
			
	
	/**
	 * Reconciles one matched pair into fdMTS. Each attribute either adopts fdFTS's value when
	 * fdMTS has none, or marks fdMTS invalid when the values clash. setAdvanceNotice overwrites
	 * the notice each time, so only the last conflict found is kept.
	 */
	private static void updateFieldDescriptions(FieldDescription fdMTS, FieldDescription fdFTS){
				
		try{
			
			// A null database type in fdMTS adopts fdFTS's type, even if that is also null. A set
			// type clashes with a null one from fdFTS.
			if(fdMTS.getDatabaseType() != null && !fdMTS.getDatabaseType().equals(fdFTS.getDatabaseType())){
				fdMTS.setValid(false);
				setAdvanceNotice(fdMTS, "different database type");
			}else{
				fdMTS.setDatabaseType(fdFTS.getDatabaseType());
			}
			
			// Integer.MAX_VALUE is treated as an unknown JDBC type on either side, so no clash is
			// reported. For example, MAX_VALUE against 12 makes fdMTS take 12.
			if(!(fdMTS.getJdbcType() == Integer.MAX_VALUE || fdFTS.getJdbcType() == Integer.MAX_VALUE) &&
				 fdMTS.getJdbcType() != fdFTS.getJdbcType()){
				fdMTS.setValid(false);				
				setAdvanceNotice(fdMTS, "different jdbc type");
			}else if(fdMTS.getJdbcType() == Integer.MAX_VALUE){ //Unknown JDBC Type
				fdMTS.setJdbcType(fdFTS.getJdbcType());
			}
			
			if(fdMTS.getJavaType() == null){
				fdMTS.setJavaType(fdFTS.getJavaType());
			}else if(!fdMTS.getJavaType().equals(fdFTS.getJavaType()) && fdFTS.getJavaType() != null){
				fdMTS.setValid(false);				
				setAdvanceNotice(fdMTS, "different java type");
			}
			
			String ftsFormat = fdFTS.getFormat();
			String mtsFormat = fdMTS.getFormat();
									
			if(mtsFormat == null){		
				fdMTS.setFormat(ftsFormat);					
			}else if(!mtsFormat.equals(ftsFormat)){				
				fdMTS.setValid(false);
				setAdvanceNotice(fdMTS, "different format String");
			}
			
			// Sizes keep the larger value. For example, a length of 10 against 20 becomes 20, and
			// -1 (unset) loses to any given size.
			if(fdMTS.getLength() < fdFTS.getLength()){
				fdMTS.setLength(fdFTS.getLength());
			}
			
			if(fdMTS.getPrecision() < fdFTS.getPrecision()){
				fdMTS.setPrecision(fdFTS.getPrecision());				
			}
			
			if(fdMTS.getScale() < fdFTS.getScale()){
				fdMTS.setScale(fdFTS.getScale());
			}
						
			// If fdMTS is UNKNOWN, it takes fdFTS's status. A NO/YES clash becomes INDIFFERENT and
			// invalid. Other differences, such as CANDIDATE against YES, leave fdMTS as it is.
			if(fdMTS.getPrimaryKey() != fdFTS.getPrimaryKey() &&
				fdMTS.getPrimaryKey() != FieldDescription.PRIMARY_KEY_STATUS_INDIFFERENT &&
				fdMTS.getPrimaryKey() != FieldDescription.PRIMARY_KEY_STATUS_INDIFFERENT){
				
				int pkMTS = fdMTS.getPrimaryKey();
				int pkFTS = fdFTS.getPrimaryKey();
				if(pkMTS == FieldDescription.PRIMARY_KEY_STATUS_UNKNOWN){
					fdMTS.setPrimaryKey(pkFTS);
				}else if(pkMTS == FieldDescription.PRIMARY_KEY_STATUS_NO &&
						 pkFTS == FieldDescription.PRIMARY_KEY_STATUS_YES
						 	|| pkMTS == FieldDescription.PRIMARY_KEY_STATUS_YES &&
						 		pkFTS == FieldDescription.PRIMARY_KEY_STATUS_NO){
					
					fdMTS.setPrimaryKey(FieldDescription.PRIMARY_KEY_STATUS_INDIFFERENT);
					fdMTS.setValid(false);
					setAdvanceNotice(fdMTS, "could not define primary key status for table");
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * The notice reads "table:field-message", for example "PERSON:NAME-different jdbc type", and
	 * replaces any earlier notice.
	 */
	private static void setAdvanceNotice(FieldDescription fd, String msg){
		fd.setAdvanceNotice(new StringBuffer().
							append(fd.getTableName()).
							append(":").
							append(fd.getFieldName()).
							append("-").
							append(msg).
							toString());
	}
	
	
	/**
	 * The first schema recorded for a table wins, and a null schema also takes the slot. For
	 * example, null then "S1" for table T leaves T mapped to null.
	 */
	private static void updateSchemaMap(Map schemaMap, String tableName, String schemaName) {
		if (schemaMap == null) return;
		if (tableName == null) return;
		if (schemaName == null) {
			if (!schemaMap.containsKey(tableName)) {
				schemaMap.put(tableName, schemaName);
			}
		} else {
			if (!schemaMap.containsKey(tableName)) {
				schemaMap.put(tableName, schemaName);
			}
		}
	}
}
