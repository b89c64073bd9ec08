/*
 * Closes the whole app. launchExit starts this activity as the root of a fresh task, which clears
 * the activities already in that task. onCreate then finishes it and ends the process at once.
 */
package com.veltario.toefl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Extremely simple activity, whose only purpose is to close the app.
 */
public class ExitActivity extends AppCompatActivity {

    public static void launchExit(Context context) {
        Intent intent = new Intent(context, ExitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every SDK level reaches System.exit(0). Below Lollipop, finishAffinity only finishes the
        // task's activities; finishAndRemoveTask also drops the task from recents.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finishAffinity();
            System.exit(0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
            System.exit(0);
        }
    }
}
