/*
 * Turns "view detail" and "view apply" intents that carry a JSON store item into navigation inside
 * the app, then finishes without showing anything itself. If the app has not launched before, the
 * request is parked in static fields and the splash screen is started; a later
 * "com.android.view.splash" intent replays or discards it. Dispatch first queues a background
 * download when the item is absent, brings up the home activity if needed, and then opens either a
 * detail page or the gallery screen for the item type.
 */
package com.melbera.camera.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ox.component.utils.thread.ThreadPool;
import com.melbera.camera.db.BackgroundCategoryBean;
import com.melbera.camera.store.activity.BackgroundDetailActivity;
import com.melbera.camera.store.activity.CategoryDetailActivity;
import com.melbera.camera.store.activity.StickerDetailActivity;
import com.melbera.camera.store.activity.TemplateDetailActivity;
import com.melbera.camera.store.module.PackageReceiver;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.ui.SplashActivity;
import com.melbera.camera.ui.gallery.GalleryActivity;

import defaultpackage.ActivityRouter;
import defaultpackage.AppPreferences;
import defaultpackage.BackgroundApplyInfo;
import defaultpackage.CategoryStore;
import org.greenrobot.eventbus.EventBus;
import defaultpackage.FilterApplyEvent;
import defaultpackage.PackageStateEvent;
import defaultpackage.StoreEvent;

import java.util.ArrayList;

public class ViewDetailActivity extends Activity {

