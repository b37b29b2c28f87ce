/*
 * Base for the JDBC wrappers, holding a ThreadLock that wrappers can share and a flag that decides
 * whether aquireLock and releaseLock lock anything.
 */
package com.norsanor.ibo.core.services.impl.server.rm.pool.ibods;

import com.norsanor.ibo.core.services.impl.generics.ThreadLock;

public abstract class SynchronizedJDBCWrapper {

	private boolean synchronize;

	/**
	 * Both constructors replace this initial lock with their argument.
	 */
	private ThreadLock lock = new ThreadLock();

	SynchronizedJDBCWrapper(ThreadLock lockToShare, boolean syncronize) {
		this.lock = lockToShare;
		synchronize = syncronize;
	}

	SynchronizedJDBCWrapper(ThreadLock lockToShare) {
		this.lock = lockToShare;
		this.synchronize = true;
	}

	protected void aquireLock() {

		if (synchronize) {
			lock.lock();
		}
	}

	protected void releaseLock() {
		if (synchronize) {
			lock.unlock();
		}
	}

	protected ThreadLock getLock() {
		return lock;
	}

}
