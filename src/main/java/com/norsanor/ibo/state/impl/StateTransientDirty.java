/*
 * Models the transactional transient state with modifications as a shared object from create()
 * that answers true for isTransactional and isDirty. Its stateTransition returns to the clean
 * transactional state when a transaction ends either way and moves to persistent-new on
 * MAKE_PERSISTENT. It keeps this object for reads, writes, refreshes, retrievals and evictions
 * inside a transaction.
 */
package com.norsanor.ibo.state.impl;

import com.norsanor.ibo.D;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateTransition;

/**
 * Transactional transient state with modifications.
 */
public class StateTransientDirty extends AbstractStateImpl implements State {

  /**
   * Shared instance, built on the first create() call.
   */
  private static State m_singleton;

  private StateTransientDirty() {

  }

  public static State create() {

    if (m_singleton == null) {
      m_singleton = new StateTransientDirty();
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
    return true;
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
      // Deleting the instance or making it nontransactional is rejected while it holds changes.
      case StateTransition.DELETE_PERSISTENT:
      case StateTransition.MAKE_NONTRANSACTIONAL:
        throwWrongStateTransitionException(transitionId);
        break;
      case StateTransition.MAKE_TRANSACTIONAL:
      case StateTransition.MAKE_TRANSIENT:
      case StateTransition.REFRESH_DATASTORE_TRANS:
      case StateTransition.REFRESH_OPTIMISTIC_TRANS:
      case StateTransition.EVICT:
      case StateTransition.READ_FIELD_OPTIMISTIC:
      case StateTransition.READ_FIELD_TRANSACTION:
      case StateTransition.WRITE_FIELD_TRANSACTION:
      case StateTransition.RETRIEVE_OPTIMISTIC:
      case StateTransition.RETRIEVE_TRANSACTION:
        break;
      // Commit and rollback in any variant end the modified phase; for example, dirty plus COMMIT
      // gives State.TRANSIENT_CLEAN.
      case StateTransition.COMMIT:
      case StateTransition.COMMIT_RETAIN_VALUES:
      case StateTransition.ROLLBACK:
      case StateTransition.ROLLBACK_RESTORE_VALUES:
        newState = State.TRANSIENT_CLEAN;
        break;
      // Field access from outside a transaction is reported as a call that should not reach this
      // state.
      case StateTransition.READ_FIELD_OUTSIDE:
      case StateTransition.WRITE_FIELD_OUTSIDE:
        throwStateTransitionShouldNotBeCalledException(transitionId);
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
    return "[state=transient-dirty]";
  }

}
