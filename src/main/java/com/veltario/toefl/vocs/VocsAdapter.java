/*
 * Binds each word id in the list it is given to a card. On every bind it loads the full word from
 * the words and progress databases and shows the word, part of speech, meaning and a mastered
 * badge. Tapping the card opens a detail dialog, and tapping the word toggles its learning state
 * in the progress table. The sound button plays a bundled recording through the shared SoundPool
 * or speaks the word. The activity builds a new adapter for each redraw and passes in the database
 * names and premium flag it resolved.
 */
package com.veltario.toefl.vocs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.media.SoundPool;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.persistence.AppSettings;
import app.quiz.progress.SessionTracker;
import app.words.Word;
import app.words.WordDatabaseHelper;

import notifications.NotificationScheduler;

import com.veltario.toefl.PremiumActivity;
import com.veltario.toefl.R;

import dialogs.WordDetailDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Extends the raw adapter type, so onBindViewHolder casts each holder to WordViewHolder.
 */
public class VocsAdapter extends RecyclerView.Adapter {
    /**
     * The activity's list is kept as is, not copied; a background filter may still be appending to
     * it.
     */
    private ArrayList<Integer> wordIds;
    private String vocabularyName, dbName, tableName, progressDbName, progressTableName;
    /**
     * Id of the last sample loaded. Only one is kept, because loadSound unloads it before loading
     * the next.
     */
    private int soundId = 0;
    private SoundPool soundPool;
    private Activity activity;
    private int dbVersion;
    private int progressDbVersion;
    private boolean isPremium;

    VocsAdapter(Activity activity, ArrayList<Integer> wordIds,
                String vocabularyName, String dbName, int dbVersion,
                String tableName, String progressDbName, int progressDbVersion,
                String progressTableName, boolean isPremium, SoundPool soundPool) {
        this.activity = activity;
        this.wordIds = wordIds;

        this.vocabularyName = vocabularyName;
        this.dbName = dbName;
        this.dbVersion = dbVersion;
        this.tableName = tableName;
        this.progressDbName = progressDbName;
        this.progressDbVersion = progressDbVersion;
        this.progressTableName = progressTableName;

        this.isPremium = isPremium;
        this.soundPool = soundPool;
    }

    /**
     * For a word with a real audio id, it plays the most recently loaded sample at full volume on
     * both channels, with priority 1, no loop and normal rate. For other ids it falls back to
     * English text-to-speech of the word text.
     */
    private void playSoundOrSpeak(Word word) {
        // Звук, либо текст в речь
        if (word.getAudioResId() != 1234 && word.getAudioResId() != -1 && word.getAudioResId() != 0) {
            soundPool.play(soundId, 1, 1, 1, 0, 1f);
        } else {
            NotificationScheduler.getInstance().setLocale(Locale.ENGLISH).say(word.getWord());
        }
    }

