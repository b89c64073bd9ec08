/*
 * Keeps the user's settings, lesson state and word lists in one serializable singleton, settings.
 * load replaces it with the object read from toefl3000Settings.ser, and saveSettings writes it
 * back whole. Some setters save at once (premium, purchases, intro, notifications, autoplay,
 * sound, vibration, translation mode); the rest change only memory and need a later save, such as
 * the one unregister does. Level selection lives apart, in a SQLite table opened on each call, and
 * level access is worked out from premium and the purchased-level set.
 */
package app.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import app.words.Word;
import app.words.WordDatabaseHelper;

// Class for saving and loading the user's settings, word lists and access
public class AppSettings implements Serializable {
    // default values
    public static AppSettings settings = new AppSettings();

    /**
     * Field initializers run only for a fresh object; a deserialized one keeps its saved values,
     * so changing a default here does not affect existing users.
     */
    private int fromHour = 9;
    private int fromMinute = 0;
    private int toHour = 21;
    private int toMinute = 0;
    /**
     * One flag per weekday, all on by default; setLearningDay indexes it directly.
     */
    private boolean[] notificationDays = {true, true, true, true, true, true, true};
    private int notificationFrequency = 1;
    private int scheduleMode = 0;
    private boolean sendNotifications = true;
    private boolean wordOfTheDay = true;
    private boolean autoplay = true;
    private boolean soundEffects = true;
    private boolean vibrate = true;
    private boolean translationMode = false;
    private boolean introCompleted = false;
    /**
     * The initializers call the static goal and speed methods, so a fresh object starts with a
     * goal of 15 and 5 words per lesson.
     */
    private int dailyGoal = getGoalOne();
    private int wordsPerLesson = getSpeedOne();
    private int dayCount = 1;
    private boolean dayCompleted = false;
    private boolean cumulative = false;
    private boolean daily = true;
    private boolean rated = false;
    private boolean ratingShown = false;
    private boolean premium = false;
    private Set<String> purchasedLevels = new HashSet<>();
    private boolean newListTooSmall = false;
    private int lessonProgress = 0;
    private Calendar lastLessonCalendar = Calendar.getInstance();
    /**
     * Set once, when the object is first made, and kept through save and load; getDaysInUse counts
     * from it.
     */
    private long firstStartTime = System.currentTimeMillis();
    /**
     * A random UUID is made once per fresh object; it stays the same only as long as the saved
     * file survives and can be read.
     */
    private String userId = UUID.randomUUID().toString();
    /**
     * These lists are serialized with the settings, so Word must be serializable or saveSettings
     * gets a NotSerializableException, which its catch prints.
     */
    private ArrayList<Word> todayWords = new ArrayList<>();
    private ArrayList<Word> repeatList = new ArrayList<>();
    private ArrayList<Word> partWords = new ArrayList<>();
    private ArrayList<Word> lessonWords = new ArrayList<>();
    private ArrayList<Word> speechWords = new ArrayList<>();
    /**
     * A HashSet, so what counts as a duplicate depends on Word's equals and hashCode.
     */
    private Set<Word> learnedWords = new HashSet<>();

    /**
     * On any read failure settings is left unchanged, so callers get the defaults or the last
     * loaded values.
     */
    public static AppSettings load(Context context) {
        // A missing file on a first run throws FileNotFoundException, caught below, so settings
        // keeps its defaults.
        try (FileInputStream fileInputStream = context.openFileInput("toefl3000Settings.ser");
             ObjectInputStream in = new ObjectInputStream(fileInputStream)) {
            settings = (AppSettings) in.readObject();
        } catch (IOException i) {
            i.printStackTrace();
        } catch (ClassNotFoundException c) {
            c.printStackTrace();
        }
        return settings;
    }

    public static void saveSettings(Context context) {
        try (FileOutputStream fileOutputStream = context.openFileOutput("toefl3000Settings.ser", Context.MODE_PRIVATE);
             ObjectOutputStream out = new ObjectOutputStream(fileOutputStream)) {
            out.writeObject(settings);
        } catch (IOException i) {
            i.printStackTrace();
        }
    }

    // a screen that shows the settings reads them when it comes to the front and stores them when it leaves
    public static void register(Context context) {
        // Any unsaved in-memory change is lost here, because load swaps in the stored copy.
        load(context);
    }

    public static void unregister(Context context) {
        saveSettings(context);
    }

    /**
     * The four daily goals are 15, 30, 50 and 100; the speed methods below match them in the same
     * order.
     */
    public static int getGoalOne() {
        return 15;
    }

