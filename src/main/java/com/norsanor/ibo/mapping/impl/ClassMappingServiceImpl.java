/*
 * Holds the object-relational mapping for one persistence-capable class: field mappings split by
 * field number into those of this class and those of its superclasses, plus default table, lock,
 * inheritance, key generator and object id settings. init supplies the mapping and configuration
 * services first; setters and addMapping then fill the object, case-correcting table and column
 * names with the configuration's statement correction policy as they arrive. Lookups by field
 * number, attribute name, database column or mapping kind are built lazily and kept in fields.
 * Many settings fall back to the superclass's ClassMappingService, obtained from the mapping
 * service, when unset here. Class-set queries such as subclasses and candidate classes scan the
 * registered classes and are cached until refresh.
 */
package com.norsanor.ibo.mapping.impl;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.DatastoreOID;
import com.norsanor.ibo.core.Int2ObjectMap;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.DatastoreMapping;
import com.norsanor.ibo.mapping.DirectReferenceMapping;
import com.norsanor.ibo.mapping.HiddenField;
import com.norsanor.ibo.mapping.LockDescriptor;
import com.norsanor.ibo.mapping.LockProvider;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.ReferenceMapping;
import com.norsanor.ibo.mapping.jdbc.InheritanceClassProvider;
import com.norsanor.ibo.mapping.jdbc.InheritanceDescriptor;
import com.norsanor.ibo.mapping.jdbc.impl.HiddenMapping;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;
import com.norsanor.ibo.mapping.jdbc.impl.MultiTableKeyDescriptor;
import com.norsanor.ibo.metadata.jdo.VendorExtension;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.jdo.spi.JDOImplHelper;

/**
 * This class manages mapping infromation.
 * <p>
 * Note: do never synchronize this class because performance problems or 
 * deadlocks my come in. Use synchronized(this) in necessary methods.
 */
public class ClassMappingServiceImpl implements ClassMappingService {

  private static final boolean HAZARD_NO_CANDIDATECLASSES = false;

  /**
   * Applies a case policy to a table or column name: policy 1 lowercases, 2 uppercases, and other
   * values return the input unchanged. Callers pass cs.getStatementCorrectionPolicy(), so stored
   * names and later lookup names are corrected the same way and can be compared with equals. The
   * input must be non-null, which every caller checks first.
   */
  private static String correctCase(String input, int correctionPolicy) {
    if (correctionPolicy == 1) {
      return input.toLowerCase();
    } else if (correctionPolicy == 2) {
      return input.toUpperCase();
    } else {
      return input;
    }
  }

  /**
   * Array of entity classes that share the same database table that the current class.
   * Should be readonly after init time
   */
  private Class[] classesInDefaultTable = null;

  /**
   * Cached sub classes, indexed by the include flags.
   * 
   * [0]=sub classes(excludeBaseClass=true excludeAbstractClasses=true)
   * [1]=sub classes(excludeBaseClass=false excludeAbstractClasses=true)
   * [2]=sub classes(excludeBaseClass=true excludeAbstractClasses=false)
   * [3]=sub classes(excludeBaseClass=false excludeAbstractClasses=false)
   */
  private Class[][] subClasses = new Class[4][];

  /**
   * Lazily built result of getCandidateClasses(); null until the first call and reset by refresh.
   */
  private Class[] candidateClasses = null;

  /**
   * Holds the candidatesNotExclude result of getCandidateClasses(boolean); reset by refresh.
   */
  private Class[] candidateClassesWithTransitiveFrim = null;

  /**
   * Configuration supplied by init. Its statement correction policy drives name case correction,
   * so init must run before addMapping and before the setters that correct names.
   */
  private ConfigurationService cs;

  /**
   * When null, getDataSourceName returns the fixed default name instead.
   */
  private String dataSourceName;

  /**
   * Case-corrected table name from setDefaultTable; used for unqualified column lookups and to
   * find classes sharing a table.
   */
  private String defaultTable;

  /**
   * Datastore service provider class.
   */
  private Class dsServiceProvider;

  /**
   * Datastore service provider properties.
   */
  private Properties dsServiceProviderProperties;

  /**
   * Descriptor set on this class itself; when null, getInheritanceDescriptor asks the superclass.
   */
  private InheritanceDescriptor inhDescriptor;

  /**
   * Read by other classes' candidate-class searches and by getLockDescriptor, which moves the lock
   * column into this class's default table when it is set.
   */
  private boolean inheritFields;

  /**
   * Hidden type-info mapping built on demand by getInheritanceTypeMapping; stays null while no
   * inheritance descriptor can be resolved.
   */
  private AbstractHiddenMapping inheritanceTypeMapping;

  /**
   * Mappings with a field number below this value are stored as super class mappings.
   */
  private int inheritedFieldCount = 0;

  /**
   * Key generator set here, or copied from the superclass by getKeyGenerator once found there.
   */
  private ClassMappingService.KeyGeneratorDescriptor keyGenerator;

  /**
   * Lock descriptor set directly, or the per-table copy stored by getLockDescriptor.
   */
  private LockDescriptor lockDescriptor;

  /**
   * Hidden lock mapping with field number HiddenField.LOCK, built on demand by getLockMapping0.
   */
  private AbstractHiddenMapping lockMapping;

  /**
   * Registry used to reach other classes' ClassMappingService instances; set by init.
   */
  private MappingService mappingService;

  /**
   * Multi-table key descriptors in insertion order; the list is created on the first add, so null
   * means none were added.
   */
  private List mtKeyDescriptors;

  /**
   * Field number to mapping cache filled by getMappingForFieldNumber and emptied by
   * clearLocalCache.
   */
  private Int2ObjectMap fieldNumberToMappingCache = new Int2ObjectMap();

  /**
   * Attribute name to mapping cache that also records failed searches as null values. The map is
   * replaced by a copy on each write rather than modified in place.
   */
  private Map mappingForAttributeCache = new HashMap();

  /**
   * Same scheme as the attribute cache, keyed by table name and column name joined with a dot.
   */
  private Map mappingForDatabaseFieldCache = new HashMap();

  /**
   * The persistence capable class.
   */
  private Class pcc;

  /**
   * PersistenceCapableSuperClass
   */
  private Class persistenceCapableSuperClass;

  /**
   * Primary key mappings from both mapping maps, built under synchronized(this) by
   * getMappingsForPrimaryKey and cleared by clearLocalCache.
   */
  private DatastoreMapping[] primaryKeyCache;

  // field number and mapping instance.
  private Map fieldMappings = new HashMap();

  // field number and mapping instance.
  private Map superFieldMappings = new HashMap();

  /**
   * Set of managed primary key field numbers; volatile so the double-checked build in
   * getPrimaryKeyFields hands a fully filled set to readers outside the lock.
   */
  private volatile HashSet primaryKeyFields;

  private Class objectIdClass;

  /**
   * Selects how newObjectIdInstance builds ids: 1 goes through JDOImplHelper for pcc, 2 builds a
   * DatastoreOID for the base class, and other values throw IBO#2019.
   */
  private int objectIdType;

  private VendorExtension[] userExtensions;

  /**
   * Cached getMappings(false) result; reset by addMapping.
   */
  private Mapping[] mappingsCache = null;

