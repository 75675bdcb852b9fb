package com.melbera.camera.gallery.util;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

/** Keeps the thumbnail loads started for a view, so that they can be called off when it's reused. */
public class ImageWorker {
    private static final Map<View, List<Future<?>>> WORK = new WeakHashMap<>();

    public static synchronized void track(View view, Future<?> work) {
        List<Future<?>> list = WORK.get(view);
        if (list == null) {
            list = new ArrayList<>();
            WORK.put(view, list);
        }
        list.add(work);
    }

    public static synchronized void cancelWork(View view) {
        List<Future<?>> list = WORK.remove(view);
        if (list != null) {
            for (Future<?> work : list) {
                work.cancel(false);
            }
        }
    }
}
