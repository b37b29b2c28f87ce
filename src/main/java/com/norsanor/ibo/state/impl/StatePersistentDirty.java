package com.norsanor.ibo.state.impl;

import com.norsanor.ibo.D;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateTransition;

/**
 * Singleton state for a persistent, transactional instance with changes. It is neither new nor
 * deleted.
 */
public class StatePersistentDirty extends AbstractStateImpl
    implements State {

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
    // The default result is this singleton, so every case that only breaks leaves the state
    // unchanged.
    State newState = this;
    switch (action) {
        // this state is mirror in all other situations
      case 0:
      case 2:
      case 11:
      case 13:
      case 14:
      case 16:
      case 17:
      case 18:
        break;

      // Deleting a dirty instance moves it to PERSISTENT_DELETED rather than the new-deleted
      // state, so isNew stays false.
      case 1:
        newState = State.PERSISTENT_DELETED;
        break;

      // wrong state transition:
      case 3:
      case 4:
        throwWrongStateTransitionException(action);

      // Unlike the deleted states, this state accepts action 19 and moves to DETACHED.
      case 19:
        newState = State.DETACHED;
        break;

      case 5:
      case 7:
        newState = State.HOLLOW;
        break;

      case 6:
      case 8:
      case 10:
        newState = State.PERSISTENT_NONTRANSACTIONAL;
        break;

      // Only action 9 returns to PERSISTENT_CLEAN. Actions 6, 8 and 10 drop the instance to
      // nontransactional instead.
      case 9:
        newState = State.PERSISTENT_CLEAN;
        break;

      // state transition should not be requested by this state
      case 12:
      case 15:
        throwStateTransitionShouldNotBeCalledException(action);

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
    return "[state=persistent-dirty]";
  }
}
