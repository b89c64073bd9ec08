/*
 * Shows one vocabulary level's words as a scrollable card list and lets the user filter, search
 * and mark them for learning. onCreate reads the level name from the launching intent and derives
 * the words and progress database and table names from it. It then fills wordIds with a contiguous
 * id range and hands that list to a new VocsAdapter through showWords. Menu filters rerun
 * filterWords on a background thread while a main-thread Handler polls the shared filteredIds list
 * and filterFinished flag, rebuilding the adapter from that list; search runs the same filter on
 * the calling thread. Back navigation goes through the LessonStarter chosen by createAdHelper,
 * whose onLessonReady callback then runs the default back handling.
 */
package com.veltario.toefl.vocs;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.persistence.AdsData;
import app.persistence.AppSettings;
import app.persistence.GuideData;
import app.quiz.progress.SessionTracker;
import app.words.WordDatabaseHelper;

import notifications.NotificationScheduler;

import com.github.amlcurran.showcaseview.targets.ViewTarget;

import com.veltario.toefl.MainActivity;
import com.veltario.toefl.PremiumActivity;
import com.veltario.toefl.R;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ads.AdHelper;
import ads.AdListener;
import ads.LessonStarter;
import ads.NoAdsHelper;

import java.util.ArrayList;

/**
 * Implements AdListener so the ad helper built in createAdHelper can call back through
 * onLessonReady. The protected methods are steps that onCreate runs in a fixed order, each relying
 * on fields set by the steps before it.
 */
public class VocsActivity extends AppCompatActivity implements AdListener {

    /**
     * Read once in onCreate by loadPremiumFlags. isPremium hides the premium banner and is passed
     * to every adapter; together with hasPaidAccess it decides whether ads are shown.
     */
    protected boolean isPremium;
    protected boolean hasPaidAccess;
    private SoundPool soundPool;
    /**
     * Assigned at the end of onCreate; navigateTo calls methods on it, so it must be set before
     * any back navigation.
     */
    protected LessonStarter adHelper;
    /**
     * loadIntList sets endIndex to the words table's row count and adds ids below it;
     * updateLearningStatus updates progress rows whose _id lies from startIndex to endIndex
     * inclusive.
     */
    protected int startIndex = 0;
    protected int endIndex = 0;
    /**
     * The polling Runnable from the latest runFilterInBackground call; its final branch removes it
     * from the handler.
     */
    private Runnable updateTask;
    /**
     * Shared between the filter thread, which appends ids to the list, and the main-thread poll,
     * which reads its size and passes it to a new adapter; filterFinished tells the poll when to
     * stop.
     */
    private ArrayList<Integer> filteredIds = new ArrayList<>();
    boolean filterFinished = false;
    /**
     * Values read by the switch in filterWords. FILTER_SPARE and FILTER_SPARE2 have no case there,
     * so in those modes no word is added.
     */
    private final int FILTER_ALL = 0;
    private final int FILTER_MASTERED = 1;
    private final int FILTER_LEARNED = 2;
    private final int FILTER_SKIPPED = 3;
    private final int FILTER_SPARE = 4;
    private final int FILTER_SPARE2 = 5;
    /**
     * Set by the menu before a background filter starts; the search box reuses whatever mode is
     * current.
     */
    private int filterMode = FILTER_ALL;
    private String searchQuery;
    protected RecyclerView recyclerView;
    protected VocsAdapter adapter;
    /**
     * The list the screen shows after onCreate and after each search. A search replaces it with
     * the filtered list, so a later updateLearningStatus redraws the filtered ids.
     */
    protected ArrayList<Integer> wordIds;
    protected String vocabularyName;
    protected String title;
    /**
     * Set by setupDatabaseNames from vocabularyName and passed unchanged to every adapter and
     * WordDatabaseHelper.
     */
    protected String dbName;
    protected String progressDbName;
    protected int dbVersion;
    protected int progressDbVersion;
    protected String tableName;
    protected String progressTableName;

