package org.HeartRate;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Guards the shared preview frame buffer between the camera callback and the reader.
 */
public class Mutex {

	private final ReentrantLock lock = new ReentrantLock();

	public void lock() {
		lock.lock();
	}

	public void unlock() {
		lock.unlock();
	}

}
