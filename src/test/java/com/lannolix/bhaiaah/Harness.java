/*
 * Base for the Robolectric tests: starts a new backend before each test and stops it after, so no
 * server state carries between tests. await and idle drive the paused main looper. loginPrefs and
 * signedIn reach the same preferences LoginScreen uses, so a test can start already signed in.
 */
package com.lannolix.bhaiaah;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import backend.Backend;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * Runs each test against a fresh backend stand-in, reached through the proxy settings. HTTPS uses
 * the JVM's own TLS: Conscrypt, as a provider, breaks its start.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class Harness {

    /**
     * Two test mobile numbers: the first has service history and the second has none.
     */
    static final String ASHA = "9876543210";
    static final String RAVI = "9123456780";

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
        backend.useAsProxy();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Idles the paused main looper until the condition holds: Volley answers arrive only then. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            // Fails after 15 seconds. Each round runs pending main-thread work, then sleeps 20 ms
            // so network threads can deliver.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sign-in as LoginScreen keeps it. */
    static SharedPreferences loginPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("loginPrefs", 0);
    }

    static void signedIn(String mno) {
        // commit writes synchronously, so the values are stored before the test starts any
        // activity.
        loginPrefs().edit().putBoolean("saveLogin", true).putString("name", "Tester").putString("mno", mno).commit();
    }
}
