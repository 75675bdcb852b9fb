/*
 * Robolectric tests that run the shared DownloadManager against a local store server with sample
 * data. Each test loads the catalogue, downloads one bean and waits for progress, a failure or a
 * finish event, then checks the records that mark the item installed. setUp registers the listener
 * and this class on the EventBus, and tearDown undoes both, stops the server and clears the static
 * base URL. This cleanup matters because these objects are shared and outlive a single test.
 */
package defaultpackage;

import com.melbera.camera.store.module.StoreOnlineBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import storeserver.StoreServer;

import static defaultpackage.StoreDataManagerTest.loadCatalogue;
import static defaultpackage.StoreDataManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private StoreServer server;
    /**
     * Filled by the listener callbacks and polled from the test thread by waitFor.
     */
    private final List<Integer> progress = new ArrayList<>();
    private final List<String> failed = new ArrayList<>();
    private DownloadFinishEvent finished;
    /**
     * Counts finish events, so a duplicate event would show up.
     */
    private int finishes;

    private final DownloadListener listener = new DownloadListener() {
        @Override
        public String getPkgName() {
            return null;
        }

        @Override
        public void onProgress(String key, int value) {
            progress.add(value);
        }

        @Override
        public void onFailed(String key) {
            failed.add(key);
        }
    };

    @Subscribe
    public void onDownloadFinish(DownloadFinishEvent event) {
        finished = event;
        finishes++;
    }

    @Before
    public void setUp() throws Exception {
        server = StoreDataManagerTest.serveSampleStore();
        DownloadManager.getInstance().addListener(listener);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        DownloadManager.getInstance().removeListener(listener);
        server.stop();
        // Clearing the static base URL keeps later tests from using this stopped server.
        StoreDataManager.baseUrl = null;
    }

    @Test
    public void aDownloadReportsProgressInstallsTheStickerPackAndPostsTheFinishEvent() throws Exception {
        StoreOnlineBean cats = loadCatalogue().getBean("sticker/popular/cats");
        String pkg = cats.getPkgName();

        // What the store screens do for a tap on "get": queue the download ad, then download. A
        // second tap queues nothing more.
        StoreDownloadAdManager.getInstance().enqueue(cats, 3);
        StoreDownloadAdManager.getInstance().enqueue(cats, 3);
        DownloadManager.getInstance().download(cats, 3);
        // The state must differ from 1 right after the download starts, because 1 is the value
        // expected once it has ended.
        assertTrue(DownloadManager.getInstance().getState(pkg) != 1);
        waitFor(() -> finished != null);

        // Progress must start at 0 and end at 100. Only the first and last reports are checked.
        assertEquals(0, (int) progress.get(0));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertTrue(ItemDownloadCheck.isDownloaded(pkg));
        assertTrue(StoreDataManager.isDownloaded(cats));
        assertTrue(DownloadChecker.isDownloaded(pkg));
        assertEquals(pkg, finished.getBean().getPkgName());
        assertEquals(1, finishes);
        assertEquals(1, DownloadManager.getInstance().getState(pkg));
    }

    @Test
    public void aFilterPackIsUnpackedAndRecordedWithItsFilters() throws Exception {
        StoreOnlineBean warm = loadCatalogue().getBean("filter/classic/warm");

        DownloadManager.getInstance().download(warm, 1);
        waitFor(() -> progress.contains(100));

        assertTrue(CategoryStore.getInstance().isDownloaded(warm.getId()));
        List<com.melbera.camera.db.FilterBean> filters = DbManager.getInstance().getFiltersByCategory(warm.getName());
        assertEquals(2, filters.size());
        // The apk path recorded for the filter must name a file that exists after unpacking.
        assertTrue(new File(filters.get(0).getApkUri()).exists());
    }

    @Test
    public void aDownloadFromAStoppedServerReachesTheListenerAsAFailure() throws Exception {
        StoreOnlineBean duo = loadCatalogue().getBean("template/two/duo");
        // The server is stopped before the call, so the request has to fail.
        server.stop();

        DownloadManager.getInstance().download(duo, 5);
        waitFor(() -> !failed.isEmpty());

        assertEquals(duo.getPkgName(), failed.get(0));
        assertFalse(progress.contains(100));
        // A failed download ends in the same state, 1, as a finished one, but the item is not
        // marked as downloaded.
        assertEquals(1, DownloadManager.getInstance().getState(duo.getPkgName()));
        assertFalse(ItemDownloadCheck.isDownloaded(duo.getPkgName()));
    }
}
