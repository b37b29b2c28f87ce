/*
 * Walks the object graph reachable from query candidates and drives a visitor through it,
 * following the fetch groups selected in an IQL select part. For each candidate, the compiler
 * finds the fetch groups that apply to its runtime type. It resolves each fetch group element's
 * navigation one step at a time through the visitor's select method and collects the objects found
 * under each resolved navigation. Elements ending in a reference mapping that name a referenced
 * fetch group then start a nested compile over the objects gathered for that reference. All nested
 * calls share one map from candidate to the fetch groups already applied to it, and the public
 * entry points return that map.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0.util;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroup;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroupElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroupMetadata;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPart;
import com.norsanor.ibo.mapping.ReferenceMapping;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles the resolving of the select part of an IQLStatements. This class
 * traverses through the object trees delivered by the result of the iqlFromPart
 * like an object compiler.
 * 
 */
public class IQLSelectPartCompiler {

    /**
     * Wraps the single candidate in a one-element list and delegates, so the result is the same
     * candidate-to-applied-fetch-groups map as the collection variant.
     */
    public Map compile(IQLSelectPart iqlSelectPart, IQLSelectPartVisitor selectPartVisitor, Object candidate) {
        return compile(iqlSelectPart, selectPartVisitor, Arrays.asList(candidate));
    }

    /**
     * @param selectPartVisitor the visitor that handles the callback execution
     *            of the compiler
     */
    public Map compile(IQLSelectPart iqlSelectPart, IQLSelectPartVisitor selectPartVisitor, Collection candidates) {
        // Top-level candidates are positioned at the from part's base navigation, which becomes
        // the prefix of every navigation resolved below.
        IQLNavigation rootNavigation = iqlSelectPart.getFactory().getFromPart().getBaseNavigation();
        // Filled by the recursive compile with candidate -> Set of IQLFetchGroup; the nested
        // reference compiles share it, so a fetch group reached twice for the same object is
        // applied once.
        Map appliedFetchGroups = new HashMap();
        compile(iqlSelectPart, selectPartVisitor, iqlSelectPart.getSelectedFetchGroups(), rootNavigation, candidates, appliedFetchGroups);
        return appliedFetchGroups;
    }

