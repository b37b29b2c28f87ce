package com.norsanor.ibo.state;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.jdo.listener.AttachLifecycleListener;
import javax.jdo.listener.ClearLifecycleListener;
import javax.jdo.listener.CreateLifecycleListener;
import javax.jdo.listener.DeleteLifecycleListener;
import javax.jdo.listener.DetachLifecycleListener;
import javax.jdo.listener.DirtyLifecycleListener;
import javax.jdo.listener.InstanceLifecycleEvent;
import javax.jdo.listener.InstanceLifecycleListener;
import javax.jdo.listener.LoadLifecycleListener;
import javax.jdo.listener.StoreLifecycleListener;

/**
 * Registert and manages the life cycle listenes for the PersistenceManager.
 * Listeners can be registerd for each of the interfaces that extend 
 * InstanceLifecycleListener and typesafe-ly for any Class. 
 * 
 */
public class LifecycleListenerRepository implements Cloneable {

    /**
     * Registers the listener once for each event type whose listener interface it implements,
     * under every class in classes. A listener implementing none of them is ignored. Dispatch
     * later matches the exact runtime class only, so registering for a superclass or interface
     * does not reach subclass instances. Registering the same listener and class twice has no
     * extra effect.
     */
    public synchronized void addLifecycleListener(
            InstanceLifecycleListener listener, 
            Class[] classes) {
        
        //register this listener in the propper map
        
        //Create
        if(listener instanceof CreateLifecycleListener){
            // The event constant is used as the index into m_listener, so each constant must be
            // below 8.
            addClasses(
                    InstanceLifecycleEvent.CREATE,
                    listener,
                    classes);
        }
        //LOAD
        if(listener instanceof LoadLifecycleListener){
            addClasses(
                    InstanceLifecycleEvent.LOAD,
                    listener,
                    classes);
        }
        //STORE
        if(listener instanceof StoreLifecycleListener){
            addClasses(
                    InstanceLifecycleEvent.STORE,
                    listener,
                    classes);
        }        
        //CLEAR
        if(listener instanceof ClearLifecycleListener){
            addClasses(
                    InstanceLifecycleEvent.CLEAR,
                    listener,
                    classes);
        }        
        //DELETE
        if(listener instanceof DeleteLifecycleListener){
            addClasses(
                    InstanceLifecycleEvent.DELETE,
                    listener,
                    classes);
        }        
        //DIRTY
        if(listener instanceof DirtyLifecycleListener){
            addClasses(
                    InstanceLifecycleEvent.DIRTY,
                    listener,
                    classes);
        }        
        //DETACH
        if(listener instanceof DetachLifecycleListener){
            addClasses(
                    InstanceLifecycleEvent.DETACH,
                    listener,
                    classes);
        }        
        //ATTACH
        if(listener instanceof AttachLifecycleListener){
            addClasses(
                    InstanceLifecycleEvent.ATTACH,
                    listener,
                    classes);
        }         
    }
    
    /**
     * Removes the listener from every class set of every event type. Sets left empty stay in the
     * maps, and getListenerIterator treats them as having no listeners. Removing a listener that
     * was never added does nothing.
     */
    public synchronized void removeLifecycleListener(
            InstanceLifecycleListener listener) {
        
        //remove this listener in the propper map
        for (int i = 0; i < m_listener.length; i++) {
            
            //get all registered class objects
            HashMap ls = m_listener[i];
            
            //continue if empty
            if(ls == null){
                // No listener has been registered for this event type yet.
                continue;
            }
            
            //try to remove listener from class set
            Iterator lsIt = ls.keySet().iterator();
            while (lsIt.hasNext()) {
                // Never null, because addClasses always stores a set before adding to it.
                HashSet lsListeners = (HashSet) ls.get(lsIt.next());
                lsListeners.remove(listener);
            }
        }
    }
    