    public static int getGoalTwo() {
        return 30;
    }

    public static int getGoalThree() {
        return 50;
    }

    public static int getGoalFour() {
        return 100;
    }

    // new words in one lesson for each goal
    public static int getSpeedOne() {
        return 5;
    }

    public static int getSpeedTwo() {
        return 6;
    }

    public static int getSpeedThree() {
        return 8;
    }

    public static int getSpeedFour() {
        return 10;
    }

    public static int getExtendedScheduleMode() {
        return 1;
    }

    public static String getAppLink() {
        return "https://play.google.com/store/apps/details?id=com.veltario.toefl";
    }

    public boolean isVocabularySelected(Context context, String level) {
        // Each call opens and closes its own helper. The query has no filter and only the first
        // row is read.
        WordDatabaseHelper helper = new WordDatabaseHelper(context, "toefl_user_data.db", 1);
        Cursor cursor = helper.getReadableDatabase().query("table_user_data", null, null, null, null, null, null);
        // The column name is built from the level, so "b1" reads lang_level_user_choice_b1. An
        // empty table gives false because moveToFirst fails.
        boolean selected = cursor.moveToFirst()
                && cursor.getInt(cursor.getColumnIndex("lang_level_user_choice_" + level)) == 1;
        cursor.close();
        helper.close();
        return selected;
    }