    // загрузка и вывод на экран элементов
    private void runFilterInBackground(String query){
        // ставим экран ожидания
        setWaitingScreenVisible(true);
        // a new list, so the one the shown adapter holds is not cleared under it; false, so the poll waits for this run
        filteredIds = new ArrayList<>();
        filterFinished = false;
        ArrayList<Integer> ids = filteredIds; // this run's list, even if a search replaces the field meanwhile

        Runnable filterWords = new Runnable() {
            @Override
            public void run() {
                filterWords(query, ids);
            }
        };
        Thread thread = new Thread(filterWords);
        // A daemon thread does not keep the VM from exiting while a filter is still running.
        thread.setDaemon(true);
        thread.start();

        // new Handler() binds to the calling thread's looper. Called from onOptionsItemSelected,
        // that is the main thread, so the poll may touch views.
        Handler handler = new Handler();
        updateTask = new Runnable() {
            @Override
            public void run() {
                // filterFinished turns true only after the filter thread has finished or failed, so
                // false here means the filter is still running. With fewer than 5 ids,
                // check again each second. With 5 or more, show that partial list and check again
                // after 4 seconds. Once it has finished, show the final list and stop.
                if(!filterFinished && filteredIds.size()<5){
                    handler.postDelayed(this, 1000); // Проверяем каждую секунду
                }else if(!filterFinished && filteredIds.size()>=5){
                    // 1ый кусок
                    showWords(filteredIds);
                    setWaitingScreenVisible(false);
                    handler.postDelayed(this, 4000);
                }else{
                    // 2ой кусок
                    showWords(filteredIds);
                    // убираем экран ожидания
                    setWaitingScreenVisible(false);
                    // No repost follows in this branch, so polling stops after this final show.
                    handler.removeCallbacks(updateTask);
                }
            }
        };
        // The first check runs on the next loop pass, not after a delay.
        handler.post(updateTask);
    }


    /**
     * Returns an AdHelper with this activity as both context and listener when shouldShowAds
     * allows ads, otherwise a NoAdsHelper. navigateTo drives either one the same way.
     */
    private LessonStarter createAdHelper() {
        if (shouldShowAds()) {
            return new AdHelper(
                    this,
                    this,
                    "ca-app-pub-0000000000000000/0000000000"
            );
        } else {
            return new NoAdsHelper(this);
        }
    }

    /**
     * Must run before setupPremiumButton and createAdHelper, which read these flags.
     */
    private void loadPremiumFlags() {
        this.isPremium = AppSettings.settings.isPremium(this);
        this.hasPaidAccess = AppSettings.settings.hasFullAccess(this);
    }

    /**
     * Reloads guide state on every call, then picks the guide that fits this list. The flashcard
     * guide applies to every level except "my", and the add-word guide only to "my". Any other key
     * gives false.
     */
    private boolean shouldShowFlashcardGuide(String guideKey){
        GuideData.loadGuides(this);
        switch (guideKey){
            case "Vocs_flashcard":
                return GuideData.guides.get("Vocs_flashcard")
                        .isSeen() == false && !vocabularyName.equals("my");
            case "Vocs_add_new_word":
                return GuideData.guides.get("Vocs_add_new_word")
                        .isSeen() == false && vocabularyName.equals("my");
            default:
                return false;
        }
    }

    /**
     * Ads are shown only when the user has neither premium nor full access and the remote settings
     * enable them.
     */
    private boolean shouldShowAds() {
        AdsData.remoteSettings.refresh();
        double probability2show = Math.random();
        return !isPremium
                && !hasPaidAccess
                && AdsData.remoteSettings.isEnabled();
    }

