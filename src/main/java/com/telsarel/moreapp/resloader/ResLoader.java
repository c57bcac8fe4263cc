/*
 * Queues resource download tasks by priority, drops duplicates by URL, and passes each task's
 * result on to every registered ResLoadNotifier. getInstance builds the single shared loader and
 * starts its pool once, with the loader itself as the pool's notifier. Workers call takeTask to
 * block for the next task and report back through onLoadFinish or onLoadError. Those two methods
 * release the URL from the pending set before notifying the listeners.
 */
package com.telsarel.moreapp.resloader;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.PriorityBlockingQueue;

public class ResLoader implements ResLoadNotifier {
	// 成员变量
	public static ResLoader instance = null;
	private ResLoaderThreadPool threadPool = null;

	private int count = 0;
	// 通知者
	private Vector notifiers = null;

	// 任务队列
	private PriorityBlockingQueue taskQueue = new PriorityBlockingQueue();
	// 待任务集
	private Set pendingTasks = Collections.synchronizedSet(new HashSet());

	// /////////////////////////////////////////////////////////////////////////////////
	// constructors
	// /////////////////////////////////////////////////////////////////////////////////
	public ResLoader() {
		count = 0;
		notifiers = new Vector(2);

		// The pool gets this loader as its notifier, so results come back through onLoadFinish and
		// onLoadError.
		threadPool = new ResLoaderThreadPool(2, this);

		return;
	}

	// 单例
	public static synchronized ResLoader getInstance() {
		if (instance == null) {
			instance = new ResLoader();
			// Start happens only here, so the pool is started once, when the instance is first
			// created.
			instance.threadPool.start();
		}
		return instance;
	}

	/**
	 * 从pendingTasks中删除指定元素
	 * 
	 * @param _task
	 * @return
	 */
	private boolean removePendingTask(ResTask _task) {
		return pendingTasks.remove(_task);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// 实现ResLoadNotifier接口的方法
	// //////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onLoadFinish(ResTask _task) {
		removePendingTask(_task);
		Enumeration enm = notifiers.elements();
		while (enm.hasMoreElements()) {
			ResLoadNotifier notifier = (ResLoadNotifier) enm.nextElement();
			notifier.onLoadFinish(_task);
		}
		return;
	}

	@Override
	public void onLoadError(ResTask _task, String _err) {
		removePendingTask(_task);
		Enumeration enm = notifiers.elements();
		while (enm.hasMoreElements()) {
			ResLoadNotifier notifier = (ResLoadNotifier) enm.nextElement();
			notifier.onLoadError(_task, _err);
		}
		return;
	}

	/**
	 * 添加任务，已在待任务集中的任务不重复添加
	 * 
	 * @param _task
	 */
	public void addTask(ResTask _task) {
		// Set.add returns false when a task with the same URL is already pending, whatever its
		// priority, so that task is not queued again.
		if (pendingTasks.add(_task)) {
			taskQueue.put(_task);
		}
	}

	// 取出任务
	public ResTask takeTask() throws InterruptedException {
		// Once the queue is empty every pending entry is dropped, so URLs that are still
		// downloading can be added again.
		if (taskQueue.size() == 0 && pendingTasks.size() > 0) {
			pendingTasks.clear();
		}
		// Blocks until a task arrives; the queue hands out the lowest priority value first.
		return (ResTask) (taskQueue.take());
	}

	/**
	 * 添加任务的回调类
	 */
	public void addResNotifier(ResLoadNotifier _notifier) {
		notifiers.addElement(_notifier);
	}

	/**
	 * 清空所有任务的回调类
	 */
	public void clearResNotifier() {
		notifiers.removeAllElements();
	}
}