    /**
     * Runs the visitor over each candidate at candidateNavigation for the named fetch groups, then
     * recurses into referenced fetch groups; appliedFetchGroupsMap is read and updated across the
     * whole recursion.
     */
    public void compile(
        final IQLSelectPart iqlSelectPart,
        final IQLSelectPartVisitor selectPartVisitor,
        final Collection selectedFetchGroups,
        final IQLNavigation candidateNavigation,
        final Collection candidates,
        final Map appliedFetchGroupsMap) {

        // A null collection arrives here from a reference whose navigation collected no
        // candidates; the null and empty cases end that branch of the recursion.
        if (candidates == null || candidates.size() <= 0) {
            return;
        }

        if (D.debugIBO_QUERY) {
            D.debug("IBO.QUERY", "compile IQL select part for \"" + candidateNavigation + "\" (" + candidates.size() + " candidates)");
        }
        final IQLFetchGroupMetadata fetchGroupMetadata = iqlSelectPart.getFetchGroupMetadata();
        Iterator candidateIterator = candidates.iterator();
        while (candidateIterator.hasNext()) {
            Object candidate = candidateIterator.next();
            if (D.debugIBO_QUERY) {
                D.debug("IBO.QUERY", "  candidate: \"" + candidate + "\"");
            }
            // Returning false skips the candidate entirely: no fetch groups, no endCandidate call
            // and no reference processing.
            boolean beginCandidate = selectPartVisitor.beginCandidate(candidateNavigation, candidate);
            if (beginCandidate) {
                // The visitor's type, not the static navigation type, drives both the fetch group
                // lookup and the cast navigation, so a subclass can pick up fetch groups defined
                // for it.
                Class candidateType = selectPartVisitor.getCandidateType(candidate);
                IQLNavigation castedCandidateNavigation = iqlSelectPart.getFactory().getNavigation(candidateNavigation, candidateType);
                if (D.debugIBO_QUERY) {
                    D.debug("IBO.QUERY", "  candidate type \"" + candidateType + "\"");
                }

                // map all navigations to their candidates
                final Map candidateMap = new HashMap();
                // Maps each unresolved fetch group element navigation to its resolved form; it is
                // filled by resolveNavigation and later used to find the candidates of a
                // reference.
                final Map resolvedNavigationMap = new HashMap();
                // Seeds the candidate map so that single-step navigations find this candidate as
                // their parent candidate under the cast navigation.
                getCandidateSet(castedCandidateNavigation, candidateMap).add(candidate);

                // Elements whose navigation resolved; their references are processed only after
                // endCandidate, so nested compiles never interleave with this candidate's
                // callbacks.
                List resolvedFetchGroupElements = new LinkedList();
                Iterator selectedFetchGroupIterator = selectedFetchGroups.iterator();
                while (selectedFetchGroupIterator.hasNext()) {
                    String selectedFetchGroupName = (String) selectedFetchGroupIterator.next();
                    // Lookup is per runtime type, so the same selected name can yield different
                    // fetch groups, or none, for different candidates in one collection.
                    IQLFetchGroup fetchGroup = fetchGroupMetadata.getFetchGroup(candidateType, selectedFetchGroupName);
                    if (fetchGroup == null) {
                        // fetch group do not apply to this candidate
                        continue;
                    }
                    if (D.debugIBO_QUERY) {
                        D.debug("IBO.QUERY", "    resolved fetch group \"" + selectedFetchGroupName + "\"");
                    }

                    // process fetch groups
                    // -----------------------------------------------------------------------------------
                    Set appliedFetchGroups = (Set) appliedFetchGroupsMap.get(candidate);
                    // Created lazily, so only candidates that had at least one applicable fetch
                    // group appear in the returned map.
                    if (appliedFetchGroups == null) {
                        appliedFetchGroups = new HashSet();
                        appliedFetchGroupsMap.put(candidate, appliedFetchGroups);
                    }

                    // if fetch group is already fetched we don't fetch again
                    if (appliedFetchGroups.add(fetchGroup)) {

                        // endFetchGroup is called only when this returns true, and the fetch group
                        // still counts as applied either way, because it was added just above.
                        if (selectPartVisitor.beginFetchGroup(castedCandidateNavigation, candidate, fetchGroup)) {

                            if (D.debugIBO_QUERY) {
                                D.debug("IBO.QUERY", "    processing fetch group \"" + selectedFetchGroupName + "\"");
                            }

                            final Collection fetchGroupElements = fetchGroup.getFetchGroupElements();
                            Iterator fetchGroupElementIterator = fetchGroupElements.iterator();

                            while (fetchGroupElementIterator.hasNext()) {
                                IQLFetchGroupElement fetchGroupElement = (IQLFetchGroupElement) fetchGroupElementIterator.next();

                                if (D.debugIBO_QUERY) {
                                    D.debug("IBO.QUERY", "      resolved fetch group element \"" + fetchGroupElement + "\"");
                                }

                                // As with fetch groups, returning false skips both the navigation
                                // resolution and endFetchGroupElement for this element.
                                if (selectPartVisitor.beginFetchGroupElement(castedCandidateNavigation, candidate, fetchGroupElement)) {

                                    if (D.debugIBO_QUERY) {
                                        D.debug("IBO.QUERY", "      processing fetch group element \"" + fetchGroupElement + "\"");
                                    }

                                    IQLNavigation navigationToResolve = fetchGroupElement.getNavigation();
                                    if (D.debugIBO_QUERY) {
                                        D.debug("IBO.QUERY", "        resolving navigation \"" + navigationToResolve + "\"");
                                    }

                                    // Resolution shares candidateMap across all elements of this
                                    // candidate, so elements with a common navigation prefix reuse
                                    // the objects already selected for it instead of starting from
                                    // the candidate again.
                                    IQLNavigation resolvedNavigation = resolveNavigation(
                                        iqlSelectPart,
                                        selectPartVisitor,
                                        castedCandidateNavigation,
                                        candidate,
                                        navigationToResolve,
                                        fetchGroupElement.getRecursionDepth(),
                                        candidateMap,
                                        resolvedNavigationMap);

                                    if (D.debugIBO_QUERY) {
                                        D.debug("IBO.QUERY", "        resolved navigation \"" + resolvedNavigation + "\"");
                                    }

                                    // remember refrences to resolve them at the end of the candidate
                                    if (resolvedNavigation != null) {
                                        resolvedFetchGroupElements.add(fetchGroupElement);
                                    }

                                    // Called after resolution, so the visitor already sees the
                                    // objects selected for this element through its select
                                    // callback.
                                    selectPartVisitor.endFetchGroupElement(castedCandidateNavigation, candidate, fetchGroupElement);

                                    if (D.debugIBO_QUERY) {
                                        D.debug("IBO.QUERY", "      finished fetch group element \"" + fetchGroupElement + "\"");
                                    }

                                }
                            }

                            // Runs after all elements of the group, whether or not each element
                            // was accepted by beginFetchGroupElement.
                            selectPartVisitor.endFetchGroup(castedCandidateNavigation, candidate, fetchGroup);
                            if (D.debugIBO_QUERY) {
                                D.debug("IBO.QUERY", "    finished fetch group \"" + selectedFetchGroupName + "\"");
                            }
                        }

                    }
                }

                // Called with the uncast navigation given to beginCandidate, while the fetch group
                // callbacks received the cast navigation.
                selectPartVisitor.endCandidate(candidateNavigation, candidate);
                if (D.debugIBO_QUERY) {
                    D.debug("IBO.QUERY", "  finished candidate \"" + candidate + "\"");
                }

                // process the references
                // -----------------------------------------------------------------------------------
                if (D.debugIBO_QUERY) {
                    D.debug("IBO.QUERY", "  resolving references for \"" + candidate + "\"");
                }
                // Each surviving element may start its own nested compile; termination comes from
                // the shared applied map, because a candidate already holding a fetch group is not
                // processed for it again.
                for (Iterator iter = resolvedFetchGroupElements.iterator(); iter.hasNext();) {
                    IQLFetchGroupElement fetchGroupElement = (IQLFetchGroupElement) iter.next();
                    IQLNavigation navigation = fetchGroupElement.getNavigation();

                    // since the reference ends here we get the last navigation element --> the
                    // reference
                    IQLNavigationElement lastNaviElement = fetchGroupElement.getNavigation().safePeek();
                    // Only elements whose final step is a reference mapping can start a nested
                    // compile; plain field elements are skipped here.
                    if (lastNaviElement instanceof IQLFieldAccess) {
                        IQLFieldAccess lastElementField = (IQLFieldAccess) lastNaviElement;
                        IQLField iqlField = lastElementField.getIQLField();
                        if (iqlField instanceof ReferenceMapping) {

                            String referencedFetchGroup = fetchGroupElement.getReferencedFetchGroup();
                            if (referencedFetchGroup != null) {

                                // apply the referenced fetch group to the candidates of the reference
                                IQLNavigation resolvedNavigation = (IQLNavigation) resolvedNavigationMap.get(navigation);
                                // If checkRecursionConditions rejected the navigation, no mapping
                                // was recorded, no candidates are found and the nested call
                                // returns at its empty check.
                                Collection referencedCandidates = (Collection) candidateMap.get(resolvedNavigation);

                                if (D.debugIBO_QUERY) {
                                    if (referencedCandidates != null) {
                                        D.debug("IBO.QUERY", "    resolving reference \"" + resolvedNavigation + "\" for " + referencedCandidates.size() + " candidates");
                                    } else {
                                        D.debug("IBO.QUERY", "    resolved reference \"" + resolvedNavigation + " has no candidates");
                                    }
                                }

                                // Nested compile for the single referenced fetch group, positioned
                                // at the resolved reference navigation so that deeper references
                                // extend that path and count toward fetch and recursion depth.
                                compile(
                                    iqlSelectPart,
                                    selectPartVisitor,
                                    Arrays.asList(new String[]{ fetchGroupElement.getReferencedFetchGroup() }),
                                    resolvedNavigation,
                                    referencedCandidates,
                                    appliedFetchGroupsMap);
                            }
                        }
                    }
                }
                if (D.debugIBO_QUERY) {
                    D.debug("IBO.QUERY", "  references resolved for \"" + candidate + "\"");
                }

            }
        }

        if (D.debugIBO_QUERY) {
            D.debug("IBO.QUERY", "compile finished for \"" + candidateNavigation + "\" (" + candidates.size() + " candidates)");
        }
    }