  /**
   * Cached getMappings(true) result; reset by addMapping.
   */
  private Mapping[] mappingsIncludingSuperClassCache = null;

  /**
   * Default fetch group mappings from both maps, built on the first call to
   * getMappingsForDefaultFetchGroup.
   */
  private Mapping[] mappingsForDfGCache = null;

  /**
   * Key mappings plus this class's default fetch group mappings; built together with the next
   * field.
   */
  private Mapping[] mappingsForDfgAndPkCache = null;

  /**
   * The previous array extended with the default fetch group mappings of superclass fields.
   */
  private Mapping[] mappingsForDfgAndPkIncludingSuperclassCache = null;

  /**
   * Mapping subsets by type, each built from both maps on its getter's first call.
   */
  private Mapping[] referenceMappingsCache = null;
  private Mapping[] directReferenceMappingsCache = null;
  private Mapping[] collectionMappingsCache = null;

  /**
   * Adds a mapping definition (fieldNumber <-> mapping)
   * 
   * @param mapping the mapping definition.
   */
  public void addMapping(Mapping mapping) {
    // setPersistenceCapableClass must run first; without a class the mapping is rejected with
    // IBO#0024 before any state changes.
    Class _pcc = getPersistenceCapableClass();
    if (_pcc == null) {
      throw (ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0024]", null));
    }

    // Lookups cached against the old mapping set would miss the new mapping, so they are dropped
    // before it is stored; this happens even for a null mapping.
    clearLocalCache();
    if (mapping instanceof JDBCFieldMapping) {
      JDBCFieldMapping _mapping = (JDBCFieldMapping) mapping;
      // Column and table names are corrected here so they match names corrected the same way in
      // setDefaultTable and the descriptor setters; with SCP_NONE they are stored as given.
      if (cs.getStatementCorrectionPolicy() != ConfigurationService.SCP_NONE) {
        String _tableFieldName = _mapping.getTableFieldName();
        if (_tableFieldName != null) {
          if (cs.getStatementCorrectionPolicy() == ConfigurationService.SCP_LOWERCASE) {
            _tableFieldName = _tableFieldName.toLowerCase();
          } else if (cs.getStatementCorrectionPolicy() == ConfigurationService.SCP_UPPERCASE) {
            _tableFieldName = _tableFieldName.toUpperCase();
          }
          _mapping.setTableFieldName(_tableFieldName);
        }
        String _tableName = _mapping.getTableName();
        if (_tableName != null) {
          if (cs.getStatementCorrectionPolicy() == ConfigurationService.SCP_LOWERCASE) {
            _tableName = _tableName.toLowerCase();
          } else if (cs.getStatementCorrectionPolicy() == ConfigurationService.SCP_UPPERCASE) {
            _tableName = _tableName.toUpperCase();

          }
          _mapping.setTableName(_tableName);
        }
      }
    }
    if (D.debugIBO_MAPPING) {
      if (mapping != null) {
        D.debug("IBO.MAPPING", "" + this + ": class=" + _pcc.getName() + "; field="
            + mapping.getFieldName() + "; jdoNumber=" + mapping.getFieldNumber());
      } else {
        D.debug("IBO.MAPPING", "" + this + ":addMapping(): class=" + _pcc.getName()
            + "; unknown mapping");
      }
    }
    // A null mapping changes nothing beyond the cache clearing above.
    if (mapping != null) {
      // just add the mapping to the list.
      boolean thisClass = mapping.getFieldNumber() >= getInheritedFieldCount();
      if (thisClass) {
        fieldMappings.put(mapping.getFieldNumberAsInteger(), mapping);
      } else {
        superFieldMappings.put(mapping.getFieldNumberAsInteger(), mapping);
      }
      // clearLocalCache does not touch the getMappings arrays, so they are reset here.
      mappingsCache = null;
      mappingsIncludingSuperClassCache = null;
    }
  }

  /**
   * Case-corrects the descriptor's four table and column names in place before storing it, so they
   * compare with equals against the corrected names getMultiTableKeyDescriptors builds. A null
   * descriptor skips the correction and is appended as is.
   */
  public void addMultiTableKeyDescriptor(MultiTableKeyDescriptor mtKeyDescriptor) {
    if (mtKeyDescriptors == null) {
      mtKeyDescriptors = new ArrayList();
    }
    if (mtKeyDescriptor != null) {
      int correction = cs.getStatementCorrectionPolicy();
      String input = mtKeyDescriptor.getDstFieldName();
      if (input != null) {
        mtKeyDescriptor.setDstFieldName(correctCase(input, correction));
      }
      input = mtKeyDescriptor.getDstTableName();
      if (input != null) {
        mtKeyDescriptor.setDstTableName(correctCase(input, correction));
      }
      input = mtKeyDescriptor.getSrcFieldName();
      if (input != null) {
        mtKeyDescriptor.setSrcFieldName(correctCase(input, correction));
      }
      input = mtKeyDescriptor.getSrcTableName();
      if (input != null) {
        mtKeyDescriptor.setSrcTableName(correctCase(input, correction));
      }
    }  
    mtKeyDescriptors.add(mtKeyDescriptor);
  }

  /**
   * Emits a debug warning when the list is null or empty; it never throws and never changes the
   * list.
   */
  private void checkEmptyCandiateClasses(List candidates) {
    boolean check = true;
    if (candidates == null) {
      check = false;
    } else if (candidates.size() == 0) {
      check = false;
    }
    if (!check && D.debugIBO_MAPPING) {
      D.warn("IBO.MAPPING", "" + this
          + ": unexpected: no candidate classes found. Please make sure that all relevant"
          + " classes are registed on the PersistenceManager.");
    }
  }

  /**
   * Empties the lookup caches that depend on the set of stored mappings; the two getMappings
   * arrays are reset in addMapping itself.
   */
  private void clearLocalCache() {
    primaryKeyCache = null;
    fieldNumberToMappingCache.clear();
    mappingForAttributeCache.clear();
    mappingForDatabaseFieldCache.clear();
  }

  /**
   * Copies this class's mappings, then, when requested, the superclass-field mappings, without
   * filtering by field number, so hidden mappings are included. Order within each part follows
   * HashMap iteration.
   */
  private Mapping[] getAllMappings(boolean includeSuperClass) {
    List al = new ArrayList();
    Iterator iter = fieldMappings.values().iterator();
    while (iter.hasNext()) {
      Mapping am = (Mapping) iter.next();
      al.add(am);
    }
    if (includeSuperClass) {
      iter = superFieldMappings.values().iterator();
      while (iter.hasNext()) {
        Mapping am = (Mapping) iter.next();
        al.add(am);
      }
    }
    return (Mapping[]) al.toArray(new Mapping[0]);
  }

  /**
   * Returns the base-class of this class.
   * 
   * The base-class is the class without a superclass except javax.jdo.spi.PersistenceCapable.
   * 
   * @return the base class of this class.
   */
  public Class getBaseClass() {
    // Recurses through the superclass's own ClassMappingService until a class with no
    // persistence-capable superclass is reached, and that class is the result. Example: for C
    // extends B extends A, C asks B, B asks A, and A returns itself.
    Class found = getPersistenceCapableClass();
    Class sc = getPersistenceCapableSuperClass();
    if (sc != null) {
      return mappingService.getClassMapping(sc).getBaseClass();
    } else {
      return found;
    }
  }

