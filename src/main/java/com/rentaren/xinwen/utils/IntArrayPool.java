/*
 * Keeps returned int arrays for reuse, bounded by the sum of their lengths. Each pooled array sits
 * in two lists: one sorted by length, which getBuf uses to find the shortest array that fits, and
 * one in return order, which trim uses to evict the earliest returned arrays first. All public and
 * trimming methods synchronize on the pool instance.
 */
package com.rentaren.xinwen.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 对int数组根据其长度排序的缓存。缓存的大小为所有添加进来的数组长度之和
 * 
 */
public class IntArrayPool {

	/**
	 * int数组根据其数组的长度由短到长排序的比较器。
	 */
	protected static final Comparator<int[]> BUF_COMPARATOR = new Comparator<int[]>() {
		@Override
		public int compare(int[] lhs, int[] rhs) {
			return lhs.length - rhs.length;
		}
	};

	private List<int[]> mBuffersByLastUse = new LinkedList<int[]>();
	private List<int[]> mBuffersBySize = new ArrayList<int[]>(64);

	private int mCurrentSize = 0;

	private final int mSizeLimit;

	public IntArrayPool(int sizeLimit) {
		this.mSizeLimit = sizeLimit;
	}

	/**
	 * 获取一个int数组。缓存中有长度不小于 len 的数组，就从缓存中取出并删除它，否则新建一个
	 * 
	 * @param len
	 *            数组的长度
	 * @return 长度大于等于 len 的数组
	 */
	public synchronized int[] getBuf(int len) {
		// Scanning in ascending length order returns the smallest fitting array, which may be
		// longer than len.
		for (int i = 0; i < mBuffersBySize.size(); i++) {
			int[] buf = mBuffersBySize.get(i);
			if (buf.length >= len) {
				mCurrentSize -= buf.length;
				mBuffersBySize.remove(i);
				mBuffersByLastUse.remove(buf);
				return buf;
			}
		}
		return new int[len];
	}

	/**
	 * 把一个int数组放入到缓存空间中
	 * @param buf 传入的int数组
	 */
	public synchronized void returnBuf(int[] buf) {
		if (buf == null || buf.length > mSizeLimit) {
			return;
		}
		mBuffersByLastUse.add(buf);
		// A negative result encodes the insertion point as -(point)-1. An array of equal length
		// that is already pooled simply gets the new one inserted beside it.
		int pos = Collections.binarySearch(mBuffersBySize, buf, BUF_COMPARATOR);
		if (pos < 0) {
			pos = -pos - 1;
		}
		mBuffersBySize.add(pos, buf);
		mCurrentSize += buf.length;
		trim();
	}

	private synchronized void trim() {
		// With a limit of 100, returning arrays of 60 and then 50 reaches a total of 110, which
		// evicts the 60 and leaves 50.
		while (mCurrentSize > mSizeLimit) {
			int[] oldest = mBuffersByLastUse.remove(0);
			mBuffersBySize.remove(oldest);
			mCurrentSize -= oldest.length;
		}
	}
}
