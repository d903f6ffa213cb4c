/*
 * Starts the app under Robolectric and checks that its crash handler, installed as the thread
 * default, writes an uncaught exception's message into a file in the app's files folder.
 */
package com.dalroro.hzapp;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalroro.android.common.utils.CrashHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void theStartedAppKeepsAReportOfAnUncaughtException() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric runs the application's onCreate before the test, so the singleton and the
        // default handler must already be set here.
        assertSame(app, MyApplication.getInstance());
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(h instanceof CrashHandler);
        PrintStream err = System.err;
        System.setErr(new PrintStream(new ByteArrayOutputStream())); // the trace it prints
        try {
            h.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            System.setErr(err);
        }
        // Exactly one file may be there, with the crash- prefix, so nothing else may write into
        // the files folder during this test.
        File[] reports = app.getFilesDir().listFiles();
        assertTrue(reports.length == 1 && reports[0].getName().startsWith("crash-"));
        assertTrue(new String(Files.readAllBytes(reports[0].toPath()), "UTF-8").contains("boom"));
    }
}
