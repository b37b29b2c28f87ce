package com.norsanor.plugin;

import java.util.EventObject;

/**
 * Event type used to notify interested parties the status
 * of a {@link Plugin} 
 */
public class ToolPluginEvent extends EventObject {
	private static final long serialVersionUID = 1530344406006900082L;
	/**
	 * Stays false unless the two-argument constructor is used, so one-argument events always
	 * report failure.
	 */
	private boolean retValue = false;
	
	/**
	 * Creates a new <code>ToolPluginEvent</code> with attached 
	 * <code>false</code> success flag.
	 * 
	 * @param source
	 * 		the event source
	 */
	public ToolPluginEvent(Object source) {
		super(source);
	}
	
	/**
	 * Creates a new <code>ToolPluginEvent</code> with given success flag.
	 * @param source
	 * 		the event source
	 * @param returnType
	 * 		the success flag
	 */
	public ToolPluginEvent(Object source, boolean returnType) {
		super(source);
		this.retValue = returnType;
	}
	
	/**
	 * Return the event's succsess flag
	 * @return
	 * 		the success flag
	 */
	public boolean getReturnType() {
		return retValue;
	}
}
