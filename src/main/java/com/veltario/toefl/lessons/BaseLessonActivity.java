package com.veltario.toefl.lessons;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.veltario.toefl.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Calendar;
import java.util.Locale;

import app.ads.MeaningCardHelper;
import app.ads.VibrationHelper;
import app.persistence.AdsData;
import app.persistence.AppSettings;
import app.words.Word;
import app.words.WordDatabaseHelper;
import dialogs.InterstitialLauncher;
import notifications.NotificationScheduler;

/**
 * What the lesson screens share: the part counters from the intent, the current word and the
 * texts bound from it, its sound, the progress bar, saving a word's progress, the completion
 * dialog and the launch of the next screen. A lesson answers in loadQuestion, advanceQuestion and
 * openNextLessonPart.
 */
public abstract class BaseLessonActivity extends AppCompatActivity {

    /** Days to the next repeat after the word's repeat count reaches the index (the last for more). */
    private static final int[] REPEAT_DAYS = {0, 1, 1, 1, 2, 3, 5, 8, 13, 21, 34, 55};

    /** The "lessonsPart" and "totalLessonsParts" extras: a lesson of three parts by default. */
    protected int lessonPart;
    protected int totalLessonParts;
    /** A part follows this one: the screen goes on without the completion dialog. */
    protected boolean hasNextPart;
    /** The lesson progress stored before this screen; a part adds its points to it. */
    protected int lessonOffset;
    protected int pointsMultiplier = 1;

    protected int currentIndex;
    protected int totalWords;
    /** The points this screen adds to the lesson progress. */
    protected int requiredCorrect;
    protected int maxLength;
    protected int scrollDelay;
    private int learnedCount;

    protected Activity context = this;

    protected Word currentWord;
    protected String targetWord;
    protected String partOfSpeech;
    protected String example;
    protected String levelName;
    protected String meaning;
    protected String translation;
    protected boolean isMyWord;

    protected MeaningCardHelper wordCard;
    protected LinearLayout meaningLayout;
    protected LinearLayout questionCloud;
    protected LinearLayout exampleCloud;
    protected AVLoadingIndicatorView loadingIndicator;
    protected AVLoadingIndicatorView topLoadingIndicator;
    protected ImageView wordFlashcardButton;
    protected RoundCornerProgressBar progressBar;
    protected Dialog completeDialog;

    protected SoundPool soundPool;
    private int wordSoundId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lessonPart = getIntent().getIntExtra("lessonsPart", 1);
        totalLessonParts = getIntent().getIntExtra("totalLessonsParts", 3);
        hasNextPart = lessonPart < totalLessonParts;
        lessonOffset = AppSettings.settings.getLessonProgress();

