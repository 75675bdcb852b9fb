/*
 * Checks that the package-added and package-removed broadcasts for a filter plugin install and
 * remove its filters. installPlugin writes a zip shaped like an APK into the cache directory, with
 * assets holding the pack description and a zip of filter images, and registers it with the shadow
 * package manager. The test is subscribed to the default EventBus around each test and waits for a
 * FilterChangedEvent after each broadcast. It then checks the category store, the filters stored
 * in the database and the unpacked filter file. installPlugin is public and static, so the detail
 * screen test installs the same plugin.
 */
package com.melbera.camera.store.module;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import defaultpackage.CategoryStore;
import defaultpackage.DbManager;
import defaultpackage.FilterChangedEvent;

import static defaultpackage.StoreDataManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest {

    /**
     * Package name shared by the plugin's description, the installed package and the broadcast
     * URIs.
     */
    public static final String PLUGIN = "com.melbera.filter.test";
    /**
     * Written by the event delivery and read by the waitFor poll, which may run on different
     * threads; volatile keeps the write visible.
     */
    private volatile FilterChangedEvent changed;

    @Subscribe
    public void onFilterChanged(FilterChangedEvent event) {
        changed = event;
    }

    @Before
    public void register() {
        // Registered before any broadcast, so the event posted in reaction to it is not missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /** A plugin package as the Play Store would install it: its assets hold the pack and its zip. */
    public static void installPlugin(Application app) throws IOException {
        // One category whose id, name and pkgName match the plugin, with two child filters, pw1
        // and pw2.
        String json = "{\"rootUrl\": \"http://plugins/test\", \"childModules\": [{\"id\": \"plugin-1\","
                + " \"name\": \"Plugin Warm\", \"pkgName\": \"" + PLUGIN + "\", \"versioncode\": 1,"
                + " \"downUrl\": \"http://plugins/test/filters.zip?v=1\","
                + " \"childModules\": [{\"pkgName\": \"pw1\", \"name\": \"One\"}, {\"pkgName\": \"pw2\", \"name\": \"Two\"}]}]}";
        ByteArrayOutputStream filters = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(filters)) {
            // Each image entry holds just its own name as bytes; only the entries' presence and
            // extraction are checked.
            for (String name : new String[]{"pw1.png", "pw2.png"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
            }
        }
        File apk = new File(app.getCacheDir(), "plugin.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Both assets go under assets/, the folder an APK keeps its assets in.
            zip.putNextEntry(new ZipEntry("assets/store_online_bean.json"));
            zip.write(json.getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("assets/filters.zip"));
            zip.write(filters.toByteArray());
        }
        PackageInfo info = new PackageInfo();
        info.packageName = PLUGIN;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PLUGIN;
        // Both source paths point at the zip, so whatever opens the plugin through its application
        // info reads this file.
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void aFilterPluginIsInstalledAndRemovedThroughThePackageBroadcasts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installPlugin(app);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PLUGIN)));
        waitFor(() -> changed != null);

        // installedId carries the category id from the plugin's description.
        assertEquals("plugin-1", changed.installedId);
        assertTrue(CategoryStore.getInstance().isDownloaded("plugin-1"));
        List<com.melbera.camera.db.FilterBean> filters = DbManager.getInstance().getFiltersByCategory("Plugin Warm");
        // One filter per child module of the description is stored under the category name.
        assertEquals(2, filters.size());
        // getApkUri is used as a plain file path to the unpacked filter.
        File filterFile = new File(filters.get(0).getApkUri());
        assertTrue(filterFile.exists());

        // Cleared so the wait below passes only on the removal event.
        changed = null;
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PLUGIN)));
        waitFor(() -> changed != null);

        assertEquals("Plugin Warm", changed.removedCategory);
        assertFalse(CategoryStore.getInstance().isDownloaded("plugin-1"));
        // Removal deletes the unpacked filter file as well as the records.
        assertFalse(filterFile.exists());
    }
}
