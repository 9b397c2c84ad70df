// Stand-in for ActiveAndroid's ActiveAndroid class: opens the app's SQLite database and runs
// transactions on it. Model tables are created on first use (see TableInfo).
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {

    private static SQLiteOpenHelper sHelper;
    // Tables known to exist in the current database.
    private static final Set<String> sTables = new HashSet<String>();

    private ActiveAndroid() {
    }

    /**
     * Opens the database named by the manifest meta-data AA_DB_NAME (version AA_DB_VERSION).
     * Called again, it closes the old database and uses the new Context.
     */
    public static synchronized void initialize(Context context) {
        dispose();
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String name = app.getPackageName() + ".db";
        int version = 1;
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(
                    app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                Object dbName = meta.get("AA_DB_NAME");
                if (dbName != null && dbName.toString().length() > 0) {
                    name = dbName.toString();
                }
                Object dbVersion = meta.get("AA_DB_VERSION");
                if (dbVersion != null) {
                    version = Integer.parseInt(dbVersion.toString().trim());
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // keep the defaults
        } catch (NumberFormatException e) {
            // keep version 1
        }
        sHelper = new SQLiteOpenHelper(app, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created when a model is first used
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // tables are kept; missing columns are added when a model is first used
            }
        };
    }

    /** Closes the database. */
    public static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
        sTables.clear();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    /** The open database, with the table of the given model class created if needed. */
    static synchronized SQLiteDatabase getDatabase(TableInfo table) {
        SQLiteDatabase db = getDatabase();
        if (!sTables.contains(table.getName())) {
            table.create(db);
            sTables.add(table.getName());
        }
        return db;
    }

    private static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        return sHelper.getWritableDatabase();
    }
}
