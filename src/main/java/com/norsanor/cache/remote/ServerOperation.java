/*
 * Declares the lifecycle calls start, stop, shutdown and resume, and imposes no call order itself.
 */
package com.norsanor.cache.remote;

public interface ServerOperation {
    public void start();

    public void stop();

    public void shutdown();

    public void resume();
}
