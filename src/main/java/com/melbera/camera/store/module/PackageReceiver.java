/*
 * Reacts to system broadcasts that add, replace or remove filter and sticker add-on packages, by
 * importing the assets those packages carry or discarding them. onReceive turns the broadcast into
 * an action code (1 added, 2 replaced, 3 removed) and hands a FilterInstallTask or
 * StickerInstallTask to a worker thread; createPackageTask builds the same tasks for other
 * callers. An install reads store_online_bean.json from the add-on's own assets and parses it into
 * a StoreOnlineBean tree. It then checks a version gate, copies the referenced asset into app
 * storage through saveStreamToFile and records the result through DbManager. Results are posted as
 * a FilterChangedEvent or ExtraChangedEvent on the default EventBus so listeners can refresh;
 * caught exceptions are only printed.
 */
package com.melbera.camera.store.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.ox.component.utils.thread.ThreadPool;
import com.melbera.camera.db.ExtraBean;
import com.melbera.camera.db.FilterBean;
import com.melbera.camera.db.FilterCategoryBean;

import defaultpackage.AppContextHolder;
import defaultpackage.DbManager;
import defaultpackage.BeanConverter;
import defaultpackage.VersionChecker;
import defaultpackage.StorageDirs;
import defaultpackage.ZipHelper;
import org.greenrobot.eventbus.EventBus;
import defaultpackage.FilterChangedEvent;
import defaultpackage.DownloadChecker;
import defaultpackage.FileHelper;
import defaultpackage.PurchaseHelper;
import defaultpackage.ExtraChangedEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageReceiver extends BroadcastReceiver {

    /**
     * Scratch directory for filter zip archives copied out of an add-on before unzipping; it is
     * resolved once, when the class is first loaded, so the holder's context is read at that
     * moment.
     */
    public static final String downloadTmpDir = StorageDirs.getDir(AppContextHolder.getContext(), "downloadtmp", true);
    /**
     * Destination for unzipped filter entries; each FilterBean path is built as this directory
     * plus an entry name, so rows already stored keep paths under whatever location was current
     * when they were written.
     */
    public static final String filterZipDir = StorageDirs.getDir(AppContextHolder.getContext(), "filterzip", true);

    /**
     * The platform needs a public no-argument constructor to create a receiver that is declared in
     * the manifest.
     */
    public PackageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry a package: URI, whose scheme-specific part is the bare package
        // name.
        String packageName = intent.getData().getSchemeSpecificPart();

        // The filter substring is tested before the sticker substring in every branch below, so a
        // name that contains both is handled as a filter.
        if (!isTargetPackage(packageName)) {
            return;
        }

        // The tasks receive code 1 for an added package, 2 for a replaced one and 3 for a removed
        // one; any other broadcast action is ignored.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)) {
            if (packageName.contains("com.melbera.filter")) {
                // The work runs off the UI thread because it reads another package's assets,
                // writes files and touches the database.
                ThreadPool.runOnNonUIThread(new FilterInstallTask(packageName, 1));
            } else if (packageName.contains("com.melbera.sticker")) {
                ThreadPool.runOnNonUIThread(new StickerInstallTask(packageName, 1));
            }
        } else if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REPLACED)) {
            if (packageName.contains("com.melbera.filter")) {
                ThreadPool.runOnNonUIThread(new FilterInstallTask(packageName, 2));
            } else if (packageName.contains("com.melbera.sticker")) {
                ThreadPool.runOnNonUIThread(new StickerInstallTask(packageName, 2));
            }
        } else if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REMOVED)) {
            if (packageName.contains("com.melbera.filter")) {
                ThreadPool.runOnNonUIThread(new FilterInstallTask(packageName, 3));
            } else if (packageName.contains("com.melbera.sticker")) {
                ThreadPool.runOnNonUIThread(new StickerInstallTask(packageName, 3));
            }
        }
    }

    /**
     * type chooses the task class (1 filter, 3 sticker), and action uses the same 1/2/3 codes as
     * onReceive; any other type returns null, so a caller has to check the result before running
     * it.
     */
    public static Runnable createPackageTask(String packageName, int type, int action) {
        if(type == 1) {
            return new FilterInstallTask(packageName, action);
        } else if(type == 3) {
            return new StickerInstallTask(packageName, action);
        }
        return null;
    }

    /**
     * A plain substring match, so any package whose name merely contains either prefix passes.
     */
    private boolean isTargetPackage(String packageName) {
        return packageName.contains("com.melbera.filter") || packageName.contains("com.melbera.sticker");
    }

    /**
     * Imports, replaces or removes one filter add-on; its only state is the package name and the
     * action code fixed at construction, so one instance handles one broadcast.
     */
    public static class FilterInstallTask implements Runnable {
        private String packageName;
        private int action;

        public FilterInstallTask(String packageName, int action) {
            this.packageName = packageName;
            this.action = action;
        }

        @Override
        public void run() {
            if (action == 1) {
                // 安装
                InputStream in = null;
                try {
                    // CONTEXT_IGNORE_SECURITY lets this app load the other package's resources so
                    // that its assets can be opened; a package that is not installed throws
                    // NameNotFoundException, which is caught below.
                    Context c = AppContextHolder.getContext().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                    if (c != null) {
                        Resources packageRes = c.getResources();
                        in = packageRes.getAssets().open("store_online_bean.json");
                        // The whole descriptor asset is read into a UTF-8 string before parsing; a
                        // malformed document raises JSONException, which is caught below.
                        JSONObject jsonObject = new JSONObject(readStreamAsString(in));
                        StoreOnlineBean moduleBean = StoreOnlineBean.parse(jsonObject, null);

                        // Only the first child module, taken as the category, is used; if its
                        // versioncode is higher than VersionChecker.getLatestVersionCode(),
                        // nothing is imported and only a bare FilterChangedEvent is posted.
                        if (moduleBean != null && moduleBean.getChildModules().get(0).getVersioncode() <= VersionChecker.getLatestVersionCode()) {
                            String rootUrl = StoreOnlineBean.removeQueryString(moduleBean.getRootUrl());
                            String recourseBean = StoreOnlineBean.removeQueryString(moduleBean.getChildModules().get(0).getDownUrl());
                            // The asset path is the download URL with the root prefix and its
                            // separating slash cut off; for example, root "root" and download
                            // "root/pack.zip" give substring(5), which is "pack.zip". With no root
                            // URL, the whole download URL is used as the asset path.
                            recourseBean = recourseBean.substring((rootUrl == null ? 0 : rootUrl.length() + 1));
                            // saveStreamToFile closes this stream whether the copy succeeds or
                            // fails.
                            InputStream resourceInputStream = packageRes.getAssets().open(recourseBean);

                            String targetPath = DownloadChecker.getSavePath(downloadTmpDir, packageName);
                            // When the copy fails, nothing is recorded and no event is posted.
                            boolean suc = saveStreamToFile(resourceInputStream, targetPath);
                            if (suc) {
                                ArrayList<String> filterNameList = null;
                                File package_path_tmp = new File(targetPath);
                                if (package_path_tmp.exists()) {
                                    try {
                                        // Entry names are listed before extraction so that each
                                        // filter item can later be matched by name to its unzipped
                                        // file.
                                        filterNameList = ZipHelper.listEntries(package_path_tmp);
                                        ZipHelper.unzip(package_path_tmp, filterZipDir);
                                        package_path_tmp.delete();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        package_path_tmp.delete();
                                        EventBus.getDefault().post(new FilterChangedEvent());
                                        return;
                                    }
                                }

                                StoreOnlineBean categoryBean = moduleBean.getChildModules().get(0);
                                if (categoryBean != null) {
                                    // A paid category is registered with PurchaseHelper before any
                                    // database write, even if no filter matches later.
                                    if(categoryBean.isBuy()) {
                                        PurchaseHelper.register(categoryBean);
                                    }
                                    FilterCategoryBean categoryItem = BeanConverter.toFilterCategory(categoryBean);
                                    ArrayList<StoreOnlineBean> filterItems = categoryBean.getChildModules();
                                    // If the descriptor has no filter items or the archive has no
                                    // entries, no rows are written, but the installedId event
                                    // below is still posted.
                                    if (filterItems != null && filterItems.size() > 0 && filterNameList != null && filterNameList.size() > 0) {
                                        ArrayList<FilterBean> filterItemList = new ArrayList<>(filterItems.size());
                                        for (StoreOnlineBean item : filterItems) {
                                            String name = null;
                                            // An item takes the first archive entry whose name
                                            // starts with its package name; for example, entries
                                            // "a_1" and "b_1" with item "b" give "b_1".
                                            for (String n : filterNameList) {
                                                if (n.startsWith(item.getPkgName())) {
                                                    name = n;
                                                    break;
                                                }
                                            }
                                            // TextUtils.isEmpty counts both a null name (no match
                                            // found) and an empty entry name as no match, so that
                                            // item is skipped.
                                            if (!TextUtils.isEmpty(name)) {
                                                FilterBean filterBean = BeanConverter.toFilter(item, filterZipDir + File.separator + name);
                                                filterItemList.add(filterBean);
                                            }
                                        }
                                        // The category is stored only when at least one filter
                                        // matched; its icon and first filter id come from the
                                        // first matched filter, in descriptor order.
                                        if (filterItemList.size() > 0) {
                                            categoryItem.setIconUrl(filterItemList.get(0).getIcon());
                                            categoryItem.setFirstFilterId(String.valueOf(filterItemList.get(0).getPackageName()));
                                            // A purchased category flagged lockMain is inserted at
                                            // its lock position; every other category goes through
                                            // the plain insert.
                                            if(categoryBean.isBuy() && categoryBean.isLockMain()) {
                                                DbManager.getInstance().insertCategoryAt(categoryItem, categoryBean.getLockPosition());
                                            } else {
                                                DbManager.getInstance().insertCategory(categoryItem);
                                            }

                                            // The filter rows are written after their category
                                            // row.
                                            DbManager.getInstance().insertFilters(filterItemList);
                                        }
                                    }
                                    // installedId carries the category's id so that listeners know
                                    // which category was installed.
                                    FilterChangedEvent event = new FilterChangedEvent();
                                    event.installedId = moduleBean.getChildModules().get(0).getId();
                                    EventBus.getDefault().post(event);
                                }
                            }
                        } else {
                            EventBus.getDefault().post(new FilterChangedEvent());
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // These three failures are only printed, and no event is posted for them.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (action == 3) {
                // Removal is keyed by the category name recorded for this package; each filter's
                // file is deleted before the category rows, while their paths can still be read
                // from the database.
                String categoryName = DbManager.getInstance().getCategoryName(packageName);
                if (!TextUtils.isEmpty(categoryName)) {
                    for (FilterBean bean : DbManager.getInstance().getFiltersByCategory(categoryName)) {
                        FileHelper.delete(bean.getApkUri());
                    }
                    DbManager.getInstance().deleteCategory(categoryName);

                    // removedCategory names the deleted category for listeners; if the package was
                    // never imported, a bare event is posted instead.
                    FilterChangedEvent event = new FilterChangedEvent();
                    event.removedCategory = categoryName;
                    EventBus.getDefault().post(event);

                } else {
                    // 没有安装过
                    EventBus.getDefault().post(new FilterChangedEvent());
                }
            } else if (action == 2) {
                // 更新安装
                String categoryName = DbManager.getInstance().getCategoryName(packageName);
                // A replace first runs the same cleanup as a removal and posts the removal event,
                // then imports the new version from scratch, so listeners can receive two events
                // for one broadcast.
                if (!TextUtils.isEmpty(categoryName)) {
                    for (FilterBean bean : DbManager.getInstance().getFiltersByCategory(categoryName)) {
                        FileHelper.delete(bean.getApkUri());
                    }
                    DbManager.getInstance().deleteCategory(categoryName);

                    FilterChangedEvent event = new FilterChangedEvent();
                    event.removedCategory = categoryName;
                    EventBus.getDefault().post(event);
                }

                // 安装
                InputStream in = null;
                // The rest of this branch repeats the add branch step for step, so a change to one
                // has to be mirrored in the other.
                try {
                    Context c = AppContextHolder.getContext().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                    if (c != null) {
                        Resources packageRes = c.getResources();
                        in = packageRes.getAssets().open("store_online_bean.json");
                        JSONObject jsonObject = new JSONObject(readStreamAsString(in));
                        StoreOnlineBean moduleBean = StoreOnlineBean.parse(jsonObject, null);

                        // The gate is the same as for a fresh install; a package that is too new
                        // leaves the category removed above, and only a bare event follows.
                        if (moduleBean != null && moduleBean.getChildModules().get(0).getVersioncode() <= VersionChecker.getLatestVersionCode()) {
                            String rootUrl = StoreOnlineBean.removeQueryString(moduleBean.getRootUrl());
                            String recourseBean = StoreOnlineBean.removeQueryString(moduleBean.getChildModules().get(0).getDownUrl());
                            recourseBean = recourseBean.substring((rootUrl == null ? 0 : rootUrl.length() + 1));
                            InputStream resourceInputStream = packageRes.getAssets().open(recourseBean);

                            String targetPath = DownloadChecker.getSavePath(downloadTmpDir, packageName);
                            boolean suc = saveStreamToFile(resourceInputStream, targetPath);
                            if (suc) {
                                ArrayList<String> filterNameList = null;
                                File package_path_tmp = new File(targetPath);
                                if (package_path_tmp.exists()) {
                                    try {
                                        filterNameList = ZipHelper.listEntries(package_path_tmp);
                                        ZipHelper.unzip(package_path_tmp, filterZipDir);
                                        package_path_tmp.delete();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        package_path_tmp.delete();
                                        EventBus.getDefault().post(new FilterChangedEvent());
                                        return;
                                    }
                                }

                                StoreOnlineBean categoryBean = moduleBean.getChildModules().get(0);
                                if (categoryBean != null) {
                                    if(categoryBean.isBuy()) {
                                        PurchaseHelper.register(categoryBean);
                                    }
                                    FilterCategoryBean categoryItem = BeanConverter.toFilterCategory(categoryBean);
                                    ArrayList<StoreOnlineBean> filterItems = categoryBean.getChildModules();
                                    if (filterItems != null && filterItems.size() > 0 && filterNameList != null && filterNameList.size() > 0) {
                                        ArrayList<FilterBean> filterItemList = new ArrayList<>(filterItems.size());
                                        for (StoreOnlineBean item : filterItems) {
                                            String name = null;
                                            for (String n : filterNameList) {
                                                if (n.startsWith(item.getPkgName())) {
                                                    name = n;
                                                    break;
                                                }
                                            }
                                            if (!TextUtils.isEmpty(name)) {
                                                FilterBean filterBean = BeanConverter.toFilter(item, filterZipDir + File.separator + name);
                                                filterItemList.add(filterBean);
                                            }
                                        }
                                        if (filterItemList.size() > 0) {
                                            categoryItem.setIconUrl(filterItemList.get(0).getIcon());
                                            categoryItem.setFirstFilterId(String.valueOf(filterItemList.get(0).getPackageName()));
                                            if(categoryBean.isBuy() && categoryBean.isLockMain()) {
                                                DbManager.getInstance().insertCategoryAt(categoryItem, categoryBean.getLockPosition());
                                            } else {
                                                DbManager.getInstance().insertCategory(categoryItem);
                                            }

                                            DbManager.getInstance().insertFilters(filterItemList);
                                        }
                                    }
                                    FilterChangedEvent event = new FilterChangedEvent();
                                    event.installedId = moduleBean.getChildModules().get(0).getId();
                                    EventBus.getDefault().post(event);
                                }
                            }
                        } else {
                            EventBus.getDefault().post(new FilterChangedEvent());
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Works like the filter task, but a sticker add-on is kept as one copied file described by an
     * ExtraBean row rather than as unzipped entries.
     */
    public static class StickerInstallTask implements Runnable {
        private String packageName;
        private int action;

        public StickerInstallTask(String packageName, int action) {
            this.packageName = packageName;
            this.action = action;
        }

        @Override
        public void run() {
            if (action == 1) {
                // A package already present in the database is not copied again, though the
                // install event is still posted so that listeners refresh.
                if(DbManager.getInstance().isExtraInstalled(packageName)) {
                    EventBus.getDefault().post(new ExtraChangedEvent(1, packageName));
                    return;
                }

                // 安装
                InputStream in = null;
                try {
                    Context c = AppContextHolder.getContext().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                    if (c != null) {
                        Resources packageRes = c.getResources();
                        in = packageRes.getAssets().open("store_online_bean.json");
                        JSONObject jsonObject = new JSONObject(readStreamAsString(in));
                        StoreOnlineBean moduleBean = StoreOnlineBean.parse(jsonObject, null);

                        // Sticker descriptors nest one level deeper: the first grandchild module
                        // describes the asset, and its versioncode is compared with
                        // VersionChecker.getAppVersionCode(), not with the latest version used for
                        // filters.
                        if (moduleBean != null && moduleBean.getChildModules().get(0).getChildModules().get(0).getVersioncode() <= VersionChecker.getAppVersionCode()) {
                            String rootUrl = StoreOnlineBean.removeQueryString(moduleBean.getRootUrl());
                            StoreOnlineBean bean = moduleBean.getChildModules().get(0).getChildModules().get(0);
                            String recourseBean = StoreOnlineBean.removeQueryString(bean.getDownUrl());
                            recourseBean = recourseBean.substring((rootUrl == null ? 0 : rootUrl.length() + 1));
                            InputStream resourceInputStream = packageRes.getAssets().open(recourseBean);

                            // The file is copied straight into the extra directory at the path
                            // from getSavePath; removal and replace later check this same path to
                            // decide whether the sticker is present.
                            String targetPath = DownloadChecker.getSavePath(DownloadChecker.extraDir, packageName);
                            boolean suc = saveStreamToFile(resourceInputStream, targetPath);
                            if (suc) {
                                // The display name is the last dot-separated segment of the
                                // package name; for example, "x.y.z" gives "z".
                                String extraName = packageName.substring(packageName.lastIndexOf(".") + 1);
                                ExtraBean extraBean = ExtraBean.create(
                                        extraName,
                                        packageName,
                                        0,
                                        bean.isBuy(),
                                        bean.getVersioncode(),
                                        1,
                                        targetPath,
                                        bean.isDownloadOnGP()
                                );
                                // Paid stickers are registered with PurchaseHelper before their
                                // row is inserted.
                                if(bean.isBuy()) {
                                    PurchaseHelper.register(bean);
                                }
                                // The row is inserted only after the copy has succeeded, so a
                                // failed copy leaves no database entry and posts no event.
                                DbManager.getInstance().insertExtra(extraBean);
                                EventBus.getDefault().post(new ExtraChangedEvent(1, packageName));
                            }
                        } else {
                            // A sticker that is too new is not copied, but the install event is
                            // still posted so that listeners refresh.
                            EventBus.getDefault().post(new ExtraChangedEvent(1, packageName));
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (action == 3) {
                // Here the copied file, not the database, decides whether the sticker is
                // installed; the removal event is posted whether or not the file existed.
                File deletefile = new File(DownloadChecker.getSavePath(DownloadChecker.extraDir, packageName));
                if (deletefile.exists()) {
                    DbManager.getInstance().deleteExtra(packageName);
                    FileHelper.delete(deletefile.getAbsolutePath());
                    EventBus.getDefault().post(new ExtraChangedEvent(3, packageName));
                } else {
                    // 没有安装过
                    EventBus.getDefault().post(new ExtraChangedEvent(3, packageName));
                }
            } else if (action == 2) {
                // A replace first removes the old file and row and posts a removal event, then
                // installs again.
                File deletefile = new File(DownloadChecker.getSavePath(DownloadChecker.extraDir, packageName));
                if (deletefile.exists()) {
                    DbManager.getInstance().deleteExtra(packageName);
                    FileHelper.delete(deletefile.getAbsolutePath());
                    EventBus.getDefault().post(new ExtraChangedEvent(3, packageName));
                }

                // If the file was already gone but a database row remains, the row is kept and the
                // new version is not copied.
                if(DbManager.getInstance().isExtraInstalled(packageName)) {
                    return;
                }
                // 更新安装
                InputStream in = null;
                try {
                    Context c = AppContextHolder.getContext().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                    if (c != null) {
                        Resources packageRes = c.getResources();
                        in = packageRes.getAssets().open("store_online_bean.json");
                        JSONObject jsonObject = new JSONObject(readStreamAsString(in));
                        StoreOnlineBean moduleBean = StoreOnlineBean.parse(jsonObject, null);

                        // From here on the branch repeats the add branch, so a change to either
                        // has to be made in both.
                        if (moduleBean != null && moduleBean.getChildModules().get(0).getChildModules().get(0).getVersioncode() <= VersionChecker.getAppVersionCode()) {
                            String rootUrl = StoreOnlineBean.removeQueryString(moduleBean.getRootUrl());
                            StoreOnlineBean bean = moduleBean.getChildModules().get(0).getChildModules().get(0);
                            String recourseBean = StoreOnlineBean.removeQueryString(bean.getDownUrl());
                            recourseBean = recourseBean.substring((rootUrl == null ? 0 : rootUrl.length() + 1));
                            InputStream resourceInputStream = packageRes.getAssets().open(recourseBean);

                            String targetPath = DownloadChecker.getSavePath(DownloadChecker.extraDir, packageName);
                            boolean suc = saveStreamToFile(resourceInputStream, targetPath);
                            if (suc) {
                                String extraName = packageName.substring(packageName.lastIndexOf(".") + 1);
                                ExtraBean extraBean = ExtraBean.create(
                                        extraName,
                                        packageName,
                                        0,
                                        bean.isBuy(),
                                        bean.getVersioncode(),
                                        1,
                                        targetPath,
                                        bean.isDownloadOnGP()
                                );
                                if(bean.isBuy()) {
                                    PurchaseHelper.register(bean);
                                }
                                DbManager.getInstance().insertExtra(extraBean);
                                EventBus.getDefault().post(new ExtraChangedEvent(1, packageName));
                            }
                        } else {
                            EventBus.getDefault().post(new ExtraChangedEvent(1, packageName));
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the stream to path in 1 KB chunks, replacing any existing file, and returns true only
     * when all bytes were written and both streams closed without error. The input stream is
     * closed on either outcome, so callers cannot reuse it. Any exception is printed and gives
     * false, and a partly written file can remain at path.
     */
    public static boolean saveStreamToFile(InputStream inputStream, String path) {
        File file = new File(path);
        if(file.exists()) {
            file.delete();
        }

        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            byte data[] = new byte[1024];
            int len = 0;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = inputStream.read(data)) > 0) {
                os.write(data, 0, len);
            }
            // The streams are closed inside the try, so a failure while closing is reported as
            // false, the same as a failure while writing.
            inputStream.close();
            os.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reads the whole stream and decodes it as UTF-8; it returns null for a null stream or when
     * reading fails, and the finally block closes both streams.
     */
    private static String readStreamAsString(InputStream in) {
        String result = null;
        if (in != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] data = new byte[1024];
                int count = 0;
                while ((count = in.read(data)) > 0) {
                    out.write(data, 0, count);
                }
                data = out.toByteArray();
                // All bytes are gathered before decoding, so a multi-byte UTF-8 character split
                // across two 1 KB reads still decodes correctly.
                result = new String(data, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
