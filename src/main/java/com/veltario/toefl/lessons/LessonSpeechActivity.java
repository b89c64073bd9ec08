/*
 * Runs the pronunciation lesson, in which the user says each word into the system speech
 * recogniser. On the last part the words come from the saved speech list; otherwise they come from
 * the current part's words. initSpeechLimits and loadQuestion both use that same choice. A
 * microphone tap launches recognition with request code 10, onActivityResult takes the top result,
 * and checkSpeech compares it with targetWord to enable either Next or Skip. Skips reduce
 * requiredCorrect, and openNextLessonPart turns that into lesson progress before opening Lesson0
 * for the next part, or the main screen after the last part.
 */
package com.veltario.toefl.lessons;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.Tooltip;
import app.persistence.AppSettings;
import com.veltario.toefl.MainActivity;
import com.veltario.toefl.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.wang.avi.AVLoadingIndicatorView;
import me.grantland.widget.AutofitHelper;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

public class LessonSpeechActivity extends BaseLessonActivity {

    protected LinearLayout questionCloud;
    protected AVLoadingIndicatorView loadingIndicator;

    private ImageButton microphoneButton;
    private Button skipButton;
    private Button nextButton;
    private TextView speechWord;
    private ImageView speechResultIcon;

    private TextView languageLevel;
    private TextView rightAnswer;
    private TextView rightTranscription;

    /**
     * The recogniser is asked for American English, both as the language and as the only preferred
     * language.
     */
    private String languageTag = "en-US";
    /**
     * Starts at 1 and is replaced with the loaded sound ID in loadSounds; it stays 1 if loading
     * throws.
     */
    private int successSoundId = 1;

