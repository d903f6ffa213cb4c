/*
 * Checks that SessionData keeps its values across a new process: after the static singleton is
 * cleared by reflection, getInstance builds a new object that must read back what was stored.
 */
package com.dalroro.hzapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionDataTest {

    /** Drops the singleton, as a new process starts without it. */
    @Before
    public void restart() throws Exception {
        // getInstance reuses the static sessionData field; setting it to null makes the next call
        // build a new object from storage.
        Field f = SessionData.class.getDeclaredField("sessionData");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void aRestartReloadsWhatWasStored() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SessionData s = SessionData.getInstance(ctx);
        s.setAppid("app-1");
        s.setDalroroAppid("d-1");
        s.setUid("42");
        s.setSid("sid-9");
        s.setLastTime("2013-03-01 10:00:00");
        // An empty lastTime does not overwrite the stored one: the reload below still sees the
        // earlier value.
        s.setLastTime("");
        s.setConfId(7);
        restart();
        SessionData r = SessionData.getInstance(ctx);
        assertNotSame(s, r);
        assertEquals("app-1", r.getAppid());
        assertEquals("d-1", r.getDalroroAppid());
        assertEquals("42", r.getUid());
        assertEquals("sid-9", r.getSid());
        assertEquals("2013-03-01 10:00:00", r.getLastTime());
        assertEquals(7, r.getConfId());
        System.clearProperty("x-sid");
    }
}