  /**
   * Scans the registered classes' mappings and keeps those whose default table equals this one,
   * including this class when it is registered; defaultTable must be set, since equals is called
   * on it. The result is read once into a local, so a concurrent refresh cannot turn this call's
   * return value into null.
   */
  public Class[] getClassesInDefaultTable() {
    Class[] result = classesInDefaultTable;
    if (result == null) {
      List ret = new ArrayList();
      Class regClasses[] = mappingService.getRegisteredClasses();
      if (regClasses != null) {
        for (int i = 0; i < regClasses.length; i++) {
          ClassMappingService workCms = mappingService.getClassMapping(regClasses[i]);
          if (defaultTable.equals(workCms.getDefaultTable())) {
            ret.add(workCms.getPersistenceCapableClass());
          }
        }
      }
      result = (Class[]) ret.toArray(new Class[ret.size()]);
      classesInDefaultTable = result;
    }
    return result;
  }

  public Class[] getSubClasses(boolean includeBaseClass, boolean includeAbstractClasses) {
    // The two flags pick one of four cache slots: includeBaseClass adds 1 and
    // includeAbstractClasses adds 2. Example: (true, false) uses slot 1 and (false, true) uses
    // slot 2.
    int index = (includeBaseClass ? 1 : 0) + (includeAbstractClasses ? 2 : 0);
    Class[] result = subClasses[index];
    if (result == null) {
      Class registeredClasses[] = mappingService.getRegisteredClasses();
      List classes = new ArrayList();
      for (int i = 0; i < registeredClasses.length; i++) {
        // check if superclass
        if (pcc.isAssignableFrom(registeredClasses[i])) {
          if ((includeBaseClass || (!registeredClasses[i].equals(pcc)))
              && (includeAbstractClasses || (!Modifier.isAbstract(registeredClasses[i]
                  .getModifiers())))) {
            classes.add(registeredClasses[i]);
          }
        }
      }
      result = (Class[]) classes.toArray(new Class[classes.size()]);
      subClasses[index] = result;
    }

    return result;
  }

  /**
   * Maps each concrete registered subclass, pcc included when concrete, to the nearest class at or
   * above it that is pcc or inherits fields, and returns the distinct results. Example: with pcc
   * A, B extends A not inheriting fields and C extends B inheriting fields, B walks up to A while
   * C stays C, giving A and C.
   */
  public Class[] getCandidateClasses() {

    Class[] result = candidateClasses;
    if (result == null) {

      if (D.debugIBO_MAPPING) {
        D.debug("IBO.MAPPING", "creating cache for candidate classes, base class="
            + pcc.getName());
      }
      /* Retrieving one colletion of candidate classes */
      Class[] subClasses = getSubClasses(true, false);
      Set candidates2 = new HashSet();
      for (int i = 0; i < subClasses.length; i++) {
        Class currentClass = subClasses[i];
        // walk up to the first class that inherits fields, or to the base class
        while (!pcc.equals(currentClass)
            && !mappingService.getClassMapping(currentClass).isInheritFields()) {
          currentClass = mappingService.getClassMapping(currentClass)
              .getPersistenceCapableSuperClass();
        }
        candidates2.add(currentClass);
      }
      if (D.debugIBO_MAPPING) {
        D.debug("IBO.MAPPING", "candidate classes are: " + candidates2);
      }
      // The HashSet removes duplicates when several subclasses resolve to the same class; the
      // array order is not defined.
      result = (Class[]) candidates2.toArray(new Class[candidates2.size()]);
      candidateClasses = result;
    }
    return result;
  }

  /**
   * Builds two lists in one pass and returns one of them: candidatesExclude when
   * excludeTransitiveFrim is true, otherwise candidatesNotExclude, which is also stored in
   * candidateClassesWithTransitiveFrim. The excluding list is rebuilt on every call with true.
   */
  public Class[] getCandidateClasses(boolean excludeTransitiveFrim) {

    Class[] result = null;

    if (candidateClassesWithTransitiveFrim == null && !excludeTransitiveFrim) {
      result = candidateClassesWithTransitiveFrim;
    }

    if (result == null) {

      List candidatesExclude = null;
      List candidatesNotExclude = null;

      if (D.debugIBO_MAPPING) {
        D.debug("IBO.MAPPING", "creating cache for candidate classes, base class="
            + pcc.getName() + "; ignoreReflexiveFrim=" + excludeTransitiveFrim);
      }

      candidatesExclude = new ArrayList();
      candidatesNotExclude = new ArrayList();

      // For an abstract pcc the candidates are the concrete registered subclasses; pcc itself is
      // dropped by the abstract test.
      if (Modifier.isAbstract(pcc.getModifiers())) {
        Class[] classes = mappingService.getRegisteredClasses();
        if (classes != null) {
          for (int i = 0; i < classes.length; i++) {
            Class candidate = classes[i];
            if (pcc.isAssignableFrom(candidate)) {
              if (!Modifier.isAbstract(candidate.getModifiers())) {
                // Every concrete registered subclass goes into the non-excluding list; the
                // excluding list applies the field inheritance rule below.
                candidatesNotExclude.add(candidate);
                ClassMappingService cms = mappingService.getClassMapping(candidate);
                // A subclass that inherits fields is added to the excluding list directly; one
                // that does not is added only when no class between it and pcc inherits fields.
                if (!cms.isInheritFields()) {
                  boolean add1 = true;
                  Class testClass = candidate;
                  // Walks Java superclasses up to pcc or the top of the hierarchy; an intermediate
                  // class whose mapping inherits fields rejects the candidate. Example: abstract
                  // pcc A, B extends A inheriting fields, C extends B not inheriting: C's walk
                  // meets B, so C is kept out of candidatesExclude but stays in
                  // candidatesNotExclude.
                  while (true) {
                    Class superClass = testClass.getSuperclass();
                    if (superClass == null || superClass.equals(pcc)) {
                      break;
                    } else {
                      ClassMappingService workCms = mappingService
                          .getClassMapping(superClass);
                      if (workCms.isInheritFields()) {
                        add1 = false;
                        break;
                      } else {
                        testClass = superClass;
                      }
                    }
                  }
                  if (add1) {
                    candidatesExclude.add(candidate);
                  }
                } else {
                  candidatesExclude.add(candidate);
                }
              }
            }
          }
        }
      } else {
        // For a concrete pcc, pcc heads both lists, followed by the concrete registered subclasses
        // whose mappings inherit fields; subclasses that do not inherit fields are not added.
        candidatesExclude.add(pcc);
        candidatesNotExclude.add(pcc);

        Class[] classes = mappingService.getRegisteredClasses();
        if (classes != null) {
          for (int i = 0; i < classes.length; i++) {
            Class candidate = classes[i];
            if (pcc.isAssignableFrom(candidate)) {
              if (!Modifier.isAbstract(candidate.getModifiers())) {
                ClassMappingService cms = mappingService.getClassMapping(candidate);
                if (cms.isInheritFields() && !candidate.equals(pcc)) {
                  candidatesExclude.add(candidate);
                  candidatesNotExclude.add(candidate);
                }
              }
            }

          }
        }
      }

      checkEmptyCandiateClasses(candidatesExclude);
      checkEmptyCandiateClasses(candidatesNotExclude);

      // sort super classes before their sub classes.
      Collections.sort(candidatesNotExclude, new Comparator() {
        public int compare(Object o1, Object o2) {

          Class _c1 = (Class) o1;
          Class _c2 = (Class) o2;
          if (_c1.equals(_c2)) {
            return 0;
          } else if (_c1.isAssignableFrom(_c2)) {
            return -1;
          } else {
            return 1;
          }
        }
      });

      if (D.debugIBO_MAPPING) {
        D.debug("IBO.MAPPING", "candidate classes (excludeTransitiveFrim=true) are: "
            + candidatesExclude);
        D.debug("IBO.MAPPING", "candidate classes (excludeTransitiveFrim=false) are: "
            + candidatesNotExclude);
      }
      // The cache field is written only for the non-excluding list.
      if (excludeTransitiveFrim) {
        result = (Class[]) candidatesExclude.toArray(new Class[0]);
      } else {
        candidateClassesWithTransitiveFrim = result = (Class[]) candidatesNotExclude
            .toArray(new Class[0]);
      }
    }
    return result;
  }