    /**
     * Resolves a navigation from its first step outward and returns the resolved navigation for
     * its last step, adding the objects selected at each accepted step to candidateMap under that
     * step's resolved navigation.
     */
    private IQLNavigation resolveNavigation(
        final IQLSelectPart iqlSelectPart,
        final IQLSelectPartVisitor selectPartVisitor,
        final IQLNavigation baseNavigation,
        final Object baseCandidate,
        final IQLNavigation navigationToResolve,
        final Integer maximumRecursionDepth,
        final Map candidateMap,
        final Map resolvedNavigationMap) {
        IQLNavigation parentNavigation = null;
        // The prefix is resolved first, so its candidates exist before this step selects from
        // them; for a.b.c the calls resolve a from baseNavigation, then b on a's objects, then c
        // on b's objects.
        if (navigationToResolve.size() > 1) {
            parentNavigation = resolveNavigation(
                iqlSelectPart,
                selectPartVisitor,
                baseNavigation,
                baseCandidate,
                navigationToResolve.pop(),
                maximumRecursionDepth,
                candidateMap,
                resolvedNavigationMap);
        } else {
            parentNavigation = baseNavigation;
        }

        // The resolved navigation combines the already-resolved parent with this step's element
        // and cast, so equal paths from different elements map to the same candidate set key.
        IQLNavigation resolvedNavigation = iqlSelectPart.getFactory().getNavigation(
            parentNavigation,
            navigationToResolve.safePeek(),
            navigationToResolve.getCast());

        if (D.debugIBO_QUERY) {
            D.debug("IBO.QUERY", "        \"" + navigationToResolve + "\" == \"" + resolvedNavigation + "\"");
        }

        // The resolved navigation is returned even when the check fails, but nothing is recorded
        // or selected for it, so deeper steps find no parent candidates.
        if (checkRecursionConditions(iqlSelectPart, resolvedNavigation, maximumRecursionDepth)) {

            resolvedNavigationMap.put(navigationToResolve, resolvedNavigation);

            // Null when the parent step selected nothing or was rejected by the recursion check,
            // in which case this step collects nothing.
            Collection parentCandidates = (Collection) candidateMap.get(parentNavigation);
            if (parentCandidates != null) {
                if (D.debugIBO_QUERY) {
                    D.debug("IBO.QUERY", "        found " + parentCandidates.size() + " candidates of  \"" + parentNavigation + "\"");
                }
                for (Iterator iter = parentCandidates.iterator(); iter.hasNext();) {
                    Object parentCandidate = iter.next();
                    if (D.debugIBO_QUERY) {
                        D.debug("IBO.QUERY", "        selecting \"" + resolvedNavigation + "\" on \"" + parentCandidate + "\"");
                    }
                    // A null result means nothing was reachable from this parent; it is skipped
                    // rather than treated as empty.
                    Collection resolvedCandidates = selectPartVisitor.select(parentCandidate, resolvedNavigation);
                    if (resolvedCandidates != null) {

                        if (D.debugIBO_QUERY) {
                            D.debug("IBO.QUERY", "        found " + resolvedCandidates.size() + " new candidates for \"" + resolvedNavigation + "\"");
                        }
                        // Obtained inside the loop, so the set is created only when at least one
                        // parent yielded a result; the HashSet drops objects reached through
                        // several parents.
                        Set resolvedCandidateSet = getCandidateSet(resolvedNavigation, candidateMap);
                        if (D.debugIBO_QUERY) {
                            D.debug("IBO.QUERY", "        " + resolvedCandidateSet.size() + " candidates are already known for \"" + resolvedNavigation + "\"");
                        }

                        Class successorEntity = resolvedNavigation.getSuccessorClass();
                        for (Iterator resolvedCandidateIterator = resolvedCandidates.iterator(); resolvedCandidateIterator.hasNext();) {
                            Object resolvedCandidate = resolvedCandidateIterator.next();

                            Class resolvedCandidateEntity = selectPartVisitor.getCandidateType(resolvedCandidate);
                            // Filters by the visitor's runtime type against the navigation's
                            // successor class, so with a cast in the navigation only objects of
                            // that type or its subtypes are kept.
                            if (successorEntity.isAssignableFrom(resolvedCandidateEntity)) {
                                if (D.debugIBO_QUERY) {
                                    D.debug("IBO.QUERY", "          adding \"" + resolvedCandidate + "\"");
                                }
                                resolvedCandidateSet.add(resolvedCandidate);
                            }
                        }
                    }
                }
            }
        }

        return resolvedNavigation;
    }

