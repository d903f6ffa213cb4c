/*
 * Three callbacks; DialogUtils calls only finish and quit, never setResult.
 */
package com.dalroro.android.common.utils;

/**
 * What a dialog of DialogUtils calls back: finish() for its positive button, quit() for its
 * negative one.
 */
public interface MyHandler {

	void setResult(Object result);

	void finish();

	void quit();
}