  public String getDataSourceName() {
    // An unset data source name falls back to a fixed default name.
    if (dataSourceName == null) {
      return "jdbc/SJDO_DEFAULT";
    } else {
      return dataSourceName;
    }
  }

  /**
   * Returns the Datastore service provider class.
   * 
   * @return the Datastore service provider class.
   */
  public Class getDataStoreServiceProvider() {
    // Falls back to the configuration's default provider when none was set for this class.
    if (dsServiceProvider != null) {
      return dsServiceProvider;
    } else {
      return cs.getDefaultDataStoreServiceProvider();
    }
  }

  /**
   * Returns the Datastore service provider properties.
   * 
   * @return the Datastore service provider properties.
   */
  public Properties getDataStoreServiceProviderProperties() {
    return dsServiceProviderProperties;
  }

  /**
   * Returns the default table for this instace mapping.
   * 
   * @return the default table for this instace mapping.
   * 
   * @see #setDefaultTable(String)
   */
  public String getDefaultTable() {
    return defaultTable;
  }

  /**
   * Collects this class's foreign-key descriptors whose source table equals srcTable, then appends
   * the superclass's recursively, so local ones come first. srcTable is compared as given, without
   * the case correction getMultiTableKeyDescriptors applies.
   */
  public MultiTableKeyDescriptor[] getForeignKeyMultiTableKeyDescriptors(String srcTable) {
    List tmpList = new ArrayList();

    if (mtKeyDescriptors != null) {
      for (int i = 0; i < mtKeyDescriptors.size(); i++) {
        MultiTableKeyDescriptor mtKD = (MultiTableKeyDescriptor) mtKeyDescriptors.get(i);
        if (mtKD.getSrcTableName().equals(srcTable) && mtKD.isForeignKey()) {
          tmpList.add(mtKD);
        }
      }
    }
    if (persistenceCapableSuperClass != null) {
      MultiTableKeyDescriptor[] mtk = mappingService.getClassMapping(
          persistenceCapableSuperClass).getForeignKeyMultiTableKeyDescriptors(srcTable);
      tmpList.addAll(Arrays.asList(mtk));
    }

    return (MultiTableKeyDescriptor[]) tmpList.toArray(new MultiTableKeyDescriptor[0]);
  }

  /**
   * Returns an array of mapping objects for hidden fields.
   * 
   * @param includeObjectIdFields whether hidden object id field mappings are included.
   * @return an array of mapping objects for hidden fields.
   */
  public Mapping[] getHiddenFields(boolean includeObjectIdFields) {
    List al = new ArrayList();

    // The result lists the lock mapping, then the inheritance type mapping, then object id
    // mappings; the first two may be resolved from a superclass.
    Mapping _lockMapping = getLockMapping();
    if (_lockMapping != null) {
      al.add(_lockMapping);
    }

    Mapping inhMapping = getInheritanceTypeMapping();
    if (inhMapping != null) {
      al.add(inhMapping);
    }

    if (includeObjectIdFields) {
      Mapping[] mapList = getAllMappings(true);
      for (int i = 0; i < mapList.length; i++) {
        // Object id mappings are recognised by negative field numbers greater than
        // HiddenField.MANAGED, the same range getMappings(true) admits for negative numbers.
        if ((mapList[i].getFieldNumber() < 0) && (mapList[i].getFieldNumber() > HiddenField.MANAGED)) {
          al.add(mapList[i]);
        }
      }
    }

    return (Mapping[]) al.toArray(new Mapping[0]);
  }

  public InheritanceDescriptor getInheritanceDescriptor() {
    // The first class up the superclass chain that has its own descriptor supplies it.
    if (inhDescriptor == null && persistenceCapableSuperClass != null) {
      return mappingService.getClassMapping(persistenceCapableSuperClass)
          .getInheritanceDescriptor();
    } else {
      return inhDescriptor;
    }
  }

  public Mapping getInheritanceTypeMapping() {

    // Built once from the nearest inheritance descriptor, with the Java and SQL column types taken
    // from its class provider and this class as container, so a subclass using a superclass's
    // descriptor still gets a mapping bound to its own class.
    if (inheritanceTypeMapping == null) {
      InheritanceDescriptor ihd = getInheritanceDescriptor();
      if (ihd != null) {
        InheritanceClassProvider ihp = ihd.getInheritanceClassProvider();
        HiddenMapping ihtm = new HiddenMapping();
        ihtm.setFieldNumber(HiddenField.TYPE_INFO);
        ihtm.setUserFieldType(ihp.getJavaType());
        ihtm.setTableSQLType(ihp.getSQLType());
        ihtm.setTableFieldName(ihd.getFieldName());
        ihtm.setTableName(ihd.getTableName());
        if (D.debugIBO_MAPPING_JDBC) {
          D.debug("IBO.MAPPING", "" + this + ": setting container class: " + pcc);
        }
        ihtm.setContainerClass(pcc);

        inheritanceTypeMapping = ihtm;
      }
    }

    // When nothing could be built here, the superclass's type mapping is returned instead of null.
    if (inheritanceTypeMapping == null && persistenceCapableSuperClass != null) {
      return mappingService.getClassMapping(persistenceCapableSuperClass)
          .getInheritanceTypeMapping();
    } else {
      if (D.debugIBO_MAPPING_JDBC) {
        D.debug("IBO.MAPPING", "" + this + ".getInheritanceTypeMapping returning "
            + inheritanceTypeMapping);
      }
      return inheritanceTypeMapping;
    }
  }

  public int getInheritedFieldCount() {
    return inheritedFieldCount;
  }

  /**
   * Returns the key generator.
   * 
   * @return the key generator.
   */
  public ClassMappingService.KeyGeneratorDescriptor getKeyGenerator() {

    // A generator found on the superclass is stored in keyGenerator, so later calls return it
    // without delegating; a null from the superclass is not stored and is looked up again next
    // time.
    ClassMappingService.KeyGeneratorDescriptor keyGen = keyGenerator;
    if (persistenceCapableSuperClass != null && keyGenerator == null) {
      keyGen = mappingService.getClassMapping(persistenceCapableSuperClass).getKeyGenerator();
      if (keyGen != null) {
        this.keyGenerator = keyGen; // cache keygenerator
      }
      return keyGen;
    } else {
      return keyGenerator;
    }
  }

