/*
 * Turns navigation across a relationship field of an intermediate query into SQL join filter
 * segments. An onJoin entry point gets the field's Mapping from the navigation and picks a
 * JoinOperation by the mapping's exact class (one-to-one, one-to-many or many-to-many). It builds
 * a JoinInfo, then, for each candidate class of the joined type, sets up nav points and adds the
 * ReferenceFilterSegments for that candidate as one AND list inside an OR list. After the loop it
 * records a JoinDescriptor on the query and compiles the mapping's restrictions into extra filter
 * parts. JoinInfo carries state between init, the candidate loop and createJoin, and nav points
 * pass table names from one join to the next.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegmentList;
import com.norsanor.ibo.core.services.datastore.jdbc.ReferenceFilterSegment;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.IQL2JoinCompiler;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingUtils;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryOptimizer;
import com.norsanor.ibo.core.services.impl.server.query.IQLNavPoint;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.QueryUtilities;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLCompilationUnit;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLLiteral;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOperation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLVariable;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.Restriction;
import com.norsanor.ibo.mapping.impl.ConstantRestriction;
import com.norsanor.ibo.mapping.impl.StaticFieldRestriction;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;
import com.norsanor.ibo.mapping.jdbc.impl.ManyToManyMapping;
import com.norsanor.ibo.mapping.jdbc.impl.OneToManyMapping;
import com.norsanor.ibo.mapping.jdbc.impl.OneToOneMapping;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jdo.JDODataStoreException;
import javax.jdo.JDOException;
import javax.jdo.JDOFatalUserException;

public class JoinUtilities {

    /**
     * Keyed by the exact mapping class, because getJoinOperation uses getClass() rather than
     * instanceof; a mapping subclass finds no entry and onJoin__Generic then throws. Filled once
     * in the static block and only read afterwards.
     */
    private static Map joinOperations = new HashMap();

    // one join operation per mapping type
    static {
        joinOperations.put(OneToOneMapping.class
            , new JoinOperation_OTO());

        joinOperations.put(OneToManyMapping.class
            , new JoinOperation_OTM());

        joinOperations.put(ManyToManyMapping.class
            , new JoinOperation_MTM());
    }

    /**
     * init runs once per join and builds the shared JoinInfo; createJoin runs once per candidate
     * class that survives filtering and returns FilterSegments; getRestrictions feeds
     * handleRestriction after the loop; isFlatCheckNeeded decides whether a JoinDescriptor is
     * recorded.
     */
    private interface JoinOperation {

        JoinInfo init(MappingService ms, IntermediateQuery iql, SQLJoinKey joinKey, Class successor, QueryUtilities.FilterPartContainer fpcontainer);

        List createJoin(MappingService ms, IntermediateQuery iql, boolean outerJoin, JoinInfo ji);

        Restriction[] getRestrictions(Mapping mapping);

        /**
         * All three implementations here return true, so every join handled by this class records
         * a JoinDescriptor.
         */
        boolean isFlatCheckNeeded(Mapping mapping);
    }

    private static class JoinOperation_OTO implements JoinOperation {

        @Override
        public JoinInfo init(MappingService ms, IntermediateQuery iql, SQLJoinKey joinKey, Class successor, QueryUtilities.FilterPartContainer fpcontainer) {
            return initJoinInfo_OTO(ms, iql, joinKey, successor);
        }

        @Override
        public List createJoin(MappingService ms, IntermediateQuery iql, boolean outerJoin, JoinInfo ji) {
            return createJoin_OTO(ms, iql, outerJoin, ji);
        }

        @Override
        public Restriction[] getRestrictions(Mapping mapping) {
            return ((OneToOneMapping) mapping).getRestriction();
        }

        @Override
        public boolean isFlatCheckNeeded(Mapping mapping) {
            return true;
        }
    }

    /**
     * Unlike the other operations, init keeps the caller's container in JoinInfo, because
     * createJoin_OTM for inverse relations may add a segment straight into it.
     */
    private static class JoinOperation_OTM implements JoinOperation {

        @Override
        public JoinInfo init(MappingService ms, IntermediateQuery iql, SQLJoinKey joinKey, Class successor, QueryUtilities.FilterPartContainer fpcontainer) {
            return initJoinInfo_OTM(ms, iql, joinKey, successor, fpcontainer);
        }

        @Override
        public List createJoin(MappingService ms, IntermediateQuery iql, boolean outerJoin, JoinInfo ji) {
            return createJoin_OTM(ms, iql, outerJoin, ji);
        }

        @Override
        public Restriction[] getRestrictions(Mapping mapping) {
            return ((OneToManyMapping) mapping).getRestriction();
        }

        @Override
        public boolean isFlatCheckNeeded(Mapping mapping) {
            return true;
        }
    }

    private static class JoinOperation_MTM implements JoinOperation {

        @Override
        public JoinInfo init(MappingService ms, IntermediateQuery iql, SQLJoinKey joinKey, Class successor, QueryUtilities.FilterPartContainer fpcontainer) {
            return initJoinInfo_MTM(ms, iql, joinKey, successor);
        }

        @Override
        public List createJoin(MappingService ms, IntermediateQuery iql, boolean outerJoin, JoinInfo ji) {
            return createJoin_MTM(ms, iql, outerJoin, ji);
        }

        @Override
        public Restriction[] getRestrictions(Mapping mapping) {
            return ((ManyToManyMapping) mapping).getRestriction();
        }

        @Override
        public boolean isFlatCheckNeeded(Mapping mapping) {
            return true;
        }
    }

    public interface JoinContainer {

        void addFromPart(QueryUtilities.FromPart fromPart);
    }

    /**
     * This is used in Select queries.
     */
    public static void onJoin(IntermediateQuery iql, SQLJoinKey joinKey, MappingService ms) {
        // The popped navigation describes the object that owns the field, so its successor class
        // is the left side of the join. The select query serves as the filter container, and
        // forSelect=true lets createJoin_OTO add result fields in FRIM mode.
        onJoin(iql.getSQLSelectQuery(), ms, joinKey.getNavigation().pop().getSuccessorClass(), iql, joinKey, true);
    }

    /**
     * This is used in non-select query requests; in FRIM mode the joins of
     * all candidate classes are combined with OR.
     */
    public static void onJoin(QueryUtilities.FilterPartContainer fpcontainer, MappingService ms, IntermediateQuery iql, SQLJoinKey joinKey) {
        // pop drops the last element, so parentStack ends at the owner of the navigated field.
        IQLNavigation parentStack = joinKey.getNavigation().pop();
        Class xc = parentStack.getSuccessorClass();

        Class[] xcandidateClasses = MappingUtils.getSafeCandidateClasses(ms.getClassMapping(xc));
        boolean modeFrim = MappingUtils.isFrimMode(xc, xcandidateClasses);

        if (modeFrim) {
            FilterSegmentList fsOr = new FilterSegmentList("OR");

            List cc = Arrays.asList(xcandidateClasses);
            Iterator iter = cc.iterator();
            while (iter.hasNext()) {
                Class workClass = (Class) iter.next();

                // When more than one candidate exists, those the navigation factory reports as
                // having no persistent instances are skipped; a single candidate is always joined.
                if ((xcandidateClasses.length > 1) && (!iql.getSQLNavigationFactory().findPersistentInstancesForCandidateClass(workClass))) {
                    continue;
                }

                // fsOr is a FilterSegmentList, so each candidate's join segments are added to it
                // as one AND list.
                onJoin(fsOr, ms, workClass, iql, joinKey, false);
            }

            // Added even when every candidate was skipped, in which case the OR list is empty.
            fpcontainer.addFilterPart(fsOr);
        } else {
            onJoin(fpcontainer, ms, xc, iql, joinKey, false);
        }
    }

    private static void onJoin(QueryUtilities.FilterPartContainer fpcontainer, MappingService ms, Class pcc, IntermediateQuery iql, SQLJoinKey joinKey, boolean forSelect) {
        onJoin__Generic(fpcontainer, ms, iql, joinKey, pcc, forSelect);
    }

    /**
     * Get field mapping specifying join part.
     */
    public static Mapping getJoinPart(IQLNavigation stack) {
        // A field access on top of the stack gives its field directly; a variable gives the field
        // on top of its own navigation. The IQLField is cast to Mapping, and any other element
        // type is printed and raised as a JDOException.
        Mapping mapping = null;

        IQLNavigationElement elem = stack.safePeek();

        if (elem instanceof IQLFieldAccess) {
            mapping = (Mapping) ((IQLFieldAccess) elem).getIQLField();
        } else if (elem instanceof IQLVariable) {
            mapping = (Mapping) ((IQLVariable) elem).getNavigation().peek().getIQLField();
        } else {
            System.err.println("unexpected TOS in JoinUtilities#onJoin " + elem.getClass());
            throw new JDOException("unexpected TOS in JoinUtilities#onJoin " + elem.getClass());
        }
        return mapping;
    }

    private static void onJoin__Generic(QueryUtilities.FilterPartContainer fpcontainer, MappingService ms, IntermediateQuery iql, SQLJoinKey joinKey, Class successor, boolean forSelect) {

        Mapping am = getJoinPart(joinKey.getNavigation());
        if (am == null) {
            throw new RuntimeException(new StringBuilder().append("unexpected: no mapping found for").append(joinKey.getNavigation()).toString());
        }

        // A null operation means the mapping class is not one of the three registered in
        // joinOperations.
        JoinOperation oper = getJoinOperation(am);
        if (oper == null) {
            throw new RuntimeException(new StringBuilder().append("unexpected: no join operation found for").append(joinKey.getNavigation()).toString());
        }

        JoinInfo ji = oper.init(ms, iql, joinKey, successor, fpcontainer);
        // Set after init, so the init methods cannot read it; createJoin_OTO reads it later.
        ji.forSelect = forSelect;

        // loop over the candidate classes
        Iterator iter = Arrays.asList(ji.getCandidateClasses()).iterator();

        // Counts every declared candidate, not just the survivors, so the persistent-instance
        // filter in initInnerLoop_Generic applies whenever more than one candidate is declared.
        int size = ji.getCandidateClasses().length;

        // Collects one AND container per surviving candidate, so the candidates' joins are
        // alternatives.
        FilterSegmentList segs = new FilterSegmentList("OR");

        while (iter.hasNext()) {
            Class workCC = (Class) iter.next();

            if(!initInnerLoop_Generic(ms, iql, joinKey, ji, size, workCC,successor)) {
                continue;
            }

            QueryUtilities.FilterPartContainer cpk = null;
            // A FilterSegmentList container means the FRIM OR path, so segments go into an AND
            // list that is added to the caller's list. Clearing addWorkNeeded keeps segs from
            // being added a second time below. Otherwise each candidate gets the AND container of
            // its own nav point. That container is cast to FilterSegment when it is added to segs.
            if (fpcontainer instanceof FilterSegmentList) {
                cpk = new FilterSegmentList("AND");
                fpcontainer.addFilterPart((FilterSegment) cpk);
                ji.addWorkNeeded = false;
            } else {
                // Looks up the container for this candidate's nav point (ji.idGen, just set by
                // initInnerLoop_Generic) and supplies a new AND list for it.
                cpk = iql.lookupFilterPartContainer(ji.idGen, new FilterSegmentList("AND"));
            }

            // A join key that allows null becomes an outer join in every segment of this
            // candidate.
            List segments = oper.createJoin(ms, iql, joinKey.isAllowNull(), ji);
            Iterator segIter = segments.iterator();
            while (segIter.hasNext()) {
                cpk.addFilterPart((FilterSegment) segIter.next());
            }

            segs.addFilterPart((FilterSegment) cpk);

            // The start and end tables chosen by createJoin are stored on the candidate's nav
            // point. The createJoin helpers read getEndTable from the parent nav point (idGenLast)
            // to choose the left-side table of a join.
            ji.idGen.setEndTable(ji.endTable);
            ji.idGen.setStartTable(ji.startTable);
        }

        // False only on the FRIM path, where each AND container was already added to the caller's
        // OR list; adding segs as well would insert the segments twice.
        if (ji.addWorkNeeded) {
            fpcontainer.addFilterPart(segs);
        }

        if (oper.isFlatCheckNeeded(ji.getMapping())) {
            JoinDescriptor desc = new JoinDescriptor(joinKey, ji.getMapping());
            iql.addJoinDescriptor(desc);
        }

        // check for restrictions
        handleRestriction(iql, joinKey, oper.getRestrictions(ji.getMapping()), ms);
    }

    /**
     * A resolved column: table name, column name and Java type of the mapped field; javaType
     * becomes the result field type in the FRIM select case of createJoin_OTO.
     */
    static class DatastoreAttribute {

        public String table;
        public String field;
        public Class javaType;

        public DatastoreAttribute(String table, String field, Class javaType) {
            this.table = table;
            this.field = field;
            this.javaType = javaType;
        }
    }

    /**
     * Builds the join in two hops through the lookup table. Each source field reference gives a
     * segment from the parent's column to the lookup table (idGenLast to idGen). Each destination
     * reference gives a segment from the lookup table to the destination key (idGen to idGen,
     * since both tables belong to the joined candidate). A composite key produces several segments
     * in the same AND list.
     */
    private static List createJoin_MTM(MappingService ms, IntermediateQuery iql, boolean outerJoin, JoinInfo ji) {
        List segments = new LinkedList();

        ManyToManyMapping.FieldReference[] fieldRef = ji.ref.getSourceFieldReferences();
        for (int i = 0; i < fieldRef.length; i++) {
            String looTable = ji.ref.getLookupTable();

            DatastoreRelation rel = createJoinPart_MTM_1(ms, looTable, fieldRef[i], ji.successor, ji);

            FilterSegment fs = new ReferenceFilterSegment(ji.getMapping(), iql.getSQLNavigationFactory().fetchRelation(ji.idGenLast, ji.idGen, rel.srcTable, rel.srcField, rel.dstTable, rel.dstField), fieldRef[i].getSQLType(), outerJoin);

            segments.add(fs);
        }

        fieldRef = ji.ref.getDestinationFieldReferences();
        for (int i = 0; i < fieldRef.length; i++) {
            String looTable = ji.ref.getLookupTable();

            DatastoreRelation rel = createJoinPart_MTM_2(ms, looTable, ji.localCms, fieldRef[i], ji);

            FilterSegment fs = new ReferenceFilterSegment(ji.getMapping(), iql.getSQLNavigationFactory().fetchRelation(ji.idGen, ji.idGen, rel.srcTable, rel.srcField, rel.dstTable, rel.dstField), fieldRef[i].getSQLType(), outerJoin);

            // Overwritten for each destination reference, so the last reference decides the tables
            // stored on the nav point.
            ji.startTable = rel.dstTable;
            ji.endTable = ms.getClassMapping(ji.workClass).getDefaultTable();

            segments.add(fs);
        }
        return segments;
    }

    /**
     * Checks that the navigated class is assignable to the element type, then reads the mapping
     * with the same field number from the owning class's own class mapping. The lookup table
     * reference therefore comes from the parent's mapping, not from the field mapping found on the
     * navigation.
     */
    private static JoinInfo initJoinInfo_MTM(MappingService ms, IntermediateQuery iql, SQLJoinKey joinKey, Class successor) {

        JoinInfo ji = initJoinInfo__Generic_1(ms, iql, joinKey, successor, true);

        IQLNavigation nav = joinKey.getWorkNavigation();
        Class cc = nav.getSuccessorClass();

        Class cc2 = ((ManyToManyMapping) ji.getMapping()).getElementType();
        if (!cc2.isAssignableFrom(cc)) {
            throw new RuntimeException(new StringBuilder().append("invalid successor class: ").append(cc).toString());
        }

        Class c = joinKey.getNavigation().pop().getSuccessorClass();
        ClassMappingService cms = ms.getClassMapping(c);

        ManyToManyMapping m2 = (ManyToManyMapping) cms.getMappingForFieldNumber(ji.getMapping().getFieldNumber());

        ji.ref = m2.getReference();

        // Makes onJoin__Generic add the OR list of candidates to the caller's container unless the
        // FRIM path clears it.
        ji.addWorkNeeded = true;

        return ji;
    }

    private static JoinInfo initJoinInfo__Generic_1(MappingService ms, IntermediateQuery iql, SQLJoinKey joinKey, Class successor, boolean checkLeftSide) {
        return new JoinInfo(ms, iql, joinKey, successor, checkLeftSide);
    }

    /**
     * Relation from the lookup table to the destination table.
     */
    private static DatastoreRelation createJoinPart_MTM_2(MappingService ms, String looTable, ClassMappingService workCms, ManyToManyMapping.FieldReference fieldRef, JoinInfo ji) {

        String fieldName = fieldRef.getDestinationField();

        DatastoreAttribute attrib = findCorrectPrimaryKeyField(ms, workCms.getPersistenceCapableClass(), ji.ref.getDestinationTable(), fieldName, ji.getMapping().getSuccessorClass());

        // The lookup table's source field is joined to the destination column resolved for the
        // work class, with the mapping's successor class as the fallback lookup class.
        return new DatastoreRelation(looTable, fieldRef.getSourceField(), attrib.table, attrib.field);
    }

    /**
     * Relation from the source table to the lookup table.
     */
    private static DatastoreRelation createJoinPart_MTM_1(MappingService ms, String looTable, ManyToManyMapping.FieldReference fieldRef, Class successor, JoinInfo ji) throws JDODataStoreException {

        // When the parent nav point already recorded an end table, the source column is renamed
        // for that table through getRealFieldName; otherwise it is resolved from the base class by
        // findCorrectPrimaryKeyField.
        String tableName = ji.idGenLast.getEndTable();

        DatastoreAttribute attrib = null;
        if (tableName != null) {
            ClassMappingService cms = ms.getClassMapping(successor);
            Mapping m = cms.getMappingForDatabaseField(ji.ref.getSourceTable(), fieldRef.getSourceField());

            String fieldName = MappingUtils.getRealFieldName(cms, (JDBCFieldMapping) m, tableName);

            attrib = new DatastoreAttribute(tableName, fieldName, m.getUserFieldType());
        } else {
            attrib = findCorrectPrimaryKeyField(ms, successor, ji.ref.getSourceTable(), fieldRef.getSourceField(), ji.getMapping().getContainerClass());
        }

        return new DatastoreRelation(attrib.table, attrib.field, looTable, fieldRef.getDestinationField());
    }

    /**
     * First asks the successor's mapping for the column in the given table. A
     * JDOFatalUserException or a null result falls back to finding the column by name in
     * testClass's mapping and taking the successor's mapping with the same field number. The real
     * base class's mapping for that field number then gives the table and column through
     * calculateRealTableAndField. The code relies on field numbers matching across these class
     * mappings.
     */
    private static DatastoreAttribute findCorrectPrimaryKeyField(MappingService ms, Class successor, String srcTableName, String srcFieldName, Class testClass) throws JDODataStoreException {
        ClassMappingService cms = ms.getClassMapping(successor);
        ClassMappingService realBaseCms = getRealBaseClass(cms, ms);
        Mapping am = null;

        try {
            am = cms.getMappingForDatabaseField(srcTableName, srcFieldName);
        } catch (JDOFatalUserException ex) {
            am = null;
        }

        if (am == null) {
            ClassMappingService testCms = ms.getClassMapping(testClass);

            Mapping xam = testCms.getMappingForDatabaseField(srcFieldName);

            am = cms.getMappingForFieldNumber(xam.getFieldNumber());

        }

        JDBCFieldMapping xm = (JDBCFieldMapping) realBaseCms.getMappingForFieldNumber(am.getFieldNumber());
        String[] postx = MappingUtils.calculateRealTableAndField(xm.getTableName(), xm.getTableFieldName(), ms, realBaseCms, false);

        return new DatastoreAttribute(postx[0], postx[1], xm.getUserFieldType());
    }

    /**
     * One segment per reference, from the container's key column to the element's start table,
     * using the parent nav point as source and the candidate's nav point as destination.
     */
    private static List createJoin_OTM(MappingService ms, IntermediateQuery iql, boolean outerJoin, JoinInfo ji) {
        List segs = new LinkedList();

        OneToManyMapping.OneToManyReference[] ra = ((OneToManyMapping) ji.getMapping()).getReferences();
        for (int i = 0; i < ra.length; i++) {
            DatastoreRelation rel = createJoinPart_OTM(ms, (OneToManyMapping) ji.getMapping(), ji.localCms, ra[i], ji.successor, ji);

            FilterSegment fs = new ReferenceFilterSegment(ji.getMapping(), iql.getSQLNavigationFactory().fetchRelation(ji.idGenLast, ji.idGen, rel.srcTable, rel.srcField, rel.dstTable, rel.dstField), ra[i].getSQLType(), outerJoin);

            // Overwritten per reference, so the last reference wins; the end table is the default
            // table of the candidate's real base class.
            ji.startTable = rel.dstTable;
            ji.endTable = JoinUtilities.getRealBaseClass(ms.getClassMapping(ji.workClass), ms).getDefaultTable();

            segs.add(fs);

            if (((OneToManyMapping) ji.getMapping()).isInverseRelation()) {
                if ((ji.lastTableName != null) && (ji.lastFieldName != null)) {
                    FilterSegment relationFS = new ReferenceFilterSegment(ji.getMapping(), iql.getSQLNavigationFactory().fetchRelation(ji.idGenLast, ji.idGen, ji.lastTableName, ji.lastFieldName, rel.dstTable, rel.dstField), ra[i].getSQLType(), outerJoin);

                    ji.fpcontainer.addFilterPart(relationFS);

                    ji.lastTableName = rel.dstTable;
                    ji.lastFieldName = rel.dstField;
                }
            }

        }

        return segs;
    }

    /**
     * Checks that the navigated class is assignable to the element type of the collection and
     * clears the inverse-relation column memory before the candidate loop.
     */
    private static JoinInfo initJoinInfo_OTM(MappingService ms, IntermediateQuery iql, SQLJoinKey joinKey, Class successor, QueryUtilities.FilterPartContainer fpcontainer) {
        JoinInfo ji = initJoinInfo__Generic_1(ms, iql, joinKey, successor, true);

        iql.getSQLNavigationFactory().getNavPoint(joinKey.getNavigation(), successor, joinKey.isAllowNull());

        IQLNavigation nav = joinKey.getWorkNavigation();
        Class cc = nav.getSuccessorClass();

        Class cc2 = ((OneToManyMapping) ji.getMapping()).getElementType();
        if (!cc2.isAssignableFrom(cc)) {
            throw new RuntimeException(new StringBuilder().append("invalid successor class: ").append(cc).toString());
        }

        ji.lastTableName = null;
        ji.lastFieldName = null;

        ji.addWorkNeeded = true;
        ji.fpcontainer = fpcontainer;

        return ji;
    }

    /**
     * The left side is resolved like the many-to-many source side: renamed for the parent's
     * recorded end table if there is one, otherwise taken from the base class. The right side is
     * the element's start table with the reference's to-field.
     */
    private static DatastoreRelation createJoinPart_OTM(MappingService ms, OneToManyMapping otm, ClassMappingService elemCms, OneToManyMapping.OneToManyReference ra, Class successor, JoinInfo ji) {
        String startTable = calculateStartTable__OneToMany(otm, elemCms, ms);

        String tableName = ji.idGenLast.getEndTable();

        DatastoreAttribute attrib = null;
        if (tableName != null) {
            ClassMappingService cms = ms.getClassMapping(successor);

            Mapping m = cms.getMappingForDatabaseField(ra.getFromTable(), ra.getFromField());

            String fieldName = MappingUtils.getRealFieldName(cms, (JDBCFieldMapping) m, tableName);

            attrib = new DatastoreAttribute(tableName, fieldName, m.getUserFieldType());

        } else {
            attrib = findCorrectPrimaryKeyField(ms, successor, ra.getFromTable(), ra.getFromField(), ji.getMapping().getContainerClass());
        }

        return new DatastoreRelation(attrib.table, attrib.field, startTable, ra.getToField());
    }

    /**
     * Uses the single target table of the references if there is exactly one,
     * otherwise the default table of the real base class.
     */
    private static String calculateStartTable__OneToMany(OneToManyMapping otm, ClassMappingService cm, MappingService ms) {
        // A base class that inherits fields always uses its default table, whatever the references
        // name.
        ClassMappingService cms = JoinUtilities.getRealBaseClass(cm, ms);

        if (cms.isInheritFields()) {
            return cms.getDefaultTable();
        }

        OneToManyMapping.OneToManyReference[] ra2 = otm.getReferences();

        Set startTables = new HashSet();
        for (int i = 0; i < ra2.length; i++) {
            String toTableName = ra2[i].getToTable();
            startTables.add(toTableName);
        }

        String startTable = cms.getDefaultTable();
        // Example: references to T1 and T1 give a set of size 1, so T1 is used; references to T1
        // and T2, or no references at all, give the base class's default table.
        if (startTables.size() == 1) {
            startTable = (String) startTables.iterator().next();
        }

        return startTable;
    }

    /**
     * Walks up the persistence capable superclasses to the first one that
     * inherits fields, or the topmost one.
     */
    public static ClassMappingService getRealBaseClass(ClassMappingService cms, MappingService ms) {
        // A null mapping is returned unchanged. A class that inherits fields itself, or has no
        // persistence capable superclass, is its own base.
        if (cms == null) {
            return cms;
        }

        if (cms.isInheritFields()) {
            return cms;
        }

        if (cms.getPersistenceCapableSuperClass() == null) {
            return cms;
        }

        Class workClass = cms.getPersistenceCapableSuperClass();
        ClassMappingService workCms = null;
        // Example: for C extends B extends A with no class inheriting fields, the loop reaches A
        // and returns A's mapping; if B inherits fields, B is returned.
        do {
            workCms = ms.getClassMapping(workClass);
            if (workCms.isInheritFields()) {
                return workCms;
            }

            workClass = workCms.getPersistenceCapableSuperClass();

        } while (workClass != null);

        return workCms;
    }

    /**
     * One segment per reference. Inverse relations join the parent's column to the target's
     * to-field. Forward relations join the owning class's from-field to the target key column
     * resolved on the candidate class. A candidate that inherits fields uses its default table as
     * the to-table.
     */
    private static List createJoin_OTO(MappingService ms, IntermediateQuery iql, boolean outerJoin, JoinInfo ji) {
        List segments = new LinkedList();

        OneToOneMapping.OneToOneReference[] ra = ((OneToOneMapping) ji.getMapping()).getReferences();

        for (int i = 0; i < ra.length; i++) {
            String toTable = ra[i].getToTable();
            if (ji.localCms.isInheritFields()) {
                toTable = ji.localCms.getDefaultTable();
            }

            if (((OneToOneMapping) ji.getMapping()).isInverseRelation()) {

                DatastoreAttribute attrib = null;

                // The parent's recorded end table, when present, decides which table name the
                // from-field is renamed for.
                String tableName = ji.idGenLast.getEndTable();

                if (tableName != null) {
                    ClassMappingService cms = ms.getClassMapping(ji.successor);
                    Mapping m = cms.getMappingForDatabaseField(ra[i].getFromTable(), ra[i].getFromField());

                    String fieldName = MappingUtils.getRealFieldName(cms, (JDBCFieldMapping) m, tableName);

                    attrib = new DatastoreAttribute(tableName, fieldName, m.getUserFieldType());
                } else {
                    attrib = findCorrectPrimaryKeyField(ms, ji.successor, ra[i].getFromTable(), ra[i].getFromField(), ji.getMapping().getContainerClass());
                }

                String lField = ra[i].getToField();

                FilterSegment fs = new ReferenceFilterSegment(ji.getMapping(), iql.getSQLNavigationFactory().fetchRelation(ji.idGenLast, ji.idGen, attrib.table, attrib.field, toTable, lField), ra[i].getSQLType(), outerJoin);

                segments.add(fs);

                ji.startTable = toTable;
                ji.endTable = JoinUtilities.getRealBaseClass(ms.getClassMapping(ji.workClass), ms).getDefaultTable();
            } else {

                // In the forward direction the foreign key sits on the owning class pcc, and its
                // default table replaces the reference table when pcc inherits fields.
                String fromTable = ra[i].getFromTable();

                ClassMappingService cms = ms.getClassMapping(ji.pcc);
                if (cms.isInheritFields()) {
                    fromTable = cms.getDefaultTable();
                }

                String lField = ra[i].getFromField();

                DatastoreAttribute attrib = findCorrectPrimaryKeyField(ms, ji.workClass, ra[i].getToTable(), ra[i].getToField(), ji.getMapping().getSuccessorClass());

                // In a select in FRIM mode, the foreign key column is also added as a result
                // field, typed from the resolved target column.
                if ((ji.forSelect) && (ji.modeFrim)) {
                    SQLAttribute attr = iql.getSQLNavigationFactory().fetchAttribute(fromTable, ji.idGen.getMappingStack(), lField);
                    iql.getSQLSelectQuery().addResultFieldSegment(attr, attrib.javaType, ra[i].getSQLType(), true);
                }

                FilterSegment fs = new ReferenceFilterSegment(ji.getMapping(), iql.getSQLNavigationFactory().fetchRelation(ji.idGenLast, ji.idGen, fromTable, lField, attrib.table, attrib.field), ra[i].getSQLType(), outerJoin);

                // idGenLast may be null when calculateParentNavPoint found no nav point; otherwise
                // the parent records the table its side of the join used.
                if (ji.idGenLast != null) {
                    ji.idGenLast.setEndTable(fromTable);
                }

                segments.add(fs);

                ji.startTable = attrib.table;
                ji.endTable = ms.getClassMapping(ji.workClass).getDefaultTable();
            }
        }
        return segments;
    }

    /**
     * Rejects an inverse join that allows null when the owning class is in FRIM mode, raising
     * coded error IBO#1041. It then checks that the navigated class fits the field type and
     * computes modeFrim for the navigated class and its candidates, which createJoin_OTO uses.
     */
    private static JoinInfo initJoinInfo_OTO(MappingService ms, IntermediateQuery iql, SQLJoinKey joinKey, Class pcc) {
        JoinInfo ji = initJoinInfo__Generic_1(ms, iql, joinKey, pcc, false);

        if ((((OneToOneMapping) ji.getMapping()).isInverseRelation()) && (joinKey.isAllowNull())) {
            IQLNavigation parent = joinKey.getNavigation().pop();
            ClassMappingService cms = ms.getClassMapping(parent.getSuccessorClass());
            Class[] cls = MappingUtils.getSafeCandidateClasses(cms);
            if (MappingUtils.isFrimMode(parent.getSuccessorClass(), cls)) {
                throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#1041]", new StringBuilder().append("Join with (left-sided) FRIM candidate classes and allow null / dfg ").append(ji.getMapping().getClass()).toString());
            }

        }

        if (pcc == null) {
            throw new RuntimeException("unexpected: missing data about persistent object");
        }

        Class c = joinKey.getWorkNavigation().getSuccessorClass();

        Class c2 = ji.getMapping().getUserFieldType();
        if (!c2.isAssignableFrom(c)) {
            throw new RuntimeException(new StringBuilder().append("invalid successor class: ").append(c).toString());
        }

        ji.modeFrim = MappingUtils.isFrimMode(c, ji.getCandidateClasses());

        ji.addWorkNeeded = true;

        ji.pcc = pcc;
        return ji;
    }

    /**
     * Inner joins are always valid. A left outer join is invalid only when more than one candidate
     * class of the successor counts; a candidate counts when it is the only one or has persistent
     * instances. Example: three candidates, two with instances, give count 2 and false; one
     * candidate gives count 1 and true; an empty array gives true.
     */
    public static boolean isValidJoin(Mapping am, boolean isLeftOuterJoin, MappingService ms, IntermediateQuery iql) {
        if (!isLeftOuterJoin) {
            return true;
        }

        Class elementType = am.getSuccessorClass();
        if (elementType == null) {
            return true;
        }

        ClassMappingService detailCms = ms.getClassMapping(elementType);

        Class[] candidateClasses = MappingUtils.getSafeCandidateClasses(detailCms);
        if (candidateClasses == null) {
            return true;
        }

        int count = 0;

        int size = candidateClasses.length;
        for (int i = 0; i < size; i++) {
            Class workClass = candidateClasses[i];

            if ((size <= 1) || (iql.getSQLNavigationFactory().findPersistentInstancesForCandidateClass(workClass))) {
                count++;
            }

        }

        if (count > 1) {
            return false;
        }

        return true;
    }

    /**
     * Builds one IQL unit from the restrictions and compiles it for each candidate class that
     * survives the same persistent-instance filter as the join. A null segment is skipped. If the
     * navigation starts with a variable, the segment goes straight into the select query's filter;
     * otherwise it goes into the container of the nav point for the navigation and candidate.
     */
    private static void handleRestriction(IntermediateQuery query, SQLJoinKey joinKey, Restriction[] input, MappingService ms) {
        if (input == null) {
            return;
        }
        // The full, unpopped navigation is used here, so the class is the joined type that owns
        // the restricted fields.
        Class successor = joinKey.getNavigation().getSuccessorClass();
        ClassMappingService cms = ms.getClassMapping(successor);

        IQLCompilationUnit restrictions = createIQLFromRestriction(input, query.getIQL(), ms, joinKey.getNavigation());
        Class[] frimClasses = MappingUtils.getSafeCandidateClasses(cms);
        Iterator iter = Arrays.asList(frimClasses).iterator();

        SQLSelectQuery sql = query.getSQLSelectQuery();
        while (iter.hasNext()) {
            Class cc = (Class) iter.next();

            if ((frimClasses.length > 1) && (!query.getSQLNavigationFactory().findPersistentInstancesForCandidateClass(cc))) {
                continue;
            }

            IQL2JoinCompiler comp = new IQL2JoinCompiler();
            comp.init(joinKey.getNavigation(), query, joinKey.isAllowNull());
            FilterSegment fs = comp.compile(restrictions);

            if (fs == null) {
                continue;
            }

            boolean isVariable = false;
            if (joinKey.getNavigation().size() > 0) {
                IQLNavigationElement elem = (IQLNavigationElement) joinKey.getNavigation().asList().get(0);
                isVariable = elem instanceof IQLVariable;
            }

            if (isVariable) {
                sql.addFilterPart(fs);
            } else {
                IQLNavPoint np = query.getSQLNavigationFactory().getNavPoint(joinKey.getNavigation(), cc, false);

                QueryUtilities.FilterPartContainer fpContainer = query.lookupFilterPartContainer(np, sql);

                fpContainer.addFilterPart(fs);
            }
        }
    }

    /**
     * Builds an AND of equalities, each comparing a restricted attribute with a literal. The
     * attribute is reached by extending the join navigation with that attribute and rebuilding the
     * IQL node. Null entries are skipped, a null or empty array gives null, and any other
     * restriction type throws.
     */
    private static IQLCompilationUnit createIQLFromRestriction(Restriction[] restrictions, IQLQuery iql, MappingService ms, IQLNavigation stack) {
        if (restrictions == null) {
            return null;
        }
        if (restrictions.length == 0) {
            return null;
        }

        IQLCompilationUnit ret = new IQLCompilationUnit();
        IQLOperation exp = new IQLOperation("&&");

        ClassMappingService cms = ms.getClassMapping(stack.getSuccessorClass());

        for (int i = 0; i < restrictions.length; i++) {
            Restriction restrict = restrictions[i];
            if (restrict == null) {
                continue;
            }

            if ((restrict instanceof ConstantRestriction)) {
                ConstantRestriction crm = (ConstantRestriction) restrict;

                IQLLiteral value = new IQLLiteral(crm.getValue(), 5);

                IQLField f = cms.getMappingForAttribute(crm.getField());

                IQLNavigation nav = iql.getFactory().getNavigation(stack, f, false);
                IQLNode field = QueryOptimizer.buildIQLFromStack(new HashMap(), null, iql, ms, false, nav);

                IQLOperation localExp = new IQLOperation("==");
                localExp.addChild(field);
                localExp.addChild(value);

                exp.addChild(localExp);
            } else if ((restrict instanceof StaticFieldRestriction)) {
                StaticFieldRestriction crm = (StaticFieldRestriction) restrict;

                // A null here covers both an unreadable field and a field whose value is null, and
                // either case throws below.
                Object o = getInstance(crm.getValue());
                if (o == null) {
                    throw new RuntimeException(new StringBuilder().append("cannot extract instance from value: ").append(crm.getValue()).toString());
                }

                IQLLiteral value = new IQLLiteral(o, 9);

                IQLField f = cms.getMappingForAttribute(crm.getField());

                IQLNavigation nav = iql.getFactory().getNavigation(stack, f, false);
                IQLNode field = QueryOptimizer.buildIQLFromStack(new HashMap(), null, iql, ms, false, nav);

                IQLOperation localExp = new IQLOperation("==");
                localExp.addChild(field);
                localExp.addChild(value);

                exp.addChild(localExp);
            } else {
                throw new RuntimeException(new StringBuilder().append("unsupported restriction type: ").append(restrict.getClass()).toString());
            }

        }

        ret.addChild(exp);

        return ret;
    }

    /**
     * Reads a static field given as "fully.qualified.ClassName.FIELD".
     */
    private static Object getInstance(String description) {
        if (description == null) {
            return null;
        }
        // Splits at the last dot, e.g. "a.b.Colors.RED" gives class "a.b.Colors" and field "RED";
        // a value with no dot yields null.
        description = description.trim();

        try {
            int lastIdx = description.lastIndexOf(".");
            if (lastIdx == -1) {
                return null;
            }
            String className = description.substring(0, lastIdx);
            String instanceName = description.substring(lastIdx + 1);

            Class c = Class.forName(className);
            Field f = JDOUtilities.findField(c, instanceName);

            // The null target only works for static fields; any exception here, or from loading
            // the class, is logged when debugging and leads to a null return.
            return f.get(null);
        } catch (Exception ex) {
            if (D.debugIBO_DATASTORE) {
                D.debug("IBO.DATASTORE", new StringBuilder().append("could not read value. reason: ").append(ex.getMessage()).toString());
            }

        }
        return null;
    }

    private static JoinOperation getJoinOperation(Mapping am) {
        // Returns null when the mapping's class is not registered.
        return (JoinOperation) joinOperations.get(am.getClass());
    }

    /**
     * Returns false to skip a candidate, using the same filter as the other candidate loops.
     * Otherwise it stores the candidate's class mapping and nav point in ji.idGen before computing
     * ji.idGenLast, because calculateParentNavPoint reads idGen when the navigation is empty.
     */
    private static boolean initInnerLoop_Generic(MappingService ms, IntermediateQuery iql, SQLJoinKey joinKey, JoinInfo ji, int size, Class workClass, Class successor) {

        if ((size > 1) && (!iql.getSQLNavigationFactory().findPersistentInstancesForCandidateClass(workClass))) {
            return false;
        }

        ji.localCms = ms.getClassMapping(workClass);

        IQLNavigation nav2 = iql.getIQL().getFactory().getNavigation(joinKey.getNavigation(), workClass);
        ji.idGen = iql.getSQLNavigationFactory().getNavPoint(nav2, workClass, joinKey.isAllowNull());

        IQLNavPoint npLast = calculateParentNavPoint(iql, joinKey.getNavigation(), ji, successor);
        ji.idGenLast = npLast;

        ji.successor = successor;
        ji.workClass = workClass;

        return true;
    }

    /**
     * A non-empty navigation yields the nav point of its parent, narrowed to successor, which may
     * leave the result null. An empty navigation yields the parent of the candidate's nav point,
     * found through a join key built from its mapping stack.
     */
    private static IQLNavPoint calculateParentNavPoint(IntermediateQuery iql, IQLNavigation _nav, JoinInfo ji, Class successor) {
        IQLNavPoint npLast = null;

        if (_nav.size() > 0) {
            IQLNavigation testNav = iql.getIQL().getFactory().getNavigation(_nav.pop(), successor);
            IQLNavPoint testNP = iql.getSQLNavigationFactory().getNavPoint(testNav, successor, testNav.isAllowNull());

            if (testNP != null) {
                npLast = testNP;
            }
        } else {
            IQLNavigation fromStack = ji.idGen.getMappingStack().pop();
            IQL2SQLNavigationFactory fact = iql.getSQLNavigationFactory();
            npLast = fact.getNavPoint(fact.getJoinKey(fromStack, fromStack.isAllowNull()), true);
        }
        return npLast;
    }

    /**
     * Records which join key was joined through which mapping; onJoin__Generic adds one to the
     * query through addJoinDescriptor for each join whose operation asks for it.
     */
    public static class JoinDescriptor {

        public SQLJoinKey joinKey;
        public Mapping m;

        public JoinDescriptor(SQLJoinKey joinKey, Mapping m) {
            this.joinKey = joinKey;
            this.m = m;
        }
    }
}
