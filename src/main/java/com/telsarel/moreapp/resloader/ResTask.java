/*
 * Download request that pairs a URL with a priority; ordering uses the priority, while equality
 * and hashing use only the URL.
 */
package com.telsarel.moreapp.resloader;

public class ResTask implements Comparable {
	// 成员变量
	private String url;
	private int priority;

	// /////////////////////////////////////////////////////////////////////////////////
	// constructors
	// /////////////////////////////////////////////////////////////////////////////////
	public ResTask(String _url, int _priority) {
		url = _url;
		priority = _priority;
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// 比较优先级
	// @return 负整数，零或正整数，因为此对象小于，等于或大于指定对象。
	// /////////////////////////////////////////////////////////////////////////////////
	public int comparePriority(ResTask _task) {
		// Lower values sort first, so a priority queue hands out the task with the smallest
		// number; priority 1 against 3 gives -2.
		return priority - _task.priority;
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// getter
	// /////////////////////////////////////////////////////////////////////////////////
	public String getUrl() {
		return url;
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// implements Comparable
	// /////////////////////////////////////////////////////////////////////////////////
	@Override
	public int compareTo(Object o) {
		ResTask other = (ResTask) o;
		return comparePriority(other);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		} else {
			ResTask task = (ResTask) obj;
			if (url == null) {
				return (task.url == null);
			} else {
				// Priority is ignored, so two tasks for the same URL are equal and the pending set
				// keeps only the first.
				return url.equals(task.url);
			}
		}
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 0;
		// Matches equals by hashing only the URL; a null URL gives 31.
		result += (url == null ? 0 : url.hashCode());
		result += PRIME;
		return result;
	}
}
