/*
 * Shows one stored word per day. The day's row in a word-of-the-day database gives a word index
 * and language level, and showWord loads that word into the date, word, transcription, meaning and
 * example views, wiring a learning switch and a share button to it. onCreate creates the views,
 * sound pool, speech helper and ad controller before the first showWord, because showWord and its
 * helpers use all of them. The left and right buttons move currentDay one day at a time, no later
 * than the launch time and no earlier than the epoch, and redisplay. Back and the toolbar home
 * button go through the ad controller, and onLessonReady then runs the default back handling.
 */
package com.veltario.toefl;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ads.MeaningCardHelper;
import app.ads.NativeAdBinder;
import app.ads.VibrationHelper;

import ads.AdHelper;
import ads.AdListener;
import ads.LessonStarter;
import ads.NoAdsHelper;

import app.persistence.AdsData;
import app.persistence.AppSettings;

import app.words.Word;
import app.words.WordDatabaseHelper;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import notifications.NotificationScheduler;

/**
 * The activity is its own AdListener, so the ad controller created in createAdController reports
 * back through onLessonReady.
 */
public class WordOfTheDayActivity extends AppCompatActivity implements AdListener {

    private final String logTag = WordOfTheDayActivity.class.getSimpleName();

    long startTime;

    /**
     * Set once in onCreate to a value from 0 to 99.
     */
    private int randomSeed;
    /**
     * Either an AdHelper or a NoAdsHelper. Both are LessonStarters, so navigateBack never has to
     * check which one it holds.
     */
    protected LessonStarter adController;
    private TextView dateView, wordView, partOfSpeechView, meaningView, exampleView, transcriptionView;
    private ImageView editButton;
    private LinearLayout meaningLayout;
    private MeaningCardHelper meaningCardHelper;
    /**
     * The word last passed through showWord. The sound button reads it, so it has to follow the
     * day shown.
     */
    private Word currentWord;
    private Context appContext;
    // sounds:
    private SoundPool soundPool;
    /**
     * soundId is the pool id of the loaded word sound and stays 0 until a load succeeds. streamId
     * holds the stream returned by the last play.
     */
    private int soundId = 0, streamId;


    // time
    private long today; // in Millis
    /**
     * The time of the day being shown. It starts from the "CurrentDay" intent extra or from today
     * and moves in steps of 86400000 ms, which is one day.
     */
    private long currentDay; // in Millis


    //-------------------------------------------------------------------------
    // AdMob
    //-------------------------------------------------------------------------
    private LessonStarter createAdController() {
        // Any one of the premium, ads-removed or remote-disabled checks in shouldShowAds selects
        // the no-ads controller.
        if (shouldShowAds()) {
            return new AdHelper(this, this, "ca-app-pub-0000000000000000/1111111111");
        } else {
            return new NoAdsHelper(this);
        }
    }


    /**
     * Looks up the word stored for the day containing the given time and returns its "wordIndex"
     * and lowercased "langLevel"; with no row for the day, word 0 of b2, the word the notification
     * gives such a day.
     */
    private HashMap<String, String> loadWordOfTheDay(long currentDayInMillis) {
        // A fresh helper is opened for each lookup and closed before returning, so nothing stays
        // open between day changes.
        WordDatabaseHelper wordOfTheDayDatabaseHelper = new WordDatabaseHelper(this, "toefl_word_of_the_day.db", 1);
        SQLiteDatabase db = wordOfTheDayDatabaseHelper.getReadableDatabase();
        HashMap<String, String> wordOfTheDayHashMap = new HashMap<>();

        // get the word stored within half a day of the given time
        Cursor c = db.query(
                "table_word_of_the_day",
                null,
                "day>= ? AND day<= ?",
                new String[]{Long.toString(currentDayInMillis - 12 * 60 * 60 * 1000L), Long.toString(currentDayInMillis + 12 * 60 * 60 * 1000L)},
                null,
                null,
                null);

        // read the first matching row
        if (c.moveToFirst()) {
            int wordIndexColumn = c.getColumnIndex("word_line");
            int langLevelColumn = c.getColumnIndex("language_level");
            int wordIndex = c.getInt(wordIndexColumn);
            String langLevel = c.getString(langLevelColumn);
            wordOfTheDayHashMap.put("wordIndex", "" + wordIndex); // integer
            // The level is lowercased because showWord appends it straight into the table names.
            wordOfTheDayHashMap.put("langLevel", "" + langLevel.toLowerCase());  // String
        } else {
            wordOfTheDayHashMap.put("wordIndex", "0");
            wordOfTheDayHashMap.put("langLevel", "b2");
        }

        // close the DB session
        c.close();
        wordOfTheDayDatabaseHelper.close();
        return wordOfTheDayHashMap;
    }

