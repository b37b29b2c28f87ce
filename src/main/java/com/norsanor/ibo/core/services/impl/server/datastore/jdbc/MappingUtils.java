package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.DatastoreMapping;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.impl.ClassMappingServiceImpl;
import com.norsanor.ibo.mapping.jdbc.impl.AttributeFieldMapping;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;
import com.norsanor.ibo.mapping.jdbc.impl.MultiTableKeyDescriptor;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.jdo.JDODataStoreException;

/**
 * This class provides utilities for resolving mappings, tables and fields of mapped classes.
 */
public class MappingUtils {

    /**
     * Returns the name of the field in the owner table referenced by a mapping. If the provided mapping isn't primary
     * key or the base class isn't found, then it returns the default table field name associated with the mapping.
     *
     * @param cms Mapping related to the current on going process.
     * @param ms Mapping service related to the current on going process.
     * @param mapping Field mapping we are interested in finding associated owner table field with.
     * @return The field name in the owner table associated with the mapping.
     * @throws JDODataStoreException If there is an error finding the table and field combo.
     */
    public static String getRealFieldName(ClassMappingService cms, MappingService ms, JDBCFieldMapping mapping) throws JDODataStoreException {
        // For a primary key, the field name is read from the key descriptors that link the base
        // class's default table to this class's default table. Any other mapping, or a class with
        // no base class found, keeps the mapping's own table field name.
        String tableName = mapping.getTableName();

        //We have the default value in case we don't find anything else.
        String fieldName = mapping.getTableFieldName();
        if (mapping.isPrimaryKey()) {
            Class baseClass = JDBCServiceProvider.findBaseClass(ms, cms);
            if (baseClass != null) {
                ClassMappingService baseCms = ms.getClassMapping(baseClass);
                String currentTable = cms.getDefaultTable();
                String baseTable = baseCms.getDefaultTable();
                MultiTableKeyDescriptor[] mtks = cms.getMultiTableKeyDescriptors(baseTable, currentTable);
                if (mtks != null) {
                    // The mapping's table is compared with the destination first, then the source.
                    // When several descriptors match, the last one wins.
                    for (int i = 0; i < mtks.length; i++) {
                        MultiTableKeyDescriptor mtk = mtks[i];
                        if (tableName.equals(mtk.getDstTableName())) {
                            fieldName = mtk.getDstFieldName();
                        }
                        else if (tableName.equals(mtk.getSrcTableName())) {
                            fieldName = mtk.getSrcFieldName();
                        }
                    }
                }
            }
        }
        return fieldName;
    }

    /**
     * Returns the name of the field in the specified table that matches the provided mapping's field. If the provided
     * mapping isn't primary key, then it returns the default table field name associated with the mapping.
     *
     * @param cms Mapping related to the current on going process.
     * @param mapping Field mapping we are interested in finding associated owner table field with.
     * @param tableName Table name we want to test for.
     * @return The field name in the specified table associated with the mapping.
     * @throws JDODataStoreException If there is an error finding the table and field combo.
     */
    public static String getRealFieldName(ClassMappingService cms, JDBCFieldMapping mapping, String tableName) throws JDODataStoreException {
        String mappingTableName = mapping.getTableName();

        //We have the default value in case we don't find anything else.
        String fieldName = mapping.getTableFieldName();
        if (mapping.isPrimaryKey()) {
            // Descriptors that run from the requested table to the mapping's table are tried
            // first.
            MultiTableKeyDescriptor[] mtks = cms.getMultiTableKeyDescriptors(tableName, mappingTableName);

            // search for mtk's that use our table as the dst
            MultiTableKeyDescriptor[] reverseMtks = cms.getMultiTableKeyDescriptors(mappingTableName, tableName);
            boolean found = false;
            if (mtks != null) {
                for (int i = 0; i < mtks.length; i++) {
                    MultiTableKeyDescriptor mtk = mtks[i];
                    if (tableName.equals(mtk.getDstTableName())) {
                        fieldName = mtk.getDstFieldName();
                        found = true;
                    }
                    else if (tableName.equals(mtk.getSrcTableName())) {
                        fieldName = mtk.getSrcFieldName();
                        found = true;
                    }
                }
            }
            // The reverse descriptors are only consulted when no direct descriptor named the
            // requested table.
            if (!found && reverseMtks != null) {
                for (int i = 0; i < reverseMtks.length; i++) {
                    MultiTableKeyDescriptor mtk = reverseMtks[i];
                    if (tableName.equals(mtk.getDstTableName())) {
                        // On a reverse destination match, a foreign key descriptor gives its
                        // source field name and any other descriptor gives its destination field
                        // name.
                        if (mtk.isForeignKey()) {
                            fieldName = mtk.getSrcFieldName();
                        }
                        else {
                            fieldName = mtk.getDstFieldName();
                        }
                    }
                    else if (tableName.equals(mtk.getSrcTableName())) {
                        fieldName = mtk.getSrcFieldName();
                    }
                }
            }
        }
        return fieldName;
    }

