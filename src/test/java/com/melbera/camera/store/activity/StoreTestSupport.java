package com.melbera.camera.store.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import defaultpackage.DbManager;
import defaultpackage.RewardedVideoManager;
import defaultpackage.StoreDataManager;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import storeserver.StoreServer;

import static defaultpackage.StoreDataManagerTest.serveSampleStore;

/**
 * The store server stand-in on a free port; the catalogue, the reward video and the installed
 * stickers and templates start afresh for each test (earlier tests' queued callbacks are dropped).
 */
public abstract class StoreTestSupport {
    protected StoreServer server;

    @Before
    public void startServer() throws Exception {
        for (Class<?> singleton : new Class<?>[]{StoreDataManager.class, RewardedVideoManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        DbManager.getInstance().getWritableDatabase().execSQL("DELETE FROM extra");
        startAgain();
    }

    protected void startAgain() throws Exception {
        server = serveSampleStore();
    }

    @After
    public void stopServer() {
        server.stop();
        StoreDataManager.baseUrl = null;
    }

    /** The texts of the shown text views below the view. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The innermost view of the type below the view that shows the text: a store tile or tab. */
    protected static View itemWithText(View view, Class<?> type, String text) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = itemWithText(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) && texts(view).contains(text) ? view : null;
    }
}
