package com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0;

import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.JDOQLQueryImpl;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroup;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroupElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroupMetadata;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFromPart;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPart;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPartImpl;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.ReferenceMapping;
import com.norsanor.ibo.mapping.fetchplan.FetchGroupService;
import com.norsanor.ibo.mapping.fetchplan.IBOFetchPlan;
import com.norsanor.ibo.mapping.fetchplan.impl.FetchGroupKey;
import com.norsanor.ibo.mapping.fetchplan.impl.FetchGroupMetadataImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the select part for a JDOQL query from its fetch plan and any dynamic fetch-group
 * attributes.
 */
public class JDOQL2IQLSelectPartCompiler {
    private MappingService mappingService;
    private FetchGroupService fetchGroupService;
    private IQLFactory navigationFactory;

    /**
     * navFactory is used for attribute resolution and for the select part, while compile takes its
     * from part from the factory passed to it.
     */
    public JDOQL2IQLSelectPartCompiler(NamingService namingService, JDOQL2IQLFactory navFactory) {
        mappingService = (MappingService) namingService.getService("MANAGER_MAPPING");
        fetchGroupService = (FetchGroupService) namingService.getService("MANAGER_FETCHGROUP");
        navigationFactory = navFactory;
    }

    /**
     * Also updates the query configuration, setting fetch-all or a fetch size from the fetch plan.
     */
    public IQLSelectPart compile(JDOQLQueryImpl jdoqlQuery, IQLFactory iqlFactory) {
        IQLFromPart fromPart = iqlFactory.getFromPart();

        IQLFetchGroupMetadata fetchGroupMetadata = fetchGroupService; // start with the provided..

        IBOFetchPlan fetchPlan = jdoqlQuery.getQueryConfiguration().getFetchPlan();

        // actual groups to push into the IQLSelectPart
        List selectedFetchGroups = new LinkedList();

        // a dynamic FG per subclass may need to be created, and a new repository is necessary for
        // it..this will encompass the original fetch plan;
        // it is only added if needed
        Map fetchGroupAttributes = jdoqlQuery.getFetchGroupAttributes();
        // A group named "IBO.dynamic" is built for each class from getSubClasses(true, true). The
        // groups are wrapped around the service's metadata, which is passed on as the fallback.
        if (fetchGroupAttributes != null && fetchGroupAttributes.size() > 0) {

            // begin---------create a dynamic repository and indicate we use the dynamic FG--------
            // user asked for a dynamic FG and gave a list of elements (with nulls)
            Map dynamicfetchGroups = new HashMap();
            List imports = jdoqlQuery.getQueryImports();

            Class baseClass = jdoqlQuery.getBaseClass();
            Class[] subClasses = mappingService.getClassMapping(baseClass).getSubClasses(true, true);

            for (int i = 0; i < subClasses.length; i++) {
                Class subClass = subClasses[i];

                // attributes are resolved against each subclass, not only the base class
                IQLNavigation baseNavigation = iqlFactory.getNavigation(fromPart.getBaseNavigation(), subClasses[i]);

                Iterator it = fetchGroupAttributes.entrySet().iterator();
                Set fetchGroupElements = new HashSet();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String attributeName = (String) entry.getKey();
                    Boolean isAllowNull = (Boolean) entry.getValue();

                    IQLNavigation navigation = fetchGroupService.resolveAttribute(attributeName, isAllowNull, imports, baseNavigation, navigationFactory);

                    // references are fetched with unlimited recursion in the default group
                    IQLFetchGroupElement fetchGroupElement;
                    // A reference mapping at the end of the navigation gets infinite recursion
                    // with the "default" group. Other fields and non-field elements get a plain
                    // element.
                    IQLNavigationElement element = navigation.safePeek();
                    if (element instanceof IQLFieldAccess)
                        if (((IQLFieldAccess) element).getIQLField() instanceof ReferenceMapping)
                            fetchGroupElement = new IQLFetchGroupElement(navigation, IQLFetchGroup.RECURSION_DEPTH_INFINITE, "default");
                        else
                            fetchGroupElement = new IQLFetchGroupElement(navigation);
                    else {
                        fetchGroupElement = new IQLFetchGroupElement(navigation);
                    }
                    fetchGroupElements.add(fetchGroupElement);
                }

                IQLFetchGroup dynamicFetchGroup = new IQLFetchGroup(subClass, "IBO.dynamic", fetchGroupElements);

                dynamicfetchGroups.put(new FetchGroupKey(subClass, "IBO.dynamic"), dynamicFetchGroup);
            }

            // add dynamic to the active FGs
            selectedFetchGroups.add("IBO.dynamic");

            // create composite repository using the dynamic one output by the query
            fetchGroupMetadata = new FetchGroupMetadataImpl(dynamicfetchGroups, fetchGroupMetadata);
        }
        // end---------create a dynamic repository and indicate we use the dynamic FG, or use the fetch plan as is--------

        if (jdoqlQuery.getQueryConfiguration().getUseFetchGroup() != 0)
            selectedFetchGroups.addAll(fetchPlan.getGroups());

        //TODO hardcoded
        IQLSelectPart selectPart = new IQLSelectPartImpl(navigationFactory, fetchGroupMetadata, selectedFetchGroups, -1);

        // -1 turns on fetch-all, 0 leaves the configuration untouched, and any other value is
        // copied as the fetch size, e.g. 50 gives setFetchSize(50).
        switch (fetchPlan.getFetchSize()) {
            case IBOFetchPlan.FETCH_SIZE_GREEDY:
                jdoqlQuery.getQueryConfiguration().setFetchAll(true);
                break;
            case IBOFetchPlan.FETCH_SIZE_OPTIMAL:
                break;
            default:
                jdoqlQuery.getQueryConfiguration().setFetchSize(fetchPlan.getFetchSize());
        }

        return selectPart;
    }
}
