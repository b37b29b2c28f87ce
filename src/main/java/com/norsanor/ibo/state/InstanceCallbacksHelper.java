package com.norsanor.ibo.state;

import javax.jdo.listener.AttachCallback;
import javax.jdo.listener.ClearCallback;
import javax.jdo.listener.DeleteCallback;
import javax.jdo.listener.DetachCallback;
import javax.jdo.listener.LoadCallback;
import javax.jdo.listener.StoreCallback;
import javax.jdo.spi.PersistenceCapable;

/**
 * The lifecycle events are fired by callback methods. This
 * way the JDO enhancer methods can be used, when they 
 * should be fired. This class is only for InstanceManager
 * objects.
 * 
 */
public class InstanceCallbacksHelper {

	/*------------------------------------------------------------
	 * Load Callback 
	 *------------------------------------------------------------*/
	/**
	 * Invokes JDOPostLoad if the specified PersistenceCapable
	 * object is instance of LoadCallback.
	 * @param pc Object to call JDOPostLoad method on.
	 */
	public static void jdoPostLoad(PersistenceCapable pc) {
		// A null pc, or one that does not implement the callback interface, fails instanceof. In
		// that case every method here does nothing, and callers need no check of their own.
		if (pc instanceof LoadCallback) {
			((LoadCallback)pc).jdoPostLoad();
		}
	}
	
	/*------------------------------------------------------------
	 * Clear Callback 
	 *------------------------------------------------------------*/
	/**
	 * Invokes jdoPreClear if the specified PersistenceCapable
	 * object is instance of ClearCallback.
	 * @param pc Object to call jdoPreClear method on.
	 */
	public static void jdoPreClear(PersistenceCapable pc) {
		if (pc instanceof ClearCallback) {
			((ClearCallback)pc).jdoPreClear();
		}
	}
	
	/*------------------------------------------------------------
	 * Delete Callback 
	 *------------------------------------------------------------*/
	/**
	 * Invokes jdoPreDelete if the specified PersistenceCapable
	 * object is instance of DeleteCallback.
	 * @param pc Object to call jdoPreDelete method on.
	 */
	public static void jdoPreDelete(PersistenceCapable pc) {
		if (pc instanceof DeleteCallback) {
			((DeleteCallback)pc).jdoPreDelete();
		}
	}
	
	/*------------------------------------------------------------
	 * Store Callback 
	 *------------------------------------------------------------*/
	/**
	 * Invokes jdoPreStore if the specified PersistenceCapable
	 * object is instance of StoreCallback.
	 * @param pc Object to call jdoPreStore method on.
	 */
	public static void jdoPreStore(PersistenceCapable pc) {
		if (pc instanceof StoreCallback) {
			((StoreCallback)pc).jdoPreStore();
		}
	}
	
	/*------------------------------------------------------------
	 * Detach Callback 
	 *------------------------------------------------------------*/
	/**
	 * Invokes jdoPreDetach if the specified PersistenceCapable
	 * object is instance of DetachCallback.
	 * @param pc Object to call jdoPreDetach method on.
	 */
	public static void jdoPreDetach(PersistenceCapable pc) {
		// Pre- and post-detach both go through DetachCallback, so an instance implementing it
		// receives both calls.
		if (pc instanceof DetachCallback) {
			((DetachCallback)pc).jdoPreDetach();
		}
	}
	
	/**
	 * Invokes jdoPostDetach if the specified PersistenceCapable
	 * object is instance of DetachCallback.
	 * @param pc Object to call jdoPostDetach method on.
	 * @param toBeDetached Object to pass to jdoPostDetach method.
	 */
	public static void jdoPostDetach(PersistenceCapable pc, PersistenceCapable toBeDetached) {
		// toBeDetached is handed over unchanged; pc is the instance that receives the callback.
		if (pc instanceof DetachCallback) {
			((DetachCallback)pc).jdoPostDetach(toBeDetached);
		}
	}
	
	/*------------------------------------------------------------
	 * Attach Callback 
	 *------------------------------------------------------------*/
	/**
	 * Invokes jdoPreAttach if the specified PersistenceCapable
	 * object is instance of AttachCallback.
	 * @param pc Object to call jdoPreAttach method on.
	 */
	public static void jdoPreAttach(PersistenceCapable pc) {
		// As with detach, one AttachCallback interface serves both the pre and the post call.
		if (pc instanceof AttachCallback) {
			((AttachCallback)pc).jdoPreAttach();
		}
	}
	
	/**
	 * Invokes jdoPostAttach if the specified PersistenceCapable
	 * object is instance of AttachCallback.
	 * @param pc Object to call jdoPostAttach method on.
	 * @param toBeAttached Object to pass to jdoPostAttach method.
	 */
	public static void jdoPostAttach(PersistenceCapable pc, PersistenceCapable toBeAttached) {
		// toBeAttached is passed unchanged to jdoPostAttach of pc.
		if (pc instanceof AttachCallback) {
			((AttachCallback)pc).jdoPostAttach(toBeAttached);
		}
	}
}
