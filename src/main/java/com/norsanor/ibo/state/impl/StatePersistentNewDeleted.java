package com.norsanor.ibo.state.impl;

import com.norsanor.ibo.D;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateTransition;

/**
 * Singleton state for an instance made persistent and deleted in the same transaction. Every flag
 * except detached is true.
 */
public class StatePersistentNewDeleted extends AbstractStateImpl
        implements State{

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
    // The default result is this singleton, kept for every case that only breaks.
    State newState = this;
    switch (action) {
      // does fit
      case 0:
      case 1:
      case 2:
      case 9:
      case 10:
      case 11:
      case 17:
      case 18:
        break;
      // incorrect state transition
      case 3:
      case 4:
      case 13:
      case 14:
      case 16:
        throwWrongStateTransitionException(action);
      // fits, but state must be changed
      case 5:
      case 6:
      case 7:
      case 8:
        newState = State.TRANSIENT;
        break;
      // state transition should not be requested by this state
      case 12:
      case 15:
        throwStateTransitionShouldNotBeCalledException(action);
      // Codes not listed, including 19, end up here.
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
    return "[state=persistent-new-deleted]";
  }
}