    /**
     * Resolves the owner table and field for the given table and field name, looking up the field mapping on the
     * class and its IBO managed superclasses.
     *
     * @param tableName
     * @param fieldName
     * @param ms Mapping service related to the current on going process.
     * @param cms Mapping related to the current on going process.
     * @param syncTable whether to sync the table with the IBO managed superclasses
     * @return a String array with index 0 as the name of the table identified as the owner table related to the caller
     *         and index 1 as the field name in that table
     */
    public static String[] calculateRealTableAndField(String tableName, String fieldName, MappingService ms, ClassMappingService cms, boolean syncTable) {
        // If no mapping is found, the requested table and field are returned unchanged.
        String[] ret = new String[2];
        ret[0] = tableName;
        ret[1] = fieldName;

        // Look up the field mapping on this class first
        Mapping am = null;

        try {
            if (cms != null) am = cms.getMappingForDatabaseField(tableName, fieldName);
        } catch (Exception ex) {
            am = null;
        }

        // If we didn't find the field on ourselves then lets check the base class and scan upwards.  It is possible that there may be
        // some cases where the table name isnt quite right if it isn't in the base class so also scan for the non-tabled version.
        if (am == null && cms != null) {
            // Each superclass is tried with the requested table first, then with its own default
            // table. The first hit stops the walk.
            Class superClass = cms.getPersistenceCapableSuperClass();
            while (superClass != null) {
                ClassMappingService workCms = ms.getClassMapping(superClass);
                try {
                    Mapping workMapping = workCms.getMappingForDatabaseField(tableName, fieldName);
                    if (workMapping != null) {
                        am = workMapping;
                        break;
                    }
                } catch (Exception ex) {
                    am = null;
                }
                try {
                    String localTable = workCms.getDefaultTable();
                    Mapping workMapping = workCms.getMappingForDatabaseField(localTable, fieldName);
                    if (workMapping != null) {
                        am = workMapping;
                        break;
                    }
                } catch (Exception ex) {
                    am = null;
                }
                superClass = workCms.getPersistenceCapableSuperClass();
            }
        }
        if (am != null) {
            // A mapping found on a superclass is looked up again on this class by field number.
            // The returned table and field then reflect this class's mapping, with a primary key
            // field name resolved through getRealFieldName. When am is set, cms is non-null here.
            Mapping correctAm = cms.getMappingForFieldNumber(am.getFieldNumber());
            if (correctAm != null && correctAm instanceof JDBCFieldMapping) {
                JDBCFieldMapping aafm = (JDBCFieldMapping) correctAm;
                ret[0] = aafm.getTableName();
                ret[1] = aafm.getTableFieldName();
                String realFieldName = getRealFieldName(cms, ms, aafm);
                ret[1] = realFieldName;
            }
        }
        // Without syncing, a changed table discards the name from getRealFieldName. The mapping's
        // plain table field name is used instead.
        if (!syncTable && !ret[0].equals(tableName) && am != null) {
            Mapping workAm = cms.getMappingForFieldNumber(am.getFieldNumber());
            if (workAm != null && workAm instanceof JDBCFieldMapping) {
                JDBCFieldMapping aam = (JDBCFieldMapping) workAm;
                ret[0] = aam.getTableName();
                ret[1] = aam.getTableFieldName();
            }
        }
        // Sync the field name with the superclass mapping that uses the requested table
        if (syncTable) {
            if (am != null) {
                // Only the field name is replaced, with that of the nearest superclass mapping
                // with the same field number on the requested table. ret[0] keeps the resolved
                // table. If no superclass uses that table, ret stays as computed above.
                if (!ret[0].equals(tableName)) {
                    Class superClass = cms.getPersistenceCapableSuperClass();
                    while (superClass != null) {
                        ClassMappingService workCms = ms.getClassMapping(superClass);
                        Mapping workMapping = workCms.getMappingForFieldNumber(am.getFieldNumber());
                        if (workMapping != null && workMapping instanceof JDBCFieldMapping) {
                            am = workMapping;
                            JDBCFieldMapping aam = (JDBCFieldMapping) workMapping;
                            if (aam.getTableName().equals(tableName)) {
                                ret[1] = aam.getTableFieldName();
                                break;
                            }
                        }
                        superClass = workCms.getPersistenceCapableSuperClass();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns the attribute mapping among the mappings passed in whose table field name matches.
     *
     * @param fieldName Field name to look for.
     * @param mappings List of mappings to search in.
     * @return Specific mapping for the field name passed in.
     */
    private static DatastoreMapping getMappingForDatabaseField(String fieldName, Mapping[] mappings) {
        // Only AttributeFieldMapping entries are matched, and the first one whose table field name
        // equals fieldName is returned.
        for (int i = 0; i < mappings.length; i++) {
            if (mappings[i] instanceof AttributeFieldMapping) {
                AttributeFieldMapping candidateMapping = (AttributeFieldMapping) mappings[i];
                if (candidateMapping.getTableFieldName().equals(fieldName)) {
                    return candidateMapping;
                }
            }
        }
        return null;
    }

    /**
     * Returns a mapping associated with the specified field name as found on the supplied class mapping service.
     * This method will walk up the class hierarchy to make it's determination.
     * @param fieldName
     * @param cms
     * @param ms
     * @return The DatastoreMapping for the field related to classMapping.  Null if one couldn't be located
     */
    public static DatastoreMapping getMappingForDatabaseField(String fieldName, ClassMappingService cms, MappingService ms) {
        DatastoreMapping candidateMapping = null;
        Class currentClass = cms.getPersistenceCapableClass();
        // Foreign key descriptors are looked up against the default table of the hierarchy's base
        // class at every level of the walk.
        ClassMappingService baseCMS = ms.getClassMapping(cms.getBaseClass());
        // At each class, starting at the persistence-capable class and moving up, the search order
        // is: foreign keys into the base table, resolved against the base class's primary key
        // mappings; foreign keys on this class's own table, resolved against its own primary key
        // mappings; a direct primary key match; then the mappings from getMappings(false). Null is
        // returned if no class matches.
        do {
            ClassMappingService currentCMS = ms.getClassMapping(currentClass);
            DatastoreMapping[] pkMappings = currentCMS.getMappingsForPrimaryKey();
            MultiTableKeyDescriptor[] mtkDescriptors = currentCMS.getForeignKeyMultiTableKeyDescriptors(baseCMS.getDefaultTable());
            if (mtkDescriptors != null && mtkDescriptors.length > 0) {
                for (int i = 0; i < mtkDescriptors.length; i++) {
                    if (mtkDescriptors[i].getDstFieldName().equals(fieldName)) {
                        candidateMapping = getMappingForDatabaseField(mtkDescriptors[i].getSrcFieldName(), baseCMS.getMappingsForPrimaryKey());
                        if (candidateMapping != null) {
                            return candidateMapping;
                        }
                    }
                }
            }
            mtkDescriptors = currentCMS.getForeignKeyMultiTableKeyDescriptors(currentCMS.getDefaultTable());
            if (mtkDescriptors != null && mtkDescriptors.length > 0) {
                for (int i = 0; i < mtkDescriptors.length; i++) {
                    if (mtkDescriptors[i].getDstFieldName().equals(fieldName)) {
                        candidateMapping = getMappingForDatabaseField(mtkDescriptors[i].getSrcFieldName(), pkMappings);
                        if (candidateMapping != null) {
                            return candidateMapping;
                        }
                    }
                }
            }
            candidateMapping = getMappingForDatabaseField(fieldName, pkMappings);
            if (candidateMapping != null) {
                return candidateMapping;
            }
            candidateMapping = getMappingForDatabaseField(fieldName, currentCMS.getMappings(false));
            if (candidateMapping != null) {
                return candidateMapping;
            }
            currentClass = currentCMS.getPersistenceCapableSuperClass();
        } while (currentClass != null);
        return null;
    }

    /**
     * A method to determine FRIM mode.  FRIM is on when the candidate classes collection retrieved from the ClassMappingService
     * has more than 1 entry or its single entry differs from the base class.
     *
     * @param candidateClasses The collection of candidate classes that represent the FRIM child concrete types to be considered.
     *
     * @return True if FRIM is turned on.  False if not.
     */
    public static boolean isFrimMode(Class baseClass, Class[] candidateClasses) {
        // An empty array means FRIM is off. For example, with base B, {B} gives false, while {C}
        // and {B, C} give true.
        if (candidateClasses.length == 0) {
            return false;
        }
        return candidateClasses.length > 1 ? true : !candidateClasses[0].equals(baseClass);
    }

    /**
     * A method to determine if a type is considered an abstract FRIM child.  In abstract FRIM mode, a FRIM hierarchy can be made
     * out of abstract classes, with only the leaf classes within the FRIM hierarchy tree being inheritance mapped.
     * @param ms MappingService
     * @param baseClass The class which represents the base of the FRIM hierarchy
     * @param testClass The class which we are testing to see if it is an abstract child
     * @return true if the class passed in represents an abstract FRIM child type
     */
    public static boolean isAbstractFrimChild(MappingService ms, Class baseClass, Class testClass) {
        if (ms == null) {
            return false;
        }
        if (baseClass == null) {
            return false;
        }
        if (testClass == null) {
            return false;
        }
        // must be abstract
        if (!Modifier.isAbstract(baseClass.getModifiers())) {
            return false;
        }
        ClassMappingService cms = ms.getClassMapping(testClass);
        // A test class that inherits fields is an abstract FRIM child at once, without looking at
        // the candidates.
        if (cms.isInheritFields()) {
            return true;
        }
        List candidateClasses = Arrays.asList(getCandidateClasses_False(ms.getClassMapping(baseClass)));
        // defensive copy
        List workClasses = new ArrayList(candidateClasses);
        Stack classStack = new Stack();
        // Only the base class's initial candidates are popped. Nothing is pushed inside the loop,
        // so each candidate is checked once.
        classStack.addAll(workClasses);
        while (!classStack.empty()) {
            Class tc = (Class) classStack.pop();
            ClassMappingService testCms = ms.getClassMapping(tc);
            if (testCms.isInheritFields()) {
                // when we find an inheritance mapped class below our base we need to
                // extract all of the classes that are not flat or inheritance mapped
                // and we need to remove them from the candidate classes that we are keeping
                // we will still keep the class in the list that was flat or inheritance mapped
                // but that found more children no matter what.
                // Each time we find a new inheritance mapped class we will check to see whether
                // it has children and remove them so that we can be sure that all of the non mapped
                // classes have been removed.
                List cc = Arrays.asList(getAllCandidateClasses(testCms));
                if (cc.size() > 0) {
                    Iterator workIter = cc.iterator();
                    while (workIter.hasNext()) {
                        workClasses.remove(workIter.next());
                    }
                }
                workClasses.remove(tc);
            }
        }
        // True only when every candidate was removed, either as an inheritance-mapped class or as
        // a subclass of one.
        if (workClasses.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks FRIM configuration by traversing all candidates and testing whether they use more than 1 miscellaneous table.
     * 
     * @param ms The MappingService instance for this datastore
     * @param baseClass The base class whose candidates are checked.
     * @return True if there is more than 1 miscellaneous table associated with a candidate class
     * @throws JDODataStoreException Bubbled up from the datastore if there is an error.
     */
    public static boolean checkThin(MappingService ms, Class baseClass) throws JDODataStoreException {
        ClassMappingService cms = ms.getClassMapping(baseClass);
        // The default tables of all subclasses are collected into a set, so duplicates count once.
        // For example, tables A, A and B give a size of 2, which means thin.
        List candidateClassList = Arrays.asList(getAllCandidateClasses(cms));
        Iterator iter = candidateClassList.iterator();
        Set usedMiscTables = new HashSet();
        while (iter.hasNext()) {
            Class c = (Class) iter.next();
            ClassMappingService workCms = ms.getClassMapping(c);
            String table = workCms.getDefaultTable();
            usedMiscTables.add(table);
        }

        return usedMiscTables.size() > 1;
    }

    public static Class[] getAllCandidateClasses(ClassMappingService cms) {
        return cms.getSubClasses(true, true);
    }

    public static Class[] getCandidateClasses_False(ClassMappingService cms) {
        // This works only when cms is a ClassMappingServiceImpl. Any other implementation fails
        // the cast.
        return ((ClassMappingServiceImpl) cms).getCandidateClasses(false);
    }

    public static Class[] getSafeCandidateClasses(ClassMappingService cms) {
        // A null service gives null rather than an error. An empty or null candidate list is a
        // runtime exception, because callers expect at least one class.
        if (cms == null) { return null; }
        Class[] classes = cms.getCandidateClasses();
        if (classes == null || classes.length == 0) {
            throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#1041]", (new StringBuffer()).append("No candidates found for base class ").append(cms.getPersistenceCapableClass().getName()).append(".  Please make sure that all relevant classes are registered.").toString());
        }
        return classes;
    }
}
