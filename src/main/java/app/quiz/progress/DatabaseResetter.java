package app.quiz.progress;

import android.content.Context;

/** A first start begins from the shipped data: databases left from an earlier install are deleted (they are copied anew on use). */
public class DatabaseResetter {

    public static void reset(Context context) {
        for (String name : context.databaseList()) {
            context.deleteDatabase(name);
        }
    }
}
