package com.veltario.toefl;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.veltario.toefl.tests.TestContextActivity;
import com.veltario.toefl.tests.TestMeaningActivity;

import app.persistence.AppSettings;
import app.words.WordDatabaseHelper;

/** Tests page: for each selected level a button for its meaning test and one for its context test. */
public class TestsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tests, container, false);
        LinearLayout list = root.findViewById(R.id.tests_list);
        WordDatabaseHelper helper = new WordDatabaseHelper(getActivity(), "toefl_tests.db", 1);
        SQLiteDatabase db = helper.getReadableDatabase();
        for (String level : new String[]{"a1", "a2", "b1", "b2", "c1", "c2"}) {
            if (AppSettings.settings.isVocabularySelected(getActivity(), level)) {
                addTestButton(list, db, level, "table_tests_meaning", R.string.test_meaning_ui, TestMeaningActivity.class);
                addTestButton(list, db, level, "table_tests_context", R.string.test_context, TestContextActivity.class);
            }
        }
        helper.close();
        if (list.getChildCount() > 0) {
            ((MainActivity) getActivity()).showAppGuide(list.getChildAt(0), "Test_fragment_open_test", Layout.Alignment.ALIGN_NORMAL);
        }
        return root;
    }

    /** Opens the level's first test not completed (its last test once all are). */
    private void addTestButton(LinearLayout list, SQLiteDatabase db, final String level, final String table,
                               final int testName, final Class<?> testScreen) {
        Cursor cursor = db.rawQuery("SELECT MIN(CASE WHEN test_is_complete = 0 THEN _id END), MAX(_id) FROM "
                + table + " WHERE test_language_level = ?", new String[]{level.toUpperCase()});
        cursor.moveToFirst();
        if (cursor.isNull(1)) {
            cursor.close();
            return;
        }
        final int lastId = cursor.getInt(1);
        final int testId = cursor.isNull(0) ? lastId : cursor.getInt(0);
        cursor.close();
        Button button = new Button(getActivity());
        button.setText(level.toUpperCase() + "  " + getString(testName));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), testScreen).putExtra("TABLE", table).putExtra("testName", testName)
                        .putExtra("testId", testId).putExtra("testLastId", lastId).putExtra("langLevel", level));
            }
        });
        list.addView(button);
    }
}
