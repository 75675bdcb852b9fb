/*
 * Fills the database with one sticker, one template, one filter category and one background group,
 * then opens the three "my" screens and reads the names their lists show. page finds a page view
 * of a given class among the pager's current children, and names lays out that page's list by hand
 * and reads each row's name. The background screen is also checked for the result it returns after
 * a row is chosen and back is pressed.
 */
package com.melbera.camera.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.db.BackgroundBean;
import com.melbera.camera.db.ExtraBean;
import com.melbera.camera.db.FilterCategoryBean;
import com.melbera.camera.store.view.MyBackgroundPage;
import com.melbera.camera.store.view.MyFilterPage;
import com.melbera.camera.store.view.MyStickerPage;
import com.melbera.camera.store.view.MyTemplatePage;

import defaultpackage.DbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {

    private static View page(Activity activity, Class<?> type) {
        // Only pages that are currently children of the pager can be found; otherwise the test
        // fails with the class in the message.
        android.view.ViewGroup pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static List<String> names(View page) {
        // Lets queued loads reach the adapter before the list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = page.findViewById(R.id.my_list);
        // Raw ints used as measure specs carry mode UNSPECIFIED with sizes 1000 and 2000; the
        // layout then gives the list a 1000x2000 box so it creates its rows, and only rows that
        // fit are read.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.my_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void eachMyPageListsWhatIsInstalledAndTheBackgroundPickIsReturned() {
        DbManager db = DbManager.getInstance();
        db.insertExtra(ExtraBean.create("hearts", "com.melbera.sticker.hearts", 0, false, 1, 1, "/x", false));
        db.insertExtra(ExtraBean.create("trio", "com.melbera.template.trio", 5, false, 1, 1, "/y", false));
        db.insertCategory(new FilterCategoryBean("101-1", "Vintage", "com.melbera.filter.vintage", null, null));
        db.insertBackgrounds("Clouds", Collections.singletonList(new BackgroundBean(null, "c1", 4, 0, "/z")));

        MyFilterActivity my = Robolectric.buildActivity(MyFilterActivity.class,
                new Intent().putExtra("extra_first_page", 1)).setup().get();
        assertTrue(names(page(my, MyStickerPage.class)).contains("hearts"));
        assertTrue(names(page(my, MyFilterPage.class)).contains("Vintage"));
        // With extra_first_page set to 1, the title reads "My filters".
        assertEquals("My filters", ((TextView) my.findViewById(R.id.filter_store_top_name)).getText().toString());

        MyTemplateActivity templates = Robolectric.buildActivity(MyTemplateActivity.class).setup().get();
        assertTrue(names(page(templates, MyTemplatePage.class)).contains("trio"));

        ActivityController<MyBackgroundActivity> controller = Robolectric.buildActivity(MyBackgroundActivity.class).setup();
        MyBackgroundActivity backgrounds = controller.get();
        View page = page(backgrounds, MyBackgroundPage.class);
        List<String> shown = names(page);
        RecyclerView list = page.findViewById(R.id.my_list);
        // shown was read from the list's children in order, so its index of "Clouds" is the child
        // to click.
        list.getChildAt(shown.indexOf("Clouds")).performClick();
        backgrounds.findViewById(R.id.filter_store_top_back).performClick();
        // After the row click and back, the result is OK and carries the group's name and the 4
        // passed to its BackgroundBean as the return type.
        assertEquals(Activity.RESULT_OK, shadowOf(backgrounds).getResultCode());
        assertEquals("Clouds", shadowOf(backgrounds).getResultIntent().getStringExtra("extra_name"));
        assertEquals(4, shadowOf(backgrounds).getResultIntent().getIntExtra("extra_return_type", 0));
    }
}
