/*
 * Shows a word-of-the-day card with day-by-day navigation and a list of vocabulary levels, each
 * with a selection switch, an open button, an info button and an animated progress bar. onStart
 * reloads AppSettings and AdSettings, resets the day timestamps to now, binds the word of the day
 * from a SQLite table and wires its arrows, then fills the level list and sets up the invite, rate
 * and premium panels. selectedDayMillis is shared by the arrow listeners, bindWordOfTheDay and the
 * word click, which hands it to WordOfTheDayActivity. Every view is looked up through
 * hostActivity, so this work needs the fragment attached and its view already in the activity's
 * hierarchy, which holds from onStart on.
 */
package com.veltario.toefl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.veltario.toefl.vocs.MyVocsActivity;
import com.veltario.toefl.vocs.VocsActivity;
import com.msquare.widget.mprogressbar.MProgressBar;

import me.grantland.widget.AutofitHelper;

import app.ads.ProgressAnimation;
import app.ads.Tooltip;

import app.persistence.AdSettings;
import app.persistence.AdsData;
import app.persistence.AppSettings;

import app.quiz.progress.ReviewPrompter;

import app.words.Word;
import app.words.WordDatabaseHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class SelectVocabularyFragment extends Fragment {
    /**
     * Set to the current time on each onStart.
     */
    long startTimeMillis;
    /**
     * Set in onAttach when the context is an Activity and cleared in onDetach; every view lookup,
     * database helper and cast to MainActivity goes through it.
     */
    private Activity hostActivity;
    /**
     * todayMillis is the upper bound for forward navigation, and selectedDayMillis is the moment
     * whose word is shown; onStart sets both to now, so navigation starts again from today on
     * every start.
     */
    private long todayMillis, selectedDayMillis;

    /**
     * Turns the map from queryWordOfTheDay into a word and a date on the card, building both table
     * names from the level, so "b1" reads table_words_b1 and table_words_progress_b1.
     */
    private void bindWordOfTheDay(HashMap<String, String> hashMap) {
        // An empty map (no row within half a day of the selected moment) makes parseInt throw
        // NumberFormatException. onStart catches that and hides the word-of-the-day block, and
        // the left button steps onto no such day.
        int wordIndex = Integer.parseInt(hashMap.get("wordIndex"));
        String langLevel = hashMap.get("langLevel");
        String wordsTable = "table_words_" + langLevel;
        String progressTable = "table_words_progress_" + langLevel;

        TextView date = hostActivity.findViewById(R.id.word_of_the_day_date);
        TextView word = hostActivity.findViewById(R.id.word_of_the_day_word);
        // Loads the word stored at wordIndex in the level's words table together with its progress
        // table; both database names come from WordDatabaseHelper and open at version 1.
        Word selectedWord = Word.loadWord(hostActivity, WordDatabaseHelper.wordsDatabaseName(""), 1, wordsTable, WordDatabaseHelper.progressDatabaseName(""), 1, progressTable, wordIndex);
        word.setText(selectedWord.getWord());
        DateFormat dateForm = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedDayMillis);
        // The label shows selectedDayMillis, not the row's stored day, so a row found up to half a
        // day away still carries the selected date.
        date.setText("" + dateForm.format(calendar.getTime()));

        Resources resources = getResources();
        // Caps the autofit size at the flashcard text size, so long words shrink to fit the card
        // instead of growing past that size.
        AutofitHelper.create(word).setMaxTextSize(resources.getDimension(R.dimen.textSize_word_flashcard));
    }

    /**
     * Wires the back and forward arrows around selectedDayMillis; onStart calls this only after
     * the first bind worked, so the arrows never start from a missing word.
     */
    private void setDayNavigationListeners() {
        ImageButton leftButton, rightButton;
        leftButton = hostActivity.findViewById(R.id.word_of_the_day_button_left);
        rightButton = hostActivity.findViewById(R.id.word_of_the_day_button_right);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 86400000 ms is one day. A step that would land before 1 ms or on a day without
                // a word is undone and hides the left button, so selectedDayMillis stays positive.
                selectedDayMillis -= 86400000L;
                HashMap<String, String> hashMap = queryWordOfTheDay(selectedDayMillis);
                // The query runs before the check, so a step onto a day with no row is detected,
                // undone and the arrow hidden without binding anything.
                if (selectedDayMillis < 1L || hashMap.isEmpty()) {
                    leftButton.setVisibility(View.INVISIBLE);
                    selectedDayMillis += 86400000L;
                } else {
                    leftButton.setVisibility(View.VISIBLE);
                    bindWordOfTheDay(hashMap);
                }
                // After a back step that held, selectedDayMillis is one day below todayMillis, so
                // the forward arrow comes back; an undone step that started at today leaves it as
                // it was.
                if (selectedDayMillis < todayMillis) {
                    rightButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Forward steps are bounded by todayMillis: from today minus one day a step lands at most
        // on today and binds, while the next step would pass todayMillis, so it is undone and the
        // arrow hidden.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDayMillis += 86400000L;
                if (selectedDayMillis > todayMillis) {
                    rightButton.setVisibility(View.INVISIBLE);
                    selectedDayMillis -= 86400000L;
                } else {
                    rightButton.setVisibility(View.VISIBLE);
                    HashMap<String, String> hashMap = queryWordOfTheDay(selectedDayMillis);
                    bindWordOfTheDay(hashMap);
                }
                // Any state reached by a forward step is above 1 ms, so the back arrow is shown
                // again after each forward click.
                if (selectedDayMillis > 1L) {
                    leftButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Builds a title-less dialog that shows only the watch-video text, hiding the other two text
     * views; the premium button closes it and calls MainActivity.onClickGoPremium, so the host
     * must be a MainActivity, and the second button only closes it.
     */
    private void showWatchVideoDialog(Context context) {
        final Dialog dialogLocal = new Dialog(context);
        dialogLocal.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLocal.setContentView(R.layout.dialog_oops_rewarded_needed);
        TextView oopsText = dialogLocal.findViewById(R.id.dialog_text_1);
        String watchVideoInfo = hostActivity.getResources().getString(R.string.info_about_watch_video);
        oopsText.setText(watchVideoInfo);
        TextView oopsText2 = dialogLocal.findViewById(R.id.dialog_text_2);
        oopsText2.setVisibility(View.GONE);
        TextView oopsText3 = dialogLocal.findViewById(R.id.dialog_text_3);
        oopsText3.setVisibility(View.GONE);
        Button alertButton = dialogLocal.findViewById(R.id.unlock_full_experience);
        alertButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogLocal.cancel();
                ((MainActivity) hostActivity).onClickGoPremium(v);
            }
        });

        Button seeRewarded = dialogLocal.findViewById(R.id.see_rewarded);
        seeRewarded.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogLocal.cancel();
            }
        });

        dialogLocal.show();
    }

    /**
     * Stores a level's new switch state unless that would turn off the last selected level.
     * swCount is taken before storing, so it includes the level being changed: with only "a1"
     * selected, switching it off gives swCount 1, switchPosition false and showTooltip true, so
     * the switch is re-checked, a warning tooltip appears and nothing is stored. With showTooltip
     * false the deselection is always stored, even for the last level.
     */
    private void applyVocSelection(Context context, String vocKey, ArrayList<String> vocs, boolean switchPosition, Switch vocSwitch, boolean showTooltip) {
        int swCount = 0;
        for (String voc : vocs) {
            if (AppSettings.settings.isVocabularySelected(context, voc)) {
                swCount++;
            }
        }
        if (swCount > 1 || switchPosition || !showTooltip) {
            AppSettings.settings.setLevelEnabled(hostActivity, vocKey, switchPosition);
        } else {
            vocSwitch.setChecked(true);
            // A tooltip that fails to build or show is only printed; the switch stays re-checked
            // and the stored selection is unchanged.
            try {
                new Tooltip(hostActivity, vocSwitch, hostActivity.getResources().getString(R.string.select_voc_warning), 0.0F, 1, 0).build().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the three counts as plain numbers and starts the bar animation from the same values.
     */
    private void setVocProgressTexts(MProgressBar vocProgressBar, TextView wordsTotal, TextView wordsMastered,
                                     TextView wordsLearned, int totalCount, int masteredCount,
                                     int learnedCount) {
        wordsTotal.setText("" + totalCount);
        wordsLearned.setText("" + learnedCount);
        wordsMastered.setText("" + masteredCount);
        animateVocProgress(vocProgressBar, totalCount, masteredCount, learnedCount);
    }

    /**
     * Opens toefl_word_of_the_day.db for each call and closes it before returning. The map holds
     * "wordIndex" from word_line and the lower-cased "langLevel" from language_level, or stays
     * empty when no row is in range.
     */
    private HashMap<String, String> queryWordOfTheDay(long currentDay) {
        WordDatabaseHelper helper = new WordDatabaseHelper(hostActivity, "toefl_word_of_the_day.db", 1);
        SQLiteDatabase db = helper.getReadableDatabase();
        HashMap<String, String> wordOfTheDayValues = new HashMap<String, String>();
        // half a day before and after the given moment
        String minusHalfDay = Long.toString(currentDay - 43200000L);
        // For currentDay 1000000000000 the bounds are 999956800000 and 1000043200000, and both
        // ends are inclusive, so a row exactly 12 hours away still matches.
        String plusHalfDay = Long.toString(currentDay + 43200000L);
        Cursor cursor = db.query("table_word_of_the_day",
                null,
                "day>= ? AND day<= ?",
                new String[]{minusHalfDay, plusHalfDay},
                null,
                null,
                null
        );
        // Only the first matching row is read; the query has no ordering, so which of several rows
        // in the window comes first is up to SQLite.
        if (cursor.moveToFirst()) {
            int columnIndexWord = cursor.getColumnIndex("word_line");
            int columnIndexLangLevel = cursor.getColumnIndex("language_level");
            wordOfTheDayValues.put("wordIndex", "" + cursor.getInt(columnIndexWord));
            wordOfTheDayValues.put("langLevel", "" + cursor.getString(columnIndexLangLevel).toLowerCase());
        }
        cursor.close();
        helper.close();
        return wordOfTheDayValues;
    }

    /**
     * Returns true only when the first row of table_user_data has 1 in the level's user-choice
     * column and AppSettings also reports access to that level. For "c1" it reads
     * lang_level_user_choice_c1, and a table with no rows gives false.
     */
    private boolean isVocUnlockedByUser(String vocabulary) {
        WordDatabaseHelper helper = new WordDatabaseHelper(hostActivity, "toefl_user_data.db", 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("table_user_data",
                null,
                null, null, null, null, null);
        if (cursor.moveToFirst()) {
            String word = "lang_level_user_choice_" + vocabulary;
            int columnIndexUserChoice = cursor.getColumnIndex(word);
            // The column is read as an int and compared as text, so only a stored value of exactly
            // 1 passes.
            String userChoice = "" + cursor.getInt(columnIndexUserChoice);
            if (userChoice.equals("1")) {
                if (AppSettings.settings.hasLevelAccess(hostActivity, vocabulary)) {
                    cursor.close();
                    helper.close();
                    return true;
                }
            }
        }
        cursor.close();
        helper.close();
        return false;
    }

    /**
     * Sets up all seven level rows in one pass: finds each row's views by composed id names, wires
     * the open button, the switch and the info button, runs the offline deselection, greys out
     * "my" when it is not owned, and then shows the counts. The counts come from
     * AdSettings.current, which onStart loads just before.
     */
    private void populateVocabularyList() {
        ArrayList<String> vocs = new ArrayList<String>(
                Arrays.asList("a1", "a2", "b1", "b2", "c1", "c2", "my")
        );
        // The three count maps must hold every key in vocs; a missing key would give null and fail
        // when it is unboxed for the progress texts.
        HashMap<String, Integer> wordsTotalMaps = new HashMap<String, Integer>();
        wordsTotalMaps.put("a1", AdSettings.current.getTotalA1());
        wordsTotalMaps.put("a2", AdSettings.current.getTotalA2());
        wordsTotalMaps.put("b1", AdSettings.current.getTotalB1());
        wordsTotalMaps.put("b2", AdSettings.current.getTotalB2());
        wordsTotalMaps.put("c1", AdSettings.current.getTotalC1());
        wordsTotalMaps.put("c2", AdSettings.current.getTotalC2());
        wordsTotalMaps.put("my", AdSettings.current.getTotalMy());

        HashMap<String, Integer> wordsMasteredMaps = new HashMap<String, Integer>();
        wordsMasteredMaps.put("a1", AdSettings.current.getMasteredA1());
        wordsMasteredMaps.put("a2", AdSettings.current.getMasteredA2());
        wordsMasteredMaps.put("b1", AdSettings.current.getMasteredB1());
        wordsMasteredMaps.put("b2", AdSettings.current.getMasteredB2());
        wordsMasteredMaps.put("c1", AdSettings.current.getMasteredC1());
        wordsMasteredMaps.put("c2", AdSettings.current.getMasteredC2());
        wordsMasteredMaps.put("my", AdSettings.current.getMasteredMy());

        HashMap<String, Integer> wordsLearnedMaps = new HashMap<String, Integer>();
        wordsLearnedMaps.put("c2", AdSettings.current.getLearnedC2());
        wordsLearnedMaps.put("c1", AdSettings.current.getLearnedC1());
        wordsLearnedMaps.put("b2", AdSettings.current.getLearnedB2());
        wordsLearnedMaps.put("b1", AdSettings.current.getLearnedB1());
        wordsLearnedMaps.put("a2", AdSettings.current.getLearnedA2());
        wordsLearnedMaps.put("a1", AdSettings.current.getLearnedA1());
        wordsLearnedMaps.put("my", AdSettings.current.getLearnedMy());

        boolean reviewPrompt = false; //to show prompt only once

        for (final String vocName : vocs) {
            // gets this vocabulary's views
            String idTotalWords = "total_words_calc_" + vocName;
            // Ids are resolved by name at run time, so for "b2" this looks up total_words_calc_b2;
            // every key in vocs needs all six id patterns present in the layout.
            final TextView totalWords = hostActivity.findViewById(hostActivity.getResources().getIdentifier(
                    idTotalWords, "id", hostActivity.getPackageName()));
            String idMasteredWords = "mastered_words_calc_" + vocName;
            TextView masteredWords = hostActivity.findViewById(hostActivity.getResources().getIdentifier(
                    idMasteredWords, "id", hostActivity.getPackageName()));
            String idLearnedWords = "learned_words_calc_" + vocName;
            TextView learnedWords = hostActivity.findViewById(hostActivity.getResources().getIdentifier(
                    idLearnedWords, "id", hostActivity.getPackageName()));
            String idProgressVoc = "voc_progress_" + vocName;
            final MProgressBar progressBar = hostActivity.findViewById(hostActivity.getResources().getIdentifier(
                    idProgressVoc, "id", hostActivity.getPackageName()));
            String idInfoButton = "info_button_select_voc_" + vocName;
            final Button infoButton = hostActivity.findViewById(hostActivity.getResources().getIdentifier(
                    idInfoButton, "id", hostActivity.getPackageName()));

            String idOpenVoc = "open_voc_" + vocName;
            Button openVoc = hostActivity.findViewById(hostActivity.getResources().getIdentifier(
                    idOpenVoc, "id", hostActivity.getPackageName()));
            // "my" opens MyVocsActivity and every other level opens VocsActivity, both given the
            // level name as "vocabularyName"; a locked "my" row later swaps this listener for the
            // update-access dialog.
            openVoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (!vocName.equals("my")) {
                        intent = new Intent(hostActivity, VocsActivity.class);
                    } else {
                        intent = new Intent(hostActivity, MyVocsActivity.class);
                    }
                    intent.putExtra("vocabularyName", vocName);
                    startActivity(intent);
                }
            });

            String idSwitch = "switch_voc_" + vocName;
            final Switch switchView = hostActivity.findViewById(hostActivity.getResources().getIdentifier(
                    idSwitch, "id", hostActivity.getPackageName()));

            // Uses the checked state the switch already has, before it is set from the stored
            // selection below, so the info button shows for a checked paid level (neither a1 nor
            // my) with neither level nor full access.
            if (switchView.isChecked() && !vocName.equals("a1") && !vocName.equals("my") && !AppSettings.settings.hasLevelAccess(hostActivity, vocName) && !AppSettings.settings.hasFullAccess(hostActivity)) {
                infoButton.setVisibility(View.VISIBLE);
            }

            //when offline after the first days, switch off vocabularies that are not unlocked
            if ((AppSettings.settings.getDaysInUse(hostActivity) > 2) && (AppSettings.settings.getLearnedWords().size() < 6)) {
                if (!((MainActivity) hostActivity).isNetworkAvailable()) { //if Offline
                    if (!vocName.equals("a1") && !vocName.equals("a2") && !vocName.equals("my")) {
                        if (!AppSettings.settings.hasLevelAccess(hostActivity, vocName) && !AppSettings.settings.hasFullAccess(hostActivity)) {
                            // Runs only after more than 2 days in use, with fewer than 6 learned
                            // words and no network, and only for levels other than a1, a2 and my
                            // that lack access; passing false for showTooltip stores the
                            // deselection even if it was the last selected level.
                            applyVocSelection(hostActivity, vocName, vocs, false, switchView, false);
                            reviewPrompt = true;
                        }
                    }
                }
            }
            // Read after the offline deselection, so a level switched off there shows unchecked;
            // the change listener of this pass is attached only below, so this setChecked does not
            // run it.
            boolean switchPosition = AppSettings.settings.isVocabularySelected(hostActivity, vocName);
            switchView.setChecked(switchPosition);

            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWatchVideoDialog(hostActivity);
                }
            });

            // Stores the choice through applyVocSelection first, which may revert it, then reacts
            // to access: online, a checked level other than a1 or my without access shows the info
            // button and the dialog, and unchecking hides the info button; offline, a2 is free as
            // well.
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    applyVocSelection(hostActivity, vocName, vocs, isChecked, switchView, true);
                    if (((MainActivity) hostActivity).isNetworkAvailable()) { //if internet is connected
                        if (isChecked && !vocName.equals("a1") && !vocName.equals("my") && !AppSettings.settings.hasLevelAccess(hostActivity, vocName) && !AppSettings.settings.hasFullAccess(hostActivity)) {
                            infoButton.setVisibility(View.VISIBLE);
                            showWatchVideoDialog(hostActivity);
                        } else if (!isChecked) {
                            infoButton.setVisibility(View.INVISIBLE);
                        }

                    } else { //if offline
                        if (isChecked && !vocName.equals("a1") && !vocName.equals("my") && !vocName.equals("a2") && !AppSettings.settings.hasFullAccess(hostActivity)) {
                            boolean unlockedByUser = isVocUnlockedByUser(vocName);
                            if (!unlockedByUser) {
                                // Offline, a locked level not unlocked by the user is refused from
                                // day 3 of use with a toast, the switch turned back off and the
                                // deselection stored; on days 1 and 2 it stays on and the dialog
                                // is shown instead.
                                if (AppSettings.settings.getDaysInUse(hostActivity) > 2) {
                                    Toast.makeText(hostActivity,
                                            "" + hostActivity.getResources().getString(R.string.message_pay_attention),
                                            Toast.LENGTH_SHORT).show();
                                    switchView.setChecked(false);
                                    // A switch does not call its listener from inside it, so the deselection is stored here.
                                    applyVocSelection(hostActivity, vocName, vocs, false, switchView, true);
                                } else {
                                    infoButton.setVisibility(View.VISIBLE);
                                    showWatchVideoDialog(hostActivity);
                                }
                            }
                        }
                    }
                    // The review prompter is checked after every switch change, whichever branch
                    // ran.
                    ReviewPrompter.getInstance(hostActivity).check();
                    ReviewPrompter.getInstance(hostActivity);
                }
            });

            // The "my" row is greyed out only when MainActivity reports neither levelMy nor
            // isPremium; its colours change, the switch is disabled and unchecked, and the open
            // button turns into a "get it" button for the update-access dialog.
            if (vocName.equals("my")) {
                if (!((MainActivity) hostActivity).levelMy) {
                    if (!((MainActivity) hostActivity).isPremium) {
                        LinearLayout myVocLayout = hostActivity.findViewById(R.id.my_voc_background);
                        myVocLayout.setBackground(hostActivity.getResources().getDrawable(R.drawable.widget_select_voc_disable));
                        TextView myVocText = hostActivity.findViewById(R.id.my_voc_text);
                        myVocText.setTextColor(hostActivity.getResources().getColor(R.color.textColorLIGHT));
                        totalWords.setTextColor(hostActivity.getResources().getColor(R.color.textColorLIGHT));
                        TextView myVocTotalText = hostActivity.findViewById(R.id.my_voc_total_words_text);
                        myVocTotalText.setTextColor(hostActivity.getResources().getColor(R.color.textColorLIGHT));
                        progressBar.setBackgroundColor(hostActivity.getResources().getColor(R.color.textColorLIGHT));
                        ImageView arrowImage = hostActivity.findViewById(R.id.my_voc_image);
                        int color = ContextCompat.getColor(hostActivity, R.color.textColorLIGHT);
                        // DST_IN keeps the arrow's pixels and scales their alpha by the colour's
                        // alpha.
                        arrowImage.setColorFilter(color, PorterDuff.Mode.DST_IN);
                        learnedWords.setTextColor(hostActivity.getResources().getColor(R.color.textColorLIGHT));
                        masteredWords.setTextColor(hostActivity.getResources().getColor(R.color.textColorLIGHT));
                        TextView myVocMasteredText = hostActivity.findViewById(R.id.my_voc_mastered_text);
                        myVocMasteredText.setTextColor(hostActivity.getResources().getColor(R.color.textColorLIGHT));
                        TextView myVocLearnedText = hostActivity.findViewById(R.id.my_voc_learned_text);
                        myVocLearnedText.setTextColor(hostActivity.getResources().getColor(R.color.textColorLIGHT));

                        switchView.setEnabled(false);
                        // The change listener is already attached, so if the switch was on, this
                        // uncheck passes through applyVocSelection like a user tap.
                        switchView.setChecked(false);
                        openVoc.setBackground(hostActivity.getResources().getDrawable(R.drawable.button_select_voc_disable));
                        openVoc.setText(hostActivity.getResources().getString(R.string.get_it));

                        openVoc.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showUpdateAccessDialog(hostActivity);
                            }
                        });
                    }
                }
            }

            // Counts are shown for every row, including a greyed-out "my" row.
            int total = wordsTotalMaps.get(vocName);
            int mastered = wordsMasteredMaps.get(vocName);
            int learned = wordsLearnedMaps.get(vocName);
            setVocProgressTexts(progressBar, totalWords, masteredWords, learnedWords, total, mastered, learned);
        }

        // Set only by the offline deselection, so the prompter is checked once after the loop
        // however many levels were switched off.
        if (reviewPrompt) {
            ReviewPrompter.getInstance(hostActivity).check();
            ReviewPrompter.getInstance(hostActivity);
        }
    }

    /**
     * Shows the update-access dialog whose only button closes it and calls
     * MainActivity.onClickGoPremium.
     */
    private void showUpdateAccessDialog(Context context) {
        final Dialog dialogLocal = new Dialog(context);
        dialogLocal.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLocal.setContentView(R.layout.dialog_oops_update_access);
        Button alertButton = dialogLocal.findViewById(R.id.unlock_full_experience);
        alertButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogLocal.cancel();
                ((MainActivity) hostActivity).onClickGoPremium(v);
            }
        });
        dialogLocal.show();
    }

    /**
     * Premium users lose the whole premium panel; for others only the button row inside it is made
     * visible.
     */
    private void updatePremiumLayout() {
        RelativeLayout premiumLayout = hostActivity.findViewById(R.id.premium_layout);
        if (((MainActivity) hostActivity).isPremium) {
            premiumLayout.setVisibility(View.GONE);
        } else {
            LinearLayout buttonLayout = hostActivity.findViewById(R.id.premium_button_layout);
            buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showRandomInviteImages() {
        ImageView invite_1, invite_2, invite_3;
        invite_1 = hostActivity.findViewById(R.id.invite_1);
        invite_2 = hostActivity.findViewById(R.id.invite_2);
        invite_3 = hostActivity.findViewById(R.id.invite_3);
        // Nine images, indexed 0 to 8 by the random picks below.
        int[] drawableArray = {
                R.drawable.ic_invite_1, R.drawable.ic_invite_2, R.drawable.ic_invite_3,
                R.drawable.ic_invite_4, R.drawable.ic_invite_5, R.drawable.ic_invite_6,
                R.drawable.ic_invite_7, R.drawable.ic_invite_8, R.drawable.ic_invite_9
        };

        int min = 0;
        int max = 8;
        int diff = max - min;
        int[] randomNumbers = new int[3];
        // pick three different images
        while (true) {
            // Math.random() of 0.5 gives (int)(0.5 * 9) = 4, which picks ic_invite_5. All three
            // draws are distinct with probability 504/729, about 0.69, so the loop usually ends
            // after one or two rounds.
            randomNumbers[0] = (int) ((Math.random() * (diff + 1)) + min);
            randomNumbers[1] = (int) ((Math.random() * (diff + 1)) + min);
            randomNumbers[2] = (int) ((Math.random() * (diff + 1)) + min);
            if ((randomNumbers[0] != randomNumbers[1]) &&
                    (randomNumbers[0] != randomNumbers[2]) &&
                    (randomNumbers[1] != randomNumbers[2])) {
                break;
            }
        }
        invite_1.setImageResource(drawableArray[randomNumbers[0]]);
        invite_2.setImageResource(drawableArray[randomNumbers[1]]);
        invite_3.setImageResource(drawableArray[randomNumbers[2]]);
    }

    /**
     * Turns counts into whole percentages of the total with integer division: total 250, mastered
     * 40 and learned 95 give 16 and 38. A total of 0 is replaced by 1 so the division cannot fail,
     * and the results are then 0 when the counts are 0.
     */
    private void animateVocProgress(MProgressBar vocProgressBar, int total, int mastered,
                                    int learned) {
        int maxProgress = total == 0 ? 1 : total;
        int masteredPercent = (mastered * 100) / maxProgress;
        int learnedPercent = (learned * 100) / maxProgress;
        // Passes 0 and both percentages to ProgressAnimation, which runs on the bar for 1000 ms on
        // each call, so every onStart replays it from the start.
        Animation animation = new ProgressAnimation(vocProgressBar, 0, masteredPercent, learnedPercent);
        animation.setDuration(1000);
        vocProgressBar.startAnimation(animation);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; every later lookup depends on it.
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_vocabulary, container, false);
        TextView wordOfTheDayWord = view.findViewById(R.id.word_of_the_day_word);
        // The listener reads selectedDayMillis at click time, so WordOfTheDayActivity receives the
        // day the arrows have reached, passed as "CurrentDay".
        wordOfTheDayWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hostActivity, WordOfTheDayActivity.class);
                intent.putExtra("CurrentDay", selectedDayMillis);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
    }

    /**
     * Runs the whole setup again on every start, so the word of the day returns to today,
     * listeners are attached again, images are picked again and the rate panel decision is made
     * again.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Both settings stores are loaded before anything below reads them.
        AppSettings.load(hostActivity);
        AdSettings.loadData(hostActivity);
        startTimeMillis = Calendar.getInstance().getTimeInMillis();
        selectedDayMillis = Calendar.getInstance().getTimeInMillis();
        // Read last, so todayMillis is never below selectedDayMillis, and the first forward step
        // from today is always undone.
        todayMillis = Calendar.getInstance().getTimeInMillis();

        RelativeLayout wordOfTheDayLayout = hostActivity.findViewById(R.id.word_of_the_day_layout);
        if (AppSettings.settings.isWordOfTheDay()) {
            // Any failure here, including the parse error from an empty map or a database error,
            // hides the card, and the arrow listeners are then never attached.
            try {
                HashMap<String, String> hashMap = queryWordOfTheDay(selectedDayMillis);
                bindWordOfTheDay(hashMap);
                setDayNavigationListeners();
            } catch (Exception e) {
                e.printStackTrace();
                wordOfTheDayLayout.setVisibility(View.GONE);
            }
        } else {
            wordOfTheDayLayout.setVisibility(View.GONE);
        }
        populateVocabularyList();
        showRandomInviteImages();
        hideRateAppLayout();
        updatePremiumLayout();
    }

    /**
     * randomInt runs from 0 to 7. The panel and its spacer are hidden when the remote scale equals
     * 5.0 exactly, or when the app is rated and randomInt is not 7, so a rated user still sees the
     * panel on about one start in eight: a value of 7.3 gives 7 and keeps it visible.
     */
    private void hideRateAppLayout() {
        double randomValue = Math.random() * 8;
        int randomInt = (int) randomValue;
        if (AdsData.remoteSettings.getScale() == 5.0f || (AppSettings.settings.isRated() && randomInt != 7)) {
            LinearLayout rateAppLayout = hostActivity.findViewById(R.id.rate_app_layout);
            rateAppLayout.setVisibility(View.GONE);
            Space rateAppSpace = hostActivity.findViewById(R.id.rate_app_space);
            rateAppSpace.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.word_of_the_day_layout);
        view.findViewById(R.id.fl_adplaceholder_select_voc_fragment);
        view.findViewById(R.id.word_of_the_day_word);
        view.findViewById(R.id.word_of_the_day_button_left);
        view.findViewById(R.id.word_of_the_day_date);
        view.findViewById(R.id.word_of_the_day_button_right);
    }
}
