/*
 * Single-method callback, so an anonymous class can implement it.
 */
package com.dalroro.android.common.net;

/**
 * Told the number of bytes downloaded so far.
 */
public interface DownloadProgressListener {

	void onDownloadSize(int size);
}
