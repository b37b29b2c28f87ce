/*
 * Carries out detach, detach-copy, make-transient and attach-copy by pairing each operation with
 * its own TransferStrategy and running one shared worklist traversal. Root instances are pushed
 * onto a WorkStack. Each popped instance has its fields transferred by the strategy, and values
 * held under direct-reference and collection mappings are pushed in turn, so everything reachable
 * from the roots is processed. Afterwards each root's result is fetched through getInstance.
 * Detach and detachCopy require an active transaction or nontransactional read, while
 * makeTransient and attachCopy do not check this. applyFetchPlan is separate: it loads and then
 * unloads fields according to the fetch plan's detachment option bits.
 */
package com.norsanor.ibo.transfer.impl;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.services.AbstractService;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPart;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPartImpl;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.util.IQLSelectPartCompiler;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.CollectionMapping;
import com.norsanor.ibo.mapping.DirectReferenceMapping;
import com.norsanor.ibo.mapping.HiddenField;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.fetchplan.IBOFetchPlan;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.impl.WorkStack;
import com.norsanor.ibo.transfer.TransferService;
import com.norsanor.ibo.transfer.impl.fetchplan.LoadFieldsVisitor;
import com.norsanor.ibo.transfer.impl.fetchplan.UnloadFieldsVisitor;
import com.norsanor.ibo.transfer.impl.strategies.AttachCopyTransferStrategy;
import com.norsanor.ibo.transfer.impl.strategies.DetachCopyTransferStrategy;
import com.norsanor.ibo.transfer.impl.strategies.DetachTransferStrategy;
import com.norsanor.ibo.transfer.impl.strategies.MakeTransientTransferStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jdo.spi.PersistenceCapable;