    /**
     * Returns true only when the user is neither premium nor has ads removed, and the remote ad
     * settings are enabled.
     */
    private boolean shouldShowAds() {
        // check if user went to premium
        if (AppSettings.settings.isPremium(this)) {
            return false;
        }
        // check if user already bought it
        if (AppSettings.settings.isAdsRemoved(this)) {
            return false;
        }
        if (!AdsData.remoteSettings.isEnabled()) {
            return false;
        }
        return true;
    }

    private void playWordSound(Word word) {
        // With any id other than 1234 the sound already loaded into the pool is played. With 1234
        // the word text is spoken through NotificationScheduler in English instead.
        if (word.getAudioResId() != 1234) {
            // audio:
            AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Plays at the device's current media volume as a fraction of the maximum, so 5 of 15
            // gives 0.333 on both channels.
            float volume = actualVolume / maxVolume;

            // args: soundID, leftVolume, rightVolume, priority, loop (0-no loop, -1-loop forever), rate (0.5 - half speed to 2 - double speed)
            streamId = soundPool.play(
                    soundId,
                    volume, volume,
                    1,
                    0,
                    1.0f);
        } else {
            // so we have text, then we will speak it
            try {
                // onCreate must call NotificationScheduler.init first. Exceptions from the speech
                // call are only printed, so a failure leaves the button silent.
                NotificationScheduler.getInstance()
                        .setLocale(Locale.ENGLISH)
                        .say(word.getWord());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Load native ad.
     */
    private void loadNativeAdIfAllowed() {
        // don't show ads if user got a premium accounts or bought an adds off
        if (AppSettings.settings.isPremium(this)) {
            return;
        }
        if (AppSettings.settings.isAdsRemoved(this)) {
            return;
        }
        if (!AdsData.remoteSettings.isEnabled()) {
            return;
        }
        try {
            loadNativeAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playAnimation(View view, int duration) {
        // The same animation resource is used for the meaning card and the example block. Only the
        // duration changes.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.boolb_anim_01);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(duration);
        view.startAnimation(anim);
    }

    private void setupGoPremium() {
        LinearLayout buttonGoPremium = (LinearLayout) findViewById(R.id.word_of_the_day_go_premium);
        // Premium users lose the button and get no native ad attempt. Everyone else gets the click
        // handler and an ad attempt gated by the remaining checks.
        if (AppSettings.settings.isPremium(this)) {
            buttonGoPremium.setVisibility(View.GONE);
        } else {
            buttonGoPremium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickGoPremium(v);
                }
            });
            loadNativeAdIfAllowed();
        }
    }

    private void setupShareButton(Word word) {
        Button shareButton = (Button) findViewById(R.id.social_share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pickRandomExample is called on each press, so repeated shares can carry
                // different examples.
                shareWord(
                        word.getPartOfSpeech(),
                        word.getWord(),
                        word.getMeaning(),
                        word.pickRandomExample());
            }
        });
    }

