/*
 * Robolectric tests for the store catalogue, run against a local StoreServer that serves
 * stubs/store-data. DownloadManagerTest reuses the static helpers: serveSampleStore starts the
 * server and points StoreDataManager.baseUrl at it, waitFor polls while idling the main looper,
 * and loadCatalogue waits for a request's result. The After step stops the server and clears the
 * static base URL.
 */
package defaultpackage;

import android.os.Looper;

import com.melbera.camera.gif.bean.TenorResult;
import com.melbera.camera.store.module.StoreOnlineBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import storeserver.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreDataManagerTest {

    private StoreServer server;

    @Before
    public void startServer() throws Exception {
        server = serveSampleStore();
    }

    @After
    public void stopServer() {
        server.stop();
        StoreDataManager.baseUrl = null;
    }

    /** Starts the store server stand-in with the sample data on a free port and points the app at it. */
    public static StoreServer serveSampleStore() throws IOException {
        // Port 0 asks for any free port, so test runs never compete for a fixed one.
        StoreServer server = new StoreServer(new File("stubs/store-data"), 0);
        server.start();
        StoreDataManager.baseUrl = server.getUrl();
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep make up the limit. Idling the main looper in each round
        // delivers results that were posted to it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The final check makes a timeout fail the test instead of returning silently.
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static StoreDataManager loadCatalogue() throws InterruptedException {
        final AtomicReference<Boolean> result = new AtomicReference<>();
        StoreDataManager manager = StoreDataManager.getInstance();
        // The reference starts as null, so waitFor can tell "no answer yet" apart from a false
        // result.
        ItemDownloadCheck.ItemDownloadListener listener = result::set;
        manager.addListener(listener);
        manager.requestData();
        waitFor(() -> result.get() != null);
        // The listener is removed before the assertion, so a failed load does not leave it on the
        // shared manager.
        manager.removeListener(listener);
        assertTrue(result.get());
        return manager;
    }

    @Test
    public void theCatalogueFromTheServerHasAPageOfEachType() throws Exception {
        StoreDataManager manager = loadCatalogue();

        assertFalse(manager.isExpired());
        // Pages are paired by index with the type expected for their first item, and each page's
        // first child must be a section of type 2.
        String[] pages = {"101", "201", "301", "401"};
        int[] types = {1, 3, 4, 5};
        for (int i = 0; i < pages.length; i++) {
            StoreOnlineBean page = manager.getBean(pages[i]);
            StoreOnlineBean section = page.getChildModules().get(0);
            StoreOnlineBean item = section.getChildModules().get(0);
            assertEquals(2, section.getType());
            assertEquals(types[i], manager.getType(item));
            assertEquals(section.getId(), manager.findParent(item).getId());
            assertTrue(item.getDownUrl().startsWith(item.getRootUrl() + "/"));
        }
        StoreOnlineBean cats = manager.getBean("sticker/popular/cats");
        assertEquals(2, cats.getStickerUrls().size());
        assertEquals(cats.getId(), manager.getBean("201").getRecommends().get(0).getId());
        StoreOnlineBean gifSection = manager.getBean("gif/cat");
        assertEquals(6, manager.getType(gifSection));
    }

    @Test
    public void aCatalogueRequestWithoutServerFailsAndStaysExpired() throws Exception {
        server.stop();
        // A new manager is used instead of the shared instance, so this failure leaves the shared
        // catalogue untouched.
        StoreDataManager manager = new StoreDataManager(new int[]{1});
        final AtomicReference<Boolean> result = new AtomicReference<>();
        manager.addListener(result::set);
        manager.requestData();
        waitFor(() -> result.get() != null);

        assertFalse(result.get());
        assertTrue(manager.isExpired());
    }

    @Test
    public void theGifSearchAnswersByKeywordOnTheMainThread() throws Exception {
        final AtomicReference<List<TenorResult>> found = new AtomicReference<>();
        GifLoader.getInstance().load("cat", "cat", 32, new GifLoader.GifLoadListener() {
            @Override
            public void onResult(GifLoadResult result) {
                // The assertion runs inside the callback. If the callback ran off the main thread,
                // found would stay null and waitFor would time out.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                found.set(((GifResult) result).getResults());
            }

            @Override
            public void onGifFailed(Throwable throwable) {
            }
        });
        waitFor(() -> found.get() != null);

        assertEquals(1, found.get().size());
        assertTrue(found.get().get(0).getUrl().endsWith("/files/gif/cat/cat_jump.gif"));
    }
}
