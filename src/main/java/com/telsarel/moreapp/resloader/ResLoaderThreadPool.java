/*
 * Creates a fixed number of threads that each run a ResLoaderRunnable reporting to the same
 * notifier, and starts them all together.
 */
package com.telsarel.moreapp.resloader;

public class ResLoaderThreadPool {
	// 成员变量
	private Thread[] threads = null;

	// /////////////////////////////////////////////////////////////////////////////////
	// constructors
	// /////////////////////////////////////////////////////////////////////////////////
	public ResLoaderThreadPool(int _count, ResLoadNotifier _notifier) {
		threads = new Thread[_count];
		for (int i = 0; i < _count; i++) {
			threads[i] = new Thread(new ResLoaderRunnable(_notifier));
		}
	}

	// 启动所有工作线程
	public void start() {
		// Calling start a second time throws, because a Java thread can only be started once.
		for (Thread thread : threads) {
			thread.start();
		}
	}
}
