// Stand-in for ActiveAndroid (not served by any registry we reach): opens the app's SQLite
// database; Model and query.Select read and write it.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ActiveAndroid {
    static SQLiteDatabase database;

    public static void initialize(Context context) {
        database = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
    }
}
