package com.norsanor.ui.swing.thread;

/**
 * Runs <code>construct</code> on a thread of its own. <code>start</code> begins the work and
 * <code>get</code> waits until it is done and returns its result.
 */
public abstract class SwingWorker
{
    private Object value;

    private Thread thread;

    public SwingWorker()
    {
        thread = new Thread(new Runnable() {
            public void run() {
                setValue(construct());
            }
        });
    }

    /**
     * Does the work; the value returned is handed out by <code>get</code>.
     */
    public abstract Object construct();

    public void start()
    {
        thread.start();
    }

    /**
     * Waits for <code>construct</code> to finish. An interrupt of the waiting thread ends the wait
     * and leaves its interrupt flag set; the value is then null if the work is not done.
     */
    public Object get()
    {
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return getValue();
    }

    private synchronized Object getValue()
    {
        return value;
    }

    private synchronized void setValue(Object value)
    {
        this.value = value;
    }
}
