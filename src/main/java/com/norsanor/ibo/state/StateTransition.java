/*
 * Defines the byte action codes passed to State.stateTransition, and turns a code back into a
 * readable name for log and exception messages. The codes run without gaps from 0x00 to 0x14. Each
 * state's stateTransition switch picks its next state from these codes, and any code a state does
 * not list goes to its default branch, which throws. A new code therefore needs a case here and in
 * every state that should accept it.
 */
package com.norsanor.ibo.state;

/** The state transitions.
 * The action codes passed to {@link com.norsanor.ibo.state.State#stateTransition(byte)}.
 */
public final class StateTransition {
    /**
     * Codes are compared by value only, so no two constants may share a byte; a duplicate would
     * also stop the toString switch from compiling, since its case labels would clash.
     */
    public static final byte MAKE_PERSISTENT = 0x00;
    public static final byte DELETE_PERSISTENT = 0x01;
    public static final byte MAKE_TRANSACTIONAL = 0x02;
    public static final byte MAKE_NONTRANSACTIONAL = 0x03;
    public static final byte MAKE_TRANSIENT = 0x04;
    public static final byte COMMIT = 0x05;
    public static final byte COMMIT_RETAIN_VALUES = 0x06;
    public static final byte ROLLBACK = 0x07;
    public static final byte ROLLBACK_RESTORE_VALUES = 0x08;
    public static final byte REFRESH_DATASTORE_TRANS = 0x09;
    public static final byte REFRESH_OPTIMISTIC_TRANS = 0x0a;
    public static final byte EVICT = 0x0b;
    public static final byte READ_FIELD_OUTSIDE = 0x0c;
    public static final byte READ_FIELD_OPTIMISTIC = 0x0d;
    public static final byte READ_FIELD_TRANSACTION = 0x0e;
    public static final byte WRITE_FIELD_OUTSIDE = 0x0f;
    public static final byte WRITE_FIELD_TRANSACTION = 0x10;
    public static final byte RETRIEVE_OPTIMISTIC = 0x11;
    public static final byte RETRIEVE_TRANSACTION = 0x12;
    public static final byte DETACH = 0x13;
    public static final byte ATTACH = 0x14;
    
    /**
     * Maps a code to its name through a plain switch; for example toString((byte) 0x0b) returns
     * "evict", while 0x15 or a negative byte reaches the default and returns "<unknown>" instead
     * of throwing, so it can be used inside error messages.
     */
    public static String toString(byte stateTransition) {
        String stName;
        
        switch (stateTransition) {
        case MAKE_PERSISTENT:
            stName = "makePersistent";
            break;
        case DELETE_PERSISTENT:
            stName = "deletePersistent";
            break;
        case MAKE_TRANSACTIONAL:
            stName = "makeTransactional";
            break;
        case MAKE_NONTRANSACTIONAL:
            stName = "makeNontransactional";
            break;
        case MAKE_TRANSIENT:
            stName = "makeTransient";
            break;
        case COMMIT:
            stName = "commit";
            break;
        case COMMIT_RETAIN_VALUES:
            stName = "commitRetainValues";
            break;
        case ROLLBACK:
            stName = "rollback";
            break;
        case ROLLBACK_RESTORE_VALUES:
            stName = "rollbackRetainValues";
            break;
        case REFRESH_DATASTORE_TRANS:
            stName = "refreshDatastoreTrans";
            break;
        case REFRESH_OPTIMISTIC_TRANS:
            stName = "refreshOptimisticTrans";
            break;
        case EVICT:
            stName = "evict";
            break;
        case READ_FIELD_OUTSIDE:
            stName = "readFieldOutside";
            break;
        case READ_FIELD_OPTIMISTIC:
            stName = "readFieldOptimistic";
            break;
        case READ_FIELD_TRANSACTION:
            stName = "readFieldTransaction";
            break;
        case WRITE_FIELD_OUTSIDE:
            stName = "writeFieldOutside";
            break;
        case WRITE_FIELD_TRANSACTION:
            stName = "writeFieldTransaction";
            break;
        case RETRIEVE_OPTIMISTIC:
            stName = "retrieveOptimistic";
            break;
        case RETRIEVE_TRANSACTION:
            stName = "retrieveTransaction";
            break;
         case DETACH:
             stName = "detach";
             break;
         case ATTACH:
             stName = "attach";
             break;
         default:
             stName = "<unknown>";
             break;
        }
        
        // Never null: every branch, the default included, assigns stName before this return.
        return stName;
    }
}
