/*
 * Stores encrypted key/value records in one SQLite table through a shared DatabaseHelper, with
 * blocking and background variants of saving and reading. Keys and values pass through
 * StringCipher before they reach columns "aa" and "bb", next to a timestamp "cc" and an identifier
 * "dd", and values are decrypted on the way out. A save first looks up the encrypted key, then
 * updates the matching row or inserts a new one; a read returns column "bb" of the first matching
 * row. The async methods hand SaveTask or ValueLoadTask objects to TaskExecutor, while saveRecord
 * and queryValue call TaskExecutor.prepare() before touching the database.
 */
package defaultpackage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class BaseCache {

    /**
     * 上下文
     */
    protected Context context;

    /**
     * 数据库帮助类
     */
    protected DatabaseHelper dbHelper;
    /**
     * Table that every query, update, insert and delete in this class targets; fixed when the
     * subclass constructs the cache.
     */
    private String tableName;

    protected BaseCache(Context context, String tableName) {
        // Keeps the application context rather than the caller's, so a long-lived cache does not
        // hold on to an Activity; the helper is still obtained with the original context.
        this.context = context.getApplicationContext();
        this.dbHelper = DatabaseHelper.getInstance(context);
        this.tableName = tableName;
    }

    /**
     * 加密指定字符串
     *
     * @param source 待加密的字符串
     */
    public static String encrypt(String source) {
        // Null or empty input is returned unchanged instead of being passed to the cipher.
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        return StringCipher.encrypt(source, "30a161c4b1bde4eea");
    }

    /**
     * 判断游标是否有记录
     *
     * @param cursor 游标
     */
    public static boolean hasRows(Cursor cursor) {
        // A null cursor and a cursor with zero rows both count as having no rows.
        return cursor != null && cursor.getCount() > 0;
    }

    /**
     * 解密指定字字符串
     *
     * @param source 待解密的字符串
     */
    public static String decrypt(String source) {
        // Like encrypt, null or empty input passes through, which is how queryValue returns null
        // when no row matched.
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        return StringCipher.decrypt(source, "30a161c4b1bde4eea");
    }

    /**
     * 关闭游标
     *
     * @param cursor 游标
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            // Close failures are swallowed so this can run in finally blocks without hiding the
            // original exception.
            try {
                cursor.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * 保存记录（如果key已经存在则更新，否则插入）
     *
     * @param key           键
     * @param value         值
     * @param timeMillis    时间戳,单位毫秒
     * @param identifier    唯一标识
     */
    public void saveRecord(String key, String value, long timeMillis,
                           String identifier) {
        Cursor cursor = null;
        // 初始化
        TaskExecutor.prepare();
        try {
            ContentValues values = new ContentValues();
            // The key is stored encrypted, so every lookup compares against encrypt(key), as the
            // query and update below do; this requires that encrypting the same key always gives
            // the same text.
            values.put("aa", encrypt(key));
            values.put("bb", encrypt(value));
            values.put("cc", timeMillis);
            values.put("dd", identifier);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // One WHERE clause with a single bind argument, the encrypted key, shared by the
            // existence check and the update.
            String condition = SqlCondition.build("=", "aa");
            cursor = db.query(tableName, new String[] { "bb" },
                    condition, new String[] { encrypt(key) }, null, null, null);
            // Existing key means update, otherwise insert; "bb" is passed as the insert's
            // null-column hack.
            if (hasRows(cursor)) {
                db.update(tableName, values, condition, new String[] { encrypt(key) });
            } else {
                db.insert(tableName, "bb", values);
            }
        } catch (Exception e) {// NOSONAR
            // ignored
        } finally {
            // Runs whether or not the write failed; the exception itself is dropped, so callers
            // get no signal of a failed save.
            closeCursor(cursor);
        }
    }

    /**
     * 查询一个值，并将其返回
     *
     * @param selection     条件串
     * @param selectionArgs 条件参数
     * @param groupBy       分组串
     * @param having        分组过滤串
     * @param orderBy       排序串
     */
    public String queryValue(String selection, String[] selectionArgs,
                             String groupBy, String having, String orderBy) {
        Cursor cursor = null;
        String value = null;
        // 初始化
        TaskExecutor.prepare();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(tableName, new String[] { "bb" },
                    selection, selectionArgs, groupBy, having, orderBy);
            // Only the first row is read when several match; value stays null when there are no
            // rows or any error occurs.
            if (hasRows(cursor)) {
                cursor.moveToFirst();
                value = cursor.getString(cursor.getColumnIndex("bb"));
            }
        } catch (Throwable e) {// NOSONAR
            // ignored
        } finally {
            closeCursor(cursor);
        }
        // Decrypts after the cursor is closed; a null value goes through decrypt unchanged.
        return decrypt(value);
    }

    /**
     * 清空全部
     */
    public void clearAll() {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // A null where clause deletes every row of this table.
            db.delete(tableName, null, null);
        } catch (Throwable e) {// NOSONAR
            // ignored
        }
    }

    /**
     * 查询指定key的值
     *
     * @param key      键
     * @param callback 回调函数
     */
    public void fetchValueAsync(String key, Callback<String> callback) {
        // Runs the lookup on TaskExecutor; ValueLoadTask receives this cache, the callback and the
        // raw key.
        TaskExecutor.execute(new ValueLoadTask(this, callback, key));
    }

    /**
     * 保存指定key的值
     *
     * @param key   键
     * @param value 值
     */
    public void putValue(String key, String value) {
        // Stamps the current time and an empty identifier, then saves through the background path.
        saveRecordAsync(key, value, System.currentTimeMillis(), "");
    }

    /**
     * 异步保存记录（如果key已经存在则更新，否则插入）
     *
     * @param key           键
     * @param value         值
     * @param timeMillis    时间戳,单位毫秒
     * @param identifier    唯一标识
     */
    public void saveRecordAsync(String key, String value, long timeMillis,
                                String identifier) {
        TaskExecutor.execute(new SaveTask(this, key, value, timeMillis,
                identifier));
    }

    /**
     * 根据key获取其值
     *
     * @param key 键
     * @return String 返回 key对应的值
     */
    public String getValue(String key) {
        String selection = SqlCondition.build("=", "aa");
        // The raw key is encrypted here because column "aa" holds encrypted keys.
        String[] selectionArgs = new String[] { encrypt(key) };
        String groupBy = null;
        String having = null;
        String orderBy = null;
        // No grouping, filtering or ordering, so the first row the query returns supplies the
        // value.
        return queryValue(selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * 回调接口
     *
     * @param <T> 泛型
     */
    public interface Callback<T> {

        /**
         * 返回结果
         *
         * @param result 结果
         */
        void onResult(T result);
    }
}
