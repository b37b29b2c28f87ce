/*
 * Singleton behind State.PERSISTENT_CLEAN, which reports persistent and transactional but not
 * dirty, new, deleted or detached. Its stateTransition picks the next state for each action code
 * and keeps this state where nothing changes.
 */
package com.norsanor.ibo.state.impl;

import com.norsanor.ibo.D;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateTransition;

/** The persistent-clean state: persistent and transactional, without changes.
 * <p>A transactional write moves the instance to the persistent-dirty state; commit, rollback
 * and evict move it to the hollow state. Reads or writes outside a transaction are rejected. */
public class StatePersistentClean extends AbstractStateImpl implements State {
    private static State m_singleton;
    
    private StatePersistentClean() {
        // nothing to do here
    }
    
    public static State create() {
       if (m_singleton == null) {
          m_singleton = new StatePersistentClean();
       }
       return m_singleton;
    }
    
    public boolean isPersistent() {
        return true;
    }
    
    public boolean isTransactional() {
        return true;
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
       // Reads, retrieves, refreshes and a repeated makePersistent or makeTransactional keep the
       // instance clean, since none of them writes a field.
       case StateTransition.MAKE_PERSISTENT:
       case StateTransition.READ_FIELD_OPTIMISTIC:
       case StateTransition.READ_FIELD_TRANSACTION:
       case StateTransition.REFRESH_DATASTORE_TRANS:
       case StateTransition.REFRESH_OPTIMISTIC_TRANS:
       case StateTransition.MAKE_TRANSACTIONAL:
       case StateTransition.RETRIEVE_OPTIMISTIC:
       case StateTransition.RETRIEVE_TRANSACTION:
          // nothing to do here
          break;
       case StateTransition.WRITE_FIELD_TRANSACTION:
          st = State.PERSISTENT_DIRTY;
          break;
       case StateTransition.DELETE_PERSISTENT:
          st = State.PERSISTENT_DELETED;
          break;
       case StateTransition.MAKE_TRANSIENT:
          st = State.TRANSIENT;
          break;
       // Plain commit, rollback and evict end in hollow, while the retain or restore variants and
       // makeNontransactional below end in persistent-nontransactional; for example COMMIT (0x05)
       // yields State.HOLLOW, but COMMIT_RETAIN_VALUES (0x06) yields
       // State.PERSISTENT_NONTRANSACTIONAL.
       case StateTransition.ROLLBACK:
       case StateTransition.COMMIT:
       case StateTransition.EVICT:
          st = State.HOLLOW;
          break;
       case StateTransition.MAKE_NONTRANSACTIONAL:
       case StateTransition.ROLLBACK_RESTORE_VALUES:
       case StateTransition.COMMIT_RETAIN_VALUES:
          st = State.PERSISTENT_NONTRANSACTIONAL;
          break;
       // A clean instance can be detached directly, which leads to the state whose transitions all
       // throw.
       case StateTransition.DETACH:
          st = State.DETACHED;
          break;
       case StateTransition.READ_FIELD_OUTSIDE:
       case StateTransition.WRITE_FIELD_OUTSIDE:
          // This helper always throws the exception built with code [IBO#1101], so control never
          // falls through into the default branch.
          throwStateTransitionShouldNotBeCalledException(trans);
       default:
          throwStateTransitionNotSupportedException(trans);
       }
        
        // Reached only for accepted codes, because every rejected code throws above.
        if (D.debugIBO_STATE) {
            D.debug("IBO.STATE", "state transition from=" + this + " to=" + st + "; action=" + StateTransition.toString(trans));
        }
        
        return st;
    }
    
    public String toString() {
        return "[state=persistent-clean]";
    }
}
