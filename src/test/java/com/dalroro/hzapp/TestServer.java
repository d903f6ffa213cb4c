/*
 * Shared state sits in two static fields behind the class lock; unreachable calls start when
 * needed, so the closed port is known before the proxy is pointed at it.
 */
package com.dalroro.hzapp;

import com.dalroro.hzapp.utils.LocalFinalValues;
import com.dalroro.stub.StubServer;

import java.io.File;
import java.net.ServerSocket;

/**
 * The stand-in server (stubs/server) for tests. Call {@code TestServer.start()} in {@code @Before}:
 * the first call starts the server on a free port, and every call resets its data (users,
 * sessions, favourites, joins, feedback), the app's SessionData singleton and its list caches,
 * and points the JVM's HTTP proxy at it, so the app's own URLs (http://app.example/..., http://sign.example:8080/...) reach it with their hosts.
 * {@code TestServer.unreachable()} points the proxy at a closed port, so every request fails as
 * with no network, until the next {@code start()}. The returned server gives {@code feedback()}.
 */
public final class TestServer {
	/**
	 * Created on the first start and kept for the rest of the JVM run.
	 */
	private static StubServer server;
	private static int closedPort;

	private TestServer() {
	}

	public static synchronized StubServer start() {
		try {
			if (server == null) {
				server = new StubServer(0);
				// Binding port 0 and closing at once gives a free port nobody listens on, so
				// connections through a proxy pointed there are refused.
				ServerSocket s = new ServerSocket(0);
				closedPort = s.getLocalPort();
				s.close();
			}
			server.reset();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		proxy(server.port());
		forgetSession();
		// listFiles gives null while the cache folder does not exist yet, which the loop condition
		// allows for.
		File[] cached = new File(LocalFinalValues.OBJECTDATAPATH).listFiles();
		for (int i = 0; cached != null && i < cached.length; i++) {
			cached[i].delete();
		}
		return server;
	}

	/** Drops the SessionData singleton, which would otherwise keep the last test's user and sid. */
	private static void forgetSession() {
		try {
			java.lang.reflect.Field f = com.dalroro.hzapp.utils.SessionData.class.getDeclaredField("sessionData");
			f.setAccessible(true);
			f.set(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static synchronized void unreachable() {
		if (server == null) {
			start();
		}
		proxy(closedPort);
	}

	private static void proxy(int port) {
		// Cleared so a value set earlier in the JVM cannot exempt the app's hosts from the proxy.
		System.clearProperty("http.nonProxyHosts");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}
}
