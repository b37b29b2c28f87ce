/*
 * Models an object made persistent during the current transaction, reporting persistent,
 * transactional, dirty and new. One shared instance comes from create, and stateTransition maps
 * action codes to the next state. DELETE_PERSISTENT gives PERSISTENT_NEW_DELETED, COMMIT gives
 * HOLLOW, COMMIT_RETAIN_VALUES gives PERSISTENT_NONTRANSACTIONAL, DETACH gives DETACHED, and both
 * rollback actions give TRANSIENT. A provisionally flag is held alongside the state and shows in
 * toString.
 */
package com.norsanor.ibo.state.impl;

import com.norsanor.ibo.D;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateTransition;

public class StatePersistentNew extends AbstractStateImpl
    implements State {

  /**
   * Written only through setProvisionally; because create hands out one instance, this value is
   * shared by every holder of the state rather than kept per object.
   */
  private boolean m_provisionally;

  /**
   * Lazily created shared instance returned by create.
   */
  private static State m_singleton;

  private StatePersistentNew() { }

  /**
   * The first call constructs the instance, and every later call returns that object.
   */
  public static State create() {
    if (m_singleton == null) {
      m_singleton = new StatePersistentNew();
    }

    return m_singleton;
  }

  /**
   * @see com.norsanor.ibo.state.State#isPersistent()
   */
  @Override
public boolean isPersistent() {
    return true;
  }

  /**
   * @see com.norsanor.ibo.state.State#isTransactional()
   */
  @Override
public boolean isTransactional() {
    return true;
  }

  /**
   * @see com.norsanor.ibo.state.State#isDirty()
   */
  @Override
public boolean isDirty() {
    return true;
  }

  /**
   * @see com.norsanor.ibo.state.State#isNew()
   */
  @Override
public boolean isNew() {
    return true;
  }

  /**
   * @see com.norsanor.ibo.state.State#isDeleted()
   */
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
    // Starts as this, so the grouped cases that only break keep PERSISTENT_NEW.
    State newState = this;
    switch (action) {
      // here the same state
      case StateTransition.MAKE_PERSISTENT:
      case StateTransition.MAKE_TRANSACTIONAL:
      case StateTransition.REFRESH_DATASTORE_TRANS:
      case StateTransition.REFRESH_OPTIMISTIC_TRANS:
      case StateTransition.EVICT:
      case StateTransition.READ_FIELD_OPTIMISTIC:
      case StateTransition.READ_FIELD_TRANSACTION:
      case StateTransition.WRITE_FIELD_TRANSACTION:
      case StateTransition.RETRIEVE_OPTIMISTIC:
      case StateTransition.RETRIEVE_TRANSACTION:
        break;

      // Deleting a new object keeps its new flag, so it moves to PERSISTENT_NEW_DELETED rather
      // than PERSISTENT_DELETED.
      case StateTransition.DELETE_PERSISTENT:
        newState = State.PERSISTENT_NEW_DELETED;
        break;

        // wrong state transition:
      case StateTransition.MAKE_NONTRANSACTIONAL:
      case StateTransition.MAKE_TRANSIENT:
        throwWrongStateTransitionException(action);

      case StateTransition.DETACH:
        newState = State.DETACHED;
        break;

      // Plain commit gives HOLLOW, while the retain-values variant below gives
      // PERSISTENT_NONTRANSACTIONAL.
      case StateTransition.COMMIT:
        newState = State.HOLLOW;
        break;

      case StateTransition.COMMIT_RETAIN_VALUES:
        newState = State.PERSISTENT_NONTRANSACTIONAL;
        break;

      // Both rollback actions give TRANSIENT, unlike the dirty state, where rollback gives HOLLOW
      // or PERSISTENT_NONTRANSACTIONAL.
      case StateTransition.ROLLBACK:
      case StateTransition.ROLLBACK_RESTORE_VALUES:
        newState = State.TRANSIENT;
        break;

      // state transition should not be requested by this state
      case StateTransition.READ_FIELD_OUTSIDE:
      case StateTransition.WRITE_FIELD_OUTSIDE:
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
    // For example, with the flag set this returns [state=persistent-new; provisionally=true].
    return "[state=persistent-new; provisionally=" + m_provisionally + "]";
  }

  /**
   * Changes the flag on the shared instance, so every later create call sees the new value.
   */
  public void setProvisionally(boolean provisionally) {
    m_provisionally = provisionally;
  }

  public boolean isProvisionally() {
    return m_provisionally;
  }
}
