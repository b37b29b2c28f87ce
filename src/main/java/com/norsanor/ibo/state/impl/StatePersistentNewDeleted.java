/*
 * Models an object that was made persistent and then deleted in the same transaction, so it
 * reports persistent, transactional, dirty, new and deleted at once. One shared instance comes
 * from create, and stateTransition keeps this state for repeated make-persistent, delete, refresh,
 * evict and retrieve actions. All four commit and rollback actions give TRANSIENT. Field reads and
 * writes, and making the object nontransactional or transient, go to the wrong-transition helper.
 */
package com.norsanor.ibo.state.impl;

import com.norsanor.ibo.D;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateTransition;

public class StatePersistentNewDeleted extends AbstractStateImpl
        implements State{

  /**
   * Shared instance, built on the first create call.
   */
  private static State m_singleton;

  private StatePersistentNewDeleted() { }

  public static State create() {
    if (m_singleton == null) {
      m_singleton = new StatePersistentNewDeleted();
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
    return true;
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
    // Kept as the result unless a case below replaces it.
    State newState = this;
    switch (action) {
      // does fit
      case StateTransition.MAKE_PERSISTENT:
      case StateTransition.DELETE_PERSISTENT:
      case StateTransition.MAKE_TRANSACTIONAL:
      case StateTransition.REFRESH_DATASTORE_TRANS:
      case StateTransition.REFRESH_OPTIMISTIC_TRANS:
      case StateTransition.EVICT:
      case StateTransition.RETRIEVE_OPTIMISTIC:
      case StateTransition.RETRIEVE_TRANSACTION:
        break;
      // incorrect state transition
      case StateTransition.MAKE_NONTRANSACTIONAL:
      case StateTransition.MAKE_TRANSIENT:
      case StateTransition.READ_FIELD_OPTIMISTIC:
      case StateTransition.READ_FIELD_TRANSACTION:
      case StateTransition.WRITE_FIELD_TRANSACTION:
        throwWrongStateTransitionException(action);
      // fits, but state must be changed
      case StateTransition.COMMIT:
      case StateTransition.COMMIT_RETAIN_VALUES:
      case StateTransition.ROLLBACK:
      case StateTransition.ROLLBACK_RESTORE_VALUES:
        newState = State.TRANSIENT;
        break;
      // state transition should not be requested by this state
      case StateTransition.READ_FIELD_OUTSIDE:
      case StateTransition.WRITE_FIELD_OUTSIDE:
        throwStateTransitionShouldNotBeCalledException(action);
      // Unlisted codes, for example DETACH here, go to the unsupported-action helper.
      default:
        throwStateTransitionNotSupportedException(action);
    }

    // Logs the source state, the target state and the action name, but only when the debug flag in
    // D is set.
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
    return "[state=persistent-new-deleted]";
  }
}
