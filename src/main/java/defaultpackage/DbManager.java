/*
 * Keeps five tables of installed store content in store.db, reached through one lazily created
 * instance. Filter categories carry an explicit position column kept by the two insert methods:
 * insertCategoryAt shifts later rows down, and insertCategory appends after the current maximum.
 * Filters point to categories by category_id and backgrounds to their pack by a generated id. The
 * delete and replace methods remove child rows before the parent rows their subqueries look up.
 * Writing methods are synchronized on the instance; the read methods are not.
 */
package defaultpackage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melbera.camera.db.BackgroundBean;
import com.melbera.camera.db.ExtraBean;
import com.melbera.camera.db.FilterBean;
import com.melbera.camera.db.FilterCategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The database of installed store content: filter packs and their filters, sticker packs and
 * templates (extras), background packs and their backgrounds. CategoryStore answers the reads the
 * screens make.
 */
public class DbManager extends SQLiteOpenHelper {

    private static DbManager instance;

    public static synchronized DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager(AppContextHolder.getContext());
        }
        return instance;
    }

    private DbManager(Context context) {
        super(context, "store.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so inserting a category with an existing id under
        // CONFLICT_REPLACE replaces that row.
        db.execSQL("CREATE TABLE filter_category (id TEXT PRIMARY KEY, name TEXT, pkg_name TEXT,"
                + " icon_url TEXT, first_filter_id TEXT, position INTEGER)");
        db.execSQL("CREATE TABLE filter (pkg_name TEXT PRIMARY KEY, name TEXT, category_id TEXT,"
                + " icon TEXT, apk_uri TEXT)");
        db.execSQL("CREATE TABLE extra (pkg_name TEXT PRIMARY KEY, name TEXT, type INTEGER, is_buy INTEGER,"
                + " version_code INTEGER, status INTEGER, path TEXT, download_on_gp INTEGER, image_count INTEGER)");
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, so a replaced pack
        // always gets a new id.
        db.execSQL("CREATE TABLE background_category (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        db.execSQL("CREATE TABLE background (category_id INTEGER, name TEXT, type INTEGER, color INTEGER,"
                + " local_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Puts the category at the given place of the list, moving the later ones down. */
    public synchronized void insertCategoryAt(FilterCategoryBean bean, int position) {
        SQLiteDatabase db = getWritableDatabase();
        // Shifting before the insert frees the slot; for example, with positions 0,1,2, inserting
        // at 1 moves the old rows to 2 and 3 and puts the new row at 1.
        db.execSQL("UPDATE filter_category SET position = position + 1 WHERE position >= ?",
                new Object[]{position});
        db.insertWithOnConflict("filter_category", null, categoryValues(bean, position),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Puts the category at the end of the list. */
    public synchronized void insertCategory(FilterCategoryBean bean) {
        // MAX over no rows is NULL, so COALESCE makes an empty table give 0; positions 0 to 4 give
        // 5.
        Cursor c = getReadableDatabase().rawQuery("SELECT COALESCE(MAX(position) + 1, 0) FROM filter_category", null);
        int position = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        getWritableDatabase().insertWithOnConflict("filter_category", null, categoryValues(bean, position),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static ContentValues categoryValues(FilterCategoryBean bean, int position) {
        ContentValues values = new ContentValues();
        values.put("id", bean.getId());
        values.put("name", bean.getName());
        values.put("pkg_name", bean.getPkgName());
        values.put("icon_url", bean.getIconUrl());
        values.put("first_filter_id", bean.getFirstFilterId());
        values.put("position", position);
        return values;
    }

    public synchronized void insertFilters(ArrayList<FilterBean> filters) {
        SQLiteDatabase db = getWritableDatabase();
        for (FilterBean bean : filters) {
            ContentValues values = new ContentValues();
            values.put("pkg_name", bean.getPackageName());
            values.put("name", bean.getName());
            values.put("category_id", bean.getCategoryId());
            values.put("icon", bean.getIcon());
            values.put("apk_uri", bean.getApkUri());
            // A filter with an existing pkg_name replaces the stored row instead of adding a
            // second one.
            db.insertWithOnConflict("filter", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** The name of the category installed from the given package, or null. */
    public String getCategoryName(String pkgName) {
        Cursor c = getReadableDatabase().rawQuery("SELECT name FROM filter_category WHERE pkg_name = ?",
                new String[]{pkgName});
        // pkg_name is not unique in filter_category, so with several matches only the first row's
        // name comes back.
        String name = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return name;
    }

    public List<FilterBean> getFiltersByCategory(String categoryName) {
        // Matches categories by name, so filters of every category with that name are merged; no
        // match gives an empty list.
        Cursor c = getReadableDatabase().rawQuery("SELECT f.pkg_name, f.name, f.category_id, f.icon, f.apk_uri"
                + " FROM filter f JOIN filter_category c ON f.category_id = c.id WHERE c.name = ?",
                new String[]{categoryName});
        List<FilterBean> list = new ArrayList<>();
        while (c.moveToNext()) {
            list.add(new FilterBean(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
        }
        c.close();
        return list;
    }

    public synchronized void deleteCategory(String categoryName) {
        SQLiteDatabase db = getWritableDatabase();
        // Filters go first because the subquery needs the category rows to find their ids.
        db.execSQL("DELETE FROM filter WHERE category_id IN (SELECT id FROM filter_category WHERE name = ?)",
                new Object[]{categoryName});
        db.delete("filter_category", "name = ?", new String[]{categoryName});
    }

    public boolean isExtraInstalled(String pkgName) {
        return count("SELECT COUNT(*) FROM extra WHERE pkg_name = ?", pkgName) > 0;
    }

    public synchronized void insertExtra(ExtraBean bean) {
        ContentValues values = new ContentValues();
        values.put("pkg_name", bean.getPkgName());
        values.put("name", bean.getName());
        values.put("type", bean.getType());
        values.put("is_buy", bean.isBuy() ? 1 : 0);
        values.put("version_code", bean.getVersionCode());
        values.put("status", bean.getStatus());
        values.put("path", bean.getPath());
        values.put("download_on_gp", bean.isDownloadOnGP() ? 1 : 0);
        values.put("image_count", bean.getImageCount());
        getWritableDatabase().insertWithOnConflict("extra", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteExtra(String pkgName) {
        getWritableDatabase().delete("extra", "pkg_name = ?", new String[]{pkgName});
    }

    /** Replaces the background pack of that name with the given backgrounds. */
    public synchronized void insertBackgrounds(String categoryName, List<BackgroundBean> backgrounds) {
        SQLiteDatabase db = getWritableDatabase();
        // Same order as deleteCategory: backgrounds are removed while their pack row can still be
        // found by name.
        db.execSQL("DELETE FROM background WHERE category_id IN (SELECT id FROM background_category WHERE name = ?)",
                new Object[]{categoryName});
        db.delete("background_category", "name = ?", new String[]{categoryName});
        ContentValues category = new ContentValues();
        category.put("name", categoryName);
        // The new row id links each background inserted below to this pack.
        long id = db.insert("background_category", null, category);
        for (BackgroundBean bean : backgrounds) {
            ContentValues values = new ContentValues();
            values.put("category_id", id);
            values.put("name", bean.getName());
            values.put("type", bean.getType());
            values.put("color", bean.getColor());
            values.put("local_path", bean.getLocalPath());
            db.insert("background", null, values);
        }
    }

    /**
     * Runs a one-argument aggregate query and returns its first column, or 0 when no row comes
     * back; the cursor is closed before returning.
     */
    int count(String sql, String arg) {
        Cursor c = getReadableDatabase().rawQuery(sql, new String[]{arg});
        int n = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return n;
    }
}