    private void setupProgressSwitch(Word word) {
        CheckedTextView switchView = (CheckedTextView) findViewById(R.id.switch1);
        // The switch starts from the word's saved learning state. Each tap flips it and writes the
        // new value to the progress table for the word's level.
        switchView.setChecked(word.isLearning());

        String dbName = WordDatabaseHelper.progressDatabaseName("");
        String tableName = "table_words_progress_" + word.getLevel().toLowerCase();

        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current checked state decides the new value. The switch, the Word object and
                // the database are all set to its opposite.
                if (switchView.isChecked()) {
                    word.setLearning(false);
                    word.saveLearning(appContext, word.getId(), false, dbName, 1, tableName);
                    switchView.setChecked(false);
                } else {
                    word.setLearning(true);
                    word.saveLearning(appContext, word.getId(), true, dbName, 1, tableName);
                    switchView.setChecked(true);
                }
            }
        });
    }

    /** Takes a map from loadWordOfTheDay, which always holds both keys. */
    private void showWord(HashMap<String, String> wordOfTheDay, boolean animate) {
        // Throws NumberFormatException if the stored index is not a number. The default map uses
        // "0".
        int wordIndex = Integer.parseInt(wordOfTheDay.get("wordIndex"));
        String wordsTableName = "table_words_" + wordOfTheDay.get("langLevel");
        String progressTableName = "table_words_progress_" + wordOfTheDay.get("langLevel");
        Word word;
        String transcription;

        String example = "";

        // Loads the word from the level's words table together with its learning state from the
        // matching progress table.
        word = Word.loadWord(
                this,
                WordDatabaseHelper.wordsDatabaseName(""),
                1,
                wordsTableName,
                WordDatabaseHelper.progressDatabaseName(""),
                1, progressTableName,
                wordIndex
        );

        // The switch and share listeners capture this word object. They are replaced on every day
        // change, so a click acts on the word shown.
        setupProgressSwitch(word);
        setupShareButton(word);


        // Date
        final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        // Formats currentDay, the day navigated to, not the current time, in the device locale's
        // long date style.
        calendar.setTimeInMillis(currentDay);
        dateView.setText("" + dateFormat.format(calendar.getTime()));

        // Part of a speech
        partOfSpeechView.setText(word.getPartOfSpeech());

        // Word
        wordView.setText(word.getWord());
        // Registering the view routes a long press to onCreateContextMenu, which copies its text.
        registerForContextMenu(wordView);

        // get transcription
        // if print transcription or not (missing in the database?)
        transcription = word.loadTranscription(this, word.getId(), word.getLevel().toLowerCase());
        wordView.setOnLongClickListener(null);
        // A missing or empty transcription leaves the view empty.
        transcriptionView.setText("");
        if (transcription != null) {
            if (!transcription.equals("")) {
                transcriptionView.setText("" + transcription);
            }
        }

        // sounds:
        loadWord(word);

        // Meaning
        registerForContextMenu(meaningView);
        meaningCardHelper.bind(editButton, word);
        meaningCardHelper.setMultipleTranslations(word.hasMultipleTranslations());

        // The card is reset before the new word and meaning are set, then shown.
        meaningCardHelper.reset();
        meaningCardHelper.setWord(word.getWord());
        meaningCardHelper.setMeaning(word.getMeaning());

        meaningCardHelper.show();
        if (animate) {
            playAnimation(findViewById(R.id.meaning_card_view), 300);
        }

        // Example
        String[] tempExamples = word.getExamples();

        // Numbers the examples and puts a blank line between them. The example array {"a", "b"}
        // becomes "1. a\n\n2. b", and an empty array leaves the view empty.
        for (int i = 0; i < tempExamples.length; i++) {
            if (i != (tempExamples.length - 1)) {
                example += (i + 1) + ". " + tempExamples[i] + "\n\n";
            } else {
                example += (i + 1) + ". " + tempExamples[i];
            }
        }
        exampleView.setText(example);
        if (animate) {
            playAnimation(findViewById(R.id.example_layout), 350);
        }
        registerForContextMenu(exampleView);

        // Set last, after every view shows this word.
        currentWord = word;
    }

    private void setupDayNavigation() {
        ImageButton leftButton = (ImageButton) findViewById(R.id.word_of_the_day_button_left);
        ImageButton rightButton = (ImageButton) findViewById(R.id.word_of_the_day_button_right);

        // button left
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stepping back a day means there is again a later day, so the right button
                // reappears. Below 1 ms, before the epoch, the step is undone and the left button
                // hidden instead.
                currentDay -= 86400000L;
                if (currentDay < today) {
                    rightButton.setVisibility(View.VISIBLE);
                }
                if (currentDay < 1) {
                    leftButton.setVisibility(View.INVISIBLE);
                    currentDay += 86400000L;
                } else {
                    leftButton.setVisibility(View.VISIBLE);
                    showWord(loadWordOfTheDay(currentDay), true);
                }
            }
        });
        // button right
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A step past the launch time is undone and the right button hidden, so no day
                // later than today can be shown. Otherwise the new day is displayed.
                currentDay += 86400000L;
                if (currentDay > today) {
                    rightButton.setVisibility(View.INVISIBLE);
                    currentDay -= 86400000L;
                } else {
                    rightButton.setVisibility(View.VISIBLE);
                    showWord(loadWordOfTheDay(currentDay), true);
                }
                // After any forward step currentDay is back above the epoch, so the left button is
                // shown again.
                if (currentDay > 1) {
                    leftButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void shareWord(String partOfSpeech, String word, String meaning, String example) {
        // Builds text like "word (noun)\n\nMeaning: ...\n\nFor example ...\n" followed by the app
        // link, with the labels taken from string resources.
        String shareText = word + " (" + partOfSpeech + ")\n\n"
                + getResources().getString(R.string.meaning_ui) + ": " + meaning + "\n\n"
                + getResources().getString(R.string.for_example) + " " + example + "\n"
                + Uri.parse(AppSettings.getAppLink());
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // Sends the text with an implicit ACTION_SEND intent, leaving the choice of receiving app
        // to the system.
        startActivity(sendIntent);
    }

    /**
     * Back navigation always goes through the lesson starter, which may show an ad first and then
     * calls onLessonReady.
     */
    private void navigateBack(Intent startIntent) {
        // A null intent leaves the controller's earlier intent in place.
        if (startIntent != null) {
            adController.setIntent(startIntent);
        }
        adController.start();
    }

    /**
     * Prepares the native ad request and shows the ad in its placeholder once loaded.
     */
    protected void loadNativeAd() {
        // The ad view is inflated once per call and placed into the placeholder only from the
        // loaded callback.
        final FrameLayout frameLayout =
                (FrameLayout) findViewById(R.id.fl_adplaceholder_word_of_the_day);
        final NativeAdView adView = (NativeAdView) getLayoutInflater()
                .inflate(R.layout.ad_unified_300, null);

        AdLoader.Builder builder =
                new AdLoader.Builder(this, "ca-app-pub-0000000000000000/2222222222");

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                try {
                    // The random button drawable is picked from 3 choices. On failure the
                    // placeholder keeps its previous contents.
                    NativeAdBinder.populateNativeAd(WordOfTheDayActivity.this, unifiedNativeAd, adView,
                            R.layout.ad_unified_300,
                            NativeAdBinder.randomButtonDrawable(WordOfTheDayActivity.this, 3));
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Video ads in this native request start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);
    }

    @Override
    public void onLessonReady(Intent startIntent) {
        // The intent passed in is ignored. The default back handling runs once the controller is
        // done.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // go back to the MainActivity
        Intent startIntent = new Intent(WordOfTheDayActivity.this, MainActivity.class);

        // Uses the same path as the toolbar home button through onOptionsItemSelected.
        navigateBack(startIntent);
    }

    public void onClickGoPremium(View view) {
        Intent startIntent = new Intent(WordOfTheDayActivity.this, PremiumActivity.class);
        // Opens the premium screen with the "isPromo" extra set to false.
        startIntent.putExtra("isPromo", false);
        startActivity(startIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_of_the_day);


        // The screen is kept in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Loads the ad data before createAdController and setupGoPremium read
        // AdsData.remoteSettings.
        AdsData.loadData(this);

        // The activity serves as the context for audio and for saving learning state.
        appContext = this;
        // toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.word_of_the_day));
        }

        // Must run before playWordSound or onDestroy call NotificationScheduler.getInstance.
        NotificationScheduler.init(this,
                getPackageName());

        // Must come before showWord, whose loadWord loads the first sound into this pool.
        initSoundPool();

        randomSeed = (int) (Math.random() * 100.0);

        // get start time
        Calendar current = Calendar.getInstance();
        startTime = current.getTimeInMillis();
        Calendar calendar = Calendar.getInstance();
        // Captured once, so a screen left open past midnight still treats the launch time as the
        // latest day.
        today = calendar.getTimeInMillis(); // the current day

        // save current day temporary, it's changed now to show the word of the day
        currentDay = this.getIntent().getLongExtra("CurrentDay", today);

        // Created after AdsData.loadData, because shouldShowAds reads the remote settings.
        adController = createAdController();

        dateView = (TextView) findViewById(R.id.word_of_the_day_date);
        wordView = (TextView) findViewById(R.id.word);
        partOfSpeechView = (TextView) findViewById(R.id.part_of_speech);
        meaningView = (TextView) findViewById(R.id.meaning);
        exampleView = (TextView) findViewById(R.id.example);
        transcriptionView = (TextView) findViewById(R.id.transcription);
        editButton = (ImageView) findViewById(R.id.edit_button);
        meaningLayout = (LinearLayout) findViewById(R.id.meaning_layout);

        // The meaning card helper is given its layout, view and display mode before showWord binds
        // a word to it.
        meaningCardHelper = new MeaningCardHelper(this, R.color.textColorLIGHT);
        meaningCardHelper.setMeaningLayout(meaningLayout);
        meaningCardHelper.setMeaningView(meaningView);
        meaningCardHelper.setDisplayMode(AppSettings.settings.isTranslationMode(this));
        meaningCardHelper.init();

        setupGoPremium();

        // show the word for today:
        showWord(loadWordOfTheDay(currentDay), false);

        // Navigation is wired after the first showWord, so clicks always start from a displayed
        // day.
        setupDayNavigation();

        // sounds:
        final ImageButton playSoundButton = (ImageButton) findViewById(R.id.play_sound_button);

        playSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads currentWord at click time, so the sound follows day changes.
                playWordSound(currentWord);
            }
        });
    }

    /**
     * Copies the text of the long-pressed view to the clipboard.
     *
     * @param menu     - menu
     * @param v        - view
     * @param menuInfo - menu info
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the word, meaning and example TextViews are registered for this menu, so the cast
        // holds. No menu items are added; the long press just vibrates, copies and toasts.
        VibrationHelper.vibrate(this, 50L);
        TextView textView = (TextView) v;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        if (clipboard != null) {
            clipboard.setText(textView.getText());
        }

        Toast.makeText(this, getResources().getString(R.string.copy_text),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // close the SoundPool
        soundPool.release();
        soundPool = null;

        try {
            // Both exception branches only log to Crashlytics and print, so teardown always
            // reaches super.onDestroy.
            NotificationScheduler.getInstance().shutdown();
        } catch (IllegalStateException exception) {
            FirebaseCrashlytics.getInstance().log("Speech.getInstance() exception");
            exception.printStackTrace();
        } catch (RuntimeException exception) {
            FirebaseCrashlytics.getInstance().log("Speech.getInstance() exception");
            exception.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow takes the same ad-controller path as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("deprecation")
    private void initSoundPool() {
        // API 21 and later use the builder with media usage attributes. Older versions use the
        // stream-type constructor. Both allow 6 streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setMaxStreams(6)
                    .setAudioAttributes(audioAttributes)
                    .build();
        } else {
            soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        }
    }

    private void loadWord(Word word) {
        int wordSoundId = word.getAudioResId();
        try {
            if (soundPool != null) {
                // The previous word's sound is unloaded first, so the pool holds at most one word
                // sound.
                soundPool.unload(soundId);
            }
            // A new sound is loaded only for ids other than 1234, -1 and 0. Any exception is
            // printed and the sound state is left as it was.
            if (wordSoundId != 1234
                    && wordSoundId != -1
                    && wordSoundId != 0) {
                // it has pre-recorded audio resource
                soundId = soundPool.load(this,
                        wordSoundId, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
