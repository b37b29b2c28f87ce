/*
 * Models the transactional but unmodified transient state as a shared object from create() that
 * answers true only for isTransactional. Its stateTransition moves to the dirty variant on a write
 * inside a transaction, back to plain transient when the instance is made nontransactional, and to
 * persistent-new when it is made persistent.
 */
package com.norsanor.ibo.state.impl;

import com.norsanor.ibo.D;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateTransition;

/**
 * Transactional transient state without modifications.
 */
public class StateTransientClean extends AbstractStateImpl implements State {

  /**
   * Shared instance, created on the first create() call and returned by every later one.
   */
  private static State m_singleton;

  private StateTransientClean() {

  }

  public static State create() {

    if (m_singleton == null) {
      m_singleton = new StateTransientClean();
    }

    return m_singleton;
  }

  public boolean isPersistent() {
    return false;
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

  public State stateTransition(final byte transitionId) {
    State newState = this;

    switch (transitionId) {
      case StateTransition.MAKE_PERSISTENT:
        newState = State.PERSISTENT_NEW;
        break;
      // DELETE_PERSISTENT is rejected in this state instead of leading to a new state.
      case StateTransition.DELETE_PERSISTENT:
        throwWrongStateTransitionException(transitionId);
        break;
      case StateTransition.MAKE_TRANSACTIONAL:
      case StateTransition.MAKE_TRANSIENT:
      case StateTransition.COMMIT:
      case StateTransition.COMMIT_RETAIN_VALUES:
      case StateTransition.ROLLBACK:
      case StateTransition.ROLLBACK_RESTORE_VALUES:
      case StateTransition.REFRESH_DATASTORE_TRANS:
      case StateTransition.REFRESH_OPTIMISTIC_TRANS:
      case StateTransition.EVICT:
      case StateTransition.READ_FIELD_OUTSIDE:
      case StateTransition.READ_FIELD_OPTIMISTIC:
      case StateTransition.READ_FIELD_TRANSACTION:
      case StateTransition.WRITE_FIELD_OUTSIDE:
      case StateTransition.RETRIEVE_OPTIMISTIC:
      case StateTransition.RETRIEVE_TRANSACTION:
        // Commit and rollback leave the instance clean, as do reads, refreshes, evictions,
        // retrievals and writes outside a transaction, so newState stays this.
        break;
      case StateTransition.MAKE_NONTRANSACTIONAL:
        newState = State.TRANSIENT;
        break;
      // A write inside a transaction is the one id here that marks the instance modified; for
      // example, clean plus WRITE_FIELD_TRANSACTION gives State.TRANSIENT_DIRTY.
      case StateTransition.WRITE_FIELD_TRANSACTION:
        newState = State.TRANSIENT_DIRTY;
        break;
      default:
        throwStateTransitionNotSupportedException(transitionId);
        break;
    }

    if (D.debugIBO_STATE) {
      D.debug("IBO.STATE", "state transition from=" + this + " to=" + newState
          + "; action=" + StateTransition.toString(transitionId));
    }

    return newState;

  }

  public String toString() {
    return "[state=transient-clean]";
  }

}
