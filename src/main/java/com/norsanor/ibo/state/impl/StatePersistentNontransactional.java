/*
 * Models a persistent object held outside any transaction, which reports persistent but not
 * transactional, dirty, new, deleted or detached. The single shared instance from create has no
 * wrong-transition group. Transaction endings, refreshes and field access outside a transaction
 * leave it unchanged. Transactional reads and retrieves and MAKE_TRANSACTIONAL give
 * PERSISTENT_CLEAN, a transactional write gives PERSISTENT_DIRTY, and delete gives
 * PERSISTENT_DELETED. EVICT gives HOLLOW, MAKE_TRANSIENT gives TRANSIENT and DETACH gives
 * DETACHED.
 */
package com.norsanor.ibo.state.impl;

import com.norsanor.ibo.D;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateTransition;

public class StatePersistentNontransactional extends AbstractStateImpl
    implements State {

  /**
   * Filled by the first create call and then reused for every caller.
   */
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
    // The initial result is this state, which the first group of cases keeps.
    State newState = this;
    switch (action) {
        // state transition NOT changed;
      case StateTransition.MAKE_PERSISTENT:
      case StateTransition.MAKE_NONTRANSACTIONAL:
      // This state reports not transactional, and all four commit and rollback actions leave it
      // unchanged.
      case StateTransition.COMMIT:
      case StateTransition.COMMIT_RETAIN_VALUES:
      case StateTransition.ROLLBACK:
      case StateTransition.ROLLBACK_RESTORE_VALUES:
      case StateTransition.REFRESH_DATASTORE_TRANS:
      case StateTransition.REFRESH_OPTIMISTIC_TRANS:
      case StateTransition.READ_FIELD_OUTSIDE:
      case StateTransition.READ_FIELD_OPTIMISTIC:
      case StateTransition.WRITE_FIELD_OUTSIDE:
      case StateTransition.RETRIEVE_OPTIMISTIC:
        break;

      case StateTransition.DELETE_PERSISTENT:
        newState = State.PERSISTENT_DELETED;
        break;

      // Any of these three transactional actions gives PERSISTENT_CLEAN.
      case StateTransition.MAKE_TRANSACTIONAL:
      case StateTransition.READ_FIELD_TRANSACTION:
      case StateTransition.RETRIEVE_TRANSACTION:
        newState = State.PERSISTENT_CLEAN;
        break;

      case StateTransition.MAKE_TRANSIENT:
        newState = State.TRANSIENT;
        break;

      // EVICT gives HOLLOW here, while the dirty and new states stay as they are on the same
      // action.
      case StateTransition.EVICT:
        newState = State.HOLLOW;
        break;

      // A transactional write goes straight to PERSISTENT_DIRTY without passing through
      // PERSISTENT_CLEAN.
      case StateTransition.WRITE_FIELD_TRANSACTION:
        newState = State.PERSISTENT_DIRTY;
        break;

      case StateTransition.DETACH:
        newState = State.DETACHED;
        break;

      // Only codes named in no case above reach this helper.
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
