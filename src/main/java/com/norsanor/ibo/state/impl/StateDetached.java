/*
 * Singleton returned as State.DETACHED. Its predicates answer true only for isDetached, and
 * stateTransition has no case but default, so any code, known or not, throws the exception built
 * with code [IBO#1102] and this state's name.
 */
package com.norsanor.ibo.state.impl;

import com.norsanor.ibo.D;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateTransition;

/** The detached state: neither persistent nor transactional. Every state transition
 * out of this state is rejected as not supported. */
public class StateDetached extends AbstractStateImpl implements State {
    private static State m_singleton;
    
    private StateDetached() {
        // nothing to do here
    }
    
    /**
     * Creates the instance on the first call and returns that same one afterwards, so states can
     * be compared by identity; the State.DETACHED initializer makes the first call.
     */
    public static State create() {
       if (m_singleton == null) {
          m_singleton = new StateDetached();
       }
       return m_singleton;
    }
    
    public boolean isPersistent() {
        return false;
    }
    
    public boolean isTransactional() {
        return false;
    }
    
    public boolean isDirty() {
        return false;
    }
    
    public boolean isNew() {
        return false;
    }
    
    public boolean isDeleted() {
        return false;
    }
    
    public boolean isDetached() {
        return true;
    }
    
    public State stateTransition(byte trans) {
        State st = this;
        
        switch (trans) {
       default:
          throwStateTransitionNotSupportedException(trans);
       }
        
        if (D.debugIBO_STATE) {
            D.debug("IBO.STATE", "state transition from=" + this + " to=" + st + "; action=" + StateTransition.toString(trans));
        }
        
        return st;
    }
    
    public String toString() {
        return "[state=detached]";
    }
}