    /**
     * Static so the parked request survives from the first intent's instance to the later splash
     * intent's instance; locals in onCreate shadow these names, hence the class-qualified writes.
     */
    private static String action;
    private static StoreOnlineBean pendingBean;
    private static int type;
    private static int beanFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String action = intent.getAction();
        StoreOnlineBean bean;
        int type;
        int beanFrom;
        if (TextUtils.equals(action, "com.android.view.detail")
                || TextUtils.equals(action, "com.android.view.apply")) {
            String jsonBeanStr = intent.getStringExtra("storeBean");
            if (!TextUtils.isEmpty(jsonBeanStr)) {
                bean = StoreOnlineBean.parse(jsonBeanStr);
            } else {
                bean = null;
            }
            type = intent.getIntExtra("type", 0);
            // Missing extras give type 0, which matches no case in any of the switches below, and
            // bean_from 2, which turns on the download check in preparePackage.
            beanFrom = intent.getIntExtra("bean_from", 2);
            if (!AppPreferences.hasLaunched()) {
                // keep the request until the splash screen reports back
                ViewDetailActivity.action = action;
                pendingBean = bean;
                ViewDetailActivity.type = type;
                ViewDetailActivity.beanFrom = beanFrom;
                startActivity(new Intent(this, SplashActivity.class));
            } else {
                dispatchAction(action, bean, type, beanFrom);
            }
        } else if (TextUtils.equals(action, "com.android.view.splash")) {
            int splashFlag = intent.getIntExtra("splash", 0);
            // Flag 1 replays the parked request, flag 2 only clears it, and any other value leaves
            // it parked; type and beanFrom are kept until the next parked request overwrites them.
            switch (splashFlag) {
                case 1:
                    dispatchAction(ViewDetailActivity.action, pendingBean, ViewDetailActivity.type, ViewDetailActivity.beanFrom);
                    // the pending request is consumed in both cases
                case 2:
                    pendingBean = null;
                    ViewDetailActivity.action = null;
                    break;
            }
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void dispatchAction(String action, StoreOnlineBean bean, int type, int beanFrom) {
        // A null bean, as from an empty "storeBean" extra, ends dispatch here with no download and
        // no navigation.
        if (bean == null) {
            return;
        }
        // Runs before navigation, so any needed download is already queued on a worker thread when
        // the page opens.
        preparePackage(bean, type, beanFrom);
        ActivityRouter router = ActivityRouter.getInstance();
        // Home is launched before the target page, so the page is started second and opens above
        // it.
        if (!router.isHomeActive()) {
            startActivity(new Intent(this, ActivityRouter.homeActivity));
        }
        if (TextUtils.equals(action, "com.android.view.detail")) {
            openDetailPage(bean, type, beanFrom);
        } else if (TextUtils.equals(action, "com.android.view.apply")) {
            openStoreTarget(bean, type);
        }
    }

    private void openStoreTarget(StoreOnlineBean bean, int type) {
        if (bean == null) {
            return;
        }
        String categoryId;
        String pkgName;
        // The router's target for this type decides the route: when it is null a GalleryActivity
        // static starter opens a picker with the values directly; otherwise the values travel as
        // an event and the target is brought forward.
        Class<?> galleryTarget = ActivityRouter.getInstance().getTargetActivity(type);
        StoreOnlineBean childBean = null;
        // Filter items use the first child's package name and background items the first child's
        // name; with no children the bean itself fills that role.
        ArrayList<StoreOnlineBean> children = bean.getChildModules();
        if (children != null && children.size() > 0) {
            childBean = children.get(0);
        } else {
            childBean = bean;
        }
        switch (type) {
            case 1:
                categoryId = bean.getId();
                if (galleryTarget == null) {
                    GalleryActivity.startPickToApplyFilter(this, categoryId, childBean.getPkgName());
                } else {
                    FilterApplyEvent event = new FilterApplyEvent();
                    event.categoryId = categoryId;
                    event.pkgName = childBean.getPkgName();
                    // Sticky posting keeps the last event of this class in EventBus, so a
                    // subscriber that registers after the target starts still gets it; types 4 and
                    // 5 below use plain post, which reaches only subscribers already registered.
                    EventBus.getDefault().postSticky(event);
                    startActivityInTask(galleryTarget);
                }
                break;
            case 3:
                pkgName = bean.getPkgName();
                categoryId = "";
                if (galleryTarget == null) {
                    GalleryActivity.startPickToAddSticker(this, pkgName, categoryId);
                } else {
                    EventBus.getDefault().postSticky(new PackageStateEvent(2, pkgName));
                    startActivityInTask(galleryTarget);
                }
                break;
            case 4:
                // Background items are keyed by name: the bean's name is the category and the
                // child's name is the item, and the category is looked up by that name to get its
                // id, leaving categoryId unset when none is found.
                categoryId = bean.getName();
                pkgName = childBean.getName();
                if (galleryTarget == null) {
                    GalleryActivity.startSelectForCollageWithBackground(this, categoryId, pkgName);
                } else {
                    BackgroundApplyInfo event = new BackgroundApplyInfo();
                    BackgroundCategoryBean bgInfo = CategoryStore.getInstance().findBackgroundCategory(categoryId);
                    if (bgInfo != null) {
                        event.categoryId = bgInfo.getId();
                    }
                    event.itemName = pkgName;
                    EventBus.getDefault().post(event);
                    startActivityInTask(galleryTarget);
                }
                break;
            case 5:
                pkgName = bean.getPkgName();
                if (galleryTarget == null) {
                    GalleryActivity.startSelectForTemplate(this, pkgName, Integer.valueOf(bean.getParam()));
                } else {
                    EventBus.getDefault().post(new StoreEvent(2, pkgName));
                    startActivityInTask(galleryTarget);
                }
                break;
        }
    }

    private void preparePackage(StoreOnlineBean bean, int type, int beanFrom) {
        boolean isInstalled = true;
        // Only items whose source is 2 are checked and fetched; other sources open the page with
        // no download.
        if (beanFrom == 2) {
            // The check key differs by type: category id for 1, name for 4, package name for 3 and
            // 5; any other type keeps isInstalled true.
            switch (type) {
                case 1:
                    isInstalled = CategoryStore.getInstance().isDownloaded(bean.getId());
                    break;
                case 4:
                    isInstalled = CategoryStore.getInstance().isDownloaded(bean.getName());
                    break;
                case 3:
                case 5:
                    isInstalled = CategoryStore.getInstance().isDownloaded(bean.getPkgName());
                    break;
            }
            // fetch the package in the background when it is missing
            if (!isInstalled) {
                // The task is built from the package name for every type; a null result queues
                // nothing.
                Runnable dlTask = PackageReceiver.createPackageTask(bean.getPkgName(), type, 1);
                if (dlTask != null) {
                    ThreadPool.runOnNonUIThread(dlTask);
                }
            }
        }
    }

    private void startActivityInTask(Class<?> target) {
        Intent intent = new Intent(this, target);
        // NEW_TASK starts the target in the task for its affinity, and CLEAR_TOP clears any
        // activities above an existing instance of it in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void openDetailPage(StoreOnlineBean bean, int type, int beanFrom) {
        if (bean == null) {
            return;
        }
        Class<?> target = null;
        // Type 1 maps to the category detail page, 3 to stickers, 4 to backgrounds and 5 to
        // templates; other types open nothing.
        switch (type) {
            case 1:
                target = CategoryDetailActivity.class;
                break;
            case 4:
                target = BackgroundDetailActivity.class;
                break;
            case 3:
                target = StickerDetailActivity.class;
                break;
            case 5:
                target = TemplateDetailActivity.class;
                break;
        }
        if (target != null) {
            startDetailActivity(target, bean, beanFrom );
        }
    }

    private void startDetailActivity(Class<?> target, StoreOnlineBean bean, int beanFrom) {
        Intent intent = new Intent(this, target);
        intent.putExtra("EXTRA_STORE_ONLINE_BEAN", bean);
        intent.putExtra("extra_store_entrance", 1);
        intent.putExtra("bean_from", beanFrom);
        startActivity(intent);
    }
}
