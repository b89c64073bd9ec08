/*
 * Runs the nested Robolectric class through JUnitCore from a plain main method, prints each
 * failure's trace and exits with 0 or 1 depending on the result. Screen launches MainActivity the
 * way the home screen does; if MainActivity forwards to IntroActivity, it opens the intro, prints
 * its texts and presses done. It then launches MainActivity again, lets the looper run, prints the
 * visible texts and today's words from the shared settings, and draws the decor view into a PNG.
 * Native graphics mode and fixed qualifiers give the bitmap real pixels and a set size.
 */
package com.veltario.toefl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.persistence.AppSettings;
import app.words.Word;

/**
 * Starts the app outside Surefire: the launcher intent on a fresh install (the intro, done), then the
 * next start's learn page; prints the texts shown and writes target/screen.png.
 */
public final class LaunchApp {
    public static void main(String[] args) {
        // runClasses records failures in the Result instead of throwing, so this loop is where
        // they get reported.
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Any failure gives exit status 1, so a calling script can tell a failed run from a
        // successful one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native mode is what lets draw() produce real pixels; the qualifiers give a 360x640 dp screen
     * at twice density, which is 720x1280 pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Screen {

        /**
         * Depth-first walk that prints non-empty texts, with line breaks turned into spaces so
         * each text takes one output line; returning on a hidden view skips its whole subtree.
         */
        private static void printTexts(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }

        /**
         * Same action and category as a home-screen launch, so MainActivity follows its normal
         * start path.
         */
        private static Intent launcher() {
            return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.veltario.toefl", MainActivity.class.getName());
        }

        @Test
        public void start() throws Exception {
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            MainActivity first = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
            Intent next = shadowOf(first).getNextStartedActivity();
            // next is null when MainActivity started nothing; the intro steps run only when it
            // forwarded to IntroActivity.
            if (next != null && next.getComponent().getClassName().equals(IntroActivity.class.getName())) {
                IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("IntroActivity:");
                printTexts(intro.getWindow().getDecorView());
                intro.getWindow().getDecorView().findViewWithTag("done").performClick();
                System.out.println("done -> " + shadowOf(intro).getNextStartedActivity().getComponent().getShortClassName());
            }

            // A second launch, after done has stored the intro as completed, so this one reaches
            // the learn page.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
            // idleFor advances the paused clock by three seconds, so work posted with delays up to
            // that long also runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            View root = main.getWindow().getDecorView();
            System.out.println("MainActivity:");
            printTexts(root);
            StringBuilder words = new StringBuilder();
            // Reads the static settings object that the activity's start filled in.
            for (Word word : AppSettings.settings.getTodayWords()) {
                words.append(words.length() > 0 ? ", " : "").append(word.getWord());
            }
            System.out.println("today's new words (" + AppSettings.settings.getTodayWords().size() + "): " + words);

            // The bitmap is sized to the laid-out decor view, so the PNG matches the
            // qualifier-fixed window size.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screen.png");
            // Creates target when it is missing; the relative path resolves against the working
            // directory.
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("wrote " + out.getAbsolutePath());
        }
    }
}
