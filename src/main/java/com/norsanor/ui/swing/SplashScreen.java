package com.norsanor.ui.swing;

import com.norsanor.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Splash screen wrapper to show until other initialization activities are
 * complete. The splash window stays visible at least for the specified
 * minimal time.
 *
 */
public class SplashScreen
{
	/** Splash window */
	private static SplashWindow splashWindow;
	
	/** Thread enforcing the minimal showing time */
	private static Thread waitThread;

	/** <tt>true</tt> if the splash window is showing */
	private static boolean showing;
	
	/**
	 * Creates and shows the splash window with the specified image
	 * for at least the specified number of milliseconds.
	 */
	public static void show(Icon i, int minMillis)
	{
		showing = true;
		splashWindow = new SplashWindow(i);
		waitThread = new WaitThread(minMillis);
		waitThread.start();
	}
	
	/**
	 * Hides the splash window.
	 */
	public static void hide()
	{
		// Closing already performed.
		if(!showing) return;
		
		try
		{
			// Blocks the caller until the minimum display time has passed; if it already has, this
			// returns at once.
			waitThread.join();
		}
		catch(InterruptedException ie)
		{
			// Ignored.
		}
		
		splashWindow.dispose();
		
		// Cleared last so that any later hide call returns early.
		showing = false;
	}

	/**
	 * Returns <tt>true</tt> if the splash window is showing.
	 */
	public static boolean isShowing()
	{
		return showing;
	}
	
	/**
	 * Internal representation of the splash screen.
	 */
	private static class SplashWindow extends Window
	{
        private static final long serialVersionUID = -4239473344671390572L;

        /**
		 * Creates and shows this window with the specified image.
		 */
		public SplashWindow(Icon i)
		{
			// The window gets a new Frame, never shown, as its owner.
			super(new Frame());
			setLayout(new BorderLayout());
			
			JLabel lblImage = new JLabel(i);

			add(lblImage, BorderLayout.CENTER);
			
            validate();
			
			// Sizes the window to the image before centering, since centering needs the final
			// size.
			pack();
			UIUtils.centerOnScreen(this);
			
			setVisible(true);
		}
	}
	
	/**
	 * Thread used to specify minimal splash screen show
	 * time.
	 */
	private static class WaitThread extends Thread
	{
		private int millis;

		/**
		 * Constructs wait thread with the minimal time to wait.
		 */
		public WaitThread(int millis)
		{
			this.millis = millis;
		}
		
		public void run()
		{
			try
			{
				// An interrupt ends the wait early, which lets hide close the window sooner.
				sleep(millis);
			}
			catch(InterruptedException ie)
			{
				// Ignored.
			}
		}
	}
}