    /**
     * Offers an upgrade; its button closes the dialog and opens the premium screen.
     */
    private void showPremiumDialog() {
        Dialog dialogPremium = new Dialog(activity);
        dialogPremium.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPremium.setContentView(R.layout.dialog_oops_update_access);

        Button upgradeButton = dialogPremium.findViewById(R.id.unlock_full_experience);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPremium.cancel();
                onClickGoPremium(view);
            }
        });
        dialogPremium.show();
    }

    /**
     * Loading is asynchronous. For an audio id it starts the load and plays from the completion
     * listener; for an id with no recording it speaks at once. Any exception is printed and
     * nothing plays.
     */
    private void loadSound(Context context, int resId, Word word) {
        try {
            if (this.soundPool != null){
                // Frees the previous sample so only the current word's recording stays loaded.
                this.soundPool.unload(soundId);
            }

            // Ids 1234, -1 and 0 count as having no recording, so nothing is loaded and the word
            // is spoken at once.
            if (resId != 1234 && resId != -1 && resId != 0) {
                soundId = this.soundPool.load(context, resId, 1);
            } else {
                playSoundOrSpeak(word);
            }
            // Set again on each call, replacing the previous listener, so a completed load plays
            // the word from this call.
            this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    playSoundOrSpeak(word);
                }
            });
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public VocsAdapter.WordViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view, viewGroup, false);
        WordViewHolder wordViewHolder = new WordViewHolder(view);
        return wordViewHolder;
    }

    /**
     * Always works on the personal list, whatever level this adapter shows. It deletes the
     * progress row and then the word row with that _id from the "my" databases, then flushes the
     * session tracker.
     */
    public void deleteWord(int wordId) {
        WordDatabaseHelper myProgressDb;
        myProgressDb = new WordDatabaseHelper(this.activity, WordDatabaseHelper.progressDatabaseName("_my"), 1);
        SQLiteDatabase progressDatabase = myProgressDb.getWritableDatabase();
        progressDatabase.delete("table_words_progress_my", "_id = ?",
                new String[]{Integer.toString(wordId)});
        myProgressDb.close();

        myProgressDb = new WordDatabaseHelper(activity, WordDatabaseHelper.wordsDatabaseName("_my"), 1);
        SQLiteDatabase wordsDatabase = myProgressDb.getWritableDatabase();
        wordsDatabase.delete("table_words_my", "_id = ?",
                new String[]{Integer.toString(wordId)});
        myProgressDb.close();

        SessionTracker tracker = SessionTracker.getInstance(activity);
        tracker.flush();
        tracker = SessionTracker.getInstance(activity);
    }


    @Override
    public int getItemCount() {
        // Reads the shared list's current size, which includes ids a running filter has added so
        // far.
        return wordIds.size();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView r) {
        super.onAttachedToRecyclerView(r);
    }


    /**
     * The word is re-read from the databases on each bind, so values saved by a click appear after
     * the next bind. Any exception while loading or binding hides the card instead of breaking the
     * list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) throws Resources.NotFoundException {
        WordViewHolder wordViewHolder = (WordViewHolder) holder;

        try {
            // A recycled card may have been hidden by an earlier failed bind.
            wordViewHolder.cardView.setVisibility(View.VISIBLE);
            Word word = Word.loadWord(activity, dbName, dbVersion, tableName,
                    progressDbName, progressDbVersion, progressTableName,
                    wordIds.get(wordViewHolder.getAdapterPosition()));

            // делаем клик, чтобы просто детальнее посмотреть информацию.
            wordViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Personal words, and users without premium, get the dialog without a view.
                    // Premium users on a built-in level also pass the card's meaning view.
                    if (vocabularyName.equals("my") || !(AppSettings.settings.isPremium(activity))) {
                        new WordDetailDialog(activity, word, null);
                    } else {
                        new WordDetailDialog(activity, word, wordViewHolder.meaningText);
                    }
                }
            });

            wordViewHolder.wordCheckBox.setText(word.getWord());

            try {
                wordViewHolder.partOfSpeechText.setText(word.getPartOfSpeech());
            } catch (Exception e) {
                e.printStackTrace();
                wordViewHolder.partOfSpeechText.setText("");
            }

            // показываем, как выучено слово
            if (word.getRepeatCalc() > 10) {
                wordViewHolder.masteredBadge.setVisibility(View.VISIBLE);
            } else {
                wordViewHolder.masteredBadge.setVisibility(View.INVISIBLE);
            }

            wordViewHolder.wordCheckBox.setChecked(word.isLearning());
            // A CheckedTextView does not toggle itself on click, so this handler flips it and
            // saves the new state.
            wordViewHolder.wordCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Check and update premium-related functionality if needed
                    if (!vocabularyName.equals("a1") && !vocabularyName.equals("my") && !isPremium
                            && !AppSettings.settings.hasLevelAccess(activity, vocabularyName) && !wordViewHolder.wordCheckBox.isChecked()) {
                        showPremiumDialog();
                    }

                    // Toggle the checkbox
                    wordViewHolder.wordCheckBox.setChecked(!wordViewHolder.wordCheckBox.isChecked());
                    word.saveLearning(activity, word.getId(), wordViewHolder.wordCheckBox.isChecked(),
                            progressDbName, progressDbVersion, progressTableName);

                    // Update mastered badge and reset repeat calculation
                    if (word.getRepeatCalc() > 9) {
                        wordViewHolder.masteredBadge.setVisibility(View.INVISIBLE);
                        word.saveRepeatCalc(activity, word.getId(), 1, progressDbName,
                                progressDbVersion, progressTableName);
                        Calendar calendar = Calendar.getInstance();
                        // add new review date
                        calendar.add(Calendar.HOUR, 1);
                        word.saveNextRepeatDate(activity, word.getId(), calendar.getTimeInMillis(),
                                progressDbName, progressDbVersion, progressTableName);
                    }
                }
            });

            // Personal words always show their stored meaning. Built-in words show
            // getLastTranslation for premium users and the meaning otherwise, with premium read
            // fresh from settings rather than from the isPremium field.
            if (word.getLevel().equals("my")) {
                wordViewHolder.meaningText.setText(word.getMeaning());
            } else if (AppSettings.settings.isPremium(activity)) {
                wordViewHolder.meaningText.setText(word.getLastTranslation());
            } else {
                wordViewHolder.meaningText.setText(word.getMeaning());
            }

            // Kept on the holder so a click loads the sound of the word bound to this card at that
            // time.
            wordViewHolder.soundResId = word.getAudioResId();
            wordViewHolder.playSoundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSound(wordViewHolder.itemView.getContext(), wordViewHolder.soundResId, word);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            wordViewHolder.cardView.setVisibility(View.GONE);
        }
    }

    // premium methods are below!
    public void onClickGoPremium(View view) {
        Intent intent;
        intent = new Intent(activity, PremiumActivity.class);
        intent.putExtra("isPromo", false);
        activity.startActivity(intent);
    }

    /**
     * Looks up the card's child views once when the holder is created, so every bind reuses them.
     */
    public static class WordViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView partOfSpeechText, masteredBadge, meaningText;
        CheckedTextView wordCheckBox;
        ImageButton playSoundButton;

        int soundResId;
        LinearLayout adContainer;
        FrameLayout adPlaceholder;

        WordViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv);
            partOfSpeechText = itemView.findViewById(R.id.part_of_speech);
            masteredBadge = itemView.findViewById(R.id.mastered);
            wordCheckBox = itemView.findViewById(R.id.checkedTextView);
            meaningText = itemView.findViewById(R.id.meaning);
            playSoundButton = itemView.findViewById(R.id.play_sound_button);
            adContainer = itemView.findViewById(R.id.facebook_native_listview);
            adPlaceholder = itemView.findViewById(R.id.fl_adplaceholder_voc_list_view);
        }
    }


}
