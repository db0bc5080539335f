package com.brivovia.apmsdk.common.utils;

import java.util.LinkedList;

/**
 * FIFO that keeps at most limit entries: adding past the limit drops the oldest.
 */
public class LimitQueue<E> extends LinkedList<E> {

	private final int mLimit;

	public LimitQueue(int limit) {
		mLimit = limit;
	}

	@Override
	public boolean add(E e) {
		super.add(e);
		// With a limit of 3, adding a fourth drops the first; a limit of 0 or less leaves the
		// queue empty after each add.
		while (size() > mLimit) {
			removeFirst();
		}
		return true;
	}
}