    /**
     * Copies the class maps and listener sets of this repository.
     */
    public Object clone() {
        
        //create return object
        LifecycleListenerRepository lcr = new LifecycleListenerRepository();
        // A fresh array sized like the default one. Slots stay null wherever the original has
        // none.
        lcr.m_listener = new HashMap[8];
        
        //copy all listeners
        for (int i = 0; i < m_listener.length; i++) {
            
            //continue if empty
            if (m_listener[i] == null) {
                continue;
            }
            
            //copy class map for a lifecylce
            lcr.m_listener[i] = new HashMap();
            
            //cycle through class map
            Iterator lsClassesIt = m_listener[i].keySet().iterator();
            while (lsClassesIt.hasNext()) {

                //copy listeners
                Class lsClass = (Class) lsClassesIt.next();
                // Each set is copied, so later add or remove calls on either repository do not
                // affect the other. The listener objects and Class keys are shared.
                HashSet lsListeners =
                    (HashSet) ((HashSet) m_listener[i].get(lsClass)).clone();
                
                //put listeners to the clone map
                lcr.m_listener[i].put(lsClass, lsListeners);
            }
        }
        
        // Built through the constructor instead of super.clone(), so the original array is never
        // shared.
        return lcr;
    }

    /*-------------------------------------------------------------------------
     * CREATE LIFECYCLE Event
     *-------------------------------------------------------------------------
     */
    
    public void fireCreateLifecycle_postCreate(Object src) {
        
        //fetch all registered listeners
        Iterator lsIt = getListenerIterator(
                InstanceLifecycleEvent.CREATE, 
                src);
        
        //continue if empty
        if(lsIt == null){
            // No listener for CREATE on this exact class, so no event is built. Listeners run over
            // the live set: a listener that changes this class's set during dispatch makes the
            // HashSet iterator throw ConcurrentModificationException.
            return;
        }
        
        //create event
        InstanceLifecycleEvent evt = 
            new InstanceLifecycleEvent(src, InstanceLifecycleEvent.CREATE);
        
        //fire all listeners
        while(lsIt.hasNext()){
            ((CreateLifecycleListener)lsIt.next()).postCreate(evt);
        }
    }
    /*-------------------------------------------------------------------------
     * LOAD LIFECYCLE Event
     *-------------------------------------------------------------------------
     */
    
    public void fireLoadLifecycle_postLoad(Object src) {
        
        //fetch all registered listeners
        Iterator lsIt = getListenerIterator(
                InstanceLifecycleEvent.LOAD, 
                src);
        
        //continue if empty
        if(lsIt == null){
            return;
        }
        
        //create a event
        InstanceLifecycleEvent evt = 
            new InstanceLifecycleEvent(src, InstanceLifecycleEvent.LOAD);
        
        //fire all listeners
        while(lsIt.hasNext()){
            ((LoadLifecycleListener)lsIt.next()).postLoad(evt);
        }
    }
    
    /*-------------------------------------------------------------------------
     * STORE LIFECYCLE Event
     *-------------------------------------------------------------------------
     */
    
    public void fireStoreLifecycle_preStore(Object src) {
        
        //fetch all registered listeners
        Iterator lsIt = getListenerIterator(
                InstanceLifecycleEvent.STORE, 
                src);
        
        //continue if empty
        if(lsIt == null){
            return;
        }
        
        //create event
        InstanceLifecycleEvent evt = 
            new InstanceLifecycleEvent(src, InstanceLifecycleEvent.STORE);
        
        //fire all listeners
        while(lsIt.hasNext()){
            ((StoreLifecycleListener)lsIt.next()).preStore(evt);
        }
    }
    
    /**
     * Pre- and post-store share the STORE set, so every StoreLifecycleListener registered for the
     * class gets both calls.
     */
    public void fireStoreLifecycle_postStore(Object src) {
        
        //fetch all registered listeners
        Iterator lsIt = getListenerIterator(
                InstanceLifecycleEvent.STORE, 
                src);
        
        //continue if empty
        if(lsIt == null){
            return;
        }
        
        //create event
        InstanceLifecycleEvent evt = 
            new InstanceLifecycleEvent(src, InstanceLifecycleEvent.STORE);
        
        //fire all listeners
        while(lsIt.hasNext()){
            ((StoreLifecycleListener)lsIt.next()).postStore(evt);
        }
    }
    
    /*-------------------------------------------------------------------------
     * ATTACH LIFECYCLE Event
     *-------------------------------------------------------------------------
     */
    
    public void fireAttachLifecycle_postAttach(Object src, Object other) {
        
        //fetch all registered listeners
        Iterator lsIt = getListenerIterator(
                InstanceLifecycleEvent.ATTACH, 
                src);
        
        //continue if empty
        if(lsIt == null){
            // postAttach events carry the other instance as well as src.
            return;
        }
        
        //create event
        InstanceLifecycleEvent evt = 
            new InstanceLifecycleEvent(
                    src, 
                    InstanceLifecycleEvent.ATTACH, 
                    other);
        
        //fire all listeners
        while(lsIt.hasNext()){
            ((AttachLifecycleListener)lsIt.next()).postAttach(evt);
        }
    }
    
