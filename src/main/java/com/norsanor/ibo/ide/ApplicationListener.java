/*
 * Callback interface notified with an ApplicationEvent when editors are added, removed or
 * activated.
 */
package com.norsanor.ibo.ide;

import java.util.EventListener;

public interface ApplicationListener extends EventListener {

	public void editorAdded(ApplicationEvent event);
	
	public void editorRemoved(ApplicationEvent event);
	
	public void editorActivated(ApplicationEvent event);
}
