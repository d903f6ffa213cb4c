/*
 * Writes a crash log for each uncaught exception, then passes the exception on to the handler that
 * was installed before. getInstance gives one shared object. init must run before any crash so
 * that context is set. sendPreviousReportsToServer later scans the same files folder for the
 * "crash-" prefix.
 */
package com.dalroro.android.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Catches the exceptions no thread handles: each one's stack trace is kept in a file
 * "crash-<time>.log" in the app's files, and the previous default handler then ends the app as
 * before (a JVM without one only prints the trace, as it would have).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String PREFIX = "crash-";
	/**
	 * Shared through getInstance so init and the installed handler are the same object that
	 * remembers defaultHandler.
	 */
	private static CrashHandler instance;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/** Installs this handler as the default one. */
	public void init(Context context) {
		this.context = context;
		// Without this check, a second init would save this handler as its own predecessor, and
		// uncaughtException would call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// The millisecond timestamp gives each crash its own file; two crashes in the same
			// millisecond share a name, and the second replaces the first.
			PrintStream out = new PrintStream(new FileOutputStream(new File(context.getFilesDir(),
					PREFIX + System.currentTimeMillis() + ".log")));
			// The first line holds the formatted time and the crashing thread's name, followed by
			// the stack trace.
			out.println(DateFormatUtils.formatDate(System.currentTimeMillis()) + " " + thread.getName());
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			LogCat.e("CrashHandler", "saving the report failed", e);
		}
		// The file is written before delegating, so the log exists even when the previous handler
		// ends the process.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}

	/**
	 * The app names no address that takes crash reports, so there is nowhere to send them: the
	 * reports kept so far stay in the app's files, and are only listed in the log.
	 */
	public void sendPreviousReportsToServer() {
		// list gives null when the folder cannot be read, hence the early return.
		String[] names = context.getFilesDir().list();
		if (names == null) {
			return;
		}
		for (String name : names) {
			if (name.startsWith(PREFIX)) {
				LogCat.i("CrashHandler", "unsent crash report: " + name);
			}
		}
	}
}