    /**
     * Unlike postAttach, this event carries no other instance.
     */
    public void fireAttachLifecycle_preAttach(Object src) {
        
        //fetch all registered listeners
        Iterator lsIt = getListenerIterator(
                InstanceLifecycleEvent.ATTACH, 
                src);
        
        //continue if empty
        if(lsIt == null){
            return;
        }
        
        //create event
        InstanceLifecycleEvent evt = 
            new InstanceLifecycleEvent(
                    src, 
                    InstanceLifecycleEvent.ATTACH);
        
        //fire all listeners
        while(lsIt.hasNext()){
            ((AttachLifecycleListener)lsIt.next()).preAttach(evt);
        }
    }
    /*-------------------------------------------------------------------------
     * DETACH LIFECYCLE Event
     *-------------------------------------------------------------------------
     */
    
    public void fireDetachLifecycle_postDetach(Object src, Object other) {
        
        //fetch all registered listeners
        Iterator lsIt = getListenerIterator(
                InstanceLifecycleEvent.DETACH, 
                src);
        
        //continue if empty
        if(lsIt == null){
            return;
        }
        
        //create event
        InstanceLifecycleEvent evt = 
            new InstanceLifecycleEvent(
                    src, 
                    InstanceLifecycleEvent.DETACH,
                    other);
        
        //fire all listeners
        while(lsIt.hasNext()){
            ((DetachLifecycleListener)lsIt.next()).postDetach(evt);
        }
    }
    
    /**
     * Unlike postDetach, this event carries no other instance.
     */
    public void fireDetachLifecycle_preDetach(Object src) {
        
        //fetch all registered listeners
        Iterator lsIt = getListenerIterator(
                InstanceLifecycleEvent.DETACH, 
                src);
        
        //continue if empty
        if(lsIt == null){
            return;
        }
        
        //create event
        InstanceLifecycleEvent evt = 
            new InstanceLifecycleEvent(
                    src, 
                    InstanceLifecycleEvent.DETACH);
        
        //fire all listeners
        while(lsIt.hasNext()){
            ((DetachLifecycleListener)lsIt.next()).preDetach(evt);
        }       
    }
    
    /*-------------------------------------------------------------------------
     * DIRTY LIFECYCLE Event
     *-------------------------------------------------------------------------
     */
    
    public void fireDirtyLifecycle_preDirty(Object src) {
        
        //fetch all registered listeners
        Iterator lsIt = getListenerIterator(
                InstanceLifecycleEvent.DIRTY, 
                src);
        
        //continue if empty
        if(lsIt == null){
            return;
        }
        
        //create event
        InstanceLifecycleEvent evt = 
            new InstanceLifecycleEvent(
                    src, 
                    InstanceLifecycleEvent.DIRTY);
        
        //fire all listeners
        while(lsIt.hasNext()){
            ((DirtyLifecycleListener)lsIt.next()).preDirty(evt);
        }
    }
    
    /**
     * The same DIRTY set serves preDirty and postDirty.
     */
    public void fireDirtyLifecycle_postDirty(Object src) {
        
        //fetch all registered listeners
        Iterator lsIt = getListenerIterator(
                InstanceLifecycleEvent.DIRTY, 
                src);
        
        //continue if empty
        if(lsIt == null){
            return;
        }
        
        //create event
        InstanceLifecycleEvent evt = 
            new InstanceLifecycleEvent(
                    src, 
                    InstanceLifecycleEvent.DIRTY);
        
        //fire all listeners
        while(lsIt.hasNext()){
            ((DirtyLifecycleListener)lsIt.next()).postDirty(evt);
        }       
    }
    
    /*-------------------------------------------------------------------------
     * DELETE LIFECYCLE Event
     *-------------------------------------------------------------------------
     */
    
    public void fireDeleteLifecycle_preDelete(Object src) {
        
        //fetch all registered listeners
        Iterator lsIt = getListenerIterator(
                InstanceLifecycleEvent.DELETE, 
                src);
        
        //continue if empty
        if(lsIt == null){
            return;
        }
        
        //create event
        InstanceLifecycleEvent evt = 
            new InstanceLifecycleEvent(
                    src, 
                    InstanceLifecycleEvent.DELETE);
        
        //fire all listeners
        while(lsIt.hasNext()){
            ((DeleteLifecycleListener)lsIt.next()).preDelete(evt);
        }
    }
    
