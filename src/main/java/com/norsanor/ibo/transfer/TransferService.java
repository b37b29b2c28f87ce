package com.norsanor.ibo.transfer;

import com.norsanor.ibo.core.services.Service;
import com.norsanor.ibo.mapping.fetchplan.IBOFetchPlan;

import java.util.Collection;

/**
 * Moves persistent instances between managed, detached and transient states, and loads or unloads
 * fields to match a fetch plan. In TransferServiceImpl, detach and detachCopy throw IBO#2005 when
 * no transaction is active and nontransactional read is off, while makeTransient and attachCopy
 * have no such check. The collection forms return a new list of the same size and order as the
 * input, with a null entry for each null element.
 */
public interface TransferService extends Service {
    
    /**
     * Detach value object into the separate graph. Process all associated objects.
     * 
     * <p/>
     * Associated objects will be detached only if required for this operation.
     * If associated object is direct reference type, its fields can be null/zero (value types).
     * If collection is associated, the collection become detached too, but all collection 
     * elements that were present in detached state are lost. 
     *
     * @param object Instance to be detached
     * @return Detached instance
     */
    public Object detach(Object object);
    
    /**
     * Detaches collection of value objects into the separate graph. Process all associated objects.
     * 
     * <p/>
     * Associated objects will be detached only if required for this operation.
     * If associated object is direct reference type, its fields can be null/zero (value types).
     * If collection is associated, the collection become detached too, but all collection 
     * elements that were present in detached state are lost. 
     *
     * @param collection Collection with instances
     * @return Collection with detached objects
     */
    public Collection detach(Collection collection);

    /**
     * Detaches collection of things configured for detaching on commit.
     * 
     * @param isTxnCommitting <code>true</code> if the transaction is succeeded
     * 
     * @return the detached collection; if the transaction is not committing, <code>Collections.EMPTY_LIST</code> is returned
     */
    public Collection detachOnCommit(boolean isTxnCommitting);


    /**
     * Make transient value object. 
     * 
     * <p/>
     * Associated objects will be made transient as well.
     *
     * @param object Instance to be detached
     * @return transient instance
     */
    public Object makeTransient(Object object);
    
    /**
     * Make collection of value objects transient.
     * 
     * <p/>
     * Associated objects will be made transient as well.
     *
     * @param collection Collection with instances
     * @return Collection with transient objects
     */
    public Collection makeTransient(Collection collection);

    /**
     * Detach copy of value object into the separate graph. Process all associated objects.
     * 
     * <p/>
     * Associated objects will be detached only if required for this operation.
     * If associated object is direct reference type, its fields can be null/zero (value types).
     * If collection is associated, the collection become detached too, but all collection 
     * elements that were present in detached state remain in collection. 
     * 
     *
     * @param object Instance to be detached
     * @return Detached instance
     */
    public Object detachCopy(Object object);
    
    /**
     * Detaches copy of value objects into the separate graph. Process all associated objects.
     * 
     * <p/>
     * Associated objects will be detached only if required for this operation.
     * If associated object is direct reference type, its fields can be null/zero (value types).
     * If collection is associated, the collection become detached too, but all collection 
     * elements that were present in detached state remain in collection. 
     * 
     *
     * @param collection Collection with instances
     * @return Collection with detached objects
     */
    public Collection detachCopy(Collection collection);

    /**
     * Attach copy of value object to current transaction.
     * 
     * <p/>
     * 
     * Associated objects will be attached as well.
     * 
     *
     * @param object Instance to attach
     * @return Attached instance
     */
    public Object attachCopy(Object object);
    
    /**
     * Attach copy of collection of value objects to current transaction.
     * 
     * <p/>
     * 
     * Associated objects will be attached as well.
     *
     * @param collection Collection of value object
     * @return Attached collection
     */
    public Collection attachCopy(Collection collection);
    
    /**
     * Applies fetch plan to the object.
     * 
     * <p/>
     * If object was detached before, this method works at your own risk for
     * it can load objects out of active transaction. If object is not loaded,
     * it will be loaded to cache in current transaction.
     * 
     * @param fetchPlan Fetch Plan
     * @param object Object to apply
     */
    public void applyFetchPlan(IBOFetchPlan fetchPlan, Object object);

    /**
     * Applies fetch plan to collection of the objects.
     * 
     * <p/>
     * If object was detached before, this method works at your own risk for
     * it can load objects out of active transaction. If object is not loaded,
     * it will be loaded to cache in current transaction.
     *
     * @param fetchPlan Fetch Plan
     * @param collection Collection of objects to apply
     */
    public void applyFetchPlan(IBOFetchPlan fetchPlan, Collection collection);
}
