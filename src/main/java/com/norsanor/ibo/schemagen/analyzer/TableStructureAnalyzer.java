/*
 * Builds the database table structure for a list of persistence-capable classes from their runtime
 * JDBC mapping metadata. The whole analysis runs inside the constructor, so the public getters
 * only read caches that are already filled. First the class list is sorted and inheritance is
 * recorded into the table map and the two child maps. Then every class is analysed twice, once for
 * key fields and once for all other fields, and the specialised analyzers merge their results into
 * the shared TableStructureCache. After relations are resolved, parent fields are copied into the
 * tables of children that inherit fields, and the key candidates left in each table are either
 * promoted or removed.
 */
package com.norsanor.ibo.schemagen.analyzer;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.HiddenMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.InheritanceMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.KeyFieldMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.MultiTableKeyMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ObjectIdGeneratorMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OptimisticLockMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SQLTypeMetadata;
import com.norsanor.ibo.schemagen.D;
import com.norsanor.ibo.schemagen.cache.FieldMappingMetadataCache;
import com.norsanor.ibo.schemagen.cache.RecordCache;
import com.norsanor.ibo.schemagen.cache.TableStructureCache;
import com.norsanor.ibo.schemagen.core.FieldDescription;
import com.norsanor.tool.ToolContext;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class TableStructureAnalyzer
{
	private List abstractClasses = new ArrayList();
	private ClassLoader cLoader;
	
	private ToolContext context;
	
	/**
	 * The analyzers below start as null and are created by their getters on first use, so a single
	 * instance of each serves every class and both passes.
	 */
	private FieldMappingMetadataAnalyzer fma = null;
	/**
	 * Maps a superclass's full name to the full names of descendants whose own metadata inherits
	 * fields. A descendant is entered under every ancestor on its chain, not only under its direct
	 * parent. The analyse passes, the field mapping analyzer and the inheritance copy step all
	 * read it.
	 */
	private Map frimChildren = new HashMap();
	private InheritanceMetadataAnalyzer imd = null;
	private KeyFieldMetadataAnalyzer kfa = null;
	
	private RuntimeMetadataProvider mp;
	private MultiTableKeyMetadataAnalyzer mtk = null;
	/**
	 * Same shape as frimChildren, but it lists descendants whose own metadata does not inherit
	 * fields.
	 */
	private Map nonFrimChildren = new HashMap();
	private ObjectIdGeneratorMetadataAnalyzer oidMetadataAnalyzer = null;
	private OptimisticLockMetadataAnalyzer opLock = null;
	
	private boolean isStackTrace;
	
	/**
	 * Replaced by the sorted list during construction, so every later loop works on the sorted
	 * order.
	 */
	private List pcClassList;
	/**
	 * Maps a full class name (package plus class name) to its database table name; the inheritance
	 * copy step reads it to find the parent and child tables.
	 */
	private Map tables = new HashMap();
	private TableStructureCache tccache;
	
	/**
	 * Created once per analyzer; it is handed only to the object id generator analyzer and is read
	 * back through getRecords and getRecordSchemas.
	 */
	private RecordCache reccache;

	/**
	 * Constructor for TableStructureAnalyzer.
	 */
	public TableStructureAnalyzer(ToolContext ctx, ClassLoader oLoader, RuntimeMetadataProvider rmp, List pcl, boolean stackTrace, TableStructureCache cache)
	{
		context = ctx;
		cLoader = oLoader;
		mp = rmp;
		pcClassList = pcl;
		isStackTrace = stackTrace;
		tccache = cache;
		reccache = new RecordCache();
		// The full analysis runs here, so the caches are complete when construction returns;
		// failures inside the per-class loops are printed and that class skipped, not thrown.
		init();
	}

	/**
	 * Sends each mapping to the field mapping analyzer, which also receives both child maps and
	 * the metadata provider, and merges the returned table-to-fields map into the cache. A
	 * MetadataException or a null result skips only that mapping, so the remaining mappings are
	 * still analysed.
	 */
	private void analyseFieldMappings(String _schemaName, List mapping)
	{
		Map fts = null;
		for (int i = 0; i < mapping.size(); i++)
		{
			FieldMappingMetadata fmMetadata = (FieldMappingMetadata) mapping.get(i);
			try
			{
				fts = getFieldMappingMetadataAnalyzer().analyseFieldMappingMetadata(fmMetadata, frimChildren, nonFrimChildren, mp);
			}
			catch (MetadataException mdex)
			{
				//TODO: Fehlerbehandlung
				fts = null;
			}
			if (fts == null)
			{
				if (D.debugIBO_SCHEMAGEN)
					D.debug("IBO.SCHEMAGEN", "HashMap for mapping " + fmMetadata.getFieldName() + " was null.");
				continue;
			}
			tccache.addFields(fts);
		}
	}

	/**
	 * Records the class's table under its full name, then walks up the superclass chain and
	 * registers the class as a child of each ancestor. The class goes into frimChildren when it
	 * inherits fields itself, and into nonFrimChildren otherwise. Example: if C extends B extends
	 * A and C inherits fields, C is listed under both B and A in frimChildren. A failure while
	 * loading an ancestor class is printed and the walk continues, but a failure while reading
	 * metadata ends the walk.
	 */
	private void analyseInheritanceRelations(JDBCClassMappingMetadata classNode, String dbTableName)
	{
		if(classNode==null)return;
		if(dbTableName== null)return;
		String fullName =classNode.getPackageName()+"."+classNode.getClassName();
		tables.put(fullName,dbTableName);
		JDBCClassMappingMetadata parent= classNode;
		do
		{
			try
			{
				parent = parent.getSuperJDBCClassMappingMetadata();
				if (parent!=null)
				{
					String fullParentName= parent.getPackageName()+"."+parent.getClassName();
					try {
						// Loaded without initialisation, only so that its modifiers can be checked
						// for ABSTRACT.
						Class c = Class.forName(fullParentName,false,cLoader);
						if ((c.getModifiers() & Modifier.ABSTRACT)>0)
						{
							abstractClasses.add(fullParentName);
						}
					}catch(Exception ex){ex.printStackTrace();}
						
						if (classNode.isInheritFields())
						{
							List fc = (List)frimChildren.get(fullParentName);
							if (fc==null)
							{
								fc = new ArrayList();
								frimChildren.put(fullParentName,fc);
							}
							fc.add(fullName);
						}
						else
						{
							List fc = (List)nonFrimChildren.get(fullParentName);
							if (fc==null)
							{
								fc = new ArrayList();
								nonFrimChildren.put(fullParentName,fc);
							}
							fc.add(fullName);
						}
				}
				else break;
			} catch (Exception ex)
			{
				ex.printStackTrace();
				break;
			}
		}while (parent!=null);
	}
	
	/**
	 * Die vererbeten Felder der abstrakten Klassen werden den einzelnen
	 * Tabellen hinzugefügt
	 */
	private void analyseInheritanceRelations2(String schemaName,String className)
	{
		if(className==null)return;
		String table = (String)tables.get(className);
		// Only children that inherit fields receive copies; children that do not inherit fields
		// are not touched here.
		List frim = (List)frimChildren.get(className);
		Map toAdd = new HashMap();
		List toRemove = new ArrayList();
		if (frim!=null)
		{
			Map ts = tccache.getTableStructure();
			for (Iterator iter = frim.iterator(); iter.hasNext();)
			{
				String childClassName = (String) iter.next();
				String newTable = (String)tables.get(childClassName);
				// A parent with no entry in the table structure contributes nothing to any child.
				List fields = (List)ts.get(table);
				if (fields==null)continue;
				for ( Iterator iter2 = fields.iterator(); iter2.hasNext();)
				{
					FieldDescription fd = (FieldDescription) iter2.next();
					// The cache is asked for a field with this name and key status in the child's
					// table; if one exists, no copy is made, so fields are not duplicated.
					FieldDescription testFD = tccache.getField(schemaName,newTable,fd.getFieldName(),fd.getPrimaryKey(),"__UNDEFINED2b__");
					if (testFD==null)
					{
						// Wir suchen einnen neuen Eintrag
						try
						{
							FieldDescription fdTemp =(FieldDescription) fd.clone();
							fdTemp.setTableName(newTable);
							// The clone keeps all the parent's data and only takes on the child
							// table; when the child table equals the field's default table,
							// copyFieldData builds a fresh object instead. In both cases any
							// status other than 1 becomes 4, so a parent key with status 2 arrives
							// in the child as 4 and is settled later by removeRedundantPkFields.
							if (!newTable.equals(fdTemp.getDefaultTableName()))
							{
								if (fd.getPrimaryKey()!=1)
								{
									// Wenn die Felder in verschiedenen Tabellen
									// liegen so werden alle Schlüsselfelder mit
									// dem WERT 4 gekennzeichnet, ungeachtig ob sie je
									// PK sind oder nicht.
									fdTemp.setPrimaryKey(4);
								}

							}
							else
							{
								fdTemp =copyFieldData(newTable,fd);
								if (fd.getPrimaryKey()!=1)
								{
									fdTemp.setPrimaryKey(4);
								}
							}
							
							// Copies are collected per child table and merged in one addFields
							// call after the loop, so nothing is added to the cache while its
							// lists are being iterated.
							List l = (List)toAdd.get(newTable);
							if (l==null)
							{
								l = new ArrayList();
								toAdd.put(newTable,l);
							}
							l.add(fdTemp);
						} catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
			}
		}
		tccache.addFields(toAdd);
		Map m = tccache.getTableStructure();
		for (Iterator iter = toRemove.iterator(); iter.hasNext();)
		{
			m.remove(iter.next());
		}
	}

	/**
	 * Each multi-table key produces its own table-to-fields map from the analyzer, built for the
	 * given schema; a null result is only logged and adds nothing.
	 */
	private void analyseMultiTableKey(String schemaName, MultiTableKeyMetadata[] mapping)
	{
		Map fts = null;
		for (int i = 0; i < mapping.length; i++)
		{
			MultiTableKeyMetadata mtkMetadata = mapping[i];
			fts = getMultiTableKeyMetadataAnalyzer().analyseMultiTableKeyMetadata(schemaName, mtkMetadata);
			if (fts == null)
			{
				if (D.debugIBO_SCHEMAGEN)
					D.debug(
						"IBO.SCHEMAGEN",
						"HashMap for mapping "
							+ mtkMetadata.getDBSourceTable()
							+ ":"
							+ mtkMetadata.getDBSourceField()
							+ "<->"
							+ mtkMetadata.getDBDestinationTable()
							+ ":"
							+ mtkMetadata.getDBDestinationField()
							+ " was null.");
				continue;
			}
			tccache.addFields(fts);
		}
	}

	/**
	 * Only the non-key pass calls this method; a class without generator metadata, or a null
	 * result, adds no fields. The analyzer it uses was built with reccache.
	 */
	private void analyseObjectIdGeneratorMetadata(String schemaName,ObjectIdGeneratorMetadata oidgMetadata)
	{
		if (oidgMetadata == null)
			return;
		Map fts = null;
		fts = getObjectIdGeneratorMetadataAnalyzer().analyseObjectIdGeneratorMetadata(oidgMetadata);
		if (fts == null)
		{
			if (D.debugIBO_SCHEMAGEN)
				D.debug("IBO.SCHEMAGEN", "HashMap for ObjectIdGenerator " + oidgMetadata.getClassName() + " was null.");
			return;
		}
		tccache.addFields(fts);
	}

	private void analyzeTableStructure()
	{
		if (D.debugIBO_SCHEMAGEN)
			D.debug("IBO.SCHEMAGEN", "analyzeTableStructure: analysesTableStructur before");
		if (D.debugIBO_SCHEMAGEN)
			D.debug("IBO.SCHEMAGEN", "analyzeTableStructure: analyses tables and fieldstructur...");

		// The sort replaces pcClassList, so the loops below never see a class whose metadata could
		// not be read during sorting.
		sortPCClassList(pcClassList);
		// One FieldMappingMetadataCache is shared by both passes and by all classes.
		FieldMappingMetadataCache fieldMappingMetadataCache = new FieldMappingMetadataCache();
		
		for (int h = 0; h < pcClassList.size(); h++)
		{
			String className = (String) pcClassList.get(h);
			String fullName;
			
			try
			{
				ClassMappingMetadata cmm = mp.getClassMappingMetadata(className);
				JDBCClassMappingMetadata classNode = (JDBCClassMappingMetadata) cmm;
				String dbTableName = classNode.getDBTableName();
				// Both branches store the class's table, but only subclasses also have their
				// ancestor chain recorded. This must finish before analyse0, because analyse0
				// reads the child maps.
				if (classNode.getPersistenceCapableSuperclass() != null)
				{
					analyseInheritanceRelations(classNode,dbTableName);
					fullName = classNode.getPackageName()+"."+classNode.getClassName();
					tables.put(fullName,dbTableName);
				}
				else
				{
					fullName = classNode.getPackageName()+"."+classNode.getClassName();
					tables.put(fullName,dbTableName);
				}
			}catch(Exception ex) {ex.printStackTrace();}
		}
		// Um Inheritance Relations korrekt auflösen und in die Tabellenstruktur
		// mit eintragen zu können werden die Tabellen in einem 2 stufigen Prozess
		// aufgebaut
		analyse0(fieldMappingMetadataCache,true);
		// The key pass has already finished for every class before this non-key pass begins.
		analyse0(fieldMappingMetadataCache,false);
		// Relations are resolved once, after both passes have filled the cache and before
		// inherited fields are copied.
		tccache.resolveRelations();
		
		for (int h = 0; h < pcClassList.size(); h++)
		{
			String className = (String) pcClassList.get(h);
			try
			{
				ClassMappingMetadata cmm = mp.getClassMappingMetadata(className);
				JDBCClassMappingMetadata classNode = 
										(JDBCClassMappingMetadata) cmm;
				String dbSchemaName = classNode.getDBSchemaName();
				// The copy step needs every table produced by both passes; the schema is taken
				// from the parent class's own metadata.
				analyseInheritanceRelations2(dbSchemaName,className);
			}catch(Exception ex) {ex.printStackTrace();}
		}
		
		// Runs last because it settles the status 0 and status 4 fields that the earlier steps
		// left in each table.
		removeRedundantPkFields();

	}
	
	/**
	 * Handles every class for one pass, where primaryKey true means key fields and false means the
	 * rest. For each class it analyses the hidden mappings, then the multi-table keys in the key
	 * pass or the object id generator in the other pass. It then adds the class's field mappings
	 * that match the pass to the shared cache and analyses them by mapping kind.
	 */
	private void analyse0(FieldMappingMetadataCache fieldMappingMetadataCache,boolean primaryKey)
	{
		List mappingList;
		for (int h = 0; h < pcClassList.size(); h++)
		{
			String className = (String) pcClassList.get(h);
			boolean isAbstract = false;
			try
			{
				// This load initialises the class; if it fails, the class is treated as not
				// abstract and is still analysed.
				Class c = Class.forName(className,true,cLoader);
				isAbstract = (c.getModifiers() & Modifier.ABSTRACT)>0;
			}catch (Exception ex)
			{
				if (D.debugIBO_SCHEMAGEN)
					D.debug("IBO.SCHEMAGEN","class "+className+" could not be used.",ex);
			}
			if (D.debugIBO_SCHEMAGEN)
				D.debug("IBO.SCHEMAGEN", "analyzeTableStructure: Class: " + className);
			try
			{
				ClassMappingMetadata cmm = mp.getClassMappingMetadata(className);
				if (D.debugIBO_SCHEMAGEN)
					D.debug("IBO.SCHEMAGEN", "analyzeTableStructure: -----------------------");
				if (cmm != null && (cmm instanceof JDBCClassMappingMetadata))
				{
					// Abstract Klassen sollten keine eigene Tabelle in der DB
					// Besitzen
					JDBCClassMappingMetadata classNode = (JDBCClassMappingMetadata) cmm;
					String dbSchemaName = classNode.getDBSchemaName();
					boolean transitiveFrim = false;
					// Concrete classes always have their hidden mappings analysed. An abstract
					// class has them analysed only when transitiveFrimCheck fails, that is, when
					// at least one of its non-inheriting children has no field-inheriting
					// ancestor. Example: abstract A whose child B does not inherit fields and has
					// no inheriting ancestor gives transitiveFrim false, so A's hidden key
					// mappings are added.
					if (!isAbstract)
					{
						HiddenMappingMetadata[] hmd =
							classNode.getResolvedHiddenMappings();
						analyseHiddenMappings(dbSchemaName,hmd,isAbstract,primaryKey);
					} else
					{
						List nfc = (List)nonFrimChildren.get(className);
						transitiveFrim = transitiveFrimCheck(nfc);
						if (!transitiveFrim)
						{
							HiddenMappingMetadata[] hmd =
								classNode.getResolvedHiddenMappings();
							analyseHiddenMappings(dbSchemaName,hmd,isAbstract,primaryKey);
						}
					}

					if (primaryKey)
					{
						if (D.debugIBO_SCHEMAGEN)
							D.debug("IBO.SCHEMAGEN", "analyzeTableStructure: analyze MultiTableKeyFields - before");
						MultiTableKeyMetadata[] multiTableKeyFieldMetadatas =
							classNode.getMultiTableKeyMetadata();
						if (D.debugIBO_SCHEMAGEN)
							D.debug("IBO.SCHEMAGEN", "MTK:" + (multiTableKeyFieldMetadatas == null ? "null" : "" + multiTableKeyFieldMetadatas.length));
						// In the same class and pass, redundant keys are removed right after the
						// fields of these multi-table keys have been added.
						if (multiTableKeyFieldMetadatas != null)
						{
							analyseMultiTableKey(dbSchemaName, multiTableKeyFieldMetadatas);
							removeRedundantPrimaryKeys(dbSchemaName,multiTableKeyFieldMetadatas);
						}
						if (D.debugIBO_SCHEMAGEN)
							D.debug("IBO.SCHEMAGEN", "analyzeTableStructure: analyze MultiTableKeyFields - after");
						if (D.debugIBO_SCHEMAGEN)
							D.debug("IBO.SCHEMAGEN", "analyzeTableStructure: analyze ObjectIdGenerator - before");
					}
					if (!primaryKey)
					{
						ObjectIdGeneratorMetadata oidg = 
														classNode.getObjectIdGeneratorMetadata();
						analyseObjectIdGeneratorMetadata(dbSchemaName,oidg);
						if (D.debugIBO_SCHEMAGEN)
							D.debug("IBO.SCHEMAGEN", "analyzeTableStructure: analyze ObjectIdGenerator - after");
					}
					
					
					// es handelt sich um eine abstrakte Klasse mit inherit fields
					if (isAbstract && classNode.isInheritFields())
					{
						if (isAbstract)
						{
							List nfc = (List)nonFrimChildren.get(classNode.getFullClassName());
							List fc = (List)frimChildren.get(classNode.getFullClassName());
							if (nfc!=null && nfc.size()>0 && fc==null)
							{
								FieldMappingMetadata[] fmd = classNode.getResolvedFieldMappings();
								if (fmd!=null)
								{
									for(int i=0;i<fmd.length;i++)
									{
										if(fmd[i].isPrimaryKey()==primaryKey)
										{
											fieldMappingMetadataCache.addFieldMappingMetaData(fmd[i]);
										}
									}
								}
							}
						}
						
					}
					else
					{
						// Keine abstrakte Klasse oder abstrakte Klasse ohne
						// inherit fields
						if (isAbstract)
						{
							// An abstract class with field-inheriting children and no
							// non-inheriting ones is skipped for this pass, including the mapping
							// analysis below. If it does have non-inheriting children, it is still
							// skipped when transitiveFrim holds.
							List fc = (List)frimChildren.get(classNode.getFullClassName());
							List nfc = (List)nonFrimChildren.get(classNode.getFullClassName());
							// A size is never negative, so fcMatch is simply fc != null.
							boolean fcMatch = fc!=null && fc.size()>=0;
							boolean nfcMatch = nfc==null || nfc.size()==0;
							if (fcMatch && nfcMatch)
							{
								if (D.debugIBO_SCHEMAGEN)
								D.debug("IBO.SCHEMAGEN","class "+classNode.getFullClassName()+" will be ignored");
								continue;
							}
							else
							{
								// Die abstrakte Klassen verfügt über inherit fields
								// ihre eigentlichen Felder kommen woanders her
								if (transitiveFrim) continue;
							}
						}
						// Concrete classes, and abstract classes that were not skipped above, add
						// the field mappings whose key flag matches this pass.
						FieldMappingMetadata[] fmd = classNode.getResolvedFieldMappings();
						if (fmd!=null)
						{
							for(int i=0;i<fmd.length;i++)
							{
								if(fmd[i].isPrimaryKey()==primaryKey)
								{
									fieldMappingMetadataCache.addFieldMappingMetaData(fmd[i]);
								}
							}
						}
					}
					
					/*
					 * Normale Felder werden erst einmal aufgehoben
					 * und nachträglich analysiert
					 */
					mappingList = fieldMappingMetadataCache.getDirectMapping();
					// Mapping kinds are analysed in this fixed order, from direct and one-to-one
					// down to multi-source, and every list is read from the cache shared across
					// classes and passes.
					analyseFieldMappings(dbSchemaName,mappingList);
					mappingList = fieldMappingMetadataCache.getOneToOneMapping();
					analyseFieldMappings(dbSchemaName,mappingList);
					
					// one to many Felder:
					mappingList = fieldMappingMetadataCache.getOneToManyMapping();
					analyseFieldMappings(dbSchemaName,mappingList);
					
					// Code:
					mappingList = fieldMappingMetadataCache.getCodeMapping();
					analyseFieldMappings(dbSchemaName,mappingList);
					
					// Zählerfelder:
					mappingList = fieldMappingMetadataCache.getSerialMapping();
					analyseFieldMappings(dbSchemaName,mappingList);
					
					// many to many Felder
					mappingList = fieldMappingMetadataCache.getManyToManyMapping();
					analyseFieldMappings(dbSchemaName,mappingList);
					
					// virtual Felder:
					mappingList = fieldMappingMetadataCache.getVirtualMapping();
					analyseFieldMappings(dbSchemaName,mappingList);
					
					// Enum Felder:
					mappingList = fieldMappingMetadataCache.getEnumMapping();
					analyseFieldMappings(dbSchemaName,mappingList);
				
					// aggregated Felder:
					mappingList = fieldMappingMetadataCache.getAggregatedMapping();
					analyseFieldMappings(dbSchemaName,mappingList);
					
					// aggregated Collection Felder:
					mappingList = fieldMappingMetadataCache.getAggregatedCollectionMapping();
					analyseFieldMappings(dbSchemaName,mappingList);
					
					//analyse Multi source field mappings
					mappingList = fieldMappingMetadataCache.getMultiSrcFieldMapping();
					analyseFieldMappings(dbSchemaName,mappingList);
					
				}

			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
			// When debugging, the whole table structure is dumped after each class; a class
			// skipped by continue produces no dump.
			if (D.debugIBO_SCHEMAGEN)
				showMapContent(tccache.getTableStructure());
			if (D.debugIBO_SCHEMAGEN)
				D.debug("IBO.SCHEMAGEN", "analyzeTableStructur: analysesTableStructur after");
		}
	}
	
	/**
	 * Returns true only when the list is non-empty and every class in it has an ancestor above
	 * itself whose metadata inherits fields. Example: for children B and C, where only B's
	 * grandparent inherits fields, C stays in workClasses and the result is false. A metadata
	 * lookup failure propagates to the caller's catch, which then skips the whole class.
	 */
	private boolean transitiveFrimCheck(List nfc) throws MetadataException
	{
		if (nfc==null)return false;
		if (nfc.size()==0)return false;
		boolean ret;
		List workClasses = new ArrayList();
		if(nfc!=null)workClasses.addAll(nfc);
		Stack workStack = new Stack();
		if(nfc!=null)workStack.addAll(nfc);
		while (!workStack.isEmpty())
		{
			String testClassName = (String) workStack.pop();
			JDBCClassMappingMetadata testNode =
							(JDBCClassMappingMetadata) mp.getClassMappingMetadata(testClassName);
			boolean foundFrim = false;
			// hat diese Klassen keine Frims, so wird er nich entfernt und verhindert
			// die späetere Überbrückung dieser Klasse
			while (testNode!=null)
			{
				testNode = testNode.getSuperJDBCClassMappingMetadata();
				if (testNode!=null && testNode.isInheritFields())
				{
					foundFrim = true;
					break;
				}
			}
			if (foundFrim)
			{
				workClasses.remove(testClassName);
			}
		}
		ret = workClasses.size()==0;
		return ret;
	}
	
	/**
	 * Built on first use with the same table cache that this class fills, then reused for every
	 * later call.
	 */
	private FieldMappingMetadataAnalyzer getFieldMappingMetadataAnalyzer()
	{
		if (fma == null)
		{
			fma = new FieldMappingMetadataAnalyzer(cLoader, context, tccache);
		}
		return fma;
	}

	private InheritanceMetadataAnalyzer getInheritanceMetadataAnalyzer()
	{
		if (imd == null)
		{
			imd = new InheritanceMetadataAnalyzer(cLoader, context);
		}
		return imd;
	}

	private KeyFieldMetadataAnalyzer getKeyFieldMetadataAnalyzer()
	{
		if (kfa == null)
		{
			kfa = new KeyFieldMetadataAnalyzer(context);
		}
		return kfa;
	}
	
	private MultiTableKeyMetadataAnalyzer getMultiTableKeyMetadataAnalyzer()
	{
		if (mtk == null)
		{
			// Also receives tccache, the same table cache the other steps write to.
			mtk = new MultiTableKeyMetadataAnalyzer(context, tccache);
		}
		return mtk;
	}
	
	private ObjectIdGeneratorMetadataAnalyzer getObjectIdGeneratorMetadataAnalyzer()
	{
		if (oidMetadataAnalyzer == null)
		{
			// Receives reccache, which is the source behind getRecords and getRecordSchemas.
			oidMetadataAnalyzer = new ObjectIdGeneratorMetadataAnalyzer(context,reccache);
		}
		return oidMetadataAnalyzer;
	}

	private OptimisticLockMetadataAnalyzer getOptimisticLockMetadataAnalyzer()
	{
		if (opLock == null)
		{
			opLock = new OptimisticLockMetadataAnalyzer(cLoader, context, isStackTrace);
		}
		return opLock;
	}

	/**
	 * Returns the record map held by reccache; within this class, reccache is handed only to the
	 * object id generator analyzer.
	 */
	public Map getRecords()
	{
		return reccache.getRecordMap();
	}
	
	public Map getRecordSchemas()
	{
		return reccache.getSchemaMap();
	}
	
	/**
	 * Returns the table cache's schema map; analyseHiddenMappings registers each hidden mapping's
	 * table there through initSchemaMapping.
	 */
	public Map getSchemas()
	{
		return tccache.getSchemaMap();
	}

	/**
	 * Returns the cache's map from table name to a List of FieldDescription, as it stands after
	 * all steps of construction.
	 */
	public Map getTableStructure()
	{
		return tccache.getTableStructure();
	}
	private void init()
	{
		analyzeTableStructure();
	}

	/**
	 * For each multi-table key, a field in the destination table that has the source field's name
	 * and key status 4 is removed from the cache. Example: a key from T1.ID to T2.REF removes a
	 * status-4 field named ID from T2, if the cache finds one.
	 */
	private void removeRedundantPrimaryKeys(String schemaName,MultiTableKeyMetadata[] metadatas)
	{
		if (metadatas==null)return;
		for(int i=0;i<metadatas.length;i++)
		{
			MultiTableKeyMetadata metadata = metadatas[i];
			if (D.debugIBO_SCHEMAGEN)
				D.debug("IBO.SCHEMAGEN","checking "+metadata.getDBSourceTable()+" / "
														+metadata.getDBSourceField()+" / "
														+metadata.getDBDestinationTable()+" / "
														+metadata.getDBDestinationField());
			FieldDescription fd =
					tccache.getField(schemaName,metadata.getDBDestinationTable(),metadata.getDBSourceField(),4,"__UNDEFINED2a__");
			if (fd!=null)
			{
				tccache.removeField(metadata.getDBDestinationTable(),metadata.getDBSourceField());
			}
		}
	}
	
	private void showFieldDescription(FieldDescription fd)
	{
		if (D.debugIBO_SCHEMAGEN)
		{
			D.debug("IBO.SCHEMAGEN", "===============================================================");
			D.debug("IBO.SCHEMAGEN", fd.getTableName());
			D.debug("IBO.SCHEMAGEN", fd.getFieldName());
			D.debug("IBO.SCHEMAGEN", fd.getAttributeName());
			D.debug("IBO.SCHEMAGEN", "" + fd.getJdbcType());
			D.debug("IBO.SCHEMAGEN", fd.getJavaType());
			D.debug("IBO.SCHEMAGEN", fd.getDatabaseType());
			D.debug("IBO.SCHEMAGEN", "" + fd.getPrimaryKey());
			D.debug("IBO.SCHEMAGEN", "" + fd.getLength());
			D.debug("IBO.SCHEMAGEN", "" + fd.getPrecision());
			D.debug("IBO.SCHEMAGEN", "" + fd.getScale());
			D.debug("IBO.SCHEMAGEN", fd.getFormat());
			D.debug("IBO.SCHEMAGEN", "" + fd.isDefaultFetchGroup());
			D.debug("IBO.SCHEMAGEN", "" + fd.isEmbedded());
			D.debug("IBO.SCHEMAGEN", "" + fd.isValid());
			D.debug("IBO.SCHEMAGEN", fd.getAdvanceNotice());
		}
	}

	/**
	 * Expects every value to be a List of FieldDescription; it is called only when debugging is
	 * enabled.
	 */
	private void showMapContent(Map fts)
	{
		Iterator iter = fts.keySet().iterator();
		while (iter.hasNext())
		{
			String tableName = (String) iter.next();
			List fieldList = (List) fts.get(tableName);
			for (int i = 0; i < fieldList.size(); i++)
			{
				FieldDescription fd = (FieldDescription) fieldList.get(i);
				showFieldDescription(fd);
			}
		}
	}

	/**
	 * Builds a new list with the base classes (those without a persistence-capable superclass)
	 * first, followed by the rest, and stores it in pcClassList; the argument list is not changed.
	 * Duplicates are dropped, and a class whose metadata lookup throws is left out.
	 */
	private void sortPCClassList(List pcl)
	{
		if (D.debugIBO_SCHEMAGEN)
			D.debug("IBO.SCHEMAGEN", "TableStructureAnalyzer: sortPCClassList " + pcl);
		// Die zu erstellenden PC Klassen sollen der Abhaengigkeitsreihenfolge nach
		// geordnet werden.
		List sortedPCClassList = new ArrayList();
		for (int i = 0; i < pcl.size(); i++)
		{
			try
			{
				String pcClass = (String) pcl.get(i);
				ClassMappingMetadata cmm = mp.getClassMappingMetadata(pcClass);
				String superClass = cmm.getPersistenceCapableSuperclass();
				if (superClass == null)
				{
					if (!sortedPCClassList.contains(pcClass))
					{
						sortedPCClassList.add(pcClass);
					}
					
					if (D.debugIBO_SCHEMAGEN)
						D.debug("IBO.SCHEMAGEN", "found base class:" + pcClass);
				}
			}catch(Exception ex) {ex.printStackTrace();}							
		}

		boolean hasChanged = true;
		// solange gehen die Klassen einzeln durch und ordnen sie der
		// Vererbungshierachrie nach...
		while (pcl.size() != sortedPCClassList.size() && hasChanged)
		{
			hasChanged = false;
			for (int i = 0; i < pcl.size(); i++)
			{
				try
				{
					String pcClass = (String) pcl.get(i);
					ClassMappingMetadata cmm = mp.getClassMappingMetadata(pcClass);
					String superClass = cmm.getPersistenceCapableSuperclass();
					if (superClass != null)
					{
						if (sortedPCClassList.contains(superClass))
						{
							if (!sortedPCClassList.contains(pcClass))
							{
								sortedPCClassList.add(pcClass);
								hasChanged = true;
							}
						} else
						{
							if (!sortedPCClassList.contains(pcClass))
							{
								sortedPCClassList.add(pcClass);
								hasChanged = true;
							}
						}
					}
				}catch(Exception ex) {ex.printStackTrace();}							
			}
		}
		pcClassList = sortedPCClassList;

		for (int i = 0; i < pcClassList.size(); i++)
		{
			if (D.debugIBO_SCHEMAGEN)
				D.debug("IBO.SCHEMAGEN", "sortPCClassList: PC Class: " + (String) pcClassList.get(i));
		}

	}
	
	/**
	 * Hidden mappings
	 */
	private void analyseHiddenMappings(String schemaName,HiddenMappingMetadata[] hmMetadata ,boolean isAbstract,boolean pk)
	{
		if (hmMetadata == null)
			return;
		Map fts = new HashMap();
		for (int i = 0; i < hmMetadata.length; i++)
		{
			// The key pass keeps only INT_PK items and the other pass keeps all the rest, so each
			// hidden mapping is handled in exactly one pass.
			HiddenMappingMetadata item = hmMetadata[i];
			// intention 3: key field
			if (pk && item.getIntention()!=HiddenMappingMetadata.INT_PK)
			{
				continue;
			}
			else if (!pk && item.getIntention()==HiddenMappingMetadata.INT_PK)
			{
				continue;
			}
			List fieldList;
			fieldList = (List)fts.get(item.getDBTableName());
			if (fieldList==null)fieldList = new ArrayList();
			SQLTypeMetadata sqlTypeMetadata = item.getSQLType();
			// Hidden columns are described with Java type Integer plus the SQL type's JDBC value,
			// length, precision and scale. The key status is 2 for INT_PK and 1 otherwise, and
			// allowNull and cascadeDelete start as null.
			FieldDescription fd =
				new FieldDescription(
					schemaName,
					item.getDBTableName(),
					item.getDBFieldName(),
					getPrimaryKeyStatus(item.getIntention()==HiddenMappingMetadata.INT_PK),
					item.getMappingName(),
					Integer.class.getName(),
					sqlTypeMetadata.getType().getValue(),
					sqlTypeMetadata.getLength(),
					sqlTypeMetadata.getPrecision(),
					sqlTypeMetadata.getScale());
			fd.setTableName(item.getDBTableName());
			fd.setFormat(sqlTypeMetadata.getFormat());
			fd.setAllowNull(null);
			fd.setCascadeDelete(null);
			// The intention chooses an analyzer that completes fd from the item's data, and the
			// cast requires data of the matching metadata type. Items with any other intention
			// keep fd as built.
			switch (item.getIntention())
			{
				case HiddenMappingMetadata.INT_INHERITANCE :
					getInheritanceMetadataAnalyzer().analyseMetadata(fd, (InheritanceMetadata) item.getData());
					break;
				case HiddenMappingMetadata.INT_OPTIMISTIC_LOCK :
					getOptimisticLockMetadataAnalyzer().analyseMetadata(fd, (OptimisticLockMetadata) item.getData());
					break;
				case HiddenMappingMetadata.INT_PK :
					getKeyFieldMetadataAnalyzer().analyseMetadata(fd, (KeyFieldMetadata) item.getData());
					break;
				default :
			}
			// Abstract classes contribute only key columns, so in the non-key pass they add
			// nothing.
			if (isAbstract)
			{
				if (item.getIntention()==HiddenMappingMetadata.INT_PK)
				{
					fieldList.add(fd);
				}
			}
			else
				fieldList.add(fd);
			// An empty list is not stored, but initSchemaMapping still registers the table's
			// schema for every item that passed the filter.
			if (fieldList.size()>0)
			{
				fts.put(item.getDBTableName(),fieldList);
				
			}
			tccache.initSchemaMapping(item.getDBTableName(),schemaName);
		}
		// All tables collected from this class's hidden mappings are merged into the cache in one
		// call.
		tccache.addFields(fts);
	}

	/**
	 * Returns 2 for a key column and 1 for an ordinary one; removeRedundantPkFields additionally
	 * treats 0 and 4 as key candidates.
	 */
	private int getPrimaryKeyStatus(boolean isPk)
	{
		if (isPk)
			return 2;
		else
			return 1;
	}
	/**
	 * For each table, fields with status 2 count as keys, and fields with status 0 or 4 count as
	 * candidates, with 0 first rewritten to 4. If a table has no status-2 field, all its
	 * candidates become 2; otherwise the candidates are removed from the table's list. Example:
	 * A(2), B(4), C(1) leaves A and C, while B(4), D(0) becomes B(2), D(2). Fields with status 1
	 * are never changed.
	 */
	private void removeRedundantPkFields()
	{
		Map tscache = tccache.getTableStructure();
		for (Iterator iter = tscache.keySet().iterator(); iter.hasNext();)
		{
			Object key = iter.next();
			Object value = tscache.get(key);
			List fields = (List)value;
			List pkfieldsAll = new ArrayList();
			List pkfields1 = new ArrayList();
			List pkfields3 = new ArrayList();
			for (Iterator innerIter = fields.iterator(); innerIter.hasNext();)
			{
				FieldDescription fd = (FieldDescription)innerIter.next();
				if (fd.getPrimaryKey()==2)
				{
					pkfieldsAll.add(fd);
					pkfields1.add(fd);
				}
				else if (fd.getPrimaryKey()==0)
				{
					fd.setPrimaryKey(4);
					pkfieldsAll.add(fd);
					pkfields3.add(fd);
				}
				else if (fd.getPrimaryKey()==4)
				{
					pkfieldsAll.add(fd);
					pkfields3.add(fd);
				}
			}
			if (pkfields1.size()==0)
			{
				for (Iterator candidateIter = pkfields3.iterator(); candidateIter.hasNext();)
				{
					FieldDescription fd = 
										(FieldDescription)candidateIter.next();
					fd.setPrimaryKey(2);
				}
			}
			else
			{
				for (Iterator candidateIter = pkfields3.iterator(); candidateIter.hasNext();)
				{
					FieldDescription fd = (FieldDescription)candidateIter.next();
					fields.remove(fd);
				}
			}
		}
	}
	
	/**
	 * Builds a new FieldDescription for newTable from fd's default schema and values, without
	 * cloning; the key status is copied unchanged and the caller then adjusts it. The multi-table
	 * key set is cast to HashSet, so any other Set type throws ClassCastException, which the
	 * caller prints before skipping that field.
	 */
	private FieldDescription copyFieldData(String newTable,FieldDescription fd)
	{
		FieldDescription fdTemp = new FieldDescription (fd.getDefaultSchemaName(),newTable,fd.getFieldName(),
				fd.getPrimaryKey(),fd.getAttributeName(),fd.getJavaType(),
				fd.getJdbcType(),fd.getLength(),fd.getPrecision(),fd.getScale());
		fdTemp.setDatabaseType(fd.getDatabaseType());
		fdTemp.setValid(fd.isValid());
		fdTemp.setAdvanceNotice(fd.getAdvanceNotice());
		fdTemp.setFormat(fd.getFormat());
		fdTemp.setAllowNull(fd.getAllowNull());
		fdTemp.setCascadeDelete(fd.getCascadeDelete());
		fdTemp.setEmbedded(fd.isEmbedded());
		fdTemp.setDefaultFetchGroup(fd.isDefaultFetchGroup());
		fdTemp.setLiteralPrefix(fd.getLiteralPrefix());
		fdTemp.setLiteralSuffix(fd.getLiteralSuffix());
		fdTemp.setMultiTableKeys((HashSet) fd.getMultiTableKeys());
		fdTemp.setTableName(newTable);
		
		return fdTemp;
	}
}
