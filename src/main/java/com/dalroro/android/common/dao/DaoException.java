/*
 * Checked exception that DAO methods throw, carrying the underlying database error as its cause.
 */
package com.dalroro.android.common.dao;

/**
 * A failed database operation.
 */
public class DaoException extends Exception {

	private static final long serialVersionUID = 1L;

	public DaoException(String message, Throwable cause) {
		super(message, cause);
	}
}
