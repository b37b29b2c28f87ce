/*
 * Progress-bar capability that ApplicationManager checks for before forwarding start and stop
 * requests.
 */
package com.norsanor.ibo.ide;

public interface ApplicationSupport {
	
	public boolean supportsProgressBar();
	public void stopIndeterminateProgressBar(String s);
	public void startIndeterminateProgressBar(String s);

}
