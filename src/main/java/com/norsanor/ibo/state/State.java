package com.norsanor.ibo.state;

import com.norsanor.ibo.state.impl.StateDetached;
import com.norsanor.ibo.state.impl.StateHollow;
import com.norsanor.ibo.state.impl.StatePersistentClean;
import com.norsanor.ibo.state.impl.StatePersistentDeleted;
import com.norsanor.ibo.state.impl.StatePersistentDirty;
import com.norsanor.ibo.state.impl.StatePersistentNew;
import com.norsanor.ibo.state.impl.StatePersistentNewDeleted;
import com.norsanor.ibo.state.impl.StatePersistentNontransactional;
import com.norsanor.ibo.state.impl.StateTransient;
import com.norsanor.ibo.state.impl.StateTransientClean;
import com.norsanor.ibo.state.impl.StateTransientDirty;

/** The ibo state.
 * Each state is a singleton; the transitions between them are driven by the action codes
 * defined in {@link com.norsanor.ibo.state.StateTransition}.
 */
public interface State {
   /**
    * Each constant holds the one instance its create() returns, so states can be compared with ==
    * as well as equals.
    */
   public static State HOLLOW = StateHollow.create ();
   
   public static State TRANSIENT = StateTransient.create ();
   
   public static State TRANSIENT_CLEAN = StateTransientClean.create ();
   
   public static State TRANSIENT_DIRTY = StateTransientDirty.create ();
   
   public static State PERSISTENT_NEW = StatePersistentNew.create ();
   
   public static State PERSISTENT_NONTRANSACTIONAL = StatePersistentNontransactional.create ();
   
   public static State PERSISTENT_CLEAN = StatePersistentClean.create ();
   
   public static State PERSISTENT_DIRTY = StatePersistentDirty.create ();
   
   public static State PERSISTENT_DELETED = StatePersistentDeleted.create ();
   
   public static State PERSISTENT_NEW_DELETED = StatePersistentNewDeleted.create ();
   
   public static State DETACHED = StateDetached.create ();
   
   /**
    * The flags are fixed per state. For example, HOLLOW is persistent only, PERSISTENT_CLEAN is
    * persistent and transactional, and DETACHED reports only isDetached. Codes a state does not
    * support throw from stateTransition instead of returning a state.
    */
   public boolean isPersistent();
   public boolean isTransactional();
   public boolean isDirty();
   public boolean isNew();
   public boolean isDeleted();
   public boolean isDetached();

   /** Transiting a IBO instance to a new state.
    * @param stateTransition The stateTransiton describing the action to be performed on the instance.
    * @return The State indicating the new state after the transition, or the current state if no transition
    *         needs to be performed. */
   public State stateTransition(byte stateTransition);
}
