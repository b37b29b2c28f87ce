package com.norsanor.ibo.state.impl;

import com.norsanor.ibo.D;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateTransition;

/**
 * Transient state: the instance is neither persistent nor transactional.
 */
public class StateTransient extends AbstractStateImpl implements State {

  /**
   * One shared instance; the class has no instance fields, so every transient object can point at
   * the same state.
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
   * Transition 0 goes to PERSISTENT_NEW, 2 to TRANSIENT_CLEAN and 20 to DETACHED. Ids 4 to 10 and
   * 12 to 18 keep this state. Id 19, ids above 20 and negative ids reach the not-supported
   * exception.
   */
  public State stateTransition(final byte transitionId) {

    State newState = this;

    switch (transitionId) {
      case 0:
        newState = State.PERSISTENT_NEW;
        break;
      case 1:
      case 3:
        throwWrongStateTransitionException(transitionId);
      case 11:
        throwStateTransitionShouldNotBeCalledException(transitionId);
      case 2:
        newState = State.TRANSIENT_CLEAN;
        break;
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
        break;
      case 20:
        newState = State.DETACHED;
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
    return "[state=transient]";
  }

}
