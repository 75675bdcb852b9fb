/*
 * Opens the single cache.db file at version 1 through a lazily created, synchronized singleton
 * that holds only the application context.
 */
package defaultpackage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of BaseCache: table TABLE with key (aa), value (bb), time (cc) and identifier (dd).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE = "cache";

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "cache.db", null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or unique constraint, so nothing here stops two rows with the same
        // aa.
        db.execSQL("CREATE TABLE " + TABLE + " (aa TEXT, bb TEXT, cc INTEGER, dd TEXT)");
    }

    /**
     * Left empty, so raising the version would keep the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
