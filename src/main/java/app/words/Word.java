/*
 * Models one vocabulary entry and moves it between its SQLite databases. loadWord builds a Word
 * from a words-table row, a progress-table row with the same _id, and a per-level translation
 * table, and fills in defaults where a row is absent. Each save method writes one progress column
 * for an existing row, while the matching setter changes only the in-memory field, so a caller
 * updates both to keep them equal. A translation is one string whose alternatives are separated by
 * "~", which the first, last and multiple-translation helpers split. Words sort by level through
 * compareTo, or by repeat count through WordComparator.
 */
package app.words;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class Word implements Serializable, Comparable<Word> {
    private int id;
    /**
     * Level code; levelRank knows A1 to C2, and "my" makes loadTranslation and loadTranscription
     * return without opening a database.
     */
    private String level;
    private String partOfSpeech;
    private String word;
    private String translation;
    private String transcription;
    private String meaning;
    /**
     * Up to nine example sentences in column order; the array is empty when the row's example_1
     * column is empty.
     */
    private String[] examples;
    private boolean learning;
    /**
     * Raw resource id resolved from the audio column's name: 0 when Android has no resource of
     * that name, or 1234 when the lookup throws.
     */
    private int audioResId;
    /**
     * Mirrors the progress table's repeat_calc column; WordComparator sorts on it.
     */
    private int repeatCalc;
    /**
     * Both dates mirror millisecond columns in the progress table, read with setTimeInMillis on
     * load and written as plain longs on save.
     */
    private Calendar nextRepeatDate;
    private Calendar firstRepeatDate;

    /**
     * Takes every field except transcription, which only loadTranscription fills.
     */
    public Word(int id,
                String level,
                String partOfSpeech,
                String word,
                int audioResId,
                String meaning,
                String[] examples,
                String translation,
                boolean learning,
                int repeatCalc,
                Calendar firstRepeatDate,
                Calendar nextRepeatDate) {

        this.id = id;
        this.level = level;
        this.partOfSpeech = partOfSpeech;
        this.word = word;
        this.audioResId = audioResId;
        this.meaning = meaning;
        this.examples = examples;
        this.translation = translation;
        this.learning = learning;
        this.repeatCalc = repeatCalc;
        this.firstRepeatDate = firstRepeatDate;
        this.nextRepeatDate = nextRepeatDate;
    }

    /**
     * Reads the word row, then the progress row, then the translation, opening and closing a
     * separate helper for each database, with wordId bound as the _id query argument. When the
     * word row is missing, word stays empty and the method throws NullPointerException after all
     * reads are done. A missing progress row only leaves learning true, repeatCalc 0 and both
     * dates at the current time.
     */
    public static Word loadWord(Context context,
                                String databaseName,
                                int databaseVersion,
                                String tableName,
                                String progressDatabase,
                                int progressVersion,
                                String progressTable,
                                int wordId) {

        WordDatabaseHelper helper = new WordDatabaseHelper(context, databaseName, databaseVersion);
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.query(tableName, null, "_id = ?", new String[]{Integer.toString(wordId)}, null, null, null);
        // Defaults that survive only when the words row is missing; the empty word then causes the
        // exception at the end.
        String word = "", level = "A2", partOfSpeech = "noun", meaning = "";
        String[] examples = null;
        int id = wordId, audioResId = 1234;
        // Indices are looked up before the cursor moves; getColumnIndex gives -1 for a column the
        // table lacks.
        int idColumnIndex = cursor.getColumnIndex("_id");
        int levelColumnIndex = cursor.getColumnIndex("language_level");
        int partOfSpeechColumnIndex = cursor.getColumnIndex("part_of_speech");
        int wordColumIndex = cursor.getColumnIndex("word");
        int audioColumnIndex = cursor.getColumnIndex("audio");
        int meaningColumnIndex = cursor.getColumnIndex("meaning");

        // Indices of example_1 to example_9, in that order, which the loop below relies on.
        int[] exampleList = {cursor.getColumnIndex("example_1"),
                cursor.getColumnIndex("example_2"),
                cursor.getColumnIndex("example_3"),
                cursor.getColumnIndex("example_4"),
                cursor.getColumnIndex("example_5"),
                cursor.getColumnIndex("example_6"),
                cursor.getColumnIndex("example_7"),
                cursor.getColumnIndex("example_8"),
                cursor.getColumnIndex("example_9")};

        if (cursor.moveToFirst()) {
            id = cursor.getInt(idColumnIndex);
            level = cursor.getString(levelColumnIndex);
            // Stored codes use underscores, so "plural_noun" becomes "plural noun".
            partOfSpeech = formatPartOfSpeech(cursor.getString(partOfSpeechColumnIndex));
            word = cursor.getString(wordColumIndex);
            audioResId = getAudioResourceId(context, cursor.getString(audioColumnIndex));
            meaning = cursor.getString(meaningColumnIndex);
            ArrayList<String> examplesString = new ArrayList<String>();

            // Examples are filled in order; the first empty one ends the list
            for (int example : exampleList) {
                if (cursor.getString(example) != null && !cursor.getString(example).equals("")) {
                    examplesString.add(cursor.getString(example));
                } else {
                    break;
                }
            }

            // With example_1 and example_2 filled and example_3 empty, the array holds two entries
            // even if later columns have text.
            examples = examplesString.toArray(new String[examplesString.size()]);
        } else {
            // Written to the Crashlytics log so a later crash report shows that the word row was
            // not found.
            FirebaseCrashlytics.getInstance().log("DO NOT cursorIelts.moveToFirst()");
        }

        // The words cursor and helper are closed before the helper variable is reused for the
        // progress database.
        cursor.close();
        helper.close();
        boolean learning = true;
        // Both dates start at the current time and keep it if no progress row exists.
        Calendar firstRepeatDate = Calendar.getInstance();
        Calendar nextRepeatDate = Calendar.getInstance();
        helper = new WordDatabaseHelper(context, progressDatabase, progressVersion);
        database = helper.getWritableDatabase();
        cursor = database.query(progressTable, null, "_id = ?", new String[]{Integer.toString(wordId)}, null, null, null);
        int isLearningIndex = cursor.getColumnIndex("is_learning");
        int repeatCalcIndex = cursor.getColumnIndex("repeat_calc");
        int firstRepeatDateIndex = cursor.getColumnIndex("first_repeat_date");
        int nextRepeatDateIndex = cursor.getColumnIndex("next_repeat_date");
        int repeatCalc = 0;

        if (cursor.moveToFirst()) {
            // Only 1 means learning; 0 or any other stored value reads as false.
            learning = cursor.getInt(isLearningIndex) == 1;
            repeatCalc = cursor.getInt(repeatCalcIndex);
            long firstRepeatMilliseconds = cursor.getLong(firstRepeatDateIndex);
            long nextRepeatMilliseconds = cursor.getLong(nextRepeatDateIndex);
            // The columns hold epoch milliseconds, as written by saveFirstRepeatDate and
            // saveNextRepeatDate.
            firstRepeatDate.setTimeInMillis(firstRepeatMilliseconds);
            nextRepeatDate.setTimeInMillis(nextRepeatMilliseconds);
        } else {
            FirebaseCrashlytics.getInstance().log("DO NOT cursorProgress.moveToFirst()");
        }

        cursor.close();
        helper.close();
        // Uses the row's id and level, which stay wordId and "A2" when the word row was missing.
        String translation = loadTranslation(context, id, level);

        // An empty word means no row was found or its word column was empty, so no Word is built.
        if (!word.equals("")) {
            return new Word(id, level, partOfSpeech, word, audioResId, meaning, examples, translation, learning, repeatCalc, firstRepeatDate, nextRepeatDate);
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Resolves a raw resource by name, so the audio column stores a resource name, not an id;
     * getIdentifier returns 0 for an unknown name, and an exception yields 1234. The name is set
     * as a Crashlytics custom key first, so a crash report carries it.
     */
    private static int getAudioResourceId(Context context, String address) {
        FirebaseCrashlytics.getInstance().setCustomKey("Audio address", address);
        int newAddress;

        try {
            newAddress = context.getResources().getIdentifier(address, "raw", context.getPackageName());
        } catch (Exception exception) {
            exception.printStackTrace();
            newAddress = 1234;
        }

        Log.d("setWordAudio", "newAddress: " + newAddress);
        return newAddress;
    }

    /**
     * Returns the fallback message for level "my", for a missing row, or when any step throws (for
     * example, a table that does not exist). Otherwise, for level "B1" it reads
     * table_words_translation_b1, taking translation_<language> when the device language is a
     * supported code and the meaning column otherwise.
     */
    private static String loadTranslation(Context context, int wordId, String level) {
        WordDatabaseHelper helper;
        SQLiteDatabase database;
        Cursor cursor;
        String translation = "There is no translation available for your location";

        if (level.equals("my")) {
            return translation;
        }

        try {
            helper = new WordDatabaseHelper(context, "toefl_words_translation.db", 1);
            database = helper.getReadableDatabase();
            cursor = database.query("table_words_translation_" + level.toLowerCase(), null, "_id = ?", new String[]{Integer.toString(wordId)}, null, null, null);
            // Taken from the system configuration's locale, not from the app's own resources.
            String systemLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
            int indexLocalizedTranslation = cursor.getColumnIndex("meaning");

            if (isTranslationLanguage(systemLanguage)) {
                // For a device in Russian, "ru" selects the column translation_ru.
                indexLocalizedTranslation = cursor.getColumnIndex("translation_" + systemLanguage.replace("_", ""));
            }

            if (cursor.moveToFirst()) {
                translation = cursor.getString(indexLocalizedTranslation);
            }

            cursor.close();
            helper.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return translation;
    }

    /**
     * Ranks A1 to C2 as 1 to 6; any other code, including "my", ranks 0.
     */
    private int levelRank(String level) {
        switch (level) {
            case "A1":
                return 1;
            case "A2":
                return 2;
            case "B1":
                return 3;
            case "B2":
                return 4;
            case "C1":
                return 5;
            case "C2":
                return 6;
            default:
                return 0;
        }
    }

    /**
     * Same seventeen codes as WordDatabaseHelper.translationLanguages; a code listed here is read
     * from and written to a translation_<code> column in every per-level translation table.
     */
    public static boolean isTranslationLanguage(String language) {
        return language.equals("ru") || language.equals("uk") || language.equals("ar") || language.equals("ja") || language.equals("hi") || language.equals("fa") || language.equals("ko") || language.equals("zh") || language.equals("th") || language.equals("vi") || language.equals("fr") || language.equals("es") || language.equals("pt") || language.equals("de") || language.equals("it") || language.equals("tr") || language.equals("pl");
    }

    /**
     * Turns eleven underscore-joined codes into spaced text; any other value, such as a single
     * word like "noun", is returned unchanged.
     */
    private static String formatPartOfSpeech(String partOfSpeech) {
        if (partOfSpeech.equals("cardinal_number")) {
            return "cardinal number";
        } else if (partOfSpeech.equals("ordinal_number")) {
            return "ordinal number";
        } else if (partOfSpeech.equals("possessive_determiner")) {
            return "possessive determiner";
        } else if (partOfSpeech.equals("relative_adverb")) {
            return "relative adverb";
        } else if (partOfSpeech.equals("relative_pronoun")) {
            return "relative pronoun";
        } else if (partOfSpeech.equals("interrogative_adverb")) {
            return "interrogative adverb";
        } else if (partOfSpeech.equals("interrogative_pronoun")) {
            return "interrogative pronoun";
        } else if (partOfSpeech.equals("possessive_pronoun")) {
            return "possessive pronoun";
        } else if (partOfSpeech.equals("relative_determiner")) {
            return "relative determiner";
        } else if (partOfSpeech.equals("plural_noun")) {
            return "plural noun";
        } else if (partOfSpeech.equals("proper_noun")) {
            return "proper noun";
        } else {
            return partOfSpeech;
        }
    }

    public String getWord() {
        return word;
    }

    /**
     * Splits on "~", so "house~home" gives two parts and true; String.split drops trailing empty
     * parts, so "house~" counts as one.
     */
    public boolean hasMultipleTranslations() {
        ArrayList<String> allTranslations = new ArrayList<String>(Arrays.asList(translation.split("~")));
        return allTranslations.size() > 1;
    }

    public boolean isLearning() {
        return learning;
    }

    /**
     * Updates only an existing row with wordId and never inserts one. Only the update call is
     * inside the try, so an error while opening or querying propagates to the caller. The
     * in-memory translation is unchanged until setTranslation is called.
     */
    public void updateTranslation(Context context, int wordId, String level, String translation) {
        WordDatabaseHelper helper;
        SQLiteDatabase database;
        Cursor cursor;
        String translationColumn;
        helper = new WordDatabaseHelper(context, "toefl_words_translation.db", 1);
        database = helper.getWritableDatabase();
        cursor = database.query("table_words_translation_" + level.toLowerCase(), null, "_id = ?", new String[]{Integer.toString(wordId)}, null, null, null);
        String systemLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
        // as loadTranslation reads it: a supported language its own column, any other the meaning
        translationColumn = "meaning";

        if (isTranslationLanguage(systemLanguage)) {
            translationColumn = "translation_" + systemLanguage.replace("_", "");
        }

        if (cursor.moveToFirst()) {
            try {
                ContentValues values = new ContentValues();
                values.put(translationColumn, translation);
                database.update("table_words_translation_" + level.toLowerCase(), values, "_id = ?", new String[]{Integer.toString(wordId)});
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        cursor.close();
        helper.close();
    }

    /**
     * Stores epoch milliseconds in first_repeat_date only when the query finds the row, so an
     * unknown id writes nothing; the in-memory firstRepeatDate is not changed.
     */
    public void saveFirstRepeatDate(Context context, int wordId, long milliseconds, String progressDatabase, int progressVersion, String progressTable) {
        WordDatabaseHelper helper = new WordDatabaseHelper(context, progressDatabase, progressVersion);
        SQLiteDatabase database = helper.getWritableDatabase();
        Cursor cursor = database.query(progressTable, null, "_id = ?", new String[]{Integer.toString(wordId)}, null, null, null);

        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("first_repeat_date", milliseconds);
            database.update(progressTable, values, "_id = ?", new String[]{Integer.toString(wordId)});
        }

        cursor.close();
        helper.close();
    }

    /**
     * Writes 1 for true and 0 for false, the encoding loadWord reads back; like the other save
     * methods it updates only an existing row and leaves the field to setLearning.
     */
    public void saveLearning(Context context, int wordId, boolean learning, String progressDatabase, int progressVersion, String progressTable) {
        WordDatabaseHelper helper = new WordDatabaseHelper(context, progressDatabase, progressVersion);
        SQLiteDatabase database = helper.getWritableDatabase();
        Cursor cursor = database.query(progressTable, null, "_id = ?", new String[]{Integer.toString(wordId)}, null, null, null);

        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("is_learning", learning ? 1 : 0);
            database.update(progressTable, values, "_id = ?", new String[]{Integer.toString(wordId)});
        }

        cursor.close();
        helper.close();
    }

    public void setLearning(boolean learning) {
        this.learning = learning;
    }

    /**
     * Same pattern as saveFirstRepeatDate, for next_repeat_date; setNextRepeatDate changes the
     * in-memory Calendar separately.
     */
    public void saveNextRepeatDate(Context context, int wordId, long milliseconds, String progressDatabase, int progressVersion, String progressTable) {
        WordDatabaseHelper helper = new WordDatabaseHelper(context, progressDatabase, progressVersion);
        SQLiteDatabase database = helper.getWritableDatabase();
        Cursor cursor = database.query(progressTable, null, "_id = ?", new String[]{Integer.toString(wordId)}, null, null, null);

        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("next_repeat_date", milliseconds);
            database.update(progressTable, values, "_id = ?", new String[]{Integer.toString(wordId)});
        }

        cursor.close();
        helper.close();
    }

    public void setNextRepeatDate(Calendar nextRepeatDate) {
        this.nextRepeatDate = nextRepeatDate;
    }

    public void setRepeatCalc(int repeatCalc) {
        this.repeatCalc = repeatCalc;
    }

    /**
     * Same pattern for repeat_calc; pair it with setRepeatCalc to keep the field and the row
     * equal.
     */
    public void saveRepeatCalc(Context context, int wordId, int repeatCalc, String progressDatabase, int progressVersion, String progressTable) {
        WordDatabaseHelper helper = new WordDatabaseHelper(context, progressDatabase, progressVersion);
        SQLiteDatabase database = helper.getWritableDatabase();
        Cursor cursor = database.query(progressTable, null, "_id = ?", new String[]{Integer.toString(wordId)}, null, null, null);

        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("repeat_calc", repeatCalc);
            database.update(progressTable, values, "_id = ?", new String[]{Integer.toString(wordId)});
        }

        cursor.close();
        helper.close();
    }

    public void setAudioResId(int audioResId) {
        this.audioResId = audioResId;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    @Override
    public int compareTo(Word other) {
        // Ascending by level: B2 (4) against A1 (1) gives 3, so B2 sorts after A1, and unknown
        // levels (0) sort first.
        return this.levelRank(this.getLevel()) - other.levelRank(other.getLevel());
    }

    public String pickRandomExample() {
        // Math.random() lies in [0, 1), so the index runs from 0 to length-1; with 3 examples, 0.7
        // gives 2.1, which is cast to 2. With zero examples, index 0 is out of bounds.
        int exampleIndex = (int) (Math.random() * this.examples.length);
        return this.examples[exampleIndex];
    }

    public String[] getExamples() {
        return this.examples;
    }

    public String getFirstTranslation() {
        // "house~home" gives "house"; a translation without "~" is returned whole.
        ArrayList<String> allTranslations = new ArrayList<String>(Arrays.asList(translation.split("~")));
        return allTranslations.get(0);
    }

    public String getLevel() {
        return level;
    }

    public int getId() {
        return id;
    }

    public String getMeaning() {
        return meaning;
    }

    public Calendar getNextRepeatDate() {
        return nextRepeatDate;
    }

    /**
     * Reads next_repeat_date directly from the progress table and returns a new Calendar, which
     * holds the current time if the row is missing; the nextRepeatDate field is not changed.
     */
    public Calendar loadNextRepeatDate(Context context, int wordId, String progressDatabase, int progressVersion, String progressTable) {
        WordDatabaseHelper helper = new WordDatabaseHelper(context, progressDatabase, progressVersion);
        SQLiteDatabase database = helper.getWritableDatabase();
        Cursor cursor = database.query(progressTable, null, "_id = ?", new String[]{Integer.toString(wordId)}, null, null, null);
        int nextRepeatDateIndex = cursor.getColumnIndex("next_repeat_date");
        Calendar nextRepeatDate = Calendar.getInstance();

        if (cursor.moveToFirst()) {
            long nextRepeatMilliseconds = cursor.getLong(nextRepeatDateIndex);
            nextRepeatDate.setTimeInMillis(nextRepeatMilliseconds);
        }

        cursor.close();
        helper.close();
        return nextRepeatDate;
    }

    public String getPartOfSpeech() {
        return partOfSpeech;
    }

    public int getRepeatCalc() {
        return repeatCalc;
    }

    /**
     * Returns repeat_calc from the table, or 0 when the row is missing, without touching the
     * repeatCalc field.
     */
    public int loadRepeatCalc(Context context, int wordId, String progressDatabase, int progressVersion, String progressTable) {
        int repeatCalc = 0;
        WordDatabaseHelper helper = new WordDatabaseHelper(context, progressDatabase, progressVersion);
        SQLiteDatabase database = helper.getWritableDatabase();
        Cursor cursor = database.query(progressTable, null, "_id = ?", new String[]{Integer.toString(wordId)}, null, null, null);
        int repeatCalcIndex = cursor.getColumnIndex("repeat_calc");

        if (cursor.moveToFirst()) {
            repeatCalc = cursor.getInt(repeatCalcIndex);
        }

        cursor.close();
        helper.close();
        return repeatCalc;
    }

    public int getAudioResId() {
        return audioResId;
    }

    /**
     * Also stores the result in the transcription field. Level "my" returns "" without opening a
     * database; otherwise it reads table_words_transcription_<lowercase level>, and a missing row
     * or an exception before the read leaves "".
     */
    public String loadTranscription(Context context, int wordId, String level) {
        transcription = "";

        if (level.equals("my")) {
            return transcription;
        }

        try {
            WordDatabaseHelper helper = new WordDatabaseHelper(context, "toefl_words_transcriptions.db", 1);
            SQLiteDatabase database = helper.getWritableDatabase();
            Cursor cursor = database.query("table_words_transcription_" + level.toLowerCase(), null, "_id = ?", new String[]{Integer.toString(wordId)}, null, null, null);
            int transcriptionIndex = cursor.getColumnIndex("transcription");

            if (cursor.moveToFirst()) {
                transcription = cursor.getString(transcriptionIndex);
            }

            cursor.close();
            helper.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return transcription;
    }

    public String getLastTranslation() {
        // "house~home" gives "home"; with a single part, first and last are the same.
        ArrayList<String> allTranslations = new ArrayList<String>(Arrays.asList(translation.split("~")));
        return allTranslations.get(allTranslations.size() - 1);
    }
}
