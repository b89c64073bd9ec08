/*
 * Builds the tests list from the tests database each time the page resumes. For each selected
 * level, addTests adds a header with figures from AdSettings.current, then a row for every test of
 * that level in the meaning or the context table. A row's tap opens the test screen with the
 * table, test id, last id and level as extras, while locked rows are disabled. Once the list is
 * built, the fragment asks its MainActivity host for a guide on the second child.
 */
package com.veltario.toefl;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltario.toefl.tests.TestContextActivity;
import com.veltario.toefl.tests.TestMeaningActivity;

import app.persistence.AdSettings;
import app.persistence.AppSettings;
import app.words.WordDatabaseHelper;

/**
 * Tests page: for each selected level its meaning tests and its context tests, each type with the
 * figures ProgressStatsTask worked out, each test with its best result; a test opens once unlocked.
 */
public class TestsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tests, container, false);
    }

    /** The rows are made each time the page shows, so a test just taken shows its result. */
    @Override
    public void onResume() {
        super.onResume();
        LinearLayout list = getView().findViewById(R.id.tests_list);
        // Cleared first, so the rows of the previous visit aren't doubled.
        list.removeAllViews();
        // Closing the helper after the loop closes this database, so addTests reads and closes
        // each cursor before returning.
        WordDatabaseHelper helper = new WordDatabaseHelper(getActivity(), "toefl_tests.db", 1);
        SQLiteDatabase db = helper.getReadableDatabase();
        // Six levels; "my" has no tests on this page.
        for (String level : new String[]{"a1", "a2", "b1", "b2", "c1", "c2"}) {
            if (AppSettings.settings.isVocabularySelected(getActivity(), level)) {
                addTests(list, db, level, "meaning", R.string.test_meaning_ui, TestMeaningActivity.class);
                addTests(list, db, level, "context", R.string.test_context, TestContextActivity.class);
            }
        }
        helper.close();
        // Child 0 is the first header, so child 1 is its first test row, or the next header if
        // that level has no tests. The cast needs the fragment to sit in MainActivity.
        if (list.getChildCount() > 1) {
            ((MainActivity) getActivity()).showAppGuide(list.getChildAt(1), "Test_fragment_open_test", Layout.Alignment.ALIGN_NORMAL);
        }
    }

    /** The level's tests of one type: complete of all and the score sum, then a row "Test N" for each. */
    private void addTests(LinearLayout list, SQLiteDatabase db, final String level, String type,
                          final int testName, final Class<?> testScreen) {
        final String table = "table_tests_" + type;
        // The figures come from maps keyed by type and then by lowercase level, for example
        // "meaning" then "b1".
        View header = getLayoutInflater().inflate(R.layout.item_test_level, list, false);
        ((TextView) header.findViewById(R.id.test_level_name)).setText(level.toUpperCase() + "  " + getString(testName));
        ((TextView) header.findViewById(R.id.test_level_figures)).setText(AdSettings.current.getTestCompleted().get(type).get(level)
                + " / " + AdSettings.current.getTestCounts().get(type).get(level) + " " + getString(R.string.tests_complete) + ", "
                + AdSettings.current.getTestScores().get(type).get(level) + " " + getString(R.string.tests_points));
        list.addView(header);

        // Levels are stored in upper case, so "b1" is matched as "B1"; ordering by _id makes the
        // row numbers follow the ids.
        Cursor cursor = db.query(table, null, "test_language_level = ?", new String[]{level.toUpperCase()}, null, null, "_id");
        // The level's highest id, or -1 when it has no tests, passed to every test screen as
        // testLastId.
        final int lastId = cursor.moveToLast() ? cursor.getInt(cursor.getColumnIndex("_id")) : -1;
        // moveToPosition fails past the last row and ends the loop; with three rows, positions 0
        // to 2 give "Test 1" to "Test 3".
        for (int number = 1; cursor.moveToPosition(number - 1); number++) {
            final int testId = cursor.getInt(cursor.getColumnIndex("_id"));
            View row = getLayoutInflater().inflate(R.layout.item_test, list, false);
            ((TextView) row.findViewById(R.id.test_title)).setText(getString(R.string.test_ui) + " " + number);
            // Only completed tests get a result, e.g. score 8 and progress 80 show "8", the points
            // label and "80%".
            if (cursor.getInt(cursor.getColumnIndex("test_is_complete")) == 1) {
                ((TextView) row.findViewById(R.id.test_result)).setText(cursor.getInt(cursor.getColumnIndex("test_score")) + " "
                        + getString(R.string.tests_points) + ", " + cursor.getInt(cursor.getColumnIndex("test_progress")) + "%");
            }
            if (cursor.getInt(cursor.getColumnIndex("test_is_unlocked")) != 1) {
                // A disabled view delivers no clicks, so a locked test can't be opened even though
                // the listener below is still set.
                row.setEnabled(false);
                row.setBackgroundResource(R.drawable.descripton_area_disable);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // testName is the string resource of the test type, not its text.
                    startActivity(new Intent(getActivity(), testScreen).putExtra("TABLE", table).putExtra("testName", testName)
                            .putExtra("testId", testId).putExtra("testLastId", lastId).putExtra("langLevel", level));
                }
            });
            list.addView(row);
        }
        // Closed here, before onResume closes the helper and its database.
        cursor.close();
    }
}
