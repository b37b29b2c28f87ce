package com.norsanor.ibo.state.impl;

import com.norsanor.ibo.D;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateTransition;

/**
 * Singleton state for a persistent instance outside a transaction. It is not transactional, dirty,
 * new or deleted.
 */
public class StatePersistentNontransactional extends AbstractStateImpl
    implements State {

  private static State m_singleton;

  private StatePersistentNontransactional() {
    super();
  }

  public static State create() {
    if (m_singleton == null) {
      m_singleton = new StatePersistentNontransactional();
    }

    return m_singleton;
  }

  @Override
public boolean isPersistent() {
    return true;
  }

  @Override
public boolean isTransactional() {
    return false;
  }

  @Override
public boolean isDirty() {
    return false;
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
    State newState = this;
    // No case here raises a wrong-transition or should-not-be-called error. Every listed action is
    // accepted, and only unknown codes reach the default.
    switch (action) {
        // state transition NOT changed;
      case 0:
      case 3:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 12:
      case 13:
      case 15:
      case 17:
        break;

      case 1:
        newState = State.PERSISTENT_DELETED;
        break;

      // Actions 2, 14 and 18 move the instance to PERSISTENT_CLEAN, while 16 goes straight to
      // PERSISTENT_DIRTY.
      case 2:
      case 14:
      case 18:
        newState = State.PERSISTENT_CLEAN;
        break;

      // From this state, only action 4 makes the instance TRANSIENT.
      case 4:
        newState = State.TRANSIENT;
        break;

      case 11:
        newState = State.HOLLOW;
        break;

      case 16:
        newState = State.PERSISTENT_DIRTY;
        break;

      case 19:
        newState = State.DETACHED;
        break;

      default:
        throwStateTransitionNotSupportedException(action);
    }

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
    return "[state=persistent-nontransactional]";
  }
}
