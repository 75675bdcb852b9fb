/*
 * Opens three store lists straight from intents, against the sample store that StoreTestSupport
 * starts for each test: a section's "more" list, the GIF list of a keyword and the template store.
 * Content arrives in the background, so each test polls with waitFor until the expected text or
 * child shows up. Tiles are then found through the texts and itemWithText helpers, and the
 * template test downloads an item and applies it from the same tile.
 */
package com.melbera.camera.store.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.store.view.StoreContentView;
import com.melbera.camera.store.view.item.StoreItem;
import com.melbera.camera.ui.entrance.view.GoodsItem;
import com.melbera.camera.ui.gallery.GalleryActivity;

import defaultpackage.CategoryStore;
import defaultpackage.ItemDownloadCheck;
import defaultpackage.StoreDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static defaultpackage.StoreDataManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "more" list, the GIF list of a keyword and the template store. */
@RunWith(RobolectricTestRunner.class)
public class StoreListsTest extends StoreTestSupport {

    @Test
    public void aMoreListShowsEveryItemOfItsSectionAsTiles() throws Exception {
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        // The catalogue is requested and its listener awaited first, so the data has loaded before
        // the list screen opens.
        StoreDataManager.getInstance().addListener(loaded::set);
        StoreDataManager.getInstance().requestData();
        waitFor(() -> loaded.get() != null);

        StoreMoreActivity more = Robolectric.buildActivity(StoreMoreActivity.class, new Intent()
                .putExtra("EXTRA_PARENT_ID", "201").putExtra("EXTRA_CURRENT_ID", "sticker/popular")).setup().get();
        // pages.get(0) is the first page of the content view, where the tiles go.
        View page = ((StoreContentView) more.findViewById(R.id.content)).pages.get(0);
        waitFor(() -> texts(page).contains("Dogs"));
        assertEquals("popular", ((TextView) more.findViewById(R.id.filter_store_top_name)).getText().toString());
        // The tile of a free item labels its download button "Free".
        assertEquals("Free", ((TextView) itemWithText(page, StoreItem.class, "Cats")
                .findViewById(R.id.store_download)).getText().toString());
    }

    @Test
    public void theGifListOfAKeywordShowsItsGifsAndATapPreviewsOne() throws Exception {
        GifMoreActivity gifs = Robolectric.buildActivity(GifMoreActivity.class,
                new Intent().putExtra("EXTRA_GIF_TITLE", "cat")).setup().get();
        RecyclerView grid = gifs.findViewById(R.id.rv_gif);
        // Waits for the adapter and exactly one GIF cell for the keyword.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 1);
        // The title is the keyword followed by a fixed suffix.
        assertEquals("cat GIF stickers", ((TextView) gifs.findViewById(R.id.filter_store_top_name)).getText().toString());

        grid.getChildAt(0).performClick();
        // The preview popup must be showing right after the tap, with no idling of the looper.
        assertTrue(shadowOf(gifs.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void theTemplateStoreDownloadsATemplateForTheGallery() throws Exception {
        TemplateStoreActivity store = Robolectric.buildActivity(TemplateStoreActivity.class,
                new Intent().putExtra("extra_store_entrance", 22)).setup().get();
        View page = ((StoreContentView) store.findViewById(R.id.content)).pages.get(0);
        waitFor(() -> texts(page).contains("Duo"));
        // itemWithText returns the innermost GoodsItem showing "Duo", so the download layout
        // clicked belongs to that tile alone.
        View tile = itemWithText(page, GoodsItem.class, "Duo");
        tile.findViewById(R.id.store_download_layout).performClick();
        // The download runs in the background; ItemDownloadCheck is polled until the package
        // counts as downloaded.
        waitFor(() -> ItemDownloadCheck.isDownloaded("com.melbera.template.duo"));
        // The installed template is then listed first under the name "duo".
        assertEquals("duo", CategoryStore.getInstance().getTemplates(2, false).get(0).getName());

        waitFor(() -> "Apply".equals(((TextView) tile.findViewById(R.id.store_download)).getText().toString()));
        // Once the label reads Apply, the same tap starts the gallery instead of downloading
        // again.
        tile.findViewById(R.id.store_download_layout).performClick();
        Intent gallery = shadowOf(store).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
    }
}
