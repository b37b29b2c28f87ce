/*
 * Keeps the one running Application in a static field: init builds it and its user interface and
 * refuses a second start, while close tears it down. Progress-bar calls are forwarded only when
 * the application implements ApplicationSupport and reports support; otherwise they are ignored.
 */
package com.norsanor.ibo.ide;

public class ApplicationManager {

	private static Application currentApplication;
	
	public static void init() {
		init(false);
	}
	
	public static void init(boolean embedded) {
		if (isRunning()) {
			throw new IllegalStateException("The application is already running.");
		}
		currentApplication = new Application(embedded);
		currentApplication.initUserInterface();
	}
	
	public static Application getApplication() {
		return currentApplication;
	}
	
	public static boolean isRunning() {
		return currentApplication != null;
	}
	
	public static boolean close(boolean saveOnClose) {
		if (!isRunning()) {
			throw new IllegalStateException("The application is already closed.");
		}
		// When the editors cannot all be closed, nothing is disposed and the application stays
		// registered.
		if (!currentApplication.closeAllEditors(saveOnClose)) {
			return false;
		}
		currentApplication.disposeUserInterface();
		// Both branches clear the field; only a standalone application ends the JVM, with status
		// 0.
		if (currentApplication.isEmbedded()) {
			currentApplication = null;
		} else {
			currentApplication = null;
			System.exit(0);
		}
		return true;
	}
	public static void startIndeterminateProgressBar(String progressBarString)
	{
		if (currentApplication != null &&
			currentApplication instanceof ApplicationSupport &&
			currentApplication.supportsProgressBar())
		{
			currentApplication.startIndeterminateProgressBar(progressBarString);
		}
	}
	
	public static void stopIndeterminateProgressBar(String progresBarString)
	{
		if (currentApplication != null &&
			currentApplication instanceof ApplicationSupport &&
			currentApplication.supportsProgressBar())
		{
			currentApplication.stopIndeterminateProgressBar(progresBarString);
		}
	}
}
