package com.veltario.toefl.vocs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.words.WordDatabaseHelper;

import com.veltario.toefl.R;

import java.util.ArrayList;

/**
 * The user's own words ("my"): the list of VocsActivity on toefl_words_my.db and
 * toefl_words_progress_my.db, plus adding a word and deleting one with a swipe.
 */
public class MyVocsActivity extends VocsActivity {

    // the list the adapter shows now: wordIds, or the filtered ids
    private ArrayList<Integer> shownIds;

    final ItemTouchHelper.SimpleCallback deleteCallback =
            new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                @Override
                public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                    int position = holder.getAdapterPosition();
                    Integer id = shownIds.get(position);
                    adapter.deleteWord(id);
                    shownIds.remove(position);
                    wordIds.remove(id);
                    adapter.notifyItemRemoved(position);
                }
            };
    private final ItemTouchHelper deleteHelper = new ItemTouchHelper(deleteCallback);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        showFlashcardGuide(findViewById(R.id.add_word_button), "Vocs_add_new_word",
                Layout.Alignment.ALIGN_CENTER, RelativeLayout.ALIGN_PARENT_LEFT);
    }

    @Override
    protected void setLayout() {
        super.setLayout();
        ViewGroup root = findViewById(R.id.vocs_root);
        getLayoutInflater().inflate(R.layout.vocs_add_word, root, true);
    }

    /**
     * After a delete the ids no longer run 0..n-1, so they are read from the table. endIndex ends
     * as the largest id, so select all / cancel all cover every row.
     */
    @Override
    protected void loadIntList() {
        WordDatabaseHelper helper = new WordDatabaseHelper(this, dbName, dbVersion);
        Cursor cursor = helper.getReadableDatabase().query(tableName, new String[]{"_id"},
                null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            endIndex = cursor.getInt(0);
            wordIds.add(endIndex);
        }
        cursor.close();
        helper.close();
    }

    @Override
    protected void configureRecyclerView() {
        super.configureRecyclerView();
        // attaching the same helper to the same view again does nothing
        deleteHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void showWords(ArrayList<Integer> list) {
        shownIds = list;
        super.showWords(list);
    }

    /**
     * Adds the typed word as the next id of table_words_my, with a progress row of the same id that
     * keeps the table's defaults (learning, not yet repeated), so the new list takes it.
     */
    public void onClickAddWord(View view) {
        EditText wordText = findViewById(R.id.new_word);
        EditText meaningText = findViewById(R.id.new_word_meaning);
        String word = wordText.getText().toString().trim();
        if (word.isEmpty()) {
            return;
        }

        WordDatabaseHelper wordsHelper = new WordDatabaseHelper(this, dbName, dbVersion);
        SQLiteDatabase wordsDb = wordsHelper.getWritableDatabase();
        int id = (int) DatabaseUtils.longForQuery(wordsDb,
                "SELECT IFNULL(MAX(_id) + 1, 0) FROM " + tableName, null);
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("part_of_speech", "");
        cv.put("word", word);
        cv.put("meaning", meaningText.getText().toString().trim());
        cv.put("example_1", word); // the lessons show and fill in a word's example; the word itself is one
        wordsDb.insert(tableName, null, cv);
        wordsHelper.close();

        WordDatabaseHelper progressHelper = new WordDatabaseHelper(this, progressDbName, progressDbVersion);
        ContentValues progress = new ContentValues();
        progress.put("_id", id);
        progressHelper.getWritableDatabase().insert(progressTableName, null, progress);
        progressHelper.close();

        wordText.setText("");
        meaningText.setText("");
        endIndex = id;
        wordIds.add(id);
        showWords(wordIds);
    }
}
