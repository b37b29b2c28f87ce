/*
 * Models an object that is persistent and has been deleted in the current transaction, as one
 * shared instance whose flags report persistent, transactional, dirty and deleted. Callers get it
 * through create and pass action codes to stateTransition, which picks the next state. Repeated
 * deletes, refreshes, evicts and retrieves leave it unchanged. Either commit gives TRANSIENT,
 * plain rollback gives HOLLOW, and a rollback that restores values gives
 * PERSISTENT_NONTRANSACTIONAL. Field reads and writes and some other actions go to exception
 * helpers inherited from AbstractStateImpl.
 */
package com.norsanor.ibo.state.impl;

import com.norsanor.ibo.D;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateTransition;

public class StatePersistentDeleted extends AbstractStateImpl
    implements State {

  /**
   * Filled lazily by create and then returned to every caller, so all users share this one
   * instance.
   */
  private static State m_singleton;

  /**
   * Private so that create is the only way to obtain the instance.
   */
  private StatePersistentDeleted() { }

  public static State create() {
    // The first call builds the instance; each later call returns that same object.
    if (m_singleton == null) {
      m_singleton = new StatePersistentDeleted();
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
    return true;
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
    // Starts as this state, so any case that only breaks leaves the object where it is.
    State newState = this;
    switch (action) {
      // state transition NOT changed;
      case StateTransition.MAKE_PERSISTENT:
      case StateTransition.DELETE_PERSISTENT:
      case StateTransition.MAKE_TRANSACTIONAL:
      case StateTransition.REFRESH_DATASTORE_TRANS:
      case StateTransition.REFRESH_OPTIMISTIC_TRANS:
      case StateTransition.EVICT:
      case StateTransition.RETRIEVE_OPTIMISTIC:
      case StateTransition.RETRIEVE_TRANSACTION:
        break;

      // wrong state transition:
      case StateTransition.MAKE_NONTRANSACTIONAL:
      case StateTransition.MAKE_TRANSIENT:
      case StateTransition.READ_FIELD_OPTIMISTIC:
      case StateTransition.READ_FIELD_TRANSACTION:
      case StateTransition.WRITE_FIELD_TRANSACTION:
        throwWrongStateTransitionException(action);

      // Both commit variants give TRANSIENT, so a committed deletion leaves no persistent state
      // behind.
      case StateTransition.COMMIT:
      case StateTransition.COMMIT_RETAIN_VALUES:
        newState = State.TRANSIENT;
        break;

      // Plain rollback gives HOLLOW, whereas ROLLBACK_RESTORE_VALUES below gives
      // PERSISTENT_NONTRANSACTIONAL.
      case StateTransition.ROLLBACK:
        newState = State.HOLLOW;
        break;

      case StateTransition.ROLLBACK_RESTORE_VALUES:
        newState = State.PERSISTENT_NONTRANSACTIONAL;
        break;

      // state transition should not be requested by this state
      case StateTransition.READ_FIELD_OUTSIDE:
      case StateTransition.WRITE_FIELD_OUTSIDE:
        throwStateTransitionShouldNotBeCalledException(action);

      default:
        // Codes named in no case, for example DETACH in this state, go to the unsupported-action
        // helper.
        throwStateTransitionNotSupportedException(action);
    }

    // Runs only when the debug flag in D is set, and logs the source state, the target state and
    // the action name.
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
    return "[state=persistent-deleted]";
  }
}