  public LockDescriptor getLockDescriptor() {
    // getLockDescriptor0 yields this class's own descriptor or, when none is set, the superclass's
    // resolved one.
    LockDescriptor ld = getLockDescriptor0();
    // With inherited fields the lock column is placed in this class's default table, in a copy so
    // that a superclass keeps its own. Storing the descriptor lets later calls skip the superclass
    // lookup.
    if (ld != null && inheritFields) {
      ld = (LockDescriptor) ld.clone();
      ld.setTableName(getDefaultTable());
      this.lockDescriptor = ld;
    }
    return ld;
  }

  private LockDescriptor getLockDescriptor0() {
    if (lockDescriptor == null && persistenceCapableSuperClass != null) {
      return mappingService.getClassMapping(persistenceCapableSuperClass).getLockDescriptor();
    } else {
      return lockDescriptor;
    }
  }

  public Mapping getLockMapping() {
    // Keeps the result of getLockMapping0; the cast relies on that method creating HiddenMapping
    // instances.
    HiddenMapping lm = (HiddenMapping) getLockMapping0();
    if (lm != null) {
      this.lockMapping = lm;
    }
    return lm;
  }

  private Mapping getLockMapping0() {
    // Built once from the resolved lock descriptor, so its table reflects the per-class copy
    // getLockDescriptor makes when fields are inherited. With no descriptor found, null is
    // returned and the build is tried again on the next call.
    if (lockMapping == null) {
      LockDescriptor ihd = getLockDescriptor();
      if (ihd != null) {
        LockProvider ihp = ihd.getLockProvider();
        HiddenMapping lm = new HiddenMapping();
        lm.setFieldNumber(HiddenField.LOCK);
        lm.setUserFieldType(ihp.getJavaType());
        lm.setTableSQLType(ihp.getSQLType());
        lm.setTableFieldName(ihd.getFieldName());
        lm.setTableName(ihd.getTableName());
        lm.setContainerClass(getPersistenceCapableClass());
        this.lockMapping = lm;
      }
    }
    return lockMapping;
  }