        wordCard = new MeaningCardHelper(this, getAccentColor());
        NotificationScheduler.init(this, getPackageName());
        loadSounds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }

    protected int getAccentColor() {
        return R.color.textColorMAIN;
    }

    /** Whether an interstitial may show before the next screen. */
    protected boolean isLessonAvailable() {
        return AdsData.remoteSettings.isShowInterstitial()
                && !AppSettings.settings.hasFullAccess(this)
                && !AppSettings.settings.isAdsRemoved(this);
    }

    /** Shows "part of total" and sets the progress bar to one step per word. */
    protected void setLessonParts(int part, int total) {
        TextView partView = findViewById(R.id.lesson_part);
        if (partView != null) {
            partView.setText(part + "/" + total);
        }
        progressBar = findViewById(R.id.lesson_progress);
        if (progressBar != null) {
            progressBar.setMax(Math.max(totalWords, 1));
            progressBar.setProgress(0);
            progressBar.setProgressColor(getResources().getColor(getAccentColor()));
        }
    }

    /** The bar shows the words saved as learned on this screen. */
    protected void updateProgress() {
        if (progressBar != null) {
            progressBar.setProgress(learnedCount);
        }
    }

    /** The lessons mark a question as loading (from a right answer) and as loaded; nothing here waits on it. */
    protected void setLoading(boolean loading) {
    }

    /** Loads the question of currentIndex; the lessons fill it in. */
    protected void loadQuestion() {
    }

    /** Moves to the next question or ends the screen; the lessons fill it in. */
    protected void advanceQuestion() {
    }

    /** After an answer: the next question. */
    protected void proceed() {
        advanceQuestion();
    }

    /** Takes the texts the screen shows from word. */
    protected void bindWord(Word word) {
        targetWord = word.getWord();
        partOfSpeech = word.getPartOfSpeech();
        levelName = word.getLevel();
        meaning = word.getMeaning();
        translation = word.getFirstTranslation();
        example = word.pickRandomExample();
    }

    protected void loadSounds() {
        soundPool = new SoundPool.Builder().setMaxStreams(3).build();
    }

    /** Loads the word's recording; a word without one is spoken by text to speech. */
    protected void prepareAudio(Word word) {
        wordSoundId = 0;
        if (word.getAudioResId() != 0 && word.getAudioResId() != 1234) {
            try {
                wordSoundId = soundPool.load(this, word.getAudioResId(), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void playAudio() {
        if (wordSoundId != 0) {
            soundPool.play(wordSoundId, 1, 1, 1, 0, 1f);
        } else if (currentWord != null) {
            NotificationScheduler.getInstance().setLocale(Locale.ENGLISH).say(currentWord.getWord());
        }
    }

    protected void playSuccessSound(int soundId) {
        if (AppSettings.settings.isSoundEffects(this)) {
            soundPool.play(soundId, 1, 1, 0, 0, 1f);
        }
    }

    /** Shows the cloud in place of its loading indicator, popping it in when animate is set. */
    protected void switchLoading(View cloud, AVLoadingIndicatorView indicator, boolean animate) {
        if (indicator != null) {
            indicator.hide();
        }
        cloud.setVisibility(View.VISIBLE);
        if (animate) {
            cloud.startAnimation(AnimationUtils.loadAnimation(this, R.anim.boolb_anim_01));
        }
    }

    protected void setRandomSpeakerIcons() {
        ImageView speaker = findViewById(R.id.ic_speaker);
        int[] pics = {R.drawable.ic_invite_1, R.drawable.ic_invite_2, R.drawable.ic_invite_4,
                R.drawable.ic_invite_5, R.drawable.ic_invite_6, R.drawable.ic_invite_7,
                R.drawable.ic_invite_8, R.drawable.ic_invite_9};
        if (speaker != null) {
            speaker.setImageResource(pics[(int) (Math.random() * pics.length)]);
        }
    }

    /**
     * Saves a right answer to the word's progress row: learning, one repeat more, the first repeat
     * date on the first one, and the next repeat date the new count gives.
     */
    protected void markWordLearned(Word word) {
        String progressDbName = WordDatabaseHelper.progressDatabaseName(word.getLevel().equals("my") ? "_my" : "");
        String tableName = "table_words_progress_" + word.getLevel().toLowerCase();
        int repeatCalc = word.loadRepeatCalc(this, word.getId(), progressDbName, 1, tableName) + 1;
        Calendar nextRepeatDate = Calendar.getInstance();
        nextRepeatDate.add(Calendar.DAY_OF_YEAR, REPEAT_DAYS[Math.min(repeatCalc, REPEAT_DAYS.length - 1)]);

        word.saveLearning(this, word.getId(), true, progressDbName, 1, tableName);
        if (repeatCalc == 1) {
            word.saveFirstRepeatDate(this, word.getId(), System.currentTimeMillis(), progressDbName, 1, tableName);
        }
        word.saveRepeatCalc(this, word.getId(), repeatCalc, progressDbName, 1, tableName);
        word.saveNextRepeatDate(this, word.getId(), nextRepeatDate.getTimeInMillis(), progressDbName, 1, tableName);
        word.setLearning(true);
        word.setRepeatCalc(repeatCalc);
        word.setNextRepeatDate(nextRepeatDate);

        learnedCount++;
        updateProgress();
    }

    protected void fillCompleteDialog(Dialog dialog) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** Builds completeDialog, whose continue button opens the next part; the lessons show it. */
    protected void showLessonComplete() {
        completeDialog = new Dialog(this);
        completeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        completeDialog.setContentView(R.layout.dialog_lesson_complete);
        completeDialog.setCancelable(false);
        fillCompleteDialog(completeDialog);
        completeDialog.findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeDialog.cancel();
                openNextLessonPart(requiredCorrect);
            }
        });
    }

    /** Leaves for the next screen; the lessons add their points and choose it. */
    protected void openNextLessonPart(int points) {
    }

    /** Starts intent (after an interstitial where one may show) and closes this screen. */
    protected void launchLesson(Intent intent) {
        if (isLessonAvailable()) {
            new InterstitialLauncher(this, intent, getClass().getSimpleName());
        } else {
            startActivity(intent);
            finish();
        }
    }

    public void onClickBack(View view) {
        finish();
    }

    /** A long press on a text the lesson registered for a context menu copies it, as in the tests. */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        VibrationHelper.vibrate(this, 50L);
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setText(((TextView) v).getText());
        }
        Toast.makeText(this, R.string.copy_text, Toast.LENGTH_SHORT).show();
    }
}