public class TransferServiceImpl extends AbstractService implements
        TransferService {

    public TransferServiceImpl() {
    }

    /**
     * This service holds no resources of its own, so close and releaseAllResources have nothing to
     * do.
     */
    public void close() {
    }

    public void releaseAllResources() {
    }

    public Object detach(Object object) {
        // Detaching is refused with IBO#2005 unless a transaction is active or the configuration
        // allows nontransactional reads; the same guard opens both detach and both detachCopy
        // overloads.
        if (!getTransactionService().isActiveTransaction() && !getConfigurationService().getNontransactionalRead()) {
            throw ExceptionManager.createRuntimeException(
                    "IBO.TRANSFER", "[IBO#2005]", ""); //$NON-NLS-1$
        }

        // A new strategy is built for every call, and that same instance is later asked for the
        // root's result, so one strategy serves exactly one traversal.
        TransferStrategy transferStrategy = new DetachTransferStrategy(
                getNamingService());
        // The argument is cast to PersistenceCapable, so a non-persistent object fails here with a
        // ClassCastException.
        return transferGraph((PersistenceCapable) object, transferStrategy);
    }

    public Collection detach(Collection objects) {
        if (!getTransactionService().isActiveTransaction() && !getConfigurationService().getNontransactionalRead()) {
            throw ExceptionManager.createRuntimeException(
                "IBO.TRANSFER", "[IBO#2005]", ""); //$NON-NLS-1$
        }

        TransferStrategy transferStrategy = new DetachTransferStrategy(
                getNamingService());
        return transferGraph(objects, transferStrategy);
    }

    /**
     * Explicit detachment roots from the configured fetch plan take priority. Only when there are
     * none (null or empty) are the cached instances used, filtered by detachment root classes if
     * any are set. For example, with root classes {A} and a cache holding an A, a B and a subclass
     * of A, only the A instance becomes a root, because the test uses the exact runtime class.
     */
    public Collection detachOnCommit(boolean isTxnCommitting) {
        if (isTxnCommitting) {
            IBOFetchPlan fetchPlan = getConfigurationService().getQueryConfiguration()
                    .getFetchPlan();
            Collection detachmentRoots = fetchPlan.getDetachmentRoots();
            if (detachmentRoots == null || detachmentRoots.size() == 0) {
                List objectsFromCache = Arrays
                        .asList(getCacheService().getAll());
                Class[] detachmentRootClasses = fetchPlan
                        .getDetachmentRootClasses();
                if (detachmentRootClasses != null
                        && detachmentRootClasses.length > 0) {
                    detachmentRoots = new LinkedList();
                    Set rootClasses = new HashSet(
                            Arrays.asList(detachmentRootClasses));
                    Iterator it = objectsFromCache.iterator();
                    while (it.hasNext()) {
                        Object candidate = it.next();
                        if (rootClasses.contains(candidate.getClass())) {
                            detachmentRoots.add(candidate);
                        }
                    }
                } else {
                    detachmentRoots = objectsFromCache;
                }
            }
            // Going through detach(Collection) means the transaction guard also applies here.
            return detach(detachmentRoots);
        } else {
            // When the transaction is not committing, the shared immutable empty list is returned,
            // and neither the fetch plan nor the cache is touched.
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Unlike detach, no transaction or nontransactional-read check is made before making objects
     * transient.
     */
    public Object makeTransient(Object object) {
        TransferStrategy transferStrategy = new MakeTransientTransferStrategy(
                getNamingService());
        return transferGraph((PersistenceCapable) object, transferStrategy);
    }

    public Collection makeTransient(Collection collection) {
        TransferStrategy transferStrategy = new MakeTransientTransferStrategy(
                getNamingService());
        return transferGraph(collection, transferStrategy);
    }

    public Object detachCopy(Object object) {
        if (!getTransactionService().isActiveTransaction() && !getConfigurationService().getNontransactionalRead()) {
            throw ExceptionManager.createRuntimeException(
                    "IBO.TRANSFER", "[IBO#2005]", ""); //$NON-NLS-1$
        }

        TransferStrategy transferStrategy = new DetachCopyTransferStrategy(
                getNamingService());
        return transferGraph((PersistenceCapable) object, transferStrategy);
    }

    public Collection detachCopy(Collection collection) {
        if (!getTransactionService().isActiveTransaction() && !getConfigurationService().getNontransactionalRead()) {
            throw ExceptionManager.createRuntimeException(
                    "IBO.TRANSFER", "[IBO#2005]", ""); //$NON-NLS-1$
        }

        TransferStrategy transferStrategy = new DetachCopyTransferStrategy(
                getNamingService());
        return transferGraph(collection, transferStrategy);
    }

    /**
     * Attaching copies has no transaction guard in this method either.
     */
    public Object attachCopy(Object object) {
        TransferStrategy transferStrategy = new AttachCopyTransferStrategy(
                getNamingService());
        return transferGraph((PersistenceCapable) object, transferStrategy);
    }

    public Collection attachCopy(Collection collection) {
        TransferStrategy transferStrategy = new AttachCopyTransferStrategy(
                getNamingService());
        return transferGraph(collection, transferStrategy);
    }

    private PersistenceCapable transferGraph(PersistenceCapable pc,
            TransferStrategy transferStrategy) {
        // ****************************************
        // Put root object on the work stack
        // ****************************************
        WorkStack stack = new WorkStack();
        stack.add(pc);

        // **************************************************************
        // Process the whole graph
        // **************************************************************
        transferGraph(stack, transferStrategy);

        // The whole reachable graph has already been processed when the strategy is asked for the
        // root's counterpart.
        return transferStrategy.getInstance(pc);
    }

    private Collection transferGraph(Collection pcs,
            TransferStrategy transferStrategy) {
        // ****************************************
        // Put root objects on the work stack
        // ****************************************
        WorkStack stack = new WorkStack();
        // All roots are pushed before any processing, so a single traversal covers the graphs of
        // every root.
        stack.addAll(pcs);

        // **************************************************************
        // Process the whole graph
        // **************************************************************
        transferGraph(stack, transferStrategy);

        // The result keeps the size and iteration order of the input, with one entry per source.
        // For example, [a, null, b] becomes [a', null, b'], where a' and b' are the strategy's
        // instances and a null source stays null in the same position.
        List resultCollection = new ArrayList(pcs.size());

        Iterator it = pcs.iterator();
        while (it.hasNext()) {
            Object source = it.next();
            if (source != null) {
                resultCollection.add(transferStrategy
                        .getInstance((PersistenceCapable) source));
            } else {
                resultCollection.add(null);
            }
        }

        return resultCollection;
    }

    /**
     * Transfers every instance on the stack, pushing referenced instances
     * onto the stack as they are found.
     */
    private void transferGraph(WorkStack stack,
            TransferStrategy transferStrategy) {
        while (stack.hasNext()) {
            // Every stacked element is cast to PersistenceCapable, so anything pushed onto the
            // stack must be persistent or null.
            PersistenceCapable instance = (PersistenceCapable) stack.next();

            // Null entries, such as null roots, null references or null collection elements, are
            // popped and skipped.
            if (instance != null) {
                // The returned map from Mapping to field value decides what is followed next; the
                // traversal does not read the instance's fields itself.
                Map values = transferStrategy.transferFields(instance);

                // ********************
                // Makes References
                // ********************
                Iterator valueIterator = values.entrySet().iterator();
                while (valueIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) valueIterator.next();

                    Mapping mapping = (Mapping) entry.getKey();
                    Object srcValue = entry.getValue();

                    // Entries with a null value or a null mapping are ignored, and values under
                    // other mapping kinds, such as plain fields, are never followed.
                    if (srcValue != null && mapping != null) {
                        if (mapping instanceof DirectReferenceMapping) {
                            // **************************************
                            // Add referenced object to the work stack
                            // **************************************
                            stack.add(srcValue);
                        } else if (mapping instanceof CollectionMapping) {
                            // ********************
                            // Make Collection
                            // ********************
                            if (srcValue.getClass().isArray()) {
                                // Array values must be PersistenceCapable arrays; every element is
                                // pushed, and null elements are skipped later when popped.
                                PersistenceCapable[] srcArray = (PersistenceCapable[]) srcValue;
                                for (int k = 0; k < srcArray.length; k++) {
                                    stack.add(srcArray[k]);
                                }
                            } else if (srcValue instanceof Collection) {
                                // Every collection element is pushed without a type check, and
                                // values that are neither an array, a Collection nor a Map are not
                                // followed.
                                Collection srcCollection = (Collection) srcValue;
                                Iterator it = srcCollection.iterator();

                                while (it.hasNext()) {
                                    stack.add(it.next());
                                }
                            } else if (srcValue instanceof Map) {
                                Map srcMap = (Map) srcValue;
                                Iterator it = srcMap.entrySet().iterator();

                                while (it.hasNext()) {
                                    Map.Entry mapEntry = (Map.Entry) it.next();
                                    Object key = mapEntry.getKey();
                                    Object value = mapEntry.getValue();

                                    // Map keys and values are pushed only if they are persistent,
                                    // so a map keyed by simple values contributes only its
                                    // persistent values.
                                    if (key instanceof PersistenceCapable) {
                                        stack.add(key);
                                    }
                                    if (value instanceof PersistenceCapable) {
                                        stack.add(value);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void applyFetchPlan(IBOFetchPlan fetchPlan, Object object) {
        // A single object is wrapped in a one-element list so that it takes the collection path.
        applyFetchPlan(fetchPlan, Arrays.asList(object));
    }

    public void applyFetchPlan(IBOFetchPlan fetchPlan, Collection objects) {
        // An unmodified fetch plan causes no loading or unloading at all.
        if (fetchPlan.isModified()) {
            // One compiler is reused for every object in both phases.
            IQLSelectPartCompiler selectPartCompiler = new IQLSelectPartCompiler();
            // *********************************
            // Load Fields
            // *********************************
            if ((fetchPlan.getDetachmentOptions() & IBOFetchPlan.DETACH_LOAD_FIELDS) != 0) {
                // The load phase runs only when the DETACH_LOAD_FIELDS bit is set; if both bits
                // are set, loading runs before unloading.
                Iterator it = objects.iterator();

                while (it.hasNext()) {
                    PersistenceCapable pc = (PersistenceCapable) it.next();

                    if (pc != null) {
                        Class pcc = pc.getClass();
                        InstanceManager im = getStateService()
                                .getInstanceManager(pc.jdoGetObjectId());

                        // A fresh visitor is made per object, so isComplete reflects only this
                        // object's select part.
                        LoadFieldsVisitor loadFieldsVisitor = new LoadFieldsVisitor(
                                getNamingService());
                        IQLFactory iqlFactory = new IQLFactory(pcc);
                        // The select part is built from the object's runtime class, the plan's
                        // fetch groups and its maximum fetch depth, and it is compiled against the
                        // object id held by the instance manager.
                        IQLSelectPart iqlSelectPart = new IQLSelectPartImpl(
                                iqlFactory, getFetchGroupService(), fetchPlan
                                        .getGroups(), fetchPlan
                                        .getMaxFetchDepth());
                        selectPartCompiler.compile(iqlSelectPart,
                                loadFieldsVisitor, im.getObjectId());

                        if (!loadFieldsVisitor.isComplete()) {
                            // Objects whose fields the visitor finds incomplete are retrieved
                            // through the cache with the plan; complete objects cause no
                            // retrieval.
                            getCacheService().retrieve(pc, fetchPlan);
                        }
                    }
                }
            }
            // *********************************
            // Unload Fields
            // *********************************
            if ((fetchPlan.getDetachmentOptions() & IBOFetchPlan.DETACH_UNLOAD_FIELDS) != 0) {
                // One visitor is shared by all objects, and nothing is unloaded until every object
                // has been compiled, so the candidates and required fields read below cover the
                // whole collection.
                UnloadFieldsVisitor unloadFieldsVisitor = new UnloadFieldsVisitor(
                        getNamingService());

                Iterator it = objects.iterator();
                while (it.hasNext()) {
                    PersistenceCapable pc = (PersistenceCapable) it.next();
                    // Null elements are skipped.
                    if (pc == null) {
                        continue;
                    }
                    Class pcc = pc.getClass();
                    InstanceManager im = getStateService().getInstanceManager(
                            pc.jdoGetObjectId());

                    IQLFactory iqlFactory = new IQLFactory(pcc);
                    IQLSelectPart iqlSelectPart = new IQLSelectPartImpl(
                            iqlFactory, getFetchGroupService(), fetchPlan
                                    .getGroups(), fetchPlan.getMaxFetchDepth());
                    selectPartCompiler.compile(iqlSelectPart,
                            unloadFieldsVisitor, im.getObjectId());
                }

                // ****************************************************
                // Get actual mappings field numbers and unload them
                // ****************************************************
                Iterator it2 = unloadFieldsVisitor.getCandidates().iterator();
                while (it2.hasNext()) {
                    Object oid = it2.next();
                    // Required fields are looked up per object id; a missing entry gives null,
                    // which protects no field, so every loaded field except the primary key and
                    // the lock field is unloaded.
                    Set requiredFields = (Set) unloadFieldsVisitor
                            .getRequiredFields().get(oid);
                    InstanceManager im = getStateService().getInstanceManager(
                            oid);

                    PersistenceCapable pc = (PersistenceCapable) im
                            .getManagedInstance();
                    ClassMappingService cms = getMappingService()
                            .getClassMapping(pc);

                    // Passing true includes the primary key mappings, which the test below then
                    // excludes.
                    Mapping[] mappings = cms
                            .getMappings(true);// Get primary key also.
                    for (int i = 0; i < mappings.length; i++) {
                        Mapping mapping = mappings[i];
                        int fieldNumber = mapping.getFieldNumber();
                        // Check if field is loaded but do not unload primary
                        // key field nor lock field
                        if (!mapping.isPrimaryKey()
                                && fieldNumber != HiddenField.LOCK
                                && im.isLoaded(fieldNumber)
                                && (requiredFields == null || !requiredFields
                                        .contains(mapping))) {
                            // For example, with mappings for the key, the lock field, name (loaded
                            // and required), notes (loaded, not required) and address (not
                            // loaded), only notes is unloaded. Required fields are matched by
                            // Mapping object, not by field number.
                            im.unloadField(fieldNumber);
                        }
                    }
                }
            }
        }
    }
}