  /**
   * Returns the mapping by attribute name.
   * 
   * @param attributeName the attribute name of the jdo record field.
   * @return the mapping by attribute name.
   */
  private Mapping findMappingForAttribute(String attributeName) {
    // Searches this class's mappings before the superclass-field mappings, so a name present in
    // both resolves to this class's; a miss throws IBO#0026.
    Iterator iter = fieldMappings.values().iterator();
    while (iter.hasNext()) {
      Mapping am = (Mapping) iter.next();
      if (am.getFieldName().equals(attributeName)) {
        return am;
      }
    }
    iter = superFieldMappings.values().iterator();
    while (iter.hasNext()) {
      Mapping am = (Mapping) iter.next();
      if (am.getFieldName().equals(attributeName)) {
        return am;
      }
    }
    throw (ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0026]",
        "Mapping for attribute not found class=" + pcc.getName() + "; field=" + attributeName));
  }

  /**
   * Returns the mapping by attribute name.
   * 
   * @param attributeName the attribute name of the jdo record field.
   * @return the mapping by attribute name.
   */
  public Mapping getMappingForAttribute(String attributeName) {
    // A cached null marks an earlier failed search; containsKey tells it apart from a name never
    // looked up, and the failure is thrown again without searching.
    Mapping value = (Mapping) mappingForAttributeCache.get(attributeName);
    if (value == null) {
      if (mappingForAttributeCache.containsKey(attributeName)) {
        throw (ExceptionManager.createRuntimeException("IBO.MAPPING",
            "[IBO#0026]", "Mapping for attribute not found class="
                + pcc.getName() + "; field=" + attributeName));
      }
      // The finally block stores the outcome even when the search throws, which is how the null
      // miss marker reaches the cache.
      try {
        value = findMappingForAttribute(attributeName);

      } finally {
        // Let other threads use consistent cache
        // copy is cheaper than synchronized lookup
        Map cacheClone = new HashMap(mappingForAttributeCache);
        cacheClone.put(attributeName, value);
        mappingForAttributeCache = cacheClone;
      }
    }
    return value;
  }

  /**
   * Returns the mapping by database field name.
   * 
   * @param tableName the table name of the datastore.
   * @param fieldName the field name of the datastore table.
   * @return the mapping by database field name.
   */
  private DatastoreMapping findMappingForDatabaseField(String tableName, String fieldName) {
    // Walks from this class up the superclass chain. At each level it first looks for a JDBC field
    // mapping with exactly this table and column, then for a key mapping with this column in the
    // default table of any class visited so far. Fails with IBO#0025 after the topmost class.
    JDBCFieldMapping candidateMapping = null;
    Class currentClass = this.pcc;
    DatastoreMapping[] pkMappings = getMappingsForPrimaryKey();
    HashSet validTableNames = new HashSet();
    do {
      ClassMappingService currentCMS = mappingService.getClassMapping(currentClass);
      validTableNames.add(currentCMS.getDefaultTable());
      Mapping[] mappings = currentCMS.getMappings(false);
      for (int i = 0; i < mappings.length; i++) {
        if (mappings[i] instanceof JDBCFieldMapping) {
          candidateMapping = (JDBCFieldMapping) mappings[i];
          if (candidateMapping.getTableName().equals(tableName)
              && candidateMapping.getTableFieldName().equals(fieldName)) {
            return candidateMapping;
          }
        }
      }
      // Example: class B with default table TB inherits key column ID whose mapping records table
      // TA; looking up (TB, ID) on B matches at the first level through this loop and returns that
      // mapping, with a debug warning about the table mismatch.
      for (int i = 0; i < pkMappings.length; i++) {
        // Key field numbers are resolved through the current level's mapping, and the cast
        // requires key mappings to be JDBCFieldMappings.
        candidateMapping = (JDBCFieldMapping) currentCMS.getMappingForFieldNumber(pkMappings[i]
            .getFieldNumber());
        if (fieldName.equals(candidateMapping.getTableFieldName())
            && validTableNames.contains(tableName)) {
          if (D.debugIBO_MAPPING && !tableName.equals(candidateMapping.getTableName())) {
            D.warn("IBO.MAPPING", "getMappingForDatabaseField(" + tableName + ", " + fieldName
                + ") will return a primary key mapping with a non-matching table name ("
                + candidateMapping.getTableName() + ")");
          }
          return candidateMapping;
        }
      }
      currentClass = currentCMS.getPersistenceCapableSuperClass();
    } while (currentClass != null);
    throw (ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0025]",
        this.pcc.getName() + "; table=" + tableName + "; field=" + fieldName));
  }

  /**
   * Returns the mapping by database field name.
   * 
   * @param fieldName the field name of the datastore.
   * @return the mapping by database field name.
   */
  public DatastoreMapping getMappingForDatabaseField(String fieldName) {
    // Unqualified lookups use this class's default table.
    return getMappingForDatabaseField(defaultTable, fieldName);
  }

  /**
   * Returns the mapping by database field name.
   * 
   * @param tableName the table name of the datastore.
   * @param fieldName the field name of the datastore table.
   * @return the mapping by database field name.
   */
  public DatastoreMapping getMappingForDatabaseField(String tableName, String fieldName) {
    // The cache key joins table and column with a dot, e.g. ORDERS and ID give ORDERS.ID; misses
    // are cached as null and thrown again, as in getMappingForAttribute. Names are compared as
    // given, so callers need the corrected case that addMapping stored.
    String key = (tableName + "." + fieldName);
    DatastoreMapping value = (AbstractDatastoreMapping) mappingForDatabaseFieldCache.get(key);
    if (value == null) {
      if (mappingForDatabaseFieldCache.containsKey(key)) {
        throw (ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0025]",
            "Mapping for field not found class=" + this.pcc.getName() + "; table=" + tableName
                + "; field=" + fieldName));
      }
      try {
        value = findMappingForDatabaseField(tableName, fieldName);

      } finally {
        // Let other threads use consistent cache
        // copy is cheaper than synchronized lookup
        Map cacheClone = new HashMap(mappingForDatabaseFieldCache);
        cacheClone.put(key, value);
        mappingForDatabaseFieldCache = cacheClone;
      }
    }
    return value;
  }

  /**
   * Returns the mapping by field number.
   * 
   * @param fieldNumber the field number of the jdo record field.
   * @return the mapping by field number.
   */
  public Mapping getMappingForFieldNumber(Integer fieldNumber) {
    return getMappingForFieldNumber(fieldNumber.intValue());
  }

  /**
   * Returns the mapping by field number.
   * 
   * @param fieldNumber the field number of the jdo record field.
   * @return the mapping by field number.
   */
  public Mapping getMappingForFieldNumber(int fieldNumber) {
    Mapping retValue = null;
    retValue = (Mapping) fieldNumberToMappingCache.get(fieldNumber);
    if (retValue != null) return retValue;

    // Non-negative numbers are searched in this class's mappings first, then in the
    // superclass-field mappings.
    if (fieldNumber >= 0) {
      Iterator iter = fieldMappings.values().iterator();
      while (iter.hasNext()) {
        Mapping am = (Mapping) iter.next();
        if (am.getFieldNumber() == fieldNumber) {
          retValue = am;
          break;
        }
      }
      if (retValue == null) {
        iter = superFieldMappings.values().iterator();
        while (iter.hasNext()) {
          Mapping am = (Mapping) iter.next();
          if (am.getFieldNumber() == fieldNumber) {
            retValue = am;
            break;
          }
        }
      }
    } else if (fieldNumber == HiddenField.LOCK) {
      retValue = getLockMapping();
    } else if (fieldNumber == HiddenField.TYPE_INFO) {
      retValue = getInheritanceTypeMapping();
    } else {
      // Other negative numbers, such as object id fields, are searched across both maps.
      Mapping[] piArray = getAllMappings(true);
      for (int i = 0; i < piArray.length; i++) {
        if (piArray[i].getFieldNumber() == fieldNumber) {
          retValue = piArray[i];
          break;
        }
      }
    }
    // A failed lookup throws IBO#0029 and is not cached, so the same number is searched again next
    // time.
    if (retValue == null) {
      if (D.debugIBO_MAPPING) {
        D.debug("IBO.MAPPING", "" + this + ": mapping for fieldNumber not found " + fieldNumber);
        D.debug("IBO.MAPPING", "" + this + ": fieldMappings: " + fieldMappings);
        D.debug("IBO.MAPPING", "" + this + ": superFieldMappings: " + superFieldMappings);
      }
      throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0029]",
          "fieldNumber=" + fieldNumber + "; class= " + getPersistenceCapableClass().getName());
    }
    // Successful results are cached per number until clearLocalCache runs on the next addMapping.
    fieldNumberToMappingCache.put(fieldNumber, retValue);
    return retValue;
  }

  /**
   * Returns an array of mappings regarding to the given flag.
   * 
   * When includeSuperClass is false, only this class's mappings are returned. When
   * includeSuperClass is true, also superclass's mappings are returned.
   * 
   * @param includeSuperClass flag regarding to superclass mappings.
   * @return an array of mappings regarding to the given flag.
   */
  public Mapping[] getMappings(boolean includeSuperClass) {
    // Without superclass the result holds this class's non-negative field numbers; with superclass
    // it adds this class's negative numbers above HiddenField.MANAGED and the superclass-field
    // mappings above MANAGED.
    Mapping[] result = null;
    if (includeSuperClass) {
      result = mappingsIncludingSuperClassCache;
    } else {
      result = mappingsCache;
    }
    if (result == null) {
      List al = new ArrayList();
      Iterator iter = fieldMappings.values().iterator();
      while (iter.hasNext()) {
        Mapping am = (Mapping) iter.next();
        if (am.getFieldNumber() > -1) { // -1 are primary key mappings
          al.add(am);
        } else if (includeSuperClass && (am.getFieldNumber() > HiddenField.MANAGED)) { // include pk mappings
                                                                                       // (oid & disset fields)
          al.add(am);
        }
      }
      if (includeSuperClass) {
        iter = superFieldMappings.values().iterator();
        while (iter.hasNext()) {
          Mapping am = (Mapping) iter.next();
          if (am.getFieldNumber() > HiddenField.MANAGED) { // include pk mappings (oid & disset
                                                           // fields)
            al.add(am);
          }
        }
      }
      result = (Mapping[]) al.toArray(new Mapping[al.size()]);
      if (includeSuperClass) {
        mappingsIncludingSuperClassCache = result;
      } else {
        mappingsCache = result;
      }
    }

    return result;
  }

  /**
   * Picks default fetch group mappings from both maps regardless of field number, this class's
   * first. Built on the first call and kept; addMapping resets other caches but not this one.
   */
  public Mapping[] getMappingsForDefaultFetchGroup() {
    if (mappingsForDfGCache == null) {
      List al = new ArrayList();
      Iterator iter = fieldMappings.values().iterator();
      while (iter.hasNext()) {
        Mapping am = (Mapping) iter.next();
        if (am.isDefaultFetchGroup()) {
          al.add(am);
        }
      }
      iter = superFieldMappings.values().iterator();
      while (iter.hasNext()) {
        Mapping am = (Mapping) iter.next();
        if (am.isDefaultFetchGroup()) {
          al.add(am);
        }
      }
      mappingsForDfGCache = (Mapping[]) al.toArray(new Mapping[0]);
    }
    return mappingsForDfGCache;
  }

  /**
   * Returns an array of mappings containing only default fetch group members and the members
   * necessary for constructing primary key.
   * 
   * @param includeSuperclass flag regarding to superclass mappings.
   * @return an array of mappings containing only default fetch group members and the members
   *         necessary for constructing primary key.
   */
  public Mapping[] getMappingsForDefaultFetchGroupAndPrimaryKey(boolean includeSuperclass) {
    // Both variants are built together when either is missing: one list first holds the key
    // mappings and this class's default fetch group mappings, is copied into the first array, then
    // is extended with the superclass-field ones for the second.
    if (mappingsForDfgAndPkCache == null || mappingsForDfgAndPkIncludingSuperclassCache == null) {
      List al = new ArrayList();
      al.addAll(Arrays.asList(getMappingsForPrimaryKey()));
      Iterator iter = fieldMappings.values().iterator();
      while (iter.hasNext()) {
        Mapping am = (Mapping) iter.next();
        if (am.isDefaultFetchGroup()) {
          al.add(am);
        }
      }
      mappingsForDfgAndPkCache = (Mapping[]) al.toArray(new Mapping[0]);

      iter = superFieldMappings.values().iterator();
      while (iter.hasNext()) {
        Mapping am = (Mapping) iter.next();
        if (am.isDefaultFetchGroup()) {
          al.add(am);
        }
      }
      mappingsForDfgAndPkIncludingSuperclassCache = (Mapping[]) al.toArray(new Mapping[0]);
    }
    if (!includeSuperclass) {
      return mappingsForDfgAndPkCache;
    } else {
      return mappingsForDfgAndPkIncludingSuperclassCache;
    }
  }

  /**
   * Returns an array containing the mappings for primary key.
   * 
   * @return an array containing the mappings for primary key.
   */
  public DatastoreMapping[] getMappingsForPrimaryKey() {
    // Double-checked build: the read outside the lock serves the common case, and the recheck
    // inside synchronized(this) stops a second thread rebuilding after the first has finished. Key
    // mappings of this class come before superclass-field ones.
    if (primaryKeyCache != null) {
      return primaryKeyCache;
    } else {
      synchronized (this) {
        if (primaryKeyCache == null) {
          List al = new ArrayList();
          Iterator iter = fieldMappings.values().iterator();
          while (iter.hasNext()) {
            Mapping am = (Mapping) iter.next();
            if (am.isPrimaryKey()) {
              al.add(am);
            }
          }
          iter = superFieldMappings.values().iterator();
          while (iter.hasNext()) {
            Mapping am = (Mapping) iter.next();
            if (am.isPrimaryKey()) {
              al.add(am);
            }
          }
          primaryKeyCache = (DatastoreMapping[]) al.toArray(new DatastoreMapping[0]);
        }
        return primaryKeyCache;
      } // synchronized
    }
  }

  /**
   * Returns the mapping for this FieldMapping for the specified class instance.
   * 
   * When the given mapping allows null but the sub class mapping does not, a copy of the sub
   * class mapping that allows null is returned.
   * 
   * @param mapping the mapping for any subclass
   * @param subClass the subclass.
   * @return the mapping for this field mapping for the specified class instance.
   */
  public Mapping getMappingForSubClass(Mapping mapping, Class subClass) {
    // A mapping already owned by subClass is used as is; otherwise subClass's mapping with the
    // same field number is fetched, which throws if subClass has none. The allowNull adjustment
    // works on a clone, so the stored subclass mapping keeps its own setting.
    Mapping resultMapping = null;
    if (subClass.equals(mapping.getContainerClass())) {
      resultMapping = mapping;
    } else {
      resultMapping = mappingService.getClassMapping(subClass).getMappingForFieldNumber(
          mapping.getFieldNumber());
    }
    if (mapping instanceof ReferenceMapping) {
      ReferenceMapping referenceMapping = ((ReferenceMapping) resultMapping);
      if ((((ReferenceMapping) mapping).isAllowNull() == true)
          && (referenceMapping.isAllowNull() == false)) {
        resultMapping = (Mapping) resultMapping.clone();
        ((ReferenceMapping) resultMapping).setAllowNull(true);
      }
    }
    return resultMapping;
  }

  public MultiTableKeyDescriptor[] getMultiTableKeyDescriptors(String srcTable, String dstTable) {
    // Both names are corrected like the stored descriptors, then matched against this class's
    // descriptors and, recursively, the superclass's, local ones first; the already corrected
    // names passed upward are unchanged by a second correction.
    int correction = cs.getStatementCorrectionPolicy();
    if (srcTable != null) {
      srcTable = correctCase(srcTable, correction);
    }
    if (dstTable != null) {
      dstTable = correctCase(dstTable, correction);
    }
    List tmpList = new ArrayList();
    if (this.mtKeyDescriptors != null) {
      // With a null srcTable the loop runs but equals(null) is false for a stored non-null name,
      // so nothing local matches; equal names skip the local search while the superclass is still
      // asked.
      if (srcTable == null || (!srcTable.equals(dstTable))) {
        // When srcTable and dstTable are equal there is no need to search per descriptor
        for (int i = 0; i < mtKeyDescriptors.size(); i++) {
          MultiTableKeyDescriptor mtKD = (MultiTableKeyDescriptor) mtKeyDescriptors.get(i);
          if (mtKD.getSrcTableName().equals(srcTable) && mtKD.getDstTableName().equals(dstTable)) {
            tmpList.add(mtKD);
          }
        }
      }

    }
    if (persistenceCapableSuperClass != null) {
      MultiTableKeyDescriptor[] mtk = mappingService.getClassMapping(
          persistenceCapableSuperClass).getMultiTableKeyDescriptors(srcTable, dstTable);
      tmpList.addAll(Arrays.asList(mtk));
    }
    return (MultiTableKeyDescriptor[]) tmpList.toArray(new MultiTableKeyDescriptor[0]);
  }

  /**
   * Returns the object id class.
   * 
   * @return the object id class.
   */
  public Class getObjectIdClass() {
    return objectIdClass;
  }

  public int getObjectIdType() {
    return objectIdType;
  }

  /**
   * Return the persistence capable class.
   * 
   * @return the persistence capable class.
   */
  public Class getPersistenceCapableClass() {
    return pcc;
  }

  /**
   * Returns the superclass of this class.
   * 
   * @return the superclass of this class.
   */
  public Class getPersistenceCapableSuperClass() {
    return persistenceCapableSuperClass;
  }

  public Set getPrimaryKeyFields() {
    // Same double-checked pattern as getMappingsForPrimaryKey, with the volatile field handing the
    // finished set to readers outside the lock. Negative hidden key field numbers are left out,
    // and addMapping does not reset the set.
    if (primaryKeyFields != null) {
      return primaryKeyFields;
    } else {
      synchronized (this) {
        if (primaryKeyFields == null) {
          HashSet keyFields = new HashSet();
          Mapping[] mappings = getMappingsForPrimaryKey();
          for (int i = 0; i < mappings.length; i++) {
            if (mappings[i].getFieldNumber() > -1) // only mappings of managed fields
              keyFields.add(mappings[i].getFieldNumberAsInteger());
          }
          primaryKeyFields = keyFields;
        }
      }
      return primaryKeyFields;
    }
  }

  public int getStatementCorrectionPolicy() {
    // Read from the configuration on each call rather than stored here.
    return cs.getStatementCorrectionPolicy();
  }

  public VendorExtension[] getUserExtensions() {
    return userExtensions;
  }

  /**
   * Must run before addMapping and the name-correcting setters, which read cs.
   */
  public void init(MappingService ms, ConfigurationService cs) {
    this.mappingService = ms;
    this.cs = cs;
  }

  public boolean isInheritFields() {
    return inheritFields;
  }

  /**
   * Type 1 asks the JDO implementation helper for a new id of pcc; type 2 creates a DatastoreOID
   * for the class returned by getBaseClass; other types throw IBO#2019.
   */
  public Object newObjectIdInstance() {
    Object result = null;

    if (objectIdType == 1) {
      result = JDOImplHelper.getInstance().newObjectIdInstance(pcc);
    } else if (objectIdType == 2) {
      result = new DatastoreOID(getBaseClass());
    } else {
      throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#2019]",
          "type=" + objectIdType);
    }
    return result;
  }

  /**
   * Same dispatch with a key value: type 1 passes soid to the helper, and type 2 calls
   * soid.toString(), so soid must be non-null there.
   */
  public Object newObjectIdInstance(Object soid) {
    Object result = null;

    if (objectIdType == 1) {
      result = JDOImplHelper.getInstance().newObjectIdInstance(pcc, soid);
    } else if (objectIdType == 2) {
      result = new DatastoreOID(mappingService, getBaseClass(), soid.toString());
    } else {
      throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#2019]",
          "type=" + objectIdType);
    }

    return result;
  }

  /**
   * Drops the caches derived from the set of registered classes so they are rebuilt after classes
   * are registered; mapping lookup caches are kept.
   */
  public void refresh() {
    subClasses = new Class[4][];
    candidateClasses = null;
    candidateClassesWithTransitiveFrim = null;
    classesInDefaultTable = null;
  }

  public void setDataSourceName(String newDataSourceName) {
    this.dataSourceName = newDataSourceName;
  }

  /**
   * Sets the Datastore service provider class.
   * 
   * @param dsServiceProvider the Datastore service provider class.
   */
  public void setDataStoreServiceProvider(Class dsServiceProvider) {
    this.dsServiceProvider = dsServiceProvider;
  }

  /**
   * Sets the Datastore service provider properties.
   * 
   * @param dsServiceProviderProperties the datastore's properties.
   */
  public void setDataStoreServiceProviderProperties(Properties dsServiceProviderProperties) {
    this.dsServiceProviderProperties = dsServiceProviderProperties;
  }

  /**
   * Sets the default table for this instance mapping.
   * 
   * @param defaultTable the default datastore table for this class.
   * @see #getDefaultTable()
   */
  public void setDefaultTable(String defaultTable) {

    // Corrected with the same policy as mapping table names, so the equals checks in
    // getClassesInDefaultTable and findMappingForDatabaseField compare like with like.
    if (defaultTable != null) {
      defaultTable = correctCase(defaultTable, cs.getStatementCorrectionPolicy());
    }

    this.defaultTable = defaultTable;
  }

  public void setInheritanceDescriptor(InheritanceDescriptor inhDescriptor) {
    // Corrects the descriptor's names in place and links it back to this mapping; a null
    // descriptor clears the local one, so getInheritanceDescriptor falls back to the superclass.
    if (inhDescriptor != null) {
      int correction = cs.getStatementCorrectionPolicy();
      String input = inhDescriptor.getTableName();
      if (input != null) {
        inhDescriptor.setTableName(correctCase(input, correction));
      }
      input = inhDescriptor.getFieldName();
      if (input != null) {
        inhDescriptor.setFieldName(correctCase(input, correction));
      }
    }
    this.inhDescriptor = inhDescriptor;
    if (inhDescriptor != null) {
      this.inhDescriptor.setClassMappingService(this);
    }
  }

  /**
   * Must be set before addMapping is called, since addMapping uses it to split mappings between
   * the two maps; changing it later does not move mappings already stored.
   */
  public void setInheritedFieldCount(int inheritedFieldCount) {
    this.inheritedFieldCount = inheritedFieldCount;
  }

  /**
   * Read by other classes' candidate searches and by getLockDescriptor.
   */
  public void setInheritFields(boolean inheritFields) {
    this.inheritFields = inheritFields;
  }

  public void setKeyGenerator(KeyGeneratorDescriptor keyGenerator) {
    this.keyGenerator = keyGenerator;
  }

  public void setLockDescriptor(LockDescriptor lockDescriptor) {
    // Names are corrected in place, as for the inheritance descriptor.
    if (lockDescriptor != null) {
      int correction = cs.getStatementCorrectionPolicy();
      String input = lockDescriptor.getTableName();
      if (input != null) {
        lockDescriptor.setTableName(correctCase(input, correction));
      }
      input = lockDescriptor.getFieldName();
      if (input != null) {
        lockDescriptor.setFieldName(correctCase(input, correction));
      }
    }
    this.lockDescriptor = lockDescriptor;
  }

  public void setObjectIdClass(Class objectIdClass) {
    this.objectIdClass = objectIdClass;
  }

  public void setObjectIdType(int objectIdType) {
    this.objectIdType = objectIdType;
  }

  /**
   * Sets the persistence capable class.
   * 
   * @param pcc the persistence capable class.
   */
  public void setPersistenceCapableClass(Class pcc) {
    // Needed before addMapping, which rejects mappings while this is null.
    this.pcc = pcc;
  }

  /**
   * Sets the superclass (PersistenceCapableClass).
   * 
   * @param persistenceCapableSuperClass the superclass (PersistenceCapableClass).
   */
  public void setPersistenceCapableSuperClass(Class persistenceCapableSuperClass) {
    this.persistenceCapableSuperClass = persistenceCapableSuperClass;
  }

  public void setUserExtensions(VendorExtension[] extensions) {
    userExtensions = extensions;
  }

  public Mapping[] getReferenceMappings() {
    // Filters every stored mapping from both maps, hidden ones included, by type; the array is
    // built on the first call.
    if (referenceMappingsCache == null) {
      List referenceMappings = new ArrayList();
      Mapping[] allMappings = getAllMappings(true);
      for (int i = 0; i < allMappings.length; i++) {
        if (allMappings[i] instanceof ReferenceMapping) {
          referenceMappings.add(allMappings[i]);
        }
      }
      referenceMappingsCache = (Mapping[]) referenceMappings
          .toArray(new Mapping[referenceMappings.size()]);
    }
    return referenceMappingsCache;
  }

  public Mapping[] getDirectReferenceMappings() {
    if (directReferenceMappingsCache == null) {
      List directReferenceMappings = new ArrayList();
      Mapping[] allMappings = getAllMappings(true);
      for (int i = 0; i < allMappings.length; i++) {
        // Same scheme as getReferenceMappings, keeping DirectReferenceMapping instances.
        if (allMappings[i] instanceof DirectReferenceMapping) {
          directReferenceMappings.add(allMappings[i]);
        }
      }
      directReferenceMappingsCache = (Mapping[]) directReferenceMappings
          .toArray(new Mapping[directReferenceMappings.size()]);
    }
    return directReferenceMappingsCache;

  }

  public Mapping[] getCollectionMappings() {
    if (collectionMappingsCache == null) {
      List collectionMappings = new ArrayList();
      Mapping[] allMappings = getAllMappings(true);
      for (int i = 0; i < allMappings.length; i++) {
        // Same scheme, keeping AbstractCollectionMapping instances.
        if (allMappings[i] instanceof AbstractCollectionMapping) {
          collectionMappings.add(allMappings[i]);
        }
      }
      collectionMappingsCache = (Mapping[]) collectionMappings
          .toArray(new Mapping[collectionMappings.size()]);
    }
    return collectionMappingsCache;
  }

}
