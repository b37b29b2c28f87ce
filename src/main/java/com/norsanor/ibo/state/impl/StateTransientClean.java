package com.norsanor.ibo.state.impl;

import com.norsanor.ibo.D;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateTransition;

/**
 * Transactional transient state without modifications.
 */
public class StateTransientClean extends AbstractStateImpl implements State {

  /**
   * One shared instance, because the state carries no per-object data.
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

  /**
   * Transition 0 goes to PERSISTENT_NEW, 3 back to TRANSIENT and 16 to TRANSIENT_DIRTY; 1 is
   * rejected as a wrong transition. Unlike StateTransient, 19 and 20 reach the not-supported
   * exception, as do negative ids.
   */
  public State stateTransition(final byte transitionId) {
    State newState = this;

    switch (transitionId) {
      case 0:
        newState = State.PERSISTENT_NEW;
        break;
      case 1:
        throwWrongStateTransitionException(transitionId);
        break;
      case 2:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 17:
      case 18:
        break;
      case 3:
        newState = State.TRANSIENT;
        break;
      case 16:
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
