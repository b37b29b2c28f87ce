/*
 * Shared base of the state singletons. Its helpers reject a transition by throwing a runtime
 * exception from ExceptionManager under category IBO.STATE, with a message that names the current
 * state through its toString and the transition through StateTransition.toString.
 */
package com.norsanor.ibo.state.impl;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.state.StateTransition;

/** The common implementation of an ibo state. */
public abstract class AbstractStateImpl {
    public void throwWrongStateTransitionException(byte trans) {
        throw ExceptionManager.createRuntimeException("IBO.STATE",
                                                      "[IBO#1101]",
                                                      "from=" + this + "; transition=" + StateTransition.toString(trans));
    }
    
    public void throwStateTransitionShouldNotBeCalledException(byte trans) {
        throw ExceptionManager.createRuntimeException("IBO.STATE",
                                                      "[IBO#1101]",
                                                      "from=" + this + "; transition=" + StateTransition.toString(trans));
    }
    
    /**
     * Uses code [IBO#1102], unlike the [IBO#1101] of the two helpers above; it is void yet always
     * throws, so a switch default can end with it and need no return.
     */
    public void throwStateTransitionNotSupportedException(byte trans) {
        throw ExceptionManager.createRuntimeException("IBO.STATE",
                                                      "[IBO#1102]",
                                                      "from=" + this + "; transition=" + StateTransition.toString(trans));
    }
}