    /**
     * Counts skipped words. openNextLessonPart gives no progress when every word was skipped.
     */
    private int skippedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_speech);

        setLessonParts(lessonPart, totalLessonParts);

        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi_3);
        questionCloud = (LinearLayout) findViewById(R.id.question_cloud);

        microphoneButton = (ImageButton) findViewById(R.id.microphone_button);
        skipButton = (Button) findViewById(R.id.skip_button);
        nextButton = (Button) findViewById(R.id.next_button);
        speechWord = (TextView) findViewById(R.id.speech_word);
        speechResultIcon = (ImageView) findViewById(R.id.right_speech);

        languageLevel = (TextView) findViewById(R.id.language_level);
        rightAnswer = (TextView) findViewById(R.id.right_answer);
        rightTranscription = (TextView) findViewById(R.id.right_transcription);

        // The limits must be set before loadQuestion, because the question flow runs over
        // totalWords.
        initSpeechLimits();
        loadQuestion();
    }

    protected void initSpeechLimits(){
        // A part number at or past the total means the last part, which uses the speech list saved
        // by Lessons 4 and 5. For example, 4 words give a goal of ceil(6.0) = 6, and 3 words give
        // ceil(4.5) = 5.
        if (lessonPart >= totalLessonParts) {
            totalWords = AppSettings.settings.getSpeechWords().size();
            requiredCorrect = (int) Math.ceil(AppSettings.settings.getSpeechWords().size() * 1.5f);
        } else {
            totalWords = AppSettings.settings.getPartWords().size();
            requiredCorrect = (int) Math.ceil(AppSettings.settings.getPartWords().size() * 1.5f);
        }

        FirebaseCrashlytics.getInstance().setCustomKey("Lesson_Speech_max_init", totalWords);
    }

    @Override
    protected int getAccentColor() {
        return R.color.textColorLIGHT;
    }

    @Override
    protected void openNextLessonPart(int points) {
        super.openNextLessonPart(points);
        Intent intent;

        // This value replaces whatever progress super.openNextLessonPart set. Example: 4 words
        // with a goal of 6 and one skip leave requiredCorrect at 5, so progress becomes
        // lessonOffset + 5. If all 4 words are skipped, progress stays at lessonOffset.
        int newProgress = skippedCount >= totalWords ? lessonOffset : lessonOffset + requiredCorrect;
        AppSettings.settings.setLessonProgress(this, newProgress);

        if (lessonPart >= totalLessonParts) {
            // go to the main activity if next lesson part is not found
            intent = new Intent(LessonSpeechActivity.this, MainActivity.class);
        } else {
            // Parts before the last restart the lesson cycle at Lesson0 with the next part number.
            intent = new Intent(LessonSpeechActivity.this, Lesson0Activity.class);
            intent.putExtra("lessonsPart", lessonPart + 1);
            intent.putExtra("totalLessonsParts", totalLessonParts);
        }

        startActivity(intent);
    }

    @Override
    protected void loadSounds() {
        super.loadSounds();
        try {
            successSoundId = soundPool.load(this, R.raw.app_tone_success, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadQuestion() throws IllegalStateException {
        super.loadQuestion();
        if (lessonPart >= totalLessonParts) {
            // The word list here must match the one initSpeechLimits used for totalWords, or
            // currentIndex could fall outside the list.
            currentWord = AppSettings.settings.getSpeechWords().get(currentIndex);
        } else {
            currentWord = AppSettings.settings.getPartWords().get(currentIndex);
        }

        try {
            bindWord(currentWord);
        } catch (Exception e) {
            advanceQuestion();
        }

        //preset UI

        speechResultIcon.setVisibility(View.GONE);
        languageLevel.setText(levelName);
        rightAnswer.setText(targetWord);
        // The transcription is looked up by the word's ID and its lower-cased level.
        rightTranscription.setText(currentWord.loadTranscription(this,currentWord.getId(),currentWord.getLevel().toLowerCase()));

        // The previous recognition result is cleared. Autofit keeps the spoken text on one line,
        // at no more than 36.
        speechWord.setText("");
        speechWord.setTextSize(36);
        AutofitHelper.create(speechWord).setMaxLines(1);
        AutofitHelper.create(speechWord).setMaxTextSize(36f);



        prepareAudio(currentWord);

        setRandomSpeakerIcons();

        switchLoading(questionCloud, loadingIndicator, true);

        // The microphone is re-enabled for each new word, since a correct answer turns it off in
        // checkSpeech.
        setMicrophoneEnabled(true);
    }

    private void setMicrophoneEnabled(boolean isItEnabled){
        ColorMatrix matrix = new ColorMatrix();
        if (!isItEnabled){
            // Saturation 0 shows the button in grey, and removing the listener stops taps while it
            // is disabled.
            matrix.setSaturation(0);
            microphoneButton.setOnClickListener(null);
        } else {
            matrix.setSaturation(100);
            microphoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, languageTag);
                    intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, languageTag);

                    // Recognition starts only if an installed activity can handle the intent;
                    // otherwise a toast is shown and nothing changes.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        // to reset text and reset skip and hide next
                        speechWord.setText("");
                        speechResultIcon.setVisibility(View.GONE);
                        setButtonState(nextButton, false);
                        setButtonState(skipButton, false);
                        // Request code 10 is the value onActivityResult checks before reading the
                        // results.
                        startActivityForResult(intent, 10);
                    } else {

                        Toast.makeText(LessonSpeechActivity.this, "Your Device don't support Speech Input", Toast.LENGTH_SHORT).show();

                    }
                }
            });
        }

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        microphoneButton.setColorFilter(filter);
    }

    @Override
    protected void showLessonComplete(){
        super.showLessonComplete();
        FlowLayout completeText = (FlowLayout)completeDialog.findViewById(R.id.lesson_complete_comments);
        // Eight views are created but only the first six get text. Each is added separately to the
        // FlowLayout, so the sentence can wrap between pieces.
        TextView[] row = new TextView[8];
        for(int i = 0; i<row.length; i++){
            row[i] = new TextView(this);
        }
        row[0].setText(getResources().getString(R.string.you_complete_lessons_part));
        row[1].setText(" " + lessonPart + " ");
        row[2].setText(getResources().getString(R.string.of_ui));
        row[3].setText(" " + totalLessonParts + " ");
        row[4].setText(getResources().getString(R.string.of_chastey) + " ");
        row[5].setText(getResources().getString(R.string.of_the_lesson));

        for (TextView textView: row) {
            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setTextSize(16);
            completeText.addView(textView);
        }

        completeDialog.show();
    }

    public void onClickSkip(View view) {
        setButtonState(skipButton, false);
        setButtonState(nextButton, false);

        skippedCount++;
        // Each skip lowers the goal by one, so the progress given in openNextLessonPart shrinks
        // with every skipped word.
        requiredCorrect--;

        proceed();
    }

    public void onClickContinue(View view) {
        setButtonState(skipButton, false);
        setButtonState(nextButton, false);

        proceed();
    }

    @Override
    protected void advanceQuestion() {
        currentIndex++;

        // Once every word has been asked, the completion dialog is shown instead of another
        // question.
        if (currentIndex < totalWords) {
            loadQuestion();
        } else {
            showLessonComplete();
        }
    }

    public void playRightAnswer(View view) {
        playAudio();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful recognition from this activity's request is handled. The first result,
        // the recogniser's top match, is shown and checked.
        if (requestCode==10 && resultCode == RESULT_OK && data != null){
            ArrayList<String> resultList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            speechWord.setText(resultList.get(0));
            speechWord.setTextSize(36);
            AutofitHelper.create(speechWord).setMaxLines(1);
            AutofitHelper.create(speechWord).setMaxTextSize(36f);
            checkSpeech(speechWord);
        }
    }

    private void checkSpeech(TextView speechWord){
        String word = speechWord.getText().toString();
        // The comparison ignores case but not extra words or spaces, so any other recognised text
        // counts as a miss.
        if(word.toLowerCase().equals(targetWord.toLowerCase())){
            speechResultIcon.setImageResource(R.drawable.ic_action_done);
            // After a match the microphone stays off until the next word loads, so Next is the
            // only way on.
            setMicrophoneEnabled(false);

            playSuccessSound(successSoundId);

            setButtonState(nextButton, true);
            setButtonState(skipButton, false);
        } else {
            speechResultIcon.setImageResource(R.drawable.ic_not_match);
            // After a miss the user can try again with the microphone or skip the word.
            setMicrophoneEnabled(true);

            try {
                ((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(50);
            } catch (Exception e) {
                e.printStackTrace();
            }


            setButtonState(nextButton, false);
            setButtonState(skipButton, true);
        }

        speechResultIcon.setVisibility(View.VISIBLE);


        // tooltip for non Google voice recognition
        if (word.length()>0 && !isAlphabetLetter(word.substring(0,1))){
            String message = "" + getResources().getString(R.string.check_if_google_tts_installed);
            Tooltip tooltip;
            try {
                tooltip = new Tooltip(context, speechWord, message, 0F, 0,0 );
                tooltip.build().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setButtonState(Button button, boolean buttonState){
        button.setEnabled(buttonState);
        // Buttons are matched by view ID. Any button other than Skip or Next only has its enabled
        // state changed.
        if (button.getId() == skipButton.getId()){
            if(buttonState){
                button.setBackground(getResources().getDrawable(R.drawable.button_admob_yellow));
                button.setTextColor(getResources().getColor(R.color.white));
            } else {
                button.setBackground(getResources().getDrawable(R.drawable.button_lesson_disable));
                button.setTextColor(getResources().getColor(R.color.textColorLIGHT));
            }
        } else if (button.getId() == nextButton.getId()){
            if (buttonState){
                button.setBackground(getResources().getDrawable(R.drawable.button_lesson_green));
                button.setTextColor(getResources().getColor(R.color.white));
            } else {
                button.setBackground(getResources().getDrawable(R.drawable.button_lesson_disable));
                button.setTextColor(getResources().getColor(R.color.textColorLIGHT));
            }
        }

    }

    /**
     * Expects a one-character string and looks for it in a space-separated alphabet, so a leading
     * space also counts as a letter.
     */
    private boolean isAlphabetLetter(String word){
        String letters = "a b c d e f g h i j k l m n o p q r s t u v w x y z";
        if (letters.contains(word.toLowerCase())){
            return true;
        } else return false;
    }
}
