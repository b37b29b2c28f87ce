/*
 * Singleton behind State.HOLLOW. Its stateTransition maps each action code to the state that code
 * leads to, returns this state for codes that change nothing, and rejects the rest through the
 * inherited helper.
 */
package com.norsanor.ibo.state.impl;

import com.norsanor.ibo.D;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateTransition;

/** The persistent-hollow state: persistent, but neither transactional, dirty, new, deleted nor detached. */
public class StateHollow extends AbstractStateImpl implements State {
    private static State m_singleton;
    
    private StateHollow() {
        // nothing to do here
    }
    
    /**
     * Created on the first call and the same object from then on, so identity checks such as st ==
     * State.HOLLOW hold.
     */
    public static State create() {
       if (m_singleton == null) {
          m_singleton = new StateHollow();
       }
       return m_singleton;
    }
    
    public boolean isPersistent() {
        return true;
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
        return false;
    }
    
    public State stateTransition(byte trans) {
        State st = this;
        
        switch (trans) {
        // Commit, rollback, refresh, evict and a repeated makePersistent or makeNontransactional
        // leave the instance hollow, because this state is neither transactional nor dirty.
        case StateTransition.COMMIT:
        case StateTransition.COMMIT_RETAIN_VALUES:
        case StateTransition.MAKE_PERSISTENT:
        case StateTransition.MAKE_NONTRANSACTIONAL:
        case StateTransition.REFRESH_DATASTORE_TRANS:
        case StateTransition.REFRESH_OPTIMISTIC_TRANS:
        case StateTransition.ROLLBACK:
        case StateTransition.ROLLBACK_RESTORE_VALUES:
        case StateTransition.EVICT:
            // nothing to do here
            break;
        // A write inside a transaction goes straight to persistent-dirty and never passes through
        // persistent-clean.
        case StateTransition.WRITE_FIELD_TRANSACTION:
            st = State.PERSISTENT_DIRTY;
            break;
        // Reads, writes and retrieves outside a transaction or under optimistic handling make the
        // instance persistent-nontransactional rather than transactional.
        case StateTransition.WRITE_FIELD_OUTSIDE:
        case StateTransition.READ_FIELD_OPTIMISTIC:
        case StateTransition.READ_FIELD_OUTSIDE:
        case StateTransition.RETRIEVE_OPTIMISTIC:
            st = State.PERSISTENT_NONTRANSACTIONAL;
            break;
        case StateTransition.MAKE_TRANSACTIONAL:
        case StateTransition.READ_FIELD_TRANSACTION:
        case StateTransition.RETRIEVE_TRANSACTION:
            st = State.PERSISTENT_CLEAN;
            break;
        case StateTransition.DELETE_PERSISTENT:
            st = State.PERSISTENT_DELETED;
            break;
        case StateTransition.MAKE_TRANSIENT:
            st = State.TRANSIENT;
            break;
        case StateTransition.DETACH:
            st = State.DETACHED;
            break;
        // Any other code, such as ATTACH or a byte above 0x14, throws the exception built with
        // code [IBO#1102], so the debug output and return below are skipped.
        default:
            throwStateTransitionNotSupportedException(trans);
       }
        
        // No-op transitions are logged as well, with from and to naming the same state.
        if (D.debugIBO_STATE) {
            D.debug("IBO.STATE", "state transition from=" + this + " to=" + st + "; action=" + StateTransition.toString(trans));
        }
        
        return st;
    }
    
    public String toString() {
        return "[state=hollow]";
    }
}
