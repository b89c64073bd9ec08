/*
 * Opens SQLite databases that ship as app assets. On construction it copies the asset with the
 * database's name into the app's databases directory when no such file exists yet, then opens it.
 * No schema is created or migrated here, because onCreate is empty and onUpgrade only records a
 * flag. Static helpers build database file names and report whether the device language has a
 * translation column.
 */
package app.words;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class WordDatabaseHelper extends SQLiteOpenHelper {
    private final Context context;
    /**
     * Same codes as Word.isTranslationLanguage.
     */
    private static ArrayList<String> translationLanguages = new ArrayList<String>(Arrays.asList("ru", "uk", "ar", "ja", "hi", "fa", "ko", "zh", "th", "vi", "fr", "es", "pt", "de", "it", "tr", "pl"));
    /**
     * Static, so every helper shares the path set by the most recent constructor.
     */
    private static String databasePath = "";
    private SQLiteDatabase database;
    private boolean needsUpgrade = false;

    public WordDatabaseHelper(Context context, String databaseName, int version) {
        super(context, databaseName, null, version);

        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        // Path and context are set before the copy, which reads both.
        databasePath = applicationInfo.dataDir + "/databases/";
        this.context = context;
        copyFromAssetsIfMissing(databaseName);
        getReadableDatabase();
    }

    private boolean fileExists(String databaseName) {
        File databaseFile = new File(databasePath + databaseName);
        return databaseFile.exists();
    }

    private static boolean isSystemLanguageSupported() {
        String systemLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
        for (String language : translationLanguages) {
            if (systemLanguage.equals(language)) {
                return true;
            }
        }
        return false;
    }

    private void copyAssetToDatabase(String databaseName) throws IOException {
        InputStream inputStream = context.getAssets().open(databaseName);
        OutputStream outputStream = new FileOutputStream(databasePath + databaseName);
        byte[] buffer = new byte[1024];

        // read returns -1 at end of stream, which ends the loop.
        for (int bytesRead = inputStream.read(buffer); bytesRead > 0; bytesRead = inputStream.read(buffer)) {
            outputStream.write(buffer, 0, bytesRead);
        }

        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }

    /**
     * Opening and closing the database first creates the databases directory and an empty file, so
     * the FileOutputStream has somewhere to write; the asset bytes then replace that file. An
     * IOException becomes an Error, which ends the constructor.
     */
    private synchronized void copyFromAssetsIfMissing(String databaseName) {
        if (!fileExists(databaseName)) {
            getReadableDatabase();
            close();

            try {
                copyAssetToDatabase(databaseName);
            } catch (IOException ioException) {
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    public static String wordsDatabaseName(String databaseName) {
        // "" gives "toefl_words.db" and "X" gives "toefl_wordsX.db".
        return "toefl_words" + databaseName + ".db";
    }

    public static String progressDatabaseName(String databaseName) {
        return "toefl_words_progress" + databaseName + ".db";
    }

    public static boolean isDeviceLanguageSupported() {
        return isSystemLanguageSupported();
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }

        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only sets needsUpgrade; the copied file is not replaced here.
        if (newVersion > oldVersion) {
            needsUpgrade = true;
        }
    }
}
