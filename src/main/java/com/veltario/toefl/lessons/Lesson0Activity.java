/*
 * Runs the first stage of a vocabulary lesson: it shows today's words one at a time as flashcards,
 * and the user either learns or skips each one. onCreate binds the views and loads the first word.
 * A learn or skip tap runs one progress-bar step, whose end calls advanceQuestion, which then
 * loads the next word or shows the completion dialog. The dialog's button calls
 * openNextLessonPart, which picks the next screen from how many words were learned. The screens
 * share currentIndex, wordsInLesson and the word lists kept in AppSettings.settings, and the
 * first-run guide is stepped through by onClick using guideStep.
 */
package com.veltario.toefl.lessons;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.veltario.toefl.MainActivity;
import com.veltario.toefl.R;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.ads.BugReportInfo;
import app.ads.ProgressAnimation;

import com.github.amlcurran.showcaseview.targets.ViewTarget;

import app.persistence.AdsData;
import app.persistence.AppSettings;
import app.persistence.GuideData;

import app.quiz.progress.ProgressStatsTask;
import app.quiz.progress.SessionTracker;

import app.words.Word;
import app.words.WordDatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Set;

import org.apmem.tools.layouts.FlowLayout;

public class Lesson0Activity extends BaseLessonActivity implements View.OnClickListener {

    /**
     * Guide overlay built in showWordGuide; its button click is handled by this activity's
     * onClick.
     */
    private ShowcaseView showcase;
    /**
     * Which guide page onClick shows next; showWordGuide starts it at 1 because it already shows
     * the word page itself.
     */
    private int guideStep;
    /**
     * Handler created with the activity, used to delay the progress step after a skip.
     */
    private Handler handler = new Handler();
    /**
     * Number of progress steps in this lesson. It starts at the configured words per lesson,
     * onCreate lowers it when today's list is shorter, and each skip may raise it by one.
     */
    int wordsInLesson = AppSettings.settings.getWordsPerLesson();

    /**
     * Index into today's word list of the word on screen; only advanceQuestion increments it.
     */
    private int currentIndex = 0;

    /**
     * Speaker image shared by the card's main speaker icon and the last extra example bubble, so
     * both show the same picture.
     */
    private int inviteImageRes = R.drawable.ic_invite_1;

    Button skipButton, learnButton;

    /**
     * Learned words from settings; a Set, so adding a word already present leaves it unchanged.
     */
    private Set<Word> learnedWords;
    /**
     * Words learned in this session, written back to settings as the lesson words after each learn
     * tap.
     */
    private ArrayList<Word> pendingWords;

    private FirebaseAnalytics analytics;

    private TextView languageLevelView;
    private TextView partOfSpeechView;
    private TextView wordView;
    private TextView meaningView;
    private TextView exampleView;
    private TextView transcriptionView;
    private ImageView editButtonView;
    private TextView showMoreView;
    private ImageView speakerIcon;

    @Override
    protected int getAccentColor() {
        return R.color.textColorLIGHT;
    }


