/*
 * Models a persistent object whose fields have changed inside the current transaction, as one
 * shared instance that reports persistent, transactional and dirty. stateTransition keeps this
 * state for field reads and writes, evicts and retrieves. It moves on for delete, detach, commit,
 * rollback and refresh: DELETE_PERSISTENT leads to PERSISTENT_DELETED, the plain COMMIT and
 * ROLLBACK both lead to HOLLOW, and the value-keeping endings lead to PERSISTENT_NONTRANSACTIONAL.
 */
package com.norsanor.ibo.state.impl;

import com.norsanor.ibo.D;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateTransition;

public class StatePersistentDirty extends AbstractStateImpl
    implements State {

  /**
   * Set on the first create call and then handed to every caller.
   */
  private static State m_singleton;

  private StatePersistentDirty() { }

  public static State create() {
    if (m_singleton == null) {
      m_singleton = new StatePersistentDirty();
    }

    return m_singleton;
  }

  @Override
public boolean isPersistent() {
    return true;
  }

  @Override
public boolean isTransactional() {
    return true;
  }

  @Override
public boolean isDirty() {
    return true;
  }

  @Override
public boolean isNew() {
    return false;
  }

  @Override
public boolean isDeleted() {
    return false;
  }

  @Override
public boolean isDetached() {
    return false;
  }

  /**
   * @see com.norsanor.ibo.state.State#stateTransition(byte)
   */
  @Override
public State stateTransition(byte action) {
    // The default result is this state, so an action that only breaks keeps the object dirty.
    State newState = this;
    switch (action) {
        // this state is mirror in all other situations
      case StateTransition.MAKE_PERSISTENT:
      case StateTransition.MAKE_TRANSACTIONAL:
      // EVICT keeps a dirty object as it is, whereas the nontransactional state moves to HOLLOW on
      // the same action.
      case StateTransition.EVICT:
      case StateTransition.READ_FIELD_OPTIMISTIC:
      case StateTransition.READ_FIELD_TRANSACTION:
      case StateTransition.WRITE_FIELD_TRANSACTION:
      case StateTransition.RETRIEVE_OPTIMISTIC:
      case StateTransition.RETRIEVE_TRANSACTION:
        break;

      case StateTransition.DELETE_PERSISTENT:
        newState = State.PERSISTENT_DELETED;
        break;

      // wrong state transition:
      case StateTransition.MAKE_NONTRANSACTIONAL:
      case StateTransition.MAKE_TRANSIENT:
        throwWrongStateTransitionException(action);

      case StateTransition.DETACH:
        newState = State.DETACHED;
        break;

      // Plain commit and plain rollback both give HOLLOW.
      case StateTransition.COMMIT:
      case StateTransition.ROLLBACK:
        newState = State.HOLLOW;
        break;

      // Keeping or restoring values, and an optimistic refresh, all give
      // PERSISTENT_NONTRANSACTIONAL.
      case StateTransition.COMMIT_RETAIN_VALUES:
      case StateTransition.ROLLBACK_RESTORE_VALUES:
      case StateTransition.REFRESH_OPTIMISTIC_TRANS:
        newState = State.PERSISTENT_NONTRANSACTIONAL;
        break;

      // A datastore refresh clears the dirty flag but stays transactional, giving
      // PERSISTENT_CLEAN.
      case StateTransition.REFRESH_DATASTORE_TRANS:
        newState = State.PERSISTENT_CLEAN;
        break;

      // state transition should not be requested by this state
      case StateTransition.READ_FIELD_OUTSIDE:
      case StateTransition.WRITE_FIELD_OUTSIDE:
        throwStateTransitionShouldNotBeCalledException(action);

      default:
        throwStateTransitionNotSupportedException(action);
    }

    // The log line is built only when the debug flag is on.
    if (D.debugIBO_STATE) {
      D.debug("IBO.STATE",
              "state transition from=" + this +
              " to=" + newState +
              "; action=" + StateTransition.toString(action));
    }

    return newState;
  }

  @Override
public String toString() {
    return "[state=persistent-dirty]";
  }
}
