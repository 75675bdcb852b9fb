/*
 * Each query opens a cursor on DbManager's readable database and copies its rows into beans,
 * column by column in SELECT order. The cursor is closed before returning. The shared instance
 * holds no state of its own, so every call reads the tables afresh. Arguments are bound as ?
 * parameters rather than joined into the SQL text.
 */
package defaultpackage;

import android.database.Cursor;

import com.melbera.camera.db.BackgroundBean;
import com.melbera.camera.db.BackgroundCategoryBean;
import com.melbera.camera.db.ExtraBean;
import com.melbera.camera.db.FilterCategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers what is installed, from DbManager's tables: filter packs by id, background packs by
 * name, sticker packs and templates by package name.
 */
public class CategoryStore {

    private static final CategoryStore instance = new CategoryStore();

    public static CategoryStore getInstance() {
        return instance;
    }

    /** Whether a filter pack (by id), background pack (by name) or extra (by package) is installed. */
    public boolean isDownloaded(String key) {
        DbManager db = DbManager.getInstance();
        // The same key is tried as a filter pack id, then as a background pack name, then as an
        // extra's package; the || stops at the first match.
        return db.count("SELECT COUNT(*) FROM filter_category WHERE id = ?", key) > 0
                || db.count("SELECT COUNT(*) FROM background_category WHERE name = ?", key) > 0
                || db.isExtraInstalled(key);
    }

    public BackgroundCategoryBean findBackgroundCategory(String name) {
        Cursor c = DbManager.getInstance().getReadableDatabase()
                .rawQuery("SELECT id, name FROM background_category WHERE name = ?", new String[]{name});
        // Only the first matching row is used; null means no pack has that name.
        BackgroundCategoryBean bean = c.moveToFirst() ? new BackgroundCategoryBean(c.getLong(0), c.getString(1)) : null;
        c.close();
        return bean;
    }

    /** The installed templates for that many photos, or all of them when all is true. */
    public List<ExtraBean> getTemplates(int imageCount, boolean all) {
        // The first parameter switches the filter: "1" makes the OR true and returns every
        // template, while "0" is false in SQLite, so only rows whose image_count matches remain.
        // getTemplates(3, false) binds "0" and "3".
        Cursor c = DbManager.getInstance().getReadableDatabase().rawQuery(
                "SELECT name, pkg_name, type, is_buy, version_code, status, path, download_on_gp, image_count"
                        + " FROM extra WHERE type = 5 AND (? OR image_count = ?)",
                new String[]{all ? "1" : "0", String.valueOf(imageCount)});
        List<ExtraBean> list = new ArrayList<>();
        while (c.moveToNext()) {
            // is_buy and download_on_gp are stored as integers, so comparing with 1 gives the
            // booleans.
            ExtraBean bean = ExtraBean.create(c.getString(0), c.getString(1), c.getInt(2), c.getInt(3) == 1,
                    c.getInt(4), c.getInt(5), c.getString(6), c.getInt(7) == 1);
            // image_count is set separately because create takes no parameter for it.
            bean.setImageCount(c.getInt(8));
            list.add(bean);
        }
        c.close();
        return list;
    }

    /** The installed filter packs in their list order. */
    public List<FilterCategoryBean> getFilterCategories() {
        Cursor c = DbManager.getInstance().getReadableDatabase().rawQuery(
                "SELECT id, name, pkg_name, icon_url, first_filter_id FROM filter_category ORDER BY position", null);
        List<FilterCategoryBean> list = new ArrayList<>();
        while (c.moveToNext()) {
            list.add(new FilterCategoryBean(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
        }
        c.close();
        return list;
    }

    public List<BackgroundCategoryBean> getBackgroundCategories() {
        Cursor c = DbManager.getInstance().getReadableDatabase()
                .rawQuery("SELECT id, name FROM background_category ORDER BY id", null);
        List<BackgroundCategoryBean> list = new ArrayList<>();
        while (c.moveToNext()) {
            list.add(new BackgroundCategoryBean(c.getLong(0), c.getString(1)));
        }
        c.close();
        return list;
    }

    /** The installed sticker packs. */
    public List<ExtraBean> getStickers() {
        Cursor c = DbManager.getInstance().getReadableDatabase().rawQuery(
                "SELECT name, pkg_name, type, is_buy, version_code, status, path, download_on_gp FROM extra WHERE type = 0",
                null);
        List<ExtraBean> list = new ArrayList<>();
        while (c.moveToNext()) {
            // The column mapping is the same as in getTemplates, without image_count.
            list.add(ExtraBean.create(c.getString(0), c.getString(1), c.getInt(2), c.getInt(3) == 1,
                    c.getInt(4), c.getInt(5), c.getString(6), c.getInt(7) == 1));
        }
        c.close();
        return list;
    }

    /** The backgrounds of every installed background pack, pack by pack. */
    public List<BackgroundBean> getBackgrounds() {
        Cursor c = DbManager.getInstance().getReadableDatabase().rawQuery(
                "SELECT category_id, name, type, color, local_path FROM background ORDER BY category_id, rowid", null);
        List<BackgroundBean> list = new ArrayList<>();
        while (c.moveToNext()) {
            list.add(new BackgroundBean(c.getLong(0), c.getString(1), c.getInt(2), c.getInt(3), c.getString(4)));
        }
        c.close();
        return list;
    }
}