    @Override
    protected void openNextLessonPart(int part) {
        super.openNextLessonPart(part);

        SessionTracker tracker = SessionTracker.getInstance(this);
        tracker.flush();

        SessionTracker.getInstance(this);

        Intent intent;
        if (AppSettings.settings.getLessonWords().size() < 4) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, Lesson1Activity.class);
            intent.putExtra("lessonsPart", lessonPart + 1);
            intent.putExtra("totalLessonsParts", totalLessonParts);
        }

        launchLesson(intent);
    }

    @Override
    protected boolean isLessonAvailable() {
        // Besides the base check, the lesson is offered only while the remote start delay is
        // smaller than the remote short interval.
        return super.isLessonAvailable() &&
                (AdsData.remoteSettings.getStartDelay() < AdsData.remoteSettings.getShortInterval());
    }

    /**
     * Enables or disables the skip and learn buttons together and swaps their backgrounds and text
     * colors to match. The tap handlers use this to block repeat taps while a step is running.
     */
    private void setButtonsEnabled(boolean isEnabled) {
        skipButton.setEnabled(isEnabled);
        learnButton.setEnabled(isEnabled);

        if (isEnabled) {
            skipButton.setBackground(getResources().getDrawable(R.drawable.button_admob_yellow));
            learnButton.setBackground(getResources().getDrawable(R.drawable.button_lesson_green));

            skipButton.setTextColor(getResources().getColor(R.color.white));
            learnButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            skipButton.setBackground(getResources().getDrawable(R.drawable.button_lesson_disable));
            learnButton.setBackground(getResources().getDrawable(R.drawable.button_lesson_disable));

            skipButton.setTextColor(getResources().getColor(R.color.textColorLIGHT));
            learnButton.setTextColor(getResources().getColor(R.color.textColorLIGHT));
        }
    }

    /**
     * Runs only if the word page or the meaning page has not been seen yet. It builds the overlay
     * on the part-of-speech view with the word page text and marks that page seen. Setting
     * guideStep to 1 makes the first tap on the overlay's button continue with the meaning page.
     */
    private void showWordGuide() {
        if(!(GuideData.guides.get("Lesson0_word").isSeen() && GuideData.guides.get("Lesson0_meaning").isSeen())) {
            this.guideStep = 1;

            // Title paint is white, bold and at the flashcard word size. The body paint below is
            // dark and at the meaning size.
            TextPaint paintTitle = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paintTitle.setTextSize(getResources().getDimension(R.dimen.textSize_word_flashcard));
            paintTitle.setFakeBoldText(true);
            paintTitle.setStrikeThruText(false);
            paintTitle.setColor(getResources().getColor(R.color.white));

            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(getResources().getDimension(R.dimen.textSize_meaning));
            paint.setStrikeThruText(false);
            paint.setColor(getResources().getColor(R.color.backgroundDark));

            // Custom "next" button inflated without a parent; it replaces the overlay's end
            // button, and its clicks reach onClick through setOnClickListener(this).
            Button button = (Button) getLayoutInflater().inflate(R.layout.button_app_guide, null);
            button.setText(getResources().getString(R.string.next_button));

            ShowcaseView.Builder showCaseBuilder = new ShowcaseView.Builder(this);
            this.showcase = showCaseBuilder.withMaterialShowcase().setStyle(R.style.AppGuideTheme).setContentTitlePaint(paintTitle).setContentTextPaint(paint).replaceEndButton(button).setOnClickListener(this).build();

            this.showcase.setShowcase(new ViewTarget(R.id.part_of_speech, this), true);
            this.showcase.setContentTitle(getResources().getString(GuideData.guides.get("Lesson0_word").getTitleRes()));
            this.showcase.setContentText(getResources().getString(GuideData.guides.get("Lesson0_word").getMessageRes()));
            this.showcase.setDetailTextAlignment(Layout.Alignment.ALIGN_NORMAL);
            this.showcase.setTitleTextAlignment(Layout.Alignment.ALIGN_NORMAL);
            this.showcase.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);

            GuideData.guides.get("Lesson0_word").setSeen(true);
            GuideData.saveGuides(this);
        }
    }

    /**
     * Enables or disables the play-sound button found by id on each call.
     */
    private void setPlaySoundEnabled(boolean isEnabled) {
        final int button_id = R.id.play_sound_button;
        ImageButton playSoundButton = findViewById(button_id);

        if (isEnabled) {
            playSoundButton.setEnabled(true);
        } else {
            playSoundButton.setEnabled(false);
        }
    }

    /**
     * Runs proceed after the given delay in milliseconds on the activity's handler; onClickSkip
     * uses 500.
     */
    private void scheduleProgressUpdate(int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                proceed();
            }
        }, delay);
    }

    @Override
    protected void proceed() {
        int DURATION_STEP = 400;

        final int progress_id = R.id.lesson_progress;
        RoundCornerProgressBar progressBar = findViewById(progress_id);

        int PROGRESS_MAX = wordsInLesson*100;
        int PROGRESS_FROM = currentIndex*100;
        int PROGRESS_TO = (currentIndex+1)*100;

        progressBar.setMax(PROGRESS_MAX);
        Animation animation = new ProgressAnimation(progressBar, PROGRESS_FROM, PROGRESS_TO );
        animation.setDuration(DURATION_STEP);
        progressBar.startAnimation(animation);

        // When the animation ends, the screen moves to the next word. Learning and skipping both
        // advance only through this path, so each proceed call moves exactly one word.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                advanceQuestion();
            }
        });
    }

    @Override
    protected void prepareAudio(final Word word) {
        super.prepareAudio(word);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if(AppSettings.settings.isAutoplay(Lesson0Activity.this)) {
                    playAudio();
                }
            }
        });
    }

    @Override
    protected void setRandomSpeakerIcons() {
        final int[] resId = {R.drawable.ic_invite_1,
                R.drawable.ic_invite_2,
                R.drawable.ic_invite_4,
                R.drawable.ic_invite_5,
                R.drawable.ic_invite_6,
                R.drawable.ic_invite_7,
                R.drawable.ic_invite_8,
                R.drawable.ic_invite_9};

        double random = Math.random();
        double count = resId.length;
        inviteImageRes = resId[(int)(random*count)];
    }

    @Override
    protected void loadQuestion() throws IllegalStateException {
        if(AppSettings.settings.getTodayWords().size() > 1) {
            if (AppSettings.settings.getTodayWords().get(currentIndex).isLearning()) {
                currentWord = AppSettings.settings.getTodayWords().get(currentIndex);
            } else {
                // A word no longer marked as learning is passed over by running the progress step,
                // whose end calls advanceQuestion; the shown word stays bound until then.
                proceed();
                return;
            }
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }

        if(currentWord != null) {

            // If binding fails, a long toast is shown and MainActivity is started, but the rest of
            // this method still runs for the same word.
            try {
                bindWord(currentWord);
            } catch (Exception e) {
                Toast.makeText(context, "" + getResources().getString(R.string.reserve_05), Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, MainActivity.class));
            }

            registerForContextMenu(wordView);
            registerForContextMenu(meaningView);
            registerForContextMenu(exampleView);

            // Marks words whose level is "my"; that flag later hides the extra examples and is
            // passed to the word card.
            try {
                this.isMyWord = currentWord.getLevel().equals("my");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the level or part-of-speech text can't be set, both labels are hidden rather than
            // left with stale text.
            try {
                languageLevelView.setText(levelName);
                partOfSpeechView.setText(partOfSpeech);
            } catch (Exception e) {
                e.printStackTrace();
                languageLevelView.setVisibility(View.INVISIBLE);
                partOfSpeechView.setVisibility(View.INVISIBLE);
            }

            wordView.setText(targetWord);

            // Long words get the smaller size. A 15-character word shows at 36, a 17-character
            // word at 24, and a null word at 24.
            if(targetWord == null){
                wordView.setTextSize(24);
            } else if (targetWord != null && targetWord.length() > 16) {
                wordView.setTextSize(24);
            } else {
                wordView.setTextSize(36);
            }

            // A failed or empty transcription lookup shows a single space instead.
            String transcription;
            try {
                transcription = currentWord.loadTranscription(context, currentWord.getId(), currentWord.getLevel());
            } catch (Exception e) {
                e.printStackTrace();
                transcription = "";
            }

            if(transcription != null && !transcription.equals("")) {
                transcriptionView.setText(transcription);
            } else {
                transcriptionView.setText(" ");
            }

            // Audio failures are only logged, so the card still shows without sound.
            try {
                prepareAudio(currentWord);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The word card is bound and reset before its text and mode are set, then shown.
            wordCard.bind(editButtonView, currentWord);
            wordCard.setMultipleTranslations(currentWord.hasMultipleTranslations());
            wordCard.reset();
            wordCard.setMyWord(isMyWord);
            wordCard.setWord(targetWord);
            wordCard.show();

            // Only the first example goes into the main bubble; the loop below adds examples from
            // index 1 on.
            exampleView.setText(currentWord.getExamples()[0]);

            setRandomSpeakerIcons();
            speakerIcon.setImageResource(inviteImageRes);
            speakerIcon.setVisibility(View.VISIBLE);

            // The show-more link starts invisible, and the delayed task reveals it after 500 ms.
            // Because the check below may set it to GONE first, words without extra examples keep
            // it hidden.
            showMoreView.setVisibility(View.INVISIBLE);

            showMoreView.setText(context.getResources().getString(R.string.reserve_18));
            showMoreView.setPaintFlags(showMoreView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Code here will run in UI thread; a hidden link stays hidden
                    if (showMoreView.getVisibility() != View.GONE) {
                        showMoreView.setVisibility(View.VISIBLE);
                    }
                }
            }, 500);

            // With fewer than two examples, or a "my" word, there is nothing more to show.
            // Otherwise the extra-example container is cleared of the previous word's bubbles,
            // collapsed, and the link is shown at once.
            if(currentWord.getExamples().length < 2
                    || currentWord.getLevel().equals("my")) {
                showMoreView.setVisibility(View.GONE);
            } else {
                final LinearLayout cardLayout = findViewById(R.id.dialog_word_flashcard_layout);
                cardLayout.removeAllViews();
                cardLayout.setVisibility(View.GONE);
                showMoreView.setVisibility(View.VISIBLE);

                // The link toggles the container. Expanding hides the main speaker icon, since the
                // last extra bubble carries the same icon, and swaps the link text; collapsing
                // reverses both.
                showMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        if(cardLayout.getVisibility() == View.GONE){
                            cardLayout.setVisibility(View.VISIBLE);
                            speakerIcon.setVisibility(View.INVISIBLE);
                            showMoreView.setText(context.getResources().getString(R.string.reserve_19));
                        } else {
                            cardLayout.setVisibility(View.GONE);
                            speakerIcon.setVisibility(View.VISIBLE);
                            showMoreView.setText(context.getResources().getString(R.string.reserve_18));
                        }
                        showMoreView.setPaintFlags(showMoreView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    }
                });

                // One bubble per extra example. The middle bubbles get no speaker and the "middle"
                // cloud, and the last gets the speaker and the "last" cloud. With 4 examples,
                // entries 1 and 2 are middle and entry 3 is last. Empty examples are not added, so
                // an empty last example leaves no speaker bubble.
                for(int i = 1; i < currentWord.getExamples().length; i++) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_word_flashcard_layout, null, false);

                    final ImageView speaker = layout.findViewById(R.id.ic_speaker);
                    final LinearLayout cloud = layout.findViewById(R.id.example_cloud);
                    final TextView exampleView = layout.findViewById(R.id.example);

                    exampleView.setText(currentWord.getExamples()[i]);
                    registerForContextMenu(exampleView);

                    if(i != currentWord.getExamples().length - 1) {
                        speaker.setVisibility(View.INVISIBLE);
                        cloud.setBackground(context.getResources().getDrawable(R.drawable.description_sms_cloud_blue_middle));
                    } else {
                        speaker.setVisibility(View.VISIBLE);

                        speaker.setImageResource(inviteImageRes);
                        cloud.setBackground(context.getResources().getDrawable(R.drawable.description_sms_cloud_blue_last));
                    }

                    if(!currentWord.getExamples()[i].equals("")) {
                        cardLayout.addView(layout);
                    }
                }
            }

            // The word is fully shown, so the loading state is switched and the buttons disabled
            // by the previous tap become usable again.
            switchLoading(exampleCloud, loadingIndicator, true);
            setButtonsEnabled(true);
            setPlaySoundEnabled(true);
        } else {
            Toast.makeText(context, "" + getResources().getString(R.string.reserve_05), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    protected void showLessonComplete() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_lesson_complete);
        dialog.setCancelable(false);

        fillCompleteDialog(dialog);

        Button button = dialog.findViewById(R.id.continue_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                openNextLessonPart(requiredCorrect);
            }
        });

        FlowLayout layout = dialog.findViewById(R.id.lesson_complete_comments);

        // The sentence is built from six separate TextViews in a FlowLayout so it can wrap between
        // pieces. For part 2 of 3, the pieces include " 2 " and " 3 " between the fixed strings.
        TextView[] messages = new TextView[6];

        for (int i = 0; i < messages.length; i++) {
            messages[i] = new TextView(this);
        }

        messages[0].setText(getResources().getString(R.string.you_complete_lessons_part));
        messages[1].setText(" " + lessonPart + " ");
        messages[2].setText(getResources().getString(R.string.of_ui));
        messages[3].setText(" " + totalLessonParts + " ");
        messages[4].setText(getResources().getString(R.string.of_chastey));
        messages[5].setText(" " + getResources().getString(R.string.of_the_lesson));

        for (TextView message : messages) {
            message.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            message.setTypeface(Typeface.DEFAULT_BOLD);
            message.setTextSize(16);

            layout.addView(message);
        }

        dialog.show();
    }

    @Override
    public void onClick(View v) {

        switch (guideStep) {
            // Step 0 repeats the word page for the case where the overlay exists but the step was
            // not started by showWordGuide.
            case 0: {
                if(!GuideData.guides.get("Lesson0_word").isSeen()) {
                    ViewTarget target = new ViewTarget(R.id.part_of_speech, this);
                    this.showcase.setShowcase(target, true);
                    this.showcase.setContentTitle(getResources().getString(GuideData.guides.get("Lesson0_word").getTitleRes()));
                    this.showcase.setContentText(getResources().getString(GuideData.guides.get("Lesson0_word").getMessageRes()));
                    this.showcase.setDetailTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                    this.showcase.setTitleTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                    this.showcase.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);
                    this.showcase.show();

                    GuideData.guides.get("Lesson0_word").setSeen(true);
                    GuideData.saveGuides(this);

                    break;
                }

                this.guideStep++;
            }
            case 1: {
                if(!GuideData.guides.get("Lesson0_meaning").isSeen()) {
                    ViewTarget target = new ViewTarget(R.id.meaning, this);
                    this.showcase.setShowcase(target, true);
                    this.showcase.setContentTitle(getResources().getString(GuideData.guides.get("Lesson0_meaning").getTitleRes()));
                    this.showcase.setContentText(getResources().getString(GuideData.guides.get("Lesson0_meaning").getMessageRes()));
                    this.showcase.setDetailTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                    this.showcase.setTitleTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                    this.showcase.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);
                    this.showcase.show();

                    GuideData.guides.get("Lesson0_meaning").setSeen(true);
                    GuideData.saveGuides(this);

                    break;
                }

                this.guideStep++;
            }
            case 2: {
                if(!GuideData.guides.get("Lesson0_example").isSeen()) {
                    ViewTarget target = new ViewTarget(R.id.example_example, this);
                    this.showcase.setShowcase(target, true);
                    this.showcase.setContentTitle(getResources().getString(GuideData.guides.get("Lesson0_example").getTitleRes()));
                    this.showcase.setContentText(getResources().getString(GuideData.guides.get("Lesson0_example").getMessageRes()));
                    this.showcase.setDetailTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                    this.showcase.setTitleTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                    this.showcase.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                    this.showcase.show();

                    GuideData.guides.get("Lesson0_example").setSeen(true);
                    GuideData.saveGuides(this);

                    break;
                }

                this.guideStep++;
            }
            // The long-press page targets the example bubble and uses opposite alignment for its
            // text.
            case 3: {
                if(!GuideData.guides.get("Lesson0_long_press").isSeen()) {
                    ViewTarget target = new ViewTarget(R.id.example_cloud, this);
                    this.showcase.setShowcase(target, true);
                    this.showcase.setContentTitle(getResources().getString(GuideData.guides.get("Lesson0_long_press").getTitleRes()));
                    this.showcase.setContentText(getResources().getString(GuideData.guides.get("Lesson0_long_press").getMessageRes()));
                    this.showcase.setDetailTextAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                    this.showcase.setTitleTextAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                    this.showcase.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                    this.showcase.show();

                    GuideData.guides.get("Lesson0_long_press").setSeen(true);
                    GuideData.saveGuides(this);

                    break;
                }

                this.guideStep++;
            }
            case 4: {
                if(!GuideData.guides.get("Lesson0_switch").isSeen()) {
                    ViewTarget target = new ViewTarget(R.id.skip_button, this);
                    this.showcase.setShowcase(target, true);
                    this.showcase.setContentTitle(getResources().getString(GuideData.guides.get("Lesson0_switch").getTitleRes()));
                    this.showcase.setContentText(getResources().getString(GuideData.guides.get("Lesson0_switch").getMessageRes()));
                    this.showcase.setDetailTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                    this.showcase.setTitleTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                    this.showcase.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                    this.showcase.show();

                    GuideData.guides.get("Lesson0_switch").setSeen(true);
                    GuideData.saveGuides(this);

                    break;
                }

                this.guideStep++;
            }
            // The last page uses a "got it" label and moves the button to the bottom left so it
            // does not cover the learn button it points at.
            case 5: {
                if(!GuideData.guides.get("Lesson0_continue").isSeen()) {
                    ViewTarget target = new ViewTarget(R.id.learn_button, this);
                    this.showcase.setShowcase(target, true);
                    this.showcase.setContentTitle(getResources().getString(GuideData.guides.get("Lesson0_continue").getTitleRes()));
                    this.showcase.setContentText(getResources().getString(GuideData.guides.get("Lesson0_continue").getMessageRes()));
                    this.showcase.setDetailTextAlignment(Layout.Alignment.ALIGN_CENTER);
                    this.showcase.setTitleTextAlignment(Layout.Alignment.ALIGN_CENTER);
                    this.showcase.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                    this.showcase.setButtonText(getResources().getString(R.string.got_it));

                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                    this.showcase.setButtonPosition(lps);

                    this.showcase.show();

                    GuideData.guides.get("Lesson0_continue").setSeen(true);
                    GuideData.saveGuides(this);

                    break;
                }

                this.guideStep++;
            }
            case 6: {
                this.showcase.hide();
                break;
            }
            default:
                break;
        }

        this.guideStep++;
    }

    @Override
    public void onClickBack(View view) {
        ProgressStatsTask task = new ProgressStatsTask(this);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -1);
        AppSettings.settings.setLastLessonTime(calendar);
        task.execute();

        super.onClickBack(view);
    }

    public void onClickContinue(View v) {
        // The buttons stay disabled until loadQuestion binds the next word and re-enables them.
        // Otherwise a second tap would record the word again and start a second progress step.
        setButtonsEnabled(false);

        // Marks the word learned through the base class and records the current index in the saved
        // bug-report info; a failure there is only logged.
        markWordLearned(currentWord);

        try {
            BugReportInfo.load(this);
            BugReportInfo.progress.setWordIndex(currentIndex);
            BugReportInfo.save(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The word is added to the learned set and to this session's list. The session list is
        // shuffled so the next part asks its words in random order, and both are saved to settings
        // before the progress step starts.
        learnedWords.add(currentWord);
        AppSettings.settings.setLearnedWords(learnedWords);

        pendingWords.add(currentWord);
        Collections.shuffle(pendingWords);
        AppSettings.settings.setLessonWords(pendingWords);
        AppSettings.saveSettings(this);

        proceed();
    }

    public void onClickPlaySound(View v) throws IllegalStateException {
        playAudio();
    }

    public void onClickSkip(View v) {
        // Skipping disables the buttons as learning does, and the buttons come back when
        // loadQuestion shows the next word.
        setButtonsEnabled(false);

        // Progress for "my" words is kept in a separate database, and each level has its own
        // progress table.
        String progressDbName = currentWord.getLevel().equals("my") ?
                WordDatabaseHelper.progressDatabaseName("_my") : WordDatabaseHelper.progressDatabaseName("");
        String mainTableName = "table_words_progress_" + currentWord.getLevel();

        // The word is marked not learning both in today's in-memory list and in the progress
        // database.
        AppSettings.settings.getTodayWords().get(currentIndex).setLearning(false);
        currentWord.saveLearning(this, currentWord.getId(),
                false, progressDbName, 1, mainTableName);

        // A skipped word does not count, so the lesson is stretched by one to still show the
        // configured number of words. With 10 words per lesson and 15 today, one skip makes
        // wordsInLesson 11. When onCreate lowered it because today's list was shorter, it stays as
        // is.
        if(wordsInLesson >= AppSettings.settings.getWordsPerLesson()) {
            wordsInLesson++;
        }

        Bundle params = new Bundle();
        params.putString("word", currentWord.getWord());
        this.analytics.logEvent("skip_word", params);

        // The progress step starts after 500 ms rather than at once.
        scheduleProgressUpdate(500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first, so every findViewById and ViewTarget below finds its view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson0);

        this.analytics = FirebaseAnalytics.getInstance(this);

        // Saves today's words and the lesson start time into the bug-report info; failures are
        // only logged.
        try {
            BugReportInfo.load(this);
            BugReportInfo.progress.setWords(AppSettings.settings.getTodayWords());
            BugReportInfo.progress.setLastLessonTime(Calendar.getInstance().getTimeInMillis());
            BugReportInfo.save(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        skipButton = findViewById(R.id.skip_button);
        learnButton = findViewById(R.id.learn_button);

        languageLevelView = findViewById(R.id.language_level);
        partOfSpeechView = findViewById(R.id.part_of_speech);
        wordView = findViewById(R.id.word);
        meaningView = findViewById(R.id.meaning);
        exampleView = findViewById(R.id.example);
        transcriptionView = findViewById(R.id.transcription);
        editButtonView = findViewById(R.id.edit_button);
        showMoreView = findViewById(R.id.show_more);
        speakerIcon = findViewById(R.id.ic_speaker);
        meaningLayout = findViewById(R.id.meaning_layout);

        // The word card is given the meaning views and the translation-mode setting before init,
        // and before loadQuestion binds the first word.
        wordCard.setMeaningLayout(meaningLayout);
        wordCard.setMeaningView(meaningView);
        wordCard.setDisplayMode(AppSettings.settings.isTranslationMode(this));
        wordCard.init();

        // The pending list from settings is emptied at lesson start, so it holds only words
        // learned in this session. openNextLessonPart reads its size.
        pendingWords = AppSettings.settings.getLessonWords();
        pendingWords.clear();

        learnedWords = AppSettings.settings.getLearnedWords();

        // A short day shrinks the lesson, so with 6 words today and 10 per lesson, wordsInLesson
        // becomes 6.
        if(AppSettings.settings.getTodayWords().size() < AppSettings.settings.getWordsPerLesson()) {
            wordsInLesson = AppSettings.settings.getTodayWords().size();
        }

        loadingIndicator = findViewById(R.id.avi);
        exampleCloud = findViewById(R.id.example_cloud);

        // The first word is loaded before the guide is shown, so the views the guide points at
        // already hold content.
        setLessonParts(lessonPart, totalLessonParts);
        loadQuestion();
        showWordGuide();
    }

    @Override
    protected void advanceQuestion() {
        currentIndex++;

        // The lesson ends when the index reaches wordsInLesson or the end of today's words.
        if (currentIndex >= wordsInLesson || currentIndex >= AppSettings.settings.getTodayWords().size()) {
            showLessonComplete();
        } else {
            loadQuestion();
        }
    }

}
