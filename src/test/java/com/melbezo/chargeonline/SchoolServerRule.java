package com.melbezo.chargeonline;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.net.BindException;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

import stubs.school.SchoolServer;

/**
 * Test rule: starts the school fee server stand-in (stubs.school.SchoolServer) with fresh data from
 * stubs/server/school-data.json on the settings file's port before each test and stops it after.
 * Also waits for the screens' background HTTP threads.
 */
public class SchoolServerRule extends ExternalResource {
	// Student 20150101 of the data file, as LogonActivity hands it to MainActivity
	public static final String STUID = "20150101";
	public static final String PASSWORD = "123456";
	public static final String SID = "100101";
	public static final String SCHOOL = "示范职业技术学院";

	@Override
	protected void before() throws Throwable {
		// The port is the settings file's: wait while another test run on this machine holds it
		for (long end = System.currentTimeMillis() + 60000;; Thread.sleep(200)) {
			try {
				SchoolServer.start();
				return;
			} catch (BindException e) {
				if (System.currentTimeMillis() > end)
					throw e;
			}
		}
	}

	@Override
	protected void after() {
		SchoolServer.stop();
	}

	/** The extras MainActivity passes to each screen after the data file's first student logged in. */
	public static Intent student() {
		return new Intent().putExtra("stuid", STUID).putExtra("sid", SID).putExtra("schoolName", SCHOOL);
	}

	/**
	 * Runs the main looper's posted work until the condition holds (a condition that throws counts as
	 * not yet); fails after 10 seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		Exception last = null;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call())
					return;
			} catch (Exception e) {
				last = e;
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the school server's answer to show", last);
			Thread.sleep(20);
		}
	}
}
