/*
 * Models the lifecycle state of an instance that is neither persistent nor transactional: all six
 * flag methods answer false, and stateTransition maps a transition id to the state that follows.
 * Callers get the shared object from create() and replace their own state with whatever
 * stateTransition returns.
 */
package com.norsanor.ibo.state.impl;

import com.norsanor.ibo.D;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateTransition;

/**
 * Transient state: the instance is neither persistent nor transactional.
 */
public class StateTransient extends AbstractStateImpl implements State {

  /**
   * Lazily built shared instance; every call to create() after the first returns this same object.
   */
  private static State m_singleton;

  private StateTransient() {

  }

  public static State create() {

    if (m_singleton == null) {
      m_singleton = new StateTransient();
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
    return false;
  }

  /**
   * Returns the next state for the given id, or this object when the id leaves a transient
   * instance unchanged. For example, MAKE_PERSISTENT yields State.PERSISTENT_NEW,
   * MAKE_TRANSACTIONAL yields State.TRANSIENT_CLEAN and ATTACH yields State.DETACHED, while an id
   * that matches no case goes to the not-supported exception helper.
   */
  public State stateTransition(final byte transitionId) {

    State newState = this;

    switch (transitionId) {
      case StateTransition.MAKE_PERSISTENT:
        newState = State.PERSISTENT_NEW;
        break;
      case StateTransition.DELETE_PERSISTENT:
      case StateTransition.MAKE_NONTRANSACTIONAL:
        throwWrongStateTransitionException(transitionId);
      case StateTransition.EVICT:
        throwStateTransitionShouldNotBeCalledException(transitionId);
      case StateTransition.MAKE_TRANSACTIONAL:
        newState = State.TRANSIENT_CLEAN;
        break;
      case StateTransition.MAKE_TRANSIENT:
      case StateTransition.COMMIT:
      case StateTransition.COMMIT_RETAIN_VALUES:
      case StateTransition.ROLLBACK:
      case StateTransition.ROLLBACK_RESTORE_VALUES:
      case StateTransition.REFRESH_DATASTORE_TRANS:
      case StateTransition.REFRESH_OPTIMISTIC_TRANS:
      case StateTransition.READ_FIELD_OUTSIDE:
      case StateTransition.READ_FIELD_OPTIMISTIC:
      case StateTransition.READ_FIELD_TRANSACTION:
      case StateTransition.WRITE_FIELD_OUTSIDE:
      case StateTransition.WRITE_FIELD_TRANSACTION:
      case StateTransition.RETRIEVE_OPTIMISTIC:
      case StateTransition.RETRIEVE_TRANSACTION:
        // Making it transient again, commits, rollbacks, refreshes, retrievals and field reads or
        // writes do not change a transient instance, so newState stays this.
        break;
      case StateTransition.ATTACH:
        newState = State.DETACHED;
        break;
      default:
        throwStateTransitionNotSupportedException(transitionId);
        break;
    }

    // The transition is logged only when state debugging is switched on.
    if (D.debugIBO_STATE) {
      D.debug("IBO.STATE", "state transition from=" + this + " to=" + newState
          + "; action=" + StateTransition.toString(transitionId));
    }

    return newState;

  }

  public String toString() {
    return "[state=transient]";
  }

}
