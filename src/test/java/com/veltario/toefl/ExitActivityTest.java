/*
 * Checks, under Robolectric, that launchExit starts ExitActivity in a new, cleared task, and that
 * creating that activity leaves it finishing even though it also calls System.exit. The exit call
 * is caught by briefly installing a SecurityManager whose checkExit throws, so the test JVM keeps
 * running. The previous manager is put back in finally before the finishing state is asserted.
 */
package com.veltario.toefl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    @Test
    @SuppressWarnings("removal")
    public void launchExitStartsTheExitScreenWhichEndsTheTask() {
        Application app = RuntimeEnvironment.getApplication();
        ExitActivity.launchExit(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), intent.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that each one is set, while still letting the intent
        // carry other flags.
        assertEquals(flags, intent.getFlags() & flags);

        // The screen ends the process too: System.exit is turned into an exception here.
        ActivityController<ExitActivity> controller = Robolectric.buildActivity(ExitActivity.class, intent);
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Left empty so that installing this manager denies no other permission the runner
            // needs; only the exit check throws.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // create() runs onCreate; the SecurityException from the exit call ends it early and
            // is caught below as a RuntimeException.
            controller.create();
        } catch (RuntimeException expected) {
            // System.exit(0) was called
        } finally {
            System.setSecurityManager(previous);
        }
        // Checked after the catch, so it must hold whether or not the exit call cut onCreate
        // short.
        assertTrue(controller.get().isFinishing());
    }
}
