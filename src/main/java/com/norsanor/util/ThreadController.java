package com.norsanor.util;

/**
 * Control a ControlledThread instance from another thread, most conveniently
 * the GUI thread.
 */
public class ThreadController
{
	private ControlledThread thread;
	/**
	 * Set after start so a second startThread does nothing, because starting a Thread twice throws
	 * IllegalThreadStateException.
	 */
	private boolean          wasStarted;


	/**
	 * Construct a controller for a controlled thread.
	 *
	 * @param  thread  ControlledThread to be observed and controlled
	 */
	public ThreadController(ControlledThread thread)
	{
		this.thread = thread;
		wasStarted = false;
	}

	/**
	 * Start the thread, if not already started earlier.
	 */
	public void startThread()
	{
		if (!wasStarted)
		{
			thread.start();
			wasStarted = true;
		}
	}

	/**
	 * Check if the thread is alive. This returns true also after the
	 * thread is suspended.
	 */
	public boolean isThreadAlive()
	{
		return thread.isAlive();
	}


	/**
	 * Set the thread in suspended state. While in this state the thread
	 * is requested to block any significant calculations or threads which
	 * may not be suspended securely.
	 * This call is ignored, if the thread is already suspended.
	 */
	public void suspendThread()
	{
		if ( thread.isAlive() && !thread.isSuspended())
		{
			thread.setSuspended(true);
		}
	}

	/**
	 * Check if the thread is suspended.
	 */
	public boolean isThreadSuspended()
	{
		return thread.isSuspended();
	}

	/**
	 * To resume after the thread is suspended. If the thread
	 * is not in suspended state, the command is ignored.
	 */
	public void resumeThread()
	{
		if (thread.isSuspended())
		{
			thread.setSuspended(false);

			// notify requires holding the monitor of thread. The flag is cleared first, so a
			// waiter that rechecks it after waking finds it false.
			synchronized(thread)
			{
				thread.notify();
			}
		}
	}

	/**
	 * Stop the thread: resume it if suspended, interrupt it and wait
	 * until it has terminated.
	 * This call is ignored if the thread isn't alive.
	 */
	public void stopThread()
	{
		if (thread.isAlive())
		{
			if (thread.isSuspended())
				resumeThread();
			// join blocks the calling thread, possibly the GUI thread, until the controlled thread
			// ends. An interrupt during the wait returns early and is swallowed.
			thread.interrupt();
			try
			{
				thread.join();
			}
			catch (InterruptedException ex)
			{
			}
		}
	}
}