    /**
     * Returns the set stored for the navigation, creating and storing an empty one on first use so
     * callers can add to it directly.
     */
    private Set getCandidateSet(IQLNavigation navigation, Map candidateMap) {
        Set candidateSet = (Set) candidateMap.get(navigation);
        if (candidateSet == null) {
            candidateSet = new HashSet();
            candidateMap.put(navigation, candidateSet);
        }
        return candidateSet;
    }

    /**
     * Returns false when a navigation ending in a reference exceeds the select part's maximum
     * fetch depth or the element's recursion depth; navigations not ending in a reference mapping
     * always pass.
     */
    private boolean checkRecursionConditions(IQLSelectPart iqlSelectPart, IQLNavigation navigation, Integer maximumRecursionDepth) {
        IQLNavigationElement lastElement = navigation.safePeek();
        if (lastElement instanceof IQLFieldAccess) {
            IQLField lastField = ((IQLFieldAccess) lastElement).getIQLField();
            if (lastField instanceof ReferenceMapping) {

                // check if we have reached maximum fetch depth for fetching
                // references
                int maximumFetchDepth = iqlSelectPart.getMaximumFetchDepth();
                // -1 disables the fetch depth limit.
                if (maximumFetchDepth != -1) {
                    // Depth is the navigation size minus one: with a maximum of 2, a navigation of
                    // size 3 passes (2 < 2 is false) and one of size 4 fails (2 < 3).
                    if (maximumFetchDepth < navigation.size() - 1) {
                        if (D.debugIBO_QUERY) {
                            D.debug("IBO.QUERY", "        maximum fetch depth(" + maximumFetchDepth + ") exceeded for \"" + navigation + "\"");
                        }
                        return false;
                    }
                }

                // check if we have reached maximum recursion depth if the same
                // reference in the fetch group definition
                if (maximumRecursionDepth != null && !maximumRecursionDepth.equals(IQLFetchGroup.RECURSION_DEPTH_INFINITE)) {
                    // Counts how often the final reference field occurs along the whole
                    // navigation, the final element included.
                    int recursionDepth = 0;
                    IQLNavigation currentNavigation = navigation;
                    // A do-while, so the last element is always inspected; popping shrinks the
                    // navigation until it is empty.
                    do {
                        IQLNavigationElement containedElement = currentNavigation.safePeek();
                        currentNavigation = currentNavigation.pop();

                        if (containedElement instanceof IQLFieldAccess) {
                            IQLFieldAccess containedElementField = (IQLFieldAccess) containedElement;
                            if (containedElementField.getIQLField().equals(lastField)) {
                                recursionDepth++;
                                // The last element itself counts once, so with a maximum of 1 a
                                // navigation x.ref passes, x.ref.ref reaches 2 and fails, and a
                                // maximum of 0 rejects the reference outright.
                                if (recursionDepth > maximumRecursionDepth.intValue()) {
                                    if (D.debugIBO_QUERY) {
                                        D.debug("IBO.QUERY", "        maximum recursion depth(" + recursionDepth + ") exceeded for \"" + navigation + "\"");
                                    }
                                    return false;
                                }
                            }
                        }
                    } while (currentNavigation.size() > 0);
                }

            }
        }

        if (D.debugIBO_QUERY) {
            D.debug("IBO.QUERY", "        recursion conditions apply for \"" + navigation + "\"");
        }

        return true;
    }

