package com.rentalor.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the app's database helpers: one database file per subclass, created and upgraded by the
 * subclass's onCreate/onUpgrade.
 */
public abstract class ExDBHelper extends SQLiteOpenHelper {

    public ExDBHelper(Context context, String dbName, int version) {
        super(context, dbName, null, version);
    }
}