    public void fireDeleteLifecycle_postDelete(Object src) {
        
        //fetch all registered listeners
        Iterator lsIt = getListenerIterator(
                InstanceLifecycleEvent.DELETE, 
                src);
        
        //continue if empty
        if(lsIt == null){
            return;
        }
        
        //create event
        InstanceLifecycleEvent evt = 
            new InstanceLifecycleEvent(
                    src, 
                    InstanceLifecycleEvent.DELETE);
        
        //fire all listeners
        while(lsIt.hasNext()){
            ((DeleteLifecycleListener)lsIt.next()).postDelete(evt);
        }       
    }
    
    /*-------------------------------------------------------------------------
     * CLEAR LIFECYCLE Event
     *-------------------------------------------------------------------------
     */
    
    public void fireClearLifecycle_preClear(Object src) {
        
        //fetch all registered listeners
        Iterator lsIt = getListenerIterator(
                InstanceLifecycleEvent.CLEAR, 
                src);
        
        //continue if empty
        if(lsIt == null){
            return;
        }
        
        //create event
        InstanceLifecycleEvent evt = 
            new InstanceLifecycleEvent(
                    src, 
                    InstanceLifecycleEvent.CLEAR);
        
        //fire all listeners
        while(lsIt.hasNext()){
            ((ClearLifecycleListener)lsIt.next()).preClear(evt);
        }
    }
    
    public void fireClearLifecycle_postClear(Object src) {
        
        //fetch all registered listeners
        Iterator lsIt = getListenerIterator(
                InstanceLifecycleEvent.CLEAR, 
                src);
        
        //continue if empty
        if(lsIt == null){
            return;
        }
        
        //create event
        InstanceLifecycleEvent evt = 
            new InstanceLifecycleEvent(
                    src, 
                    InstanceLifecycleEvent.CLEAR);
        
        //fire all listeners
        while(lsIt.hasNext()){
            ((ClearLifecycleListener)lsIt.next()).postClear(evt);
        }       
    }
    
    /*--------------------------------------------------
     * Implementation
     *--------------------------------------------------
     */

    private HashMap[] m_listener = new HashMap[8];
    
    /**
     * Number of event slots; m_listener and the clone's array both hold 8 entries.
     */
    private static final int LISTENER_ARRAY_LENGHT = 8;
    
    /*--------------------------------------------------
     * Implementation help
     *--------------------------------------------------
     */
    private Iterator getListenerIterator(int eventType, Object object){
        
        //get listener map for a certatin event type
        HashMap listener = m_listener[eventType];
        // Returning null lets every fire method stop before allocating an event when nothing
        // listens for this event type.
        if(listener == null || listener.isEmpty()){
            return null;
        }
        
        //retrieve all listeners, registered 
        //for the class of the given object
        HashSet ls = (HashSet)listener.get(object.getClass());
        // The lookup above uses only the exact runtime class. A null src throws
        // NullPointerException there whenever this event type has listeners.
        if(ls == null || ls.isEmpty()){
            return null;
        }
        
        // Iterates the stored set itself, not a copy.
        return ls.iterator();
    }
    
    /**
     * Requires listenerType 0 to 7 and a non-null classes array. An empty array still creates the
     * event's map but adds nothing.
     */
    private void addClasses(
            int listenerType, 
            InstanceLifecycleListener listener,
            Class[] classes){
        
        //get listener map for the given life cycle event
        HashMap ls = m_listener[listenerType];
        // Maps are created on the first registration for an event type, which is why readers check
        // for null slots.
        if(ls == null){
            ls = new HashMap();
            m_listener[listenerType] = ls;
        }
        
        //add listener for all given classes
        for (int i = 0; i < classes.length; i++) {
            
            //retrieve listener set assiciated 
            //with the given class object
            HashSet listenerSet = (HashSet)ls.get(classes[i]);
            // First listener for this class and event type.
            if(listenerSet == null){
                listenerSet = new HashSet();
                ls.put(classes[i], listenerSet);
            }
            
            //add given listener
            listenerSet.add(listener);
            
        }
    }
}