    public void setLevelEnabled(Context context, String level, boolean enabled) {
        WordDatabaseHelper helper = new WordDatabaseHelper(context, "toefl_user_data.db", 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("lang_level_user_choice_" + level, enabled ? 1 : 0);
        // There is no where clause, so every row of table_user_data gets the new value.
        db.update("table_user_data", values, null, null);
        helper.close();
    }

    // a1 is free; the other levels, my words too, need their purchase or premium
    public boolean hasLevelAccess(Context context, String level) {
        // Matching is case-sensitive: without premium and with purchases {"b1"}, "a1" and "b1"
        // give true, while "b2" and "A1" give false.
        return premium || level.equals("a1") || purchasedLevels.contains(level);
    }

    public void setLevelPurchased(Context context, String level, boolean purchased) {
        if (purchased) {
            purchasedLevels.add(level);
        } else {
            purchasedLevels.remove(level);
        }
        // The purchase set is written to the file at once.
        saveSettings(context);
    }

    public boolean hasFullAccess(Context context) {
        // Needs all five paid levels; owning all but c2 gives false. Buying "my" does not count
        // toward full access.
        return premium || purchasedLevels.containsAll(Arrays.asList("a2", "b1", "b2", "c1", "c2"));
    }

    public boolean isPremium(Context context) {
        return premium;
    }

    public void setPremium(Context context, boolean premium) {
        this.premium = premium;
        saveSettings(context);
    }

    public boolean isAdsRemoved(Context context) {
        // Premium or any single purchased level, "my" included, removes ads.
        return premium || !purchasedLevels.isEmpty();
    }

    public int getDaysInUse(Context context) {
        // Whole days since first start, plus one, so the first day counts as day 1; 36 hours in,
        // integer division gives 1, plus 1 is 2.
        return (int) ((System.currentTimeMillis() - firstStartTime) / (24 * 60 * 60 * 1000L)) + 1;
    }

    public String getUserId(Context context) {
        return userId;
    }

    public boolean isIntroCompleted() {
        return introCompleted;
    }

    public void setIntroCompleted(Context context, boolean introCompleted) {
        this.introCompleted = introCompleted;
        saveSettings(context);
    }

    public int getFromHour() {
        return fromHour;
    }

    public void setFromHour(int fromHour) {
        this.fromHour = fromHour;
    }

    public int getFromMinute() {
        return fromMinute;
    }

    public void setFromMinute(int fromMinute) {
        this.fromMinute = fromMinute;
    }

    public int getToHour() {
        return toHour;
    }

    public void setToHour(int toHour) {
        this.toHour = toHour;
    }

    public int getToMinute() {
        return toMinute;
    }

    public void setToMinute(int toMinute) {
        this.toMinute = toMinute;
    }

    public boolean[] getNotificationDays() {
        return notificationDays;
    }

    public void setLearningDay(int day, boolean learning) {
        // No bounds check, so day must be 0 to 6 or this throws ArrayIndexOutOfBoundsException.
        notificationDays[day] = learning;
    }

    public int getNotificationFrequency() {
        return notificationFrequency;
    }

    public int getScheduleMode() {
        return scheduleMode;
    }

    public boolean isSendNotifications(Context context) {
        return sendNotifications;
    }

    public void setSendNotifications(Context context, boolean sendNotifications) {
        this.sendNotifications = sendNotifications;
        saveSettings(context);
    }

    public boolean isWordOfTheDay() {
        return wordOfTheDay;
    }

    public void setWordOfTheDay(boolean wordOfTheDay) {
        this.wordOfTheDay = wordOfTheDay;
    }

    public boolean isAutoplay(Context context) {
        return autoplay;
    }

    public void setAutoplay(Context context, boolean autoplay) {
        this.autoplay = autoplay;
        saveSettings(context);
    }

    public boolean isSoundEffects(Context context) {
        return soundEffects;
    }

    public void setSoundEffects(Context context, boolean soundEffects) {
        this.soundEffects = soundEffects;
        saveSettings(context);
    }

    public boolean isVibrate(Context context) {
        return vibrate;
    }

    public void setVibrate(Context context, boolean vibrate) {
        this.vibrate = vibrate;
        saveSettings(context);
    }

    public boolean isTranslationMode(Context context) {
        return translationMode;
    }

    public void setTranslationMode(Context context, boolean translationMode) {
        this.translationMode = translationMode;
        saveSettings(context);
    }

    public int getDailyGoal() {
        return dailyGoal;
    }

    public void setGoal(int dailyGoal) {
        this.dailyGoal = dailyGoal;
    }

    public int getWordsPerLesson() {
        return wordsPerLesson;
    }

    public void setSpeed(int wordsPerLesson) {
        this.wordsPerLesson = wordsPerLesson;
    }

    public int getDayCount() {
        return dayCount;
    }

    public boolean isDayCompleted() {
        return dayCompleted;
    }

    public boolean isChartVisible() {
        // The chart shows only when daily is off, which is not the default.
        return !daily;
    }

    public boolean isCumulative() {
        return cumulative;
    }

    public void setCumulative(boolean cumulative) {
        this.cumulative = cumulative;
    }

    public void setDaily(boolean daily) {
        this.daily = daily;
    }

    public boolean isRated() {
        return rated;
    }

    public boolean isRatingShown(Context context) {
        return ratingShown;
    }

    public void setNewListTooSmall(boolean newListTooSmall) {
        this.newListTooSmall = newListTooSmall;
    }

    public void setLessonProgress(Context context, int lessonProgress) {
        // Kept in memory only; a later saveSettings is needed for it to last.
        this.lessonProgress = lessonProgress;
    }

    public int getLessonProgress() {
        return lessonProgress;
    }

    public Calendar getLastLessonCalendar() {
        return lastLessonCalendar;
    }

    /** The stored time, read back from the saved settings (a broadcast may start a fresh process). */
    public long getLastLessonTime(Context context) {
        // Going through load also replaces the whole settings singleton with the saved copy,
        // dropping unsaved changes. If the file cannot be read, the in-memory calendar is returned
        // instead.
        return load(context).lastLessonCalendar.getTimeInMillis();
    }

    public void setLastLessonTime(Calendar lastLessonCalendar) {
        // Stores the Calendar object itself, so changing it afterwards changes the stored time.
        this.lastLessonCalendar = lastLessonCalendar;
    }

    public ArrayList<Word> getTodayWords() {
        // Returns the live list, so edits through it change settings directly and are saved with
        // the next saveSettings.
        return todayWords;
    }

    public void setTodayWords(ArrayList<Word> todayWords) {
        this.todayWords = todayWords;
    }

    public ArrayList<Word> getRepeatList() {
        return repeatList;
    }

    public void setRepeatList(ArrayList<Word> repeatList) {
        this.repeatList = repeatList;
    }

    public ArrayList<Word> getPartWords() {
        return partWords;
    }

    public void setPartWords(ArrayList<Word> partWords) {
        this.partWords = partWords;
    }

    public ArrayList<Word> getLessonWords() {
        return lessonWords;
    }

    public void setLessonWords(ArrayList<Word> lessonWords) {
        this.lessonWords = lessonWords;
    }

    public ArrayList<Word> getSpeechWords() {
        return speechWords;
    }

    public void setSpeechWords(ArrayList<Word> speechWords) {
        this.speechWords = speechWords;
    }

    public Set<Word> getLearnedWords() {
        return learnedWords;
    }

    public void setLearnedWords(Set<Word> learnedWords) {
        // Keeps the caller's set as given, not a copy.
        this.learnedWords = learnedWords;
    }
}