    /**
     * Callbacks the compiler invokes per candidate, fetch group and element; each begin method
     * decides whether that level is processed, and the matching end method is only called when
     * begin returned true.
     */
    public interface IQLSelectPartVisitor {
        boolean beginCandidate(IQLNavigation navigation, Object candidate);

        /**
         * Receives the navigation the candidate was passed in with, not the navigation cast to its
         * runtime type.
         */
        void endCandidate(IQLNavigation root, Object candidate);

        /**
         * The fetch group is marked as applied to the candidate before this is asked, so returning
         * false also prevents it from being applied later in the recursion.
         */
        boolean beginFetchGroup(IQLNavigation navigation, Object candidate, IQLFetchGroup fetchGroup);

        void endFetchGroup(IQLNavigation navigation, Object candidate, IQLFetchGroup fetchGroup);

        boolean beginFetchGroupElement(IQLNavigation navigation, Object candidate, IQLFetchGroupElement fetchGroupElement);

        void endFetchGroupElement(IQLNavigation navigation, Object candidate, IQLFetchGroupElement fetchGroupElement);

        /**
         * Returns the objects reached from parent by the last step of navigation, or null when
         * there are none; results not assignable to the navigation's successor class are discarded
         * by the caller.
         */
        Collection select(Object parent, IQLNavigation navigation);

        /**
         * Returns the maximum casted entity type for a candidate. This may be needed when dealing
         * with inheritance.
         */
        Class getCandidateType(Object candidate);
    }

}
