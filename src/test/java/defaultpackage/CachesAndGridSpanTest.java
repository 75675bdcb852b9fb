/*
 * Robolectric tests for three helpers: a key-value cache kept in a database table, a config cache
 * read from shared preferences with an expiry, and a helper that puts a span-size lookup on a grid
 * list. The cache test writes values, reads one back through its executor and then inspects the
 * raw rows. The config test stores JSON in the preference file config_25 and loads it through a
 * small subclass.
 */
package defaultpackage;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CachesAndGridSpanTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cacheSavesAndLoadsValuesEncryptedOnItsExecutor() throws Exception {
        // The empty braces make an anonymous subclass, which is how the test gets a BaseCache
        // instance.
        BaseCache cache = new BaseCache(context, DatabaseHelper.TABLE) {
        };
        cache.putValue("name", "first");
        // Writing the same key twice must leave a single row that holds the last value, as the row
        // count below checks.
        cache.putValue("name", "second");
        BlockingQueue<String> loaded = new ArrayBlockingQueue<>(1);
        // The value comes back through a callback on the cache's executor, so a one-slot blocking
        // queue carries it to the test thread. If nothing arrives within five seconds, poll
        // returns null and the assertion fails.
        cache.fetchValueAsync("name", loaded::add);
        assertEquals("second", loaded.poll(5, TimeUnit.SECONDS));
        try (Cursor stored = cache.dbHelper.getReadableDatabase()
                .query(DatabaseHelper.TABLE, new String[]{"aa", "bb"}, null, null, null, null, null)) {
            assertEquals(1, stored.getCount());
            stored.moveToFirst();
            // Neither column holds the plain key or the plain value, so the cache transforms both
            // before writing them.
            assertNotEquals("name", stored.getString(0));
            assertNotEquals("second", stored.getString(1));
        }
        cache.clearAll();
        assertNull(cache.getValue("name"));
    }

    @Test
    public void configCacheReadsAStoredListUntilItExpires() throws Exception {
        JSONObject entry = new JSONObject().put("", 7);
        // A save time of now keeps the stored list inside the expiry window.
        String fresh = new JSONObject().put("time", System.currentTimeMillis())
                .put("entries", new JSONArray().put(entry)).toString();
        context.getSharedPreferences("config_25", Context.MODE_PRIVATE).edit().putString("", fresh).commit();
        ConfigCache.ConfigEntry found = new ConfigCacheProbe().load().getEntry(7);
        assertEquals(7, found.getId());
        assertTrue(found.isEnabled());

        // Moving the save time back by EXPIRY_MS puts the list past its expiry, so the second load
        // finds no entry 7.
        String old = new JSONObject(fresh).put("time", System.currentTimeMillis() - BaseConfigCache.EXPIRY_MS).toString();
        context.getSharedPreferences("config_25", Context.MODE_PRIVATE).edit().putString("", old).commit();
        assertNull(new ConfigCacheProbe().load().getEntry(7));
    }

    /** A config cache made the way ConfigCache.getInstance makes its one instance. */
    static class ConfigCacheProbe extends ConfigCache {
        /**
         * Returns this so a test can chain load with getEntry.
         */
        ConfigCache load() {
            initialize(25, StringLookup.resolve(""));
            return this;
        }
    }

    @Test
    public void gridSpanHelperLetsTheProviderSizeEachRow() {
        RecyclerView list = new RecyclerView(context);
        GridLayoutManager grid = new GridLayoutManager(context, 3);
        list.setLayoutManager(grid);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        };
        // The provider receives the grid layout, the default lookup and the position. Here the
        // first item spans the whole row of 3 and every other item keeps the default span of 1.
        GridSpanHelper.bindGridSpanLookup(adapter, list, (layout, defaults, position) ->
                position == 0 ? layout.getSpanCount() : defaults.getSpanSize(position));
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(2));
    }
}
