/*
 * Plain mutable holder returned from operations such as ImagesDao.getImage, which starts it as a
 * failure and then fills record and success. The no-argument constructor also starts out
 * unsuccessful, with code 0 and a null record. lastTime and encoding are stored as given and never
 * interpreted here.
 */
package com.dalroro.android.common.utils;

/**
 * The outcome of an operation: whether it succeeded, its code and its record.
 */
public class Result<T> {

	private boolean success;
	private int code;
	private T record;
	private String lastTime;
	private String encoding;

	public Result() {
	}

	public Result(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public T getRecord() {
		return record;
	}

	public void setRecord(T record) {
		this.record = record;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