    /**
     * Premium users lose the banner entirely; others get it tinted and wired to the premium
     * screen.
     */
    private void setupPremiumButton() {
        LinearLayout goPremium = findViewById(R.id.vocs_go_premium);

        if (isPremium) {
            goPremium.setVisibility(View.GONE);
        } else {
            goPremium.setBackgroundColor(getResources().getColor(R.color.secondMAIN));
            goPremium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickGoPremium(v);
                }
            });
        }
    }

    /**
     * Sets is_learning to 1 or 0 in one UPDATE for every progress row whose _id is in the
     * inclusive range. For example, with startIndex 0 and 300 words, that is ids 0 through 300. It
     * then flushes the session tracker and redraws wordIds, so the adapter rebinds and each card
     * re-reads its checkbox state from the database.
     */
    private void updateLearningStatus(boolean isLearning) {
        WordDatabaseHelper wordDatabaseHelper = new WordDatabaseHelper(this, progressDbName, progressDbVersion);
        SQLiteDatabase sqLiteDatabase = wordDatabaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("is_learning", isLearning ? 1 : 0);
        sqLiteDatabase.update(progressTableName, cv, "_id >= ? AND _id <= ?",
                new String[]{Integer.toString(startIndex), Integer.toString(endIndex)});
        wordDatabaseHelper.close();
        SessionTracker tracker = SessionTracker.getInstance(this);
        tracker.flush();
        tracker = SessionTracker.getInstance(this);
        // обновим информацию на экране
        showWords(wordIds);
    }

    /**
     * Up to six sounds can play at once. API 21 and later use the builder with media usage
     * attributes; older versions use the constructor on the music stream.
     */
    private void initSoundPool() {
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

    /**
     * A null intent keeps whatever intent the helper already holds; start() then runs the helper's
     * flow.
     */
    private void navigateTo(Intent intent) {
        if (intent != null) {
            adHelper.setIntent(intent);
        }
        adHelper.start();
    }

    /**
     * Keeps a word when its word column contains the query case-insensitively and its progress
     * fits filterMode. MASTERED needs is_learning 1 and repeat_calc above 9. LEARNED needs
     * is_learning 1 and repeat_calc from 1 to 9. SKIPPED needs is_learning other than 1. A word
     * with no progress row counts as not learning with repeat_calc 0, so it passes only ALL and
     * SKIPPED. For example, a learning word with repeat_calc 10 is mastered, and one with 9 is
     * learned. An empty query matches every word.
     */
    protected ArrayList<Integer> filterWords(String query, ArrayList<Integer> ids) {
        try {
            WordDatabaseHelper adapterHelper = new WordDatabaseHelper(this, dbName, dbVersion);
            SQLiteDatabase db = adapterHelper.getReadableDatabase();
            // Both queries are ordered by _id so the two cursors can be walked together in a
            // single pass.
            Cursor wordsCursor = db.query(tableName, null, null, null, null, null, "_id");

            WordDatabaseHelper progressHelper = new WordDatabaseHelper(this, progressDbName, progressDbVersion);
            SQLiteDatabase progressDb = progressHelper.getReadableDatabase();
            Cursor progressCursor = progressDb.query(progressTableName, null, null, null, null, null, "_id");

            // Очищаем список перед началом фильтрации.
            this.filterFinished = false;
            // filterFinished was reset to false just above, so the poll loop keeps waiting while this
            // list is emptied and refilled.
            ids.clear();
            if (wordsCursor.moveToFirst()) {
                int _idColumn = wordsCursor.getColumnIndex("_id");
                int wordColumn = wordsCursor.getColumnIndex("word");

                // Проверяем, удалось ли перейти на запись progressCursor.
                boolean hasProgressRows = progressCursor.moveToFirst();
                // These defaults are never read, because the progress cursor is read only when
                // hasProgressRows is true.
                int isLearningColumn = 0;
                int repeatCalcColumn = 0;
                if (hasProgressRows) {
                    isLearningColumn = progressCursor.getColumnIndex("is_learning");
                    repeatCalcColumn = progressCursor.getColumnIndex("repeat_calc");
                }

                do {
                    int currentId = wordsCursor.getInt(_idColumn);
                    if (wordsCursor.getString(wordColumn).toLowerCase().contains(query.toLowerCase())) {
                        boolean isAddToList = false;

                        boolean isLearning = false;
                        int repeatCalc = 0;
                        // Both cursors run in _id order: the progress cursor steps on to this
                        // word's own row, so ids that skip (a deleted "my" word) still match.
                        while (hasProgressRows && !progressCursor.isAfterLast()
                                && progressCursor.getInt(progressCursor.getColumnIndex("_id")) < currentId) {
                            progressCursor.moveToNext();
                        }
                        if (hasProgressRows && !progressCursor.isAfterLast()
                                && progressCursor.getInt(progressCursor.getColumnIndex("_id")) == currentId) {
                            isLearning = progressCursor.getInt(isLearningColumn) == 1;
                            repeatCalc = progressCursor.getInt(repeatCalcColumn);
                        }

                        // Проверка условий для добавления слов в список.
                        switch (filterMode) {
                            case FILTER_ALL:
                                isAddToList = true;
                                break;
                            case FILTER_MASTERED:
                                if (isLearning && repeatCalc > 9) {
                                    isAddToList = true;
                                }
                                break;
                            case FILTER_LEARNED:
                                if (isLearning && repeatCalc > 0 && repeatCalc <= 9) {
                                    isAddToList = true;
                                }
                                break;
                            case FILTER_SKIPPED:
                                if (!isLearning) {
                                    isAddToList = true;
                                }
                                break;
                        }
                        if (isAddToList) {
                            ids.add(wordsCursor.getInt(_idColumn));
                        }
                    }
                } while (wordsCursor.moveToNext());
            }
            wordsCursor.close();
            adapterHelper.close();
            progressCursor.close();
            progressHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also after a failure, so the poll stops and shows the ids collected so far.
        this.filterFinished = true;
        // This returns the given list itself, not a copy; the adapter keeps it.
        return ids;
    }

    /**
     * Needs vocabularyName, so onCreate calls it only after reading the intent extra. For example,
     * level "b1" gives the lang_level string followed by " B1".
     */
    protected void updateTitle() {
        title = getResources().getString(R.string.lang_level) + " " +
                vocabularyName.toUpperCase();
    }

    /**
     * Shows a guide at most once. It builds a material ShowcaseView pointing at guidedView with
     * the guide's title and message, and aligns both texts as the caller asks. Its OK button sits
     * at the bottom edge with the caller's extra layout rule. showWords calls this on every
     * redraw, so the saved seen flag is what stops the guide from repeating.
     */
    protected void showFlashcardGuide(View guidedView, String whichGuide, Layout.Alignment guideAlignment, int buttonAdjustRule) {

        if (shouldShowFlashcardGuide(whichGuide)) {
            TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            titlePaint.setTextSize(getResources().getDimension(R.dimen.textSize_word_flashcard));
            titlePaint.setFakeBoldText(true);
            titlePaint.setStrikeThruText(false);
            titlePaint.setColor(getResources().getColor(R.color.white));

            TextPaint messagePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            messagePaint.setTextSize(getResources().getDimension(R.dimen.textSize_meaning));
            messagePaint.setStrikeThruText(false);
            messagePaint.setColor(getResources().getColor(R.color.backgroundDark));

            final Button okButton = (Button) getLayoutInflater()
                    .inflate(R.layout.button_app_guide, null);
            okButton.setText(getResources().getString(R.string.got_it));


            final ShowcaseView guide = new ShowcaseView.Builder(this)
                    .withMaterialShowcase()
                    .setStyle(R.style.AppGuideTheme)
                    .setContentTitlePaint(titlePaint)
                    .setContentTextPaint(messagePaint)
                    .replaceEndButton(okButton)
                    .build();
            guide.setShowcase(new ViewTarget(guidedView), true);
            guide.setContentTitle(getResources().getString(GuideData.guides.get(whichGuide).getTitleRes()));
            guide.setContentText(getResources().getString(GuideData.guides.get(whichGuide).getMessageRes()));
            guide.setDetailTextAlignment(guideAlignment);
            guide.setTitleTextAlignment(guideAlignment);
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lps.addRule(buttonAdjustRule);
            guide.setButtonPosition(lps);
            // A tap anywhere on the overlay hides it.
            guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    guide.hide();
                }
            });

            // Marked seen and saved as soon as it is shown, not when it is dismissed, so leaving
            // the screen with the guide open does not bring it back.
            GuideData.guides.get(whichGuide).setSeen(true);
            GuideData.saveGuides(this);
        }
    }

    /**
     * Tells the RecyclerView that adapter changes do not alter its own size.
     */
    protected void configureRecyclerView() {
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Assumes ids run contiguously from startIndex. It counts the rows and adds startIndex up to
     * count minus one without reading any _id value. It appends to wordIds, so that list must
     * already exist.
     */
    protected void loadIntList() {
        WordDatabaseHelper adapterHelper = new WordDatabaseHelper(this, dbName, dbVersion);
        SQLiteDatabase db = adapterHelper.getReadableDatabase();
        Cursor wordsCursor = db.query(tableName, null, null, null, null, null, null);
        endIndex = wordsCursor.getCount();
        wordsCursor.close();
        db.close();
        // With startIndex 0 and 300 rows, this adds 300 ids, 0 to 299.
        for (int i = startIndex; i < endIndex; i++) {
            wordIds.add(i);
        }
    }

    /**
     * onCreate calls this before any findViewById, so every later view lookup depends on it.
     */
    protected void setLayout() {
        setContentView(R.layout.activity_vocs);
    }

    /**
     * Must run after vocabularyName is set. If loadIntList throws, for example on a missing table,
     * the error is logged to Crashlytics and the screen opens with whatever ids were added instead
     * of crashing.
     */
    protected void setupDatabaseNames() {
        if (vocabularyName.equals("my")) {
            // The personal list has its own words and progress databases. Other lists share the
            // common databases with per-level tables, e.g. "b1" gives table_words_b1 and
            // table_words_progress_b1.
            dbName = WordDatabaseHelper.wordsDatabaseName("_my");
            dbVersion = 1;
            tableName = "table_words_my";
            progressDbName = WordDatabaseHelper.progressDatabaseName("_my");
            progressDbVersion = 1;
            progressTableName = "table_words_progress_my";
        } else {
            dbName = WordDatabaseHelper.wordsDatabaseName("");
            dbVersion = 1;
            tableName = "table_words_" + vocabularyName;
            progressDbName = WordDatabaseHelper.progressDatabaseName("");
            progressDbVersion = 1;
            progressTableName = "table_words_progress_" + vocabularyName;
        }
        try {
            loadIntList();
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log("setIntList() exception with vocabularyName "+vocabularyName);
        }
    }

    /**
     * Rebuilds the list rather than updating it. Each call gives the RecyclerView a new layout
     * manager and a new VocsAdapter, so the scroll position resets. The adapter keeps the list
     * passed in, so later additions to it show up as cards are bound.
     */
    protected void showWords(ArrayList<Integer> list) {
        recyclerView = findViewById(R.id.rv);
        configureRecyclerView();
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        adapter = new VocsAdapter(this, list, vocabularyName, dbName, dbVersion, tableName,
                progressDbName, progressDbVersion, progressTableName, isPremium, soundPool);
        recyclerView.setAdapter(adapter);
        showFlashcardGuide(recyclerView, "Vocs_flashcard", Layout.Alignment.ALIGN_CENTER, RelativeLayout.ALIGN_PARENT_LEFT);
    }

    /**
     * INVISIBLE rather than GONE keeps the overlay's space in the layout.
     */
    protected void setWaitingScreenVisible(boolean isWaitScreenVisible) {
        RelativeLayout waitScreen = findViewById(R.id.waiting_screen);
        if (isWaitScreenVisible) {
            waitScreen.setVisibility(View.VISIBLE);
        } else {
            waitScreen.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Callback from the ad helper when its flow ends. It covers the list with the waiting screen
     * and then runs the default back handling, which leaves this screen. The intent argument is
     * not read here.
     */
    @Override
    public void onLessonReady(Intent intent) {
        this.setWaitingScreenVisible(true);
        super.onBackPressed();
    }

    /**
     * Back, and the toolbar's home button, go through the ad helper with a MainActivity intent
     * instead of finishing directly.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        this.navigateTo(intent);
    }

    // premium methods are below!
    public void onClickGoPremium(View view) {
        Intent intent;
        intent = new Intent(this, PremiumActivity.class);
        intent.putExtra("isPromo", false);
        startActivity(intent);
    }

    /**
     * The order matters. The layout must exist before any findViewById, and the premium flags
     * before the banner is set up. vocabularyName must be set before the title and database names,
     * and the sound pool before showWords hands it to the adapter. The ad helper is created last.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        //force portrait layout
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setLayout();

        loadPremiumFlags();

        Intent intent = getIntent();
        // Both updateTitle and setupDatabaseNames call methods on this value, so the launching
        // intent must supply it.
        vocabularyName = intent.getStringExtra("vocabularyName");

        updateTitle();

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        setupPremiumButton();

        // The adapter speaks words through this scheduler's instance, so it is set up before any
        // card can be tapped.
        NotificationScheduler.init(this, getPackageName());

        // Created before setupDatabaseNames, because loadIntList appends to this list.
        wordIds = new ArrayList<>();
        setupDatabaseNames();

        initSoundPool();

        showWords(wordIds);


        /*************  ADVERTISE!!!!!!! *************/
        adHelper = createAdHelper();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vocab, menu);

        // Получите MenuItem поиска и установите его в SearchView.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Fires on every change, including clearing the box. An empty query gives all words under
        // the current filter mode.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                searchQuery = newText;

                // This search filter runs on the calling thread, unlike the menu filters, and
                // keeps the current filterMode. It fills a new list, not one a menu filter still fills.
                filteredIds = new ArrayList<>();
                // wordIds now points to the search result, so select all or cancel all will redraw
                // this filtered list.
                wordIds = filterWords(newText, filteredIds);
                showWords(wordIds);
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Submit does nothing extra, because the list already follows each change.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Select all and cancel all write the whole index range, not just the ids currently shown.
        if (id == R.id.action_select_all) {
            updateLearningStatus(true);
            return true;
        } else if (id == R.id.action_cancel_all) {
            updateLearningStatus(false);
            return true;
        } else if (id == R.id.action_show_all) {
            // Menu filters always pass an empty query, so any search text is dropped, and they run
            // in the background with the waiting screen.
            filterMode = FILTER_ALL;
            runFilterInBackground("");
            return true;
        } else if (id == R.id.action_show_mastered) {
            filterMode = FILTER_MASTERED;
            runFilterInBackground("");
            return true;
        } else if (id == R.id.action_show_learned) {
            filterMode = FILTER_LEARNED;
            runFilterInBackground("");
            return true;
        } else if (id == R.id.action_show_skipped) {
            filterMode = FILTER_SKIPPED;
            runFilterInBackground("");
            return true;
        }else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
