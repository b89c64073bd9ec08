/*
 * Runs the learning dashboard screen. On each start it loads the stored ad and usage data and
 * draws the day widgets: five per-day bars or a line chart, plus an overall ring of learned and
 * in-progress counts. It then shows one of two states. With no learned words it shows an
 * empty-state panel and a random promo; otherwise it lists the learned words and sometimes a
 * native ad. Most view lookups go through the host activity, which is held in `activity` between
 * onAttach and onDetach and cast to MainActivity for its premium flags and guides. Shared state
 * lives in the static AppSettings.settings and AdSettings.current, which the goal dialog and the
 * chart toggle write back and save.
 */
package com.veltario.toefl;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import notifications.NotificationScheduler;

import app.ads.NativeAdBinder;
import app.ads.ProgressAnimation;
import app.ads.Tooltip;

import app.persistence.AdSettings;
import app.persistence.AdsData;
import app.persistence.AppSettings;

import app.words.Word;
import app.words.WordComparator;
import app.words.WordDatabaseHelper;

import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.LineChartView;
import com.db.chart.view.animation.easing.SineEase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.msquare.widget.mprogressbar.MProgressBar;

import app.adapters.WordListAdapter;

import me.grantland.widget.AutofitHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class LearnFragment extends Fragment {

    /**
     * Host activity used for nearly every view lookup and resource access; it is set in onAttach
     * and cleared in onDetach, so callbacks that run outside that window see null.
     */
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The reference is kept only when the context really is an Activity; otherwise `activity`
        // stays as it was.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The layout is inflated with attachToRoot false because the fragment framework adds the
     * returned view to the container itself.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_learn, container, false);
    }

    @Override
    public void onViewCreated(View itemView, Bundle savedInstanceState) {
        super.onViewCreated(itemView, savedInstanceState);
        TextView progressWordsLearned = itemView.findViewById(R.id.learned_count);
        TextView progressWordsInProgress = itemView.findViewById(R.id.in_progress_count);
        MProgressBar progressBar = itemView.findViewById(R.id.main_learn_progress);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both stores are loaded before refreshWeekViews, because that method and the bars and
        // chart it triggers read their values from AdSettings.current.
        AdSettings.loadData(activity);
        AdsData.loadData(activity);

        // Week views are refreshed before the main state, and the lesson button is wired last, so
        // each start redraws all of them from the freshly loaded data.
        refreshWeekViews();
        refreshMainState();

        setupVersionInfoLongClick();
        setupStartLessonButton();
        // The alert check needs both conditions. For example, on day 3 of use with 5 learned words
        // it runs, while on day 2, or with 6 or more words, it does not; showAlertMessage then
        // applies its own premium, network and level checks.
        int daysInUsage = AppSettings.settings.getDaysInUse(activity);
        if (daysInUsage > 2 && AppSettings.settings.getLearnedWords().size() < 6){
            showAlertMessage();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference here keeps the fragment from holding the activity once detached.
        activity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * Chooses between the empty-state panels and the word list from the size of the learned-word
     * set, then lets updateDailyViews settle which panels finally stay visible.
     */
    private void refreshMainState() {
        LinearLayout startNewDay = activity.findViewById(R.id.start_new_day_layout);
        LinearLayout wellDone = activity.findViewById(R.id.well_done_layout);
        LinearLayout listViewArea = activity.findViewById(R.id.list_view_area);
        // An empty learned set leads to either the well-done panel (day completed) or the
        // start-new-day panel. Both paths call updateDailyViews(true), which hides both panels
        // again and re-decides between them.
        if (AppSettings.settings.getLearnedWords().size() < 1) {
            if (AppSettings.settings.isDayCompleted()) {
                startNewDay.setVisibility(View.INVISIBLE);
                listViewArea.setVisibility(View.INVISIBLE);
                wellDone.setVisibility(View.VISIBLE);
                updateDailyViews(true);
            } else {
                startNewDay.setVisibility(View.VISIBLE);
                wellDone.setVisibility(View.INVISIBLE);
                listViewArea.setVisibility(View.INVISIBLE);
                updateDailyViews(true);
            }
        } else {
            startNewDay.setVisibility(View.INVISIBLE);
            wellDone.setVisibility(View.INVISIBLE);
            listViewArea.setVisibility(View.VISIBLE);
            setupRecyclerView();
            // A native ad is requested only for users who are neither premium nor have full
            // access, and even then on about 40% of visits, since Math.random() returns values in
            // [0, 1).
            if (activity != null) {
                if (!((MainActivity) activity).isPremium && !((MainActivity) activity).hasFullAccess) {
                    if (Math.random() < 0.4) {
                        loadNativeAd();
                    }
                }
            }
            updateDailyViews(false);
        }
    }

    /**
     * Turns the three counts into percentages of the total for the ring. For example, a total of
     * 40 with 10 learned and 6 in progress gives 25 and 15. Integer division truncates, so 1 of 3
     * gives 33.
     */
    private void updateProgress(int wordsNumber, int progressWords, int wordsLearned) {
        TextView progressWordsLearned = activity.findViewById(R.id.learned_count);
        TextView progressWordsInProgress = activity.findViewById(R.id.in_progress_count);
        // A zero total is replaced by 1 so the divisions below cannot throw; both percentages are
        // then just the raw counts times 100.
        if (wordsNumber == 0) {
            wordsNumber = 1;
        }
        int valueToMax = 100;
        int learnedAngle = (valueToMax * wordsLearned) / wordsNumber;
        int progressAngle = (valueToMax * progressWords) / wordsNumber;
        MProgressBar progressBar = activity.findViewById(R.id.main_learn_progress);
        Animation animation = new ProgressAnimation(progressBar, 0, learnedAngle, progressAngle);
        animation.setDuration(1000);
        progressBar.startAnimation(animation);
        progressWordsLearned.setText("" + wordsLearned);
        progressWordsInProgress.setText("" + progressWords);
    }

    /**
     * Shows the rate-app panel to users who have not rated, and to rated users on one visit in
     * ten. In both cases it needs the remote scale to be below 5.
     */
    private void showRateAppLayout() {
        LinearLayout rateAppArea = activity.findViewById(R.id.rate_app_learnFragment);
        // randomInt is in 0..9, so the value 7 comes up with probability 1/10 and lets a rated
        // user see the panel anyway.
        int randomInt = (int) (Math.random() * 10);
        if (AppSettings.settings.isRated() && randomInt != 7) {
            rateAppArea.setVisibility(View.INVISIBLE);
        } else {
            if (AdsData.remoteSettings.getScale() < 5) {
                rateAppArea.setVisibility(View.VISIBLE);
                ((MainActivity) activity).showAppGuide(rateAppArea, "Learn_fragment_rate", Layout.Alignment.ALIGN_CENTER);
            }
        }
    }

    /**
     * Resets the five promo and state panels and then decides which of them to show. Any failed
     * lookup or cast is caught and logged, which leaves the panels as far as the steps had got.
     */
    private void updateDailyViews(boolean updateWidget) throws NullPointerException {
        double chance = Math.random();
        try {
            LinearLayout recommendationLayout = activity.findViewById(R.id.invite_friends_learnFragment);
            LinearLayout tryMoreAppsLayout = activity.findViewById(R.id.try_more_apps_learnFragment);
            LinearLayout rateAppArea = activity.findViewById(R.id.rate_app_learnFragment);
            LinearLayout startNewDay = activity.findViewById(R.id.start_new_day_layout);
            LinearLayout wellDone = activity.findViewById(R.id.well_done_layout);
            // Everything starts hidden, so only the panels chosen below remain visible; this
            // overrides what refreshMainState set just before.
            startNewDay.setVisibility(View.GONE);
            wellDone.setVisibility(View.GONE);
            recommendationLayout.setVisibility(View.GONE);
            tryMoreAppsLayout.setVisibility(View.GONE);
            rateAppArea.setVisibility(View.GONE);
            // With updateWidget false (the word-list state) nothing is shown again, so all five
            // panels stay gone.
            if (updateWidget) {
                if (((MainActivity) activity).isPremium || ((MainActivity) activity).hasFullAccess) {
                    showRandomPromo();
                    startNewDay.setVisibility(View.VISIBLE);
                } else {
                    showRandomPromo();
                    startNewDay.setVisibility(View.VISIBLE);
                }
            }
            // A completed day shows the well-done panel in place of the start-new-day panel.
            if (startNewDay.getVisibility() == View.VISIBLE) {
                if (AppSettings.settings.isDayCompleted()) {
                    startNewDay.setVisibility(View.GONE);
                    wellDone.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one promo with a roll of 0..99. Rolls 0–24 show the invite panel, 25–49 the more-apps
     * panel, and 50–74 defer to showRateAppLayout, which may still hide its panel. Rolls 75–99
     * show no promo and set the message area's bottom to 0.
     */
    private void showRandomPromo() {
        int chance = (int) (Math.random() * 100);
        try {
            LinearLayout recommendationLayout = activity.findViewById(R.id.invite_friends_learnFragment);
            LinearLayout tryMoreAppsLayout = activity.findViewById(R.id.try_more_apps_learnFragment);
            // For example, a roll of 60 fails the first two tests and reaches showRateAppLayout.
            if (chance < 25) {
                showInviteIcons();
                recommendationLayout.setVisibility(View.VISIBLE);
                ((MainActivity) activity).showAppGuide(recommendationLayout, "Learn_fragment_friends", Layout.Alignment.ALIGN_CENTER);
            } else if (chance < 50) {
                showMoreAppsIcon();
                tryMoreAppsLayout.setVisibility(View.VISIBLE);
            } else if (chance < 75) {
                showRateAppLayout();
            } else {
                RelativeLayout messageArea = activity.findViewById(R.id.message_area);
                messageArea.setBottom(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a five-point line chart of words per day. It is either the daily counts or a running
     * total when isSum is true, animated over 1000 ms.
     */
    private void drawWeeklyChart(final LineChartView chart, boolean isSum) {
        chart.reset();

        String[] days = new String[5];
        for (int i = 0; i < 5; i++) {
            // Labels are taken in reverse of the stored order: point 0 uses getDays()[4] and point
            // 4 uses getDays()[0].
            Calendar calendar = AdSettings.current.getDays()[4 - i];
            days[i] = getDayName(calendar);
        }

        // Values follow the same reversal as the labels, so point 0 pairs getDays()[4] with
        // getDay5 and point 4 pairs getDays()[0] with getDay1.
        float[] dayValues = new float[5];
        dayValues[0] = AdSettings.current.getDay5();
        dayValues[1] = AdSettings.current.getDay4();
        dayValues[2] = AdSettings.current.getDay3();
        dayValues[3] = AdSettings.current.getDay2();
        dayValues[4] = AdSettings.current.getDay1();

        chart.setVisibility(View.VISIBLE);

        int dayCount = AppSettings.settings.getDayCount();
        int dailyGoal = AppSettings.settings.getDailyGoal();

        LineSet dataSet = new LineSet();
        int wordsLearned = 0;
        // In sum mode each point adds the truncated day value to a running total. For example,
        // values 3, 5, 0, 2, 4 plot as 3, 8, 8, 10, 14.
        for (int i = 0; i < 5; i++) {
            if (isSum) {
                wordsLearned += (int) dayValues[i];
                dataSet.addPoint(days[i], wordsLearned);
            } else {
                dataSet.addPoint(days[i], dayValues[i]);
            }
        }
        dataSet.setColor(activity.getResources().getColor(R.color.backgroundColor));
        dataSet.setThickness(4.0F);
        // The line is drawn across every point, from index 0 up to the set size.
        dataSet.beginAt(0);
        dataSet.endAt(dataSet.size());
        dataSet.setDotsColor(activity.getResources().getColor(R.color.firstACCENT));
        dataSet.setDotsRadius(6.0F);
        dataSet.setDotsStrokeColor(activity.getResources().getColor(R.color.colorOxfordDARK));

        chart.setClickablePointRadius(10);

        chart.setClickable(true);

        chart.addData(dataSet);
        chart.setXAxis(false);
        chart.setYAxis(false);
        chart.setYLabels(AxisController.LabelPosition.NONE);
        chart.setLabelsColor(activity.getResources().getColor(R.color.white));

        // The chart library's own Animation class is named in full because the
        // android.view.animation Animation is already imported.
        com.db.chart.view.animation.Animation animation = new com.db.chart.view.animation.Animation(1000);
        animation.setEasing(new SineEase());
        chart.show(animation);
    }

    /**
     * Replaces the alert area's content with a single message, or empties it, depending on the
     * host's state. Any failure is caught and logged.
     */
    private void showAlertMessage() {
        try {
            final LinearLayout alertArea = activity.findViewById(R.id.alert_area);
            // The area is cleared first so repeated onStart calls never stack more than one
            // message.
            alertArea.removeAllViews();
            // The message appears only for a non-premium user with no network who still has
            // unanswered language levels.
            if (!((MainActivity) activity).isPremium && !((MainActivity) activity).isNetworkAvailable()
                    && ((MainActivity) activity).hasUnansweredLanguageLevels()) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                RelativeLayout messageLayout = (RelativeLayout) inflater.inflate(R.layout.message_layout, null, false);
                ImageButton buttonCloseLayout = messageLayout.findViewById(R.id.button_close_message);
                buttonCloseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertArea.removeAllViews();
                        alertArea.setVisibility(View.INVISIBLE);
                    }
                });
                alertArea.addView(messageLayout);
                alertArea.setVisibility(View.VISIBLE);
                // Tapping the message body opens page 2 of the host and dismisses the alert; the
                // close button only dismisses it.
                messageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) activity).showPage(2);
                        alertArea.removeAllViews();
                        alertArea.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                alertArea.removeAllViews();
                alertArea.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores this layout's start button in the host's field and then asks the host to update it. A
     * missing view or a host that is not a MainActivity raises an exception that is logged.
     */
    private void setupStartLessonButton() {
        try {
            ((MainActivity) activity).startLessonButton = (Button) activity.findViewById(R.id.start_new_lesson_button);
            ((MainActivity) activity).updateLessonButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deduplicates, enriches and sorts the given words, and modifies the passed set in place as
     * well as returning a sorted copy.
     */
    private ArrayList<Word> loadSortedWords(Set<Word> wordSet) {
        final HashMap<String, Word> uniqueWordsMap = new HashMap<>();

        // Loop through the wordSet and put each word into the map
        for (Word word : wordSet) {
            // Words with the same text map to one key, and a later put replaces an earlier one.
            // Which duplicate survives therefore depends on the set's iteration order.
            uniqueWordsMap.put(word.getWord(), word);
        }

        // Clear the set and add the unique words from the map
        wordSet.clear();
        // Refilling the caller's own set means the settings' learned-word collection itself loses
        // its duplicates.
        wordSet.addAll(uniqueWordsMap.values());

        for (Word word : wordSet) {
            // Each word's progress is read from a database and table chosen by its level. For
            // example, level "B1" uses the unsuffixed database and table
            // "table_words_progress_b1", while level "my" switches to the "_my" database and
            // "table_words_progress_my".
            String wordProgressDatabaseName = WordDatabaseHelper.progressDatabaseName("");
            String wordTableName = "table_words_progress_" + word.getLevel().toLowerCase();
            if (word.getLevel().equals("my")) {
                wordProgressDatabaseName = WordDatabaseHelper.progressDatabaseName("_my");
                wordTableName = "table_words_progress_my";
            }
            // The repeat count and next repeat date are copied onto the word objects, so the
            // comparator below sorts on freshly loaded values.
            int repeat = word.loadRepeatCalc(activity, word.getId(), wordProgressDatabaseName, 1, wordTableName);
            Calendar nextRepeatDate = word.loadNextRepeatDate(activity, word.getId(), wordProgressDatabaseName, 1, wordTableName);
            word.setRepeatCalc(repeat);
            word.setNextRepeatDate(nextRepeatDate);
        }
        ArrayList<Word> words = new ArrayList<>();
        words.addAll(wordSet);
        Collections.sort(words, new WordComparator());
        return words;
    }

    /**
     * Builds a dialog with four goal options. The current one is pre-checked, and each choice
     * saves the goal and speed, redraws the day bars and closes the dialog.
     */
    private void showDailyGoalDialog() {
        final Dialog goalDialog = new Dialog(activity);
        goalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        goalDialog.setContentView(R.layout.dialog_daily_goal);
        goalDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        goalDialog.setCancelable(true);

        TextView showValue1 = (TextView) goalDialog.findViewById(R.id.per_day_1);
        TextView showValue2 = (TextView) goalDialog.findViewById(R.id.per_day_2);
        TextView showValue3 = (TextView) goalDialog.findViewById(R.id.per_day_3);
        TextView showValue4 = (TextView) goalDialog.findViewById(R.id.per_day_4);

        TextView showMonthValue1 = (TextView) goalDialog.findViewById(R.id.per_month_1);
        TextView showMonthValue2 = (TextView) goalDialog.findViewById(R.id.per_month_2);
        TextView showMonthValue3 = (TextView) goalDialog.findViewById(R.id.per_month_3);
        TextView showMonthValue4 = (TextView) goalDialog.findViewById(R.id.per_month_4);

        // The four daily goals shown are 15, 30, 50 and 100 words; the monthly lines below are
        // each 30 times these, for example 15 × 30 = 450.
        showValue1.setText(15 + " " + getResources().getString(R.string.per_day));
        showValue2.setText(30 + " " + getResources().getString(R.string.per_day));
        showValue3.setText(" " + 50 + " " + getResources().getString(R.string.per_day));
        showValue4.setText(100 + " " + getResources().getString(R.string.per_day));
        showMonthValue1.setText(450 + " " + getResources().getString(R.string.per_month));
        showMonthValue2.setText(900 + " " + getResources().getString(R.string.per_month));
        showMonthValue3.setText(1500 + " " + getResources().getString(R.string.per_month));
        showMonthValue4.setText(3000 + " " + getResources().getString(R.string.per_month));

        AutofitHelper.create(showValue1).setMaxTextSize(16);
        AutofitHelper.create(showValue2).setMaxTextSize(16);
        AutofitHelper.create(showValue3).setMaxTextSize(16);
        AutofitHelper.create(showValue4).setMaxTextSize(16);
        AutofitHelper.create(showMonthValue1).setMaxTextSize(14);
        AutofitHelper.create(showMonthValue2).setMaxTextSize(14);
        AutofitHelper.create(showMonthValue3).setMaxTextSize(14);
        AutofitHelper.create(showMonthValue4).setMaxTextSize(14);

        final CheckBox checkbox1 = (CheckBox) goalDialog.findViewById(R.id.checkbox_1);
        final CheckBox checkbox2 = (CheckBox) goalDialog.findViewById(R.id.checkbox_2);
        final CheckBox checkbox3 = (CheckBox) goalDialog.findViewById(R.id.checkbox_3);
        final CheckBox checkbox4 = (CheckBox) goalDialog.findViewById(R.id.checkbox_4);

        checkbox1.setChecked(false);
        checkbox2.setChecked(false);
        checkbox3.setChecked(false);
        checkbox4.setChecked(false);

        // The current goal is matched against the four configured goals; a value matching none
        // leaves every box unchecked.
        if (AppSettings.settings.getDailyGoal() == AppSettings.getGoalOne()) {
            checkbox1.setChecked(true);
        } else if (AppSettings.settings.getDailyGoal() == AppSettings.getGoalTwo()) {
            checkbox2.setChecked(true);
        } else if (AppSettings.settings.getDailyGoal() == AppSettings.getGoalThree()) {
            checkbox3.setChecked(true);
        } else if (AppSettings.settings.getDailyGoal() == AppSettings.getGoalFour()) {
            checkbox4.setChecked(true);
        }

        LinearLayout speed1 = (LinearLayout) goalDialog.findViewById(R.id.learing_speed_layout_1);
        LinearLayout speed2 = (LinearLayout) goalDialog.findViewById(R.id.learing_speed_layout_2);
        final LinearLayout speed3 = (LinearLayout) goalDialog.findViewById(R.id.learing_speed_layout_3);
        final LinearLayout speed4 = (LinearLayout) goalDialog.findViewById(R.id.learing_speed_layout_4);


        // Every option listener follows the same order: set goal and speed, save, then redraw. The
        // redraw reads the new goal to rescale the bars and swap the rocket icon.
        speed1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.settings.setGoal(AppSettings.getGoalOne());
                AppSettings.settings.setSpeed(AppSettings.getSpeedOne());
                AppSettings.saveSettings(activity);
                updateDayProgressBars();
                goalDialog.cancel();
            }
        });
        speed2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.settings.setGoal(AppSettings.getGoalTwo());
                AppSettings.settings.setSpeed(AppSettings.getSpeedTwo());
                AppSettings.saveSettings(activity);
                updateDayProgressBars();
                goalDialog.cancel();
            }
        });
        speed3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.settings.setGoal(AppSettings.getGoalThree());
                AppSettings.settings.setSpeed(AppSettings.getSpeedThree());
                AppSettings.saveSettings(activity);
                updateDayProgressBars();
                goalDialog.cancel();
            }
        });
        speed4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.settings.setGoal(AppSettings.getGoalFour());
                AppSettings.settings.setSpeed(AppSettings.getSpeedFour());
                AppSettings.saveSettings(activity);
                updateDayProgressBars();
                goalDialog.cancel();
            }
        });

        final LinearLayout goPremiumLayout3 = (LinearLayout) goalDialog.findViewById(R.id.go_premium_layout_3);
        final LinearLayout goPremiumLayout4 = (LinearLayout) goalDialog.findViewById(R.id.go_premium_layout_4);

        final TextView goPremiumText3 = (TextView) goalDialog.findViewById(R.id.go_premium_text3);
        final TextView goPremiumText4 = (TextView) goalDialog.findViewById(R.id.go_premium_text4);
        AutofitHelper.create(goPremiumText3).setMaxTextSize(14);
        AutofitHelper.create(goPremiumText4).setMaxTextSize(14);
        ImageView rocket3 = goalDialog.findViewById(R.id.rocket_03);
        ImageView rocket4 = goalDialog.findViewById(R.id.rocket_04);

        // Options 3 and 4 are open to premium users and to anyone holding any of the B1, B2, C1,
        // C2 or my level flags; everyone else gets them locked.
        if (((MainActivity) activity).isPremium || ((MainActivity) activity).levelB1 || ((MainActivity) activity).levelB2 || ((MainActivity) activity).levelC1 || ((MainActivity) activity).levelC2 || ((MainActivity) activity).levelMy) {
            goPremiumLayout3.setVisibility(View.GONE);
            checkbox3.setVisibility(View.VISIBLE);

            goPremiumLayout4.setVisibility(View.GONE);
            checkbox4.setVisibility(View.VISIBLE);
        } else {
            // Locking replaces the goal listeners of the two fastest speeds with the premium offer
            lockPremiumOption(speed3, checkbox3, rocket3);
            lockPremiumOption(speed4, checkbox4, rocket4);
        }

        // The dialog is shown only after every listener and lock is in place.
        goalDialog.show();
    }

    /**
     * Adds a long-press on the progress ring that saves settings and shows a toast with version
     * code and name, days in use, and the sizes of the repeat and part-word lists labelled L4 and
     * L5.
     */
    private void setupVersionInfoLongClick() {
        MProgressBar progressRing = activity.findViewById(R.id.main_learn_progress);

        progressRing.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Show version code and version name when long clicked
                try {
                    // Looking up the app's own package can throw NameNotFoundException, which is
                    // caught and only logged, so no toast appears in that case.
                    PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    String versionName = pinfo.versionName;
                    int versionCode = pinfo.versionCode;
                    AppSettings.saveSettings(activity);
                    Toast.makeText(activity, "Version Code: " + versionCode + "\n" +
                            "Version Name: " + versionName + "\n" +
                            "D:" + AppSettings.settings.getDaysInUse(activity) +
                            ", L4:" + AppSettings.settings.getRepeatList().size() +
                            ", L5:" + AppSettings.settings.getPartWords().size(), Toast.LENGTH_SHORT).show();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Sets the goal button's rocket icon from the current daily goal and wires it to open the goal
     * dialog. A goal matching none of the four keeps the existing icon.
     */
    private void updateDailyGoalButton() {
        ImageView dailyGoalButton = activity.findViewById(R.id.daily_goal_button);
        if (AppSettings.settings.getDailyGoal() == AppSettings.getGoalOne()) {
            dailyGoalButton.setImageResource(R.drawable.ic_rocket01);
        } else if (AppSettings.settings.getDailyGoal() == AppSettings.getGoalTwo()) {
            dailyGoalButton.setImageResource(R.drawable.ic_rocket02);
        } else if (AppSettings.settings.getDailyGoal() == AppSettings.getGoalThree()) {
            dailyGoalButton.setImageResource(R.drawable.ic_rocket03);
        } else if (AppSettings.settings.getDailyGoal() == AppSettings.getGoalFour()) {
            dailyGoalButton.setImageResource(R.drawable.ic_rocket04);
        }
        ((MainActivity) activity).showAppGuide(dailyGoalButton, "Learn_fragment_goal", Layout.Alignment.ALIGN_NORMAL);
        // The listener is set again on every call, replacing the previous one rather than adding
        // to it.
        dailyGoalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDailyGoalDialog();
            }
        });
    }

    /**
     * Turns a goal option into a premium upsell. It greys its background, hides its checkbox,
     * replaces its click listener with one that opens PremiumActivity, and desaturates its rocket
     * icon.
     */
    private void lockPremiumOption(LinearLayout speedLayout, CheckBox checkBox, ImageView rocketIcon) {
        speedLayout.setBackground(getResources().getDrawable(R.drawable.descripton_area_disable));
        checkBox.setVisibility(View.GONE);
        // This listener replaces the goal-setting one attached earlier, so a tap on a locked
        // option never changes the goal.
        speedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, PremiumActivity.class);
                // To pass any data to next activity
                intent.putExtra("isPromo", false);
                // start your next activity
                startActivity(intent);
            }
        });
        // A saturation of 0 turns the rocket icon to greyscale.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        rocketIcon.setColorFilter(filter);
    }

    /**
     * Labels the five day columns, redraws the per-day bars and the chart state, and animates the
     * overall ring from AdSettings.current.
     */
    private void refreshWeekViews() {
        TextView[] dayViews = new TextView[5];
        // The view ids carry weekday names, but each label's text comes from the stored calendar
        // at the same index, so the shown weekday follows the data and not the id.
        dayViews[0] = (TextView) activity.findViewById(R.id.friday);
        dayViews[1] = (TextView) activity.findViewById(R.id.thursday);
        dayViews[2] = (TextView) activity.findViewById(R.id.wednesday);
        dayViews[3] = (TextView) activity.findViewById(R.id.tuesday);
        dayViews[4] = (TextView) activity.findViewById(R.id.monday);
        for (int i = 0; i < 5; i++) {
            setDayLabel(dayViews[i], AdSettings.current.getDays()[i]);
        }

        updateDayProgressBars();
        // The ring receives the total, in-progress and learned counts, in that order.
        updateProgress(AdSettings.current.getTotal(), AdSettings.current.getInProgress(), AdSettings.current.getLearned());
    }

    /**
     * Rescales and animates the five day bars against the current goal, then refreshes the goal
     * button and chart toggle. This is why a goal change in the dialog updates all of them at
     * once.
     */
    private void updateDayProgressBars() {
        ProgressBar dayBar1 = activity.findViewById(R.id.progress_day1);
        ProgressBar dayBar2 = activity.findViewById(R.id.progress_day2);
        ProgressBar dayBar3 = activity.findViewById(R.id.progress_day3);
        ProgressBar dayBar4 = activity.findViewById(R.id.progress_day4);
        ProgressBar dayBar5 = activity.findViewById(R.id.progress_day5);

        int dayCount = AppSettings.settings.getDayCount();
        int dailyGoal = AppSettings.settings.getDailyGoal();
        // A bar is full when a day reaches the goal times the day count. For example, a day count
        // of 1 and a goal of 30 gives a maximum of 30 words.
        int maxValue = dayCount * dailyGoal;

        animateDayBar(dayBar1, maxValue, AdSettings.current.getDay1());
        animateDayBar(dayBar2, maxValue, AdSettings.current.getDay2());
        animateDayBar(dayBar3, maxValue, AdSettings.current.getDay3());
        animateDayBar(dayBar4, maxValue, AdSettings.current.getDay4());
        animateDayBar(dayBar5, maxValue, AdSettings.current.getDay5());

        // Both helpers run on every bar redraw, re-reading the goal and the saved chart mode.
        updateDailyGoalButton();
        setupChartToggle();

        ((MainActivity) activity).showAppGuide(dayBar3, "Learn_fragment_chart", Layout.Alignment.ALIGN_CENTER);
    }

    /**
     * Starts from the saved chart visibility. A click on the bars switches to the cumulative
     * chart, a click on that to the daily chart, and a click on the daily chart returns to the
     * bars. Every click saves the mode.
     */
    private void setupChartToggle() {
        LinearLayout chartLayout = activity.findViewById(R.id.dailyProgressWidget);
        final LinearLayout dayProgressBars = activity.findViewById(R.id.dailyProgressBars);
        final LineChartView summaryChart = activity.findViewById(R.id.lineChartView);

        // With the chart mode saved, the chart is redrawn in the saved cumulative or daily form
        // and the bars are hidden.
        if (AppSettings.settings.isChartVisible()) {
            summaryChart.setVisibility(View.VISIBLE);
            drawWeeklyChart(summaryChart, AppSettings.settings.isCumulative());
            dayProgressBars.setVisibility(View.INVISIBLE);
        } else {
            summaryChart.setVisibility(View.INVISIBLE);
            dayProgressBars.setVisibility(View.VISIBLE);
        }

        chartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next state is decided from what is currently visible, not from the saved
                // flags. For example, bars visible means the click moves to the cumulative chart.
                if (dayProgressBars.getVisibility() == View.VISIBLE) {
                    dayProgressBars.setVisibility(View.INVISIBLE);
                    summaryChart.setVisibility(View.VISIBLE);
                    AppSettings.settings.setCumulative(true);
                    AppSettings.settings.setDaily(false);
                    drawWeeklyChart(summaryChart, AppSettings.settings.isCumulative());
                    Toast.makeText(activity, "" + activity.getResources().getString(R.string.chart_cumulative), Toast.LENGTH_SHORT).show();
                } else if (summaryChart.getVisibility() == View.VISIBLE) {
                    // On the chart, the cumulative flag decides the next step: cumulative goes to
                    // daily, and daily goes back to the bars.
                    if (AppSettings.settings.isCumulative()) {
                        dayProgressBars.setVisibility(View.INVISIBLE);
                        summaryChart.setVisibility(View.VISIBLE);
                        AppSettings.settings.setCumulative(false);
                        AppSettings.settings.setDaily(false);
                        drawWeeklyChart(summaryChart, AppSettings.settings.isCumulative());
                        Toast.makeText(activity, "" + activity.getResources().getString(R.string.chart_daily), Toast.LENGTH_SHORT).show();
                    } else {
                        summaryChart.setVisibility(View.INVISIBLE);
                        dayProgressBars.setVisibility(View.VISIBLE);
                        AppSettings.settings.setCumulative(false);
                        AppSettings.settings.setDaily(true);
                    }
                }
                // The settings are saved after every click, whichever branch ran.
                AppSettings.saveSettings(activity);
            }
        });
    }

    /**
     * Draws one day bar. Both the maximum and the value are scaled by 100, so the integer
     * animation passes through 100 steps per word. For example, 7 words against a maximum of 30
     * animates progress from 0 to 700 of 3000.
     */
    private void animateDayBar(ProgressBar bar, int maxValue, final int dayValue) {
        int multiplier = 100;
        final int learnedAngle = multiplier * dayValue;
        int maxAngle = multiplier * maxValue;
        bar.setMax(maxAngle);
        // Secondary progress is set to the full maximum so the secondary track always spans the
        // whole bar behind the learned part.
        bar.setSecondaryProgress(maxAngle);
        bar.setProgress(learnedAngle);
        // A long press shows a tooltip with the day's word count; any failure building it is
        // logged, and returning false leaves the press unconsumed.
        bar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    new Tooltip(
                            activity,
                            view,
                            dayValue + " " + activity.getResources().getString(R.string.words),
                            0.0F,
                            0,
                            0).build().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        // The progress animation always starts from 0, so each redraw replays the fill even when
        // the value has not changed.
        ObjectAnimator animation = ObjectAnimator.ofInt(bar, "progress", 0, learnedAngle);
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    /**
     * Maps a calendar's weekday to the localized day name. The result stays empty when no weekday
     * matches.
     */
    private String getDayName(Calendar calendar) {
        String result = "";
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            result += getResources().getString(R.string.Monday);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            result += getResources().getString(R.string.Tuesday);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            result += getResources().getString(R.string.Wednesday);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            result += getResources().getString(R.string.Thursday);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            result += getResources().getString(R.string.Friday);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            result += getResources().getString(R.string.Saturday);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            result += getResources().getString(R.string.Sunday);
        }
        return result;
    }

    /**
     * Writes the localized weekday of the calendar into the view; a weekday matching none of the
     * branches leaves the text unchanged.
     */
    private void setDayLabel(TextView textView, Calendar calendar) {
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            textView.setText(getResources().getString(R.string.Monday));
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            textView.setText(getResources().getString(R.string.Tuesday));
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            textView.setText(getResources().getString(R.string.Wednesday));
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            textView.setText(getResources().getString(R.string.Thursday));
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            textView.setText(getResources().getString(R.string.Friday));
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            textView.setText(getResources().getString(R.string.Saturday));
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            textView.setText(getResources().getString(R.string.Sunday));
        }
    }

    /**
     * Fills the three invite icons with three different drawables picked at random from nine, and
     * returns the first one's id.
     */
    private int showInviteIcons() {
        ImageView icon1 = activity.findViewById(R.id.invite_1_learn);
        ImageView icon2 = activity.findViewById(R.id.invite_2_learn);
        ImageView icon3 = activity.findViewById(R.id.invite_3_learn);
        int[] icons = new int[]{R.drawable.ic_invite_1, R.drawable.ic_invite_2, R.drawable.ic_invite_3,
                R.drawable.ic_invite_4, R.drawable.ic_invite_5, R.drawable.ic_invite_6,
                R.drawable.ic_invite_7, R.drawable.ic_invite_8, R.drawable.ic_invite_9};
        int randomInt1, randomInt2, randomInt3;
        // Rejection sampling repeats the three draws until all indices differ. A try succeeds with
        // probability 9·8·7/729 ≈ 0.69, so about 1.45 tries are needed on average.
        do {
            randomInt1 = (int) (Math.random() * (icons.length));
            randomInt2 = (int) (Math.random() * (icons.length));
            randomInt3 = (int) (Math.random() * (icons.length));
        } while ((randomInt1 == randomInt2) || (randomInt1 == randomInt3) || (randomInt2 == randomInt3));
        icon1.setImageResource(icons[randomInt1]);
        icon2.setImageResource(icons[randomInt2]);
        icon3.setImageResource(icons[randomInt3]);
        // The returned drawable id is the one shown in the first icon.
        return icons[randomInt1];
    }

    /**
     * Each build makes sure the speech engine is set up, and loadSortedWords rewrites the
     * settings word set. The adapter's last flag is true on about 70% of builds.
     */
    private void setupRecyclerView() {
        NotificationScheduler.init(activity, activity.getPackageName());
        // The list is built from loadSortedWords, so the settings set has its duplicates removed
        // and the words are shown sorted with fresh repeat data.
        ArrayList<Word> words = loadSortedWords(AppSettings.settings.getLearnedWords());
        RecyclerView rv = activity.findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        rv.setLayoutManager(llm);
        // The last adapter flag is drawn anew on each build, so two visits can construct the
        // adapter with different values.
        WordListAdapter wordListAdapter = new WordListAdapter(activity, words, ((MainActivity) activity).isPremium, Math.random() < 0.7);
        rv.setAdapter(wordListAdapter);
        ((MainActivity) activity).showAppGuide(rv, "Learn_fragment_flashcard", Layout.Alignment.ALIGN_NORMAL);
    }

    /**
     * Shows one of five more-apps icons, chosen uniformly with an index from 0 to 4.
     */
    private void showMoreAppsIcon() {
        ImageView icon = activity.findViewById(R.id.try_more_apps_icon_learnFragment);
        int[] icons = new int[]{R.drawable.ic_more_apps_idioms, R.drawable.ic_more_apps_geo_quiz,
                R.drawable.ic_more_apps_ielts, R.drawable.ic_more_apps_oxford3000,
                R.drawable.ic_more_apps_phrasal_verbs};
        int randomInt = (int) (Math.random() * (icons.length));
        icon.setImageResource(icons[randomInt]);
    }

    /**
     * Requests one native ad with muted video and, when it arrives, binds it into a freshly
     * inflated ad view that replaces the top placeholder's content.
     */
    protected void loadNativeAd() {

        final FrameLayout frameLayout =
                activity.findViewById(R.id.fl_adplaceholder_top);

        // The ad view is inflated once per request, before loading, and captured by the callback
        // below.
        final NativeAdView adView = (NativeAdView) getLayoutInflater()
                .inflate(R.layout.ad_facebook_200, null);
        AdLoader.Builder builder = new AdLoader
                .Builder(activity, AdsData.getInterstitialAdUnitId());

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                try {
                    // Binding happens before the placeholder is cleared. If binding throws, the
                    // exception is logged and the placeholder keeps its previous content.
                    NativeAdBinder.populateNativeAd(activity, unifiedNativeAd, adView,
                            R.layout.ad_facebook_200, R.drawable.button_admob_yellow);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Video in the native ad starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
        }).build();

        // The load is asynchronous; the placeholder only changes later, in the loaded callback.
        adLoader.loadAd(new AdRequest.Builder().build());

    }
}
